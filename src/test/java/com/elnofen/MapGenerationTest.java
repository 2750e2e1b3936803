/*
 * Generates a random map of each size from a fixed seed, running the generation steps in the
 * loading screen's order for world E. It then checks that every non-zero tile id in the five
 * layers is a map tile in the library and that a path joins the party's start to the gate. setUp
 * prepares the ScreenManager singleton with fresh settings and a fresh character list, loads the
 * library data, and selects world E, which generate passes to the generator.
 */
package com.elnofen;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A map of every size generated from a fixed seed through the steps the loading screen runs for
 * the default world: every cell holds a known map tile, and a path leads from the party's start
 * to the gate.
 */
public class MapGenerationTest {

    private HeadlessApplication app;
    private Library library;

    @Before
    public void setUp() {
        app = Headless.start();
        ScreenManager.getInstance().initialize(new MyGdxGame());
        ScreenManager.getInstance().clearProblemState();
        ScreenManager.getInstance().setSpriterRenderer(null);
        ScreenManager.getInstance().setGameSettings(new GameSettings());
        ScreenManager.getInstance().setCharacterList(new CharacterList());
        library = ScreenManager.getInstance().getLibrary();
        library.setAssetManager(new AssetManager());
        library.uiAtlas = new TextureAtlas(Gdx.files.internal("data/buttons/ui.atlas"));
        library.init();
        library.reset();
        // generate passes getLoadedWorld to the generator, so the world is chosen here once for
        // all sizes.
        library.setLoadedWorld("E");
    }

    @After
    public void tearDown() {
        app.exit();
    }

    @Test
    public void everySizeHoldsKnownTilesAndLeadsFromTheStartToTheGate() {
        for (RandomMapGenerator.mapSizes size : RandomMapGenerator.mapSizes.values()) {
            // Reseeding before each size makes every map the same on each run, so a failure names
            // a cell that can be reproduced.
            MathUtils.random.setSeed(7);
            RandomMapGenerator map = generate(size);
            int[][][] grids = {map.getGroundIdGrid(), map.getSurfaceIdGrid(), map.getWallsIdGrid(),
                    map.getObjectsIdGrid(), map.getInteractIdGrid()};
            // Id 0 is skipped as an empty cell; every other id, in every layer, must resolve to a
            // map tile, and a failing message gives the size, cell and id.
            for (int[][] grid : grids)
                for (int x = 0; x < grid.length; x++)
                    for (int y = 0; y < grid[x].length; y++)
                        if (grid[x][y] != 0)
                            assertNotNull(size + " cell " + x + "," + y + " id " + grid[x][y], library.getMapTileFromLibrary(grid[x][y]));
            // An empty string from getShortestPath means no path; the message gives both ends.
            String path = map.getShortestPath(20, map.startX, map.startY, map.gateX, map.gateY, false, false, false);
            assertNotEquals(size + " from " + map.startX + "," + map.startY + " to the gate at " + map.gateX + "," + map.gateY, "", path);
        }
    }

    /** The generation steps of LoadMap.render, in its order, for world E's flags. */
    private RandomMapGenerator generate(RandomMapGenerator.mapSizes size) {
        // The generator is set up again for each size and then read back from the library.
        library.initRandomMapGenerator();
        RandomMapGenerator map = library.getRandomMapGenerator();
        assertTrue(map.generateRandomMap(ScreenManager.getInstance().getCharacterList(), library.getLoadedWorld(), size, 1, 0));
        map.createPerimeter();
        map.doGround();
        map.doRandomEdgeIndents();
        map.createMountains();
        map.doPonds();
        map.doWoods();
        map.doWater();
        // placeGate, positionPods and loadMonsters report failure by returning false, which fails
        // the test with the size in the message.
        assertTrue(size + " gate", map.placeGate());
        map.doHallways();
        map.cleanUpRooms();
        map.doWalls();
        map.removeVoids();
        // Each step works on the grids the previous ones left, so the calls keep a fixed order;
        // cleanUp runs twice in a row.
        map.cleanUp();
        map.cleanUp();
        assertTrue(size + " pods", map.positionPods());
        map.doRoads();
        map.doRocks();
        map.doTrees();
        map.doBushes();
        map.doFlowers();
        map.doWoods();
        map.doExtras();
        assertTrue(size + " monsters", map.loadMonsters());
        map.doSpecialObjects();
        map.positionGate();
        map.cleanUpFloatingGround();
        map.doRandomLoot();
        map.doRandomTraps();
        map.clearFrontOfGate();
        map.listRooms();
        return map;
    }
}
