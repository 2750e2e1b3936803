/*
 * Starts the desktop game inside the test process on a thread named "game", and lets a test act on
 * it only through Gdx.app.postRunnable, so every read and every input happens between frames on
 * the render thread. start empties the saves folder and calls restart, which resets the
 * ScreenManager singleton and waits up to 60 seconds for the MainMenu. call posts a Callable and
 * polls for its result, and waitFor, key, tap, type, fireClick and stop are all built on it. While
 * waiting, failure and the thread's liveness are checked, so a crashed or exited game ends the
 * wait with an AssertionError rather than a plain timeout.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The game as DesktopLauncher starts it, in its own window (under Xvfb in CI), on a thread of its
 * own. A test reads and drives it on the render thread, through the game's own input processor.
 * Saves go to the tests' working directory, which starts empty.
 */
class RunningGame {
    /**
     * Set in restart; stop and exited join it.
     */
    private Thread thread;
    /**
     * Volatile because the game thread writes it and the test thread reads it.
     */
    private volatile Throwable failure;

    static RunningGame start() throws Exception {
        // mkdirs first, so that on a fresh working directory there is a folder to list; deleteAll
        // then empties it but keeps the folder itself.
        new java.io.File("data/saved_games").mkdirs();
        deleteAll(new java.io.File("data/saved_games"));
        return restart();
    }

    /**
     * Starts the game again on the saves that an earlier start left, with the ScreenManager state
     * that a new process begins with (the settings in gamesettings.bin are read at the start).
     */
    static RunningGame restart() throws Exception {
        // The singleton outlives a game run within the same JVM, so its game, settings, state and
        // problem are reset here, and only the files on disk carry anything into the new run.
        ScreenManager.getInstance().initialize(null);
        ScreenManager.getInstance().setGameSettings(new GameSettings());
        ScreenManager.getInstance().setGameState(null);
        ScreenManager.getInstance().clearProblemState();
        RunningGame game = new RunningGame();
        game.thread = new Thread(() -> {
            try {
                // Returns when the game's loop ends; anything thrown is kept in failure for call
                // and waitFor to report.
                DesktopLauncher.main(new String[0]);
            } catch (Throwable t) {
                game.failure = t;
            }
        }, "game");
        game.thread.start();
        // waitFor only posts once Gdx.app and the game exist, so this first wait can begin before
        // the launcher has set them up.
        game.waitFor(() -> screen() instanceof MainMenu, 60);
        return game;
    }

    private static void deleteAll(java.io.File folder) {
        java.io.File[] files = folder.listFiles();
        // listFiles gives null for a plain file or an unreadable path, which ends the recursion.
        if (files == null) return;
        for (java.io.File file : files) {
            // Children go first, since File.delete fails on a folder that still has entries.
            deleteAll(file);
            file.delete();
        }
    }

    static Object screen() {
        MyGdxGame game = ScreenManager.getInstance().getGame();
        // null before DesktopLauncher has given the ScreenManager its game.
        return game == null ? null : game.getScreen();
    }

    /** Runs on the render thread, between two frames, and gives back what it returns. */
    <T> T call(Callable<T> callable) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // The future carries either the value or the exception back to the test thread, so an
        // assertion that fails inside the callable fails the test with its own error.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // Polls in 100 ms steps for up to 60 seconds, so an ended game is noticed within one step
        // and not after the whole minute.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return result.get(100, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // a runnable posted to a game that has ended never runs
                if (failure != null) throw new AssertionError("the game stopped", failure);
                if (!thread.isAlive()) throw new AssertionError("the game has exited");
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    void run(Runnable runnable) throws Exception {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /** Waits, frame by frame, until the condition holds on the render thread. */
    void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        // The long multiply keeps the deadline from overflowing; for example, 90 seconds puts the
        // end 90000 ms ahead.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (failure != null) throw new AssertionError("the game stopped", failure);
            if (!thread.isAlive()) throw new AssertionError("the game has exited");
            // Until Gdx.app and the game are set, the loop only sleeps. After that, each pass
            // posts one call, so the condition is asked at most about ten times a second.
            if (Gdx.app != null && ScreenManager.getInstance().getGame() != null && Boolean.TRUE.equals(call(condition))) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting");
    }

    void key(int keycode) throws Exception {
        run(() -> {
            InputProcessor processor = Gdx.input.getInputProcessor();
            // Down then up, through whatever input processor the current screen has set.
            processor.keyDown(keycode);
            processor.keyUp(keycode);
        });
    }

    /** A click in the middle of the actor, as the mouse gives it. */
    void tap(Actor actor) throws Exception {
        tap(actor, 0.5f);
    }

    /** A click at the given fraction of the actor's width, half way up (a spot on a slider). */
    void tap(Actor actor, float fractionX) throws Exception {
        run(() -> touch(actor, fractionX));
    }

    /** That click, on the render thread. */
    static void touch(Actor actor, float fractionX) {
        // Takes the actor-local spot (width × fraction, height / 2) to stage and then to screen
        // coordinates, where y grows downward. For example, fraction 0.5 on a 200×50 button aims
        // at its local (100, 25).
        Vector2 spot = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fractionX, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(spot);
        touch((int) spot.x, (int) spot.y);
    }

    /** A press and release of the mouse at a window spot (origin top left); on the render thread. */
    static void touch(int x, int y) {
        InputProcessor processor = Gdx.input.getInputProcessor();
        // A down and an up at the same spot with pointer 0 and the left button, which a
        // ClickListener takes as a click.
        processor.touchDown(x, y, 0, Input.Buttons.LEFT);
        processor.touchUp(x, y, 0, Input.Buttons.LEFT);
    }

    /**
     * Runs the actor's own click listeners, as a click would: for a button that the release build
     * does not lay out (such as the prefab button, shown only in beta builds).
     */
    void fireClick(Actor actor) throws Exception {
        run(() -> {
            for (EventListener listener : actor.getListeners()) {
                // Calls clicked directly with an empty event at (0, 0), with no hit test, so the
                // actor need not be on a stage; listeners other than ClickListener are not run.
                if (listener instanceof ClickListener) ((ClickListener) listener).clicked(new InputEvent(), 0, 0);
            }
        });
    }

    /** Types the text into the text field that has the keyboard focus. */
    void type(String text) throws Exception {
        run(() -> {
            // Only keyTyped is sent, one char at a time, with no keyDown or keyUp.
            for (char c : text.toCharArray()) Gdx.input.getInputProcessor().keyTyped(c);
        });
    }

    /** The actors of a kind on the stage, in drawing order. */
    static <T extends Actor> List<T> actors(Stage stage, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(stage.getRoot(), type, found);
        return found;
    }

    private static <T extends Actor> void collect(Group group, Class<T> type, List<T> found) {
        for (Actor actor : group.getChildren()) {
            // Depth first, with a parent before its children, which is the stage's drawing order;
            // a Group that matches is added and still searched.
            if (type.isInstance(actor)) found.add(type.cast(actor));
            if (actor instanceof Group) collect((Group) actor, type, found);
        }
    }

    /** A field of the game's own, private ones too. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * On a first start the main menu asks for the kind of machine (GraphicsSelectDialog); this
     * answers "modest" and waits for the menu's buttons.
     */
    MainMenu answerGraphicsQuestion() throws Exception {
        MainMenu menu = (MainMenu) call(RunningGame::screen);
        // gsDialog is set some frames after the menu appears and its button is laid out later
        // still, so both waits come before the tap.
        waitFor(() -> field(menu, "gsDialog") != null, 30);
        GraphicsSelectDialog dialog = field(menu, "gsDialog");
        waitFor(() -> dialog.btnLevelTwo.getStage() != null, 30);
        tap(dialog.btnLevelTwo);
        // The credits button being on the stage marks the menu as ready for the test's next tap.
        waitFor(() -> menu.creditsButton.getStage() != null, 30);
        return menu;
    }

    /** Ends the game if it still runs, and waits for its thread. */
    void stop() throws Exception {
        try {
            // The exit is posted to the render thread like every other action; call throws
            // AssertionError if the thread ends before it runs.
            if (thread.isAlive()) run(() -> Gdx.app.exit());
        } catch (AssertionError ended) {
            // it ended on its own meanwhile
        }
        // Waits at most 30 seconds; a thread still alive after that is left running.
        thread.join(30000);
    }

    boolean exited(int seconds) throws InterruptedException {
        // True once the game thread has ended within the given seconds.
        thread.join(seconds * 1000L);
        return !thread.isAlive();
    }
}
