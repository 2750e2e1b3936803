/*
 * Draws a popup text box on a sprite batch, built from a nine-patch frame. It can have a tail
 * pointing at an anchor point, a checkbox, a back button and a horizontal character list.
 * setViewportSize fixes the edges that every clamp uses. setText (or setCharacterList) splits the
 * text into lines and measures them to size the box. draw then counts down auto-hide, clamps the
 * box inside the viewport, renders every part, and records the checkbox and back button rectangles
 * that isOverCheckbox and isOverBackButton test. Those hit tests therefore only report real areas
 * after at least one draw.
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

/**
 * CalloutWindow is a popup-callout information window that can either point up,
 * down, left, or right
 * Additional elements can be added to the CalloutWindow such as a CharacterListView.
 * 
 * The text supports the following formatting formatting:
 * "XXX" = there's a new line
 * "XCX" = the line should be centered
 */
@SuppressWarnings({"unused"})
public class CalloutWindow {
    // Every value except NONE means (x, y) is the point the tail touches, with the box on the
    // opposite side. AUTO is replaced by one concrete direction the first time setTail(true) runs.
    public enum tailTypes {
        NONE,
        AUTO, // automatically choose direction of tail based on callout box's position
              // on the screen and on the relative center between top/bottom and left/right
              // edges of the screen
        RIGHT,
        LEFT,
        TOP,
        BOTTOM,
    }
    // setFontSize maps each size to a main font, a smaller checkbox font, MARGIN, LINESPACING and
    // scale; scale is the point size divided by 16.
    public enum fontSizes {
        FONT_8,
        FONT_12,
        FONT_16,
        FONT_24,
        FONT_32, 
        FONT_40,        
        FONT_48,
        FONT_56,        
        FONT_64
    }
    // CENTER puts coordinate 0 in the middle of the viewport, so edges run from minus half to plus
    // half the size; LOWER_LEFT runs edges from 0 to the full size.
    public enum viewportOriginTypes {
        CENTER,
        LOWER_LEFT
    }
    // One entry per text line; a line containing the centering marker gets CENTER, every other
    // line LEFT.
    public enum alignTypes {
        CENTER,
        LEFT
    }
    private static final String TAG = CalloutWindow.class.getSimpleName();
    // Fetched again in the constructor if the asset lookup returned null, then colored black.
    BitmapFont logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_32.fnt");
    BitmapFont cbFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");
    // textList, alignList and layoutList are parallel: index i in each describes the same line.
    // setText and getTextHeight rebuild them, and draw walks them with a single counter.
    ArrayList<String> textList = new ArrayList<>();
    ArrayList<alignTypes> alignList = new ArrayList<>();
    ArrayList<GlyphLayout> layoutList = new ArrayList<>();
    // Filled in the constructor with the checkbox textures and the log font.
    public CheckBox.CheckBoxStyle cbs = new CheckBox.CheckBoxStyle();
    // Measured by addCheckbox; draw uses its width to right-align the label beside the checkbox.
    GlyphLayout cbLabelLayout = new GlyphLayout();
    private String text;
    // Starts at 30 and is recomputed by setText, setCharacterList and the tail clamps in draw.
    private float h = 30;
    // With a tail, x and y are the tail's contact point; with no tail, draw treats them as the box
    // center.
    private float x;
    private float y;
    // Also the wrap limit: each text line wraps at w - 2*MARGIN.
    private float w;
    private float scale = 1.0f;
    private Boolean visible;
    private tailTypes tailType = tailTypes.NONE;
    // Static, like MARGIN, so setFontSize changes the spacing and padding of every CalloutWindow
    // instance, not just this one.
    private static int LINESPACING = 16; // vertical gap between text lines
    private static int MARGIN = 32; // inner padding of the box
    // Stay 0 until setViewportSize runs, so every clamp before that call works against a
    // zero-sized viewport.
    private float viewportBottom, viewportTop, viewportLeft, viewportRight;
    // -1 means no earlier size is known; rePosition then uses a scale of 1.
    private float viewportHeight, viewportWidth, oldViewportHeight = -1, oldViewportWidth = -1;
    private Boolean usesCheckbox = false;
    private Boolean cbChecked = false;
    private String checkboxLabel = "";
    private Boolean usesBackButton = false;
    // countdownTimer holds the seconds left and is decremented by draw; countdownReset above 0 is
    // what marks auto-hide as enabled.
    private float countdownTimer = 0;
    private float countdownReset = 0;
    // Set true by show and false by hide.
    public Boolean updated = false;
    private Boolean debugDraw = false;
    private CharacterListView cListView = null;
    private Library library;
    private viewportOriginTypes viewportOriginType;
    // Hit rectangles written during draw, in the same coordinates as the box; the y1 values are
    // top edges and the y2 values bottom edges.
    private float bbx1, bbx2, bby1, bby2;
    private float cbx1, cbx2, cby1, cby2;
    TextureRegion logWindowTexture;
    TextureRegion rightTailTexture;
    TextureRegion leftTailTexture;
    TextureRegion topTailTexture;
    TextureRegion bottomTailTexture;
    NinePatch    patch;
    NinePatchDrawable ninePatch;
    private TextureRegion btnBack;
    private TextureRegion checkBoxOn;
    private TextureRegion checkBoxOff;

    public CalloutWindow(Library library, float startX, float startY, float startW, Boolean bubbleDirectionable, viewportOriginTypes originType) {
        this.library = library;
        if (logFont == null) {
            logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_32.fnt");
        }
        logFont.setColor(Color.BLACK);
        if (cbFont == null) {
            cbFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");
        }
        x = startX;
        y = startY;
        w = startW;
        visible = false;
        viewportOriginType = originType;
        if (bubbleDirectionable) tailType = tailTypes.AUTO;
        debugDraw = true;
        logWindowTexture = library.getUITR("paper window");
        rightTailTexture = library.getUITR("window_tail_right");
        leftTailTexture = library.getUITR("window_tail_left");
        topTailTexture = library.getUITR("window_tail_top");
        bottomTailTexture = library.getUITR("window_tail_bottom");
        // The 14-pixel border on each side keeps the frame corners unscaled while the middle
        // stretches to w by h.
        patch = new NinePatch(logWindowTexture,14,14,14,14);  
        ninePatch = new NinePatchDrawable(patch);
        btnBack = library.getUITR("small_back_button");
        checkBoxOn = library.getUITR("chkboxOn");
        checkBoxOff = library.getUITR("chkboxOff");
        // Each drawable wraps a new TextureRegion built from the library region, so the style
        // holds its own region objects.
        cbs.checkboxOn = new TextureRegionDrawable(new TextureRegion(checkBoxOn));
        cbs.checkboxOff = new TextureRegionDrawable(new TextureRegion(checkBoxOff));
        cbs.font = logFont;
        cbs.fontColor = Color.BLACK;        
    }       
    
    // Each case swaps both fonts and sets MARGIN to the point size and LINESPACING to half of it.
    // For FONT_24: MARGIN 24, LINESPACING 12, scale 1.5, checkbox font 16.
    public void setFontSize(fontSizes size) {
        switch(size) {
        case FONT_8: 
            logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_8.fnt");
            cbFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_8.fnt");
            MARGIN = 12;
            LINESPACING = 4;
            scale = 0.5f;
            break;
        case FONT_12: 
            logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_12.fnt");
            cbFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_8.fnt");
            MARGIN = 12;
            LINESPACING = 6;
            scale = 0.75f;
            break;
        case FONT_16: 
            logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_16.fnt");
            cbFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_12.fnt");
            MARGIN = 16;
            LINESPACING = 8;
            scale = 1.0f;
            break;
        case FONT_24: 
            logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");
            cbFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_16.fnt");
            MARGIN = 24;
            LINESPACING = 12;
            scale = 1.5f;
            break;
        case FONT_32: 
            logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_32.fnt");
            cbFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");
            MARGIN = 32;
            LINESPACING = 16;
            scale = 2.0f;
            break;
        case FONT_40: 
            logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_40.fnt");
            cbFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_32.fnt");
            MARGIN = 40;
            LINESPACING = 20;
            scale = 2.5f;
            break;
        case FONT_48: 
            logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_48.fnt");
            cbFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_32.fnt");
            MARGIN = 48;
            LINESPACING = 24;
            scale = 3.0f;
            break;
        case FONT_56: 
            logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_56.fnt");
            cbFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_32.fnt");
            MARGIN = 56;
            LINESPACING = 28;
            scale = 3.5f;
            break;
        case FONT_64: 
            logFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_64.fnt");
            cbFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_48.fnt");
            MARGIN = 64;
            LINESPACING = 32;
            scale = 4.0f;
            break;        
        }   
        // A BitmapFont carries its own color, so black is set again on whichever font objects were
        // just picked.
        logFont.setColor(Color.BLACK);
        cbFont.setColor(Color.BLACK);        
        // Lays out the current text again with the new font and spacing; skipped before any text
        // is set.
        if (text != null) setText(text);
    }

    public void setViewportSize(float width, float height) {
        // A stored size of 0 (never set) becomes -1, so the first call leaves rePosition with a
        // scale of 1.
        oldViewportHeight = viewportHeight != 0 ? viewportHeight : -1;
        oldViewportWidth = viewportWidth != 0 ? viewportWidth : -1;
        viewportHeight = height;
        viewportWidth = width;
        // Example: CENTER at 800x600 gives left -400, right 400, bottom -300, top 300; LOWER_LEFT
        // gives 0..800 and 0..600.
        if (viewportOriginType == viewportOriginTypes.CENTER) {
            viewportBottom = -viewportHeight * 0.5f;
            viewportTop = viewportHeight * 0.5f;
            viewportLeft = -viewportWidth * 0.5f;
            viewportRight = viewportWidth * 0.5f;
        } else {
            viewportBottom = 0;
            viewportTop = viewportHeight;
            viewportLeft = 0;
            viewportRight = viewportWidth;
        }          
        debugDraw = false;
    }

    // Moves the anchor without relaying out text. Once AUTO has been resolved, setTail(true) keeps
    // the current direction.
    public void setPosition(float newX, float newY) {
        x = newX;
        y = newY;

        // Places the character list half its width plus half a margin left of x, with its
        // reference point half its height above y.
        if (cListView != null) cListView.setPosition(x - cListView.getBoxFullWidth()*0.5f - MARGIN*0.5f,y + cListView.getBoxFullHeight()*0.5f);

        if (tailType != tailTypes.NONE) setTail(true);
    }
    
    // Scales the anchor by the ratio of new to old viewport size. Example: old width 800, new
    // 1600, x 100 becomes 200. This needs two setViewportSize calls for any change to happen.
    public void rePosition() {
        float xScale = oldViewportWidth != -1 ? viewportWidth/oldViewportWidth : 1;
        float yScale = oldViewportHeight != -1? viewportHeight/oldViewportHeight : 1;
        Log.i(TAG, "CalloutWindow - rePosition(): oldX=" + x + " oldY=" + y);        
        x = x*xScale;
        y = y*yScale;
        Log.i(TAG, "CalloutWindow - rePosition(): x=" + x + " y=" + y);        
    }

    // Sets x and y to half the gap between the viewport extent and the box size; with CENTER
    // origin the extent counts as 0. Example: LOWER_LEFT 800x600 with w 400 and h 200 gives x 200,
    // y 200.
    public void center() {
        if (viewportOriginType == viewportOriginTypes.CENTER) {
            x = (0 - w) * 0.5f;
            y = (0 - h) * 0.5f;
        } else {
            x = (viewportWidth - w)*0.5f;
            y = (viewportHeight - h)*0.5f;
        }

        if (cListView != null) cListView.setPosition(x - cListView.getBoxFullWidth()*0.5f - MARGIN*0.5f,y + cListView.getBoxFullHeight()*0.5f);

        if (tailType != tailTypes.NONE) setTail(true);
    }
    
    // Does not relayout; call setText afterwards so lines wrap at the new width.
    public void setWidth(float newWidth) { 
        this.w = newWidth;
    }
    
    public float getWidth() {
        return this.w;
    }
    
    public float getHeight() {
        return this.h;
    }

    // Both values are set; draw decrements countdownTimer each frame and hides the window once it
    // goes below zero.
    public void setAutoHide(float seconds) {
        countdownReset = seconds;
        countdownTimer = seconds;
    }

    // Reports remaining time only; hide sets the timer to 0.
    public Boolean isAutoHideGoing() {
        return countdownTimer > 0 ? true : false;
    }

    // Clears only the reset value, which stops draw from counting down; countdownTimer keeps its
    // value, so isAutoHideGoing can still return true.
    public void disableAutoHide() {
        countdownReset = 0;
    }

    public Boolean autoHideEnabled() {
        return countdownReset > 0 ? true : false;
    }

    // The label wraps at w - 6*MARGIN using the current width (for example w 600, MARGIN 32 gives
    // 408). The box height grows only on the next setText.
    public void addCheckbox(String text, Boolean checked) {
        this.usesCheckbox = true;
        this.checkboxLabel = text;
        this.cbChecked = checked;
        cbFont.setColor(Color.BLACK);
        // Passes 10 as the halign argument, which libGDX reads as Align.left.
        cbLabelLayout.setText(cbFont, text, 0, text.length(), Color.BLACK, w-MARGIN*6, 10, true, null);
    }

    public void showBackButton(Boolean show) {
        this.usesBackButton = show;
    }

    // Turns off drawing and hit testing; the height reserved for the row stays until setText runs
    // again.
    public void hideCheckbox() {
        this.usesCheckbox = false;
    }

    public void setChecked(Boolean checked) {
        this.cbChecked = checked;
    }

    public Boolean getChecked() {
        return this.cbChecked;
    }

    public void setTailType(tailTypes direction) {
        this.tailType = direction;
    }

    // AUTO checks run in order: box top within 10 of the viewport top gives TOP; else y within 10
    // of the bottom gives BOTTOM; else x in the right half gives RIGHT; otherwise LEFT. Example:
    // LOWER_LEFT 800x600, h 100, y 550 gives 650 > 590, so TOP. With y 300 and x 500: 500 >= 400,
    // so RIGHT.
    public void setTail(Boolean useTail) {
        if (useTail) {
            if (this.tailType == tailTypes.AUTO) {
                if (y + this.h > viewportTop-10) {
                    tailType = tailTypes.TOP;
                } else if (y < viewportBottom+10) {                    
                    tailType = tailTypes.BOTTOM;
                } else if (x >= viewportLeft + (viewportRight-viewportLeft)*0.5f) {                    
                    tailType = tailTypes.RIGHT;                    
                } else {
                    tailType = tailTypes.LEFT;
                }
            }
        } else {
            this.tailType = tailTypes.NONE;
        }
    }

    public tailTypes getTailType() {
        return tailType;
    }

    public void setText(String newText) {
        this.text = newText;
        this.layoutList.clear();
        this.textList.clear();
        this.alignList.clear();
        // Adjust the box size and position if using tails
        h = MARGIN*2-LINESPACING;
        // Java's split drops trailing empty pieces, so a marker at the very end adds no blank
        // line.
        String[] parts = newText.split("XXX");
        // The 7 is the pixels the tail overlaps the box. Width shrinks so the box's left edge
        // stays 10 inside the viewport; the shrink persists in w.
        if (tailType == tailTypes.RIGHT) {
            if (x - rightTailTexture.getRegionWidth() - w + 7 < viewportLeft + 10) {
                w = x - (viewportLeft + 10) - rightTailTexture.getRegionWidth() + 7;
            }
        } else if (tailType == tailTypes.LEFT) {
            // Mirror of the RIGHT case: width shrinks so the box's right edge stays 10 inside the
            // viewport.
            if (x + leftTailTexture.getRegionWidth() - 7 + w > viewportRight - 10) {
                w = (viewportRight - 10) - x - (leftTailTexture.getRegionWidth()-7);
            }
        } else if (tailType == tailTypes.TOP) {
            float x1 = x - w*0.5f;
            if (x1 < viewportLeft + 10) {            
                x1 = viewportLeft + 10;
                if (x < x1 + MARGIN + topTailTexture.getRegionWidth()*0.5) {
                    x = x1 + MARGIN + topTailTexture.getRegionWidth()*0.5f;
                }
            }
            if (x1 + w > (viewportRight - 10)) {
                x1 = (viewportRight - 10) - w;
                if (x > x1 + w - MARGIN - topTailTexture.getRegionWidth()*0.5f) {
                    x =  x1 + w - MARGIN - topTailTexture.getRegionWidth()*0.5f;
                }
            }
            // y2 is the box bottom beneath an upward tail; if it falls below the bottom limit, h
            // is capped to the space that remains at this point.
            float y2 = y - topTailTexture.getRegionHeight() + 7 - h;
            if (y2 < viewportBottom + 10) {            
                h = y - (viewportBottom + 10) - (topTailTexture.getRegionHeight()-7);
            }
        } else if (tailType == tailTypes.BOTTOM) {
            float x1 = x - w*0.5f;
            if (x1 < viewportLeft + 10) {            
                x1 = viewportLeft + 10;
                if (x < x1 + MARGIN + topTailTexture.getRegionWidth()*0.5) {
                    x = x1 + MARGIN + topTailTexture.getRegionWidth()*0.5f;
                }
            }
            if (x1 + w > viewportRight - 10) {
                x1 = viewportRight - 10 - w;
                if (x > x1 + w - MARGIN - topTailTexture.getRegionWidth()*0.5f) {
                    x =  x1 + w - MARGIN - topTailTexture.getRegionWidth()*0.5f;
                }
            }
            float y2 = y + bottomTailTexture.getRegionHeight() - 8;
            if (y2 + h > viewportTop-10) {            
                h = viewportTop-10 - y2;
            }
        }
        // Each piece is trimmed. An empty piece becomes three spaces so a blank line still takes
        // one line of height. The centering marker is removed after its alignment is recorded.
        for (String s : parts) {
            GlyphLayout layout = new GlyphLayout();
            s = s.replace("XXX", "").trim();
            if (s.equals("")) s = "   ";
            if (s.contains("XCX")) {
                s = s.replace("XCX","");
                alignList.add(alignTypes.CENTER);
            } else {
                alignList.add(alignTypes.LEFT);
            }
            // Wraps at w - 2*MARGIN, using any width already shrunk by the tail checks above; 10
            // is read as Align.left.
            layout.setText(logFont, s, 0, s.length(), Color.BLACK, w-MARGIN*2, 10, true, null);            
            h = h + layout.height + LINESPACING;
            textList.add(s);
            layoutList.add(layout);
        }
        
        // if there's a tail, re-evaluate its direction since the box
        // may have moved
        if (tailType != tailTypes.NONE) setTail(true);
        
        // Adds one bottom row for the back button, or else the checkbox; the back button takes
        // precedence. The checkbox is drawn at three quarters of scale, so its row is measured the
        // same way.
        if (usesBackButton) {
            h = h + btnBack.getRegionHeight() * scale + MARGIN;
        } else if (usesCheckbox) {
            h = h + checkBoxOn.getRegionHeight() * scale * .75f + MARGIN;
        }
    }
    
    // Measures the row with the checkbox height at three quarters of scale whichever control is
    // shown; returns 0 when neither is used.
    public float getBackButtonCheckboxHeight() {
        if (usesCheckbox || usesBackButton) return checkBoxOn.getRegionHeight() * scale * .75f + MARGIN;
        return 0;
    }
    
    // Repeats the line layout of setText without the tail checks and without touching h, returning
    // only the height. It still rebuilds the three line lists, so draw uses these layouts
    // afterwards. Empty text returns 0 and leaves the lists unchanged; text must have been set.
    public float getTextHeight() {
        if (text.equals("")) return 0;
        this.layoutList.clear();
        this.textList.clear();
        this.alignList.clear();
        float height = MARGIN*2-LINESPACING;
        String[] parts = text.split("XXX");
        for (String s : parts) {
            GlyphLayout layout = new GlyphLayout();
            s = s.replace("XXX", "").trim();
            if (s.equals("")) s = "   ";
            if (s.contains("XCX")) {
                s = s.replace("XCX","");
                alignList.add(alignTypes.CENTER);
            } else {
                alignList.add(alignTypes.LEFT);
            }
            layout.setText(logFont, s, 0, s.length(), Color.BLACK, w-MARGIN*2, 10, true, null);
            height = height + layout.height + LINESPACING;
            textList.add(s);
            Log.i(TAG,"h=" + height + " text=" + s);
            layoutList.add(layout);
        }
        return height;
    }
    

    // draw and getCharacterClicked skip the list once it is null.
    public void clearCharacterList() {
        this.cListView = null;
    }

    // Builds a new list from the renderers and places its view at (x + MARGIN, y + 3*MARGIN).
    // Width becomes the list width plus 4 margins, at least the back button width plus 4 margins.
    // Height is twice the list height plus 4 margins, the text height and the button row. Example:
    // list 300x100, MARGIN 32, text 140, row 63 gives w 428 and h 200 + 128 + 140 + 63 = 531.
    public void setCharacterList(ArrayList<CharacterRenderer> crList, CharacterListItem.sizes size, float spacing, Boolean showSelection, Boolean showSellButton) {
        CharacterList cl;
        cl = new CharacterList();
        for (int i=0; i<crList.size(); i++) {
            CharacterRenderer cr = crList.get(i);
            Log.i(TAG, cr.stats.getCharacterName() +  " added to character list for CalloutWindow");
            cl.addCharacter(cr);
        }
        cListView = new CharacterListView(library,cl, CharacterListView.clOrientations.HORIZONTAL, size, CharacterListItem.clLayouts.THUMBNAIL, x + MARGIN, y + MARGIN*3, spacing, 1, showSelection, showSellButton);
        cListView.updateCharacterList(crList);
        w = cListView.getBoxFullWidth() + MARGIN * 4;
        if (w < btnBack.getRegionWidth() + MARGIN * 4) {
            w = btnBack.getRegionWidth() + MARGIN * 4;
        }
        h = (cListView.getBoxFullHeight() * 2) + MARGIN * 4 + getTextHeight() + getBackButtonCheckboxHeight();
        Log.i(TAG, "box x=" + x + " y=" + y + " w=" + w + " h=" + h); 
    }

    // Offsets the point a quarter margin left and 1.1 margins up before asking the view for an
    // index; returns null with no list or when the index is out of range.
    public CharacterRenderer getCharacterClicked(float cx, float cy) {
        if (cListView == null) return null;
        int i = cListView.getIndexFromPosition(cx - MARGIN*0.25f, cy + MARGIN*1.1f);
        if (i >= 0 && i < cListView.numItems()) {
            CharacterRenderer cr = cListView.getCharacter(i);
            Log.i(TAG,"MARGIN=" + MARGIN);
            Log.i(TAG,"clicked at " + cx + "," + cy + ": " + cr.stats.getCharacterName());
            return cr;
        } else {
            Log.i(TAG,"clicked at " + cx + "," + cy + ": no character" );
            return null;
        }
    }

    // Only sets flags; nothing appears until draw runs with this window visible.
    public void show() {
        visible = true;
        updated = true;
        debugDraw = true;
    }

    // Clears both auto-hide values, so a later show does not resume an old countdown.
    public void hide() {
        disableAutoHide();
        visible = false;
        updated = false;
        countdownTimer = 0;
    }

    public Boolean isVisible() {
        return visible;
    }

    // Tests against the rectangle saved by the last draw, edges inclusive. Before any draw all
    // four bounds are 0.
    public Boolean isOverCheckbox(float x, float y) {
        if (!usesCheckbox) return false;
        Log.i(TAG, "x="+x+" y="+y+" cx1="+cbx1+", cx2="+cbx2+", cy1="+cby1+", cy2="+cby2);
        if (x < cbx1) return false;
        if (x > cbx2) return false;
        if (y > cby1) return false;
        if (y < cby2) return false;
        return true;
    }

    public Boolean isOverBackButton(float x, float y) {
        if (!usesBackButton) return false;
        Log.i(TAG, "x="+x+" y="+y+" bx1="+bbx1+", bx2="+bbx2+", by1="+bby1+", by2="+bby2);
        if (x < bbx1) return false;
        if (x > bbx2) return false;
        if (y > bby1) return false;
        if (y < bby2) return false;
        return true;
    }

    // Steps run in order: visibility and null checks, auto-hide countdown, box origin and clamps
    // per tail, frame, tail, text lines, checkbox, back button, character list. The batch is begun
    // if needed and is always ended at the end, even when the caller had begun it.
    public void draw(SpriteBatch batch, float deltaTime) {
        float x1,y1;
        if (!visible) return;
        if (batch == null) return;
        // Example: after setAutoHide(2), the window hides on the first frame where the summed
        // deltas pass 2 seconds, and nothing is drawn that frame.
        if (autoHideEnabled()) {
            countdownTimer -= deltaTime;
            if (countdownTimer < 0) {
                hide();
                return;
            }
        }
        if (!batch.isDrawing()) batch.begin();
        // Box sits left of the tail, centered on y. A vertical clamp moves the box, then moves the
        // anchor y (truncated to whole pixels) so the tail stays at least MARGIN plus half its
        // height from the box's top or bottom edge. The width shrink is kept in w.
        if (tailType == tailTypes.RIGHT) {
            x1 = x - rightTailTexture.getRegionWidth() - w + 7;
            y1 = y - h * 0.5f;
            if (x1 < viewportLeft + 10) {
                x1 = viewportLeft + 10;
                w = x - (viewportLeft + 10) - rightTailTexture.getRegionWidth() + 7;
            }
            // keep box in view of screen
            if (y1 + h > viewportTop - 10) {
                y1 = viewportTop - 10 - h;
                if (y > y1+h-MARGIN-rightTailTexture.getRegionHeight()*0.5) {
                    y = (int)(y1+h-MARGIN-rightTailTexture.getRegionHeight()*0.5);
                }
            }
            if (y1 < viewportBottom + 10) {
                y1 = viewportBottom + 10;
                if (y < y1+MARGIN+rightTailTexture.getRegionHeight()*0.5) {
                    y = (int)(y1+MARGIN+rightTailTexture.getRegionHeight()*0.5);
                }
            }
        } else if (tailType == tailTypes.LEFT) {
            // Box starts 7 pixels inside the tail's far end. Width shrinks at the right edge, and
            // the vertical clamps and anchor adjustment work as for RIGHT.
            x1 = x + leftTailTexture.getRegionWidth() - 7;
            y1 = y - h * 0.5f;
            if (x1 + w > viewportRight - 10) {
                w = (viewportRight - 10) - x - (leftTailTexture.getRegionWidth()-7);
            }
            // keep box in view of screen
            if (y1 + h > viewportTop - 10) {
                y1 = viewportTop - 10 - h;
                if (y > y1+h-MARGIN-leftTailTexture.getRegionHeight()*0.5) {
                    y = (int)(y1+h-MARGIN-leftTailTexture.getRegionHeight()*0.5);
                }
            }
            if (y1 < viewportBottom + 10) {
                y1 = viewportBottom + 10;
                if (y < y1+MARGIN+leftTailTexture.getRegionHeight()*0.5) {
                    y = (int)(y1+MARGIN+leftTailTexture.getRegionHeight()*0.5);
                }
            }            
        } else if (tailType == tailTypes.TOP) {
            x1 = x - w*0.5f;
            if (x1 < viewportLeft + 10) {            
                x1 = viewportLeft + 10;
                if (x < x1 + MARGIN + topTailTexture.getRegionWidth()*0.5) {
                    x = x1 + MARGIN + topTailTexture.getRegionWidth()*0.5f;
                }
            }
            if (x1 + w > (viewportRight - 10)) {
                x1 = (viewportRight - 10) - w;
                if (x > x1 + w - MARGIN - topTailTexture.getRegionWidth()*0.5f) {
                    x =  x1 + w - MARGIN - topTailTexture.getRegionWidth()*0.5f;
                }
            }
            y1 = y - topTailTexture.getRegionHeight() + 7 - h;
            if (y1 < viewportBottom + 10) {            
                y1 = viewportBottom + 10;
                h = y - (viewportBottom + 10) - (topTailTexture.getRegionHeight()-7);
            }
        } else if (tailType == tailTypes.BOTTOM) {
            x1 = x - w*0.5f;
            if (x1 < viewportLeft + 10) {            
                x1 = viewportLeft + 10;
                if (x < x1 + MARGIN + bottomTailTexture.getRegionWidth()*0.5) {
                    x = x1 + MARGIN + bottomTailTexture.getRegionWidth()*0.5f;
                }
            }
            if (x1 + w > viewportRight - 10) {
                x1 = viewportRight - 10 - w;
                if (x > x1 + w - MARGIN - bottomTailTexture.getRegionWidth()*0.5f) {
                    x =  x1 + w - MARGIN - bottomTailTexture.getRegionWidth()*0.5f;
                }
            }
            y1 = y + bottomTailTexture.getRegionHeight() - 8;
            if (y1 + h > viewportTop-10) {            
                h = viewportTop-10 - y1;
            }
        } else {
            x1 = x - w * 0.5f;
            y1 = y - h * 0.5f;
            // keep box in view of screen
            if (x1 < viewportLeft + 10) {
                x1 = viewportLeft + 10;
            }
            if (x1 + w > viewportRight - 10) {
                x1 = viewportRight - 10 - w;
            }
            if (y1 + h > viewportTop - 10) {
                y1 = viewportTop - 10 - h;
            }            
            if (y1 < viewportBottom + 10) {
                y1 = viewportBottom + 10;
            }
        }
        // Cleared on every frame that draws.
        debugDraw = false;

        ninePatch.draw(batch, x1, y1, w, h);
        
        // Add tails if enabled
        if (tailType != tailTypes.NONE) {
            if (tailType == tailTypes.RIGHT) {
                // The tail spans the tail width up to x, so its pointed end lies at the anchor.
                batch.draw(rightTailTexture,x-rightTailTexture.getRegionWidth(),y-rightTailTexture.getRegionHeight()*0.5f);
            } else if (tailType == tailTypes.LEFT) {
                batch.draw(leftTailTexture,x,y-leftTailTexture.getRegionHeight()*0.5f);
            } else if (tailType == tailTypes.TOP) {                
                batch.draw(topTailTexture,x-topTailTexture.getRegionWidth()*0.5f,y-topTailTexture.getRegionHeight());
            } else if (tailType == tailTypes.BOTTOM) {                
                batch.draw(bottomTailTexture,x-bottomTailTexture.getRegionWidth()*0.5f,y);
            }
        }
        
        // Relative to y1: the first line starts MARGIN below the box top, and each later line
        // moves down by the previous line's height plus LINESPACING.
        float ypos = h - MARGIN;
        int i=0;
        logFont.setColor(Color.BLACK);
        for (GlyphLayout layout : layoutList) {
            int align = Align.topLeft;
            if (alignList.get(i) == alignTypes.CENTER) {
                align = Align.center;
            }
            // The string is drawn with its own wrap at the same width; the stored layout is used
            // only to step ypos.
            logFont.draw(batch, textList.get(i), x1+MARGIN, (y1+ypos), 0, textList.get(i).length(),  w-MARGIN*2, align, true);
            ypos = ypos - layout.height - LINESPACING;
            i++;
        }
        
        // The checkbox is drawn at three quarters of scale, MARGIN from the box's right edge and
        // three quarters of a margin above its bottom. The label sits to its left, vertically
        // centered using the main font's cap height.
        if (usesCheckbox) {
            if (cbChecked) {
                batch.draw(checkBoxOn,(x1+w-MARGIN)-checkBoxOn.getRegionWidth()*scale*.75f, (y1+MARGIN*.75f), checkBoxOn.getRegionWidth()*scale*.75f, 
                        checkBoxOn.getRegionHeight()*scale*.75f);
            } else {
                batch.draw(checkBoxOff,(x1+w-MARGIN)-checkBoxOn.getRegionWidth()*scale*.75f, (y1+MARGIN*.75f), checkBoxOff.getRegionWidth()*scale*.75f, 
                        checkBoxOff.getRegionHeight()*scale*.75f);
            }   
            cbFont.setColor(Color.BLACK);
            cbFont.draw(batch, checkboxLabel, (x1+w-MARGIN*2-checkBoxOn.getRegionWidth()*scale-cbLabelLayout.width), 
                        (y1 + MARGIN*0.75f + checkBoxOn.getRegionHeight()*scale*.75f -
                                (checkBoxOn.getRegionHeight()*scale*.75f - logFont.getCapHeight())*0.5f)                    
                    ,0,checkboxLabel.length(), w - MARGIN*2 - (checkBoxOn.getRegionWidth() * scale*.75f)*2,Align.left, true);
            // Saved in the same coordinates just drawn, so the hit test matches this frame's
            // layout.
            cbx1 = (x1+w-MARGIN)-checkBoxOn.getRegionWidth()*scale*.75f;
            cbx2 = (x1+w)-MARGIN;
            cby1 = (y1 + MARGIN*0.75f + checkBoxOn.getRegionHeight()*scale*.75f);
            cby2 = (y1 + MARGIN*0.75f);            
        }
        
        // Drawn at full scale at the bottom left; its rectangle is saved the same way as the
        // checkbox's.
        if (usesBackButton) {
            batch.draw(btnBack,(x1+MARGIN), (y1+MARGIN*.75f), btnBack.getRegionWidth()*scale, 
                    btnBack.getRegionHeight()*scale);
            bbx1 = x1+MARGIN;
            bbx2 = x1+MARGIN+btnBack.getRegionWidth()*scale;
            bby1 = (y1+MARGIN*0.75f+btnBack.getRegionHeight()*scale);
            bby2 = (y1 + MARGIN*0.75f);
        }
        
        if (cListView != null) {
            // The view draws at the position it was last given, not relative to this frame's box
            // origin.
            cListView.draw(batch);
        }

        if (batch.isDrawing()) batch.end();
    }
}
