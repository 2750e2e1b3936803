package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import java.util.ArrayList;

/**
 * Tools for creating Random Maps
 * 
 * RandomMapGenerator
 *
 */
public class RandomMapGenerator {
	
	/**
	 * Map size in cells. Column mapWidth-1 and row mapHeight-1 are the last cells the perimeter
	 * writes, so both sizes should be at least 2.
	 */
	public int mapWidth, mapHeight;
	
	// layers of the map
	private TiledMapTileLayer mapLayerGround, mapLayerSurface;

	// permanent objects that activities have to avoid
	private ArrayList<BlockingObject> blockingObjects;
	
	private Library library;
	private World world;
	
    private int mapBlocks;
    private float outdoorObjectRatio;
    
    // an object whose "stain" on the map must be avoided
    public class BlockingObject {
    	/**
    	 * -1 means "not placed". The proximity checks skip any object whose x or y is still -1.
    	 */
    	int x=-1, y=-1, w=-1, h=-1;
    	/**
    	 * When true, the object is counted by the pod-friendly checks and ignored by
    	 * nearNonPodFriendlyBlockingObject.
    	 */
    	Boolean noSettingPodOK = false;
    	String source = "";
    	
    	public BlockingObject(int x, int y, int w, int h, Boolean noSettingPodOK, String source) {
    		this.x = x;
    		this.y = y;
    		this.w = w;
    		this.h = h;
    		this.noSettingPodOK = noSettingPodOK;
     		this.source = source;
    	}
    }
	
	/**
	 * Set the edges of the map
	 */
	public void createPerimeter()
	{
		// A water perimeter replaces this one entirely, so nothing is drawn when it is set.
		if (!world.perimeterEnabled)
			return;
		
		if (world.waterPerimeter)
			return; // ONLY water!
		
		Log.i("RandomMapGenerator", "createPerimeter()", true);
		Log.i("RandomMapGenerator", "   doing west edges", true);
		
		String perimeterWestTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "w", "", "", false);
		
		String perimeterCliffWest = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff", "w", "", "", false);
		
		// Starts at 1 and stops at mapHeight-2, leaving both west corners to the corner steps
		// below.
		for (int y=1; y<=mapHeight-2; y++) {
			int tileNumber = library.getRandomChoiceInt(perimeterWestTiles);
			// A choice of 0 means no tile, and the cell keeps whatever it had.
			if (tileNumber != 0) {
				setCellTile(mapLayerGround, tileNumber, 0, y, false);
			}
			
			tileNumber = library.getRandomChoiceInt(perimeterCliffWest);
			if (tileNumber != 0) {
				setCellTile(mapLayerSurface, tileNumber, 0, y, false);
			}
		}

		Log.i("RandomMapGenerator", "   doing north edges", true);
		String perimeterNorthTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "n", "", "");
		String perimeterCliffNorth = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff", "n", "", "");
		
		for (int x=1; x<mapWidth-1; x++) {
			int tileNumber = library.getRandomChoiceInt(perimeterNorthTiles);
			if (tileNumber != 0) {
				setCellTile(mapLayerGround, tileNumber, x, mapHeight-1, false);
			}
			tileNumber = library.getRandomChoiceInt(perimeterCliffNorth);
			if (tileNumber != 0) {
				setCellTile(mapLayerSurface, tileNumber, x, mapHeight-1, false);
			}
		}

		Log.i("RandomMapGenerator", "   doing nw corner", true);
		String perimeterNWCornerArea = library.getMapTileIdChoices("ground_tiles", world.groundColor, "area", "nw", "", "");
		String perimeterNWCornerCliff = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff_corner_in", "nw", "", "");
		int tileNumber = library.getRandomChoiceInt(perimeterNWCornerArea);
		if (tileNumber != 0) {
			setCellTile(mapLayerGround, tileNumber, 0, mapHeight-1, false);
		}
		tileNumber = library.getRandomChoiceInt(perimeterNWCornerCliff);
		if (tileNumber != 0) {
			setCellTile(mapLayerSurface, tileNumber, 0, mapHeight-1, false);
		}
		
		Log.i("RandomMapGenerator", "   doing east edges", true);
		String perimeterEastTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "e", "", "");
		String perimeterCliffEast = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff", "w", "", "");
		// Unlike the west side, this runs up to the top row. Ground goes in column mapWidth-2, and
		// column mapWidth-1 gets tile 515.
		for (int y=1; y<=mapHeight-1; y++) {
			tileNumber = library.getRandomChoiceInt(perimeterEastTiles);
			if (tileNumber != 0) {
				setCellTile(mapLayerGround, tileNumber, mapWidth-2, y, false);
				setCellTile(mapLayerGround, 515, mapWidth-1, y, false);
			}
			
			tileNumber = library.getRandomChoiceInt(perimeterCliffEast);
			if (tileNumber != 0) {
				setCellTile(mapLayerSurface, tileNumber, mapWidth-1, y, false);
			}
		}
		
		Log.i("RandomMapGenerator", "   doing south edges", true);
		String perimeterSouthTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "s", "", "");
		String perimeterCliffSouth = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff", "n", "", "");
		Log.i("RandomMapGenerator", "southCliffs=" + perimeterCliffSouth);
		// Ground edge goes in row 1, and row 0 gets tile 515. The loop stops at mapWidth-2, so the
		// south-east cell is set only by the corner step.
		for (int x=0; x<=mapWidth-2; x++) {
			tileNumber = library.getRandomChoiceInt(perimeterSouthTiles);
			if (tileNumber != 0) {
				setCellTile(mapLayerGround, tileNumber, x, 1, false);
				setCellTile(mapLayerGround, 515, x, 0, false);
			}

			tileNumber = library.getRandomChoiceInt(perimeterCliffSouth);
			if (tileNumber != 0) {
				setCellTile(mapLayerSurface, tileNumber, x, 0, false);
			}
		}
		
		// The corners come after the edge loops so they overwrite cells the loops already wrote.
		// For example, (0,0) and (1,0) on the surface layer were set by the south loop.
		Log.i("RandomMapGenerator", "   doing se corner", true);
		String perimeterSECornerArea = library.getMapTileIdChoices("ground_tiles", world.groundColor, "area", "se", "", "");
		String perimeterSECornerCliff = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "short_cliff_corner_out", "nw", "", "");
		tileNumber = library.getRandomChoiceInt(perimeterSECornerArea);
		if (tileNumber != 0) {
			setCellTile(mapLayerGround, tileNumber, mapWidth-1, 0, false);
		}
		tileNumber = library.getRandomChoiceInt(perimeterSECornerCliff);
		if (tileNumber != 0) {
			setCellTile(mapLayerSurface, tileNumber, mapWidth-1, 0, false);
		}
		
		String perimeterWCornerCliff = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff_corner_out", "nw", "", "");
		
		tileNumber = library.getRandomChoiceInt(perimeterWCornerCliff);
		if (tileNumber != 0) {
			setCellTile(mapLayerSurface, tileNumber, 0, 0, false);
		}
		tileNumber = library.getRandomChoiceInt(perimeterWCornerCliff);
		if (tileNumber != 0) {
			setCellTile(mapLayerSurface, tileNumber, 1, 0, false);
		}

		tileNumber = library.getRandomChoiceInt(perimeterWCornerCliff);
		if (tileNumber != 0) {
			setCellTile(mapLayerSurface, tileNumber, mapWidth-1, mapHeight-1, false);
		}
		tileNumber = library.getRandomChoiceInt(perimeterWCornerCliff);
		if (tileNumber != 0) {
			setCellTile(mapLayerSurface, tileNumber, mapWidth-1, mapHeight-2, false);
		}
	}
	
	/**
	 * Create a perimeter around the map that is rocks, like a sheer cliff
	 */
	public void createRockPerimeter()
	{
		if (!world.perimeterEnabled)
			return;
		
		if (!world.rockPerimiter)
			return;
		
		if (world.waterPerimeter)
			return; // ONLY water!
		
		Log.i("RandomMapGenerator", "createRockPerimeter()", true);

		String perimeterRockTiles = library.getMapTileIdChoices("rock_tiles", world.groundColor, "rock", "", "", "", false);
		
		Log.i("RandomMapGenerator", "   doing west edges", true);
		String perimeterWestTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "w", "", "", false);
		
		// Ground edges only. This variant places no cliff tiles along the sides.
		for (int y=1; y<=mapHeight-2; y++) {
			int tileNumber = library.getRandomChoiceInt(perimeterWestTiles);
			if (tileNumber != 0) {
				setCellTile(mapLayerGround, tileNumber, 0, y, false);
			}
		}
			
		Log.i("RandomMapGenerator", "   doing north edges", true);
		String perimeterNorthTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "n", "", "");
		
		for (int x=1; x<mapWidth-1; x++) {
			int tileNumber = library.getRandomChoiceInt(perimeterNorthTiles);
			if (tileNumber != 0) {
				setCellTile(mapLayerGround, tileNumber, x, mapHeight-1, false);
			}
		}
			
		Log.i("RandomMapGenerator", "   doing nw corner", true);
		String perimeterNWCornerArea = library.getMapTileIdChoices("ground_tiles", world.groundColor, "area", "nw", "", "");
		String perimeterNWCornerCliff = library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff_corner_in", "nw", "", "");
		int tileNumber = library.getRandomChoiceInt(perimeterNWCornerArea);
		if (tileNumber != 0) {
			setCellTile(mapLayerGround, tileNumber, 0, mapHeight-1, false);
		}

		Log.i("RandomMapGenerator", "   doing east edges", true);
		String perimeterEastTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "e", "", "");
		for (int y=1; y<=mapHeight-1; y++) {
			tileNumber = library.getRandomChoiceInt(perimeterEastTiles);
			if (tileNumber != 0) {
				setCellTile(mapLayerGround, tileNumber, mapWidth-2, y, false);
				setCellTile(mapLayerGround, 515, mapWidth-1, y, false);
			}
		}
		
		Log.i("RandomMapGenerator", "   doing south edges", true);
		String perimeterSouthTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "edge", "s", "", "");
		
		for (int x=0; x<=mapWidth-2; x++) {
			tileNumber = library.getRandomChoiceInt(perimeterSouthTiles);
			if (tileNumber != 0) {
				setCellTile(mapLayerGround, tileNumber, x, 1, false);
				setCellTile(mapLayerGround, 515, x, 0, false);
			}
		}
		
		Log.i("RandomMapGenerator", "   doing se corner", true);
		String perimeterSECornerArea = library.getMapTileIdChoices("ground_tiles", world.groundColor, "area", "se", "", "");
		tileNumber = library.getRandomChoiceInt(perimeterSECornerArea);
		if (tileNumber != 0) {
			setCellTile(mapLayerGround, tileNumber, mapWidth-1, 0, false);
		}
	}
	
	/**
	 * Place woods stamps on the map
	 */
	public void doWoods() {
		if (!world.woodsEnabled)
			return;
		
		Log.i("RandomMapGenerator", "doWoods()", true);		

		// make a list of tree files, noting how many are bigger
		
		int numStamps = world.numWoods10 + world.numWoods20;
		// Small stamps fill the front of the arrays and large ones follow. For example,
		// numWoods10=3 and numWoods20=2 gives woods_10_00..02, then woods_20_00..01.
		int[] stampSizes = new int[numStamps];
		String[] stampNames = new String[numStamps];
		
		for (int i=0; i<world.numWoods10; i++) {
			stampNames[i] = "woods_10_" + String.format("%02d", i);
			stampSizes[i] = 1;
		}
		
		for (int i=0; i<world.numWoods20; i++) {
			stampNames[world.numWoods10 + i] = "woods_20_" + String.format("%02d", i);
			// A large stamp counts as four segments toward numSegments.
			stampSizes[world.numWoods10 + i] = 4;
		}
		
		// a woods segment is a finite set of woods with edges
		
		int numSegments =(int)(outdoorObjectRatio * 0.5f * mapBlocks * world.woodsChancePerBlock * (MathUtils.random(450) - world.woodsMod)/100);
		
		// min per block
		if ((int)(world.minWoodsPerBlock * 0.5f *  mapBlocks * outdoorObjectRatio) > numSegments) {
			// The test uses half the minimum, but the value assigned does not. For example,
			// minimum 1 with 4 blocks and ratio 1 gives a threshold of 2, and a roll of 1 is
			// raised to 4.
			numSegments = (int)(world.minWoodsPerBlock * mapBlocks * outdoorObjectRatio);
		}
		
		// min is 0
		if (numSegments < 0)
			numSegments = 0;
		
		Log.i("RandomMapGenerator", "   " + numSegments + " woods segments", true );
		// This caps failed placements at five per requested segment, so the loop ends even when no
		// spot fits. A successful placement does not use this up.
		int segmentsToWork = numSegments * 5;
		// i advances only on a successful placement, by the stamp's size, so it can overshoot
		// numSegments.
		for (int i=0; i<numSegments; ) {
			
			if (segmentsToWork <= 0)
				break;

			int stampIndex = 0;
			
			// A single-block map draws only from the small stamps at the front of the array.
			if (mapBlocks > 1)
				stampIndex = MathUtils.random(numStamps-1);
			else
				stampIndex = MathUtils.random(world.numWoods10-1);
			
			int wood_h = getStampHeight(stampNames[stampIndex]);
			int wood_w = getStampWidth(stampNames[stampIndex]);
			// x is in 0..mapWidth-w, so the stamp fits horizontally. For example, width 50 and
			// stamp 10 give cx 5..45.
			int x = MathUtils.random(mapWidth - wood_w);
			// Rounds down, so for example a width of 5 gives 2.
			int half_w = (int)(wood_w * 0.5f);
			
			int y = MathUtils.random(mapHeight - wood_h);
			int half_h = (int)(wood_h * 0.5f);
			
			// look for a location where nothing blocks the placement of that block
			int tries = 0;
			int cx = x + half_w;
			int cy = y + half_h;
			
			// do not place death traps on cliff edges
			while (tries < 50) {
				if (this.isCellEmpty(cx, cy)) {
					// we're not ON a cliff, that's obvious, but we should not put a woods object if +1,0, +1,-1  or 0, -1 is a cliff
					if (  (!getCellTileType(mapLayerSurface, cx + 1, cy).equals("short_cliff"))
						&&(!getCellTileType(mapLayerSurface, cx + 1, cy - 1).equals("short_cliff"))
						&&(!getCellTileType(mapLayerSurface, cx,  cy - 1).equals("short_cliff"))
						&&(!getCellTileType(mapLayerSurface, cx +1,  cy - 1).equals("short_cliff"))
						)
						break;
				}
				
				if (nearBlockingObject(cx, cy, wood_w, wood_h, 5, false))
					break;
				
				tries++;
				// pick a new point
				cx = MathUtils.random(mapWidth - wood_w) + half_w;
				cy = MathUtils.random(mapHeight - wood_h) + half_h;
			}
			
			// Fifty failed tries means no spot was found, and this counts as a failed attempt.
			if (tries < 50) {			
				if (this.suitableRectangle(cx, cy, wood_w, wood_h, false, 0)) {
				
					// place some woods
					doSettingStamp(cx, cy, stampNames[stampIndex], 999, false, false, true);
					i+=stampSizes[stampIndex];
					
					// always add these as blockers
					blockingObjects.add(new BlockingObject(cx, cy, wood_w, wood_h, false, "Mountain"));
					Log.i("RandomMapGenerator", "   " + stampNames[stampIndex] + " placed at " + cx + "," + cy, true);
				} else {
					segmentsToWork--;
					Log.i("RandomMapGenerator", "   not a suitable rectangle for " + stampNames[stampIndex], true);
				}
			} else {
				segmentsToWork--;
				Log.i("RandomMapGenerator", "   exceeded 50 tries to find good spot for " + stampNames[stampIndex], true);
			}
		}
	}
	
	/**
	 * Place mountain stamps on the map
	 */
	public void createMountains() {
		if (!world.mountainsEnabled)
			return;
		
		Log.i("RandomMapGenerator", "createMountains()", true);
		
		// influence from water perimeter
		float waterMod = 0f;
		// With a water perimeter, 0.30 is passed to suitableRectangle.
		if (ScreenManager.getInstance().getLibrary().getLoadedWorld().waterPerimeter) {
			waterMod = 0.30f;
		}
			
		int numStamps = world.numMountain5 + world.numMountain10 + world.numMountain20;
		int[] stampSizes = new int[numStamps];
		String[] stampNames = new String[numStamps];
		
		// Array order is size 10, then 20, then 5.
		for (int i=0; i<world.numMountain10; i++) {
			stampNames[i] = "mountain_10_" + String.format("%02d", i);
			stampSizes[i] = 1;
		}
		for (int i=0; i<world.numMountain20; i++) {
			stampNames[world.numMountain10 + i] = "mountain_20_" + String.format("%02d", i);
			stampSizes[world.numMountain10 + i] = 4;
		}
		for (int i=0; i<world.numMountain5; i++) {
			stampNames[world.numMountain10 + i + world.numMountain20] = "mountain_5_" + String.format("%02d", i);
			stampSizes[world.numMountain10 + i + world.numMountain20] = 1;
		}
		
		// Same shape as the woods count, with a fixed offset of 100 and no halving. For example,
		// ratio 1, 2 blocks, density 3, roll 300 gives 2*3*200/100 = 12.
		int numSegments =(int)(outdoorObjectRatio * mapBlocks * world.mountainDensity * (MathUtils.random(450) - 100)/100);
		
		if (mapBlocks == 1 && numSegments > 1) {
			// On a one-block map, any count above 1 is replaced by the density truncated to an
			// int.
			numSegments = (int)(world.mountainDensity);
		}

		// min is 0
		if (numSegments < 0)
			numSegments = 0;
		
		// A fixed budget of failed attempts, unlike the per-segment budget for woods.
		int segmentsToWork = 25;
		
		Log.i("RandomMapGenerator", "   " + numSegments + " mountain points", true);
		for (int i=0; i<numSegments; ) {
			
			if (segmentsToWork <= 0)
				break;

			int stampIndex = 0;
			if (mapBlocks > 1)
				stampIndex = MathUtils.random(numStamps-1);
			else {
				// just 1 block? just use little mountain patches
				if (world.numMountain5 > 0) {
					stampIndex = MathUtils.random(world.numMountain5-1);
				} else {
					stampIndex = MathUtils.random(world.numMountain10-1);
				}
			}
			
			// start at random place on map
			int mountain_h = getStampHeight(stampNames[stampIndex]);
			int mountain_w = getStampWidth(stampNames[stampIndex]);
			int x = MathUtils.random(mapWidth - mountain_w);
			int half_w = (int)(mountain_w * 0.5f);
			int y = MathUtils.random(mapHeight - mountain_h);
			int half_h = (int)(mountain_h * 0.5f);
			
			int tries = 0;
			int cx = x + half_w;
			int cy = y + half_h;
			
			// do not place mountains on cliff edges
			while (tries < 50) {
				if (this.isCellEmpty(cx, cy)) {
					// we're not ON a cliff, that's obvious, but we should not put a mountain if +1,0, +1,-1  or 0, -1 is a cliff
					if (  (!getCellTileType(mapLayerSurface, cx + 1, cy).equals("short_cliff"))
						&&(!getCellTileType(mapLayerSurface, cx + 1, cy - 1).equals("short_cliff"))
						&&(!getCellTileType(mapLayerSurface, cx,  cy - 1).equals("short_cliff"))
						&&(!getCellTileType(mapLayerSurface, cx +1,  cy - 1).equals("short_cliff"))
						)
						break;	
				}
				
				if (nearBlockingObject(cx, cy, mountain_w, mountain_h, 5, false))	
					break;
				
				tries++;
				// pick a new point
				cx = MathUtils.random(mapWidth - mountain_w) + half_w;
				cy = MathUtils.random(mapHeight - mountain_h) + half_h;
			}
			
			if (tries < 50) {			
				if (this.suitableRectangle(cx, cy, mountain_w, mountain_h, false, waterMod)) {
					
					// place some mountains
					doSettingStamp(cx, cy, stampNames[stampIndex], 999, false, false, false);
					i+=stampSizes[stampIndex];
					
					BlockingObject mountain = new BlockingObject(cx, cy, mountain_w, mountain_h, false, "Mountain");
					blockingObjects.add(mountain);
					Log.i("RandomMapGenerator", "   " + stampNames[stampIndex] + " placed at " + cx + "," + cy, true);
				} else {
					segmentsToWork--;
					Log.i("RandomMapGenerator", "   not a suitable rectangle for " + stampNames[stampIndex], true);
				}
			} else {
				segmentsToWork--;
				Log.i("RandomMapGenerator", "   exceeded 50 tries to find good spot for " + stampNames[stampIndex], true);
			}
		}
	}

	/**
	 * look at the rectangle described by the x, y, w, h and check for any blocking objects
	 * @param podFriendly only consider blocking objects that allow setting pods
	 * @return true if a blocking object is within range
	 */
	public Boolean nearBlockingObject(int x, int y, int w, int h, int within, Boolean podFriendly) {
		
		for (int i=0; i<blockingObjects.size(); i++) {
			BlockingObject obj = blockingObjects.get(i);
			
			if (obj == null)
				continue;
			
			// Only objects with noSettingPodOK set are considered here. podFriendly is unboxed, so
			// it must not be null.
			if (podFriendly)
				if (!obj.noSettingPodOK)
					continue;
			
			// weed out blockers we might have missed
			if ((obj.x == -1)||(obj.y == -1))
				continue;

			// Centre-distance overlap test with a margin. For example, an object at x=10, w=4 and
			// a query at x=16, w=4, within=5 gives |6| < 4+5, so it is near. Both axes must pass.
			if (Math.abs(x - obj.x) < ((obj.w + w) * 0.5f) + within)
				
				if (Math.abs(y - obj.y) < ((obj.h + h) * 0.5f) + within) {
					Log.i("RandomMapGenerator", "position " + x + ", " + y + " (w=" + w + " h=" + h + ") is too close (within " + within  + ") to a blockingObject " + obj.source + " at " + obj.x + ", " + obj.y + " (w=" + obj.w + " h=" + obj.h + ")");
					return true;
				}
		}
		return false;
	}

	/**
	 * look at the rectangle described by the x, y, w, h and find the first blocking object in range
	 * @param podFriendly only consider blocking objects that allow setting pods
	 * @return the source of that blocking object, or "" if there is none
	 */
	public String getBlockingObjectSource(int x, int y, int w, int h, int within, Boolean podFriendly) {
		
		for (int i=0; i<blockingObjects.size(); i++) {
			BlockingObject obj = blockingObjects.get(i);
			
			if (obj == null)
				continue;
			
			if (podFriendly)
				if (!obj.noSettingPodOK)
					continue;
			
			// weed out blockers we might have missed
			if ((obj.x == -1)||(obj.y == -1))
				continue;

			if (Math.abs(x - obj.x) < ((obj.w + w) * 0.5f) + within)
				
				if (Math.abs(y - obj.y) < ((obj.h + h) * 0.5f) + within) {
					// Returns the first match in list order, which is placement order for objects
					// added here.
					return obj.source;
				}
		}
		return "";
	}

	/**
	 * look at the rectangle described by the x, y, w, h and check for any blocking objects that do not allow setting pods
	 * @return true if such a blocking object is within range
	 */
	public Boolean nearNonPodFriendlyBlockingObject(int x, int y, int w, int h, int within) {
		
		for (int i=0; i<blockingObjects.size(); i++) {
			BlockingObject obj = blockingObjects.get(i);
			
			if (obj == null)
				continue;
			
			// The inverse of the pod-friendly filter. Only objects that forbid setting pods are
			// checked.
			if (obj.noSettingPodOK)
				continue;
			
			// weed out blockers we might have missed
			if ((obj.x == -1)||(obj.y == -1))
				continue;

			if (Math.abs(x - obj.x) < ((obj.w + w) * 0.5f) + within)
				
				if (Math.abs(y - obj.y) < ((obj.h + h) * 0.5f) + within) {
					Log.i("RandomMapGenerator", "position " + x + ", " + y + " (w=" + w + " h=" + h + ") is too close (within " + within  + ")) to non-Pod-Friendly blockingObject " + obj.source + " at " + obj.x + ", " + obj.y + " (w=" + obj.w + " h=" + obj.h + ")");
					return true;
				}
		}
		return false;
	}
	
}
