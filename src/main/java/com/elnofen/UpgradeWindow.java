/*
 * Runs a paged libGDX dialog in which each character of a list spends level-up attribute, ability
 * and skill points, a new character is built page by page, or an existing one gets a new look or a
 * new name. The constructor or init picks the first character with work through
 * moveToNextCharacter, and its getCurrentPage chooses the panel. The Next and Previous listeners
 * call nextPage and previousPage, which move currentPanel, commit points and set needRefesh. The
 * owner polls update, which then calls refreshDisplay to rebuild the header, footer and panel
 * content. Choices wait in pending fields until comitPoints writes them into the character's
 * stats, and the owner closes the dialog once needToCloseDialog reports true.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Disposable;
import java.util.ArrayList;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

/**
 * Implements Disposable so the owner can release what this window owns: the ability, skill, race
 * and class list views and the clerk texture. The shared skin is released too, but only when the
 * library's UISKIN_LOAD flag is set.
 */
public class UpgradeWindow implements Disposable {
	/**
	 * Selects which group of appearance controls drawCreateCharacter lays out. The three face-area
	 * toggle buttons set currentFaceArea and redraw, so only one group of sliders and buttons is
	 * on screen at a time.
	 */
	public enum faceAreas {
		SJE, // SKIN/JAW/EARS
		ENM, // EYES/NOSE/MOUTH
		HAIR
	}

	/**
	 * Pages of the dialog. drawFooter switches on ordinal() with literal numbers: CONGRATS is 1,
	 * ATTRIBUTES 2, CREATE_CHARACTER 10 and FAREWELL 15. setScrollbar, getScrollbar and
	 * setScrollRates test toString().startsWith("SKILLS"). Inserting or reordering constants, or
	 * renaming the skill pages, therefore changes which footer rules and which scroll targets a
	 * page gets.
	 */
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

	/**
	 * Log tag used by the constructor and init. The other log calls pass the class name as a
	 * literal string.
	 */
	private final static String TAG = "UpgradeWindow";


	/**
	 * Class picker, created in nextPage when CREATE_CHARACTER is left, holding the classes the
	 * character may take. update, drawFooter and refreshDisplay read it only while SELECT_CLASS is
	 * showing.
	 */
	ClassListView classlv;

	/**
	 * Race picker, built in nextPage when the gender page is left. Its selectedRace gates the Next
	 * button and becomes raceSelected on the way to CREATE_CHARACTER.
	 */
	RaceListView racelv;

	/**
	 * Characters worked through in order. currentCharacterIndex walks this list, and the dialog
	 * asks to close once the index passes the last entry.
	 */
	ArrayList<CharacterRenderer> characters;

	/**
	 * Pointer position supplied by the owner. setScrollbar and getScrollbar compare mouseX with
	 * half the dialog width to decide whether the left list or the right list scrolls.
	 */
	public int mouseX, mouseY;

	/**
	 * Dialog position, passed to myDialog.setPosition once the dialog has been built.
	 */
	private float x, y;
	/**
	 * dialogW and dialogH are what the anonymous Dialog reports as its preferred size, so layout
	 * keeps the dialog at the size given to setSize. scale multiplies every pixel constant used in
	 * layout.
	 */
	private float scale, dialogW, dialogH;
	/**
	 * Pixel sizes derived from scale in setSize and truncated to whole pixels.
	 */
	private int iconSize, smallIconSize, valueWidth, smallButtonSize, frameSize;
	/**
	 * Skin style names for the scroll panes, chosen in setSize by platform, window width and
	 * scale.
	 */
	private String vScrollPaneStyle, hScrollPaneStyle;
	/**
	 * Set only through markAsSetUp and cleared by init. The owner reads it with wasSetUp.
	 */
	private Boolean setUp = false;
	/**
	 * Raised in any of these cases: no character is left, FAREWELL is left, or a facelift or
	 * rename finishes or is cancelled. refreshDisplay and resetDisplay return at once while it is
	 * set, and closeDialog clears it.
	 */
	private Boolean needToClose = false;
	/**
	 * Cleared by closeDialog and set again by show and init.
	 */
	private Boolean visible = true;
	/**
	 * Set whenever the CREATE_CHARACTER panel is drawn, so the owner can tell that a body was
	 * edited during this session.
	 */
	public Boolean createdNewCharacter = false;

	private Library library;

	/**
	 * Shared UI skin, fetched from the library when the instance is created. dispose frees it only
	 * when the library's UISKIN_LOAD flag is set.
	 */
	private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();

	/**
	 * Skip flags tell getCurrentPage to pass over a point pool even when points remain.
	 * comitPoints sets a pool's flag after committing it, so unspent points are kept for later
	 * instead of reopening the same page. moveToNextCharacter sets each flag whose pool is zero.
	 */
	private Boolean skipAttributes = false;
	private Boolean skipAbilities = false;
	private Boolean skipArmorSkill = false;
	private Boolean skipAnySkill = false;
	private Boolean skipOffenseSkill = false;
	private Boolean skipDefenseSkill = false;
	private Boolean skipSupportSkill = false;

	/**
	 * Raised when the header portrait is clicked; the owner reads it to open a character sheet.
	 */
	public Boolean showCharDialog = false;

	/**
	 * True while a new character is being created. Pages then advance in a fixed order, and
	 * attributes, abilities and any-skills are only committed when FINALIZE is left.
	 */
	private Boolean creatingCharacter;
	/**
	 * These fields hold the Next and Previous state. Panel code changes the fields, and
	 * refreshDisplay copies them onto the buttons, while the two click listeners read the fields
	 * themselves.
	 */
	private Boolean btnPreviousDisabled = true, btnNextDisabled = true;

	private float abilitiesScrollPanelHeight = 0f, ccScrollY = 0f;

	/**
	 * Selection and scroll state handed to each new SkillListView. Because of it, recreating slv
	 * and cslv in populateSkillsList keeps the chosen skill and the list position.
	 */
	private SelectedItem slvsi = new SelectedItem(), cslvsi = new SelectedItem();

	/**
	 * fullScreen mirrors the desktop setting. The old screen size is read from settings at
	 * construction and is what setFullScreen restores when leaving full screen; -1 means it has
	 * not been read yet.
	 */
	Boolean fullScreen = false;
	int oldScreenWidth = -1, oldScreenHeight = -1;

	/**
	 * Combat UI scale setting, used only for the desktop text scale of the attribute preview.
	 */
	private float universalScale = 1f;

	/**
	 * Character being edited and its index in characters. -1 means none has been chosen yet,
	 * because moveToNextCharacter increments the index before reading it.
	 */
	CharacterRenderer currentCharacter = null;
	int currentCharacterIndex = -1;

	/**
	 * Phone layout setting. It tightens spacing and shrinks or enlarges fonts on several panels.
	 */
	private Boolean phoneMode = false;

	/**
	 * Stage the dialog was last shown on.
	 */
	Stage myStage;
	/**
	 * Most recent portrait table built by getPortraitTable, for the header, appearance or summary
	 * page.
	 */
	Table ptTable = null;
	/**
	 * Clerk portrait for the welcome page, loaded on first use and freed in dispose.
	 */
	Texture clerkTX = null;


	/**
	 * Dialog widget, rebuilt from scratch by each setSize call.
	 */
	private Dialog myDialog;

	/**
	 * alv lists abilities the character may still take. calv lists the character's own abilities
	 * merged with pending ones. populateAbilityList recreates both.
	 */
	AbilityListView alv = null, calv = null;
	/**
	 * Filter and sort state for alv and calv. rememberAbilitiesFiltering captures it from
	 * AbilityListView's static fields, and populateAbilityList passes it back when it recreates
	 * the views, so a rebuild keeps the user's toggles.
	 */
	Boolean ALVDefenseToggle = true, ALVOffenseToggle = true, ALVSupportToggle = true;
	AbilityListView.sortTypes ALVSorting = AbilityListView.sortTypes.ALPHA;
	Boolean ALVSortReverse = false;
	Boolean CALVDefenseToggle = true, CALVOffenseToggle = true, CALVSupportToggle = true;
	AbilityListView.sortTypes CALVSorting = AbilityListView.sortTypes.ALPHA;
	Boolean CALVSortReverse = false;

	/**
	 * slv lists skills that may be added; cslv lists the character's skills plus those added this
	 * session. populateSkillsList rebuilds both.
	 */
	SkillListView slv = null, cslv = null;
	/**
	 * Skill-list counterpart of the ability filter copies, with an extra armor toggle. It is
	 * captured by rememberSkillsFiltering and passed to new SkillListViews.
	 */
	Boolean SLVDefenseToggle = true, SLVOffenseToggle = true, SLVSupportToggle = true, SLVArmorToggle = true;
	SkillListView.sortTypes SLVSorting = SkillListView.sortTypes.ALPHA;
	Boolean SLVSortReverse = false;
	Boolean CSLVDefenseToggle = true, CSLVOffenseToggle = true, CSLVSupportToggle = true, CSLVArmorToggle = true;
	SkillListView.sortTypes CSLVSorting = SkillListView.sortTypes.ALPHA;
	Boolean CSLVSortReverse = false;

	ScrollPane panelControls;
	/**
	 * Vertical-only scroll pane around innerTable, used by the appearance and attribute pages.
	 * drawFarewellPanel swaps in a new pane around its own content, and setSize makes a fresh one.
	 */
	ScrollPane panelView;
	/**
	 * Last scroll offsets of panelView, recorded by the listeners added in drawCreateCharacter and
	 * drawAttributesPanel.
	 */
	float panelScrollX, panelScrollY;


	/**
	 * Fraction of the left and right list scrolled per step while an arrow is held. setScrollRates
	 * recomputes both after every redraw.
	 */
	public float scrollRateLeft = .25f, scrollRateRight = .25f;




	/**
	 * Set by page changes, showAndCenter, setTooltip and setFullScreen. The next update call then
	 * rebuilds the display, and refreshDisplay clears the flag.
	 */
	public Boolean needRefesh = false;
	/**
	 * Page shown. The constructor's argument is replaced by whatever moveToNextCharacter picks.
	 */
	public panels currentPanel = null;

	/**
	 * Footer hint text. drawFooter assigns a fresh text for every page on each redraw.
	 */
	String tooltip_text = "";
	float tooltipX, tooltipY;

	/**
	 * Content table of panelView. The appearance and attribute pages empty it and put their
	 * control grid inside.
	 */
	Table innerTable = new Table();

	/**
	 * The attribute and add buttons are created once, and initialButtonSetup attaches their
	 * listeners. The panels then place these same widgets into new tables on every redraw.
	 */
	final ImageButton btnSTRPlus = new ImageButton(uiSkin, "plus-button");
	final ImageButton btnSTRMinus = new ImageButton(uiSkin, "minus-button");
	final ImageButton btnCONPlus = new ImageButton(uiSkin, "plus-button");
	final ImageButton btnCONMinus = new ImageButton(uiSkin, "minus-button");
	final ImageButton btnINTPlus = new ImageButton(uiSkin, "plus-button");
	final ImageButton btnINTMinus = new ImageButton(uiSkin, "minus-button");
	final ImageButton btnDEXPlus = new ImageButton(uiSkin, "plus-button");
	final ImageButton btnDEXMinus = new ImageButton(uiSkin, "minus-button");
	final ImageButton btnCHRPlus = new ImageButton(uiSkin, "plus-button");
	final ImageButton btnCHRMinus = new ImageButton(uiSkin, "minus-button");
	final ImageButton btnFORPlus = new ImageButton(uiSkin, "plus-button");
	final ImageButton btnFORMinus = new ImageButton(uiSkin, "minus-button");
	final ImageButton btnAddAbility = new ImageButton(uiSkin, "right-button");
	final ImageButton btnAddSkill = new ImageButton(uiSkin, "right-button");

	/**
	 * Toggles desktop full screen. It is shown in the header only while creating a character on
	 * desktop.
	 */
	final Button fullScreenButton = new Button(uiSkin, "full_screen");

	/**
	 * Footer and shuffle buttons. The labels change with the page (Next, Do it!, Finish, Exit),
	 * and setupButtons or nextPage set them back.
	 */
	final TextButton
		btnNext = new TextButton("Next", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize()),
		btnPrevious = new TextButton("Previous", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize()),
		btnShuffle = new TextButton("Shuffle", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize()),
		btnShuffleName = new TextButton("Random", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());

	/**
	 * Gender toggles on the welcome page. Their checked state decides whether drawFooter enables
	 * Next there.
	 */
	final ImageButton btnMale = new ImageButton(uiSkin, "male-toggle");
	final ImageButton btnFemale = new ImageButton(uiSkin, "female-toggle");

	/**
	 * Attribute points added this session but not yet committed, one counter per attribute.
	 * attributePtsLeft plus attributePtsUsed equals the pool copied from stats when the character
	 * was chosen.
	 */
	private int
		strPts = 0,
		intPts = 0,
		conPts = 0,
		dexPts = 0,
		chrPts = 0,
		forPts = 0,
		attributePtsLeft = 0,
		attributePtsUsed = 0;

	/**
	 * Abilities chosen but not yet committed, each with the factor it is raised to. comitPoints
	 * charges for them and adds them.
	 */
	private ArrayList<AbilityPointer>
		abilitiesAdded = new ArrayList<>();

	/**
	 * Pending skills per pool, stored as UIDs joined with ';' and empty when there are none. A UID
	 * repeats once per extra instance, and comitPoints splits the string to add each one.
	 */
	private String
		anySkillsAdded = "",
		defenseSkillsAdded = "",
		offenseSkillsAdded = "",
		supportSkillsAdded = "",
		armorSkillsAdded = "";

	/**
	 * Left and used counters for each point pool. Left starts from the character's stats in
	 * moveToNextCharacter and shrinks as items are added. The pages enable Next or the add buttons
	 * from these values.
	 */
	private int
		abilityPtsLeft = 0,
		abilityPtsUsed = 0,
		offenseSkillPtsLeft = 0,
		offenseSkillPtsUsed = 0,
		defenseSkillPtsLeft = 0,
		defenseSkillPtsUsed = 0,
		supportSkillPtsLeft = 0,
		supportSkillPtsUsed = 0,
		armorSkillPtsLeft = 0,
		armorSkillPtsUsed = 0,
		anySkillPtsLeft = 0,
		anySkillPtsUsed = 0;

	/**
	 * genderSelected is "Male", "Female" or empty before a choice, and drawHeader and nextPage
	 * compare against these exact strings. nameSelected is what NAME_CHARACTER's Next writes to
	 * the character.
	 */
	private String
		genderSelected = "",
		nameSelected = "";

	/**
	 * Race passed together with the gender to the body parameters whenever a body is built.
	 */
	private CharacterStats.raceTypes
		raceSelected = CharacterStats.raceTypes.NONE;

	/**
	 * Face area shown on the appearance page. It is reset to SJE when the page is entered from the
	 * race page.
	 */
	private faceAreas currentFaceArea = faceAreas.SJE;

	/**
	 * Toggles that switch the appearance page between its three control groups.
	 */
	TextButton
		btnFaceAreaSJE = new TextButton("Skin/Jaw/Ears", uiSkin, "medium-toggle"),
		btnFaceAreaENM = new TextButton("Eyes/Nose/Mouth", uiSkin, "medium-toggle"),
		btnFaceAreaHAIR = new TextButton("Hair/Voice", uiSkin, "medium-toggle");

	/**
	 * bodyParam holds the appearance being edited. originalBodyParam is a copy taken when a
	 * facelift starts, and it is restored if the facelift is cancelled.
	 */
	BodyLoader.BodyParameter
		bodyParam = new BodyLoader.BodyParameter(),
		originalBodyParam = new BodyLoader.BodyParameter();


	/**
	 * The labels, sliders and buttons of the appearance page are created in
	 * setupCreateCharacterControls. tooltipLabel lives in the footer, and titleLabel is rebuilt by
	 * each header or summary.
	 */
	Label
		titleLabel,
		tooltipLabel = new Label(tooltip_text, uiSkin, "simple-bold-italic"),

		voiceLabel,
		skinColorLabel,
		hairColorLabel,
		hairLabel,
		facialHairLabel,

		eyesColorLabel,
		eyesLabel,
		eyebrowsColorLabel,
		eyebrowsLabel,
		mouthColorLabel,
		mouthLabel,

		noseLabel,
		jawLabel,
		earsLabel,
		heightLabel,
		thicknessLabel;


	/**
	 * For part and most color sliders, the value is a one-based position into a bodyParam choice
	 * array. The eye color, height, thickness and voice sliders hold the value itself.
	 */
	Slider  voiceSlider,
		skinColorSlider,
		hairColorSlider,
		hairSlider,
		facialHairSlider,

		eyesColorSlider,
		eyesSlider,
		eyebrowsColorSlider,
		eyebrowsSlider,
		mouthColorSlider,
		mouthSlider,

		noseSlider,
		jawSlider,
		earsSlider,
		heightSlider,
		thicknessSlider;

	/**
	 * Minus and plus buttons step a choice index or value within its range. Up and down buttons
	 * move a face part's vertical offset between bodyParam's min and max.
	 */
	ImageButton btnVoicePlay, btnVoiceMinus, btnVoicePlus,

	btnSkinColorMinus, btnSkinColorPlus,

	btnHairColorMinus, btnHairColorPlus,
	btnHairMinus, btnHairPlus, btnHairUp, btnHairDown,
	btnFacialHairMinus, btnFacialHairPlus, btnFacialHairUp, btnFacialHairDown,

	btnEyesColorMinus, btnEyesColorPlus,
	btnEyesMinus, btnEyesPlus, btnEyesUp, btnEyesDown,
	btnEyebrowsColorMinus, btnEyebrowsColorPlus,
	btnEyebrowsMinus, btnEyebrowsPlus, btnEyebrowsUp, btnEyebrowsDown,
	btnMouthColorMinus, btnMouthColorPlus,
	btnMouthMinus, btnMouthPlus, btnMouthUp, btnMouthDown,
	btnNoseMinus, btnNosePlus, btnNoseUp, btnNoseDown,
	btnJawMinus, btnJawPlus, btnJawUp, btnJawDown,
	btnEarsMinus, btnEarsPlus, btnEarsUp, btnEarsDown,

	btnHeightMinus, btnHeightPlus,
	btnThicknessMinus, btnThicknessPlus;

	Boolean characterControlsSetup = false;
	/**
	 * While noControlUpdating is true, the slider listeners ignore changes. This lets
	 * drawCreateCharacter call setValue to match the sliders to bodyParam without the ChangeEvent
	 * that setValue fires writing values back or starting another redraw. doingFacelift marks a
	 * change to an existing character's look: Previous becomes Cancel, Next becomes Do it!, and
	 * Cancel restores originalBodyParam.
	 */
	Boolean noControlUpdating = false;
	Boolean doingFacelift = false;

	/**
	 * Renaming only. oldName is put back if the rename is cancelled.
	 */
	Boolean renamingCharacter = false;
	String oldName = "";

	/**
	 * Background image of the congratulations page.
	 */
	TextureRegion levelBackTR;
	TextureRegion moneyIcon;

	/**
	 * Needs a non-empty list: with none, it only raises needToClose and returns before the dialog
	 * exists, so the owner must check needToCloseDialog before showing. Otherwise the order
	 * matters. setSize builds the dialog, moveToNextCharacter chooses the character and its first
	 * page, and the new-character reset needs that character. Listeners are attached once here,
	 * which init does not repeat. The footer and content are built last.
	 */
	public UpgradeWindow(float x, float y, float width, float height, float scale, ArrayList<CharacterRenderer> characters, Library library, panels currentPanel, Boolean creatingCharacter, Boolean doingFacelift, Boolean renamingCharacter) {
		Log.i(TAG, "create UpgradeWindow (scale:" + scale + ")");

		this.x = x;
		this.y = y;

		this.characters = characters;
		this.library = library;
		this.currentPanel = currentPanel;
		this.creatingCharacter = creatingCharacter;
		this.doingFacelift = doingFacelift;
		this.renamingCharacter = renamingCharacter;

		// Both settings come back untyped and are cast to their types.
		universalScale = (float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT);
		phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);

		if (characters.size() == 0) {
			needToClose = true;
			return;
		}

		// Must run before anything touches myDialog, panelView or the pixel sizes.
		setSize(width, height, scale);

		// Reads the saved full-screen flag and window size so that setFullScreen can later return
		// to this windowed size.
		Boolean b = (Boolean) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN);
		fullScreen = b.booleanValue();
		fullScreenButton.setChecked(fullScreen);

		oldScreenHeight = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT);
		oldScreenWidth = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH);
		Log.i(TAG, "old screen h x w => " + oldScreenHeight + " x " + oldScreenWidth);

		// Chooses the first character that has points or needs work, resets the pending counters
		// and sets currentPanel, replacing the panel passed in.
		moveToNextCharacter();

		// A new character starts at the gender page with reset attributes and a pool of 8
		// attribute points. changeBody(true) builds a first body from bodyParam with random facial
		// offsets.
		if (creatingCharacter) {
			this.currentPanel = panels.WELCOME_NEW_CHARACTER;
			currentCharacter.stats.resetAttributes(true);
			nameSelected = currentCharacter.stats.getCharacterName();
			currentCharacter.stats.numAttributePoints = 8;
			changeBody(true);
		}

		// moveToNextCharacter leaves currentCharacter null when every character was skipped.
		if (currentCharacter == null) {
			needToClose = true;
		}

		levelBackTR = library.getUITR("award");

		// Adds every button listener. This is done only in the constructor because the buttons are
		// final fields reused by init, and adding new listener instances again would run each
		// handler twice per click.
		initialButtonSetup();

		// setupButtons raises the button fonts to 1.5 times scale and applies the facelift or
		// rename labels, after setSize had set 1.25. For a facelift, the appearance widgets must
		// exist before that page is first drawn.
		setupButtons();
		createFooter();
		if (doingFacelift) {
			setupCreateCharacterControls();
		}

		myDialog.setPosition(x, y);
		Log.i(TAG, "windowX=" + myDialog.getX() + " windowY=" + myDialog.getY());

		// preLoadPage sets the skill list filters before refreshDisplay draws the first page.
		preLoadPage();
		refreshDisplay();

		// Asks for a frame in case continuous rendering is off.
		Gdx.graphics.requestRendering();
	}

	/**
	 * Reuses this instance for a new session. It resets the flags, the full-screen state and the
	 * character position, then repeats the constructor's steps except initialButtonSetup, because
	 * the listeners added at construction still serve. Pending points are not reset here because
	 * moveToNextCharacter resets them for the chosen character.
	 */
	public void init(
		float x, float y, float width, float height, float scale,
		ArrayList<CharacterRenderer> characters, Library library,
		panels currentPanel, Boolean creatingCharacter, Boolean doingFacelift, Boolean renamingCharacter) {
		Log.i(TAG, "initializing UpgradeWindow (scale:" + scale + ")");

		this.x = x;
		this.y = y;

		this.characters = characters;
		this.library = library;
		this.currentPanel = currentPanel;
		this.creatingCharacter = creatingCharacter;
		this.doingFacelift = doingFacelift;
		this.renamingCharacter = renamingCharacter;
		// Visibility, close and set-up flags return to a fresh state, so leftovers from the
		// previous session don't close or hide the new one.
		visible = true;
		needToClose = false;
		setUp = false;

		// Overwritten again by moveToNextCharacter from the new character's pools.
		skipAttributes = false;
		skipAbilities = false;
		skipArmorSkill = false;
		skipAnySkill = false;
		skipOffenseSkill = false;
		skipDefenseSkill = false;
		skipSupportSkill = false;

		showCharDialog = false;

		btnPreviousDisabled = true;
		btnNextDisabled = true;

		abilitiesScrollPanelHeight = 0f;

		ccScrollY = 0f;

		oldScreenWidth = -1;
		oldScreenHeight = -1;


		// -1 so that moveToNextCharacter's increment starts at the first character.
		currentCharacterIndex = -1;
		currentCharacter = null;

		phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);

		if (characters.size() == 0) {
			needToClose = true;
			return;
		}

		setSize(width, height, scale);

		Boolean b = (Boolean) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN);
		fullScreen = b.booleanValue();
		fullScreenButton.setChecked(fullScreen);

		oldScreenHeight = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_HEIGHT);
		oldScreenWidth = (int) ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.DESKTOP_SCREEN_WIDTH);
		Log.i(TAG, "old screen h x w => " + oldScreenHeight + " x " + oldScreenWidth);

		moveToNextCharacter();
		if (creatingCharacter) {
			this.currentPanel = panels.WELCOME_NEW_CHARACTER;
			currentCharacter.stats.resetAttributes(true);
			nameSelected = currentCharacter.stats.getCharacterName();
			currentCharacter.stats.numAttributePoints = 8;
			changeBody(true);
		}

		if (currentCharacter == null) {
			needToClose = true;
		}

		// Kept so that cancelling a rename can put the name back.
		if (renamingCharacter) {
			oldName = currentCharacter.stats.getCharacterName();
		}

		levelBackTR = library.getUITR("award");

		setupButtons();
		createFooter();
		if (doingFacelift) {
			setupCreateCharacterControls();
		}

		myDialog.setPosition(x, y);
		Log.i(TAG, "windowX=" + myDialog.getX() + " windowY=" + myDialog.getY());

		preLoadPage();
		refreshDisplay();

		Gdx.graphics.requestRendering();
	}

	@Override
	public void dispose() {
		// The skin is shared through the library, so it is freed only when the library's
		// UISKIN_LOAD flag says so. The list views and the clerk texture belong to this window.
		if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD) uiSkin.dispose();
		if (alv != null) alv.dispose();
		if (calv != null) calv.dispose();
		if (racelv != null) racelv.dispose();

		if (slv != null) slv.dispose();
		if (cslv != null) cslv.dispose();

		if (classlv != null) classlv.dispose();

		if (clerkTX != null) clerkTX.dispose();
	};
    /**
     * Identifies which pending counter changeAttributePoints adjusts.
     */
    public enum attributes {STRENGTH, CONSTITUTION, INTELLIGENCE, DEXTERITY, CHARISMA, FORTITUDE}

    /**
     * public void setSize(float width, float height, float scale)
     *
     * Rebuilds the dialog for the given size and scale, picks the scroll pane styles, recalculates the
     * sizing variables, creates the panel scroll pane and rescales the button text.
     *
     * @param width float
     * @param height float
     * @param scale float
     */
    public void setSize(float width, float height, float scale)
    {
        // Set our local parameters
        this.w =  width;
        this.h = height;
        this.dialogH = height;
        this.dialogW = width;
        this.scale = scale;
        // The old dialog is dropped and a new one is made. Its title, content and button tables
        // start empty and must be rebuilt, and the new dialog must be placed and shown again after
        // a resize.
        this.myDialog = null;

        // Create the dialog
        this.myDialog = new Dialog("", uiSkin, "dialog-blackback") {
            // Overriding the preferred size makes table layout keep the dialog at exactly dialogW
            // by dialogH instead of sizing it to its content.
            public float getPrefWidth () {
                return dialogW;
            }
            public float getPrefHeight () {
                return dialogH;
            }
        };

        // Handle scroll pane styles
        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy-large";
        // Two cases get the smaller fancy scroll styles: desktop windows up to 2200 px wide, and
        // non-desktop, non-phone layouts below scale 0.75. Everything else keeps the large styles.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200)
            {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            if (!phoneMode && (scale < 0.75f))
            {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }

        // Calculate new sizing variables
        gap = (int)(30.0f * this.scale);
        // Sizes scale linearly and are truncated. At scale 0.5, gap is 15, buttonSize 48,
        // valueWidth 50, medGap 10, smallGap 5, iconSize 43 and frameSize 37.
        buttonSize = (int)(96.0f * this.scale);
        valueWidth = (int)(100.0f * this.scale);
        smallGap = (int)(10.0f * this.scale);
        medGap = (int)(20.0f * this.scale);
        frameSize = (int)(74.0f * this.scale);
        iconSize = (int)(86.0f * this.scale);
        smallIconSize = (int)(48.0f * this.scale);
        smallButtonSize = (int)(32.0f * this.scale);

        // Create the panel scroll pane around the inner table
        panelView = new ScrollPane(innerTable, uiSkin, this.vScrollPaneStyle);
        // Scroll bars stay visible and knobs keep a fixed size. setScrollingDisabled(true, false)
        // blocks horizontal scrolling and allows vertical scrolling.
        panelView.setFadeScrollBars(false);
        panelView.setVariableSizeKnobs(false);
        panelView.setScrollingDisabled(true, false);

        // Size the dialog
        myDialog.setHeight(height);
        myDialog.setWidth(width);

        // Adjust the buttons text
        if (btnNext != null) {
            // These 1.25 scales are replaced by 1.5 when setupButtons runs afterwards in the
            // constructor and in init.
            btnNext.getLabel().setFontScale(this.scale * 1.25f);
        }
        if (btnPrevious != null) {
            btnPrevious.getLabel().setFontScale(this.scale * 1.25f);
        }
        if (btnShuffle != null) {
            btnShuffle.getLabel().setFontScale(this.scale * 1.25f);
        }
        if (btnShuffleName != null) {
            btnShuffleName.getLabel().setFontScale(this.scale * 1.25f);
        }
    }
        
    // Get current width
    public float getWidth()
    {
        // Returns the width given to the last setSize call, which every panel divides up.
        return(w);
    }

    // Rescale the button text and relabel the navigation buttons for a facelift or rename
    public void setupButtons() {
        // Adjust the buttons text
        if (btnNext != null) {
            btnNext.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnPrevious != null) {
            btnPrevious.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnShuffle != null) {
            btnShuffle.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnShuffleName != null) {
            btnShuffleName.getLabel().setFontScale(this.scale * 1.5f);
        }
        // The labels are switched for a facelift or rename, and set back to Previous and Next
        // otherwise. Previous is made visible again in both cases.
        btnPrevious.setVisible(true);
        if (doingFacelift || renamingCharacter) {
            btnPrevious.getLabel().setText("Cancel");
            btnNext.getLabel().setText("Do it!");
        } else {
            btnNext.setText("Next");
            btnPrevious.setText("Previous");
        }
    }

    // Setup button handlers and initialization.
    public void initialButtonSetup()
    {
        // The next button moves to the next page
        btnNext.addListener(new ClickListener() {

            public void clicked(InputEvent event, float x, float y) {
                // Dont' do much if the next button has been disabled
                if (!btnNextDisabled) {
                    tooltip_text = "";
                    Log.i("UpgradeWindow", "Clicked Next");
                    library.playSound("open");
                    // nextPage only changes state and sets needRefesh. The visible page changes on
                    // the next update call.
                    nextPage();
                }
            }
        });
        btnPrevious.addListener(new ClickListener() {

            public void clicked(InputEvent event, float x, float y) {
                // Don't do much if the previous button has been disabled
                if (!btnPreviousDisabled) {
                    tooltip_text = "";
                    Log.i("UpgradeWindow", "Clicked Previous");
                    library.playSound("open");
                    // Like Next, this only changes state. The redraw waits for update.
                    previousPage();
                }
            }
        });

        fullScreenButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Flips the stored flag, keeps the button's checked look in step, then applies the
                // mode. Off desktop, setFullScreen does nothing, but the flag still flips.
                library.playSound("buttonClick");
                Log.i("UpgradeWindow", "fullScreenButton.clicked(" + !fullScreen + ")", false);
                fullScreen = !fullScreen;
                fullScreenButton.setChecked(fullScreen);
                setFullScreen(fullScreen);
            }
        });

        btnShuffle.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                // Randomize the body parts
                library.playSound("click3");
                // randomize draws new parts for the chosen gender and race. changeBody(true)
                // rebuilds the body with new facial offsets. Skin and hair are then reapplied so
                // colors, swap textures and ear hiding match the new parts before the redraw.
                bodyParam.randomize(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), genderSelected, raceSelected);
                changeBody(true);
                changeBodyPart("skin");
                changeBodyPart("hair");
                refreshDisplay();
            }
        });

        btnShuffleName.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                // Ramdonize the player's name
                library.playSound("click3");
                // Picks a random name for the character's gender. nameSelected must follow it,
                // because NAME_CHARACTER's Next writes nameSelected to the character.
                String newName = library.getRandomCharacterName(currentCharacter.stats.gender);
                currentCharacter.stats.setCharacterName(newName, currentCharacter.getId().toString());
                nameSelected = newName;
                refreshDisplay();
            }
        });

        // Adjust the buttons text
        if (btnNext != null) {
            btnNext.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnPrevious != null) {
            btnPrevious.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnShuffle != null) {
            btnShuffle.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (btnShuffleName != null) {
            btnShuffleName.getLabel().setFontScale(this.scale * 1.5f);
        }
        if (doingFacelift || renamingCharacter) {
            btnPrevious.getLabel().setText("Cancel");
            btnNext.getLabel().setText("Do it!");
        }

        // This button allows one to decrement their strength
        btnSTRMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked STR Minus");
                changeAttributePoints(attributes.STRENGTH, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their strength with unallocated attributes
        btnSTRPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked STR Plus");
                changeAttributePoints(attributes.STRENGTH, 1);
                refreshDisplay();
            }
        });

        // This button allows one to decrement their Intelligence
        btnINTMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked INT Minus");
                changeAttributePoints(attributes.INTELLIGENCE, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their Intelligence with unallocated attributes
        btnINTPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked INT Plus");
                changeAttributePoints(attributes.INTELLIGENCE, 1);
                refreshDisplay();
            }
        });

        // This button allows one to decrement their Constitution
        btnCONMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked CON Minus");
                changeAttributePoints(attributes.CONSTITUTION, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their Constitution with unallocated attributes
        btnCONPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked CON Plus");
                changeAttributePoints(attributes.CONSTITUTION, 1);
                refreshDisplay();
            }
        });

        // This button allows one to decrement their Dexterity
        btnDEXMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked DEX Minus");
                changeAttributePoints(attributes.DEXTERITY, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their Dexterity with unallocated attributes
        btnDEXPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked DEX Plus");
                changeAttributePoints(attributes.DEXTERITY, 1);
                refreshDisplay();
            }
        });

        // This button allows one to decrement their Charisma
        btnCHRMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked CHR Minus");
                changeAttributePoints(attributes.CHARISMA, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their Charisma with unallocated attributes
        btnCHRPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked CHR Plus");
                changeAttributePoints(attributes.CHARISMA, 1);
                refreshDisplay();
            }
        });

        // This button allows one to decrement their Fortitude
        btnFORMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked FOR Minus");
                changeAttributePoints(attributes.FORTITUDE, -1);
                refreshDisplay();
            }
        });

        // This button allows one to increment their Fortitude with unallocated attributes
        btnFORPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked FOR Plus");
                changeAttributePoints(attributes.FORTITUDE, 1);
                refreshDisplay();
            }
        });

        // This button adds the selected ability to the character
        btnAddAbility.addListener(new ClickListener() {
            @Override
            // The display rebuild resets both ability list views, so their scroll positions are remembered
            // and restored afterwards.
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked ADD Ability");
                float oldAlv, oldCalv;

                // Get the old positions the list views are currently scrolled to
                oldAlv = alv.getScrollbar();
                oldCalv = calv.getScrollbar();

                // Add the ability to the character
                addAbility(alv.si.selectedId);
                // Clearing the selection resets the cost box and turns the add button off on the
                // redraw. The next step of the same ability must be picked again.
                alv.si.selectedId = "";

                // Refresh the list views
                refreshDisplay();

                // And restore the scroll positions
                alv.setScrollbar(oldAlv);
                calv.setScrollbar(oldCalv);
            }
        });



        // This button adds the selected skill to the character
        btnAddSkill.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked ADD Skill");
                // With nothing selected, the click does nothing and nothing is redrawn.
                if (slv.si.selectedId.equals("")) {
                    return;
                }

                // Get the current skill instances and the max the skill can be assigned and check it
                Skill gotSkill = library.getSkillFromLibrary(slv.si.selectedId);
                // reUseMax is the number of extra copies allowed, so the cap is reUseMax + 1
                // instances: reUseMax 0 allows one copy and reUseMax 2 allows three. This count
                // covers committed instances only, so copies added this session are not included.
                int numSkillInstances = currentCharacter.stats.countSkillInstances(gotSkill.UID);
                if (numSkillInstances < (gotSkill.reUseMax + 1)) {
                    // We can add the skill, so lets safely do it!
                    addSkill(slv.si.selectedId);
                }

                // Check to see if we need to reset the skill instance selected.
                numSkillInstances = cslv.countSkillInstances(cslv.skills, gotSkill.UID);
                // This recount uses cslv.skills, which also holds copies added this session. Once
                // it reaches the cap, the selection is cleared so the add button turns off.
                // Example: reUseMax 1 with one committed copy and one just added gives 2, which
                // reaches 1 + 1.
                if (numSkillInstances >= (gotSkill.reUseMax + 1)) {
                    slv.si.selectedId = "";
                }

                refreshDisplay();
            }
        });

        // This button selects the male gender
        btnMale.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked Male Button");
                library.playSound("click3");
                // The exact string "Male" or "Female" is later compared by drawHeader, passed to
                // the body parameters, and checked by nextPage, where an empty value keeps the
                // page from being left.
                genderSelected = "Male";
                btnMale.setChecked(true);
                btnFemale.setChecked(false);
                // Next becomes usable once a gender is chosen. On each redraw, drawFooter derives
                // the same from the toggles' checked state.
                btnNextDisabled = false;
                tooltip_text = "Click on the NEXT button to proceed if you are happy with your selection.";
                refreshDisplay();
            }
        });

        // This button selects the female gender
        btnFemale.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Log.i("UpgradeWindow", "Clicked Female Button");
                library.playSound("click3");
                genderSelected = "Female";
                btnMale.setChecked(false);
                btnFemale.setChecked(true);
                btnNextDisabled = false;
                tooltip_text = "Click on the NEXT button to proceed if you are happy with your selection.";
                refreshDisplay();
            }
        });

    }

    // Whether the dialog is visible
    public Boolean isVisible()
    {
        return(visible);
    }

    // Close the dialog
    public void closeDialog()
    {
        visible = false;
        // Also clears needToClose, so the owner's close check does not fire again for a dialog
        // that is already hidden.
        needToClose = false;
    }

    // Set the scrollbar
    public void setScrollbar(float position)
    {
        // Depending on the screen type being displayed, we need to call the correct list view to set it's scroll position
        if (currentPanel.toString().startsWith("SKILLS")) {
            if (mouseX < (w * 0.5f)) {
                if (slv != null) {
                    slv.setScrollbar(position);
                }
            } else {
                if (cslv != null) {
                    cslv.setScrollbar(position);
                }
            }
        } else {
            if (currentPanel == panels.ABILITIES) {
                if (mouseX < (w * 0.5f)) {
                    if (alv != null) {
                        alv.setScrollbar(position);
                    }
                } else {
                    if (calv != null) {
                        calv.setScrollbar(position);
                    }
                }
            } else {
                if (currentPanel == panels.SELECT_RACE) {
                    if (racelv != null) {
                        racelv.setScrollbar(position);
                    }
                } else {
                    if (currentPanel == panels.SELECT_CLASS) {
                        if (classlv != null) {
                            classlv.setScrollbar(position);
                        }
                    } else {
                        if (panelView != null) {
                            panelView.setScrollPercentY(position);
                        }
                    }
                }
            }
        }
    }

    // Return the scroll position of the list view displayed on the screen
    public float getScrollbar()
    {
        // Same as above.
        if (currentPanel.toString().startsWith("SKILLS")) {
            // Uses the same routing as setScrollbar, and returns 0 when the chosen view does not
            // exist yet.
            if (mouseX < (w * 0.5f)) {
                if (slv != null) {
                    return (slv.getScrollbar());
                }
            } else {
                if (cslv != null) {
                    return (cslv.getScrollbar());
                }
            }
        } else {
            if (currentPanel == panels.ABILITIES) {
                if (mouseX < (w * 0.5f)) {
                    if (alv != null) {
                        return (alv.getScrollbar());
                    }
                } else {
                    if (calv != null) {
                        return (calv.getScrollbar());
                    }
                }
            } else {
                if (currentPanel == panels.SELECT_RACE) {
                    if (racelv != null) {
                        return (racelv.getScrollbar());
                    }
                } else {
                    if (currentPanel == panels.SELECT_CLASS) {
                        if (classlv != null) {
                            return (classlv.getScrollbar());
                        }
                    } else {
                        // Any other panel uses the general panelView
                        if (panelView != null) {
                            return (panelView.getScrollPercentY());
                        }
                    }
                }
            }
        }

        return(0.0f);
    }

    // Toggle full screen
    public void setFullScreen(Boolean fullScreen)
    {
        // Depends entirely on the platform type being used
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            // Only desktop windows can switch; elsewhere the call does nothing. Leaving full
            // screen restores the size read from settings at construction, and entering it uses
            // the monitor's current display mode. The flag is saved so the next start uses it, and
            // needRefesh makes update rebuild the layout.
            this.fullScreen = fullScreen;

            // Are we going into fullscreen mode or out of it?
            Log.i("UpgradeWindow", "Setting fullscreen to " + fullScreen);
            Log.i("UpgradeWindow", "old screen h x w => " + oldScreenHeight + " x " + oldScreenWidth);
            if (!fullScreen) {
                // Turning off fullscreen: restore the old window size
                Gdx.graphics.setWindowedMode(oldScreenWidth, oldScreenHeight);
            } else {
                // Get the display mode for the current screen, and set it as full scree mode
                Graphics.DisplayMode dm = Gdx.graphics.getDisplayMode();
                Gdx.graphics.setFullscreenMode(dm);
            }
            ScreenManager.getInstance().getGameSettings().setSetting(GameSettings.settingNames.DESKTOP_FULL_SCREEN, this.fullScreen);
            ScreenManager.getInstance().getGameLoader().saveSettings();

            needRefesh = true;
        }
    }
//----------------------------------------------------------
                                    // Width of the dialog

//----------------------------------------------------------

//----------------------------------------------------------
                       // Used to scroll list left and right with arrow button held down
                      // Used to scroll list left and right with arrow button held down
                              // Portrait cell in the heading

// Panel-specific persisted data
                     // Copies of the static filter and sort settings of AbilityListView, kept
                     //  separately for the AbilityListView (alv) and the character's AbilityListView (calv).
                     // Copies of the static filter and sort settings of SkillListView, kept
                     //  separately for the SkillListView (slv) and the character's SkillListView (cslv).

//----------------------------------------------------------
                        // Only changing the appearance of an existing character
                    // Only changing the name of an existing character

//----------------------------------------------------------


//=======================================================================================

	public void update() {

	// Update button states for the current panel and redraw when one of its lists asks for it.

		Boolean renewScroller = false;

		// Called by the owner repeatedly. It rebuilds only when needRefesh is set or a visible
		// list view asked for a refresh, so most calls do nothing. The race and class pages also
		// recompute Next from the list view's current pick on every call.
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

				// A facelift offers Cancel and Do it! from the start, since no choice is required.
				if (this.doingFacelift) {
					btnPreviousDisabled = false;
					btnNextDisabled     = false;
				}

				break;

			case SELECT_CLASS:

				// Reset first and then re-enabled, so deselecting a class disables Next again.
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

				// When renaming, an empty name keeps Do it! disabled.
				if (this.renamingCharacter) {
					btnPreviousDisabled = false;
					btnNextDisabled     = nameSelected.equals("");
				}

				break;

			case SKILLS_ANY:
			case SKILLS_ARMOR:
			case SKILLS_OFFENSE:
			case SKILLS_DEFENSE:
			case SKILLS_SUPPORT:
			// NOTHING, FINALIZE and FAREWELL also land here and read slv and cslv.
			// moveToNextCharacter builds both for every character it settles on.
			default:

				if (slv.si.needRefresh || cslv.si.needRefresh)
					renewScroller = true;

				break;
		}

		// refreshDisplay clears needRefesh, so one request gives one rebuild.
		if (needRefesh || renewScroller)
			refreshDisplay();

}

//=======================================================================================

	public void preLoadPage() {

	// Set up how the skill lists are filtered for the page we are on before it is drawn.

		if (this.cslv != null)
			this.cslv.setView(SkillListView.viewTypes.ANY);

		// cslv always shows all of the character's skills, while slv is narrowed to the pool of
		// the skill page being entered. Other pages leave slv's view as it was, and either view
		// may not exist yet.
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
	// Steps per entry: abilities use five steps for each list entry, skills three, and races and
	// classes two.
	final float SCROLLING_FACTOR_SKILL   = 3.0f;
	final float SCROLLING_FACTOR_OTHER   = 2.0f;

		// 0.25 per step stays in place when a list is empty. The zero checks below also keep the
		// divisions away from a count of zero.
		scrollRateLeft  = 0.25f;
		scrollRateRight = 0.25f;

		if (currentPanel == panels.ABILITIES) {

			// Example: 20 abilities on the left give 1 / (20 × 5) = 0.01, so a full scroll takes
			// 100 steps. 4 owned abilities on the right give 0.05.
			if (alv.getNumAbilities() != 0)
				scrollRateLeft  = 1.0f / (alv.getNumAbilities() * SCROLLING_FACTOR_ABILITY);

			if (calv.getNumAbilities() != 0)
				scrollRateRight  = 1.0f / (calv.getNumAbilities() * SCROLLING_FACTOR_ABILITY);

		} else {

			if (currentPanel.toString().startsWith("SKILLS")) {

				// Example: 12 skills give 1 / 36, about 0.028 per step.
				if (slv.getNumSkills() != 0)
					scrollRateLeft  = 1.0f / (slv.getNumSkills() * SCROLLING_FACTOR_SKILL);

				if (cslv.getNumSkills() != 0)
					scrollRateRight = 1.0f / (cslv.getNumSkills() * SCROLLING_FACTOR_SKILL);
			}
			else
				if (currentPanel == panels.SELECT_RACE) {

					// The race and class pages have one list, so both sides get the same rate. Six
					// races give 1 / 12, about 0.083.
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

							// The farewell text scrolls in eighths of its length.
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

		if (this.needToClose)                                                               // Dialog is being closed
			return;
		
		// Cleared first so that update does not rebuild again on the next call. The list views'
		// own refresh requests are cleared for the same reason.
		this.needRefesh = false;

		if (calv != null)
			calv.si.needRefresh = false;

		if (slv != null)
			slv.si.needRefresh = false;

		if (cslv != null)
			cslv.si.needRefresh = false;

		// The title and content tables are emptied and refilled from scratch on every call. The
		// button table is rebuilt by drawFooter through createFooter.
		myDialog.getTitleTable().clearChildren();
		myDialog.getTitleTable().clear();

		myDialog.getContentTable().clearChildren();
		myDialog.getContentTable().clear();
		myDialog.getContentTable().setWidth(w);
		
		// Header and footer are built before the content, because the content height calculations
		// subtract the title and button table heights.
		drawHeader();
		drawFooter();

		// Copies the flags as drawFooter left them. The click listeners read the fields directly,
		// so a flag changed later in this call by a panel drawer still counts for clicks.
		btnPrevious.setDisabled(btnPreviousDisabled);
		btnNext.setDisabled(btnNextDisabled);

		switch (currentPanel) {

			case WELCOME_NEW_CHARACTER:
				drawWelcomeNewCharacter();
			break;

			case CREATE_CHARACTER:
				// Marks that a body was edited this session.
				createdNewCharacter = true;
				drawCreateCharacter();
			break;

			case SELECT_CLASS:
				drawSelectClass();

				// -1 means the list view stored no position. Otherwise the saved offsets are put
				// back on the freshly built pane, so a redraw does not jump to the top.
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
				// Captures the current static filter and sort toggles first, so that
				// populateAbilityList can pass them to the new views.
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

				// Restores the left skill list's offsets, which are kept in its SelectedItem
				// across rebuilds.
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

		// The rates depend on the list sizes that were just drawn.
		setScrollRates();
}

//=======================================================================================

	public void rememberAbilitiesFiltering() {

	// Save the sorting and filtering buttons in/out
	//

		if (this.alv != null) {
			// AbilityListView keeps its toggles in static fields shared by every instance, so the
			// alv and calv copies take the same current values. Each copy is updated only when its
			// view exists.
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
			// Same as for abilities. SkillListView also has an armor toggle.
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

		if (this.needToClose)                                                               // Dialog is being closed
			return;
		
		// Unlike refreshDisplay, this rebuilds the left list's data from the library, so entries
		// that a toggle now admits or excludes change. It does not redraw; a refresh must follow.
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

		this.myStage = stage;

		// stage.clear removes every actor on the stage, not only an earlier copy of this dialog.
		stage.clear();                                                     // Just in case, get rid of left over screens, etc

		visible = true;

		myDialog.show(stage);
	}

//=======================================================================================

	public void showAndCenter(Stage stage) {

		this.myStage = stage;

		stage.clear();                                                     // Just in case, get rid of left over screens, etc

		myDialog.show(stage);

		myDialog.center();

		// Unlike show, this leaves visible unchanged and asks update for a rebuild.
		needRefesh = true;

}

//=======================================================================================

	public void drawHeader() {

		String tips;
		Label l;

		this.myDialog.getTitleTable().setWidth(w);

		// Header text per page. The text is placed only while creating a character; the other
		// pages show the portrait, name and level instead.
		switch (this.currentPanel) {

			case ATTRIBUTES:
				// The second half of the sentence comes from the library and depends on the class.
				tips =   "I need to record, for official purposes, a description of your personal attributes ... for example, how strong you are, are you an intellectual, are you more charming that most, etc., etc.. While all ATTRIBUTES are beneficial, "
						+ library.getClassAttributeTip(this.currentCharacter.stats.classType) + ".";
				break;

			case ABILITIES:
				tips  = "Subsection C of the registration form requires that I list any special abilities that you may possess. ";
				break;

			case SKILLS_ANY:
				tips = "Subsection D requires you to list any and all special skills that you may have. ";
				
				// Level-one characters don't see the recommendation sentence.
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
				// During a facelift, the text names the character being changed.
				tips = (!doingFacelift ? "Very well then. I must now record a description of your person for any wanted poste... well, let us say 'should a description of your physical characteristics be required by the authorities'. " :
				                         "Select how you would like " + currentCharacter.stats.getCharacterName() + " to appear from now on. Sorry, no refunds if you don't like my work! ");
				break;

			case SELECT_CLASS:
				tips = "...And what would you list as your 'employment sub-speciality'? ";
				break;

			case SELECT_RACE:
				// The race page's text depends on the exact gender string "Male".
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
		// Spacers of three gaps on each side frame the header row.
		tbl.add().width((float) gap * 3);

		if (!this.creatingCharacter) {

		// This is some other page, and we're not creating a character --> we're displaying the attributes page, for example.

			float factor = this.scale;

			if (this.phoneMode)                                                        // To get more on screen for phones vs. tablet
				factor = factor * 0.75f;

			this.myDialog.getTitleTable().row();
			// A blank row two button heights tall pushes the name line down.
			this.myDialog.getTitleTable().add().height((float) buttonSize * 2.0f);
			this.myDialog.getTitleTable().row();

		// Portrait on the left, then the character's name next to its level and class, with a hint line below them

			titleLabel           = new Label(currentCharacter.stats.getCharacterName(),uiSkin,"large-green");
			// Name and level are 1.5 times the scale; phone mode reduces that scale to 75% first.
			titleLabel.setFontScale(factor * 1.5f);

			String s = "Level " + currentCharacter.stats.level + " " + UpgradeWindow.toTitleCase(currentCharacter.stats.classType.toString());
			l = new Label(s,uiSkin,"simple");
			l.setFontScale(factor * 1.5f);

			Label l2 = new Label("(tap on the portait to see current stats for the character)",uiSkin,"simple-italic");
			l2.setFontScale(factor * 1.0f);

			// The portrait is 1.5 frame sizes wide. getPortraitTable returns an empty table rather
			// than null when building the portrait fails.
			ptTable = getPortraitTable(this.frameSize * 1.5f);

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
			// The hint spans the name, spacer and level columns above it.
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

			// On desktop, the wrapped text is two gaps narrower to make room for the full-screen
			// button. With w 1600 and gap 30, that is 1420 px instead of 1480 px.
			if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
				tbl.add(l3).colspan(5).width(w - ((float) gap * 6));
				tbl.add().width((float) gap * 1);
				tbl.add(this.fullScreenButton).width(buttonSize).height(buttonSize);
			}
			else
				tbl.add(l3).colspan(5).width(w - ((float) gap * 4));
		}

		tbl.add().width((float) gap * 3);

		// The header table is pinned to the top of the title area.
		this.myDialog.getTitleTable().add(tbl).top();

	}

//==============================================================

	public void createFooter() {

	// Draw the next/back buttons, and the tooltip label between them at the bottom of the screen.

		this.myDialog.getButtonTable().clearChildren();
		// clearChildren and clear drop the previous row, so repeated calls don't stack footers.
		this.myDialog.getButtonTable().clear();

		this.myDialog.getButtonTable().row();
		this.myDialog.getButtonTable().add().height((float) gap);
		this.myDialog.getButtonTable().row();

		Table t = new Table();

		t.row().align(Align.center);
		t.add().width((float) gap);
		t.add(btnPrevious).width((float) buttonSize * 4).height((float) buttonSize * 1.25f).left();
		t.add().width((float) gap);
		// The hint fills what the two buttons and four spacers leave. With w 1600, gap 30 and
		// buttonSize 96, that is 1600 − 120 − 768 = 712 px, and 120 + 2 × 384 + 712 = 1600.
		t.add(tooltipLabel).width(w - ((float)gap * 4) - ((float) buttonSize * 8)).align(Align.center);
		t.add().width((float) gap);
		t.add(btnNext).width((float) buttonSize * 4).height((float) buttonSize * 1.25f).right();
		t.add().width((float) gap);

		// Small padding on all sides, with gap-high spacer rows above and below.
		this.myDialog.getButtonTable().add(t).pad((float) smallGap ,(float) smallGap,(float) smallGap,(float) smallGap );
		this.myDialog.getButtonTable().row();
		this.myDialog.getButtonTable().add().height((float) gap);

}

//=======================================================================================
    
    public void drawFooter() {
	
	// Rebuilds the footer each time, then sets the hint text and the two button flags per page.
	// refreshDisplay copies the flags onto the buttons right after this returns.
	createFooter();	
	
	// cases are the ordinals of the panels enum
	switch(currentPanel.ordinal()) {
		
		// 1 is CONGRATS. Only Next is offered; the following pages decide what to spend.
		case 1:
			tooltip_text = "Click on the NEXT button to proceed to spending points. ";
			btnNextDisabled = false;
			btnPreviousDisabled = true;
			break;
		// 10 is CREATE_CHARACTER. Both buttons work, and during a facelift Next reads Do it!.
		case 10:
			tooltip_text = doingFacelift ? "If you're happy with your appearance click on DO IT!"
					: "When you are happy with your appearance click on NEXT.";
			btnNextDisabled = false;
			btnPreviousDisabled = false;
			break;
                // 2 is ATTRIBUTES. A new character must spend every point before Next, which means
                // 8 at the start. On a level-up, leftover points stay in stats for later, and
                // Previous is off because it leads to the class page.
                case 2:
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
                    
		// 3 is ABILITIES, with the same rules: all points must be spent when creating, and
		// leftovers are allowed when levelling.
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
 		
		// 13 is NAME_CHARACTER. Next starts enabled, and typing in the name field re-evaluates it.
		case 13:
			btnNextDisabled = false;
                        btnPreviousDisabled = false;
			tooltip_text = "";
			if(renamingCharacter)
				tooltip_text = "If you're happy with your new name click on DO IT!";
			break;
               // 9 is WELCOME_NEW_CHARACTER. Next follows the gender toggles, and Previous stays
               // off on the first page.
               case 9:
                    btnNextDisabled = true;
                    btnPreviousDisabled = true;
                    if(btnFemale.isChecked() || btnMale.isChecked())
                        btnNextDisabled = false;
                    tooltip_text = "Select your gender and click on NEXT.";
                    break;
                    
		// 12 is SELECT_RACE. Next needs a race picked in the list view.
		case 12:
			
			tooltip_text = "Select your race then click on NEXT.";
                        
			btnNextDisabled = true;
			btnPreviousDisabled = false;
                        
			if(racelv.selectedRace != CharacterStats.raceTypes.NONE)
                            btnNextDisabled = false;
			break;

		// 11 is SELECT_CLASS. Next needs a class picked.
		case 11:
			
			tooltip_text = "Select your class then click on NEXT.";
                        
			btnNextDisabled = true;
			btnPreviousDisabled = false;
                        
			if(classlv.selectedClass != CharacterStats.classTypes.UNSPECIFIED)
                            btnNextDisabled = false;
			break;
			
		// 7 is SKILLS_SUPPORT; 5, 6 and 8 below are OFFENSE, DEFENSE and ARMOR with the same rule.
		// When creating, Next waits until the pool is empty. On a level-up, Next is always on and
		// Previous off, and unspent points remain for later.
		case 7:
			btnNextDisabled = true;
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
		// 14 is FINALIZE. Next is relabelled Finish, and nextPage puts Next back on its next call.
		case 14:
			btnNextDisabled = false;
			btnPreviousDisabled = false;
			this.btnNext.setText("Finish");
			tooltip_text = "If you are happy with your selections, click on FINISH. ";
			break;
		// 15 is FAREWELL. Previous is hidden, and setupButtons is what shows it again for a new
		// session.
		case 15:
			btnNextDisabled = false;
			btnPreviousDisabled = true;
			this.btnPrevious.setVisible(false);
			this.btnNext.setText("Exit");
			tooltip_text = "Click on EXIT to leave. ";
			break;
		// Default covers 0 (NOTHING) and 4 (SKILLS_ANY) and uses the any-skill pool.
		default:
			btnNextDisabled = true;
			btnPreviousDisabled = !creatingCharacter;
                        if(anySkillPtsLeft == 0 || !creatingCharacter)
                            btnNextDisabled = false;
			tooltip_text = "Move an available skill from the left to your list on the right. Click on NEXT to proceed. ";
			if(!creatingCharacter)
                            tooltip_text += "Any points not assigned will be saved for later.";
                        break; 
			
	}

	// The cell sizes set in createFooter decide the final layout. These direct sizes are replaced
	// when the table lays out its children.
	btnNext.setSize(buttonSize, buttonSize);
	btnPrevious.setSize(buttonSize, buttonSize);
	tooltipLabel.setText(tooltip_text);
	tooltipLabel.setAlignment(Align.center);
	tooltipLabel.setWrap(true);
	// The hint wraps within the dialog width less two gaps.
	tooltipLabel.setWidth(w - 2*gap);
	tooltipLabel.setFontScale(scale*1.5f);
	
    }

    public void drawWelcomeNewCharacter() {
        
	Log.i("UpgradeWindow","drawWelcomeNewCharacter()");
        Boolean debug = false;
	// The first page has nowhere to go back to.
	btnPreviousDisabled = true;
        
        myDialog.getTitleTable().getHeight(); 
    	myDialog.getButtonTable().getHeight();
        
        final Table body = new Table();
        if (debug) 
            body.debug();    // turn on all debug lines (table, cell, and widget)
        
        // Loaded once and kept for later visits; dispose frees it.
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
        // The portrait box is a quarter of the dialog width tall and 82% of that wide. With w
        // 1600, it is 328 × 400 px.
        body.add(clerkImg).width(w*.25f * .82f).height(w*.25f);
        body.add().width(gap);
        
        Table bodybody = new Table();
        
        
        bodybody.row();
        bodybody.add().height(gap);
        bodybody.row();
	// colspan 6 makes the message span the six cells of the gender row below it.
	bodybody.add(welcomeMessageTXT).colspan(6).width(w*.65f);
	bodybody.row();
        bodybody.add().height(gap);
	
        bodybody.row();
        bodybody.add(your_gender);
        bodybody.add().width(gap);
        bodybody.add(btnMale).width(frameSize*2).height(frameSize*2);
        bodybody.add().width(gap);
        bodybody.add(btnFemale).width(frameSize*2).height(frameSize*2);
        bodybody.add().expandX();
        
        body.add(bodybody);
        
        body.add().width(gap);
        body.row();
        body.add().height(gap);
        
        // Top padding of one button size keeps the content clear of the header.
        myDialog.getContentTable().padTop(buttonSize);   // pad top by the button size
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(body).top();
    }

    public void setupCreateCharacterControls() {
        // Builds the appearance widgets fresh and wires them to bodyParam. It is called when the
        // race page is left and when a facelift starts. Labels, sliders and part buttons are new
        // on each call, while the three face-area toggles persist and get listeners here.
        // noControlUpdating stays true until drawCreateCharacter has matched the sliders to
        // bodyParam.
        noControlUpdating=true;

        // SJE is checked first, matching currentFaceArea's starting value.
        btnFaceAreaSJE.setChecked(true);
        btnFaceAreaSJE.getLabel().setFontScale(scale*1.25f);
        btnFaceAreaENM.setChecked(false);
        btnFaceAreaENM.getLabel().setFontScale(scale*1.25f);
        btnFaceAreaHAIR.setChecked(false);
        btnFaceAreaHAIR.getLabel().setFontScale(scale*1.25f);

        btnFaceAreaSJE.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked Skin/Jaw/Ears");
                        library.playSound("click3");
                        currentFaceArea=faceAreas.SJE;
                        btnFaceAreaSJE.setChecked(true);
                        btnFaceAreaENM.setChecked(false);
                        btnFaceAreaHAIR.setChecked(false);
                        refreshDisplay();
                    }
                });
        btnFaceAreaENM.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked Eyes/Nose/Mouth");
                        library.playSound("click3");
                        currentFaceArea=faceAreas.ENM;
                        btnFaceAreaSJE.setChecked(false);
                        btnFaceAreaENM.setChecked(true);
                        btnFaceAreaHAIR.setChecked(false);
                        refreshDisplay();
                    }
                });
        btnFaceAreaHAIR.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked Hair");
                        library.playSound("click3");
                        currentFaceArea=faceAreas.HAIR;
                        btnFaceAreaSJE.setChecked(false);
                        btnFaceAreaENM.setChecked(false);
                        btnFaceAreaHAIR.setChecked(true);
                        refreshDisplay();
                    }
                });

        String styleHorizontal;

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            //on desktop, small scales use the default slider style, otherwise the large one
            Log.i("UpgradeWindow", "upgradeWindow scale=" + scale);
            // On desktop, scales below 0.9 use the default slider style and larger scales use the
            // large one.
            if(scale < .9f) {
                styleHorizontal="default-horizontal";
            } else {
                styleHorizontal="horizontal-large";
            }
        } else {
            styleHorizontal = "horizontal-large";
        }

        // Font scale for every control label.
        float smallFontScale=scale*1.5f;

        skinColorLabel = new Label("Skin Color:", uiSkin, "simple");
        skinColorLabel.setAlignment(Align.center);
        // Part and skin-color sliders run from 1 to the number of choices with step 1, and a value
        // v selects choice index v − 1. With six skin colors, slider position 4 picks
        // skinColorChoices[3].
        skinColorSlider = new Slider(1, bodyParam.skinColorChoices.length, 1, false, uiSkin,bodyParam.skinSelectorStyle);
        btnSkinColorPlus=  new ImageButton(uiSkin, "plus-button");
        btnSkinColorMinus=  new ImageButton(uiSkin, "minus-button");

        jawLabel = new Label("Jaw:", uiSkin, "simple");
        jawLabel.setAlignment(Align.center);
        jawSlider = new Slider(1, bodyParam.jawChoices.length, 1, false, uiSkin,styleHorizontal);
        btnJawPlus=  new ImageButton(uiSkin, "plus-button");
        btnJawMinus=  new ImageButton(uiSkin, "minus-button");
        btnJawUp=  new ImageButton(uiSkin, "up-button");
        btnJawDown=  new ImageButton(uiSkin, "down-button");

        thicknessLabel = new Label("Thickness:", uiSkin, "simple");
        thicknessLabel.setAlignment(Align.center);
        // The height and thickness sliders use bodyParam's own range and increment and hold the
        // value itself.
        thicknessSlider = new Slider(bodyParam.minBodyThickness, bodyParam.maxBodyThickness, bodyParam.bodyThicknessIncrement, false, uiSkin,styleHorizontal);
        btnThicknessPlus=  new ImageButton(uiSkin, "plus-button");
        btnThicknessMinus=  new ImageButton(uiSkin, "minus-button");

        heightLabel = new Label("Height:", uiSkin, "simple");
        heightLabel.setAlignment(Align.center);
        heightSlider = new Slider(bodyParam.minBodyHeight, bodyParam.maxBodyHeight, bodyParam.bodyHeightIncrement, false, uiSkin,styleHorizontal);
        btnHeightPlus=  new ImageButton(uiSkin, "plus-button");
        btnHeightMinus=  new ImageButton(uiSkin, "minus-button");

        noseLabel = new Label("Nose:", uiSkin, "simple");
        noseLabel.setAlignment(Align.center);
        noseSlider = new Slider(1, bodyParam.noseChoices.length, 1, false, uiSkin,styleHorizontal);
        btnNosePlus=  new ImageButton(uiSkin, "plus-button");
        btnNoseMinus=  new ImageButton(uiSkin, "minus-button");
        btnNoseUp=  new ImageButton(uiSkin, "up-button");
        btnNoseDown=  new ImageButton(uiSkin, "down-button");

        earsLabel = new Label("Ears:", uiSkin, "simple");
        earsLabel.setAlignment(Align.center);
        earsSlider = new Slider(1, bodyParam.earsChoices.length, 1, false, uiSkin,styleHorizontal);
        btnEarsPlus=  new ImageButton(uiSkin, "plus-button");
        btnEarsMinus=  new ImageButton(uiSkin, "minus-button");
        btnEarsUp=  new ImageButton(uiSkin, "up-button");
        btnEarsDown=  new ImageButton(uiSkin, "down-button");

        eyesLabel = new Label("Eyes:", uiSkin, "simple");
        eyesLabel.setAlignment(Align.center);
        eyesSlider = new Slider(1, bodyParam.eyesChoices.length, 1, false, uiSkin,styleHorizontal);
        btnEyesPlus=  new ImageButton(uiSkin, "plus-button");
        btnEyesMinus=  new ImageButton(uiSkin, "minus-button");
        btnEyesUp=  new ImageButton(uiSkin, "up-button");
        btnEyesDown=  new ImageButton(uiSkin, "down-button");

        eyesColorLabel = new Label("Eye Color:", uiSkin, "simple");
        eyesColorLabel.setAlignment(Align.center);
        // Eye color is a plain id from 1 to eyeColors, not an index into a choice list.
        eyesColorSlider = new Slider(1, bodyParam.eyeColors, 1, false, uiSkin,bodyParam.eyeColorSelectorStyle);
        btnEyesColorPlus=  new ImageButton(uiSkin, "plus-button");
        btnEyesColorMinus=  new ImageButton(uiSkin, "minus-button");

        mouthLabel = new Label("Mouth:", uiSkin, "simple");
        mouthLabel.setAlignment(Align.center);
        mouthSlider = new Slider(1, bodyParam.mouthChoices.length, 1, false, uiSkin,styleHorizontal);
        btnMouthPlus=  new ImageButton(uiSkin, "plus-button");
        btnMouthMinus=  new ImageButton(uiSkin, "minus-button");
        btnMouthUp=  new ImageButton(uiSkin, "up-button");
        btnMouthDown=  new ImageButton(uiSkin, "down-button");

        mouthColorLabel = new Label("Lip Color:", uiSkin, "simple");
        mouthColorLabel.setAlignment(Align.center);
        mouthColorSlider = new Slider(1, bodyParam.lipColorChoices.length, 1, false, uiSkin,bodyParam.lipColorSelectorStyle);
        btnMouthColorPlus=  new ImageButton(uiSkin, "plus-button");
        btnMouthColorMinus=  new ImageButton(uiSkin, "minus-button");

        eyebrowsLabel = new Label("Eyebrows:", uiSkin, "simple");
        eyebrowsLabel.setAlignment(Align.center);
        eyebrowsSlider = new Slider(1, bodyParam.eyebrowsChoices.length, 1, false, uiSkin,styleHorizontal);
        btnEyebrowsPlus=  new ImageButton(uiSkin, "plus-button");
        btnEyebrowsMinus=  new ImageButton(uiSkin, "minus-button");
        btnEyebrowsUp=  new ImageButton(uiSkin, "up-button");
        btnEyebrowsDown=  new ImageButton(uiSkin, "down-button");

        eyebrowsColorLabel = new Label("Eyebrow\nColor:", uiSkin, "simple");
        eyebrowsColorLabel.setAlignment(Align.center);
        // Eyebrow color shares the hair color choices and the hair color selector style.
        eyebrowsColorSlider = new Slider(1, bodyParam.hairColorChoices.length, 1, false, uiSkin,bodyParam.hairColorSelectorStyle);
        btnEyebrowsColorPlus=  new ImageButton(uiSkin, "plus-button");
        btnEyebrowsColorMinus=  new ImageButton(uiSkin, "minus-button");

        hairLabel = new Label("Hair:", uiSkin, "simple");
        hairLabel.setAlignment(Align.center);
        hairSlider = new Slider(1, bodyParam.hairChoices.length, 1, false, uiSkin,styleHorizontal);
        btnHairPlus=  new ImageButton(uiSkin, "plus-button");
        btnHairMinus=  new ImageButton(uiSkin, "minus-button");
        btnHairUp=  new ImageButton(uiSkin, "up-button");
        btnHairDown=  new ImageButton(uiSkin, "down-button");

        hairColorLabel = new Label("Hair Color:", uiSkin, "simple");
        hairColorLabel.setAlignment(Align.center);
        hairColorSlider = new Slider(1, bodyParam.hairColorChoices.length, 1, false, uiSkin,bodyParam.hairColorSelectorStyle);
        btnHairColorPlus=  new ImageButton(uiSkin, "plus-button");
        btnHairColorMinus=  new ImageButton(uiSkin, "minus-button");

        facialHairLabel = new Label("Facial Hair:", uiSkin, "simple");
        facialHairLabel.setAlignment(Align.center);
        facialHairSlider = new Slider(1, bodyParam.facialHairChoices.length, 1, false, uiSkin,styleHorizontal);
        btnFacialHairPlus=  new ImageButton(uiSkin, "plus-button");
        btnFacialHairMinus=  new ImageButton(uiSkin, "minus-button");
        btnFacialHairUp=  new ImageButton(uiSkin, "up-button");
        btnFacialHairDown=  new ImageButton(uiSkin, "down-button");

        skinColorLabel.setFontScale(smallFontScale);
        skinColorLabel.setAlignment(Align.center);

        voiceLabel = new Label("Voice Pitch:", uiSkin, "simple");
        voiceLabel.setAlignment(Align.center);
        // Voice pitch runs from 0.8 to 1.2 in steps of 0.05, which gives nine positions.
        voiceSlider = new Slider(.8f, 1.2f, .05f, false, uiSkin,styleHorizontal);
        btnVoicePlus=  new ImageButton(uiSkin, "plus-button");
        btnVoiceMinus=  new ImageButton(uiSkin, "minus-button");
        btnVoicePlay=  new ImageButton(uiSkin, "sound-button-round");

        skinColorSlider.validate();
        skinColorSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The guard skips the ChangeEvent caused by drawCreateCharacter's setValue calls.
                if(!noControlUpdating) {
                    bodyParam.skinColorIndex = (int) skinColorSlider.getValue() - 1;
                    // Choice arrays hold ids as strings, which are parsed here.
                    bodyParam.skinBaseColorID = Integer.valueOf(bodyParam.skinColorChoices[bodyParam.skinColorIndex]);
                    library.playSound("click3");
                    // changeBodyPart("skin") repaints the skin and reloads every skin-coloured
                    // texture before the redraw shows the new portrait.
                    changeBodyPart("skin");
                    refreshDisplay();
                }
            }
        });
        btnSkinColorPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Plus");
                        // Plus stops at the last choice and minus at index 0, so the index stays
                        // inside the array. The button changes bodyParam only, and the redraw
                        // moves the slider to match under the noControlUpdating guard.
                        if(bodyParam.skinColorIndex< bodyParam.skinColorChoices.length-1) {
                            bodyParam.skinColorIndex++;
                            bodyParam.skinBaseColorID = Integer.valueOf(bodyParam.skinColorChoices[bodyParam.skinColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("skin");
                            refreshDisplay();
                        }
                    }
                });
        btnSkinColorMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Minus");
                        if(bodyParam.skinColorIndex>0) {
                            bodyParam.skinColorIndex--;
                            bodyParam.skinBaseColorID = Integer.valueOf(bodyParam.skinColorChoices[bodyParam.skinColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("skin");
                            refreshDisplay();
                        }
                    }
                });

        jawLabel.setFontScale(smallFontScale);
        jawSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.jawIndex = (int) jawSlider.getValue() - 1;
                    bodyParam.jawPartID = Integer.valueOf(bodyParam.jawChoices[bodyParam.jawIndex]);
                    library.playSound("click3");
                    changeBodyPart("jaw");
                    refreshDisplay();
                }
            }
        });
        btnJawPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked jaw Plus");
                        // The index and the part id change together. The id is what changeBodyPart
                        // reads, and the index is what the slider shows.
                        if(bodyParam.jawIndex< bodyParam.jawChoices.length-1) {
                            bodyParam.jawIndex++;
                            bodyParam.jawPartID = Integer.valueOf(bodyParam.jawChoices[bodyParam.jawIndex]);
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });
        btnJawMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked jaw Minus");
                        if(bodyParam.jawIndex>0) {
                            bodyParam.jawIndex--;
                            bodyParam.jawPartID = Integer.valueOf(bodyParam.jawChoices[bodyParam.jawIndex]);
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });
        btnJawUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked jaw up");
                        // Up and down move the jaw offset by one unit, within bodyParam's min and
                        // max.
                        if(bodyParam.jawYOffset< bodyParam.maxJawYOffset) {
                            bodyParam.jawYOffset++;
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });
        btnJawDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked jaw down");
                        if(bodyParam.jawYOffset> bodyParam.minJawYOffset) {
                            bodyParam.jawYOffset--;
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });

        thicknessLabel.setFontScale(smallFontScale);
        thicknessSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    // Height and thickness use changeBodyPart("jaw") because that method copies
                    // both values onto the body whatever the part. The jaw path also reloads the
                    // nose, jaw and facial hair textures.
                    bodyParam.bodyThickness = thicknessSlider.getValue();
                    library.playSound("click3");
                    changeBodyPart("jaw");
                    refreshDisplay();
                }
            }
        });
        btnThicknessPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked thickness Plus");
                        if (bodyParam.bodyThickness < thicknessSlider.getMaxValue()) {

                            // Clamped so the last step lands on the limit. Thickness 0.95 with
                            // step 0.1 and max 1.0 gives 1.0 rather than 1.05.
                            bodyParam.bodyThickness = MathUtils.clamp(bodyParam.bodyThickness + thicknessSlider.getStepSize(), thicknessSlider.getMinValue(), thicknessSlider.getMaxValue());
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });
        btnThicknessMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked thickness Minus");
                        if (bodyParam.bodyThickness > thicknessSlider.getMinValue()) {
                            bodyParam.bodyThickness = MathUtils.clamp(bodyParam.bodyThickness - thicknessSlider.getStepSize(), thicknessSlider.getMinValue(), thicknessSlider.getMaxValue());
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });

        heightLabel.setFontScale(smallFontScale);
        heightSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.bodyHeight = heightSlider.getValue();
                    library.playSound("click3");
                    changeBodyPart("jaw");
                    refreshDisplay();
                }
            }
        });
        btnHeightPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked height Plus");
                        if (bodyParam.bodyHeight < heightSlider.getMaxValue()) {

                            bodyParam.bodyHeight = MathUtils.clamp(bodyParam.bodyHeight + heightSlider.getStepSize(), heightSlider.getMinValue(), heightSlider.getMaxValue());
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });
        btnHeightMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked height Minus");
                        if (bodyParam.bodyHeight > heightSlider.getMinValue()) {
                            bodyParam.bodyHeight = MathUtils.clamp(bodyParam.bodyHeight - heightSlider.getStepSize(), heightSlider.getMinValue(), heightSlider.getMaxValue());
                            library.playSound("click3");
                            changeBodyPart("jaw");
                            refreshDisplay();
                        }
                    }
                });

        noseLabel.setFontScale(smallFontScale);
        noseSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.noseIndex = (int) noseSlider.getValue() - 1;
                    bodyParam.nosePartID = Integer.valueOf(bodyParam.noseChoices[bodyParam.noseIndex]);
                    library.playSound("click3");
                    changeBodyPart("nose");
                    refreshDisplay();
                }
            }
        });
        btnNosePlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked nose Plus");
                        if(bodyParam.noseIndex< bodyParam.noseChoices.length-1) {
                            bodyParam.noseIndex++;
                            bodyParam.nosePartID = Integer.valueOf(bodyParam.noseChoices[bodyParam.noseIndex]);
                            library.playSound("click3");
                            changeBodyPart("nose");
                            refreshDisplay();
                        }
                    }
                });
        btnNoseMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked nose Minus");
                        if(bodyParam.noseIndex>0) {
                            bodyParam.noseIndex--;
                            bodyParam.nosePartID = Integer.valueOf(bodyParam.noseChoices[bodyParam.noseIndex]);
                            library.playSound("click3");
                            changeBodyPart("nose");
                            refreshDisplay();
                        }
                    }
                });
        btnNoseUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked nose up");
                        if(bodyParam.noseYOffset< bodyParam.maxNoseYOffset) {
                            bodyParam.noseYOffset++;
                            library.playSound("click3");
                            changeBodyPart("nose");
                            refreshDisplay();
                        }
                    }
                });
        btnNoseDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked nose down");
                        if(bodyParam.noseYOffset> bodyParam.minNoseYOffset) {
                            bodyParam.noseYOffset--;
                            library.playSound("click3");
                            changeBodyPart("nose");
                            refreshDisplay();
                        }
                    }
                });

        earsLabel.setFontScale(smallFontScale);
        earsSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.earsIndex = (int) earsSlider.getValue() - 1;
                    bodyParam.earsPartID = Integer.valueOf(bodyParam.earsChoices[bodyParam.earsIndex]);
                    library.playSound("click3");
                    changeBodyPart("ears");
                    refreshDisplay();
                }
            }
        });
        btnEarsPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked ears Plus");
                        if(bodyParam.earsIndex< bodyParam.earsChoices.length-1) {
                            bodyParam.earsIndex++;
                            bodyParam.earsPartID = Integer.valueOf(bodyParam.earsChoices[bodyParam.earsIndex]);
                            library.playSound("click3");
                            changeBodyPart("ears");
                            refreshDisplay();
                        }
                    }
                });
        btnEarsMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked ears Minus");
                        if(bodyParam.earsIndex>0) {
                            bodyParam.earsIndex--;
                            bodyParam.earsPartID = Integer.valueOf(bodyParam.earsChoices[bodyParam.earsIndex]);
                            library.playSound("click3");
                            changeBodyPart("ears");
                            refreshDisplay();
                        }
                    }
                });
        btnEarsUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked ears up");
                        if(bodyParam.earsYOffset< bodyParam.maxEarsYOffset) {
                            bodyParam.earsYOffset++;
                            library.playSound("click3");
                            changeBodyPart("ears");
                            refreshDisplay();
                        }
                    }
                });
        btnEarsDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked ears down");
                        if(bodyParam.earsYOffset> bodyParam.minEarsYOffset) {
                            bodyParam.earsYOffset--;
                            library.playSound("click3");
                            changeBodyPart("ears");
                            refreshDisplay();
                        }
                    }
                });

        eyesLabel.setFontScale(smallFontScale);
        eyesSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.eyesIndex = (int) eyesSlider.getValue() -1;
                    bodyParam.eyesPartID = Integer.valueOf(bodyParam.eyesChoices[bodyParam.eyesIndex]);
                    library.playSound("click3");
                    changeBodyPart("eyes");
                    refreshDisplay();
                }
            }
        });
        btnEyesPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyes Plus");
                        if(bodyParam.eyesIndex< bodyParam.eyesChoices.length-1) {
                            bodyParam.eyesIndex++;
                            bodyParam.eyesPartID = Integer.valueOf(bodyParam.eyesChoices[bodyParam.eyesIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });
        btnEyesMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyes Minus");
                        if(bodyParam.eyesIndex>0) {
                            bodyParam.eyesIndex--;
                            bodyParam.eyesPartID = Integer.valueOf(bodyParam.eyesChoices[bodyParam.eyesIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });
        btnEyesUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyes up");
                        if(bodyParam.eyesYOffset< bodyParam.maxEyesYOffset) {
                            bodyParam.eyesYOffset++;
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });
        btnEyesDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyes down");
                        if(bodyParam.eyesYOffset> bodyParam.minEyesYOffset) {
                            bodyParam.eyesYOffset--;
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });
        eyesColorLabel.setFontScale(smallFontScale);
        eyesColorLabel.setAlignment(Align.center);
        eyesColorSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    // The slider value is the color id itself.
                    bodyParam.eyesBaseColorID = (int) eyesColorSlider.getValue() ;
                    library.playSound("click3");
                    changeBodyPart("eyes");
                    refreshDisplay();
                }
            }
        });
        btnEyesColorPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Plus");
                        // The eye color id runs from 1 to eyeColors inclusive, the same range as
                        // its slider.
                        if(bodyParam.eyesBaseColorID< bodyParam.eyeColors) {
                            bodyParam.eyesBaseColorID++;
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });
        btnEyesColorMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Minus");
                        if(bodyParam.eyesBaseColorID>1) {
                            bodyParam.eyesBaseColorID--;
                            library.playSound("click3");
                            changeBodyPart("eyes");
                            refreshDisplay();
                        }
                    }
                });

        mouthLabel.setFontScale(smallFontScale);
        mouthSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.mouthIndex = (int) mouthSlider.getValue() - 1;
                    bodyParam.mouthPartID = Integer.valueOf(bodyParam.mouthChoices[bodyParam.mouthIndex]);
                    library.playSound("click3");
                    changeBodyPart("mouth");
                    refreshDisplay();
                }
            }
        });
        btnMouthPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked mouth Plus");
                        if(bodyParam.mouthIndex< bodyParam.mouthChoices.length-1) {
                            bodyParam.mouthIndex++;
                            bodyParam.mouthPartID = Integer.valueOf(bodyParam.mouthChoices[bodyParam.mouthIndex]);
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });
        btnMouthMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked mouth Minus");
                        if(bodyParam.mouthIndex>0) {
                            bodyParam.mouthIndex--;
                            bodyParam.mouthPartID = Integer.valueOf(bodyParam.mouthChoices[bodyParam.mouthIndex]);
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });
        btnMouthUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked mouth up");
                        if(bodyParam.mouthYOffset< bodyParam.maxMouthYOffset) {
                            bodyParam.mouthYOffset++;
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });
        btnMouthDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked mouth down");
                        if(bodyParam.mouthYOffset> bodyParam.minMouthYOffset) {
                            bodyParam.mouthYOffset--;
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });

        mouthColorLabel.setFontScale(smallFontScale);
        mouthColorLabel.setAlignment(Align.center);
        mouthColorSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    // Lip color maps through lipColorChoices, one-based like the skin color.
                    bodyParam.mouthColorIndex = (int) mouthColorSlider.getValue() - 1;
                    bodyParam.mouthBaseColorID = Integer.valueOf(bodyParam.lipColorChoices[bodyParam.mouthColorIndex]);
                    library.playSound("click3");
                    changeBodyPart("mouth");
                    refreshDisplay();
                }
            }
        });
        btnMouthColorPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Plus");
                        if(bodyParam.mouthColorIndex< bodyParam.lipColorChoices.length-1) {
                            bodyParam.mouthColorIndex++;
                            bodyParam.mouthBaseColorID = Integer.valueOf(bodyParam.lipColorChoices[bodyParam.mouthColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });
        btnMouthColorMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked skin color Minus");
                        if(bodyParam.mouthColorIndex>0) {
                            bodyParam.mouthColorIndex--;
                            bodyParam.mouthBaseColorID = Integer.valueOf(bodyParam.lipColorChoices[bodyParam.mouthColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("mouth");
                            refreshDisplay();
                        }
                    }
                });

        eyebrowsLabel.setFontScale(smallFontScale);
        eyebrowsSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.eyebrowsIndex = (int) eyebrowsSlider.getValue() - 1;
                    bodyParam.eyebrowsPartID = Integer.valueOf(bodyParam.eyebrowsChoices[bodyParam.eyebrowsIndex]);
                    library.playSound("click3");
                    changeBodyPart("eyebrows");
                    refreshDisplay();
                }
            }
        });
        btnEyebrowsPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows Plus");
                        if(bodyParam.eyebrowsIndex< bodyParam.eyebrowsChoices.length-1) {
                            bodyParam.eyebrowsIndex++;
                            bodyParam.eyebrowsPartID = Integer.valueOf(bodyParam.eyebrowsChoices[bodyParam.eyebrowsIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });
        btnEyebrowsMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows Minus");
                        if(bodyParam.eyebrowsIndex>0) {
                            bodyParam.eyebrowsIndex--;
                            bodyParam.eyebrowsPartID = Integer.valueOf(bodyParam.eyebrowsChoices[bodyParam.eyebrowsIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });
        btnEyebrowsUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows up");
                        if(bodyParam.eyebrowsYOffset< bodyParam.maxEyebrowsYOffset) {
                            bodyParam.eyebrowsYOffset++;
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });
        btnEyebrowsDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows down");
                        if(bodyParam.eyebrowsYOffset> bodyParam.minEyebrowsYOffset) {
                            bodyParam.eyebrowsYOffset--;
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });
        eyebrowsColorLabel.setFontScale(smallFontScale);
        eyebrowsColorLabel.setAlignment(Align.center);
        eyebrowsColorSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.eyebrowsColorIndex = (int) eyebrowsColorSlider.getValue() - 1;
                    bodyParam.eyebrowsBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.eyebrowsColorIndex]);
                    library.playSound("click3");
                    changeBodyPart("eyebrows");
                    refreshDisplay();
                }
            }
        });
        btnEyebrowsColorPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows color Plus");
                        if (bodyParam.eyebrowsColorIndex < bodyParam.hairColorChoices.length - 1) {
                            bodyParam.eyebrowsColorIndex++;
                            bodyParam.eyebrowsBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.eyebrowsColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });
        btnEyebrowsColorMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows color Minus");
                        if(bodyParam.eyebrowsColorIndex>0) {
                            bodyParam.eyebrowsColorIndex--;
                            bodyParam.eyebrowsBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.eyebrowsColorIndex]);
                            library.playSound("click3");
                            changeBodyPart("eyebrows");
                            refreshDisplay();
                        }
                    }
                });

        hairLabel.setFontScale(smallFontScale);
        hairSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.hairIndex = (int) hairSlider.getValue() - 1;
                    bodyParam.hairPartID = Integer.valueOf(bodyParam.hairChoices[bodyParam.hairIndex]);
                    library.playSound("click3");
                    changeBodyPart("hair");
                    refreshDisplay();
                }
            }
        });
        btnHairPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair Plus");
                        if (bodyParam.hairIndex < bodyParam.hairChoices.length - 1) {
                            bodyParam.hairIndex++;
                            bodyParam.hairPartID = Integer.valueOf(bodyParam.hairChoices[bodyParam.hairIndex]);
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });
        btnHairMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair Minus");
                        if(bodyParam.hairIndex>0) {
                            bodyParam.hairIndex--;
                            bodyParam.hairPartID = Integer.valueOf(bodyParam.hairChoices[bodyParam.hairIndex]);
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });
        btnHairUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair up");
                        if(bodyParam.hairYOffset< bodyParam.maxHairYOffset) {
                            bodyParam.hairYOffset++;
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });
        btnHairDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair down");
                        if(bodyParam.hairYOffset> bodyParam.minHairYOffset) {
                            bodyParam.hairYOffset--;
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });
        hairColorLabel.setFontScale(smallFontScale);
        hairColorLabel.setAlignment(Align.center);
        hairColorSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.hairColorIndex = (int) hairColorSlider.getValue() - 1;
                    // There is no separate facial-hair color control, so the hair color drives
                    // both.
                    bodyParam.hairBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.hairColorIndex]);
                    //also change facial hair base id
                    bodyParam.facialHairBaseColorID = bodyParam.hairBaseColorID;
                    library.playSound("click3");
                    changeBodyPart("hair");
                    refreshDisplay();
                }
            }
        });
        btnHairColorPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair color Plus");
                        if(bodyParam.hairColorIndex< bodyParam.hairColorChoices.length-1) {
                            bodyParam.hairColorIndex++;
                            bodyParam.hairBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.hairColorIndex]);
                            //also change facial hair base id
                            bodyParam.facialHairBaseColorID = bodyParam.hairBaseColorID;
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });
        btnHairColorMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked hair color Minus");
                        if(bodyParam.hairColorIndex>0) {
                            bodyParam.hairColorIndex--;
                            bodyParam.hairBaseColorID = Integer.valueOf(bodyParam.hairColorChoices[bodyParam.hairColorIndex]);
                            //also change facial hair base id to match the base hair color
                            bodyParam.facialHairBaseColorID = bodyParam.hairBaseColorID;
                            library.playSound("click3");
                            changeBodyPart("hair");
                            refreshDisplay();
                        }
                    }
                });

        facialHairLabel.setFontScale(smallFontScale);
        facialHairLabel.setAlignment(Align.center);
        facialHairSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    bodyParam.facialHairIndex = (int) facialHairSlider.getValue() - 1;
                    // changeBodyPart recognises the part name "facialhair", which has its own
                    // offset field.
                    bodyParam.facialHairPartID = Integer.valueOf(bodyParam.facialHairChoices[bodyParam.facialHairIndex]);
                    library.playSound("click3");
                    changeBodyPart("facialhair");
                    refreshDisplay();
                }
            }
        });
        btnFacialHairPlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked facialhair Plus");
                        if(bodyParam.facialHairIndex< bodyParam.facialHairChoices.length-1) {
                            bodyParam.facialHairIndex++;
                            bodyParam.facialHairPartID = Integer.valueOf(bodyParam.facialHairChoices[bodyParam.facialHairIndex]);
                            library.playSound("click3");
                            changeBodyPart("facialhair");
                            refreshDisplay();
                        }
                    }
                });
        btnFacialHairMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked facialhair Minus");
                        if(bodyParam.facialHairIndex>0) {
                            bodyParam.facialHairIndex--;
                            bodyParam.facialHairPartID = Integer.valueOf(bodyParam.facialHairChoices[bodyParam.facialHairIndex]);
                            library.playSound("click3");
                            changeBodyPart("facialhair");
                            refreshDisplay();
                        }
                    }
                });
        btnFacialHairUp.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked facialhair up");
                        if(bodyParam.facialhairYOffset< bodyParam.maxFacialhairYOffset) {
                            bodyParam.facialhairYOffset++;
                            library.playSound("click3");
                            changeBodyPart("facialhair");
                            refreshDisplay();
                        }
                    }
                });
        btnFacialHairDown.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked facialhair down");
                        if(bodyParam.facialhairYOffset> bodyParam.minFacialhairYOffset) {
                            bodyParam.facialhairYOffset--;
                            library.playSound("click3");
                            changeBodyPart("facialhair");
                            refreshDisplay();
                        }
                    }
                });

        voiceLabel.setFontScale(smallFontScale);
        voiceSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(!noControlUpdating) {
                    // The slider value is stored, copied to the character's voice modifier and
                    // played as a preview.
                    bodyParam.voicePitch = voiceSlider.getValue();
                    changePitch(bodyParam.voicePitch);
                    String voice;
                    // Plays a yes sample for the body's gender. MathUtils.random(4) returns 0 to 4
                    // inclusive, so 0 keeps the base name and 1 to 4 append a digit, for example
                    // female_yes3. That gives five variants, played at the chosen pitch.
                    if (bodyParam.gender.toLowerCase().equals("male")) voice="male_yes";
                    else voice="female_yes";
                    //we need different sounds so add a random number
                    int index=MathUtils.random(4);
                    if(index>0) voice=voice+(index);
                    library.playSound(voice,1.0f,bodyParam.voicePitch);
                    refreshDisplay();
                }
            }
        });
        btnVoicePlus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked voice pitch Plus");
                        // Same 0.8 to 1.2 limits and 0.05 step as the slider.
                        if (bodyParam.voicePitch < 1.2f) {
                            bodyParam.voicePitch += .05f;
                            changePitch(bodyParam.voicePitch);
                            String voice;
                            if (bodyParam.gender.toLowerCase().equals("male")) voice = "male_yes";
                            else voice = "female_yes";
                            //we need different sounds so add a random number
                            int index = MathUtils.random(4);
                            if (index > 0) voice = voice + (index);
                            library.playSound(voice, 1.0f, bodyParam.voicePitch);
                            refreshDisplay();
                        }
                    }
                });
        btnVoiceMinus.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked voice pitch Minus");
                        if(bodyParam.voicePitch>.8f) {
                            bodyParam.voicePitch -= .05f;
                            changePitch(bodyParam.voicePitch);
                            String voice;
                            if (bodyParam.gender.toLowerCase().equals("male")) voice="male_yes";
                            else voice="female_yes";
                            //we need different sounds so add a random number
                            int index=MathUtils.random(4);
                            if(index>0) voice=voice+(index);
                            library.playSound(voice,1.0f,bodyParam.voicePitch);
                            refreshDisplay();
                        }
                    }
                });
        // Replays a random yes sample at the current pitch without changing anything.
        btnVoicePlay.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Log.i("UpgradeWindow", "Clicked eyebrows up");
                        String voice;
                        if (bodyParam.gender.toLowerCase().equals("male")) voice="male_yes";
                        else voice="female_yes";
                        //we need different sounds so add a random number
                        int index=MathUtils.random(4);
                        if(index>0) voice=voice+(index);
                        library.playSound(voice,1.0f,bodyParam.voicePitch);
                    }
                });
        // Marks that the appearance widgets exist.
        characterControlsSetup=true;
    }

    public void drawCreateCharacter() {
        Log.i("UpgradeWindow", "drawCreateCharacter()");
        // Set while the sliders are matched to bodyParam, because Slider.setValue fires a
        // ChangeEvent that would otherwise run the listeners. It is cleared at the end of this
        // method.
        noControlUpdating = true;
        Boolean debug = false;
        // Height between header and footer, less twelve medium gaps. With h 900, title 250, footer
        // 150 and medGap 20, that is 500 and then 260 px for the pane.
        int tableHeight = (int) h - (int) myDialog.getTitleTable().getHeight() - (int) myDialog.getButtonTable().getHeight();
        int paneHeight = tableHeight - medGap;
        paneHeight -= medGap * 11;
        Table dialogTable = new Table();
        if (debug) dialogTable.debug();

        Table portraitTable;

        dialogTable.row();
        dialogTable.add().height(gap * 4);

        portraitTable = new Table();
        portraitTable.row();

        // The portrait is a fifth of the dialog wide; if it can't be built, a spacer takes its
        // place.
        ptTable = getPortraitTable((w * 0.2f));
        if (ptTable != null) {
            portraitTable.add(ptTable).center();
        } else {
            portraitTable.add().width((w * 0.2f) * 0.82f).center();
        }
        portraitTable.row();
        portraitTable.add().height(gap);
        portraitTable.row();
        // A facelift keeps the current parts, so the random shuffle is hidden.
        if (doingFacelift)
            btnShuffle.setVisible(false);
        portraitTable.add(btnShuffle).width(buttonSize * 4).height(buttonSize * 1.25f).center();

        dialogTable.row();
        dialogTable.add(portraitTable).center();

        Table detailTable;
        Table buttons = new Table();
        // The controls panel leaves room for the portrait. With w 1600, buttonSize 96 and gap 30,
        // it is 1126 px, or 742 px on desktop, where eight button sizes are reserved.
        float panelWidth = w - (buttonSize * 4) - gap * 3;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            panelWidth = w - (buttonSize * 8) - gap * 3;
        }
        buttons.row();
        // The toggle widths split the panel into 13 parts as 4, 5 and 4, so together they fill it.
        buttons.add(btnFaceAreaSJE).width((panelWidth / 13) * 4f).height(buttonSize * 0.75f);
        buttons.add(btnFaceAreaENM).width((panelWidth / 13) * 5f).height(buttonSize * 0.75f);
        buttons.add(btnFaceAreaHAIR).width((panelWidth / 13) * 4f).height(buttonSize * 0.75f);

        detailTable = new Table();
        detailTable.row();
        detailTable.add().height(smallGap);
        // Labels get two icon widths.
        float labelWidth = iconSize * 2;

        switch (currentFaceArea) {
            case SJE:

                // Sliders are one-based, so each index is shown as index + 1.
                skinColorSlider.setValue(bodyParam.skinColorIndex + 1);
                jawSlider.setValue(bodyParam.jawIndex + 1);
                heightSlider.setValue(bodyParam.bodyHeight);
                thicknessSlider.setValue(bodyParam.bodyThickness);
                earsSlider.setValue(bodyParam.earsIndex + 1);

                detailTable.row();
                detailTable.add().height(medGap);

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(skinColorLabel).width(labelWidth);
                detailTable.add().width(gap);
                detailTable.add(btnSkinColorMinus).height(iconSize).width(iconSize);
                detailTable.add(skinColorSlider).width(w * 0.3f).height(iconSize);
                detailTable.add(btnSkinColorPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                // Phone mode drops the spacer rows to fit more controls.
                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                // height control
                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(heightLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnHeightMinus).height(iconSize).width(iconSize);
                detailTable.add(heightSlider).width(w * 0.3f);
                detailTable.add(btnHeightPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                // Empty cells stand where the up and down buttons sit in other rows, so every
                // control row has eleven columns.
                detailTable.add();
                detailTable.add().width(gap);
                detailTable.add();
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                // thickness control
                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(thicknessLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnThicknessMinus).height(iconSize).width(iconSize);
                detailTable.add(thicknessSlider).width(w * 0.3f);
                detailTable.add(btnThicknessPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add();
                detailTable.add().width(gap);
                detailTable.add();
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                // jaw controls
                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(jawLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnJawMinus).height(iconSize).width(iconSize);
                detailTable.add(jawSlider).width(w * 0.3f);
                detailTable.add(btnJawPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnJawUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnJawDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                // ears controls
                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(earsLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnEarsMinus).height(iconSize).width(iconSize);
                detailTable.add(earsSlider).width(w * 0.3f);
                detailTable.add(btnEarsPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEarsUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEarsDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                detailTable.row();
                detailTable.add().height(medGap);
                break;

            case ENM:

                eyesSlider.setValue(bodyParam.eyesIndex + 1);
                // The eye color slider holds the id directly.
                eyesColorSlider.setValue(bodyParam.eyesBaseColorID);
                noseSlider.setValue(bodyParam.noseIndex + 1);
                mouthSlider.setValue(bodyParam.mouthIndex + 1);
                mouthColorSlider.setValue(bodyParam.mouthColorIndex + 1);

                detailTable.row();
                detailTable.add().height(medGap);

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(eyesLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnEyesMinus).height(iconSize).width(iconSize);
                detailTable.add(eyesSlider).width(w * 0.3f);
                detailTable.add(btnEyesPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEyesUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEyesDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(eyesColorLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnEyesColorMinus).height(iconSize).width(iconSize);
                detailTable.add(eyesColorSlider).width(w * 0.3f);
                detailTable.add(btnEyesColorPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                // add nose controls
                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(noseLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnNoseMinus).height(iconSize).width(iconSize);
                detailTable.add(noseSlider).width(w * 0.3f);
                detailTable.add(btnNosePlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnNoseUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnNoseDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                // add mouth controls
                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(mouthLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnMouthMinus).height(iconSize).width(iconSize);
                detailTable.add(mouthSlider).width(w * 0.3f);
                detailTable.add(btnMouthPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnMouthUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnMouthDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(mouthColorLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnMouthColorMinus).height(iconSize).width(iconSize);
                detailTable.add(mouthColorSlider).width(w * 0.3f);
                detailTable.add(btnMouthColorPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                detailTable.row();
                detailTable.add().height(medGap);
                break;

            case HAIR:

                eyebrowsSlider.setValue(bodyParam.eyebrowsIndex + 1);
                eyebrowsColorSlider.setValue(bodyParam.eyebrowsColorIndex + 1);
                hairSlider.setValue(bodyParam.hairIndex + 1);
                facialHairSlider.setValue(bodyParam.facialHairIndex + 1);
                hairColorSlider.setValue(bodyParam.hairColorIndex + 1);
                voiceSlider.setValue(bodyParam.voicePitch);
                Log.i("UpgradeWindow", "voice pitch is " + bodyParam.voicePitch);

                detailTable.row();
                detailTable.add().height(medGap);

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(eyebrowsLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnEyebrowsMinus).height(iconSize).width(iconSize);
                detailTable.add(eyebrowsSlider).width(w * 0.3f);
                detailTable.add(btnEyebrowsPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEyebrowsUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnEyebrowsDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(eyebrowsColorLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnEyebrowsColorMinus).height(iconSize).width(iconSize);
                detailTable.add(eyebrowsColorSlider).width(w * 0.3f);
                detailTable.add(btnEyebrowsColorPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(hairLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnHairMinus).height(iconSize).width(iconSize);
                detailTable.add(hairSlider).width(w * 0.3f);
                detailTable.add(btnHairPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnHairUp).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnHairDown).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                if (!phoneMode) {
                    detailTable.row();
                    detailTable.add().height(medGap);
                }

                // facial hair controls only when there is more than one choice
                if (bodyParam.facialHairChoices.length > 1) {
                    detailTable.row();
                    detailTable.add().width(gap);
                    detailTable.add(facialHairLabel).width(labelWidth).center();
                    detailTable.add().width(gap);
                    detailTable.add(btnFacialHairMinus).height(iconSize).width(iconSize);
                    detailTable.add(facialHairSlider).width(w * 0.3f);
                    detailTable.add(btnFacialHairPlus).height(iconSize).width(iconSize);
                    detailTable.add().width(gap);
                    detailTable.add(btnFacialHairUp).height(iconSize).width(iconSize);
                    detailTable.add().width(gap);
                    detailTable.add(btnFacialHairDown).height(iconSize).width(iconSize);
                    detailTable.add().width(gap);

                    if (!phoneMode) {
                        detailTable.row();
                        detailTable.add().height(medGap);
                    }
                }

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(hairColorLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnHairColorMinus).height(iconSize).width(iconSize);
                detailTable.add(hairColorSlider).width(w * 0.3f);
                detailTable.add(btnHairColorPlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                detailTable.row();
                detailTable.add().height(medGap);

                // Add VOICE sub-area

                detailTable.row();
                detailTable.add().width(gap);
                detailTable.add(voiceLabel).width(labelWidth).center();
                detailTable.add().width(gap);
                detailTable.add(btnVoiceMinus).height(iconSize).width(iconSize);
                detailTable.add(voiceSlider).width(w * 0.3f);
                detailTable.add(btnVoicePlus).height(iconSize).width(iconSize);
                detailTable.add().width(gap);
                detailTable.add(btnVoicePlay).height(iconSize).width(iconSize);
                detailTable.add().width(gap);

                detailTable.row();
                detailTable.add().height(medGap);
                break;

            default:
                break;
        }

        // parchment background
        NinePatch patch = new NinePatch(library.getUITR("paper_window"), 15, 15, 15, 15);
        NinePatchDrawable drawable = new NinePatchDrawable(patch);

        // innerTable is reused by each redraw of this page and of the attributes page, so it is
        // emptied first.
        innerTable.clearChildren();
        innerTable.top();
        innerTable.add(detailTable);
        panelView.layout();
        // Records the pane's scroll offsets on every event it sees. Returning false leaves the
        // event to the pane's own handlers.
        panelView.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                panelScrollY = panelView.getScrollY();
                panelScrollX = panelView.getScrollX();
                return false;
            }
        });

        Table facelift = new Table();
        Table parchment = new Table();

        parchment.setBackground(drawable);

        parchment.add(panelView).width(panelWidth);

        facelift.row();
        facelift.add(buttons);
        facelift.row();
        facelift.add(parchment).height(paneHeight);

        // Desktop puts a button-wide gap to the left of the controls; other platforms use a medium
        // gap.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            dialogTable.add().width(buttonSize);
        } else {
            dialogTable.add().width(medGap);
        }

        dialogTable.add(facelift).height(paneHeight).width(panelWidth).center();
        dialogTable.row();
        dialogTable.add().height(gap);

        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(dialogTable).height(paneHeight).top();
        // The slider listeners respond to the user again.
        noControlUpdating = false;
    }

    public void drawSelectClass() {
        Log.i("UpgradeWindow", "drawSelectClass()");
        Boolean debug = false;
        // Content height is what the header and footer leave, less five medium gaps. The list view
        // gets the dialog width less four medium gaps and builds its own table.
        int tableHeight = (int) h - (int) myDialog.getTitleTable().getHeight()
                - (int) myDialog.getButtonTable().getHeight() - medGap * 1;
        tableHeight -= medGap * 4;
        int tableWidth = (int) (w - medGap * 4);
        Table dialogTable = new Table();
        if (debug) dialogTable.debug();

        dialogTable.row();
        dialogTable.add().height(gap * 4);

        Table buttons = classlv.getClassesListTable(debug, tableWidth, tableHeight);
        dialogTable.row();
        dialogTable.add().width(medGap * 2);
        dialogTable.add(buttons).width(w - medGap * 4).height(tableHeight);
        dialogTable.add().width(medGap * 2);

        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(dialogTable).height(tableHeight).top();
    }

    public void drawSelectRace() {
        Log.i("UpgradeWindow", "drawSelectRace()");
        Boolean debug = false;
        // Same layout as the class page, but eight medium gaps are reserved.
        int tableHeight = (int) h - (int) myDialog.getTitleTable().getHeight() -
                (int) myDialog.getButtonTable().getHeight();
        tableHeight -= medGap * 8;
        int tableWidth = (int) (w - medGap * 4);
        Table dialogTable = new Table();
        if (debug) dialogTable.debug();

        dialogTable.row();
        dialogTable.add().height(gap * 4);

        Table buttons = racelv.getRaceesListTable(debug, tableWidth, tableHeight);
        dialogTable.row();
        dialogTable.add().width(medGap * 2);
        dialogTable.add(buttons).width(w - medGap * 4).height(tableHeight);
        dialogTable.add().width(medGap * 2);

        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(dialogTable).height(tableHeight).top();
    }//for attribute points currently being spent


    /**
     * Draw congratulations panel on level up;  has some more general elements like congratulations header and pts
     */
    public void drawCongratsPanel(){
        Log.i("UpgradeWindow", "drawCongratsPanel()");

        Boolean debug = false;
        // An aspect ratio below 0.52, such as 1080 / 2340 ≈ 0.46, shrinks the fonts to 85%.
        float ratio = (float)(Gdx.app.getGraphics().getHeight()) / (float)(Gdx.app.getGraphics().getWidth());
        float os = scale;
        if (ratio < 0.52f) os = scale * 0.85f;

        MyGdxGame.platformTypes platform = ScreenManager.getInstance().getGame().getPlatformType();

        //adjust scale for larger character name/title
        float nameScale = os * 1.25f;

        int titleHeight = (int)myDialog.getTitleTable().getHeight();
        int buttonHeight = (int)myDialog.getButtonTable().getHeight();

        //remember that this level has been notified

        currentCharacter.stats.lastLevelUpgradeNotify = currentCharacter.stats.level;

        //Draw 'main' table, a vertical/row-based table that will form the basis of the menu drawing

        Table mainTable = new Table();
        if (debug) mainTable.debug();
        //add background to the table
        mainTable.setBackground(new TextureRegionDrawable(levelBackTR));

        // Drawing this page records the level as notified. So the getCurrentPage call made by Next
        // no longer returns CONGRATS for it, and moves on to the first pool with points.
        mainTable.row();
        mainTable.add().height(medGap*2);

        //Congratulations!
        mainTable.row();
        Label lblLevelUp = new Label("Congratulations!", uiSkin, "fancy-large");
        // Fonts scale from nameScale: the heading is three times it and the level number four
        // times.
        lblLevelUp.setFontScale(3 * nameScale);
        mainTable.add(lblLevelUp).center();

        //character name line

        mainTable.row();
        String characterName = currentCharacter.stats.getCharacterName();
        String s = characterName + " is now level";
        Label lblText = new Label(s, uiSkin, "large");
        lblText.setFontScale(2 * nameScale);
        mainTable.add(lblText).center();

        //player's new level

        mainTable.row();

        Label lblLevel = new Label(""+currentCharacter.stats.level, uiSkin, "oswald");
        lblLevel.setFontScale(nameScale*4);
        mainTable.add(lblLevel).center();
        mainTable.row();
        mainTable.add().height(gap);

        //Attribute Pts
        if (currentCharacter.stats.numAttributePoints > 0) {
            // Each points line appears only for a pool the character has in stats.
            s = "You have +" + attributePtsLeft + " Attribute Points to spend";
            Label lblAttPts = new Label(s, uiSkin, "simple-outline-green");
            lblAttPts.setFontScale(2 * nameScale);
            mainTable.row();
            mainTable.add(lblAttPts).center();
        }


        //Ability Pts
        if (currentCharacter.stats.numAbilityPoints  > 0) {
            s = "You have +" + abilityPtsLeft + " Ability Points to spend";
            Label lblPts = new Label(s, uiSkin, "simple-outline-red");
            lblPts.setFontScale(2 * nameScale);
            mainTable.row();
            mainTable.add(lblPts).center();
        }

        //Skill Pts
        if (currentCharacter.stats.numAnySkillPoints  > 0) {
            // The skill total adds the any, offense, defense and support pools.
            int skillPts = anySkillPtsLeft + offenseSkillPtsLeft + defenseSkillPtsLeft + supportSkillPtsLeft;
            s = "You have +" + skillPts + " Skill Points to spend";
            Label lblPts = new Label(s, uiSkin, "simple-outline-blue");
            lblPts.setFontScale(2 * nameScale);
            mainTable.row();
            mainTable.add(lblPts).center();
        }



        //we now have a congrats table of parameterized size.  add to the content table and it will handle sizes of the inner tables.
        mainTable.row();
        mainTable.add().height(medGap);

        //finally, add the table to the dialog's content

        myDialog.getContentTable().row();
        // A spacer 1.5 button heights tall stands in for the padTop used by other pages.
        myDialog.getContentTable().add().height(buttonSize * 1.5f);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(mainTable).top();
    }

    public void drawAttributesPanel(){
        Log.i("UpgradeWindow", "drawAttributesPanel()");

        // Each of the two columns gets half of what is left after gaps, two icons and small gaps.
        // With w 1600, gap 30, iconSize 86 and smallGap 10: (1600 − 270 − 172 − 100) / 2 = 529 px.
        float textAreaW = (w - (float) gap * 9 - (float) iconSize * 2 - (float) smallGap * 10) * 0.5f;

        //window aspect ratio
        float ratio = (float)(Gdx.app.getGraphics().getHeight()) / (float)(Gdx.app.getGraphics().getWidth());

        // Preview of what the pending points change, as [icon] tokens that library.drawTable
        // renders. Three spaces are used when nothing is pending, so the table still gets text.
        String keySetText = getAttributeUpgradeDetails();
        if (keySetText.equals("")) keySetText = "   ";//default value when there are no details yet
        keySetText = keySetText.replaceAll("/[newline/]"," ");
        Log.i("UpgradeWindow", keySetText);

        float textscale;
        float textScale2 = 1.5f;

        MyGdxGame.platformTypes platform = ScreenManager.getInstance().getGame().getPlatformType();
        float pheight3 = 0;

        // Desktop uses half the combat UI scale for the preview. On other platforms, screens up to
        // 1600 px wide use 1.5 and up to 2000 px use 1.8, both reduced to 55% when wider than 2:1,
        // and this branch also sets pheight3 to 4. Screens up to 2400 px use 1.25, and wider ones
        // 1.5.
        if (platform == MyGdxGame.platformTypes.DESKTOP) {  //smaller text on desktop
            textscale = (universalScale * 0.5f)*1;
            textScale2 = 1.0f;
        } else {

            if (Gdx.app.getGraphics().getWidth() <= 2000)
            {
                textscale = 1.8f;
                if (Gdx.app.getGraphics().getWidth() <= 1600) textscale = 1.5f;
                if (1/ratio > 2.0f) textscale = textscale * 0.55f;
                pheight3 = 4;
            }
            else if (Gdx.app.getGraphics().getWidth() <= 2400)
            {
                textscale = 1.25f;
            }
            else {
                textscale = 1.5f;
            }
        }


        //adjust for phones
        if (phoneMode) {
            // Phone mode enlarges both scales by 1.4, and then by 0.85 when the ratio is below
            // 0.52. For example, 1.5 becomes 2.1 and then 1.785.
            float os = 1.4f;
            textscale = textscale * os;
            textScale2 = textScale2 * os;
            if (ratio < 0.52f) {
                os = 0.85f;
                textscale = textscale * os;
                textScale2 = textScale2 * os;
            }
        }

        Table tblPlayerSelected = library.drawTable(null, uiSkin, "simple", "font", keySetText, (int)(w - gap * 4), textscale, 1, textScale2);

        Boolean debug = false;

        // Height left for the page, less six medium gaps scaled by the preview text scale.
        int tableHeight = (int)(h - (int)myDialog.getTitleTable().getHeight() - (int)myDialog.getButtonTable().getHeight() - ((float)medGap * 6 * textScale2));
        // Android screens up to 2000 px wide with an aspect wider than 2:1 get three of those gaps
        // back.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID && Gdx.app.getGraphics().getWidth() <= 2000 && 1/ratio > 2.0f) {
            tableHeight = (int) ((float) tableHeight + (float) medGap * 3 * textScale2);
        }

        //Draw 'main' table, a vertical/row-based table that will form the basis of the menu drawing

        Table mainTable = new Table();
        if (debug) mainTable.debug();

        //STRENGTH
        mainTable.row();

        mainTable.add().height(gap * 4);

        Image strIcon = new Image(library.getUITR("str_icon"));
        String descText = "Strength: a measure of your physical power. Affects melee damage, health, carrying capacity, and stamina";
        // Alchemists get the flask range note, matching the strength line of the preview.
        if (currentCharacter.stats.classType == CharacterStats.classTypes.ALCHEMIST) descText += ", plus how far you can throw flasks";
        descText += ".";
        Label strInfo = new Label(descText, uiSkin, "simple-bold-italic");
        strInfo.setFontScale(scale * 1.25f);
        strInfo.setWrap(true);
        strInfo.setWidth(textAreaW);
        Label title = new Label("STRENGTH:", uiSkin, "simple");
        title.setFontScale(scale * 2.5f);
        Label str = new Label("" + currentCharacter.stats.strength, uiSkin, "simple");
        str.setFontScale(scale * 2.5f);
        Label strPtsLabel = new Label("" + strPts, uiSkin, "simple");
        strPtsLabel.setFontScale(scale * 2.5f);

        //CONSTITUTION
        Image conIcon = new Image(library.getUITR("con_icon"));
        String CONInfo = "Constitution: a measure of how sturdy you are. Greatly affects health and stamina.";
        Label conInfo = new Label(CONInfo, uiSkin, "simple-bold-italic");
        conInfo.setFontScale(scale * 1.25f);
        conInfo.setWrap(true);
        conInfo.setWidth(textAreaW);
        Label conTitle = new Label("CONSTITUTION:", uiSkin, "simple");
        conTitle.setFontScale(scale * 2.5f);
        Label con = new Label("" + currentCharacter.stats.constitution, uiSkin, "simple");
        con.setFontScale(scale * 2.5f);
        Label conPtsLabel = new Label("" + conPts, uiSkin, "simple");
        conPtsLabel.setFontScale(scale * 2.5f);

        //INTELLIGENCE
        Image intIcon = new Image(library.getUITR("int_icon"));
        String intDescText = "Intelligence: a measure of your mental powers. Affects spell accuracy, range and damage, magik defense, plus mental resistances.";
        Label intInfo = new Label(intDescText, uiSkin, "simple-bold-italic");
        intInfo.setFontScale(scale * 1.25f);
        intInfo.setWrap(true);
        intInfo.setWidth(textAreaW);
        Label intTitle = new Label("INTELLIGENCE:", uiSkin, "simple");
        intTitle.setFontScale(scale * 2.5f);
        Label intel = new Label("" + currentCharacter.stats.intelligence, uiSkin, "simple");
        intel.setFontScale(scale * 2.5f);
        Label intPtsLabel = new Label("" + intPts, uiSkin, "simple");
        intPtsLabel.setFontScale(scale * 2.5f);

        //DEXTERITY
        Image dexIcon = new Image(library.getUITR("dex_icon"));
        String dexDescText = "Dexterity: a measure of your agility and nimbleness. Contributes to movement points, initiative, melee defense, stamina, and melee/ranged accuracy";
        if (currentCharacter.stats.classType == CharacterStats.classTypes.ALCHEMIST) dexDescText += ", plus how wide flasks spread";
        dexDescText += ".";
        Label dexInfo = new Label(dexDescText, uiSkin, "simple-bold-italic");
        dexInfo.setFontScale(scale * 1.25f);
        dexInfo.setWrap(true);
        dexInfo.setWidth(textAreaW);
        Label dexTitle = new Label("DEXTERITY:", uiSkin, "simple");
        dexTitle.setFontScale(scale * 2.5f);
        Label dex = new Label("" + currentCharacter.stats.dexterity, uiSkin, "simple");
        dex.setFontScale(scale * 2.5f);
        Label dexPtsLabel = new Label("" + dexPts, uiSkin, "simple");
        dexPtsLabel.setFontScale(scale * 2.5f);

        //CHARISMA
        Image chrIcon = new Image(library.getUITR("chr_icon"));
        String charDescText = "";
        // Paladins get the holy ability note, matching the paladin lines of the preview.
        if (currentCharacter.stats.classType == CharacterStats.classTypes.PALADIN) charDescText = "Charisma: a measure of your social skills. Leads to better prices (main player only), plus range and area of effect for holy abilities";
        else charDescText = "Charisma: a measure of your social skills. Leads to better prices (main player only)";
        charDescText += ". ";
        charDescText += "Increases chance/duration of positive effects from town activities. ";
        charDescText += "Contributes to Charm resistance and Charisma checks. ";

        Label chrInfo = new Label(charDescText, uiSkin, "simple-bold-italic");
        chrInfo.setFontScale(scale * 1.25f);
        chrInfo.setWrap(true);
        chrInfo.setWidth(textAreaW);
        Label chrTitle = new Label("CHARISMA:", uiSkin, "simple");
        chrTitle.setFontScale(scale * 2.5f);
        Label chr = new Label("" + currentCharacter.stats.charisma, uiSkin, "simple");
        chr.setFontScale(scale * 2.5f);
        Label chrPtsLabel = new Label("" + chrPts, uiSkin, "simple");
        chrPtsLabel.setFontScale(scale * 2.5f);

        //FORTITUDE
        Image forIcon = new Image(library.getUITR("for_icon"));
        String forDescText = "Fortitude: a measure of your resilience. Contributes to magik defense and greatly affects physical resistances, plus stamina regeneration.";
        // Clerics get the psychic note, matching the cleric lines of the preview.
        if (currentCharacter.stats.classType == CharacterStats.classTypes.CLERIC) forDescText += " Increases bonuses for psychic abilities.";



        Label forInfo = new Label(forDescText, uiSkin, "simple-bold-italic");
        forInfo.setFontScale(scale * 1.25f);
        forInfo.setWrap(true);
        forInfo.setWidth(textAreaW);
        Label forTitle = new Label("FORTITUDE:", uiSkin, "simple");
        forTitle.setFontScale(scale * 2.5f);
        Label forLabel = new Label("" + currentCharacter.stats.fortitude, uiSkin, "simple");
        forLabel.setFontScale(scale * 2.5f);
        Label forPtsLabel = new Label("" + forPts, uiSkin, "simple");
        forPtsLabel.setFontScale(scale * 2.5f);

        //Attribute Points
        String ptsStr = "Point";
        // "Point" is singular only when exactly one point remains.
        if(attributePtsLeft != 1)
            ptsStr += "s";

        String S = ptsStr + "\nto Add";
        Label ptsLabel = new Label(S, uiSkin, "simple");
        ptsLabel.setFontScale(scale * 2);
        ptsLabel.setAlignment(Align.center);
        Label ptsLbl = new Label("" + attributePtsLeft, uiSkin, "large");
        ptsLbl.setFontScale(scale * 3);

        Table pointsTable = new Table();
        if (debug) pointsTable.debug();
        pointsTable.row();
        pointsTable.add(ptsLbl).center();
        pointsTable.row();
        pointsTable.add(ptsLabel).center();

        //Now create Attributes Table

        Table attributeTable = new Table();
        if (debug) attributeTable.debug();
        attributeTable.row();
        attributeTable.add().height(gap);
        attributeTable.row();
        attributeTable.add().width(smallGap);
        // Each attribute uses six cells (icon, value, blank, minus, pending count, plus), so the
        // description row below spans six cells under each attribute.
        attributeTable.add(strIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(str).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnSTRMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(strPtsLabel).align(Align.center);
        attributeTable.add(btnSTRPlus).width(iconSize).height(iconSize).left();

        attributeTable.add().width(gap);
        attributeTable.add(conIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(con).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnCONMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(conPtsLabel).align(Align.center);
        attributeTable.add(btnCONPlus).width(iconSize).height(iconSize).left();
        attributeTable.add().width(smallGap);

        attributeTable.row();
        attributeTable.add().width(smallGap);
        attributeTable.add(strInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add();
        attributeTable.add(conInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add().width(smallGap);

        attributeTable.row();
        attributeTable.add().height(smallGap);

        //Intelligence & Dexterity
        attributeTable.row();
        attributeTable.add().width(smallGap);
        attributeTable.add(intIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(intel).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnINTMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(intPtsLabel).align(Align.center);
        attributeTable.add(btnINTPlus).width(iconSize).height(iconSize).left();

        attributeTable.add().width(gap);
        attributeTable.add(dexIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(dex).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnDEXMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(dexPtsLabel).align(Align.center);
        attributeTable.add(btnDEXPlus).width(iconSize).height(iconSize).left();
        attributeTable.add().width(smallGap);

        attributeTable.row();
        attributeTable.add().width(smallGap);
        attributeTable.add(intInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add();
        attributeTable.add(dexInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add().width(smallGap);

        //Charisma & Fortitude

        attributeTable.row();
        attributeTable.add().height(smallGap);

        attributeTable.row();
        attributeTable.add().width(smallGap);
        attributeTable.add(chrIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(chr).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnCHRMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(chrPtsLabel).align(Align.center);
        attributeTable.add(btnCHRPlus).width(iconSize).height(iconSize).left();

        attributeTable.add().width(gap);
        attributeTable.add(forIcon).width(iconSize * 1f).height(iconSize * 1f).left();
        attributeTable.add(forLabel).align(Align.right);
        attributeTable.add();
        attributeTable.add(btnFORMinus).width(iconSize).height(iconSize).right();
        attributeTable.add(forPtsLabel).align(Align.center);
        attributeTable.add(btnFORPlus).width(iconSize).height(iconSize).left();
        attributeTable.add().width(smallGap);

        attributeTable.row();
        attributeTable.add().width(smallGap);
        attributeTable.add(chrInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add();
        attributeTable.add(forInfo).width(textAreaW).center().top().colspan(6);
        attributeTable.add().width(smallGap);

        attributeTable.row();
        attributeTable.add().height(gap);

        //Dialog Panel

        NinePatch paper = new NinePatch(library.getUITR("paper_window"), 15, 15, 15, 15);
        NinePatchDrawable paperDrawable = new NinePatchDrawable(paper);

        //Content

        innerTable.clearChildren();
        innerTable.top();
        innerTable.add(attributeTable).center().align(Align.center);
        panelView.layout();

        //remember the scroll position
        panelView.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                panelScrollY = panelView.getScrollY();
                panelScrollX = panelView.getScrollX();

                return false;
            }
        });

        Table mainPanelTable = new Table();

        mainPanelTable.setBackground(paperDrawable);
        // The panel width fits both text columns plus the gaps around them.
        mainPanelTable.add(panelView).width(textAreaW * 2 + gap + medGap * 4 + gap * 2).center().align(Align.center);

        //Main Table

        mainTable.row();
        mainTable.add().width(gap);
        mainTable.add(pointsTable).width(iconSize * 2).center();
        mainTable.add().width(gap);
        // Desktop subtracts eight gaps. Other platforms subtract pheight3 + 3 gaps: seven on
        // screens that set pheight3 to 4, and three otherwise.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            mainTable.add(mainPanelTable).height(tableHeight - gap * 8).center().align(Align.center);
        } else {
            float tableHeightShort = tableHeight - (pheight3 + 3) * gap;
            mainTable.add(mainPanelTable).height(tableHeightShort).center().align(Align.center);
        }
        mainTable.add().width(gap);

        mainTable.row();
        mainTable.add().height(smallGap);
        mainTable.row();
        mainTable.add();
        // The preview sits under the points column and the panel.
        mainTable.add(tblPlayerSelected).colspan(5).center();
        mainTable.row();
        mainTable.add().height(medGap);

        //add to the dialog's content table

        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(mainTable).height(tableHeight).top();
    }

    // field variables

    private int gap = 0;
    /**
     * Layout sizes set by setSize. w and h are the dialog size that every panel divides up.
     */
    private int smallGap = 0;
    private int medGap = 0;
    private int buttonSize = 0;
    private float w = 0f;
    private float h = 0f;

    public String getAttributeUpgradeDetails(){
        int level = currentCharacter.stats.level;
        // Builds the preview string from pending points only, and each entry appears only when its
        // change is non-zero. Health is strength + 3 × constitution, so 2 strength and 1
        // constitution show [health_icon]+5.
        String deltas = "";
        int delta = 0;
        delta += strPts *1;
        delta += conPts *3;
        if (delta != 0) deltas += "[health_icon]" + plusMinus(delta) + " ";

        delta = 0;
        // Stamina is 5 × strength + 3 × constitution + 2 × dexterity. For 1 of each, that is +10.
        delta += strPts *5;
        delta += conPts *3;
        delta += dexPts *2;
        if (delta != 0) deltas += "[stamina_icon]" + plusMinus(delta) + " ";

        float deltaf = 0;
        deltaf += forPts *0.5f;
        // Stamina regeneration is half a point per fortitude, shown to one decimal.
        if (deltaf != 0) deltas += "[stamina_regen_icon]" + plusMinus(deltaf, 1) + " ";

        delta = 0;
        delta += strPts *10;
        // Carrying capacity grows by 10 per strength point.
        if (delta != 0) deltas += "[weight_ok_icon]" + plusMinus(delta) + " ";

        delta = 0;
        // Compound assignment to an int truncates the float product toward zero. 3 charisma points
        // give 3 × 0.05 × 100 = 15, shown as +15%.
        delta += chrPts *0.05f * 100;
        if (delta != 0) deltas += "[morale7]" + plusMinus(delta) + "% ";

        // The price bonus applies only to the main player.
        if (currentCharacter.isMainPlayer()) {
            delta = 0;
            delta += chrPts *0.03f * 100;
            if (delta != 0) deltas += "[coins]" + plusMinus(delta) + "% ";
        }

        deltaf = 0;
        deltaf += dexPts *0.34f;
        // Movement points grow by 0.34 per dexterity, shown to two decimals; 3 points give +1.02.
        if (deltaf != 0) deltas += "[movepts_icon]" + plusMinus(deltaf, 2) + " ";

        deltaf = 0;
        deltaf += dexPts *0.5f;
        if (deltaf != 0) deltas += "[initiative_icon]" + plusMinus(deltaf, 1) + " ";

        delta = 0;
        delta += dexPts *0.02f * 100;
        if (delta != 0) deltas += "[melee_accuracy_icon]" + plusMinus(delta) + " ";

        delta = 0;
        delta += dexPts *0.02f * 100;
        if (delta != 0) deltas += "[ranged_accuracy_icon]" + plusMinus(delta) + " ";

        delta = 0;
        delta += dexPts *2;
        if (delta != 0) deltas += "[defense_icon]" + plusMinus(delta) + " ";

        delta = 0;
        // Magic defense grows by 4 per intelligence.
        delta += intPts *4;
        if (delta != 0) deltas += "[magic_defense_icon]" + plusMinus(delta) + " ";

        delta = 0;
        delta += strPts *0.05f * 100;
        if (delta != 0) deltas += "[damage_icon][melee_icon]" + plusMinus(delta) + "% ";

        // Class-specific lines follow for paladin, alchemist, cleric, and druid or mage.
        if (currentCharacter.stats.classType == CharacterStats.classTypes.PALADIN){
            delta = 0;
            delta += chrPts *0.05f * 100;
            if (delta != 0) deltas += "[holy_accuracy_icon]" + plusMinus(delta) + "% ";
            if (delta != 0) deltas += "[holy_damage_icon]" + plusMinus(delta) + "% ";

            deltaf = 0;
                deltaf += chrPts *0.34f;
            if (deltaf != 0) deltas += "[holy_range_icon]" + plusMinus(deltaf, 2) + " ";

            deltaf = 0;
            deltaf += chrPts *0.25f;
            if (deltaf != 0) deltas += "[holy_area_icon]" + plusMinus(deltaf, 2) + " ";
        }

       if (currentCharacter.stats.classType == CharacterStats.classTypes.ALCHEMIST){
            deltaf = 0;
            deltaf += strPts *0.34f;
            if (deltaf != 0) deltas += "[flask_range_icon]" + plusMinus(deltaf, 2) + " ";

            deltaf = 0;
            deltaf += dexPts *0.25f;
            if (deltaf != 0) deltas += "[flask_area_icon]" + plusMinus(deltaf, 2) + " ";
        }

        if (currentCharacter.stats.classType == CharacterStats.classTypes.CLERIC){
            delta = 0;
            delta += forPts *0.05f * 100;
            if (delta != 0) deltas += "[psychic_accuracy_icon]" + plusMinus(delta) + "% ";
            if (delta != 0) deltas += "[psychic_damage_icon]" + plusMinus(delta) + "% ";

            deltaf = 0;
            deltaf += intPts *0.34f;
            if (deltaf != 0) deltas += "[psychic_range_icon]" + plusMinus(deltaf, 2) + " ";

            deltaf = 0;
            deltaf += conPts *0.25f;
            if (deltaf != 0) deltas += "[psychic_area_icon]" + plusMinus(deltaf, 2) + " ";
        }

        if ((currentCharacter.stats.classType == CharacterStats.classTypes.DRUID) ||
        (currentCharacter.stats.classType == CharacterStats.classTypes.MAGE)){
            deltaf = 0;
            deltaf += conPts *0.34f;
            if (deltaf != 0) deltas += "[magik_range_icon]" + plusMinus(deltaf, 2) + " ";

            delta = 0;
            delta += intPts *0.05f * 100;
            if (delta != 0) deltas += "[magik_damage_icon]" + plusMinus(delta) + "% ";

            delta = 0;
            delta += intPts *0.03f * 100;
            if (delta != 0) deltas += "[magik_accuracy_icon]" + plusMinus(delta) + " ";
        }

        // Resistances
        delta = 0;
        delta += conPts * 0.03f * 100;
        if (delta != 0) deltas += "[resist_fire_icon][resist_ice_icon][resist_shock_icon][resist_poison_icon]" + plusMinus(delta) + "% ";
        delta = 0;
        delta += intPts * 0.05f * 100;
        if (delta != 0) deltas += "[resist_panic_icon][resist_sleep_icon][resist_confuse_icon]" + plusMinus(delta) + "% ";
        delta = 0;
        delta += forPts * 0.05f * 100;
        if (delta != 0) deltas += "[resist_bleed_icon][resist_blind_icon][resist_knockdown_icon][resist_slow_icon][resist_stun_icon][resist_weak_icon]" + plusMinus(delta) + "% ";
        delta = 0;
        delta += forPts * 0.05f * 100;
        if (delta != 0) deltas += "[resist_disease_icon]" + plusMinus(delta) + "% ";
        delta = 0;
        // Charm resistance combines 3% per intelligence and 2% per charisma; 2 and 1 give 8%.
        delta += intPts * 100 * 0.03f + chrPts * 100 * 0.02f;
        if (delta != 0) deltas += "[resist_charm_icon]" + plusMinus(delta) + "% ";

        return deltas;
    }

    public String plusMinus(int i){
        // Positive values get a plus sign; zero and negative values print as they are.
        if(i>0){
            return "+"+i;
        }else{
            return i+"";
        }
    }

    public String plusMinus(float f, int precision){
        if(f>0){
            // Rounded with Library.round to the given number of decimals before formatting.
            return "+"+Library.round(f,precision);
        }else{
            return Library.round(f,precision)+"";
        }
    }

    public void drawAbilitiesPanel() {
        Log.i("UpgradeWindow","drawAbilitiesPanel()");

        Boolean debugOverride = false;

        // Both lists share the width left by the gaps and the middle column. With w 1600, medGap
        // 20 and buttonSize 96, each is (1600 − 120 − 96) / 2 = 692 px.
        int listH = ((int) h - (int) myDialog.getTitleTable().getHeight() - (int) myDialog.getButtonTable().getHeight()) - medGap * 4;
        int listW = (int) ((w - medGap*6 - buttonSize) * 0.5f);

        Table root = new Table();
        if (debugOverride) { root.debug(); }

        root.row();
        root.add().height((medGap*6));

        int abilityCost = 0;

        // Disabled until the selected ability is shown to be affordable.
        btnAddAbility.setDisabled(true);

        // Determine cost of next ability for selected ability
        if (!alv.si.selectedId.equals("")) {
            // Cost of the next step of the selected ability. An owned ability costs its next
            // factor, and a new one costs 1 at factor 0. If pending entries already reach that
            // factor, the step moves above the highest pending one. Example: owned at factor 0 and
            // pending at 1 gives factor 2, priced by Ability.getFactorCost(2).
            int factorToGetNext = 0;
            AbilityPointer ap = currentCharacter.stats.getAbility(alv.si.selectedId);
            if (ap != null) {
                abilityCost = ap.getNextFactorCost();
                factorToGetNext = ap.getNextFactor();
            } else {
                abilityCost = 1;
                factorToGetNext = 0;
            }
            int highestPosInList = getHighestFactorAbilityAdded(alv.si.selectedId);
            if (highestPosInList >= factorToGetNext) {
                factorToGetNext = highestPosInList + 1;
                abilityCost = Ability.getFactorCost(factorToGetNext);
            }
        }
        // A cost of 0 means nothing is selected, so the button stays off.
        if ((abilityPtsLeft >= abilityCost) && (abilityCost > 0)){
            btnAddAbility.setDisabled(false);
        }

        float fontScale = scale;
        if (phoneMode) {
            fontScale *= 0.75f;
        }

        Label abilitiesLabel = new Label("Ability\nPoints:", uiSkin, "simple");
        if (phoneMode) {
            abilitiesLabel.setFontScale(fontScale * 2f);
        } else {
            abilitiesLabel.setFontScale(fontScale * 1.5f);
        }
        abilitiesLabel.setAlignment(Align.center);
        abilitiesLabel.setWidth(buttonSize + medGap*3);
        abilitiesLabel.setWrap(true);

        Label lbl = new Label("" + abilityPtsLeft, uiSkin, "large");
        lbl.setFontScale(fontScale * 2);

        Label abilitiesCostLabel = new Label("Ability\nCost:", uiSkin, "simple");
        if (phoneMode) {
            abilitiesCostLabel.setFontScale(fontScale * 2f);
        } else {
            abilitiesCostLabel.setFontScale(fontScale * 1.5f);
        }
        abilitiesCostLabel.setAlignment(Align.center);
        abilitiesCostLabel.setWidth(buttonSize + medGap*3);
        abilitiesCostLabel.setWrap(true);

        Label clbl;
        if (abilityCost > 0) {
            clbl = new Label(abilityCost + "", uiSkin, "large");
        } else {
            clbl = new Label("", uiSkin, "large");
        }
        clbl.setFontScale(fontScale * 2);

        Table abilitiesTable = new Table();

        abilitiesTable.row();
        abilitiesTable.add (abilitiesLabel).width(buttonSize + medGap*3);

        abilitiesTable.row();
        abilitiesTable.add (lbl).center();

        abilitiesTable.row();
        abilitiesTable.add().height(medGap);

        abilitiesTable.row();
        abilitiesTable.add(btnAddAbility).width(buttonSize).height(buttonSize).center();

        abilitiesTable.row();
        abilitiesTable.add().height(medGap*2);

        abilitiesTable.row();
        abilitiesTable.add (abilitiesCostLabel).width(buttonSize + medGap*3);

        abilitiesTable.row();
        abilitiesTable.add (clbl).center();

        // The lists take the height left after the middle column and five gaps.
        int abilityListH = (int) (listH - medGap * 5 - abilitiesTable.getHeight());

        Table ablt = alv.getAbilitiesListTable(debugOverride, listW, abilityListH);

        // Panel holding the abilities list
        Table abltPanel = new Table();
        abltPanel.row();
        abltPanel.add(ablt).pad(smallGap,smallGap,smallGap,smallGap).height(abilityListH + gap * 2);

        Table cablt = calv.getAbilitiesListTable(debugOverride, listW, abilityListH);

        // Panel holding the character's abilities list
        Table cabltPanel = new Table();
        cabltPanel.row();
        cabltPanel.add(cablt).pad(smallGap,smallGap,smallGap,smallGap).height(abilityListH + gap * 2);

        root.row();
        root.add().width(medGap);
        root.add(abltPanel).width(listW).height(abilityListH);
        root.add().width(smallGap);
        root.add(abilitiesTable).align(Align.center);
        root.add().width(smallGap);
        root.add(cabltPanel).width(listW).height(abilityListH);
        root.add().width(medGap);

        root.row();
        root.add().height(medGap);


        // Now add abilities list to Dialog's contentTable
        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(root).height(listH).top();

        // btnNextDisabled is cleared so a click on Next goes through even when points are left.
        if (alv.getNumAbilities() == 0) {
            btnNextDisabled = false;
        }

        Log.i("UpgradeWindow", "get panelAbilities on draw: x=" + alv.si.scrollX + " y=" + alv.panelAbilities.getScrollY());
    }

    public void drawNameCharacterPanel() {
        Log.i("UpgradeWindow","drawNameCharacterPanel()");

        Boolean debugOverride = false;

        int contentH = ((int) h - (int) myDialog.getTitleTable().getHeight() - (int) myDialog.getButtonTable().getHeight()) - medGap * 8;

        Table root = new Table();
        if (debugOverride) { root.debug(); }

        root.row();
        root.add().height(medGap);

        Label lblName = new Label("Name:", uiSkin, "simple");
        lblName.setFontScale(scale*2f);

        // Starts with the current name; at most 25 characters can be typed.
        TextField txName = new TextField(currentCharacter.stats.getCharacterName(), uiSkin, "x-large");

        txName.setScale(1.5f);
        txName.setMaxLength(25);

        txName.setTextFieldListener(new TextField.TextFieldListener() {

            @Override
            public void keyTyped (TextField cname, char key) {
                // Typing does not trigger a redraw, so the flag and the button are updated here
                // directly. nameSelected is what Next writes to the character.
                btnNextDisabled = txName.getText().equals("");
                btnNext.setDisabled(btnNextDisabled);
                nameSelected = txName.getText();
            }

        });

        Table namePanel = new Table();
        namePanel.row();
        namePanel.add(lblName).right();
        namePanel.add().width(gap);
        namePanel.add(txName).width(w*0.5f).left();
        namePanel.add().width(gap);
        // The Random button fills in a name and redraws the page.
        namePanel.add(btnShuffleName).width(buttonSize*4).height(buttonSize*1.25f).center();

        root.row();
        root.add(namePanel).center();

        root.row();
        root.add().height(gap*8);

        root.row();
        root.add().height(medGap);

        // Now add name panel to Dialog
        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(root).height(contentH).top();

    }

    public void drawSkillsPanel() {
        Log.i("UpgradeWindow","drawSkillsPanel(): " + currentPanel.toString());

        int availableSkillPtsLeft = 0;
        Boolean debugOverride = false;

        String skillPtsTxt = "";
        SkillListView.viewTypes skillListType = SkillListView.viewTypes.ANY;

        // Starts enabled. The add button is disabled below when the page's pool is empty or
        // nothing is selected.
        btnAddSkill.setDisabled(false);

        // Each skill page reads its own pool and prefixes the label with the pool's name; the
        // any-skill page has no prefix.
        switch (currentPanel) {
            case SKILLS_ANY:
                availableSkillPtsLeft = anySkillPtsLeft;
                skillPtsTxt = "";
                skillListType = SkillListView.viewTypes.ANY;
                if (availableSkillPtsLeft == 0) {
                    btnAddSkill.setDisabled(true);
                }
                break;
            case SKILLS_OFFENSE:
                availableSkillPtsLeft = offenseSkillPtsLeft;
                skillPtsTxt = "Offense ";
                skillListType = SkillListView.viewTypes.OFFENSE;
                if (availableSkillPtsLeft == 0) {
                    btnAddSkill.setDisabled(true);
                }
                break;
            case SKILLS_DEFENSE:
                availableSkillPtsLeft = defenseSkillPtsLeft;
                skillPtsTxt = "Defense ";
                skillListType = SkillListView.viewTypes.DEFENSE;
                if (availableSkillPtsLeft == 0) {
                    btnAddSkill.setDisabled(true);
                }
                break;
            case SKILLS_SUPPORT:
                availableSkillPtsLeft = supportSkillPtsLeft;
                skillPtsTxt = "Support ";
                skillListType = SkillListView.viewTypes.SUPPORT;
                if (availableSkillPtsLeft == 0) {
                    btnAddSkill.setDisabled(true);
                }
                break;
            case SKILLS_ARMOR:
                availableSkillPtsLeft = armorSkillPtsLeft;
                skillPtsTxt = "Armor ";
                skillListType = SkillListView.viewTypes.ARMOR;
                if (availableSkillPtsLeft == 0) {
                    btnAddSkill.setDisabled(true);
                }
                break;
        }
        if (slv.si.selectedId.equals("")) {
            btnAddSkill.setDisabled(true);
        }
        Log.i("UpgradeWindow", "dialogH="+h);

        int listH = ((int) h - (int) myDialog.getTitleTable().getHeight() - (int) myDialog.getButtonTable().getHeight()) - medGap * 4;
        int listW = (int) ((w - medGap*6 - buttonSize) * 0.5f);

        Table root = new Table();
        if (debugOverride) { root.debug(); }

        root.row();
        root.add().height((medGap*6));

        float fontScale = scale;
        if (phoneMode) {
            fontScale *= 0.667f;
        }

        Label skillLabel = new Label(skillPtsTxt + "Skill Points to Add:", uiSkin, "simple");
        if (phoneMode) {
            skillLabel.setFontScale(fontScale * 2f);
        } else {
            skillLabel.setFontScale(fontScale * 1.45f);
        }
        skillLabel.setAlignment(Align.center);
        skillLabel.setWidth(buttonSize + medGap*2);
        skillLabel.setWrap(true);

        Label lbl = new Label("" + availableSkillPtsLeft, uiSkin, "large");
        lbl.setFontScale(fontScale * 2);

        Table skillsTable = new Table();
        skillsTable.row();
        skillsTable.add(skillLabel).width(buttonSize + medGap*2).center();

        skillsTable.row();
        skillsTable.add(lbl).center();

        skillsTable.row();
        skillsTable.add().height((medGap));

        skillsTable.row();
        skillsTable.add(btnAddSkill).width(buttonSize).height(buttonSize);

        // The lists take the height left after the middle column and five gaps.
        int skillListH = (int) (listH - medGap * 5 - skillsTable.getHeight());

        Table sklt = slv.getSkillsListTable(debugOverride, listW, skillListH);

        Table csklt = cslv.getSkillsListTable(debugOverride, listW, skillListH);

        root.row();
        root.add().width(medGap*2);
        root.add(sklt).height(skillListH).width(listW);
        root.add().width(medGap);
        root.add(skillsTable).width(buttonSize + medGap*2).height(buttonSize);
        root.add().width(medGap);
        root.add(csklt).height(skillListH).width(listW);
        root.add().width(medGap*2);

        root.row();
        root.add().height(medGap);


        // Now add skills lists to Dialog's contentTable
        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(root).height(listH).top();
        myDialog.getContentTable().setHeight(listH);

        // An empty candidate list clears the Next flag, so the page cannot block the flow.
        if (slv.getNumSkills() == 0) {
            btnNextDisabled = false;
        }

        Log.i("UpgradeWindow", "titleTableH=" + myDialog.getTitleTable().getHeight() + " contentTableH=" + myDialog.getContentTable().getHeight() + " buttonTableH=" + myDialog.getButtonTable().getHeight());
    }

    public void drawFinalizePanel() {
        Log.i("UpgradeWindow", "drawFinalizePanel()");

        Boolean debug = false;

        int contentHeight = (int)h - (int)myDialog.getTitleTable().getHeight() 
            - (int)myDialog.getButtonTable().getHeight()
            - 8*medGap;

        // Phone mode shrinks the fonts to 75%.
        float sc = scale;
        if (phoneMode.booleanValue())
            sc *= 0.75f;

        Table content = new Table();

        if (debug==true) {
            content.debug();
        }

        content.row();
        content.add().height(4*gap); 

        Image strImage = new Image(library.getUITR("str_icon"));
        Label strLabel = new Label("STRENGTH:", uiSkin, "simple");
        strLabel.setFontScale(2f*sc);
        // The values add the pending points, because during creation attributes are only committed
        // when Finish is pressed.
        Label strValue = new Label("" + (currentCharacter.stats.strength + strPts), uiSkin, "simple");
        strValue.setFontScale(2f*sc);
        Label strIncrease = new Label("" + strPts, uiSkin, "simple");
        strIncrease.setFontScale(2f*sc);

        Image conImage = new Image(library.getUITR("con_icon"));
        Label conLabel = new Label("CONSTITUTION:", uiSkin, "simple");
        conLabel.setFontScale(2f*sc);
        Label conValue = new Label("" + (currentCharacter.stats.constitution + conPts), uiSkin, "simple");
        conValue.setFontScale(2f*sc);
        Label conIncrease = new Label("" + conPts, uiSkin, "simple");
        conIncrease.setFontScale(2f*sc);

        Image intImage = new Image(library.getUITR("int_icon"));
        Label intLabel = new Label("INTELLIGENCE:", uiSkin, "simple");
        intLabel.setFontScale(2f*sc);
        Label intValue = new Label("" + (currentCharacter.stats.intelligence + intPts), uiSkin, "simple");
        intValue.setFontScale(2f*sc);
        Label intIncrease = new Label("" + intPts, uiSkin, "simple");
        intIncrease.setFontScale(2f*sc);

        Image dexImage = new Image(library.getUITR("dex_icon"));
        Label dexLabel = new Label("DEXTERITY:", uiSkin, "simple");
        dexLabel.setFontScale(2f*sc);
        Label dexValue = new Label("" + (currentCharacter.stats.dexterity + dexPts), uiSkin, "simple");
        dexValue.setFontScale(2f*sc);
        Label dexIncrease = new Label("" + dexPts, uiSkin, "simple");
        dexIncrease.setFontScale(2f*sc);

        Image chrImage = new Image(library.getUITR("chr_icon"));
        Label chrLabel = new Label("CHARISMA:", uiSkin, "simple");
        chrLabel.setFontScale(2f*sc);
        Label chrValue = new Label("" + (currentCharacter.stats.charisma + chrPts), uiSkin, "simple");
        chrValue.setFontScale(2f*sc);
        Label chrIncrease = new Label("" + chrPts, uiSkin, "simple");
        chrIncrease.setFontScale(2f*sc);

        Image forImage = new Image(library.getUITR("for_icon"));
        Label forLabel = new Label("FORTITUDE:", uiSkin, "simple");
        forLabel.setFontScale(2f*sc);
        Label forValue = new Label("" + (currentCharacter.stats.fortitude + forPts), uiSkin, "simple");
        forValue.setFontScale(2f*sc);
        Label forIncrease = new Label("" + forPts, uiSkin, "simple");
        forIncrease.setFontScale(2f*sc);

        Table portraitTable = new Table();
        portraitTable.row();
        portraitTable.add().width(gap);
        ptTable = getPortraitTable(w*0.2f);
        if (ptTable != null) {
            portraitTable.add(ptTable);
        } else {
            portraitTable.add().width(w*0.2f);
        }
        portraitTable.add().width(gap);

        content.row();
        content.add().width(gap);
        content.add(portraitTable);
        content.add().width(gap);

        Table statsTable = new Table();
        statsTable.row();

        String nameString = currentCharacter.stats.getCharacterName();
        titleLabel = new Label(nameString, uiSkin, "large-green");
        titleLabel.setFontScale(1.5f*sc);

        String levelString = "Level " + currentCharacter.stats.level + " "
            + toTitleCase(currentCharacter.stats.classType.toString());
        Label levelLabel = new Label(levelString, uiSkin, "simple");
        levelLabel.setFontScale(2.5f*sc); 

        statsTable.row();
        // Name and level span all eleven columns of the stat rows: five cells per attribute plus
        // the gap between the two columns.
        statsTable.add(titleLabel).colspan(11);
        statsTable.row();
        statsTable.add().height(medGap);

        statsTable.row();
        statsTable.add(levelLabel).colspan(11);

        statsTable.row();
        statsTable.add().height(medGap);

        statsTable.row();
        statsTable.add(strImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(strLabel);
        statsTable.add().width(smallGap);
        statsTable.add(strValue).align(Align.right);
        statsTable.add().width(gap);

        statsTable.add(intImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(intLabel);
        statsTable.add().width(smallGap);
        statsTable.add(intValue).align(Align.right);

        statsTable.row();
        statsTable.add().height(medGap);

        statsTable.row();
        statsTable.add(conImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(conLabel);
        statsTable.add().width(smallGap);
        statsTable.add(conValue).align(Align.right);
        statsTable.add().width(gap);

        statsTable.add(dexImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(dexLabel);
        statsTable.add().width(smallGap);
        statsTable.add(dexValue).align(Align.right);

        statsTable.row();
        statsTable.add().height(medGap);

        statsTable.row();
        statsTable.add(chrImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(chrLabel);
        statsTable.add().width(smallGap);
        statsTable.add(chrValue).align(Align.right);
        statsTable.add().width(gap);
        
        statsTable.add(forImage).width(buttonSize).height(buttonSize);
        statsTable.add().width(smallGap);
        statsTable.add(forLabel);
        statsTable.add().width(smallGap);
        statsTable.add(forValue).align(Align.right);

        content.add(statsTable);
        content.add().width(smallGap);
        content.row();
        content.add().height(medGap); 

        myDialog.getContentTable().padTop(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(content)
            .height(contentHeight)
            .top();

    } // drawFinalizePanel()

    public void drawFarewellPanel() {
        Log.i("UpgradeWindow", "drawFarewellPanel()");

        Boolean debug = false;

        // Height left below the header and above the footer, less nine medium gaps.
        int contentHeight = (int)h - (int)myDialog.getTitleTable().getHeight() 
            - (int)myDialog.getButtonTable().getHeight()
            - 9*medGap;

        Table content = new Table();

        if (debug==true) {
            content.debug();
        }

        content.row();
        content.add().height(gap); 
    
        Table textTable = new Table();

        String farewellText = "The very first thing you're going to want to do is head to the MERCHANT and"
            + " sell that GOLD NUGGET in your pocket. That was quite the stroke of luck finding that!"
            + " The proper gear from the MERCHANT should help to ensure your survival."
            + " It is quite dangerous beyond the GATE. You won't be able to afford much, but I'd"
            + " definitely focus on getting the best weapon that you can afford. Worry about armor"
            + " later when you've got more coin."
            + " ";

        Label farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        textTable.row();
        textTable.add(farewellLabel).width(this.w-gap*7).pad(smallGap, smallGap, gap, smallGap).left();

        Table tavernTable = new Table();

        Image tavernImage = new Image(library.getTownTR("tavern"));

        farewellText = "You're probably fairly fresh right now, but after you get back from your first trip through The Gate you will"
            + " need to find a bed somewhere to recuperate. If you are looking for a roof over your head, or at least part of a roof,"
            + " the Drunken Rooster TAVERN has the cheapest rooms in town. I am told that you only get wet on days that it rains."
            + " If you find yourself out of coin ... while I can't officially condone it, it is known that some travelers are forced"
            + " to sleep in the ALLEY behind the TAVERN, and it is, of course, free. But don't expect a good night's rest."
            + " ";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        tavernTable.row();
        tavernTable.add(tavernImage).width(this.w*0.2f).height(this.w*0.2f).top();
        tavernTable.add().width(gap);
        tavernTable.add(farewellLabel).width(this.w-gap*8-this.w*0.2f).pad(smallGap, smallGap, gap, smallGap).left();

        Table innTable = new Table();

        farewellText = "The INN provides nicer accommodations, but it is definitely more costly than the TAVERN."
            + " To locate any of these accommodations, just look for the ROOMS sign inside the TAVERN or the INN."
            + " Should you establish yourself in town and find yourself desiring finer lodging, please inquire with us"
            + " again here at the MAYOR'S OFFICE regarding purchasing a lot in town on which a house may be built."
            + " ";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        innTable.row();
        innTable.add(farewellLabel).width(this.w-gap*7).pad(smallGap, smallGap, gap, smallGap).left();

        Table hireTable = new Table();

        farewellText = "If you intend to venture through the GATE, you may also find it advantageous to hire on other adventurers"
            + " to your party. They tend to be transient in nature, but there are always several milling about at the TAVERN."
            + " There are legal requirements to be met when you take on hirelings, and they will explain all of that to you at"
            + " the time, but doing so may very well preserve your life when you encounter the dangers that lie beyond the GATE."
            + " This is definitely not something you can currently afford, but keep it in mind once you have accumulated enough coin."
            + " As a general rule, I wouldn't take on hirelings prior to your attaining level 3. Splitting the paltry loot you find"
            + " in the beginning may be too much of a burden.";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        hireTable.row();
        hireTable.add(farewellLabel).width(this.w-gap*7).pad(smallGap, smallGap, gap, smallGap).left();

        Table gateTable = new Table();
        Image gateImage = new Image(library.getTownTR("cave_entrance_small"));

        // The gate fee is read from the library, so the text follows the price.
        farewellText = "Speaking of the GATE, be aware that while the first traveler is free, there is a "
            + library.getCost(Library.purchaseItems.GATE_TICKET) 
            + " coin fee per person after that. Sorry, no refunds on party members that do not avail themselves"
            + " of the return trip. When you are ready to venture through the GATE, merely cross the bridge in the southeast"
            + " corner of town. The guards there will collect any fees."
            + " Of course I'm sure you're aware that the GATE will automatically return your party --- any living party members,"
            + " that is --- will return them to town after three days time. It is a safety mechanism built into the GATE to assist"
            + " lost travelers that cannot return on their own. So you do have limited time in which to explore the strange worlds"
            + " on offer beyond its portal.";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        gateTable.row();
        gateTable.add(gateImage).width(this.w*0.2f);
        gateTable.add().width(gap);
        gateTable.add(farewellLabel).width(this.w-gap*8-this.w*0.2f).pad(smallGap, smallGap, gap, smallGap).left();

        Table trainingTable = new Table();
        Image drinkingImage = new Image(library.getUITR("drinking"));

        farewellText = "Please take advantage of the many ACTIVITIES and TRAINING that we have to offer within town."
            + " The price is usually clearly displayed at each establishment. Merely drag you or your hireling's portrait onto the activity to partake."
            + " Note that if you or your hirelings avail themselves of an activity, that person cannot travel through"
            + " the GATE that month. If you wish to advance a month without traveling through the GATE (to finish activities), merely"
            + " click on the HOURGLASS icon. Note that all normal monthly expenses, such as lodging, will be incurred."
            + " ";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        trainingTable.row();
        // The text comes first and the image is on the right, so the text width leaves a tenth of
        // the dialog for the image.
        trainingTable.add(farewellLabel).width(this.w-gap*7-this.w*0.1f).pad(smallGap, smallGap, gap, smallGap).left();
        trainingTable.add().width(gap);
        trainingTable.add(drinkingImage).width(this.w*0.1f).height(this.w*0.12f);

        Table jobsTable = new Table();
        Image jobImage = new Image(library.getTownTR("job_listings"));

        farewellText = "On a side note, we do have ODD JOBS available from time to time here at the MAYOR'S OFFICE."
            + " Please check in often as these jobs are usually available for a short time only. The pay can vary depending"
            + " on the complexity or danger involved. And feel free to send one of your hirelings to complete jobs if you desire."
            + " It makes no difference to us who completes the job as long as the job is completed successfully, which you can then"
            + " split the proceeds with your hireling. Most of these jobs take time and therefore tie up the person involved for the month."
            + " You can inquire here at the MAYOR'S OFFICE about jobs, but we also post them on the notice board just outside."
            + " ";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        jobsTable.row();
        jobsTable.add(jobImage).width(this.w*0.15f);
        jobsTable.add().width(gap);
        jobsTable.add(farewellLabel).width(this.w-gap*8-this.w*0.2f).pad(smallGap, smallGap, gap, smallGap).left();


        Table closingTable = new Table();

        farewellText = "Good luck adventurer. I wish you good fortunes.";

        farewellLabel = new Label(farewellText, uiSkin, "simple");
        farewellLabel.setFontScale(1.75f*scale);
        farewellLabel.setWrap(true);

        closingTable.row();
        closingTable.add(farewellLabel).width(this.w-gap*7).pad(smallGap, smallGap, smallGap, smallGap).left();

        content.row();
        content.add(textTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);         
        content.row();
        content.add(tavernTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);
        content.row();
        content.add(innTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);        
        content.row();
        content.add(hireTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);        
        content.row();
        content.add(gateTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);        
        content.row();
        content.add(trainingTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap);
        content.row();
        content.add(jobsTable).padLeft(gap).align(Align.topLeft);        
        content.row();
        content.add().height(gap);
        content.row();
        content.add(closingTable).padLeft(gap).align(Align.topLeft);
        content.row();
        content.add().height(gap); 
        content.row();
        content.add().height(gap); 

        // Replaces panelView with a pane around this content, and getScrollbar and setScrollbar
        // then act on it. setSize is what builds a new pane around innerTable again.
        panelView = new ScrollPane(content, uiSkin, vScrollPaneStyle);
        
        panelView.setFadeScrollBars(false);
        panelView.setVariableSizeKnobs(false);
        panelView.setScrollingDisabled(true, false); // vertical scrolling only
        panelView.layout();
        // The text starts at the top.
        panelView.setScrollY(0f);

        // Titles are done, now let's create the main content area for this panel
        myDialog.getContentTable().row();
        myDialog.getContentTable().add().height(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(panelView)
            .width(w-gap*2)
            .height(contentHeight)
            .align(Align.center);

    } // drawFareWellPanel()

    public void comitPoints(panels panelType) {

        // Writes one panel's pending choices into the character's stats and clears them. For
        // attributes, each pending count raises both the attribute and its LevelAdd tally, and the
        // pool drops by the points used, so 2 used out of 3 leave 1 in stats. Left is then zeroed
        // and the skip flag set, so getCurrentPage moves past the pool instead of reopening it.
        switch(panelType) {
            case ATTRIBUTES:
                // Nothing is written when no point was used, but the reset below still runs.
                if (attributePtsUsed > 0) {
                    currentCharacter.stats.strengthLevelAdd += strPts;
                    currentCharacter.stats.strength += strPts;

                    currentCharacter.stats.constitutionLevelAdd += conPts;
                    currentCharacter.stats.constitution += conPts;

                    currentCharacter.stats.intelligenceLevelAdd += intPts;
                    currentCharacter.stats.intelligence += intPts;

                    currentCharacter.stats.dexterityLevelAdd += dexPts;
                    currentCharacter.stats.dexterity += dexPts;

                    currentCharacter.stats.charismaLevelAdd += chrPts;
                    currentCharacter.stats.charisma += chrPts;

                    currentCharacter.stats.fortitudeLevelAdd += forPts;
                    currentCharacter.stats.fortitude += forPts;

                    currentCharacter.stats.numAttributePoints -= attributePtsUsed;
                }

                strPts = 0; conPts = 0; intPts = 0; dexPts = 0; chrPts = 0; forPts = 0;
                attributePtsUsed = 0; attributePtsLeft = 0;
                skipAttributes = true;

                break;

            case ABILITIES:
                Log.i("UpgradeWindow", "commitPoints() for ABILITIES");
                // For each pending ability with factor f above 0, if the character doesn't already
                // hold it at factor f, the cost of every lower factor, 0 up to f − 1, is charged.
                // The ability is then added, and its own point cost is subtracted as well.
                for (int i=0; i<abilitiesAdded.size(); i++) {
                    AbilityPointer abilityPtr = abilitiesAdded.get(i);
                    if (abilityPtr != null) {

                        if (abilityPtr.getFactor() > 0) {
                            for(int factor=0; factor<abilityPtr.getFactor(); factor++) {
                                if (currentCharacter.stats.hasAbility(abilityPtr.getId(), abilityPtr.getFactor()) == false) {
                                    Log.i("UpgradeWindow", "charging for " + abilityPtr.getAbility().name + " factor " + factor
                                        + " cost=" + Ability.getFactorCost(factor) + " (" + currentCharacter.stats.numAbilityPoints + " left)");
                                    currentCharacter.stats.numAbilityPoints -= Ability.getFactorCost(factor);
                                }
                            }
                        }

                        currentCharacter.stats.addAbility(abilityPtr.getId(), abilityPtr.getFactor());

                        Log.i("UpgradeWindow", "ability cost=" + abilityPtr.getAbilityPtsCost() 
                            + " (" + currentCharacter.stats.numAbilityPoints + " left)");
                        currentCharacter.stats.numAbilityPoints -= abilityPtr.getAbilityPtsCost();
                    }
                }

                abilityPtsUsed = 0; abilityPtsLeft = 0;
                abilitiesAdded.clear();
                skipAbilities = true;

                break;

            case SKILLS_ANY:
                if (anySkillsAdded.equals("") == false) {
                    // Each token is one instance, so "A;A;B" adds A twice and B once and takes 3
                    // from the pool.
                    String[] tokens = anySkillsAdded.split(";");

                    for(String skill: tokens) {
                        currentCharacter.addSkill(skill);
                        currentCharacter.stats.numAnySkillPoints--;
                    }
                }

                // Left is zeroed and the pool flagged as skipped, which leaves any unspent points
                // in stats for another session.
                anySkillPtsLeft = 0; anySkillPtsUsed = 0;
                anySkillsAdded = "";
                skipAnySkill = true;

                break;

            case SKILLS_OFFENSE:
                if (offenseSkillsAdded.equals("") == false) {
                    String[] tokens = offenseSkillsAdded.split(";");
                    for(String skill: tokens) {
                        currentCharacter.addSkill(skill);
                        currentCharacter.stats.numOffenseSkillPoints--;
                    }
                }
                // Same commit and reset as the any-skill pool, against the offense pool.
                offenseSkillPtsLeft = 0; offenseSkillPtsUsed = 0;
                offenseSkillsAdded = "";
                skipOffenseSkill = true;
            
                break;

            case SKILLS_DEFENSE:
                if (defenseSkillsAdded.equals("") == false) {
                    String[] tokens = defenseSkillsAdded.split(";");
                    for(String skill: tokens) {
                        currentCharacter.addSkill(skill);
                        currentCharacter.stats.numDefenseSkillPoints--;                        
                    }
                }

                defenseSkillPtsLeft = 0; defenseSkillPtsUsed = 0;
                defenseSkillsAdded = "";
                skipDefenseSkill = true;

                break;

            case SKILLS_SUPPORT:
                if (supportSkillsAdded.equals("") == false) {
                    String[] tokens = supportSkillsAdded.split(";");
                    for(String skill: tokens) {
                        currentCharacter.addSkill(skill);
                        currentCharacter.stats.numSupportSkillPoints--;                        
                    }
                }

                supportSkillPtsLeft = 0; supportSkillPtsUsed = 0;
                supportSkillsAdded = "";
                skipSupportSkill = true;

                break;

            case SKILLS_ARMOR:
                if (armorSkillsAdded.equals("") == false) {
                    String[] tokens = armorSkillsAdded.split(";");
                    for(String skill: tokens) {
                        currentCharacter.addSkill(skill);
                        currentCharacter.stats.numArmorSkillPoints--;                        
                    }
                }

                armorSkillPtsLeft = 0; armorSkillPtsUsed = 0;
                armorSkillsAdded = "";
                skipArmorSkill = true;

                break;

            default:
                break;
        }
    } // comitPoints(panels panelType)


    private void populateAbilityList() {
        Log.i("UpgradeWindow", "populateAbilityList()");
        if (currentCharacter == null) return;
        ArrayList<AbilityPointer> myAbilityList = new ArrayList<>();
        for (Ability ab: library.getAbilities()) {
            // Candidates must name the character's class in a non-empty class limit, be available
            // at the character's level, and be neither temporary nor race-limited.
            if (ab.classLimit.contains(currentCharacter.stats.getClassDesignator()) && !ab.classLimit.equals("") &&
               ab.minLevel <= currentCharacter.stats.level && !ab.temporary && ab.raceLimit.equals("")) {
                // Upgrade abilities stay hidden until the ability they upgrade is owned or
                // pending.
                if (!ab.upgrades.equals("") && !currentCharacter.stats.hasAbility(ab.upgrades) && getHighestFactorAbilityAdded(ab.upgrades) < 0)
                    continue;
                Log.i("UpgradeWindow", "   " + ab.UID + " " + ab.name);
                AbilityPointer ability = currentCharacter.stats.getAbility(ab.UID);
                // nextFactor is the factor that would be added: 0 when the ability is not owned,
                // the next factor when it is owned, and -1 for an owned ability without factors.
                int nextFactor = 0;
                if (ability != null) {
                    if (!ab.noFactor) {
                        nextFactor = ability.getNextFactor();
                        Log.i("UpgradeWindow", "     * Have it, next factor " + nextFactor);
                    } else {
                        nextFactor = -1;
                        Log.i("UpgradeWindow", "     * Have it, no factoring " + nextFactor);
                    }
                }
                if (!(ab.noFactor)) {
                    // to add anyway if you just added one
                    int factor = getHighestFactorAbilityAdded(ab.UID);
                    if (factor > -1) {
                    	if (factor >= nextFactor) {
                            nextFactor = factor + 1;
                            Log.i("UpgradeWindow", "     * Already added it, next factor " + nextFactor);
                    	}
                    }
                } else {
                    // Factorless abilities that are already pending are hidden.
                    if (getHighestFactorAbilityAdded(ab.UID) >= 0) nextFactor = -1;
                }
                // Factors stop at 3; beyond that, the ability is left out of the list.
                if (nextFactor > 3) nextFactor = -1;
                if (nextFactor >= 0) {
                    // verify that the factor is for up to the current level - eg. no factor 3 for level 7 so far
                    if (ab.getMinLevel(nextFactor) <= currentCharacter.stats.level) {
                        Log.i("UpgradeWindow", "     + Adding at factor " + nextFactor);
                        myAbilityList.add(new AbilityPointer(ab.UID, false, nextFactor));                    	
                    }
                }
            }
        }

        // List font scale is 1.4 times the dialog scale, 80% of that on phones, and 1.25 times on
        // desktop regardless of phone mode.
        float adjustedScale = (scale * 1.40f);
        if (phoneMode) adjustedScale = adjustedScale * 0.80f;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) adjustedScale = scale * 1.25f;
        // New views are made each time and given the remembered filters, so the toggles survive.
        // calv shows owned abilities merged with pending ones, so the right list previews the
        // result.
        alv = new AbilityListView(library, uiSkin, adjustedScale, currentCharacter, myAbilityList, true, ALVDefenseToggle, ALVOffenseToggle, ALVSupportToggle, ALVSorting, ALVSortReverse);
        calv = new AbilityListView(library, uiSkin, adjustedScale, currentCharacter, currentCharacter.stats.mergeAbilityList(abilitiesAdded), false, CALVDefenseToggle, CALVOffenseToggle, CALVSupportToggle, CALVSorting, CALVSortReverse);
        Log.i("UpgradeWindow", "alv.si.scrollY=" + alv.si.scrollY);
    }

    private Boolean addToAbilitiesAdded(String string, int factor) {
        // Drops entries for the same id at or below the new factor before appending, so a raise
        // replaces its lower pending step. It returns false in every case.
        Boolean result = false;
        for (int i = 0; i < abilitiesAdded.size(); i++) {
            AbilityPointer item = abilitiesAdded.get(i);
            if (item != null ) {
                if (item.getId().equals(string)) {
                	if (item.getFactor() <= factor) abilitiesAdded.remove(item);
                }
            }
        }
        abilitiesAdded.add(new AbilityPointer(string, false, factor));
        return result;
    }

    private Boolean abilityWasAdded(String string, int factor) {
        // True only for an exact match of both id and factor.
        for (int i = 0; i < abilitiesAdded.size(); i++) {
            AbilityPointer ability = abilitiesAdded.get(i);
            if (ability != null ) {
                if (ability.getId().equals(string) && ability.getFactor() == factor) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getHighestFactorAbilityAdded(String string) {
        // -1 when nothing is pending for the id; otherwise the highest pending factor. Entries at
        // 0 and 2 give 2.
        int result = -1;
        for (int i = 0; i < abilitiesAdded.size(); i++) {
            AbilityPointer ability = abilitiesAdded.get(i);
            if (ability != null ) {
                if (ability.getId().equals(string) && ability.getFactor() > result) result = ability.getFactor();
            }
        }
        return result;
    }

    private void populateSkillsList() {
    	if (currentCharacter == null) return;
        Log.i("UpgradeWindow", "current character class=" + currentCharacter.stats.classType);

        ArrayList<Skill> mySkillList = new ArrayList<>();
        for (Skill ab: library.getSkills()) {
        	// Candidates must meet all of these: at level 1, the skill has affinity with the
        	// class; the class limit names the class or is empty; the level is reached; the skill
        	// is not flagged bad; it is not items-only ("X"); and it is not granted automatically
        	// by race.
        	if (!(currentCharacter.stats.level == 1 && !ab.hasAffinity(currentCharacter.stats.classType)) &&
        ((ab.classLimit.contains(currentCharacter.stats.getClassDesignator()) || ab.classLimit.equals("")) &&
             ab.minLevel <= currentCharacter.stats.level && !ab.bad && !ab.itemsOnly.equals("X") && ab.autoForRace.equals(""))) {
            	// Skills already held reUseMax + 1 times are full and left out.
            	if (currentCharacter.stats.countSkillInstances(ab.UID) < (ab.reUseMax + 1)) {
                    Skill requiresSkill = library.getSkillFromLibrary(ab.requiresId);
                    // A prerequisite must be held more than its reUseMax times, which means fully
                    // maxed. With reUseMax 2, that is three copies.
                    if ((requiresSkill == null || currentCharacter.stats.countSkillInstances(ab.requiresId) > requiresSkill.reUseMax)) {
                    	// Monster-type skills are listed only when the character already has that
                    	// type's accuracy, defense and damage bonuses and the skill carries all
                    	// three modifiers.
                    	if ((ab.monsterType == Monster.monsterTypes.NONE) ||
                    	(((currentCharacter.stats.hasSkillMonsterTypeAccuracy(ab.monsterType)) && (ab.MTAccuracyMod != 0.0f)) &&
                    	((currentCharacter.stats.hasSkillMonsterTypeDefense(ab.monsterType)) && (ab.MTDefenseMod != 0.0f)) &&
                    	((currentCharacter.stats.hasSkillMonsterTypeDamage(ab.monsterType)) && (ab.MTDmgBonus != 0.0f)))) {
                            mySkillList.add(ab);                       		
                    	}
                    }
            	}
            }
        }

        // Skill list font scale is 1.5 times the dialog scale, 75% of that on phones, and 1.25
        // times on desktop.
        float adjustedScale = (scale * 1.50f);
        if (phoneMode) adjustedScale = adjustedScale * 0.75f;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) adjustedScale = scale * 1.25f;
        // slvsi and cslvsi keep the selection and scroll position across rebuilds.
        slv = new SkillListView(library, uiSkin, adjustedScale, currentCharacter, mySkillList, false, true, slvsi, SLVDefenseToggle, SLVOffenseToggle, SLVSupportToggle, SLVArmorToggle, SLVSorting, SLVSortReverse);

        ArrayList<Skill> myCurrentSkillList = new ArrayList<>();
        // The right list is built from the ids in the character's own skill list.
        for (String skillId: currentCharacter.stats.getSkills()) {
            myCurrentSkillList.add(library.getSkillFromLibrary(skillId));
        }
        cslv = new SkillListView(library, uiSkin, adjustedScale, currentCharacter, myCurrentSkillList, true, false, cslvsi, CSLVDefenseToggle, CSLVOffenseToggle, CSLVSupportToggle, CSLVArmorToggle, CSLVSorting, CSLVSortReverse);
    }

    public void nextPage() {
    	// Labels are reset first so that Finish or Exit from an earlier page doesn't linger.
    	// FINALIZE and FAREWELL set their own labels again on redraw.
    	if ((doingFacelift) || (renamingCharacter)) {
            btnPrevious.getLabel().setText("Cancel");
    		btnNext.getLabel().setText("Do it!");
    	} else {
            btnNext.setText("Next");
            btnPrevious.setText("Previous");
    	}
        Log.i("UpgradeWindow", "was on page " + currentPanel.toString());
        // Each case commits or keeps the current page's choices, picks the next page, updates the
        // skill filters and asks for a redraw. Levelling up commits as it goes and lets
        // getCurrentPage pick the next pool. Creation steps through a fixed order and commits
        // everything on FINALIZE.
        switch (currentPanel) {
        case CONGRATS:
            // drawCongratsPanel marked the level as notified, so this call now picks the first
            // pool with points.
            getCurrentPage();
            preLoadPage();
            needRefesh = true;
            break;
        case ATTRIBUTES:
            if (!creatingCharacter) {
            	comitPoints(panels.ATTRIBUTES);
	            // Base stats are recalculated so the new attributes show on later pages.
	            currentCharacter.calculateBaseStats();
	            getCurrentPage();	//	updates currentPanel
        	} else {
                currentPanel = panels.ABILITIES;
        	}
            // The ability lists are built on both paths, since the next page may be ABILITIES.
            populateAbilityList();
            preLoadPage();
            needRefesh = true;
            break;
        case ABILITIES:
            if (!creatingCharacter) {
	            comitPoints(panels.ABILITIES);
	            getCurrentPage();	//	updates currentPanel
        	} else {
        		currentPanel = panels.SKILLS_ANY;
        	}
            populateSkillsList();
            preLoadPage();
            needRefesh = true;
            break;
        case SKILLS_ANY:
            if (!creatingCharacter) {
            	comitPoints(currentPanel);
	            currentCharacter.calculateBaseStats();
	            getCurrentPage();					//	updates currentPanel
        	} else {
        		// Creation goes from the any-skill page straight to naming; the other skill pools
        		// are not visited.
        		currentPanel = panels.NAME_CHARACTER;
        	}
            preLoadPage();
            needRefesh = true;
            break;
        case FINALIZE:
            // Finish commits the three creation pools in this order, then recalculates the stats.
            comitPoints(panels.ATTRIBUTES);
            comitPoints(panels.ABILITIES);
            comitPoints(panels.SKILLS_ANY);
            currentCharacter.calculateBaseStats();
            CharacterRenderer merchant = library.getMerchant();
            Boolean preferBow = false;
            Boolean onlyOneHanded = false;
            Boolean preferTwoHanded = false;
            // Weapon preference comes from what the character's abilities require. A shield
            // requirement limits the choice to one-handed weapons, bow or slingshot prefers
            // ranged, and two-handed melee or hammer prefers two-handed. A plain melee requirement
            // clears the ranged preference, though a later bow ability sets it again. Mages always
            // prefer ranged.
            for (AbilityPointer ab: currentCharacter.stats.getAbilities()) {
            	String abilityId = ab.getId();
            	Ability ability = library.getAbilityFromLibrary(abilityId);
                if (ability.requires.equals("shield")) onlyOneHanded = true;
                if (ability.requires.contains("bow")) preferBow = true;
                if (ability.requires.contains("slingshot")) preferBow = true;
                if (ability.requires.equals("2H-melee")) preferTwoHanded = true;
                if (ability.requires.equals("2H-hammer")) preferTwoHanded = true;
                if (ability.requires.equals("melee")) preferBow = false;
            }
            if (currentCharacter.stats.classType == CharacterStats.classTypes.MAGE) preferBow = true;
            Weapon.weaponTypes preferredWeaponType = currentCharacter.stats.getPreferredWeaponType(onlyOneHanded, preferBow, preferTwoHanded);
            Log.i("UpgradeWindow", "oneHandedOnly=" + onlyOneHanded + " preferBow=" + preferBow + " preferTwoHanded=" + preferTwoHanded);
            Log.i("UpgradeWindow", "preferred weapon (New Character): " + preferredWeaponType.toString());
            int randomWeapons = 0;
            // Up to three random level-1 weapons of the preferred type are added to the merchant's
            // stock, with at most 50 tries.
            for (int i = 50; (randomWeapons < 3) && (i > 0); i--) {
                Weapon weapon;
                weapon = library.generateRandomWeapon(1, false, preferredWeaponType, null, 32);
                if (weapon != null) {
                	merchant.addToInventory(weapon, "", false, false);
                	randomWeapons++;                        		
                }
            }        
            currentPanel = panels.FAREWELL;
            preLoadPage();
            needRefesh = true;
            break;
        case SKILLS_ARMOR:
        case SKILLS_OFFENSE:
        case SKILLS_DEFENSE:
        case SKILLS_SUPPORT:
            comitPoints(currentPanel);
            currentCharacter.calculateBaseStats();
            getCurrentPage();					//	updates currentPanel
            populateSkillsList();
            preLoadPage();
            needRefesh = true;
            break;
        case WELCOME_NEW_CHARACTER:
        	// Without a gender, the page stays and a sound plays.
        	if (genderSelected.equals("")) {
                library.playSound("boop");
        		return;
        	}
            ArrayList<CharacterStats.raceTypes> availableRaces = new ArrayList<>();
            // Six fixed races are offered.
            availableRaces.add(CharacterStats.raceTypes.HUMAN);

            availableRaces.add(CharacterStats.raceTypes.DWARF);
            availableRaces.add(CharacterStats.raceTypes.COMMON_ELF);
            availableRaces.add(CharacterStats.raceTypes.DARK_ELF);
            availableRaces.add(CharacterStats.raceTypes.HALF_GOBLIN);
            availableRaces.add(CharacterStats.raceTypes.GOLDEN_ELF);

            racelv = new RaceListView(library, uiSkin, scale * 1.50f, currentCharacter, availableRaces, true);
        	currentPanel = panels.SELECT_RACE;
            preLoadPage();
            needRefesh = true;
        	break;
        case SELECT_RACE:
        	// Without a race picked, the page stays and a sound plays.
        	if (racelv.selectedRace == CharacterStats.raceTypes.NONE) {
                library.playSound("boop");
        		return;
        	}
        	raceSelected = racelv.selectedRace;
        	currentCharacter.stats.race = racelv.selectedRace;
        	// Builds a random body for the chosen gender and race, then reapplies skin and hair.
        	// The appearance controls are built now so the page can draw them, and starting gear
        	// is removed.
        	bodyParam.randomize(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), genderSelected, raceSelected);
            changeBody(true);
            changeBodyPart("skin");
            changeBodyPart("hair");
            setupCreateCharacterControls();
            currentCharacter.clearArmors();
            currentCharacter.clearWeapons();
            
            currentFaceArea = faceAreas.SJE;
            currentPanel = panels.CREATE_CHARACTER;
            preLoadPage();
            needRefesh = true;
            break;
        case SELECT_CLASS:
            // Choosing a class resets everything that depends on it: level-1 pools, abilities,
            // skills, pending lists, and all six attributes back to 8 with 8 points to spend. The
            // pools are computed again after the class is set, since the counts depend on the
            // class.
            currentCharacter.stats.numAbilityPoints = library.getNumAbilityAddPerLevel(currentCharacter.stats.classType, 1);
            currentCharacter.stats.numAnySkillPoints = library.getNumSkillAddPerLevel(currentCharacter.stats.classType, 1);
            abilityPtsUsed = 0;
            abilityPtsLeft = currentCharacter.stats.numAbilityPoints;
            anySkillPtsUsed = 0;
            anySkillPtsLeft = currentCharacter.stats.numAnySkillPoints;
            currentCharacter.stats.clearAbilityList();
            abilitiesAdded.clear();
            currentCharacter.stats.clearSkills();
            anySkillsAdded = "";
            defenseSkillsAdded = "";
            offenseSkillsAdded = "";
            supportSkillsAdded = "";
            armorSkillsAdded = "";

            // reset the points for those attributes
            currentCharacter.stats.strengthLevelAdd = 0;
            currentCharacter.stats.strength = 8;
            currentCharacter.stats.constitutionLevelAdd = 0;
            currentCharacter.stats.constitution = 8;
            currentCharacter.stats.intelligenceLevelAdd = 0;
            currentCharacter.stats.intelligence = 8;
            currentCharacter.stats.dexterityLevelAdd = 0;
            currentCharacter.stats.dexterity = 8;
            currentCharacter.stats.charismaLevelAdd = 0;
            currentCharacter.stats.charisma = 8;
            currentCharacter.stats.fortitudeLevelAdd = 0;
            currentCharacter.stats.fortitude = 8;

            currentCharacter.stats.numAttributePoints = 8;

            strPts = 0;
            conPts = 0;
            intPts = 0;
            dexPts = 0;
            chrPts = 0;
            forPts = 0;
            attributePtsUsed = 0;
            attributePtsLeft = 8;

            currentCharacter.stats.classType = classlv.selectedClass;
            // Default abilities for the class are added, then skills granted automatically by
            // class and by race.
            currentCharacter.stats.addDefaultAbilities();
            abilityPtsLeft = library.getNumAbilityAddPerLevel(currentCharacter.stats.classType, 1) - abilityPtsUsed;
            currentCharacter.stats.numAbilityPoints = abilityPtsLeft;
            anySkillPtsLeft = library.getNumSkillAddPerLevel(currentCharacter.stats.classType, 1) - anySkillPtsUsed;
            currentCharacter.stats.numAnySkillPoints = anySkillPtsLeft;
            for (Skill library_skill: library.getSkills()) {
            	if (library_skill.autoForClass.contains(currentCharacter.stats.getClassDesignator())) {
                    currentCharacter.addSkill(library_skill.UID);
            	}
            }
            for (Skill library_skill: library.getSkills()) {
            	if (library_skill.autoForRace.contains(currentCharacter.stats.getRaceDesignator())) {
                    currentCharacter.addSkill(library_skill.UID);
            	}
            }
            currentCharacter.calculateBaseStats();
            currentPanel = panels.ATTRIBUTES;
            preLoadPage();
            needRefesh = true;
            break;
        case NAME_CHARACTER:
            // nameSelected holds either the typed name or the random one.
            currentCharacter.setCharacterName(nameSelected);
            // A new character moves to the summary wearing three starter armor pieces of poor
            // quality, with textures and portraits refreshed.
            if (creatingCharacter) {
	            currentPanel = panels.FINALIZE;
	            currentCharacter.clearArmors(); // of any kind
	            currentCharacter.addArmor("AT002", false, true, false, Item.itemQualities.POOR);
	            currentCharacter.addArmor("AP017", false, true, false, Item.itemQualities.POOR);
	            currentCharacter.addArmor("AB002", false, true, false, Item.itemQualities.POOR);
	            currentCharacter.animations.updateBodyTextures();
	            currentCharacter.retrieveFullBodyPortrait();
	            currentCharacter.retrievePortrait();
        	}
            preLoadPage();
            needRefesh = true;
            // A rename ends here.
            if (renamingCharacter) {
            	needToClose = true;
            }
            break;
        case CREATE_CHARACTER:
        	if (creatingCharacter) {
            	// creating new
            	ArrayList<CharacterStats.classTypes> availableClasses = new ArrayList<>();
            	// Classes the character may take fill the class list, in a fixed order.
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.FIGHTER)) 		availableClasses.add(CharacterStats.classTypes.FIGHTER);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.MAGE)) 	   		availableClasses.add(CharacterStats.classTypes.MAGE);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.CLERIC))  		availableClasses.add(CharacterStats.classTypes.CLERIC);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.RANGER)) 		availableClasses.add(CharacterStats.classTypes.RANGER);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.PALADIN)) 		availableClasses.add(CharacterStats.classTypes.PALADIN);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.DRUID)) 		availableClasses.add(CharacterStats.classTypes.DRUID);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.ROGUE)) 		availableClasses.add(CharacterStats.classTypes.ROGUE);
            	if (currentCharacter.stats.canBeClass(CharacterStats.classTypes.ALCHEMIST)) 	availableClasses.add(CharacterStats.classTypes.ALCHEMIST);
            	classlv = new ClassListView(library, uiSkin, scale * 1.50f, currentCharacter, availableClasses, true);
            	currentPanel = panels.SELECT_CLASS;
	            preLoadPage();
	            needRefesh = true;
            } else if (doingFacelift) {
            	// Finishing a facelift drops stored animations and swap textures so they are
            	// rebuilt with the new body.
            	currentCharacter.animations.clearAllStoredAnimations();
            	currentCharacter.animations.setSwapTexturesLoaded(false);
                currentCharacter.retrievePortrait();
                needToClose = true;
            }
        	break;
        case FAREWELL:
            needToClose = true;
            break;
        default:
            // Other pages, NOTHING among them, commit when levelling and let getCurrentPage
            // decide.
            if (!creatingCharacter) comitPoints(currentPanel);
            getCurrentPage();	// updates currentPanel
            preLoadPage();
            needRefesh = true;
            break;
        }
        Log.i("UpgradeWindow", "moving to page " + currentPanel.toString());
    }

    public void previousPage() {
        // Leaving the ability page or a skill page discards that page's pending choices and
        // restores its Left count from stats; the page returned to keeps its own pending values.
        // CONGRATS, WELCOME_NEW_CHARACTER, FAREWELL and NOTHING have no case and do nothing.
        switch (currentPanel) {
            case ABILITIES:
                currentPanel = panels.ATTRIBUTES;
                preLoadPage();
                abilityPtsUsed = 0;
                abilityPtsLeft = currentCharacter.stats.numAbilityPoints;
                abilitiesAdded.clear();
                needRefesh = true;
                break;
            case ATTRIBUTES:
                currentPanel = panels.SELECT_CLASS;
                preLoadPage();
                needRefesh = true;
                break;
            case CREATE_CHARACTER:
                if (doingFacelift) {
                    // Cancelling a facelift restores the saved body, reapplies hair, rebuilds
                    // animations and returns 25 of item I0070 to the inventory before closing.
                    bodyParam.copyBodyLoader(originalBodyParam);
                    changeBody(false);
                    // put the hair back on
                    changeBodyPart("hair");
                    currentCharacter.animations.clearAllStoredAnimations();
                    currentCharacter.animations.setSwapTexturesLoaded(false);
                    currentCharacter.retrievePortrait();
                    // refund charges
                    currentCharacter.addXItemsToInventory("I0070",25);
                    needToClose = true;
                } else {
                    currentPanel = panels.SELECT_RACE;
                    preLoadPage();
                    needRefesh = true;
                }
                break;
            case NAME_CHARACTER:
                if (renamingCharacter) {
                    // refund and exit
                    currentCharacter.stats.setCharacterName(oldName,currentCharacter.getId().toString());
                    library.addMoneyNoSound(library.getCost(Library.purchaseItems.RENAME_CHARACTER));
                    needToClose = true;
                } else {
                    // During creation, naming is reached from the any-skill page, so Previous goes
                    // back there.
                    currentPanel = panels.SKILLS_ANY;
                    preLoadPage();
                    needRefesh = true;
                }
                break;
            case SELECT_CLASS:
                currentPanel = panels.CREATE_CHARACTER;
                preLoadPage();
                needRefesh = true;
                break;
            case SELECT_RACE:
                currentPanel = panels.WELCOME_NEW_CHARACTER;
                preLoadPage();
                needRefesh = true;
                break;
            case SKILLS_ANY:
                currentPanel = panels.ABILITIES;
                preLoadPage();
                anySkillPtsUsed = 0;
                anySkillPtsLeft = currentCharacter.stats.numAnySkillPoints;
                anySkillsAdded = "";
                needRefesh = true;
                break;
            case SKILLS_ARMOR:
                // Skill pages step back through ARMOR, OFFENSE and DEFENSE, the reverse of this
                // chain.
                currentPanel = panels.SKILLS_ANY;
                preLoadPage();
                armorSkillPtsUsed = 0;
                armorSkillPtsLeft = currentCharacter.stats.numArmorSkillPoints;
                armorSkillsAdded = "";
                needRefesh = true;
                break;
            case SKILLS_OFFENSE:
                currentPanel = panels.SKILLS_ARMOR;
                preLoadPage();
                offenseSkillPtsUsed = 0;
                offenseSkillPtsLeft = currentCharacter.stats.numOffenseSkillPoints;
                offenseSkillsAdded = "";
                needRefesh = true;
                break;
            case SKILLS_DEFENSE:
                currentPanel = panels.SKILLS_OFFENSE;
                preLoadPage();
                defenseSkillPtsUsed = 0;
                defenseSkillPtsLeft = currentCharacter.stats.numDefenseSkillPoints;
                defenseSkillsAdded = "";
                needRefesh = true;
                break;
            case SKILLS_SUPPORT:
                currentPanel = panels.SKILLS_DEFENSE;
                preLoadPage();
                supportSkillPtsUsed = 0;
                supportSkillPtsLeft = currentCharacter.stats.numSupportSkillPoints;
                supportSkillsAdded = "";
                needRefesh = true;
                break;
            case FINALIZE:
                currentPanel = panels.NAME_CHARACTER;
                preLoadPage();
                needRefesh = true;
                break;
            default:
                break;
        }
    }
    public void changeBodyPart(String partName) {
        // Swaps one face part for bodyParam's current choice and refreshes everything that shows
        // it. The old part is removed, and hair also loses its extension. Texture caches are
        // cleared, the new part added, and height and thickness copied over. The part's vertical
        // offset is written as a string, colors are applied, and the affected swap textures are
        // reloaded before the portrait is regenerated.
        currentCharacter.animations.getBody().getPart("head").hidden="true";
        currentCharacter.animations.getBody().removeFacialPart(partName);
        // special case for hair
        int offset=0;
        if (partName.equals("hair")) {
            currentCharacter.animations.getBody().removeFacialPart("hairextension");
            currentCharacter.animations.getBody().removePart("hairextension");
        }
        currentCharacter.animations.getSpriterRenderer().getDrawer().clearTextures();
        currentCharacter.animations.getSpriterRenderer().getDrawer().clearSwapTextureCache();

        currentCharacter.animations.getBody().addFacialPart(ScreenManager.getInstance().getSpriterRenderer().getBodyReader().getNewPartOption(partName,bodyParam.getPartIDbyName(partName)));
        currentCharacter.animations.getBody().bodyThickness = bodyParam.bodyThickness;
        currentCharacter.animations.getBody().bodyHeight= bodyParam.bodyHeight;
        currentCharacter.shortStature = false;
        // Heights below 0.75 mark the character as short.
        if (currentCharacter.animations.getBody().bodyHeight < 0.75f) {
            currentCharacter.shortStature = true;
        }
        if (partName.equals("jaw")) {
            currentCharacter.animations.getBody().face.jaw.yOffset = ""+bodyParam.jawYOffset;
            currentCharacter.animations.getBody().face.jaw.yOffsetFlip = ""+bodyParam.jawYOffset;
            offset = bodyParam.jawYOffset;
            if (currentCharacter.animations.getBody().face.facialhair != null) {
                currentCharacter.animations.getBody().face.facialhair.yOffset = "" + bodyParam.facialhairYOffset;
                currentCharacter.animations.getBody().face.facialhair.yOffsetFlip = "" + bodyParam.facialhairYOffset;
            }
        } else if (partName.equals("nose")) {
            currentCharacter.animations.getBody().face.nose.yOffset = ""+bodyParam.noseYOffset;
            currentCharacter.animations.getBody().face.nose.yOffsetFlip = ""+bodyParam.noseYOffset;
            currentCharacter.animations.getBody().face.nose.hidden = "true";
            currentCharacter.animations.getBody().getPart("nose").hidden = "true";
            offset = bodyParam.noseYOffset;
        } else if (partName.equals("eyes")) {
            currentCharacter.animations.getBody().face.eyes.yOffset = ""+bodyParam.eyesYOffset;
            currentCharacter.animations.getBody().face.eyes.yOffsetFlip = ""+bodyParam.eyesYOffset;
            offset = bodyParam.eyesYOffset;
        } else if (partName.equals("eyebrows")) {
            currentCharacter.animations.getBody().face.eyebrows.yOffset = ""+bodyParam.eyebrowsYOffset;
            currentCharacter.animations.getBody().face.eyebrows.yOffsetFlip = ""+bodyParam.eyebrowsYOffset;
            offset = bodyParam.eyebrowsYOffset;
        } else if (partName.equals("ears")) {
            currentCharacter.animations.getBody().face.ears.yOffset = ""+bodyParam.earsYOffset;
            currentCharacter.animations.getBody().face.ears.yOffsetFlip = ""+bodyParam.earsYOffset;
            // The ears follow the hair's hideEar value, so hair that covers the ears hides them;
            // with no hair part they show.
            Part earsPart = currentCharacter.animations.getBody().getPart("ears");
            if (earsPart != null) {
                Part hairPart = currentCharacter.animations.getBody().getPart("hair");
                if (hairPart != null) {
                    earsPart.hidden = hairPart.hideEar;
                    currentCharacter.animations.getBody().face.ears.hidden = hairPart.hideEar;
                } else {
                    earsPart.hidden = "";
                    currentCharacter.animations.getBody().face.ears.hidden = "";
                }
            }
            offset = bodyParam.earsYOffset;
        } else if (partName.equals("mouth")) {
            currentCharacter.animations.getBody().face.mouth.yOffset = ""+bodyParam.mouthYOffset;
            currentCharacter.animations.getBody().face.mouth.yOffsetFlip = ""+bodyParam.mouthYOffset;
            offset = bodyParam.mouthYOffset;
        } else if (partName.equals("hair")) {
            currentCharacter.animations.getBody().face.ears.hidden = "";
            Part hairPart = currentCharacter.animations.getBody().getPart("hair");
            if (hairPart != null) {
                Part earsPart = currentCharacter.animations.getBody().getPart("ears");
                if (earsPart != null) {
                    Log.i("UpgradeWindow", "hiding ears");
                    earsPart.hidden = hairPart.hideEar;
                    currentCharacter.animations.getBody().face.ears.hidden = hairPart.hideEar;
                } else {
                    Log.i("UpgradeWindow", "parts ears not found");
                }
            }
            currentCharacter.animations.getBody().face.hair.yOffset = ""+bodyParam.hairYOffset;
            currentCharacter.animations.getBody().face.hair.yOffsetFlip = ""+bodyParam.hairYOffset;
            offset = bodyParam.hairYOffset;
        } else if (partName.equals("facialhair")) {
            if (currentCharacter.animations.getBody().face.facialhair != null) {
                currentCharacter.animations.getBody().face.facialhair.yOffset = "" + bodyParam.facialhairYOffset;
                currentCharacter.animations.getBody().face.facialhair.yOffsetFlip = "" + bodyParam.facialhairYOffset;
            }
            offset = bodyParam.facialhairYOffset;
        }
        Log.i("UpgradeWindow", "changing body part "+partName+" to ID "+bodyParam.getPartIDbyName(partName)+" offset="+offset);
        // Setting the body again applies the edits.
        currentCharacter.animations.setBody(currentCharacter.animations.getBody());
        if (partName.equals("hair") || partName.equals("facialhair")) {
            // set hair color
            currentCharacter.animations.getBody().setColor("hair","hair",bodyParam.hairBaseColorID,bodyParam.hairDarkColorID,bodyParam.hairLightColorID);
            currentCharacter.animations.getBody().setColor("hairextension","hair",bodyParam.hairBaseColorID,bodyParam.hairDarkColorID,bodyParam.hairLightColorID);

            currentCharacter.animations.getBody().setColor("facialhair", "hair", bodyParam.facialHairBaseColorID, bodyParam.facialHairDarkColorID, bodyParam.facialHairLightColorID);
        } else if (partName.equals("skin")) {
            // Skin sets the body's default colors and repaints every skin part.
            currentCharacter.animations.getBody().defaultColorBaseSet = "skin";
            currentCharacter.animations.getBody().defaultColorBase = ""+bodyParam.skinBaseColorID;
            currentCharacter.animations.getBody().defaultColorDarkSet = "skin";
            currentCharacter.animations.getBody().defaultColorDark =""+bodyParam.skinDarkColorID;
            currentCharacter.animations.getBody().defaultColorLightSet = "skin";
            currentCharacter.animations.getBody().defaultColorLight =""+bodyParam.skinLightColorID;
            currentCharacter.animations.getBody().repaintAllSkin();
        } else if (partName.equals("mouth")) {
            currentCharacter.animations.getBody().setColor("mouth", "lips", bodyParam.mouthBaseColorID, bodyParam.mouthDarkColorID, bodyParam.mouthLightColorID);
        } else if (partName.equals("eyebrows")) {
            currentCharacter.animations.getBody().setColor("eyebrows", "hair", bodyParam.eyebrowsBaseColorID, bodyParam.eyebrowsDarkColorID, bodyParam.eyebrowsLightColorID);
        } else if (partName.equals("eyes")) {
            currentCharacter.animations.getBody().setColor("eyes", "eyes", bodyParam.eyesBaseColorID, bodyParam.eyesDarkColorID, bodyParam.eyesLightColorID);
        }
        if ("hair".equals(partName)) {
            currentCharacter.animations.loadSwapTexture("hair", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("hairextension", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("facialhair", currentCharacter.getId().toString());
        } else if ("skin".equals(partName)) {
            // Skin color touches every body part, so each skin-bearing texture is reloaded.
            currentCharacter.animations.loadSwapTexture("nose",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("ears",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("jaw",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("head",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("neck",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("torso",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_upper_arm",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_upper_arm",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("groin",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_lower_arm",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_lower_arm",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_upper_leg",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_upper_leg",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_lower_leg",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_lower_leg_alt",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_lower_leg",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_lower_leg_in",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_lower_leg_out",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_foot_out",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_foot_in",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_foot",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_foot_alt",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_hand_closed",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_hand_open",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_hand_closed",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("right_hand_open",currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("left_hand_fingers_closed",currentCharacter.getId().toString());

        } else if ("nose".equals(partName)) {
            // Nose and jaw reload the nose, jaw and facial hair textures together.
            currentCharacter.animations.loadSwapTexture("nose", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("jaw", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("facialhair", currentCharacter.getId().toString());
        } else if ("jaw".equals(partName)) {
            currentCharacter.animations.loadSwapTexture("nose", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("jaw", currentCharacter.getId().toString());
            currentCharacter.animations.loadSwapTexture("facialhair", currentCharacter.getId().toString());
        } else {
            currentCharacter.animations.loadSwapTexture(partName, currentCharacter.getId().toString());
        }
        currentCharacter.animations.updateBodyTextures();
        // The portrait is regenerated so the header and preview show the change.
        currentCharacter.retrievePortrait();
    }

    public void changePitch(float voicePitchMod) {
        currentCharacter.voicePitchMod = voicePitchMod;
    }

    public void changeBody(Boolean newRandomFacial) {
        // Builds a whole new body from bodyParam for the selected gender and race; true also
        // randomizes the facial offsets.
        bodyParam.setGenderRace(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), genderSelected,raceSelected);
        if (newRandomFacial) {
            bodyParam.randomizeFacialOffsets();
        }
        Body newBody = library.loadBodyFromParameter(bodyParam);
        currentCharacter.shortStature = false;
        if (currentCharacter.animations.getBody().bodyHeight < 0.75f) {
            currentCharacter.shortStature = true;
        }
        currentCharacter.animations.setBody(newBody);
        // Closed eyes and the nose part start hidden.
        newBody.getPart("closedeyes").hidden = "true";
        Part nosePart = newBody.getPart("nose");
        if (nosePart != null) {
            nosePart.hidden = "true";
        }

        Part hairPart = newBody.getPart("hair");
        if (hairPart != null) {
            // The hair offset is clamped to the hair part's limits when they are set. A
            // lowestOffset of "-2" raises an offset of -5 to -2, and the face's hair and extension
            // follow.
            if (!hairPart.lowestOffset.equals("")) {
                if (bodyParam.hairYOffset < Integer.valueOf(hairPart.lowestOffset)) {
                    bodyParam.hairYOffset = Integer.valueOf(hairPart.lowestOffset);
                    newBody.face.hair.yOffset = hairPart.lowestOffset;
                    if (newBody.face.hairextension != null) {
                        newBody.face.hairextension.yOffset = hairPart.lowestOffset;
                    }
                }
            }
            if (!hairPart.highestOffset.equals("")) {
                if (bodyParam.hairYOffset > Integer.valueOf(hairPart.highestOffset)) {
                    bodyParam.hairYOffset = Integer.valueOf(hairPart.highestOffset);
                    newBody.face.hair.yOffset = hairPart.highestOffset;
                    if (newBody.face.hairextension != null) {
                        newBody.face.hairextension.yOffset = hairPart.highestOffset;
                    }
                }
            }
            // Hair with any hideEar value hides the ears.
            if (!hairPart.hideEar.equals("")) {
                Part earsPart = newBody.getPart("ears");
                if (earsPart != null) {
                    Log.i("UpgradeWindow", "hiding ears");
                    earsPart.hidden = "true";
                    newBody.face.ears.hidden = "true";
                } else {
                    Log.i("UpgradeWindow", "parts ears not found");
                }
            }
        }

        // Gender follows the loaded body.
        currentCharacter.stats.gender = newBody.gender;
        // All swap textures are rebuilt for the new body.
        currentCharacter.animations.clearSwapTextures();
        currentCharacter.animations.loadSwapTextures(true,currentCharacter.getId().toString());
        currentCharacter.animations.updateBodyTextures();
        currentCharacter.retrievePortrait();
    }

    public void getCurrentPage() {

        // Picks the page for the current character. A level not yet announced wins. Otherwise it
        // is the first pool with points that isn't skipped, in the order attributes, abilities,
        // any, armor, offense, defense, support. A facelift starts at CREATE_CHARACTER unless one
        // of those applies, and renaming overrides everything. NOTHING moves on to the next
        // character.
        currentPanel = panels.NOTHING;
        if (doingFacelift) {
            currentPanel = panels.CREATE_CHARACTER;
        }
        if (currentCharacter.stats.level > currentCharacter.stats.lastLevelUpgradeNotify) {
            currentPanel = panels.CONGRATS;
        } else {
            if (currentCharacter.stats.numAttributePoints > 0 && !skipAttributes) {
                currentPanel = panels.ATTRIBUTES;
            } else if (currentCharacter.stats.numAbilityPoints > 0 && !skipAbilities) {
                currentPanel = panels.ABILITIES;
            } else if (currentCharacter.stats.numAnySkillPoints > 0 && !skipAnySkill) {
                currentPanel = panels.SKILLS_ANY;
            } else if (currentCharacter.stats.numArmorSkillPoints > 0 && !skipArmorSkill) {
                currentPanel = panels.SKILLS_ARMOR;
            } else if (currentCharacter.stats.numOffenseSkillPoints > 0 && !skipOffenseSkill) {
                currentPanel = panels.SKILLS_OFFENSE;
            } else if (currentCharacter.stats.numDefenseSkillPoints > 0 && !skipDefenseSkill) {
                currentPanel = panels.SKILLS_DEFENSE;
            } else if (currentCharacter.stats.numSupportSkillPoints > 0 && !skipSupportSkill) {
                currentPanel = panels.SKILLS_SUPPORT;
            }
        }
        if (renamingCharacter) {
            currentPanel = panels.NAME_CHARACTER;
        }
        Log.i("UpgradeWindow", "getCurrentPage()="+currentPanel.toString());
        if (currentPanel == panels.NOTHING) {
            // let's move to the next character
            moveToNextCharacter();
        } else if (currentPanel == panels.ABILITIES) {
            // The ability page needs its lists built before it is drawn.
            populateAbilityList();
        }
    }


    public void moveToNextCharacter() {
        Log.i("UpgradeWindow", "moveToNextCharacter()");
        // get next character that has points to spend or needs work done,
        // then show its first panel
        Boolean loopToNextCharacter = true;

        // Skips characters that have no points, already have a class, and have no facelift or
        // rename pending. Passing the end clears currentCharacter and asks to close.
        while (loopToNextCharacter) {

            loopToNextCharacter = false;

            // is next character/done?
            currentCharacterIndex++;
            if ( currentCharacterIndex > characters.size() - 1 ) {
                currentCharacter = null;
                needToClose = true;
                Log.i("UpgradeWindow", "beyond end of list of characters - closing");
                return;
            }
            Log.i("UpgradeWindow", "moved to character #" + currentCharacterIndex);
            currentCharacter = characters.get(currentCharacterIndex);

            if (currentCharacter.stats.hasPointsToSpend() == false &&
                    currentCharacter.stats.classType != CharacterStats.classTypes.UNSPECIFIED &&
                    doingFacelift == false &&
                    renamingCharacter == false)
            {
                loopToNextCharacter = true;
            }

        }

        // A rename needs no points or body setup.
        if (renamingCharacter) {
            oldName = currentCharacter.stats.getCharacterName();
            nameSelected = oldName;
            return;
        }

        // A character without a class is reset to base values, keeping its name.
        if (currentCharacter.stats.classType == CharacterStats.classTypes.UNSPECIFIED) {

            // reset character to base values, but do not override name
            currentCharacter.stats.clearAbilityList();
            currentCharacter.stats.clearSkills();

            currentCharacter.stats.strengthLevelAdd = 0;
            currentCharacter.stats.constitutionLevelAdd = 0;
            currentCharacter.stats.intelligenceLevelAdd = 0;
            currentCharacter.stats.dexterityLevelAdd = 0;
            currentCharacter.stats.charismaLevelAdd = 0;
            currentCharacter.stats.fortitudeLevelAdd = 0;

            currentCharacter.stats.numAttributePoints = 8;

            currentCharacter.stats.resetAttributes(true);

            currentCharacter.calculateCarryWeight();

        }

        // For a facelift, all equipment goes to the inventory and bodyParam is filled from the
        // current body, so the sliders start at the current look.
        if (doingFacelift) {

            // move all weapons to the inventory
            currentCharacter.moveWeaponToInventory("primary_weapon");
            currentCharacter.moveWeaponToInventory("secondary_weapon");
            currentCharacter.moveWeaponToInventory("back_weapon");
            currentCharacter.moveWeaponToInventory("back2_weapon");
            currentCharacter.moveWeaponToInventory("hip_weapon");
            currentCharacter.moveWeaponToInventory("shield");

            // move all armor to the inventory
            currentCharacter.moveArmorToInventory("head");
            currentCharacter.moveArmorToInventory("torso");
            currentCharacter.moveArmorToInventory("pants");
            currentCharacter.moveArmorToInventory("boots");
            currentCharacter.moveArmorToInventory("gloves");
            currentCharacter.moveArmorToInventory("cape");

            genderSelected = currentCharacter.stats.gender;
            raceSelected = currentCharacter.stats.race;

            bodyParam.setGenderRace(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), genderSelected, raceSelected);
            bodyParam.voicePitch = currentCharacter.voicePitchMod;


            // populate BodyParameter things from the current body
            bodyParam.bodyHeight = currentCharacter.animations.getBody().bodyHeight;

            currentCharacter.shortStature = false;
            if (currentCharacter.animations.getBody().bodyHeight < 0.75f) {
                currentCharacter.shortStature = true;
            }

            bodyParam.bodyThickness = currentCharacter.animations.getBody().bodyThickness;

            // For each part, the id is read and a non-empty offset string replaces the offset. The
            // index is found by scanning the choice list: choices "3", "7", "9" and id 7 give
            // index 1. When no choice matches, the index keeps its previous value.
            bodyParam.earsPartID = currentCharacter.animations.getBody().getPart("ears").indexId;
            String specialOffset = currentCharacter.animations.getBody().getPart("ears").yOffset;
            if (specialOffset.equals("") == false) {

                bodyParam.earsYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "earsPartID="+bodyParam.earsPartID + ", yOffset="+specialOffset);
            for (int i=0; i<bodyParam.earsChoices.length; i++) {
                if (Integer.valueOf(bodyParam.earsChoices[i]) == bodyParam.earsPartID) {
                    bodyParam.earsIndex = i;
                }
            }

            bodyParam.hairPartID = currentCharacter.animations.getBody().getPart("hair").indexId;
            specialOffset = currentCharacter.animations.getBody().face.hair.yOffset;
            if (specialOffset.equals("") == false) {
                bodyParam.hairYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "hairPartID="+bodyParam.hairPartID + ", yOffset="+specialOffset);
            for (int i=0; i<bodyParam.hairChoices.length; i++) {
                if (Integer.valueOf(bodyParam.hairChoices[i]) == bodyParam.hairPartID) {
                    bodyParam.hairIndex = i;
                }
            }

            bodyParam.eyesPartID = currentCharacter.animations.getBody().getPart("eyes").indexId;
            specialOffset = currentCharacter.animations.getBody().face.eyes.yOffset;
            if (specialOffset.equals("") == false) {
                bodyParam.eyesYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "eyesPartID="+bodyParam.eyesPartID + ", yOffset="+specialOffset);
            for (int i=0; i<bodyParam.eyesChoices.length; i++) {
                if (Integer.valueOf(bodyParam.eyesChoices[i]) == bodyParam.eyesPartID) {
                    bodyParam.eyesIndex = i;
                }
            }

            bodyParam.jawPartID = currentCharacter.animations.getBody().getPart("jaw").indexId;
            specialOffset = currentCharacter.animations.getBody().face.jaw.yOffset;
            if (specialOffset.equals("") == false) {
                bodyParam.jawYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "jawPartID="+bodyParam.jawPartID + ", yOffset="+specialOffset);
            for (int i=0; i<bodyParam.jawChoices.length; i++) {
                if (Integer.valueOf(bodyParam.jawChoices[i]) == bodyParam.jawPartID) {
                    bodyParam.jawIndex = i;
                }
            }

            bodyParam.mouthPartID = currentCharacter.animations.getBody().getPart("mouth").indexId;
            specialOffset = currentCharacter.animations.getBody().face.mouth.yOffset;
            if (specialOffset.equals("") == false) {
                bodyParam.mouthYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "mouthPartID="+bodyParam.mouthPartID + ", yOffset="+specialOffset);
            for (int i=0; i<bodyParam.mouthChoices.length; i++) {
                if (Integer.valueOf(bodyParam.mouthChoices[i]) == bodyParam.mouthPartID) {
                    bodyParam.mouthIndex = i;
                }
            }

            bodyParam.eyebrowsPartID = currentCharacter.animations.getBody().getPart("eyebrows").indexId;
            specialOffset = currentCharacter.animations.getBody().face.eyebrows.yOffset;
            if (specialOffset.equals("") == false) {
                bodyParam.eyebrowsYOffset = Integer.valueOf(specialOffset);
            }
            Log.i("UpgradeWindow", "eyebrowsPartID="+bodyParam.eyebrowsPartID + ", yOffset="+specialOffset);
            for (int i=0; i<bodyParam.eyebrowsChoices.length; i++) {
                if (Integer.valueOf(bodyParam.eyebrowsChoices[i]) == bodyParam.eyebrowsPartID) {
                    bodyParam.eyebrowsIndex = i;
                }
            }

            if (currentCharacter.animations.getBody().getPart("facialhair") != null) {
                bodyParam.facialHairPartID = currentCharacter.animations.getBody().getPart("facialhair").indexId;
                specialOffset = currentCharacter.animations.getBody().face.facialhair.yOffset;
                if (specialOffset.equals("") == false) {
                    bodyParam.facialhairYOffset = Integer.valueOf(specialOffset);
                }
                Log.i("UpgradeWindow", "facialHairPartID="+bodyParam.facialHairPartID + ", yOffset="+specialOffset);
                for (int i=0; i<bodyParam.facialHairChoices.length; i++) {
                    if (Integer.valueOf(bodyParam.facialHairChoices[i]) == bodyParam.facialHairPartID) {
                        bodyParam.facialHairIndex = i;
                    }
                }
            } else {
                // 0 records that there is no facial hair.
                bodyParam.facialHairPartID = 0; // no facial hair
            }




            bodyParam.skinBaseColorID = Integer.valueOf(currentCharacter.animations.getBody().defaultColorBase);
            // The skin's dark and light ids are set to -1.
            bodyParam.skinDarkColorID = -1;
            bodyParam.skinLightColorID = -1;
            for (int i=0; i<bodyParam.skinColorChoices.length; i++) {
                if (Integer.valueOf(bodyParam.skinColorChoices[i]) == bodyParam.skinBaseColorID) {
                    bodyParam.skinColorIndex = i;
                }
            }
            bodyParam.hairBaseColorID     = Integer.valueOf(currentCharacter.animations.getBody().face.hairColorSet.baseColor);
            bodyParam.hairDarkColorID     = Integer.valueOf(currentCharacter.animations.getBody().face.hairColorSet.darkColor);
            bodyParam.hairLightColorID    = Integer.valueOf(currentCharacter.animations.getBody().face.hairColorSet.lightColor);
            for (int i=0; i<bodyParam.hairColorChoices.length; i++) {
                if (Integer.valueOf(bodyParam.hairColorChoices[i]) == bodyParam.hairBaseColorID) {
                    bodyParam.hairColorIndex = i;
                }
            }

            bodyParam.eyebrowsBaseColorID  = Integer.valueOf(currentCharacter.animations.getBody().face.eyebrowsColorSet.baseColor);
            bodyParam.eyebrowsDarkColorID  = Integer.valueOf(currentCharacter.animations.getBody().face.eyebrowsColorSet.darkColor);
            bodyParam.eyebrowsLightColorID = Integer.valueOf(currentCharacter.animations.getBody().face.eyebrowsColorSet.lightColor);
            for (int i=0; i< bodyParam.hairColorChoices.length; i++) {
                if (Integer.valueOf(bodyParam.hairColorChoices[i]) == bodyParam.eyebrowsBaseColorID) {
                    bodyParam.eyebrowsColorIndex = i;
                }
            }

            bodyParam.mouthBaseColorID  = Integer.valueOf(currentCharacter.animations.getBody().face.mouthColorSet.baseColor);
            bodyParam.mouthDarkColorID  = Integer.valueOf(currentCharacter.animations.getBody().face.mouthColorSet.darkColor);
            bodyParam.mouthLightColorID = Integer.valueOf(currentCharacter.animations.getBody().face.mouthColorSet.lightColor);
            for (int i=0; i<bodyParam.lipColorChoices.length; i++) {
                if (Integer.valueOf(bodyParam.lipColorChoices[i]) == bodyParam.mouthBaseColorID) {
                    bodyParam.mouthColorIndex = i;
                }
            }

            // apply everything that was just populated
            changeBody(false);

            // The body is rebuilt without new random offsets and hair is reapplied. The result is
            // copied to originalBodyParam so that Cancel can restore it.
            changeBodyPart("hair");

            // keep a copy of the parameters to reset the body later
            originalBodyParam.copyBodyLoader(bodyParam);

            // clear any animations we have for the old look
            currentCharacter.animations.clearAllStoredAnimations();
            currentCharacter.animations.setSwapTexturesLoaded(false);

            currentCharacter.retrievePortrait();

        }


        // Skill lists are built for every character settled on, which update and the default
        // footer case rely on.
        populateSkillsList();

        // Empty pools are skipped from the start.
        skipAttributes = ( currentCharacter.stats.numAttributePoints == 0 ? true : false );
        skipAbilities = ( currentCharacter.stats.numAbilityPoints == 0 ? true : false );
        skipAnySkill = ( currentCharacter.stats.numAnySkillPoints == 0 ? true : false );
        skipArmorSkill = ( currentCharacter.stats.numArmorSkillPoints == 0 ? true : false );
        skipOffenseSkill = ( currentCharacter.stats.numOffenseSkillPoints == 0 ? true : false );
        skipDefenseSkill = ( currentCharacter.stats.numDefenseSkillPoints == 0 ? true : false );
        skipSupportSkill = ( currentCharacter.stats.numSupportSkillPoints == 0 ? true : false );

        // Pending counters restart from the character's pools.
        attributePtsLeft = currentCharacter.stats.numAttributePoints;
        attributePtsUsed = 0;

        abilityPtsLeft = currentCharacter.stats.numAbilityPoints;
        abilityPtsUsed = 0;

        abilitiesAdded.clear();


        anySkillPtsLeft = currentCharacter.stats.numAnySkillPoints;
        anySkillPtsUsed = 0;
        offenseSkillPtsLeft = currentCharacter.stats.numOffenseSkillPoints;
        offenseSkillPtsUsed = 0;
        defenseSkillPtsLeft = currentCharacter.stats.numDefenseSkillPoints;
        defenseSkillPtsUsed = 0;
        supportSkillPtsLeft = currentCharacter.stats.numSupportSkillPoints;
        supportSkillPtsUsed = 0;
        armorSkillPtsLeft = currentCharacter.stats.numArmorSkillPoints;
        armorSkillPtsUsed = 0;

        anySkillsAdded = "";
        armorSkillsAdded = "";
        offenseSkillsAdded = "";
        defenseSkillsAdded = "";
        supportSkillsAdded = "";

        // start with the first panel to be shown
        getCurrentPage();

        // The fanfare plays only for characters that already have a class.
        if (currentPanel == panels.CONGRATS && currentCharacter.stats.classType != CharacterStats.classTypes.UNSPECIFIED) {
            library.playSound("fanfare");
        }

    }

    public void changeAttributePoints(attributes attName, int ptChange) {

        // adjust values, return if failure (below zero)
        // check points left
        if (ptChange > 0) {
            if (attributePtsLeft <  ptChange) { // not enough points left, ignore
                return;
            }
        }
        switch (attName) {
            case STRENGTH:
                if (strPts+ptChange < 0) return;
                strPts = strPts + ptChange;
                break;
            case INTELLIGENCE:
                if (intPts+ptChange < 0) return;
                intPts = intPts + ptChange;
                break;
            case CONSTITUTION:
                if (conPts+ptChange < 0) return;
                conPts = conPts + ptChange;
                break;
            case DEXTERITY:
                if (dexPts+ptChange < 0) return;
                dexPts = dexPts + ptChange;
                break;
            case CHARISMA:
                if (chrPts+ptChange < 0) return;
                chrPts = chrPts + ptChange;
                break;
            case FORTITUDE:
                if (forPts+ptChange < 0) return;
                forPts = forPts + ptChange;
                break;
            default:
                return;
        }

        library.playSound("click3");

        attributePtsLeft = attributePtsLeft - ptChange;
        attributePtsUsed = attributePtsUsed + ptChange;

        // Next opens only when nothing is left. drawFooter recomputes this for each page on
        // redraw.
        btnNextDisabled = (attributePtsLeft == 0 ? false : true );

    }

    public void addAbility(String abilityName) {

        // find Ability object to add
        Ability ability = library.getAbilityFromLibrary(abilityName);
        // An unknown id plays a refusal sound and changes nothing.
        if (ability == null) {
            library.playSound("rollover6");
            return;
        }

        Log.i("UpgradeWindow", "addAbility(): " + abilityName + " " + ability.name);

        // A new ability starts at factor 0 with cost 1.
        int factorCost = 1;
        int nextFactor= 0;
        // look through current character's ability list to find its current factor (and cost) for the next increase
        AbilityPointer abilityPtr = currentCharacter.stats.getAbility(abilityName);
        if (abilityPtr != null) {
            factorCost = abilityPtr.getNextFactorCost();
            nextFactor = abilityPtr.getNextFactor();
            Log.i("UpgradeWindow", "  already have it, next factor " + nextFactor + ", cost " + factorCost);
            // A next cost below 1 means there is no further factor, so the add is refused.
            if (factorCost < 1) {
                library.playSound("rollover6");
                return;
            }
        }

        // look through current character's abilitiesAdded to find its current factor for the next increase
        int newFactor = getHighestFactorAbilityAdded(abilityName);
        Log.i("UpgradeWindow", "  checking already added abilities, highest factor=" + newFactor);
        // Pending steps raise the factor. If a factor at or above the next owned one is pending,
        // the step becomes the highest pending factor + 1 and is priced at that factor.
        if (newFactor >= nextFactor) {
            nextFactor = newFactor + 1;
            factorCost = Ability.getFactorCost(nextFactor);
            Log.i("UpgradeWindow", "  previously added it, next factor " + nextFactor + ", cost " + factorCost);
        }

        // can we afford to increase this into the not yet learned factor?
        if (abilityPtsLeft < factorCost) {
            // if not, we're done
            library.playSound("rollover6");
            return;
        }

        library.playSound("dong");

        Log.i("UpgradeWindow", "  adding it to abilitiesAdded factor " + nextFactor + ", cost " + factorCost );
        // The pending entry is stored, filters remembered and lists rebuilt so the new factor
        // shows, then the points are deducted: 3 left and cost 1 leave 2.
        addToAbilitiesAdded(abilityName, nextFactor);
        rememberAbilitiesFiltering();
        populateAbilityList();
        abilityPtsLeft = abilityPtsLeft - factorCost;
        abilityPtsUsed = abilityPtsUsed + factorCost;

        // enable next button once all ability points are spent
        btnNextDisabled = (abilityPtsLeft == 0 ? false : true );


    }

    public void addSkill(String UID)
	{
		// An unknown id plays a refusal sound and changes nothing.
		Skill v = library.getSkillFromLibrary(UID);
		if (v==null) {
			library.playSound("rollover6");
			return;
		}

        // Filters are captured before the lists change.
        rememberSkillsFiltering();


		// Deducts one point from the page's pool and refuses when that pool is empty. Pages
		// outside the skill set deduct nothing.
		switch (currentPanel) {
			case SKILLS_ANY:
				if (anySkillPtsLeft<=0) {
					library.playSound("rollover6");
					return;
				}
				anySkillPtsUsed++;
				anySkillPtsLeft--;
				break;
			case SKILLS_ARMOR:
				if (armorSkillPtsLeft<=0) {
					library.playSound("rollover6");
					return;
				}
				armorSkillPtsUsed++;
				armorSkillPtsLeft--;
				break;
			case SKILLS_OFFENSE:
				if (offenseSkillPtsLeft<=0) {
					library.playSound("rollover6");
					return;
				}
				offenseSkillPtsUsed++;
				offenseSkillPtsLeft--;
				break;
			case SKILLS_DEFENSE:
				if (defenseSkillPtsLeft<=0) {
					library.playSound("rollover6");
					return;
				}
				defenseSkillPtsUsed++;
				defenseSkillPtsLeft--;
				break;
			case SKILLS_SUPPORT:
				if (supportSkillPtsLeft<=0) {
					library.playSound("rollover6");
					return;
				}
				supportSkillPtsUsed++;
				supportSkillPtsLeft--;
				break;
		}
        library.playSound("dong");

        // The skill joins the character's list and leaves the candidates once it reaches reUseMax
        // + 1 copies.
        cslv.skills.add(v);
        if (cslv.countSkillInstances(cslv.skills, UID)>= v.reUseMax+1)
		{
            slv.skills.remove(v);
		}


        // Collect skills of another monster type that give the same kind of bonus
        String skillsToRemove = "";
        // A monster-type skill excludes others of a different monster type that give the same kind
        // of bonus, checking accuracy first, then defense, then damage.
        if (v.monsterType!= Monster.monsterTypes.NONE)
        {
            for (Skill sk : slv.skills)
            {
                if ((sk.monsterType != Monster.monsterTypes.NONE) && (sk.monsterType != v.monsterType))
                {
                    Log.i("UpgradeWindow", sk.UID+" skill is "+sk.monsterType.toString());
                    if ((v.MTAccuracyMod != 0) && (sk.MTAccuracyMod != 0))
                    {
                        if (!skillsToRemove.equals("")) skillsToRemove += ";";
                        skillsToRemove += sk.UID;
                    }
                    else if ((v.MTDefenseMod!=0)&&(sk.MTDefenseMod)!=0)
                    {
                        if (!skillsToRemove.equals("")) skillsToRemove += ";";
                        skillsToRemove += sk.UID;
                    }
                    else if ((v.MTDmgBonus!=0)&&(sk.MTDmgBonus)!=0)
                    {
                        if (!skillsToRemove.equals("")) skillsToRemove += ";";
                        skillsToRemove += sk.UID;
                    }
                }
            }
        }

        if (!skillsToRemove.equals(""))
        {
            String[] sarrays = skillsToRemove.split(";");
            for (String UIDs : sarrays)
            {
                Skill os = library.getSkillFromLibrary(UIDs);
                slv.skills.remove(os);
            }
        }

		// Skills that require this one become candidates when it is maxed. Pending copies are
		// counted from the string before this UID is appended, so the copy just added is not
		// counted. With reUseMax 0, the first copy unlocks at 0 ≥ 0; with reUseMax 1, the second
		// copy does, at 1 ≥ 1.
		for (Skill i : library.getSkills())
		{
			if (i.requiresId.equals(v.UID))
			{
				// Dependents must still pass the class, level, bad and race filters of
				// populateSkillsList.
				if (!i.classLimit.contains(currentCharacter.stats.getClassDesignator())&&!i.classLimit.equals("")) continue;
				if (i.minLevel>currentCharacter.stats.level) continue;
                if (i.bad) continue;
                if (!i.autoForRace.equals("")) continue;

				//Count current level of skill + pending level addtion
				int numSkillStacks = currentCharacter.stats.countSkillInstances(v.UID);
				switch (currentPanel) {
					case SKILLS_ANY:
						String[] skillsToCount = anySkillsAdded.split(";");
						for (String s : skillsToCount) {
							if (s.equals(v.UID)) {
								numSkillStacks++;
							}
						}
						break;
					case SKILLS_ARMOR:
						skillsToCount = armorSkillsAdded.split(";");
						for (String s : skillsToCount) {
							if (s.equals(v.UID)) {
								numSkillStacks++;
							}
						}
						break;
					case SKILLS_OFFENSE:
						skillsToCount = offenseSkillsAdded.split(";");
						for (String s : skillsToCount) {
							if (s.equals(v.UID)) {
								numSkillStacks++;
							}
						}
						break;
					case SKILLS_DEFENSE:
						skillsToCount = defenseSkillsAdded.split(";");
						for (String s : skillsToCount) {
							if (s.equals(v.UID)) {
								numSkillStacks++;
							}
						}
						break;
					case SKILLS_SUPPORT:
						skillsToCount = supportSkillsAdded.split(";");
						for (String s : skillsToCount) {
							if (s.equals(v.UID)) {
								numSkillStacks++;
							}
						}
						break;
				}

				if (numSkillStacks>=v.reUseMax) slv.skills.add(i);
			}
		}


		// The UID is appended last, separated by ';'.
		switch (currentPanel) {
			case SKILLS_ANY:
				if (!anySkillsAdded.equals("")) anySkillsAdded += ";";
				anySkillsAdded += UID;
				break;
			case SKILLS_ARMOR:
				if (!armorSkillsAdded.equals("")) armorSkillsAdded += ";";
				armorSkillsAdded += UID;
				break;
			case SKILLS_OFFENSE:
				if (!offenseSkillsAdded.equals("")) offenseSkillsAdded += ";";
				offenseSkillsAdded += UID;
				break;
			case SKILLS_DEFENSE:
				if (!defenseSkillsAdded.equals("")) defenseSkillsAdded += ";";
				defenseSkillsAdded += UID;
				break;
			case SKILLS_SUPPORT:
				if (!supportSkillsAdded.equals("")) supportSkillsAdded += ";";
				supportSkillsAdded += UID;
				break;
		}
		// Next follows only the any-skill pool. drawFooter recomputes it per page on redraw.
		btnNextDisabled = anySkillPtsLeft != 0;
		// Both tables are rebuilt and flagged, so update redraws on its next call.
		slv.setupSkillsListTable();
		slv.si.needRefresh=true;
		cslv.setupSkillsListTable();
		cslv.si.needRefresh=true;

	}

    public Table getPortraitTable(float width)
    {
    	Table pTable = new Table();
    	try {
		// Layers are stacked bottom to top: alignment gradient, portrait, frame.
		Stack s = new Stack();
			Image charbg = new Image(library.getUITR("big_frame"));

			Image alignment;
			// Green for player-controlled characters, gray for recruitable ones, red otherwise.
			if (currentCharacter.isPlayerControlled()) alignment = new Image(library.getUITR("gradient_green"));
			else if (currentCharacter.recruitable) alignment = new Image(library.getUITR("gradient_gray"));
			else alignment = new Image(library.getUITR("gradient_red"));
			alignment.setPosition(5*scale,5*scale);

			TextureRegion trPortrait = new TextureRegion(currentCharacter.getPortraitTR());
			// flip(false, true) flips the region vertically.
			if (currentCharacter.isPortraitFlipped()) trPortrait.flip(false, true);
			Image portrait = new Image(trPortrait);
			portrait.setPosition(5*scale,5*scale);

			s.add(alignment);
			s.add(portrait);
			s.add(charbg);

			// A click raises showCharDialog for the owner.
			s.addListener(new ClickListener() {
							  @Override
							  public void clicked(InputEvent event, float x, float y) {
								  Log.i("UpgradeWindow", "clicked upgradeWindow portrait");
								  library.playSound("open");
								  showCharDialog = true;
							  }
						  }
			);
			pTable.row();
			// Height is 1.08 times the width: 150 px wide gives 162 px.
			pTable.add(s).width(width).height(width*1.08f);

		}
		catch (Exception e)
		{
			// Any failure is logged and the empty table is returned, so callers never get null.
			Log.i("UpgradeWindow", "getPortraitTable() error:"+e.toString());
		}


		return pTable;
    }

    public void setTooltip(String str)
    {
		// Stores the text and requests a redraw; drawFooter sets its own text during that redraw.
		tooltip_text = str;
    	needRefesh = true;
	}

	public String getTooltip()
	{
		return tooltip_text;
	}

	public float getTooltipX()
	{
		return tooltipX;
	}

	public float getTooltipY()
	{
		return tooltipY;
	}

    public String getS(Float value)
	{
		// Returns "s" for any value other than exactly 1.
		if (value.floatValue()!=1.0f) return "s"; else return "";
	}
	public static String toTitleCase(String input)
	{
		// Null or empty input comes back unchanged. A space character starts a new word, and every
		// other letter after a word's first is lowercased. So "ALCHEMIST" gives "Alchemist" and
		// "DARK_ELF" gives "Dark_elf", because an underscore is not a space.
		if (input==null || input.isEmpty()) return input;

		StringBuilder titleCase = new StringBuilder();
		boolean nextTitleCase = true;

		for (char c : input.toCharArray())
		{
			if (Character.isSpaceChar(c)) nextTitleCase = true; else
			if (nextTitleCase)
			{
				c = Character.toTitleCase(c);
				nextTitleCase = false;
			}
			else c = Character.toLowerCase(c);

			titleCase.append(c);
		}

		return titleCase.toString();
	}
	public String getS(int count)
	{
		// Plural suffix for counts other than 1, including 0.
		if (count!=1) return "s"; else return "";
	}
}
