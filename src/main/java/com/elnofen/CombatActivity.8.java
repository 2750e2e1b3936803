package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Responsible for the Combat Activity GUI Screen, both during and outside of combat
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    /*************************************************************************
     *
     * TYPE DEFINITIONS AND CONSTANTS
     *
     *************************************************************************/
    public enum confirmTypes {
        NOTHING,
        RETURN_TO_TOWN,
        DISPLAY_MESSAGE,
        DISPLAY_FATAL_ERROR,
        DELETE_SAVE_FILE,
        SAVE_BEFORE_EXIT,
        RESTORE_FROM_BACKUP,
        QUIT_TUTORIAL,
        GENERATE_NEW_WORLD,
        NOTIFIED_GATE_ENABLED,
        EXIT_DEMO,
        MAIN_MENU
    }

    /**
     * Pending work for handlePendingActions. Some values chain into another value instead of going
     * back to NOTHING.
     */
    private enum actionsToTake {
        NOTHING,
        SAVE,
        LOAD,
        MAIN_MENU,
        DELETE,
        RESTORE,
        UPDATE_GRAPHICS,
        QUIT_TUTORIAL,
        EXIT_GAME,
        EXIT_GAME_PENDING,
        ENABLE_GATE,
        EXIT_DEMO,
        PROMPT_QUIT_DEMO,
        PROMPT_EXIT_AND_SAVE,
        SEND_LOG
    }

    /**************************************************************************
     *
     * INSTANCE VARIABLES
     *
     **************************************************************************/
    private CharacterList characters;
    SettingsDialog stDialog;
    Library library;

    private actionsToTake actionToTake;
    private Boolean mustConfirmTip;

    private float fractionalXP = 0f;
    private Boolean gateEnabled; // set once all monsters are defeated, so the demo can be finished at the gate

    /**
     * Converts raw XP into party XP at one eighth of its value, scaled by the XP_SCALE setting,
     * and keeps the leftover fraction between calls so small gains are not lost.
     */
    private void grantXP(int xpGained) {
        // The setting comes back as an Object and must be a Float, or the cast throws. Example: 10
        // XP at scale 1.0 adds 1.25.
        fractionalXP += (float) xpGained * .125f * (Float)ScreenManager.getInstance().getSetting(
                GameSettings.settingNames.XP_SCALE, false);
        // Only whole points are awarded, and only once the total is strictly above 1. A total of
        // exactly 1.0 waits for the next gain.
        if (fractionalXP > 1f) {
            int awardedXP = (int) fractionalXP;
            library.xpGainedMission += awardedXP;
            // Every expedition player receives the full awarded amount; it is not split among
            // them.
            for (int i = 0; i < characters.getExpeditionPlayers().size(); i++) {
                ((CharacterRenderer) characters.getExpeditionPlayers().get(i)).stats.addExperience(awardedXP);
            }
            // Keeps only the fraction. In the example above, 1 point is awarded and 0.25 carries
            // over.
            fractionalXP -= (float) awardedXP;
        }
    }

    /**
     * handle the pending action, if any, and reset or chain it
     */
    public void handlePendingActions() {
        // Runs at most one action per call. Each case clears or replaces actionToTake before
        // acting, so any action set by the calls it makes is handled on a later pass.
        if (actionToTake != actionsToTake.NOTHING) {
            Log.i("CombatActivity", "handling pending action: " + actionToTake.toString());
            String selectedId;
            String prompDeleteMsg;

            switch (actionToTake) {
                case NOTHING:
                    // do nothing
                    break;
                case SAVE:
                    actionToTake = actionsToTake.NOTHING;
                    if (stDialog != null) {
                        stDialog.slv.si.needRefresh = true;
                        stDialog.markAsNeedToClose();
                    }
                    setGameState(ScreenManager.GameState.SAVING);
                    break;
                case MAIN_MENU:
                    actionToTake = actionsToTake.NOTHING;
                    setGameState(ScreenManager.GameState.MENU);
                    break;
                case LOAD:
                    actionToTake = actionsToTake.NOTHING;
                    // SAVING is set before LOADING, so both state changes happen, in that order.
                    setGameState(ScreenManager.GameState.SAVING);
                    setGameState(ScreenManager.GameState.LOADING);
                    break;
                case DELETE:
                    actionToTake = actionsToTake.NOTHING;
                    // Unlike SAVE, this reads stDialog without a null check, so DELETE may only be
                    // queued while the settings dialog exists.
                    selectedId = stDialog.slv.si.selectedId;
                    // With nothing selected, the user gets a notice and no delete prompt. The
                    // early return skips the rest of the method.
                    if (selectedId.equals("")) {
                        showConfirmDialog("No saved game selected", ConfirmDialog.widthTypes.NORMAL,
                                confirmTypes.NOTHING, true);
                        return;
                    }

                    // prompt, asking if user really wants to delete this game
                    prompDeleteMsg = "";
                    // Deleting the game that is currently loaded gets an extra warning before the
                    // standard question.
                    if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(selectedId)) {
                        prompDeleteMsg = "This is your currently loaded game. If you delete it, you will be returned to the Main Menu. \n\n";
                    }
                    prompDeleteMsg += "Are you sure you want to delete the selected saved game?";
                    showConfirmDialog(prompDeleteMsg, ConfirmDialog.widthTypes.WIDE, confirmTypes.DELETE_SAVE_FILE, false);
                    break;
                case RESTORE:
                    actionToTake = actionsToTake.NOTHING;
                    // Same rule as DELETE: stDialog must exist and an empty selection only
                    // produces a notice.
                    selectedId = stDialog.slv.si.selectedId;
                    if (selectedId.equals("")) {
                        showConfirmDialog("No saved game selected", ConfirmDialog.widthTypes.NORMAL,
                                confirmTypes.NOTHING, true);
                        return;
                    }

                    // prompt, asking if user really wants to restore this game
                    prompDeleteMsg = "";
                    if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(selectedId)) {
                        prompDeleteMsg = "This is your currently loaded game. If you restore it, you will be returned to the Main Menu. \n\n";
                    }
                    prompDeleteMsg += "Are you sure you want to restore the selected saved game from backup?";
                    showConfirmDialog(prompDeleteMsg, ConfirmDialog.widthTypes.WIDE, confirmTypes.RESTORE_FROM_BACKUP, false);
                    break;
                case QUIT_TUTORIAL:
                    actionToTake = actionsToTake.NOTHING;
                    String tipPrompt = "";
                    tipPrompt += "Are you sure you want to quit the tutorial? You will be automatically taken into town if you do.";
                    showConfirmDialog(tipPrompt, ConfirmDialog.widthTypes.WIDE, confirmTypes.QUIT_TUTORIAL, false);
                    break;
                // Graphics quality changes before any animation data is rebuilt, so characters
                // reload with the new setting.
                case UPDATE_GRAPHICS: // will save after update
                    library.changeGraphicsQuality(false);
                    // clear all stored animations
                    for (int i = 0; i < ScreenManager.getInstance().getCharacterList().getAllOnCombatScreen().size(); i++) {
                        CharacterRenderer cr = (CharacterRenderer) ScreenManager.getInstance().getCharacterList().getAllOnCombatScreen().get(i); // current character

                        cr.animations.clearAllStoredAnimations();
                        cr.animations.clearSwapTextures();

                        cr.animations.getBody().setFrameBufferSizing();

                        // now reload resources
                        double distFromPlayer = library.getDistance(characters.getMainPlayer().getGridX(), characters.getMainPlayer().getGridY(),
                                cr.getGridX(), cr.getGridY());
                        // only reload swap textures for characters near the main player
                        if (distFromPlayer < 60) {
                            // Swap textures are cleared for every character on the combat screen
                            // but reloaded only for those within 60 grid units of the main player.
                            cr.loadSwapTextures(true);
                        }
                        // reload full body portraits of player controlled characters
                        if (cr.isPlayerControlled()) {
                            Boolean previousUnreadied = cr.weaponsDrawn;
                            cr.retrieveFullBodyPortrait();
                        }
                        // retrieve the portrait and reset the default animation of this character
                        cr.retrievePortrait();
                        cr.setDefaultAnimationName();
                    }
                    // Chains to SAVE, so the save runs on the next call rather than in this one.
                    actionToTake = actionsToTake.SAVE;
                    break;
                case EXIT_GAME:
                    Log.i("CombatActivity", actionToTake.toString(), true);
                    // Two-step exit. This call only shows the message and deletes the flag file;
                    // the next call starts saving.
                    actionToTake = actionsToTake.EXIT_GAME_PENDING;
                    mustConfirmTip = false;
                    showMessage("Saving and Exiting...");
                    ScreenManager.getInstance().getGameLoader().deleteFlagFile();
                    break;
                case EXIT_GAME_PENDING:
                    Log.i("CombatActivity", actionToTake.toString(), true);
                    actionToTake = actionsToTake.NOTHING;
                    setGameState(ScreenManager.GameState.SAVING);
                    break;
                case PROMPT_EXIT_AND_SAVE:
                    actionToTake = actionsToTake.NOTHING;
                    // Clears the exit flag before asking, so the prompt is not queued again while
                    // the dialog is open.
                    ScreenManager.getInstance().getGame().setExitGameFlag(false);
                    // ask only one question: whether to save the game
                    showConfirmDialog(""
                            + "Do you want to save your game?", ConfirmDialog.widthTypes.WIDE, confirmTypes.SAVE_BEFORE_EXIT, false);
                    break;
                case SEND_LOG:
                    actionToTake = actionsToTake.NOTHING;
                    // stDialog must exist when SEND_LOG is queued; it is closed without a null
                    // check.
                    stDialog.markAsNeedToClose();
                    String buttonLabel = "Send Log (" + ScreenManager.getInstance().getGame().getUniqueId() + ")";
                    ScreenManager.getInstance().getGame().sendSentryMessage(MyGdxGame.errorMessageTypes.INFO, buttonLabel, null);
                    library.playSound("alert");
                    // Each send uses up one of the remaining allowed log sends.
                    library.numTimesCanSendLog--;
                    showConfirmDialog("The log has been sent to technical support.", ConfirmDialog.widthTypes.NORMAL, confirmTypes.NOTHING, true);
                    break;
                case ENABLE_GATE:
                    String confirmMessage = "";
                    confirmMessage += "Congratulations! You defeated all the monsters. You can check for any more loot or finish discovering "
                            + "the rest of the map. When you're ready, head back to the Gate to finish the demo.";
                    actionToTake = actionsToTake.NOTHING;
                    // Marks the demo as finishable at the Gate once the user is notified that all
                    // monsters are defeated.
                    gateEnabled = true;
                    showConfirmDialog(confirmMessage, ConfirmDialog.widthTypes.WIDE, confirmTypes.NOTIFIED_GATE_ENABLED, true);
                    break;
                case EXIT_DEMO:
                    actionToTake = actionsToTake.NOTHING;
                    confirmMessage = "";
                    confirmMessage += "Thank you for playing the Infinite Dungeon Crawler demo. Check the web site";
                    confirmMessage += "XXX XXX";
                    confirmMessage += "www.gamesite.example";
                    confirmMessage += "XXX XXX";
                    confirmMessage += "for information on the official release of the game.";
                    showConfirmDialog(confirmMessage, ConfirmDialog.widthTypes.WIDE, confirmTypes.MAIN_MENU, true);
                    break;
                case PROMPT_QUIT_DEMO:
                    actionToTake = actionsToTake.NOTHING;
                    confirmMessage = "";
                    confirmMessage += "Are you sure you want to quit the demo?";
                    showConfirmDialog(confirmMessage, ConfirmDialog.widthTypes.WIDE, confirmTypes.EXIT_DEMO, false);
                    break;
            }
        }
    }

}
