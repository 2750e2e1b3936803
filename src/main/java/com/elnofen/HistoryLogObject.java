/*
 * Keeps a capped list of log lines and a map of per-character icon textures with ally flags. It
 * renders the newest lines, bottom-up, into a texture through an offscreen framebuffer. add
 * changes the list, drops the cached texture and sets updated; drawLog then rebuilds the texture
 * and clears updated, and getLogTexture returns it. formatHistoryLog separately builds a
 * newline-joined string of the entries that fit the window height. init must run first, because it
 * supplies the font and the window size that drawing and formatting use.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Owns the framebuffer, the cached log texture, the icon textures and the font passed to init, and
 * frees all of them in dispose.
 */
public class HistoryLogObject implements Disposable {
	private static final String TAG = "HistoryLogObject";
	
	/**
	 * Ordered oldest first; add trims from index 0, so at most MAX_NUM_LOG_ENTRIES entries remain.
	 */
	ArrayList<String> historyLog = new ArrayList<String>();
	String displayedHistoryLog = "";
	float LOGWINDOWHEIGHT;
	float LOGWINDOWWIDTH;
	float totalHeight;
	float uiScale;
	BitmapFont logFont;
	Skin tableUISkin;
	String tableFontName;
	private GlyphLayout layout = new GlyphLayout();
	private HashMap<String, Texture> characterPicsById = new HashMap<String, Texture>();
	private HashMap<String, Boolean> characterPlayerAllyById = new HashMap<String, Boolean>();
	float singleLineHeight;
    float gap;
    float iconSize;
	private static final float COMBAT_LOG_ICON_RATIO = 1.0f;
    /**
     * -1 marks the table metrics as not yet measured by initTableFreeFlowing.
     */
    float tableSingleLineHeight = -1.0f;
    float tableScale = -1.0f;
    BitmapFont tableFont;
    float tableIconSize = -1.0f;
    FrameBuffer fbo = null;
    private final static int MAX_NUM_LOG_ENTRIES = 250;
    /**
     * True whenever the contents have changed and drawLog has not yet rebuilt tx.
     */
    public Boolean updated = true;
    Texture tx = null;

	HistoryLogObject() {
		
	}
	
	/**
	 * The framebuffer is twice the window height, so drawLog can stack lines beyond the visible
	 * area. Any earlier framebuffer is disposed first, and a failure to create a new one is
	 * silently ignored.
	 */
	public void init(BitmapFont logFont, float uiScale, float logWindowWidth, float logWindowHeight) {
		this.logFont = logFont;
		this.uiScale = uiScale;
		this.LOGWINDOWHEIGHT = logWindowHeight;
		this.LOGWINDOWWIDTH = logWindowWidth;
		totalHeight = logWindowHeight;

		try {
			if (fbo != null)
				fbo.dispose();
            fbo = new FrameBuffer(Pixmap.Format.RGBA8888, (int)LOGWINDOWWIDTH, (int)(LOGWINDOWHEIGHT*2f), false);
		}
		catch (Exception e) {
		}
	}

    /**
     * The font is taken unscaled from the label style, so its measured one-line height is
     * multiplied by uiScale here. The icon size is iconSizeFactor times that scaled height.
     */
    public void initTableFreeFlowing(Skin uiSkin, String styleName, String fontName, float uiScale, float iconSizeFactor) {
    	GlyphLayout layout = new GlyphLayout();
 	
		this.tableUISkin = uiSkin;
    	this.tableFontName = fontName;
    	
    	Label l = new Label("test", uiSkin, styleName);
    	l.setFontScale(uiScale);
    	tableFont = l.getStyle().font;	
    	
		layout.setText(tableFont, "one line", 0, 8, Color.BLACK, 300, 10, true, null);
		tableSingleLineHeight = layout.height * uiScale;
		tableIconSize = iconSizeFactor * tableSingleLineHeight;
		tableScale = uiScale;
    }
    
    public int size() {
    	return historyLog.size();
    }
    
    private Texture getCharacterIcon(String characterName) {
    	return characterPicsById.get(characterName);
    }
    
    /**
     * Returns a new region wrapping the stored texture on each call, or null when no icon is
     * registered under that name.
     */
    public TextureRegion getCharacterIconTR(String characterName) {
    	if (getCharacterIcon(characterName) != null)
    		return new TextureRegion(getCharacterIcon(characterName));
    	else
    		return null;
    }
    
    public Boolean getCharacterPlayerAlly(String characterName) {
    	return characterPlayerAllyById.get(characterName);
    }
    
    /**
     * A null texture is ignored and leaves any existing entry in place. An existing icon under the
     * same name is disposed before it is replaced, so the map owns every texture it holds.
     */
    public void addCharacterIcon(String characterName, Texture texture, Boolean isPlayerAlly) {
    	if (texture != null) {
			if (characterPicsById.get(characterName) != null) {
				characterPicsById.get(characterName).dispose();
				characterPicsById.remove(characterName);
			}
	    	if (characterPlayerAllyById.get(characterName) != null) {
				characterPlayerAllyById.remove(characterName);
			}
	    	characterPicsById.put(characterName, texture);
	    	characterPlayerAllyById.put(characterName, isPlayerAlly);
    	}
    }
    
    public void clearCharacterIcons() {
    	for (Texture t: characterPicsById.values()) {
    		t.dispose();
    	}
    	characterPicsById.clear();
    	characterPlayerAllyById.clear();
    }
    
    public void clear() {
    	historyLog.clear();
    	displayedHistoryLog = "";
    	if (tx != null) {
    		tx.dispose();
    		tx = null;
    	}
    	updated = true;
    }
    
    /**
     * Disposes the cached texture, so getLogTexture returns null until drawLog runs again. Once
     * the list passes 250 entries, the oldest ones are removed.
     */
    public void add(String s) {
    	historyLog.add(s);
    	if (tx != null) {
    		tx.dispose();
    		tx = null;
    	}
    	while (historyLog.size() > MAX_NUM_LOG_ENTRIES)
    		historyLog.remove(0);
    	updated = true;
    }
    
    /**
     * Indexes at or past the end return an empty string.
     */
    public String get(int logIndex) {
    	if (logIndex >= historyLog.size())
    		return "";
    	else
    		return historyLog.get(logIndex);
    }
    
    /**
     * Counts entries that do not contain the text "tap here".
     */
    public int getNumWritableLines() {
    	int result = 0;
    	
    	for (String line: historyLog) {
    		if (!line.contains("tap here"))
    			result++;
    	}
    	return result;
    }
  
    public Texture getLogTexture() {
    	return tx;
    }

    /**
     * Walks the entries from newest to oldest, stacking each one higher. It stops once the stacked
     * height exceeds twice the window height plus one line and a gap, then copies the framebuffer
     * pixels into tx.
     */
    public void drawLog(SpriteBatch spriteBatch) {
    	//this drawing of the history log is done to a texture rendered to a framebuffer
    	
    	logFont.setColor(Color.BLACK);
    	
    	if (tx != null)
    		tx.dispose();

    	try {
            fbo = new FrameBuffer(Pixmap.Format.RGBA8888, (int)LOGWINDOWWIDTH, (int)(LOGWINDOWHEIGHT*2f), false);
            fbo.begin();
    	}
    	catch (Exception e) {
    		return;
    	}
    	
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
    	spriteBatch.begin();
     	
    	// Measured once, on the first draw. With COMBAT_LOG_ICON_RATIO at 1 the icon equals the
    	// line height, so gap stays at 2.
    	if (singleLineHeight == 0) {
			layout.setText(logFont, "one line", 0, 8, Color.BLACK, LOGWINDOWWIDTH, 10, true, null);

			singleLineHeight = logFont.getLineHeight();
			iconSize = COMBAT_LOG_ICON_RATIO * singleLineHeight;
			gap = 2;
			if (iconSize > singleLineHeight) {
				gap = iconSize - singleLineHeight + 2;
			}
    	}

        float nextLineHeight = 0;
        int t = historyLog.size();
        // Shifts lines down by a quarter of the gap, for example -0.5 when gap is 2.
        float offsetY = -(gap * .25f);

        while (t > 0 && nextLineHeight <= LOGWINDOWHEIGHT * 2f + singleLineHeight + gap) {
        	logFont.setColor(Color.BLACK);
        	
        	String entry = historyLog.get(t - 1);

        	// Entries starting with five underscores are skipped; if the skipping runs down to
        	// index 0, the entry becomes empty.
        	while (entry.startsWith("_____") && t > 0) {
        		t--;
        		
        		if (t > 0)
        			entry = historyLog.get(t - 1);
        		else
        			entry = "";
        	}
        	
        	entry = "[]" + entry;

        	if (!entry.equals("")) {
        		// Heights accumulate, so each older entry is drawn above the newer one at the
        		// running height, which includes its own height plus the gap.
        		nextLineHeight += ScreenManager.getInstance().getLibrary().getDrawStringHeight(this, logFont, entry, LOGWINDOWWIDTH, 1) + gap;
        				                   		
        		ScreenManager.getInstance().getLibrary().drawString(this, spriteBatch, logFont, entry, 0, (int)(offsetY + nextLineHeight), LOGWINDOWWIDTH, Align.left, 1f);
           	}
        	t--;
        }
        
        try {
        	spriteBatch.flush();
        	// flush pushes the batched draws first, so the pixels are read while the framebuffer
        	// is still bound and complete.
        	Pixmap thisPixmap = ScreenManager.getInstance().getSpriterRenderer().getFrameBufferPixmap(0, 0, (int)LOGWINDOWWIDTH, (int)(LOGWINDOWHEIGHT * 2f)) ;
            tx = new Texture(thisPixmap);
	        tx.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
            thisPixmap.dispose();
	        thisPixmap = null;
	        
	        spriteBatch.end();
	        
	        fbo.end();
            fbo.dispose();
            fbo = null;
            
            // Cleared only when the texture was built; if anything above throws, updated stays
            // true.
            updated = false;
        }
    	catch (Exception e) {
    		spriteBatch.end();
            fbo.end();
            fbo.dispose();
            fbo = null;
    	}

    }
    
    /**
     * Returns the live list itself, so changes the caller makes bypass the trimming and the
     * updated flag.
     */
    public ArrayList<String> getAll() {
    	return historyLog;
    }
    
    /**
     * Walks entries from newest to oldest, prepending each one to displayedHistoryLog and
     * subtracting its wrapped height plus the gap from totalHeight. The loop ends when the
     * remaining height falls below one line, or when an entry is taller than the space left.
     */
    public void formatHistoryLog() {
        if (logFont == null)
        	return;
    	
    	displayedHistoryLog = "";
    	totalHeight = LOGWINDOWHEIGHT;
    	
    	float height = 0;
        
    	boolean done = false;
        int t = historyLog.size();
   
        // singleLineHeight stays 0 until drawLog has run once, so before that only the entry count
        // and the done flag end this loop.
        while (!done && t > 0 && totalHeight >= singleLineHeight) {
        	logFont.setColor(Color.BLACK);
        	
        	String entry = historyLog.get(t - 1);

        	while (entry.startsWith("_____") && t > 0) {
        		t--;
        		
        		if (t > 0)
        			entry = historyLog.get(t - 1);
        		else
        			entry = " ";
        	}
        	
            layout.setText(logFont, entry, 0, entry.length(), Color.BLACK, LOGWINDOWWIDTH, 10, true, null);  	
        	height = layout.height;
        	
        	if (height > totalHeight && totalHeight >= singleLineHeight) {
        		done = true;
        		
        		//we need to split the text and get a substring that fits
        		String result = entry;

        		// Removes characters from the end, re-measuring only after a space is removed,
        		// until the text fits one line. It then keeps whatever follows that prefix and the
        		// next character. For example, if "alpha beta gamma" wraps after "beta", the
        		// result is "alpha beta", and the kept tail is "gamma".
        		while (height > singleLineHeight && result.length() > 0) {
            		while (height > singleLineHeight && result.length() > 0) {
                		String tmp = result.substring(result.length() - 1);
            			result = result.substring(0, result.length()-1);
                		
    		            layout.setText(logFont, result, 0, result.length(), Color.BLACK, LOGWINDOWWIDTH, 10, true, null);  
                		
    		            if (tmp.equals(" "))
    		            	height = layout.height;
                	}
        		}
        		result = entry.substring(result.length() + 1, entry.length());
        		
	            layout.setText(logFont, result, 0, result.length(), Color.BLACK, LOGWINDOWWIDTH, 10, true, null);
            	height = layout.height;
            	
            	entry = result;
        	}
        	
    		t--;
        	// Each entry's height plus gap is taken from totalHeight, which each call starts at
        	// the window height.
        	totalHeight -= height + gap;

        	if (!displayedHistoryLog.equals(""))
        		displayedHistoryLog = entry + "\n" + displayedHistoryLog;
        	else
        		displayedHistoryLog = entry;
        }
        
    }

	/**
	 * Frees the framebuffer, the icons, the cached texture and the logFont given to init, so
	 * callers must not use that font afterwards.
	 */
	@Override
	public void dispose() {
		if (fbo != null)
			fbo.dispose();
		for (Texture t: characterPicsById.values()) {
	   		t.dispose();
	   	}
        if (logFont != null)
                logFont.dispose();
        // tableFont comes from the skin's label style and is disposed with the skin.
        if (tx != null)
            tx.dispose();
	}
}
