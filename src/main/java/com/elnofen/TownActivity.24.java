package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;
import java.util.UUID;

/***
 * Screen class for the town portion of the game
 */

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable
{
    //region Declarations
    private float rightEdge, myWindowHeight;
    private Stage stage;
    private float bsScale, stScale;
    private float universalScale;
    private float originalGraphicsQuality;
    private Texture.TextureFilter originalTextureFilter;
    private CalloutWindow tipWindow;
    private int firstJobToDisplay;
    private Boolean triggerScreenWipe;
    float relativeWindowWidth;
    private int gameFPS;
    private Boolean btnNewsSelected;
    Building selectedBuilding, currentBuilding;
    Boolean buildingSetUp;
    private actions pendingAction;
    Boolean stDialogDoingAction;
    CharacterList characters;
    Library library;
    SpriteBatch batch;
    CharacterListView cListView;
    NewsWindow newsDialog;
    RepairWindow rpDialog;
    NegotiateWindow negDialog;
    private InputMultiplexer multiplexer;
    SettingsDialog stDialog;
    private CodeEntryDialog ceDialog;
    private Boolean phoneMode;
    private ArrayList<CharacterRenderer> negotiatingChars;
    private int negotiatingCharIndex;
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

}
