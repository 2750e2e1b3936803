package com.elnofen;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

/**
 * Multi-page dialog that walks a character through creation or upgrade. The page shown is chosen
 * by currentPanel, and the dialog is rebuilt each time the page is redrawn.
 */
public class UpgradeWindow implements Disposable {

//----------------------------------------------------------

	private int              buttonSize;
	private int              frameSize;
	private int              gap;
	private int              smallGap;
	private float            scale;
	private float            w;                                    // Width of the dialog

	private Dialog           myDialog;
	Stage                    myStage;
	Label                    titleLabel;

	/**
	 * setUp is only ever set to true, by markAsSetUp(), and is read back through wasSetUp().
	 */
	private Boolean          setUp;
	private Boolean          needToClose;
	private Boolean          visible;

	public Boolean           createdNewCharacter;

//----------------------------------------------------------

	ClassListView            classlv;
	RaceListView             racelv;

	private final Skin       uiSkin;

	private Boolean          btnPreviousDisabled;
	private Boolean          btnNextDisabled;

	CharacterRenderer        currentCharacter;

	private Boolean          phoneMode;

//----------------------------------------------------------

	public float             scrollRateLeft;                       // Used to scroll list left and right with arrow button held down
	public float             scrollRateRight;                      // Used to scroll list left and right with arrow button held down

	Table                    ptTable;                              // Portrait cell in the heading

	AbilityListView          alv;
	AbilityListView          calv;

// Panel-specific persisted data

	Boolean                  ALVDefenseToggle;                     // Copies of the static filter and sort settings of AbilityListView, kept
	Boolean                  ALVOffenseToggle;                     //  separately for the AbilityListView (alv) and the character's AbilityListView (calv).
	Boolean                  ALVSupportToggle;
	AbilityListView.sortTypes
	                         ALVSorting;
	Boolean                  ALVSortReverse;
	Boolean                  CALVDefenseToggle;
	Boolean                  CALVOffenseToggle;
	Boolean                  CALVSupportToggle;
	AbilityListView.sortTypes
	                         CALVSorting;
	Boolean                  CALVSortReverse;

	SkillListView            slv;
	SkillListView            cslv;

	Boolean                  SLVDefenseToggle;                     // Copies of the static filter and sort settings of SkillListView, kept
	Boolean                  SLVOffenseToggle;                     //  separately for the SkillListView (slv) and the character's SkillListView (cslv).
	Boolean                  SLVSupportToggle;
	Boolean                  SLVArmorToggle;
	SkillListView.sortTypes
	                         SLVSorting;
	Boolean                  SLVSortReverse;
	Boolean                  CSLVDefenseToggle;
	Boolean                  CSLVOffenseToggle;
	Boolean                  CSLVSupportToggle;
	Boolean                  CSLVArmorToggle;
	SkillListView.sortTypes
	                         CSLVSorting;
	Boolean                  CSLVSortReverse;

//----------------------------------------------------------

	public Boolean           needRefesh;
	public panels            currentPanel;

	final Button             fullScreenButton;

	final TextButton         btnNext;
	final TextButton         btnPrevious;

	private String           genderSelected;

	Label                    tooltipLabel;

	Boolean                  doingFacelift;                        // Only changing the appearance of an existing character
	Boolean                  renamingCharacter;                    // Only changing the name of an existing character

	private Library          library;
	private Boolean          creatingCharacter;

//----------------------------------------------------------

	public enum panels {
		NOTHING,
		CONGRATS,
		ATTRIBUTES,
		ABILITIES,
		SKILLS_ANY,
		SKILLS_OFFENSE,
		SKILLS_DEFENSE,
		SKILLS_SUPPORT,
		SKILLS_ARMOR,
		WELCOME_NEW_CHARACTER,
		CREATE_CHARACTER,
		SELECT_CLASS,
		SELECT_RACE,
		NAME_CHARACTER,
		FINALIZE,
		FAREWELL
	}

//=======================================================================================

	public void update() {

	// Update button states for the current panel and redraw when one of its lists asks for it.

		Boolean renewScroller = false;

		// Any panel not named here (NOTHING, FINALIZE, FAREWELL) falls through to the default
		// branch. That branch reads slv and cslv, so both lists must exist whenever one of those
		// pages is current.
		switch (currentPanel) {

			case WELCOME_NEW_CHARACTER:
				break;

			case CONGRATS:
				break;

			case ATTRIBUTES:
				break;

			case ABILITIES:

				if (alv.si.needRefresh || calv.si.needRefresh)
					renewScroller = true;

				break;

			case CREATE_CHARACTER:

				if (this.doingFacelift) {
					btnPreviousDisabled = false;
					btnNextDisabled     = false;
				}

				break;

			case SELECT_CLASS:

				// Next stays disabled until a class has been picked. It is re-evaluated on every
				// update, so clearing the selection disables it again.
				btnNextDisabled = true;

				if (classlv.selectedClass != CharacterStats.classTypes.UNSPECIFIED)
					btnNextDisabled = false;

				if (classlv.needRefresh)
					renewScroller = true;

				break;

			case SELECT_RACE:

				btnNextDisabled = true;

				if (racelv.selectedRace != CharacterStats.raceTypes.NONE)
					btnNextDisabled = false;

				if (racelv.needRefresh)
					renewScroller = true;

				break;

			case NAME_CHARACTER:

				if (this.renamingCharacter) {
					btnPreviousDisabled = false;
					btnNextDisabled     = false;
				}

				break;

			case SKILLS_ANY:
			case SKILLS_ARMOR:
			case SKILLS_OFFENSE:
			case SKILLS_DEFENSE:
			case SKILLS_SUPPORT:
			default:

				if (slv.si.needRefresh || cslv.si.needRefresh)
					renewScroller = true;

				break;
		}

		// needRefesh is set by showAndCenter(), so the first update after showing draws the page
		// even when no list asked for it.
		if (needRefesh || renewScroller)
			refreshDisplay();

}

//=======================================================================================

	public void preLoadPage() {

	// Set up how the skill lists are filtered for the page we are on before it is drawn.

		if (this.cslv != null)
			this.cslv.setView(SkillListView.viewTypes.ANY);

		// The character's list (cslv) is always reset to ANY. slv only follows the skill page
		// being opened, and any other page leaves its view as it was.
		switch (currentPanel) {

			case SKILLS_ANY:

				if (this.slv != null)
					this.slv.setView(SkillListView.viewTypes.ANY);

				break;

			case SKILLS_ARMOR:

				if (this.slv != null)
					this.slv.setView(SkillListView.viewTypes.ARMOR);

				break;

			case SKILLS_OFFENSE:

				if (this.slv != null)
					this.slv.setView(SkillListView.viewTypes.OFFENSE);

				break;

			case SKILLS_DEFENSE:

				if (this.slv != null)
					this.slv.setView(SkillListView.viewTypes.DEFENSE);

				break;

			case SKILLS_SUPPORT:

				if (this.slv != null)
					this.slv.setView(SkillListView.viewTypes.SUPPORT);

				break;
				
			default:
		}

	}

//=======================================================================================

	public void setScrollRates() {

	// Decide how much to scroll by while a scroll button is held down.  The rate depends upon how many entries the
	// lists of the current panel hold, so long lists scroll in smaller steps.

	final float SCROLLING_FACTOR_ABILITY = 5.0f;
	final float SCROLLING_FACTOR_SKILL   = 3.0f;
	final float SCROLLING_FACTOR_OTHER   = 2.0f;

		// 0.25 is the fallback when a list is empty. It also keeps the division below from
		// dividing by zero and giving an infinite rate.
		scrollRateLeft  = 0.25f;
		scrollRateRight = 0.25f;

		if (currentPanel == panels.ABILITIES) {

			// Rate is 1 / (entries × factor). For example, 8 abilities give 1 / (8 × 5) = 0.025
			// per step, and 10 skills give 1 / (10 × 3) ≈ 0.033.
			if (alv.getNumAbilities() != 0)
				scrollRateLeft  = 1.0f / (alv.getNumAbilities() * SCROLLING_FACTOR_ABILITY);

			if (calv.getNumAbilities() != 0)
				scrollRateRight  = 1.0f / (calv.getNumAbilities() * SCROLLING_FACTOR_ABILITY);

		} else {

			if (currentPanel.toString().startsWith("SKILLS")) {

				if (slv.getNumSkills() != 0)
					scrollRateLeft  = 1.0f / (slv.getNumSkills() * SCROLLING_FACTOR_SKILL);

				if (cslv.getNumSkills() != 0)
					scrollRateRight = 1.0f / (cslv.getNumSkills() * SCROLLING_FACTOR_SKILL);
			}
			else
				if (currentPanel == panels.SELECT_RACE) {

					if (racelv.getNumRaces() != 0) {
						scrollRateLeft  = 1.0f / (racelv.getNumRaces() * SCROLLING_FACTOR_OTHER);
						scrollRateRight = 1.0f / (racelv.getNumRaces() * SCROLLING_FACTOR_OTHER);
					}
				}
				else
					if (currentPanel == panels.SELECT_CLASS) {

						if (classlv.getNumClasses() != 0) {
							scrollRateLeft  = 1.0f / (classlv.getNumClasses() * SCROLLING_FACTOR_OTHER);
							scrollRateRight = 1.0f / (classlv.getNumClasses() * SCROLLING_FACTOR_OTHER);
						}
					}
					else

						if (currentPanel == panels.FAREWELL) {

							// Fixed rate, because the farewell page has no list to count.
							scrollRateLeft  = 0.125f;
							scrollRateRight = 0.125f;
						}
		}

		Log.i("UpgradeWindow","setScrollRates(" + currentPanel.toString() + "): scrollRateLeft=" + scrollRateLeft + " scrollRateRight=" + scrollRateRight);
	}

//=======================================================================================

	public void refreshDisplay() {

	// Redraw the current panel without repopulating its lists, and restore the scroll positions of the lists
	// so that toggling an entry does not jump the list back to the top.

		Log.i("UpgradeWindow","refreshDisplay()");

		// Once the dialog is closing, nothing is rebuilt, so a late update cannot redraw into it.
		if (this.needToClose)                                                               // Dialog is being closed
			return;
		
		// Clearing the request flags before drawing means update() does not trigger another redraw
		// on the next frame. Any flag raised during the draw still causes one.
		this.needRefesh = false;

		if (calv != null)
			calv.si.needRefresh = false;

		if (slv != null)
			slv.si.needRefresh = false;

		if (cslv != null)
			cslv.si.needRefresh = false;

		// Both the title and content tables are emptied so that the draw methods below start from
		// blank tables. Without this, rows would pile up on each refresh.
		myDialog.getTitleTable().clearChildren();
		myDialog.getTitleTable().clear();

		myDialog.getContentTable().clearChildren();
		myDialog.getContentTable().clear();
		myDialog.getContentTable().setWidth(w);
		
		drawHeader();
		drawFooter();

		// The button states decided in update() only take effect here, after the footer has been
		// drawn.
		btnPrevious.setDisabled(btnPreviousDisabled);
		btnNext.setDisabled(btnNextDisabled);

		switch (currentPanel) {

			case WELCOME_NEW_CHARACTER:
				drawWelcomeNewCharacter();
			break;

			case CREATE_CHARACTER:
				// This is set every time the page is drawn, including when only a facelift is
				// being done.
				createdNewCharacter = true;
				drawCreateCharacter();
			break;

			case SELECT_CLASS:
				drawSelectClass();

				// -1.0f means no scroll position was saved. Positions are restored only after the
				// draw, because drawing the page builds a new scroll panel that starts at the top.
				if (classlv.iPanelScrollbarPctX != -1.0f)
					classlv.panelClasses.setScrollX(classlv.iPanelScrollbarPctX);

				if (classlv.iPanelScrollbarPctY != -1.0f)
					classlv.panelClasses.setScrollY(classlv.iPanelScrollbarPctY);
				break;

			case SELECT_RACE:
				drawSelectRace();

				if (racelv.iPanelScrollbarPctX != -1.0f)
					racelv.panelRaces.setScrollX(racelv.iPanelScrollbarPctX);

				if (racelv.iPanelScrollbarPctY != -1.0f)
					racelv.panelRaces.setScrollY(racelv.iPanelScrollbarPctY);
				break;

			case NAME_CHARACTER:
				drawNameCharacterPanel();
				break;

			case CONGRATS:
				drawCongratsPanel();
				break;

			case ATTRIBUTES:
				drawAttributesPanel();
				break;

			case ABILITIES:
				// The static toggles of AbilityListView are shared by every list. They are copied
				// into this window before the draw, so the settings in force at this moment are
				// kept.
				rememberAbilitiesFiltering();

				drawAbilitiesPanel();
				break;

			case SKILLS_ANY:
			case SKILLS_ARMOR:
			case SKILLS_OFFENSE:
			case SKILLS_DEFENSE:
			case SKILLS_SUPPORT:

				rememberSkillsFiltering();

				drawSkillsPanel();

				if (slv.si.scrollX != -1.0f)
					slv.panelSkills.setScrollX(slv.si.scrollX);

				if (slv.si.scrollY != -1.0f)
					slv.panelSkills.setScrollY(slv.si.scrollY);

				break;

			case FINALIZE:
				drawFinalizePanel();
				break;

			case FAREWELL:
				drawFarewellPanel();
				break;

			default:
		}

		// This is done last, because the rates depend on the list sizes of the page just drawn.
		setScrollRates();
}

//=======================================================================================

	public void rememberAbilitiesFiltering() {

	// Save the sorting and filtering buttons in/out
	//

		if (this.alv != null) {
			// Both the alv and calv sets receive the same static values. The null checks only
			// decide whether each set is written at all.
			this.ALVDefenseToggle  = AbilityListView.defenseToggle;
			this.ALVOffenseToggle  = AbilityListView.offenseToggle;
			this.ALVSupportToggle  = AbilityListView.supportToggle;
			this.ALVSorting        = AbilityListView.sorting;
			this.ALVSortReverse    = AbilityListView.sortReverse;
		}

		if (this.calv != null) {
			this.CALVDefenseToggle  = AbilityListView.defenseToggle;
			this.CALVOffenseToggle  = AbilityListView.offenseToggle;
			this.CALVSupportToggle  = AbilityListView.supportToggle;
			this.CALVSorting        = AbilityListView.sorting;
			this.CALVSortReverse    = AbilityListView.sortReverse;
		}
}

//=======================================================================================

	public void rememberSkillsFiltering() {

	// Save the sorting and filtering buttons in/out
	//

		if (this.slv != null) {
			this.SLVDefenseToggle  = SkillListView.defenseToggle;
			this.SLVOffenseToggle  = SkillListView.offenseToggle;
			this.SLVSupportToggle  = SkillListView.supportToggle;
			this.SLVArmorToggle    = SkillListView.armorToggle;
			this.SLVSorting        = SkillListView.sorting;
			this.SLVSortReverse    = SkillListView.sortReverse;
		}

		if (this.cslv != null) {
			this.CSLVDefenseToggle  = SkillListView.defenseToggle;
			this.CSLVOffenseToggle  = SkillListView.offenseToggle;
			this.CSLVSupportToggle  = SkillListView.supportToggle;
			this.CSLVArmorToggle    = SkillListView.armorToggle;
			this.CSLVSorting        = SkillListView.sorting;
			this.CSLVSortReverse    = SkillListView.sortReverse;
		}
}

//=======================================================================================

	public void resetDisplay() {

	// Re-populate the left-hand list of the abilities or skills panel based upon how the toggles are set.

		Log.i("UpgradeWindow","resetDisplay()");

		// Unlike refreshDisplay(), this rebuilds the contents of the left-hand list from the
		// current toggles. Pages without such a list are left alone.
		if (this.needToClose)                                                               // Dialog is being closed
			return;
		
		switch (currentPanel) {

			case ABILITIES:
				populateAbilityList();                                    // left panel of ABILITIES will need this
			break;

			case SKILLS_ANY:
			case SKILLS_ARMOR:
			case SKILLS_OFFENSE:
			case SKILLS_DEFENSE:
			case SKILLS_SUPPORT:
				populateSkillsList();                                     // left panel of SKILLS_* needs this
			break;

			default:
		}

}

//=======================================================================================

	public Boolean wasSetUp() {

		return this.setUp;

}

//=======================================================================================

	public void markAsSetUp() {

		this.setUp = true;

}

//=======================================================================================

	public Boolean needToCloseDialog() {

		return this.needToClose;

}

//=======================================================================================

	public void show(Stage stage) {

		// stage.clear() removes every actor on the stage, not only an earlier copy of this dialog.
		this.myStage = stage;

		stage.clear();                                                     // Just in case, get rid of left over screens, etc

		visible = true;

		myDialog.show(stage);
	}

//=======================================================================================

	public void showAndCenter(Stage stage) {

		// Unlike show(), this leaves visible untouched. Instead it sets needRefesh, so the next
		// update() draws the page.
		this.myStage = stage;

		stage.clear();                                                     // Just in case, get rid of left over screens, etc

		myDialog.show(stage);

		myDialog.center();

		needRefesh = true;

}

//=======================================================================================

	public void drawHeader() {

		// The tips text is only placed in the header when a character is being created. Otherwise
		// the header shows the portrait, the name, and the level and class.
		String tips;
		Label l;

		this.myDialog.getTitleTable().setWidth(w);

		switch (this.currentPanel) {

			case ATTRIBUTES:
				tips =   "I need to record, for official purposes, a description of your personal attributes ... for example, how strong you are, are you an intellectual, are you more charming that most, etc., etc.. While all ATTRIBUTES are beneficial, "
						+ library.getClassAttributeTip(this.currentCharacter.stats.classType) + ".";
				break;

			case ABILITIES:
				tips  = "Subsection C of the registration form requires that I list any special abilities that you may possess. ";
				break;

			case SKILLS_ANY:
				tips = "Subsection D requires you to list any and all special skills that you may have. ";
				
				if (this.currentCharacter.stats.level != 1)
					tips += "Those in green are ones that are recommended due to your class, but only a suggestion. ";
				break;

			case WELCOME_NEW_CHARACTER:
				tips = "Welcome to the town of Evervale. I'm sure you're here, like many others, to seek your fortune via expeditions through the Gate. You will find that our humble town provides the necessary services to facilitate this, as well as various diversionary activities that you and those in your employ may appreciate after rigorous expeditions. ";
				break;

			case SKILLS_ARMOR:
			case SKILLS_OFFENSE:
			case SKILLS_DEFENSE:
			case SKILLS_SUPPORT:
				tips = "";
				break;

			case CREATE_CHARACTER:
				tips = (!doingFacelift ? "Very well then. I must now record a description of your person for any wanted poste... well, let us say 'should a description of your physical characteristics be required by the authorities'. " :
				                         "Select how you would like " + currentCharacter.stats.getCharacterName() + " to appear from now on. Sorry, no refunds if you don't like my work! ");
				break;

			case SELECT_CLASS:
				tips = "...And what would you list as your 'employment sub-speciality'? ";
				break;

			case SELECT_RACE:
				// genderSelected must not be null here. Only the exact string "Male" gets the
				// first text, and every other value gets the second.
				tips = (this.genderSelected.equals("Male") ?  "Yes, yes, very well. I will need Form 284a. ": "A thousand pardons, madam. I take it there were not adequate bathing facilities on your journey. My mistake. I will need Form 284b to proceed in this case. ")
						+ "Yes, here it is. ";

				tips += "This may seem like a silly question, but I need to list your race. I wouldn't want to assume anything...";
				break;

			case NAME_CHARACTER:
				tips = (!renamingCharacter ? "Oh, my good graces ... I completely neglected to ask your name for the official registration!" :
				                             "Select a new name for our records. ");

				break;

			case FINALIZE:
				tips = "That is the last of the paperwork. All of the T's have been crossed and the i's dotted. Is there anything you wish to amend before I file the official copy? Now would be the time to do this, as changing all of this later would require Amendment Form 37f ... and trust me, you do not want to fill out that form!";
				break;

			case FAREWELL:
				tips = "A couple of tips for you...";
				break;

			case CONGRATS:
			default:
				tips = "";
		}

		Table tbl = new Table();

		tbl.top();

		tbl.row();
		tbl.add().width((float) gap * 3);

		if (!this.creatingCharacter) {

		// This is some other page, and we're not creating a character --> we're displaying the attributes page, for example.

			float factor = this.scale;

			// On phones the fonts are scaled to 0.75, so the name and class use scale × 1.125
			// instead of scale × 1.5.
			if (this.phoneMode)                                                        // To get more on screen for phones vs. tablet
				factor = factor * 0.75f;

			this.myDialog.getTitleTable().row();
			this.myDialog.getTitleTable().add().height((float) buttonSize * 2.0f);
			this.myDialog.getTitleTable().row();

		// Portrait on the left, then the character's name next to its level and class, with a hint line below them

			titleLabel           = new Label(currentCharacter.stats.getCharacterName(),uiSkin,"large-green");
			titleLabel.setFontScale(factor * 1.5f);

			String s = "Level " + currentCharacter.stats.level + " " + UpgradeWindow.toTitleCase(currentCharacter.stats.classType.toString());
			l = new Label(s,uiSkin,"simple");
			l.setFontScale(factor * 1.5f);

			Label l2 = new Label("(tap on the portait to see current stats for the character)",uiSkin,"simple-italic");
			l2.setFontScale(factor * 1.0f);

			ptTable = getPortraitTable(this.frameSize * 1.5f);

			// An empty cell of the same width stands in for a missing portrait, so the name block
			// stays in the same place.
			if (ptTable != null)
				tbl.add(ptTable);
			else
				tbl.add().width(this.frameSize * 1.5f);

			tbl.add().width((float) gap);

			Table t = new Table();
			t.row();                                                                      // Using a separate table to keep the spacing
			t.add(titleLabel).center().bottom();
			t.add().width((float) gap);
			t.add(l).center();
			t.row();
			t.add(l2).colspan(3).center();

			tbl.add(t);
		}
		else {

		// We're creating a character, drawing the top of one of the pages where, in legal-ese language, the user is asked to list his name, gender, etc.

			this.myDialog.getTitleTable().row();
			this.myDialog.getTitleTable().add().height((float) buttonSize * 2.1f);
			this.myDialog.getTitleTable().row();

			Label l3 = new Label(tips,uiSkin,"simple-bold-italic");
			l3.setFontScale(this.scale * 1.5f);
			l3.setWrap(true);

			// The full-screen button only appears on desktop. The tip label there is two gaps
			// narrower (w − 6 gaps instead of w − 4 gaps) to leave room for it.
			if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
				tbl.add(l3).colspan(5).width(w - ((float) gap * 6));
				tbl.add().width((float) gap * 1);
				tbl.add(this.fullScreenButton).width(buttonSize).height(buttonSize);
			}
			else
				tbl.add(l3).colspan(5).width(w - ((float) gap * 4));
		}

		tbl.add().width((float) gap * 3);

		this.myDialog.getTitleTable().add(tbl).top();

	}

//==============================================================

	public void createFooter() {

	// Draw the next/back buttons, and the tooltip label between them at the bottom of the screen.

		this.myDialog.getButtonTable().clearChildren();
		// Rebuilding the button table from empty lets this be called more than once without
		// duplicating the buttons.
		this.myDialog.getButtonTable().clear();

		this.myDialog.getButtonTable().row();
		this.myDialog.getButtonTable().add().height((float) gap);
		this.myDialog.getButtonTable().row();

		Table t = new Table();

		t.row().align(Align.center);
		t.add().width((float) gap);
		t.add(btnPrevious).width((float) buttonSize * 4).height((float) buttonSize * 1.25f).left();
		t.add().width((float) gap);
		// The tooltip gets what the two buttons (4 × buttonSize each) and four spacer gaps leave
		// over. For example, w = 1000, gap = 10 and buttonSize = 50 give 1000 − 40 − 400 = 560.
		t.add(tooltipLabel).width(w - ((float)gap * 4) - ((float) buttonSize * 8)).align(Align.center);
		t.add().width((float) gap);
		t.add(btnNext).width((float) buttonSize * 4).height((float) buttonSize * 1.25f).right();
		t.add().width((float) gap);

		this.myDialog.getButtonTable().add(t).pad((float) smallGap ,(float) smallGap,(float) smallGap,(float) smallGap );
		this.myDialog.getButtonTable().row();
		this.myDialog.getButtonTable().add().height((float) gap);

}

//=======================================================================================

}
