package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class RandomMapGenerator {
	private Library library;
	
	private float outdoorObjectRatio;
	
	int level;

	public static Integer NOT_ROOM = -1;

	private int[][] roomNumberGrid;
	
	private TiledMapTileLayer mapLayerSurface;
	private TiledMapTileLayer mapLayerObjects;
	private TiledMapTileLayer mapLayerInteract;

	private int[] roomX;
	private int[] roomY;

	private Library.roomTypes[] roomType;

	private int numRooms;

	public int gateX;
	public int gateY;

	public int mapWidth;
	public int mapHeight;

	private int numMonsterPods;
	
	private int[] podX;
	private int[] podY;
	private int[] podW;
	private int[] podH;
	private int[] podRoomNumber;
	private Boolean[] podNearWater;
	private Boolean[] podInWater;
	private Boolean[] podEnoughLand;
	private Boolean[] podIsQuestRequiredGroup;
	private int[] podQuestRequiredGroupID;
	private String[] podMonsterGroup;
	private int[] podRow;
	private int[] podCol;
	private Boolean[] podNoStamp;
	private String[] podNoStampSource;
	private World world;
	private int mapBlocks;

	/*
	 * Based on rooms and hallways, positions monster pods around the dungeon.
	 * Does nothing (and succeeds) if the world has no halls.
	 * Returns false if the world has too few rooms, free squares or doors.
	 * 
	 * crypts: a monster group may be placed in the center of each crypt (more likely on later levels)
	 * remaining groups are scattered randomly over rooms and hallways
	 */	
	public Boolean positionPodsInRooms() {
		// Dungeons without halls have no rooms to place pods in, so this counts as success and
		// leaves every pod untouched.
		if (!world.hallsEnabled) {
			return true;
		}
		
		Log.i("RandomMapGenerator", "positionPodsInRooms()", true);
		Log.i("RandomMapGenerator", "mapBlocks=" + mapBlocks + ", numRooms=" + numRooms);
		
		if (!world.aboveGroundDungeons) {
			// Underground maps need at least two rooms per map block; above-ground maps skip this
			// check.
			if (numRooms < mapBlocks * 2.0f) {
				Log.i("RandomMapGenerator", "### NOT ENOUGH ROOMS IN WORLD ###");			
				return false;
			}		
		}
		
		int numFreeSquares = getNumUsableSquares();		
		Log.i("RandomMapGenerator", "# usable squares=" + numFreeSquares);
		// Example: 100 map blocks need at least 8 usable squares.
		if (numFreeSquares < mapBlocks * 0.08f) {
			Log.i("RandomMapGenerator", "### NOT ENOUGH FREE GRID SQUARES IN WORLD (limit=" + (mapBlocks * 0.08f) + ") ###");						
			return false;
		}
		
		if (world.doorsEnabled && !world.aboveGroundDungeons) {
			int numDoors = getNumDoors();			
			Log.i("RandomMapGenerator", "# doors=" + numDoors);
			// Example: 100 map blocks with outdoorObjectRatio 0.25 need at least 100 doors.
			if (numDoors < mapBlocks * 4.0f * outdoorObjectRatio) {
				Log.i("RandomMapGenerator", "### NOT ENOUGH DOORS IN WORLD (limit=" + ((float)mapBlocks * (float)4 * (float)outdoorObjectRatio) + ") ###");						
				return false;
			}						
		}
		
		//find center of each room for the pods to be centered in
		for (int i=0; i < numRooms; i++) {			
			// Truncating midpoint of the room's extent, e.g. left 10 and right 15 give 12.
			roomX[i] = (int)((getRoomRight(i) - getRoomLeft(i)) * 0.5f + getRoomLeft(i)); 
			roomY[i] = (int)((getRoomTop(i) - getRoomBottom(i)) * 0.5f + getRoomBottom(i));
			Log.i("RandomMapGenerator", "   room #" + i + " center changed to " + roomX[i] + ", " + roomY[i]);
		}
							
		//maybe position 1 monster group in exactly center of each crypt
		int j=0;
		// Starts at 1, so room 0 never gets a crypt pod; the random room pick below also skips
		// room 0.
		for (int i=1; i < numRooms; i++) {			
			if (roomType[i] == Library.roomTypes.CRYPT) {
				// MathUtils.random(100) returns 0..100 inclusive, so the chance is 20 in 101 on
				// level 1 and 40 in 101 on level 5.
				if (MathUtils.random(100) < (level - 1) * 5 + 20) { //adds less monsters on early levels
					podX[j] = roomX[i];
					podY[j] = roomY[i];
					podRoomNumber[j] = i;
					podNearWater[j] = false;
					podInWater[j] = false;
					podEnoughLand[j] = true;
					Log.i("RandomMapGenerator", "   Pod #" + j + " positioned at " + podX[j] + ", " + podY[j] + " in crypt", true);
					j++;										
				}
			}
		}
				
		Log.i("RandomMapGenerator", "Positioning pods in rooms");

		int adjMonsterPodCount = numMonsterPods;
		if (world.aboveGroundDungeons) {
			Log.i("RandomMapGenerator", "outdoorObjectRatio = " + outdoorObjectRatio);			
			// Outdoor share of pods is removed, then -1, 0 or +1 is added, e.g. 10 pods at ratio
			// 0.3 give 6 to 8.
			adjMonsterPodCount = (int) ((float)numMonsterPods * (1.0f-outdoorObjectRatio)) + MathUtils.random(2) - 1;
		}
		if (adjMonsterPodCount < 1) {
			adjMonsterPodCount = 1;
		}
		Log.i("RandomMapGenerator", "numMonsterPods (rooms) = " + adjMonsterPodCount + " (out of " + numMonsterPods + ")");
		
		// If the crypts already filled the quota, this loop does not run; the crypt pods still
		// stay placed.
		for (int i = j; i < adjMonsterPodCount; i++) {
			Log.i("RandomMapGenerator", "Doing pod#" + i);
			
			podX[i] = -1;
			podY[i] = -1;
			podW[i] = 0;
			podH[i] = 0;
			podNearWater[i] = false;
			podInWater[i] = false;
			podEnoughLand[i] = true;
			
			if (numRooms > 1) {				
				int k=0;
				// A pod that fails all 1000 attempts keeps -1, -1 as its position.
				while (k < 1000 && podX[i] == -1 && podY[i] == -1) {
					int rn = MathUtils.random(100);
					// Picks a room from 1 to numRooms - 1 inclusive.
					int destRoom = MathUtils.random(numRooms - 2) + 1;
					// Values 0..14 of 0..100 send about 15% of attempts to a hallway instead of a
					// room.
					if (rn < 15) {
						destRoom = -1; //random hallway
					}

					// Returns 0 for the hallway value -1, which the hallway branch does not use.
					int freeSpaces = getNumFreeSpacesInRoom(destRoom); 

					if (destRoom == -1) {
						//random hallway
						Vector2 destPos = new Vector2(-1, -1);

						int l = 0;				
						// Up to 100 tries; if every spot comes back as -1, -1, this attempt
						// rejects the pod and the outer loop tries again.
						while (l < 100 && destPos.x == -1 && destPos.y == -1) {
							destPos = findRandomHallwaySpot();
							podX[i] = (int)destPos.x;
							podY[i] = (int)destPos.y;
							l++;
						}
						
						Log.i("RandomMapGenerator", "hallway at " + podX[i] + "," + podY[i] + " available");
						
						// This reuses j as the inner index; the crypt count is no longer needed
						// once the outer loop has started.
						for (j=0; j < i; j++) {
							// Rejects a spot within Manhattan distance 20 of any earlier pod, or
							// in a room that already has a pod.
							if (Math.abs(podX[i] - podX[j]) + Math.abs(podY[i] - podY[j]) < 20 || podRoomNumber[j] == destRoom) {//too close to another pod
								Log.i("RandomMapGenerator", "Pod #" + i + " x=" + podX[i] + " y=" + podY[i] + " too close to pod #" + j);								
								podX[i] = -1;
								podY[i] = -1;
							}
						}

						// Pods also keep a Manhattan distance of at least 20 from the gate.
						if (podX[i] != -1 && podY[i] != -1 && Math.abs(podX[i] - gateX) + Math.abs(podY[i] - gateY) < 20) { //too close to gate
							Log.i("RandomMapGenerator", "Pod #" + i + " x=" + podX[i] + " y=" + podY[i] + " too close to gate");								
							podX[i] = -1;
							podY[i] = -1;
						}
						
						if (podX[i] != -1 && podY[i] != -1) {
							podRoomNumber[i] = getRoomNumber((int)destPos.x, (int)destPos.y);
							Log.i("RandomMapGenerator", "   Pod #" + i + " positioned at " + podX[i] + ", " + podY[i] + " in hallway #" + podRoomNumber[i], true);
						}
						
					} else {
						//need a certain amount of free spaces in the room for the pod
						if (freeSpaces >= 8) { 
							Log.i("RandomMapGenerator", "room #" + destRoom + " has " + freeSpaces + " available, centered at " + roomX[destRoom] + ", " + roomY[destRoom]);

							podX[i] = roomX[destRoom];
							podY[i] = roomY[destRoom];

							if (podX[i] != -1 && podY[i] != -1) {
								for (j=0; j < i; j++) {
									if (Math.abs(podX[i] - podX[j]) + Math.abs(podY[i] - podY[j]) < 20 || podRoomNumber[j] == destRoom) {//too close to another pod
										Log.i("RandomMapGenerator", "Pod #" + i + " x=" + podX[i] + " y=" + podY[i] + " too close to pod #" + j);								
										podX[i] = -1;
										podY[i] = -1;
									}
								}
							}

							if (podX[i] != -1 && podY[i] != -1 && Math.abs(podX[i] - gateX) + Math.abs(podY[i] - gateY) < 20) { //too close to gate
								Log.i("RandomMapGenerator", "Pod #" + i + " x=" + podX[i] + " y=" + podY[i] + " too close to gate");								
								podX[i] = -1;
								podY[i] = -1;
							}

							if (podX[i] != -1 && podY[i] != -1) {
								podRoomNumber[i] = destRoom;
								Log.i("RandomMapGenerator", "   Pod #" + i + " positioned at " + podX[i] + ", " + podY[i] + " in room #" + destRoom + " (" + roomType[destRoom].toString() + ")", true);
							}
						}
					}
					
					k++;
				} //while				
			} else {
				Log.i("RandomMapGenerator", "^^^^^^^^^^^^^^^^^^^^ No rooms to position pods into! ^^^^^^^^^^^^^^^^^^^^^");
			}	

		}

		Log.i("RandomMapGenerator", "Done positioning pods");

		return true;		
	}

	public Boolean positionPodsForCustomMap() {
		Log.i("RandomMapGenerator", "positionPodsForCustomMap()", true);
		
		//read through the whole map for special tagged poi objects
		for (int row = mapHeight - 1; row >= 0; row--) {
			for (int col = 0; col < mapWidth; col++) {
				
				int mapTileId = getCellTileId(mapLayerInteract, col, row);
				if (mapTileId != 0) {
					MapTile mapTile = library.getMapTileFromLibrary(mapTileId);
					if (mapTile.type.equals("monster_group")) {
					
						// specialParam is a 1-based group number; numMonsterPods grows to cover
						// the highest number found.
						int monsterGroupIndex = Integer.valueOf(mapTile.specialParam);					
						monsterGroupIndex --; //use 0-based index
						
						if (monsterGroupIndex+1 > numMonsterPods) {
							numMonsterPods = monsterGroupIndex+1;
						}
					
						//create monster pod
						podX[monsterGroupIndex] = col;
						podY[monsterGroupIndex] = row;
						
						// Tiles with no matching parameter group only set the pod position; the
						// other pod fields keep their earlier values.
						MapParamGroup mapParamGroup = library.getMapParamGroup(monsterGroupIndex+1);
						if (mapParamGroup != null) {
							podIsQuestRequiredGroup[monsterGroupIndex] = true;
							podQuestRequiredGroupID[monsterGroupIndex] = monsterGroupIndex+1;
							podMonsterGroup[monsterGroupIndex] = mapParamGroup.monsterGroup;						
							podW[monsterGroupIndex] = mapParamGroup.placementDist * 2;
							podH[monsterGroupIndex] = mapParamGroup.placementDist * 2;						
							podNoStamp[monsterGroupIndex] = true;
							podNoStampSource[monsterGroupIndex] = "Custom Map Loaded";
							podRoomNumber[monsterGroupIndex] = NOT_ROOM;
							// Without halls there is no room grid to read, so the pod stays
							// NOT_ROOM.
							if (world.hallsEnabled) {
								podRoomNumber[monsterGroupIndex] = roomNumberGrid[col][row];
							}
							podNearWater[monsterGroupIndex] = false;
							podInWater[monsterGroupIndex] = false;
							podEnoughLand[monsterGroupIndex] = true;
							podRow[monsterGroupIndex] = (int)((float)col / 50.0f);
							podCol[monsterGroupIndex] = (int)((float)row / 50.0f);
						}
																					
						Log.i("RandomMapGenerator", "monsterGroup " + podMonsterGroup[monsterGroupIndex] + " in pod #" + monsterGroupIndex + " " + col + ", " + row + " room #" + podRoomNumber[monsterGroupIndex]);
					} else {
						Log.i("RandomMapGenerator", mapTileId + " ignored at " + col + ", " + row);						
					}
				}
			}
		}

		//fill pods without a monster group with a placeholder group
		for (int i = 0; i < numMonsterPods; i++) {
			// Pods that no tagged tile filled get the group name "X".
			if (podMonsterGroup[i].equals("")) {
				podMonsterGroup[i] = "X";
				podNearWater[i] = false;
				podInWater[i] = false;
				podEnoughLand[i] = true;								
			}
		}

		return true;		
	}
		
	public void doSpecialMapItems(ObjectList objects) {
		Log.i("RandomMapGenerator", "doSpecialMapItems()", true);
		
		//read through the whole map for special tagged poi objects
		for (int row = mapHeight - 1; row >= 0; row--) {
			for (int col = 0; col < mapWidth; col++) {
				
				int mapTileId = getCellTileId(mapLayerInteract, col, row);
				if (mapTileId != 0) {
					MapTile mapTile = library.getMapTileFromLibrary(mapTileId);
					if (mapTile.type.equals("items")) {
					
						int itemIndex = Integer.valueOf(mapTile.specialParam);					
						itemIndex --; //use 0-based index
										
						MapParamItem mapParamItem = library.getMapParamItem(itemIndex+1);
						if (mapParamItem != null) {
							if (mapParamItem.type == MapParamItem.mapParamItemTypes.LOOT) {
								//make sure there is a container to hold the loot
								if (objects.getContainer(col, row) == null) {
									Log.i("RandomMapGenerator", "creating loot bag at " + col + ", " + row);
									objects.getObjectItemById(objects.addObject(ScreenManager.getInstance().getLibrary().getLootBagId(), col, row, false));								
								}
								
								// param lists item names separated by semicolons; unknown names
								// are logged and skipped.
								String[] itemNames = mapParamItem.param.split(";");
								for (String itemName: itemNames) {
									Item item = library.getItemFromLibrary(itemName);
									if (item != null) {											
										objects.addInventoryItem(new InventoryItem(item), col, row);
									} else {
										Log.i("RandomMapGenerator", "unknown item " + itemName + " - could not place at " + col + ", " + row);										
									}
								}
							} else {
								Log.i("RandomMapGenerator", "unhandled type of " + mapParamItem.type.toString() + " for item #" + itemIndex + " - could not place at " + col + ", " + row);
							}
						} else {
							Log.i("RandomMapGenerator", "no item #" + itemIndex + " found in map parameter file - could not place at " + col + ", " + row);
						}
					}
				}
			}
		}
		
	}
		
	private int getNumFreeSpacesInRoom(int destRoom) {
		int col;
		int row;
		
		Boolean ok = false;
		int freeSpaces = 0;

		// Hallways (-1) and numbers past mapBlocks * 6 count as having no free space.
		if (destRoom < 0 || destRoom >= mapBlocks*6) {
			return 0;
		}
		
		int roomBottom = getRoomBottom(destRoom);
		int roomTop = getRoomTop(destRoom);
		int roomLeft = getRoomLeft(destRoom);
		int roomRight = getRoomRight(destRoom);
		
		for (row = roomBottom; row <= roomTop; row++) {
			for (col = roomLeft; col <= roomRight; col++) {
				//count squares of this room not blocked by surface or objects
				ok = false;
				if (row >= 0 && row < mapHeight && col >= 0 && col < mapWidth) {
					// Only squares assigned to this room in the grid count, because the room's
					// bounding box can include squares of other rooms.
					if (roomNumberGrid[col][row] == destRoom) {
						ok = true;
						String surfaceBlocker = getCellTileBlocker(mapLayerSurface, col, row);
						// An empty blocker or one starting with "X" leaves the square free.
						if (!surfaceBlocker.equals("") && !surfaceBlocker.substring(0, 1).equals("X")) {
							ok = false;														
						}
						String objectBlocker = getCellTileBlocker(mapLayerObjects, col, row);
						if (!objectBlocker.equals("") && !objectBlocker.substring(0, 1).equals("X")) {
							ok = false;														
						}
						if (ok) {
							freeSpaces++;
						}
					}
				}					
			}
		}
		
		return freeSpaces;
	}
}
