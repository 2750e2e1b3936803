/*
 * Checks on a headless game that experience decides a character's level, that a jump across
 * several levels pays out every level's points once, and that an unregistered game holds both
 * level and experience at level 4. Each test builds a fresh game and a character whose level and
 * point counters are reset.
 */
package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.headless.HeadlessApplication;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules that levelling up rests on: experience thresholds, the levels and the points each
 * level grants, and the level-4 limit of an unregistered game.
 */
public class CharacterProgressionTest {

    private HeadlessApplication app;
    private Library library;

    @Before
    public void setUp() {
        app = Headless.start();
        ScreenManager.getInstance().initialize(new MyGdxGame());
        library = ScreenManager.getInstance().getLibrary();
    }

    @After
    public void tearDown() {
        // Registration lives in the shared game settings, so it is set back to false for the next
        // test, which relies on the unregistered default.
        ScreenManager.getInstance().getGameSettings().setIsRegistered(false);
        app.exit();
    }

    private CharacterStats newCharacter(CharacterStats.classTypes classType) {
        CharacterStats stats = new CharacterStats("Tester", "id-1", classType);
        // Zeroing the counters means every point the test counts comes from checkLevelUp, whatever
        // the constructor gives.
        stats.level = 1;
        stats.experience = 0;
        stats.numAttributePoints = 0;
        stats.numAbilityPoints = 0;
        stats.numAnySkillPoints = 0;
        return stats;
    }

    @Test
    public void experienceSetsTheLevelAndEachLevelGainedGrantsItsPoints() {
        ScreenManager.getInstance().getGameSettings().setIsRegistered(true);
        CharacterStats stats = newCharacter(CharacterStats.classTypes.FIGHTER);
        assertEquals(1000, stats.getLevelMinExperience(2));
        assertEquals(3000, stats.getLevelMinExperience(3));

        // 999 is one short of level 2's threshold of 1000, so there is no level and no points.
        stats.addExperience(999);
        assertFalse(stats.checkLevelUp(library));
        assertEquals(1, stats.level);
        assertFalse(stats.hasPointsToSpend());

        // one grant that spans two levels: 1 -> 3
        stats.addExperience(2001);
        assertTrue(stats.checkLevelUp(library));
        assertEquals(3, stats.level);
        assertEquals(stats.getLevelFromExperience(stats.experience), stats.level);
        // One attribute point per level gained, so levels 2 and 3 give 2. The ability and skill
        // points are the sum of the Library's per-level amounts for both levels.
        assertEquals(2, stats.numAttributePoints);
        assertEquals(library.getNumAbilityAddPerLevel(CharacterStats.classTypes.FIGHTER, 2)
                + library.getNumAbilityAddPerLevel(CharacterStats.classTypes.FIGHTER, 3), stats.numAbilityPoints);
        assertEquals(library.getNumSkillAddPerLevel(CharacterStats.classTypes.FIGHTER, 2)
                + library.getNumSkillAddPerLevel(CharacterStats.classTypes.FIGHTER, 3), stats.numAnySkillPoints);
        assertTrue(stats.hasPointsToSpend());

        // a second check grants nothing more
        assertFalse(stats.checkLevelUp(library));
        assertEquals(2, stats.numAttributePoints);
        // 999 + 2001 = 3000 is exactly level 3's minimum, so no progress into the level shows.
        assertEquals(0f, stats.getExperiencePercent(), 0.0001f);
    }

    @Test
    public void anUnregisteredGameStopsAtLevelFour() {
        CharacterStats stats = newCharacter(CharacterStats.classTypes.MAGE);
        stats.addExperience(stats.getLevelMinExperience(4));
        assertTrue(stats.checkLevelUp(library));
        assertEquals(4, stats.level);
        int attributePoints = stats.numAttributePoints;

        // no more experience from level 4 on
        stats.addExperience(stats.getLevelMinExperience(6));
        // The level-6 grant is dropped whole: experience stays at level 4's minimum and no points
        // are added.
        assertEquals(stats.getLevelMinExperience(4), stats.experience);
        assertFalse(stats.checkLevelUp(library));
        assertEquals(4, stats.level);
        assertEquals(attributePoints, stats.numAttributePoints);
    }
}
