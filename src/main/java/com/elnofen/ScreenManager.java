/*
 * Singleton that gives the rest of the game one shared place for background music, settings, the
 * current game state, the last recorded error and the objects owned by the MyGdxGame passed to
 * initialize. Settings calls are routed by setting name: a fixed set of per-save settings goes to
 * the saved game in the game loader's last loaded folder, or to the global GameSettings when that
 * folder is an empty string, and all others go to the global GameSettings. Most methods catch
 * exceptions and record them with setProblemState as non-fatal instead of throwing, so callers
 * check hadProblem or getProblemType afterwards. initialize must run before showScreen or any
 * getter that reads game fields. Music calls do nothing until setMusicToPlay has loaded a track.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Timer;

public class ScreenManager {
    private static final String TAG = "ScreenManager";
    /**
     * Created on the first getInstance call. getInstance has no synchronization, so it relies on
     * being called from one thread.
     */
    private static ScreenManager instance;
    /**
     * Static, unlike the other state, and null until setGameState is first called.
     */
    private static GameState _gameState;

    private MyGdxGame game;

    /**
     * Null when no track is loaded or after stopMusic. Every music method checks for null, so
     * calls made without a track are silently ignored.
     */
    private Music music = null;

    /**
     * Global settings, used directly or as the fallback when no saved game is loaded.
     * setGameSettings can replace the whole object.
     */
    private GameSettings settings = new GameSettings();

    // error handling stuff
    private Problems problemType = Problems.NOTHING;
    /**
     * These fields hold a single problem. Each setProblemState call overwrites the previous one,
     * and only clearProblemState resets them.
     */
    private Boolean hadProblem;
    private Boolean fatalProblem;
    private String problemDetails;
    private StackTraceElement[] stackTrace;

    Timer myTimer;
    Boolean timerRunning;

    /**
     * Private so that instances come only from getInstance. problemType is already NOTHING from
     * its field initializer.
     */
    private ScreenManager() {
        hadProblem = false;
        fatalProblem = false;
        problemDetails = "";

        timerRunning = false;
    }

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * Rewinds to position 0 before play, so the loaded track always starts from the beginning.
     * Failures are only logged and are not recorded with setProblemState.
     */
    public void playMusic(boolean loop, float volume) {
        try {
            if (music != null) {
                music.setLooping(loop);
                music.setVolume(volume);
                music.setPosition(0);
                music.play();
            }
        } catch (Exception ex) {
            Log.i(TAG, "Can't start music: " + ex.toString());
        }
    }

    /**
     * lastTime is in the same units as getMusicPosition, so pauseMusic, then getMusicPosition,
     * then resumeMusic with that value continues where playback stopped.
     */
    public void resumeMusic(float lastTime) {
        try {
            if (music != null) {
                music.setPosition(lastTime);
                music.play();
            }
        } catch (Exception ex) {
            Log.i(TAG, "Can't resume music: " + ex.toString());
        }
    }

    public void setMusicLooping(boolean loop) {
        try {
            if (music != null) {
                music.setLooping(loop);
            }
        } catch (Exception ex) {
            Log.i(TAG, "Can't set music looping: " + ex.toString());
        }
    }

    public void setMusicVolume(float volume) {
        try {
            if (music != null) {
                music.setVolume(volume);
            }
        } catch (Exception ex) {
            Log.i(TAG, "Can't set music volume: " + ex.toString());
        }
    }

    /**
     * Disposes the track and clears the reference. After this call, playMusic and resumeMusic do
     * nothing until setMusicToPlay loads a track again.
     */
    public void stopMusic() {
        try {
            if (music != null) {
                music.stop();
                music.dispose();
                music = null;
            }
        } catch (Exception ex) {
            Log.i(TAG, "Can't stop music: " + ex.toString());
        }
    }

    public void pauseMusic() {
        try {
            if (music != null) {
                music.pause();
            }
        } catch (Exception ex) {
            Log.i(TAG, "Can't pause music: " + ex.toString());
        }
    }

    /**
     * Returns 0 both when nothing is loaded and when the query fails, so callers can't tell these
     * cases apart from the start of the track.
     */
    public float getMusicPosition() {
        try {
            if (music != null) {
                return music.getPosition();
            }
        } catch (Exception ex) {
            Log.i(TAG, "Can't get music position: " + ex.toString());
        }
        return(0f);
    }

    public boolean isMusicPlaying() {
        try {
            if (music != null) {
                return music.isPlaying();
            }
        } catch (Exception ex) {
            Log.i(TAG, "Can't get if music is playing: " + ex.toString());
        }
        return false;
    }

    /**
     * Looks for the file among internal files first, then local files. The old track is stopped
     * and disposed only once a file is found, so a missing file leaves the previous track loaded.
     * Loading does not start playback; playMusic does that.
     */
    public void setMusicToPlay(String filename) {
        try {
            if (Gdx.files.internal(filename).exists()) {
                stopMusic();
                music = Gdx.audio.newMusic(Gdx.files.internal(filename));
            } else if (Gdx.files.local(filename).exists()) {
                stopMusic();
                music = Gdx.audio.newMusic(Gdx.files.local(filename));
            }
        } catch (Exception ex) {
            Log.i(TAG, "Can't play music " + filename + ": " + ex.toString());
        }
    }

    /**
     * Uses the per-save routing, not the global-only path.
     */
    public Object getSetting(GameSettings.settingNames setting) {
        return(getSetting(setting, false));
    }
    /**
     * globalSetting true always reads the global GameSettings. Otherwise, for example, DIFFICULTY
     * with last loaded folder "" reads the global value, while a folder "slot1" reads that saved
     * game's own value. Any exception, such as a null game loader before initialize, is recorded
     * as GET_SETTING and the method returns null.
     */
    public Object getSetting(GameSettings.settingNames setting, Boolean globalSetting) {
        try {
            // is this a global setting?
            if (globalSetting) {
                return(settings.getSetting(setting));
            } else {
                // switch on the setting type to determine if this is game or saved game specific
                switch (setting) {
                    // These are the settings stored per saved game. Each setter overload routes
                    // only the matching subset for its value type: Boolean covers all of them
                    // except XP_SCALE, Float covers XP_SCALE, and int covers the two difficulty
                    // settings.
                    case DIFFICULTY:
                    case ALREADY_SELECTED_DIFFICULTY:
                    case XP_SCALE:
                    case OLDSCHOOL_MODE:
                    case FINAL_HIT_TO_KILL:
                    case NONCOMBAT_STAMINA_DRAIN:
                        // these settings are localized for the saved game loaded
                        String lastLoadedGame = getGameLoader().getLastLoadedGameFolder();

                        // An empty folder name means no saved game is loaded, so the global copy
                        // is used.
                        if (lastLoadedGame.equals("")) {
                            // just return since there isn't a saved game loaded
                            return(settings.getSetting(setting));
                        } else {
                            // get the savedgame information
                            return(getGameLoader().getSavedGameList().getSavedGame(lastLoadedGame).getSetting(setting));
                        }
                    default:
                        // right now, all other settings are global
                        return(settings.getSetting(setting));
                }
            }
        } catch (Exception ex) {
            String problemDetails = "Problem getting game setting " + setting + " ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());

            return(null);
        }
    }

    public void setSetting(GameSettings.settingNames setting, Boolean value) {
        setSetting(setting, value, false);
    }
    /**
     * Same routing as getSetting for the Boolean per-save settings. A write with no saved game
     * loaded changes the global value, not any save.
     */
    public void setSetting(GameSettings.settingNames setting, Boolean value, Boolean globalSetting) {
        try {
            // is this a global setting?
            if (globalSetting) {
                Log.i(TAG, "Setting a global setting for " + setting.toString() + " to " + value);
                settings.setSetting(setting, value);
            } else {
                // switch on the setting type to determine if this is game or saved game specific
                switch (setting) {
                    case DIFFICULTY:
                    case ALREADY_SELECTED_DIFFICULTY:
                    case OLDSCHOOL_MODE:
                    case FINAL_HIT_TO_KILL:
                    case NONCOMBAT_STAMINA_DRAIN:
                        // these settings are localized for the saved game loaded
                        Log.i(TAG, "Setting a local setting for " + setting.toString() + " to " + value);
                        String lastLoadedGame = getGameLoader().getLastLoadedGameFolder();

                        if (lastLoadedGame.equals("")) {
                            // just update in the general settings since there isn't a saved game loaded
                            settings.setSetting(setting, value);
                        } else {
                            // get the savedgame information
                            getGameLoader().getSavedGameList().getSavedGame(lastLoadedGame).setSetting(setting, value);
                        }
                        break;
                    default:
                        // right now, all other settings are global
                        Log.i(TAG, "Setting a global setting for " + setting.toString() + " to " + value);
                        settings.setSetting(setting, value);
                        break;
                }
            }
        } catch (Exception ex) {
            String problemDetails = "Problem setting game setting " + setting + " ... " + ex.toString();
            setProblemState(false, Problems.SET_SETTING, problemDetails, ex.getStackTrace());
        }
    }

    /**
     * Always writes to the global settings, with no per-save routing.
     */
    public void setSetting(GameSettings.settingNames setting, String value) {
        try {
            settings.setSetting(setting, value);
        } catch (Exception ex) {
            String problemDetails = "Problem setting game setting " + setting + " ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());
        }
    }

    public void setSetting(GameSettings.settingNames setting, Float value) {
        setSetting(setting, value, false);
    }
    /**
     * Only XP_SCALE is routed per save here. Its value is unboxed with floatValue before it is
     * passed to the saved game.
     */
    public void setSetting(GameSettings.settingNames setting, Float value, Boolean globalSetting) {
        try {
            // is this a global setting?
            if (globalSetting) {
                Log.i(TAG, "Setting a global setting for " + setting.toString() + " to " + value);
                settings.setSetting(setting, value);
            } else {
                // switch on the setting type to determine if this is game or saved game specific
                switch (setting) {
                    case XP_SCALE:
                        // these settings are localized for the saved game loaded
                        Log.i(TAG, "Setting a local setting for " + setting.toString() + " to " + value);
                        String lastLoadedGame = getGameLoader().getLastLoadedGameFolder();

                        if (lastLoadedGame.equals("")) {
                            // just update in the general settings since there isn't a saved game loaded
                            settings.setSetting(setting, value);
                        } else {
                            // get the savedgame information
                            getGameLoader().getSavedGameList().getSavedGame(lastLoadedGame).setSetting(setting, value.floatValue());
                        }
                        break;
                    default:
                        // right now, all other settings are global
                        Log.i(TAG, "Setting a global setting for " + setting.toString() + " to " + value);
                        settings.setSetting(setting, value);
                        break;
                }
            }
        } catch (Exception ex) {
            String problemDetails = "Problem setting game setting " + setting + " ... " + ex.toString();
            setProblemState(false, Problems.SET_SETTING, problemDetails, ex.getStackTrace());
        }
    }

    public void setSetting(GameSettings.settingNames setting, int value) {
        setSetting(setting, value, false);
    }
    /**
     * Only DIFFICULTY and ALREADY_SELECTED_DIFFICULTY are routed per save. Every other int setting
     * is written globally.
     */
    public void setSetting(GameSettings.settingNames setting, int value, Boolean globalSetting) {
        try {
            // is this a global setting?
            if (globalSetting) {
                settings.setSetting(setting, value);
            } else {
                // switch on the setting type to determine if this is game or saved game specific
                switch (setting) {
                    case DIFFICULTY:
                    case ALREADY_SELECTED_DIFFICULTY:
                        // these numeric settings are localized for the saved game loaded
                        String lastLoadedGame = getGameLoader().getLastLoadedGameFolder();

                        if (lastLoadedGame.equals("")) {
                            // just update in the general settings since there isn't a saved game loaded
                            settings.setSetting(setting, value);
                        } else {
                            // get the savedgame information
                            getGameLoader().getSavedGameList().getSavedGame(lastLoadedGame).setSetting(setting, value);
                        }
                        break;
                    default:
                        // right now, all other settings are global
                        settings.setSetting(setting, value);
                        break;
                }
            }
        } catch (Exception ex) {
            String problemDetails = "Problem setting game setting " + setting + " ... " + ex.toString();
            setProblemState(false, Problems.SET_SETTING, problemDetails, ex.getStackTrace());
        }
    }

    /**
     * Always global. The texture filter is never stored per saved game.
     */
    public void setSetting(GameSettings.settingNames setting, Texture.TextureFilter value) {
        try {
            settings.setSetting(setting, value);
        } catch (Exception ex) {
            String problemDetails = "Problem setting game setting " + setting + " ... " + ex.toString();
            setProblemState(false, Problems.SET_SETTING, problemDetails, ex.getStackTrace());
        }
    }

    public GameSettings getGameSettings() {
        try {
            return(settings);
        } catch (Exception ex) {
            String problemDetails = "Problem returning game settings object ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());

            return(null);
        }
    }

    /**
     * Replaces only the global object. Per-save values stored in saved games are not affected.
     */
    public void setGameSettings(GameSettings updatedSettings) {
        try {
            settings = updatedSettings;
        } catch (Exception ex) {
            String problemDetails = "Problem setting game settings object ... " + ex.toString();
            setProblemState(false, Problems.SET_SETTING, problemDetails, ex.getStackTrace());

            return;
        }
    }

    /**
     * Writes the static field, so the new state is visible through any reference to this class.
     */
    public void setGameState(GameState newState) {
        try {
            _gameState = newState;
        } catch (Exception ex) {
            String problemDetails = "Problem setting game state ... " + ex.toString();
            setProblemState(false, Problems.SET_SETTING, problemDetails, ex.getStackTrace());

            return;
        }
    }

    public Problems getProblemType() {
        try {
            return(this.problemType);
        } catch (Exception ex) {
            String problemDetails = "Problem getting problem type ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());

            return(null);
        }
    }

    /**
     * Example: after setProblemState(false, ...), hadProblem(false) returns true and
     * hadProblem(true) returns false. With no recorded problem, both return false.
     */
    public Boolean hadProblem(Boolean onlyFatalCheck) {
        if (hadProblem) {
            if (onlyFatalCheck) {
                return(fatalProblem);
            } else {
                return(true);
            }
        } else {
            return(false);
        }
    }

    public Boolean wasFatalError() {
        try {
            return(this.fatalProblem);
        } catch (Exception ex) {
            String problemDetails = "Problem checking for fatal type error ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());

            return(null);
        }
    }

    public String getProblemDetails() {
        try {
            return(this.problemDetails);
        } catch (Exception ex) {
            String problemDetails = "Problem getting error details ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());

            return(null);
        }
    }

    public StackTraceElement[] getProblemStackTrace() {
        try {
            return(this.stackTrace);
        } catch (Exception ex) {
            String problemDetails = "Problem getting error stackTrace ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());

            return(null);
        }
    }

    /**
     * Overwrites any earlier problem, then logs the summary and each stack frame. type must not be
     * null, because its toString is called. A null stackTrace skips only the frame logging.
     */
    public void setProblemState(Boolean fatalError, Problems type, String details, StackTraceElement[] stackTrace) {
        this.hadProblem = true;
        this.fatalProblem = fatalError;
        this.problemType = type;
        this.problemDetails = details;
        this.stackTrace = stackTrace;

        Log.i(TAG, "setProblemState(fatal=" + fatalError + ")-" + type.toString() + ": " + details);

        if (stackTrace != null) {
            for (StackTraceElement ste : stackTrace) {
                Log.i(TAG, ste.toString(), false);
            }
        }
    }

    /**
     * Restores the same values the constructor and field initializers set. Callers must invoke it
     * after handling a problem, or hadProblem keeps returning true.
     */
    public void clearProblemState() {
        fatalProblem = false;
        hadProblem = false;
        problemType = Problems.NOTHING;
        problemDetails = "";
        stackTrace = null;
    }

    public GameState getGameState() {
        try {
            return _gameState;
        } catch (Exception ex) {
            String problemDetails = "Problem returning game state ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());

            return(null);
        }
    }

    public void initialize(MyGdxGame game) {
        this.game = game;
    }

    public MyGdxGame getGame() {
        return game;
    }

    /**
     * The new screen is built from args and set on the game before the old screen is disposed.
     * This lets setScreen hand over from the old screen while it still holds its resources. game
     * must already be set by initialize. Nothing here is caught, so exceptions from building,
     * setting or disposing a screen reach the caller.
     */
    public void showScreen(ScreenEnum screenEnum, Object... args) {

        // get current screen
        Log.i(TAG, "getting current screen");
        Screen currentScreen = game.getScreen();
        if (currentScreen != null) {
            Log.i(TAG, "getting currentScreen (old one)=" + currentScreen.toString());
        } else {
            Log.i(TAG, "getting currentScreen (old one)=null");
        }
        // get the new screen
        Log.i(TAG, "showing screen " + screenEnum.toString());

        Log.i(TAG, "getting new screen");
        // args are passed through unchanged. Which values each screen expects is decided by
        // screenEnum.getScreen.
        GdxSample newScreen = screenEnum.getScreen(args);

        // set the new screen
        Log.i(TAG, "setting game.setScreen");
        game.setScreen(newScreen);

        // dispose old screen
        Log.i(TAG, "checking if current screen is null");
        if (currentScreen != null) {
            Log.i(TAG, "disposing currentScreen (old one)=" + currentScreen.toString());
            Log.i(TAG, "disposing of current screen");
            currentScreen.dispose();
            Log.i(TAG, "done disposing current screen");
        }

        Log.i(TAG, "done showing screen");
    }

    /**
     * This and the following getters read fields of game. If initialize has not run, the null
     * access is caught, recorded as GET_SETTING and null is returned.
     */
    public AssetManager getAssetManager() {
        try {
            return(game.assetManager);
        } catch (Exception ex) {
            String problemDetails = "Problem getting game.assetManager ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());
            return(null);
        }
    }

    public CharacterList getCharacterList() {
        try {
            return(game.characters);
        } catch (Exception ex) {
            String problemDetails = "Problem getting game.characters ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());
            return(null);
        }
    }

    /**
     * Replaces the character list stored on game. A failure, for example before initialize, is
     * recorded as SET_SETTING.
     */
    public void setCharacterList(CharacterList characterList) {
        try {
            game.characters = characterList;
        } catch (Exception ex) {
            String problemDetails = "Problem setting game.characters ... " + ex.toString();
            setProblemState(false, Problems.SET_SETTING, problemDetails, ex.getStackTrace());
            return;
        }
    }

    public SpriterRenderer getSpriterRenderer() {
        try {
            return(game.mySpriterRenderer);
        } catch (Exception ex) {
            String problemDetails = "Problem returning game.spriterRenderer ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());
            return(null);
        }
   }

    public void setSpriterRenderer(SpriterRenderer spriterRenderer) {
        try {
            game.mySpriterRenderer = spriterRenderer;
        } catch (Exception ex) {
            String problemDetails = "Problem setting game.spriterRenderer ... " + ex.toString();
            setProblemState(false, Problems.SET_SETTING, problemDetails, ex.getStackTrace());
            return;
        }
    }

    /**
     * Reaches the list through the game loader, so it needs both game and its loader to be set.
     */
    public SavedGameList getSavedGameList() {
        try {
            return(game.myGameLoader.getSavedGameList());
        } catch (Exception ex) {
            String problemDetails = "Problem getting saved game list ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());
            return(null);
        }
    }

    /**
     * Delegates entirely to the game loader's updateSavedGameList. Any exception is recorded as
     * SET_SETTING, not rethrown.
     */
    public void saveGameList() {
        try {
            game.myGameLoader.updateSavedGameList();
        } catch (Exception ex) {
            String problemDetails = "Problem setting saved game list ... " + ex.toString();
            setProblemState(false, Problems.SET_SETTING, problemDetails, ex.getStackTrace());
            return;
        }
    }

    /**
     * getSetting and the per-save setSetting branches use this getter. When it returns null, their
     * later call on the result throws, and that exception is recorded again under their own
     * problem type.
     */
    public GameLoader getGameLoader() {
        try {
            return(game.myGameLoader);
        } catch (Exception ex) {
            String problemDetails = "Problem getting game loader ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());
            return(null);
        }
    }

    public Library getLibrary() {
        try {
            return(game.library);
        } catch (Exception ex) {
            String problemDetails = "Problem getting game.library ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());
            return(null);
        }
    }

    public GameControl getGameControl() {
        try {
            return(game.myGameControl);
        } catch (Exception ex) {
            String problemDetails = "Problem getting game.gameControl ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());
            return(null);
        }
    }

    public SpriteBatch getSpriteBatch() {
        try {
            return(game.batch);
        } catch (Exception ex) {
            String problemDetails = "Problem getting game.batch ... " + ex.toString();
            setProblemState(false, Problems.GET_SETTING, problemDetails, ex.getStackTrace());
            return(null);
        }
    }

    /***
     * GameState
     */
    public enum GameState {
        /**
         * Stored through setGameState and returned by getGameState. Nothing in this class branches
         * on these values.
         */
        SAVING,
        LOADING,
        RESTORE,
        RUNNING,
        PAUSED,
        MENU,
        GAME_OVER,
        DELETE,
        ERROR,
        SEND_LOG
    }

    /***
     * Error types
     */
    public enum Problems {
        /**
         * The value while no problem is recorded. The field initializer and clearProblemState set
         * it.
         */
        NOTHING,
        SAVE_GAME_ERROR,
        RESTORE_BACKUP_ERROR,
        LIBRARY_LOAD_ERROR,
        CHARACTERLIST_LOAD_ERROR,
        CHARACTER_RENDERER_LOAD_ERROR,
        GENERAL_ERROR,
        NO_CURRENT_GAME_TO_LOAD,
        TOWN_LOAD_ERROR,
        WORLD_LOAD_ERROR,
        MAP_LOAD_ERROR,
        INVALID_SAVE_GAME,
        SAVED_GAME_LIST,
        SPRITER_RENDERER_ERROR,
        TOWN_SAVE_ERROR,
        WORLD_SAVE_ERROR,
        DELETE_GAME_FOLDER,
        NO_SAVE_GAME_FOLDER,
        IN_APP_PURCHASE_ERROR,
        /**
         * This class records every caught read failure as GET_SETTING and every write failure as
         * SET_SETTING, including failures that have nothing to do with settings, such as missing
         * game fields.
         */
        GET_SETTING,
        SET_SETTING,
        LOAD_SCREEN,
        INVALID_SETTINGS_FILE,
        GENERAL_MESSAGE_NOT_ERROR
    }
}
