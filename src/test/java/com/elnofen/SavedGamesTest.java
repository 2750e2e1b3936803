package com.elnofen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elnofen.idc.BuildConfig;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Saving, quitting from town, continuing, restoring and deleting games. */
public class SavedGamesTest {

    static final File SAVES = new File("data/saved_games");

    /**
     * Starts a ready-made character through the prefab button's own listener (the button is laid
     * out only in beta builds) and the class dialog, and waits for the town.
     */
    static TownActivity prefabTown(RunningGame game, String classButton, String levelButton, String genderButton) throws Exception {
        return prefabTown(game, game.answerGraphicsQuestion(), classButton, levelButton, genderButton);
    }

    static TownActivity prefabTown(RunningGame game, MainMenu menu, String classButton, String levelButton, String genderButton) throws Exception {
        game.fireClick(menu.prefabButton);
        game.waitFor(() -> RunningGame.field(menu, "csDialog") != null, 10);
        ClassSelectDialog dialog = RunningGame.field(menu, "csDialog");
        game.tap(RunningGame.field(dialog, classButton));
        game.tap(RunningGame.field(dialog, levelButton));
        game.tap(RunningGame.field(dialog, genderButton));
        game.tap(RunningGame.field(dialog, "btnOK"));
        game.waitFor(() -> RunningGame.screen() instanceof TownActivity, 90);
        return (TownActivity) game.call(RunningGame::screen);
    }

    /** F1 in town, then waits until the save is on disk; gives the save's folder name. */
    static String saveWithF1(RunningGame game, TownActivity town) throws Exception {
        game.waitFor(() -> !town.isDialogOpen(), 10);
        java.lang.reflect.Field didASave = TownActivity.class.getDeclaredField("didASave");
        didASave.setAccessible(true);
        game.run(() -> setField(didASave, town, false));
        game.key(Input.Keys.F1);
        game.waitFor(() -> (Boolean) didASave.get(town), 30);
        return game.call(() -> ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder());
    }

    private static void setField(java.lang.reflect.Field field, Object owner, Object value) {
        try {
            field.set(owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a player sees of the game: money and each character's name, class, level and items. */
    static String state(RunningGame game) throws Exception {
        return game.call(() -> {
            StringBuilder state = new StringBuilder("money " + ScreenManager.getInstance().getLibrary().money);
            for (CharacterRenderer player : ScreenManager.getInstance().getCharacterList().getPlayers()) {
                state.append("; ").append(player.stats.getCharacterName()).append(' ').append(player.stats.classType)
                        .append(' ').append(player.stats.level).append(" xp ").append(player.stats.experience);
                for (InventoryItem item : player.getInventoryComplete()) state.append(", ").append(item.getName());
            }
            return state.toString();
        });
    }

    /** In town, the window's close request with AUTOSAVE on saves the game first, then quits. */
    @Test
    public void closingTheWindowInTownSavesFirst() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            prefabTown(game, "btnFighter", "btnLevel3", "btnMale");
            assertFalse(new File(SAVES, "savedgamelist.bin").exists());

            // what the desktop window's close request calls
            assertFalse(game.call(() -> ScreenManager.getInstance().getGame().exitGame()));
            assertTrue(game.exited(30));
            String folder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
            assertTrue(new File(SAVES, folder + "/characters.bin").exists());
            assertTrue(new File(SAVES, "savedgamelist.bin").exists());
            assertFalse(new File(SAVES, "flagfile.bin").exists());
        } finally {
            game.stop();
        }
    }

    /**
     * Save in the town's settings writes the game's files in a folder of its own (the
     * game's backslash paths become folders) and lists it in savedgamelist.bin; a later Main Menu
     * from the settings saves again.
     */
    @Test
    public void saveFromTownWritesTheGameAndTheList() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            TownActivity town = prefabTown(game, "btnRanger", "btnLevel3", "btnFemale");
            game.waitFor(() -> !town.isDialogOpen(), 10);
            game.key(Input.Keys.Q);
            game.waitFor(() -> town.stDialog != null && town.stDialog.btnSave.getStage() != null, 10);
            game.tap(town.stDialog.btnSave);
            game.waitFor(() -> new File(SAVES, "savedgamelist.bin").exists(), 30);

            String folder = game.call(() -> ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder());
            for (String file : new String[]{"gamecontrol.bin", "library.bin", "characters.bin", "npc_characters.bin", "townactivity.bin"}) {
                assertTrue(file, new File(SAVES, folder + "/" + file).isFile());
            }
            assertEquals(GameControl.gameModes.RESUME_TOWN, game.call(() -> ScreenManager.getInstance().getGameLoader().getSavedGameMode(folder, "")));
            SavedGame listed = game.call(() -> ScreenManager.getInstance().getGameLoader()
                    .loadSavedGameList("data\\saved_games\\savedgamelist.bin").getSavedGame(folder));
            CharacterRenderer player = game.call(() -> ScreenManager.getInstance().getCharacterList().getPlayers().get(0));
            assertEquals(player.stats.getCharacterName(), listed.mainCharacterName);
            assertEquals("RANGER", listed.mainCharacterClass);
            assertEquals(3, listed.mainCharacterLevel);
            assertEquals(1.1f, listed.gameVersion, 0f);
            assertEquals(BuildConfig.VERSION_CODE, listed.gameBuild);

            // Main Menu from the settings after that Save still saves what changed since
            game.tap(town.stDialog.btnOK);
            game.waitFor(() -> !town.isDialogOpen(), 10);
            game.run(() -> ScreenManager.getInstance().getLibrary().money += 500);
            String changed = state(game);
            game.key(Input.Keys.Q);
            game.waitFor(() -> town.stDialog.isVisible() && town.stDialog.btnMainMenu.getStage() != null, 10);
            game.tap(town.stDialog.btnMainMenu);
            game.waitFor(() -> RunningGame.screen() instanceof MainMenu, 30);
            MainMenu menu = (MainMenu) game.call(RunningGame::screen);
            game.waitFor(() -> menu.resumeButton.getStage() != null, 10);
            game.tap(menu.resumeButton);
            game.waitFor(() -> RunningGame.screen() instanceof TownActivity, 90);
            assertEquals(changed, state(game));
        } finally {
            game.stop();
        }
    }

    /** After a restart, the continue button brings the game back to the town, unchanged. */
    @Test
    public void continueBringsTheSavedGameBackUnchanged() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            TownActivity town = prefabTown(game, "btnRogue", "btnLevel5", "btnMale");
            saveWithF1(game, town);
            String saved = state(game);
            game.stop();

            game = RunningGame.restart();
            MainMenu menu = (MainMenu) game.call(RunningGame::screen);
            game.waitFor(() -> menu.resumeButton.getStage() != null, 10);
            game.tap(menu.resumeButton);
            game.waitFor(() -> RunningGame.screen() instanceof TownActivity, 90);
            assertEquals(saved, state(game));
        } finally {
            game.stop();
        }
    }

    /**
     * On the map, the settings' Save and then its Load bring the character back with
     * each face part as it was, drawn in the same order (a loaded face drawn under the head showed
     * a bare head).
     */
    @Test
    public void aCharacterLoadedOnTheMapKeepsItsFace() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            CombatActivity map = Expedition.toMap(game, "FIGHTER");
            String saved = face(game);
            assertTrue(saved, saved.contains("jaw"));
            game.key(Input.Keys.Q);
            game.waitFor(() -> map.stDialog != null && map.stDialog.btnSave.getStage() != null, 10);
            game.tap(map.stDialog.btnSave);
            game.waitFor(() -> (Float) RunningGame.field(map, "lastAutoSaveTime") > 200f && map.stDialog.btnSave.getStage() == null, 30);
            game.key(Input.Keys.Q);
            game.waitFor(() -> map.stDialog.btnLoad.getStage() != null, 10);
            game.tap(savedGameRow(game, map.stDialog));
            game.tap(map.stDialog.btnLoad);
            game.waitFor(() -> RunningGame.screen() instanceof CombatActivity && RunningGame.screen() != map, 120);
            assertEquals(saved, face(game));
        } finally {
            game.stop();
        }
    }

    /** The first character's head and face parts, each with its image and the drawing order (z) it is drawn at. */
    static String face(RunningGame game) throws Exception {
        return game.call(() -> ScreenManager.getInstance().getCharacterList().getPlayers().get(0).animations.getBody()
                .getAllParts().stream().filter(part -> part.type.equals("face") || part.name.equals("head"))
                .map(part -> part.name + " " + part.filename + " z" + part.z).sorted()
                .collect(java.util.stream.Collectors.joining("; ")));
    }

    /**
     * The settings' Restore Backup brings back the game as it was backed up (as the gate
     * does before an expedition) and loads it; Delete removes the game and its backup.
     */
    @Test
    public void restoreBackupThenDeleteTheGame() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            TownActivity town = prefabTown(game, "btnFighter", "btnLevel3", "btnMale");
            String folder = saveWithF1(game, town);
            String backedUp = state(game);
            game.run(() -> ScreenManager.getInstance().getGameLoader().backupSavedGame(""));
            game.run(() -> ScreenManager.getInstance().getLibrary().money += 500);
            saveWithF1(game, town);
            game.stop();

            game = RunningGame.restart();
            MainMenu menu = (MainMenu) game.call(RunningGame::screen);
            game.waitFor(() -> menu.settingsButton.getStage() != null, 10);
            game.tap(menu.settingsButton);
            game.waitFor(() -> menu.stDialog != null && menu.stDialog.btnRestore.getStage() != null, 10);
            Label row = savedGameRow(game, menu.stDialog);
            assertEquals("Level 3 Fighter", row.getText().toString());
            game.tap(row);
            game.tap(menu.stDialog.btnRestore);
            game.key(Input.Keys.ENTER);
            game.waitFor(() -> RunningGame.screen() instanceof TownActivity, 90);
            assertEquals(backedUp, state(game));

            TownActivity restored = (TownActivity) game.call(RunningGame::screen);
            game.waitFor(() -> !restored.isDialogOpen(), 10);
            game.key(Input.Keys.Q);
            game.waitFor(() -> restored.stDialog != null && restored.stDialog.btnDelete.getStage() != null, 10);
            game.tap(savedGameRow(game, restored.stDialog));
            game.tap(restored.stDialog.btnDelete);
            game.key(Input.Keys.ENTER);
            game.waitFor(() -> RunningGame.screen() instanceof MainMenu, 30);
            assertFalse(new File(SAVES, folder).exists());
            assertFalse(new File(SAVES, folder + "_backup").exists());
            assertNull(game.call(() -> ScreenManager.getInstance().getGameLoader().getLastLoadedGame()));
        } finally {
            game.stop();
        }
    }

    /** The one saved game's row in the settings' load/save list (its "Level n Class" line). */
    static Label savedGameRow(RunningGame game, SettingsDialog dialog) throws Exception {
        return game.call(() -> {
            for (Label label : RunningGame.actors(dialog.btnOK.getStage(), Label.class)) {
                if (label.getText().toString().startsWith("Level ")) return label;
            }
            return null;
        });
    }

    /** In the town's settings, taps the first saved game whose row starts with the text and asks to restore its backup. */
    static ConfirmDialog askToRestore(RunningGame game, TownActivity town, String row) throws Exception {
        game.key(Input.Keys.Q);
        game.waitFor(() -> town.stDialog != null && town.stDialog.btnRestore.getStage() != null, 10);
        game.tap(game.call(() -> RunningGame.actors(town.stDialog.btnOK.getStage(), Label.class).stream()
                .filter(label -> label.getText().toString().startsWith(row)).findFirst().get()));
        game.tap(town.stDialog.btnRestore);
        ConfirmDialog confirm = RunningGame.field(town, "confirmDialog");
        game.waitFor(() -> String.valueOf((Object) RunningGame.field(confirm, "text")).contains("Are you sure"), 10);
        return confirm;
    }

    /**
     * Saving and loading keep the game unchanged: every plain value of the library and of each
     * character's stats reads back from the files as it was saved.
     */
    @Test
    public void everySavedValueReadsBackUnchanged() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            TownActivity town = prefabTown(game, "btnPaladin", "btnLevel8", "btnFemale");
            String folder = saveWithF1(game, town);
            List<String> differences = game.call(() -> {
                GameLoader loader = ScreenManager.getInstance().getGameLoader();
                // saved again between two frames, as the town saves, so that nothing changes meanwhile
                loader.saveGame(folder, "", false);
                List<String> found = new ArrayList<>();
                Library read = new Library();
                loader.loadLibrary(folder, read, "");
                compare("library", ScreenManager.getInstance().getLibrary(), read, found);
                List<CharacterRenderer> players = ScreenManager.getInstance().getCharacterList().getCharacters();
                List<CharacterRenderer> readPlayers = loader.loadCharacterList(folder, "", "").getCharacters();
                assertEquals(players.size(), readPlayers.size());
                for (int i = 0; i < players.size(); i++) compare("player " + i, players.get(i).stats, readPlayers.get(i).stats, found);
                List<CharacterRenderer> npcs = ScreenManager.getInstance().getLibrary().getNPCs().getCharacters();
                List<CharacterRenderer> readNpcs = loader.loadCharacterList(folder, "npc_", "").getCharacters();
                assertEquals(npcs.size(), readNpcs.size());
                for (int i = 0; i < npcs.size(); i++) compare("npc " + i, npcs.get(i).stats, readNpcs.get(i).stats, found);
                return found;
            });
            assertEquals(new ArrayList<String>(), differences);
        } finally {
            game.stop();
        }
    }

    /**
     * A game saved in a fight keeps each ability's auto-use and its cooldown counted in rounds:
     * a second wind that has 4 rounds to go still has 4 once the game is read back.
     */
    @Test
    public void anAbilityKeepsItsAutoUseAndCombatCooldown() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            TownActivity town = prefabTown(game, "btnFighter", "btnLevel3", "btnMale");
            String folder = saveWithF1(game, town);
            String read = game.call(() -> {
                GameLoader loader = ScreenManager.getInstance().getGameLoader();
                CharacterRenderer player = ScreenManager.getInstance().getCharacterList().getPlayers().get(0);
                AbilityPointer secondWind = player.stats.getAbility("B0081");
                secondWind.setAutoUse(true);
                secondWind.setCooldownCounter(true);
                loader.saveGame(folder, "", false);
                AbilityPointer back = loader.loadCharacterList(folder, "", "").getCharacter(player.getId()).stats.getAbility("B0081");
                return "autoUse " + back.isAutoUse() + ", cooldown " + back.getCooldownLeft();
            });
            assertEquals("autoUse true, cooldown 4", read);
        } finally {
            game.stop();
        }
    }

    /** Adds "what.field: saved -> read" for each saved plain field (number, text, enum) that differs. */
    static void compare(String what, Object saved, Object read, List<String> differences) throws IllegalAccessException {
        for (java.lang.reflect.Field field : saved.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            Class<?> type = field.getType();
            if (java.lang.reflect.Modifier.isStatic(modifiers) || java.lang.reflect.Modifier.isTransient(modifiers)) continue;
            if (!(type.isPrimitive() || type.isEnum() || type == String.class || type == Boolean.class || Number.class.isAssignableFrom(type))) continue;
            // the read's own rules: the loaded* fields keep what was read, for later; every
            // HUMAN is given deep water
            if (field.getName().startsWith("loaded") || field.getName().equals("deepWater")) continue;
            field.setAccessible(true);
            Object before = field.get(saved);
            Object after = field.get(read);
            // a text saved as null reads back as ""
            if (before == null && "".equals(after)) continue;
            if (before == null ? after != null : !before.equals(after)) differences.add(what + "." + field.getName() + ": " + before + " -> " + after);
        }
    }

    /**
     * Restoring a backup puts back exactly the files that were backed up: each reads as it was, and
     * what was written after the backup is gone.
     */
    @Test
    public void restoringABackupPutsBackExactlyItsFiles() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            TownActivity town = prefabTown(game, "btnDruid", "btnLevel1", "btnFemale");
            String folder = saveWithF1(game, town);
            game.run(() -> ScreenManager.getInstance().getGameLoader().backupSavedGame(folder));
            File backup = new File(SAVES, folder + "_backup");
            String[] backedUp = backup.list();
            assertNotNull(backedUp);

            game.run(() -> ScreenManager.getInstance().getLibrary().money += 500);
            saveWithF1(game, town);
            assertTrue(new File(SAVES, folder + "/townactivity.bin").delete());
            Files.write(new File(SAVES, folder + "/combatactivity.bin").toPath(), new byte[]{1, 2, 3});

            game.run(() -> ScreenManager.getInstance().getGameLoader().restoreBackupSavedGame(folder));
            java.util.Arrays.sort(backedUp);
            String[] restored = new File(SAVES, folder).list();
            java.util.Arrays.sort(restored);
            assertArrayEquals(backedUp, restored);
            for (String name : backedUp) {
                assertArrayEquals(name, Files.readAllBytes(new File(backup, name).toPath()), Files.readAllBytes(new File(SAVES, folder + "/" + name).toPath()));
            }
        } finally {
            game.stop();
        }
    }

    /** A necrotic resistance that a spell gave a character reads back from the save as it was. */
    @Test
    public void aNecroticResistanceReadsBackAsSaved() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            TownActivity town = prefabTown(game, "btnPaladin", "btnLevel1", "btnFemale");
            game.run(() -> ScreenManager.getInstance().getCharacterList().getPlayers().get(0).stats.setTempNecroticResist(3, 0.25f, false, true));
            String folder = saveWithF1(game, town);
            CharacterStats read = game.call(() -> ScreenManager.getInstance().getGameLoader().loadCharacterList(folder, "", "").getPlayers().get(0).stats);
            assertEquals(3, read.tempNecroticResistStatus);
            assertEquals(0.25f, read.tempNecroticResistMod, 0.0001f);
        } finally {
            game.stop();
        }
    }

    /**
     * In town, restoring the backup of another saved game keeps the player in the game in play,
     * which stays the one that a save writes to.
     */
    @Test
    public void restoringAnotherGamesBackupKeepsTheGameInPlay() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            TownActivity first = prefabTown(game, "btnFighter", "btnLevel3", "btnMale");
            String other = saveWithF1(game, first);
            game.run(() -> ScreenManager.getInstance().getGameLoader().backupSavedGame(other));
            game.key(Input.Keys.Q);
            game.waitFor(() -> first.stDialog != null && first.stDialog.btnMainMenu.getStage() != null, 10);
            game.tap(first.stDialog.btnMainMenu);
            game.waitFor(() -> RunningGame.screen() instanceof MainMenu, 30);
            MainMenu menu = (MainMenu) game.call(RunningGame::screen);
            game.waitFor(() -> menu.creditsButton.getStage() != null, 10);
            TownActivity town = prefabTown(game, menu, "btnRogue", "btnLevel5", "btnMale");
            String inPlay = saveWithF1(game, town);

            ConfirmDialog confirm = askToRestore(game, town, "Level 3 Fighter");
            game.key(Input.Keys.ENTER);
            game.waitFor(() -> RunningGame.screen() != town || String.valueOf((Object) RunningGame.field(confirm, "text")).startsWith("Backup saved game restored"), 30);
            assertSame(town, game.call(RunningGame::screen));
            assertEquals(inPlay, game.call(() -> ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder()));
        } finally {
            game.stop();
        }
    }

    /**
     * In town, cancelling the settings' Restore Backup leaves the saved game as it was, and the
     * settings answer again.
     */
    @Test
    public void cancellingARestoreKeepsTheSavedGame() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            TownActivity town = prefabTown(game, "btnCleric", "btnLevel3", "btnFemale");
            String folder = saveWithF1(game, town);
            game.run(() -> ScreenManager.getInstance().getGameLoader().backupSavedGame(folder));
            game.run(() -> ScreenManager.getInstance().getLibrary().money += 500);
            saveWithF1(game, town);
            byte[] saved = Files.readAllBytes(new File(SAVES, folder + "/library.bin").toPath());

            ConfirmDialog confirm = askToRestore(game, town, "Level ");
            game.key(Input.Keys.ESCAPE);
            game.waitFor(() -> !confirm.isVisible(), 10);
            game.run(() -> {});
            assertArrayEquals(saved, Files.readAllBytes(new File(SAVES, folder + "/library.bin").toPath()));
            game.tap(town.stDialog.btnOK);
            game.waitFor(() -> !town.isDialogOpen(), 10);
        } finally {
            game.stop();
        }
    }
}
