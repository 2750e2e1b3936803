package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * there is a grid for each layer, which holds the tile ids of the tiles
 * on the respective layer (walls, ground, surface, objects) of the loaded map.
 * these grids are checked for what blocks or lies in a given square.
 */
public class GridSelectionStack {
	public enum direction {NORTH, EAST, SOUTH, WEST};
	
	/**
	 * cell, mt, myLayer, myTile, myObjectItem and myVector2 are scratch fields that most calls
	 * overwrite, so calls must not overlap across threads.
	 */
	private TiledMapTileLayer.Cell cell;
	private TiledMap map;
	private int layerWidth;
	private int layerHeight;
	private int[][] wallIdGrid;
	private int[][] groundIdGrid;
	private int[][] surfaceIdGrid;
	private int[][] objectsIdGrid;
	private String gridBlockWall[][]; // blocker string per square, or empty
	private MapTile mt;
	private TiledMapTileLayer myLayer;
	private TiledMapTile myTile;

	private TiledMapTileLayer myObjectMapLayer;
	private TiledMapTileLayer mySurfaceMapLayer;
	private TiledMapTileLayer myWallMapLayer;
	private TiledMapTileLayer myGroundMapLayer;

	private Library library = null;
	private int numTileSets = 0;
	private ActiveEffectsList activeEffects;
	private ActiveEffectsList.AbilityCaster myAbilityCaster;

	private ObjectList objects;
	private ObjectItem myObjectItem;
	private Vector2 myVector2;

	/**
	 * Out of bounds, a missing wall layer, an empty cell or an id unknown to the library all give
	 * the default "000000".
	 */
	public String checkWallGrid(int x, int y) {
		// returns 6-character blocker string for this grid square
		String blocker = "000000";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return blocker;
		if (myWallMapLayer == null) return blocker;

		cell = myWallMapLayer.getCell(x, y);
		if (cell == null) return blocker;

		// look up the tile this area in the wall grid
		mt = 
				library.getMapTileFromLibrary(wallIdGrid[x][y]);

		// return the relevant blocker info
		if (mt != null) {
			// The cell's horizontal flip is passed on, so a flipped tile can report a different
			// blocker from the same id unflipped.
			blocker = mt.getBlocker(cell.getFlipHorizontally());
			return blocker;
		}

		return blocker;
	}

	public Boolean wallBlocks(int x, int y, direction dir) {
		// returns boolean for whether a wall to the specified direction blocks.
		// will return FALSE for edge of map, a missing cell or a "" blocker
		boolean wallDir = false;

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return false;
		if (myWallMapLayer == null) return false;  // error

		cell = myWallMapLayer.getCell(x, y);
		if (cell == null) return false;

		// lookup the tile this area in the wall grid
		mt = 
				library.getMapTileFromLibrary(wallIdGrid[x][y]);

		// check the relevant blocker info
		if (mt != null) {
			String blocker = mt.getBlocker(cell.getFlipHorizontally());
			// A non-empty blocker must have at least 5 characters, or substring throws. Position 1
			// is north, 2 south, 3 east, 4 west.
			if (blocker.length() > 0) {
				if (dir == direction.NORTH) {
					wallDir = blocker.substring(1,2).equals("X");
				} else if (dir == direction.SOUTH) {
					wallDir = blocker.substring(2,3).equals("X");
				} else if (dir == direction.EAST) {
					wallDir = blocker.substring(3,4).equals("X");
				} else if (dir == direction.WEST) {
					wallDir = blocker.substring(4,5).equals("X");
				}
			}
		}

		return wallDir;
	}

	public Boolean checkForWall(float fx, float fy, direction dir) {
		// returns boolean for whether a wall to the specified direction blocks,
		// using the stored blocker grid.
		// will return FALSE for edge of map and for a missing or "" blocker
		boolean wallDir = false;
		String blocker;

		// Float coordinates are checked before truncation, so any fx from 0 up to layerWidth-1
		// maps to a valid column. With width 10, fx 8.9 reads column 8 and 9.7 is rejected.
		if (fx < 0 ||  fx > (float)(layerWidth-1) || 
				fy < 0 || fy > (float)(layerHeight-1)) return false;
		if (myWallMapLayer == null) return false;  // error

		// Reads the stored blocker grid, not the library, so it can differ from wallBlocks until
		// gridBlockWall is refreshed.
		if (gridBlockWall[(int) fx][(int) fy] == null) return false;
		blocker = gridBlockWall[(int) fx][(int) fy];
		if (blocker.equals("")) return false;

		// check the relevant blocker info
		if (dir == direction.NORTH) {
			wallDir = blocker.substring(1,2).equals("X");
		} else if (dir == direction.SOUTH) {
			wallDir = blocker.substring(2,3).equals("X");
		} else if (dir == direction.EAST) {
			wallDir = blocker.substring(3,4).equals("X");
		} else if (dir == direction.WEST) {
			wallDir = blocker.substring(4,5).equals("X");
		}

		return wallDir;
	}

	public Boolean isTallWall(float fx, float fy, direction dir) {
		// returns boolean for whether this location has a wall to the specified direction
		// that is also marked as tall (6th blocker character)

		boolean wallDir = false;
		String blocker;

		if (fx < 0 ||  fx > (float)(layerWidth-1) || 
				fy < 0 || fy > (float)(layerHeight-1)) return false;
		if (myWallMapLayer == null) return false;  // error

		if (gridBlockWall[(int) fx][(int) fy] == null) return false;
		blocker = gridBlockWall[(int) fx][(int) fy];
		if (blocker.equals("")) return false;

		// Needs a blocker of at least 6 characters. Returns true only when the wall on that side
		// exists and is marked tall.
		boolean tall = blocker.substring(5,6).equals("X");

		// check the relevant blocker info
		if (dir == direction.NORTH) {
			wallDir = blocker.substring(1,2).equals("X");
		} else if (dir == direction.SOUTH) {
			wallDir = blocker.substring(2,3).equals("X");
		} else if (dir == direction.EAST) {
			wallDir = blocker.substring(3,4).equals("X");
		} else if (dir == direction.WEST) {
			wallDir = blocker.substring(4,5).equals("X");
		}

		return (wallDir && tall);
	}

	public String checkEffectsGrid(int x, int y) {
		// returns 6-character blocker string for effects layer grid square
		String blocker = "000000";
		
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return blocker;

		myAbilityCaster = activeEffects.checkGridForEffect(x, y);
		if (myAbilityCaster != null) {
			if (myAbilityCaster.ability != null) {
				// A movement blocker sets position 0 and also position 5 unless it is low ground
				// and not blocking sight. Low ground blocks movement only. A sight-only block sets
				// just position 5, which isTallWall reads as the tall flag.
				if ((myAbilityCaster.ability.blocksMovement &&
						myAbilityCaster.ability.blocksLOS) ||
						(myAbilityCaster.ability.blocksMovement &&
						!myAbilityCaster.ability.lowGround)) {
					blocker = "X0000X";
				} else if (myAbilityCaster.ability.blocksMovement) {
					blocker = "X00000";
				} else if (myAbilityCaster.ability.blocksLOS) {
					blocker = "00000X";
				}
			}
		}

		return blocker;
	}
	
	public String checkObjectItemsGrid(int x, int y) {
		// returns 6-character blocker string for object items grid square
		String blocker = "000000";
		
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return blocker;

		cell = myObjectMapLayer.getCell(x, y);

		// iterate thru all objects at a location and merge their blockers
		for (int objIndex=0; objIndex<objects.getObjectItems(x, y).size(); objIndex++) {
			// is there an object at this point in the ObjectItems ArrayList?
			myObjectItem = objects.getObjectItems(x, y).get(objIndex);
			// Objects with an empty mapTileId are skipped. For a ";"-separated list only the first
			// tile's blocker counts, using the item's own flipX. The blockers of all objects on
			// the square are merged through combineBlockers.
			if (!myObjectItem.mapTileId.equals("")) {
				String[] sTiles = myObjectItem.mapTileId.split(";");
				// look up the first tile of this object
				MapTile objectTile = library.getMapTileFromLibrary(sTiles[0]);

				// merge the relevant blocker info
				if (objectTile != null) {
					blocker = combineBlockers(blocker, objectTile.getBlocker(myObjectItem.flipX));
				} 
			}
		}

		return blocker;
	}

	/**
	 * Unlike the wall check, this assumes the ground layer is set; a null myGroundMapLayer would
	 * throw here.
	 */
	public String checkGroundGrid(int x, int y) {
		// returns 6-character blocker string for this grid square
		String blocker = "000000";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return blocker;
		cell = myGroundMapLayer.getCell(x, y);
		if (cell == null) return blocker;

		// lookup the tile this area in the ground grid
		mt = 
				library.getMapTileFromLibrary(groundIdGrid[x][y]);

		if (mt != null) {
			blocker = mt.getBlocker(cell.getFlipHorizontally());
		}
		return blocker;
	}


	public Vector2 checkForThrowableObject(int x, int y, int gridDist,
			Boolean checkForHolding) {
		// searches the objects for the nearest one whose mapTile ".type"=='throwable'
		// and whose x,y position lies within a square of [gridDist] around the given grid
		// position and within a walking distance of [gridDist]
		// if multiple objects match, picks the closest; a tie at the current distance
		// is picked randomly
		// returns the x,y position of the found object
		// if nothing is found, returns [-1,-1]

		int range = gridDist;
		int d = 0;
		int random;

		Log.i("GridSelectionStack", "checkForThrowableObject(): "
				+ "x=" + x + " y=" + y
				+ " layerWidth=" + layerWidth
				+ " layerHeight=" + layerHeight
				+ " dist=" + range);

		// A new vector is made on each call, so a vector returned earlier is not changed by later
		// searches.
		myVector2 = new Vector2(-1f, -1f);
		if (x < 0 || x >= layerWidth) return myVector2;
		if (y < 0 || y >= layerHeight) return myVector2;

		int ymin = y - range; 
		int ymax = y + range;
		if (ymin < 0) ymin = 0;
		if (ymax > layerHeight-1) ymax = layerHeight-1;
		int xmin = x - range;
		int xmax = x + range;
		if (xmin < 0) xmin = 0;
		if (xmax > layerWidth-1) xmax = layerWidth-1;

		// The search box stays at the initial gridDist, but range shrinks to the distance of each
		// match. A later object must then be strictly closer, be at distance 0, or tie at the
		// current range. MathUtils.random(100) returns 0..100, so a tie wins 50 times in 101.
		for (int i=0; i<objects.getObjects().size(); i++) {
			myObjectItem = objects.getObjects().get(i);

			if (myObjectItem.gridY >= ymin && myObjectItem.gridY <= ymax) {
				// close enough on first test of Y. how about X?
				if (myObjectItem.gridX >= xmin && myObjectItem.gridX <= xmax) {
					// possible match. check distance.
					d = Math.abs(myObjectItem.gridX - x) + Math.abs(myObjectItem.gridY - y);
					random = MathUtils.random(100);

					// good distance and is there a mapTile?
					if ((d == 0 || d < range || (d == range && random < 50))
							&& !myObjectItem.mapTileId.equals("")) {
						MapTile mt = library.getMapTileFromLibrary(myObjectItem.getCurrentMapTileID());

						// is it the right type?
						if (mt != null && mt.type.equals("throwable")) {
							Log.i("GridSelectionStack", "   object id " + myObjectItem.getLibraryId()
							+ " at " + myObjectItem.gridX + ", " + myObjectItem.gridY 
							+ " mapTileId=" + myObjectItem.mapTileId);
							myVector2.x = myObjectItem.gridX;
							myVector2.y = myObjectItem.gridY;
							range = d;
						}
					} // end of "d < range"
				} // end of "X in range"
			} // end of "Y in range"

		} // end of "objectItem" for loop

		return myVector2;
	} // end of checkForThrowableObject()
	
	public String getGroundTileType(int x, int y) {
		int mapTileId = 0;
		String tileType = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return tileType;

		mapTileId = groundIdGrid[x][y];

		// lookup the tile this area in the ground grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			tileType = mt.type;
		}

		return tileType;
	}

	public String getSurfaceTileType(int x, int y) {
		int mapTileId = 0;
		String tileType = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return tileType;

		mapTileId = surfaceIdGrid[x][y];

		// lookup the tile this area in the surface grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			tileType = mt.type;
		}

		return tileType;
	}

	public String getWallTileType(int x, int y) {
		int mapTileId = 0;
		String tileType = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return tileType;

		mapTileId = wallIdGrid[x][y];

		// lookup the tile this area in the walls grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			tileType = mt.type;
		}

		return tileType;
	}

	public String getWallTileOpens(int x, int y) {
		int mapTileId = 0;
		String opens = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return opens;

		mapTileId = wallIdGrid[x][y];

		// lookup the tile this area in the walls grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			opens = mt.opens;
		}

		return opens;
	}

	public String getWallTileDir(int x, int y) {
		int mapTileId = 0;
		String dir = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return dir;

		mapTileId = wallIdGrid[x][y];

		// lookup the tile this area in the wall grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			dir = mt.dir;
		}

		return dir;
	}

	public String getGroundTileWeather(int x, int y) {
		int mapTileId = 0;
		String wx = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return wx;

		mapTileId = groundIdGrid[x][y];

		// lookup the tile this area in the ground grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			wx = mt.wx;
		}

		return wx;
	}

	public String getGroundTileSet(int x, int y) {
		int mapTileId = 0;
		String set = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return set;

		mapTileId = groundIdGrid[x][y];

		// lookup the tile this area in the ground grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			set = mt.atlasName;
		}

		return set;
	}

	/**
	 * These return the live arrays, indexed [x][y]; a caller's write changes this object's grids
	 * directly.
	 */
	public int[][] getWallIdGrid() {
		return wallIdGrid;
	}

	public int[][] getGroundIdGrid() {
		return groundIdGrid;
	}

	public int[][] getSurfaceIdGrid() {
		return surfaceIdGrid;
	}

	public int[][] getObjectsIdGrid() {
		return objectsIdGrid;
	}

	/**
	 * Out-of-bounds squares give 0, the same as an empty square.
	 */
	public int getSurfaceId(int x, int y) {
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return 0;
		return surfaceIdGrid[x][y];
	}

	public String getCellTileType(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return "";
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return "";

		return getCellTileType(layer.getName(), x, y);
	}

	private Boolean getCellTileFlip(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return false;
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return false;

		TiledMapTileLayer.Cell myCell = layer.getCell(x, y);
		if (myCell == null) return false;

		return myCell.getFlipHorizontally();
	}

	public String getCellTileType(String layerName, int x, int y) {
		int mapTileId = 0;
		String tileType = "";

		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return tileType;

		// An unknown layer name leaves id 0, which is still looked up in the library.
		if (layerName.equals("ground")) {
			mapTileId = groundIdGrid[x][y];
		} else if (layerName.equals("surface")) {
			mapTileId = surfaceIdGrid[x][y];
		} else if (layerName.equals("walls")) {
			mapTileId = wallIdGrid[x][y];
		} else if (layerName.equals("objects")) {
			mapTileId = objectsIdGrid[x][y];
		}

		// lookup the tile this area in the chosen grid
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			tileType = mt.type;
		}

		return tileType;
	}

	public int getCellTileId(TiledMapTileLayer layer, int x, int y) {
		if (layer == null) return 0;
		return getCellTileId(layer.getName(), x, y);
	}

	public int getCellTileId(String layerName, int x, int y) {
		// returns tileId or 0 if none
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return 0;

		if (layerName.equals("ground")) {
			return groundIdGrid[x][y];
		} else if (layerName.equals("surface")) {
			return surfaceIdGrid[x][y];
		} else if (layerName.equals("walls")) {
			return wallIdGrid[x][y];
		} else if (layerName.equals("objects")) {
			return objectsIdGrid[x][y];
		} else {
			// Unknown layer names are logged and give 0, the same value as an empty square.
			Log.i("GridSelectionStack", "unknown layer '" + layerName + "'");
		}

		return 0;
	}

	public void setCellTileId(TiledMapTileLayer layer, int tileId, int x, int y, Boolean flipHorizontally) {
		// sets tileId or 0 if none
		if (layer == null) return;
		setCellTileId(layer.getName(), tileId, x, y, flipHorizontally);
	}

	/**
	 * gridBlockWall is not touched here, so checkForWall and isTallWall keep the old blocker until
	 * it is rebuilt.
	 */
	public void setCellTileId(String layerName, int tileId, int x, int y, Boolean flipHorizontally) {
		// sets tileId or 0 if none
		if (x < 0 || x > layerWidth-1 || y < 0 || y > layerHeight-1) return;

		myLayer = null;

		// update the grid and the renderer
		if (layerName.equals("ground")) {
			// The id grid and the renderer are updated before the tile lookup, so if the lookup
			// fails below, they hold the new id while the map layer cell stays as it was. An
			// unknown layer name changes nothing.
			groundIdGrid[x][y] = tileId;
			myLayer = myGroundMapLayer;
			library.getRenderer().setGroundTile(x, y, tileId, flipHorizontally);
		} else if (layerName.equals("surface")) {
			surfaceIdGrid[x][y] = tileId;
			myLayer = mySurfaceMapLayer;
			library.getRenderer().setSurfaceTile(x, y, tileId, flipHorizontally);
		} else if (layerName.equals("walls")) {
			wallIdGrid[x][y] = tileId;
			myLayer = myWallMapLayer;
			// Only the walls renderer call takes no flip, and the objects layer has no renderer
			// call at all.
			library.getRenderer().setWallTile(x, y, tileId);
		} else if (layerName.equals("objects")) {
			objectsIdGrid[x][y] = tileId;
			myLayer = myObjectMapLayer;
		}

		// set properties on the actual map layer
		if (myLayer != null) {
			// Id 0 removes the cell, so later getCell calls on this square return null.
			if (tileId == 0) {
				// delete the cell from the layer.
				myLayer.setCell(x, y, null);
			} else {
				// normal tile: find the tile set holding this id
				int tId = tileId;
				int ts = 0;
				TiledMapTileSet tS = map.getTileSets().getTileSet(ts);

				// Tile ids are numbered across all tile sets in order, so each set's size is
				// subtracted until the id fits the current set. With sets of 64 and 32 tiles,
				// tileId 70 becomes set 1, local id 6. The walk stops after numTileSets sets, and
				// tS only moves on while ts is below library.numTileAtlases.
				while (ts < numTileSets) {
					if (tId > tS.size()) {
						tId -= map.getTileSets().getTileSet(ts).size();
						ts++;
						if (ts < library.numTileAtlases) tS = map.getTileSets().getTileSet(ts);
					} else {
						break;
					}
				}

				myTile = tS.getTile(tId);

				if (myTile == null) {
					// This mapTileId doesn't seem to exist.
					Log.i("GridSelectionStack", "tile " + tileId + " doesn't exist (set " + ts + " tile " + tileId + ")");
					return;
				}

				// update the tile in the map layer
				cell = myLayer.getCell(x, y);

				// A square with no cell gets a new cell placed in the layer first, so the setTile
				// below always has a target.
				if (cell == null) {
					cell = new TiledMapTileLayer.Cell();
					myLayer.setCell(x, y, cell);
				}

				cell.setTile(myTile).setFlipHorizontally(flipHorizontally);
			} // end of "normal tile"
		} // end of "layer found"
	}

	public void prepareMapLayer(TiledMapTileLayer requestLayer) {
		String mapS = "";
		int mapTileId = 0;

		Log.i("GridSelectionStack", "prepareMapLayer(" + requestLayer.getName() + ") "
				+ "w=" + layerWidth + " h=" + layerHeight);

		for (int y=0; y<layerHeight; y++) {
			mapS = "row " + y + " :";
			for (int x=0; x<layerWidth; x++) {

				// look up the cell on the map layer, find the mapTileId
				cell = requestLayer.getCell(x, y);

				mapTileId = 0;
				if (cell != null) {
					myTile = cell.getTile();
					if (myTile != null) {
						mapTileId = myTile.getId();
					} // end of "not null tile"
				} // end of "not null cell"

				// The grids must already be allocated as layerWidth by layerHeight. A square with
				// no cell or no tile is stored as 0.
				if (requestLayer.getName().equals("ground")) {
					groundIdGrid[x][y] = mapTileId;
				} else if (requestLayer.getName().equals("surface")) {
					surfaceIdGrid[x][y] = mapTileId;
				} else if (requestLayer.getName().equals("walls")) {
					wallIdGrid[x][y] = mapTileId;
				} else if (requestLayer.getName().equals("objects")) {
					objectsIdGrid[x][y] = mapTileId;
				} else {
					Log.i("GridSelectionStack", "unknown layer '" + requestLayer.getName() + "'");
				}

				// Pads ids in the log to three digits: 7 becomes 007 and 42 becomes 042; ids of
				// 1000 or more print unpadded.
				if (mapTileId < 10) mapS += "0";
				if (mapTileId < 100) mapS += "0";
				mapS += mapTileId + " ";
			}

			Log.i("GridSelectionStack", mapS);
		}
	}	
}
