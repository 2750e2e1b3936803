/*
 * Starts the desktop game. It wraps the game so file paths are converted once it is created, tries
 * to start Steam, then builds a 1280x720 LWJGL3 window and hands control to libGDX. Steam starts
 * before the window opens and shuts down only after the Lwjgl3Application constructor returns,
 * which is when its main loop ends. A window close request is routed through the game's exitGame.
 * WindowsPathFiles wraps the backend's Files so every method that takes a path sees forward
 * slashes, while the storage queries pass straight through.
 */
package com.elnofen;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamException;
import com.badlogic.gdx.files.FileHandle;

/**
 * The desktop start: tries Steam, then opens the game's window. The default GL context is a
 * compatibility one, on which both libGDX's own shaders and the game's "#version 330 core"
 * shaders compile.
 */
public class DesktopLauncher {
    private static final String TAG = "DesktopLauncher";

    public static void main(String[] arg) {
        final MyGdxGame game = new MyGdxGame() {
            @Override
            public void create() {
                // The game names its files Windows-style ("data\\saved_games\\..."); here they
                // become folders as they were there.
                Gdx.files = new WindowsPathFiles(Gdx.files);
                // Comes after the swap, so every file the game opens during its own setup already
                // goes through the wrapper.
                super.create();
            }
        };
        game.setPlatform(MyGdxGame.platformTypes.DESKTOP);

        // Stays false when loading or init fails, so the game then runs without Steam and no
        // shutdown is attempted.
        Boolean steamInitialized = false;
        try {
            SteamAPI.loadLibraries();
            steamInitialized = SteamAPI.init();
        } catch (SteamException | LinkageError e) {
            // LinkageError is caught as well, since a missing or mismatched native library shows
            // up as an Error rather than a SteamException.
            Log.i(TAG, "Steam not available: " + e.getMessage());
        }
        game.setUsingSteam(steamInitialized);
        game.setSteamInitialized(steamInitialized);

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("idc");
        config.setWindowedMode(1280, 720);
        // Sets a minimum of 1066x600; -1 leaves the maximum width and height unlimited.
        config.setWindowSizeLimits(1066, 600, -1, -1);
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public boolean closeRequested() {
                // The window only closes when exitGame returns true, so the game decides whether
                // the close goes ahead.
                return game.exitGame();
            }
        });
        // Blocks while the game runs; the next line runs only once the application loop has ended.
        new Lwjgl3Application(game, config);
        if (steamInitialized) SteamAPI.shutdown();
    }

    /**
     * The backend's files, with the game's backslash separators turned into slashes.
     */
    static class WindowsPathFiles implements Files {
        private final Files files;

        WindowsPathFiles(Files files) {
            this.files = files;
        }

        private static String path(String path) {
            // Only backslashes change, so "data\\saved_games\\a" becomes "data/saved_games/a" and
            // a path already using slashes passes through unchanged.
            return path.replace('\\', '/');
        }

        @Override
        public FileHandle getFileHandle(String path, FileType type) {
            return files.getFileHandle(path(path), type);
        }

        @Override
        public FileHandle classpath(String path) {
            return files.classpath(path(path));
        }

        @Override
        public FileHandle internal(String path) {
            return files.internal(path(path));
        }

        @Override
        public FileHandle external(String path) {
            return files.external(path(path));
        }

        @Override
        public FileHandle absolute(String path) {
            return files.absolute(path(path));
        }

        @Override
        public FileHandle local(String path) {
            return files.local(path(path));
        }

        /**
         * Storage queries carry no game path, so they are forwarded untouched.
         */
        @Override
        public String getExternalStoragePath() {
            return files.getExternalStoragePath();
        }

        @Override
        public boolean isExternalStorageAvailable() {
            return files.isExternalStorageAvailable();
        }

        @Override
        public String getLocalStoragePath() {
            return files.getLocalStoragePath();
        }

        @Override
        public boolean isLocalStorageAvailable() {
            return files.isLocalStorageAvailable();
        }
    }
}
