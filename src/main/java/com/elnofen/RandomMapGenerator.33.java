package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class RandomMapGenerator {
	
	public enum takenByTypes {NONE, BLOCKED, GATE, HALLWAY, ROOM};
	
	public int gateX;
	public int gateY;
	public int mapHeight;
	public int mapWidth;
	
	private float outdoorObjectRatio;
	private int numFreeSquares;
	private int numRooms;
	private int[] roomHeight;
	private int[][] roomNumberGrid;
	private int[] roomWidth;
	private int[] roomX;
	private int[] roomY;
	private takenByTypes[][] spotTakenGrid;
	private Library library;
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerObjects;
	private TiledMapTileLayer mapLayerSurface;
	private World world;
	
   /**
    * Looks only at rooms lying at least distance past room num in dir; any direction other than
    * SOUTH, NORTH or EAST is treated as west. For NORTH with roomY[num]=10 and distance=3, only
    * rooms with roomY >= 13 qualify. Returns the nearest index, or -1.
    */
   public int findClosestRoom(int num, GridSelectionStack.direction dir, int distance) {
		int minX = 0;
		int maxX = mapWidth;
		int minY = 0;
		int maxY = mapHeight;
		int spacing = 1000;
		int anyRoom = -1;
		
		if (dir == GridSelectionStack.direction.SOUTH) {
			maxY = roomY[num] - distance;
		} 
		else if (dir == GridSelectionStack.direction.NORTH) {
			minY = roomY[num] + distance;
		} 
		else if (dir == GridSelectionStack.direction.EAST) {
			minX = roomX[num] + distance;
		} 
		else {
			maxX = roomX[num] - distance;
		}
		
		for (int i=0; i<numRooms; i++) {
		   if (anyRoom == num) {
		   	continue;
		   }
		   
		   // A roomX of -1 marks a room slot without a position.
		   if (roomX[i] == -1) {
		   	continue;
		   }
		   
		   if (roomX[i] < minX || roomX[i] >= maxX) {
		   	continue;
		   }
		   
		   if (roomY[i] < minY || roomY[i] >= maxY) {
		   	continue;
		   }
		   
		   int space = library.getDistance(roomX[num], roomY[num], roomX[i], roomY[i]);
			// spacing starts at 1000, so rooms at distance 1000 or more are never chosen.
			if (space < spacing) {
				anyRoom = i;
				spacing = space;
			}
		}
		
		return anyRoom;
   }
	
	/**
	 * Samples up to 1000 random cells for a room cell with no object or surface tile that is not a
	 * doorway and has no doorway at (x, y-1) or (x-1, y). Returns (-1, -1) if none is found.
	 */
	public Vector2 findRandomRoomSpot() {
		Vector2 loc = new Vector2(-1, -1);
		// find an empty spot in a room
		int x = MathUtils.random(mapWidth-1);
		int y = MathUtils.random(mapHeight-1);
		int cnt = 0;
		while (cnt < 1000) {
			if (spotTakenGrid[x][y] == takenByTypes.ROOM) {
				if (getCellTileId(mapLayerObjects, x, y) == 0) {
					// empty spot!
					int obstacle = getCellTileId(mapLayerSurface, x, y);
					if (obstacle == 0) {
				   	if (isDoorway(x, y)) {
				   		// don't block a door
				   	} else if (isDoorway(x, y-1)) {
				   		// don't block a neighbouring door
				   	} else if (isDoorway(x-1, y)) {
				   		// don't block a neighbouring door
				   	} else {
				   		// found one
					   	break;
				   	}
					}
				}
			}
			x = MathUtils.random(mapWidth-1);
			y = MathUtils.random(mapHeight-1);
			cnt++;
		}
		
		// cnt stays below 1000 only when the loop broke on a match.
		if (cnt < 1000) {
			loc.x = x;
			loc.y = y;
		}
		return loc;
   }			
   
	/**
	 * num below 1 returns at once, so room 0 is never searched. Up to 100 samples inside the room
	 * rectangle, and cells may repeat.
	 */
	public Vector2 findRandomRoomObject(int num, String type) {
		// returns the object's x,y if found, otherwise -1, -1
		Vector2 v = new Vector2(-1, -1);
		
		if (num < 1) {
			return v;
		}
		
		MapTile obj = null;
		int locX = -1;
		int locY = -1;
		
		int cnt = 0;
		while (cnt < 100 && obj == null) {
			// random(w-1) yields 0..w-1; with roomX=4 and width 3 this gives 4..6.
			locX = MathUtils.random(roomWidth[num]-1) + roomX[num];
			locY = MathUtils.random(roomHeight[num]-1) + roomY[num];
			int mapTileId = getCellTileId(mapLayerSurface, locX, locY);
			if (mapTileId != 0) {
				obj = library.getMapTileFromLibrary(mapTileId);
			}
			
			if (obj != null) {
				// must match the requested description
				if (!obj.description.equals(type)) {
					obj = null;
				}
			}
			cnt++;
		}
		
		if (obj != null) {
			v.x = locX;
			v.y = locY;
		}
		
		return v;
	}
	
	/**
	 * Picks a cell up to maxDistance away on each axis, at least minDistance away by Manhattan
	 * distance. Returns (-1, -1) after 1000 failed retries.
	 */
	public Vector2 findRandomVoidSpot(int x, int y, int maxDistance, int minDistance) {
		Vector2 loc = new Vector2(-1, -1);
		int n = maxDistance;
		// random(2*n) is 0..2n inclusive, so the offset nx-n is -n..n; with n=5 that is -5..5.
		int nx = MathUtils.random(2*n);
		int ny = MathUtils.random(2*n);
		
		Boolean invalid = true;
		if (x+nx-n < 0 || x+nx-n > mapWidth-1 || y+ny-n < 0 || y+ny-n > mapHeight-1) {
			invalid = true;
		} else {
			invalid = false;
		}
		
		// can't be too close to starting point
		if (Math.abs(x-(x+nx-n)) + Math.abs(y-(y+ny-n)) < minDistance) {
			invalid = true;
		}
		
		int stampTile = getCellTileId(mapLayerGround, x+nx-n, y+ny-n);
		String groundType = getCellTileType(mapLayerSurface, x+nx-n, y+ny-n);
		int cnt = 0;
		// Without above-ground dungeons the ground id must be 515 or 0 and the surface is ignored.
		// With them, the ground id is ignored and the surface type must start with "solid_cliff".
		// In both cases the candidate must also be valid.
		while (cnt < 1000 && 
				 !((stampTile == 515 || 
				 stampTile == 0L || world.aboveGroundDungeons) && 
				 ((groundType.startsWith("solid_cliff")) || !world.aboveGroundDungeons) 
				 && !invalid)) {
			nx = MathUtils.random(2*n);
			ny = MathUtils.random(2*n);
			if (x+nx-n < 0 || x+nx-n > mapWidth-1 || y+ny-n < 0 || y+ny-n > mapHeight-1) {
				invalid = true;
			} else {
				// make sure this spot is not blocked (e.g. rocky ground).
				if (spotTakenGrid[x+nx-n][y+ny-n] == takenByTypes.BLOCKED) {
					invalid = true;
				} else {					
					invalid = false;
				}
			}
			
			// can't be too close to starting point
			if (Math.abs(x-(x+nx-n)) + Math.abs(y-(y+ny-n)) < minDistance) {
				invalid = true;
			}
			
			stampTile = getCellTileId(mapLayerGround, x+nx-n, y+ny-n);
			groundType = getCellTileType(mapLayerSurface, x+nx-n, y+ny-n);
			
			cnt++;
		}
		
		// cnt is 0 when the first candidate already passed. It is 1000 only after every retry
		// failed.
		if (cnt == 1000) {
			// no spot found
		} else {
			loc.x = x+nx-n;
			loc.y = y+ny-n;
		}
		
		return loc;
	}
	
   public Vector2 findEmptySpotInRange(int x, int y, int distance, int minDistance) {
		return findEmptySpotInRange(x, y, distance, minDistance, false, false, false);
   }
	
   /**
    * Same offset scheme as findRandomVoidSpot, with 100 retries. roomNumberGrid[x][y] is read, so
    * (x, y) must lie inside the map.
    */
   public Vector2 findEmptySpotInRange(int x, int y, int distance, int minDistance, Boolean sandySpot, 
   		Boolean waterSpot, Boolean rockToucher) {
		// returns the location's x,y if found, otherwise -1, -1
		
		Vector2 loc = new Vector2(-1, -1);
		Boolean invalid = false;
		Boolean rockSpot = false;
		int nx;
		int ny;
		nx = MathUtils.random(2*distance);
		ny = MathUtils.random(2*distance);
		
		Boolean isWater = false;
		int tileId = 0;
		Boolean isSand = false;
		int rockId = 0;
		int objId = 0;
		if (x+nx-distance < 0 || x+nx-distance > mapWidth-1 || y+ny-distance < 0 || y+ny-distance > mapHeight-1) {
			invalid = true;
		}
		if (Math.abs(x-(x+nx-distance)) + Math.abs(y-(y+ny-distance)) < minDistance) {
			invalid = true;
		}
		
		int roomNumber = getRoomNumber(x+nx-distance, y+ny-distance);
		tileId = getCellTileId(mapLayerGround, x+nx-distance, y+ny-distance);
		rockId = getCellTileId(mapLayerSurface, x+nx-distance, y+ny-distance);
		objId = getCellTileId(mapLayerObjects, x+nx-distance, y+ny-distance);
		
		if (world.waterPerimeter) {
			String groundType = getCellTileType(mapLayerGround, x+nx-distance, y+ny-distance);
			String groundWeather = getCellTileWeather(mapLayerGround, x+nx-distance, y+ny-distance);
			isSand = false;
			if (groundType.equals("ground") && groundWeather.equals("brown")) {
				isSand = true;
			}
			
			isWater = false;
			String groundSet = getCellTileSet(mapLayerGround, x+nx-distance, y+ny-distance);
			String groundBlocker = getCellTileBlocker(mapLayerGround, x+nx-distance, y+ny-distance);
			if (groundSet.equals("water_tiles")) {
				if (groundBlocker.startsWith("W") && groundType.equals("water")) {
					isWater = true;
				}
			}
			
			// Any cell from the water tile set is rejected unless water is wanted. isWater is
			// stricter, needing a blocker that starts with "W" and the type "water".
			Boolean isAWater = false;
			if (groundSet.equals("water_tiles")) {
				isAWater = true;
			}
			if (!waterSpot && isAWater) {
				// water spot not wanted
				invalid = true;
			}
		}

		// A rock on the surface does not reject the cell: rockId is cleared and rockSpot is set,
		// so rockToucher requests can land on the rock cell itself.
		if (getCellTileType(mapLayerSurface, x+nx-distance, y+ny-distance).equals("rock")) {
			rockSpot = true;
			rockId = 0;
		}
		
		int cnt = 0;
		// Retries while any rule fails: ground id 515 or 0, out of range or too close, a different
		// room from the origin cell, a surface or object tile, or a requested sand, water or rock
		// condition unmet.
		while (cnt < 100 
				&& (tileId == 515 || tileId == 0L || invalid || roomNumber != roomNumberGrid[x][y] || 
				rockId != 0 || objId != 0 || (sandySpot && !isSand) || (waterSpot && !isWater) || 
				(rockToucher && !rockSpot))) {
			
			nx = MathUtils.random(2*distance);
			ny = MathUtils.random(2*distance);
			roomNumber = getRoomNumber(x+nx-distance, y+ny-distance);
			if (x+nx-distance < 0 || x+nx-distance > mapWidth-1 || y+ny-distance < 0 || y+ny-distance > mapHeight-1) {
				invalid = true;
			} else {
				// make sure this spot is not blocked (e.g. rocky ground).
				invalid = false;
				if (spotTakenGrid[x+nx-distance][y+ny-distance] == takenByTypes.BLOCKED) {
					invalid = true;
				}
				
				rockId = getCellTileId(mapLayerSurface, x+nx-distance, y+ny-distance);
				objId = getCellTileId(mapLayerObjects, x+nx-distance, y+ny-distance);
			}
			
			if (Math.abs(x-(x+nx-distance)) + Math.abs(y-(y+ny-distance)) < minDistance) {
				invalid = true;
			}
			
			// make sure this spot is not blocked (e.g. rocky ground).
			tileId = getCellTileId(mapLayerGround, x+nx-distance, y+ny-distance);
			MapTile mapTile = library.getMapTileFromLibrary(tileId);
		   String tileTypeDescription = "";
			if (mapTile != null) {
				tileTypeDescription = mapTile.type;
			}
			
			if (tileTypeDescription.equals("rocky_ground")) {
			   invalid = true;
			}
			
			if (tileTypeDescription.contains("blocked")) {
			   invalid = true;
			}
			
			if (world.waterPerimeter) {
				String groundType = getCellTileType(mapLayerGround, x+nx-distance, y+ny-distance);
				String groundWeather = getCellTileWeather(mapLayerGround, x+nx-distance, y+ny-distance);
				isSand = false;
				if (groundType.equals("ground") && groundWeather.equals("brown")) {
					isSand = true;
				}
				
				isWater = false;
				String groundSet = getCellTileSet(mapLayerGround, x+nx-distance, y+ny-distance);
				String groundBlocker = getCellTileBlocker(mapLayerGround, x+nx-distance, y+ny-distance);
				if (groundSet.equals("water_tiles")) {
					if (groundBlocker.startsWith("W") && groundType.equals("water")) {
						isWater = true;
					}
				}
				
				Boolean isAWater = false;
				if (groundSet.equals("water_tiles")) {
					isAWater = true;
				}
				if (!waterSpot && isAWater) {
					// water spot not wanted
					invalid = true;
				}
			}

			if (getCellTileType(mapLayerSurface, x+nx-distance, y+ny-distance).equals("rock")) {
				Log.i("RandomMapGenerator", 
						"   surface id " + rockId);
				rockSpot = true;
				rockId = 0;
			} else {
				rockSpot = false;
			}
			
			if (library.DRAW_DEBUG) {
				Log.i("RandomMapGenerator", 
					"ground tileId=" + tileId + 
					" surface tileId=" + rockId + 
					" type=" + tileTypeDescription + 
					" roomNum=" + roomNumber + 
					" getRoomNumber(" + (x+nx-distance) + ", " + (y+ny-distance) +")=" + getRoomNumber(x+nx-distance, y+ny-distance) +
					" sandySpot=" + isSand + 
					" waterSpot=" + isWater + 
					" rockSpot=" + rockSpot);
			}
			
			cnt++;
		}
		
		if (cnt < 100) {
			loc.x = x+nx-distance;
			loc.y = y+ny-distance;
		}
		
		return loc;
	}

	private int getDistanceToGate(int x, int y) {
		return library.getDistance(x, y, gateX, gateY);
   }
   
	public void doRocks() {
		if (!world.rocksEnabled) {
			return;
		}

		Log.i("RandomMapGenerator", "doRocks()", true);
		int x;
		int y;
		int rocksTileId;

		String rocks = library.getMapTileIdChoices("rock_tiles", "", "rock",
				"", "", "");
		String altRocks = library.getMapTileIdChoices("rock_tiles", "",
				"medium rock", "", "", "");
		String altRocks2 = library.getMapTileIdChoices("rock_tiles", "",
				"small rock", "", "", "");

		String biggestRocks = rocks + ";" + altRocks + ";"
				+ altRocks2;
		Log.i("RandomMapGenerator", "rockTiles=" + biggestRocks);

		numFreeSquares = getNumFreeSquares();
		// Free squares times the ratios times a whole number from rocksMin to rocksMax, truncated.
		// For example 0.01 * 2000 * 3 * 0.5 = 30 rocks.
		int numRocks = (int) (outdoorObjectRatio * numFreeSquares
				* (MathUtils.random(world.rocksMax - world.rocksMin) + world.rocksMin)
				* world.rocksRatio);
		Log.i("RandomMapGenerator", "   " + numRocks
				+ " rocks", true);

		for (int i = 0; i < numRocks; i++) {
			x = MathUtils.random(mapWidth);
			y = MathUtils.random(mapHeight);

			// Rerolls while the cell is inside the 9x9 box centred on the gate.
			while (Math.abs(x - gateX) < 5 && Math.abs(y - gateY) < 5) {
				x = MathUtils.random(mapWidth);
				y = MathUtils.random(mapHeight);
			}

			int rockId = library.getRandomChoiceInt(biggestRocks);

			Boolean isDont = false;
			if (world.waterPerimeter) {
				// random(100) is 0..100, so only 25 of 101 draws check for water, and about a
				// quarter of water landings are skipped.
				if (MathUtils.random(100) > 75) {
					// skip some of the rocks that would land on water
					if (getCellTileSet(mapLayerGround, x, y).equals(
							"water_tiles")
							&& getCellTileType(mapLayerGround, x, y).equals(
									"water")) {
						isDont = true;
					}
				}

				if (getCellTileType(mapLayerGround, x, y).contains("deep")) {
					isDont = true;
				}

				if (getCellTileType(mapLayerGround, x, y).equals(
						"shallow_trans")) {
					isDont = true;
				}

				// on brown ground only water cells take rocks, and no aquatic ones
				if (getCellTileWeather(mapLayerGround, x, y).equals(
						world.brownGroundColor)) {
					if (!getCellTileType(mapLayerGround, x, y)
							.equals("water")) {
						isDont = true;
					}

					MapTile mapTile = library
							.getMapTileFromLibrary(rockId);
					if (mapTile != null) {
						if (mapTile.aquatic.equals("true")) {
							isDont = true;
						}
					}
				}
			}
			if (world.aboveGroundDungeons) {
				if (getCellTileType(mapLayerGround, x, y)
						.contains("tiles")) {
					isDont = true;
				}
			}

			int isBlocked = 1;
			// A rejected try is not retried, so numRocks is an upper bound on the rocks placed.
			if (!isDont
					&& isCellEmpty(x, y, false, world.waterPerimeter) && getDistanceToGate(x, y) > 1
					&& getCellTileType(mapLayerSurface, x + 1, y).equals(
							"short_cliff") == false
					&& getCellTileType(mapLayerSurface, x + 1, y - 1).equals(
							"short_cliff") == false
					&& getCellTileType(mapLayerSurface, x, y - 1).equals(
							"short_cliff") == false
					&& getCellTileType(mapLayerSurface, x + 1, y - 1).equals(
							"short_cliff") == false
					&& getCellTileType(mapLayerSurface, x - 1, y).contains(
							"bridge") == false
					&& getCellTileType(mapLayerSurface, x - 1, y).contains(
							"channel_rocks") == false
					&& getCellTileType(mapLayerSurface, x + 1, y).contains(
							"bridge") == false
					&& getCellTileType(mapLayerSurface, x + 1, y).contains(
							"channel_rocks") == false
					&& getCellTileType(mapLayerSurface, x, y - 1).contains(
							"bridge") == false
					&& getCellTileType(mapLayerSurface, x, y - 1).contains(
							"channel_rocks") == false
					&& getCellTileType(mapLayerSurface, x, y + 1).contains(
							"bridge") == false
					&& getCellTileType(mapLayerSurface, x, y + 1).contains(
							"channel_rocks") == false
					&& (getCellTileBlocker(mapLayerGround, x, y).startsWith(
							"W") == false || world.waterPerimeter)
					&& Math.abs(x - gateX) + Math.abs(y - gateY) > 5) {

				if (world.hallsEnabled && world.roomStampsEnabled) {
					if (isHallway(x, y)) {
						// leave most hallway cells free
						if (MathUtils.random(100) < 66) {
							rockId = 0;
						}
					}
				}

				rocksTileId = rockId;
				boolean mirrorTile = false;
				if (MathUtils.random(100) < 50) {
					mirrorTile = true;
				}
				if (rocksTileId != 0L) {
					setCellTile(mapLayerSurface, rocksTileId, x, y,
							mirrorTile);
				}
				isBlocked = 0;
			}
			if (isBlocked == 100) {
				Log.i("RandomMapGenerator",
						"   exceeded 100 tries", true);
				return;
			}
		}
	}

	/**
	 * Scatters random rock tiles onto empty ground or path cells beside solid_cliff surface cells.
	 * The loop bounds keep x+1 and y±1 inside the map.
	 */
	public void cleanUpMountainEdges() {
		Log.i("RandomMapGenerator",
				"cleanUpMountainEdges()", true);
		int x;
		int y;
		String rockTiles;
		Boolean mirrorTile = false;

		library.getMapTileIdChoices("cliff_tiles1",
				world.groundColor, "solid_cliff", "", "", "", false);
		rockTiles = library.getMapTileIdChoices("rock_tiles", "", "rock", "", "",
				"", false);
		library.getMapTileIdChoices("cliff_tiles1", "", "cliff",
				"", "", "", false);

		for (y = mapHeight - 2; y > 0; y--) {
			for (x = 1; x < mapWidth - 2; x++) {

				if (getCellTileType(mapLayerSurface, x, y).startsWith(
						"solid_cliff")) {

					// apply debris around cliffs
					if (isSurfaceEmpty(x, y + 1)
							&& (getCellTileType(mapLayerGround, x, y + 1)
									.startsWith("ground") || getCellTileType(
									mapLayerGround, x, y + 1).startsWith(
									"path"))) {
						int tileId = library.getRandomChoiceInt(rockTiles);
						if (tileId != 0L) {
							mirrorTile = false;
							// random(1) returns 0 or 1, giving an even chance to mirror.
							if (MathUtils.random(1) == 0) {
								mirrorTile = true;
							}
							setCellTile(mapLayerSurface, tileId, x, y + 1,
									mirrorTile);
						}
					}
					if (isSurfaceEmpty(x, y - 1)
							&& (getCellTileType(mapLayerGround, x, y - 1)
									.startsWith("ground") || getCellTileType(
									mapLayerGround, x, y - 1).startsWith(
									"path"))) {
						int tileId = library.getRandomChoiceInt(rockTiles);
						if (tileId != 0L) {
							mirrorTile = false;
							if (MathUtils.random(1) == 0) {
								mirrorTile = true;
							}
							setCellTile(mapLayerSurface, tileId, x, y - 1,
									mirrorTile);
						}
					}
					if (isSurfaceEmpty(x + 1, y)
							&& (getCellTileType(mapLayerGround, x + 1, y)
									.startsWith("ground") || getCellTileType(
									mapLayerGround, x + 1, y).startsWith(
									"path"))) {
						int tileId = library.getRandomChoiceInt(rockTiles);
						if (tileId != 0L) {
							mirrorTile = false;
							if (MathUtils.random(1) == 0) {
								mirrorTile = true;
							}
							setCellTile(mapLayerSurface, tileId, x + 1, y,
									mirrorTile);
						}
					}
					if (isSurfaceEmpty(x + 1, y)
							&& (getCellTileType(mapLayerGround, x + 1, y)
									.startsWith("ground") || getCellTileType(
									mapLayerGround, x + 1, y).startsWith(
									"path"))) {
						int tileId = library.getRandomChoiceInt(rockTiles);
						if (tileId != 0L) {
							mirrorTile = false;
							if (MathUtils.random(1) == 0) {
								mirrorTile = true;
							}
							setCellTile(mapLayerSurface, tileId, x + 1, y,
									mirrorTile);
						}
					}
				}
			}
		}
	}

}
