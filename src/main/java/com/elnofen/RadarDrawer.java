/*
 * Builds and draws a small isometric radar or area map of a tiled level. updateMapPiece sorts each
 * cell into a tilePieces value using the GridSelectionStack blocker strings, tile types, traps,
 * doors and wall tiles. It caches that value in map, and fx marks cells that hold a visible static
 * effect. The constructor and updateMap fill the whole cache. On each call, renderRadar walks a
 * square or roughly circular window around a center cell, lays fog, character and object overlays
 * over the cached piece, projects the cell into screen space and draws the matching TextureRegion
 * through the shared SpriteBatch.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Every region comes from library.getUITR and the batch is passed in from outside, so the class
 * only holds references to them.
 */
public class RadarDrawer implements Disposable {

	private static final String TAG = "RadarDrawer";
	/**
	 * setScale snaps the radar scale down to a multiple of this step. MIN_SCALE equals one step,
	 * so the smallest radar scale is 0.4, and MAX_SCALE 4.0 is ten steps.
	 */
	public static final float RADAR_ZOOM_INCREMENT = 0.4f;
	public static final float MIN_SCALE = RADAR_ZOOM_INCREMENT;
	public static final float MAX_SCALE = 4.0f;
	public final float SCROLLWHEEL_MAP_INCREMENT = 0.1125f;
	/**
	 * These are the bounds for the scale used when renderRadar runs with modeAreaMap. setMapScale
	 * clamps to them but does not snap to steps.
	 */
	public static final float MIN_MAP_SCALE = 1.0f;
	public static final float MAX_MAP_SCALE = 5.5f;
	
	/**
	 * This is the base cell size before scaling: 10 wide gives halfTileWidth 5 and halfTileHeight
	 * 3.5, so an unscaled cell is 7 units high.
	 */
	private int tileWidth = 10;
	private float halfTileWidth = tileWidth * 0.5f;
	private float halfTileHeight = halfTileWidth * 0.7f;
	/**
	 * The radar-mode multiplier starts at 5.0, above MAX_SCALE, until setScale is first called.
	 */
	private float scale = 5.0f;
	private float mapScale = 1.75f;
	private int radius;
	/**
	 * This is the cell drawn as GATE. The -1 default never matches, because renderRadar only
	 * compares against the gate inside the map bounds.
	 */
	private int gateX = -1;
	private int gateY = -1;
	private CharacterRenderer myCharacter;
	private ObjectItem myObjectItem;
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerObjects;
	private TiledMapTileLayer mapLayerSurface;
	private TiledMapTileLayer mapLayerWall;
	private ArrayList<CharacterRenderer> characters;
	/**
	 * Fog of war is indexed [y][x] and read through getFogMap; renderRadar draws cells with value
	 * 0 as fog.
	 */
	private int [][] fogMap;
	/**
	 * This is the last center given to renderRadar. An argument of -1 keeps the previous value.
	 */
	private int oldCenterX = 0;
	private int oldCenterY = 0;
	private int largestRadius;
	/**
	 * When true, renderRadar draws purpleTile over every in-map cell whose fx flag is set.
	 */
	private Boolean displayToggle = false;
	private SpriteBatch batch;
	private Library library;
	private GridSelectionStack mySelectionStack;
	private ActiveEffectsList myActiveFX;
	/**
	 * The cached classification per cell is indexed [x][y] and sized to the ground layer.
	 * updateMapPiece writes it and renderRadar reads it every frame.
	 */
	private tilePieces [][] map;
	/**
	 * This is true where myActiveFX reported a visible static effect when the cell was last
	 * classified.
	 */
	private Boolean [][] fx;
	/**
	 * Both flags are copied once from the loaded world. waterIsLava turns WATER and DEEPWATER
	 * results into LAVA, and waterWorld turns green water tiles into deep water.
	 */
	private Boolean waterIsLava = false;
	private Boolean waterWorld = false;

	/**
	 * Many constants are reached by building their names at run time in updateMapPiece: BLOCK_ or
	 * BLACK_ plus side letters, with an optional _DOOR_N, _DOOR_W or _CORNER. Renaming a constant
	 * therefore breaks those valueOf lookups, and a built name with no constant here makes valueOf
	 * throw IllegalArgumentException.
	 */
	private enum tilePieces {
		CENTER, BLANK, BLACK, BLACK_DOOR_N, BLACK_DOOR_W, BLACK_NW_DOOR_N, BLACK_NW_DOOR_W, ENEMY, FRIEND, BLOCKED, PATH, GATE, WATER, DEEPWATER, ICE, LAVA, SAND, BEACH, STATICFX, OBJECT, OBJECT_TRAPPED, GROUND_TRAPPED, EMPTY_OBJECT,
		BLOCK_N, BLOCK_S, BLOCK_E, BLOCK_W, BLOCK_NE, BLOCK_NW, BLOCK_NS, BLOCK_NEW, BLOCK_SW, BLOCK_SE, BLOCK_EW, BLOCK_SEW, BLOCK_NSE, BLOCK_NSW, BLOCK_NW_CORNER, BLOCK_N_DOOR_N,
		BLOCK_N_DOOR_W, BLOCK_W_DOOR_W, BLOCK_W_DOOR_N, BLOCK_NW_DOOR_N, BLOCK_NW_DOOR_W, BLACK_N, BLACK_W, BLACK_NW, BLACK_NW_CORNER, BLACK_SW, BLACK_SE, BLACK_NE, BLOCKED_NS, BLOCKED_EW
	};

	//TEXTURE REGIONS
	private TextureRegion whiteTile, grayTile, blackTile;
	private TextureRegion redTile, greenTile;
	private TextureRegion purpleTile, tanTile, tanEtchedTile, tanBlueTile, brownTile, blueTile, ltBlueTile, darkblueTile, yellowTile, orangeTile, blockedTile, trapTile,trapLootTile;
	private TextureRegion nTile, sTile, eTile, wTile, neTile, nwTile, nsTile, nwcTile, newTile, swTile, seTile, ewTile, sewTile, nseTile, nswTile ;
	private TextureRegion nTileBlack, wTileBlack, nwTileBlack, nwcTileBlack, seTileBlack, swTileBlack, neTileBlack;
	private TextureRegion nTilenDoor, wTilewDoor, nTilewDoor, wTilenDoor, nwTilenDoor, nwTilewDoor;
	private TextureRegion nsBlockTile, ewBlockTile;
	private TextureRegion blackTileNDoor, blackTileWDoor, blackNWTileNDoor, blackNWTileWDoor;

	/**
	 * The fields and world flags are set before the map loop, because updateMapPiece reads
	 * mySelectionStack, myActiveFX, library and both flags. Texture regions are looked up
	 * afterwards; classification does not use them.
	 */
	public RadarDrawer(int largestRadius, int [][] fogMap, TiledMapTileLayer mapLayerGround, TiledMapTileLayer mapLayerSurface, TiledMapTileLayer mapLayerWall, TiledMapTileLayer mapLayerObjects, GridSelectionStack mySelectionStack, ActiveEffectsList myActiveFX, SpriteBatch batch, Library library) 
	{
		this.largestRadius = largestRadius;
		this.mapLayerGround = mapLayerGround;
		this.mapLayerObjects = mapLayerObjects;
		this.mapLayerSurface = mapLayerSurface;
		this.mapLayerWall = mapLayerWall;
		this.characters = characters;
		this.fogMap = fogMap;
		this.batch = batch;
		this.library = library;
		this.mySelectionStack = mySelectionStack;
		this.myActiveFX = myActiveFX;
		waterIsLava = library.getLoadedWorld().waterIsLava;
		waterWorld = library.getLoadedWorld().waterPerimeter;

		// Both arrays are allocated before the loop below, which writes map and fx for every cell.
		this.map = new tilePieces[mapLayerGround.getWidth()][mapLayerGround.getHeight()];
		this.fx = new Boolean[mapLayerGround.getWidth()][mapLayerGround.getHeight()];

		// Rows run from the top y downward, and each row's tile codes are printed to stdout,
		// followed by a newline.
		for (int y = mapLayerGround.getHeight() - 1;y >= 0;y--)
		{
			for (int x = 0;x < mapLayerGround.getWidth();x++)
			{
				updateMapPiece(x, y, true);
			}
			System.out.println();
		}

		// GET TEXTURE REGIONS
		//plain
		whiteTile = library.getUITR("radar_tile");
		grayTile = library.getUITR("radar_tile_gray");
		blackTile = library.getUITR("radar_tile_black");
		//indicator tiles
		redTile = library.getUITR("radar_tile_red");
		greenTile = library.getUITR("radar_tile_green");
		purpleTile = library.getUITR("radar_tile_purple");
		//map contents
		tanTile = library.getUITR("radar_tile_tan");
		tanEtchedTile = library.getUITR("radar_tile_tan_etched");
		tanBlueTile = library.getUITR("radar_tile_tan_blue");
		brownTile = library.getUITR("radar_tile_brown");
		blueTile = library.getUITR("radar_tile_blue");
		ltBlueTile = library.getUITR("radar_tile_light_blue");
		darkblueTile = library.getUITR("radar_tile_darkblue");
		yellowTile = library.getUITR("radar_tile_yellow");
		orangeTile = library.getUITR("radar_tile_orange");
		blockedTile = library.getUITR("radar_tile_blocked");
		trapTile = library.getUITR("radar_tile_trap");
		trapLootTile = library.getUITR("radar_tile_trap_container");
		//partial block tiles
		nTile = library.getUITR("radar_tile_block_n");
		sTile = library.getUITR("radar_tile_block_s");
		eTile = library.getUITR("radar_tile_block_e");
		wTile = library.getUITR("radar_tile_block_w");
		neTile= library.getUITR("radar_tile_block_ne");
		nwTile= library.getUITR("radar_tile_block_nw");
		nsTile= library.getUITR("radar_tile_block_ns");
		nwcTile= library.getUITR("radar_tile_block_nw_corner");
		newTile= library.getUITR("radar_tile_block_new");
		swTile= library.getUITR("radar_tile_block_sw");
		seTile= library.getUITR("radar_tile_block_se");
		ewTile= library.getUITR("radar_tile_block_ew");
		sewTile= library.getUITR("radar_tile_block_sew");
		nseTile= library.getUITR("radar_tile_block_nse");
		nswTile= library.getUITR("radar_tile_block_nsw");
		//block tiles on black
		nTileBlack = library.getUITR("radar_tile_black_n");
		wTileBlack = library.getUITR("radar_tile_black_w");
		nwTileBlack = library.getUITR("radar_tile_black_nw");
		nwcTileBlack = library.getUITR("radar_tile_black_nw_corner");
		seTileBlack= library.getUITR("radar_tile_black_se");
		swTileBlack= library.getUITR("radar_tile_black_sw");
		neTileBlack= library.getUITR("radar_tile_black_ne");
		//doors
		nTilenDoor = library.getUITR("radar_tile_block_n_door_n");
		wTilewDoor = library.getUITR("radar_tile_block_w_door_w");
		nTilewDoor = library.getUITR("radar_tile_block_n_door_w");
		wTilenDoor = library.getUITR("radar_tile_block_w_door_n");
		nwTilenDoor = library.getUITR("radar_tile_block_nw_door_n");
		nwTilewDoor = library.getUITR("radar_tile_block_nw_door_w");
		//blocked
		nsBlockTile = library.getUITR("radar_tile_blocked_ns");
		ewBlockTile = library.getUITR("radar_tile_blocked_ew");
		//black block tiles
		blackTileNDoor = library.getUITR("radar_tile_black_door_n");
		blackTileWDoor = library.getUITR("radar_tile_black_door_w");
		blackNWTileNDoor = library.getUITR("radar_tile_black_nw_door_n");
		blackNWTileWDoor = library.getUITR("radar_tile_black_nw_door_w");
	}



	/**
	 * This reclassifies every cell after the level changes, with the same row order and stdout
	 * dump of tile codes as the constructor.
	 */
	public void updateMap() {
		for (int y = mapLayerGround.getHeight() - 1;y >= 0;y--)
			{
				for (int x = 0;x < mapLayerGround.getWidth();x++)
				{
					updateMapPiece(x, y, true);
				}
				System.out.println();
			}

	}

	/**
	 * The stored flag is the negation of the argument: passing false turns the static-effect
	 * overlay on and passing true turns it off.
	 */
	public void toggleDisplay(Boolean display) {
		displayToggle = !display;
	}


	/**
	 * This marks one cell as a revealed ground trap without rechecking any grid data. A later
	 * updateMapPiece or updateMap on that cell recomputes it and can replace this value.
	 */
	public void updateMapPieceAsRevealedFXTrap(int i, int j) {
		map[i][j] = tilePieces.GROUND_TRAPPED;
	}

	/**
	 * Classification happens in two passes. The first picks a numeric tileCode and four
	 * side-blocked flags from object, surface, ground and wall data. The second maps that code,
	 * trap state and door or wall info onto a tilePieces value. Coordinates outside the ground
	 * layer return without touching anything, and printCode writes the code to stdout.
	 */
	public void updateMapPiece(int x, int y, boolean printCode)
	{
		// The tileCode values are: 0 none, 1 blocked, 2 exterior wall, 3 shallow water or lava, 4
		// black, 5 path or pit rim, 6 deep water, 7 ice, 8 east-west wall, 9 north-south wall, 10
		// sand, 11 beach.
		int tileCode = 0;

		if (x < 0 || x > mapLayerGround.getWidth() - 1 || y < 0 || y > mapLayerGround.getHeight() - 1) return;

		// The cell is reset first, so one whose checks all fail ends as BLANK with no fx flag
		// instead of keeping its previous value.
		map[x][y] = tilePieces.BLANK;
		fx[x][y] = false;
		if (myActiveFX.checkGridForVisibleStaticEffect(x, y) != null) {
			fx[x][y] = true;
		}
		// Grid strings are read by position. Index 0 is the cell's main code, and indexes 1 to 4
		// are the north, south, east and west sides, as the blocker checks below use them.
		String objectGrid = mySelectionStack.checkObjectGrid(x, y);
		String wallGrid = mySelectionStack.checkWallGrid(x, y);
		String surfaceGrid = mySelectionStack.checkSurfaceGrid(x, y);
		// An X at index 0 in object or surface data blocks the whole cell. Otherwise an X on the
		// east or west side gives an east-west wall (8), and only then are the north and south
		// sides tested for 9.
		if (objectGrid.length() > 0 || surfaceGrid.length() > 0) {
			if (objectGrid.substring(0, 1).equals("X") || surfaceGrid.substring(0, 1).equals("X")) {
				tileCode = 1;
			} else {
				//OBJECT WALLS AND SURFACE WALLS NS or EW
				if (objectGrid.substring(3, 4).equals("X") || objectGrid.substring(4, 5).equals("X") ||
						surfaceGrid.substring(3, 4).equals("X") || surfaceGrid.substring(4, 5).equals("X")) {
					//EW
					tileCode = 8;
				} else if (objectGrid.substring(1, 2).equals("X") || objectGrid.substring(2, 3).equals("X") ||
						surfaceGrid.substring(1, 2).equals("X") || surfaceGrid.substring(2, 3).equals("X")) {
					//NS
					tileCode = 9;
				}
			}
		}
		String groundTileType = mySelectionStack.getGroundTileType(x, y);
		String groundTileSet = mySelectionStack.getGroundTileSet(x, y);
		String wallTileType = mySelectionStack.getWallTileType(x, y);
		String surfaceTileType = mySelectionStack.getSurfaceTileType(x, y);
		// This is the surface type of the neighbour at x+1, y-1. Below, a bare B cell next to a
		// waterfall or cliff takes its look from this neighbour.
		String surfaceTileTypeNE = mySelectionStack.getSurfaceTileType(x + 1, y - 1);

		// Surface and ground blockers are combined first, then the wall blockers are added. The
		// first character of the result picks the terrain below.
		String gridBlocks = GridSelectionStack.combineBlockers(GridSelectionStack.combineBlockers(mySelectionStack.checkSurfaceGrid(x, y),
				mySelectionStack.checkGroundGrid(x, y)),wallGrid);

		Boolean sBlocked = false, eBlocked = false, wBlocked = false,
				nBlocked = false, hasFence = false;
		// Without any blocker data, the cell keeps whatever tileCode the object and surface check
		// gave, and no side is marked blocked.
		if (gridBlocks.length() > 0) {

			String groundTileWeather = mySelectionStack.getGroundTileWeather(x, y);
			Boolean deepWater = false;
			Boolean sand = false;
			if (mySelectionStack.isCellDeepWater(x, y) || groundTileType.equals("deep_trans")) {
				deepWater = true;
			}
			if (groundTileSet.equals("ground_tiles") && groundTileType.equals("sand")) {
				sand = true;
			}
			String tileSet = mySelectionStack.getGroundTileSet(x, y);
			// The first match wins, so order matters. An exterior-wall code G or E beats a
			// waterfall, and a full PXXXX is blocked before the plain P path test is reached.
			if (gridBlocks.substring(0, 1).equals("G") || gridBlocks.substring(0, 1).equals("E")) {
				// EXTERIOR WALLS
				tileCode = 2;
			} else if (surfaceTileType.contains("waterfall")) {
				// A waterfall surface is shallow water here, whatever the blocker code says.
				tileCode = 3;
			} else if (gridBlocks.substring(0, 5).equals("PXXXX")) {
				// BLOCKED
				tileCode = 1;
			} else if ((gridBlocks.substring(0, 1).equals("P") || gridBlocks.substring(0, 1).equals("C")) && !surfaceGrid.substring(0, 1).equals("X")) {
				// PATH or CEILING(pit)
				tileCode = 5;
			} else if (deepWater && gridBlocks.substring(0, 1).equals("X")) {
				//DEEP WATER
				tileCode = 6;
			} else if (surfaceTileType.startsWith("solid_cliff_chunk")) {
				//BLACK BLOCKED TILE
				tileCode = 4;
			} else if (gridBlocks.substring(0, 1).equals("X") || gridBlocks.substring(0, 1).equals("Y")) {
				//BLOCKED
				tileCode = 1;
			} else if (!deepWater) {
				//LAND
				if (sand) {
					tileCode = 10;
				} else if (tileSet.equals("ground_tiles") && groundTileType.startsWith("swamp")) {
					tileCode = 11;
				} else if (tileSet.equals("water_tiles") && groundTileWeather.equals("brown") && groundTileType.equals("edge")) {
					tileCode = 11;
				} else if (tileSet.equals("water_tiles") && groundTileWeather.equals("green") && waterWorld) {
					tileCode = 6;
				} else if (tileSet.equals("water_tiles") && groundTileWeather.equals("brown") && groundTileType.equals("water_blocked")) {
					tileCode = 1;
				} else if (tileSet.equals("water_tiles") && groundTileWeather.equals("brown") || gridBlocks.substring(0, 1).equals("W") || gridBlocks.substring(0, 1).equals("L") || gridBlocks.substring(0, 1).equals("F")) {
					// Because && binds tighter than ||, the test above matches brown water tiles,
					// or any cell whose first blocker character is W, L or F, whatever its tile
					// set.
					tileCode = 3;
				} else if (gridBlocks.substring(0, 1).equals("I")) {
					tileCode = 7;
				} else if (gridBlocks.substring(0, 1).equals("B")) {
					// For a B cell with no surface of its own, the north-east neighbour decides: a
					// waterfall gives deep water and a cliff gives blocked. Otherwise the cell's
					// own surface is checked the same way, and black is the fallback.
					if ((surfaceTileType.equals("") || surfaceTileType.equals("blank")) && surfaceTileTypeNE.contains("waterfall")) {
						//WATER
						tileCode = 6;
					} else if ((surfaceTileType.equals("") || surfaceTileType.equals("blank")) && (surfaceTileTypeNE.contains("cliff"))) {
						//BLOCKED
						tileCode = 1;
					} else if (surfaceTileType.contains("waterfall")) {
						tileCode = 6;
					} else if (surfaceTileType.contains("cliff")) {
						//BLOCKED
						tileCode = 1;
					} else {
						//BLACK
						tileCode = 4;
					}
				}
			} else {
				//WATER
				tileCode = 6;
			}
			//CHECK FOR INDIVIDUAL BLOCKERS
			if (surfaceTileType.contains("fence") && !surfaceTileType.contains("broken")) {
				// Surface side blockers only count when the surface is an unbroken fence. Wall
				// side blockers always count.
				hasFence = true;
			}
			// Side flags are only worked out for cells with no code, black cells and the two wall
			// codes. Water, path and fully blocked cells therefore never get partial edges.
			if (tileCode == 0 || tileCode == 4 || tileCode == 8 || tileCode == 9) {
				//HANDLE BLOCKERS
				if (wallGrid.substring(1, 2).equals("X") || (surfaceGrid.substring(1, 2).equals("X") && hasFence)) {
					//NORTH BLOCK
					nBlocked = true;
				}
				// The south side is index 2 in both the wall and surface strings.
				if (wallGrid.substring(2, 3).equals("X") || (surfaceGrid.substring(2, 3).equals("X") && hasFence)) {
					//SOUTH BLOCK
					sBlocked = true;
				}
				if (wallGrid.substring(3, 4).equals("X") || (surfaceGrid.substring(3, 4).equals("X") && hasFence)) {
					//EAST BLOCK
					eBlocked = true;
				}
				if (wallGrid.substring(4, 5).equals("X") || (surfaceGrid.substring(4, 5).equals("X") && hasFence)) {
					//WEST BLOCK
					wBlocked = true;
				}
			}
		}
		// The order sets priority. An exterior wall hides everything else. Next, a detected trap
		// hides the terrain: trap type G shows as GROUND_TRAPPED and any other non-empty type as
		// OBJECT_TRAPPED. Only then are the tile codes mapped.
		if (tileCode == 2) {
			//EXTERIOR WALL
			map[x][y] = tilePieces.GATE;
		} else if (mySelectionStack.getTrapType(x, y).equals("G") && mySelectionStack.getObjectDetected(x, y)) {
			//GROUND TRAP AND IS REVEALED
			map[x][y] = tilePieces.GROUND_TRAPPED;
		} else if (!mySelectionStack.getTrapType(x, y).equals("") && mySelectionStack.getObjectDetected(x, y)) {
			//OBJECT TRAP AND IS REVEALED
			map[x][y] = tilePieces.OBJECT_TRAPPED;
		} else if (tileCode == 3) {
			//WATER OR LAVA
			if (!waterIsLava) {
				// Shallow water and deep water both become LAVA when the world's water is lava.
				map[x][y] = tilePieces.WATER;
			} else {
				map[x][y] = tilePieces.LAVA;
			}
		} else if (tileCode == 1 && !nBlocked && !sBlocked && !wBlocked && !eBlocked) {
			//BLOCKED WALLS, OBJECTS, SURFACE NULL OF BLOCKERS
			map[x][y] = tilePieces.BLOCKED;
		} else if (tileCode == 4 && !nBlocked && !sBlocked && !wBlocked && !eBlocked && surfaceTileType.startsWith("solid_cliff_chunk")) {
			//SOLID CLIFF CHUNK
			map[x][y] = tilePieces.BLOCKED;
		} else if (tileCode == 4 && !nBlocked && !sBlocked && !wBlocked && !eBlocked && !wallTileType.equals("corner")) {
			//BLACK TILE
			if (groundTileType.equals("blank")) {
				map[x][y] = tilePieces.BLACK;
			} else {
				map[x][y] = tilePieces.BLANK;
			}
		} else if (tileCode == 5) {
			//PATH OR PIT EDGE/RIM
			map[x][y] = tilePieces.PATH;
		} else if (tileCode == 8) {
			//WALL TILE EAST-WEST
			map[x][y] = tilePieces.BLOCKED_EW;
			// An east-west wall whose west side is also blocked is drawn as a fully blocked cell.
			if (wBlocked == true) {
				map[x][y] = tilePieces.BLOCKED;
			}
		} else if (tileCode == 9) {
			//WALL TILE NORTH-SOUTH
			map[x][y] = tilePieces.BLOCKED_NS;
			// A north-south wall whose north side is also blocked is drawn as a fully blocked
			// cell.
			if (nBlocked == true) {
				map[x][y] = tilePieces.BLOCKED;
			}
		} else if (tileCode == 6) {
			//WATER OR LAVA
			if (!waterIsLava) {
				map[x][y] = tilePieces.DEEPWATER;
			} else {
				map[x][y] = tilePieces.LAVA;
			}
		} else if (tileCode == 10) {
			//SAND
			map[x][y] = tilePieces.SAND;
		} else if (tileCode == 11) {
			//BEACH
			map[x][y] = tilePieces.BEACH;
		} else if (tileCode == 7) {
			//ICE
			map[x][y] = tilePieces.ICE;
		} else {
			//MAKE SURE NO STRANGE BLOCKS FALL THROUGH
			String blocks = "";
			// Side letters are appended in the fixed order N, S, E, W. For example, north and west
			// blocked gives NW, and only names spelt in that order can match a constant.
			if (nBlocked) {
				blocks += "N";
			}
			if (sBlocked) {
				blocks += "S";
			}
			if (eBlocked) {
				blocks += "E";
			}
			if (wBlocked) {
				blocks += "W";
			}
			Boolean plainDoorway = false;
			// A secret door counts as a doorway only once getObjectDetected is true for its cell.
			Boolean secretDoorway = false;
			if (mySelectionStack.isDoorway(x, y)) {
				plainDoorway = true;
			}
			if (mySelectionStack.getObjectDetected(x, y) && mySelectionStack.isSecretDoor(x, y)) {
				secretDoorway = true;
			}
			if ((plainDoorway || secretDoorway) && !blocks.equals("")) {
				//DOORWAY
				String doorName = "BLOCK_" + blocks;
				// Example: north and west blocked with a north-facing doorway gives
				// BLOCK_NW_DOOR_N. Only the N, W and NW side sets have door constants.
				if (mySelectionStack.isDoorwayNorth(x, y)) {
					doorName += "_DOOR_N";
				} else {
					doorName += "_DOOR_W";
				}
				map[x][y] = tilePieces.valueOf(doorName);
			} else {
				//WALL CORNER
				if (wallTileType.equals("corner")) {
					// A corner wall takes its direction from the library tile's dir. For example,
					// dir nw becomes BLACK_NW_CORNER on blank ground, BLOCKED on dark ground and
					// BLOCK_NW_CORNER otherwise. A tile id with no library entry leaves the cell
					// BLANK.
					int tileId = mySelectionStack.getCellTileId("walls", x, y);
					MapTile tile = library.getMapTileFromLibrary(tileId);
					if (tile != null) {
						//VALID TILE ID
						if (groundTileType.equals("blank")) {
							map[x][y] = tilePieces.valueOf("BLACK_" + tile.dir.toUpperCase() + "_CORNER");
						} else if (groundTileType.equals("ground_dark")) {
							//DARK TILES - SET BLOCKED
							map[x][y] = tilePieces.BLOCKED;
						} else {
							map[x][y] = tilePieces.valueOf("BLOCK_" + tile.dir.toUpperCase() + "_CORNER");
						}
					} else {
						//BLANK TILE
						map[x][y] = tilePieces.BLANK;
					}
				}
				//WALL CORNER (CLIFF)
				else if (wallTileType.equals("wall_corner")) {
					// Cliff corners use the same dir lookup without the _CORNER suffix, so dir se
					// gives BLACK_SE on blank ground and BLOCK_SE otherwise.
					int tileId = mySelectionStack.getCellTileId("walls", x, y);
					MapTile tile = library.getMapTileFromLibrary(tileId);
					if (tile != null) {
						//VALID TILE ID
						if (groundTileType.equals("blank")) {
							//BLACK
							map[x][y] = tilePieces.valueOf("BLACK_" + tile.dir.toUpperCase());
						} else {
							//BLOCKED
							map[x][y] = tilePieces.valueOf("BLOCK_" + tile.dir.toUpperCase());
						}
					} else {
						//BLANK TILE
						map[x][y] = tilePieces.BLANK;
					}
				}
				//WALL N or W
				else if (wallTileType.equals("wall") || wallTileType.startsWith("wall_broken")) {
					// For straight and broken walls, blank or dark ground gives the BLACK_ form
					// and any other ground gives the BLOCK_ form. A broken wall under a solid
					// cliff chunk is fully blocked instead.
					int tileId = mySelectionStack.getCellTileId("walls", x, y);
					MapTile tile = library.getMapTileFromLibrary(tileId);
					if (tile != null) {
						if (groundTileType.equals("blank")) {
							//BLACK
							map[x][y] = tilePieces.valueOf("BLACK_" + tile.dir.toUpperCase());
						} else if (surfaceTileType.startsWith("solid_cliff_chunk") && (wallTileType.startsWith("wall_broken"))) {
							//SOLID CHUNK
							map[x][y] = tilePieces.BLOCKED;
						} else if (groundTileType.equals("ground_dark")) {
							//DARK TILES
							map[x][y] = tilePieces.valueOf("BLACK_" + tile.dir.toUpperCase());
						} else if (!groundTileType.equals("blank")) {
							//BLOCK TILE
							map[x][y] = tilePieces.valueOf("BLOCK_" + tile.dir.toUpperCase());
						}
					} else {
						//BLANK TILE
						map[x][y] = tilePieces.BLANK;
					}
				}
				//BLOCKED OR BLACK - STRANGE FALL THROUGH FOR WALL-LESS BLOCKS
				else if (!blocks.equals("")) {
					// All four sides blocked has no directional constant, so the cell becomes
					// BLOCKED. Other side sets take the BLACK_ prefix on black cells (code 4) and
					// BLOCK_ otherwise.
					if (blocks.equals("NSEW")) {
						map[x][y] = tilePieces.BLOCKED;
					} else {
						if (tileCode == 4) map[x][y] = tilePieces.valueOf("BLACK_" + blocks);
						else map[x][y] = tilePieces.valueOf("BLOCK_" + blocks);

					}
				} else {
					// With no blocked sides and no wall, only the black code separates BLACK from
					// BLANK.
					if (tileCode == 4) {
						map[x][y] = tilePieces.BLACK;
					} else {
						map[x][y] = tilePieces.BLANK;
					}
				}
			}
		}
		// Codes 10 and 11 print as two digits, so printed rows are not one character per cell.
		if (printCode) System.out.print(tileCode);
	}
	

	
	/**
	 * This returns 0 outside the ground layer, so neighbour checks at the map edge read as fogged.
	 * It returns 1 everywhere while the library's TOGGLE_LIGHTS is set. Note the [y][x] order of
	 * fogMap against the [x][y] order of map.
	 */
	private int getFogMap(int x, int y)
	{
		if (x < 0 || x > mapLayerGround.getWidth() - 1 || y < 0 || y > mapLayerGround.getHeight() - 1) return 0;
		ScreenManager sm = ScreenManager.getInstance();
		if (sm.getLibrary().TOGGLE_LIGHTS) return 1;
		else return fogMap[y][x];

	}
	
	/**
	 * Each cell in the window takes a piece from fog, characters, the cached map and objects, in
	 * that order, and is then drawn relative to xOrigin and yOrigin. It calls only batch.draw, so
	 * the caller must already have begun the SpriteBatch, as libGDX requires.
	 */
	public void renderRadar(int xOrigin, int yOrigin, int radarSize, int centerX, int centerY, float zoom, Boolean isCircle, ArrayList<CharacterRenderer> characters, ObjectList objectList, boolean modeAreaMap)
	{
		boolean print = false;
		boolean center;
		float newScale = scale;

		// Area-map mode sizes tiles with mapScale, but the radius bump and circle trimming below
		// still read scaleOne from the radar scale.
		if (modeAreaMap) {
			newScale = mapScale;
		}

		
		if (centerX != -1) oldCenterX = centerX;
		if (centerY != -1) oldCenterY = centerY;

		// The stored center has already been updated, so a call with no batch still moves the
		// center.
		if (batch == null) return;

		// The draw size is truncated and padded by one pixel. Example: at newScale 2.0 a tile is
		// drawn 21 by 15, from (int)(10*2)+1 and (int)(3.5*2*2)+1.
		int tileWidth = (int)((this.tileWidth * newScale)) + 1;
		int tileHeight = (int)((halfTileHeight * 2 * newScale )) + 1;
		
		float scaleOne = Library.round(scale,1);

		// Example: radarSize 200 at newScale 2.0 gives 200*0.5*1.25 = 125. Divided by 20 that is
		// 6.25, truncated to 6, minus 1 gives 5 cells, and a radar scale of 2.4 or more adds one.
		int radius = (int) ((radarSize * 0.5f * 1.25f) / (this.tileWidth * newScale)) - 1;
		if (scaleOne >= 2.4f) {
			radius ++;
		}


		// The window spans x from center-radius-1 to center+radius and y from center-radius to
		// center+radius, so there is one extra column on the low-x side.
		for (int x = oldCenterX - radius - 1;x <= oldCenterX + radius;x++) {

			if (print) System.out.print(x);

			for (int y = oldCenterY - radius;y <= oldCenterY + radius;y++) {

				// left and right start as the full row and, with isCircle set, are narrowed per
				// row. A cell is drawn only when it lies between them.
				int left = oldCenterX - radius - 1;
				int right = oldCenterX + radius;

				center = false;

				if (isCircle) {

					int offset = 0;
					// The offset widens the band of trimmed rows: 3 when the radar scale is 2.0 or
					// more, 2 from 1.6, otherwise 0.
					if (scaleOne == 2.4f || scaleOne >= 2.0f) {
						offset = 3;
					} else if (scaleOne >= 1.6f) {
						offset = 2;
					}

					// Rows near the low-y edge pull left inward by their distance from a cut at 30
					// percent of the diameter. Example: radius 5 and offset 0 put the cut at
					// center-5+3, so the row y = center-5 moves left in by 3 before the per-scale
					// extras.
					if (y < oldCenterY - radius + (int) (radius * 2 * 0.3f) + offset) {
						left += (oldCenterY - radius + (int) (radius * 2 * 0.3f) - y);
						if (scaleOne == 4.0f) {
							left += 3;
						} else if (scaleOne == 3.2f || scaleOne == 2.4f) {
							left += 2;
						} else if (scaleOne >= 2.0f) {
							left += 2;
						} else if (scaleOne >= 1.6f) {
							left += 2;
						}
					}
					if ((scaleOne == 3.8f || scaleOne == 3.2f) && y == oldCenterY - radius) {
						left++;
					}
					
					// The right side uses a cut at 15 percent. With radius 5, (int)(10*0.15) = 1,
					// so only row y = center-5 loses one cell before the extras, which match
					// scaleOne by exact float equality.
					if (y < oldCenterY - radius + (int) (radius * 2 * 0.15f)) {
						right -= (oldCenterY - radius + (int) (radius * 2 * 0.15f) - y);
						if (scaleOne == 3.2f) {
							right -= 2;
						} else if (scaleOne == 2.6f) {
							right -= 1;
						}
					}
					if (scaleOne == 3.2f) {
						right -= 1;
					}
					if (scaleOne == 3.8f && y == oldCenterY - radius) {
						right++;
					}
					if (scaleOne == 4.0f && y <= oldCenterY - radius + 1) {
						right--;
					}
				}

				// Black is the default for any cell that no branch below changes.
				tilePieces piece = tilePieces.BLACK;

				if (x >= left && x <= right) {

					center = false;

					if ((x >= 0 && x <= mapLayerSurface.getWidth() - 1 && y >= 0 && y <= mapLayerSurface.getHeight() - 1))
					{
						// The gate cell is drawn as GATE even when it lies under fog.
						if (x == gateX && y == gateY) {
							piece = tilePieces.GATE;
							if (print) System.out.print("G");
						} else if (getFogMap(x, y) == 0) {
							piece = tilePieces.BLACK;
							switch (map[x][y]) {
								case BLOCK_N_DOOR_N:
									if (getFogMap(x, y + 1) == 1) {
										piece = tilePieces.BLACK_DOOR_N;
									}
									break;
								case BLOCK_W_DOOR_W:
									if (getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_DOOR_W;
									}
									break;
								// Example: with both neighbours revealed this shows
								// BLACK_NW_DOOR_N. With only the north one revealed it shows
								// BLACK_DOOR_N, and with only the west one BLACK_W.
								case BLOCK_NW_DOOR_N:
									if (getFogMap(x, y + 1) == 1 && getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_NW_DOOR_N;
									} else if (getFogMap(x, y + 1) == 1) {
										piece = tilePieces.BLACK_DOOR_N;
									} else if (getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_W;
									}
									break;
								case BLOCK_NW_DOOR_W:
									if (getFogMap(x, y + 1) == 1 && getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_NW_DOOR_W;
									} else if (getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_DOOR_W;
									} else if (getFogMap(x, y + 1) == 1) {
										piece = tilePieces.BLACK_N;
									}
									break;
								// For plain N or W walls, a revealed neighbour on the other side,
								// or only the diagonal at x-1, y+1, reduces the piece to
								// BLACK_NW_CORNER.
								case BLOCK_N:
									if (getFogMap(x, y + 1) == 1 && getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_N;
									} else if (getFogMap(x, y + 1) == 1) {
										piece = tilePieces.BLACK_N;
									} else if (getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_NW_CORNER;
									} else if (getFogMap(x - 1, y + 1) == 1) {
										piece = tilePieces.BLACK_NW_CORNER;
									}
									break;
								case BLOCK_W:
									if (getFogMap(x, y + 1) == 1 && getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_W;
									} else if (getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_W;
									} else if (getFogMap(x, y + 1) == 1) {
										piece = tilePieces.BLACK_NW_CORNER;
									} else if (getFogMap(x - 1, y + 1) == 1) {
										piece = tilePieces.BLACK_NW_CORNER;
									}
									break;
								case BLOCK_NW_CORNER:
									if (getFogMap(x, y + 1) == 1 && getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_NW_CORNER;
									}
									break;
								case BLACK_NW_CORNER:
									if (getFogMap(x - 1, y + 1) == 1) {
										piece = tilePieces.BLACK_NW_CORNER;
									} else if (getFogMap(x, y + 1) == 1) {
										piece = tilePieces.BLACK_NW_CORNER;
									} else if (getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_NW_CORNER;
									}
									break;
								case BLOCK_NW:
									if (getFogMap(x, y + 1) == 1 && getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_NW;
									} else if (getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_W;
									} else if (getFogMap(x, y + 1) == 1) {
										piece = tilePieces.BLACK_N;
									} else if (getFogMap(x - 1, y + 1) == 1) {
										piece = tilePieces.BLACK_NW_CORNER;
									}
									break;
								case BLACK_N:
									if (getFogMap(x, y + 1) == 1) {
										piece = tilePieces.BLACK_N;
									}
									break;
								case BLACK_W:
									if (getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_W;
									}
									break;
								case BLACK_NW:
									if (getFogMap(x, y + 1) == 1 && getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_NW;
									} else if (getFogMap(x - 1, y) == 1) {
										piece = tilePieces.BLACK_W;
									} else if (getFogMap(x, y + 1) == 1) {
										piece = tilePieces.BLACK_N;
									} else if (getFogMap(x - 1, y + 1) == 1) {
										piece = tilePieces.BLACK_NW_CORNER;
									}
									break;
							}

							// Under fog, only enemies show. A character that is not player
							// controlled, is in combat and is neither hidden nor invisible marks
							// the cell ENEMY.
							if (library.getRenderer().characterInPosition(x, y)) {

								// Every character is scanned and its position is truncated to int.
								// When several stand on one cell, the last match in the list
								// decides.
								for (int z=0;z < characters.size();z++) {
									myCharacter = characters.get(z);

									int actionX = (int) myCharacter.getPositionX();
									int actionY = (int) myCharacter.getPositionY();


									if (actionX == x && actionY == y) {

										if (myCharacter.inCombat && !myCharacter.isPlayerControlled() && !myCharacter.stats.hidden && !myCharacter.stats.isInvisible()) {
											piece = tilePieces.ENEMY;
											if (print) System.out.print("X");
										}
									}
								}

							}
						} else {
							//FOG MAP IS CLEAR// SHOW MAP INFORMATION
							if (library.getRenderer().characterInPosition(x, y)) {
								// This starts from the cached piece, and a living character on the
								// cell replaces it. The formation leader shows as CENTER, player
								// characters as FRIEND and visible others as ENEMY, while dead
								// characters leave the terrain showing.
								piece = map[x][y];
								for (int z=0;z < characters.size();z++) {
									myCharacter = characters.get(z);

									int actionX = (int) myCharacter.getPositionX();
									int actionY = (int) myCharacter.getPositionY();


									if (actionX == x && actionY == y) {
										if (!myCharacter.stats.isDead()) {
											if (myCharacter.isFormationLeader) {
												piece = tilePieces.CENTER;
												if (print) System.out.print("C");
											} else {
												if (myCharacter.isPlayerControlled()) {
													if (print) System.out.print("0");
													piece = tilePieces.FRIEND;
												} else if (!myCharacter.stats.hidden && !myCharacter.stats.isInvisible()) {
													piece = tilePieces.ENEMY;
													if (print) System.out.print("X");
												}
											}
										}
									}
								}				
							} else {

								// With no character on the cell, the cached piece is drawn, and a
								// null entry falls back to BLANK.
								if (map[x][y] == null) {
									if (print) System.out.print(" ");
									piece = tilePieces.BLANK;
								} else {
									//HANDLE NW FOG OF WAR
									if (map[x][y] == tilePieces.BLACK_NW_CORNER && getFogMap(x, y) != 0) {
										// A black north-west corner stays only when its diagonal
										// neighbour at x-1, y+1 lies inside the map and is
										// revealed. Otherwise it is drawn as BLANK.
										piece = tilePieces.BLANK;
										//IF THE DIAGONAL NEIGHBOUR IS REVEALED, KEEP THE CORNER
										if (y < mapLayerSurface.getHeight() - 1 && x > 0) {
											if (getFogMap(x - 1, y + 1) != 0) {
												piece = map[x][y];
											}
										}
									} else {
										if (map[x][y] == tilePieces.BLANK) {
											if (print) System.out.print(" ");
											piece = tilePieces.BLANK;
										} else {
											if (print) System.out.print("#");
											piece = map[x][y];
										}
									}
								}
							}
						}
					} else {

						if (print) System.out.print("@");
						piece = tilePieces.BLACK;
						// Here center means outside the map, not the middle cell. It stops the fx
						// lookup below, which would otherwise index past the arrays.
						center = true;
					}



					// OBJECTS
					if (y >= 0 && y < mapLayerGround.getHeight() && x >= 0 && x < mapLayerGround.getWidth() && getFogMap(x, y) != 0) {
						// The gate cell never shows objects, and fogged cells hide them.
						if (!(x == gateX && y == gateY)) {
							if (library.getRenderer().objectInPosition(x, y)) {

								myObjectItem = objectList.getContainer(x, y);

								if (myObjectItem != null) {
									if (myObjectItem.showOnMap) {
										if (print) System.out.print("+");

										// A shown object replaces the terrain but not the leader,
										// friends, enemies or a trapped container. A non-empty
										// object shows white and an empty one gray.
										if (piece != tilePieces.CENTER && (piece != tilePieces.FRIEND && (piece != tilePieces.ENEMY && (piece != tilePieces.OBJECT_TRAPPED)))) {
											if (!myObjectItem.empty) {
												piece = tilePieces.OBJECT;
											} else {
												piece = tilePieces.EMPTY_OBJECT;
											}
										}
									}

								}
							}
						}
					}
					// The projection is isometric and relative to the center. Each step in x moves
					// right by halfTileWidth and down by halfTileHeight, and each step in y moves
					// right and up by the same amounts. Example: x = center+1, y = center gives
					// viewX 5-5 = 0 and viewY -3.5-3.5 = -7, which is 14 pixels below yOrigin at
					// newScale 2.0.
					float viewX = (float) (x - oldCenterX) * halfTileWidth + (float) (y - oldCenterY) * halfTileWidth - halfTileWidth;
					float viewY = (float) -(x - oldCenterX) * halfTileHeight + (float) (y - oldCenterY) * halfTileHeight - halfTileHeight;

					int myX = xOrigin + (int) (viewX * (newScale));
					int myY = yOrigin + (int) (viewY * (newScale));


					// Each piece maps to one region. STATICFX is the only constant without a case,
					// so it falls to the default and draws blockedTile.
					switch (piece) {
					case CENTER:
						batch.draw(greenTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLANK:
						batch.draw(tanTile, myX, myY, tileWidth, tileHeight);
						break;
					case PATH:
						batch.draw(brownTile, myX, myY, tileWidth, tileHeight);
						break;
					case ENEMY:
						batch.draw(redTile, myX, myY, tileWidth, tileHeight);
						break;
					case FRIEND:
						batch.draw(greenTile, myX, myY, tileWidth, tileHeight);
						break;
					case GATE:
						batch.draw(yellowTile, myX, myY, tileWidth, tileHeight);
						break;
					case OBJECT:
						batch.draw(whiteTile, myX, myY, tileWidth, tileHeight);
						break;
					case EMPTY_OBJECT:
						batch.draw(grayTile, myX, myY, tileWidth, tileHeight);
						break;
					case OBJECT_TRAPPED:
						batch.draw(trapLootTile, myX, myY, tileWidth, tileHeight);
						break;
					case GROUND_TRAPPED:
						batch.draw(trapTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK:
						batch.draw(blackTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCKED:
						batch.draw(blockedTile, myX, myY, tileWidth, tileHeight);
						break;
					case WATER:
						batch.draw(blueTile, myX, myY, tileWidth, tileHeight);
						break;
					case DEEPWATER:
						batch.draw(darkblueTile, myX, myY, tileWidth, tileHeight);
						break;
					case ICE:
						batch.draw(ltBlueTile, myX, myY, tileWidth, tileHeight);
						break;
					case LAVA:
						batch.draw(orangeTile, myX, myY, tileWidth, tileHeight);
						break;
					case SAND:
						batch.draw(tanEtchedTile, myX, myY, tileWidth, tileHeight);
						break;
					case BEACH:
						batch.draw(tanBlueTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_N:
						batch.draw(nTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_S:
						batch.draw(sTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_E:
						batch.draw(eTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_W:
						batch.draw(wTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_NE:
						batch.draw(neTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_NW:
						batch.draw(nwTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_NW_CORNER:
						batch.draw(nwcTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_NS:
						batch.draw(nsTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_NEW:
						batch.draw(newTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_SW:
						batch.draw(swTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_SE:
						batch.draw(seTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_EW:
						batch.draw(ewTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_SEW:
						batch.draw(sewTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_NSE:
						batch.draw(nseTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_NSW:
						batch.draw(nswTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_N_DOOR_N:
						batch.draw(nTilenDoor, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_W_DOOR_W:
						batch.draw(wTilewDoor, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_N_DOOR_W:
						batch.draw(nTilewDoor, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_W_DOOR_N:
						batch.draw(wTilenDoor, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_NW_DOOR_N:
						batch.draw(nwTilenDoor, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCK_NW_DOOR_W:
						batch.draw(nwTilewDoor, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCKED_NS:
						batch.draw(nsBlockTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLOCKED_EW:
						batch.draw(ewBlockTile, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK_N:
						batch.draw(nTileBlack, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK_W:
						batch.draw(wTileBlack, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK_NW:
						batch.draw(nwTileBlack, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK_NW_CORNER:
						batch.draw(nwcTileBlack, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK_SW:
						batch.draw(swTileBlack, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK_SE:
						batch.draw(seTileBlack, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK_NE:
						batch.draw(neTileBlack, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK_DOOR_N:
						batch.draw(blackTileNDoor, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK_DOOR_W:
						batch.draw(blackTileWDoor, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK_NW_DOOR_N:
						batch.draw(blackNWTileNDoor, myX, myY, tileWidth, tileHeight);
						break;
					case BLACK_NW_DOOR_W:
						batch.draw(blackNWTileWDoor, myX, myY, tileWidth, tileHeight);
						break;
					default:
						//MISSING TYPE
						batch.draw(blockedTile, myX, myY, tileWidth, tileHeight);
						break;

					}

					// The purple overlay is drawn after the piece, so it sits on top of it.
					if (!center && displayToggle) {
						if (fx[x][y]) batch.draw(purpleTile, myX, myY, tileWidth, tileHeight);
					}
				}
				if (print) System.out.println("");
			}
		}
	}

	/**
	 * This copies a w by h rectangle of the current GL framebuffer into a new RGBA8888 Pixmap.
	 * glReadPixels counts x and y from the bottom-left corner, and the call must run on the GL
	 * thread.
	 */
	public Pixmap getFrameBufferPixmap(int x, int y, int w, int h) {
		
		try {
		    // Pack alignment 1 makes rows tightly packed at w*4 bytes, matching the Pixmap's
		    // buffer layout.
		    Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		    final Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		    ByteBuffer pixels = pixmap.getPixels();
		    Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
		    return pixmap;
			} catch (Exception e) {
 	    		return null;
 	   		}
	}
	
	public void setGatePosition(int x, int y) 
	{

		// The gate is only matched inside the map bounds, so a -1 or off-map position means no
		// cell shows as GATE.
		gateX = x;	
		gateY = y;	
		Log.i(TAG, "setGatePosition(x="+gateX+" y="+gateY+")");

	}
	
	/**
	 * The scale is clamped, rounded, then snapped down to a multiple of RADAR_ZOOM_INCREMENT and
	 * rounded again, so renderRadar's exact-equality checks on scaleOne see values like 1.6 or
	 * 3.2.
	 */
	public void setScale(float scale) 
	{
		
		//CLAMP BETWEEN RADAR MIN AND MAX
		float newScale = MathUtils.clamp(scale, MIN_SCALE, MAX_SCALE);
		//ONE DECIMAL PRECISION
		newScale = Library.round(newScale, 1);
		// The division truncates, so the scale snaps down. Example: 1.0 gives 1.0/0.4 = 2.5,
		// truncated to 2, so the stored scale is 0.8.
		int i = (int)(newScale / RADAR_ZOOM_INCREMENT);
		//MAP DOWN TO AN INCREMENT
		newScale = i * RADAR_ZOOM_INCREMENT;
		//ROUND // ONE DECIMAL PRECISION
		newScale = Library.round(newScale, 1);
		
		this.scale = newScale;
		// The parameter shadows the field here, so the log shows the requested value rather than
		// the snapped one.
		Log.i(TAG, "Radar scale="+scale);
	}
	
	public float getScale() 
	{
		return this.scale;
	}
	
	/**
	 * The scale is only clamped to 1.0 to 5.5 and rounded, with no snapping, since renderRadar
	 * does not compare mapScale against fixed values.
	 */
	public void setMapScale(float scale) {
		//CLAMP BETWEEN MODE MAP MIN AND MAX
		float newScale = MathUtils.clamp(scale, MIN_MAP_SCALE, MAX_MAP_SCALE);
		//ROUND TO ONE DECIMAL PRECISION
		newScale = Library.round(newScale, 1);
		this.mapScale = newScale;
		// As in setScale, the log prints the parameter, not the stored value.
		Log.i(TAG, "Map scale="+scale);
	}

	public float getMapScale(){
		return mapScale;
	}


	/**
	 * This releases nothing. The regions come from library and the batch is passed in from
	 * outside.
	 */
	@Override
	public void dispose() {

	}
}
