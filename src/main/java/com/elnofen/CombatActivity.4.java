package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Screen for map exploration and combat: builds the map, fog, radar, HUD and input handling, and
 * starts or resumes an expedition.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
		
	private static int INITIAL_FOG_VALUE = 0;
	private float VIRTUAL_HEIGHT;
	
	private float hudWidth;
	private float hudHeight;
	
	/* Icons & Overlays */
	
	private Boolean phoneMode = preRendered;
	private float keyButtonSize = 24;
	
	private CharacterRenderer currentCharacter;
		
	private float orderFrameX;
	private float orderFrameY;
	
	private TextureRegion orderPanelFrameTexture;
	private TextureRegion rightPanelTexture;
	private TextureRegion bottomRightCornerPanelTexture;
	
	private AbilitiesPanel abPanel;
	private float abPanelScale;
						
	private String questTooltip = "";
	private float uiScale;
	
	private Boolean hasCrystal;
		
	private Boolean loadedGame;
  
	public OrthographicCamera camera;
	private SpriteBatch batch;
	
	// in-game buttons
	private Sprite btnPlacemarker;
	private Sprite btnMove;
	private Sprite btnAbility;
	private Sprite btnAttack, btnFullScreen;
	private Sprite btnDefend, btnScreenZoomSlider;
	private Sprite btnCamp, btnLogSize, btnForm;
	private Sprite btnQuest;
	private Sprite btnMapZoomPlus, btnMapZoomMinus, btnNormalZoom;
	private Sprite btnReturn;
	private Sprite btnItems;
	private Sprite btnMenu;
	private Sprite btnDelay;
	
	private float btnReturnX;
	
	float hudButtonTop;
	float hudButtonGap;
	float hudButtonSize;
	float hudButtonIconSize;
	float hudButtonIconsX;
	float hudButtonIconsY;
	float hudButtonKeyIconX;
	
	private float charWidth;
	
	// Keyboard commands
	private KeyboardInputProcessor keyboardDetector;	
		
	private GestureDetector gestureDetector;
	
	// Keyboard commands for tooltips screens
	private KeyboardInputProcessorInfo keyboardDetectorInfo;
	
	private InputMultiplexer multiplexerInfo;
	private InputMultiplexer multiplexer;
	
	private GestureDetector gestureDetectorInfo;
	
	float mapOffsetX;
	float mapOffsetY;
		
	private GridSelectionStack selectionStack;

	private TiledMap map;
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerSurface;
	private TiledMapTileLayer mapLayerWalls;
	private TiledMapTileLayer mapLayerObjects;
	
	private int[][] groundIdGrid;
	private int[][] surfaceIdGrid;	
	private int[][] wallIdGrid;
	private int[][] objectsIdGrid;
	
	private String[][] interactGrid;
	private int[][] roomNumberGrid;
	private Library.roomTypes[] roomTypeGrid;

	private Boolean usesRoomNumbers;
	private Boolean revealByRoom;
	private int[][] mapFog;
	
	private Boolean dayTimerPaused;	
	private int dayMinutes;
	private int day;
	private int lastStatusEvalMinutes;
	
	private RadarDrawer radar;	
	private ObjectList objects;
	private ActiveEffectsList activeEffects;
	
	TooltipItemList tooltipList;

	private ConfirmDialog confirmDialog;
		
	private Vector2 lastGridClicked;
	private Vector2 gridClicked;
				
	int statusIconGap;
	private float statusIconOrderFrameX;
	private float statusIconOrderFrameY;
	int statusIconW;
	int statusIconH;
										
	private CharacterList characters;
	
	private CalloutWindow tipWindow;
	private Boolean tipWindowRefreshed;
	private CalloutWindow giveWindow;
	
	private String waitTitle;
	private int tutorialIndex;	
	
	private float gateX;
	private float gateY;
	private int startX;
	private int startY;
	
	private Boolean gateFlipX;
	
	ConfirmDialog.fontSizes confirmSize;
		
	private float myWindowWidth;
	private float myWindowHeight;
	private float screenAspectRatio;
	
	private int moBoxW;
	private int moBoxH;
	private int moBoxWSel;
	private int moBoxHSel;
	private int moBoxY;
	private int moBoxYSel;
	private int moBoxW1Sel;
	private int moBoxH1Sel;
	private int moBoxW1;
	private int moBoxH1;
	
	SpriterRenderer mySpriterRenderer;
	
	Library library;
	
	/**
	 * Lays out HUD elements that depend on uiScale and on the loaded HUD textures. HUD coordinates
	 * are centred, so x runs from -hudWidth/2 to +hudWidth/2.
	 */
	public void resetScreenSizePostHUD() {
		
		Log.i("CombatActivity", "resetScreenSizePostHUD()");
		
		loadFonts();
				
		initializeAbilitiesPanel();
		if (currentCharacter != null && currentCharacter.isPlayerControlled()) 
			abPanel.fillList(currentCharacter.stats.getDisplayedAbilities(), currentCharacter);
		
		hudButtonGap = 20*uiScale;
		if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.ANDROID) {
			// On narrow screens (aspect below 0.56) or in phone mode the gap is quartered. At
			// uiScale 1 that is 20 to 5, giving a top margin of 2.5.
			if (screenAspectRatio < 0.56f || phoneMode) hudButtonGap *= 0.25f;
			hudButtonTop = hudButtonGap*0.5f;
			orderFrameX = -hudWidth*0.5f + 70*uiScale + btnMenu.getWidth();
		}
		else {
			hudButtonTop = btnMenu.getRegionHeight() * uiScale;
			// Halved only after hudButtonTop is taken from the menu button height, so the top
			// margin does not depend on the gap.
			hudButtonGap = hudButtonGap*0.5f;
			orderFrameX = -hudWidth*0.5f + 70*uiScale;
		}
					
		// Top edge of the HUD minus a 30*uiScale margin and the frame height.
		orderFrameY = hudHeight*0.5f - 30*uiScale - orderPanelFrameTexture.getRegionHeight() * uiScale;
		
		moBoxWSel = (int) (110*uiScale);		
		moBoxHSel = (int) (110*uiScale);
		moBoxW1Sel = (int) (100*uiScale);
		moBoxH1Sel = (int) (100*uiScale);		
		moBoxYSel = (int) orderFrameY - (int)(20*uiScale*0.5f);
		
		moBoxW = (int) (90*uiScale);		
		moBoxH = (int) (90*uiScale);
		moBoxW1 = (int) (80*uiScale);
		moBoxH1 = (int) (80*uiScale);		
		moBoxY = (int) orderFrameY;
												
		statusIconOrderFrameX = -hudWidth*0.5f + 30*uiScale;
		statusIconOrderFrameY = -hudHeight*0.5f + 260*uiScale;
		
		statusIconW = (int) (48*uiScale);
		statusIconH = (int) (48*uiScale);
		statusIconGap = (int) (12*uiScale);
		
		prepareMovementOrder(false);
		charWidth = btnReturnX - orderFrameX - 90*uiScale;		// leave a gap
		
		updateLogSize();
		updateLogCamera();
		
		float ehHeight = bottomRightCornerPanelTexture.getRegionHeight()*uiScale;
		
		// Six buttons and six gaps fill the height between the top margin and the bottom-right
		// corner panel. Example: (1080 - 10 - 100 - 60) / 6 = 151.67.
		hudButtonSize = (myWindowHeight - hudButtonTop - ehHeight - hudButtonGap*6.0f)/6.0f;
		hudButtonIconSize = hudButtonSize - 10*uiScale;
		if (ScreenManager.getInstance().getGame().getPlatformType()==MyGdxGame.platformTypes.ANDROID) {
			// Buttons are capped so they fit across the right panel, with two gaps on Android and
			// four elsewhere. When capped, the icon inset grows from 10 to 40*uiScale.
			if (hudButtonSize > rightPanelTexture.getRegionWidth() * uiScale - hudButtonGap*2) {
				hudButtonSize = rightPanelTexture.getRegionWidth() * uiScale - hudButtonGap*2;
				hudButtonIconSize = hudButtonSize - 40*uiScale;
			}
		}
		else {
			if (hudButtonSize > rightPanelTexture.getRegionWidth() * uiScale - hudButtonGap*4) {
				hudButtonSize = rightPanelTexture.getRegionWidth() * uiScale - hudButtonGap*4;
				hudButtonIconSize = hudButtonSize - 40*uiScale;
			}
		}						
		hudButtonIconsX = hudWidth*0.5f - (rightPanelTexture.getRegionWidth()*uiScale + hudButtonIconSize)*0.5f + 4.0f;
		hudButtonIconsY = hudHeight*0.5f - hudButtonTop - (hudButtonSize - hudButtonIconSize)*0.5f - hudButtonIconSize - hudButtonGap;
		hudButtonKeyIconX = hudWidth*0.5f - (rightPanelTexture.getRegionWidth()*uiScale - hudButtonSize)*0.5f - 4.0f;
		// Keeps the key icon at least keyButtonSize + 4 in from the right edge.
		if (hudWidth*0.5f - hudButtonKeyIconX < keyButtonSize + 4.0f) hudButtonKeyIconX = hudWidth*0.5f - keyButtonSize - 4.0f;
		
		btnMove.setSize(hudButtonSize, hudButtonSize);
		btnAttack.setSize(hudButtonSize, hudButtonSize);
		btnAbility.setSize(hudButtonSize, hudButtonSize);
		btnDefend.setSize(hudButtonSize, hudButtonSize);
		btnItems.setSize(hudButtonSize, hudButtonSize);
		btnForm.setSize(hudButtonSize, hudButtonSize);
		btnCamp.setSize(hudButtonSize, hudButtonSize);
		btnDelay.setSize(hudButtonSize, hudButtonSize);
		btnMenu.setSize(btnMenu.getRegionWidth()*uiScale, btnMenu.getRegionHeight()*uiScale);
		btnFullScreen.setSize(btnFullScreen.getRegionWidth()*uiScale, btnFullScreen.getRegionHeight()*uiScale);
		btnMapZoomPlus.setSize(btnMapZoomPlus.getRegionWidth()*uiScale, btnMapZoomPlus.getRegionHeight()*uiScale);
		btnMapZoomMinus.setSize(btnMapZoomMinus.getRegionWidth()*uiScale, btnMapZoomMinus.getRegionHeight()*uiScale);
		btnNormalZoom.setSize(btnNormalZoom.getRegionWidth()*uiScale*2, btnNormalZoom.getRegionHeight()*uiScale*2);
		btnPlacemarker.setSize(btnPlacemarker.getRegionWidth()*uiScale*2, btnPlacemarker.getRegionHeight()*uiScale*2);
		btnReturn.setSize(btnReturn.getRegionWidth()*uiScale*1.25f, btnReturn.getRegionHeight()*uiScale*1.25f);
		btnQuest.setSize(btnReturn.getRegionWidth()*uiScale*1.25f, btnReturn.getRegionHeight()*uiScale*1.25f);
		btnLogSize.setSize(btnLogSize.getRegionWidth()*uiScale, btnLogSize.getRegionHeight()*uiScale);
		btnScreenZoomSlider.setSize(60*uiScale, myWindowHeight*0.5f);
	}
	
	@Override
	public void create() 
	{
		Log.i("CombatActivity", "create()", true);
		
		// The Spriter renderer draws through this same batch.
		batch = new SpriteBatch(100, createDefaultShader());
		ScreenManager.getInstance().getSpriterRenderer().setBatch(batch);
		
		camera = new OrthographicCamera();
		
		library.stopMusic();
		library.initButtonSize((int)VIRTUAL_HEIGHT);
		mySpriterRenderer.inTown = false;
		
		// INITIAL_FOG_VALUE is static, so it is reassigned on every create(). Otherwise it would
		// keep a value set by an earlier screen.
		if (Library.SHOW_MAP_DISCOVERED) INITIAL_FOG_VALUE = 1;
		else INITIAL_FOG_VALUE = 0;
		
		Log.i("CombatActivity", "gameState=" + ScreenManager.getInstance().getGameState(), true);
		
		if (ScreenManager.getInstance().getGameState()==ScreenManager.GameState.LOADING) {
			loadedGame = true;
			waitTitle = "Loading Saved Game...";
		}
		else {
			waitTitle = "Returning to Evervale...";
		}
		setGameState(ScreenManager.getInstance().getGameState());
		// Returns before sounds, windows, map or input are set up, so nothing later in create()
		// can assume they exist on this path.
		if (ScreenManager.getInstance().hadProblem(false)) return;
		
		Log.i("CombatActivity", "loading sounds", true);
		library.loadSounds();
		
		Log.i("CombatActivity", "setting character list", true);
		activeEffects.setCharacterList(characters);
		
		Log.i("CombatActivity", "setting library", true);
		activeEffects.setLibrary(library);
		
		library.activeEffects = activeEffects;
		
		Log.i("CombatActivity", "resetting screen size", true);
		resetScreenSize();
		
		Log.i("CombatActivity", "setting up tipWindow", true);
		tipWindow = new CalloutWindow(library, 0, 0, uiScale * 800, true, CalloutWindow.viewportOriginTypes.CENTER);
		tipWindow.setViewportSize(myWindowWidth, myWindowHeight);	
		if (!Library.DEMO_MODE) tipWindow.addCheckbox("Skip tutorial", false);
		tipWindow.showBackButton(tutorialIndex != 1);
		tipWindowRefreshed = false;
		
		Log.i("CombatActivity", "setting up giveWindow", true);
		giveWindow = new CalloutWindow(library, 0, 0, uiScale * 800, true, CalloutWindow.viewportOriginTypes.CENTER);
		giveWindow.setViewportSize(myWindowWidth, myWindowHeight);	
		
		Log.i("CombatActivity", "setting up abPanel", true);
		abPanel = new AbilitiesPanel(library, abPanelScale);
		abPanel.setTooltipList(tooltipList);
		
		Log.i("CombatActivity", "loading HUD resources", true);
		loadHUDResources();
				
		Log.i("CombatActivity", "resetting screen size post HUD", true);
		// Runs after abPanel exists and loadHUDResources(), because it fills abPanel and reads the
		// button sprites and panel textures.
		resetScreenSizePostHUD();
		
		// Load the map and its layers
		if (loadedGame) 
		{	
			Log.i("CombatActivity", "loading saved map", true);
			loadSavedMap();
			
			// Stops here on a failed load, before the selection stack, radar and input processors
			// are created.
			if (checkErrorState()) {
				handleError();
				return;
			}
			
			if (library.getLoadedWorld().hallsEnabled) {
				usesRoomNumbers = true;
				revealByRoom = true;
				// With room stamps but no doors, rooms have no doors to trigger reveals, so fog is
				// not lifted room by room.
				if (library.getLoadedWorld().roomStampsEnabled && !library.getLoadedWorld().doorsEnabled) revealByRoom = false;
			}
		}
		else if (Library.DEMO_MODE) {
			loadCustomMap("data/maps/demo.tmx", "E");
		}
		else if (library.doingTutorial) {
			Log.i("CombatActivity", "loading intro map", true);
			loadCustomMap("data/maps/20x20.tmx", "E");
		}
		else if (!library.specialMapPath.equals("")) {
			loadCustomMap(library.specialMapPath, library.getLoadedWorld().designator.toUpperCase());
		}
		else 
		{
			loadRandomMap();
		}

		mapOffsetX = 0.32f;
		mapOffsetY = 0.352f;
			
		if (!loadedGame)
		{
			Log.i("CombatActivity", "resetting for not loaded game", true);
			objects = new ObjectList();
			
			// reset click position
			gridClicked = new Vector2(-1,-1);
			lastGridClicked = new Vector2(-1,-1);
			
			// Only a random map generator with positionRandomStart overrides the start cell. The
			// demo and new-game branches below set startX and startY again afterwards.
			if (library.getRandomMapGenerator()!=null && library.getRandomMapGenerator().positionRandomStart) {
				startX = library.getRandomMapGenerator().startX;
				startY = library.getRandomMapGenerator().startY;
			}
			
		}
						
		createSelectionStack();
		Log.i("CombatActivity", "wallIDGrid loaded");
		selectionStack.setIdGrids(map, groundIdGrid, surfaceIdGrid, wallIdGrid, objectsIdGrid, interactGrid, roomNumberGrid, roomTypeGrid);
		activeEffects.setSelectionStack(selectionStack);

		Log.i("CombatActivity", "create radar", true);
		radar = new RadarDrawer(20, mapFog, mapLayerGround, mapLayerSurface, mapLayerWalls, mapLayerObjects, selectionStack, activeEffects, batch, library);
		radar.setScale(((Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.RADAR_ZOOM)));
		radar.setGatePosition((int)gateX, (int)gateY);
		library.radarDrawer = radar;
		
		Log.i("CombatActivity", "setting input detectors", true);
		gestureDetector = new GestureDetector(new GestureHandler());
		// Holding for 0.75 seconds counts as a long press on both the map and the info screens.
		gestureDetector.setLongPressSeconds(0.75f);
		gestureDetectorInfo = new GestureDetector(new GestureHandlerInfo());
		gestureDetectorInfo.setLongPressSeconds(0.75f);
		
		keyboardDetector = new KeyboardInputProcessor();
		keyboardDetectorInfo = new KeyboardInputProcessorInfo();
		
		multiplexerInfo = new InputMultiplexer();
		multiplexer = new InputMultiplexer();
		// InputMultiplexer passes each event to its processors in the order they were added and
		// stops at the first that handles it. Gestures are therefore offered before the keyboard
		// processor.
		Gdx.input.setInputProcessor(multiplexer);
		multiplexer.addProcessor(gestureDetector);
		multiplexer.addProcessor(keyboardDetector);
								
		dayTimerPaused = true;
		
		questTooltip = "";
		
		if (!loadedGame) {
			if (Library.DEMO_MODE) {
				Log.i("CombatActivity", "starting demo", true);
				day = 0; dayMinutes = 6*60;
				addToHistoryLog("Welcome to the demo...");
				gateX = 14.0f;
				gateY = 58.0f;
				startX = 14;
				startY = 56;
				gateFlipX = false;
			}
			else if (library.startingNewGame) {
				Log.i("CombatActivity", "starting new game", true);
				day = 0; dayMinutes = 22*60;
				addToHistoryLog("You find yourself alone on the road to Evervale, armed with only a torch and wearing what meagre clothes you have ...");
				// This sets doingTutorial only after the map was already chosen above, so this run
				// keeps the map it loaded. The tutorial block further down does see the new value.
				library.doingTutorial = true;
				library.ranTutorial = true;
				gateX = 8.0f;
				gateY = 0.0f;
				startX = 7;
				startY = 18;
				gateFlipX = false;
			}
			else {
				Log.i("CombatActivity", "starting expedition", true);
				day = 0; dayMinutes = 6*60;
				// -1 means no override, so the expedition starts at 6*60 = 360.
				if (library.overrideDayTime != -1) {
					dayMinutes = library.overrideDayTime;
					Log.i("CombatActivity", "overrideDayTime=" + dayMinutes);
				}
				Log.i("CombatActivity", "overrideLogStart=" + library.overrideLogStart);
				// An empty overrideLogStart means the default opening lines are used. Otherwise
				// each ';'-separated entry is logged after markup replacement.
				if (library.overrideLogStart.equals("")) {
					addToHistoryLog("Day 1");
					addToHistoryLog("Starting Expedition.");
					String phrase = "You find yourself";
					if (characters.getExpeditionPlayers().size() > 1) phrase = "You and your party find yourselves";
					String worldName = library.getLoadedWorld().descriptivePhrase;
					if (worldName.equals("")) worldName = "a mysterious world";
					phrase = phrase + " transported to " + worldName + " ... what dangers and treasures lie ahead?";
					addToHistoryLog(phrase);
				}
				else {
					String logLines[] = library.overrideLogStart.split(";");
					for (String s : logLines) {
						addToHistoryLog(library.replaceLogMarkup(characters, s));
					}
				}
				// This remark is only logged when the party carries crystals, crystals are not
				// allowed and the map exit is a gate.
				if (checkForCrystals() && library.crystalNotAllowed && library.mapParamExitIsGate) {
					if (characters.getExpeditionPlayers().size()==1) {
						addToHistoryLog("You notice that your crystals aren't glowing like they normally do.");
					}
					else {
						// pick a random party member other than the first
						int index = 1 + MathUtils.random(characters.getExpeditionPlayers().size()-2);
						String s = characters.getExpeditionPlayers().get(index).stats.getCharacterName()
								+ " says 'Anyone else notice that our crystals aren't glowing like they normally do?'"; 
						addToHistoryLog(s);
					}
				}
				addToHistoryLog("To view the Combat Log, just tap here.");
				// Cleared after use so a later expedition does not repeat this opening text.
				library.overrideLogStart = "";
				
				// Invulnerable, invisible and immobilized states are cleared on every new
				// expedition.
				for (int i = 0; i < characters.getExpeditionPlayers().size(); i++)
				{
					characters.getExpeditionPlayers().get(i).stats.setInvulnerableStatus(0);
					characters.getExpeditionPlayers().get(i).stats.setInvisibleStatus(0);
					characters.getExpeditionPlayers().get(i).stats.setImmobilizedStatus(false);
				}
			}
		}
						
		updateQuestTooltip();
		
		if (library.doingTutorial) {
			Log.i("CombatActivity", "initialize tutorial", true);
			CharacterRenderer me = characters.getMainPlayer();
			if (me.getWeapon("primary_weapon")==null) me.getWeapon("secondary_weapon"); 
		}
			
		Log.i("CombatActivity", "set gate position", true);
		// gateX and gateY are assigned in the branches above, after the first setGatePosition
		// call, so the radar is given the gate again here.
		radar.setGatePosition((int)gateX, (int)gateY);
		
		// Backdated by one hour from the starting time. For a new game, 22*60 = 1320 gives 1260.
		lastStatusEvalMinutes = dayMinutes - 60;
		
		Log.i("CombatActivity", "create confirm dialog", true);
		confirmDialog = new ConfirmDialog(library, 0, 0, 288, confirmSize);
		confirmDialog.setViewportSize(1920 + .0001f, VIRTUAL_HEIGHT*100, 0, 0);
		confirmDialog.center();
		
		Log.i("CombatActivity", "check for crystals", true);
		// Carried crystals do not count when crystals are not allowed on this map.
		hasCrystal = checkForCrystals() && !library.crystalNotAllowed;
		
		checkForQuestSpecialItems();
		
		Log.i("CombatActivity", "done create()");
	}
}
