package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public class RandomMapGenerator {

	public int mapWidth;
	public int mapHeight;
	private TiledMapTileLayer mapLayerGround;
	private Library library;
	private World world;


	/**
	 * Returns false at once when the world has no water perimeter. Otherwise it classifies every
	 * cell into masks, then rewrites grass/sand transitions and deep-water gradients in one scan.
	 */
	public Boolean cleanUpSand(Boolean trimOnly) {

		if(!world.waterPerimeter) {
			return false;
		}

		Log.i("RandomMapGenerator", "   Cleaning up sand/grass transitions and deep gradients", true);

		Boolean initComplete = false;

		String sandyTiles = library.getMapTileIdChoices("ground_tiles", world.brownGroundColor, "ground","","","",false);
		Log.i("RandomMapGenerator", "sandyTiles=" + sandyTiles);
		String grassTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground","","","",false);
		String sandyN = library.getMapTileIdChoices("ground_tiles", "trans", "ground","n","","",false);
		String sandyS = library.getMapTileIdChoices("ground_tiles", "trans", "ground","s","","",false);
		String sandyE = library.getMapTileIdChoices("ground_tiles", "trans", "ground","e","","",false);
		String sandyW = library.getMapTileIdChoices("ground_tiles", "trans", "ground","w","","",false);
		String sandyNE = library.getMapTileIdChoices("ground_tiles", "trans", "ground","ne","","",false);
		String sandySE = library.getMapTileIdChoices("ground_tiles", "trans", "ground","se","","",false);
		String sandyNW = library.getMapTileIdChoices("ground_tiles", "trans", "ground","nw","","",false);
		String sandySW = library.getMapTileIdChoices("ground_tiles", "trans", "ground","sw","","",false);


		String sandyRevSW = library.getMapTileIdChoices("ground_tiles", "transRev", "ground","sw","","",false);
		String sandyRevNW = library.getMapTileIdChoices("ground_tiles", "transRev", "ground","nw","","",false);
		String sandyRevSE = library.getMapTileIdChoices("ground_tiles", "transRev", "ground","se","","",false);
		String sandyRevNE = library.getMapTileIdChoices("ground_tiles", "transRev", "ground","ne","","",false);

		Log.i("RandomMapGenerator", "sandyN=" + sandyN);

		String deepWaterTiles = library.getMapTileIdChoices("water_tiles", world.groundColor, "water_deep","","","",false);
		Log.i("RandomMapGenerator", "deepWaterTiles=" + deepWaterTiles);
		library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans","nw","","",false);
		library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans","ne","","",false);
		library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans","sw","","",false);
		library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans","se","","",false);

		String deepEdgeS = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_edge","s","","",false);
		String deepEdgeW = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_edge","w","","",false);
		String deepEdgeN = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_edge","n","","",false);
		String deepEdgeE = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_edge","e","","",false);

		String deepCornerNW = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_corner","nw","","",false);
		String deepCornerNE = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_corner","ne","","",false);
		String deepCornerSW = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_corner","sw","","",false);
		String deepCornerSE = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_corner","se","","",false);

		String shallowTransSE = library.getMapTileIdChoices("water_tiles", world.groundColor, "shallow_trans","se","","",false);
		String shallowTransSW = library.getMapTileIdChoices("water_tiles", world.groundColor, "shallow_trans","sw","","",false);
		String shallowTransNE = library.getMapTileIdChoices("water_tiles", world.groundColor, "shallow_trans","ne","","",false);
		String shallowTransNW = library.getMapTileIdChoices("water_tiles", world.groundColor, "shallow_trans","nw","","",false);

		String shallowWaterTiles = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "water","","","",false);
		Log.i("RandomMapGenerator", "shallowWaterTiles=" + shallowWaterTiles);
		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge","e","","",false);
		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge","w","","",false);
		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge","n","","",false);
		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge","s","","",false);
		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge","ne","","",false);
		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge","nw","","",false);
		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge","se","","",false);
		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge","sw","","",false);


		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "corner","sw","","",false);
		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "corner","se","","",false);
		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "corner","nw","","",false);
		library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "corner","ne","","",false);
		library.getMapTileIdChoices(world.waterTileSet, "", "water","","","");

		// Every mask has a one-cell border on each side, so mask index = map coordinate + 1. The
		// neighbour lookups at x-1, x+1, y-1 and y+1 below therefore never leave the array, even
		// on the map's outer row and column.
		Boolean[][] brownMaskEdge = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] grassMask = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] greenMaskForest = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] shallowWaterMask = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] shallow2deepMask = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] emptyMask = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] greenMaskTransE = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] waterMaskBrown2 = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] waterEdgeMask = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] waterMaskBrown2Edge = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] cornerMask = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] transCornerMask = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] shallow2deepMaskTrans = new Boolean[mapWidth+2][mapHeight+2];
		Boolean[][] shallow2deepMaskEdge = new Boolean[mapWidth+2][mapHeight+2];

		String[][] maskDir = new String[mapWidth+2][mapHeight+2];

		// This pass must set every element, border included, before the second pass reads any of
		// them. Boolean arrays start out as null, and unboxing a null in the conditions below
		// would throw.
		for (int x = -1; x < mapWidth + 1; x++) {
			for (int y = -1; y < mapHeight + 1; y++) {
				emptyMask[(x) + 1][(y) + 1] = false;
				grassMask[(x) + 1][(y) + 1] = false;
				greenMaskForest[(x) + 1][(y) + 1] = false;
				brownMaskEdge[(x) + 1][(y) + 1] = false;
				shallowWaterMask[(x) + 1][(y) + 1] = false;
				shallow2deepMask[(x) + 1][(y) + 1] = false;
				greenMaskTransE[(x) + 1][(y) + 1] = false;
				waterMaskBrown2[(x) + 1][(y) + 1] = false;
				waterEdgeMask[(x) + 1][(y) + 1] = false;
				waterMaskBrown2Edge[(x) + 1][(y) + 1] = false;
				cornerMask[(x) + 1][(y) + 1] = false;
				transCornerMask[(x) + 1][(y) + 1] = false;
				shallow2deepMaskTrans[(x) + 1][(y) + 1] = false;
				shallow2deepMaskEdge[(x) + 1][(y) + 1] = false;

				maskDir[(x) + 1][(y) + 1] = "";

				if (x == -1 || x == mapWidth || y == -1 || y == mapHeight) {
					// Treat borders as water
					emptyMask[(x) + 1][(y) + 1] = true;
					waterMaskBrown2Edge[(x) + 1][(y) + 1] = true;
				} else {
					// The branches are tried in order and only the first match counts, so the
					// swamp and water_pool checks must stay ahead of the plainer colour and type
					// tests.
					if(isGroundEmpty(x, y)) {
						emptyMask[(x) + 1][(y) + 1] = true;
						waterMaskBrown2Edge[(x) + 1][(y) + 1] = true;
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor) && getCellTileType(mapLayerGround, x, y).startsWith("swamp")) {
						grassMask[(x) + 1][(y) + 1] = true;
						greenMaskForest[(x) + 1][(y) + 1] = true;
						shallow2deepMaskEdge[(x) + 1][(y) + 1] = true;
					} else if (getCellTileType(mapLayerGround, x, y).startsWith("water_pool")) {
						grassMask[(x) + 1][(y) + 1] = true;
						shallow2deepMaskEdge[(x) + 1][(y) + 1] = true;
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor) && getCellTileType(mapLayerGround, x, y).equals("ground")) {
						grassMask[(x) + 1][(y) + 1] = true;
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor) && getCellTileType(mapLayerGround, x, y).equals("path")) {
						grassMask[(x) + 1][(y) + 1] = true;
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor) && getCellTileType(mapLayerGround, x, y).equals("ground")) {
						brownMaskEdge[x + 1][y + 1] = true;
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor) && getCellTileSet(mapLayerGround, x, y).equals("ground_tiles") && (getCellTileType(mapLayerGround, x, y).equals("corner") || getCellTileType(mapLayerGround, x, y).equals("edge") || getCellTileType(mapLayerGround, x, y).equals("area"))) {
						brownMaskEdge[x + 1][y + 1] = true;
						waterMaskBrown2[x + 1][y + 1] = true;
						shallow2deepMaskEdge[(x) + 1][(y) + 1] = true;
						maskDir[(x) + 1][(y) + 1] = getCellTileDirRev(mapLayerGround, x, y);
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor) && getCellTileSet(mapLayerGround, x, y).equals("ground_tiles") && (getCellTileType(mapLayerGround, x, y).equals("corner") || getCellTileType(mapLayerGround, x, y).equals("edge") || getCellTileType(mapLayerGround, x, y).equals("area"))) {
						grassMask[x + 1][y + 1] = true;
						waterMaskBrown2[x + 1][y + 1] = true;
						shallow2deepMaskEdge[(x) + 1][(y) + 1] = true;
						maskDir[(x) + 1][(y) + 1] = getCellTileDirRev(mapLayerGround, x, y);
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor) && getCellTileType(mapLayerGround, x, y).equals("path")) {
						brownMaskEdge[(x) + 1][(y) + 1] = true;
					} else if (getCellTileWeather(mapLayerGround, x, y).contains("trans") && getCellTileType(mapLayerGround, x, y).equals("ground")) {
						greenMaskTransE[(x) + 1][(y) + 1] = true;
						if (getCellTileWeather(mapLayerGround, x, y).contains("Rev")) {
							maskDir[(x) + 1][(y) + 1] = getCellTileDirRev(mapLayerGround, x, y);
							cornerMask[(x) + 1][(y) + 1] = true;
						} else {
							maskDir[(x) + 1][(y) + 1] = getCellTileDir(mapLayerGround, x, y);
							transCornerMask[(x) + 1][(y) + 1] = true;
						}

					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor) && (getCellTileType(mapLayerGround, x, y).equals("water") || getCellTileType(mapLayerGround, x, y).equals("water_blocked"))) {
						shallowWaterMask[(x) + 1][(y) + 1] = true;
						waterMaskBrown2Edge[(x) + 1][(y) + 1] = true;
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor) && getCellTileType(mapLayerGround, x, y).equals("corner") && getCellTileSet(mapLayerGround, x, y).equals("water_tiles")) {
						shallowWaterMask[(x) + 1][(y) + 1] = true;
						waterEdgeMask[(x) + 1][(y) + 1] = true;
						cornerMask[(x) + 1][(y) + 1] = true;
						maskDir[(x) + 1][(y) + 1] = getCellTileDir(mapLayerGround, x, y);
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor) && getCellTileType(mapLayerGround, x, y).equals("edge") && getCellTileSet(mapLayerGround, x, y).equals("water_tiles")) {
						shallowWaterMask[(x) + 1][(y) + 1] = true;
						waterEdgeMask[(x) + 1][(y) + 1] = true;
						maskDir[(x) + 1][(y) + 1] = getCellTileDir(mapLayerGround, x, y);
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor) && getCellTileType(mapLayerGround, x, y).equals("deep_trans")) {
						// A deep_trans cell is counted as empty. It adds to emptyEnclosed for its
						// neighbours and is kept out of both deep-water fill blocks.
						shallow2deepMask[(x) + 1][(y) + 1] = true;
						emptyMask[(x) + 1][(y) + 1] = true;
						shallow2deepMaskTrans[(x) + 1][(y) + 1] = true;
						maskDir[(x) + 1][(y) + 1] = getCellTileDirRev(mapLayerGround, x, y);
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor) && getCellTileType(mapLayerGround, x, y).equals("water_deep")) {
						shallow2deepMask[(x) + 1][(y) + 1] = true;
						waterMaskBrown2Edge[(x) + 1][(y) + 1] = true;
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor) && getCellTileType(mapLayerGround, x, y).equals("deep_corner")) {
						shallow2deepMask[(x) + 1][(y) + 1] = true;
						cornerMask[(x) + 1][(y) + 1] = true;
						maskDir[(x) + 1][(y) + 1] = getCellTileDirRev(mapLayerGround, x, y);
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor) && getCellTileType(mapLayerGround, x, y).equals("deep_edge")) {
						shallow2deepMask[(x) + 1][(y) + 1] = true;
						maskDir[(x) + 1][(y) + 1] = getCellTileDirRev(mapLayerGround, x, y);
					} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor) && getCellTileType(mapLayerGround, x, y).equals("shallow_trans")) {
						shallow2deepMask[(x) + 1][(y) + 1] = true;
						shallow2deepMaskTrans[(x) + 1][(y) + 1] = true;
						maskDir[(x) + 1][(y) + 1] = getCellTileDir(mapLayerGround, x, y);
					}

				}
				// Every grass or brown cell ends up in waterMaskBrown2, which is what the
				// corner-transition pass tests.
				if ((grassMask[(x) + 1][(y) + 1]) || (brownMaskEdge[(x) + 1][(y) + 1])) {
					waterMaskBrown2[(x) + 1][(y) + 1] = true; // grass mask for shoreline processing
				}
			}
		}

		Boolean blockEdit = false;

		String tile;

		// The scan runs up each column before moving east, and the masks are rewritten in place. A
		// cell therefore already sees the updated state of its west and south neighbours, but the
		// original state of its east and north ones.
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {

				//Cell position reference
				int cx = x + 1;
				int cy = y + 1;
				// cyu1 is the cell at y+1 and is treated as north, and cyd1 at y-1 as south. In
				// the same way, cxu1 is east and cxd1 is west. The direction letters built below
				// follow this mapping.
				int cyu1 = y + 2;
				int cyd1 = y;

				int cxu1 = x + 2;
				int cxd1 = x;

				// All neighbour counts are taken before this cell is modified, so changes made to
				// the cell later in this iteration do not feed back into them.
				int emptyEnclosed = 0;
				if (emptyMask[cx][cyu1]) {
					emptyEnclosed++;
				}
				if (emptyMask[cx][cyd1]) {
					emptyEnclosed++;
				}
				if (emptyMask[cxu1][cy]) {
					emptyEnclosed++;
				}
				if (emptyMask[cxd1][cy]) {
					emptyEnclosed++;
				}

				if (emptyMask[cx][cyu1]) {
					waterMaskBrown2Edge[cx][cyu1].booleanValue();
				}
				if (emptyMask[cx][cyd1]) {
					waterMaskBrown2Edge[cx][cyd1].booleanValue();
				}
				if (emptyMask[cxu1][cy]) {
					waterMaskBrown2Edge[cxu1][cy].booleanValue();
				}
				if (emptyMask[cxd1][cy]) {
					waterMaskBrown2Edge[cxd1][cy].booleanValue();
				}

				int deepWaterEnclosed = 0;
				if (shallow2deepMask[cx][cyu1] && waterMaskBrown2Edge[cx][cyu1]) {
					deepWaterEnclosed++;
				}
				if (shallow2deepMask[cx][cyd1] && waterMaskBrown2Edge[cx][cyd1]) {
					deepWaterEnclosed++;
				}
				if (shallow2deepMask[cxu1][cy] && waterMaskBrown2Edge[cxu1][cy]) {
					deepWaterEnclosed++;
				}
				if (shallow2deepMask[cxd1][cy] && waterMaskBrown2Edge[cxd1][cy]) {
					deepWaterEnclosed++;
				}

				if (emptyMask[cx][cyu1]) {
					shallow2deepMaskTrans[cx][cyu1].booleanValue();
				}
				if (emptyMask[cx][cyd1]) {
					shallow2deepMaskTrans[cx][cyd1].booleanValue();
				}
				if (emptyMask[cxu1][cy]) {
					shallow2deepMaskTrans[cxu1][cy].booleanValue();
				}
				if (emptyMask[cxd1][cy]) {
					shallow2deepMaskTrans[cxd1][cy].booleanValue();
				}

				int deepGreenCount = 0;
				if (shallow2deepMask[cx][cyu1]) {
					deepGreenCount++;
				}
				if (shallow2deepMask[cx][cyd1]) {
					deepGreenCount++;
				}
				if (shallow2deepMask[cxu1][cy]) {
					deepGreenCount++;
				}
				if (shallow2deepMask[cxd1][cy]) {
					deepGreenCount++;
				}

				int solidWaterEnclosed = 0;
				if (waterMaskBrown2Edge[cx][cyu1]) {
					solidWaterEnclosed++;
				}
				if (waterMaskBrown2Edge[cx][cyd1]) {
					solidWaterEnclosed++;
				}
				if (waterMaskBrown2Edge[cxu1][cy]) {
					solidWaterEnclosed++;
				}
				if (waterMaskBrown2Edge[cxd1][cy]) {
					solidWaterEnclosed++;
				}

				int connectedGrassEnclosed = 0;
				if (shallow2deepMaskEdge[cx][cyu1] && grassMask[cx][cyu1]) {
					connectedGrassEnclosed++;
				}
				if (shallow2deepMaskEdge[cx][cyd1] && grassMask[cx][cyd1]) {
					connectedGrassEnclosed++;
				}
				if (shallow2deepMaskEdge[cxu1][cy] && grassMask[cxu1][cy]) {
					connectedGrassEnclosed++;
				}
				if (shallow2deepMaskEdge[cxd1][cy] && grassMask[cxd1][cy]) {
					connectedGrassEnclosed++;
				}

				int shallowWaterEnclosed = 0;
				if (shallowWaterMask[cx][cyu1]) {
					shallowWaterEnclosed++;
				}
				if (shallowWaterMask[cx][cyd1]) {
					shallowWaterEnclosed++;
				}
				if (shallowWaterMask[cxu1][cy]) {
					shallowWaterEnclosed++;
				}
				if (shallowWaterMask[cxd1][cy]) {
					shallowWaterEnclosed++;
				}

				int brownEnclosed = 0;
				if (brownMaskEdge[cx][cyu1]) {
					brownEnclosed++;
				}
				if (brownMaskEdge[cx][cyd1]) {
					brownEnclosed++;
				}
				if (brownMaskEdge[cxu1][cy]) {
					brownEnclosed++;
				}
				if (brownMaskEdge[cxd1][cy]) {
					brownEnclosed++;
				}

				int grassEnclosed = 0;
				if (grassMask[cx][cyu1]) {
					grassEnclosed++;
				}
				if (grassMask[cx][cyd1]) {
					grassEnclosed++;
				}
				if (grassMask[cxu1][cy]) {
					grassEnclosed++;
				}
				if (grassMask[cxd1][cy]) {
					grassEnclosed++;
				}

				int transEnclosed = 0;
				if (greenMaskTransE[cx][cyu1]) {
					transEnclosed++;
				}
				if (greenMaskTransE[cx][cyd1]) {
					transEnclosed++;
				}
				if (greenMaskTransE[cxu1][cy]) {
					transEnclosed++;
				}
				if (greenMaskTransE[cxd1][cy]) {
					transEnclosed++;
				}

				waterMaskBrown2[cxu1][cyu1].booleanValue();
				waterMaskBrown2[cxd1][cyd1].booleanValue();
				waterMaskBrown2[cxu1][cyd1].booleanValue();
				waterMaskBrown2[cxd1][cyu1].booleanValue();
				waterEdgeMask[cx][cyu1].booleanValue();
				waterEdgeMask[cx][cyd1].booleanValue();
				waterEdgeMask[cxu1][cy].booleanValue();
				waterEdgeMask[cxd1][cy].booleanValue();

				// A neighbour can sit in more than one of these masks, for example grass together
				// with a transition after a brown cell is converted. That makes the range 0 to 12.
				// It is only compared with zero below.
				int landEnclosed = brownEnclosed + grassEnclosed + transEnclosed;

				tile = getCellTileType(mapLayerGround, x, y);
				// Rocky, blocked, path, bridge and swamp tiles are never rewritten by this pass.
				Boolean noConvert = false;
				if (tile.contains("rocky_ground")) {
					noConvert = true;
				}
				if (tile.contains("water_blocked")) {
					noConvert = true;
				}

				if (tile.contains("ground_blocked")) {
					noConvert = true;
				}

				if (tile.equals("path")) {
					noConvert = true;
				}

				if (tile.contains("bridge")) {
					noConvert = true;
				}

				if (tile.startsWith("swamp")) {
					noConvert = true;
				}

				if (!noConvert) {

					//Switch unconnected grass to sand or a sand transition facing the neighbouring sand/water edges
					if (grassMask[cx][cy] && !shallow2deepMaskEdge[cx][cy]) {

						// The letters are always appended in the order n, s, e, w. Corner checks
						// therefore only need "nw", "ne", "sw" and "se". For example, sand to the
						// north and to the west gives "nw".
						String dirsToReplaceDirtWaterTile = "";
						if (waterEdgeMask[cx][cyu1] || brownMaskEdge[cx][cyu1] || (greenMaskTransE[cx][cyu1] && maskDir[cx][cyu1].contains("s"))) {
							dirsToReplaceDirtWaterTile = dirsToReplaceDirtWaterTile + "n";
						}

						if (waterEdgeMask[cx][cyd1] || brownMaskEdge[cx][cyd1] || (greenMaskTransE[cx][cyd1] && maskDir[cx][cyd1].contains("n"))) {
							dirsToReplaceDirtWaterTile = dirsToReplaceDirtWaterTile + "s";
						}

						if (waterEdgeMask[cxu1][cy] || brownMaskEdge[cxu1][cy] || (greenMaskTransE[cxu1][cy] && maskDir[cxu1][cy].contains("w"))) {
							dirsToReplaceDirtWaterTile = dirsToReplaceDirtWaterTile + "e";
						}

						if (waterEdgeMask[cxd1][cy] || brownMaskEdge[cxd1][cy] || (greenMaskTransE[cxd1][cy] && maskDir[cxd1][cy].contains("e"))) {
							dirsToReplaceDirtWaterTile = dirsToReplaceDirtWaterTile + "w";
						}

						int tileIndex = 0;

						// Three or four sides, or two opposite sides ("ns", "ew"), have no single
						// transition tile that fits, so the cell becomes plain sand. In that case
						// it is marked brown and its direction is cleared.
						if ((dirsToReplaceDirtWaterTile.length() > 2) || ((dirsToReplaceDirtWaterTile.equals("ns")) || dirsToReplaceDirtWaterTile.equals("ew"))) // use sand
						{
							tileIndex = library.getRandomChoiceInt(sandyTiles);
							maskDir[cx][cy] = "";
							brownMaskEdge[cx][cy] = true;
							greenMaskTransE[cx][cy] = false;
						} else if (dirsToReplaceDirtWaterTile.equals("nw")) {
							tileIndex = library.getRandomChoiceInt(sandyNW);
							greenMaskTransE[cx][cy] = true;
							maskDir[cx][cy] = dirsToReplaceDirtWaterTile;
							transCornerMask[cx][cy] = true;
						} else if (dirsToReplaceDirtWaterTile.equals("ne")) {
							tileIndex = library.getRandomChoiceInt(sandyNE);
							greenMaskTransE[cx][cy] = true;
							maskDir[cx][cy] = dirsToReplaceDirtWaterTile;
							transCornerMask[cx][cy] = true;
						} else if (dirsToReplaceDirtWaterTile.equals("sw")) {
							tileIndex = library.getRandomChoiceInt(sandySW);
							greenMaskTransE[cx][cy] = true;
							maskDir[cx][cy] = dirsToReplaceDirtWaterTile;
							transCornerMask[cx][cy] = true;
						} else if (dirsToReplaceDirtWaterTile.equals("se")) {
							tileIndex = library.getRandomChoiceInt(sandySE);
							greenMaskTransE[cx][cy] = true;
							maskDir[cx][cy] = dirsToReplaceDirtWaterTile;
							transCornerMask[cx][cy] = true;
						} else if (dirsToReplaceDirtWaterTile.equals("n")) {
							tileIndex = library.getRandomChoiceInt(sandyN);
							greenMaskTransE[cx][cy] = true;
							maskDir[cx][cy] = dirsToReplaceDirtWaterTile;
						} else if (dirsToReplaceDirtWaterTile.equals("s")) {
							tileIndex = library.getRandomChoiceInt(sandyS);
							greenMaskTransE[cx][cy] = true;
							maskDir[cx][cy] = dirsToReplaceDirtWaterTile;
						} else if (dirsToReplaceDirtWaterTile.equals("e")) {
							tileIndex = library.getRandomChoiceInt(sandyE);
							greenMaskTransE[cx][cy] = true;
							maskDir[cx][cy] = dirsToReplaceDirtWaterTile;
						} else if (dirsToReplaceDirtWaterTile.equals("w")) {
							tileIndex = library.getRandomChoiceInt(sandyW);
							greenMaskTransE[cx][cy] = true;
							maskDir[cx][cy] = dirsToReplaceDirtWaterTile;
						}

						// A result of 0 is treated as "no tile chosen", and the cell keeps its
						// current tile and masks.
						if (tileIndex != 0) {
							setCellTile(mapLayerGround, tileIndex, x, y, false);
							grassMask[cx][cy] = false;
							blockEdit = true;
						}
					}

					//Switch unconnected sand next to connected grass to grass or a reversed sand transition
					if (brownMaskEdge[cx][cy] && !shallow2deepMaskEdge[cx][cy] && connectedGrassEnclosed > 0) {
						String dirsToReplaceBrownEdge = "";

						// A neighbour counts as grass if it is grass and not brown, or if it is a
						// transition that does not face back toward this cell.
						if ((grassMask[cx][cyu1] && !brownMaskEdge[cx][cyu1]) || (greenMaskTransE[cx][cyu1] && (!maskDir[cx][cyu1].equals("s")))) { // Check if most is grass above me.
							dirsToReplaceBrownEdge = dirsToReplaceBrownEdge + "n";
						}
						if ((grassMask[cx][cyd1] && !brownMaskEdge[cx][cyd1]) || (greenMaskTransE[cx][cyd1] && (!maskDir[cx][cyd1].equals("n")))) { // Check if most is grass below me.
							dirsToReplaceBrownEdge = dirsToReplaceBrownEdge + "s";
						}
						if ((grassMask[cxu1][cy] && !brownMaskEdge[cxu1][cy]) || (greenMaskTransE[cxu1][cy] && (!maskDir[cxu1][cy].equals("w")))) { // Check if most is grass to right of me.
							dirsToReplaceBrownEdge = dirsToReplaceBrownEdge + "e";
						}
						if ((grassMask[cxd1][cy] && !brownMaskEdge[cxd1][cy]) || (greenMaskTransE[cxd1][cy] && (!maskDir[cxd1][cy].equals("e")))) { // Check if most is grass to left of me.
							dirsToReplaceBrownEdge = dirsToReplaceBrownEdge + "w";
						}

						int tileIndex = 0;

						Boolean forcePlacement = false;

						// As with sand, three or more sides or an opposite pair turn the cell into
						// plain grass. forcePlacement then clears its brown and transition flags
						// below.
						if ((dirsToReplaceBrownEdge.length() > 2) || ((dirsToReplaceBrownEdge.equals("ns")) || dirsToReplaceBrownEdge.equals("ew"))) { // use grass
							tileIndex = library.getRandomChoiceInt(grassTiles);
							maskDir[cx][cy] = "";
							forcePlacement = true;

						} else if (dirsToReplaceBrownEdge.equals("nw")) {
							tileIndex = library.getRandomChoiceInt(sandyRevNW);
							maskDir[cx][cy] = dirsToReplaceBrownEdge;
							transCornerMask[cx][cy] = true;
						} else if (dirsToReplaceBrownEdge.equals("ne")) {
							tileIndex = library.getRandomChoiceInt(sandyRevNE);
							maskDir[cx][cy] = dirsToReplaceBrownEdge;
							transCornerMask[cx][cy] = true;
						} else if (dirsToReplaceBrownEdge.equals("sw")) {
							tileIndex = library.getRandomChoiceInt(sandyRevSW);
							maskDir[cx][cy] = dirsToReplaceBrownEdge;
							transCornerMask[cx][cy] = true;
						} else if (dirsToReplaceBrownEdge.equals("se")) {
							tileIndex = library.getRandomChoiceInt(sandyRevSE);
							maskDir[cx][cy] = dirsToReplaceBrownEdge;
							transCornerMask[cx][cy] = true;
						} else if (dirsToReplaceBrownEdge.equals("n")) {
							// A single grass side uses the opposite-facing normal transition:
							// grass to the north picks sandyS, and grass to the east picks sandyW.
							tileIndex = library.getRandomChoiceInt(sandyS);
							maskDir[cx][cy] = dirsToReplaceBrownEdge;
						} else if (dirsToReplaceBrownEdge.equals("s")) {
							tileIndex = library.getRandomChoiceInt(sandyN);
							maskDir[cx][cy] = dirsToReplaceBrownEdge;
						} else if (dirsToReplaceBrownEdge.equals("e")) {
							tileIndex = library.getRandomChoiceInt(sandyW);
							maskDir[cx][cy] = dirsToReplaceBrownEdge;
						} else if (dirsToReplaceBrownEdge.equals("w")) {
							tileIndex = library.getRandomChoiceInt(sandyE);
							maskDir[cx][cy] = dirsToReplaceBrownEdge;
						}


						if (tileIndex != 0) {
							setCellTile(mapLayerGround, tileIndex, x, y, false);
							// Every placement here marks the cell as grass. Transition pieces also
							// keep greenMaskTransE; a full grass tile has it cleared again just
							// below.
							greenMaskTransE[cx][cy] = true;
							if (forcePlacement) {
								brownMaskEdge[cx][cy] = false;
								greenMaskTransE[cx][cy] = false;
							}
							grassMask[cx][cy] = true;

							blockEdit = true;
						}
					}

					//Place corner transition pieces between two neighbouring transitions
					if (waterMaskBrown2[cx][cy]) {

						int tileIndex;

						// The first four cases join two plain transitions and require that neither
						// neighbour is already a corner or a transition corner. The last four only
						// exclude cornerMask, so they can join onto existing transition corners
						// using reversed pieces.
						if (greenMaskTransE[cx][cyu1] && maskDir[cx][cyu1].contains("e") && !cornerMask[cx][cyu1] && !transCornerMask[cx][cyu1]
								&& greenMaskTransE[cxd1][cy] && maskDir[cxd1][cy].contains("s") && !cornerMask[cxd1][cy] && !transCornerMask[cxd1][cy]) {
							tileIndex = library.getRandomChoiceInt(sandySE);
							maskDir[cx][cy] = "se";
							grassMask[cx][cy] = false;
							greenMaskTransE[cx][cy] = true;
							transCornerMask[cx][cy] = true;
						} else if (greenMaskTransE[cx][cyd1] && maskDir[cx][cyd1].contains("e") && !cornerMask[cx][cyd1] && !transCornerMask[cx][cyd1]
								&& greenMaskTransE[cxd1][cy] && maskDir[cxd1][cy].contains("n") && !cornerMask[cxd1][cy] && !transCornerMask[cxd1][cy]) {
							tileIndex = library.getRandomChoiceInt(sandyNE);
							maskDir[cx][cy] = "ne";
							grassMask[cx][cy] = false;
							greenMaskTransE[cx][cy] = true;
							transCornerMask[cx][cy] = true;
						} else if (greenMaskTransE[cx][cyu1] && maskDir[cx][cyu1].contains("w") && !cornerMask[cx][cyu1] && !transCornerMask[cx][cyu1]
								&& greenMaskTransE[cxu1][cyd1] && maskDir[cxu1][cyd1].contains("s") && !cornerMask[cxu1][cyd1] && !transCornerMask[cxu1][cyd1]) {
							tileIndex = library.getRandomChoiceInt(sandySW);
							maskDir[cx][cy] = "sw";
							grassMask[cx][cy] = false;
							greenMaskTransE[cx][cy] = true;
							transCornerMask[cx][cy] = true;
						} else if (greenMaskTransE[cx][cyd1] && maskDir[cx][cyd1].contains("w") && !cornerMask[cx][cyd1] && !transCornerMask[cx][cyd1]
								&& greenMaskTransE[cxu1][cy] && maskDir[cxu1][cy].contains("n") && !cornerMask[cxu1][cy] && !transCornerMask[cxu1][cy]) {
							tileIndex = library.getRandomChoiceInt(sandyNW);
							maskDir[cx][cy] = "nw";
							grassMask[cx][cy] = false;
							greenMaskTransE[cx][cy] = true;
							transCornerMask[cx][cy] = true;
						} else if (greenMaskTransE[cx][cyu1] && maskDir[cx][cyu1].contains("w") && !cornerMask[cx][cyu1]
								&& greenMaskTransE[cxd1][cy] && maskDir[cxd1][cy].contains("n") && !cornerMask[cxd1][cy]) {
							tileIndex = library.getRandomChoiceInt(sandyRevSE);
							// In the reversed cases the stored direction is the opposite of the
							// tile set's name: sandyRevSE records "nw".
							maskDir[cx][cy] = "nw";
							grassMask[cx][cy] = false;
							greenMaskTransE[cx][cy] = true;
							cornerMask[cx][cy] = true;
						} else if (greenMaskTransE[cx][cyd1] && maskDir[cx][cyd1].contains("w") && !cornerMask[cx][cyd1]
								&& greenMaskTransE[cxd1][cy] && maskDir[cxd1][cy].contains("s") && !cornerMask[cxd1][cy]) {
							tileIndex = library.getRandomChoiceInt(sandyRevNE);
							maskDir[cx][cy] = "sw";
							grassMask[cx][cy] = false;
							greenMaskTransE[cx][cy] = true;
							cornerMask[cx][cy] = true;
						} else if (greenMaskTransE[cx][cyu1] && maskDir[cx][cyu1].contains("e") && !cornerMask[cx][cyu1]
								&& greenMaskTransE[cxu1][cy] && maskDir[cxu1][cy].contains("n") && !cornerMask[cxu1][cy]) {
							tileIndex = library.getRandomChoiceInt(sandyRevSW);
							maskDir[cx][cy] = "ne";
							grassMask[cx][cy] = false;
							greenMaskTransE[cx][cy] = true;
							cornerMask[cx][cy] = true;
						} else if (greenMaskTransE[cx][cyd1] && maskDir[cx][cyd1].contains("e") && !cornerMask[cx][cyd1]
								&& greenMaskTransE[cxu1][cy] && maskDir[cxu1][cy].contains("s") && !cornerMask[cxu1][cy]) {
							tileIndex = library.getRandomChoiceInt(sandyRevNW);
							maskDir[cx][cy] = "se";
							grassMask[cx][cy] = false;
							greenMaskTransE[cx][cy] = true;
							cornerMask[cx][cy] = true;
						} else {
							tileIndex = 0;
						}

						if (tileIndex != 0) {
							setCellTile(mapLayerGround, tileIndex, x, y, false);
							grassMask[cx][cy] = false;
							blockEdit = true;
						}
					}

					// This is set only when a deep tile was placed in this cell. It gates the
					// edge, corner and shallow fallback steps below.
					Boolean placedDeepTrans = false;

					//Fill deep water next to shallow or open deep water
					if (shallow2deepMask[cx][cy] && !emptyMask[cx][cy] && !waterMaskBrown2Edge[cx][cy]
							&& !cornerMask[cx][cy] && shallowWaterEnclosed >= 1
							) {
						int tileIndex = 0;

						// Several directions may match. Each later match replaces tileIndex with a
						// fresh pick from the same deepWaterTiles set, so the result does not
						// depend on which direction matched.
						if (maskDir[cx][cy].contains("s")) {
							if (shallowWaterMask[cx][cyd1] && waterMaskBrown2Edge[cx][cyd1]) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
							if (shallow2deepMask[cx][cyd1] && (!maskDir[cx][cyd1].contains("n")) && (!waterMaskBrown2Edge[cx][cyd1]) && (!emptyMask[cx][cyd1])) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
						}

						if (maskDir[cx][cy].contains("n")) {
							if (shallowWaterMask[cx][cyu1] && waterMaskBrown2Edge[cx][cyu1]) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
							if (shallow2deepMask[cx][cyu1] && (!maskDir[cx][cyu1].contains("s")) && (!waterMaskBrown2Edge[cx][cyu1]) && (!emptyMask[cx][cyu1])) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
						}

						if (maskDir[cx][cy].contains("e")) {
							if (shallowWaterMask[cxu1][cy] && waterMaskBrown2Edge[cxu1][cy]) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
							if (shallow2deepMask[cxu1][cy] && (!maskDir[cxu1][cy].contains("w")) && (!waterMaskBrown2Edge[cxu1][cy]) && (!emptyMask[cxu1][cy])) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
						}

						if (maskDir[cx][cy].contains("w")) {
							if (shallowWaterMask[cxd1][cy] && waterMaskBrown2Edge[cxd1][cy]) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
							if (shallow2deepMask[cxd1][cy] && (!maskDir[cxd1][cy].contains("e")) && (!waterMaskBrown2Edge[cxd1][cy]) && (!emptyMask[cxd1][cy])) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
						}

						if (tileIndex != 0) {
							setCellTile(mapLayerGround, tileIndex, x, y, false);

							shallow2deepMask[cx][cy] = true;
							waterMaskBrown2Edge[cx][cy] = true;
							shallowWaterMask[cx][cy] = false;
							// Clearing shallow2deepMaskTrans stops the next block from filling the
							// same cell a second time.
							shallow2deepMaskTrans[cx][cy] = false;
							cornerMask[cx][cy] = false;

							blockEdit = true;

							placedDeepTrans = true;

						}
					}

					//Same fill for shallow-to-deep transition tiles
					if (shallow2deepMask[cx][cy] && shallow2deepMaskTrans[cx][cy] && !emptyMask[cx][cy]) {
						int tileIndex = 0;

						if (maskDir[cx][cy].contains("s")) {
							if (shallowWaterMask[cx][cyd1] && waterMaskBrown2Edge[cx][cyd1]) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
							if (shallow2deepMask[cx][cyd1] && (!maskDir[cx][cyd1].contains("n")) && (!waterMaskBrown2Edge[cx][cyd1]) && (!emptyMask[cx][cyd1])) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
						}

						if (maskDir[cx][cy].contains("n")) {
							if (shallowWaterMask[cx][cyu1] && waterMaskBrown2Edge[cx][cyu1]) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
							if (shallow2deepMask[cx][cyu1] && (!maskDir[cx][cyu1].contains("s")) && (!waterMaskBrown2Edge[cx][cyu1]) && (!emptyMask[cx][cyu1])) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
						}

						if (maskDir[cx][cy].contains("e")) {
							if (shallowWaterMask[cxu1][cy] && waterMaskBrown2Edge[cxu1][cy]) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
							if (shallow2deepMask[cxu1][cy] && (!maskDir[cxu1][cy].contains("w")) && (!waterMaskBrown2Edge[cxu1][cy]) && (!emptyMask[cxu1][cy])) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
						}

						if (maskDir[cx][cy].contains("w")) {
							if (shallowWaterMask[cxd1][cy] && waterMaskBrown2Edge[cxd1][cy]) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
							if (shallow2deepMask[cxd1][cy] && (!maskDir[cxd1][cy].contains("e")) && (!waterMaskBrown2Edge[cxd1][cy]) && (!emptyMask[cxd1][cy])) {
								tileIndex = library.getRandomChoiceInt(deepWaterTiles);
							}
						}

						if (tileIndex != 0) {
							setCellTile(mapLayerGround, tileIndex, x, y, false);

							shallow2deepMask[cx][cy] = true;
							waterMaskBrown2Edge[cx][cy] = true;
							shallowWaterMask[cx][cy] = false;
							shallow2deepMaskTrans[cx][cy] = false;
							cornerMask[cx][cy] = false;

							blockEdit = true;
							placedDeepTrans = true;
						}
					}

					if (placedDeepTrans) {
						Boolean placedDeepEdge = false;

						// The edge piece is only used when exactly one neighbour is solid deep
						// water and no neighbour is land of any kind.
						if (shallow2deepMask[cx][cy] && waterMaskBrown2Edge[cx][cy] && !emptyMask[cx][cy]
								&& deepWaterEnclosed == 1 && landEnclosed == 0) {
							int tileIndex;
							// North is checked first, then south, east and west. The stored
							// direction is the opposite of the edge tile's name.
							if (shallowWaterMask[cx][cyu1]) {
								tileIndex = library.getRandomChoiceInt(deepEdgeN);
								maskDir[cx][cy] = "s";
							} else if (shallowWaterMask[cx][cyd1]) {
								tileIndex = library.getRandomChoiceInt(deepEdgeS);
								maskDir[cx][cy] = "n";
							} else if (shallowWaterMask[cxu1][cy]) {
								tileIndex = library.getRandomChoiceInt(deepEdgeE);
								maskDir[cx][cy] = "w";
							} else if (shallowWaterMask[cxd1][cy]) {
								tileIndex = library.getRandomChoiceInt(deepEdgeW);
								maskDir[cx][cy] = "e";
							} else {
								tileIndex = 0;
							}

							if (tileIndex != 0) {
								setCellTile(mapLayerGround, tileIndex, x, y, false);
								// Clearing waterMaskBrown2Edge marks the cell as no longer open
								// water. Each later block requires that flag, so after this step
								// none of them can also fire.
								waterMaskBrown2Edge[cx][cy] = false;
								blockEdit = true;
								placedDeepEdge = true;
							}
						}

						// At least two neighbours must be deep-water cells of any kind for a
						// corner to be used.
						if (shallow2deepMask[cx][cy] && waterMaskBrown2Edge[cx][cy] && !emptyMask[cx][cy]
								&& deepGreenCount >= 2) {
							int tileIndex = 0;
							// A corner needs two perpendicular shallow neighbours, with north
							// taking priority over south. Shallow water on only one side, or on
							// two opposite sides, leaves tileIndex at 0.
							if (shallowWaterMask[cx][cyu1]) {
								if (shallowWaterMask[cxu1][cy]) {
									tileIndex = library.getRandomChoiceInt(deepCornerNE);
									maskDir[cx][cy] = "ne";
								} else if (shallowWaterMask[cxd1][cy]) {
									tileIndex = library.getRandomChoiceInt(deepCornerNW);
									maskDir[cx][cy] = "nw";
								}
							} else if (shallowWaterMask[cx][cyd1]) {
								if (shallowWaterMask[cxu1][cy]) {
									tileIndex = library.getRandomChoiceInt(deepCornerSE);
									maskDir[cx][cy] = "se";
								} else if (shallowWaterMask[cxd1][cy]) {
									tileIndex = library.getRandomChoiceInt(deepCornerSW);
									maskDir[cx][cy] = "sw";
								}
							}

							if (tileIndex != 0) {
								setCellTile(mapLayerGround, tileIndex, x, y, false);
								waterMaskBrown2Edge[cx][cy] = false;
								cornerMask[cx][cy] = true;
								blockEdit = true;
								placedDeepEdge = true;
							}
						}

						// This needs all four neighbours to be deep, at least one of them solid
						// water, and none of them empty.
						if (shallow2deepMask[cx][cy] && waterMaskBrown2Edge[cx][cy] && !emptyMask[cx][cy]
								&& deepGreenCount == 4 &&
								(solidWaterEnclosed >= 1 && emptyEnclosed == 0)) {
							int tileIndex = 0;
							// A neighbour qualifies if it is a non-solid, non-empty deep cell that
							// does not face back toward this cell, or if it does face back but is
							// a corner.
							if ((shallow2deepMask[cx][cyu1]) && (!waterMaskBrown2Edge[cx][cyu1]) && (!emptyMask[cx][cyu1])
									&& (!maskDir[cx][cyu1].contains("s") || (cornerMask[cx][cyu1] && maskDir[cx][cyu1].contains("s")))
							) {
								if ((shallow2deepMask[cxu1][cy])
										&& (!waterMaskBrown2Edge[cxu1][cy])
										&& (!emptyMask[cxu1][cy])
										&& (!maskDir[cxu1][cy].contains("w") || (cornerMask[cxu1][cy] && maskDir[cxu1][cy].contains("w")))
								) {
									tileIndex = library.getRandomChoiceInt(shallowTransSW);
									maskDir[cx][cy] = "sw";
								} else if ((shallow2deepMask[cxd1][cy])
										&& (!waterMaskBrown2Edge[cxd1][cy])
										&& (!emptyMask[cxd1][cy])
										&& (!maskDir[cxd1][cy].contains("e") || (cornerMask[cxd1][cy] && maskDir[cxd1][cy].contains("e")))
								) {
									tileIndex = library.getRandomChoiceInt(shallowTransSE);
									maskDir[cx][cy] = "se";
								}
							} else if ((shallow2deepMask[cx][cyd1])
									&& (!waterMaskBrown2Edge[cx][cyd1])
									&& (!emptyMask[cx][cyd1])
									&& (!maskDir[cx][cyd1].contains("n") || (cornerMask[cx][cyd1] && maskDir[cx][cyd1].contains("n")))
							) {
								if ((shallow2deepMask[cxu1][cy])
										&& (!waterMaskBrown2Edge[cxu1][cy])
										&& (!emptyMask[cxu1][cy])
										&& (!maskDir[cxu1][cy].contains("w") || (cornerMask[cxu1][cy] && maskDir[cxu1][cy].contains("w")))
								) {
									tileIndex = library.getRandomChoiceInt(shallowTransNW);
									maskDir[cx][cy] = "nw";
								} else if ((shallow2deepMask[cxd1][cy])
										&& (!waterMaskBrown2Edge[cxd1][cy])
										&& (!emptyMask[cxd1][cy])
										&& (!maskDir[cxd1][cy].contains("e") || (cornerMask[cxd1][cy] && maskDir[cxd1][cy].contains("e")))
								) {
									tileIndex = library.getRandomChoiceInt(shallowTransNE);
									maskDir[cx][cy] = "ne";
								}
							}

							if (tileIndex != 0) {
								setCellTile(mapLayerGround, tileIndex, x, y, false);
								waterMaskBrown2Edge[cx][cy] = false;
								blockEdit = true;
							}
						}
						// This runs whenever neither the edge block nor the corner block set
						// placedDeepEdge. It writes shallow water with no check on tileIndex and
						// resets the cell's deep flags to match.
						if (!placedDeepEdge) {
							// No deep edge fits here, fall back to shallow water
							int tileIndex = library.getRandomChoiceInt(shallowWaterTiles);
							setCellTile(mapLayerGround, tileIndex, x, y, false);
							shallowWaterMask[cx][cy] = true;
							waterMaskBrown2Edge[cx][cy] = true;
							shallow2deepMask[cx][cy] = false;
							shallow2deepMaskTrans[cx][cy] = false;
							cornerMask[cx][cy] = false;

							blockEdit = true;
						}
					}


				}
			}
		}

		// True if any cell was rewritten in this call, which lets a caller repeat the pass until
		// nothing changes.
		return blockEdit;
	}


}
