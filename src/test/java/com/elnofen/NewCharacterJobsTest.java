/*
 * Drives the running game through its own screens, as a player would, to check character creation,
 * spending a level-up, the character sheet and the tutorial's town part. Each test starts its own
 * RunningGame and stops it in finally. Input goes through game.tap, game.key and the touch helpers
 * below, while state is read on the game thread with game.call or by field name through
 * RunningGame.field. startNewGame and newGame bring a test to the town with the clerk's upgrade
 * window showing. chooseLooksAndClass and createQuickly then walk that window's fixed order of
 * panels, which the tests assert one Next at a time.
 */
package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.io.File;

import org.junit.Test;

/**
 * New characters and the town, played through the running game: a new game's
 * character made at the clerk's panel, a level-up spent in the upgrade window, the character
 * sheet opened in the town, and the tutorial going on in the town.
 */
public class NewCharacterJobsTest {

    /** From the new-game button (no tutorial) to the town with the new character in it. */
    @Test
    public void aNewGameMakesTheCharacterAtTheClerkAndTheTownShowsIt() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            // Returns with the clerk's upgrade window up on its first panel, which
            // chooseLooksAndClass asserts before it taps anything.
            TownActivity town = startNewGame(game);
            UpgradeWindow up = town.upDialog;
            chooseLooksAndClass(game, up, "FIGHTER");

            // 8 attribute points: Next waits until all are spent
            for (int i = 0; i < 4; i++) game.tap(up.btnSTRPlus);
            // After four of the eight points this Next must leave the window on ATTRIBUTES, so the
            // window refuses to move on while points remain.
            game.tap(up.btnNext);
            assertEquals(UpgradeWindow.panels.ATTRIBUTES, up.currentPanel);
            // The other four points: the later asserts expect strength and constitution of 12
            // against an untouched intelligence of 8, so each tap adds one.
            for (int i = 0; i < 4; i++) game.tap(up.btnCONPlus);
            game.tap(up.btnNext);
            assertEquals(UpgradeWindow.panels.ABILITIES, up.currentPanel);
            // TownJobsTest.spend picks entries from the given list and taps the add button. The
            // panel asserted after each call fixes the window's order: abilities, then any-skill,
            // then naming.
            TownJobsTest.spend(game, up, () -> up.alv.panelAbilities, up.btnAddAbility);
            assertEquals(UpgradeWindow.panels.SKILLS_ANY, up.currentPanel);
            TownJobsTest.spend(game, up, () -> up.slv.panelSkills, up.btnAddSkill);
            assertEquals(UpgradeWindow.panels.NAME_CHARACTER, up.currentPanel);

            // an empty name is refused
            Dialog dialog = RunningGame.field(up, "myDialog");
            // The name field is found by type in the content table of the window's myDialog, which
            // is read by field name.
            TextField name = game.call(() -> (TextField) TownJobsTest.find(dialog.getContentTable(), TextField.class));
            game.tap(name);
            // The cursor goes to the end so that each backspace deletes a character.
            game.run(() -> name.setCursorPosition(name.getText().length()));
            // Thirty backspaces empty any name of up to thirty characters, and the assert below
            // checks that the field ended up empty.
            for (int i = 0; i < 30; i++) game.run(() -> Gdx.input.getInputProcessor().keyTyped('\b'));
            assertEquals("", name.getText());
            // With an empty name, Next must leave the window on NAME_CHARACTER.
            game.tap(up.btnNext);
            assertEquals(UpgradeWindow.panels.NAME_CHARACTER, up.currentPanel);
            // Typed keys reach the focused field, so the name becomes "Bo", which the assert on
            // getCharacterName expects.
            game.run(() -> Gdx.input.getInputProcessor().keyTyped('B'));
            game.run(() -> Gdx.input.getInputProcessor().keyTyped('o'));
            game.tap(up.btnNext);
            assertEquals(UpgradeWindow.panels.FINALIZE, up.currentPanel);
            game.tap(up.btnNext);
            assertEquals(UpgradeWindow.panels.FAREWELL, up.currentPanel);
            game.tap(up.btnNext);
            // The last Next closes the window; either a hidden window or one flagged to close
            // counts as done.
            game.waitFor(() -> !up.isVisible() || up.needToCloseDialog(), 30);

            CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
            assertEquals("Bo", player.stats.getCharacterName());
            assertEquals(CharacterStats.classTypes.FIGHTER, player.stats.classType);
            assertEquals(CharacterStats.raceTypes.HUMAN, player.stats.race);
            assertEquals("Male", player.stats.gender);
            assertEquals(12, player.stats.strength);
            assertEquals(12, player.stats.constitution);
            assertEquals(8, player.stats.intelligence);
            assertEquals(0, player.stats.numAttributePoints);
            assertTrue(player.stats.hasAbility("B0030"));
            assertEquals(3, player.stats.countSkillInstances("S0002"));
            // The new fighter starts with torso armour and a "T0001" item, both read back from the
            // renderer.
            assertNotNull(player.getArmor("torso"));
            assertNotNull(player.getMatchingInventoryItem("T0001"));
            // the party list of the town shows the new character
            assertEquals(player, game.call(() -> town.cListView.charList.get(0).getCharacter()));
            // and the new game was saved
            game.waitFor(() -> !ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(""), 30);
            // An empty folder name means nothing has been saved yet. Waiting for a folder name and
            // then for characters.bin inside it shows that the save reached the disk.
            String folder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
            game.waitFor(() -> new File("data/saved_games/" + folder + "/characters.bin").exists(), 30);

            // back to the menu, a second new game starts as the first one did
            game.waitFor(() -> !town.isDialogOpen(), 10);
            // The test first waits for every town dialog to close, then presses Q and waits for
            // stDialog's main-menu button to be on a stage, since stDialog may still be null.
            game.key(Input.Keys.Q);
            game.waitFor(() -> town.stDialog != null && town.stDialog.btnMainMenu.getStage() != null, 10);
            game.tap(town.stDialog.btnMainMenu);
            game.waitFor(() -> RunningGame.screen() instanceof MainMenu, 30);
            MainMenu menu = (MainMenu) game.call(RunningGame::screen);
            game.waitFor(() -> menu.playButton.getStage() != null, 10);
            // A saved game exists this time, so newGame answers the extra confirm prompt with
            // ENTER before declining the tutorial.
            TownActivity second = newGame(game, menu);
            CharacterRenderer next = createQuickly(game, second, "MAGE");
            // There is only one player, so the first game's character is not carried into the
            // second game.
            assertEquals(1, (int) game.call(() -> second.characters.getPlayers().size()));
            game.waitFor(() -> !ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(""), 30);
            // The saved-game list entry for the newest folder must carry the second character's
            // name.
            SavedGame listed = game.call(() -> ScreenManager.getInstance().getGameLoader().getSavedGameList()
                    .getSavedGame(ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder()));
            assertEquals(next.stats.getCharacterName(), listed.mainCharacterName);
        } finally {
            game.stop();
        }
    }

    /**
     * A level gained and a month of skill training give points; the level-up button
     * opens the upgrade window, where they are spent.
     */
    @Test
    public void theLevelUpWindowSpendsThePointsOfANewLevelAndOfTraining() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            TownActivity town = startNewGame(game);
            // A quickly made mage whose current counts are kept, so the asserts below compare
            // differences.
            CharacterRenderer player = createQuickly(game, town, "MAGE");
            int intelligence = player.stats.intelligence;
            int abilities = player.stats.getAbilities().size();
            int skills = player.stats.getSkills().size();

            // back from an expedition with experience, and a month of offense training at the armory
            game.run(() -> {
                // Live stats are changed inside game.run, on the game thread, as with every write
                // to game state in these tests.
                player.stats.addExperience(1000);
                player.stats.numOffenseSkillPoints++;
            });
            // The private checkIfPlayerCanUpgrade is called by name through invoke and must report
            // true. By the assert below, the 1000 experience has then raised the level to 2.
            assertTrue(game.call(() -> (Boolean) invoke(town, "checkIfPlayerCanUpgrade")));
            game.run(() -> invoke(town, "hideAllBuildingButtons"));
            assertEquals(2, player.stats.level);

            Sprite levelUp = RunningGame.field(town, "btnLevelUp");
            tapSprite(game, levelUp);
            // A level-up opens the window on CONGRATS instead of the creation panels.
            game.waitFor(() -> town.upDialog.isVisible() && town.upDialog.currentPanel == UpgradeWindow.panels.CONGRATS, 30);
            UpgradeWindow up = town.upDialog;
            game.tap(up.btnNext);
            assertEquals(UpgradeWindow.panels.ATTRIBUTES, up.currentPanel);
            // A single INT tap lets Next move on, and the asserts expect intelligence + 1 and no
            // attribute points left.
            game.tap(up.btnINTPlus);
            game.tap(up.btnNext);
            assertEquals(UpgradeWindow.panels.ABILITIES, up.currentPanel);
            TownJobsTest.spend(game, up, () -> up.alv.panelAbilities, up.btnAddAbility);
            assertEquals(UpgradeWindow.panels.SKILLS_ANY, up.currentPanel);
            TownJobsTest.spend(game, up, () -> up.slv.panelSkills, up.btnAddSkill);
            // The extra SKILLS_OFFENSE panel appears for the offense point added above; spending
            // it brings the skill count to skills + 2.
            assertEquals(UpgradeWindow.panels.SKILLS_OFFENSE, up.currentPanel);
            TownJobsTest.spend(game, up, () -> up.slv.panelSkills, up.btnAddSkill);
            game.waitFor(() -> up.needToCloseDialog() || !up.isVisible(), 30);

            assertEquals(intelligence + 1, player.stats.intelligence);
            assertEquals(abilities + 1, player.stats.getAbilities().size());
            // Among the abilities added, the asserts expect B0033, and the ability count grows by
            // exactly one.
            assertTrue(player.stats.hasAbility("B0033"));
            assertEquals(skills + 2, player.stats.getSkills().size());
            assertEquals(0, player.stats.numAttributePoints);
            assertEquals(0, player.stats.numAbilityPoints);
            assertEquals(0, player.stats.numAnySkillPoints);
            assertEquals(0, player.stats.numOffenseSkillPoints);
            // With every point spent, the town's btnLevelUpVisible flag must turn false.
            game.waitFor(() -> !(Boolean) RunningGame.field(town, "btnLevelUpVisible"), 30);
        } finally {
            game.stop();
        }
    }

    /** The character sheet from the town, its pages, and equipping from the pack. */
    @Test
    public void theCharacterSheetFromTheTownEquipsAndUnequips() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            TownActivity town = startNewGame(game);
            CharacterRenderer player = createQuickly(game, town, "FIGHTER");
            // The torch is the "T0001" item that createQuickly waited for; the fighter starts with
            // no primary weapon.
            InventoryItem torch = player.getMatchingInventoryItem("T0001");
            assertNotNull(torch);
            assertNull(player.getWeapon("primary_weapon"));

            game.key(Input.Keys.I);
            game.waitFor(() -> town.ciDialog != null && town.ciDialog.btnOK.getStage() != null, 30);
            CharacterInfoDialog sheet = town.ciDialog;
            // the bestiary is the page of monsters, not of the party
            Actor[] tabs = {sheet.skillsPageButton, sheet.spellsPageButton, sheet.beastiaryPageButton,
                    sheet.attributesPageButton, sheet.inventoryPageButton};
            // pages[i] is the page expected after tapping tabs[i]. The bestiary tab leaves
            // selectedPage on SPELLS, so SPELLS appears twice.
            CharacterInfoDialog.displayPages[] pages = {CharacterInfoDialog.displayPages.SKILLS,
                    CharacterInfoDialog.displayPages.SPELLS, CharacterInfoDialog.displayPages.SPELLS,
                    CharacterInfoDialog.displayPages.ATTRIBUTES, CharacterInfoDialog.displayPages.INVENTORY};
            for (int i = 0; i < tabs.length; i++) {
                game.tap(tabs[i]);
                assertEquals(pages[i], RunningGame.field(sheet, "selectedPage"));
            }

            // Selecting the torch and pressing Equip moves it out of the item map into the primary
            // weapon slot, under the same id.
            tapItem(game, sheet, torch.getId());
            game.tap(sheet.equipButton);
            assertEquals(torch.getId(), player.getWeapon("primary_weapon").UID);
            assertNull(player.getItems().get(torch.getId()));

            // The slot is selected by the slot name "torso" instead of an item id. Unequip puts
            // the armour back in the item map under its UID.
            String torso = player.getArmor("torso").UID;
            tapItem(game, sheet, "torso");
            game.tap(sheet.unequipButton);
            assertNull(player.getArmor("torso"));
            assertNotNull(player.getItems().get(torso));

            // OK closes the sheet, and the wait accepts either a hidden sheet or one flagged to
            // close.
            game.tap(sheet.btnOK);
            game.waitFor(() -> sheet.needToCloseDialog() || !sheet.isVisible(), 30);
        } finally {
            game.stop();
        }
    }

    /**
     * The tutorial's town half: after the road (the tutorial's combat part, skipped with its box) the
     * clerk's panel makes the character and the tutorial goes on in the town, where its box ends it.
     */
    @Test
    public void theTutorialGoesOnInTheTownAndItsBoxEndsIt() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            // Starts with the tutorial accepted and returns once the road's tip window has drawn
            // its box.
            CombatActivity road = startTutorial(game);
            CalloutWindow roadTip = RunningGame.field(road, "tipWindow");
            // The road's tip places its box relative to the window's middle, hence true.
            tapCheckbox(game, roadTip, true);
            assertTrue(game.call(roadTip::getChecked));
            // A tap a third of the way down, away from the box; the test then waits for the road's
            // waitForConfirm flag, answers with ENTER and allows up to 90 seconds for the town.
            tapAt(game, Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 3);
            game.waitFor(() -> (Boolean) RunningGame.field(road, "waitForConfirm"), 30);
            game.key(Input.Keys.ENTER);

            game.waitFor(() -> RunningGame.screen() instanceof TownActivity, 90);
            TownActivity town = (TownActivity) game.call(RunningGame::screen);
            game.waitFor(() -> town.upDialog != null && town.upDialog.btnMale.getStage() != null, 30);
            // The clerk's panel runs just as it does in a game without the tutorial.
            createQuickly(game, town, "RANGER");

            // the town's part of the tutorial starts once the new game is saved
            CalloutWindow tip = RunningGame.field(town, "tipWindow");
            // A cbx2 above zero means the tip has drawn its box at least once, so tapCheckbox has
            // coordinates to use.
            game.waitFor(() -> town.library.doingTutorial && tip.isVisible() && (Float) RunningGame.field(tip, "cbx2") > 0, 30);
            // The town's tutorial begins at index 1, and a tap in the lower quarter of the window
            // moves it to 2.
            assertEquals(1, (int) (Integer) RunningGame.field(town, "tutorialIndex"));
            tapAt(game, Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() * 3 / 4);
            game.waitFor(() -> (Integer) RunningGame.field(town, "tutorialIndex") == 2, 30);
            game.waitFor(() -> tip.isVisible(), 30);
            // In the town the box is in window pixels, hence false.
            tapCheckbox(game, tip, false);
            assertTrue(game.call(tip::getChecked));
            tapAt(game, Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() * 3 / 4);
            game.waitFor(() -> (Boolean) RunningGame.field(town, "waitForConfirm"), 30);
            game.key(Input.Keys.ENTER);
            game.waitFor(() -> !town.library.doingTutorial, 30);
            // Skipping the tutorial ends it without setting ranTutorial.
            assertFalse(town.library.ranTutorial);
        } finally {
            game.stop();
        }
    }

    // ---- playing the game ----

    /** A new game with yes to the tutorial: its road, once the first call-out shows its box. */
    static CombatActivity startTutorial(RunningGame game) throws Exception {
        // Unlike newGame there is a single ENTER after Play, which answers the tutorial prompt; a
        // saved game's extra prompt would come first.
        MainMenu menu = game.answerGraphicsQuestion();
        game.tap(menu.playButton);
        game.waitFor(() -> (Boolean) RunningGame.field(menu, "waitForConfirm"), 30);
        game.key(Input.Keys.ENTER);
        game.waitFor(() -> RunningGame.screen() instanceof CombatActivity, 90);
        CombatActivity road = (CombatActivity) game.call(RunningGame::screen);
        CalloutWindow tip = RunningGame.field(road, "tipWindow");
        // Same readiness test as in the town: the tip is visible and cbx2 shows its box has been
        // drawn.
        game.waitFor(() -> tip.isVisible() && (Float) RunningGame.field(tip, "cbx2") > 0, 30);
        return road;
    }

    static TownActivity startNewGame(RunningGame game) throws Exception {
        // Answers the graphics question, then takes the new-game path without the tutorial.
        return newGame(game, game.answerGraphicsQuestion());
    }

    /** The menu's new-game button, without the tutorial; yes first to a new game beside a saved one. */
    static TownActivity newGame(RunningGame game, MainMenu menu) throws Exception {
        // Whether a game was loaded is read before Play, because it decides whether an extra
        // confirm prompt needs ENTER.
        boolean saved = game.call(() -> ScreenManager.getInstance().getGameLoader().getLastLoadedGame() != null);
        game.tap(menu.playButton);
        // Either the prompt is up or the menu has already been left.
        game.waitFor(() -> (Boolean) RunningGame.field(menu, "waitForConfirm") || RunningGame.screen() != menu, 30);
        // ENTER accepts the new game beside the saved one; the ESCAPE that follows declines the
        // tutorial.
        if (saved) game.key(Input.Keys.ENTER);
        // no tutorial
        game.key(Input.Keys.ESCAPE);
        game.waitFor(() -> RunningGame.screen() instanceof TownActivity, 60);
        TownActivity town = (TownActivity) game.call(RunningGame::screen);
        // The town is ready when the clerk's window exists and its gender button is on a stage.
        game.waitFor(() -> town.upDialog != null && town.upDialog.btnMale.getStage() != null, 30);
        return town;
    }

    /**
     * Walks the panels from WELCOME_NEW_CHARACTER to ATTRIBUTES, checking each Next against the
     * panel it must reach. As the repeated assert shows, Next does nothing until a gender is
     * chosen. The race is always HUMAN, and Shuffle plus a hair tap fill in the looks.
     */
    private static void chooseLooksAndClass(RunningGame game, UpgradeWindow up, String className) throws Exception {
        assertEquals(UpgradeWindow.panels.WELCOME_NEW_CHARACTER, up.currentPanel);
        game.tap(up.btnNext);
        assertEquals(UpgradeWindow.panels.WELCOME_NEW_CHARACTER, up.currentPanel);
        game.tap(up.btnMale);
        game.tap(up.btnNext);
        assertEquals(UpgradeWindow.panels.SELECT_RACE, up.currentPanel);
        TownJobsTest.tapLabel(game, () -> up.racelv.innerTable, "HUMAN");
        game.tap(up.btnNext);
        assertEquals(UpgradeWindow.panels.CREATE_CHARACTER, up.currentPanel);
        game.tap(up.btnShuffle);
        game.tap(up.btnFaceAreaHAIR);
        game.tap(up.btnNext);
        assertEquals(UpgradeWindow.panels.SELECT_CLASS, up.currentPanel);
        TownJobsTest.tapLabel(game, () -> up.classlv.innerTable, className);
        game.tap(up.btnNext);
        assertEquals(UpgradeWindow.panels.ATTRIBUTES, up.currentPanel);
    }

    /** The whole clerk's panel with its first choices; gives back the main player. */
    static CharacterRenderer createQuickly(RunningGame game, TownActivity town, String className) throws Exception {
        UpgradeWindow up = town.upDialog;
        chooseLooksAndClass(game, up, className);
        // Four INT and four DEX taps spend the eight creation points, so the Next after them
        // leaves ATTRIBUTES.
        for (int i = 0; i < 4; i++) {
            game.tap(up.btnINTPlus);
            game.tap(up.btnDEXPlus);
        }
        game.tap(up.btnNext);
        TownJobsTest.spend(game, up, () -> up.alv.panelAbilities, up.btnAddAbility);
        TownJobsTest.spend(game, up, () -> up.slv.panelSkills, up.btnAddSkill);
        // A shuffled name keeps NAME_CHARACTER from refusing Next. Three Nexts then pass naming,
        // FINALIZE and FAREWELL, as in the first test.
        game.tap(up.btnShuffleName);
        for (int i = 0; i < 3; i++) game.tap(up.btnNext);
        game.waitFor(() -> !up.isVisible() || up.needToCloseDialog(), 30);
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        // Returns only once the player carries a "T0001" item, which the sheet test takes as its
        // torch.
        game.waitFor(() -> player.getMatchingInventoryItem("T0001") != null, 30);
        return player;
    }

    /** Clicks the item square of the character sheet that selects this item or slot. */
    static void tapItem(RunningGame game, CharacterInfoDialog sheet, String refId) throws Exception {
        // Searches the whole stage from its root on the game thread and taps the first actor whose
        // listener holds refId; if none matches, tapNow receives null.
        game.run(() -> TownJobsTest.tapNow(withRefId(sheet.btnOK.getStage().getRoot(), refId)));
    }

    /**
     * The tip's "Skip tutorial" box, where the tip window last drew it: in window pixels in the
     * town, around the middle of the window on the road.
     */
    static void tapCheckbox(RunningGame game, CalloutWindow tip, boolean fromTheMiddle) throws Exception {
        // cbx1 to cby2 are the corners of the box as the tip last drew it, and their midpoint is
        // tapped.
        float x1 = RunningGame.field(tip, "cbx1"), x2 = RunningGame.field(tip, "cbx2");
        float y1 = RunningGame.field(tip, "cby1"), y2 = RunningGame.field(tip, "cby2");
        int x = (int) ((x1 + x2) / 2), y = (int) ((y1 + y2) / 2);
        // From the middle, x is added to half the width and y is taken from half the height, so
        // the y offset counts upward. In an 800 by 600 window a midpoint of (50, 20) taps (450,
        // 280). Otherwise y is flipped from the bottom, and (50, 20) taps (50, 580).
        if (fromTheMiddle) {
            tapAt(game, Gdx.graphics.getWidth() / 2 + x, Gdx.graphics.getHeight() / 2 - y);
        } else {
            tapAt(game, x, Gdx.graphics.getHeight() - y);
        }
    }

    static void tapAt(RunningGame game, int x, int y) throws Exception {
        // Touches on the game thread at window coordinates, with y counted from the top as the
        // callers pass it.
        game.run(() -> RunningGame.touch(x, y));
    }

    /**
     * Taps the centre of the sprite's bounding rectangle. The rectangle's y counts up from the
     * bottom while the touch counts down from the top, so it is flipped: in a 600-pixel-high
     * window, y 100 and height 40 give a centre of 120 and a touch at 480.
     */
    static void tapSprite(RunningGame game, Sprite sprite) throws Exception {
        game.run(() -> {
            Rectangle r = sprite.getBoundingRectangle();
            int x = (int) (r.x + r.width / 2);
            int y = Gdx.graphics.getHeight() - (int) (r.y + r.height / 2);
            RunningGame.touch(x, y);
        });
    }

    /** The item squares carry their item's id in their click listener. */
    private static Actor withRefId(Actor actor, String refId) {
        // Depth-first over the actor tree. An actor matches when a listener's own class declares a
        // refId field equal to the wanted id. Listeners without that field throw and are skipped,
        // and null comes back when nothing in the subtree matches.
        for (EventListener listener : actor.getListeners()) {
            try {
                java.lang.reflect.Field field = listener.getClass().getDeclaredField("val$refId");
                field.setAccessible(true);
                if (refId.equals(field.get(listener))) return actor;
            } catch (ReflectiveOperationException e) {
                // another kind of listener
            }
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = withRefId(child, refId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Calls a no-argument method declared on the owner's own class, private ones included;
     * inherited methods are not found. Reflection failures are rethrown as RuntimeException so
     * that the call fits in a lambda.
     */
    private static Object invoke(Object owner, String method) {
        try {
            java.lang.reflect.Method m = owner.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

}
