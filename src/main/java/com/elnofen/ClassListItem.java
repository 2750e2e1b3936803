/*
 * Builds the table row for one character class: the class image on the left and, on the right, the
 * class name in its class colour above a wrapped description. The constructor turns fixed base
 * sizes into pixels by multiplying them by scale, and addClassRow lays the cells out with them. A
 * row whose class equals clv.selectedClass gets a highlight background. When selectable, a click
 * on the row writes the class into clv.selectedClass, copies the class panel's scroll position
 * into clv and sets clv.needRefresh.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class ClassListItem {


    private static final String TAG = "ClassListItem";
	private float scale;
    private Library library;
    private Skin uiSkin;
    NinePatchDrawable background;
    NinePatch patch;
    ClassListView clv;
    Boolean selected = false;
    Boolean selectable = true;
    CharacterRenderer currentCharacter;
    CharacterStats.classTypes classType;
    
    private int smallIconSize;
    private int iconSize;
    private int frameHeight;
    private int frameWidth;
    private int medGap;
    private int smallGap;
    private int valueWidth;
    private int buttonSize;
    private int gap;
    private int scrollSliderSize;
    
    public ClassListItem(CharacterStats.classTypes classType, Library library, float scale, Skin uiSkin, ClassListView clv, CharacterRenderer currentCharacter, Boolean selectable) {
    	this.library =library;
    	this.scale = scale;
    	this.uiSkin = uiSkin;
    	this.clv = clv;
    	this.currentCharacter = currentCharacter;
    	this.selectable = selectable;
    	this.classType = classType;
    	
    	scrollSliderSize = 72;
    	if (scale<1)
    		scrollSliderSize= 36;

		// Each size truncates after scaling: scale 0.5 gives gap 7, buttonSize 32 and a 91 by 133
		// frame.
		gap = (int) (15 * scale);
		
		buttonSize= (int) (64*scale);

		valueWidth= (int) (100*scale);

		smallGap = (int) (5*scale);
		medGap = (int) (10*scale);
		frameWidth = (int) (183 *scale);
		frameHeight= (int) (267*scale);
		iconSize = buttonSize;
		smallIconSize = (int) (48*scale);

    }
    
    
    public Table addClassRow (Table t, int width) {
		// The image cell and three gaps come off the width, and the description cell takes three
		// more: width 800 at scale 1 leaves 572, then 527.
		float descriptionWidth = width - frameWidth - gap*3;
    	// Class name Label
		String name = classType.toString().toUpperCase();
		
		// Class description label
		String description = library.getClassDescription(classType);   

		// Create Class name label in color
		String classNameLabelStyle = "simple-outline-" + library.getClassColor(classType);
    	// The label style name is built from the class colour, so the skin must define a matching
    	// style.
    	Label classNameLabel = new Label (name, uiSkin, classNameLabelStyle);
    	classNameLabel.setFontScale(2*scale);

    	Label classDescription = new Label (description, uiSkin, "simple");
    	classDescription.setFontScale(scale);
    	classDescription.setWrap(true);
		
		// The image region is looked up by the lower-cased class name plus _image.
		Image image = new Image(library.getUITR(classType.toString().toLowerCase() + "_image"));
		
		t.row();
		Table cellOverlay = new Table();
		
		Table rightOverlay = new Table();
		// Listeners go on both the whole row and its right part; rows built with selectable false
		// ignore clicks.
		if (selectable) {
			addClickHandler (cellOverlay);
			addClickHandler (rightOverlay);
		}
		
		// equals is called on clv.selectedClass, so it must be set before any row is built.
		if (clv.selectedClass.equals(classType)) {
			// The highlight region is stretched as a nine-patch with 4-pixel fixed borders.
			patch = new NinePatch(library.getUITR(library.getColorBlindHighlighter()), 4, 4, 4, 4);
			background = new NinePatchDrawable(patch);
			cellOverlay.setBackground(background);
		}
		
		// Row layout: gap, image, gap, text column, gap, followed by a medGap spacer row inside
		// the same overlay.
		cellOverlay.row().top();
		cellOverlay.add().width(gap);
		cellOverlay.add(image).width(frameWidth).height(frameHeight).left();
		cellOverlay.add().width(gap);
		rightOverlay.row();
		rightOverlay.add(classNameLabel).left();
		rightOverlay.row();
		rightOverlay.add().height(smallGap);
		rightOverlay.row();
		rightOverlay.add(classDescription).width(descriptionWidth - gap*3).padRight(gap);
		cellOverlay.add(rightOverlay);
		cellOverlay.add().width(gap);
		cellOverlay.row();
		cellOverlay.add().height(medGap);
    	
    	t.add(cellOverlay);
    	
    	return t;
    }
    
	private void addClickHandler(final Actor actor){
		if(actor != null){
			actor.addListener(new ClickListener() {
									@Override
									public void clicked (InputEvent event, float x, float y) {
										actor.localToStageCoordinates(new Vector2(0f, 0f));
										// Writes straight into clv's fields; the scroll position
										// is taken before needRefresh is raised.
										clv.selectedClass = classType;
										// Record the class panel position
										clv.iPanelScrollbarPctX = clv.panelClasses.getScrollX();
										clv.iPanelScrollbarPctY = clv.panelClasses.getScrollY();
										clv.needRefresh = true;
										Log.i(TAG, "class clicked " + classType.toString() + " x=" + clv.iPanelScrollbarPctX + " y=" + clv.iPanelScrollbarPctY);
									}
									});		
		}
		
	}

}
