package com.elnofen;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;
import java.util.UUID;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable
{
	private static final String TAG = "CombatActivity";
	
	//Constants
	private static final float MAP_PAN_SENSITIVITY = .1f * 1.5f;
	private static final float MAP_ZOOM_INCREMENT = .01f;
	private static final float CAMERA_ZOOM_MAX = 6;
	/**
	 * 0.07 × 2 = 0.14, the closest zoom allowed. CAMERA_ZOOM_MAX (6) is the farthest, and
	 * STARTING_CAMERA_ZOOM must lie in this range.
	 */
	private static final float CAMERA_ZOOM_MIN = .07f * 2;
	/**
	 * 10 / 4 = 2.5. This is the lower bound that cameraSpeed ramps from, and it must stay below
	 * CAMERA_SPEED_MAX.
	 */
	private static final float CAMERA_SPEED_MIN = 10 / 4f;
	/**
	 * 100 / 10 = 10.
	 */
	private static final float CAMERA_SPEED_MAX = 100 / 10f;
	private static final float CAMERA_ACCELERATION = .5f;
	/**
	 * 1/60 ≈ 0.016667. A float cannot hold this exactly, so repeated sums drift slightly.
	 */
	public static final float INVERSE_SECONDS = 1/(1f * 60f);
	/**
	 * About 1/1440. Multiplying a count by it gives the same result as dividing by 1440.
	 */
	public static final float DAY_TIMER_MULTIPLIER = 0.00069444446f;
	/**
	 * With GAME_TIME_PER_TIMER this is 3 units per 3 s, or 1 per second. The camping pair below
	 * gives 10 per 1 s, or 10 per second.
	 */
	private static final float TIMER_COUNTDOWN_PERIOD = 3f;
	public static final int GAME_TIME_PER_TIMER = 3;
	private static final float RADAR_TILT = .7f;
	private static final int RADAR_WIDTH = 380 ;
	private static final int RADAR_HEIGHT = 380 ;
	private static final int RADAR_CENTER_HORIZ = 213 ;
	private static final int RADAR_CENTER_VERT = 200 ;
	private static final float WORLD_TO_SCREEN = 1/100f;
	/**
	 * With WORLD_TO_SCREEN this equals 1920 / 100. At TARGET_ASPECT_RATIO it pairs with a height
	 * of 19.2 × 9/16 = 10.8.
	 */
	private static final float VIRTUAL_WIDTH = 19.2f;
	/**
	 * Height over width: 9/16 = 0.5625.
	 */
	private static final float TARGET_ASPECT_RATIO =  9f/16f;
	/**
	 * 1/60 s per frame, the same value as INVERSE_SECONDS.
	 */
	private static final float FRAME_PERIOD =  1f/ 60f;
	private static final float END_TURN_PAUSE = 1f;
	private static final float TIMER_COUNTDOWN_PERIOD_CAMPING = 1f;
	public static final int GAME_TIME_PER_TIMER_WHEN_CAMPING = 10;
	private static final float RADAR_TIMER_COUNTDOWN_PERIOD = 1.5f;
	/**
	 * Integer division: 3 / 3 = 1. If GAME_TIME_PER_TIMER is not a multiple of 3 the result
	 * truncates, so 4 gives 1 and 2 gives 0.
	 */
	public static final int GAME_TIME_PER_ROUND = GAME_TIME_PER_TIMER / 3;
	/**
	 * Same value as INVERSE_SECONDS, 1/60.
	 */
	public static final float HOUR_TIMER_MULTIPLIER = INVERSE_SECONDS;
	/**
	 * 0.125 is 1/8, which a float stores exactly. Eight squares add up to exactly 1.0 in
	 * fractionalXP, with no rounding drift.
	 */
	private static final float XP_PER_GRIDSQUARE = .125f;
	private static final int ENEMY_MOVE_CYCLE_COUNTER = 5;
	public static final float HEALTH_DAMAGE_OUT_OF_WATER = 1f;
	/**
	 * A boxed Boolean that is never null, so unboxing it in a condition cannot throw.
	 */
	private static final Boolean doNonCombatEnemies = true;
	
	/**
	 * The health ratio range is 0.20 to 0.50, and MIN must stay at or below MAX. The elemental
	 * ratio of 1 falls outside that range.
	 */
	public static final float RAW_HEALTH_DAMAGE_RATIO_MAX = .5f;
	public static final float RAW_HEALTH_DAMAGE_RATIO_MIN = .20f;
	public static final float RAW_HEALTH_DAMAGE_RATIO_ELEMENTAL = 1f;
	public static final float RAW_STAMINA_DAMAGE_RATIO = .25f;
	public static final float RAW_STAMINA_REDUCTION_RATIO = .3f;
	public static final float RAW_STAMINA_REDUCTION_RATIO_PER_MOVE_FURTHER = .6f;
	/**
	 * Noise levels run from 0.2 up to 1, with the loud trap at the top.
	 */
	public static final float NOISE_LOUD_TRAP = 1f;
	public static final float NOISE_MED_LOUD_TRAP = .5f;
	public static final float NOISE_QUIET_TRAP = .25f;
	public static final float NOISE_BASH_CONTAINER = .8f;
	public static final float NOISE_OPEN_CONTAINER = .25f;
	public static final float NOISE_DOOR_BASH = .8f;
	public static final float NOISE_DOOR_HANDLE = .2f;
	public static final float NOISE_DOOR_OPEN = .3f;
	
	/**
	 * 2147483648 is 2^31, bit 31 of a 32-bit value. That is one past Integer.MAX_VALUE
	 * (2147483647), so it cannot be written as an int literal and is kept as a string.
	 */
	private static String FLIPPED_HORIZONTALLY_FLAG = "2147483648";
	
	/**
	 * Static and not final, so changing it affects every instance.
	 */
	private static int INITIAL_FOG_VALUE = 0;
	public static final int LOGWINDOWHEIGHT_NORMAL = 172;
	/**
	 * 172 + 76 = 248.
	 */
	public static final int LOGWINDOWHEIGHT_TALL = LOGWINDOWHEIGHT_NORMAL + 76;
	/**
	 * 172 + 156 = 328.
	 */
	public static final int LOGWINDOWHEIGHT_TALLEST = LOGWINDOWHEIGHT_NORMAL + 156;
	
	/**
	 * This and LOGWINDOWHEIGHT are static and not final, so a change made by any instance is seen
	 * by all.
	 */
	public static int LOGWINDOWWIDTH = 920;
	public static int LOGWINDOWHEIGHT = LOGWINDOWHEIGHT_NORMAL;
	public static final int LOGWINDOWLINEGAP = 14;
	
	public static final int MOVEMENTORDER_PIC_SIZE_NORMAL = 80;
	/**
	 * The multiply runs before the divide: 80 * 5 / 4 = 100. Reversing the order would lose
	 * precision for sizes not divisible by 4, so 82 gives 102 here but would give 100.
	 */
	public static final int MOVEMENTORDER_PIC_SIZE_SELECTED = MOVEMENTORDER_PIC_SIZE_NORMAL * 5 / 4;
	
	private static final int AUTOSAVE_TIME = 300;
	
	private static final float COMBAT_LOG_ICON_RATIO = 1f;
	
	public static enum confirmTypes
	{
		NOTHING, RETURN_TO_TOWN, DISPLAY_MESSAGE,
		DISPLAY_FATAL_ERROR, DELETE_SAVE_FILE, SAVE_BEFORE_EXIT,
		RESTORE_FROM_BACKUP, QUIT_TUTORIAL, GENERATE_NEW_WORLD, NOTIFIED_GATE_ENABLED,
		EXIT_DEMO, MAIN_MENU
	}
	
	private int mapWidth;
	private int mapHeight;
	private int tileWidth;
	private int tileHeight;
	private int mapTileHeight;
	private float FRAME_DURATION;
	
	private float screenAspectRatioRev;
	/**
	 * Boolean fields declared without an initializer, like this one, start as null rather than
	 * false. Testing one in a condition before it is assigned throws NullPointerException on
	 * unboxing.
	 */
	private Boolean originalThickenLines;
	
	float mapOffsetX;
	float mapOffsetY;

	private int originalGraphicsQuality;

	private Texture.TextureFilter originalTextureFilter;

	private float keyButtonSize = 24f;
	
	private BitmapFont titleFont;
	private BitmapFont font;

	private BitmapFont tiny_Font;
	private BitmapFont logFont;
	private BitmapFont ulFont;
	Color titleColor;
	
	private float triumphCountdown;
	
	private float keyDownTimer;
	
	private Boolean mainPlayerAttackedOnce;
	
	private float myWindowWidth;	//camera window width
	private float myWindowHeight;	//camera window height
	
	private TextureRegion bottomPanelTexture;
	private TextureRegion topLeftCornerPanelTexture;
	private TextureRegion bottomLeftCornerPanelTexture;
	private TextureRegion topRightCornerPanelTexture;
	private TextureRegion bottomRightCornerPanelTexture;
	private TextureRegion leftPanelTexture;
	private TextureRegion rightPanelTexture;
	private TextureRegion topPanelTexture;
	
	private TextureRegion bottomPanelTexture1;
	private TextureRegion rightPanelTexture1;
	private TextureRegion leftPanelTexture1;
	private TextureRegion topPanelTexture1;
	private TextureRegion bannerAdTexture;
	
	private TextureRegion clockPanelTexture;
	private TextureRegion orderPanelTexture;
	private TextureRegion orderPanelPanickedTexture;
	private TextureRegion orderPanelConfusedTexture;
	private TextureRegion orderPanelCharmTexture;
	private TextureRegion orderPanelBleedingTexture;
	private TextureRegion orderPanelPoisonTexture;
	private TextureRegion orderPanelSlowTexture;
	private TextureRegion orderPanelParalyzedTexture;
	private TextureRegion orderPanelStunnedTexture;
	private TextureRegion orderPanelFrozenTexture;
	private TextureRegion orderPanelDeadTexture;
	private TextureRegion orderPanelFrameTexture;
	private TextureRegion orderPanelImmobileTexture;
	private TextureRegion orderPanelSleepTexture;
	private TextureRegion orderPanelDownTexture;
	private TextureRegion orderPanelProtectedTexture;
	private TextureRegion orderPanelBlindTexture;
	private TextureRegion orderPanelExhaustedTexture;
	private TextureRegion orderPanelWeakTexture;
	private ShapeRenderer sr;
	private float VIRTUAL_HEIGHT;
	private float screenAspectRatio;
	private float orderFrameX;
	private float orderFrameY;
	private float statusIconOrderFrameX;
	private float statusIconOrderFrameY;
	int statusIconW;
	int statusIconH;
	int statusIconGap;

	private float uiScale;
	
	private float zoomOriginalDistance;
	/**
	 * Must lie between CAMERA_ZOOM_MIN (0.14) and CAMERA_ZOOM_MAX (6).
	 */
	private float STARTING_CAMERA_ZOOM = 1.85f;
	private float abPanelScale;
	private float SCROLLWHEEL_CAMERA_INCREMENT = .183125f;
	
	private float dataDialogW;
	private float dataDialogH;
	private Boolean phoneMode = false;
	private Boolean narrowDataDialogPane = false;
	private Boolean generateNewWorldFlag = false;
	private String newWorldToGenerate = "";
	private int newWorldTries = 0;
	private float ddDialogScale;
	private float inverse60;
	float restedBonusCountdown;
	private float hudWidth;
	private float hudHeight;
	private float ciDialogW;
	private float ciDialogH;
	private float stDialogW;
	private float stDialogH;
	private float conDialogW;
	private float conDialogH;
	private float animationTime;
	private int currentCharacterDisplayNameYOffset;

	private ArrayList<CharacterRenderer> orderedCharacterList;
	private float charWidth;
	private int moBoxW;
	private int moBoxH;
	private int moBoxY;
	private int moBoxHSel;
	private int moBoxWSel;
	private int moBoxYSel;
	private int moBoxW1;
	private int moBoxW1Sel;
	private int moBoxH1;
	private int moBoxH1Sel;
	
	private TextureRegion healthBarTx;
	private TextureRegion staminaBarTx;
	
	//CONTROLS AND BUTTONS
	float hudButtonTop;
	float hudButtonSize;
	float hudButtonGap;
	float hudButtonIconsX;
	float hudButtonIconsY;
	float hudButtonIconSize;
	float hudButtonKeyIconX;
	private TextureRegion screenZoomSliderBack;
	private TextureRegion screenZoomSliderKnob;
	
	private Boolean btnAttackSelected;
	private Sprite btnAttack;
	private TextureRegion btnAttackIconTexture;
	private TextureRegion btnBreakCampIconTexture;
	private TextureRegion btnOKTexture;
	private Boolean btnPowerAttackEnabled;

	private Boolean btnDefendSelected;
	private Sprite btnDefend;
	private TextureRegion btnDefendIconTexture;
	
	private Boolean btnMoveSelected;
	private Sprite btnMove;
	private TextureRegion btnMoveIconTexture;
	
	private Boolean btnFormSelected;
	private Sprite btnForm;
	private TextureRegion btnFormLineIconTexture;
	private TextureRegion btnFormFlankIconTexture;
	private TextureRegion btnFormBoxIconTexture;
	private TextureRegion btnFormClusterIconTexture;
	
	private Boolean btnDelaySelected;
	private Sprite btnDelay;
	private TextureRegion btnDelayIconTexture;
	
	private Boolean btnAbilityEnabled;
	private Boolean btnAbilitySelected;
	private Sprite btnAbility;
	private TextureRegion btnAbilityIconTexture;
	private TextureRegion btnAbilityIconGlowTexture;
	private String buildVersionString;
	
	private Boolean btnItemsSelected;
	private Sprite btnItems;
	private TextureRegion btnItemsIconTexture;
	
	private Boolean btnMenuEnabled;
	private Boolean btnMenuSelected;
	private Sprite btnMenu;
	private TextureRegion btnMenuIconTexture;
	
	private TextureRegion btnExpandLogIconTexture;
	private Boolean btnAttackEnabled;
	private Boolean btnDefendEnabled;
	private Boolean btnMoveEnabled;
	private Boolean btnFormEnabled;
	private Boolean btnItemsEnabled;

	private Boolean btnCampEnabled;
	private Boolean btnCampSelected;
	private Sprite btnCamp;
	private TextureRegion btnCampIconTexture;

	private Boolean btnQuestEnabled;
	private Sprite btnQuest;
	private TextureRegion btnQuestTx;

	private Sprite btnMapZoomMinus;
	private Boolean btnMapZoomMinusEnabled;
	private TextureRegion btnMapZoomMinusTx;
	private TextureRegion btnMapZoomMinusDisabledTx;
	
	private Sprite btnMapZoomPlus;
	private Boolean btnMapZoomPlusEnabled;
	private TextureRegion btnMapZoomPlusTx;
	private TextureRegion btnMapZoomPlusDisabledTx;
	
	private Sprite btnNormalZoom;
	private Boolean btnNormalZoomEnabled;
	private TextureRegion btnNormalZoomTx;
	private TextureRegion btnNormalZoomDisabledTx;
	
	private Sprite btnFullScreen;
	private TextureRegion buttonFullScreenOn;
	private TextureRegion buttonFullScreenOff;
	
	private Sprite btnPlacemarker;
	private Boolean btnPlacemarkerEnabled;
	private TextureRegion btnPlacemarkerTx;
	private TextureRegion btnPlacemarkerDisabledTx;

	private Sprite btnReturn;
	private Boolean btnReturnEnabled;
	private TextureRegion btnReturnTx;
	private TextureRegion btnReturnDisabledTx;
	private TextureRegion btnMovementOrderPreviousTx;
	
	private Sprite btnScreenZoomSlider;
	private Boolean panningZoomSlider = false;
	private TextureRegion btnMovementOrderNextTx;

	private Sprite btnLogSize;
	private TextureRegion btnCollapseLogTx;
	private TextureRegion btnExpandLogTx;
	
	private TextureRegion btnPlacemarkerKeyIcon;
	private TextureRegion btnNormalZoomKeyIcon;
	
	private TextureRegion buttonRoundTexture;
	private TextureRegion buttonRoundSelectedTexture;
	private TextureRegion buttonRoundDisabledTexture;
	
	private TextureRegion buttonTexture;
	private TextureRegion buttonSelectedTexture;
	private TextureRegion buttonDisabledTexture;
	private TextureRegion buttonExit;
	
	private TextureRegion btnLockpickIconTexture;
	private TextureRegion btnSmashIconTexture;
	private TextureRegion btnBurnIconTexture;
	private TextureRegion btnReloadIconTexture;

	private TextureRegion btnAttackKeyIconTexture;
	private TextureRegion btnDefendKeyIconTexture;
	private TextureRegion btnMoveKeyIconTexture;
	private TextureRegion btnDelayKeyIconTexture;
	private TextureRegion btnItemsKeyIconTexture;
	private TextureRegion btnCampKeyIconTexture;
	private TextureRegion btnAbilityKeyIconTexture;
	private TextureRegion btnMenuKeyIconTexture;
	private TextureRegion btnLockpickKeyIconTexture;
	private TextureRegion btnSmashKeyIconTexture;
	
	private TextureRegion btnLogKeyIconTexture;
	private TextureRegion btnMapKeyIconTexture;
	private TextureRegion btnFormKeyIconTexture;
	private TextureRegion btnZoomPlusKeyIconTexture;
	private TextureRegion btnZoomMinusKeyIconTexture;
	
	private TextureRegion btnEndIconTexture;
	
	private TextureRegion gradientRedTexture;
	private TextureRegion gradientGreenTexture;
	private TextureRegion gradientGrayTexture;
	
	//MAP
	private TiledMap map;
	private TmxMapLoader loader;
	public OrthographicCamera camera;
    private SpriteBatch batch;
    private float mapViewX;
    private float mapViewY;
    private TiledMapTileLayer mapLayerWalls;
    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;
    private TiledMapTileLayer mapLayerInteract;
    private TiledMapTileLayer mapLayerHighlight;
    private TiledMapTileLayer mapLayerMovePath;
    private TiledMapTileLayer mapLayerObjects;
    private InputMultiplexer multiplexer;
    private InputMultiplexer multiplexerInfo;
	
	private String cameraString;
	private String memoryString;
	/**
	 * Captured when the object is constructed, not when the screen is first shown.
	 */
	private long start = System.currentTimeMillis();
	private long diff;
	private String fpsString;
	private String fboString;
	private String numSpritesString;
  
	//COMBAT
    private int currentCharacterIndex;
	private CharacterRenderer currentCharacter;
	private CharacterRenderer tempCharacter;
	private CharacterRenderer oldTempCharacter;
	private ConfirmDialog confirmDialog;
	ConfirmDialog.fontSizes confirmSize;
	ConfirmDialog.fontSizes confirmSizeSmall;
	
    //MISC
	private int numMonstersSlain;
	private int numPlayersDied;
    private UUID currentUUID;
    private UUID playerUUID;
    private GridSelectionStack selectionStack;
    private OrthographicCamera cameraHUD;    
    private OrthographicCamera cameraLog;
    private OrthographicCamera cameraDialog;
    private Viewport viewport;
    private Viewport viewportHUD;
    private Viewport viewportLog;
    private Viewport viewportDialog;
    private float cameraSpeed;
    private TextureRegion statusBarBackTx;
    private KeyboardInputProcessor keyboardDetector;
    private KeyboardInputProcessorInfo keyboardDetectorInfo;
    private GestureDetector gestureDetector;
    private GestureDetector gestureDetectorInfo;
    private float resizingCounter = 0;
    
	private TextureRegion healthShieldTexture;
	private TextureRegion staminaShieldTexture;
    
    /**
     * These three counters start at -1, which cannot match any cycle count starting from 0.
     */
    private int nonCombatEnemiesReevalCounter = -1;
    private int enemyDecisionCycleCounter  = -1;
    private int lastEnemyDecisionCycleChecked  = -1;
    private Weapon tempWeapon;
    private Notification tempNotification;
    private ArrayList<CharacterRenderer> combatCharacters;
    private ObjectList objects;
    private float pauseCountdown;
    /**
     * Also fetched from the ScreenManager singleton during construction, so its library has to be
     * available before this screen is created.
     */
    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();

	private Boolean preRendered = false;
    /**
     * preRendered is false here, so this and the other fields set from it start as false. Java
     * runs field initializers in declaration order, and a field cannot read a later instance field
     * by its simple name, so preRendered must stay declared above all of them. Each field copies
     * the value once at construction, and changing preRendered later leaves them unchanged.
     */
    private Boolean waitingForInitialStartTurn = preRendered;
    
    private Boolean somethingStillGoing = preRendered;
    private Boolean dontRender = preRendered;
    
    /**
     * Read from the ScreenManager singleton while the object is being built, so the DIFFICULTY
     * setting must already exist. The (Integer) cast is unboxed into an int, so a null setting
     * throws NullPointerException and a non-Integer value throws ClassCastException before the
     * constructor body runs.
     */
    int difficulty = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
    private Boolean recalcLighting;
    private long beginTime = 0;
    private int evalStatusCounter = 0;
    
	private Weapon wpn;
	private Boolean usesRoomNumbers;
	private Boolean revealByRoom;
	private Boolean pollQuestSuccess;
	private Boolean questNoSuccessMessage;
    
	private int[][] mapFog;
	private int[][] wallIdGrid;
	private int[][] surfaceIdGrid;
	private int[][] groundIdGrid;
	private String[][] interactGrid;
	private int[][] interactIdGrid;
	private int[][] objectsIdGrid;
	private float combatLogHorizontalScaler;
	
	private ContainerWindow conDialog;
	
	private TextureRegion limitBarTexture;
	private TextureRegion emptyBarTexture;
	
    private Library.roomTypes[] roomTypeGrid;
    private int[][] roomNumberGrid;
    private float universalScale;
    private Boolean shiftKeyDown;
    private Boolean altKeyDown;
		
    private int day;
    private int dayMinutes;
    private TextureRegion[] dayTexture;
    private TextureRegion[] hourTexture;
    private TextureRegion poisonIcon;
    private TextureRegion downIcon;
    private TextureRegion bleedIcon;
    private TextureRegion priorHitIcon;
    private TextureRegion slowIcon;
    private TextureRegion stunnedIcon;
    private TextureRegion paralyzedIcon;
    private TextureRegion panicIcon;
    private TextureRegion confusedIcon;
    private TextureRegion boostIcon;
    private TextureRegion silentIcon;
    private TextureRegion invisibleIcon;
    private TextureRegion blindIcon;
    private TextureRegion sleepIcon;
    private TextureRegion weakIcon;
    private TextureRegion penaltyIcon;
    private TextureRegion protectedIcon;
    private TextureRegion paralysisImmuneIcon;
    private TextureRegion frozenIcon;
    private TextureRegion immobilizedIcon;
    private TextureRegion levitateIcon;
    private TextureRegion waterWalkIcon;
    private TextureRegion charmedIcon;
    private TextureRegion exhaustedIcon;
    private TextureRegion lowStaminaIcon1;
    private TextureRegion lowStaminaIcon2;
    private TextureRegion lowStaminaIcon;
    private CalloutWindow tipWindow;
    private float fractionalXP = 0;

    private long sleepTime;
    
    private float[] deviceHealth;
    private float[] deviceMaxHealth;
    private int[] deviceCooldown;
    private Boolean[] deviceActive;
    private int[] deviceCooldownCounter;
    private int[] deviceVulnerableCounter;
    private int[] devicePsnX;
    private int[] devicePsnY;
    private Boolean rowColsSet = preRendered;
    
	private int lastStatusEvalMinutes;
	private Boolean nearLockedDoor;
	private Boolean nearStuckDoor;
	private Boolean nearBurnableObject;
	private CalloutWindow giveWindow;
	CharacterListItem.sizes giveListSize;
	private Boolean hasCrystal;
	private TextureRegion[] btnPlayerKeyIconTexture;
	private float questIncreaseRandomEncounterChance;
	private float RANDOM_ENCOUNTER_CHANCE = 0f;
	private int randomMonsterGroupIndex = 0;
	private Boolean panningScreen = preRendered;
	private Boolean dayTimerPaused;
	private int lastObjectCheckX;
	private int lastObjectCheckY;
	float watchCountdown;
	private CalloutWindow.fontSizes tooltipFontSize;
	private CalloutWindow.fontSizes tipFontSize;
	private CalloutWindow.fontSizes tutorialFontSize;
	private Boolean mustConfirmTip;
	private Boolean alreadyDidMonolith;
	private Boolean alreadyDidFang;
	private Boolean alreadyDidSacrificeShrine;
	private int breakoutCounter;
	private Boolean drawingHighlightLayer;
	int campfireX;
	int campfireY;
	float campStartDay;
	float campStartMins;
	private AbilitiesPanel abPanel;
	/**
	 * -1 is not a valid list index.
	 */
	private int indexOfCharacterRemoved = -1;
	private Boolean lastCharacterRemoved = preRendered;
	private int numTimesCombatStarted = 0;
	int campCenterX;
	int campCenterY;
	int numCampers;
	private float originalGameSpeed;
	private int lastKeyPressed;
	private float zoomCurrentDistance;
	/**
	 * -1 lies outside any grid index, so no real cell matches before a target is set.
	 */
	private int gridTargetX = -1;
	private int gridTargetY = -1;
	private int screenCenterX = -1;
	private int screenCenterY = -1;
	private float savedCameraPosX;
	private float savedCameraPosY;
	/**
	 * -1 is below CAMERA_ZOOM_MIN, so it can never be confused with a real saved zoom.
	 */
	private float savedCameraZoom = -1f;
	int mouseX;
	int mouseY;
	
	private confirmTypes confirmType;
	private int lastCheckDirectionX = 0;
	private int lastCheckDirectionY = 0;
	private long timeDiff;
	private String questTooltip = "";
	private Quest.questResults questSuccess = Quest.questResults.NOTHING;
	private RadarDrawer radar;
	private Boolean cdinfoError;
	private String postCombatLogEntry;
	private int maxNumSprites;
	private Texture logTexture;
	
	private long lastTimeInstance;
	private long lastJavaHeap;
	private String lastTimeDisplay;
	private float radarTimerCountdown;
	private float timerCountdown;
}
