/*
 * Tests for CharacterRenderer that run on a headless libGDX app with a body renderer that needs no
 * GL. setUp installs a fresh game in the ScreenManager singleton, along with a NoGLSpriterRenderer
 * built by Objenesis. partyMember then adds characters through that renderer, so setUp must run
 * before any test builds a character. The tests cover five cases: a Kryo round trip of a
 * CharacterList, swapping in a two-handed weapon, the damage comparison in item details, a gender
 * change of a loaded body, and hand grip through a chained attack that turns the character.
 */
package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.Texture;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.objenesis.ObjenesisStd;

/**
 * A party member's belongings and numbers survive a save and load through the game's Kryo, and
 * taking a two-handed weapon in hand frees the off hand.
 */
public class CharacterRendererSaveTest {

    /**
     * The body renderer without GL (made without its constructor): it gives the body no Spriter
     * player and no part options, so animations and equipment only keep their state.
     */
    public static class NoGLSpriterRenderer extends SpriterRenderer {
        /**
         * Static because Objenesis skips the constructor and so any instance field initializers;
         * setUp assigns it before the renderer is installed, and every instance shares it.
         */
        static BodyReader partOptions;

        /**
         * Left empty so no Spriter player is built from part textures.
         */
        @Override
        public void setCurrentBody(Body body, HashMap<String, Texture> partsImages) {
        }

        @Override
        public void setTime(float value) {
        }

        /**
         * Any animation name is accepted, so animation requests always proceed without data.
         */
        @Override
        public boolean animationExists(String animationName) {
            return true;
        }

        @Override
        public void setAnimationNoTimeReset(String name) {
        }

        @Override
        public BodyReader getBodyReader() {
            return partOptions;
        }
    }

    private HeadlessApplication app;

    @Before
    public void setUp() {
        // The headless application comes first so the Gdx globals exist when the game objects are
        // made.
        app = new HeadlessApplication(new ApplicationAdapter() {});
        MyGdxGame game = new MyGdxGame();
        // The singleton is re-initialized with a new game each test, so state from an earlier test
        // does not carry over.
        ScreenManager.getInstance().initialize(game);
        ScreenManager.getInstance().clearProblemState();
        NoGLSpriterRenderer.partOptions = new BodyReader();
        // Objenesis creates the instance without running SpriterRenderer's constructor.
        ScreenManager.getInstance().setSpriterRenderer(new ObjenesisStd().newInstance(NoGLSpriterRenderer.class));
    }

    @After
    public void tearDown() {
        app.exit();
    }

    /**
     * Builds a common weapon with only the fields the tests read; a SHIELD type also gets the
     * SHIELD item type and BUCKLER, e.g. the "W0002" Buckler.
     */
    private Weapon weapon(String libraryId, String name, Weapon.weaponTypes type) {
        Weapon weapon = new Weapon();
        weapon.name = name;
        weapon.libraryId = libraryId;
        weapon.weaponType = type;
        weapon.rarity = Item.rarityTypes.COMMON;
        if (type == Weapon.weaponTypes.SHIELD) {
            weapon.itemType = Item.itemTypes.SHIELD;
            weapon.shieldType = Weapon.shieldTypes.BUCKLER;
        }
        return weapon;
    }

    private CharacterRenderer partyMember(CharacterList party) {
        // Adds through the renderer installed in setUp and looks the character up again by the
        // returned UUID.
        UUID id = party.addCharacter(ScreenManager.getInstance().getSpriterRenderer(), 0, 8f, 17f, 256, true, null);
        return party.getCharacter(id);
    }

    @Test
    public void savedCharacterComesBackWithItemsEquipmentAndStats() {
        CharacterList party = new CharacterList();
        CharacterRenderer hero = partyMember(party);
        hero.setCharacterName("Bjorn");
        hero.setAsMainPlayer();
        party.setMainPlayer(hero);
        hero.usingTorchNonCombat = true;
        hero.setAIMode(CharacterRenderer.aiModes.STATIC);
        hero.postCombatLogEntry = "The den falls quiet.";
        hero.stats.classType = CharacterStats.classTypes.FIGHTER;
        hero.stats.gender = "Male";
        hero.stats.level = 3;
        hero.stats.experience = 3000;
        hero.stats.strengthLevelAdd = 3;
        // Run after level and strengthLevelAdd are set, so strength and maxHealth are derived from
        // them before the save.
        hero.calculateBaseStats();

        Weapon sword = weapon("W0001", "Iron Sword", Weapon.weaponTypes.ONE_HANDED_SWORD);
        Weapon shield = weapon("W0002", "Buckler", Weapon.weaponTypes.SHIELD);
        Armor tunic = new Armor();
        tunic.name = "Leather Tunic";
        tunic.armorAreaType = Armor.armorAreaTypes.TORSO;
        tunic.armorType = Armor.armorTypes.LEATHER;
        tunic.rarity = Item.rarityTypes.COMMON;
        tunic.nonDetachable = false;
        Item nugget = new Item();
        nugget.name = "Gold Nugget";
        nugget.libraryId = "I0002";
        nugget.itemType = Item.itemTypes.GEM;
        nugget.rarity = Item.rarityTypes.COMMON;
        nugget.setWeight(0.5f);
        nugget.loot = true;

        hero.addWeapon(sword, "primary_weapon", false, true);
        hero.addWeapon(shield, "shield", false, true);
        hero.addArmor(tunic, false, true);
        hero.addToInventory(nugget, false);
        // Snapshot after all four items are added; the check shows that more than the nugget's 0.5
        // is counted.
        float carried = hero.stats.carryWeight;
        assertTrue(carried > 0.5f);

        // written and read back as GameLoader saves characters.bin and loadCharacterList reads it
        Kryo kryo = new KryoWrapper();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Output output = new Output(bytes);
        // The OrNull write and read are used as a pair, so the stream layout matches on both
        // sides.
        kryo.writeObjectOrNull(output, party, CharacterList.class);
        output.close();
        // The loader's build is set to the running game's before reading, so the record is read as
        // written by this build.
        ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild = ScreenManager.getInstance().getGameControl().gameBuild;
        Input input = new Input(new ByteArrayInputStream(bytes.toByteArray()));
        CharacterList loaded = kryo.readObjectOrNull(input, CharacterList.class);
        input.close();

        assertEquals(1, loaded.getCharacters().size());
        CharacterRenderer back = loaded.getCharacter(hero.getId());
        assertNotNull(back);
        // A new object comes back, not the instance that was written.
        assertNotSame(hero, back);

        assertEquals("Bjorn", back.stats.getCharacterName());
        assertEquals(CharacterStats.classTypes.FIGHTER, back.stats.classType);
        assertEquals(3, back.stats.level);
        assertEquals(3000, back.stats.experience);
        // Derived values are compared with the originals, not recomputed, to catch fields that
        // were dropped.
        assertEquals(hero.stats.strength, back.stats.strength);
        assertEquals(hero.stats.maxHealth, back.stats.maxHealth, 0.001f);
        assertEquals(carried, back.stats.carryWeight, 0.001f);
        assertTrue(back.isPlayerControlled());
        assertTrue(back.isMainPlayer());
        // the last fields of the record, and the list's own fields after it, read in step
        assertTrue(back.usingTorchNonCombat);
        assertEquals(CharacterRenderer.aiModes.STATIC, back.getAIMode());
        assertEquals("The den falls quiet.", back.postCombatLogEntry);
        // The list's main-player reference points at the loaded object, not at a copy.
        assertSame(back, loaded.getMainPlayer());

        // the same weapons in the same places (put away, as the party is not fighting)
        assertEquals(hero.getWeapons().keySet(), back.getWeapons().keySet());
        // The weapons are not drawn, so the primary weapon is reached through
        // getWeaponForPrimarySlot rather than the primary_weapon key.
        assertEquals(sword.UID, back.getWeaponForPrimarySlot().UID);
        assertEquals("Iron Sword", back.getWeaponForPrimarySlot().name);
        for (String slot : hero.getWeapons().keySet()) {
            assertEquals(hero.getWeapon(slot).UID, back.getWeapon(slot).UID);
        }
        // Armor lookup is asked with both "torso" and "TORSO" and must find the same tunic.
        assertEquals(tunic.UID, back.getArmor("torso").UID);
        assertEquals(Armor.armorTypes.LEATHER, back.getArmor("TORSO").armorType);

        // Only the nugget is in the plain inventory, while the complete list counts all four:
        // sword, shield, tunic and nugget.
        assertEquals(1, back.getInventory().size());
        InventoryItem packed = back.getInventory().get(0);
        assertEquals(nugget.UID, packed.getId());
        assertEquals("Gold Nugget", packed.getName());
        assertTrue(packed.getLoot());
        assertEquals(4, back.getInventoryComplete().size());

        // the load is weighed from the same things again
        back.calculateCarryWeight();
        assertEquals(carried, back.stats.carryWeight, 0.001f);
    }

    @Test
    public void twoHandedWeaponFreesTheOffHand() {
        CharacterRenderer fighter = partyMember(new CharacterList());
        // Drawn weapons make the greatsword land in primary_weapon rather than on the back.
        fighter.weaponsDrawn = true;
        Weapon sword = weapon("W0001", "Iron Sword", Weapon.weaponTypes.ONE_HANDED_SWORD);
        Weapon shield = weapon("W0002", "Buckler", Weapon.weaponTypes.SHIELD);
        Weapon greatsword = weapon("W0003", "Greatsword", Weapon.weaponTypes.TWO_HANDED_SWORD);
        fighter.addWeapon(sword, "primary_weapon", false, true);
        fighter.addWeapon(shield, "shield", false, true);
        fighter.addToInventory(greatsword, false);
        float carried = fighter.stats.carryWeight;

        // Equipping the two-hander from the pack displaces both the sword and the shield into the
        // inventory.
        fighter.equipInventoryItem(greatsword.UID);

        assertSame(greatsword, fighter.getWeapon("primary_weapon"));
        assertNull(fighter.getShield());
        assertNull(fighter.getWeapon("secondary_weapon"));
        assertEquals(2, fighter.getInventory().size());
        assertNotNull(fighter.getInventoryItem(sword.UID));
        assertFalse(fighter.getInventoryItem(sword.UID).equipped);
        assertNotNull(fighter.getInventoryItem(shield.UID));
        assertTrue(fighter.getInventoryItem(greatsword.UID).equipped);
        // nothing left the character, so the load is the same
        assertEquals(carried, fighter.stats.carryWeight, 0.001f);

        // put away, it goes on the back and is still the main-hand weapon
        fighter.putAwayWeapons();
        assertNull(fighter.getWeapon("primary_weapon"));
        assertSame(greatsword, fighter.getWeapon("back_weapon"));
        assertSame(greatsword, fighter.getWeaponForPrimarySlot());
    }

    @Test
    public void aWeaponsDetailsShowItsDamageBonusAgainstTheOneInHand() {
        CharacterRenderer fighter = partyMember(new CharacterList());
        // sword lore adds to the damage of swords only
        fighter.stats.oneHandedSwordLevel = 2;
        Weapon axe = weapon("W0004", "Hand Axe", Weapon.weaponTypes.ONE_HANDED_AXE);
        Weapon sword = weapon("W0001", "Iron Sword", Weapon.weaponTypes.ONE_HANDED_SWORD);
        fighter.addWeapon(axe, "primary_weapon", false, true);
        fighter.addToInventory(sword, false);
        Library library = ScreenManager.getInstance().getLibrary();

        // as the character sheet shows the sword in the pack: more damage than the axe in hand
        String details = fighter.getInventoryItem(sword.UID).getFullDetails(fighter, library, 1f);
        assertTrue(details, details.matches("(?s).* \\[boost_icon\\]\\[Color:00A000FF\\]\\+\\d+%\\[\\] .*"));

        // and the axe, once the sword is in hand, with less
        fighter.equipInventoryItem(sword.UID);
        details = fighter.getInventoryItem(axe.UID).getFullDetails(fighter, library, 1f);
        assertTrue(details, details.matches("(?s).* \\[penalty_icon\\]\\[Color:FF0000FF\\]-\\d+%\\[\\] .*"));
    }

    @Test
    public void aBodyTurnedFemaleWearsTheFemaleBodyInItsOwnSkin() {
        SpriterRenderer spriter = ScreenManager.getInstance().getSpriterRenderer();
        // A fresh BodyReader is set on this instance, apart from the static one the overridden
        // getter returns.
        spriter.setBodyReader(new BodyReader());
        // The first of the three numbers becomes the parts' colorBase, as the check on
        // left_upper_arm expecting "4" shows.
        Palette.ColorSet skin = new Palette().new ColorSet("skin", "skin", "skin", 4, 5, 6);
        spriter.currentBody = spriter.loadBodyFromXML("data/animations/basic male/parts/basic male parts.xml", "", skin);

        // The part set switches to the female folder; the body must have 15 parts and keep the
        // skin colours it was loaded with.
        spriter.setGender("Female");

        Body body = spriter.getCurrentBody();
        assertEquals("Female", body.gender);
        assertEquals("data/animations/basic female/parts/", body.path);
        assertEquals(15, body.getParts().size());
        assertNotNull(body.getPart("torso"));
        assertEquals("4", body.getPart("left_upper_arm").colorBase);
    }

    @Test
    public void handsKeepTheirGripWhenAChainedAttackTurnsTheCharacter() {
        CharacterRenderer fighter = partyMember(new CharacterList());
        fighter.weaponsDrawn = true;
        fighter.addWeapon(weapon("W0001", "Iron Sword", Weapon.weaponTypes.ONE_HANDED_SWORD), "primary_weapon", false, true);
        fighter.addWeapon(weapon("W0002", "Buckler", Weapon.weaponTypes.SHIELD), "shield", false, true);
        Body body = fighter.animations.getBody();
        // the sword and the shield close both hands
        assertFalse(body.right_open);
        assertFalse(body.left_open);

        // an attack whose end animation turns the character, chained as an ability's is
        fighter.animations.setCurrentAnimation("Attack", "", 0);
        // The second Attack is appended to the first, chaining the two as an ability does.
        fighter.animations.appendAnimation("Attack", true);
        Boolean facing = fighter.animations.isOppositeDirection();
        // Ticks of 0.5 are run, at most 100 of them, until the facing flips; if it never flips,
        // the check below fails.
        for (int i = 0; i < 100 && fighter.animations.isOppositeDirection().equals(facing); i++) {
            fighter.decrementAnimationCountdown(0.5f);
        }
        assertEquals(!facing, fighter.animations.isOppositeDirection());
        // After the turn both hands must still be closed, the same as before the attack.
        assertFalse(body.right_open);
        assertFalse(body.left_open);
    }
}
