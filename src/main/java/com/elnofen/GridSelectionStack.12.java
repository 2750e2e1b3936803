package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.UUID;

public class GridSelectionStack {

	public enum objectInteractType {
		NOTHING, LOCK, TRAP, FLOOR_TRAP, STUCK, TRIGGER, TRIGGER_EFFECT, MACHINE, EXIT
	}

	/**
	 * Indexed [x][y]. An empty string means no blocker on that square.
	 */
	private String[][] interactGrid;
	private MapTile mt;
	private ObjectItem myObjectItem;
	private CharacterRenderer myCharacter;
	
	private CharacterList characters;

	// Layers from game level
	private TiledMapTileLayer mySurfaceMapLayer;
	private TiledMapTileLayer myWallMapLayer;
	private TiledMapTileLayer myGroundMapLayer;
	private Library library = null;
	

	public Boolean interractWithWallTile(final int x, final int y, UUID movingCreatureId, final Boolean bash, final Boolean pick, final Boolean silent, HistoryLogObject historyLog) {
		Boolean result = false;

		if (movingCreatureId == null)
			return result; // nobody to perform any actions

		Log.i("GridSelectionStack", "interractWithWallTile()");

		int mapTileId = getCellTileId("walls", x, y);
		mt = library.getMapTileFromLibrary(mapTileId);

		if (mt != null) {
			String newMapTileId = mt.linkedId;
			String soundName = mt.soundName;

			if (isDoorway(x, y) || isSecretDoor(x, y)) {
				// get its details
				String doorDifficulty = getStuckObjectDifficulty(x, y);
				String doorLocked = getLockedObjectDifficulty(x, y);
				
				
				// is somebody standing there?
				Boolean doorBlocked = false;
				myCharacter = checkSquareForCharacter(x, y);
				if (myCharacter != null) {
					doorBlocked = true;
					
					// if the character on that grid is the character we are checking for then we do not need to check about being blocked
					if (myCharacter.getId() == movingCreatureId)
						doorBlocked = false;
				}
				
				Log.i("GridSelectionStack", "doorDifficulty=" + doorDifficulty + " doorLocked=" + doorLocked + " doorBlocked=" + doorBlocked);
				
				// can you autopassby?
				if ((!doorDifficulty.equals("")) || (!doorLocked.equals("")) || (doorBlocked) || (bash)) {
					// check the doors specifics and see if it allows actions
					if (bash) {
						// Bashing swaps in a random smashed variant with the same type and
						// direction. An empty choice leaves newMapTileId empty, so the wall is not
						// replaced.
						String choices = library.getMapTileIdChoices("cliff_tiles",
								"", mt.type + "_smashed", mt.dir, "", "");
						// could have random generate a mapTile
						String randomChoice = library.getRandomChoice(choices);
						newMapTileId = randomChoice;

						if (!randomChoice.equals("")) {
							mt = library.getMapTileFromLibrary(randomChoice);
							if (mt != null)
								soundName = mt.soundName;
						}

					}
					else { 
						// A locked door refuses the action unless pick or silent is set.
						if (!doorLocked.equals("")) {
							if ((!pick) && (!silent)) {
								return result;
							}
						}
					}
					
					if ((!bash) && (!pick) && (!silent)) {
						return result;
					}
				}
				
				// A plain interaction is refused when another character stands on the square.
				// Bash, pick or silent clears the square's blocker instead.
				if ((!bash) && (!pick) && (!silent)) {
					// check the square for any character objects
					myCharacter = characters.getCharacter(x, y);
					if (myCharacter != null) {
						// do not allow interact if the player is in the way
						if (myCharacter.getId() != movingCreatureId)
							return result;
					}
				}
				else {
					// remove the blocker
					interactGrid[x][y] = "";
				}

			}
			else { // TODO: some stuff here should probably now be done on tiles as opposed to walls
				
				// Non-door walls only react to triggers, and only an active SWITCH_WALL trigger
				// changes the map.
				if (getObjectInteractType(x, y) == objectInteractType.TRIGGER) {
					String strTriggerId = getObjectInteractDifficulty(x, y);
	
					if (!strTriggerId.equals("")) {
						// The trigger id stored in the interact grid must be numeric, or
						// Integer.valueOf throws.
						int triggerId = Integer.valueOf(strTriggerId);
						
						MapParamTrigger mapTrigger = library.getMapParamTrigger(triggerId);
						if (mapTrigger != null) {
							Boolean active = library.getActiveTrigger(Integer.valueOf(strTriggerId));
							Log.i("GridSelectionStack", "HIT TRIGGER #" + strTriggerId + " (active=" + active + ")"	);
						
							// if not active then ignore
							if (active) {
								// get the list of effect spots
								ArrayList<Vector2> spotList = new ArrayList<Vector2>();
								for (int ty = 0; ty < myGroundMapLayer.getHeight(); ty++) {
									for (int tx = 0; tx < myGroundMapLayer.getWidth(); tx++) {
										if (getInteract(tx,ty).startsWith("B")) {
											// Effect spots are interact cells holding "B" followed
											// by the trigger id, and only the single character
											// after "B" is compared, so a trigger id must be one
											// character long to reach any spot.
											if (getInteract(tx,ty).substring(1, 2).equals(strTriggerId)) {
												Log.i("GridSelectionStack", "   * Adding effect spot " + (tx) + ", " + (ty));
												spotList.add(new Vector2(tx, ty));
											}
										}
									}
								}
	
								if (spotList.size() == 0) {
									Log.i("GridSelectionStack", "No effect spots found!");								
								}
								
								Log.i("GridSelectionStack", "trigger type=" + mapTrigger.type.toString());
									
								// handle updating the map pieces!
								switch (mapTrigger.type) {
								case SWITCH_WALL:
									String[] param = mapTrigger.param.split(";");
							        for (int elist = 0; elist < spotList.size(); elist++) {
										// check for the button film
										int filmId = getCellTileId(mySurfaceMapLayer, x, y);
										// toggle the button film (if one exists!)
										if (filmId != 0) {
											
											MapTile mapTile = library.getMapTileFromLibrary(filmId);
											if (mapTile != null) {
												if (!mapTile.linkedId.equals("")) {
													Log.i("GridSelectionStack", "changing surface mapTile to " + mapTile.linkedId);
												    Boolean flip = getCellTileFlip(mySurfaceMapLayer, x,y);
												    if (!mapTile.soundName.equals("")) {
												    	library.playSound(mapTile.soundName);
												    }
												    setCellTileId(mySurfaceMapLayer, Integer.valueOf(mapTile.linkedId), x, y, flip);
												    updateGridBlockers(x, y);
												    
												}
											}
										}
									
							        
										// using the param toggle walls at effect spots
										int wallId = getCellTileId(myWallMapLayer, (int)spotList.get(elist).x, (int)spotList.get(elist).y);
										if (wallId != 0) {
											// The param holds two wall tile ids as "a;b". A wall
											// equal to a becomes b, and any other wall becomes a.
											// With "12;34", 12 turns to 34 and 34 back to 12.
											int toggledTileId = (wallId == Integer.valueOf(param[0])) ? Integer.valueOf(param[1]) : Integer.valueOf(param[0]);
	
											// check that the maptile exists (before we change the tile)
											MapTile mapTile = library.getMapTileFromLibrary(toggledTileId);
											if (mapTile != null) {
												Boolean flip = getCellTileFlip(myWallMapLayer, x,y);
												
												setCellTileId(myWallMapLayer, toggledTileId, (int)spotList.get(elist).x, (int)spotList.get(elist).y, flip);
												updateGridBlockers((int)spotList.get(elist).x, (int)spotList.get(elist).y);
												ScreenManager.getInstance().getLibrary().radarDrawer.updateMapPiece((int)spotList.get(elist).x, (int)spotList.get(elist).y, false);
	
												if (!library.getMapTileFromLibrary(toggledTileId).soundName.equals("")) {
													// A tile's own sound plays only when the trigger has
													// no sound. The trigger's sound plays once after the
													// loop.
													if (mapTrigger.soundName.equals(""))
														library.playSound(library.getMapTileFromLibrary(toggledTileId).soundName);
												}
											}
										}
									}
	
									if (!mapTrigger.soundName.equals("")) {
										library.playSound(mapTrigger.soundName);
									}
									
									if (!mapTrigger.logEntry.equals("")) {
										String newEntry = mapTrigger.logEntry;
										if (historyLog != null) 
											historyLog.add(newEntry);
									}
	
									break;
								default:
									break;
								}
							}
						}
					}
				}
			}

			// if we have a soundName play it
			if (!soundName.equals("")) {
				if (!silent)
					library.playSound(soundName);
			}

			// if we changed the mapTileId then update the map
			if (!newMapTileId.equals("")) {
				// Both "" and "XXX" mean the tile stays as it is. Silent mode also skips the tile
				// change, not just the sound.
				if (!newMapTileId.equals("XXX")) { // TODO: there is a better way to get a "no map tile" thing going..		
					if (!silent) {
						Log.i("GridSelectionStack", "changing mapTile to " + newMapTileId);
						setCellTileId("walls", (Integer.valueOf(newMapTileId)), x, y, false);
						updateGridBlockers(x, y);
					}
				}
			}

			// wall TILE found
			result = true;
		}

		return result;
	}

	public Boolean interractWithObjectTile(final int x, final int y, ObjectList objectList, final UUID movingCreatureId, final Boolean bash, final Boolean pick, final Boolean silent) {
		Boolean result = false;

		if (movingCreatureId == null)
			return result; // nobody to perform any actions

		Log.i("GridSelectionStack", "interractWithObjectTile()");

		// Get the object at this square
		myObjectItem = objectList.getContainer(x, y);

		if (myObjectItem != null) {

			mt = myObjectItem.getMapTile(library);

			if (mt != null) {
				Integer.valueOf(mt.id);	
				String newMapTileId = mt.linkedId;
				String soundName = mt.soundName;

				// can you open the object?
				String objectLocked = getLockedObjectDifficulty(x, y);
				
				Log.i("GridSelectionStack", "Locked=" + objectLocked);
				
				if (!objectLocked.equals("")) {  // TODO: also check for trap:  getTrapData(x, y);
					// check the containers specifics and see if it allows actions
					if (objectLocked.equals("X")) { // check that not "trapped"
						return result;
					}
					else if (bash) {
						if (!mt.linkedId.equals("")) {
							// update the object to the next mapTileLink
							Log.i("GridSelectionStack", "setting mt to the linkedId (" + mt.linkedId + ")");
						}
					}
					else {
						if ((!pick) && (!silent))  
							return result;
					}
				}
					
				if ((!bash) && (!pick) && (!silent)) {
					// check the square for any character objects
					myCharacter = characters.getCharacter(x, y);
					if (myCharacter != null) {
						// do not allow interact if the player is in the way
						if (myCharacter.getId() != movingCreatureId)
							return result;
					}
				}
				else {
					// remove the blocker
					interactGrid[x][y] = "";
				}
				
				// if we have a soundName play it
				if (!soundName.equals("")) {
					if (!silent)
						library.playSound(soundName);
				}

				// if we changed the mapTileId then update the object
				if (mt.opens.equals("closed") || mt.opens.equals("")) {
					if (mt.type.equals("monolith")) {
						// don't do anything... just play the sound!
					}
					else if (!mt.linkedId.equals("")) {
						if (!mt.linkedId.equals("XXX")) {			
							if (!silent) {
								Log.i("GridSelectionStack", "changing mapTile to " + mt.linkedId);
								myObjectItem.setMapTileId(mt.linkedId, false);
								library.getRenderer().updateObjectPositions();
								library.getRenderer().updateObjectLighting(this, x, y); // just refresh the light value
								updateGridBlockers(x, y);
							} 
						}
							
					}
				}

				// object TILE found
				result = true;
			}
			else {
				Log.i("GridSelectionStack", "object has no mapTile");				
			}
		}
		else {
			Log.i("GridSelectionStack", "No object found in position");
			
		}
		return result;
	}

	public void setInteractGrid(final int x, final int y, String value) {
		// ignore positions outside the map
		if (x >= 0 && x <= (myGroundMapLayer.getWidth() - 1) && y >= 0 && y <= (myGroundMapLayer.getHeight() - 1)) {
			interactGrid[x][y] = value;
		}
	}
	
	public Boolean canCampInSquare(final int sx, final int sy, final int sz) {
		Boolean result = false;

		// area around the square that has to be free, depending on the party size
		int sx1 = 1;
		int sx2 = 0;
		int sy1 = 1;
		int sy2 = 0;

		if (sz == 1) {
			sx2 = 0;
			sy2 = 0;
		} else if (sz == 2) {
			sx2 = 1;
			sy2 = 0;
		} else if (sz > 4) {
			sx2 = 2;
			sy2 = 1;
		} else {
			sx2 = 1;
			sy2 = 1;
		}

		for (int ty = sy - sy1; ty <= sy + sy2; ty++) {
			for (int tx = sx - sx1; tx <= sx + sx2; tx++) {

				// check if out of bounds (in which case we exit)
				if (ty < 0 || ty > mySurfaceMapLayer.getHeight() - 1) {
					return result;
				}

				if (tx < 0 || tx > mySurfaceMapLayer.getWidth() - 1) {
					return result;
				}
								
				// handle each outside mapTile layer (wall, surface, objects, characters, etc)
				if (squareBlocked(sx, sy, tx, ty, false, false, false, true, null, false, true, true)) 
					return result;
				if (isCellWater(tx, ty))
					return result;
				if (isCellBeach(tx, ty))
					return result;
				if (isCellSwamp(tx, ty))
					return result;
			}
		}

		result = true;
		return result;
	}
}
