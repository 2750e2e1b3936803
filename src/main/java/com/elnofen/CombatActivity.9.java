package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Game screen for exploration and combat on a tiled grid. It is also a libGDX Screen and
 * Disposable and is serialised through Kryo.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable
{
	Library library;

	/**
	 * This and the other Boolean fields are boxed. Testing one in an if unboxes it, so a null
	 * value throws NullPointerException.
	 */
	Boolean combatMode;

	private CharacterRenderer currentCharacter;
	private ArrayList<CharacterRenderer> combatCharacters;
	private CharacterList characters;
	private GridSelectionStack selectionStack;
	private ObjectList objects;

	private TiledMapTileLayer mapLayerObjects, mapLayerWalls, mapLayerSurface;
	
	/**
	 * Holds the xd and yd of the most recent checkContainer call.
	 */
	private int lastCheckDirectionX = 0, lastCheckDirectionY = 0;

	private Vector2 gridClicked;

	/**
	 * Set only when a locked, stuck or failed-door object is reported, to that object's cell.
	 */
	private int lastObjectCheckX, lastObjectCheckY;

	private Boolean recalcLighting;
	private Boolean alreadyDidMonolith;
	private Boolean alreadyDidFang;
	private Boolean alreadyDidSacrificeShrine;
	/**
	 * This method only ever sets these three flags to true.
	 */
	private Boolean nearLockedDoor;
	private Boolean nearStuckDoor;
	private Boolean nearBurnableObject;
	/**
	 * Holds the object found by the latest check, or null when none was found or a wall was in the
	 * way.
	 */
	public ObjectItem currentObjectItem;

	private ActiveEffectsList activeEffects;
	
	/**
	 * Set to false here whenever a locked, stuck, burnable or failed-door prompt is raised.
	 */
	Boolean createdUITooltips, createdButtonTooltips;

	private RadarDrawer radar;
	
	public HistoryLogObject historyLog;

	/**
	 * Handles a check action toward direction (xd, yd), each expected in -1..1. It decides whether
	 * the pending tap is a check and then acts on the container, gate, shrine, door, trigger or
	 * burnable surface it finds.
	 */
	public void checkContainer(
			int xd,
			int yd 
		)
    {       
	            // (-1,-1) is never used as a cell, because it is replaced whenever found becomes
	            // true.
	            Vector2 highlighted = new Vector2(-1, -1);
	            lastCheckDirectionX = xd;
	            lastCheckDirectionY = yd;
	            
	            if(combatMode)
	            {
            		// In combat, a character that has already acted this turn cannot check. This
            		// exit happens before the pending tap is cleared.
            		if(currentCharacter.stats.hasAttacked())
            		{
            			return;
            		}	            		
	            }
	            
	    		Boolean found = false;
	    		Boolean doubleTapped = false;
	    		// Only a pending click made in CHECKING_MOVEMENT mode can produce a check.
	    		if(currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT)
	    		{
	    			Vector2 checkPoint = currentCharacter.getGridClicked();
	    			doubleTapped = currentCharacter.getGridClickedDoubleTap();
		    		if(checkPoint != null)
		    		{
		    			CharacterRenderer cr = selectionStack.checkSquareForCharacter((int)checkPoint.x, (int)checkPoint.y);
		    			// A character that is underground or hidden does not count as an enemy
		    			// here.
		    			Boolean foundEnemy = (cr != null && !cr.stats.isUnderground() && !cr.stats.hidden) ? true : false;
		    			
		    			// only the character's own cell or an adjacent cell it can't move into counts as a check
		    			Boolean immovable = true;
		    			// In combat, the own cell counts only while the character still stands
		    			// where it was when the tap was registered. Otherwise this branch is
		    			// entered, the distance to the own cell is 0 rather than 1, and the tap is
		    			// not a check.
		    			if((int)checkPoint.x != (int)currentCharacter.getGridX() || (int)checkPoint.y != (int)currentCharacter.getGridY() || (combatMode && ((int)checkPoint.x != (int)currentCharacter.getspotWhenGridClicked().x || (int)checkPoint.y != (int)currentCharacter.getspotWhenGridClicked().y)))
		    			{
		    				if(library.getDistance(checkPoint.x, checkPoint.y, currentCharacter.getGridX(), currentCharacter.getGridY()) != 1)
		    				{
		    					immovable = false;
		    				}
		    				else
		    				{
		    					// A neighbour the character could step into, or one holding a
		    					// visible enemy, is not a check.
		    					if(selectionStack.canMoveToCell(currentCharacter, (int)checkPoint.x, (int)checkPoint.y, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), currentCharacter.stats.isLevitating(), true) || foundEnemy)
		    					{
		    						immovable = false;
		    					}
		    				}
		    			}
		    			
		    			if(immovable)
		    			{
			    			// These tile ids are used only in the log line.
			    			int cell = selectionStack.getCellTileId(mapLayerSurface, (int)checkPoint.x, (int)checkPoint.y);
			    			int cell2 = selectionStack.getCellTileId(mapLayerObjects, (int)checkPoint.x, (int)checkPoint.y);

			    			Log.i("CombatActivity","clicked on same or adjacent immovable space --- at " + (int)currentCharacter.getGridX() + ", " + (int)currentCharacter.getGridY() + " clicked " + (int)checkPoint.x + ", " + (int)checkPoint.y + " doubleTap=" + doubleTapped + " xd=" + xd + " yd=" + yd + " surfaceTileId=" + cell + " objectTileId=" + cell2);
		    				found = true;
		    				highlighted = currentCharacter.getGridClicked();
		    			}
		    		}
	    		}

	    		// Everything below runs only for a tap accepted as a check. Otherwise the method's
	    		// only effect is recording xd and yd.
	    		if(found)
	    		{
	    			// The tap is consumed here so that it is not handled again.
	    			currentCharacter.setGridClicked(null, false);
	    			currentCharacter.setHandledClick(true);

	    			// The lookup order is: a container on the cell, then a gate on the cell, then
	    			// a gate on a neighbour.
	    			currentObjectItem = objects.getContainer((int)highlighted.x, (int)highlighted.y);
    				if(currentObjectItem == null)
    				{
    					currentObjectItem = objects.getGate((int)highlighted.x, (int)highlighted.y);
    				}
    				
    				// a fence gate may be anchored on the neighbouring cell
    				if(currentObjectItem == null)
    				{
    					currentObjectItem = objects.getGate((int)highlighted.x + 1, (int)highlighted.y);
    				
    					if(currentObjectItem != null)
    					{
    						// A gate found at x+1 is kept whether or not it is a west fence gate.
    						// Only in that case does the highlighted cell shift onto the gate, so
    						// that facing, lock and trap tests read the gate's cell.
    						if(currentObjectItem.getMapTile(library).type.equals("fence_gate") && currentObjectItem.getMapTile(library).dir.equals("w"))
    						{
    							highlighted.x += 1;
    						}
    					}
    					else
    					{
    						// This is tried only when nothing was found at x+1.
    						currentObjectItem = objects.getGate((int)highlighted.x, (int)highlighted.y - 1);
        				
        					if(currentObjectItem != null)
        					{
        						if(currentObjectItem.getMapTile(library).type.equals("fence_gate") && currentObjectItem.getMapTile(library).dir.equals("n"))
        						{
        							highlighted.y -= 1;
        						}
        					}    						
    					}
    				}
    				
    				// Walls are tested only for a target other than the own cell. A wall on the
    				// shared edge drops the object, so the door and trigger branches below handle
    				// the tap instead.
    				if((int)highlighted.x != (int)currentCharacter.getGridX() || (int)highlighted.y != (int)currentCharacter.getGridY())
    				{
            			Boolean blocked = false;
            			// Walls live on the WEST and NORTH edges of a cell. The edge between two
            			// neighbours therefore belongs to the one farther east, or to the one with
            			// the higher y. With the character at (5,5), a target at (6,5) tests the
            			// west wall of (6,5), and a target at (4,5) tests the west wall of (5,5).
            			// Only one edge is ever tested, and an x difference takes precedence over
            			// a y difference.
            			if((int)highlighted.x > (int)currentCharacter.getGridX())
            			{
                			if(selectionStack.checkForWall((int)highlighted.x, (int)highlighted.y, GridSelectionStack.direction.WEST))
                			{
                				blocked = true;
                			}    				
            			}    		            			
            			else if((int)highlighted.x < (int)currentCharacter.getGridX())
            			{
                			if(selectionStack.checkForWall((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), GridSelectionStack.direction.WEST))
                			{
                				blocked = true;
                			}    				
            			}    		            			
            			else if((int)highlighted.y < (int)currentCharacter.getGridY())
            			{
                			// With the character at (5,5), a target at (5,4) tests the north wall
                			// of (5,4), and a target at (5,6) tests the north wall of (5,5).
                			if(selectionStack.checkForWall((int)highlighted.x, (int)highlighted.y, GridSelectionStack.direction.NORTH))
                			{
                				blocked = true;
                			}    				
            			}    		            			
            			else if((int)highlighted.y > (int)currentCharacter.getGridY())
            			{
                			if(selectionStack.checkForWall((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), GridSelectionStack.direction.NORTH))
                			{
                				blocked = true;
                			}    				
            			}    		            			
            			
            			if(blocked)
            			{
            				currentObjectItem = null;
            			}
    				}
    				
                	String descr = "";
                	Boolean signalFail = false;
                	int faileX = -1, faileY = -1;
                	
	                if(currentObjectItem != null)
	                {
	                	Log.i("CombatActivity","found current object item " + currentObjectItem.getMapTileName(library));
	                	
			    		// Unlike the silent exit at the top, this one tells the player and
			    		// re-enables input before leaving.
			    		if(combatMode)
			    		{
		            		if(currentCharacter.stats.hasAttacked())
		            		{
		                		addToHistoryLog("Can't check ... already performed an action this turn.");
		                		library.playSound("buzzer");
		                		currentCharacter.setAcceptingInput();
		            			return;
		            		}
			    		}
			    		
	                	MapTile mapTile = currentObjectItem.getMapTile(library);
	                	Boolean flipX = currentObjectItem.flipX;
	                	
	                	if(mapTile != null)
	                	{
	                		// For undirected tiles, the character stays unflipped when the target
	                		// is at or beyond it in both x and y, and flips otherwise. With the
	                		// character at (5,5) and a target at (4,6), x is smaller, so it flips.
	                		if(mapTile.dir.equals(""))
	                		{
		                        if((int)highlighted.x >= (int)currentCharacter.getGridX() && (int)highlighted.y >= (int)currentCharacter.getGridY())
		                        {
		                        	currentCharacter.setFlipped(false);
		                        }         
		                        else
		                        {
		                        	currentCharacter.setFlipped(true);
		                        }   
	                		}
	                		else
	                		{
	                			if((int)highlighted.x == (int)currentCharacter.getGridX() && (int)highlighted.y == (int)currentCharacter.getGridY())
	                			{
			    					// On its own cell, a tile facing w or s inverts the object's
			    					// flipX; any other facing keeps it.
			    					if(mapTile.dir.equals("w") || mapTile.dir.equals("s"))
					    				currentCharacter.setFlipped(!flipX);
			    					else
			    						currentCharacter.setFlipped(flipX);
	                			}
	                			else
	                			{
			                        if((int)highlighted.x >= (int)currentCharacter.getGridX() && (int)highlighted.y >= (int)currentCharacter.getGridY())
			                        {
			                        	currentCharacter.setFlipped(false);
			                        }         
			                        else
			                        {
			                        	currentCharacter.setFlipped(true);
			                        }   
	                			}
	                		}
	                		
	                    	Log.i("CombatActivity","Check for burnable at " + (int)highlighted.x + ", " + (int)highlighted.y);
                    		// Either the cell or the tile itself can burn. A torch, or any weapon
                    		// with non-zero fire damage, in either slot enables burning. This
                    		// method never clears nearBurnableObject, and it does not return here,
                    		// so locks, traps and opening still follow.
                    		if(selectionStack.isCellBurnable((int)highlighted.x, (int)highlighted.y) || mapTile.burns)
			    			{
			    				if(!selectionStack.blockedLOS((int)currentCharacter.getGridX(), (int) currentCharacter.getGridY(), (int)highlighted.x, (int)highlighted.y, currentCharacter.getId(), true, true, true))
			    				{
					    	    	Log.i("CombatActivity","Object is burnable!");
			    					Weapon weapon = currentCharacter.getWeaponForPrimarySlot();
			    					if(weapon != null)
			    					{
			    						if(weapon.weaponType == Weapon.weaponTypes.TORCH || weapon.baseFireDmg != 0)
			    						{
			    					    	nearBurnableObject = true;			    							
			    						}
			    					}
			    					weapon = currentCharacter.getWeaponForSecondarySlot();
			    					if(weapon != null)
			    					{
			    						if(weapon.weaponType == Weapon.weaponTypes.TORCH || weapon.baseFireDmg != 0)
			    						{
			    					    	nearBurnableObject = true;
			    						}
			    					}
			    					
			    			    	if(nearBurnableObject)
			    			    	{
			    				    	addToHistoryLog("Tap the button to burn it!");
			    				    	
			    				    	createdUITooltips = false;
								    	library.playSound("click4");
										currentCharacter.setAcceptingInput();
					                	resetButtons(true);
			    			    	}
			    				}
			    			}
                    		
                    		// The lock and stuck tests here apply only to cells that are not
                    		// doorways or secrets. An empty difficulty string means the object is
                    		// not locked or not stuck. Both cases record the cell, make noise at
                    		// 0.2 and return before the object can open.
                    		if(!selectionStack.isDoorwayOrSecret((int)highlighted.x, (int)highlighted.y))
                    		{
                    			if(!selectionStack.getLockedObjectDifficulty((int)highlighted.x, (int)highlighted.y).equals(""))
                    			{
                    				addToHistoryLog("The " + mapTile.description.replace("_", " ") + " is locked.");
                    				addToHistoryLog("You're going to have to try to pick the lock or bash it open if you want to see what's inside.");
                    				library.playSound("locked_door");
                    				nearLockedDoor = true;
                    				lastObjectCheckX = (int)highlighted.x;
                    				lastObjectCheckY = (int)highlighted.y;
                    				createdUITooltips = false;
                    				currentCharacter.setAcceptingInput();
                    				madeNoise(combatCharacters, lastObjectCheckX, lastObjectCheckY, 0.2f);
                    				return;
                    			}
                    			if(!selectionStack.getStuckObjectDifficulty((int)highlighted.x, (int)highlighted.y).equals(""))
                    			{
                    				addToHistoryLog("The " + mapTile.description.replace("_", " ") + " is stuck.");
                    				addToHistoryLog("You're going to have to try to bash it open if you want to see what's inside.");
                    				library.playSound("locked_door");
                    				nearStuckDoor = true;
                    				lastObjectCheckX = (int)highlighted.x;
                    				lastObjectCheckY = (int)highlighted.y;
                    				createdButtonTooltips = false;
                    				currentCharacter.setAcceptingInput();
                    				madeNoise(combatCharacters, lastObjectCheckX, lastObjectCheckY, 0.2f);
                    				return;
                    			}
	                    	}
                		
			    			// Every trap path returns, so a trapped object neither opens nor
			    			// changes tile on this tap. An undetected trap first gets a detection
			    			// attempt: success stops there, and failure triggers the trap.
			    			if(!selectionStack.getTrapType((int)highlighted.x, (int)highlighted.y).equals(""))
			    			{
			    				if(!selectionStack.getObjectDetected((int)highlighted.x, (int)highlighted.y))
			    				{
			    					if(detectTrap((int)highlighted.x, (int)highlighted.y, currentObjectItem))
			    					{
										currentCharacter.setAcceptingInput();
			    						return;
			    					}
			    					else
			    					{
										triggerTrap((int)highlighted.x, (int)highlighted.y, currentObjectItem);
			    					}
			    				}
			    				else
			    				{
			    					// A trap that is already detected gets a disarm attempt
			    					// instead, and a failed disarm triggers it.
			    					if(!disarmTrap((int)highlighted.x, (int)highlighted.y, false, 0))
			    					{
										triggerTrap((int)highlighted.x, (int)highlighted.y, currentObjectItem);
			    					}
			    				}
								currentCharacter.setAcceptingInput();
			    				return;
			    			}
                                                
		    	    	    Log.i("CombatActivity","object at pickup point " + (int)highlighted.x + "," + (int)highlighted.y + " is " + mapTile.getName());
	                	    // A monolith activates only when alreadyDidMonolith is true and the
	                	    // tile is still closed. When alreadyDidFang is true, fang and ankh
	                	    // tiles skip their branches and reach the generic open branch at the
	                	    // end.
	                	    if(mapTile.type.equals("monolith"))
	                	    {
	                	    	if(mapTile.opens.equals("closed") && alreadyDidMonolith)
	                	    	{
	        						activeEffects.addEffect(library, "[R]MONOLITH_ORB;[T]ORB_MORPH;[T]NOTHING;[T]NOTHING", currentCharacter, true, 1, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), (int)highlighted.x, (int)highlighted.y, 1, 1, true, 1, false, false, true, null, currentCharacter, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "", "", -1);
	        						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.TOUCH_MONOLITH, 0);	        	    		
	                	    	}
	                	    	else if(alreadyDidMonolith)
	                	    	{
	                				addToHistoryLog("This monolith has already been drained and won't work again.");
	        					    mapTile.soundName = "";
	                				library.playSound("close");		                				
	                	    	}
	                	    	else
	                	    	{
	                	    		mapTile.soundName = "";
	        	    		    	addToHistoryLog("You must first defeat five monsters in this world before the monolith will activate.");
	        				    	library.playSound("close");		                				
	                	    	}
	                	    }
	                	    else if(mapTile.type.equals("fang") && !alreadyDidFang)
	                	    {
	                	    	// Fangs and ankhs share the one counter library.numFangsTouched.
	                	    	// The orb effect fires only on the touch that makes it exactly
	                	    	// equal to numFangsInWorld.
	                	    	if(mapTile.opens.equals("closed"))
	                	    	{
	                	    		library.numFangsTouched++;
	            					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.TOUCH_MONOLITH, 0);
	                	    		
	                	    		if(library.numFangsTouched == library.numFangsInWorld)
	                	    		{
	            						activeEffects.addEffect(library, "[R]FANG_ORB;[T]FANG_ORB_MORPH;[T]NOTHING;[T]NOTHING", currentCharacter, true, 1, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), (int)highlighted.x, (int)highlighted.y, 1, 1, true, 1, false, false, true, null, currentCharacter, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "", "", -1);	        						                	    			
	                	    		}
	                	    	}
	                	    	else
	                	    	{
	                				addToHistoryLog("You have already activated this Baalor's Fang ... find and activate all the others in this world for a boon.");
	        					    mapTile.soundName = "";
	                				library.playSound("close");		                				
	                	    	}
	                	    }
	                	    else if(mapTile.type.equals("ankh") && !alreadyDidFang)
	                	    {
	                	    	if(mapTile.opens.equals("closed"))
	                	    	{
	                	    		library.numFangsTouched++;
	            					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.TOUCH_MONOLITH, 0);
	                	    		
	                	    		if(library.numFangsTouched == library.numFangsInWorld)
	                	    		{
	            						activeEffects.addEffect(library, "[R]FANG_ORB;[T]FANG_ORB_MORPH;[T]NOTHING;[T]NOTHING", currentCharacter, true, 1, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), (int)highlighted.x, (int)highlighted.y, 1, 1, true, 1, false, false, true, null, currentCharacter, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "", "", -1);	        						                	    			
	                	    		}
	                	    	}
	                	    	else
	                	    	{
	                				addToHistoryLog("You have already activated this Golden Ankh ... find and activate all the others in this world for a boon.");
	        					    mapTile.soundName = "";
	                				library.playSound("close");		                				
	                	    	}
	                	    }
	                	    else if(mapTile.type.equals("sacrifice_shrine"))
	                	    {
	                	    	// A shrine that is already open returns here, which skips the tile
	                	    	// sound, the tile swap and map discovery. The "find the others"
	                	    	// hint is added only while not every shrine is activated.
	                	    	if(!mapTile.opens.equals("closed"))
	                	    	{
	                				addToHistoryLog("You have already activated this shrine" + (library.numSacrificeShrinesActivated != library.numSacrificeShrinesInWorld ? " ... find and activate all the others in this world for a boon" : "") + ".");
	        					    mapTile.soundName = "";
	                				library.playSound("close");		                				
	                				return;
	                	    	}
	                	    	else
	                	    	{
	                	    		if(alreadyDidSacrificeShrine)
	                	    		{
		                				addToHistoryLog("Nothing happens.");
		        					    mapTile.soundName = "";
		                				library.playSound("close");		                				
		                				return;	                	    			
	                	    		}	                	    		
	                	    		else if(!library.sacrificeShrineCharacterId.equals("") && !library.sacrificeShrineCharacterId.equals(currentCharacter.getId().toString()))
	                	    		{
		                				// After the first activation the activator's id is stored,
		                				// and only that character may activate further shrines. An
		                				// empty id lets any character activate.
		                				addToHistoryLog("Only " + characters.getCharacter(library.sacrificeShrineCharacterId).stats.getCharacterName() + " can activate this shrine.");
		        					    mapTile.soundName = "";
		                				library.playSound("close");		                				
		                				return;
	                	    		}
	                	    		else
	                	    		{
		                				Log.i("CombatActivity", "manually activated blood shrine");
	                	    			library.numSacrificeShrinesActivated++;
		                				Log.i("CombatActivity", library.numSacrificeShrinesActivated + " out of " + library.numSacrificeShrinesInWorld + " shrines activated");
		                				
		                				library.sacrificeShrineCharacterId = currentCharacter.getId().toString();
	                	    			// The sacrifice grows as more shrines exist: maxHealth 40
	                	    			// with 3 shrines in the world takes 40 / 4 = 10, truncated
	                	    			// to an int. The +1 keeps the divisor at least 1 when the
	                	    			// world count is 0.
	                	    			int bloodAmount = (int)(currentCharacter.stats.maxHealth / (library.numSacrificeShrinesInWorld + 1));
	                	    			// The comparison is strict, so a character whose
	                	    			// limitHealth equals bloodAmount is refused.
	                	    			if(currentCharacter.stats.limitHealth > bloodAmount)
	                	    			{
			                				currentCharacter.stats.reduceHealth(0, bloodAmount, historyLog, false, false);
			                				addToHistoryLog(characters.getCharacter(library.sacrificeShrineCharacterId).stats.getCharacterName() + " gives a blood sacrifice to activate the shrine.");
			                				library.playSound(currentCharacter.getHitSound());
		                					library.getRenderer().sacrificeShrineOnScreen = false;
						    				currentCharacter.setMode(CharacterRenderer.tapSelectionModes.TOUCH_MONOLITH, 0);
	
	                	    				if(library.numSacrificeShrinesActivated == library.numSacrificeShrinesInWorld)
	        		                	    {
			                	    			activeEffects.addEffect(library, "[R]MONOLITH_ORB;[T]ORB_MORPH;[T]NOTHING;[T]NOTHING", currentCharacter, true, 1, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), (int)highlighted.x, (int)highlighted.y, 1, 1, true, 1, false, false, true, null, currentCharacter, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "", "", -1);	        						                	    			
	        		                	    }
	                	    			}
	                	    			else
	                	    			{
	                	    				addToHistoryLog(characters.getCharacter(library.sacrificeShrineCharacterId).stats.getCharacterName() + " doesn't have enough blood left to activate the shrine.");
			                				library.playSound("close");		                				
			                				return;
	                	    			}
	                	    		}
	                	    	}
	                	    }
	                	    else
	                    	{
			    				// breakopen is compared as the string "true". Breaking is noisier
			    				// (0.8) than opening (0.25).
			    				if(mapTile.opens.equals("closed"))
			    	    		{
			    	    			if(mapTile.breakopen.equals("true"))
			    	    			{
			        					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.BREAK_OPEN_CONTAINER, 0);
										madeNoise(combatCharacters, (int)highlighted.x, (int)highlighted.y, (float)0.8); 
			    	    			}
			    	    			else
			    	    			{
			        					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);
										madeNoise(combatCharacters, (int)highlighted.x, (int)highlighted.y, 0.25f); 
			    	    			}
			    	    		}
			    	    		else
			    	    		{
			    					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);
									madeNoise(combatCharacters, (int)highlighted.x, (int)highlighted.y, 0.25f); 
			    	    		}
	                    	}
		                	
		            		Log.i("CombatActivity","mapTile=" + mapTile.id);
		                	
        					// This runs after the type branches above. A branch that blanked
        					// soundName therefore suppresses the tile's own sound for this tap.
        					if(!mapTile.soundName.equals(""))
        					{
            		    		library.playSound(mapTile.soundName);
        					}
        					
		                	// Monolith, fang, ankh and shrine tiles never swap here, and an empty
		                	// or "XXX" linkedId means no swap. After the tile id changes, object
		                	// positions, lighting, grid blockers and the radar piece are
		                	// refreshed, so the new tile's blocking and appearance take effect at
		                	// once.
		                	if((mapTile.opens.equals("closed") || mapTile.opens.equals("")) && (!(mapTile.type.equals("monolith") || mapTile.type.equals("fang") || mapTile.type.equals("ankh") || mapTile.type.equals("sacrifice_shrine")) && !mapTile.linkedId.equals("") && !mapTile.linkedId.equals("XXX")))
		                	{
		                		Log.i("CombatActivity", "changing mapTile to " + mapTile.linkedId);
		                		currentObjectItem.setMapTileId(mapTile.linkedId, false);
	        					library.getRenderer().updateObjectPositions();
	        					library.getRenderer().updateObjectLighting(selectionStack, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY());
		                		selectionStack.updateGridBlockers((int)highlighted.x, (int)highlighted.y);
								radar.updateMapPiece((int)highlighted.x, (int)highlighted.y, false);
		                	}
						}
	                	else
	                	{  
    						// Without a MapTile, the object is still opened as a container.
    						currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);
							madeNoise(combatCharacters, (int)highlighted.x, (int)highlighted.y, 0.25f); 
	                	}

	                }
	                else
	                {	
	                	// A wall trigger is worked from the character's own cell, not from the
	                	// highlighted one. Failure here logs and makes noise but does not set
	                	// signalFail, so no door-failure message follows.
	                	if(selectionStack.checkForActiveTrigger((int)highlighted.x, (int)highlighted.y))
	                	{
	                		Log.i("CombatActivity", "interracting with a wall trigger");
	                		currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);
	                		if(!interractWithWallTile((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), false, false, false))
	                		{
	                			Log.i("CombatActivity", "can't interract with wall trigger");
	                			addToHistoryLog("It isn't working for some reason.");
	                			lastObjectCheckX = (int)currentCharacter.getGridX();
	                			lastObjectCheckY = (int)currentCharacter.getGridY();
	                			madeNoise(combatCharacters, lastObjectCheckX, lastObjectCheckY, 0.2f);
	                			currentCharacter.setAcceptingInput();
	                		}
	                	}
	                	else if((xd == -1) && selectionStack.isDoorwayOrSecretWest((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY()))
	                	{
	                		// With xd of -1, the door is on this cell's own west edge, so the
	                		// character faces left.
	                		selectionStack.getCellTileDir(mapLayerWalls, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY());
        					Log.i("CombatActivity", "xd is -1 and west door was closed");
	                		currentCharacter.setFlipped(true);
        					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);
                        	int x = (int)currentCharacter.getGridX();
                        	int y = (int)currentCharacter.getGridY();
                        	if(interractWithWallTile(x, y, false, false, false).booleanValue())
                        	{
                        	}
                        	else
                        	{
		    		    		Log.i("CombatActivity", "can't interract with wall tile");
		    		    		// On failure, a locked difficulty of "X" gets its own message and
		    		    		// sets neither flag. Any other non-empty locked difficulty sets
		    		    		// nearLockedDoor. A stuck difficulty, or none at all, sets
		    		    		// nearStuckDoor.
		    		    		descr = "Something appears to be blocking the door on the other side. You can always try forcing it open.";
		    		    		faileX = x;
		    		    		faileY = y;
		    		    		signalFail = true;
		    		    		if(selectionStack.getLockedObjectDifficulty(x, y).equals("X"))
		    		    		{
		    		    			descr = "The door is reinforced and locked by some mechanism and can't be bashed or picked. There might be some sort of switch to open it. ";
		    		    		}
		    		    		else if(!selectionStack.getLockedObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearLockedDoor = true;
		    		    			descr = "Door is locked. You're going to have to try to pick the lock or bash it open if you want through.";
		    		    		}
		    		    		else if(!selectionStack.getStuckObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearStuckDoor = true;
		    		    			descr = "Door is stuck. You're going to have to try to bash it open if you want through.";
		    		    		}
		    		    		else
		    		    		{
		    		    			nearStuckDoor = true;
		    		    		}
								currentCharacter.setAcceptingInput();
                        	}
	                	}
	                	else if((xd == 1) && (selectionStack.isDoorwayOrSecretWest((int)currentCharacter.getGridX() + 1, (int)currentCharacter.getGridY()) || selectionStack.isDoorwayOrSecretNorth((int)currentCharacter.getGridX() + 1, (int)currentCharacter.getGridY())))
	                	{
	                		// With xd of 1, the door lies on an edge of the cell to the right,
	                		// hence x + 1.
	                		String door = selectionStack.getCellTileDir(mapLayerWalls, (int)currentCharacter.getGridX() + 1, (int)currentCharacter.getGridY());
        					Log.i("CombatActivity", "xd is 1 and west door to my right *** door direction is " + door + " ***");
	                		currentCharacter.setFlipped(false);
        					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);       
                        	int x = (int)currentCharacter.getGridX() + 1;
                        	int y = (int)currentCharacter.getGridY();
                        	if(interractWithWallTile(x, y, false, false, false).booleanValue())
                        	{
                        	}
                        	else
                        	{
		    		    		Log.i("CombatActivity", "can't interract with wall tile");
		    		    		descr = "Something appears to be blocking the door on the other side. You can always try forcing it open.";
		    		    		faileX = x;
		    		    		faileY = y;
		    		    		signalFail = true;
		    		    		if(selectionStack.getLockedObjectDifficulty(x, y).equals("X"))
		    		    		{
		    		    			descr = "The door is reinforced and locked by some mechanism and can't be bashed or picked. There might be some sort of switch to open it. ";
		    		    		}
		    		    		else if(!selectionStack.getLockedObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearLockedDoor = true;
		    		    			descr = "Door is locked. You're going to have to try to pick the lock or bash it open if you want through.";
		    		    		}
		    		    		else if(!selectionStack.getStuckObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearStuckDoor = true;
		    		    			descr = "Door is stuck. You're going to have to try to bash it open if you want through.";
		    		    		}
		    		    		else
		    		    		{
		    		    			nearStuckDoor = true;
		    		    		}
								currentCharacter.setAcceptingInput();
                        	}
	                	}
	                	else if((yd == 1) && selectionStack.isDoorwayOrSecretNorth((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY()))
	                	{
	                		// With yd of 1, the door is on this cell's own north edge.
	                		String door = selectionStack.getCellTileDir(mapLayerWalls, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY());
        					Log.i("CombatActivity", "yd is 1 and north door *** door direction is " + door + " ***");
	                		currentCharacter.setFlipped(false);
        					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);
                        	int x = (int)currentCharacter.getGridX();
                        	int y = (int)currentCharacter.getGridY();
                        	if(interractWithWallTile(x, y, false, false, false).booleanValue())
                        	{
                        	}
                        	else
                        	{
		    		    		Log.i("CombatActivity", "can't interract with wall tile");
		    		    		descr = "Something appears to be blocking the door on the other side. You can always try forcing it open.";
		    		    		faileX = x;
		    		    		faileY = y;
		    		    		signalFail = true;
		    		    		if(selectionStack.getLockedObjectDifficulty(x, y).equals("X"))
		    		    		{
		    		    			descr = "The door is reinforced and locked by some mechanism and can't be bashed or picked. There might be some sort of switch to open it. ";
		    		    		}
		    		    		else if(!selectionStack.getLockedObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearLockedDoor = true;
		    		    			descr = "Door is locked. You're going to have to try to pick the lock or bash it open if you want through.";
		    		    		}
		    		    		else if(!selectionStack.getStuckObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearStuckDoor = true;
		    		    			descr = "Door is stuck. You're going to have to try to bash it open if you want through.";
		    		    		}
		    		    		else
		    		    		{
		    		    			nearStuckDoor = true;
		    		    		}
								currentCharacter.setAcceptingInput();
                        	}
	                	}
	                	else if((yd == -1) && (selectionStack.isDoorwayOrSecretNorth((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY() - 1) || selectionStack.isDoorwayOrSecretWest((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY() - 1)))
	                	{
	                		// With yd of -1, the door lies on an edge of the cell below, hence y -
	                		// 1.
	                		String door = selectionStack.getCellTileDir(mapLayerWalls, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY() - 1);
        					Log.i("CombatActivity", "yd is -1 and door below me *** door direction is " + door + " ***");
	                		currentCharacter.setFlipped(true);
        					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);            
                        	int x = (int)currentCharacter.getGridX();
                        	int y = (int)currentCharacter.getGridY() - 1;
		                	if(interractWithWallTile(x, y, false, false, false).booleanValue())
                        	{
                        	}
                        	else
                        	{
		    		    		Log.i("CombatActivity", "can't interract with wall tile");
		    		    		descr = "Something appears to be blocking the door on the other side. You can always try forcing it open.";
		    		    		faileX = x;
		    		    		faileY = y;
		    		    		signalFail = true;
		    		    		if(selectionStack.getLockedObjectDifficulty(x, y).equals("X"))
		    		    		{
		    		    			descr = "The door is reinforced and locked by some mechanism and can't be bashed or picked. There might be some sort of switch to open it. ";
		    		    		}
		    		    		else if(!selectionStack.getLockedObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearLockedDoor = true;
		    		    			descr = "Door is locked. You're going to have to try to pick the lock or bash it open if you want through.";
		    		    		}
		    		    		else if(!selectionStack.getStuckObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearStuckDoor = true;
		    		    			descr = "Door is stuck. You're going to have to try to bash it open if you want through.";
		    		    		}
		    		    		else
		    		    		{
		    		    			nearStuckDoor = true;
		    		    		}
								currentCharacter.setAcceptingInput();
                        	}
	                	}
	                	else if((selectionStack.isDoorwayOrSecret((int)highlighted.x, (int)highlighted.y) && (yd != 0) && selectionStack.isDoorwayOrSecretNorth((int)highlighted.x, (int)highlighted.y)) || ((xd != 0) && selectionStack.isDoorwayOrSecretWest((int)highlighted.x, (int)highlighted.y)))
	                	{
	                		// This falls back to the edges of the highlighted cell itself. It is
	                		// reached only when no direction-based door matched.
	                		selectionStack.getCellTileId(mapLayerWalls, (int)highlighted.x, (int)highlighted.y);
	                		String door = selectionStack.getCellTileDir(mapLayerWalls, (int)highlighted.x, (int)highlighted.y);
        					Log.i("CombatActivity", "using check spot *** door direction is " + door + " ***");
	                		if((int)highlighted.x == (int)currentCharacter.getGridX() && (int)highlighted.y == (int)currentCharacter.getGridY())
                			{
	                			if(door.equals("w"))
	                				currentCharacter.setFlipped(true);
	                			else
	                				currentCharacter.setFlipped(false);
                			}
	                		else
	                		{
                    	        if((int)highlighted.x >= (int)currentCharacter.getGridX() && (int)highlighted.y >= (int)currentCharacter.getGridY())
                    	        {
                    	        	currentCharacter.setFlipped(false);
                    	        }         
                    	        else
                    	        {
                    	        	currentCharacter.setFlipped(true);
                    	        }   
	                		}
                        	currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);            
                        	int x = (int)highlighted.x;
                        	int y = (int)highlighted.y;
                        	if(interractWithWallTile(x, y, false, false, false).booleanValue())
                        	{
                        	}
                        	else
                        	{
		    		    		Log.i("CombatActivity", "can't interract with wall tile");
		    		    		descr = "Something appears to be blocking the door on the other side. You can always try forcing it open.";
		    		    		faileX = x;
		    		    		faileY = y;
		    		    		signalFail = true;
		    		    		if(selectionStack.getLockedObjectDifficulty(x, y).equals("X"))
		    		    		{
		    		    			descr = "The door is reinforced and locked by some mechanism and can't be bashed or picked. There might be some sort of switch to open it. ";
		    		    		}
		    		    		else if(!selectionStack.getLockedObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearLockedDoor = true;
		    		    			descr = "Door is locked. You're going to have to try to pick the lock or bash it open if you want through.";
		    		    		}
		    		    		else if(!selectionStack.getStuckObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearStuckDoor = true;
		    		    			descr = "Door is stuck. You're going to have to try to bash it open if you want through.";
		    		    		}
		    		    		else
		    		    		{
		    		    			nearStuckDoor = true;
		    		    		}
								currentCharacter.setAcceptingInput();
                        	}
	                	}
	                	else if((xd == -1) && selectionStack.isDoorwayOrSecretWest((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY()))
	                	{
                        	String door = selectionStack.getCellTileDir(mapLayerWalls, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY());
                        	Log.i("CombatActivity", "using character position *** door direction is " + door + " ***");
                    		if(door.equals("w"))
                    			currentCharacter.setFlipped(true);
                    		else
                    			currentCharacter.setFlipped(false);
                        	currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);            
                        	int x = (int)currentCharacter.getGridX();
                        	int y = (int)currentCharacter.getGridY();
                        	if(interractWithWallTile(x, y, false, false, false).booleanValue())
                        	{
                        	}
                        	else
                        	{
		    		    		Log.i("CombatActivity", "can't interract with wall tile");
		    		    		descr = "Something appears to be blocking the door on the other side. You can always try forcing it open.";
		    		    		faileX = x;
		    		    		faileY = y;
		    		    		signalFail = true;
		    		    		if(selectionStack.getLockedObjectDifficulty(x, y).equals("X"))
		    		    		{
		    		    			descr = "The door is reinforced and locked by some mechanism and can't be bashed or picked. There might be some sort of switch to open it. ";
		    		    		}
		    		    		else if(!selectionStack.getLockedObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearLockedDoor = true;
		    		    			descr = "Door is locked. You're going to have to try to pick the lock or bash it open if you want through.";
		    		    		}
		    		    		else if(!selectionStack.getStuckObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearStuckDoor = true;
		    		    			descr = "Door is stuck. You're going to have to try to bash it open if you want through.";
		    		    		}
		    		    		else
		    		    		{
		    		    			nearStuckDoor = true;
		    		    		}
								currentCharacter.setAcceptingInput();
                        	}
	                	}
	                	else if((yd == 1) && selectionStack.isDoorwayOrSecretNorth((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY()))
	                	{
                        	String door = selectionStack.getCellTileDir(mapLayerWalls, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY());
                        	Log.i("CombatActivity", "using character position *** door direction is " + door + " ***");
                    		if(door.equals("w"))
                    			currentCharacter.setFlipped(true);
                    		else
                    			currentCharacter.setFlipped(false);
                    		
		                	currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);            
                        	int x = (int)currentCharacter.getGridX();
                        	int y = (int)currentCharacter.getGridY();
                        	if(interractWithWallTile(x, y, false, false, false).booleanValue())
                        	{
                        	}
                        	else
                        	{
		    		    		Log.i("CombatActivity", "can't interract with wall tile");
		    		    		descr = "Something appears to be blocking the door on the other side. You can always try forcing it open.";
		    		    		faileX = x;
		    		    		faileY = y;
		    		    		signalFail = true;
		    		    		if(selectionStack.getLockedObjectDifficulty(x, y).equals("X"))
		    		    		{
		    		    			descr = "The door is reinforced and locked by some mechanism and can't be bashed or picked. There might be some sort of switch to open it. ";
		    		    		}
		    		    		else if(!selectionStack.getLockedObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearLockedDoor = true;
		    		    			descr = "Door is locked. You're going to have to try to pick the lock or bash it open if you want through.";
		    		    		}
		    		    		else if(!selectionStack.getStuckObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearStuckDoor = true;
		    		    			descr = "Door is stuck. You're going to have to try to bash it open if you want through.";
		    		    		}
		    		    		else
		    		    		{
		    		    			nearStuckDoor = true;
		    		    		}
								currentCharacter.setAcceptingInput();
                        	}
	                	}
	                	else if(selectionStack.isDoorwayOrSecret((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY()) && doubleTapped)
	                	{
                        	// The double-tap fallbacks try the own cell, then the right neighbour,
                        	// then the cell below. A single tap that matched no door goes on to
                        	// the burnable test.
                        	String door = selectionStack.getCellTileDir(mapLayerWalls, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY());
                        	Log.i("CombatActivity", "using character position *** door direction is " + door + " ***");
                    		if(door.equals("w"))
                    			currentCharacter.setFlipped(true);
                    		else
                    			currentCharacter.setFlipped(false);
                    		
		                	currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);            
                        	int x = (int)currentCharacter.getGridX();
                        	int y = (int)currentCharacter.getGridY();
		                	if(interractWithWallTile(x, y, false, false, false).booleanValue())
                        	{
                        	}
                        	else
                        	{
		    		    		Log.i("CombatActivity", "can't interract with wall tile");
		    		    		descr = "Something appears to be blocking the door on the other side. You can always try forcing it open.";
		    		    		faileX = x;
		    		    		faileY = y;
		    		    		signalFail = true;
		    		    		if(selectionStack.getLockedObjectDifficulty(x, y).equals("X"))
		    		    		{
		    		    			descr = "The door is reinforced and locked by some mechanism and can't be bashed or picked. There might be some sort of switch to open it. ";
		    		    		}
		    		    		else if(!selectionStack.getLockedObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearLockedDoor = true;
		    		    			descr = "Door is locked. You're going to have to try to pick the lock or bash it open if you want through.";
		    		    		}
		    		    		else if(!selectionStack.getStuckObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearStuckDoor = true;
		    		    			descr = "Door is stuck. You're going to have to try to bash it open if you want through.";
		    		    		}
		    		    		else
		    		    		{
		    		    			nearStuckDoor = true;
		    		    			descr = "Something appears to be blocking the door on the other side. You can always try forcing it open.";
		    		    		}
								currentCharacter.setAcceptingInput();
                        	}
	                	}
	                	else if(selectionStack.isDoorwayOrSecret((int)currentCharacter.getGridX() + 1, (int)currentCharacter.getGridY()) && doubleTapped)
	                	{
		                	String door = selectionStack.getCellTileDir(mapLayerWalls, (int)currentCharacter.getGridX() + 1, (int)currentCharacter.getGridY());
	                		Log.i("CombatActivity", "using to the right of character position *** door direction is " + door + " ***");
	                		currentCharacter.setFlipped(false);
		                	currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);            
                        	int x = (int)currentCharacter.getGridX() + 1;
                        	int y = (int)currentCharacter.getGridY();
                        	if(interractWithWallTile(x, y, false, false, false).booleanValue())
                        	{
                        	}
                        	else
                        	{
		    		    		Log.i("CombatActivity", "can't interract with wall tile");
		    		    		descr = "Something appears to be blocking the door on the other side. You can always try forcing it open.";
		    		    		faileX = x;
		    		    		faileY = y;
		    		    		signalFail = true;
		    		    		if(selectionStack.getLockedObjectDifficulty(x, y).equals("X"))
		    		    		{
		    		    			descr = "The door is reinforced and locked by some mechanism and can't be bashed or picked. There might be some sort of switch to open it. ";
		    		    		}
		    		    		else if(!selectionStack.getLockedObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearLockedDoor = true;
		    		    			descr = "Door is locked. You're going to have to try to pick the lock or bash it open if you want through.";
		    		    		}
		    		    		else if(!selectionStack.getStuckObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearStuckDoor = true;
		    		    			descr = "Door is stuck. You're going to have to try to bash it open if you want through.";
		    		    		}
		    		    		else
		    		    		{
		    		    			nearStuckDoor = true;
		    		    		}
								currentCharacter.setAcceptingInput();
                        	}
	                	}
	                	else if(selectionStack.isDoorwayOrSecret((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY() - 1) && doubleTapped)
	                	{
                        	String door = selectionStack.getCellTileDir(mapLayerWalls, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY() - 1);
                        	Log.i("CombatActivity", "using below character position *** door direction is " + door + " ***");
                    		currentCharacter.setFlipped(true);
                    		currentCharacter.setMode(CharacterRenderer.tapSelectionModes.OPEN_CONTAINER, 0);            
                        	int x = (int)currentCharacter.getGridX();
                        	int y = (int)currentCharacter.getGridY() - 1;
                        	if(interractWithWallTile(x, y, false, false, false).booleanValue())
                        	{
                        	}
                        	else
                        	{
		    		    		Log.i("CombatActivity", "can't interract with wall tile");
		    		    		descr = "Something appears to be blocking the door on the other side. You can always try forcing it open.";
		    		    		faileX = x;
		    		    		faileY = y;
		    		    		signalFail = true;
		    		    		if(selectionStack.getLockedObjectDifficulty(x, y).equals("X"))
		    		    		{
		    		    			descr = "The door is reinforced and locked by some mechanism and can't be bashed or picked. There might be some sort of switch to open it. ";
		    		    		}
		    		    		else if(!selectionStack.getLockedObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearLockedDoor = true;
		    		    			descr = "Door is locked. You're going to have to try to pick the lock or bash it open if you want through.";
		    		    		}
		    		    		else if(!selectionStack.getStuckObjectDifficulty(x, y).equals(""))
		    		    		{
		    		    			nearStuckDoor = true;
		    		    			descr = "Door is stuck. You're going to have to try to bash it open if you want through.";
		    		    		}
		    		    		else
		    		    		{
		    		    			nearStuckDoor = true;
		    		    		}
								currentCharacter.setAcceptingInput();
                        	}
	                	}
	                }
	                	
                	// This tests the cell one step along (xd, yd) from the character, not the
                	// highlighted cell, and runs after every branch above. Its else runs whenever
                	// that cell is not burnable, including after a container was handled.
                	if(selectionStack.isCellBurnable((int)currentCharacter.getGridX() + xd, (int)currentCharacter.getGridY() + yd))
                	{
                		Log.i("CombatActivity", "surface object is burnable");
                		if(!selectionStack.blockedLOS((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), (int)currentCharacter.getGridX() + xd, (int)currentCharacter.getGridY() + yd, currentCharacter.getId(), true, true, true))
	    				{
	    					Weapon weapon = currentCharacter.getWeaponForPrimarySlot();
	    					if(weapon != null)
	    					{
	    						if(weapon.weaponType == Weapon.weaponTypes.TORCH || weapon.baseFireDmg != 0)
	    						{
	    					    	nearBurnableObject = true;			    							
	    						}
	    					}
	    					weapon = currentCharacter.getWeaponForSecondarySlot();
	    					if(weapon != null)
	    					{
	    						if(weapon.weaponType == Weapon.weaponTypes.TORCH || weapon.baseFireDmg != 0)
	    						{
	    					    	nearBurnableObject = true;
	    						}
	    					}
	    					
	    			    	if(nearBurnableObject)
	    			    	{
	    				    	addToHistoryLog("Tap the button to burn it!");
	    				    	
	    				    	createdUITooltips = false;
							    library.playSound("click4");
								currentCharacter.setAcceptingInput();
	    			    	}
	    				}
	    				else
	    				{
	    					Log.i("CombatActivity", "blocked LOS to object");
	    				}
                	}
                	else
                	{
                		Log.i("CombatActivity", "no container object or door found");
						currentCharacter.setAcceptingInput();
                	}
	                
	                // Every failed door branch only records its message and cell. The message,
	                // sound, noise and nearLockedDoor are applied here once, whichever branch
	                // failed.
	                if(signalFail)
	                {
	                	addToHistoryLog(descr);
		    		    library.playSound("locked_door");
		    		    nearLockedDoor = true;
		    		    lastObjectCheckX = faileX;
		    		    lastObjectCheckY = faileY;
		            	createdButtonTooltips = false;
		            	
		            	madeNoise(combatCharacters, lastObjectCheckX, lastObjectCheckY, (float)0.2); 
	                }
	     
					// This is skipped on every early return above: acted this turn, locked, stuck,
					// trap, or a refused or finished shrine. It still runs after a failed door.
					grantXP(discoverMap((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), currentCharacter.stats.sightDistance, false));
	                recalcLighting = true;
					library.getRenderer().updateOneCharacterPosition(currentCharacter);	                
					radar.updateMapPiece((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), false);
	      	    }
    }
}
