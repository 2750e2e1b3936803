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
    private String oldFontName;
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
    GlyphLayout roomCostLayout;

/**
 * This field is final, so every constructor must assign it exactly once.
 */
private final Skin uiSkin;
private Stage stage;
    Viewport viewport;
    private InputMultiplexer multiplexer;
    private InputMultiplexer multiplexerInfo;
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
    /**
     * These flags are Boolean objects and start as null. Each must be assigned before it is tested
     * in an if or negated, or unboxing throws a NullPointerException.
     */
    private Boolean tipWindowRefreshed;
    private Boolean loadedGame;
    private Boolean giveWindowRefreshed;
    private Boolean tutorialWentBack;
    private int tutorialIndex;
    private TutorialObject.actionsRequired tutorialActionTaken;
    private TutorialObject.actionsRequired tutorialWaitingForAction;
    private float tutorialTimer;

    private Boolean waitScreen;
    private Boolean didFirstWaitPass;
    private Boolean updateWaitScreen;
    private String waitTitle;
    private String waitMessage;
    private float waitCounter;
    private int firstJobToDisplay;

    private Boolean triggerScreenWipe;
    private int oldScreenWidth;
    private int oldScreenHeight;

    private String oldMediumFontName;
    private String oldSmallFontName;
    private String oldTinyFontName;
    private String oldLogFontName;
    private String oldTitleFontName;

    Boolean usingWideRightPanel;

    CharacterListItem.sizes charListSize;
    CharacterListItem.sizes npcListSize;

    private float uiScale;
    private float ciScale;
    private float bsScale;
    private float stScale;
    private float upScale;
    private float aliModifier;
    private float aliScale;
    private float universalScale;
    private float gtScale;
    private float gtWidth;

    private float nwScale;
    private float jobScale;

    private Boolean cdinfoError;

    private ConfirmDialog confirmDialog;
    CharacterInfoDialog ciDialog;
    BuySellWindow bsDialog;
    RepairWindow rpDialog;
    NegotiateWindow negDialog;
    SettingsDialog stDialog;
    UpgradeWindow upDialog;
    NewsWindow newsDialog;
    DataDialog dataDialog;
    SplitLootWindow lootDialog;
    GateSelectDialog gateDialog;
    private ContainerWindow conDialog;
    private float conDialogScale;
    private CodeEntryDialog ceDialog;

    private int lootShare;
    private int lootPlayerShare;
    private int lootPlayerDeduction;

    private ArrayList<CharacterRenderer> negotiatingChars;
    private int negotiatingCharIndex;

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

    private String memoryString;
    private Boolean alreadyDisposed;
    private Boolean npcsSetup;
    private Boolean charactersLoaded;

    private Vector2 lastGridClicked;
    private Boolean phoneMode;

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
    private Boolean mainCharacterIsLevel1;

    ArrayList<Building> buildingList;
    ArrayList<Building> clickableBuildingList;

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
    String ambientSoundName;
    Boolean rain;
    Boolean snow;
    Boolean ltsnow;
    Boolean mud;
    Boolean moon;
    long effectSoundId;
    long ambientSoundId;
    Sound effectSound;
    Sound ambientSound;
    int effectSoundFreq;
    int effectSoundVariants;
    Boolean useEffectCountdown;

    String lastNewsCharacterUID;

    Boolean npcDiseased;
    Boolean npcCursed;

    int numAlis;

    Boolean blink;
    float blinkCounter;

    AssetManager assetManager;

    private Boolean btnMenuEnabled;
    private Boolean btnMenuSelected;
    private Boolean btnNewsEnabled;
    private Boolean btnNewsSelected;
    private Boolean btnTimeEnabled;
    private Boolean btnTimeSelected;
    private Boolean btnLevelUpSelected;
    private Boolean btnLevelUpVisible;
    private Boolean btnBackEnabled;
    private Boolean btnBackSelected;
    private Boolean btnBackVisible;
    private Boolean btnBuyEnabled;
    private Boolean btnBuySelected;
    private Boolean btnBuyVisible;
    private Boolean btnHouseEnabled;
    private Boolean btnHouseSelected;
    private Boolean btnHouseVisible;
    private Boolean btnRepairEnabled;
    private Boolean btnRepairSelected;
    private Boolean btnRepairVisible;
    private Boolean btnChestEnabled;
    private Boolean btnChestSelected;
    private Boolean btnChestVisible;
    private Boolean btnDLCChestEnabled;
    private Boolean btnDLCChestSelected;
    private Boolean btnDLCChestVisible;

    private Boolean btnRoomsEnabled;
    private Boolean btnRoomsSelected;
    private Boolean btnRoomsVisible;

    private Boolean btnJobsEnabled;
    private Boolean btnJobsSelected;
    private Boolean btnJobsVisible;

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
}
