package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    private ObjectList objects;
    public ObjectList getObjects() { return objects; }

    public HistoryLogObject historyLog;
    private void addToHistoryLog(String msg) {
        // Blank or whitespace-only messages are not stored in the history, but are still written
        // to both logs below. A trailing space is added to each stored entry.
        if(msg.trim().length()>0) { historyLog.add(msg + " "); }
        Log.h(msg);
        Log.i("HISTORY LOG:", msg);
    }
    private void addHistoryLogSpacer() {

        if(historyLog.size()>0) {
            // Prevents two spacers in a row. The stored spacer has a trailing space added, but the
            // prefix check still matches it.
            if(historyLog.get(historyLog.size()-1).startsWith("_________________")) { return; }
        }
        addToHistoryLog("________________________________________________");
    }

    /**
     * Return an 's' for plural wording, but skip it if we're dealing with 1!
     * @return the letter 's' or a zero length string
     */
    public String getS(Float args) {
        // Unboxes the Float, so a null argument throws. Any value other than exactly 1, such as 0
        // or 1.5, gives "s".
        if(args!=1) { return "s"; }
        return "";
    }

    public String getWorldSummary() {

        final int w = mapLayerGround.getWidth();
        final int h = mapLayerGround.getHeight();

        int xp = 0;
        int countMon = 0;

        for (int k = 0; k < characters.getAllOnCombatScreen().size(); k++) {
            CharacterRenderer c = characters.getAllOnCombatScreen().get(k);
            if (!c.isPlayerControlled()) {
                // Non-player characters drop their items here, before the loot total is summed
                // further down.
                dropAllStuff(c);
            }
            // Half of each character's granted experience counts toward the total:
            xp += (int) (c.stats.experienceGranted * 0.5f);
            // Every character on the combat screen counts here, player-controlled or not.
            ++countMon;
        }

        int cellsNonBlank = 0;
        for (int y = 0; y <= h-1; ++y) {
            for (int x = 0; x <= w-1; ++x) {
                if (!selectionStack.isCellBlank(x, y)) {
                    ++cellsNonBlank; // counts toward the exploring xp
                }
            }
        }
        // Truncates toward zero, so 17 non-blank cells give (int) 2.125 = 2 xp.
        int xpCells = (int) (cellsNonBlank * 0.125f);

        int coin = 0;
        int countObj = 0;
        for (int k=0; k<objects.getObjects().size(); ++k) {
            ObjectItem oi = objects.getObjects().get(k);
            if (oi.item!=null) {
                coin += oi.item.getRetailPrice();
                Log.i("CombatActivity", "   " + oi.item.getName() + " $" + oi.item.getRetailPrice());
                ++countObj;
            }
        }
        Log.i("CombatActivity", countObj + " objects, total coin: " + coin);
        Log.i("CombatActivity", "xp for exploring: " + xpCells);
        Log.i("CombatActivity", countMon + " monsters, xp: " + xp);

        xp += xpCells;

        Log.i("CombatActivity", "total XP: " + xp);
        return "xp: "+xp+", loot: "+coin;
    } // getWorldSummary

    public String getFormattedNameString(ArrayList<CharacterRenderer> characters, Boolean includeSpeedValue, Boolean showDead) {
        return getFormattedNameString(characters, includeSpeedValue, showDead, ""); }

    public String getFormattedNameString(ArrayList<CharacterRenderer> characters, Boolean includeSpeedValue, Boolean showDead, String excludeThisID) {

        if (characters.size() == 0) {
            return "";
        }

        int counted = 0;
        // First pass: count the entries that will actually be printed. The joining rules below
        // depend on this count.
        int listSize = characters.size();

        for (int k = 0; k < characters.size(); k++) {

            CharacterRenderer ch = characters.get(k);

            if ( (ch.stats.isDead() && !showDead) ||
                 ch.getId().toString().equals(excludeThisID)) {
                --listSize;
            }
        } // for

        String toRet = "";

        for (int k = 0; k < characters.size(); k++) {
            CharacterRenderer ch = characters.get(k);

            if (ch.stats.isDead() && !showDead) { continue; }
            if (!excludeThisID.equals("") && ch.getId().toString().equals(excludeThisID)) { continue; }
            ++counted;
            // Three names give "A, B, and C". Two give "A and B" with no comma. One gives just
            // "A".
            if(counted!=1 && listSize != 2) { toRet = toRet + ","; }
            if(counted!=1 && counted!=listSize) { toRet = toRet + " "; }
            if (counted == listSize && listSize > 1) {
                toRet = toRet + " and ";
            }
            // The id tag is never shown for invisible characters, so their identity stays hidden.
            if(includeSpeedValue && !ch.stats.isInvisible()) { toRet = toRet + "[id:" + ch.getPlainId() + "]"; }
            if(ch.stats.isInvisible()) { toRet = toRet + "invisible creature"; } else {
                toRet = toRet + ch.stats.getCharacterName();
            }

        }
        return toRet;
    } // formatted character names string

    public int numVisibleMonsters(ArrayList<CharacterRenderer> characters) {
        // Ignore our own party (and ourselves) as well as hidden creatures.
        int count = 0;
        for (int k = 0; k < characters.size(); k++) {
            CharacterRenderer ch = characters.get(k);
            if (ch.isPlayerControlled() || ch.hideMovementOrder || ch.stats.hidden) {
                continue;
            }
            ++count;
        }
        return count;
    }

    public String getMonsterDescriptions(ArrayList<CharacterRenderer> characters) {
        int listSize = characters.size();
        String toRet = "";
        if (listSize == 0) {
            return "";
        }
        characters.size();

        // Group the non-player creatures by their base name (at most 20 kinds).
        String[] names = new String[20];
        String[] pluralNames = new String[20];
        String[] articles = new String[20];
        int[] counts = new int[20];
        int numKinds = 0;

        for (int k = 0; k < characters.size(); k++) {
            CharacterRenderer ch = characters.get(k);
            // Player-controlled characters and those with an empty base name are left out
            // entirely.
            if (!ch.isPlayerControlled() && !ch.stats.baseName.equals("")) {
                Boolean found = false;
                for (int j = 0; j < numKinds; j++) {
                    // Kinds keep the order in which they first appear in the list.
                    if (ch.stats.baseName.equals(names[j])) {
                        counts[j]++;
                        found = true;
                    }
                }
                if (!found) {
                    numKinds++;
                    int j = numKinds - 1;
                    names[j] = ch.stats.baseName;
                    pluralNames[j] = ch.stats.basePluralName;
                    articles[j] = ch.stats.aAn;
                    counts[j] = 1;
                }
            }
        }

        for (int k = 0; k < numKinds; k++) {
            // Two kinds give "a goblin and orcs". Three give "a goblin, orcs, and a troll". A
            // count above one uses the plural name, without a number.
            if (k != 0 && numKinds > 2) {
                toRet = toRet + ", ";
            }
            if (k == numKinds - 1 && numKinds > 1) {
                toRet = toRet + (numKinds > 2 ? "and " : " and ");
            }
            toRet = counts[k] == 1 ? toRet + articles[k] + " " + names[k] : toRet + pluralNames[k];
        }
        return toRet;
    } // getMonsterDescriptions

    public class GestureHandlerInfo implements GestureDetector.GestureListener {

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            Log.i("CombatActivity", "GestureHandlerInfo: tap(" + x + "," + y + ")");

            // This only asks the dialog to close. Returning false lets other listeners still see
            // the tap.
            if(dataDialog!=null && dataDialog.isVisible() && dataDialog.isOverOKButton(x, y)) {
                dataDialog.markAsNeedToClose();
            }

            return false;
        }

        @Override
        public boolean longPress(float x, float y) {
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {

            Log.i("CombatActivity", "Fling ... " + velocityX + ", " + velocityY);

            if(ciDialog!= null && ciDialog.isVisible() && !ciDialog.needToCloseDialog()) {
                // Only mostly-horizontal flings page the dialog.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // Any velocity below 500, including every leftward fling, moves to the next
                    // entry. Exactly 500 does nothing.
                    if (velocityX < 500) {
                        ciDialog.moveToNext();
                    } else if (velocityX > 500) {
                        ciDialog.moveToPrevious();
                    }
                }
            }

            // The fling is always consumed, even when no dialog is showing.
            return true;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            return false;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            return false;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            return false;
        }

        @Override
        public void pinchStop() {
        }

    } // GestureHandlerInfo

    private Boolean tipWindowIsTooltip;

    public class GestureHandler implements GestureDetector.GestureListener {
        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            if(usingTooltip) {
                // Each touch restarts the tooltip countdown at 1.5. A tooltip already showing is
                // hidden, but other uses of the tip window are left visible.
                tooltipCountdown = 1.5f;
                tooltipCheck = false;
                if(tipWindow.isVisible() && tipWindowIsTooltip) {
                    tipWindow.hide();
                }
            }
            // Coordinates are truncated to whole pixels.
            mouseX = (int) x;
            mouseY = (int) y;
            // Returning false lets other gesture handlers still receive the touch.
            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            return false;
        }

        @Override
        public boolean longPress(float x, float y) {
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            return false;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            return false;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            return false;
        }

        @Override
        public void pinchStop() {
        }
    } // GestureHandler

    public String getS(int i) { if (i != 1) { return "s"; } return ""; }

    public static ShaderProgram createDefaultShader() {
        String vertexShader = ScreenManager.getInstance().getGame().getVertexShader();
        String fragmentShader = ScreenManager.getInstance().getGame().getFragmentShader();
        ShaderProgram program = new ShaderProgram(vertexShader, fragmentShader);
        if (!program.isCompiled())
            throw new IllegalArgumentException("Error compiling shader: " + program.getLog());
        return program;
    } // createDefaultShader

    private CalloutWindow tipWindow;
    private float tooltipCountdown;
    private Boolean tooltipCheck;

    private GridSelectionStack selectionStack;
    private TiledMapTileLayer mapLayerGround;

    private CharacterList characters;

    Boolean usingTooltip;

    int mouseX;
    int mouseY;

    private CharacterInfoDialog ciDialog;

    private DataDialog dataDialog;

} // CombatActivity
