package com.elnofen;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** Test helper: plays a new game from the main menu through the town's gate onto a map. */
class Expedition {

    /** A new game with one character of the class, carrying its torch, slotted at the gate. */
    static CharacterRenderer toGate(RunningGame game, String className) throws Exception {
        TownActivity town = NewCharacterJobsTest.startNewGame(game);
        CharacterRenderer player = NewCharacterJobsTest.createQuickly(game, town, className);
        Thread.sleep(1000);
        closeTip(game, town);
        game.key(Input.Keys.I);
        game.waitFor(() -> town.ciDialog != null && town.ciDialog.btnOK.getStage() != null, 30);
        CharacterInfoDialog sheet = town.ciDialog;
        game.tap(RunningGame.field(sheet, "inventoryPageButton"));
        NewCharacterJobsTest.tapItem(game, sheet, player.getMatchingInventoryItem("T0001").getId());
        game.tap(RunningGame.field(sheet, "equipButton"));
        game.tap(sheet.btnOK);
        Thread.sleep(500);
        TownJobsTest.tapBuilding(game, town, "gate_sign");
        Thread.sleep(450);
        TownJobsTest.tapBuilding(game, town, "gate_sign");
        Thread.sleep(800);
        closeTip(game, town);
        slot(game, town, 0, 0);
        return player;
    }

    /** From a new game to the generated map of the first expedition; the map screen is returned. */
    static CombatActivity toMap(RunningGame game, String className) throws Exception {
        toGate(game, className);
        return throughGate(game, (TownActivity) game.call(RunningGame::screen), null);
    }

    /**
     * From the gate with its party slotted, through the gate dialog onto the generated map; with
     * a seed, the same map every run (the generator draws from MathUtils.random, seeded in the
     * frame of the tap).
     */
    static CombatActivity throughGate(RunningGame game, TownActivity town, Long seed) throws Exception {
        Actor enter = RunningGame.field(openGate(game, town), "btnEnter");
        game.tap(game.call(() -> labelStarting(enter.getStage().getRoot(), "Free to play")));
        game.run(() -> {
            if (seed != null) MathUtils.random.setSeed(seed);
            RunningGame.touch(enter, 0.5f);
        });
        game.waitFor(() -> RunningGame.screen() instanceof CombatActivity, 180);
        Thread.sleep(2000);
        return (CombatActivity) game.call(RunningGame::screen);
    }

    /** The proceed button at the gate and Enter: the gate's dialog with its list of worlds. */
    static GateSelectDialog openGate(RunningGame game, TownActivity town) throws Exception {
        TownJobsTest.tapSprite(game, town, "btnProceed");
        Thread.sleep(600);
        game.key(Input.Keys.ENTER);
        game.waitFor(() -> RunningGame.field(town, "gateDialog") != null && ((GateSelectDialog) RunningGame.field(town, "gateDialog")).isVisible(), 20);
        GateSelectDialog gate = RunningGame.field(town, "gateDialog");
        Actor enter = RunningGame.field(gate, "btnEnter");
        game.waitFor(() -> enter.getStage() != null, 20);
        return gate;
    }

    /** Drags the party member at this place of the town's list onto this slot of the building. */
    static void slot(RunningGame game, TownActivity town, int member, int slotIndex) throws Exception {
        CharacterListView list = RunningGame.field(town, "cListView");
        ActivityListItem slot = town.ali[slotIndex];
        float x1 = list.getOriginX() + list.getWidth() * (member + 0.5f), y1 = list.getOriginY() - list.getHeight() / 2;
        float x2 = slot.getX() + slot.getWidth() / 2, y2 = slot.getY() + slot.getHeight() / 2;
        int h = game.call(Gdx.graphics::getHeight);
        game.run(() -> Gdx.input.getInputProcessor().touchDown((int) x1, (int) (h - y1), 0, Input.Buttons.LEFT));
        for (int i = 1; i <= 10; i++) {
            float x = x1 + (x2 - x1) * i / 10f, y = y1 + (y2 - y1) * i / 10f;
            game.run(() -> Gdx.input.getInputProcessor().touchDragged((int) x, (int) (h - y), 0));
        }
        game.run(() -> Gdx.input.getInputProcessor().touchUp((int) x2, (int) (h - y2), 0, Input.Buttons.LEFT));
        Thread.sleep(300);
    }

    /** Acknowledges the hints that the town gives one after another, until a while passes without one. */
    static void tipsOff(RunningGame game, TownActivity town) throws Exception {
        for (int i = 0, quiet = 0; i < 100 && quiet < 15; i++) {
            if ((Boolean) RunningGame.field(town, "mustConfirmTip")) {
                game.key(Input.Keys.ENTER);
                quiet = 0;
            } else {
                game.run(() -> {});
                quiet++;
            }
        }
    }

    /**
     * Taps the middle of a grid cell of the map, with the camera panned onto it first, as a player
     * brings a cell out from under the HUD's panes (the log pane holds the bottom right).
     */
    static void tapGrid(RunningGame game, CombatActivity map, int gx, int gy) throws Exception {
        OrthographicCamera camera = RunningGame.field(map, "camera");
        game.run(() -> {
            // in one step, so that no frame moves the camera between the pan and the tap
            camera.position.set(2.564f * (gx + gy + 1) / 2f, 2.564f * (gy + 1 - gx) / 4f, 0);
            camera.update();
            Vector3 v = camera.project(new Vector3(camera.position));
            RunningGame.touch((int) v.x, Gdx.graphics.getHeight() - (int) v.y);
        });
    }

    /** A tap at a spot of the map screen's HUD (the HUD camera's units, origin in the middle). */
    static void tapHud(RunningGame game, CombatActivity map, float x, float y) throws Exception {
        int[] spot = game.call(() -> {
            Vector3 v = ((OrthographicCamera) RunningGame.field(map, "cameraHUD")).project(new Vector3(x, y, 0));
            return new int[]{(int) v.x, Gdx.graphics.getHeight() - (int) v.y, Gdx.graphics.getWidth(), Gdx.graphics.getHeight()};
        });
        // a player clicks within the window
        assertTrue(spot[0] >= 0 && spot[0] < spot[2] && spot[1] >= 0 && spot[1] < spot[3]);
        NewCharacterJobsTest.tapAt(game, spot[0], spot[1]);
        Thread.sleep(500);
    }

    /** Taps the middle of a button of the map screen's HUD, where its camera shows it. */
    static void tapHud(RunningGame game, CombatActivity map, Sprite button) throws Exception {
        Rectangle r = button.getBoundingRectangle();
        tapHud(game, map, r.x + r.width / 2, r.y + r.height / 2);
    }

    private static void closeTip(RunningGame game, TownActivity town) throws Exception {
        CalloutWindow tip = RunningGame.field(town, "tipWindow");
        if (game.call(tip::isVisible)) NewCharacterJobsTest.tapCheckbox(game, tip, false);
        Thread.sleep(300);
    }

    static Actor labelStarting(Actor actor, String text) {
        if (actor instanceof Label && ((Label) actor).getText().toString().startsWith(text)) return actor;
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = labelStarting(child, text);
                if (found != null) return found;
            }
        return null;
    }
}
