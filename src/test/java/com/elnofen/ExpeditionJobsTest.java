package com.elnofen;

import com.badlogic.gdx.Input;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 21, 22 (walk, fog, camp), 25 (back to town) and 27/28 on the map, from a new game. */
public class ExpeditionJobsTest {

    private static CharacterRenderer leader() {
        return ScreenManager.getInstance().getCharacterList().getExpeditionPlayers().get(0);
    }

    /** The leader's grid cell (on the render thread). */
    private static int[] at() {
        return new int[]{(int) leader().getGridX(), (int) leader().getGridY()};
    }

    private static int uncovered(int[][] fog) {
        int n = 0;
        for (int[] row : fog) for (int v : row) if (v == 1) n++;
        return n;
    }

    /** A cell the party may step on: on the map, uncovered, passable and not the way out. */
    private static boolean open(CombatActivity map, int x, int y) throws Exception {
        int[][] fog = RunningGame.field(map, "mapFog");
        GridSelectionStack stack = RunningGame.field(map, "selectionStack");
        float gateX = RunningGame.field(map, "gateX"), gateY = RunningGame.field(map, "gateY");
        return y >= 0 && y < fog.length && x >= 0 && x < fog[0].length && fog[y][x] == 1
                && stack.isCellPassable(x, y) && !(x == gateX && y == gateY);
    }

    /** How far a cell is from the monsters (counted up to 12) and, after that, from the gate. */
    private static double score(CombatActivity map, int x, int y) throws Exception {
        double monsters = 12;
        for (CharacterRenderer c : ScreenManager.getInstance().getCharacterList().getAllOnCombatScreen())
            if (!c.isPlayerControlled()) monsters = Math.min(monsters, Math.hypot(x - c.getGridX(), y - c.getGridY()));
        float gateX = RunningGame.field(map, "gateX"), gateY = RunningGame.field(map, "gateY");
        return monsters * 1000 + Math.hypot(x - gateX, y - gateY);
    }

    /**
     * Job 21/22: the party stands on the generated map with the fog lifted around it; an arrow key
     * walks it one step, a click a few more, the fog lifts as it goes; camp is made (the lone
     * character keeps watch if rested, else sleeps) and broken again.
     */
    @Test
    public void walkByClickAndKeysLiftsTheFogAndCampIsMade() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            CombatActivity map = Expedition.toMap(game, "FIGHTER");
            int[][] fog = RunningGame.field(map, "mapFog");
            int[] start = game.call(ExpeditionJobsTest::at);
            assertEquals(1, fog[start[1]][start[0]]);
            int uncoveredAtStart = game.call(() -> uncovered(fog));

            // one step by an arrow key onto an open neighbour, then a click on an uncovered cell
            // a few steps on where a camp fits; both as far from monsters (and the gate) as may be
            int[][] steps = {{0, 1}, {0, -1}, {-1, 0}, {1, 0}};
            int[] keys = {Input.Keys.DPAD_UP, Input.Keys.DPAD_DOWN, Input.Keys.DPAD_LEFT, Input.Keys.DPAD_RIGHT};
            int step = game.call(() -> {
                int best = -1;
                for (int i = 0; i < 4; i++)
                    if (open(map, start[0] + steps[i][0], start[1] + steps[i][1])
                            && (best < 0 || score(map, start[0] + steps[i][0], start[1] + steps[i][1]) > score(map, start[0] + steps[best][0], start[1] + steps[best][1])))
                        best = i;
                return best;
            });
            int[] next = {start[0] + steps[step][0], start[1] + steps[step][1]};
            game.key(keys[step]);
            game.waitFor(() -> Arrays.equals(next, at()), 10);
            Thread.sleep(1000);

            GridSelectionStack stack = RunningGame.field(map, "selectionStack");
            int[] target = game.call(() -> {
                int[] best = null;
                for (int x = next[0] - 3; x <= next[0] + 3; x++)
                    for (int y = next[1] - 3; y <= next[1] + 3; y++)
                        if (Math.max(Math.abs(x - next[0]), Math.abs(y - next[1])) >= 2 && open(map, x, y) && stack.canCampInSquare(x, y, 1)
                                && (best == null || score(map, x, y) > score(map, best[0], best[1])))
                            best = new int[]{x, y};
                return best;
            });
            Expedition.tapGrid(game, map, target[0], target[1]);
            game.waitFor(() -> Arrays.equals(target, at()), 20);
            assertTrue(game.call(() -> uncovered(fog)) > uncoveredAtStart);

            // camp (C, then Enter makes it on the leader's square), then C breaks it
            Thread.sleep(1000);
            game.key(Input.Keys.C);
            game.key(Input.Keys.ENTER);
            game.waitFor(() -> RunningGame.field(map, "campMode"), 10);
            // a rested character sits on watch, a tired one sleeps in the tent
            assertTrue(game.call(() -> leader().campPosition == 0 && (leader().onCampWatch || leader().stats.sleepStatus == 2)));
            game.key(Input.Keys.C);
            game.waitFor(() -> !(Boolean) RunningGame.field(map, "campMode"), 10);
            assertTrue(game.call(() -> leader().campPosition == -1 && !leader().onCampWatch && leader().stats.sleepStatus == 0));
        } finally {
            game.stop();
        }
    }

    /** The map as a save keeps it: the party's place, the fog and the id grids. */
    private static String mapState(RunningGame game) throws Exception {
        return game.call(() -> {
            CombatActivity map = (CombatActivity) RunningGame.screen();
            StringBuilder state = new StringBuilder("party at " + leader().getGridX() + "," + leader().getGridY());
            state.append("; fog ").append(Arrays.deepHashCode((int[][]) RunningGame.field(map, "mapFog")));
            GridSelectionStack stack = RunningGame.field(map, "selectionStack");
            for (String name : new String[]{"groundIdGrid", "surfaceIdGrid", "wallIdGrid", "objectsIdGrid", "roomNumberGrid"}) {
                int[][] grid = RunningGame.field(stack, name);
                int[][] copy = new int[grid.length][];
                for (int x = 0; x < grid.length; x++) {
                    copy[x] = grid[x].clone();
                    // the map file keeps no 515 marker off the ground layer (TmxMapWriter)
                    if (!name.equals("groundIdGrid"))
                        for (int y = 0; y < copy[x].length; y++) if (copy[x][y] == 515) copy[x][y] = 0;
                }
                state.append("; ").append(name).append(' ').append(grid.length).append('x').append(grid[0].length)
                        .append(' ').append(Arrays.deepHashCode(copy));
            }
            state.append("; interact ").append(Arrays.deepHashCode((String[][]) RunningGame.field(stack, "interactGrid")));
            return state.toString();
        });
    }

    /** Jobs 27 and 28 on the map: F1 saves it, and the continue button loads back the same map. */
    @Test
    public void aSaveOnTheMapLoadsBackTheSameMap() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            CombatActivity map = Expedition.toMap(game, "FIGHTER");
            game.key(Input.Keys.F1);
            game.waitFor(() -> (Float) RunningGame.field(map, "lastAutoSaveTime") > 200f, 30);
            String saved = mapState(game);
            game.stop();

            game = RunningGame.restart();
            MainMenu menu = (MainMenu) game.call(RunningGame::screen);
            game.waitFor(() -> menu.resumeButton.getStage() != null, 10);
            game.tap(menu.resumeButton);
            game.waitFor(() -> RunningGame.screen() instanceof CombatActivity, 120);
            Thread.sleep(2000);
            assertEquals(saved, mapState(game));
        } finally {
            game.stop();
        }
    }

    /**
     * Job 25: walking onto the gate leads back through LoadTown to the town; the character is back
     * in town and keeps the experience the exploring gave (more on the way to the gate).
     */
    @Test
    public void theGateLeadsBackToTownWithTheExperienceKept() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            CombatActivity map = Expedition.toMap(game, "FIGHTER");
            CharacterRenderer player = game.call(ExpeditionJobsTest::leader);
            int xpBefore = game.call(() -> player.stats.experience);
            float gateX = RunningGame.field(map, "gateX"), gateY = RunningGame.field(map, "gateY");
            Expedition.tapGrid(game, map, (int) gateX, (int) gateY);
            game.waitFor(() -> RunningGame.screen() instanceof TownActivity, 120);
            Thread.sleep(1000);

            assertFalse(game.call(player::isOnExpedition));
            assertTrue(game.call(() -> ScreenManager.getInstance().getCharacterList().getPlayers().contains(player)));
            int xp = game.call(() -> player.stats.experience);
            assertTrue(xpBefore > 0);
            assertTrue(xp >= xpBefore);
        } finally {
            game.stop();
        }
    }
}
