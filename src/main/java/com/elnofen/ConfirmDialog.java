/*
 * Draws a paper-style confirmation box with wrapped text, an OK button, an optional cancel button
 * and an optional checkbox, and reports whether a touch point falls on each of them. The caller
 * sets the viewport with setViewportSize, picks width and text through a setText variant (which
 * lays out the lines and computes the height), calls show, then calls draw each frame. Draw is
 * what records the button and checkbox hit rectangles that the isOver methods test. The position
 * is stored as the box's horizontal centre and top edge. MARGIN and LINESPACING are static, so
 * setFontSize or rePosition on one dialog changes spacing for every dialog.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class ConfirmDialog
{
    /**
     * Parallel lists with one entry per text line, rebuilt together by setTheText and read by the
     * same index in draw, so they must stay the same length.
     */
    ArrayList<String> textList = new ArrayList<String>();
    ArrayList<alignTypes> alignList = new ArrayList<alignTypes>();
    ArrayList<GlyphLayout> layoutList = new ArrayList<GlyphLayout>();
    BitmapFont logFont;
    BitmapFont smallFont;
    public CheckBox.CheckBoxStyle cbs = new CheckBox.CheckBoxStyle();
    GlyphLayout cbLabelLayout = new GlyphLayout();

    private static final String TAG = "ConfirmDialog";
    /**
     * x is the horizontal centre and y the top edge of the box. h starts at 30 so setPosition has
     * a height to clamp with before any text is laid out. The viewport fields stay 0 until
     * setViewportSize runs.
     */
    private float x, y, w, h = 30, viewportWidth, viewportHeight, viewportLeftOffset, viewportBottomOffset;
    private Boolean usesCheckbox = false, cbChecked = false;
    private String text, checkboxLabel = "";
    /**
     * The button bounds are written only by draw. originalW is the base width that the width types
     * multiply. scaler caps the height in draw after rePosition. The checkbox bounds start at -1,
     * so until the checkbox is drawn they cover only the point (-1,-1).
     */
    private float btnOKx, btnOKx1, btnOKy, btnOKy1, btnCXx, btnCXx1, btnCXy, btnCXy1, originalW, buttonScale, scaler = 1, cbx = -1, cbx1 = -1, cby = -1, cby1 = -1;
    private static int EXTRA_WIDE_MULTIPLIER = 6, WIDE_MULTIPLIER = 3;
    /**
     * Static and not final, so every dialog shares them, and setFontSize and rePosition overwrite
     * them. rePosition scales them by compound assignment, which truncates to int, e.g. 32 * 0.9
     * gives 28.
     */
    private static int MARGIN = 32, LINESPACING = 16;
    private widthTypes width = widthTypes.NORMAL;
    private Boolean visible = false, OKButtonOnly = false;
    /**
     * -1 means there is no earlier viewport; rePosition treats any value not above 0 as no change.
     */
    private float oldViewportWidth = -1, oldViewportHeight = -1, oldViewportLeftOffset = -1, oldViewportBottomOffset = -1;
    /**
     * Set by show and cleared by hide; nothing in this class reads it.
     */
    public Boolean updated = false;

    public enum alignTypes
    {
        CENTER, LEFT
    }

    public enum fontSizes
    {
        FONT_16, FONT_24, FONT_32, FONT_40, FONT_48, FONT_64
    }

    public enum results
    {
        OK, CANCEL, NOTHING
    }

    private Library library;

    TextureRegion logWindowTexture;
    TextureRegion btnOKTexture;
    TextureRegion btnCXTexture;

    NinePatch patch;
    NinePatchDrawable ninePatch;
    /**
     * Reset to NOTHING by the constructor and by show; nothing in this class writes OK or CANCEL.
     */
    public results result = results.NOTHING;

    public enum widthTypes
    {
        NORMAL, WIDE, EXTRA_WIDE, EXTRA_WIDE_TINY, FULL_SCREEN
    }

    private TextureRegion checkBoxOn, checkBoxOff;

    public ConfirmDialog(Library lib, float x, float y, float w, fontSizes s)
    {
        library = lib;
        this.visible = false;
        result = results.NOTHING;
        // setSize must run before the checkbox style is filled in, because it loads logFont. The
        // viewport fields are still 0 here, so the position clamped by setPosition is not
        // meaningful until setPosition or center is called again after setViewportSize.
        this.setSize(w, s);
        this.setPosition(x, y);

        logWindowTexture = library.getUITR("paper window");
        btnOKTexture = library.getUITR("check_icon");
        btnCXTexture = library.getUITR("x_icon");

        // The 14-pixel borders on all four sides stay unstretched, and only the middle of the
        // paper texture stretches to the box size.
        patch = new NinePatch(logWindowTexture, 14, 14, 14, 14);
        ninePatch = new NinePatchDrawable(patch);

        checkBoxOn = library.getUITR("chkboxOn");
        checkBoxOff = library.getUITR("chkboxOff");

        cbs.checkboxOn = new TextureRegionDrawable(new TextureRegion(checkBoxOn));
        cbs.checkboxOff = new TextureRegionDrawable(new TextureRegion(checkBoxOff));
        // Takes the font loaded at this moment; a later setFontSize does not update cbs.font.
        cbs.font = logFont;
        cbs.fontColor = Color.BLACK;
    }

    public void setSize(float w, fontSizes s)
    {
        Log.i(TAG, "confirmDialog.setSize("+"w=" + w+")");
        // The current width also becomes the base, so the box has normal width until a setText
        // variant picks another.
        this.w = w;
        this.originalW = w;
        setFontSize(s);
    }

    /**
     * Each size picks a body font, a smaller label font, and a margin, line spacing and button
     * scale that grow with it. For example, FONT_48 gives a 48 body font, a 32 label font, margin
     * 48, spacing 24 and buttons at 0.75. Null and FONT_32 get the same values.
     */
    public void setFontSize(fontSizes size)
    {
        if (size == null)
        {
            this.logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_32.fnt");
            this.smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");
            MARGIN = 32;
            LINESPACING = 16;
            buttonScale = 0.5f;
        }
        else
        {
            switch (size)
            {
                case FONT_16:
                    this.logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_16.fnt");
                    this.smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_12.fnt");
                    MARGIN = 16;
                    LINESPACING = 8;
                    buttonScale = 0.25f;
                    break;
                case FONT_24:
                    this.logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");
                    this.smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_16.fnt");
                    MARGIN = 24;
                    LINESPACING = 12;
                    buttonScale = 0.37f;
                    break;
                case FONT_40:
                    this.logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_40.fnt");
                    this.smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");
                    MARGIN = 40;
                    LINESPACING = 20;
                    buttonScale = 0.65f;
                    break;
                case FONT_48:
                    this.logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_48.fnt");
                    this.smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_32.fnt");
                    MARGIN = 48;
                    LINESPACING = 24;
                    buttonScale = 0.75f;
                    break;
                case FONT_64:
                    this.logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_64.fnt");
                    this.smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_48.fnt");
                    MARGIN = 64;
                    LINESPACING = 32;
                    buttonScale = 1f;
                    break;
                case FONT_32:
                default:
                    this.logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_32.fnt");
                    this.smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");
                    MARGIN = 32;
                    LINESPACING = 16;
                    buttonScale = 0.5f;
                    break;
            }
        }

        // Falls back to the 32 and 24 fonts if the lookup returned null, so the color calls below
        // never meet a null font.
        if (logFont == null) logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_32.fnt");
        if (smallFont == null) smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");

        logFont.setColor(Color.BLACK);
        smallFont.setColor(Color.BLACK);

        // Re-lays out any text already set, using the new font and spacing. This goes through
        // setText(text, OKButtonOnly), which resets w from originalW and the desktop scale, so a
        // wider width chosen earlier is not kept.
        if (text != null) setText(text, OKButtonOnly);
    }

    public void setViewportSize(float vw, float vh, float vlf, float vbf)
    {
        // The previous values are kept so rePosition can scale by new/old. On the first call the
        // old values become 0, since these fields start at 0, and rePosition treats that as no
        // change.
        oldViewportBottomOffset = this.viewportBottomOffset;
        oldViewportLeftOffset = this.viewportLeftOffset;
        oldViewportHeight = this.viewportHeight;
        oldViewportWidth = this.viewportWidth;
        viewportHeight = vh;
        viewportWidth = vw;
        viewportLeftOffset = vlf;
        viewportBottomOffset = vbf;
    }

    /**
     * Call this before a setText variant, because setTheText reserves room for the checkbox only
     * if usesCheckbox is already true. The label wraps at half the current w, and the stored label
     * gets a trailing space that the measured layout lacks.
     */
    public void addCheckbox(String text, Boolean checked)
    {
        this.usesCheckbox = true;
        this.checkboxLabel = text+" ";
        this.cbChecked = checked;
        this.cbLabelLayout.setText(this.smallFont, text, 0, text.length(), Color.BLACK, w*.5f, 10, true, null);
    }

    public void hideCheckbox()
    {
        // Draw and getCheckBoxValue skip the checkbox after this, but h keeps its room until text
        // is set again, and isOverCheckbox still tests the last drawn bounds.
        this.usesCheckbox = false;
    }

    public void setCheckBoxValue(Boolean value)
    {
        this.cbChecked = value;
    }

    public Boolean getCheckBoxValue()
    {
        // Reports false while the checkbox is hidden, whatever cbChecked holds.
        if (! usesCheckbox) return false;
        return cbChecked;
    }

    public void toggleCheckBoxValue()
    {
        if (! usesCheckbox) return;
        cbChecked = ! cbChecked;
    }

    /**
     * The right check lets the centre come no closer than half a width to the right edge. For
     * example, with a viewport 800 wide at offset 0, w 400 and x 700, x becomes 600. The checks
     * compare the arguments, not the already clamped fields.
     */
    public void setPosition(float x, float y)
    {
        this.x = x;
        this.y = y;

        float w = this.w;
        float h = this.h;

        if ((x + w*.5f) > viewportWidth + viewportLeftOffset) this.x = viewportWidth + viewportLeftOffset - w*.5f;
        if (x < viewportLeftOffset) this.x = viewportLeftOffset;

        // The top may not rise above the viewport top, and y - h may not drop below the bottom.
        // For example, with h 200, bottom 0 and y 100, y becomes 200.
        if (y > viewportHeight + viewportBottomOffset) this.y = viewportHeight + viewportBottomOffset;
        if ((y - h) < viewportBottomOffset) this.y = h + viewportBottomOffset;
    }

    /**
     * Scales position, width and spacing by the change in viewport width (and y by the change in
     * height) since the previous setViewportSize. A stored -1 or 0 means there is no previous size,
     * so the ratio stays 1.
     */
    public void rePosition()
    {
        float changeX = 1, changeY = 1;

        if (oldViewportWidth > 0) changeX = viewportWidth / oldViewportWidth;
        if (oldViewportHeight > 0) changeY = viewportHeight / oldViewportHeight;

        Log.i(TAG, "ConfirmDialog - rePosition(): oldX=" + x + " oldY=" + y);
        // Example: the viewport width goes from 800 to 1600, so changeX is 2. scaler halves, while
        // originalW, x, the body font scale, MARGIN, LINESPACING and buttonScale double. smallFont
        // keeps its scale.
        scaler /= changeX;
        originalW *= changeX;
        x *= changeX;
        y *= changeY;

        logFont.getData().setScale(logFont.getData().scaleX * changeX);
        MARGIN *= changeX;
        LINESPACING *= changeX;
        buttonScale *= changeX;

        Log.i(TAG, "ConfirmDialog - rePosition(): x=" + x + " y=" + y);

        // These are the same clamps as setPosition, applied to the scaled position. They still use
        // the old w, because the new w is set only below.
        float w = this.w;
        float h = this.h;

        if ((x + (w*.5f)) > (viewportWidth + viewportLeftOffset)) this.x = viewportWidth + viewportLeftOffset - w *.5f;
        if (x < viewportLeftOffset) this.x = viewportLeftOffset;

        if (y > viewportHeight + viewportBottomOffset) this.y = viewportHeight + viewportBottomOffset;
        if ((y - h) < viewportBottomOffset) this.y = h + viewportBottomOffset;

        // The width type stored by the last setText(text, widthTypes...) call chooses the new
        // width. No desktop scale is applied here, and FULL_SCREEN takes originalW rather than the
        // viewport width. The text layouts and h are not rebuilt, so line wrapping changes only
        // when text is set again.
        if (this.width == widthTypes.WIDE) this.w = this.originalW * WIDE_MULTIPLIER;
        else if (this.width == widthTypes.FULL_SCREEN) this.w = this.originalW;
        else if (this.width == widthTypes.EXTRA_WIDE || this.width == widthTypes.EXTRA_WIDE_TINY) this.w = this.originalW * EXTRA_WIDE_MULTIPLIER;
        else this.w = this.originalW;
    }

    public void center()
    {
        x = viewportLeftOffset + (this.viewportWidth*.5f);
        // The top sits half a box above the viewport middle, so the box is vertically centred. For
        // example, a viewport 600 high at offset 0 with h 200 gives y 400, and the box spans 200
        // to 400.
        y = h*.5f + viewportBottomOffset + (this.viewportHeight*.5f);
    }

    public void setWidth(float w)
    {
        this.w = w;
    }

    public void setTextWide(String text)
    {
        // This doubles the base width, whereas the two-argument setTextWide uses WIDE_MULTIPLIER.
        // Neither of them, nor setTextFullScreen or setTextExtraWide, updates the width type that
        // rePosition reads.
        this.w = this.originalW*2;
        this.OKButtonOnly = false;
        setTheText(text);
    }

    public void setTextFullScreen(String text)
    {
        this.w = this.originalW;
        this.OKButtonOnly = false;
        setTheText(text);
    }

    public void setTextExtraWide(String text)
    {
        this.w = this.originalW * EXTRA_WIDE_MULTIPLIER;
        this.OKButtonOnly = false;
        setTheText(text);
    }

    public void setTextWide(String text, Boolean OKButtonOnly)
    {
        this.w = this.originalW * WIDE_MULTIPLIER;
        this.OKButtonOnly = OKButtonOnly;
        setTheText(text);
    }

    public void setTextExtraWide(String text, Boolean OKButtonOnly)
    {
        this.w = this.originalW * EXTRA_WIDE_MULTIPLIER;
        this.OKButtonOnly = OKButtonOnly;
        setTheText(text);
    }

    public void setText(String text)
    {
        this.w = this.originalW;
        this.OKButtonOnly = false;
        setTheText(text);
    }

    public void setText(String text, Boolean OKButtonOnly)
    {
        // On desktop the width is scaled by half the UNIVERSAL_SCALE setting, e.g. a setting of 3
        // gives 1.5, turning a base of 400 into 600. The setting must hold a Float or the cast
        // throws.
        float scale = 1;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            scale = ((Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE)) / 2f;
        }
        this.w = this.originalW * scale;
        this.OKButtonOnly = OKButtonOnly;
        setTheText(text);
    }

    public void setText(String text, widthTypes width)
    {
        float scale = 1;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            scale = ((Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE)) / 2f;
        }

        if (width == widthTypes.WIDE)
        {
            this.w = this.originalW * WIDE_MULTIPLIER * scale;
        }
        else if (width == widthTypes.FULL_SCREEN)
        {
            // Takes the viewport width as is; the desktop scale does not apply here.
            this.w = this.viewportWidth;
        }
        else if (width == widthTypes.EXTRA_WIDE || width == widthTypes.EXTRA_WIDE_TINY)
        {
            this.w = this.originalW * EXTRA_WIDE_MULTIPLIER * scale;
        }
        else
        {
            this.w = this.originalW * scale;
        }

        // Stored so that rePosition can rebuild w for the same width type.
        this.width = width;
        this.OKButtonOnly = false;
        setTheText(text);
    }

    public void setText(String text, widthTypes width, Boolean OKButtonOnly)
    {
        float scale = 1;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            scale = ((Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE)) / 2f;
        }

        if (width == widthTypes.WIDE)
        {
            this.w = this.originalW * WIDE_MULTIPLIER * scale;
        }
        else if (width == widthTypes.FULL_SCREEN)
        {
            this.w = this.viewportWidth;
        }
        else if (width == widthTypes.EXTRA_WIDE || width == widthTypes.EXTRA_WIDE_TINY)
        {
            this.w = this.originalW * EXTRA_WIDE_MULTIPLIER * scale;
        }
        else
        {
            this.w = this.originalW * scale;
        }

        this.width = width;
        this.OKButtonOnly = OKButtonOnly;
        setTheText(text);
    }

    private void setTheText(String text)
    {
        this.text = text;
        // setViewportSize must have run first, because w and h are capped at the viewport size and
        // would both become 0 with the initial viewport.
        if (w > viewportWidth) w = viewportWidth;


        layoutList.clear();
        textList.clear();
        alignList.clear();

        // Example at FONT_32: h starts at 32, and two one-line pieces 30 high bring it to 32 + 2 *
        // (30 + 16) = 124 before the button row is added.
        h = MARGIN*2 - LINESPACING*2;

        // "XXX" separates the lines of the dialog text
        String segments[] = text.split("XXX");

        for (String s: segments)
        {
            GlyphLayout layout = new GlyphLayout();
            String s1 = s.replace("XXX", "").trim();
            // A blank piece becomes three spaces so that it still takes a line's height here and
            // in draw.
            if (s1.equals("")) s1 = "   ";
            alignList.add(alignTypes.CENTER);

            // Wraps at the box width minus both margins, the same width draw uses, so these
            // heights match the drawn lines while w and the font stay unchanged.
            layout.setText(logFont, s1, 0, s1.length(), Color.BLACK, w - MARGIN*2, 10, true, null);
            h += layout.height + LINESPACING;

            textList.add(s1);
            layoutList.add(layout);
        }

        // Room for one row of buttons, taken from the OK icon's height at buttonScale.
        h += btnOKTexture.getRegionHeight()*buttonScale;

        if (usesCheckbox)
        {
            h += cbLabelLayout.height + MARGIN;
        }

        if (h > viewportHeight) h = viewportHeight;
    }

    public widthTypes getWidthType() {
        return width;
    }

    public void show()
    {
        this.visible = this.updated = true;
        // Clears any earlier result each time the dialog opens.
        this.result = results.NOTHING;
    }

    public void hide()
    {
        this.visible = updated = false;
    }

    public Boolean isVisible()
    {
        return visible;
    }

    public Boolean isOverOKButton(float touchX, float touchY)
    {
        Log.i(TAG, "isOverOKButton (" + touchX + "," + touchY + "): x=" + btnOKx + " x1=" + btnOKx1 + " y=" + btnOKy + " y1=" + btnOKy1);

        // The bounds come from the last draw call; before that all four are 0, so only (0,0)
        // matches. Edges count as inside. Touch points must be in the coordinate space the batch
        // draws in.
        if (touchX < btnOKx || touchX > btnOKx1 || touchY < btnOKy || touchY > btnOKy1) return false;

        Log.i(TAG, "clicked OK");
        return true;
    }

    public Boolean isOverCancelButton(float touchX, float touchY)
    {
        Log.i(TAG, "isOverCancelButton (" + touchX + "," + touchY + "): x=" + btnCXx + " x1=" + btnCXx1 + " y=" + btnCXy + " y1=" + btnCXy1);

        // With only an OK button, draw does not update the cancel bounds, so they are not tested.
        if (this.OKButtonOnly) return false;

        if (touchX < btnCXx || touchX > btnCXx1 || touchY < btnCXy || touchY > btnCXy1) return false;

        Log.i(TAG, "clicked CANCEL");
        return true;
    }

    public Boolean isOverCheckbox(float touchX, float touchY)
    {
        Log.i(TAG, "isOverCheckbox (" + touchX + "," + touchY + "): cbx=" + cbx + ", cbx1=" + cbx1 + ", cby=" + cby + ", cby1=" + cby1);

        // Does not consult usesCheckbox, so it answers from whatever bounds draw last set.
        if (touchX < cbx || touchX > cbx1 || touchY < cby || touchY > cby1) return false;

        Log.i(TAG, "clicked CHECKBOX");
        return true;
    }

    /**
     * Besides drawing, this records the hit rectangles that the isOver methods test. It begins the
     * batch if needed and always ends it before returning, so a caller that was already drawing
     * must begin again.
     */
    public void draw(SpriteBatch batch, float delta)
    {
        if (! this.visible) return;

        if (!batch.isDrawing()) batch.begin();

        if (w > viewportWidth) w = viewportWidth;
        // Height beyond the viewport is capped at scaler times the viewport height. For example,
        // scaler 0.5 with a viewport 600 high gives h 300.
        if (h > viewportHeight) h = scaler * viewportHeight;

        // Computes the local bottom-left corner from the stored centre and top, then pushes it
        // inside the viewport.
        float x = this.x - w*.5f;
        float y = this.y - h;

        if (x < viewportLeftOffset) x = viewportLeftOffset;
        if (x + w > viewportLeftOffset + viewportWidth) x = viewportWidth + viewportLeftOffset - w;

        if (y < viewportBottomOffset) y = viewportBottomOffset;
        if (y + h > viewportBottomOffset + viewportHeight) y = viewportHeight + viewportBottomOffset - h;

        ninePatch.draw(batch, x, y, w, h);

        // Text runs downward starting one margin below the top. startLineY is relative to y, and
        // each line steps down by the height plus LINESPACING that setTheText summed.
        float startLineY = h - MARGIN;

        int counter = 0;
        for (GlyphLayout layout: layoutList)
        {
            int align = Align.topLeft;
            if (alignList.get(counter) == alignTypes.CENTER) align = Align.center;

            logFont.setColor(Color.BLACK);
            logFont.draw(batch, textList.get(counter), x + MARGIN, y + startLineY,
                    0, textList.get(counter).length(),
                    w - MARGIN*2, align, true);
            startLineY -= layout.height + LINESPACING;
            counter++;
        }

        if (usesCheckbox)
        {
            startLineY -= MARGIN;
            // The checkbox is placed from the stored centre, not the clamped corner. For example,
            // with centre 400, MARGIN 32 and a label 200 wide: cbx = 400 - 132 - 96 = 172, cbx1 is
            // 204, and the label starts at 236.
            cbx = (this.x - (MARGIN*2 + this.cbLabelLayout.width)*.5f) - MARGIN*3;
            cbx1 = cbx + MARGIN;
            cby = y + startLineY - MARGIN*.5f;
            cby1 = cby + MARGIN;

            if (this.cbChecked) batch.draw(checkBoxOn, cbx, cby, MARGIN, MARGIN);
            else batch.draw(checkBoxOff, cbx, cby, MARGIN, MARGIN);

            smallFont.setColor(Color.BLACK);
            smallFont.draw(batch, checkboxLabel, this.cbx + MARGIN*2, this.cby + this.cbLabelLayout.height*.5f,
                    0, checkboxLabel.length(),
                    w*.5f, 8, true);

            // Leaves a margin below the checkbox row before the buttons.
            startLineY -= MARGIN;
        }

        if (OKButtonOnly)
        {
            // A lone OK button is centred on the box centre.
            btnOKx = this.x - btnOKTexture.getRegionWidth()*buttonScale*.5f;
        }
        else
        {
            // Centres OK in the right half and cancel in the left half. For example, with w 400
            // and a scaled icon width of 64, OK spans centre+68 to centre+132, so its middle is at
            // centre+100, which is w/4.
            btnOKx = this.x + (w*.5f - btnOKTexture.getRegionWidth()*buttonScale)*.5f;
            btnCXx = this.x - (btnCXTexture.getRegionWidth()*buttonScale) - (w*.5f - btnCXTexture.getRegionWidth()*buttonScale)*.5f;
            btnCXx1 = btnCXx + btnCXTexture.getRegionWidth()*buttonScale;
            // Button tops sit at the current text line. The bottom is clamped at 0, the batch
            // origin, rather than at the viewport bottom.
            btnCXy = y + startLineY - btnCXTexture.getRegionHeight()*buttonScale;
            if (btnCXy < 0) btnCXy = 0;
            btnCXy1 = btnCXy + btnCXTexture.getRegionHeight()*buttonScale;
            if (btnCXy1 < 0) btnCXy1 = 0;

            batch.draw(btnCXTexture, btnCXx, btnCXy, btnCXTexture.getRegionWidth()*buttonScale, btnCXTexture.getRegionHeight()*buttonScale);
        }
        // Runs in both branches, so the OK bounds are refreshed on every draw.
        btnOKx1 = btnOKx + btnOKTexture.getRegionWidth()*buttonScale;
        btnOKy = y + startLineY - btnOKTexture.getRegionHeight()*buttonScale;
        if (btnOKy < 0) btnOKy = 0;
        btnOKy1 = btnOKy + btnOKTexture.getRegionHeight()*buttonScale;

        batch.draw(btnOKTexture, btnOKx, btnOKy, btnOKTexture.getRegionWidth()*buttonScale, btnOKTexture.getRegionHeight()*buttonScale);

        if (batch.isDrawing()) batch.end();
    }
}
