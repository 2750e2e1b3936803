package com.elnofen;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamException;

/**
 * The desktop start: tries Steam, then opens the game's window. The default GL context is a
 * compatibility one, on which both libGDX's own shaders and the game's "#version 330 core"
 * shaders compile.
 */
public class DesktopLauncher {
    private static final String TAG = "DesktopLauncher";

    public static void main(String[] arg) {
        final MyGdxGame game = new MyGdxGame();
        game.setPlatform(MyGdxGame.platformTypes.DESKTOP);

        Boolean steamInitialized = false;
        try {
            SteamAPI.loadLibraries();
            steamInitialized = SteamAPI.init();
        } catch (SteamException | LinkageError e) {
            Log.i(TAG, "Steam not available: " + e.getMessage());
        }
        game.setUsingSteam(steamInitialized);
        game.setSteamInitialized(steamInitialized);

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("idc");
        config.setWindowedMode(1280, 720);
        config.setWindowSizeLimits(1066, 600, -1, -1);
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public boolean closeRequested() {
                return game.exitGame();
            }
        });
        new Lwjgl3Application(game, config);
        if (steamInitialized) SteamAPI.shutdown();
    }
}
