package com.elnofen;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;
import java.util.UUID;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.codedisaster.steamworks.SteamAPI;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Graphics;
import com.elnofen.CharacterStats.activities;
import com.elnofen.CharacterStats.classTypes;
import java.util.Iterator;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.kryo.io.Input;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;

/**
 * Town screen state, kept in fields. As a KryoSerializable, its read must consume exactly what its
 * write produced, field for field and in the same order, or every later value in the stream comes
 * back shifted.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    private static final String TAG = "TownActivity";

    //------------------------------------
    // Constants
    //------------------------------------
    public static final float TARGET_ASPECT_RATIO = .7031f;
    /**
     * Only the width is a compile-time constant. The height below is a per-instance field, so it
     * can differ between instances.
     */
    private static final float VIRTUAL_WIDTH = 2048 ;
    private float VIRTUAL_HEIGHT;
    /**
     * Multiplying by 0.01 scales world units down a hundredfold. For example, 250 world units
     * become 2.5.
     */
    private static final float WORLD_TO_SCREEN = 1f/100f;
    /**
     * Morale modifiers: a positive value raises morale and a negative one lowers it. Having no
     * housing costs the same as being kicked out, -0.5.
     */
    private static final float HOUSE_MORALE_BOOST = 0.15f;
    private static final float HOUSE1_MORALE_BOOST = 0.2f;
    private static final float TAVERN_MORALE_BOOST = -0.1f;
    private static final float ALLEY_MORALE_BOOST = -0.2f;
    private static final float INN_MORALE_BOOST = 0.1f;
    private static final float NONE_MORALE_BOOST = -0.5f;
    private static final float KICKED_OUT_HOUSING_MORALE_BOOST = -0.5f;
    private static final float NORMAL_MORALE_PENALTY = -0.25f;
    /**
     * Room counts fall from 10 down to 1 across the five housing kinds. Changing one changes that
     * kind's capacity only.
     */
    private static final int HOUSE1_NUM_ROOMS = 10;
    private static final int HOUSE_NUM_ROOMS = 8;
    private static final int INN_NUM_ROOMS = 6;
    private static final int TAVERN_NUM_ROOMS = 4;
    private static final int ALLEY_NUM_ROOMS = 1;
    /**
     * HOUSE1 costs three times HOUSE (3000 vs 1000) and gives 2 more rooms and a higher morale
     * boost.
     */
    private static final int HOUSE1_BUILD_COST = 3000;
    private static final int HOUSE_BUILD_COST = 1000;
    /**
     * At 0.02 per step, going from 0 to the 0.5 cap takes 25 increments. If the increment is
     * raised without lowering the cap, the cap is reached in fewer steps.
     */
    private static final float MAX_WEATHER_OFFSET = 0.5f;
    private static final float WEATHER_INCREMENT = 0.02f;
    private static final int MAX_HOUSING_SKILLS = 3;
    private static final int NEW_JOB_CHANCE = 30;
    private static final int JOB_SUCCESS_BONUS_CLASS = 15;
    private static final float BUTTON_CLICK_PAUSE_TIME = 0.15f;
    private static final float SPEECH_BUBBLE_TIME = 4f;
    /**
     * At a 14-unit line gap, the 110-unit height holds 7 lines (98) but not an 8th (112). Raising
     * the gap or lowering the height reduces that count.
     */
    public static final int LOGWINDOWWIDTH = 840;
    public static final int LOGWINDOWHEIGHT = 110;
    public static final int LOGWINDOWLINEGAP = 14;
    //------------------------------------
    // Members
    //------------------------------------
    private String fontName;
    private String mediumFontName;
    private String smallFontName;
    private String tinyFontName;
    private String logFontName;
    private String titleFontName;
    private float modifiedScreenAspectRatio;
    private float modifiedScreenAspectRatioRev;
    private float screenAspectRatio;
    private float screenAspectRatioRev;
    private float uiWScale;
    private float originalUIScale;
    private float originalGraphicsQuality;
    private Texture.TextureFilter originalTextureFilter;
    float relativeWindowWidth;
    float relativeWindowHeight;
    private float myWindowWidth;
    private float myWindowHeight;
    private float halfWindowWidth;
    private float halfWindowHeight;
    private float foreTextureRatio;
    private float foreTextureRatio1;
    private float foreTextureRatio2;
    private float foreTextureRatio3;
    private float foreTextureRatio4;
    private float headTextureRatio;
    private TextureRegion backTexture;
    private TextureRegion backTexture1;
    private TextureRegion backTexture2;
    private TextureRegion backTexture3;
    private TextureRegion foreTexture;
    private TextureRegion foreTexture1;
    private TextureRegion foreTexture2;
    private TextureRegion foreTexture3;
    private TextureRegion foreTexture4;
    private TextureRegion headTexture;
    private TextureRegion headBlinkTexture;
    int numRooms;
    int panelHeight;
    private TextureRegion backPanelTexture;
    private TextureRegion topPanelTexture;
    private TextureRegion topLeftCornerPanelTexture;
    private TextureRegion topRightCornerPanelTexture;
    private TextureRegion leftPanelTexture;
    private TextureRegion rightPanelTexture;
    private TextureRegion bottomPanelTexture;
    private TextureRegion bottomLeftCornerPanelTexture;
    private TextureRegion bottomRightCornerPanelTexture;
    private TextureRegion logWindowTexture;
    private TextureRegion yellowBarTexture;
    private TextureRegion yellowVerticalBarTexture;
    private TextureRegion moneyTexture;
    private TextureRegion topPanelTexture1;
    private TextureRegion leftPanelTexture1;
    private TextureRegion rightPanelTexture1;
    private TextureRegion bottomPanelTexture1;
    private TextureRegion fillerPanelTexture;
    private TextureRegion btnBackTexture;
    private TextureRegion btnBackSelectedTexture;
    private TextureRegion btnBackDisabledTexture;
    private TextureRegion buttonRoundTexture;
    private TextureRegion buttonRoundSelectedTexture;
    private TextureRegion buttonRoundDisabledTexture;
    private TextureRegion btnDownTexture;
    private TextureRegion btnDownSelectedTexture;
    private TextureRegion btnDownDisabledTexture;
    private TextureRegion btnUpTexture;
    private TextureRegion btnUpSelectedTexture;
    private TextureRegion btnUpDisabledTexture;
    private TextureRegion btnJobsTexture;
    private TextureRegion btnJobsSelectedTexture;
    private TextureRegion btnJobsDisabledTexture;
    private TextureRegion btnAlmsTexture;
    private TextureRegion btnAlmsSelectedTexture;
    private TextureRegion btnAlmsDisabledTexture;
    private TextureRegion btnTimeTexture;
    private TextureRegion btnTimeSelectedTexture;
    private TextureRegion btnTimeDisabledTexture;
    private TextureRegion btnRepairTexture;
    private TextureRegion btnRepairSelectedTexture;
    private TextureRegion btnRepairDisabledTexture;
    private TextureRegion btnLevelUpTexture;
    private TextureRegion btnLevelUpSelectedTexture;
    private TextureRegion btnBuyTexture;
    private TextureRegion btnBuySelectedTexture;
    private TextureRegion btnBuyDisabledTexture;
    private TextureRegion btnHouseTexture;
    private TextureRegion btnHouseSelectedTexture;
    private TextureRegion btnHouseDisabledTexture;
    private TextureRegion btnRoomsTexture;
    private TextureRegion btnRoomsSelectedTexture;
    private TextureRegion btnRoomsDisabledTexture;
    private TextureRegion btnChestTexture;
    private TextureRegion btnChestSelectedTexture;
    private TextureRegion btnChestDisabledTexture;
    private TextureRegion btnDLCChestWordsTexture;
    private TextureRegion btnNewsTexture;
    private TextureRegion btnNewsSelectedTexture;
    private TextureRegion btnNewsDisabledTexture;
    private TextureRegion btnProceedTexture;
    private TextureRegion btnProceedSelectedTexture;
    private TextureRegion btnProceedDisabledTexture;
    private TextureRegion buttonFullScreenOn;
    private TextureRegion buttonFullScreenOff;
    private TextureRegion btnMenuIconTexture;

    SpriteBatch batch;

    OrthographicCamera camera;
    private BitmapFont font;
    private BitmapFont font_medium;
    private BitmapFont font_small;
    private BitmapFont font_tiny;
    private BitmapFont font_log;
    private BitmapFont fontLog;
    private BitmapFont titleFont;
    GlyphLayout layout;
private Stage stage;
    Viewport viewport;
    private KeyboardInputProcessor keyboardDetector;
    private KeyboardInputProcessorInfo keyboardDetectorInfo;
    private GestureDetector gestureDetector;
    private GestureDetector gestureDetectorInfo;
    CharacterListView cListView;
    CharacterListView npcListView;
    int cListViewNumRows;
    /**
     * The six randomPersonSpot arrays share one index per spot. Resize them together, and keep
     * numRandomSpots within their length.
     */
    int numRandomSpots;
    float[] randomPersonSpotX;
    float[] randomPersonSpotY;
    int[] randomPersonSpotZ;
    /**
     * A freshly created Boolean[] holds nulls, not false. Reading an unset entry as a boolean
     * throws a NullPointerException.
     */
    Boolean[] randomPersonSpotUsed;
    Boolean[] randomPersonSpotCanFlipX;
    Building.specialTypes[] randomPersonSpotType;
    private float conDialogW;
    private float conDialogH;
    private float stDialogW;
    private float stDialogH;
    private float bsDialogW;
    private float bsDialogH;

    private float gap;
    ConfirmDialog.fontSizes confirmSize;
    ConfirmDialog.fontSizes smallConfirmSize;
    ConfirmDialog.fontSizes medConfirmSize;
    CalloutWindow.fontSizes tipSize;
    CalloutWindow.fontSizes speechSize;
    CalloutWindow.fontSizes messageSize;

    private CalloutWindow tipWindow;
    private float aliScale;

    private ConfirmDialog confirmDialog;

    private int lootShare;
    private int lootPlayerShare;
    private int lootPlayerDeduction;

    /**
     * These references are final, but libGDX Color is mutable. Changing a component through one of
     * them changes it for every place that shares it.
     */
    final Color fullColor = new Color(1f, 1f, 1f, 1f);
    final Color halfColor = new Color(1f, 1f, 1f, 0.85f);
    final Color dimColor = new Color(0.5f, 0.5f, 0.5f, 0.85f);
    final Color black = new Color(0f, 0f, 0f, 1f);
    final Color dimYellow = new Color(0.85f, 0.8f, 0.56f, 0.78f);
    private long diff;
    /**
     * Set when the instance is created, in milliseconds since the epoch. Differences against it
     * are in milliseconds too, and stored in the long diff.
     */
    private long start = System.currentTimeMillis();

    private float buttonSizer;

    private String toolTip;

    private int mouseX;
    private int mouseY;

    private int movementOrderPickX;
    private int movementOrderPickY;
    private int movementOrderPicSelected;

    /**
     * The selected size is 1.25 times the normal size (100 vs 80).
     */
    public static final int MOVEMENTORDER_PIC_SIZE_NORMAL = 80;
    public static final int MOVEMENTORDER_PIC_SIZE_SELECTED = 100;

    private long javaHeap;

    Building selectedBuilding;
    Building currentBuilding;

    String selectedBuildingName;
    String currentBuildingName;
    Boolean buildingSetUp;

    /**
     * Constants are grouped by family. Adding new ones at the end keeps the ordinals of the
     * existing ones unchanged, which matters to anything that stores or compares ordinals.
     */
    public enum SkyType {
        BLUE, BLUE1, BLUE2,
        RAIN,
        CLOUDS, CLOUDS1, CLOUDS2, CLOUDS3,
        NIGHT, NIGHT1, NIGHT2, NIGHT3, NIGHT4, NORTHERN_LIGHTS
    }
    CalloutWindow.tailTypes buildingSpeechTail;
    SkyType currentSky;
    float ambientLighting;
    float weatherOffset;

    float timerCountdown;
    /**
     * A fixed period of 0.1. A countdown reset to it and decreased by elapsed seconds runs out
     * about ten times per second.
     */
    private final static float TIMER_COUNTDOWN_PERIOD = 0.1f;

    float noSpeechTimerCountdown;

    Boolean night;
    float moonX;
    float moonY;
    float moonSize;
    int moonPhase;
    int totalCost;
    int totalTaxes;
    String roomCostString;

    private ConfirmDialog.results confirmResult;

    private Boolean waitForConfirm;
    private actions pendingAction;
    UUID pendingCharacterId;
    int pendingALIIndex;
    int hourCounter;
    private Boolean mustConfirmTip;

    int numBanter;
    int numClosed;
    int numPromote;
    Boolean canMain;
    Boolean canTrain;
    Boolean canSkill;
    Boolean canTalk;
    Boolean canCure;

    Boolean noCharacter;

    Boolean manInStocks;
    int manInStocksCounter;

    float elapsedTime;
    Boolean stDialogDoingAction;
    Boolean hasNugget;
    int croneNumMonthsLeft;
    int croneAppearCountdown;

    String cronePaymentDescription;
    String cronePaymentDescription1;

    float scaler;

    ArrayList<Building> buildingList;
    ArrayList<Building> clickableBuildingList;

    AssetManager assetManager;

    private Boolean btnAlmsEnabled;
    private Boolean btnAlmsSelected;
    private Boolean btnAlmsVisible;

    private Boolean btnProceedEnabled;
    private Boolean btnProceedSelected;
    private Boolean btnProceedVisible;

    private Boolean btnUpEnabled;
    private Boolean btnUpSelected;
    private Boolean btnUpVisible;

    private Boolean btnDownEnabled;
    private Boolean btnDownSelected;
    private Boolean btnDownVisible;

    private Sprite btnMenu;
    private Sprite btnNews;
    private Sprite btnTime;
    private Sprite btnLevelUp;
    private Sprite btnBack;
    private Sprite btnBuy;
    private Sprite btnHouse;
    private Sprite btnRepair;
    private Sprite btnChest;
    private Sprite btnDLCChest;
    private Sprite btnDLCChestWords;
    private Sprite btnRooms;
    private Sprite btnJobs;
    private Sprite btnAlms;
    private Sprite btnProceed;
    private Sprite btnUp;
    private Sprite btnDown;
    private Sprite btnFullScreen;

    TextButton.TextButtonStyle tbs;
    TextureRegion btnTx;

    private float btnAlmsX;
    private float btnAlmsY;
    private float btnChestX;
    private float btnChestY;
    private float btnDLCChestX;
    private float btnDLCChestY;
    private float btnBackX;
    private float btnBackY;
    private float btnUpX;
    private float btnUpY;
    private float btnDownX;
    private float btnDownY;
    private float btnNewsX;
    private float btnNewsY;
    private float btnTimeX;
    private float btnTimeY;
    private float btnRepairX;
    private float btnRepairY;
    private float btnLevelUpX;
    private float btnLevelUpY;
    private float btnBuyX;
    private float btnBuyY;
    private float btnHouseX;
    private float btnHouseY;
    private float btnRoomsX;
    private float btnRoomsY;
    private float btnJobsX;
    private float btnJobsY;
    private float btnProceedX;
    private float btnProceedY;

    private float logWindowX;
    private float rightEdge;

    Boolean fullScreen;
    Boolean oldFullScreen;

    private int gameFPS;

    /**
     * Each X array pairs with the Y and type array of the same name and index. Keep all three the
     * same length.
     */
    float[] promoteX;
    float[] promoteY;
    float[] closedX;
    float[] closedY;
    float[] banterX;
    float[] banterY;

    CharacterStats.activities[] promoteType;
    CharacterStats.activities[] closedType;
    CharacterStats.activities[] banterType;

    private GameControl myGameControl;
    SpriterRenderer mySpriterRenderer;
    CharacterList characters;
    Library library;

    ActivityListItem[] ali;

    ArrayList<News> newsLog;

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
            CharacterRenderer character = characters.getPlayers().get(i);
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
            CharacterRenderer character = library.getNPCs().getCharacters().get(i);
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

	@SuppressWarnings("SameParameterValue")
    public void resetScreenSize(){

        Log.i("TownActivity","resetScreenSize()");

        myWindowHeight= Gdx.app.getGraphics().getHeight();
        // A zero height means no usable surface yet, so the screen pauses and builds nothing;
        // every ratio below divides by the height.
        if (myWindowHeight==0){
            pause();
            return;
        }
        myWindowWidth = Gdx.app.getGraphics().getWidth();

        // Only Android sets rightEdge here; other platforms keep its earlier value.
        if (ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.ANDROID)
                rightEdge=myWindowWidth;

        Log.i("TownActivity","windowHeight()="+ myWindowHeight +"  windowWidth()="+ myWindowWidth  +" aspectRatio="+Library.round(myWindowHeight/myWindowWidth,4) + " rightEdge="+rightEdge);

        library.initButtonSize((int) myWindowHeight);

        // A new batch is built on each call and shared by the Spriter renderer and the stage, so
        // both draw through it. The batch does not own the shader it is given, so the old shader
        // is disposed with the old batch.
        if (batch != null) {
            batch.getShader().dispose();
            batch.dispose();
        }
        batch = new SpriteBatch(100, createDefaultShader());

        ScreenManager.getInstance().getSpriterRenderer().setBatch(batch);

        camera = new OrthographicCamera(myWindowWidth, myWindowHeight);
        mySpriterRenderer.setCamera(camera);
        screenAspectRatio= myWindowHeight/ myWindowWidth;
        screenAspectRatioRev= myWindowWidth/ myWindowHeight;
        modifiedScreenAspectRatio= myWindowHeight/rightEdge;
        modifiedScreenAspectRatioRev = rightEdge/ myWindowHeight;
        // Rounded to two decimals; 1080/1920 gives 2048*0.5625=1152.00.
        VIRTUAL_HEIGHT=Math.round(2048*screenAspectRatio*100f)/100f;

        viewport = new FillViewport(myWindowWidth,myWindowHeight,camera );
        viewport.apply();

        tipWindow = new CalloutWindow(library, 0, 0, 800f, true, CalloutWindow.viewportOriginTypes.LOWER_LEFT);
        //Resize the tip window
        tipWindow.setViewportSize(rightEdge, myWindowHeight);

        if(modifiedScreenAspectRatio<=.65f) usingWideRightPanel=true;

        /*
         * Set right Panel main scale
         */
        float originalScale =rightEdge/2048F;
        uiScale=originalScale;
            originalUIScale=originalScale;

        uiScale*=1F;
            uiWScale=originalScale;
        bsScale=uiScale*1f*1.15f;
        upScale=uiScale*.9f;
        jobScale=uiScale*1.75f;

        float stFactor=1f;

        if (ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.DESKTOP){


            /*
             * Set buttonSizer
             */
            buttonSizer=uiScale*1;
            // This caps the button size for very wide windows: a width of 2560 multiplies it by
            // 0.773.
            if(myWindowWidth>1980) buttonSizer=buttonSizer*(1980f/myWindowWidth);

            cListViewNumRows=1;
            usingWideRightPanel=true;


            ciScale=.4f*myWindowWidth/2400f;
            // At universalScale .75 the factor is 1, and at 2.0 it is 1.3846.
            aliScale=uiScale*1.15f*(1f+((universalScale-.75f)*0.30769232f));

            /*
             * Set uiWScale
             */
            if (myWindowWidth <=1300) {
                uiWScale=0.5f;
                charListSize= CharacterListItem.sizes.MEDIUM;
                npcListSize= CharacterListItem.sizes.MEDIUM;
            }             else if (myWindowWidth <=1600) {
                uiWScale=0.65f;
                charListSize= CharacterListItem.sizes.LARGE;
                npcListSize= CharacterListItem.sizes.LARGE;
            }
            else if (myWindowWidth <=2000) {
                uiWScale = 0.85f;
                charListSize=CharacterListItem.sizes.LARGE_PLUS;
                npcListSize= CharacterListItem.sizes.LARGE_PLUS;
            }
            else if (myWindowWidth <=2400) {
                uiWScale = 1f;
                charListSize=CharacterListItem.sizes.XLARGE;
                npcListSize= CharacterListItem.sizes.XLARGE;
            }
            else{
                uiWScale = 1.25f;
                charListSize= CharacterListItem.sizes.XXLARGE;
                npcListSize= CharacterListItem.sizes.XXLARGE;
            }

            // These aspect-ratio checks run after the width tiers and override them, so very wide
            // windows use two list rows whatever their width. For example, 3840x1080 gives 3.56
            // and takes the first branch.
            if(screenAspectRatioRev >=2.8f) {
                uiWScale=2f;
                charListSize= CharacterListItem.sizes.LARGE_PLUS;
                npcListSize= CharacterListItem.sizes.MEDIUM;
                buttonSizer=uiScale*.65f;
                cListViewNumRows=2;

            }
            else if(screenAspectRatioRev >=2.5f) {
                uiWScale=1.5f;
                charListSize= CharacterListItem.sizes.LARGE;
                npcListSize= CharacterListItem.sizes.LARGE;
                buttonSizer=uiScale*.75f;
                cListViewNumRows=2;
            }
            else if(screenAspectRatioRev >=2.05f) {
                uiWScale=1f;
                charListSize= CharacterListItem.sizes.MEDIUM;
                npcListSize= CharacterListItem.sizes.LARGE;
                cListViewNumRows=2;
                buttonSizer=uiScale*.85f;
            }

            // On desktop only windows under 1000 pixels tall assign aliModifier here. It
            // multiplies aliScale and gap near the end.
            if(myWindowHeight <1000) aliModifier=(myWindowHeight /1000)*uiScale;
            gap=20*uiScale;
            gtScale=uiScale*.65f;
            gtWidth=775*uiScale;

            bsScale=ciScale*1.85f;
            bsScale*=(1f+((universalScale-.75f)*0.30769232f));
            bsDialogH=myWindowHeight*.95f;
            // The dialog keeps a 1.65:1 shape. At a height of 1000 it is 950x1567.5; on a
            // 1280-wide window it becomes 1280x775.76.
            bsDialogW=bsDialogH*1.65f;
            if(bsDialogW>myWindowWidth){
                bsDialogW=myWindowWidth;
                bsDialogH=bsDialogW/1.65f;
            }

            conDialogScale=ciScale*1.25f;
            conDialogH=myWindowHeight*.6f+(myWindowHeight*.35f/3.25f)*(universalScale-.75f);
            conDialogW=conDialogH*1.65f;
            conDialogScale*=(conDialogH/(myWindowHeight*.6f));
            if(conDialogW>myWindowWidth){
                // The scale is reduced by the width overshoot before conDialogW is clamped;
                // swapping these lines would make the factor 1.
                conDialogScale*=(myWindowWidth/conDialogW);
                conDialogW=myWindowWidth;
                conDialogH=conDialogW/1.65f;
            }


            nwScale=bsScale*1;

            stDialogW=bsDialogW;
            stDialogH=bsDialogH;

            jobScale=uiScale*2.25f*(universalScale/2.5f);

        }

       else{
            bsDialogW=rightEdge*.9f;
            bsDialogH=myWindowHeight*1f;
            stDialogW=rightEdge*.9f;
            stDialogH=myWindowHeight*.9f;

            aliScale=uiScale*1.85f;

            float gtFactor=1f;
            float nwFactor=1f;

            if (myWindowWidth <=1600) {
                if (screenAspectRatioRev >=2.2f){
                    charListSize= CharacterListItem.sizes.LARGE_PLUS;
                    if(usingWideRightPanel) uiWScale=.8f;
                    npcListSize= CharacterListItem.sizes.LARGE_PLUS;
                    ciScale=uiScale*.8f*(myWindowHeight/720f);
                    bsScale=bsScale*.8f;
                    conDialogScale=ciScale*.7f*.833f*(myWindowHeight/720f);

                }
                else{
                    npcListSize= CharacterListItem.sizes.LARGE;
                    charListSize= CharacterListItem.sizes.LARGE;
                    ciScale=uiScale*.85f;
                    conDialogScale=ciScale*1.1f*.833f*(myWindowHeight/800f);
                    bsScale=bsScale*.9f;
                    if(usingWideRightPanel) uiWScale=.6f;

                    if (phoneMode){
                        charListSize= CharacterListItem.sizes.LARGE_PLUS;
                        uiWScale=.8f;
                        npcListSize= CharacterListItem.sizes.LARGER;
                    }
                    gtFactor=2.25f;
                    nwFactor=1.25f;
                }


                jobScale*=1.25f;
                upScale=upScale*.85f;

            }
            else if (myWindowWidth <=2000) {

                charListSize= CharacterListItem.sizes.XLARGE;
                if (myWindowWidth <1800) npcListSize= CharacterListItem.sizes.LARGE_PLUS;
                else npcListSize= CharacterListItem.sizes.XLARGE;
                if(usingWideRightPanel) uiWScale=1f;
                ciScale=uiScale*.85f*(myWindowHeight/1100f);
                conDialogScale=ciScale*.9f*(myWindowHeight/1100f);
                jobScale*=1.15f;
                upScale*=.95f;
                bsScale=bsScale*.9f;
            }
            else if (myWindowWidth < 2200) {
                charListSize= CharacterListItem.sizes.XLARGE;
                npcListSize= CharacterListItem.sizes.XLARGE;
                if(usingWideRightPanel) uiWScale=1f;
                ciScale=uiScale*1.03f*(myWindowHeight/1536f);
                conDialogScale=ciScale*1.3f*(myWindowHeight/1536f);
                aliScale=aliScale*1.2f;
                if(myWindowHeight<1400) aliScale=aliScale*(myWindowHeight/1400f);
                jobScale*=1.5f;
                upScale*=.85f;
                bsScale=bsScale*.85f;
                stFactor=.85f;
            }
            else if (myWindowWidth <=2400) {

                bsScale=bsScale*.85f;
                ciScale=uiScale*.95f*(myWindowHeight/1440f);
                if (screenAspectRatio<.52) ciScale*=1.1f;
                charListSize= CharacterListItem.sizes.XXLARGE;
                npcListSize= CharacterListItem.sizes.XXLARGE;
                if(usingWideRightPanel) uiWScale=1.15f;
                conDialogScale=ciScale*.9f*(myWindowHeight/1440f);
                upScale*=.8f;

            }
            else {
                if (screenAspectRatio <.52) {
                    charListSize = CharacterListItem.sizes.X4LARGE;
                } else {
                    charListSize = CharacterListItem.sizes.XXXLARGE;
                }
                npcListSize = charListSize;
                if(usingWideRightPanel) {
                    uiWScale=1.33f;
                    if (screenAspectRatio <.52) uiWScale=1.45f;
                }
                ciScale = uiScale * .8f*(myWindowHeight / 1440f);

                conDialogScale=ciScale*.9f*(myWindowHeight/1440f);

                jobScale*=2f;

            upScale=uiScale*.75f;
            bsScale=bsScale*.85f;
        }



            // This applies to every mobile width tier, after the tier multipliers.
            jobScale*=1.25f;
            // Very wide mobile screens shrink by ratio/.52, so 1080/2340=0.4615 gives 0.8876.
            // Ratios between .52 and .53 give a factor slightly above 1.
            if (screenAspectRatio<.53f){
                aliModifier=screenAspectRatio/.52f;
                ciScale*=aliModifier;
                upScale*=aliModifier*.85f;

            }
            nwScale=uiScale*.9f*nwFactor;
            conDialogScale*=1.75f;

            gap=30F*uiScale;
            gtWidth=myWindowWidth*.75f;
            gtScale=gtWidth/775*.35f*uiScale*gtFactor;


            if (phoneMode){
                upScale*=1.5f;
                bsScale*=1.15f;
                nwScale*=1.25f;
                conDialogScale*=1.1f;
                jobScale*=1.2f;
                ciScale=ciScale*1.1f;
                conDialogH=myWindowHeight;
                conDialogW=myWindowWidth;

                bsDialogW=myWindowWidth;
                bsDialogH=myWindowHeight;
                stDialogW=myWindowWidth;
                stDialogH=myWindowHeight;
            }
            else{
                upScale*=1.25f;


                conDialogH=myWindowHeight;
                conDialogW=myWindowWidth*.9f;
            }
        }
        // This runs on every platform after the platform-specific scaling.
        ciScale*=1.5f;

        // On Android the dialog scale follows the usable aspect ratio
        float androidScale;
        if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.ANDROID){

           androidScale=modifiedScreenAspectRatio< .5625f?-1:modifiedScreenAspectRatio == .5625f?0:1;
            // Scale grows with the usable aspect ratio: 16:9 (0.5625) gives 1, and 0.45 gives
            // 0.859.
            androidScale=(modifiedScreenAspectRatio-.5625f)*1.25f+1;

        }
        else androidScale=1f;
        bsScale*=androidScale;
        stScale=bsScale*.65f*1.1f*stFactor;
        // The container dialog takes the final buy/sell scale, which includes the Android factor.
        conDialogScale=bsScale;
        aliScale*=aliModifier;
        gap*=aliModifier;
        Log.i("TownActivity","uiScale="+uiScale+" usingWideRightPanel="+usingWideRightPanel+" uiWScale="+uiWScale+" charListSize="+charListSize.toString());

        // Centring the camera puts the world origin at the lower-left corner, in pixel units.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);

        camera.update();

        // The stage is rebuilt each call, so every open dialog below is resized and shown again on
        // the new stage.
        stage = new Stage(viewport, batch);


        halfWindowWidth= myWindowWidth *.5f;
        halfWindowHeight= myWindowHeight *.5f;




        loadFonts();

        if (bsDialog!=null && bsDialog.isVisible()){
            // The dialog is centred in the area left of rightEdge.
            bsDialog.setPosition((rightEdge-bsDialogW)*.5f,(myWindowHeight-bsDialogH)*.5f);
            bsDialog.setSize(bsDialogW,bsDialogH,bsScale);
            // The stage takes input only when no tutorial is running.
            if(!library.doingTutorial) setStageAsInputProcessor();
            bsDialog.show(stage);
        }

        if (conDialog!=null && conDialog.isVisible()){
            conDialog.setSize(conDialogW,conDialogH,conDialogScale);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            conDialog.showAndCenter(stage);
        }

        // The loot dialog is shown whenever it exists, without a visibility check.
        if (lootDialog!=null){
            if(library.doingTutorial==false) setStageAsInputProcessor();
            lootDialog.show(stage);
        }

        if (rpDialog!=null && rpDialog.isVisible()){
            rpDialog.setPosition(rightEdge*.1f,0f);
            rpDialog.setSize(rightEdge*.8f,myWindowHeight*1f,bsScale);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            rpDialog.showAndCenter(stage);
        }

        if (negDialog!=null && negDialog.isVisible()){
            negDialog.setPosition(rightEdge*.1f,myWindowHeight*.1f);
            negDialog.setSize(rightEdge*.75f,myWindowHeight*.75f,bsScale);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            negDialog.showAndCenter(stage);
        }

        if (newsDialog!=null && newsDialog.isVisible()){
            newsDialog.setPosition(rightEdge*.1f,myWindowHeight*.1f);
            newsDialog.setSize(rightEdge*.8f,myWindowHeight*.8f, nwScale);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            newsDialog.showAndCenter(stage);
        }

        if (upDialog!=null &&upDialog.isVisible()){
            upDialog.setSize(rightEdge, myWindowHeight, upScale);
            upDialog.resetDisplay();
            upDialog.needRefesh=true;
            if(library.doingTutorial==false) setStageAsInputProcessor();
            upDialog.showAndCenter(stage);
        }

        if (gateDialog !=null && gateDialog.isVisible()){
            gateDialog.setSize(775, (int) (myWindowHeight * 1f), gtScale);
            gateDialog.markAsNeedsRefresh();
            // The gate dialog takes input even during a tutorial.
            setStageAsInputProcessor();
            gateDialog.showAndCenter(stage);
        }

        // The code entry dialog is shown whenever it exists.
        if(ceDialog !=null){
            float codeScale=ciScale*.65f*1.1f;

            if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.ANDROID)
                 ceDialog.setSize((int)(rightEdge*.8f), (int) (myWindowHeight * 1f), codeScale*1.5f);
            else{
                ceDialog.setSize((int)(rightEdge*.8f), (int) (myWindowHeight * .6f), codeScale*1.5f);
            }
            ceDialog.showAndCenter(stage);
        }


        if (stDialog!=null && stDialog.isVisible()){
            float sScale= phoneMode?stScale*.65f:stScale;
            // Desktop ignores stScale and phone mode and derives its scale from conDialogScale.
            if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.DESKTOP) sScale=conDialogScale*.6f;
            sScale*=stFactor;
            stDialog.setScale(sScale);
            stDialog.setSize(stDialogW,stDialogH);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            stDialog.showAndCenter(stage);
        }

        if (ciDialog !=null && ciDialog.isVisible()) {
            float ciScaletemp=ciScale;

            float ciDialogH = myWindowHeight * .9f;
            float ciDialogW = ciDialogH*1.65f;
            if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.DESKTOP) {
                // Height runs from 40% of the window at universalScale .75 to 100% at 2.0.
                ciDialogH = myWindowHeight * .4f+(myWindowHeight * .6f*((universalScale-.75f)/1.25f));
                ciDialogW=ciDialogH*1.65f;
                if(ciDialogW>myWindowWidth) ciDialogW=myWindowWidth;

            }
            Log.i("TownActivity","original ciScale="+ciScaletemp+ " universalScale=" + universalScale + " w="+ciDialogW+" h="+ciDialogH+" windowW="+myWindowWidth+" windowH="+myWindowHeight);

            if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.ANDROID) {
                // Height, width and scale shrink by one factor so the dialog keeps its shape. A
                // rightEdge of 1920 with a width of 2000 gives 1536/2000=0.768.
                if (ciDialogW > rightEdge * .8f) {
                    float mod = (rightEdge * .8f) / ciDialogW;
                    ciDialogH = ciDialogH * mod;
                    ciDialogW = ciDialogW * mod;
                    ciScaletemp = ciScaletemp * mod;

                    Log.i("TownActivity","mod="+mod+" ciScale="+ciScaletemp+" w="+ciDialogW+" h="+ciDialogH);
                }
            }
            // The size is passed as height first, then width, with the scale shrunk by the same
            // factor as the size on Android.
            ciDialog.setSize((int)ciDialogH,(int) ciDialogW, ciScaletemp);
            if(library.doingTutorial==false) setStageAsInputProcessor();
            ciDialog.showAndCenter(stage);

        }

        if ( tipWindow !=null && tipWindow.isVisible()){
            tipWindow.setViewportSize( myWindowWidth, myWindowHeight);
            tipWindow.rePosition();
            tipWindow.show();
        }

	}

	/**
	 * Recomputes every size and position from the current scales and panel textures. The panel
	 * textures and all button sprites must already exist, because only the list views,
	 * confirmDialog and currentBuilding are null-checked. usingWideRightPanel must also be set
	 * before this runs, since unboxing a null Boolean throws.
	 */
	public void resetScreenSizePostHUD() {
		Log.i("TownActivity", "resetScreenSizePostHUD()");

    	for (int i =0; i<characters.getCharacters().size(); i++) {
    		CharacterRenderer player = characters.getCharacters().get(i);
    		player.animations.getBody().setFrameBufferSizing();

    		player.retrievePortrait();
    		player.retrieveFullBodyPortrait();
    	}
    	
    	// The list view is sized first because relativeWindowHeight below subtracts its box height
    	// when the wide right panel is not used.
    	if (cListView != null) {
    		cListView.setSize(charListSize);
    		cListView.updateCharacters();
    		if (usingWideRightPanel) {
        		cListView.setRows(cListViewNumRows);
        		cListView.setMaxSize(myWindowHeight-5-bottomRightCornerPanelTexture.getRegionHeight()*(uiScale));
        		cListView.setPosition(this.rightEdge -250*uiWScale -(cListView.getWidth()*cListViewNumRows*.5f), this.myWindowHeight+-(27*uiScale));
    		}else {
        		cListView.setMaxSize(this.rightEdge-5-(rightPanelTexture.getRegionWidth()*(uiScale)));
        		cListView.setPosition((leftPanelTexture.getRegionWidth()+5)*uiScale,(this.myWindowHeight+-(17*originalUIScale)));
    		}
    	}

		// Centres the log window in the gap between the left and right panels. For example, with
		// rightEdge 1000, log 400, both panels 100 and scales of 1: (1000-400-100-100)*.5+100 =
		// 300.
		this.logWindowX = ((this.rightEdge-(logWindowTexture.getRegionWidth()*uiScale))-(leftPanelTexture.getRegionWidth()*uiScale)-(rightPanelTexture.getRegionWidth()*uiWScale))*.5f
				+ (leftPanelTexture.getRegionWidth()*uiScale);
		// Keeps the log window clear of the money display. A 40 px money region gives a minimum x
		// of 90.
		if (this.logWindowX < moneyTexture.getRegionWidth()*uiScale*2.25f) {
			this.logWindowX = moneyTexture.getRegionWidth()*uiScale*2.25f;
		}
		
    	// Width between the panels, plus 5 scaled pixels of overlap on each side. With the numbers
    	// above: 1000-100-100+5+5 = 810.
    	this.relativeWindowWidth = ((this.rightEdge-(leftPanelTexture.getRegionWidth()*uiScale))-(rightPanelTexture.getRegionWidth()*uiWScale))+(5*uiScale)+(5*uiWScale);
    	// With a width of 810, this gives 810*0.7031*1.15 ≈ 655. Subtracting a 60 px bottom panel
    	// and adding 5 leaves about 600.
    	this.relativeWindowHeight = (relativeWindowWidth*0.7031f)*1.15f;
		this.relativeWindowHeight -= bottomPanelTexture.getRegionHeight()*uiScale;
		this.relativeWindowHeight += (5*uiScale);
		if (!this.usingWideRightPanel) {
			this.relativeWindowHeight -= cListView.getBoxFullHeight();
		}

   	    Log.i("TownActivity", "relativeWindowWidth=" + this.relativeWindowWidth
    		+ " relativeWindowHeight=" + this.relativeWindowHeight);

   	    float btnWidth,btnHeight;

   	    // Buttons are a fifth of the width and half that high. A width of 810 gives 162 x 81.
   	    float buttonMax = relativeWindowWidth*.2f;
   	    btnWidth = buttonMax;
   	    btnHeight = buttonMax*.5f;

   	    float topBtnSize = bottomPanelTexture.getRegionHeight()*uiScale*.8f;
   	    btnMenu.setSize(topBtnSize, topBtnSize);
   	    btnTime.setSize(topBtnSize*.5f, topBtnSize);
   	    btnNews.setSize(topBtnSize, topBtnSize);
   	    btnLevelUp.setSize(btnHeight, btnHeight);

   		btnBack.setSize((btnWidth)*buttonSizer, (btnHeight)*buttonSizer);
   		btnProceed.setSize((btnWidth), (btnHeight)*buttonSizer);
   	   	btnRooms.setSize((btnWidth)*buttonSizer, (btnHeight)*buttonSizer);
   	    btnJobs.setSize((btnWidth)*buttonSizer, (btnHeight)*buttonSizer);

   	    btnUp.setSize(btnHeight*.75f, btnHeight*.75f);
   	    btnDown.setSize(btnHeight*.75f, btnHeight*.75f);

   	    btnAlms.setSize((btnWidth*1.5f)*buttonSizer, (btnHeight*1.5f)*buttonSizer);
   	    btnBuy.setSize((btnWidth*1.5f)*buttonSizer, (btnHeight*1.5f)*buttonSizer);
   	    btnRepair.setSize((btnWidth*1.5f)*buttonSizer, (btnHeight*1.5f)*buttonSizer);

   	    //picture needs to be shrunk to fit in button space
   	    btnChest.setSize((btnWidth*.75f)*buttonSizer, (btnHeight*.75f)*buttonSizer);
   	    btnDLCChest.setSize((btnWidth*.75f)*buttonSizer, (btnHeight*.75f)*buttonSizer);
		btnDLCChestWords.setSize((btnWidth*.75f)*buttonSizer, (btnHeight*.75f)*buttonSizer);

		btnHouse.setSize((btnWidth)*buttonSizer, (btnHeight)*buttonSizer);

   	    btnFullScreen.setSize(btnFullScreen.getRegionWidth()*uiScale, btnFullScreen.getRegionHeight()*uiScale);

		// Positions are cast to int so buttons land on whole pixels.
		btnBackY = (int) ((this.bottomPanelTexture.getRegionHeight())*this.uiScale + (20*uiScale));
	    btnBackX = (int) ((this.leftPanelTexture.getRegionWidth())*uiScale);
		btnBack.setSize((btnBack.getRegionWidth()*1.5f)*uiScale*buttonSizer, (btnBack.getRegionHeight()*1.5f)*uiScale*buttonSizer);
   	    
		btnProceedY = (int) ((this.bottomPanelTexture.getRegionHeight())*this.uiScale + (20*uiScale));
		btnProceedX = (int) ((this.relativeWindowWidth*.45f) - ((this.leftPanelTexture.getRegionWidth())*uiScale));
		btnProceed.setSize((btnProceed.getRegionWidth()*1.75f)*uiScale*buttonSizer,
				(btnProceed.getRegionHeight()*1.5f)*uiScale*buttonSizer);

		btnRoomsY = (int) (((this.relativeWindowHeight+(bottomPanelTexture.getRegionHeight())*this.uiScale))
				- (btnRooms.getRegionHeight()+(20*uiScale)));
		btnRooms.setSize((btnRooms.getRegionWidth()*1.5f)*uiScale*buttonSizer, (btnRooms.getRegionHeight()*1.5f)*uiScale*buttonSizer);

	    // The jobs button shares the back button's row.
	    btnJobsY = btnBackY;
		btnJobsX = (int) ((((this.leftPanelTexture.getRegionWidth())*2)*uiScale));
		btnJobs.setSize((btnJobs.getRegionWidth()*1.5f)*uiScale*buttonSizer, (btnJobs.getRegionHeight()*1.5f)*uiScale*buttonSizer);

		btnAlmsY = (int) ((this.bottomPanelTexture.getRegionHeight())*this.uiScale + (20*uiScale));
		btnAlmsX = (int) (((this.relativeWindowWidth*.75f)+(this.leftPanelTexture.getRegionWidth())*uiScale) - ((20*uiScale)) - ((btnAlms.getRegionWidth()*1.5f))*uiScale);
		btnAlms.setSize((btnAlms.getRegionWidth()*1.5f)*uiScale*buttonSizer, (btnAlms.getRegionHeight()*1.5f)*uiScale*buttonSizer);

		btnHouse.setSize((btnHouse.getRegionWidth()*2f)*uiScale*buttonSizer, (btnHouse.getRegionHeight()*1.5f)*uiScale*buttonSizer);
		btnRepair.setSize((btnRepair.getRegionWidth()*1.5f)*uiScale*buttonSizer, (btnRepair.getRegionHeight()*1.5f)*uiScale*buttonSizer);
		btnChest.setSize((btnChest.getRegionWidth()*0.75f)*uiScale*buttonSizer, (btnChest.getRegionHeight()*0.75f)*uiScale*buttonSizer);
		btnDLCChest.setSize((btnDLCChest.getRegionWidth()*0.75f)*uiScale*buttonSizer, (btnDLCChest.getRegionHeight()*0.75f)*uiScale*buttonSizer);
		// Sized from btnDLCChest's region so the words sprite covers exactly the same box as the
		// chest.
		btnDLCChestWords.setSize(
				(btnDLCChest.getRegionWidth()*0.75f)*uiScale*buttonSizer,
				(btnDLCChest.getRegionHeight()*0.75f)*uiScale*buttonSizer);
		btnBuy.setSize((btnBuy.getRegionWidth())*uiScale*buttonSizer, (btnBuy.getRegionHeight())*uiScale*buttonSizer);
		btnTime.setSize((btnTime.getRegionWidth())*uiScale, (btnTime.getRegionHeight())*uiScale);
		btnNews.setSize((btnNews.getRegionWidth())*uiScale, (btnNews.getRegionHeight())*uiScale);
		btnLevelUp.setSize((btnLevelUp.getRegionWidth())*uiScale*.75f, (btnLevelUp.getRegionHeight())*uiScale*.75f);

		btnUpY = (int) ((this.bottomPanelTexture.getRegionHeight())*this.uiScale + (20*uiScale));
		btnUpX = (int) ((this.leftPanelTexture.getRegionWidth())*uiScale);
		btnUp.setSize((btnUp.getRegionWidth()*1.5f)*uiScale, (btnUp.getRegionHeight()*1.5f)*uiScale);

		btnDownX = (int) ((this.bottomPanelTexture.getRegionHeight())*this.uiScale + (20*uiScale));
		btnDownY = (int) ((this.leftPanelTexture.getRegionWidth())*uiScale);
		btnDown.setSize((btnDown.getRegionWidth()*1.5f)*uiScale, (btnDown.getRegionHeight()*1.5f)*uiScale);

   	    // A visible dialog is repositioned and shown again so it follows the new viewport.
   	    if (confirmDialog != null) {
   	    	confirmDialog.setViewportSize(this.relativeWindowWidth, this.myWindowHeight, leftPanelTexture.getRegionWidth()*uiScale,0);
   	    	if (confirmDialog.isVisible()) {
   	    		confirmDialog.rePosition();
   	    		confirmDialog.show();
   	    	}
   	    }
   	   
   	    // The building layout is rebuilt after the button sizes above are final, because it
   	    // depends on them.
   	    if (currentBuilding != null) {
   	   		this.setupBuilding(currentBuilding.action);
   	    }

   	    // Placed to the right of the back button and one box height above the bottom panel.
   	    if (npcListView != null) {
    		npcListView.setSize(npcListSize);
    		npcListView.updateCharacters();
    		npcListView.setPosition(leftPanelTexture.getRegionWidth()*uiScale + (btnBack.getRegionWidth()*1.33f)*uiScale, 
    				(bottomPanelTexture.getRegionHeight()+25)*uiScale + npcListView.getBoxHeight());
	    }
   	}
	

	/**
	 * Copies each player's and NPC's files into a "_temp" sibling folder and reloads swap textures
	 * where needed. It then replaces the save's thumbnails with the temp copy and deletes the temp
	 * folder. The copies must finish before the thumbnails are swapped, because the temp folder is
	 * removed last.
	 */
	public void cleanUpSavedGame() {
		Log.i("TownActivity", "cleanUpSavedGame()");
		Log.i("TownActivity", "CHECKING IF CHARACTERS/NPC'S HAVE BODY PART TEXTURES LOADED");
		Log.i("TownActivity", "AND CLEARING SAVED GAME FOLDER OF OLD IMAGES");
		GameLoader gameloader = ScreenManager.getInstance().getGameLoader();
		String currentSaveFolder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

		// The scale is refreshed before it is read, so every character is compared against the
		// current value.
		mySpriterRenderer.getDrawer().setImageScale();
		Float savedImageReductionScale = mySpriterRenderer.getDrawer().getImageScale();
		Log.i("TownActivity", "savedImageReductionScale=" + savedImageReductionScale);
    	for (int i = 0; i < characters.getPlayers().size(); i++) {
    	  	CharacterRenderer thisCharacter = characters.getPlayers().get(i);
    	  	gameloader.copyCharacterFiles(currentSaveFolder, thisCharacter, currentSaveFolder + "_temp");

    	  	Log.i("TownActivity", "Checking if body textures are loaded for " + thisCharacter.stats.getCharacterName());
    	  	if (!thisCharacter.animations.areSwapTexturesLoaded() || thisCharacter.savedImageReductionScale != savedImageReductionScale) {
    	  		// Passing true forces a reload when the character was saved at a different image
    	  		// scale.
    	  		thisCharacter.loadSwapTextures(thisCharacter.savedImageReductionScale != savedImageReductionScale);
    	  	}
    	}

    	for (int i = 0; i < library.getNPCs().getCharacters().size(); i++) {
        	CharacterRenderer thisCharacter = library.getNPCs().getCharacters().get(i);
        	gameloader.copyCharacterFiles(currentSaveFolder, thisCharacter, currentSaveFolder + "_temp");

        	Log.i("TownActivity", "Checking if body textures are loaded for " + thisCharacter.stats.getCharacterName());
        	if (!thisCharacter.animations.areSwapTexturesLoaded() || thisCharacter.savedImageReductionScale != savedImageReductionScale) {
        		thisCharacter.loadSwapTextures(thisCharacter.savedImageReductionScale != savedImageReductionScale);
        	}
    	}

    	gameloader.deleteFolder(currentSaveFolder + "\\thumbnails");
    	gameloader.copyFolder(currentSaveFolder + "_temp\\thumbnails", currentSaveFolder + "\\thumbnails");

		gameloader.deleteFolder(currentSaveFolder + "_temp");
	}



	/**
	 * Guarded by charactersLoaded so repeat calls do not add the same players to cListView again.
	 * charactersLoaded must be non-null before the first call.
	 */
	public void  loadCharacters() {
		if (charactersLoaded) {
			return;
		}
		
		Log.i("TownActivity", "loadCharacters()",true);

		for (int i =0; i<characters.getCharacters().size(); i++) {
			CharacterRenderer playerTemp = characters.getCharacters().get(i);

			// Only player-controlled characters appear in the party list.
			if (playerTemp.isPlayerControlled()) {
				Body body = playerTemp.animations.getBody();
				playerTemp.animations.setBody(body);
				playerTemp.setFlipped(true);
				playerTemp.animations.setCurrentAnimation("Idle", "", 0);
				if (cListView != null) {
					cListView.addCharacter(playerTemp);
				}
			}

		}
		charactersLoaded = true;
		// Cached once here, on the first successful load only.
		mainCharacterOwnsWeapon = characters.getMainPlayer().ownsAWeapon(true);
	}

	/**
	 * Adds only recruitable, non-player NPCs to the NPC list. The others are just logged. This
	 * method has no load-once guard.
	 */
	public void  loadNPCs() {
		Log.i("TownActivity", "loadNPCs: " + library.getNPCs().size(),true);
		Log.i("TownActivity", "loadNPCs (recruitable): " + library.getNPCs().getRecruitableCharacters().size(),true);
		for (int i = 0; i < library.getNPCs().getCharacters().size(); i++) {
			CharacterRenderer playerTemp = library.getNPCs().getCharacters().get(i);
			if (playerTemp.recruitable && !playerTemp.isPlayerControlled()) {
				Log.i("TownActivity", "Adding " + playerTemp.stats.getCharacterName() + " to NPC list view");
				Body body = playerTemp.animations.getBody();
				playerTemp.animations.setBody(body);
				playerTemp.setFlipped(true);
				playerTemp.animations.setCurrentAnimation("Idle", "", 0);
				playerTemp.retrievePortrait();
				playerTemp.retrieveFullBodyPortrait();
				if (npcListView != null) {
					npcListView.addCharacter(playerTemp);
				}
			}else {
				Log.i("TownActivity", playerTemp.stats.getCharacterName() + " recruitable=" + playerTemp.recruitable + " isPlayerControlled=" + playerTemp.isPlayerControlled());
			}
		}
	}
	
	/**
	 * The dialog checks below return false while their dialog has not been created yet.
	 */
	private Boolean newsDialogOpen() {
		if (newsDialog==null) {
			return false;
		}
		return newsDialog.isVisible();
	}
	
	private Boolean upgradeDialogOpen() {
		if (upDialog==null) {
			return false;
		}
		return upDialog.isVisible();
	}
	
	private Boolean buySellDialogOpen() {
		if (bsDialog==null) {
			return false;
		}
		return bsDialog.isVisible();
	}
	
	private Boolean negotiateDialogOpen() {
		if (negDialog==null) {
			return false;
		}
		return negDialog.isVisible();
	}

	private Boolean gateDialogOpen() {
		if (gateDialog==null) {
			return false;
		}
		return gateDialog.isVisible();
	}
	
	private Boolean repairDialogOpen() {
		if (rpDialog==null) {
			return false;
		}
		return rpDialog.isVisible();
	}




	/**
	 * Re-syncs itemType from the library entry for every player, merchant and stored item. An item
	 * with no library match keeps its current type, but questItem is always recomputed.
	 */
	private void updateInventoryQuestFlags() {
		Log.i("TownActivity", "updateInventoryQuestFlags()");

		for (int i =0; i<characters.getPlayers().size(); i++) {
			CharacterRenderer playerTemp = characters.getPlayers().get(i);
			for (InventoryItem item : playerTemp.getInventoryComplete()) {
				Item itemRef = library.getItemFromLibrary(item.getLibraryId());
				if (itemRef != null) {
					item.getPrimaryObject().itemType = itemRef.itemType;
				}
				item.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(item);
			}
		}

		CharacterRenderer merchant;
		merchant = library.getMerchant();
		if (merchant != null) {
			for (InventoryItem item : merchant.getInventory()) {
				Item itemRef = library.getItemFromLibrary(item.getLibraryId());
				if (itemRef != null) {
					item.getPrimaryObject().itemType = itemRef.itemType;
				}
				item.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(item);
			}
		}

		if (library.storedItems != null) {
			for (ObjectItem oItem : library.storedItems.getObjects()) {
				// Empty storage slots are skipped.
				if (oItem != null && oItem.item != null) {
					Item itemRef = library.getItemFromLibrary(oItem.item.getLibraryId());
					if (itemRef != null) {
						oItem.item.getPrimaryObject().itemType = itemRef.itemType;
					}
					oItem.item.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary()
							.checkIfQuestItem(oItem.item.getPrimaryObject());
				}
			}
		}
	}

    /**
     * Simple frame limiter. For fps 30 the target is 1000/30 = 33 ms, so if 10 ms have passed it
     * sleeps 23. A zero or negative fps does nothing and leaves start unchanged. Above 1000 fps
     * the integer target becomes 0 and it never sleeps.
     */
    public void sleep(int fps) {
        if(fps>0){
            diff = System.currentTimeMillis() - start;
            long targetDelay = 1000 / fps;
            if (diff < targetDelay) {
                try {
                    Thread.sleep((targetDelay - diff));
                } catch (InterruptedException e) {
                }
            }
            // start is reset even after an interrupted sleep, so the next frame measures from now.
            start = System.currentTimeMillis();
        }
    }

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
                                            b.x = 1f - (MathUtils.random( (int)(100f - (b.w * 100))) * 0.01f);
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

	public Boolean anyoneDamagedArmor()
	{
		Boolean answer = false;

		for(int i = 0; i < characters.size(); i++) {
			CharacterRenderer cr = characters.getCharacters().get(i);
			for(InventoryItem iw: cr.getInventoryComplete())
			{
				if(iw.armor != null)
				{
					if(iw.armor.getDamagePercent(cr,library) > 0)
					{
						// Returns at the first damaged armor piece found in any character's full
						// inventory.
						return true;
					}
				}
			}

		}

		return answer;
	}

	public Boolean anyoneHasLowMorale()
	{
		Log.i("TownActivity",  "anyoneHasLowMorale()");

		Boolean answer = false;

		for(int i = 0; i < characters.size(); i++) {
			CharacterRenderer cr = characters.getCharacters().get(i);

			// The main player is skipped. The loop never stops early, so every companion's morale
			// is logged, and any value below 4.0 counts as low.
			if (cr.isMainPlayer() == false) {
				Log.i("TownActivity", cr.stats.getCharacterName() + " has morale of " + cr.stats.morale);


				if (cr.stats.morale < 4.0) {
					answer = true;
				}
			}
		}

		return answer;
	}

	public void updateWaitScreen() {
		Gdx.gl.glClearColor(0.85f, 0.77f, 0.59f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		float windowHeight = myWindowHeight;
		float windowWidth = myWindowWidth;
		// For example, a width of 1000 gives a tree height of about 808.6, so the tree icon is 250
		// x 202.
		float treeHeight = windowWidth * 0.7031f * 1.15f;

		// The pending action runs only once a first pass has already drawn the wait screen, so
		// that screen is visible while the action works. It then forces one more redraw.
		if(didFirstWaitPass && (pendingAction != actions.NOTHING) && !waitForConfirm) {
			Log.i("TownActivity", "updateWaitScreen() ---> handlePendingAction()");
			updateWaitScreen = true;
			handlePendingAction();
		}

		// Fonts are loaded the first time they are needed.
		if (fontLog == null) {
			loadFonts();
		}

		waitCounter -= Gdx.graphics.getDeltaTime();
		// When the countdown runs out, nothing is drawn this frame. The wait screen is restarted
		// only if it is still active, and didFirstWaitPass stays unchanged on this path.
		if (waitCounter < 0) {
			if (waitScreen) {
				startWaitScreen(waitTitle);
			}
			return;
		}

		float waitTextHeight = 0;
		float maxTextWidth = windowWidth * .8f;
		float heightMod = 0;
		float widthMod = 0;
		if(screenAspectRatio < .52f) {
			widthMod = .2f;
			// heightMod is used only below an aspect ratio of 0.52. For example, a ratio of 0.45
			// and a height of 1000 give 650 * (1 - 0.45 / 0.56) ≈ 128 pixels.
			heightMod = windowHeight * .65f * (1.0f - (screenAspectRatio / 0.56f));
			// This always gives the full width (0.8 + 0.2), which the clamp below cuts to 0.9 of
			// the width.
			maxTextWidth = myWindowWidth * (.8f + widthMod);
		}
		// Only textY is set here; textX is set after the clamp. waitTextHeight is 0, so with no
		// heightMod a height of 1000 gives textY = 500.
		int textX, textY = (int) ((windowHeight * .5f) - (waitTextHeight *.5f) + heightMod);

		if(maxTextWidth > windowWidth * .9f) {
			maxTextWidth = windowWidth * .9f;
		}

		// Centers the text box; for example, (1000 - 800) / 2 = 100.
		textX = (int) ((windowWidth - maxTextWidth) * .5f);

		// Drawing happens only when a redraw is flagged. The flag is cleared afterward, so each
		// request redraws exactly once.
		if(updateWaitScreen) {
			batch.begin();

			fontLog.setColor(Color.BLACK);
			String titleText = waitTitle + " ";
			// The space added above is cut off again by the end index length() - 1, so only the
			// title itself is measured and drawn; the same pairing is used for the message and
			// tooltip.
			layout.setText(fontLog, titleText, 0, titleText.length() - 1, Color.BLACK, maxTextWidth, Align.topLeft, true, null);
			fontLog.draw(batch, titleText, textX, textY + (int)(layout.height * 1.25), 0, titleText.length() - 1, maxTextWidth, Align.center, true, null);


			String messageText = waitMessage + " ";
			ScreenManager.getInstance().getLibrary().drawString(null, batch, fontLog, messageText, textX, textY - (int) (layout.height * 1.0f), maxTextWidth, Align.center, 1.0f);

			String TREE_NAME = "tree_" + library.currentSeason.toString().toLowerCase();

			TextureRegion tr = library.getUITR(TREE_NAME);
			if (tr != null) {
				float iconWidth = windowWidth * 0.25f;
				float iconHeight = treeHeight * 0.25f;
				batch.draw(tr, windowWidth * 0.5f - (iconWidth * 0.5f), textY , iconWidth, iconHeight);
			}

			batch.end();
			Gdx.graphics.requestRendering();
			updateWaitScreen = false;
		}
		didFirstWaitPass = true;
	}

	public void updateLogDisplay()
	{
		int logTextY;
		int logTextX = (int)(logWindowX + leftPanelTexture.getRegionWidth() * uiScale);

		logTextY = (int) ((((float)bottomPanelTexture.getRegionHeight() - 3) * uiScale) - ((bottomPanelTexture.getRegionHeight() - 5) * uiScale - logWindowTexture.getRegionHeight()) * 0.5f);
		font_log.setColor(Color.BLACK);
		batch.begin();

		String messageText = toolTip + " ";
		layout.setText(font_log, messageText, 0, messageText.length()-1, Color.BLACK, 840 * uiScale, Align.topLeft, true, null);
		logTextY -= (int)((logWindowTexture.getRegionHeight() - layout.height) * 0.5f);
		font_log.draw(batch, messageText, logTextX, logTextY, 0, messageText.length()-1, 840 * uiScale, Align.center, true, null);

		batch.end();

	}
	private void updateHUD(float delta)
	{
		float rightEdge = this.rightEdge;
		float myWindowHeight = this.myWindowHeight;

		batch.begin();
		// The number of tiles is the span between the left and right panels divided by the tile
		// width. For example, (1000 - 100 - 50) / 100 = 8.5 rounds to 9, and the loop draws 10 so
		// the last gap is covered.
		int quantity = Math.round((rightEdge - (rightPanelTexture.getRegionWidth() * uiWScale) - (leftPanelTexture.getRegionWidth() * uiScale)) / ((float)bottomPanelTexture.getRegionWidth() * uiScale));
		for (int i = 0; i < quantity + 1; i++) {
			// Each tile is drawn one pixel wider so neighbouring tiles overlap and leave no seam.
			// Tiles start at x = 0 and are drawn before the left panel, which then covers them.
			batch.draw((i % 2 == 0 ? bottomPanelTexture : bottomPanelTexture1), bottomPanelTexture.getRegionWidth() * i * uiScale, 0, 1 + (bottomPanelTexture.getRegionWidth() * uiScale), bottomPanelTexture.getRegionHeight() * uiScale);
		}

		quantity = Math.round((myWindowHeight) / ((float)leftPanelTexture.getRegionHeight() * uiScale));
		for (int i = 0; i < quantity; i++) {
			batch.draw((i % 2 == 0 ? leftPanelTexture : leftPanelTexture1), 0, myWindowHeight - (leftPanelTexture.getRegionHeight() * uiScale) - (leftPanelTexture.getRegionHeight() * i * uiScale), leftPanelTexture.getRegionWidth() * uiScale, leftPanelTexture.getRegionHeight() * uiScale);
		}

		batch.draw(bottomLeftCornerPanelTexture, 0, 0, bottomLeftCornerPanelTexture.getRegionWidth() * uiScale, bottomLeftCornerPanelTexture.getRegionHeight() * uiScale);

		if(usingWideRightPanel) {
			quantity = Math.round(myWindowHeight / backPanelTexture.getRegionHeight());
			// Using <= adds one extra tile past the rounded count. The height here is not scaled,
			// while the width uses uiWScale.
			for (int i = 0; i <= quantity; i++) {
				batch.draw(backPanelTexture, rightEdge - (backPanelTexture.getRegionWidth() * uiWScale), myWindowHeight - (backPanelTexture.getRegionHeight()) - (backPanelTexture.getRegionHeight() * i), backPanelTexture.getRegionWidth() * uiWScale, backPanelTexture.getRegionHeight());
			}
		}
		else {
			quantity = Math.round(rightEdge / backPanelTexture.getRegionWidth());
			for (int i = 0; i < quantity; i++) {
				batch.draw(backPanelTexture, backPanelTexture.getRegionWidth() * i , myWindowHeight - (backPanelTexture.getRegionHeight() * originalUIScale), backPanelTexture.getRegionWidth() , backPanelTexture.getRegionHeight() * originalUIScale);
			}
		}

		// Show your money
		batch.draw(moneyTexture, (leftPanelTexture.getRegionWidth() * uiScale * 0.5f), (bottomPanelTexture.getRegionHeight() - moneyTexture.getRegionHeight()) * uiScale * 0.5f, moneyTexture.getRegionWidth() * uiScale * 0.75f, moneyTexture.getRegionHeight() * uiScale);
		font_log.setColor(Color.WHITE);
		int thisGold = library.money;
		font_log.draw(batch, ""+thisGold, (leftPanelTexture.getRegionWidth() * uiScale) + (moneyTexture.getRegionWidth() * uiScale * 0.75f), (bottomPanelTexture.getRegionHeight() * uiScale) - ((bottomPanelTexture.getRegionHeight() * uiScale - font.getCapHeight()) * 0.5f));
		font_small.setColor(Color.WHITE);
		font_small.draw(batch, "" + myGameControl.getVersion(), leftPanelTexture.getRegionWidth() * uiScale, 7 * uiScale + font_small.getCapHeight());


		batch.end();

	}

	private void updateHUDRight(float delta)
	{
		float rightEdge = this.rightEdge;
		float myWindowHeight = this.myWindowHeight;

		batch.begin();
		// Tiles step by height - 2 so each one overlaps the last by two source pixels. Using ceil
		// makes sure the full window height is covered.
		for (int i = 0; i < Math.ceil(myWindowHeight / ((rightPanelTexture.getRegionHeight() - 2) * uiScale)); i++) {
			batch.draw(rightPanelTexture, rightEdge - (rightPanelTexture.getRegionWidth() * uiWScale), myWindowHeight - ((rightPanelTexture.getRegionHeight() - 2) * uiScale) - ((rightPanelTexture.getRegionHeight() - 2) * i * uiScale), rightPanelTexture.getRegionWidth() * uiWScale, rightPanelTexture.getRegionHeight() * uiScale);
		}
		// The filler fills any space between rightEdge and the window's right edge.
		if (rightEdge != myWindowWidth) {
			for (int i = 0; i < Math.ceil(myWindowHeight / ((fillerPanelTexture.getRegionHeight() - 2) * uiScale)); i++) {
				for (int j = 0; j < Math.ceil((myWindowWidth - rightEdge) / ((fillerPanelTexture.getRegionWidth() - 2) * uiScale)); j++) {
					batch.draw(fillerPanelTexture, rightEdge + (fillerPanelTexture.getRegionWidth() * uiScale * j), myWindowHeight - ((fillerPanelTexture.getRegionHeight() - 2) * uiScale) - ((fillerPanelTexture.getRegionHeight() - 2) * i * uiScale), fillerPanelTexture.getRegionWidth() * uiScale, fillerPanelTexture.getRegionHeight() * uiScale);
				}
			}
		}

		batch.draw(bottomRightCornerPanelTexture, rightEdge - (bottomRightCornerPanelTexture.getRegionWidth() * uiWScale), 0, bottomRightCornerPanelTexture.getRegionWidth() * uiWScale, bottomRightCornerPanelTexture.getRegionHeight() * uiScale);
		batch.draw(topRightCornerPanelTexture, rightEdge  - (topRightCornerPanelTexture.getRegionWidth() * uiWScale), myWindowHeight - (topRightCornerPanelTexture.getRegionHeight() * originalUIScale), topRightCornerPanelTexture.getRegionWidth() * uiWScale, topRightCornerPanelTexture.getRegionHeight() * originalUIScale);

		// Log
		batch.draw(logWindowTexture, logWindowX, ((bottomPanelTexture.getRegionHeight() - 5) * uiScale - ((float)logWindowTexture.getRegionHeight()) * uiScale) * 0.5f, logWindowTexture.getRegionWidth() * uiScale, logWindowTexture.getRegionHeight() * uiScale);

		batch.end();
	}

	private void updateHUDTop(float delta)
	{
		float rightEdge = this.rightEdge;
		float myWindowHeight = this.myWindowHeight;

		batch.begin();
		// Casting to int floors the count and <= adds one more tile, so the top row reaches the
		// right panel.
		for (int i = 0; i <= (int) ((rightEdge - (rightPanelTexture.getRegionWidth() * uiWScale) - (leftPanelTexture.getRegionWidth() * uiScale)) / (topPanelTexture.getRegionWidth() * uiScale)); i++) {
			batch.draw((i % 2 == 0 ? topPanelTexture : topPanelTexture1), topPanelTexture.getRegionWidth() * i * uiScale, myWindowHeight - (topPanelTexture.getRegionHeight() * originalUIScale), 1 + (topPanelTexture.getRegionWidth() * uiScale), topPanelTexture.getRegionHeight() * originalUIScale);
		}

		batch.draw(topLeftCornerPanelTexture, 0, myWindowHeight - (topLeftCornerPanelTexture.getRegionHeight() * originalUIScale), topLeftCornerPanelTexture.getRegionWidth() * uiScale, topLeftCornerPanelTexture.getRegionHeight() * originalUIScale);
		batch.draw(topRightCornerPanelTexture, rightEdge - (topRightCornerPanelTexture.getRegionWidth() * uiWScale), myWindowHeight - (topRightCornerPanelTexture.getRegionHeight() * originalUIScale), topRightCornerPanelTexture.getRegionWidth() * uiWScale, topRightCornerPanelTexture.getRegionHeight() * originalUIScale);

		batch.end();
	} //the right edge of the button panel at the bottom of the screen.
 //the x position of the left edge of the error/ event log window.
      //turns out that sprites aren't actor, and must keep their own x/y values
                //these are actually sprites, not buttons but hey.





    /**
     * Begins and ends the batch itself, so it must not be called while the batch is already
     * drawing. The menu button sits at the right edge, and News and Time are spread between the
     * log window and the menu button.
     */
    private void updateHUDButtons(){
        batch.begin();

        //draw menu
        if (btnMenuEnabled) {
            if (btnMenuSelected) {
                btnMenu.setRegion(buttonRoundSelectedTexture);
            } else {
                btnMenu.setRegion(buttonRoundTexture);
            }
        } else {
            btnMenu.setRegion(buttonRoundDisabledTexture);
        }

        // Centres the button vertically in the bottom panel. The same value is reused as the right
        // margin in btnMenuX, so the gap to the right edge equals the gap to the bottom. Example:
        // panel 100, button 60, uiScale 1 gives Y 20 and X rightEdge-80.
        float btnMenuY = (bottomPanelTexture.getRegionHeight() * uiScale - btnMenu.getRegionHeight() * uiScale) * 0.5f;
        float btnMenuX = rightEdge - btnMenu.getRegionWidth() * uiScale - btnMenuY;

        float logWindowRightEdge = logWindowX + leftPanelTexture.getRegionWidth() * uiScale + uiScale * 840f;
        float totalButtonWidth = btnNews.getRegionWidth()* uiScale + btnTime.getRegionWidth()* uiScale + btnMenu.getRegionWidth()* uiScale;

        //*0.33f to prevent wayward oversizing jump. All three buttons fit within the allowed length.
        float spaceBetweenButtonSets = (rightEdge - logWindowRightEdge - totalButtonWidth) * 0.33f ; //spread the buttons apart so that they touch the edges.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP){                     //this applies only to the desktop version: it includes a fullscreen button.
            if(fullScreen){
                btnFullScreen.setRegion(buttonFullScreenOn);
            }
            else{
                btnFullScreen.setRegion(buttonFullScreenOff);
            }
            // Sits 5 scaled units in from the right edge and up from the bottom.
            btnFullScreen.setPosition(rightEdge - (btnFullScreen.getRegionWidth()+5)*uiScale, uiScale*5);
            btnFullScreen.draw(batch);
            btnMenuX -= (btnFullScreen.getRegionWidth() + 5 ) * uiScale; //shift to left beyond new button
            totalButtonWidth += (btnFullScreen.getRegionWidth() + 5 ) * uiScale; //to calculate the spaceBetweenButtonSets value.
            // Must be recomputed after totalButtonWidth grows. Otherwise News and Time keep the
            // wider gaps and run into the menu button, which has moved left.
            spaceBetweenButtonSets = (rightEdge - logWindowRightEdge - totalButtonWidth) * 0.33f ; //spread the buttons apart so that they touch the edges.
        }
        btnMenu.setPosition(btnMenuX, btnMenuY);
        btnMenu.draw(batch);

        // The copy matters because in libGDX the batch keeps one internal colour that setColor
        // overwrites, so an uncopied reference would no longer hold the old tint when it is
        // restored.
        Color oldColor = new Color(batch.getColor());
        Color newColor = new Color(1f, 1f, 1f, 0.5f);
        // A disabled menu draws its icon at half alpha.
        if(!btnMenuEnabled){
            batch.setColor(newColor);
        }

        // The icon is half the button size and centred. Example: a button 80 wide at scale 1 gives
        // a 40-wide icon offset by 20.
        float marginFactor = 0.5f;
        //goes on top, in the middle of icon but stand-alone without a button surrounding it.
        batch.draw(btnMenuIconTexture, btnMenuX + btnMenu.getRegionWidth() * marginFactor/2 * uiScale, btnMenuY + btnMenu.getRegionHeight() * marginFactor/2 * uiScale
                ,  btnMenu.getRegionWidth() * uiScale * (1.0f - marginFactor), btnMenu.getRegionHeight() * uiScale * (1.0f - marginFactor) );
        // Restored so that the buttons drawn later are not translucent.
        batch.setColor(oldColor);



        if (btnNewsEnabled) {
            if (btnNewsSelected) {
                btnNews.setRegion(btnNewsSelectedTexture);
            } else {

                btnNews.setRegion(btnNewsTexture);
            }
        } else {
            btnNews.setRegion(btnNewsDisabledTexture);
        }

        btnNewsY = ((bottomPanelTexture.getRegionHeight() * uiScale - btnNews.getRegionHeight() * uiScale) / 2);
        btnNewsX = logWindowRightEdge + spaceBetweenButtonSets;
        btnNews.setPosition(btnNewsX, btnNewsY);
        btnNews.draw(batch);

        if (btnTimeEnabled) {
            if (btnTimeSelected) {
                btnTime.setRegion(btnTimeSelectedTexture);
            } else {

                btnTime.setRegion(btnTimeTexture);
            }

        } else {
            btnTime.setRegion(btnTimeDisabledTexture);
        }

        // Centred using btnNews's height, which lines Time up with News.
        btnTimeY = ((bottomPanelTexture.getRegionHeight() * uiScale - btnNews.getRegionHeight() * uiScale) / 2);
           // Two gaps plus the News width to the right of the log window.
           btnTimeX = logWindowRightEdge + spaceBetweenButtonSets*2 + btnNews.getRegionWidth()*uiScale;

         btnTime.setPosition(btnTimeX, btnTimeY);
        btnTime.draw(batch);



        /////////////////////////////
        //level up button
        /////////////////////////////


        if(btnLevelUpVisible){
            if (btnLevelUpSelected) {
                btnLevelUp.setRegion(btnLevelUpSelectedTexture);
            } else {

                btnLevelUp.setRegion(btnLevelUpTexture);
            }

            // The top panel height is scaled by originalUIScale rather than uiScale.
            btnLevelUpY =  (myWindowHeight * 0.85f - topPanelTexture.getRegionHeight() * originalUIScale);

            // Placed 10 scaled units to the right of the left panel.
            btnLevelUpX = leftPanelTexture.getRegionWidth()*uiScale + (10 * uiScale);

            btnLevelUp.setPosition(btnLevelUpX, btnLevelUpY)  ;
            btnLevelUp.draw(batch);
        }
        batch.end();

    }

    /**
     * Has an effect only on desktop; other platforms leave fullScreen and the settings untouched.
     * A null toFullScreen throws when unboxed. Leaving full screen restores the saved desktop
     * size, not the size before the switch. Entering full screen uses the current display mode.
     * The new state is stored and saved either way.
     */
    public void setFullScreen( Boolean toFullScreen){
        if(ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            fullScreen = toFullScreen;
            // The settings must hold Integer values here; anything else fails the cast, and null
            // fails when unboxed to int.
            oldScreenHeight = (Integer) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT);
            oldScreenWidth = (Integer) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH);

            if (!toFullScreen) {

                Gdx.graphics.setWindowedMode(oldScreenWidth, oldScreenHeight);
            } else {

                Graphics.DisplayMode currentResolution = Gdx.graphics.getDisplayMode();

                Gdx.graphics.setFullscreenMode(currentResolution);
            }

            ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN, fullScreen);
            ScreenManager.getInstance().getGameLoader().saveSettings();

        }
    }

    /**
     * Begins and ends the batch itself. Each button is drawn only when visible, and disabled takes
     * precedence over selected. Positions come from the X/Y fields set elsewhere, except for the
     * house button. Later draws appear on top.
     */
    private void updateBuildingButtons(){
        batch.begin();


        if(btnBackVisible) {
            if(btnBackEnabled) {
                if (btnBackSelected) {
                    btnBack.setRegion(btnBackSelectedTexture);
                } else {

                    btnBack.setRegion(btnBackTexture);
                }


            }
            else{
                btnBack.setRegion(btnBackDisabledTexture);
            }

            btnBack.setPosition(btnBackX, btnBackY);

            btnBack.draw(batch);

        }

        if(btnProceedVisible) {
            if(btnProceedEnabled ) {
                if (btnProceedSelected) {
                    btnProceed.setRegion(btnProceedSelectedTexture);
                } else {

                    btnProceed.setRegion(btnProceedTexture);
                }

            }
            else{
                btnProceed.setRegion(btnProceedDisabledTexture);
            }


            btnProceed.setPosition(btnProceedX, btnProceedY);

            btnProceed.draw(batch);

            //shadow first, then the coloured cost on top
            font_medium.setColor(Color.BLACK);
            // The black copy is drawn one pixel below as a shadow, and the coloured copy follows
            // so it lands on top. The text is placed at 0.55 of the free height in a box 1.5 times
            // the region height, then raised by the cap height and 5 scaled units. Example: region
            // 40, uiScale and buttonSizer 1, cap 12 gives (60-12)*0.55+12+5 = 43.4 above
            // btnProceedY.
            font_medium.draw(batch, "" + totalCost, btnProceedX + uiScale * 367.5f * buttonSizer + 1, btnProceedY  + (btnProceed.getRegionHeight() * 1.5f * uiScale * buttonSizer - font_medium.getCapHeight()) * 0.55f  + font_medium.getCapHeight() + uiScale* 5 - 1);
            // The colour is set on every draw, so whatever colour the font is left with afterwards
            // does not carry over here.
            if (!btnProceedEnabled) {
                font_medium.setColor(dimYellow);
            } else {
                font_medium.setColor(Color.GOLD);
            }

            font_medium.draw(batch, "" + totalCost, btnProceedX + uiScale * 367.5f * buttonSizer, btnProceedY  + (btnProceed.getRegionHeight() * 1.5f * uiScale * buttonSizer - font_medium.getCapHeight()) * 0.55f  + font_medium.getCapHeight() + uiScale* 5);

        }


        if(btnRoomsVisible) {
            if(btnRoomsEnabled) {
                if (btnRoomsSelected) {
                    btnRooms.setRegion(btnRoomsSelectedTexture);
                } else {

                    btnRooms.setRegion(btnRoomsTexture);
                }


            }
            else{
                btnRooms.setRegion(btnRoomsDisabledTexture);
            }

            btnRooms.setPosition(btnRoomsX, btnRoomsY);

            btnRooms.draw(batch);
        }

        if(btnJobsVisible) {
            if(btnJobsEnabled) {
                if (btnJobsSelected) {
                    btnJobs.setRegion(btnJobsSelectedTexture);
                } else {

                    btnJobs.setRegion(btnJobsTexture);
                }


            }
            else{
                btnJobs.setRegion(btnJobsDisabledTexture);
            }

            btnJobs.setPosition(btnJobsX, btnJobsY);

            btnJobs.draw(batch);

        }
        if(btnUpVisible) {
            if(btnUpEnabled) {
                if (btnUpSelected) {
                    btnUp.setRegion(btnUpSelectedTexture);
                } else {

                    btnUp.setRegion(btnUpTexture);
                }


            }
            else{
                btnUp.setRegion(btnUpDisabledTexture);
            }

            btnUp.setPosition(btnUpX, btnUpY);

            btnUp.draw(batch);

        }
        if(btnDownVisible) {
            if(btnDownEnabled) {
                if (btnDownSelected) {
                    btnDown.setRegion(btnDownSelectedTexture);
                } else {

                    btnDown.setRegion(btnDownTexture);
                }


            }
            else{
                btnDown.setRegion(btnDownDisabledTexture);
            }

            btnDown.setPosition(btnDownX, btnDownY);

            btnDown.draw(batch);

        }

        if(btnBuyVisible) {
            if(btnBuyEnabled) {
                if (btnBuySelected) {
                    btnBuy.setRegion(btnBuySelectedTexture);
                } else {

                    btnBuy.setRegion(btnBuyTexture);
                }


            }
            else{
                btnBuy.setRegion(btnBuyDisabledTexture);
            }

            btnBuy.setPosition(btnBuyX, btnBuyY);

            btnBuy.draw(batch);
        }

        if(btnRepairVisible) {
            if(btnRepairEnabled) {
                if (btnRepairSelected) {
                    btnRepair.setRegion(btnRepairSelectedTexture);
                } else {

                    btnRepair.setRegion(btnRepairTexture);
                }


            }
            else{
                btnRepair.setRegion(btnRepairDisabledTexture);
            }

            btnRepair.setPosition(btnRepairX, btnRepairY);

            btnRepair.draw(batch);
        }

        if(btnChestVisible) {
            if(btnChestEnabled) {
                if (btnChestSelected) {
                    btnChest.setRegion(btnChestSelectedTexture);
                } else {

                    btnChest.setRegion(btnChestTexture);
                }


            }
            else{
                btnChest.setRegion(btnChestDisabledTexture);
            }

            btnChest.setPosition(btnChestX, btnChestY);

            btnChest.draw(batch);

        }
        // Reuses the ordinary chest textures, with the words sprite drawn afterwards at the same
        // spot so it sits on top.
        if(btnDLCChestVisible){
            btnDLCChestWords.setRegion(btnDLCChestWordsTexture);
            if(btnDLCChestEnabled) {
                if (btnDLCChestSelected) {
                    btnDLCChest.setRegion(btnChestSelectedTexture);
                } else {

                    btnDLCChest.setRegion(btnChestTexture);
                }


            }
            else{
                btnDLCChest.setRegion(btnChestDisabledTexture);
            }

            btnDLCChest.setPosition(btnDLCChestX, btnDLCChestY);

            btnDLCChest.draw(batch);
            btnDLCChestWords.setPosition(btnDLCChestX, btnDLCChestY);

            btnDLCChestWords.draw(batch);
        }

        if(btnAlmsVisible) {
            if(btnAlmsEnabled) {
                if (btnAlmsSelected) {
                    btnAlms.setRegion(btnAlmsSelectedTexture);
                } else {

                    btnAlms.setRegion(btnAlmsTexture);
                }


            }
            else{
                btnAlms.setRegion(btnAlmsDisabledTexture);
            }

            btnAlms.setPosition(btnAlmsX, btnAlmsY);

            btnAlms.draw(batch);

            font_medium.setColor(Color.BLACK);
            // Unlike the other costs, this shadow is offset left as well as down, and the coloured
            // text sits 316.5 scaled units in rather than 315.
            font_medium.draw(batch, "" + library.getCost(Library.purchaseItems.ALMS), btnAlmsX + uiScale * 315f * buttonSizer - 1, btnAlmsY  + (btnAlms.getRegionHeight() * 1.5f * uiScale * buttonSizer - font_medium.getCapHeight()) * 0.55f  + font_medium.getCapHeight() + uiScale* 5 - 1);
            if (!btnAlmsEnabled) {
                font_medium.setColor(dimYellow);
            } else {
                font_medium.setColor(Color.GOLD);
            }

            font_medium.draw(batch, "" + library.getCost(Library.purchaseItems.ALMS), btnAlmsX + uiScale * 316.5f * buttonSizer, btnAlmsY  + (btnAlms.getRegionHeight() * 1.5f * uiScale * buttonSizer - font_medium.getCapHeight()) * 0.55f  + font_medium.getCapHeight() + uiScale* 5);

        }
        if (btnHouseVisible) {
            if (btnHouseEnabled) {
                if (btnHouseSelected) {
                    btnHouse.setRegion(btnHouseSelectedTexture);
                } else {

                    btnHouse.setRegion(btnHouseTexture);
                }
            } else {
                btnHouse.setRegion(btnHouseDisabledTexture);
            }


            //a house costs more than the default home
            int houseCost;
            // Only the label depends on houseType; nothing is charged here.
            if(library.houseType == houseTypes.HOUSE){
                houseCost = 3000;
            }
            else{
                houseCost = 1000;
            }

            // The size comes from btnProceed's regions, so that sprite must already have its
            // textures. The 1.5 height factor matches the one used to place the cost text.
            btnHouse.setSize(btnProceed.getRegionWidth() * 2 * uiScale * buttonSizer, btnProceed.getRegionHeight() * 1.5f * uiScale * buttonSizer);
            // Cast to int to land on a whole pixel. Example: relativeWindowWidth 1000, buttonSizer
            // 0.8 gives 600-150*0.2 = 570.
            btnHouseX = (int) ((relativeWindowWidth * 0.6f)  - relativeWindowWidth*0.15f*(1 - buttonSizer));
            // Shares its row with the back button.
            btnHouseY = btnBackY;
            btnHouse.setPosition(btnHouseX, btnHouseY);
            btnHouse.draw(batch);

            font_medium.setColor(Color.BLACK);
            // Uses a fixed 12 scaled units in place of the font's cap height.
            font_medium.draw(batch, "" + houseCost, btnHouseX + uiScale * 375f * buttonSizer - 1, btnHouseY  + (btnProceed.getRegionHeight() * 1.5f * uiScale * buttonSizer - uiScale * 12f) * 0.55f  + 12f * uiScale
                    + uiScale* 5 - 1);
            if (!btnHouseEnabled) {
                font_medium.setColor(dimYellow);
            } else {
                font_medium.setColor(Color.GOLD);
            }

            font_medium.draw(batch, "" + houseCost, btnHouseX + uiScale * 375f * buttonSizer, btnHouseY  + (btnProceed.getRegionHeight() * 1.5f * uiScale * buttonSizer - uiScale * 12f) * 0.55f  + 12f * uiScale
                    + uiScale* 5);


        }
        batch.end();
    }

	/**
	 * The tip window is drawn only when it exists, when it is visible or the tutorial is running,
	 * when no confirm or upgrade dialog is open, and when neither list is panning.
	 */
	public void updateTipWindow(float delta) {
		if(tipWindow == null)
			return;
		if(!tipWindow.isVisible()) {
			if(!library.doingTutorial) {
				return;
			}
		}
		if(confirmDialog.isVisible())
			return;
		if(upgradeDialogOpen())
			return;
		Boolean txWinDefaultPanning = false;
		if(cListView != null)
			txWinDefaultPanning = cListView.isPanning();
		// Panning the character list hides the tip except during the tutorial. NPC list panning
		// always hides it.
		if (txWinDefaultPanning && !library.doingTutorial) {
			return;
		}
		Boolean npcDefaultPanning = false;
		if(npcListView != null)
			npcDefaultPanning = npcListView.isPanning();
		if (npcDefaultPanning) {
			return;
		}

		if(library.doingTutorial) {
			// This keeps frames coming during the tutorial even when continuous rendering is off.
			Gdx.graphics.requestRendering();
			// Once the awaited action matches the one reported, clearing tipWindowRefreshed makes
			// the block below rebuild the current step on this same call.
			if(tutorialWaitingForAction != TutorialObject.actionsRequired.NONE &&
					tutorialWaitingForAction == tutorialActionTaken) {
				Log.i("TownActivity", "Player took the " + tutorialWaitingForAction.toString() + " action");
				tipWindowRefreshed = false;
			}
			if (!tipWindowRefreshed) {
				// A checked Skip box queues a quit, unless the last action taken was enterGate. It
				// returns before the refresh flag is set, so nothing is rebuilt.
				if(tipWindow.getChecked() && tutorialActionTaken != TutorialObject.actionsRequired.enterGate) {
					tipWindow.setChecked(false);
					pendingAction = actions.QUIT_TUTORIAL;
					return;
				}
				tipWindowRefreshed = true;
				tipWindow.setViewportSize(rightEdge, myWindowHeight);
				float x = 0;
				float y = 0;

				String myIndex = String.valueOf(tutorialIndex);
				TutorialObject tto = library.getTutorialObjectFromLibrary(TutorialObject.areaTypes.TOWN, myIndex);
				// A missing tutorial entry marks the end. Both tutorial flags are cleared and a
				// save is queued.
				if (tto == null) {
					Log.i("TownActivity", "hit end of tutorial");
					library.doingTutorial = false;
					library.ranTutorial = false;
					pendingAction = actions.SAVE;
					return;
				}

				if (tto.wide) {
					tipWindow.setWidth(rightEdge * 0.8f);
				} else {
					tipWindow.setWidth(uiScale * 800);
				}
				tipWindow.setFontSize(speechSize);

				tipWindow.addCheckbox("Skip tutorial", false);

				// Steps count from 1, so the first step has no Back button.
				if (tutorialIndex == 1 || tto.noBack)
					tipWindow.showBackButton(false);
				else
					tipWindow.showBackButton(true);

				if (tto.forceAction != TutorialObject.forceActions.NONE) {
					Log.i("TownActivity", "tutorial forceAction=" + tto.forceAction.toString());
					// Forced actions adjust the UI before the step text is shown. The info-dialog
					// cases do nothing when no dialog is open.
					switch (tto.forceAction) {
						case moveToInventory:
							if (ciDialog != null) {
								ciDialog.changePage(CharacterInfoDialog.displayPages.INVENTORY);
								ciDialog.refreshPage();
							}
							break;
						case moveToAttributes:
							if (ciDialog != null) {
								ciDialog.changePage(CharacterInfoDialog.displayPages.ATTRIBUTES);
								ciDialog.refreshPage();
							}
							break;
						case moveToSkills:
							if (ciDialog != null) {
								ciDialog.changePage(CharacterInfoDialog.displayPages.SKILLS);
								ciDialog.refreshPage();
							}
							break;
						case moveToSpells:
							if (ciDialog != null) {
								ciDialog.changePage(CharacterInfoDialog.displayPages.SPELLS);
								ciDialog.refreshPage();
							}
							break;
						case unslotActivity:
							characters.getMainPlayer().stats.setCurrentActivity(CharacterStats.activities.NONE);
							if (cListView != null) {
								cListView.updateCharacterList(characters.getPlayers());
							}
							// Only the first numAlis slots are cleared, so numAlis must not exceed
							// ali.length.
							for (int i = 0; i < numAlis; i++) {
								ali[i].setCharacter(null);
							}
							break;
						case closeInfoDialog:
							if (ciDialog != null) {
								ciDialog.closeDialog();
							}
							break;
					}
					Gdx.graphics.requestRendering();
				}

				// With no required action, or after going back, the step's own text is shown at
				// once with no waiting state.
				if (tto.actionRequired == TutorialObject.actionsRequired.NONE || tutorialWentBack) {
					tutorialWaitingForAction = TutorialObject.actionsRequired.NONE;
					tutorialActionTaken = TutorialObject.actionsRequired.NONE;
				} else {
					// The required action is still pending, so the instruction text replaces the
					// step text until it is reported.
					if (tutorialActionTaken != tto.actionRequired) {
						tutorialWaitingForAction = tto.actionRequired;
						tutorialActionTaken = TutorialObject.actionsRequired.NONE;
						String newText = "";
						Boolean attachToTop = true;
						Boolean attachToRight = false;
						switch(tto.actionRequired) {
							case closeCharacterInfoDialog:
								newText = "Close the INVENTORY window.";
								break;
							case openCharacterInfoDialog:
								newText = "Tap and hold over your character's PLACEHOLDER.";
								break;
							case startBuySell:
								newText = "Tap on the BUY & SELL button.";
								break;
							case clickSell:
								newText = "Sell your gold nugget by selecting and tapping SELL or just by tapping SELL JUNK.";
								// preventClose keeps the merchant window open during the sell, buy
								// and equip steps. closeMerchant releases it and marks the
								// merchant hints as already given.
								if(buySellDialogOpen())
									bsDialog.preventClose = true;
								setStageAsInputProcessor();
								break;
							case closeMerchant:
								if(buySellDialogOpen())
									bsDialog.preventClose = false;
								setStageAsInputProcessor();
								library.gaveMessageAboutFilteringMerchant = true;
								library.gaveMessageAboutShowingEquipedStuff = true;
								library.gaveMessageAboutBuyingWeapon = true;
								library.gaveMessageAboutEquippingWeapon = true;
								library.mainCharacterPurchasedWeapon = true;
								newText = "Exit the Merchant screen when you're ready.";
								break;
							case equipWeapon:
								newText = "Equip the weapon you just bought by selecting it then tapping on the EQUIP button (looks like a fist).";
								if(buySellDialogOpen())
									bsDialog.preventClose = true;
								setStageAsInputProcessor();
								break;
							case clickBuy:
								newText = "Buy a decent weapon based on what you can afford. Look for the star to indicate an affinity for it.";
								if(buySellDialogOpen())
									bsDialog.preventClose = true;
								setStageAsInputProcessor();
								attachToTop = false;
								attachToRight = true;
								break;
							case closeDataDialog:
								newText = "";
								break;
							case enterTavern:
								newText = "Enter the Tavern by tapping twice on it.";
								break;
							case chooseDrinking:
								newText = "Slot your character to either DRINKING by tapping on their PLACEHOLDER and dragging it to the activity.";
								break;
							case enterMerchant:
								newText = "Enter the Merchant's store by tapping twice on it.";
								break;
							case enterInn:
								newText = "Enter the 'Gilded Dragon Inn' by tapping twice on it.";
								break;
							case enterRooms:
								newText = "Tap on the ROOMS button.";
								break;
							case chooseRoom:
								newText = "Secure a room by dragging your character's placeholder to one of the beds in it.";
								attachToTop = false;
								break;
							case exitBuilding:
								newText = "Exit the building by tapping on the BACK button.";
								break;
							case enterGate:
								newText = "Tap on the bridge twice to go to the Gate.";
								break;
						}
						// An empty instruction (closeDataDialog) hides the window.
						if (newText.equals("")) {
							tipWindow.hide();
						} else {
							tipWindow.showBackButton(false);
							tipWindow.hideCheckbox();
							tipWindow.setTailType(CalloutWindow.tailTypes.NONE);
							if (phoneMode)
								tipWindow.setText("XCX" + newText + "XXX ");
							else
								tipWindow.setText("XXX XCX" + newText + "XXX ");
							if (usingWideRightPanel) {
								// The width is 65% of the area left of the right panel. For
								// example, rightEdge 1920, a 400 px panel and uiWScale 1 give
								// (1920 - 400) * 0.65 = 988.
								tipWindow.setWidth((rightEdge - rightPanelTexture.getRegionWidth() * uiWScale) * 0.65f);
								if(attachToTop)
									tipWindow.setPosition(0, myWindowHeight);
								else if(attachToRight)
									tipWindow.setPosition(1, myWindowHeight);
								else
									tipWindow.setPosition(1, 0);
							} else {
								tipWindow.setWidth(rightEdge * 0.8f);
								if (attachToTop)
									tipWindow.setPosition(0, myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - tipWindow.getHeight() * 0.5f);
								else if(attachToRight)
									tipWindow.setPosition(1, myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - tipWindow.getHeight() * 0.5f);
								else
									tipWindow.setPosition(1, 0);
							}
							tipWindow.show();
						}
						if(tutorialWaitingForAction == TutorialObject.actionsRequired.closeCharacterInfoDialog ||
								tutorialWaitingForAction == TutorialObject.actionsRequired.closeDataDialog)
							setStageAsInputProcessor();
						// Returning skips this frame's draw. Later frames still draw the
						// instruction because tipWindowRefreshed is already true and the awaited
						// action has not been taken.
						return;
					} else {
						tutorialWaitingForAction = TutorialObject.actionsRequired.NONE;
						tutorialActionTaken = TutorialObject.actionsRequired.NONE;
					}
				}
				float xOffset;
				float yOffset;
				// "playerX" anchors the tip beside the character list. A vertical list puts it to
				// the right (0.7), any other orientation to the left (-0.8), with y at 0.75.
				// Without a list it is centred.
				if (tto.x.equals("playerX")) {
					if(cListView != null) {
						if (cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL)
							xOffset = 0.7f;
						else
							xOffset = -0.8f;
						yOffset = 0.75f;
					}
					else {
						yOffset = 0.0f;
						xOffset = 0.0f;
					}
				} else {
					// Non-numeric x or y values fall back to 0, the centre.
					if (library.isNumeric(tto.x))
						xOffset = Float.valueOf(tto.x);
					else
						xOffset = 0;
					if (library.isNumeric(tto.y))
						yOffset = Float.valueOf(tto.y);
					else
						yOffset = 0;
				}
				// Offsets run from -1 to 1 across the visible area
				x = ((xOffset + 1) * (rightEdge * 0.5f));
				// For example, yOffset 0.5 and height 1080 give y = 1.5 * 540 = 810. Results are
				// clamped to the window, and the upper clamp truncates to a whole pixel.
				y = ((yOffset + 1) * (myWindowHeight * 0.5f));
				if (x < 0)
					x = 0;
				if (x > rightEdge)
					x = (int) rightEdge;
				if (y < 0)
					y = 0;
				if (y > myWindowHeight)
					y = (int) myWindowHeight;
				// A named tail is used only when tail is set. Enum.valueOf throws
				// IllegalArgumentException if the name is not a tailTypes constant.
				if (!tto.tailType.equals("")) {
					if (tto.tail)
						tipWindow.setTailType(CalloutWindow.tailTypes.valueOf(tto.tailType));
				} else {
					if (tto.tail)
						tipWindow.setTailType(CalloutWindow.tailTypes.AUTO);
					else
						tipWindow.setTailType(CalloutWindow.tailTypes.NONE);
				}

				tipWindow.setPosition(x, y);
				tipWindow.setTail(tto.tail);

				// Every "[he/she]" is replaced with the main player's pronoun.
				String myText = tto.text.replace("[he/she]", characters.getMainPlayer().stats.getGenderPronoun());
				Log.i("TownActivity", "tailType=" + tto.tailType + " text=" + myText);
				tipWindow.setText(myText);
				tipWindow.show();
			}
		}
		if(tipWindow != null)
			tipWindow.draw(batch, delta);
	}

	/**
	 * The multiplexer is cleared and refilled so repeated calls do not add duplicates. The gesture
	 * detector gets events first, then the keyboard, then the stage.
	 */
	private void setStageAsInputProcessor() {
		if(multiplexerInfo == null)
			multiplexerInfo = new InputMultiplexer();
		multiplexerInfo.clear();
		multiplexerInfo.addProcessor(gestureDetectorInfo);
		multiplexerInfo.addProcessor(keyboardDetectorInfo);
		multiplexerInfo.addProcessor(stage);
		Gdx.input.setInputProcessor(multiplexerInfo);
	}
	/**
	 * This resets building buttons to hidden, disabled and unselected, and keeps the tip window up
	 * during the tutorial. Level-up visibility is recomputed rather than cleared.
	 */
	private void hideAllBuildingButtons() {
		if(!library.doingTutorial)
			tipWindow.hide();
		btnProceedVisible = false; btnProceedEnabled = false; btnProceedSelected = false;
		btnRoomsVisible = false; btnRoomsEnabled = false; btnRoomsSelected = false;
		btnJobsVisible = false; btnJobsEnabled = false; btnJobsSelected = false;
		btnBackVisible = false; btnBackEnabled = false; btnBackSelected = false;
		btnJobsVisible = false; btnJobsEnabled = false; btnJobsSelected = false;
		btnUpVisible = false; btnUpEnabled = false; btnUpSelected = false;
		btnDownVisible = false; btnDownEnabled = false; btnDownSelected = false;
		btnAlmsVisible = false; btnAlmsEnabled = false; btnAlmsSelected = false;
		btnTimeSelected = false; btnNewsEnabled = false; btnNewsSelected = false;
		btnLevelUpSelected = false; btnLevelUpVisible = checkIfPlayerCanUpgrade();
		btnBuyVisible = false; btnBuyEnabled = false; btnBuySelected = false;
		btnRepairVisible = false; btnRepairEnabled = false; btnRepairSelected = false;
		btnChestVisible = false; btnChestEnabled = false; btnChestSelected = false;
		btnDLCChestVisible = false; btnDLCChestEnabled = false; btnDLCChestSelected = false;
		btnHouseVisible = false; btnHouseEnabled = false; btnHouseSelected = false;
		if (npcListView != null) npcListView.visible = false;
		toolTip = "Tap on a building or item to interact with it. Tap a second time to enter.";
	}
	/**
	 * This is a debug overlay. Byte counts times 0.000001 give megabytes, so 52,400,000 bytes
	 * shows as 52. Any exception skips the overlay for that frame.
	 */
	private void updateFPS() {
		try {
			float windowHeight = myWindowHeight;
			float textX = (leftPanelTexture.getRegionWidth() + 20) * uiScale;
			float textY = windowHeight - (topPanelTexture.getRegionHeight() + 5) * originalUIScale;
			batch.begin();
			font_medium.setColor(Color.WHITE);
			font_medium.draw(batch, "FPS: " + Gdx.graphics.getFramesPerSecond(), textX, textY - 20);
			javaHeap = Gdx.app.getJavaHeap();
			memoryString = "" + Math.round(javaHeap * 0.000001f) + "mb-";
			memoryString += Math.round(Gdx.app.getNativeHeap() * 0.000001f) + "mb";
			font_medium.draw(batch, "Heap (J/N): " + Math.round(Gdx.app.getJavaHeap() * 0.000001f) + "/" + Math.round(Gdx.app.getNativeHeap() * 0.000001f) + "mb", textX, textY-70);
			font_medium.draw(batch, "" + (int) myWindowHeight + "x" + (int) rightEdge + " (scale " + uiScale + ")", textX, textY -120);
			batch.end();
		} catch(Exception e) {}
	}
	/**
	 * Players are searched first, then NPCs. Returns null when there is no id or neither list
	 * holds it.
	 */
	private CharacterRenderer getPendingCharacter() {
		if(pendingCharacterId == null)
			return null;
		CharacterRenderer pendingCharacter =  characters.getCharacter(pendingCharacterId);
		if(pendingCharacter == null)
			pendingCharacter =  library.getNPCs().getCharacter(pendingCharacterId);
		return pendingCharacter;
	}

    /**
     * Assigns the selected character to an activity slot. Activities that need special handling
     * are checked by item.activity first, and the rest are dispatched by currentBuilding.action. A
     * null character or no open building ignores the tap. During the tutorial a tap counts only
     * while the chooseRoom or chooseDrinking step is waiting.
     */
    private void handleCharacterSelect(CharacterRenderer chr, ActivityListItem item) {
        if (chr == null) {
            return;
        }
        if (currentBuilding == null) {
            return;
        }
        if (library.doingTutorial) {
            if (tutorialWaitingForAction == TutorialObject.actionsRequired.chooseRoom ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking) {
                // fine
            } else {
                return;
            }
        }
        int ii;
        Boolean foundOne = false;
        if (item.activity == CharacterStats.activities.REMOVE_CURSE) {
            Log.i("TownActivity", "activity is REMOVE_CURSE");

            Boolean inventoryHasOneInstance = false;
            Boolean inventoryHasTheOtherInstance = false;

            // first search each player for an instance of the item we need
            for (ii = 0; ii < characters.getPlayers().size(); ii++) {
                CharacterRenderer player = characters.getPlayers().get(ii);
                if (player.hasItemWithGenericDescription(cronePaymentDescription)) {
                    inventoryHasOneInstance = true;
                }
                if (player.hasItemWithGenericDescription(cronePaymentDescription1)) {
                    inventoryHasTheOtherInstance = true;
                }
            }

            // Nothing happens unless at least one party member holds either of the two payment
            // items.
            if (inventoryHasOneInstance != true && inventoryHasTheOtherInstance != true) {
                return;
            }

            CharacterListItem cl;

            // set the pending character for the item
            if (chr != null) {
                item.setCharacter(chr);

                Log.i("TownActivity", "pending char is " + chr.stats.getCharacterName());
            } else {
                return;
            }

            Boolean foundIt = false;
            // The first payment description is used whenever anyone holds it, and the second only
            // otherwise. The loop stops at the first player whose removal succeeds, so exactly one
            // item is taken.
            if (inventoryHasOneInstance == true) {
                for (ii = 0; ii < characters.getPlayers().size() && foundIt != true; ii++) {
                    CharacterRenderer player = characters.getPlayers().get(ii);
                    foundIt = player.removeFromInventoryByGenericDescription(cronePaymentDescription, true);
                }
            } else {
                for (ii = 0; ii < characters.getPlayers().size() && foundIt != true; ii++) {
                    CharacterRenderer player = characters.getPlayers().get(ii);
                    foundIt = player.removeFromInventoryByGenericDescription(cronePaymentDescription1, true);
                }
            }

            if (foundIt == true) {
                String payment;
                String skillsToRemove = "";

                // Only curses that are marked bad are lifted. Each one gets its own news entry and
                // cackle, and every entry names the same payment item.
                for (String skillForSkill : chr.stats.getSkills()) {
                    Skill LibSkill;
                    LibSkill = library.getSkillFromLibrary(skillForSkill);
                    if (LibSkill != null && LibSkill.isCurse() == true) {
                        if (LibSkill.bad == true) {
                            payment = chr.stats.getCharacterName() + " has been cured of the '" + LibSkill.name + "' curse. ";

                            if (inventoryHasOneInstance == true) {
                                payment += Library.toTitleCase(library.getAAN(cronePaymentDescription)) + " " + cronePaymentDescription;
                            } else {
                                payment += Library.toTitleCase(library.getAAN(cronePaymentDescription1)) + " " + cronePaymentDescription1;
                            }

                            payment += " has been removed from your inventory. ";

                            // Matched skills are joined with ';' and removed only after the loop,
                            // so the skill list being iterated is not changed during iteration.
                            // For example, two curses "a" and "b" give "a;b", which later splits
                            // into two removals.
                            if (!skillsToRemove.equals("")) {
                                skillsToRemove += ";";
                            }
                            skillsToRemove += skillForSkill;
                            // A new region is built from the portrait before flipping, so the
                            // vertical flip applies only to the news-log image and not to the
                            // region the character keeps.
                            TextureRegion tr = new TextureRegion(chr.getPortraitTR());
                            if (chr.isPortraitFlipped() == true) {
                                tr.flip(false, true);
                            }

                            addNewsLogEntrySimple(payment, tr, chr.getId().toString());
                            library.playSound("cackle");
                        }
                    }
                }

                // When no skill matched, split gives one empty element, so removeSkill is called
                // once with an empty name.
                String[] ulist = skillsToRemove.split(";");
                int moo = ulist.length;
                for (ii = 0; ii < moo; ii++) {
                    chr.removeSkill(ulist[ii], true);
                }
                // On success the slot is released and the character's activity is reset to NONE,
                // so the list row shows them as free again.
                item.setCharacter(null);
                chr.stats.setCurrentActivity(CharacterStats.activities.NONE);
                cl = cListView.getCharacterListItem(chr);
                cl.updateActivity();
                cl.updateStatus();

                doAcceptSpeech(chr, item);
            }
            return;
        }


        if (item.activity == CharacterStats.activities.CURE) {
            Log.i("TownActivity", "activity is CURE");

            // The cure is paid in coins scaled by character level and is charged before the skills
            // are checked, so the cost applies even if nothing is cured. The item's own sound
            // replaces the usual money sound.
            if (library.money >= item.getCost(chr.stats.level)) {
                // do nothing
            } else {
                return;
            }

            // set the pending character for the item
            if (chr != null) {
                item.setCharacter(chr);

                Log.i("TownActivity", "pending char is " + chr.stats.getCharacterName());
            } else {
                return;
            }
            library.subtractMoneyNoSound(item.getCost(chr.stats.level));
            item.playSound();
            String payment;
            String skillsToRemove = "";

            for (String skillForSkill : chr.stats.getSkills()) {
                Skill LibSkill;
                LibSkill = library.getSkillFromLibrary(skillForSkill);
                // Only temporary afflictions that are bad and do not prevent are cured here.
                // Diseases and injuries are excluded.
                if ((LibSkill != null && LibSkill.temporary == true) && !LibSkill.isDisease() && !LibSkill.isInjury()) {
                    if (LibSkill.bad == true && LibSkill.prevents == false) {
                        payment = chr.stats.getCharacterName() + " has been cured of the '" + LibSkill.name + "' affliction.";

                        if (!skillsToRemove.equals("")) {
                            skillsToRemove += ";";
                        }
                        skillsToRemove += skillForSkill;
                        TextureRegion tr = new TextureRegion(chr.getPortraitTR());
                        if (chr.isPortraitFlipped() == true) {
                            tr.flip(false, true);
                        }

                        addNewsLogEntrySimple(payment, tr, chr.getId().toString());
                    }
                }
            }

            String[] ulist = skillsToRemove.split(";");
            int moo = ulist.length;
            for (ii = 0; ii < moo; ii++) {
                chr.removeSkill(ulist[ii], true);
            }
            item.setCharacter(null);
            doAcceptSpeech(chr, item);
            return;
        }

        // This branch only checks that the feed cost is affordable; it takes no coins itself.
        // Carry weight is recalculated after eatFood so that it reflects whatever eating changed.
        if (item.activity == CharacterStats.activities.FEED_NORMAL
                || item.activity == CharacterStats.activities.FEED_FINE) {
            Log.i("TownActivity", "activity is " + item.activity.toString());
            // check if the player can afford to do this activity
            if (library.money >= item.getCost(chr.stats.level)) {
                // do nothing
            } else {
                return;
            }
            String speechResult;
            speechResult = eatFood(chr, (item.activity == CharacterStats.activities.FEED_FINE), false);
            chr.calculateCarryWeight();
            item.setCharacter(null);
            showConfirmDialog(speechResult, ConfirmDialog.widthTypes.WIDE, true);
            return;
        }

        int ii2;
        // The festival games occupy the first four slots. A character already in one of them
        // aborts the tap, and if all four are full nothing happens. After this block, processing
        // continues with the chosen slot.
        if (item.activity == CharacterStats.activities.FESTIVAL_GAMES) {
            Log.i("TownActivity", "hit FAIR_MERCHANT");

            // The break skips the loop increment, so ii2 is left at the index of the first free
            // slot among ali[0] to ali[3], and that slot then replaces the tapped item.
            for (ii2 = 0; ii2 < 4 && foundOne == false; ii2++) {
                if (ali[ii2].getCharacter() == null) {
                    foundOne = true;
                    break;
                } else {
                    if (ali[ii2].getCharacter() == chr) {
                        return;
                    }
                }
            }

            if (foundOne == false) {
                return;
            } else {
                Log.i("TownActivity", "set it");
                // and set it
                item = ali[ii2];
            }
        }


        if (item.activity == CharacterStats.activities.RENAME_CHARACTER) {
            Log.i("TownActivity", "activity is RENAME_CHARACTER");

            // Renaming uses the library's fixed price rather than the item's level-based cost, and
            // it tells the player the price when they are short of coins.
            if (library.money >= library.getCost(Library.purchaseItems.RENAME_CHARACTER)) {
                // do nothing
            } else {
                showConfirmDialog("You need to pay " + library.getCost(Library.purchaseItems.RENAME_CHARACTER) + " coins to do this.", true);
                return;
            }

            // set the pending character for the item
            if (chr != null) {
                item.setCharacter(chr);

                Log.i("TownActivity", "pending char is " + chr.stats.getCharacterName());
            } else {
                return;
            }

            // Coins are taken before the rename window opens. An existing UpgradeWindow is
            // reinitialised instead of being recreated.
            library.subtractMoney(library.getCost(Library.purchaseItems.RENAME_CHARACTER));

            // hand the character to the UpgradeWindow so the user can rename them
            ArrayList<CharacterRenderer> rPlayers = new ArrayList<CharacterRenderer>();
            rPlayers.add(chr);

            if (upDialog == null) {
                upDialog = new UpgradeWindow(0.0f, 0.0f, rightEdge, myWindowHeight, upScale,
                        rPlayers, library, UpgradeWindow.panels.NAME_CHARACTER, false, false, true);
            } else {
                upDialog.init(0.0f, 0.0f, rightEdge, myWindowHeight, upScale,
                        rPlayers, library, UpgradeWindow.panels.NAME_CHARACTER, false, false, true);
            }

            item.setCharacter(null);
            return;
        }


        if (item.activity == CharacterStats.activities.FACELIFT) {
            Log.i("TownActivity", "activity is FACELIFT");

            // A facelift is paid in mushrooms, counted across the character's inventory and the
            // shared storage together.
            int costItemHave = 0;
            costItemHave += chr.countInventoryInstances(Item.itemTypes.MUSHROOM);
            costItemHave += library.countItemTypesInStorage(Item.itemTypes.MUSHROOM);

            if (costItemHave >= item.getCost(chr.stats.level)) {
                // do nothing
            } else {
                return;
            }

            // set the pending character for the item
            if (chr != null) {
                item.setCharacter(chr);

                Log.i("TownActivity", "pending char is " + chr.stats.getCharacterName());
            } else {
                return;
            }

            Log.i("TownActivity", "I have " + costItemHave + " mushrooms total");
            int amtToRemove = item.getCost(chr.stats.level);
            int amtRemoved = 0;
            int amtStillNeed = 0;
            Log.i("TownActivity", "subtracting " + amtToRemove + " mushrooms from inventory");
            // The character's own mushrooms are used first and storage covers the rest. For
            // example, a cost of 5 with 3 in inventory removes 3 there and 2 from the chest.
            amtRemoved = chr.removeXInventoryInstances(Item.itemTypes.MUSHROOM, amtToRemove);
            amtStillNeed = (amtToRemove - amtRemoved);
            Log.i("TownActivity", "I have " + chr.countInventoryInstances(Item.itemTypes.MUSHROOM) + " mushrooms left in inventory");

            if (amtStillNeed > 0) {
                Log.i("TownActivity", "subtracting " + amtStillNeed + " mushrooms from chest");
                library.removeXItemTypesInStorage(Item.itemTypes.MUSHROOM, amtStillNeed);
            }
            Log.i("TownActivity", "I have " + library.countItemTypesInStorage(Item.itemTypes.MUSHROOM) + " mushrooms left in chest");

            item.playSound();
            // add the character to the UpgradeWindow, so the user can modify their face.
            ArrayList<CharacterRenderer> rPlayers = new ArrayList<CharacterRenderer>();
            rPlayers.add(chr);

            if (upDialog == null) {
                upDialog = new UpgradeWindow(0.0f, 0.0f, rightEdge, myWindowHeight, upScale,
                        rPlayers, library, UpgradeWindow.panels.CREATE_CHARACTER, false, true, false);
            } else {
                upDialog.init(0.0f, 0.0f, rightEdge, myWindowHeight, upScale,
                        rPlayers, library, UpgradeWindow.panels.CREATE_CHARACTER, false, true, false);
            }
            item.setCharacter(null);
            return;
        }

        switch (currentBuilding.action) {
            case GATE:
                // The four gate slots are ali[0] to ali[3]. A character already placed there, or a
                // full gate, leaves everything unchanged.
                for (ii = 0; ii < 4 && foundOne == false; ii++) {
                    if (ali[ii].getCharacter() == null) {
                        foundOne = true;
                        break;
                    } else {
                        if (ali[ii].getCharacter() == chr) {
                            return;
                        }
                    }
                }

                if (foundOne == false) {
                    return;
                }
                ali[ii].setCharacter(chr);
                // Gate positions are passed 1-based, so slot 0 is position 1.
                chr.stats.setCurrentActivity(CharacterStats.activities.GATE, ii + 1);
                CharacterListItem cl;
                cl = cListView.getCharacterListItem(chr);
                cl.updateActivity();
                cl.updateStatus();

                int numAssigned = 0;
                int i2;
                for (i2 = 0; i2 < 4; i2++) {
                    if (ali[i2].getCharacter() != null) {
                        numAssigned++;
                    }
                }

                if (ali[ii].getCharacter().isMainPlayer() == false) {
                    doAcceptSpeech(ali[ii]);
                }

                // Only the first gate slot is free. Every other slot adds one gate ticket to
                // totalCost.
                if (ii == 0) {
                } else {
                    totalCost += library.getCost(Library.purchaseItems.GATE_TICKET);
                }

                if (totalCost < 0) {
                    totalCost = 0;
                }

                // Proceed stays enabled only while the accumulated ticket cost is affordable.
                if (totalCost > library.money || numAssigned == 0) {
                    btnProceedEnabled = false;
                } else {
                    btnProceedEnabled = true;
                }
                break;
            case ROOMS:
                switch (item.activity) {
                    // The alley has a single slot, ali[0], and is free. When it is occupied, its
                    // occupant is evicted and the tapped item takes the new character.
                    case ALLEY_ROOM:
                        for (ii = 0; ii < 1 && foundOne == false; ii++) {
                            if (ali[ii].getCharacter() == null) {
                                foundOne = true;
                                break;
                            } else {
                                if (ali[ii].getCharacter() == chr) {
                                    return;
                                }
                            }
                        }

                        if (foundOne == true) {
                            item = ali[ii];
                        } else {
                            // if we didn't find an empty one, then take this one
                            removeFromHousing(item.getCharacter());
                        }
                        // Clearing the character's old slot must come before the new one is set;
                        // in the other order this call would also empty the slot just assigned.
                        removeFromHousing(chr);
                        item.setCharacter(chr);
                        chr.stats.housedAt = CharacterStats.housing.ALLEY;
                        if (chr.isMainPlayer()) {
                            removeNonHousedNegativeEffect(chr, false);
                        }
                        doRoomSpeech(chr, item);
                        tutorialActionTaken = TutorialObject.actionsRequired.chooseRoom;
                        break;
                    case TAVERN_ROOM: {
                        if (library.money >= item.getCost(chr.stats.level)) {
                            // do nothing
                        } else {
                            return;
                        }

                        // Tavern rooms are ali[1] to ali[4], and Inn rooms below are ali[5] to
                        // ali[10]. When all are full, the tapped room's occupant is evicted. The
                        // charge is always the tapped item's cost, even when a different free room
                        // is used.
                        for (ii = 1; ii < 5 && foundOne == false; ii++) {
                            if (ali[ii].getCharacter() == null) {
                                foundOne = true;
                                break;
                            } else {
                                if (ali[ii].getCharacter() == chr) {
                                    return;
                                }
                            }
                        }

                        ActivityListItem room;
                        if (foundOne == true) {
                            room = ali[ii];
                        } else {
                            // if we didn't find an empty one, then take this one
                            removeFromHousing(item.getCharacter());
                            room = item;
                        }
                        removeFromHousing(chr);
                        room.setCharacter(chr);
                        chr.stats.housedAt = CharacterStats.housing.TAVERN;
                        if (chr.isMainPlayer()) {
                            removeNonHousedNegativeEffect(chr, false);
                        }
                        library.subtractMoney(item.getCost(chr.stats.level));

                        doRoomSpeech(chr, room);
                        tutorialActionTaken = TutorialObject.actionsRequired.chooseRoom;
                        break;
                    }
                    case INN_ROOM: {
                        if (library.money >= item.getCost(chr.stats.level)) {
                            // do nothing
                        } else {
                            return;
                        }

                        for (ii = 5; ii < 11 && foundOne == false; ii++) {
                            if (ali[ii].getCharacter() == null) {
                                foundOne = true;
                                break;
                            } else {
                                if (ali[ii].getCharacter() == chr) {
                                    return;
                                }
                            }
                        }

                        ActivityListItem room;
                        if (foundOne == true) {
                            room = ali[ii];
                        } else {
                            // if we didn't find an empty one, then take this one
                            removeFromHousing(item.getCharacter());
                            room = item;
                        }
                        removeFromHousing(chr);
                        room.setCharacter(chr);
                        chr.stats.housedAt = CharacterStats.housing.INN;
                        if (chr.isMainPlayer()) {
                            removeNonHousedNegativeEffect(chr, false);
                        }
                        library.subtractMoney(item.getCost(chr.stats.level));

                        doRoomSpeech(chr, room);
                        tutorialActionTaken = TutorialObject.actionsRequired.chooseRoom;
                        break;
                    }

                    case HOUSE_ROOM:
                        // HOUSE uses ali[11] to ali[18] and HOUSE1 uses ali[11] to ali[20], so the
                        // two ranges overlap. Neither house records a tutorial action.
                        for (ii = 11; ii < 19 && foundOne == false; ii++) {
                            if (ali[ii].getCharacter() == null) {
                                foundOne = true;
                                break;
                            } else {
                                if (ali[ii].getCharacter() == chr) {
                                    return;
                                }
                            }
                        }

                        if (foundOne == true) {
                            item = ali[ii];
                        } else {
                            // if we didn't find an empty one, then take this one
                            removeFromHousing(item.getCharacter());
                        }
                        removeFromHousing(chr);
                        item.setCharacter(chr);
                        chr.stats.housedAt = CharacterStats.housing.HOUSE;
                        if (chr.isMainPlayer()) {
                            removeNonHousedNegativeEffect(chr, false);
                        }
                        doRoomSpeech(chr, item);
                        break;

                    case HOUSE1_ROOM:
                        for (ii = 11; ii < 21 && foundOne == false; ii++) {
                            if (ali[ii].getCharacter() == null) {
                                foundOne = true;
                                break;
                            } else {
                                if (ali[ii].getCharacter() == chr) {
                                    return;
                                }
                            }
                        }

                        if (foundOne == true) {
                            item = ali[ii];
                        } else {
                            // if we didn't find an empty one, then take this one
                            removeFromHousing(item.getCharacter());
                        }
                        removeFromHousing(chr);
                        item.setCharacter(chr);
                        chr.stats.housedAt = CharacterStats.housing.HOUSE1;
                        if (chr.isMainPlayer()) {
                            removeNonHousedNegativeEffect(chr, false);
                        }
                        doRoomSpeech(chr, item);
                        break;

                    default:
                        break;
                }
                break;
            case JOBS:
                // The job's previous holder is reset to NONE before the new character takes the
                // slot. The assignment is also stored on the job found by internalID.
                if (item.activity == CharacterStats.activities.JOBS) {
                    if (item.getCharacter() != null) {
                        item.getCharacter().stats.setCurrentActivity(CharacterStats.activities.NONE);

                        cListView.getCharacterListItem(item.getCharacter()).updateActivity();
                    }
                    item.setCharacter(chr);
                    chr.stats.setCurrentActivity(item.activity);

                    if (cListView != null) {
                        cListView.getCharacterListItem(chr).updateActivity();
                    }

                    if (item.getCharacter().isMainPlayer() == false) {
                        doAcceptSpeech(item);
                    }

                    library.jobsList.getJob(item.internalID).setAssignedCharacter(chr);

                    // The reminder about when slotted activities run is shown at most once and
                    // never during the tutorial.
                    if (library.doingTutorial || library.gaveMessageAboutSlotting) {
                        // do nothing
                    } else {
                        library.playSound("alert");
                        showConfirmDialog("Remember when you slot a character to do an activity, they don't actually do it until either someone in your party goes through the Gate, or you tap on the HOURGLASS button to advance to the next month.", ConfirmDialog.widthTypes.WIDE, true);
                        library.gaveMessageAboutSlotting = true;
                    }

                } else if (item.activity == CharacterStats.activities.QUESTS) {
                    // Accepting a quest always puts the main player in the slot, whichever
                    // character was tapped. Every party member's inventory is then re-flagged for
                    // quest items, because the set of accepted quests has changed.
                    item.setCharacter(characters.getMainPlayer());
                    library.questItemsList.getQuestItem(item.internalID).accepted = true;

                    for (int i = 0; i < characters.getPlayers().size(); i++) {
                        CharacterRenderer crr = characters.getPlayers().get(i);
                        Log.i("TownActivity", "re-evaluating quest inventory for " + crr.stats.getCharacterName(), true);

                        for (InventoryItem inv : crr.getInventory()) {
                            inv.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(inv);
                        }
                    }
                }

                break;
            default:
                Log.i("TownActivity", "doing default for handleCharacterSelect()");
                // check if the player can afford to do this activity
                if (library.money >= item.getCost(chr.stats.level) || library.doingTutorial) {
                    // do nothing
                } else {
                    return;
                }

                // A slot holds one character, so the previous holder is cleared and their row
                // refreshed before the new one is placed.
                if (item.getCharacter() != null) {
                    item.getCharacter().stats.setCurrentActivity(CharacterStats.activities.NONE);

                    if (cListView != null) {
                        cListView.getCharacterListItem(item.getCharacter()).updateActivity();
                    }

                }
                item.setCharacter(chr);
                chr.stats.setCurrentActivity(item.activity);

                if (cListView != null) {
                    cListView.getCharacterListItem(chr).updateActivity();
                }

                if (item.getCharacter().isMainPlayer() == false) {
                    doAcceptSpeech(item);
                }

                if (!library.doingTutorial) {
                    library.subtractMoney(item.getCost(chr.stats.level));
                }

                // for the tutorial
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking) {
                    tutorialActionTaken = TutorialObject.actionsRequired.chooseDrinking;
                }

                if (library.doingTutorial || library.gaveMessageAboutSlotting) {
                    // do nothing
                } else {
                    library.playSound("alert");
                    showConfirmDialog("Remember when you slot a character to do an activity, they don't actually do it until either someone in your party goes through the Gate, or you tap on the HOURGLASS button to advance to the next month.", ConfirmDialog.widthTypes.WIDE, true);
                    library.gaveMessageAboutSlotting = true;
                }
                break;
        }
    }

    /**
     * Clears every slot in ali[0] to ali[numAlis-1] that holds this character, so a character
     * found in several slots is removed from all of them. Their housing is then set to NONE. A
     * null character is ignored.
     */
    private void removeFromHousing(CharacterRenderer chr) {
        if (chr == null) {
            return;
        }
        int iii;
        for (iii = 0; iii < numAlis; iii++) {
            if (ali[iii].getCharacter() != null &&
                    ali[iii].getCharacter() == chr) {
                ali[iii].setCharacter(null);
            }
        }
        chr.stats.housedAt = CharacterStats.housing.NONE;
    }

    /**
     * Opens the screen for a building action. The looping effect sound is lowered to 0.2 while a
     * building is set up. An unsupported action closes the building and restores the volume to
     * 1.0.
     */
    private void setupBuilding(Building.Actions action) {
        // The speech tail is reset so that a previous building's callout does not carry over.
        buildingSpeechTail = CalloutWindow.tailTypes.NONE;


        if (effectSound != null) {
            effectSound.setVolume(effectSoundId, 0.2f);
        }

        switch (action) {
            case GATE:
                setupGate();
                break;
            case FOREST:
                setupForest();
                break;
            case ROOMS:
                setupRooms();
                break;
            case TAVERN:
                setupTavern();
                break;
            case INN:
                setupInn();
                break;
            case JOBS:
                setupJobs();
                break;
            case CHURCH:
                setupChurch();
                break;
            case CRONE:
                setupCrone();
                break;
            case ARMORY:
                setupArmory();
                break;
            case LAB:
                setupLab();
                break;
            case BOOKS:
                setupBooks();
                break;
            case MONASTERY:
                setupMonastery();
                break;
            case BLACKSMITH:
                setupBlacksmith();
                break;
            case STONES:
                setupStones();
                break;
            case MAYOR:
                setupMayor();
                break;
            case MERCHANT:
                setupMerchant();
                break;
            case FAIR_MERCHANT:
                setupFairMerchant();
                break;
            case BANK:
                setupBank();
                break;
            default:
                // other actions are not supported
                Log.i("TownActivity", "unsupported building action: " + selectedBuilding.action.toString());

                currentBuilding = null;
                buildingSetUp = false;
                btnBackVisible = false;

                if (effectSound != null) {
                    effectSound.setVolume(effectSoundId, 1.0f);
                }

                break;
        }
    }
	
	private void handleActivityTap(int aliIndex) {
		Log.i("TownActivity","handleActivityTap: index="+aliIndex);
		// With no building selected there is no list to act on.
		if(currentBuilding == null) return;
		
		if(currentBuilding.action == Building.Actions.JOBS) 
			Log.i("TownActivity","firstJobToDisplay="+firstJobToDisplay+" job offset, ali index="+aliIndex);
		
		// Selection moves only when the tapped slot is empty, so tapping an occupied slot leaves
		// the current selection unchanged.
		if(ali[aliIndex].getCharacter() == null) {
			for(int i=0; i< numAlis; i++)
				ali[i].selected = false;
			ali[aliIndex].selected = true;
		}
		switch(currentBuilding.action) {

		case GATE:
			// The gate list has four slots. num counts the occupied ones before this removal.
			if(ali[aliIndex].getCharacter() != null) {//remove from list
				//get number of characters in active list
				int num = 0;
				for(int i =0; i<4; i++)
					if(ali[i].getCharacter() != null) 
						num++;
				
				//change character status
				ali[aliIndex].getCharacter().stats.setCurrentActivity(CharacterStats.activities.NONE);
				cListView.getCharacterListItem(ali[aliIndex].getCharacter()).updateActivity();
				
				num --;//compensate for removed character

				//adjust cost
				if(num > 0)
					totalCost -= library.getCost(Library.purchaseItems.GATE_TICKET);
				if(totalCost <= library.money && num != 0)
					btnProceedEnabled = true;
				else
					btnProceedEnabled = false;
				//adjust activity list
				ali[aliIndex].setCharacter(null);
				// Shift later slots left to close the gap. reduceActivityPosition keeps each moved
				// character's stored position in step with its new slot. For example, removing
				// slot 1 moves 2 to 1 and 3 to 2.
				for(int i=aliIndex + 1; i<4; i++) {
					if(ali[i].getCharacter() != null) {
						ali[i].getCharacter().stats.reduceActivityPosition();
						ali[i-1].setCharacter(ali[i].getCharacter());
					}
					else
						ali[i-1].setCharacter(null);
				}

				// The shift copies slot 3 down but never empties it, so it is cleared here.
				ali[3].setCharacter(null);//make sure it's empty

			}
			else {//display tooltip informing user how to add a character
				doTip(ali[aliIndex].getX(),
						ali[aliIndex].getY()+ali[aliIndex].getHeight()*.5f,
						ali[aliIndex].getDescription());
			}
		break;	
		
		case ROOMS:
			if(ali[aliIndex].getCharacter() != null) {//remove from list
				// Each room type has its own last slot (tavern 4, inn 10, house 18, house1 20).
				// The loop shifts up to that slot, and that slot is the one cleared at the end.
				switch(ali[aliIndex].activity) {
				case ALLEY_ROOM:

					//change character status
					ali[aliIndex].getCharacter().stats.housedAt = CharacterStats.housing.NONE;
					//adjust activity list
					ali[aliIndex].setCharacter(null);
					for(int i=aliIndex + 1; i<1; i++) {
						if(ali[i].getCharacter() != null) 
							ali[i-1].setCharacter(ali[i].getCharacter());
						else
							ali[i-1].setCharacter(null);
					}

					ali[0].setCharacter(null);//make sure it's empty
					break;
					
				case TAVERN_ROOM:

					//change character status
					ali[aliIndex].getCharacter().stats.housedAt = CharacterStats.housing.NONE;
					//adjust activity list
					ali[aliIndex].setCharacter(null);
					for(int i=aliIndex + 1; i<5; i++) {
						if(ali[i].getCharacter() != null) 
							ali[i-1].setCharacter(ali[i].getCharacter());
						else
							ali[i-1].setCharacter(null);
					}

					ali[4].setCharacter(null);//make sure it's empty
					break;
					
				case INN_ROOM:

					//change character status
					ali[aliIndex].getCharacter().stats.housedAt = CharacterStats.housing.NONE;
					//adjust activity list
					ali[aliIndex].setCharacter(null);
					for(int i=aliIndex + 1; i<11; i++) {
						if(ali[i].getCharacter() != null) 
							ali[i-1].setCharacter(ali[i].getCharacter());
						else
							ali[i-1].setCharacter(null);
					}

					ali[10].setCharacter(null);//make sure it's empty
					break;
					
				case HOUSE_ROOM:

					//change character status
					ali[aliIndex].getCharacter().stats.housedAt = CharacterStats.housing.NONE;
					//adjust activity list
					ali[aliIndex].setCharacter(null);
					for(int i=aliIndex + 1; i<19; i++) {
						if(ali[i].getCharacter() != null)
							ali[i-1].setCharacter(ali[i].getCharacter());
						else
							ali[i-1].setCharacter(null);
					}

					ali[18].setCharacter(null);//make sure it's empty
					break;
				case HOUSE1_ROOM:

					//change character status
					ali[aliIndex].getCharacter().stats.housedAt = CharacterStats.housing.NONE;
					//adjust activity list
					ali[aliIndex].setCharacter(null);
					for(int i=aliIndex + 1; i<21; i++) {
						if(ali[i].getCharacter() != null) 
							ali[i-1].setCharacter(ali[i].getCharacter());
						else
							ali[i-1].setCharacter(null);
					}

					ali[20].setCharacter(null);//make sure it's empty
					break;
				default:
					break;
				}
			}
			else {//display tooltip informing user how to add a character
				doTip(ali[aliIndex].getX(),
						ali[aliIndex].getY()+ali[aliIndex].getHeight()*.5f,
						"Drag a party member onto a bed to house them there.");
			}
		break;
		default:
			if(ali[aliIndex].getCharacter() != null) {//show confirmation dialog
				String s = "";
				if(ali[aliIndex].activity == CharacterStats.activities.QUESTS) 
					s += "Are you sure you want to abort this job? You will not receive any reward for items you may have already collected or tasks you have performed. " +
							"You can, however, resume it again anytime before it expires. " ;
				else 					
					s += "Are you sure you want to remove "+ali[aliIndex].getCharacter().stats.getCharacterName()+ " from " + library.getActivityDescription(ali[aliIndex].activity) +"? "; 
				// The no-refund warning is added only for activities with a level-based cost above
				// zero, excluding jobs and quests.
				if(ali[aliIndex].getCost(ali[aliIndex].getCharacter().stats.level) > 0 //cost check
					&& ali[aliIndex].activity != CharacterStats.activities.JOBS
					&& ali[aliIndex].activity != CharacterStats.activities.QUESTS)
					s += "You will not be refunded the original amount.";
				// Record the action, slot and character id so the removal can be carried out once
				// the dialog is confirmed.
				pendingAction = actions.REMOVE_ACTIVITY;
				waitForConfirm = true;
				pendingALIIndex = aliIndex;
				pendingCharacterId = ali[pendingALIIndex].getCharacter().getId();
				library.playSound("open");
				showConfirmDialog(s, 
					(int)(ali[pendingALIIndex].getX()+ali[pendingALIIndex].getWidth()*.5f),
					(int)(ali[pendingALIIndex].getY()),
					ConfirmDialog.widthTypes.NORMAL,
					false
				);
			}
			else {//display tooltip informing user how to add a character
				doTip(ali[aliIndex].getX()+ali[aliIndex].getWidth()*.5f,
						ali[aliIndex].getY()+ali[aliIndex].getHeight()*.5f,
						ali[aliIndex].getDescription());
			}
		break;			
		}
		
	} 					//Scale of the Gate Select dialog
		//Buy/Sell Dialog
		//Repair Dialog
	//Character Information Dialog
		// Container Dialog
		// News Dialog
	// Gate Select Dialog
					  //Scale of Buy/Sell dialog
					  //Scale of Upgrade dialog
					  //Scale of News dialog
		//Index of item that has a pending action (like Hire or Reassign)

	
	/**
	 * NONE means the party pays for lodging elsewhere. The values form the upgrade order used by
	 * UPGRADE_HOUSE.
	 */
	public enum houseTypes
	{
		NONE,HOUSE,HOUSE1
	}
	
	
	/**
	 * Runs one step of the pending-action state machine on each call. Multi-stage actions set
	 * pendingAction to their next stage, such as a *_PENDING value, so the next call continues
	 * them. This lets a message or wait screen be drawn between stages.
	 */
	private void handlePendingAction()
	{
		// While a confirm dialog is open, nothing runs until the user has answered. The cases that
		// read confirmResult afterwards treat CANCEL as an abort.
		if (waitForConfirm)
		{
			if (confirmResult == ConfirmDialog.results.NOTHING)
			{
				return;
			}
			else
			{
				waitForConfirm = false;
			}
		}

		Log.i("TownActivity","handling pending action: " + pendingAction.toString());
		Gdx.graphics.requestRendering();

		// Charisma only shifts prices after the first trip through the Gate. Before that, cAdj
		// stays 0, so buy is 1.6, sell is .8 and repair is 0.3.
		float cAdj = 0f;
		if (ScreenManager.getInstance().getLibrary().numTimesThroughGate != 0)
			cAdj = characters.getMainPlayer().stats.charisma-8;
		
		float cAdj2 = cAdj * .03f;				
		float buyPercent = 1.6f - cAdj2;
		// The buy rate never drops below .35. That floor is only reached when cAdj2 is at least
		// 1.25, which means cAdj is about 42 or more.
		if (buyPercent < .35f)
			buyPercent = .35f;
		
		// Sell and buy prices move toward each other as charisma rises. The check below keeps the
		// sell rate at least .2 under the buy rate. At charisma 20, cAdj is 12 and cAdj2 is .36,
		// giving buy 1.24 and sell 1.16. The sell rate is then capped to 1.04. The cap only starts
		// to apply once charisma is above 18.
		float sellPercent =  .8f + cAdj2;
		float repairMod = 0.3f - cAdj * .06f;

		//Don't allow sell price less than buy price
		if (sellPercent > (buyPercent-.2f))
			sellPercent = (buyPercent-.2f);

		// Most cases set pendingAction to NOTHING before doing their work so they run once. Cases
		// that queue another stage overwrite it afterwards.
		switch(pendingAction)
		{
			case BACK:
				if (!library.doingTutorial && tipWindow != null)
					tipWindow.hide();
				triggerScreenWipe = true;
				hideAllBuildingButtons();
				selectedBuilding = null;
				currentBuilding = null;
				buildingSetUp = false;
				if (npcListView != null)
					npcListView.visible = false;
				numAlis = 0;
				pendingAction = actions.NOTHING;

				// Leaving a building always advances the clock.
				advanceHours();
				firstJobToDisplay = 0;
				break;

			case UP:
				pendingAction = actions.NOTHING;
				firstJobToDisplay--;
				Log.i("TownActivity","First job to display=" + firstJobToDisplay);
				// The list scroll position is clamped to zero at the top. DOWN clamps it to the
				// last item.
				if (firstJobToDisplay < 0)
					firstJobToDisplay = 0;
				return;

			case DOWN:
				pendingAction = actions.NOTHING;

				firstJobToDisplay++;
				Log.i("TownActivity","First job to display=" + firstJobToDisplay);
				if (firstJobToDisplay > numAlis-1)
					firstJobToDisplay =  numAlis-1;

				return;

			case REMOVE_ACTIVITY:
			{
				pendingAction = actions.NOTHING;
				if (confirmResult == ConfirmDialog.results.CANCEL)
					return;

				getPendingCharacter().stats.setCurrentActivity(CharacterStats.activities.NONE);
				if (cListView != null)
					cListView.getCharacterListItem(getPendingCharacter()).updateActivity();
				ali[pendingALIIndex].setCharacter(null);

				// For jobs, every active job held by this character (matched by id) is released.
				if (ali[pendingALIIndex].activity == CharacterStats.activities.JOBS)
				{
					for (Job job : library.jobsList.getActiveJobs())
					{
						if (job.getAssignedCharacter().getId().equals(getPendingCharacter().getId()))
						{
							job.removeAssignedCharacter();
						}
					}
				}
				// For quests, every pending quest is un-accepted, not only this character's. Then
				// every inventory item of every player is checked again for its quest flag.
				if (ali[pendingALIIndex].activity == CharacterStats.activities.QUESTS)
				{
					for (QuestItem qi : library.questItemsList.getPendingQuests())
					{
						qi.accepted = false;
					}
					for (int i=0;i<characters.getPlayers().size();i++)
					{
						CharacterRenderer cr = characters.getPlayers().get(i);
						Log.i("TownActivity", "re-evaluating quest inventory for " + cr.stats.getCharacterName(), true);
						for (InventoryItem ii : cr.getInventory())
						{
							ii.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(ii);
						}
					}
					
				}
				
				return;
			}

			case HANDLE_CHAR_SELECT:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}

				handleCharacterSelect(getPendingCharacter(), ali[pendingALIIndex]);
				pendingAction = actions.NOTHING;
				break;
			}

			case RETURN_FROM_COMBAT:
			{
				Log.i("TownActivity","RETURN_FROM_COMBAT");
				pendingAction = actions.NOTHING;
				// If the map failed to load, the month is not ended. PROMPT_MAP_ERROR is queued
				// instead. The error flag is cleared either way.
				if (!library.errorLoadingMap)
				{
					returnFromCombat();
					endMonth(false, true);
				}
				else
				{
					pendingAction = actions.PROMPT_MAP_ERROR;
				}
				library.errorLoadingMap = false;
				break;
			}

			case PROMPT_MAP_ERROR:
			{
				Log.i("TownActivity","PROMPT_MAP_ERROR");
				pendingAction = actions.NOTHING;
				// Players still marked as going through the Gate are reset to NONE so they are not
				// left in that activity after the failure.
				for (int i = 0; i < characters.getPlayers().size(); i++)
				{
					CharacterRenderer cr = characters.getPlayers().get(i);
					if (cr.stats.getCurrentActivity() == CharacterStats.activities.GATE)
					{
						cr.stats.setCurrentActivity(CharacterStats.activities.NONE);
					}
				}
				showConfirmDialog("Yikes! We're having technical difficulties with the Gate. All money was refunded. Please try again. If it keeps it up, try restarting.",true);
				break;
			}

			case ADVANCE_MONTH:
			{
				// The new month starts in daytime. hourCounter is set to 4 before advanceHours,
				// and the weather is re-rolled before endMonth runs.
				advanceMonth();
				night = false;
				hourCounter = 4;
				advanceHours();
				randomizeWeather();
				setWeather();
				pendingAction = actions.NOTHING;
				endMonth(true, false);
				break;
			}

			case ADVANCE_MONTH_PENDING:
			{
				btnTimeSelected = false;
				if (confirmResult== ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				else
				{
					// The wait screen is started before queuing ADVANCE_MONTH, so it is on screen
					// while the month-end work runs on the next call.
					library.playSound("close");
					pendingAction = actions.ADVANCE_MONTH;
					startWaitScreen("Ending Month ... Please Wait");
				}
				break;
			}

			case PROMPT_ADVANCE_MONTH:
			{
				String message = "";
				String anyway = "";
				Boolean forceUpgrade = false;
				// If the party cannot pay, one of two paths applies. Owning a house still allows
				// advancing on a loan, so the prompt says "anyway". With no house, forceUpgrade is
				// set and the break below leaves pendingAction at NOTHING, so the month cannot
				// advance until the money is there.
				if (getHousingCost() > library.money)
				{
					pendingAction = actions.NOTHING;
					confirmDialog.show();
					library.playSound("buzzer");
					btnTimeSelected = false;

					if (library.houseType != houseTypes.NONE)
					{
						if (library.pastDueMoney > 0 && library.monthsPastDue > 2)
						{
							message = "You do not have enough money to pay the " + getHousingCost() + " coin" + library.getS(getHousingCost()) + " in taxes as well as the " +
									library.pastDueMoney + " coins you already owe. It is strongly recommended that you try to sell some of your stuff to raise the money. You cannot get any more extensions to your loan and if you continue, we will foreclose on your house. " ;
						}
						else
						{
							message = "You do not have enough money to pay the " + getHousingCost() + " coin" + library.getS(getHousingCost()) + " in taxes. It is recommended that you try to sell some of your stuff to raise the money. The Mayor's office will extend you a loan for the taxes this month, but you will owe double that amount. ";
							if (library.pastDueMoney > 0)
							{
								message += "You already owe " +  library.pastDueMoney + " coin" + library.getS(library.pastDueMoney) + " ";
								if (library.monthsPastDue > 1)
								{
									message += "and are " + library.monthsPastDue + " months behind, ";
								}
								message += "and this amount will be added to that. After three months behind we will foreclose on your house if not paid off. ";
							}
							else
							{
								message += "Plus, if you get more than three months behind we will foreclose on your house. ";
							}
						}
						anyway = "anyway ";
					}
					else
					{
						forceUpgrade = true;
						message = "You do not have enough money to pay for your party's lodging. You cannot advance to next month until you have the " + getHousingCost() + " coin" + library.getS(getHousingCost()) + ". It is recommended that you move them out or try to sell some of your stuff. ";
					}
					showConfirmDialog(message, ConfirmDialog.widthTypes.WIDE, forceUpgrade);
					if (forceUpgrade)
					{
						break;
					}
				}

				if (!(boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE))
				{
					// This assigns rather than appends. When both the money and the lodging
					// warnings apply, only the lodging text reaches the final prompt. The check is
					// skipped when morale is frozen.
					if (!characters.allPlayersHoused())
					{
						message = "You or some of your companions do not have lodging. This can cause negative afflictions for you from lack of proper sleep, or negatively affect morale for companions. ";
						anyway = "anyway ";
					}

				}
				// The answer to this prompt is handled by ADVANCE_MONTH_PENDING on a later call.
				pendingAction = actions.ADVANCE_MONTH_PENDING;
				waitForConfirm = true;

				if (! message.equals(""))
				{
					message += "\n\n";
				}

				message += "Advance to next month " + anyway + "and skip your appointment for going through the Gate? Note that all monthly expenses will be incurred. ";

				library.playSound("open");
				showConfirmDialog(message, ConfirmDialog.widthTypes.WIDE, false);

				break;
			}
			case PROMPT_LAYAWAY_ITEM:
			{
				Log.i("TownActivity","handling action PROMPT_LAYAWAY_ITEM");
				setStageAsInputProcessor();
				if (confirmResult== ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				else
				{
					pendingAction = actions.NOTHING;
					library.playSound("close");
					setStageAsInputProcessor();
					Gdx.graphics.requestRendering();
					
					bsDialog.layawayPromptResult = true;
					// The layaway goes to the first town merchant NPC. The result flag is set
					// before the call.
					bsDialog.layawayInventoryItem(library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT).get(0), bsDialog.milv.si.selectedId);
				}
				break;
			}
			

			case LEVEL_UP:
			{
				pendingAction = actions.NOTHING;
				btnLevelUpSelected = false;
				library.playSound("open");
				// Dialogs are built on first use and re-initialised after that instead of being
				// recreated. The chest windows below are the exception and are built new each
				// time.
				if (upDialog == null)
					upDialog = new UpgradeWindow(0f,0f, rightEdge, myWindowHeight, upScale, characters.getPlayers(), library, UpgradeWindow.panels.NOTHING, false, false,false);
				else
				{
					upDialog.init(0f,0f, rightEdge, myWindowHeight, upScale, characters.getPlayers(), library,  UpgradeWindow.panels.NOTHING, false, false,false);
				}
				break;
			}
			
			case NEWS:
			{
				endWaitScreen();
				pendingAction = actions.NOTHING;
				if (!library.errorLoadingMap)
				{
					float windowWidth = myWindowWidth * .8f;
					float windowHeight = myWindowHeight * 1f;

					// Desktop reuses the buy/sell dialog size, and phones use the whole window.
					// Otherwise the window takes 80% of the width. It is centred, so a 1000 wide
					// window with an 800 wide dialog gives x = 100.
					if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP)
					{
						windowWidth = bsDialogW;
						windowHeight = bsDialogH;
					}
					else if (phoneMode)
					{
						windowWidth = myWindowWidth;
						windowHeight = myWindowHeight;
					}

					int x = (int)((myWindowWidth-windowWidth)*.5f);
					int y = (int)((myWindowHeight-windowHeight)*.5f);

					if (newsDialog == null)
						newsDialog = new NewsWindow(x,y, windowWidth, windowHeight, nwScale, newsLog, library);
					else
					{
						newsDialog.init(x,y, windowWidth, windowHeight, nwScale, newsLog,library);
					}
					// Coming back from the dead queues a save to run after the news is shown.
					if (library.backFromTheDead)
					{
						pendingAction = actions.SAVE_PENDING;
					}
					library.backFromTheDead = false;
				}
				break;
			}

			// Ending a month with news runs in three calls. This one shows the wait screen,
			// SAVE_THEN_NEWS saves, and NEWS opens the news window.
			case NEWS_PENDING:
			{
				startWaitScreen("Ending Month ... Please Wait");
				pendingAction = actions.SAVE_THEN_NEWS;
				break;
			}

			case SAVE_THEN_NEWS:
			{
				pendingAction = actions.NOTHING;
				updateWaitScreen();
					
				Log.i("TownActivity","setting game save from SAVE_THEN_NEWS");
				setGameState(ScreenManager.GameState.SAVING);
				pendingAction = actions.NEWS;
				break;
			}

			case BUY_SELL:
			{
				triggerScreenWipe = true;
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnBuySelected = false;
				if (library.doingTutorial)
				{
					if (tutorialWaitingForAction == TutorialObject.actionsRequired.startBuySell)
						tutorialActionTaken = TutorialObject.actionsRequired.startBuySell;
				}
				if (bsDialog == null)
				{
					bsDialog = new BuySellWindow((rightEdge-bsDialogW)*.5f, (myWindowHeight-bsDialogH)*.5f, bsDialogW, bsDialogH, bsScale, characters.getPlayers(), library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT), library, sellPercent, buyPercent, repairMod);
				}
				else
				{
					bsDialog.init((rightEdge-bsDialogW)*.5f, (myWindowHeight-bsDialogH)*.5f, bsDialogW, bsDialogH, bsScale, characters.getPlayers(), library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT), library,  sellPercent, buyPercent, repairMod);
				}
				break;
			}
			case BUY_SELL_FAIR:
			{
				triggerScreenWipe = true;
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnBuySelected = false;
				// The fair merchant's buy rate always uses charisma, whatever the Gate trip count.
				// Charisma 12 gives 1.48. Its sell and repair rates are passed as 0.
				float fairPercent = 1.6f - (characters.getMainPlayer().stats.charisma-8) * .03f;
				if (fairPercent  < .35f)
					fairPercent = .35f;
				
				if (bsDialog == null)
					bsDialog = new BuySellWindow((rightEdge-bsDialogW)*.5f, (myWindowHeight-bsDialogH)*.5f, bsDialogW, bsDialogH, bsScale, characters.getPlayers(), library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.FAIR_MERCHANT), library, 0f, fairPercent, 0f);
				else
				{
					bsDialog.init((rightEdge-bsDialogW)*.5f, (myWindowHeight-bsDialogH)*.5f, bsDialogW, bsDialogH, bsScale, characters.getPlayers(), library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.FAIR_MERCHANT), library, 0f, fairPercent, 0f);
				}
				break;
			}

			case REPAIR:
			{
				triggerScreenWipe = true;
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;				
				// The repair rate falls .06 per charisma point above 8, with a floor of .2.
				// Charisma 9 gives .24, and charisma 10 or more is held at .2. Unlike the town
				// merchant rate, this one ignores the Gate trip count.
				float repairPercent = 0.3f - (characters.getMainPlayer().stats.charisma-8) * .06f;
				if (repairPercent < .2f)
					repairPercent = .2f;
				
				float dWidth = bsDialogW;
				float dHeight = bsDialogH;
				float ciScaleTemp = bsScale;
				
				if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP)
				{
					ciScaleTemp = ciScale*1.25f;
					// Desktop sizing. Height grows from 60% of the window with universalScale, and
					// width is 1.65 times height. The scale follows the height ratio. With a
					// height of 1000 and universalScale 1.75, dHeight is about 708, dWidth about
					// 1168, and the scale is multiplied by about 1.18. If the width overflows the
					// window, it is clamped to the window width, the height is recomputed from the
					// 1.65 ratio, and the scale shrinks by the same factor.
					dHeight = myWindowHeight*.6f + myWindowHeight*.35f/3.25f * (universalScale-.75f);
					dWidth = dHeight*1.65f;
					ciScaleTemp *= (dHeight/(myWindowHeight*.6f));
					if (dWidth > myWindowWidth)
					{
						ciScaleTemp *= (myWindowWidth/dWidth);
						dWidth = myWindowWidth;
						dHeight = dWidth/1.65f;
					}
				}

				
				if (rpDialog == null)
					rpDialog = new RepairWindow((rightEdge-dWidth)*.5f, (myWindowHeight-dHeight)*.5f, dWidth, dHeight, ciScaleTemp, characters.getPlayers(), library, repairPercent, repairPercent);
				else
				{
					rpDialog.init((rightEdge-dWidth)*.5f, (myWindowHeight-dHeight)*.5f, dWidth, dHeight, ciScaleTemp, characters.getPlayers(), library, repairPercent, repairPercent);
				}
				break;
			}
			
			case OPEN_CHEST:
			{
				triggerScreenWipe = true;
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnChestSelected = false;
		    	// The storage container is created lazily the first time a chest is opened.
		    	if (library.storedItemsContainer == null){
		    		library.setupStoredItemsContainer();
		    	}
		    	Log.i("TownActivity","storedItemsContainer is null? " + (library.storedItemsContainer == null));
		    	conDialog = new ContainerWindow(0,0, (int)conDialogW, (int)conDialogH, conDialogScale, characters.getPlayers(), library.storedItems, library.storedItemsContainer, library, "Storage Chest", false  ,true);
				conDialog.setSelectedCharacter(characters.getMainPlayer());
				break;
			}
			case OPEN_DLC_CHEST:
			{
				triggerScreenWipe = true;
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnDLCChestSelected = false;
		    	if (library.dlcItemsContainer == null){
		    		library.setupDLCItemsContainer();
		    	}
		    	Log.i("TownActivity","dlcItemsContainer is null? " + (library.dlcItemsContainer == null));
		    	conDialog = new ContainerWindow(0,0, (int)conDialogW, (int)conDialogH, conDialogScale, characters.getPlayers(), library.dlcItems, library.dlcItemsContainer, library, "DLC Chest", true, true);
		    	conDialog.setSelectedCharacter(characters.getMainPlayer());
				break;
			}

			case ENTER_GATE:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;					
					// Cancelling the Gate prompt gives the Proceed button back.
					btnProceedEnabled = true;
					return;
				}
				if (gateDialog == null)
					gateDialog = new GateSelectDialog((int)gtWidth, (int)(myWindowHeight*1f), gtScale);
				else
				{
					gateDialog.init((int)gtWidth, (int)(myWindowHeight*1f), gtScale);
				}
				pendingAction = actions.NOTHING;
				break;
			}
			
			case ROOM_TAVERN:
			{	
				triggerScreenWipe = true;
				setupRooms();
				currentBuilding = new Building();
				currentBuilding.name = "ROOMS";
				currentBuilding.action = Building.Actions.ROOMS;
				pendingAction = actions.NOTHING;
				break;
			}
			case JOBS:
			{	
				triggerScreenWipe = true;
				setupJobs();
				currentBuilding = new Building();
				currentBuilding.name = "JOBS";
				currentBuilding.action = Building.Actions.JOBS;
				pendingAction = actions.NOTHING;
				break;
			}
			case HIRE:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				getPendingCharacter().setPlayerControlled(true);
				characters.addCharacter(getPendingCharacter());
				
				if (cListView != null)
					cListView.updateCharacterList(characters.getPlayers());
				
				library.getNPCs().removeCharacter(getPendingCharacter(),false);
				library.numNPCs--;
				if (npcListView != null)
					npcListView.updateCharacterList(library.getNPCs().getRecruitableCharacters());
				
				// The cost comes from the list item for the character's level and is charged after
				// the move from the NPC pool to the party. The hire speech only plays when the
				// party list view exists.
				int hireCost = ali[pendingALIIndex].getCost(getPendingCharacter().stats.level);
				library.subtractMoney(hireCost);
				
				if (cListView != null)
				{
					int charIndex = cListView.getCharacterIndex(getPendingCharacter());
					CharacterRenderer character = cListView.charList.get(charIndex).getCharacter();
					Log.i("TownActivity","hired " + character.stats.getCharacterName());
					doAcceptSpeech(character, CharacterStats.activities.RECRUIT);
				}
				pendingAction = actions.NOTHING;
				if (!library.doingTutorial)
					tipWindow.hide();
				break;
			}

			case FIRE:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				getPendingCharacter().setPlayerControlled(false);
				// Firing lowers the character's morale by 1, adjusted by the main player's
				// moraleMod, before they return to the NPC pool.
				getPendingCharacter().stats.addToMorale(-1f, characters.getMainPlayer().stats.moraleMod);
				library.getNPCs().addCharacter(getPendingCharacter());
				library.numNPCs++;
				if (npcListView != null)
					npcListView.updateCharacterList(library.getNPCs().getRecruitableCharacters());
				characters.removeCharacter(getPendingCharacter(), false);
				if (cListView != null)
					cListView.updateCharacterList(characters.getPlayers());
				
				pendingAction = actions.NOTHING;
				break;
			}

			case REASSIGN:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				// Respec refund. Unspent points are added to what each of the six attributes sits
				// above 8 plus its race modifier. For example, strength 12 with a race modifier of
				// 1 gives back 3 points. These are read from the current values, so they must be
				// summed before resetAttributes runs further down.
				int playerPlusLevelPoints = getPendingCharacter().stats.numAttributePoints;
				playerPlusLevelPoints += getPendingCharacter().stats.strength-8-getPendingCharacter().stats.getRaceStrengthModifier();
				playerPlusLevelPoints += getPendingCharacter().stats.intelligence-8-getPendingCharacter().stats.getRaceIntelligenceModifier();
				playerPlusLevelPoints += getPendingCharacter().stats.charisma-8-getPendingCharacter().stats.getRaceCharismaModifier();
				playerPlusLevelPoints += getPendingCharacter().stats.constitution-8-getPendingCharacter().stats.getRaceConstitutionModifier();
				playerPlusLevelPoints += getPendingCharacter().stats.dexterity-8-getPendingCharacter().stats.getRaceDexterityModifier();
				playerPlusLevelPoints += getPendingCharacter().stats.fortitude-8-getPendingCharacter().stats.getRaceFortitudeModifier();
				
				getPendingCharacter().stats.strengthLevelAdd = 0;
				getPendingCharacter().stats.intelligenceLevelAdd = 0;
				getPendingCharacter().stats.charismaLevelAdd = 0;
				getPendingCharacter().stats.constitutionLevelAdd = 0;
				getPendingCharacter().stats.dexterityLevelAdd = 0;
				getPendingCharacter().stats.fortitudeLevelAdd = 0;

				getPendingCharacter().stats.clearAbilityList();
				getPendingCharacter().stats.clearSkills();
				getPendingCharacter().stats.numAttributePoints = playerPlusLevelPoints;
				getPendingCharacter().stats.numAbilityPoints = 0;
				getPendingCharacter().stats.numAnySkillPoints = 0;

				// Ability and skill points are rebuilt from scratch by adding the per-level grant
				// for every level from 1 up to the character's current level. The counters are
				// zeroed first so a repeated respec never double counts.
				for (int i=1;i<=getPendingCharacter().stats.level;i++)
				{
					getPendingCharacter().stats.numAbilityPoints += library.getNumAbilityAddPerLevel(getPendingCharacter().stats.classType, i);
					getPendingCharacter().stats.numAnySkillPoints += library.getNumSkillAddPerLevel(getPendingCharacter().stats.classType, i);
				}

				getPendingCharacter().stats.resetAttributes(true);
				
				// After clearSkills, only the skills granted automatically by class and by race
				// come back. Everything else has to be chosen again.
				for (Skill sk : library.getSkills())
				{
					if (sk.autoForClass.contains(getPendingCharacter().stats.getClassDesignator()))
					{
						getPendingCharacter().stats.addSkill(library, sk.UID,false);
					}
				}
				for (Skill sk : library.getSkills())
				{
					if (sk.autoForRace.contains(getPendingCharacter().stats.getRaceDesignator()))
					{
						getPendingCharacter().addSkill(sk.UID);
					}
				}

				getPendingCharacter().calculateBaseStats();
				getPendingCharacter().stats.addDefaultAbilities();
				if (cListView != null)
					cListView.updateCharacterList(characters.getPlayers());
				
				library.playSound("spell/heal.ogg");
				pendingAction = actions.NOTHING;
				break;
			}
			case ALMS:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				
				//check for achievement:
				int num = library.getSteamStatInt(MyGdxGame.steamStatNumAlms);
				// -1 means the stat could not be read, and then the achievement is left alone. The
				// 25-alms achievement is only set once.
				if (num != -1)
				{
					num++;
					library.setSteamStat(MyGdxGame.steamStatNumAlms, num);
					if (!library.getSteamAchievement(MyGdxGame.steamAchieve25Alms))
					{
						if (num >= 25)
							library.setSteamAchievement(MyGdxGame.steamAchieve25Alms);
					}
				}
				
				String message = giveAlms();
				btnAlmsSelected = false;
				pendingAction = actions.NOTHING;
				showConfirmDialog(message, true);
				break;
			}
			case UPGRADE_HOUSE:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				// Upgrade path is NONE to HOUSE for 1000 coins, then HOUSE to HOUSE1 for 3000.
				// After the first step, the button stays enabled only if 3000 is still affordable.
				// After the second step there is no further tier.
				if (library.houseType == houseTypes.NONE)
				{
					library.subtractMoney(1000);
					library.houseType = houseTypes.HOUSE;
					library.setBuildingEnabled("house", true);
					library.setBuildingEnabled("house_roof_snow", true);
					library.setBuildingEnabled("house_lights", true);
					if (library.money < 3000)
						btnHouseEnabled = false;
				}
				else if (library.houseType == houseTypes.HOUSE)
				{
					library.subtractMoney(3000);
					library.houseType = houseTypes.HOUSE1;
					library.setBuildingEnabled("house", false);
					library.setBuildingEnabled("house_roof_snow", false);
					library.setBuildingEnabled("house_lights", false);
					library.setBuildingEnabled("house1", true);
					library.setBuildingEnabled("house1_roof_snow", true);
					library.setBuildingEnabled("house1_lights", true);
					btnHouseEnabled = false;
				}
				// The enabled buildings changed, so the draw and click lists are rebuilt. Every
				// player's housing is cleared because the old accommodations no longer apply.
				buildingList = library.getBuildingsByZOrder();
				clickableBuildingList = library.getClickableBuildings();
				hideAllBuildingGlows();
				hideAllNonSeasonalBuildings();
				positionRandomPeople();
				for (int i=0;i<characters.getPlayers().size();i++)
				{
					CharacterRenderer cr = characters.getPlayers().get(i);
					cr.stats.housedAt = CharacterStats.housing.NONE;
				}
				pendingAction = actions.NOTHING;
				library.playSound("alert");
				showConfirmDialog("Enjoy your new house. You will need to re-assign accommodations for your hirelings.", ConfirmDialog.widthTypes.WIDE,true);
				break;
			}
			case SEND_LOG:
			{
				pendingAction = actions.NOTHING;
				stDialog.markAsNeedToClose();
				String logId = "Send Log (" + ScreenManager.getInstance().getGame().getUniqueId() + ")";
				ScreenManager.getInstance().getGame().sendSentryMessage(MyGdxGame.errorMessageTypes.INFO,logId,null);
				library.playSound("alert");
				// Each log sent uses up one of the allowed sends.
				library.numTimesCanSendLog--;
				showConfirmDialog("The log has been sent to technical support.", ConfirmDialog.widthTypes.NORMAL,true);
				break;
			}
			case MENU:
			{
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				selectMenu();
				break;
			}
			// Saving takes two calls. SAVE shows "Saving..." and queues SAVE_PENDING, which
			// switches to the SAVING state on the next call so the message is drawn first.
			case SAVE:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.SAVE_PENDING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				mustConfirmTip = false;
				didFirstWaitPass = false;

				if (stDialog != null)
				{
					if (stDialog.isVisible())
					{
						if (stDialog.slv != null)
							stDialog.slv.si.needRefresh = true;
						stDialog.update();
						stDialog.markAsNeedToClose();
					}
				}

				showMessage("Saving...");
				break;
			}
			case SAVE_PENDING:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;

				Log.i("TownActivity","setting game save from SAVE_PENDING");
				setGameState(ScreenManager.GameState.SAVING);
				break;
			}
			case LOAD:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				// Load saves the current game first, then LOAD_PENDING switches to LOADING.
				pendingAction = actions.LOAD_PENDING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				mustConfirmTip = false;
				didFirstWaitPass = false;
				showMessage("Saving...");
				setGameState(ScreenManager.GameState.SAVING);
				mustConfirmTip = false;
				showMessage("Loading...");
				break;
			}
			case LOAD_PENDING:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				setGameState(ScreenManager.GameState.LOADING);
				break;
			}
			case RESTORE:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.RESTORE_PENDING;
				waitForConfirm = true;
				Gdx.input.setInputProcessor(multiplexer);

				String restoreSavedGame = stDialog.slv.si.selectedId;
				// An empty selection stops here with a message instead of opening the confirm
				// prompt.
				if (restoreSavedGame.equals(""))
				{
					pendingAction = actions.NOTHING;
					library.playSound("alert");
					showConfirmDialog("No saved game selected", true);
					return;
				}

				String restoreMessage = "";
				if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(restoreSavedGame))
				{
					restoreMessage = "This is your currently loaded game. If you restore it, you will be returned to the Main Menu where you can load it. \n\n";
				}
				restoreMessage += "Are you sure you want to restore the backup for the selected saved game?";
				library.playSound("open");
				showConfirmDialog(restoreMessage, ConfirmDialog.widthTypes.WIDE, false);
				break;
			}

			case RESTORE_PENDING:
			{
				setStageAsInputProcessor();
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				String selectedSave = stDialog.slv.si.selectedId;
				ScreenManager.getInstance().getGameLoader().restoreBackupSavedGame(selectedSave);
				if (stDialog != null)
				{
					if (stDialog.isVisible())
					{
						if (stDialog.slv != null)
							stDialog.slv.si.needRefresh = true;
						stDialog.update();
					}
				}
				Boolean needToGoBackToMainMenu = false;
				if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(selectedSave))
				{
					needToGoBackToMainMenu = true;
				}
				if (needToGoBackToMainMenu)
				{
					ScreenManager.getInstance().getGameLoader().setLastLoadedGame(selectedSave);
					ScreenManager.getInstance().setGameState(ScreenManager.GameState.MENU);
					ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
				}
				else
				{
					pendingAction = actions.NOTHING;
					ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
					library.playSound("alert");
					showConfirmDialog("Backup saved game restored. You will need to click on LOAD to load the game.", true);
				}
				break;
			}
			case QUIT_TUTORIAL:
			{
				pendingAction = actions.QUIT_TUTORIAL_PENDING;
				waitForConfirm = true;
				Gdx.input.setInputProcessor(multiplexer);
				library.playSound("open");
				showConfirmDialog("Are you sure you want to end the tutorial?", ConfirmDialog.widthTypes.WIDE,false);
				break;
			}

			case QUIT_TUTORIAL_PENDING:
			{
				setStageAsInputProcessor();
				if (confirmResult== ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				else
				{
					// Ending the tutorial clears both tutorial flags, closes open dialogs, leaves
					// the current building and then queues a save.
					Log.i("TownActivity", pendingAction.toString(), true);
					pendingAction = actions.SAVE;
					library.doingTutorial = false;
					library.ranTutorial = false;
					tipWindow.hide();
					if (ciDialog != null)
						ciDialog.closeDialog();

					if (bsDialog != null)
						bsDialog.closeDialog();

					triggerScreenWipe = true;
					hideAllBuildingButtons();
					selectedBuilding = null;
					currentBuilding = null;
					buildingSetUp = false;

					advanceHours();
					firstJobToDisplay = 0;
					numAlis = 0;

					Gdx.input.setInputProcessor(multiplexer);
				}
				break;
			}

			case DELETE:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.DELETE_PENDING;
				waitForConfirm = true;
				Gdx.input.setInputProcessor(multiplexer);

				String deleteSavedGame = stDialog.slv.si.selectedId;
				if (deleteSavedGame.equals(""))
				{
					pendingAction = actions.NOTHING;
					library.playSound("alert");
					showConfirmDialog("No saved game selected", true);
					return;
				}

				String deleteMessage = "";
				if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(deleteSavedGame))
				{
					deleteMessage = "This is your currently loaded game. If you delete it, you will be returned to the Main Menu. \n\n";
				}
				deleteMessage += "Are you sure you want to delete the selected saved game?";
				library.playSound("open");
				showConfirmDialog(deleteMessage, ConfirmDialog.widthTypes.WIDE,false);
				break;
			}

			case DELETE_PENDING:
			{
				setStageAsInputProcessor();
				if (confirmResult== ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				else
				{
					Log.i("TownActivity", pendingAction.toString(), true);
					pendingAction = actions.NOTHING;
					String selectedSave = stDialog.slv.si.selectedId;
					Log.i("TownActivity","saved game to delete: " + selectedSave);
					// Whether the selected save is the loaded game is decided before it is
					// removed. If it is, the screen returns to the main menu.
					Boolean needToGoBackToMainMenu = false;
					if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(selectedSave))
					{
						needToGoBackToMainMenu = true;
					}
					ScreenManager.getInstance().getGameLoader().removeSavedGame(selectedSave);
					if (needToGoBackToMainMenu)
					{
						ScreenManager.getInstance().setGameState(ScreenManager.GameState.MENU);
						ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
					}
					if (stDialog.slv != null)
					{
						stDialog.slv.fillSavedGameListTable();
						stDialog.slv.si.needRefresh =true;
					}
					stDialog.update();
				}
				break;
			}

			case MAIN_MENU:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.NOTHING;
				setGameState(ScreenManager.GameState.MENU);
				break;
			}
			
			case UPDATE_GRAPHICS:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				library.changeGraphicsQuality(true);
				if (cListView != null)
					cListView.updateCharacterList(characters.getPlayers());
				if (npcListView != null)
					npcListView.updateCharacterList(library.getNPCs().getRecruitableCharacters());
				// Graphics are reloaded and the lists are refreshed with the new assets, then a
				// save is queued.
				pendingAction = actions.SAVE;
				break;
			}

			case EXIT_GAME:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.EXIT_GAME_PENDING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;				
				mustConfirmTip = false;
				didFirstWaitPass = false;
				showMessage("Saving and Exiting...");
				// The flag file is removed before EXIT_GAME_PENDING saves on the next call.
				ScreenManager.getInstance().getGameLoader().deleteFlagFile();
				break;
			}

			case EXIT_GAME_PENDING:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				setGameState(ScreenManager.GameState.SAVING);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Sends every character assigned to the GATE activity on an expedition, charges for them,
	 * picks and generates the map, then switches to the map-loading screen. If generation fails,
	 * the screen is not changed and a map-error prompt is queued instead.
	 */
	public void enterGate(String specifyWorld, int seed) {

		triggerScreenWipe=true;
		Log.i("TownActivity", "Entering Gate...", triggerScreenWipe);
		library.startingNewGame = false;

		//take every player off the expedition and reset their temporary statuses
		for (int i=0; i< characters.getPlayers().size(); i++) {

			@SuppressWarnings("unchecked")
            CharacterRenderer myAli = characters.getPlayers().get(i);
			myAli.setOnExpedition(false);
			myAli.stats.resetAllTemporaryStatuses(false, true);
		}
		characters.updateExpeditionPlayers();

		//cost
		int partySAMCost =0;
		// The highest level among gate characters drives both the random map size and the map
		// generator. It stays 0 if no character is assigned.
		int partyMaxLevel =0;
		for (int i=0; i<numAlis;i++) {
			if (ali[i].activity == CharacterStats.activities.GATE) {
				if (ali[i].getCharacter() != null) {
					partySAMCost+=ali[i].getCost(ali[i].getCharacter().stats.level);
					if (ali[i].getCharacter().stats.level > partyMaxLevel) {
						partyMaxLevel = ali[i].getCharacter().stats.level;
					}
				}
			}
		}
		library.subtractMoney(partySAMCost);

		int formationPosition=0;
		for (int i=0; i<numAlis;i++) {
			if (ali[i].activity == CharacterStats.activities.GATE) {
				if (ali[i].getCharacter() != null) {
					Log.i("TownActivity", ali[i].getCharacter().stats.getCharacterName() + " going through gate");
					ali[i].getCharacter().animations.getBody();
					ali[i].getCharacter().setOnExpedition(true);
					// Characters are numbered 0, 1, 2… in the order of their activity slots,
					// skipping empty and non-gate slots.
					ali[i].getCharacter().formationOrder = formationPosition; //will be updated per map
					ali[i].getCharacter().inCombat = false;
					ali[i].getCharacter().resetMovement();
					ali[i].getCharacter().stats.resetAllTemporaryStatuses(false, true);
					ali[i].getCharacter().stats.resetHealthStamina();
					// Every traveller is guaranteed to carry item T0001, so a fresh copy is added
					// only when none is held.
					InventoryItem mySword = ali[i].getCharacter().getMatchingInventoryItem("T0001");
					if (mySword == null) {
						ali[i].getCharacter().addToInventory(library.getWeaponFromLibrary("T0001"), true); //sword
					}

					formationPosition+=1;
				}
			}
		}
		// The expedition list is refreshed a second time because the on-expedition flags changed
		// in the loop above.
		characters.updateExpeditionPlayers();

		// an unhoused main player gets a negative effect
		if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
			if (characters.getMainPlayer().stats.housedAt == CharacterStats.housing.NONE) {
				// The unhoused penalty applies only from the second gate trip onward, and never
				// while morale is frozen.
				if (library.numTimesThroughGate>0) {
				addNonHousedNegativeEffect(characters.getMainPlayer(), false);
				}
			}
		}

		//Sounds

		if (ambientSound != null) {
			// Looping is turned off before stopping, and the reference is dropped so the next
			// screen starts without these sounds.
			ambientSound.setLooping(ambientSoundId, false);
			ambientSound.stop();
			ambientSound = null;
			}
		if (effectSound != null) {
			effectSound.setLooping(effectSoundId, false);
			effectSound.stop();
			effectSound = null;
		}

		//grant an ability the active quest requires to the first character
		if (library.getActiveQuest() != null && library.getActiveQuest().getQuest().requiresAbility.startsWith("X:")) {
			String id = (library.getActiveQuest().getQuest()).requiresAbility;
			id = id.replace("X:", "");
			Ability requiredAbility = library.getAbilityFromLibrary(id);
			if (requiredAbility != null) {
				Log.i("TownActivity", "granting required ability " + requiredAbility.name + " " + id + " to " + ali[0].getCharacter().stats.getCharacterName());
				if (!ali[0].getCharacter().stats.hasAbility(id)) { // just in case...
					ali[0].getCharacter().stats.addAbility(id, 0);
				}

			}
		}

		// The saved game is backed up before any per-mission counters or world state below are
		// changed.
		ScreenManager.getInstance().getGameLoader().backupSavedGame("");

		//Set the world
		Log.i("TownActivity", "OFF WE GO...");
		library.playSound("gate");

		waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.COMBAT);
		ScreenManager.getInstance().getLibrary().waitMessage = waitMessage;
		ScreenManager.getInstance().getLibrary().waitTitle = waitTitle;

		library.numMonstersKilledMission = 0;
		library.xpGainedMission = 0;
		library.npcsThatDied = "";
		library.numNPCsKilled = 0;
		library.ranFromCombat = false;

		// Loot flags are cleared on every player's items, not only on those of the travellers.
		for (int c=0;c<characters.getPlayers().size();c++) {
			@SuppressWarnings("unchecked")
            CharacterRenderer expCharacter = characters.getPlayers().get(c);
			expCharacter.resetTempStatsForExpedition();
			for (InventoryItem inventoryItem : expCharacter.getInventoryComplete()) {
				if (inventoryItem.getLoot()) {
					inventoryItem.markAsNotLoot();
				}
			}
		}

		library.setLoadedWorld(specifyWorld);
		library.initRandomMapGenerator();
		RandomMapGenerator.mapSizes mapSize = RandomMapGenerator.mapSizes.m100x100;

		library.overrideDayTime=-1;
		library.noTimeLimit=false;
		library.overrideTimeLimit=-1;
		String specialMap;
		if (library.getActiveQuest() != null && !library.getActiveQuest().getQuest().specialMap.equals("")) {
			specialMap = "data/";
			// World "e" reads maps from data/, other worlds from their expansion folder. For
			// example, world "B" with special map "cave1" gives
			// "data/expansion/expansion_b/maps/cave1.tmx".
			if (!specifyWorld.toLowerCase().equals("e")) {
				specialMap = "data/expansion/expansion_"+specifyWorld.toLowerCase()+"/";
			}
			specialMap+= "maps/"+library.getActiveQuest().getQuest().specialMap+".tmx";
		} else {
			specialMap = "";
		}
		library.specialMapPath = specialMap;

		if (!specialMap.equals("")) {
			//Read properties
			library.loadMapParameterFile(specialMap.replace(".tmx", ".xml"), specifyWorld);
			library.crystalNotAllowed = library.mapParamCrystalNotAllowed;
			library.noTimeLimit = library.mapParamNoTimeLimit;
			library.overrideDayTime = library.mapParamOverrideDayTime;
			library.overrideTimeLimit = library.mapParamOverrideTimeLimit;
			if (!library.mapParamMapSize.equals("")) {
				// The size text must match an enum name without its "m", e.g. "100x150"; otherwise
				// valueOf throws.
				mapSize = RandomMapGenerator.mapSizes.valueOf("m"+library.mapParamMapSize);
			}
		} else {
			// Room stamps or a water perimeter add 2 to the level used for sizing, and caves
			// subtract 2. For example, a level-4 party in caves sizes as level 2 and gets 50x50.
			int modifiedMaxPartyLvl = partyMaxLevel;
			if (library.getLoadedWorld().roomStampsEnabled || library.getLoadedWorld().waterPerimeter) {
				modifiedMaxPartyLvl+=2;
			}
			if (library.getLoadedWorld().groundColor.equals("caves")) {
				modifiedMaxPartyLvl-=2;
			}
			if (modifiedMaxPartyLvl < 3) {
				mapSize = RandomMapGenerator.mapSizes.m50x50;
			} else if (modifiedMaxPartyLvl< 5) {
				// MathUtils.random(100) returns 0 to 100 inclusive, so "< 50" is a near-even split
				// between the two orientations.
				if (MathUtils.random(100)<50) {
					mapSize = RandomMapGenerator.mapSizes.m50x100;
				} else {
					mapSize = RandomMapGenerator.mapSizes.m100x50;
				}
			} else if (modifiedMaxPartyLvl< 9) {
				mapSize = RandomMapGenerator.mapSizes.m100x100;
			} else if (modifiedMaxPartyLvl >= 13 && !(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.SMALL_MAP)) {
				int rand = MathUtils.random(100);
				if (rand < 33) {
					mapSize = RandomMapGenerator.mapSizes.m150x150;
				} else if (rand < 66) {
					mapSize = RandomMapGenerator.mapSizes.m200x100;
				} else {
					mapSize = RandomMapGenerator.mapSizes.m100x200;
				}
			} else {
				if (MathUtils.random(100)<50) {
					mapSize = RandomMapGenerator.mapSizes.m100x150;
				} else {
					mapSize = RandomMapGenerator.mapSizes.m150x100;
				}
			}
		}
		boolean success = library.getRandomMapGenerator().generateRandomMap(characters, library.getLoadedWorld(), mapSize, partyMaxLevel, seed);
		if (success) {
			if(library.getActiveQuest()!=null) {
				Log.i("TownActivity", "activeQuest="+library.getActiveQuest().getQuest().name);
				if (!library.getActiveQuest().getQuest().logEntry.equals("")) {
					Log.i("TownActivity", "world="+ specifyWorld.toUpperCase() + " overrideLogStart="+library.getActiveQuest().getQuest().logEntry);
					// The backstory is used only when the quest has no world limit, or its list
					// contains this world (case-insensitive). Entries in the log text are
					// separated by semicolons.
					if (library.getActiveQuest().getQuest().limitWorlds.equals("") || library.getActiveQuest().getQuest().limitWorlds.toUpperCase().contains(specifyWorld.toUpperCase())) {
						String who = "You find yourself";
						if (characters.getExpeditionPlayers().size() > 1) {
							who = "You and your party find yourselves";
						}
						String worldName = library.getLoadedWorld().descriptivePhrase;
						if (worldName.equals("")) {
							worldName = "a mysterious world";
						}
						String genericBackstory = ("Day 1;Starting Expedition.;"+who+" transported to "+worldName+".;");
						String backstoryMessage = genericBackstory+library.getActiveQuest().getQuest().logEntry;
						library.overrideLogStart = backstoryMessage;
					}
				}
			}
			myGameControl.gameMode = GameControl.gameModes.COMBAT;
			ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_MAP);
		} else {
			library.errorLoadingMap = true;
			pendingAction = actions.PROMPT_MAP_ERROR;
		}
	}

	/**
	 * The base cost is 50 for HOUSE, 100 for HOUSE1 and 0 for NONE, plus each character's own
	 * cost. For example, HOUSE with two characters costing 10 each gives 70.
	 */
	public int getHousingCost() {
		int housingCost =0;
		if (library.houseType == houseTypes.HOUSE) {
			housingCost = 50;
		} else if (library.houseType == houseTypes.HOUSE1) {
			housingCost = 100;
		}
		for (int i=0; i< characters.getCharacters().size(); i++) {
			CharacterRenderer ali = characters.getCharacters().get(i);
			housingCost+= ali.stats.getHousingCost();
		}

		return housingCost;
	}

	/**
	 * Roughly half of the gifts bless a random character with a random "A" skill. Alms are charged
	 * whether or not a blessing occurs.
	 */
	public String giveAlms() {
		String saying = library.getRandomSayingFromLibrary(Saying.types.ALMS, null, characters.getMainPlayer().stats);

		Boolean purchase = false;
		int roll = MathUtils.random(100);
		// Forcing the roll to 100 fails the "< 50" test below, so at most one blessing is ever
		// granted.
		if (library.receivedAlmsBlessing) { //can only give alms and get a random high bonus once
			roll=100;
		}
		CharacterRenderer targetCharacter = characters.getRandomCharacter();
		if (roll < 50 && targetCharacter!=null) {
			String buildingType ="A";
			Skill thisBuilding = library.getRandomActivitySkill(targetCharacter, buildingType, false);
			if (thisBuilding!= null) {
				Log.i("TownActivity", targetCharacter.stats.getCharacterName() + " gained the " + thisBuilding.name + " (" + thisBuilding.UID + ") skill from giving alms");
				targetCharacter.addSkill(thisBuilding.UID);
				library.receivedAlmsBlessing=true;
				purchase=true;
				String newsTitle = "";
				String skillName =  thisBuilding.name;
				String newsDetails = thisBuilding.description;
				newsDetails+=" "+thisBuilding.getSkillDetails(1, targetCharacter.stats.classType, false);
				String newsMessage = targetCharacter.stats.getCharacterName() + " has received the following positive effect from giving alms:";
				TextureRegion causeIcon = null;
				if (targetCharacter.getPortrait() != null) {
					causeIcon = new TextureRegion(targetCharacter.getPortrait());
					if (targetCharacter.isPortraitFlipped()) {
						causeIcon.flip(false, true);
					}
				}
				addNewsLogEntry(newsTitle, newsMessage, skillName, News.colors.GREEN, newsDetails, "", causeIcon, targetCharacter.getId().toString());

				saying = targetCharacter.stats.getCharacterName() + " has been blessed with the '" + thisBuilding.name + "' positive effect from giving alms.";
				library.playSound("spell/glitter1.ogg");
			}
		}

		if (purchase) {
			// A blessing has just played its glitter sound, so the charge uses the variant without
			// sound.
			library.subtractMoneyNoSound(library.getCost(Library.purchaseItems.ALMS));
		} else {
			library.subtractMoney(library.getCost(Library.purchaseItems.ALMS));
		}

		return saying;
	}





	/**
	 * Gives the character a random "F" skill, or a bad one on a bad meal. Silent calls play no
	 * sounds and charge nothing.
	 */
	public String eatFood(CharacterRenderer cr, Boolean premium, Boolean silent) {
		String saying = library.getRandomSayingFromLibrary(Saying.types.FOOD, null, cr.stats);

		//check if already has feeding skill
		Boolean hasFood = false;
		for (String buildingUid : cr.stats.getSkills()) {
			Skill mySkill = library.getSkillFromLibrary(buildingUid);
			if (mySkill != null && mySkill.building.equals("F")) {
				hasFood = true;
			}
		}
		// A character who already holds any "F" skill gets nothing and is not charged.
		if (hasFood) {
			if (!silent) {
				library.playSound("buzzer");
			}
			return saying;
		} else {
			Boolean badMeal = false;
			String buildingType = "F";
			// Premium meals are never bad. Normal meals are bad when the 0–100 roll is below 20,
			// about one time in five.
			if (!premium &&MathUtils.random(100)<20) {
				badMeal =true;
			}
			Skill thisBuilding = library.getRandomActivitySkill(cr, buildingType, badMeal);
			if (thisBuilding != null) {
				Log.i("TownActivity", cr.stats.getCharacterName() + " gained the " + thisBuilding.name + " (" + thisBuilding.UID + ") skill from eating a meal");
				cr.addSkill(thisBuilding.UID);
				String newsTitle = "";
				String skillName = thisBuilding.name;
				String newsDetails = thisBuilding.description;
				boolean blessed=false;
				newsDetails += " "+thisBuilding.getSkillDetails(1, cr.stats.classType, blessed);
				String newsMessage = cr.stats.getCharacterName() + " has received the following ";
				if (!badMeal) {
					newsMessage+="positive";
				} else {
					newsMessage+="negative";
				}
				newsMessage+=" effect from eating a meal:";
				TextureRegion causeIcon = null;
				if (cr.getPortrait() != null) {
					causeIcon = new TextureRegion(cr.getPortrait());
					if (cr.isPortraitFlipped()) {
						causeIcon.flip(false, true);
					}
				}
				if (!badMeal) {
					int rand = MathUtils.random(100);
					String phrase = "What a good meal. ";
					if (rand < 25) {
						phrase = "What a good meal. ";
					} else if (rand < 50) {
						phrase = "What a satisfying meal. ";
					} else if (rand < 50) {
						phrase = "My compliments to the chef. ";
					} else {
						phrase = "That really hit the spot. ";
					}
					if (!silent) {
						library.playSound("ui/eat.ogg");
					}
					addNewsLogEntry(newsTitle, newsMessage, skillName, News.colors.GREEN, newsDetails, "", causeIcon, cr.getId().toString());
					saying = phrase + cr.stats.getCharacterName() + " has recived the '" + thisBuilding.name + "' positive effect from eating.";
				} else {
					int rand = MathUtils.random(100);
					String phrase = "Something didn't taste quite right ... ";
					if (rand < 25) {
						phrase = "Something didn't taste quite right ... ";
					} else if (rand < 50) {
						phrase = "That isn't going to sit well ... ";
					} else if (rand < 50) {
						phrase = "Yuck! ";
					} else {
						phrase = "That hit the spot ... but not the right spot! ";
					}
					if (!silent) {
						library.playSound("ui/indigestion.ogg");
					}
					addNewsLogEntry(newsTitle,newsMessage,skillName,News.colors.RED,newsDetails,"",causeIcon,cr.getId().toString());
					saying = phrase + cr.stats.getCharacterName() + " has recived the '" + thisBuilding.name + "' negative effect from eating.";
				}
			}
		}

		if (!silent) {
			if (premium) {
				library.subtractMoneyNoSound(library.getCost(Library.purchaseItems.FEED_FINE));
			} else {
				library.subtractMoneyNoSound(library.getCost(Library.purchaseItems.FEED_NORMAL));
			}
		}


		return saying;
	}


	/**
	 * Runs level-up checks on every character and reports whether anyone has points to spend. As a
	 * side effect, it sets mainCharacterIsLevel1, which stays true when there is no main player.
	 */
	private Boolean checkIfPlayerCanUpgrade() {
		Boolean canUpgrade = false;
		Log.i("TownActivity", "checkIfPlayerCanUpgrade()");
		mainCharacterIsLevel1 = true;
		if (characters.getMainPlayer() != null) {
			if (characters.getMainPlayer().stats.level != 1) {
				mainCharacterIsLevel1 = false;
			}
		}
		for (int i=0;i<characters.getCharacters().size(); i++) {
			CharacterRenderer myAli = characters.getCharacters().get(i);
			Log.i("TownActivity", "check upgrade of " + myAli.stats.getCharacterName());
			myAli.stats.checkLevelUp(library);
			if (myAli.stats.hasPointsToSpend()) {
				Log.i("TownActivity", myAli.stats.getCharacterName() + " has points to spend");
				canUpgrade = true;
				// Steam stats are updated only for the main player, and only when they have points
				// to spend.
				if (ScreenManager.getInstance().getGame().isUsingSteam()) {
					if (myAli.isMainPlayer()) {
						//Check highest level
						int highestLevel = library.getSteamStatInt(MyGdxGame.steamStatHighestLevel);
						// A stat value of -1 is treated as unreadable, and the matching update is
						// skipped.
						if (highestLevel != -1) {
							// Level achievements are checked only when the stored highest level is
							// beaten.
							if (myAli.stats.level > highestLevel) {
								library.setSteamStat(MyGdxGame.steamStatHighestLevel, myAli.stats.level);
								if (!library.getSteamAchievement(MyGdxGame.steamAchieveHitLevel5)) {
									if (myAli.stats.level >= 5) {
										library.setSteamAchievement(MyGdxGame.steamAchieveHitLevel5);
									}
								}
								if (!library.getSteamAchievement(MyGdxGame.steamAchieveHitLevel10)) {
									if (myAli.stats.level >= 10) {
										library.setSteamAchievement(MyGdxGame.steamAchieveHitLevel10);
									}
								}
								if (!library.getSteamAchievement(MyGdxGame.steamAchieveHitLevel20)) {
									if (myAli.stats.level >= 20) {
										library.setSteamAchievement(MyGdxGame.steamAchieveHitLevel20);
									}
								}
							}
						}
						//Check if reached a level with character class
						int highestLevelFighter = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelFighter);
						int highestLevelRogue = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelRogue);
						int highestLevelMage = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelMage);
						int highestLevelDruid = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelDruid);
						int highestLevelRanger = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelRanger);
						int highestLevelCleric = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelCleric);
						int highestLevelPaladin = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelPaladin);
						int highestLevelAlchemist = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelAlchemist);
						switch (myAli.stats.classType) {
							case FIGHTER:
								if (highestLevelFighter != -1) {
									if (myAli.stats.level > highestLevelFighter) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelFighter, myAli.stats.level);
									}
								}
								break;
							case MAGE:
								if (highestLevelMage != -1) {
									if (myAli.stats.level > highestLevelMage) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelMage, myAli.stats.level);
									}
								}
								break;
							case DRUID:
								if (highestLevelDruid != -1) {
									if (myAli.stats.level > highestLevelDruid) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelDruid, myAli.stats.level);
									}
								}
								break;
							case RANGER:
								if (highestLevelRanger != -1) {
									if (myAli.stats.level > highestLevelRanger) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelRanger, myAli.stats.level);
									}
								}
								break;
							case CLERIC:
								if (highestLevelCleric != -1) {
									if (myAli.stats.level > highestLevelCleric) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelCleric, myAli.stats.level);
									}
								}
								break;
							case PALADIN:
								if (highestLevelPaladin != -1) {
									if (myAli.stats.level > highestLevelPaladin) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelPaladin, myAli.stats.level);
									}
								}
								break;
							case ALCHEMIST:
								if (highestLevelAlchemist != -1) {
									if (myAli.stats.level > highestLevelAlchemist) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelAlchemist, myAli.stats.level);
									}
								}
								break;
							case ROGUE:
								highestLevelRogue = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelRogue);
								if (highestLevelRogue != -1) {
									if (myAli.stats.level > highestLevelRogue) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelRogue, myAli.stats.level);
									}
								}
								break;
						}
						//Check for achievement
						if (highestLevelAlchemist >= 5 && highestLevelCleric >= 5 && highestLevelDruid >= 5 && highestLevelFighter >= 5 && highestLevelMage >= 5 && highestLevelPaladin >= 5 && highestLevelRanger >= 5 && highestLevelRogue >= 5) {
							if (!library.getSteamAchievement(MyGdxGame.steamAchieveClassy)) {
								library.setSteamAchievement(MyGdxGame.steamAchieveClassy);
							}
						}
					}
				}
			}
		}

		return canUpgrade;
	}		
	
    /**
     * Handles assigning the character behind renderer to activity item index, which must be within
     * 0..numAlis-1. Each path ends in one of three ways: a buzzer refusal with pendingAction
     * NOTHING, a confirm dialog with the pending fields set, or immediate handling through
     * handleCharacterSelect.
     */
    private void activateALI(int index, CharacterRenderer renderer)
    {
        // A null renderer means deselect: the selected flag is cleared on the first numAlis items
        // and nothing else changes.
        if (renderer == null)
        {
            for (int i = 0; i < numAlis; i++)
                ali[i].selected = false;

            return;
        }

        Log.i("TownActivity", "activateALI(index=" + index + ")");

        if (currentBuilding != null && currentBuilding.action == Building.Actions.JOBS)
        {
            Log.i("TownActivity", "slotted to job/quest # " + index + ", internalId=" + ali[index].internalID);

            if (ali[index].activity == activities.JOBS)
            {
                Log.i("TownActivity", "task: " + library.jobsList.getJob(ali[index].internalID).task.name);
            }

            else if (ali[index].activity == activities.QUESTS)
            {
                Log.i("TownActivity", "quest: " + library.questItemsList.getQuestItem(ali[index].internalID).getQuest().name);
            }
        }

        // While the tutorial waits for a room choice, clicks on anything but ALLEY_ROOM or
        // TAVERN_ROOM are ignored without sound or dialog.
        if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.chooseRoom)
        {
            if (ali[index].activity != activities.ALLEY_ROOM &&
                    ali[index].activity != activities.TAVERN_ROOM)
            {
                return;
            }
        }

        // Likewise, while the tutorial waits for drinking, only DRINKING proceeds.
        if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking)
        {
            if (ali[index].activity != activities.DRINKING)
            {
                return;
            }
        }

        String text = "";
        boolean wideDialog = false;

        // Unavailability is checked before any activity rule, so an unavailable item always
        // buzzes. The pending action is reset so an earlier pending choice cannot be carried out
        // by this dialog.
        if (ali[index].notAvailable)
        {
            library.playSound("buzzer");
            pendingAction = actions.NOTHING;

            if (ali[index].activity == CharacterStats.activities.QUESTS)
            {
                String limitWorlds = library.questItemsList.getQuestItem(ali[index].internalID).
                        getQuest().limitWorlds;

                // An empty or "E" world limit gives the generic message. Any other value is
                // treated as DLC-gated, and the wording depends on whether the game is registered.
                if (limitWorlds.equals("") || limitWorlds.equals("E"))
                {
                    showConfirmDialog("That job is not currently available.", true);
                }

                else
                {
                    if (ScreenManager.getInstance().getGameSettings().isRegistered())
                    {
                        showConfirmDialog("That job is not currently available because it requires a DLC that you have not unlocked. If you are interested, you may unlock any DLC at the Gate. ",
                                true);
                    }

                    else
                    {
                        showConfirmDialog("That job is not currently available because you are playing the free, unlicensed version of the game, which does not allow DLC content. If you are interested, you may unlock the game first and then DLC at the Gate. ",
                                true);
                    }
                }
            }

            else
            {
                showConfirmDialog("That is not currently available.", true);
            }

            return;
		}
		
		if (ali[index].activity == activities.RECRUIT)
        {
			// total available rooms depend on house type
			if (library.houseType == houseTypes.HOUSE)
				numRooms += 8;
			
			if (library.houseType == houseTypes.HOUSE1)
				numRooms += 10;
			
			// A character already under player control cannot be recruited. The main player gets a
			// separate refusal.
			if (renderer.isPlayerControlled())
            {
				library.playSound("buzzer");
				pendingAction = actions.NOTHING;

                if (renderer.isMainPlayer())
                {
                    library.playSound("buzzer");
                    showConfirmDialog("As much as I'm sure you'd make the best employee for YOURSELF, it doesn't make much sense.", true);
                }
				
				else
                {
                    library.playSound("buzzer");
					doRejectSpeech(renderer, ali[index].activity);
                    showConfirmDialog(renderer.stats.getCharacterName() + " is already a hireling. ", true);
				}
			}
			
			else
            {
				
				// Hiring stops at 11 or more players, whatever the house type; the house type only
				// chooses the hint. HOUSE1 adds no hint.
				if (characters.getPlayers().size() >= 11)
                {
                    String text2 = "You can't hire anyone else because there is no room available to house them.";

                    if (library.houseType == houseTypes.NONE)
                        text2 += " Maybe you should look into buying a house.";

                    if (library.houseType == houseTypes.HOUSE)
                        text2 += " Maybe you should look into upgrading your house.";
					
					pendingAction = actions.NOTHING;
					library.playSound("buzzer");
					showConfirmDialog(text2, true);
					return;
				}
				
				// Money is compared with the signing bonus at this character's level. Nothing is
				// deducted here; payment waits for confirmation.
				if (library.money < ali[index].getCost(renderer.stats.level))
                {
					pendingAction = actions.NOTHING;
					library.playSound("buzzer");
					showConfirmDialog("You don't have enough money.", ConfirmDialog.widthTypes.NORMAL, true);
					return;
				}
				
				// The pending fields are recorded before the dialog opens so the confirmation
				// handler knows which item and which character to act on.
				pendingAction = actions.HIRE;
				pendingALIIndex = index;
				pendingCharacterId = renderer.getId();
				text += "Recruiting a hireling is a serious business and requires a contract, as follows: ";
				
				// sign bonus
                text += "XXX(1) First and foremost, you must pay a " + ali[index].getCost(renderer.stats.level) +
                        " coin signing bonus upfront. ";

                // housing costs
				if ((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE) == false)
                    text += "Paying for housing is optional, but encouraged. ";
				
				// loot split
				text += "XXX(2) After each expedition they join you on, the market value of all loot is calculated and split equally amongst the surviving party members that went (possibly including you), plus you receive another share as the boss (e.g., if you and 3 others go, you receive 2/5). ";

                // equipment
                text += "XXX(3) You are responsible for equipping hirelings for excursions. You may change, store, sell, or dispose of their equipment. Any loot that you take for personal use or give to a hireling is considered to be coming out of your share, paid for at market value when loot is divvied up. ";
				
				// money
				text += "XXX(4) Hirelings' money is for all intents and purposes gone. ";
				
				// termination
				text += "XXX(5) A hireling can be dismissed at any time while in town, after any shares have been distributed. ";
				
				if ((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE) == false)
                {
					text += "They may also leave your employ if they wish, or bargain with you for continued employment. ";
					// morale costs
					text += "XXX(6) You further agree to pay for any and all morale-boosting activities as a normal cost of business, provided at your discretion. ";
				}
				
				// level danger
				if (characters.getMainPlayer().stats.level < 3)
                {
					text += "XXX XXXNOTE: Considering you are only level " + characters.getMainPlayer().stats.level + ", you may want to wait to bring on a hireling until level 3 or so. ";
				}
				
				// close it out
				text += "XXX XXXDo you agree to these terms to take " + 
						renderer.stats.getCharacterName() + " into your employ? ";
				
				library.playSound("open");
				showConfirmDialog(text, ConfirmDialog.widthTypes.FULL_SCREEN, false);
				waitForConfirm = true;
				return;
			}
		}
		
		else if (ali[index].activity == activities.DISMISS)
        {
			if (renderer.isPlayerControlled() == false)
            {
				pendingAction = actions.NOTHING;
				library.playSound("buzzer");
				showConfirmDialog(renderer.stats.getCharacterName() + " is not currently a hireling ... so you can't really fire " + renderer.stats.getGenderHimHer() +  ". ", true);
				
				return;
			}
			
			pendingAction = actions.FIRE;
			pendingALIIndex = index;
			pendingCharacterId = renderer.getId();
			
			// The main player can never be dismissed; only hirelings reach the termination prompt.
			if (renderer.isMainPlayer() == false)
            {
				text += "Are you sure you wish to terminate the employment contract for " + 
						renderer.stats.getCharacterName() +
						"? ";
				
				text += "There is no guarantee " + renderer.stats.getGenderPronoun() +
                        " will stick around town, and if you employ " + renderer.stats.getGenderHimHer() +
                        " later you will need to pay the signing bonus again. ";
				
				library.playSound("open");
				// The dialog is anchored at the item's horizontal centre and uiScale*10 below its
				// y. For example, x=100, width=60, y=400 and uiScale=2 place it at (130, 380).
				showConfirmDialog(text,
                        (int)(ali[index].getX() + ali[index].getWidth() * .5f),
                        (int)(ali[index].getY() - uiScale * 10), ConfirmDialog.widthTypes.WIDE, false);
				
				return;
			}
			
			else
            {
				pendingAction = actions.NOTHING;
				library.playSound("buzzer");
				showConfirmDialog("You must not have a very high opinion of yourself ... still, you can't fire yourself.",
                        (int)(ali[index].getX() + ali[index].getWidth() * .5f),
                        (int)(ali[index].getY() - uiScale * 10), ConfirmDialog.widthTypes.WIDE, true);
				
				return;
			}
		}

        else if (ali[index].activity == activities.REASSIGN)
        {
            // Reassignment goes straight to confirmation; none of the eligibility checks in the
            // general branch apply to it.
            pendingAction = actions.REASSIGN;
            pendingALIIndex = index;
            pendingCharacterId = renderer.getId();
            text += "This will clear all attributes, skills and abilities for " + renderer.stats.getCharacterName() + " and allow you to reassign them from scratch? Proceed?";
            library.playSound("open");
            showConfirmDialog(text, ConfirmDialog.widthTypes.NORMAL, false);

            return;
        }

        else if (ali[index].activity == activities.QUESTS && renderer.getId().equals(characters.getMainPlayer().getId()) == false)
        {
            pendingAction = actions.NOTHING;
            library.playSound("buzzer");
            showConfirmDialog("Only " + characters.getMainPlayer().stats.getCharacterName() + " can be assigned to a job that requires an expedition (but " +
                    characters.getMainPlayer().stats.getGenderPronoun() + " does not need to be present in the party that completes it). ", true);

            return;
        }
		
		else
        {
			// The checks below run in a fixed order and the first failing one decides the message.
			// A hire is required before anything else, so an unhired character never sees class,
			// race or affliction refusals.
			if (renderer.isPlayerControlled() == false)
            {
				pendingAction = actions.NOTHING;
				library.playSound("buzzer");
				showConfirmDialog(renderer.stats.getCharacterName() + " cannot do that until you hire " + renderer.stats.getGenderHimHer() + ". ", true);
				
				return;
			}

            else if (ali[index].activity.toString().contains("SKILL_TRAINING") &&
                    renderer.stats.level < 2
                    )
            {
                pendingAction = actions.NOTHING;
                library.playSound("buzzer");
                showConfirmDialog("You must be level 2 or above to participate in skills training.", true);

                return;
            }

            else if (renderer.stats.getCurrentActivity() == ali[index].activity)
            {
                pendingAction = actions.NOTHING;
                library.playSound("buzzer");
                showConfirmDialog(renderer.stats.getCharacterName() + " is already " + library.getActivityDescription(renderer.stats.getCurrentActivity()) + ".", true);

                return;
            }

            else if (renderer.stats.getCurrentActivity() != activities.NONE &&
					ali[index].activity != activities.QUESTS &&
					ali[index].isRoom == false)
            {
				pendingAction = actions.NOTHING;
				library.playSound("buzzer");
				showConfirmDialog(renderer.stats.getCharacterName() + " is currently busy " + library.getActivityDescription(renderer.stats.getCurrentActivity()) + ".", true);
				
				return;
			}
			
			else if (ali[index].classTypeLimit != classTypes.NONE &&
					renderer.stats.classType != ali[index].classTypeLimit)
            {
                // a refused pick still completes the tutorial's drinking step
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking)
                {
                    tutorialActionTaken = TutorialObject.actionsRequired.chooseDrinking;
                }

				pendingAction = actions.NOTHING;
                doRejectSpeech(renderer, ali[index].activity);
				library.playSound("buzzer");
                showConfirmDialog("That type of activity is restricted to " +
                        ali[index].classTypeLimit.toString().toLowerCase() + "s.", true);
				
				return;
			}
			
			else if (renderer.stats.canDoActivity(ali[index].activity) == false)
            {
                // a refused pick still completes the tutorial's drinking step
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking)
                {
                    tutorialActionTaken = TutorialObject.actionsRequired.chooseDrinking;
                }

                pendingAction = actions.NOTHING;
				library.playSound("buzzer");
                doRejectSpeech(renderer, ali[index].activity);

                if (renderer.stats.mainPlayer)
                    showConfirmDialog("Your tenants as a " + renderer.stats.classType + " go against participating in that kind of activity.", true);

                else
                    showConfirmDialog(renderer.stats.getCharacterName() + " refuses to engage in that kind of activity.", true);
				
				return;
			}

            else if (renderer.stats.canDoActivityByRace(ali[index].activity) == false)
            {
                pendingAction = actions.NOTHING;
                library.playSound("buzzer");
                doRejectSpeech(renderer, ali[index].activity);

                if (renderer.stats.mainPlayer)
                    showConfirmDialog("You can't participate because you're a " + Library.toTitleCase(renderer.stats.getRaceLabel() + "."), true);

                else
                    showConfirmDialog(renderer.stats.getCharacterName() + " can't participate because " + renderer.stats.getGenderPronoun() + " is a " + Library.toTitleCase(renderer.stats.getRaceLabel() + "."), true);

                return;
            }

            else if (renderer.stats.activityBlocked(library, ali[index].activity) == true)
            {
                pendingAction = actions.NOTHING;
                library.playSound("buzzer");
                doRejectSpeech(renderer, ali[index].activity);

                showConfirmDialog(renderer.stats.getCharacterName() + " has an affliction that prevents " + renderer.stats.getGenderHimHer() +
                        " from engaging in that kind of activity.", true);

                return;
            }

			else if (library.money < ali[index].getCost(renderer.stats.level) &&
					library.doingTutorial == false &&
					ali[index].activity != activities.HOUSE_ROOM &&
					ali[index].activity != activities.HOUSE1_ROOM &&
					ali[index].activity != activities.FACELIFT &&
					ali[index].activity != activities.JOBS &&
					ali[index].activity != activities.QUESTS
				)
            {
				library.playSound("buzzer");
				pendingAction = actions.NOTHING;
				showConfirmDialog("You don't have enough money.", ConfirmDialog.widthTypes.NORMAL, true);
				
				return;
			}

            else if (ali[index].activity == activities.CURE &&
                    renderer.stats.hasTemporaryNegativeCurableAffliction(library) == false)
            {
                doRejectSpeech(renderer, ali[index].activity);
                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog(renderer.stats.getCharacterName() + " does not have a curable affliction.", true);

                return;
            }

            else if (ali[index].activity == activities.REMOVE_CURSE &&
                    renderer.stats.isCursed() == false)
            {
                doRejectSpeech(renderer, ali[index].activity);
                // The curse refusal uses the cackle sound instead of the buzzer.
                library.playSound("cackle");
                pendingAction = actions.NOTHING;
                showConfirmDialog(renderer.stats.getCharacterName() + " is not afflicted with a curse.", true);

                return;
            }

            else if (ali[index].activity == activities.HERBALIST &&
                    renderer.stats.isDiseased() == false && renderer.stats.isInjured() == false)
            {
                doRejectSpeech(renderer, ali[index].activity);
                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog(renderer.stats.getCharacterName() + " does not have a curable disease or injury.", true);

                return;
            }

            else if (ali[index].activity == activities.HEALER &&
                    renderer.stats.isInjured() == false)
            {
                doRejectSpeech(renderer, ali[index].activity);
                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog(renderer.stats.getCharacterName() + " does not have an injury to fix.", true);

                return;
            }

            else if (ali[index].activity == activities.ALLEY_ROOM && renderer.isMainPlayer() == false)
            {
                doRejectSpeech(renderer, ali[index].activity);
                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog("While you may be able to tolerate sleeping in an alley when things are tight, no self-respecting hireling would put up with such.", true);

                return;
            }

            else if (ali[index].activity == activities.JOBS && renderer.stats.level < library.jobsList.getJob(ali[index].internalID).minLevel)
            {
                pendingALIIndex = index;
                pendingCharacterId = renderer.getId();
                pendingAction = actions.HANDLE_CHAR_SELECT;

                text = "Taking on jobs beyond your level runs a higher risk of failure, which can include negative side-effects if the job is inherently dangerous. ";

                text += "Are you sure you want to commit " + getPendingCharacter().stats.getCharacterName() + " to take this job? ";

                library.playSound("open");
                showConfirmDialog(
                        text,
                        (int)(ali[index].getX() + ali[index].getWidth() * .5f),
                        (int)(ali[index].getY() - uiScale * 10), ConfirmDialog.widthTypes.WIDE, false);

                return;
            }

            else if (ali[index].activity == activities.QUESTS && library.questItemsList.getActiveQuests().size() > 0)
            {
                pendingALIIndex = index;
                pendingCharacterId = renderer.getId();
                pendingAction = actions.HANDLE_CHAR_SELECT;
                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog("" +
                        "On jobs where you have to bring something back from an expedition, you are only allowed to accept one at a time! If you want to switch, you must abandon the first one. ", true);

                return;
            }

            else if (ali[index].activity == activities.QUESTS && renderer.stats.level < library.questItemsList.getQuestItem(ali[index].internalID).getQuest().minLevel)
            {
                pendingALIIndex = index;
                pendingCharacterId = renderer.getId();
                pendingAction = actions.HANDLE_CHAR_SELECT;

                text = "This job requires that " + renderer.stats.getCharacterName() + " be at least the level of the job. ";

                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog(
                        text, true);

                return;
            }
			
			else if (ali[index].requiresConfirm == true)
            {
				pendingALIIndex = index;
				pendingCharacterId = renderer.getId();
				pendingAction = actions.HANDLE_CHAR_SELECT;
				waitForConfirm = true;

				if (ali[index].activity == activities.JOBS)
                {
					// If the job slot is already occupied, the prompt asks about replacing the
					// current occupant instead of committing.
					if (ali[pendingALIIndex].getCharacter() != null)
                    {
						text = "Are you sure you want to replace " +
								ali[pendingALIIndex].getCharacter().stats.getCharacterName() +
								" with " + getPendingCharacter().stats.getCharacterName() + " on this job? ";
					}
					
					else
                    {
						text += "Commit " + getPendingCharacter().stats.getCharacterName() + " to this job?";
					}
				}

				else if (ali[index].activity == activities.REMOVE_CURSE)
				{
                    // If the crone's slot is already taken, only the one-at-a-time reply is shown.
                    if (ali[pendingALIIndex].getCharacter() != null)
                    {
                        text = "";
                        text += "Oh please, dearie ... I can only cure one person at a time.";
                    }

                    else
                    {
                        // The primary payment description is drawn only while the field is empty
                        // and then kept across calls, so the crone keeps asking for the same item
                        // until the field is reset.
                        if (cronePaymentDescription.equals(""))
                        {
                            cronePaymentDescription = library.getRandomGenericDescription();
                        }

                        // Up to 10 draws are made for an alternative payment that differs from the
                        // primary one. A draw equal to the primary is discarded, so if every draw
                        // matches, the alternative remains empty.
                        for (int y = 10; y > 0; y--)
                        {
                            if (cronePaymentDescription1.equals(""))
                            {
                                cronePaymentDescription1 = library.getRandomGenericDescription();

                                if (cronePaymentDescription.equals(cronePaymentDescription1))
                                {
                                    cronePaymentDescription1 = "";
                                }
                            }
                        }

                        Boolean primaryFound = false;
                        Boolean alternativeFound = false;

                        // Every player's items are scanned, so the payment may be carried by
                        // anyone in the party.
                        for (int i = 0; i < characters.getPlayers().size(); i++)
                        {
                            CharacterRenderer player = characters.getPlayers().get(i);

                            if (player.hasItemWithGenericDescription(cronePaymentDescription) == true)
                            {
                                primaryFound = true;
                            }

                            if (player.hasItemWithGenericDescription(cronePaymentDescription1) == true)
                            {
                                alternativeFound = true;
                            }
                        }

                        if (primaryFound == true || alternativeFound == true)
                        {
                            text = "";

                            // Only one requirement is named even when both items are held, and the
                            // primary one is preferred. The crone's reply leaves it open which
                            // item she takes.
                            if (primaryFound == true)
                            {
                                text += "Removing this curse requires " + library.getAAN(cronePaymentDescription) + " " +
                                        cronePaymentDescription;
                            }

                            else
                            {
                                text += "Removing this curse requires " + library.getAAN(cronePaymentDescription1) + " " +
                                        cronePaymentDescription1;
                            }

                            text += " and I will take whichever one I please. ";

                            text += "\n\nDo you wish to remove the curse?";
                        }

                        else
                        {
                            showConfirmDialog("I have no use for gold, dearie. I require " + library.getAAN(cronePaymentDescription) + " " +
                                    cronePaymentDescription + " or " + library.getAAN(cronePaymentDescription1) + " " + cronePaymentDescription1 +
                                    " to remove a curse. Return once you have one of those. Hurry now because I may not be here when you get back. ",
                                    true);

                            library.playSound("cackle");
                            pendingAction = actions.NOTHING;

                            return;
                        }
                    }
                }
				
				else if (ali[index].activity == activities.QUESTS)
                {
					if (renderer.getId().equals(characters.getMainPlayer().getId()) == false)
                    {
						showConfirmDialog("You can only slot " + characters.getMainPlayer().stats.getCharacterName() + " to jobs that require an expedition.", true);
						library.playSound("buzzer");
						return;
					}
					
					text += "Commit to undertaking this job?";
				}
				
				else
                {
                    if (ali[index].trainingType != ActivityListItem.trainingTypes.NONE)
                    {
                        text += "Training will allow " + renderer.stats.getCharacterName() + " to gain one " + ali[index].trainingType.
                                toString().toLowerCase().replace("_", " ") + " point. ";
                    }

                    if (ali[index].activity == activities.FACELIFT)
                    {
                        // The facelift is paid in mushrooms, counting those carried plus those in
                        // storage. For example, with a cost of 3, one carried and one stored gives
                        // 2, which is refused. This is why the coin check further up excludes
                        // FACELIFT.
                        if ((renderer.countInventoryInstances(Item.itemTypes.MUSHROOM) +
                                library.countItemTypesInStorage(Item.itemTypes.MUSHROOM)) <
                                ali[index].getCost(renderer.stats.level))
                        {
                            showConfirmDialog("You need " + ali[index].getCost(renderer.stats.level) + " mushrooms either on you or in your storage chest", true);
                            library.playSound("buzzer");
                            return;
                        }
                    }
					
					// The replacement price is quoted at the current occupant's level, not at the
					// incoming character's level. No refund of the earlier payment is made.
					if (ali[pendingALIIndex].getCharacter() != null)
                    {
						text += "Are you sure you want to replace " + ali[pendingALIIndex].getCharacter().stats.getCharacterName() +
								" with " + getPendingCharacter().stats.getCharacterName() + " at " +
								library.getActivityDescription(ali[pendingALIIndex].activity) +
								" for " + ali[pendingALIIndex].getCost(ali[pendingALIIndex].getCharacter().stats.level) + " coins? " +
								"You will not be refunded the original amount.";
					}
					
					else
                    {
						if (ali[pendingALIIndex].activity == activities.RENAME_CHARACTER)
						{
							text += "Do you want to rename " + getPendingCharacter().stats.getCharacterName();
						}
						
						else
						{
							text += "Commit " + getPendingCharacter().stats.getCharacterName() + " to " + library.getActivityDescription(ali[pendingALIIndex].activity);
						}

						// A zero cost leaves the price suffix out. Facelift prices are shown in
						// mushrooms; all others in coins.
						if (ali[pendingALIIndex].getCost(getPendingCharacter().stats.level) > 0)
                        {
							text += " for " + ali[pendingALIIndex].getCost(getPendingCharacter().stats.level);

							if (ali[index].activity == activities.FACELIFT)
                            {
                                text += " mushrooms";
                            }

                            else
                            {
                                text += " coins";
                            }
						}

						text += "?";
					}
				}
				
				library.playSound("open");

                if (!wideDialog)
                {
                    showConfirmDialog(text, (int) (ali[index].getX() + ali[index].getWidth() * .5f),
                            (int)(ali[index].getY() - uiScale * 10), ConfirmDialog.widthTypes.NORMAL, false);
                }

                else
                {
                    showConfirmDialog(text, (int) (ali[index].getX() + ali[index].getWidth() * .5f),
                            (int)(ali[index].getY() - uiScale * 10), ConfirmDialog.widthTypes.WIDE, false);
                }

				return;
			}
			
			else
            {
				// Items that need no confirmation play their own sound and are applied at once.
				ali[index].playSound();
				handleCharacterSelect(renderer, ali[index]);
				
				return;
			}
		}
	}       //flag to indicate what was done
      //main images for different buildings


//==========================================
//SETUP DATA
//==========================================

	private void setupGate() {
        hideAllBuildingButtons();

        btnProceedVisible = true;
		btnBackVisible = true;
		btnBackEnabled = true;
		Boolean multipleSelected = false;

		totalCost = 0;
		toolTip = "Select those to go through the gate. The first person is free. "+library.getCost(Library.purchaseItems.GATE_TICKET)+" coins each after that.";

		backTexture = library.getTownTR("earth_gate");

		foreTexture = library.getTownTR("guard2");
		if (null != foreTexture) foreTextureRatio = (float)foreTexture.getRegionWidth() / (float)foreTexture.getRegionHeight();

		foreTexture1 = library.getTownTR("guard");
		if (null != foreTexture1) foreTextureRatio1 = (float)foreTexture1.getRegionWidth() / (float)foreTexture1.getRegionHeight();

		Log.i("TownActivity","ftr="+foreTextureRatio+" guardW="+foreTexture.getRegionWidth()+" guardH="+foreTexture.getRegionHeight());

		//Give every character heading for the gate without a position the next free gate position
		Log.i("TownActivity","Assigning characters to Gate positions");
		for (int i=0;i< characters.getPlayers().size();i++) {
			CharacterRenderer curPlayer = characters.getPlayers().get(i);
			if (CharacterStats.activities.GATE == curPlayer.stats.getCurrentActivity()) {
				Log.i("TownActivity",curPlayer.stats.getCharacterName() +" is doing the Gate #"+curPlayer.stats.getActivityPosition());
				// A position of 0 means no gate slot has been given yet. Characters that already
				// have a slot keep it.
				if (0 == curPlayer.stats.getActivityPosition()) {
					int p = characters.getNextGatePosition();
					Log.i("TownActivity", "Setting " + curPlayer.stats.getCharacterName() + " to gate position " + p);
					curPlayer.stats.setCurrentActivity(CharacterStats.activities.GATE, p);

				}
			}
		}
		ali[0] = new ActivityListItem(library, CharacterStats.activities.GATE,aliScale,0,false,CharacterStats.classTypes.NONE,multipleSelected,0, ActivityListItem.trainingTypes.NONE,"join the expedition",library.activeEvents,false);
		// Gate positions are 1-based, so item i shows the character at position i+1.
		ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity,1));

		ali[1] = new ActivityListItem(library,CharacterStats.activities.GATE,aliScale,library.getCost(Library.purchaseItems.GATE_TICKET),false,CharacterStats.classTypes.NONE,multipleSelected,0, ActivityListItem.trainingTypes.NONE,"join the expedition",library.activeEvents,false);
		ali[1].setCharacter(characters.getCharacterDoingActivity(ali[1].activity,1+1));

		ali[2] = new ActivityListItem(library,CharacterStats.activities.GATE,aliScale,library.getCost(Library.purchaseItems.GATE_TICKET),false,CharacterStats.classTypes.NONE,multipleSelected,0, ActivityListItem.trainingTypes.NONE,"join the expedition",library.activeEvents,false);
		ali[2].setCharacter(characters.getCharacterDoingActivity(ali[2].activity,2+1));

		ali[3] = new ActivityListItem(library,CharacterStats.activities.GATE,aliScale,library.getCost(Library.purchaseItems.GATE_TICKET),false,CharacterStats.classTypes.NONE,multipleSelected,0, ActivityListItem.trainingTypes.NONE,"join the expedition",library.activeEvents,false);
		ali[3].setCharacter(characters.getCharacterDoingActivity(ali[3].activity,3+1));
		numAlis = 4;

		//=================
		//Calculate cost of proceeding through the gate
        int qty = 0;
		for (int i=0;i<numAlis;i++){
            if (null != characters.getCharacterDoingActivity(ali[i].activity,i+1)) {
				qty++;
				//first one is free
				if (0 != i) totalCost += library.getCost(Library.purchaseItems.GATE_TICKET);
			}
		}

		// Proceeding needs at least one character and no more cost than the money held. A cost
		// equal to the money is still allowed.
		if (totalCost > library.money || 0 == qty) btnProceedEnabled = false;
		else btnProceedEnabled = true;

		numBanter=2;
		banterType[0]= CharacterStats.activities.GATE;
		banterType[1]= CharacterStats.activities.GATE;
        banterX[0] = relativeWindowWidth *0.60f;
        // The first guard's line sits mid-height at 60% of the width. The second sits at the left
        // guard.
        banterY[0] = 0.5f*relativeWindowHeight;
		banterX[1] = 0.20f*(modifiedScreenAspectRatioRev*relativeWindowHeight);
		banterY[1] = 0.46f*relativeWindowHeight;

		if (library.doingTutorial) {
            if (TutorialObject.actionsRequired.enterGate == tutorialWaitingForAction) {
				tutorialActionTaken = tutorialWaitingForAction;
			}
        }

		//common to all buildings
        buildingSetUp = true;

    }

	private void drawGate() {
		batch.setColor(fullColor);
		batch.begin();

		// The bottom panel's top 5 pixels are overlapped, so the scene starts that much lower.
		int bottomHeight = (int)((bottomPanelTexture.getRegionHeight()-5)*uiScale);
		int drawWidth,drawHeight,backWidth;
        drawWidth = (int)(relativeWindowHeight * modifiedScreenAspectRatioRev + (10f * uiScale));
		if (!usingWideRightPanel) drawWidth = (int)(relativeWindowWidth + (20f * uiScale));

		drawHeight = (int)(relativeWindowHeight + (10f * uiScale));
		// The scene is never shorter than the window minus the visible part of the bottom panel.
		if (drawHeight < (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale))
			drawHeight = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale);
		//only the background is widened on desktop, the guards keep their placement
		backWidth = drawWidth;
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			// On desktop the scene fills exactly from the bottom panel to the top of the window.
			drawHeight = (int)myWindowHeight - bottomHeight;
			// Only the background gets the wider width. The guards are still placed from
			// drawWidth.
			if (drawWidth < (int)(relativeWindowWidth + (20f * uiScale))) backWidth = (int)(relativeWindowWidth + (20f * uiScale));
		}
		batch.draw(backTexture,0,bottomHeight, backWidth,drawHeight);
		batch.draw(foreTexture,drawWidth * 0.05f,relativeWindowHeight*0.15f,relativeWindowHeight*0.6f*foreTextureRatio,relativeWindowHeight*0.6f);
		batch.draw(foreTexture1,drawWidth * 0.4f,0,relativeWindowHeight*0.7f*foreTextureRatio1,relativeWindowHeight*0.7f);

        int startY = (int)(myWindowHeight - (topPanelTexture.getRegionHeight() * originalUIScale) - ali[0].getHeight());
		// Every item is placed using ali[0]'s width and height, so all items are expected to be
		// the same size.
		for (int i=0;i<numAlis;i++) ali[i].draw(batch,(relativeWindowWidth-ali[0].getWidth()),startY-(gap*0.5f+ali[0].getHeight())*i);


		// The batch is only ended if it is still drawing, which avoids ending it twice.
		if (batch.isDrawing()) batch.end();

		// The flag lives in library, so the hint is shown once rather than on every draw.
		if (!library.gaveMessageAboutGateSlot) {
			showMessageAcknowlege("Drag your character to the FREE Gate slot, then tap on PROCEED.",0.80f,0.85f, CalloutWindow.tailTypes.RIGHT);
			library.gaveMessageAboutGateSlot = true;
		}

	}
	private void setupTavern() {
		for (Event e:library.activeEvents) Log.i("TownActivity","setupTavern(): Event="+e.name+" $="+e.priceModifier);

        buildingSpeechTail = CalloutWindow.tailTypes.LEFT;

		int bottomHeight = (int)((bottomPanelTexture.getRegionHeight()-5)*uiScale);
		int drawWidth,drawHeight;
		drawWidth = (int)(relativeWindowHeight * modifiedScreenAspectRatioRev + (10f * uiScale));
		if (!usingWideRightPanel) drawWidth = (int)(relativeWindowWidth + (20f * uiScale));

		drawHeight = (int)(relativeWindowHeight + (10f * uiScale));
		if (drawHeight < (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale))
			drawHeight = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale);
		// These sizes repeat drawTavern's so that the banter lines up with the bartender as drawn
		// on desktop.
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			drawHeight = (int)myWindowHeight - bottomHeight;
		}

		totalCost = 0;
		hideAllBuildingButtons();
		btnRoomsVisible = true;
		btnRoomsEnabled = true;
		btnBackVisible = true;
		btnBackEnabled = true;

		// The rooms button is stacked above the back button with a 15 unit gap, scaled by uiScale.
		btnRoomsY = btnBackY + btnBack.getHeight() + 15*uiScale;
		// The rooms button sits just right of the left panel, less the same 5 pixel overlap.
		btnRoomsX = (int)((leftPanelTexture.getRegionWidth()-5) * uiScale);
		toolTip = "Welcome to the Drunken Rooster. ";

		backTexture = library.getTownTR("bar_back");

		foreTexture = library.getTownTR("bar_front");
		if (null != foreTexture) foreTextureRatio = (float)foreTexture.getRegionWidth() / (float)foreTexture.getRegionHeight();

		foreTexture1 = library.getTownTR("bartender_torso");
        if (null != foreTexture1) foreTextureRatio1 = (float)foreTexture1.getRegionWidth() / (float)foreTexture1.getRegionHeight();

        foreTexture2 = library.getTownTR("bartender_arms");
        if (null != foreTexture2) foreTextureRatio2 = (float)foreTexture2.getRegionWidth() / (float)foreTexture2.getRegionHeight();

		headTexture = library.getTownTR("bartender_head");
        if (null != headTexture) headTextureRatio = (float)headTexture.getRegionWidth() / (float)headTexture.getRegionHeight();

        headBlinkTexture = library.getTownTR("bartender_head_blink");

        //Setup Banter
        setupBuildingBanter(CharacterStats.activities.DRINKING, CharacterStats.activities.NONE,CharacterStats.activities.RECRUIT,
                CharacterStats.activities.TAVERN, CharacterStats.activities.RECRUIT_TAVERN,false);

        if (noCharacter) {
			// These textures are cleared so that drawTavern's null checks skip the bartender. The
			// bar front and the background are still drawn.
			foreTexture1 = null;
			foreTexture2 = null;
			headTexture = null;
			headBlinkTexture = null;
			// This replaces the welcome text rather than adding to it.
			toolTip = "The Barkeep isn't in but you can still get a room upstairs. ";
		}
		else {
			if (canMain) toolTip += "Plenty of ale to be had. ";
			else toolTip += "Sorry, no ale currently. ";
			toolTip += "Cheap lodging upstairs.";
		}
		// The NPC list is shown only when recruiting is possible and the list exists.
		if (canSkill && null != npcListView) npcListView.visible = true;

		// The last argument disables the item: drinking when canMain is false, hiring when
		// canSkill is false.
		ali[0] = new ActivityListItem(library,CharacterStats.activities.DRINKING,aliScale,library.getCost(Library.purchaseItems.DRINKING),true,CharacterStats.classTypes.NONE,false,0, ActivityListItem.trainingTypes.NONE,"drink",library.activeEvents,!canMain);
		ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));

		ali[1] = new ActivityListItem(library,CharacterStats.activities.FEED_NORMAL,aliScale,library.getCost(Library.purchaseItems.FEED_NORMAL),false,CharacterStats.classTypes.NONE,false,0, ActivityListItem.trainingTypes.NONE,"eat a meal",library.activeEvents,false);
		ali[2] = new ActivityListItem(library,CharacterStats.activities.RECRUIT,aliScale,library.getCost(Library.purchaseItems.RECRUIT),true,CharacterStats.classTypes.NONE,true,0, ActivityListItem.trainingTypes.NONE,"hire them",library.activeEvents,!canSkill);
		ali[3] = new ActivityListItem(library,CharacterStats.activities.DISMISS,aliScale,library.getCost(Library.purchaseItems.DISMISS),true,CharacterStats.classTypes.NONE,false,0, ActivityListItem.trainingTypes.NONE,"dismiss them from your party",library.activeEvents,false);
		numAlis = 4;

		//For each line, set the screen position
		for (int i = 0; i< numBanter; i++) {
			banterX[i] = 0.33f*(modifiedScreenAspectRatioRev*drawHeight);
            // The banter sits at the top of the torso (0.25 + 0.35 of drawHeight) plus half a head
            // height (0.11). With bottomHeight 100 and drawHeight 1000, that is 100 + 250 + 350 +
            // 110 = 810.
            banterY[i] = (int)(bottomHeight+(0.25f*drawHeight)+(0.35f*drawHeight)+(0.22f*drawHeight * 0.5f));
            // On screens with an aspect ratio of 0.52 or less, the banter is lowered by three
            // quarters of the bottom panel height.
            if (0.52f >= screenAspectRatio) banterY[i] -= (int)((bottomPanelTexture.getRegionHeight()-5) * 0.75f * uiScale);
        }

		for (int i = 0; i< numClosed; i++) {
			closedX[i] = 0.33f*(relativeWindowHeight*modifiedScreenAspectRatioRev);
            closedY[i] = (int)(bottomHeight+(0.25f*drawHeight)+(0.35f*drawHeight)+(0.22f*drawHeight * 0.5f));
        }

		for (int i = 0; i< numPromote; i++) {
			promoteX[i] = (relativeWindowHeight*modifiedScreenAspectRatioRev)*0.33f;
            promoteY[i] = (int)(bottomHeight+(0.25f*drawHeight)+(0.35f*drawHeight)+(0.22f*drawHeight * 0.5f));
        }


		if (library.doingTutorial) {
            if (TutorialObject.actionsRequired.enterTavern == tutorialWaitingForAction) {
				tutorialActionTaken = tutorialWaitingForAction;
			}
        }

		//common to all buildings
        buildingSetUp = true;
    }
	private void drawTavern() {
		batch.setColor(fullColor);
		batch.begin();

		int bottomHeight = (int)((bottomPanelTexture.getRegionHeight()-5)*uiScale);
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID && (screenAspectRatio <= 0.52)) {
            // On narrow Android screens the scene starts lower. The product is truncated back to
            // an int, so 95 becomes 47. setupTavern does not halve it, so its banter positions use
            // the full height.
            bottomHeight *= 0.50f;
        }
		int drawWidth,drawHeight,bodyWidth;
		drawWidth = (int)(relativeWindowHeight * modifiedScreenAspectRatioRev + (10f * uiScale));
		if (!usingWideRightPanel) drawWidth = (int)(relativeWindowWidth + (20f * uiScale));

		drawHeight = (int)(relativeWindowHeight + (10f * uiScale));
		if (drawHeight < (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale))
			drawHeight = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale);
		//width used to place the bar front and the bartender
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			drawHeight = (int)myWindowHeight - bottomHeight;
			// On desktop the bar front and the bartender keep a width tied to the height, while
			// only the background is stretched to fill the panel.
			bodyWidth = (int)(drawHeight*screenAspectRatioRev + (10f * uiScale));
			if (drawWidth < (int)(relativeWindowWidth + (20f * uiScale))) drawWidth = (int)(relativeWindowWidth + (20f * uiScale));
		} else {
			bodyWidth = drawWidth;
		}
		batch.draw(backTexture,0,bottomHeight+0, drawWidth,drawHeight);
		//=== Body positioning ===
		//Torso
		float torsoWidth = drawHeight*0.35f*foreTextureRatio1;
		// Torso, arms and head are all centred on the same point, a quarter of bodyWidth from the
		// left.
		float torsoX = (bodyWidth*0.25f) - (torsoWidth * 0.5f);
		float torsoH = drawHeight*0.35f;
		float torsoY = bottomHeight + (drawHeight*0.25f);
		if (null != foreTexture1) batch.draw(foreTexture1,torsoX,torsoY, torsoWidth, torsoH);
		// The bar front is drawn after the torso and before the arms, so it hides the lower torso
		// while the arms stay on top of the counter. Changing this order changes what overlaps.
		if (null != foreTexture) batch.draw(foreTexture,0,bottomHeight, bodyWidth,drawHeight);
		//Arms
		float armsWidth = drawHeight*0.35f*foreTextureRatio2;
		float armsX = (bodyWidth*0.25f) - (armsWidth * 0.5f);
		float armsH = drawHeight*0.35f;
		float armsY = bottomHeight + (drawHeight*0.29f);
		if (null != foreTexture2) batch.draw(foreTexture2,armsX,armsY, armsWidth, armsH);
		//Head
		float headWidth = drawHeight*0.22f*headTextureRatio;
		float headX = (bodyWidth*0.25f) - (headWidth * 0.5f);
		float headH = drawHeight*0.22f;
		// The head overlaps the top of the torso by a quarter of its own height.
		float headY = torsoY + torsoH - (headH*0.25f);

		// Blinking needs both head textures. With only the plain head it is always drawn
		// open-eyed, and with none the head is skipped.
		if (null != headTexture && null != headBlinkTexture) {
			if (!blink)
				batch.draw(headTexture, headX, headY, headWidth, headH);
			else
				batch.draw(headBlinkTexture, headX, headY, headWidth, headH);
		} else {
			if (null != headTexture) batch.draw(headTexture,headX,headY, headWidth, headH);
		}

		//Draw drink and recruit buttons on right
		int startY = (int)(myWindowHeight - (topPanelTexture.getRegionHeight() * originalUIScale) - ali[0].getHeight());
		ali[0].draw(batch,relativeWindowWidth-ali[0].getWidth(),startY);
		// Only ali[1] is drawn here, below ali[0], one step of half a gap plus an item height
		// further down.
		for (int i=1;i<2;i++) ali[i].draw(batch,(relativeWindowWidth-ali[0].getWidth()),startY-(gap*0.5f+ali[0].getHeight())*i);

		int startY2 = (int)(bottomPanelTexture.getRegionHeight() * uiScale);
		// From ali[2] on, the items stack upward from the top of the bottom panel instead of down
		// from the top panel.
		for (int i=2;i<numAlis;i++) ali[i].draw(batch,(relativeWindowWidth-ali[0].getWidth()),startY2+(gap*0.5f+ali[0].getHeight())*(i-2));


		if (batch.isDrawing()) batch.end();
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
            if (characters.getPlayers().get(c).stats.activityBlocked(library, CharacterStats.activities.JOBS)) {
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
        int backWidth = (int)(relativeWindowHeight * modifiedScreenAspectRatioRev + 10f * uiScale);

        // Otherwise the background spans the whole left area plus 20 * uiScale.
        if(!usingWideRightPanel){
            backWidth = (int)(relativeWindowWidth + 20f * uiScale);
        }

        int backHeight = (int)(relativeWindowHeight + uiScale * 10f);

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
                drawWidth = (int)(relativeWindowWidth + uiScale * 20f);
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

        int backWidth = (int)(relativeWindowHeight * modifiedScreenAspectRatioRev + 10f * uiScale);

        if(!usingWideRightPanel){
            backWidth = (int)(relativeWindowWidth + 20f * uiScale);
        }

        int backHeight = (int)(relativeWindowHeight + uiScale * 10f);

        if(backHeight < myWindowHeight - ((float)bottomPanelTexture.getRegionHeight() - 5f) * uiScale){
            backHeight = (int)(myWindowHeight - ((float)bottomPanelTexture.getRegionHeight() - 5f) * uiScale);
        }

        // The drawn background width may differ from backWidth, which still places the foreground
        int drawWidth = backWidth;

        // On desktop the background fills the height above the bottom panel and is at least as wide as the left area:
        if(ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP){
            backHeight = (int)myWindowHeight - bottomHeight;

            if(backWidth < relativeWindowWidth + 20 * uiScale){
                drawWidth = (int)(relativeWindowWidth + uiScale * 20f);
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
        batch.draw(backTexture, 0f, myBottomPanelHeight, myBackWidth, myRightPanelHeight);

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
        batch.draw(backTexture, 0f, myBottomPanelHeight, myRightPanelWidth, myRightPanelHeight);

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

        batch.draw(backTexture, 0f, myBottomPanelHeight, myBackWidth, myRightPanelHeight);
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
    } //size of activity items
 //gap between activity items
 //cost of all the items in list
 //location of bubble
 //location of bubble
 //how many messages
 //location of bubble
 //location of bubble
 //how many messages
 //location of bubble
 //location of bubble
 //how many messages
 //activities on this map
 //-1 when no lightning strike
 //for the banker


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

    /**
     * Returns at once when there is no character info dialog or it is hidden. Otherwise it also
     * runs the sub-views the dialog opens: the give-to selector, the portrait and the item
     * close-up.
     */
    public void updateCharacterInfoDialog() {

        if (ciDialog == null) {return;}
        if (!ciDialog.isVisible()) {return;}

        // The dialog is marked as set up before anything else, so this block runs once per opening
        // even though this method runs every frame.
        if (!ciDialog.wasSetUp()) {
            Log.i("TownActivity", "setting up Character Info Dialog.");
            ciDialog.markAsSetUp();
            if (tipWindow != null) {tipWindow.hide();}
            // During the tutorial the multiplexer keeps input instead of the stage.
            if (!library.doingTutorial) {
                setStageAsInputProcessor();
            }
            ciDialog.showAndCenter(stage);
            Gdx.graphics.requestRendering();
            if (library.doingTutorial) {
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog) {
                    tutorialActionTaken = TutorialObject.actionsRequired.openCharacterInfoDialog;
                }
            }
        }

        if (!ciDialog.needToCloseDialog()) {
            stage.act(Gdx.graphics.getDeltaTime());
            try {
                stage.draw();
            } catch (Exception err) {
                // Drawing errors are swallowed so one bad frame does not stop the screen. Only the
                // first error is logged; the flag is cleared when the dialog closes, so the next
                // opening logs again.
                if (!cdinfoError) {
                    Log.i("TownActivity", "Error while drawing CharacterInfoDialog: " + err.toString());
                }
                cdinfoError = true;
            }
            if (ciDialog.showingCharacterSelector) {
                // The character selector has two phases: the first frame builds the list and shows
                // the callout, and later frames draw it or tear it down.
                if (!ciDialog.characterSelectorSetUp) {
                    ciDialog.characterSelectorSetUp = true;
                    ArrayList<CharacterRenderer> giveList = new ArrayList<>();
                    for (int i = 0; i < characters.getPlayers().size(); i++) {
                        CharacterRenderer newPlayer = characters.getPlayers().get(i);
                        // Players are matched by id, so the character whose dialog is open is left
                        // out. With only one player the list is empty but the callout is still
                        // shown.
                        if (! newPlayer.getId().equals(ciDialog.getCurrentCharacter().getId())) {
                            giveList.add(newPlayer);
                            Log.i("TownActivity", newPlayer.stats.getCharacterName() + " added to give list");
                        }

                    }
                    tipWindow.showBackButton(false);
                    tipWindow.hideCheckbox();
                    tipWindow.setFontSize(speechSize);
                    tipWindow.setText("XCXGive to:");
                    tipWindow.setTail(false);
                    tipWindow.setTailType(CalloutWindow.tailTypes.NONE);
                    // The list is half of rightEdge wide and centred on the screen: with rightEdge
                    // 1280 and height 720 it is 640 wide at (640, 360).
                    tipWindow.setCharacterList(giveList, charListSize, rightEdge * .5f, true, true);
                    tipWindow.setPosition((int) (rightEdge * 0.5f), (int) (myWindowHeight * 0.5f));
                    tipWindow.disableAutoHide();
                    tipWindow.show();
                    // Input goes back to the multiplexer rather than the stage while the selector
                    // is showing.
                    Gdx.input.setInputProcessor(multiplexer);
                } else {
                    if (!ciDialog.needToCloseCharacterSelector) {
                        tipWindow.draw(batch,Gdx.graphics.getDeltaTime());
                    } else {
                        ciDialog.showingCharacterSelector = false;
                        tipWindow.hide();
                        setStageAsInputProcessor();
                    }
                }
            } else if (ciDialog.showingCharacterPortrait) {
                if (!ciDialog.characterPortraitSetUp) {
                    ciDialog.characterPortraitSetUp = true;

                    // One DataDialog is kept and re-initialised with init() for each use. The
                    // portrait page is 0.6 of rightEdge wide and full height: 768 x 720 for a 1280
                    // x 720 window.
                    if (dataDialog == null) {
                        dataDialog = new DataDialog(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 1.0f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PORTRAIT, null, ciScale, false, false);
                    } else {
                        dataDialog.init(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 1.0f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PORTRAIT, null, ciScale, false, false);
                    }
                    dataDialog.setSelectedCharacter(ciDialog.selectedCharacter);
                    dataDialog.refreshDisplay();
                    setStageAsInputProcessor();

                } else {
                    if (!ciDialog.needToCloseCharacterPortrait) {
                        updateDataDialog();
                        // When the data dialog is gone, the portrait flags are cleared so the next
                        // request runs the set-up again, and ciDialog is shown again and takes
                        // input back.
                        if (dataDialog == null || !dataDialog.isVisible()) {
                            Log.i("TownActivity", "dataDialog is null, giving control back to ciDialog. ");
                            ciDialog.showingCharacterPortrait = false;
                            ciDialog.characterPortraitSetUp = false;
                            ciDialog.showAndCenter(stage);
                            setStageAsInputProcessor();
                            Gdx.graphics.requestRendering();
                        }
                    }
                }

            } else if (ciDialog.showingCloseupPic) {
                if (!ciDialog.closeupPicSetUp) {
                    ciDialog.closeupPicSetUp = true;
                    if (dataDialog == null) {
                        // The close-up page is shorter and scaled down: 0.8 of the height and 0.9
                        // of ciScale, so 768 x 576 for a 1280 x 720 window.
                        dataDialog = new DataDialog(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 0.8f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PICTURE, null, ciScale * 0.9f, false, false);
                    } else {
                        dataDialog.init(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 0.8f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PICTURE, null, ciScale * 0.9f, false, false);
                    }
                    Log.i("TownActivity", "The id of the selected item from ciDialog is " + ciDialog.getSelectedInventoryItemId());
                    Log.i("TownActivity", "the original spot is " + ciDialog.getSelectedInventoryId());
                    if (ciDialog.getCurrentCharacter() != null) {

                        Log.i("TownActivity", "current character info " + ciDialog.getCurrentCharacter().stats.getCharacterName());
                        InventoryItem item = ciDialog.getSelectedInventoryItem();
                        if (item != null) {
                            Log.i("TownActivity", "item name is " + item.getName());
                            // Armor that has an alternate thumbnail is shown flipped when the
                            // wearer's gender is "Female".
                            Boolean flipped = false;
                            if (item.armor != null) {
                                if (item.armor.usesAltThumbnail() && ciDialog.getCurrentCharacter().stats.gender.equals("Female")) {
                                    flipped = true;
                                }
                            }
                            // Items that are neither weapon nor armor take their picture from the
                            // "inventory" atlas by thumbnail name.
                            if (item.weapon == null && item.armor==null) {
                                dataDialog.setPicture(ScreenManager.getInstance().getLibrary().getAtlasTextureRegion("inventory", item.getThumbnailName()), item.getDescription(library), item.getRarity());
                            } else {
                                dataDialog.setPicture(item.getItemThumbnail(flipped), item.getDescription(library), item.getRarity());
                            }
                        } else {
                            Log.i("TownActivity", "couldn't get inventory item");
                        }
                    }
                    dataDialog.refreshDisplay();
                    setStageAsInputProcessor();
                } else {
                    if (!ciDialog.needToCloseCloseupPic) {
                        updateDataDialog();
                        if (dataDialog == null || !dataDialog.isVisible()) {
                            Log.i("TownActivity", "dataDialog is null, giving control back to ciDialog. ");
                            dataDialog.clearPicture();
                            ciDialog.showingCloseupPic = false;
                            ciDialog.closeupPicSetUp = false;
                            ciDialog.showAndCenter(stage);
                            setStageAsInputProcessor();
                            Gdx.graphics.requestRendering();
                        }
                    }
                }
            }
            // This check runs on every frame the dialog stays open, not only on the set-up frame.
            if (library.doingTutorial) {
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog) {
                    tutorialActionTaken = TutorialObject.actionsRequired.openCharacterInfoDialog;
                }
            }
        } else {
            Log.i("TownActivity", "kill character info dialog. ");
            ciDialog.closeDialog();
            cdinfoError = false;

            //check for any changes to inventory
            //if changed, update carryweight
            Log.i("TownActivity","upgradeDialogOpen:" + upgradeDialogOpen());
            // Carry weight and portraits are rebuilt only for characters whose inventory changed.
            // Clearing the flag keeps the next close from doing it again.
            for (int i = 0; i < characters.getCharacters().size(); i++) {
                CharacterRenderer tmpCharacter = characters.getCharacters().get(i);
                if (tmpCharacter.inventoryChanged) {
                    tmpCharacter.calculateCarryWeight();
                    tmpCharacter.retrieveFullBodyPortrait();
                    tmpCharacter.retrievePortrait();
                    tmpCharacter.inventoryChanged = false;
                }
            }
            // An upgrade dialog that was open before this one is shown again and keeps stage
            // input. Otherwise input returns to the multiplexer.
            if (upgradeDialogOpen()) {
                //if an upgrade dialog was opened, go back to it
                upDialog.show(stage);
                setStageAsInputProcessor();

            } else {
                Gdx.input.setInputProcessor(multiplexer);
            }
            Gdx.graphics.requestRendering();

        }
    }


    /**
     * Returns at once when there is no data dialog or it is hidden. Callers check isVisible()
     * afterwards to know whether it closed during this call.
     */
    public void updateDataDialog() {
        if (dataDialog == null) {
            return;
        }
        if (!dataDialog.isVisible()) {
            return;
        }


        // Stage input is set before show(), so the dialog's first frame already receives touches.
        if (!dataDialog.wasSetUp()) {
            Log.i("TownActivity", "setting up Data Dialog.");
            dataDialog.markAsSetUp();
            setStageAsInputProcessor();
            dataDialog.show(stage);
            Gdx.graphics.requestRendering();
        }

        if (!dataDialog.needToCloseDialog()) {
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
        } else {
            Log.i("TownActivity", "kill data dialog. ");
            dataDialog.closeDialog();
            Gdx.graphics.requestRendering();
        }
    }

    public void updateContainerDialog() {
        if (conDialog == null) {
            return;
        }
        if (!conDialog.isVisible()) {
            return;
        }

        if (!conDialog.wasSetUp()) {
            Log.i("TownActivity", "setting up Container Dialog.");
            // pauseAction stays true for as long as the container is open and is cleared only on
            // close.
            pauseAction = true;
            if (tipWindow != null) {

                tipWindow.hide();
            }
            updateInventoryQuestFlags();

            Gdx.graphics.requestRendering();
            conDialog.markAsSetUp();
            setStageAsInputProcessor();
            conDialog.show(stage);
        }

        if (!conDialog.needToCloseDialog()) {
            conDialog.update();
            if (conDialog.needRefesh) {
                conDialog.refreshDisplay();
            }
            // Stage input is set again on every frame while the container is open.
            setStageAsInputProcessor();
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
        } else {
            Log.i("TownActivity", "kill container dialog. ");

            conDialog.closeDialog();
            tipWindow.hide();
            pauseAction = false;
            // Another open dialog keeps stage input. Otherwise input returns to the multiplexer.
            if (isDialogOpen()) {
                setStageAsInputProcessor();
            } else {
                Gdx.input.setInputProcessor(multiplexer);
            }
            // The DLC chest button is recomputed on close because the contents may have changed.
            btnDLCChestEnabled = library.anyDLCItems();
            // Continuous rendering is switched back on when the container closes.
            Gdx.graphics.setContinuousRendering(true);
            Gdx.graphics.requestRendering();
        }
    }

    public void updateBuySellWindow() {
        if (bsDialog == null) {
            return;
        }
        if (!bsDialog.isVisible()) {
            return;
        }

        if (!bsDialog.wasSetUp()) {
            Log.i("TownActivity", "setting up Buy/Sell Dialog.");
            bsDialog.markAsSetUp();
            if (!library.doingTutorial) {
                if (tipWindow!=null) {tipWindow.hide();}
            }
            // Carry weight is recomputed for every character before trading starts, not only for
            // changed ones.
            for (int i = 0; i < characters.getCharacters().size(); i++) {
                characters.getCharacters().get(i).calculateCarryWeight();
            }
            updateInventoryQuestFlags();
            // In the tutorial the close button is disabled until the task is done, and input stays
            // with the multiplexer.
            if (! library.doingTutorial) {
                setStageAsInputProcessor();
            } else {
                //disable the close button until the user has completed the task
                bsDialog.preventClose = true;
                Gdx.input.setInputProcessor(multiplexer);
            }
            bsDialog.show(stage);
            Gdx.graphics.requestRendering();
        }

        if (!bsDialog.needToCloseDialog()) {
            stage.act(Gdx.graphics.getDeltaTime());
            bsDialog.update();
            // A pending refresh is applied before stage.draw(), so the change appears this frame.
            if (bsDialog.needRefesh) {
                bsDialog.refreshDisplay();
            }
            stage.draw();


            if (bsDialog.showingCloseupPic) {
                if (!bsDialog.closeupPicSetUp) {
                    bsDialog.closeupPicSetUp = true;
                    if (dataDialog == null) {
                        dataDialog = new DataDialog(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 0.8f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PICTURE, null, ciScale * 0.9f, false, false);
                    } else {
                        dataDialog.init(camera, (int) (rightEdge * 0.6f), (int) (myWindowHeight * 0.8f), ScreenManager.getInstance().getAssetManager(), library, DataDialog.displayPages.PICTURE, null, ciScale * 0.9f, false, false);
                    }
                    Log.i("TownActivity", "The id of the selected item from ciDialog is " + bsDialog.getSelectedInventoryItemId());
                    if (bsDialog.getCurrentCharacter() != null) {

                        Log.i("TownActivity", "current character info " + bsDialog.getCurrentCharacter().stats.getCharacterName());
                        InventoryItem item = bsDialog.getSelectedInventoryItem();
                        if (item != null) {
                            Log.i("TownActivity", "item name is " + item.getName());
                            Boolean flipped = false;
                            if (item.armor != null) {
                                // The gender check here uses the character selected in
                                // bsDialog.ilv, not getCurrentCharacter().
                                if (item.armor.usesAltThumbnail() && bsDialog.ilv.selectedCharacter.stats.gender.equals("Female")) {
                                    flipped = true;
                                }
                            }
                            if (item.weapon == null && item.armor==null) {
                                dataDialog.setPicture(ScreenManager.getInstance().getLibrary().getAtlasTextureRegion("inventory", item.getThumbnailName()), item.getDescription(library), item.getRarity());
                            } else {
                                dataDialog.setPicture(item.getItemThumbnail(flipped), item.getDescription(library), item.getRarity());
                            }
                        } else {
                            Log.i("TownActivity", "couldn't get inventory item");
                        }
                    }
                    dataDialog.refreshDisplay();
                    setStageAsInputProcessor();
                } else {
                    if (!bsDialog.needToCloseCloseupPic) {
                        updateDataDialog();
                        // When the picture closes, the close-up flags are reset and the buy/sell
                        // window is shown again with stage input.
                        if (dataDialog == null || !dataDialog.isVisible()) {
                            Log.i("TownActivity", "dataDialog is null, giving control back to ciDialog. ");
                            dataDialog.clearPicture();
                            bsDialog.showingCloseupPic = false;
                            bsDialog.closeupPicSetUp = false;
                            bsDialog.show(stage);
                            setStageAsInputProcessor();
                            Gdx.graphics.requestRendering();
                        }
                    }
                }

            } else {

                // The layaway prompt replaces the normal button handling until it is answered.
                if (!bsDialog.showingLayawayPrompt) {
                    // In the tutorial all three buttons are disabled, and then only the one the
                    // tutorial is waiting for is enabled. This is recomputed every frame.
                    if (library.doingTutorial) {
                        bsDialog.disableBuy = true;
                        bsDialog.disableSell = true;
                        bsDialog.disableLayaway = true;
                        if (tutorialWaitingForAction == TutorialObject.actionsRequired.clickSell) {
                            bsDialog.disableSell = false;
                        }
                        if (tutorialWaitingForAction == TutorialObject.actionsRequired.clickBuy) {
                            bsDialog.disableBuy = false;
                        }
                    }
                    // A matching action is recorded once and then cleared to NONE, so it is not
                    // counted again on later frames. Input returns to the multiplexer for the
                    // tutorial's next step.
                    if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.clickSell && bsDialog.actionTaken == TutorialObject.actionsRequired.clickSell) {
                        tutorialActionTaken = TutorialObject.actionsRequired.clickSell;
                        bsDialog.actionTaken = TutorialObject.actionsRequired.NONE;
                        Gdx.input.setInputProcessor(multiplexer);


                    }
                    if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.clickBuy && bsDialog.actionTaken == TutorialObject.actionsRequired.clickBuy) {
                        tutorialActionTaken = TutorialObject.actionsRequired.clickBuy;
                        bsDialog.actionTaken = TutorialObject.actionsRequired.NONE;
                        Gdx.input.setInputProcessor(multiplexer);
                    }
                    if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.equipWeapon && bsDialog.actionTaken == TutorialObject.actionsRequired.equipWeapon) {
                        tutorialActionTaken = TutorialObject.actionsRequired.equipWeapon;
                        bsDialog.actionTaken = TutorialObject.actionsRequired.NONE;
                        Gdx.input.setInputProcessor(multiplexer);
                    }
                } else if (!bsDialog.calledThePrompt) {
                    // Only the first merchant found is used. calledThePrompt is set just before
                    // the confirm dialog opens so the prompt appears once and not every frame; if
                    // no merchant or item is found it stays false and the lookup runs again next
                    // frame.
                    CharacterRenderer tmp = library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT).get(0);
                    if (tmp != null) {
                        InventoryItem theItem = tmp.getInventoryItem(bsDialog.milv.si.selectedId);
                        if (theItem != null) {
                            // pendingAction records that the confirm dialog's answer belongs to
                            // the layaway prompt. Closing the shop resets it to NOTHING.
                            pendingAction = actions.PROMPT_LAYAWAY_ITEM;
                            bsDialog.calledThePrompt = true;
                            library.playSound("open");
                            this.showConfirmDialog("Layaway allows you to reserve weapons or armor for 12 months. There is a 10% deposit required immediately, which will be applied toward the purchase price when you finally buy. If you do not purchase within the time period the item will be returned to normal inventory where it is subject to sale or removal and you will not be refunded your deposit. Note that if an item goes on sale later, your full deposit will be applied toward the sale price. \n\nDo you want to pay " + bsDialog.getLayawayCost(theItem) + " coins now and put the " + theItem.getDescription(library) + " on layaway?", ConfirmDialog.widthTypes.EXTRA_WIDE, false);
                        } else bsDialog.calledThePrompt = false;

                    } else bsDialog.calledThePrompt = false;

                }
            }

        } else {
            Log.i("TownActivity", "kill buy/sell dialog. ");
            if (library.doingTutorial) {
                // Finishing the tutorial's closeMerchant step also clears the building selection
                // and hides the buy button.
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.closeMerchant) {
                    tutorialActionTaken = TutorialObject.actionsRequired.closeMerchant;
                    currentBuilding = null;
                    btnBuyVisible = false;
                    selectedBuilding = null;
                }
            }

            bsDialog.closeDialog();
            tipWindow.hide();

            for (int i = 0; i < characters.getCharacters().size(); i++) {
                CharacterRenderer tmpCharacter = characters.getCharacters().get(i);
                if (tmpCharacter.inventoryChanged) {
                    tmpCharacter.calculateCarryWeight();
                    tmpCharacter.retrieveFullBodyPortrait();
                    tmpCharacter.retrievePortrait();
                    tmpCharacter.inventoryChanged = false;
                }
            }

            library.playSound("click3");
            Gdx.input.setInputProcessor(multiplexer);
            hasNugget = false;
            mainCharacterHasLoot = false;
            mainCharacterOwnsWeapon = characters.getMainPlayer().ownsAWeapon(true);


            // The "gold nugget" check runs only at level 1. At higher levels hasNugget stays false
            // after close.
            if (characters.getMainPlayer().stats.level == 1) {
                for (InventoryItem item : characters.getMainPlayer().getInventory()) {
                    if (item.getName().equals("gold nugget")) {
                        hasNugget = true;
                    }
                }
            }
            // Closing the shop clears the building state, resets pendingAction and
            // firstJobToDisplay, and then calls advanceHours().
            triggerScreenWipe = true;
            hideAllBuildingButtons();

            selectedBuilding = null;
            currentBuilding = null;
            buildingSetUp = false;
            pendingAction = actions.NOTHING;
            advanceHours();
            firstJobToDisplay = 0;
            Gdx.graphics.requestRendering();
        }
    }

    public void updateSplitLootWindow()
    {
        if(lootDialog == null)
            return;

        if(!lootDialog.wasSetUp())
        {
            Log.i("TownActivity", "setting up Split Loot Dialog.");

            // Marked before showing, so this setup branch runs only once per dialog.
            lootDialog.markAsSetUp();

            if(tipWindow != null)
                tipWindow.hide();

            // The stage must take input before the dialog is shown, or the dialog cannot be
            // clicked.
            setStageAsInputProcessor();
            lootDialog.show(stage);

            Gdx.graphics.requestRendering();
        }

        // While the dialog is open, each frame only acts and draws. The closing steps below run
        // once needToCloseDialog turns true.
        if(!lootDialog.needToCloseDialog())
        {
            stage.act(Gdx.graphics.getDeltaTime());

            lootDialog.update();

            if(lootDialog.needRefresh)
            {
                lootDialog.refreshDisplay();
            }

            stage.draw();

            return;
        }

        Log.i("TownActivity", "kill split loot dialog. ");

        // Read the shares before the dialog is disposed and nulled. returnFromCombat uses these
        // fields when more than one player returned.
        lootPlayerDeduction = lootDialog.getPlayerDeduction();
        lootPlayerShare = lootDialog.getShare(true);
        lootShare = lootDialog.getShare(false);

        lootDialog.dispose();
        lootDialog = null;

        tipWindow.hide();

        library.playSound("click3");

        Gdx.input.setInputProcessor(multiplexer);

        // Set the action before starting the wait screen, so returnFromCombat runs once the wait
        // screen is done.
        pendingAction = actions.RETURN_FROM_COMBAT;

        startWaitScreen("Ending Month ... Please Wait");

        Gdx.graphics.requestRendering();
    }

    public void updateGateSelectWindow()
    {
        if(gateDialog == null)
            return;

        if(!gateDialog.isVisible())
            return;

        if(!gateDialog.wasSetUp())
        {
            Log.i("TownActivity", "setting up Gate Select Dialog.");

            gateDialog.markAsSetUp();

            if(tipWindow != null)
                tipWindow.hide();

            setStageAsInputProcessor();
            gateDialog.show(stage);

            Gdx.graphics.requestRendering();
        }

        // While a download is running, the progress bar and the download stage advance once per
        // frame.
        if(gateDialog.downloadStage != GateSelectDialog.downloadStages.NOTHING)
        {
            gateDialog.updateProgress(Gdx.graphics.getDeltaTime());
            processExpansionDownload();
            gateDialog.refreshDisplay();
        }

        if(!gateDialog.needToCloseDialog())
        {
            stage.act(Gdx.graphics.getDeltaTime());

            // A settings refresh rebuilds the dialog at the current size. The new dialog has not
            // been set up yet, so this frame skips update and draw.
            if (ScreenManager.getInstance().getGameSettings().doSettingsRefresh() && !ScreenManager.getInstance().getGame().isUsingSteam())
            {
                float scale = myWindowHeight * 1;

                gateDialog = null;

                gateDialog = new GateSelectDialog((int) gtWidth, (int) scale, gtScale);

                return;
            }

            gateDialog.update();

            if(gateDialog.needsRefresh())
                gateDialog.refreshDisplay();

            stage.draw();

            // A pending confirm message is shown once, guarded by setupConfirm. Input goes to the
            // multiplexer while the confirm dialog is up. Once it is hidden, the message is
            // cleared, the gate list is rebuilt and the stage takes input again.
            if(!gateDialog.confirmMessage.equals(""))
            {
                if(!gateDialog.setupConfirm)
                {
                    showConfirmDialog(gateDialog.confirmMessage, ConfirmDialog.widthTypes.FULL_SCREEN, true);

                    gateDialog.setupConfirm = true;

                    Gdx.input.setInputProcessor(multiplexer);
                }
                else if(!confirmDialog.isVisible())
                {
                    gateDialog.confirmMessage = "";

                    gateDialog.setupGateListTable();

                    setStageAsInputProcessor();
                }

            }
            else
            {
                // With no confirm message pending, input follows whichever dialog is visible.
                if(confirmDialog.isVisible())
                    Gdx.input.setInputProcessor(multiplexer);
                else
                    setStageAsInputProcessor();
            }

            return;
        }

        Log.i("TownActivity", "kill gate select dialog. ");

        int worldBonus = 0;
        String world = gateDialog.getSelection();

        Log.i("TownActivity", "world selected = " + world);

        if(gateDialog.randomWorld)
        {
            world = gateDialog.getRandomWorld();
            // Choosing a random gate is rewarded by the number of other open worlds. Example: 4
            // open worlds give (4 - 1) * 2 = 6, and a single open world gives 0.
            worldBonus = (gateDialog.numOpenWorlds-1) * 2;
            Log.i("TownActivity", "random world selected = " + world + " bonus=" + worldBonus);
        }

        gateDialog.closeDialog();

        tipWindow.hide();

        library.playSound("click3");

        Gdx.input.setInputProcessor(multiplexer);

        Gdx.graphics.requestRendering();

        if(!world.equals("")) // user selected a world, not closed and canceled out of dialog
            enterGate(world, worldBonus);
    }

    /**
     * Advances the expansion download by one stage per call. The order is START,
     * DELETE_EXISTING_ZIP, DOWNLOAD, WAIT_FOR_DOWNLOAD_FINISH, UNZIP, LOAD, SAVE_SETTINGS, DONE,
     * then NOTHING. Any failure drops straight to NOTHING, stops the progress bar and shows the
     * message.
     */
    public void processExpansionDownload()
    {
        if(gateDialog == null)
            return;

        if(!gateDialog.isVisible())
            return;

        Log.i("TownActivity", "processExpansionDownload(): " + gateDialog.downloadStage.toString());

        // Paths are built from downloadingDesig before the switch. START sets it, so only the
        // later stages use the new designation.
        String world = gateDialog.downloadingDesig;
        Boolean isSteamBranch = false;
        String gameFile = "idc_expansion_" + world + ".zip";
        String gamePath = "data/expansion/expansion_" + world + "/";
        String message;

        switch(gateDialog.downloadStage)
        {
            case START:
                // Lowercased so the zip name and folder path use lowercase.
                gateDialog.downloadingDesig = gateDialog.si.selectedId.toLowerCase();
                gateDialog.startProgress(40.0f);
                gateDialog.downloadStage = GateSelectDialog.downloadStages.DELETE_EXISTING_ZIP;
                break;
            case DELETE_EXISTING_ZIP:
                // Removing a leftover zip forces a fresh download unless the library flag says to
                // keep it.
                if(!library.DONT_DELETE_EXISTING_ZIP_FILE)
                {
                    if(Gdx.files.local(gamePath + gameFile).exists())
                    {
                        Gdx.files.local(gamePath + gameFile).delete();
                    }
                }
                gateDialog.updateProgressMinimum(0.1f);
                gateDialog.downloadStage = GateSelectDialog.downloadStages.DOWNLOAD;
                break;
            case DOWNLOAD:
                if(!Gdx.files.local(gamePath + gameFile).exists())
                {
                    library.downloadExpansionPack(world);
                }
                else
                {
                    ScreenManager.getInstance().getGame().finishedTask = true; // bypass download if zip already exists
                }
                gateDialog.downloadStage = GateSelectDialog.downloadStages.WAIT_FOR_DOWNLOAD_FINISH;
                break;
            case WAIT_FOR_DOWNLOAD_FINISH:
                Boolean exists = Gdx.files.local(gamePath + gameFile).exists();

                Log.i("TownActivity", "finishedTask=" + ScreenManager.getInstance().getGame().finishedTask + " taskSuccessful=" + ScreenManager.getInstance().getGame().taskSuccessful + " exists=" + exists);

                // Stays in this stage, polling every frame, until the game reports the task
                // finished.
                if(ScreenManager.getInstance().getGame().finishedTask)
                {
                    if(!ScreenManager.getInstance().getGame().taskSuccessful)
                    {
                        message = ScreenManager.getInstance().getGame().taskMessage;

                        if(message.equals(""))
                            message = "There was an error downloading the file. Please try again later.";

                        gateDialog.downloadStage = GateSelectDialog.downloadStages.NOTHING;
                        gateDialog.stopProgress();

                        showConfirmDialog(message, true);

                        return;
                    }
                    else
                    {
                        gateDialog.updateProgressMinimum(0.5f);
                        gateDialog.downloadStage = GateSelectDialog.downloadStages.UNZIP;
                    }
                }
                break;
            case UNZIP:
                Log.i("TownActivity", "moving on to unzipping...");

                boolean unzipSuccessful = library.unzipExpansionPack(world);

                if(!unzipSuccessful)
                {
                    message = "There was a problem unzipping the files for the expansion pack. Please try again later.";

                    gateDialog.downloadStage = GateSelectDialog.downloadStages.NOTHING;
                    gateDialog.stopProgress();

                    showConfirmDialog(message, true);

                    return;
                }
                else
                {
                    gateDialog.updateProgressMinimum(0.7f);
                    gateDialog.downloadStage = GateSelectDialog.downloadStages.LOAD;
                }
                break;
            case LOAD:
                // add expansion pack info, then load
                ScreenManager.getInstance().getGameSettings().addExpansionPack(world, true);

                Boolean result = library.loadDLCAssets(world, true);

                // The stored error message is cleared only when loading succeeded.
                if(result)
                    ScreenManager.getInstance().getGameSettings().getExpansionPack(world).errorMessage = "";

                Log.i("TownActivity", "Expansion Pack Libraries Loaded: " + result);

                ScreenManager.getInstance().getGameSettings().getExpansionPack(world).librariesLoaded = result;

                gateDialog.updateProgressMinimum(0.8f);
                gateDialog.downloadStage = GateSelectDialog.downloadStages.SAVE_SETTINGS;
                break;
            case SAVE_SETTINGS:
                // Settings are saved before the load result is checked, so a failed pack is still
                // saved with librariesLoaded false.
                ScreenManager.getInstance().getGameLoader().saveSettings();

                if(!ScreenManager.getInstance().getGameSettings().getExpansionPack(world).librariesLoaded)
                {
                    Log.i("TownActivity", "Expansion Pack Libraries were not loaded in prior step ");

                    message = library.getLastErrorMessage();

                    gateDialog.downloadStage = GateSelectDialog.downloadStages.NOTHING;
                    gateDialog.stopProgress();

                    showConfirmDialog(message, true);

                    return;
                }
                else
                {
                    // The zip is removed only after the libraries loaded, unless the library flag
                    // keeps it.
                    if(!library.DONT_DELETE_EXISTING_ZIP_FILE)
                    {
                        Log.i("TownActivity", "delete " + gamePath + gameFile);

                        if(Gdx.files.local(gamePath + gameFile).exists())
                            Gdx.files.local(gamePath + gameFile).delete();
                        else
                            Log.i("TownActivity", "file doesn't exist");
                    }
                }
                gateDialog.updateProgressMinimum(1.0f);
                gateDialog.downloadStage = GateSelectDialog.downloadStages.DONE;
                break;
            case DONE:
                // Back to NOTHING, so updateGateSelectWindow stops driving the download and the
                // gate list is usable again.
                gateDialog.hideProgress();

                gateDialog.downloadStage = GateSelectDialog.downloadStages.NOTHING;

                // return back to gate selection

                break;
        }
    }

    /**
     * Settles a return from the Gate. It credits the main player's share, sends the party's loot
     * to the Merchant, resets per-expedition state and posts news entries. Call it after the split
     * loot dialog has filled the loot fields.
     */
    public void returnFromCombat()
    {
        Boolean showLogMessages = true;

        Log.i("TownActivity", "returnFromCombat()", showLogMessages);

        // Computed before weapons are put away and statuses are reset below.
        anyoneHasDamagedArmor = anyoneDamagedArmor();
        anyoneLowMorale = anyoneHasLowMorale();

        int numPlayers = characters.getPlayersForLoot().size();

        Log.i("TownActivity", numPlayers + " players returned from GATE", showLogMessages);

        int share;
        int playerShare;
        int deduction;

        // getting loot share
        if(numPlayers != 1)
        {
            // credit the main player's share minus equipment deductions
            deduction = lootPlayerDeduction;
            playerShare = lootPlayerShare;
            int lootTemp = playerShare - deduction;

            // Example: playerShare 120 and deduction 30 give lootTemp 90, so subtractMoney(-90)
            // adds 90 coins.
            library.subtractMoney(-lootTemp); // negate since subtracting negative is adding, subtracting positive is reducing coins

            share = lootShare;
        }
        else
        {
            int numLoot = characters.getMainPlayer().getInventoryLoot().size();

            Log.i("TownActivity", "numLoot=" + numLoot);

            mainCharacterHasLoot = numLoot > 0;

            // no split when returning alone
            share = 0;
            playerShare = 0;
            deduction = 0;
        }

        Log.i("TownActivity", "getting players for loot", showLogMessages);

        for(int i=0; i<characters.getPlayersForLoot().size(); i++)
        {
            CharacterRenderer charRender = characters.getPlayersForLoot().get(i);

            Log.i("TownActivity", "processing " + charRender.stats.getCharacterName(), showLogMessages);

            // collect character loot
            if(numPlayers != 1) // more than one character: hand the loot to the Merchant
            {
                for(InventoryItem inventoryItem : charRender.getInventory())
                {
                    // The quest flag is recomputed for every item, so loot that turns out to be a
                    // quest item stays with the character.
                    inventoryItem.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(inventoryItem);

                    if(inventoryItem.getLoot() && !inventoryItem.getPrimaryObject().questItem)
                    {
                        // Junk is discarded, except mushrooms. All other loot moves to the
                        // Merchant with its quest flag cleared.
                        if(inventoryItem.isJunk() && inventoryItem.getItemType() != Item.itemTypes.MUSHROOM)
                            charRender.removeFromInventoryPermanent(inventoryItem, showLogMessages);
                        else
                        {
                            inventoryItem.getPrimaryObject().questItem = false;
                            library.getMerchant().addToInventory(inventoryItem, false);
                            charRender.removeFromInventory(inventoryItem, showLogMessages);
                        }
                    }
                }
            }

            Log.i("TownActivity", "put away weapons/generate portraits", showLogMessages);

            // ACTION: put away all active weapons
            charRender.putAwayWeapons();

            // After weapons are put away, torches in either hand go back to the inventory.
            Weapon weapon_primary = charRender.getWeapon("primary_weapon");
            if(weapon_primary !=null && weapon_primary.weaponType == Weapon.weaponTypes.TORCH)
                charRender.moveWeaponToInventory("primary_weapon");

            Weapon weapon_secondary = charRender.getWeapon("secondary_weapon");
            if(weapon_secondary !=null && weapon_secondary.weaponType == Weapon.weaponTypes.TORCH)
                charRender.moveWeaponToInventory("secondary_weapon");

            // ACTION: release temporary status abilities
            charRender.stats.resetAllTemporaryStatuses(false, true);

            // ACTION: reset statuses tracked during the expedition
            charRender.stats.resetExpeditionStatuses();

            // load portraits
            charRender.retrieveFullBodyPortrait();
            charRender.retrievePortrait();

            // used for news log
            TextureRegion textureRegion = null;

            // Without a portrait the news entries carry no image. A flipped portrait is mirrored
            // vertically in the news log.
            if(charRender.getPortrait() != null)
            {
                textureRegion = new TextureRegion(charRender.getPortrait());
                if(charRender.isPortraitFlipped())
                    textureRegion.flip(false, true);
            }

            String id = charRender.getId().toString();

            if(charRender.isMainPlayer())
            {
                String newsMessage = "";

                Log.i("TownActivity", "getting player costs/share", showLogMessages);

                int tickets = library.getCost(Library.purchaseItems.GATE_TICKET);
                // The main character travels without a ticket, so fees cover the other players
                // only. Example: ticket cost 10 with 4 players gives 30. Returning alone gives 0.
                int gateFees = tickets * (numPlayers-1); // subtract one ticket since not buying ticket for main character
                // Equipment deductions are not part of netShare, so the choice of message depends
                // only on share minus gate fees. When returning alone, share and fees are both 0,
                // so the last branch runs.
                int netShare = playerShare - gateFees;

                // main character
                if(netShare < 0)
                {
                    newsMessage = "You earned " + playerShare + " coins but spent ";

                    if(deduction != 0)
                    {
                        newsMessage += deduction + " coin" + library.getS(deduction) + " on equipment";
                    }

                    if(deduction != 0 && gateFees != 0)
                        newsMessage += " and ";

                    if(gateFees != 0)
                    {
                        newsMessage += gateFees + " coin" + library.getS(gateFees) + " in Gate fees";
                    }

                    // Net loss shown as a positive figure. Example: playerShare 20, deduction 15
                    // and gateFees 30 give |15 - 20 + 30| = 25 coins.
                    int total = Math.abs(deduction - playerShare + gateFees);

                    newsMessage += ", with a net deduction of " + total + " coin" + library.getS(total) + ".";
                    addNewsLogEntry("", "You have returned from beyond the Gate.", newsMessage, News.colors.RED, "", "", textureRegion, id);
                }
                else if(netShare > 0)
                {
                    newsMessage = "You earned " + playerShare + " coin" + library.getS(playerShare);

                    if((deduction + gateFees) > 0)
                    {
                        newsMessage += " and spent ";

                        if(deduction != 0)
                        {
                            newsMessage += deduction + " coin" + library.getS(deduction) + " on equipment";
                        }

                        if(deduction != 0 && gateFees != 0)
                            newsMessage += " and ";

                        if(gateFees != 0)
                        {
                            newsMessage += gateFees + " coin" + library.getS(gateFees) + " in Gate fees";
                        }

                        // Example: playerShare 100, deduction 30 and gateFees 20 give a net total
                        // of 50.
                        int total = playerShare - deduction - gateFees;

                        newsMessage += ", with a net total of " + total + " coin" + library.getS(total) + ".";
                    }
                    else
                        newsMessage += ".";

                    addNewsLogEntry("", "You have returned from beyond the Gate.", newsMessage, News.colors.GREEN, "", "", textureRegion, id);
                }
                else
                {
                    newsMessage = "Your party has ";

                    // A player who went through the Gate alone is addressed as "You".
                    if(numPlayers <= 1 && charRender.stats.getCurrentActivity() == CharacterStats.activities.GATE)
                    {
                        newsMessage = "You have ";
                    }

                    newsMessage += "returned from beyond the Gate. ";

                    if(charRender.hasJunk())
                        newsMessage += "Don't forget to visit the Merchant to sell your loot and the Blacksmith to do any repairs that may be needed. ";

                    addNewsLogEntry("", newsMessage, "", News.colors.GREEN, "", "", textureRegion, id);
                }

                Log.i("TownActivity", "# monsters killed " + library.numMonstersKilledMission, showLogMessages);

                String newsMessage2 = "";

                if(library.numMonstersKilledMission > 0)
                {
                    newsMessage2 = "You defeated " + library.numMonstersKilledMission + " monster" + library.getS(library.numMonstersKilledMission);

                    // The running total appears only once more than one monster has been killed in
                    // all.
                    if(library.numMonstersKilled > 1)
                    {
                        newsMessage2 += " for a total of " + library.numMonstersKilled + " monsters killed in all";
                    }
                    newsMessage2 += ". ";
                }

                Log.i("TownActivity", "xp gained " + library.xpGainedMission, showLogMessages);

                if(library.xpGainedMission > 0)
                {
                    if(numPlayers <= 1 && charRender.stats.getCurrentActivity() == CharacterStats.activities.GATE)
                    {
                        newsMessage2 += "You ";
                    }
                    else
                    {
                        newsMessage2 += "Your party each ";
                    }

                    newsMessage2 += "earned a total of " + library.xpGainedMission + " experience point" + library.getS(library.xpGainedMission);

                    // MathUtils.random(2) returns 0, 1 or 2, so each phrasing is equally likely.
                    int randomNum = MathUtils.random(2);

                    switch(randomNum)
                    {
                        case 0:
                            newsMessage2 += " this time. ";
                            break;
                        case 1:
                            newsMessage2 += " for venturing beyond The Gate. ";
                            break;
                        default:
                            newsMessage2 += " on your latest excursion. ";
                            break;
                    }

                    if(!ScreenManager.getInstance().getGameSettings().isRegistered() && characters.getMainPlayer().stats.level >= 4)
                        newsMessage2 += "However, you cannot progress past level 4 until you unlock the game. ";
                }

                if(!newsMessage2.equals(""))
                    addNewsLogEntry("", newsMessage2, "", News.colors.GREEN, "", "", textureRegion, id);

                Log.i("TownActivity", "# npc's killed " + library.numNPCsKilled, showLogMessages);

                if(library.numNPCsKilled > 0)
                {
                    String npcName = library.getFormattedCombinedString(library.npcsThatDied, "and");

                    String prefix = "";

                    // "both" is added only when exactly two NPCs died.
                    if(library.numNPCsKilled == 2)
                        prefix = "both ";

                    int randomChoice2 = MathUtils.random(2);
                    String messageType = "";

                    switch(randomChoice2)
                    {
                        case 0:
                            messageType = "Sadly, " + prefix + npcName + " died on the excursion. ";
                            break;
                        case 1:
                            messageType = "It was a tragedy that " + prefix + npcName + " perished while venturing beyond The Gate. ";
                            break;
                        default:
                            messageType = Library.toTitleCase(prefix) + " " + npcName + " fought valliantly but perished on the expedition. ";
                            break;
                    }

                    int randomChoice3 = MathUtils.random(2);

                    switch (randomChoice3)
                    {
                        case 0:
                            break;
                        case 1:
                            library.getS(library.numNPCsKilled);
                            break;
                        default:
                            break;
                    }

                    addNewsLogEntry("R.I.P.", messageType, "", News.colors.RED, "", "", library.getUITR("tombstone"), "");
                }
            }
            else
            {
                Log.i("TownActivity", "getting breakeven", showLogMessages);

                // NPC
                float breakEven = charRender.stats.level * 20 + 30;

                Log.i("TownActivity", "getting morale mod", showLogMessages);

                // Every NPC is judged against the same share from the split loot dialog. It is 0
                // when only one player returned.
                int charGold = share;
                // Morale change is the relative gap from break-even, clamped to [-1, 0.5].
                // Example: level 3 gives 90. A share of 45 gives -0.5, a share of 0 gives -1, and
                // a share of 200 gives 1.22, clamped to 0.5.
                float moraleMod = MathUtils.clamp((charGold - breakEven) / breakEven, -1f, 0.5f);

                // Frozen morale forces a change of 0, so no morale line is written and the morale
                // value is left unchanged.
                if(((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) == true)
                    moraleMod = 0;

                Log.i("TownActivity", charRender.stats.getCharacterName() + " moraleMod=" + moraleMod + " made=" + charGold + " breakeven=" + breakEven);

                String newsMessage = charRender.stats.getCharacterName() + " returns from venturing through the Gate. ";
                String bottomBanter = null;
                News.colors bottomBanterColor = News.colors.GREEN;

                if(moraleMod != 0)
                {
                    newsMessage += Library.toTitleCase(charRender.stats.getGenderHisHer()) + " morale " + library.getMoraleModDescription(moraleMod) + " ";

                    if(moraleMod > 0)
                    {
                        newsMessage += "increased due to the proceeds from the loot. ";
                        bottomBanter = "\"" + library.getRandomBanterFromLibrary(charRender.stats, CharacterStats.activities.COME_BACK_HAPPY) + "\"";
                    }
                    else
                    {
                        newsMessage += "decreased due to the loot not meeting " + charRender.stats.getGenderHisHer() + " expectations. ";
                        bottomBanter = "\"" + library.getRandomBanterFromLibrary(charRender.stats, CharacterStats.activities.COME_BACK_UPSET) + "\"";
                        bottomBanterColor = News.colors.RED;
                    }

                    // The main player's moraleMod is passed along with the change.
                    charRender.stats.addToMorale(moraleMod, characters.getMainPlayer().stats.moraleMod);

                    addNewsLogEntry("", newsMessage, bottomBanter, bottomBanterColor, "", "", textureRegion, id);
                }
                else
                {
                    bottomBanter = library.getRandomBanterFromLibrary(charRender.stats, CharacterStats.activities.COME_BACK_HAPPY);

                    addNewsLogEntry("", newsMessage, bottomBanter, bottomBanterColor, "", "", textureRegion, id);
                }

                // morale penalty for running away from combat
                if(((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) == false)
                {
                    if(library.ranFromCombat)
                    {
                        newsMessage = charRender.stats.getCharacterName() + " is ";

                        int rand = MathUtils.random(2);

                        if(rand == 0)
                            newsMessage += "unnerved by ";
                        else if(rand == 1)
                            newsMessage += "upset about ";
                        else
                            newsMessage += "shaken because of ";

                        newsMessage += "having to run away from combat. ";

                        newsMessage += Library.toTitleCase(charRender.stats.getGenderHisHer()) + " morale " + library.getMoraleModDescription(-1f) + " decreased. ";

                        charRender.stats.addToMorale(-1f, characters.getMainPlayer().stats.moraleMod);

                        addNewsLogEntry("RUN AWAY...", newsMessage, library.getRandomBanterFromLibrary(charRender.stats, CharacterStats.activities.RAN_FROM_COMBAT), News.colors.RED, "", "", null, "");
                    }
                }
            }
        }

        // The character list is refreshed only after every character has been processed.
        if(cListView != null)
            cListView.updateCharacterList(characters.getPlayers());

        // Runs after the loop, so every character is processed before the map parameters are
        // cleared.
        library.clearMapParameters();
    }
    //endregion

    public void updateRepairWindow()
    {
        if (rpDialog == null) { return; } //if repair window is not opened do nothing
        if (!rpDialog.isVisible()) { return; } //if repair window isn't showing do nothing
        // Setup runs once per opening; markAsSetUp is called first so later frames go straight to
        // the normal update.
        if (!rpDialog.wasSetUp()) //set up repair dialog if needed
        {
            Log.i("TownActivity", "setting up Repair Dialog.");
            rpDialog.markAsSetUp();
            if (tipWindow != null) { tipWindow.hide(); } //hide telegraph if needed
            // The stage takes input while the dialog is open, and the multiplexer is restored when
            // it closes.
            setStageAsInputProcessor();
            rpDialog.show(stage);
            Gdx.graphics.requestRendering();
        }
        if (!rpDialog.needToCloseDialog()) //normal update
        {
            stage.act(Gdx.graphics.getDeltaTime());
            rpDialog.update();
            if (rpDialog.needRefesh) { rpDialog.refreshDisplay(); }
            stage.draw();
        }
        else //kill repair dialog
        {
            Log.i("TownActivity", "kill repair dialog. ");
            rpDialog.closeDialog();
            tipWindow.hide();
            library.playSound("click3");
            Gdx.input.setInputProcessor(multiplexer);
            // Closing the repair dialog clears the building selection, cancels any pending action
            // and moves time forward before the next frame is drawn.
            triggerScreenWipe = true;
            hideAllBuildingButtons();
            selectedBuilding = null;
            currentBuilding = null;
            buildingSetUp = false;
            pendingAction = actions.NOTHING;
            advanceHours();
            // The job list starts again at its first entry the next time a building is opened.
            firstJobToDisplay=0;
            Gdx.graphics.requestRendering();
        }
    }

    public void updateNegotiateWindow()
    {
        if (negDialog == null) { return; } //if negotiate window is not opened do nothing
        if (!negDialog.isVisible()) { return; } //if negotiate window isn't showing do nothing
        if (!negDialog.wasSetUp()) //set up negotiate dialog if needed
        {
            Log.i("TownActivity", "setting up Negotiation Dialog.");
            negDialog.markAsSetUp();
            if (tipWindow != null) { tipWindow.hide(); } //hide telegraph if needed
            setStageAsInputProcessor();
            negDialog.show(stage);
            Gdx.graphics.requestRendering();
        }
        if (!negDialog.needToCloseDialog()) //normal update
        {
            stage.act(Gdx.graphics.getDeltaTime());
            negDialog.update();
            if (negDialog.needRefesh) { negDialog.refreshDisplay(); }
            stage.draw();
        }
        else //kill negotiate dialog
        {
            Log.i("TownActivity", "kill negotiation dialog. ");
            // The id is read before the switch because the FIRE branch removes this character from
            // the list, so that branch uses negDialog.npc instead of looking the character up
            // again.
            UUID id = negDialog.npc.getId();
            // This flag is reset on every close so that only a BEG outcome leaves it set; any
            // other result clears the memory of an earlier plea.
            characters.getCharacter(id).stats.beggedLastTime = false;
            String message = "";
            switch (negDialog.negotiationResult)
            {
                case FIRE:
                {
                    Log.i("TownActivity", negDialog.npc.stats.getCharacterName() + " has quit");
                    characters.removeCharacter(negDialog.npc, true); //what if this is an event/important character?
                    if (cListView != null) { cListView.updateCharacterList(characters.getPlayers()); } //update character list
                    message = negDialog.npc.stats.getCharacterName() + " has left your employ.";
                    break;
                }
                case VACATION:
                {
                    Log.i("TownActivity", negDialog.npc.stats.getCharacterName() + " accepts vacation");
                    characters.getCharacter(id).stats.setCurrentActivity(CharacterStats.activities.VACATION);
                    characters.getCharacter(id).stats.vacationMonthsLeft = negDialog.vacationMonths;
                    // MathUtils.random(4) returns 0 to 4 inclusive, so the pause is 4 to 8 months
                    // plus the vacation itself; a 3 month vacation gives 7 to 11.
                    characters.getCharacter(id).stats.lastNegotiation = MathUtils.random(4) + 4 + negDialog.vacationMonths; //now talk less with this character
                    if (cListView != null) { cListView.updateCharacterList(characters.getPlayers()); } //update character list
                    message = negDialog.npc.stats.getCharacterName() + " takes you up on your offer of a paid vacation. " +
                            Library.toTitleCase(negDialog.npc.stats.getGenderPronoun()) + " will be unavailable for " +
                            negDialog.vacationMonths + " month" + library.getS(negDialog.vacationMonths) +  ".";
                    break;
                }
                case BEG:
                {
                    Log.i("TownActivity", negDialog.npc.stats.getCharacterName() + " accepted begging to stay");
                    message = negDialog.npc.stats.getCharacterName() + " has chosen to stay in your employ. " +
                            "You may want to think about providing more morale-raising activities.";
                    if (cListView != null) { cListView.updateCharacterList(characters.getPlayers()); } //update character list
                    // MathUtils.random(2) + 2 gives 2 to 4, the shortest pause of all outcomes, so
                    // a begged character can raise the subject again soonest.
                    characters.getCharacter(id).stats.lastNegotiation = MathUtils.random(2) + 2; //now talk less with this character
                    characters.getCharacter(id).stats.beggedLastTime = true; //remember that this character was begged to stay
                    break;
                }
                default:
                {
                    Log.i("TownActivity", negDialog.npc.stats.getCharacterName() + " took the bonus");
                    message = negDialog.npc.stats.getCharacterName() + " appreciates the bonus and has chosen to stay.";
                    if (cListView != null) { cListView.updateCharacterList(characters.getPlayers()); } //update character list
                    // Any result other than FIRE, VACATION or BEG is treated as the bonus and
                    // gives 6 to 10.
                    characters.getCharacter(id).stats.lastNegotiation = MathUtils.random(4) + 6; //now talk less with this character
                }
            }
            negDialog.closeDialog();
            // Resetting the index to -1 and clearing the list stops updateNewsWindow from opening
            // another negotiation for the same character.
            negotiatingCharIndex = -1;
            negotiatingChars.clear();
            tipWindow.hide();
            library.playSound("click3");
            Gdx.input.setInputProcessor(multiplexer);
            if (!message.equals(""))
            {
                showConfirmDialog(message, ConfirmDialog.widthTypes.NORMAL, true);
            }
            Gdx.graphics.requestRendering();
        }
    }

    public void updateCodeEntryWindow()
    {
        if (ceDialog == null) { return; } //if CE dialog is not opened do nothing
        // Unlike the other dialogs, there is no visibility check here, so the dialog is set up and
        // checked for closing whenever it exists.
        if (!ceDialog.wasSetUp()) //if not set up yet
        {
            Log.i("TownActivity", "setting up Code Entry Dialog.");
            ceDialog.markAsSetUp();
            setStageAsInputProcessor();
            ceDialog.show(stage);
        }
        if (ceDialog.needToCloseDialog()) //time to close
        {
            Log.i("TownActivity", "kill Code Entry dialog. ");
            // The entered code and email are copied into the library before dispose, because the
            // dialog is released just below.
            library.selectedCode = ceDialog.selectedCode;
            library.selectedEmail = ceDialog.selectedEmail;
            if (stDialog != null)
            {
                // Clearing this flag stops updateSettingsWindow from creating a new code entry
                // dialog on the next frame.
                if (stDialog.isVisible()) { stDialog.showingCodeEntry = false; }
            }
            ceDialog.dispose(); //dispose and set to null
            ceDialog = null;
            // The stage is emptied and rebuilt through show() so the code entry widgets do not
            // stay on it.
            stage.clear();
            show();
            library.playSound("click3"); //play click3
            Log.i("TownActivity", "email=" + library.selectedEmail + ", code=" + library.selectedCode);
            // The code is checked only when both the code and the email are non-empty.
            if (!library.selectedCode.equals("") && !library.selectedEmail.equals("")) //if code is empty or email is empty, do nothing
            {
                String msg = library.checkCode(); //check code to see if it's right
                Log.i("TownActivity", "msg=" + msg);
                if (stDialog != null) //the settings dialog is still open, so stack dialogs
                {
                    if (!msg.equals("") && stDialog.isVisible())
                    {
                        // If the check returned a message and the settings dialog is still
                        // showing, settings is marked to close and the confirm dialog is shown
                        // over it.
                        stDialog.markAsNeedToClose(); //settings dialog still exists so mark it as needing closing
                        showConfirmDialog(msg, ConfirmDialog.widthTypes.WIDE, true);
                    }
                }
            }
            // The game state goes back to RUNNING even when no code was entered.
            ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
            Gdx.input.setInputProcessor(multiplexer);
            Gdx.graphics.requestRendering();
        }
    }

    public void updateSettingsWindow()
    {
        if (stDialog == null) { return; } //if settings dialog is not opened do nothing
        if (!stDialog.isVisible()) { return; } //if settings dialog isn't showing do nothing
        if (!stDialog.wasSetUp()) //set up settings dialog if needed
        {
            Log.i("TownActivity", "setting up Settings Dialog.");
            stDialog.markAsSetUp();
            // The graphics quality and texture filter are saved at setup so that, on close, a
            // change can be detected and the graphics rebuilt.
            originalGraphicsQuality = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY);
            originalTextureFilter = (Texture.TextureFilter) ScreenManager.getInstance().getSetting(GameSettings.settingNames.TEXTURE_FILTER);
            // The game is paused while settings are open; closing the dialog sets it back to
            // RUNNING.
            setGameState(ScreenManager.GameState.PAUSED);
            if (tipWindow != null) { tipWindow.hide(); } //hide telegraph if needed
            setStageAsInputProcessor();
            stDialog.show(stage);
            Gdx.graphics.requestRendering();
        }
        if (!stDialog.needToCloseDialog()) //normal update
        {
            // When the saved game list needs a refresh, update is called both before and after
            // stage.act.
            if (stDialog.slv.si.needRefresh) //if the saved game list needs a refresh
            {
                stDialog.update(); //call update before draw so refresh will happen at right time
            }
            stage.act(Gdx.graphics.getDeltaTime());
            stDialog.update();
            if (stDialog.needRefesh || ScreenManager.getInstance().getGameSettings().doSettingsRefresh()) { stDialog.refreshDisplay(); }
            stage.draw();
            if (stDialog.showingMessage) //if the settings dialog wants to show a message
            {
                if (!stDialog.messageSetup) //set up message if needed
                {
                    stDialog.messageSetup = true;
                    tipWindow.showBackButton(false);
                    tipWindow.hideCheckbox();
                    tipWindow.setText(stDialog.message);
                    // Messages longer than 30 characters get 80 percent of the window width,
                    // shorter ones 30 percent.
                    if (stDialog.message.length() > 30) { tipWindow.setWidth(relativeWindowWidth * 0.8f); } else { tipWindow.setWidth(relativeWindowWidth * 0.3f); }
                    tipWindow.setTail(false);
                    tipWindow.setTailType(CalloutWindow.tailTypes.NONE);
                    tipWindow.setPosition((int) (rightEdge * 0.5f), (int) (myWindowHeight * 0.5f));
                    tipWindow.disableAutoHide();
                    tipWindow.show();
                    Log.i("TownActivity", "draw tipWindow (setup)");
                    tipWindow.draw(batch, Gdx.graphics.getDeltaTime());
                    // Returning here skips the action handling below for this frame, so the
                    // message is drawn before any action that follows it starts.
                    return;
                }
                else if (!stDialog.needToCloseMessage) //if message doesn't need to be closed yet
                {
                    Log.i("TownActivity", "draw tipWindow");
                    tipWindow.draw(batch, Gdx.graphics.getDeltaTime()); //draw it
                }
                else //message needs to be closed
                {
                    stDialog.showingMessage = false;
                    Log.i("TownActivity", "hide tipWindow");
                    tipWindow.hide(); //hide tipWindow
                }
            }
            // Actions run in two phases: a first frame sees the dialog's state change and sets
            // this flag, and a later frame turns that state into a pendingAction once it differs
            // from the global game state.
            if (stDialogDoingAction) //if action is in progress
            {
                if (stDialog.gameState != ScreenManager.getInstance().getGameState())
                {
                    Log.i("TownActivity", "setting game state");
                    if (stDialog.gameState == ScreenManager.GameState.SAVING) { pendingAction = actions.SAVE; }
                    else if (stDialog.gameState == ScreenManager.GameState.MENU) { pendingAction = actions.MAIN_MENU; }
                    else if (stDialog.gameState == ScreenManager.GameState.LOADING) { pendingAction = actions.LOAD; }
                    else if (stDialog.gameState == ScreenManager.GameState.RESTORE) { pendingAction = actions.RESTORE; }
                    else if (stDialog.gameState == ScreenManager.GameState.SEND_LOG) { pendingAction = actions.SEND_LOG; }
                    Log.i("TownActivity", "setting stDialog.gameState to PAUSED");
                    // The dialog is put back to PAUSED so the else branch below does not start the
                    // same action again on the next frame.
                    stDialog.gameState = ScreenManager.GameState.PAUSED;
                    stDialogDoingAction = false;
                    stDialog.update(); //bring the dialog up to date with the new state
                }
            }
            else //if no action is in progress
            {
                if (stDialog.gameState == ScreenManager.GameState.SAVING) { Log.i("TownActivity", "gameState to SAVING"); Log.i("TownActivity", "action = true"); stDialogDoingAction = true; }
                else if (stDialog.gameState == ScreenManager.GameState.LOADING) { stDialog.setMessage("Loading..."); stDialogDoingAction = true; }
                else if (stDialog.gameState == ScreenManager.GameState.MENU) { stDialog.setMessage("Saving..."); stDialogDoingAction = true; }
                else if (stDialog.gameState == ScreenManager.GameState.DELETE) //delete game
                {
                    // DELETE skips the two-phase handling and runs at once, with the dialog's
                    // state reset first so it fires only once.
                    stDialog.gameState = ScreenManager.GameState.PAUSED;
                    pendingAction = actions.DELETE;
                    handlePendingAction();
                }
                else if (stDialog.gameState == ScreenManager.GameState.RESTORE) { stDialog.setMessage("Restoring backup..."); stDialogDoingAction = true; }
                else if (stDialog.gameState == ScreenManager.GameState.SEND_LOG) { stDialog.setMessage("Sending Log..."); stDialogDoingAction = true; }
                else if (stDialog.showingMessage) { Log.i("TownActivity", "clearing message"); stDialog.clearMessage(); }
                else if (stDialog.showingCodeEntry) //we are entering our code in settings, so create the CE dialog
                {
                    if (ceDialog == null)
                    {
                        float s = stScale;
                        // On Android the dialog uses the full window height, elsewhere 60 percent;
                        // both use 80 percent of the width and 1.5 times the settings scale.
                        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) //Android
                        { ceDialog = new CodeEntryDialog((int) (rightEdge * 0.8f), (int) (myWindowHeight * 1f), library, s * 1.5f); }
                        else //other platforms
                        { ceDialog = new CodeEntryDialog((int) (rightEdge * 0.8f), (int) (myWindowHeight * 0.6f), library, s * 1.5f); }
                    }
                    updateCodeEntryWindow();
                }
            }
        }
        else //kill settings dialog
        {
            Log.i("TownActivity", "kill Settings dialog. ");
            stDialog.closeDialog();
            tipWindow.hide();
            // The graphics are rebuilt only if quality or texture filter differ from the values
            // saved when the dialog opened.
            if (((int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY) != originalGraphicsQuality) ||
                    (Texture.TextureFilter) ScreenManager.getInstance().getSetting(GameSettings.settingNames.TEXTURE_FILTER) != originalTextureFilter)
            {
                showMessage("Updating graphics ...");
                pendingAction = actions.UPDATE_GRAPHICS;
            }
            library.playSound("click3"); //play click3
            library.loadAllDLCAssets();
            ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING); //set game back to running part of loop
            Gdx.input.setInputProcessor(multiplexer); //restore input processing
            // Fonts are reloaded only when phone mode or universal scale changed; the stored
            // values are updated first so later comparisons use the new settings.
            if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE) != phoneMode || //phone mode changed
                    (float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE) != universalScale) //universal scale changed
            {
                phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
                universalScale = (float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE);
                loadFonts(); //redo fonts at new scale
            }
            // The frame rate is read again and the screen size recalculated on every close, since
            // any setting may have changed.
            gameFPS = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS);
            resetScreenSize();
            resetScreenSizePostHUD();
            Gdx.graphics.requestRendering();
        }
    }

    public void updateNewsWindow()
    {
        if (newsDialog == null) { return; } //if news dialog is not opened do nothing
        if (!newsDialog.isVisible()) { return; } //if news dialog isn't showing do nothing
        if (!newsDialog.wasSetUp()) //set up news dialog if needed
        {
            Log.i("TownActivity", "setting up News Dialog.");
            newsDialog.markAsSetUp();
            if (tipWindow != null) { tipWindow.hide(); } //hide telegraph if needed
            setStageAsInputProcessor();
            newsDialog.show(stage);
            Gdx.graphics.requestRendering();
        }
        if (!newsDialog.needToCloseDialog()) //normal update
        {
            stage.act(Gdx.graphics.getDeltaTime());
            newsDialog.update();
            if (newsDialog.needRefesh) { newsDialog.refreshDisplay(); }
            stage.draw();
        }
        else //kill news dialog
        {
            Log.i("TownActivity", "kill news dialog. ");
            newsDialog.closeDialog();
            tipWindow.hide();
            btnNewsSelected = false; //news dialog not selected any more
            library.playSound("click3"); //play click3
            Gdx.input.setInputProcessor(multiplexer); //restore input processing
            // A main character death takes priority, so no pending negotiation is opened when the
            // game ends.
            if (library.mainCharacterDiedInTown) //if main character died then end the game!
            { setGameState(ScreenManager.GameState.GAME_OVER); }
            else
            {
                if (negotiatingChars.size() > 0 && negotiatingCharIndex != -1) //a character wants to negotiate
                {
                    Log.i("TownActivity", "negotiatingCharIndex=" + negotiatingCharIndex);
                    // An existing negotiate window is reused through init; a new one is created
                    // only the first time. Both are placed at 10 percent of width and height, 80
                    // percent wide and 90 percent tall.
                    if (negDialog != null) { negDialog.init(rightEdge * 0.1f, myWindowHeight * 0.1f, rightEdge * 0.8f, myWindowHeight * 0.9f, bsScale * 1.0f, characters.getMainPlayer(), negotiatingChars.get(negotiatingCharIndex), library); }
                    else { negDialog = new NegotiateWindow(rightEdge * 0.1f, myWindowHeight * 0.1f, rightEdge * 0.8f, myWindowHeight * 0.9f, bsScale * 1.0f, characters.getMainPlayer(), negotiatingChars.get(negotiatingCharIndex), library); }
                }
            }
            Gdx.graphics.requestRendering();
        }
    }




    /**
     * Called every frame; does nothing unless the upgrade dialog exists and is visible.
     */
    public void updateUpgradeWindow() {
        if (upDialog == null) { return; }
        if (!upDialog.isVisible()) { return; }
            try {

        if (!upDialog.wasSetUp()) {
            Log.i("TownActivity", "setting up Upgrade Dialog.");
            // Marked before showing so the setup runs only once per dialog, even though this
            // method is called every frame.
            upDialog.markAsSetUp();
            if (tipWindow != null) { tipWindow.hide(); }
            // While the dialog is open, input goes to the stage only; the multiplexer is restored
            // when the dialog closes.
            setStageAsInputProcessor();
            upDialog.show(stage);
            upDialog.refreshDisplay();
        }
        //advance
        if (upDialog.needToCloseDialog() == false) {
            stage.act(Gdx.graphics.getDeltaTime());
            upDialog.update();

            if (upDialog.needRefesh) {
                upDialog.refreshDisplay();
            }
            stage.draw();

            if (upDialog.showCharDialog) {
                ArrayList<CharacterRenderer> chars = new ArrayList<>();
                chars.add(upDialog.currentCharacter);
                selectCharacterInfo(chars, upDialog.currentCharacter);
                // Cleared at once so the info view opens only once; the refresh then redraws the
                // dialog.
                upDialog.showCharDialog = false;
                upDialog.needRefesh = true;
            }

            // When continuous rendering is off, this keeps frames coming so the dialog keeps
            // animating.
            Gdx.graphics.requestRendering();
        } else {
            Log.i("TownActivity", "kill upgrade dialog. ");
            upDialog.closeDialog();
            tipWindow.hide();
            library.returnToTown = false;
            library.stopMusic();

            if (library.npcsSetup == false) {
                library.populateNPCs(characters, true);
            }

            Gdx.input.setInputProcessor(multiplexer);

            //a level 1 player gets starting weapons: some for the town merchant and one for the player.
            if (characters.getMainPlayer().stats.level == 1) {
                Log.i("TownActivity", "creating player's preferred weapon");
                CharacterRenderer player = characters.getMainPlayer();

                Boolean needs1H = false;
                Boolean needsBow = false;
                Boolean needs2H = false;
                ArrayList<AbilityPointer> pointers = player.stats.getAbilities();
                for (AbilityPointer pointer : pointers) {
                    String id = pointer.getId();
                    Ability a = library.getAbilityFromLibrary(id);
                    // needsBow depends on ability order: a "melee" ability clears it, but a bow or
                    // slingshot ability listed later sets it again.
                    if (a.requires.equals("shield")) {
                        needs1H = true;
                    }
                    if (a.requires.contains("bow")) {
                        needsBow = true;
                    }
                    if (a.requires.contains("slingshot")) {
                        needsBow = true;
                    }
                    if (a.requires.equals("2H-melee")) {
                        needs2H = true;
                    }
                    if (a.requires.equals("2H-hammer")) {
                        needs2H = true;
                    }
                    if (a.requires.equals("melee")) {
                        needsBow = false;
                    }
                }

                Weapon.weaponTypes type = Weapon.weaponTypes.NOTHING;
                Weapon.weaponTypes typeFromAbility = player.stats.getWeaponTypeHasSkill();
                // A weapon type the player already has a skill in wins over the ability-based
                // preference.
                if (typeFromAbility != Weapon.weaponTypes.NOTHING) {
                    type = typeFromAbility;
                } else {
                    type = player.stats.getPreferredWeaponType(needs1H, needsBow, needs2H);
                }

                // The merchant gets up to five level-1 weapons, each from up to five generation
                // attempts. A slot whose attempts all return null is skipped.
                for (int i = 0; i < 5; i++) {
                    Weapon w = null;
                    int t = 5;
                    while (t > 0 && w == null) { //try to generate a weapon up to 5 times.
                w = library.generateRandomWeapon(1, false, type, null, 32);
                t--;
                    }
                    if (w != null) {
                        // Takes the first town merchant. If there is none, get(0) throws, the
                        // outer catch logs it, and the rest of this close step is not done.
                        CharacterRenderer merchantTown = library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT).get(0);
                        merchantTown.addToInventory(w, "", false, false);
                    }
                }

                Weapon w = library.getWeaponFromLibrary("T0001");
                w.generateThumbnail(null, null);
                w.loot = false;

                player.addToInventory(new InventoryItem(w), false);
                player.putAwayWeapons();
                player.retrievePortrait();
                player.retrieveFullBodyPortrait();

                pendingAction = actions.SAVE;
            }

            // Before the tutorial has run, a save is queued only when the player has nothing to
            // upgrade.
            if (library.ranTutorial == false) {
                btnLevelUpVisible = checkIfPlayerCanUpgrade();
                if (btnLevelUpVisible == false) {
                    pendingAction = actions.SAVE;
                }
            }

            library.checkForItemsToBeClaimed();
            cListView.updateCharacters();
            Gdx.graphics.requestRendering();
        }
            } catch (Exception e) {
                Log.i("TownActivity", "error in updateUpgradeWindow(): " + e.getStackTrace());
                for (StackTraceElement t : e.getStackTrace()) {
                    Log.i("TownActivity", t.toString(), true);
                }
            }
    }

    private void advanceHours() {
        hourCounter--;

        positionRandomPeople();

        // hourCounter is decremented first, so it must be positive on entry. Starting from 3, day
        // and night switch on every third call, and weather is rerolled only then.
        if (hourCounter == 0) {
            //every third hour day and night switch.
            night = !night;
            hourCounter = 3;

            if (night) {
                // The phase only advances when night begins, so each phase lasts one day/night
                // pair. The wrap keeps it in 0..5, matching the "moon0".."moon5" buildings.
                moonPhase++;
            }
            if (moonPhase > 5) { moonPhase = 0; }

            randomizeWeather();
            setWeather();
        }

        Log.i("TownActivity", "setting jobs",  true);
        int maxJobs = library.jobsList.getAvailableJobs().size() + library.questItemsList.getAvailableQuests().size();
        // There are at most five job markers, job_1..job_5. One is shown per available job or
        // quest and the rest are hidden, so a shrinking list also clears stale markers.
        if (maxJobs > 5) { maxJobs = 5; }
        for (int i = 1; i<=maxJobs; i++) {
            library.setBuildingVisible("job_"+i, true);
        }
        for (int i = maxJobs+1; i<=5; i++) {
            library.setBuildingVisible("job_"+i, false);
        }


    }

    private void randomizeWeather() {
        // Effect frequency, variants and countdown keep their old values when no effect is chosen.
        // They only matter while effectSoundName is non-empty.
        ambientSoundName = "";
        effectSoundName = "";

        rain = false;
        snow = false;
        ltsnow = false;
        mud = false;
        moon = night;

        // moonX is 0.00..1.00, moonY 0.50..1.00 and moonSize 0.25..1.00, all in steps of 0.01.
        moonX = MathUtils.random(100) * 0.01F;
        moonY = (MathUtils.random(50) * 0.01F) + 0.5F;
        moonSize = 0.25F + (MathUtils.random(75) * 0.01F);


        if (night) {
            ambientLighting = 0.6F;
            int rand = MathUtils.random(4);
            if (rand == 0) {
                currentSky = SkyType.NIGHT;
            } else if (rand == 1) {
                currentSky = SkyType.NIGHT1;
            } else if (rand == 2) {
                currentSky = SkyType.NIGHT2;
            } else if (rand == 3) {
                currentSky = SkyType.NIGHT3;
            } else if (rand == 4) {
                currentSky = SkyType.NIGHT4;
            }

            if (library.currentSeason == Building.Season.WINTER && (MathUtils.random(100) < 5)) {
                currentSky = SkyType.NORTHERN_LIGHTS;
                moon = false;
            }
        } else {
            int rand = MathUtils.random(6);
            if (rand == 0) {
                currentSky = SkyType.BLUE;
                ambientLighting = 1.0f;
            } else if (rand == 1) {
                currentSky = SkyType.BLUE1;
                ambientLighting = 1.0f;
            } else if (rand == 2) {
                currentSky = SkyType.BLUE2;
                ambientLighting = 1.0f;
            } else if (rand == 3) {
                currentSky = SkyType.CLOUDS;
                ambientLighting = 0.9f;
            } else if (rand == 4) {
                currentSky = SkyType.CLOUDS1;
                ambientLighting = 1.0f;
            } else if (rand == 5) {
                currentSky = SkyType.CLOUDS2;
                ambientLighting = 0.9f;
            } else if (rand == 6) {
                currentSky = SkyType.CLOUDS3;
                ambientLighting = 1.0f;
            }
        }


        // The roll is 0..120 inclusive, or -30..90 in winter. Outside winter, 0..14 gives heavy
        // rain with mud, 15..29 light rain, and 30 and up (about 75%) keeps the sky picked above.
        // Winter adds -30..-16 for snow with wind and -15..-1 for light snow.
        int rand = MathUtils.random(120);
        if (library.currentSeason == Building.Season.WINTER) {
            rand = rand - 30;
        }

        if (rand < -15) {
            currentSky = SkyType.RAIN;
            ambientLighting = 0.7F;
            snow = true;
            moon = false;
            ambientSoundName = "wind";
        }

        // There is no else before this branch, so any roll below -15 also lands here: the wind
        // sound and heavy snow stay set, light snow is added, and the sky becomes CLOUDS1 at 0.9
        // light.
        if (rand < 0) {
            currentSky = SkyType.CLOUDS1;
            ambientLighting = 0.9F;
            ltsnow = true;
            moon = false;
        } else if (rand < 15) {
            currentSky = SkyType.RAIN;
            ambientLighting = 0.7F;
            rain = true;
            mud = true;
            moon = false;
            ambientSoundName = "rain";
        } else if (rand < 30) {
            currentSky = SkyType.RAIN;
            ambientLighting = 0.9F;
            rain = true;
            moon = false;
            ambientSoundName = "rain1";
        }

        if (night) {
            if (ambientSoundName.equals("") && library.currentSeason != Building.Season.WINTER) {
                // Roll 0..100: below 40 gives crickets, 40..63 an owl, 64..74 a wolf, and the rest
                // stay silent.
                int b = MathUtils.random(100);

                if (b < 40 ) {
                    Log.i("TownActivity", "crickets!");
                    effectSoundName = "cricket";
                    effectSoundFreq = 4;
                    effectSoundVariants = 1;
                    useEffectCountdown = true;
                } else if (b < 64) {
                    Log.i("TownActivity", "owl!");
                    effectSoundName = "owl";
                    effectSoundFreq = 1;
                    effectSoundVariants = 1;
                    useEffectCountdown = true;
                }else if (b < 75) {
                    Log.i("TownActivity", "wolf!");
                    effectSoundName = "wolf";
                    effectSoundFreq = 1;
                    effectSoundVariants = 1;
                    useEffectCountdown = true;
                }
            }
        } else { //DAY
            if (ambientSoundName.equals("") && library.currentSeason != Building.Season.WINTER) {
                if (MathUtils.random(100) < 30) {
                    Log.i("TownActivity", "birds!");
                    effectSoundName = "bird";
                    effectSoundFreq = 4;
                    effectSoundVariants = 3;
                    useEffectCountdown = false;
                }
            }
        }

        // A clear night goes from 0.6 to 0.75. Weather and northern lights both clear moon, so
        // those nights stay darker.
        if (moon) {
            ambientLighting = ambientLighting+ 0.15F;
        }

        // Thunder replaces whatever effect was picked; about 90 in 101 rainy nights get it.
        if (night && currentSky == SkyType.RAIN) {
            if (MathUtils.random(100) < 90) {
                Log.i("TownActivity", "thunder!");
                effectSoundName = "thunder";
                effectSoundFreq = 2;
                effectSoundVariants = 3;
                useEffectCountdown = false;
            }
        }
    }

    private void setWeather() {
        // The loop below only ever sets visible to true. Everything it may show has to be hidden
        // first, or the previous sky, overlays and ground stay on screen.
        hideAllSkies();



        if (ambientSound != null) {
            ambientSound.setLooping(ambientSoundId, false);
            ambientSound.stop();
            ambientSound = null;
        }

        if (effectSound != null) {
                effectSound.stop();
            effectSound = null;
        }

        if (!ambientSoundName.equals("")) {
            ambientSound = library.getSound(ambientSoundName);
            Log.i("TownActivity", "Load sound " + ambientSoundName + " (" + ambientSound.toString() + ")");
            ambientSound.setLooping(ambientSoundId, true);
            ambientSound.loop(0.7F);
        }


        for (Building b : buildingList) {

            // Sky buildings are named after the enum; for example, NORTHERN_LIGHTS matches
            // "sky_northern_lights". Renaming a constant needs a matching building name.
            if (b.name.equals("sky_" + currentSky.toString().toLowerCase())) { b.visible = true; }

            if (rain && b.name.startsWith("rain_overlay")) {
                b.visible = true;
            }

            if (snow && b.name.startsWith("snow_overlay")) {
                b.visible = true;
            }
            if (ltsnow && b.name.startsWith("snow_light_overlay")) {
                b.visible = true;
            }

            // Winter takes precedence over mud: the _winter ground set is shown even when heavy
            // rain has set mud.
            if (library.currentSeason == Building.Season.WINTER) {
                if (b.name.equals("snow")) { b.visible = true; }
                if (b.name.equals("hilltop_winter")) {
                    b.visible = true;
                }
                if (b.name.equals("monastery_hill_winter")) {
                    b.visible = true;
                }
                if (b.name.equals("small_river_winter")) {
                    b.visible = true;
                }
                if (b.name.equals("bridge_river_winter")) {
                    b.visible = true;
                }
                if (b.name.equals("mayor_bushes_winter")) {
                    b.visible = true;
                }
                if (b.name.equals("church_bushes_winter")) {
                    b.visible = true;
                }

            } else if (mud == true) {
                if (b.name.equals("mud")) { b.visible = true; }
                if (b.name.equals("hilltop")) {
                    b.visible = true;
                }
                if (b.name.equals("monastery_hill")) {
                    b.visible = true;
                }
                if (b.name.equals("small_river")) {
                    b.visible = true;
                }
                if (b.name.equals("bridge_river")) {
                    b.visible = true;
                }
                if (b.name.equals("mayor_grass")) {
                    b.visible = true;
                }
                if (b.name.equals("bookstore_grass")) {
                    b.visible = true;
                }
                if (b.name.equals("mayor_bushes")) {
                    b.visible = true;
                }
                if (b.name.equals("church_bushes")) {
                    b.visible = true;
                }

                if (b.name.equals("plant")) {
                    b.visible = true;
                }
            } else {
                if (b.name.equals("dirt")) { b.visible = true; }
                if (b.name.equals("hilltop")) {
                    b.visible = true;
                }
                if (b.name.equals("monastery_hill")) {
                    b.visible = true;
                }
                if (b.name.equals("small_river")) {
                    b.visible = true;
                }
                if (b.name.equals("bridge_river")) {
                    b.visible = true;
                }
                if (b.name.equals("mayor_grass")) {
                    b.visible = true;
                }
                if (b.name.equals("bookstore_grass")) {
                    b.visible = true;
                }
                if (b.name.equals("mayor_bushes")) {
                    b.visible = true;
                }
                if (b.name.equals("church_bushes")) {
                    b.visible = true;
                }

                if (b.name.equals("plant")) {
                    b.visible = true;
                }
            }

            if (b.name.equals("background_" + library.currentSeason.toString().toLowerCase())) {
                b.visible = true;
            }
            if (b.name.equals("forest_" + library.currentSeason.toString().toLowerCase())) {
                b.visible = true;
            }
            if (b.name.equals("river_" + library.currentSeason.toString().toLowerCase())) {
                b.visible = true;
            }
            if (b.name.equals("garden_" + library.currentSeason.toString().toLowerCase())) {
                b.visible = true;
            }


            // Only the building for the current phase is shown, moved to moonX.
            if (moon && b.name.equals("moon" + moonPhase)) {
                b.visible = true;
                b.x = moonX;
            }
        }
    }

    private void hideAllSkies() {
        for (Building b : buildingList) {
            if (b.name.startsWith("sky_")) {
                b.visible = false;
            }

            // These flags catch weather, ground, moon and lightning pieces whatever their names.
            if (b.weather) { b.visible = false; }
            if (b.ground) { b.visible = false; }
            if (b.moon) { b.visible = false; }
            if (b.lightning) { b.visible = false; }
        }
    }

    private void hideAllBuildingGlows() {
        for (Building b : buildingList) {
            if (b.name.endsWith("_glow")) {
                b.visible = false;
            }
        }
    }

    private void hideAllEventBuildings() {
        //turn off all the event buildings.
        for (Building b : buildingList) {
            if (b.event) {
                b.visible = false;
                // Both the local flag and the library's record are cleared so they stay in step.
                library.setBuildingVisible(b.name, false);
            }
        }
    }

    private void hideAllNonSeasonalBuildings() {
        for (Building b : buildingList) {
            // Buildings without a season are left untouched. Seasonal ones are shown only for the
            // current season and only when enabled.
            if (b.season != Building.Season.NONE) {
                //if the season is the current season and the building is enabled, turn it on.
                if (b.season == library.currentSeason && b.enabled) {
                    b.visible = true;
                } else {
                    b.visible = false;
                }
            }
        }
    }
    // ############
    // Random Loop #######################################
    // ############
  // true if the spot has been used.  Start at 0 at each iteration
 // TODO:  Write code to flip them

    
    /**
     * Fills the spot tables in index order, with n as the next free slot. The arrays hold 40
     * entries, so adding more than 40 spots would throw ArrayIndexOutOfBoundsException. Only the
     * horse and cart spots set the flip flag.
     */
    private void setupRandomPeople() {
        numRandomSpots = 40;
        randomPersonSpotX = new float[numRandomSpots];
        randomPersonSpotY = new float[numRandomSpots];
        randomPersonSpotZ = new int  [numRandomSpots];
        randomPersonSpotUsed  = new Boolean[numRandomSpots];
        randomPersonSpotCanFlipX = new Boolean[numRandomSpots];
        randomPersonSpotType  = new Building.specialTypes[numRandomSpots];
        
        int n = 0;
        // Road to Back spot of town - Drunk
        randomPersonSpotX[n] = 0.1600f;
        randomPersonSpotY[n] = -0.0100f;
        randomPersonSpotZ[n] = 25;
        randomPersonSpotType[n] = Building.specialTypes.DRUNK;
        n++;
        
        // Road to Back spot of town - Drunk 2
        randomPersonSpotX[n] = 0.1750f;
        randomPersonSpotY[n] = 0.0200f;
        randomPersonSpotZ[n] = 25;
        randomPersonSpotType[n] = Building.specialTypes.DRUNK;
        n++;
        
        // Hitching Post
        randomPersonSpotX[n] =  0.6500f;
        randomPersonSpotY[n] =  0.2700f;
        randomPersonSpotZ[n] =  20;
        randomPersonSpotType[n] = Building.specialTypes.HORSE;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Front of Tales and Trinkets Horse
        randomPersonSpotX[n] =  0.6900f;
        randomPersonSpotY[n] =  0.3400f;
        randomPersonSpotZ[n] =  15;
        randomPersonSpotType[n] = Building.specialTypes.HORSE;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Front of the Apothecary
        randomPersonSpotX[n] =  0.7750f;
        randomPersonSpotY[n] =  0.2000f;
        randomPersonSpotZ[n] =  25;
        randomPersonSpotType[n] = Building.specialTypes.HORSE;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Front of the Ladies Room
        randomPersonSpotX[n] =  0.6600f;
        randomPersonSpotY[n] =  0.3500f;
        randomPersonSpotZ[n] =  14;
        randomPersonSpotType[n] = Building.specialTypes.HORSE;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Street Cart Near North Gate
        randomPersonSpotX[n] =  0.7100f;
        randomPersonSpotY[n] =  0.0750f;
        randomPersonSpotZ[n] =  28;
        randomPersonSpotType[n] = Building.specialTypes.CART;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Street Cart Near Alley to Debtor Pens
        randomPersonSpotX[n] =  0.4000f;
        randomPersonSpotY[n] =  0.4000f;
        randomPersonSpotZ[n] =  9;
        randomPersonSpotType[n] = Building.specialTypes.CART;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Road to Back spot of town - Cart
        randomPersonSpotX[n] =  0.2000f;
        randomPersonSpotY[n] =  0.0150f;
        randomPersonSpotZ[n] =  25;
        randomPersonSpotType[n] = Building.specialTypes.CART;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Alley to Dammed Spot
        randomPersonSpotX[n] =  0.6500f;
        randomPersonSpotY[n] =  0.2300f;
        randomPersonSpotZ[n] =  24;
        randomPersonSpotType[n] = Building.specialTypes.CART;
        randomPersonSpotCanFlipX[n] = true;
        n++;

        
        // Villager in front of the Barber Shop
        randomPersonSpotX[n] =  0.3450f;
        randomPersonSpotY[n] = -0.0400f;
        randomPersonSpotZ[n] =  40;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager in front of the Inn
        randomPersonSpotX[n] =  0.7000f;
        randomPersonSpotY[n] = -0.0100f;
        randomPersonSpotZ[n] =  40;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager in front of the Tap Room
        randomPersonSpotX[n] =  0.3500f;
        randomPersonSpotY[n] =  0.3200f;
        randomPersonSpotZ[n] =  15;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager Back of Tap Room
        randomPersonSpotX[n] =  0.6200f;
        randomPersonSpotY[n] = -0.0300f;
        randomPersonSpotZ[n] =  14;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager Back of Tap Room 2
        randomPersonSpotX[n] =  0.5200f;
        randomPersonSpotY[n] = -0.0300f;
        randomPersonSpotZ[n] =  14;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager on Left Side of Road to Back
        randomPersonSpotX[n] =  0.0000f;
        randomPersonSpotY[n] =  0.2500f;
        randomPersonSpotZ[n] =  20;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Cross Roads of Back
        randomPersonSpotX[n] =  0.6100f;
        randomPersonSpotY[n] =  0.4000f;
        randomPersonSpotZ[n] =  19;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at East Gate
        randomPersonSpotX[n] =  0.9500f;
        randomPersonSpotY[n] =  0.0150f;
        randomPersonSpotZ[n] =  35;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Back Alley
        randomPersonSpotX[n] =  1.0000f;
        randomPersonSpotY[n] =  0.2800f;
        randomPersonSpotZ[n] =  19;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Fountain
        randomPersonSpotX[n] =  0.3300f;
        randomPersonSpotY[n] =  0.3300f;
        randomPersonSpotZ[n] =  14;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Alley to Theater
        randomPersonSpotX[n] =  0.6250f;
        randomPersonSpotY[n] =  0.3500f;
        randomPersonSpotZ[n] =  15;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at SW Gate
        randomPersonSpotX[n] =  0.8200f;
        randomPersonSpotY[n] =  0.0500f;
        randomPersonSpotZ[n] =  29;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at West Gate
        randomPersonSpotX[n] =  0.5250f;
        randomPersonSpotY[n] =  0.1500f;
        randomPersonSpotZ[n] =  29;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Alley to Slave Pen
        randomPersonSpotX[n] =  0.4200f;
        randomPersonSpotY[n] =  0.4300f;
        randomPersonSpotZ[n] =  9;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at South Town Square
        randomPersonSpotX[n] =  0.1500f;
        randomPersonSpotY[n] =  0.5750f;
        randomPersonSpotZ[n] =  4;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Western Town Square
        randomPersonSpotX[n] =  0.2250f;
        randomPersonSpotY[n] =  0.4250f;
        randomPersonSpotZ[n] =  13;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at River Ford
        randomPersonSpotX[n] =  0.0300f;
        randomPersonSpotY[n] =  0.0000f;
        randomPersonSpotZ[n] =  23;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Pawn Shop Front
        randomPersonSpotX[n] =  0.1000f;
        randomPersonSpotY[n] =  0.2500f;
        randomPersonSpotZ[n] =  19;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at North of Donkey Pen
        randomPersonSpotX[n] =  0.5700f;
        randomPersonSpotY[n] =  0.2000f;
        randomPersonSpotZ[n] =  30;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at East Town Square
        randomPersonSpotX[n] =  0.3750f;
        randomPersonSpotY[n] =  0.2250f;
        randomPersonSpotZ[n] =  21;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at East Alley to Theater
        randomPersonSpotX[n] =  0.2300f;
        randomPersonSpotY[n] =  0.1750f;
        randomPersonSpotZ[n] =  18;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at SE Gate
        randomPersonSpotX[n] =  0.4100f;
        randomPersonSpotY[n] =  0.3850f;
        randomPersonSpotZ[n] =  20;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        
        numRandomSpots = n-1;
         
    }
    
    
    
    /**
     * Called once per pass. It clears spot usage, updates the stocks state, then places or hides
     * every random building in buildingList.
     */
    private void positionRandomPeople() {
        Log.i("TownActivity", "positionRandomPeople(), numRandomSpots=" + numRandomSpots);
        
        // Reset which spots are available
        for (int n = 0; n < numRandomSpots; n++ ) {randomPersonSpotUsed[n] = false;}
        
        // Setup the stocks
        if ( manInStocksCounter > 0) { manInStocksCounter--; }
        // Reaching zero triggers a new roll. A counter set to 6 keeps the man in the stocks for
        // that pass and the next five, and the roll comes again on the sixth pass after.
        if ( manInStocksCounter == 0) {
            manInStocks = false;
            // random(100) returns 0..100 inclusive, so this is 20 chances in 101, about 19.8%.
            if ( MathUtils.random(100) < 20) {
                // man is in stocks
                manInStocks = true;
                manInStocksCounter = MathUtils.random(12) + 6; // Stays for 6-18 passes
            }
        }
        
        
        Iterator<Building> ite = buildingList.iterator();
        
        int spot = 0;
        while (ite.hasNext()) {
            Building building = ite.next();
            // Place every building that is in the random list
            if ( building.isRandom == true) {
                // One roll per random building per pass, from 0 to 100 inclusive, so "n < 30" is
                // 30 chances in 101. The thresholds below differ by type and by night.
                int n = MathUtils.random(100);
                Boolean visible = false;
                //BUILDING SPECIFIC VISIBLE TWEAKS #######################

                if        ( building.specialType == Building.specialTypes.CART)   {
                        
                    if (night) { // Carts are less likely to be visible at night
                        if ( n < 15) { visible = true; }
                    } else {
                        if ( n < 30) { visible = true; }
                    }
                } else if ( building.specialType == Building.specialTypes.HORSE)   {
                    // Horses are always in front of buildings
                    if ( n < 25) { visible = true; }
                } else if ( building.specialType == Building.specialTypes.DRUNK)   {
                    // Make drunks appear more often at night than in the morning/afternoon
                    if (night) {
                        if ( n < 40) { visible = true; }
                    } else {
                        if ( n < 20) { visible = true; }
                    }
                }
                
                else   { // Make people appear less often at night, under standard settings
                    if (night) {
                        if ( n < 20) { visible = true; }
                    } else {
                        if ( n < 50) { visible = true; }
                    }
                }

                
                if ( visible == true) {
                    // Finds an open spot of this type
                    Boolean findSpot = false;
                    int tries = 0;
                    // Gives up after 50 random draws, and a draw may repeat a spot already tried.
                    // So a type with few spots (only two are DRUNK) can leave a building hidden
                    // even when its visibility roll succeeded.
                    while ( findSpot == false && tries < 50 ) {
                        tries++;
                        // MathUtils.random(int) includes its upper bound, so this draws an index
                        // from 0 to numRandomSpots-1.
                        spot = MathUtils.random(numRandomSpots-1);
                        if ( randomPersonSpotType[spot] == building.specialType &&
                            randomPersonSpotUsed[spot] == false ) { findSpot = true; }
                    }
                    
                    // create the building at that spot
                    if ( findSpot == true) {
                        randomPersonSpotUsed[spot] = true;
                        building.x        = randomPersonSpotX[spot];
                        building.y        = randomPersonSpotY[spot];
                        // Scale shrinks as y grows, at two rates. y=0.3 gives 1-0.24=0.76, y=0.575
                        // gives 1-0.69=0.31, and a negative y such as -0.04 gives 1.032. At y=0.5
                        // the scale jumps from 0.6 down to 0.4.
                        if (building.y < .5) {  building.scale    = 1.0f - (building.y * .8f); }
                        else                 {  building.scale    = 1.0f - (building.y * 1.2f); }
                        building.z        = randomPersonSpotZ[spot];
                    } else { visible = false; }
                }
                
                if ( visible == true) {
                    Log.i("TownActivity", building.name + " visible=" + visible + " spot=" + spot + " x=" + building.x + " y=" + building.y + " z=" + building.z + " scale=" + building.scale );
                } else {
                    Log.i("TownActivity", building.name + " visible=" + visible);
                }
                
                
                // Written for every random building on every pass, so one placed on an earlier
                // pass is hidden again unless it rolls visible and finds a spot this time.
                building.visible = visible;
            } else { 
                // The stocks are not random. "stocks" and "stocks_man" are set to opposite values
                // of manInStocks, and both the building and the library entry are updated so they
                // stay in step.
                if ( building.name.startsWith("stocks") ) {
                    
                    if ( building.name.equals("stocks") ) {
                        building.visible = !manInStocks;
                        library.setBuildingVisible("stocks", !manInStocks);
                    } else if ( building.name.equals("stocks_man") ) {
                        building.visible = manInStocks;
                        library.setBuildingVisible("stocks_man", manInStocks);
                    }
                    
                }
            }
            
            
        }
        
        
        
    }
    // ################
    // Buildings      #######################################

    
    
    private void advanceMonth() {
        Log.i("TownActivity", "advanceMonth()", true);
        
        library.currentMonth++;
        // The month runs 1..12 and wraps from 12 back to 1.
        if (library.currentMonth > 12) { library.currentMonth = 1; }
        
        // Seasons come in blocks of three months: 1-3 spring, 4-6 summer, 7-9 fall, 10-12 winter.
        if      (library.currentMonth <=  3) { library.currentSeason = Building.Season.SPRING; }
        else if (library.currentMonth <=  6) { library.currentSeason = Building.Season.SUMMER; }
        else if (library.currentMonth <=  9) { library.currentSeason = Building.Season.FALL; }
        else                                 { library.currentSeason = Building.Season.WINTER; }
        
        // Runs after currentSeason has been updated, so the new season is already in place.
        hideAllNonSeasonalBuildings();
        
    }
    
    
    // ############
    // Wait Stuff   ######
    // ###########
    private void startWaitScreen(String title) {
        // No wait screen starts while the loot dialog exists, and the title and message keep their
        // previous values.
        if ( lootDialog != null) { return; }
        waitTitle = title;
        // A player without a class gets a start-of-town tip from the ScreenManager's library.
        // Otherwise the tip comes from this library and is chosen using the player's stats.
        if (characters.getMainPlayer().stats.classType == CharacterStats.classTypes.UNSPECIFIED) {
            waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.START_TOWN);
        } else {
            waitMessage = library.getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.TOWN, characters.getMainPlayer().stats);
        }
        
        library.waitMessage = waitMessage;
        library.waitTitle = waitTitle;
        
        // Wait length grows with the tip text: 0.015 per character, clamped to 1..3, then times
        // 16. A 100-character tip gives 1.5*16=24. Any tip under about 67 characters gives 16, and
        // any over 200 gives 48.
        waitCounter = MathUtils.clamp(waitMessage.length() * .015f, 1.0f, 3.0f) * 16;
        Log.i("TownActivity", "Starting wait screen " + waitCounter + " secs");
        updateWaitScreen   = true;
        waitScreen = true;
        didFirstWaitPass = false;
        // Asks libGDX for a frame so the wait screen is drawn even when continuous rendering is
        // off.
        Gdx.graphics.requestRendering();
    }
    
    private void endWaitScreen() {
        Log.i("TownActivity", "Ending wait screen ");
        waitScreen = false;
        waitCounter = 0.0f;
    }
    
    
    /**
     * Starts at 1.0 and adds the modifier of every active event whose activity matches or is ANY.
     * Events of +0.2 and -0.1 for this activity give 1.1, and with no matching events the result
     * stays 1.0.
     */
    private float getMoraleModForEvent(CharacterStats.activities activity) {
        
        float morale = 1.0f;
        
        Array<Event> activeEvents = library.activeEvents;
        Iterator<Event>   eventItr;
        
        eventItr = activeEvents.iterator();
        while ( eventItr.hasNext() ) {
            Event event = eventItr.next();
            
            // A zero modifier would add nothing, so such events are passed over.
            if (event.moraleModifier != 0.0f) { // Use event
                if ( event.activity == activity || event.activity == CharacterStats.activities.ANY) {
                    // This event has an effect on our morale
                    morale += event.moraleModifier;
                }
            }
            
        }
        
        return morale;
    }

    //------------------------------------------------------------------------------
    private void endMonth(Boolean clearNews, Boolean skipNpcRefresh)
    {
        // Advances the game by one month. Steps run in order: housing debt, per-character upkeep,
        // housing charge, jobs, negotiation, crone, events, level-up notices and layaway.
        // clearNews empties the log first. skipNpcRefresh keeps the current NPCs and their list
        // view.
        Log.i("TownActivity", "Advance Month");
        if (tipWindow != null) {
            tipWindow.hide();
        }
        if (clearNews) {
            clearNewsLog();
        }
        this.library.receivedAlmsBlessing = false;
        this.library.crystalNotAllowed = false;
        npcDiseased = false;
        npcCursed = false;
        if (!skipNpcRefresh) {
            this.library.populateNPCs(characters, false);
            // The rebuilt NPC list starts hidden and not scrollable. It sits right of the left
            // panel and back button, 25 scaled units above the bottom panel.
            npcListView = new CharacterListView(this.library, this.library.getNPCs(),
                    CharacterListView.clOrientations.HORIZONTAL, npcListSize, CharacterListItem.clLayouts.NORMAL,
                    relativeWindowWidth * 0.5F, bottomPanelTexture.getRegionHeight() * uiScale,
                    relativeWindowHeight * 1.0F, 2, false, false);
            npcListView.setPosition(leftPanelTexture.getRegionWidth() * uiScale
                    + btnBack.getRegionWidth() * 1.33F * uiScale,
                    (bottomPanelTexture.getRegionHeight() + 25) * uiScale + npcListView.getBoxHeight());
            // The list stays hidden until it is shown elsewhere.
            npcListView.visible = false;
            npcListView.scrollingEnabled = false;
            loadNPCs();
        }
        cycleMerchantInventory();

        // Running total of what is paid for housing this month
        int housingPayment;
        // Base house fee: 50 for HOUSE, 100 for HOUSE1, nothing otherwise. It is zeroed if the
        // house goes unpaid or is foreclosed.
        if (this.library.houseType == houseTypes.HOUSE) {
            housingPayment = 50;
        } else if (this.library.houseType == houseTypes.HOUSE1) {
            housingPayment = 100;
        } else {
            housingPayment = 0;
        }
        Boolean houseForeclosed = false;
        if (this.library.houseType != houseTypes.NONE) {
            if (getHousingCost() > this.library.money) {
                this.library.monthsPastDue++;
                // An unpaid month adds twice the housing cost to the debt, which is the "100%
                // interest" in the message below. With a cost of 50, each missed month adds 100.
                // housingPayment is zeroed so the house part is not also charged at the end of the
                // month.
                this.library.pastDueMoney = (int) (this.library.pastDueMoney + getHousingCost() * 2.0F);
                housingPayment = 0;
            }
            // Foreclose once taxes have been unpaid for more than three months
            if (this.library.monthsPastDue > 3) {
                // Both house variants and their snow and light overlays are disabled, whichever
                // one was owned.
                this.library.setBuildingEnabled("house", false);
                this.library.setBuildingEnabled("house_roof_snow", false);
                this.library.setBuildingEnabled("house_lights", false);
                this.library.setBuildingEnabled("house1", false);
                this.library.setBuildingEnabled("house1_roof_snow", false);
                this.library.setBuildingEnabled("house1_lights", false);
                this.library.monthsPastDue = 0;
                this.library.pastDueMoney = 0;
                houseForeclosed = true;
                // The thumbnail is chosen while houseType still names the owned house. It must
                // stay before houseType is reset to NONE, or the HOUSE1 picture would be shown for
                // a HOUSE.
                TextureRegion houseRegion = this.library.houseType == houseTypes.HOUSE ? this.library.getTownTR("house")
                        : this.library.getTownTR("house1");
                addNewsLogEntry("FORECLOSURE!",
                        "Your house has been foreclosed on because you couldn't pay your back taxes.", "",
                        News.colors.RED, "", "", houseRegion, "");
                this.library.houseType = houseTypes.NONE;
                housingPayment = 0;
            } else if (this.library.pastDueMoney > 0) {
                // Back taxes are only taken in full. With less money than the debt, nothing is
                // paid and the debt stays as it is.
                if (this.library.money >= this.library.pastDueMoney) {
                    addNewsLogEntry("BACK TAXES",
                            "You paid " + this.library.pastDueMoney
                            + " coins in back taxes plus interest and your loan has been closed out. ", "",
                            News.colors.GREEN, "", "", this.library.getUITR("coins"), "");
                    this.library.subtractMoneyNoSound(this.library.pastDueMoney);
                    this.library.pastDueMoney = 0;
                    this.library.monthsPastDue = 0;
                } else {
                    // Months left before foreclosure is 4 - monthsPastDue. For example, one missed
                    // month gives "within 3 months".
                    String taxMessage = "You can't pay the " + getHousingCost()
                            + " coins in taxes you owe. The Mayor's office has automatically granted you a loan but at 100% interest. "
                            + "You currently owe " + this.library.pastDueMoney
                            + " coins and your loan will be delinquent if not paid off within "
                            + (4 - this.library.monthsPastDue) + " month"
                            + this.library.getS(4 - this.library.monthsPastDue) + ". ";
                    addNewsLogEntry("TAXES DUE",
                            taxMessage
                            + "The money will be automatically taken (if you have it) when you advance a month or come back through the Gate. ",
                            "", News.colors.RED, "", "", this.library.getUITR("coins"), "");
                }
            }
        }

        Boolean festivalWon = false;
        // The same festival contest applies to everyone this month
        int festivalContest = MathUtils.random(10);
        for (int charIndex = 0; charIndex < characters.getCharacters().size(); charIndex++) {
            CharacterRenderer renderer = characters.getCharacters().get(charIndex);
            // Vacation is read before this month's activity is reset further down. The housing,
            // lodging and preferred-activity checks later in the loop therefore use the state the
            // month started with.
            Boolean onVacation = renderer.stats.getCurrentActivity() == CharacterStats.activities.VACATION;
            // Counted up first and reset to 0 further down when the preferred activity was done
            // this month.
            renderer.stats.monthsSincePreferedActivity++;
            String activityCode = this.library.getActivityCode(renderer.stats.getPreferedActivity());
            // One portrait region per character is reused for all of their news entries this
            // month. It is flipped vertically when the portrait is marked flipped, and it is null
            // when no portrait can be retrieved.
            if (renderer.getPortrait() == null) {
                renderer.retrievePortrait();
            }
            TextureRegion region;
            if (renderer.getPortrait() != null) {
                region = new TextureRegion(renderer.getPortrait());
                if (renderer.isPortraitFlipped()) {
                    region.flip(false, true);
                }
            } else {
                region = null;
            }
            String characterUID = renderer.getId().toString();
            // Only the main player is revived. The flag is read here but not cleared.
            if (this.library.backFromTheDead && renderer.isMainPlayer()) {
                addNewsLogEntry("",
                        "It's a miracle! " + renderer.stats.getCharacterName() + " has returned from the dead...", "",
                        News.colors.BLACK, "", "", region, characterUID);
                renderer.stats.resetHealthStamina();
                renderer.stats.usedAutoRevive = false;
                Skill randomActivitySkill = this.library.getRandomActivitySkill(renderer, "X", Boolean.valueOf(true));
                if (randomActivitySkill != null) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained the " + randomActivitySkill.name + " ("
                            + randomActivitySkill.UID + ") skill from being resurrected");
                    renderer.addSkill(randomActivitySkill.UID);
                    String skillDetails = randomActivitySkill.description + " "
                            + randomActivitySkill.getSkillDetails(1, renderer.stats.classType, false);
                    addNewsLogEntry("",
                            renderer.stats.getCharacterName() + " brought back the following from 'The Other Side':",
                            randomActivitySkill.name, News.colors.RED, skillDetails, "", region, characterUID);
                }
            }

            // Temporary abilities expire at the end of the month
            String expiredAbilities = "";
            // Expired abilities are only collected here and removed after the loop, so the
            // collection being iterated is not changed inside it. When nothing expired, split
            // yields one empty string, so removeAbility receives "".
            for (AbilityPointer pointer : renderer.stats.getAbilities()) {
                if (pointer.getAbility().temporary) {
                    Log.i("TownActivity",
                            pointer.getAbility().name + " expired for " + renderer.stats.getCharacterName());
                    if (!expiredAbilities.equals("")) {
                        expiredAbilities = expiredAbilities + ";";
                    }
                    expiredAbilities = expiredAbilities + pointer.getAbility().UID;
                    addNewsLogEntrySimple(renderer.stats.getCharacterName() + " has lost the '"
                            + pointer.getAbility().name + "' temporary ability.", region, characterUID);
                }
            }
            // Removal runs after all temporary abilities have been logged.
            for (String abilityUID : expiredAbilities.split(";")) {
                renderer.stats.removeAbility(abilityUID);
            }
            // Any rested bonus from code "J" is dropped every month if the character holds it.
            Skill restedSkill = this.library.getRandomActivitySkill("J", Boolean.valueOf(false),
                    Boolean.valueOf(true));
            if (restedSkill != null && renderer.stats.hasSkill(restedSkill.UID)) {
                renderer.removeSkill(restedSkill.UID, true);
                Log.i("TownActivity", "Removing rested bonus from " + renderer.stats.getCharacterName());
            }

            // Roll for temporary effects and injuries wearing off
            String expiredSkills = "";
            for (String skillUID : renderer.stats.getSkills()) {
                Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                if (skillFromLibrary != null && skillFromLibrary.temporary && !skillFromLibrary.isInjury()
                        && !skillFromLibrary.isDisease()) {
                    // MathUtils.random(100) returns 0..100 inclusive, so "roll < chance" succeeds
                    // chance out of 101 times. A chance of 25 is about 24.8%.
                    int roll = MathUtils.random(100);
                    int baseChance;
                    if (skillFromLibrary.building.equals("Q")) {
                        baseChance = 12;
                    } else {
                        baseChance = 25;
                    }
                    int chance;
                    if (skillFromLibrary.bad) {
                        // For bad effects, charisma raises the chance of recovering. For good
                        // effects, it lowers the chance of losing the effect. With a charisma mod
                        // of 0.5, that gives 30 versus 20 from a base of 25. Either way the result
                        // is floored at 10.
                        chance = baseChance + (int) (renderer.stats.getEffectCharismaMod() * 10.0F);
                    } else {
                        chance = baseChance - (int) (renderer.stats.getEffectCharismaMod() * 10.0F);
                    }
                    if (chance < 10) {
                        chance = 10;
                    }
                    Log.i("TownActivity",
                            chance + "% chance of " + skillFromLibrary.name + " expiring for "
                            + renderer.stats.getCharacterName());
                    if (roll < chance) {
                        String characterName = renderer.stats.getCharacterName();
                        String message = skillFromLibrary.bad.booleanValue()
                                ? characterName + " has recovered from the '" + skillFromLibrary.name + "' affliction."
                                : characterName + " has lost the '" + skillFromLibrary.name + "' positive effect.";
                        if (!expiredSkills.equals("")) {
                            expiredSkills = expiredSkills + ";";
                        }
                        expiredSkills = expiredSkills + skillUID;
                        addNewsLogEntrySimple(message, region, renderer.getId().toString());
                    }
                    // Temporary non-injury, non-disease effects are fully handled by the roll
                    // above, so the injury check is skipped for them.
                    continue;
                }
                // Injuries of characters at the Healer or Herbalist are not rolled here. Those two
                // activities treat injuries themselves further down.
                if (skillFromLibrary != null && skillFromLibrary.isInjury()
                        && renderer.stats.getCurrentActivity() != CharacterStats.activities.HEALER
                        && renderer.stats.getCurrentActivity() != CharacterStats.activities.HERBALIST) {
                    int roll = MathUtils.random(100);
                    // Resting at home gives 50, being active or on an expedition 20, and vacation
                    // 75. Fortitude then adds 2 points per point above 8. Fortitude 12 adds 8, so
                    // resting gives 58.
                    int baseChance = 50;
                    if (renderer.isOnExpedition()
                            || renderer.stats.getCurrentActivity() != CharacterStats.activities.NONE) {
                        baseChance = 20;
                    }
                    if (renderer.stats.getCurrentActivity() == CharacterStats.activities.VACATION) {
                        baseChance = 75;
                    }
                    int chance = baseChance + (int) ((renderer.stats.fortitude - 8) * 0.02F * 100.0F);
                    Log.i("TownActivity",
                            chance + "% chance of " + skillFromLibrary.name + " expiring for "
                            + renderer.stats.getCharacterName());
                    if (roll < chance) {
                        String message = renderer.stats.getCharacterName() + " has recovered from the '"
                                + skillFromLibrary.name + "' injury.";
                        if (!expiredSkills.equals("")) {
                            expiredSkills = expiredSkills + ";";
                        }
                        expiredSkills = expiredSkills + skillUID;
                        addNewsLogEntrySimple(message, region, renderer.getId().toString());
                    }
                }
            }
            // As with abilities, removal waits until the loop over getSkills has finished. An
            // empty list splits into a single "".
            String[] expiredSkillUIDs = expiredSkills.split(";");
            for (String skillUID : expiredSkillUIDs) {
                renderer.removeSkill(skillUID, true);
            }
            // Temporary skills from buildings "A" and "F" always expire at month end, with no
            // roll.
            for (String skillUID : renderer.stats.getSkills()) {
                Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                if (skillFromLibrary != null && skillFromLibrary.temporary
                        && (skillFromLibrary.building.equals("A") || skillFromLibrary.building.equals("F"))) {
                    Log.i("TownActivity", skillFromLibrary.name + " expired for " + renderer.stats.getCharacterName());
                    renderer.removeSkill(skillFromLibrary.UID, false);
                    addNewsLogEntrySimple(renderer.stats.getCharacterName() + " has lost the '" + skillFromLibrary.name
                            + "' positive effect.", region, characterUID);
                }
            }
            // lastPrayed is a countdown set to 4 by the CHURCH activity. When it reaches 0, the
            // devout skill S0677 is taken away.
            if (renderer.stats.lastPrayed > 0) {
                renderer.stats.lastPrayed--;
                if (renderer.stats.lastPrayed == 0) {
                    renderer.removeSkill("S0677", true);
                    String message = renderer.stats.getCharacterName() + " has lost " + renderer.stats.getGenderHisHer()
                            + " 'DEVOUT' status. ";
                    addNewsLogEntrySimple(message + Library.toTitleCase(renderer.stats.getGenderPronoun())
                            + " should go pray at the chapel to re-aquire it.", region, characterUID);
                }
            }

            // Results of this month's activity
            if (renderer.stats.getCurrentActivity() != CharacterStats.activities.NONE) {
                Log.i("TownActivity",
                        renderer.stats.getCharacterName() + " was participating in "
                        + renderer.stats.getCurrentActivity().toString());
                int roll = MathUtils.random(100);
                // Written out, badChance = 20 - charismaMod*10 + (eventMoraleMod - 1)*20, floored
                // at 5. With charismaMod 0 and eventMoraleMod 1.5, it is 30.
                int badChance = 20 - (int) (renderer.stats.getEffectCharismaMod() * 10.0F
                        - (getMoraleModForEvent(renderer.stats.getCurrentActivity()) - 1.0F) * 20.0F);
                if (badChance < 5) {
                    badChance = 5;
                }
                // goodChance = 60 - charismaMod*10 + (eventMoraleMod - 1)*40, floored at 5. A good
                // effect needs roll >= goodChance, so a lower value means more good effects. With
                // mods of 0 and 1, a good effect comes up 41 times in 101.
                int goodChance = 60 - (int) (renderer.stats.getEffectCharismaMod() * 10.0F
                        - (getMoraleModForEvent(renderer.stats.getCurrentActivity()) - 1.0F) * 40.0F);
                if (goodChance < 5) {
                    goodChance = 5;
                }
                Boolean gotBadEffect = false;
                Boolean gotEffect = false;
                String currentActivityCode = this.library.getActivityCode(renderer.stats.getCurrentActivity());
                if (renderer.stats.getCurrentActivity() == CharacterStats.activities.BROTHEL_CHEAP) {
                    badChance += 10;
                } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.BROTHEL_FINE) {
                    badChance -= 10;
                    goodChance += 15;
                } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.FESTIVAL_GAMES) {
                    badChance -= 10;
                    goodChance -= 20;
                } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.HERBALIST
                        || renderer.stats.getCurrentActivity() == CharacterStats.activities.HEALER) {
                    // The Healer and Herbalist never produce an activity effect. A roll of 0..100
                    // can be neither <= -1 nor >= 200, even after the preferred-activity
                    // adjustment below.
                    goodChance = 200;
                    badChance = -1;
                }
                // Doing the preferred activity lowers both thresholds by 10, which means fewer bad
                // effects and more good ones.
                if (activityCode.equals(currentActivityCode)) {
                    badChance -= 10;
                    goodChance -= 10;
                }
                if (roll <= badChance) {
                    gotEffect = true;
                    gotBadEffect = true;
                }
                // The good check runs second, so it wins when the roll satisfies both thresholds.
                if (roll >= goodChance) {
                    gotEffect = true;
                    gotBadEffect = false;
                }
                // An activity with no code gets no morale gain, message or effect here. It still
                // gets the training and vacation handling further down.
                if (!currentActivityCode.equals("")) {
                    // The gain is 0.75..1.25 times the event's morale modifier.
                    float moraleGain = (MathUtils.random(0.5F) + 1.0F - 0.25F)
                            * getMoraleModForEvent(renderer.stats.getCurrentActivity());
                    String activityText = renderer.stats.getCharacterName() + " "
                            + this.library.getActivityDescription1(renderer.stats);
                    String message;
                    // FREEZE_MORALE zeroes the gain. The main player's morale is never changed
                    // here, and only companions call addToMorale.
                    if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
                        message = activityText + ".";
                        moraleGain = 0.0F;
                    } else if (renderer.isMainPlayer()) {
                        message = activityText + ". ";
                    } else {
                        message = activityText + " and " + renderer.stats.getGenderHisHer() + " morale "
                                + this.library.getMoraleModDescription(moraleGain) + " increased. ";
                        renderer.stats.addToMorale(moraleGain, characters.getMainPlayer().stats.moraleMod);
                    }
                    if (renderer.stats.getCurrentActivity() == CharacterStats.activities.GAMBLING) {
                        if (!gotBadEffect) {
                            float luckMod = renderer.stats.classType == CharacterStats.classTypes.ROGUE ? 1.2F : 1.0F;
                            // Winnings are random(0..8*cost) * luck - 4*cost. With a cost of 10, a
                            // non-rogue gets -40..40 and a rogue -40..56. Only positive results
                            // pay out.
                            int winnings = (int) (MathUtils.random(this.library.getCost(Library.purchaseItems.GAMBLING) * 8)
                                    * luckMod - this.library.getCost(Library.purchaseItems.GAMBLING) * 4);
                            if (winnings > 0) {
                                if (renderer.isMainPlayer()) {
                                    message = message + Library.toTitleCase(renderer.stats.getGenderPronoun()) + " won " + winnings
                                            + " coin" + this.library.getS(winnings) + ". ";
                                    this.library.addMoney(winnings);
                                    int numWon = this.library.getSteamStatInt(MyGdxGame.steamStatNumGamblingWon);
                                    // -1 from getSteamStatInt skips the stat and the achievement
                                    // entirely. Snake Eyes is granted at 10 wins.
                                    if (numWon != -1) {
                                        numWon++;
                                        this.library.setSteamStat(MyGdxGame.steamStatNumGamblingWon, numWon);
                                        if (!this.library.getSteamAchievement(MyGdxGame.steamAchieveSnakeEyes)
                                                && numWon >= 10) {
                                            this.library.setSteamAchievement(MyGdxGame.steamAchieveSnakeEyes);
                                        }
                                    }
                                } else {
                                    String winText = message + renderer.stats.getCharacterName() + " won " + winnings + " coin"
                                            + this.library.getS(winnings);
                                    message = winText + ", of which " + renderer.stats.getGenderPronoun() + " gives you half. ";
                                    // A companion's half share is truncated, so 15 coins won pays
                                    // 7.
                                    this.library.addMoney((int) (winnings * 0.5F));
                                }
                            } else {
                                message = renderer.isMainPlayer().booleanValue()
                                        ? message + Library.toTitleCase(renderer.stats.getGenderPronoun())
                                        + " did not win anything. "
                                        : message + renderer.stats.getCharacterName() + " did not win anything. ";
                            }
                        } else {
                            message = renderer.isMainPlayer().booleanValue()
                                    ? message + Library.toTitleCase(renderer.stats.getGenderPronoun())
                                    + " did not win anything. "
                                    : message + renderer.stats.getCharacterName() + " did not win anything. ";
                        }
                    } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.HERBALIST) {
                        // Every disease is cured. Each injury has a 75-in-101 chance of being
                        // cured. Companions lose 0.5 morale per ailment treated, whether or not
                        // the treatment worked.
                        for (String skillUID : renderer.stats.getSkills()) {
                            Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                            if (skillFromLibrary != null && skillFromLibrary.isDisease()) {
                                Log.i("TownActivity",
                                        skillFromLibrary.name + " disease removed from "
                                        + renderer.stats.getCharacterName());
                                renderer.removeSkill(skillFromLibrary.UID, true);
                                String cureMessage = "With the help of the Herbalist, " + renderer.stats.getCharacterName()
                                        + " has been cured of the '" + skillFromLibrary.name
                                        + "' disease, but it was not a pleasant experience.";
                                if (!renderer.isMainPlayer()) {
                                    renderer.stats.addToMorale(-0.5F, characters.getMainPlayer().stats.moraleMod);
                                }
                                // A pending death is only called off when it was caused by the
                                // disease just cured.
                                if (renderer.stats.deathCounter >= 0 && renderer.stats.deathType.equals("disease")
                                        && renderer.stats.deathParam.equals(skillUID)) {
                                    renderer.stats.deathCounter = -1;
                                    renderer.stats.deathType = "";
                                    renderer.stats.deathParam = "";
                                }
                                String saying = this.library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE,
                                        CharacterStats.activities.DISEASE, renderer.stats);
                                addNewsLogEntry("", cureMessage, "", News.colors.GREEN, saying, "", region, characterUID);
                            } else {
                                if (skillFromLibrary == null || !skillFromLibrary.isInjury()) {
                                    // Skills that are neither diseases nor injuries are skipped,
                                    // and they leave the message unchanged.
                                    continue;
                                }
                                if (MathUtils.random(100) < 75.0F) {
                                    Log.i("TownActivity",
                                            skillFromLibrary.name + " injury removed from "
                                            + renderer.stats.getCharacterName());
                                    renderer.removeSkill(skillFromLibrary.UID, true);
                                    String cureMessage = "With the help of the Herbalist, " + renderer.stats.getCharacterName()
                                            + " has recovered from " + renderer.stats.getGenderHisHer() + " '"
                                            + skillFromLibrary.name + "' injury, but it was not a pleasant experience.";
                                    String saying = this.library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE,
                                            CharacterStats.activities.INJURY, renderer.stats);
                                    addNewsLogEntry("", cureMessage, "", News.colors.GREEN, saying, "", region,
                                            characterUID);
                                } else {
                                    addNewsLogEntry("",
                                            renderer.stats.getCharacterName() + " has not yet recovered from "
                                            + renderer.stats.getGenderHisHer() + " '" + skillFromLibrary.name
                                            + "' injury and it will take more time. And the attempt was not pleasant. You may slot "
                                            + renderer.stats.getGenderHimHer()
                                            + " again for healing at the Herbalist or attempt to recover on "
                                            + renderer.stats.getGenderHisHer()
                                            + " own at home. You may also try the HEALER at the Monastery, who is very skilled but more expensive. ",
                                            "", News.colors.RED, "", "", region, characterUID);
                                }
                                if (!renderer.isMainPlayer()) {
                                    renderer.stats.addToMorale(-0.5F, characters.getMainPlayer().stats.moraleMod);
                                }
                            }
                            // Each treatment posts its own entry, so the activity message is
                            // dropped to avoid a second, plain entry.
                            message = "";
                        }
                    } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.HEALER) {
                        for (String skillUID : renderer.stats.getSkills()) {
                            Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                            if (skillFromLibrary != null && skillFromLibrary.isInjury()) {
                                // The Healer treats injuries only, with a 90-in-101 chance each
                                // and no morale cost.
                                if (MathUtils.random(100) < 90.0F) {
                                    Log.i("TownActivity",
                                            skillFromLibrary.name + " injury removed from "
                                            + renderer.stats.getCharacterName());
                                    renderer.removeSkill(skillFromLibrary.UID, true);
                                    String cureMessage = "With the help of the Healer, " + renderer.stats.getCharacterName()
                                            + " has recovered from " + renderer.stats.getGenderHisHer() + " '"
                                            + skillFromLibrary.name + "' injury.";
                                    String saying = this.library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE,
                                            CharacterStats.activities.INJURY, renderer.stats);
                                    addNewsLogEntry("", cureMessage, "", News.colors.GREEN, saying, "", region,
                                            characterUID);
                                } else {
                                    addNewsLogEntry("",
                                            renderer.stats.getCharacterName() + " has not yet recovered from "
                                            + renderer.stats.getGenderHisHer() + " '" + skillFromLibrary.name
                                            + "' injury and it will take more time. You may slot "
                                            + renderer.stats.getGenderHimHer()
                                            + " again for healing at the Monastery or attempt to recover on "
                                            + renderer.stats.getGenderHisHer()
                                            + " own, or even possibly try the HERBALIST over at the Laboratory who is not as skilled but cheaper.",
                                            "", News.colors.RED, "", "", region, characterUID);
                                }
                                message = "";
                            }
                        }
                    } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.CHURCH) {
                        // Setting 4 after this month's decrement keeps the devout status for four
                        // more months of decrements. Only paladins gain the status, but every
                        // visit counts toward the prayer stat.
                        renderer.stats.lastPrayed = 4;
                        if (renderer.stats.classType == CharacterStats.classTypes.PALADIN) {
                            message = message + " " + Library.toTitleCase(renderer.stats.getGenderPronoun())
                                    + " gains 'Devout' status.  ";
                            renderer.addSkill("S0677");
                        }
                        int numPrayed = this.library.getSteamStatInt(MyGdxGame.steamStatNumPray);
                        if (numPrayed != -1) {
                            numPrayed++;
                            this.library.setSteamStat(MyGdxGame.steamStatNumPray, numPrayed);
                            // The prayer achievement is granted at 25 visits.
                            if (!this.library.getSteamAchievement(MyGdxGame.steamAchieve25Pray) && numPrayed >= 25) {
                                this.library.setSteamAchievement(MyGdxGame.steamAchieve25Pray);
                            }
                        }
                    } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.FESTIVAL_GAMES) {
                        int level = characters.getMainPlayer().stats.level;
                        String contestText = message + "This year's competition was ";
                        String contestDescription;
                        int score;
                        // Each contest compares a stat against difficulty = main player's level *
                        // 0.25 + 7, truncated to an int. At level 4 the difficulty is 8, so
                        // constitution 12 scores 4. The contest number is 0..10 inclusive, and 10
                        // falls to the beauty contest in the final else.
                        if (festivalContest == 0) {
                            contestDescription = contestText + "a pie eating contest. ";
                            score = (int) (renderer.stats.constitution - (level * 0.25F + 7.0F));
                        } else if (festivalContest == 1) {
                            contestDescription = contestText + "a foot race. ";
                            score = (int) (renderer.stats.movePts - (level * 0.25F + 3.0F));
                        } else if (festivalContest == 2) {
                            contestDescription = contestText + "an ice-bucket challenge. ";
                            score = (int) (renderer.stats.fortitude - (level * 0.25F + 7.0F));
                            if (renderer.stats.race == CharacterStats.raceTypes.DARK_ELF) {
                                score += 2;
                            }
                        } else if (festivalContest == 3) {
                            contestDescription = contestText + "a tug-of-war. ";
                            score = (int) (renderer.stats.strength - (level * 0.25F + 7.0F));
                        } else if (festivalContest == 4) {
                            contestDescription = contestText + "a puzzle challenge. ";
                            score = (int) (renderer.stats.intelligence - (level * 0.25F + 7.0F));
                        } else if (festivalContest == 5) {
                            contestDescription = contestText + "an axe-throwing contest. ";
                            score = (int) (renderer.stats.dexterity - (level * 0.25F + 7.0F))
                                    + renderer.stats.oneHandedAxeLevel * 2;
                        } else if (festivalContest == 6) {
                            contestDescription = contestText + "an escape room. ";
                            float dexterity = renderer.stats.dexterity;
                            float difficulty = level * 0.25F + 7.0F;
                            // Escape room adds two truncated stat differences, so it can score
                            // twice as high or as low as single-stat contests.
                            score = (int) (dexterity - difficulty) + (int) (renderer.stats.intelligence - difficulty);
                            if (renderer.stats.canPickLocks()) {
                                score += 2;
                            }
                        } else if (festivalContest == 7) {
                            contestDescription = contestText + "an archery contest. ";
                            score = (int) (renderer.stats.dexterity - (level * 0.25F + 7.0F))
                                    + renderer.stats.bowLevel * 2 + renderer.stats.crossbowLevel * 2;
                        } else if (festivalContest == 8) {
                            contestDescription = contestText + "a horse race. ";
                            // The horse race ignores stats. Short stature scores 2 and everyone
                            // else 0.
                            if (renderer.shortStature) {
                                score = 2;
                            } else {
                                score = 0;
                            }
                        } else if (festivalContest == 9) {
                            contestDescription = contestText + "a javelin throwing contest. ";
                            score = (int) (renderer.stats.strength - (level * 0.25F + 7.0F))
                                    + renderer.stats.spearLevel * 2;
                        } else {
                            contestDescription = contestText + "a beauty and talent contest. ";
                            score = (int) (renderer.stats.charisma - (level * 0.25F + 7.0F));
                            if (renderer.stats.race == CharacterStats.raceTypes.HALF_GOBLIN) {
                                score -= 5;
                            }
                        }
                        // Only one character can win the festival each month
                        if (MathUtils.random(100) - score <= 10 && !festivalWon) {
                            // The win test is random(100) - score <= 10, i.e. a roll of at most 10
                            // + score. A score of 4 wins 15 times in 101. Characters earlier in
                            // the list get the first chance at the single win.
                            String winText = contestDescription + " It turns out " + renderer.stats.getGenderPronoun()
                                    + " won the competition! ";
                            String purseText = winText + "As the winner, " + renderer.stats.getCharacterName()
                                    + " takes home the purse of ";
                            // The purse is ten times the festival cost. A companion hands over
                            // half, truncated, and the rest of the purse is not credited.
                            int purse = this.library.getCost(Library.purchaseItems.FESTIVAL_GAMES) * 10;
                            String purseAmountText = purseText + purse + " coins";
                            if (!renderer.isMainPlayer()) {
                                message = purseAmountText + ", of which " + renderer.stats.getGenderPronoun() + " gives you half! ";
                                purse = (int) (purse * 0.5F);
                            } else {
                                message = purseAmountText + "! ";
                            }
                            this.library.addMoney(purse);
                            festivalWon = true;
                            // A win always grants a good activity effect.
                            gotBadEffect = false;
                            gotEffect = true;
                            float prizeRoll = MathUtils.random(100);
                            // From here on moraleGain holds the prize roll (0..100). It is only
                            // used afterwards to pick the wording at the affliction message.
                            moraleGain = prizeRoll;
                            Item.rarityTypes rarity = Item.rarityTypes.NOTHING;
                            // Prize value is capped at 300 per main player level, e.g. 1500 at
                            // level 5. A roll below 50 gives a weapon, below 85 armor, otherwise a
                            // shield. A null from the generator means no prize is mentioned.
                            int maxValue = characters.getMainPlayer().stats.level * 300;
                            InventoryItem item;
                            if (prizeRoll < 50.0F) {
                                Weapon weapon = this.library.generateRandomWeapon(characters.getMainPlayer().stats.level,
                                        Boolean.valueOf(true), Weapon.weaponTypes.NOTHING, rarity, maxValue);
                                if (weapon != null) {
                                    item = new InventoryItem(weapon);
                                } else {
                                    item = null;
                                }
                            } else if (prizeRoll < 85.0F) {
                                Armor armor = this.library.generateRandomArmor(characters.getMainPlayer().stats.level,
                                        Boolean.valueOf(true), null, rarity, "", maxValue);
                                if (armor != null) {
                                    item = new InventoryItem(armor);
                                } else {
                                    item = null;
                                }
                            } else {
                                Weapon shield = this.library.generateRandomShield(characters.getMainPlayer().stats.level,
                                        Boolean.valueOf(true), rarity, maxValue);
                                if (shield != null) {
                                    item = new InventoryItem(shield);
                                } else {
                                    item = null;
                                }
                            }
                            if (item != null) {
                                message = message + "Also, as a prize " + renderer.stats.getCharacterName() + " has won a "
                                        + item.getDescription(this.library) + "! ";
                                renderer.addToInventory(item, Boolean.valueOf(true));
                            }
                        } else if (!gotBadEffect) {
                            // random(3) gives 0..3, so four reactions are equally likely.
                            int reaction = MathUtils.random(3);
                            String loseText = contestDescription + "Although " + renderer.stats.getGenderPronoun() + " didn't win, ";
                            if (reaction == 0) {
                                message = loseText + renderer.stats.getGenderPronoun() + " had a good time! ";
                            } else if (reaction == 1) {
                                message = loseText + renderer.stats.getGenderPronoun() + " gave it "
                                        + renderer.stats.getGenderHisHer() + " all! ";
                            } else if (reaction == 2) {
                                message = loseText + renderer.stats.getGenderPronoun() + " tried "
                                        + renderer.stats.getGenderHisHer() + " best! ";
                            } else {
                                message = loseText + renderer.stats.getGenderPronoun() + " enjoyed the day! ";
                            }
                        } else if (gotEffect) {
                            message = contestDescription + "Although " + renderer.stats.getGenderPronoun() + " didn't win "
                                    + renderer.stats.getGenderPronoun() + " did have fun. ";
                        } else {
                            message = contestDescription + Library.toTitleCase(renderer.stats.getGenderPronoun()) + " tried "
                                    + renderer.stats.getGenderHisHer() + " best but didn't win. ";
                        }
                    }
                    if (gotEffect) {
                        // A null skill still posts the message, without an effect.
                        Skill activitySkill = this.library.getRandomActivitySkill(renderer, currentActivityCode, gotBadEffect,
                                Boolean.valueOf(true));
                        if (activitySkill != null) {
                            Log.i("TownActivity",
                                    renderer.stats.getCharacterName() + " gained the " + activitySkill.name
                                    + " (" + activitySkill.UID + ") skill from activity");
                            renderer.addSkill(activitySkill.UID);
                            String skillDetails = activitySkill.description + " "
                                    + activitySkill.getSkillDetails(1, renderer.stats.classType, false);
                            if (activitySkill.bad) {
                                addNewsLogEntry("",
                                        (moraleGain >= 0.0F ? message + "However, " + renderer.stats.getGenderPronoun()
                                        : message + Library.toTitleCase(renderer.stats.getGenderPronoun()))
                                        + " is afflicted with the following from "
                                        + this.library.getActivityDescription(renderer.stats.getCurrentActivity()) + ":",
                                        activitySkill.name, News.colors.RED, skillDetails, "", region, characterUID);
                            } else {
                                addNewsLogEntry("",
                                        message + Library.toTitleCase(renderer.stats.getGenderPronoun())
                                        + " has received the following positive effect from "
                                        + this.library.getActivityDescription(renderer.stats.getCurrentActivity())
                                        + ":\n", activitySkill.name, News.colors.GREEN, skillDetails, "", region, characterUID);
                            }
                        } else {
                            addNewsLogEntry("", message, "", News.colors.BLACK, "", "", region, characterUID);
                        }
                        this.cListView.getCharacterListItem(renderer).updateStatus();
                    } else if (!message.equals("")) {
                        addNewsLogEntry("", message, "", News.colors.BLACK, "", "", region, characterUID);
                    }
                    // Doing the preferred activity clears matching negative effects
                    if (activityCode.equals(currentActivityCode)) {
                        // Only permanent bad skills tied to the preferred activity's building code
                        // and allowed for the character's class are cleared.
                        renderer.stats.monthsSincePreferedActivity = 0;
                        for (String skillUID : renderer.stats.getSkills()) {
                            Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                            if (skillFromLibrary != null && !skillFromLibrary.temporary && skillFromLibrary.bad
                                    && skillFromLibrary.building.equals(activityCode)
                                    && skillFromLibrary.classLimit.contains(renderer.stats.getClassDesignator())) {
                                Log.i("TownActivity",
                                        skillFromLibrary.name + " negative skill has been removed for "
                                        + renderer.stats.getCharacterName() + " by activity");
                                renderer.removeSkill(skillFromLibrary.UID, true);
                                addNewsLogEntrySimple("The '" + skillFromLibrary.name
                                        + "' negative effect was removed from " + renderer.stats.getCharacterName()
                                        + " because " + renderer.stats.getGenderPronoun() + " "
                                        + this.library.getActivityDescription1(renderer.stats) + " at "
                                        + this.library.getActivityBuilding(renderer.stats.getCurrentActivity()) + ".",
                                        region, characterUID);
                            }
                        }
                    }
                } else if (!renderer.isMainPlayer()) {
                    // Reached when the activity has no code: a companion loses 0.25 morale instead
                    // of gaining.
                    renderer.stats.addToMorale(-0.25F, characters.getMainPlayer().stats.moraleMod);
                    Log.i("TownActivity", "normal morale reduction of -0.25 for " + renderer.stats.getCharacterName());
                }
                String trainingHeader = renderer.stats.getCharacterName()
                        + " has successfully completed training and received the following:";
                // Training is matched by enum-name prefix, so any variant whose name starts with
                // ABILITY_TRAINING grants the same single point.
                if (renderer.stats.getCurrentActivity().toString().startsWith("ABILITY_TRAINING")) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained a point from "
                            + renderer.stats.getCurrentActivity().toString());
                    renderer.stats.numAbilityPoints++;
                    addNewsLogEntry("", trainingHeader, "+1 Ability Points", News.colors.GREEN, "",
                            "Click on the 'Level Up' icon to assign points.", region, characterUID);
                } else if (renderer.stats.getCurrentActivity().toString().startsWith("OFFENSE_SKILL_TRAINING")) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained a point from "
                            + renderer.stats.getCurrentActivity().toString());
                    renderer.stats.numOffenseSkillPoints++;
                    addNewsLogEntry("", trainingHeader, "+1 Offense Skill Points", News.colors.GREEN, "",
                            "Click on the 'Level Up' icon to assign points.", region, characterUID);
                } else if (renderer.stats.getCurrentActivity().toString().startsWith("ARMORS_SKILL_TRAINING")) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained a point from "
                            + renderer.stats.getCurrentActivity().toString());
                    renderer.stats.numArmorSkillPoints++;
                    addNewsLogEntry("", trainingHeader, "+1 Armor Skill Points", News.colors.GREEN, "",
                            "Click on the 'Level Up' icon to assign points.", region, characterUID);
                } else if (renderer.stats.getCurrentActivity().toString().startsWith("DEFENSE_SKILL_TRAINING")) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained a point from "
                            + renderer.stats.getCurrentActivity().toString());
                    renderer.stats.numDefenseSkillPoints++;
                    addNewsLogEntry("", trainingHeader, "+1 Defense Skill Points", News.colors.GREEN, "",
                            "Click on the 'Level Up' icon to assign points.", region, characterUID);
                } else if (renderer.stats.getCurrentActivity().toString().startsWith("SUPPORT_SKILL_TRAINING")) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained a point from "
                            + renderer.stats.getCurrentActivity().toString());
                    renderer.stats.numSupportSkillPoints++;
                    addNewsLogEntry("", trainingHeader, "+1 Support Skill Points", News.colors.GREEN, "",
                            "Click on the 'Level Up' icon to assign points.", region, characterUID);
                } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.VACATION) {
                    renderer.stats.vacationMonthsLeft--;
                    String vacationText = renderer.stats.vacationMonthsLeft == 0
                            ? renderer.stats.getCharacterName() + " has returned from "
                            + renderer.stats.getGenderHisHer() + " vacation. "
                            : renderer.stats.getCharacterName() + " is currently enjoying "
                            + renderer.stats.getGenderHisHer() + " vacation. ";
                    String saying = this.library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE,
                            CharacterStats.activities.VACATION, renderer.stats);
                    // Vacation morale is (main player's moraleMod + 1) * 0.75. A moraleMod of 0.2
                    // gives 0.9, added with a zero modifier.
                    float vacationMorale = (characters.getMainPlayer().stats.moraleMod + 1.0F) * 0.75F;
                    renderer.stats.addToMorale(vacationMorale, 0.0F);
                    String vacationMessage = vacationText + Library.toTitleCase(renderer.stats.getGenderHisHer()) + " morale "
                            + this.library.getMoraleModDescription(vacationMorale) + " increased. ";
                    renderer.stats.setCurrentActivity(CharacterStats.activities.NONE);
                    addNewsLogEntry("", vacationMessage, saying, News.colors.GREEN, "", "", region, characterUID);
                }
                if (renderer.stats.getCurrentActivity() != CharacterStats.activities.VACATION) {
                    renderer.stats.setCurrentActivity(CharacterStats.activities.NONE);
                }
            }

            // Penalties for going too long without the preferred activity
            if (renderer.stats.monthsSincePreferedActivity > 5 && !onVacation) {
                // Reminders start after 5 months without the preferred activity. Afflictions start
                // only after 8.
                Boolean alreadyAfflicted = false;
                Boolean newlyAfflicted = false;
                for (String skillUID : renderer.stats.getSkills()) {
                    Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                    if (skillFromLibrary != null && !skillFromLibrary.temporary
                            && skillFromLibrary.building.equals(activityCode)
                            && skillFromLibrary.classLimit.contains(renderer.stats.getClassDesignator())) {
                        Log.i("TownActivity",
                                renderer.stats.getCharacterName() + " already has a negative effect from not "
                                + this.library.getActivityDescription(renderer.stats.getPreferedActivity()) + ".");
                        alreadyAfflicted = true;
                    }
                }
                Log.i("TownActivity",
                        renderer.stats.getCharacterName() + " has gone " + renderer.stats.monthsSincePreferedActivity
                        + " since preferred activity (" + renderer.stats.getPreferedActivity().toString()
                        + "), already has=" + alreadyAfflicted);
                if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
                    // FREEZE_MORALE resets the counter, so the affliction roll below can never
                    // run.
                    renderer.stats.monthsSincePreferedActivity = 0;
                }
                if (!alreadyAfflicted && renderer.stats.monthsSincePreferedActivity > 8) {
                    int roll = MathUtils.random(100);
                    // The chance rises by 15 points per month past 8. Month 9 gives 15, month 10
                    // gives 30, and from month 15 the affliction is certain.
                    int chance = (int) ((renderer.stats.monthsSincePreferedActivity - 8) * 0.15F * 100.0F);
                    Log.i("TownActivity", "chance of negative effect: " + chance + " (rolled " + roll + ")");
                    if (roll < chance) {
                        Skill afflictionSkill = this.library.getRandomActivitySkill(renderer, activityCode,
                                Boolean.valueOf(true), Boolean.valueOf(false));
                        if (afflictionSkill != null) {
                            Log.i("TownActivity",
                                    renderer.stats.getCharacterName() + " has been afflicted with the '"
                                    + afflictionSkill.name + "' (" + afflictionSkill.UID
                                    + ") skill from not doing preferred activity");
                            renderer.addSkill(afflictionSkill.UID);
                            String skillDetails = afflictionSkill.description + " "
                                    + afflictionSkill.getSkillDetails(1, renderer.stats.classType, false);
                            String message = renderer.stats.getCharacterName() + " has been afflicted with '"
                                    + afflictionSkill.name + "' because " + renderer.stats.getGenderPronoun()
                                    + " has not "
                                    + this.library.getActivityShortName(renderer.stats.getPreferedActivity()) + " at "
                                    + this.library.getActivityBuilding(renderer.stats.getPreferedActivity())
                                    + " in quite a while. ";
                            String moraleText;
                            if (!renderer.isMainPlayer()) {
                                renderer.stats.addToMorale(-0.4F, characters.getMainPlayer().stats.moraleMod);
                                moraleText = Library.toTitleCase(renderer.stats.getGenderHisHer()) + " morale "
                                        + this.library.getMoraleModDescription(-0.4F) + " decreased. ";
                            } else {
                                moraleText = "";
                            }
                            addNewsLogEntry("", message, afflictionSkill.name, News.colors.RED, skillDetails, moraleText, region, characterUID);
                            newlyAfflicted = true;
                            alreadyAfflicted = true;
                        }
                    }
                }
                // The reminder is skipped in a month that produced a new affliction, since that
                // entry already explains it.
                if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE) && !newlyAfflicted) {
                    String message;
                    String saying;
                    if (!alreadyAfflicted) {
                        message = "It has been quite a while since " + renderer.stats.getCharacterName() + " has "
                                + this.library.getActivityShortName(renderer.stats.getPreferedActivity()) + " at "
                                + this.library.getActivityBuilding(renderer.stats.getPreferedActivity()) + ". ";
                        saying = this.library.getRandomSayingFromLibrary(Saying.types.DESIRE,
                                renderer.stats.getPreferedActivity(), renderer.stats);
                    } else {
                        String impactText = renderer.stats.getCharacterName() + " has gone without "
                                + this.library.getActivityDescription(renderer.stats.getPreferedActivity()) + " at "
                                + this.library.getActivityBuilding(renderer.stats.getPreferedActivity())
                                + " for quite a while and it is negatively impacting "
                                + renderer.stats.getGenderHimHer();
                        saying = this.library.getRandomSayingFromLibrary(Saying.types.DESIRE,
                                renderer.stats.getPreferedActivity(), renderer.stats);
                        // Only companions lose 0.2 morale from an existing affliction, and only
                        // they get the extra wording.
                        if (!renderer.isMainPlayer()) {
                            impactText = impactText + " and " + renderer.stats.getGenderHisHer() + " morale";
                            renderer.stats.addToMorale(-0.2F, characters.getMainPlayer().stats.moraleMod);
                        }
                        message = impactText + ". ";
                    }
                    addNewsLogEntry("", message, "", News.colors.RED, saying, "", region, characterUID);
                }
            }
            if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)
                    && characters.getMainPlayer().stats.housedAt == CharacterStats.housing.NONE && !onVacation
                    && this.library.numTimesThroughGate > 1) {
                addNonHousedNegativeEffect(characters.getMainPlayer(), true);
            }

            // Lodging side effects
            int lodgingRoll = MathUtils.random(100);
            // A bad lodging effect is possible only in a tavern (base 20) or the alley (base 70),
            // minus charismaMod*10 and floored at 5. Other lodgings get -1, which no roll reaches.
            int lodgingBase = 20;
            if (renderer.stats.housedAt == CharacterStats.housing.ALLEY) {
                lodgingBase = 70;
            }
            int lodgingChance = lodgingBase - (int) (renderer.stats.getEffectCharismaMod() * 10.0F);
            int badLodgingChance = lodgingChance < 5 ? 5 : lodgingChance;
            if (renderer.stats.housedAt != CharacterStats.housing.TAVERN
                    && renderer.stats.housedAt != CharacterStats.housing.ALLEY) {
                badLodgingChance = -1;
            }
            // A good lodging effect needs roll >= this value, so with charismaMod 0 it comes up 81
            // times in 101. It is only possible in a house. Other lodgings get 101, which no roll
            // reaches.
            int goodLodgingChance = 20 - (int) (renderer.stats.getEffectCharismaMod() * 10.0F);
            if (goodLodgingChance < 5) {
                goodLodgingChance = 5;
            }
            if (renderer.stats.housedAt != CharacterStats.housing.HOUSE
                    && renderer.stats.housedAt != CharacterStats.housing.HOUSE1) {
                goodLodgingChance = 101;
            }
            Boolean lodgingBad = false;
            Boolean lodgingEffect = false;
            String lodgingCode;
            // The inn has no lodging code and so never produces an effect. The alley uses "Y", and
            // all other lodgings use "Z".
            if (renderer.stats.housedAt != CharacterStats.housing.INN) {
                lodgingCode = "Z";
            } else {
                lodgingCode = "";
            }
            if (renderer.stats.housedAt == CharacterStats.housing.ALLEY) {
                lodgingCode = "Y";
            }
            if (lodgingRoll <= badLodgingChance) {
                lodgingEffect = true;
                lodgingBad = true;
            }
            if (lodgingRoll >= goodLodgingChance) {
                lodgingEffect = true;
                lodgingBad = false;
            }
            int countActivitySkills = renderer.stats.countActivitySkills("Z");
            // No effect is granted once the character already holds 3 "Z" skills, while on
            // vacation, or in a house foreclosed this month.
            if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE) && lodgingEffect
                    && !lodgingCode.equals("") && !onVacation && countActivitySkills < 3 && (!houseForeclosed || renderer.stats.housedAt
                    != CharacterStats.housing.HOUSE && renderer.stats.housedAt != CharacterStats.housing.HOUSE1)) {
                Skill lodgingSkill = this.library.getRandomActivitySkill(renderer, lodgingCode, lodgingBad);
                if (lodgingSkill != null) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained the " + lodgingSkill.name + " ("
                            + lodgingSkill.UID + ") skill from lodging");
                    renderer.addSkill(lodgingSkill.UID);
                    String skillDetails = lodgingSkill.description + " "
                            + lodgingSkill.getSkillDetails(1, renderer.stats.classType, false);
                    if (lodgingSkill.bad) {
                        addNewsLogEntry("",
                                renderer.stats.getCharacterName() + " is afflicted with the following due to "
                                + renderer.stats.getGenderHisHer() + " lodging:", lodgingSkill.name,
                                News.colors.RED, skillDetails, "", region, characterUID);
                    } else {
                        addNewsLogEntry("",
                                renderer.stats.getCharacterName()
                                + " has received the following positive effect due to "
                                + renderer.stats.getGenderHisHer() + " lodging:", lodgingSkill.name,
                                News.colors.GREEN, skillDetails, "", region, characterUID);
                    }
                    if (renderer.stats.housedAt == CharacterStats.housing.HOUSE1) {
                        eatFood(renderer, true, true);
                    }
                }
            }
            if (!onVacation) {
                housingPayment += renderer.stats.getHousingCost();
                float housingMorale = getHousingMoraleMod(renderer.stats) * (characters.getMainPlayer().stats.moraleMod + 1.0F);
                if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
                    housingMorale = 0.0F;
                }
                // housingPayment is a running sum over the characters processed so far, checked
                // against money that has not been charged yet (the single charge happens after the
                // loop). Characters later in the list are therefore the ones evicted when money
                // runs short. After a foreclosure, every housed companion is evicted whatever
                // their lodging. An evicted character's cost is taken back out of the sum.
                if (housingPayment > this.library.money && renderer.stats.getHousingCost() > 0
                        || houseForeclosed && renderer.stats.housedAt != CharacterStats.housing.NONE && !renderer.isMainPlayer()) {
                    housingPayment -= renderer.stats.getHousingCost();
                    // Eviction morale is (1 - moraleMod) * -0.5. With moraleMod 0.2 that is -0.4,
                    // added with a zero modifier.
                    float kickedOutMorale = (1.0F - characters.getMainPlayer().stats.moraleMod) * -0.5F;
                    renderer.stats.addToMorale(kickedOutMorale, 0.0F);
                    String kickedOutText = renderer.stats.getCharacterName() + " has been kicked out of the "
                            + Library.toTitleCase(renderer.stats.housedAt.toString().replace("HOUSE1", "house"))
                            + " because ";
                    // The wording blames the character when the main player is evicted, and "you"
                    // when a companion is.
                    String message = (renderer.isMainPlayer().booleanValue() ? kickedOutText + renderer.stats.getGenderPronoun()
                            : kickedOutText + "you") + " couldn't pay. ";
                    String banter;
                    if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)
                            && !renderer.isMainPlayer()) {
                        banter = "\"" + this.library.getRandomBanterFromLibrary(CharacterStats.activities.KICKED_OUT_ROOM)
                                + "\"";
                        message = message + Library.toTitleCase(renderer.stats.getGenderHisHer()) + " morale "
                                + this.library.getMoraleModDescription(kickedOutMorale) + " decreased. ";
                    } else {
                        banter = "";
                    }
                    addNewsLogEntry("Kicked Out!", message, banter, News.colors.RED, "", "", region, characterUID);
                    renderer.stats.housedAt = CharacterStats.housing.NONE;
                } else if (!renderer.isMainPlayer()
                        && !(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
                    renderer.stats.addToMorale(housingMorale, 0.0F);
                    String roomBanter = this.library.getRandomRoomBanterFromLibrary(renderer.stats);
                    String message = renderer.stats.getCharacterName() + "'s morale "
                            + this.library.getMoraleModDescription(housingMorale) + " [ID] due to "
                            + renderer.stats.getGenderHisHer() + " housing. ";
                    if (housingMorale > 0.0F) {
                        addNewsLogEntry("", message.replace("[ID]", "increased"), "", News.colors.GREEN,
                                roomBanter, "", region, characterUID);
                    } else if (housingMorale < 0.0F) {
                        addNewsLogEntry("", message.replace("[ID]", "decreased"), "", News.colors.RED,
                                roomBanter, "", region, characterUID);
                    }
                    if (renderer.stats.housedAt == CharacterStats.housing.HOUSE1) {
                        eatFood(renderer, true, true);
                    }
                }

                // Report each kind of ailment once per character
                Boolean diseaseReported = false;
                Boolean injuryReported = false;
                Boolean curseReported = false;
                for (String skillUID : renderer.stats.getSkills()) {
                    Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                    if (skillFromLibrary != null && skillFromLibrary.isCurse() && !curseReported) {
                        String message = renderer.stats.getCharacterName()
                                + " is afflicted by a curse. You should seek out the wandering Crone for a remedy. She appears in town periodically and stays in a red tent near the river. ";
                        curseReported = true;
                        String banter;
                        if (!renderer.isMainPlayer()) {
                            npcCursed = true;
                            banter = this.library.getRandomBanterFromLibrary(renderer.stats,
                                    CharacterStats.activities.CURSE);
                            renderer.stats.addToMorale(-0.25F, characters.getMainPlayer().stats.moraleMod);
                        } else {
                            banter = "";
                        }
                        addNewsLogEntry("", message, "", News.colors.RED, banter, "", region, characterUID);
                    }
                    if (skillFromLibrary != null && skillFromLibrary.isDisease() && !diseaseReported) {
                        String message = renderer.stats.getCharacterName()
                                + " has a disease. You should probably get this looked at by the Herbalist over at the Laboratory. ";
                        diseaseReported = true;
                        String banter;
                        if (!renderer.isMainPlayer()) {
                            npcDiseased = true;
                            banter = this.library.getRandomBanterFromLibrary(renderer.stats,
                                    CharacterStats.activities.DISEASE);
                            renderer.stats.addToMorale(-0.25F, characters.getMainPlayer().stats.moraleMod);
                        } else {
                            banter = "";
                        }
                        addNewsLogEntry("", message, "", News.colors.RED, banter, "", region, characterUID);
                    }
                    if (skillFromLibrary != null && skillFromLibrary.isInjury() && !injuryReported) {
                        String message = renderer.stats.getCharacterName() + " has an injury. "
                                + Library.toTitleCase(renderer.stats.getGenderPronoun())
                                + " should probably take it easy and nurse that back to health in "
                                + renderer.stats.getGenderHisHer()
                                + " lodgings, not participating in any activities for a month or so (especially not fighting monsters). You may want to optionally have "
                                + renderer.stats.getGenderHimHer() + " go see the Healer or the Herbalist. ";
                        injuryReported = true;
                        String banter;
                        if (!renderer.isMainPlayer()) {
                            npcDiseased = true;
                            banter = this.library.getRandomBanterFromLibrary(renderer.stats,
                                    CharacterStats.activities.INJURY);
                            renderer.stats.addToMorale(-0.25F, characters.getMainPlayer().stats.moraleMod);
                        } else {
                            banter = "";
                        }
                        addNewsLogEntry("", message, "", News.colors.RED, banter, "", region, characterUID);
                    }
                }
                // deathCounter 0 means death this month. Positive values count down the warning
                // months, and -1 means no pending death.
                if (renderer.stats.deathCounter == 0) {
                    String deathText = "Sadly, " + renderer.stats.getCharacterName() + " has died from ";
                    if (renderer.stats.deathType.equals("disease")) {
                        deathText = deathText + "a disease. ";
                    }
                    int epitaph = MathUtils.random(2);
                    addNewsLogEntry("R.I.P.",
                            epitaph == 0
                            ? deathText + Library.toTitleCase(renderer.stats.getGenderPronoun()) + " will be missed. "
                            : epitaph == 1 ? "Rest well comrade. "
                            : deathText + Library.toTitleCase(renderer.stats.getGenderPronoun())
                            + " went to join the great adventuring party in the sky. ", "", News.colors.RED, "", "",
                            this.library.getUITR("tombstone"), "");
                    if (!renderer.isMainPlayer()) {
                        // A dead companion is removed, and the visible list is rebuilt when it
                        // exists.
                        characters.removeCharacter(renderer.getId(), Boolean.valueOf(true));
                        if (cListView != null) {
                            cListView.updateCharacterList(characters.getPlayers());
                        }
                    } else {
                        // The main player died: save the game as over and show the death screen
                        String lastLoadedGameFolder = ScreenManager.getInstance().getGameLoader()
                                .getLastLoadedGameFolder();
                        // With no save folder loaded, a fresh UUID folder is used so the game-over
                        // state still has somewhere to be saved.
                        if (lastLoadedGameFolder.equals("")) {
                            lastLoadedGameFolder = UUID.randomUUID().toString();
                            new SavedGame(lastLoadedGameFolder);
                        } else {
                            ScreenManager.getInstance().getGameLoader().getSavedGameList()
                                    .getSavedGame(lastLoadedGameFolder);
                        }
                        myGameControl.gameMode = GameControl.gameModes.GAME_OVER;
                        ScreenManager.getInstance().getGameLoader()
                                .saveGameControl(lastLoadedGameFolder, "", myGameControl);
                        if (checkErrorState()) {
                            handleError();
                            // On error, the rest of the month's processing is abandoned.
                            return;
                        }
                        ScreenManager.getInstance().showScreen(ScreenEnum.DEATH_SCREEN);
                    }
                } else if (renderer.stats.deathCounter > 0) {
                    String deathText = renderer.stats.getCharacterName() + " has a potentially deadly ";
                    if (renderer.stats.deathType.equals("disease")) {
                        deathText = deathText + "disease";
                    }
                    String killText = deathText + " that is likely to kill " + renderer.stats.getGenderHimHer() + " ";
                    // Warnings escalate: 1 is imminent, 2 is near future, 3 or more is the general
                    // warning. The plea is added only at 1.
                    String warning = renderer.stats.deathCounter == 1 ? killText + "IMMINENTLY unless it is remedied immediately!"
                            : renderer.stats.deathCounter < 3 ? killText + "IN THE NEAR FUTURE!"
                            : killText + "if nothing is done to remedy the situation.";
                    String plea = renderer.stats.deathCounter == 1 ? "PLEASE! I DON'T WANT TO DIE!" : "";
                    addNewsLogEntry("", warning, "", News.colors.RED, plea, "", region, characterUID);
                }
            }
            // Base stats are recomputed after all of this month's skill and ability changes for
            // the character.
            renderer.calculateBaseStats(Boolean.valueOf(true));
            if (cListView != null) {
                cListView.getCharacterListItem(renderer).updateActivity();
                this.cListView.getCharacterListItem(renderer).updateStatus();
            }
        }
        // All housing for the month is charged here in one subtraction, after the house fee set
        // above and every character's share have been summed.
        if (housingPayment != 0) {
            Log.i("TownActivity", "Paid " + housingPayment + " coins in advance for housing.");
            this.library.subtractMoney(housingPayment);
            addNewsLogEntrySimple("Paid " + housingPayment + " coins in advance for housing.", this.library.getUITR("coins"), "");
            if (characters.getMainPlayer().stats.housedAt == CharacterStats.housing.NONE) {
                addNonHousedNegativeEffect(characters.getMainPlayer(), true);
            }
        }
        handleJobs();
        handleQuests();

        // Show up to five job markers
        int numJobs = this.library.jobsList.getAvailableJobs().size()
                + this.library.questItemsList.getAvailableQuests().size();
        // Only the markers job_1..job_5 exist. Markers above the available count are hidden, so a
        // drop in jobs clears the stale ones.
        if (numJobs > 5) {
            numJobs = 5;
        }
        for (int jobIndex = 1; jobIndex <= numJobs; jobIndex++) {
            this.library.setBuildingVisible("job_" + jobIndex, true);
        }
        for (int jobIndex = numJobs + 1; jobIndex <= 5; jobIndex++) {
            this.library.setBuildingVisible("job_" + jobIndex, false);
        }

        // Unhappy companions may ask to negotiate
        if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
            // Rebuilt every month. It is not touched under FREEZE_MORALE, so last month's list and
            // index stay.
            negotiatingChars.clear();
            for (int playerIndex = 0; playerIndex < characters.getPlayers().size(); playerIndex++) {
                CharacterRenderer renderer = characters.getPlayers().get(playerIndex);
                if (!renderer.isMainPlayer()) {
                    // lastNegotiation is a cooldown in months. A companion can only ask again once
                    // it reaches 0 and they are not on vacation.
                    if (renderer.stats.lastNegotiation > 0) {
                        renderer.stats.lastNegotiation--;
                    }
                    if (renderer.stats.lastNegotiation == 0
                            && renderer.stats.getCurrentActivity() != CharacterStats.activities.VACATION) {
                        if (renderer.stats.morale < 4.0F) {
                            // The chance is 10% per morale point below 4. Morale 1 gives 30%, and
                            // morale 4 or higher never asks.
                            float negotiateChance = (4.0F - renderer.stats.morale) * 0.1F;
                            String characterName = renderer.stats.getCharacterName();
                            float negotiatePercent = negotiateChance * 100.0F;
                            Log.i("TownActivity", "Checking if " + characterName + " wants to negotiate (" + negotiatePercent + "%)");
                            if (MathUtils.random(100) < negotiatePercent) {
                                Log.i("TownActivity", "   ... added to list");
                                negotiatingChars.add(renderer);
                            }
                        }
                    } else {
                        Log.i("TownActivity",
                                renderer.stats.getCharacterName() + " has " + renderer.stats.lastNegotiation
                                + " months before can negotiate");
                    }
                }
            }
            if (negotiatingChars.size() > 0) {
                Log.i("TownActivity", negotiatingChars.size() + " want to negotiate");
                // random(n - 1) is inclusive, so every list index can be picked. -1 means nobody
                // is negotiating.
                negotiatingCharIndex = MathUtils.random(negotiatingChars.size() - 1);
            } else {
                negotiatingCharIndex = -1;
            }
        }

        // Crone appearance schedule
        if (characters.getMainPlayer().stats.level >= 3) {
            // Crone cycle: a countdown of -1 means no visit is scheduled yet and starts a 6..10
            // month wait. When the wait reaches 0, she stays 2..4 months. When the stay ends, a
            // new 6..10 month wait begins. The cycle only runs once the main player is level 3 or
            // higher.
            if (croneAppearCountdown > 0) {
                croneAppearCountdown--;
                if (croneAppearCountdown == 0) {
                    croneNumMonthsLeft = MathUtils.random(2) + 2;
                    // Payment descriptions are cleared on arrival so new ones are chosen below.
                    cronePaymentDescription = "";
                    cronePaymentDescription1 = "";
                }
            } else if (croneAppearCountdown == -1) {
                croneAppearCountdown = MathUtils.random(4) + 6;
                croneNumMonthsLeft = 0;
            } else if (croneNumMonthsLeft > 0) {
                croneNumMonthsLeft--;
                if (croneNumMonthsLeft <= 0) {
                    croneAppearCountdown = MathUtils.random(4) + 6;
                    croneNumMonthsLeft = 0;
                }
            }
            if (croneNumMonthsLeft > 0) {
                Boolean anyoneCursed = false;
                for (int playerIndex = 0; playerIndex < characters.getPlayers().size(); playerIndex++) {
                    if (characters.getPlayers().get(playerIndex).stats.isCursed()) {
                        anyoneCursed = true;
                    }
                }
                if (anyoneCursed) {
                    TextureRegion townTR = this.library.getTownTR("red_tent");
                    addNewsLogEntry("",
                            "It looks like the wandering Crone is in town. She can cure curses. You might want to go see her in the red tent down by the river. ",
                            "", News.colors.BLACK, "", "", townTR, "");
                }
            }
        }
        if (cronePaymentDescription.equals("")) {
            cronePaymentDescription = this.library.getRandomGenericDescription();
        }
        // Pick a second description that differs from the first, with a limited number of tries
        for (int attempts = 10; cronePaymentDescription1.equals("") && attempts > 0; attempts--) {
            // Up to 10 tries for a second description different from the first. If every try
            // matches, it stays "".
            String description = cronePaymentDescription1 = this.library.getRandomGenericDescription();
            if (cronePaymentDescription.equals(description)) {
                cronePaymentDescription1 = "";
            }
        }
        handleCrone();
        // All event buildings are hidden before events are processed. Active events show theirs
        // again below, so this call must stay before that loop.
        hideAllEventBuildings();

        // Town events
        if (this.library.nextEventCountdown > 0) {
            this.library.nextEventCountdown--;
        }
        Log.i("TownActivity", "nextEventCountdown=" + this.library.nextEventCountdown);
        Log.i("TownActivity", this.library.activeEvents.size + " active Events");
        for (Event event : this.library.activeEvents) {
            // Ended events are only flagged. They are removed after the loop, so the list is not
            // changed while being iterated.
            event.duration--;
            if (event.duration <= 0) {
                String endedText = "'" + event.name + "' has ended.";
                TextureRegion uitr = this.library.getUITR(event.thumbnail);
                addNewsLogEntry("", endedText, "", News.colors.BLACK, "", "", uitr, "");
                event.flagForDelete = true;
                // Each ended event restarts the wait for a random event at 2..3 months.
                this.library.nextEventCountdown = MathUtils.random(1) + 2;
                Log.i("TownActivity", "nextEventCountdown set to " + this.library.nextEventCountdown);
                // An ending event that prevents an activity shows again the buildings that its own
                // buildings were hiding.
                if (event.prevents) {
                    for (String buildingName : event.building.split(";")) {
                        Log.i("TownActivity", "building=" + buildingName);
                        Building buildingByName = getBuildingByName(buildingList, buildingName);
                        if (buildingByName != null && !buildingByName.hides.equals("")) {
                            Log.i("TownActivity", buildingByName.name + " unhiding " + buildingByName.hides);
                            for (String hiddenName : buildingByName.hides.split(";")) {
                                Building hiddenBuilding = getBuildingByName(buildingList, hiddenName);
                                if (hiddenBuilding != null) {
                                    Log.i("TownActivity", "   unhiding " + hiddenBuilding.name);
                                    hiddenBuilding.visible = true;
                                    hiddenBuilding.enabled = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        this.library.removeDeletedEvents();
        Event automaticEvent = this.library.getAutomaticEvent(this.library.currentMonth);
        Boolean eventCancelled = false;
        if (automaticEvent != null) {
            for (Event event : this.library.activeEvents) {
                // A scheduled event is cancelled when an active preventing event blocks the same
                // activity.
                if (event.prevents && event.activity == automaticEvent.activity) {
                    eventCancelled = true;
                    String cancelText = "The '" + automaticEvent.name
                            + "' event that normally would have happened this month has been cancelled due to the ";
                    String cancelMessage = cancelText + event.closureDescription + ".";
                    TextureRegion uitr = this.library.getUITR(automaticEvent.thumbnail);
                    addNewsLogEntry("", cancelMessage, "", News.colors.BLACK, "", "", uitr, "");
                }
            }
            if (eventCancelled) {
                automaticEvent = null;
            }
        }
        // A random event is considered only when no scheduled event applies this month and the
        // countdown has run out. The roll succeeds 33 times in 101, and a countActiveEvents check
        // must also return zero.
        if (automaticEvent == null && !eventCancelled && this.library.nextEventCountdown == 0) {
            int eventRoll = MathUtils.random(100);
            Log.i("TownActivity", "r=" + eventRoll);
            if (eventRoll < 33 && (this.library.countActiveEvents(Boolean.valueOf(true)) == 0
                    || this.library.countActiveEvents(Boolean.valueOf(false)) == 0)) {
                automaticEvent = this.library.getRandomEvent();
            }
        }
        if (automaticEvent != null) {
            Event copyOfEvent = this.library.getCopyOfEvent(automaticEvent);
            this.library.activeEvents.add(copyOfEvent);
            Log.i("TownActivity", "adding event " + copyOfEvent.name);
            // The Harvest Festival also restocks the fair merchant for the party's average level.
            if (copyOfEvent.name.equals("Harvest Festival")) {
                this.library.setupFairMerchantInventory(characters.getAverageLevel());
            }
        }
        for (Event event : this.library.activeEvents) {
            // The ellipsis character is written as three dots.
            String description = event.description.replace("\u2026", "...");
            // A price modifier of -1 means free. Other negative values are discounts and positive
            // ones surcharges, so -0.25 reads "25% off".
            if (event.priceModifier.floatValue() == -1.0F) {
                String freeText = description + "  " + Library.toTitleCase(this.library.getActivityDescription(event.activity))
                        + " is free ";
                if (event.duration > 1) {
                    description = freeText + "for the next " + event.duration + " months.";
                } else {
                    description = freeText + "this month.";
                }
            } else if (event.priceModifier < 0.0F) {
                String discountText = description + "  " + (int) (Math.abs(event.priceModifier.floatValue()) * 100.0F)
                        + "% off the price of ";
                if (event.item != Item.itemTypes.NOTHING) {
                    description = discountText + event.item.toString().toLowerCase() + "s.";
                } else {
                    description = discountText + this.library.getActivityDescription(event.activity) + ".";
                }
            } else if (event.priceModifier > 0.0F) {
                String surchargeText = description + "  " + (int) (Math.abs(event.priceModifier.floatValue()) * 100.0F)
                        + "% additional on the price of ";
                if (event.item != Item.itemTypes.NOTHING) {
                    description = surchargeText + event.item.toString().toLowerCase() + "s.";
                } else {
                    description = surchargeText + this.library.getActivityDescription(event.activity) + ".";
                }
            }
            String closureText;
            if (!event.prevents) {
                // Free and preventing events carry no "Ends in" suffix. Free events already state
                // their duration.
                if (event.priceModifier.floatValue() != -1.0F) {
                    if (event.duration > 1) {
                        description = description + "  Ends in " + event.duration + " months.";
                    } else {
                        description = description + "  Ends this month.";
                    }
                }
                closureText = "";
            } else {
                closureText = "This will prevent " + this.library.getActivityDescription(event.activity) + " due to the "
                        + event.closureDescription + ".";
            }
            TextureRegion uitr = this.library.getUITR(event.thumbnail);
            addNewsLogEntry(event.name, description, closureText, News.colors.RED, "", "", uitr, "");
            Log.i("TownActivity", "e1.building=" + event.building);
            // Every active event's buildings are shown each month, and the buildings they list in
            // hides are hidden.
            for (String buildingName : event.building.split(";")) {
                Log.i("TownActivity", "building=" + buildingName);
                Building buildingByName = getBuildingByName(buildingList, buildingName);
                if (buildingByName != null) {
                    buildingByName.visible = true;
                    buildingByName.enabled = true;
                    if (!buildingByName.hides.equals("")) {
                        Log.i("TownActivity", buildingByName.name + " hides " + buildingByName.hides);
                        for (String hiddenName : buildingByName.hides.split(";")) {
                            Building hiddenBuilding = getBuildingByName(buildingList, hiddenName);
                            if (hiddenBuilding != null) {
                                Log.i("TownActivity", "   hiding " + hiddenBuilding.name);
                                hiddenBuilding.visible = false;
                                hiddenBuilding.enabled = false;
                            }
                        }
                    }
                } else {
                    Log.i("TownActivity", "can't find building " + buildingName);
                }
            }
        }

        // Level-up notices and reset of monthly state
        for (int playerIndex = 0; playerIndex < characters.getPlayers().size(); playerIndex++) {
            // Portraits are rebuilt here because companions may have been removed in the upkeep
            // loop above.
            CharacterRenderer renderer = characters.getPlayers().get(playerIndex);
            if (renderer.getPortrait() == null) {
                renderer.retrievePortrait();
            }
            TextureRegion region;
            if (renderer.getPortrait() != null) {
                region = new TextureRegion(renderer.getPortrait());
                if (renderer.isPortraitFlipped()) {
                    region.flip(false, true);
                }
            } else {
                region = null;
            }
            String characterUID = renderer.getId().toString();
            // At level 4 and above in an unregistered game, the unlock notice takes the place of
            // the level-up notice.
            if (renderer.stats.level >= 4 && !ScreenManager.getInstance().getGameSettings().isRegistered()) {
                addNewsLogEntry("Unlock your game to keep leveling up",
                        renderer.stats.getCharacterName()
                        + " cannot earn experience toward level 5 in the locked version of the game. To continue "
                        + renderer.stats.getGenderHisHer()
                        + " journey, the next time you're at the Gate tap on the UNLOCK button.", "", News.colors.GREEN,
                        "", "", region, characterUID);
            } else if (renderer.stats.experience
                    >= renderer.stats.getLevelMinExperience(renderer.stats.lastLevelUpgradeNotify + 1)) {
                Log.i("TownActivity", "leveled up to " + renderer.stats.level, Boolean.valueOf(true));
                String levelHeader = renderer.stats.getCharacterName() + " is now Level " + renderer.stats.level + "!";
                String levelText = renderer.stats.getCharacterName()
                        + " has earned enough experience for the next level.  Click on the 'Level Up' icon in the upper-left screen to assign attribute points and to select skills and/or abilities. ";
                TextureRegion uitr = this.library.getUITR("level_up_icon");
                addNewsLogEntry(levelHeader, levelText, "", News.colors.GREEN, "", "", uitr, characterUID);
            }
            // Combat, expedition and activity state are cleared for every player at the end of the
            // month.
            renderer.inCombat = false;
            renderer.setOnExpedition(false);
            renderer.stats.setCurrentActivity(CharacterStats.activities.NONE);
        }

        // Layaway reminder for the town merchant
        CharacterRenderer merchant = this.library.getNPCs()
                .getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT).get(0);
        // Layaway counts come from the first character doing the town-merchant activity.
        if (merchant != null) {
            int numLayaway = 0;
            int numExpiringLayaway = 0;
            int soonestLayaway = 12;
            for (InventoryItem item : merchant.getInventoryComplete()) {
                // A layawayCounter of 1 means the item goes back to stock at the end of this
                // month. soonestLayaway starts at 12 and ends up as the smallest positive counter.
                if (item.layawayCounter == 1) {
                    numExpiringLayaway++;
                } else if (item.layawayCounter > 0) {
                    numLayaway++;
                }
                if (item.layawayCounter > 0 && item.layawayCounter < soonestLayaway) {
                    soonestLayaway = item.layawayCounter;
                }
            }
            Log.i("TownActivity", "numLayaway=" + numLayaway + " numExpiringLayaway=" + numExpiringLayaway, Boolean.valueOf(false));
            int totalLayaway = numLayaway + numExpiringLayaway;
            if (totalLayaway > 0) {
                String layawayMessage;
                if (numExpiringLayaway > 0 && numLayaway == 0) {
                    String countText = "You have " + numExpiringLayaway + " item";
                    String itemsText = (numExpiringLayaway != 1 ? countText + "s" : countText) + " on layaway at the Merchant ";
                    layawayMessage = itemsText + "that will be put back into inventory at the end of this month if you don't purchase them now. ";
                } else if (totalLayaway > 0) {
                    String countText = "You have " + totalLayaway + " item";
                    String itemsText = (totalLayaway != 1 ? countText + "s" : countText) + " on layaway at the Merchant";
                    if (numExpiringLayaway > 0) {
                        String includingText = itemsText + ", including " + numExpiringLayaway + " item";
                        itemsText = (numExpiringLayaway != 1 ? includingText + "s" : includingText)
                                + " that will be put back into inventory at the end of this month";
                    } else if (soonestLayaway <= 3) {
                        itemsText = itemsText + ", including some that will be put back into inventory within " + soonestLayaway + " months";
                    }
                    layawayMessage = itemsText + ". ";
                } else {
                    layawayMessage = "You have ";
                }
                TextureRegion townTR = this.library.getTownTR("merchant_sign");
                addNewsLogEntry("Merchant Inventory on Layaway", layawayMessage, "", News.colors.BLACK, "", "", townTR, "");
            }
        }
        this.cListView.updateCharacters();
        characters.updateExpeditionPlayers();
        clickableBuildingList = this.library.getClickableBuildings();
        // The level-up button is re-evaluated after stats and experience have changed this month.
        btnLevelUpVisible = checkIfPlayerCanUpgrade();
        // Inventories age after the layaway reminder, so the reminder reflects counters before
        // this month's aging.
        ageInventory();
        this.library.storedItems.ageInventory();
        triggerScreenWipe = true;
        // Building selection is cleared so the next frame starts with no building open.
        hideAllBuildingButtons();
        selectedBuilding = null;
        currentBuilding = null;
        buildingSetUp = false;
        advanceHours();
        firstJobToDisplay = 0;
        // The news gathered during the month is shown next.
        pendingAction = actions.NEWS_PENDING;
    }

	public void handleCrone() {
		//the crone goes with the Red Tent building. Check that one to see if they should be enabled or not
		Building redTent = getBuildingByName(buildingList, "red_tent");
		// The red tent is shown and enabled only while croneNumMonthsLeft is above zero.
		if (redTent != null) {
			library.setBuildingEnabled(redTent.name,croneNumMonthsLeft > 0);
			library.setBuildingVisible(redTent.name,croneNumMonthsLeft > 0);
		}
		Building redTentSnow = getBuildingByName(buildingList, "red_tent_snow");
		// The snow and lights variants are derived from the red tent's own enabled and visible
		// fields, so these steps must stay after the red tent's. If the red tent is missing, the
		// variants are left as they are.
		if (redTent != null && redTentSnow != null) {
			// The snow variant additionally requires winter.
			library.setBuildingEnabled(redTentSnow.name,redTent.enabled && library.currentSeason == Building.Season.WINTER);
			library.setBuildingVisible(redTentSnow.name,redTent.visible && library.currentSeason == Building.Season.WINTER);
		}
		Building redTentLights = getBuildingByName(buildingList, "red_tent_lights");
		if (redTent != null && redTentLights != null) {
			library.setBuildingEnabled(redTentLights.name,redTent.enabled);
			library.setBuildingVisible(redTentLights.name,redTent.visible);
		}

		Log.i("TownActivity", "croneAppearCountdown=" + croneAppearCountdown + ", croneNumMonthsLeft=" + croneNumMonthsLeft
				+ ", cronePaymentDescription=" + cronePaymentDescription + ", cronePaymentDescription1=" + cronePaymentDescription1);
	}

	/** This function iterates through all active events, and enables their buildings so they show up in town
	 * Once enabled, it checks for any/all buildings they hide, and then sets visible=false, enabled=false for those buildings (so they'll be removed from the screen)
	 */
	public void updateEventBuildings() {
		// Every event building is reset first, so only buildings named by currently active events
		// end up shown.
		hideAllEventBuildings();

		for (Event e1 : library.activeEvents) {
			Log.i("TownActivity", "e1.building=" + e1.building);
			// Building names are separated by ";". Names not found in buildingList are logged and
			// skipped.
			for (String building1 : e1.building.split(";")) {
				Log.i("TownActivity", "building=" + building1);
				Building b1 = getBuildingByName(buildingList, building1);

				if (b1 != null){
					b1.visible = true;
					b1.enabled = true;
					if (b1.action != Building.Actions.NONE) clickableBuildingList.add(b1);

					//only do this part if b1.hides is not blank
					if (!b1.hides.equals("")) {
						Log.i("TownActivity", b1.name + " hides " + b1.hides);
						//check each item in b1.hides against buildingList. If there's an item, it should be set to visible=false, enabled=false
						for (String hides : b1.hides.split(";")) {
							Building b2 = getBuildingByName(buildingList, hides);
							if (b2 != null) {
								Log.i("TownActivity", "   hiding " + b2.name);
								b2.visible = false;
								b2.enabled = false;
							}
						}
					}
				}
				else {
					Log.i("TownActivity","can't find building " + building1);
				}
			}
		}
	}

	/** This function will remove all non-housed affliction skills presently held by the character provided.
	 * If showNews=true, will create a news entry for each removed affliction.
	 * @param character - the character who has the afflictions that should be removed.
	 * @param showNews (true/false) - if true, will add entries for the removed afflictions to the newslog. False, exclude newslog entries for each.
	 */
	public void removeNonHousedNegativeEffect(CharacterRenderer character, Boolean showNews) {
		String[] effects;
		String effectsString = "";
		Skill badSkill;
		TextureRegion portrait;

		// Skills whose building is "V" are the non-housed afflictions. Each one found produces its
		// own news entry when showNews is true.
		for (String characterSkillUID : character.stats.getSkills()) {
			badSkill = library.getSkillFromLibrary(characterSkillUID);
			if (badSkill != null) {
				//check if badSkill is a non-housed available skill
				if (badSkill.building.equals("V")) {
					//collect it for removal
					if (!effectsString.equals("")) effectsString += ";";
					effectsString += characterSkillUID;

					if (showNews) {
						if (character.getPortrait() == null) character.retrievePortrait();
						portrait = null;
						if (character.getPortrait() != null) {
							// The portrait is copied before flipping so the character's own region
							// is not flipped. flip(false, true) flips it vertically.
							portrait = new TextureRegion(character.getPortrait());
							if (character.isPortraitFlipped()) portrait.flip(false, true);
						}

						String characterUniqueId = character.getId().toString();
						addNewsLogEntrySimple(character.stats.getCharacterName() + " has recovered from the '" + badSkill.name + "' affliction.", portrait, characterUniqueId);
					}
				}
			}
		}

		// UIDs are collected first and removed only after the loop, so the skill list being
		// iterated is not changed inside it.
		if (!effectsString.equals("")) {
			effects = effectsString.split(";");
			for (String characterSkillUID : effects) {
				character.removeSkill(characterSkillUID, true);
			}
		}
	}

	/** This function applies negative afflictions for the provided character, due to them not being housed.
	 * For each skill the character holds, one random non-housed affliction is picked and added.
	 *
	 * @param character - the character who these effects will be set for.
	 * @param showNews (true/false) - if true, will add entries for each negative affliction gained in the newslog. False, no newslog entries will be added.
	 */
	public void addNonHousedNegativeEffect(CharacterRenderer character, Boolean showNews) {
		boolean preventMoraleChange = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE);
		// When morale is frozen, no affliction is added at all.
		if (preventMoraleChange) return;

		Log.i("TownActivity", "addNonHousedNegativeEffect()");
		Skill tmpSkill;

		for (String characterSkillUID : character.stats.getSkills()){
			// One random "V" skill is drawn for each skill the character holds. If the draw
			// returns null, that pass adds nothing.
			tmpSkill = library.getRandomActivitySkill(character, "V", true);
			if (tmpSkill != null) {
				Log.i("TownActivity", character.stats.getCharacterName() + " gained the " + tmpSkill.name + " (" + tmpSkill.UID + ") affliction from no housing");
				character.addSkill(tmpSkill.UID);
				if (showNews) {
					if (character.getPortrait() == null) character.retrievePortrait();
					TextureRegion portrait = null;
					if (character.getPortrait() != null) {
						portrait = new TextureRegion(character.getPortrait());
						if (character.isPortraitFlipped()) portrait.flip(false, true);
					}
					String characterUniqueId = character.getId().toString();
					String tmpDetails = tmpSkill.description + " " + tmpSkill.getSkillDetails(1, character.stats.classType, false);
					addNewsLogEntry("", character.stats.getCharacterName() + " is afflicted with the following for not being housed:", tmpSkill.name, News.colors.RED, tmpDetails, "", portrait, characterUniqueId);
				}
				// Base stats are recalculated after every affliction added, not once at the end.
				character.calculateBaseStats(true);
			}
		}
	}


	public void handleJobs() {
		TextureRegion tmpTexture;
		String tmpStory;
		String resultStory;
		String suffixText;
		int tmpPay, roll;
		News.colors tmpColor;
		Boolean tmpBool;
		int chance, xpGained;
		String charReference;
		int intVal;

		Log.i("TownActivity", "Number of active jobs=" + library.jobsList.getActiveJobs().size());
		if (library.jobsList.getActiveJobs().size() > 0) {
			Boolean died;

			for (Job tmpJob : library.jobsList.getActiveJobs()) {
				if (tmpJob.getAssignedCharacter() != null) {
					tmpBool = false;	//reset
					died = false;	//reset
					Log.i("TownActivity", "Job " + tmpJob.task.name + " is assigned to " + tmpJob.getAssignedCharacter().stats.getCharacterName());
					if (tmpJob.getAssignedCharacter().getPortrait() == null) tmpJob.getAssignedCharacter().retrievePortrait();
					tmpTexture = null;
					if (tmpJob.getAssignedCharacter().getPortrait() != null) {
						tmpTexture = new TextureRegion(tmpJob.getAssignedCharacter().getPortrait());
						if (tmpJob.getAssignedCharacter().isPortraitFlipped()) tmpTexture.flip(false, true);
					}
					charReference = tmpJob.getAssignedCharacter().getId().toString();

					//what is the chance of success?
					chance = tmpJob.task.successRate;

					// Each attribute is measured from a baseline of 8, and only bonuses above zero
					// are applied. For example, strBonus 2 with strength 12 adds 8, while strength
					// 5 subtracts 6.
					if (tmpJob.task.strBonus > 0) {
						chance += (tmpJob.task.strBonus * (tmpJob.getAssignedCharacter().stats.strength - 8));
					}
					if (tmpJob.task.intBonus > 0) {
						chance += (tmpJob.task.intBonus * (tmpJob.getAssignedCharacter().stats.intelligence - 8));
					}
					if (tmpJob.task.conBonus > 0) {
						chance += (tmpJob.task.conBonus * (tmpJob.getAssignedCharacter().stats.constitution - 8));
					}
					if (tmpJob.task.dexBonus > 0) {
						chance += (tmpJob.task.dexBonus * (tmpJob.getAssignedCharacter().stats.dexterity - 8));
					}
					if (tmpJob.task.chrBonus > 0) {
						chance += (tmpJob.task.chrBonus * (tmpJob.getAssignedCharacter().stats.charisma - 8));
					}
					if (tmpJob.task.forBonus > 0) {
						chance += (tmpJob.task.forBonus * (tmpJob.getAssignedCharacter().stats.fortitude - 8));
					}

					// Class names are compared case-insensitively. The +15 is added before the
					// level scaling, so it is scaled too.
					if (tmpJob.task.bonusClass.toUpperCase().equals(tmpJob.getAssignedCharacter().stats.classType.toString().toUpperCase())){
						chance += 15;
					}

					// adjust for character level, relative to the *minimum level required* for the job
					// every level over raises the chance by 10%, every level below lowers it by 10%.
					// i.e. if I'm a level 6 character attempting a job that requires a minimum of level 4, then I get a (6-4) * 10% = 20% better chance at succeeding.
					// i.e. chance = chance * expression
					chance = (int) (chance * ((1 + (tmpJob.getAssignedCharacter().stats.level - tmpJob.minLevel) * 0.1f)));

					// MathUtils.random(100) returns 0 to 100 inclusive and success needs roll <
					// chance, so a chance of 100 still fails on a roll of 100. The line above
					// scales chance by level relative to minLevel: for example, chance 60 at level
					// 6 on a minLevel 4 job gives (int)(60 * 1.2) = 72. At level 2 it gives 48.
					// Ten or more levels below minLevel gives 0 or less, so the job can never
					// succeed.
					roll = MathUtils.random(100);	//get a whole number between 0 and 100

					Log.i("TownActivity","chance of success:" + chance + " --- rolled " + roll);

					tmpStory = tmpJob.task.getStory(true);

					if (roll < chance) {
						Log.i("TownActivity", "chance of success:" + chance + ", rolled " + roll + " ... success");
						tmpBool = true;
						tmpJob.result = Job.jobResults.SUCCESS;
						tmpColor = News.colors.GREEN;
						resultStory = tmpJob.getSuccessStory();

						tmpPay = tmpJob.task.payLevel;
						Log.i("TownActivity", "base pay=" + tmpPay);
						if (tmpJob.task.bonusClass.toUpperCase().equals(tmpJob.getAssignedCharacter().stats.classType.toString().toUpperCase())){
							Log.i("TownActivity", "bonus pay for " + tmpJob.task.bonusClass + "=" + (int) tmpJob.task.bonusPay);
							tmpPay += (int) tmpJob.task.bonusPay;
						}
						Log.i("TownActivity", "level multiplier= x" + tmpJob.minLevel);
						// Any class bonus is already in tmpPay here, so it is multiplied by
						// minLevel as well. For example, payLevel 10, bonusPay 5 and minLevel 3
						// give 45. A non-main character then yields (int)22.5 = 22.
						tmpPay *= tmpJob.minLevel;
						Log.i("TownActivity", "total pay=" + tmpPay);
						if (tmpJob.getAssignedCharacter().isMainPlayer()) {
							if (tmpPay == 0) {
								suffixText = "You did not get paid anything.";
							}
							else {
								suffixText = "You got paid " + tmpPay + " coin" + library.getS(tmpPay) + ".";
							}
						}
						else {
							//not main player, so I only get half pay FOR ME
							tmpPay = (int) (tmpPay * 0.5f);
							if (tmpPay == 0) {
								suffixText = "You did not get paid anything.";
							}
							else {
								suffixText = "You got paid " + tmpPay + " coin" + library.getS(tmpPay) + " for your half.";
							}
						}

						//also need to factor in xp gain: 50 xp + 25 per level over 1. i.e. level 10 gets 50 xp + (25*(10-1)) = 275 xp
						//need to take settings into consideration for xp scale
						float xpScale = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false);
						xpGained = (int) (50.0f + (((float)tmpJob.minLevel-1.0f) * 25.0f * 1.0f) * xpScale);
					}
					else {
						//it's failure time!
						Log.i("TownActivity", "chance of success:" + chance + ", rolled " + roll + " ... failed");
						tmpJob.result = Job.jobResults.FAIL;
						tmpColor = News.colors.RED;

						roll = MathUtils.random(100);	//get a whole number between 0 and 100
						float tmpSkill2 = tmpJob.task.chanceDie;
						int tmpSkill = tmpJob.getAssignedCharacter().stats.level;
						int tmpSkill1 = tmpJob.minLevel;	// minLevel
						// This is a second, independent 0–100 roll used only on failure. chanceDie
						// is truncated to int, so any chanceDie below 1 means the character never
						// dies.
						if (roll < (int)tmpJob.task.chanceDie) {
							//BAD END - he's dead. Char is removed from town
							died = true;
							resultStory = tmpJob.getDeathStory();
							if (tmpJob.getAssignedCharacter().isMainPlayer()) {
								//player died!
								library.mainCharacterDiedInTown = true;
								suffixText = "";
							}
							else {
								suffixText = tmpJob.getAssignedCharacter().stats.getCharacterName() + " has died! Needless to say, you did not get paid for this job.";
							}
							// Only other characters are removed from the town. For the main
							// player, the mainCharacterDiedInTown flag above is the only record of
							// the death.
							if (!tmpJob.getAssignedCharacter().isMainPlayer()) characters.removeCharacter(tmpJob.getAssignedCharacter().getId(), true);
							if (cListView != null) cListView.updateCharacterList(characters.getPlayers());

							// Zero pay and zero xp make the money and experience steps below do
							// nothing for a death.
							tmpPay = 0;
							xpGained = 0;
						}
						else {
							//missed the big deadly target, deal with the job fail story instead
							// money deduction: define pay, then * job.failDeduction
							resultStory = tmpJob.getFailStory();

							//Remove from morale of crew in general. Only afflict morale-damage to crew
							if (!tmpJob.getAssignedCharacter().isMainPlayer()) {
								tmpJob.getAssignedCharacter().stats.addToMorale(-tmpJob.task.moraleModFail,characters.getMainPlayer().stats.moraleMod);
							}

							tmpPay = (tmpJob.task.payLevel * tmpJob.minLevel);
							if (tmpJob.task.bonusClass.toUpperCase().equals(tmpJob.getAssignedCharacter().stats.classType.toString().toUpperCase())){
								Log.i("TownActivity", "bonus pay for " + tmpJob.task.bonusClass + "=" + (int) tmpJob.task.bonusPay);
								tmpPay += (int) tmpJob.task.bonusPay;
							}
							// failDeduction is the fraction of pay lost. For example, 40 coins
							// with failDeduction 0.25 leaves 30.
							tmpPay = (int)(tmpPay * (1.0f-tmpJob.task.failDeduction));	//tmpJob.task.failDeduction is the % lost. i.e. 25% lost = .25f. 0% lost = 0.0f
							// Need to take settings into consideration for xp scale
							float xpScale = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false);
							// Failure xp is the full amount times failDeduction, so failDeduction
							// 0 gives no xp. For minLevel 3 with failDeduction 0.25 and xpScale 1,
							// it gives (50 + 50) * 0.25 = 25.
							xpGained = (int) ((50.0f + (((float)tmpJob.minLevel-1.0f) * 25.0f * 1.0f)) * tmpJob.task.failDeduction * xpScale);
							if (tmpPay == 0) {
								suffixText = "You did not get paid for this job.";
							}
							else {
								String tmpString = "still ";
								// The word "still" is used only when nothing was deducted; any
								// nonzero deduction reads "only".
								if (tmpJob.task.failDeduction != 0.0f) tmpString = "only ";
								if (tmpJob.getAssignedCharacter().isMainPlayer()) {
									suffixText = "You " + tmpString + "got paid " + tmpPay + " coin" + library.getS(tmpPay) + ".";
								}
								else {
									//not main player, so I only get half pay
									tmpPay = (int) (tmpPay * 0.5f);
									suffixText = "You " + tmpString + "got paid " + tmpPay + " coin" + library.getS(tmpPay) + " for your half.";
								}
							}
						}
					}
					//count the job towards the 50 jobs achievement
					intVal = library.getSteamStatInt(MyGdxGame.steamStatNumJobs);
					// A value of -1 is treated as "stat not available", so neither the stat nor
					// the achievement is touched. The achievement is set at most once, when the
					// count first reaches 50.
					if (intVal  != -1) {
						intVal++;
						library.setSteamStat(MyGdxGame.steamStatNumJobs, intVal);
						if (!library.getSteamAchievement(MyGdxGame.steamAchieve50Jobs)) {
							if (intVal >= 50) library.setSteamAchievement(MyGdxGame.steamAchieve50Jobs);
						}
					}

					//Add xp now, after death/success story proclaimed!
					if (xpGained > 0)
					{
						// The xp sentence must be appended before the news entry below is written,
						// because that entry uses suffixText. The level-up button is re-evaluated
						// after every xp gain.
						if (tmpJob.getAssignedCharacter().isMainPlayer())
							suffixText += " You earned " + xpGained + " experience point" + library.getS(xpGained) + ".";
						else
							suffixText += " " + tmpJob.getAssignedCharacter().stats.getCharacterName() + " earned " + xpGained + " experience point" + library.getS(xpGained) + ".";
						tmpJob.getAssignedCharacter().stats.addExperience(xpGained);
						btnLevelUpVisible = checkIfPlayerCanUpgrade();
					}

					// need to set current activity to none
					tmpJob.getAssignedCharacter().stats.setCurrentActivity(CharacterStats.activities.NONE);

					addNewsLogEntry(tmpJob.task.name, tmpStory, resultStory, tmpColor, "", suffixText, tmpTexture, charReference);
					// Pay is already zero on death and may have been halved for a non-main
					// character.
					if (tmpPay != 0) library.addMoneyNoSound(tmpPay);
					//Set skills!
					if (tmpBool) {
						//success
						if (!tmpJob.task.skillSuccess.equals("")) {
							String skillSuccesses[] = tmpJob.task.skillSuccess.split(";");
							// random(n - 1) is inclusive, so every index from 0 to n - 1 can be
							// picked. The equals("") check above keeps an empty list from looking
							// up a blank UID.
							int successIndex = MathUtils.random(skillSuccesses.length-1);	//if only 1 item, that's the only position possible. If 2, 0 or 1, etc.
							Skill successSkill = library.getSkillFromLibrary(skillSuccesses[successIndex]);
							if (successSkill != null) {
								Log.i("TownActivity", tmpJob.getAssignedCharacter().stats.getCharacterName() +  " gained the " + successSkill.name + " (" + successSkill.UID + ") skill from job");
								tmpJob.getAssignedCharacter().addSkill(successSkill.UID);
								String tmpDetails = successSkill.description + " " + successSkill.getSkillDetails(1, tmpJob.getAssignedCharacter().stats.classType, false);
								if (successSkill.bad) addNewsLogEntry("", tmpJob.getAssignedCharacter().stats.getCharacterName() + " has received the following negative effect, even though " + tmpJob.getAssignedCharacter().stats.getGenderPronoun() + " completed the job:", successSkill.name, News.colors.RED, tmpDetails, "", tmpTexture, charReference);
								else addNewsLogEntry("", tmpJob.getAssignedCharacter().stats.getCharacterName() + " has received the following positive effect from the completed job:", successSkill.name, News.colors.GREEN, tmpDetails, "", tmpTexture, charReference);
							}
						}
						boolean preventMoraleChange = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE);
						if (!preventMoraleChange) {
							float moraleScale = tmpJob.task.moraleModSuccess * getMoraleModForEvent(CharacterStats.activities.JOBS);
							// Morale is raised only for non-main characters and only when the
							// scaled value is positive. The news line is written only in that
							// case.
							if (moraleScale > 0.0f) {
								if (!tmpJob.getAssignedCharacter().isMainPlayer()) {
									if (moraleScale > 0) tmpJob.getAssignedCharacter().stats.addToMorale(moraleScale, characters.getMainPlayer().stats.moraleMod);
									addNewsLogEntrySimple(tmpJob.getAssignedCharacter().stats.getCharacterName() + "'s morale " + library.getMoraleModDescription(moraleScale) + " increased.");
								}
							}
						}
					}
					else {
						//if player didn't die... then deal with the skills
						if (!died){
							if (!tmpJob.task.skillFail.equals("")) {
								String skillFails[] = tmpJob.task.skillFail.split(";");
								int failIndex = MathUtils.random(skillFails.length-1);	//if only 1 item, that's the only position possible. If 2, 0 or 1, etc.
								Skill failSkill = library.getSkillFromLibrary(skillFails[failIndex]);
								if (failSkill != null) {
									Log.i("TownActivity", tmpJob.getAssignedCharacter().stats.getCharacterName() + " gained the " + failSkill.name + " (" + failSkill.UID + ") skill from job");
									tmpJob.getAssignedCharacter().addSkill(failSkill.UID);
									String tmpDetails = failSkill.description + " " + failSkill.getSkillDetails(1, tmpJob.getAssignedCharacter().stats.classType, false);
									addNewsLogEntry("", tmpJob.getAssignedCharacter().stats.getCharacterName() + " has received the following negative effect from the failed job:", failSkill.name, News.colors.RED, tmpDetails, "", tmpTexture, charReference);
								}
							}
							//Remove from morale of crew in general. Only afflict morale-damage to crew
							boolean preventMoraleChange = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE);
							if (!preventMoraleChange) {
								float moraleScale = tmpJob.task.moraleModFail;
								// Only a positive moraleModFail lowers morale, and only for
								// non-main characters.
								if (moraleScale > 0.0f) {
									if (!tmpJob.getAssignedCharacter().isMainPlayer()) {
										if (moraleScale > 0) tmpJob.getAssignedCharacter().stats.addToMorale(-moraleScale, characters.getMainPlayer().stats.moraleMod);
										addNewsLogEntrySimple(tmpJob.getAssignedCharacter().stats.getCharacterName() + "'s morale " + library.getMoraleModDescription(moraleScale) + " decreased.");
									}
								}
							}
						}
					}
				}
			}
		}
		// These run once per call, after the loop, even when there are no active jobs. Durations
		// are decremented before completed jobs are cleared, so a job that finishes here is
		// removed in the same call. The list is also never changed while the loop iterates it.
		library.jobsList.decrementDurations();
		library.decrementTaskCounters();
		library.jobsList.clearCompletedJobs();

		//we might want to create some more jobs
		int weightedJobs = 30;

		// random(100) < 30 adds a new job on 30 of 101 possible rolls.
		if (MathUtils.random(100) < weightedJobs) library.addJob(characters, jobScale);
	}

		/**
		 * Runs one round of quest processing: drops completed quests, ticks durations, settles
		 * each active quest, clears quest flags, then resets the per-round trigger state and may
		 * add a new quest.
		 */
		public void handleQuests(){
			Log.i("TownActivity", "handleQuests()");
			
			//First remove all completed quests from the journal
			library.questItemsList.clearCompletedQuestItems();
			
			Log.i("TownActivity", "handleQuests(): Number of active quests=" + library.questItemsList.getActiveQuests().size());
			//Decrement duration on all remaining quests in journal
			library.questItemsList.decrementDurations();
			
			//Then check status of all remaining quests and see if any have been completed
			if (library.questItemsList.getActiveQuests().size() > 0){
				String playerId;
				for (QuestItem questItem: library.questItemsList.getActiveQuests()){
					int xpGained = 0;
					Log.i("TownActivity", "Quest " + questItem.getQuest().name + " is active");
					
					TextureRegion thumbnail = ScreenManager.getInstance().getLibrary().getEffectThumbnailTR(questItem.getQuest().thumbnail);
					
					TextureRegion charPortrait = null;
					// The portrait is loaded on first use. The copy lets the flip happen without
					// changing the player's own region.
					if (characters.getMainPlayer().getPortrait() == null){
						characters.getMainPlayer().retrievePortrait();
					}
					if (characters.getMainPlayer().getPortrait() != null){
						charPortrait = new TextureRegion(characters.getMainPlayer().getPortrait());
						if (characters.getMainPlayer().isPortraitFlipped()){
							charPortrait.flip(false, true);
						}
					}
					
					playerId = characters.getMainPlayer().getId().toString();

					Quest.QuestResultsData questResultsData = checkQuestSuccess(questItem);
					String title = "" + questItem.getQuest().name;
					String body = questItem.getStory(characters);
					String label = "";
					News.colors color = News.colors.BLACK;
					String results = "";
					// Read from the item's stored result before this round's result is written
					// into it below.
					Boolean expired = questItem.result == QuestItem.questResults.EXPIRED;
					xpGained = 0;
					
					String successStory = questItem.getSuccessStory(characters);
					String partialSuccessStory = questItem.getPartialSuccessStory(characters);
					String failStory = questItem.getFailStory(characters);
					Log.i("TownActivity", "successStory=" + successStory);
					Log.i("TownActivity", "partialStory=" + partialSuccessStory);
					Log.i("TownActivity", "failStory=" + failStory);
	
					// Only successes and expired quests are settled here. A quest that is partial
					// or failing but not yet expired falls through to the reminder entry, so
					// PARTIAL and FAIL are awarded only on expiry.
					if (questResultsData.questResult == Quest.questResults.SUCCESS || expired){
						if (questResultsData.questResult == Quest.questResults.SUCCESS){
							Log.i("TownActivity", "quest was successful");
							//SUCCESS
							questItem.result = QuestItem.questResults.SUCCESS;
							color = News.colors.GREEN;
							//Replace placeholders with actual values
							label = questItem.getSuccessStory(characters);
							label = label.replace("[X]", "" + questResultsData.itemsRequired);
							label = label.replace("[#]", "" + questResultsData.itemsReturned);
	
							if (questItem.getQuest().reward != Quest.rewardTypes.NOTHING){
								results = giveQuestReward(questItem, 1.00f);
							}else{
								results = "";
							}

							//XP credit is a fraction of the XP needed to reach the next level
							//XP Scaling affects this, so adjust accordingly
							Float xpScale = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false);
							// The full-success XP is the gap to the next level times
							// rewardValuePerLevel/6 times XP_SCALE. For example, a gap of 1000,
							// rewardValuePerLevel 3 and scale 1.0 give (int)(1000*0.5*1.0) = 500.
							xpGained = (int)(((characters.getMainPlayer().stats.getLevelMinExperience(characters.getMainPlayer().stats.level + 1) - characters.getMainPlayer().stats.getLevelMinExperience(characters.getMainPlayer().stats.level)) * (questItem.getQuest().rewardValuePerLevel / 6f)) * xpScale);
							
						}else if (questResultsData.questResult != Quest.questResults.PARTIAL){
							questItem.result = QuestItem.questResults.FAIL;
							//FAILED STORY
							color = News.colors.RED;
							//Replace placeholders with actual values
							label = questItem.getFailStory(characters);
							label = label.replace("[X]", "" + questResultsData.itemsRequired);
							label = label.replace("[#]", "" + questResultsData.itemsReturned);
	
							if (questItem.getQuest().reward == Quest.rewardTypes.MONEY){
								results = "You did not get paid for this job. ";
							}
							
						}else{
							Log.i("TownActivity", "quest was only partially successful");
							//Partial Success!
	
							questItem.result = QuestItem.questResults.PARTIAL;
							color = News.colors.BLACK;
							label = questItem.getPartialSuccessStory(characters);
							label = label.replace("[X]", "" + questResultsData.itemsRequired);
							label = label.replace("[#]", "" + questResultsData.itemsReturned);
	
							if (questItem.getQuest().reward != Quest.rewardTypes.NOTHING){
								float percent = 0.33f;
								// Half of the returned fraction, so 3 of 4 items pays 0.375 of the
								// reward. The 0.33 default applies only when itemsRequired is 0,
								// which avoids dividing by zero.
								if (questResultsData.itemsRequired != 0) percent = ((float)questResultsData.itemsReturned / (float)questResultsData.itemsRequired) * 0.5f;
								results = giveQuestReward(questItem, percent);
							}else{
								results = "";
							}
							
							Float xpScale = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false);
							//Partial success xp is given as a fraction of full success xp
							xpGained = (int)(((characters.getMainPlayer().stats.getLevelMinExperience(characters.getMainPlayer().stats.level + 1) - characters.getMainPlayer().stats.getLevelMinExperience(characters.getMainPlayer().stats.level)) * (questItem.getQuest().rewardValuePerLevel / 18f)) * xpScale);
							
						}
						
						library.addCompletedQuest(questItem);
						
						//Check for achievements
						if (questItem.result == QuestItem.questResults.SUCCESS && !questItem.getQuest().steamAchievement.equals("")
								&& !library.getSteamAchievement(questItem.getQuest().steamAchievement)){
							library.setSteamAchievement(questItem.getQuest().steamAchievement);
						}
						
						// Partial results count toward the completed-quests stat as well as
						// successes.
						if(questItem.result != QuestItem.questResults.FAIL){
							//Add 1 to steam statistic for completed quests
							int numQuests = library.getSteamStatInt(MyGdxGame.steamStatNumQuests);
							// -1 from the stat read skips both the stat update and the count-based
							// achievements.
							if (numQuests != -1){
								numQuests++;
								library.setSteamStat(MyGdxGame.steamStatNumQuests, numQuests);
								// Each threshold is tested every time, so a count that passes
								// several thresholds at once unlocks all of them. Achievements
								// already held are not set again.
								if(!library.getSteamAchievement(MyGdxGame.steamAchieve1Quest) && numQuests >= 1){
									library.setSteamAchievement(MyGdxGame.steamAchieve1Quest);
								}
								if(!library.getSteamAchievement(MyGdxGame.steamAchieve10Quests) && numQuests >= 10){
									library.setSteamAchievement(MyGdxGame.steamAchieve10Quests);
								}
								if(!library.getSteamAchievement(MyGdxGame.steamAchieve25Quests) && numQuests >= 25){
									library.setSteamAchievement(MyGdxGame.steamAchieve25Quests);
								}

							}
						}
						// Every party member gets the same xpGained. It is not split between them.
						if (xpGained > 0){
							//Add XP to all active members of party
							if (characters.getPlayers().size() == 1){
								results = results + " You earned " + xpGained + " experience point" + library.getS(xpGained) + ".";
	
							}else if (characters.getPlayers().size() == 2){
								//1 hireling plus player
								results = results + " You and your hireling earned " + xpGained + " experience point" + library.getS(xpGained) + ".";
							}else{
								//all hirelings plus player
								results = results + " You and all your hirelings earned " + xpGained + " experience point" + library.getS(xpGained) + ".";
							}
							for (int i = 0; i < characters.getPlayers().size(); i++){
								characters.getPlayers().get(i).stats.addExperience(xpGained);
							}
							// Re-evaluated after XP is added, since the added XP may allow a
							// level-up.
							btnLevelUpVisible = checkIfPlayerCanUpgrade();
	
						}
	
						// Written after the XP step so that results includes the XP sentence.
						addNewsLogEntry(title, body, label, color, results, "", thumbnail, playerId);
	
						if (questResultsData.questResult == Quest.questResults.SUCCESS){
							//Increase Morale for all hirelings now that the party has succeeded (unless morale is frozen)
							Boolean moraleFrozen = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE);
							if (!moraleFrozen){
								if (characters.getPlayers().size() > 1) {
									addNewsLogEntrySimple("All of your hirelings' morale " + library.getMoraleModDescription(2f) + " increased.");
								}
								//Add +2 to all party members except the main character (do manually)
								for (int i = 0; i < characters.getPlayers().size(); i++){
									// Matched by id so that the main character's morale is never
									// changed here.
									if (!characters.getPlayers().get(i).getId().equals(characters.getMainPlayer().getId())){
										characters.getPlayers().get(i).stats.addToMorale(2f, characters.getMainPlayer().stats.moraleMod);
									}
								}
							}
						}
						
					}else{
						// The duration has already been decremented this round, so 1 here means
						// the next round is the last.
						addNewsLogEntry("" + questItem.getQuest().name, questItem.getStory(characters), 
								"", color, 
								(questItem.duration == 1 ? "This is your last chance! " : "") + "You have " + questItem.duration + " month" + library.getS(questItem.duration) + " left to complete this job.", 
								"", thumbnail, playerId);
					}
				}
	
				//Clear the quest flag on all items in the party's inventories
				for (int i=0; i< characters.getPlayers().size(); i++){
					CharacterRenderer tempHireling = characters.getPlayers().get(i);
					if (tempHireling != null){
						for (InventoryItem invItem: tempHireling.getInventoryComplete()){
							if (invItem != null){
								invItem.getPrimaryObject().questItem = false;
							}
						}
					}
				}
				//Remove the quest flag from the merchant inventory too
				CharacterRenderer merchant = library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT).get(0);
				if (merchant != null){
					for (InventoryItem invItem: merchant.getInventoryComplete()){
						if (invItem != null){
							invItem.getPrimaryObject().questItem = false;
						}
					}
				}
				
			}
			
			//Decrement quest counters
			library.decrementQuestCounters();
			
			//Remove expired quests from the journal
			library.questItemsList.clearExpiredQuestItems();

			library.monsterLibraryIdJoinedParty = "";
			library.monsterLibraryIdReturnToTown = "";
			//Reset the quest result in preparation for the next time
			library.activeQuestResult = QuestItem.questResults.PENDING;

			
			//33% chance to add a new random quest to the list
			if (MathUtils.random(100) < 33){
				library.addRandomQuest(characters, jobScale);
			}
			
		}
		
		/**
		 * Starts at FAILURE and may be raised by a trigger result, by item counts across the party
		 * and the storage chest, or by monster ids.
		 */
		public Quest.QuestResultsData checkQuestSuccess(QuestItem questItem) {
			Log.i("TownActivity", "checkQuestSuccess(): quest=" + questItem.getQuest().name);
			Quest.QuestResultsData questResultsData = new Quest.QuestResultsData();
			
			int howMany = 1;
			// -1 means no value limit. It also selects the value-based count only when set by a
			// "V" entry.
			int maxItemValue = -1;
			int ageLimit = -1;
			
			questResultsData.questResult = Quest.questResults.FAILURE;
			
			// Trigger results are used only when the quest has a trigger and this round's result
			// is not PENDING. The item and monster checks below only ever raise the result, so a
			// trigger success stands even when items are missing.
			if (!questItem.getQuest().successTrigger.equals("") && library.activeQuestResult != QuestItem.questResults.PENDING){
				//Get the quest's result from the library object which gets set after checking for active quest
				if (library.activeQuestResult == QuestItem.questResults.SUCCESS){
					questResultsData.questResult = Quest.questResults.SUCCESS;
				}else if (library.activeQuestResult == QuestItem.questResults.PARTIAL){
					questResultsData.questResult = Quest.questResults.PARTIAL;
				}
				Log.i("TownActivity", "   successTrigger=" + questItem.getQuest().successTrigger + " result=" + questResultsData.questResult.toString() + "!");
			}
			
			if (!questItem.getQuest().questItem.equals("")){
				//Check to see if quest items are in party backpacks or storage chest
					
				//Quest item string is either [quantity:]item IDs (separated by ;)
				//or quantity:type:value, where type is G for generic description, C for category or V for maximum value
				if (questItem.getQuest().ageLimit != 0) ageLimit = questItem.getQuest().ageLimit;
				Log.i("TownActivity", "   questItem=" + questItem.getQuest().questItem + " ageLimit=" + ageLimit);

				// For example, "3:C:WEAPON" asks for 3 items of a category, "2:a;b" asks for 2
				// items from ids a or b, and "a" asks for one item. Integer.valueOf throws on a
				// non-numeric quantity. A quantity of 0 or less keeps 1.
				String[] splitText = questItem.getQuest().questItem.split(":");
				
				String genericDescription = "";
				String category = "";
				String questItemID = "";
				int sumTypes = 0;
				int countStorage = 0;

				if (splitText.length == 3){
					if (Integer.valueOf(splitText[0]) > 0) howMany = Integer.valueOf(splitText[0]);
					if (splitText[1].equals("G")){
						genericDescription = splitText[2];
						Log.i("TownActivity", "     genericDescription=" + genericDescription + " qty=" + howMany);
					}else if (splitText[1].equals("C")){
						category = splitText[2];
						Log.i("TownActivity", "     category=" + category + " qty=" + howMany);
					}else if (splitText[1].equals("V")){
						maxItemValue = Integer.valueOf(splitText[2]);
						Log.i("TownActivity", "     value lower than=" + maxItemValue + " qty=" + howMany);
					}
				}else if (splitText.length == 2){
					if (Integer.valueOf(splitText[0]) > 0) howMany = Integer.valueOf(splitText[0]);
					questItemID = splitText[1];
					Log.i("TownActivity", "     item=" + questItemID + " qty=" + howMany);
				}else{
					questItemID = splitText[0];
					Log.i("TownActivity", "     item=" + questItemID + " qty=1");
				}
				questResultsData.itemsRequired = howMany;

				// -1 means no override. The override may be 0, which makes the count check below
				// succeed with no items.
				if (questItem.getQuest().overrideNumber != -1){
					questResultsData.itemsRequired = questItem.getQuest().overrideNumber;
					Log.i("TownActivity", "     quantity overridden=" + questResultsData.itemsRequired);
				}

				//sumTypes will store the actual quantity of a particular item or category of items
				
				CharacterRenderer tempHireling;
				for (int i = 0; i < characters.getPlayers().size(); i++){
					tempHireling = characters.getPlayers().get(i);
					if (tempHireling != null){

						// The filter precedence is generic description, then category, then the id
						// list, then the value limit. Only one filter applies per quest.
						if (!genericDescription.equals("") ){
							int count = tempHireling.countInventoryCompleteByGenericDescription(genericDescription, ageLimit);
							if (count > 0){
								Log.i("TownActivity", tempHireling.stats.getCharacterName() + " has " + count + " items of generic description " + genericDescription);
							}
							sumTypes += count;
						}else if (!category.equals("") ){
							// valueOf throws IllegalArgumentException if the category text is not
							// an itemTypes name.
							int count = tempHireling.countInventoryCompleteByItemType(Item.itemTypes.valueOf(category), ageLimit);
							if (count > 0){
								Log.i("TownActivity", tempHireling.stats.getCharacterName() + " has " + count + " items of type " + category);
							}
							sumTypes += count;
						}else if (maxItemValue == -1 ){
							String[] IDs = questItemID.split(";");
							for (String s: IDs){
								int count = tempHireling.countInventoryCompleteByLibraryId(s, ageLimit);
								if (count > 0){
									Log.i("TownActivity", tempHireling.stats.getCharacterName() + " has " + count + " items of id " + s);
								}
								sumTypes += count;
							}
						}else{
							int count = tempHireling.countInventoryCompleteByValue(maxItemValue, -1, ageLimit);
							if (count > 0){
								Log.i("TownActivity", tempHireling.stats.getCharacterName() + " has " + count + " items worth less than " + maxItemValue);
							}
							sumTypes += count;
						}
					}
				}

				// Storage counts are added on top of the party's counts.
				if (library.storedItems != null){
					//Have not reset the count, so this next set of values will simply be added
					if (!genericDescription.equals("")){
						countStorage = library.storedItems.countInventoryCompleteByGenericDescription(genericDescription, ageLimit);
						if (countStorage > 0){
							Log.i("TownActivity", "storage chest has " + countStorage + " items of generic description " + genericDescription);
						}
						sumTypes += countStorage;
					}else if (!category.equals("")) {
						countStorage = library.storedItems.countInventoryCompleteByItemType(Item.itemTypes.valueOf(category), ageLimit);
						if (countStorage > 0){
							Log.i("TownActivity", "storage chest has " + countStorage + " items of type " + category);
						}
						sumTypes += countStorage;
					}else if (maxItemValue == -1){
						String[] IDs = questItemID.split(";");
						for (String s: IDs){
							countStorage = library.storedItems.countInventoryCompleteByLibraryId(s, ageLimit);
							if (countStorage > 0){
								Log.i("TownActivity", "storage chest has " + countStorage + " items of id " + s);
							}
							sumTypes += countStorage;
						}
					}else{
						countStorage = library.storedItems.countInventoryCompleteByValue(maxItemValue, -1, ageLimit);
						if (countStorage > 0){
							Log.i("TownActivity", "storage chest has " + countStorage + " items worth less than " + maxItemValue);
						}
						sumTypes += countStorage;
					}
				}
				Log.i("TownActivity", "" + sumTypes + " required items of " + questResultsData.itemsRequired + " found (partialOK=" + questItem.getQuest().partialOK + ")");
				questResultsData.itemsReturned = sumTypes;
				
				if (sumTypes >= questResultsData.itemsRequired){
					questResultsData.questResult = Quest.questResults.SUCCESS;
					Log.i("TownActivity", "   SUCCESS!");
				}else if (sumTypes > 0 && questItem.getQuest().partialOK){
					Log.i("TownActivity", "   PARTIAL SUCCESS!");
					questResultsData.questResult = Quest.questResults.PARTIAL;
				}else{
					Log.i("TownActivity", "   FAIL!");
				}
			}else if (!questItem.getQuest().monsterReturn.equals("")){

				//Check to see if monster with supplied libraryID has been returned
				Log.i("TownActivity", "required monster(s) of " + questItem.getQuest().monsterReturn);
				if (!library.monsterLibraryIdReturnToTown.equals("")){
					Log.i("TownActivity", "monsters that joined party: " + library.monsterLibraryIdJoinedParty);
					Log.i("TownActivity", "monsters returned to town: " + library.monsterLibraryIdReturnToTown);
					
					Boolean success1 = true;
					Boolean success2 = true;
					
					// Each id is matched with String.contains against the stored id strings, so it
					// is a substring match.
					String[] monsters = questItem.getQuest().monsterReturn.split(";");
					
					for (int i=0; i<monsters.length; i++){
						if (!library.monsterLibraryIdJoinedParty.contains(monsters[i])) success1 = false;
						if (!library.monsterLibraryIdReturnToTown.contains(monsters[i])) success2 = false;
					}
					
					// Joined and returned gives success, joined only gives partial, otherwise the
					// result stays at failure. With nothing returned to town, the result stays at
					// failure even if monsters joined.
					if (success1 && success2){
						questResultsData.questResult = Quest.questResults.SUCCESS;
						Log.i("TownActivity", "   SUCCESS!");
					}else if (success1){
						Log.i("TownActivity", "   PARTIAL SUCCESS!");
						questResultsData.questResult = Quest.questResults.PARTIAL;
					}else{
						Log.i("TownActivity", "   FAIL!");
					}
				}else{
					Log.i("TownActivity", "no monsters were returned to town");
				}
			}
			
			return questResultsData;
			
		}

	/**
	 * Given a quest, attempt to reward the player.
	 * 
	 * @param completedQuest The quest that was completed.
	 * @param result The proportion of the money reward paid when the quest was only partially completed.
	 * @return A string describing the reward.
	 */
	public String giveQuestReward(QuestItem completedQuest, float result)
	{
		String message = "";
		
		// completedQuest and its quest must be non-null, since getQuest() is dereferenced before
		// any check.
		Log.i("TownActivity", "giveQuestReward(): quest=" + completedQuest.getQuest().name + " reward=" + completedQuest.getQuest().reward);
		
		Quest.rewardTypes rewardType = completedQuest.getQuest().reward;
		if (!rewardType.equals(""))
		{
			// A zero per-level value is treated as 1. Without this, every level-scaled amount
			// below (pay, item value limits, rarity tiers) would collapse to zero.
			float rewardMultiplier = completedQuest.getQuest().rewardValuePerLevel;
			if (rewardMultiplier == 0)
				rewardMultiplier = 1;
			String rewardParam = completedQuest.getQuest().rewardParam;
			// The main player's level stands for the party level in every reward formula below.
			int partyLevel = characters.getMainPlayer().stats.level;
			Boolean bNoltWeaponReward = false;
			Boolean bNoltShieldReward = false;
			Boolean bNoltArmorReward = false;
			
			//Check if magical items are required for the reward
			Boolean bRequireMagicalItems = false;
			// Any reward type whose name contains MAGIC requires magical items. This raises the
			// item value limits further down.
			if (completedQuest.getQuest().reward.toString().contains("MAGIC"))
				bRequireMagicalItems = true;
			
			//Calculate multiplier based on charisma.
			float itemCostMultiplier = 0.8f + ((characters.getMainPlayer().stats.charisma - 8) * 0.03f);
			int questItemsMarketValue = 0;
			int numberOfQuestItemsRequired = 0;
			
			//Find out if items are required from player(s), and remove them
			if (!completedQuest.getQuest().questItem.equals(""))
			{
				// A quest age limit of 0 is passed to the inventory lookups as -1. Any other value
				// is passed as it stands.
				int questForAgeLimit = -1;
				if (completedQuest.getQuest().ageLimit != 0)
					questForAgeLimit = completedQuest.getQuest().ageLimit;
					
				Log.i("TownActivity", "   questItem=" + completedQuest.getQuest().questItem + " ageLimit=" + questForAgeLimit);
				
				int questItemQuantity = 1;
				String questItem = "";
				String questItemGenericDescription = "";
				String questItemTypeDesignator = "";
				int questItemValueLessThan = -1;
				
				// The quest item string takes one of these forms: "qty:G:description",
				// "qty:C:ITEMTYPE", "qty:V:maxValue", "qty:id1;id2", or a bare "id". A quantity of
				// zero or less keeps the default of 1. The qty and V parts must parse as integers
				// or Integer.valueOf throws.
				String[] components = completedQuest.getQuest().questItem.split(":");
				if (components.length == 3)
				{
					if (Integer.valueOf(components[0]) > 0)
					{
						//Quantity
						questItemQuantity = Integer.valueOf(components[0]);
					}
					//This is an item matched by generic description
					if (components[1].equals("G"))
					{
						questItemGenericDescription = components[2];
						Log.i("TownActivity", "     genericDescription=" + questItemGenericDescription + " qty=" + questItemQuantity);
					}
					//This is a specific item category
					else if (components[1].equals("C"))
					{
						questItemTypeDesignator = components[2];
						Log.i("TownActivity", "     category=" + questItemTypeDesignator + " qty=" + questItemQuantity);
					}
					//This is an item with a value of less than specified
					else if (components[1].equals("V"))
					{
						questItemValueLessThan = Integer.valueOf(components[2]);
						Log.i("TownActivity", "     lowValue=" + questItemValueLessThan + " qty=" + questItemQuantity);
					}
				}
				else if (components.length == 2)
				{
					//Quantity to request
					if (Integer.valueOf(components[0]) > 0)
					{
						questItemQuantity = Integer.valueOf(components[0]);
					}

					//Multiple item ids can be specified this way, so that any of the
					//listed items will suffice for the quest item.
					questItem = components[1];
					Log.i("TownActivity", "     item=" + questItem + " qty=" + questItemQuantity);
				}
				else
				{
					//Single item
					questItem = components[0];
					questItemQuantity = 1;
					Log.i("TownActivity", "     item=" + questItem + " qty=" + questItemQuantity);
				}
				
				//Check each player, then the storage chest to see if the required
				//quest item exists.
				numberOfQuestItemsRequired += questItemQuantity;
				
				// Each player holding a removed item has its carry weight recalculated once, after
				// all its removals. Chest removals do not affect carry weight.
				for (int iii = 0; iii < characters.getPlayers().size(); iii++)
				{
					CharacterRenderer possibleNltHolder = characters.getPlayers().get(iii);
					Boolean bChanged = false;

					if (possibleNltHolder != null)
					{
						//*********************************
						//Search by generic item description
						//*********************************
						if (!questItemGenericDescription.equals(""))
						{
							//If possible holder has the item, remove from party inventory
							ArrayList<InventoryItem> possibleNltItems = possibleNltHolder.getInventoryCompleteByGenericDescription(questItemGenericDescription, questForAgeLimit);
							
							if (possibleNltItems.size() > 0)
							{
								Log.i("TownActivity", possibleNltHolder.stats.getCharacterName() + " has " + possibleNltItems.size() + " items of generic description " + questItemGenericDescription);
								for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
								{
									if (questItemQuantity > 0)
									{
										//Calculate value towards total
										int itemValue = (int)(possibleNltItems.get(iiii).getPrice() * itemCostMultiplier);
										Log.i("TownActivity", "  * market price=" + itemValue);
										// With noMarketValue set, the item is still taken but adds
										// nothing to the coin total.
										if (!completedQuest.getQuest().noMarketValue)
											questItemsMarketValue += itemValue;
										
										possibleNltHolder.removeFromInventoryPermanent(possibleNltItems.get(iiii).getId(), false);
										questItemQuantity--;
										bChanged = true;
									}
								}
							}
						}
						//*********************************
						//Search by item category
						//*********************************
						else if (!questItemTypeDesignator.equals(""))
						{
							//If possible holder has the item, remove from party inventory
							ArrayList<InventoryItem> possibleNltItems = possibleNltHolder.getInventoryCompleteByItemType(Item.itemTypes.valueOf(questItemTypeDesignator), questForAgeLimit);
							if (possibleNltItems.size() > 0)
							{
								Log.i("TownActivity", possibleNltHolder.stats.getCharacterName() + " has " + possibleNltItems.size() + " items of type " + questItemTypeDesignator);
								for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
								{
									if (questItemQuantity > 0)
									{
										//Calculate value towards total
										int itemValue = (int)(possibleNltItems.get(iiii).getPrice() * itemCostMultiplier);
										Log.i("TownActivity", "  * market price=" + itemValue);
										if (!completedQuest.getQuest().noMarketValue)
											questItemsMarketValue += itemValue;

										possibleNltHolder.removeFromInventoryPermanent(possibleNltItems.get(iiii).getId(), false);
										questItemQuantity--;
										bChanged = true;
									}
								}
							}
						}
						//*********************************
						//Search by item value (less than)
						//*********************************
						else if (questItemValueLessThan != -1)
						{
							//If possible holder has the item, remove from party inventory
							ArrayList<InventoryItem> possibleNltItems = possibleNltHolder.getInventoryCompleteByValue(questItemValueLessThan, -1, questForAgeLimit);
							if (possibleNltItems.size() > 0)
							{
								Log.i("TownActivity", possibleNltHolder.stats.getCharacterName() + " has " + possibleNltItems.size() + " items worth less than " + questItemValueLessThan);
								for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
								{
									if (questItemQuantity > 0)
									{
										//Calculate value towards total
										int itemValue = (int)(possibleNltItems.get(iiii).getPrice() * itemCostMultiplier);
										Log.i("TownActivity", "  * market price=" + itemValue);
										if (!completedQuest.getQuest().noMarketValue)
											questItemsMarketValue += itemValue;

										possibleNltHolder.removeFromInventoryPermanent(possibleNltItems.get(iiii).getId(), false);
										questItemQuantity--;
										bChanged = true;
									}
								}
							}
						}
						//*********************************
						//Specific item
						//*********************************
						else
						{
							// Any of the semicolon-separated ids satisfies the request. They are
							// tried in listed order against the same remaining quantity.
							String[] validItems = questItem.split(";");
							for (String questValidItemId : validItems)
							{
								//If possible holder has the item, remove from party inventory
								ArrayList<InventoryItem> possibleNltItems = possibleNltHolder.getInventoryCompleteByLibraryId(questValidItemId, questForAgeLimit);
								if (possibleNltItems.size() > 0)
								{
									Log.i("TownActivity", possibleNltHolder.stats.getCharacterName() + " has " + possibleNltItems.size() + " items of id " + questValidItemId);
									for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
									{
										if (questItemQuantity > 0)
										{
												//Calculate value towards total
												int itemValue = (int)(possibleNltItems.get(iiii).getPrice() * itemCostMultiplier);
												Log.i("TownActivity", "  * market price=" + itemValue);
												if (!completedQuest.getQuest().noMarketValue)
													questItemsMarketValue += itemValue;

												possibleNltHolder.removeFromInventoryPermanent(possibleNltItems.get(iiii).getId(), false);
												questItemQuantity--;
												bChanged = true;
										}
									}
								}
							}
						}
						
						//Recalculate current carrying weight after item removal
						if (bChanged)
							possibleNltHolder.calculateCarryWeight();
					}
				}
				
				//Check storage chest for the quest item
				if (library.storedItems != null)
				{
					//*********************************
					//Search by generic item description
					//*********************************
					if (!questItemGenericDescription.equals(""))
					{
						//If the chest has the item, remove it
						ArrayList<ObjectItem> possibleNltItems = library.storedItems.getInventoryCompleteByGenericDescription(questItemGenericDescription, questForAgeLimit);
						if (possibleNltItems.size() > 0)
						{
							Log.i("TownActivity", "storage chest has " + possibleNltItems.size() + " items of generic description " + questItemGenericDescription);
							for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
							{
								if (questItemQuantity > 0)
								{
									//Calculate value towards total
									int itemValue = (int)(possibleNltItems.get(iiii).item.getPrice() * itemCostMultiplier);
									Log.i("TownActivity", "  * market price=" + itemValue);
									if (!completedQuest.getQuest().noMarketValue)
										questItemsMarketValue += itemValue;

									library.storedItems.removeObjectItem(possibleNltItems.get(iiii), false);
									questItemQuantity--;
								}
							}
						}
					}
					//*********************************
					//Search by item category
					//*********************************
					else if (!questItemTypeDesignator.equals(""))
					{
						//If the chest has the item, remove it
						ArrayList<ObjectItem> possibleNltItems = library.storedItems.getInventoryCompleteByItemType(Item.itemTypes.valueOf(questItemTypeDesignator), questForAgeLimit);
						if (possibleNltItems.size() > 0)
						{
							Log.i("TownActivity", "storage chest has " + possibleNltItems.size() + " items of type " + questItemTypeDesignator);
							for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
							{
								if (questItemQuantity > 0)
								{
									//Calculate value towards total
									int itemValue = (int)(possibleNltItems.get(iiii).item.getPrice() * itemCostMultiplier);
									Log.i("TownActivity", "  * market price=" + itemValue);
									if (!completedQuest.getQuest().noMarketValue)
										questItemsMarketValue += itemValue;
			
									library.storedItems.removeObjectItem(possibleNltItems.get(iiii), false);
									questItemQuantity--;
								}
							}
						}
					}
					//*********************************
					//Search by item value (less than)
					//*********************************
					else if (questItemValueLessThan != -1)
					{
						//If the chest has the item, remove it
						ArrayList<ObjectItem> possibleNltItems = library.storedItems.getInventoryCompleteByValue(questItemValueLessThan, -1, questForAgeLimit);
						if (possibleNltItems.size() > 0)
						{
							Log.i("TownActivity", "storage chest has " + possibleNltItems.size() + " items worth less than " + questItemValueLessThan);
							for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
							{
								if (questItemQuantity > 0)
								{
									//Calculate value towards total
									int itemValue = (int)(possibleNltItems.get(iiii).item.getPrice() * itemCostMultiplier);
									Log.i("TownActivity", "  * market price=" + itemValue);
									if (!completedQuest.getQuest().noMarketValue)
										questItemsMarketValue += itemValue;
			
									library.storedItems.removeObjectItem(possibleNltItems.get(iiii), false);
									questItemQuantity--;
								}
							}
						}
					}
					//*********************************
					//Specific item
					//*********************************
					else
					{
						String[] validItems = questItem.split(";");
						for (String questValidItemId : validItems)
						{
							//If the chest has the item, remove it
							ArrayList<ObjectItem> possibleNltItems = library.storedItems.getInventoryCompleteByLibraryId(questValidItemId, questForAgeLimit);
							if (possibleNltItems.size() > 0)
							{
								Log.i("TownActivity", "storage chest has " + possibleNltItems.size() + " items of id " + questValidItemId);
								for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
								{
									if (questItemQuantity > 0)
									{
											//Calculate value towards total
											int itemValue = (int)(possibleNltItems.get(iiii).item.getPrice() * itemCostMultiplier);
											Log.i("TownActivity", "  * market price=" + itemValue);
											if (!completedQuest.getQuest().noMarketValue)
												questItemsMarketValue += itemValue;

											library.storedItems.removeObjectItem(possibleNltItems.get(iiii), false);
											questItemQuantity--;
									}
								}
							}
						}
					}
				}
			}
			
			//What is the desired reward?
			if (rewardType == Quest.rewardTypes.MONEY)
			{
				// MathUtils.random(10) is inclusive, so the first factor runs from 5 to 15. At
				// level 12 with multiplier 1 and a roll of 5, pay is 10 * 12 * 10 = 1200. The
				// tiers below then multiply that by 4, giving 4800.
				int pay = (int)((MathUtils.random(10) + 5) * (partyLevel * rewardMultiplier) * 10f);
				
				//Scale pay up with party level and reward multiplier
				if (partyLevel * rewardMultiplier >= 65.0f)
					pay *= 64;
				else if (partyLevel * rewardMultiplier >= 40.0f)
					pay *= 32;
				else if (partyLevel * rewardMultiplier >= 20.0f)
					pay *= 16;
				else if (partyLevel * rewardMultiplier >= 15.0f)
					pay *= 8;
				else if (partyLevel * rewardMultiplier >= 10.0f)
					pay *= 4;
				else if (partyLevel * rewardMultiplier >= 5.0f)
					pay *= 2;
				
				//Partial quest only yields partial reward
				if (completedQuest.result == QuestItem.questResults.PARTIAL)
				{
					Log.i("TownActivity", "partialProportion=" + result);
					pay = (int)(pay * result);
				}
				
				//Round down to a multiple of 5
				pay = (int)(pay / 5.0f) * 5;
				questItemsMarketValue = (int)(questItemsMarketValue / 5.0f) * 5;
				Log.i("TownActivity", "base pay=" + pay + " plus marketValue=" + questItemsMarketValue);
				pay = pay + questItemsMarketValue;
				// Zero total pay adds no money and leaves the message empty.
				if (pay == 0)
				{
					message = "";
				}
				else
				{
					library.addMoneyNoSound(pay);
					message = "You earned " + pay + " coin" + library.getS(pay) + ". ";
				}
			}
			else if (rewardType == Quest.rewardTypes.WEAPON || rewardType == Quest.rewardTypes.MAGIC_WEAPON || rewardType == Quest.rewardTypes.HOLY_WEAPON)
				bNoltWeaponReward = true;
			else if (rewardType == Quest.rewardTypes.ARMOR || rewardType == Quest.rewardTypes.MAGIC_ARMOR)
				bNoltArmorReward = true;
			else if (rewardType == Quest.rewardTypes.SHIELD || rewardType == Quest.rewardTypes.MAGIC_SHIELD)
				bNoltShieldReward = true;
			//Some weapon and some armor
			else if (rewardType == Quest.rewardTypes.WEAPON_ARMOR || rewardType == Quest.rewardTypes.MAGIC_WEAPON_ARMOR)
			{
				// MathUtils.random(100) returns 0 to 100 inclusive, so the weapon is chosen on 50
				// of 101 outcomes.
				if (MathUtils.random(100) < 50)
					bNoltWeaponReward = true;
				else
					bNoltArmorReward = true;
			}
			else if (rewardType == Quest.rewardTypes.WEAPON_ARMOR_SHIELD || rewardType == Quest.rewardTypes.MAGIC_WEAPON_ARMOR_SHIELD)
			{
				// With the inclusive range 0 to 100, the split is weapon 0-32, armor 33-65 and
				// shield 66-100. That makes the shield slightly more likely than the other two.
				int selection = MathUtils.random(100);
				if (selection < 33)
					bNoltWeaponReward = true;
				else if (selection < 66)
					bNoltArmorReward = true;
				else
					bNoltShieldReward = true;
			}
			//Give everyone in party a specific skill from a group of possible skills
			else if (rewardType == Quest.rewardTypes.SKILL_PARTY)
			{
				message = "";
				String[] skillsToChoose = rewardParam.split(";");
				// Each party member draws a skill independently, so members may receive different
				// skills. Messages accumulate across the whole party.
				for (int iii = 0; iii < characters.size(); iii++)
				{
					CharacterRenderer character = characters.getCharacters().get(iii);
					if (character != null)
					{
						// The upper bound is inclusive, so every index of skillsToChoose can be
						// picked.
						int nSkill = MathUtils.random(skillsToChoose.length-1);
						Skill skill = library.getSkillFromLibrary(skillsToChoose[nSkill]);
						if (skill != null)
						{
							Log.i("TownActivity", character.stats.getCharacterName() + " gained the " + skill.name + " (" + skill.UID + ") skill from quest");
							// A member who already has the drawn skill gets no skill and no
							// message line. No replacement is drawn.
							if (!character.stats.hasSkill(skill.UID))
							{
								character.addSkill(skill.UID);

								if (skill.bad)
									message += character.stats.getCharacterName() + " has received the '" + skill.name + "' negative effect. ";
								else
									message += character.stats.getCharacterName() + " has received the '" + skill.name + "' positive effect. ";
							}
							else
							{
								Log.i("TownActivity", "    * " + character.stats.getGenderPronoun() + " already has it!");
							}
						}
					}
				}
			}
			//Give main player a specific skill from a group of possible skills
			else if (rewardType == Quest.rewardTypes.SKILL_PLAYER)
			{
				String[] skillsToChoose = rewardParam.split(";");
				CharacterRenderer character = characters.getMainPlayer();
				if (character != null)
				{
					int nSkill = MathUtils.random(skillsToChoose.length-1);
					Skill skill = library.getSkillFromLibrary(skillsToChoose[nSkill]);
					if (skill != null)
					{
						Log.i("TownActivity", character.stats.getCharacterName() + " gained the " + skill.name + " (" + skill.UID + ") skill from quest");
						if (!character.stats.hasSkill(skill.UID))
						{
							character.addSkill(skill.UID);
							
							if (skill.bad)
								message = character.stats.getCharacterName() + " has received the '" + skill.description + "' negative effect. ";
							else
								message = character.stats.getCharacterName() + " has received the '" + skill.description + "' positive effect. ";
						}
						else
						{
							Log.i("TownActivity", "    * " + character.stats.getGenderPronoun() + " already has it!");
							message = "";
						}
					}
					else
					{
						message = "";
					}
				}
				else
				{
					message = "";
				}
			}
			//Give a random party member a specific skill from a group of possible skills
			else if (rewardType == Quest.rewardTypes.SKILL_RANDOM)
			{
				String[] skillsToChoose = rewardParam.split(";");
				CharacterRenderer character = null;
				// With a single character, the main player is used instead of drawing a random
				// index.
				if (characters.size() > 1)
				{
					int nCharacter = MathUtils.random(characters.size()-1);
					character = characters.getPlayers().get(nCharacter);
				}
				else
				{
					character = characters.getMainPlayer();
				}
				if (character != null)
				{
					int nSkill = MathUtils.random(skillsToChoose.length-1);
					Skill skill = library.getSkillFromLibrary(skillsToChoose[nSkill]);
					if (skill != null)
					{
						Log.i("TownActivity", character.stats.getCharacterName() + " gained the " + skill.name + " (" + skill.UID + ") skill from quest");
						if (!character.stats.hasSkill(skill.UID))
						{
							character.addSkill(skill.UID);

							if (skill.bad)
								message = character.stats.getCharacterName() + " has received the '" + skill.description + "' negative effect. ";
							else
								message = character.stats.getCharacterName() + " has received the '" + skill.description + "' positive effect. ";
						}
						else
						{
							Log.i("TownActivity", "    * " + character.stats.getGenderPronoun() + " already has it!");
							message = "";
						}
					}
					else
					{
						message = "";
					}
				}
				else
				{
					message = "";
				}
			}
			else if (rewardType == Quest.rewardTypes.ABILITY)
			{
				// An unknown ability id yields no reward and an empty message.
				Ability nAbility = library.getAbilityFromLibrary(completedQuest.getQuest().rewardParam);
				if (nAbility == null)
				{
					message = "";
				}
				else
				{
					String classLimit = nAbility.classLimit;
					CharacterRenderer possibleWinner = characters.getMainPlayer();
					// With no class limit, the main player receives the ability directly. No check
					// is made for whether the main player already has it.
					if (!classLimit.equals(""))
					{
						ArrayList possibleWinners = new ArrayList();
						for (int iii = 0; iii < characters.getPlayersForLoot().size(); iii++)
						{
							CharacterRenderer character = characters.getPlayersForLoot().get(iii);
							if (character != null)
							{
								// The class designator is matched case-insensitively as a
								// substring of the class limit text.
								if (classLimit.toUpperCase().contains(character.stats.getClassDesignator().toUpperCase()))
								{
									if (!character.stats.hasAbility(nAbility.UID))
										possibleWinners.add(character);
								}
							}
						}
						// When no party member qualifies, possibleWinner keeps the main player set
						// above.
						if (possibleWinners.size() > 0)
						{
							int nResult = MathUtils.random(possibleWinners.size()-1);
							possibleWinner = (CharacterRenderer)possibleWinners.get(nResult);
						}
					}

					if (possibleWinner == null)
					{
						message = "No one in your party was able to receive the " + nAbility.name.toUpperCase() + " ability as a reward due to class limitations or because they already have it. ";
					}
					else
					{
						message = possibleWinner.stats.getCharacterName() + " receives the " + nAbility.name.toUpperCase() + " ability as your reward! ";
						possibleWinner.stats.addAbility(nAbility.UID, 0);
					}
				}
			}
			else
			{
				Log.i("TownActivity", "unknown reward type of " + rewardType.toString());
				message = "";
			}
				
			//Check for possible item reward
			if (bNoltWeaponReward && completedQuest.result == QuestItem.questResults.SUCCESS)
			{
				// The base weapon limit is 150 to 350 times the party level times the multiplier.
				// At level 5, multiplier 1 and a roll of 100, that is 1250, and magical
				// requirements raise it to 7500. The compound assignment with a float narrows the
				// result back to int.
				int valueLimit = (int)((MathUtils.random(200) + 150) * partyLevel * rewardMultiplier);
				
				//Increase value if magic req'd
				if (bRequireMagicalItems)
					valueLimit *= 6.0f;
				
				Boolean bIncludeStdWeapons = true;
				Boolean bIsHolyWeapon = false;
				Weapon.weaponTypes allWepects = Weapon.weaponTypes.NOTHING;
				Log.i("TownActivity", "weapon valueLimit=" + valueLimit);
				Item.rarityTypes rarityLimit = Item.rarityTypes.COMMON;
				// Rarity caps rise with level times multiplier: 5, 10, 15 and 20 unlock the next
				// tier each. Below 5 only common items are allowed.
				if (partyLevel * rewardMultiplier >= 20)
					rarityLimit = Item.rarityTypes.EXTREMELY_RARE;
				else if (partyLevel * rewardMultiplier >= 15)
					rarityLimit = Item.rarityTypes.VERY_RARE;
				else if (partyLevel * rewardMultiplier >= 10)
					rarityLimit= Item.rarityTypes.RARE;
				else if (partyLevel * rewardMultiplier >= 5)
					rarityLimit = Item.rarityTypes.HARD_TO_FIND;
				
				// Holy rewards exclude standard weapons. They draw on weapon types only when a
				// Paladin is the main player or is among the loot players, and in both cases the
				// main player's proficiencies are used. Otherwise the type stays NOTHING.
				if (completedQuest.getQuest().reward.toString().startsWith("HOLY"))
				{
					bIncludeStdWeapons = false;
					bIsHolyWeapon = true;
					
					//For paladins, allow any weapon they have a proficiency for
					if (characters.getMainPlayer().stats.classType == CharacterStats.classTypes.PALADIN)
						allWepects = characters.getMainPlayer().stats.getWeaponTypeHasSkill();
					else
					{
						//A Paladin elsewhere in the party also allows the main player's weapon proficiencies
						for (int iii = 0; iii < characters.getPlayersForLoot().size(); iii++)
						{
							CharacterRenderer character = characters.getPlayersForLoot().get(iii);
							if (character != null)
							{
								if (character.stats.classType == CharacterStats.classTypes.PALADIN)
									allWepects = characters.getMainPlayer().stats.getWeaponTypeHasSkill();
							}
						}
					}
				}
				
				Weapon wep = library.generateRandomWeapon(partyLevel, bIncludeStdWeapons, allWepects, rarityLimit, valueLimit, bRequireMagicalItems);
				if (wep != null)
				{
					if (bIsHolyWeapon)
					{
						if (!completedQuest.getQuest().rewardParam.equals(""))
						{
							// For holy weapons, rewardParam must parse as a float. Each 1 in it
							// adds 0.05 to both bonuses, so "4" gives 0.2 accuracy and 0.2 damage.
							wep.setHolyAccBonus(Float.valueOf(completedQuest.getQuest().rewardParam) * 0.05f);
							wep.setHolyDmgBonus(Float.valueOf(completedQuest.getQuest().rewardParam) * 0.05f);
						}
					}
					// Generated rewards always go into the main player's inventory, whoever
					// supplied the quest items.
					characters.getMainPlayer().addToInventory(wep, true);
					message += "You receive a " + wep.getDescription(ScreenManager.getInstance().getLibrary()) + " as your reward! ";
				}
			}
			if (bNoltArmorReward && completedQuest.result == QuestItem.questResults.SUCCESS)
			{
				int valueLimit = (int)((MathUtils.random(200) + 150) * partyLevel* rewardMultiplier);
				// Armor limits grow fourfold once the selected level is 5 or more. Magical
				// requirements then double them, while weapons use 6 and shields use 4.
				if (library.selectedLevel >= 5)
					valueLimit *= 4;
				
				//Increase value if magic req'd
				if (bRequireMagicalItems)
					valueLimit *= 2.0f;
				
				Log.i("TownActivity", "armor valueLimit=" + valueLimit);
				Item.rarityTypes rarityLimit = Item.rarityTypes.COMMON;
				if (partyLevel * rewardMultiplier >= 20)
					rarityLimit = Item.rarityTypes.EXTREMELY_RARE;
				else if (partyLevel * rewardMultiplier >= 15)
					rarityLimit = Item.rarityTypes.VERY_RARE;
				else if (partyLevel * rewardMultiplier >= 10)
					rarityLimit= Item.rarityTypes.RARE;
				else if (partyLevel * rewardMultiplier >= 5)
					rarityLimit = Item.rarityTypes.HARD_TO_FIND;
				Armor wep = library.generateRandomArmor(partyLevel, true, Armor.armorAreaTypes.NOTHING, rarityLimit, "", valueLimit, bRequireMagicalItems);
				if (wep != null)
				{
					characters.getMainPlayer().addToInventory(wep, true);
					message += "You receive a " + wep.getDescription(ScreenManager.getInstance().getLibrary()) + " as your reward! ";
				}
			}
			if (bNoltShieldReward && completedQuest.result == QuestItem.questResults.SUCCESS)
			{
				int valueLimit = (int)((MathUtils.random(200) + 150) * partyLevel* rewardMultiplier);
				
				//Increase value if magic req'd
				if (bRequireMagicalItems)
					valueLimit *= 4.0f;
				
				Log.i("TownActivity", "shield valueLimit=" + valueLimit);
				Item.rarityTypes rarityLimit = Item.rarityTypes.COMMON;
				if (partyLevel * rewardMultiplier >= 20)
					rarityLimit = Item.rarityTypes.EXTREMELY_RARE;
				else if (partyLevel * rewardMultiplier >= 15)
					rarityLimit = Item.rarityTypes.VERY_RARE;
				else if (partyLevel * rewardMultiplier >= 10)
					rarityLimit= Item.rarityTypes.RARE;
				else if (partyLevel * rewardMultiplier >= 5)
					rarityLimit = Item.rarityTypes.HARD_TO_FIND;
				Weapon wep = library.generateRandomShield(partyLevel, true, rarityLimit, valueLimit, bRequireMagicalItems);
				if (wep != null)
				{
					characters.getMainPlayer().addToInventory(wep, true);
					message += "You receive a " + wep.getDescription(ScreenManager.getInstance().getLibrary()) + " as your reward! ";
				}
			}
			
			// For MONEY rewards the market value is already folded into pay. Every other type pays
			// it here unrounded. The plural in the message follows the required count, not the
			// number of items actually taken.
			if (questItemsMarketValue != 0 && completedQuest.getQuest().reward != Quest.rewardTypes.MONEY)
			{
				Log.i("TownActivity", "marketValue=" + questItemsMarketValue);
				if (questItemsMarketValue != 0)
				{
					library.addMoneyNoSound(questItemsMarketValue);
					message += "Plus you receive " + questItemsMarketValue + " coin" + library.getS(questItemsMarketValue) + " for the market value of the required item" + library.getS(numberOfQuestItemsRequired) + ". ";
				}
			}
		}
		return message;
	}

	public int getQuestRewardFairMarketValue(QuestItem questItem) {
		int rc = 0;
		// An empty quest item string yields a value of 0.
		if (!questItem.getQuest().questItem.equals("")) {
			float roughItemPrice = 0F;
			float qtyPriceSum = 0F;
			int qty = 1;
			int mainCharCharisma = characters.getMainPlayer().stats.charisma;
			// Charisma 8 gives a factor of 0.80, and each point shifts it by 0.03. Charisma 14
			// gives 0.98, and 18 gives 1.10.
			float charismaAdj = 0.80F + ((float)(mainCharCharisma-8) * 0.03F);
			// Three fields mean "qty:_:CATEGORY" and price the whole category. Two fields mean
			// "qty:id;id;..." and average the listed items. Anything else is an id list with qty
			// 1.
			String[] params = questItem.getQuest().questItem.split(":");
			if (params.length==3) {
				// use a whole library category, eg weapons, shields, etc
				if (Integer.valueOf(params[0])>0) qty = Integer.valueOf(params[0]);
				String category = params[2];
				Log.i("TownActivity", "     category=" + category + " qty=" + qty);
				Array<Item> categoryItems = ScreenManager.getInstance().getLibrary().getItems(Item.itemTypes.valueOf(category));
				if (categoryItems.size>0) {
					for(int t=0; t < categoryItems.size; t++) {
						Item item = categoryItems.get(t);
						qtyPriceSum = qtyPriceSum + (item.getPrice() * charismaAdj);
					}
					roughItemPrice = qtyPriceSum / (float)categoryItems.size; 
				}
			} else if (params.length==2) {
				// average the price of the listed items
				if (Integer.valueOf(params[0])>0) qty = Integer.valueOf(params[0]);
				String items = params[1];
				Log.i("TownActivity", "     item=" + items + " qty=" + qty);
				String[] itemArray = items.split(";");
				if (itemArray.length>0) {
					int numItemTypes = 0;
					for(int t=0; t<itemArray.length; t++) {
						Item item = library.getItemFromLibrary(itemArray[t]);
						if (item!=null) {
							qtyPriceSum = qtyPriceSum + (item.getPrice() * charismaAdj);
							numItemTypes++;
						}
					}
					roughItemPrice = qtyPriceSum / (float)numItemTypes; 
				}
			} else {
				String items = params[0];
				qty = 1;
				Log.i("TownActivity", "     item=" + items + " qty=" + qty);
				String[] itemArray = items.split(";");
				if (itemArray.length>0) {
					int numItemTypes = 0;
					for(int t=0; t<itemArray.length; t++) {
						Item item = library.getItemFromLibrary(itemArray[t]);
						if (item!=null) {
							qtyPriceSum = qtyPriceSum + (item.getPrice() * charismaAdj);
							numItemTypes++;
						}
					}
					roughItemPrice = qtyPriceSum / (float)numItemTypes; 
				}
			}
			// The cast binds to roughItemPrice before multiplying by qty. An average of 12.7 with
			// qty 3 gives 12 × 3 = 36.
			rc = (int)roughItemPrice*qty;
		}
		return rc;
	}

	public void ageInventory() {
		for(int t=0; t<characters.getPlayers().size(); t++) {
			CharacterRenderer cr = characters.getPlayers().get(t);
			// Null players and null inventory entries are skipped.
			if (cr!=null) {
				for(int i=0; i<cr.getInventoryComplete().size(); i++) {
					InventoryItem ai = cr.getInventoryComplete().get(i);
					if (ai!=null) {
						ai.ageIt();
					}
				}
			}				
		}
	}

	public void cycleMerchantInventory() {
		// restock the town merchant's inventory
		Log.i("TownActivity", "cycleMerchantInventory()");
		ArrayList<CharacterRenderer> merchants = library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT);
		Boolean debugAutoAccept = false;
		CharacterRenderer cr = merchants.get(0); 
		if (cr == null) {
			Log.i("TownActivity", "CANNOT LOCATE MERCHANT CHARACTER");
			return;
		}
		cr.getInventoryComplete().size();
		// items removed this cycle
		int re = 0;
		int removedShields = 0;
		int removedArmor = 0;
		// items currently in stock
		int armor = 0;
		int weapons = 0;
		int shields = 0;
		for (InventoryItem invItem : cr.getInventoryComplete()) {
			Log.i("TownActivity", invItem.getRarity().toString() + " " + invItem.getItemType() + ": " + invItem.getDescription(library));
			// remove the unusable "I000" crystals
			if (invItem.getItemType()==Item.itemTypes.CRYSTAL) {
				if (invItem.getId().startsWith("I000")) {
					cr.removeFromInventoryPermanent(invItem, debugAutoAccept);
				}
			}
			if (invItem.armor != null) {
				armor++;
			} else if (invItem.weapon!=null) {
				if (invItem.getItemType()==Item.itemTypes.SHIELD) {
					shields++;
				} else {
					weapons++;
				}
			}
			// junk items are removed from inventory
			if (invItem.isJunk()) {
				cr.removeFromInventoryPermanent(invItem, debugAutoAccept);
				continue;
			}
			// items no longer on layaway have a rarity-based chance of being removed
			if (invItem.layawayCounter <= 0) {
				// Chance of removal is 1 in (rarity value × 3), since MathUtils.random(n) returns
				// 0..n inclusive. Rarity 2 gives commonMod 6 and random(5), so 1 in 6. A rarity
				// value of 0 is raised to 1, and random(0) is always 0, so such items are always
				// removed.
				int commonMod = invItem.getPrimaryObject().getRarityValue() * 3;
				if (commonMod<1) commonMod = 1;
				if (MathUtils.random(commonMod-1)==0) {
					if (invItem.armor != null) {
						removedArmor++;
						armor--;
					} else if (invItem.weapon!=null) {
						if (invItem.getItemType()==Item.itemTypes.SHIELD) {
							removedShields++;
							shields--;
						} else {
							re++;
							weapons--;
						}
					}
					cr.removeFromInventoryPermanent(invItem, debugAutoAccept);
				} 
			}
		}
		Log.i("TownActivity", "removed " + re + " weapons, " + removedShields + " shields, and " + removedArmor + " armor");
		// decrement layaway counters on all items
		for (InventoryItem invItem : cr.getInventoryComplete()) {
			invItem.newItem = false;
			if (invItem.layawayCounter>0) {
				invItem.layawayCounter--;
			}
		}
		// replace some items for SALE --------------------------------------------------------------
		float avgLevel = characters.getAverageLevel();
		// The cast applies to (1 + avgLevel) before multiplying, so avgLevel 3.6 gives 4 × 500 =
		// 2000. When money exceeds that, the cap becomes 125% of money, and from 50000 money on it
		// is held to 115%. For example, 60000 money gives 75000, cut to 69000.
		int maxPrice = (int)(1F+avgLevel) * 500;
		int maxPrice1 = (int)((float)library.money * 1.25F);
		if (library.money>maxPrice) maxPrice = maxPrice1;
		int maxPrice2 = (int)((float)library.money * 1.15F);
		if (library.money>=50000) {
			if (maxPrice > maxPrice2) maxPrice = maxPrice2;
		}
		// replace some WEAPON for SALE
		int newWeaponNeeded = re + weapons + 2;
		if (newWeaponNeeded>40) newWeaponNeeded = 40;
		Boolean oll = false;
		
		// one weapon suited to each party member
		for(int t=0; t<ScreenManager.getInstance().getCharacterList().getPlayers().size(); t++) {
			CharacterRenderer player = ScreenManager.getInstance().getCharacterList().getPlayers().get(t);
			Iterator s = player.stats.getAbilities().iterator();
			Boolean requiresShield = false;
			Boolean requiresRanged = false;
			Boolean requires2HWeapon = false;
			while (s.hasNext()){
				String abil = ((AbilityPointer)s.next()).getId();
				Ability fullabil  = library.getAbilityFromLibrary(abil);
				if (fullabil.requires.equals("shield")) {
					requiresShield = true;
				}
				if (fullabil.requires.contains("bow")) {
					requiresRanged = true;
				}
				if (fullabil.requires.contains("slingshot")) {
					requiresRanged = true;
				}
				if (fullabil.requires.equals("2H-melee")) {
					requires2HWeapon = true;
				}
				if (fullabil.requires.equals("2H-hammer")) {
					requires2HWeapon = true;
				}
				// A "melee" requirement clears the ranged flag only for abilities already seen. A
				// bow or slingshot ability later in the list sets it again.
				if (fullabil.requires.equals("melee")) {
					requiresRanged = false;
				}
			}
			// Mages get a ranged preference regardless of their abilities.
			if (player.stats.classType==CharacterStats.classTypes.MAGE) {
				requiresRanged = true;				
			}
			Weapon weapon = library.generateRandomWeapon((int)avgLevel, true, player.stats.getPreferredWeaponType(requiresShield, requiresRanged, requires2HWeapon), null, maxPrice);
			cr.addToInventory(weapon, "", oll, oll, true);
		}

		// now fill rest of stock with available generic weapons
		for (int k=weapons; k<newWeaponNeeded; k++) {
			int typemods = MathUtils.random(100);
			Weapon weapon = null;
			weapon = library.generateRandomWeapon((int)avgLevel, true, null, null, maxPrice);
			cr.addToInventory(weapon, "", oll, oll, true);
		}
		
		// replace some SHIELD for SALE --------------------------------------------------------------
		newWeaponNeeded = removedShields + shields + 2;
		if (newWeaponNeeded>10) newWeaponNeeded = 10;
		for (int k=shields; k<newWeaponNeeded; k++) {
			int typemods = MathUtils.random(100);
			Weapon shield = null;
			shield = library.generateRandomShield((int)avgLevel, oll, null, maxPrice);
			cr.addToInventory(shield, "", oll, oll, true);
		}

		// count the armor already in the trader's inventory, then fill the emptiest niches
		int head = 0;
		int torso = 0;
		int pants = 0;
		int boots = 0;
		int gloves = 0;
		for (InventoryItem cri : cr.getInventory()) {
			if (cri.armor!=null) {
				if (cri.armor.armorAreaType==Armor.armorAreaTypes.HEAD) {
					head++;
				} else if (cri.armor.armorAreaType==Armor.armorAreaTypes.TORSO) {
					torso++;
				} else if (cri.armor.armorAreaType==Armor.armorAreaTypes.PANTS) {
					pants++;
				} else if (cri.armor.armorAreaType==Armor.armorAreaTypes.BOOTS) {
					boots++;
				} else if (cri.armor.armorAreaType==Armor.armorAreaTypes.GLOVES) {
					gloves++;
				}
			}
		}
		Log.i("TownActivity", "merchant armor stock: head=" + head + " torso=" + torso + " pants=" + pants + " boots=" + boots + " gloves=" + gloves);
		// replace some ARMOR for SALE --------------------------------------------------------------
		newWeaponNeeded = removedArmor + armor + 2;
		if (newWeaponNeeded>40) newWeaponNeeded = 40;
		// Each new piece goes to the area with the fewest items. Ties go to the earliest area in
		// the order HEAD, TORSO, PANTS, BOOTS, GLOVES, because the comparisons are strict.
		for (int k=armor; k<newWeaponNeeded; k++) {
			Armor.armorAreaTypes aatNeeded = Armor.armorAreaTypes.HEAD;
			int leastItems = head;
			if (torso<leastItems) {
				aatNeeded = Armor.armorAreaTypes.TORSO;
				leastItems = torso;
			}
			if (pants<leastItems) {
				aatNeeded = Armor.armorAreaTypes.PANTS;
				leastItems = pants;
			}
			if (boots<leastItems) {
				aatNeeded = Armor.armorAreaTypes.BOOTS;
				leastItems = boots;
			}
			if (gloves<leastItems) {
				aatNeeded = Armor.armorAreaTypes.GLOVES;
			}
			Armor naya = library.generateRandomArmor((int)avgLevel, true, aatNeeded, null, "", maxPrice);
			// Counts rise only when generation succeeds, so a null result leaves the same area
			// chosen for the next pass.
			if (naya!=null) {
				if (aatNeeded==Armor.armorAreaTypes.HEAD) head++;
				else if (aatNeeded==Armor.armorAreaTypes.TORSO) torso++;
				else if (aatNeeded==Armor.armorAreaTypes.PANTS) pants++;
				else if (aatNeeded==Armor.armorAreaTypes.BOOTS) boots++;
				else if (aatNeeded==Armor.armorAreaTypes.GLOVES) gloves++;
				cr.addToInventory(naya, oll, oll, true);
			}
		}

		// replace CRYSTAL items for SALE
		int crystals = cr.getInventory(Item.itemTypes.CRYSTAL).size();
		Array<Item> types = library.getItems(Item.itemTypes.CRYSTAL, 6, "");
		// Tops crystals up to 10, counting what is already in stock.
		for (int k=crystals; k<10; k++) {
			Item genericItem = library.getRandomItem(types);
			Item newItem = genericItem.copyItem();
			newItem.loot = false;
			if (genericItem!=null) {
				cr.addToInventory(newItem, false);
			}
		}

		// finally replace all LOCKPICKS
		int lockpicks = cr.getInventory(Item.itemTypes.LOCKPICK).size();
		types = library.getItems(Item.itemTypes.LOCKPICK, 6, "");
		// Every lockpick added is the first library entry of that type.
		for (int k=lockpicks; k<10; k++) {
			Item genericItem = library.getItemFromLibrary(types.get(0).UID);
			genericItem.loot = false;
			if (genericItem!=null) {
				InventoryItem newItem = new InventoryItem(genericItem);
				cr.addToInventory(newItem, false);
			}
		}

		// keep at least 20 torches in stock
		int torches = 0;
		for (InventoryItem slot : cr.getInventory()) {
			if (slot.getItemType()==Item.itemTypes.WEAPON && slot.weapon.weaponType==Weapon.weaponTypes.TORCH) {
				torches++;
			}
		}
		if (torches<20) {
			for (int k=torches; k<20; k++) {
				Weapon weapon = library.getWeaponFromLibrary("T0001");
				weapon.generateThumbnail(null, null);
				weapon.loot = false;
				cr.addToInventory(new InventoryItem(weapon), false);	
			}
		}
	}


	public void clearNewsLog() {
		// Entries are disposed before the list is cleared. The UID is reset so the next entry
		// shows an icon.
		for(News ni : newsLog) {
			ni.dispose();
		}
		newsLog.clear();
		lastNewsCharacterUID = "";
	}

	public void addNewsLogEntry(String header, String text, String colorText, News.colors colorTextColor, String colorTextDetails, String text1, TextureRegion image, String characterUID) {
		News ni = new News();
		ni.header=header;
		ni.text=text;
		ni.colorTextColor=colorTextColor;
		ni.colorText=colorText;
		ni.colorTextDetails=colorTextDetails;
		ni.text1=text1;
		// Consecutive entries for the same character show the icon only once. Entries with an
		// empty UID always get the icon.
		if (!characterUID.equals(lastNewsCharacterUID) || characterUID.equals("")) {
			ni.addIconImageTR(image);
		}
		ni.characterUID=characterUID;
		newsLog.add(ni);
		lastNewsCharacterUID = characterUID;
	}

	public void addNewsLogEntrySimple(String text, TextureRegion image, String characterUID) {
		News ni = new News();
		ni.header = "";
		ni.text = text;
		ni.colorTextColor = News.colors.BLACK;
		ni.colorText = "";
		ni.colorTextDetails = "";
		ni.text1 = "";
		if (!characterUID.equals(lastNewsCharacterUID) || characterUID.equals("")) {
			ni.addIconImageTR(image);
		}
		ni.characterUID = characterUID;
		newsLog.add(ni);
		lastNewsCharacterUID = characterUID;
	}
	
	public void addNewsLogEntrySimple(String text) {
		News ni = new News();
		ni.header = "";
		ni.text = text;
		ni.colorTextColor = News.colors.BLACK;
		ni.colorText = "";
		ni.colorTextDetails = "";
		ni.text1 = "";
		ni.characterUID = "";
		newsLog.add(ni);
		// Resetting the last UID makes the next character entry show its icon again.
		lastNewsCharacterUID = "";
	}

	public float getHousingMoraleMod(CharacterStats s) {
		float rc=0F;
		// Morale modifiers range from -0.5 for no housing to 0.2 for HOUSE1. Any other housing
		// value gives 0.
		if (s.housedAt == CharacterStats.housing.NONE) {
			rc = -0.5F;
		} else if (s.housedAt == CharacterStats.housing.ALLEY) {
			rc = -0.2F;
		} else if (s.housedAt == CharacterStats.housing.TAVERN) {
			rc = -0.1F;
		} else if (s.housedAt == CharacterStats.housing.INN) {
			rc = 0.1F;
		} else if (s.housedAt == CharacterStats.housing.HOUSE) {
			rc = 0.15F;
		} else if (s.housedAt == CharacterStats.housing.HOUSE1) {
			rc = 0.2F;
		}
		return rc;
	}

	private Vector3 sceneToGrid(float elementSize, float worldDepth) {
		new Vector2(0.25F, 0.25F);
		Vector3 gridPositionVec = new Vector3(0,0,0);
		float halfThickness = worldDepth * 2f;
		// With elementSize 5.128 and worldDepth 0, x = floor(2.5) = 2 and y = floor(1.5) = 1.
		gridPositionVec.x = MathUtils.floor((elementSize-halfThickness)/2.564F + 1/2f);
		gridPositionVec.y = MathUtils.floor((elementSize+halfThickness)/2.564F - 1/2f);
		return gridPositionVec;
	}

	public void selectCharacterInfo(ArrayList<CharacterRenderer> characters, CharacterRenderer performedActionFor) {
		Log.i("TownActivity", "opening character info dialog");

		library.playSound("open");
		float wscale = ciScale;
		float h = 0.9F * myWindowHeight;
		if (screenAspectRatioRev>2) h = 1.0F * myWindowHeight;
		float w = h * 1.65F;
		if (screenAspectRatioRev>2) w = w * 1.15F;
		if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.DESKTOP) {
			// At universalScale 0.75 the height is 0.40 of the window, and each 3.25 of scale adds
			// 0.55 of the window. Scale 4.0 gives 0.95.
			h = (0.55F * myWindowHeight / 3.25F) * (universalScale - 0.75F) + (0.40F * myWindowHeight);
			w = h * 1.65F;
			wscale = wscale * (h/(0.4F * myWindowHeight));
			// Clamping to the window width keeps the 1.65 ratio, and the content scale shrinks by
			// the same factor.
			if (w > myWindowWidth) {
				wscale = wscale * (myWindowWidth/w);
				h = myWindowWidth/1.65F;
				w = myWindowWidth;					
			}
		} else if (phoneMode) {
			w = myWindowWidth;
			h = myWindowHeight;
		} else {
			// On tablets the dialog is shrunk to fit 80% of rightEdge, keeping its ratio and
			// content scale in step.
			if (w > 0.8F * rightEdge) {
				float mod = (0.8F * rightEdge)/w;
				h = h * mod;
				w = w * mod;
				wscale = wscale * mod;
				Log.i("TownActivity", "mod=" + mod + " ciScale=" + wscale + " w=" + w + " h=" + h);
			}
		}
		Log.i("TownActivity", "original ciScale=" + wscale + " " + "universalScale=" + universalScale + " w=" + w + " h=" + h + " windowW="+myWindowWidth+" windowH="+myWindowHeight);
		// An existing dialog is reinitialised rather than rebuilt.
		if (ciDialog==null) {
			ciDialog = new CharacterInfoDialog(0, 0, w, h, characters, performedActionFor, null, assetManager, library, null, CharacterInfoDialog.displayPages.ATTRIBUTES, wscale, null, true);
		} else {
			ciDialog.init(0, 0, w, h, characters, performedActionFor, null, assetManager, library, null, CharacterInfoDialog.displayPages.ATTRIBUTES, wscale, null, true);
		}
	}

    public void selectMenu() {
    	
    	if (btnMenuEnabled) {

    		library.playSound("button1");
    		float setScale = stScale;
    		if (phoneMode) setScale = 0.65F * setScale;
    		
    		if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.DESKTOP) {
    			// On desktop this replaces the phone reduction. 0.30769232 is 1/3.25, so
    			// universalScale 4.0 doubles the factor, giving ciScale × 1.36.
    			setScale = ciScale * 0.68F * (1F + ((universalScale - 0.75F) * 0.30769232F));
    		} 
		
    		if (stDialog==null) {
    			stDialog = new SettingsDialog(camera, (int)stDialogW, (int)stDialogH, assetManager, library, SettingsDialog.displayPages.LOADSAVE, setScale, false, false);
    		} else {
    			stDialog.init(camera, (int)stDialogW, (int)stDialogH, assetManager, library, SettingsDialog.displayPages.LOADSAVE, setScale, false, false);
    		}
		}
	}

	public Building getBuildingByName(ArrayList<Building> buildings, String name) {
		if (buildings==null) return null;
		for(Building b : buildings) {
			// Returns the first building whose name matches. Returns null when the list is null or
			// nothing matches.
			if (b.name.equals(name)) return b;
		}
		return null;
	}

	public void loadFonts() {
		if(ScreenManager.getInstance().getGame().getPlatformType()
				== MyGdxGame.platformTypes.DESKTOP) {
			String tinyFontSizes="8;12;16;22;24;32;36;40;48;64;96";
			String fontSizes="8;12;16;22;24;32;36;40;48;64;96";
			String mediumFontSizes="8;12;16;18;20;22;24;28;32;36;48;64";

			String smallFontSizes="16;24;32;48;64";
			// Desktop sizes are scaled relative to a 1920 pixel wide layout
			int W=1920;
			// Scale factors for a 1920 wide right edge with universalScale 1: rightEdgeFactor=1,
			// mediumFactor=0.375, medium2Factor=0.5. The targets are then tiny 12*0.5=6, small 24,
			// medium (int)(42*0.375)=15, title 32*0.375=12, message 48*0.375=18, and confirm
			// medium (int)(32*0.5*0.7)=11.
			float rightEdgeFactor=rightEdge/W;
			int tinyFactorNumerator=12;
			int largeFactorNumerator=24;
			int mediumFactorNumerator=32;
			float baseMediumFactor=0.375f;
			float baseMedium2Factor=0.5f;
			float mediumFactor=baseMediumFactor*universalScale*rightEdgeFactor;
			float medium2Factor=baseMedium2Factor*universalScale*rightEdgeFactor;
			// Each size comes from a target size and the list of sizes that have .fnt files. The
			// float target is truncated toward zero before the call.
			int fontSizeTiny=library.getBestChoiceNotExceeding(tinyFontSizes.split(";"),(int)(tinyFactorNumerator*medium2Factor));
			int fontSizeSmall=library.getBestChoiceNotExceeding(fontSizes.split(";"),(int)(largeFactorNumerator*rightEdgeFactor));
			int fontSizeMedium=library.getBestChoiceNotExceeding(fontSizes.split(";"),(int)(42*mediumFactor));
			int fontSizeTitle=library.getBestChoiceNotExceeding(mediumFontSizes.split(";"),(int)(mediumFactorNumerator*mediumFactor));
			String [] large=smallFontSizes.split(";");
			int largestFont=library.getBestChoiceNotExceeding(large,(int)(mediumFactorNumerator*mediumFactor));
			int fontSizeMessage=library.getBestChoiceNotExceeding(large,(int)(48*mediumFactor));
			int fontSizeConfirm=library.getBestChoiceNotExceeding(large,(int)(mediumFactorNumerator*mediumFactor));
			int fontSizeConfirmMedium=library.getBestChoiceNotExceeding(large,(int)(mediumFactorNumerator*medium2Factor*0.7f));
			int medFactorNumerator=34;
			int fontSizeMediumBoli=library.getBestChoiceNotExceeding(tinyFontSizes.split(";"),(int)(medFactorNumerator*rightEdgeFactor));
			int fontSizeLog=library.getBestChoiceNotExceeding(tinyFontSizes.split(";"),(int)(medFactorNumerator*rightEdgeFactor));

			tinyFontName="data/fonts/mvboli_medium_"+fontSizeTiny+".fnt";
			smallFontName="data/fonts/mvboli_medium_"+fontSizeSmall+".fnt";
			fontName="data/fonts/mvboli_medium_"+fontSizeMedium+".fnt";
			titleFontName="data/fonts/mvboli_bold_shadow_"+fontSizeTitle+".fnt";
			// valueOf throws IllegalArgumentException if no FONT_ constant matches the chosen
			// size. Every entry in the size lists these results come from needs a matching
			// constant in CalloutWindow.fontSizes or ConfirmDialog.fontSizes.
			speechSize= CalloutWindow.fontSizes.valueOf("FONT_"+largestFont);
			messageSize= CalloutWindow.fontSizes.valueOf("FONT_"+fontSizeMessage);
			confirmSize=ConfirmDialog.fontSizes.valueOf("FONT_"+fontSizeConfirm);
			medConfirmSize=ConfirmDialog.fontSizes.valueOf("FONT_"+fontSizeConfirmMedium);
			// The small and medium confirm sizes share the same computed value on desktop.
			smallConfirmSize=ConfirmDialog.fontSizes.valueOf("FONT_"+fontSizeConfirmMedium);
			mediumFontName="data/fonts/mvboli_medium_"+fontSizeMediumBoli+".fnt";
			logFontName="data/fonts/mvboli_medium_"+fontSizeLog+".fnt";
			Log.i("TownActivity", "confirmFontSizes=FONT_"+fontSizeConfirm+", small="+"FONT_"+fontSizeConfirmMedium);

			// TODO: for now if any of these font names change, unload all - kind of crude but it works
			if(!oldFontName.equals("") && (!smallFontName.equals(oldSmallFontName) || !fontName.equals(oldFontName)
					|| !titleFontName.equals(oldTitleFontName) || !tinyFontName.equals(oldTinyFontName)
					|| !mediumFontName.equals(oldMediumFontName))) {
				library.unloadAssetManagerFonts();
			}
			oldSmallFontName=smallFontName;
			oldFontName=fontName;
			oldTitleFontName=titleFontName;
			oldTinyFontName=tinyFontName;
			oldMediumFontName=mediumFontName;
		} else {

			// Off desktop, fixed sizes are chosen by window width bands: up to 1600, below 2000,
			// below 2200, up to 2400, then wider. The band ends switch between inclusive and
			// exclusive, so widths of exactly 1600, 2000, 2200 and 2400 fall in the band noted
			// here.
			float windowWidth = myWindowWidth;

			Log.i("TownActivity", "loadFonts(): ww=" + windowWidth + " screenAspectRatioRev=" + screenAspectRatioRev);
			if (windowWidth <= 1600) {
				tinyFontName = "data/fonts/mvboli_medium_12.fnt";
				smallFontName = "data/fonts/mvboli_medium_16.fnt";
				fontName = "data/fonts/mvboli_medium_32.fnt";
				titleFontName = "data/fonts/mvboli_bold_shadow_32.fnt";
				speechSize = CalloutWindow.fontSizes.FONT_24;
				messageSize = CalloutWindow.fontSizes.FONT_24;

				// Up to 1600 wide, the ratio cutoff of 2.2 picks the confirm and medium sizes.
				// Below 2.2 the confirm sizes are larger.
				if (screenAspectRatioRev < 2.2f) {
					mediumFontName = "data/fonts/mvboli_medium_22.fnt";
					confirmSize = ConfirmDialog.fontSizes.FONT_40;
					medConfirmSize = ConfirmDialog.fontSizes.FONT_32;
					smallConfirmSize = ConfirmDialog.fontSizes.FONT_24;
					// Phone mode runs after the band defaults and overrides only the sizes it
					// names.
					if(phoneMode) {
						speechSize = CalloutWindow.fontSizes.FONT_32;
						messageSize = CalloutWindow.fontSizes.FONT_32;
						confirmSize = ConfirmDialog.fontSizes.FONT_48;
						medConfirmSize = ConfirmDialog.fontSizes.FONT_40;
						smallConfirmSize = ConfirmDialog.fontSizes.FONT_24;
					}
				} else {
					mediumFontName = "data/fonts/mvboli_medium_24.fnt";
					confirmSize = ConfirmDialog.fontSizes.FONT_24;
					medConfirmSize = ConfirmDialog.fontSizes.FONT_24;
					smallConfirmSize = ConfirmDialog.fontSizes.FONT_24;
					if(phoneMode) {
						confirmSize = ConfirmDialog.fontSizes.FONT_32;
						medConfirmSize = ConfirmDialog.fontSizes.FONT_32;
						smallConfirmSize = ConfirmDialog.fontSizes.FONT_24;
					}
				}
			} else if (windowWidth < 2000) {
				tinyFontName = "data/fonts/mvboli_medium_12.fnt";
				smallFontName = "data/fonts/mvboli_medium_16.fnt";
				fontName = "data/fonts/mvboli_medium_48.fnt";
				titleFontName = "data/fonts/mvboli_bold_shadow_32.fnt";
				speechSize = CalloutWindow.fontSizes.FONT_32;
				messageSize = CalloutWindow.fontSizes.FONT_32;
				confirmSize = ConfirmDialog.fontSizes.FONT_48;
				medConfirmSize = ConfirmDialog.fontSizes.FONT_40;
				smallConfirmSize = ConfirmDialog.fontSizes.FONT_32;
				mediumFontName = "data/fonts/mvboli_medium_32.fnt";
				if(phoneMode) {
					speechSize = CalloutWindow.fontSizes.FONT_40;
					messageSize = CalloutWindow.fontSizes.FONT_40;
					confirmSize = ConfirmDialog.fontSizes.FONT_64;
					medConfirmSize = ConfirmDialog.fontSizes.FONT_48;
					smallConfirmSize = ConfirmDialog.fontSizes.FONT_40;
				}

			} else if (windowWidth < 2200) {
				tinyFontName = "data/fonts/mvboli_medium_24.fnt";
				smallFontName = "data/fonts/mvboli_medium_24.fnt";
				fontName = "data/fonts/mvboli_medium_48.fnt";
				titleFontName = "data/fonts/mvboli_bold_shadow_64.fnt";
				speechSize = CalloutWindow.fontSizes.FONT_32;
				messageSize = CalloutWindow.fontSizes.FONT_32;
				confirmSize = ConfirmDialog.fontSizes.FONT_48;
				medConfirmSize = ConfirmDialog.fontSizes.FONT_40;
				smallConfirmSize = ConfirmDialog.fontSizes.FONT_32;
				mediumFontName = "data/fonts/mvboli_medium_32.fnt";
				if(phoneMode) {
					speechSize = CalloutWindow.fontSizes.FONT_40;
					messageSize = CalloutWindow.fontSizes.FONT_40;
					confirmSize = ConfirmDialog.fontSizes.FONT_64;
					medConfirmSize = ConfirmDialog.fontSizes.FONT_48;
					smallConfirmSize = ConfirmDialog.fontSizes.FONT_40;
				}

			} else if (windowWidth <= 2400) {
				tinyFontName = "data/fonts/mvboli_medium_16.fnt";
				smallFontName = "data/fonts/mvboli_medium_24.fnt";
				fontName = "data/fonts/mvboli_medium_48.fnt";
				titleFontName = "data/fonts/mvboli_bold_shadow_48.fnt";
				speechSize = CalloutWindow.fontSizes.FONT_32;
				messageSize = CalloutWindow.fontSizes.FONT_32;
				confirmSize = ConfirmDialog.fontSizes.FONT_32;
				medConfirmSize = ConfirmDialog.fontSizes.FONT_32;
				smallConfirmSize = ConfirmDialog.fontSizes.FONT_32;
				mediumFontName = "data/fonts/mvboli_medium_32.fnt";
				if(phoneMode) {
					speechSize = CalloutWindow.fontSizes.FONT_48;
					messageSize = CalloutWindow.fontSizes.FONT_48;
					confirmSize = ConfirmDialog.fontSizes.FONT_48;
					medConfirmSize = ConfirmDialog.fontSizes.FONT_40;
					smallConfirmSize = ConfirmDialog.fontSizes.FONT_40;
				}
			} else {
				tinyFontName = "data/fonts/mvboli_medium_16.fnt";
				smallFontName = "data/fonts/mvboli_medium_24.fnt";
				fontName = "data/fonts/mvboli_medium_64.fnt";
				mediumFontName = "data/fonts/mvboli_medium_48.fnt";
				titleFontName = "data/fonts/mvboli_bold_shadow_48.fnt";
				speechSize = CalloutWindow.fontSizes.FONT_48;
				messageSize = CalloutWindow.fontSizes.FONT_48;
				confirmSize = ConfirmDialog.fontSizes.FONT_64;
				medConfirmSize = ConfirmDialog.fontSizes.FONT_48;
				smallConfirmSize = ConfirmDialog.fontSizes.FONT_48;
				if(phoneMode) {
					speechSize = CalloutWindow.fontSizes.FONT_56;
					messageSize = CalloutWindow.fontSizes.FONT_56;
				}
			}
			// Off desktop the log font always matches the medium font.
			logFontName = mediumFontName;
		}
		Log.i("TownActivity", "speechSize="+speechSize.toString());

		// Any font the asset manager does not return is loaded straight from an internal file.
		// After this block none of the font fields is null.
		font = ScreenManager.getInstance().getLibrary().getAssetManagerFont(fontName);
		if (font == null) {
			font = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_32.fnt"));
		}
		titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont(titleFontName);
		if (titleFont == null) {
			titleFont = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_bold_shadow_32.fnt"));
		}

		font_tiny = ScreenManager.getInstance().getLibrary().getAssetManagerFont(tinyFontName);
		if (font_tiny == null) {
			font_tiny = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_12.fnt"));
		}

		font_small = ScreenManager.getInstance().getLibrary().getAssetManagerFont(smallFontName);
		if (font_small == null) {
			font_small = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_16.fnt"));
		}

		fontLog = ScreenManager.getInstance().getLibrary().getAssetManagerFont(fontName);
		if (fontLog == null) {
			fontLog = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_16.fnt"));
		}

		font_medium = ScreenManager.getInstance().getLibrary().getAssetManagerFont(mediumFontName);
		if (font_medium == null) {
			font_medium = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_16.fnt"));
		}

		font_log = ScreenManager.getInstance().getLibrary().getAssetManagerFont(logFontName);
		if (font_log == null) {
			font_log = new BitmapFont(Gdx.files.internal("data/fonts/mvboli_medium_16.fnt"));
		}
	}

	/**
	 * Loads the HUD panel regions. usingWideRightPanel must be set before this runs, because it
	 * picks between the alt and regular right side and corner pieces.
	 */
	public void loadHUDResources() {

		Log.i("TownActivity", "loadHUDResources: screenAspectRatio="+ screenAspectRatio);
		if (usingWideRightPanel) {

			backPanelTexture = library.getUITR("town_right_panel_back_alt");
			rightPanelTexture = library.getUITR("town_right_panel_alt");
			topRightCornerPanelTexture = library.getUITR("town_top_right_corner_alt");
			bottomRightCornerPanelTexture = library.getUITR("town_bottom_right_corner_alt");
			topLeftCornerPanelTexture=library.getUITR("town_top_left_corner_alt");

			topPanelTexture = library.getUITR("town_top_panel");
			topPanelTexture1 = library.getUITR("town_top_panel1");
		}
		else{

			// rightPanelTexture1 is assigned only on this path. In wide mode it keeps whatever
			// value it had before.
			backPanelTexture = library.getUITR("town_top_panel_back_alt");
			rightPanelTexture = library.getUITR("town_right_panel");
			rightPanelTexture1 = library.getUITR("town_right_panel1");
			topRightCornerPanelTexture = library.getUITR("town_top_right_corner");
			bottomRightCornerPanelTexture = library.getUITR("town_bottom_right_corner");
			topLeftCornerPanelTexture=library.getUITR("town_top_left_corner");

			// In narrow mode both top panel fields use the same alt region.
			topPanelTexture = library.getUITR("town_top_panel_alt");
			topPanelTexture1 = library.getUITR("town_top_panel_alt");
		}

		// The filler, bottom, left and log window regions are the same in both layouts.
		fillerPanelTexture=library.getUITR("wood background");
		bottomPanelTexture=library.getUITR("town_bottom_panel");
		bottomPanelTexture1 = library.getUITR("town_bottom_panel1");
		leftPanelTexture=library.getUITR("town_left_panel");
		leftPanelTexture1 = library.getUITR("town_left_panel1");
		bottomLeftCornerPanelTexture=library.getUITR("town_bottom_left_corner");
		logWindowTexture=library.getUITR("log_window");
	}
	/* *************************************************************
	 * 
	 * 		Settings Dialog
	 * 
	 **************************************************************/

	/* *************************************************************
	 * 
	 * 		Upgrade Window
	 * 
	 **************************************************************/
	
	/* *************************************************************
	 * 
	 * 		News Screen
	 * 
	 **************************************************************/

	/* *************************************************************
	 * 
	 * 		Data / Detail Screen
	 * 
	 **************************************************************/

	/* *************************************************************
	 * 
	 * 		Container Window 
	 * 
	 **************************************************************/

	/* ****************************************************************************
	 * 
	 * Speech Records
	 * 
	 **************************************************************************** */

	/**
	 * Entry i of each type array pairs with X[i] and Y[i] in the matching coordinate arrays. Only
	 * the first numBanter, numClosed or numPromote entries are read.
	 */
 // these have to be preserved.
 // these have to be preserved

	/**
	 * Each button has up, disabled and selected regions looked up by name. The sprites start on
	 * one of them: the menu sprite starts on the selected round texture, and full screen starts on
	 * off.
	 */
	public void loadButtons()
	{
		Log.i("TownActivity","loadButtons()");
		
		//load button textures
		buttonRoundTexture = library.getUITR("round_button_up");
		buttonRoundSelectedTexture = library.getUITR("round_button_down");
		buttonRoundDisabledTexture = library.getUITR("round_button_disabled");
		btnMenuIconTexture = library.getUITR("menu_icon");
		
		btnBackTexture = library.getUITR("back");
		btnBackDisabledTexture = library.getUITR("back_disabled");
		btnBackSelectedTexture = library.getUITR("back_glow");
		
		btnBuyTexture = library.getUITR("btnBuy");;
		btnBuyDisabledTexture = library.getUITR("btnBuy_disabled");
		btnBuySelectedTexture = library.getUITR("btnBuy_selected");
		
		btnRepairTexture = library.getUITR("btnRepair");;
		btnRepairDisabledTexture = library.getUITR("btnRepair_disabled");
		btnRepairSelectedTexture = library.getUITR("btnRepair_selected");
		
		btnChestTexture = library.getUITR("chest");;
		btnChestDisabledTexture = library.getUITR("chest_disabled");
		btnChestSelectedTexture = library.getUITR("chest_glow");
		
		btnDLCChestWordsTexture = library.getUITR("dlc");
		
		btnHouseTexture = library.getUITR("btnLot");
		btnHouseDisabledTexture = library.getUITR("btnLot_disabled");
		btnHouseSelectedTexture = library.getUITR("btnLot_selected");
		
		btnTimeTexture = library.getUITR("hourglass");
		btnTimeDisabledTexture = library.getUITR("hourglass_disabled");
		btnTimeSelectedTexture = library.getUITR("hourglass_selected");
		
		btnNewsTexture = library.getUITR("news");;
		btnNewsDisabledTexture = library.getUITR("news_disabled");
		btnNewsSelectedTexture = library.getUITR("news_selected");
		
		btnLevelUpTexture = library.getUITR("level_up_icon");
		btnLevelUpSelectedTexture = library.getUITR("level_up_icon_selected");
		
		btnProceedTexture = library.getUITR("btnProceed");
		btnProceedDisabledTexture = library.getUITR("btnProceed_disabled");
		btnProceedSelectedTexture = library.getUITR("btnProceed_selected");
		
		btnRoomsTexture = library.getUITR("btnRooms");
		btnRoomsDisabledTexture = library.getUITR("btnRooms_disabled");
		btnRoomsSelectedTexture = library.getUITR("btnRooms_selected");
		
		btnJobsTexture = library.getUITR("btnJobs");
		btnJobsDisabledTexture = library.getUITR("btnJobs_disabled");
		btnJobsSelectedTexture = library.getUITR("btnJobs_selected");
		
		btnUpTexture = library.getUITR("round_med_up_button_up");
		btnUpDisabledTexture = library.getUITR("round_med_up_button_disabled");
		btnUpSelectedTexture = library.getUITR("round_med_up_button_down");
		
		btnDownTexture = library.getUITR("round_med_down_button_up");
		btnDownDisabledTexture = library.getUITR("round_med_down_button_disabled");
		btnDownSelectedTexture = library.getUITR("round_med_down_button_down");
		
		btnAlmsTexture = library.getUITR("btnAlms");
		btnAlmsDisabledTexture = library.getUITR("btnAlms_disabled");
		btnAlmsSelectedTexture = library.getUITR("btnAlms_selected");
		
		moneyTexture = library.getUITR("coins");
		yellowBarTexture = library.getUITR("yellow_bar");
		yellowVerticalBarTexture = library.getUITR("yellow_vertical_bar");
		
		// round button
		btnMenu = new Sprite(buttonRoundSelectedTexture);
		
		// time hourglass
		btnTime = new Sprite(btnTimeTexture);
		
		// news icon
		btnNews = new Sprite(btnNewsTexture);
		
		// level up
		btnLevelUp = new Sprite(btnLevelUpTexture);
		
		btnBack = new Sprite(btnBackTexture);
		
		//proceed buttons
		btnProceed = new Sprite(btnProceedTexture);
		
		//rooms buttons
		btnRooms = new Sprite(btnRoomsTexture);
		
		//jobs button
		btnJobs = new Sprite(btnJobsTexture);
		
		//up button
		btnUp = new Sprite(btnUpTexture);
		
		//down button
		btnDown = new Sprite(btnDownTexture);
		
		//alms icon
		btnAlms = new Sprite(btnAlmsTexture);
		
		//buy icon
		btnBuy = new Sprite(btnBuyTexture);
		
		//repair icon
		btnRepair = new Sprite(btnRepairTexture);

		//plunder/treasure button
		btnChest = new Sprite(btnChestTexture);
		
		//DLC chest with words
		btnDLCChest = new Sprite(btnChestTexture);
		// The DLC chest reuses the plain chest region. Only this words sprite is different.
		btnDLCChestWords = new Sprite(btnDLCChestWordsTexture);
		
		//own lot button
		btnHouse = new Sprite(btnHouseTexture);
		
		//full screen buttons
		buttonFullScreenOff = library.getUITR("full_screen_off");
		buttonFullScreenOn = library.getUITR("full_screen_on");
		btnFullScreen = new Sprite(buttonFullScreenOff);
	}
	
	/**
	 * Speech for a character placed on an activity item. It is skipped during the tutorial, for
	 * the main player, and while any dialog is open.
	 */
	private void doRoomSpeech(CharacterRenderer pc, ActivityListItem ac)
	{
		//if doing tutorial, no speech bubbles.
		if(library.doingTutorial) return;
		
		if(pc.isMainPlayer()) return;
		
		if(isDialogOpen()) return;
		
		String txt = library.getRandomRoomSayingFromLibrary(pc.stats,ac.activity);
		Log.i("TownActivity","Random room: " + txt);
		//Sometimes a building has a certain tail style already, other times we need to calculate it.
		CalloutWindow.tailTypes tailType = buildingSpeechTail;
				
		// NONE means the building has no fixed tail. The side is then chosen from the item's x
		// against half the window width.
		if(tailType == CalloutWindow.tailTypes.NONE) {
			
			//offset the speech bubble relative to the npc, based on where window is.
			if(ac.getX() < relativeWindowWidth*0.5f) {
				tailType = CalloutWindow.tailTypes.LEFT;
			}
			else {		
				tailType = CalloutWindow.tailTypes.RIGHT;
			}
		}
		
		//speech bubble to the right.
		float pX = ac.getX();
		// A LEFT tail puts the bubble to the right of the item, so the anchor moves to the item's
		// right edge. A RIGHT tail keeps the left edge.
		if(tailType == CalloutWindow.tailTypes.LEFT) {
			pX += ac.getWidth();
		}
			
		//vertically centred on the item
		float pY = ac.getY() + ac.getHeight() * 0.5f;

		doSpeechBubble(pX, pY, txt, tailType);
	}
	private void doMoraleSpeech(CharacterRenderer pc) 
	{
		//if doing tutorial, no speech bubbles.
		if(library.doingTutorial) return;
		
		if(isDialogOpen()) return;
		
		if(pc.isMainPlayer()) return;
		
		// Morale speech is skipped while a JOBS building is current.
		if(currentBuilding != null && currentBuilding.action == Building.Actions.JOBS) return;
		
		String txt = "";
		int r, rTest;
		// r is 0..1000 inclusive (1001 values). r<20 and 20<=r<40 each take about 2%. The
		// remaining ~96% leave txt empty and nothing is said, unless the character is diseased or
		// injured.
		r = MathUtils.random(1000);
		
		// Record morale speech if they have any injury/disease status
		if(pc.stats.isDiseased() || pc.stats.isInjured())
		{
			// if both, even chance for each type
			if(pc.stats.isDiseased() && pc.stats.isInjured()) {
				// random(100) returns 0..100, so 50 of the 101 values pick disease.
				rTest= MathUtils.random(100);
				if(rTest < 50) {
					txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.DISEASE);
				}
				else {
					txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.INJURY);
				}
			}
			else if(pc.stats.isDiseased()) {
				txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.DISEASE);		
			}
			else {
				txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.INJURY);	
			}
		}
		// 2% chance of room banter
		else if(r < 20) {
			// 20% chance of ARMORY/battle-scar banter if armor damaged
			rTest =100;
			if(pc.hasDamagedArmor()) {
				rTest = MathUtils.random(100);
			}
							
			if (rTest < 20) {
				txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.DAMAGED_ARMOR);
			}
			else {
				txt = library.getRandomRoomBanterFromLibrary(pc.stats);
				
				// if not wearing any weapons, override text.
				if(pc.getWeaponForPrimarySlot() == null && pc.getWeaponForSecondarySlot() == null) {
					txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.GEAR);
				}
			}

		}
		else if (r < 40) {
			// 2% chance of morale speech!
			txt = library.getRandomMoraleSayingFromLibrary(pc.stats);
			
			// freeze morale speech if game setting has this set
			if((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
				txt = "";
			}
		} 
					
		// An empty string means no saying was chosen or the saying was suppressed. In that case no
		// bubble is shown.
		if(!txt.equals(""))
		{	
			Log.i("TownActivity","Random Morale: " + txt);
			
			if(cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL) {			
				//put callout to the side of party member
				float pX = cListView.getCharacterListItem(pc).x;
				
				//align with the middle of the list item
				float pY = cListView.getCharacterListItem(pc).y;
				pY -= cListView.getCharacterListItem(pc).ITEMHEIGHT*0.5f;
			
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.RIGHT);
			}
			else {
				//panel oriented horizontally.
				//put callout below label of party member
				float pX = cListView.getCharacterListItem(pc).x
						+CharacterListItem.ITEMWIDTH*0.25f;
		
				//put speech just below head, tail attaches to top of bubble
				float pY = cListView.getCharacterListItem(pc).y -
						CharacterListItem.ITEMHEIGHT;
				
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.TOP);
			}
		}
	}
	
	/**
	 * Provides a centralized method to check if dialogs are open before initiating code that may be related to the dialogs.
	 * @return true if any dialog is visible/open
	 */
	public Boolean isDialogOpen() {
		// Any one visible dialog suppresses speech bubbles. The order of these checks does not
		// change the result.
		if (ciDialog != null) { if (ciDialog.isVisible()) return true; }
		if (dataDialog != null) { if (dataDialog.isVisible()) return true; }
		if (conDialog != null) { if (conDialog.isVisible()) return true; }
		if (bsDialog != null) { if (bsDialog.isVisible()) return true; }
		// A non-null lootDialog counts as open whether or not it is visible. All speech stays off
		// until the field is cleared.
		if (lootDialog != null) { return true; }
		if (upDialog != null) { if (upDialog.isVisible()) return true; }
		if (rpDialog != null) { if (rpDialog.isVisible()) return true; }
		if (stDialog != null) { if (stDialog.isVisible()) return true; }
		if (newsDialog != null) { if (newsDialog.isVisible()) return true; }
		if (negDialog != null) { if (negDialog.isVisible()) return true; }
		if (gateDialog != null) { if (gateDialog.isVisible()) return true; }
		return false;
	}
	
	private void doBanterSpeech() 
	{
		//if doing tutorial, no speech bubbles.
		if(library.doingTutorial) return;
		
		// With no recorded opportunities the range would be zero and the pick below would become
		// random(-1), so nothing is said.
		if(numBanter + numClosed + numPromote == 0) return;
		if(isDialogOpen()) return;

		// ratio between reg banter, dialog, and promotion banters.
		int range = numBanter;
		// The counts are summed into one range so that each recorded opportunity has the same
		// chance of being picked. A negative closed or promote count is ignored here.
		if(numClosed > 0) {
			range += numClosed;
		}
		if(numPromote > 0) {
			range += numPromote;
		}
		
		// pick one of the recorded speech opportunities
		int r = MathUtils.random(range-1);
		
		// Record banter speech
		String txt = "";
		float pX = 0.0f;
		float pY = 0.0f;
		CalloutWindow.tailTypes tailType = CalloutWindow.tailTypes.NONE;
		
		// This is the same as r >= numBanter+numClosed. The band order (banter, then closed, then
		// promote) must match the subtractions below, or an index will fall outside its array.
		if(numPromote > 0 && r > numBanter+numClosed-1) {
			r = r - numBanter - numClosed;
			txt = library.getRandomPromotionFromLibrary(promoteType[r]);
			pX = promoteX[r];
			pY = promoteY[r];
		}
		else if(numClosed > 0 && r > numBanter-1) {
			r = r - numBanter;
			txt = library.getRandomClosureFromLibrary(closedType[r]);
			pX = closedX[r];
			pY = closedY[r];
		}
		else if(numBanter > 0){
			
			// Pick Random banter case
			tailType = buildingSpeechTail;
			
			// select a joiner banter if one of the cases is a recruit opportunity.
			if(banterType[r] == CharacterStats.activities.RECRUIT)
			{
				// select a character based on availability
				int numRecruits = library.getNPCs().getRecruitableCharacters().size();
					
				// Return early here, because random(-1) would follow if there are no recruits.
				if(numRecruits == 0) return;
				
				int recruitNum = MathUtils.random(numRecruits-1);
				Log.i("TownActivity","Recruit banter for # " + recruitNum);
				
				// recruitNum counts recruitable characters, which can go past the items the npc
				// list holds. A missing item means no bubble.
				if(npcListView.getListItem(recruitNum) == null) return;

				txt = library.getRandomBanterFromLibrary(
						npcListView.getListItem(
								recruitNum).getCharacter().stats, CharacterStats.activities.RECRUIT);

				// The anchor is 15% into the recruit's item and just below its top, with the tail
				// pointing down.
				pX = npcListView.getListItem(recruitNum).x + npcListView.getListItem(recruitNum).getWidth()*0.15f;
				pY = npcListView.getListItem(recruitNum).y - npcListView.getListItem(recruitNum).getHeight()*0.05f;
				tailType = CalloutWindow.tailTypes.BOTTOM;
			}
			else {
				txt = library.getRandomBanterFromLibrary(banterType[r]);
				pX = banterX[r];
				pY = banterY[r];
			}					
		}
			
		//Sometimes a building has a certain tail style already, other times we need to calculate it.				
		if(tailType == CalloutWindow.tailTypes.NONE) {

			//choose the tail side from which half of the play area the speaker is in
			if(pX > relativeWindowWidth*0.5f+(leftPanelTexture.getRegionWidth()*uiScale)) {
				tailType = CalloutWindow.tailTypes.RIGHT;
			}
			else {
				tailType = CalloutWindow.tailTypes.LEFT;
			}
		}
			
		Log.i("TownActivity","Random Banter : " + txt);
		
		if(!txt.equals(""))
			doSpeechBubble(pX, pY, txt, tailType);
	}
	
	/**
	 * Unlike the speech methods, tips are not blocked by the tutorial or by open dialogs. An empty
	 * txt is only logged.
	 */
	private void doTip(float pX, float pY, String txt)
	{
		Log.i("TownActivity","Tip: " + txt);
		
		if(!txt.equals(""))
		{
			//choose the tail side from which half of the play area the tip points at
			if(pX > relativeWindowWidth*0.5f+(leftPanelTexture.getRegionWidth()*uiScale)) {
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.RIGHT);
			}
			else {
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.LEFT);
			}
		}
	}
	
	/**
	 * Refusal speech for a character that cannot do an activity. The main player never speaks.
	 */
	private void doRejectSpeech(CharacterRenderer pc, CharacterStats.activities activity)
	{
		//if doing tutorial, no speech bubbles.
		if(library.doingTutorial) return;
		
		if(pc.isMainPlayer()) return;
		
		String txt = library.getRandomSayingFromLibrary(Saying.types.REFUSE, activity, pc.stats);
		float pX;
		float pY;
		
		if(!pc.isPlayerControlled()) {
			// character is not in the party yet
			if(library.getNPCs().getRecruitableCharacters().size() == 0) return;
			
			// Non-party characters always use the fixed hire line, anchored 30% across and halfway
			// down their npc list item.
			Log.i("TownActivity","Reject speech for non-party member " + pc.stats.getCharacterName());
			txt = "You're going to need to hire me first.";
			pX = npcListView.getCharacterListItem(pc).x
					+ npcListView.getCharacterListItem(pc).getWidth()*0.3f;
			pY = npcListView.getCharacterListItem(pc).y
					- npcListView.getCharacterListItem(pc).getHeight()*0.5f;
			doSpeechBubble(pX, pY, "You're going to need to hire me first.", CalloutWindow.tailTypes.RIGHT);
		}
		else {
			// position of the character among the visible list items
			int index = cListView.getCharacterIndex(pc) - cListView.getStartItem();
			
			if(cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL) {
				pX = cListView.getOriginX() + cListView.getCharacterListItem(pc).getWidth()*0.1f;
				Log.i("TownActivity",
						cListView.getCharacterListItem(pc).y + ", "
						+ cListView.getCharacterListItem(pc).getHeight() + ", " + cListView.getOriginY());
				// The index is relative to the first visible item, so a scrolled list places the
				// bubble at the visible row. For example, originY 600, item height 80 and index 2
				// give 600-160-40 = 400, the middle of the third visible row.
				pY = cListView.getOriginY() - index * cListView.getCharacterListItem(pc).getHeight()
						- cListView.getCharacterListItem(pc).getHeight()*0.5f;
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.RIGHT);
			}
			else {
				//panel oriented horizontally, put callout below the party member
				pX = cListView.getOriginX() + index * cListView.getCharacterListItem(pc).getWidth()
						+ CharacterListItem.ITEMWIDTH*0.25f;
				// This assumes the party row starts at originY. The bubble sits 90% of an item
				// height below it, with the tail on top.
				pY = cListView.getOriginY() - cListView.getCharacterListItem(pc).getHeight()*0.9f;
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.TOP);
			}
		}
		
		Log.i("TownActivity","Reject (" + pX + "," + pY + "): " + txt);
	}
	
	private void doAcceptSpeech(ActivityListItem ac)
	{
		//if doing tutorial, no speech bubbles.
		if(library.doingTutorial) return;
		
		String txt = library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE, ac.activity,
				ac.getCharacter().stats);
		Log.i("TownActivity","Accept: " + txt);
		
		//offset the speech bubble relative to the item, based on where window is.
		float pX;
		CalloutWindow.tailTypes tailType;
		// Items in the left half get the bubble on their right (LEFT tail). Otherwise it goes on
		// their left. The bubble is vertically centred on the item.
		if(ac.getX() < relativeWindowWidth*0.5f) {
			pX = ac.getX() + ac.getWidth();
			tailType = CalloutWindow.tailTypes.LEFT;
		}
		else {
			pX = ac.getX();
			tailType = CalloutWindow.tailTypes.RIGHT;
		}
		
		doSpeechBubble(pX, ac.getY() + ac.getHeight() * 0.5f, txt, tailType);
	}


    /**
     * Places the participation saying next to the character's list item. In the vertical list the
     * bubble sits at 15% of the item width and half its height, with a right tail. In the
     * horizontal list it sits one item height below, with a top tail.
     */
    private void doAcceptSpeech(CharacterRenderer c, ActivityListItem activeActivity) {
        if (library.doingTutorial){
            return;
        }
        String temp = library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE, activeActivity.activity, c.stats);
        Log.i("TownActivity", "Accept: " + temp);
        float atX = 0;
        float atY = 0;
        if (cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL) {
            atX = cListView.getCharacterListItem(c).originalX + CharacterListItem.ITEMWIDTH * 0.15F;
            atY = cListView.getCharacterListItem(c).originalY + CharacterListItem.ITEMHEIGHT * .5F;
            doSpeechBubble(atX, atY,temp, CalloutWindow.tailTypes.RIGHT);
        } else {
            atX = cListView.getCharacterListItem(c).originalX + CharacterListItem.ITEMWIDTH * 0.25F;
            atY = cListView.getCharacterListItem(c).originalY - CharacterListItem.ITEMHEIGHT;
            doSpeechBubble(atX, atY, temp, CalloutWindow.tailTypes.TOP);
        }
    }


    private void doAcceptSpeech(CharacterRenderer c, CharacterStats.activities theActivity) {
        if (library.doingTutorial){
            return;
        }
        String temp = library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE, theActivity, c.stats);
        Log.i("TownActivity", "Accept: " + temp);
        float atX = 0;
        float atY = 0;
        // Indexes above zero are shifted down by one, so indexes 0 and 1 both use list item 0. For
        // example, index 3 uses list item 2.
        int itemNumber = cListView.getCharacterIndex(c);
        if (itemNumber != 0){
            itemNumber--;
        }
        if (cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL) {
            atX = cListView.getOriginX() + cListView.getListItem(itemNumber).x;
            atY = cListView.getListItem(itemNumber).y - CharacterListItem.ITEMHEIGHT * 1.5F;
            Log.i("TownActivity","cListView Index:" + cListView.getCharacterIndex(c) + " x=" + atX + " y=" + atY + " originX=" + cListView.getOriginX() + " originY=" + cListView.getOriginY());
            doSpeechBubble(atX, atY,temp, CalloutWindow.tailTypes.RIGHT);
        } else {
            atX = cListView.getListItem(itemNumber).x + CharacterListItem.ITEMWIDTH * 0.25F;
            atY = cListView.getListItem(itemNumber).y - CharacterListItem.ITEMHEIGHT;
            doSpeechBubble(atX, atY, temp, CalloutWindow.tailTypes.TOP);
        }
    }

    /**
     * Nothing is shown while a tip awaits confirmation, during the tutorial, while one of the
     * dialogs is visible, or while either list is panning. A loot dialog that merely exists also
     * blocks the bubble.
     */
    private void doSpeechBubble(float x, float y, String text, CalloutWindow.tailTypes tailType) {
        if (mustConfirmTip){
            return;
        }

        if (library.doingTutorial){
            return;
        }

        if (ciDialog != null) {
            if (ciDialog.isVisible()) {
                return;
            }
        }

        if (conDialog != null) {
            if (conDialog.isVisible()) {
                return;
            }
        }

        if (bsDialog != null) {
            if (bsDialog.isVisible()) {
                return;
            }
        }



        if (lootDialog != null) {
                return;
        }

        if (rpDialog != null) {
            if (rpDialog.isVisible()) {
                return;
            }
        }

        if (stDialog != null) {
            if (stDialog.isVisible()) {
                return;
            }
        }

        if (cListView != null) {
            if (cListView.isPanning()) {
                return;
            }
        }

        if (npcListView != null) {
            if (npcListView.isPanning()) {
                return;
            }
        }

        // The callout is created lazily on first use. showMessage and showMessageAcknowlege call
        // it without a null check, so they rely on this having run first.
        if (tipWindow == null) {
            tipWindow = new CalloutWindow(library, 0.0F, 0.0F, 800.0F, true, CalloutWindow.viewportOriginTypes.LOWER_LEFT);
            tipWindow.setViewportSize(rightEdge,myWindowHeight);
        }
        if (tipWindow != null) {
            if (tipWindow.isVisible()) {
                tipWindow.hide();
            }
            // Phone mode uses a wider bubble, 45% of the window width instead of 35%.
            if (phoneMode == false) {
                tipWindow.setWidth(relativeWindowWidth * .35F);
            } else{
                tipWindow.setWidth(relativeWindowWidth * .45F);
            }
            tipWindow.setPosition(x, y);
            tipWindow.setFontSize(speechSize);
            tipWindow.setText(text);
            tipWindow.showBackButton(false);
            tipWindow.clearCharacterList();
            tipWindow.hideCheckbox();
            tipWindow.setTailType(tailType);

            tipWindow.disableAutoHide();
            // The display time scales with the text length and is never less than 4. For example,
            // 10 characters gives 0.5, raised to 1, times 4 = 4. Sixty characters gives 3 * 4 =
            // 12.
            float autoShow = (text.length() * 0.05F);
            if (autoShow < 1F){
                autoShow = 1F;
            }
            tipWindow.setAutoHide(autoShow * 4);
            tipWindow.show();
            Log.i("TownActivity", "showed tipWindow");


        }
    }
    /**
     * x and y are fractions of the window size, not pixels.
     */
    private void showMessageAcknowlege(String text, float x, float y) {
        showMessageAcknowlege (text, x,  y, CalloutWindow.tailTypes.AUTO);
    }
    private void showMessageAcknowlege(String text, float x, float y, CalloutWindow.tailTypes tailType) {
        // This blocks doSpeechBubble and showMessage until the flag is cleared again. closeMessage
        // only hides the window and leaves the flag set.
        mustConfirmTip = true;
        float atX = relativeWindowWidth * x;
        float atY = relativeWindowHeight * y;
        Log.i("TownActivity", "message: x=" + atX + " y=" + atY + " text=" + text);

        if (phoneMode == false) {
            tipWindow.setWidth(relativeWindowWidth * .3F);
        } else{
            tipWindow.setWidth(relativeWindowWidth * .45F);
        }

        tipWindow.setFontSize(speechSize);
        tipWindow.setText("XCX" + text + "XXX XXX XXX");
        tipWindow.showBackButton(false);
        tipWindow.clearCharacterList();
        // Auto-hide is disabled, so the message stays until the checkbox is used.
        tipWindow.addCheckbox("Got it", true);
        tipWindow.setTailType(tailType);
        tipWindow.setTail(true);
        tipWindow.setPosition(atX,atY);
        tipWindow.disableAutoHide();
        tipWindow.show();
        Log.i("TownActivity", "showed Message");
    }
    /**
     * Shows an untailed message centred at half the window width and height. It does nothing while
     * a confirmation is pending.
     */
    private void showMessage(String text) {
        if (mustConfirmTip){
            return;
        }

        if (tipWindow.isVisible()) {
            tipWindow.hide();
        }
         float atX = relativeWindowWidth * 0.5F;
        float atY = relativeWindowHeight * 0.5F;
        Log.i("TownActivity", "message: x=" + atX + " y=" + atY + " text=" + text);
        tipWindow.setWidth(relativeWindowWidth * .3F);
        tipWindow.setPosition(atX, atY);
        tipWindow.setFontSize(messageSize);
        tipWindow.setText("XCX" + text);
        tipWindow.showBackButton(false);
        tipWindow.clearCharacterList();
        tipWindow.hideCheckbox();
        tipWindow.setTailType(CalloutWindow.tailTypes.NONE);
        tipWindow.disableAutoHide();
        tipWindow.show();
        Log.i("TownActivity", "showed Message");
    }

    /**
     * The check allows this to be called before any callout exists.
     */
    public void closeMessage(){
        if (tipWindow != null) {
         tipWindow.hide();
        }
    }


    /**
     * A null request is treated as RUNNING. A second ERROR request while the game is already in
     * ERROR is ignored, so the error path runs only once.
     */
    public void setGameState(ScreenManager.GameState requestedState) {
        if (requestedState == null) {
            requestedState = ScreenManager.GameState.RUNNING;
        }
        if ((requestedState == ScreenManager.GameState.ERROR) && (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.ERROR)){
            return;
        }

        Log.i("TownActivity","***SETTING GAME STATE TO " + requestedState + "***", true);
        GameLoader theLoader = ScreenManager.getInstance().getGameLoader();
        String gameFolder = theLoader.getLastLoadedGameFolder();

        switch (requestedState) {
            case RUNNING:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
                break;
            // An empty last-loaded folder means the game has never been saved. A fresh UUID folder
            // and a new SavedGame entry are created for it.
            case SAVING:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                Long startTime = TimeUtils.millis();
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.SAVING);
                SavedGame theSavedGame = null;
                if (gameFolder.equals("")){
                    gameFolder = UUID.randomUUID().toString();
                    theSavedGame = new SavedGame(gameFolder);
                } else{
                    theSavedGame = ScreenManager.getInstance().getGameLoader().getSavedGameList().getSavedGame(gameFolder);
                    cleanUpSavedGame();
                }
                theSavedGame.updateCharacters(characters.getPlayers());
                Log.i("TownActivity","***STARTING SAVING GAME***");
                // gameMode is RESUME_COMBAT while saveGame runs. It is switched to RESUME_TOWN
                // only just before saveGameControl, so the game control file records RESUME_TOWN.
                myGameControl.gameMode = GameControl.gameModes.RESUME_COMBAT;
                ScreenManager.getInstance().getGameLoader().saveGame(gameFolder, "", library.changedGraphicsQuality);
                // After any failed step the rest is skipped. The game is then not added to the
                // saved list and no game control file is written.
                if (checkErrorState()){
                    handleError();
                    return;
                }
                library.changedGraphicsQuality = false;
                // The new folder becomes the last-loaded game before the town activity is written,
                // so a later save reuses it instead of making another UUID.
                ScreenManager.getInstance().getGameLoader().setLastLoadedGame(gameFolder);
                ScreenManager.getInstance().getGameLoader().saveTownActivity(gameFolder,"",this);
                if (checkErrorState()){
                    handleError();
                    return;
                }
                ScreenManager.getInstance().getGameLoader().addSavedGame(theSavedGame, true);
                ScreenManager.getInstance().getGameLoader().updateSavedGameList();
                myGameControl.gameMode = GameControl.gameModes.RESUME_TOWN;
                ScreenManager.getInstance().getGameLoader().saveGameControl(gameFolder,"", myGameControl);
                Log.i("TownActivity","***DONE SAVING GAME***");
                Log.i("TownActivity","Total Save Time " + TimeUtils.timeSinceMillis(startTime) + "ms");
                ScreenManager.getInstance().getGameLoader().saveSettings();
                // When an exit was requested, the app exits straight after the save. The state is
                // not set back to RUNNING and didASave stays unchanged.
                if (ScreenManager.getInstance().getGame().getExitGameFlag()){
                    Gdx.app.exit();
                    return;
                } else{
                    ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
                    closeMessage();
                    if (waitScreen){
                        endWaitScreen();
                    }
                }
                didASave = true;
                break;
            case LOADING:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                // With no last-loaded folder there is nothing to load, so control returns to the
                // main menu.
                if (gameFolder.equals("")) {
                    ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                    return;
                }
                    if (theLoader.getSavedGameMode() != GameControl.gameModes.ERROR) {

                        Log.i("TownActivity","***STARTING LOADING GAME***");
                            theLoader.loadLibrary(gameFolder,library,"");
                            if (checkErrorState()){
                                handleError();
                                return;
                            }
                        // The order matters. loadTownActivity scans characters.getPlayers() for
                        // the disease and curse flags, so the character list must be loaded first.
                        // NPCs come from the same folder with the "npc_" prefix.
                        characters = theLoader.loadCharacterList(gameFolder,"","");
                        if (checkErrorState()){
                            handleError();
                            return;
                        }
                        ScreenManager.getInstance().setCharacterList(characters);
                            library.checkForItemsToBeClaimed();
                            library.setNPCs(theLoader.loadCharacterList(gameFolder, "npc_", ""));
                            if (checkErrorState()){
                                handleError();
                                return;
                            }
                             loadTownActivity(gameFolder,"");
                            if (checkErrorState()){
                                handleError();
                                return;
                            }
                            theLoader.postLoadRoutines(null, null, library, characters, uiScale);
                            Log.i("TownActivity", "***DONE LOADING GAME***");
                            theLoader.setLastLoadedGame(gameFolder);
                            theLoader.updateSavedGameList();
                            ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);

                        myGameControl.gameMode = theLoader.getSavedGameMode();
                        // A null saved mode is handled here, before the final branch calls
                        // toString on the mode.
                        if (myGameControl.gameMode == null){
                            ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
                        }
                        else if (myGameControl.gameMode == GameControl.gameModes.RESUME_TOWN) {
                            ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
                        } else if (myGameControl.gameMode == GameControl.gameModes.RESUME_COMBAT) {
                            ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_MAP);
                        } else if (myGameControl.gameMode == GameControl.gameModes.GAME_OVER) {
                            ScreenManager.getInstance().showScreen(ScreenEnum.DEATH_SCREEN);
                        }else {
                            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.INVALID_SAVE_GAME, "Invalid game mode of '" + myGameControl.gameMode.toString() + "'.", null);
                            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                        }
                         closeMessage();
                         didALoad = true;

                        } else{
                    Log.i("TownActivity","***ERROR LOADING GAME***");
                    ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                        }
                break;
            case MENU:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                // The save is skipped only when the settings dialog is visible and reports
                // alreadySaved. This avoids writing the same game twice when leaving through
                // settings.
                boolean needSave = true;
                SavedGame theSavedGame2 = null;
                if (gameFolder.equals("")){
                    gameFolder = UUID.randomUUID().toString();
                    theSavedGame2 = new SavedGame(gameFolder);
                } else{
                    theSavedGame2 = ScreenManager.getInstance().getGameLoader().getSavedGameList().getSavedGame(gameFolder);
                    if (stDialog != null){
                        if (stDialog.isVisible()){
                           if (stDialog.alreadySaved){
                               needSave = false;
                           }
                        }
                    }
                }
                if (needSave) {
                    theSavedGame2.updateCharacters(characters.getPlayers());
                    Log.i("TownActivity", "***STARTING SAVING GAME***");
                    myGameControl.gameMode = GameControl.gameModes.RESUME_COMBAT;
                    ScreenManager.getInstance().getGameLoader().saveGame(gameFolder, "", library.changedGraphicsQuality);
                    if (checkErrorState()) {
                        handleError();
                        return;
                    }
                    library.changedGraphicsQuality = false;
                    ScreenManager.getInstance().getGameLoader().saveTownActivity(gameFolder, "", this);
                    if (checkErrorState()) {
                        handleError();
                        return;
                    }
                    ScreenManager.getInstance().getGameLoader().addSavedGame(theSavedGame2, true);
                    ScreenManager.getInstance().getGameLoader().updateSavedGameList();
                    myGameControl.gameMode = GameControl.gameModes.RESUME_TOWN;
                    ScreenManager.getInstance().getGameLoader().saveGameControl(gameFolder, "", myGameControl);
                    Log.i("TownActivity", "***DONE SAVING GAME***");
              }
                if (effectSound != null){
                    effectSound.stop();
                }
                // The town atlas is unloaded only on the way to the main menu.
                ScreenManager.getInstance().getLibrary().unloadTownAtlas();
                ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                break;
            case GAME_OVER:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.GAME_OVER);
                // Game over does not call saveGame or saveTownActivity. Only the saved-game list
                // entry and a game control file marked GAME_OVER are written.
                SavedGame theSavedGame3 = null;
                if (gameFolder.equals("")){
                    gameFolder = UUID.randomUUID().toString();
                    theSavedGame3 = new SavedGame(gameFolder);
                } else{
                    theSavedGame3 = ScreenManager.getInstance().getGameLoader().getSavedGameList().getSavedGame(gameFolder);
                }
                theSavedGame3.updateCharacters(characters.getPlayers());
                ScreenManager.getInstance().getGameLoader().updateSavedGameList();
                Log.i("TownActivity","***STARTING GAME CONTROL UPDATE***");
                myGameControl.gameMode = GameControl.gameModes.GAME_OVER;
                ScreenManager.getInstance().getGameLoader().saveGameControl(gameFolder, "", myGameControl);
                if (checkErrorState()){
                    handleError();
                    return;
                }
                if (effectSound != null){
                    effectSound.stop();
                }
                ScreenManager.getInstance().showScreen(ScreenEnum.DEATH_SCREEN);
                break;

            case PAUSED:
                // PAUSED toggles between PAUSED and RUNNING. Any other current state is left
                // unchanged.
                if (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.PAUSED) {
                    ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
                } else if (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.RUNNING) {
                    ScreenManager.getInstance().setGameState(ScreenManager.GameState.PAUSED);
                }
                break;
            case ERROR:
                Log.i("TownActivity","gameState=" + requestedState.toString(), true);
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.ERROR);
                pause();
                myGameControl.gameMode = GameControl.gameModes.ERROR;
                if (effectSound != null){
                    effectSound.stop();
                }
                ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                break;
            default:
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
                break;
        }

    }
/**************************************************************************************


    LOAD / SAVE / PAUSE / RESUME / ERROR HANDLERS


 **************************************************************************************/


    public Boolean loadTownActivity(String gameFolder, String options) {
        Boolean returnVal = true;
        try {
            KryoWrapper rw = new KryoWrapper();
            GameLoader theLoader = ScreenManager.getInstance().getGameLoader();

            Input i = null;

            // The path uses backslash separators. The options string is appended to the file name,
            // and an empty string gives "townactivity.bin".
            String pathName = "data\\saved_games\\" + gameFolder + "\\townactivity" + options + ".bin";
            Log.i("TownActivity", "Reading TownActivity from " + pathName);
            FileHandle handle = Gdx.files.local(pathName);
            i = new Input(handle.read());
            String fileType;
            fileType = theLoader.kReadString(i);
            // A wrong header returns false without recording a problem state. The caller's error
            // check therefore depends on what checkErrorState inspects.
            if (fileType.equals("IDC TownActivity Save File")) {
                // The header is followed by the version, build, save date and one more string,
                // which is read and ignored before the body. All four must be consumed in this
                // order for read() to start at the right place.
                Log.i("TownActivity","version: " + (parseFloat(i.readString())));
                String tempStr = i.readString();
                int theBuild = parseInt(tempStr);
                Log.i("TownActivity", "build: " + theBuild);
                // An unparsable build string is stored as 0, because parseInt falls back to 0.
                ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild = theBuild;
                Log.i("TownActivity","save date: " + i.readString());
                tempStr = i.readString();

                read(rw, i );
                i.close();
            } else {
                Log.i("TownActivity", "Invalid file type: " + fileType);
                i.close();
                return false;
            }

            // Flag whether any character is diseased, injured or cursed

            npcDiseased = false;
            // Despite the npc prefix, both flags are computed over the player characters. Being
            // injured also sets npcDiseased.
            npcCursed = false;
            for (int j=0; j < characters.getPlayers().size(); j++) {
                CharacterRenderer theCR = characters.getPlayers().get(j);
                if (theCR.stats.isDiseased() || theCR.stats.isInjured()) {
                     npcDiseased = true;
                }
                if (theCR.stats.isCursed()) {
                     npcCursed = true;
                }
            }


        } catch (Exception e) {
            Log.i("TownActivity", "Error: " + e);
            for (StackTraceElement element: e.getStackTrace()){
                Log.i("TownActivity", element.toString());
            }
            // Any exception while reading is turned into a TOWN_LOAD_ERROR problem state, and the
            // method returns false.
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.TOWN_LOAD_ERROR, "Did not properly load the Town ... " + e, e.getStackTrace());
            returnVal = false;

        }
        return returnVal;

    }

    /**
     * Returns 0 instead of throwing for a null or malformed string.
     */
    public Float parseFloat(String floatStr){
        Float updateVal;
        try {
            updateVal = Float.parseFloat(floatStr);
        } catch (Exception x) {
           Log.i("TownActivity", "error parsing '" + floatStr + "' as a Float: " + x.toString());
           updateVal = 0f;
        }
        return updateVal;

    }


    /**
     * Returns 0 instead of throwing for a null, malformed or out-of-range string.
     */
    public int parseInt(String floatStr){
        int updateVal;
        try {
            updateVal = Integer.parseInt(floatStr);
        } catch (Exception x) {
            Log.i("TownActivity", "error parsing '" + floatStr + "' as a Int: " + x.toString());
            updateVal = 0;
        }
        return updateVal;

    }

    // Reports a stored problem: returns true for a fatal one, shows a dialog for a non-fatal one.
    public Boolean checkErrorState() {
        if (ScreenManager.getInstance().hadProblem(true)) {
            Log.i("TownActivity", "*** GAME HAD FATAL ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
            Log.i("TownActivity", ScreenManager.getInstance().getProblemDetails());
            return true;
        }
        if (ScreenManager.getInstance().hadProblem(false)) {
            Log.i("TownActivity", "*** GAME HAD ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
            Log.i("TownActivity", ScreenManager.getInstance().getProblemDetails());
            library.playSound("cancel");
            showConfirmDialog("There was a problem during " + ScreenManager.getInstance().getProblemType().toString() + ":\n" +
                    ScreenManager.getInstance().getProblemDetails(), ConfirmDialog.widthTypes.WIDE, true);
            ScreenManager.getInstance().clearProblemState();
            return false;
        }
        return false;
    }

    public void handleError (Boolean fatal, ScreenManager.Problems type, String details, StackTraceElement[] eStack) {
        // The problem is stored first, so the fatal branch reads its type and details back from
        // ScreenManager.
        ScreenManager.getInstance().setProblemState(fatal, type, details, eStack);
        if (fatal) {
            Log.i("TownActivity", "*** GAME HAD FATAL ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
            Log.i("TownActivity", ScreenManager.getInstance().getProblemDetails());
            // The fatal problem stays stored; show() sends the player to the main menu while the
            // state is ERROR.
            setGameState(ScreenManager.GameState.ERROR);
        } else {
            Log.i("TownActivity", "*** GAME HAD ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
            Log.i("TownActivity", ScreenManager.getInstance().getProblemDetails());
            library.playSound("cancel");
            showConfirmDialog("There was a problem during " + type.toString() + ":\n" +
                    details, ConfirmDialog.widthTypes.WIDE, true);
            ScreenManager.getInstance().clearProblemState();

        }
    }

    /**
     * Same handling as above, for a problem that was already stored elsewhere.
     */
    public void handleError() {
        if (ScreenManager.getInstance().hadProblem(true)) {
            Log.i("TownActivity", "*** GAME HAD FATAL ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
            Log.i("TownActivity", ScreenManager.getInstance().getProblemDetails());
            setGameState(ScreenManager.GameState.ERROR);
            return;
        }
        if (ScreenManager.getInstance().hadProblem(false)) {
            Log.i("TownActivity", "*** GAME HAD ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
            Log.i("TownActivity", ScreenManager.getInstance().getProblemDetails());
            library.playSound("cancel");
            showConfirmDialog("There was a problem during " + ScreenManager.getInstance().getProblemType().toString() + ":\n" +
                    ScreenManager.getInstance().getProblemDetails(), ConfirmDialog.widthTypes.WIDE, true);
            ScreenManager.getInstance().clearProblemState();
        }
    }


    @Override
    public void resize(int width, int height) {
        Log.i("TownActivity", "TownActivity-resize()");

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            rightEdge = width;
            // enforce the minimum window size
            if (! fullScreen) {
                Boolean needsResize = false;
                // Both sides are reset together even if only one is too small, so a 1000x700
                // window becomes 1066x600 and the 700 height is lost.
                if (width < 1066 || height < 600) {
                    needsResize = true;
                    width = 1066;
                    height = 600;
                    Log.i("TownActivity", "modified " + "w=" + width + " h=" + height);
                }
                if (needsResize) {
                    Gdx.graphics.setWindowedMode(width,height);
                }
            }

            // load these after potential resize to updated values
            oldScreenHeight = (Integer)(ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT));
            oldScreenWidth = (Integer)(ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH));
            // if a windowed resize changed the size, store the new values and save the settings file
            if (! fullScreen && (height != oldScreenHeight || width != oldScreenWidth)) {
                Log.i("TownActivity", "Saving settings...");
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT,height);
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH,width);
                ScreenManager.getInstance().getGameLoader().saveSettings();
            }
        }

        // These fields held the stored settings only for the comparison above; from here on they
        // hold the size being applied.
        oldScreenWidth = width;
        oldScreenHeight = height;
        if (viewport != null) {
            viewport.update(width, height);
        }
        // The HUD resources are loaded between the two size resets, so anything that needs the
        // HUD's measurements belongs in resetScreenSizePostHUD.
        resetScreenSize();
        loadHUDResources();
        resetScreenSizePostHUD();
        // Centring the camera on half the viewport puts world (0,0) at the bottom-left corner of
        // the screen.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
        // A frame is requested explicitly because pause() turns continuous rendering off and
        // nothing else may redraw.
        Gdx.graphics.requestRendering();
    }

    private void showConfirmDialog(String inText, int xPos, int yPos, ConfirmDialog.widthTypes width, Boolean waitFlag) {
        // The dialog width is 20% of the window, scaled; a 1066-wide window with scaler and
        // aliModifier at 1 gives about 213.
        confirmDialog.setSize(myWindowWidth * 0.2f * scaler * aliModifier, confirmSize);
        if (width == ConfirmDialog.widthTypes.FULL_SCREEN) {
            confirmDialog.setViewportSize(myWindowWidth,myWindowHeight, 0, 0);
        } else {
            // Any width other than FULL_SCREEN is laid out in the area to the right of the left
            // panel, offset by the panel's scaled width.
            confirmDialog.setViewportSize(relativeWindowWidth,myWindowHeight, leftPanelTexture.getRegionWidth() * uiScale, 0);
        }
        if (width == ConfirmDialog.widthTypes.EXTRA_WIDE) {
            confirmDialog.setFontSize(medConfirmSize);
        } else if (width == ConfirmDialog.widthTypes.FULL_SCREEN) {
            confirmDialog.setFontSize(smallConfirmSize);
        } else {
            confirmDialog.setFontSize(confirmSize);
        }
        if (waitFlag) {
            confirmDialog.setText(inText, width, true);
        } else {
            confirmDialog.setText(inText, width);
        }
        confirmDialog.setPosition(xPos,yPos);
        confirmDialog.show();
        // Set by every overload, whatever waitFlag is.
        waitForConfirm = true;
    }

    private void showConfirmDialog(String inText, ConfirmDialog.widthTypes width, Boolean waitFlag) {
        confirmDialog.setSize(myWindowWidth * 0.2f * scaler * aliModifier, confirmSize);
        if (width == ConfirmDialog.widthTypes.FULL_SCREEN) {
            confirmDialog.setViewportSize(myWindowWidth,myWindowHeight, 0, 0);
        } else {
            confirmDialog.setViewportSize(relativeWindowWidth,myWindowHeight, leftPanelTexture.getRegionWidth() * uiScale, 0);
        }
        if (width == ConfirmDialog.widthTypes.EXTRA_WIDE) {
            confirmDialog.setFontSize(medConfirmSize);
        } else if (width == ConfirmDialog.widthTypes.FULL_SCREEN) {
            confirmDialog.setFontSize(smallConfirmSize);
        } else {
            confirmDialog.setFontSize(confirmSize);
        }
        if (waitFlag) {
            confirmDialog.setText(inText, width, true);
        } else {
            confirmDialog.setText(inText, width);
        }
        confirmDialog.center();
        confirmDialog.show();
        waitForConfirm = true;
    }
    // default to a normal size message
    private void showConfirmDialog(String inText, Boolean waitFlag) {
        confirmDialog.setSize(myWindowWidth * 0.2f * scaler * aliModifier, confirmSize);
        confirmDialog.setViewportSize(relativeWindowWidth,myWindowHeight, leftPanelTexture.getRegionWidth() * uiScale, 0);
        if (waitFlag) {
            confirmDialog.setText(inText, ConfirmDialog.widthTypes.NORMAL, true);
        } else {
            confirmDialog.setText(inText, ConfirmDialog.widthTypes.NORMAL);
        }
        confirmDialog.center();
        confirmDialog.show();
        waitForConfirm = true;
    }

    @Override
    public void show() {
        Log.i("TownActivity", "show()");
        if (ScreenManager.getInstance().getGameState() == ScreenManager.GameState.ERROR) {
            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
        }
    }

    @Override
    public void pause() {
        Log.i("TownActivity", "pause()");
        // An ERROR state is kept, so a pause cannot replace it with SAVING.
        if (ScreenManager.getInstance().getGameState() != ScreenManager.GameState.ERROR) {
            ScreenManager.getInstance().setGameState(ScreenManager.GameState.SAVING);
        }
        // Continuous rendering is off while paused; a single frame is still requested so the
        // screen draws once more.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
    }

    @Override
    public void resume() {
        Log.i("TownActivity", "resume()");
        // A settings refresh is flagged only when the gate dialog is open and waiting on Google
        // Pay.
        if (gateDialog != null && gateDialog.isVisible() && gateDialog.waitingForGooglePay) {
            ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
        }
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // LOADING is set whatever the current state is, including ERROR.
        ScreenManager.getInstance().setGameState(ScreenManager.GameState.LOADING);
    }

    @Override
    public void hide() {
        Log.i("TownActivity", "hide()");
    }

    @Override
    public void dispose() {
        Log.i("TownActivity", "dispose()");
        // An exception here skips every later dispose call; it is logged, and alreadyDisposed is
        // still set.
        try {
            if (stage != null) {
                Log.i("TownActivity", "disposing stage");
                stage.dispose();
            }
            if (ciDialog != null) {
                ciDialog.dispose();
            }
            if (bsDialog != null) {
                bsDialog.dispose();
            }
            if (stDialog != null) {
                stDialog.dispose();
            }
            if (rpDialog != null) {
                rpDialog.dispose();
            }
            if (ceDialog != null) {
                ceDialog.dispose();
            }
            // The skin is disposed only while the library's UISKIN_LOAD is true.
            if (uiSkin != null && ScreenManager.getInstance().getLibrary().UISKIN_LOAD) {
                uiSkin.dispose();
            }
            if (gateDialog != null) {
                gateDialog.dispose();
            }
            if (conDialog != null) {
                conDialog.dispose();
            }
            if (negDialog != null) {
                negDialog.dispose();
            }
            if (dataDialog != null) {
                dataDialog.dispose();
            }
            if (upDialog != null) {
                upDialog.dispose();
            }
            Log.i("TownActivity", "done with dispose");
        } catch (Exception e) {
            Log.i("TownActivity", "error in dispose(): " + e);
        }
        alreadyDisposed = true;
    }

	/**
	 * Builds a shader from the game's vertex and fragment sources. It throws
	 * IllegalArgumentException carrying the compile log instead of returning a program that failed
	 * to compile.
	 */
	public static ShaderProgram createDefaultShader () {
		final String vertexShader = ScreenManager.getInstance().getGame().getVertexShader();

		final String fragmentShader = ScreenManager.getInstance().getGame().getFragmentShader();

		ShaderProgram program = new ShaderProgram(vertexShader, fragmentShader);
		if (!program.isCompiled()) throw new IllegalArgumentException("Error compiling shader: " + program.getLog());
		return program;
	}

	/**
	 * Fields are written by position with no names, so read must take exactly the same types in
	 * exactly the same order. Any change here needs the matching change in read. On any exception
	 * the error is logged and exported but not rethrown, and the output stops after the last field
	 * written.
	 */
	@Override
	public void write(Kryo kryo, Output output) {

		GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
		ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

		try {
			Log.i("TownActivity", "Writing TownActivity to file...");

			gameLoader.kWriteBoolean(output, tipWindowRefreshed);
			gameLoader.kWriteBoolean(output, loadedGame);
			gameLoader.kWriteInt(output, tutorialIndex);
			
			gameLoader.kWriteBoolean(output, waitScreen);
			gameLoader.kWriteBoolean(output, didFirstWaitPass);
			gameLoader.kWriteString(output, waitTitle);
			gameLoader.kWriteString(output, waitMessage);
			gameLoader.kWriteFloat(output, waitCounter);
			gameLoader.kWriteInt(output, firstJobToDisplay);
			gameLoader.kWriteFloat(output, pauseCountdown);
			gameLoader.kWriteBoolean(output, pauseAction);
			gameLoader.kWriteInt(output, lootPlayerDeduction);
			gameLoader.kWriteInt(output, lootPlayerShare);
			gameLoader.kWriteInt(output, lootShare);
			gameLoader.kWriteInt(output, lightningIndex);
			gameLoader.kWriteInt(output, soundCountdown);
			gameLoader.kWriteString(output, effectSoundName);
			gameLoader.kWriteString(output, ambientSoundName);
			gameLoader.kWriteLong(output, effectSoundId);

			gameLoader.kWriteLong(output, ambientSoundId);
			gameLoader.kWriteInt(output, effectSoundFreq);
			gameLoader.kWriteInt(output, effectSoundVariants);
			gameLoader.kWriteBoolean(output, useEffectCountdown);
			gameLoader.kWriteString(output, lastNewsCharacterUID);
			gameLoader.kWriteBoolean(output, rain);
			gameLoader.kWriteBoolean(output, snow);
			gameLoader.kWriteBoolean(output, ltsnow);
			gameLoader.kWriteBoolean(output, mud);
			gameLoader.kWriteBoolean(output, moon);
			gameLoader.kWriteBoolean(output, btnMenuEnabled);
			gameLoader.kWriteBoolean(output, btnMenuSelected);
			gameLoader.kWriteBoolean(output, btnNewsEnabled);
			gameLoader.kWriteBoolean(output, btnNewsSelected);
			gameLoader.kWriteBoolean(output, btnTimeEnabled);
			gameLoader.kWriteBoolean(output, btnTimeSelected);
			gameLoader.kWriteBoolean(output, btnLevelUpSelected);
			gameLoader.kWriteBoolean(output, btnLevelUpVisible);
			gameLoader.kWriteBoolean(output, btnBackEnabled);
			gameLoader.kWriteBoolean(output, btnBackSelected);
			gameLoader.kWriteBoolean(output, btnBackVisible);
			gameLoader.kWriteBoolean(output, btnBuyEnabled);
			gameLoader.kWriteBoolean(output, btnBuySelected);
			gameLoader.kWriteBoolean(output, btnBuyVisible);
			gameLoader.kWriteBoolean(output, btnHouseEnabled);
			gameLoader.kWriteBoolean(output, btnHouseSelected);
			gameLoader.kWriteBoolean(output, btnHouseVisible);
			gameLoader.kWriteBoolean(output, btnRepairEnabled);
			gameLoader.kWriteBoolean(output, btnRepairSelected);
			gameLoader.kWriteBoolean(output, btnRepairVisible);
			gameLoader.kWriteBoolean(output, btnRoomsEnabled);
			gameLoader.kWriteBoolean(output, btnRoomsSelected);
			gameLoader.kWriteBoolean(output, btnRoomsVisible);
			gameLoader.kWriteBoolean(output, btnJobsEnabled);
			gameLoader.kWriteBoolean(output, btnJobsSelected);
			gameLoader.kWriteBoolean(output, btnJobsVisible);
			// Second write of btnRepairVisible. Read takes a value at the same position, so
			// removing either one shifts every later field.
			gameLoader.kWriteBoolean(output, btnRepairVisible);
			gameLoader.kWriteBoolean(output, btnAlmsEnabled);
			gameLoader.kWriteBoolean(output, btnAlmsSelected);
			gameLoader.kWriteBoolean(output, btnAlmsVisible);
			gameLoader.kWriteBoolean(output, btnProceedEnabled);
			gameLoader.kWriteBoolean(output, btnProceedSelected);
			gameLoader.kWriteBoolean(output, btnProceedVisible);
			gameLoader.kWriteBoolean(output, btnUpEnabled);
			gameLoader.kWriteBoolean(output, btnUpSelected);
			gameLoader.kWriteBoolean(output, btnUpVisible);
			gameLoader.kWriteBoolean(output, btnDownEnabled);
			gameLoader.kWriteBoolean(output, btnDownSelected);
			gameLoader.kWriteBoolean(output, btnDownVisible);
			gameLoader.kWriteString(output, toolTip);
			gameLoader.kWriteInt(output, movementOrderPicSelected);
			gameLoader.kWriteInt(output, movementOrderPickX);
			gameLoader.kWriteInt(output, movementOrderPickY);

			// A null building is saved as an empty string, which read treats as absent.
			if (selectedBuilding == null) gameLoader.kWriteString(output, "");
			else gameLoader.kWriteString(output, selectedBuilding.name);

			if (currentBuilding == null) gameLoader.kWriteString(output, "");
			else gameLoader.kWriteString(output, currentBuilding.name);

			// currentSky and pendingAction must be non-null here. toString on null throws, and the
			// write stops at this field.
			gameLoader.kWriteString(output, currentSky.toString());
			gameLoader.kWriteFloat(output, ambientLighting);
			gameLoader.kWriteFloat(output, weatherOffset);
			gameLoader.kWriteFloat(output, timerCountdown);
			gameLoader.kWriteFloat(output, moonX);
			gameLoader.kWriteFloat(output, moonY);
			gameLoader.kWriteFloat(output, moonSize);
			gameLoader.kWriteInt(output, moonPhase);
			gameLoader.kWriteInt(output, totalCost);

			gameLoader.kWriteString(output, pendingAction.toString());
			if (pendingCharacterId == null) gameLoader.kWriteString(output, "");
			else gameLoader.kWriteString(output, pendingCharacterId.toString());
			gameLoader.kWriteInt(output, pendingALIIndex);
			gameLoader.kWriteInt(output, numRooms);
			gameLoader.kWriteInt(output, panelHeight);
			gameLoader.kWriteInt(output, hourCounter);
			gameLoader.kWriteFloat(output, elapsedTime);
			
			gameLoader.kWriteInt(output, newsLog.size());

			for (News news : newsLog) {
				kryo.writeObjectOrNull(output, news, News.class);
			}

			// Sentinel that read compares after the news list. A mismatch means reader and writer
			// disagree on the fields before it. New fields go only after this point, each group
			// under a build check in read, so saves from older builds still load.
			gameLoader.kWriteString(output, "check");
			
			//add Build 22 vars at end of save file
			gameLoader.kWriteBoolean(output, btnChestEnabled);
			gameLoader.kWriteBoolean(output, btnChestSelected);
			gameLoader.kWriteBoolean(output, btnChestVisible);

			//add Build 30 vars at end of save file
			gameLoader.kWriteBoolean(output, btnDLCChestEnabled);
			gameLoader.kWriteBoolean(output, btnDLCChestSelected);
			gameLoader.kWriteBoolean(output, btnDLCChestVisible);

			//add Build 79 vars at end of save file
			gameLoader.kWriteInt(output, croneAppearCountdown);
			gameLoader.kWriteInt(output, croneNumMonthsLeft);
			gameLoader.kWriteString(output, cronePaymentDescription);
			gameLoader.kWriteString(output, cronePaymentDescription1);

		}
		catch (Exception e) {
			Log.i("TownActivity", "Error: "+e);

			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}
	}
	
	/**
	 * Reads fields in the order write emits them. stage names the current group, so a failure
	 * before loadOK is reported with where it stopped. Fields read before a failure keep their new
	 * values and the rest keep their old ones.
	 */
	@Override
	public void read(Kryo kryo, Input input) {
		String stage = "";

		GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
		ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

		Boolean loadOK = false;

		Log.i("TownActivity", "Reading TownActivity from file...");

		try {
			// Reset before anything is read, so it is false even if the load fails part way.
			buildingSetUp = false;

			stage = "first variable set";
			tipWindowRefreshed = gameLoader.kReadBoolean(input);
			//read to keep the stream aligned; the value is not restored
			gameLoader.kReadBoolean(input);
			tutorialIndex = gameLoader.kReadInt(input);
			
			waitScreen = gameLoader.kReadBoolean(input);
			didFirstWaitPass = gameLoader.kReadBoolean(input);
			//read to keep the stream aligned; the values are not restored
			gameLoader.kReadString(input);
			gameLoader.kReadString(input);
			waitCounter = gameLoader.kReadFloat(input);
			firstJobToDisplay = gameLoader.kReadInt(input);
			pauseCountdown = gameLoader.kReadFloat(input);
			pauseAction = gameLoader.kReadBoolean(input);
			lootPlayerDeduction = gameLoader.kReadInt(input);
			lootPlayerShare = gameLoader.kReadInt(input);
			lootShare = gameLoader.kReadInt(input);
			lightningIndex = gameLoader.kReadInt(input);
			soundCountdown = gameLoader.kReadInt(input);
			effectSoundName = gameLoader.kReadString(input);
			ambientSoundName = gameLoader.kReadString(input);
			effectSoundId = gameLoader.kReadLong(input);
			ambientSoundId = gameLoader.kReadLong(input);

			stage = "second variable set";
			effectSoundFreq = gameLoader.kReadInt(input);
			effectSoundVariants = gameLoader.kReadInt(input);
			useEffectCountdown = gameLoader.kReadBoolean(input);
			lastNewsCharacterUID = gameLoader.kReadString(input);
			rain = gameLoader.kReadBoolean(input);
			snow = gameLoader.kReadBoolean(input);
			ltsnow = gameLoader.kReadBoolean(input);
			mud = gameLoader.kReadBoolean(input);
			moon = gameLoader.kReadBoolean(input);
			btnMenuEnabled = gameLoader.kReadBoolean(input);
			btnMenuSelected = gameLoader.kReadBoolean(input);
			btnNewsEnabled = gameLoader.kReadBoolean(input);
			btnNewsSelected = gameLoader.kReadBoolean(input);
			btnTimeEnabled = gameLoader.kReadBoolean(input);
			btnTimeSelected = gameLoader.kReadBoolean(input);
			btnLevelUpSelected = gameLoader.kReadBoolean(input);
			btnLevelUpVisible = gameLoader.kReadBoolean(input);
			btnBackEnabled = gameLoader.kReadBoolean(input);
			btnBackSelected = gameLoader.kReadBoolean(input);
			btnBackVisible = gameLoader.kReadBoolean(input);
			btnBuyEnabled = gameLoader.kReadBoolean(input);
			btnBuySelected = gameLoader.kReadBoolean(input);
			btnBuyVisible = gameLoader.kReadBoolean(input);
			btnHouseEnabled = gameLoader.kReadBoolean(input);
			btnHouseSelected = gameLoader.kReadBoolean(input);
			btnHouseVisible = gameLoader.kReadBoolean(input);
			btnRepairEnabled = gameLoader.kReadBoolean(input);
			btnRepairSelected = gameLoader.kReadBoolean(input);
			btnRepairVisible = gameLoader.kReadBoolean(input);
			btnRoomsEnabled = gameLoader.kReadBoolean(input);
			btnRoomsSelected = gameLoader.kReadBoolean(input);
			btnRoomsVisible = gameLoader.kReadBoolean(input);
			btnJobsEnabled = gameLoader.kReadBoolean(input);
			btnJobsSelected = gameLoader.kReadBoolean(input);
			btnJobsVisible = gameLoader.kReadBoolean(input);
			// Matches the second btnRepairVisible write. This value replaces the one read earlier.
			btnRepairVisible = gameLoader.kReadBoolean(input);
			btnAlmsEnabled = gameLoader.kReadBoolean(input);
			btnAlmsSelected = gameLoader.kReadBoolean(input);
			btnAlmsVisible = gameLoader.kReadBoolean(input);
			btnProceedEnabled = gameLoader.kReadBoolean(input);
			btnProceedSelected = gameLoader.kReadBoolean(input);
			btnProceedVisible = gameLoader.kReadBoolean(input);
			btnUpEnabled = gameLoader.kReadBoolean(input);
			btnUpSelected = gameLoader.kReadBoolean(input);
			btnUpVisible = gameLoader.kReadBoolean(input);
			btnDownEnabled = gameLoader.kReadBoolean(input);
			btnDownSelected = gameLoader.kReadBoolean(input);
			btnDownVisible = gameLoader.kReadBoolean(input);
			
			stage = "movement variables";
			toolTip = gameLoader.kReadString(input);
			movementOrderPicSelected = gameLoader.kReadInt(input);
			movementOrderPickX = gameLoader.kReadInt(input);
			movementOrderPickY = gameLoader.kReadInt(input);

			stage = "selected building";
			selectedBuildingName = gameLoader.kReadString(input);
			// An empty name leaves selectedBuilding unchanged rather than setting it to null. The
			// lookup goes through library, which must already be set when read runs.
			if (!selectedBuildingName.equals("")) selectedBuilding = getBuildingByName(library.getBuildingsByZOrder(), selectedBuildingName);
			
			stage = "current building";
			currentBuildingName = gameLoader.kReadString(input);
			// Same rule as selectedBuilding: an empty name keeps the current value.
			if (!currentBuildingName.equals("")) currentBuilding = getBuildingByName(library.getBuildingsByZOrder(), currentBuildingName);

			stage = "sky";
			String sSkyType = gameLoader.kReadString(input);
			// An empty name gives a null sky. An unknown name makes valueOf throw
			// IllegalArgumentException, reported with stage "sky".
			if (!sSkyType.equals("")) currentSky = SkyType.valueOf(sSkyType); else  currentSky = null;

			stage = "lighting";
			ambientLighting = gameLoader.kReadFloat(input);
			weatherOffset = gameLoader.kReadFloat(input);
			
			timerCountdown = gameLoader.kReadFloat(input);

			stage = "moonphase";
			moonX = gameLoader.kReadFloat(input);
			moonY = gameLoader.kReadFloat(input);
			moonSize = gameLoader.kReadFloat(input);
			moonPhase = gameLoader.kReadInt(input);
			totalCost = gameLoader.kReadInt(input);
			
			stage = "fourth variable set";
			String sActions = gameLoader.kReadString(input);
			
			// An empty name falls back to NOTHING. An unknown name throws and is reported at this
			// stage.
			if (!sActions.equals("")) pendingAction = actions.valueOf(sActions);
			else pendingAction = actions.NOTHING;

			String UUIDstring = gameLoader.kReadString(input);
			// A malformed string makes fromString throw, and the load is reported at stage "fourth
			// variable set".
			if (!UUIDstring.equals("")) pendingCharacterId = UUID.fromString(UUIDstring);
			else pendingCharacterId = null;

			pendingALIIndex = gameLoader.kReadInt(input);
			numRooms = gameLoader.kReadInt(input);
			panelHeight = gameLoader.kReadInt(input);
			hourCounter = gameLoader.kReadInt(input);
			elapsedTime = gameLoader.kReadFloat(input);
			
			stage = "news";
			int newsListSize;
			// Cleared first so loaded items replace the current log instead of being added after
			// it.
			clearNewsLog();
			newsListSize = gameLoader.kReadInt(input);
			Log.i("TownActivity", newsListSize + " news items");

			for (int i = 0; i < newsListSize; i++) {
				// Entries may be null because write uses writeObjectOrNull. They are added to
				// newsLog as read.
				News news = kryo.readObjectOrNull(input, News.class);
				newsLog.add(news);
			}

			String checkString = gameLoader.kReadString(input);
			// A mismatch flags TOWN_LOAD_ERROR, but loading continues and loadOK is still set.
			if (!checkString.equals("check")) {
				ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.TOWN_LOAD_ERROR,
						"Did not properly load the Town ('check' value not aligned)", null );
			}

			// Set before the build-gated tail. An exception from here on is swallowed with no log
			// and no problem state, and any tail fields not yet read keep their current values.
			loadOK = true;

			//loading Build 22 vars at end of save file
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 22) {
				stage = "Build 22 variables";
				// Read only for saves from build 22 or later. Older saves end before these fields,
				// which then keep their current values.
				btnChestEnabled = gameLoader.kReadBoolean(input);
				btnChestSelected = gameLoader.kReadBoolean(input);
				btnChestVisible = gameLoader.kReadBoolean(input);
			}

			//loading Build 30 vars at end of save file
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 30) {
				// Build 30 or later only. This group does not update stage.
				btnDLCChestEnabled = gameLoader.kReadBoolean(input);
				btnDLCChestSelected = gameLoader.kReadBoolean(input);
				btnDLCChestVisible = gameLoader.kReadBoolean(input);
			}

			//loading Build 79 vars at end of save file
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 79) {
				stage = "Build 79 variables";
				// Build 79 or later only. Order must match the last block in write.
				croneAppearCountdown = gameLoader.kReadInt(input);
				croneNumMonthsLeft = gameLoader.kReadInt(input);
				cronePaymentDescription = gameLoader.kReadString(input);
				cronePaymentDescription1 = gameLoader.kReadString(input);
			}
		}
		catch (Exception e) {
			if (!loadOK) {
				Log.i("TownActivity", "Error: " + e);

				ScreenManager.getInstance().getLibrary().exportErrorLog(e);
				ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.TOWN_LOAD_ERROR,
						"Did not properly load the Town (" + stage + ") ... " + e, e.getStackTrace());
			}

		}
	}

    public class KeyboardInputProcessor implements InputProcessor {
        @Override
        public boolean keyDown(int keyCode) {
            Log.i("TownActivity", "key pressed: " + keyCode);
            Boolean handled = false;
            // ESCAPE and ENTER skip the shortcut keys and are only used to answer tips, dialogs
            // and activities.
            if (keyCode != Keys.ESCAPE && keyCode != Keys.ENTER) {
                if (keyCode == Keys.F11) {
                    library.playSound("buttonClick");
                    // fullScreen must be set before F11 is pressed, or unboxing it throws.
                    setFullScreen(!fullScreen);
                    return true;
                }
                // This cheat exists only in beta builds and needs a house, since the items go to
                // the storage chest.
                if (keyCode == Keys.F7 && Library.BETA_RELEASE) {
                    library.playSound("dong");
                    if (library.houseType != houseTypes.NONE) {
                        library.addXItemsToStorage("I0070", 25);
                        showConfirmDialog("25 mushrooms have been added to your storage chest", true);
                    } else {
                        showConfirmDialog("You have to have a house first in order to put mushrooms in storage", true);
                    }
                    return true;
                }
                if (keyCode == Keys.F1) {
                    if (!library.doingTutorial && !isDialogOpen()) {
                        // F1 only queues the save. In the tutorial or with a dialog open, F1 falls
                        // through unconsumed.
                        pendingAction = actions.SAVE;
                        return true;
                    }
                } else if (keyCode >= Keys.NUM_0 && keyCode <= Keys.NUM_9) {
                    if (!isDialogOpen()) {
                        // NUM_1..NUM_9 pick the first nine party members, NUM_0 the tenth
                        int index = keyCode == Keys.NUM_0 ? 9 : keyCode - Keys.NUM_1;
                        if (cListView != null) {
                            cListView.unselect();
                            // The selection is cleared even when the number is beyond the list, so
                            // an out-of-range key leaves nothing selected.
                            if (cListView.numItems() >= index + 1) {
                                cListView.select(index);
                            }
                        }
                        return true;
                    }
                } else if (keyCode >= Keys.A && keyCode <= Keys.D) {
                    if (!isDialogOpen()) {
                        // A..D pick the first four NPCs
                        int index = keyCode - Keys.A;
                        if (npcListView != null) {
                            npcListView.unselect();
                            if (npcListView.numItems() >= index + 1) {
                                npcListView.select(index);
                            }
                        }
                        return true;
                    }
                }
            } else if (tipWindow.isVisible() && mustConfirmTip) {
                mustConfirmTip = false;
                tipWindow.hide();
                return true;
            }
            // While the confirm dialog waits for an answer it swallows every key: ENTER answers
            // OK, ESCAPE answers CANCEL, and both hide it and run the pending action with that
            // result.
            if (confirmDialog.isVisible() && waitForConfirm) {
                if (keyCode == Keys.ENTER) {
                    Log.i("TownActivity", "ENTER for confirmDialog");
                    confirmResult = ConfirmDialog.results.OK;
                    confirmDialog.hide();
                    handlePendingAction();
                    return true;
                } else if (keyCode == Keys.ESCAPE) {
                    Log.i("TownActivity", "ESCAPE for confirmDialog");
                    confirmResult = ConfirmDialog.results.CANCEL;
                    confirmDialog.hide();
                    handlePendingAction();
                    return true;
                }
                return true;
            }
            if (!isDialogOpen()) {
                if (keyCode == Keys.ENTER) {
                    if (!library.doingTutorial) {
                        if (tipWindow.isVisible() && mustConfirmTip) {
                            mustConfirmTip = false;
                            tipWindow.hide();
                            return true;
                        }
                    }
                    // During the tutorial, ENTER activates an activity only while the tutorial
                    // waits for the drinking or room choice.
                    if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseRoom) {
                        for (int i = 0; i < numAlis; i++) {
                            if (ali[i] != null) {
                                if (ali[i].isEnabled()) {
                                    if (ali[i].selected) {
                                        Log.i("TownActivity", "selected activity is " + ali[i].activity.toString());
                                        // RECRUIT always goes to the selected NPC. Other
                                        // activities use the selected party member, or the NPC
                                        // when no party member is selected.
                                        if (cListView.selected() != null && ali[i].activity != CharacterStats.activities.RECRUIT) {
                                            activateALI(i, cListView.selected().getCharacter());
                                        } else {
                                            if (npcListView.selected() != null) {
                                                activateALI(i, npcListView.selected().getCharacter());
                                            }
                                        }
                                        // The activity is deselected even when no character was
                                        // selected and nothing was activated.
                                        ali[i].selected = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // handle selected char
            if (keyCode == Keys.I) {
                if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog || tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies) {
                    if (cListView != null) {
                        if ((cListView.selected() != null)) {
                            selectCharacterInfo(characters.getPlayers(), cListView.selected().getCharacter());
                            handled = true;
                        }
                    }
                    if (!handled) {
                        // With no party member selected, the main player's info is shown.
                        selectCharacterInfo(characters.getPlayers(), characters.getMainPlayer());
                    }
                }
                // I, V and Q are consumed even when the tutorial blocks their action.
                return true;
            } else if (keyCode == Keys.V) {
                // handle selected NPC
                if (!library.doingTutorial) {
                    if (npcListView != null) {
                        // The NPC info dialog opens only while there are recruitable characters.
                        if (library.getNPCs().getRecruitableCharacters().size() > 0) {
                            if ((npcListView.selected() != null)) {
                                selectCharacterInfo(library.getNPCs().getRecruitableCharacters(), npcListView.selected().getCharacter());
                            }
                        }
                    }
                }
                return true;
            } else if (keyCode == Keys.Q) {
                if (!library.doingTutorial) {
                    selectMenu();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean keyUp(int keyCode) {
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            return false;
        }

        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            return false;
        }

        @Override
        public boolean mouseMoved(int x, int y) {
            mouseX = x;
            mouseY = y;
            // The pointer position is kept for scrolled(), which gets no coordinates. Returning
            // false lets other processors see the move too.
            return false;
        }

        @Override
        public boolean scrolled(float amountX, float amount) {
            int tempX, tempY;
            if (cListView != null) {
                // Scrolling is ignored while the party list is being dragged.
                if (cListView.isPanning()) {
                    return false;
                }
            }
            if (!isDialogOpen()) {
                // tempX is the left edge of the right panel on screen, and tempY is the edge of
                // the top panel. Only the one that matches the panel layout is kept; the other is
                // set to 0.
                tempX = (int) (myWindowWidth - (rightPanelTexture.getRegionWidth() * uiWScale));
                if (!usingWideRightPanel) {
                    tempY = (int) (myWindowHeight - (topPanelTexture.getRegionHeight() * uiScale));
                    tempX = 0;
                } else {
                    tempY = 0;
                }
                if (currentBuilding != null) {
                    if (currentBuilding.action == Building.Actions.JOBS) {
                        if (tipWindow != null) {
                            if (tipWindow.isVisible()) {
                                tipWindow.hide();
                            }
                        }
                        // In the jobs building, scrolling outside the panel moves the jobs list
                        // one step per event. A zero amount does nothing.
                        if ((usingWideRightPanel && mouseX <= tempX) || (!usingWideRightPanel && mouseY <= tempY)) {
                            if (amount < 0) {
                                pendingAction = actions.UP;
                                handlePendingAction();
                                return true;
                            } else if (amount > 0) {
                                pendingAction = actions.DOWN;
                                handlePendingAction();
                                return true;
                            }
                        }
                    }
                }
                if (cListView != null) {
                    if (cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL) {
                        if (mouseX > tempX) {
                            // Each scroll notch pans the party list 15 pixels, for example amount
                            // 1 pans by -15.
                            cListView.pan(0, 0, 0, -amount * 15);
                            return true;
                        }
                    } else {
                        if (mouseY > tempY) {
                            cListView.pan(0, 0, -amount * 15, 0);
                        }
                    }
                }
            }
            return false;
        }
    }

	public class GestureHandlerInfo implements GestureDetector.GestureListener {

		@Override
		public boolean tap(float x, float y, int count, int button) {
			Log.i("TownActivity", "Pointer x/y: " + x + ", " + y);
			// Gesture y runs down from the top, but the hit tests take y up from the bottom. For
			// example, a tap at y=100 in a 600-high window is tested at y=500.
			Vector3 pointerLoc = new Vector3(x,myWindowHeight-y,0);
			Vector2 pointerLoc2 = new Vector2(x,y);
			// Taps do not touch tips while the tutorial runs. Those taps fall through to the
			// confirm dialog check.
			if ( (tipWindow != null) && ! library.doingTutorial &&tipWindow.isVisible())
			{
				// mustConfirmTip is a Boolean unboxed here, so it must be non-null whenever
				// tipWindow is visible. While confirmation is required, every tap is consumed, and
				// only a tap on the checkbox closes the tip.
				if(mustConfirmTip)
				{
					if (tipWindow.isOverCheckbox(pointerLoc.x, pointerLoc.y))
					{
						tipWindow.setChecked(!tipWindow.getChecked());
						Log.i("TownActivity", "Clicked message checkbox");
						library.playSound("button1");
						tipWindow.hide();
						mustConfirmTip = false;
					}
					return true;
				}
				else if(tipWindow.isAutoHideGoing())
				{
					// An auto-hiding tip closes on any tap and restarts the countdown at 5. The
					// tap is not consumed, so it can still reach the confirm dialog.
					noSpeechTimerCountdown = 5;
					tipWindow.hide();
					Log.i("TownActivity", "hiding tipWindow");
				}
			}
			
			
			
			// confirmDialog is not null-checked, so it must exist before taps arrive. While it is
			// visible, it swallows every tap, even one outside its buttons.
			if ( confirmDialog.isVisible() )
			{
				if (confirmDialog.isOverOKButton(pointerLoc.x, pointerLoc.y) ) {
					// The result is stored before handlePendingAction runs, and the dialog is
					// already hidden by then.
					confirmResult = ConfirmDialog.results.OK;
					confirmDialog.hide();
					handlePendingAction();
					return true;
				} 
				else if (confirmDialog.isOverCancelButton(pointerLoc.x, pointerLoc.y)) {
					confirmResult = ConfirmDialog.results.CANCEL;
					library.playSound("close");
					confirmDialog.hide();
					handlePendingAction();
				}
				return true;
			}
			
			return false;
		}

		@Override
		public boolean longPress(float x, float y) {
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
					
				
			Log.i("TownActivity", "Fling ... " + velocityX + ", " + velocityY);
			
			if ( (ciDialog != null) && !ciDialog.needToCloseDialog())
			{
				// Only flings that are mainly horizontal and faster than 500 in either direction
				// change the character. A fling to the left goes to the next one.
				if ( Math.abs(velocityX) > Math.abs(velocityY) )
				{
					if(velocityX < -500)
					{
						ciDialog.moveToNext();
					}
					else if(velocityX > 500)
					{
						ciDialog.moveToPrevious();
					}
				}
			}
			
			// Returns false so the fling is not reported as consumed.
			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			return false;
		}

		@Override
		public boolean panStop(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean zoom(float initialDistance, float distance) {
			return false;
		}

		@Override
		public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
			return false;
		}

		@Override
		public void pinchStop() {
		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			return false;
		}
	}
	
	public class KeyboardInputProcessorInfo implements InputProcessor {

		@Override
		public boolean keyDown(int keycode) {
			Log.i("TownActivity", "KeyboardInputProcessorInfo - key pressed: " + keycode);
			
			// F11 is checked before any dialog, so full screen toggles whatever is open.
			if(keycode == Keys.F11 )
			{      		       		
				library.playSound("buttonClick");		     	
	     		setFullScreen(!fullScreen);
	     		return true;
			}

			if(ciDialog != null )
			{
				if (ciDialog.isVisible()) {
					if(keycode == Keys.ESCAPE || keycode == Keys.ENTER)
					{
						Log.i("TownActivity", "telling ciDialog to close");
						// If dataDialog is open on top of ciDialog, ESC/ENTER closes dataDialog
						// first.
						if(dataDialog == null || !dataDialog.isVisible())
						{
							ciDialog.markAsNeedToClose();
						}
						else
						{
							dataDialog.markAsNeedToClose();
						}
						return true;
					}
					else if(keycode == Keys.DPAD_RIGHT)
					{
						ciDialog.moveToNext();
						return true;
					}
					else if(keycode == Keys.DPAD_LEFT)
					{
						ciDialog.moveToPrevious();
						return true;
					}
					else if(keycode == Keys.DPAD_UP)
					{
						ciDialog.nextPage();
						return true;
					}
					else if(keycode == Keys.DPAD_DOWN)
					{
						ciDialog.previousPage();
						return true;
					}
				}
			}
			
			// Tips ignore keys during the tutorial. Otherwise any key closes a visible tip and is
			// consumed. When confirmation is required, only ESC/ENTER close it and toggle the
			// checkbox.
			if(tipWindow != null &&  !library.doingTutorial )
			{
				if (tipWindow.isVisible() ) {
					// It is assumed that any other keypress will dismiss the
					// currently visible callout and allow
					// the appropriate state to advance.
					
					if(mustConfirmTip)
					{
						if(keycode == Keys.ESCAPE || keycode == Keys.ENTER)
						{
							tipWindow.setChecked(!tipWindow.getChecked());
							Log.i("TownActivity", "Clicked tutorial checkbox");
							tipWindow.hide();
							mustConfirmTip = false;
						}
					}
					else
					{
						tipWindow.hide();
					}
					
					return true;
				}
			}
			
			if(upDialog != null )
			{
				if (upDialog.isVisible()) {
					
					if(keycode == Keys.BACK)
					{
						upDialog.previousPage();
						return true;
					}
					
					if(keycode == Keys.I && upDialog.currentPanel != UpgradeWindow.panels.NAME_CHARACTER )
					{
						ArrayList<CharacterRenderer> chars = new ArrayList<CharacterRenderer>();
						chars.add(upDialog.currentCharacter);
						selectCharacterInfo(chars, upDialog.currentCharacter); 
						return true;
					}
				}
			}
			
			if(conDialog != null )
			{
				if (conDialog.isVisible()) {
					
					if(keycode== Keys.ESCAPE)
					{
						conDialog.markAsNeedToClose();
						return true;
					}
					else if(keycode == Keys.ENTER)
					{
						conDialog.markAsNeedToClose();
						return true;
					}
				}
			}
			
			if(stDialog != null )
			{
				if (stDialog.isVisible()) {
					
					if(keycode== Keys.ESCAPE || keycode == Keys.ENTER)
					{
						// While code entry is showing, ESC/ENTER go to ceDialog, and the settings
						// dialog stays open.
						if(stDialog.showingCodeEntry)
						{
							if(keycode== Keys.ESCAPE)
							{
								ceDialog.backOut();
								return true;
							}
							else if(keycode == Keys.ENTER)
							{
								ceDialog.selectOK();
								return true;
							}
						}
						
						stDialog.markAsNeedToClose();
						return true;
					}
				}
			}
			
			if(newsDialog != null )
			{
				if (newsDialog.isVisible()) {
					
					if(keycode== Keys.ESCAPE)
					{
						newsDialog.markAsNeedToClose();
						return true;
					}
					else if(keycode == Keys.ENTER)
					{
						newsDialog.markAsNeedToClose();
						return true;
					}
				}
			}
			
			if(rpDialog != null )
			{
				if (rpDialog.isVisible()) {
					
					if(keycode== Keys.ESCAPE)
					{
						rpDialog.markAsNeedToClose();
						return true;
					}
					else if(keycode == Keys.ENTER)
					{
						// ENTER repairs everything and leaves the window open.
						rpDialog.repairAllInventoryItems();
						return true;
					}
				}
			}
			
			if(bsDialog != null )
			{
				if (bsDialog.isVisible()) {
					
					if(keycode== Keys.ESCAPE)
					{
						bsDialog.markAsNeedToClose();
						return true;
					}
					else if(keycode == Keys.ENTER)
					{
						bsDialog.markAsNeedToClose();
					}
				}
			}
			
			// Every key reaches this point as consumed, so keyDown always returns true.
			return true;
		}

		@Override
		public boolean keyTyped(char character) {
			return false;
		}

		@Override
		public boolean keyUp(int keycode) {
			return false;
		}

		@Override
		public boolean mouseMoved(int x, int y) {
			// These stored positions decide which half of a split dialog the wheel scrolls.
			if(upDialog != null )
			{
				upDialog.mouseX = x;
				upDialog.mouseY = y;
			}
			
			mouseX = x;
			mouseY = y;
			
			return false;
		}

		@Override
		public boolean scrolled(float amountX, float amount) {
			// Only the first visible dialog in this chain scrolls. signum makes each event move by
			// a fixed step whatever the amount, so 0.1 per notch here, and an amount of 0 moves
			// nothing.
			if ( (ciDialog != null) && ciDialog.isVisible()) {
				float currentPos = ciDialog.getScrollbar();
				
				ciDialog.setScrollbar(currentPos + 0.1f * Math.signum(amount));
			}
			else if ( (stDialog != null) && stDialog.isVisible()) {
				float currentPos = stDialog.getScrollbar();
				
				stDialog.setScrollbar(currentPos + 0.25f * Math.signum(amount));
			}
			else if ( (dataDialog != null) && dataDialog.isVisible()) 
			{
				float currentPos = dataDialog.getScrollbar();
				
				dataDialog.setScrollbar(currentPos + 0.25f * Math.signum(amount));
			} 
			else if ( (upDialog != null) && upDialog.isVisible()) 
			{
				float currentPos = upDialog.getScrollbar();
				Log.i("TownActivity", "sbp=" + currentPos);
				
				// upDialog splits by its own tracked mouseX against its own width. conDialog and
				// bsDialog split by the activity's mouseX against the window width.
				if(upDialog.mouseX > upDialog.getWidth()*0.5f)
				{
					upDialog.setScrollbar(currentPos + upDialog.scrollRateRight * Math.signum(amount));
				}
				else
				{
					upDialog.setScrollbar(currentPos + upDialog.scrollRateLeft * Math.signum(amount));
				}
			}
			else if ( (conDialog != null) && conDialog.isVisible()) {
				if(mouseX > myWindowWidth*0.5f)
				{
					float currentPos = conDialog.getScrollbar(false);
					conDialog.setScrollbar(currentPos + conDialog.scrollRateRight * Math.signum(amount), false);
				}
				else
				{
					float currentPos = conDialog.getScrollbar(true);
					conDialog.setScrollbar(currentPos + conDialog.scrollRateLeft * Math.signum(amount), true);
				}
			}
			else if ( (newsDialog != null) && newsDialog.isVisible()) {
				
				float currentPos = newsDialog.getScrollbar();
				
				newsDialog.setScrollbar(currentPos + 0.1f * Math.signum(amount));
			}
			else if ( (bsDialog != null) && bsDialog.isVisible()) {
				if(mouseX > myWindowWidth*0.5f)
				{
					float currentPos = bsDialog.getScrollbar(false);
					bsDialog.setScrollbar(currentPos + bsDialog.scrollRateRight * Math.signum(amount), false);
				}
				else
				{
					float currentPos = bsDialog.getScrollbar(true);
					bsDialog.setScrollbar(currentPos + bsDialog.scrollRateLeft * Math.signum(amount), true);
				}
			}
			else if ( (lootDialog != null) && lootDialog.isVisible()) {
				
				float currentPos = lootDialog.getScrollbar();
				
				lootDialog.setScrollbar(currentPos + 0.25f * Math.signum(amount));
			}
			else if ( (rpDialog != null) && rpDialog.isVisible()) {
				
				float currentPos = rpDialog.getScrollbar();
				
				rpDialog.setScrollbar(currentPos + 0.25f * Math.signum(amount));
			}
			else if ( (gateDialog != null) && gateDialog.isVisible()) {
				
				float currentPos = gateDialog.getScrollbar();
				
				gateDialog.setScrollbar(currentPos + 0.25f * Math.signum(amount));
			}
			else if ( (tipWindow!=null) && tipWindow.isVisible()) {
				
				// Scrolling while only a tip is visible dismisses the tip.
				tipWindow.hide();
			}
			
			// Scroll is always consumed, even when nothing is visible.
			return true;
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			return false;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			return false;
		}
	}

	/**
	 * Dispatches a tap to the first matching layer: the character selector, the confirm dialog,
	 * tips, the tutorial, top buttons, lists, then the map or the current building.
	 */
	public class GestureHandler implements GestureDetector.GestureListener {
		@Override
		public boolean tap(float x, float y, int count, int button) {

			Log.i("TownActivity","Pointer x/y: "+x+", "+y);
			// Gesture coordinates have their origin at the top left, while the sprite and dialog
			// hit tests use a bottom-left origin, so y is flipped. For example, with a window
			// height of 720, a tap at y=100 becomes point.y=620. pixelPoint keeps the raw values
			// for the repeat-tap comparison against lastGridClicked.
			Vector3 point = new Vector3(x,myWindowHeight-y,0);
			Vector2 pixelPoint = new Vector2(x,y);

			// Character selector of the info dialog
			if (ciDialog != null && ciDialog.showingCharacterSelector) {
				// Until the selector is set up, taps are swallowed without effect. While it is
				// showing, nothing else on screen reacts.
				if (ciDialog.characterSelectorSetUp) {
					CharacterRenderer cri = tipWindow.getCharacterClicked(x, y);
					if (cri != null) {
						library.playSound("close");
                        ciDialog.needToCloseCharacterSelector = true;
                        ciDialog.inventoryClicked(ciDialog.getSelectedInventoryId(), CharacterInfoDialog.inventoryActions.GIVE, cri);
                        ciDialog.refreshPage();
					}
				}
				return true;
			}

			// The confirm dialog is modal. Every tap is consumed, and only OK or Cancel act.
			// confirmResult is set before handlePendingAction so that call can read it.
			if (confirmDialog.isVisible()) {
				if (confirmDialog.isOverOKButton(point.x, point.y)) {
					confirmResult = ConfirmDialog.results.OK;
					confirmDialog.hide();
					handlePendingAction();
					return true;
				} else if (confirmDialog.isOverCancelButton(point.x, point.y)) {
					confirmResult = ConfirmDialog.results.CANCEL;
					library.playSound("close");
					confirmDialog.hide();
					handlePendingAction();
				}
				return true;
			}

			if (tipWindow != null && !library.doingTutorial && tipWindow.isVisible()) {
				// A tip that must be confirmed is dismissed only through its checkbox. All other
				// taps are swallowed until then.
				if (mustConfirmTip) {
					if (tipWindow.isOverCheckbox(point.x, point.y)) {
						tipWindow.setChecked(!tipWindow.getChecked());
						Log.i("TownActivity","Clicked message checkbox");
						library.playSound("button1");
						tipWindow.hide();
						mustConfirmTip = false;
					}
					return true;
				} else if (tipWindow.isAutoHideGoing()) {
					noSpeechTimerCountdown = 5;
					tipWindow.hide();
					Log.i("TownActivity", "hiding tipWindow");
					// let it go through and do its business below.
				}
			}
			// With no required action, the tutorial tip works as a pager. The checkbox toggles,
			// the back button steps tutorialIndex down, and any other tap steps it up.
			// tipWindowRefreshed is cleared so the next page is drawn.
			if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.NONE) {
				if (tipWindow.isOverCheckbox(point.x, point.y)) {
					tipWindow.setChecked(!tipWindow.getChecked());
					Log.i("TownActivity","Clicked tutorial checkbox");
					library.playSound("button1");
				} else {
					tutorialWentBack = false;
					if (tipWindow.isOverBackButton(point.x, point.y)) {
						tutorialIndex--;
						tutorialWentBack=true;
						tipWindowRefreshed = false;
						Log.i("TownActivity","Clicked tutorial button");
						library.playSound("button1");
					} else {
						tipWindowRefreshed = false;
						tutorialIndex++;
						tipWindow.hide();
						library.playSound("button2");
					}
				}
				return true;
			}

			if (!library.doingTutorial) {
				if (btnFullScreen.getBoundingRectangle().contains(point.x, point.y)) {
					library.playSound("buttonClick");
					Log.i("TownActivity", "fullScreenButton.clicked("+ !fullScreen+")", false);
					fullScreen = !fullScreen;
					setFullScreen(fullScreen);
					return true;
				}

				// Select an ALI
				Log.i("TownActivity","numAlis="+numAlis);
				// Null slots are skipped. A disabled slot is only logged and does not consume the
				// tap.
				for (int pendingALIIndex = 0; pendingALIIndex < numAlis; pendingALIIndex++) {
					if (ali[pendingALIIndex] != null) {
						if (ali[pendingALIIndex].isEnabled()) {
							if (ali[pendingALIIndex].isOverBox(point.x, point.y)) {
								Log.i("TownActivity","clicked Activity item #"+pendingALIIndex);
								handleActivityTap(pendingALIIndex);
								return true;
							}
						} else {
							Log.i("TownActivity","ali #"+pendingALIIndex+" is not enabled");
						}
					}
				}
			}

			if (!library.doingTutorial) {
				if (btnTimeEnabled && btnTime.getBoundingRectangle().contains(point.x, point.y)) {
					pendingAction = actions.PROMPT_ADVANCE_MONTH;
					btnTimeSelected = true;
					library.playSound("open");
					handlePendingAction();
					return true;
				}
				if (btnMenuEnabled && btnMenu.getBoundingRectangle().contains(point.x, point.y)) {
					pendingAction = actions.MENU;
					btnMenuSelected = true;
					library.playSound("open");
					handlePendingAction();
					return true;
				}
				if (btnNewsEnabled && btnNews.getBoundingRectangle().contains(point.x, point.y)) {
					pendingAction = actions.NEWS;
					btnNewsSelected = true;
					library.playSound("open");
					handlePendingAction();
					return true;
				}
				if (btnLevelUpVisible && btnLevelUp.getBoundingRectangle().contains(point.x, point.y)) {
					pendingAction = actions.LEVEL_UP;
					btnLevelUpSelected = true;
					handlePendingAction();
					return true;
				}
			}

			// During the tutorial, the character list responds only while it waits for
			// openCharacterInfoDialog.
			if ((!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog) &&
					cListView != null && cListView.isOverBox(point.x, point.y)) {

				// a second tap on the same spot opens the character's info, otherwise the tap goes to the list.
				if (Math.abs(pixelPoint.x-lastGridClicked.x)<=5&&Math.abs(pixelPoint.y-lastGridClicked.y)<=5) {
					cListView.longPress(point.x, point.y);
					if (cListView.longPressed()!=null) {
						selectCharacterInfo(characters.getCharacters(), cListView.longPressed().getCharacter());
					}
					// The long-press result is cleared at once so a later tap does not reopen the
					// same character.
					cListView.clearLongPressed();
				} else {
					cListView.tap(point.x, point.y, count, button);
				}
				toolTip = "Long-press on a character to view their stats. Drag them to slot to an activity.";
				lastGridClicked = pixelPoint;
				Log.i("TownActivity","lastGridClicked x/y: "+ lastGridClicked.x+", "+lastGridClicked.y);
				return true;
			}

			// Any exception in the NPC list check, including a null longPressed(), is swallowed.
			// The tap then falls through to the building checks below instead of being consumed.
			try {
				if (!library.doingTutorial && npcListView != null && npcListView.visible&&library.getNPCs().getRecruitableCharacters() != null &&
						npcListView.isOverBox(point.x, point.y)) {

					// a second tap on the same spot opens the character's info, otherwise the tap goes to the list.
					if (Math.abs(pixelPoint.x - lastGridClicked.x) <= 5 && Math.abs(pixelPoint.y - lastGridClicked.y) <= 5) {
						npcListView.longPress(point.x, point.y);
						if (library.getNPCs().getRecruitableCharacters().size() > 0 &&
							npcListView.longPressed().getCharacter() != null) {
							selectCharacterInfo(library.getNPCs().getRecruitableCharacters(), npcListView.longPressed().getCharacter());
						}
						npcListView.clearLongPressed();
					} else {
						npcListView.tap(point.x, point.y, count, button);
					}
					toolTip = "Long-press on a character to view their stats. Drag them to the RECRUIT slot to hire them.";
					lastGridClicked = pixelPoint;
					return true;
				}
			} catch (Exception e) {
				// ignore.  don't care.
			}

			Log.i("TownActivity","x/y: "+point.x+", "+point.y);
			// This is the map offset in screen units. For example, a bottom panel 90 high at
			// uiScale 1.5 gives buttonArea (90+10)*1.5 = 150. A left panel 205 wide at uiScale 2
			// gives leftPanelWidth (205-5)*2 = 400.
			float buttonArea = (bottomPanelTexture.getRegionHeight()+10)*uiScale;
			float leftPanelWidth = ((leftPanelTexture.getRegionWidth()-5)*uiScale);
			if (currentBuilding == null) {
				if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.enterTavern ||
						tutorialWaitingForAction == TutorialObject.actionsRequired.enterMerchant ||
						tutorialWaitingForAction == TutorialObject.actionsRequired.enterInn ||
						tutorialWaitingForAction == TutorialObject.actionsRequired.enterGate) {
					// only when not in a building...
					Building oldSelectedBuilding = selectedBuilding;
					// Each tap on the town clears the selection, the glows and the tooltip, so
					// tapping empty ground deselects.
					selectedBuilding = null;
					hideAllBuildingGlows();
					toolTip = "";
					for (Building b : clickableBuildingList) {
						// The hit box runs from 20% of the building's height below b.y to 80%
						// above it, and covers only the inner 10% to 90% of its width. For
						// example, b.x=20, b.w=10 and relativeWindowWidth=10 accept x -
						// leftPanelWidth from 210 to 290. The first building in list order that
						// matches wins.
						if (point.y - buttonArea <= (b.y + b.h * 0.8f) * relativeWindowHeight && point.y - buttonArea >= (b.y - b.h * 0.2f) * relativeWindowHeight &&
							point.x - leftPanelWidth <= (b.x + b.w * 0.9f) * relativeWindowWidth && point.x - leftPanelWidth >= (b.x + b.w * 0.1f) * relativeWindowWidth) {
							selectedBuilding = b;
							Log.i("TownActivity", "Clicked building "+b.name + " x="+(b.x*relativeWindowWidth)+
									" x1="+((b.x+b.w)*relativeWindowWidth)+
									" y="+((b.y*relativeWindowHeight)+buttonArea)+" y1="+((b.y+b.h)*relativeWindowHeight+buttonArea));
							toolTip = b.tooltip;
							library.playSound("tap");
							break;
						}
					}
					// A building is entered only when the same building is tapped twice in a row.
					// The first tap just selects it. During the tutorial, only the building named
					// for the awaited action counts, and the gate step accepts either "bridge" or
					// "gate_sign".
					if (selectedBuilding!=null && oldSelectedBuilding!=null) {
						Log.i("TownActivity", "action=" + selectedBuilding.action+" oldSelectedBuilding="+oldSelectedBuilding.name+
								" tutorialWaitingForAction=" + tutorialWaitingForAction.toString());
						if (selectedBuilding == oldSelectedBuilding && (!library.doingTutorial ||
								(tutorialWaitingForAction == TutorialObject.actionsRequired.enterTavern && selectedBuilding.name.equals("tavern")) ||
								(tutorialWaitingForAction == TutorialObject.actionsRequired.enterMerchant && selectedBuilding.name.equals("merchant")) ||
								(tutorialWaitingForAction == TutorialObject.actionsRequired.enterInn && selectedBuilding.name.equals("hotel")) ||
								(tutorialWaitingForAction == TutorialObject.actionsRequired.enterGate && selectedBuilding.name.equals("bridge")) ||
								(tutorialWaitingForAction == TutorialObject.actionsRequired.enterGate && selectedBuilding.name.equals("gate_sign"))
						)) {
							library.playSound("open");
							currentBuilding = selectedBuilding;
							btnBackEnabled = true;
							btnBackSelected = false;
							btnBackVisible = true;
							setupBuilding(selectedBuilding.action);
						}
					}
				}

			} else {
				// inside a building...
				if ((!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.exitBuilding) &&
						btnBackEnabled && btnBack.getBoundingRectangle().contains(point.x, point.y)) {
					if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.exitBuilding) {
						tutorialActionTaken = TutorialObject.actionsRequired.exitBuilding;
					}
					btnBackSelected = true;
					pauseCountdown = 0.15f;
					pendingAction = actions.BACK;
					tipWindow.hide();
					library.playSound("close");
					// Leaving a building restores the effect sound to full volume.
					if (effectSound!=null) {
						effectSound.setVolume(effectSoundId, 1);
					}
					if (tipWindow.isAutoHideGoing()) {
						noSpeechTimerCountdown = 5;
						tipWindow.hide();
						Log.i("TownActivity", "hiding tipWindow");
						// let it go through and do its business below.
					}

				}
				if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.startBuySell) {
					if (btnBuyEnabled && btnBuy.getBoundingRectangle().contains(point.x, point.y)) {
						if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.startBuySell) {
							tutorialActionTaken = TutorialObject.actionsRequired.startBuySell;
						}
						btnBuySelected = true;
						pauseCountdown = 0.15f;
						if (currentBuilding.action == Building.Actions.FAIR_MERCHANT) {
							pendingAction = actions.BUY_SELL_FAIR;
						} else {
							pendingAction = actions.BUY_SELL;
						}
						library.playSound("open");
						return true;
					}
				}
				if (!library.doingTutorial) {
					// These buttons do not return. If their areas overlap, the last match sets
					// pendingAction.
					if (btnUpEnabled && btnUp.getBoundingRectangle().contains(point.x, point.y)) {
						btnUpSelected = true;
						pauseCountdown = 0.15f;
						pendingAction = actions.UP;
						library.playSound("tap");
					}
					if (btnDownEnabled && btnDown.getBoundingRectangle().contains(point.x, point.y)) {
						btnDownSelected = true;
						pauseCountdown = 0.15f;
						pendingAction = actions.DOWN;
						library.playSound("tap");
					}

					if (btnRepairEnabled && btnRepair.getBoundingRectangle().contains(point.x, point.y)) {
						btnRepairSelected = true;
						pauseCountdown = 0.15f;
						pendingAction = actions.REPAIR;
						library.playSound("open");
					}
					if (btnChestEnabled && btnChest.getBoundingRectangle().contains(point.x, point.y)) {
						btnChestSelected = true;
						pauseCountdown = 0.15f;
						pendingAction = actions.OPEN_CHEST;
						library.playSound("open");
					}
					if (btnDLCChestEnabled && btnDLCChest.getBoundingRectangle().contains(point.x, point.y)) {
						btnDLCChestSelected = true;
						pauseCountdown = 0.15f;
						pendingAction = actions.OPEN_DLC_CHEST;
						library.playSound("open");
					}
					// Gate checks run in a fixed order. First, a severe carry load blocks. Then a
					// missing class blocks, then a missing ability. After that, any collected
					// advice asks for confirmation. Otherwise the gate dialog opens directly.
					if (btnProceedEnabled && btnProceed.getBoundingRectangle().contains(point.x, point.y)) {
						Boolean carryWeightSevere = false;
						Boolean carryWeightModerate = false;
						Boolean noWeapons = false;
						Boolean diseased = false;
						Boolean paladinNotHappy = false;
						Boolean needsSkill = false;
						Boolean needsClass = false;
						if (library.getActiveQuest() != null) {
							// An ability requirement prefixed "X:" is not checked against the
							// party.
							if (!library.getActiveQuest().getQuest().requiresAbility.equals("") && !library.getActiveQuest().getQuest().requiresAbility.startsWith("X:")) {
								needsSkill = true;
							}
							if (!library.getActiveQuest().getQuest().requiresClass.equals("")) {
								needsClass = true;
							}
						}

						// needsCrystal stays true unless some slotted character has one. It is
						// only reported when the highest slotted level is 3 or more.
						Boolean needsCrystal = true;
						CharacterRenderer paladinRenderer = null;
						int numGoingThroughGate = 0;
						int highestLevel = 0;
						for (int i=0;i<numAlis;i++) {
							if (ali[i].getCharacter()!=null) {
								Log.i("TownActivity",ali[i].getCharacter().stats.getCharacterName()+" is slotted in GATE");
								numGoingThroughGate++;
								if (ali[i].getCharacter().stats.level>highestLevel) {
									highestLevel=ali[i].getCharacter().stats.level;
								}
								// A ratio of 1 or more blocks the gate. 0.75 or more only adds
								// advice, and a severe load also counts as moderate.
								float carryRatio = ali[i].getCharacter().stats.carryWeight/ali[i].getCharacter().stats.maxCarryWeight;
								if (carryRatio>=1) {
									carryWeightSevere=true;
								}
								if (carryRatio>=0.75f) {
									carryWeightModerate=true;
								}
								if (!ali[i].getCharacter().hasWeapon(true)) {
									noWeapons = true;
								}
								if (ali[i].getCharacter().hasCrystal()) {
									needsCrystal = false;
								}
								if (ali[i].getCharacter().stats.isDiseased()) {
									diseased = true;
								}
								if (ali[i].getCharacter().stats.classType== CharacterStats.classTypes.PALADIN&&
										ali[i].getCharacter().stats.level>=3&&
										!ali[i].getCharacter().stats.hasSkill("S0677")&&
										ali[i].getCharacter().stats.hasAbilityRequiresDevout()) {
									paladinNotHappy = true;
									paladinRenderer = ali[i].getCharacter();
								}
								// needsSkill and needsClass are cleared as soon as any one slotted
								// character meets the requirement.
								if (library.getActiveQuest() != null) {
									if (!library.getActiveQuest().getQuest().requiresAbility.equals("") && !library.getActiveQuest().getQuest().requiresAbility.startsWith("X:")) {
										Ability neededAbility = library.getAbilityFromLibrary(library.getActiveQuest().getQuest().requiresAbility);
										if (neededAbility != null) {
											Log.i("TownActivity", "quest requires ability " + neededAbility.name + " " + library.getActiveQuest().getQuest().requiresAbility);
											if (ali[i].getCharacter().stats.hasAbility(library.getActiveQuest().getQuest().requiresAbility)) {
												Log.i("TownActivity", ali[i].getCharacter().stats.getCharacterName() + " doesn't have it");
												needsSkill = false;
											}
										}
									}
									// requiresClass is matched by substring containment of the
									// character's class designator.
									if (!library.getActiveQuest().getQuest().requiresClass.equals("") && library.getActiveQuest().getQuest().requiresClass.contains(ali[i].getCharacter().stats.getClassDesignator())) {
										needsClass = false;
									}
								}
							}
						}
						String companions = "";
						if (numGoingThroughGate>1) {
							companions = " or some of yer companions";
						}
						if (carryWeightSevere) {
							// Blocking dialogs leave pendingAction at NOTHING, so the dialog
							// carries no gate action.
							pendingAction=actions.NOTHING;
							library.playSound("close");
							showConfirmDialog("Ye"+companions+" are IMMOBILE from carrying too much. We'd be negligent if we let you through like that. Try selling some stuff or putting it in storage.", ConfirmDialog.widthTypes.WIDE, true);
							return true;
						}
						String adviseText = "";
						if (carryWeightModerate) {
							adviseText = "Ye"+companions+" are HEAVILY BURDENED from carrying too much. We can let ye through, but ye'll have a hard time on the " +
									"other side and generate limited stamina. We recommend selling some stuff or putting it in storage. ";
						}

						// Lodging advice appears only when morale is not frozen, the main player
						// has no housing and the gate has been passed at least once. The setting
						// must be stored as a Boolean for this cast.
						if (!((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE))&&
								characters.getMainPlayer().stats.housedAt == CharacterStats.housing.NONE&&library.numTimesThroughGate>0) {
							if (adviseText.equals("")) {
								adviseText = "Yer looking kind of bleary-eyed. Do ye not have lodging yet? I highly recommend ye find lodging in town " +
										"and rest up before venturing through the Gate. ";
							}
							// HOUSE and HOUSE1 both count as owning a house.
							if (library.houseType==houseTypes.HOUSE||library.houseType==houseTypes.HOUSE1) {
								adviseText+= "Surely ye've got a nice cozy bed in that house of yer's? ";
							} else {
								adviseText+= "If ye've got the coin I recommend the Inn. Beats the rooms at the Tavern. The Alley is free. ";
							}
						}
						if (noWeapons) {
							// The connecting phrase depends on whether advice has already been
							// collected, so the order of these blocks shapes the text.
							if (!adviseText.equals("")) {
								adviseText+= "We also notice that ye";
							} else {
								adviseText+= "Ye";
							}
							adviseText+= companions+" don't have a weapon equipped. Maybe ye really like magik and whatnot, but the Mayor " +
									"would have me arse if I didn't point it out. ";
						}
						if (needsCrystal&&highestLevel>=3) {
							if (!adviseText.equals("")) {
								adviseText+= "Plus, ";
							}
							adviseText+= "I notice that";
							if (numGoingThroughGate>1) {
								adviseText+= " none of ye";
							} else {
								adviseText += " ye don't";
							}
							adviseText+= " have a crystal on ye. That's livin' on the edge I tell ya. ";
						}
						if (diseased) {
							if (!adviseText.equals("")) {
								adviseText+= "On top 'o that, ";
							} else {
								adviseText+= "Ye";
							}
							adviseText+= companions+" aren't looking too good. I'm no herbalist, but I reckon that maybe ye " +
									"picked up something nasty somewhere. Ye really should get that checked out. ";
						}
						if (paladinNotHappy) {
							if (!adviseText.equals("")) {
								adviseText+= "Plus, far ";
							}	else {
								adviseText+= "Far ";
							}
							adviseText+= "be it fer me to say, but yer Paladin "+paladinRenderer.stats.getCharacterName()+
									" ain't prayed lately and probably isn't in too good with '"+
									paladinRenderer.stats.getGenderHisHer().substring(1)+
									" Gods. Just sayin'. Not trying to be judgy or anything 'ere. ";
						}
						if (needsClass) {
							String damningEvidence = "Ye are on a job that requires a "+library.getFormattedClassString(library.getActiveQuest().getQuest().requiresClass, "and", false)+". Forget someone at home, did ye? ";
							String fullText = damningEvidence +"Either bring one along, or abandon yer job. ";
							pendingAction=actions.NOTHING;
							library.playSound("close");
							showConfirmDialog(fullText, ConfirmDialog.widthTypes.WIDE, true);
							return true;
						}
						if (needsSkill) {
							Ability neededAbility = library.getAbilityFromLibrary(library.getActiveQuest().getQuest().requiresAbility.replace("X:",""));
							String damningEvidence = "Ye are on a job that requires something ye missed. Go back and look at the job to see what. ";
							if (neededAbility!=null) {
								damningEvidence = "Ye are on a job that requires someone to 'ave the "+neededAbility.name.toUpperCase()+" ability, but ";
								if (numGoingThroughGate>1) {
									damningEvidence+= "none of ye got it! ";
								} else {
									damningEvidence += "ye ain't got it! ";
								}
							}
							String fullText = damningEvidence +"Either get it, or abandon yer job. ";
							pendingAction=actions.NOTHING;
							library.playSound("close");
							showConfirmDialog(fullText, ConfirmDialog.widthTypes.WIDE, true);
							return true;
						} else if (!adviseText.equals("")) {
							pendingAction = actions.ENTER_GATE;
							waitForConfirm = true;
							adviseText+="Proceed to Gate?";
							library.playSound("open");
							// Dialog width follows text length: over 300 characters is full
							// screen, over 60 extra wide, over 25 wide, and anything else uses the
							// default. The text always ends with "Proceed to Gate?".
							if (adviseText.length()>300) {
								showConfirmDialog(adviseText,ConfirmDialog.widthTypes.FULL_SCREEN, false);
							} else if (adviseText.length()>60) {
								showConfirmDialog(adviseText,ConfirmDialog.widthTypes.EXTRA_WIDE, false);
							} else if (adviseText.length()>25) {
								showConfirmDialog(adviseText,ConfirmDialog.widthTypes.WIDE, false);
							} else {
								showConfirmDialog(adviseText,false);
							}
							return true;
						}
						// The gate dialog is created once, then re-initialised with the current
						// sizes on later visits.
						if (gateDialog==null) {
							gateDialog = new GateSelectDialog((int) gtWidth, (int) (myWindowHeight * 1.0f), gtScale);
						} else {
							gateDialog.init((int) gtWidth, (int) (myWindowHeight * 1.0f), gtScale);
						}
						pendingAction = actions.NOTHING;
						return true;
					}
                    if (btnAlmsEnabled && btnAlms.getBoundingRectangle().contains(point.x, point.y)) {
                        pendingAction = actions.ALMS;
						btnAlmsSelected = true;
                        library.playSound("open");
						showConfirmDialog("Give "+library.getCost(Library.purchaseItems.ALMS)+" coins as alms?",false);
                        return true;
                    }
					if (btnHouseEnabled && btnHouse.getBoundingRectangle().contains(point.x, point.y)) {
						pendingAction = actions.UPGRADE_HOUSE;
						waitForConfirm = true;
						String purchaseText;
						// An empty lot (NONE) gets the purchase offer. Any other house type gets
						// the upgrade offer.
						if (library.houseType==houseTypes.NONE) {
							purchaseText = "There is currently an empty lot, situated in a convenient location between the Blacksmith shop and the Inn. " +
									"It has nice views of the river. For "+1000+" coin, you can purchase the lot and a small house will be built for you. " +
									"The house can accommodate 8 persons and will come fully furnished. The monthly taxes are "+50+" coins per " +
									"month. Would you care to purchase this?";
						} else {
							purchaseText = "For a fee of "+3000+", we can upgrade your existing house to be larger and " +
									"more opulent. You will be the talk of the town as everyone will be jealous " +
									"of your fine accommodations. The house can accommodate 10 persons and will come " +
									"lavishly furnished. The monthly taxes will be "+100+" coins per " +
									"month. Would you care to upgrade your house?";
						}
						library.playSound("open");
						showConfirmDialog(purchaseText, ConfirmDialog.widthTypes.WIDE, false);
						return true;
					}
				}
				// During the tutorial, the rooms button works only while the tutorial waits for
				// enterRooms, and the tap is then recorded as the action taken.
				if ( (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.enterRooms) &&
						btnRoomsEnabled && btnRooms.getBoundingRectangle().contains(point.x, point.y)) {
					if (library.doingTutorial&&tutorialWaitingForAction == TutorialObject.actionsRequired.enterRooms) {
						tutorialActionTaken = TutorialObject.actionsRequired.enterRooms;
					}
					pendingAction = actions.ROOM_TAVERN;
					btnRoomsSelected = true;
					waitForConfirm = false;
					pauseCountdown = 0.15f;
					library.playSound("open");
					return true;
				}
				if (!library.doingTutorial && btnJobsEnabled && btnJobs.getBoundingRectangle().contains(point.x, point.y)) {
					pendingAction = actions.JOBS;
					btnJobsSelected = true;
					waitForConfirm = false;
					pauseCountdown = 0.15f;
					library.playSound("open");
					return true;
				}
			}
			// Every tap that gets this far still moves lastGridClicked. A later list tap is
			// therefore compared with this spot, not with the last list tap.
			lastGridClicked = pixelPoint;
			// The handler always returns true, so every tap is reported as handled.
			return true;
		}
		@Override
		public boolean touchDown(float x, float y, int			pointer, int					button ) {
			return false;
		}

		@Override
		public boolean longPress(float x, float y) {
			Log.i ("TownActivity", "LongPress x/y: "+x +", " +y);
			// Gesture y counts down from the top while the views test boxes from the bottom, so y
			// is flipped. With a window height of 800, y=100 becomes 700.
			Vector3 touch = new Vector3(x,myWindowHeight-y,0);

			if (ciDialog != null) {
				ciDialog.tooltip_text = "";
				tipWindow.hide();
			}
			// While the confirm dialog is up, every gesture is swallowed so nothing behind it
			// reacts.
			if (confirmDialog.isVisible()) {
				return true;
			} else {
				// During the tutorial the party list reacts only when the tutorial waits for the
				// info dialog. The NPC list never reacts during the tutorial.
				if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog)
				{
					if (cListView.isOverBox(touch.x,touch.y)) {
						cListView.longPress (touch.x, touch.y);
					}
					if (cListView.longPressed() != null) {
						Log.i ("TownActivity","opening party info dialog");
						selectCharacterInfo (characters.getCharacters(),cListView.longPressed().getCharacter());
						// Clearing the long-pressed entry keeps a later gesture from reopening the
						// same dialog.
						cListView.clearLongPressed();
						return true;
					}
				}
				if (!library.doingTutorial && npcListView != null && npcListView.visible) {
					if (npcListView.isOverBox(touch.x,touch.y)) {
						npcListView.longPress (touch.x, touch.y);
					}
					if (npcListView.longPressed() != null) {
						Log.i ("TownActivity","opening NPC info dialog");
						selectCharacterInfo (library.getNPCs().getRecruitableCharacters(),npcListView.longPressed().getCharacter());
						npcListView.clearLongPressed();
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			Log.i ("TownActivity","Fling ... "+velocityX +", " +velocityY);
			// Fling pages through the character info dialog only while it is open. It is always
			// reported as handled.
			if ((ciDialog != null) && (!ciDialog.needToCloseDialog())){
				if (velocityX < 0) { 
					ciDialog.moveToNext();
				} else if (velocityY > 0) { 
					ciDialog.moveToPrevious();
				}
			}
			return true;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			// A pan reported at exactly (0,0) is passed on unhandled.
			if (x == 0 & y == 0) {
				return false;
			}
			Vector3 touch = new Vector3(x,myWindowHeight-y,0);
			if (confirmDialog.isVisible()) {
				return true;
			} else {
				// Dragging is allowed in the tutorial only when it waits for a drinking or room
				// choice.
				if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseRoom) {
					if (cListView != null) {
						if (cListView.isPanning()) {
							cListView.pan (touch.x, touch.y, deltaX, deltaY);
						} else {
							if (cListView.isOverBox(touch.x,touch.y)) {
								cListView.tap (touch.x, touch.y, 1, 0);
								cListView.pan (touch.x,touch.y, deltaX, deltaY);
							}
						}
						// While a character is dragged, only the enabled item under the finger is
						// highlighted.
						if (cListView.isPanning()) {
							for (int i = 0; i < numAlis; i++) {
								if (ali[i] != null && ali[i].isEnabled()) {
									ali[i].hoverOver = false;
									if (ali[i].isOverBox(touch.x,touch.y)) {
										ali[i].hoverOver = true;
									}
								}
							}
							// Returning here means a party drag keeps the NPC list from panning in
							// the same event.
							return true;
						}
					}
				}
				if (!library.doingTutorial && npcListView != null && npcListView.visible) {
					if (npcListView.isPanning()) {
						npcListView.pan (touch.x, touch.y, deltaX, deltaY);
					} else {
						if (npcListView.isOverBox(touch.x,touch.y)) {
							npcListView.tap (touch.x, touch.y, 1, 0);
							npcListView.pan (touch.x,touch.y, deltaX, deltaY);
						}
					}
					if (npcListView.isPanning()) {
						for (int i = 0; i < numAlis; i++) {
							if (ali[i] != null && ali[i].isEnabled()) {
								ali[i].hoverOver = false;
								if (ali[i].isOverBox(touch.x,touch.y)) {
									ali[i].hoverOver = true;
								}
							}
						}
					}
				}
			}
			return true;
		}

		@Override
		public boolean panStop(float x, float y, int pointer, int button) {
			Vector3 touch = new Vector3(x,myWindowHeight-y,0);
			Log.i ("TownActivity", "Pan Stop x:" + touch.x + ", y:"+touch.y );
			if (confirmDialog.isVisible()) {
				return true;
			} else {
				if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseRoom) {
					// Dropping onto an enabled item activates it with the dragged character. A
					// party drag wins over an NPC drag.
					for (int i = 0 ; i < numAlis; i++ ) {
						// update Activity List Items ...
						if (ali[i] != null && ali[i].isEnabled()) {
							ali[i].hoverOver=false;
							if (ali[i].isOverBox(touch.x, touch.y)) {
								if (cListView.isPanning()) {
									if(cListView.selected()!=null) {
										cListView.panStop (touch.x, touch.y, pointer, button);
										activateALI (i,cListView.selected().getCharacter());
									}
								} else {
									if (npcListView != null && npcListView.isPanning() && npcListView.selected() != null) {
										npcListView.panStop (touch.x, touch.y, pointer, button);
										activateALI (i,npcListView.selected().getCharacter());
									}
								}
							}
						}
					}
					// The party drag is ended even when the drop hit no item.
					if (cListView.isPanning()){
						cListView.panStop(touch.x, touch.y, pointer, button);
					}
				}
				if (!library.doingTutorial && npcListView != null && npcListView.isPanning()) {
					npcListView.panStop(touch.x, touch.y, pointer, button);
				}
			}
			return true;
		}

		@Override
		public boolean zoom(float initialDistance, float distance) 
		{
			return true;
		}

		@Override
		public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) 
		{
			Math.atan2(pointer2.y-pointer1.y, pointer2.x-pointer1.x);
			return true;
		}

		@Override
		public void pinchStop() {

		}
	}
	// town activity model


	public enum GroundType {DIRT,MUD,SNOW}

	public enum randomSpotTypes {VILLAGER,HORSE,DRUNK,CART}

	public enum actions {NOTHING,BACK,HANDLE_CHAR_SELECT,REMOVE_ACTIVITY,ENTER_GATE,DRINKING,GAMBLING,CHURCH,ALMS,PRACTICE,READ,CURE,REASSIGN,
		FACELIFT,RENAME_CHARACTER,FFED_NORMAL,FEED_FINE,ROOM_TAVERN,ROOM_INN,ROOM_HOUSE,ROOM_HOUSE1,
		ADVANCE_MONTH,ADVANCE_MONTH_PENDING,PROMPT_ADVANCE_MONTH,NEWS,NEWS_PENDING,SAVE_THEN_NEWS,LAYAWAY_ITEM,PROMPT_LAYAWAY_ITEM,UPGRADE_HOUSE,
		BUY_SELL,BUY_SELL_FAIR,REPAIR,OPEN_CHEST,OPEN_DLC_CHEST,HIRE,FIRE,LEVEL_UP,JOBS,QUESTS,UP,DOWN,RETURN_FROM_COMBAT,PROMPT_MAP_ERROR,MENU,
		MAIN_MENU,SAVE,SAVE_PENDING,LOAD,LOAD_PENDING,DELETE,DELETE_PENDING,RESTORE,RESTORE_PENDING,SEND_LOG,UPDATE_GRAPHICS,QUIT_TUTORIAL,QUIT_TUTORIAL_PENDING,
		EXIT_GAME,EXIT_GAME_PENDING}
}
