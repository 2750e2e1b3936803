package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;

public class RandomMapGenerator {

	private Library library;
	private World world;
	private TiledMap map;
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerSurface;
	private TiledMapTileLayer mapLayerWalls;

	public int mapWidth;
	public int mapHeight;
	private int numTileSets;

	/**
	 * All id grids are indexed [x][y], and every getter checks bounds against mapWidth and
	 * mapHeight first, except getInteractLayerTileId.
	 */
	private int[][]	groundIdGrid;       // tile id for each pos on ground layer
	private int[][]	surfaceIdGrid;      // tile id for each pos on surface layer
	private int[][]	wallsIdGrid;        // tile id for each pos on walls layer
	private int[][]	interactIdGrid;     // tile id for each pos on interactive layer
	private int[][]	objectsIdGrid;      // tile id for each pos on objects layer

	private int	   [][] roomNumberGrid;  // room number for each pos


	/**
	 * Checks every cell of the rectangle around the center and fails on the first unusable one.
	 * Without a water perimeter, 2 extra cells are added on each side. For example, width 5 gives
	 * halfWidth 2+2=4, so x runs from centerx-4 to centerx+4, which is 9 columns. Cells off the
	 * map have tile set "", which fails the "ground_tiles" test, so a rectangle that overlaps the
	 * map edge is rejected.
	 */
	private Boolean suitableRectangle(int centerx, int centery, int width, int height, Boolean brownIsBad) {

		int padding = 0;
		if (world.waterPerimeter == false) padding = 2;

		int halfHeight = (int) (height * 0.5f) + padding;
		for (int y = centery-halfHeight; y <= centery+halfHeight; y++) {

			int halfWidth = (int) (width * 0.5f) + padding;
			for (int x = centerx-halfWidth; x <= centerx+halfWidth; x++) {

				// normally we don't want to build on water or rocky ground
				if (world.waterPerimeter) {
					// With a water perimeter, water corner and edge tiles inside the area are
					// accepted; any other water tile rejects the rectangle.
					if (getCellTileSet(mapLayerGround, x, y).equals(world.waterTileSet)) {  // make sure no water in wider area
						if ((getCellTileType(mapLayerGround, x, y).equals("corner")) ||
							(getCellTileType(mapLayerGround, x, y).equals("edge"))) {
						}
						else {
							Log.i("RandomMapGenerator", "        water at "+x+", "+y);
							return false;  // not suitable
						}
					}
					else if (getCellTileSet(mapLayerGround, x, y).startsWith("ground_tiles") == false) {
						Log.i("RandomMapGenerator", "        non-ground at "+x+", "+y+":"+getCellTileSet(mapLayerGround, x, y)+" - id="+getCellTileId(mapLayerGround,x,y));
						// Side effect: the rejecting cell is marked with tile 532 on the surface
						// layer, so a failed check still changes the map.
						setCellTile(mapLayerSurface, 532, x, y, false);
						return false;  // not suitable
					}
				}
				else { // no water perimeter
					if (getCellTileSet(mapLayerGround, x, y).equals(world.waterTileSet)) {  // make sure no water in wider area
						return false;
					}
					else if (getCellTileSet(mapLayerGround, x, y).startsWith("ground_tiles") == false) {  // make sure not loading outside the ground layer
						Log.i("RandomMapGenerator", "        non-ground at "+x+", "+y+":"+getCellTileSet(mapLayerGround, x, y)+" - id="+getCellTileId(mapLayerGround,x,y));
						setCellTile(mapLayerSurface, 532, x, y, false);
						return false;  // not suitable
					}
				}

				if (getCellTileType(mapLayerGround, x, y).equals("rocky_ground")) {
					Log.i("RandomMapGenerator", "        rocky ground at "+x+", "+y);
					return false;
				}
				if (getCellTileSet(mapLayerSurface, x, y).startsWith("cliff_tiles")) {
					Log.i("RandomMapGenerator", "        cliff at "+x+", "+y);
					return false;
				}

				if (brownIsBad) {
					if (getCellTileWeather(mapLayerGround, x, y).equals("brown")) {
						Log.i("RandomMapGenerator", "        brown tile at "+x+", "+y);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * With waterThreshold 0, any water or non-ground cell, including off-map cells, rejects the
	 * rectangle. With a positive threshold, water is only counted, and off-map cells count as
	 * cells but not as water. A negative threshold sets no water limit at all. Rocky ground,
	 * cliffs and, when brownIsBad, brown tiles always reject.
	 */
	private Boolean suitableRectangle(int centerx, int centery, int width, int height, Boolean brownIsBad, float waterThreshold) {

		int padding = 0;
		if (world.waterPerimeter == false) padding = 2;

		int cells = 0;
		int water = 0;

		int halfHeight = (int) (height * 0.5f) + padding;
		for (int y = centery-halfHeight; y <= centery+halfHeight; y++) {

			int halfWidth = (int) (width * 0.5f) + padding;
			for (int x = centerx-halfWidth; x <= centerx+halfWidth; x++) {
				cells++;

				if (waterThreshold == 0f) {
					// if waterThreshold is zero doesn't allow for any (even edge water)
					if (getCellTileSet(mapLayerGround, x, y).equals(world.waterTileSet))  {
						Log.i("RandomMapGenerator","     * hit water");
						return false;
					}
					if (getCellTileSet(mapLayerGround, x, y).startsWith("ground_tiles") == false) {  // make sure not loading outside the ground layer
						Log.i("RandomMapGenerator","     * hit non-ground");
						return false;  // not suitable
					}
				}
				if (getCellTileSet(mapLayerGround, x, y).equals(world.waterTileSet)) {  // count water spots
					water++;
				}

				if (getCellTileType(mapLayerGround, x, y).equals("rocky_ground")) {
					Log.i("RandomMapGenerator","     * hit rocky ground");
					return false;
				}
				if (getCellTileSet(mapLayerSurface, x, y).startsWith("cliff_tiles")) {
					Log.i("RandomMapGenerator","     * hit cliff");
					return false;
				}

				if (brownIsBad) {
					if (getCellTileWeather(mapLayerGround, x, y).equals("brown")) {
						Log.i("RandomMapGenerator","     * hit brown ground");
						return false;
					}
				}
			}
		}

		// For example, a 9x9 area is 81 cells; 10 water cells give 0.123, which fails a 0.1
		// threshold. The cells > 0 test keeps the division safe.
		if ((waterThreshold > 0) && (cells > 0)) {
			// water threshold is non zero, compare actual spots to threshold
			float waterRatio = (float) water/(float) cells;
			if (waterRatio > waterThreshold) {
				Log.i("RandomMapGenerator", "     * "+waterRatio+" exceeds water threshold of "+waterThreshold);
				return false;
			}
		}
		return true;
	}

	/**
	 * The rectangle is suitable if any one share passes: shallow water over 10%, land over 10%, or
	 * deep water (water that isn't shallow) over 20%. All three are fractions of every cell
	 * visited.
	 */
	private Boolean suitableIslandRectangle(int centerx, int centery, int width, int height) {

		boolean suitable = false;

		int padding = 0;
		if (world.waterPerimeter) {
			padding = 0;
		}
		else {
			padding = 2;
		}

		int cells = 0;
		int water = 0;
		int shallow = 0;
		int land = 0;

		int halfHeight = (int) (height * 0.5f);
		for (int y = centery-(halfHeight+padding); y <= centery+(halfHeight-padding); y++) {

			int halfWidth = (int) (width * 0.5f);
			for (int x = centerx-(halfWidth+padding); x <= centerx+(halfWidth-padding); x++) {
				cells++;

				if (getCellTileSet(mapLayerGround, x, y).equals(world.waterTileSet))  {
					water++;
					// A water tile counts as shallow when its blocker string contains "00000".
					if (getCellTileBlocker(mapLayerGround, x, y).contains("00000")) {
						shallow++;
					}
				}
				if (getCellTileSet(mapLayerGround, x, y).startsWith("ground_tiles")) {
					land++;
				}
			}
		}
		if (cells > 0) {
			float shallowRatio = (float) shallow/(float) cells;
			float landRatio = (float) land/(float) cells;
			Log.i("RandomMapGenerator","   island placement -  water %="+((float) water/(float) cells)*100f+"  shallow water %="+shallowRatio*100f+"  land %="+landRatio*100f);

			if (shallowRatio > 0.1f) {
				suitable = true;
			}
			if (landRatio > 0.1f) {
				suitable = true;
			}
			if (((float) (water - shallow)/(float) cells) > 0.2f) {
				suitable = true;
			}
		}
		return suitable;
	}

	private void setCellTile(TiledMapTileLayer layer, int id, int x, int y, Boolean horizFlip) {
		TiledMapTile tile;

		// Id 0 means no tile, so the call returns before touching the cell or the id grid.
		if (id == 0) return;  // nothing to do here
		if (layer == null) return;  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return;
		if ((y < 0) || (y > mapHeight-1)) return;

		int currId = id;
		int currSet = 0;
		TiledMapTileSet tileset;
		tileset = map.getTileSets().getTileSet(currSet);

		// Tile ids run across all tile sets in order, so each set's size is subtracted until the
		// id fits one set. For example, with sets of 64 and 32 tiles, id 70 becomes tile 6 of the
		// second set.
		while ( (currSet < numTileSets) && (currId > tileset.size()) ) {
			currId -= map.getTileSets().getTileSet(currSet).size();
			currSet++;
			if (currSet < numTileSets) {
				tileset = map.getTileSets().getTileSet(currSet);
			}
		}

		tile = tileset.getTile(currId);
		if (tile == null) {
			Log.i("RandomMapGenerator", "tile "+id+" doesn't exist (set "+currSet+" tile "+id+")");
			return;
		}

		TiledMapTileLayer.Cell cell = layer.getCell(x, y);
		if (cell == null) {
			cell = new TiledMapTileLayer.Cell();
			layer.setCell(x, y, cell);
		}

		cell.setTile(tile).setFlipHorizontally(horizFlip);

		// store the tile id
		if (layer.getName().equals("ground")) {
			groundIdGrid[x][y] = id;
		}
		else if (layer.getName().equals("surface")) {
			surfaceIdGrid[x][y] = id;
		}
		else if (layer.getName().equals("walls")) {
			wallsIdGrid[x][y] = id;
		}
		else if (layer.getName().equals("interact")) {
			interactIdGrid[x][y] = id;
		}
		else if (layer.getName().equals("objects")) {
			objectsIdGrid[x][y] = id;
		}
	}

	/**
	 * Only the id grid is zeroed here. For the objects layer nothing else is done.
	 */
	private void clearCellTile(TiledMapTileLayer layer, int x, int y) {

		if (layer == null) return;  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return;
		if ((y < 0) || (y > mapHeight-1)) return;

		// clear the tile id
		if (layer.getName().equals("ground")) {
			groundIdGrid[x][y] = 0;
			setCellTile(mapLayerGround, 0, x, y, false);
		}
		else if (layer.getName().equals("walls")) {
			wallsIdGrid[x][y] = 0;
			setCellTile(mapLayerWalls, 0, x, y, false);
		}
		else if (layer.getName().equals("surface")) {

			// check to also clear 2 more parts of multi-part tile
			String surfaceTileType = getCellTileType(mapLayerSurface, x, y);
			String tileDir = getCellTileDir(mapLayerSurface, x, y);

			// Trees take several cells on one diagonal. An "l" part has its other parts at +1,+1
			// and +2,+2, or at -1,-1 and -2,-2 when flipped. An "r" part is the mirror of this,
			// and "m" or "solo" checks both neighbours at ±1. Only neighbours whose type starts
			// with "tree_tiles" are cleared.
			if (surfaceTileType.startsWith("tree_tiles")) {
				if (tileDir.equals("l")) {

					int x2 = x;
					int y2 = y;
					// The flip is read from the rendered cell, not from an id grid.
					if (getCellTileFlip(mapLayerSurface, x, y)) {
						x2 -= 1;
						y2 -= 1;
					}
					else {
						x2 += 1;
						y2 += 1;
					}
					if ((x2 >= 0) && (x2 <= mapWidth-1) && (y2 >= 0) && (y2 <= mapHeight-1)) {
						if (getCellTileType(mapLayerSurface, x2, y2).startsWith("tree_tiles")) {
							surfaceIdGrid[x2][y2] = 0;
							setCellTile(mapLayerSurface, 0, x2, y2, false);
						}
					}

					if (getCellTileFlip(mapLayerSurface, x, y)) {
						x2 = x - 2;
						y2 = y - 2;
					}
					else {
						x2 = x + 2;
						y2 = y + 2;
					}
					if ((x2 >= 0) && (x2 <= mapWidth-1) && (y2 >= 0) && (y2 <= mapHeight-1)) {
						if (getCellTileType(mapLayerSurface, x2, y2).startsWith("tree_tiles")) {
							surfaceIdGrid[x2][y2] = 0;
							setCellTile(mapLayerSurface, 0, x2, y2, false);
						}
					}
				}
				else if (tileDir.equals("r")) {

					int x2 = x;
					int y2 = y;
					if (getCellTileFlip(mapLayerSurface, x, y)) {
						x2 += 1;
						y2 += 1;
					}
					else {
						x2 -= 1;
						y2 -= 1;
					}
					if ((x2 >= 0) && (x2 <= mapWidth-1) && (y2 >= 0) && (y2 <= mapHeight-1)) {
						if (getCellTileType(mapLayerSurface, x2, y2).startsWith("tree_tiles")) {
							surfaceIdGrid[x2][y2] = 0;
							setCellTile(mapLayerSurface, 0, x2, y2, false);
						}
					}
					if (getCellTileFlip(mapLayerSurface, x, y)) {
						x2 = x + 2;
						y2 = y + 2;
					}
					else {
						x2 = x - 2;
						y2 = y - 2;
					}
					if ((x2 >= 0) && (x2 <= mapWidth-1) && (y2 >= 0) && (y2 <= mapHeight-1)) {
						if (getCellTileType(mapLayerSurface, x2, y2).startsWith("tree_tiles")) {
							surfaceIdGrid[x2][y2] = 0;
							setCellTile(mapLayerSurface, 0, x2, y2, false);
						}
					}
				}
				else if ((tileDir.equals("m")) || (tileDir.equals("solo"))) {

					// check x-1, y -1
					int x2 = x - 1;
					int y2 = y - 1;
					if ((x2 >= 0) && (x2 <= mapWidth - 1) && (y2 >= 0) && (y2 <= mapHeight - 1)) {
						if (getCellTileType(mapLayerSurface, x2, y2).startsWith("tree_tiles")) {
							surfaceIdGrid[x2][y2] = 0;
							setCellTile(mapLayerSurface, 0, x2, y2, false);
						}
					}

					// check x+1, y+1
					x2 = x + 1;
					y2 = y + 1;
					if ((x2 >= 0) && (x2 <= mapWidth - 1) && (y2 >= 0) && (y2 <= mapHeight - 1)) {
						if (getCellTileType(mapLayerSurface, x2, y2).startsWith("tree_tiles")) {
							surfaceIdGrid[x2][y2] = 0;
							setCellTile(mapLayerSurface, 0, x2, y2, false);
						}
					}
				}
			}
			surfaceIdGrid[x][y] = 0;
			setCellTile(mapLayerSurface, 0, x, y, false);
		}
		else if (layer.getName().equals("objects")) {
			objectsIdGrid[x][y] = 0;
		}
	}

	/**
	 * Reads the id from the tile held by the rendered cell, not from the id grids that the other
	 * getters use.
	 */
	private int getStampCellTileId(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return 0;  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return 0;  // out of bounds
		if ((y < 0) || (y > mapHeight-1)) return 0;  // out of bounds

		TiledMapTileLayer.Cell cell = layer.getCell(x, y);  // get existing cell
		if (cell != null) {
			TiledMapTile tile = cell.getTile();
			if (tile == null) return 0;
			return tile.getId();
		}
		return 0;
	}

	/**
	 * No bounds check: coordinates outside the grid throw ArrayIndexOutOfBoundsException.
	 */
	public int getInteractLayerTileId(int x, int y) {
		return interactIdGrid[x][y];
	}

	private int getCellTileId(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return 0;  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return 0;  // out of bounds
		if ((y < 0) || (y > mapHeight-1)) return 0;  // out of bounds

		if (layer.getName().equals("ground")) {
			return groundIdGrid[x][y];
		}
		if (layer.getName().equals("surface")) {
			return surfaceIdGrid[x][y];
		}
		if (layer.getName().equals("walls")) {
			return wallsIdGrid[x][y];
		}
		if (layer.getName().equals("interact")) {
			return interactIdGrid[x][y];
		}
		if (layer.getName().equals("objects")) {
			return objectsIdGrid[x][y];
		}
		return 0;
	}

	/**
	 * Returns "" for a null layer, an off-map cell, an id with no library tile, or a tile with no
	 * atlas name. The suitability checks treat "" as non-ground.
	 */
	private String getCellTileSet(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return "";  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return "";  // out of bounds
		if ((y < 0) || (y > mapHeight-1)) return "";  // out of bounds

		String tileSet = "";

		int tileId = 0;
		if (layer.getName().equals("ground")) {
			tileId = groundIdGrid[x][y];
		}
		else if (layer.getName().equals("surface")) {
			tileId = surfaceIdGrid[x][y];
		}
		else if (layer.getName().equals("walls")) {
			tileId = wallsIdGrid[x][y];
		}
		else if (layer.getName().equals("interact")) {
			tileId = interactIdGrid[x][y];
		}
		else if (layer.getName().equals("objects")) {
			tileId = objectsIdGrid[x][y];
		}

		// get tile from library
		MapTile tile = library.getMapTileFromLibrary(tileId);
		if (tile != null) {
			if (tile.atlasName == null) return "";

			tileSet = tile.atlasName;
		}
		return tileSet;
	}

	private Boolean getCellTileFlip(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return false;  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return false;  // just don't flip
		if ((y < 0) || (y > mapHeight-1)) return false;  // just don't flip

		TiledMapTileLayer.Cell cell = layer.getCell(x, y);  // get existing cell
		if (cell != null) {
			return cell.getFlipHorizontally();
		}
		return false;
	}

	private String getCellTileDir(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return "";  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return "";  // out of bounds
		if ((y < 0) || (y > mapHeight-1)) return "";  // out of bounds

		int tileId = 0;
		if (layer.getName().equals("ground")) {
			tileId = groundIdGrid[x][y];
		}
		else if (layer.getName().equals("surface")) {
			tileId = surfaceIdGrid[x][y];
		}
		else if (layer.getName().equals("walls")) {
			tileId = wallsIdGrid[x][y];
		}
		else if (layer.getName().equals("objects")) {
			tileId = objectsIdGrid[x][y];
		}

		// get tile from library
		MapTile tile = library.getMapTileFromLibrary(tileId);
		if (tile != null) {
			return tile.dir;
		}

		return "";
	}

	/**
	 * Direction letters must not include x, y or z, since those letters are used as temporaries
	 * during the swap. For example, "ne" becomes "xe", then "xz", then "xw", and finally "sw".
	 */
	private String getCellTileDirRev(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return "";  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return "";  // out of bounds
		if ((y < 0) || (y > mapHeight-1)) return "";  // out of bounds

		int tileId = 0;
		if (layer.getName().equals("ground")) {
			tileId = groundIdGrid[x][y];
		}
		else if (layer.getName().equals("surface")) {
			tileId = surfaceIdGrid[x][y];
		}
		else if (layer.getName().equals("walls")) {
			tileId = wallsIdGrid[x][y];
		}
		else if (layer.getName().equals("objects")) {
			tileId = objectsIdGrid[x][y];
		}

		// get tile from library
		MapTile tile = library.getMapTileFromLibrary(tileId);
		if (tile != null) {
			// swap n<->s and e<->w via temporary letters
			String dirRev = tile.dir.replace("n","x");
			dirRev = dirRev.replace("s", "y");
			dirRev = dirRev.replace("e", "z");
			dirRev = dirRev.replace("w", "e");
			dirRev = dirRev.replace("z", "w");
			dirRev = dirRev.replace("y", "n");
			dirRev = dirRev.replace("x", "s");
			return dirRev;
		}

		return "";
	}

	private String getCellTileWeather(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return "";  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return "";  // out of bounds
		if ((y < 0) || (y > mapHeight-1)) return "";  // out of bounds

		int tileId = 0;
		if (layer.getName().equals("ground")) {
			tileId = groundIdGrid[x][y];
		}
		else if (layer.getName().equals("surface")) {
			tileId = surfaceIdGrid[x][y];
		}
		else if (layer.getName().equals("walls")) {
			tileId = wallsIdGrid[x][y];
		}
		else if (layer.getName().equals("objects")) {
			tileId = objectsIdGrid[x][y];
		}

		// get tile from library
		MapTile tile = library.getMapTileFromLibrary(tileId);
		if (tile != null) {
			return tile.wx;
		}

		return "";
	}

	private String getCellTileBlocker(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return "";  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return "";  // out of bounds
		if ((y < 0) || (y > mapHeight-1)) return "";  // out of bounds

		int tileId = 0;
		if (layer.getName().equals("ground")) {
			tileId = groundIdGrid[x][y];
		}
		else if (layer.getName().equals("surface")) {
			tileId = surfaceIdGrid[x][y];
		}
		else if (layer.getName().equals("walls")) {
			tileId = wallsIdGrid[x][y];
		}
		else if (layer.getName().equals("objects")) {
			tileId = objectsIdGrid[x][y];
		}

		// get tile from library
		MapTile tile = library.getMapTileFromLibrary(tileId);
		if (tile != null) {
			return tile.blocker;
		}

		return "";
	}

	public TiledMapTileLayer.Cell getCellTile(TiledMapTileLayer layer,  int x, int y) {
		if (layer == null) return null;  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return null;  // out of bounds
		if ((y < 0) || (y > mapHeight-1)) return null;  // out of bounds

		return layer.getCell(x, y);  // get existing cell
	}

	private String getCellTileType(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return "";  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return "";  // out of bounds
		if ((y < 0) || (y > mapHeight-1)) return "";  // out of bounds

		int tileId = 0;
		if (layer.getName().equals("ground")) {
			tileId = groundIdGrid[x][y];
		}
		else if (layer.getName().equals("surface")) {
			tileId = surfaceIdGrid[x][y];
		}
		else if (layer.getName().equals("walls")) {
			tileId = wallsIdGrid[x][y];
		}
		else if (layer.getName().equals("interact")) {
			tileId = interactIdGrid[x][y];
		}
		else if (layer.getName().equals("objects")) {
			tileId = objectsIdGrid[x][y];
		}

		// get tile from library
		MapTile tile = library.getMapTileFromLibrary(tileId);
		if (tile != null) {
			return tile.type;
		}

		return "";
	}

	/**
	 * A neighbour whose blocker contains "X" matters only when it sits on a doorway, east of a
	 * west-facing doorway (x+1), or south of a north-facing doorway (y-1).
	 */
	private Boolean blocksDoor(int neighborId, int x, int y) {
		// neighborId and x,y are grid position of other tile

		if (mapLayerWalls == null) return false;  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return false;
		if ((y < 0) || (y > mapHeight-1)) return false;

		// get tile from library
		MapTile tile = library.getMapTileFromLibrary(neighborId);
		if (tile != null) {
			if (tile.getBlocker(false).contains("X")) {
				// only bad if it is a blocking pos for a door
				if (isDoorway(x, y)) {
					return true;
				}
				else if (isDoorwayWest(x + 1, y)) {
					return true;
				}
				else if (isDoorwayNorth(x, y - 1)) {
					return true;
				}
			}
		}
		return false;  // tile doesn't block a door at this point
	}

	// check if pos x,y is a hallway
	private Boolean isHallway(int x, int y) {

		if (mapLayerWalls == null) return false;  // fail silently

		if ((x < 0) || (x > mapWidth-1)) return false;
		if ((y < 0) || (y > mapHeight-1)) return false;

		// -1 and anything below -2 count as hallway. -2 and room numbers 0 and up do not.
		if (roomNumberGrid[x][y] < -2) return true;
		if (roomNumberGrid[x][y] == -1) return true;

		return false;
	}

}
