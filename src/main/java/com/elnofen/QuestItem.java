/*
 * Holds one offered or active quest by the UID of its Quest, plus whether it was accepted, its
 * result and the months left, and draws it as a paper card. The Quest itself is fetched from the
 * library on every getQuest call, and the story getters swap placeholders in its text. setScale
 * must run before draw, because it creates the back panel and picks the fonts that draw measures
 * and renders with. draw measures all text into GlyphLayouts to set height before drawing, and
 * getHeight returns the height from the latest draw. write and read store and load the same five
 * fields in the same order.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.UUID;


public class QuestItem implements KryoSerializable {
    private static final String TAG = "QuestItem";

    public String questId = "";
    public Boolean accepted = false;
    /**
     * New items start PENDING. The result is saved by its constant name, so renaming a constant
     * breaks older saves.
     */
    public questResults result = questResults.PENDING;
    /**
     * Months left. draw and getDurationText show the countdown only when this is zero or more, so
     * a negative value hides it.
     */
    public int duration = 1;
    public String UID;

    public enum questResults {
        PENDING,
        SUCCESS,
        FAIL,
        PARTIAL,
        EXPIRED,
    }

    /**
     * Measuring layouts reused on each draw: layout holds the story, layout5 the tag line, layout1
     * the recommend line, layout3 the class requirement and layout4 the countdown.
     */
    GlyphLayout layout = new GlyphLayout();
    GlyphLayout layout1 = new GlyphLayout();
    GlyphLayout layout2 = new GlyphLayout();
    GlyphLayout layout3 = new GlyphLayout();
    GlyphLayout layout4 = new GlyphLayout();
    GlyphLayout layout5 = new GlyphLayout();
    BitmapFont font;
    BitmapFont fontScriptItalic;
    BitmapFont smallFontScriptItalic;
    BitmapFont smallFontItalic;
    BitmapFont bigFont;

    NinePatch patch = null;
    NinePatchDrawable backPanel = null;
    /**
     * Card height from the latest draw call. It stays 0 until draw has run once.
     */
    float height;
    /**
     * Icon size at scale 1. draw multiplies it by scale in the card's minimum height.
     */
    public static final int ICON_SIZE = 80;

    float scale = 1;


    /**
     * Gives each item its own random UID. Fonts and panel stay null until setScale runs.
     */
    public QuestItem(){
        UID = UUID.randomUUID().toString();
    }

    /**
     * Only the quest's UID is kept. The Quest object is looked up again whenever it is needed.
     */
    public QuestItem(Quest q, Boolean accepted, int duration, float scale){
        this();
        this.questId = q.UID;
        this.accepted = accepted;
        this.duration = duration;
        setScale(scale);
    }

    /**
     * Library lookup by questId on every call. Callers below treat a null return as no quest.
     */
    public Quest getQuest(){
        return ScreenManager.getInstance().getLibrary().getQuest(questId);
    }

    /**
     * The panel is a nine-patch with 18-pixel borders on all four sides, so it stretches to any
     * card size without distorting its edges.
     */
    public void setScale(float scale){
        this.scale = scale;
        patch = new NinePatch(ScreenManager.getInstance().getLibrary().getUITR("paper_window"), 18, 18, 18, 18);
        backPanel = new NinePatchDrawable(patch);
        loadFonts(scale);
    }

    /**
     * Swaps the ellipsis character for three dots, [C] for the main player's character name, and
     * [BR] for a newline. Returns "" when the quest can't be found. The next four getters do the
     * same to other story fields.
     */
    public String getStory(CharacterList cList){
        String output = "";
        if (getQuest() != null) {
            output = getQuest().story;
            output = output.replace("\u2026", "...");
            output = output.replace("[C]", cList.getMainPlayer().stats.getCharacterName());
            output = output.replace("[BR]", "\n");
        }

        return output;
    }

    public String getSuccessStory(CharacterList cList){
        String output = "";
        if (getQuest() != null) {
            output = getQuest().successStory;
            output = output.replace("\u2026", "...");
            output = output.replace("[C]", cList.getMainPlayer().stats.getCharacterName());
            output = output.replace("[BR]", "\n");
        }
        return output;
    }

    public String getPartialSuccessStory(CharacterList cList){
        String output = "";
        if (getQuest() != null) {
            output = getQuest().partialStory;
            output = output.replace("\u2026", "...");
            output = output.replace("[C]", cList.getMainPlayer().stats.getCharacterName());
            output = output.replace("[BR]", "\n");
        }
        return output;
    }

    public String getFailStory(CharacterList cList){
        String output = "";
        if (getQuest() != null) {
            output = getQuest().failStory;
            output = output.replace("\u2026", "...");
            output = output.replace("[C]", cList.getMainPlayer().stats.getCharacterName());
            output = output.replace("[BR]", "\n");
        }
        return output;
    }

    public String getJoinLogEntry(CharacterList cList){
        String output = "";
        if (getQuest() != null) {
            output = getQuest().joinLogEntry;
            output = output.replace("\u2026", "...");
            output = output.replace("[C]", cList.getMainPlayer().stats.getCharacterName());
            output = output.replace("[BR]", "\n");
        }

        return output;
    }


    public float getHeight(){
        return height;
    }


    /**
     * Begins the batch if needed and ends it before returning, so the batch is closed after every
     * call, even if the caller had it open. yBottom is worked out from height before this call
     * recomputes it.
     */
    public void draw(SpriteBatch batch, CharacterList cList, float xSide, float yTop, float width, float thumbWidth, float xIconOffset) {
        float yBottom = yTop - height;
        float thumbHeight = thumbWidth * 0.8f;

        if (!batch.isDrawing()) batch.begin();
        // With no quest found the batch is closed and nothing is drawn.
        if (getQuest() == null) {
            batch.end();
            return;
        }

        //for scaling, base measurements assumed screen = 2160
        float innerMargin = 20*scale;
        float speechIndent = thumbWidth + innerMargin;
        float nameBaseline = yTop - 17*scale;   //Overlay indent heigh
        // Base height for the name line and margins: 118 at scale 1.
        height = 68*scale + 50*scale;

        String story = getStory(cList);
        story = story.replace("\u2026", "...");
        // Every setText and draw below stops at length()-1. The added space is the character left
        // out, so the whole story is measured and shown. Each ';' becomes a blank line between
        // paragraphs.
        story = story+" ";
        story = story.replace(";", "\n\n");
        // Text wraps in the speech column: card width minus the thumb column, the inner margin and
        // a 20*scale right margin.
        layout.setText(font, story, 0, story.length()-1, Color.BLACK, width-speechIndent-(20*scale), Align.topLeft, true, null);
        height = height + layout.height;

        //Tag Line
        String textLine = getQuest().tagLine+" ";
        textLine = textLine.replace("\u2026", "...");
        layout5.setText(smallFontItalic, textLine, 0, textLine.length()-1, Color.BLACK, width-speechIndent-(20*scale), Align.topLeft, true, null);
        // Tag line and recommend line each add 1.25 times their height to leave room between them.
        height = height + (layout5.height*1.25f);

        //recommend line
        String recommendLine = getQuest().recommend+" ";
        layout1.setText(fontScriptItalic, recommendLine, 0, recommendLine.length()-1, Color.BLACK, width-speechIndent-(20*scale), Align.topLeft, true, null);
        height = height + (layout1.height*1.25f);

        String requiresDisplay = "";
        // The class requirement is measured in the thumb column, centered, so it can sit over the
        // icon.
        if (!getQuest().requiresClass.equals("")) {
            requiresDisplay = "Requires " + ScreenManager.getInstance().getLibrary().getFormattedClassString(getQuest().requiresClass, "and", false) + " ";
            layout3.setText(smallFontScriptItalic, requiresDisplay, 0, requiresDisplay.length() - 1, Color.RED, thumbWidth, Align.center, true, null);
        }

        String outString = "";
        // Example: duration 1 on a quest that expiresImmediately gives "This is the last month to
        // accept (must complete next time thru Gate) ", because expiresImmediately alone makes
        // mustBeCompletedImmediately true. Example: duration 3, not expiring, with groups and
        // limitWorlds set, gives "3 months left to complete (limits Gate worlds while active) ".
        if (duration >= 0) {
            outString = duration + " months left to ";
            if (duration == 1) outString = "This is the last month to ";
            if (getQuest().expiresImmediately){
                outString = outString+"accept ";
                if (getQuest().mustBeCompletedImmediately()) outString = outString+"(must complete next time thru Gate) ";
            } else {
                outString = outString+"complete ";
                if (getQuest().mustBeCompletedImmediately()) {
                    if (getQuest().expiresImmediately) outString = outString + "(must complete next time thru Gate) ";
                    else if (!getQuest().limitWorlds.equals("")) outString = outString + "(limits Gate worlds while active) ";
                }
            }

            layout4.setText(smallFontScriptItalic, outString, 0, outString.length()-1, Color.RED, thumbWidth, Align.center, true, null);
        } else {
            // layout4 is not set on this path, so the minimum height below uses its height from
            // any earlier call, or 0.
            outString = " ";
        }

        //fix height to match icon view size
        float fixMinHeight =  thumbWidth*1.8f + layout4.height + layout5.height + (ICON_SIZE*scale);
        if (height < fixMinHeight) height = fixMinHeight;
        fixMinHeight = 90 + thumbWidth + thumbHeight + layout4.height;
        if (height < fixMinHeight) height = fixMinHeight;

        // Builds the panel here if setScale never did.
        if (backPanel==null){
            patch = new NinePatch(ScreenManager.getInstance().getLibrary().getUITR("paper_window"), 18, 18, 18, 18);
            backPanel = new NinePatchDrawable(patch);
        }

        backPanel.draw(batch, xSide, yBottom, width, height);

        // The icon is a square of side thumbHeight, centered across the thumb column. With
        // thumbWidth 200, thumbHeight is 160 and iconX is 20 right of iconLeft.
        TextureRegion icon = ScreenManager.getInstance().getLibrary().getEffectThumbnailTR(getQuest().thumbnail);
        float iconLeft = xSide + xIconOffset;
        float iconTop = yTop - 30 - thumbWidth;
        float iconX = iconLeft + ((thumbWidth-thumbHeight)*0.5f);
        float iconY = iconTop - thumbHeight;
        batch.draw(icon,iconX, iconY, thumbHeight, thumbHeight);

        font.setColor(Color.BLACK);
        bigFont.setColor(Color.BLACK);
        smallFontItalic.setColor(Color.BLACK);

        // The name is drawn first. The baseline then drops 1.5 cap heights for the tag line, then
        // 2 small-font cap heights for the story.
        String nameLine = getQuest().name+" ";
        bigFont.draw(batch, nameLine, xSide+speechIndent, nameBaseline);
        nameBaseline = nameBaseline - (bigFont.getCapHeight()*1.5f);
        smallFontItalic.draw(batch, textLine, xSide+speechIndent, nameBaseline, 0, textLine.length()-1, width-speechIndent-(20*scale), Align.topLeft, true, null);
        nameBaseline = nameBaseline - (smallFontItalic.getCapHeight()*2);

        font.draw(batch, story, xSide+speechIndent, nameBaseline, 0, story.length()-1, width-speechIndent-(20*scale), Align.topLeft, true, null);
        // Drops past the story by its measured height plus a 12*scale gap before the recommend
        // line.
        nameBaseline = nameBaseline - (layout.height + (12*scale));

        fontScriptItalic.setColor(Color.BLACK);
        fontScriptItalic.draw(batch, recommendLine, xSide+speechIndent, nameBaseline, 0, recommendLine.length()-1, width-speechIndent-(20*scale), Align.topLeft, true, null);

        // The level line is shown only above level 1, 40 pixels below the icon.
        if (getQuest().minLevel > 1) {
            String levelText = "Level " + getQuest().minLevel + "+ ";
            font.setColor(Color.BLACK);
            font.draw(batch, levelText, iconLeft, yTop - 40 - thumbWidth - thumbHeight, 0, levelText.length() - 1, thumbWidth, Align.center, true, null);
        }
        // The countdown text from above goes 70 pixels below the icon.
        if (duration >= 0) {
            smallFontScriptItalic.setColor(Color.BLACK);
            smallFontScriptItalic.draw(batch, outString, iconLeft, yTop - 70 - thumbWidth - thumbHeight, 0, outString.length() - 1, thumbWidth, Align.center, true, null);
        }

        //class requirement, drawn with a shadow
        if (!getQuest().requiresClass.equals("")) {
            // Vertically centered over the icon area. A black copy drawn 1 pixel right and down,
            // under the red text, gives the shadow.
            float requiresX = iconLeft;
            float requiresY = iconTop - (thumbHeight-layout3.height)*0.5f;
            smallFontScriptItalic.setColor(Color.BLACK);
            smallFontScriptItalic.draw(batch, requiresDisplay, requiresX+1, requiresY-1, 0, requiresDisplay.length()-1, thumbWidth, Align.center, true, null);
            smallFontScriptItalic.setColor(Color.RED);
            smallFontScriptItalic.draw(batch, requiresDisplay, requiresX, requiresY, 0, requiresDisplay.length()-1, thumbWidth, Align.center, true, null);
        }
        if (batch.isDrawing()) batch.end();
    }


    /**
     * Same countdown wording as draw, but it ends with "accept. " or "complete. " and has no
     * parenthetical note. Returns "" when duration is negative.
     */
    public String getDurationText(){
        String outString;
        if (duration >= 0) {
            outString = duration + " months left to ";
            if (duration == 1) outString = "This is the last month to ";

            if (getQuest().expiresImmediately) outString = outString + "accept. ";
            else outString = outString + "complete. ";

        } else {
            outString = "";
        }
        return outString;
    }


    /**
     * Picks one font set by effective point size. Branches that don't assign scriptFile or font
     * keep the defaults set just below.
     */
    public void loadFonts(float screenScale){

        float defaultFontSize = 28;
        scale = screenScale;

        //set default params for common screens, override later based on screen size & font parameters
        String scriptFile = "data/fonts/mvboli_medium_22.fnt";
        String font ="data/fonts/ibmplexmedium_32.fnt";
        String scriptFileSmall;
        String smallFontItalic;
        String bigFont;

        // The cast truncates. Scale 1 gives 28, the first tier (medium 12, big 22). Scale 2 gives
        // 56, the third tier. Scale 3 gives 84, still under 86, so the fourth tier.
        float pointSize = (int)(defaultFontSize*scale);
        if (pointSize<=32){
            Log.i(TAG,"font pointsize="+pointSize+" (18/24)");
            scriptFile = "data/fonts/mvboli_medium_10.fnt";
            font ="data/fonts/ibmplexmedium_12.fnt";          //normal scale 12, big 22
            smallFontItalic ="data/fonts/ibmplexitalic_12.fnt";   //matches 12
            bigFont ="data/fonts/ibmplexmedium_22.fnt";
            scriptFileSmall ="data/fonts/mvboli_medium_12.fnt";

        } else if (pointSize<=48){
            Log.i(TAG,"font pointsize="+pointSize+" (24/32)");
            scriptFile = "data/fonts/mvboli_medium_16.fnt";
            font ="data/fonts/ibmplexmedium_18.fnt";          //normal scale 18, big 28
            bigFont ="data/fonts/ibmplexmedium_28.fnt";
            smallFontItalic ="data/fonts/ibmplexitalic_16.fnt";
            scriptFileSmall ="data/fonts/mvboli_medium_18.fnt";

        } else if (pointSize<=64){
            Log.i(TAG,"font pointsize="+pointSize+" (32/42)");
            bigFont ="data/fonts/ibmplexmedium_32.fnt";
            font ="data/fonts/ibmplexmedium_20.fnt";       //normal 20, big 32
            scriptFileSmall ="data/fonts/mvboli_medium_18.fnt";
            smallFontItalic ="data/fonts/ibmplexitalic_18.fnt";
            scriptFile ="data/fonts/mvboli_medium_18.fnt";
        } else if (pointSize<86){
            Log.i(TAG,"font pointsize="+pointSize+" (42/54)");
            font ="data/fonts/ibmplexmedium_24.fnt";           //normal 24, big 36
            smallFontItalic ="data/fonts/ibmplexitalic_24.fnt";
            bigFont ="data/fonts/ibmplexmedium_36.fnt";
            scriptFileSmall ="data/fonts/mvboli_medium_22.fnt";
        } else {
            Log.i(TAG,"font pointsize="+pointSize+" (48/64)");
            scriptFile = "data/fonts/mvboli_medium_28.fnt";
            scriptFileSmall ="data/fonts/mvboli_medium_40.fnt";
            smallFontItalic ="data/fonts/ibmplexitalic_32.fnt";
            bigFont ="data/fonts/ibmplexmedium_48.fnt";
        }

        // Each font is fetched from the library's asset manager by path, so every tier's files
        // must already be loaded there.
        this.font = ScreenManager.getInstance().getLibrary().getAssetManagerFont(font);
        fontScriptItalic = ScreenManager.getInstance().getLibrary().getAssetManagerFont(scriptFile);
        smallFontScriptItalic = ScreenManager.getInstance().getLibrary().getAssetManagerFont(scriptFileSmall);
        this.bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont(bigFont);
        this.smallFontItalic = ScreenManager.getInstance().getLibrary().getAssetManagerFont(smallFontItalic);

    }


    ///////////////////////////////////////////////////////////////////
    // Used to handle Kryo serialization
    ///////////////////////////////////////////////////////////////////

    @Override
    public void write (Kryo kryo, Output output) {

        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();

        // Field order here must match read exactly: UID, questId, accepted, result name, duration.
        // Errors are logged and exported, not rethrown.
        try{
            Log.i(TAG, "    kryo write QuestItem record");

            gameLoader.kWriteString(output, UID);
            Log.i(TAG, "      UID:"+UID);

            gameLoader.kWriteString(output, questId);
            Log.i(TAG, "      questId:"+questId);

            gameLoader.kWriteBoolean(output, accepted);
            Log.i(TAG, "      accepted:"+accepted);

            gameLoader.kWriteString(output, result.toString());
            Log.i(TAG, "      result:"+result.toString());

            gameLoader.kWriteInt(output, duration);
            Log.i(TAG, "      UID:"+duration);

        } catch(Exception e){
            Log.i(TAG, "Error: "+e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }

    @Override
    public void read (Kryo kryo, Input input) {

        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();

        // A read error is logged, not rethrown. Any field after the failing one keeps its
        // constructor value, for example duration stays 1 if the result name is unknown.
        try{
            Log.i(TAG, "kryo read QuestItem");

            UID = gameLoader.kReadString(input);

            questId = gameLoader.kReadString(input);

            accepted = gameLoader.kReadBoolean(input);

            result = questResults.valueOf(gameLoader.kReadString(input));

            duration = gameLoader.kReadInt(input);

        } catch (Exception e){
            Log.i(TAG, "Error: "+e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }
    }



}
