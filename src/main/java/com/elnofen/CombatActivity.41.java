package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Screen that owns the loaded tiled map and the per-cell grids built from it. Every grid is
 * indexed [x][y], except mapFog, which is [y][x].
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	private static int INITIAL_FOG_VALUE = 0;
	Library library;
	private CharacterList characters;
	private RadarDrawer radar;
	private TiledMap map;
	private TiledMapTileLayer mapLayerGround, mapLayerHighlight, mapLayerSurface, mapLayerObjects, mapLayerMovePath, mapLayerWalls, mapLayerInteract;
	private int tileHeight;
	private int mapHeight;
	private int mapWidth;
	private int mapTileHeight;
	private int[][] groundIdGrid;
	private int[][] wallIdGrid;
	private int[][] interactIdGrid;
	private int[][] surfaceIdGrid;
	private int[][] objectsIdGrid;
	private int tileWidth;
	private int[][] roomNumberGrid;
	private Library.roomTypes[] roomTypeGrid;
	private String[][] interactGrid;
	private int[][] mapFog;
	private CharacterRenderer tempCharacter;
	private GridSelectionStack selectionStack;
	private TmxMapLoader loader;



	/**
	 * Loads a map from the given path and rebuilds all grids. Any exception is logged and raised
	 * as MAP_LOAD_ERROR through ScreenManager, never rethrown, so fields set before the failure
	 * keep their new values.
	 */
	public void loadCustomMap(String mapName, String designation) {
		try {
			Log.i("CombatActivity", "loadCustomMap("+mapName+", desig="+designation+")");
			library.setLoadedWorld(designation);

			Log.i("CombatActivity", "creating TmxMapLoader");
			loader = new TmxMapLoader();
			Log.i("CombatActivity", "loading...");
			map = loader.load(mapName);

			Log.i("CombatActivity", "setting mapLayerGround");
			mapLayerGround = (TiledMapTileLayer) map.getLayers().get("ground");

			Log.i("CombatActivity", "setting tile height");
			mapTileHeight = (int)(mapLayerGround.getTileHeight());
			Log.i("CombatActivity", "creating mapLayerHighlight");
			// The highlight and move-path layers are created at runtime with the ground layer's
			// size and tile size, then appended after the layers read from the file.
			mapLayerHighlight = new TiledMapTileLayer(mapLayerGround.getWidth(), mapLayerGround.getHeight(), (int)(mapLayerGround.getTileWidth()), (int)(mapLayerGround.getTileHeight()));

			map.getLayers().add(mapLayerHighlight);

			Log.i("CombatActivity", "creating mapLayerMovePath");

			mapLayerMovePath = new TiledMapTileLayer(mapLayerGround.getWidth(), mapLayerGround.getHeight(), (int)(mapLayerGround.getTileWidth()), (int)(mapLayerGround.getTileHeight()));
			map.getLayers().add(mapLayerMovePath);


			mapLayerMovePath.setOpacity(0.4f);

			Log.i("CombatActivity", "getting mapLayerSurface");
			mapLayerSurface = (TiledMapTileLayer) map.getLayers().get("surface");

			Log.i("CombatActivity", "getting mapLayerObjects");
			mapLayerObjects = (TiledMapTileLayer) map.getLayers().get("objects");

			// The interact and walls layers are optional. When one is absent, its field keeps
			// whatever it held before.
			if (map.getLayers().get("interact") != null) {
				Log.i("CombatActivity", "getting mapLayerInteract");
				mapLayerInteract = (TiledMapTileLayer) map.getLayers().get("interact");
			}

			if (map.getLayers().get("walls") != null) {
				Log.i("CombatActivity", "getting mapLayerWalls");
				mapLayerWalls = (TiledMapTileLayer) map.getLayers().get("walls");
			}
			Log.i("CombatActivity", "getting width and height");
			// These are unboxed straight from the map properties, so a missing property throws and
			// is reported as a load error.
			mapWidth =  map.getProperties().get("width", Integer.class);
			mapHeight = map.getProperties().get("height", Integer.class);
			tileWidth =  map.getProperties().get("tilewidth", Integer.class);
			tileHeight = 		map.getProperties().get("tileheight", Integer.class);

			Log.i("CombatActivity", "creating grids");
			roomNumberGrid = new int[mapWidth][mapHeight];
			roomTypeGrid = new Library.roomTypes[0];

			interactGrid = new String[mapWidth][mapHeight];

			Log.i("CombatActivity", "creating mapFog");
			// The fog is sized from the surface layer, while the other grids use the width and
			// height properties. The loop below assumes the surface layer is no larger than those.
			mapFog = new int[mapLayerSurface.getHeight()][mapLayerSurface.getWidth()];

			//initialize grids
			for (int x = 0; x < mapLayerSurface.getWidth(); x++) {
				for (int y = 0; y < mapLayerSurface.getHeight(); y++) {
					mapFog[y][x] = INITIAL_FOG_VALUE;
					// -2 marks a cell that is not part of any room.
					roomNumberGrid[x][y] = -2;
					interactGrid[x][y] = "";
				}

			}

			Log.i("CombatActivity", "creating ground, surface, wall and objects grids");

			groundIdGrid = new int[mapWidth][mapHeight];
			surfaceIdGrid = new int[mapWidth][mapHeight];
			wallIdGrid = new int[mapWidth][mapHeight];
			interactIdGrid = new int[mapWidth][mapHeight];
			objectsIdGrid = new int[mapWidth][mapHeight];




			Log.i("CombatActivity", "loading data into grids");
			// This runs after the ID grids are allocated, because it fills them.
			loadMapIntoIDGrids(mapName, false);

			Log.i("CombatActivity", "creating activeTriggers hashmap (and setting to active)");
			// Triggers are created only after every grid exists.
			library.createActiveTriggers();
			Log.i("CombatActivity", "loadCustomMap() done");

		} catch (Exception e) {
			Log.i("CombatActivity", "Error reading custom map file: "+e.toString());
			for (StackTraceElement el : e.getStackTrace()) {
				Log.i("CombatActivity", el.toString());
			}

			ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.MAP_LOAD_ERROR,
					"Did not properly load the map ... "+e, e.getStackTrace());

		}
	}

	/**
	 * Rebuilds the map from a saved game. mapWidth and mapHeight must already be set, because they
	 * pick the template. A 64 by 48 map loads "data\maps\64x48.tmx", unless DEMO_MODE is set. The
	 * tile IDs then come from the save's own map.tmx.
	 */
	public void loadSavedMap() {
		String savedGameFolderName = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
		String mapPath;
		if (Library.DEMO_MODE)
			mapPath = "data\\maps\\demo.tmx";
		else
			mapPath = "data\\maps\\" + mapWidth + "x" + mapHeight + ".tmx";

		try {
			loader = new TmxMapLoader();
			map = new TiledMap();
			map = loader.load(mapPath);
		} catch (Exception e) {
			Log.i("CombatActivity", "Error reading map file: "+e.toString());
			for (StackTraceElement el : e.getStackTrace()) {
				Log.i("CombatActivity", el.toString());
			}

			ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.MAP_LOAD_ERROR,
					"Did not properly load the map ... "+e, e.getStackTrace());
			// On a template load failure, the grids and fog are left as they were.
			return;
		}

		// Get mapLayerGround
		mapLayerGround = (TiledMapTileLayer) map.getLayers().get("ground");
		mapTileHeight = (int)(mapLayerGround.getTileHeight());
		mapLayerHighlight = new TiledMapTileLayer(mapLayerGround.getWidth(), mapLayerGround.getHeight(), (int)(mapLayerGround.getTileWidth()), (int)(mapLayerGround.getTileHeight()));
		map.getLayers().add(mapLayerHighlight);

		mapLayerMovePath = new TiledMapTileLayer(mapLayerGround.getWidth(), mapLayerGround.getHeight(), (int)(mapLayerGround.getTileWidth()), (int)(mapLayerGround.getTileHeight()));
		map.getLayers().add(mapLayerMovePath);
		mapLayerMovePath.setOpacity(0.4f);
		mapLayerSurface = (TiledMapTileLayer) map.getLayers().get("surface");
		mapLayerObjects = (TiledMapTileLayer) map.getLayers().get("objects");

		if (map.getLayers().get("interact") != null) {
			mapLayerInteract = (TiledMapTileLayer) map.getLayers().get("interact");
		}

		if (map.getLayers().get("walls") != null) {
			mapLayerWalls = (TiledMapTileLayer) map.getLayers().get("walls");
		}

		groundIdGrid = new int[mapWidth][mapHeight];
		surfaceIdGrid = new int[mapWidth][mapHeight];
		wallIdGrid = new int[mapWidth][mapHeight];
		objectsIdGrid = new int[mapWidth][mapHeight];

		//load map data into IDGrids from file
		loadMapIntoIDGrids("data\\saved_games\\" + savedGameFolderName + "\\map.tmx", true);

		library.getRandomMapGenerator().setGroundIdGrid(groundIdGrid);
		library.getRandomMapGenerator().setSurfaceIdGrid(surfaceIdGrid);
		library.getRandomMapGenerator().setWallsIdGrid(wallIdGrid);
		library.getRandomMapGenerator().setObjectsIdGrid(objectsIdGrid);

		// The fog is row-major [y][x], unlike the other grids.
		mapFog = new int[mapHeight][mapWidth];

		// each line of the saved grid files holds one row after a ':' prefix
		String filename = "data\\saved_games\\" + savedGameFolderName + "\\fog.map";
		String t = "";
		try {
			FileHandle file = Gdx.files.local(filename);
			Log.i("CombatActivity", "loading fog map from " + filename);
			Log.i("CombatActivity", "mapHeight="+mapHeight);

			t = file.readString();
			Log.i("CombatActivity", "t length=" + t.length());

			// Fog rows are read top-down, with the first line giving y = 0. Each line is taken
			// from after its first ':' up to the next '\n' or the end of the text. For example,
			// "0:0110" with mapWidth 6 gives 0,1,1,0, and the two missing cells get
			// INITIAL_FOG_VALUE (logged as "0110XX"). Text with no ':' makes substring throw, and
			// that is reported as a load error.
			for (int y=0; y < mapHeight; y++) {
				int startPos;
				for (startPos = 0; startPos < t.length(); startPos++) {
					if (t.substring(startPos, startPos + 1).equals(":")) {
						break;
					}
				}
				startPos++;
				int endPos;
				for (endPos = startPos; endPos < t.length(); endPos++) {
					if (t.substring(endPos, endPos + 1).equals("\n")) {
						break;
					}
				}
				String t1 = t.substring(startPos, endPos);
				if (library.DRAW_DEBUG) Log.i("CombatActivity", "t1 (len "+t1.length()+")="+t1);

				String debugStr = "";
				for (int x=0; x < mapWidth; x++) {
					if (x < t1.length()) {
						// Only the character '1' sets fog to 1. Any other character falls back to
						// INITIAL_FOG_VALUE.
						if (t1.substring(x, x + 1).equals("1")) {
							mapFog[y][x] = 1;
							debugStr += "1";
						} else {
							mapFog[y][x] = INITIAL_FOG_VALUE;
							debugStr += "" + INITIAL_FOG_VALUE;
						}
					} else {
						mapFog[y][x] = INITIAL_FOG_VALUE;
						debugStr += "X";
					}
				}
				Log.i("CombatActivity", debugStr);

				endPos++;
				if (endPos < t.length())
					t = t.substring(endPos);

			}
		} catch (Exception e) {
			Log.i("CombatActivity", "Error reading fog map file: "+e.toString());
			for (StackTraceElement el : e.getStackTrace()) {
				Log.i("CombatActivity", el.toString());
			}

			ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.MAP_LOAD_ERROR,
					"Did not properly load the fog map ... "+e, e.getStackTrace());
		}


		roomNumberGrid = new int[mapWidth][mapHeight];
		// Saves older than build 24 have no room-number file. The grid then stays all 0, Java's
		// default, rather than -2.
		if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 24) {
			filename = "data\\saved_games\\" + savedGameFolderName + "\\roomnumber.map";
			try {
				FileHandle file = Gdx.files.local(filename);
				Log.i("CombatActivity", "loading room number grid from " + filename);
				Log.i("CombatActivity", "mapHeight=" + mapHeight);

				t = file.readString();
				Log.i("CombatActivity", "t length=" + t.length());

				// Room-number rows are stored bottom-up: the first line fills y = mapHeight - 1.
				// Errors here are only logged, and rows already parsed are kept.
				for (int y = mapHeight - 1; y >= 0; y--) {
					int startPos;
					for (startPos = 0; startPos < t.length(); startPos++) {
						if (t.substring(startPos, startPos + 1).equals(":")) {
							break;
						}
					}
					startPos++;
					int endPos;
					for (endPos = startPos; endPos < t.length(); endPos++) {
						if (t.substring(endPos, endPos + 1).equals("\n")) {
							break;
						}
					}
					String t1 = t.substring(startPos, endPos);
					if (library.DRAW_DEBUG) Log.i("CombatActivity", "row " + y + " (len " + t1.length() + ")=" + t1);

					// Each cell is a comma-separated entry. A number is a room number, exactly two
					// spaces give -3, and anything else gives -2. Cells past the last entry keep
					// 0, and more entries than mapWidth throw.
					String[] t1Split = t1.split(",");
					for (int x = 0; x < t1Split.length; x++) {
						if (library.isNumeric(t1Split[x])) {
							roomNumberGrid[x][y] = Integer.valueOf(t1Split[x]);
						} else {
							if (t1Split[x].equals("  "))
								roomNumberGrid[x][y] = -3;
							else
								roomNumberGrid[x][y] = -2; //-2 means not a room
						}
					}

					endPos++;
					if (endPos < t.length())
						t = t.substring(endPos);
				}
			} catch (Exception e) {
				Log.i("CombatActivity", "Error reading room number map file: " + e.toString());
				for (StackTraceElement el : e.getStackTrace()) {
					Log.i("CombatActivity", el.toString());
				}
			}
		}

		interactGrid = new String[mapWidth][mapHeight];
		if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 24) {

			filename = "data\\saved_games\\" + savedGameFolderName + "\\interact.map";
			try {
				FileHandle file = Gdx.files.local(filename);
				Log.i("CombatActivity", "loading interact grid from " + filename);
				Log.i("CombatActivity", "mapHeight=" + mapHeight);

				t = file.readString();
				Log.i("CombatActivity", "t length=" + t.length());

				// Same bottom-up row order as the room-number file. Saves older than build 24
				// leave every entry null.
				for (int y = mapHeight - 1; y >= 0; y--) {
					int startPos;
					for (startPos = 0; startPos < t.length(); startPos++) {
						if (t.substring(startPos, startPos + 1).equals(":")) {
							break;
						}
					}
					startPos++;
					int endPos;
					for (endPos = startPos; endPos < t.length(); endPos++) {
						if (t.substring(endPos, endPos + 1).equals("\n")) {
							break;
						}
					}
					String t1 = t.substring(startPos, endPos);
					Log.i("CombatActivity", "row " + y + " (len " + t1.length() + ")=" + t1);

					String[] t1Split = t1.split(",");
					for (int x = 0; x < t1Split.length; x++) {
						if (t1Split[x] == null)
							interactGrid[x][y] = "";
						else
							interactGrid[x][y] = t1Split[x];
					}

					endPos++;
					if (endPos < t.length())
						t = t.substring(endPos);
				}
			} catch (Exception e) {
				Log.i("CombatActivity", "Error reading interact map file: " + e.toString());
				for (StackTraceElement el : e.getStackTrace()) {
					Log.i("CombatActivity", el.toString());
				}
			}
		}

	}

	/**
	 * Freezes ground tiles within a diamond, at Manhattan distance aoeRadius or less, clamped to
	 * the map. Radius 2 at (5,5) covers x = 5 on row 3, x = 4 to 6 on row 4, and x = 3 to 7 on row
	 * 5. A negative radius changes nothing.
	 */
	private void freezeGround(int x, int y, int aoeRadius) {
		Log.i("CombatActivity", "freezeGround(): "+x+", "+y+" (aoe:"+aoeRadius+")");
		int aoeY1 = y - aoeRadius;
		int aoeY2 = y + aoeRadius;
		if (aoeY1 < 0) aoeY1 = 0;
		if (aoeY2 > mapHeight-1) aoeY2 = mapHeight-1;
		// diamond-shaped area around (x, y)
		for (int dy = aoeY1; dy <= aoeY2; dy++) {
			int aoeX1 = x - (aoeRadius - Math.abs(dy - y));
			int aoeX2 = x + (aoeRadius - Math.abs(dy - y));
			if (aoeX1 < 0) aoeX1 = 0;
			if (aoeX2 > mapWidth-1) aoeX2 = mapWidth-1;
			for (int dx = aoeX1; dx <= aoeX2; dx++) {
				TiledMapTileLayer.Cell cell;
				int newTileId = 0;
				int oldTileId = groundIdGrid[dx][dy];
				MapTile t = library.getMapTileFromLibrary(oldTileId);
				// Tile IDs unknown to the library are left unchanged.
				if (t != null) {
					if (t.atlasName.equals("water_tiles")) {
						if (library.getLoadedWorld().frozenWaterOffset > 0) {
							newTileId = library.getLoadedWorld().frozenWaterOffset + oldTileId;
						} else {
							newTileId = 0;
						}
						// With waterPerimeter set, this replaces the offset result. The new ID is
						// the offset itself, not the offset plus the old ID.
						if (library.getLoadedWorld().waterPerimeter) {
							if (oldTileId == 192)
								newTileId = 832;
							else
								newTileId = library.getLoadedWorld().frozenWaterOffset;
						}
					} else if (t.atlasName.equals("ground_tiles")) {
						// a world-wide replacement tile takes precedence over the offsets
						newTileId = library.getLoadedWorld().frozenTileReplace;
						if (newTileId <= 0) {
							int frozenGreenGroundOffset = library.getLoadedWorld().frozenGreenGroundOffset;
							int frozenBrownGroundOffset = library.getLoadedWorld().frozenBrownGroundOffset;
							// IDs up to 40 use the green offset and IDs below 80 use the brown
							// offset, when that offset is 0 or more. With a green offset of 100,
							// tile 12 becomes 112.
							if (oldTileId <= 40 && frozenGreenGroundOffset >= 0) {
								newTileId = frozenGreenGroundOffset + oldTileId;
							} else if (oldTileId < 80 && frozenBrownGroundOffset >= 0) {
								newTileId = oldTileId + frozenBrownGroundOffset;
							} else {
								newTileId = 0;
							}
						}
					}
				}
				// 0 means the tile stays as it is.
				if (newTileId != 0) {
					Log.i("CombatActivity", "freezing ground at " + dx + ", " + dy);
					groundIdGrid[dx][dy] = newTileId;
					cell = mapLayerGround.getCell(dx, dy);
					// Empty positions have no cell, so one is created before the tile is set.
					if (cell == null) {
						cell = new TiledMapTileLayer.Cell();
					}
					cell.setTile(map.getTileSets().getTile(newTileId));
					mapLayerGround.setCell(dx, dy, cell);

					// The renderer, selection blockers and radar must each be updated to match the
					// changed grid cell.
					library.getRenderer().setGroundTile(dx, dy, newTileId, false);

					selectionStack.updateGridBlockers(dx, dy);

					radar.updateMapPiece(dx, dy, false);

					tempCharacter = characters.getCharacter(dx, dy);
					// Water-only characters standing on a newly frozen tile lose their water
					// overlays and get their animations reset.
					if (tempCharacter != null && tempCharacter.stats.waterOnly) {
						tempCharacter.animations.setOverlays(false);
						tempCharacter.animations.getBody().closeShadow = true;
						tempCharacter.handleWater(selectionStack, true);
						tempCharacter.animations.clearAllStoredAnimations();
						tempCharacter.setDefaultAnimationName();
					}
				}

			}
		}
	}
}
