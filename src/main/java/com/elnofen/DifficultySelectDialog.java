/*
 * Builds a scene2d dialog where the player picks a difficulty from 0 to 4 with a slider or plus
 * and minus buttons, under a title row holding an OK button and some wrapped help text. Each
 * change is written straight to the DIFFICULTY setting through ScreenManager and plays that
 * level's sound. The owner polls public flags and getters (needToCloseDialog, needRefresh,
 * savableChange, wasSetUp) and reacts to them. setSize must run before refreshDisplay, because it
 * creates the Dialog that the draw methods fill; the constructor and init both keep that order.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DifficultySelectDialog implements Disposable {
    final ImageButton btnOK;
    private static final String TAG = "DifficultySelectDialog";
    private static final int TOOPTIP_MAX_CHARS = 100;
    private final Skin uiSkin;
    /**
     * Fixed at false, so the flags initialised from it below start false, and the constructor
     * takes its empty-blurb branch.
     */
    private final Boolean fromMainMenu = false;
    Camera dialogCamera;
    private Stage myStage;
    private Dialog myDialog;
    private int h;
    private int w;
    private int buttonSize;
    private int iconSize;
    private int smallIconSize;
    private int gap;
    private int smallGap;
    private int medGap;
    private int frameSize;
    private int valueWidth;
    private float fontScale;
    private float titleFontScale;
    private float scale;
    private Boolean wasSetUp = fromMainMenu;
    private Boolean needToClose = fromMainMenu;
    private String title = "Select game difficulty:";
    private Boolean phoneMode = fromMainMenu;
    private Library library;
    Boolean fixedControls;
    Label titleLabel;
    String tooltip_text = "";
    /**
     * Read through getTooltipX and getTooltipY; no method here assigns them.
     */
    float tooltipX, tooltipY;   // where on the screen to draw the tooltip
    String globalBlurb = "";    // put here any additional blurb specific to global settings
    private Boolean visible = true;
    public Boolean needRefresh = false;
    public Boolean savableChange = false;

    /**
     * Empties the title and button tables so drawButtons can rebuild the title row without
     * doubling the cells.
     */
    private void clearHeader() {
        myDialog.getTitleTable().clearChildren();
        myDialog.getButtonTable().clearChildren();
    }

    private void clearInfo() {
        myDialog.getContentTable().clearChildren();
    }

    /**
     * uiSkin is read first because both btnOK and the Dialog built in setSize need it, and setSize
     * runs before refreshDisplay because it creates myDialog.
     */
    public DifficultySelectDialog(Camera dialogCamera,
                                  int w,
                                  int h,
                                  Library library,
                                  float scale,
                                  Boolean fixedControls) {

        uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
        btnOK = new ImageButton(uiSkin, "ok-button");
        this.dialogCamera = dialogCamera;
        this.h = h;
        this.w = w;
        this.library = library;
        this.scale = scale;
        this.fixedControls = fixedControls;
        this.visible = true;

        phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        // Phone mode applies only on Android, whatever the stored setting says; elsewhere it is
        // forced off.
        if (ScreenManager.getInstance().getGame().getPlatformType() != MyGdxGame.platformTypes.ANDROID)
            phoneMode = false;

        if (fromMainMenu) {
            globalBlurb = "  This is the default value that will be used for any new games that you start. After that, each game's setting is stored individually and can be changed while the game is loaded.";
        } else
            globalBlurb = "";

        setSize(w, h);

        // load up in advance, for quick playback later
        library.loadSound("data/sounds/ui/difficulty_0.ogg");
        library.loadSound("data/sounds/ui/difficulty_1.ogg");
        library.loadSound("data/sounds/ui/difficulty_2.ogg");
        library.loadSound("data/sounds/ui/difficulty_3.ogg");
        library.loadSound("data/sounds/ui/difficulty_4.ogg");

        // OK does not close anything itself: it clears the tooltip, raises needToClose for the
        // owner to poll, and requests a frame so the change is seen when rendering is not
        // continuous.
        btnOK.addListener(new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                tooltip_text = "";

                needToClose = true;
                Gdx.graphics.requestRendering();
            }
        });

        refreshDisplay();
    }

    /**
     * Disposes the skin taken from the shared library only when that library's UISKIN_LOAD flag is
     * set.
     */
    public void dispose() {
        if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD) {
            uiSkin.dispose();
        }
    }

    /**
     * Resets the close and set-up flags and rebuilds everything at the new scale, so a dialog
     * closed with closeDialog can be shown again.
     */
    public void init(float scale) {
        this.scale = scale;
        setSize(w, h);
        visible = true;
        wasSetUp = needToClose = false;
        refreshDisplay();
    }

    /**
     * The w and h arguments are not read: sizes come from the scale field, and the dialog's
     * preferred size comes from the w and h fields. Each size is truncated to an int, so at scale
     * 1.5 gap is 22 (from 22.5), buttonSize 144 and iconSize 96.
     */
    public void setSize(float w, float h) {
        float tmpScale = scale;

        Log.i(TAG, "DifficultySelectDialog scale=" + tmpScale);

        gap = (int) (15 * tmpScale);
        buttonSize = (int) (96 * tmpScale);
        valueWidth = (int) (100 * tmpScale);
        smallGap = (int) (5 * tmpScale);
        medGap = (int) (10 * tmpScale);
        frameSize = (int) (74 * tmpScale);
        iconSize = (int) (64 * tmpScale);
        smallIconSize = (int) (48 * tmpScale);

        // At scale 1.0, Android gives fontScale 1.5 (1.725 in phone mode) and other platforms
        // 1.75; phone mode can only be on for Android.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
            fontScale = scale * 1.5f;
            titleFontScale = tmpScale * 1.25f;
        } else {
            fontScale = scale * 1.75f;
            titleFontScale = tmpScale * 1.25f;
        }
        if (phoneMode) {
            fontScale *= 1.15f;
        }

        // Replaces the dialog outright, so every cell drawn into the old one is lost;
        // refreshDisplay or showAndCenter must run again afterwards.
        myDialog = null;
        myDialog = new Dialog("", uiSkin, "dialog") {
            @Override
            public float getPrefWidth() {
                return DifficultySelectDialog.this.w;
            }

            @Override
            public float getPrefHeight() {
                return DifficultySelectDialog.this.h;
            }
        };
    }

    /**
     * Stores the level in the global settings at once; nothing waits for OK.
     */
    public void setDifficulty(int difficulty) {
        ScreenManager.getInstance().setSetting(GameSettings.settingNames.DIFFICULTY, difficulty);
    }

    public Boolean wasSetUp() {
        return wasSetUp;
    }

    public void markAsSetUp() {
        wasSetUp = true;
    }

    public Boolean needToCloseDialog() {
        return needToClose;
    }

    public void markAsNeedToClose() {
        needToClose = true;
    }

    public String getTooltip() {
        return tooltip_text;
    }

    public float getTooltipX() {
        return tooltipX;
    }

    public float getTooltipY() {
        return tooltipY;
    }

    public void clearTooltip() {
        tooltip_text = "";
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * stage.clear() removes every actor already on the stage first. Unlike showAndCenter, this
     * does not redraw the contents.
     */
    public void show(Stage stage) {
        myStage = stage;
        if (myStage != null) {
            myStage.clear();
            visible = true;
            myDialog.show(stage);
        }
    }

    /**
     * Redraws after showing, so layout reads sizes from a dialog that is already on the stage.
     */
    public void showAndCenter(Stage stage) {
        myStage = stage;
        if (myStage != null) {
            myStage.clear();
            myDialog.show(stage);
            myDialog.center();
        }
        clearHeader();
        clearInfo();
        drawButtons();
        drawDisplay();
    }

    /**
     * Clears needRefresh, which the slider and button listeners raise so the owner knows the
     * description label is stale.
     */
    public void refreshDisplay() {
        Log.i(TAG, "DifficultySelectDialog: refreshDisplay()");
        clearHeader();
        clearInfo();
        drawButtons();
        drawDisplay();

        needRefresh = false;
    }

    /**
     * Builds one table of three wrapped text rows, the minus/slider/plus row and the level
     * description. Each text row puts a medGap cell either side of an 8-column span, which matches
     * minus plus a 6-column slider plus plus in the control row.
     */
    public void drawDisplay() {
        Log.i(TAG, "DifficultySelectDialog.drawDisplay(scale=" + scale + ")");
        MyGdxGame.platformTypes thisPlatform = ScreenManager.getInstance().getGame().getPlatformType();
        float contentHeight, contentWidth;

        // The content area is the dialog height less the title table and two button heights, the
        // same sum drawButtons uses.
        contentHeight = myDialog.getHeight() - myDialog.getTitleTable().getHeight() - buttonSize * 2;
        contentWidth = w - (gap * 10);
        myDialog.getContentTable().setWidth(w);

        Table displayTable = new Table();
        String plusButtonSkin = "plus-button-small";
        String minusButtonSkin = "minus-button-small";

        // Desktop gets the large buttons only when the window is wider than 2200 pixels. Other
        // platforms get them at scale 1.0 or more unless controls are fixed, and otherwise keep
        // the small ones.
        if (thisPlatform == MyGdxGame.platformTypes.DESKTOP) {
            // for desktop do smaller buttons if the game w is not too big for the display
            if (Gdx.app.getGraphics().getWidth() > 2200) {
                plusButtonSkin = "plus-button";
                minusButtonSkin = "minus-button";
            }
        } else {
            // otherwise check phoneMode
            if (scale >= 1.0f && !fixedControls) {
                plusButtonSkin = "plus-button";
                minusButtonSkin = "minus-button";
            } else if (phoneMode) {
                // phones keep the small buttons
            }
        }

        int minDiff = 0;
        int maxDiff = 4;

        // Range 0 to 4 with step 1, so the slider only lands on whole levels.
        final Slider difficultySlider = new Slider(minDiff, maxDiff, 1f, false, uiSkin, "difficulty-color-horizontal");
        Log.i(TAG, "difficulty:" + (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY, fromMainMenu));
        difficultySlider.setValue(((int) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY, fromMainMenu)));
        difficultySlider.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Ignoring change events while dragging means the setting and sound are applied
                // once, when the knob is released, not on every step of the drag.
                if (difficultySlider.isDragging())
                    return;

                Integer newVolume = (int) MathUtils.clamp(difficultySlider.getValue(), minDiff, maxDiff);

                setDifficulty(newVolume);
                needRefresh = true;
                library.playSound("ui/difficulty_" + newVolume + ".ogg");

                savableChange = true;
            }
        });
        final ImageButton btnPlus = new ImageButton(uiSkin, plusButtonSkin);
        btnPlus.addListener(new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                Log.i(TAG, "Clicked difficulty Plus");

                // Clamped so a press at level 4 stays at 4 (and replays level 4's sound). The
                // slider is then moved to match.
                Integer newVolume = (int) MathUtils.clamp(difficultySlider.getValue() + 1, 0f, maxDiff);
                setDifficulty(newVolume);
                difficultySlider.setValue(newVolume);
                needRefresh = true;
                library.playSound("ui/difficulty_" + newVolume + ".ogg");

                savableChange = true;
            }
        });

        final ImageButton btnMinus = new ImageButton(uiSkin, minusButtonSkin);
        btnMinus.addListener(new ClickListener() {
            public void clicked(InputEvent e, float x, float y) {
                Log.i(TAG, "Clicked sound volume Minus");

                // Same as the plus button in reverse: from level 0 the value stays at 0.
                Integer newVolume = (int) MathUtils.clamp(difficultySlider.getValue() - 1, 0f, maxDiff);
                setDifficulty(newVolume);
                difficultySlider.setValue(newVolume);
                needRefresh = true;
                library.playSound("ui/difficulty_" + newVolume + ".ogg");

                savableChange = true;
            }
        });

        // info labels
        String infoText = "";
        Label infoLabel;

        infoText = "By default, Infinite Dungeon Crawler starts on the easiest difficulty level for the first few battles so that newer players can get a feel for the mechanics of the game. You can now select which difficulty level you would like to play for the rest of the game. You can always change this at any time later via the SETTINGS menu. ";
        infoLabel = new Label(infoText, uiSkin, "simple");
        infoLabel.setFontScale(fontScale * 0.7f);
        infoLabel.setWidth(contentWidth);
        infoLabel.setWrap(true);
        Label introLabel = infoLabel;

        infoText = "Difficulty affects the ACCURACY and DEFENSE/MAGIK DEFENSE of both your party and monsters. " +
                "Selecting an easier difficulty will boost your party's stats and lower those of monsters, " +
                "thus making it easier to hit (and not be hit). It will also slightly reduce the chance for random encounters. " +
                "However, at harder difficulty levels you earn more XP per monster and more monsters will spawn when worlds are created. "
                + globalBlurb;
        infoLabel = new Label(infoText, uiSkin, "simple");
        infoLabel.setFontScale(fontScale * 0.7f);
        infoLabel.setWidth(contentWidth);
        infoLabel.setWrap(true);
        Label rulesLabel = infoLabel;

        infoText = "Move the slider or use the buttons to select a difficulty level. Tap OK when you are ready. ";
        infoLabel = new Label(infoText, uiSkin, "simple");
        infoLabel.setFontScale(fontScale * 0.7f);
        infoLabel.setWidth(contentWidth);
        infoLabel.setWrap(true);
        Label historyLabel = infoLabel;

        // The description is read from the slider's value when the table is built, so it changes
        // on screen only after the next refreshDisplay.
        int currentVolume = (int) MathUtils.clamp(difficultySlider.getValue(), 0f, maxDiff);

        String volumeText = library.getDifficultyDescription(currentVolume);

        Label volumeLabel = new Label(volumeText, uiSkin, "simple-italic");
        volumeLabel.setFontScale(fontScale * 0.45f);
        volumeLabel.setWidth(contentWidth - (medGap * 2));
        volumeLabel.setWrap(true);
        volumeLabel.setAlignment(Align.center);

        displayTable.row();
        displayTable.add().width(medGap);
        displayTable.add(introLabel).colspan(8).width(contentWidth - (medGap * 2)).center();
        displayTable.add().width(medGap);
        displayTable.add();
        displayTable.row();
        displayTable.add().width(medGap).height(gap * 2);
        displayTable.row();
        displayTable.add().width(medGap);
        displayTable.add(rulesLabel).colspan(8).width(contentWidth - (medGap * 2)).center();
        displayTable.add().width(medGap);
        displayTable.add();
        displayTable.row();
        displayTable.add().height(gap * 2);
        displayTable.row();
        displayTable.add().width(medGap);
        displayTable.add(historyLabel).colspan(8).width(contentWidth - (medGap * 2)).center();
        displayTable.add().width(medGap);
        displayTable.add();

        displayTable.row();
        displayTable.add().height(gap * 2);
        displayTable.row();
        displayTable.add().width(medGap);
        displayTable.add(btnMinus).width(iconSize).height(iconSize).right();
        displayTable.add(difficultySlider).colspan(6).width(contentWidth * 0.6f);
        displayTable.add(btnPlus).width(iconSize).height(iconSize).left();
        displayTable.add().width(medGap);

        displayTable.row();
        displayTable.add().width(gap * 2).height(gap * 2);
        displayTable.row();
        displayTable.add().width(medGap);
        displayTable.add(volumeLabel).colspan(8).width(contentWidth - (medGap * 2)).height(iconSize * 4);
        displayTable.add().width(medGap);

        myDialog.getContentTable().row();
        // A full button-height spacer above the content keeps the text clear of the title row.
        myDialog.getContentTable().add().height(buttonSize * 1.0f);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(displayTable).height(contentHeight).width(contentWidth - (gap * 2));
    }

    /**
     * Resets all three state flags; the owner checks isVisible, and init must be called before the
     * dialog is used again.
     */
    public void closeDialog() {
        needToClose = false;
        visible = false;
        wasSetUp = false;
    }

    public Boolean isVisible() {
        return visible;
    }

    /**
     * Lays out one title row: side gaps of gap*2, a spacer four buttons wide, the centred title, a
     * spacer three buttons wide, then the square OK button. A short gap row follows.
     */
    private void drawButtons() {
        titleLabel = new Label(title, uiSkin, "large-red");
        titleLabel.setText(title);
        titleLabel.setFontScale(scale * 0.90f);
        titleLabel.setAlignment(Align.center);
        // The style is copied from the skin into a new object, so setting it on this label leaves
        // the skin's shared style alone.
        titleLabel.setStyle(new Label.LabelStyle(uiSkin.get("large-red", Label.LabelStyle.class)));

        myDialog.getContentTable().setWidth(w);

        myDialog.getTitleTable().setWidth(w);

        myDialog.getTitleTable().row().padTop(buttonSize * 1.65f);
        myDialog.getTitleTable().add().width(gap * 2);
        myDialog.getTitleTable().add().width(buttonSize * 4);
        myDialog.getTitleTable().add(titleLabel).height(buttonSize).center();
        myDialog.getTitleTable().add().width(buttonSize * 3);
        myDialog.getTitleTable().add(btnOK).height(buttonSize).width(buttonSize);
        myDialog.getTitleTable().add().width(gap * 2);
        myDialog.getTitleTable().row();
        myDialog.getTitleTable().add().height(gap);

        // Measured after the title rows are added, so the content height leaves room for them.
        float contentHeight = myDialog.getHeight() - myDialog.getTitleTable().getHeight() - buttonSize * 2;
        myDialog.getContentTable().setHeight(contentHeight);
    }


    /**
     * Capitalises the first letter of each word and lowercases the rest, so "hELLO wORLD" becomes
     * "Hello World". Only Unicode space separators start a new word; a tab does not, and null or
     * empty input is returned unchanged.
     */
    public static String toTitleCase(String givenString) {
        if (givenString == null || givenString.isEmpty()) return givenString;
        StringBuilder stringBuilder = new StringBuilder();
        boolean capNext = true;

        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) capNext = true;
            else if (capNext) {
                c = Character.toTitleCase(c);
                capNext = false;
            } else c = Character.toLowerCase(c);
            stringBuilder.append(c);
        }

        return stringBuilder.toString();
    }

    /**
     * Going through Double.toString keeps the digits printed for the widened float, so
     * round(2.345f, 2) rounds "2.3450000286102295" half-up to 2.35. A negative number of places
     * throws.
     */
    private static float round(float d, int decimalPlace) {
        if (decimalPlace < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return (float) bd.doubleValue();
    }

    /**
     * Breaks text into lines of under maxWidth characters at spaces. For maxWidth 10, "aaa bbb ccc
     * ddd" finds the space at index 7 and gives "aaa bbb\n ccc ddd". Each later line starts with
     * the space it was split on.
     */
    private String splitText(String text, int maxWidth) {
        String tooltipText = "";
        Boolean keepGoing = true;

        while (keepGoing) {
            if (text.length() <= maxWidth) {
                tooltipText += text;
                keepGoing = false;
            } else {
                // find the nearest breaking point
                int i = maxWidth - 1;       // start at the max chars and move them back one at a time until we find a space

                // Scans back from index maxWidth-1 to the nearest space; index 0 is never tested.
                while (!text.substring(i, i + 1).equals(" ") && i > 0)
                    i--;

                // No space after index 0 means no break point. The loop stops and returns only the
                // lines already built, without the rest of the text.
                if (i == 0) {
                    keepGoing = false;
                } else {
                    tooltipText += text.substring(0, i) + "\n";

                    // lop off what's already in the tooltip
                    text = text.substring(i, text.length());
                }
            }
        }

        return tooltipText;
    }

    public void update() {
    }

    public enum displayPages {
        MAP,
        LOG
    }
}
