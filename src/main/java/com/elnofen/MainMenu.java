/*
 * Runs the title screen. The constructor loads settings, syncs Steam DLC ownership and checks for
 * an unclean previous exit. It then creates the textures, widgets, shader-backed SpriteBatch and
 * input processors, and sizes everything through resetScreenSize, which rebuilds the button layout
 * with show(). Each render() draws the background and footer text, lets the stage act, shows at
 * most one startup prompt, counts down a resume request and polls whichever pop-up dialog is open.
 * Yes/no questions share one ConfirmDialog: the question being asked is kept in pendingAction and
 * resolved by handlePendingAction once a tap or Enter/Escape records confirmResult. Input switches
 * between two multiplexers: gesture plus keyboard while a confirmation shows, keyboard plus stage
 * otherwise.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.codedisaster.steamworks.SteamApps;
import com.codedisaster.steamworks.SteamAuth;
import com.codedisaster.steamworks.SteamAuthTicket;
import com.codedisaster.steamworks.SteamID;
import com.codedisaster.steamworks.SteamResult;
import com.codedisaster.steamworks.SteamUser;
import com.codedisaster.steamworks.SteamUserCallback;

import java.util.UUID;

/**
 * Acts as a libGDX Screen. The framework's resize() and resume() hooks lead into resetScreenSize()
 * and loadResources(), and dispose() frees the textures, dialogs and stage this screen built.
 */
public class MainMenu extends GdxSample implements Screen, Disposable {
    private static final String TAG = "MainMenu";
    // Steam app id of the DLC (placeholder)
    private static final int STEAM_DLC_E_APP_ID = 0;

    /**
     * Fixed width of the virtual world in UI units. The height follows the window's aspect ratio,
     * so layout code can use fixed x values such as 1920 / 2 at any window size.
     */
    private static final float VIRTUAL_WIDTH = 1920;
    /**
     * Stays 0 until resetScreenSize first runs; a zero-height window makes that method return
     * early, which keeps the previous value.
     */
    private float VIRTUAL_HEIGHT ;   // computed from the screen aspect ratio
    private static final float WORLD_TO_SCREEN = 0.01f;
    /**
     * Keyboard-plus-stage multiplexer, rebuilt each time setStageAsInputProcessor runs. It has no
     * gesture detector, so taps on the confirmation dialog are only seen while multiplexer is
     * installed.
     */
    private InputMultiplexer multiplexerInfo;
    /**
     * Set to one fixed value in resetScreenSize and multiplied into the class-select, code-entry,
     * graphics and credits history sizes; off desktop it also gives stDialogScale.
     */
    float uiScale;

    // frame timing
    private long diff;
    /**
     * Time at which the last throttled frame ended; sleep() measures the frame's length from it
     * and resets it after sleeping.
     */
    private long start = System.currentTimeMillis();
    GlyphLayout layout = new GlyphLayout();

    // screen stuff
    Viewport viewport;
    // screen resolution variables
    private float myWindowHeight ;
    private float myWindowWidth ;
    /**
     * Window height divided by width, e.g. 0.5625 for 1280x720. Values below 0.5 shrink the
     * class-select dialog, and an inverse above 2 gives the graphics dialog two columns.
     */
    private float screenAspectRatio;

    /**
     * Built fresh for each credits view and handed to the DataDialog; disposed with the screen if
     * still set.
     */
    HistoryLogObject historyLog = null;

    // select class dialog
    private ClassSelectDialog csDialog = null;

    // graphics select dialog
    private GraphicsSelectDialog gsDialog = null;

    // code entry dialog
    private CodeEntryDialog ceDialog = null;

    // Fix control sizes
    private Boolean fixedControls = false;


    // settings dialog
    SettingsDialog stDialog = null;

    // data dialog
    DataDialog dataDialog = null;

    /**
     * One-frame request to open the last save. render() turns it into a countdown in
     * loadingSavedGameCounter, where -1 means idle and 0 means load now.
     */
    Boolean loadingSavedGame = false;
    int loadingSavedGameCounter = -1;
    String problemText = "";
    /**
     * True while a save, load or menu action started from the settings dialog waits for the
     * dialog's game state to differ from ScreenManager's; see updateSettingsWindow.
     */
    Boolean stDialogDoingAction = false;
    /**
     * Font scale for the credits DataDialog, recomputed from the window width in resetScreenSize.
     */
    float creditsScale = 1.0f;
    private ConfirmDialog confirmDialog;
    /**
     * Width type for ordinary yes/no questions: NORMAL on desktop and WIDE elsewhere, as chosen in
     * resetScreenSize.
     */
    ConfirmDialog.widthTypes normalWidthType = ConfirmDialog.widthTypes.WIDE;
    /**
     * Only set on desktop. A JVM data model without 64 in it leaves this false and turns on
     * displayJavaTip, which adds a clickable hint under the buttons and a sentence to the
     * improper-close warning.
     */
    Boolean is64BitJava = false;
    Boolean displayJavaTip = false;

    // 2D Graphics
    SpriteBatch batch ;

    OrthographicCamera camera;
    AssetManager assetManager;
    /**
     * Both come from settings. phoneMode picks larger confirm fonts and wider dialogs off desktop,
     * and universalScale enlarges the desktop credits text; if either changed when the settings
     * dialog closes, fonts and sizes are recomputed.
     */
    Boolean phoneMode = false;  float universalScale = 1;
    private GameControl myGameControl;
    SpriterRenderer mySpriterRenderer;
    Library library;
    CharacterList characters;
    /**
     * Frame cap from settings; render() throttles with sleep() for any value other than 60.
     */
    private int gameFPS;
    /**
     * Last build the release-notes icon was shown for; a newer loader build turns the icon on.
     */
    int lastReportedBuildVersion;

    /**
     * Every question or follow-up the confirmation dialog can wait on. Most are set next to a
     * showConfirmDialog call and consumed by handlePendingAction when the dialog is dismissed.
     * SEND_LOG is instead consumed from render() without a dialog. WAIT_RESPOND_TO_IMPROPER_CLOSE
     * and INVALID_VERSION_QUIT are follow-ups queued by earlier cases.
     */
    public enum pendingActions {NOTHING, DELETE_SAVE_GAME, RECREATE_SAVED_GAME_LIST, LOAD_BACKUP, RESTORE, PROMPT_TUTORIAL, PROMPT_PLAY_NEW_GAME,
        PROMPT_BETA_MESSAGE, PROMPT_REVIEW_GAME, PROMPT_IMPROPER_CLOSE, WAIT_RESPOND_TO_IMPROPER_CLOSE, DELETE_SETTINGS, RESUME_DEMO,
        SEND_LOG, INVALID_VERSION, INVALID_VERSION_QUIT}
    /**
     * Only one question can be outstanding; setting another before the first is dismissed
     * overwrites it.
     */
    private pendingActions pendingAction = pendingActions.NOTHING;
    /**
     * Set to OK or CANCEL by a tap on the dialog's buttons or by Enter/Escape, always before
     * handlePendingAction reads it.
     */
    private ConfirmDialog.results confirmResult = ConfirmDialog.results.NOTHING;
    /**
     * Checkbox state captured when a tap dismisses the dialog; Enter and Escape leave the previous
     * value in place.
     */
    private Boolean confirmCheckBoxResult = false;
    /**
     * Set by every showConfirmDialog overload. The keyboard handler answers the dialog with Enter
     * or Escape only while this is true and the dialog is visible.
     */
    private Boolean waitForConfirm = false;
    /**
     * Per-platform font sizes chosen in loadResources: the first is for most prompts, the small
     * one for EXTRA_WIDE text and the tiny one for EXTRA_WIDE_TINY.
     */
    ConfirmDialog.fontSizes confirmSize, confirmSizeSmall, confirmSizeTiny;
    /**
     * Confirmation width in virtual units: 576 off desktop, or 768 in phone mode; on desktop 1920
     * / window width * 384, e.g. 576 for a 1280-wide window.
     */
    private float confirmDialogW;
    /**
     * Multiplier on the virtual size passed to the dialog's setViewportSize; this class only ever
     * sets it to 1.
     */
    private float confirmDialogMod = 1.0f;

    /**
     * Fetched from the library when the instance is created, before the constructor body runs, so
     * the library must already be reachable through ScreenManager. dispose() frees it only when
     * the library's UISKIN_LOAD flag is set.
     */
    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();   // UI Skin

    Boolean soundPlayed = false;
    float loadPercent = 0;
    /**
     * Desktop display mode as last requested. resize() records window sizes only while this is
     * false, so full-screen dimensions never become the stored windowed size.
     */
    Boolean fullScreen = false;
    Boolean oldFullScreen = false;

    // screen sizes
    int oldScreenWidth= -1;
    /**
     * Windowed size read back from settings. A stored -1 means no size has been saved yet, and
     * setFullScreen then derives one from the current window.
     */
    int oldScreenHeight = -1;
    /**
     * Settings-dialog size and scale. On desktop they come from the window width and elsewhere
     * from the virtual height; resetScreenSize has traced examples.
     */
    int stDialogW ;
    int stDialogH;
    float stDialogScale;
    /**
     * Credits dialog size: the full virtual width of 1920 and the full virtual height.
     */
    int creditsW;
    int creditsH;

    // Sprite drawing
    float buttonScale = 1.5f;

    // timers

    Timer myTimer = new Timer();


    // beta testing message
    Boolean skipBetaMessage = false;

    // review message
    Boolean skipReviewMessage = false;
    /**
     * Raised by the constructor's flag-file check and consumed once by render().
     */
    Boolean showImproperCloseMessage = false;
    /**
     * False when the library rejects this build. render() sets it back to true as it queues
     * INVALID_VERSION, so the expiry message is queued once.
     */
    Boolean validVersion = true;
    /**
     * Set in the constructor when the loader's build is newer than lastReportedBuildVersion;
     * show() then puts the news icon beside the release-notes label.
     */
    Boolean displayNewBuildIcon = false;

    /**
     * Startup runs in a fixed order. Settings and library state come first, then Steam and DLC
     * assets, textures and widgets, the flag-file check, fonts, the batch and the input
     * processors. Only then does resetScreenSize run, since it needs the batch to build the stage
     * and it calls show(). setupButtons comes after it because it relies on the virtual height set
     * there.
     */
    public MainMenu() {
        super();

        Log.i(TAG, "MainMenu: constructor()", true);

        Log.i(TAG, "loadSavedGameList had fatal error:" + ScreenManager.getInstance().hadProblem(true));

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            Log.i(TAG, "Java version: " + System.getProperty("java.version"));
            Log.i(TAG, "Java bit: " + System.getProperty("sun.arch.data.model"));
            // Any other value of the JVM data model property leaves is64BitJava false, which turns
            // on the Java tip.
            if ((System.getProperty("sun.arch.data.model").toString()).contains("64")) is64BitJava = true;
            displayJavaTip = !is64BitJava;
        }
        // game control
        this.myGameControl = ScreenManager.getInstance().getGameControl();
        this.mySpriterRenderer = ScreenManager.getInstance().getSpriterRenderer();
        this.characters = ScreenManager.getInstance().getCharacterList();
        this.assetManager = ScreenManager.getInstance().getAssetManager();

        // make sure the library is loaded
        library = ScreenManager.getInstance().getLibrary();
        library.init();
        library.loadSounds();
        library.setSpriterRenderer(this.mySpriterRenderer);

        // settings
        phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        this.gameFPS = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS);
        universalScale = (float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE);
        this.lastReportedBuildVersion = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.LAST_REPORTED_BUILD_VERSION);
        // A loader build newer than the stored one turns on the release-notes icon and writes the
        // newer build into settings, so later comparisons start from it.
        if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild > this.lastReportedBuildVersion) {
            displayNewBuildIcon = true;
            ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.LAST_REPORTED_BUILD_VERSION, ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild);
        }

        // Runs only with Steam in use and initialised. The SteamUser's callbacks are all empty;
        // the object is used here only to read and log the account id.
        if (ScreenManager.getInstance().getGame().isUsingSteam()) {
            Log.i("SteamLauncher()", "Creating steamUser");
            if (ScreenManager.getInstance().getGame().steamInitialized()) {
                SteamUser user = new SteamUser(new SteamUserCallback() {
                    @Override
                    public void onValidateAuthTicket(SteamID steamID, SteamAuth.AuthSessionResponse authSessionResponse, SteamID ownerSteamID) {
                    }

                    @Override
                    public void onMicroTxnAuthorization(int appID, long microTxnID, boolean authorized) {
                    }

                    @Override
                    public void onEncryptedAppTicket(SteamResult steamResult) {
                    }

                    @Override
                    public void onAuthSessionTicket(SteamAuthTicket steamAuthTicket, SteamResult steamResult) {
                    }
                });
                Log.i("SteamLauncher()", "Getting Steam User ID");
                Log.i("SteamLauncher()", "Steam User ID: " + user.getSteamID().getAccountID());
                Log.i("SteamLauncher()", "creating SteamApps object");
                SteamApps steamApps = new SteamApps();

                // DLC ownership decides the registration setting. A mismatch overwrites
                // isRegistered and flags a settings refresh, which updateSettingsWindow picks up
                // through doSettingsRefresh. show() then hides or shows the unlock button from
                // this value.
                boolean isInstalled = steamApps.isDlcInstalled(STEAM_DLC_E_APP_ID);
                Log.i("SteamLauncher()", "is DLC - E installed? " + Boolean.valueOf(isInstalled).toString());
                // keep the registration setting in sync with the DLC ownership
                if (isInstalled != ScreenManager.getInstance().getGameSettings().isRegistered()) {
                    ScreenManager.getInstance().getGameSettings().setIsRegistered(isInstalled);
                    ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
                }
            }
        }
        // load all the DLC resources
        library.loadAllDLCAssets();

        // Everything up to the redraw timer sits in one try. A failure part-way leaves the later
        // fields null, and the catch only records the problem for render() to report.
        try {

            // Both textures belong to this screen and are freed in dispose().
            woodBackground = new Texture(Gdx.files.internal("data/titlescreen.png"));
            logo = new Texture(Gdx.files.internal("data/logo.png"));
            newImage  = new Image(ScreenManager.getInstance().getLibrary().getUITR("news"));
            quitButton = new ImageButton(uiSkin, "cancel-button");
            betaButton = new ImageButton(uiSkin, "beta-button");
            playButton = new ImageButton(uiSkin, "new-game");
            demoButton = new ImageButton(uiSkin, "demo");
            resumeButton = new ImageButton(uiSkin, "continue-game");
            prefabButton = new ImageButton(uiSkin, "prefab");
            creditsButton = new ImageButton(uiSkin, "credits");
            settingsButton = new ImageButton(uiSkin, "settings");
            unlockButton = new ImageButton(uiSkin, "unlock-game");
            // A checkable toggle whose checked state mirrors fullScreen; the listener in
            // setupButtons keeps the two in step.
            fullScreenButton = new Button(uiSkin, "full_screen");
            errorOKButton = new ImageTextButton("OK     ", uiSkin, "y-button-small");
            errorCXButton = new ImageTextButton("NO      ", uiSkin, "x-button-small");
            // Wrapped and centred at 1.5x font scale in a 480-unit box; show() later sets its cell
            // to 551 wide, or less when the news icon shares the row.
            buildLabel = new Label("Click here to view build release notes", uiSkin, "simple-italic-small-white");
            buildLabel.setWidth(240 * 2);
            buildLabel.setWrap(true);
            buildLabel.setFontScale(1.5f);
            buildLabel.setAlignment(Align.center);
            // The label and the news icon open the same release-notes page in the platform's
            // browser.
            buildLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Log.i(TAG, "buildLabel.clicked()", true);
                    library.playSound("buttonClick");
                    Gdx.net.openURI("https://www.game-studio.example/release-notes/");
                }
            });

            newImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Log.i(TAG, "newImage.clicked()", true);
                    library.playSound("buttonClick");
                    Gdx.net.openURI("https://www.game-studio.example/release-notes/");
                }
            });

            // Created only with the tip on; show() adds it under the same condition, so javaLabel
            // stays null otherwise.
            if (displayJavaTip) {
                javaLabel = new Label("You may get better performance by\nusing a 64-bit version of Java.\nClick here for more info. ", uiSkin, "simple-italic-small-white");
                javaLabel.setWidth(240 * 2);
                javaLabel.setWrap(true);
                javaLabel.setFontScale(1.5f);
                javaLabel.setAlignment(Align.center);
                javaLabel.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i(TAG, "javaLabel.clicked()", true);
                        library.playSound("buttonClick");
                        Gdx.net.openURI("https://www.game-studio.example/64bitjava");
                    }
                });
            }

            // Demo builds write full screen and fixed music and sound levels into settings on
            // every start and hide the full-screen toggle, so the mode read next is always full
            // screen there.
            if (Library.DEMO_MODE) {
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN, true);
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.MUSIC_VOLUME, 0.2f);
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.MUTE_MUSIC, false);
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.SOUND_VOLUME, 0.8f);
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.MUTE_SOUND, false);
                fullScreenButton.setVisible(false);
            }

            fullScreen = (Boolean) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN);

            // Syncs the toggle's look with the stored mode; this does not call setFullScreen or
            // change the display.
            fullScreenButton.setChecked(fullScreen);

            // apply game settings
            if ((int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY) != -1) {
                library.applyGameSettings();
            }

            // check to see if you can play expired BETA build
            validVersion = ScreenManager.getInstance().getLibrary().validateVersion();

            skipBetaMessage = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.SAW_BETA_TESTING_MESSAGE);

            skipReviewMessage = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.SAW_REVIEW_GAME_MESSAGE);

            // When read, this setting is cast straight to Boolean before the check below uses it.
            Boolean noShowImproperCloseMessage = (Boolean) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.NO_SHOW_IMPROPER_CLOSE_MESSAGE);
            // if we have not checked and setting is not set to No Show Message
            if (!ScreenManager.getInstance().getGame().alreadyCheckedProperGameClose && !noShowImproperCloseMessage) {
                // check for improper close
                if (Gdx.files.local("data\\saved_games\\flagfile.bin").exists()) {
                    // flag file present indicates improper close
                    int improperCloseCounter = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.IMPROPER_CLOSE_COUNTER);
                    Log.i(TAG, "found improper close file, count is " + improperCloseCounter);
                    if (improperCloseCounter > 0)
                        showImproperCloseMessage = true;
                    else {
                        ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.IMPROPER_CLOSE_COUNTER, improperCloseCounter + 1);
                        ScreenManager.getInstance().getGameLoader().saveSettings();
                    }
                    ScreenManager.getInstance().getGame().alreadyCheckedProperGameClose = true;
                } else {
                    // create the flag file
                    ScreenManager.getInstance().getGameLoader().saveFlagFile();
                    ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.IMPROPER_CLOSE_COUNTER, 0);
                    ScreenManager.getInstance().getGameLoader().saveSettings();
                }
            }


            // Fonts and confirm font sizes must exist before resetScreenSize sizes the
            // confirmation dialog and before the first render draws text.
            loadResources();

            // SpriteBatch with the game's own shader
            this.batch = new SpriteBatch(100, MainMenu.createDefaultShader());

            ScreenManager.getInstance().getSpriterRenderer().setBatch(this.batch);

            // The input system keeps a reference to the multiplexer, so installing it before its
            // processors are added works. The gesture detector comes first, so confirmation taps
            // are handled before the keyboard processor sees the event.
            this.gestureDetector = new GestureDetector(new GestureHandler());
            this.keyboardDetector = new KeyboardInputProcessor();
            this.multiplexer = new InputMultiplexer();
            Log.i(TAG, "multiplexer controlling input");
            Gdx.input.setInputProcessor(multiplexer);
            this.multiplexer.addProcessor(gestureDetector);
            this.multiplexer.addProcessor(keyboardDetector);

            // Needs the batch above to create the stage. It also calls show(), which lays out the
            // buttons and may open the graphics dialog.
            resetScreenSize();

            // Created after resetScreenSize so confirmDialogW and confirmSize hold their platform
            // values. Its viewport is the virtual world, e.g. 1920 x 1080 for a 16:9 window.
            confirmDialog = new ConfirmDialog(library, 0, 0, this.confirmDialogW, this.confirmSize);
            confirmDialog.setViewportSize(VIRTUAL_WIDTH*this.confirmDialogMod, VIRTUAL_HEIGHT*this.confirmDialogMod, 0f, 0f );
            confirmDialog.center();

            // Listeners are attached once here, while show() may rebuild the table many times. The
            // same button objects are reused across rebuilds, so listeners are never added twice.
            setupButtons();

            // Timer intervals are in seconds, so this forces a frame every 30 s. That matters
            // while continuous rendering is off, as it is once the credits dialog has opened.
            final float gameInterval = 30f;

            myTimer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    Gdx.graphics.requestRendering();
                }
            }, 0, gameInterval);

        } catch (Exception ex) {
            // The recorded problem is picked up by the hadProblem branch of the next render().
            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.LOAD_SCREEN, "Could not intiialize Main Menu ... " + ex, ex.getStackTrace());
        }

        // Continuous rendering is turned on whether or not setup succeeded, so a recorded problem
        // still gets a frame to be shown in.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        Log.i(TAG, "end MainMenu()");

    }

    /**
     * Sizes the buttons' image cells from the virtual height and attaches one click listener to
     * each. bHeight is 16% of the virtual height, e.g. 172.8 for a 1080-high world, which gives
     * 129.6 for the quit and beta icons and 86.4 for the full-screen toggle. Most listeners turn
     * continuous rendering back on, since the credits dialog can leave it off.
     */
    public void setupButtons() {

        Log.i(TAG, "setupButtons()");

        float bHeight = VIRTUAL_HEIGHT *0.16f ;

        // Flips fullScreen first, then updates the toggle and the display; setFullScreen also
        // saves the new mode to settings.
        fullScreenButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                library.playSound("buttonClick");
                Log.i(TAG, "fullScreenButton.clicked("+!fullScreen+")", false);
                fullScreen = !fullScreen;
                fullScreenButton.setChecked(fullScreen);
                setFullScreen(fullScreen);
            }
        });
        fullScreenButton.setHeight(bHeight*0.5f);
        fullScreenButton.setWidth(bHeight*0.5f);

        quitButton.getImageCell().height(bHeight*0.75f);
        quitButton.getImageCell().width(bHeight*0.75f);


        // Leaves through the game object's exitGame rather than Gdx.app.exit, which only the
        // expiry path uses.
        quitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                library.playSound("buttonClick");
                Log.i(TAG, "quitButton.clicked()", true);
                Gdx.graphics.setContinuousRendering(true);
                Gdx.graphics.requestRendering();
                ScreenManager.getInstance().getGame().exitGame();
            }
        });

        betaButton.getImageCell().height(bHeight*0.75f);
        betaButton.getImageCell().width(bHeight*0.75f);

        // Shows the beta message again on request through the same pending-action path the startup
        // check uses; handlePendingAction displays it at once and marks it as seen.
        betaButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                library.playSound("buttonClick");
                Log.i(TAG, "betaButton.clicked()", true);
                Gdx.graphics.setContinuousRendering(true);
                Gdx.graphics.requestRendering();
                pendingAction = pendingActions.PROMPT_BETA_MESSAGE;
                handlePendingAction();
            }
        });

        playButton.getImageCell().height(bHeight);
        playButton.getImageCell().width(240*2);
        // The target screen is stored before the dialog, and the answer arrives later in
        // handlePendingAction. With a previous save, the player first confirms a new game
        // (PROMPT_PLAY_NEW_GAME) and is then asked about the tutorial; with no save, the tutorial
        // question comes straight away.
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "playButton.clicked()", true);
                library.playSound("buttonClick");
                Gdx.graphics.setContinuousRendering(true);
                Gdx.graphics.requestRendering();
                screenToGoTo = ScreenEnum.COMBAT;
                SavedGame sg = ScreenManager.getInstance().getGameLoader().getLastLoadedGame();
                if (sg != null) {
                    showConfirmDialog("Would you like to start a new game\n(your old game will not be overwritten)?", normalWidthType, false);
                    pendingAction = pendingActions.PROMPT_PLAY_NEW_GAME;
                } else {
                    showConfirmDialog("Would you like to start with the tutorial?", normalWidthType, false);
                    pendingAction = pendingActions.PROMPT_TUTORIAL;
                }
            }
        });

        demoButton.getImageCell().height(bHeight);
        demoButton.getImageCell().width(240*2);
        // With a previous demo save the player may resume it; otherwise demoGame() starts a new
        // demo at once.
        demoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "demoButton.clicked()", true);
                library.playSound("buttonClick");
                Gdx.graphics.setContinuousRendering(true);
                Gdx.graphics.requestRendering();
                SavedGame sg = ScreenManager.getInstance().getGameLoader().getLastLoadedGame();
                if (sg != null) {
                    showConfirmDialog("Would you like to resume the last demo?", normalWidthType, false);
                    pendingAction = pendingActions.RESUME_DEMO;
                } else {
                    screenToGoTo = ScreenEnum.LOAD_MAP;
                    demoGame();
                }
            }
        });

        resumeButton.getImageCell().height(bHeight);
        resumeButton.getImageCell().width(240*2);
        // Only raises loadingSavedGame; render() turns that into a five-frame countdown before
        // opening the saved game.
        resumeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "resumeButton.clicked()", true);
                Gdx.graphics.setContinuousRendering(true);
                Gdx.graphics.requestRendering();
                library.playSound("buttonClick");
                loadingSavedGame  = true;
            }
        });


        prefabButton.getImageCell().height(bHeight);
        prefabButton.getImageCell().width(240*2);
        // Opens the class-select dialog, 1152 wide and 90% of the virtual height. On very wide
        // windows (ratio below 0.5) the scale shrinks in proportion: a ratio of 0.45 gives uiScale
        // * 0.45 / 0.56, about 0.80 of normal. updateSelectClassWindow shows the dialog and reads
        // its result.
        prefabButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "prefabButton.clicked()", true);
                Gdx.graphics.setContinuousRendering(true);
                Gdx.graphics.requestRendering();
                library.playSound("buttonClick");
                Log.i(TAG, "PREFAB", true);
                float dialogScale = uiScale;

                if (screenAspectRatio < .5f) dialogScale = uiScale * (screenAspectRatio / .56f);

                // popup class select dialog
                csDialog = new ClassSelectDialog(camera, (1536 - 384), (int) (VIRTUAL_HEIGHT * 0.9f), library, dialogScale * 1.00f);
            }
        });

        creditsButton.getImageCell().height(bHeight);
        creditsButton.getImageCell().width(240*2);
        // Each click builds a new history log formatted for the full virtual width and wraps it in
        // a DataDialog on the CREDITS page. updateDataDialog shows it on the next frame and drops
        // it when it asks to close.
        creditsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "creditsButton.clicked()", true);
                library.playSound("buttonClick");
                Gdx.graphics.setContinuousRendering(true);
                Gdx.graphics.requestRendering();
                historyLog = new HistoryLogObject();
                historyLog.init(font, uiScale * 0.5f, VIRTUAL_WIDTH, (int) (VIRTUAL_HEIGHT * 1.0f));
                historyLog.formatHistoryLog();
                dataDialog = new DataDialog(camera, creditsW, creditsH, assetManager, library, DataDialog.displayPages.CREDITS, historyLog, creditsScale, fixedControls, false);
            }
        });




        settingsButton.getImageCell().height(bHeight);
        settingsButton.getImageCell().width(240*2);
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                library.playSound("buttonClick");
                Gdx.graphics.setContinuousRendering(true);
                Gdx.graphics.requestRendering();
                Log.i(TAG, "settingsButton.clicked()", true);
                selectMenu();
            }
        });
        // Opens the settings dialog straight on the PURCHASES page, disposing any settings dialog
        // already open so only one exists.
        unlockButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                library.playSound("buttonClick");
                Gdx.graphics.setContinuousRendering(true);
                Gdx.graphics.requestRendering();
                Log.i(TAG, "unlockButton.clicked()", true);
                if (stDialog != null) stDialog.dispose();
                stDialog = new SettingsDialog(camera, stDialogW, stDialogH, assetManager, library, SettingsDialog.displayPages.PURCHASES, stDialogScale, fixedControls, true);
            }
        });
    }

    /**
     * Recomputes every size from the current window: camera and FillViewport, virtual height, and
     * the per-platform dialog sizes and scales. It then rebuilds the stage and layout and re-fits
     * any dialog that is open. A 1280x720 window gives a ratio of 0.5625 and a virtual height of
     * 1080; 1066x600 gives about 0.5629 and 1080.68. Exceptions are logged and swallowed, leaving
     * the sizes set before the failure.
     */
    public void resetScreenSize() {

        Log.i(TAG, "resetScreenSize()");

        try {
            this.myWindowHeight = Gdx.app.getGraphics().getHeight();
            // skip when the window has no height
            if (this.myWindowHeight == 0) {
                // A zero height would make the ratio and the virtual height 0, so sizing is
                // skipped and the previous layout kept.
                pause();
                return;
            }
            this.myWindowWidth = Gdx.app.getGraphics().getWidth();

            // Create orthographic camera for GUI
            camera = new OrthographicCamera(this.myWindowWidth, this.myWindowHeight);

            screenAspectRatio = myWindowHeight / myWindowWidth;
            // Rounded to two decimals: round(0.5625 * 1920 * 100) / 100 = 1080 for a 16:9 window.
            // Since the world has the window's own aspect ratio, FillViewport scales it to fill
            // the window with no cropping beyond that rounding.
            VIRTUAL_HEIGHT = Math.round(((screenAspectRatio * VIRTUAL_WIDTH) * 100)) / 100f;

            // Create new FillViewport, which always fill the whole window with the game content.
            this.viewport = new FillViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, camera);
            this.viewport.apply();
            Log.i(TAG, "VIRTUAL_HEIGHT=" + VIRTUAL_HEIGHT, true);

            Log.i(TAG, "screenAspectRatio=" + screenAspectRatio, true);
            library.initButtonSize((int) (VIRTUAL_HEIGHT));

            // SIZE POP-UP DIALOGS
            // adjust UI scale
            uiScale = 1.40625f;
            // credits dialog size
            creditsH = (int) (1.00 * VIRTUAL_HEIGHT);
            creditsW = 1920;

            // On desktop, sizes scale inversely with window width, so the dialogs keep the same
            // size in pixels. At 1066 wide the settings scale is 0.75, its height 1214 and its
            // width (int)(1214 * 1.55) = 1881. At 1280 wide they become about 0.62, 1011 and 1567.
            if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
                stDialogScale = 1066f / this.myWindowWidth * 0.75f;

                stDialogH = (int) (1066f / this.myWindowWidth * 1214.9568f);
                stDialogW = (int) ((float) stDialogH * 1.55f);

                // adjust dialog size for large screens
                if (this.myWindowWidth > 1980) {
                    // Above 1980 pixels the sizes grow again in proportion to the width. A
                    // 2560-wide window multiplies them by 2560 / 1980, about 1.29, taking the
                    // scale from about 0.31 to 0.40.
                    stDialogScale = stDialogScale * (this.myWindowWidth / 1980f);
                    stDialogH = (int) ((float) stDialogH * (this.myWindowWidth / 1980f));
                    stDialogW = (int) ((float) stDialogW * (this.myWindowWidth / 1980f));
                }
                this.fixedControls = true;
                // Same inverse rule: 1920 / 1280 * 384 = 576 units on a 1280-wide window, which is
                // 384 pixels on screen.
                this.confirmDialogW = VIRTUAL_WIDTH / this.myWindowWidth * 384f;
                this.confirmDialogMod = 1.0f;

                // Starts at 1.5, shrinks with width and grows with universalScale. At 1280 wide it
                // is 1.5 * 1066 / 1280 ≈ 1.249 for universalScale 0.75, and about 1.653 for
                // universalScale 1.8.
                creditsScale = 1.5f;
                creditsScale = creditsScale * (1066f / this.myWindowWidth);
                creditsScale = creditsScale * (1.0f + ((universalScale - .75f) * .30769232f));

                this.normalWidthType = ConfirmDialog.widthTypes.NORMAL;
            } else {

                // Off desktop the sizes are fixed in virtual units and scale with the window: a
                // settings dialog 1728 wide at 95% of the virtual height, and a confirmation 576
                // wide, or 768 in phone mode.
                creditsScale = 1.0f;
                stDialogScale = uiScale * 0.35f;
                stDialogW = 1536 + 192;
                stDialogH = (int) (VIRTUAL_HEIGHT * 0.95f);
                this.fixedControls = false;
                this.confirmDialogW = 576;
                this.normalWidthType = ConfirmDialog.widthTypes.WIDE;
                if (this.phoneMode) {   // if bigger font
                    creditsScale = creditsScale * 1.5f;
                    this.confirmDialogW = (int) (1536.0f / 2f);
                }
            }

            // Centres the camera on the virtual world so (0,0) is the bottom-left corner, where
            // render() draws the background.
            camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
            camera.update();


            // On the constructor's call the batch already exists. Every call builds a new Stage on
            // the shared batch and viewport, then installs the keyboard-plus-stage multiplexer.
            if (this.batch != null) {
                this.stage = new Stage(viewport, this.batch);
                setStageAsInputProcessor();
            }
            // resize UI
            show();
            // resize data dialog
            if (dataDialog != null) {
                dataDialog.setSize(creditsW, creditsH, creditsScale);
                dataDialog.show(stage);
                dataDialog.refreshDisplay();
            }

            // resize settings dialog
            if (stDialog != null) {
                stDialog.setScale(stDialogScale);
                stDialog.setSize(stDialogW, stDialogH);
                stDialog.showAndCenter(stage);
            }

            // popup class select dialog
            if (csDialog != null) {
                // Re-fitted to the new virtual height and shown centred on the new stage, as the
                // settings and credits dialogs are above.
                csDialog.setSize(1536 - 384, (int) (VIRTUAL_HEIGHT * 0.9f), uiScale * 0.9f);
                csDialog.showAndCenter(stage);
            }

            // popup code entry dialog
            if (ceDialog != null) {
                // On Android the code-entry dialog takes the full window height, elsewhere 60% of
                // it; the width is 1536 either way.
                if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
                    ceDialog.setSize(1536, (int) (myWindowHeight * 1.0f), uiScale * 0.9f);
                } else {
                    ceDialog.setSize(1536, (int) (myWindowHeight * 0.6f), uiScale * 0.9f);
                }
                ceDialog.showAndCenter(stage);
            }

            // resize Confirmation dialog
            if (confirmDialog != null) {
                confirmDialog.setSize(this.confirmDialogW, this.confirmSize);
                confirmDialog.setViewportSize(VIRTUAL_WIDTH*this.confirmDialogMod, VIRTUAL_HEIGHT*this.confirmDialogMod, 0f, 0f );
                if (confirmDialog.isVisible()) {
                    confirmDialog.rePosition();
                    confirmDialog.center();
                    Gdx.input.setInputProcessor(multiplexer);
                    confirmDialog.show();
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "error in MainMenu:resetScreenSize(): "+ex.toString());
        }
        Log.i(TAG, "end MainMenu-resetScreenSize()");
    }

    /**
     * Set the current stage as input processor.
     */
    private void setStageAsInputProcessor() {

        Log.i(TAG, "stage controlling input");
        // Does nothing before the stage exists, which leaves the current processor in place. The
        // keyboard processor goes ahead of the stage, so F11, Q, Enter and Escape are seen before
        // stage widgets; its scrolled() returns false, so the wheel still reaches the stage.
        if (stage != null) {
            this.multiplexerInfo = new InputMultiplexer();
            if (this.keyboardDetector != null) {
                this.multiplexerInfo.addProcessor(this.keyboardDetector);
            }
            this.multiplexerInfo.addProcessor(this.stage);
            Gdx.input.setInputProcessor(multiplexerInfo);
        }

    }

    // UI layers
    Texture woodBackground, logo;
    /**
     * Declared after the constructor but, like every field initializer, set up before the
     * constructor body runs; null until resetScreenSize has a batch to build it with.
     */
    private Stage stage;

    Image newImage;
    ImageButton quitButton, betaButton, playButton, demoButton, resumeButton, prefabButton, creditsButton, settingsButton;
    ImageButton unlockButton;
    Button fullScreenButton;

    ImageTextButton errorOKButton, errorCXButton;
    Label buildLabel, javaLabel;
    TextButton.TextButtonStyle tbs;

    // fonts for the text drawn directly to the batch
    BitmapFont font, font_small;

    ScreenEnum screenToGoTo;

    TextureRegion btnTx;

    // keyboard and gesture (touch) listening
    private KeyboardInputProcessor keyboardDetector;
    private GestureDetector gestureDetector;
    /**
     * Gesture-plus-keyboard multiplexer, installed while a confirmation is showing. It leaves out
     * the stage, so widgets behind the dialog cannot be clicked.
     */
    private InputMultiplexer multiplexer;

    /**
     * Picks the confirmation font sizes for the platform and fetches the two fonts from the asset
     * manager. It runs at startup, on resume, and after the settings dialog changes phone mode or
     * universal scale. The colours set here are overwritten by render() while it draws.
     */
    public void loadResources() {

        Log.i(TAG, "loadResources()");
        // setup dialogs
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            confirmSize = ConfirmDialog.fontSizes.FONT_32;
            confirmSizeSmall = ConfirmDialog.fontSizes.FONT_32;
            confirmSizeTiny = ConfirmDialog.fontSizes.FONT_24;
        } else {
            if (this.phoneMode) {
                confirmSize = ConfirmDialog.fontSizes.FONT_64;
                confirmSizeSmall = ConfirmDialog.fontSizes.FONT_48;
                confirmSizeTiny = ConfirmDialog.fontSizes.FONT_32;
            } else {
                confirmSize = ConfirmDialog.fontSizes.FONT_48;
                confirmSizeSmall = ConfirmDialog.fontSizes.FONT_32;
                confirmSizeTiny = ConfirmDialog.fontSizes.FONT_24;
            }
        }
        this.font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_42.fnt");
        this.font_small = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");
        this.font.setColor(Color.WHITE);
        this.font_small.setColor(Color.BLACK);
    }


    /**
     * Rebuilds the whole menu layout on the current stage; it is called from resetScreenSize and
     * whenever a pop-up closes. The outer table is anchored by its top at the centre-top of the
     * virtual world, with four columns: a 25-unit margin, a 1152-unit gap, the button column and a
     * narrow column for the full-screen toggle. It also opens the graphics dialog while no quality
     * is chosen, and sets input to match the confirmation dialog.
     */
    @Override
    public void show() {

        Log.i(TAG, "show()");

        try {
            // based on VIRTUAL_HEIGHT
            float bHeight = VIRTUAL_HEIGHT *0.16f ;

            if (this.viewport != null) this.viewport.apply();
            // Clearing first removes the previous table and any dialog actors; callers that keep a
            // dialog open add it back after this returns.
            if (this.stage != null) this.stage.clear();

            // main table
            Table table = new Table();


            table.top();

            table.setPosition(1920 / 2, 0 + VIRTUAL_HEIGHT);

            // button table
            Table buttons = new Table();

            Boolean quitAdded = false;

            Boolean error = false;

            // if we have problems loading previous games, don't let them resume
            if (myGameControl.gameMode == GameControl.gameModes.ERROR) {
                error = true;
            }

            Boolean resumeShowing = false;
            // Outside demo builds, a readable last save puts Resume first with Quit beside it; in
            // every other case Quit goes beside the play button.
            if (!Library.DEMO_MODE) {
                if (ScreenManager.getInstance().getGameLoader().getLastLoadedGame() != null) {
                    if (!error) {
                        quitAdded = true;
                        buttons.row();
                        buttons.add(resumeButton).width(240 * 2).height(bHeight);
                        quitAdded = true;
                        buttons.add().width(10);
                        buttons.add(quitButton);
                        resumeShowing = true;
                    } else {
                        problemText = "Your save file is not readable or an incorrect version";
                    }
                }
            }


            buttons.row();

            if (!Library.DEMO_MODE) buttons.add(playButton).width(240 * 2).height(bHeight);


            if (!resumeShowing){
                buttons.add().width(10);
                buttons.add(quitButton);
                quitAdded = true;
            }

            buttons.row();

            // Demo builds show the demo button where prefab would be; prefab appears only in beta
            // builds that are not demos.
            if (Library.DEMO_MODE) {
                buttons.add(demoButton).width(240*2).height(bHeight);
            }
            else {
                if (Library.BETA_RELEASE) buttons.add(prefabButton).width(240*2).height(bHeight);
            }
            creditsButton.setSize(240*2, 240*2);
            buttons.row();
            buttons.add(creditsButton).width(240 * 2).height(bHeight);

            buttons.row();
            if (Library.DEMO_MODE) buttons.add();
            else buttons.add(settingsButton).width(240 * 2).height(bHeight);

            // The beta button sits beside settings in non-demo beta builds, after an empty spacer
            // cell.
            if (Library.BETA_RELEASE) {
                if (!Library.DEMO_MODE) {
                    buttons.add();
                    buttons.add(betaButton);
                }
            }


            if (!Library.DEMO_MODE) {
                // Unregistered players get an extra Unlock row; registration follows Steam DLC
                // ownership, as synced in the constructor.
                if (!ScreenManager.getInstance().getGameSettings().isRegistered()) {
                    buttons.row();
                    buttons.add(unlockButton).width(240 * 2).height(bHeight);
                }
            } else {
                // Demo builds never show the beta or rating messages.
                skipBetaMessage = true;
                skipReviewMessage = true;
            }

            // The top row spans all four columns at the full 1920 width. The next row fixes the 25
            // and 1152 widths that push the button column to the right-hand side.
            table.row();
            table.add().width(1920).colspan(4);
            table.row();
            table.add().width(25);
            table.add().width(1152);
            table.add();

            // With no last save, an empty button-sized row is added at the bottom of the button
            // column.
            if (ScreenManager.getInstance().getGameLoader().getLastLoadedGame() == null) {
                buttons.row();
                buttons.add().width(240 * 2).height(bHeight);
            }

            // On desktop the full-screen toggle sits in the fourth column, a quarter of bHeight
            // square, at the top right with 5 units of padding. Other platforms get a spacer of
            // the same height.
            if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
                table.row();
                table.add();
                table.add();
                table.add();
                table.add(fullScreenButton).height(bHeight*.25f).width(bHeight*.25f).top().right().pad(5, 0, 0, 5);
            } else {
                table.row();
                table.add().height(bHeight*.25f);
            }
            table.row();

            table.add().width(25);
            table.add();
            table.add(buttons);
            table.add();
            table.row();
            // The row under the buttons is at least half a button plus 20 tall, e.g. 106.4 when
            // bHeight is 172.8. When shown, the Java tip spans the two right-hand columns.
            table.add().minHeight(bHeight * 0.5f + 20);
            table.add();

            if (displayJavaTip) table.add(javaLabel).colspan(2).width(551);
            else table.add().colspan(2);
            // if we are doing the new build icon, limit it slightly to add image
            table.row();
            table.add();
            table.add();
            // With the news icon, the label and the icon share the 551 width: the label gets 551 -
            // 43.2 = 507.8 when bHeight is 172.8.
            if (displayNewBuildIcon) {
                table.add(buildLabel).colspan(1).width(551-(bHeight*.25f));
                table.add(newImage).height(bHeight * .25f).width(bHeight * .25f).left();
            } else {
                table.add(buildLabel).colspan(2).width(551);
            }

            if (this.stage != null) this.stage.addActor(table);

            // While no quality is chosen, each call creates a new GraphicsSelectDialog. It is 1152
            // wide with one column, or 1536 with two when the window is more than twice as wide as
            // tall, e.g. 2560x1080 with an inverse ratio of about 2.37. On desktop, full screen is
            // forced first.
            if ((int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY) == -1) {

                float dialogScale = 1.0f;

                if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
                    dialogScale = 0.9f;
                }

                int w = 1152;
                int cols = 1;

                // wide screens get two columns
                if ((1 / this.screenAspectRatio) > 2) {
                    w = 1536;
                    cols = 2;
                }

                if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
                    if (!fullScreen) setFullScreen(true);
                }

                int h = (int) (VIRTUAL_HEIGHT * 0.9f);

                gsDialog = new GraphicsSelectDialog(camera, w, h, cols, library, uiScale*dialogScale);
            }

            // Input goes to the gesture multiplexer while a confirmation is visible, otherwise to
            // the stage.
            if (confirmDialog != null) {
                if (confirmDialog.isVisible()) {
                    Log.i(TAG, "multiplexer controlling input");
                    Gdx.input.setInputProcessor(multiplexer);
                } else setStageAsInputProcessor();
            } else setStageAsInputProcessor();

            Log.i(TAG, "end MainMenu-show()");
        } catch (Exception ex) {
            // Layout errors are only logged; the stage keeps whatever was added before the
            // failure.
            Log.i(TAG, "error in MainMenu:show(): "+ex.toString());
        }
    }

    /**
     * Pads each frame to 1000 / fps milliseconds using integer division: 30 fps targets 33 ms, so
     * a frame that took 20 ms since start sleeps 13 ms. Values of 0 or below skip throttling, and
     * an interrupt just ends the sleep early.
     */
    public void sleep(int fps) {
        if (fps>0) {
            diff = System.currentTimeMillis() - start;
            long targetDelay = 1000 / fps;
            if (diff < targetDelay) {
                try {
                    Thread.sleep((targetDelay - diff));
                } catch (InterruptedException ie) {
                }
            }
            start = System.currentTimeMillis();
        }
    }

    float elapsedTime = 0;

    /**
     * Each frame runs in this order: keep the title music playing, show at most one startup
     * prompt, handle a queued log send, and draw the background, logo and footer with the batch.
     * It then acts and draws the stage, advances the resume countdown, polls each open pop-up,
     * draws any confirmation on top and throttles to the chosen frame rate.
     */
    @Override
    public void render (float delta) {

        elapsedTime += Gdx.graphics.getDeltaTime();
        // Make sure that music is started/restarted when ready
        if (!library.isMusicPlaying() && !library.getMusicMute()) {
            library.playMusic(Library.musicTypes.TITLE);
        }

        // The else-if chain shows at most one prompt per frame, in this priority: expired build,
        // recorded problem, improper close, rating request, beta message.
        if (!validVersion) {
            validVersion = true;
            pendingAction = pendingActions.INVALID_VERSION;
            handlePendingAction();
        }
        else if (ScreenManager.getInstance().hadProblem(false)) {
            Log.i(TAG, "*** GAME HAD ERROR: "+ScreenManager.getInstance().getProblemType().toString()+" ***", true);
            Log.i(TAG, ScreenManager.getInstance().getProblemDetails(), true);
            String errMsg = "There was a problem ("+ScreenManager.getInstance().getProblemType().toString()+"):";
            String errorText = errMsg + "\n"+ScreenManager.getInstance().getProblemDetails();
            if (ScreenManager.getInstance().getProblemType() == ScreenManager.Problems.GENERAL_MESSAGE_NOT_ERROR) {
                errorText = ScreenManager.getInstance().getProblemDetails();
            }

            // Load failures offer a backup restore only when the error was fatal. Otherwise they,
            // like the other non-fatal cases, show the text with allowHide true and set no pending
            // action.
            switch (ScreenManager.getInstance().getProblemType()) {
                case INVALID_SAVE_GAME:
                case MAP_LOAD_ERROR:
                case TOWN_LOAD_ERROR:
                case WORLD_LOAD_ERROR:
                case LIBRARY_LOAD_ERROR:
                case CHARACTERLIST_LOAD_ERROR:
                case CHARACTER_RENDERER_LOAD_ERROR:
                    // if we had a fatal error (such as saved game object)
                    if (ScreenManager.getInstance().wasFatalError()) {
                        showConfirmDialog(errorText + "\n\nWould you like to restore the game from a backup?", ConfirmDialog.widthTypes.WIDE, false);
                        pendingAction = pendingActions.LOAD_BACKUP;
                    } else showConfirmDialog(errorText, ConfirmDialog.widthTypes.WIDE, true);
                    break;
                // A bad settings file always brings a question about deleting it; DELETE_SETTINGS
                // carries the answer.
                case INVALID_SETTINGS_FILE:
                    showConfirmDialog(errorText + "\n\nWould you like to delete the settings file now?", ConfirmDialog.widthTypes.WIDE, false);
                    pendingAction = pendingActions.DELETE_SETTINGS;
                    break;
                // After a fatal list error, the list is rebuilt once the message is dismissed.
                // RECREATE_SAVED_GAME_LIST ignores confirmResult, so OK and cancel act alike.
                case SAVED_GAME_LIST:
                    // if we had a fatal error (such as saved game object)
                    if (ScreenManager.getInstance().wasFatalError()) {
                        showConfirmDialog(errorText + "\n\nYour saved game list will be re-created. This will not harm any saved games, but you will need to load and save each game to re-populate the information in the saved games list. ", ConfirmDialog.widthTypes.EXTRA_WIDE, true);
                        pendingAction = pendingActions.RECREATE_SAVED_GAME_LIST;
                    } else showConfirmDialog(errorText, ConfirmDialog.widthTypes.WIDE, true);
                    break;
                // Every other problem type is sent as an error report with its stack trace before
                // being shown, except in-app purchase errors.
                default:
                    // don't send in-app purchase errors
                    if (ScreenManager.getInstance().getProblemType() != ScreenManager.Problems.IN_APP_PURCHASE_ERROR) {
                        ScreenManager.getInstance().getGame().sendSentryMessage(MyGdxGame.errorMessageTypes.ERROR, errorText, ScreenManager.getInstance().getProblemStackTrace());
                    }
                    showConfirmDialog(errorText, ConfirmDialog.widthTypes.EXTRA_WIDE, true);
                    break;
            }
            ScreenManager.getInstance().clearProblemState();
            ScreenManager.getInstance().setGameState(ScreenManager.GameState.MENU);
        } else if (showImproperCloseMessage) {
            showImproperCloseMessage = false;
            pendingAction = pendingActions.PROMPT_IMPROPER_CLOSE;
            handlePendingAction();
        }
        else if (!skipReviewMessage && !Library.BETA_RELEASE && ScreenManager.getInstance().getGame().isUsingSteam() && ScreenManager.getInstance().getGameSettings().isRegistered())    {
            boolean showMsg = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.SAW_REVIEW_GAME_MESSAGE);
            if (!showMsg) {
                pendingAction = pendingActions.PROMPT_REVIEW_GAME;
                handlePendingAction();
            }
        }
        // is beta and need a message
        else if (Library.BETA_RELEASE && !skipBetaMessage && !(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.SAW_BETA_TESTING_MESSAGE)) {
            pendingAction = pendingActions.PROMPT_BETA_MESSAGE;
            handlePendingAction();
        }

        // Both are set after the first frame, so the rating and beta prompts are only considered
        // on this screen's first render, and only when nothing earlier in the chain fired.
        skipBetaMessage = true;
        skipReviewMessage = true;

        // updateSettingsWindow queues SEND_LOG later in the frame than this check, so it is
        // handled here on the next render.
        if (pendingAction == pendingActions.SEND_LOG) {
            handlePendingAction();
        }


        Gdx.gl.glClearColor(0.85f, 0.77f, 0.59f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The batch can be null when constructor setup failed before creating it; it is rebuilt
        // with the same shader and handed to the Spriter renderer again.
        if (this.batch == null) {
            this.batch = new SpriteBatch(100, MainMenu.createDefaultShader());
            ScreenManager.getInstance().getSpriterRenderer().setBatch(this.batch);
        }

        this.batch.begin();

        // Drawn in virtual units over the whole world. The batch uses the camera projection that
        // stage.draw() set on it in the previous frame, since the stage shares this batch.
        this.batch.draw(woodBackground, 0, 0, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);

        // The logo sits at x = 96, from half the virtual height up to 95% of it, 576 wide: y 540
        // and height 486 in a 1080-high world.
        this.batch.draw(logo, 96, VIRTUAL_HEIGHT*0.5f, 576, (int)(VIRTUAL_HEIGHT*0.45));

        if (this.layout == null) this.layout = new GlyphLayout();
        // Null fonts are fetched again from the asset manager. The fallback for font is the
        // 48-point file, while loadResources loads the 42-point one.
        if (this.font == null) this.font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_48.fnt");
        if (font_small == null) {
            font_small = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");
        }

        // Each footer line is drawn twice: first in black, 2 units right and 2 down, then in white
        // at the exact spot, which gives a drop shadow. The end index length() - 1 leaves out each
        // string's trailing space, and text wraps in a centred 1536-wide box. In a 1080-high world
        // the baselines are 129.6 and 86.4.
        String drawTXT1 = "Copyright(C)2021 Example Studio.  All Rights Reserved. ";
        layout.setText(this.font, drawTXT1, 0, drawTXT1.length() - 1 , Color.BLACK, 1536f, Align.center, true, null);

        this.font.setColor(Color.BLACK);
        float drawx1 = 2;
        float drawy1 = (VIRTUAL_HEIGHT*0.12f)-2;

        this.font.draw(this.batch, drawTXT1, drawx1, drawy1, 0, drawTXT1.length() - 1, 1536f, Align.center, true, null);
        layout.setText(this.font, drawTXT1, 0, drawTXT1.length() - 1, Color.WHITE, 1536f, Align.center, true, null);
        this.font.setColor(Color.WHITE);
        this.font.draw(this.batch, drawTXT1, 0, VIRTUAL_HEIGHT*0.12f, 0, drawTXT1.length() - 1, 1536f, Align.center, true, null);

        String drawTXT2 = "www.game-studio.example ";
        layout.setText(this.font, drawTXT2, 0, drawTXT2.length() - 1, Color.BLACK, 1536f, Align.center, true, null);

        this.font.setColor(Color.BLACK);
        float drawx2 = 2;
        float drawy2 = (VIRTUAL_HEIGHT*0.08f)-2;
        this.font.draw(this.batch, drawTXT2, drawx2, drawy2, 0, drawTXT2.length() - 1, 1536f, Align.center, true, null);

        layout.setText(this.font, drawTXT2, 0, drawTXT2.length() - 1, Color.WHITE, 1536f, Align.center, true, null);

        this.font.setColor(Color.WHITE);
        this.font.draw(this.batch, drawTXT2, 0, VIRTUAL_HEIGHT*0.08f, 0, drawTXT2.length() - 1, 1536f, Align.center, true, null);

        // The version string goes at the bottom left, (15, 25), in the small font, wrapped at 576
        // units, with no shadow.
        String drawTXT3 =  myGameControl.getVersion()+" ";

        layout.setText(this.font_small, drawTXT3, 0, drawTXT3.length() - 1, Color.BLACK, 576f, Align.left, true, null);
        this.font_small.setColor(Color.WHITE);
        this.font_small.draw(this.batch, drawTXT3, 15, 25, 0, drawTXT3.length() - 1, 576f, Align.left, true, null);

        this.batch.end();

        // The stage is drawn after the batch has ended, over the background and footer.
        if (this.stage != null) {
            this.stage.act(delta);
            this.stage.draw();
        }

        // Resume timing: the frame that sees loadingSavedGame sets the counter to 5 after this
        // decrement. The next five frames count it down 4, 3, 2, 1, 0, so the load starts on the
        // fifth frame after the request is noticed.
        if (loadingSavedGameCounter > 0) loadingSavedGameCounter--;


        if (loadingSavedGame) {
            loadingSavedGame = false;
            loadingSavedGameCounter = 5;
        }

        // While a load is pending, any problem text is cleared.
        if (loadingSavedGameCounter >= 0) problemText = "";

        if (!problemText.equals("")) {
        }

        // At zero, the loader's saved mode chooses the next screen. No mode or RESUME_TOWN loads
        // the town, RESUME_COMBAT the map and GAME_OVER the death screen. Any other mode stops the
        // countdown and records an INVALID_SAVE_GAME problem, which the next frame reports.
        if (loadingSavedGameCounter == 0) {

            ScreenManager.getInstance().setGameState(ScreenManager.GameState.LOADING);
            myGameControl.gameMode = ScreenManager.getInstance().getGameLoader().getSavedGameMode();
            if (myGameControl.gameMode == null) {
                ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
            }
            else if (myGameControl.gameMode == GameControl.gameModes.RESUME_TOWN) {
                ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
            }
            else if (myGameControl.gameMode == GameControl.gameModes.RESUME_COMBAT) {
                ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_MAP);
            }
            else if (myGameControl.gameMode == GameControl.gameModes.GAME_OVER) {
                ScreenManager.getInstance().showScreen(ScreenEnum.DEATH_SCREEN);
            }
            else {
                loadingSavedGameCounter = -1;
                ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.INVALID_SAVE_GAME, "Invalid game mode of '" + myGameControl.gameMode.toString() + "'.", null);
            }
        }

        // Each open pop-up is polled once per frame after the stage draws; every updater sets its
        // dialog up on the first call and tears it down when the dialog asks to close.
        if (gsDialog != null) {
            updateGraphicsSelectWindow();
        }
        if (stDialog != null) {
            updateSettingsWindow();
        }
        if (dataDialog != null) {
            updateDataDialog();
        }
        if (csDialog != null) {
            updateSelectClassWindow();
        }
        // The confirmation is drawn last, over the stage and dialogs. It reinstalls the gesture
        // multiplexer on every frame it is visible, so a dialog that handed input to the stage
        // this frame cannot unblock the widgets behind it.
        if (confirmDialog.isVisible()) {
            Gdx.input.setInputProcessor(multiplexer);
            confirmDialog.draw(batch, Gdx.graphics.getDeltaTime());
        }

        // A cap of 60 skips the manual throttle.
        if (this.gameFPS != 60) sleep(this.gameFPS);

    }

    /**
     * Resolves the outstanding question from confirmResult and confirmCheckBoxResult. Cases that
     * end with break reach the reset to NOTHING at the bottom. Cases that return skip it, which
     * lets PROMPT_PLAY_NEW_GAME chain into PROMPT_TUTORIAL and lets PROMPT_IMPROPER_CLOSE and
     * INVALID_VERSION queue their follow-ups.
     */
    private void handlePendingAction() {

        switch (pendingAction) {
            case NOTHING:
                break;
            // when choose to delete saved game
            case DELETE_SAVE_GAME: {
                // Reads the selection from the settings dialog's saved-game list, which is still
                // open; an empty id does nothing. After removal the list is flagged, refilled and
                // the dialog updated.
                if (confirmResult == ConfirmDialog.results.OK) {
                    String savedGameID = this.stDialog.slv.si.selectedId;
                    if (!savedGameID.equals("")) {
                        Log.i(TAG, "saved game to delete: " + savedGameID, true);
                        ScreenManager.getInstance().getGameLoader().removeSavedGame(savedGameID);
                        this.stDialog.slv.si.needRefresh = true;
                        this.stDialog.slv.fillSavedGameListTable();
                        this.stDialog.update();
                    }
                }
                pendingAction = pendingActions.NOTHING;
            }
            break;
            // when we need to re-create the saved games list
            case RECREATE_SAVED_GAME_LIST:
                Log.i(TAG, "*********************************************", true);
                Log.i(TAG, " Chose to re-create saved games list file ", true);
                Log.i(TAG, "*********************************************", true);
                // Deletes the list file, imports the save folders on disk as entries, and writes
                // the list back, in that order.
                ScreenManager.getInstance().getGameLoader().deleteSavedGameList();
                ScreenManager.getInstance().getGameLoader().importNewFoldersAsSavedGames();
                ScreenManager.getInstance().getGameLoader().updateSavedGameList();
                ScreenManager.getInstance().clearProblemState();
                pendingAction = pendingActions.NOTHING;
                break;
            // when we need to load backup of saved game
            case LOAD_BACKUP:
                // On OK the backup of the last-loaded save is restored and made the last-loaded
                // game. loadingSavedGame then starts the usual countdown, so it opens a few frames
                // later.
                if (confirmResult == ConfirmDialog.results.OK) {
                    String savedGameID = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
                    Log.i(TAG, "*********************************************", true);
                    Log.i(TAG, " Chose to restore game from folder: " + savedGameID, true);
                    Log.i(TAG, "*********************************************", true);

                    if (!savedGameID.equals("")) {
                        ScreenManager.getInstance().getGameLoader().restoreBackupSavedGame(savedGameID);
                        ScreenManager.getInstance().getGameLoader().setLastLoadedGame(savedGameID);
                        loadingSavedGame = true;
                    }
                }
                pendingAction = pendingActions.NOTHING;
                break;
            // when we need to restore a backup saved game from the Settings window
            case RESTORE:
                // Same as LOAD_BACKUP, but for the save selected in the settings dialog's list.
                if (confirmResult == ConfirmDialog.results.OK) {
                    String savedGameID = this.stDialog.slv.si.selectedId;
                    Log.i(TAG, "*********************************************", true);
                    Log.i(TAG, " Chose to restore game from folder: " + savedGameID, true);
                    Log.i(TAG, "*********************************************", true);
                    if (!savedGameID.equals("")) {
                        ScreenManager.getInstance().getGameLoader().restoreBackupSavedGame(savedGameID);
                        ScreenManager.getInstance().getGameLoader().setLastLoadedGame(savedGameID);
                        loadingSavedGame = true;
                    }
                }
                pendingAction = pendingActions.NOTHING;
                break;

            // if confirmed a new game, ask about the tutorial next
            case PROMPT_PLAY_NEW_GAME:
                // Cancel reaches break and resets to NOTHING, leaving the player on the menu.
                if (confirmResult == ConfirmDialog.results.OK) {
                    showConfirmDialog("Would you like to start with the tutorial?", normalWidthType, false);
                    pendingAction = pendingActions.PROMPT_TUTORIAL;
                    return;
                }
                break;

            case PROMPT_TUTORIAL:
                // if confirmed, then create new game with tutorial
                if (confirmResult == ConfirmDialog.results.OK) {
                    library.selectedClassType = CharacterStats.classTypes.UNSPECIFIED;
                    library.selectedLevel  = 0 ;
                    library.selectedGender = "";
                    library.selectedMoney = false;
                    library.selectedAbilities = false;
                    library.selectedAttributes = false;
                    library.selectedSkills = false;

                    myGameControl.gameMode = GameControl.gameModes.NEW_GAME;
                    library.doingTutorial = true;
                    library.skipTutorial = false;
                    library.ranTutorial = true;
                    library.startingNewGame = true;
                    newGame();
                }
                else {
                    library.selectedClassType = CharacterStats.classTypes.UNSPECIFIED;
                    library.selectedLevel  = 0 ;
                    library.selectedGender = "";
                    library.selectedMoney = false;
                    library.selectedAttributes = false;
                    library.selectedAbilities = false;
                    library.selectedSkills = false;

                    myGameControl.gameMode = GameControl.gameModes.NEW_GAME;
                    library.doingTutorial = false;
                    library.skipTutorial = true;
                    library.ranTutorial = false;
                    library.startingNewGame = true;
                    newGame();
                }
                return;
            // if we were playing a demo game and confirmed new demo
            case RESUME_DEMO:
                // Cancel discards the last demo: its folder is removed, a random id becomes the
                // last-loaded game and demoGame() starts again.
                if (confirmResult == ConfirmDialog.results.OK) {

                    screenToGoTo = ScreenEnum.LOAD_MAP;
                    resumeDemo();
                } else {
                    String savedGameID = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
                    screenToGoTo = ScreenEnum.LOAD_MAP;
                    ScreenManager.getInstance().getGameLoader().removeSavedGame(savedGameID);
                    savedGameID = UUID.randomUUID().toString();
                    ScreenManager.getInstance().getGameLoader().setLastLoadedGame(savedGameID);
                    demoGame();
                }
                break;
            // if we wish to send the log to support
            case SEND_LOG: {
                // Reset first, because render() calls this every frame while SEND_LOG is queued.
                // The settings dialog is told to close, an INFO report titled with the game's
                // unique id is sent, and numTimesCanSendLog drops by one.
                pendingAction = pendingActions.NOTHING;
                if (this.stDialog != null) {
                    this.stDialog.markAsNeedToClose();
                }
                String subject = "Send Log ("+ScreenManager.getInstance().getGame().getUniqueId()+")";
                ScreenManager.getInstance().getGame().sendSentryMessage(MyGdxGame.errorMessageTypes.INFO, subject, null);
                library.playSound("alert");
                library.numTimesCanSendLog --;
                showConfirmDialog("The log has been sent to technical support.", ConfirmDialog.widthTypes.NORMAL, true);
                break;
            }
            case PROMPT_BETA_MESSAGE: {
                // The text grows by one clause when AUTOSAVE is on. The seen flag is saved as soon
                // as the message shows, whatever answer follows.
                String betaMessage = "Thank you for BETA testing Infinite Dungeon Crawler. The BETA is fully unlocked and all available expansion packs can be downloaded for free. \n\nThe app does have automatic error reporting via Sentry. But you may also email me directly at support@game-studio.example to report issues. Try to include a screenshot/details of what you were doing when the bug/crash occurred. ";
                betaMessage += "\n\nThe game saves when you go through the Gate and when you arrive back in town";
                if (Library.AUTOSAVE) {
                    betaMessage += ", plus it AUTOSAVES every 5 minutes";
                }
                betaMessage += ". You can also manually save via the SETTINGS menu at any time. If for some reason your save game gets corrupted, you can use RESTORE BACKUP from the SETTINGS menu and that will return you to your last save in town. ";
                betaMessage += "\n\nPREFAB is available only in the BETA and allows you to start a new character at set levels (1-40), plus you get to select the class and gender, but the character's appearance is pre-set. Some canned armor/weapons are included, plus there's an option to max out gold. You still get to slot all ATTRIBUTES, ABILITIES and SKILLS. ";
                showConfirmDialog(betaMessage, ConfirmDialog.widthTypes.EXTRA_WIDE_TINY, true);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.SAW_BETA_TESTING_MESSAGE, true);
                ScreenManager.getInstance().getGameLoader().saveSettings();
                pendingAction = pendingActions.NOTHING;
                return;
            }
            case PROMPT_REVIEW_GAME: {
                String reviewMessage = "Thank you so much for purchasing Infinite Dungeon Crawler. This is a labor of love for me and I'm glad that you enjoy it enough to buy it. ";
                reviewMessage+=" \n\nCan I ask a favor? I had a rough roll-out on Steam, mostly because I didn't have enough beta testing done and the initial version's difficulty was set too high. Because of this, I have a lot of negative reviews ... even though it has been two years since then and the game is a lot more polished now. But these negative reviews discourage new users from trying the game, mostly based on outdated info. ";
                reviewMessage += "\n\nIf you haven't already, can you leave a positive review on Steam? It would be greatly appreciated. Thanks and enjoy. ";
                showConfirmDialog(reviewMessage, ConfirmDialog.widthTypes.EXTRA_WIDE, true);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.SAW_REVIEW_GAME_MESSAGE, true);
                ScreenManager.getInstance().getGameLoader().saveSettings();
                pendingAction = pendingActions.NOTHING;
                return;
            }
            case PROMPT_IMPROPER_CLOSE: {
                // Shows the warning with an unticked "do not show again" checkbox, plus a sentence
                // about 64-bit Java when the tip is on, and queues WAIT_RESPOND_TO_IMPROPER_CLOSE
                // to read the box after dismissal.
                String improperCloseTip = "Your game did not properly exit the last few times. If this is happening often it may be due to limited memory available on your device. You may want to try turning down the GRAPHICS QUALITY or FRAMES PER SECOND settings on the GAME tab within SETTINGS. You can also try checking the SMALLER MAP box there to limit map size (and thus the memory used).";
                 if (displayJavaTip) {
                     improperCloseTip+=" Upgrading to a 64-bit version of Java may also fix the issue.";
                 }
                showConfirmDialog(improperCloseTip, ConfirmDialog.widthTypes.WIDE, true, "Do not show this again", false);
                pendingAction = pendingActions.WAIT_RESPOND_TO_IMPROPER_CLOSE;
                return;
            }
            case WAIT_RESPOND_TO_IMPROPER_CLOSE: {
                // get the no show message setting and if the setting is changed
                Boolean noShowImproperCloseMessage = (Boolean) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.NO_SHOW_IMPROPER_CLOSE_MESSAGE);
                // Only a changed choice is written: the flag file is written again and the new
                // no-show value saved.
                if (confirmCheckBoxResult != noShowImproperCloseMessage) {
                    ScreenManager.getInstance().getGameLoader().saveFlagFile();
                    ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.NO_SHOW_IMPROPER_CLOSE_MESSAGE, confirmCheckBoxResult);
                    ScreenManager.getInstance().getGameLoader().saveSettings();
                }
                pendingAction = pendingActions.NOTHING;
                return;
            }
            case DELETE_SETTINGS: {
                if (confirmResult == ConfirmDialog.results.OK) {
                    Log.i(TAG, "*********************************************", true);
                    Log.i(TAG, " Chose to delete settings file ", true);
                    Log.i(TAG, "*********************************************", true);
                    ScreenManager.getInstance().getGameLoader().deleteSettingsFile();
                    ScreenManager.getInstance().clearProblemState();
                }
                pendingAction = pendingActions.NOTHING;
                break;
            }
            case INVALID_VERSION: {
                // The message opens with the current version string, and the case queues
                // INVALID_VERSION_QUIT for whenever it is dismissed.
                String msg = ScreenManager.getInstance().getGameControl().getVersion() + " is no longer valid as the beta-testing period has expired. Please update your game to a current release version (or a more up-to-date beta if available). Visit the web site at www.game-studio.example for more information. ";
                showConfirmDialog(msg, ConfirmDialog.widthTypes.WIDE, true);
                pendingAction = pendingActions.INVALID_VERSION_QUIT;
                return;
            }
            case INVALID_VERSION_QUIT: {
                // Any dismissal of the expiry message, OK or cancel, ends the application.
                Gdx.app.exit();
                return;
            }
        }

        // Reached only by cases that end with break, including NOTHING.
        pendingAction = pendingActions.NOTHING;
    }

    /**
     * This overload places the dialog with setPosition(certainChoice, rnadomScroll) instead of
     * centring it. Unlike the other two, it does not rewrite the XCX and XXX markers. All three
     * create the dialog if needed, choose the font from the width type, show the dialog, play a
     * sound and give input to the gesture multiplexer.
     */
    private void showConfirmDialog(String msg, int certainChoice, int rnadomScroll, ConfirmDialog.widthTypes widthType, Boolean allowHide) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(library, 0, 0, this.confirmDialogW, this.confirmSize);
            confirmDialog.setViewportSize(VIRTUAL_WIDTH * this.confirmDialogMod, VIRTUAL_HEIGHT * this.confirmDialogMod, 0f, 0f);
            confirmDialog.center();
        }
        if (widthType == ConfirmDialog.widthTypes.EXTRA_WIDE) confirmDialog.setFontSize(this.confirmSizeSmall);
        else if (widthType == ConfirmDialog.widthTypes.EXTRA_WIDE_TINY) confirmDialog.setFontSize(this.confirmSizeTiny);
        else confirmDialog.setFontSize(this.confirmSize);
        // Clears any checkbox left by an earlier improper-close prompt.
        confirmDialog.hideCheckbox();
        confirmDialog.setText(msg, widthType, allowHide);
        confirmDialog.setPosition(certainChoice, rnadomScroll);
        confirmDialog.show();
        library.playSound("close");
        // mute all input while confirmation dialog open
        Log.i(TAG, "multiplexer controlling input");
        Gdx.input.setInputProcessor(multiplexer);
        waitForConfirm = true;
    }

    /**
     * Markers in the text are rewritten before display: XCX is removed and XXX becomes a line
     * break, so "OnceXXXmore" shows on two lines.
     */
    private void showConfirmDialog(String msg, ConfirmDialog.widthTypes widthType, Boolean allowHide) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(library, 0, 0, this.confirmDialogW, this.confirmSize);
            confirmDialog.setViewportSize(VIRTUAL_WIDTH * this.confirmDialogMod, VIRTUAL_HEIGHT * this.confirmDialogMod, 0f, 0f);
            confirmDialog.center();
        }
        msg = msg.replace("XCX", "");
        msg = msg.replace("XXX", "\n");
        if (widthType == ConfirmDialog.widthTypes.EXTRA_WIDE) confirmDialog.setFontSize(this.confirmSizeSmall);
        else if (widthType == ConfirmDialog.widthTypes.EXTRA_WIDE_TINY) confirmDialog.setFontSize(this.confirmSizeTiny);
        else confirmDialog.setFontSize(this.confirmSize);

        confirmDialog.hideCheckbox();
        confirmDialog.setText(msg, widthType, allowHide);
        confirmDialog.center();
        confirmDialog.show();
        library.playSound("close");
        Log.i(TAG, "multiplexer controlling input");
        Gdx.input.setInputProcessor(multiplexer);
        waitForConfirm = true;
    }

    /**
     * The checkbox is added before the text is set; a tap that dismisses the dialog copies its
     * value into confirmCheckBoxResult.
     */
    private void showConfirmDialog(String msg, ConfirmDialog.widthTypes widthType, Boolean allowHide, String checkBoxLabel, Boolean initialCheckBoxValue) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(library, 0, 0, this.confirmDialogW, this.confirmSize);
            confirmDialog.setViewportSize(VIRTUAL_WIDTH * this.confirmDialogMod, VIRTUAL_HEIGHT * this.confirmDialogMod, 0f, 0f);
            confirmDialog.center();
        }
        confirmDialog.addCheckbox(checkBoxLabel, initialCheckBoxValue);
        msg = msg.replace("XCX", "");
        msg = msg.replace("XXX", "\n");
        if (widthType == ConfirmDialog.widthTypes.EXTRA_WIDE) confirmDialog.setFontSize(this.confirmSizeSmall);
        else if (widthType == ConfirmDialog.widthTypes.EXTRA_WIDE_TINY) confirmDialog.setFontSize(this.confirmSizeTiny);
        else confirmDialog.setFontSize(this.confirmSize);
        confirmDialog.setText(msg, widthType, allowHide);
        confirmDialog.center();
        confirmDialog.show();
        library.playSound("close");
        Log.i(TAG, "multiplexer controlling input");
        Gdx.input.setInputProcessor(multiplexer);
        waitForConfirm = true;
    }


    /**
     * True while the confirmation is visible or a settings, class-select or data dialog object
     * exists; the code-entry and graphics dialogs are not checked. The Q shortcut uses it to avoid
     * opening settings over another dialog.
     */
    public Boolean isDialogOpen() {
        if (confirmDialog.isVisible()) return true;
        if (stDialog != null) return true;
        if (csDialog != null) return true;
        if (dataDialog != null) return true;
        return false;
    }

    /**
     * Opens the settings dialog on its load/save page, disposing any existing one;
     * updateSettingsWindow shows it on the next frame.
     */
    public void selectMenu() {

        library.playSound("button1");

        if (stDialog != null) stDialog.dispose();
        stDialog = new SettingsDialog(camera, stDialogW, stDialogH, assetManager, library, SettingsDialog.displayPages.LOADSAVE, stDialogScale, fixedControls, true);
    }

    /**
     * Polled every frame while the settings dialog exists. After one-time setup and the close
     * check, it runs a small state machine on the dialog's gameState. SAVING, LOADING and MENU
     * post a message and wait; SEND_LOG, DELETE and RESTORE hand over to pendingAction and put the
     * dialog back to PAUSED. Messages go on to the confirmation dialog, and a code-entry request
     * opens the code-entry dialog.
     */
    public void updateSettingsWindow() {

        if (this.stDialog == null) return;
        // one-time setup
        if (!this.stDialog.wasSetUp()) {
            Log.i(TAG, "setting up Settings Dialog.", true);
            // On this screen the dialog is shown without its save and main-menu buttons.
            this.stDialog.btnSaveVisible = false;
            this.stDialog.btnMainMenuVisible = false;
            this.stDialog.markAsSetUp();

            setStageAsInputProcessor();

            this.stDialog.show(stage);
            this.stDialog.update();
        }
        // Closing rebuilds the menu, reloads DLC assets and reloads fonts only if phone mode or
        // universal scale changed. It then rereads the frame cap and finally resizes everything,
        // so new scale settings take effect.
        if (this.stDialog.needToCloseDialog()) {
            Log.i(TAG, "kill Settings dialog. ");

            this.stDialog.closeDialog();
            this.stDialog = null;
            stDialogDoingAction = false;
            stage.clear();
            show();

            library.playSound("click3");

            library.loadAllDLCAssets();

            setStageAsInputProcessor();
            if  (((boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE) != phoneMode)
                    || ((float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE) != universalScale)
                 ) {
                phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
                universalScale = (float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE);
                loadResources();
            }
            gameFPS = (int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS);

            resetScreenSize();
            return;
        }

        this.stDialog.update();

        // Redraws when the dialog asks for it or when settings were flagged elsewhere, such as by
        // the constructor's DLC sync.
        if (this.stDialog.needRefesh || ScreenManager.getInstance().getGameSettings().doSettingsRefresh()) this.stDialog.refreshDisplay();

        // A new message from the dialog goes to the confirmation dialog once, wider in phone mode;
        // messageSetup stops it being shown again on later frames.
        if (this.stDialog.showingMessage && !this.stDialog.messageSetup) {
            this.stDialog.messageSetup = true;
            if (phoneMode) {
                showConfirmDialog(this.stDialog.message, ConfirmDialog.widthTypes.EXTRA_WIDE, true);
            } else {
                showConfirmDialog(this.stDialog.message, ConfirmDialog.widthTypes.WIDE, true);
            }
        }

        // After a save, load or menu request, this waits until the dialog's gameState differs from
        // ScreenManager's. It then flags the saved list for refresh and sets both back to PAUSED.
        if (stDialogDoingAction) {
            // see if the state as change from PAUSED
            if (this.stDialog.gameState != ScreenManager.getInstance().getGameState()) {
                Log.i(TAG, "setting game state");
                this.stDialog.slv.si.needRefresh = true;
                Log.i(TAG, "setting stDialog.gameState to PAUSED");
                this.stDialog.gameState = ScreenManager.GameState.PAUSED;
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.PAUSED);
                stDialogDoingAction = false;
            }
        }
        // settings dialog menu selected
        else if (this.stDialog.gameState == ScreenManager.GameState.SAVING) {
            Log.i(TAG, "gameState to SAVING");
            this.stDialog.setMessage("Saving...");
            Log.i(TAG, "action = true");
            stDialogDoingAction = true;
        } else if (this.stDialog.gameState == ScreenManager.GameState.LOADING) {
            this.stDialog.setMessage("Loading...");
            stDialogDoingAction = true;
        } else if (this.stDialog.gameState == ScreenManager.GameState.MENU) {
            this.stDialog.setMessage("Saving...");
            stDialogDoingAction = true;
        }
        else if (this.stDialog.gameState == ScreenManager.GameState.SEND_LOG) {
            // Queued for render(), which handles it on the next frame.
            pendingAction = pendingActions.SEND_LOG;
            this.stDialog.gameState = ScreenManager.GameState.PAUSED;
            stDialogDoingAction = false;
        }
        else if (this.stDialog.gameState == ScreenManager.GameState.DELETE) {
            // Delete and restore ask first; handlePendingAction reads the dialog's selection once
            // the answer comes back.
            showConfirmDialog("Are you sure you wish to delete this saved game?", ConfirmDialog.widthTypes.WIDE, false);
            pendingAction = pendingActions.DELETE_SAVE_GAME;
            stDialogDoingAction = false;
            this.stDialog.gameState = ScreenManager.GameState.PAUSED;
        } else if (this.stDialog.gameState == ScreenManager.GameState.RESTORE) {
            showConfirmDialog("Are you sure you wish to restore the backup of this saved game? This is typically the last time you were in town.", ConfirmDialog.widthTypes.WIDE, false);
            pendingAction = pendingActions.RESTORE;
            stDialogDoingAction = false;
            this.stDialog.gameState = ScreenManager.GameState.PAUSED;
        } else if (this.stDialog.showingMessage) {
            this.stDialog.clearMessage();
        } else if (this.stDialog.showingCodeEntry) {
            // popup code entry window (create if needed)
            if (this.ceDialog == null) {
                // Created the first time it is needed: 1536 wide, and the full virtual height on
                // Android or 60% of it elsewhere.
                if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
                    ceDialog = new CodeEntryDialog(1536, (int)(VIRTUAL_HEIGHT * 1.0f),library, uiScale*0.9f);
                } else {
                    ceDialog = new CodeEntryDialog(1536, (int)(VIRTUAL_HEIGHT * 0.6f),library, uiScale*0.9f);
                }
            }
            // update code entry dialog (if needed)
            updateCodeEntryWindow();
        }
    }

    /**
     * The first call shows the dialog and turns continuous rendering off, so later frames come
     * from input events, requestRendering calls and the 30-second timer; the menu buttons turn it
     * back on. When the dialog asks to close, the reference is dropped, the menu rebuilt and input
     * given to the stage again.
     */
    public void updateDataDialog() {

        if (this.dataDialog == null) return;
        // one-time setup
        if (!this.dataDialog.wasSetUp()) {
            Log.i(TAG, "setting up Data Dialog.");
            this.dataDialog.markAsSetUp();
            // allow scrolling
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            setStageAsInputProcessor();

            this.dataDialog.show(stage);
        }
        if (this.dataDialog.needToCloseDialog()) {
            Log.i(TAG, "kill data dialog. ");
            this.dataDialog = null;
            stage.clear();
            show();
            setStageAsInputProcessor();
            return;
        }

        // let the scrollpane do it's thing
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();

    }

    /**
     * Sets the dialog up once. When it asks to close, the class, level, gender and extras it chose
     * are copied into the library before the reference is dropped.
     */
    public void updateSelectClassWindow() {

        if (this.csDialog == null) return;
        // one-time setup
        if (!this.csDialog.wasSetUp()) {
            Log.i(TAG, "setting up Select Class Dialog.");
            this.csDialog.markAsSetUp();

            setStageAsInputProcessor();

            this.csDialog.show(stage);
        }



        if (this.csDialog.needToCloseDialog()) {
            Log.i(TAG, "kill Select Class dialog. ");
            library.selectedClassType = this.csDialog.selectedClass;
            library.selectedLevel  = this.csDialog.selectedLevel ;
            library.selectedGender = this.csDialog.selectedGender ;
            library.selectedMoney = this.csDialog.selectedMoney ;
            library.selectedAttributes = this.csDialog.selectedAttributes ;
            library.selectedAbilities = this.csDialog.selectedAbilities ;
            library.selectedSkills = this.csDialog.selectedSkills ;

            this.csDialog = null;
            stage.clear();
            show();
            library.playSound("click3");
            // A prefab character starts only when class, level and gender were all chosen;
            // otherwise the player stays on the menu.
            if (library.selectedClassType != CharacterStats.classTypes.UNSPECIFIED && library.selectedLevel != 0 && !library.selectedGender.equals("")) {
                prefab();
            }
            setStageAsInputProcessor();
            return;
        }

    }

    /**
     * When the dialog closes, the code and email go to the library and the settings dialog leaves
     * code-entry mode. Only when both are non-empty is the code checked; a non-empty result is set
     * on the settings dialog, which passes it to the confirmation dialog on a later frame.
     */
    public void updateCodeEntryWindow() {

        if (this.ceDialog == null) return;
        // one-time setup
        if (!this.ceDialog.wasSetUp()) {
            Log.i(TAG, "setting up Code Entry Dialog.");
            this.ceDialog.markAsSetUp();

            setStageAsInputProcessor();

            this.ceDialog.show(stage);
        }



        if (this.ceDialog.needToCloseDialog()) {
            Log.i(TAG, "kill Code Entry dialog. ");
            library.selectedCode = this.ceDialog.selectedCode;
            library.selectedEmail = this.ceDialog.selectedEmail;
            if (this.stDialog != null) this.stDialog.showingCodeEntry = false;
            this.ceDialog = null;
            stage.clear();
            show();
            library.playSound("click3");

            String msg = "";

            Log.i(TAG, "checking entered code");

            if (!library.selectedCode.equals("") && !library.selectedEmail.equals("")) {
                // check to see if code has been used
                msg = library.checkCode();
                Log.i(TAG, "msg="+msg);
                if (this.stDialog != null && !msg.equals("")) {
                    this.stDialog.setMessage(msg);
                }
            }

            return;
        }

    }


    /**
     * On first show on desktop, the universal scale for both menus and combat is set from the
     * window width. The windowed size to restore later is stored as 95% by 92% of the current
     * window. For 2560x1440 that is a scale of 1.8 + 640 * 0.0011458335 ≈ 2.533 and a stored
     * window of 2432x1324; widths up to 2000 keep 1.8.
     */
    public void updateGraphicsSelectWindow() {

        if (this.gsDialog == null) return;
        // one-time setup
        if (!this.gsDialog.wasSetUp()) {
            Log.i(TAG, "setting up Select Graphics Dialog.");
            this.gsDialog.markAsSetUp();

            setStageAsInputProcessor();

            this.gsDialog.show(stage);
            Log.i(TAG, "myWindowWidth="+this.myWindowWidth+", myWindowHeight="+this.myWindowHeight);
            if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
                float s = 1.80f;
                if (myWindowWidth > 2000) s = s + (myWindowWidth - 1920f) * 0.0011458335f;
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.UNIVERSAL_SCALE, s);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT, s);
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT, (int) (this.myWindowHeight * 0.92f));
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH, (int) (this.myWindowWidth * 0.95f));

                ScreenManager.getInstance().getGameLoader().saveSettings();
                Log.i(TAG, "saved DESKTOP_SCREEN_HEIGHT="+((int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT)));
                Log.i(TAG, "saved DESKTOP_SCREEN_WIDTH="+((int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH)));
            }

        }

        // Closing saves settings, puts desktop back into a window of the stored size, and applies
        // the chosen graphics settings, which the constructor skipped while no quality was set.
        if (this.gsDialog.needToCloseDialog()) {
            Log.i(TAG, "kill Select Graphics dialog. ");
            this.gsDialog = null;

            stage.clear();
            show();
            library.playSound("click3");
            // save all the changed settings
            ScreenManager.getInstance().getGameLoader().saveSettings();

            setStageAsInputProcessor();
            if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
                setFullScreen(false);
            }

            library.applyGameSettings();

            return;
        }

    }

    /**
     * Starts a prefab character in a random season. MathUtils.random(3) returns 0 to 3 inclusive,
     * giving spring (month 3), summer (6), fall (9) or winter (0) with equal odds.
     */
    public void prefab() {
        library.reset();
        this.screenToGoTo = ScreenEnum.TOWN;
        library.doingTutorial = false;
        library.ranTutorial = false;
        library.startingNewGame = false;

        // set random season
        int x = MathUtils.random(3);
        if (x == 0) {
            library.currentSeason = Building.Season.SPRING;
            library.currentMonth = 3;
        } else if (x == 1) {
            library.currentSeason = Building.Season.SUMMER;
            library.currentMonth = 6;
        } else if (x == 2) {
            library.currentSeason = Building.Season.FALL;
            library.currentMonth = 9;
        } else {
            library.currentSeason = Building.Season.WINTER;
            library.currentMonth = 0;
        }

        String savedGame = "";
        ScreenManager.getInstance().getGameLoader().setLastLoadedGame(savedGame);
        newGame();
    }

    /**
     * Starts a fresh demo: the last-loaded id is cleared, the play counters are zeroed, the
     * tutorial is on, and the town loading screen opens with gameMode DEMO.
     */
    public void demoGame() {
        library.reset();
        myGameControl.gameMode = GameControl.gameModes.DEMO;
        String savedGame = "";
        ScreenManager.getInstance().getGameLoader().setLastLoadedGame(savedGame);
        library.initialized = false;
        library.doingTutorial = true;
        library.numTimesThroughGate = 0;
        library.numNPCsKilled = 0;
        library.numTimesPlayerDied = 0;
        library.numMonstersKilled = 0;
        library.ranFromCombat = false;
        ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
    }

    /**
     * Unlike demoGame, this switches no screen. loadingSavedGame makes render() open the last save
     * after its countdown, and the saved mode read then replaces the DEMO mode set here.
     */
    public void resumeDemo() {
        library.reset();
        myGameControl.gameMode = GameControl.gameModes.DEMO;
        loadingSavedGame  = true;
        library.initialized = false;
        library.doingTutorial = true;
    }

    /**
     * Starts from an empty last-loaded game with the counters reset, an empty party and a running
     * state, as the first new game of a session does, whatever the screen before left behind.
     */
    public void newGame() {
        library.reset();
        ScreenManager.getInstance().setCharacterList(new CharacterList());
        ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
        myGameControl.gameMode = GameControl.gameModes.NEW_GAME;
        String savedGame = "";
        ScreenManager.getInstance().getGameLoader().setLastLoadedGame(savedGame);
        library.initialized = false;
        library.numTimesThroughGate = 0;
        library.numNPCsKilled = 0;
        library.numTimesPlayerDied = 0;
        library.numMonstersKilled = 0;
        library.ranFromCombat = false;
        library.selectedGameDifficulty = false;
        ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
    }

    /**
     * Word-wraps msg into lines of at most txtLen characters, breaking at the last space at or
     * before index txtLen and dropping that space. "aaa bbb ccc" with txtLen 5 becomes aaa, bbb
     * and ccc on three lines. A run with no space is cut at txtLen, and the character at that
     * index is dropped.
     */
    private String spaceText(String msg, int txtLen) {

        String message = "";
        String itemtext = "";

        try {
            while (!msg.equals("")) {
                // find the closest space at or before txtLen chars
                int i = txtLen;
                // Walks back from index txtLen to the nearest space; stopping at 0 means no space
                // was found in the first txtLen characters.
                while (!msg.substring(i, i + 1).equals(" ") && i > 0) {
                    i--;
                }
                if (i == 0) {
                    if (!message.equals("")) {
                        message = message + "\n";
                    }
                    itemtext = msg.substring(0, txtLen);
                    message = message + itemtext;
                    msg = msg.substring(txtLen + 1);

                } else {
                    itemtext = msg.substring(0, i);
                    if (!message.equals("")) {
                        message = message + "\n";
                    }
                    message = message + itemtext;
                    msg = msg.substring(i + 1);
                }
                // A remainder shorter than txtLen is appended whole as the last line.
                if (msg.length() < txtLen) {
                    if (!message.equals("")) {
                        message = message + "\n";
                    }
                    message = message + msg;
                    break;
                }
            }
        } catch (Exception ex) {
            ;
        }

        return message;
    }

    /**
     * Framework hook for window changes. On desktop, a window below 1066x600 is set back to
     * exactly 1066x600; 800x700 becomes 1066x600 as well, since both values are reset when either
     * is short. Windowed sizes that differ from the stored ones are saved, and
     * setFullScreen(false) restores them later. Every platform then lays out again through
     * resetScreenSize.
     */
    @Override
    public void resize(int width, int height) {

        Log.i(TAG, "MainMenu-resize(): w="+width+" h="+height);

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            // forced minimum window size (1066x600)
            if (!fullScreen) {
                Boolean modified = false;
                if (width < 1066 || height < 600) {
                    modified = true;
                    Log.i(TAG, "modified w=" + 1066 + " h=" + 600);
                    width = 1066;
                    height = 600;
                }

                if (modified) {
                    Gdx.graphics.setWindowedMode(width, height);
                }
            }
            this.oldScreenHeight = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT);
            this.oldScreenWidth = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH);

            if (!fullScreen && (height != this.oldScreenHeight || width != this.oldScreenWidth)) {
                Log.i(TAG, "Saving settings...");
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT, height);
                ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH, width);
                ScreenManager.getInstance().getGameLoader().saveSettings();
            }
        }
        resetScreenSize();
        Log.i(TAG, "end MainMenu-resize()");
    }

    /**
     * Desktop only. Switching to a window uses the stored size, or 95% by 92% of the current
     * window when none was stored, e.g. 1824x993 from 1920x1080. Full screen uses the monitor's
     * current display mode. The new mode is saved either way.
     */
    public void setFullScreen(Boolean ifFull) {

        Log.i(TAG, "setFullScreen("+ifFull+")");

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            fullScreen = ifFull;
            oldScreenHeight = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT);
            oldScreenWidth = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH);
            if (oldScreenHeight == -1) { // if never set yet
                oldScreenHeight = (int) (this.myWindowHeight * 0.92f);
                oldScreenWidth = (int) (this.myWindowWidth * 0.95f);
            }
            Log.i(TAG, "oldScreenHeight="+oldScreenHeight + ", oldScreenWidth="+oldScreenWidth);
            if (!fullScreen) {
                Log.i(TAG, "setting windowed mode");
                Gdx.graphics.setWindowedMode(oldScreenWidth, oldScreenHeight);
            } else {
                Log.i(TAG, "setting full screen mode");
                Graphics.DisplayMode dm = Gdx.graphics.getDisplayMode();
                Gdx.graphics.setFullscreenMode(dm);
            }
            ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN, fullScreen);
            ScreenManager.getInstance().getGameLoader().saveSettings();
        }

    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Only fetches the fonts again; sizes are not recomputed here.
        loadResources();
    }

    @Override
    public void hide() {
        Log.i(TAG, "hide()");
    }

    @Override
    public void dispose() {

        Log.i(TAG, "dispose()", true);

        // The redraw timer is cleared first, so it stops requesting frames during teardown.
        myTimer.clear();

        // fonts are owned by the asset manager, so only the reference is dropped here
        if (this.font != null) this.font = null;
        if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD) {
            this.uiSkin.dispose();
        }
        this.woodBackground.dispose();
        this.logo.dispose();
        if (this.stDialog != null) this.stDialog.dispose();
        if (this.ceDialog != null) this.ceDialog.dispose();
        if (this.csDialog != null) this.csDialog.dispose();
        if (this.gsDialog != null) this.gsDialog.dispose();
        if (this.dataDialog != null) this.dataDialog.dispose();
        // Disposes whichever stage resetScreenSize built last.
        this.stage.dispose();
        if (this.historyLog != null) this.historyLog.dispose();
    }

    /**
     * Gesture listener in the confirmation multiplexer; only tap does work, and only for the
     * confirmation dialog. Fling, pan, panStop, zoom and pinch return true, which consumes those
     * gestures while the dialog holds input.
     */
    public class GestureHandler implements GestureDetector.GestureListener {

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            return false;
        }

        /**
         * Screen coordinates are unprojected through the shared camera into virtual units before
         * the dialog's buttons are tested. OK and cancel record the result and checkbox, hide the
         * dialog, restore stage input and only then resolve pendingAction, so a follow-up prompt
         * installs the gesture multiplexer last. A tap on the checkbox toggles it, and every tap
         * is reported as handled.
         */
        @Override
        public boolean tap(float x, float y, int count, int button) {

            Log.i(TAG, "Pointer x/y: "+x+", "+y);

            Vector3 unprojectedPos = new Vector3(x, y, 0);

            camera.unproject(unprojectedPos);

            Log.i(TAG, "unprojected x/y: "+unprojectedPos.x+", "+unprojectedPos.y);

            // check to see if player has clicked buttons
            if (confirmDialog.isVisible()) {
                if (confirmDialog.isOverOKButton(unprojectedPos.x, unprojectedPos.y)) {
                    confirmResult = ConfirmDialog.results.OK;
                    confirmCheckBoxResult = confirmDialog.getCheckBoxValue();
                    confirmDialog.hide();
                    library.playSound("click3");
                    setStageAsInputProcessor();
                    handlePendingAction();
                    return true;
                }
                else if (confirmDialog.isOverCancelButton(unprojectedPos.x, unprojectedPos.y)) {
                    confirmResult = ConfirmDialog.results.CANCEL;
                    confirmCheckBoxResult = confirmDialog.getCheckBoxValue();
                    confirmDialog.hide();
                    library.playSound("click3");
                    setStageAsInputProcessor();
                    handlePendingAction();
                    return true;
                }
                else if (confirmDialog.isOverCheckbox(unprojectedPos.x, unprojectedPos.y)) {
                    confirmDialog.toggleCheckBoxValue();
                }
            }
            return true;
        }

        @Override
        public boolean longPress(float x, float y) {
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            return true;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            return true;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
           return true;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            return true;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            return true;
        }

        @Override
        public void pinchStop() {

        }
    }

    /**
     * Sits in both multiplexers, ahead of the stage, so its keys work whichever one holds input.
     */
    public class KeyboardInputProcessor implements InputProcessor {

        @Override
        public boolean keyDown(int keycode) {
            Log.i(TAG, "key pressed: "+keycode);

            // full screen key
            if (keycode == Keys.F11) {
                // Checked first, so F11 works even over dialogs.
                setFullScreen(!MainMenu.this.fullScreen);
                return true;
            }

            // While a confirmation waits, every key is consumed; Enter answers OK and Escape
            // cancel. Here the pending action runs before stage input is restored; render()
            // reinstalls the gesture multiplexer on the next frame if a follow-up prompt is
            // visible.
            if (confirmDialog.isVisible() && waitForConfirm) {
                if (keycode == Keys.ENTER) { // enter key
                    Log.i(TAG, "ENTER for confirmDialog");
                    library.playSound("open");
                    confirmResult = ConfirmDialog.results.OK;
                    confirmDialog.hide();
                    handlePendingAction();
                    setStageAsInputProcessor();
                } else if (keycode == Keys.ESCAPE) { // esacpe key
                    Log.i(TAG, "ESCAPE for confirmDialog");
                    library.playSound("close");
                    confirmResult = ConfirmDialog.results.CANCEL;
                    confirmDialog.hide();
                    handlePendingAction();
                    setStageAsInputProcessor();
                }
                return true;
            }

            if (!isDialogOpen()) {
                // Q opens settings only when isDialogOpen reports nothing open.
                if (keycode == Keys.Q) {
                    selectMenu();
                    return true;
                }
            }

            // With the settings dialog open, Enter and Escape answer the code-entry dialog when it
            // is showing; otherwise they mark the settings dialog to close, which
            // updateSettingsWindow carries out on the next frame.
            if (MainMenu.this.stDialog != null) {
                if (keycode == Keys.ESCAPE || keycode == Keys.ENTER) { // esacpe key or enter key
                    if (MainMenu.this.stDialog.showingCodeEntry) {
                        if (keycode == Keys.ESCAPE) ceDialog.backOut();
                        else ceDialog.selectOK();
                    }
                    else stDialog.markAsNeedToClose();
                    return true;
                }
            }

            if (MainMenu.this.dataDialog != null) {
                // Both keys close the credits dialog; updateDataDialog drops it on the next frame.
                if (keycode == Keys.ESCAPE) { // esacpe key
                    dataDialog.markAsNeedToClose();
                    return true;
                }
                if (keycode == Keys.ENTER) { // enter key
                    dataDialog.markAsNeedToClose();
                    return true;
                }
            }
            if (MainMenu.this.csDialog != null) {
                // Escape backs out of class selection and Enter confirms it;
                // updateSelectClassWindow applies the result when the dialog closes.
                if (keycode == Keys.ESCAPE) { // esacpe key
                    csDialog.backOut();
                    return true;
                }
                if (keycode == Keys.ENTER) { // enter key
                    csDialog.selectOK();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean keyUp(int keycode) {
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            return false;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            return false;
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            return false;
        }

        /**
         * Moves the settings or data dialog's scrollbar by a fixed step per wheel event: 0.25, or
         * 0.05 on the credits page, in the direction of amount. Only the sign of amount is used.
         * Returning false lets the stage receive the same scroll.
         */
        @Override
        public boolean scrolled(float amountX, float amount) {
            if (MainMenu.this.stDialog != null && MainMenu.this.stDialog.isVisible()) {
                float scrollbar = MainMenu.this.stDialog.getScrollbar();
                scrollbar += Math.signum(amount) * 0.25f;
                MainMenu.this.stDialog.setScrollbar(scrollbar);
            }
            else if (MainMenu.this.dataDialog != null && MainMenu.this.dataDialog.isVisible()) {
                float scrollbar = MainMenu.this.dataDialog.getScrollbar();
                if (MainMenu.this.dataDialog.getSelectedPage() == DataDialog.displayPages.CREDITS) scrollbar += Math.signum(amount) * 0.05f;
                else scrollbar += Math.signum(amount) * 0.25f;
                MainMenu.this.dataDialog.setScrollbar(scrollbar);
            }
            return false;
        }
    }

    /**
     * Compiles the game's own vertex and fragment shader sources. A failed compile throws
     * IllegalArgumentException with the shader log; the constructor's catch turns that into a
     * LOAD_SCREEN problem, while the fallback in render() lets it propagate.
     */
    public static ShaderProgram createDefaultShader() {
        String vertexShader  = ScreenManager.getInstance().getGame().getVertexShader();
        String fragmentShader  = ScreenManager.getInstance().getGame().getFragmentShader();
        ShaderProgram program = new ShaderProgram(vertexShader, fragmentShader);
        if (!program.isCompiled())
            throw new IllegalArgumentException("Error compiling shader: " + program.getLog());
        return program;
    }
}
