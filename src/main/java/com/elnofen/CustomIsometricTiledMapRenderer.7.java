package com.elnofen;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable {
	
	private CharacterRenderer myCharacter;
	private Effect myEffect;
	private Matrix4 invIsotransform;
	private Matrix4 isoTransform;
	private Vector3 screenPos;
	ObjectItem oi;
	private MapTile mt;
	private float[][] objectTileLighting;
	private ActiveEffectsList activeEffects;
	private int[][] groundTileId;
	private Boolean[][] groundTileDeepWater;
	private ObjectList objects;
	private String[][] checkObjects;
	private String[][][] checkObjectsArray;
	private int[][] checkGrid;
	private float[][] checkLighting;
	private int[][] checkGridEffects;
    private Boolean mRenderSprites;
    private Library library;
    private ArrayList<CharacterRenderer> combatCharacters; 
    
    int mapWidth;
    int mapHeight;
	
	public void updateOneObjectPosition(ObjectItem object, Boolean remove) {
		/* Update a single object within the checkObjects list to either add it or remove it (indicated by boolean remove) */
		if (!remove) {
    		// add the item to checkObjects() in the form "id1;id2;id3"
    		if (!checkObjects[(object.gridX)][(object.gridY)].equals("")) {
    			checkObjects[(object.gridX)][(object.gridY)] = checkObjects[(object.gridX)][(object.gridY)] + ";";
    		}
    		checkObjects[(object.gridX)][(object.gridY)] = checkObjects[(object.gridX)][(object.gridY)] + object.id;
    		Log.i("CustomIsometricTiledMapRenderer", "   object " + object.mapTileId + " x=" + object.gridX + " y=" + object.gridY);
		}
		else {
			// remove the item
			Log.i("CustomIsometricTiledMapRenderer", "old checkObjects[" + object.gridX + "][" + object.gridY + "]=" + checkObjects[(object.gridX)][(object.gridY)]);
			// Removes the id text and then collapses the doubled separator, e.g. "4;7;9" without 7
			// becomes "4;;9" and then "4;9".
			checkObjects[(object.gridX)][(object.gridY)] = checkObjects[(object.gridX)][(object.gridY)].replace(object.id,"");
			checkObjects[(object.gridX)][(object.gridY)] = checkObjects[(object.gridX)][(object.gridY)].replace(";;",";");
			// A lone separator left after removal counts as an empty cell, so objectInPosition
			// reports it as free.
			if (checkObjects[(object.gridX)][(object.gridY)].equals(";"))
				checkObjects[(object.gridX)][(object.gridY)]="";
			Log.i("CustomIsometricTiledMapRenderer", "new checkObjects[" + object.gridX + "][" + object.gridY + "]=" + checkObjects[(object.gridX)][(object.gridY)]);
		}
		// update the array version as well
		checkObjectsArray[object.gridX][object.gridY] = checkObjects[(object.gridX)][(object.gridY)].split(";");
	}
	
	
	public void updateOneObjectPosition(int x, int y) {
		/* Rebuild the checkObjects entry for (x,y) from the objects displayed on the ground there */
		Log.i("CustomIsometricTiledMapRenderer", "old checkObjects[" + x + "][" + y + "] " + checkObjects[x][y]);
		checkObjects[(x)][(y)] = "";
		for (int i=0;i<objects.getObjectItems(x,y).size();i++) {
			oi = objects.getObjectItems(x,y).get(i);
			if (oi!=null) {
				Log.i("CustomIsometricTiledMapRenderer", "object " + oi.mapTileId + " (displayed? " + oi.isDisplayedOnGround() + ") id=" + oi.id);
				if (oi.isDisplayedOnGround()) {
		    		if (!checkObjects[(x)][(y)].equals("")) {
		    			checkObjects[(x)][(y)] = checkObjects[(x)][(y)] + ";";
		    		}
		    		checkObjects[(x)][(y)] = checkObjects[(x)][(y)] + oi.id;
		    	}
			}
		}
		Log.i("CustomIsometricTiledMapRenderer", "new checkObjects[" + x + "][" + y + "] " + checkObjects[x][y]);
		checkObjectsArray[x][y] = checkObjects[(x)][(y)].split(";");
	}
	
	public void removeGroundTorch(int x, int y) {
		/* Rebuild the checkObjects entry for (x,y), leaving out torches and removing ground torch objects */
		checkObjects[(x)][(y)] = "";
		Boolean keepObject;
		for (int i=0;i<objects.getObjectItems(x,y).size();i++) {
			oi = objects.getObjectItems(x,y).get(i);
			if (oi!=null) {
				Log.i("CustomIsometricTiledMapRenderer", "object " + oi.mapTileId + " (displayed? " + oi.isDisplayedOnGround() + ") id=" + oi.id);
				if (oi.isDisplayedOnGround()) {
					keepObject = true;
					if (oi.item != null && oi.item.isTorch())
						keepObject = false;
					if (!oi.mapTileId.equals("")) {
						String[] tileIds = oi.mapTileId.split(";");
						// Only the first tile id of a multi-tile object decides whether it is a
						// ground torch.
						mt = library.getMapTileFromLibrary(tileIds[0]);
						if (mt.description.equals("ground_torch")) {
							// A ground torch is removed from the object list as well as left out
							// of this cell's ids.
							objects.removeObjectItem(oi, true);
							keepObject = false;
						}
					}
					if (keepObject) {
			    		if (!checkObjects[(x)][(y)].equals("")) {
			    			checkObjects[(x)][(y)] = checkObjects[(x)][(y)] + ";";
			    		}
			    		checkObjects[(x)][(y)] = checkObjects[(x)][(y)] + oi.id;
					}
		    	}
			}
		}
		Log.i("CustomIsometricTiledMapRenderer", "new checkObjects[" + x + "][" + y + "] " + checkObjects[x][y]);
		checkObjectsArray[x][y] = checkObjects[(x)][(y)].split(";");
	}
	
	public void clearObjectsInPosition(int x, int y) {
		/* Clear out all objects in a position (x,y) (remove ALL of them) */
		checkObjects[(x)][(y)] = "";
		// This matches what split gives for an empty cell, a single "" element, so readers see the
		// same shape as after a rebuild.
		checkObjectsArray[x][y] = "".split(";");
	}
	
	public Boolean objectInPosition(int x, int y) {
		/* check to see if an object is already in a position */
		if (!checkObjects[x][y].equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
	public Boolean characterInPosition(int x, int y) {
		/* check to see if a character is already in a position (this relies on checkGrid being up-to-date) */
		if (checkGrid[x][y] == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public void updateObjectPositions() {
		/* updates checkObjects as to where the drawn objects are */
		Log.i("CustomIsometricTiledMapRenderer", "updating object positions");
		// first clear out all the grid references to positions being blocked by items
		for (int y=0;y<mapHeight;y++) {
			for (int x=0;x<mapWidth;x++) {
				checkObjects[(x)][(y)] = "";
				checkObjectsArray[x][y] = checkObjects[(x)][(y)].split(";");
			}
		}
		// then put all the drawn objects onto the grid
		for (int i=0 ; i < objects.getDrawnObjects().size() ; i++) {
	    	ObjectItem currentObject = objects.getDrawnObjects().get(i);
	    	// Drawn objects with grid positions outside the map are left off the grid.
	    	if (currentObject.gridY >= 0 && currentObject.gridY < mapHeight && currentObject.gridX >= 0 && currentObject.gridX < mapWidth) {
	    		// add the item to checkObjects() in the form "id1;id2;id3"
	    		if (!checkObjects[(currentObject.gridX)][(currentObject.gridY)].equals("")) {
	    			checkObjects[(currentObject.gridX)][(currentObject.gridY)] = checkObjects[(currentObject.gridX)][(currentObject.gridY)] + ";";
	    		}
	    		checkObjects[(currentObject.gridX)][(currentObject.gridY)] = checkObjects[(currentObject.gridX)][(currentObject.gridY)] + currentObject.id;
	    		checkObjectsArray[currentObject.gridX][currentObject.gridY] = checkObjects[(currentObject.gridX)][(currentObject.gridY)].split(";");
	    	}
	    }
	}
    
	public void updateCharacterPositions(GridSelectionStack g) {
		/* updates checkGrid and checkLighting as to where characters are, adds lighting from active effects
		 * and sets each character's spot light level
		*/
		Log.i("CustomIsometricTiledMapRenderer", "updateCharacterPositions(): mapHeight=" + mapHeight + " mapWidth=" + mapWidth);
		float myLighting;
		int myLightingDist;
		Boolean skipCharacter = false;
		Boolean endMover = false;
		float obstruction;
		// Lighting restarts from the static object-tile lighting on each call. Character light,
		// then effect light, are added on top, and spot levels are read last so they see the final
		// values.
		for (int y=0;y<mapHeight;y++) {
			for (int x=0;x<mapWidth;x++) {
				checkGrid[(x)][(y)] = 0;
				checkLighting[(x)][(y)] = objectTileLighting[(x)][(y)];
				checkGridEffects[(x)][(y)] = 0;
			}
		}
		for (int i=0;i<combatCharacters.size();i++) {
			myCharacter = combatCharacters.get(i);
			// A grid position of -1 means the character is not on the map.
			if (myCharacter.getGridX() != -1 && myCharacter.getGridY() != -1 && (int)myCharacter.getGridY() >=0 && (int)myCharacter.getGridY() < mapHeight && (int)myCharacter.getGridX() >= 0 && (int)myCharacter.getGridX() < mapWidth){
				skipCharacter = false;
				// A spirit that is dead, handled and done animating, or a hidden character,
				// neither occupies a cell nor gives off light.
				if (myCharacter.stats.spirit && myCharacter.stats.isDead() && myCharacter.handledDeath && !myCharacter.animations.isAnimationRunning())
					skipCharacter = true;
				if (myCharacter.stats.hidden)
					skipCharacter = true;
				if (!skipCharacter) {
					updateOneCharacterPosition(myCharacter);
					myLighting = myCharacter.getLightingValue();
					// A character standing in deep water gives off a quarter of its light.
					if (groundTileDeepWater[(int)myCharacter.getGridX()][(int)myCharacter.getGridY()]) {
						myLighting = myLighting * 0.25f;
					}
					if (myLighting>0) {
						// Each tile of distance costs 0.15 of light, e.g. lighting 0.5 gives
						// 0.5/0.15 = 3.33, truncated to 3, plus 1 for a radius of 4.
						myLightingDist = (int)Math.abs(myLighting/0.15f) + 1;
						int startingTileX = Math.round(myCharacter.getGridX());
						int startingTileY = Math.round(myCharacter.getGridY());
						int startY, endY, startX, endX;
						startY = (startingTileY-myLightingDist < 0) ? 0 : startingTileY-myLightingDist;
						endY = (startingTileY+myLightingDist > (mapHeight - 1)) ? (mapHeight - 1) : startingTileY+myLightingDist;
						// this draws only the diamond part that we want by slowly setting an X offset and then working from there
						// for each column, adjust the x value by offset
						for (int y = startY; y <= endY; y++) {
							// The offset shrinks as rows move away from the centre, so only cells
							// with |dx|+|dy| within the radius are visited, a diamond.
							int offset = myLightingDist - Math.abs(y - startingTileY);
							startX = (startingTileX-offset < 0) ? 0 : startingTileX-offset;
							endX = (startingTileX+offset > (mapWidth - 1)) ? (mapWidth - 1) : startingTileX+offset;
							for (int x = startX; x <= endX; x++) {
								// only light ground tiles (not 0 or 515) where the fog map is 1
								if (groundTileId[x][y] != 0 && groundTileId[x][y] != 515 && getFogMap(x, y)==1) {
									// Obstruction scales the contribution, so 1 adds nothing and 0
									// adds the full amount.
									obstruction = g.blockedLight(startingTileX,startingTileY,x,y,endMover,endMover);
									if ((Math.abs(startingTileX-x)+Math.abs(startingTileY-y))==0) {
										if (myLighting > 0) {
											// With the floor clamp at 0, the negative term at the
											// edge of the radius can dim a tile but never take it
											// below 0. E.g. lighting 0.5 at distance 4 adds 0.5 -
											// 0.6 = -0.1.
											checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+((myLighting-((Math.abs(startingTileX-x)+Math.abs(startingTileY-y))*0.15f))*(1.0f-obstruction)),0.0f, 1.0f);
										}
										else {
											checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+((myLighting-((Math.abs(startingTileX-x)+Math.abs(startingTileY-y))*0.15f))*(1.0f-obstruction)),-2.0f, 1.0f);
										}
									}
									else {
										if (myLighting > 0) {
											checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+((myLighting-((Math.abs(startingTileX-x)+Math.abs(startingTileY-y))*0.15f))*(1.0f-obstruction)),0.0f, 1.0f);
										} else {
											checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+((myLighting-((Math.abs(startingTileX-x)+Math.abs(startingTileY-y))*0.15f))*(1.0f-obstruction)),-2.0f, 1.0f);
										}
									}
								}
							}
						}
					}// end of checkLighting section for characters
					if (myCharacter.stats.tempShadow!=0f) {
						float tmpShadow;
						float obsDist;
						// Adding 0.5 before the cast rounds the character's position to the
						// nearest tile.
						tmpShadow = checkLighting[(int)(myCharacter.getGridX()+0.5f)][(int)(myCharacter.getGridY()+0.5f)];
						obsDist = 0f;
						if (myCharacter.getMode() == CharacterRenderer.tapSelectionModes.MOVING) {
							// The next tile's value is read before the current tile is written, so
							// both use the light as it stood before the shadow.
							obsDist = checkLighting[myCharacter.getNextMoveX()][myCharacter.getNextMoveY()];
						}
						// The shadow factor scales the tile's light and adds the character's own
						// light scaled by the same factor, bounded to [-2, 1].
						checkLighting[(int)(myCharacter.getGridX()+0.5f)][(int)(myCharacter.getGridY()+0.5f)] = MathUtils.clamp(tmpShadow*myCharacter.stats.tempShadow+myCharacter.stats.tempShadow*myLighting,-2.0f,1.0f);
						if (myCharacter.getMode() == CharacterRenderer.tapSelectionModes.MOVING) {
							checkLighting[myCharacter.getNextMoveX()][myCharacter.getNextMoveY()] = MathUtils.clamp(obsDist*myCharacter.stats.tempShadow+myLighting*myCharacter.stats.tempShadow,-2.0f,1.0f);
						}
					}
				}
			}
		}
		// go through the active effects to display light sources from them
		Log.i("CustomIsometricTiledMapRenderer", activeEffects.getActiveEffects().size + " effects");
		for (int i=0;i<activeEffects.getActiveEffects().size;i++) {
			myEffect = activeEffects.getActiveEffects().get(i);
			if (Math.round(myEffect.gridY) >=0 && Math.round(myEffect.gridY) < mapHeight && Math.round(myEffect.gridX) >= 0 && Math.round(myEffect.gridX) < mapWidth) {
				// Effect cells are flagged at the rounded effect position whether or not the
				// effect gives light.
				checkGridEffects[Math.round(myEffect.gridX)][Math.round(myEffect.gridY)] = 1;
				myLighting = myEffect.lighting;
				// if myLighting is blank then try to get it from the ability
				if (myLighting==0f) {
					if (myEffect.ability!=null) myLighting = myEffect.ability.lighting;
				}
				Log.i("CustomIsometricTiledMapRenderer", "lighting for effect " + myEffect.name + "=" + myLighting);
				if (myLighting!=0f) {
					myLightingDist = (int)Math.abs(myLighting/0.15f) + 1;
					// negative lighting reaches twice as far
					int myLightingRange = myLightingDist;
					// E.g. lighting -0.5 gives a base distance of 4 and a range of 8.
					if (myLighting<0f)
						myLightingRange = myLightingDist * 2;
					int startingTileX = Math.round(myEffect.gridX);
					int startingTileY = Math.round(myEffect.gridY);
					int startY, endY, startX, endX;
					startY = (startingTileY-myLightingRange < 0) ? 0 : startingTileY-myLightingRange;
					endY = (startingTileY+myLightingRange > (mapHeight - 1)) ? (mapHeight - 1) : startingTileY+myLightingRange;
					// this draws only the diamond part that we want by slowly setting an X offset and then working from there
					// for each column, adjust the x value by offset
					for (int y = startY; y <= endY; y++) {
						int offset = myLightingRange - Math.abs(y - startingTileY);
						startX = (startingTileX-offset < 0) ? 0 : startingTileX-offset;
						endX = (startingTileX+offset > (mapWidth - 1)) ? (mapWidth - 1) : startingTileX+offset;
						for (int x = startX; x <= endX; x++) {
							// only light ground tiles (not 0 or 515) where the fog map is 1
							if (groundTileId[x][y] != 0 && groundTileId[x][y] != 515 && getFogMap(x, y)==1) {
								obstruction = g.blockedLight(startingTileX,startingTileY,x,y,endMover,endMover);
								int tileDist = (Math.abs(startingTileX-x)+Math.abs(startingTileY-y));
								if (myLighting > 0) {
									checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+((myLighting-(tileDist*0.15f))*(1.0f-obstruction)),0.0f, 1.0f);
								}
								else {
									if (tileDist<=myLightingDist) {
										// full strength within the base distance
										checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+myLighting,-1.0f, 1.0f);
									}
									else {
										// fades out beyond the base distance
										checkLighting[(x)][(y)] = MathUtils.clamp(checkLighting[(x)][(y)]+(myLighting+(tileDist-myLightingDist)*0.15f),-1.0f, 1.0f);
									}
								}
							}
						}
					}
				}
			}
		}
		// update the light levels of the characters
		for (int i=0;i<combatCharacters.size();i++) {
			myCharacter = combatCharacters.get(i);
			int x = (int)myCharacter.getGridX();
			int y = (int)myCharacter.getGridY();
			if (myCharacter.stats.isDisplacing()) {
				x += myCharacter.stats.getDisplacementX();
				y += myCharacter.stats.getDisplacementY();
			}
			if (x>=0 && x<mapWidth && y>=0 && y<mapHeight) {
				myCharacter.spotLightLevel = checkLighting[(x)][(y)];
				myCharacter.spotLightLevel += getAmbientLight(x,y);
			}
		}
	}
	
    private void init() {
    	Log.i("CustomIsometricTiledMapRenderer", "init()");
        mRenderSprites = false;
        /*
         * Calculate the rotation/scale matrices and the inverse.
         */
        // Set up constants
        float xA = (float) (Math.sqrt(2.0) / 2);
        float xB = (float) (Math.sqrt(2.0) / 4);
        float zA = 1.0f;
        float zB = -45;
        // Feed in constants
        isoTransform = new Matrix4();
        isoTransform.idt();
        // libGDX multiplies these onto the right, so a point is rotated by -45 degrees first and
        // then scaled.
        isoTransform.scale(xA, xB, zA);
        isoTransform.rotate(0f, 0f, 1f, zB);
        // The inverse maps screen coordinates back to tile coordinates for translateScreenToIso.
        invIsotransform = new Matrix4(isoTransform);
        invIsotransform.inv();
    }

	private Vector3 translateScreenToIso(Vector2 vec) {
        /* Given an x,y coordinate (originating from a screen tap)
         * returns a corresponding tile coordinate.
         */
        screenPos.set(vec.x, vec.y, 0);
        // The shared screenPos vector is overwritten and returned, so a result is only valid until
        // the next call.
        screenPos.mul(invIsotransform);
        return screenPos;
	}
	
}
