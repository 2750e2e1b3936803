package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Objects and death, played on the generated map of a new game's first expedition: a trapped crate
 * the map holds and the loot a slain monster leaves are containers the party opens and takes
 * from; the main character's death shows the death screen, which leads back to the main menu.
 * One game plays them all, the death last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ObjectsAndDeathJobsTest {

    private static RunningGame game;
    private static CombatActivity map;

    @BeforeClass
    public static void startOnTheMap() throws Exception {
        game = RunningGame.start();
        // a map that holds what the jobs below need: crates with loot and doors far from its monsters
        Expedition.toGate(game, "FIGHTER");
        map = Expedition.throughGate(game, (TownActivity) game.call(RunningGame::screen), 7L);
    }

    @AfterClass
    public static void stop() throws Exception {
        if (game != null) game.stop();
    }

    /**
     * A crate the generator placed, trapped as the game rolls a container's guard: the
     * party beside it detects the trap, then disarms it (or springs it), then opens the crate and
     * takes its loot.
     */
    @Test
    public void job23TrappedCrateIsDetectedThenDisarmedThenItsLootTaken() throws Exception {
        ObjectList objects = RunningGame.field(map, "objects");
        GridSelectionStack grid = RunningGame.field(map, "selectionStack");
        CharacterRenderer player = game.call(() -> ScreenManager.getInstance().getCharacterList().getMainPlayer());
        int wits = player.stats.intelligence;
        int[] crate = game.call(() -> {
            int[] found = null;
            for (ObjectItem o : objects.getContainers())
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                    if (o.mapTileId.equals("466") && !objects.getContainerOnlyItems(o).isEmpty() && grid.canMoveToCell(player, o.gridX + d[0], o.gridY + d[1], o.gridX, o.gridY, false, true) && farFromMonsters(o.gridX, o.gridY)
                            && (found == null || grid.getInteract(o.gridX, o.gridY).matches("[TPE].*")))
                        found = new int[]{o.gridX, o.gridY, o.gridX + d[0], o.gridY + d[1]};
            if (found == null) return null;
            // an unlocked trap, rolled as the map screen rolls the guard of each crate it sets up
            String guard = grid.getInteract(found[0], found[1]);
            while (!guard.matches("[TPE].*"))
                guard = ScreenManager.getInstance().getLibrary().getRandomObjectInteract(466, 1);
            grid.setInteractGrid(found[0], found[1], guard);
            // the party stands beside it, sharp enough to find and disarm the trap for sure
            player.stats.intelligence = 80;
            player.setGridX(found[2]);
            player.setGridY(found[3]);
            map.discoverMap(found[2], found[3], player.stats.sightDistance, false);
            map.centerScreen(player);
            return found;
        });
        assertNotNull(crate);
        int carried = game.call(() -> player.getInventory().size());
        int loot = game.call(() -> objects.getContainerOnlyItems(objects.getContainer(crate[0], crate[1])).size());
        assertTrue(loot > 0);
        Thread.sleep(500);
        Expedition.tapGrid(game, map, crate[0], crate[1]);
        game.waitFor(() -> grid.getObjectDetected(crate[0], crate[1]), 10);
        Thread.sleep(500);
        Expedition.tapGrid(game, map, crate[0], crate[1]);
        game.waitFor(() -> grid.getTrapType(crate[0], crate[1]).equals(""), 10);
        Thread.sleep(500);
        Expedition.tapGrid(game, map, crate[0], crate[1]);
        game.waitFor(() -> RunningGame.field(map, "conDialog") != null && ((ContainerWindow) RunningGame.field(map, "conDialog")).isVisible(), 20);
        ContainerWindow window = RunningGame.field(map, "conDialog");
        game.waitFor(() -> window.takeAllButton.getStage() != null, 10);
        game.tap(window.takeAllButton);
        game.waitFor(() -> !window.isVisible(), 10);

        assertEquals(carried + loot, (int) game.call(() -> player.getInventory().size()));
        assertEquals(0, (int) game.call(() -> objects.getContainerOnlyItems(objects.getContainer(crate[0], crate[1])).size()));
        game.run(() -> player.stats.intelligence = wits);
    }

    /** The loot bag of a slain monster, opened on the map, its loot taken into the inventory. */
    @Test
    public void job23LootOfASlainMonsterIsTakenFromItsContainer() throws Exception {
        ObjectList objects = RunningGame.field(map, "objects");
        CharacterRenderer player = game.call(() -> ScreenManager.getInstance().getCharacterList().getMainPlayer());
        // the map's monster comes up beside the party and is slain there, as a lethal hit does
        int[] spot = game.call(() -> {
            GridSelectionStack grid = RunningGame.field(map, "selectionStack");
            CharacterRenderer monster = null;
            for (CharacterRenderer c : ScreenManager.getInstance().getCharacterList().getAllOnCombatScreen())
                if (!c.isPlayerControlled()) monster = c;
            int px = (int) player.getGridX(), py = (int) player.getGridY();
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                if (grid.canMoveToCell(player, px + d[0], py + d[1], px, py, false, true)) {
                    monster.setGridX(px + d[0]);
                    monster.setGridY(py + d[1]);
                    monster.stats.reduceHealth(1000, 1000, null, false, false);
                    monster.stats.reduceHealth(1000, 1000, null, false, false);
                    return new int[]{px + d[0], py + d[1]};
                }
            return null;
        });
        assertNotNull(spot);
        // the party steps onto the spot (time on the map runs from the first step), where the
        // slain monster has left its loot in a bag
        Expedition.tapGrid(game, map, spot[0], spot[1]);
        game.waitFor(() -> objects.getContainer(spot[0], spot[1]) != null, 20);
        ObjectItem bag = game.call(() -> objects.getContainer(spot[0], spot[1]));
        int loot = game.call(() -> objects.getContainerOnlyItems(bag).size());
        assertTrue(loot > 0);
        java.util.List<String> ids = game.call(() -> {
            java.util.List<String> all = new java.util.ArrayList<>();
            all.add(bag.id);
            for (ObjectItem o : objects.getContainerOnlyItems(bag)) all.add(o.id);
            return all;
        });
        int carried = game.call(() -> player.getInventory().size());
        // a tap on the bag walks the party onto it and opens it (O opens what lies underfoot)
        if (onSpot(player, spot, 5)) game.key(Input.Keys.O);
        else Expedition.tapGrid(game, map, spot[0], spot[1]);
        game.waitFor(() -> RunningGame.field(map, "conDialog") != null && ((ContainerWindow) RunningGame.field(map, "conDialog")).isVisible(), 20);
        assertTrue(onSpot(player, spot, 1));
        ContainerWindow window = RunningGame.field(map, "conDialog");
        game.waitFor(() -> window.takeAllButton.getStage() != null, 10);
        game.tap(window.takeAllButton);
        game.waitFor(() -> !window.isVisible(), 10);

        assertEquals(carried + loot, (int) game.call(() -> player.getInventory().size()));
        assertNull(game.call(() -> objects.getContainer(spot[0], spot[1])));
        // the bag and its loot are gone from the map's objects by id too
        for (String id : ids) assertNull(game.call(() -> objects.getObjectItem(id)));
    }

    private boolean onSpot(CharacterRenderer player, int[] spot, int seconds) throws Exception {
        try {
            game.waitFor(() -> (int) player.getGridX() == spot[0] && (int) player.getGridY() == spot[1], seconds);
            return true;
        } catch (AssertionError notYet) {
            return false;
        }
    }

    /** The main character dies on the map; the death screen, then the main menu. */
    @Test
    public void job26DeathShowsTheDeathScreenThenTheMainMenu() throws Exception {
        DeathScreen death = mainCharacterDies(game);
        NewCharacterJobsTest.tapSprite(game, RunningGame.field(death, "btnDie"));
        game.waitFor(() -> RunningGame.screen() instanceof MainMenu, 30);
        // the save is left as a game that is over
        assertEquals(GameControl.gameModes.GAME_OVER, game.call(() -> {
            GameLoader loader = ScreenManager.getInstance().getGameLoader();
            return loader.getSavedGameMode(loader.getLastLoadedGameFolder(), "");
        }));
    }

    /**
     * Doors of the map's rooms. The party walks into a closed door, which opens; a locked
     * one stops it, and the party smashes it open.
     */
    @Test
    public void job23WalkedIntoDoorsOpenAndALockedOneIsSmashed() throws Exception {
        GridSelectionStack grid = RunningGame.field(map, "selectionStack");
        CharacterRenderer player = game.call(() -> ScreenManager.getInstance().getCharacterList().getMainPlayer());
        int[][] doors = game.call(() -> {
            // closed doors on the north edge of a cell the party can step into from the south,
            // far from the monsters so that no fight starts there
            java.util.List<int[]> found = new java.util.ArrayList<>();
            for (int x = 1; x < grid.getLayerWidth() - 1; x++)
                for (int y = 1; y < grid.getLayerHeight() - 1; y++)
                    if (grid.isDoorwayNorth(x, y) && grid.isDoorClosed(x, y) && grid.canMoveToCell(player, x, y, x, y - 1, false, true)
                            && farFromMonsters(x, y))
                        found.add(new int[]{x, y});
            return found.toArray(new int[0][]);
        });
        assertTrue(doors.length >= 2);
        int strength = game.call(() -> player.stats.strength);

        // a door that is neither locked nor stuck opens as the party walks into it
        walkInto(grid, player, doors[0], "");
        game.waitFor(() -> grid.isDoorOpen(doors[0][0], doors[0][1]), 10);

        // a locked one does not; the party, strong enough to be sure of it, smashes it open
        walkInto(grid, player, doors[1], "L1");
        Thread.sleep(1500);
        assertTrue(game.call(() -> grid.isDoorClosed(doors[1][0], doors[1][1])));
        assertTrue(RunningGame.<Boolean>field(map, "nearLockedDoor"));
        game.run(() -> player.stats.strength = 30);
        for (int i = 0; i < 5 && game.call(() -> grid.isDoorClosed(doors[1][0], doors[1][1])); i++) {
            game.key(Input.Keys.B);
            Thread.sleep(1500);
        }
        // a corner door smashes to its own corner_door_smashed
        assertTrue(game.call(() -> ScreenManager.getInstance().getLibrary()
                .getMapTileFromLibrary(grid.getCellTileId("walls", doors[1][0], doors[1][1])).type.endsWith("door_smashed")));
        assertEquals("", game.call(() -> grid.getInteract(doors[1][0], doors[1][1])));
        game.run(() -> player.stats.strength = strength);
    }

    /**
     * A floor trap as the generator lays them from level 3 (a fire trap here, on
     * a square beside the party) springs on the one who walks onto it, and is spent.
     */
    @Test
    public void job23WalkingOntoAFloorTrapSpringsIt() throws Exception {
        GridSelectionStack grid = RunningGame.field(map, "selectionStack");
        CharacterRenderer player = game.call(() -> ScreenManager.getInstance().getCharacterList().getMainPlayer());
        int[] spot = game.call(() -> {
            int px = (int) player.getGridX(), py = (int) player.getGridY();
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                if (grid.canMoveToCell(player, px + d[0], py + d[1], px, py, false, true) && grid.getInteract(px + d[0], py + d[1]).equals("")) {
                    grid.setInteractGrid(px + d[0], py + d[1], "JL");
                    return new int[]{px + d[0], py + d[1]};
                }
            return null;
        });
        assertNotNull(spot);
        float health = game.call(() -> player.stats.health);
        Expedition.tapGrid(game, map, spot[0], spot[1]);
        game.waitFor(() -> grid.getInteract(spot[0], spot[1]).equals(""), 20);

        assertTrue(onSpot(player, spot, 5));
        assertTrue(game.call(() -> player.stats.health) < health);
        assertTrue(game.call(() -> map.historyLog.getAll().stream().anyMatch(line -> line.contains("fire trap"))));
    }

    private static boolean farFromMonsters(int x, int y) {
        for (CharacterRenderer c : ScreenManager.getInstance().getCharacterList().getAllOnCombatScreen())
            if (!c.isPlayerControlled() && !c.stats.isDead() && Math.abs(c.getGridX() - x) + Math.abs(c.getGridY() - y) < 16) return false;
        return true;
    }

    /** The party stands south of the door, which is given the guard, and walks north into it. */
    private void walkInto(GridSelectionStack grid, CharacterRenderer player, int[] door, String guard) throws Exception {
        game.run(() -> {
            grid.setInteractGrid(door[0], door[1], guard);
            player.setGridX(door[0]);
            player.setGridY(door[1]);
            map.discoverMap(door[0], door[1], player.stats.sightDistance, false);
            map.centerScreen(player);
        });
        Thread.sleep(500);
        game.key(Input.Keys.DPAD_UP);
    }

    /** The main character takes deadly wounds; the death screen follows. */
    static DeathScreen mainCharacterDies(RunningGame game) throws Exception {
        game.run(() -> {
            CharacterRenderer player = ScreenManager.getInstance().getCharacterList().getMainPlayer();
            player.stats.reduceHealth(1000, 1000, null, false, false);
            player.stats.reduceHealth(1000, 1000, null, false, false);
        });
        game.waitFor(() -> RunningGame.screen() instanceof DeathScreen, 30);
        return (DeathScreen) game.call(RunningGame::screen);
    }
}
