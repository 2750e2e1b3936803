package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

/**
 * Builds the dialog body and footer for the character creation and upgrade panels. It decides for
 * each panel whether Next and Previous are enabled and which tooltip to show.
 */
public class UpgradeWindow implements Disposable {

    private final Skin uiSkin;
    private Dialog myDialog;
    private Boolean btnPreviousDisabled, btnNextDisabled;
    public panels currentPanel;
    private float w;
    private float scale;
    private int gap;
    private int frameSize;
    private int buttonSize;
    String tooltip_text;
    final TextButton btnNext;
    final TextButton btnPrevious;
    final ImageButton btnMale, btnFemale;
    Texture clerkTX;
    private int attributePtsLeft;
    private int abilityPtsLeft;
    private int offenseSkillPtsLeft;
    private int defenseSkillPtsLeft;
    private int supportSkillPtsLeft;
    private int armorSkillPtsLeft;
    private int anySkillPtsLeft;
    Label tooltipLabel;
    /**
     * These flags are Boolean objects that drawFooter unboxes, so they must be set before it runs
     * or a NullPointerException follows.
     */
    Boolean doingFacelift;
    Boolean renamingCharacter;
    private Boolean creatingCharacter;
    RaceListView racelv;
    ClassListView classlv;
    
    public void drawFooter() {
	
	createFooter();	
	
	// cases are the ordinals of the panels enum
	switch(currentPanel.ordinal()) {
		
		case 1:
			tooltip_text = "Click on the NEXT button to proceed to spending points. ";
			btnNextDisabled = false;
			btnPreviousDisabled = true;
			break;
		case 10:
			tooltip_text = doingFacelift ? "If you're happy with your appearance click on DO IT!"
					: "When you are happy with your appearance click on NEXT.";
			btnNextDisabled = false;
			btnPreviousDisabled = false;
			break;
                case 2:
                    // During creation, Next stays disabled until every attribute point is spent.
                    // Otherwise leftover points carry over and Next is always enabled.
                    if(creatingCharacter) {
			btnPreviousDisabled = false;
			tooltip_text = "Assign points and click on NEXT to proceed. ";
			btnNextDisabled = true;
			if(attributePtsLeft == 0)
                            btnNextDisabled = false;
                    }
                    else {
			btnPreviousDisabled = true;
			tooltip_text = "Assign points and click on NEXT to proceed. " + "Any points not assigned will be saved for later.";
			btnNextDisabled = false;
		    }
                    break;
                    
		case 3:
                    if(creatingCharacter) {
			btnPreviousDisabled = false;
			tooltip_text = "Move an available ability from the left to your list on the right. Click on NEXT to proceed. ";
                        btnNextDisabled = true;
			if(abilityPtsLeft == 0) 
                            btnNextDisabled = false;
                    }
                    else {
			btnPreviousDisabled = true;
			btnNextDisabled = false;
			tooltip_text = "Move an available ability from the left to your list on the right. Click on NEXT to proceed. " + "Any points not assigned will be saved for later.";
                    }
		    break;
 		
		case 13:
			btnNextDisabled = false;
                        btnPreviousDisabled = false;
			tooltip_text = "";
			if(renamingCharacter)
				tooltip_text = "If you're happy with your new name click on DO IT!";
			break;
               case 9:
                    btnNextDisabled = true;
                    btnPreviousDisabled = true;
                    // Next enables as soon as either gender button is checked.
                    if(btnFemale.isChecked() || btnMale.isChecked())
                        btnNextDisabled = false;
                    tooltip_text = "Select your gender and click on NEXT.";
                    break;
                    
		case 12:
			
			tooltip_text = "Select your race then click on NEXT.";
                        
			btnNextDisabled = true;
			btnPreviousDisabled = false;
                        
			// NONE means no race has been picked yet.
			if(racelv.selectedRace != CharacterStats.raceTypes.NONE)
                            btnNextDisabled = false;
			break;

		case 11:
			
			tooltip_text = "Select your class then click on NEXT.";
                        
			btnNextDisabled = true;
			btnPreviousDisabled = false;
                        
			// UNSPECIFIED means no class has been picked yet.
			if(classlv.selectedClass != CharacterStats.classTypes.UNSPECIFIED)
                            btnNextDisabled = false;
			break;
			
		case 7:
			btnNextDisabled = true;
			// Outside creation, Previous is disabled and Next is always enabled, so unspent points
			// are kept. During creation, Next waits until this pool reaches zero.
			btnPreviousDisabled = !creatingCharacter;
                        if(supportSkillPtsLeft == 0 || !creatingCharacter)
                            btnNextDisabled = false;
			tooltip_text = "Move an available SUPPORT skill from the left to your list on the right. Click on NEXT to proceed. ";
                        if(!creatingCharacter)
                            tooltip_text += "Any points not assigned will be saved for later.";
			break;
		case 5:
			btnNextDisabled = true;
			btnPreviousDisabled = !creatingCharacter;
                        if(offenseSkillPtsLeft == 0 || !creatingCharacter)
                            btnNextDisabled = false;
			tooltip_text = "Move an available OFFENSE skill from the left to your list on the right. Click on NEXT to proceed. ";
                        if(!creatingCharacter)
                            tooltip_text += "Any points not assigned will be saved for later.";
			break;
		case 6:
			btnNextDisabled = true;
			btnPreviousDisabled = !creatingCharacter;
                        if(defenseSkillPtsLeft == 0 || !creatingCharacter)
                            btnNextDisabled = false;
			tooltip_text = "Move an available DEFENSE skill from the left to your list on the right. Click on NEXT to proceed. ";
			if(!creatingCharacter)
                            tooltip_text += "Any points not assigned will be saved for later.";
			break;
		case 8:
			btnNextDisabled = true;
			btnPreviousDisabled = !creatingCharacter;
                        if(armorSkillPtsLeft == 0 || !creatingCharacter)
                            btnNextDisabled = false;
			tooltip_text = "Move an available ARMOR skill from the left to your list on the right. Click on NEXT to proceed. ";
			if(!creatingCharacter)
                            tooltip_text += "Any points not assigned will be saved for later.";
			break;
		case 14:
			btnNextDisabled = false;
			btnPreviousDisabled = false;
			// Only this branch and the exit branch change the button text or visibility.
			this.btnNext.setText("Finish");
			tooltip_text = "If you are happy with your selections, click on FINISH. ";
			break;
		case 15:
			btnNextDisabled = false;
			btnPreviousDisabled = true;
			// The exit panel hides Previous as well as disabling it.
			this.btnPrevious.setVisible(false);
			this.btnNext.setText("Exit");
			tooltip_text = "Click on EXIT to leave. ";
			break;
		default:
			btnNextDisabled = true;
			// Draws from anySkillPtsLeft rather than a per-category pool.
			btnPreviousDisabled = !creatingCharacter;
                        if(anySkillPtsLeft == 0 || !creatingCharacter)
                            btnNextDisabled = false;
			tooltip_text = "Move an available skill from the left to your list on the right. Click on NEXT to proceed. ";
			if(!creatingCharacter)
                            tooltip_text += "Any points not assigned will be saved for later.";
                        break; 
			
	}

	btnNext.setSize(buttonSize, buttonSize);
	btnPrevious.setSize(buttonSize, buttonSize);
	tooltipLabel.setText(tooltip_text);
	tooltipLabel.setAlignment(Align.center);
	tooltipLabel.setWrap(true);
	// The tooltip spans the dialog width minus a gap on each side. For example, w = 800 and gap =
	// 10 gives 780.
	tooltipLabel.setWidth(w - 2*gap);
	tooltipLabel.setFontScale(scale*1.5f);
	
    }

    /**
     * Fills the dialog content with the clerk portrait, the welcome text and the gender choice
     * buttons.
     */
    public void drawWelcomeNewCharacter() {
        
	Log.i("UpgradeWindow","drawWelcomeNewCharacter()");
        Boolean debug = false;
	btnPreviousDisabled = true;
        
        myDialog.getTitleTable().getHeight(); 
    	myDialog.getButtonTable().getHeight();
        
        final Table body = new Table();
        if (debug) 
            body.debug();    // turn on all debug lines (table, cell, and widget)
        
        // Loaded only on the first call and reused on later calls.
        if (clerkTX == null) 
            clerkTX = new Texture(Gdx.files.internal("data/town/scribe_portrait.png"));
        
        Image clerkImg = new Image(clerkTX);
        
        Label welcomeMessageTXT = new Label("As the Mayor's Clerk, Sir, I am required to register all newcomers to our town.  Ummm ... " +
                                            "you are a 'sir' ... if I am not mistaken?",
				      uiSkin, "simple-bold-italic");
	welcomeMessageTXT.setFontScale(scale*1.5f);
	welcomeMessageTXT.setWrap(true);
	
	Label your_gender = new Label("Gender:",uiSkin,"simple");
        your_gender.setFontScale(scale*1.5f);
        
	body.row();
	body.add().height(gap*4f);
	body.row();
        body.add().width(gap);
        // The portrait keeps a 0.82 width-to-height ratio. For example, w = 1000 gives a height of
        // 250 and a width of 205.
        body.add(clerkImg).width(w*.25f * .82f).height(w*.25f);
        body.add().width(gap);
        
        Table bodybody = new Table();
        
        
        bodybody.row();
        bodybody.add().height(gap);
        bodybody.row();
	// colspan(6) covers the six cells of the gender row: label, gap, male, gap, female and the
	// expanding filler.
	bodybody.add(welcomeMessageTXT).colspan(6).width(w*.65f);
	bodybody.row();
        bodybody.add().height(gap);
	
        bodybody.row();
        bodybody.add(your_gender);
        bodybody.add().width(gap);
        bodybody.add(btnMale).width(frameSize*2).height(frameSize*2);
        bodybody.add().width(gap);
        bodybody.add(btnFemale).width(frameSize*2).height(frameSize*2);
        // Absorbs spare width so the gender controls stay packed to the left.
        bodybody.add().expandX();
        
        body.add(bodybody);
        
        body.add().width(gap);
        body.row();
        body.add().height(gap);
        
        // Leaves space above the body equal to one button height.
        myDialog.getContentTable().padTop(buttonSize);   // pad top by the button size
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(body).top();
    }


}
