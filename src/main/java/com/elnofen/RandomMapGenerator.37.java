package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

public class RandomMapGenerator {
	public int gateX;
	public int gateY;
	public int mapHeight;
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerSurface;
	public int mapWidth;
	private int numMonsterPods;
	private Boolean[] podIsQuestRequiredGroup;
	private int[] podX;
	private int[] podY;
	private World world;
	private Library library;

	/**
	 * Places the active quest's items in containers, then its map tiles on free cells. Does
	 * nothing when there is no active quest, and each part is skipped when its quest field is
	 * empty.
	 */
	public void placeQuestItems(ObjectList containerList) {
		Log.i("RandomMapGenerator", "placeQuestItems()", true);

		Quest quest = null;
		if (ScreenManager.getInstance().getLibrary().getActiveQuest()!=null)
			quest = ScreenManager.getInstance().getLibrary().getActiveQuest().getQuest();
		if (quest != null) {
			Log.i("RandomMapGenerator", "items="+quest.questItem);
			if (quest.itemPlacementRequired) {
				if (!quest.questItem.equals("")) {
					// either "qty:choices" or just the choices (qty 1)
					int qty = 1;
					String itemToPlace = "";
					if (quest.questItem.contains(":")) {
						String[] split = quest.questItem.split(":");
						// The prefix must be a whole number or valueOf throws. Only the text
						// between the first and second colon is used as choices.
						qty = Integer.valueOf(split[0]);
						itemToPlace = split[1];
					} else {
						itemToPlace = quest.questItem;
					}

					// now place #qty of randomly chosen items in containers

					Log.i("RandomMapGenerator", "qty="+qty+" choices="+itemToPlace);

					Boolean canPlaceItem = false;

					// debugging the required inventory group array
					for (int i = 0; i < numMonsterPods; i++) {
						Log.i("RandomMapGenerator", "podIsQuestRequiredGroup["+i+"]="+podIsQuestRequiredGroup[i]);
					}

					int numPlacedItems = 0;
					int numTries = 100;
					// numTries only drops when no container is found, so successful placements
					// never use it up.
					while(numPlacedItems<qty && numTries>0) {
						String randomItem = library.getRandomChoice(itemToPlace);
						if (!randomItem.equals("")) {
							// pick a random container
							//
							// if there is a required inventory group, use one near a pod of that group, else just pick any container
							ObjectItem row = null;
							if (quest.requiredGroups.equals("")) {
								row = containerList.getRandomContainer();
							} else {
								// MathUtils.random(n) is inclusive, so this gives a valid index
								// from 0 to numMonsterPods-1. It needs at least one pod.
								int randomPod = MathUtils.random(numMonsterPods-1);
								// pick a random pod belonging to the required group
								int numPods = 100;
								// Up to 100 redraws. If no pod of the group turns up, row stays
								// null and the attempt counts as a failed try.
								while(!podIsQuestRequiredGroup[randomPod] && numPods>0) {
									randomPod = MathUtils.random(numMonsterPods-1);
									numPods--;
								}
								if (podIsQuestRequiredGroup[randomPod]) {
									// Only containers within distance 8 of the chosen pod are
									// used.
									row = containerList.getRandomContainerNearSpot(podX[randomPod], podY[randomPod], 8);
								}
							}

							if (row != null) {
								canPlaceItem = true;

								containerList.addInventoryItemFromLibrary(randomItem, row.gridX, row.gridY);
								Log.i("RandomMapGenerator", "   placing item #" + numPlacedItems + " " + randomItem + " in a " + row.getMapTileDescription(library) + " at " + row.gridX + ", " + row.gridY);

								numPlacedItems++;
							} else {
								Log.i("RandomMapGenerator", " ##### could not place a quest item! #####");
								numTries--;
							}
						}
					}
					if (numTries <= 0) {
						Log.i("RandomMapGenerator", "exceeded max tries for placement");
					}
				}
			}

			// next - find quest map tiles to place & replace tiles as needed
			if (!quest.placeMaptileTypes.equals("")) {
				String maptilesToPlace = quest.placeMaptileTypes;
				String[] split = maptilesToPlace.split(":");
				int qty = 0;
				if (split[0].contains("R")) {
					// this is a random quantity around this amount (75% to 125%)
					float amt = Integer.valueOf(split[0].replace("R", ""));
					// Both ends are inclusive. For example, "R8" gives 6 + random(0..4), which is
					// 6 to 10. "R1" gives 0 + random(0), which is 0, so it is raised to 1.
					qty = (int) (amt * .75f) + (MathUtils.random((int) (amt * .5f)));
					if (qty < 1)
						qty = 1;
				} else {
					qty = Integer.valueOf(split[0]);
				}
				String choices = "";
				String[] typeChoices = split[1].split(";");
				for (String type:typeChoices) {
					// collect non-containers and closed containers of this type,
					// falling back to a match by description
					String str = library.getMapTileIdChoicesNoContainers("", "", type, "", "");
					Log.i("RandomMapGenerator", "no container by type: "+str);
					if (!str.equals("")) {
						if (!choices.equals(""))
							choices += ";";
						choices += str;
					}

					str = library.getMapTileIdChoices("", "", type, "", "", "closed");
					Log.i("RandomMapGenerator", "closed container by type: "+str);
					if (!str.equals("")) {
						if (!choices.equals(""))
							choices += ";";
						choices += str;
					}

					// str holds only the closed-container result here. The description match is
					// tried whenever that lookup is empty, even if non-containers were found.
					if (str.equals("")) {
						str = library.getMapTileIdChoices("", "", "", "", "", "", type, false);
						Log.i("RandomMapGenerator", "by description: "+str);
						if (!str.equals("")) {
							if (!choices.equals(""))
								choices += ";";
							choices += str;
						}
					}

					Log.i("RandomMapGenerator", "choices = "+choices);
				}

				if (!choices.equals("")) {

					// try random locations to place the quest maptiles
					Log.i("RandomMapGenerator", "   " + qty + " quest maptiles (" + choices + ")", false);

					int placed = 0;
					int retries = 0;
					int tileId = 0;
					// retries only counts spots that were rejected or got tile id 0. A placed tile
					// skips the increment through the continue below.
					while (placed < qty && retries < 100) {
						int x = MathUtils.random(mapWidth);
						int y = MathUtils.random(mapHeight);

						// only if spot is free to place an item on
						// (so no clashes if something else has been placed here)
						if (containerList.getContainer(x,y) == null) {
							// only if it's not next to a cliff
							if (!getCellTileSet(mapLayerSurface, x + 1, y).equals("cliff_tiles") &&
									!getCellTileSet(mapLayerSurface, x + 1, y - 1).equals("cliff_tiles") &&
									!getCellTileSet(mapLayerSurface, x, y - 1).equals("cliff_tiles") &&
									!getCellTileSet(mapLayerSurface, x + 1, y - 1).equals("cliff_tiles") &&
									// only if surface is not water
									!getCellTileSet(mapLayerSurface, x, y).equals("water_tiles") &&
									// not on brown perimeter ground (unless the map has a water perimeter)
									// and not on ground area/corner/edge tiles
									!(
											(getCellTileWeather(mapLayerGround, x, y).equals("brown") &&
											world.waterPerimeter == false) ||
											(
												getCellTileSet(mapLayerGround, x, y).equals("ground_tiles") &&
												(getCellTileType(mapLayerGround, x, y).equals("area") ||
												getCellTileType(mapLayerGround, x, y).equals("corner") ||
												getCellTileType(mapLayerGround, x, y).equals("edge"))
											)
									)
							) {
								// on maps with a water perimeter, skip water ground tiles
								Boolean groundIsWithinPerimeter = false;
								// Despite its name, groundIsWithinPerimeter being true means the
								// spot is rejected. Spots also need a Manhattan distance above 5
								// from the gate.
								if (world.waterPerimeter)
									groundIsWithinPerimeter = getCellTileSet(mapLayerGround, x, y).equals("water_tiles");

								// skip rocky ground too
								if (getCellTileType(mapLayerGround, x, y).contains("rocky_ground"))
									groundIsWithinPerimeter = true;
								// same for paths & bridges
								if (getCellTileType(mapLayerGround, x, y).equals("path"))
									groundIsWithinPerimeter = true;
								if (getCellTileType(mapLayerGround, x, y).contains("bridge"))
									groundIsWithinPerimeter = true;

								// keep away from the gate
								if (!groundIsWithinPerimeter && Math.abs(x - gateX) + Math.abs(y - gateY) > 5) {
									// only on empty cells
									if (isCellEmpty(x, y) && retries < 100) {
										// A tileId of 0 means no choice was made. Nothing is
										// placed, and the spot counts as a retry.
										tileId = library.getRandomChoiceInt(choices);

										// randomly rotate the tile or not
										Boolean rotate = MathUtils.random(100) < 50;

										if (tileId != 0) {
											// tiles that contain items are added as objects along with their contents
											MapTile mapTile = library.getMapTileFromLibrary(tileId);
											if (mapTile != null && !mapTile.containsItem.equals("")) {
												Log.i("RandomMapGenerator", "adding object layer item " + mapTile.id + " (" + mapTile.getName() + ") at " + x + "," + y);
												// here we want to place an object that also contains 1 or more items
												String containerId = containerList.addObject("" + tileId, x, y, rotate);
												if (containerList.getObjectItem(containerId) != null) {
													String[] items = mapTile.containsItem.split(";");
													for (int i = 0; i < items.length; i++) {
														String addItem = items[i];
														// and add the item to the container, with a random qty within its max range
														int qtyToPlace = 1;
														// random(max-1)+1 gives 1 to max. For example, a max
														// of 3 gives 1, 2 or 3 copies of each listed item.
														if (mapTile.containsMaxQty != 1)
															qtyToPlace = MathUtils.random(mapTile.containsMaxQty-1)+1;
														for (int p=0; p<qtyToPlace; p++) {
															String itemId = containerList.addInventoryItemFromLibrary(addItem, x, y);
															if (itemId != null) {
																if (containerList.getObjectItem(itemId) != null && containerList.getObjectItem(itemId).item != null)
																	containerList.getObjectItem(itemId).item.getPrimaryObject().questItem = true;
															}
														}
													}
													// An object counts as placed only if the container
													// was actually created. Each copy inside it is
													// flagged as a quest item.
													placed++;
												}
											} else {
												// ok just a regular maptile, now add it to the surface layer
												setCellTile(mapLayerSurface, tileId, x, y, rotate);
												placed++;
												Log.i("RandomMapGenerator", "setting surface tile to " + tileId + " at " + x + "," + y);
											}
											// a chosen tile does not count as a retry
											continue;
										}
									}
								}
							}
						}
						retries++;
					}
					if (retries>=100)
						Log.i("RandomMapGenerator", "   exceeded 100 tries", false);
				}
			}
		}
	}

	
}
