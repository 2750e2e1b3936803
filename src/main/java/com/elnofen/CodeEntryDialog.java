/*
 * Shows a dialog that collects an email address and an activation code. setSize builds the Dialog
 * with a fixed preferred size and derives the pixel sizes. The constructor then creates the OK and
 * Cancel buttons, and drawButtons lays out the title row, the buttons and the two text fields. The
 * key listeners copy each field into selectedEmail or selectedCode and enable OK only when both
 * are non-empty. OK (when both values are set) or Cancel sets needToClose; the owner polls
 * needToCloseDialog and then reads the selected strings, which Cancel blanks.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CodeEntryDialog implements Disposable {
    private static final String TAG = CodeEntryDialog.class.getSimpleName();
    /**
     * The skin comes from the shared library at construction; dispose releases it only when the
     * library's UISKIN_LOAD flag is set.
     */
    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
    private static final int TOOPTIP_MAX_CHARS = 100;
    private Dialog myDialog;
    private Stage myStage;
    private int height, width, smallGap, gap, medGap, buttonSize, iconSize, smallIconSize, valueWidth, frameSize;
    private float scale;
    private Boolean wasSetUp, needToClose;
    private Library library;
    public String selectedEmail, selectedCode;
    String tooltip_text;
    float tooltipX, tooltipY;
    final ImageButton btnOK, btnCancel;

    private String vScrollPaneStyle;
    private String hScrollPaneStyle;

    Label tooltipLabel, titleLabel;

    TextField txEmail, txCode;

    // Initializers

    public CodeEntryDialog(int w, int h, Library l, float s) {
        // Both values start empty, so selectOK refuses until text has been typed into both fields.
        needToClose = wasSetUp = false;
        selectedEmail = selectedCode = "";
        tooltip_text = "";
        library = l;
        // Must run before drawButtons, which reads width, buttonSize and gap and fills the Dialog
        // that setSize creates.
        setSize(w, h, s);

        // Create OK button - draw it and add listener

        btnOK = new ImageButton(uiSkin, "ok-button");
        btnOK.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                selectOK();
            }
        });
        // OK starts disabled; the text field listeners enable it once both fields hold text.
        btnOK.setDisabled(true);

        // Create Cancel button - draw it and add listener

        btnCancel = new ImageButton(uiSkin, "cancel-button");
        btnCancel.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                backOut();
            }
        });

        drawButtons();
    }

    @Override
    public void dispose() {
        if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD) uiSkin.dispose();
    }

    public void selectOK() {
        tooltip_text = "";

        // If either value is empty, a buzzer sound plays and needToClose is left unchanged, so the
        // dialog stays open.
        if ((selectedCode.equals("")) || (selectedEmail.equals(""))) {
            library.playSound("buzzer");
            return;
        }
        needToClose = true;
    }

    public void backOut() {
        // Blanking both values lets a caller that reads them after the dialog closes tell a cancel
        // (empty strings) from an accepted entry.
        selectedCode = "";
        selectedEmail = "";
        needToClose = true;
    }

    // Size

    public void setSize(int w, int h, float s) {
        height = h;
        width = w;
        scale = s;

        myDialog = null;
        // The preferred size is overridden so that table layout sizes the dialog to exactly w by h
        // whatever its content. Each call replaces the Dialog, so rows added earlier are not
        // carried over.
        myDialog = new Dialog("", uiSkin, "dialog") {

            public float getPrefWidth() {
                return width;
            }

            public float getPrefHeight() {
                return height;
            }
        };

        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy-large";

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200) {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            if (s < 1) {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }

        // With scale 1.5, gap and smallGap are 7 (from 7.5) and buttonSize is 75.
        gap = (int) (5F * scale);
        buttonSize = (int) (50F * scale);
        valueWidth = (int) (100F * scale);
        smallGap = gap;
        medGap = (int) (10F * scale);
        frameSize = (int) (74F * scale);
        iconSize = (int) (64F * scale);
        smallIconSize = (int) (48F * scale);

        myDialog.setHeight(height);
        myDialog.setWidth(width);
    }

    // Status change methods

    public Boolean wasSetUp() {
        return wasSetUp;
    }

    public void markAsSetUp() {
        wasSetUp = true;
    }

    public Boolean needToCloseDialog() {
        return needToClose;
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

    public enum displayPages {
        MAP, LOG
    }

    ;

    // *****************************************************************
    // Drawing methods
    // *****************************************************************

    public void show(Stage s) {
        // Removes every actor already on the stage before showing the dialog. The email field then
        // gets keyboard focus, so the first keystrokes go there.
        myStage = s;
        myStage.clear();
        myDialog.show(myStage);
        myStage.setKeyboardFocus(txEmail);
    }

    public void showAndCenter(Stage s) {
        myDialog.show(s);
        drawButtons();
        s.setKeyboardFocus(txEmail);
    }

    private void clearHeader() {
        myDialog.getTitleTable().clearChildren();
        myDialog.getButtonTable().clearChildren();
    }

    private void clearInfo() {
        myDialog.getContentTable().clearChildren();
    }

    private void drawButtons() {
        // Text width leaves room for three buttons: with width 1200 and buttonSize 50, tWidth is
        // 1050. The title cell is then 1050 - 350 - 15 = 685 at scale 1.
        int tWidth = width - 3 * buttonSize;

         // Draw title

        myDialog.getContentTable().setWidth(width);
        myDialog.getTitleTable().setWidth(width);
        myDialog.getTitleTable();
        // Pushes the title row down by three and a half button sizes.
        myDialog.getTitleTable().row().padTop(buttonSize * 3.5F);

        Label titleLabel = new Label("To activate a promotional code that was sent to you, enter it below along with the email address it was sent to", uiSkin, "simple");
        titleLabel.setFontScale(scale * 1.5F);
        titleLabel.setWidth((float) (tWidth - buttonSize * 7 - gap * 5));
        titleLabel.setWrap(true);

        // The title row holds a spacer, the wrapped text, a spacer, Cancel, a five-gap spacer, OK
        // and a final spacer. Each button is two buttonSizes square and aligned to the top.
        myDialog.getTitleTable().add().height(buttonSize).center();
        myDialog.getTitleTable().add(titleLabel).width((float) (tWidth - buttonSize * 7 - gap * 3)).left().top();
        myDialog.getTitleTable().add().width(buttonSize);
        myDialog.getTitleTable().add(btnCancel).width(buttonSize * 2F).height(buttonSize * 2F).top();
        myDialog.getTitleTable().add().width(gap*5);
        myDialog.getTitleTable().add(btnOK).width(buttonSize * 2F).height(buttonSize * 2F).top();
        myDialog.getTitleTable().add().width(buttonSize);

        // Text field

        String tFStyle = "large";
        // A scale below 1 switches the text fields to the "default" style.
        if (scale < 1) tFStyle = "default";

        txEmail = new TextField("", uiSkin, tFStyle);
        txCode = new TextField("", uiSkin, tFStyle);

        Label lbEmail = new Label("Email Address:", uiSkin, "simple");
        lbEmail.setFontScale(scale * 1.5F);
        // Input is capped at 50 characters.
        txEmail.setMaxLength(50);
        txEmail.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                // Runs on each typed key: it recomputes whether OK is enabled from both fields and
                // copies the field text into selectedEmail.
                btnOK.setDisabled((txEmail.getText().equals("")) || txCode.getText().equals(""));
                selectedEmail = txEmail.getText();
            }
        });

        txEmail.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);
                // Hides the on-screen keyboard when this field loses focus.
                if (!focused) Gdx.input.setOnscreenKeyboardVisible(false);
            }
        });

        Label lbCode = new Label("Activation Code:", uiSkin, "simple");
        lbCode.setFontScale(scale * 1.5F);
        // Input is capped at 15 characters.
        txCode.setMaxLength(15);
        txCode.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                btnOK.setDisabled((txEmail.getText().equals("")) || txCode.getText().equals(""));
                selectedCode = txCode.getText();
            }
        });

        txCode.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);
                if (!focused) Gdx.input.setOnscreenKeyboardVisible(false);
            }
        });



        // The table is a three-column grid of label, gap and field with spacer rows. The email
        // field gets 60% of tWidth and the code field 40%.
        Table eTable = new Table();
        eTable.row();
        eTable.add().height(gap*4);
        eTable.row();
        eTable.add(lbEmail);
        eTable.add().width(gap);
        eTable.add(txEmail).width(tWidth*0.6F);
        eTable.row();
        eTable.add().height(buttonSize*0.5F);
        eTable.row();
        eTable.add(lbCode);
        eTable.add().width(gap);
        eTable.add(txCode).width(tWidth*0.4F);
        eTable.row();
        eTable.add().height(gap);

        myDialog.getContentTable().row();
        // On Android the top spacer is 3.25 button sizes tall and the content is pinned to the
        // top; other platforms use one button size and centre the content.
        if(ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.ANDROID)
            myDialog.getContentTable().add().height(buttonSize*3.25F);
        else
            myDialog.getContentTable().add().height(buttonSize);

        myDialog.getContentTable().row();
        myDialog.getContentTable().add().width(buttonSize);
        myDialog.getContentTable().add(eTable).center();
        myDialog.getContentTable().add().width(buttonSize);
        if(ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.ANDROID) myDialog.getContentTable().top();
        else myDialog.getContentTable().center();
    }

    // Pad the content table and set the row's minimum height

    public void changeHeader() {
        // Pads the content table (top by buttonSize, sides by gap, bottom by medGap) and gives the
        // next dialog row a minimum height of iconSize.
        myDialog.getContentTable().top().pad(buttonSize, gap, medGap, gap);
        myDialog.row().minHeight(iconSize);
    }

    // Title-case text

    public static String toTitleCase(String givenString) {
        // Null or empty input is returned unchanged. Characters that Character.isSpaceChar treats
        // as spaces start a new word, so "hELLO wORLD" becomes "Hello World"; a tab does not split
        // words.
        if ((givenString == null) || (givenString.isEmpty())) return givenString;
        StringBuilder sb = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            } else {
                c = Character.toLowerCase(c);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // Round to a number of decimal places

    private static float round(float d, int decimalPlace) {
        if (decimalPlace < 0)
            throw new IllegalArgumentException();

        // The float is passed through Double.toString so that BigDecimal rounds the printed
        // decimal, not the raw binary value. With HALF_UP, round(2.5f, 0) gives 3.0, and a
        // negative place count throws.
        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);

        return (float) bd.doubleValue();
    }


    // Check for click on message

    private void addTooltip(Actor a, String text) {
        if (a != null) {
            a.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    // Stores the text and the actor's stage origin offset by the dialog's width
                    // and height, for a caller to read through getTooltip, getTooltipX and
                    // getTooltipY.
                    tooltip_text = text;
                    Vector2 p = a.localToStageCoordinates(new Vector2(0, 0));
                    tooltipX = p.x - width;
                    tooltipY = p.y - height;
                    Log.i(TAG, "clicked " + a.toString() + " x:" + tooltipX + ", y:" + tooltipY);

                }
            });
        }
    }

    // Split text onto multiple lines

    private String splitText(String tx, int maxChars) {
        // Breaks text at the last space before each maxChars limit. For "aaa bbb ccc" with
        // maxChars 5, the result is "aaa\nbbb\nccc".
        int i;
        String txBack = "";
        String result;

        while (tx.length() > maxChars) {
            result = "";
            i = maxChars - 1;

            while ((!tx.substring(i, i + 1).equals(" ")) && (i > 0)) i--;
            // If no space exists after index 0 within the window, only the lines built so far are
            // returned and the rest of the text is dropped.
            if (i == 0) return txBack;

            result = result + tx.substring(0, i) + "\n";
            txBack += result;
            tx = tx.substring(i + 1, tx.length());
        }

        txBack += tx;
        return txBack;
    }
}
