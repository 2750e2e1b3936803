package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The party walks up to the monster of the generated map, and the fight that starts runs
 * turn by turn from the player's keys and taps, the monster acting on its own, until it dies and
 * leaves its loot; a mage's spells hurt a monster and blind it for its turn; the fight's log shows
 * the same lines each time it is formatted, and an expanding effect fades in as it grows.
 */
public class CombatJobsTest {

    @Test
    public void aMonsterMetOnTheMapIsFoughtTurnByTurnToItsDeath() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            CombatActivity map = Expedition.toMap(game, "FIGHTER");
            CharacterList everyone = ScreenManager.getInstance().getCharacterList();
            CharacterRenderer hero = everyone.getMainPlayer();
            GridSelectionStack grid = RunningGame.field(map, "selectionStack");
            // one with room around it to be met in sight
            CharacterRenderer monster = game.call(() -> {
                for (CharacterRenderer c : everyone.getAllOnCombatScreen()) {
                    if (!c.isPlayerControlled() && spotInSight(grid, hero, c) != null) return c;
                }
                return null;
            });
            assertNotNull(monster);
            // the monster stands drawn on the map before it has ever acted
            assertNotNull(game.call(monster::getTextureRegion));
            int experience = hero.stats.experience;

            meetMonster(game, map, hero, monster);
            assertTrue((Boolean) RunningGame.field(map, "combatMode"));
            assertTrue(monster.inCombat);

            // a bow from the pack takes the torch's place; a shot from where the hero stands
            assertTrue(heroesTurn(game, map, hero));
            Weapon bow = ScreenManager.getInstance().getLibrary().getWeaponFromLibrary("W0012");
            String torch = hero.getWeapon("primary_weapon").UID;
            game.run(() -> {
                hero.moveWeaponToInventory("primary_weapon");
                hero.addToInventory(bow, false);
                hero.equipInventoryItem(bow.UID);
            });
            Thread.sleep(1000);
            game.key(Input.Keys.A);
            assertEquals(CharacterRenderer.tapSelectionModes.RANGED_TARGET, hero.getMode());
            // from beside it round a corner the monster is out of sight: the hero stands off first
            game.waitFor(() -> RunningGame.field(hero, "selectionShown"), 10);
            if (game.call(() -> grid.checkTargetGrid((int) monster.getGridX(), (int) monster.getGridY())) == GridSelectionStack.selectionType.NOTHING) {
                standInSight(game, map, hero, monster);
                game.key(Input.Keys.A);
                game.waitFor(() -> RunningGame.field(hero, "selectionShown"), 10);
            }
            tapTwice(game, map, monster);
            game.waitFor(() -> logHas(map, "range attacks"), 30);
            endTurn(game, map, hero);

            // a turn spent in a defensive position
            if (heroesTurn(game, map, hero)) {
                Expedition.tapHud(game, map, RunningGame.field(map, "btnDefend"));
                game.waitFor(() -> logHas(map, "defensive position"), 10);
            }

            // second wind from the abilities panel (S), on himself: stamina back
            if (heroesTurn(game, map, hero)) {
                float stamina = hero.stats.stamina;
                cast(game, map, hero, "B0081", hero);
                // its effect resolves once the sparkle has played and the hero may act again
                game.waitFor(() -> logHas(map, "uses [Color:0000FFFF]second wind") && hero.getMode() == CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 30);
                // its one use in a fight is spent, and the stamina it gives back is there (up to the limit)
                assertEquals(0, hero.stats.getAbility("B0081").getNumUsesLeft());
                assertEquals(Math.min(hero.stats.limitStamina, stamina + hero.stats.maxStamina * 0.25f), hero.stats.stamina, 1f);
                endTurn(game, map, hero);
            }

            // the torch in hand again, blows until the monster falls; it fights back meanwhile
            game.run(() -> {
                hero.moveWeaponToInventory(hero.getWeapon("primary_weapon") != null ? "primary_weapon" : "secondary_weapon");
                hero.equipInventoryItem(torch);
            });
            for (int turn = 0; turn < 15 && heroesTurn(game, map, hero); turn++) {
                if (Math.abs(monster.getGridX() - hero.getGridX()) > 1 || Math.abs(monster.getGridY() - hero.getGridY()) > 1) {
                    int sx = (int) Math.signum(hero.getGridX() - monster.getGridX()), sy = (int) Math.signum(hero.getGridY() - monster.getGridY());
                    Expedition.tapGrid(game, map, (int) monster.getGridX() + sx, (int) monster.getGridY() + sy);
                    Thread.sleep(600);
                    Expedition.tapGrid(game, map, (int) monster.getGridX() + sx, (int) monster.getGridY() + sy);
                    Thread.sleep(3000);
                    heroesTurn(game, map, hero);
                }
                game.key(Input.Keys.A);
                if (hero.getMode() == CharacterRenderer.tapSelectionModes.MELEE_TARGET) {
                    int before = game.call(() -> logCount(map, "melee attacks"));
                    tapTwice(game, map, monster);
                    game.waitFor(() -> logCount(map, "melee attacks") > before, 30);
                }
                if (!monster.stats.isDead()) endTurn(game, map, hero);
            }

            game.waitFor(() -> monster.stats.isDead() && monster.handledDeath, 30);
            assertTrue(logHas(map, "DIES"));
            assertTrue(hero.stats.experience > experience);
            // what it carried lies in a bag where it fell
            ObjectList objects = RunningGame.field(map, "objects");
            ObjectItem bag = game.call(() -> objects.getContainer((int) monster.getGridX(), (int) monster.getGridY()));
            assertNotNull(bag);
            assertTrue(game.call(() -> objects.getContainerItems(bag).size()) > 0);
        } finally {
            game.stop();
        }
    }

    @Test
    public void aMagesSpellsHurtAMonsterAndBlindItForItsTurns() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            CombatActivity map = Expedition.toMap(game, "MAGE");
            CharacterList everyone = ScreenManager.getInstance().getCharacterList();
            CharacterRenderer hero = everyone.getMainPlayer();
            // the mage's spells, chosen at its creation
            assertTrue(hero.stats.hasAbility("B0001"));
            assertTrue(hero.stats.hasAbility("B0002"));
            GridSelectionStack grid = RunningGame.field(map, "selectionStack");
            // one with room around it to be met in sight
            CharacterRenderer monster = game.call(() -> {
                for (CharacterRenderer c : everyone.getAllOnCombatScreen()) {
                    if (!c.isPlayerControlled() && spotInSight(grid, hero, c) != null) return c;
                }
                return null;
            });
            meetMonster(game, map, hero, monster);
            assertTrue(heroesTurn(game, map, hero));

            // prismatic lights (S, picked, tapped on the monster): it is hurt and blinded
            float health = monster.stats.health;
            cast(game, map, hero, "B0002", monster);
            game.waitFor(() -> logHas(map, "[Color:0000FFFF]prismatic lights"), 30);
            game.waitFor(() -> monster.stats.health < health || monster.stats.isDead(), 30);
            game.waitFor(() -> monster.stats.isBlind() || monster.stats.isDead(), 30);
            endTurn(game, map, hero);

            // the blindness has run out with the monster's turn; a magic missile hurts it again (or misses)
            if (heroesTurn(game, map, hero) && !monster.stats.isDead()) {
                assertTrue(!monster.stats.isBlind());
                float before = monster.stats.health;
                int misses = game.call(() -> logCount(map, "miss[]"));
                cast(game, map, hero, "B0001", monster);
                game.waitFor(() -> logHas(map, "[Color:0000FFFF]magic missile"), 30);
                game.waitFor(() -> monster.stats.health < before || monster.stats.isDead() || logCount(map, "miss[]") > misses, 30);
            }
        } finally {
            game.stop();
        }
    }

    @Test
    public void theLogShowsTheSameLinesEachTimeItIsFormatted() {
        HeadlessApplication app = Headless.start();
        try {
            HistoryLogObject log = new HistoryLogObject();
            log.init(new BitmapFont(), 1f, 300f, 60f);
            for (int i = 1; i <= 20; i++) log.add("The monster hits for " + i + " damage.");
            log.formatHistoryLog();
            String shown = log.displayedHistoryLog;
            assertTrue(shown, shown.endsWith("20 damage."));
            // as after the next entry of the fight
            log.formatHistoryLog();
            assertEquals(shown, log.displayedHistoryLog);
        } finally {
            app.exit();
        }
    }

    @Test
    public void anExpandingEffectFadesInAsItGrows() {
        Effect library = new Effect();
        library.cycleType = Effect.cycleTypes.FADEIN;
        Effect burst = new Effect();
        library.copyEffect(burst);
        burst.startExpandingAnimation(null, 1f, 5, 5, 5, 5, 1f, false, 0f, 2, true, false, null,
                CharacterRenderer.tapSelectionModes.NOTHING, null, null, false, "", "");
        assertEquals(0f, burst.opacity, 0f);
        // the first tick shows it as it starts, the second moves it on a frame
        burst.decrementCountdown(0.1f, 1f);
        burst.decrementCountdown(0.1f, 1f);
        assertTrue(String.valueOf(burst.opacity), burst.opacity > 0f && burst.opacity < 1f);
    }

    /** S opens the abilities panel; the ability is picked with the arrow keys and Enter and tapped on the target. */
    private static void cast(RunningGame game, CombatActivity map, CharacterRenderer hero, String ability, CharacterRenderer target) throws Exception {
        game.key(Input.Keys.S);
        AbilitiesPanel panel = RunningGame.field(map, "abPanel");
        // down each column and back up, then left to the next one (the panel grows leftwards)
        int rows = RunningGame.field(panel, "buttonsPerColumn");
        for (int i = 0; i < 3 * (2 * rows - 1) && !game.call(panel::getSelectedAbility).equals(ability); i++) {
            int step = i % (2 * rows - 1);
            game.key(step < rows - 1 ? Input.Keys.DPAD_DOWN : step < 2 * rows - 2 ? Input.Keys.DPAD_UP : Input.Keys.DPAD_LEFT);
        }
        game.key(Input.Keys.ENTER);
        assertEquals(CharacterRenderer.tapSelectionModes.SPELL_TARGET, hero.getMode());
        tapTwice(game, map, target);
    }

    /** The party is put a few steps from the monster, in its room and sight, and walks up to it a tap at a time. */
    private static void meetMonster(RunningGame game, CombatActivity map, CharacterRenderer hero, CharacterRenderer monster) throws Exception {
        GridSelectionStack grid = RunningGame.field(map, "selectionStack");
        int[] spot = standInSight(game, map, hero, monster);
        // then walks up to it a tap at a time
        int[] next = game.call(() -> nearestPassable(grid, (int) hero.getGridX(), (int) hero.getGridY(), 1, (int) monster.getGridX(), (int) monster.getGridY()));
        spot[0] = next[0];
        spot[1] = next[1];
        for (int step = 0; step < 8 && !(Boolean) RunningGame.field(map, "combatMode"); step++) {
            closeTip(game, map);
            int[] leg = game.call(() -> nearestPassable(grid, (int) hero.getGridX(), (int) hero.getGridY(), 5, spot[0], spot[1]));
            Expedition.tapGrid(game, map, leg[0], leg[1]);
            Thread.sleep(1000);
            game.waitFor(() -> (Boolean) RunningGame.field(map, "combatMode") || hero.getMode() != CharacterRenderer.tapSelectionModes.MOVING, 30);
            Thread.sleep(1000);
        }
    }

    /** The hero is put on spotInSight; the spot is given back. */
    private static int[] standInSight(RunningGame game, CombatActivity map, CharacterRenderer hero, CharacterRenderer monster) throws Exception {
        GridSelectionStack grid = RunningGame.field(map, "selectionStack");
        int[] spot = game.call(() -> spotInSight(grid, hero, monster));
        game.run(() -> {
            hero.setGridX(spot[0]);
            hero.setGridY(spot[1]);
            ScreenManager.getInstance().getLibrary().getRenderer().updateOneCharacterPosition(hero);
            map.centerScreen(hero);
        });
        return spot;
    }

    /** A free spot in the monster's room and sight, two to four steps from it, the nearest to the hero; null if none. */
    private static int[] spotInSight(GridSelectionStack grid, CharacterRenderer hero, CharacterRenderer monster) {
        int[] best = null;
        int mx = (int) monster.getGridX(), my = (int) monster.getGridY();
        for (int x = mx - 4; x <= mx + 4; x++) {
            for (int y = my - 4; y <= my + 4; y++) {
                int d = Math.abs(x - mx) + Math.abs(y - my);
                if (d < 2 || d > 4 || !grid.isCellPassable(x, y)
                        || grid.getRoomNumber(x, y) != grid.getRoomNumber(mx, my)
                        || grid.blockedLight(mx, my, x, y, true, false) > 0) continue;
                int away = d * 1000 + (int) (Math.abs(x - hero.getGridX()) + Math.abs(y - hero.getGridY()));
                if (best == null || away < best[2]) best = new int[]{x, y, away};
            }
        }
        return best;
    }

    /** Waits for the hero's turn (true) or the end of the fight (false); a tip is put away. */
    private static boolean heroesTurn(RunningGame game, CombatActivity map, CharacterRenderer hero) throws Exception {
        game.waitFor(() -> !(Boolean) RunningGame.field(map, "combatMode")
                || RunningGame.field(map, "currentCharacter") == hero && hero.getMode() == CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, 60);
        closeTip(game, map);
        return RunningGame.field(map, "combatMode");
    }

    private static void closeTip(RunningGame game, CombatActivity map) throws Exception {
        CalloutWindow tip = RunningGame.field(map, "tipWindow");
        if (game.call(tip::isVisible)) {
            NewCharacterJobsTest.tapCheckbox(game, tip, true);
            Thread.sleep(300);
        }
    }

    /** X: the turn ends (with a defend when the hero still may), unless it has ended on its own. */
    private static void endTurn(RunningGame game, CombatActivity map, CharacterRenderer hero) throws Exception {
        game.waitFor(() -> hero.getMode() == CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT
                || RunningGame.field(map, "currentCharacter") != hero || !(Boolean) RunningGame.field(map, "combatMode"), 30);
        game.run(() -> {
            if (hero.getMode() == CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT) {
                Gdx.input.getInputProcessor().keyDown(Input.Keys.X);
                Gdx.input.getInputProcessor().keyUp(Input.Keys.X);
            }
        });
    }

    /** The passable cell within reach of x, y (each way) nearest to tx, ty. */
    private static int[] nearestPassable(GridSelectionStack grid, int x, int y, int reach, int tx, int ty) {
        int[] best = {x, y};
        for (int cx = x - reach; cx <= x + reach; cx++) {
            for (int cy = y - reach; cy <= y + reach; cy++) {
                if (grid.isCellPassable(cx, cy) && Math.abs(cx - tx) + Math.abs(cy - ty) < Math.abs(best[0] - tx) + Math.abs(best[1] - ty)) {
                    best = new int[]{cx, cy};
                }
            }
        }
        return best;
    }

    /** A target is picked with a first tap and confirmed with a second one. */
    private static void tapTwice(RunningGame game, CombatActivity map, CharacterRenderer target) throws Exception {
        Expedition.tapGrid(game, map, (int) target.getGridX(), (int) target.getGridY());
        Thread.sleep(600);
        Expedition.tapGrid(game, map, (int) target.getGridX(), (int) target.getGridY());
    }

    private static boolean logHas(CombatActivity map, String text) {
        return logCount(map, text) > 0;
    }

    private static int logCount(CombatActivity map, String text) {
        int n = 0;
        for (String line : new ArrayList<String>(map.historyLog.getAll())) {
            if (line.contains(text)) n++;
        }
        return n;
    }
}
