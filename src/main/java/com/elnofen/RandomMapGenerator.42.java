package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import java.util.ArrayList;

/**
 * Places random outdoor stamps onto the surface and ground layers. Ponds, ruins and sand patches
 * go into blockingObjects so later ones keep a 3-cell gap.
 */
public class RandomMapGenerator {
	int level;
	public int mapWidth, mapHeight;
	private Library library;
	private TiledMapTileLayer mapLayerSurface, mapLayerGround;
	private ArrayList<BlockingObject> blockingObjects;
	private float outdoorObjectRatio;
	private int mapBlocks;
	private World world;

	
	/**
	 * The rectangle claimed by a placed stamp, at its chosen x,y with the stamp size; -1 marks
	 * unset fields.
	 */
	public class BlockingObject {
		int x=-1, y=-1, w=-1, h=-1;
		Boolean noSettingPodOK = false;
		String source = "";
		
		public BlockingObject(int x, int y, int w, int h, Boolean noSettingPodOK, String source)  {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.noSettingPodOK = noSettingPodOK;
			this.source = source;
		}
	}
	
	public void doPonds() {
		// make some ponds
		
		if (world.numPonds == 0 || !world.pondsEnabled) return;
		Log.i("RandomMapGenerator","doPonds()", true);
		int tmpNumPonds = 0;
		// One roll per 50-cell block, and a fraction adds a row: a height of 120 gives rows 0,1,2.
		// random(100) yields 0..100, so a chance of 0.3 passes 30 times in 101.
		for (int i=0; i<mapHeight*0.02f; i++) {
			for (int j=0; j<mapWidth*0.02f; j++) {
				if (MathUtils.random(100) < world.pondChancePerBlock*100f) tmpNumPonds++;
			}
		}
		// Truncated: 3 rolls at ratio 0.5 give 1 pond.
		int numPonds = (int)(tmpNumPonds * outdoorObjectRatio);
		if (mapBlocks==1 && numPonds>1) numPonds = 1;
		Log.i("RandomMapGenerator","   "+numPonds+" numPonds", true);
		
		// world.numPonds is positive here after the early return, so the random pick below has a
		// valid range.
		int[] stampSpawnChance = new int[world.numPonds];
		String[] stamps = new String[world.numPonds];
		for (int i=0; i<world.numPonds; i++) {
			stamps[i] = "pond_10_"+String.format("%02d", i);
			stampSpawnChance[i] = 1;
		}
		int maxNumStampsPlaced = numPonds;
		int numStampsPlaced = 0;

		// Every pass uses a try, placed or not, so at most 200 spots are tested.
		int numBadTries = 200;

		while (numStampsPlaced<maxNumStampsPlaced && numBadTries>0) {
			int spawn = MathUtils.random(stamps.length-1);
			int stampHeight = getStampHeight(stamps[spawn]);
			int stampWidth = getStampWidth(stamps[spawn]);					

			Boolean ok = false;
			
			// find a good spot for the pond
			int x = MathUtils.random(mapWidth - stampWidth) + (int)(stampWidth*0.5f);
			int y = MathUtils.random(mapHeight - stampHeight) + (int)(stampHeight*0.5f);

			Boolean allowBrown = true;
			Boolean weirdBlock = false;
			
			// with a water perimeter brown ground is not allowed and the weather is not checked
			if (library.getLoadedWorld().waterPerimeter) {
				allowBrown = false;
				// The right and lower neighbours must not be short cliffs, and the stamp must keep
				// 3 cells from every blocking object.
				ok = isCellEmpty(x,y) && !getCellTileType(mapLayerSurface, x+1, y).equals("short_cliff") && !getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff")
					&& !getCellTileType(mapLayerSurface, x, y-1).equals("short_cliff") && !getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff") 
					&& !nearBlockingObject(x, y, stampWidth, stampHeight, 3, false);
			}
			else
				ok = isCellEmpty(x,y) && !getCellTileType(mapLayerSurface, x+1, y).equals("short_cliff") && !getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff")
				  && !getCellTileType(mapLayerSurface, x, y-1).equals("short_cliff") && !getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff") 
				  && !getCellTileWeather(mapLayerGround, x,y).equals("brown")
				  && !nearBlockingObject(x, y, stampWidth, stampHeight,3,false);

			// spot is good?
			if (ok && suitableRectangle(x, y, stampWidth, stampHeight, allowBrown, 0.2f)) {
				// pond is good, put it down
				doSettingStamp(x, y, stamps[spawn], 999, false, true, false);
				// Every pond stamp counts 1, so this counts placements.
				numStampsPlaced += stampSpawnChance[spawn];
				BlockingObject bo;
				// Registering it keeps later ponds, ruins and sand patches away through
				// nearBlockingObject.
				blockingObjects.add(bo = new BlockingObject(x, y, stampWidth, stampHeight, false, "Pond"));
				Log.i("RandomMapGenerator","   placed stamp "+stamps[spawn]+" at "+x+","+y, true);
			}
			numBadTries--;
		}
	}
	
	public void doRuins() {
		// make some ruins
		
		if (!world.aboveGroundDungeons) return;
		Log.i("RandomMapGenerator","doRuins()", true);
		int tmpNumRuins = 0;
		for (int i=0; i<mapHeight*0.02f; i++) {
			for (int j=0; j<mapWidth*0.02f; j++) {
				if (MathUtils.random(100) < world.ruinChancePerBlock*100f) tmpNumRuins++;
			}
		}
		int numRuins = (int)(tmpNumRuins * outdoorObjectRatio);
		if (mapBlocks==1 && numRuins>1) numRuins = 1;
		Log.i("RandomMapGenerator","   "+numRuins+" numRuins", true);
		
		// world.numRuins must be at least 1 whenever a ruin is to be placed, or the random pick
		// below has no valid range.
		int[] stampSpawnChance = new int[world.numRuins];
		String[] stamps = new String[world.numRuins];
		
		// At level 5 set 3 needs a roll under 15, 15 times in 101; from level 11 on it is always
		// chosen.
		String templePackVersion = "2";

		// from level 5 on, the third temple stamp set gets more likely with each level
		if (level>=5 && MathUtils.random(100)< (level-4)*15) 
			templePackVersion = "3";
		
		for (int i=0; i<world.numRuins; i++) {
			stamps[i] = "ruined_temple"+templePackVersion+"_"+String.format("%02d", i);
			stampSpawnChance[i] = 1;
		}
		int maxNumStampsPlaced = numRuins;
		int numStampsPlaced = 0;

		int numBadTries = 200;

		while (numStampsPlaced<maxNumStampsPlaced && numBadTries>0) {
			int spawn = MathUtils.random(stamps.length-1);
			int stampHeight = getStampHeight(stamps[spawn]);
			int stampWidth = getStampWidth(stamps[spawn]);					

			Boolean ok = false;
			
			// find a good spot for the ruin
			int x = MathUtils.random(mapWidth - stampWidth) + (int)(stampWidth*0.5f);
			int y = MathUtils.random(mapHeight - stampHeight) + (int)(stampHeight*0.5f);

			Boolean allowBrown = true;
			Boolean weirdBlock = false;
			
			// with a water perimeter brown ground is not allowed and the weather is not checked
			if (library.getLoadedWorld().waterPerimeter) {
				allowBrown = false;
				ok = isCellEmpty(x,y) && !getCellTileType(mapLayerSurface, x+1, y).equals("short_cliff") && !getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff")
					&& !getCellTileType(mapLayerSurface, x, y-1).equals("short_cliff") && !getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff") 
					&& !nearBlockingObject(x, y, stampWidth, stampHeight, 3, false);
			}
			else
				ok = isCellEmpty(x,y) && !getCellTileType(mapLayerSurface, x+1, y).equals("short_cliff") && !getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff")
				  && !getCellTileType(mapLayerSurface, x, y-1).equals("short_cliff") && !getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff") 
				  && !getCellTileWeather(mapLayerGround, x,y).equals("brown")
				  && !nearBlockingObject(x, y, stampWidth, stampHeight,3,false);

			// spot is good?
			if (ok && suitableRectangle(x, y, stampWidth, stampHeight, allowBrown, 0.2f)) {
				// ruin is good, put it down
				doSettingStamp(x, y, stamps[spawn], 999, false, true, false);
				numStampsPlaced += stampSpawnChance[spawn];
				BlockingObject bo;
				blockingObjects.add(bo = new BlockingObject(x, y, stampWidth, stampHeight, true, "Ruins"));
				Log.i("RandomMapGenerator","   placed stamp "+stamps[spawn]+" at "+x+","+y, true);
			}
			numBadTries--;
		}
	}	
	
	public void doSandPatches() {
		// add some sand patches
		
		if (!world.aboveGroundDungeons) return;
		Log.i("RandomMapGenerator","doSandPatches()", true);
		int[] stampSpawnChance = new int[world.numSand10+world.numSand20];
		String[] stamps = new String[world.numSand10+world.numSand20];
		// setup stamp spawn chances and names
		for (int i=0; i<world.numSand10; i++) {
			stamps[i] = "sand_10_"+String.format("%02d", i);
			stampSpawnChance[i] = 1;
		}
		for (int i=0; i<world.numSand20; i++) {
			stamps[i+world.numSand10] = "sand_20_"+String.format("%02d", i);
			// A 20-size patch counts 4 toward the limit, the budget of four 10-size patches.
			stampSpawnChance[i+world.numSand10] = 4;
		}
		// Integer division maps 100..450 to 1..4; 4 only from 400 up, 51 of 351 outcomes.
		int maxSand = (MathUtils.random(350)+100)/100;
		Log.i("RandomMapGenerator","outdoorObjectRatio="+outdoorObjectRatio+" mapBlocks="+mapBlocks+" n="+maxSand+" density="+world.sandDensity);
		// E.g. ratio 0.5, 4 blocks, density 2.0 and n 3 give 12 budget units.
		int maxNumStampsPlaced = (int)(outdoorObjectRatio * mapBlocks * world.sandDensity * maxSand);
		// On single-block maps a budget above 1 is replaced by the truncated sandDensity.
		if (mapBlocks==1 && maxNumStampsPlaced>1) maxNumStampsPlaced = (int)world.sandDensity;
		// A negative density would otherwise give a negative budget.
		if (maxNumStampsPlaced<0) maxNumStampsPlaced = 0;
		Log.i("RandomMapGenerator","   "+maxNumStampsPlaced+" sand patches", true);
		
		int numStampsPlaced = 0;
		// Only failed attempts use one of the 25 tries; placements do not.
		int numBadTries = 25;
		
		while (numStampsPlaced<maxNumStampsPlaced && numBadTries>0) {
			// pick a stamp
			int spawn;
			if (mapBlocks>1)
				spawn = MathUtils.random(stamps.length-1);
			else {
				// On single-block maps at least one sand stamp set must be non-empty, or the
				// random pick has no valid range.
				if (world.numSand10>0) 
					spawn = MathUtils.random(world.numSand10-1); // prefer 10x10 sand patches on single-block maps
				else
					spawn = MathUtils.random(world.numSand20-1) + world.numSand10;
			}
			int stampHeight = getStampHeight(stamps[spawn]);
			int stampWidth = getStampWidth(stamps[spawn]);			
			
			// find good spot
			int x = MathUtils.random(mapWidth - stampWidth) + (int)(stampWidth*0.5f);
			int y = MathUtils.random(mapHeight - stampHeight) + (int)(stampHeight*0.5f);
			int numTries = 0;
			// Up to 50 rerolls per attempt; brown ground is not checked at this step.
			while ((!isCellEmpty(x,y) || getCellTileType(mapLayerSurface, x+1, y).equals("short_cliff") 
				|| getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff")
				|| getCellTileType(mapLayerSurface, x, y-1).equals("short_cliff") 
				|| getCellTileType(mapLayerSurface, x+1, y-1).equals("short_cliff")
				|| nearBlockingObject(x, y, stampWidth, stampHeight,3,false))
				&& numTries<50) {
				
				x = MathUtils.random(mapWidth - stampWidth) + (int)(stampWidth*0.5f);
				y = MathUtils.random(mapHeight - stampHeight) + (int)(stampHeight*0.5f);
				numTries++;
			}
			
			// exceeded tries?
			if (numTries>=50) {				
				numBadTries--;
				Log.i("RandomMapGenerator","   exceeded 50 tries to find good spot for "+stamps[spawn], true);
				continue;
			}
			
			// good rectangle?
			if (!suitableRectangle(x, y, stampWidth, stampHeight, false)) {
				numBadTries--;
				Log.i("RandomMapGenerator","   not a suitable rectangle for "+stamps[spawn], true);
				continue;
			}
			
			// put it down
			doSettingStamp(x, y, stamps[spawn], 999, false, false, false);
			numStampsPlaced += stampSpawnChance[spawn];
			BlockingObject bo = new BlockingObject(x, y, stampWidth, stampHeight, true, "Sand Patch");
			blockingObjects.add(bo);
			Log.i("RandomMapGenerator","   "+stamps[spawn]+" placed at "+bo.x+","+bo.y, true);
		}
	}	
	
	public void doIslands() {
		if (world.islandDensity==0f) return;
		
		Log.i("RandomMapGenerator","doIslands()", true);
		
		// going to use the islands relative to the holes in the map to figure out how many island to put down
		float numUsableSquares = (float)getNumUsableSquares(0, mapWidth, 0, mapHeight) / (float)(mapWidth*mapHeight);
		float multiplier = 1f;
		// This only raises the island count. At 20% usable it is (5-1)*0.5 = 2; at one third or
		// more usable the multiplier stays 1.
		float holeMultiplier = ((1f/numUsableSquares)-1f)*0.5f;
		if (!(holeMultiplier < 1f)) multiplier = holeMultiplier;
		Log.i("RandomMapGenerator","usable grid="+(int)(numUsableSquares*100f)+"%, island multiplier="+multiplier);
		
		// This truncates, unlike the loops in doPonds: a 120x120 map gives 2.4*2.4 = 5.76, so 5
		// blocks.
		int numBlocks = (int)(mapHeight*0.02f * (mapWidth*0.02f));
		// Each candidate passes when random(100), 0..100 inclusive, is under 25, so 25 times in
		// 101.
		int numIslands = 0;
		for (int i=0; i<(int)(numBlocks*world.islandDensity*multiplier); i++)
			// maybe 25% chance they get put down
			if (MathUtils.random(100) < 25) numIslands++;

		Log.i("RandomMapGenerator","   "+numIslands+" numIslands", true);
		if (numIslands==0) return;
		
		// 20x20 stamps need 2 blocks and 25x25 stamps need 4. The fill below uses the same
		// conditions, so stamps ends exactly full.
		int numStamps = 0;
		if (numBlocks>0) numStamps += world.numIslands15;
		if (numBlocks>1) numStamps += world.numIslands20;
		if (numBlocks>3) numStamps += world.numIslands25; 
		
		
		// put the stamps in a list
		String stamps[] = new String[numStamps];
		int stampNum = 0;
		if (numBlocks>0) {
			for (int i=0; i<world.numIslands15; i++) {
				stamps[stampNum] = "island_15x15_"+String.format("%02d", i);
				stampNum++;
			}
		}
		if (numBlocks>1) {
			for (int i=0; i<world.numIslands20; i++) {
				stamps[stampNum] = "island_20x20_"+String.format("%02d", i);
				stampNum++;
			}
		}
		if (numBlocks>3) {
			for (int i=0; i<world.numIslands25; i++) {
				stamps[stampNum] = "island_25x25_"+String.format("%02d", i);
				stampNum++;
			}
		}
			
		// pick and place stamps
		int numTries = 0;
		for (int i=0; i<numIslands; i++) {
			// numTries rises once per island, so the check below only ends runs of more than 500
			// islands.
			numTries++;
			// A positive island count implies numBlocks is at least 1, so the list holds the 15x15
			// stamps; it needs at least one stamp in total.
			int spawn = numStamps>1 ? MathUtils.random(numStamps-1) : 0;
			int stampHeight = getStampHeight(stamps[spawn]);
			int stampWidth = getStampWidth(stamps[spawn]);
			// find a place for the island "stamp" within a quarter of the map from an edge
			int side = MathUtils.random(100); int x = MathUtils.random((int)(mapWidth*0.25f)) + (int)(stampWidth*0.5f) + 3; if (side<50) x = mapWidth - x - 2;
			side = MathUtils.random(100); int y = MathUtils.random((int)(mapHeight*0.25f)) + (int)(stampHeight*0.5f) + 3; if (side<50) y = mapHeight - y - 2;
			// make sure the place selected for the stamp has enough blank space
			int mt=0, tries=100;
			while (!suitableIslandRectangle(x, y, stampWidth, stampHeight) && mt<tries) {
				side = MathUtils.random(100); x = MathUtils.random((int)(mapWidth*0.25f)) + (int)(stampWidth*0.5f) + 3; if (side<50) x = mapWidth - x - 2;
				side = MathUtils.random(100); y = MathUtils.random((int)(mapHeight*0.25f)) + (int)(stampHeight*0.5f) + 3; if (side<50) y = mapHeight - y - 2;
				mt++;
			}
			// got good rectangle, plop it down!
			if (mt<tries) {
				doSettingStamp(x, y, stamps[spawn], 999, true, false, false);
				Log.i("RandomMapGenerator","   placed stamp "+stamps[spawn]+" at "+x+","+y, true);
			}
			else
				Log.i("RandomMapGenerator","   exceeded " + tries + " tries to place island ", true);
			if (numTries>500) return;
		}
	}
	
	private int countSurroundingTrees(int x, int y, int radius) {
		int neighbors=0;
		for (int i=x-radius; i <= x+radius; i++)
			for (int j=y-radius; j <= y+radius; j++) {
				// Row 0 and column 0 are skipped, and the centre cell is not counted.
				if (i>0 && i<mapWidth && j>0 && j<mapHeight && (i!=x || j!=y) && getCellTileSet(mapLayerSurface, i, j).startsWith("tree_tiles"))
					neighbors++;
			}
		return neighbors;
	}
	
	// picks a random tree type, weighted by the types of the surrounding trees
	private String getDominantTreeType(int x, int y, int radius) {
		int total = 0, pine=0, spruce=0, dead=0, yellow=0, green=0, flowering=0;
		for (int i=x-radius; i <= x+radius; i++)
			for (int j=y-radius; j <= y+radius; j++) {
				if (i>0 && i<mapWidth && j>0 && j<mapHeight) {
					total++;
					if (!(i==x && j==y)) {
						// Only tree tiles whose direction is neither "l" nor "r" count toward the
						// weighting.
						if (getCellTileSet(mapLayerSurface, i, j).startsWith("tree_tiles") && !getCellTileDir(mapLayerSurface, i, j).equals("l") && !getCellTileDir(mapLayerSurface, i, j).equals("r")) {
							String treeType = getCellTileType(mapLayerSurface, i, j);
							if (treeType.equals("pine")) pine++;
							else if (treeType.equals("spruce")) spruce++;
							else if (treeType.equals("yellow")) yellow++;
							else if (treeType.equals("green")) green++;
							else if (treeType.equals("flowering")) flowering++;
							else if (treeType.equals("dead")) dead++;
						}
					}
				}
			}
		// total counts every in-map cell, the centre and treeless cells included, so the draw
		// often falls past all tree counts and "" comes back. With radius 1 in open map, total is
		// 9 and random(9) gives 0..9, so three pines nearby yield "pine" 3 times in 10.
		int rr = MathUtils.random(total); 
		if (rr<pine) return "pine"; 
		else {
			if (rr<pine+spruce) return "spruce";
			else {
				if (rr<pine+spruce+yellow) return "yellow";
				else {
					if (rr<pine+spruce+yellow+green) return "green";
					else {
						if (rr<pine+spruce+yellow+green+flowering) return "flowering";
						else {
							if (rr<pine+spruce+yellow+green+flowering+dead) return "dead";
						}
					}
				}
			}
		}
		return "";
	}
	
	private void clearRock(int x, int y, int radius) {
		// clear rocks around the given point
		Log.i("RandomMapGenerator","clearing rocks at "+x+", "+y+" radius="+radius);
		
		String rockTileSetChoice = library.getMapTileIdChoices("cliff_tiles1", world.groundColor, "cliff", "", "", "");
		String dirtTileSetChoice = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground", "", "", "");
		
		int totalRocks = 0, totalSolidRocks = 0;
		for (int i=y-radius; i<=y+radius; i++) {
			// The half-width grows from the top row to the bottom row. Radius 2 gives half-widths
			// 0,1,2,3,4 for rows y-2 to y+2. Row 0 can be cleared but column 0 never is.
			int maxXRadius = Math.abs(radius - (y-i));
			for (int j=x-maxXRadius; j<=x+maxXRadius; j++) {
				if (i>=0 && i<mapHeight && j>0 && j<mapWidth) {
					String tileType = getCellTileType(mapLayerSurface, j, i);
					if (tileType.equals("cliff") || tileType.equals("rock") || tileType.equals("solid_cliff")) {
						clearCellTile(mapLayerSurface, j, i);
						// add some ground tiles
						int rndTile = library.getRandomChoiceInt(dirtTileSetChoice);
						// A choice of 0 is taken as no tile, leaving the ground cell unchanged.
						if (rndTile!=0)
							setCellTile(mapLayerGround, rndTile, j, i, false);
						totalRocks++;
					}
				}
			}
		}
		Log.i("RandomMapGenerator",totalRocks + " rock tiles removed");
		
		// over a slightly wider area, turn solid cliffs into normal rocks with ground below
		for (int i=y-radius-2; i<=y+radius+2; i++) {
			// This runs after clearing, so any solid cliff left is at the fringe, and rocks placed
			// here are not cleared again. The half-width gets 2 more, e.g. radius 2 gives 4 on the
			// top row.
			int maxXRadius = Math.abs(radius - (y-i));
			for (int j=x-maxXRadius-2; j<=x+maxXRadius+2; j++) {
				if (i>=0 && i<mapHeight && j>0 && j<mapWidth && getCellTileType(mapLayerSurface, j, i).equals("solid_cliff")) {
					int rndTile = library.getRandomChoiceInt(rockTileSetChoice);
					int flip = MathUtils.random(1);
					// With no rock tile chosen, the solid cliff stays and is not counted.
					if (rndTile!=0) {
						setCellTile(mapLayerSurface, rndTile, j, i, flip==0);
						rndTile = library.getRandomChoiceInt(dirtTileSetChoice);
						if (rndTile!=0)
							setCellTile(mapLayerGround, rndTile, j, i, false);
						totalSolidRocks++;
					}
				}
			}
		}
		
		Log.i("RandomMapGenerator",totalSolidRocks + " solid_rock tiles had to be converted to normal rocks");
		
	}
}
