/*
 * Drives a running game to buy, download, unpack and enter an expansion world through the town
 * gate. An ExpansionServer on a local port is named to the game through a system property, and a
 * picture file is deleted first, so its later presence proves that the zip was unpacked. The gate
 * dialog is rebuilt as settings and downloads change. shownGate waits for each new dialog to be up
 * with no download going on, and select taps a world's row and waits for the dialog to refresh.
 * The finally block stops the game and the server and clears the property again.
 */
package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.elnofen.stubs.ExpansionServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The expansion worlds at the gate, against the expansion and key-code server stand-in: an
 * expansion is listed locked; once bought (here by the test's own call) the gate's Download
 * fetches its zip, unzips it into the world's folder and loads it, the gate lists it as
 * playable, and Enter Gate opens the map of that world with the party on it.
 */
public class ExpansionDownloadTest {

    @Test
    public void aBoughtExpansionIsDownloadedThroughTheGate() throws Exception {
        // The server's files are taken from stubs/expansion under the basedir property, or under
        // the working directory when that property is unset.
        ExpansionServer server = new ExpansionServer(new File(System.getProperty("basedir", "."), "stubs/expansion"));
        // start returns the port it listens on, which becomes part of the download address the
        // game reads from elnofen.downloads.url.
        System.setProperty("elnofen.downloads.url", "http://localhost:" + server.start(0) + "/expansion/");
        // the game's local files are under the tests' working directory
        File picture = new File("data/expansion/expansion_b/worldpic.png");
        // Any copy from an earlier run is removed, so that the later isFile check can only pass if
        // this download wrote the file.
        picture.delete();
        RunningGame game = RunningGame.start();
        try {
            Expedition.toGate(game, "FIGHTER");
            // The proceed button is tapped and given time, then ENTER brings up the gate dialog.
            TownActivity town = (TownActivity) game.call(RunningGame::screen);
            TownJobsTest.tapSprite(game, town, "btnProceed");
            Thread.sleep(600);
            game.key(Input.Keys.ENTER);
            GateSelectDialog gate = shownGate(game, town, null);

            // B is listed locked: neither the base game nor B is bought
            select(game, gate, () -> Expedition.labelStarting(gate.btnEnter.getStage().getRoot(), "Unlockable for $4.99"));
            assertEquals("B", gate.getSelection());
            assertTrue(gate.btnUnlock.isVisible() && gate.btnUnlock.isDisabled());
            assertFalse(gate.btnDownload.isVisible());
            assertTrue(gate.btnEnter.isDisabled());

            // The settings are changed on the game's thread, the same thread that reads them.
            game.run(() -> {
                ScreenManager.getInstance().getGameSettings().setIsRegistered(true);
                ScreenManager.getInstance().getGameSettings().addExpansionPack("B", false);
            });
            // Passing the first dialog as old makes the wait hold out for a rebuilt one.
            GateSelectDialog bought = shownGate(game, town, gate);
            select(game, bought, () -> Expedition.labelStarting(bought.btnEnter.getStage().getRoot(), "Tap the DOWNLOAD"));
            assertEquals("B", bought.getSelection());
            assertTrue(bought.btnDownload.isVisible());
            game.tap(bought.btnDownload);

            Library library = ScreenManager.getInstance().getLibrary();
            // Both checks are needed: the zip must be on disk and the world must be loaded into
            // the Library.
            game.waitFor(() -> library.isExpansionDownloaded("B") && library.isExpansionLoaded("B"), 60);
            assertTrue(picture.isFile());
            GateSelectDialog loaded = shownGate(game, town, null);
            // A loaded world's row shows an Image in the second gate table, and that Image is what
            // is tapped.
            select(game, loaded, () -> TownJobsTest.find(loaded.gateTables.get(1), Image.class));
            assertEquals("B", loaded.getSelection());
            assertFalse(loaded.btnEnter.isDisabled());

            game.tap(loaded.btnEnter);
            game.waitFor(() -> RunningGame.screen() instanceof CombatActivity, 180);
            CombatActivity map = (CombatActivity) game.call(RunningGame::screen);
            assertEquals("B", game.call(() -> library.getLoadedWorld().designator));
            // The fog grid is indexed row first: [gridY][gridX].
            int[][] fog = RunningGame.field(map, "mapFog");
            // the party stands on the map, with the fog lifted where it stands
            assertEquals(1, (int) game.call(() -> {
                CharacterRenderer player = ScreenManager.getInstance().getCharacterList().getExpeditionPlayers().get(0);
                return fog[(int) player.getGridY()][(int) player.getGridX()];
            }));
        } finally {
            game.stop();
            server.stop();
            System.clearProperty("elnofen.downloads.url");
        }
    }

    /** Taps a world's row, and waits for the gate to show that world's buttons. */
    private static void select(RunningGame game, GateSelectDialog gate, Callable<Actor> row) throws Exception {
        // The row is looked up on the game thread, then tapped.
        game.tap(game.call(row));
        game.waitFor(() -> !gate.needsRefresh(), 10);
    }

    /** The town's gate dialog once shown (another than old, if given), with no download going on. */
    private static GateSelectDialog shownGate(RunningGame game, TownActivity town, GateSelectDialog old) throws Exception {
        // The dialog must be non-null and different from old, on a stage, and have downloadStage
        // NOTHING. Only then is it read again and returned.
        game.waitFor(() -> {
            GateSelectDialog gate = RunningGame.field(town, "gateDialog");
            return gate != null && gate != old && gate.btnEnter.getStage() != null
                    && gate.downloadStage == GateSelectDialog.downloadStages.NOTHING;
        }, 30);
        return RunningGame.field(town, "gateDialog");
    }
}
