package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import java.util.Iterator;

public class GridSelectionStack {
	public static class Node {      
        int x;
        int y;
        int dist;
        /**
         * e is the path cost compared with maxCost in isCellBlocked. It defaults to 0, so nodes
         * built without it never exceed a non-negative maxCost.
         */
        float e = 0;
        String travelPath = "";
        
        Node(int x, int y, int dist, String travelPath) {
            this.x = x;
            this.y = y;
            this.dist = dist;
            this.travelPath = travelPath;
        }
        
        Node(int x, int y, int dist, String travelPath, float e) {
            this.x = x;
            this.y = y;
            this.dist = dist;
            this.travelPath = travelPath;
            this.e = e;
        }
    } 
	GridSelectionStack.Node node;
	private MapTile tempMT = null;
	private Library library = null;
	private CharacterList characters;
	private ObjectList objects;
	private CharacterRenderer myCharacter;
	private TiledMapTileLayer myObjectMapLayer;
	private TiledMapTileLayer myGroundMapLayer;
	
	private int layerHeight;
	private int layerWidth;
	private int[][] groundIdGrid;
	private int[][] objectsIdGrid;
	private int[][] surfaceIdGrid;

	private String[][] gridBlockFull;
	private String[][] gridBlockNoDoors;

	
public Boolean breakSpot(int gridX, int gridY, HistoryLogObject historyLog) {
	Boolean returnValue = false; //only true if this spot has something to break
	// Default residue for world designator "d" differs. A broken object or surface may override
	// it, and the last one broken wins.
	String replacementTileChoices = library.getMapTileIdChoices("","","destroyed_rock","","","");
	if(library.getLoadedWorld().designator.toLowerCase().equals("d"))replacementTileChoices = library.getMapTileIdChoices("","","destroyed_object","","","");


	for(ObjectItem thisObject : objects.getObjectItems(gridX, gridY)) {
		MapTile objectTile = thisObject.getMapTile(library);
		
		if(objectTile!=null && objectTile.breakable) {
			// The first breakable object removes every object item at this spot.
			objects.removeObjectItems(gridX, gridY,true);
			objectsIdGrid[gridX][gridY] = 0;
			
			String msg = "The "+objectTile.description.replace("_", " ");
			if(thisObject.isContainer)msg+=" and all its contents are";
			else msg+=" is";
			msg+=" destroyed.";
			if(historyLog!=null)historyLog.add(msg);

			returnValue=true;

			// noBreakResidue leaves an empty choice list, which sets the surface to tile 0 below.
			if(objectTile.noBreakResidue)replacementTileChoices = "";
			else if(!objectTile.breakTileId.equals(""))replacementTileChoices = objectTile.breakTileId;
		}
	}


	if(isCellBreakable(gridX,gridY)) {
		MapTile thisMT = library.getMapTileFromLibrary(getCellTileId("surface",gridX,gridY));
		if(thisMT!=null) {
			library.getRenderer().setSurfaceTile(gridX,gridY,0,false);
			setCellTileId("surface",0,gridX,gridY,false);
			
			
			
			
			String msg = "";
			if(!thisMT.description.equals(""))msg = "The "+thisMT.description.replace("_", " ");
			else msg= "The "+thisMT.type.replace("_", " ");
			msg+=" is destroyed.";
			if(historyLog!=null)historyLog.add(msg);

			
			returnValue=true;
			if(thisMT.noBreakResidue)replacementTileChoices = "";
			else if(!thisMT.breakTileId.equals(""))replacementTileChoices = thisMT.breakTileId;
		}
	}

	// The renderer, lighting and blockers are refreshed only when something was actually broken.
	if(returnValue) {
		int replacementTileId = 0;
		if(!replacementTileChoices.equals("")) {
			library.getRenderer().getSurfaceTileFlipX(gridX, gridY);
			replacementTileId = library.getRandomChoiceInt(replacementTileChoices);
		}

		setCellTileId("surface", replacementTileId, gridX, gridY, false);
		
		library.getRenderer().setSurfaceTile(gridX, gridY, replacementTileId, false);
		library.getRenderer().updateObjectPositions();
		library.getRenderer().updateObjectLighting(this,gridX, gridY);
		updateGridBlockers(gridX,gridY);
	}

	return returnValue;
}	
	

public Boolean isCellPoison(int gridX, int gridY) {
	Boolean returnValue = false; 
	// Cells off the map count as poison, so callers treat them as unsafe.
	if(gridX<0 || gridX>layerWidth-1 || gridY<0 || gridY>layerHeight-1)return true;
 	
	tempMT = library.getMapTileFromLibrary(groundIdGrid[gridX][gridY]);
	

	// Either the ground or the surface tile starting with "Z" makes the cell poison.
	if(tempMT!=null && tempMT.blocker.startsWith("Z")) returnValue = true;

	tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);

	if(tempMT!=null && tempMT.blocker.startsWith("Z")) return true;
	
	
	
	return returnValue;
}

public Boolean isCellBad(CharacterRenderer whichCharacter, int gridX, int gridY) {
	boolean returnValue = true; 
	// Cells off the map count as bad.
	if(gridX<0 || gridX>layerWidth-1 || gridY<0 || gridY>layerHeight-1)return returnValue;		
	
	if(isCellLava(gridX,gridY) && whichCharacter.stats.getFireResist()<1 && !whichCharacter.wingedFlying
			&& !whichCharacter.stats.isLevitating())return returnValue;
	
	if(isCellPoison(gridX,gridY) && whichCharacter.stats.getPoisonResist()<1)return returnValue;

	if(isCellWater(gridX,gridY) && whichCharacter.getWaterVulnerability()>0 && !whichCharacter.wingedFlying
				&& !whichCharacter.stats.isWaterWalking() && !whichCharacter.stats.isLevitating())return returnValue;

	// Players avoid only traps they have detected. Other characters avoid every floor trap.
	if(whichCharacter.isPlayerControlled()) {
		if(!getTrapTypeFloor(gridX,gridY).equals("") && getObjectDetected(gridX,gridY))return returnValue;
	}
	else if(!getTrapTypeFloor(gridX,gridY).equals(""))return returnValue;
    

	return false;
}


private boolean isCellBlocked(Array<Node> excludeNodes, float maxCost, int maxDist, int gridX, int gridY, int originX, int originY
		, CharacterRenderer whichCharacter, CharacterRenderer destinationCharacter, Boolean ignoreLivingCharacters, Boolean flying
		, Boolean ignoreClosedDoors, Boolean ignoreRoots, String alsoPassableTypes) {
	Boolean debug = library.DRAW_DEBUG;
	String direction = "";
	if(gridX<originX)direction = "W";
	else if(gridX>originX)direction = "E";
	else if(gridY<originY)direction = "S";
	else if(gridY>originY)direction = "N";

	//no backtracking: if this one is in the exclude list, return true
	int i;
	// Non-player characters skip a node only when it was reached from the same direction.
	// Player-controlled characters, or a null character, skip any node whose cost is within
	// maxCost.
	if(excludeNodes!=null)for(i=0;i<excludeNodes.size;i++) {
		GridSelectionStack.Node excludeNode = excludeNodes.get(i);
		if(whichCharacter !=null && !whichCharacter.isPlayerControlled()) {
			if((excludeNode.x==gridX && excludeNode.y==gridY && excludeNode.travelPath.equals(direction)))return true;
		}
		else if((excludeNode.x==gridX && excludeNode.y==gridY && excludeNode.e<=maxCost))return true;
	}

	if(debug)Log.i("GridSelectionStack", "isCellBlocked("+originX+","+originY+")=>("+gridX+","+gridY+") flying="+flying);

	if(Math.abs(originX - gridX)>maxDist)return true;
	if(Math.abs(originY - gridY)>maxDist)return true;
	 
	if(gridX<0 || gridX>myObjectMapLayer.getWidth()-1 || gridY<0 || gridY>myObjectMapLayer.getHeight()-1) return true;
	int i_characters;
	if(!ignoreLivingCharacters) {
		for(i_characters=0;i_characters<characters.getCharacters().size();i_characters++) {
			myCharacter = (CharacterRenderer) characters.getCharacters().get(i_characters);
			if(myCharacter.stats.visiblyBlocksPath(ignoreRoots)) {
				if((int)myCharacter.getGridX()==gridX&&(int)myCharacter.getGridY()==gridY) {
					// With no destination character, any path-blocking character blocks the cell.
					if(destinationCharacter ==null) {
						if(debug)Log.i("GridSelectionStack", "   blocked by other character");
						return true;
					}
					if(destinationCharacter.getId() != myCharacter.getId()) {
						if(debug)Log.i("GridSelectionStack", "   blocked by other character besides target");
						return true;
					}
				}
			}
		}
	}
	// This runs before the terrain checks, so a target standing on any terrain still counts as
	// reachable.
	if(destinationCharacter != null && (int)destinationCharacter.getGridX()==gridX&&(int)destinationCharacter.getGridY()==gridY) return false;

	// Blocker strings: index 0 is the terrain or obstacle type and index 5 is the height used by
	// flying. Indexes 1 to 4 are edge flags, and any non-empty blocker must have at least six
	// characters.
	String blocker = gridBlockFull[gridX][gridY];
	String myOrigin = "";
	myOrigin = gridBlockFull[originX][originY];
	if(ignoreClosedDoors) {
		blocker = gridBlockNoDoors[gridX][gridY];
		myOrigin = gridBlockNoDoors[originX][originY];
	}
	blocker = combineBlockers(blocker,checkEffectsGrid(gridX,gridY));
	

	if(blocker.length()>0) {

		// Flying clears any filled cell whose height flag is "0", before the full-block and water
		// rules are tried.
		if(flying && !blocker.substring(0,1).equals("0")
				&&	blocker.substring(5,6).equals("0")) {
			if(debug)Log.i("GridSelectionStack", "   substring 0="+blocker.substring(0,1)
					+", substring 5="+blocker.substring(5,6)+" ... passable");
			return false; //this cell is blocked but within my 1-step max-climb height
		}
		
	
		// "X" in both type and height blocks everything, flyers included.
		if(blocker.substring(0,1).equals("X") && blocker.substring(5,6).equals("X")) {
			if(debug)Log.i("GridSelectionStack", "   substring 0="+blocker.substring(0,1)
					+", substring 5="+blocker.substring(5,6)+" ... blocked");
			return true; //this cell is blocked	to anything
		}

		if(whichCharacter != null) {
			if(!isCellPassableWaterForAquatics(gridX,gridY) && whichCharacter.stats.waterOnly) {
				if(debug)Log.i("GridSelectionStack", "   waterWalker is on non-water, my origin wx is "+getGroundTileWeather((int)whichCharacter.getGridX(),(int)whichCharacter.getGridY())
							+" tile id="+getCellTileId(myGroundMapLayer,(int)whichCharacter.getGridX(),(int)whichCharacter.getGridY()));
				// Off water, a water-only character may only move from snow to snow. From snow to
				// anything else, the later checks still decide.
				if(getGroundTileWeather((int)whichCharacter.getGridX(),(int)whichCharacter.getGridY()).equals("snow")) {
					if(debug)Log.i("GridSelectionStack", "     my origin is snow");
					if(getGroundTileWeather(gridX,gridY).equals("snow")) {
						if(debug)Log.i("GridSelectionStack", "     moving to another snow ok");
						return false;
					}
				}
				else return true; //ignore any other checks	
			}
		}
		
		// Chasm, water, lava and edge rules apply to walkers, and to flyers only when the height
		// flag is "X".
		if(!flying || blocker.substring(5,6).equals("X")) {

			if(blocker.substring(0,5).equals("WXXXX")) return true; //bottomless chasm

			if(blocker.substring(0,1).equals("W") && alsoPassableTypes.indexOf("W")<0) {//normal char can't walk through water
				if(!isCellPassableWaterForAquatics(gridX,gridY)) {	
					if(debug)Log.i("GridSelectionStack", "   water ... blocked");
					return true;
				}
				if(whichCharacter != null && isCellDeepWater(gridX,gridY) && !whichCharacter.stats.deepWater) {
					if(debug)Log.i("GridSelectionStack", "   water, can't swim ... blocked");
					return true;
				}
			}
			if(blocker.substring(0,5).equals("LXXXX") && alsoPassableTypes.indexOf("L")<0) return true; //lava chasm
		
			// Target-cell edge flags block entry from the matching side. Index 1 marks the
			// higher-Y edge, 2 the lower-Y edge, 3 the higher-X edge and 4 the lower-X edge.
			if(blocker.substring(1,2).equals("X") && gridX==originX && gridY<originY) {
				if(debug)Log.i("GridSelectionStack", "   N obstacle ... blocked");
				return true;
			}
			if(blocker.substring(2,3).equals("X") && gridX==originX && gridY>originY) {
				if(debug)Log.i("GridSelectionStack", "   S obstacle ... blocked");
				return true;
			}
			if(blocker.substring(3,4).equals("X") && gridX<originX && gridY==originY) {
				if(debug)Log.i("GridSelectionStack", "   E obstacle ... blocked");
				return true;
			}
			if(blocker.substring(4,5).equals("X") && gridX>originX && gridY==originY) {
				if(debug)Log.i("GridSelectionStack", "   W obstacle ... blocked");
				return true;
			}

			// Origin flags use the same edge meaning but block leaving, so one flag stops crossing
			// that edge in both directions.
			if(myOrigin.substring(1,2).equals("X") && gridX==originX && gridY>originY){
				if(debug)Log.i("GridSelectionStack", "   N obstacle in origin ... blocked");
				return true;
			}
			if(myOrigin.substring(2,3).equals("X") && gridX==originX && gridY<originY){ 
				if(debug)Log.i("GridSelectionStack", "   S obstacle in origin ... blocked");
				return true;
			}
			if(myOrigin.substring(3,4).equals("X") && gridX>originX && gridY==originY){
				if(debug)Log.i("GridSelectionStack", "   E obstacle in origin ... blocked");
				return true;
			}
			if(myOrigin.substring(4,5).equals("X") && gridX<originX && gridY==originY){
				if(debug)Log.i("GridSelectionStack", "   W obstacle in origin ... blocked");
				return true;
			}
		}


		
		if(blocker.substring(0,1).equals("I")) {
			if(alsoPassableTypes.indexOf("I")<0) {
				if(debug)Log.i("GridSelectionStack", "   passable ice ... passable");
				return false;
			}
		}	
		if(blocker.substring(0,1).equals("F")) {
			if(alsoPassableTypes.indexOf("F")<0) {
				if(debug)Log.i("GridSelectionStack", "   fire ... passable");
				return false;
			}
		}	
		if(blocker.substring(0,1).equals("Z")) {
			if(alsoPassableTypes.indexOf("Z")<0) {
				if(debug)Log.i("GridSelectionStack", "   poison ... passable");
				return false;
			}
		}	

		if((blocker.substring(0,1).equals("W") && alsoPassableTypes.indexOf("W")<0)
			|| (blocker.substring(0,1).equals("L") && alsoPassableTypes.indexOf("L")<0)  ) {
				if(debug)Log.i("GridSelectionStack", "   passable water ... passable");
			return false;
		}


		// Trap cells block only non-player characters. The pass list below lets them through for
		// everyone else.
		if(blocker.substring(0,1).equals("T")) {
			if(whichCharacter!=null && !whichCharacter.isPlayerControlled()) {
				return true;
			}
		}


	
		// Any type not listed here or in alsoPassableTypes is treated as blocked.
		if(blocker.substring(0,1).equals("0") || blocker.substring(0,1).equals(" ") 
				|| blocker.substring(0,1).equals("P") || blocker.substring(0,1).equals("C")
				|| blocker.substring(0,1).equals("G")  || blocker.substring(0,1).equals("E")//obstacle is closed door or creature 
				|| blocker.substring(0,1).equals("T") 
				|| alsoPassableTypes.indexOf(blocker.substring(0,1))>=0) {//obstacle type is listed as passable
					
			;//pass to end and return false

		}
		else {
			if(debug)Log.i("GridSelectionStack", "   substring 0="+blocker.substring(0,1)+" ... blocked");
			return true; //this cell is blocked	
		}
	}

	if(debug)Log.i("GridSelectionStack", "   returning passable");
	return false;
}

 

public Vector2 getFinalSpot(int gridX,int gridY, String instructions)
{

	int combatMoveYDest;
	// Each letter moves one cell: N adds 1 to Y, S subtracts 1, E adds 1 to X, W subtracts 1, in
	// any order. From (3,4), "NNEW" gives (3,6).
	combatMoveYDest = gridY + (instructions.length()-instructions.replace("N", "").length()) - (instructions.length()-instructions.replace("S", "").length());
	gridY = combatMoveYDest;
	
	combatMoveYDest = gridX + (instructions.length()-instructions.replace("E", "").length()) - (instructions.length()-instructions.replace("W", "").length());
	gridX = combatMoveYDest;

	
	// A result off the ground layer comes back as (-1,-1), so callers must check for it before
	// using it as a cell.
	if(gridX<0||gridX>myGroundMapLayer.getWidth()-1||gridY<0||gridY>myGroundMapLayer.getHeight()-1) { //off map
		gridX=-1;//have no spot
		gridY=-1;//have no spot
	}
	return new Vector2(gridX,gridY);
}


}
