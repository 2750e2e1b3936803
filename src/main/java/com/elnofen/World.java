/*
 * Holds the settings for one world's generation and look as public fields, plus a list of tile
 * sets filled through the addTileSet overloads. The constructor gives most settings a default; the
 * class itself never reads them. Every Boolean flag is assigned there, so a new World has no null
 * flag, while name, path, mapTilePath, groundColor, waterTileSet and designator stay null until
 * set. Worlds sort by order through OrderComparator.
 */
package com.elnofen;

import java.util.ArrayList;
import java.util.Comparator;

public class World
{
	/**
	 * Sorts ascending by order: with orders 2 and 5 compare returns -3, so the order-2 world comes
	 * first, and equal orders compare as equal. The subtraction needs orders whose difference fits
	 * in an int.
	 */
	public static Comparator<World> OrderComparator = new Comparator<World>() {

		@Override
		public int compare(World w1, World w2)
		{
			return (w1.order - w2.order);
		}
	};

	public String name;
	// how the expedition log names the world, e.g. "the Northern Wastes"; "" uses a generic phrase
	public String descriptivePhrase = "";
	public String path;
	public String mapTilePath;
	public String brownGroundColor = "";
	public String groundColor;
	public String waterTileSet;
	public Boolean riversEnabled;
	public Boolean roadsEnabled;
	public Boolean mountainsEnabled;
	public Boolean woodsEnabled;
	public Boolean pondsEnabled;
	public Boolean hallsEnabled;
	public Boolean rocksEnabled;
	public Boolean treesEnabled;
	public Boolean bushesEnabled;
	public Boolean cleanUpRuins;
	public Boolean flowersEnabled;
	public Boolean perimeterEnabled;
	public Boolean waterPerimeter;
	public Boolean paintGround;
	public Boolean usesDaylight;
	public Boolean waterIsLava;
	public Boolean monolithsEnabled;
	public Boolean fangsEnabled;
	public Boolean ankhEnabled;
	public Boolean roomStampsEnabled;
	public Boolean furnitureEnabled;
	public Boolean noWaterCleanup;
	public Boolean rockPerimiter;
	public Boolean noPineTrees;
	public Boolean aboveGroundDungeons;
	public Boolean doorsEnabled;
	public Boolean sacrificeShrinesEnabled;
	public Boolean settingStampsDisabled;
	public Boolean roadsRemoveTrees;
	public int riverMinRun;
	public int riverMaxRun;
	public int aboveGroundDungeonChancePerBlock;
	/**
	 * The widen and shrink bounds come in min/max pairs that the constructor sets to -2..4 and
	 * -4..2, so each range spans zero; maxLakeWidthPerSide starts at 16.
	 */
	public int lakeWidthMaxWiden;
	public int lakeWidthMinWiden;
	public int lakeWidthMaxShrink;
	public int lakeWidthMinShrink;
	public int maxLakeWidthPerSide;
	public int riverChance2;
	public int riverChance0;
	public int woodsMod;
	public int minWoodsPerBlock;
	public float densPerBlock;
	public float mountainDensity;
	public float sandDensity;
	public float pondChancePerBlock;
	public float ruinChancePerBlock;
	public float riverBlockSize;
	public float islandDensity;
	public float woodsChancePerBlock;
	public int rocksMin;
	public int rocksMax;
	public int roadsMin;
	public int roadsMax;
	public float rocksRatio;
	/**
	 * Unlike rocks and roads, the bush, flower density, tree and extras counts and mods get no
	 * constructor value and start at 0.
	 */
	public int bushesMin;
	public int bushesMax;
	public float bushesMod;
	public int flowerDensityMin;
	public int flowerDensityMax;
	public float flowerDensityMod;
	public float flowerMeadowMod;
	public float numClearingsMod;
	public int treeDensityMin;
	public int treeDensityMax;
	public int treeGreenMin;
	public int treeGreenMax;
	public int treeYellowMin;
	public int treeYellowMax;
	public int treeDeadMin;
	public int treeDeadMax;
	public int treeSpruceMin;
	public int treeSpruceMax;
	public int treeFloweringMin;
	public int treeFloweringMax;
	public int treeDensityMod;
	public int extrasMin;
	public int extrasMax;
	public float extrasMod;
	public float waterfallSpeed;
	public String extraTileTypes;
	public String extraTileTypesNearWater;
	public String infoString;
	public String designator;

	/**
	 * enabled and isDefault both start false, so a new World is neither enabled nor the default
	 * until set.
	 */
	public Boolean enabled;
	public Boolean isDefault;
	/**
	 * Key for OrderComparator; it starts at 0, so worlds that never set it tie with each other.
	 */
	public int order;
	public int frozenWaterOffset;
	public int frozenGreenGroundOffset;
	public int frozenBrownGroundOffset;
	public int frozenTileReplace;

	public String swampTileReplace;

	public int build;
	public float lootMod = 1.0f;
	public float hallMod = 1.0f;
	public float shallowWaterOffset = 0.0f;

	/**
	 * Semicolon-separated lists of names; the constructor gives lootSources four entries and
	 * primitiveLootSources three, and leaves waterLootSources empty.
	 */
	public String lootSources;
	public String primitiveLootSources;
	public String waterLootSources;
	/**
	 * None of the num counts is set in the constructor, so each starts at 0.
	 */
	public int numOpeningRooms5x5;
	public int numOpeningRooms10x10;
	public int numIslands15;
	public int numIslands20;
	public int numIslands25;
	public int numWoods10;
	public int numWoods20;
	public int numRooms8x8;
	public int numRooms10x10;
	public int numRooms10x8;
	public int numRooms8x10;
	public int numRooms10x12;
	public int numRooms12x10;
	public int numRooms8x12;
	public int numRooms12x8;
	public int numRooms10x15;
	public int numRooms15x10;
	public int numRooms20x15;
	public int numRooms15x20;
	public int numRooms15x15;
	public int numRooms20x20;
	public int numPonds;
	public int numSand10;
	public int numSand20;
	public int numMountain5;
	public int numMountain10;
	public int numMountain20;
	public int numRuins;

	public String roomWallTranslucent;
	public String combatWallTranslucent;
	public String defaultWallTranslucent;

	// LIGHTING
	public String torchIDString;
	/**
	 * The N, W and S variants and the candlestand, crystal and brazier strings start empty, while
	 * the plain torch, campfire and ground torch strings get defaults: three semicolon-separated
	 * values when lit and a single value when out.
	 */
	public String torchIDStringN;
	public String torchIDStringW;
	public String torchIDStringS;
	public String torchOutIDString;
	public String torchOutIDStringN;
	public String torchOutIDStringW;
	public String torchOutIDStringS;
	public String campfireIDString;
	public String campfireOutIDString;
	public String candlestand1StringN;
	public String candlestand1StringW;
	public String candlestandOut1StringN;
	public String candlestandOut1StringW;
	public String candlestand2StringN;
	public String candlestand2StringW;
	public String candlestandOut2StringN;
	public String candlestandOut2StringW;
	public String candlestand3StringN;
	public String candlestand3StringW;
	public String candlestandOut3StringN;
	public String candlestandOut3StringW;
	public String candlestand4StringN;
	public String candlestand4StringW;
	public String candlestandOut4StringN;
	public String candlestandOut4StringW;
	public String torchGroundIDString;
	public String torchGroundOutIDString;
	public String torchCrystalIDString;
	public String torchCrystalOutIDString;
	public String brazierIDString;
	public String brazierOutIDString;

	/**
	 * Package-private and appended in call order by the addTileSet overloads, with no check for a
	 * repeated name.
	 */
	ArrayList<TileSet> tileSets = new ArrayList<TileSet>();

	/**
	 * An inner, non-static class, so each instance belongs to a World, and code without a World
	 * instance at hand must create it as world.new TileSet(...).
	 */
	public class TileSet
	{
		public String name;
		public String overridePath;

		/**
		 * Leaves both fields null, unlike the one-argument form, which sets overridePath to the
		 * empty string.
		 */
		public TileSet()
		{
		}

		public TileSet(String name_)
		{
			name = name_;
			overridePath = "";
		}

		public TileSet(String name_, String overridePath_)
		{
			name = name_;
			overridePath = overridePath_;
		}

	}

	public World()
	{
		enabled = false;
		isDefault = false;
		riversEnabled = true;
		roadsEnabled = true;
		mountainsEnabled = true;
		woodsEnabled = false;
		pondsEnabled = true;
		hallsEnabled = false;
		cleanUpRuins = false;
		rocksEnabled = true;
		treesEnabled = true;
		bushesEnabled = true;

		flowersEnabled = true;
		perimeterEnabled = false;
		waterPerimeter = false;
		paintGround = true;
		usesDaylight = true;
		waterIsLava = false;
		monolithsEnabled = false;
		fangsEnabled = false;
		ankhEnabled = false;
		roomStampsEnabled = false;
		furnitureEnabled = true;
		noWaterCleanup = false;
		rockPerimiter  = false;
		noPineTrees  = false;
		aboveGroundDungeons = false;
		doorsEnabled = true;

		sacrificeShrinesEnabled = false;
		settingStampsDisabled = false;

		roadsRemoveTrees = false;

		riverMinRun = 3;
		riverMaxRun = 18;

		aboveGroundDungeonChancePerBlock = 0;

		lakeWidthMaxWiden = 4;
		lakeWidthMinWiden = -2;
		lakeWidthMaxShrink = 2;
		lakeWidthMinShrink = -4;
		maxLakeWidthPerSide = 16;

		riverChance2 = 20;
		riverChance0 = 40;

		woodsMod = 100;
		minWoodsPerBlock = 0;
		densPerBlock = 1.0f;
		mountainDensity = 1.0f;
		sandDensity = 0.00f;

		pondChancePerBlock = 0.33f;
		ruinChancePerBlock = 0.10f;

		riverBlockSize = 50f;
		islandDensity = 0.0f;
		woodsChancePerBlock = 0.0f;

		rocksMin = 5;
		rocksMax = 20;

		roadsMin = 1;
		roadsMax = 6;

		rocksRatio = 0.005f;

		flowerMeadowMod = 1.00f;
		numClearingsMod = 1.00f;

		waterfallSpeed = 1.00f;

		extraTileTypes = "";
		extraTileTypesNearWater = "";
		infoString = "";

		frozenWaterOffset = -1;
		frozenGreenGroundOffset = 0;
		frozenBrownGroundOffset = 0;
		frozenTileReplace = -1;

		swampTileReplace = "";

		build = 0;

		lootSources = "crate;barrel;ceramic pots;bone pile";
		primitiveLootSources = "bone pile;dirt pile;rock pile";
		waterLootSources = "";

		roomWallTranslucent = "";
		combatWallTranslucent = "";
		defaultWallTranslucent = "";

		torchIDString = "599;600;601";
		torchIDStringN = "";
		torchIDStringW = "";
		torchIDStringS = "";
		torchOutIDString = "768";
		torchOutIDStringN = "";
		torchOutIDStringW = "";
		torchOutIDStringS = "";
		
		campfireIDString = "545;546;547";
		campfireOutIDString = "548";

		candlestand1StringN = "";
		candlestand1StringW = "";
		candlestandOut1StringN = "";
		candlestandOut1StringW = "";

		candlestand2StringN = "";
		candlestand2StringW = "";
		candlestandOut2StringN = "";
		candlestandOut2StringW = "";

		candlestand3StringN = "";
		candlestand3StringW = "";
		candlestandOut3StringN = "";
		candlestandOut3StringW = "";

		candlestand4StringN = "";
		candlestand4StringW = "";
		candlestandOut4StringN = "";
		candlestandOut4StringW = "";

		torchGroundIDString = "760;761;762";
		torchGroundOutIDString = "767";
		
		torchCrystalIDString = "";
		torchCrystalOutIDString = "";
		
		brazierIDString = "";
		brazierOutIDString = "";
	}

	/**
	 * Wraps the name in a TileSet with an empty overridePath and appends it.
	 */
	public void addTileSet(String name_)
	{
		tileSets.add(new TileSet(name_));
	}
	public void addTileSet(String name_, String overridePath_)
	{
		tileSets.add(new TileSet(name_,overridePath_));
	}

	/**
	 * Appends the given object itself; a null argument is stored as a null entry, since ArrayList
	 * accepts null.
	 */
	public void addTileSet(TileSet set)
	{
		tileSets.add(set);
	}

}
