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

/**
 * Window for levelling up, creating and editing characters. It can be built once and reused
 * through init, and it owns the list views and the clerk texture it frees in dispose.
 */
public class UpgradeWindow implements Disposable {
	/**
	 * Chooses which group of face controls is shown. HAIR also covers voice, matching the
	 * "Hair/Voice" button.
	 */
	public enum faceAreas {
		SJE, // SKIN/JAW/EARS
		ENM, // EYES/NOSE/MOUTH
		HAIR
	}

	/**
	 * Panel shown in the dialog. When creatingCharacter is true, the constructor and init replace
	 * the panel passed in with WELCOME_NEW_CHARACTER.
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

	private final static String TAG = "UpgradeWindow";


	ClassListView classlv;

	RaceListView racelv;

	ArrayList<CharacterRenderer> characters;

	public int mouseX, mouseY;

	private float x, y;
	private float w, h, scale, dialogW, dialogH;
	private int iconSize, smallIconSize, buttonSize, valueWidth, gap, medGap, smallButtonSize, smallGap, frameSize;
	private String vScrollPaneStyle, hScrollPaneStyle;
	private Boolean setUp = false;
	private Boolean needToClose = false;
	private Boolean visible = true;
	public Boolean createdNewCharacter = false;

	private Library library;

	/**
	 * Filled in during field initialization, before the constructor body runs, so it comes from
	 * the ScreenManager's library rather than the library argument. Field initializers run in
	 * textual order, so this must stay above the buttons that use it.
	 */
	private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();

	private Boolean skipAttributes = false;
	private Boolean skipAbilities = false;
	private Boolean skipArmorSkill = false;
	private Boolean skipAnySkill = false;
	private Boolean skipOffenseSkill = false;
	private Boolean skipDefenseSkill = false;
	private Boolean skipSupportSkill = false;

	public Boolean showCharDialog = false;

	private Boolean creatingCharacter;
	private Boolean btnPreviousDisabled = true, btnNextDisabled = true;

	private float abilitiesScrollPanelHeight = 0f, ccScrollY = 0f;

	private SelectedItem slvsi = new SelectedItem(), cslvsi = new SelectedItem();

	Boolean fullScreen = false;
	int oldScreenWidth = -1, oldScreenHeight = -1;

	private float universalScale = 1f;

	CharacterRenderer currentCharacter = null;
	int currentCharacterIndex = -1;

	private Boolean phoneMode = false;

	Stage myStage;
	Table ptTable = null;
	Texture clerkTX = null;


	private Dialog myDialog;

	AbilityListView alv = null, calv = null;
	Boolean ALVDefenseToggle = true, ALVOffenseToggle = true, ALVSupportToggle = true;
	AbilityListView.sortTypes ALVSorting = AbilityListView.sortTypes.ALPHA;
	Boolean ALVSortReverse = false;
	Boolean CALVDefenseToggle = true, CALVOffenseToggle = true, CALVSupportToggle = true;
	AbilityListView.sortTypes CALVSorting = AbilityListView.sortTypes.ALPHA;
	Boolean CALVSortReverse = false;

	SkillListView slv = null, cslv = null;
	Boolean SLVDefenseToggle = true, SLVOffenseToggle = true, SLVSupportToggle = true, SLVArmorToggle = true;
	SkillListView.sortTypes SLVSorting = SkillListView.sortTypes.ALPHA;
	Boolean SLVSortReverse = false;
	Boolean CSLVDefenseToggle = true, CSLVOffenseToggle = true, CSLVSupportToggle = true, CSLVArmorToggle = true;
	SkillListView.sortTypes CSLVSorting = SkillListView.sortTypes.ALPHA;
	Boolean CSLVSortReverse = false;

	ScrollPane panelControls;
	ScrollPane panelView;
	float panelScrollX, panelScrollY;


	public float scrollRateLeft = .25f, scrollRateRight = .25f;




	public Boolean needRefesh = false;
	public panels currentPanel = null;

	String tooltip_text = "";
	float tooltipX, tooltipY;

	Table innerTable = new Table();

	/**
	 * Each button is its own instance even when two share a style, because an actor can have only
	 * one parent table.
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

	final Button fullScreenButton = new Button(uiSkin, "full_screen");

	final TextButton
		btnNext = new TextButton("Next", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize()),
		btnPrevious = new TextButton("Previous", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize()),
		btnShuffle = new TextButton("Shuffle", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize()),
		btnShuffleName = new TextButton("Random", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());

	final ImageButton btnMale = new ImageButton(uiSkin, "male-toggle");
	final ImageButton btnFemale = new ImageButton(uiSkin, "female-toggle");

	private int
		strPts = 0,
		intPts = 0,
		conPts = 0,
		dexPts = 0,
		chrPts = 0,
		forPts = 0,
		attributePtsLeft = 0,
		attributePtsUsed = 0;

	private ArrayList<AbilityPointer>
		abilitiesAdded = new ArrayList<>();

	private String
		anySkillsAdded = "",
		defenseSkillsAdded = "",
		offenseSkillsAdded = "",
		supportSkillsAdded = "",
		armorSkillsAdded = "";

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

	private String
		genderSelected = "",
		nameSelected = "";

	private CharacterStats.raceTypes
		raceSelected = CharacterStats.raceTypes.NONE;

	private faceAreas currentFaceArea = faceAreas.SJE;

	TextButton
		btnFaceAreaSJE = new TextButton("Skin/Jaw/Ears", uiSkin, "medium-toggle"),
		btnFaceAreaENM = new TextButton("Eyes/Nose/Mouth", uiSkin, "medium-toggle"),
		btnFaceAreaHAIR = new TextButton("Hair/Voice", uiSkin, "medium-toggle");

	/**
	 * Two separate instances, so edits made through bodyParam leave originalBodyParam untouched.
	 */
	BodyLoader.BodyParameter
		bodyParam = new BodyLoader.BodyParameter(),
		originalBodyParam = new BodyLoader.BodyParameter();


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
	Boolean noControlUpdating = false;
	Boolean doingFacelift = false;

	Boolean renamingCharacter = false;
	String oldName = "";

	TextureRegion levelBackTR;
	TextureRegion moneyIcon;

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

		// Read only here. init does not refresh universalScale, so a reused window keeps the value
		// from construction.
		universalScale = (float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE_COMBAT);
		phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);

		// With no characters, the window returns before any layout is built. Callers must check
		// needToClose and not show it.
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

		// Must run before the creatingCharacter block, which dereferences currentCharacter.
		moveToNextCharacter();

		if (creatingCharacter) {
			this.currentPanel = panels.WELCOME_NEW_CHARACTER;
			currentCharacter.stats.resetAttributes(true);
			nameSelected = currentCharacter.stats.getCharacterName();
			// Assigned after resetAttributes(true), so a new character always starts with 8
			// attribute points whatever the reset left.
			currentCharacter.stats.numAttributePoints = 8;
			changeBody(true);
		}

		// Only flags the window to close; the setup below still runs.
		if (currentCharacter == null) {
			needToClose = true;
		}

		levelBackTR = library.getUITR("award");

		// Called only on construction. init reuses the buttons already configured here.
		initialButtonSetup();

		setupButtons();
		createFooter();
		if (doingFacelift) {
			setupCreateCharacterControls();
		}

		// myDialog is dereferenced here, so one of the setup calls above must have created it.
		myDialog.setPosition(x, y);
		Log.i(TAG, "windowX=" + myDialog.getX() + " windowY=" + myDialog.getY());

		preLoadPage();
		refreshDisplay();

		// Asks for a frame so the window appears even when rendering is not continuous.
		Gdx.graphics.requestRendering();
	}

	/**
	 * Prepares the same window for another use. It resets the flags, scroll state and current
	 * character below. Point counters, added abilities and skills, and list view filter and sort
	 * settings keep their values from the previous use.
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
		visible = true;
		needToClose = false;
		setUp = false;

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

		// Cleared first so a failed early return does not leave the previous use's screen size
		// behind.
		oldScreenWidth = -1;
		oldScreenHeight = -1;


		// -1 with a null currentCharacter marks that no character is chosen until
		// moveToNextCharacter below runs.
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

		// Only init records the name before renaming; the constructor leaves oldName unchanged.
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
		// The skin comes from the shared library, so it is disposed here only when UISKIN_LOAD is
		// set.
		if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD) uiSkin.dispose();
		// Each view is null-checked because it may never have been created for this window.
		if (alv != null) alv.dispose();
		if (calv != null) calv.dispose();
		if (racelv != null) racelv.dispose();

		if (slv != null) slv.dispose();
		if (cslv != null) cslv.dispose();

		if (classlv != null) classlv.dispose();

		// clerkTX is the only texture this window owns. levelBackTR and moneyIcon are regions from
		// the library and are not disposed here.
		if (clerkTX != null) clerkTX.dispose();
	}

}
