package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Combat screen that also serializes through Kryo. The part here loads the HUD texture regions and
 * sets up a freshly generated random map with its grids, extra layers and fog.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable
{

	////////////////////////////////
	/////////////////////////////////////////////// HUD RESOURCES
	////////////////////////////////


	private TextureRegion bottomPanelTexture;
	private TextureRegion bottomPanelTexture1;
	private TextureRegion bottomRightCornerPanelTexture;
	private TextureRegion bottomLeftCornerPanelTexture;
	private TextureRegion confusedIcon;
	private TextureRegion charmedIcon;
	private TextureRegion gradientGrayTexture;	
	private TextureRegion gradientGreenTexture;
	private TextureRegion gradientRedTexture;
	private TextureRegion dayTexture[];
	private TextureRegion clockPanelTexture;

	private TextureRegion buttonTexture;
	private TextureRegion buttonSelectedTexture;
	private TextureRegion buttonDisabledTexture;
	private TextureRegion buttonRoundTexture;
	private TextureRegion buttonRoundSelectedTexture;
	private TextureRegion buttonRoundDisabledTexture;
	
	private TextureRegion btnOKTexture;
	private TextureRegion btnMoveIconTexture;
	private TextureRegion btnAttackIconTexture;
	private TextureRegion btnReloadIconTexture;
	private TextureRegion btnDefendIconTexture;
	private TextureRegion btnAbilityIconTexture;
	private TextureRegion btnAbilityIconGlowTexture;
	private TextureRegion btnItemsIconTexture;
	private TextureRegion btnEndIconTexture;
	private TextureRegion btnDelayIconTexture;
	private TextureRegion btnFormLineIconTexture;
	private TextureRegion btnFormBoxIconTexture;
	private TextureRegion btnFormClusterIconTexture;
	private TextureRegion btnFormFlankIconTexture;
	private TextureRegion btnMenuIconTexture;
	private TextureRegion btnSmashIconTexture;
	private TextureRegion btnLockpickIconTexture;
	private TextureRegion btnCampIconTexture;
	private TextureRegion btnBurnIconTexture;
	private TextureRegion btnBreakCampIconTexture;
	
	private TextureRegion btnAttackKeyIconTexture;
	private TextureRegion btnCampKeyIconTexture;
	private TextureRegion btnDefendKeyIconTexture;
	private TextureRegion btnAbilityKeyIconTexture;
	private TextureRegion btnMoveKeyIconTexture;
	private TextureRegion btnMapKeyIconTexture;
	private TextureRegion btnNormalZoomKeyIcon;
	private TextureRegion btnExpandLogIconTexture;
	private TextureRegion btnPlacemarkerKeyIcon;
	private TextureRegion btnZoomMinusKeyIconTexture;
	private TextureRegion btnZoomPlusKeyIconTexture;
	private TextureRegion btnDelayKeyIconTexture;
	private TextureRegion btnLogKeyIconTexture;
	private TextureRegion btnItemsKeyIconTexture;
	private TextureRegion btnFormKeyIconTexture;
	private TextureRegion btnMenuKeyIconTexture;
	private TextureRegion btnPlayerKeyIconTexture[];
	private TextureRegion btnSmashKeyIconTexture;
	private TextureRegion btnLockpickKeyIconTexture;
	
	private TextureRegion buttonFullScreenOn;
	private TextureRegion buttonFullScreenOff;
	private TextureRegion buttonExit;
	private TextureRegion btnMovementOrderPreviousTx;
	private TextureRegion btnMovementOrderNextTx;

	private TextureRegion healthBarTx;
	
	private TextureRegion emptyBarTexture;
	
	private String buildVersionString;


	private TextureRegion bannerAdTexture;
	

	private TextureRegion boostIcon;
	private TextureRegion exhaustedIcon;
	private TextureRegion downIcon;
	private TextureRegion frozenIcon;
	private TextureRegion bleedIcon;
	private TextureRegion blindIcon;
	
	
	Library library;
	
	
	private TextureRegion btnExpandLogTx;
	private TextureRegion btnCollapseLogTx;

	private TextureRegion btnNormalZoomTx;
	private TextureRegion btnNormalZoomDisabledTx;

	private TextureRegion btnPlacemarkerTx;
	private TextureRegion btnPlacemarkerDisabledTx;
	
	private TextureRegion btnReturnTx;
	private TextureRegion btnReturnDisabledTx;
	private TextureRegion btnQuestTx;
	
	

	//UI buttons
	private Sprite btnMenu;
	private Sprite btnFullScreen;
	private Sprite btnMove;
	private Sprite btnAttack;
	private Sprite btnAbility;
	private Sprite btnDefend;
	private Sprite btnItems;
	private Sprite btnForm;
	private Sprite btnCamp;

	private Sprite btnMapZoomPlus;
	private Sprite btnMapZoomMinus;
	private Sprite btnNormalZoom;
	private Sprite btnPlacemarker;
	private Sprite btnReturn;
	private Sprite btnQuest;
	private TextureRegion btnMapZoomPlusTx;
	private TextureRegion btnMapZoomPlusDisabledTx;
	private TextureRegion btnMapZoomMinusTx;
	private TextureRegion btnMapZoomMinusDisabledTx;

	private Sprite btnLogSize;

	private Sprite btnDelay;

	private Sprite btnScreenZoomSlider;



	/**
	 * Fills every HUD region and button sprite from the library by name, so library must be set
	 * before this runs. Regions are loaded before the sprites are built because each sprite takes
	 * its region and size at construction.
	 */
	public void loadHUDResources()
	{
		rightPanelTexture = library.getUITR("right_panel");
		rightPanelTexture1 = library.getUITR("right_panel1");
		bottomPanelTexture = library.getUITR("bottom_panel");
		bottomPanelTexture1 = library.getUITR("bottom_panel1");
		
		//desktop picks the corner by log window size, other platforms by expanded state
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP)
		{
			// Size 0 gives the normal corner and 1 the tall one. Any other value, including
			// negatives, falls through to the tallest.
			if (library.logWindowSize == 0)
				bottomRightCornerPanelTexture = library.getUITR("right_bottom_corner");
			else if (library.logWindowSize == 1)
				bottomRightCornerPanelTexture = library.getUITR("right_bottom_corner_tall");
			else
				bottomRightCornerPanelTexture = library.getUITR("right_bottom_corner_tallest");
		}
		else if (!library.logWindowExpanded)
			bottomRightCornerPanelTexture = library.getUITR("right_bottom_corner_alt");
		else
			bottomRightCornerPanelTexture = library.getUITR("right_bottom_corner_tall_alt");
		
		topPanelTexture = library.getUITR("top_panel");
		topPanelTexture1 = library.getUITR("top_panel1");
		leftPanelTexture = library.getUITR("left_panel");
		leftPanelTexture1 = library.getUITR("left_panel1");
		topLeftCornerPanelTexture = library.getUITR("top_left_corner");
		topRightCornerPanelTexture = library.getUITR("top_right_corner");
		bottomLeftCornerPanelTexture = library.getUITR("bottom_left_corner");
		
		orderPanelFrameTexture = library.getUITR("small_frame");
		orderPanelDeadTexture = library.getUITR("dead_marker");
		orderPanelSleepTexture = library.getUITR("marker_asleep");
		orderPanelFrozenTexture = library.getUITR("marker_frozen");
		orderPanelParalyzedTexture = library.getUITR("marker_paralyzed");
		orderPanelExhaustedTexture = library.getUITR("marker_exhausted");
		orderPanelImmobileTexture = library.getUITR("marker_immobile");
		orderPanelStunnedTexture = library.getUITR("marker_stun");
		orderPanelDownTexture = library.getUITR("marker_down");
		orderPanelConfusedTexture = library.getUITR("marker_confused");
		orderPanelPanickedTexture = library.getUITR("marker_panicked");
		orderPanelBlindTexture = library.getUITR("marker_blind");
		orderPanelSlowTexture = library.getUITR("marker_slow");
		orderPanelWeakTexture = library.getUITR("marker_weak");
		orderPanelBleedingTexture = library.getUITR("marker_bleed");
		orderPanelPoisonTexture = library.getUITR("marker_poison");
		orderPanelCharmTexture = library.getUITR("marker_charmed");
		orderPanelProtectedTexture = library.getUITR("marker_protection");
		
		healthShieldTexture = library.getUITR("shield_health");
		staminaShieldTexture = library.getUITR("shield_stamina");
		emptyBarTexture = library.getUITR("empty_bar");
		limitBarTexture = library.getUITR("limit_bar");
		gradientGrayTexture = library.getUITR("gradient_gray");
		gradientGreenTexture = library.getUITR("gradient_green");
		gradientRedTexture = library.getUITR("gradient_red");
		
		clockPanelTexture = library.getUITR("top_panel_clock");
		
		//day regions are numbered from 1
		dayTexture = new TextureRegion[3];
		// Slot i holds region number i + 1, so dayTexture[0] is "day" 1 and dayTexture[2] is "day"
		// 3.
		for (int i = 0; i < 3; i++)
			dayTexture[i] = library.getUITR("day", i + 1);
		
		hourTexture = new TextureRegion[24];
		// Hour regions are numbered from 0, so hourTexture[h] is "hour" h for h in 0..23.
		for (int i = 0; i < 24; i++)
			hourTexture[i] = library.getUITR("hour", i);
		
		buttonTexture = library.getUITR("square_button_up");
		buttonSelectedTexture = library.getUITR("square_button_down");
		buttonDisabledTexture = library.getUITR("square_button_disabled");
		buttonRoundTexture = library.getUITR("round_button_up");
		buttonRoundSelectedTexture = library.getUITR("round_button_down");
		buttonRoundDisabledTexture = library.getUITR("round_button_disabled");
		
		btnMoveIconTexture = library.getUITR("move_icon");
		btnAttackIconTexture = library.getUITR("attack_icon");
		btnReloadIconTexture = library.getUITR("reload_icon");
		btnDefendIconTexture = library.getUITR("defend_icon_small");
		btnAbilityIconTexture = library.getUITR("ability_icon");
		btnAbilityIconGlowTexture = library.getUITR("ability_icon_glow");
		btnDelayIconTexture = library.getUITR("delay_icon");
		btnItemsIconTexture = library.getUITR("items_icon_small");
		btnEndIconTexture = library.getUITR("x_icon");
		btnFormLineIconTexture = library.getUITR("formation_line");
		btnFormBoxIconTexture = library.getUITR("formation_box");
		btnFormClusterIconTexture = library.getUITR("formation_cluster");
		btnFormFlankIconTexture = library.getUITR("formation_flank");
		btnCampIconTexture = library.getUITR("camp_icon");
		btnBreakCampIconTexture = library.getUITR("break_camp_icon");
		btnMenuIconTexture = library.getUITR("menu_icon");
		
		btnMapZoomPlusTx = library.getUITR("curved_plus_button_up");
		btnMapZoomPlusDisabledTx = library.getUITR("curved_plus_button_disabled");
		btnMapZoomMinusTx = library.getUITR("curved_minus_button_up");
		btnMapZoomMinusDisabledTx = library.getUITR("curved_minus_button_disabled");
		btnNormalZoomTx = library.getUITR("button_normal_view");
		btnNormalZoomDisabledTx = library.getUITR("button_normal_view_disabled");
		btnPlacemarkerTx = library.getUITR("button_placemarker");
		btnPlacemarkerDisabledTx = library.getUITR("button_placemarker_disabled");
		btnReturnTx = library.getUITR("red_crystals");
		btnReturnDisabledTx = library.getUITR("red_crystals_disabled");
		btnQuestTx = library.getUITR("jobs");
		btnOKTexture = library.getUITR("small_ok_button_up");
		btnSmashIconTexture = library.getUITR("smash_icon");
		btnLockpickIconTexture = library.getUITR("pick_lock_icon");
		btnBurnIconTexture = library.getUITR("burn_icon");
		btnExpandLogTx = library.getUITR("expand_button_up");
		btnCollapseLogTx = library.getUITR("collapse_button_up");
		
		btnAttackKeyIconTexture = library.getUITR("key_a");
		btnAbilityKeyIconTexture = library.getUITR("key_s");
		btnCampKeyIconTexture = library.getUITR("key_c");
		btnDelayKeyIconTexture = library.getUITR("key_d");
		btnItemsKeyIconTexture = library.getUITR("key_i");
		btnFormKeyIconTexture = library.getUITR("key_f");
		btnMoveKeyIconTexture = library.getUITR("key_w");
		btnDefendKeyIconTexture = library.getUITR("key_x");
		btnMapKeyIconTexture = library.getUITR("key_m");
		btnNormalZoomKeyIcon = library.getUITR("key_z");
		btnPlacemarkerKeyIcon = library.getUITR("key_f6");
		btnMenuKeyIconTexture = library.getUITR("key_q");
		btnLogKeyIconTexture = library.getUITR("key_l");
		btnExpandLogIconTexture = library.getUITR("key_f4");
		btnZoomMinusKeyIconTexture = library.getUITR("key_minus");
		btnZoomPlusKeyIconTexture = library.getUITR("key_plus");
		
		btnPlayerKeyIconTexture = new TextureRegion[5];
		btnPlayerKeyIconTexture[0] = library.getUITR("key_1n");
		btnPlayerKeyIconTexture[1] = library.getUITR("key_2n");
		btnPlayerKeyIconTexture[2] = library.getUITR("key_3n");
		btnPlayerKeyIconTexture[3] = library.getUITR("key_4n");
		
		btnSmashKeyIconTexture = library.getUITR("key_b");
		btnLockpickKeyIconTexture = library.getUITR("key_u");
		
		buttonFullScreenOff = library.getUITR("full_screen_off");
		buttonFullScreenOn = library.getUITR("full_screen_on");
		buttonExit = library.getUITR("small_cx_button_up");
		screenZoomSliderBack = library.getUITR("zoom_slider_background");
		screenZoomSliderKnob = library.getUITR("slider_knob1");
		btnMovementOrderNextTx = library.getUITR("small_right_button_up");
		btnMovementOrderPreviousTx = library.getUITR("small_left_button_up");
		
		statusBarBackTx = library.getUITR("blank_bar");
		healthBarTx = library.getUITR("health_bar");
		staminaBarTx = library.getUITR("stamina_bar");
		
		// Every action button starts on a shared selected texture. Only the menu button uses the
		// round variant.
		btnMenu = new Sprite(buttonRoundSelectedTexture);
		
		//demo mode shows an exit button in place of full screen
		if (!Library.DEMO_MODE)
			btnFullScreen = new Sprite(buttonFullScreenOff);
		else
			btnFullScreen = new Sprite(buttonExit);
		
		btnMove = new Sprite(buttonSelectedTexture);
		btnAttack = new Sprite(buttonSelectedTexture);
		btnAbility = new Sprite(buttonSelectedTexture);
		btnDefend = new Sprite(buttonSelectedTexture);
		btnItems = new Sprite(buttonSelectedTexture);
		btnForm = new Sprite(buttonSelectedTexture);
		btnCamp = new Sprite(buttonSelectedTexture);
		btnMapZoomPlus = new Sprite(btnMapZoomPlusTx);
		btnMapZoomMinus = new Sprite(btnMapZoomMinusTx);
		btnNormalZoom = new Sprite(btnNormalZoomTx);
		btnPlacemarker = new Sprite(btnPlacemarkerTx);
		btnReturn = new Sprite(btnReturnTx);
		btnQuest = new Sprite(btnQuestTx);
		btnLogSize = new Sprite(btnExpandLogTx);
		// The delay button shares the square selected texture with the other action buttons rather
		// than having its own.
		btnDelay = new Sprite(buttonSelectedTexture);
		btnScreenZoomSlider = new Sprite(screenZoomSliderBack);
		
		bannerAdTexture = library.getUITR("banner_ad");
		
		boostIcon = library.getUITR("boost_icon");
		penaltyIcon = library.getUITR("penalty_icon");
		exhaustedIcon = library.getUITR("exhausted_icon");
		immobilizedIcon = library.getUITR("immobile_icon");
		levitateIcon = library.getUITR("levitate_icon");
		waterWalkIcon = library.getUITR("water_walk_icon");
		invisibleIcon = library.getUITR("invisible_icon");
		downIcon = library.getUITR("down_icon");
		frozenIcon = library.getUITR("frozen_icon");
		lowStaminaIcon = library.getUITR("low_stamina_icon");
		lowStaminaIcon1 = library.getUITR("low_stamina1_icon");
		lowStaminaIcon2 = library.getUITR("low_stamina2_icon");
		poisonIcon = library.getUITR("poison_icon");
		bleedIcon = library.getUITR("bleed_icon");
		slowIcon = library.getUITR("slow_icon");
		weakIcon = library.getUITR("weak_icon");
		stunnedIcon = library.getUITR("stun_icon");
		blindIcon = library.getUITR("blind_icon");
		panicIcon = library.getUITR("panic_icon");
		sleepIcon = library.getUITR("sleep_icon");
		confusedIcon = library.getUITR("confuse_icon");
		charmedIcon = library.getUITR("charm_icon");
		priorHitIcon = library.getUITR("prior_hit_icon");
		silentIcon = library.getUITR("no_magik_icon");
		paralyzedIcon = library.getUITR("paralyzed_icon");
		protectedIcon = library.getUITR("protection_icon");
		paralysisImmuneIcon = library.getUITR("resist_paralysis_icon");
		
		// Concatenating with an empty string turns whatever getVersion returns into its text form.
		buildVersionString = "" + myGameControl.getVersion();
	}




	//////////////////////////////////////////
	///////////////////////// procedural map properties
	

	public void loadRandomMap()
	{
		// Replaces the current map with the generator's output, then rebuilds everything tied to
		// it: dimensions, grids, layer handles, the two overlay layers, fog and gate/start
		// positions.
		Log.i("CombatActivity", "loadRandomMap()");
		
		map = library.getRandomMapGenerator().getGeneratedMap();	//reassigns map, don't change order!
		
		
		// Both flags and grids are read from the same generator that produced the map, so they
		// describe this map and not a previous one.
		usesRoomNumbers = library.getRandomMapGenerator().usesRoomNumbers;
		
		// When room numbers are not used, revealByRoom is left as it was and not reset here.
		if (usesRoomNumbers)
		{
			revealByRoom = true;
			//but don't ever preset entire dungeon as revealed!!
			if (library.getLoadedWorld().roomStampsEnabled && !library.getLoadedWorld().doorsEnabled)
				revealByRoom = false;
		}

		assignRandomMovementCycles();
		
		
		// These are the standard Tiled map properties: width and height count tiles, tilewidth and
		// tileheight are in pixels.
		mapWidth = map.getProperties().get("width", Integer.class);
		mapHeight = map.getProperties().get("height", Integer.class);
		tileWidth  = map.getProperties().get("tilewidth", Integer.class);
		tileHeight = map.getProperties().get("tileheight", Integer.class);
		
		
		roomNumberGrid = library.getRandomMapGenerator().getRoomNumberGrid();
		roomTypeGrid = library.getRandomMapGenerator().getRoomTypesGrid();
		interactGrid = library.getRandomMapGenerator().getInteractGrid();
		groundIdGrid = library.getRandomMapGenerator().getGroundIdGrid();
		surfaceIdGrid = library.getRandomMapGenerator().getSurfaceIdGrid();
		wallIdGrid = library.getRandomMapGenerator().getWallsIdGrid();
		objectsIdGrid = library.getRandomMapGenerator().getObjectsIdGrid();


		//choose minimum layer for calculations
		mapLayerGround = (TiledMapTileLayer) map.getLayers().get("ground");
		mapTileHeight = (int) mapLayerGround.getTileHeight();
		
		//add layer for highlight
		mapLayerHighlight = new TiledMapTileLayer(mapLayerGround.getWidth(), mapLayerGround.getHeight(), (int) mapLayerGround.getTileWidth(), (int) mapLayerGround.getTileHeight());
		mapLayerHighlight.setName("highlight");
		map.getLayers().add(mapLayerHighlight);
		
		
		//add layer for move path
		mapLayerMovePath = new TiledMapTileLayer(
				mapLayerGround.getWidth(), 
				mapLayerGround.getHeight(), 
				(int) mapLayerGround.getTileWidth(), 
				(int) mapLayerGround.getTileHeight()
			);
		// Added after the highlight layer, so it sits above it in layer order.
		map.getLayers().add(mapLayerMovePath);
		// At 40% opacity the path tiles tint the cells beneath instead of hiding them.
		mapLayerMovePath.setOpacity(0.4f);
		
		
		//find the remaining layers of the map
		mapLayerSurface = (TiledMapTileLayer) map.getLayers().get("surface");
		mapLayerWalls = (TiledMapTileLayer) map.getLayers().get("walls");
		mapLayerObjects = (TiledMapTileLayer) map.getLayers().get("objects");

		// set interact layer
		if (map.getLayers().get("interact") != null)  
			mapLayerInteract = (TiledMapTileLayer) map.getLayers().get("interact");

		
		//initialize fog map
		mapFog = new int[mapLayerSurface.getHeight()][mapLayerSurface.getWidth()];
		// Every cell starts at INITIAL_FOG_VALUE, so nothing carries over from an earlier map.
		for (int x = 0; x < mapLayerSurface.getWidth(); x++)
		{
			for (int y = 0; y < mapLayerSurface.getHeight(); y++)
			{
				mapFog[y][x] = INITIAL_FOG_VALUE; 
			}
		}
		
		
		// Gate and start positions are taken only after the map and layers are in place, and they
		// come from the same generation run.
		gateX = library.getRandomMapGenerator().gateX;
		gateY = library.getRandomMapGenerator().gateY;
		gateFlipX = library.getRandomMapGenerator().gateFlipX;
		startX = library.getRandomMapGenerator().startX;
		startY = library.getRandomMapGenerator().startY;
		
	}


}
