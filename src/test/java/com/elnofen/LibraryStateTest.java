/*
 * Builds one Library through the ScreenManager singleton for each test and checks its game-wide
 * rules against the shipped data. These rules cover money charges, a full Kryo round trip of the
 * saved state, merchant and monster generation, and code checking and expansion download through a
 * local ExpansionServer. setUp has to run in its order: the headless application first so
 * Gdx.files exists, then the ScreenManager bound to a fresh MyGdxGame, then the asset manager and
 * UI atlas before init, and reset last. The tests share the singleton, so each one relies on reset
 * and on tearDown clearing the downloads property and exiting the application.
 */
package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elnofen.stubs.ExpansionServer;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The game-wide state and its rules: money, a game's state saved and loaded as GameLoader does,
 * merchants and monsters made from the data, and codes and expansions through the server
 * stand-in.
 */
public class LibraryStateTest {

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards; only the
     * map-parameter test writes into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HeadlessApplication app;
    private MyGdxGame game;
    private Library library;

    @Before
    public void setUp() {
        // Starts the headless backend first, because Gdx.files is only set once an application
        // exists, and the atlas and init below both read files through it.
        app = Headless.start();
        game = new MyGdxGame();
        // ScreenManager outlives each test, so it is bound to this test's game and cleared of
        // problem state and of the renderer another test may have left in it.
        ScreenManager.getInstance().initialize(game);
        ScreenManager.getInstance().clearProblemState();
        ScreenManager.getInstance().setSpriterRenderer(null);
        // A fresh CharacterList keeps party members added by one test out of the next.
        ScreenManager.getInstance().setCharacterList(new CharacterList());
        library = ScreenManager.getInstance().getLibrary();
        // init reads its data through the asset manager and the UI atlas, so both are set before
        // it is called.
        library.setAssetManager(new AssetManager());
        library.uiAtlas = new TextureAtlas(Gdx.files.internal("data/buttons/ui.atlas"));
        library.init();
        // reset returns money, jobs, quests and storage to their empty start, which the money
        // arithmetic in moneyIsTakenOnlyWhenHeld counts from, starting at zero.
        library.reset();
    }

    @After
    public void tearDown() {
        // The downloads URL is a JVM-wide property; clearing it here keeps one test's server port
        // from reaching another, even when the test failed.
        System.clearProperty("elnofen.downloads.url");
        app.exit();
    }

    /** A path HTTPRetriever and the library can reach through Gdx.files.local. */
    private String local(File file) {
        // Relativizes against the working directory, because callers resolve the result with
        // Gdx.files.local; with the working directory /work/proj, /tmp/junit1/cave.xml becomes
        // ../../tmp/junit1/cave.xml.
        return Paths.get("").toAbsolutePath().relativize(file.toPath().toAbsolutePath()).toString();
    }

    private void waitForTask() throws InterruptedException {
        // Polls every 50 ms for at most 200 rounds, about ten seconds in all; the assert fails the
        // test rather than letting it go on with an unfinished request.
        for (int i = 0; i < 200 && !game.finishedTask; i++) {
            Thread.sleep(50);
        }
        assertTrue("the request did not finish", game.finishedTask);
    }

    @Test
    public void moneyIsTakenOnlyWhenHeld() {
        // 100 in and 30 out leaves 70.
        library.addMoney(100);
        library.subtractMoney(30);
        assertEquals(70, library.money);

        // more than is held: nothing is taken
        library.subtractMoney(71);
        // 71 is one more than the 70 held, so the charge is refused whole rather than taking what
        // is there.
        assertEquals(70, library.money);

        // a negative charge pays out, as the loot share after an expedition
        library.subtractMoney(-20);
        // 70 plus 20 paid out gives 90.
        assertEquals(90, library.money);
        // A charge equal to the balance is allowed and leaves exactly 0.
        library.subtractMoney(90);
        assertEquals(0, library.money);
    }

    @Test
    public void savedGameStateComesBackUnchanged() throws Exception {
        CharacterList party = ScreenManager.getInstance().getCharacterList();
        // A main player is set on both the renderer and the list before jobs and quests are
        // generated from this party.
        UUID heroId = party.addCharacter(null, 0, 8f, 17f, 256, true, null);
        CharacterRenderer hero = party.getCharacter(heroId);
        hero.setAsMainPlayer();
        party.setMainPlayer(hero);
        hero.stats.level = 2;

        // Each field gets a value other than its reset value, so the round trip cannot pass merely
        // because reset left the same value; money's reset value is 0, as checked after reset
        // below.
        library.money = 1234;
        library.pastDueMoney = 100;
        library.monthsPastDue = 2;
        library.houseType = TownActivity.houseTypes.HOUSE;
        library.currentSeason = Building.Season.WINTER;
        library.numMonstersKilled = 17;
        library.gaveMessageAboutGate = true;
        library.selectedLevel = 3;
        library.addJob(party, 1f);
        library.addJob(party, 1f);
        library.addRandomQuest(party, 1f);
        // The first offered quest is accepted, which makes it the active quest checked after
        // loading.
        QuestItem quest = library.questItemsList.getQuestItems().get(0);
        quest.accepted = true;
        // 25 of item I0070 go into the storage chest; they are counted below by the type MUSHROOM.
        library.addXItemsToStorage("I0070", 25);
        // Automatic event 9 is copied into the active list; after loading it must be the Harvest
        // Festival and be kept out of further automatic events.
        library.activeEvents.add(library.getCopyOfEvent(library.getAutomaticEvent(9)));
        // A completed quest Q0001 with SUCCESS; at the end it shows that finished quests limit
        // what addRandomQuest offers.
        QuestItem done = new QuestItem();
        done.questId = "Q0001";
        done.result = QuestItem.questResults.SUCCESS;
        library.addCompletedQuest(done);

        File parameters = tmp.newFile("cave.xml");
        // The XML is written by absolute path but loaded through local(); the group, trigger and
        // device ids 1, 1 and 2 are looked up after loading.
        Gdx.files.absolute(parameters.getPath()).writeString("<mapparameters mapSize=\"100x150\" exitIsGate=\"true\">"
                + "<group id=\"1\" monsterGroup=\"G0001\" placementDist=\"3\"/>"
                + "<trigger id=\"1\" type=\"MONSTERS\" param=\"M0001\" logEntry=\"The ground shakes.\"/>"
                + "<device id=\"2\" type=\"DEMON_PORTAL\" maxhealth=\"50\" cooldown=\"3\"/>"
                + "</mapparameters>", false);
        library.loadMapParameterFile(local(parameters), "E");
        // Activates the loaded triggers: trigger 1 exists and becomes active, while id 2 belongs
        // only to a device, so getActiveTrigger(2) stays false.
        library.createActiveTriggers();

        // Each job is reduced to task id, duration and minimum level, so the lists from before and
        // after can be compared as strings.
        ArrayList<String> jobs = new ArrayList<String>();
        for (Job job : library.jobsList.getJobs()) {
            jobs.add(job.task.UID + ":" + job.duration + ":" + job.minLevel);
        }
        assertEquals(2, jobs.size());

        // written and read back as GameLoader saves library.bin and loadLibrary reads it
        Kryo kryo = new KryoWrapper();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Output output = new Output(bytes);
        // writeObjectOrNull writes a null marker ahead of the object, so the bytes have to be read
        // back with readObjectOrNull, as below.
        kryo.writeObjectOrNull(output, library, Library.class);
        output.close();
        // Reset wipes the live library, so every value checked later can only have come from the
        // bytes.
        library.reset();
        assertEquals(0, library.money);
        // The GameLoader is put in the state it has when loading a save made by the running build,
        // before the bytes are read.
        ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild = ScreenManager.getInstance().getGameControl().gameBuild;
        Input input = new Input(new ByteArrayInputStream(bytes.toByteArray()));
        Library loaded = kryo.readObjectOrNull(input, Library.class);
        input.close();
        // The loaded copy is not kept: copySettings puts its values into the live library that
        // ScreenManager hands out, and the copy is then disposed.
        loaded.copySettings(library);
        loaded.dispose();

        assertEquals(1234, library.money);
        assertEquals(100, library.pastDueMoney);
        assertEquals(2, library.monthsPastDue);
        assertEquals(TownActivity.houseTypes.HOUSE, library.houseType);
        assertEquals(Building.Season.WINTER, library.currentSeason);
        assertEquals(17, library.numMonstersKilled);
        assertTrue(library.gaveMessageAboutGate);
        assertEquals(3, library.selectedLevel);

        ArrayList<String> jobsBack = new ArrayList<String>();
        for (Job job : library.jobsList.getJobs()) {
            jobsBack.add(job.task.UID + ":" + job.duration + ":" + job.minLevel);
        }
        assertEquals(jobs, jobsBack);
        assertEquals(1, library.questItemsList.size());
        // The accepted quest comes back as the active one with the same UID, still referring to
        // quest Q0001 in the data.
        assertEquals(quest.UID, library.getActiveQuest().UID);
        assertEquals("Q0001", library.getActiveQuest().getQuest().UID);

        // the chest holds its mushrooms, which name the chest as their container
        assertEquals(25, library.countItemTypesInStorage(Item.itemTypes.MUSHROOM));
        assertEquals(25, library.storedItems.getContainerOnlyItems(library.storedItemsContainer).size());
        // 25 minus the 10 removed leaves 15; removal and counting both go by item type, not by
        // library id.
        library.removeXItemTypesInStorage(Item.itemTypes.MUSHROOM, 10);
        assertEquals(15, library.countItemTypesInStorage(Item.itemTypes.MUSHROOM));

        // Exactly one event is active after loading.
        assertEquals(1, library.activeEvents.size);
        assertEquals("Harvest Festival", library.activeEvents.get(0).name);
        // the festival is on, so it does not start again
        assertNull(library.getAutomaticEvent(9));

        // The map parameters survive the round trip: the size string as written, the gate flag,
        // and one group with placement distance 3.
        assertEquals("100x150", library.mapParamMapSize);
        assertTrue(library.mapParamExitIsGate);
        assertEquals(1, library.getNumMapParamGroups());
        assertEquals(3, library.getMapParamGroup(1).placementDist);
        assertEquals(MapParamTrigger.mapParamTriggerTypes.MONSTERS, library.getMapParamTrigger(1).type);
        assertTrue(library.getActiveTrigger(1));
        assertFalse(library.getActiveTrigger(2));
        assertEquals(50f, library.getMapParamDevice(2).maxhealth, 0f);
        // Id 1 names a group and a trigger but no device, so the device lookup returns null.
        assertNull(library.getMapParamDevice(1));

        // the finished quest counts for the quests that require it
        Quest follower = library.getQuest("Q0001");
        // One recorded success reaching a limit of 1 rules Q0001 out, and the empty list after
        // addRandomQuest shows that no other quest was left to offer.
        follower.successLimit = 1;
        library.questItemsList.clear();
        library.addRandomQuest(party, 1f);
        assertEquals(0, library.questItemsList.size());
    }

    @Test
    public void merchantsAndMonstersComeFromTheData() {
        // The counts checked below are the ones the shipped data gives at factor 1f.
        library.setupTownMerchant(1f);
        CharacterRenderer merchant = library.getMerchant();
        assertNotNull(merchant);
        assertEquals("Merchant", merchant.stats.getCharacterName());
        assertTrue(library.merchantSetup);
        assertFalse(merchant.recruitable);
        int weapons = 0;
        int lockpicks = 0;
        for (InventoryItem item : merchant.getInventory()) {
            // Torches are weapons but are left out of the count; every other weapon must be a
            // library weapon priced at most 1000 and not marked as loot.
            if (item.weapon != null && item.weapon.weaponType != Weapon.weaponTypes.TORCH) {
                weapons++;
                assertNotNull(library.getWeaponFromLibrary(item.getLibraryId()));
                assertTrue(item.getPrimaryObject().getPrice() <= 1000);
                assertFalse(item.getLoot());
            }
            if (item.getItemType() == Item.itemTypes.LOCKPICK) lockpicks++;
        }
        // 13 weapons and 10 lockpicks are the counts that come from the shipped data.
        assertEquals(13, weapons);
        assertEquals(10, lockpicks);

        // within the value: the standard grades only, and nothing at all when nothing is that cheap
        Weapon sword = library.generateRandomWeapon(1, false, Weapon.weaponTypes.ONE_HANDED_SWORD, null, 1000);
        // With type ONE_HANDED_SWORD and a value limit of 1000, the sword generated is W0001, at
        // AVERAGE quality or below.
        assertEquals("W0001", sword.libraryId);
        assertTrue(sword.quality.ordinal() <= Item.itemQualities.AVERAGE.ordinal());
        assertNull(library.generateRandomWeapon(1, true, null, null, 0));
        // a named piece of armour comes even when its value is over the limit
        assertEquals("AT014", library.generateRandomArmor(1, true, null, null, "AT014", 0).libraryId);

        // a summoned goblin: its data's stats for the level and its club in hand
        CharacterList characters = new CharacterList();
        // The summoner lives in a separate list, and generateMonster adds the goblin to that same
        // list, as the assertSame on its id checks.
        CharacterRenderer summoner = characters.getCharacter(characters.addCharacter(null, 0, 4f, 4f, 256, true, null));
        CharacterRenderer goblin = library.generateMonster(characters, "goblin", "", UUID.randomUUID().toString(), 3, 5, 6, summoner, 1f);
        assertEquals("M0001", goblin.monsterLibraryId);
        assertEquals(Monster.monsterTypes.GOBLINOID, goblin.stats.beingType);
        assertEquals(CharacterStats.classTypes.MONSTER, goblin.stats.classType);
        // The level passed in, 3, is the level the stats end with.
        assertEquals(3, goblin.stats.level);
        assertEquals("W0007", goblin.getWeapon("primary_weapon").libraryId);
        assertSame(goblin, characters.getCharacter(goblin.getId()));
    }

    @Test
    public void codesAreRefusedAndExpansionsStayLockedUntilDownloaded() throws Exception {
        // The server serves stubs/expansion from the project base directory; start(0) lets the
        // system choose a free port and returns it.
        ExpansionServer server = new ExpansionServer(new File(System.getProperty("basedir", "."), "stubs/expansion"));
        int port = server.start(0);
        FileHandle world = Gdx.files.local("data/expansion/expansion_b/");
        // Only a folder this test created is deleted in finally, so an expansion already installed
        // in the working directory is left alone.
        boolean worldExisted = world.exists();
        try {
            // Points the downloads URL at the local server's port.
            System.setProperty("elnofen.downloads.url", "http://localhost:" + port + "/expansion/");
            library.selectedCode = "ABCD-1234";
            library.selectedEmail = "player@example.org";
            // checkCode returns the player's message; the code is refused, so the game stays
            // unregistered and expansions B and E stay locked.
            String message = library.checkCode();
            assertTrue(message, message.contains("could not be accepted"));
            assertFalse(ScreenManager.getInstance().getGameSettings().isRegistered());
            assertFalse(library.isExpansionUnlocked("B"));
            assertFalse(library.isExpansionUnlocked("E"));

            // The download runs in the background, so the test waits for game.finishedTask and
            // then reads taskSuccessful, with taskMessage explaining a failure.
            library.downloadExpansionPack("b");
            waitForTask();
            assertTrue(game.taskMessage, game.taskSuccessful);
            // Unzipping and loading the assets both succeed for b, but neither counts as a
            // purchase, so unlocked and downloaded both stay false.
            assertTrue(library.unzipExpansionPack("b"));
            assertTrue(library.loadDLCAssets("b", true));
            // the files are there, but the expansion stays locked: nothing was bought
            assertFalse(library.isExpansionUnlocked("B"));
            assertFalse(library.isExpansionDownloaded("B"));
            // Loading d fails, and the last error message names the expansion in capitals.
            assertFalse(library.loadDLCAssets("d", true));
            assertTrue(library.getLastErrorMessage().contains("D"));
        } finally {
            server.stop();
            if (!worldExisted) {
                world.deleteDirectory();
            }
        }
    }

    /** The gate's unzip step puts an expansion's files in their folders, also with no entries for the folders. */
    @Test
    public void anExpansionsFilesInFoldersAreUnzipped() throws Exception {
        FileHandle world = Gdx.files.local("data/expansion/expansion_b/");
        boolean worldExisted = world.exists();
        try {
            // The zip holds only file entries and no entry for maps/, so unzipExpansionPack has to
            // create that folder itself.
            FileHandle zip = world.child("idc_expansion_b.zip");
            try (ZipOutputStream out = new ZipOutputStream(zip.write(false))) {
                for (String name : new String[] {"worldpic.png", "maps/b.tmx"}) {
                    out.putNextEntry(new ZipEntry(name));
                    // Each file's content is its own name, so reading maps/b.tmx back checks both
                    // where the file went and what it holds.
                    out.write(name.getBytes());
                    out.closeEntry();
                }
            }
            assertTrue(library.unzipExpansionPack("b"));
            assertEquals("maps/b.tmx", world.child("maps/b.tmx").readString());
        } finally {
            // Deleted only if this test created the folder.
            if (!worldExisted) {
                world.deleteDirectory();
            }
        }
    }
}
