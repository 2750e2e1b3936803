/*
 * Builds a libGDX dialog where the user picks a character class, a starting level and a gender,
 * and can tick four optional flags. The constructor gives every button a click listener that
 * writes the choice into a public field and unchecks the other buttons in its group. It then lays
 * out the tables through drawButtons. setSize has to run first, because it creates myDialog and
 * computes every size that drawButtons uses. The caller shows the dialog, then polls
 * needToCloseDialog, which becomes true through selectOK (only once all three choices are made) or
 * through backOut (which clears every choice). After that the caller reads the selected* fields.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Holds the widgets, the current selection and the layout sizes for one dialog instance. The
 * instance stays usable after it closes, because nothing here resets needToClose.
 */
public class ClassSelectDialog implements Disposable {
	private static final String TAG = ClassSelectDialog.class.getSimpleName();
	private static final int TOOPTIP_MAX_CHARS = 100;
	/**
	 * Dialog height, width and scale, all set by setSize. addTooltip also subtracts w and h from
	 * stage coordinates.
	 */
	private int h;
	private int w;
	private float scale ;
	private int gap;				// gap between button
	private int smallGap;		// smaller gap between elements on same line
	private int medGap;			// medium gap between elements on same line
	private int buttonSize;		// preferred size of a button
	private int valueWidth;		// preferred size of the value part of a button
	private int frameSize;		// size of frames around buttons
	private int iconSize;		// preferred size of an icon
	private int smallIconSize;	// small size of an icon
	/**
	 * Created anew on every drawButtons call. Only tooltipLabel picks up the value of
	 * tooltip_text, and only at the moment it is built.
	 */
	Label titleLabel, tooltipLabel, autoLabel;
	/**
	 * Chosen in setSize from the platform, the screen width and the scale.
	 */
	private String hScrollPaneStyle, vScrollPaneStyle;  // style of scroll panels based on device resolution
	private Dialog myDialog;
	private Stage myStage;
	/**
	 * Fetched from the shared library while fields are initialised. It is declared before the
	 * button fields, which use it in their initialisers; a button declared above this line would
	 * receive a null skin.
	 */
	private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
	private Boolean wasSetUp = false;
	/**
	 * Becomes true only in selectOK (after validation passes) or in backOut. No code here clears
	 * it.
	 */
	private Boolean needToClose  = false;
	private String title = "Select Class/Level/Gender:";
    /**
     * The selected* fields are the dialog's result. UNSPECIFIED, 0 and "" mean "not chosen", and
     * selectOK tests for exactly those values.
     */
    public 	CharacterStats.classTypes selectedClass = CharacterStats.classTypes.UNSPECIFIED;
    public 	int selectedLevel = 0;
    public 	String selectedGender = "";
    public 	Boolean selectedMoney = false;
    public 	Boolean selectedAttributes = false;
    public 	Boolean selectedAbilities = false;
    public 	Boolean selectedSkills = false;
	/**
	 * Emptied by every selection click and by selectOK. Only a listener installed through
	 * addTooltip sets it to text.
	 */
	String tooltip_text = "";
    float tooltipX, tooltipY;

	/**
	 * The buttons use the toggle style, but the listeners below set the checked state explicitly
	 * so that each group behaves like a set of radio buttons.
	 */
	final TextButton btnFighter = new TextButton("Fighter", uiSkin, "medium-toggle");
	final TextButton btnMage = new TextButton("Mage", uiSkin, "medium-toggle");
	final TextButton btnCleric = new TextButton("Cleric", uiSkin, "medium-toggle");
	final TextButton btnPaladin = new TextButton("Paladin", uiSkin, "medium-toggle");
	final TextButton btnRanger = new TextButton("Ranger", uiSkin, "medium-toggle");
	final TextButton btnDruid = new TextButton("Druid", uiSkin, "medium-toggle");
	final TextButton btnRogue = new TextButton("Rogue", uiSkin, "medium-toggle");
	final TextButton btnAlchemist = new TextButton("Alchemist", uiSkin, "medium-toggle");
	final TextButton btnLevel1 = new TextButton("Level 1", uiSkin, "medium-toggle");
	final TextButton btnLevel3 = new TextButton("Level 3", uiSkin, "medium-toggle");
	final TextButton btnLevel5 = new TextButton("Level 5", uiSkin, "medium-toggle");
	final TextButton btnLevel8 = new TextButton("Level 8", uiSkin, "medium-toggle");
	final TextButton btnLevel10 = new TextButton("Level 10", uiSkin, "medium-toggle");
	final TextButton btnLevel15 = new TextButton("Level 15", uiSkin, "medium-toggle");
	final TextButton btnLevel20 = new TextButton("Level 20", uiSkin, "medium-toggle");
	final TextButton btnLevel30 = new TextButton("Level 30", uiSkin, "medium-toggle");
	final TextButton btnLevel40 = new TextButton("Level 40", uiSkin, "medium-toggle");
	final TextButton btnMale = new TextButton("Male", uiSkin, "medium-toggle");
	final TextButton btnFemale = new TextButton("Female", uiSkin, "medium-toggle");
	/**
	 * The leading spaces in the checkbox captions act as padding between the box and its text.
	 */
	final CheckBox cbMaxMoney = new CheckBox("   Max out money", uiSkin, "small-black");
	final CheckBox cbAutoAttributes = new CheckBox("  Attributes", uiSkin, "small-black");
	final CheckBox cbAutoAbilities = new CheckBox("  Abilities", uiSkin, "small-black");
	final CheckBox cbAutoSkills = new CheckBox("  Skills", uiSkin, "small-black");
	final ImageButton btnOK = new ImageButton(uiSkin, "ok-button");

	Camera dialogCamera;
	private Library library;
	
    public enum displayPages {MAP, LOG};
    
    /**
     * Wires up every listener, then builds the layout. The w, h and scale passed in control all
     * sizing through setSize.
     */
    public ClassSelectDialog (Camera dialogCamera, int w, int h, Library library, float scale) {
    		this.dialogCamera = dialogCamera;
        	this.library = library;
        	// Has to come before drawButtons at the end, because it creates myDialog and computes
        	// gap and buttonSize. Without it drawButtons would use a null dialog and zero sizes.
        	setSize(w, h, scale);
        	btnOK.addListener(new ClickListener() {
    			public void clicked(InputEvent event, float x, float y) {
    				selectOK();
    			}
    		});
        	
        	// Button captions are drawn at 90% of the dialog scale; a scale of 1.5 gives a font
        	// scale of 1.35.
        	float myScale = scale * .9f;
        	
         	btnFighter.getLabel().setFontScale(myScale);
			// Every class listener follows the same pattern: clear the tooltip, store the class,
			// check this button and uncheck the other seven. To add a class, add an uncheck call
			// to each of these listeners, or two buttons can appear checked at once.
			btnFighter.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedClass = CharacterStats.classTypes.FIGHTER;
	    				btnFighter.setChecked(true);
	    				btnMage.setChecked(false); btnCleric.setChecked(false); btnPaladin.setChecked(false); btnRanger.setChecked(false);
	    				btnDruid.setChecked(false); btnRogue.setChecked(false); btnAlchemist.setChecked(false);
	            	}
			});
         	btnMage.getLabel().setFontScale(myScale);
			btnMage.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedClass = CharacterStats.classTypes.MAGE;
	    				btnFighter.setChecked(false); btnMage.setChecked(true); btnCleric.setChecked(false); btnPaladin.setChecked(false); btnRanger.setChecked(false);
	    				btnDruid.setChecked(false); btnRogue.setChecked(false); btnAlchemist.setChecked(false);
	            	}
			});
         	btnCleric.getLabel().setFontScale(myScale);
			btnCleric.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedClass = CharacterStats.classTypes.CLERIC;
	    				btnFighter.setChecked(false); btnMage.setChecked(false); btnCleric.setChecked(true); btnPaladin.setChecked(false); btnRanger.setChecked(false);
	    				btnDruid.setChecked(false); btnRogue.setChecked(false); btnAlchemist.setChecked(false);
	            	}
			});
         	btnPaladin.getLabel().setFontScale(myScale);
			btnPaladin.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedClass = CharacterStats.classTypes.PALADIN;
	    				btnFighter.setChecked(false); btnMage.setChecked(false); btnCleric.setChecked(false); btnPaladin.setChecked(true); btnRanger.setChecked(false);
	    				btnDruid.setChecked(false); btnRogue.setChecked(false); btnAlchemist.setChecked(false);
	            	}
			});
         	btnRanger.getLabel().setFontScale(myScale);
			btnRanger.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedClass = CharacterStats.classTypes.RANGER;
	    				btnFighter.setChecked(false); btnMage.setChecked(false); btnCleric.setChecked(false); btnPaladin.setChecked(false); btnRanger.setChecked(true);
	    				btnDruid.setChecked(false); btnRogue.setChecked(false); btnAlchemist.setChecked(false);
	            	}
			});
         	btnDruid.getLabel().setFontScale(myScale);
			btnDruid.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedClass = CharacterStats.classTypes.DRUID;
	    				btnFighter.setChecked(false); btnMage.setChecked(false); btnCleric.setChecked(false); btnPaladin.setChecked(false); btnRanger.setChecked(false);
	    				btnDruid.setChecked(true); btnRogue.setChecked(false); btnAlchemist.setChecked(false);
	            	}
			});
         	btnRogue.getLabel().setFontScale(myScale);
			btnRogue.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedClass = CharacterStats.classTypes.ROGUE;
	    				btnFighter.setChecked(false); btnMage.setChecked(false); btnCleric.setChecked(false); btnPaladin.setChecked(false); btnRanger.setChecked(false);
	    				btnDruid.setChecked(false); btnRogue.setChecked(true); btnAlchemist.setChecked(false);
	            	}
			});
         	btnAlchemist.getLabel().setFontScale(myScale);
			btnAlchemist.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedClass = CharacterStats.classTypes.ALCHEMIST;
	    				btnFighter.setChecked(false); btnMage.setChecked(false); btnCleric.setChecked(false); btnPaladin.setChecked(false); btnRanger.setChecked(false);
	    				btnDruid.setChecked(false); btnRogue.setChecked(false); btnAlchemist.setChecked(true);
	            	}
			});

         	// The level listeners use the same radio pattern across nine buttons. The stored
         	// selectedLevel is the number shown on the button, so any non-zero value passes the
         	// check in selectOK.
         	btnLevel1.getLabel().setFontScale(myScale);
			btnLevel1.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedLevel = 1;
	    				btnLevel1.setChecked(true);
	    				btnLevel3.setChecked(false); btnLevel5.setChecked(false); btnLevel8.setChecked(false); btnLevel10.setChecked(false); btnLevel15.setChecked(false);
	    				btnLevel20.setChecked(false); btnLevel30.setChecked(false); btnLevel40.setChecked(false);
	            	}
			});
         	btnLevel3.getLabel().setFontScale(myScale);
			btnLevel3.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedLevel = 3;
	    				btnLevel1.setChecked(false);
	    				btnLevel3.setChecked(true); btnLevel5.setChecked(false); btnLevel8.setChecked(false); btnLevel10.setChecked(false); btnLevel15.setChecked(false);
	    				btnLevel20.setChecked(false); btnLevel30.setChecked(false); btnLevel40.setChecked(false);
	            	}
			});
         	btnLevel5.getLabel().setFontScale(myScale);
			btnLevel5.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedLevel = 5;
	    				btnLevel1.setChecked(false); btnLevel3.setChecked(false);
	    				btnLevel5.setChecked(true); btnLevel8.setChecked(false); btnLevel10.setChecked(false); btnLevel15.setChecked(false);
	    				btnLevel20.setChecked(false); btnLevel30.setChecked(false); btnLevel40.setChecked(false);
	            	}
			});
         	btnLevel8.getLabel().setFontScale(myScale);
			btnLevel8.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedLevel = 8;
	    				btnLevel1.setChecked(false); btnLevel3.setChecked(false); btnLevel5.setChecked(false);
	    				btnLevel8.setChecked(true); btnLevel10.setChecked(false); btnLevel15.setChecked(false);
	    				btnLevel20.setChecked(false); btnLevel30.setChecked(false); btnLevel40.setChecked(false);
	            	}
			});
         	btnLevel10.getLabel().setFontScale(myScale);
			btnLevel10.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedLevel = 10;
	    				btnLevel1.setChecked(false); btnLevel3.setChecked(false); btnLevel5.setChecked(false); btnLevel8.setChecked(false);
	    				btnLevel10.setChecked(true); btnLevel15.setChecked(false);
	    				btnLevel20.setChecked(false); btnLevel30.setChecked(false); btnLevel40.setChecked(false);
	            	}
			});
         	btnLevel15.getLabel().setFontScale(myScale);
			btnLevel15.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedLevel = 15;
	    				btnLevel1.setChecked(false); btnLevel3.setChecked(false); btnLevel5.setChecked(false); btnLevel8.setChecked(false); btnLevel10.setChecked(false);;
	    				btnLevel15.setChecked(true);
	    				btnLevel20.setChecked(false); btnLevel30.setChecked(false); btnLevel40.setChecked(false);
	            	}
			});
         	btnLevel20.getLabel().setFontScale(myScale);
			btnLevel20.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedLevel = 20;
	    				btnLevel1.setChecked(false); btnLevel3.setChecked(false); btnLevel5.setChecked(false); btnLevel8.setChecked(false); btnLevel10.setChecked(false);
	    				btnLevel15.setChecked(false); btnLevel20.setChecked(true); btnLevel30.setChecked(false); btnLevel40.setChecked(false);
	            	}
			});
         	btnLevel30.getLabel().setFontScale(myScale);
			btnLevel30.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedLevel = 30;
	    				btnLevel1.setChecked(false); btnLevel3.setChecked(false); btnLevel5.setChecked(false); btnLevel8.setChecked(false); btnLevel10.setChecked(false);
	    				btnLevel15.setChecked(false); btnLevel20.setChecked(false); btnLevel30.setChecked(true); btnLevel40.setChecked(false);
	            	}
			});
         	btnLevel40.getLabel().setFontScale(myScale);
			btnLevel40.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedLevel = 40;
	    				btnLevel1.setChecked(false); btnLevel3.setChecked(false); btnLevel5.setChecked(false); btnLevel8.setChecked(false); btnLevel10.setChecked(false);
	    				btnLevel15.setChecked(false); btnLevel20.setChecked(false); btnLevel30.setChecked(false); btnLevel40.setChecked(true);
	            	}
			});
         	btnMale.getLabel().setFontScale(myScale);
			// Gender is stored as the button's own text. selectOK tells that a choice was made
			// only by the string being non-empty.
			btnMale.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedGender = "Male";
	    				btnMale.setChecked(true);
	    				btnFemale.setChecked(false);
	            	}
			});
         	
         	btnFemale.getLabel().setFontScale(myScale);
			btnFemale.addListener(new ClickListener() {
	    			public void clicked(InputEvent event, float x, float y) {
	    				tooltip_text = "";
	    				selectedGender = "Female";
	    				btnMale.setChecked(false);
	    				btnFemale.setChecked(true);
	            	}
			});

			// Each checkbox field starts false, matching the box. The listener flips the field and
			// then sets the box to the new value, keeping the two in step. On a click the box has
			// already toggled to that value, so setChecked finds the state unchanged.
			cbMaxMoney.setChecked(false);
			cbMaxMoney.addListener(new ChangeListener() {
				public void changed(ChangeEvent event, Actor actor) {
					selectedMoney = !selectedMoney;
					cbMaxMoney.setChecked(selectedMoney);
			  }});
			
			cbAutoAttributes.setChecked(false);
			cbAutoAttributes.addListener(new ChangeListener() {
				public void changed(ChangeEvent event, Actor actor) {
					selectedAttributes = !selectedAttributes;
					cbAutoAttributes.setChecked(selectedAttributes);
			  }});

			cbAutoAbilities.setChecked(false);
			cbAutoAbilities.addListener(new ChangeListener() {
				public void changed(ChangeEvent event, Actor actor) {
					selectedAbilities = !selectedAbilities;
					cbAutoAbilities.setChecked(selectedAbilities);
			  }});

			cbAutoSkills.setChecked(false);
			cbAutoSkills.addListener(new ChangeListener() {
				public void changed(ChangeEvent event, Actor actor) {
					selectedSkills = !selectedSkills;
					cbAutoSkills.setChecked(selectedSkills);
			  }});

			// Fills the title and content tables of the dialog created by setSize.
			drawButtons();
    }
				
    @Override
	public void dispose() {
		// WARNING: All dialogs share the same UISkin so if we call dispose on one
		// we crash in other places because they reference a now disposed skin.
		// only dispose if we are loading skin in this class
		if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD) uiSkin.dispose();
		
	}
    
    /**
     * Class, level and gender are all required; the four checkboxes are optional. For example,
     * with MAGE and level 5 picked but no gender, the buzzer sounds and needToClose stays false.
     */
    public void selectOK () { 
		tooltip_text = "";
    	if (selectedClass == CharacterStats.classTypes.UNSPECIFIED|| selectedLevel == 0 || selectedGender.equals("")) {
			library.playSound("buzzer");
		} else {
			needToClose  = true;
		}
    }
        
    /**
     * Resets every choice to its "not chosen" default before closing. A caller can then tell a
     * cancel from a confirm by finding selectedClass UNSPECIFIED or selectedLevel 0.
     */
    public void backOut () {
    	selectedClass = CharacterStats.classTypes.UNSPECIFIED; selectedLevel = 0; selectedGender = ""; selectedMoney = false;
    	selectedAttributes = false; selectedAbilities = false; selectedSkills = false; 
		needToClose  = true;
    }

    
	/**
	 * Replaces myDialog with a fresh dialog whose preferred size reads the outer w and h. Any
	 * content added earlier is lost with the old instance, so a later call leaves an empty dialog
	 * until drawButtons runs again.
	 */
	public void setSize(int w, int h, float scale) {
		this.h = h;
		this.w = w;
		this.scale = scale;
		myDialog = null;
		myDialog = new Dialog("", uiSkin, "dialog") {
		    public float getPrefWidth() {
		        return ClassSelectDialog.this.w;
		    }

		    public float getPrefHeight() {
		        return ClassSelectDialog.this.h;
		    }
		};

  		// The large scroll-pane styles are kept only on desktop screens wider than 2200 pixels, or
  		// on mobile when the scale is at least 1.0.
  		vScrollPaneStyle = "vertical-fancy-large";
		hScrollPaneStyle = "horizontal-fancy-large";
  		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {	// desktop
  			if (Gdx.app.getGraphics().getWidth() <= 2200) {
  				vScrollPaneStyle = "vertical-fancy";
  				hScrollPaneStyle = "horizontal-fancy";
  			}
  		} else {  // mobile
  			if (scale < 1.0f) {
  				vScrollPaneStyle = "vertical-fancy";
  				hScrollPaneStyle = "horizontal-fancy";
  			}
  		}

		// Each size is its base value times scale, cut to an int. With scale 1.5: gap 7 (7.5
		// truncated), buttonSize 75, valueWidth 150, medGap 15, frameSize 111, iconSize 96,
		// smallIconSize 72.
		gap = (int)(5 * scale);
		buttonSize = (int)(50 * scale);
		valueWidth = (int)(100 * scale);
		smallGap = gap;
		medGap = (int)(10 * scale);
		frameSize = (int)(74 * scale);
		iconSize = (int)(64 * scale);
		smallIconSize = (int)(48 * scale);

		// Sets the actual size to match the preferred size reported by the anonymous subclass.
		myDialog.setHeight(this.h);
		myDialog.setWidth(this.w);
	}
	
	
	/**
	 * wasSetUp and markAsSetUp let the caller run one-time setup. The flag only moves from false
	 * to true.
	 */
	public Boolean wasSetUp() {
		return wasSetUp;
	}
	
	public void markAsSetUp() {
		wasSetUp = true;
	}
	
	/**
	 * The caller polls this after each interaction. Once it is true, the selected* fields hold
	 * either a validated choice or the cleared defaults from backOut.
	 */
	public Boolean needToCloseDialog() {
		return needToClose;
	}
	
	public String getTooltip() {
		return tooltip_text;
	}
	

	/**
	 * The tooltip coordinates are only meaningful after a listener from addTooltip has fired;
	 * before that they are 0.
	 */
	public float getTooltipX() {
		return tooltipX;
	}

	public float getTooltipY() {
		return tooltipY;
	}

	public void clearTooltip() {
		tooltip_text = "";
	}

	
	/**
	 * Clearing the stage removes every actor already on it, so this dialog is the only thing left
	 * visible. It also remembers the stage, which showAndCenter does not.
	 */
	public void show(Stage myStage) {
		this.myStage = myStage;
		myStage.clear();
		myDialog.show(myStage);
	}
	
	
	/**
	 * Centers the dialog and shows it without clearing the stage. drawButtons then adds another
	 * set of rows to the existing title and content tables.
	 */
	public void showAndCenter(Stage myStage) {
		myDialog.center();
		myDialog.show(myStage);
		drawButtons();
	}
	
	
	/**
	 * Empties the title and button tables. drawButtons adds cells without clearing, so this is how
	 * the header gets emptied before it is rebuilt.
	 */
	private void clearHeader() {
		myDialog.getTitleTable().clearChildren();
		myDialog.getButtonTable().clearChildren();
	}


	/**
	 * Empties the content table, which holds the two button columns.
	 */
	private void clearInfo() {
		myDialog.getContentTable().clearChildren();
	}
	
	/**
	 * Builds a title row (title label, OK button, spacers) and a content row of five cells:
	 * spacer, class and gender column, spacer, level and checkbox column, spacer. Cells are added,
	 * never replaced. Re-adding an existing button moves it out of its old table, because a
	 * scene2d actor can have only one parent.
	 */
	private void drawButtons() {
		
		titleLabel = new Label(title, uiSkin, "large-red");
		titleLabel.setText(title);
		titleLabel.setFontScale(scale * 0.65f);
		titleLabel.setAlignment(Align.center);
		// Replaces the label's style with a new LabelStyle copied from the skin's entry, so later
		// changes to this label's style leave the shared skin style untouched.
		titleLabel.setStyle(new Label.LabelStyle(uiSkin.get("large-red", Label.LabelStyle.class)));

		tooltipLabel = new Label(tooltip_text, uiSkin, "simple-italic-small");
		autoLabel = new Label("Auto:  ", uiSkin, "simple-bold");

        myDialog.getContentTable().setWidth(w);
        myDialog.getTitleTable().setWidth(w);
        myDialog.getTitleTable();
        // The title row gets top padding of one buttonSize.
        myDialog.getTitleTable().row().padTop(buttonSize);
        myDialog.getTitleTable().add(titleLabel).height(buttonSize).center();
        myDialog.getTitleTable().add().width(gap);
        // The OK button is a square of one buttonSize, followed by a spacer three gaps wide on its
        // right.
        myDialog.getTitleTable().add(btnOK).width(buttonSize*1).height(buttonSize*1);
        myDialog.getTitleTable().add().width(gap*3);
        // Picked so that two button columns plus three buttonSize spacers fill the width. For
        // example, w = 800 and buttonSize = 50 give (800 - 150) * 0.5 = 325, and 3 * 50 + 2 * 325
        // = 800.
        int buttonWidth = (int)((w - (buttonSize*3)) * 0.5f);
         

		// Left column: the eight class buttons, one per row, each followed by an empty row gap
		// high. The gender table is appended below them further down.
		Table table = new Table();
		table.row();                         			
		table.add(btnFighter).width(buttonWidth).height(buttonSize);
		table.row();
		table.add().height(gap);
		table.row();
		table.add(btnMage).width(buttonWidth).height(buttonSize);
		table.row();
		table.add().height(gap);
		table.row();                         			
		table.add(btnCleric).width(buttonWidth).height(buttonSize);
		table.row();
		table.add().height(gap);
		table.row();
		table.add(btnPaladin).width(buttonWidth).height(buttonSize);
		table.row();
		table.add().height(gap);
		table.row();                         			
		table.add(btnRanger).width(buttonWidth).height(buttonSize);
		table.row();
		table.add().height(gap);
		table.row();                         			
		table.add(btnDruid).width(buttonWidth).height(buttonSize);
		table.row();
		table.add().height(gap);
		table.row();                         			
		table.add(btnRogue).width(buttonWidth).height(buttonSize);
		table.row();
		table.add().height(gap);
		table.row();                         			
		table.add(btnAlchemist).width(buttonWidth).height(buttonSize);
		table.row();
		table.add().height(gap);
		

		// Nine level buttons, using the same row-and-gap pattern as the class column.
		Table table2 = new Table();  // level
		table2.row();                         			
		table2.add(btnLevel1).width(buttonWidth).height(buttonSize);
		table2.row();
		table2.add().height(gap);
		table2.row();                         			
		table2.add(btnLevel3).width(buttonWidth).height(buttonSize);
		table2.row();
		table2.add().height(gap);
		table2.row();
		table2.add(btnLevel5).width(buttonWidth).height(buttonSize);
		table2.row();
		table2.add().height(gap);
		table2.row();                         			
		table2.add(btnLevel8).width(buttonWidth).height(buttonSize);
		table2.row();
		table2.add().height(gap);
		table2.row();                         			
		table2.add(btnLevel10).width(buttonWidth).height(buttonSize);
		table2.row();
		table2.add().height(gap);
		table2.row();                         			
		table2.add(btnLevel15).width(buttonWidth).height(buttonSize);
		table2.row();
		table2.add().height(gap);
		table2.row();                         			
		table2.add(btnLevel20).width(buttonWidth).height(buttonSize);
		table2.row();
		table2.add().height(gap);
		table2.row();                         			
		table2.add(btnLevel30).width(buttonWidth).height(buttonSize);
		table2.row();
		table2.add().height(gap);
		table2.row();                         			
		table2.add(btnLevel40).width(buttonWidth).height(buttonSize);
		table2.row();
		table2.add().height(gap);
		
		// Two gender buttons, later nested under the class buttons.
		Table table3 = new Table();  // gender
		table3.row();                         			
		table3.add(btnMale).width(buttonWidth).height(buttonSize);
		table3.row();
		table3.add().height(gap);
		table3.row();                         			
		table3.add(btnFemale).width(buttonWidth).height(buttonSize);
		table3.row();
		table3.add().height(gap);
		
		// Right column: the level buttons, a spacer of two gaps, the money checkbox, then the row
		// of auto checkboxes.
		Table table4 = new Table();  // level & money
		table4.row();
		table4.add(table2);
		table4.row();
		table4.add().height(gap*2);
		table4.row();
		table4.add(cbMaxMoney);
		
		// A single horizontal row: the "Auto:" label followed by three checkboxes, separated by
		// spacers one gap wide.
		Table table5 = new Table();  // auto checkboxes
		table5.row();
		table5.add(autoLabel);
		table5.add().width(gap);
		table5.add(cbAutoAttributes);
		table5.add().width(gap);
		table5.add(cbAutoAbilities);
		table5.add().width(gap);
		table5.add(cbAutoSkills);
		
		table4.row();
		table4.add(table5);
		
		// The gender buttons sit below the classes, separated by a spacer of two gaps.
		table.row();
		table.add().height(gap*2);
		table.row();
		table.add(table3);

        // A spacer of half a buttonSize above the main row, which then holds the five cells whose
        // widths add up to w, as worked out for buttonWidth.
        myDialog.getContentTable().row();
        myDialog.getContentTable().add().height(buttonSize*.5f);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add().width(buttonSize);
        myDialog.getContentTable().add(table).center();
        myDialog.getContentTable().add().width(buttonSize);
        myDialog.getContentTable().add(table4).center();
        myDialog.getContentTable().add().width(buttonSize);
	}
	
	// aligns the content table to the top with padding and adds a row of icon height
	public void changeHeader() {
		
		// The pad arguments run top, left, bottom, right: one buttonSize on top, gap at the sides
		// and medGap at the bottom. myDialog.row() then starts a new row on the dialog itself,
		// below its existing tables.
		myDialog.getContentTable().top().pad(buttonSize, gap, medGap, gap);
		myDialog.row().minHeight(iconSize);
	}
	
    /**
     * Uppercases the first character after each space character, and the first character of the
     * string, and lowercases every other character; for example, "hELLO wORLD" becomes "Hello
     * World". Null or empty input is returned unchanged. A tab is not a space character here, so
     * "a\tb" becomes "A\tb". Runs of spaces are kept as they are.
     */
    public static String toTitleCase(String givenString) { 
        if (givenString == null || givenString.isEmpty()) return givenString;
        StringBuilder stringBuilder = new StringBuilder(); boolean found = true;
        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                found = true;
            } else if (found) { // The first letter after a space - uppercase
                c = Character.toTitleCase(c);
                found = false;
            } else 
                c = Character.toLowerCase(c); // Lowercase all other characters
            stringBuilder.append(c);
        }
        return stringBuilder.toString(); 
    } 
    
    /**
     * Converts through Double.toString so that BigDecimal rounds the decimal text rather than the
     * raw binary value, using HALF_UP; for example, round(1.25f, 1) gives 1.3. A negative
     * decimalPlace throws IllegalArgumentException.
     */
    private static float round(float d, int decimalPlace) {
    	if(decimalPlace < 0) throw new IllegalArgumentException();
    	BigDecimal bd = new BigDecimal(Double.toString(d));
    	bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
    	return (float)bd.doubleValue();
    } 
	
	/**
	 * On a click, stores text and the stage position of the actor's local origin (its bottom-left
	 * corner), offset by the dialog's width and height. For example, an origin at (900, 700) with
	 * w = 800 and h = 600 gives a tooltip at (100, 100). A null actor gets no listener.
	 */
	private void addTooltip(final Actor actor, final String text) {
        if (actor != null) {
            actor.addListener(new ClickListener() {
    			public void clicked(InputEvent event, float x, float y) {
    				tooltip_text = text;
    		    	Vector2 c = new Vector2(0,0);
    		    	actor.localToStageCoordinates(c);
    		    	tooltipX = c.x-w;
    		    	tooltipY = c.y-h;
    		    	Log.i(TAG, "clicked " + actor.toString() + " x:" + tooltipX + ", y:" + tooltipY);
            	}
    		});
        }
    }

	/**
	 * Breaks text at the last space that falls before position charsPerLine and drops that space.
	 * For example, "aaa bbb ccc" with charsPerLine 5 becomes "aaa\nbbb\nccc". The text must have a
	 * space somewhere after index 0 within each window, and charsPerLine 0 makes the substring
	 * call throw.
	 */
	private String splitText(String myText, int charsPerLine) {
		String outString = "";
    	while (myText.length() > charsPerLine) {
        	int spaceIndex = charsPerLine-1;
        	while (!myText.substring(spaceIndex, spaceIndex+1).equals(" ") && spaceIndex > 0) spaceIndex--;
        	// When the scan reaches index 0 without finding a space, only the lines finished so
        	// far are returned and the remaining text is dropped; a space at index 0 counts as not
        	// found.
        	if (spaceIndex == 0) { // no space found, give up
        		return outString;
        	}

    		outString = outString + myText.substring(0, spaceIndex) + "\n";
    		myText= myText.substring(spaceIndex+1, myText.length());
    	}
    	// The remaining text, now no longer than charsPerLine, becomes the last line without a
    	// trailing newline.
    	outString = outString + myText;
		return outString;
	}
	
}
