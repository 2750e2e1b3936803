package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Scatters loot containers and gem deposits over the tile layers. Cell checks use the ground,
 * objects and surface layers, and results are written into the objects layer.
 */
public class RandomMapGenerator {

	private Boolean[][] blockIsAboveGroundDungeon; 

	public int gateX;
	public int gateY;

	private Library library;
	
	private World world;
	
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerObjects;
	private TiledMapTileLayer mapLayerSurface;
	
	private int[] podX;
	private int[] podY;
	private int[] podW;
	private int[] podH;	
	
	public int lootBonus;

	private int numFreeSquares;

	public int mapHeight;

	public int mapWidth;

	private int numMonsterPods;
	
	/**
	 * place random loot containers on map
	 */
	public void doRandomLoot() {
		// With furniture enabled, random loot is placed only when above-ground dungeons are on as
		// well.
		if (world.furnitureEnabled && !world.aboveGroundDungeons) {
			return;
		}
		
		Log.i("RandomMapGenerator", "doRandomLoot()", true);
		
		// determine which object tiles can be looted from map
		String lootTiles = "";
		String lootTilesObj = library.getMapTileIdChoices("object_tiles","","storage","","","closed",true);
		String lootTilesObj1 = library.getMapTileIdChoices("object_tiles1","","storage","","","closed",true);
		String lootTilesRock = library.getMapTileIdChoices("rock_tiles","","storage","","","",true);
		String lootTilesAquatic = "";
		if (world.waterPerimeter) {
			lootTilesAquatic = library.getMapTileIdChoices("object_tiles","","storage","","false","closed",true);
			lootTilesAquatic = lootTilesAquatic + ";" + library.getMapTileIdChoices("object_tiles1","","storage","","false","closed",true);
			// the rock choices used for the land loot below are replaced as well
			lootTilesRock = library.getMapTileIdChoices("rock_tiles","","storage","","false","",true);
			lootTilesAquatic = lootTilesAquatic + ";" + lootTilesRock;
			lootTilesAquatic = lootTilesAquatic.replace(";;",";");
		}
		String lootTilesWater = "";
		// Each water loot source adds its own choices. Sources with no choices are skipped, so the
		// joined list never gets an empty entry.
		String[] lootWaterSrcArray = library.getLoadedWorld().waterLootSources.split(";");
		for (String lootSrc : lootWaterSrcArray) {
			String lootTilesWaterTemp = library.getMapTileIdChoices("","","","","","closed",lootSrc,false);
			if (!lootTilesWaterTemp.equals("")) {
				if (!lootTilesWater.equals("")) {
					lootTilesWater = lootTilesWater + ";";
				}
				lootTilesWater = lootTilesWater + lootTilesWaterTemp;
			}
		}
		String lootTilesBushes = library.getMapTileIdChoices("bush_tiles","","storage","","","",true);
		
		String gemTiles = "";
		String gemTilesRed = library.getMapTileIdChoices("object_tiles1","","storage","","","closed","gem deposit red",false);
		String gemTilesBlue = library.getMapTileIdChoices("object_tiles1","","storage","","","closed","gem deposit blue",false);
		String gemTilesYellow = library.getMapTileIdChoices("object_tiles1","","storage","","","closed","gem deposit yellow",false);
		String gemTilesGreen = library.getMapTileIdChoices("object_tiles1","","storage","","","closed","gem deposit green",false);
		String gemShortTilesRed = library.getMapTileIdChoices("object_tiles1","","storage","","","closed","gem deposit short red",false);
		String gemShortTilesBlue = library.getMapTileIdChoices("object_tiles1","","storage","","","closed","gem deposit short blue",false);
		String gemShortTilesYellow = library.getMapTileIdChoices("object_tiles1","","storage","","","closed","gem deposit short yellow",false);
		String gemShortTilesGreen = library.getMapTileIdChoices("object_tiles1","","storage","","","closed","gem deposit short green",false);
		gemTiles = gemTilesRed + ";" + gemTilesBlue + ";" + gemTilesYellow + ";" + gemTilesGreen ;
		Log.i("RandomMapGenerator", "gemTiles=" + gemTiles);
		
		String gemShortTiles = "";
		gemShortTiles = gemShortTilesRed + ";" + gemShortTilesBlue + ";" + gemShortTilesYellow + ";" + gemShortTilesGreen ;
		Log.i("RandomMapGenerator", "shortGemTiles=" + gemShortTiles);		
		
		lootTiles = lootTilesObj + ";" + lootTilesObj1 + ";" + lootTilesRock + ";" + lootTilesBushes;
		// Collapses the gap that an empty choice list leaves between separators.
		lootTiles = lootTiles.replace(";;",";");
		
		Log.i("RandomMapGenerator", "lootTiles=" + lootTiles);		
		Log.i("RandomMapGenerator", "lootTilesAquatic=" + lootTilesAquatic);
		Log.i("RandomMapGenerator", "waterLoot=" + lootTilesWater);
				
		
		// determine number of loot items to place
		numFreeSquares = getNumFreeSquares();
		// Base count from map area and lootMod. For example, 100x100 with lootMod 1 gives
		// 2*2*20*0.25 = 20.
		int numToDo = (int)(mapHeight * 0.02f * (mapWidth * 0.02f) * 20 * world.lootMod * 0.25f);
		
		// MathUtils.random(n) includes n, so 20 becomes 20..40.
		numToDo = MathUtils.random(numToDo) + numToDo;
		// Caps the count at 1% of free squares times lootMod. A negative lootMod makes the count
		// negative, which is then clamped to 0.
		if (numToDo > (int)(numFreeSquares * 0.01f * world.lootMod)) {
			numToDo = (int)(numFreeSquares * 0.01f * world.lootMod);
		}
		if (numToDo < 0) {
			numToDo = 0;
		}
		
		Log.i("RandomMapGenerator", "   " + numToDo + " random loot containers",true);
		
		if ((lootBonus != 0) && (numToDo > 0)) {
			// lootBonus is a percentage. Any nonzero bonus adds at least one item, e.g. 10% of 5
			// rounds to 0 and becomes 1.
			int bonusLoot = (int)(numToDo * (lootBonus * 0.01f));
			if (bonusLoot < 1) {
				bonusLoot = 1;
			}
			numToDo += bonusLoot;
			Log.i("RandomMapGenerator", "loot bonus " + bonusLoot+ " (" + lootBonus + "%)");
		}		
		
		// place loot items
		for (int i=0; i<numToDo; i++) {
			// determine location
			int x = -1;
			int y = -1;
			int attempt = 0;
			// An x,y of -1 means "retry". A chosen cell keeps its coordinates, which ends the
			// search even when the drawn tile is 0 and nothing is placed.
			while (((x == -1) && (y == -1)) && (attempt < 100)) {
				
				x = MathUtils.random(mapWidth-1);
				y = MathUtils.random(mapHeight-1);
				
				Boolean onMonsterPod = false;
				for (int p=0; p<numMonsterPods; p++) {
					if (podX[p] != -1 && podY[p] != -1 && podW[p] != 0 && podH[p] != 0) {
						// Exclusion radius is the mean of pod width and height, e.g. 6x10 gives 8.
						int dist = (int)((podW[p] + podH[p]) * 0.5f);
						if (library.getDistance(x,y,podX[p],podY[p]) <= dist) {
							onMonsterPod = true;
						}
					}
				}
				// Dungeon flags are kept per 50x50 block, so x=137 reads block 2.
				if (world.aboveGroundDungeons && blockIsAboveGroundDungeon[(int)(x/50f)][(int)(y/50f)]) {
					onMonsterPod = true;
				}
				// Keeps loot at least 6 cells from the gate.
				if (!onMonsterPod && (library.getDistance(x, y, gateX, gateY) >= 6)) {
					
					// chance runs 0..100, so the water branch below fires for 33 of 101 values.
					int chance = MathUtils.random(100);
					if (isCellEmpty(x,y)) {
						// Needs a bare surface with no short cliff to the east, north or
						// north-east, and no water, rocky or blocked ground.
						if (
								(getCellTileId(mapLayerSurface,x,y) == 0)
								&& !getCellTileType(mapLayerSurface,x+1,y).equals("short_cliff")
								&& !getCellTileType(mapLayerSurface,x,y-1).equals("short_cliff")
								&& !getCellTileSet(mapLayerGround,x,y).equals("water_tiles")
								&& !getCellTileType(mapLayerGround,x,y).equals("rocky_ground")
								&& !getCellTileType(mapLayerGround,x,y).equals("ground_blocked")
								&& !getCellTileType(mapLayerSurface,x+1,y-1).equals("short_cliff")
								) {

							int tile = 0;
							if (!world.waterPerimeter) {
								tile = library.getRandomChoiceInt(lootTiles);
							} else if (getCellTileWeather(mapLayerGround,x,y).equals(world.brownGroundColor)) {
								tile = library.getRandomChoiceInt(lootTilesAquatic);
							} else {
								tile = library.getRandomChoiceInt(lootTiles);
							}
							if (tile != 0) {
								Log.i("RandomMapGenerator", "   tile " + tile + " at " + x + "," + y);
								setCellTile(mapLayerObjects, tile, x, y,false);
							}

						} else {
							attempt ++;
							x = -1;
							y = -1;
						}
					} else {
						// Cells that fail the default emptiness check are used only if they are
						// open water ("W00000" blocker, "water" type) and pass the alternate
						// emptiness check.
						if ((chance < 33) && !lootTilesWater.equals("") && getCellTileBlocker(mapLayerGround,x,y).equals("W00000") && getCellTileType(mapLayerGround,x,y).equals("water") && isCellEmpty(x,y,false,true)) {
							int tile = library.getRandomChoiceInt(lootTilesWater);
							if (tile != 0) {
								Log.i("RandomMapGenerator", "   water tile " + tile + " at " + x + "," + y);
								setCellTile(mapLayerObjects, tile, x, y,false);
							}
						} else {
							attempt ++;
							x = -1;
							y = -1;
						}						
					}
					
					
				} else {
					attempt ++;
					x = -1;
					y = -1;
				}
				
			}	
			// After 100 failed tries this item is skipped.
			if (attempt >= 100) {
				Log.i("RandomMapGenerator", "   exceeded 100 tries",true);
			}
		}
		
		/**
		 * =======================================================================
		 * 
		 * place gem deposits (cliffs)
		 * 
		 * =======================================================================
		 */
		
		numToDo = (int)(mapHeight * 0.02f * (mapWidth * 0.02f));
		// The factor runs from -0.5 to 1.5 of the base, e.g. base 4 gives -2..6. Negative results
		// are clamped below.
		numToDo = (int)Library.round((MathUtils.random(200) - 50) * 0.01f * numToDo, 0);
		// Scales by lootBonus percent, e.g. 4 with 50% gives 6.
		numToDo = (int)(numToDo * (1+lootBonus * 0.01f));
		if (numToDo < 0) {
			numToDo = 0;
		}
		
		Log.i("RandomMapGenerator", "   " + numToDo + " random gem deposits", true);
		
		// Adds lootBonus percent of the scaled count, with at least one extra.
		if ((lootBonus != 0) && (numToDo > 0)) {
			int bonusLoot = (int)(numToDo * (lootBonus * 0.01f));
			if (bonusLoot < 1) {
				bonusLoot = 1;
			}
			numToDo += bonusLoot;
			Log.i("RandomMapGenerator", "gem bonus " + bonusLoot+ " (" + lootBonus + "%)");
		}
		
		for (int i=0; i<numToDo; i++) {
			// determine location
			int x = -1;
			int y = -1;
			int attempt = 0;
			while (((x == -1) && (y == -1)) && (attempt < 250)) {
				
				x = MathUtils.random(mapWidth);
				y = MathUtils.random(mapHeight);
				
				Boolean found = false;
				if (getCellTileType(mapLayerSurface,x,y).equals("tall_cliff")) {
					// A north-facing cliff needs the cell above it empty, and a west-facing one
					// needs the cell to its east empty.
					if (getCellTileDir(mapLayerSurface,x,y).equals("n") && isCellEmpty(x,y-1)) {
						int tile = library.getRandomChoiceInt(gemTiles);
						if (tile != 0) {
							Log.i("RandomMapGenerator", "   gem deposit " + tile + " at " + x + "," + y);
							// Copies the surface tile's flip so the deposit matches the cliff's
							// orientation.
							setCellTile(mapLayerObjects, tile, x, y,getCellTileFlip(mapLayerSurface,x,y));
							found = true;
						}						
					} else if (getCellTileDir(mapLayerSurface,x,y).equals("w") && isCellEmpty(x+1,y)) {						
						int tile = library.getRandomChoiceInt(gemTiles);
						if (tile != 0) {
							Log.i("RandomMapGenerator", "   gem deposit " + tile + " at " + x + "," + y);
							setCellTile(mapLayerObjects, tile, x, y,getCellTileFlip(mapLayerSurface,x,y));
							found = true;
						}						
					}	
				} else if (getCellTileType(mapLayerSurface,x,y).equals("short_cliff")) {
					// Short cliffs also need that neighbour to be not blank.
					if (getCellTileDir(mapLayerSurface,x,y).equals("n") && isCellEmpty(x,y-1) && !isCellBlank(x,y-1)) {
						int tile = library.getRandomChoiceInt(gemTiles);
						if (tile != 0) {
							Log.i("RandomMapGenerator", "   gem deposit " + tile + " at " + x + "," + y);
							setCellTile(mapLayerObjects, tile, x, y,getCellTileFlip(mapLayerSurface,x,y));
							found = true;
						}						
					} else if (getCellTileDir(mapLayerSurface,x,y).equals("w") && isCellEmpty(x+1,y) && !isCellBlank(x+1,y)) {						
						int tile = library.getRandomChoiceInt(gemTiles);
						if (tile != 0) {
							Log.i("RandomMapGenerator", "   gem deposit " + tile + " at " + x + "," + y);
							setCellTile(mapLayerObjects, tile, x, y,getCellTileFlip(mapLayerSurface,x,y));
							found = true;
						}						
					}
				} else if (getCellTileType(mapLayerSurface,x,y).equals("rock")) {
					int tile = library.getRandomChoiceInt(gemTiles);
					if (tile != 0) {
						Log.i("RandomMapGenerator", "   gem deposit " + tile + " at " + x + "," + y);
						setCellTile(mapLayerObjects, tile, x, y,getCellTileFlip(mapLayerSurface,x,y));
						found = true;
					}
				} else if (getCellTileType(mapLayerSurface,x,y).equals("medium rock")) {
					// Medium rocks take the short deposit variants.
					int tile = library.getRandomChoiceInt(gemShortTiles);
					if (tile != 0) {
						Log.i("RandomMapGenerator", "   short gem deposit " + tile + " at " + x + "," + y);
						setCellTile(mapLayerObjects, tile, x, y,getCellTileFlip(mapLayerSurface,x,y));
						found = true;
					}
				}				

				
				// Retries up to 250 times, then skips this deposit.
				if (!found) {
						attempt ++;
						x = -1;
						y = -1;
				}
			}
		}
	}

}
