/*
 * Shows characters as a scrollable grid, running horizontally or vertically with numRows items
 * across the other axis, and turns gestures into selection, scrolling and dragging. charList holds
 * items built from character ids, and its order gives every index used by select, tap and
 * getCharacter. draw lays items out from startItem, recording endItem and each item's drawn
 * position, and getIndexFromPosition reverses that layout to map a touch to an index. pan either
 * moves the x or y offset, clamped to the content, or starts dragging the selected item, which
 * draw paints at the finger until panStop.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

public class CharacterListView {

	private static final String TAG = "CharacterListView";
	
	public enum clOrientations {
		VERTICAL,
		HORIZONTAL
	}
	
	private Library library;
	
	/**
	 * Shared CharacterList handed to every new item; its size(), not charList's, sets the column
	 * or row count in the full box sizes.
	 */
	private CharacterList characters;
	private float maxSize;
	/**
	 * Current top-left of the grid; scrolling moves it away from originalX/originalY, and pan
	 * keeps x at or left of originalX and y at or above originalY.
	 */
	private float x;
	private float originalX;
	private float y;
	private float originalY;
	/**
	 * Items per column when horizontal and per row when vertical; the grid math divides by it, so
	 * it must be at least 1.
	 */
	private int numRows;
	private int originalGAP = 4;
	/**
	 * Spacing in pixels between cells, derived from originalGAP and scale in setSize; draw and hit
	 * testing double it for the thumbnail layout.
	 */
	private int GAP;
	private float scale;
	/**
	 * First item laid out by draw; select and display move it to scroll by whole items.
	 */
	private int startItem = 0;
	/**
	 * Last item laid out in the most recent draw, read by select and display before the next draw
	 * updates it.
	 */
	private int endItem = 0;
	private CharacterListItem selectedItem = null;
	private CharacterListItem longPressedItem = null;
	private clOrientations orientation;
	private CharacterListItem.sizes size;
	private CharacterListItem.clLayouts layout;
	/**
	 * Set once getPortraits has run, so draw requests portraits only on its first call with items.
	 */
	private Boolean gotPortraits = false;	
	
	private Boolean panning = false;;
	private float panX;		/// current pan x value (if selected)
	private float panY;		/// current pan y value (if selected)
	
	public Boolean visible = true;	
	private Boolean showName = false;
	private Boolean showCarryWeight = false;
	
	public Boolean scrollingEnabled = true;
	
    /**
     * Items in display order; every index taken or returned by this class refers to this list.
     */
    ArrayList<CharacterListItem> charList = new ArrayList<>();

    public CharacterListView (Library library, CharacterList characters, clOrientations orientation, CharacterListItem.sizes size, CharacterListItem.clLayouts layout, float x, float y, float maxSize, int rows, Boolean showName, Boolean showCarryWeight) {
    	this.library = library;
    	this.orientation = orientation;
    	this.x = x;
    	this.originalX = x;
    	this.y = y;
    	this.originalY = y;
    	this.maxSize = maxSize;
    	this.numRows = rows;
    	this.characters = characters;
    	this.layout = layout;
    	
    	this.showName = showName;
    	this.showCarryWeight = showCarryWeight;
    	
    	updateCharacters();
    	
    	// setSize fixes scale and GAP, which every width, height and gap computation reads.
    	setSize(size);
    }
    
    public CharacterListItem.sizes getSize() {
    	return this.size;
    }
    
	public void setSize(CharacterListItem.sizes size) {
		
    	this.size = size;
    	// Each size maps to a fixed scale factor; any value not listed falls to 2.2.
    	switch (size) {
    		case SMALL:
    			scale = .5f;
    			break;
    		case MEDIUM:
    			scale = .75f;
    			break;
    		case LARGE:
    			scale = .9f;
    			break;
    		case LARGER:
    			scale = 1.05f;
    			break;
    		case LARGE_PLUS:
    			scale = 1.2f;
    			break;
    		case XLARGE:
    			scale = 1.5f;
    			break;
    		case XXLARGE:
    			scale = 1.75f;
    			break;
    		case XXXLARGE:
    			scale = 2f;
    			break;
    		default:
    			scale = 2.2f;
    			break;
    	}
    	
    	// The cast truncates: MEDIUM gives 4 * 0.75 = 3, LARGE gives 3.6 so 3, XXXLARGE gives 8.
    	// Items already in charList keep their old size until updateCharacters passes the new one.
    	this.GAP = (int) (originalGAP * scale);
	}
	
	/**
	 * Resets both the current and the original corner, so any scroll offset is discarded.
	 */
	public void setPosition(float x, float y) {
		this.x = x;
		this.originalX = x;
		this.y = y;
		this.originalY = y;
	}

	public void setRows(int rows) {
		this.numRows = rows;
	}

	public void setMaxSize(float maxSize) {
		this.maxSize = maxSize;
	}
	
	/**
	 * Main players always come first, then the rest in input order. Indexes used by select, tap
	 * and getCharacter follow this order. The items are made anew: the list is shown again from
	 * its first item, and the selection moves to the new item of the same character, or is
	 * dropped when that character has left the list.
	 */
	public void updateCharacterList (ArrayList<CharacterRenderer> characters) {
		
		// The old item is kept so its character can be found again by id among the rebuilt items.
		CharacterListItem oldSelectedItem = selectedItem;
		charList.clear();
		selectedItem = null;
		startItem = 0;
		
		for (int i=0; i<characters.size(); i++) {
			CharacterRenderer thisCharacter = characters.get(i);
			if (thisCharacter.isMainPlayer()) {
				addCharacter (thisCharacter);
			}
		}
		for (int i=0; i<characters.size(); i++) {
			CharacterRenderer thisCharacter = characters.get(i);
			if (thisCharacter.isMainPlayer() == false) {
				addCharacter (thisCharacter);
			}
		}
		if (oldSelectedItem != null && oldSelectedItem.getCharacter() != null) {
			selectedItem = getCharacterListItem(oldSelectedItem.getCharacter());
			// The new item takes over the old item's selected flag.
			if (selectedItem != null)
				selectedItem.setSelected(oldSelectedItem.isSelected());
		}
	}

	public CharacterListItem.clLayouts getLayout() {
		return layout;
	}

	public float getOriginX() {
		return originalX;
	}

	public float getOriginY() {
		return originalY;
	}
	
	public clOrientations getOrientation() {
		return orientation;
	}

	public float getWidth() {
		float retval;
		if (layout == CharacterListItem.clLayouts.NORMAL) 
			retval = CharacterListItem.ITEMWIDTH * scale;
		else
			retval = CharacterListItem.SMALLITEMWIDTH * scale;
		return retval;
	}

	public float getHeight() {
		float retval;
		if (layout == CharacterListItem.clLayouts.NORMAL) 
			retval = CharacterListItem.ITEMHEIGHT * scale;
		else
			retval = CharacterListItem.SMALLITEMHEIGHT * scale;
		return retval;
	}

	public float getBoxWidth() {
		// Vertical: numRows cells across with GAP only between them, built from ITEMWIDTH whatever
		// the layout; horizontal: the scroll window, maxSize.
		if (orientation == clOrientations.HORIZONTAL) 
			return maxSize; 
		else
			return ((CharacterListItem.ITEMWIDTH * scale) + GAP) * numRows - GAP;
	}
	public float getBoxFullWidth() {
		// The column count rounds up: 5 characters in 2 rows gives (5 + 1) / 2 = 3 columns, so 3 *
		// (width + GAP) - GAP.
		if (orientation == clOrientations.HORIZONTAL) 
			return ((getWidth() + GAP) * ((characters.size() + numRows - 1)/numRows)) - GAP; 
		else
			return ((getWidth() + GAP) * numRows) - GAP;
	}

	public float getBoxHeight() {
		if (orientation == clOrientations.VERTICAL) 
			return maxSize;
		else
			return ((CharacterListItem.ITEMHEIGHT * scale) + GAP) * numRows - GAP;
	}

	public float getBoxFullHeight() {
		if (orientation == clOrientations.VERTICAL) 
			return ((getHeight() + GAP) * ((characters.size() + numRows - 1)/numRows)) - GAP; 
		else
			return ((getHeight() + GAP) * numRows) - GAP;
	}
	
	public CharacterListItem getListItem (int i) {
		// Returns null past the end; i must not be negative.
		if (i < charList.size())
			return charList.get(i);
		else
			return null;
	}

	public CharacterListItem getCharacterListItem(CharacterRenderer c){
		for (CharacterListItem cli:charList) {
			// Characters are matched by id with ==, and the first match wins; null when none
			// matches.
			if (cli.getCharacter().getId() == c.getId()) {
				return cli;
			}
		}
		return null;
	}

	public int getCharacterIndex(CharacterRenderer c){
		for (int i=0; i<charList.size(); i++) {
			if (charList.get(i).getCharacter().getId() == c.getId()) {
				return i;
			}
		}
		return -1;
	}

	public CharacterRenderer getCharacter (int i) {
		if (i>=0 && i<charList.size())
			return charList.get(i).getCharacter();
		else
			return null;
	}

	public CharacterListItem getListItemByName (String name) {
		for (CharacterListItem clItem: charList) {
			if (clItem.getCharacter().stats.getCharacterName().equals(name))
				return clItem;
		}
		return null;
	}

	public CharacterListItem selected() {
		return selectedItem;
	}

	public CharacterListItem longPressed() {
		return longPressedItem;
	}

	public int getStartItem() {
		return startItem;
	}

	/*
	 * Select the i-th Item From The List
	 */
	public void select(int i) {
		// Out-of-range indexes are ignored, leaving selection and scrolling unchanged.
		if (i>=0 && i<charList.size()) {
			for (CharacterListItem item : charList) {
				item.setSelected(false);
			}
			charList.get(i).setSelected(true);
			selectedItem = charList.get(i);
			
			// Scrolls by keeping the visible span endItem - startItem from the last draw:
			// startItem 0, endItem 5 and i 8 give startItem 3, so item 8 becomes the last shown.
			if (i>endItem)
				startItem = i - (endItem - startItem);
			
			if (i<startItem)
				startItem=i;
		}
		
	}

	/* Make sure the i-th item is in the display window. 
	 * This will scroll the ListView so to show the i-th item.
	 */
	public void display(int i) {
		if (i>=0 && i<charList.size()) {
			if (i>endItem)
				startItem = i - (endItem - startItem);
			
			if (i<startItem)
				startItem=i;
		}	
	}

	/*
	 * Unselect all characters in the list
	 */
	public void unselect() {
		// Only the item flags are cleared; selectedItem stays, so selected() still returns the
		// last selection.
		for (CharacterListItem item : charList) {
			item.setSelected(false);
		}		
	}

	/*
	 * Clear the long pressed item
	 */
	public void clearLongPressed () {
		longPressedItem = null;
	}
	
	/* Mark the i-th Item From The List as long pressed */
	public void longPress (int i) {
		if (i>=0 && i<charList.size()) {
			for (CharacterListItem item : charList) {
				item.setLongPressed(false);
			}
			charList.get(i).setLongPressed(true);
			longPressedItem = charList.get(i);
		}
	}
	
	public void updateCharacters() {
		for (CharacterListItem item: charList)
			item.update(size);
	}
	
	public void addCharacters(ArrayList<CharacterRenderer> newCharacterList) {
        
        // Appends in input order without the main-player ordering of updateCharacterList, and
        // leaves startItem and the selection as they are.
        for (int i=0; i<newCharacterList.size(); i++) {
        	CharacterRenderer newCharacter = newCharacterList.get(i);
        	CharacterListItem li = new CharacterListItem(library, characters, this.size, newCharacter.getId(), layout, showName, showCarryWeight);
            charList.add(li);
        }
	}
	
	public void addCharacter(CharacterRenderer newCharacter) {
        CharacterListItem li = new CharacterListItem(library, characters, this.size, newCharacter.getId(), layout, showName, showCarryWeight);
        charList.add(li);
	}
	
	public int numItems() {
		return charList.size();
	}

	/**
	 * Get Portraits for each character in the list
	 */
	public void getPortraits () {

		for (CharacterListItem item: charList) {
			if (item.getCharacter().getPortrait()==null) {
				Log.i(TAG,"getting portrait");
				item.getCharacter().retrievePortrait();
			}
		}

		gotPortraits = true;
	}

	public void draw (SpriteBatch sb) {

		// An empty list draws nothing and never triggers the portrait request.
		if (charList.size()==0) 
			return;
		
		if (gotPortraits == false)
			getPortraits();

		CharacterListItem firstItem = charList.get(0);
		
		// Every cell uses the first item's size, so all items are assumed to share it.
		float w = firstItem.getWidth();
		float h = firstItem.getHeight();

		// add extra gap between items if this is a Thumbnail layout
		float gap;
		gap = GAP;
		if (layout == CharacterListItem.clLayouts.THUMBNAIL)
			gap *= 2;
		
		// panItem is the dragged item's index; it is drawn after the grid at panX/panY so it sits
		// above the rest.
		int panItem = -1;
		float myx = x;
		float myy = y;

		if (orientation== clOrientations.HORIZONTAL) {
			// The loop stops once the last drawn column's x plus one cell and gap reaches the
			// window's right edge, originalX + maxSize; myx changes only for drawn items.
			for (int i=startItem; i<charList.size() && (myx + w + gap) < (originalX + maxSize); i++) {
				if ((charList.get(i) == selectedItem) && (panning == true)) {
					panItem = endItem = i;
				}
				else {
					// Columns advance every numRows items, and each item goes down by its position
					// within its column. Example: numRows 2, startItem 0, i 5 gives column
					// 2, so myx = x + 2 * (w + gap) in the lower row.
					myx = x + (int) (i-startItem)/numRows * (w + gap);
					if ((i-startItem) % numRows != 0)
						myy = y - ((i-startItem) % numRows) * (h + gap);
					else
						myy = y;
					charList.get(i).draw(sb, myx, myy);
					endItem = i;
					charList.get(i).originalX = myx;
					charList.get(i).originalY = myy;	
				}
				myy = y;
			}
		}
		
		else {
			// Rows are added while the last drawn row's y stays above the window's bottom,
			// originalY - maxSize.
			for (int i=startItem; i<charList.size() && myy > (originalY-maxSize); i++) {
				if ((charList.get(i) == selectedItem) && (panning == true)) {
					panItem = endItem = i;
				} 
				else {
					// Example: numRows 3, startItem 0, i 4 gives row 1 and column 1, so myy = y -
					// (h + gap) and myx = x + (w + gap).
					myy = y - (int)(i-startItem)/numRows * (h + gap);
					if ((i-startItem) % numRows != 0)
						myx = x + ((i-startItem) % numRows) * (w + gap);
					else
						myx = x;
					charList.get(i).draw(sb, myx, myy);
					endItem = i;
					charList.get(i).originalX = myx;
					charList.get(i).originalY = myy;
				}
				myx = x;
			}
		}
		
		// Now draw selected panned item if any
		if (panItem != -1)
			charList.get(panItem).draw(sb, panX, panY);
	}

	public Boolean isPanning() {
		return panning;
	}
	
	public Boolean isOverBox(float x, float y) {
		// True inside the full content area hanging down and right from the original corner, with
		// its width and height grown by 10%.
		if (y <= getOriginY()) 
			if (y >= getOriginY() - getBoxFullHeight() * 1.1f) 
				if (x >= getOriginX()) 
					if (x <= getOriginX() + getBoxFullWidth() *1.1f) 
						return true;
		return false;
	}
	
	public int getIndexFromPosition(float x, float y) {
		int i;
		float gap = GAP;
		if (layout == CharacterListItem.clLayouts.THUMBNAIL)
			gap *= 2;
		if (this.orientation == clOrientations.HORIZONTAL) {
			// x1 works out to x - this.x, the touch's distance from the scrolled grid's left edge.
			float x1 = -this.originalX + x;	
			x1 = x1 - (this.x - this.originalX);
			Log.i(TAG, "x1=" + x1 + " click x=" + x + " originalX=" + this.originalX + " this.x=" + this.x);
			if (x1<0)
				return -1;
			float y1 = -y + this.originalY;
			Log.i(TAG, "y1=" + y1 + " click x=" + y + " originalY=" + this.originalY);
			// Whole columns times numRows plus the row: with numRows 2, a cell stride of 100 by
			// 120, x1 250 and y1 130, column 2 and row 1 give 5.
			i = (int) (x1/(getWidth() + gap)) * this.numRows; 
			Log.i(TAG, "getWidth()=" + getWidth() + " GAP=" + GAP + " i=" +i);
			i = i + (int) (y1/(getHeight() + gap));
			Log.i(TAG,"getHeight()=" + getHeight() + " numRows=" + numRows + " i=" + i);
		}
		else {
			float y1 = -y +this.originalY;
			// y1 works out to this.y - y, the touch's distance below the scrolled grid's top.
			y1 = y1 + (this.y - this.originalY);
			if (y1<0)
				return -1;
			float x1 = x - this.originalX;

			i = (int) (y1/(getHeight() + gap)) * this.numRows; 
			i = i + (int) (x1/(getWidth() + gap)); 

			Log.i(TAG,"selected #" + i + ", originalY=" + this.originalY + ", this.y=" + this.y);
		}
		// The offset counts from startItem, the first cell draw filled; results outside charList
		// give -1.
		i = i + startItem;
		if (i>=0 && i<charList.size()) {
			Log.i(TAG,"selected character " + charList.get(i).getCharacter().stats.getCharacterName());
		}
		else {
			return -1;
		}
		
		return i;
	}
	
	
    /**
     * 
     * Method called when the character list is tapped
     */
	public boolean tap(float x1, float y1, int count, int button) {

		if (charList.size()==0)
			return true;

		Log.i(TAG,"tap ... x=" + x1 + ", y=" + y1 + ", count=" + count + ", button=" + button);
		
		int i = getIndexFromPosition (x1, y1);
		
		// Select the character
		if (i!=-1)
			select(i);
		
		return true;
	}
	
	
    /**
     * 
     * Method called when a character in the list is long pressed
     */
	public boolean longPress(float x1, float y) {
		
		// Cleared first, so a press that misses every item leaves none long pressed.
		longPressedItem = null;
		
		if (charList.size()==0)
			return true;
		
		Log.i(TAG, "longPress ... x=" + x1 + ", y=" + y);
		
		int i = getIndexFromPosition (x1, y);
		// Select the character
		if (i!=-1) {
			select(i);
			longPress(i);
		}
		
		return true;
	}
	

	/**
	 * 
	 * Method called when the character list is panned
	 * 
	 */
	public boolean pan (float x1, float y1, float deltaX, float deltaY) {

		if (charList.size()==0)
			return true;

		if ((x1==0) & (y1==0))
			return false;
		
		Log.i(TAG,"Pan ... x=" + x1 + ", y=" + y1 + ", deltaX=" + deltaX + ", deltaY=" + deltaY);
		
		// During a drag only the finger position is tracked; no scrolling happens until panStop
		// clears panning.
		if (panning == true) {
			panX = x1;
			panY = y1;
			return true;		}
		
		if (orientation == clOrientations.HORIZONTAL) {
			// Scrolls only when the move is mostly along the axis: deltaX 10 with deltaY 7 scrolls
			// since 7.5 > 7, while deltaY 8 starts a drag instead.
			if (Math.abs(0.75f * deltaX) > Math.abs(deltaY) && scrollingEnabled && charList.size()>1) {
				x += deltaX;
				
				// w is the full content width; x is held between maxSize - w and originalX.
				// Example: maxSize 400, w 600 and originalX 0 keep x between -200 and 0.
				float w = (((charList.size() + numRows - 1) / numRows) * (charList.get(0).getWidth() + GAP)) - GAP;
				// Finger has moved beyond last item 
				if (x < (maxSize - w))
					x = maxSize - w;
				// Finger has moved beyond first item
				if (x > this.originalX)
					x = this.originalX;
			}

			else {
				// Any other pan starts a drag, even with nothing selected, in which case draw has
				// no item to move but scrolling stays off until panStop.
				panning = true;
				if (selected() != null)
					selected().panning = true;
				panX = x1;
				panY = y1;
			}
		}
		
		else {
			if (Math.abs(0.75f * deltaY) > Math.abs(deltaX) && scrollingEnabled && charList.size()>1) {
				float oldy = y;
				y -= deltaY;
				
				// y is held between originalY and originalY - maxSize + h, with the originalY
				// clamp run last, so when h is below maxSize y stays at originalY. Example:
				// originalY 800, maxSize 400 and h 600 allow 800 to 1000.
				float h = (((charList.size() + numRows - 1) / numRows) * (charList.get(0).getHeight() + GAP)) - GAP;
				// Finger has moved beyond last item 
				if (y > this.originalY - this.maxSize + h)
					y = this.originalY - this.maxSize + h;
				if (y < this.originalY)
					y = this.originalY;
				Log.i(TAG,"Pan ... oldY=" + oldy + ", newY=" + y);
			}
			else {
				panning = true;
				if (selected() != null)
					selected().panning = true;
				panX = x1;
				panY = y1;
			}
		}

		return true;

	}
	
    /**
     * 
     * Method called when Panning stops
     */
	public boolean panStop(float x, float y, int pointer, int button) {

		// The vector only feeds the log line; the drop position is not used.
		Vector3 screenPoint = new Vector3(x, y, 0);
		Log.i(TAG,"Pan Stop x:" + screenPoint.x + ", y:" + screenPoint.y);

		if (selected() != null)
			selected().panning = false;
		
		panning = false;
		return true;
	}


}
