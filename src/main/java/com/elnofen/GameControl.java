package com.elnofen;

import com.elnofen.idc.BuildConfig;

/**
 * The game's version and the mode it is in. GameLoader writes the version and build into the
 * header of every save file and saves this object, with its mode, in gamecontrol.bin; the mode
 * read back from there decides which screen a loaded game resumes on.
 */
public class GameControl {

    public enum gameModes {
        MAIN_MENU,
        NEW_GAME,
        DEMO,
        COMBAT,
        RESUME_TOWN,
        RESUME_COMBAT,
        GAME_OVER,
        ERROR
    }

    /**
     * Major and minor version as a number, because save headers are read back with parseFloat;
     * BuildConfig.VERSION_NAME "1.1.84" is version 1.1, build 84.
     */
    public float gameVersion = 1.1f;
    public int gameBuild = BuildConfig.VERSION_CODE;
    public gameModes gameMode = gameModes.MAIN_MENU;

    /**
     * Shown to the player, e.g. "v1.1.84".
     */
    public String getVersion() {
        return "v" + BuildConfig.VERSION_NAME;
    }

    /**
     * Sent with error reports, e.g. "1.1.84 (84 release)".
     */
    public String getFullBuildVersion() {
        return BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + " " + BuildConfig.BUILD_TYPE + ")";
    }
}
