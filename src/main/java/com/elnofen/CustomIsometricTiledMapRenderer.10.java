package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * The offsets are public and non-final, so changing one at runtime moves every character drawn
 * afterwards.
 */
public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable {
	public static float CHARACTER_XOFFSET = 0.60f;
	public static float CHARACTER_YOFFSET = 0.92f;
	public static float FLIP_XOFFSET = 0.03f;

	public static float HUMAN_FLIP_XOFFSET = 0.32f;
	public static float HUMAN_XOFFSET = -0.15f;
	
	public static float WATER_DEEP_OVERLAY_YOFFSET = 1.55f;
	public static float WATER_DEEP_YOFFSET_FOR_WATERONLY = 0.30f;
	public static float WATER_DEEP_YOFFSET = 0.15f;
	public static float WATER_MEDIUM_YOFFSET = 0.50f;
	public float WATER_YOFFSET = FULL_WATER_YOFFSET;
	
	private CharacterRenderer myCharacter;
	TextureRegion charRegion;
	private Color myColor;
	private ArrayList<CharacterRenderer> combatCharacters;
	private Library library;
	private MapTile mt;
	private MapTile mt1;
	private int[][] groundTileId;
	/**
	 * These are boxed flags, so a null entry throws when read as a condition.
	 */
	private Boolean[][] groundTileDeepWater;
	private Boolean[][] groundTileMediumWater;
	private Boolean[][] groundTileShallowWater;
	private float[][] ambientTileLighting;
	private float[][] surfaceTileLighting;
	private float ambientLight;
	private float overrideAmbientLight;
	private float[][] checkLighting;
	private float myALight;

	/**
	 * This must be set before drawing, because unboxing null at the placemarker check throws.
	 */
	public Boolean usingPlacemarkers;
	
	float u1;
	float v1;
	float u2;
	float v2;
	float x2;
	float y2;
	TextureRegion tileOverlayRegion;
	Texture regionTX;
	
	TextureRegion allyRingHalfTR;
	Texture allyRingHalfTX;
	TextureRegion enemyRingHalfTR;
	Texture enemyRingHalfTX;
	
	float layerOffsetX;
	float layerOffsetY;
	float halfTileWidth;
	float halfTileHeight;
	int mapWidth;
	int mapHeight;


	/**
	 * Draws every combat character whose wingedFlying matches and whose tile matches the clip
	 * cell. Each gets mirror images, ground overlays over its lower part, and a combat
	 * placemarker. Returns the last character for which a ground overlay was drawn, or null if
	 * none was.
	 */
	public CharacterRenderer drawCharacter(TiledMapTileLayer layer, int clipX, int clipY, float opacity, Boolean wingedFlying, Boolean highLayer) {
        Boolean extraDebugInfo = false;

		int textureIndex = -1;
		for (int i=0; i<this.combatCharacters.size(); i++) {
			myCharacter = this.combatCharacters.get(i);

  			if (myCharacter.wingedFlying == wingedFlying) {
  				float layerGridX = myCharacter.getGridX() + myCharacter.stats.getDisplacementX();
  				float layerGridY = myCharacter.getGridY() + myCharacter.stats.getDisplacementY();

  				int checkTileX = (int)layerGridX;
  				int checkTileY = (int)layerGridY;
  				// tile the character is leaving while moving
  				int currentTileX = checkTileX;
  				int currentTileY = checkTileY;
  				int checkTileX2;
  				int checkTileY2;
  				Boolean moving = false;
  				float moveRatio = 1f;

  				if (!myCharacter.getMyCurrentMoveDirection().equals("")) {
  					checkTileX2 = myCharacter.getNextMoveX();
  					checkTileY2 = myCharacter.getNextMoveY();

  					// Moving south or west lowers the coordinate, so the truncated position
  					// already names the tile being entered and the tile being left is one higher.
  					// At Y 4.3 heading S, checkTileY is 4 and currentTileY is 5.
  					if (myCharacter.getMyCurrentMoveDirection().toUpperCase().equals("S")) {
  						currentTileY = checkTileY+1;
  					} else {
  						if (myCharacter.getMyCurrentMoveDirection().toUpperCase().equals("W")) {
  							currentTileX = checkTileX+1;
  						}
  					}
  					moving = true;

					// moveRatio is the distance already covered from the tile being left, clamped
					// to 0..1, so leaving X 5 at 4.3 gives 0.7. Only the axis whose tile changes
					// counts, and X is tested first.
					if (!(currentTileX==checkTileX2)) {
						moveRatio = MathUtils.clamp(Math.abs(layerGridX-currentTileX), 0f, 1f);
					} else if (!(currentTileY==checkTileY2)) {
						moveRatio = MathUtils.clamp(Math.abs(layerGridY-currentTileY), 0f, 1f);
					}
  				} else {
  					checkTileX2 = checkTileX; // not moving: the overlay is drawn on the character's own tile
  					checkTileY2 = checkTileY;
  				}

  				// This bounds check keeps every array index below inside the map. Characters
  				// displaced off the map are not drawn at all.
  				if (layerGridX >= 0f && layerGridX < mapWidth && layerGridY >= 0f && layerGridY < mapHeight) { 
  					float weirdTileX = (int)layerGridX;
  					// A character in deep water moving east or west is also matched against the
  					// clip column one to its right.
  					if (myCharacter.inDeepWater && !myCharacter.getMyCurrentMoveDirection().equals("") && (myCharacter.getMyCurrentMoveDirection().toUpperCase().equals("E") || myCharacter.getMyCurrentMoveDirection().toUpperCase().equals("W"))) {
  						weirdTileX += 1f;
  					}

	  				if ((checkTileY == clipY || ((int)layerGridY == clipY)) && (checkTileX == clipX || ((int)weirdTileX == clipX))) {

						// && binds tighter than ||, so player-controlled characters are drawn even
						// when hidden or invisible, at 35% opacity below.
						if (!myCharacter.stats.hidden && !myCharacter.stats.isInvisible() || myCharacter.isPlayerControlled()) {
			  				float charOpacity = myCharacter.opacity;
			  				// Swallowed characters still go through every drawing step, but with
			  				// zero alpha.
			  				if (myCharacter.stats.hidden || myCharacter.stats.isInvisible()) {
			  					charOpacity = charOpacity * 0.35f;
			  				}
			  				if (myCharacter.stats.isSwallowed()) {
			  					charOpacity = 0f;
			  				}
			  				// Body thickness 1 adds nothing, and thickness 1.5 shifts the sprite
			  				// by 0.35. Flipping negates the animation and base offsets and
			  				// reverses the thickness term.
			  				float xOffsetAdjust = ((myCharacter.getAnimationXOffset() - CHARACTER_XOFFSET) + (myCharacter.animations.getBody().bodyThickness-1f)*0.7f);
			  				if (myCharacter.isFlipped()) {
			  					xOffsetAdjust = ((-myCharacter.getAnimationXOffset() + CHARACTER_XOFFSET + FLIP_XOFFSET) - (myCharacter.animations.getBody().bodyThickness-1f)*0.7f);
			  					if (myCharacter.stats.beingType == Monster.monsterTypes.HUMAN) {
			  						xOffsetAdjust = xOffsetAdjust + HUMAN_FLIP_XOFFSET;
			  					}
			  				}
			  				// Flipped humans get both human offsets, a net +0.17 with the
			  				// defaults.
			  				if (myCharacter.stats.beingType == Monster.monsterTypes.HUMAN) {
			  					xOffsetAdjust = xOffsetAdjust + HUMAN_XOFFSET;
			  				}

			  				float yOffset = CHARACTER_YOFFSET;
			  				// Levitation subtracts 0.5 and skips every water adjustment.
			  				if (myCharacter.stats.isLevitating()) {
			  					yOffset -= 0.5f;
			  				} else if (!myCharacter.wingedFlying) {
				  					if (myCharacter.stats.isWaterWalking() && (groundTileShallowWater[checkTileX][checkTileY] || groundTileMediumWater[checkTileX][checkTileY] || groundTileDeepWater[checkTileX][checkTileY])) {
				  						yOffset = (float)(yOffset - 0.15);
				  					} else if (!myCharacter.inDeepWater && !myCharacter.animations.usingSwimAnimations) {
						  				if (myCharacter.inMediumWater) {
						  					if (myCharacter.stats.waterOnly) {
											   	// waterOnly characters in medium water get half the
											   	// deep offset, 0.15 with the defaults.
											   	yOffset += (WATER_DEEP_YOFFSET_FOR_WATERONLY * 0.5f);
						  					} else {
												yOffset += WATER_MEDIUM_YOFFSET;
						  					}
										} else if (myCharacter.inWater) {
										   	yOffset += WATER_YOFFSET; 
										}
									} else {
				  						if (!myCharacter.stats.waterOnly) {
				  							yOffset += WATER_DEEP_YOFFSET;
											if (myCharacter.shortStature) {
							  					// Short characters get less of the deep-water
							  					// offset. bodyHeight 0.8 takes off 0.2 * 0.15 * 2 =
							  					// 0.06 with the default offset.
							  					yOffset = yOffset - ((1f-myCharacter.animations.getBody().bodyHeight) * WATER_DEEP_YOFFSET * 2f);
											}
				  						} else {
				  							yOffset += WATER_DEEP_YOFFSET_FOR_WATERONLY;
				  						}
									}
				  		  		}

			  					// This base and the animation offset apply in every case,
			  					// levitating and flying included.
			  					yOffset = yOffset + 0.32f;
			  				
			  					yOffset += myCharacter.getAnimationYOffset();

			  					// Frames larger than 1 are shifted by a third of the excess, so
			  					// frameSize 2 subtracts 0.33.
			  					if (myCharacter.animations.getBody().frameSize > 1f) {
			  						yOffset = yOffset - ((((ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) ? myCharacter.animations.getBody().frameSize : myCharacter.animations.getBody().frameSize) - 1f) * 0.33f);
			  					}

			  						charRegion = this.myCharacter.getTextureRegion();
			  					
			  						if (charRegion != null) {
			  						Boolean thisIsFlipped = myCharacter.isFlipped();
			  						float scaleX = ((float)ScreenManager.getInstance().getSpriterRenderer().inverseScaleMultiplier)*1.0f;
			  						float alphaBoost;
			  						if (myCharacter.isPlayerControlled()) {
			  							alphaBoost = 0.1f;
			  						} else {
			  							alphaBoost = 0f;
			  						}

  									// Mirror images sit half a tile away from the character. Those
  									// drawn here come before the character so it covers them, and
  									// the ones after it are drawn on top. Which offsets appear
  									// depends on the mirror count and on whether the sprite is
  									// flipped.
  									if (myCharacter.stats.numMirrors() > 0) {
  										if ((myCharacter.stats.numMirrors>=1 && !thisIsFlipped) || (myCharacter.stats.numMirrors >= 2 && thisIsFlipped)) {
  											renderSpriteRegion(layer, charRegion, layerGridX, layerGridY+0.5f, opacity * charOpacity, myCharacter.isFlipped(), true, xOffsetAdjust, yOffset, scaleX, extraDebugInfo, alphaBoost);
  										}
  										if ((myCharacter.stats.numMirrors>=2 && !thisIsFlipped) || (myCharacter.stats.numMirrors >= 4 && thisIsFlipped)) {
  											renderSpriteRegion(layer, charRegion, layerGridX-0.5f, layerGridY, opacity * charOpacity, myCharacter.isFlipped(), true, xOffsetAdjust, yOffset, scaleX, extraDebugInfo, alphaBoost);
  										}
  									}

  									renderSpriteRegion(layer, charRegion, layerGridX, layerGridY, charOpacity * opacity, myCharacter.isFlipped(), true, xOffsetAdjust, yOffset, scaleX, extraDebugInfo, alphaBoost);

  									if (myCharacter.stats.numMirrors() > 2) {
  										if ((myCharacter.stats.numMirrors >= 3 && !thisIsFlipped) || (myCharacter.stats.numMirrors >= 1 && thisIsFlipped)) {
  											renderSpriteRegion(layer, charRegion, layerGridX+0.5f, layerGridY, charOpacity * opacity, myCharacter.isFlipped(), true, xOffsetAdjust, yOffset, scaleX, extraDebugInfo, alphaBoost);
  										}
  										if ((myCharacter.stats.numMirrors>=4 && !thisIsFlipped) || (myCharacter.stats.numMirrors >= 3 && thisIsFlipped)) {
  											renderSpriteRegion(layer, charRegion, layerGridX, layerGridY-0.5f, charOpacity * opacity, myCharacter.isFlipped(), true, xOffsetAdjust, yOffset, scaleX, extraDebugInfo, alphaBoost);
  										}
  									}
			  						}

			  						// render ground overlay on top
				  						if (!myCharacter.wingedFlying) {
				  							if (charRegion != null) {
					  	  						if (!myCharacter.stats.isWaterWalking()) {
													mt=null;
								  					float localAlpha; 
								  					float weight; 
								  					float drawX;
								  					float drawY;
								  					float tweenColor;

							  						// While moving, the overlay of the tile being left
							  						// fades as opacity times (1 - moveRatio), and the
							  						// overlay of the tile entered uses opacity times
							  						// moveRatio. The two add up to the character's
							  						// opacity, so at moveRatio 0.7 they get 0.3 and 0.7.
							  						if (moving) { //only render CURRENT tile if there is an overlay if moving...
							  							mt = getMapTileForOverlay(currentTileX, currentTileY);
							  							if (mt != null && !mt.getOverlayId(myCharacter.isFlipped()).equals("")) {
							  								localAlpha = (myCharacter.opacity) * (1f-moveRatio);
							  								localAlpha = MathUtils.clamp(localAlpha, 0f, 1f);

											  				mt = library.getMapTileFromLibrary(groundTileId[currentTileX][currentTileY]);
											  				myALight = ambientLight;
											  				if (mt != null) {
										  						if (mt.getOverrideAmbientLighting() == 1f) {
										  							myALight = overrideAmbientLight;
										  						}
											  				}
							  								// The light weight scales only the color channels,
							  								// and alpha comes from localAlpha. Ambient 0.5 times
							  								// tile ambient 0.8, plus surface 0.1, gives 0.5.
							  								// Tiles whose override flag is 1 use
							  								// overrideAmbientLight instead of ambientLight.
							  								weight = MathUtils.clamp((myALight * ambientTileLighting[currentTileX][currentTileY]) + surfaceTileLighting[currentTileX][currentTileY] + checkLighting[currentTileX][currentTileY], 0f, 1f);
								  							
								  							//in water
								  							if (myCharacter.inWater) {
										  						// Grid to world projection is x = (gx + gy) *
										  						// halfTileWidth and y = (gy - gx) * halfTileHeight,
										  						// so gx 2, gy 3 with half sizes 32 by 16 gives (160,
										  						// 16). In water the overlay follows the exact
										  						// position and drops by WATER_DEEP_OVERLAY_YOFFSET
										  						// on deep or medium water. On land it snaps to the
										  						// truncated tile.
										  						drawX = (layerGridX * (halfTileWidth)) + (layerGridY * (halfTileWidth));
										  						drawY = (layerGridY *  (halfTileHeight)) - (layerGridX * (halfTileHeight));

									  							if (groundTileDeepWater[currentTileX][currentTileY]) {
											  						drawY -= WATER_DEEP_OVERLAY_YOFFSET;
									  							} else if (groundTileMediumWater[currentTileX][currentTileY]) {
											  						drawY -= WATER_DEEP_OVERLAY_YOFFSET;
									  							}
									  						//on land
								  							} else {
										  						drawY = (checkTileY *  (halfTileHeight)) - (checkTileX * (halfTileHeight));
										  						drawX = (checkTileX * (halfTileWidth)) + (checkTileY * (halfTileWidth));
								  							}

							  								mt1 = library.getMapTileFromLibrary(mt.getOverlayId(myCharacter.isFlipped()));
							  								if (mt1!=null) {
								  								tileOverlayRegion = mt1.getThumbnail(library);
								  								if (tileOverlayRegion != null) {
								  									try {
										    							// The batch may already be running from earlier
										    							// draws. begin() is called only when it is not,
										    							// since libGDX throws on begin() while drawing.
										    							if (!batch.isDrawing()) batch.begin();

										    							tweenColor = Color.toFloatBits(myColor.r * weight, myColor.g * weight, myColor.b * weight, myColor.a * localAlpha);

								        								x2 = drawX + tileOverlayRegion.getRegionWidth() * (unitScale*2f);
								        								y2 = drawY + tileOverlayRegion.getRegionHeight() * (unitScale*2f);
								        								u1 = tileOverlayRegion.getU();
								        								v1 = tileOverlayRegion.getV2();
								        								u2 = tileOverlayRegion.getU2();
								        								v2 = tileOverlayRegion.getV(); 
									    		    	    			vertices = getVertices(drawX, drawY, x2, y2, u1, v1, u2, v2, tweenColor, false, false, 0);
											    		    	    	regionTX = tileOverlayRegion.getTexture();

								        								// 20 floats make one quad: four vertices of x, y,
								        								// packed color, u and v each.
								        								batch.draw(regionTX, vertices, 0, 20);
								        								// Records the last character that drew a ground
								        								// overlay, which is the one returned.
								        								textureIndex = i;
								    								} catch (Exception e) {
								        								Log.i("CustomIsometricTiledMapRenderer","error rendering ground overlay " + drawX + ", " + drawY + ": " + e.toString());
								    								}
								  								}
									    					}
								  						
							  							}
							  						}

							  						//render if not moving OR if moving to next tile
										  			mt = getMapTileForOverlay(checkTileX2, checkTileY2);
	  
											  		if (mt != null && !mt.getOverlayId(myCharacter.isFlipped()).equals("")) {
											  			localAlpha = MathUtils.clamp((myCharacter.opacity) * moveRatio, 0f, 1f);

											  			mt = library.getMapTileFromLibrary(groundTileId[checkTileX2][checkTileY2]);
										  				myALight = ambientLight;

										  				if (mt != null) {
									  						if (mt.getOverrideAmbientLighting() == 1f) {
									  							myALight = overrideAmbientLight;
									  						}
										  				} 
											  			weight = MathUtils.clamp((myALight * ambientTileLighting[checkTileX2][checkTileY2]) + surfaceTileLighting[checkTileX2][checkTileY2] + checkLighting[checkTileX2][checkTileY2], 0f, 1f);

									  					if (myCharacter.inWater) {
											  				drawX = (layerGridX * (halfTileWidth)) + (layerGridY * (halfTileWidth));
											  				drawY = (layerGridY *  (halfTileHeight)) - (layerGridX * (halfTileHeight));

										  					if (groundTileDeepWater[checkTileX2][checkTileY2]) {
												  				drawY -= WATER_DEEP_OVERLAY_YOFFSET;
										  					} else if (groundTileMediumWater[checkTileX2][checkTileY2]) {
												  				drawY -= WATER_DEEP_OVERLAY_YOFFSET;
										  					}
										  					//on land
									  					} else {
											  				drawY = (checkTileY *  (halfTileHeight)) - (checkTileX * (halfTileHeight));
											  				drawX = (checkTileX * (halfTileWidth)) + (checkTileY * (halfTileWidth));
									  					}

											  			mt1 = library.getMapTileFromLibrary(mt.getOverlayId(myCharacter.isFlipped()));
									  					if (mt1 != null) {
										  					tileOverlayRegion = mt1.getThumbnail(library);
										  					if (tileOverlayRegion != null) {
										  						try {
												    				if (!batch.isDrawing()) batch.begin();

												    				tweenColor = Color.toFloatBits(myColor.r * weight, myColor.g * weight, myColor.b * weight, myColor.a * localAlpha);

												    				x2 = drawX + tileOverlayRegion.getRegionWidth() * (unitScale*2f);
												    				y2 = drawY + tileOverlayRegion.getRegionHeight() * (unitScale*2f);
												    				u1 = tileOverlayRegion.getU();
												    				v1 = tileOverlayRegion.getV2();
												    				u2 = tileOverlayRegion.getU2();
												    				v2 = tileOverlayRegion.getV(); 
															    	vertices = getVertices(drawX, drawY, x2, y2, u1, v1, u2, v2, tweenColor, false, false, 0);
												    		    	regionTX = tileOverlayRegion.getTexture();

												    				batch.draw(regionTX, vertices, 0, 20);
											    					textureIndex = i;
	   												 			} catch (Exception e) {
								        								Log.i("CustomIsometricTiledMapRenderer","error rendering ground overlay " + drawX + ", " + drawY + ": " + e.toString());
								    								}
										  					}
									  					}
											  		}
				  								}
				  							}
				  						}
						}

					  					// The placemarker uses the same visibility rule as the
					  					// sprite and is drawn last, so it lies over the sprite and
					  					// the overlays. Unlike the overlays, it adds the layer
					  					// offset and fades with layer opacity.
					  					if (usingPlacemarkers && myCharacter.inCombat && (!myCharacter.stats.hidden && !myCharacter.stats.isInvisible() || myCharacter.isPlayerControlled())) {
			    				  			try {
			    				  				if (!batch.isDrawing()) batch.begin();
			    				  				
			    				  				myALight = ambientLight;
								  				mt = library.getMapTileFromLibrary(groundTileId[checkTileX][checkTileY]);
								  				float markerAlpha = 1f;
								  				if (mt != null) {
							  						if (mt.getOverrideAmbientLighting() == 1f) {
							  							myALight = overrideAmbientLight;
							  						}
								  				}
							  					float weight = MathUtils.clamp((myALight * ambientTileLighting[checkTileX][checkTileY]) + surfaceTileLighting[checkTileX][checkTileY] + checkLighting[checkTileX][checkTileY], 0f, 1f);

			    				  				if (myCharacter.stats.isSwallowed()) {
			    				  					markerAlpha = 0f;
			    				  				}

										    	float tweenColor = Color.toFloatBits(myColor.r * weight, myColor.g * weight, myColor.b * weight, myColor.a * markerAlpha * layer.getOpacity());

										    	float drawX = (layerGridX * (halfTileWidth)) + (layerGridY * (halfTileWidth)) + layerOffsetX;
										    	float drawY = (layerGridY * (halfTileHeight)) - (layerGridX * (halfTileHeight)) + layerOffsetY;
									        	x2 = drawX + allyRingHalfTR.getRegionWidth() * (unitScale*2f);
							    		    	y2 = drawY + allyRingHalfTR.getRegionHeight() * (unitScale*2f);
			    		    					// Player-controlled characters get the ally ring,
			    		    					// and all others the enemy ring.
			    		    					if (myCharacter.isPlayerControlled()) {
						        					u1 = allyRingHalfTR.getU();
						        					v1 = allyRingHalfTR.getV2();
						        					u2 = allyRingHalfTR.getU2();
						    		    	    	v2 = allyRingHalfTR.getV();
							    		    	    vertices = getVertices(drawX, drawY, x2, y2, u1, v1, u2, v2, tweenColor, false, false, 0);
	        				  						batch.draw(allyRingHalfTX, vertices, 0, 20);
			    		    					} else {
						        					u1 = enemyRingHalfTR.getU(); 
						        					v1 = enemyRingHalfTR.getV2(); 
						        					u2 = enemyRingHalfTR.getU2(); 
						    		    	    	v2 = enemyRingHalfTR.getV(); 
							    		    	    vertices = getVertices(drawX, drawY, x2, y2, u1, v1, u2, v2, tweenColor, false, false, 0);
	        				  						batch.draw(enemyRingHalfTX, vertices, 0, 20);
			    		    					}
										} catch (Exception e) {
		    				  					Log.i("CustomIsometricTiledMapRenderer","error rendering character front half marker " + clipX + ", " + clipY + ": " + e.toString());
										 }
			    				 	}
					}
				}
			}		
		}

		return (textureIndex!=-1 ? this.combatCharacters.get(textureIndex) : null);
	}

}
