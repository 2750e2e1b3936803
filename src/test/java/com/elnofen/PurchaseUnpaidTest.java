/*
 * Checks that, on ANDROID with UnpaidPurchaseManager installed, buying the full version, buying
 * expansion "b" and restoring purchases leave every registration in the game settings off, and
 * that the restore ends in an IN_APP_PURCHASE_ERROR problem. The purchase calls return before
 * their answers arrive. So the test posts one more runnable and waits for it before it reads the
 * settings and the problem state from the ScreenManager singleton.
 */
package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.elnofen.stubs.UnpaidPurchaseManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * On ANDROID the game asks its purchase manager; with the billing stand-in (unpaid) a purchase of
 * the full version or of an expansion and a restore leave the game locked.
 */
public class PurchaseUnpaidTest {

    /**
     * A new one for each test, so that Gdx.app is set and has a runnable queue; an empty
     * ApplicationAdapter is enough, since only that queue is used.
     */
    private HeadlessApplication app;

    @Before
    public void setUp() {
        // Gdx.app runs the observer's postRunnable calls
        app = new HeadlessApplication(new ApplicationAdapter() {});
    }

    @After
    public void tearDown() {
        // Stops the headless application's loop after each test.
        app.exit();
    }

    @Test
    public void purchaseAndRestoreLeaveTheGameUnregistered() throws Exception {
        MyGdxGame game = new MyGdxGame();
        game.setPlatform(MyGdxGame.platformTypes.ANDROID);
        // ScreenManager is a process-wide singleton, so it is pointed at this game and its problem
        // state is cleared before any purchase answer can report one.
        ScreenManager.getInstance().initialize(game);
        ScreenManager.getInstance().clearProblemState();

        game.setPurchaseManager(new UnpaidPurchaseManager());
        game.installPurchaseManager();
        assertTrue(game.purchaseManagerInstalled());

        game.makeAPurchase(MyGdxGame.FULL_VERSION_KEY);
        game.makeAPurchase(MyGdxGame.EXPANSION_KEY_PREFIX + "b");
        game.restorePurchases();

        // the observer's answers run on the application thread, in order
        final CountDownLatch done = new CountDownLatch(1);
        // Posted after anything the three calls posted, so once this runnable opens the latch
        // their answers have been handled; 10 seconds bounds a loop that never gets to it.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        GameSettings settings = ScreenManager.getInstance().getGameSettings();
        assertFalse(settings.isRegistered());
        assertFalse(settings.isExpansionPackRegistered("B"));
        // the restore's answer reached the game as its own message
        assertEquals(ScreenManager.Problems.IN_APP_PURCHASE_ERROR, ScreenManager.getInstance().getProblemType());
        assertTrue(ScreenManager.getInstance().getProblemDetails().startsWith("No purchase history found"));
    }
}
