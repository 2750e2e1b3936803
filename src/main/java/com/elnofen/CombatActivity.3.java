package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.kryo.KryoSerializable;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    public static int     LOGWINDOWWIDTH  = 920;
    public static int     LOGWINDOWHEIGHT = 172;
    // screen resolution scaling
    private float universalScale;

    private float VIRTUAL_HEIGHT;  // recalculated on every resetScreenSize()

    private float myWindowWidth;
    private float myWindowHeight;

    private Viewport viewport;
    private Viewport viewportHUD;
    private Viewport viewportDialog;
    public OrthographicCamera camera;
    private OrthographicCamera cameraHUD;
    private OrthographicCamera cameraDialog;
    private OrthographicCamera cameraLog;
    private Viewport viewportLog;
    private float hudWidth, hudHeight;
    private SpriteBatch batch;
    private float uiScale;
    private float ddDialogScale;
    private float ciDialogScale;
    private float conDialogScale;
    private float stDialogScale;
    // character container
    private CharacterList characters;
    private CharacterRenderer currentCharacter;
    Library library;

    // History Log
    public  HistoryLogObject    historyLog;

    // show/dismiss character info window
    private CharacterInfoDialog  ciDialog;
    private ContainerWindow conDialog;
    private CodeEntryDialog ceDialog;
    private DataDialog dataDialog;
    SettingsDialog stDialog;
    DifficultySelectDialog dfDialog;
    private ConfirmDialog confirmDialog;
    ConfirmDialog.fontSizes confirmSize;
    private CalloutWindow tipWindow;
    private CalloutWindow giveWindow;
    CharacterListItem.sizes giveListSize;

    // dialog dimensions
    private float ciDialogW;
    private float ciDialogH;
    private float conDialogW;
    private float conDialogH;
    private float dataDialogW;
    private float dataDialogH;
    private float stDialogW;
    private float stDialogH;

    private float btnReturnX;
    private float btnQuestX;

    // GdxGame Stage
    private Stage stage;

    // OS Platform information
    private Boolean phoneMode = preRendered;       // we're using a phone instead of tablet or desktop
    private Boolean narrowDataDialogPane = preRendered;

    // on screen buttons
    private float  keyButtonSize = 24f;
    
    private float screenAspectRatio;
    private float screenAspectRatioRev;
    private float abPanelScale;

    // tooltips
    TooltipItemList tooltipList;
    Boolean usingTooltip;
    Boolean createdUITooltips;
    Boolean createdButtonTooltips;
    Boolean createdDefendTooltips;
    Boolean createdZoomSliderTooltips;
    Boolean createdClockTooltips;
    Boolean createdPortraitTooltips;
    Boolean createdStatusTooltips;
    Boolean createdLogTooltips;

    private InputMultiplexer multiplexer;
    private InputMultiplexer multiplexerInfo;
    private GestureDetector gestureDetectorInfo;
    private KeyboardInputProcessorInfo keyboardDetectorInfo;
    private TextureRegion topRightCornerPanelTexture;
    private TextureRegion bottomRightCornerPanelTexture;
    private TextureRegion rightPanelTexture;

    private AbilitiesPanel abPanel;

    private void updateLogCamera() {
        // The log camera is twice LOGWINDOWHEIGHT tall: 920 x 344 units times uiScale.
        cameraLog = new OrthographicCamera(LOGWINDOWWIDTH * uiScale, (LOGWINDOWHEIGHT * 2) * uiScale);
        viewportLog = new FillViewport(LOGWINDOWWIDTH * uiScale, (LOGWINDOWHEIGHT * 2) * uiScale, cameraLog);
    }

    // What to do when resize occurs
    public void resetScreenSize() {
        Log.i("CombatActivity","resetScreenSize()");
        Boolean aspectChange = false;

        myWindowHeight = Gdx.app.getGraphics().getHeight();
        // A height of 0 (for example a minimised window) pauses and returns before any camera,
        // viewport or scale is replaced, so the previous layout stays in place and no aspect ratio
        // is taken from a zero size.
        if (myWindowHeight == 0) {
            pause();
            return;
        }
        myWindowWidth = Gdx.app.getGraphics().getWidth();
        Log.i("CombatActivity","myWindowWidth="+myWindowWidth+", myWindowHeight="+myWindowHeight);

        cameraHUD = new OrthographicCamera(myWindowWidth, myWindowHeight);
        cameraDialog = new OrthographicCamera(myWindowWidth, myWindowHeight);

        // Exact float comparison. The first successful call always counts as a change, because the
        // stored ratio starts at 0.
        if (myWindowHeight / myWindowWidth != screenAspectRatio) {
            screenAspectRatio = myWindowHeight / myWindowWidth;
            screenAspectRatioRev = 1f / screenAspectRatio;
            aspectChange = true;
        }

        // World width is fixed at 19.2 units and height follows the window's aspect ratio, rounded
        // to two decimals. At 1920x1080 the ratio is 0.5625, giving 10.8; at 1280x800 it is 0.625,
        // giving 12.0.
        VIRTUAL_HEIGHT = (Math.round(screenAspectRatio * 19.2f * 100f) / 100f);
        Log.i("CombatActivity","VIRTUAL_HEIGHT="+VIRTUAL_HEIGHT+", VIRTUAL_WIDTH="+19.2f);
        // The world camera is reused, while the HUD and dialog cameras above are rebuilt on every
        // call.
        viewport  = new FitViewport(19.2f, VIRTUAL_HEIGHT, camera);
        viewportHUD  = new FillViewport(19.2f, VIRTUAL_HEIGHT, cameraHUD);
        ScreenManager.getInstance().getSpriterRenderer().setCamera(cameraHUD);

        viewport.apply();
        // Pixel width relative to 2048. A 1024-pixel-wide window gives 0.5 before universalScale
        // is applied.
        uiScale = (myWindowWidth / 2048f);
        uiScale = uiScale * universalScale;

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            // Both dimensions grow by windowWidth / 1200, because 0.5625 / 675 equals 1 / 1200. At
            // 1920x1080 the factor is 1.6, which gives 3072 x 1728 units.
            viewportDialog = new FillViewport((myWindowWidth / 1200f) * 1920.0001f, VIRTUAL_HEIGHT * 100f * ((myWindowWidth * 0.5625f) / 675f), cameraDialog);

            // Desktop drops the width-based value. 0.5859375 is 1200 / 2048, the scale a
            // 1200-pixel-wide window would get.
            uiScale = 0.5859375f;
            uiScale = uiScale * (0.65f * universalScale);
            keyButtonSize = 24f * (1f/2f) * universalScale;
            giveListSize = CharacterListItem.sizes.XXXLARGE;
            ciDialogScale = uiScale * (3f/1.33333333f) * (myWindowHeight / 1080f);
            if (myWindowHeight > 2000) ciDialogScale = ciDialogScale * (5f/4f);
            stDialogScale = uiScale * 1f * (myWindowHeight / 1080f);
            abPanelScale = uiScale * 1.15f;
            // full dialog area in dialog viewport units
            float dialogW = (myWindowWidth  / 1200f) * 1920.0001f;
            float dialogH = (100f * VIRTUAL_HEIGHT) * ((myWindowWidth * 0.5625f) / 675f);
            // At universalScale 0.75 the dialog is 40% of dialogH, and each further 3.25 of scale
            // adds 55%, so it reaches 95% at 4.0.
            ciDialogH = (dialogH * 0.55f / 3.25f) * (universalScale - 0.75f) + (dialogH * 0.40f);
            ciDialogW = ciDialogH * 1.65f;
            // Shrinks the content scale as the dialog grows, so it is unchanged at universalScale
            // 0.75.
            ciDialogScale *= (dialogH * 0.40f) / ciDialogH;
            // Keeps the 1.65 width-to-height shape while clamping to the dialog area, and shrinks
            // the content scale to match.
            if (ciDialogW > dialogW) {
                ciDialogScale *= (dialogW / ciDialogW);
                ciDialogW = dialogW;
                ciDialogH = dialogW / 1.65f;
            }
            // Taken before the adjustment below, so the data dialog scale does not include it.
            ddDialogScale = ciDialogScale * (5f/4f);
            // The factor is exactly 1 at universalScale 1.8. Above that it rises 0.35 per 3.25,
            // and below it falls 0.2 per 3.25; at 0.75 it is about 0.935.
            if (universalScale > 1.8f) ciDialogScale *= ((universalScale - 1.8f) * (1f/3.25f) * 0.35f + 1f);
            else ciDialogScale *= ((universalScale - 1.8f) * (1f/3.25f) * 0.2f + 1f);
            Log.i("CombatActivity", "original ciScale=" + ciDialogScale + " w=" + ciDialogW + " h=" + ciDialogH);
            conDialogW = ciDialogW;
            conDialogH = ciDialogH;
            conDialogScale = ciDialogScale;
            dataDialogW = conDialogW;
            dataDialogH = conDialogH;
            stDialogW = dialogW;
            stDialogH = dialogH;
            narrowDataDialogPane = true;
            btnReturnX = 0;
            btnQuestX = 0;
        } else {
            // Off desktop, the dialog viewport is always 1920 wide and 100 * VIRTUAL_HEIGHT high,
            // so 1920x1080 maps one unit to one pixel.
            viewportDialog = new FillViewport(1920.0001f, VIRTUAL_HEIGHT * 100f, cameraDialog);
            if (myWindowWidth <= 1600) {
                giveListSize = CharacterListItem.sizes.XXLARGE;
                uiScale = uiScale * 1f;
                // A reverse ratio of 2.2 or more means the width is at least 2.2 times the height,
                // for example 2400x1080.
                if (screenAspectRatioRev >= 2.2) {
                    uiScale = uiScale * 0.9f;
                    ciDialogScale = uiScale * (5f/4f) * 0.833f * (myWindowHeight / 720f);
                    conDialogScale = ciDialogScale * (3f/4f) * 0.833f * (myWindowHeight / 720f);
                } else {
                    ciDialogScale = uiScale * (29f/20f) * 0.833f * (myWindowHeight / 800f);
                    conDialogScale = ciDialogScale * (9f/10f) * 0.833f;
                }
                stDialogScale = uiScale * (9f/20f) * 0.833f * 1f;
                ddDialogScale = ciDialogScale * (31f/20f);
                narrowDataDialogPane = true;
            } else if (myWindowWidth < 2000) {
                giveListSize = CharacterListItem.sizes.XXXLARGE;
                ciDialogScale = uiScale * (9f/10f) * (myWindowHeight / 1100f);
                if (1f/screenAspectRatio > 2) ciDialogScale = ciDialogScale * (3f/2f);
                conDialogScale = ciDialogScale * (7f/10f);
                stDialogScale = uiScale * (9f/20f) * (7f/10f);
                ddDialogScale = ciDialogScale * (33f/20f);
                if (1f/screenAspectRatio > 2) ddDialogScale = ddDialogScale * (17f/20f);
                narrowDataDialogPane = true;
            } else if (myWindowWidth < 2200) {
                if (myWindowHeight < 1200) {
                    giveListSize = CharacterListItem.sizes.X4LARGE;
                    ciDialogScale = uiScale * (17f/20f) * (myWindowHeight / 1440f);
                    ddDialogScale = uiScale * (5f/4f);
                    conDialogScale = ciDialogScale * (17f/20f);
                    stDialogScale = uiScale * (1f/4f) * (9f/10f);
                } else {
                    giveListSize = CharacterListItem.sizes.XXXLARGE;
                    ciDialogScale = uiScale * 1f * (myWindowHeight / 1536f);
                    conDialogScale = ciDialogScale * 0.85f;
                    stDialogScale = uiScale * (0.3f) * 1f;
                    ddDialogScale = ciDialogScale * (3f/2f);
                    narrowDataDialogPane = true;
                }
            } else if (myWindowWidth <= 2400) {
                giveListSize = CharacterListItem.sizes.X4LARGE;
                ciDialogScale = uiScale * 0.7f * (myWindowHeight / 1440f);
                // Below 0.56 the screen is wider than 16:9, whose ratio is 0.5625.
                if (screenAspectRatio < 0.56f) ciDialogScale = ciDialogScale * (5f/4f);
                ddDialogScale = uiScale * 1f;
                conDialogScale = ciDialogScale * (9f/10f);
                stDialogScale = uiScale * (0.25f) * 1f;
            } else {
                giveListSize = CharacterListItem.sizes.X4LARGE;
                ciDialogScale = uiScale * 0.55f * (myWindowHeight / 1440f);
                conDialogScale = ciDialogScale * (3f/4f);
                stDialogScale = uiScale * (0.2f) * 1f;
                ddDialogScale = ciDialogScale * (31f/20f);
            }

            ciDialogScale = ciDialogScale * (5f/4f);
            conDialogScale = conDialogScale * (7f/4f);
            // Together with the next line, the settings scale is multiplied by 2.25 in total.
            stDialogScale = stDialogScale * 1.5f;
            stDialogScale = stDialogScale * 1.5f;
            abPanelScale = uiScale * 1.25f;
            if (phoneMode) {
                conDialogScale = conDialogScale * 1.1f;
                ciDialogScale = ciDialogScale * 1.1f;
                ddDialogScale = ddDialogScale * 0.9f;
                // In phone mode every dialog fills the whole dialog viewport.
                ciDialogH = 100f * VIRTUAL_HEIGHT;
                ciDialogW = 1920.0001f;
                conDialogW = 1920.0001f;
                conDialogH = 100f * VIRTUAL_HEIGHT;
                dataDialogW = 1920.0001f;
                dataDialogH = 100f * VIRTUAL_HEIGHT;
                stDialogW = 1920.0001f;
                stDialogH = 100f * VIRTUAL_HEIGHT;
            } else {
                ddDialogScale = ddDialogScale * 0.9f;
                ciDialogH = 90f * VIRTUAL_HEIGHT;
                if (screenAspectRatioRev > 2) ciDialogH = 100f * VIRTUAL_HEIGHT;
                ciDialogW = ciDialogH * 1.55f;
                if (screenAspectRatioRev > 2) ciDialogW = ciDialogW * 1.15f;
                conDialogW = 1728.0001f;
                conDialogH = 100f * VIRTUAL_HEIGHT;
                dataDialogW = 1728.0001f;
                dataDialogH = 90f * VIRTUAL_HEIGHT;
                stDialogW = 1728.0001f;
                stDialogH = VIRTUAL_HEIGHT * 95f;
                // Caps the character dialog at 1536 units, 80% of the 1920-wide dialog viewport,
                // scaling height and content scale by the same factor. At 2400x1080, H = 864 and W
                // = 864 * 1.55 * 1.15 ≈ 1540, so mod ≈ 0.997.
                if (ciDialogW > 1536f) {
                    float mod = 1536f / ciDialogW;
                    ciDialogH = ciDialogH * mod;
                    ciDialogW = ciDialogW * mod;
                    ciDialogScale = ciDialogScale * mod;
                    Log.i("CombatActivity", "ciDialog mod=" + mod + " ciDialogScale="+ ciDialogScale + " w=" + ciDialogW + " h=" + ciDialogH);
                }
                // conDialogW is always 1728 in this branch, so this always runs: mod = 1536 / 1728
                // ≈ 0.889, and height and scale shrink by the same factor.
                if (conDialogW > 1536f) {
                    float mod = 1536f / conDialogW;
                    conDialogH = conDialogH * mod;
                    conDialogW = conDialogW * mod;
                    conDialogScale = conDialogScale * mod;
                    Log.i("CombatActivity", "conDialog mod=" + mod + " conDialogScale="+ conDialogScale + " w=" + conDialogW + " h=" + conDialogH);
                }
            }
        }
        Log.i("CombatActivity","uiScale="+uiScale+", ciDialogScale="+ciDialogScale);

        historyLog.updated =  true;

        cameraHUD.update();

        // The stage created below shares this batch, so the batch keeps the HUD projection only
        // until the stage draws.
        batch.setProjectionMatrix(cameraHUD.combined);
        hudWidth = cameraHUD.viewportWidth;
        hudHeight = cameraHUD.viewportHeight;

        // The stage is rebuilt on the new dialog viewport, so the old one is disposed first. Every
        // visible dialog below is shown again on the new stage.
        if (stage != null) stage.dispose();
        stage = new Stage(viewportDialog, batch);

        if (abPanel != null) {
            abPanel.setScale(abPanelScale);
            // hudWidth * 0.5 is the right edge while the HUD camera stays centred on the origin,
            // as a new OrthographicCamera is.
            float panelW = abPanel.ICON_SIZE + abPanel.MARGIN * 2;
            // Fills the HUD height between the top and bottom corner panels, which are drawn at
            // 0.9 * uiScale.
            float panelH = hudHeight - (topRightCornerPanelTexture.getRegionHeight() * 0.9f * uiScale) - (bottomRightCornerPanelTexture.getRegionHeight() * 0.9f * uiScale);
            float panelX = hudWidth * 0.5f - rightPanelTexture.getRegionWidth() * uiScale;
            float panelY = 0f;
            abPanel.setStartEndPosition(panelX, panelY, panelW, panelH, AbilitiesPanel.slideDirections.LEFT);
            if (currentCharacter != null) abPanel.fillList(currentCharacter.stats.getDisplayedAbilities(),currentCharacter);
        }
        if (confirmDialog != null) {
            confirmDialog.setFontSize(confirmSize);
        }

        if (dataDialog != null && dataDialog.isVisible()) {
            dataDialog.setSize((int)dataDialogW, (int)dataDialogH, ddDialogScale);
            // During the tutorial the current input processor is left as it is.
            if (!library.doingTutorial) setStageAsInputProcessor();
            dataDialog.show(stage);
            dataDialog.refreshDisplay();
        }
        if (conDialog != null && conDialog.isVisible()) {
            conDialog.setSize(conDialogW, conDialogH, conDialogScale);
            if (!library.doingTutorial) setStageAsInputProcessor();
            conDialog.showAndCenter(stage);
        }
        if (stDialog != null && stDialog.isVisible()) {
            stDialog.setScale(stDialogScale);
            stDialog.setSize(stDialogW, stDialogH);
            if (!library.doingTutorial) setStageAsInputProcessor();
            stDialog.showAndCenter(stage);
        }
        if (dfDialog != null && dfDialog.isVisible()) {
            dfDialog.setScale(stDialogScale);
            dfDialog.setSize(stDialogW, stDialogH);
            if (!library.doingTutorial) setStageAsInputProcessor();
            dfDialog.showAndCenter(stage);
        }
        if (ceDialog != null) {
            // On Android the code dialog takes the full settings height; elsewhere it takes 60%.
            if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) ceDialog.setSize((int)stDialogW, (int)(stDialogH * 1f), stDialogScale * 1.5f);
            else ceDialog.setSize((int)stDialogW, (int)(stDialogH * 0.6f), stDialogScale * 1.5f);
            ceDialog.showAndCenter(stage);
        }
        if (ciDialog != null && ciDialog.isVisible()) {
            ciDialog.setSize((int)ciDialogH, (int)ciDialogW, ciDialogScale);
            if (!library.doingTutorial) {
                // While the give window is open, input goes to the main multiplexer instead of the
                // dialog stage.
                if (!isGiveWindowVisible()) setStageAsInputProcessor();
                else Gdx.input.setInputProcessor(multiplexer);
            }
            ciDialog.showAndCenter(stage);
        }
        if (tipWindow != null && tipWindow.isVisible()) {
            tipWindow.setViewportSize(myWindowWidth, myWindowHeight);
            tipWindow.rePosition();
            tipWindow.show();
        }
        if (giveWindow != null && giveWindow.isVisible()) {
            giveWindow.setViewportSize(myWindowWidth, myWindowHeight);
            giveWindow.rePosition();
            giveWindow.show();
        }

        if (aspectChange) {
            library.applyGameSettings();
            for (int i = 0; i < characters.getAllOnCombatScreen().size(); i++) {
                CharacterRenderer character = characters.getAllOnCombatScreen().get(i);
            }
        }
        // Tooltips are discarded, and their flags are reset so each group is created again for the
        // new layout.
        tooltipList.clear();
        if (usingTooltip) {
            createdUITooltips = false;
            createdZoomSliderTooltips = false;
            createdDefendTooltips = false;
            createdClockTooltips = false;
            createdButtonTooltips = false;
            createdPortraitTooltips = false;
            createdStatusTooltips = false;
            createdLogTooltips = false;
        }
    }

    /**
     * Routes input to the dialog stage. Clearing first prevents duplicate processors across calls,
     * and events reach the gesture detector, then the keyboard, then the stage, stopping at the
     * first processor that handles them.
     */
    private void setStageAsInputProcessor() {
        if (multiplexerInfo != null) multiplexerInfo.clear();
        multiplexerInfo.addProcessor(gestureDetectorInfo);
        multiplexerInfo.addProcessor(keyboardDetectorInfo);
        multiplexerInfo.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexerInfo);
    }
}
