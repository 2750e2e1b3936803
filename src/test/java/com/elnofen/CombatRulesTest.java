package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.objenesis.ObjenesisStd;

/**
 * The rules a fight rests on: what armour lets through of a blow, what a turn renews and spends,
 * and who stands with whom.
 */
public class CombatRulesTest {

    private HeadlessApplication app;
    private CharacterList everyone;

    @Before
    public void setUp() {
        app = Headless.start();
        MyGdxGame game = new MyGdxGame();
        ScreenManager.getInstance().initialize(game);
        ScreenManager.getInstance().clearProblemState();
        CharacterRendererSaveTest.NoGLSpriterRenderer.partOptions = new BodyReader();
        ScreenManager.getInstance().setSpriterRenderer(new ObjenesisStd().newInstance(CharacterRendererSaveTest.NoGLSpriterRenderer.class));
        // the icons of the numbers shown over characters
        ScreenManager.getInstance().getLibrary().uiAtlas = new TextureAtlas(Gdx.files.internal("data/buttons/ui.atlas"));
        everyone = new CharacterList();
    }

    @After
    public void tearDown() {
        app.exit();
    }

    private CharacterRenderer character(String name, Boolean partyMember, float x, float y) {
        UUID id = everyone.addCharacter(ScreenManager.getInstance().getSpriterRenderer(), 0, x, y, 256, partyMember, new BitmapFont());
        CharacterRenderer c = everyone.getCharacter(id);
        c.setCharacterName(name);
        c.stats.maxHealth = 20;
        c.stats.limitHealth = 20;
        c.stats.health = 20;
        c.stats.maxStamina = 20;
        c.stats.limitStamina = 20;
        c.stats.stamina = 10;
        c.stats.staminaRegen = 4;
        c.stats.maxMovePts = 4;
        c.stats.numMeleeAttacks = 1;
        return c;
    }

    // a leather jerkin of cow hide at half coverage: 0.5 x 5 (torso) x 0.3 x 1.5 x 4 = 4.5
    private Armor leatherJerkin() {
        Armor armor = new Armor();
        armor.name = "leather jerkin";
        armor.armorAreaType = Armor.armorAreaTypes.TORSO;
        armor.armorType = Armor.armorTypes.LEATHER;
        armor.armorMaterial = Armor.armorMaterials.COW_HIDE;
        armor.coverage = 0.5f;
        armor.quality = Item.itemQualities.NONE;
        armor.rarity = Item.rarityTypes.COMMON;
        armor.nonDetachable = false;
        return armor;
    }

    @Test
    public void armourSoaksBlowsOnItsOwnAreaAndWearsDown() {
        CharacterRenderer fighter = character("Bjorn", true, 3, 3);
        Armor jerkin = leatherJerkin();
        fighter.addArmor(jerkin, false, true);
        assertEquals(4.5f, fighter.getTotalArmorDamageReduction(), 0.001f);

        // a bare head takes the whole blow, the jerkin untouched
        assertEquals(6f, fighter.mitigateDamage(6f, Armor.armorAreaTypes.HEAD, 0f, 0f, false, true, false, false, false, null), 0.001f);
        assertEquals(0f, jerkin.damageTaken, 0.001f);

        // the torso: the jerkin soaks all it can and is worn down by as much
        assertEquals(1.5f, fighter.mitigateDamage(6f, Armor.armorAreaTypes.TORSO, 0f, 0f, false, true, false, false, false, null), 0.001f);
        assertEquals(4.5f, jerkin.damageTaken, 0.001f);
        assertEquals(0f, fighter.getTotalArmorDamageReduction(), 0.001f);

        // worn out, it lets the next blow through
        assertEquals(6f, fighter.mitigateDamage(6f, Armor.armorAreaTypes.TORSO, 0f, 0f, false, true, false, false, false, null), 0.001f);
        assertTrue(fighter.hasDamagedArmor());

        // a precise blow goes where there is no armour
        Armor fresh = leatherJerkin();
        fighter.addArmor(fresh, false, true);
        for (int i = 0; i < 50; i++) {
            assertNotEquals(Armor.armorAreaTypes.TORSO, fighter.getLeastArmoredSpotHit());
        }
    }

    @Test
    public void bypassMagicAndArmourBreakersChangeWhatArmourDoes() {
        CharacterRenderer fighter = character("Bjorn", true, 3, 3);
        Armor jerkin = leatherJerkin();
        fighter.addArmor(jerkin, false, true);

        // magic passes armour by
        assertEquals(6f, fighter.mitigateDamage(6f, Armor.armorAreaTypes.TORSO, 0f, 0f, false, false, true, false, false, null), 0.001f);
        assertEquals(0f, jerkin.damageTaken, 0.001f);

        // half the blow bypasses the armour, the rest is soaked
        assertEquals(3f, fighter.mitigateDamage(6f, Armor.armorAreaTypes.TORSO, 0.5f, 0f, false, true, false, false, false, null), 0.001f);
        assertEquals(3f, jerkin.damageTaken, 0.001f);

        // an armour breaker (multiplier 1) wears it down twice as fast as it soaks
        assertEquals(0f, fighter.mitigateDamage(1f, Armor.armorAreaTypes.TORSO, 0f, 1f, false, true, false, false, false, null), 0.001f);
        assertEquals(4.5f, jerkin.damageTaken, 0.001f);

        // physical resistance takes its share before the armour
        CharacterRenderer tough = character("Ogre", false, 5, 5);
        tough.stats.setPhysicalResist(0.5f);
        assertEquals(3f, tough.mitigateDamage(6f, Armor.armorAreaTypes.TORSO, 0f, 0f, false, true, false, false, false, null), 0.001f);
    }

    @Test
    public void aTurnRenewsWhatTheLastOneSpent() {
        CharacterRenderer hero = character("Bjorn", true, 3, 3);
        hero.stats.maxStamina = 30;
        ArrayList<CharacterRenderer> fighters = everyone.getCharacters();

        hero.startTurn(0, null, 600, fighters, null, null, false, false, null);
        assertFalse(hero.isDoneWithTurn());
        assertTrue(hero.canDefend());
        assertTrue(hero.canDelay());
        // a turn opened without a defend behind it gives back half the regeneration (4)
        assertEquals(12f, hero.stats.stamina, 0.001f);

        // the turn is spent: an attack, three squares walked, then a defend ends it
        hero.stats.useAnAttack();
        hero.stats.movePts = 3;
        assertFalse(hero.stats.canMeleeAttack());
        assertFalse(hero.canDefend());
        hero.stats.movePts = 0;
        hero.setMode(CharacterRenderer.tapSelectionModes.DEFEND, 0);
        assertTrue(hero.stats.isDefending());
        hero.stats.movePts = 3;
        hero.endTurn(0, null, null);
        assertTrue(hero.isDoneWithTurn());
        assertFalse(hero.canDelay());

        // the next turn: attacks and move points again, the defend over, the full regeneration
        // back, and since nobody struck while defending the stamina limit rises by half of it
        hero.setNotDoneWithTurn();
        hero.startTurn(0, null, 600, fighters, null, null, false, false, null);
        assertFalse(hero.isDoneWithTurn());
        assertTrue(hero.stats.canMeleeAttack());
        assertEquals(4, hero.stats.getMovePtsLeft());
        assertFalse(hero.stats.isDefending());
        assertEquals(16f, hero.stats.stamina, 0.001f);
        assertEquals(22f, hero.stats.limitStamina, 0.001f);

        // a defend that is struck ends with the blow: the regeneration, but no higher limit
        hero.setMode(CharacterRenderer.tapSelectionModes.DEFEND, 0);
        hero.setWasAttacked(character("Goblin", false, 4, 3));
        assertFalse(hero.stats.isDefending());
        hero.endTurn(0, null, null);
        hero.startTurn(0, null, 600, fighters, null, null, false, false, null);
        assertEquals(20f, hero.stats.stamina, 0.001f);
        assertEquals(22f, hero.stats.limitStamina, 0.001f);

        // bleeding costs health when the turn opens (a fifth of it lasting, off the limit)
        hero.stats.setBleedStatus(2, 1.5f);
        hero.endTurn(0, null, null);
        hero.startTurn(0, null, 600, fighters, null, null, false, false, null);
        assertEquals(18.5f, hero.stats.health, 0.001f);
        assertEquals(19.7f, hero.stats.limitHealth, 0.001f);

        // a stunned character loses its turn, and the stun wears off as it ends
        hero.endTurn(0, null, null);
        hero.stats.setStunStatus(1);
        hero.startTurn(0, null, 600, fighters, null, null, false, false, null);
        assertEquals(CharacterRenderer.tapSelectionModes.ENDING_TURN, hero.getMode());
        hero.endTurn(0, null, null);
        assertFalse(hero.stats.isStunned());
        hero.startTurn(0, null, 600, fighters, null, null, false, false, null);
        assertNotEquals(CharacterRenderer.tapSelectionModes.ENDING_TURN, hero.getMode());
    }

    @Test
    public void theEndOfABattleClearsWhatSpellsGaveAndKeepsWhatSkillsGave() {
        CharacterRenderer hero = character("Bjorn", true, 3, 3);
        // a skill makes walking beyond the limit cheaper; a spell did the same for three rounds
        hero.stats.walkBeyondLimitStaminaMod = -0.2f;
        hero.stats.setWalkBeyondLimitStaminaStatus(3, true, false);
        hero.stats.resetAllTemporaryStatuses(false, false);
        assertEquals(-0.2f, hero.stats.walkBeyondLimitStaminaMod, 0.001f);
        assertEquals(0, hero.stats.walkBeyondLimitStaminaStatus);
    }

    @Test
    public void thePartyAndTheMonstersAreTwoSides() {
        CharacterRenderer hero = character("Bjorn", true, 3, 3);
        CharacterRenderer companion = character("Isabel", true, 4, 3);
        CharacterRenderer goblin = character("Goblin", false, 6, 3);
        CharacterRenderer wolf = character("Wolf", false, 7, 3);

        assertTrue(hero.isMyEnemy(goblin));
        assertTrue(goblin.isMyEnemy(hero));
        assertFalse(hero.isMyAlly(goblin));
        assertTrue(hero.isMyAlly(companion));
        assertFalse(hero.isMyEnemy(companion));
        assertTrue(goblin.isMyAlly(wolf));
        assertFalse(goblin.isMyEnemy(wolf));
        // everyone stands with themselves, nobody against themselves
        assertTrue(hero.isMyAlly(hero));
        assertFalse(hero.isMyEnemy(hero));

        // a charmed goblin fights for the party
        goblin.stats.setCharmStatus(2);
        assertTrue(goblin.isMyAlly(hero));
        assertTrue(goblin.isMyEnemy(wolf));
        assertFalse(hero.isMyEnemy(goblin));

        // CharacterList's sides follow (among those in the fight)
        for (CharacterRenderer c : everyone.getCharacters()) {
            c.putCharacterInCombat();
        }
        assertEquals(1, countIn(everyone.getEnemies(companion), wolf));
        assertEquals(0, countIn(everyone.getEnemies(companion), goblin));
    }

    private int countIn(ArrayList<CharacterRenderer> list, CharacterRenderer c) {
        int n = 0;
        for (CharacterRenderer other : list) {
            if (other == c) n++;
        }
        return n;
    }
}
