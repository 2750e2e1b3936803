package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import java.util.ArrayList;

public class RandomMapGenerator {

	private Library library;

	private World world;

	/**
	 * Owner of each cell in spotTakenGrid.
	 */
	public enum takenByTypes {
		NONE,
		BLOCKED,
		GATE,
		HALLWAY,
		ROOM,
	}

	public int gateX;
	public int gateY;
	public int gateBlockX, gateBlockY;
	private int gateRoomHeight, gateRoomWidth;

	private String startingRoomEntranceSide;

	private ArrayList<BlockingObject> blockingObjects;

	/**
	 * Rectangle in tiles. The -1 defaults mark unset fields, but the constructor always sets them.
	 */
	public class BlockingObject {
		int x = -1, y = -1, w = -1, h = -1;
		Boolean noSettingPodOK = false;
		String source = "";

		// x,y, w & h all measured in tiles
		public BlockingObject(int x, int y, int w, int h, Boolean noSettingPodOK, String source) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.noSettingPodOK = noSettingPodOK;
			this.source = source;
		}
	}

	private takenByTypes[][] spotTakenGrid;

	private int[][] roomNumberGrid;

	private int[] roomWidth, roomHeight, roomX, roomY, lightSource;

	private Library.roomTypes[] roomType;
	private int numRooms;

	public Boolean gateFlipX;

	private TiledMapTileLayer mapLayerSurface, mapLayerGround;
	private Boolean[][] blockIsAboveGroundDungeon;
	public int mapWidth, mapHeight;
	public int startX;
	public int startY;

	
	/**
	 * Picks a border spot for the gate, sets gateX/gateY, startX/startY and gateFlipX, and with
	 * halls lays out room 0 around it. Returns false after 200 failed tries. Row mapHeight - 1 is
	 * the north edge, so y grows northward.
	 */
	public Boolean placeGate() {
		final Boolean debug = true;
		Log.i("RandomMapGenerator", "placeGate()", debug);
		final String groundType = "ground_tiles";
		final String groundChannelType = (world.rockPerimiter ? "cliff_tiles1" : "cliff_tiles");
		Boolean gatePlaced = false;

		// The random range is inclusive, so height is 4..9 and width 13 - height is 9..4. The two
		// always sum to 13.
		gateRoomHeight = MathUtils.random(5) + 4;
		gateRoomWidth = 13 - gateRoomHeight;
		if (world.roomStampsEnabled) {
			if (!world.aboveGroundDungeons) {
				// Height is 10 or 15 and width is the other one, since they sum to 25.
				gateRoomHeight = (MathUtils.random(1) + 2) * 5;
				gateRoomWidth = 25 - gateRoomHeight;
			} else {
				gateRoomHeight = 10;
				gateRoomWidth = 10;
			}
		}

		// dHoriz/dVert: offset to the sides of the gate; dX/dY: direction the gate is moved while searching
		int dHoriz = 0, dVert = 0, counter = 0;
		while (!gatePlaced && counter < 200) {
			counter++;
			int dX, dY;

			Log.i("RandomMapGenerator", "gateBlockX=" + gateBlockX + ", gateBlockY=" + gateBlockY);

			// A preset block (neither coordinate -1) fixes the border. Any non-zero gateBlockX
			// means the north edge; otherwise it is the west edge of that block row.
			if (gateBlockX != -1 && gateBlockY != -1) {
				if (gateBlockX != 0) {
					dX = 0;
					dY = -1;
					dHoriz = 1;
					dVert = 0;
					Log.i("RandomMapGenerator", "placing gate in northern blocks");
					gateY = mapHeight - 1;
					// Offset 2..48 inside the 50-tile block, so block 2 gives x 102..148. dY = -1
					// walks south, inward from the north edge.
					gateX = gateBlockX * 50 + MathUtils.random(46) + 2;
					startX = gateX;
					startY = mapHeight - 5;
					gateFlipX = false;
				} else {
					dX = 1;
					dY = 0;
					dHoriz = 0;
					dVert = 1;
					Log.i("RandomMapGenerator", "placing gate in western blocks");
					gateX = 0;
					gateY = gateBlockY * 50 + MathUtils.random(46) + 2;
					startX = 4;
					startY = gateY;
					gateFlipX = true;
				}
			} else {
				Boolean verticalDirection = true;

				if (world.hallsEnabled) {
					if (MathUtils.random(100) < 50) {
						verticalDirection = false;
						Log.i("RandomMapGenerator", "placing gate randomly but closer to western side");
						// Keeps the gate at least 15 tiles from each edge, e.g. 15..85 on a
						// 100-wide map, so room 0 laid around it stays inside the grids.
						gateX = MathUtils.random(mapWidth - 30) + 15;
						gateY = MathUtils.random(mapHeight - 30) + 15;
						startX = gateX + 4;
						startY = gateY;
						gateFlipX = true;
					} else {
						Log.i("RandomMapGenerator", "placing gate randomly but closer to northern side");
						gateX = MathUtils.random(mapWidth - 30) + 15;
						gateY = MathUtils.random(mapHeight - 30) + 15;
						startX = gateX;
						startY = gateY - 4;
						gateFlipX = false;
					}
					// with halls the gate is placed right away
					gatePlaced = true;
				} else {
					if (MathUtils.random(100) < 50) {
						verticalDirection = false;
						Log.i("RandomMapGenerator", "placing gate on western border");
						gateX = 0;
						// Range is 2..mapHeight-3, and a water perimeter caps it at mapHeight-8.
						gateY = MathUtils.random(mapHeight - 5) + 2;
						if (world.waterPerimeter && gateY >= mapHeight - 8) {
							gateY = mapHeight - 8;
						}
						startX = 4;
						startY = gateY;
						gateFlipX = true;
					} else {
						Log.i("RandomMapGenerator", "placing gate on northern border");
						gateY = mapHeight - 1;
						gateX = MathUtils.random(mapWidth - 5) + 2;
						// With a water perimeter the gate stays at least 8 tiles from the west
						// edge.
						if (world.waterPerimeter && gateX < 8) {
							gateX = 8;
						}
						startX = gateX;
						startY = mapHeight - 5;
						gateFlipX = false;
					}
				}

				if (verticalDirection) {
					dX = 0;
					dY = -1;
					dHoriz = 1;
					dVert = 0;
				} else {
					dX = 1;
					dY = 0;
					dHoriz = 0;
					dVert = 1;
				}
			}

			Boolean keepLooking = true;
			// Each pass steps one cell inward before testing, so the starting cell itself is never
			// tested. The pass that crosses mapWidth - 3 or row 3 is still tested before the loop
			// stops.
			while (keepLooking && !gatePlaced) {
				if (debug)
					Log.i("RandomMapGenerator", "trying to place gate at " + gateX + "," + gateY);
				gateX += dX;
				gateY += dY;
				if (gateX > mapWidth - 3) {
					keepLooking = false;
				}
				if (gateY < 3) {
					keepLooking = false;
				}

				// The start point is three cells further inward than the gate.
				startX = gateX + 3 * dX;
				startY = gateY + 3 * dY;

				// make sure gate and position to right and left are empty:
				if (!isCellEmpty(gateX, gateY, debug, false)) {
					if (debug)
						Log.i("RandomMapGenerator", "  spot is not empty");
					gatePlaced = false;
				} else
					gatePlaced = true;

				// With a rock perimeter the gate slides sideways (dHoriz/dVert) up to six cells
				// looking for an empty one. gateX/gateY keep the shifted value, so the inward
				// search continues from there.
				if (gatePlaced) {
					if (world.rockPerimiter) {
						Boolean foundOpening = false;
						int counter3 = 0;
						while (foundOpening == false && counter3 < 6) {
							counter3++;
							gateX += dHoriz;
							gateY += dVert;
							if (isCellEmpty(gateX, gateY, false, false))
								foundOpening = true;
						}
						if (counter3 >= 6)
							gatePlaced = false;
					}
				}

				// Both sideways neighbours must be empty too, giving a three-cell opening.
				if (gatePlaced && !isCellEmpty(gateX + dHoriz, gateY + dVert, debug, false)) {
					if (debug)
						Log.i("RandomMapGenerator", "  spot to side not empty");
					gatePlaced = false;
				}
				if (gatePlaced && !isCellEmpty(gateX - dHoriz, gateY - dVert, debug, false)) {
					if (debug)
						Log.i("RandomMapGenerator", "  spot to other side not empty");
					gatePlaced = false;
				}

				if (gatePlaced) {
					// make sure other parts of room are empty:
					int counter3 = 0;
					// At least 18 of the 25 cells in the 5x5 square around the start must be
					// empty.
					for (int j = startY - 2; j <= startY + 2; j++) {
						for (int i = startX - 2; i <= startX + 2; i++) {
							if (isCellEmpty(i, j, debug, false)) {
								counter3++;
							}
						}
					}
					if (counter3 < 18) {
						if (debug)
							Log.i("RandomMapGenerator", "  " + counter3 + " empty spots (<18)");
						gatePlaced = false;
					}
				}

				if (gatePlaced) {
					// Without water, the three cells just outside the gate must be cliff tiles,
					// and no channel tile may lie within 4 cells; off-map cells are skipped. With
					// water, those three outside cells must be ground of world.groundColor
					// instead.
					if (!world.waterPerimeter) {
						// also ensure border around gate is clear:
						if (getCellTileSet(mapLayerSurface, gateX - dX, gateY - dY).equals(groundChannelType) == false) {
							if (debug)
								Log.i("RandomMapGenerator", "  not next to cliff");
							gatePlaced = false;
						}
						if (getCellTileSet(mapLayerSurface, gateX + dHoriz - dX, gateY + dVert - dY).equals(groundChannelType) == false) {
							if (debug)
								Log.i("RandomMapGenerator", "  not next to cliff");
							gatePlaced = false;
						}
						if (getCellTileSet(mapLayerSurface, gateX - dHoriz - dX, gateY - dVert - dY).equals(groundChannelType) == false) {
							if (debug)
								Log.i("RandomMapGenerator", "  not next to cliff");
							gatePlaced = false;
						}
						for (int i = gateX - 4; i <= gateX + 4; i++) {
							if (i < 0 || i >= mapWidth)
								continue;
							for (int j = gateY - 4; j <= gateY + 4; j++) {
								if (j < 0 || j >= mapHeight)
									continue;
								if (getCellTileType(mapLayerGround, i, j).equals("channel")) {
									gatePlaced = false;
								}
							}
						}
					} else {
						// also ensure border around gate is GRASS (at least for
						// the 3 vertices we care the most about):
						if (getCellTileType(mapLayerGround, gateX - dX, gateY - dY).equals("ground") == false
								|| getCellTileWeather(mapLayerGround, gateX - dX, gateY - dY).equals(world.groundColor) == false) {
							if (debug)
								Log.i("RandomMapGenerator", "  not in grass");
							gatePlaced = false;
						}
						if (getCellTileType(mapLayerGround, gateX + dHoriz - dX, gateY + dVert - dY).equals("ground") == false
								|| getCellTileWeather(mapLayerGround, gateX + dHoriz - dX, gateY + dVert - dY).equals(world.groundColor) == false) {
							if (debug)
								Log.i("RandomMapGenerator", "  not in grass");
							gatePlaced = false;
						}
						if (getCellTileType(mapLayerGround, gateX - dHoriz - dX, gateY - dVert - dY).equals("ground") == false
								|| getCellTileWeather(mapLayerGround, gateX - dHoriz - dX, gateY - dVert - dY).equals(world.groundColor) == false) {
							if (debug)
								Log.i("RandomMapGenerator", "  not in grass");
							gatePlaced = false;
						}
					}
				}

				// Rejects the spot if isGroundEmpty reports any of six cells just inside the gate.
				// These are two columns east for a west gate and two rows south for a north gate,
				// each three cells wide.
				if (gatePlaced) {
					if (gateFlipX) {
						if (isGroundEmpty(gateX + 1, gateY))
							gatePlaced = false;
						if (isGroundEmpty(gateX + 2, gateY))
							gatePlaced = false;
						if (isGroundEmpty(gateX + 1, gateY + 1))
							gatePlaced = false;
						if (isGroundEmpty(gateX + 2, gateY + 1))
							gatePlaced = false;
						if (isGroundEmpty(gateX + 1, gateY - 1))
							gatePlaced = false;
						if (isGroundEmpty(gateX + 2, gateY - 1))
							gatePlaced = false;
						if (debug && !gatePlaced)
							Log.i("RandomMapGenerator", "  checking around west side");
					} else {
						if (isGroundEmpty(gateX, gateY - 1))
							gatePlaced = false;
						if (isGroundEmpty(gateX, gateY - 2))
							gatePlaced = false;
						if (isGroundEmpty(gateX - 1, gateY - 1))
							gatePlaced = false;
						if (isGroundEmpty(gateX - 1, gateY - 2))
							gatePlaced = false;
						if (isGroundEmpty(gateX + 1, gateY - 1))
							gatePlaced = false;
						if (isGroundEmpty(gateX + 1, gateY - 2))
							gatePlaced = false;
						if (debug && !gatePlaced)
							Log.i("RandomMapGenerator", "  checking around north side");
					}
				}

				// This flag accepts the current spot whatever the checks above decided.
				if (ScreenManager.getInstance().getLibrary().NO_ERROR_CHECKING_NEW_WORLD)
					gatePlaced = true;

				if (gatePlaced) {
					Log.i("RandomMapGenerator", ("*** place gate at " + gateX + "," + gateY + " ***"));
					if (world.waterPerimeter) {
						if (!gateFlipX) {
							// The mountain stamp's anchor depends on orientation, while the 10x10
							// blocking rectangle is anchored at the gate itself.
							doSettingStamp(gateX + 1, gateY + 2, "gate_mountain", 999, false, true, false);
						} else {
							doSettingStamp(gateX - 2, gateY - 1, "gate_mountain", 999, false, true, false);
						}
						blockingObjects.add(new BlockingObject(gateX, gateY, 10, 10, false, "Gate"));
					}
				} // gate is clear to use!
			} // placing gate - yes/no?
		} // loop for placing gate

		// After 200 tries nothing else is drawn and room 0 is left unset.
		if (!gatePlaced) {
			Log.i("RandomMapGenerator", "   could not place gate!!!", true);
			return false;
		}

		String groundTileChoices = library.getMapTileIdChoices(groundType, world.groundColor, "ground", "", "", "");

		if (world.hallsEnabled) {
			Log.i("RandomMapGenerator", "  halls are enabled");

			// Room 0 is always the gate room, and numRooms restarts at 1.
			numRooms = 1;
			roomHeight[0] = gateRoomHeight;
			roomWidth[0] = gateRoomWidth;
			roomType[0] = Library.roomTypes.GATE;
			lightSource[0] = -1;

			if (!world.roomStampsEnabled) { // no room stamps
				if (gateFlipX == false) {

					// North gate: rows gateY - height..gateY (height + 1 rows) and columns gateX ±
					// width/2, truncated. Width 5 and height 8 give 5 columns by 9 rows below the
					// gate.
					for (int j = gateY - gateRoomHeight; j <= gateY; j++) {

						for (int i = gateX - (int) (gateRoomWidth * 0.5f); i <= gateX + (int) (gateRoomWidth * 0.5f); i++) {

							// one way to provide some variance in look:
							int tileChoice = library.getRandomChoiceInt(groundTileChoices);
							Boolean flipX = (MathUtils.random(100) < 50);
							// A choice of 0 draws no tile, but the cell is still marked as room 0.
							if (tileChoice != 0) {
								setCellTile(mapLayerGround, tileChoice, i, j, flipX);
							}
							spotTakenGrid[i][j] = takenByTypes.ROOM;
							roomNumberGrid[i][j] = 0;
						}
					}
					roomX[0] = gateX;
					roomY[0] = gateY - (int) (gateRoomHeight * 0.5f);
				} else {

					for (int j = gateY - (int) (gateRoomHeight * 0.5f); j <= gateY + (int) (gateRoomHeight * 0.5f); j++) {

						// West gate: columns gateX..gateX + width, centred vertically on the gate.
						// Only cells inside the map are marked.
						for (int i = gateX; i <= gateX + gateRoomWidth; i++) {

							// one way to provide some variance in look:
							int tileChoice = library.getRandomChoiceInt(groundTileChoices);
							Boolean flipX = (MathUtils.random(100) < 50);
							if (tileChoice != 0) {
								setCellTile(mapLayerGround, tileChoice, i, j, flipX);
							}

							if (i >= 0 && i < mapWidth && j >= 0 && j < mapHeight) {
								spotTakenGrid[i][j] = takenByTypes.ROOM;
								roomNumberGrid[i][j] = 0;
							}
						}
					}
					roomY[0] = gateY;
					roomX[0] = gateX + (int) (gateRoomHeight * 0.5f);
				}
			} else {
				// ok, doing maze room stamps!
				Log.i("RandomMapGenerator", "doing room stamp for Gate/Start room");
				// Stamp count for each size; 10x10 stays the default when no pair below matches.
				int numberOfStartRooms = world.numRooms10x10;
				if (gateRoomHeight == 15 && gateRoomWidth == 10) {
					numberOfStartRooms = world.numRooms15x10;
				}
				if (gateRoomHeight == 8 && gateRoomWidth == 8) {
					numberOfStartRooms = world.numRooms8x8;
				}
				if (gateRoomHeight == 8 && gateRoomWidth == 10) {
					numberOfStartRooms = world.numRooms8x10;
				}
				if (gateRoomHeight == 10 && gateRoomWidth == 8) {
					numberOfStartRooms = world.numRooms10x8;
				}
				if (gateRoomHeight == 8 && gateRoomWidth == 12) {
					numberOfStartRooms = world.numRooms8x12;
				}
				if (gateRoomHeight == 12 && gateRoomWidth == 8) {
					numberOfStartRooms = world.numRooms12x8;
				}
				if (gateRoomHeight == 10 && gateRoomWidth == 12) {
					numberOfStartRooms = world.numRooms10x12;
				}
				if (gateRoomHeight == 12 && gateRoomWidth == 10) {
					numberOfStartRooms = world.numRooms12x10;
				}
				if (gateRoomHeight == 10 && gateRoomWidth == 15) {
					numberOfStartRooms = world.numRooms10x15;
				}
				if (gateRoomHeight == 15 && gateRoomWidth == 15) {
					numberOfStartRooms = world.numRooms15x15;
				}
				if (gateRoomHeight == 20 && gateRoomWidth == 15) {
					numberOfStartRooms = world.numRooms20x15;
				}
				if (gateRoomHeight == 15 && gateRoomWidth == 20) {
					numberOfStartRooms = world.numRooms15x20;
				}
				if (gateRoomHeight == 20 && gateRoomWidth == 20) {
					numberOfStartRooms = world.numRooms20x20;
				}

				String stampRoomName = "room_" + gateRoomHeight + "x" + gateRoomWidth + "_";
				// Index is 0..count-1, zero-padded to two digits: 10x15 with index 7 gives
				// room_10x15_07.
				int randomStartRoom = MathUtils.random(numberOfStartRooms - 1);
				if (randomStartRoom < 10) {
					stampRoomName += "0";
				}
				stampRoomName += randomStartRoom;

				// if above ground dungeons are enabled,
				// select a random 50x50 block; if it is a dungeon block with a
				// path to the gate on one of its sides, put the starting room
				// on that side; else, pick another block.
				if (world.aboveGroundDungeons == false) {

					if (gateFlipX == false) {
						roomX[0] = gateX;
						// Offset is a third of the size, truncated: height 15 gives 4, width 10
						// gives 3.
						roomY[0] = gateY - (int) (gateRoomHeight * .33f);
					} else {
						roomY[0] = gateY;
						roomX[0] = gateX + (int) (gateRoomWidth * .33f);
					}
				} else {

					// Counts whole 50-tile blocks only, so a 175-wide map has 3.
					int mazeBlocksX = (int) (mapWidth / 50.0f);
					int mazeBlocksY = (int) (mapHeight / 50.0f);
					int blockX, blockY;
					Boolean foundGateOnSide = false;
					int gateLeft = -1, gateRight = -1, gateTop = -1, gateBottom = -1;

					int blockCounter = 100;
					while (!foundGateOnSide && blockCounter > 0) {
						blockCounter--;
						blockX = MathUtils.random(mazeBlocksX - 1);
						blockY = MathUtils.random(mazeBlocksY - 1);

						if (blockIsAboveGroundDungeon[blockX][blockY] == true) {

							// above ground dungeons use a 10x10 starting room
							gateRoomHeight = 10;
							gateRoomWidth = 10;

							// Sides are tried west, north, east, south, and the first neighbouring
							// block with a path to the gate wins. The room sits two tiles in from
							// that edge; block (1,2) on the west side gives x 52, y 117..133.
							if (blockX > 0 && foundGateOnSide == false && blockHasPathToGate(blockX - 1, blockY)) {
								roomX[0] = blockX * 50 + (int) (gateRoomWidth * .5f) - 3;
								roomY[0] = blockY * 50 + 25 + MathUtils.random(16) - 8;
								startingRoomEntranceSide = "w";
								// The entrance area is 10 wide by 7 tall and reaches 9 cells out
								// of the block toward the neighbour.
								gateLeft = roomX[0] - 9;
								gateRight = roomX[0];
								gateTop = roomY[0] - 3;
								gateBottom = roomY[0] + 3;
								foundGateOnSide = true;
							}

							if (blockY < (mazeBlocksY - 1) && foundGateOnSide == false && blockHasPathToGate(blockX, blockY + 1)) {
								roomY[0] = (blockY + 1) * 50 - (int) (gateRoomHeight * .5f) + 3;
								roomX[0] = blockX * 50 + 25 + MathUtils.random(16) - 8;
								startingRoomEntranceSide = "n";
								gateLeft = roomX[0] - 3;
								gateRight = roomX[0] + 3;
								gateTop = roomY[0];
								gateBottom = roomY[0] + 9;
								foundGateOnSide = true;
							}

							if (blockX < (mazeBlocksX - 1) && foundGateOnSide == false && blockHasPathToGate(blockX + 1, blockY)) {
								roomX[0] = (blockX + 1) * 50 - (int) (gateRoomWidth * .5f) + 3;
								roomY[0] = blockY * 50 + 25 + MathUtils.random(16) - 8;
								startingRoomEntranceSide = "e";
								gateLeft = roomX[0];
								gateRight = roomX[0] + 9;
								gateTop = roomY[0] - 3;
								gateBottom = roomY[0] + 3;
								foundGateOnSide = true;
							}

							if (blockY > 0 && foundGateOnSide == false && blockHasPathToGate(blockX, blockY - 1)) {
								roomY[0] = blockY * 50 + (int) (gateRoomHeight * .5f) - 3;
								roomX[0] = blockX * 50 + 25 + MathUtils.random(16) - 8;
								startingRoomEntranceSide = "s";
								gateLeft = roomX[0] - 3;
								gateRight = roomX[0] + 3;
								gateTop = roomY[0] - 9;
								gateBottom = roomY[0];
								foundGateOnSide = true;
							}
						} // dungeon at this block
						// The name is rebuilt on every pass. The pass that finds a side also ends
						// the loop, so the name then carries that side's letter.
						int stampNumber = MathUtils.random(world.numOpeningRooms10x10 - 1);

						stampRoomName = "opening_room_" + gateRoomHeight + "x" + gateRoomWidth + "_";
						if (stampNumber < 10)
							stampRoomName += "0";
						stampRoomName += stampNumber + "_" + startingRoomEntranceSide;

					} // loop for finding starting block & side

					// Surface tiles are cleared only when a side was found.
					if (gateLeft != -1 && foundGateOnSide) {
						// clear space, so we know the entrance is empty:
						for (int y = gateTop; y <= gateBottom; y++) {
							for (int x = gateLeft; x <= gateRight; x++) {
								clearCellTile(mapLayerSurface, x, y);
							}
						}
					}
				} // loading stamp room entrance on side of an opening
					// room/block?

				Log.i("RandomMapGenerator", "placing stamp " + stampRoomName + " at " + roomX[0] + ", " + roomY[0]);
				int lightLevel = 0;
				Boolean flipX = false, wallFrenzy = false;
				doSettingStamp(roomX[0], roomY[0], stampRoomName, lightLevel, wallFrenzy, flipX, false);
				// Uses roomWidth[0]/roomHeight[0] as set before the stamp.
				blockingObjects.add(new BlockingObject(roomX[0], roomY[0], roomWidth[0], roomHeight[0], false, "Gate"));

				Log.i("RandomMapGenerator", "sample room #" + 0 + " at " + roomX[0] + ", " + roomY[0] + ":"
						+ roomNumberGrid[roomX[0]][roomY[0]]);
			} // stamp room #0?
		} else {
			Log.i("RandomMapGenerator", "   halls are NOT enabled");
		}

		// Runs after room 0 is laid out and before the gate cells are marked, so the GATE marks
		// below override ROOM.
		positionGate();

		if (world.hallsEnabled) {
			spotTakenGrid[gateX][gateY] = takenByTypes.GATE;
			int tileChoice = library.getRandomChoiceInt(groundTileChoices);
			setCellTile(mapLayerGround, tileChoice, gateX + dHoriz, gateY + dVert, false);
			spotTakenGrid[gateX + dHoriz][gateY + dVert] = takenByTypes.GATE;
			tileChoice = library.getRandomChoiceInt(groundTileChoices);
			setCellTile(mapLayerGround, tileChoice, gateX - dHoriz, gateY - dVert, false);
			spotTakenGrid[gateX - dHoriz][gateY - dVert] = takenByTypes.GATE;
		}

		if (Library.ALLOW_WORLD_RECREATE) {
			setCellTile(mapLayerSurface, 516, (int) (mapWidth * 0.5f), (int) (mapHeight * 0.5f), false);
		}

		return true;
	} // placeGate

}
