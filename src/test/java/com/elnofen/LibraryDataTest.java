/*
 * Each test starts a headless libGDX application and a newly initialised Library, then checks the
 * library's look-ups against the data it loaded. Items, weapons and armour come back as distinct
 * objects that keep their library id, while abilities are handed out as the same object on every
 * call. Map tile choices come back as semicolon-joined id strings, and an empty string means no
 * tile matched. The random picks, tutorial steps and room-type codes are checked at their edges,
 * such as unknown ids, empty input and out-of-range bounds.
 */
package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The data lists of data/specs as the library reads them, and its look-ups over them.
 */
public class LibraryDataTest {

    /**
     * Created before the library is initialised and exited after each test, so every test runs
     * against its own application.
     */
    private HeadlessApplication app;
    private Library library;

    @Before
    public void setUp() {
        // An empty adapter is enough; the headless backend only has to exist, so that the Gdx
        // statics such as Gdx.files are set.
        app = new HeadlessApplication(new ApplicationAdapter() {});
        library = new Library();
        library.init();
    }

    @After
    public void tearDown() {
        // Ending the application here keeps one test's backend from living on into the next test.
        app.exit();
    }

    @Test
    public void itemsWeaponsAndArmourComeAsCopiesThatKeepTheirLibraryId() {
        Item nugget = library.getItemFromLibrary("I0002");
        assertEquals("gold nugget", nugget.name);
        assertEquals("I0002", nugget.libraryId);
        // A copy gets a UID of its own, apart from the library id it was made from.
        assertNotEquals("I0002", nugget.UID);
        // Two calls give two distinct objects.
        assertNotSame(nugget, library.getItemFromLibrary("I0002"));

        Weapon torch = library.getWeaponFromLibrary("T0001");
        assertEquals(Weapon.weaponTypes.TORCH, torch.weaponType);
        assertEquals("T0001", torch.libraryId);
        assertNotSame(torch, library.getWeaponFromLibrary("T0001"));

        Armor robe = library.getArmorFromLibrary("AT006");
        assertEquals("robe", robe.name);
        assertEquals(Armor.armorAreaTypes.TORSO, robe.armorAreaType);
        assertEquals("AT006", robe.libraryId);

        assertNull(library.getItemFromLibrary("I9999"));
        assertNull(library.getWeaponFromLibrary("W9999"));
        // An item id asked of the armour list gives null, because each look-up searches only its
        // own list.
        assertNull(library.getArmorFromLibrary("I0002"));
    }

    /**
     * A weapon written by WeaponSerializer reads back as it was, with its rarity, quality, flags,
     * resists, holy bonuses, armour bypass, multipart and overlay.
     */
    @Test
    public void aWeaponWrittenAsJsonReadsBackTheSame() throws IllegalAccessException {
        // Every field below is moved away from the library's value, so any field that the
        // serializer drops shows up as a difference after the round trip.
        Weapon sword = library.getWeaponFromLibrary("W0001");
        sword.rarity = Item.rarityTypes.RARE;
        sword.quality = Item.itemQualities.FINE;
        sword.noSell = true;
        sword.spirit = true;
        sword.fireResist = 0.1f;
        sword.iceResist = 0.2f;
        sword.poisonResist = 0.3f;
        sword.shockResist = 0.4f;
        sword.setHolyAccBonus(5f);
        sword.setHolyDmgBonus(6f);
        sword.armorBypass = 0.5f;
        sword.armorDamageMultiplier = 2f;
        sword.multiPart = true;
        sword.setOverlayName("FIRE");
        Json json = new Json();
        json.setSerializer(Weapon.class, new WeaponSerializer());
        Weapon back = json.fromJson(Weapon.class, json.toJson(sword, Weapon.class));

        assertEquals(Item.rarityTypes.RARE, back.rarity);
        assertEquals(Item.itemQualities.FINE, back.quality);
        assertTrue(back.noSell);
        java.util.List<String> differences = new java.util.ArrayList<>();
        // The compare helper fills the list with the fields that differ, and the test requires the
        // list to stay empty.
        SavedGamesTest.compare("weapon", sword, back, differences);
        assertEquals(new java.util.ArrayList<String>(), differences);
    }

    @Test
    public void sharedEntriesAreFoundByIdOrName() {
        // Abilities are shared, so the same object comes back on each call.
        assertSame(library.getAbilityFromLibrary("B0072"), library.getAbilityFromLibrary("B0072"));
        assertEquals("aimed strike", library.getAbilityFromLibrary("B0072").name);
        assertEquals("blade training", library.getSkillFromLibrary("S0002").name);
        assertEquals("goblin", library.getMonster("M0001").name);
        // A monster is found by its name as well as by its UID.
        assertEquals("M0008", library.getMonsterFromLibrary("wolf").UID);
        assertEquals("M0008", library.getMonsterFromLibrary("M0008").UID);
        assertEquals("a lone wolf", library.getMonsterGroup("G0002").description);
        assertNotNull(library.getEffectFromLibrary("sparkle"));
        assertEquals("FIRE", library.getWeaponOverlayFromLibrary("FIRE").name);
        // A lowercase "e" finds the world whose designator is "E", but "Z" finds no world.
        assertEquals("E", library.getWorld("e").designator);
        // the quest's texts, which QuestSerializer leaves out
        assertEquals("Bring back two wolf pelts for the tanner.", library.getQuest("Q0001").logEntry);

        assertNull(library.getAbilityFromLibrary("B9999"));
        // An ordinary ability has no upgrade entry, so the result is null.
        assertNull(library.getAbilityUpgrade("B0072"));
        assertNull(library.getSkillFromLibrary(""));
        assertNull(library.getMonsterFromLibrary("dragon"));
        assertNull(library.getQuest("Q9999"));
        assertNull(library.getWorld("Z"));

        // The empty entry and the unknown S9999 are dropped, and the repeated S0002 is kept, which
        // leaves 2 skills with S0002 at index 1.
        Skill[] skills = library.parseSkills("S0002;;S9999;S0002");
        assertEquals(2, skills.length);
        assertEquals("S0002", skills[1].UID);
        assertEquals(0, library.parseSkills("").length);
    }

    @Test
    public void mapTileChoicesForGeneratorRequests() {
        // Each argument narrows the match, and the ids that pass are joined with semicolons; a
        // closed loot bag gives the single id 455.
        assertEquals("455", library.getMapTileIdChoices("", "", "bag", "", "", "closed", "loot", false));
        assertEquals("1", library.getMapTileIdChoices("ground_tiles", "green", "ground", "", "", "", false));
        assertEquals("3", library.getMapTileIdChoices("ground_tiles", "green", "edge", "n", "", ""));
        assertEquals("124", library.getMapTileIdChoices("", "", "door", "n", "", "closed", "", false));
        // doors that do not open: the open ones have opens "open", so none are left
        assertEquals("", library.getMapTileIdChoicesNoContainers("", "", "door", "n", ""));
        // Four standing torches match, and they come back in the order 599;600;601;768.
        assertEquals("599;600;601;768", library.getMapTileIdChoices("", "", "", "", "", "", "standing_torch", false, true));
        // no tile may be placed at random
        assertEquals("", library.getMapTileIdChoices("object_tiles", "", "bag", "", "", "closed", true));
        assertEquals("290;293", library.getMapTileIdChoices("rock_tiles", "", "rock", "", "false", ""));
        // The same rock request gives 290;293 when the fifth argument is "false" and nothing when
        // it is "true".
        assertEquals("", library.getMapTileIdChoices("rock_tiles", "", "rock", "", "true", ""));
        // Only the ids of type ground_dark are removed, so 2 leaves "1;2;15" and "1;15" remains.
        assertEquals("1;15", library.removeMapTileChoicesForType("1;2;15", "ground_dark"));

        assertEquals("462", library.getMapTileIdFromLibraryByName("chair7"));
        // An unknown name gives an empty string, not null.
        assertEquals("", library.getMapTileIdFromLibraryByName("throne"));
        assertEquals("loot", library.getMapTileDescription(455));
        // Both the number 0 and the empty string give null.
        assertNull(library.getMapTileFromLibrary(0));
        assertNull(library.getMapTileFromLibrary(""));
    }

    @Test
    public void randomPicksKeepToTheirRules() {
        World world = library.getWorld("E");
        // With the bounds 1 and 1, only the groups G0001 and G0002 can come back.
        MonsterGroup group = library.getRandomMonsterGroup(world, 1, 1, true, "", true, false, 600, false, false);
        assertTrue(group.UID.equals("G0001") || group.UID.equals("G0002"));
        // With the bounds 5 and 6, no group in this world fits, so the result is null.
        assertNull(library.getRandomMonsterGroup(world, 5, 6, true, "", true, false, 600, false, false));
        assertNull(library.getRandomMonsterGroup(world, 1, 1, false, "CRYPT", false, false, 300, true, false));

        assertEquals("S0507", library.getRandomActivitySkill("J", false, true).UID);
        // When the first flag is true, no activity skill qualifies.
        assertNull(library.getRandomActivitySkill("J", true, true));

        // Asking for crystals with 6 finds one item, and with 1 finds none.
        assertEquals(1, library.getItems(Item.itemTypes.CRYSTAL, 6, "").size);
        assertEquals(0, library.getItems(Item.itemTypes.CRYSTAL, 1, "").size);
        assertEquals("crystal", library.getItemFromLibraryByCategory("CRYSTAL").genericDescription);
        assertNull(library.getItemFromLibraryByCategory("SHINY"));

        String tip = library.getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.COMBAT);
        assertTrue(tip.startsWith("Defending") || tip.startsWith("Keep"));
        // When no saying fits, the result is an empty string rather than null.
        assertEquals("", library.getRandomSayingFromLibrary(Saying.types.MORALE, CharacterStats.activities.MORALE_3));
        assertTrue(library.getRandomCharacterName("Female").matches("Elsa|Mira|Rowena|Tilda"));
    }

    @Test
    public void tutorialStepsCountFromOnePerArea() {
        assertTrue(library.getTutorialObjectFromLibrary(TutorialObject.areaTypes.COMBAT, "1").text.startsWith("Welcome"));
        assertEquals(TutorialObject.actionsRequired.freelyMoved,
                library.getTutorialObjectFromLibrary(TutorialObject.areaTypes.COMBAT, "3").actionRequired);
        assertNotNull(library.getTutorialObjectFromLibrary(TutorialObject.areaTypes.TOWN, "1"));
        // Steps count from 1, so "0" and a number past the last step both give null.
        assertNull(library.getTutorialObjectFromLibrary(TutorialObject.areaTypes.COMBAT, "0"));
        assertNull(library.getTutorialObjectFromLibrary(TutorialObject.areaTypes.COMBAT, "99"));
    }

    @Test
    public void roomTypeCodesGoBothWays() {
        for (Library.roomTypes roomType : Library.roomTypes.values()) {
            // Every room type survives a round trip through its code.
            assertEquals(roomType, library.getRoomTypeFromCode(library.getRoomTypeCode(roomType)));
        }
        assertEquals(" ", library.getRoomTypeCode(Library.roomTypes.NONE));
        // An unknown code falls back to NONE, whose own code is a single space.
        assertEquals(Library.roomTypes.NONE, library.getRoomTypeFromCode("?"));
    }
}
