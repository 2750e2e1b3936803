package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Grid queries over per-cell flag strings: line-of-sight obstruction, random empty cells, room
 * lookups and pending moves. Every grid is indexed [x][y].
 */
public class GridSelectionStack {

	private CharacterList characters;
	private TiledMapTileLayer myGroundMapLayer;
	private int layerWidth;
	private int layerHeight;
	private ActiveEffectsList activeEffects;
	
	/**
	 * Flag strings, null or "" for an empty cell. Index 0 is "X" for a fully blocked cell, 1 to 4
	 * for north, south, east and west edges, and 5 for tall.
	 */
	private String[][] gridBlockFull;
	private String[][] gridBlockNoWalls;
	private String[][] gridBlockWall;
	
	private CharacterRenderer myCharacter;
	
	private int[][] roomNumberGrid;
	private Library.roomTypes[] roomTypesGrid;
	
	private ArrayList<Vector2> myVectorArray;
	
	private CharacterRenderer losCharacter;
	private ActiveEffectsList.AbilityCaster myAbilityCaster;
	
	public enum direction {
		NORTH,
		EAST,
		SOUTH,
		WEST
	}
	
	/**
	 * Returns how much of the view from (x0,y0) to (x1,y1) is blocked, from 0 (clear) to 1 (none).
	 * Any coordinate off the map gives 1. If both points are the same cell, n is 0, the loop never
	 * runs and the result is 0.
	 */
	public float blockedLight_new(int x0, int y0, int x1, int y1, Boolean ignoreCharacters, Boolean debug)
	{
		//exit if invalid coordinates
		if (x1 < 0 || x1 >= layerWidth) return 1f;
		if (y1 < 0 || y1 >= layerHeight) return 1f;
		if (x0 < 0 || x0 >= layerWidth) return 1f;
		if (y0 < 0 || y0 >= layerHeight) return 1f;

		float accumulatedObstruction = 0;	//obstruction calculation, 0 = clear LOS, 1 = no LOS

		//offset x and y coords by 0.5 to align with unit co-ordinates (i.e. decimal portion of coordinate IS position within the cell:
		float xf = x0 + 0.5f;
		float yf = y0 + 0.5f;
		
			myAbilityCaster = activeEffects.checkGridForEffect(x0, y0);	//check for active effects in the origin cell which block light
			if (myAbilityCaster != null && myAbilityCaster.ability != null && myAbilityCaster.ability.blocksLOS)		
			{
				if (debug) Log.i("GridSelectionStack", "activeFX in origin");
				return 1f;
			}
		
		String tileBlock = gridBlockFull[x0][y0];
		if (tileBlock==null) tileBlock="";
		String wallBlock = gridBlockWall[x0][y0];
		if (wallBlock==null) wallBlock="";
		
		if (y1 > y0)	//north
		{
			// A north wall in the origin blocks unless it is an open door with direction "w" and
			// the target is in another column. A tall wall ends the check at 1.
			if (!wallBlock.equals("") && (wallBlock.substring(1, 2).equals("X") && (!getWallTileType(x0, y0).equals("door") || !getWallTileDir(x0, y0).equals("w") || !getWallTileOpens(x0, y0).equals("open") || x1 == x0)))	//north wall present
			{
				if (debug) Log.i("GridSelectionStack", "N wall in origin");
				if (wallBlock.substring(5, 6).equals("X")) return 1f;	//block ENTIRE LOS
				else accumulatedObstruction = 0.5f;	//block HALF of LOS
			}
				

			if (!tileBlock.equals("") && tileBlock.substring(1, 2).equals("X"))
			{
				// These edge checks use "=" rather than "+=", so they replace any value set by the
				// origin wall check.
				if (tileBlock.substring(5, 6).equals("X")) accumulatedObstruction = 0.5f;	//block half LOS
				else accumulatedObstruction = 0.25f;	//block 25% LOS

			}
		}
		else if (y1 < y0)	//south
		{
			if (!tileBlock.equals("") && tileBlock.substring(2, 3).equals("X"))
			{
				if (tileBlock.substring(5, 6).equals("X")) accumulatedObstruction = 0.5f;	//block half LOS
				else accumulatedObstruction = 0.25f;	//block 25% LOS
			}
		}
		if (x1 > x0)	//east
		{
			if (!tileBlock.equals("") && tileBlock.substring(3, 4).equals("X"))
			{
				if (tileBlock.substring(5, 6).equals("X")) accumulatedObstruction = 0.5f;	//block half LOS
				else accumulatedObstruction = 0.25f;	//block 25% LOS
			}
		}
		else if (x1 < x0)	//west
		{
			//west wall present

			if (!wallBlock.equals("") && wallBlock.substring(4, 5).equals("X") && (!getWallTileType(x0, y0).equals("door") || !getWallTileDir(x0, y0).equals("n") || !getWallTileOpens(x0, y0).equals("open") || y1 == y0))
			{
				if (debug) Log.i("GridSelectionStack", "W wall in origin");
				if (wallBlock.substring(5, 6).equals("X")) return 1f;	//block ENTIRELY LOS
				else accumulatedObstruction = 0.5f;	//block HALF LOS
			}
			if (!tileBlock.equals("") && tileBlock.substring(4, 5).equals("X"))
			{
				if (tileBlock.substring(5, 6).equals("X")) accumulatedObstruction = 0.5f;	//block HALF LOS
				else accumulatedObstruction = 0.25f;
			}
		}

		//x and y are position of square being calculated now:
		int x = x0;
		int y = y0;
		
		int dx = Math.abs(x0 - x1);
		int dy = Math.abs(y0 - y1);
		// Ten steps per cell along the longer axis. For example, (2,3) to (7,5) gives dx=5, dy=2,
		// n=50, xinc=0.1 and yinc=0.04.
		int n = (dx > dy) ? Math.abs(x0 - x1) * 10 : Math.abs(y0 - y1) * 10;	//multiply by ten to fix x/y increment rounding errors	

		float xinc = (float) (x1 - x0) / (float) n;
		float yinc = (float) (y1 - y0) / (float) n;

		int i=1;
		int x_prev = x; int y_prev = y;	//cell the ray was in at the previous step
		// The cell the loop ends in never has its pending value committed, so the target cell's
		// own contents never add to the result.
		float pendingObstruction = 0f;	//obstruction gathered in the current cell, added once the ray leaves it
		while (i<=n && accumulatedObstruction < 1.0f)
		{
			xf = xf + xinc;
			yf = yf + yinc;
			x = (int)xf;
			y = (int)yf;
			
			if (x < 0 || x >= layerWidth) return 1f;	//extreme left/right: block entirely
			if (y < 0 || y >= layerHeight) return 1f;	//extreme top/bottom: block entirely

			if (x != x_prev || y != y_prev)	//entered a new cell: commit the obstruction of the previous one
			{
				if (pendingObstruction > 0f)
				{
					accumulatedObstruction = accumulatedObstruction + pendingObstruction;
					// Stop early once the committed total reaches full obstruction.
					if (accumulatedObstruction >= 1.0f) return 1f;
					x_prev = x; y_prev = y;
					pendingObstruction = 0f;
				}
				else
				{
					x_prev = x; y_prev = y;
				}
			}

			//walls on the west and north edges of the current cell:
			boolean w_N = false;
			boolean w_W = false;
			boolean w_T = false;
			if (gridBlockWall[x][y] != null && !gridBlockWall[x][y].equals(""))
			{
				w_N = gridBlockWall[x][y].substring(1, 2).equals("X");
				w_W = gridBlockWall[x][y].substring(4, 5).equals("X");
				w_T = gridBlockWall[x][y].substring(5, 6).equals("X");
			}
			// Edge walls add straight to the total on every step that falls inside the 0.2 band,
			// not once per cell. Several steps in the band of a tall wall (0.5 each) reach 1.
			if (xf - x <= 0.2f)
			{
				if (w_W && w_T) accumulatedObstruction = accumulatedObstruction + 0.5f;
				else if (w_W) accumulatedObstruction = accumulatedObstruction + 0.065f;
			}
			if (yf - y >= 0.8f)
			{
				if (w_N && w_T) accumulatedObstruction = accumulatedObstruction + 0.5f;
				else if (w_N) accumulatedObstruction = accumulatedObstruction + 0.065f;
			}	
				
			//calc obstruction for tall walls between sq crossing over vertex:
			if (xinc < 0f)		//going WEST
			{
				// xinc equals ±yinc only when dx equals dy. The ray then passes exactly through
				// cell corners, so the walls meeting at that corner are checked as well. A tall
				// wall adds 0.25 and a checkForWall hit adds 0.125.
				if (xinc==yinc)	//going SW
				{
					if (isTallWall(xf, yf - 1f, direction.WEST)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf - 1f, yf - 1f, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf, yf - 1f, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf - 1f, yf, direction.WEST)) accumulatedObstruction += 0.25f;
					//check for any partial walls in the path of the corner:
					
					if (checkForWall(xf,yf-1f,direction.WEST)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf-1f,yf-1f,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf,yf-1f,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf-1f,yf,direction.WEST)) accumulatedObstruction += 0.125f;
					
					
				}
				else if (xinc==-yinc)
				{
					if (isTallWall(xf, yf + 1f, direction.WEST)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf - 1f, yf, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf, yf, direction.WEST)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf, yf, direction.NORTH)) accumulatedObstruction += 0.25f;
					
					if (checkForWall(xf,yf+1f,direction.WEST)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf-1f,yf,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf,yf,direction.WEST)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf,yf,direction.NORTH)) accumulatedObstruction += 0.125f;
					
				}
			}
			else if (xinc > 0f)
			{
				if (xinc==yinc)
				{
					if (isTallWall(xf + 1f, yf, direction.WEST)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf, yf, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf + 1f, yf, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf + 1f, yf + 1f, direction.WEST)) accumulatedObstruction += 0.25f;
					
					if (checkForWall(xf+1f,yf,direction.WEST)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf,yf,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf+1f,yf,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf+1f,yf+1f,direction.WEST)) accumulatedObstruction += 0.125f;
					
					
				}
				else if (xinc==-yinc)
				{
					if (isTallWall(xf + 1f, yf, direction.WEST)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf, yf - 1f, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf + 1f, yf - 1f, direction.NORTH)) accumulatedObstruction += 0.25f;
					if (isTallWall(xf + 1f, yf - 1f, direction.WEST)) accumulatedObstruction += 0.25f;
					
					if (checkForWall(xf+1f,yf,direction.WEST)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf,yf-1f,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf+1f,yf-1f,direction.NORTH)) accumulatedObstruction += 0.125f;
					if (checkForWall(xf+1f,yf-1f,direction.WEST)) accumulatedObstruction += 0.125f;
					
				}
				
			}
			

			//calc obstruction for current SQUARE (after offset calcs above to determine entry to square)
			
			float obs = 1.0f;
			// These values are added on every step the ray spends in the cell. A tall full block
			// commits at least 0.5 once the ray leaves it. A low full block adds only 0.025 per
			// step.
			if (Math.abs(xinc) == Math.abs(yinc)) obs = 0.5f;	//crossing diagonally: half obstruction
			

			// Only the first matching branch applies. The edge branches count only steps within
			// 0.2 of that edge.
			if (gridBlockNoWalls[x][y]==null || gridBlockNoWalls[x][y].equals("") ) 
			{
			}
			else if (gridBlockNoWalls[x][y].substring(0, 1).equals("X")) 
			{
				if (!gridBlockNoWalls[x][y].substring(5, 6).equals("X")) obs = 0.025f;
				pendingObstruction = pendingObstruction + obs; 	//add fractional obstruction to cell total
			}

			else if (yf < y + 1 && yf >= y + 0.8f && gridBlockNoWalls[x][y].substring(1, 2).equals("X"))	//north
			{
				if (!gridBlockNoWalls[x][y].substring(5, 6).equals("X")) obs = 0.125f;
				pendingObstruction = pendingObstruction + obs; 	//add fractional obstruction to cell total
			}
			else if (yf >= y && yf < y + 0.20f && gridBlockNoWalls[x][y].substring(2, 3).equals("X"))	//south
			{	
				if (!gridBlockNoWalls[x][y].substring(5, 6).equals("X")) obs = 0.125f;
				pendingObstruction = pendingObstruction + obs; 	//add fractional obstruction to cell total
			}
			else if (xf < x + 1 && xf >= x + 0.8f && gridBlockNoWalls[x][y].substring(3, 4).equals("X"))	//east
			{
				if (!gridBlockNoWalls[x][y].substring(5, 6).equals("X")) obs = 0.125f;
				pendingObstruction = pendingObstruction + obs; 	//add fractional obstruction to cell total
			}
			else if (xf >= x && xf < x + 0.20f && gridBlockNoWalls[x][y].substring(4, 5).equals("X"))	//west
			{
				if (!gridBlockNoWalls[x][y].substring(5, 6).equals("X")) obs = 0.125f;
				pendingObstruction = pendingObstruction + obs; 	//add fractional obstruction to cell total
			}	

			
			
			// When ignoreCharacters is true, static effects in the path are skipped as well, not
			// only characters.
			if (!ignoreCharacters)
			{
					//calculate perceived characters LOS blocking
					losCharacter = characters.getCharacterPerceived(x, y);
					if (losCharacter != null)
					{
						boolean block = false;
						
						//margin of the cell the character does not cover, larger for smaller bodies
						float tallness = MathUtils.clamp(0.2f + 0.4f * (1f - losCharacter.animations.getBody().bodyScale), 0f, 1f);
						if (!(xf - x < tallness || xf - x > 1f - tallness))
						{
								if (yf - y >= tallness && yf - y <= 1f - tallness) block = true;
						}
						
						if (block)
						{
							if (losCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP || losCharacter.stats.isDown() || losCharacter.isLow() || losCharacter.shortSize || losCharacter.animations.usingSwimAnimations)
							{
								pendingObstruction = (float) (pendingObstruction + 0.05d);	//block 5% of LOS
							}
							else if (losCharacter.wingedFlying || losCharacter.stats.isLevitating())
							{
								pendingObstruction = (float) (pendingObstruction + 0.15d);	//block 15% of LOS
							}
							else
							{
								pendingObstruction = pendingObstruction + 0.10f;	//block 10% of LOS
								
							}
						} 
					}
					
					//calculate ActiveEffects (transforms) LOS blocking:
					if (activeEffects!=null) 
					{
						myAbilityCaster = activeEffects.checkGridForStaticEffect(x, y);	// check for static effects which block light			
						if (myAbilityCaster!= null && myAbilityCaster.ability != null)
						{
							float goo = myAbilityCaster.ability.LOSOpacity;
							// This replaces, rather than adds to, whatever the cell has gathered
							// so far, including the character's share.
							if (myAbilityCaster.ability.blocksLOS) pendingObstruction = goo * 1f;
						}
						
					}
			}	//end of !ignoreCharacters
			
			i++;
			
		}

		if (debug) Log.i("GridSelectionStack", "blockedLight(): from " + x0 + "," + y0 + " to " + x1 + "," + y1 + " int=" + n + " xInc=" + xinc + " yInc=" + yinc);

		//clamp accumulated obstruction to 0.0f-1.0f

		accumulatedObstruction = MathUtils.clamp(accumulatedObstruction, 0f, 1f);
		return accumulatedObstruction;
	}

	/**
	 * Same as the six-argument form with no tile-type filter.
	 */
	public Vector2 getEmptyGridSquare(int x, int y, int range, int minDist, Boolean axisOnly)
	{
		return getEmptyGridSquare(x,y,range,minDist,axisOnly,"");
	}
	
	/**
	 * Returns a new vector holding a free, passable cell, or (-1,-1) if none is found. A negative
	 * range searches the whole map.
	 */
	public Vector2 getEmptyGridSquare(int x, int y, int range, int minDist, Boolean axisOnly, String passableTileTypes)
	{
		Vector2 targetVector = new Vector2(-1,-1);
		Vector2 emptyVector = new Vector2(-1,-1);

		int minX, minY, maxX, maxY, randX, randY;
				
		String[] ptt = passableTileTypes.split(";");
		// Negative range is widened so the clamps below cover the whole layer.
		if (range < 0) range = 10000;

		minX = x - range; 
		if (minX < 0) minX = 0;
		maxX = x + range; 
		if (maxX > layerWidth - 1) maxX = layerWidth-1;		
		minY = y - range; 
		if (minY < 0) minY = 0;
		maxY = y + range; 
		if (maxY > layerHeight - 1) maxY = layerHeight-1;

		int loopCount = 20;
		// (-1,-1) marks "not found yet", so this loop runs until a cell is accepted or 20 tries
		// are used up.
		while (loopCount > 0 && targetVector.x==-1 && targetVector.y==-1)
		{
			loopCount --;
			// Generate random x,y coords in grid square range defined by originating sq and range
			if (maxX - minX > 0) randX = MathUtils.random(maxX - minX) + minX;
			else randX = minX;
			if (maxY - minY > 0) randY = MathUtils.random(maxY - minY) + minY;
			else randY = minY;

			if (axisOnly) if (randX != x && randY!= y) continue;
			
			// Each offset must be 0 or at least minDist, and the Manhattan distance must be at
			// least minDist. For example, with minDist 2, (x, y+3) passes.
			if (Math.abs(randX - x) < minDist && randX != x) continue;
			if (Math.abs(randY - y) < minDist && randY != y) continue;
			if (Math.abs(randX - x) + Math.abs(randY - y) < minDist) continue;

			Boolean fail = false;
			for (int i=0; i < characters.getCharacters().size(); i++)
			{
				
				myCharacter = characters.getCharacters().get(i);
				if ((int)myCharacter.getGridX() == randX && (int)myCharacter.getGridY() == randY) fail = true;
				
			}			
			
			// "" means no filter. Otherwise the ground tile type must match one of the
			// ";"-separated names.
			if (!passableTileTypes.equals(""))
			{
				Boolean passed = false;
				String cellType = getCellTileType(myGroundMapLayer, randX, randY);
				for (int i=0; i < ptt.length; i++)
				{
					if (cellType.equals(ptt[i])) passed = true;
				}
				if (!passed) fail = true;
			}
			
			
			if (fail == false)
			{
				if (isCellPassable(randX, randY))
				{
					targetVector.x = randX;
					targetVector.y = randY;
					
					return targetVector;
				}
			}
		}
		
		// if no empty square identified in 20 random tries, use exhaustive method - get ALL empty squares in range then pick one
		
		ArrayList<Vector2> emptyVectorArray = new ArrayList<Vector2>();			
		
				for (int emX=minX; emX<=maxX; emX++)
				{
					for (int emY=minY; emY<=maxY; emY++)
					{
						// This pass ignores axisOnly and the tile-type filter. It also requires
						// both offsets to be at least minDist, so with minDist 2, (x, y+3) is
						// rejected here.
						if (Math.abs(emX - x) < minDist) continue;
						if (Math.abs(emY - y) < minDist) continue;
					
						Boolean fail = false;
						
						//check if any characters in range:
						for (int i=0; i < characters.getCharacters().size(); i++)
						{						
							myCharacter = characters.getCharacters().get(i);
							if ((int)myCharacter.getGridX() == emX && (int)myCharacter.getGridY() == emY) fail = true;							
						}												
						
						if (!fail)
						{
							if (isCellPassable(emX, emY))
							{
								emptyVector.x = emX; 
								emptyVector.y = emY;
								// A copy is stored because emptyVector is reused for every cell.
								emptyVectorArray.add(emptyVector.cpy());
							}
						}
					}
				}
		
		
		
		//select random emptysquare from array:
		if (emptyVectorArray.size() == 0) return targetVector;
		else
		{
			emptyVector = emptyVectorArray.get(MathUtils.random(emptyVectorArray.size()-1));		
			emptyVectorArray.clear();			
			return emptyVector;
		}
	}
	
	/**
	 * Picks a random passable, unoccupied, not fully blocked cell whose roomGrid value equals
	 * roomNumber, or returns (-1,-1). The loops stop one short of the width and height, so the
	 * last column and row are never chosen.
	 */
	public Vector2 getRandomEmptySpotInRoom(int roomNumber, int[][] roomGrid)
	{
		myVectorArray = new ArrayList<Vector2>();
		Boolean empty = false;
		
		for (int y=0; y < layerHeight - 1; y++)
		{
			
			for (int x=0; x < layerWidth - 1; x++)
			{
				empty = true;
				
				if (roomGrid[x][y] != roomNumber) continue;

				if (gridBlockFull[x][y] != null && !gridBlockFull[x][y].equals(""))
					{
						if (gridBlockFull[x][y].substring(0, 1).equals("X")) empty = false;
						}
				
				if (!isCellPassable(x, y)) empty = false;
									
				for (int ii=0; ii < characters.getCharacters().size(); ii++)
				{
						myCharacter = characters.getCharacters().get(ii);
						if ((int)myCharacter.getGridX() == x && (int)myCharacter.getGridY() == y) empty = false;
				}


				if (empty) myVectorArray.add(new Vector2(x, y));
			}
			
			
		}

		if (myVectorArray.size()==0)
		{
			Log.i("GridSelectionStack", "No empty spot could be found in room #" + roomNumber);
			return new Vector2(-1,-1);
		}

		int index = MathUtils.random(myVectorArray.size()-1);
		Vector2 spot = (Vector2) myVectorArray.get(index);
		
		myVectorArray.clear();	//empty the list
		
		return spot;		
	}
	
	/**
	 * Returns -2 when there is no room grid or (x,y) is off the map.
	 */
	public int getRoomNumber(int x, int y)
	{
		int roomNumber=0;
		if (roomNumberGrid == null) return -2;
		if (x < 0 || x > layerWidth - 1 || y < 0 || y > layerHeight - 1) return -2;

		roomNumber = roomNumberGrid[x][y];		
		return roomNumber;
	}
	
	/**
	 * Numbers past the end map to NONE. roomNo must not be negative, since only the upper bound is
	 * checked; the -2 from getRoomNumber is not mapped here.
	 */
	public Library.roomTypes getRoomType(int roomNo)
	{
		
		if (roomTypesGrid == null) return Library.roomTypes.NONE;
		if (roomNo > roomTypesGrid.length-1) return Library.roomTypes.NONE;
		else
		{
			return roomTypesGrid[roomNo];
		}
		
	}
	
	/**
	 * Counts with the same distance and axisOnly rules as the random pass of getEmptyGridSquare,
	 * with no tile-type filter. A negative range is not widened, so the bounds cross and the count
	 * is 0.
	 */
	public int getNumberOfEmptyGridSquares(int x, int y, int range, int minDist, Boolean axisOnly)	//used only to return number of choices, not to actually return a choice
	{
		int minX, minY, maxX, maxY;
		int nf = 0;	//number found
				
		//clamp the search area to the map boundaries
		minX = x - range; 
		if (minX < 0) minX = 0;
		maxX = x + range; 
		if (maxX > layerWidth - 1) maxX = layerWidth-1;		
		minY = y - range; 
		if (minY < 0) minY = 0;
		maxY = y + range; 
		if (maxY > layerHeight - 1) maxY = layerHeight-1;
		
				for (int emX=minX; emX<=maxX; emX++)
				{
					for (int emY=minY; emY<=maxY; emY++)
					{
						if (axisOnly) if (emX != x && emY != y) continue;
						if (Math.abs(emX - x) < minDist && emX != x) continue;
						if (Math.abs(emY - y) < minDist && emY != y) continue;
						if (Math.abs(emX - x) + Math.abs(emY - y) < minDist) continue;
					
						Boolean fail = false;
						
						//check if any characters in range:
						for (int i=0; i < characters.getCharacters().size(); i++)
						{
							
							myCharacter = characters.getCharacters().get(i);
							if ((int)myCharacter.getGridX() == emX && (int)myCharacter.getGridY() == emY) fail = true;
							
						}						
						if (!fail)
						{
							if (isCellPassable(emX, emY))
							{
								nf ++;
							}
						}
					}
				}
		
		return nf;
	}
	
	
	/**
	 * True if any character other than objectOwnerId has (x,y) as its next move target.
	 */
	public Boolean someoneMovingToSquare(UUID objectOwnerId, int x, int y)
	{
		//check that no other character is currently moving to target square
		for (int i=0; i < characters.getCharacters().size(); i++)
		{
			myCharacter = characters.getCharacters().get(i);
			if (myCharacter.getId() == objectOwnerId) continue;
			if (myCharacter.getNextMoveX() == x && myCharacter.getNextMoveY() == y) return true;
		}
		return false;
	}
	

	
}
