package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.XmlReader;

import java.io.InputStream;

public class RandomMapGenerator {

	/**
	 * The Tiled horizontal-flip bit (2^31) as decimal text. Only its last four digits, 3648, are
	 * used when decoding: a flipped gid of "2147483660" gives 3660 - 3648 = 12. This holds while
	 * id + 3648 stays under 10000, so for ids up to 6351.
	 */
	public static String FLIPPED_HORIZONTALLY_FLAG = "2147483648";

	public enum takenByTypes {NONE,BLOCKED,GATE,HALLWAY,ROOM};

	public int mapWidth;
	public int mapHeight;

	// housekeeping variables
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerSurface;
	private TiledMapTileLayer mapLayerWalls;
	private TiledMapTileLayer mapLayerObjects;
	private takenByTypes spotTakenGrid[][];                       // what, if anything, has taken each map cell
	private int roomNumberGrid[][];                               // room number of each map cell
	private World world;
	private Library library;

	// Reads a stamp (a TMX map) and pastes its ground, surface, wall and object layers onto the map,
	// centred on worldX, worldY and kept at least 3 tiles away from the map edges.
	private void doSettingStamp(int worldX, int worldY, String stampName, int roomNumber, Boolean waterEdge, Boolean keepBrown, Boolean keepPaths) {

		Boolean isDebug = false;

		// The size is read before the file is located; if no stamp file is found, the method
		// returns having changed nothing on the map.
		int mapStampWidth = getStampWidth(stampName);
		int mapStampHeight = getStampHeight(stampName);
		Log.i("RandomMapGenerator", "   stamp:" + stampName + " at " + worldX + "," + worldY + " w=" + mapStampWidth + " h=" + mapStampHeight, true);

		int greenGroundGroupSize = world.frozenGreenGroundOffset;
		// Brown shifting applies only in water-perimeter worlds with a nonzero brown offset, and
		// never to water-edge or keepBrown stamps.
		int freezeGroundOffset = 0;
		if(world.waterPerimeter && world.frozenBrownGroundOffset != 0) {
			if(!waterEdge && !keepBrown) freezeGroundOffset = world.frozenBrownGroundOffset;
		}

		String shallowWaterChoices = library.getMapTileIdChoices("water_tiles", world.groundColor, "water_deep",  "", "", "", isDebug);
		String nwShallowWaterChoices = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans",  "nw", "", "", isDebug);
		String neShallowWaterChoices = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans", "ne", "","", isDebug);
		String swShallowWaterChoices = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans", "sw", "", "", isDebug);
		String seShallowWaterChoices = library.getMapTileIdChoices("water_tiles", world.groundColor, "deep_trans", "se", "", "", isDebug);

		String darkDirtChoices = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground_dark",  "", "", "");
		String cliffDensityChoices = library.getMapTileIdChoices("cliff_tiles1", world.groundColor, "solid_cliff", "", "", "", isDebug);

		int[][] pasteMap = new int[mapHeight][mapWidth];

		String stampPath = "data/" + world.path + "maps/" + stampName + ".tmx"; // first look in world directory
		String stampPathSpecial = "data/maps/" + stampName + ".tmx";            // then in the default stamp directory

		// SECTION 1: Find and read the stamp

		FileHandle tempStampFile;
		// Lookup order: world stamp in local storage, then world stamp among the internal files,
		// then the default stamp directory; the first that exists wins.
		if (Gdx.files.local(stampPath).exists()) {
			// first try the world stamp in local storage
			tempStampFile = Gdx.files.local(stampPath);
			Log.i("RandomMapGenerator", "********** Using local world stamp at " + stampPath + " *************");
		} else if (Gdx.files.internal(stampPath).exists()) {
			// then try the world stamp among the internal files
			tempStampFile = Gdx.files.internal(stampPath);
			Log.i("RandomMapGenerator", "********** Using internal world stamp at " + stampPath + " *************");
		} else if(Gdx.files.internal(stampPathSpecial).exists()) {
			// finally try the default internal stamp directory
			tempStampFile = Gdx.files.internal(stampPathSpecial);
			Log.i("RandomMapGenerator", "********** Using default internal stamp at " + stampPathSpecial + " *************");
		} else {
			Log.i("RandomMapGenerator", "********** COULDN'T FIND STAMP " + stampName + " *************");
			return;
		}

		InputStream fs = tempStampFile.read();
		XmlReader reader = new XmlReader();
		XmlReader.Element rootElement;

		// Each array starts as a single empty string ("".split gives length 1), so a stamp without
		// that layer is recognisable by length; the walls round relies on this. The ground,
		// surface and objects layers must be present with width*height entries.
		String[] groundArray = "".split(";"),                                       // tile ids from the stamp's layers
				surfaceArray = "".split(";"),
				wallArray = "".split(";");
		String[] objectArray = "".split(";");

		rootElement = reader.parse(fs);   // set rootElement to contain the contents of the stamp tmx file
		if(!rootElement.getName().equals("map")) {
			System.out.println("file data/"+world.path+"maps/" + stampName + ".tmx is not a stamp XML file.");
			return;
		}
		for (XmlReader.Element child : rootElement.getChildrenByName("layer")) {      // go through every layer
			String layerName = child.getAttribute("name");
			// Layer data must be CSV encoded; values run in row-major order from the top-left, at
			// index x + y*width.
			String data = child.getChildByName("data").getText();
			data = data.replaceAll("\\n", "");                                        // get rid of newlines
			data = data.replaceAll("\\r", "");

			if(isDebug) Log.i("RandomMapGenerator", "layer "+layerName+" data: "+data);

			if(layerName.equals("ground"))
				groundArray = data.split(",");
			else if(layerName.equals("surface"))
				surfaceArray = data.split(",");
			else if(layerName.equals("walls"))
				wallArray = data.split(",");
			else if(layerName.equals("objects")) {
				objectArray = data.split(",");
			}
		}

// SECTION 2: Place the stamp On the Map

		float halfStampWidth = mapStampWidth * 0.5f;
		// Clamp so the stamp keeps a 3-tile margin from every edge. Width 10 on a 50-wide map:
		// worldX 4 becomes 8 (left edge 3) and worldX 48 becomes 42 (right edge 47). This keeps
		// the later unchecked pasteMap, layer and grid accesses inside the map, provided the stamp
		// is no larger than the map less 6 on each axis.
		int halfWidth = (int) halfStampWidth;
		if ((worldX - halfWidth) < 3)
			worldX = halfWidth + 3;
		float halfStampHeight = mapStampHeight * 0.5f;
		int halfHeight = (int) halfStampHeight;
		if ((worldY - halfHeight) < 3)
			worldY = halfHeight + 3;
		if ((worldX + halfWidth) > (mapWidth - 3))
			worldX = (mapWidth - 3) - halfWidth;
		if ((worldY + halfHeight) > (mapHeight - 3))
			worldY = (mapHeight - 3) - halfHeight;

		// Half sizes stay fractional so odd stamps truncate the same way in every round: width 7
		// at worldX 10 starts at 6.5 and covers TX 6 to 12.
		float worldStartX = worldX - halfStampWidth;          // left edge of the stamp on the map
		float worldEndY = worldY + halfStampHeight;           // top edge of the stamp on the map

		// The water frame reaches 3 cells past the stamp on every side, which the 3-tile clamp
		// keeps on the map.
		if (waterEdge) {
			int waterStartY = (worldY - halfHeight) - 3;
			int waterEndY = (halfHeight + worldY) + 3;
			int waterStartX = (worldX - halfWidth) - 3;
			int waterEndX = (halfWidth + worldX) + 3;
			// Corners are cut diagonally: each row is inset by waterWidth minus its distance from
			// the nearer end row. Height 10 gives waterWidth 2, so insets run 2, 1, 0 from each
			// end; rows further in go negative, are clamped to 0 and get no transition tiles.
			int waterWidth = (int) (mapStampHeight * 0.2f);
			for (int y = waterStartY; y <= waterEndY; y++) {
				int specialWaterDepth = waterWidth - (y - waterStartY);
				if (y > worldY) specialWaterDepth = waterWidth - (waterEndY - y);


				Boolean showWaterPart = true;
				if (specialWaterDepth < 0) showWaterPart = false;
				if (specialWaterDepth < 0) specialWaterDepth = 0;
				for (int x = waterStartX + specialWaterDepth; x <= (waterEndX - specialWaterDepth); x++) {

					if (y < 0) continue;                   // this allows stamps on edge of map
					if (y >= mapHeight) continue;
					if (x < 0) continue;
					if (x >= mapWidth) continue;

					int waterTile = 0;
					// Water goes only on blank cells or over existing deep transitions, so
					// overlapping water stamps merge instead of leaving a seam of transition
					// tiles.
					if (isCellBlank(x, y)) {
						waterTile = library.getRandomChoiceInt(shallowWaterChoices);
						if (showWaterPart) {
							// The ends of each inset row get diagonal transition tiles; the centre
							// row y == worldY gets none.
							if (y > worldY) {
								if (x == waterStartX + specialWaterDepth) waterTile = library.getRandomChoiceInt(seShallowWaterChoices);
								else if (x == waterEndX - specialWaterDepth) waterTile = library.getRandomChoiceInt(swShallowWaterChoices);
							} else if (y < worldY) {
								if (x == waterStartX + specialWaterDepth) waterTile = library.getRandomChoiceInt(neShallowWaterChoices);
								else if (x == waterEndX - specialWaterDepth) waterTile = library.getRandomChoiceInt(nwShallowWaterChoices);
							}
						}
					} else if (getCellTileType(mapLayerGround, x, y).equals("deep_trans") && getCellTileSet(mapLayerGround, x, y).equals("water_tiles")) {
						// replace a deep water transition with deep water
						waterTile = library.getRandomChoiceInt(shallowWaterChoices);
					}

					if (waterTile != 0) {
						pasteMap[y][x] = waterTile;
						setCellTile(mapLayerGround, waterTile, x, y, isDebug);
					}

				}
			}
		}

		String oneRowString = "                ";                     // print the top row label
		for (int x = 0; x < mapStampWidth; x++) {
			int TX = (int) (worldStartX + x);
			if (TX < 100) oneRowString += "0";      // all numbers in the row should be the same length to make checking easier
			if (TX < 10) oneRowString += "0";
			oneRowString += TX + " ";
		}
		if(isDebug) Log.i("RandomMapGenerator", oneRowString);

		for(int y=0; y<mapStampHeight; y++) {
			int TY = (int) (worldEndY - y);                                    // since stamps are drawn starting at the top, y is inverted.
			oneRowString = "ground row  "+TY+":";                                // print the row label
			for(int x=0; x<mapStampWidth; x++) {
				int TX = (int) (worldStartX + x);
				int TT;
				Boolean tileIsFlipped;

				if(groundArray[x+(y*mapStampWidth)].length() > 4) {             // if we get a tile flipped horizontally
					int flipTileNumber = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6,10)); // find the flag begin number
					TT = Integer.valueOf(groundArray[x+(y*mapStampWidth)].substring(6,10)) - flipTileNumber;  // and don't use the flag
					tileIsFlipped = true;
				} else {
					TT = Integer.valueOf(groundArray[x+(y*mapStampWidth)]);    // these are arrays, so x and y are normal
					tileIsFlipped = false;
				}

				// For water-edge stamps, water tiles are dropped where they would overwrite
				// existing non-water ground, and ids missing from the library are dropped as well.
				if(waterEdge && TT != 0) {                                      // drop water tiles that clash with what is already there
					MapTile tile = library.getMapTileFromLibrary(TT);
					if(tile != null) {
						if (tile.type.contains("rocky_ground") || tile.type.contains("ground_blocked")) {
							// rocky and blocked ground is kept as drawn
						} else if (tile.type.equals("water_deep")) {
							if(!isCellBlank(TX, TY))                                // get rid of water tile that overlaps with something
								TT = 0;
						} else if(tile.type.equals("deep_corner") || tile.type.equals("deep_edge")) {
							if(!getCellTileType(mapLayerGround, TX, TY).contains("deep") && !isCellBlank(TX, TY))
								TT = 0;
						} else if (tile.type.contains("deep")) {
							if(!isCellBlank(TX, TY) || getCellTileSet(mapLayerGround, TX, TY).equals("water_tiles"))
								TT = 0;
						} else if (tile.type.equals("shallow_trans")) {
							if(!getCellTileType(mapLayerGround, TX, TY).contains("deep") && !isCellBlank(TX, TY))
								TT = 0;
						} else {
							tile.atlasName.equals("water_tiles");
						}
					} else TT = 0;
				}

				if ((TX < 0 || TX > mapWidth-1) || (TY < 0 || TY > mapHeight-1)) {
				} else if (TT != 0) {

					if(world.aboveGroundDungeons) {
						// clear solid cliffs and cliffs from the surface
						if (getCellTileType(mapLayerSurface, TX, TY).startsWith("solid_cliff"))
							clearCellTile(mapLayerSurface, TX, TY);
						else if (getCellTileType(mapLayerSurface, TX, TY).equals("cliff"))
							clearCellTile(mapLayerSurface, TX, TY);
					}

					if (freezeGroundOffset != 0) {
						MapTile tile = library.getMapTileFromLibrary(TT);
						if(tile != null && tile.atlasName.equals("ground_tiles") && !tile.type.contains("rocky_ground") && !tile.type.equals("swamp") && !tile.type.equals("swamp_blocked")
							&& (tile.wx.equals(world.groundColor) || tile.wx.equals(world.brownGroundColor))) // replace grass and ground tiles with brown tile equivalents
						{
							String alreadyBrown = getCellTileWeather(mapLayerGround, TX, TY);
							if(alreadyBrown.equals(tile.wx) || alreadyBrown.equals("trans")) {                      // the cell already has this weather: place the tile as is
							} else {
								// The cell's current tile is shifted, not the stamp tile; the
								// direction of the shift follows which side of the offset the
								// stamp tile lies on.
								int oldID = getCellTileId(mapLayerGround, TX, TY);  // else shift the current tile id by the offset
								int brownTT;
								if (TT > freezeGroundOffset)
									brownTT = oldID + freezeGroundOffset;
								else
									brownTT = oldID - freezeGroundOffset;
								if (brownTT >= greenGroundGroupSize)    // out of range: keep the stamp's own tile
									brownTT = TT;
								TT = brownTT;
							}
						}
					}

					// Runs before the surface round, so stale surface tiles are cleared even where
					// the stamp's surface layer is empty.
					if(!getCellTileSet(mapLayerSurface, TX, TY).startsWith("cliff_tiles") && !getCellTileType(mapLayerGround, TX, TY).contains("rocky_ground") && !getCellTileType(mapLayerSurface, TX, TY).contains("path") ) {
						clearCellTile(mapLayerSurface, TX, TY);   // clear the surface layer, keeping cliffs, paths and anything on rocky ground
					}

					// Order matters: the checks on the existing cell come first, and the stamp
					// tile's own type can then override them.
					MapTile tile;
					Boolean blockDraw = false;
					if(getCellTileSet(mapLayerGround, TX, TY).equals("ground_tiles") && (getCellTileType(mapLayerGround, TX, TY).equals("area") || getCellTileType(mapLayerGround, TX, TY).equals("corner") || getCellTileType(mapLayerGround, TX, TY).equals("edge")))
						blockDraw = true;                  // don't draw over current areas, edges or corners

					if(getCellTileType(mapLayerGround, TX, TY).contains("rocky_ground"))
						blockDraw = true;                  // don't draw over rocky ground

					if(keepPaths && getCellTileType(mapLayerGround, TX, TY).equals("path"))
						blockDraw = true;

					tile = library.getMapTileFromLibrary(TT);
					if(tile != null) {
						if (tile.atlasName.equals("ground_tiles") && (tile.type.equals("area") || tile.type.equals("corner") || tile.type.equals("edge")))
							blockDraw = false;                  // ground areas, edges and corners are always drawn

						if (tile.type.contains("rocky_ground") || tile.type.contains("ground_blocked"))
							blockDraw = false;                  // so are rocky and blocked ground
					}

					if(!blockDraw) {
						pasteMap[y][x] = TT;
						setCellTile(mapLayerGround, TT, TX, TY, tileIsFlipped);

						// Room numbers 999 and -1 paste the ground without claiming any cells for
						// a room.
						if(roomNumber != 999 && roomNumber != -1) {
							if(roomNumberGrid[TX][TY] != 0)
								roomNumberGrid[TX][TY] = roomNumber;
							spotTakenGrid[TX][TY] = takenByTypes.ROOM;

							// Tile 515 marks blocked ground; round 4 later turns it into solid
							// cliff over dark dirt.
							if (TT == 515)                                                // mark blockage
								spotTakenGrid[TX][TY] = takenByTypes.BLOCKED;
							if(world.aboveGroundDungeons) {
							}
						}
					}
				} else {
					pasteMap[y][x] = 0;
				}
				oneRowString += " ";
				if(TT < 100) oneRowString += "0";
				if(TT < 10) oneRowString += "0";
				oneRowString += TT;
			}
			if(isDebug) Log.i("RandomMapGenerator", oneRowString);
		}

		// *** round 2: surface
		for(int y=0; y<mapStampHeight; y++) {
			int TY = (int) (worldEndY - y);                                    // since stamps are drawn starting at the top, y is inverted.
			oneRowString = "surface row "+TY+":";

			for(int x=0; x<mapStampWidth; x++) {
				int TX = (int) (worldStartX + x);
				int TT;
				Boolean tileIsFlipped;

				if(surfaceArray[x+(y*mapStampWidth)].length() > 4) {             // if we get a tile flipped horizontally
					int flipTileNumber = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6,10)); // find the flag begin number
					TT = Integer.valueOf(surfaceArray[x+(y*mapStampWidth)].substring(6,10)) - flipTileNumber;  // and don't use the flag
					tileIsFlipped = true;
				} else {
					TT = Integer.valueOf(surfaceArray[x+(y*mapStampWidth)]);    // these are arrays, so x and y are normal
					tileIsFlipped = false;
				}

				if(TT == 0 && pasteMap[TY][TX] == 0) {
					oneRowString += " XXX";
				} else if(keepPaths && getCellTileType(mapLayerGround, TX, TY).equals("path")) {
				} else {
					String tileAtlas = "";
					MapTile tile = library.getMapTileFromLibrary(TT);
					if(tile != null) {
						tileAtlas = tile.atlasName;                    // find out its atlas
					}
					// A cliff already on the surface can only be replaced by another cliff tile.
					if(getCellTileSet(mapLayerSurface, TX, TY).startsWith("cliff_tiles") && !tileAtlas.equals("cliff_tiles")) {
						// don't surface non-cliffs onto cliffs
					} else if(!isDebug) {
						clearCellTile(mapLayerSurface, TX, TY);
						oneRowString += " ";
						if(TT < 100) oneRowString += "0";
						if(TT < 10) oneRowString += "0";
						oneRowString += TT;
						if(TT != 0) setCellTile(mapLayerSurface, TT, TX, TY, tileIsFlipped);
					}
				}
			}
			if(isDebug) Log.i("RandomMapGenerator", oneRowString);
		}

		// *** round 2.5: walls
		if(wallArray.length > 1) {

			String wallN = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "wall", "n", "", "");
			String wallW = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "wall", "w", "", "");
			String cornerInner = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "wall_corner", "nw", "", "");
			String cornerOuter = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "corner", "nw", "", "");

			for (int y = 0; y < mapStampHeight; y++) {
				int TY = (int) (worldEndY - y);                                    // since stamps are drawn starting at the top, y is inverted.
				oneRowString = "walls row   " + TY + ":";

				for (int x = 0; x < mapStampWidth; x++) {
					int TX = (int) (worldStartX + x);
					int TT;
					Boolean tileIsFlipped;

					if (wallArray[x + (y * mapStampWidth)].length() > 4) {             // if we get a tile flipped horizontally
						int flipTileNumber = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6, 10)); // find the flag begin number
						TT = Integer.valueOf(wallArray[x + (y * mapStampWidth)].substring(6, 10)) - flipTileNumber;  // and don't use the flag
						tileIsFlipped = true;
					} else {
						TT = Integer.valueOf(wallArray[x + (y * mapStampWidth)]);    // these are arrays, so x and y are normal
						tileIsFlipped = false;
					}

					if (TT == 0 && pasteMap[TY][TX] == 0) {
						oneRowString += " XXX";
					} else {
						MapTile tile = library.getMapTileFromLibrary(TT);

						if (tile != null) {
							// Stamp wall pieces are re-rolled from the world's ground-colour
							// choices, so one stamp serves every palette; other wall tiles are
							// kept as drawn.
							if(tile.type.equals("wall") && tile.dir.equals("n"))
								TT = library.getRandomChoiceInt(wallN);
							else if(tile.type.equals("wall") && tile.dir.equals("w"))
								TT = library.getRandomChoiceInt(wallW);
							else if(tile.type.equals("wall_corner") && tile.dir.equals("nw"))
								TT = library.getRandomChoiceInt(cornerInner);
							else if(tile.type.equals("corner") && tile.dir.equals("nw"))
								TT = library.getRandomChoiceInt(cornerOuter);
						}

						if (world.doorsEnabled) {
							if (!getCellTileSet(mapLayerWalls, TX, TY).startsWith("cliff_tiles") && !getCellTileSet(mapLayerWalls, TX, TY).startsWith("tree_tiles")) {
								// cliffs and trees already in the walls layer are left alone
								clearCellTile(mapLayerWalls, TX, TY);
								oneRowString += " ";
								if (TT < 100) oneRowString += "0";
								if (TT < 10) oneRowString += "0";
								oneRowString += TT;
								if (TT != 0) setCellTile(mapLayerWalls, TT, TX, TY, tileIsFlipped);

							}
						} else {
							// Without doors, an empty stamp cell or an existing cliff clears the
							// walls cell, and nothing new is drawn there.
							if (TT == 0)
								clearCellTile(mapLayerWalls, TX, TY);
							else if (getCellTileSet(mapLayerWalls, TX, TY).startsWith("cliff_tiles"))
								clearCellTile(mapLayerWalls, TX, TY);
							else {
								oneRowString += " ";
								if (TT < 100) oneRowString += "0";
								if (TT < 10) oneRowString += "0";
								oneRowString += TT;
								if (TT != 0) setCellTile(mapLayerWalls, TT, TX, TY, tileIsFlipped);
							}
						}
					}

				}

				if(isDebug) Log.i("RandomMapGenerator", oneRowString);
			}
		}

		// *** round 3: objects
		for(int y=0; y<mapStampHeight; y++) {
			int TY = (int) (worldEndY - y);                                    // since stamps are drawn starting at the top, y is inverted.
			oneRowString = "object row  "+TY+":";                                // print the row label
			for(int x=0; x<mapStampWidth; x++) {
				int TT;
				Boolean tileIsFlipped;

				if(objectArray[x+(y*mapStampWidth)].length() > 4) {             // if we get a tile flipped horizontally
					int flipTileNumber = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6,10)); // find the flag begin number
					TT = Integer.valueOf(objectArray[x+(y*mapStampWidth)].substring(6,10)) - flipTileNumber;  // and don't use the flag
					tileIsFlipped = true;
				} else {
					TT = Integer.valueOf(objectArray[x+(y*mapStampWidth)]);    // these are arrays, so x and y are normal
					tileIsFlipped = false;
				}

				// Zero ids leave any object already on the map in place.
				if(TT != 0) {
					// Objects are placed without a bounds check; the clamp keeps them in range.
					setCellTile(mapLayerObjects, TT, (int) (worldStartX + x), TY, tileIsFlipped);
				}

				oneRowString += " ";                                // and add it to the row label
				if(TT < 100) oneRowString += "0";
				if(TT < 10) oneRowString += "0";
				oneRowString += TT;
			}
			if(isDebug) Log.i("RandomMapGenerator", oneRowString);
		}

		// *** round 4: turn blocked ground (tile 515) into solid cliffs
		if(world.aboveGroundDungeons) {
			// The scan reaches 3 cells past the stamp, so tile 515 already on the ground there,
			// including from earlier stamps, is converted too.
			for (int y = -3; y < mapStampHeight + 3; y++) {
				for (int x = -3; x < mapStampWidth + 3; x++) {
					int TX = (int) (worldStartX + x);
					int TY = (int) (worldEndY - y);                                    // since stamps are drawn starting at the top, y is inverted.
					if (TX < 0 || TX > mapWidth-1 || TY < 0 || TY > mapHeight-1) continue;

					if (getCellTileId(mapLayerGround, TX, TY) != 515) continue;

					// place a new solid cliff
					int TT = library.getRandomChoiceInt(cliffDensityChoices);
					if (TT != 0)
						setCellTile(mapLayerSurface, TT, TX, TY, isDebug);

					TT = library.getRandomChoiceInt(darkDirtChoices);
					if (TT != 0)
						setCellTile(mapLayerGround, TT, TX, TY, isDebug);

					// -2 marks a cell walled off by cliff rather than one belonging to a room.
					roomNumberGrid[TX][TY] = -2;   // blocked off cliff
				}
			}
		}

	}

}
