package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public class RandomMapGenerator {

	public int mapHeight;
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerSurface;
	public int mapWidth;
	private World world;
	private Library library;

	// Smooths the borders between voids, deep water, shallow water and land on the ground layer.
	// Returns true if any tile was replaced.
	public Boolean cleanUpBeaches(Boolean placeSurfaceTiles) {
		// Without a water perimeter, no cell is examined and the map is left as it is. Surface
		// tiles are written only when placeSurfaceTiles is true.
		if (!world.waterPerimeter) {
			return false;
		}
		Log.i("RandomMapGenerator", "   Cleaning up edges of voids, deeps and shallows", true);

		library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground", "", "", "", false);
		String sandyTiles = library.getMapTileIdChoices("ground_tiles", world.brownGroundColor, "ground", "", "", "",
				false);
		Log.i("RandomMapGenerator", "sandyTiles=" + sandyTiles);
		String sandyN = library.getMapTileIdChoices("ground_tiles", "trans", "ground", "n", "", "", false);
		library.getMapTileIdChoices("ground_tiles", "trans", "ground", "s", "", "", false);
		library.getMapTileIdChoices("ground_tiles", "trans", "ground", "e", "", "", false);
		library.getMapTileIdChoices("ground_tiles", "trans", "ground", "w", "", "", false);
		library.getMapTileIdChoices("ground_tiles", "trans", "ground", "ne", "", "", false);
		library.getMapTileIdChoices("ground_tiles", "trans", "ground", "se", "", "", false);
		library.getMapTileIdChoices("ground_tiles", "trans", "ground", "nw", "", "", false);
		library.getMapTileIdChoices("ground_tiles", "trans", "ground", "sw", "", "", false);
		library.getMapTileIdChoices("ground_tiles", "transRev", "ground", "sw", "", "", false);
		library.getMapTileIdChoices("ground_tiles", "transRev", "ground", "nw", "", "", false);
		library.getMapTileIdChoices("ground_tiles", "transRev", "ground", "se", "", "", false);
		library.getMapTileIdChoices("ground_tiles", "transRev", "ground", "ne", "", "", false);
		Log.i("RandomMapGenerator", "sandyN=" + sandyN);

		String deepWaterTiles = library.getMapTileIdChoices("water_tiles", world.groundColor, "water_deep", "", "", "",
				false);
		Log.i("RandomMapGenerator", "deepWaterTiles=" + deepWaterTiles);
		String deepTransNw = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans", "nw", "", "", false);
		String deepTransNe = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans", "ne", "", "", false);
		String deepTransSw = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans", "sw", "", "", false);
		String deepTransSe = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans", "se", "", "", false);
		String deepEdgeS = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_edge", "s", "", "", false);
		String deepEdgeW = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_edge", "w", "", "", false);
		String deepEdgeN = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_edge", "n", "", "", false);
		String deepEdgeE = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_edge", "e", "", "", false);
		String deepCornerSe = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_corner", "se", "", "", false);
		String deepCornerSw = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_corner", "sw", "", "", false);
		String deepCornerNe = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_corner", "ne", "", "", false);
		String deepCornerNw = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_corner", "nw", "", "", false);
		String shallowTransSe = library.getMapTileIdChoices("water_tiles", world.groundColor, "shallow_trans", "se", "", "",
				false);
		String shallowTransSw = library.getMapTileIdChoices("water_tiles", world.groundColor, "shallow_trans", "sw", "", "",
				false);
		String shallowTransNe = library.getMapTileIdChoices("water_tiles", world.groundColor, "shallow_trans", "ne", "", "",
				false);
		String shallowTransNw = library.getMapTileIdChoices("water_tiles", world.groundColor, "shallow_trans", "nw", "", "",
				false);
		String deepCornersNwSe = library.getMapTileIdChoices("water_tiles", world.groundColor, "corners_nw_se", "", "", "",
				false);
		String deepCornersNeSw = library.getMapTileIdChoices("water_tiles", world.groundColor, "corners_ne_sw", "", "", "",
				false);

		String shallowWaterTiles = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "water", "", "", "",
				false);
		Log.i("RandomMapGenerator", "shallowWaterTiles=" + shallowWaterTiles);
		String shallowEdgeE = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge", "e", "", "", false);
		String shallowEdgeW = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge", "w", "", "", false);
		String shallowEdgeN = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge", "n", "", "", false);
		String shallowEdgeS = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge", "s", "", "", false);
		String shallowEdgeNe = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge", "ne", "", "", false);
		String shallowEdgeNw = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge", "nw", "", "", false);
		String shallowEdgeSe = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge", "se", "", "", false);
		String shallowEdgeSw = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "edge", "sw", "", "", false);
		String shallowCornerSw = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "corner", "sw", "", "",
				false);
		String shallowCornerSe = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "corner", "se", "", "",
				false);
		String shallowCornerNw = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "corner", "nw", "", "",
				false);
		String shallowCornerNe = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "corner", "ne", "", "",
				false);
		String shallowCornersNwSe = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "corners_nw_se", "",
				"", "", false);
		String shallowCornersNeSw = library.getMapTileIdChoices("water_tiles", world.brownGroundColor, "corners_ne_sw", "",
				"", "", false);
		String bridgeEw = library.getMapTileIdChoices("cliff_tiles1", "", "bridge", "ew", "", "", false);
		String bridgeNw = library.getMapTileIdChoices("cliff_tiles1", "", "bridge", "nw", "", "", false);
		library.getMapTileIdChoices(world.waterTileSet, "", "water", "", "", "");

		// Per-cell flags with a one-cell border around the map; index [x + 1][y + 1] is map cell (x, y).
		Boolean[][] isSand = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isGrass = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isShallow = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isDeep = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isVoid = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isTrans = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isLand = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isShallowEdge = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isFull = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isCorner = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isOuter = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isTransition = new Boolean[mapWidth + 2][mapHeight + 2];
		Boolean[][] isCrossing = new Boolean[mapWidth + 2][mapHeight + 2];
		String[][] tileDir = new String[mapWidth + 2][mapHeight + 2];

		// Classify every cell; cells outside the map count as void.
		for (int x = -1; x < mapWidth + 1; x++) {
			for (int y = -1; y < mapHeight + 1; y++) {
				int col = x + 1;
				int row = y + 1;
				// The arrays hold Boolean objects and start out null. Every entry, border
				// included, is set here before any rule reads it; an entry left unset would throw
				// a NullPointerException when unboxed in a condition.
				isVoid[col][row] = false;
				isGrass[col][row] = false;
				isSand[col][row] = false;
				isShallow[col][row] = false;
				isDeep[col][row] = false;
				isTrans[col][row] = false;
				isLand[col][row] = false;
				isShallowEdge[col][row] = false;
				isFull[col][row] = false;
				isCorner[col][row] = false;
				isOuter[col][row] = false;
				isTransition[col][row] = false;
				tileDir[col][row] = "";
				isCrossing[col][row] = false;
				// Border entries fall through to the else below, which makes them void and full.
				// Cells on the map's edge therefore see void beyond it.
				if (x != -1 && x != mapWidth && y != -1 && y != mapHeight) {
					if (isGroundEmpty(x, y)) {
						isVoid[col][row] = true;
						isFull[col][row] = true;
					} else if (!getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor)
							|| !getCellTileType(mapLayerGround, x, y).equals("ground")) {
						if (getCellTileType(mapLayerGround, x, y).equals("bridge")) {
							isShallow[col][row] = true;
							isFull[col][row] = true;
							isCrossing[col][row] = true;
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor)
								&& getCellTileType(mapLayerGround, x, y).equals("path")) {
							isGrass[col][row] = true;
							isCrossing[col][row] = true;
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor)
								&& getCellTileType(mapLayerGround, x, y).equals("ground")) {
							isSand[col][row] = true;
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor)
								&& getCellTileType(mapLayerGround, x, y).equals("path")) {
							isSand[col][row] = true;
							isCrossing[col][row] = true;
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor)
								&& getCellTileSet(mapLayerGround, x, y).equals("ground_tiles")
								&& (getCellTileType(mapLayerGround, x, y).equals("corner")
								|| getCellTileType(mapLayerGround, x, y).equals("edge")
								|| getCellTileType(mapLayerGround, x, y).equals("area"))) {
							isSand[col][row] = true;
							isLand[col][row] = true;
							tileDir[col][row] = getCellTileDirRev(mapLayerGround, x, y);
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor)
								&& getCellTileSet(mapLayerGround, x, y).equals("ground_tiles")
								&& (getCellTileType(mapLayerGround, x, y).equals("corner")
								|| getCellTileType(mapLayerGround, x, y).equals("edge")
								|| getCellTileType(mapLayerGround, x, y).equals("area"))) {
							isGrass[col][row] = true;
							isLand[col][row] = true;
							tileDir[col][row] = getCellTileDirRev(mapLayerGround, x, y);
						} else if (getCellTileWeather(mapLayerGround, x, y).contains("trans")
								&& getCellTileType(mapLayerGround, x, y).equals("ground")) {
							isTrans[col][row] = true;
							if (getCellTileWeather(mapLayerGround, x, y).contains("Rev")) {
								tileDir[col][row] = getCellTileDirRev(mapLayerGround, x, y);
								isCorner[col][row] = true;
							} else {
								isOuter[col][row] = true;
								tileDir[col][row] = getCellTileDir(mapLayerGround, x, y);
							}
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor)
								&& (getCellTileType(mapLayerGround, x, y).equals("water")
								|| getCellTileType(mapLayerGround, x, y).equals("water_blocked"))) {
							isShallow[col][row] = true;
							isFull[col][row] = true;
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor)
								&& getCellTileType(mapLayerGround, x, y).equals("corner")
								&& getCellTileSet(mapLayerGround, x, y).equals("water_tiles")) {
							isShallow[col][row] = true;
							isShallowEdge[col][row] = true;
							isCorner[col][row] = true;
							tileDir[col][row] = getCellTileDir(mapLayerGround, x, y);
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor)
								&& getCellTileType(mapLayerGround, x, y).contains("corners_")
								&& getCellTileSet(mapLayerGround, x, y).equals("water_tiles")) {
							isShallow[col][row] = true;
							isShallowEdge[col][row] = true;
							tileDir[col][row] = getCellTileDir(mapLayerGround, x, y);
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.brownGroundColor)
								&& getCellTileType(mapLayerGround, x, y).equals("edge")
								&& getCellTileSet(mapLayerGround, x, y).equals("water_tiles")) {
							isShallow[col][row] = true;
							isShallowEdge[col][row] = true;
							tileDir[col][row] = getCellTileDir(mapLayerGround, x, y);
							// A two-letter direction marks a diagonal edge, which is flagged
							// outer.
							if (tileDir[col][row].length() == 2) {
								isOuter[col][row] = true;
							}
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor)
								&& getCellTileType(mapLayerGround, x, y).equals("deep_trans")) {
							// A deep transition is flagged both deep and void. Rules tell it apart
							// from full void by isFull and isTransition. Its tileDir names the
							// sides that face full void, the same convention the placing rules
							// below use.
							isDeep[col][row] = true;
							isVoid[col][row] = true;
							isTransition[col][row] = true;
							tileDir[col][row] = getCellTileDirRev(mapLayerGround, x, y);
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor)
								&& getCellTileType(mapLayerGround, x, y).equals("water_deep")) {
							isDeep[col][row] = true;
							isFull[col][row] = true;
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor)
								&& getCellTileType(mapLayerGround, x, y).equals("deep_corner")) {
							isDeep[col][row] = true;
							isCorner[col][row] = true;
							tileDir[col][row] = getCellTileDirRev(mapLayerGround, x, y);
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor)
								&& getCellTileType(mapLayerGround, x, y).equals("deep_edge")) {
							isDeep[col][row] = true;
							tileDir[col][row] = getCellTileDirRev(mapLayerGround, x, y);
						} else if (getCellTileWeather(mapLayerGround, x, y).equals(world.groundColor)
								&& getCellTileType(mapLayerGround, x, y).equals("shallow_trans")) {
							isDeep[col][row] = true;
							isTransition[col][row] = true;
							tileDir[col][row] = getCellTileDir(mapLayerGround, x, y);
						}
					} else {
						// Reached only for groundColor weather with the type "ground".
						isGrass[col][row] = true;
					}
				} else {
					isVoid[col][row] = true;
					isFull[col][row] = true;
				}
				// Grass, sand and trans cells all count as land, in addition to any flags set
				// above.
				if (isGrass[col][row] || isSand[col][row] || isTrans[col][row]) {
					isLand[col][row] = true;
				}
				if ((x >= 0 || x < mapWidth || y >= 0 || y < mapHeight)
						&& getCellTileType(mapLayerSurface, x, y).equals("bridge")) {
					isCrossing[col][row] = true;
				}
			}
		}

		// Flags are updated in place as tiles are replaced. Cells visited later in this scan
		// (higher x, or the same x and higher y) therefore see the new state of earlier cells.
		// Earlier cells have already been judged on the old state of later ones, so one call need
		// not leave the map settled, and the return value reports whether anything moved.
		Boolean changed = false;
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {
				int col = x + 1;
				int row = y + 1;
				// Neighbour indices into the padded arrays: east and west are col + 1 and col - 1,
				// north and south are row + 1 and row - 1, so north is the higher y. For map cell
				// (0, 0) this gives col 1, row 1, east 2, west 0, north 2 and south 0. West and
				// south then land on border entries, which are always void and full.
				int east = x + 2;
				int west = x;
				int north = y + 2;
				int south = y;

				// These counts are taken once per cell. Every rule below writes only this cell's
				// flags, never a neighbour's, so the counts stay valid through all the rules for
				// the cell. The rules run in order and each sees the flags left by the ones before
				// it. Several can fire in one visit, and the last tile written wins.
				int voidCount = isVoid[col][north] ? 1 : 0;
				if (isVoid[col][south]) {
					voidCount++;
				}
				if (isVoid[east][row]) {
					voidCount++;
				}
				if (isVoid[west][row]) {
					voidCount++;
				}
				int voidFullCount;
				if (isVoid[col][north] && isFull[col][north]) {
					voidFullCount = 1;
				} else {
					voidFullCount = 0;
				}
				if (isVoid[col][south] && isFull[col][south]) {
					voidFullCount++;
				}
				if (isVoid[east][row] && isFull[east][row]) {
					voidFullCount++;
				}
				if (isVoid[west][row] && isFull[west][row]) {
					voidFullCount++;
				}
				int voidTransitionCount;
				if (isVoid[col][north] && isTransition[col][north]) {
					voidTransitionCount = 1;
				} else {
					voidTransitionCount = 0;
				}
				if (isVoid[col][south] && isTransition[col][south]) {
					voidTransitionCount++;
				}
				if (isVoid[east][row] && isTransition[east][row]) {
					voidTransitionCount++;
				}
				if (isVoid[west][row] && isTransition[west][row]) {
					voidTransitionCount++;
				}
				int deepCount = isDeep[col][north] ? 1 : 0;
				if (isDeep[col][south]) {
					deepCount++;
				}
				if (isDeep[east][row]) {
					deepCount++;
				}
				if (isDeep[west][row]) {
					deepCount++;
				}
				int fullCount = isFull[col][north] ? 1 : 0;
				if (isFull[col][south]) {
					fullCount++;
				}
				if (isFull[east][row]) {
					fullCount++;
				}
				if (isFull[west][row]) {
					fullCount++;
				}
				int shallowCount = isShallow[col][north] ? 1 : 0;
				if (isShallow[col][south]) {
					shallowCount++;
				}
				if (isShallow[east][row]) {
					shallowCount++;
				}
				if (isShallow[west][row]) {
					shallowCount++;
				}
				int sandCount = isSand[col][north] ? 1 : 0;
				if (isSand[col][south]) {
					sandCount++;
				}
				if (isSand[east][row]) {
					sandCount++;
				}
				if (isSand[west][row]) {
					sandCount++;
				}
				int grassCount = isGrass[col][north] ? 1 : 0;
				if (isGrass[col][south]) {
					grassCount++;
				}
				if (isGrass[east][row]) {
					grassCount++;
				}
				if (isGrass[west][row]) {
					grassCount++;
				}
				int transCount = isTrans[col][north] ? 1 : 0;
				if (isTrans[col][south]) {
					transCount++;
				}
				if (isTrans[east][row]) {
					transCount++;
				}
				if (isTrans[west][row]) {
					transCount++;
				}
				int deepDiagonalCount = isDeep[east][north] ? 1 : 0;
				if (isDeep[west][south]) {
					deepDiagonalCount++;
				}
				if (isDeep[east][south]) {
					deepDiagonalCount++;
				}
				if (isDeep[west][north]) {
					deepDiagonalCount++;
				}
				int shallowEdgeCount = isShallowEdge[col][north] ? 1 : 0;
				if (isShallowEdge[col][south]) {
					shallowEdgeCount++;
				}
				if (isShallowEdge[east][row]) {
					shallowEdgeCount++;
				}
				if (isShallowEdge[west][row]) {
					shallowEdgeCount++;
				}
				// Sand, grass and trans cells are counted separately, so landCount can be at most
				// 4.
				int landCount = sandCount + grassCount + transCount;

				// Blocked ground and land edge tiles are never touched.
				Boolean locked = getCellTileType(mapLayerGround, x, y).contains("rocky_ground");
				if (getCellTileType(mapLayerGround, x, y).contains("water_blocked")) {
					locked = true;
				}
				if (getCellTileType(mapLayerGround, x, y).contains("ground_blocked")) {
					locked = true;
				}
				if (getCellTileSet(mapLayerGround, x, y).equals("ground_tiles")
						&& (getCellTileType(mapLayerGround, x, y).equals("area")
						|| getCellTileType(mapLayerGround, x, y).equals("corner")
						|| getCellTileType(mapLayerGround, x, y).equals("edge"))) {
					locked = true;
				}

				// Void between two deep neighbours at a right angle becomes a deep transition.
				if (!locked && isVoid[col][row] && isFull[col][row] && deepCount == 2) {
					int tileId = 0;
					if (isDeep[col][north] && !isVoid[col][north]) {
						if (isDeep[east][row] && !isVoid[east][row]) {
							tileId = library.getRandomChoiceInt(deepTransNe);
							// On a placed deep transition, tileDir names the void sides, which are
							// the letters opposite the tile's name. Deep water to the north and
							// east leaves void to the south and west, so the cell gets "sw".
							tileDir[col][row] = "sw";
						} else if (isDeep[west][row] && !isVoid[west][row]) {
							tileId = library.getRandomChoiceInt(deepTransNw);
							tileDir[col][row] = "se";
						}
					} else if (isDeep[col][south] && !isVoid[col][south]) {
						if (isDeep[east][row] && !isVoid[east][row]) {
							tileId = library.getRandomChoiceInt(deepTransSe);
							tileDir[col][row] = "nw";
						} else if (isDeep[west][row] && !isVoid[west][row]) {
							tileId = library.getRandomChoiceInt(deepTransSw);
							tileDir[col][row] = "ne";
						}
					}
					// tileId 0 means no pair of neighbours matched. The cell's tile and its full
					// and transition flags are then left as they were.
					if (tileId != 0) {
						setCellTile(mapLayerGround, tileId, x, y, false);
						isFull[col][row] = false;
						isTransition[col][row] = true;
						changed = true;
					}
				}

				// Deep water between two void neighbours at a right angle becomes a deep transition.
				if (!locked && isDeep[col][row] && isFull[col][row] && voidFullCount == 2) {
					int tileId = 0;
					if (isVoid[col][north] && isFull[col][north]) {
						if (isVoid[east][row] && isFull[east][row]) {
							tileId = library.getRandomChoiceInt(deepTransSw);
							tileDir[col][row] = "ne";
						} else if (isVoid[west][row] && isFull[west][row]) {
							tileId = library.getRandomChoiceInt(deepTransSe);
							tileDir[col][row] = "nw";
						}
					} else if (isVoid[col][south] && isFull[col][south]) {
						if (isVoid[east][row] && isFull[east][row]) {
							tileId = library.getRandomChoiceInt(deepTransNw);
							tileDir[col][row] = "se";
						} else if (isVoid[west][row] && isFull[west][row]) {
							tileId = library.getRandomChoiceInt(deepTransNe);
							tileDir[col][row] = "sw";
						}
					}
					// On success the cell is flagged deep and void at once, matching how a
					// deep_trans tile read from the map is classified.
					if (tileId != 0) {
						setCellTile(mapLayerGround, tileId, x, y, false);
						isVoid[col][row] = true;
						isDeep[col][row] = true;
						isFull[col][row] = false;
						isTransition[col][row] = true;
						changed = true;
					}
				}

				// Deep water squeezed between two opposite void transitions becomes void.
				if (!locked && isDeep[col][row] && isFull[col][row] && voidTransitionCount == 2) {
					boolean enclosed;
					// If the north neighbour qualifies, only the north–south pair is tried. The
					// east–west pair is checked only when the north neighbour does not qualify.
					if (isTransition[col][north] && isVoid[col][north] && tileDir[col][north].contains("s")) {
						enclosed = isTransition[col][south] && isVoid[col][south] && tileDir[col][south].contains("n");
					} else {
						enclosed = isTransition[east][row] && isVoid[east][row] && tileDir[east][row].contains("w")
								&& isTransition[west][row] && isVoid[west][row] && tileDir[west][row].contains("e");
					}
					if (enclosed) {
						setCellTile(mapLayerGround, 515, x, y, false);
						isVoid[col][row] = true;
						isDeep[col][row] = false;
						isFull[col][row] = true;
						isTransition[col][row] = false;
						isCorner[col][row] = false;
						tileDir[col][row] = "";
						changed = true;
					}
				}

				// Void squeezed between two opposite void transitions becomes deep water.
				if (!locked && isVoid[col][row] && isFull[col][row] && voidTransitionCount == 2) {
					int tileId;
					// As above, a qualifying north neighbour rules out the east–west test even
					// when the south one fails.
					if (isTransition[col][north] && isVoid[col][north] && tileDir[col][north].contains("s")) {
						if (isTransition[col][south] && isVoid[col][south] && tileDir[col][south].contains("n")) {
							tileId = library.getRandomChoiceInt(deepWaterTiles);
						} else {
							tileId = 0;
						}
					} else {
						if (isTransition[east][row] && isVoid[east][row] && tileDir[east][row].contains("w")
								&& isTransition[west][row] && isVoid[west][row] && tileDir[west][row].contains("e")) {
							tileId = library.getRandomChoiceInt(deepWaterTiles);
						} else {
							tileId = 0;
						}
					}
					if (tileId != 0) {
						setCellTile(mapLayerGround, tileId, x, y, false);
						isVoid[col][row] = false;
						isDeep[col][row] = true;
						isFull[col][row] = true;
						isTransition[col][row] = false;
						isCorner[col][row] = false;
						tileDir[col][row] = "";
						changed = true;
					}
				}

				// Deep water mostly surrounded by void becomes void.
				if (!locked && isDeep[col][row] && !isVoid[col][row] && !isTransition[col][row] && voidCount >= 3) {
					int openSides;
					// A void neighbour counts only if it is full void, or a transition whose void
					// side faces this cell. For example, the north neighbour's tileDir must
					// contain "s".
					if (isVoid[col][north] && (isFull[col][north]
							|| isTransition[col][north] && tileDir[col][north].contains("s"))) {
						openSides = 1;
					} else {
						openSides = 0;
					}
					if (isVoid[col][south] && (isFull[col][south]
							|| isTransition[col][south] && tileDir[col][south].contains("n"))) {
						openSides++;
					}
					if (isVoid[east][row] && (isFull[east][row]
							|| isTransition[east][row] && tileDir[east][row].contains("w"))) {
						openSides++;
					}
					if (isVoid[west][row] && (isFull[west][row]
							|| isTransition[west][row] && tileDir[west][row].contains("e"))) {
						openSides++;
					}
					// The cell keeps isDeep and isFull. Setting isVoid is what makes later rules
					// and neighbours treat it as void.
					if (openSides >= 3) {
						tileDir[col][row] = "";
						setCellTile(mapLayerGround, 515, x, y, false);
						isVoid[col][row] = true;
						changed = true;
					}
				}

				// Deep water next to void on two sides gets a transition tile, or becomes void.
				if (!locked && isDeep[col][row] && !isVoid[col][row] && !isTransition[col][row] && voidCount >= 2
						&& voidTransitionCount >= 1) {
					// 515 stays the tile when the void sides number three or more, or when they
					// lie opposite each other ("ns" or "ew"). In those cases the cell is only
					// flagged void. With one facing side, or with void neighbours that voidCount
					// counts but that do not face this cell, tileId becomes 0 and nothing changes.
					int tileId = 515;
					String voidDirs = "";
					int voidSides = 0;
					if (isVoid[col][north] && (isFull[col][north]
							|| isTransition[col][north] && tileDir[col][north].contains("s"))) {
						// Letters are appended in the order n, s, e, w, so a pair is always
						// spelled "ns", "ne", "nw", "se", "sw" or "ew". The string comparisons
						// below rely on that spelling.
						voidDirs = voidDirs + "n";
						voidSides = 1;
					}
					if (isVoid[col][south] && (isFull[col][south]
							|| isTransition[col][south] && tileDir[col][south].contains("n"))) {
						voidSides++;
						voidDirs = voidDirs + "s";
					}
					if (isVoid[east][row] && (isFull[east][row]
							|| isTransition[east][row] && tileDir[east][row].contains("w"))) {
						voidSides++;
						voidDirs = voidDirs + "e";
					}
					if (isVoid[west][row] && (isFull[west][row]
							|| isTransition[west][row] && tileDir[west][row].contains("e"))) {
						voidSides++;
						voidDirs = voidDirs + "w";
					}
					if (voidSides > 2) {
						tileDir[col][row] = "";
					} else if (!voidDirs.equals("ns") && !voidDirs.equals("ew")) {
						if (voidSides == 2) {
							if (voidDirs.equals("ne")) {
								tileId = library.getRandomChoiceInt(deepTransSw);
							} else if (voidDirs.equals("nw")) {
								tileId = library.getRandomChoiceInt(deepTransSe);
							} else if (voidDirs.equals("se")) {
								tileId = library.getRandomChoiceInt(deepTransNw);
							} else if (voidDirs.equals("sw")) {
								tileId = library.getRandomChoiceInt(deepTransNe);
							} else {
								voidDirs = "";
								tileId = 0;
							}
							tileDir[col][row] = voidDirs;
							if (!voidDirs.equals("")) {
								isFull[col][row] = false;
								isTransition[col][row] = true;
							}
						} else {
							tileId = 0;
						}
					} else {
						tileDir[col][row] = "";
					}
					if (tileId != 0) {
						setCellTile(mapLayerGround, tileId, x, y, false);
						isVoid[col][row] = true;
						changed = true;
					}
				}

				// Deep water with a single shallow neighbour and no land around gets a deep edge.
				if (!locked && isDeep[col][row] && isFull[col][row] && !isVoid[col][row] && shallowCount == 1
						&& landCount == 0) {
					int tileId = 0;
					// For a deep edge, tileDir names the side away from the single shallow
					// neighbour. Shallow water to the north gives "s".
					if (isShallow[col][north]) {
						tileId = library.getRandomChoiceInt(deepEdgeN);
						tileDir[col][row] = "s";
					} else if (isShallow[col][south]) {
						tileId = library.getRandomChoiceInt(deepEdgeS);
						tileDir[col][row] = "n";
					} else if (isShallow[east][row]) {
						tileId = library.getRandomChoiceInt(deepEdgeE);
						tileDir[col][row] = "w";
					} else if (isShallow[west][row]) {
						tileId = library.getRandomChoiceInt(deepEdgeW);
						tileDir[col][row] = "e";
					}
					if (tileId != 0) {
						setCellTile(mapLayerGround, tileId, x, y, false);
						isFull[col][row] = false;
						changed = true;
					}
				}

				// Deep water with shallow water on two sides at a right angle gets a deep corner.
				if (!locked && isDeep[col][row] && isFull[col][row] && !isVoid[col][row] && shallowCount == 2
						&& deepCount == 2) {
					int tileId = 0;
					if (isShallow[col][north]) {
						if (isShallow[east][row]) {
							tileId = library.getRandomChoiceInt(deepCornerNe);
							tileDir[col][row] = "sw";
						} else if (isShallow[west][row]) {
							tileId = library.getRandomChoiceInt(deepCornerNw);
							tileDir[col][row] = "se";
						}
					} else if (isShallow[col][south]) {
						if (isShallow[east][row]) {
							tileId = library.getRandomChoiceInt(deepCornerSe);
							tileDir[col][row] = "nw";
						} else if (isShallow[west][row]) {
							tileId = library.getRandomChoiceInt(deepCornerSw);
							tileDir[col][row] = "ne";
						}
					}
					if (tileId != 0) {
						setCellTile(mapLayerGround, tileId, x, y, false);
						isFull[col][row] = false;
						isCorner[col][row] = true;
						changed = true;
					}
				}

				// Deep water surrounded by deep edges gets an inner shallow transition.
				if (!locked && isDeep[col][row] && isFull[col][row] && !isVoid[col][row] && deepCount == 4
						&& fullCount >= 1 && voidCount == 0) {
					int tileId = 0;
					// A neighbour passes when its tileDir lacks the letter facing this cell, or
					// when it is a corner.
					if (isDeep[col][north] && !isFull[col][north] && !isVoid[col][north]
							&& (!tileDir[col][north].contains("s")
							|| isCorner[col][north] && tileDir[col][north].contains("s"))) {
						if (isDeep[east][row] && !isFull[east][row] && !isVoid[east][row]
								&& (!tileDir[east][row].contains("w")
								|| isCorner[east][row] && tileDir[east][row].contains("w"))) {
							tileId = library.getRandomChoiceInt(shallowTransSw);
							tileDir[col][row] = "sw";
						} else if (isDeep[west][row] && !isFull[west][row] && !isVoid[west][row]
								&& (!tileDir[west][row].contains("e")
								|| isCorner[west][row] && tileDir[west][row].contains("e"))) {
							tileId = library.getRandomChoiceInt(shallowTransSe);
							tileDir[col][row] = "se";
						}
					} else if (isDeep[col][south] && !isFull[col][south] && !isVoid[col][south]
							&& (!tileDir[col][south].contains("n")
							|| isCorner[col][south] && tileDir[col][south].contains("n"))) {
						if (isDeep[east][row] && !isFull[east][row] && !isVoid[east][row]
								&& (!tileDir[east][row].contains("w")
								|| isCorner[east][row] && tileDir[east][row].contains("w"))) {
							tileId = library.getRandomChoiceInt(shallowTransNw);
							tileDir[col][row] = "nw";
						} else if (isDeep[west][row] && !isFull[west][row] && !isVoid[west][row]
								&& (!tileDir[west][row].contains("e")
								|| isCorner[west][row] && tileDir[west][row].contains("e"))) {
							tileId = library.getRandomChoiceInt(shallowTransNe);
							tileDir[col][row] = "ne";
						}
					}
					if (tileId != 0) {
						setCellTile(mapLayerGround, tileId, x, y, false);
						isFull[col][row] = false;
						changed = true;
					}
				}

				// A deep transition that no longer borders void turns back into deep water.
				if (!locked && isVoid[col][row] && isTransition[col][row]) {
					int tileId;
					// One void side of the transition that no longer meets full void, or a void
					// transition facing back, is enough to revert it. A later matching side only
					// redraws the random choice.
					if (tileDir[col][row].contains("n") && (!isVoid[col][north] || !isFull[col][north])
							&& (!isVoid[col][north] || !tileDir[col][north].contains("s"))) {
						tileId = library.getRandomChoiceInt(deepWaterTiles);
					} else {
						tileId = 0;
					}
					if (tileDir[col][row].contains("s") && (!isVoid[col][south] || !isFull[col][south])
							&& (!isVoid[col][south] || !tileDir[col][south].contains("n"))) {
						tileId = library.getRandomChoiceInt(deepWaterTiles);
					}
					if (tileDir[col][row].contains("e") && (!isVoid[east][row] || !isFull[east][row])
							&& (!isVoid[east][row] || !tileDir[east][row].contains("w"))) {
						tileId = library.getRandomChoiceInt(deepWaterTiles);
					}
					if (tileDir[col][row].contains("w") && (!isVoid[west][row] || !isFull[west][row])
							&& (!isVoid[west][row] || !tileDir[west][row].contains("e"))) {
						tileId = library.getRandomChoiceInt(deepWaterTiles);
					}
					if (tileId != 0) {
						setCellTile(mapLayerGround, tileId, x, y, false);
						if (placeSurfaceTiles) {
							setCellTile(mapLayerSurface, 518, x, y, false);
						}
						isFull[col][row] = true;
						isVoid[col][row] = false;
						isDeep[col][row] = true;
						isTransition[col][row] = false;
						tileDir[col][row] = "";
						changed = true;
					}
				}

				// Shallow water enclosed by deep water with two opposite diagonal edges gets a double corner.
				if (!locked && isShallow[col][row] && isFull[col][row] && deepCount == 4 && deepDiagonalCount == 4
						&& fullCount == 0) {
					int tileId;
					if (isDeep[west][north] && !isFull[west][north]
							&& (tileDir[west][north].contains("e") || tileDir[west][north].contains("s"))) {
						if (isDeep[east][south] && !isFull[east][south]
								&& (tileDir[east][south].contains("w") || tileDir[east][south].contains("n"))) {
							tileId = library.getRandomChoiceInt(deepCornersNwSe);
							isDeep[col][row] = true;
							isFull[col][row] = false;
							tileDir[col][row] = "nsew";
						} else {
							tileId = 0;
						}
					} else if (isDeep[east][north] && !isFull[east][north]
							&& (tileDir[east][north].contains("w") || tileDir[east][north].contains("s"))
							&& isDeep[west][south] && !isFull[west][south]
							&& (tileDir[west][south].contains("e") || tileDir[west][south].contains("n"))) {
						tileId = library.getRandomChoiceInt(deepCornersNeSw);
						isDeep[col][row] = true;
						isFull[col][row] = false;
						tileDir[col][row] = "nsew";
					} else {
						tileId = 0;
					}
					if (tileId != 0) {
						if (placeSurfaceTiles) {
							setCellTile(mapLayerSurface, 518, x, y, false);
						}
						setCellTile(mapLayerGround, tileId, x, y, false);
						changed = true;
					}
				}

				// Same as above, judged by the transitions of the diagonal neighbours.
				if (!locked && isShallow[col][row] && isFull[col][row] && deepCount == 4 && fullCount == 0) {
					int tileId;
					if ((!tileDir[west][north].contains("s") && !tileDir[col][north].contains("e")
							|| isTransition[west][north] || !isDeep[west][north])
							&& (tileDir[west][north].equals("nw") || tileDir[west][north].equals("se")
							|| !isTransition[west][north] || !isDeep[west][north])) {
						if (((tileDir[east][north].contains("s") || tileDir[east][north].contains("w"))
								&& !isTransition[east][north] && isDeep[east][north]
								|| !tileDir[east][north].equals("sw") && !tileDir[east][north].equals("ne")
								&& isTransition[east][north] && isDeep[east][north])
								&& (tileDir[west][south].contains("n")
								|| tileDir[west][south].contains("e") && !isTransition[west][south] && isDeep[west][south]
								|| !tileDir[west][south].equals("sw") && !tileDir[west][south].equals("ne")
								&& isTransition[west][south] && isDeep[west][south])) {
							tileId = library.getRandomChoiceInt(deepCornersNeSw);
							isDeep[col][row] = true;
							isFull[col][row] = false;
							tileDir[col][row] = "nsew";
						} else {
							tileId = 0;
						}
					} else if ((tileDir[east][south].contains("n") || tileDir[east][south].contains("w"))
							&& !isTransition[east][south] && isDeep[east][south]
							|| !tileDir[east][south].equals("nw") && !tileDir[east][south].equals("se")
							&& isTransition[east][south] && isDeep[east][south]) {
						tileId = library.getRandomChoiceInt(deepCornersNwSe);
						isDeep[col][row] = true;
						isFull[col][row] = false;
						tileDir[col][row] = "nsew";
					} else {
						tileId = 0;
					}
					if (tileId != 0) {
						setCellTile(mapLayerGround, tileId, x, y, false);
						changed = true;
					}
				}

				// A deep transition facing shallow water on two sides becomes a shallow corner or shallow water.
				if (!locked && isDeep[col][row] && isTransition[col][row] && shallowCount >= 2) {
					int tileId;
					// tileDir here names the void sides, and both of them must now be shallow. In
					// the north-east case, deep water on the diagonal to the south-west gives a
					// shallow transition; otherwise the cell becomes open shallow water.
					if (tileDir[col][row].contains("n") && isShallow[col][north]) {
						if (tileDir[col][row].contains("e") && isShallow[east][row]) {
							if (isDeep[west][south]) {
								tileId = library.getRandomChoiceInt(shallowTransSw);
								isFull[col][row] = false;
								isTransition[col][row] = false;
								tileDir[col][row] = "sw";
								isCorner[col][row] = true;
							} else {
								tileId = library.getRandomChoiceInt(shallowWaterTiles);
								isDeep[col][row] = false;
								isShallow[col][row] = true;
								isFull[col][row] = true;
								tileDir[col][row] = "";
							}
						} else if (tileDir[col][row].contains("w") && isShallow[west][row]) {
							if (isDeep[col][north]) {
								tileId = library.getRandomChoiceInt(shallowTransSe);
								isFull[col][row] = false;
								isTransition[col][row] = false;
								tileDir[col][row] = "se";
								isCorner[col][row] = true;
							} else {
								tileId = library.getRandomChoiceInt(shallowWaterTiles);
								isDeep[col][row] = false;
								isShallow[col][row] = true;
								isFull[col][row] = true;
								tileDir[col][row] = "";
							}
						} else {
							tileId = 0;
						}
					} else {
						tileId = 0;
					}
					// This test reads tileDir after the north branch may already have rewritten
					// it. A match here replaces the tileId chosen above.
					if (tileDir[col][row].contains("s") && isShallow[col][south]) {
						if (tileDir[col][row].contains("e") && isShallow[east][row]) {
							if (isDeep[west][north]) {
								tileId = library.getRandomChoiceInt(shallowTransNw);
								isFull[col][row] = false;
								isTransition[col][row] = false;
								tileDir[col][row] = "nw";
								isCorner[col][row] = true;
							} else {
								tileId = library.getRandomChoiceInt(shallowWaterTiles);
								isDeep[col][row] = false;
								isShallow[col][row] = true;
								isFull[col][row] = true;
								tileDir[col][row] = "";
							}
						} else if (tileDir[col][row].contains("w") && isShallow[west][row]) {
							if (isDeep[east][north]) {
								tileId = library.getRandomChoiceInt(shallowTransNe);
								isFull[col][row] = false;
								isTransition[col][row] = false;
								tileDir[col][row] = "ne";
								isCorner[col][row] = true;
							} else {
								tileId = library.getRandomChoiceInt(shallowWaterTiles);
								isDeep[col][row] = false;
								isShallow[col][row] = true;
								isFull[col][row] = true;
								tileDir[col][row] = "";
							}
						}
					}
					if (tileId != 0) {
						if (placeSurfaceTiles) {
							setCellTile(mapLayerSurface, 520, x, y, false);
						}
						setCellTile(mapLayerGround, tileId, x, y, false);
						changed = true;
					}
				}

				// A deep corner facing shallow water on both of its sides becomes shallow water.
				if (!locked && isDeep[col][row] && isCorner[col][row] && shallowCount >= 2) {
					int tileId;
					// Both sides named in the corner's tileDir must face shallow water. A match
					// clears tileDir, so the south branch below cannot match again on the same
					// visit.
					if (tileDir[col][row].contains("n") && isShallow[col][north]) {
						if (tileDir[col][row].contains("e") && isShallow[east][row]) {
							tileId = library.getRandomChoiceInt(shallowWaterTiles);
							isDeep[col][row] = false;
							isShallow[col][row] = true;
							isFull[col][row] = true;
							tileDir[col][row] = "";
						} else if (tileDir[col][row].contains("w") && isShallow[west][row]) {
							tileId = library.getRandomChoiceInt(shallowWaterTiles);
							isDeep[col][row] = false;
							isShallow[col][row] = true;
							isFull[col][row] = true;
							tileDir[col][row] = "";
						} else {
							tileId = 0;
						}
					} else {
						tileId = 0;
					}
					if (tileDir[col][row].contains("s") && isShallow[col][south]) {
						if (tileDir[col][row].contains("e") && isShallow[east][row]) {
							tileId = library.getRandomChoiceInt(shallowWaterTiles);
							isDeep[col][row] = false;
							isShallow[col][row] = true;
							isFull[col][row] = true;
							tileDir[col][row] = "";
						} else if (tileDir[col][row].contains("w") && isShallow[west][row]) {
							tileId = library.getRandomChoiceInt(shallowWaterTiles);
							isDeep[col][row] = false;
							isShallow[col][row] = true;
							isFull[col][row] = true;
							tileDir[col][row] = "";
						}
					}
					if (tileId != 0) {
						setCellTile(mapLayerGround, tileId, x, y, false);
						changed = true;
					}
				}

				// A non-water cell between two meeting shallow edges gets a shallow corner.
				if (!locked && !isShallowEdge[col][row] && !isShallow[col][row] && shallowEdgeCount == 2) {
					int tileId = 0;
					if (isShallowEdge[col][north]) {
						if (isShallowEdge[east][row]) {
							// The diagonal cell between the two edges must be land, and the cells
							// on the far side must not be. The corner only forms where land sits
							// in the angle between the two edges.
							if (tileDir[col][north].contains("e") && tileDir[east][row].contains("n")
									&& isLand[east][north] && !isLand[west][south] && !isLand[col][south]
									&& !isLand[west][row]) {
								tileId = library.getRandomChoiceInt(shallowCornerNe);
								tileDir[col][row] = "ne";
							}
						} else if (isShallowEdge[west][row] && tileDir[col][north].contains("w")
								&& tileDir[west][row].contains("n") && isLand[west][north] && !isLand[east][south]
								&& !isLand[col][south] && !isLand[east][row]) {
							tileId = library.getRandomChoiceInt(shallowCornerNw);
							tileDir[col][row] = "nw";
						}
					}
					if (isShallowEdge[col][south]) {
						if (isShallowEdge[east][row]) {
							if (tileDir[col][south].contains("e") && tileDir[east][row].contains("s")
									&& isLand[east][south] && !isLand[west][north] && !isLand[col][north]
									&& !isLand[west][row]) {
								tileId = library.getRandomChoiceInt(shallowCornerSe);
								tileDir[col][row] = "se";
							}
						} else if (isShallowEdge[west][row]) {
							if (tileDir[col][south].contains("w") && tileDir[west][row].contains("s")
									&& isLand[west][south] && !isLand[east][north] && !isLand[col][north]
									&& !isLand[east][row]) {
								tileId = library.getRandomChoiceInt(shallowCornerSw);
								tileDir[col][row] = "sw";
							}
						}
					}
					if (tileId != 0) {
						if (placeSurfaceTiles) {
							setCellTile(mapLayerSurface, 518, x, y, false);
						}
						setCellTile(mapLayerGround, tileId, x, y, false);
						isCorner[col][row] = true;
						isShallowEdge[col][row] = true;
						isShallow[col][row] = true;
						isDeep[col][row] = false;
						isTransition[col][row] = false;
						isFull[col][row] = false;
						// A crossing keeps a bridge on the surface layer, written after the ground
						// corner and the surface marker.
						if (isCrossing[col][row]) {
							if (tileDir[col][row].equals("ew")) {
								setCellTile(mapLayerSurface, library.getRandomChoiceInt(bridgeEw), x, y, false);
							} else {
								setCellTile(mapLayerSurface, library.getRandomChoiceInt(bridgeNw), x, y, false);
							}
						}
						changed = true;
					}
				}

				// Shallow water touching land or shallow edges gets the matching beach edge, corner or sand.
				if (!locked && isShallow[col][row] && !isLand[col][row] && (shallowEdgeCount > 0 || landCount > 0)) {
					// Sides with land, and corners where a neighbouring edge leads land towards this cell.
					String landDirs = "";
					Boolean cornerNe = false;
					Boolean cornerNw = false;
					Boolean cornerSe = false;
					Boolean cornerSw = false;
					// Sides are appended in the order n, s, e, w, so two-letter results are only
					// ever "ns", "ne", "nw", "se", "sw" or "ew", as the comparisons below expect.
					if (isLand[col][north]) {
						landDirs = landDirs + "n";
					} else if (isShallowEdge[col][north]) {
						// An edge neighbour whose land side faces this cell counts as land on that
						// side. One that runs toward this cell instead marks the corner it leads
						// into.
						if (tileDir[col][north].contains("s") && isOuter[col][north] || tileDir[col][north].equals("s")) {
							landDirs = landDirs + "n";
						} else if (tileDir[col][north].equals("w") || tileDir[col][north].equals("nw") && isOuter[col][north]
								|| tileDir[col][north].equals("sw") && isCorner[col][north]) {
							cornerNw = true;
						} else if (tileDir[col][north].equals("e") || tileDir[col][north].equals("ne") && isOuter[col][north]
								|| tileDir[col][north].equals("se") && isCorner[col][north]) {
							cornerNe = true;
						}
					}
					if (isLand[col][south]) {
						landDirs = landDirs + "s";
					} else if (isShallowEdge[col][south]) {
						if (tileDir[col][south].contains("n") && isOuter[col][south] || tileDir[col][south].equals("n")) {
							landDirs = landDirs + "s";
						} else if (tileDir[col][south].equals("w") || tileDir[col][south].equals("sw") && isOuter[col][south]
								|| tileDir[col][south].equals("nw") && isCorner[col][south]) {
							cornerSw = true;
						} else if (tileDir[col][south].equals("e") || tileDir[col][south].equals("se") && isOuter[col][south]
								|| tileDir[col][south].equals("ne") && isCorner[col][south]) {
							cornerSe = true;
						}
					}
					if (isLand[east][row]) {
						landDirs = landDirs + "e";
					} else if (isShallowEdge[east][row]) {
						if (tileDir[east][row].contains("w") && isOuter[east][row] || tileDir[east][row].equals("w")) {
							landDirs = landDirs + "e";
						} else if (tileDir[east][row].equals("n") || tileDir[east][row].equals("ne") && isOuter[east][row]
								|| tileDir[east][row].equals("nw") && isCorner[east][row]) {
							cornerNe = true;
						} else if (tileDir[east][row].equals("s") || tileDir[east][row].equals("se") && isOuter[east][row]
								|| tileDir[east][row].equals("sw") && isCorner[east][row]) {
							cornerSe = true;
						}
					}
					if (isLand[west][row]) {
						landDirs = landDirs + "w";
					} else if (isShallowEdge[west][row]) {
						if (tileDir[west][row].contains("e") && isOuter[west][row] || tileDir[west][row].equals("e")) {
							landDirs = landDirs + "w";
						} else if (tileDir[west][row].equals("n") || tileDir[west][row].equals("nw") && isOuter[west][row]
								|| tileDir[west][row].equals("ne") && isCorner[west][row]) {
							cornerNw = true;
						} else if (tileDir[west][row].equals("s") || tileDir[west][row].equals("sw") && isOuter[west][row]
								|| tileDir[west][row].equals("se") && isCorner[west][row]) {
							cornerSw = true;
						}
					}
					int cornerCount = cornerNe ? 1 : 0;
					if (cornerNw) {
						cornerCount++;
					}
					if (cornerSe) {
						cornerCount++;
					}
					if (cornerSw) {
						cornerCount++;
					}

					int tileId = 0;
					// Set when the cell is filled in (sand or open shallow water) rather than given an edge.
					Boolean filled = false;
					// Land on two adjacent sides, plus a corner on the diagonal opposite them,
					// fills the cell with sand. For example, landDirs "ne" together with cornerSw.
					if (landDirs.equals("ne") && cornerSw || landDirs.equals("nw") && cornerSe
							|| landDirs.equals("se") && cornerNw || landDirs.equals("sw") && cornerNe) {
						tileId = library.getRandomChoiceInt(sandyTiles);
						tileDir[col][row] = "";
						isSand[col][row] = true;
						isLand[col][row] = true;
						isCorner[col][row] = false;
						isShallowEdge[col][row] = false;
						isShallow[col][row] = false;
						filled = true;
					} else if (landDirs.length() < 3 && !landDirs.equals("ns") && !landDirs.equals("ew")
							&& cornerCount < 3) {
						if (landDirs.length() == 2) {
							if (landDirs.equals("ne")) {
								tileId = library.getRandomChoiceInt(shallowEdgeNe);
								tileDir[col][row] = landDirs;
								isCorner[col][row] = false;
								isOuter[col][row] = true;
								isShallowEdge[col][row] = true;
							} else if (landDirs.equals("nw")) {
								tileId = library.getRandomChoiceInt(shallowEdgeNw);
								tileDir[col][row] = landDirs;
								isCorner[col][row] = false;
								isOuter[col][row] = true;
								isShallowEdge[col][row] = true;
							} else if (landDirs.equals("se")) {
								tileId = library.getRandomChoiceInt(shallowEdgeSe);
								tileDir[col][row] = landDirs;
								isCorner[col][row] = false;
								isOuter[col][row] = true;
								isShallowEdge[col][row] = true;
							} else if (landDirs.equals("sw")) {
								tileId = library.getRandomChoiceInt(shallowEdgeSw);
								tileDir[col][row] = landDirs;
								isCorner[col][row] = false;
								isOuter[col][row] = true;
								isShallowEdge[col][row] = true;
							}
						} else if (landDirs.length() != 1) {
							if (cornerNe && cornerNw) {
								tileId = library.getRandomChoiceInt(shallowEdgeN);
								tileDir[col][row] = "n";
								isCorner[col][row] = false;
								isOuter[col][row] = false;
								isShallowEdge[col][row] = true;
							} else if (cornerNe && cornerSe) {
								tileId = library.getRandomChoiceInt(shallowEdgeE);
								tileDir[col][row] = "e";
								isCorner[col][row] = false;
								isOuter[col][row] = false;
								isShallowEdge[col][row] = true;
							} else if (cornerNw && cornerSw) {
								tileId = library.getRandomChoiceInt(shallowEdgeW);
								tileDir[col][row] = "w";
								isCorner[col][row] = false;
								isOuter[col][row] = false;
								isShallowEdge[col][row] = true;
							} else if (cornerSe && cornerSw) {
								tileId = library.getRandomChoiceInt(shallowEdgeS);
								tileDir[col][row] = "s";
								isCorner[col][row] = false;
								isOuter[col][row] = false;
								isShallowEdge[col][row] = true;
							} else if (cornerNe && cornerSw) {
								tileId = library.getRandomChoiceInt(shallowCornersNeSw);
								tileDir[col][row] = "nsew";
								isCorner[col][row] = false;
								isOuter[col][row] = false;
								isShallowEdge[col][row] = true;
							} else if (cornerSe && cornerNw) {
								tileId = library.getRandomChoiceInt(shallowCornersNwSe);
								tileDir[col][row] = "nsew";
								isCorner[col][row] = false;
								isOuter[col][row] = false;
								isShallowEdge[col][row] = true;
							} else if (cornerNe) {
								tileId = library.getRandomChoiceInt(shallowCornerNe);
								tileDir[col][row] = "ne";
								isCorner[col][row] = true;
								isOuter[col][row] = false;
								isShallowEdge[col][row] = true;
							} else if (cornerSe) {
								tileId = library.getRandomChoiceInt(shallowCornerSe);
								tileDir[col][row] = "se";
								isCorner[col][row] = true;
								isOuter[col][row] = false;
								isShallowEdge[col][row] = true;
							} else if (cornerNw) {
								tileId = library.getRandomChoiceInt(shallowCornerNw);
								tileDir[col][row] = "nw";
								isCorner[col][row] = true;
								isOuter[col][row] = false;
								isShallowEdge[col][row] = true;
							} else if (cornerSw) {
								tileId = library.getRandomChoiceInt(shallowCornerSw);
								tileDir[col][row] = "sw";
								isCorner[col][row] = true;
								isOuter[col][row] = false;
								// Only an existing shallow edge with no corners and no land sides
								// reaches this branch. Open shallow water with nothing around it
								// is left alone.
								isShallowEdge[col][row] = true;
							} else if (isShallowEdge[col][row] && cornerCount == 0 && landDirs.equals("")) {
								// An edge with nothing left to border becomes open shallow water.
								tileId = library.getRandomChoiceInt(shallowWaterTiles);
								tileDir[col][row] = "";
								isCorner[col][row] = false;
								isOuter[col][row] = false;
								isShallowEdge[col][row] = false;
								isFull[col][row] = true;
								filled = true;
							}
						} else if (landDirs.equals("n")) {
							if (cornerSw) {
								tileId = library.getRandomChoiceInt(shallowEdgeNw);
								isOuter[col][row] = true;
								tileDir[col][row] = "nw";
							} else if (!cornerSe) {
								tileId = library.getRandomChoiceInt(shallowEdgeN);
								isOuter[col][row] = false;
								tileDir[col][row] = "n";
							} else {
								tileId = library.getRandomChoiceInt(shallowEdgeNe);
								isOuter[col][row] = true;
								tileDir[col][row] = "ne";
							}
							isCorner[col][row] = false;
							isShallowEdge[col][row] = true;
						} else if (landDirs.equals("s")) {
							if (cornerNw) {
								tileId = library.getRandomChoiceInt(shallowEdgeSe);
								isOuter[col][row] = true;
								tileDir[col][row] = "se";
							} else if (!cornerNe) {
								tileId = library.getRandomChoiceInt(shallowEdgeS);
								isOuter[col][row] = false;
								tileDir[col][row] = "s";
							} else {
								tileId = library.getRandomChoiceInt(shallowEdgeSw);
								isOuter[col][row] = true;
								tileDir[col][row] = "sw";
							}
							isCorner[col][row] = false;
							isShallowEdge[col][row] = true;
						} else if (landDirs.equals("e")) {
							if (cornerNw) {
								tileId = library.getRandomChoiceInt(shallowEdgeNe);
								isOuter[col][row] = true;
								tileDir[col][row] = "ne";
							} else if (!cornerSw) {
								tileId = library.getRandomChoiceInt(shallowEdgeE);
								isOuter[col][row] = false;
								tileDir[col][row] = "e";
							} else {
								tileId = library.getRandomChoiceInt(shallowEdgeSe);
								isOuter[col][row] = true;
								tileDir[col][row] = "se";
							}
							isCorner[col][row] = false;
							isShallowEdge[col][row] = true;
						} else if (landDirs.equals("w")) {
							if (cornerNe) {
								tileId = library.getRandomChoiceInt(shallowEdgeNw);
								isOuter[col][row] = true;
								tileDir[col][row] = "nw";
							} else if (!cornerSe) {
								tileId = library.getRandomChoiceInt(shallowEdgeW);
								isOuter[col][row] = false;
								tileDir[col][row] = "w";
							} else {
								tileId = library.getRandomChoiceInt(shallowEdgeSw);
								isOuter[col][row] = true;
								tileDir[col][row] = "sw";
							}
							isCorner[col][row] = false;
							isShallowEdge[col][row] = true;
						}
					} else {
						tileId = library.getRandomChoiceInt(sandyTiles);
						tileDir[col][row] = "";
						isSand[col][row] = true;
						isLand[col][row] = true;
						isCorner[col][row] = false;
						isShallowEdge[col][row] = false;
						isShallow[col][row] = false;
						filled = true;
					}
					// tileId 0 means nothing was chosen, and no ground or surface tile is written.
					// Flags set in the branches above may already have changed.
					if (tileId != 0) {
						setCellTile(mapLayerGround, tileId, x, y, false);
						// Edge and corner results end up shallow, not full and not land. Filled
						// results keep the flags set above. The surface tile differs between the
						// two: 519 for edges, 520 for filled cells.
						if (!filled) {
							isFull[col][row] = false;
							isLand[col][row] = false;
							isShallow[col][row] = true;
							if (placeSurfaceTiles) {
								setCellTile(mapLayerSurface, 519, x, y, false);
							}
						} else if (placeSurfaceTiles) {
							setCellTile(mapLayerSurface, 520, x, y, false);
						}
						// The bridge tile is written after the surface marker, on the same surface
						// cell.
						if (isCrossing[col][row]) {
							if (!tileDir[col][row].equals("ew")) {
								setCellTile(mapLayerSurface, library.getRandomChoiceInt(bridgeNw), x, y, false);
							} else {
								setCellTile(mapLayerSurface, library.getRandomChoiceInt(bridgeEw), x, y, false);
							}
						}
						changed = true;
					}
				}
			}
		}
		return changed;
	}
}
