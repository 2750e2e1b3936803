package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

public class RandomMapGenerator {
	private World world;
	private Library library;
	private String[][] interactGrid;
	private TiledMapTileLayer mapLayerGround, mapLayerSurface, mapLayerObjects, mapLayerWalls;
	public int mapWidth, mapHeight, gateX, gateY;
	int level;
	private int numFreeSquares;
	private float outdoorObjectRatio;
	public int brokenWallRate;

	public void cleanUpSandEdges() {
		if (!world.aboveGroundDungeons){return;}
		Log.i("RandomMapGenerator", "cleanUpSandEdges()");

		String spriteSheet = "ground_tiles", sandTracksString, sandTracksStringE, sandTracksStringW,sandTracksStringN,
				sandTracksStringS,sandTracksStringSE,sandTracksStringNE,sandTracksStringSW,sandTracksStringNW;
		// Choices are looked up once before the scan. The direction names the side of the edge
		// tile, so the tile set below the sand uses "s".
		sandTracksString = library.getMapTileIdChoices(spriteSheet, world.groundColor, "sand", "", "", "", false);
		sandTracksStringE = library.getMapTileIdChoices(spriteSheet, world.groundColor, "sand", "e", "", "", false);
		sandTracksStringW = library.getMapTileIdChoices(spriteSheet, world.groundColor, "sand", "w", "", "", false);
		sandTracksStringN = library.getMapTileIdChoices(spriteSheet, world.groundColor, "sand", "n", "", "", false);
		sandTracksStringS = library.getMapTileIdChoices(spriteSheet, world.groundColor, "sand", "s", "", "", false);
		sandTracksStringSE = library.getMapTileIdChoices(spriteSheet, world.groundColor, "sand", "se", "", "", false);
		sandTracksStringNE = library.getMapTileIdChoices(spriteSheet, world.groundColor, "sand", "ne", "", "", false);
		sandTracksStringSW = library.getMapTileIdChoices(spriteSheet, world.groundColor, "sand", "sw", "", "", false);
		sandTracksStringNW = library.getMapTileIdChoices(spriteSheet, world.groundColor, "sand", "nw", "", "", false);

		int choice;
		// The loops stop one cell short of every map edge, so the x±1 and y±1 neighbour reads stay
		// on the map.
		for (int y = (mapHeight-2); y>0;y--){
			for (int x=1;x<(mapWidth-1);x++){
                Boolean placedBelow = false, placedAbove = false, placedRight = false, placedLeft = false;
				// Only sand with no direction spreads edges. Edge tiles placed here are chosen by
				// direction, so they do not spread further edges when the scan reaches them.
				if (getCellTileType(mapLayerGround,x,y).equals("sand") && getCellTileDir(mapLayerGround,x,y).equals("")){
					if (getCellTileType(mapLayerGround,x,y+1).equals("ground")) {
						choice = library.getRandomChoiceInt(sandTracksStringS);
						// A choice of 0 means no tile is available. Nothing is placed and the flag
						// stays false, which also suppresses the matching corner.
						if (choice != 0) {
							setCellTile(mapLayerGround, choice, x, y + 1, false);
							placedBelow = true;
						}
					}
					if (getCellTileType(mapLayerGround,x,y-1).equals("ground")) {
						choice = library.getRandomChoiceInt(sandTracksStringN);
						if (choice != 0) {
							setCellTile(mapLayerGround, choice, x, y - 1, false);
							placedAbove = true;
						}
					}
					if (getCellTileType(mapLayerGround,x+1,y).equals("ground")) {
						choice = library.getRandomChoiceInt(sandTracksStringW);
						if (choice != 0) {
							setCellTile(mapLayerGround, choice, x + 1, y, false);
							placedRight = true;
						}
					}
					if (getCellTileType(mapLayerGround,x-1,y).equals("ground")) {
						choice = library.getRandomChoiceInt(sandTracksStringE);
						if (choice != 0) {
							setCellTile(mapLayerGround, choice, x - 1, y, false);
							placedLeft = true;
						}
					}
					// A corner tile is placed only where both neighbouring edges were placed. For
					// example, an edge below (y+1) and an edge left (x-1) give an SE tile at (x-1,
					// y+1).
					if (placedBelow && placedLeft) {
						if (getCellTileType(mapLayerGround,x-1,y+1).equals("ground")) {
							choice = library.getRandomChoiceInt(sandTracksStringSE);
							if (choice != 0) {
								setCellTile(mapLayerGround, choice, x - 1, y + 1, false);
							}
						}
					}
					if (placedAbove && placedLeft) {
						if (getCellTileType(mapLayerGround,x-1,y-1).equals("ground")) {
							choice = library.getRandomChoiceInt(sandTracksStringNE);
							if (choice != 0) {
								setCellTile(mapLayerGround, choice, x - 1, y - 1, false);
							}
						}
					}
					if (placedBelow && placedRight) {
						if (getCellTileType(mapLayerGround,x+1,y+1).equals("ground")) {
							choice = library.getRandomChoiceInt(sandTracksStringSW);
							if (choice != 0) {
								setCellTile(mapLayerGround, choice, x + 1, y + 1, false);
							}
						}
					}
					if (placedAbove && placedRight) {
						if (getCellTileType(mapLayerGround,x+1,y-1).equals("ground")) {
							choice = library.getRandomChoiceInt(sandTracksStringNW);
							if (choice != 0) {
								setCellTile(mapLayerGround, choice, x + 1, y - 1, false);
							}
						}
					}
				}
			}
		}
	}

	/*
	Tests if a wall is at the given position - facing north
	 */
	public Boolean isWallNorth(int x, int y) {
		// Uses contains, so corner directions such as "nw" also count. The possiblyBroken checks
		// require exactly "n" or "w".
		if (getCellTileDir(mapLayerWalls, x, y).contains("n")) {
			if (getCellTileType(mapLayerWalls, x, y).startsWith("wall")) {
				return true;
			}
		}
		return false;
	}

	/*
	Tests if a wall is at the given position - facing west
	 */
	public Boolean isWallWest(int x, int y) {
		if (getCellTileDir(mapLayerWalls, x, y).contains("w")) {
			if (getCellTileType(mapLayerWalls, x, y).startsWith("wall")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the north-facing wall here is already broken or is rolled to be broken. The
	 * result is random, so repeated calls can differ.
	 */
	public Boolean possiblyBrokenWallNorth(int x, int y, int chance) {
		int mod=0;
		Boolean isGroundAdjacent = false, isCliffAdjacent = false;

        // Exact "n" only, so corner walls are never broken here.
        if (getCellTileDir(mapLayerWalls, x, y).equals("n")) {
			if (getCellTileType(mapLayerWalls, x, y).contains("broken")) {return true;}
			// mod is 0 to 100 inclusive. A percentage p passes for p of the 101 values; for
			// example, chance 30 passes when mod is 0 to 29.
			mod = MathUtils.random(100);

			if (y<(mapHeight-1)) {
				if (getCellTileType(mapLayerGround, x, y + 1).equals("ground")) {isGroundAdjacent = true;}
				if (getCellTileType(mapLayerSurface, x, y + 1).startsWith("solid_cliff")) {isCliffAdjacent = true;}
				if (getCellTileType(mapLayerSurface, x, y + 1).equals("cliff")) {isCliffAdjacent = true;}
				if (getCellTileType(mapLayerSurface, x, y + 1).equals("rock")) {isCliffAdjacent = true;}
			}
			// A tiled floor to the south breaks the wall at brokenWallRate, before the ground and
			// cliff rules are checked.
			if (getCellTileType(mapLayerGround, x, y+1).equals("tiles") && (mod < brokenWallRate)) {
				return true;
			}
			/*
			ground without cliff always breaks the wall
			ground with cliff breaks it by the given chance
			cliff breaks it by the broken wall rate
			 */
			if (isGroundAdjacent && !isCliffAdjacent) {return true;}
			if (isGroundAdjacent && (mod < chance)) {return true;}
			if (isCliffAdjacent && (mod < brokenWallRate)) {return true;}
		}
		return false;
	}

	/**
	 * Same rules as the north check, but the neighbour tested is the cell to the west (x-1).
	 */
	public Boolean possiblyBrokenWallWest(int x, int y, int chance) {
		int mod=0;
		Boolean isGroundAdjacent = false, isCliffAdjacent = false;

		if (getCellTileDir(mapLayerWalls,x,y).equals("w")) {
			if (getCellTileType(mapLayerWalls, x, y).contains("broken")) {return true;}
			mod = MathUtils.random(100);

			if (y<(mapHeight-1)) {
				if (getCellTileType(mapLayerGround, x-1, y).equals("ground")) {isGroundAdjacent = true;}
				if (getCellTileType(mapLayerSurface, x-1, y).startsWith("solid_cliff")) {isCliffAdjacent = true;}
				if (getCellTileType(mapLayerSurface, x-1, y).equals("cliff")) {isCliffAdjacent = true;}
				if (getCellTileType(mapLayerSurface, x-1, y).equals("rock")) {isCliffAdjacent = true;}
			}
			if (getCellTileType(mapLayerGround, x-1, y).equals("tiles") && (mod < brokenWallRate)) {
				return true;
			}
			/*
			ground without cliff always breaks the wall
			ground with cliff breaks it by the given chance
			cliff breaks it by the broken wall rate
			 */
			if (isGroundAdjacent && !isCliffAdjacent) {return true;}
			if (isGroundAdjacent && (mod < chance)) {return true;}
			if (isCliffAdjacent && (mod < brokenWallRate)) {return true;}
		}
		return false;
	}

	/*
	Tests if it is a broken wall at the given position - facing north
	 */
	public Boolean isBrokenWallNorth(int x, int y) {
		if (getCellTileDir(mapLayerWalls,x,y).equals("n")) {
			// A broken corner does not count as a broken north wall. The west check has no such
			// exclusion.
			if (getCellTileType(mapLayerWalls, x, y).equals("wall_corner_broken")){
				return false;
			}
			if (getCellTileType(mapLayerWalls, x, y).contains("broken")) {
				return true;
			}
		}
		return false;
	}

	/*
	Tests if it is a broken wall at the given position - facing west
	 */
	public Boolean isBrokenWallWest(int x, int y) {
		if (getCellTileDir(mapLayerWalls,x,y).equals("w")) {
			if (getCellTileType(mapLayerWalls,x,y).contains("broken")) {
				return true;
			}
		}
		return false;
	}

	/*
	Tests if a wall has a torch at the given position
	 */
	public Boolean isWallTorch(int x, int y) {
		if (getCellTileType(mapLayerSurface,x,y).equals("wall_torch")) {return true;}
		return false;
	}

	public void cleanUp() {
		// Skipped entirely when halls are enabled.
		if (world.hallsEnabled){return;}
		Log.i("RandomMapGenerator","cleanUp()", true);
		int nx,ny,numBleb;
		for (int x = 0; x< mapHeight; x++) {
			for (; x < mapWidth; x++) {
				numBleb = 0;
				// count the neighbours that are off the map or blank

				for (int i = 0; i <4; i++) {
					switch (i) {
						case 0:
							nx=x;ny=-1;break;
						case 1:
							nx=x;ny=1;break;
						case 2:
							nx=x-1;ny=0;break;
						default:
							nx=x+1;ny=0;break;
					}
					if (nx<0||nx>mapHeight-1||ny<0||ny>mapWidth-1){
						numBleb++;
					}else{
						if (isCellBlank(ny,nx) && isSurfaceEmpty(ny,nx)){
							numBleb++;
						}
					}
				}
				// A water cell is blanked on all three layers if any neighbour is off the map or
				// blank. Other cells need at least two such neighbours and must not be a corner.
				if (getCellTileSet(mapLayerGround,0,x).equals(world.waterTileSet) && numBleb>0){
					setCellTile(mapLayerGround,515,0,x,false);
					setCellTile(mapLayerSurface,515,0,x,false);
					setCellTile(mapLayerObjects,515,0,x,false);
				}else if (numBleb>1 && !(getCellTileType(mapLayerSurface,0,x).contains("corner"))) {
					setCellTile(mapLayerGround,515,0,x,false);
					setCellTile(mapLayerSurface,515,0,x,false);
					setCellTile(mapLayerObjects,515,0,x,false);
				}
			}
		}
		String spriteSheet, cliffChoices="",tallCliffChoices,groundChoices,cliffChoicesNorth,weatherType;
		int choice;
		weatherType = world.groundColor;
		spriteSheet = "cliff_tiles";
		cliffChoices = library.getMapTileIdChoices(spriteSheet, weatherType, "short_cliff", "w", "", "");
		tallCliffChoices = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff", "w", "", "");
        groundChoices = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground", "", "", "", false);

		cliffChoicesNorth = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff", "n", "", "");
		for (int y = 0; y < (mapHeight-3); y++) {
			for (; y<mapWidth; y++){
				if (getCellTileType(mapLayerSurface,0,y).equals("short_cliff") && getCellTileDir(mapLayerSurface,0,y).equals("w")){
					// look for a repeating top or solid on the short_cliff wall
					if (getCellTileType(mapLayerSurface,0,y+2).equals("short_cliff") && getCellTileDir(mapLayerSurface,0,y+2).equals("w")){
						choice = library.getRandomChoiceInt(cliffChoices);
						if (choice != 0) {setCellTile(mapLayerSurface, choice, 0,y+1, false);}
					}
				}
				if (getCellTileType(mapLayerSurface,0,y).equals("tall_cliff") && getCellTileDir(mapLayerSurface,0,y).equals("w")){
					// look for a repeating top or solid on the tall_cliff wall
					if (getCellTileType(mapLayerSurface,0,y+2).equals("tall_cliff") && getCellTileDir(mapLayerSurface,0,y+2).equals("w")){
						choice = library.getRandomChoiceInt(tallCliffChoices);
						if (choice != 0) {setCellTile(mapLayerSurface, choice, 0,y+1, false);}
					}
				}
				if (getCellTileType(mapLayerSurface,0,y).equals("short_cliff_corner_in") && getCellTileDir(mapLayerSurface,0,y).equals("sw")){
					// put ground beside the inner corner
					choice = library.getRandomChoiceInt(groundChoices);
					if (choice != 0) setCellTile(mapLayerGround, choice, -1, y + 1, false);
				}
				if (getCellTileType(mapLayerSurface,0,y).equals("tall_cliff_corner_out") && getCellTileDir(mapLayerSurface,0,y).equals("nw")){
					// look for clear ground behind outer corner
					if (!getCellTileType(mapLayerSurface,0,y+1).contains("cliff") && !getCellTileType(mapLayerSurface,0,y+1).contains("waterfall")) {
						// set to north facing cliff
						choice = library.getRandomChoiceInt(cliffChoicesNorth);
						if (choice != 0) setCellTile(mapLayerGround, choice, 0, y + 1, false);
					}
				}
			}
		}
	}

	public void doRandomTraps() {
		// No traps are placed before level 3.
		if (level <3){return;}
		Log.i("RandomMapGenerator", "doRandomTraps()");

		numFreeSquares = getNumFreeTrappableSquares();
		int numtraps,numFree,diff;
		float mod;

		numFree = getNumFreeSquares();
		// The setting must be stored as an Integer. Another type throws ClassCastException, and
		// null throws NullPointerException on unboxing.
		diff = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);

		// The higher rate is used when fewer than 15% of the free squares are trappable. For
		// example, 100 free squares with 14 trappable uses the higher rate.
		if (numFreeSquares<(numFree*.15f)) {
			// higher trap rate when few of the free squares are trappable
			mod = (level * (.001f + ((diff-2) * 0.0005f))) + .01f;
		}else{
			// lower trap rate otherwise
			mod = (level * (.0001f + ((diff-2) * 0.00005f))) + .001f;
		}

		// Caps the rate at 0.5%. At difficulty 2 the high-rate branch is always capped from level
		// 3 on: 3 * 0.001 + 0.01 = 0.013. The low branch at level 5 gives 5 * 0.0001 + 0.001 =
		// 0.0015.
		if (mod >.005f){mod=.005f;}
		// MathUtils.random(8) returns 0 to 8 inclusive, so -3 to +5 is added before truncation
		// toward zero. For example, with 1000 trappable squares and mod 0.0015 the sum is 1.5 - 3
		// = -1.5, which casts to -1, so no traps; 1.5 + 5 = 6.5 gives 6 traps.
		numtraps = (int) ((numFreeSquares * mod) + MathUtils.random(8) - 3);
		Log.i("RandomMapGenerator", "mod=" + mod + ", numTraps=" + numtraps + ", diff="+diff);
		// place the traps at random on the map
		if (numtraps <0){ return;}
		String trapType;
        Boolean isBlocked,chosen;
        int x,y,tries;
		for (int i=0;i<numtraps;i++){
			// Each trap gets at most 20 random positions. If all of them fail, that trap is
			// dropped rather than retried, so numtraps is an upper bound.
			tries = 20;
			isBlocked = false;
			chosen = false;
			while (tries>0 && !chosen) {
				x = MathUtils.random(mapWidth-1);
				y = MathUtils.random(mapHeight-1);
				if (!(isBlocked) && (isCellEmpty(x, y) && (getDistanceToGate(x, y) > 5))) {
					if (!getCellTileType(mapLayerSurface, x + 1, y).equals("short_cliff") &&
							!getCellTileType(mapLayerSurface, x + 1, y - 1).equals("short_cliff") &&
							!getCellTileType(mapLayerSurface, x, y - 1).equals("short_cliff") &&
							!getCellTileType(mapLayerSurface, x + 1, y - 1).equals("short_cliff")) {

						// ensure no traps are on the bridge or water
						if (!getCellTileSet(mapLayerGround, x, y).equals("water_tiles") &&
								(getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor)) &&
								!getCellTileType(mapLayerSurface, x - 1, y).contains("bridge") &&
								!getCellTileType(mapLayerSurface, x - 1, y).contains("channel_rocks") &&
								!getCellTileType(mapLayerSurface, x + 1, y).contains("bridge") &&
								!getCellTileType(mapLayerSurface, x + 1, y).contains("channel_rocks") &&
								!getCellTileType(mapLayerSurface, x, y - 1).contains("bridge") &&
								!getCellTileType(mapLayerSurface, x, y - 1).contains("channel_rocks") &&
								!getCellTileType(mapLayerSurface, x, y + 1).contains("bridge") &&
								!getCellTileType(mapLayerSurface, x, y + 1).contains("channel_rocks") &&
								(interactGrid[x][y].equals(""))) {
							// place here
							trapType = library.getRandomGroundTrap(level);
							interactGrid[x][y] = trapType;
							Log.i("RandomMapGenerator", "trap set at " + x + ", " + y + ": " + trapType);
							chosen = true;
						}
					}
				}
				tries--;
			}
		}
	}

	public void doBushes() {
		if (!(world.bushesEnabled)){return;}
		Log.i("RandomMapGenerator","doBushes()", true);
		int tries,bushType,numBush,numFree,x,y,ran;
		Boolean hasSand;
		String bushChoices = library.getMapTileIdChoices("bush_tiles","","bush","","",""),
				mushtreeChoices = library.getMapTileIdChoices("bush_tiles","","mushroom tree","","",""),
				choices = "";

		// The ";" separator is added only when both lists are non-empty, so the combined list
		// never has an empty entry.
		if (!mushtreeChoices.equals("") && !bushChoices.equals("")){
			bushChoices+=";";
		}
		choices=bushChoices+mushtreeChoices;
		// This also overwrites the numFreeSquares field that doRandomTraps set from trappable
		// squares.
		numFree = numFreeSquares = getNumFreeSquares();
		// random number of bushes scaled by the free squares, the outdoor object ratio and the world's bush settings
		numBush = (int) ((numFree*outdoorObjectRatio) * (MathUtils.random(world.bushesMax-world.bushesMin)+world.bushesMin) * world.bushesMod) ;
		Log.i("RandomMapGenerator","   " + numBush + " bushes", true);
		// Each bush gets one random position. A failed position is not retried, so numBush is an
		// upper bound.
		for (int i=0;i<numBush;i++){
			hasSand = false;
			x = MathUtils.random(mapWidth);
			y = MathUtils.random(mapHeight);
			// On above-ground maps, tiled floors never get bushes. Sand refuses a bush when ran is
			// 0 to 74, which is 75 of 101 values.
			if (world.aboveGroundDungeons){
				ran = MathUtils.random(100);
				if (getCellTileType(mapLayerGround,x,y).contains("tiles")){hasSand=true;}
				if (getCellTileType(mapLayerGround,x,y).equals("sand") && (ran<75)){hasSand=true;}
			}
			tries = 1;
			if (!hasSand && isCellEmpty(x, y) && getDistanceToGate(x, y)>1){
				if (!(getCellTileType(mapLayerSurface, x + 1, y).equals("short_cliff")) &&
						!(getCellTileType(mapLayerSurface, x + 1, y - 1).equals("short_cliff")) &&
						!(getCellTileType(mapLayerSurface, x, y - 1).equals("short_cliff")) &&
						!(getCellTileType(mapLayerSurface, x + 1, y - 1).equals("short_cliff"))) {
					// ensure no trees are on the bridge or water
					if (!(getCellTileSet(mapLayerGround, x, y).equals("water_tiles")) &&
							(getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor)) &&
							!getCellTileType(mapLayerSurface, x - 1, y).contains("bridge") &&
							!getCellTileType(mapLayerSurface, x - 1, y).contains("channel_rocks") &&
							!getCellTileType(mapLayerSurface, x + 1, y).contains("bridge") &&
							!getCellTileType(mapLayerSurface, x + 1, y).contains("channel_rocks") &&
							!getCellTileType(mapLayerSurface, x, y - 1).contains("bridge") &&
							!getCellTileType(mapLayerSurface, x, y - 1).contains("channel_rocks") &&
							!getCellTileType(mapLayerSurface, x, y + 1).contains("bridge") &&
							!getCellTileType(mapLayerSurface, x, y + 1).contains("channel_rocks") &&
							(Math.abs(x - gateX) + Math.abs(y - gateY) > 5)) {
						// place bush here
						bushType = library.getRandomChoiceInt(choices);
						Boolean flip = false;
						ran = MathUtils.random(100);
						// The bush is mirrored when ran is 0 to 49, which is 50 of 101 values.
						if (ran<50){flip = true;}
						if (bushType !=0) {setCellTile(mapLayerSurface, bushType, x, y, flip);}
						tries = 0;
					}
				}
			}
			if (tries > 100){
				Log.i("RandomMapGenerator","   exceeded 100 tries", true);
				return;
			}
		}
	}

}
