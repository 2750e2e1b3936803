package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Places furniture in rooms and decides where walls go on a tile map. Every per-cell grid is
 * indexed [x][y], y grows northward (y+1 is north), and a -1 coordinate means no spot.
 */
public class RandomMapGenerator {

	public int mapWidth;
	public int mapHeight;
	private int roomX[];
	private int roomY[];
	private int roomNumberGrid[][];
	private takenByTypes spotTakenGrid[][];
	private String interactGrid[][];
	
	private World world;
	private Library library;

	// map layers
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerSurface;
	private TiledMapTileLayer mapLayerObjects;
	private TiledMapTileLayer mapLayerWalls;
	
	// enums/classes
	public enum takenByTypes {
		NONE,
		BLOCKED,
		GATE,
		HALLWAY,
		ROOM
	};

	/**
	 * A candidate cell. -1 in either coordinate means no usable spot.
	 */
	public class roomSpot {
		
		int x = -1;
		int y = -1;
		Boolean flipX = false;

		public roomSpot() {
		}

		public roomSpot (int x, int y) {
			this.x = x;
			this.y = y;
		}

		public roomSpot (int x, int y, Boolean flipX) {
			this.x = x;
			this.y = y;
			this.flipX = flipX;
		}
	}

	public void placeFurniture(String choice, int room, String onWall) {
		placeFurniture(choice, room, onWall, false);
	}

	public void placeFurniture(float chance, String choice, int room, String onWall, Boolean forceFlip) {
		// MathUtils.random(100) returns an int from 0 to 100 inclusive. A chance of 50 therefore
		// succeeds for 50 of 101 values, and only a chance above 100 makes placement certain.
		if (MathUtils.random(100) < chance)
			placeFurniture(choice, room, onWall, forceFlip);
	}

	public void placeFurniture(String choice, int room, String onWall, Boolean forceFlip) {
		
		int furniture = library.getRandomChoiceInt(choice);
		// A choice result of 0 means nothing was picked, so nothing is placed or logged.
		if (furniture == 0)
			return;
		
		roomSpot spot = getRandomSpotInRoom(room, onWall);
		
		if (blocksDoor(furniture, spot.x, spot.y)) {
			spot.x = -1;
			spot.y = -1;
		}
		
		if (!onWall.equals("")) {
			if (onWall.contains("n")) {
				MapTile mapTile = library.getMapTileFromLibrary(getCellTileId(mapLayerWalls, spot.x, spot.y));
				if (mapTile != null && mapTile.type.contains("broken")) {
					if (mapTile.dir.contains("n")) {
						spot.x = -1;
						spot.y = -1;
					}
				}
			}
			if (onWall.contains("w")) {
				MapTile mapTile = library.getMapTileFromLibrary(getCellTileId(mapLayerWalls, spot.x, spot.y));
				if (mapTile != null && mapTile.type.contains("broken")) {
					if (mapTile.dir.contains("w")) {
						spot.x = -1;
						spot.y = -1;
					}
				}
			}
			// "c" first goes through getRandomSpotInRoom as an ordinary random spot. It is then
			// replaced by the room's stored position, which also overrides any earlier -1
			// rejection.
			if (onWall.equals("c")) {
				spot.x = roomX[room];
				spot.y = roomY[room];
			}
		}
		
		if (spot.x == -1 || spot.y == -1) {
			Log.i("RandomMapGenerator", "can't place furniture " + furniture + " in room#" + room + " onWall=" + onWall);
			return;
		}
		
		Boolean flipX = spot.flipX;
		
		// When forceFlip is true, the spot's flip is cleared and the tile is drawn unflipped.
		if (forceFlip == true) {
			flipX = false;
		}
		
		// An occupied cell is skipped without logging, so an item never overwrites another on the
		// surface or object layer.
		if (getCellTileId(mapLayerSurface, spot.x, spot.y) != 0 || getCellTileId(mapLayerObjects, spot.x, spot.y) != 0)
			return;
		
		setCellTile(mapLayerSurface, furniture, spot.x, spot.y, flipX);
		Log.i("RandomMapGenerator", "    placeFurniture(): " + library.getMapTileDescription(furniture) + " (" + furniture +") at " + spot.x + ", " + spot.y);
		interactGrid[spot.x][spot.y] = getRandomObjectInteract(furniture);
	}

	public void placeFurniture(String choice, int room, int x, int y, Boolean forceFlip) {
		
		// Coordinates outside the map, or a cell belonging to another room, are skipped without
		// logging.
		if (x < 0 || x > mapWidth-1 || y < 0 || y > mapHeight-1)
			return;

		if (roomNumberGrid[x][y] != room)
			return;
		
		if (getCellTileId(mapLayerSurface, x, y) != 0 || getCellTileId(mapLayerObjects, x, y) != 0)
			return;
		
		int furniture = library.getRandomChoiceInt(choice);
		
		if (blocksDoor(furniture, x, y))
			return;
		
		if (furniture != 0) {
			// Unlike the wall-based overload, this one passes forceFlip straight through as the
			// flip flag.
			setCellTile(mapLayerSurface, furniture, x, y, forceFlip);
			Log.i("RandomMapGenerator", "    placeFurniture(): " + library.getMapTileDescription(furniture) + " (" + furniture +") at " + x + ", " + y);
			interactGrid[x][y] = getRandomObjectInteract(furniture);
		}
	}

	/**
	 * Picks a free floor cell in the room. The letters n, e, s and w name candidate walls, and 'x'
	 * excludes the corners. Any other text gives a spot anywhere in the room. The result holds -1
	 * if every try failed.
	 */
	public roomSpot getRandomSpotInRoom(int room, String onWall) {

		int roomLeft = 0;
		int roomRight;
		int roomTop = 0;
		int roomBottom;
		Boolean noCorners = false;
		int xStart = 0;
		int yStart = 0;
		
		roomSpot spot = new roomSpot();

		// an "x" in the wall list means corners are excluded
		onWall = onWall.toLowerCase();
		if (onWall.contains("x")) {
			noCorners = true;
			onWall = onWall.replace("x", "");
		}

		// if any of the walls, pick one randomly
		if (onWall.length() > 0) {
			// For example, "nwx" excludes corners and then picks "n" or "w", each with chance 1/2.
			int wall = MathUtils.random(onWall.length()-1);
			onWall = onWall.substring(wall, wall + 1);
		}
		
		// if specific wall, pick a spot, then we'll check to make sure that it's against the wall and not "floating"
		for (int i=0; i< 50 && spot.x == -1 && spot.y == -1; i++) {
			try {
				if (onWall.equals("w")) {
					spot.x = getRoomLeft(room);
					roomTop = getRoomTop(room);
					roomBottom = getRoomBottom(room);
					// MathUtils.random(n) is inclusive, so y runs from roomBottom to roomTop-1 and
					// the top row is never drawn. For example, bottom 3 and top 7 give random(3),
					// so y is 3..6. The x ranges work the same way, from left to right-1.
					spot.y = roomBottom + MathUtils.random(roomTop-roomBottom-1);
					xStart = -1;
					yStart = 0;
				} else
				if (onWall.equals("n")) {
					spot.y = getRoomTop(room);
					roomLeft = getRoomLeft(room);
					roomRight = getRoomRight(room);
					spot.x = roomLeft + MathUtils.random(roomRight - roomLeft-1);
					// Items on the north and east walls are drawn flipped. West-wall, south-wall
					// and free spots are not flipped.
					spot.flipX = true;
					xStart = 0;
					yStart = 1;
				} else
				if (onWall.equals("e")) {
					spot.x = getRoomRight(room);
					roomTop = getRoomTop(room);
					roomBottom = getRoomBottom(room);
					spot.y = roomBottom + MathUtils.random(roomTop-roomBottom-1);
					spot.flipX = true;
					xStart = 1;
					yStart = 0;
				} else
				if (onWall.equals("s")) {
					spot.y = getRoomBottom(room);
					roomLeft = getRoomLeft(room);
					roomRight = getRoomRight(room);
					spot.x = roomLeft + MathUtils.random(roomRight - roomLeft-1);
					xStart = 0;
					yStart = -1;
				} else { // any location
					roomTop = getRoomTop(room);
					roomBottom = getRoomBottom(room);
					spot.y = roomBottom + MathUtils.random(roomTop-roomBottom-1);
					roomLeft = getRoomLeft(room);
					roomRight = getRoomRight(room);
					spot.x = roomLeft + MathUtils.random(roomRight - roomLeft-1);
					xStart = 0;
					yStart = 0;
				}

				if (getCellTileId(mapLayerGround, spot.x, spot.y) == 0) {
					spot.x = -1;
					spot.y = -1;
					continue;
				}
				
				if (getCellTileId(mapLayerSurface, spot.x, spot.y) != 0 || getCellTileId(mapLayerObjects, spot.x, spot.y) != 0) {
					spot.x = -1;
					spot.y = -1;
					continue;
				}
				
				if (isDoorway(spot.x, spot.y)) {
					spot.x = -1;
					spot.y = -1;
					continue;
				}
				
				if (!isCellPassable(spot.x, spot.y)) {
					spot.x = -1;
					spot.y = -1;
					continue;
				}
				
				// For a wall placement, the neighbour just outside that wall (xStart, yStart) must
				// not be a doorway, so nothing is placed against an opening.
				if (xStart != 0 || yStart != 0) {
					if (isDoorway(spot.x+xStart, spot.y+yStart)) {
						spot.x = -1;
						spot.y = -1;
						continue;
					}
				}
			} catch (Exception e) {
			}

			// exclude corners
			if (spot.x != -1 && spot.y != -1 && noCorners) {
				if (spot.x == getRoomLeft(room) && (spot.y == getRoomTop(room) || spot.y == getRoomBottom(room))) {
					spot.x = -1;
					spot.y = -1;
					continue;
				} else {
					if (spot.x == getRoomRight(room) && (spot.y == getRoomTop(room) || spot.y == getRoomBottom(room))) {
						spot.x = -1;
						spot.y = -1;
						continue;
					}					
				}
			}

			// next to the room's corner, don't clash with what stands on the adjoining wall
			if (spot.x != -1 && spot.y != -1) {
				if (onWall.equals("w")) {
					// roomTop-1 is the highest row a west-wall draw can reach. The spot is
					// rejected if the cell above it holds an item facing another way, or if that
					// cell is a doorway with an item just east of it.
					if (spot.y == roomTop-1) {
						if (getCellTileId(mapLayerSurface, spot.x, roomTop) != 0) {
							if (!getCellTileDir(mapLayerSurface, spot.x, roomTop).equals(onWall)) {
								spot.x = -1;
								spot.y = -1;
							}
						}
						if (isDoorway(spot.x, roomTop) && getCellTileId(mapLayerSurface, spot.x+1, roomTop) != 0) {
							spot.x = -1;
							spot.y = -1;
						}
					}
				} else
				if (onWall.equals("n")) {
					// This mirrors the west-wall case. At the column next to roomLeft, the spot is
					// rejected if the corner cell holds an item facing another way, or if it is a
					// doorway with an item just south of it.
					if (spot.x == roomLeft+1) {
						if (getCellTileId(mapLayerSurface, roomLeft, spot.y) != 0) {
							if (!getCellTileDir(mapLayerSurface, roomLeft, spot.y).equals(onWall)) {
								spot.x = -1;
								spot.y = -1;
							}
						}
						if (isDoorway(roomLeft, spot.y) && getCellTileId(mapLayerSurface, roomLeft, spot.y-1) != 0) {
							spot.x = -1;
							spot.y = -1;
						}
					}
				}
			}
		}
		
		return spot;
	}

	/**
	 * Decides whether cell (x,y) gets a wall on its west edge. Rules are tried in order and the
	 * first match wins, so moving a block changes the result. x and y must lie inside the grid.
	 */
	public Boolean hasWestWall(int x, int y) {

		Boolean need = true;
		Boolean dontNeed = false;

		Boolean nextToRoom = (spotTakenGrid[x][y] == takenByTypes.ROOM);
		Boolean nextToHallway = (spotTakenGrid[x][y] == takenByTypes.HALLWAY);
		Boolean nextToOpen = ((spotTakenGrid[x][y] == takenByTypes.NONE || spotTakenGrid[x][y] == takenByTypes.BLOCKED) && (spotTakenGrid[x][y]!=takenByTypes.GATE));

		Boolean northRequired = dontNeed;
		Boolean northHallway = dontNeed;
		Boolean northRoom = dontNeed;
		Boolean northOpen = dontNeed;
		Boolean northGround = dontNeed;
		Boolean northLight = dontNeed;
		Boolean northLightNoWall = dontNeed;
		Boolean southRequired = dontNeed;
		Boolean southHallway = dontNeed;
		Boolean southRoom = dontNeed;
		Boolean southOpen = dontNeed;
		Boolean southGround = dontNeed;
		Boolean southLight = dontNeed;
		Boolean southLightNoWall = dontNeed;
		Boolean westRequired = dontNeed;
		Boolean westHallway = dontNeed;
		Boolean westRoom = dontNeed;
		Boolean westOpen = !dontNeed;
		Boolean westGround = dontNeed;
		Boolean westLight = dontNeed;
		Boolean westLightNoWall = dontNeed;
		Boolean groundFloor = (world.aboveGroundDungeons && getCellTileType(mapLayerGround, x, y).equals("ground"));

		if (y < mapHeight-1) {
			northHallway = (spotTakenGrid[x][y+1] == takenByTypes.HALLWAY);
			northRoom = (spotTakenGrid[x][y+1] == takenByTypes.ROOM);
			northOpen = !northHallway && !northRoom && (spotTakenGrid[x][y+1]!=takenByTypes.GATE);
		} else {
			northOpen = need;
		}

		if (y > 0) {
			southHallway = (spotTakenGrid[x][y-1] == takenByTypes.HALLWAY);
			southRoom = (spotTakenGrid[x][y-1] == takenByTypes.ROOM);
			southOpen = !southHallway && !southRoom && (spotTakenGrid[x][y-1]!=takenByTypes.GATE);
		} else {
			southOpen = need;
		}

		if (x < mapWidth-1) {
			Boolean eastHallway = (spotTakenGrid[x+1][y] == takenByTypes.HALLWAY);
			Boolean eastRoom = (spotTakenGrid[x+1][y] == takenByTypes.ROOM);
			Boolean eastOpen = !eastHallway && !eastRoom && (spotTakenGrid[x+1][y]!=takenByTypes.GATE);
		}

		if (x > 0) {
			westHallway = (spotTakenGrid[x-1][y] == takenByTypes.HALLWAY);
			westRoom = (spotTakenGrid[x-1][y] == takenByTypes.ROOM);
			westOpen = !westHallway && !westRoom && (spotTakenGrid[x-1][y]!=takenByTypes.GATE);
			if (world.aboveGroundDungeons) {
				westGround = (getCellTileType(mapLayerGround, x - 1, y).equals("ground"));
				westLight = (getCellTileType(mapLayerGround, x - 1, y).equals("tiles_light"));
				westLightNoWall = (getCellTileType(mapLayerGround, x - 1, y).equals("tiles_light_nowall"));
			}
		} else {
			// At x == 0 the west side counts as open, so a room or hallway on the map's left edge
			// gets a wall there.
			westOpen = need;
		}

		// The above-ground rules run first and can return before the general rules. westGround,
		// westLight and westLightNoWall are only set when aboveGroundDungeons is on.
		if (world.aboveGroundDungeons) {
			// if current spot is nowall, don't put one to the west
			if (getCellTileType(mapLayerGround, x, y).equals("tiles_light_nowall"))
				return dontNeed;
			// if west spot is nowall, don't put one between us
			if (westLightNoWall)
				return dontNeed;
			// current spot is tiles_light and the west spot is no hallway or room: no wall
			if (getCellTileType(mapLayerGround, x, y).equals("tiles_light") && !westRoom && !westHallway)
				return dontNeed;
			// current spot and west spot are both tiles_light: no wall
			if (getCellTileType(mapLayerGround, x, y).equals("tiles_light") && westLight)
				return dontNeed;
			// next to a tiles_light spot, only rooms and hallways get a wall
			if (westLight) {
				if (nextToRoom || nextToHallway) {
					return need;
				} else {
					return dontNeed;
				}
			}
		}

		// no walls out in open areas
		if (nextToOpen && westOpen) {
			return dontNeed;
		}

		// rooms get a wall toward a hallway (with doors enabled) or an open spot to the west
		if (nextToRoom && ((westHallway && world.doorsEnabled) || westOpen)) {
			return need;
		}

		// hallways get a wall toward an open spot to the west
		if (nextToHallway && westOpen) {
			return need;
		}
			
		if (nextToHallway && westRoom && world.doorsEnabled) {
			return need;
		}
		
		// a room or hallway next to ground on the west always gets a wall
		if (!(nextToRoom || nextToHallway) || !westGround) {

			// don't place walls on outside
			if (groundFloor && westGround)
				return dontNeed;
			
			// always place wall to west for above ground locations next to rooms and hallways
			if (groundFloor && (westHallway || westRoom))
				return need;
			
			if (nextToOpen && (westHallway || westRoom))
				return need;
			
			if (nextToRoom && westRoom) {
				// Two neighbouring room cells get a wall only if they belong to different rooms
				// and doors are enabled. Cells of the same room never get one.
				if (roomNumberGrid[x][y] != roomNumberGrid[x-1][y]) {
					if (world.doorsEnabled)
						return need;
				}
			}
		} else {
			return need;
		}

		return dontNeed;
	}

	/**
	 * Uses the same rules as hasWestWall, applied to the neighbour at y+1. At the top row the
	 * north side counts as open.
	 */
	public Boolean hasNorthWall(int x, int y) {

		Boolean need = true;
		Boolean dontNeed = false;

		Boolean nextToRoom = (spotTakenGrid[x][y] == takenByTypes.ROOM);
		Boolean nextToHallway = (spotTakenGrid[x][y] == takenByTypes.HALLWAY);
		Boolean nextToOpen = ((spotTakenGrid[x][y] == takenByTypes.NONE || spotTakenGrid[x][y] == takenByTypes.BLOCKED) && (spotTakenGrid[x][y]!=takenByTypes.GATE));

		Boolean northRequired = dontNeed;
		Boolean northHallway = dontNeed;
		Boolean northRoom = dontNeed;
		Boolean northOpen = dontNeed;
		Boolean northGround = dontNeed;
		Boolean northLight = dontNeed;
		Boolean northLightNoWall = dontNeed;
		Boolean southRequired = dontNeed;
		Boolean southHallway = dontNeed;
		Boolean southRoom = dontNeed;
		Boolean southOpen = dontNeed;
		Boolean southGround = dontNeed;
		Boolean southLight = dontNeed;
		Boolean southLightNoWall = dontNeed;
		Boolean westRequired = dontNeed;
		Boolean westHallway = dontNeed;
		Boolean westRoom = dontNeed;
		Boolean westOpen = !dontNeed;
		Boolean westGround = dontNeed;
		Boolean westLight = dontNeed;
		Boolean westLightNoWall = dontNeed;
		Boolean groundFloor = (world.aboveGroundDungeons && getCellTileType(mapLayerGround, x, y).equals("ground"));

		if (y < mapHeight-1) {
			northHallway = (spotTakenGrid[x][y+1] == takenByTypes.HALLWAY);
			northRoom = (spotTakenGrid[x][y+1] == takenByTypes.ROOM);
			northOpen = !northHallway && !northRoom && (spotTakenGrid[x][y+1]!=takenByTypes.GATE);
			if (world.aboveGroundDungeons) {
				northGround = (getCellTileType(mapLayerGround, x, y + 1).equals("ground"));
				northLight = (getCellTileType(mapLayerGround, x, y + 1).equals("tiles_light"));
				northLightNoWall = (getCellTileType(mapLayerGround, x, y + 1).equals("tiles_light_nowall"));
			}
		} else {
			northOpen = need;
		}

		if (y > 0) {
			southHallway = (spotTakenGrid[x][y-1] == takenByTypes.HALLWAY);
			southRoom = (spotTakenGrid[x][y-1] == takenByTypes.ROOM);
			southOpen = !southHallway && !southRoom && (spotTakenGrid[x][y-1]!=takenByTypes.GATE);
		} else {
			southOpen = need;
		}

		if (x < mapWidth-1) {
			Boolean eastHallway = (spotTakenGrid[x+1][y] == takenByTypes.HALLWAY);
			Boolean eastRoom = (spotTakenGrid[x+1][y] == takenByTypes.ROOM);
			Boolean eastOpen = !eastHallway && !eastRoom && (spotTakenGrid[x+1][y]!=takenByTypes.GATE);
		}

		if (x > 0) {
			westHallway = (spotTakenGrid[x-1][y] == takenByTypes.HALLWAY);
			westRoom = (spotTakenGrid[x-1][y] == takenByTypes.ROOM);
			westOpen = !westHallway && !westRoom && (spotTakenGrid[x-1][y]!=takenByTypes.GATE);
		} else {
			westOpen = need;
		}

		if (world.aboveGroundDungeons) {
			// if current spot is nowall, don't put one to the north
			if (getCellTileType(mapLayerGround, x, y).equals("tiles_light_nowall"))
				return dontNeed;
			// if north spot is nowall, don't put one between us
			if (northLightNoWall)
				return dontNeed;
			// current spot is tiles_light and the north spot is no hallway or room: no wall
			if (getCellTileType(mapLayerGround, x, y).equals("tiles_light") && !northRoom && !northHallway)
				return dontNeed;
			// current spot and north spot are both tiles_light: no wall
			if (getCellTileType(mapLayerGround, x, y).equals("tiles_light") && northLight)
				return dontNeed;
			// next to a tiles_light spot, only rooms and hallways get a wall
			if (northLight) {
				if (nextToRoom || nextToHallway) {
					return need;
				} else {
					return dontNeed;
				}
			}
		}

		// no walls out in open areas
		if (nextToOpen && northOpen) {
			return dontNeed;
		}

		// rooms get a wall toward a hallway (with doors enabled) or an open spot to the north
		if (nextToRoom && ((northHallway && world.doorsEnabled) || northOpen)) {
			return need;
		}

		// hallways get a wall toward an open spot to the north
		if (nextToHallway && northOpen) {
			return need;
		}
			
		if (nextToHallway && northRoom && world.doorsEnabled) {
			return need;
		}

		// a room or hallway next to ground on the north always gets a wall
		if (!(nextToRoom || nextToHallway) || !northGround) {

			// don't place walls on outside
			if (groundFloor && northGround)
				return dontNeed;
			
			// always place wall to north for above ground locations next to rooms and hallways
			if (groundFloor && (northHallway || northRoom))
				return need;
				
			if (nextToOpen && (northHallway || northRoom))
				return need;
			
			if (nextToRoom && northRoom) {
				if (roomNumberGrid[x][y] != roomNumberGrid[x][y+1]) {
					if (world.doorsEnabled)
						return need;
				}
			}
		} else {
			return need;
		}
		
		return dontNeed;
		
	}
	
	// mapgen helpers
	public Vector2 findRandomHallwaySpot() {

		Vector2 spot = new Vector2(-1,-1);
		
		int x = MathUtils.random(mapWidth-1);
		int y = MathUtils.random(mapHeight-1);
		
		int tries = 0;
		// This is random sampling, so a map with few hallway cells can miss them. After 1000
		// retries the result stays (-1,-1), which callers must check for.
		while (spotTakenGrid[x][y] != takenByTypes.HALLWAY && tries < 1000) {
			x = MathUtils.random(mapWidth-1);
			y = MathUtils.random(mapHeight-1);
			tries++;
		}
		
		if (tries < 1000) {
			spot.x = x;
			spot.y = y;
		}
		
		return spot;
	}

	/**
	 * Searches the whole region more than a given offset away in direction d. Any direction other
	 * than SOUTH, NORTH or EAST is treated as west.
	 */
	public Vector2 findClosestHallwaySpot(int x, int y, GridSelectionStack.direction d, int spaces) {

		Vector2 closestHallway = new Vector2(-1, -1);

		int minX = 0;
		int maxX = mapWidth;
		int minY = 0;
		int maxY = mapHeight;

		// The max bounds are exclusive, so the two sides differ. With y=10 and spaces=2, SOUTH
		// scans rows 0..7 and NORTH scans rows 12 and up. An empty range leaves the result at
		// (-1,-1).
		if (d == GridSelectionStack.direction.SOUTH)
			maxY = y - spaces;
		else
			if (d == GridSelectionStack.direction.NORTH)
				minY = y + spaces;
			else
				if (d == GridSelectionStack.direction.EAST)  {
					minX = x + spaces;
				} else {
					maxX = x - spaces;
				}

		// A hallway at distance 1000 or more is never chosen. On ties the first one found (lowest
		// x, then lowest y) is kept, because the comparison is strict.
		int bestDist = 1000;
		for (int i = minX; i < maxX; i++) {
			for (int j = minY; j < maxY; j++) {
				if (isHallway(i, j)) {
					int dist =  library.getDistance(x, y, i, j);
					if (dist < bestDist) {
						closestHallway.x = i;
						closestHallway.y = j;
						bestDist = dist;
					}
				}
			}
		}

		return closestHallway;
	}
}
