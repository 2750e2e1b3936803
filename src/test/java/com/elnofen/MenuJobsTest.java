/*
 * Drives the real game through RunningGame, tapping and typing on the main menu as a player would,
 * and reads the results on the game's thread with game.call. Each test starts the game and stops
 * it in finally; the settings test also quits and restarts to read back what was stored. The code
 * test runs a local ExpansionServer behind the downloads URL. Most tests begin with
 * answerGraphicsQuestion, which returns the main menu once the first start's question is answered,
 * and each step waits with waitFor, up to a limit, before the next tap.
 */
package com.elnofen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.elnofen.stubs.ExpansionServer;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings, credits, unlock, prefab party and error log, from the main menu as a player runs them. */
public class MenuJobsTest {

    /**
     * Reads a setting's current value from ScreenManager, used after a restart to see what was
     * stored.
     */
    static Object setting(GameSettings.settingNames name) {
        return ScreenManager.getInstance().getSetting(name, true);
    }

    /**
     * Collects the text of every Label on the dialog's stage, reached through its OK button,
     * inside game.call so the actors are read on the game's thread.
     */
    static List<String> texts(RunningGame game, SettingsDialog dialog) throws Exception {
        return game.call(() -> {
            List<String> texts = new ArrayList<>();
            for (Label label : RunningGame.actors(dialog.btnOK.getStage(), Label.class)) texts.add(label.getText().toString());
            return texts;
        });
    }

    /** Sound, game and graphics settings take effect and are read back after a restart. */
    @Test
    public void settingsAreAppliedAndKeptAcrossARestart() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            // the first start asks for the graphics quality: the second of the three desktop levels
            MainMenu menu = game.answerGraphicsQuestion();
            // 3 is the value stored for the quality that answerGraphicsQuestion picks.
            assertEquals(3, setting(GameSettings.settingNames.GRAPHICS_QUALITY));

            game.tap(menu.settingsButton);
            game.waitFor(() -> menu.stDialog != null && menu.stDialog.soundPageButton.getStage() != null, 10);
            SettingsDialog dialog = menu.stDialog;
            game.tap(dialog.graphicsPageButton);
            // The difficulty slider is found by its difficulty-color-horizontal style; a tap at
            // 0.95 of its length gives the value 4 read back after the restart.
            Slider difficulty = game.call(() -> RunningGame.actors(dialog.btnOK.getStage(), Slider.class).stream()
                    .filter(s -> s.getStyle() == ScreenManager.getInstance().getLibrary().getUISkin().get("difficulty-color-horizontal", Slider.SliderStyle.class))
                    .findFirst().get());
            game.tap(difficulty, 0.95f);

            // the sound page, drawn a second time as the player comes back to it
            game.tap(dialog.soundPageButton);
            game.tap(dialog.logPageButton);
            game.tap(dialog.soundPageButton);
            ImageButton muteMusic = game.call(() -> RunningGame.actors(dialog.btnOK.getStage(), ImageButton.class).stream()
                    .filter(b -> b.getStyle() == ScreenManager.getInstance().getLibrary().getUISkin().get("mute-sound", ImageButton.ImageButtonStyle.class))
                    .findFirst().get());
            game.tap(muteMusic);
            assertTrue(game.call(() -> ScreenManager.getInstance().getLibrary().getMusicMute()));
            // The first slider on the sound page is the music volume; a tap with no fraction
            // leaves it at 0.5, as read back after the restart.
            Slider musicVolume = game.call(() -> RunningGame.actors(dialog.btnOK.getStage(), Slider.class).get(0));
            game.tap(musicVolume);
            game.tap(dialog.btnOK);
            // Waiting for stDialog to become null makes sure OK has closed the dialog before the
            // game quits.
            game.waitFor(() -> menu.stDialog == null, 10);

            game.tap(menu.quitButton);
            // exited waits up to 30 for the game to end; restart starts it again, so the settings
            // can only come from what was stored.
            assertTrue(game.exited(30));
            game = RunningGame.restart();
            assertEquals(true, setting(GameSettings.settingNames.MUTE_MUSIC));
            assertEquals(0.5f, (Float) setting(GameSettings.settingNames.MUSIC_VOLUME), 0.001f);
            assertEquals(4, setting(GameSettings.settingNames.DIFFICULTY));
            assertEquals(3, setting(GameSettings.settingNames.GRAPHICS_QUALITY));
        } finally {
            game.stop();
        }
    }

    /** The credits button shows the entries of data/specs/credits.xml under their headers. */
    @Test
    public void creditsShowTheCreditsFile() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            MainMenu menu = openTheCredits(game);
            List<String> texts = game.call(() -> {
                List<String> all = new ArrayList<>();
                // The credits sit on the menu's private stage, reached by reflection through
                // RunningGame.field.
                for (Label label : RunningGame.actors((Stage) RunningGame.field(menu, "stage"), Label.class)) all.add(label.getText().toString());
                return all;
            });
            assertTrue(texts.toString(), texts.contains("Libraries"));
            assertTrue(texts.contains("libGDX"));
            assertTrue(texts.contains("https://libgdx.com"));

            // Escape closes the credits; waiting until the play button is back on the stage makes
            // sure the menu is usable again before stop.
            game.key(Input.Keys.ESCAPE);
            game.waitFor(() -> menu.dataDialog == null && menu.playButton.getStage() != null, 10);
        } finally {
            game.stop();
        }
    }

    /**
     * On the desktop without Steam the unlock button answers "not purchased", and a key code
     * sent to the key-code server (the stand-in refuses every code) is refused: nothing unlocks.
     */
    @Test
    public void unlockAndKeyCodeLeaveTheGameLocked() throws Exception {
        // This path is relative to the working directory, unlike LibraryStateTest, which goes from
        // basedir.
        ExpansionServer server = new ExpansionServer(new File("stubs/expansion"));
        // The property is set before the game starts, so the game has the local port from its
        // first frame.
        System.setProperty("elnofen.downloads.url", "http://localhost:" + server.start(0) + "/expansion/");
        RunningGame game = RunningGame.start();
        try {
            MainMenu menu = game.answerGraphicsQuestion();
            game.tap(menu.unlockButton);
            game.waitFor(() -> menu.stDialog != null && menu.stDialog.codeButton.getStage() != null, 10);
            SettingsDialog dialog = menu.stDialog;
            // PURCHASES among the dialog's labels shows that the unlock page is the one open.
            assertTrue(texts(game, dialog).contains("PURCHASES"));
            game.tap(dialog.unlockButton);
            assertFalse(game.call(() -> ScreenManager.getInstance().getGameSettings().isRegistered()));

            game.tap(dialog.codeButton);
            game.waitFor(() -> RunningGame.field(menu, "ceDialog") != null, 10);
            CodeEntryDialog codeEntry = RunningGame.field(menu, "ceDialog");
            game.waitFor(() -> codeEntry.txEmail.getStage() != null, 10);
            game.tap(codeEntry.txEmail);
            game.type("player@example.com");
            game.tap(codeEntry.txCode);
            game.type("ABCD-1234");
            game.tap(codeEntry.btnOK);
            // The code goes to the server over the network, so this wait is longer than the
            // others.
            game.waitFor(() -> dialog.showingMessage, 40);
            assertTrue(dialog.message, dialog.message.contains("the code ABCD-1234 could not be accepted"));
            assertFalse(game.call(() -> ScreenManager.getInstance().getGameSettings().isRegistered()));
        } finally {
            game.stop();
            server.stop();
            System.clearProperty("elnofen.downloads.url");
        }
    }

    /** The prefab button's class dialog starts a ready-made character of that class and level in town. */
    @Test
    public void prefabPartyStartsInTown() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            // prefabTown taps the class, level and gender buttons named here, and the first player
            // in town must match all three.
            SavedGamesTest.prefabTown(game, "btnCleric", "btnLevel5", "btnFemale");
            CharacterRenderer player = game.call(() -> ScreenManager.getInstance().getCharacterList().getPlayers().get(0));
            assertEquals(CharacterStats.classTypes.CLERIC, player.stats.classType);
            assertEquals(5, player.stats.level);
            assertEquals("Female", player.stats.gender);
        } finally {
            game.stop();
        }
    }

    /**
     * An error is appended to data/error.txt; with error reporting off (as shipped) the
     * log's "send" reaches no one, and the game goes on.
     */
    @Test
    public void errorLogIsExportedAndTheGameGoesOn() throws Exception {
        File errorLog = new File("data/error.txt");
        // Deleted first, so the file read below holds only this test's error.
        errorLog.delete();
        RunningGame game = RunningGame.start();
        try {
            MainMenu menu = game.answerGraphicsQuestion();
            game.run(() -> ScreenManager.getInstance().getLibrary().exportErrorLog(new IllegalStateException("lost the map")));
            // Read as ISO-8859-1 so any byte decodes; the log must hold the exception line and,
            // from its stack trace, this test's class name.
            String log = new String(Files.readAllBytes(errorLog.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(log, log.contains("java.lang.IllegalStateException: lost the map"));
            assertTrue(log.contains("MenuJobsTest"));

            game.tap(menu.settingsButton);
            game.waitFor(() -> menu.stDialog != null && menu.stDialog.logPageButton.getStage() != null, 10);
            game.tap(menu.stDialog.logPageButton);
            // Sending closes the settings and shows the confirm dialog; numTimesCanSendLog then
            // reads 2.
            game.tap(menu.stDialog.sendLogButton);
            game.waitFor(() -> menu.stDialog == null && ((ConfirmDialog) RunningGame.field(menu, "confirmDialog")).isVisible(), 10);
            assertEquals(2, ScreenManager.getInstance().getLibrary().numTimesCanSendLog);
            // Enter answers the confirm dialog, and opening the credits afterwards shows the menu
            // still responds.
            game.key(Input.Keys.ENTER);
            game.tap(menu.creditsButton);
            game.waitFor(() -> menu.dataDialog != null, 10);
        } finally {
            game.stop();
            errorLog.delete();
        }
    }

    /** Closing the credits and leaving the menu keeps the shared skin's bold font for the town. */
    @Test
    public void theCreditsLeaveTheSkinsFontToTheTown() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            MainMenu menu = openTheCredits(game);
            game.key(Input.Keys.ESCAPE);
            game.waitFor(() -> menu.dataDialog == null && menu.playButton.getStage() != null, 10);
            // This form of prefabTown is given the menu that is already open.
            SavedGamesTest.prefabTown(game, menu, "btnFighter", "btnLevel3", "btnMale");
            // the menu is disposed now; the town's bold labels still draw from the font's loaded page
            assertTrue(game.call(() -> ScreenManager.getInstance().getLibrary().getUISkin().getFont("font-bold")
                    .getRegion().getTexture().getTextureObjectHandle() != 0));
        } finally {
            game.stop();
        }
    }

    /** The main menu's credits button, and the credits dialog set up. */
    private static MainMenu openTheCredits(RunningGame game) throws Exception {
        // Answers the graphics question, then waits until the credits dialog exists and has set
        // itself up, so callers can read its labels straight away.
        MainMenu menu = game.answerGraphicsQuestion();
        game.tap(menu.creditsButton);
        game.waitFor(() -> menu.dataDialog != null && menu.dataDialog.wasSetUp(), 10);
        return menu;
    }
}
