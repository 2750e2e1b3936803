/*
 * Represents one offered job built from a Task. It holds the task, a countdown duration, a minimum
 * level, a result state and an optional assigned character, and draws itself as a paper-panel card
 * with libGDX. The constructor and setScale pick bitmap fonts through loadFonts, and draw lays out
 * text with those fonts, recomputing height on each call so callers can stack cards. Kryo write
 * and read persist the state in a fixed order; read restores only the character's id, so
 * reLinkAssignedCharacter must run afterwards to restore the character reference.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class Job implements KryoSerializable {

    private final static String TAG = "Job";

    /**
     * Supplies the name, tag line, story, recommended skill, bonus and restriction rules,
     * thumbnail and UID shown or used for this job.
     */
    Task task;

    /**
     * Panel height from the last draw call, also saved with the job; read through getHeight so
     * callers can stack panels.
     */
    float height;
    /**
     * Unscaled thumbnail size used only in draw's minimum panel height as ICON_SIZE * scale; the
     * drawn thumbnail uses 0.8 * margin instead.
     */
    public final static int ICON_SIZE=80;
    NinePatch patch = null;
    /**
     * Not serialised, so a job created by Kryo has null here until draw rebuilds it.
     */
    NinePatchDrawable backPanel = null;
    /**
     * Reused every draw: layout measures the story, layout1 the recommended skill, layout2 the
     * bonus text, layout3 the restriction text, layout4 the level text and layout5 the tag line.
     */
    GlyphLayout layout = new GlyphLayout();
    GlyphLayout layout1 = new GlyphLayout();
    GlyphLayout layout2 = new GlyphLayout();
    GlyphLayout layout3 = new GlyphLayout();
    GlyphLayout layout4 = new GlyphLayout();
    GlyphLayout layout5 = new GlyphLayout();

    /**
     * Chosen by loadFonts for the current scale; fontItalic is loaded from an mvboli file and
     * bigFontItalic from an ibmplexitalic file.
     */
    BitmapFont font;
    BitmapFont fontItalic;
    BitmapFont bigFont;
    BitmapFont bigFontItalic;
    BitmapFont smallFontItalic;

    /**
     * The main story is copied from the task at construction; the other three are cached per
     * assigned character and set to empty strings when the character is removed.
     */
    private String story;
    private String successStory;
    private String failStory;
    private String deathStory;

    public enum jobResults { PENDING, SUCCESS, FAIL, EXPIRED }
    private CharacterRenderer assignedCharacter = null;
    /**
     * Filled only by read(); setAssignedCharacter does not update it, so it stays empty for jobs
     * created in memory.
     */
    private String assignedCharacterId = "";

    /**
     * Starts PENDING; JobsList.decrementDurations sets EXPIRED once duration drops below 1.
     */
    jobResults result = jobResults.PENDING;

    /**
     * Counted down by JobsList.decrementDurations; minLevel also multiplies the bonus pay shown in
     * draw.
     */
    int duration = 1;
    int minLevel = 1;
    float scale = 1;


    /**
     * Needed by Kryo; read() then fills the state and loads fonts, and draw builds the back panel
     * lazily.
     */
    public Job(){

    }

    /**
     * Takes the story once with getStory(true), builds the paper_window nine-patch with 18-pixel
     * edges and loads fonts for batchScale, all through ScreenManager's library.
     */
    public Job(Task t, int timeToGo, int minimumLevel, float batchScale){
        task = t;
        duration = timeToGo;
        minLevel = minimumLevel;
        scale = batchScale;
        story = t.getStory(true);

        // set up backpanel
        patch = new NinePatch(ScreenManager.getInstance().getLibrary().getUITR("paper_window"),
                18,18,18,18);
        backPanel = new NinePatchDrawable(patch);

        loadFonts(batchScale);
    }

    /**
     * Reloads every font, which changes the metrics draw uses for wrapping and height.
     */
    public void setScale(float newScale){
        scale = newScale;
        loadFonts(scale);
    }

    /**
     * Caches the three outcome stories for this character; the get*Story methods below ask the
     * task again on each call instead of reading this cache.
     */
    public void setAssignedCharacter(CharacterRenderer character){
        assignedCharacter = character;
        successStory = task.getSuccessStory(assignedCharacter);
        failStory = task.getFailStory(assignedCharacter);
        deathStory = task.getDeathStory(assignedCharacter);
    }

    public void removeAssignedCharacter(){
        assignedCharacter = null;
        successStory = "";
        failStory = "";
        deathStory = "";
    }

    public CharacterRenderer getAssignedCharacter(){
        return assignedCharacter;
    }

    /**
     * Restores the reference after read(), which stores only the id; an empty id means no
     * character was assigned when the job was saved.
     */
    public void reLinkAssignedCharacter(CharacterList characters){
        if(!assignedCharacterId.equals("")){
            setAssignedCharacter(characters.getCharacter(assignedCharacterId));
        }
    }

    /**
     * Each ellipsis character is replaced by three full stops, as draw does for the story.
     */
    public String getSuccessStory(){
        return task.getSuccessStory(assignedCharacter).replace("…", "...");
    }

    public String getFailStory(){
        return task.getFailStory(assignedCharacter).replace("…","...");
    }

    public String getDeathStory(){
        return task.getDeathStory(assignedCharacter).replace("…","...");
    }

    /**
     * Zero for a new job until its first draw, because the constructor does not set height.
     */
    public float getHeight(){
        return height;
    }

    // draw the job panel with its top edge at y; the thumbnail column is margin wide
    public void draw(SpriteBatch batch, float x, float y, float w, float margin, float indentThumb){

        float h = y - height;
        Color inkColor = Color.BLACK;

        float buttonHeight = margin * 0.8f;

        String levelText = "";
        String restrictString = "";
        float restrictLayoutHeight=0;
        String bonusString = "";
        float bonusLayoutHeight=0;


        if(!batch.isDrawing()) batch.begin();

        // calculate startup height using text wrapping widths
        float offset = margin + (20 * scale);
        // Title baseline is 25 * scale down then 8 * scale back up, so at scale 1 with y = 500 it
        // is at 483.
        float titleBottom = y - (25 * scale) + (8 * scale); // sit up 8px off top of paper window
        // Rebuilt from a 68 * scale base plus the wrapped heights of the story, tag line and
        // recommended text, the last two padded by a quarter.
        height = (68 * scale);

        // add size of text for story
        String storyFormatted = story.replace("…","...") + " ";
        // The appended space is dropped again by the end index length() - 1; wrapping width is the
        // panel width minus offset and a further 20 * scale, and halign 10 includes libGDX
        // Align.left.
        layout.setText(font, storyFormatted, 0, storyFormatted.length() - 1, inkColor, w-offset - (20*scale), 10, true, null);
        height += layout.height;

        // tag line
        String lineFormatted =  task.tagLine + " ";
        smallFontItalic.setColor(Color.BLACK);
        layout5.setText(smallFontItalic, lineFormatted , 0, lineFormatted.length() - 1, Color.BLACK, w-offset - (20*scale), 10, true, null);
        height += layout5.height*1.25f;

        // add size of text for recommended skill
        String recommended = task.recommend + " ";
        layout1.setText(fontItalic, recommended , 0, recommended.length() - 1, Color.BLACK, w-offset - (20*scale), 10, true, null);
        height += layout1.height*1.25f;

        // add layout for bonus pay text
        if(!(task.bonusPay == 0) && !task.bonusClass.equals("NONE")){
            // The bonus scales with the level and is cut to a whole number: bonusPay 5 at minLevel
            // 3 gives "15 coin bonus for ...".
            bonusString = String.valueOf((int) (task.bonusPay * minLevel));
            bonusString += " coin bonus for " + ScreenManager.getInstance().getLibrary().toTitleCase(task.bonusClass) + "s ";
            // Bonus and level text are centred (halign 1 is Align.center) within the margin-wide
            // thumbnail column.
            layout2.setText(fontItalic, bonusString , 0, bonusString.length() - 1, Color.BLACK, margin, 1, true, null);
            bonusLayoutHeight = layout2.height;
        }

        levelText = "Level "+ minLevel + " ";
        layout4.setText(font, levelText , 0, levelText.length() - 1, Color.BLACK, margin, 1, true, null);

        // add layout for restricted class text
        if(!task.restrictClass.equals("NONE")){
            restrictString = "Restricted to " + task.restrictClass.toLowerCase() + "s ";
            layout3.setText(fontItalic, restrictString , 0, restrictString.length() - 1, Color.BLACK, margin+indentThumb, 1, true, null);
            restrictLayoutHeight = layout3.height;
        }
        // Keeps the card tall enough for the left column; e.g. margin 100 at scale 1 with a
        // 20-high level line and no bonus needs 180 + 20 + 80 = 280.
        float minimumReqdHeight = ((margin*1.8f)+layout4.height+bonusLayoutHeight+(ICON_SIZE*scale));
        if(height < minimumReqdHeight) height = minimumReqdHeight;

        // re-check backdrop image refreshes after loading
        if(backPanel == null){
            patch = new NinePatch(ScreenManager.getInstance().getLibrary().getUITR("paper_window"),
                    18,18,18,18);
            backPanel = new NinePatchDrawable(patch);
        }

        // backdrop for job (paper window)
        backPanel.draw(batch, x, h, w, height);

        // task icon/thumbnail
        TextureRegion tr = ScreenManager.getInstance().getLibrary().getEffectThumbnailTR(task.thumbnail);
        // A square of 0.8 * margin, inset by 0.1 * margin to centre it in the column, with its
        // bottom edge 30 + margin + its own size below y.
        batch.draw(tr, x + indentThumb + ((margin-buttonHeight)*0.5f), y - 30f - margin - buttonHeight, buttonHeight, buttonHeight);

        // name
        font.setColor(Color.BLACK);
        bigFont.setColor(Color.BLACK);
        String nameFormatted = task.name + " ";
        bigFont.draw(batch, nameFormatted, x + offset, titleBottom);

        // tag line
        float spacing = titleBottom - (bigFont.getCapHeight() * 1.5f);
        smallFontItalic.draw(batch, lineFormatted, x + offset, spacing, 0, lineFormatted.length()-1, w - offset - (20*scale), 10, true, null);

        // story blurb
        spacing -= layout5.height + (12 * scale);
        font.draw(batch, storyFormatted, x + offset, spacing, 0, storyFormatted.length()-1, w - offset - (20*scale), 10, true, null);

        // recommended skill
        spacing -= layout.height + (12 * scale);
        fontItalic.setColor(Color.BLACK);
        fontItalic.draw(batch, recommended, x + offset, spacing, 0, recommended.length()-1, w - offset - (20*scale), 10, true, null);

        // bonus pay text with a drop shadow
        if(!(task.bonusPay == 0) && !task.bonusClass.equals("NONE")) {
            fontItalic.setColor(Color.BLACK);
            // A black copy drawn 1 px right and 1 * scale lower, then a yellow copy on top, makes
            // the shadow just above the panel's bottom edge h.
            fontItalic.draw(batch, bonusString, x + indentThumb + 1, h + layout2.height + (20 * scale) - (1 * scale), 0, bonusString.length()-1, margin, 1, true, null);
            fontItalic.setColor(Color.YELLOW);
            fontItalic.draw(batch, bonusString, x + indentThumb, h + layout2.height + (20 * scale), 0, bonusString.length()-1, margin, 1, true, null);
        }

        // level text
        font.setColor(Color.BLACK);
        // The text top sits 10 px below the thumbnail's bottom edge.
        font.draw(batch, levelText, x + indentThumb, y - 40f - margin - buttonHeight, 0, levelText.length()-1, margin + indentThumb, 1, true, null);


        // restricted to text
        if(!task.restrictClass.equals("NONE")){
            float textTop = y - 20f - margin - (buttonHeight-layout3.height)*0.5f;
            restrictString = "Restricted to " + task.restrictClass.toLowerCase() + "s ";
            fontItalic.setColor(Color.RED);
            fontItalic.draw(batch, restrictString, x + indentThumb, textTop, 0, restrictString.length()-1, margin, 1, true, null);
        }

        if(batch.isDrawing()) batch.end();


    }

    /**
     * Truncates 28 * scale to a nominal size and picks one of five font sets: scale 1 gives 28
     * (first set), 1.5 gives 42, 2 gives 56, 3 gives 84 and 3.1 gives 86 (last set).
     */
    public void loadFonts(float scale) {
        this.scale = scale;
        float pointSize = (int) (28 * scale);

        String ibmplexmedium = "data/fonts/ibmplexmedium_32.fnt";
        String ibmplexitalic = "data/fonts/ibmplexitalic_24.fnt";
        String ibmplexsmallitalic = "data/fonts/ibmplexitalic_16.fnt";
        String ibmplexbig;
        String mibolditalic;

        if(pointSize <= 32) {
            Log.i(TAG, "font pointsize=" + pointSize + " (18/24)");
            ibmplexmedium = "data/fonts/ibmplexmedium_12.fnt";
            ibmplexitalic = "data/fonts/ibmplexitalic_16.fnt";
            ibmplexsmallitalic = "data/fonts/ibmplexitalic_12.fnt";
            ibmplexbig = "data/fonts/ibmplexmedium_22.fnt";
            mibolditalic = "data/fonts/mvboli_medium_10.fnt";
        } else if (pointSize <= 48) {
            // This branch leaves ibmplexsmallitalic at its initial 16-size file.
            Log.i(TAG, "font pointsize=" + pointSize + " (24/32)");
            ibmplexmedium = "data/fonts/ibmplexmedium_18.fnt";
            ibmplexitalic = "data/fonts/ibmplexitalic_24.fnt";
            ibmplexbig = "data/fonts/ibmplexmedium_28.fnt";
            mibolditalic = "data/fonts/mvboli_medium_16.fnt";
        } else if (pointSize <= 64) {
            Log.i(TAG, "font pointsize=" + pointSize + " (32/42)");
            ibmplexmedium = "data/fonts/ibmplexmedium_20.fnt";
            ibmplexitalic = "data/fonts/ibmplexitalic_32.fnt";
            ibmplexsmallitalic = "data/fonts/ibmplexitalic_18.fnt";
            ibmplexbig = "data/fonts/ibmplexmedium_32.fnt";
            mibolditalic = "data/fonts/mvboli_medium_18.fnt";
        } else if (pointSize < 86) {
            Log.i(TAG, "font pointsize=" + pointSize + " (42/54)");
            ibmplexmedium = "data/fonts/ibmplexmedium_24.fnt";
            ibmplexitalic = "data/fonts/ibmplexitalic_42.fnt";
            ibmplexsmallitalic = "data/fonts/ibmplexitalic_24.fnt";
            ibmplexbig = "data/fonts/ibmplexmedium_36.fnt";
            mibolditalic = "data/fonts/mvboli_medium_22.fnt";
        } else {
            Log.i(TAG, "font pointsize=" + pointSize + " (48/64)");
            ibmplexmedium = "data/fonts/ibmplexmedium_32.fnt";
            ibmplexitalic = "data/fonts/ibmplexitalic_48.fnt";
            ibmplexsmallitalic = "data/fonts/ibmplexitalic_32.fnt";
            ibmplexbig = "data/fonts/ibmplexmedium_48.fnt";
            mibolditalic = "data/fonts/mvboli_medium_28.fnt";
        }

        font =  ScreenManager.getInstance().getLibrary().getAssetManagerFont(ibmplexmedium);
        fontItalic =  ScreenManager.getInstance().getLibrary().getAssetManagerFont(mibolditalic);
        bigFont =  ScreenManager.getInstance().getLibrary().getAssetManagerFont(ibmplexbig);
        bigFontItalic =  ScreenManager.getInstance().getLibrary().getAssetManagerFont(ibmplexitalic);
        smallFontItalic =  ScreenManager.getInstance().getLibrary().getAssetManagerFont(ibmplexsmallitalic);

    }

    // functions for kryo (de)/serialisation
    @Override
    public void write(Kryo kryo, Output output) {
        GameLoader loader = ScreenManager.getInstance().getGameLoader();
        // This field order is the save format and must match read() exactly; the character is
        // saved only by id and the result by enum name.
        try{
            kryo.writeObjectOrNull(output, task, Task.class);
            // An empty string stands for no character, which reLinkAssignedCharacter then skips.
            if(assignedCharacter != null){
                loader.kWriteString(output, assignedCharacter.getId().toString());
            } else
                loader.kWriteString(output,"");
            loader.kWriteString(output,result.toString());
            loader.kWriteInt(output,duration);
            loader.kWriteInt(output,minLevel);
            loader.kWriteFloat(output,scale);
            loader.kWriteFloat(output,height);

            loader.kWriteString(output,story);
            loader.kWriteString(output,successStory);
            loader.kWriteString(output,failStory);
            loader.kWriteString(output,deathStory);

        } catch (Exception error) {
            // Errors are logged and exported, not thrown, so whatever was written before the
            // failure stays in the output.
            Log.i(TAG,"Error: " + error);
            ScreenManager.getInstance().getLibrary().exportErrorLog(error);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {
        GameLoader loader = ScreenManager.getInstance().getGameLoader();
        try{
            Log.i(TAG,"reading Task for Job");
            task = kryo.readObjectOrNull(input, Task.class);

            // Only the id is restored; assignedCharacter stays null until reLinkAssignedCharacter
            // is called.
            assignedCharacterId = loader.kReadString(input);
            Log.i(TAG,"assignedCharacterId=" + assignedCharacterId);
            // valueOf throws on an unknown name, which jumps to the catch and leaves the rest of
            // the fields at their defaults.
            result = jobResults.valueOf(loader.kReadString(input));
            duration=loader.kReadInt(input);
            minLevel=loader.kReadInt(input);
            scale=loader.kReadFloat(input);
            // Fonts are loaded from the saved scale before any draw.
            loadFonts(scale);
            height=loader.kReadFloat(input);

            story=loader.kReadString(input);
            successStory=loader.kReadString(input);
            failStory=loader.kReadString(input);
            deathStory=loader.kReadString(input);

        } catch (Exception error) {
            Log.i(TAG,"Error: " + error);
            ScreenManager.getInstance().getLibrary().exportErrorLog(error);
        }
    }
}
