/*
 * Runs the settings dialog as a libGDX scene2d Dialog, with five page buttons and an OK button
 * across the top and a scrolling content area below. The constructor or init stores the
 * dependencies and scale; setSize derives every size from that scale and builds the Dialog and a
 * saved-game list view; show or showAndCenter put it on a Stage; changePage rebuilds the content
 * for the chosen page. Widget listeners write settings straight through ScreenManager and raise
 * public flags (savableChange, needRefesh, gameState, showingCodeEntry, showingMessage) for the
 * owning screen to read. drawHeader must run before changePage, because changeHeader edits the
 * title label that drawHeader creates.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * All dialog state lives in fields, so the listeners made in the constructor and in the page
 * builders share it. The class creates and disposes its SavedGameListView, and it disposes the UI
 * skin only when a Library flag says the skin was loaded for it. Field initializers run before the
 * constructor body, so every skin-based widget declared below is built before any constructor
 * code.
 */
public class SettingsDialog implements Disposable {
    private static final String TAG = "SettingsDialog";
    /**
     * Fetched from the ScreenManager singleton while the object is being built, so that manager's
     * library must already hold a loaded skin before any SettingsDialog is created. Every widget
     * field below is built from this skin.
     */
    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
    /**
     * True when the dialog was opened from the main menu. drawDisplay passes it to the
     * two-argument settings calls for difficulty, non-combat stamina, final hit and old-school
     * mode, and it hides the XP Scale row, which only applies to a loaded game.
     */
    private Boolean fromMainMenu = false;
    /**
     * Reported by isVisible. show and init set it, and closeDialog clears it.
     */
    private Boolean visible = true;
    /**
     * Set from outside through markAsSetUp and cleared by closeDialog and init. Code here reads it
     * only in its getter.
     */
    private Boolean wasSetUp = false;
    /**
     * Raised by the OK button or markAsNeedToClose and read through needToCloseDialog; closeDialog
     * lowers it again. The dialog does not close itself when this is raised.
     */
    private Boolean needToClose = false;
    /**
     * Written only by addTooltip: the clicked actor's stage position offset by the dialog size.
     */
    float tooltipX;
    float tooltipY;
    /**
     * Snapshot of the PHONE_MODE setting, forced to false off Android. setSize and the page
     * builders size everything from this snapshot, so ticking the phone mode box changes the
     * setting but not this dialog's layout until it is built again by the constructor or init.
     */
    private Boolean phoneMode = false;
    /**
     * Last scroll offsets of panelView, written by the listener that each page builder attaches to
     * the pane.
     */
    float panelScrollX;
    float panelScrollY;
    /**
     * Town scaling as it was when the constructor or init ran. drawDisplay shows its red re-open
     * note whenever the town slider no longer equals this value.
     */
    private float uvsValue = 1f;
    /**
     * World scaling as it was when init ran; it starts at 1. drawDisplay compares the world slider
     * against it in the same way as uvsValue.
     */
    private float uvscValue = 1f;
    /**
     * Font scale for page labels: 1.75 times scale, and 1.5 times more in phone mode. Help text
     * uses fractions of it, such as 0.7 for blurbs, 0.5 for the red notes and 0.45 for the
     * difficulty description.
     */
    private float fontScale;
    /**
     * Font scale for the page title: 1.25 times scale, and 1.25 times more in phone mode.
     */
    private float titleFontScale;
    /**
     * Copies of the dialog size written by setSize.
     */
    private int savedWidth;
    private int savedHeight;
    /**
     * Dialog size in pixels, equal to the viewport passed to setSize. The Dialog subclass reports
     * these as its preferred size, and every page width is worked out from dialogWidth.
     */
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Layout lengths in pixels, each a base length times the layout scale in setSize, truncated to
     * int: 15 for gap, 10 for medGap, 5 for smallGap, 96 for buttons, 74 for frames and 64 and 48
     * for icons.
     */
    private int gap;
    private int medGap;
    private int buttonSize;
    private int frameSize;
    private int iconSize;
    private int smallIconSize;
    /**
     * Skin style names for scroll bars, chosen in setSize. panelView is built with the vertical
     * style, so setSize has to run before panelView is created.
     */
    private String vScrollPaneStyle;
    private String hScrollPaneStyle;
    private int valueWidth;
    private int smallGap;
    /**
     * Page shown by changePage. setScrollbar and getScrollbar also use it to decide whether to
     * address the saved-game list or panelView.
     */
    private displayPages selectedPage = displayPages.LOADSAVE;
    /**
     * Title text for the header; changePage sets it per page and drawHeader and changeHeader
     * display it.
     */
    private String title = "Game Settings";
    Label titleLabel;
    /**
     * GRAPHICS_QUALITY value captured by show before the user has a chance to change it.
     */
    private int originalGraphicsQuality;
    /**
     * Saved-game list view used by the load/save page. setSize and show each replace it;
     * closeDialog and dispose free it. Its si object carries the selected game id, a refresh flag
     * read by update and saved scroll offsets, where -1 means none.
     */
    SavedGameListView slv;
    /**
     * Width of the load/save button column. drawLoadSave sets it to 35% of dialogWidth before
     * calling getSaveGamePanel, which subtracts it to size the list.
     */
    private float loadSaveButtonWidth;
    /**
     * Decide which buttons drawLoadSave stacks in its column. They are public so the owning screen
     * can hide buttons before the page is drawn; the constructor and init turn Restore on.
     */
    public Boolean btnLoadVisible = true;
    public Boolean btnSaveVisible = true;
    public Boolean btnMainMenuVisible = true;
    public Boolean btnDeleteVisible = true;
    public Boolean btnRestoreVisible = false;
    /**
     * Recomputed by every drawLoadSave from the current list selection, so a value set from
     * outside holds only until the next draw of that page.
     */
    public Boolean btnLoadEnabled = true;
    public Boolean btnSaveEnabled = true;
    public Boolean btnMainMenuEnabled = true;
    public Boolean btnDeleteEnabled = true;
    public Boolean btnRestoreEnabled = true;
    /**
     * Stage passed to show or showAndCenter.
     */
    private Stage myStage;
    /**
     * Rebuilt by drawHeader from tooltip_text, so a new tooltip appears only when the header is
     * next drawn.
     */
    Label tooltipLabel;
    String tooltip_text = "";
    /**
     * Replaced by every setSize call, which drops the old instance. All header and page methods
     * draw into it, so setSize must precede show and showAndCenter.
     */
    private Dialog myDialog;
    /**
     * Appended to the help text of settings that are stored per game. Its wording depends on
     * whether the dialog came from the main menu.
     */
    String globalBlurb = "";
    /**
     * Raised by listeners whose change alters this page's text or layout, or a purchase state;
     * refreshDisplay lowers it.
     */
    public Boolean needRefesh = false;
    /**
     * Raised by any setting change. The OK button writes settings only when it is set, and show
     * clears it on each opening.
     */
    public Boolean savableChange = false;
    /**
     * Set by the Save button and reset by init.
     */
    public Boolean alreadySaved = false;
    /**
     * Message state for the owning screen. setMessage raises showingMessage, lowers messageSetup
     * and needToCloseMessage and stores the text; clearMessage only raises needToCloseMessage.
     */
    public Boolean showingMessage = false;
    public Boolean messageSetup = false;
    public Boolean needToCloseMessage = false;
    public String message = "";
    /**
     * Raised by the Enter Code button; this class shows no entry field itself.
     */
    public Boolean showingCodeEntry = false;
    /**
     * Request left by the Save, Load, Delete, Restore, Main Menu and Send Log buttons. The button
     * handlers only write this field; nothing else in this class acts on it. It starts as PAUSED.
     */
    public ScreenManager.GameState gameState = ScreenManager.GameState.PAUSED;

    /**
     * The one table inside panelView. Each page builder clears it and adds its own table, so pages
     * never stack.
     */
    Table innerTable = new Table();

    /**
     * Toggle-style page buttons. Their click handlers and drawHeader keep exactly one of them
     * checked, matching selectedPage.
     */
    final ImageButton loadSavePageButton = new ImageButton(uiSkin, "loadsave");
    final ImageButton soundPageButton = new ImageButton(uiSkin, "sound");
    final ImageButton graphicsPageButton = new ImageButton(uiSkin, "graphics");
    final ImageButton purchasesPageButton = new ImageButton(uiSkin, "purchases");
    final ImageButton logPageButton = new ImageButton(uiSkin, "log");
    /**
     * Closes the dialog; its listener also decides whether settings are written.
     */
    final ImageButton btnOK = new ImageButton(uiSkin, "ok-button");
    /**
     * These buttons live as long as the dialog, so their listeners are added once in the
     * constructor and survive init and every redraw of a page.
     */
    final TextButton btnSave = new TextButton("Save", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    final TextButton btnLoad = new TextButton("Load", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    final TextButton btnDelete = new TextButton("Delete", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    final TextButton btnRestore = new TextButton("Restore Backup", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    final TextButton btnMainMenu = new TextButton("Main Menu", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    final TextButton sendLogButton = new TextButton("Send Log", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    final TextButton contactButton = new TextButton("Contact Me", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    /**
     * Purchase page buttons; drawPurchases sets their text on each draw.
     */
    TextButton unlockButton = new TextButton("Unlock Game", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    TextButton codeButton = new TextButton("Enter Code", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    TextButton restoreButton = new TextButton("Restore Purchases", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    /**
     * Labels made clickable by listeners in the constructor; each opens the address it displays in
     * the system browser.
     */
    final Label websiteHyperlink = new Label("www.game-site.example", uiSkin, "simple-outline-blue");
    final Label guideHyperlink = new Label("www.game-site.example/category/get-started/", uiSkin, "simple-outline-blue");
    final Label forumHyperlink = new Label("https://steamcommunity.com/app/STEAM_APP_ID/discussions/", uiSkin, "simple-outline-blue");
    /**
     * Price text for the unlock button, filled by refreshPurchases. It shows as ??? until a price
     * is known.
     */
    String gamePrice = "???";
    /**
     * Once true, refreshPurchases stops asking the store. While false, drawPurchases disables the
     * unlock button.
     */
    Boolean gotAPrice = false;
    /**
     * Refreshed by every refreshPurchases call; null until the first call, which the constructor
     * and init both make.
     */
    Boolean purchaseManagerInstalled;

    /**
     * Vertical-only scroll pane around innerTable. The constructor and init build it after setSize
     * has picked its bar style.
     */
    ScrollPane panelView;

    /**
     * When true on platforms other than desktop, control styles stay at the small or medium sizes
     * whatever the scale.
     */
    Boolean fixedControls = false;

    /**
     * Frees the list view, then the shared UI skin only when the library's UISKIN_LOAD flag is
     * set; with the flag clear the skin is left alone.
     */
    @Override
    public void dispose () {
        if (slv != null)
            slv.dispose();
        if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD)
            uiSkin.dispose();
    }

    /**
     * Stores the dependencies, scales the given scale by 1.65, reads phone mode and town scaling,
     * sizes and builds the dialog, then adds the listeners of every long-lived button and link.
     * For example, a scale of 0.6 gives this.scale 0.99, which setSize then turns into all the
     * layout sizes.
     */
    public SettingsDialog(Camera camera,  int viewportWidth, int viewportHeight, AssetManager assets, Library library, displayPages openToPage, float scale, Boolean fixedControls, Boolean inMainMenu) {
        Log.i(TAG, "Settings Dialog scale=" + scale);
        this.dialogCamera = camera;
        this.assetManager = assets;
        this.library = library;
        this.fixedControls = fixedControls;

        this.selectedPage = openToPage;

        // setSize reads this.scale, so this assignment must come before the setSize call below.
        this.scale = scale * 1.65f;

        fromMainMenu = inMainMenu;

        wasSetUp = false;
        needToClose = false;

        // The platform check right after overrides the stored value, so phone mode stays off
        // everywhere but Android even when the setting is true.
        phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        if (ScreenManager.getInstance().getGame().getPlatformType() != MyGdxGame.platformTypes.ANDROID) {
            this.phoneMode = false;
        } // phone mode only applies on Android

        this.uvsValue = (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE);

        // Per-game settings get a different closing sentence in their help text depending on where
        // the dialog was opened.
        if (inMainMenu) {
            this.globalBlurb = "  This is the default value that will be used for any new games that you start. After that, each game's setting is stored individually and can be changed while the game is loaded.";
        } else {
            this.globalBlurb = "  This is what is used for the currently loaded game.";
        }

        // Runs before setSize, which reads the saved-game list from the same loader.
        ScreenManager.getInstance().getGameLoader().importNewFoldersAsSavedGames();

        setSize(viewportWidth, viewportHeight);

        // Queries the store early so that gotAPrice and gamePrice are already settled when the
        // purchases page first draws.
        refreshPurchases();

        // Preloads the five cue sounds the difficulty controls in drawDisplay play, one per level
        // from 0 to 4.
        library.loadSound("data/sounds/ui/difficulty_0.ogg");
        library.loadSound("data/sounds/ui/difficulty_1.ogg");
        library.loadSound("data/sounds/ui/difficulty_2.ogg");
        library.loadSound("data/sounds/ui/difficulty_3.ogg");
        library.loadSound("data/sounds/ui/difficulty_4.ogg");

        // Built after setSize because vScrollPaneStyle is only chosen there.
        panelView = new ScrollPane(innerTable, uiSkin, vScrollPaneStyle);
        panelView.setFadeScrollBars(false);	//always show scrollbars
        // Knobs keep a fixed size; horizontal scrolling is turned off next, so content is laid out
        // to the pane's width and only scrolls up and down.
        panelView.setVariableSizeKnobs(false);

        panelView.setScrollingDisabled(true, false);

        // Turns on the Restore Backup row that drawLoadSave adds; the field starts as false.
        this.btnRestoreVisible = true;

        // Raises needToClose and asks for a frame, since the app may render only on request.
        // Settings are written only if something changed, and any problem the save reports is
        // turned into a message by checkErrorState. The tooltip is cleared so it does not carry
        // over.
        btnOK.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tooltip_text = "";
                needToClose = true;
                Gdx.graphics.requestRendering();
                if (savableChange) {
                    ScreenManager.getInstance().getGameLoader().saveSettings();
                    checkErrorState();
                }
            }
        });

        // The isDisabled check keeps a disabled button inert, because an added listener still
        // receives the click. Save only records the request in gameState and marks alreadySaved;
        // nothing is written here.
        btnSave.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (btnSave.isDisabled()) return;
                gameState = ScreenManager.GameState.SAVING;
                alreadySaved = true;
            }
        });

        // Records a return to the main menu in gameState for the owning screen.
        btnMainMenu.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (btnMainMenu.isDisabled()) return;
                gameState = ScreenManager.GameState.MENU;
            }
        });

        // Records a backup restore request in gameState; drawLoadSave disables the button without
        // a selection or for a finished game.
        btnRestore.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (btnRestore.isDisabled()) return;
                gameState = ScreenManager.GameState.RESTORE;
            }
        });

        // Loads the game picked in the list: stores its id as the last loaded, sets ScreenManager
        // to LOADING and shows the town, map or death screen by the saved mode. A mode matching
        // none of the three is rewritten as RESUME_TOWN and saved under that id before the town
        // screen opens, so later loads take the town path. It needs a selection; drawLoadSave
        // disables the button while selectedId is empty.
        btnLoad.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (btnLoad.isDisabled()) return;
                String saved_game_id = slv.si.selectedId;
                Log.i(TAG, "saved game to load: " + saved_game_id);
                ScreenManager.getInstance().getGameLoader().setLastLoadedGame(saved_game_id);
                ScreenManager.getInstance().setGameState(ScreenManager.GameState.LOADING);
                if (ScreenManager.getInstance().getGameLoader().getSavedGameMode() == GameControl.gameModes.RESUME_TOWN) {
                    ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
                } else if (ScreenManager.getInstance().getGameLoader().getSavedGameMode() == GameControl.gameModes.RESUME_COMBAT) {
                    ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_MAP);
                } else if (ScreenManager.getInstance().getGameLoader().getSavedGameMode() == GameControl.gameModes.GAME_OVER) {
                    ScreenManager.getInstance().showScreen(ScreenEnum.DEATH_SCREEN);
                } else {
                    // unknown saved mode: store the game as resuming in town and load it there
                    ScreenManager.getInstance().getGameControl().gameMode = GameControl.gameModes.RESUME_TOWN;
                    ScreenManager.getInstance().getGameLoader().saveGameControl(saved_game_id, "", ScreenManager.getInstance().getGameControl());
                    ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_TOWN);
                }
                gameState = ScreenManager.GameState.LOADING;
            }
        });

        // Records a delete request in gameState; the button is disabled unless a game is selected.
        btnDelete.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (btnDelete.isDisabled()) return;
                gameState = ScreenManager.GameState.DELETE;
            }
        });

        // Only flags SEND_LOG in gameState; drawLog disables this button once
        // library.numTimesCanSendLog reaches zero.
        sendLogButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (sendLogButton.isDisabled()) return;
                Log.i(TAG, "sendLogButton.clicked()");
                ScreenManager.getInstance().getLibrary().playSound("buttonClick");
                gameState = ScreenManager.GameState.SEND_LOG;
            }
        });

        // Opens the contact page with the install's unique id added as the gameuserid query
        // parameter.
        contactButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (contactButton.isDisabled()) return;
                Log.i(TAG, "contactButton.clicked()");
                ScreenManager.getInstance().getLibrary().playSound("buttonClick");
                Gdx.net.openURI("https://www.game-site.example/contact/?gameuserid=" + ScreenManager.getInstance().getGame().getUniqueId());
            }
        });

        // Each page button redraws through changePage, then sets itself checked and the others
        // unchecked, since a click on an already checked button would otherwise toggle it off.
        loadSavePageButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (loadSavePageButton.isDisabled()) return;
                tooltip_text = "";
                changePage(displayPages.LOADSAVE);
                loadSavePageButton.setChecked(true);
                graphicsPageButton.setChecked(false);
                soundPageButton.setChecked(false);
                purchasesPageButton.setChecked(false);
                logPageButton.setChecked(false);
            }
        });

        soundPageButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (soundPageButton.isDisabled()) return;
                tooltip_text = "";
                changePage(displayPages.SOUND);
                loadSavePageButton.setChecked(false);
                graphicsPageButton.setChecked(false);
                soundPageButton.setChecked(true);
                purchasesPageButton.setChecked(false);
                logPageButton.setChecked(false);
            }
        });

        graphicsPageButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (graphicsPageButton.isDisabled()) return;
                tooltip_text = "";
                changePage(displayPages.GRAPHICS);
                loadSavePageButton.setChecked(false);
                graphicsPageButton.setChecked(true);
                soundPageButton.setChecked(false);
                purchasesPageButton.setChecked(false);
                logPageButton.setChecked(false);
            }
        });

        purchasesPageButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (purchasesPageButton.isDisabled()) return;
                tooltip_text = "";
                changePage(displayPages.PURCHASES);
                loadSavePageButton.setChecked(false);
                graphicsPageButton.setChecked(false);
                soundPageButton.setChecked(false);
                purchasesPageButton.setChecked(true);
                logPageButton.setChecked(false);
            }
        });

        logPageButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (logPageButton.isDisabled()) return;
                tooltip_text = "";
                changePage(displayPages.LOG);
                loadSavePageButton.setChecked(false);
                graphicsPageButton.setChecked(false);
                soundPageButton.setChecked(false);
                purchasesPageButton.setChecked(false);
                logPageButton.setChecked(true);
            }
        });

        // Each link label plays the click sound and opens the same address it shows.
        websiteHyperlink.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "websiteHyperlink.clicked()");
                ScreenManager.getInstance().getLibrary().playSound("buttonClick");
                Gdx.net.openURI("https://www.game-site.example");
            }
        });

        guideHyperlink.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "guideHyperlink.clicked()");
                ScreenManager.getInstance().getLibrary().playSound("buttonClick");
                Gdx.net.openURI("https://www.game-site.example/category/get-started/");
            }
        });

        forumHyperlink.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "forumHyperlink.clicked()");
                ScreenManager.getInstance().getLibrary().playSound("buttonClick");
                Gdx.net.openURI("https://steamcommunity.com/app/STEAM_APP_ID/discussions/");
            }
        });
    }

    /**
     * Prepares an existing dialog for another opening. It takes the constructor's steps, also
     * resets visible and alreadySaved and takes a snapshot of world scaling, and builds a new
     * panelView. Listeners on the long-lived buttons are not added again, and the difficulty
     * sounds are not loaded again.
     */
    public void init (Camera camera,  int viewportWidth, int viewportHeight, AssetManager assets, Library library, displayPages openToPage, float scale, Boolean fixedControls, Boolean inMainMenu) {
        Log.i(TAG, "Settings Dialog scale=" + scale);
        this.dialogCamera = camera;
        this.assetManager = assets;
        this.library = library;
        this.fixedControls = fixedControls;

        this.selectedPage = openToPage;

        // Same 1.65 factor as the constructor, applied before setSize reads it.
        this.scale = scale * 1.65f;

        fromMainMenu = inMainMenu;

        visible = true;
        needToClose = false;
        wasSetUp = false;
        alreadySaved = false;

        phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        if (ScreenManager.getInstance().getGame().getPlatformType() != MyGdxGame.platformTypes.ANDROID) {
            this.phoneMode = false;
        } // phone mode only applies on Android

        this.uvsValue = (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE);
        this.uvscValue = (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT);

        if (inMainMenu) {
            this.globalBlurb = "  This is the default value that will be used for any new games that you start. After that, each game's setting is stored individually and can be changed while the game is loaded.";
        } else {
            this.globalBlurb = "  This is what is used for the currently loaded game.";
        }

        ScreenManager.getInstance().getGameLoader().importNewFoldersAsSavedGames();

        setSize(viewportWidth, viewportHeight);

        refreshPurchases();

        panelView = new ScrollPane(innerTable, uiSkin, vScrollPaneStyle);
        panelView.setFadeScrollBars(false);	//always show scrollbars
        panelView.setVariableSizeKnobs(false);

        panelView.setScrollingDisabled(true, false);

        this.btnRestoreVisible = true;
    }

    /**
     * On the load/save page the fraction goes to the list view; elsewhere it is clamped to 0..1
     * first, so 1.4 scrolls panelView to its bottom. A missing panelView is skipped, while the
     * load/save case expects slv to exist.
     */
    public void setScrollbar(float percent) {
        if (selectedPage == displayPages.LOADSAVE) {
            slv.setScrollbar(percent);
        } else {
            if (panelView != null)
                panelView.setScrollPercentY(MathUtils.clamp(percent, 0f, 1f));
        }
    }

    /**
     * Returns the scroll fraction, 0 to 1, of the pane the current page uses, or 0 when that pane
     * has not been built.
     */
    public float getScrollbar() {
        if (selectedPage == displayPages.LOADSAVE) {
            if (slv.panelSavedGames != null) {
                return slv.panelSavedGames.getScrollPercentY();
            }
        } else {
            if (panelView != null)
                return panelView.getScrollPercentY();
        }

        return 0f;
    }

    /**
     * Only stores the value, without the 1.65 factor the constructor applies. Sizes change at the
     * next setSize, and drawSound and drawDisplay read it directly to pick control styles.
     */
    public void setScale(float newScale) {this.scale = newScale;}

    /**
     * Works out every size from this.scale and rebuilds the Dialog and the saved-game list view.
     * Example, scale 0.99 without phone mode: fontScale 1.7325, titleFontScale 1.2375, gap 14,
     * buttonSize 95, iconSize 63. In phone mode fontScale is 2.59875, titleFontScale 1.546875, and
     * layout uses the pre-boost 1.2375, giving gap 18 and buttonSize 118.
     */
    public void setSize(float viewportWidth, float viewportHeight) {
        float scale = this.scale;
        Log.i(TAG, "SettingsDialog scale=" + scale);
        fontScale = scale * 1.75f;
        titleFontScale = scale * 1.25f;
        // button labels keep the title font scale from before the phone mode boost
        float buttonFontScale = titleFontScale;
        float titleScale = scale;

        // Phone mode enlarges the fonts and bases the layout on the title font scale from before
        // its boost. The local scale, multiplied by 5, only reaches the list view created below.
        if (phoneMode) {
            fontScale *= 1.5f;
            titleFontScale *= 1.25f;
            scale *= 5f;
            titleScale = buttonFontScale;
        }

        dialogHeight = (int)viewportHeight;
        dialogWidth = (int)viewportWidth;
        savedWidth = dialogWidth;
        savedHeight = dialogHeight;

        // A new Dialog whose preferred size is pinned to the viewport, so its contents never
        // resize it.
        myDialog = null;
        myDialog = new Dialog("", uiSkin, "dialog") {
            public float getPrefWidth() {
                return dialogWidth;
            }

            public float getPrefHeight() {
                return dialogHeight;
            }
        };

        // Falls back to an empty list when the loader has none, so the view always has a list to
        // draw.
        SavedGameList sgl = ScreenManager.getInstance().getGameLoader().getSavedGameList();
        if (sgl == null) {
            sgl = new SavedGameList();
        }
        slv = new SavedGameListView(library, uiSkin, scale, sgl);
        slv.fillSavedGameListTable();
        // Makes the next update call rebuild the whole display.
        slv.si.needRefresh = true;

        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy-large";
        // Desktop picks the scroll bar size from window width, with more than 2200 pixels getting
        // large. Elsewhere titleScale decides: 0.4 gives small, 0.99 gives medium, 1.2 gives
        // large, while fixedControls pins medium.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() > 2200) {
                vScrollPaneStyle = "vertical-fancy-large";
                hScrollPaneStyle = "horizontal-fancy-large";
            } else {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            if (titleScale < 0.5f && !fixedControls) {
                vScrollPaneStyle = "vertical-fancy-small";
                hScrollPaneStyle = "horizontal-fancy-small";
            } else if (titleScale < 1f || fixedControls) {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            } else {
                vScrollPaneStyle = "vertical-fancy-large";
                hScrollPaneStyle = "horizontal-fancy-large";
            }
        }

        // Each length is truncated to int: with titleScale 0.99, 15 × 0.99 = 14.85 gives 14 and 96
        // × 0.99 = 95.04 gives 95.
        gap = (int) (15 * titleScale);
        buttonSize = (int) (96 * titleScale);
        valueWidth = (int) (100 * titleScale);
        smallGap = (int) (5 * titleScale);
        medGap = (int) (10 * titleScale);
        frameSize = (int) (74 * titleScale);
        iconSize = (int) (64 * titleScale);
        smallIconSize = (int) (48 * titleScale);

        myDialog.setHeight(dialogHeight);
        myDialog.setWidth(dialogWidth);

        // The load/save buttons use the title font scale from before any phone boost; the other
        // buttons use 1.25 times the layout scale.
        btnSave.getLabel().setFontScale(buttonFontScale);
        btnLoad.getLabel().setFontScale(buttonFontScale);
        btnDelete.getLabel().setFontScale(buttonFontScale);
        btnRestore.getLabel().setFontScale(buttonFontScale);
        btnMainMenu.getLabel().setFontScale(buttonFontScale);
        sendLogButton.getLabel().setFontScale(titleScale * 1.25f);
        contactButton.getLabel().setFontScale(titleScale * 1.25f);
        unlockButton.getLabel().setFontScale(titleScale * 1.25f);
        codeButton.getLabel().setFontScale(titleScale * 1.25f);
        restoreButton.getLabel().setFontScale(titleScale * 1.25f);

        // The list view gets a further 1.25 boost in phone mode, the same factor show applies to
        // listScale.
        if (phoneMode) {
            titleScale *= 1.25f;
        }

        if (slv != null) {
            slv.setScale(titleScale);
        }
    }

    public Boolean wasSetUp() {
        return wasSetUp;
    }

    public void markAsSetUp() {
        wasSetUp = true;
    }

    public void markAsNeedToClose() {
        needToClose = true;
    }

    public Boolean needToCloseDialog() {
        return needToClose;
    }

    /**
     * Resets the open state and frees the current list view. slv keeps pointing at the freed view
     * until setSize or show builds a new one.
     */
    public void closeDialog() {
        needToClose = false;
        visible = false;
        wasSetUp = false;
        slv.dispose();
    }

    public Boolean isVisible() {
        return visible;
    }

    public String getTooltip() {
        return tooltip_text;
    }

    public float getTooltipX() {
        return tooltipX;
    }

    public float getTooltipY() {
        return tooltipY;
    }

    public void clearTooltip() {
        tooltip_text = "";
    }

    /**
     * Opens the dialog on a stage it first empties. It clears savableChange, records the graphics
     * quality, and builds a fresh list view at this.scale, 1.25 times larger in phone mode. It
     * shows the Dialog but draws no header or page; the refresh flag set here lets the next update
     * draw them.
     */
    public void show(Stage stage) {
        this.myStage = stage;

        stage.clear();
        savableChange = false;
        this.visible = true;
        this.originalGraphicsQuality = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY);

        SavedGameList sgl = ScreenManager.getInstance().getGameLoader().getSavedGameList();
        float listScale = scale;
        if (phoneMode) {
            listScale = listScale * 1.25f;
        }
        slv = new SavedGameListView(library, uiSkin, listScale, sgl);
        slv.si.needRefresh = true;

        myDialog.show(stage);
    }

    /**
     * Empties the stage, shows and centers the Dialog, then draws header and page. drawHeader
     * comes before changePage because changeHeader edits the titleLabel that drawHeader creates.
     * Unlike show, it keeps savableChange and the current list view.
     */
    public void showAndCenter(Stage stage) {
        this.myStage = stage;

        stage.clear();

        myDialog.show(stage);
        myDialog.center();

        clearInfo();
        drawHeader();
        changePage(selectedPage);
    }

    /**
     * Meant to be called repeatedly. It rebuilds only when the list view has asked for it, and
     * refreshDisplay lowers that flag, so later calls do nothing until the next request.
     */
    public void update() {
        if (slv.si.needRefresh) {
            SavedGameList sgl = ScreenManager.getInstance().getGameLoader().getSavedGameList();
            slv.updateSavedGameList(sgl);
            refreshDisplay();
        }
    }

    /**
     * Rebuilds header and current page from scratch, then restores the list's scroll offsets saved
     * in si, where -1 means none was saved. The offsets are applied after the page has been
     * rebuilt, and both refresh flags are lowered last.
     */
    public void refreshDisplay () {
        Log.i(TAG, "SettingsDialog: refreshDisplay()");
        clearHeader();
        clearInfo();
        drawHeader();
        changePage(selectedPage);

        if (slv.si.scrollX != -1f) {
            slv.panelSavedGames.setScrollX(slv.si.scrollX);
        }

        if (slv.si.scrollY != -1f) {
            slv.panelSavedGames.setScrollY(slv.si.scrollY);
        }

        refreshPurchases();
        slv.si.needRefresh = false;
        needRefesh = false;
    }

    /**
     * With Steam the price is a placeholder and counts as found. Otherwise the store is asked
     * about the full-version item only while no price is known. A null or unavailable answer
     * leaves gotAPrice false, so the next call asks again and the unlock button stays disabled.
     */
    public void refreshPurchases() {
        Log.i(TAG, "SettingsDialog: refreshPurchases()");
        purchaseManagerInstalled = ScreenManager.getInstance().getGame().purchaseManagerInstalled();
        Log.i(TAG, "purchaseManagerInstalled=" + purchaseManagerInstalled);

        if (ScreenManager.getInstance().getGame().isUsingSteam()) {
            // Steam shows its own price, so only a placeholder is stored here
            gamePrice = "CHECK_STEAM";
            gotAPrice = true;
        } else  if (purchaseManagerInstalled && !gotAPrice) {
            Log.i(TAG, "checking for full version key");
            Information information = ScreenManager.getInstance().getGame().getPurchaseInformation("aaa123_full_version");
            if (information != null && !information.equals(Information.UNAVAILABLE)) {
                gamePrice = information.getLocalPricing().toString();
                Log.i(TAG, "The FULL_VERSION_KEY SKU costs " + gamePrice);
                gotAPrice = true;
            } else {
                Log.i(TAG, "The FULL_VERSION_KEY SKU is not available");
            }
        }
        Log.i(TAG, "done with refreshPurchases()");
    }

    /**
     * Clears the content table, sets the title and draws the chosen page; GRAPHICS is titled GAME
     * and LOG is titled CONTACT. GAMEPLAY matches no branch, so choosing it leaves the content
     * empty. It needs drawHeader to have run, since changeHeader uses titleLabel.
     */
    private void changePage(displayPages scrollTo) {
        this.selectedPage = scrollTo;

        clearInfo();
        if (selectedPage == displayPages.LOADSAVE) {
            title = "LOAD/SAVE";
            changeHeader();
            drawLoadSave();
        } else if (selectedPage == displayPages.SOUND) {
            title = "SOUND";
            changeHeader();
            drawSound();
        } else if (selectedPage == displayPages.GRAPHICS) {
            title = "GAME";
            changeHeader();
            drawDisplay();
        } else if (selectedPage == displayPages.PURCHASES) {
            title = "PURCHASES";
            changeHeader();
            drawPurchases();
        } else if (selectedPage == displayPages.LOG) {
            title = "CONTACT";
            changeHeader();
            drawLog();
        }
    }

    /**
     * Stores the text behind a fixed prefix and lowers messageSetup and needToCloseMessage, so the
     * owner builds and shows the message as new.
     */
    public void setMessage(String message) {
        this.showingMessage = true;
        this.message = "XCX" + message;
        this.messageSetup = false;
        this.needToCloseMessage = false;
    }

    /**
     * Only asks for the message to close; showingMessage stays set. Every page except load/save
     * calls this when drawn.
     */
    public void clearMessage() {
        this.needToCloseMessage = true;
    }

    /**
     * Empties the title and button rows; refreshDisplay calls it before drawHeader so header
     * widgets are not added twice.
     */
    private void clearHeader() {
        myDialog.getTitleTable().clearChildren();
        myDialog.getButtonTable().clearChildren();
    }

    /**
     * Empties only the page area; the header rows stay.
     */
    private void clearInfo() {
        myDialog.getContentTable().clearChildren();
    }

    /**
     * Puts the tooltip label in the bottom button row and builds the title rows: a blank row
     * buttonSize high, then the title at 40% of dialogWidth, the five page buttons and OK. With
     * width 1920, buttonSize 95, gap 14 and smallGap 4, the row takes 768 for the title, 570 for
     * six buttons and 130 for spacers, 1468 pixels in all.
     */
    private void drawHeader() {
        tooltipLabel = new Label(tooltip_text, uiSkin, "simple-italic-small");
        myDialog.getButtonTable().add(tooltipLabel).width(dialogWidth - 60).padBottom(20f).padLeft(0f).padRight(0f).center().align(Align.center);
        myDialog.getContentTable().setWidth(dialogWidth);

        titleLabel  = new Label(title, uiSkin, "large-red");
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(titleFontScale);
        myDialog.getTitleTable().setWidth(dialogWidth);
        myDialog.getTitleTable().row();
        myDialog.getTitleTable().add().height(buttonSize);
        myDialog.getTitleTable().row().height(buttonSize).padTop(iconSize + gap).align(Align.left);
        myDialog.getTitleTable().add().width(smallGap);
        myDialog.getTitleTable().add(titleLabel).width(dialogWidth * 0.4f).height(buttonSize).align(Align.center).center();
        myDialog.getTitleTable().add().width(gap);

        // Check states come from selectedPage, so any redraw shows the active page as checked.
        loadSavePageButton.setChecked(selectedPage == displayPages.LOADSAVE);
        soundPageButton.setChecked(selectedPage == displayPages.SOUND);
        graphicsPageButton.setChecked(selectedPage == displayPages.GRAPHICS);
        purchasesPageButton.setChecked(selectedPage == displayPages.PURCHASES);
        logPageButton.setChecked(selectedPage == displayPages.LOG);

        myDialog.getTitleTable().add(loadSavePageButton).height(buttonSize).width(buttonSize);
        myDialog.getTitleTable().add().width(gap);
        myDialog.getTitleTable().add(soundPageButton).height(buttonSize).width(buttonSize);
        myDialog.getTitleTable().add().width(gap);
        myDialog.getTitleTable().add(graphicsPageButton).height(buttonSize).width(buttonSize);
        myDialog.getTitleTable().add().width(gap);
        myDialog.getTitleTable().add(purchasesPageButton).height(buttonSize).width(buttonSize);
        myDialog.getTitleTable().add().width(gap);
        myDialog.getTitleTable().add(logPageButton).height(buttonSize).width(buttonSize);
        myDialog.getTitleTable().add().width(gap * 2);
        myDialog.getTitleTable().add(btnOK).height(buttonSize).width(buttonSize);
        myDialog.getTitleTable().add().width(gap * 2);
    }

    /**
     * Sets the title text and gives the label its own copy of the skin's large-red style, so later
     * changes to this label leave the skin's shared style alone. The content table is aligned to
     * the top with buttonSize of top padding to clear the title row.
     */
    public void changeHeader() {
        titleLabel.setText(title);
        titleLabel.setStyle(new Label.LabelStyle(uiSkin.get("large-red", Label.LabelStyle.class)));
        titleLabel.setFontScale(titleFontScale);
        myDialog.getContentTable().top().pad(buttonSize, gap, medGap, gap);
        myDialog.row().minHeight(iconSize);
    }

    /**
     * Frames the saved-game list in an indented nine-patch, padded left and right by 2×medGap.
     * Width is what remains beside the button column: width 1920, column 672, gap 14, smallGap 4,
     * medGap 9 give 1920 - 672 - 70 - 8 - 36 = 1134. Height 1080 gives 1080 - 190 - 56 = 834, and
     * the list gets 834 - 28 = 806. loadSaveButtonWidth must already be set.
     */
    public Table getSaveGamePanel() {
        Log.i(TAG, "getSaveGamePanel()");
        // A local constant; setting it to true draws outlines around the wrapper's cells.
        Boolean debug = false;
        // The four 4s are the unstretched border widths, in pixels, of the left, right, top and
        // bottom frame edges.
        NinePatch ninePatch = new NinePatch(library.getUITR("small_frame_indented"), 4, 4, 4, 4);
        NinePatchDrawable patchDrawable = new NinePatchDrawable(ninePatch);
        float contentWidth = dialogWidth - loadSaveButtonWidth - gap * 5 - smallGap * 2 - medGap * 4;
        float contentHeight = myDialog.getHeight() - buttonSize * 2 - gap * 4;
        Log.i(TAG, "h=" + dialogHeight + ", contentHeight=" + contentHeight);

        Table wrapperTable = new Table();
        if (debug) wrapperTable.debug();
        Table saveGamesTable = slv.getSavedGameListTable(false, (int)contentWidth, (int)(contentHeight - gap * 2));

        Table outterTable = new Table();
        outterTable.setBackground(patchDrawable);
        outterTable.row();
        outterTable.add(saveGamesTable).pad(smallGap, smallGap, smallGap, smallGap).height ((int)(contentHeight - gap * 2));

        wrapperTable.row();
        wrapperTable.add().width(medGap * 2);
        wrapperTable.add(outterTable).width((int)contentWidth);
        wrapperTable.add().width(medGap * 2);

        Log.i(TAG, "done with getSaveGamePanel()");
        return wrapperTable;
    }

    /**
     * Builds the load/save page: the framed list on the left inside panelView and a column of
     * action buttons on the right. Button enabled states are worked out again from the current
     * selection on every draw.
     */
    public void drawLoadSave() {
        Log.i(TAG, "drawLoadSave()");
        // Page height below the header: 1080 - 2 × 95 = 890 for a 1080 dialog with buttonSize 95.
        float h1 = myDialog.getHeight() - buttonSize * 2;
        float h2;

        loadSaveButtonWidth = dialogWidth * 0.35f;

        // A fifth of the column height less four gaps, capped at 1.5 buttons: (890 - 56) × 0.2 =
        // 166.8, capped to 142.5 for buttonSize 95.
        h2 = (h1 - gap * 4) * 0.2f;
        if (h2 > buttonSize * 1.5f) h2 = buttonSize * 1.5f;

        // Save and Main Menu are always available. Load, Delete and Restore need a selected game,
        // and Restore is refused for a game already over.
        this.btnSaveEnabled = true;
        this.btnLoadEnabled = false;
        this.btnDeleteEnabled = false;
        this.btnMainMenuEnabled = true;
        this.btnRestoreEnabled = false;

        // An empty selectedId means no game is selected.
        if (!slv.si.selectedId.equals("")) {
            this.btnLoadEnabled = true;
            this.btnDeleteEnabled = true;
            this.btnRestoreEnabled = true;

            if (ScreenManager.getInstance().getGameLoader().getSavedGameMode(slv.si.selectedId, "") == GameControl.gameModes.GAME_OVER) {
                this.btnRestoreEnabled = false;
            }
        }

        // The flags act only through setDisabled; the click handlers test isDisabled.
        btnSave.setDisabled(!btnSaveEnabled);
        btnLoad.setDisabled(!btnLoadEnabled);
        btnDelete.setDisabled(!btnDeleteEnabled);
        btnMainMenu.setDisabled(!btnMainMenuEnabled);
        btnRestore.setDisabled(!btnRestoreEnabled);

        Table ct = new Table();
        ct.row();
        ct.add(getSaveGamePanel()).height(h1);

        Table rt = new Table();
        // Each visible button gets a gap row under it, except Main Menu, which comes last.
        if (btnSaveVisible) {
            rt.row();
            rt.add(btnSave).height(h2).width(loadSaveButtonWidth);
            rt.row();
            rt.add().height(gap);
        }
        if (btnLoadVisible) {
            rt.row();
            rt.add(btnLoad).height(h2).width(loadSaveButtonWidth);
            rt.row();
            rt.add().height(gap);
        }
        if (btnDeleteVisible) {
            rt.row();
            rt.add(btnDelete).height(h2).width(loadSaveButtonWidth);
            rt.row();
            rt.add().height(gap);
        }
        if (btnRestoreVisible) {
            rt.row();
            rt.add(btnRestore).height(h2).width(loadSaveButtonWidth);
            rt.row();
            rt.add().height(gap);
        }
        if (btnMainMenuVisible) {
            rt.row();
            rt.add(btnMainMenu).height(h2).width(loadSaveButtonWidth);
        }

        // innerTable is shared by all pages, so it is cleared before the list is placed in it.
        innerTable.clearChildren();
        innerTable.top();
        innerTable.add(ct);

        panelView.layout();
        // Records the offsets on every event and returns false, so the event still reaches the
        // pane's other listeners.
        panelView.addListener(new EventListener() {
            public boolean handle(Event event) {
                panelScrollY = panelView.getScrollY();
                panelScrollX = panelView.getScrollX();
                return false;
            }
        });

        // Places the scrolling list and the button column side by side, 2×gap apart.
        Table svt = new Table();
        svt.row();
        svt.add(panelView);
        svt.add().width(gap * 2);
        svt.add(rt);

        // A blank row one button high sits between the header and the page.
        myDialog.getContentTable().row();
        myDialog.getContentTable().add().height(buttonSize * 1);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(svt).height(h1);

        Log.i(TAG, "done with drawLoadSave()");
    }

    /**
     * Set by the constructor and init. The page builders and listeners use library for sounds,
     * textures and the difficulty descriptions.
     */
    private Library library;
    private AssetManager assetManager;
    Camera dialogCamera;
    /**
     * 1.65 times the scale given to the constructor or init, unless setScale replaced it; setSize
     * works out all lengths from it.
     */
    private float scale;

    /**
     * Builds the sound page with four rows, for music, effects, walk sound and response rate, each
     * with a mute button, label, minus button, slider and plus button, and the response help text
     * last. Sliders run from 0 to 1 in 0.05 steps, and every button step is clamped: 0.02 minus
     * 0.05 stores 0.
     */
    public void drawSound() {
        float h1 = myDialog.getHeight() - buttonSize * 2;
        // w1 is dialogWidth less six gaps, and the pane gets w1 + 2×gap; width 1920 and gap 14
        // give w1 1836.
        float w1 = dialogWidth - gap * 6;

        String incrStyle;
        String decrStyle;
        String sliderStyle;

        clearMessage();

        // Small controls below scale 1 or with fixed controls; a scale of 0.99 gets the small plus
        // and minus buttons and the default slider.
        if (scale < 1f || fixedControls) {
            incrStyle = "plus-button-small";
            decrStyle = "minus-button-small";
            sliderStyle = "default-horizontal";
        } else {
            incrStyle = "plus-button";
            decrStyle = "minus-button";
            sliderStyle = "horizontal-large";
        }

        Label l2 = new Label("Music Volume:", uiSkin, "simple");
        l2.setFontScale(fontScale);
        l2.setWidth(w1 * 0.3f);
        l2.setWrap(true);
        // MUTE_MUSIC must hold a Boolean. The mute button starts in the stored state, and each
        // click flips the stored setting rather than reading the button. The mute buttons are made
        // anew on each drawing of the page, so that a click has one listener.
        final ImageButton btnMuteMusic = new ImageButton(uiSkin, "mute-sound");
        Boolean muteMusic = (Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUTE_MUSIC);
        btnMuteMusic.setChecked(muteMusic);
        btnMuteMusic.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked mute music");
                Boolean mm = (Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUTE_MUSIC);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.MUTE_MUSIC, !mm);
                library.setMusicMute(!mm);
                library.playSound("click3");
                savableChange = true;
            }
        });

        final Slider musicVolumeSlider = new Slider(0f, 1f, .05f, false, uiSkin, sliderStyle);
        Log.i(TAG, "music volume:" + (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUSIC_VOLUME));
        float musicVol = (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUSIC_VOLUME);
        musicVolumeSlider.setValue(musicVol);
        // While dragging, the volume is applied for listening but not stored; the setting and
        // savableChange change only when the drag ends.
        musicVolumeSlider.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                if (!musicVolumeSlider.isDragging()) {
                    Float volume = MathUtils.clamp(musicVolumeSlider.getValue(), 0f, 1f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.MUSIC_VOLUME, volume);
                    library.setMusicVolume(volume);
                    library.playSound("click3");
                    savableChange = true;
                } else {
                    Float volume = MathUtils.clamp(musicVolumeSlider.getValue(), 0f, 1f);
                    library.setMusicVolume(volume);
                    library.playSound("click3");
                }
            }
        });

        // Steps from the stored setting rather than the slider, then moves the slider to match.
        // MUSIC_VOLUME must hold a Float for the cast.
        ImageButton btnPlus4 = new ImageButton(uiSkin, incrStyle);
        btnPlus4.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Float volume;
                Log.i(TAG, "Clicked sound volume Plus");
                volume = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUSIC_VOLUME);
                Float vol = volume + 0.05f;
                volume = MathUtils.clamp(vol, 0f, 1f);

                ScreenManager.getInstance().setSetting(GameSettings.settingNames.MUSIC_VOLUME, volume);
                musicVolumeSlider.setValue(volume);
                library.setMusicVolume(volume);
                library.playSound("click3");
                savableChange = true;
            }
        });

        ImageButton btnMinus5 = new ImageButton(uiSkin, decrStyle);
        btnMinus5.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Float volume;
                Log.i(TAG, "Clicked sound volume Minus");
                volume = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUSIC_VOLUME);
                Float vol = volume - 0.05f;
                volume = MathUtils.clamp(vol, 0f, 1f);

                ScreenManager.getInstance().setSetting(GameSettings.settingNames.MUSIC_VOLUME, volume);
                musicVolumeSlider.setValue(volume);
                library.setMusicVolume(volume);
                library.playSound("click3");
                savableChange = true;
            }
        });

        Label l1 = new Label("Sound FX Volume:", uiSkin, "simple");
        // Phone mode breaks the label over two lines to fit the larger font.
        if (phoneMode) {
            l1.setText("Sound FX\nVolume");
        }
        l1.setFontScale(fontScale);
        l1.setWidth(w1 * 0.3f);
        l1.setWrap(true);
        final ImageButton btnMuteSound = new ImageButton(uiSkin, "mute-sound");
        Boolean muteSound = (Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUTE_SOUND);
        btnMuteSound.setChecked(muteSound);
        btnMuteSound.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked mute sound");
                Boolean mm = (Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUTE_SOUND);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.MUTE_SOUND, !mm);
                library.setSoundMute(!mm);
                library.playSound("click3");
                savableChange = true;
            }
        });

        final Slider soundVolumeSlider = new Slider(0f, 1f, .05f, false, uiSkin, sliderStyle);
        Log.i(TAG, "sound volume:" + (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.SOUND_VOLUME));
        float soundVol = (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.SOUND_VOLUME);
        soundVolumeSlider.setValue(soundVol);
        // Both branches store the value, so effects volume is saved while dragging too; nothing
        // here applies it to the library.
        soundVolumeSlider.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                if (!soundVolumeSlider.isDragging()) {
                    Float volume =  MathUtils.clamp(soundVolumeSlider.getValue(), 0f, 1f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.SOUND_VOLUME, volume);
                    library.playSound("click3");
                    savableChange = true;
                } else {
                    Float volume =  MathUtils.clamp(soundVolumeSlider.getValue(), 0f, 1f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.SOUND_VOLUME, volume);
                    library.playSound("click3");
                    savableChange = true;
                }
            }
        });

        // Steps effects volume by 0.05 from the stored value, clamped to 0..1, and moves the
        // slider to match.
        ImageButton btnPlus5 = new ImageButton(uiSkin, incrStyle);
        btnPlus5.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Float volume;
                Log.i(TAG, "Clicked sound volume Plus");
                volume = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.SOUND_VOLUME);
                Float vol = volume + 0.05f;
                volume = MathUtils.clamp(vol, 0f, 1f);

                ScreenManager.getInstance().setSetting(GameSettings.settingNames.SOUND_VOLUME, volume);
                soundVolumeSlider.setValue(volume);
                library.playSound("click3");
                savableChange = true;
            }
        });

        ImageButton btnMinus6 = new ImageButton(uiSkin, decrStyle);
        btnMinus6.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Float volume;
                Log.i(TAG, "Clicked sound volume Minus");
                volume = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.SOUND_VOLUME);
                Float vol = volume - 0.05f;
                volume = MathUtils.clamp(vol, 0f, 1f);

                ScreenManager.getInstance().setSetting(GameSettings.settingNames.SOUND_VOLUME, volume);
                soundVolumeSlider.setValue(volume);
                library.playSound("click3");
                savableChange = true;
            }
        });


        Label l3 = new Label("Walk Sound Volume:", uiSkin, "simple");
        if (phoneMode) {
            l3.setText("Walk Sound\nVolume");
        }
        l3.setFontScale(fontScale);
        l3.setWidth(w1 * 0.3f);
        l3.setWrap(true);
        final ImageButton btnMuteWalkSound = new ImageButton(uiSkin, "mute-sound");
        Boolean muteWalkSound = (Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUTE_WALK_SOUND);
        btnMuteWalkSound.setChecked(muteWalkSound);
        // Only the setting flips; unlike the music and effects mute buttons, no Library mute call
        // is made.
        btnMuteWalkSound.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked mute walk sound");
                Boolean mm = (Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUTE_WALK_SOUND);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.MUTE_WALK_SOUND, !mm);
                library.playSound("click3");
                savableChange = true;
            }
        });

        final Slider walkSoundVolumeSlider = new Slider(0f, 1f, .05f, false, uiSkin, sliderStyle);
        Log.i(TAG, "walk sound volume:" + (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.WALK_SOUND_VOLUME));
        float walkVol = (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.WALK_SOUND_VOLUME);
        walkSoundVolumeSlider.setValue(walkVol);
        // Walk volume is stored while dragging and on release alike.
        walkSoundVolumeSlider.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                if (!walkSoundVolumeSlider.isDragging()) {
                    Float volume =  MathUtils.clamp(walkSoundVolumeSlider.getValue(), 0f, 1f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.WALK_SOUND_VOLUME, volume);
                    library.playSound("click3");
                    savableChange = true;
                } else {
                    Float volume =  MathUtils.clamp(walkSoundVolumeSlider.getValue(), 0f, 1f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.WALK_SOUND_VOLUME, volume);
                    library.playSound("click3");
                    savableChange = true;
                }
            }
        });

        ImageButton btnPlus6 = new ImageButton(uiSkin, incrStyle);
        btnPlus6.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Float volume;
                Log.i(TAG, "Clicked walk sound volume Plus");
                volume = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.WALK_SOUND_VOLUME);
                Float vol = volume + 0.05f;
                volume = MathUtils.clamp(vol, 0f, 1f);

                ScreenManager.getInstance().setSetting(GameSettings.settingNames.WALK_SOUND_VOLUME, volume);
                walkSoundVolumeSlider.setValue(volume);
                library.playSound("click3");
                savableChange = true;
            }
        });

        ImageButton btnMinus7 = new ImageButton(uiSkin, decrStyle);
        btnMinus7.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Float volume;
                Log.i(TAG, "Clicked walk sound volume Minus");
                volume = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.WALK_SOUND_VOLUME);
                Float vol = volume - 0.05f;
                volume = MathUtils.clamp(vol, 0f, 1f);

                ScreenManager.getInstance().setSetting(GameSettings.settingNames.WALK_SOUND_VOLUME, volume);
                walkSoundVolumeSlider.setValue(volume);
                library.playSound("click3");
                savableChange = true;
            }
        });

        Label l4 = new Label("Response Rate:", uiSkin, "simple");
        l4.setFontScale(fontScale);
        l4.setWidth(w1 * 0.3f);
        l4.setWrap(true);

        // Help text for the response slider; it spans the row beneath it in the table.
        Label response_label = new Label("Controls the frequency of characters responding positively ('Yes!') or negatively ('Awwww!') after an attack. Slide all the way to the left to turn off completely, all the way to the right to always do it. ", uiSkin, "simple");
        response_label.setFontScale(fontScale * 0.75f);
        response_label.setWrap(true);

        final Slider responseSlider = new Slider(0f, 1f, .05f, false, uiSkin, sliderStyle);
        Log.i(TAG, "response frequency:" + (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.RESPONSE_FREQUENCY));
        float response = (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.RESPONSE_FREQUENCY);
        responseSlider.setValue(response);
        // Stores the fraction whether dragging or not; 0 and 1 are the never and always ends the
        // help text describes.
        responseSlider.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                if (!responseSlider.isDragging()) {
                    Float volume =  MathUtils.clamp(responseSlider.getValue(), 0f, 1f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.RESPONSE_FREQUENCY, volume);
                    library.playSound("click3");
                    savableChange = true;
                } else {
                    Float volume =  MathUtils.clamp(responseSlider.getValue(), 0f, 1f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.RESPONSE_FREQUENCY, volume);
                    library.playSound("click3");
                    savableChange = true;
                }
            }
        });

        ImageButton btnPlus8 = new ImageButton(uiSkin, incrStyle);
        btnPlus8.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Float volume;
                Log.i(TAG, "Clicked response Plus");
                volume = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.RESPONSE_FREQUENCY);
                Float vol = volume + 0.05f;
                volume = MathUtils.clamp(vol, 0f, 1f);

                ScreenManager.getInstance().setSetting(GameSettings.settingNames.RESPONSE_FREQUENCY, volume);
                responseSlider.setValue(volume);
                library.playSound("click3");
                savableChange = true;
            }
        });

        ImageButton btnMinus9 = new ImageButton(uiSkin, decrStyle);
        btnMinus9.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Float volume;
                Log.i(TAG, "Clicked response Minus");
                volume = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.RESPONSE_FREQUENCY);
                Float vol = volume - 0.05f;
                volume = MathUtils.clamp(vol, 0f, 1f);

                ScreenManager.getInstance().setSetting(GameSettings.settingNames.RESPONSE_FREQUENCY, volume);
                responseSlider.setValue(volume);
                library.playSound("click3");
                savableChange = true;
            }
        });

        // Ten columns per row: mute icon, gap, label at 0.3×w1, gap, minus, gap, slider at 0.4×w1,
        // gap, plus and a last gap.
        Table st = new Table();
        st.row();
        st.add(btnMuteMusic).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(l2).width(w1 * 0.3f);
        st.add().width(gap);
        st.add(btnMinus5).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(musicVolumeSlider).width(w1 * 0.4f);
        st.add().width(gap);
        st.add(btnPlus4).width(iconSize).height(iconSize);
        st.add().width(gap);

        st.row();
        st.add().height(gap * 2);
        st.row();

        st.add(btnMuteSound).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(l1).width(w1 * 0.3f);
        st.add().width(gap);
        st.add(btnMinus6).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(soundVolumeSlider).width(w1 * 0.4f);
        st.add().width(gap);
        st.add(btnPlus5).width(iconSize).height(iconSize);
        st.add().width(gap);

        st.row();
        st.add().height(gap * 2);
        st.row();

        st.add(btnMuteWalkSound).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(l3).width(w1 * 0.3f);
        st.add().width(gap);
        st.add(btnMinus7).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(walkSoundVolumeSlider).width(w1 * 0.4f);
        st.add().width(gap);
        st.add(btnPlus6).width(iconSize).height(iconSize);
        st.add().width(gap);

        st.row();
        st.add().height(gap * 2);
        st.row();

        // An empty icon-sized cell stands in for a mute button so the response row lines up with
        // the three above.
        st.add().width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(l4).width(w1 * 0.3f);
        st.add().width(gap);
        st.add(btnMinus9).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(responseSlider).width(w1 * 0.4f);
        st.add().width(gap);
        st.add(btnPlus8).width(iconSize).height(iconSize);
        st.add().width(gap);

        st.row();
        // The help text skips two columns and spans the seven from label to plus: 0.3×w1 + gap +
        // icon + gap + 0.4×w1 + gap + icon, which is 0.7×w1 + 2 icons + 3 gaps.
        st.add().colspan(2);
        st.add(response_label).colspan(7).width(w1 * 0.7f + iconSize * 2 + gap * 3);

        // Replaces whatever page was in innerTable before.
        innerTable.clearChildren();
        innerTable.top();
        innerTable.add(st);

        panelView.layout();
        panelView.addListener(new EventListener() {
            public boolean handle(Event event) {
                panelScrollY = panelView.getScrollY();
                panelScrollX = panelView.getScrollX();
                return false;
            }
        });

        // Same placement as every scrolling page: a blank row one button high, then the pane at
        // page height and w1 + 2×gap wide.
        myDialog.getContentTable().row();
        myDialog.getContentTable().add().height(buttonSize * 1);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(panelView).height(h1).width(w1 + gap * 2);
    }

    /**
     * Builds the game options page: one row per setting with its help text under it, all in one
     * fifteen-column table. Changes are written through ScreenManager at once, and those that
     * alter this page's text or layout also raise needRefesh. Desktop adds two scaling rows,
     * Android adds phone mode, and the XP row appears only for a loaded game.
     */
    public void drawDisplay() {
        Log.i(TAG, "SettingsDialog.drawDisplay(scale=" + scale + ")");

        // Share of w1 given to the difficulty slider and, with two icon widths, to its
        // description.
        float difficultyWidth = 0.4f;

        float h1 = myDialog.getHeight() - buttonSize * 2;
        // w1 here is dialogWidth less ten gaps: 1920 - 140 = 1780 at gap 14.
        float w1 = dialogWidth - gap * 10;

        String incrStyle;
        String decrStyle;
        String sliderStyle;
        String sliderStyle2;
        String checkBoxStyle;

        clearMessage();

        // Desktop chooses control sizes from window width, with more than 2200 pixels getting
        // large. Elsewhere scale and fixedControls decide as on the sound page, and phone mode
        // keeps large check boxes.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() > 2200) {
                incrStyle = "plus-button";
                decrStyle = "minus-button";
                sliderStyle = "horizontal-large";
                sliderStyle2 = "horizontal-5-large";
                checkBoxStyle = "large";
            } else {
                incrStyle = "plus-button-small";
                decrStyle = "minus-button-small";
                sliderStyle = "default-horizontal";
                sliderStyle2 = "horizontal-5";
                checkBoxStyle = "small";
            }
        } else {
            if (scale < 1f || fixedControls) {
                incrStyle = "plus-button-small";
                decrStyle = "minus-button-small";
                sliderStyle = "default-horizontal";
                sliderStyle2 = "horizontal-5";
                checkBoxStyle = "small";
                if (phoneMode) {
                    checkBoxStyle = "large";
                }
            } else {
                incrStyle = "plus-button";
                decrStyle = "minus-button";
                sliderStyle = "horizontal-large";
                sliderStyle2 = "horizontal-5-large";
                checkBoxStyle = "large";
            }
        }

        CheckBox phoneModeCheckBox;
        Label phoneLabel = new Label("Phone Mode:", uiSkin, "simple");
        phoneLabel.setFontScale(fontScale);

        phoneModeCheckBox = new CheckBox("", uiSkin, checkBoxStyle);
        phoneModeCheckBox.setChecked((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE));
        phoneModeCheckBox.setScale(scale * 2f);
        // Stores the new mode and asks for a refresh; the layout keeps using the phoneMode
        // snapshot until the dialog is built again.
        phoneModeCheckBox.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.PHONE_MODE, phoneModeCheckBox.isChecked());
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        Label phoneLabel2 = new Label("Phone Mode displays larger fonts, buttons, and prompts for smaller displays. You may want to turn this off if using a tablet. ", uiSkin, "simple");
        phoneLabel2.setFontScale(fontScale * 0.7f);
        phoneLabel2.setWidth(w1);
        phoneLabel2.setWrap(true);

        String changeNote = "(Close and re-open Settings to see the change)";
        // The red note shows only while the box disagrees with the phoneMode snapshot, that is,
        // after a toggle and a redraw of the page.
        if (phoneMode == phoneModeCheckBox.isChecked()) {
            changeNote = " ";
        }
        Label phoneLabel3 = new Label(changeNote, uiSkin, "simple-italic-red");
        phoneLabel3.setFontScale(fontScale * 0.5f);
        phoneLabel3.setWidth(w1 * 0.4f);
        phoneLabel3.setWrap(true);

        Label l1 = new Label("Game\nDifficulty:", uiSkin, "simple");
        l1.setFontScale(fontScale);

        // Five whole steps from 0 to 4. The settings calls pass fromMainMenu, so from the main
        // menu they edit the value new games start with.
        final Slider difficultySlider = new Slider(0, 4, 1, false, uiSkin, "difficulty-color-horizontal");
        Log.i(TAG, "difficulty:" + (Integer)ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY, fromMainMenu));
        difficultySlider.setValue((Integer)ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY, fromMainMenu));
        difficultySlider.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                // Applied only on release. Each stored level plays its own cue: level 3 plays
                // ui/difficulty_3.ogg.
                if (!difficultySlider.isDragging()) {
                    Integer volume = (int)MathUtils.clamp(difficultySlider.getValue(), 0f, 4f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.DIFFICULTY, volume, fromMainMenu );
                    library.playSound("ui/difficulty_" + volume + ".ogg");
                    savableChange = true;
                    needRefesh = true;
                }
            }
        });

        ImageButton btnPlus1 = new ImageButton(uiSkin, incrStyle);
        btnPlus1.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked Difficulty Plus");
                // Steps from the slider value: at 4, 4 + 1 clamps back to 4, the level 4 cue plays
                // again and the same value is stored.
                Integer volume = (int) MathUtils.clamp(difficultySlider.getValue() + 1f, 0f, 4f);

                ScreenManager.getInstance().setSetting(GameSettings.settingNames.DIFFICULTY, volume, fromMainMenu);
                difficultySlider.setValue(volume);
                library.playSound("ui/difficulty_" + volume + ".ogg");
                savableChange = true;
                needRefesh = true;
            }
        });

        ImageButton btnMinus1 = new ImageButton(uiSkin, decrStyle);
        btnMinus1.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked Difficulty Minus");
                Integer volume = (int) MathUtils.clamp(difficultySlider.getValue() - 1f, 0f, 4f);

                ScreenManager.getInstance().setSetting(GameSettings.settingNames.DIFFICULTY, volume, fromMainMenu);
                difficultySlider.setValue(volume);
                library.playSound("ui/difficulty_" + volume + ".ogg");
                savableChange = true;
                needRefesh = true;
            }
        });


        // The description matches the value at draw time; the difficulty listeners raise
        // needRefesh so that a redraw updates it.
        Integer difficulty = (int) MathUtils.clamp(difficultySlider.getValue(), 0f, 4f);
        String difficultyText = library.getDifficultyDescription(difficulty);
        Label l1a = new Label(difficultyText, uiSkin, "simple-italic");
        l1a.setFontScale(fontScale * 0.45f);
        l1a.setWidth(w1 * difficultyWidth + iconSize * 2);
        l1a.setWrap(true);
        l1a.setAlignment(Align.center);

        Label l11 = new Label("Game Speed:", uiSkin, "simple");
        l11.setFontScale(fontScale);

        // Game speed from 3 to 100 in steps of 1, stored only when a drag ends; the buttons step
        // by 1 from the slider and clamp to the same range.
        final Slider speedSlider = new Slider(3.0f, 100f, 1.0f, false, uiSkin, sliderStyle);
        Log.i(TAG, "speed:" + (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_SPEED));
        float speedValue = (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_SPEED);
        speedSlider.setValue(speedValue);
        speedSlider.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                if (!speedSlider.isDragging()) {
                    Float speed =  MathUtils.clamp(speedSlider.getValue(), 3f, 100f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.GAME_SPEED, speed);
                    library.playSound("click3");
                    savableChange = true;
                }
            }
        });

        ImageButton btnPlus2 = new ImageButton(uiSkin, incrStyle);
        btnPlus2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked game speed Plus");
                Float speed =  MathUtils.clamp(speedSlider.getValue() + 1f, 3f, 100f);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.GAME_SPEED, speed);
                speedSlider.setValue(speed);
                library.playSound("click3");
                savableChange = true;
            }
        });

        ImageButton btnMinus2 = new ImageButton(uiSkin, decrStyle);
        btnMinus2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked game speed Minus");
                Float speed =  MathUtils.clamp(speedSlider.getValue() - 1f, 3f, 100f);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.GAME_SPEED, speed);
                speedSlider.setValue(speed);
                library.playSound("click3");
                savableChange = true;
            }
        });

        Label l12 = new Label("Graphics\nQuality:", uiSkin, "simple");
        l12.setFontScale(fontScale);
        l12.setWidth(w1 * 0.3f);
        l12.setWrap(true);

        // Five quality levels, 0 to 4, on the five-notch style. The buttons step from the stored
        // setting, which must hold an Integer.
        final Slider graphicsSlider = new Slider(0, 4, 1, false, uiSkin, sliderStyle2);
        Log.i(TAG, "graphics quality:"+ (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY));
        float gfxValue = (Integer)ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY);
        graphicsSlider.setValue(gfxValue);
        graphicsSlider.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                if (!graphicsSlider.isDragging()) {
                    Integer gfx = (int)MathUtils.clamp(graphicsSlider.getValue(), 0f, 4f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.GRAPHICS_QUALITY, gfx);
                    library.playSound("click3");
                    savableChange = true;
                }
            }
        });

        ImageButton btnPlus3 = new ImageButton(uiSkin, incrStyle);
        btnPlus3.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked graphics resolution Plus");
                Integer gfx = MathUtils.clamp(((int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY)) + 1, 0, 4);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.GRAPHICS_QUALITY, gfx);
                graphicsSlider.setValue(gfx);
                library.playSound("click3");
                savableChange = true;
            }
        });

        ImageButton btnMinus3 = new ImageButton(uiSkin, decrStyle);
        btnMinus3.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked graphics resolution Minus");
                Integer gfx = MathUtils.clamp(((int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GRAPHICS_QUALITY)) - 1, 0, 4);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.GRAPHICS_QUALITY, gfx);
                graphicsSlider.setValue(gfx);
                library.playSound("click3");
                savableChange = true;
            }
        });

        String difficultyTextHelp = "Difficulty affects the ACCURACY and DEFENSE/MAGIK DEFENSE of both your party and monsters. Selecting an easier difficulty will boost your party's stats and lower those of monsters, thus making it easier to hit (and not be hit). It will also slightly reduce the chance for random encounters. However, at harder difficulty levels you earn more XP per monster and more monsters will spawn when worlds are created. " + globalBlurb;

        Label difficlt = new Label(difficultyTextHelp, uiSkin, "simple");
        difficlt.setFontScale(fontScale * 0.7f);
        difficlt.setWidth(w1);
        difficlt.setWrap(true);

        Label diff2 = new Label("If the game runs too fast or too slow on your device, you may choose to change the speed. Usually, a setting about one quarter to one half of the way from the turtle to the rabbit is appropriate. ", uiSkin, "simple");
        diff2.setFontScale(fontScale * 0.7f);
        diff2.setWidth(w1);
        diff2.setWrap(true);

        String note_text = "A higher setting will render characters and monsters sharper, but will take up more internal memory and may crash the game (out of memory). If you have a higher-end phone or tablet, you might try the middle setting. But most will use one of the two lower settings. If your game crashes often during combat or when you go through the Gate, try a lower setting. ";
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            note_text = "A higher setting will render characters and monsters sharper, but will take up more internal memory and may crash the game (out of memory). If you have limited RAM on your device and do not have a dedicated graphics card, it is recommended that you choose one of the lower graphics quality settings. Higher RAM devices and those with good graphics cards should be able to use a higher setting. If your game crashes often during combat or when you go through the Gate, try a lower setting. ";
        }
        Label note1 = new Label(note_text, uiSkin, "simple");
        note1.setFontScale(fontScale * 0.7f);
        note1.setWidth(w1);
        note1.setWrap(true);

        Label xpLabel = new Label("XP Scale:", uiSkin, "simple");
        xpLabel.setFontScale(fontScale);

        // The starting text is replaced at once by the stored scale, for example 0.75 shows as
        // x0.75.
        final Label xpScaleValueLabel = new Label("x 1.0:", uiSkin, "simple");
        xpScaleValueLabel.setFontScale(fontScale);
        // XP_SCALE is read with false as its second argument, while the listeners below write it
        // with the one-argument call.
        String xpText = "x" + Library.round((float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false), 2);
        xpScaleValueLabel.setText(xpText);

        Label xpLabel3 = new Label("To chage the rate at which XP is earned slide the slider to your desired value (x1.00 is default). ", uiSkin, "simple");
        xpLabel3.setFontScale(fontScale * 0.7f);
        xpLabel3.setWidth(w1);
        xpLabel3.setWrap(true);

        // From 0.25 to 1.25 in 0.05 steps; 1.00 is the default the help text names.
        final Slider xpScaleSlider = new Slider(0.25f, 1.25f, 0.05f, false, uiSkin, sliderStyle);
        Log.i(TAG, "xp Scale:" + (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false));
        float xpValue = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false);
        xpScaleSlider.setValue(xpValue);
        xpScaleSlider.addListener(new ChangeListener() {
                                      @Override
                                      public void changed(ChangeEvent event, Actor actor) {
                                          // Label and setting change together when a drag ends;
                                          // during a drag the label keeps its old value.
                                          if (!xpScaleSlider.isDragging()) {
                                              Float xpScale = MathUtils.clamp(xpScaleSlider.getValue(), 0.25f, 1.25f);
                                              ScreenManager.getInstance().setSetting(GameSettings.settingNames.XP_SCALE, xpScale);
                                              library.playSound("click3");
                                              String xpText = "x" + Library.round(xpScale, 2);
                                              xpScaleValueLabel.setText(xpText);
                                              savableChange = true;
                                          }
                                      }
                                  });

        ImageButton btnPlusXpScale = new ImageButton(uiSkin, incrStyle);
        btnPlusXpScale.addListener(new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            Log.i(TAG, "Clicked xpScale Plus");
            // Steps from the slider: from 1.25, 1.30 clamps back to 1.25.
            Float xpScale = MathUtils.clamp(xpScaleSlider.getValue() + 0.05f, 0.25f, 1.25f);
            ScreenManager.getInstance().setSetting(GameSettings.settingNames.XP_SCALE, xpScale);
            xpScaleSlider.setValue(xpScale);
            String xpText = "x" + Library.round(xpScale, 2);
            xpScaleValueLabel.setText(xpText);
            library.playSound("click3");
            savableChange = true;
        }
    });

        ImageButton btnMinusXpScale = new ImageButton(uiSkin, decrStyle);
        btnMinusXpScale.addListener(new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            Log.i(TAG, "Clicked xpScale Minus");
            Float xpScale = MathUtils.clamp(xpScaleSlider.getValue() - 0.05f, 0.25f, 1.25f);
            ScreenManager.getInstance().setSetting(GameSettings.settingNames.XP_SCALE, xpScale);
            xpScaleSlider.setValue(xpScale);
            String xpText = "x" + Library.round(xpScale, 2);
            xpScaleValueLabel.setText(xpText);
            library.playSound("click3");
            savableChange = true;
        }
    });

        Label l161 = new Label("Frames per\nSecond:", uiSkin, "simple");
        l161.setFontScale(fontScale);
        l161.setWidth(w1 * 0.3f);
        l161.setWrap(true);

        Image fpsImage = new Image(library.getUITR("fps_scale"));

        // From 15 to 60 frames per second in steps of 5. The buttons step from the stored setting,
        // so 60 + 5 clamps back to 60.
        final Slider fpsSlider = new Slider(15, 60, 5, false, uiSkin, sliderStyle);
        Log.i(TAG, "fps:"+ (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS));
        float fpsValue = (Integer)ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS);
        fpsSlider.setValue(fpsValue);
        fpsSlider.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                if (!fpsSlider.isDragging()) {
                    Integer fps = (int)MathUtils.clamp(fpsSlider.getValue(), 15f, 60f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.GAME_FPS, fps);
                    library.playSound("click3");
                    savableChange = true;
                }
            }
        });

        ImageButton btnPlus161 = new ImageButton(uiSkin, incrStyle);
        btnPlus161.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked fps Plus");
                Integer fps = MathUtils.clamp(((int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS)) + 5, 15, 60);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.GAME_FPS, fps);
                fpsSlider.setValue(fps);
                library.playSound("click3");
                savableChange = true;
            }
        });

        ImageButton btnMinus161 = new ImageButton(uiSkin, decrStyle);
        btnMinus161.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked fps Minus");
                Integer fps = MathUtils.clamp(((int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.GAME_FPS)) - 5, 15, 60);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.GAME_FPS, fps);
                fpsSlider.setValue(fps);
                library.playSound("click3");
                savableChange = true;
            }
        });

        Label l17 = new Label("Lowering the frames per second (fps) will be less taxing for your device and reduce battery consumption, but may result in 'jerky' movement. Generally, higher than 30 fps is recommended only for better devices. ", uiSkin, "simple");
        l17.setFontScale(fontScale * 0.7f);
        l17.setWidth(w1);
        l17.setWrap(true);

        Label l13 = new Label("Scaling (Town):", uiSkin, "simple");
        l13.setFontScale(fontScale);
        l13.setWidth(w1 * 0.3f);
        l13.setWrap(true);

        // Town scaling from 0.75 to 4 in 0.05 steps; its buttons step from the stored setting and
        // raise needRefesh so the red note can appear.
        final Slider uvsSlider = new Slider(0.75f, 4.0f, 0.05f, false, uiSkin, sliderStyle);
        Log.i(TAG, "universal scale:"+ (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE));
        float uvsValue2 = (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE);
        uvsSlider.setValue(uvsValue2);
        uvsSlider.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                if (!uvsSlider.isDragging()) {
                    Float uvs = MathUtils.clamp(uvsSlider.getValue(), 0.75f, 4f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.UNIVERSAL_SCALE, uvs);
                    library.playSound("click3");
                    savableChange = true;
                    needRefesh = true;
                }
            }
        });

        ImageButton btnPlus11 = new ImageButton(uiSkin, incrStyle);
        btnPlus11.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked universal scale Plus");
                float uvs = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE);
                uvs += 0.05f;
                uvs = MathUtils.clamp(uvs, 0.75f, 4f);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.UNIVERSAL_SCALE, uvs);
                uvsSlider.setValue(uvs);
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        ImageButton btnMinus11 = new ImageButton(uiSkin, decrStyle);
        btnMinus11.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked universal scale Minus");
                float uvs = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE);
                uvs -= 0.05f;
                uvs = MathUtils.clamp(uvs, 0.75f, 4f);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.UNIVERSAL_SCALE, uvs);
                uvsSlider.setValue(uvs);
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        String uvs_blurb = "If text, buttons, and controls IN TOWN seem too large or too small in general for your screen resolution, you can use this slider to scale them. Moving to the right will increase the size. Note that you'll only see these changes in town. You will not see changes from the Main Menu or in the world screen. If you change it and it overruns window sizes, remember you can always press ESCAPE or ENTER to close a window if you can't reach the button. ";
        Label l14 = new Label(uvs_blurb, uiSkin, "simple");
        l14.setFontScale(fontScale * 0.7f);
        l14.setWidth(w1);
        l14.setWrap(true);

        changeNote = "(Close and re-open Settings to see the change)";
        Log.i(TAG, "uvsValue=" + uvsValue + " uvsSlider.value=" + uvsSlider.getValue());
        // Exact float comparison with the snapshot: with a snapshot of 1.0 and 1.05 stored after
        // one plus click, the note shows once the page is redrawn.
        if (uvsValue == uvsSlider.getValue()) {
            changeNote = " ";
        }
        Label l143 = new Label(changeNote, uiSkin, "simple-italic-red");
        l143.setFontScale(fontScale * 0.5f);
        l143.setWidth(w1 * 0.4f);
        l143.setWrap(true);

        Label l131 = new Label("Scaling (World):", uiSkin, "simple");
        l131.setFontScale(fontScale);
        l131.setWidth(w1 * 0.3f);
        l131.setWrap(true);

        // World scaling uses the same range and steps as town scaling but its own setting and
        // snapshot.
        final Slider uvscSlider = new Slider(0.75f, 4.0f, 0.05f, false, uiSkin, sliderStyle);
        Log.i(TAG, "universal scale:"+ (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT));
        float uvscValue2 = (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT);
        uvscSlider.setValue(uvscValue2);
        uvscSlider.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                if (!uvscSlider.isDragging()) {
                    Float uvs = MathUtils.clamp(uvscSlider.getValue(), 0.75f, 4f);
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT, uvs);
                    library.playSound("click3");
                    savableChange = true;
                    needRefesh = true;
                }
            }
        });

        ImageButton btnPlus13 = new ImageButton(uiSkin, incrStyle);
        btnPlus13.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked universal scale Plus");
                float uvs = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT);
                uvs += 0.05f;
                uvs = MathUtils.clamp(uvs, 0.75f, 4f);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT, uvs);
                uvscSlider.setValue(uvs);
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        ImageButton btnMinus13 = new ImageButton(uiSkin, decrStyle);
        btnMinus13.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Log.i(TAG, "Clicked universal scale Minus");
                float uvs = (float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT);
                uvs -= 0.05f;
                uvs = MathUtils.clamp(uvs, 0.75f, 4f);
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT, uvs);
                uvscSlider.setValue(uvs);
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        String uvsc_blurb = "If text, buttons, and controls ON THE WORLD SCREEN seem too large or too small in general for your screen resolution, you can use this slider to scale them. Moving to the right will increase the size. Note that you'll only see these changes while in a world. You will not see changes from the Main Menu or in town. If you change it and it overruns window sizes, remember you can always press ESCAPE or ENTER to close a window if you can't reach the button. ";
        Label l132 = new Label(uvsc_blurb, uiSkin, "simple");
        l132.setFontScale(fontScale * 0.7f);
        l132.setWidth(w1);
        l132.setWrap(true);

        changeNote = "(Close and re-open Settings to see the change)";
        Log.i(TAG, "uvscValue=" + uvscValue + " uvscSlider.value=" + uvscSlider.getValue());
        // Same note rule as the town row, against the uvscValue snapshot taken by init.
        if (uvscValue == uvscSlider.getValue()) {
            changeNote = " ";
        }
        Label l133 = new Label(changeNote, uiSkin, "simple-italic-red");
        l133.setFontScale(fontScale * 0.5f);
        l133.setWidth(w1 * 0.4f);
        l133.setWrap(true);

        Label l21 = new Label("Smaller Map:", uiSkin, "simple");
        l21.setFontScale(fontScale);
        // Stored on each toggle; the page is not redrawn for it.
        CheckBox smallMap = new CheckBox("", uiSkin, checkBoxStyle);
        Log.i(TAG, "small map:" + (Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.SMALL_MAP));
        smallMap.setChecked((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.SMALL_MAP));
        smallMap.setScale(scale * 2f);
        smallMap.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.SMALL_MAP, smallMap.isChecked());
                library.playSound("click3");
                savableChange = true;
            }
        });

        Label smallMap_blurb = new Label("If you have already turned down the graphics setting above, but are experiencing crashes when going through the Gate above level 12, you can check this to limit the largest map size of generated worlds. ", uiSkin, "simple");
        smallMap_blurb.setFontScale(fontScale * 0.7f);
        smallMap_blurb.setWidth(w1);
        smallMap_blurb.setWrap(true);

        Label l7 = new Label("Blue Highlight:", uiSkin, "simple");
        l7.setFontScale(fontScale);
        CheckBox colorblindModeCheckbox = new CheckBox("", uiSkin, checkBoxStyle);
        colorblindModeCheckbox.setChecked((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.COLORBLIND_MODE));
        colorblindModeCheckbox.setScale(scale * 2f);
        colorblindModeCheckbox.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.COLORBLIND_MODE, colorblindModeCheckbox.isChecked());
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        Label colorBlindLabel = new Label("This will change effects that highlight items in a list to a blue shade, which can be easier to see for colorblind individuals. ", uiSkin, "simple");
        colorBlindLabel.setFontScale(fontScale * 0.7f);
        colorBlindLabel.setWidth(w1);
        colorBlindLabel.setWrap(true);

        Label l71 = new Label("Non-Combat\nStamina:", uiSkin, "simple");
        l71.setFontScale(fontScale);
        CheckBox nonCombatStamina = new CheckBox("", uiSkin, checkBoxStyle);
        // Read and written with fromMainMenu like difficulty, which is why its help text ends with
        // globalBlurb.
        nonCombatStamina.setChecked((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.NONCOMBAT_STAMINA_DRAIN, fromMainMenu));
        nonCombatStamina.setScale(scale * 2f);
        nonCombatStamina.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.NONCOMBAT_STAMINA_DRAIN, nonCombatStamina.isChecked(), fromMainMenu);
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        String blurb1 = "If checked, stamina will be used while exploring the world screen. " + globalBlurb;
        Label nonCombatStamina_blurb = new Label(blurb1, uiSkin, "simple");
        nonCombatStamina_blurb.setFontScale(fontScale * 0.7f);
        nonCombatStamina_blurb.setWidth(w1);
        nonCombatStamina_blurb.setWrap(true);

        Label l8 = new Label("Final Hit\nto Kill:", uiSkin, "simple");
        l8.setFontScale(fontScale);
        CheckBox finalHTK = new CheckBox("", uiSkin, checkBoxStyle);
        finalHTK.setChecked((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FINAL_HIT_TO_KILL, fromMainMenu));
        finalHTK.setScale(scale * 2f);
        finalHTK.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.FINAL_HIT_TO_KILL, finalHTK.isChecked(), fromMainMenu);
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        String blurb2 = "Once a character or monster's HP is reduced to zero, a final hit is required to kill. Uncheck this to have characters or monsters die when HP hits zero." + globalBlurb;
        Label finalHTK_blurb = new Label(blurb2, uiSkin, "simple");
        finalHTK_blurb.setFontScale(fontScale * 0.7f);
        finalHTK_blurb.setWidth(w1);
        finalHTK_blurb.setWrap(true);

        Label l81 = new Label("Old-School\nMode:", uiSkin, "simple");
        l81.setFontScale(fontScale);
        CheckBox oldSchool = new CheckBox("", uiSkin, checkBoxStyle);
        oldSchool.setChecked((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.OLDSCHOOL_MODE, fromMainMenu));
        oldSchool.setScale(scale * 2f);
        oldSchool.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.OLDSCHOOL_MODE, oldSchool.isChecked(), fromMainMenu);
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        String oldHTK_blurb = "Check to play the game as it was originally intended: MAXIMUM STAMINA REGENERATION is limited to only a successful DEFEND (and the rate is 33%). Much more difficult. You should also turn on Non-Combat Stamina and Final Hit to Kill above for the original experience. " + globalBlurb;
        Label oldSchool_blurb = new Label(oldHTK_blurb, uiSkin, "simple");
        oldSchool_blurb.setFontScale(fontScale * 0.7f);
        oldSchool_blurb.setWidth(w1);
        oldSchool_blurb.setWrap(true);

        Label l82 = new Label("Freeze Morale:", uiSkin, "simple");
        l82.setFontScale(fontScale);
        CheckBox freezeMorale = new CheckBox("", uiSkin, checkBoxStyle);
        // Uses the one-argument settings calls, unlike the per-game options above it.
        freezeMorale.setChecked((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE));
        freezeMorale.setScale(scale * 2f);
        freezeMorale.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.FREEZE_MORALE, freezeMorale.isChecked());
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        String freezeMorale_blurb = "Managing hireling morale is an integral part of the original game design. You may check this if you wish to play without regard for hireling morale. This will freeze all morale at neutral and remove any requirements for providing activities or lodging for yourself or hirelings. In-town activities can still apply positive or negative effects.";
        Label freezeMorale_label = new Label(freezeMorale_blurb, uiSkin, "simple");
        freezeMorale_label.setFontScale(fontScale * 0.7f);
        freezeMorale_label.setWidth(w1);
        freezeMorale_label.setWrap(true);

        Label l86 = new Label("Auto-Save\nafter Camp:", uiSkin, "simple");
        l86.setFontScale(fontScale);
        CheckBox autoSaveCamp = new CheckBox("", uiSkin, checkBoxStyle);
        autoSaveCamp.setChecked((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.AUTOSAVE_AFTER_CAMP));
        autoSaveCamp.setScale(scale * 2f);
        autoSaveCamp.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.AUTOSAVE_AFTER_CAMP, autoSaveCamp.isChecked());
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        String autoSaveCamp_blurb = "Turn this on to automatically save your game when you break camp. The game will still save every 5 minutes.";
        Label autoSaveCamp_label = new Label(autoSaveCamp_blurb, uiSkin, "simple");
        autoSaveCamp_label.setFontScale(fontScale * 0.7f);
        autoSaveCamp_label.setWidth(w1);
        autoSaveCamp_label.setWrap(true);

        Label l87 = new Label("Auto-Expand\nCombat Log:", uiSkin, "simple");
        l87.setFontScale(fontScale);
        CheckBox autoExpandCombatLog = new CheckBox("", uiSkin, checkBoxStyle);
        autoExpandCombatLog.setChecked((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.AUTOEXPAND_COMBAT_LOG));
        autoExpandCombatLog.setScale(scale * 2f);
        autoExpandCombatLog.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.AUTOEXPAND_COMBAT_LOG, autoExpandCombatLog.isChecked());
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        String autoExpandCombatLog_blurb = "Turn this on to automatically expand the Combat Log when combat starts, and collapse it to the smallest size when combat ends. ";
        Label autoExpandCombatLog_label = new Label(autoExpandCombatLog_blurb, uiSkin, "simple");
        autoExpandCombatLog_label.setFontScale(fontScale * 0.7f);
        autoExpandCombatLog_label.setWidth(w1);
        autoExpandCombatLog_label.setWrap(true);

        Label l88 = new Label("Single Tap\nto Move:", uiSkin, "simple");
        l88.setFontScale(fontScale);
        CheckBox singleTap = new CheckBox("", uiSkin, checkBoxStyle);
        singleTap.setChecked((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.SINGLE_TAP_TO_MOVE));
        singleTap.setScale(scale * 2f);
        singleTap.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.SINGLE_TAP_TO_MOVE, singleTap.isChecked());
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        String singleTap_blurb = "Turn this on to allow movement during non-combat with a single tap on the screen. ";
        Label singleTap_label = new Label(singleTap_blurb, uiSkin, "simple");
        singleTap_label.setFontScale(fontScale * 0.7f);
        singleTap_label.setWidth(w1);
        singleTap_label.setWrap(true);

        Label l22 = new Label("Texture Filtering:", uiSkin, "simple");
        l22.setFontScale(fontScale);

        CheckBox textureFiltering = new CheckBox("", uiSkin, checkBoxStyle);
        // Checked means Linear filtering; unchecking stores Nearest. Any other stored filter shows
        // as unchecked.
        textureFiltering.setChecked((Texture.TextureFilter)ScreenManager.getInstance().getSetting(GameSettings.settingNames.TEXTURE_FILTER) == Texture.TextureFilter.Linear);
        textureFiltering.setScale(scale * 2f);
        textureFiltering.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                if (textureFiltering.isChecked()) {
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.TEXTURE_FILTER, Texture.TextureFilter.Linear);
                } else {
                    ScreenManager.getInstance().setSetting(GameSettings.settingNames.TEXTURE_FILTER, Texture.TextureFilter.Nearest);
                }
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        // The advice flips off the desktop: on by default for desktop, off elsewhere.
        blurb1 = "This should generally be turned on, but you may find the graphics (of characters and monsters) look better on your system with it turned off. ";
        if (ScreenManager.getInstance().getGame().getPlatformType() != MyGdxGame.platformTypes.DESKTOP) {
            blurb1  = "This should generally be turned off, but you may find the graphics (of characters and monsters) look better on your system with it turned on. ";
        }

        Label textureFiltering_blurb = new Label(blurb1, uiSkin, "simple");
        textureFiltering_blurb.setFontScale(fontScale * 0.7f);
        textureFiltering_blurb.setWidth(w1);
        textureFiltering_blurb.setWrap(true);

        Label l18 = new Label("Thicken Lines:", uiSkin, "simple");
        l18.setFontScale(fontScale);

        CheckBox thickenLines = new CheckBox("", uiSkin, checkBoxStyle);
        thickenLines.setChecked((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.THICKEN_LINES));
        thickenLines.setScale(scale * 2f);
        thickenLines.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                ScreenManager.getInstance().setSetting(GameSettings.settingNames.THICKEN_LINES, thickenLines.isChecked());
                library.playSound("click3");
                savableChange = true;
                needRefesh = true;
            }
        });

        String bl = "Enabling this will thicken the dark outlines around characters and monsters, which might make them clearer when zoomed out. ";
        Label thickenLines_blurb = new Label(bl, uiSkin, "simple");
        thickenLines_blurb.setFontScale(fontScale * 0.7f);
        thickenLines_blurb.setWidth(w1);
        thickenLines_blurb.setWrap(true);

        // Default notes for four check boxes; the second group below says not checked.
        String suffix = "(default is checked)";
        Label nonCombatStaminaDefault = new Label(suffix, uiSkin, "simple");
        nonCombatStaminaDefault.setFontScale(fontScale * 0.7f);
        nonCombatStaminaDefault.setWidth(w1);
        nonCombatStaminaDefault.setWrap(true);
        Label finalHTKDefault = new Label(suffix, uiSkin, "simple");
        finalHTKDefault.setFontScale(fontScale * 0.7f);
        finalHTKDefault.setWidth(w1);
        finalHTKDefault.setWrap(true);
        Label autoSaveCampDefault = new Label(suffix, uiSkin, "simple");
        autoSaveCampDefault.setFontScale(fontScale * 0.7f);
        autoSaveCampDefault.setWidth(w1);
        autoSaveCampDefault.setWrap(true);
        Label autoExpandCombatLogDefault = new Label(suffix, uiSkin, "simple");
        autoExpandCombatLogDefault.setFontScale(fontScale * 0.7f);
        autoExpandCombatLogDefault.setWidth(w1);
        autoExpandCombatLogDefault.setWrap(true);

        suffix = "(default is not checked)";
        Label oldSchoolDefault = new Label(suffix, uiSkin, "simple");
        oldSchoolDefault.setFontScale(fontScale * 0.7f);
        oldSchoolDefault.setWidth(w1);
        oldSchoolDefault.setWrap(true);
        Label freezeMoraleDefault = new Label(suffix, uiSkin, "simple");
        freezeMoraleDefault.setFontScale(fontScale * 0.7f);
        freezeMoraleDefault.setWidth(w1);
        freezeMoraleDefault.setWrap(true);
        Label singleTapDefault = new Label(suffix, uiSkin, "simple");
        singleTapDefault.setFontScale(fontScale * 0.7f);
        singleTapDefault.setWidth(w1);
        singleTapDefault.setWrap(true);

        Log.i(TAG, "Setting up tables");
        // Fifteen columns: medGap, label, gap, left icon, gap, minus, five columns for the slider,
        // plus, gap, right icon and gap. Help rows total fifteen with medGap, a thirteen-column
        // span and an empty cell.
        Table st = new Table();
        // The two scaling rows are built only on desktop.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            st.row();
            st.add().width(medGap);
            st.add(l13).width(w1 * 0.3f).left();
            st.add().width(gap);
            st.add();
            st.add().width(gap);
            st.add(btnMinus11).width(iconSize).height(iconSize);
            // The slider sits under an empty row of the same width, matching the frames-per-second
            // row where an image sits above its slider.
            Table dt = new Table();

            dt.row();
            dt.add().width(w1 * 0.4f);
            dt.row();
            dt.add(uvsSlider).width(w1 * 0.4f);

            // One cell spanning the five slider columns, 7 to 11.
            st.add(dt).center().colspan(5).width(w1*0.4f);
            st.add(btnPlus11).width(iconSize).height(iconSize);
            st.add().width(gap);
            st.add();
            st.add().width(gap);

            st.row();
            st.add().height(gap);
            st.row();
            st.add().width(medGap);
            // Help text spans columns 2 to 14 at w1 - 4 gaps.
            st.add(l14).colspan(13).width(w1 - gap*4);
            st.add();
            st.row();
            st.add().width(medGap);
            st.add(l143).colspan(13).width(w1 - gap*4);
            st.add();

            st.row();
            st.add().height(gap * 2);
            st.row();
            st.add().width(medGap);
            st.add(l131).width(w1 * 0.3f).left();
            st.add().width(gap);
            st.add();
            st.add().width(gap);
            st.add(btnMinus13).width(iconSize).height(iconSize);
            dt = new Table();

            dt.row();
            dt.add().width(w1 * 0.4f);
            dt.row();
            dt.add(uvscSlider).width(w1 * 0.4f);

            st.add(dt).center().colspan(5).width(w1*0.4f);
            st.add(btnPlus13).width(iconSize).height(iconSize);
            st.add().width(gap);
            st.add();
            st.add().width(gap);

            st.row();
            st.add().height(gap);
            st.row();
            st.add().width(medGap);
            st.add(l132).colspan(13).width(w1 - gap*4);
            st.add();
            st.row();
            st.add().width(medGap);
            st.add(l133).colspan(13).width(w1 - gap*4);
            st.add();

            st.row();
            st.add().height(gap * 2);
        }
        st.row();
        st.add().width(medGap);
        st.add(l1).width(w1 * 0.3f).left();
        // colspan 3 fills the gap, icon and gap columns, so the minus button lands in column 6 as
        // in the other rows.
        st.add().colspan(3);
        st.add(btnMinus1).width(iconSize).height(iconSize);
        st.add(difficultySlider).colspan(5).width(w1 * difficultyWidth);
        st.add(btnPlus1).width(iconSize).height(iconSize);
        st.add().colspan(2);
        st.add().width(gap);

        st.row();
        st.add().height(gap);

        st.row();
        // The description spans columns 2 to 12 and three empty columns close the row, keeping
        // fifteen.
        st.add();
        st.add(l1a).colspan(11).width(w1 * difficultyWidth + iconSize * 2);
        st.add().colspan(3);

        st.row();
        st.add().height(gap);

        st.row();
        st.add().width(medGap);
        st.add(difficlt).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        // The phone mode row is added only on Android, where phoneMode can be true.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
            st.row();
            st.add().width(medGap);
            st.add(phoneLabel).width(w1 * 0.3f).left();
            st.add().colspan(3);
            st.add(phoneModeCheckBox).width(iconSize).height(iconSize);
            // The red note takes the slider span beside the check box.
            st.add(phoneLabel3).colspan(5).width(w1 * 0.4f).center();

            st.row();
            st.add().width(medGap);
            st.add(phoneLabel2).colspan(13).width(w1 - gap*4);
            st.add();

            st.row();
            st.add().height(gap * 2);
        }

        st.row();
        st.add().width(medGap);
        st.add(l11).width(w1 * 0.3f).left();
        st.add().width(gap);
        st.add(new Image(library.getUITR("speed_slow"))).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(btnMinus2).width(iconSize).height(iconSize);
        st.add(speedSlider).colspan(5).width(w1 * 0.4f);
        st.add(btnPlus2).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(new Image(library.getUITR("speed_fast"))).width(iconSize).height(iconSize);
        st.add().width(gap);

        st.row();
        st.add().height(gap);

        st.row();
        st.add().width(medGap);
        st.add(diff2).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        st.row();
        st.add().width(medGap);
        st.add(l12).width(w1 * 0.3f).left();
        st.add().width(gap);
        st.add(new Image(library.getUITR("pixelation", 2))).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(btnMinus3).width(iconSize).height(iconSize);
        st.add(graphicsSlider).colspan(5).width(w1 * 0.4f);
        st.add(btnPlus3).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add(new Image(library.getUITR("pixelation", 0))).width(iconSize).height(iconSize);
        st.add().width(gap);

        st.row();
        st.add().height(gap);

        st.row();
        st.add().width(medGap);
        st.add(note1).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        // XP scaling applies to a loaded game, so the row is left out when opened from the main
        // menu.
        if (!fromMainMenu) {
            st.row();
            st.add().width(medGap);
            st.add(xpLabel).width(w1 * 0.3f).left();
            st.add().width(gap);
            st.add(xpScaleValueLabel).width(iconSize).height(iconSize);
            st.add().width(gap);
            st.add(btnMinusXpScale).width(iconSize).height(iconSize);
            st.add(xpScaleSlider).colspan(5).width(w1 * 0.4f);
            st.add(btnPlusXpScale).width(iconSize).height(iconSize);
            st.add().width(gap);
            st.add().width(iconSize).height(iconSize);
            st.add().width(gap);

            st.row();
            st.add().height(gap);

            st.row();
            st.add().width(medGap);
            st.add(xpLabel3).colspan(13).width(w1 - gap * 4);
            st.add();

            st.row();
            st.add().height(gap * 2);
        }

        st.row();
        st.add().width(medGap);
        st.add(l161).width(w1 * 0.3f).left();
        st.add().width(gap);
        st.add();
        st.add().width(gap);
        st.add(btnMinus161).width(iconSize).height(iconSize);
        // Two-row table with the FPS scale image above the slider, both at the slider width.
        Table ft = new Table();

        ft.row();
        ft.add(fpsImage).width(w1 * 0.4f);
        ft.row();
        ft.add(fpsSlider).width(w1 * 0.4f);

        st.add(ft).center().colspan(5).width(w1*0.4f);
        st.add(btnPlus161).width(iconSize).height(iconSize);
        st.add().width(gap);
        st.add();
        st.add().width(gap);

        st.row();
        st.add().height(gap);

        st.row();
        st.add().width(medGap);
        st.add(l17).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        st.row();
        st.add().width(medGap);
        st.add(l21).width(w1 * 0.3f).left();
        // Check box rows put the box in column 6, under the minus buttons, with the default note
        // across the slider span.
        st.add().colspan(3);
        st.add(smallMap).width(iconSize).height(iconSize);

        st.row();
        st.add().width(medGap);
        st.add(smallMap_blurb).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        st.row();
        st.add().width(medGap);
        st.add(l7).width(w1 * 0.3f).left();
        st.add().colspan(3);
        st.add(colorblindModeCheckbox).width(iconSize).height(iconSize);

        st.row();
        st.add().width(medGap);
        st.add(colorBlindLabel).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        st.row();
        st.add().width(medGap);
        st.add(l71).width(w1 * 0.3f).left();
        st.add().colspan(3);
        st.add(nonCombatStamina).width(iconSize).height(iconSize);
        st.add(nonCombatStaminaDefault).colspan(5).left();

        st.row();
        st.add().width(medGap);
        st.add(nonCombatStamina_blurb).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        st.row();
        st.add().width(medGap);
        st.add(l8).width(w1 * 0.3f).left();
        st.add().colspan(3);
        st.add(finalHTK).width(iconSize).height(iconSize);
        st.add(finalHTKDefault).colspan(5).left();

        st.row();
        st.add().width(medGap);
        st.add(finalHTK_blurb).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        st.row();
        st.add().width(medGap);
        st.add(l81).width(w1 * 0.3f).left();
        st.add().colspan(3);
        st.add(oldSchool).width(iconSize).height(iconSize);
        st.add(oldSchoolDefault).colspan(5).left();

        st.row();
        st.add().width(medGap);
        st.add(oldSchool_blurb).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        st.row();
        st.add().width(medGap);
        st.add(l82).width(w1 * 0.3f).left();
        st.add().colspan(3);
        st.add(freezeMorale).width(iconSize).height(iconSize);
        st.add(freezeMoraleDefault).colspan(5).left();

        st.row();
        st.add().width(medGap);
        st.add(freezeMorale_label).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        st.row();
        st.add().width(medGap);
        st.add(l86).width(w1 * 0.3f).left();
        st.add().colspan(3);
        st.add(autoSaveCamp).width(iconSize).height(iconSize);
        st.add(autoSaveCampDefault).colspan(5).left();

        st.row();
        st.add().width(medGap);
        st.add(autoSaveCamp_label).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        st.row();
        st.add().width(medGap);
        st.add(l87).width(w1 * 0.3f).left();
        st.add().colspan(3);
        st.add(autoExpandCombatLog).width(iconSize).height(iconSize);
        st.add(autoExpandCombatLogDefault).colspan(5).left();

        st.row();
        st.add().width(medGap);
        st.add(autoExpandCombatLog_label).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        st.row();
        st.add().width(medGap);
        st.add(l88).width(w1 * 0.3f).left();
        st.add().colspan(3);
        st.add(singleTap).width(iconSize).height(iconSize);
        st.add(singleTapDefault).colspan(5).left();

        st.row();
        st.add().width(medGap);
        st.add(singleTap_label).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().width(medGap);
        st.add(l22).width(w1 * 0.3f).left();
        st.add().colspan(3);
        st.add(textureFiltering).width(iconSize).height(iconSize);
        st.add().colspan(5).left();

        st.row();
        st.add().width(medGap);
        st.add(textureFiltering_blurb).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().width(medGap);
        st.add(l18).width(w1 * 0.3f).left();
        st.add().colspan(3);
        st.add(thickenLines).width(iconSize).height(iconSize);
        st.add().colspan(5).left();

        st.row();
        st.add().width(medGap);
        st.add(thickenLines_blurb).colspan(13).width(w1 - gap*4);
        st.add();

        st.row();
        st.add().height(gap * 2);

        Log.i(TAG, "setting up scrolling pane");
        // Replaces the previous page's table in the shared scroll pane.
        innerTable.clearChildren();
        innerTable.top();
        innerTable.add(st);

        panelView.layout();
        panelView.addListener(new EventListener() {
            public boolean handle(Event event) {
                panelScrollY = panelView.getScrollY();
                panelScrollX = panelView.getScrollX();
                return false;
            }
        });

        myDialog.getContentTable().row();
        myDialog.getContentTable().add().height(buttonSize * 1);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(panelView).height(h1).width(w1 + gap * 2);

        Log.i(TAG, "done with tables");
    }

    /**
     * Builds the purchases page from the registration state, platform and the price
     * refreshPurchases found: status text, an unlock button or a registered notice, on Android a
     * store error or restore section, promo code help, a code button on desktop without Steam,
     * then the install id and screen size.
     */
    public void drawPurchases() {
        float h1 = myDialog.getHeight() - buttonSize * 2;
        float w1 = dialogWidth - gap * 6;

        clearMessage();

        // Beta builds get a fixed text and neither the unlock button nor the registered notice.
        String infoText = Library.BETA_RELEASE ?
                "You currently are playing the BETA version, which has all features unlocked. Enjoy the game." :
                "You are currently playing the free version of the game. Unlocking the game will allow you to advance characters beyond level 4 as well as allow you to purchase expansion packs, which unlock other worlds with additional monsters and features. Infinite Dungeon Crawler represents several years of work on my part and unlocking the game helps support efforts by small, independent programmers like myself. ";

        // Registered text is assembled by platform: the Steam wording names the store, others get
        // directions to the Gate.
        if (!Library.BETA_RELEASE && ScreenManager.getInstance().getGameSettings().isRegistered()) {
            infoText = "You currently have the registered, unlocked version, which comes with the full Hidden Realm world. You may also purchase expansion packs";
            if (ScreenManager.getInstance().getGame().isUsingSteam()) {
                infoText += " on the Steam Store";
            }
            infoText += ", which unlock other worlds with additional monsters and features. ";
            if (!ScreenManager.getInstance().getGame().isUsingSteam()) {
                infoText += "To unlock an expansion pack, head to the Gate in the game, select the world, then click the UNLOCK button. ";
            }
            infoText += "Enjoy the game. ";
        }

        Label infoLabel = new Label(infoText, uiSkin, "simple");
        infoLabel.setFontScale(fontScale * 0.7f);
        infoLabel.setWidth(w1 * 0.9f);
        infoLabel.setWrap(true);

        Table pt = new Table();
        pt.row();
        pt.add(infoLabel).width(w1 * 0.9f);

        pt.row();
        pt.add().height(gap * 2);

        // A found price P gives Unlock Game (P); with Steam the button always reads Go to Steam
        // Store.
        String gamePriceText = "Unlock Game (" + gamePrice + ")";
        if (ScreenManager.getInstance().getGame().isUsingSteam()) {
            gamePriceText = "Go to Steam Store";
        }
        unlockButton.setText(gamePriceText);
        // Disabled until a price is known; with Steam, refreshPurchases always counts one as
        // found.
        unlockButton.setDisabled(!gotAPrice);
        // Opens the Steam store page or starts the in-app purchase, then raises needRefesh so the
        // page can be redrawn with the new state.
        unlockButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                library.playSound("buttonClick");
                Log.i(TAG, "unlockButton.clicked()");
                if (ScreenManager.getInstance().getGame().isUsingSteam()) {
                    ScreenManager.getInstance().getGame().openSteamStore(1525900);
                } else {
                    ScreenManager.getInstance().getGame().makeAPurchase("aaa123_full_version");
                }
                needRefesh = true;
            }
        });

        // Steam users always see the store button, even when registered; others see it only until
        // registered.
        if ((!ScreenManager.getInstance().getGameSettings().isRegistered() || ScreenManager.getInstance().getGame().isUsingSteam()) && !Library.BETA_RELEASE) {
            pt.row();
            pt.add(unlockButton).width(buttonSize * 10).height(buttonSize).center();
        } else if (ScreenManager.getInstance().getGameSettings().isRegistered()) {
            String messageText = "YOUR GAME IS REGISTERED AND UNLOCKED";

            Label infoLabel2 = new Label(messageText, uiSkin, "simple-italic-red");
            infoLabel2.setFontScale(fontScale * 0.7f);
            pt.row();
            pt.add(infoLabel2).center();

            pt.row();
            pt.add().height(gap * 2);
        }

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
            String errorMessage = "Cannot connect to Google Play. Please check your Internet connection or try again in a few minutes...";

            Label errorLabel = new Label(errorMessage, uiSkin, "simple-italic-red");
            errorLabel.setWidth(w1 * 0.9f);
            errorLabel.setWrap(true);
            errorLabel.setFontScale(fontScale * 0.7f);

            // Shows the error when the store is absent or gave no price; otherwise an empty cell
            // as tall as the label currently reports keeps the spacing.
            if (!purchaseManagerInstalled || !gotAPrice) {
                pt.row();
                pt.add(errorLabel).width(w1 * 0.9f).center();
            } else {
                pt.row();
                pt.add().height(errorLabel.getHeight());
            }

            pt.row();
            pt.add().height(gap * 2);

            // The restore section appears only on Android with a working store and a known price.
            if (purchaseManagerInstalled && gotAPrice) {
                String restoreMessage = "If you previously paid for the game or downloaded content (DLC) and need to authenticate your purchase for this device " +
                        "(maybe you re-installed or are installing on another device you own), ensure that your device is logged in to Google Play with the same account that you purchased with " +
                        "and click on the 'Restore Purchases' button below. You will need to be connected to the Internet and you will need to restart the game afterwards to load everything.";

                Label restoreLabel = new Label(restoreMessage, uiSkin, "simple");
                restoreLabel.setFontScale(fontScale * 0.7f);
                restoreLabel.setWidth(w1 * 0.9f);
                restoreLabel.setWrap(true);

                pt.row();
                pt.add(restoreLabel).width(w1 * 0.9f);

                pt.row();
                pt.add().height(gap);

                restoreButton.setText("Restore Purchases");
                restoreButton.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        library.playSound("buttonClick");
                        Log.i(TAG, "restoreButton.clicked()");
                        ScreenManager.getInstance().getGame().restorePurchases();
                        needRefesh = true;
                    }
                });

                pt.row();
                pt.add(restoreButton).width(buttonSize * 7).height(buttonSize).center();

                pt.row();
                pt.add().height(gap * 2);

            }
        }

        // Promo code help depends on platform: Steam client, Google Play, or the Enter Code
        // button.
        String educationMessage;
        if (ScreenManager.getInstance().getGame().isUsingSteam()) {
            educationMessage = "If you were given a promotional code, go into your Steam app and on the GAMES menu select ACTIVATE A PRODUCT ON STEAM, then follow the instructions to enter the code. Note that you may need to exit the game and restart afterwards.";
        } else if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
            educationMessage = "If you were given a Google Play promotional key, go into your Google Play account and select REDEEM from the side menu. ";
        } else {
            educationMessage = "If you were given a promotional code, tap the button to enter it. ";
        }

        Label educationLabel = new Label(educationMessage, uiSkin, "simple");
        educationLabel.setFontScale(fontScale * 0.7f);
        educationLabel.setWidth(w1 * 0.9f);
        educationLabel.setWrap(true);

        pt.row();
        pt.add(educationLabel).width(w1 * 0.9f);
        pt.row();
        pt.add().height(gap * 2);

        // Turns on continuous rendering before raising showingCodeEntry, so frames are drawn every
        // cycle rather than on request while the entry is open.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP && !ScreenManager.getInstance().getGame().isUsingSteam()) {
            codeButton.setText("Enter Code");
            codeButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    library.playSound("buttonClick");
                    Log.i(TAG, "codeButton.clicked()");
                    Gdx.graphics.setContinuousRendering(true);
                    Gdx.graphics.requestRendering();
                    showingCodeEntry = true;
                }
            });

            pt.row();
            pt.add(codeButton).width(buttonSize * 7).height(buttonSize).center();

            pt.row();
            pt.add().height(gap * 2);

        }

        // Shows the same install id the contact link sends.
        String uniqueIdMessage = "Your unique install ID is " + ScreenManager.getInstance().getGame().getUniqueId();

        Label uniqueIdLabel = new Label(uniqueIdMessage, uiSkin, "simple");
        uniqueIdLabel.setFontScale(fontScale * 0.7f);
        uniqueIdLabel.setWidth(w1 * 0.9f);
        uniqueIdLabel.setWrap(true);

        pt.row();
        pt.add(uniqueIdLabel).width(w1 * 0.9f);

        // Reports the width and height Gdx graphics gives at draw time.
        String resMessage = "Your reported screen resolution is " + Gdx.app.getGraphics().getWidth() + " x " + Gdx.app.getGraphics().getHeight();

        Label resLabel = new Label(resMessage, uiSkin, "simple");
        resLabel.setFontScale(fontScale * 0.7f);
        resLabel.setWidth(w1 * 0.9f);
        resLabel.setWrap(true);

        pt.row();
        pt.add(resLabel).width(w1 * 0.9f);

        innerTable.clearChildren();
        innerTable.top();
        innerTable.add(pt);

        panelView.layout();
        panelView.addListener(new EventListener() {
            public boolean handle(Event event) {
                panelScrollY = panelView.getScrollY();
                panelScrollX = panelView.getScrollX();
                return false;
            }
        });

        myDialog.getContentTable().row();
        myDialog.getContentTable().add().height(buttonSize * 1);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(panelView).height(h1).width(w1 + gap * 2);
    }

    /**
     * Builds the contact page: the website, guide and forum links, the contact button, then the
     * send-log text and button. library.numTimesCanSendLog decides both the extra notice and the
     * button state: zero or less appends the notice and disables the button.
     */
    public void drawLog() {
        float h1 = myDialog.getHeight() - buttonSize * 2;
        float w1 = dialogWidth - gap * 6;

        clearMessage();

        String infoText = "You can find more information on the game at:";
        Label infoLabel = new Label(infoText, uiSkin, "simple");
        infoLabel.setFontScale(fontScale * 0.7f);
        infoLabel.setWidth(w1 * 0.9f);
        infoLabel.setWrap(true);

        infoText = "The website also has a thorough guide to playing the game:";
        Label infoLabel2 = new Label(infoText, uiSkin, "simple");
        infoLabel2.setFontScale(fontScale * 0.7f);
        infoLabel2.setWidth(w1 * 0.9f);
        infoLabel2.setWrap(true);

        infoText = "If you run into problems, I maintain a discussion forum on Steam and many commonly asked questions may have already been answered there";
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
            infoText += " (even for those playing on Android devices)";
        }
        infoText += ":";
        Label infoLabel3 = new Label(infoText, uiSkin, "simple");
        infoLabel3.setFontScale(fontScale * 0.7f);
        infoLabel3.setWidth(w1 * 0.9f);
        infoLabel3.setWrap(true);

        infoText = "For technical support or to report an issue with the game," +
                " tap on the button below. This will take you to the CONTACT page on the website (remember, I'm just one guy ... give me some time to reply back).";
        Label infoLabel4 = new Label(infoText, uiSkin, "simple");
        infoLabel4.setFontScale(fontScale * 0.7f);
        infoLabel4.setWidth(w1 * 0.9f);
        infoLabel4.setWrap(true);

        infoText = "If you contact me regarding an issue, I may ask you to send a log file. To do so, tap on the button below. The log is continuously being generated while playing the game, " +
                "and only the last 200 entries are sent, so you should send the log as soon as possible following the bug or glitch in question.\n\n" +
                "You should ONLY SEND THE LOG IF IT IS REQUESTED BY ME. Sending this log without me requesting it will end up sending it into the oblivion of a big black hole from which it will never return (not really, but it will end up in some folder I never check).";

        if (library.numTimesCanSendLog <= 0) {
            infoText += "\n\nYou have sent the log too many times this game session and it is disabled.";
        }

        Label infoLabel5 = new Label(infoText, uiSkin, "simple");
        infoLabel5.setFontScale(fontScale * 0.7f);
        infoLabel5.setWidth(w1 * 0.9f);
        infoLabel5.setWrap(true);

        Table pt = new Table();
        pt.row();
        pt.add(infoLabel).width(w1 * 0.9f);

        pt.row();
        // The link labels are fields reused on every draw, so their alignment is simply set again.
        websiteHyperlink.setAlignment(Align.center);
        pt.add(websiteHyperlink).width(w1 * 0.9f).center();

        pt.row();
        pt.add().height(gap * 2);

        pt.row();
        pt.add(infoLabel2).width(w1 * 0.9f);
        pt.row();

        guideHyperlink.setAlignment(Align.center);
        pt.add(guideHyperlink).width(w1 * 0.9f).center();

        pt.row();
        pt.add().height(gap * 2);

        pt.row();
        pt.add(infoLabel3).width(w1 * 0.9f);
        pt.row();

        forumHyperlink.setAlignment(Align.center);
        pt.add(forumHyperlink).width(w1 * 0.9f).center();

        pt.row();
        pt.add().height(gap * 2);

        pt.row();
        pt.add(infoLabel4).width(w1 * 0.9f);
        pt.row();
        pt.add().height(gap * 2);

        pt.row();
        pt.add(contactButton).width(buttonSize * 5).height(buttonSize).center();

        pt.row();
        pt.add().height(gap * 2);

        pt.row();
        pt.add(infoLabel5).width(w1 * 0.9f);
        pt.row();
        pt.add().height(gap * 2);

        // Disabled unless at least one send remains.
        Boolean noSend = true;
        if (library.numTimesCanSendLog > 0) {
            noSend = false;
        }
        sendLogButton.setDisabled(noSend);

        pt.row();
        pt.add(sendLogButton).width(buttonSize * 5).height(buttonSize).center();

        pt.row();
        pt.add().height(gap * 2);

        innerTable.clearChildren();
        innerTable.top();
        innerTable.add(pt);

        panelView.layout();
        panelView.addListener(new EventListener() {
            public boolean handle(Event event) {
                panelScrollY = panelView.getScrollY();
                panelScrollX = panelView.getScrollX();
                return false;
            }
        });

        myDialog.getContentTable().row();
        myDialog.getContentTable().add().height(buttonSize * 1);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(panelView).height(h1).width(w1 + gap * 2);
    }

    /**
     * Checks for a fatal problem first, then a non-fatal one, and turns the first found into a
     * dialog message. Returns true only for a fatal problem. GENERAL_MESSAGE_NOT_ERROR shows its
     * details alone, other kinds get their type in the text, and with no problem nothing is set
     * and false is returned.
     */
    public Boolean checkErrorState() {
        if (ScreenManager.getInstance().hadProblem(true)) {
            Log.i(TAG, "*** GAME HAD FATAL ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
            Log.i(TAG, ScreenManager.getInstance().getProblemDetails());
            setMessage("GAME HAD FATAL ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " " + ScreenManager.getInstance().getProblemDetails());
            return true;
        } else if (ScreenManager.getInstance().hadProblem(false)) {
            Log.i(TAG, "*** GAME HAD ERROR: " + ScreenManager.getInstance().getProblemType().toString() + " ***");
            Log.i(TAG, ScreenManager.getInstance().getProblemDetails());
            if (ScreenManager.getInstance().getProblemType() == ScreenManager.Problems.GENERAL_MESSAGE_NOT_ERROR) {
                setMessage(ScreenManager.getInstance().getProblemDetails());
            } else {
                setMessage("There was a problem (" + ScreenManager.getInstance().getProblemType().toString() + ") " + ScreenManager.getInstance().getProblemDetails());
            }
            return false;
        } else return false;
    }

    /**
     * Capitalises the first letter after each space character and lowercases the rest: hELLO wORLD
     * becomes Hello World. Null and empty input come back unchanged. Only Unicode space separators
     * start a new word, so a tab or hyphen does not: a-b gives A-b.
     */
    public static String toTitleCase(String givenString) {
        if (givenString == null || givenString.isEmpty()) {
            return givenString;
        }

        StringBuilder stringBuilder = new StringBuilder();
        boolean capNext = true;

        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                capNext = true;
            }  else if (capNext) {
                c = Character.toTitleCase(c);
                capNext = false;
            } else {
                c = Character.toLowerCase(c);
            }
            stringBuilder.append(c);
        }

        return stringBuilder.toString();
    }

    /**
     * Rounds half up to the given number of decimals through BigDecimal, built from the decimal
     * text of the float widened to double: 1.23456 with 2 gives 1.23. A negative count throws
     * IllegalArgumentException. drawDisplay uses Library.round rather than this method.
     */
    private static float round (float f, int decimal){
        if (decimal < 0)
            throw new IllegalArgumentException();

        BigDecimal dec = new BigDecimal(Double.toString(f));
        dec = dec.setScale(decimal, RoundingMode.HALF_UP);

        return (float) dec.doubleValue();
    }

    /**
     * Makes a click on the actor set the tooltip text and position. The position is the actor's
     * origin in stage coordinates less the dialog size, so an actor at (1500, 900) in a 1920 by
     * 1080 dialog gives (-420, -180). drawHeader shows the text the next time it runs. A null
     * actor is ignored.
     */
    private void addTooltip(final Actor actor, final String tooltip) {
        if (actor != null) {
            actor.addListener(new ClickListener () {
                public void clicked (InputEvent event, float x, float y) {
                    tooltip_text = tooltip;
                    Vector2 v2 = actor.localToStageCoordinates(new Vector2(0,0));
                    tooltipX = v2.x - dialogWidth;
                    tooltipY = v2.y - dialogHeight ;
                    Log.i(TAG, "clicked " + actor.toString() + " x:" + tooltipX + ", y:" + tooltipY);
                }
            });
        }
    }

    /**
     * Breaks text at spaces into lines of at most maxLineLength characters, dropping each space
     * used: the quick brown fox with 10 gives the quick and brown fox. If no space lies between
     * index 1 and maxLineLength - 1 of the rest, it returns only the lines finished so far.
     */
    private String splitText(String longString, int maxLineLength) {
        String result = "";
        while (longString.length() > maxLineLength) {
            // Find the last blank space before maxLineLength characters
            int lastSpace = maxLineLength-1;
            while (!longString.substring(lastSpace, lastSpace+1).equals(" ") && lastSpace > 0) {
                lastSpace--;
            }
            if (lastSpace == 0)
                return result;
            result += longString.substring(0, lastSpace) + "\n";
            longString = longString.substring(lastSpace + 1, longString.length());           // drop the split text and the space
        }
        result += longString;
        return result;
    }

    /**
     * Pages the dialog can open to. GAMEPLAY has no page button and matches no branch in
     * changePage.
     */
    public enum displayPages {
        LOADSAVE, SOUND, GRAPHICS, GAMEPLAY, PURCHASES, LOG
    }
}
