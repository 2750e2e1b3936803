/*
 * Builds a scene2d dialog in which the player answers a character who is threatening to quit, with
 * four choices: pay them off, give paid leave, beg them to stay, or let them go. The constructor
 * or init() builds a fresh Dialog, works out the costs and odds from the character's morale and
 * level and the player's charisma, then drawPanel() lays out the portrait, text, coin total and
 * button column. Each button listener changes money or character stats, stores negotiationResult
 * and raises needToClose, which outside code can read through needToCloseDialog() before calling
 * closeDialog(). needRefresh makes update() rebuild the whole layout.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

public class NegotiateWindow implements Disposable {
    private static final String TAG = "NegotiateWindow";

    private Stage myStage;
    private Dialog myDialog;

    private float x;
    private float y;
    private float w;
    private float h;
    private float dialogW;
    private float dialogH;
    /**
     * Raised by markAsSetUp(), read through wasSetUp(), and lowered again by init().
     */
    private Boolean setUp = false;
    /**
     * Raised by a button click and lowered by closeDialog().
     */
    private Boolean needToClose = false;
    private Boolean visible;
    private float scale;

    /**
     * Raised by setTooltip() and by tooltip clicks; update() rebuilds the panel while it is true,
     * and refreshDisplay() lowers it.
     */
    public Boolean needRefresh = false;

    CharacterRenderer mainCharacter;
    CharacterRenderer npc;
    private Library library;

    private int gap;
    private int smallGap;
    private int medGap;
    private int buttonSize;
    private int smallIconSize;
    private int frameSize;
    private int iconSize;
    private int valueWidth;

    private String npcText;
    private String fireText;
    private String payText;
    private String vacationText;
    private String begText;

    /**
     * These three values are filled in by setupText(), and the pay and leave listeners read them
     * when they are clicked.
     */
    public int payoffAmount;
    public int vacationPay;
    public int vacationMonths;

    /**
     * Kept between 0 and 1; a value of exactly 0 disables the beg button.
     */
    private float begChance;

    public enum negotiationResults {NOTHING, PAY, VACATION, FIRE, BEG}
    /**
     * Starts at NOTHING and stays there until one of the buttons is clicked; init() resets it when
     * the window is reused.
     */
    public NegotiateWindow.negotiationResults negotiationResult = negotiationResults.NOTHING;

    private String vScrollPaneStyle;
    private String hScrollPaneStyle;

    public Boolean needRefesh = false;

    /**
     * The skin comes from the shared library while fields are initialised, which happens before
     * the constructor body runs. The four buttons below are final, so the same instances are
     * reused each time the panel is rebuilt.
     */
    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
    private final TextButton btnFire = new TextButton("", uiSkin, "large-smalltext");
    private final TextButton btnPay = new TextButton("", uiSkin, "large-smalltext");
    private final TextButton btnBeg = new TextButton("", uiSkin, "large-smalltext");
    private final TextButton btnVacation = new TextButton("", uiSkin, "large-smalltext");
    Label titleLabel;
    String tooltip_text = "";
    private float tooltipX, tooltipY;
    Label tooltipLabel = new Label(tooltip_text, uiSkin, "simple-italic");
    Image moneyIcon;

    /**
     * The cost and odds constants feed setupText(). Each amount grows with the morale shortfall (4
     * minus morale) and, for the money values, with half the square of the character's level.
     */
    public final static float PAYOFF_MORALE_MOD = 1.5f;
    public final static float PAYOFF_PER_MORALE_PER_LEVEL = 13.0f;
    public final static float VACATION_MORALE_MOD = 0.75f;
    public final static float VACATION_PAY_PER_MORALE_PER_LEVEL = 5.0f;
    public final static int VACATION_MONTHS_PER_MORALE = 1;
    public final static float BASE_BEG_CHANCE = 0.7f;
    public final static float BEG_CHANCE_MOD_PER_MORALE = 0.1f;
    public final static float BEG_CHANCE_PER_CHR = 0.2f;
    public final static float BEG_MORALE_MOD = 0.5f;

    /**
     * Calls setSize() before setPosition(), because setSize() replaces myDialog and a position set
     * earlier would be lost. The texts must exist before drawPanel() reads them.
     */
    public NegotiateWindow(final float x, final float y, final float w, final float h, float scale,
                           CharacterRenderer mainCharacter, CharacterRenderer npc, Library library) {

        this.mainCharacter = mainCharacter;
        this.library = library;
        this.npc = npc;
        visible = true;

        setSize(w, h, scale);
        setPosition(x, y);
        this.moneyIcon = new Image(library.getUITR("coins"));

        Log.i(TAG, "windowX=" + myDialog.getX() + " windowY=" + myDialog.getY());
        Log.i(TAG, "mainCharacter=" + mainCharacter.stats.getCharacterName());
        Log.i(TAG, "npc=" + npc.stats.getCharacterName());

        setupText();
        drawPanel();

    }

    @Override
    public void dispose() {
        // The shared skin is disposed only when the library's UISKIN_LOAD flag is set.
        if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD) {
            uiSkin.dispose();
        }
    }

    /**
     * Lets one instance be reused for a new negotiation. It repeats the constructor's steps and
     * also resets setUp, needToClose and negotiationResult, so a result left over from an earlier
     * negotiation is not seen.
     */
    public void init(final float x, final float y, final float w, final float h, float scale,
                     CharacterRenderer mainCharacter, CharacterRenderer npc, Library library) {
        this.mainCharacter = mainCharacter;
        this.library = library;
        this.npc = npc;
        visible = true;

        this.setUp = false;
        this.needToClose = false;
        this.negotiationResult = negotiationResults.NOTHING;

        setSize(w, h, scale);
        setPosition(x, y);
        this.moneyIcon = new Image(library.getUITR("coins"));

        Log.i(TAG, "windowX=" + myDialog.getX() + " windowY=" + myDialog.getY());
        Log.i(TAG, "mainCharacter=" + mainCharacter.stats.getCharacterName());
        Log.i(TAG, "npc=" + npc.stats.getCharacterName());

        setupText();
        drawPanel();

    }

    public void setSize(final float w, final float h, float scale) {
        this.w = w;
        this.h = h;
        this.dialogW = w;
        this.dialogH = h;
        this.scale = scale;
        this.myDialog = null;
        // The anonymous subclass fixes the preferred size to dialogW by dialogH, so the dialog
        // keeps its given size when it lays itself out.
        this.myDialog = new Dialog("", uiSkin, "dialog") {
            @Override
            public float getPrefWidth() {
                return dialogW;
            }

            @Override
            public float getPrefHeight() {
                return dialogH;
            }
        };

        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy-large";

        // On desktop the smaller styles are used when the screen is at most 2200 pixels wide; on
        // other platforms they are used when the scale is below 1.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200) {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            if (scale < 1) {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }

        // Sizes are truncated to ints after scaling; for example, scale 0.5 gives a gap of 7 (from
        // 7.5) and a buttonSize of 48.
        gap = (int) (15 * scale);
        buttonSize = (int) (96 * scale);
        valueWidth = (int) (100 * scale);
        smallGap = (int) (5 * scale);
        medGap = (int) (10 * scale);
        frameSize = (int) (74 * scale);
        iconSize = (int) (82 * scale);
        smallIconSize = (int) (64 * scale);

        myDialog.getTitleTable().clearChildren();
        // The title row is emptied and given zero height, so drawPanel() subtracts nothing for it.
        myDialog.getTitleTable().setHeight(0);
        myDialog.getButtonTable().clearChildren();
        myDialog.getContentTable().clearChildren();
        myDialog.setHeight(h);
        myDialog.setWidth(w);
    }

    /**
     * Must follow setSize(), because only the dialog that exists at the time of the call is moved.
     */
    public void setPosition(final float x, final float y) {
        this.x = x;
        this.y = y;
        myDialog.setPosition(x, y);
    }

    private void setupText() {
        // The character's complaint line is picked by the library from its banter sayings for the
        // QUIT activity.
        npcText = library.getRandomSayingFromLibrary(Saying.types.BANTER, CharacterStats.activities.QUIT, npc.stats);

        // MathUtils.random(3) returns 0 to 3 inclusive, so the four cases in each switch cover
        // every roll.
        switch (MathUtils.random(3)) {
            case 0: fireText = "Don't let the door hit you in the arse."; break;
            case 1: fireText = "I'll miss you " + npc.stats.getCharacterName() + "..."; break;
            case 2: fireText = "Good luck in your new endeavors."; break;
            case 3: fireText = "Get out of here you ungrateful lout!"; break;
        }

        switch (MathUtils.random(3)) {
            case 0: payText = "Perhaps this can convince you to stay"; break;
            case 1: payText = "How about a bonus?"; break;
            case 2: payText = npc.stats.getCharacterName() + ", I really need you"; break;
            case 3: payText = "Will this make you change your mind?"; break;
        }

        // For example, morale 1 and level 4 give (4 - 1) * 13 * (0.5 * 16) = 312 coins.
        payoffAmount = (int)((4.0f - npc.stats.morale) * PAYOFF_PER_MORALE_PER_LEVEL * (0.5 * Math.pow(npc.stats.level, 2) ));
        payText += "\n(give " + payoffAmount + " coin" + library.getS(payoffAmount) + ")";

        switch (MathUtils.random(3)) {
            case 0: vacationText = "Maybe some time off will help"; break;
            case 1: vacationText = "Why don't you take some paid time off"; break;
            case 2: vacationText = npc.stats.getCharacterName() + ", I know its been hard, maybe you need a break"; break;
            case 3: vacationText = "How about a vacation?"; break;
        }

        // With the same morale 1 and level 4, leave costs 3 * 5 * 8 = 120 coins and gives 3
        // months. At morale 4 the months come to 0 and are raised to 1.
        vacationPay = (int)((4.0f - npc.stats.morale) * VACATION_PAY_PER_MORALE_PER_LEVEL * (0.5 * Math.pow(npc.stats.level, 2) ));
        vacationMonths = (int)((4.0f - npc.stats.morale) * VACATION_MONTHS_PER_MORALE);
        if (vacationMonths < 1) {vacationMonths = 1;}
        vacationText += "\n(give " + vacationPay + " coin" + library.getS(vacationPay) +
        " and " + vacationMonths + " month" + library.getS(vacationMonths) + " off)";

        switch (MathUtils.random(3)) {
            case 0: begText = npc.stats.getCharacterName() + ", I need you! Please stay. I'll do better from now on."; break;
            case 1: begText = "What if I promise to pay for more activities for you?"; break;
            case 2: begText = "Give me another chance. I'll pay for more activities."; break;
            case 3: begText = "Reconsider and I'll do what I can to make you happier from now on."; break;
        }

        // For example, morale 2 and charisma 10 give 0.7 - 0.1 * 2 + 0.2 * 2 = 0.9, and charisma 8
        // at morale 4 leaves the base 0.7.
        begChance = BASE_BEG_CHANCE - BEG_CHANCE_MOD_PER_MORALE * (4.0f - npc.stats.morale)
            + BEG_CHANCE_PER_CHR * (mainCharacter.stats.charisma - 8);

        begChance = MathUtils.clamp(begChance, 0.0f, 1.0f);

        // can't beg last time you begged
        if (npc.stats.beggedLastTime) {begChance = 0.0f;}

        // The percentage shown is truncated to an int, which is the same value the beg roll
        // compares against.
        begText += "\n(" + (int)(begChance * 100.0f) + "% chance)";

    } // setupText()

    public Boolean isVisible () {
        return visible;
    }

    /**
     * Hides the window and lowers needToClose, so the same click is not handled twice.
     */
    public void closeDialog () {
        visible = false;
        needToClose = false;
    }

    public Boolean wasSetUp() {
        return setUp;
    }
    public void markAsSetUp() {
        setUp = true;
    }

    public Boolean needToCloseDialog() {

        return needToClose;
    }

    /**
     * Clearing the stage first removes every other actor, leaving this dialog as the only thing on
     * the stage.
     */
    public void show  (final Stage myStage) {
        this.myStage = myStage;
        visible = true;

        myStage.clear();
        myDialog.show(myStage);
    }


    /**
     * Rebuilds the content before showing, so the dialog appears with current text, costs and coin
     * total.
     */
    public void showAndCenter  (final Stage myStage) {
        this.myStage = myStage;
        visible = true;

        myStage.clear();
        myDialog.center();

        refreshDisplay();

        myDialog.show(myStage);
        needRefesh = true;
    }

    public void update() {
        if (needRefresh) {
            refreshDisplay();
        }
    }

    /**
     * Both clearChildren() and clear() are called on each table before drawPanel() adds new rows;
     * without this, each refresh would add a second copy of the layout. needRefresh is lowered
     * afterwards, so update() stops rebuilding until it is raised again.
     */
    public void refreshDisplay() {
        Log.i(TAG, "NegotiateWindow: refreshDisplay()");
        myDialog.getTitleTable().clearChildren();
        myDialog.getTitleTable().clear();
        myDialog.getTitleTable().setHeight(0);
        myDialog.getButtonTable().clearChildren();
        myDialog.getButtonTable().clear();
        myDialog.getContentTable().clearChildren();
        myDialog.getContentTable().clear();

        drawPanel();

        needRefresh = false;
    }

    /**
     * Because the buttons are reused, each one's listeners are cleared before a new one is added;
     * otherwise a click would run every listener added by earlier refreshes. Each listener also
     * returns early when its button is disabled.
     */
    public Table getButtonTable(float w) {
        Log.i(TAG, "NegotiateWindow: getButtonTable()");

        String btnText = payText;
        btnPay.setText(btnText);
        // Pay is disabled when the player holds fewer coins than payoffAmount.
        btnPay.setDisabled(library.money < payoffAmount);
        btnPay.getLabel().setFontScale(scale * 1.5f);
        btnPay.getLabel().setWrap(true);
        btnPay.getLabel().setWidth(w - (gap * 4));
        btnPay.getLabelCell().pad(0, gap, 0, gap);
        btnPay.getLabel().setColor(Color.WHITE);
        btnPay.clearListeners();
        btnPay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnPay.isDisabled()) { return; }
                tooltip_text = "";
                Log.i(TAG, "Clicked Payoff");

                library.subtractMoney(payoffAmount);
                // Morale rises by PAYOFF_MORALE_MOD, with the player's moraleMod passed along to
                // addToMorale.
                npc.stats.addToMorale(PAYOFF_MORALE_MOD, mainCharacter.stats.moraleMod);

                negotiationResult = negotiationResults.PAY;
                needToClose = true;
            }
        });

        btnText = vacationText;
        btnVacation.setText(btnText);
        btnVacation.setDisabled(library.money < vacationPay);
        btnVacation.getLabel().setFontScale(scale * 1.5f);
        btnVacation.getLabel().setWrap(true);
        btnVacation.getLabel().setWidth(w - (gap * 2));
        btnVacation.getLabelCell().pad(0, gap, 0, gap);
        btnVacation.getLabel().setColor(Color.WHITE);
        btnVacation.clearListeners();
        btnVacation.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnVacation.isDisabled()) { return; }
                tooltip_text = "";
                Log.i(TAG, "Clicked Vacation");

                library.subtractMoney(vacationPay);
                // The leave length is written straight onto the character's stats; no morale
                // change happens here.
                npc.stats.vacationMonthsLeft = vacationMonths;

                negotiationResult = negotiationResults.VACATION;
                needToClose = true;
            }
        });

        btnText = begText;
        btnBeg.setText(btnText);
        // This covers both a chance that was clamped down to zero and a character who was begged
        // last time.
        btnBeg.setDisabled(begChance == 0);
        btnBeg.getLabel().setFontScale(scale * 1.5f);
        btnBeg.getLabel().setWrap(true);
        btnBeg.getLabel().setWidth(w - (gap * 2));
        btnBeg.getLabelCell().pad(0, gap, 0, gap);
        btnBeg.getLabel().setColor(Color.WHITE);
        btnBeg.clearListeners();
        btnBeg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnBeg.isDisabled()) { return; }
                tooltip_text = "";
                // MathUtils.random(100) returns 0 to 100 inclusive, so a 90% chance succeeds on
                // rolls 0 to 89, which is 90 of the 101 possible outcomes. A failed roll ends the
                // same way as choosing fire.
                int result = MathUtils.random(100);
                Log.i(TAG, "Clicked Beg ... " + (int)(begChance * 100.0f) + "% chance, rolled " + result);
                if (result < (int)(begChance * 100.f)) {
                    npc.stats.addToMorale(BEG_MORALE_MOD, mainCharacter.stats.moraleMod);
                    negotiationResult = negotiationResults.BEG;
                } else {
                    negotiationResult = negotiationResults.FIRE;
                }
                needToClose = true;
            }
        });

        btnText = fireText;
        btnFire.setText(btnText);
        btnFire.getLabel().setFontScale(scale * 1.5f);
        btnFire.getLabel().setWrap(true);
        btnFire.getLabel().setWidth(w - (gap * 2));
        btnFire.getLabelCell().pad(0, gap, 0, gap);
        btnFire.getLabel().setColor(Color.WHITE);
        btnFire.clearListeners();
        btnFire.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnFire.isDisabled()) {return;}
                tooltip_text = "";
                Log.i(TAG, "Clicked Fire");

                negotiationResult = negotiationResults.FIRE;
                needToClose = true;
            }
        });

        // Four buttons are stacked, each as wide as the column and twice buttonSize tall, each
        // followed by an empty row of gap height. At scale 1 that is 4 * 192 + 4 * 15 = 828
        // pixels.
        Table buttonTable = new Table();
        buttonTable.setWidth(w);
        buttonTable.row();
        buttonTable.add(btnPay).width(w).height(buttonSize * 2);
        buttonTable.row();
        buttonTable.add().height(gap);
        buttonTable.row();
        buttonTable.add(btnVacation).width(w).height(buttonSize * 2);
        buttonTable.row();
        buttonTable.add().height(gap);
        buttonTable.row();
        buttonTable.add(btnBeg).width(w).height(buttonSize * 2);
        buttonTable.row();
        buttonTable.add().height(gap);
        buttonTable.row();
        buttonTable.add(btnFire).width(w).height(buttonSize * 2);
        buttonTable.row();
        buttonTable.add().height(gap);

        return buttonTable;
    }

    /**
     * Layers the images bottom to top: the gradient, then the portrait if there is one, then the
     * frame on top. When the character has no portrait, only the gradient and frame are shown.
     */
    public Stack getPortraitImage(CharacterRenderer character) {
        Log.i(TAG, "NegotiateWindow: getPortraitImage()");
        Stack stack = new Stack();

        Image gradient = new Image(library.getUITR("gradient_green"));
        Image small_portrait_frame = new Image(library.getUITR("small_portrait_frame"));

        Image portrait = null;

        if (character.getPortrait() != null) {
            // need to flip this around for display
            TextureRegion dPortrait = new TextureRegion(character.getPortrait());
            if (character.isPortraitFlipped()) {dPortrait.flip(false, true);}

            portrait = new Image(dPortrait);
        }

        stack.add(gradient);
        if (portrait != null) {stack.add(portrait);}
        stack.add(small_portrait_frame);

        return stack;
    }

    public void drawPanel() {
        Log.i(TAG, "NegotiateWindow: drawPanel()");

        Boolean debug = false;

        Table mainTable = new Table();

        mainTable.add().width(gap);
        // The portrait cell is 15% of the window width and 1.08 times that in height.
        mainTable.add(getPortraitImage(npc)).width(w * 0.15f).height(w * 0.15f * 1.08f).center();
        mainTable.row();
        mainTable.add().width(gap);

        String npcPronoun = npc.stats.getGenderHisHer();
        npc.stats.getGenderHimHer();

        String speakingWith;

        speakingWith = npc.stats.getCharacterName() + " has come to you with a complaint" +
                " about " + npcPronoun + " employment and is threatenning to leave ...";

        Table textTable = new Table();

        Label label = new Label(speakingWith, uiSkin, "simple");
        label.setFontScale(scale * 1.25f);
        label.setWrap(true);
        label.setWidth(w * 0.45f);
        textTable.row();
        textTable.add(label).width(w * 0.45f).left();

        textTable.row();
        textTable.add().height(gap * 2);
        textTable.row();

        label = new Label(npcText, uiSkin, "simple-italic-red");
        label.setFontScale(scale);
        label.setWrap(true);
        label.setWidth(w * 0.45f - gap * 2);
        textTable.add(label).width(w * 0.45f - gap * 2).padLeft(gap).center();
        textTable.row();
        textTable.add().height(gap);
        textTable.row();

        label = new Label("What response will you give?", uiSkin, "simple");
        label.setFontScale(scale * 1.25f);
        label.setWrap(true);
        label.setWidth(w * 0.45f);
        textTable.add(label).width(w * 0.45f).left();

        textTable.row();
        textTable.add().height(buttonSize);
        textTable.row();

        // The coin total is read from library.money each time the panel is drawn, so it changes
        // only after a refresh.
        Table moneyTable = new Table();
        moneyTable.add(moneyIcon).width(buttonSize).height(buttonSize).right();
        label = new Label("" + library.money, uiSkin, "simple-bold-italic-medium");
        label.setAlignment(Align.center);
        label.setFontScale(scale);
        moneyTable.add().width(medGap);
        moneyTable.add(label).left();

        textTable.add(moneyTable).left();

        mainTable.add(textTable);

        // For example, h = 800 at scale 1, with the title and button tables at zero height, gives
        // 800 - 14 * 10 = 660.
        int contentH = (int)h - (int) myDialog.getTitleTable().getHeight()
                - (int) myDialog.getButtonTable().getHeight();

        contentH -= medGap * 14;

        if (debug) {mainTable.debug();}

        myDialog.getContentTable().row();
        // The content row holds, from left to right: the main table pinned to the top, a spacer
        // two gaps wide, the button column at 45% of the width, and a final gap.
        myDialog.getContentTable().add(mainTable).height(contentH).top();
        myDialog.getContentTable().add().width(gap * 2);
        myDialog.getContentTable().add(getButtonTable(w * 0.45f));
        myDialog.getContentTable().add().width(gap);

    }

    /**
     * On a click, stores the actor's bottom-left corner in stage coordinates, moved down by 100 *
     * scale, together with the text, and raises needRefresh. The tooltip position and text can
     * then be read through the getters.
     */
    private void addTooltip(Actor actor, String id, final String text) {
        if (actor != null) {
            actor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Vector2 coord = actor.localToStageCoordinates(new Vector2(0, 0));
                    tooltipX = coord.x;
                    tooltipY = coord.y - scale * 100;
                    Log.i(TAG, "inventory clicked id:" + id + " x:" + tooltipX + ", y:" + tooltipY + ", tapped=" + getTapCount());
                    tooltip_text = text;
                    Log.i(TAG, "tooltip:" + text);
                    needRefresh = true;
                }
            });
        }
    }

    private void addTooltip(Actor actor, final String text) {
        addTooltip(actor, "", text);
    }

    /**
     * Raising needRefresh means the next update() rebuilds the panel.
     */
    public void setTooltip(String tooltip_text) {
        this.tooltip_text = tooltip_text;
        // need to refresh
        needRefresh = true;
    }

    public String getTooltip () {
        return tooltip_text;
    }
    public float getTooltipX () {
        return tooltipX;
    }
    public float getTooltipY () {
        return tooltipY;
    }

    /**
     * Null or empty input is returned unchanged. The first non-space character after any space is
     * title-cased and every other character is lowered, so "hELLO wORLD" becomes "Hello World".
     * Character.isSpaceChar() is false for tabs and newlines, so text after those characters is
     * not capitalised.
     */
    public static String toTitleCase(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : input.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            } else {
                c = Character.toLowerCase(c);
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }

}
