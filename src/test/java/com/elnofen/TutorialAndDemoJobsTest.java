/*
 * Plays the tutorial's combat call-outs and the demo build through a running game, reading the
 * screens' private fields by name with RunningGame.field and waiting with game.waitFor for each
 * change before acting again. Each test starts its own RunningGame and stops it in a finally
 * block. The demo tests set the static Library.DEMO_MODE before the start and clear it afterwards.
 * Expected call-out texts come from the library through callOut and demoCallOut. walkTo and
 * waitForCallOut turn taps into waits on the screen's tutorialIndex, tutorialWaitingForAction and
 * tipWindow.
 */
package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

/**
 * The tutorial's combat half and the demo, played through the running game: the tutorial's road with
 * its call-outs and its wolf, and the demo build's map with its own call-outs.
 */
public class TutorialAndDemoJobsTest {

    /**
     * Yes to the tutorial opens data/maps/20x20.tmx with the first call-out; each call-out
     * follows when the player has done what the last one asked (a walk, the fight with the wolf,
     * an attack); the "Skip tutorial" box then quits to the town with a gold nugget to sell.
     */
    @Test
    public void theTutorialRoadLeadsThroughItsCallOutsToTheWolfAndItsBoxQuitsToTown() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            CombatActivity road = NewCharacterJobsTest.startTutorial(game);
            // The tip window is read once and reused, so every later call-out is expected to show
            // in this same CalloutWindow object.
            CalloutWindow tip = RunningGame.field(road, "tipWindow");

            // the tutorial map, the player at its start and the wolf up the road
            TiledMap map = RunningGame.field(road, "map");
            // MapProperties.get with a class gives a boxed Integer, and the cast unboxes it, so a
            // map without the property fails here with an exception rather than a mismatch.
            assertEquals(20, (int) map.getProperties().get("width", Integer.class));
            assertEquals(20, (int) map.getProperties().get("height", Integer.class));
            // The renderers are fetched once and kept, and later checks read their live position
            // and stats from these same objects.
            CharacterRenderer player = game.call(() -> ScreenManager.getInstance().getCharacterList().getMainPlayer());
            assertEquals(7, (int) player.getGridX());
            assertEquals(18, (int) player.getGridY());
            // Only monster 0 is checked, so the wolf must be first in the monster list.
            CharacterRenderer wolf = game.call(() -> ScreenManager.getInstance().getCharacterList().getMonsters().get(0));
            assertEquals("wolf", wolf.stats.baseName);
            assertEquals(17, (int) wolf.getGridX());
            assertEquals(3, (int) wolf.getGridY());

            // the call-outs in their order: two taps on, then one that waits for a walk
            assertEquals(callOut(road, 1), RunningGame.field(tip, "text"));
            // A tap at mid-width, a third of the way down, moves on a call-out that asks only for
            // a tap; on a 1280×720 window that is (640, 240).
            NewCharacterJobsTest.tapAt(game, Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 3);
            waitForCallOut(game, road, 2, callOut(road, 2));
            NewCharacterJobsTest.tapAt(game, Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 3);
            // The third call-out waits for a free move, not a tap, so the walk starts only after
            // the screen records freelyMoved.
            game.waitFor(() -> waiting(road) == TutorialObject.actionsRequired.freelyMoved && tip.isVisible(), 30);
            // Two cells up the road from the start at (7, 18).
            walkTo(game, road, 7, 16);
            waitForCallOut(game, road, 3, callOut(road, 3));

            // on up the road until the wolf sees the player: the fight starts and its call-outs follow
            NewCharacterJobsTest.tapAt(game, Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 3);
            game.waitFor(() -> waiting(road) == TutorialObject.actionsRequired.startCombat, 30);
            // The wolf is at (17, 3); walkTo also accepts a walk that a fight cuts short, so the
            // player need not reach (14, 5).
            walkTo(game, road, 14, 5);
            // combatMode turning true is the sign that the wolf has seen the player and the fight
            // has begun.
            game.waitFor(() -> (Boolean) RunningGame.field(road, "combatMode"), 30);
            waitForCallOut(game, road, 4, callOut(road, 4));
            NewCharacterJobsTest.tapAt(game, Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 3);
            game.waitFor(() -> waiting(road) == TutorialObject.actionsRequired.attackedMonster, 30);
            // The player steps next to the wolf, A is pressed and the wolf's cell is tapped twice;
            // hasAttacked below confirms that an attack was made.
            walkTo(game, road, 16, 3);
            game.key(Input.Keys.A);
            Expedition.tapGrid(game, road, 17, 3);
            Expedition.tapGrid(game, road, 17, 3);
            waitForCallOut(game, road, 5, callOut(road, 5));
            assertTrue(player.stats.hasAttacked());

            // the box quits the tutorial, after a question, to the town
            NewCharacterJobsTest.tapCheckbox(game, tip, true);
            assertTrue(game.call(tip::getChecked));
            NewCharacterJobsTest.tapAt(game, Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 3);
            game.waitFor(() -> (Boolean) RunningGame.field(road, "waitForConfirm"), 30);
            game.key(Input.Keys.ENTER);
            // These are read straight after the key with no wait, so they hold only if game.key
            // returns after the answer has been handled; the town screen is given up to 90 seconds
            // to appear.
            assertFalse(road.library.doingTutorial);
            assertNotNull(player.getMatchingInventoryItem("I0002"));
            game.waitFor(() -> RunningGame.screen() instanceof TownActivity, 90);
        } finally {
            game.stop();
        }
    }

    /**
     * The demo build (DEMO_MODE) starts its party on data/maps/demo.tmx with the demo's
     * call-outs and no "Skip tutorial" box; its full-screen button asks to quit the demo, which
     * ends in the main menu.
     */
    @Test
    public void theDemoRunsOnTheDemoMapWithItsCallOutsAndQuitsToTheMenu() throws Exception {
        // Set before start so that the game starts as the demo build, and cleared in finally so
        // that later tests get the normal build even when an assertion fails.
        Library.DEMO_MODE = true;
        RunningGame game = RunningGame.start();
        try {
            startTheDemo(game);
            // The cast is sound because startTheDemo has already waited for a CombatActivity.
            CombatActivity demo = (CombatActivity) game.call(RunningGame::screen);
            assertEquals(GameControl.gameModes.DEMO, ScreenManager.getInstance().getGameControl().gameMode);
            assertEquals(3, (int) game.call(() -> ScreenManager.getInstance().getCharacterList().getPlayers().size()));
            CalloutWindow tip = RunningGame.field(demo, "tipWindow");
            // The first call-out may not be up at the moment the screen changes, so this waits for
            // a visible tip that has text before comparing.
            game.waitFor(() -> tip.isVisible() && RunningGame.field(tip, "text") != null, 30);

            TiledMap map = RunningGame.field(demo, "map");
            assertEquals(40, (int) map.getProperties().get("width", Integer.class));
            assertEquals(60, (int) map.getProperties().get("height", Integer.class));
            assertEquals(demoCallOut(demo, 1), RunningGame.field(tip, "text"));
            // usesCheckbox being false is how the missing Skip tutorial box is checked.
            assertFalse(RunningGame.field(tip, "usesCheckbox"));
            NewCharacterJobsTest.tapAt(game, Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 3);
            waitForCallOut(game, demo, 2, demoCallOut(demo, 2));

            Expedition.tapHud(game, demo, RunningGame.field(demo, "btnFullScreen"));
            // Two questions must be answered in turn, each with ENTER once waitForConfirm is set,
            // before the main menu appears.
            game.waitFor(() -> (Boolean) RunningGame.field(demo, "waitForConfirm"), 30);
            game.key(Input.Keys.ENTER);
            game.waitFor(() -> (Boolean) RunningGame.field(demo, "waitForConfirm"), 30);
            game.key(Input.Keys.ENTER);
            game.waitFor(() -> RunningGame.screen() instanceof MainMenu, 60);
        } finally {
            game.stop();
            Library.DEMO_MODE = false;
        }
    }

    private static String callOut(CombatActivity screen, int index) {
        // Tutorial objects are keyed by the index as a string, so index 3 looks up "3" among the
        // COMBAT entries.
        return screen.library.getTutorialObjectFromLibrary(TutorialObject.areaTypes.COMBAT, String.valueOf(index)).text;
    }

    private static String demoCallOut(CombatActivity screen, int index) {
        return screen.library.getTutorialObjectFromLibrary(TutorialObject.areaTypes.DEMO, String.valueOf(index)).text;
    }

    private static TutorialObject.actionsRequired waiting(CombatActivity screen) throws Exception {
        // Which player action the current call-out waits for, read from the screen's field.
        return RunningGame.field(screen, "tutorialWaitingForAction");
    }

    private static void waitForCallOut(RunningGame game, CombatActivity screen, int index, String text) throws Exception {
        CalloutWindow tip = RunningGame.field(screen, "tipWindow");
        // All three must hold together, so a tip still showing the previous call-out's text cannot
        // satisfy the wait even after the index has moved on.
        game.waitFor(() -> (Integer) RunningGame.field(screen, "tutorialIndex") == index
                && tip.isVisible() && text.equals(RunningGame.field(tip, "text")), 60);
    }

    /**
     * Taps a grid cell, and again unless the first tap set off the walk (out of a fight one tap
     * walks, and a second one stops the walk); waits until the walk has ended, there or where a
     * fight stopped it.
     */
    private static void walkTo(RunningGame game, CombatActivity screen, int gx, int gy) throws Exception {
        CharacterRenderer player = game.call(() -> ScreenManager.getInstance().getCharacterList().getMainPlayer());
        // The start cell is kept so that the wait below can tell whether the player moved at all;
        // a tap that set off no walk leaves the position unchanged, and the wait then runs out
        // after 90 seconds.
        float x = player.getGridX(), y = player.getGridY();
        Expedition.tapGrid(game, screen, gx, gy);
        // The pause gives the first tap time to put the player in MOVING before the mode is read.
        Thread.sleep(300);
        if (game.call(() -> player.getMode() != CharacterRenderer.tapSelectionModes.MOVING)) Expedition.tapGrid(game, screen, gx, gy);
        game.waitFor(() -> (player.getGridX() != x || player.getGridY() != y)
                && player.getMode() != CharacterRenderer.tapSelectionModes.MOVING && !screen.anythingGoingOn(), 90);
    }

    /**
     * In the demo the death screen offers only "Back to Main Menu", centred, and a
     * tap anywhere on that button, here near its left end, leads back to the main menu.
     */
    @Test
    public void theDemosDeathScreenButtonLeadsToTheMenuWhereverItIsTapped() throws Exception {
        Library.DEMO_MODE = true;
        RunningGame game = RunningGame.start();
        try {
            startTheDemo(game);
            DeathScreen death = ObjectsAndDeathJobsTest.mainCharacterDies(game);
            Sprite back = RunningGame.field(death, "btnDie");
            // placed by the screen's first frame
            game.waitFor(() -> back.getX() > 0, 10);
            game.run(() -> {
                Rectangle r = back.getBoundingRectangle();
                // The rectangle's y counts up from the bottom while touch takes y from the top, so
                // y is flipped: a button whose middle is at 100 in a 720-high window is touched at
                // 620, and x is a tenth of the way across.
                RunningGame.touch((int) (r.x + r.width * 0.1f), Gdx.graphics.getHeight() - (int) (r.y + r.height / 2));
            });
            game.waitFor(() -> RunningGame.screen() instanceof MainMenu, 30);
        } finally {
            game.stop();
            Library.DEMO_MODE = false;
        }
    }

    /** The main menu's demo button, and the demo's map. */
    private static void startTheDemo(RunningGame game) throws Exception {
        MainMenu menu = game.answerGraphicsQuestion();
        game.tap(menu.demoButton);
        // Allows up to 90 seconds for the demo map to load into a CombatActivity.
        game.waitFor(() -> RunningGame.screen() instanceof CombatActivity, 90);
    }
}
