package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import java.util.ArrayList;

public class RandomMapGenerator {

	/**
	 * Each constant names width x height in tiles, and generateRandomMap builds the map file name
	 * from it.
	 */
	public static enum mapSizes { m50x50, m50x100, m100x50, m100x100, m150x100, m100x150, m150x150, m100x200, m200x100 }

	public enum takenByTypes { NONE, BLOCKED, GATE, HALLWAY, ROOM };

	private static final int MAX_NUM_ROOMS = 6;
	private static final String TAG = "RandomMapGenerator";
	private int numMonsterPods;

	CharacterList characters;
	private World world;
	int level;	
	private mapSizes mapSize;
	private TiledMap map;

	/**
	 * Sentinel room numbers: NOT_ROOM and OUTSIDE mark non-room cells, and GATE_ROOM is room 0.
	 */
	public static Integer NOT_ROOM = -1;
	public static Integer OUTSIDE = 999;
	public static Integer GATE_ROOM = 0;
	private int mapBlocks = 0;

	// tile id bit set when a tile is flipped horizontally
	public static String FLIPPED_HORIZONTALLY_FLAG = "2147483648";

	public int mapWidth;
	public int mapHeight;
	private int[] podX;
	private int[] podY;
	private int[] podW;
	private int[] podH;
	private int[] podRow;
	private int[] podCol;
	private int[] podRoomNumber;
	private Boolean[] podNearWater;
	private Boolean[] podInWater;
	private Boolean[] podEnoughLand;
	private Boolean[] podIsQuestRequiredGroup;
	private int[] podQuestRequiredGroupID;
	private String[] podMonsterGroup;
	private Boolean[] podNoStamp;
	private String[] podNoStampSource;
	private int numTileSets = 0;
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerSurface;
	private TiledMapTileLayer mapLayerWalls;
	private TiledMapTileLayer mapLayerObjects;
	private TiledMapTileLayer mapLayerInteract;
	private int[][] roomNumberGrid;
	private int[][] interactIdGrid;
	private int[][] groundIdGrid;
	private int[][] surfaceIdGrid;
	private int[][] wallsIdGrid;
	private int[][] objectsIdGrid;
	private String[][] interactGrid;
	private int[] lightSource;
	private Boolean[][] blockIsAboveGroundDungeon;
	private takenByTypes[][] spotTakenGrid;
	private int[][] checkedDoorwayN;
	private int[][] checkedDoorwayW;
	private Library.roomTypes[] roomType;
	private int[] roomHeight;
	private int[] roomWidth;
	private int[] roomX;
	private int[] roomY;
	private int numRooms;
	private float treeDensity;
	private float flowerDensity;

	private int numFreeSquares;
	private float outdoorObjectRatio = 1.0f;

	public int gateBlockX = -1;
	public int gateBlockY = -1;
	public int gateX;
	public int gateY;
	public int startX;
	public int startY;
	private String startingRoomEntranceSide = "";
	private int gateRoomWidth;
	private int gateRoomHeight;
	public int rearEntranceX = -1;
	public int pointToRearEntranceX = -1;
	public int rearEntranceY = -1;
	public int pointToRearEntranceY = -1;
	public int rearEntranceRoomNum = -1;
	public String rearEntranceSide = "";

	/**
	 * A rectangle in tiles with the label of what placed it; -1 marks an unset side or position.
	 */
	public class BlockingObject {
		int x=-1;
		int y=-1;
		int w=-1;
		int h=-1;
		Boolean noSettingPodOK = false;
		String source = "";

		public BlockingObject(int x, int y, int w, int h, Boolean noSettingPodOK, String source) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.noSettingPodOK = noSettingPodOK;
			this.source = source;
		}
	}

	private ArrayList<BlockingObject> blockingObjects = new ArrayList<BlockingObject>();

	Array<GridSelectionStack.Node> visited = new Array<GridSelectionStack.Node>();
	Array<GridSelectionStack.Node> qNodes = new Array<GridSelectionStack.Node>();
	Array<GridSelectionStack.Node> tempNodes = new Array<GridSelectionStack.Node>();
	GridSelectionStack.Node node;
	private float roomSizeFactor = 1.0f;
	private float hallFactor = 1.0f;
	public Boolean usesRoomNumbers = false;
	public int lootBonus = 0;
	public int brokenWallRate = 10;
	public Boolean gateFlipX = false;
	public Boolean positionRandomStart = false;
	private Library library;

	public RandomMapGenerator(Library library) {
		this.library = library;	
	}

	/**
	 * Sets the level, loads the map and sizes every per-pod, per-cell and per-room array; returns
	 * true only if all of this finishes.
	 */
	public Boolean generateRandomMap(final CharacterList characters, World w, mapSizes mSize, int level, int lootBonus) {
		Log.i(TAG, "generatingRandomMap() " + mSize.toString(), true);

		try {
			this.characters = characters;
			this.level = level;
			world = w;
			mapSize = mSize;
			this.lootBonus = lootBonus;

			// change level based on difficulty
			int difficulty = (Integer)(ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY));
			// Difficulty 2 leaves the level unchanged; each step away shifts it by one, never
			// below 1.
			this.level += difficulty - 2;
			if (this.level < 1) this.level = 1;

			// unregistered games are capped at level 4
			if (this.level >= 4) {
				if (!ScreenManager.getInstance().getGameSettings().isRegistered()) {
					this.level = 4;
				}
			}

			String mapPath;
			TmxMapLoader tmxMapLoader = new TmxMapLoader();
			if (library.specialMapPath.equals("")) {
				// The enum name without its "m" is the file name, so m100x150 loads
				// data/maps/100x150.tmx.
				mapPath = "data/maps/"+mSize.toString().replace("m", "")+".tmx";
				map = tmxMapLoader.load(mapPath);
			} else {
				mapPath = library.specialMapPath;
				map = tmxMapLoader.load(mapPath);
			}
			Log.i(TAG, "loaded map " + mapPath);

			mapWidth = map.getProperties().get("width", Integer.class);
			mapHeight = map.getProperties().get("height", Integer.class);
			// Counts whole 50x50 blocks, truncating each axis first; a 150x100 map gives 3 * 2 = 6
			// blocks, a 50x100 map gives 1 * 2 = 2.
			mapBlocks = (int)(mapWidth / 50.0f) * (int)(mapHeight / 50.0f);

			// Averages the block counts of both axes without truncation; a 100x200 map gives 0.5 *
			// 2 + 0.5 * 4 = 3.
			hallFactor = 0.5f * (float)(mapWidth / 50.0f) + 0.5f * (float)(mapHeight / 50.0f);		
			// Same average on a 100-tile scale; 50x50 gives 0.5, raised to 1 below, while 200x100
			// gives 1.5.
			roomSizeFactor = 0.5f * (float)(mapWidth / 100.0f) + 0.5f * (float)(mapHeight / 100.0f);
			if (roomSizeFactor < 1) roomSizeFactor = 1;

			Log.i(TAG, "mapWidth=" + mapWidth+" mapHeight="+mapHeight+" mapBlocks="+mapBlocks);
			for (int i = 0; i < numTileSets; i++);
			for (TiledMapTileSet tileSet : map.getTileSets()) {
				numTileSets ++;
				Log.i(TAG, "tileset #"+numTileSets + " "+tileSet.getName()+" size="+tileSet.size());
			}

			// number of monster pods scales with the number of map blocks
			float ROLL_MODIFIER = (MathUtils.random(45) - 10) * 0.01f;
			numMonsterPods = (int)((float)mapBlocks * (w.densPerBlock + ROLL_MODIFIER));
			// A low density plus a negative roll can go below zero, which would make the pod
			// arrays throw.
			if (numMonsterPods < 0) numMonsterPods = 0;

			// special maps and active quests override the pod count
			if (!library.specialMapPath.equals("")) {
				numMonsterPods = library.getNumMapParamGroups();
			} else if (library.getActiveQuest() != null){
				// An empty string splits into one empty entry, so each list counts as at least one
				// group.
				String [] requiredGroups = library.getActiveQuest().getQuest().requiredGroups.split(";");
				String [] groups = library.getActiveQuest().getQuest().groups.split(";");
				int monsterGroupsNeeded = requiredGroups.length 
						+ groups.length;
				if (numMonsterPods < monsterGroupsNeeded) numMonsterPods = monsterGroupsNeeded;
				if (monsterGroupsNeeded > 0) {
					if (level > 5) numMonsterPods += MathUtils.random(1);
					if (level > 10) numMonsterPods += MathUtils.random(1);
					if (level > 20) numMonsterPods += MathUtils.random(1);
					if (w.waterPerimeter) numMonsterPods++;					
				}
			}
			Log.i(TAG, "numMonsterPods="+numMonsterPods);
			// All pod arrays share this final count, so they must be sized after every override
			// above.
			podX = new int[numMonsterPods];
			podY = new int[numMonsterPods];
			podW = new int[numMonsterPods];
			podH = new int[numMonsterPods];
			podRow = new int[numMonsterPods];
			podCol = new int[numMonsterPods];
			podRoomNumber = new int[numMonsterPods];
			podNearWater = new Boolean[numMonsterPods];
			podInWater = new Boolean[numMonsterPods];
			podEnoughLand = new Boolean[numMonsterPods];
			podIsQuestRequiredGroup = new Boolean[numMonsterPods];
			podQuestRequiredGroupID = new int[numMonsterPods];
			podMonsterGroup = new String[numMonsterPods];
			podNoStamp = new Boolean[numMonsterPods];
			podNoStampSource = new String[numMonsterPods];

			// set monster block types
			int numHugeRows = (int)(mapWidth / 50.0f); // number of blocks across map
			int numHugeCols = (int)(mapHeight / 50.0f); // number of blocks down map
			// Indexed [block across][block down], despite the row and column names.
			blockIsAboveGroundDungeon = new Boolean[numHugeRows][numHugeCols];
			for (int hugeRow = 0; hugeRow < numHugeRows; hugeRow++) {
				for (int hugeCol = 0; hugeCol < numHugeCols; hugeCol++) {
					blockIsAboveGroundDungeon[hugeRow][hugeCol] = false;
				}
			}

			// reset per-pod values
			for (int i = 0; i < numMonsterPods;i++) {
				podMonsterGroup[i] = "";
				podNoStamp[i] = false;
				podNoStampSource[i] = "";
			}
			mapLayerSurface = (TiledMapTileLayer)map.getLayers().get("surface");
			// Every per-cell grid is indexed [x][y].
			surfaceIdGrid = new int[mapWidth][mapHeight];
			mapLayerWalls = (TiledMapTileLayer)map.getLayers().get("walls");
			wallsIdGrid = new int[mapWidth][mapHeight];
			mapLayerInteract = (TiledMapTileLayer)map.getLayers().get("interact");
			interactIdGrid = new int[mapWidth][mapHeight];
			mapLayerObjects = (TiledMapTileLayer)map.getLayers().get("objects");
			objectsIdGrid = new int[mapWidth][mapHeight];
			mapLayerGround = (TiledMapTileLayer)map.getLayers().get("ground");
			groundIdGrid = new int[mapWidth][mapHeight];
			roomNumberGrid = new int[mapWidth][mapHeight];
			interactGrid = new String[mapWidth][mapHeight];
			// Defaults are filled in before the map file is loaded into the ID grids; underground
			// maps use -2, which differs from NOT_ROOM and OUTSIDE.
			for (int y = 0; y < mapHeight; y++) {
				for (int x = 0; x < mapWidth; x++) {
					if (w.aboveGroundDungeons) {
						roomNumberGrid[x][y] = OUTSIDE;
					} else {
						roomNumberGrid[x][y] = -2;
					}
					interactGrid[x][y] = "";
				}
			}

			library.loadMapIntoIDGrids(mapPath, false, groundIdGrid, surfaceIdGrid, wallsIdGrid, objectsIdGrid, interactIdGrid, roomNumberGrid);
			spotTakenGrid = new takenByTypes[mapWidth][mapHeight];
			checkedDoorwayN = new int[mapWidth][mapHeight];
			checkedDoorwayW = new int[mapWidth][mapHeight];

			// clear taken spots and doorway checks
			for (int y = 0; y < mapHeight; y++) {
				for (int x = 0; x < mapWidth; x++) {
					spotTakenGrid[x][y] = takenByTypes.NONE;
					checkedDoorwayN[x][y] = 0;
					checkedDoorwayW[x][y] = 0;
				}
			}

			if (w.hallsEnabled) {
				usesRoomNumbers = true;
				// Underground halls get no outdoor objects, except cave worlds.
				if (!w.aboveGroundDungeons) outdoorObjectRatio = 0.0f;
				if (w.groundColor.equals("caves"))outdoorObjectRatio = 1.0f;
			}
			
			// set the number of trees/shrubs on the map somewhere between the 2 numbers
			int treeDensityPer = (MathUtils.random(w.treeDensityMax))+w.treeDensityMod;
			if (treeDensityPer < w.treeDensityMin) treeDensityPer = w.treeDensityMin;
			// Flowers scale with (35 - trees); with a roll of 6, 15 trees and a mod of 0.02 this
			// is 6 * (20 * 0.02 + 1) = 8.4, truncated to 8.
			int flowerDensityPer = (int)(((MathUtils.random(w.flowerDensityMax-w.flowerDensityMin))+w.flowerDensityMin) * ((float)(35-treeDensityPer)*w.flowerDensityMod+1.0f));	
			if (flowerDensityPer < w.flowerDensityMin) flowerDensityPer = w.flowerDensityMin;
			// 20 trees gives a density of 0.1 and 8 flowers gives 0.02.
			treeDensity = (float)treeDensityPer * .005f;
			flowerDensity = (float)flowerDensityPer * .0025f;

			Log.i(TAG, "treeDensity=" + treeDensity + " flowerDensity=" + flowerDensity);

			numRooms = 0;
			// Room arrays hold up to MAX_NUM_ROOMS per block; a 150x150 map has 9 blocks, so 54
			// slots.
			roomType = new Library.roomTypes[mapBlocks * MAX_NUM_ROOMS];
			roomHeight = new int[mapBlocks * MAX_NUM_ROOMS];
			roomWidth = new int[mapBlocks * MAX_NUM_ROOMS];
			roomX = new int[mapBlocks * MAX_NUM_ROOMS];
			roomY = new int[mapBlocks * MAX_NUM_ROOMS];
			lightSource = new int[mapBlocks * MAX_NUM_ROOMS];
			return true;
		} catch (Exception e) {
			Log.i(TAG, "generateRandomMap(): " + e.toString());
			Log.i(TAG, e.getStackTrace().toString());
			return false;
		}
	}

	public TiledMapTileLayer getMapLayerInteract() { return mapLayerInteract; }
	public World getWorld() { return world; }
	public mapSizes getMapSize() { return mapSize;	}
	public TiledMap getGeneratedMap() {	return map;	}
	public int [][] getRoomNumberGrid() { return roomNumberGrid; }
	public Library.roomTypes [] getRoomTypesGrid() { return roomType; }
	public int [][] getInteractIdGrid() { return interactIdGrid; }
	public int [][] getGroundIdGrid() { return groundIdGrid; }
	public int [][] getSurfaceIdGrid() { return surfaceIdGrid; }
	public int [][] getWallsIdGrid() { return wallsIdGrid; }
	public String [][] getInteractGrid() { return interactGrid; }
	public int [][] getObjectsIdGrid() { return objectsIdGrid; }
	public void setRoomNumberGrid(int [][] gridIn) { roomNumberGrid = gridIn; }
	public void setInteractIdGrid(int[][] gridIn) { interactIdGrid = gridIn;	}
	public void setGroundIdGrid(int[][] gridIn) { groundIdGrid = gridIn;	}
	public void setSurfaceIdGrid(int[][] gridIn) { surfaceIdGrid = gridIn; }
	public void setWallsIdGrid(int[][] gridIn) { wallsIdGrid = gridIn; }
	public void setInteractGrid(String [][] gridIn) { interactGrid = gridIn;	}
	public void setObjectsIdGrid(int[][] gridIn) { objectsIdGrid = gridIn;	}

	/**
	 * Counts cells for which isCellEmpty holds across the whole map.
	 */
	private int getNumFreeSquares() {
		int cnt = 0;
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {
				if (isCellEmpty(x,y)) cnt++;
			}			
		}
		Log.i(TAG, "numFreeSquares=" + cnt);
		return cnt;
	}

	/**
	 * Like getNumFreeSquares, but counts only cells whose ground tile is in the library and can be
	 * trapped.
	 */
	private int getNumFreeTrappableSquares() {
		int cnt = 0;
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {
				if (isCellEmpty(x,y)) {
					MapTile mt = library.getMapTileFromLibrary(groundIdGrid[x][y]);
					if (mt != null) {
						if (mt.canBeTrapped) cnt++;
					}
				}
			}			
		}
		Log.i(TAG, "numFreeSquares=" + cnt);
		return cnt;
	}

	private int getNumUsableSquares() {
		int cnt = 0;
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {
				if (!isCellBlank(x,y)) cnt++;
			}			
		}
		Log.i(TAG, "getNumUsableSquares="+cnt);
		return cnt;
	}

	/**
	 * Ranges are half-open and skip ground cells whose blocker starts with "W"; the log also
	 * prints the full area of the range.
	 */
	private int getNumUsableSquares(int startX, int endX, int startY, int endY) {
		int cnt = 0;
		for (int x = startX; x < endX; x++) {
			for (int y = startY; y < endY; y++) {
				if (!isCellBlank(x,y) && !getCellTileBlocker(mapLayerGround, x, y).startsWith("W")) cnt++;
			}
		}
		Log.i(TAG, "getNumUsableSquares ("+((endY-startY)*(endX-startX))+")=" + cnt);
		return cnt;
	}

		
	private int getNumDoors() {
		int cnt = 0;
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {
				if (isDoorway(x,y)) cnt++;
			}
		}
		Log.i(TAG, "getNumDoors="+cnt);
		return cnt;
	}
	
	/**
	 * Writes the ground, surface, walls and objects grids to local storage; errors are logged and
	 * not rethrown.
	 */
	public void saveMapFile(String saveName) {
		try {
			FileHandle mapFile = Gdx.files.local(saveName);
			TmxMapWriter mapWriter = new TmxMapWriter();
			mapWriter.writeMapToFile(mapFile, map, groundIdGrid, surfaceIdGrid, wallsIdGrid, objectsIdGrid);
		} catch (Exception e) {
			Log.i(TAG, "Error while saving map: "+ e.toString());
		}
	}
}
