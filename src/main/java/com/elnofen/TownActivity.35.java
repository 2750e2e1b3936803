package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.kryo.KryoSerializable;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    OrthographicCamera camera;
    Viewport viewport;
    // UI interface and control
    private Stage stage;

    ConfirmDialog.fontSizes confirmSize;
    ConfirmDialog.fontSizes smallConfirmSize;
    ConfirmDialog.fontSizes medConfirmSize;
    private int oldScreenWidth;
    private int oldScreenHeight;
    private float uiScale;
    private float aliModifier;
    private Boolean alreadyDisposed;
    private final Skin uiSkin;
    private ConfirmDialog confirmDialog;
    CharacterInfoDialog ciDialog;
    BuySellWindow bsDialog;
    RepairWindow rpDialog;
    NegotiateWindow negDialog;
    SettingsDialog stDialog;
    UpgradeWindow upDialog;
    DataDialog dataDialog;
    GateSelectDialog gateDialog;
    private ContainerWindow conDialog;
    private CodeEntryDialog ceDialog;
    Boolean fullScreen;
    private Boolean waitForConfirm;
    float scaler;
    private TextureRegion leftPanelTexture;
    Library library;
    private float myWindowWidth;
    private float myWindowHeight;
    float relativeWindowWidth;
    private float rightEdge;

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
}
