package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.ScreenUtils;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Walk, fog, camp, camera, radar, the way back to town and saving on the map, from a new game. */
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
     * The party stands on the generated map with the fog lifted around it; an arrow key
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

    /** On the map, F1 saves it, and the continue button loads back the same map. */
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
     * Walking onto the gate leads back through LoadTown to the town; the character is back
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

    /** The lines of text in the log pane's texture (read back from GL): runs of rows with ink. */
    private static int paneLines(CombatActivity map) {
        Texture pane = map.historyLog.getLogTexture();
        int buffer = Gdx.gl.glGenFramebuffer();
        Gdx.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, buffer);
        Gdx.gl.glFramebufferTexture2D(GL20.GL_FRAMEBUFFER, GL20.GL_COLOR_ATTACHMENT0, GL20.GL_TEXTURE_2D, pane.getTextureObjectHandle(), 0);
        Pixmap pixels = ScreenUtils.getFrameBufferPixmap(0, 0, pane.getWidth(), pane.getHeight());
        Gdx.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
        Gdx.gl.glDeleteFramebuffer(buffer);
        int lines = 0;
        boolean before = false;
        for (int y = 0; y < pixels.getHeight(); y++) {
            boolean ink = false;
            for (int x = 0; x < pixels.getWidth() && !ink; x++) ink = (pixels.getPixel(x, y) & 0xff) != 0;
            if (ink && !before) lines++;
            before = ink;
        }
        pixels.dispose();
        return lines;
    }

    /**
     * The keys (keypad + as LWJGL3 sends it) and the wheel zoom the camera, shift and an
     * arrow or a drag pan it; the radar in the top right corner shows, a tap on it opens the map
     * view and M closes it. The log pane, at each of its F4 sizes, holds the four entries of a new
     * expedition's log in full (well past the first 100 letters).
     */
    @Test
    public void theCameraZoomsAndPansAndTheRadarOpensTheMap() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            CombatActivity map = Expedition.toMap(game, "FIGHTER");
            // the third size's pane is the narrowest: the long entry wraps onto a second line there
            int[] lines = {4, 4, 5};
            for (int size = 0; size < 3; size++) {
                game.waitFor(() -> !map.historyLog.updated && map.historyLog.getLogTexture() != null, 10);
                assertEquals(lines[size], (int) game.call(() -> paneLines(map)));
                game.key(Input.Keys.F4);
            }
            OrthographicCamera camera = RunningGame.field(map, "camera");
            float zoom = camera.zoom;
            game.key(Input.Keys.NUMPAD_ADD);
            assertTrue(camera.zoom < zoom);
            game.run(() -> Gdx.input.getInputProcessor().scrolled(0f, 1f));
            game.run(() -> Gdx.input.getInputProcessor().scrolled(0f, 1f));
            assertTrue(camera.zoom > zoom);

            float x = camera.position.x, y = camera.position.y;
            game.run(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.SHIFT_LEFT));
            game.key(Input.Keys.DPAD_RIGHT);
            game.run(() -> Gdx.input.getInputProcessor().keyUp(Input.Keys.SHIFT_LEFT));
            assertTrue(camera.position.x > x);
            // a drag to the left and down moves the view to the right and up
            int h = game.call(Gdx.graphics::getHeight), w = game.call(Gdx.graphics::getWidth);
            float x2 = camera.position.x;
            game.run(() -> Gdx.input.getInputProcessor().touchDown(w / 2, h / 2, 0, Input.Buttons.LEFT));
            for (int i = 1; i <= 10; i++) {
                int d = i * 15;
                game.run(() -> Gdx.input.getInputProcessor().touchDragged(w / 2 - d, h / 2 + d, 0));
            }
            game.run(() -> Gdx.input.getInputProcessor().touchUp(w / 2 - 150, h / 2 + 150, 0, Input.Buttons.LEFT));
            assertTrue(camera.position.x > x2 && camera.position.y > y);

            // the radar's middle: 213 right of the top right panel's left edge, 200 over its foot
            float hudWidth = RunningGame.field(map, "hudWidth"), hudHeight = RunningGame.field(map, "hudHeight");
            float uiScale = RunningGame.field(map, "uiScale");
            TextureRegion panel = RunningGame.field(map, "topRightCornerPanelTexture");
            float radarX = hudWidth / 2 - (panel.getRegionWidth() - 213) * uiScale;
            float radarY = hudHeight / 2 - (panel.getRegionHeight() - 200) * uiScale;
            assertTrue(radarX < hudWidth / 2 && radarY < hudHeight / 2);
            Expedition.tapHud(game, map, radarX, radarY);
            assertTrue(RunningGame.field(map, "mapMode"));
            game.key(Input.Keys.M);
            assertFalse(RunningGame.field(map, "mapMode"));
        } finally {
            game.stop();
        }
    }

    /**
     * A party of two (the second hired at the tavern) goes through the gate with a
     * crystal; the return button uses it and leads back through LoadTown to the town, where the
     * loot carried home is still in the pack and the split loot window shares it between the two.
     */
    @Test
    public void theReturnCrystalBringsThePartyHomeToSplitTheLoot() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            Library library = ScreenManager.getInstance().getLibrary();
            CharacterRenderer leader = fighterWithCrystal(game);
            TownActivity town = (TownActivity) game.call(RunningGame::screen);
            CombatActivity map = throughGateWithHireling(game, town);
            assertEquals(2, (int) game.call(() -> ScreenManager.getInstance().getCharacterList().getExpeditionPlayers().size()));
            // the formation: H moves the current character a spot later, G a spot earlier
            CharacterList party = ScreenManager.getInstance().getCharacterList();
            CharacterRenderer current = RunningGame.field(map, "currentCharacter");
            int spot = game.call(() -> party.getCharacterFormationOrder(current));
            game.key(Input.Keys.H);
            if (spot == game.call(() -> party.getCharacterFormationOrder(current))) game.key(Input.Keys.G);
            assertTrue(spot != game.call(() -> party.getCharacterFormationOrder(current)));

            // loot picked up on the way; the return button asks to use the crystal, Enter says yes
            game.run(() -> {
                InventoryItem amber = new InventoryItem(library.getItemFromLibrary("I0105"));
                amber.markAsLoot();
                leader.addToInventory(amber, true);
            });
            TownActivity back = homeByCrystal(game, map);
            // the loot came home in the leader's pack and is offered for the split
            assertEquals(2, back.lootDialog.getCharacters().size());
            assertNotNull(leader.getMatchingInventoryItem("I0105"));
            assertEquals(1, (int) game.call(() -> back.lootDialog.getUniqueLootComplete().size()));
            assertTrue(leader.getInventory(Item.itemTypes.CRYSTAL).isEmpty());
            game.tap(RunningGame.field(back.lootDialog, "btnOK"));
            // with two back, the loot is handed to the merchant for the split when the month ends
            game.waitFor(() -> leader.getMatchingInventoryItem("I0105") == null, 30);
        } finally {
            game.stop();
        }
    }

    /**
     * In the split, a stack of loot put in the house's chest takes the looted copies only: an
     * amber the leader owned before stays in the pack and is not paid for.
     */
    @Test
    public void theChestTakesOnlyTheLootOfAStackAndChargesForIt() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            Library library = ScreenManager.getInstance().getLibrary();
            CharacterRenderer leader = fighterWithCrystal(game);
            TownActivity town = (TownActivity) game.call(RunningGame::screen);
            game.run(() -> {
                library.houseType = TownActivity.houseTypes.HOUSE;
                leader.addToInventory(new InventoryItem(library.getItemFromLibrary("I0105")), true);
            });
            // a hireling from the tavern goes along, so that the loot is split
            CombatActivity map = throughGateWithHireling(game, town);

            // two ambers picked up on the way, then home by the crystal
            String[] looted = game.call(() -> {
                String[] ids = new String[2];
                for (int i = 0; i < 2; i++) {
                    InventoryItem amber = new InventoryItem(library.getItemFromLibrary("I0105"));
                    amber.markAsLoot();
                    leader.addToInventory(amber, true);
                    ids[i] = amber.getId();
                }
                return ids;
            });
            TownActivity back = homeByCrystal(game, map);
            SplitLootWindow split = back.lootDialog;
            Actor chest = RunningGame.field(split, "btnChest");
            game.waitFor(() -> chest.getStage() != null, 10);
            int own = game.call(() -> leader.countInventoryInstancesNoLoot("I0105", false, false));
            assertTrue(own > 0);

            // the amber stack is picked and put in the chest
            int each = game.call(() -> {
                split.selectedInventoryId = looted[0];
                split.needRefresh = true;
                return Math.max(1, (int) (leader.getInventoryItem(looted[0]).getPrice() * (float) RunningGame.field(split, "costRatio")));
            });
            game.waitFor(() -> !split.needRefresh, 10);
            game.tap(chest);
            assertEquals(2, (int) game.call(() -> library.storedItems.getInventoryCompleteByLibraryId("I0105", -1).size()));
            assertEquals(own, (int) game.call(() -> leader.countInventoryInstances("I0105", false, false)));
            assertEquals(2 * each, split.getPlayerDeduction());
        } finally {
            game.stop();
        }
    }

    /** The gate's list of worlds, shown again on a second visit, loads no second copy of a world's picture. */
    @Test
    public void aSecondVisitToTheGateLoadsNoWorldPictureAgain() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            Expedition.toGate(game, "FIGHTER");
            TownActivity town = (TownActivity) game.call(RunningGame::screen);
            GateSelectDialog gate = Expedition.openGate(game, town);
            int textures = game.call(Texture::getNumManagedTextures);
            game.tap(RunningGame.field(gate, "btnCancel"));
            game.waitFor(() -> !gate.isVisible(), 10);
            assertEquals(gate, Expedition.openGate(game, town));
            assertEquals(textures, (int) game.call(Texture::getNumManagedTextures));
        } finally {
            game.stop();
        }
    }

    /** A fighter at the gate, with money to hire and a return crystal in the pack. */
    static CharacterRenderer fighterWithCrystal(RunningGame game) throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer leader = Expedition.toGate(game, "FIGHTER");
        game.run(() -> {
            library.money = 1000;
            leader.addToInventory(new InventoryItem(library.getItemFromLibrary("I0101")), true);
        });
        return leader;
    }

    /** From the gate to the tavern, where a hireling joins, and back through the gate with both. */
    static CombatActivity throughGateWithHireling(RunningGame game, TownActivity town) throws Exception {
        TownJobsTest.tapSprite(game, town, "btnBack");
        Expedition.tipsOff(game, town);
        for (int i = 0; i < 3 && town.currentBuilding == null; i++) {
            TownJobsTest.tapBuilding(game, town, "tavern");
            TownJobsTest.tapBuilding(game, town, "tavern");
        }
        game.waitFor(() -> town.currentBuilding != null && town.currentBuilding.name.equals("tavern"), 10);
        for (int i = 0; i < 5; i++) game.run(() -> {});
        ActivityListItem recruit = null;
        for (int i = 0; i < town.numAlis; i++) if (town.ali[i].getActivity() == CharacterStats.activities.RECRUIT) recruit = town.ali[i];
        game.key(Input.Keys.A);
        TownJobsTest.tapAt(game, recruit.getX() + recruit.getWidth() / 2, recruit.getY() + recruit.getHeight() / 2);
        Expedition.tipsOff(game, town);
        game.key(Input.Keys.ENTER);
        game.key(Input.Keys.ENTER);
        assertEquals(2, (int) game.call(() -> town.characters.getPlayers().size()));
        TownJobsTest.tapSprite(game, town, "btnBack");
        Expedition.tipsOff(game, town);
        for (int i = 0; i < 3 && town.currentBuilding == null; i++) {
            TownJobsTest.tapBuilding(game, town, "gate_sign");
            TownJobsTest.tapBuilding(game, town, "gate_sign");
        }
        game.waitFor(() -> town.currentBuilding != null && town.currentBuilding.name.equals("gate_sign"), 10);
        Thread.sleep(800);
        CalloutWindow tip = RunningGame.field(town, "tipWindow");
        if (game.call(tip::isVisible)) NewCharacterJobsTest.tapCheckbox(game, tip, false);
        Thread.sleep(300);
        // the hireling, second in the town's list, is dragged onto the gate's second slot
        Expedition.slot(game, town, 1, 1);
        return Expedition.throughGate(game, town, null);
    }

    /** The return button asks to use the crystal, Enter says yes; home, the split of the loot opens. */
    static TownActivity homeByCrystal(RunningGame game, CombatActivity map) throws Exception {
        Rectangle button = game.call(() -> ((Sprite) RunningGame.field(map, "btnReturn")).getBoundingRectangle());
        assertTrue(RunningGame.field(map, "btnReturnEnabled"));
        Expedition.tapHud(game, map, button.x + button.width / 2, button.y + button.height / 2);
        game.key(Input.Keys.ENTER);
        game.waitFor(() -> RunningGame.screen() instanceof TownActivity, 120);
        TownActivity back = (TownActivity) game.call(RunningGame::screen);
        game.waitFor(() -> back.lootDialog != null && back.lootDialog.isVisible(), 30);
        return back;
    }
}
