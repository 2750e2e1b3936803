/*
 * Drives one real game run from start to the main menu and out again. The harness answers the
 * graphics question, and the test checks the menu's widgets, the renderer and the flag file. The
 * quit tap must then end the game and remove that file.
 */
package com.elnofen;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start opens the main menu through the splash screen; its cancel button quits. */
public class StartAndQuitTest {

    @Test
    public void theStartShowsTheMainMenuAndTheCancelButtonQuits() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            MainMenu menu = game.answerGraphicsQuestion();
            assertNotNull(game.call(() -> menu.creditsButton.getStage()));
            assertNotNull(ScreenManager.getInstance().getSpriterRenderer());
            // the menu marks the game as running until it closes properly
            assertTrue(new File("data/saved_games/flagfile.bin").exists());

            game.tap(menu.quitButton);
            assertTrue(game.exited(30));
            assertFalse(new File("data/saved_games/flagfile.bin").exists());
        } finally {
            // Runs even when an assertion fails, so the harness never outlives the test.
            game.stop();
        }
    }
}
