package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Combat screen that applies burning, breaking, wetting and pushing to grid squares, and logs the
 * results to the history log.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable{

	Library library;
    private int mapWidth;
    private int mapHeight;

    public HistoryLogObject historyLog; 
    
    private CharacterRenderer currentCharacter;
    Boolean combatMode;
    
    private GridSelectionStack selectionStack;
    private ActiveEffectsList activeEffects;
    
	private RadarDrawer radar;
    
    private ArrayList<CharacterRenderer> orderedCharacterList;

    private ObjectList objects;	
    private CharacterList characters;
    
    // squares queued for burning, breaking or wetting
    private ArrayList<Vector2> burnSpotArray;
    private ArrayList<Vector2> breakSpotArray;
    private ArrayList<Vector2> wetSpotArray;
    
    private TiledMapTileLayer mapLayerObjects;
    
	public void burnSpot(int gridX, int gridY, CharacterRenderer character) {
		burnSpot(gridX, gridY, character, false, 1);
	}

    /**
     * Burns one square and, when chainBurnCount is above 1, spreads to the four orthogonal
     * neighbours with the count reduced by one. The default count of 1 burns only the given
     * square, and a count of 3 can reach squares two steps away. Neighbours are reached with a
     * null character, so they rely on the chainBurn flag to get past the weapon check.
     */
    public void burnSpot(int gridX, int gridY, CharacterRenderer character, Boolean chainBurn, int chainBurnCount) {
    	// Out-of-map squares are ignored, which also stops the chain spread at the map edge.
    	if ((gridX<0) || (gridX>(mapWidth - 1)) || (gridY<0) || (gridY>(mapHeight - 1))) return;
    	Log.i("CombatActivity", "burnSpot("+gridX+", "+gridY+")");
    	Weapon mw;
    	Boolean ok = false;
    	
    	// Any fire damage on the primary weapon, secondary weapon or active ability is enough to
    	// burn.
    	if (character != null)  // could be environment
    	{
	    	mw = character.getWeaponForPrimarySlot();

	    	if (mw != null)
	    	{
	    		if (mw.baseFireDmg != 0)
	    		{
	    			ok = true;
	    		}
	    	}

	
	    	mw = character.getWeaponForSecondarySlot();

	    	if (mw != null)
	    	{
	    		if (mw.baseFireDmg != 0)
	    		{
	    			ok = true;
	    		}
	    	}
	    	
	    	if (character.activeAbility != null)
	    	{
	    		if (character.activeAbility.baseFireDmg != 0) ok = true;
	    	}
    	}

    	if (!ok)
    	{
    		// Without a fire source, only a chained call with a count left may continue.
    		if ((!chainBurn) || (chainBurnCount <= 0))   // chainburning can have no character
    		{
    			Log.i("CombatActivity", "Nothing to burn with");
    			return;
    		}
    	}
    	
		Log.i("CombatActivity", "   attack can burn the spot");

		/// --- ok we have something to burn with ---

    	Boolean canBurn = false;


    	ArrayList<ObjectItem> objectsArray = objects.getObjectItems(gridX, gridY);
    	
		for (ObjectItem objectItem : objectsArray)
		{
			MapTile mapTile = objectItem.getMapTile(library); 
	
		 	if (mapTile != null)
		    {
		 		if (mapTile.burns == true) 
		 		{
		 			canBurn = true;
					Log.i("CombatActivity", "   there is a burnable object");
		 		}
		    }
		}
		
    	// A burnable surface counts only if its tile id resolves to a library tile.
    	if (selectionStack.isCellBurnable(gridX, gridY)) 
    	{
			MapTile mapTile = library.getMapTileFromLibrary(selectionStack.getCellTileId("surface", gridX, gridY));
			if (mapTile != null) 
			{
				canBurn = true;
				Log.i("CombatActivity", "   there is a burnable surface item");
			}
    	}
			
    	
    	if (activeEffects.checkGridForFlamableStaticEffect(gridX, gridY) != null)
		{
			canBurn = true;
			Log.i("CombatActivity", "   there is a burnable static FX");
		}
    	
    	
    	// Water and beach are checked last so they override every burnable find above.
    	if (selectionStack.isCellWater(gridX, gridY) || selectionStack.isCellBeach(gridX, gridY))
    	{
			canBurn = false;
			Log.i("CombatActivity", "   cell is water - nothing will burn");
    	}

    	
    	
    	if (canBurn)
    	{
    		// The square is queued before any effect is started.
    		Vector2 coords = new Vector2(gridX, gridY);
    		this.burnSpotArray.add(coords);
		    // START AN FX ON THE SQUARE
    		library.playSound("spell/fire_crackle.ogg");	
			
			
			

			// A flammable static effect is swapped for the "Burning Ground" ability rather than
			// given the generic flame.
			if (activeEffects.checkGridForFlamableStaticEffect(gridX, gridY) != null)
			{
				Log.i("CombatActivity", "removing existing static FX "+activeEffects.checkGridForFlamableStaticEffect(gridX, gridY).effect.name);
				
				// replace the flammable static effect with burning ground
				ActiveEffectsList.AbilityCaster ac = activeEffects.checkGridForFlamableStaticEffect(gridX, gridY);
				activeEffects.removeActiveEffect(ac.effect); // the delete of the static FX happens here
				
				Ability burningGround = library.getAbilityFromLibraryByName("Burning Ground");
				
				
				if (burningGround != null) 
				{
					Log.i("CombatActivity", "adding the FX for "+burningGround.name);

					// The Merchant NPC casts the burning ground, so it must own the ability first.
					// The ability is added at most once.
					if (!(ScreenManager.getInstance().getLibrary().getNPCs().getCharacterByName("Merchant").stats.hasAbility(burningGround.UID)))
					{
						Log.i("CombatActivity", "Adding ability "+burningGround.name+" to Merchant");
						ScreenManager.getInstance().getLibrary().getNPCs().getCharacterByName("Merchant").stats.addAbility(burningGround.UID, 0);
					}
					
					String sourceFX = burningGround.getEffect(false);
					CharacterRenderer sourceCharacter = null; // no source character
					float animationSpeed = 1.0f;
					int startX = gridX; int startY = gridY;        
					int endX = gridX; int endY = gridY;        
					Boolean showFeedback = true;
					int delay = burningGround.getDurationPeriodIgnoreContact(combatMode, 0);
					float velocity = 1;
					float rotation = 1;
					Boolean gravityAffected = false;
					Boolean stayAfterDuration = true;
					Boolean selfDestruct = true;
					Boolean fromWall = true;
					CharacterRenderer targetCR = ScreenManager.getInstance().getLibrary().getNPCs().getCharacterByName("Merchant"); // the Merchant NPC acts as the caster of the burning ground
					CharacterRenderer cursorCharacter = null; // there's no cursor - this is a raycast process
					com.elnofen.CharacterRenderer.tapSelectionModes cameraTapAction = CharacterRenderer.tapSelectionModes.NOTHING; 
					
					
					
					activeEffects.addEffect(library, sourceFX, sourceCharacter,
							showFeedback, animationSpeed, startX, startY,
							endX, endY, velocity, rotation, gravityAffected,
							delay, stayAfterDuration, selfDestruct, fromWall,
							burningGround, targetCR, cameraTapAction,
							cursorCharacter, false, false, "", "", -1);

					
					
					// The new effect is looked up again so that a character on the square can take
					// it at once.
					ActiveEffectsList.AbilityCaster ac2 = activeEffects.checkGridForEffect(gridX, gridY);
					
					if (ac2 != null)
					{

						CharacterRenderer targetCharacter = selectionStack.checkSquareForCharacter(gridX, gridY);

						
						if (targetCharacter != null)
						{
							Log.i("CombatActivity", targetCharacter.stats.getCharacterName()+" is in a square at "+gridX+", "+gridY+" that caught fire!");
							targetCharacter.doTheEffect(selectionStack, historyLog, objects, ac2, gridX, gridY, true, "BURNSPOT", true, characters.getAllOnCombatScreen(), false, -1);
						}
						
						
					}
					else
					{
						Log.i("CombatActivity", "something went wrong - static FX isn't there");
					}
					
				}
				else
				{
					Log.i("CombatActivity", "couldn't get the BURING GROUND ability");
				}
				
			}
			else
			{
				// No flammable static effect is present. The last two steps of this four-step
				// sequence show the flame, and END_TORCH_IT runs when it ends.
				String genericEffect = "[T]NOTHING;[T]NOTHING;[T]BURNING_FLAME;[T]BURNING_FLAME";
				int effectTime = 1;
				Ability ability = null;
				CharacterRenderer targetCR = character;
				CharacterRenderer.tapSelectionModes taskItem = CharacterRenderer.tapSelectionModes.END_TORCH_IT; // create state effect

				activeEffects.addEffect(library, genericEffect,
						currentCharacter, true,
						1.0f, gridX, gridY,
						gridX, gridY, 1, 0, false,
						effectTime, true, true, true, ability, targetCR, taskItem, null, false, false, "", "", -1);		
				
				// ok much the same as above but with an end task to say an object was burnt
			}
			
			// spread the fire to the neighbouring squares
			if (chainBurnCount-1 > 0)
			{
				burnSpot(gridX-1, gridY, null, true, chainBurnCount-1);
				burnSpot(gridX+1, gridY, null, true, chainBurnCount-1);
				burnSpot(gridX, gridY-1, null, true, chainBurnCount-1);
				burnSpot(gridX, gridY+1, null, true, chainBurnCount-1);
			}
    	}
    	
    	
    }
    
    
    
    /**
     * Queues a square for breaking and plays a sequence whose length follows the active ability's
     * projectile, effect and triggered effect. With no character (the environment), breaking is
     * always allowed and the length stays 2.
     */
    public void breakSpot(int xTile, int yTile, CharacterRenderer character) {
    	Log.i("CombatActivity", "breakSpot("+xTile+", "+yTile+")");
    	Boolean ok = false;
    	int sequenceLength = 2;
    	
    	if (character != null)
    	{
			

			if (character.activeAbility != null)
			{
				ok = character.activeAbility.isBreakerType(character);
				
				// The projectile replaces the default length and the other two add to it. For
				// example, a projectile "a;b" gives 3, and an effect "x" then adds 2, for 5.
				if (character.activeAbility.projectile.equals("") == false)
					sequenceLength = character.activeAbility.projectile.split(";").length + 1;
				if (!character.activeAbility.effect.equals(""))
					sequenceLength += character.activeAbility.effect.split(";").length + 1;
				if (!character.activeAbility.triggeredEffect.equals(""))
					sequenceLength += character.activeAbility.triggeredEffect.split(";").length + 1;
			}
			
    	}
		else // environment
    	{
    		ok = true;
    	}
		
    	if (!ok)
    	{
    		Log.i("CombatActivity", "Nothing to break with");
    		return;
    	}
    	// ok we have the class to break with
		Boolean canBreak = false;
		String mtBreakTileId = "";  // objects can change their fixture
		String mtBreakTileFX = "";
		String mtBreakTileSoundName = "";
		
		ArrayList<ObjectItem> objectsArray = objects.getObjectItems(xTile, yTile);

		for (ObjectItem objectItem : objectsArray)
		{
			MapTile mapTile = objectItem.getMapTile(library); 
	
		 	if (mapTile != null)
		    {
		 		if (mapTile.breakable == true) 
		 		{
		 			// If several objects are breakable, the last one's break tile, FX and sound
		 			// are used.
		 			mtBreakTileId = mapTile.breakTileId; // ability to replace the object tile
					mtBreakTileFX = mapTile.breakTileFX;
					mtBreakTileSoundName = mapTile.soundName;
					
		 			canBreak = true;
					Log.i("CombatActivity", "   * Object "+mapTile.getShortName()+" is breakable");
		 		}
		    }

		}
    	
    	// A breakable surface is checked after the objects, so its values override theirs.
    	if (selectionStack.isCellBreakable(xTile, yTile)) 
    	{
    		MapTile mapTile = library.getMapTileFromLibrary(selectionStack.getCellTileId("surface", xTile, yTile));
			if (mapTile != null) 
			{

				mtBreakTileId = mapTile.breakTileId; // ability to replace the object tile
				mtBreakTileFX = mapTile.breakTileFX;
				mtBreakTileSoundName = mapTile.soundName;
				
				canBreak = true;
				Log.i("CombatActivity", "   * Surface "+mapTile.getShortName()+" is breakable");
			}
    	}
    	
    	if (canBreak)
    	{
    		
    		Vector2 coords = new Vector2(xTile, yTile);
    		this.breakSpotArray.add(coords);
    		Log.i("CombatActivity", "   * Item in spot "+xTile+", "+yTile+" added to breakSpotArray");
    		
    		String effects = "";
    		
    		// do the creator 
    		for (int i=0;i<sequenceLength-1;i++)
    		{
    			if (! effects.equals("")) effects += ";";
    			effects += "[T]NOTHING";
    		}
    		
    		
    		// do the sound or if not available replace it
    		String sound = mtBreakTileSoundName;
    		
			// If there is no replacement tile, the object is destroyed, using its own FX or
			// DESTROY_ plus the world designator.
			if (mtBreakTileId.equals("")) // i.e. not changing the tile at the end of the break sequence
			{

	    		if (sound.equals(""))
	    		{
					if (library.getLoadedWorld().designator.toLowerCase().equals("d")) {
						sound = "generic/smash_door.ogg";
					}
					else
					{
				        sound = "generic/bust_stone.ogg";
					}
	    		}
	    		
	    		if (! effects.equals("")) effects += ";";
	    		
	    		if (mtBreakTileFX.equals(""))
	    		{
		    		effects += "[T]DESTROY_"+library.getLoadedWorld().designator.toUpperCase(); // bust a wall or gate 
	    		}
	    		else
	    		{
		    		effects += "[T]"+mtBreakTileFX.toUpperCase();  // ability to replace the object tile
	    		}
			}
			else  // instead of breaking the object, replace the tile when it downs 
			{
	    		// If there is a replacement tile, the final step is the tile's FX or NOTHING.
	    		// END_BREAK_IT then runs when the sequence ends.
	    		if (sound.equals("")) sound = "generic/smash_door.ogg";
	    		
	    		if (! effects.equals("")) effects += ";";

	    		if (mtBreakTileFX.equals(""))
	    		{
					effects += "[T]NOTHING";
	    		}
	    		else
	    		{
	    			effects += "[T]"+mtBreakTileFX.toUpperCase();
	    		}
			}

			
			library.playSoundWithDelay(sound, 0.25f);
			int effectTime = 1;
			Ability ability = null;
			CharacterRenderer targetCR = character;	
			CharacterRenderer.tapSelectionModes taskItem = CharacterRenderer.tapSelectionModes.END_BREAK_IT;
			
			activeEffects.addEffect(library, effects,
					currentCharacter, true,
					1.0f, xTile, yTile,
					xTile, yTile, 1, 0, false,
					effectTime, true, true, true, ability, targetCR, taskItem, null, false, false, "", "", -1);		
    			
		}
    	
    }
    
    /**
     * Only queues the square. Nothing is extinguished here, and there is no bounds check on the
     * coordinates.
     */
    public void wetSpot(int gridX, int gridY, CharacterRenderer character) {
    	if (character == null) return;
    	Boolean ok = false;
    	
    	if ((character.activeAbility != null) && character.activeAbility.wet) ok = true;
    	
    	if (!ok)
    	{
    		Log.i("CombatActivity", "Nothing to wet with");
    		return;
    	}
    	
    	Log.i("CombatActivity", "wetSpot("+gridX+", "+gridY+")");
		Boolean canExtinguish = false;

    	ArrayList<ObjectItem> objectsArray = objects.getObjectItems(gridX, gridY);

    	Item item;
		
		for (ObjectItem objectItem : objectsArray)
		{
			MapTile mapTile = objectItem.getMapTile(library); 
	
		 	if (mapTile != null)
		    {	    	
		 		if (mapTile.canExtinguish == true)
		 		{
		 			canExtinguish = true;
		 			item = objectItem.item;
		 			
		 			if (item != null)
			 			Log.i("CombatActivity", "object "+item.getName()+" at "+gridX+", "+gridY+" got wet");
		 			else
			 			Log.i("CombatActivity", "object "+objectItem.id+" at "+gridX+", "+gridY+" got wet");
		 		}
		    }
		}
		
    		
		// The surface is checked whether or not an object already extinguished.
		MapTile mapTile = library.getMapTileFromLibrary(selectionStack.getCellTileId("surface", gridX, gridY));
		
		if (mapTile != null) 
    	{
			if (mapTile.canExtinguish == true)
			{
	 			canExtinguish = true;
				Log.i("CombatActivity", "surface tile "+mapTile.getName()+" at "+gridX+", "+gridY+" got wet");
			}
    	}
		
		// check static FX too
		
    	com.badlogic.gdx.utils.Array<com.elnofen.Effect> staticEffectArray = activeEffects.getStaticEffects(gridX, gridY);
    	
    	if (staticEffectArray != null)
    	{
    		Log.i("CombatActivity", "static FX found");
    		
	        for(int i=0;i<staticEffectArray.size;i++) 
			{
	        	Effect effect = staticEffectArray.get(i);
	        	
	    		if ((effect != null) && (effect.ability != null))
	    		{
		        	if (effect.ability.special.contains("water_extinguish"))
		        	{
		     			canExtinguish = true;
		    			Log.i("CombatActivity", "static FX "+effect.name+" at "+gridX+", "+gridY+" got wet");
		        	}
	    		}
			}
	    }
		
    	if (canExtinguish)
    	{
    		Vector2 coords = new Vector2(gridX, gridY);
    		this.wetSpotArray.add(coords);
    	}
    	
    }
    

    
    /**
     * Pushes the surface tile and then the object container at a square by (xd, yd). Only one axis
     * is tested for walls, with x taking precedence, so callers are expected to pass a single-step
     * orthogonal move.
     */
    public void pushObject(int gridX, int gridY, int xd, int yd) {
		Log.i("CombatActivity", "pushObject("+gridX+","+gridY+") xd="+xd+" yd="+yd);

		Boolean wallBlocking = false;
		Boolean surfaceBlocks = false;
		Boolean objectBlocks = false;
		
		String description = "";

		int mtId  = selectionStack.getSurfaceId(gridX, gridY);

		// Each cell holds only its west and north wall. Depending on direction, the move crosses
		// either the destination's edge or the origin's own edge.
		if (xd > 0)
		{
			wallBlocking = selectionStack.checkForWall(gridX+xd, gridY+yd, GridSelectionStack.direction.WEST);
		}
		else if (xd < 0)
		{
			wallBlocking = selectionStack.checkForWall(gridX, gridY, GridSelectionStack.direction.WEST);
		}
		else if (yd > 0)
		{
			wallBlocking = selectionStack.checkForWall(gridX, gridY, GridSelectionStack.direction.NORTH);
		}
		else if (yd < 0)
		{
			wallBlocking = selectionStack.checkForWall(gridX+xd, gridY+yd, GridSelectionStack.direction.NORTH);
		}
		
	    // A surface id of 0 means an empty surface, both here and at the destination.
	    if (mtId != 0)
	    {
	    	MapTile mapTile = library.getMapTileFromLibrary(selectionStack.getSurfaceId(gridX, gridY));
	
		 	if (mapTile != null)
		    {
				description = mapTile.description.replace("_", " ");
				
		 		Log.i("CombatActivity", "surface mtId="+mapTile.id);
	
		    	if (mapTile.moveable == true)
	    		{
	    		
	    			int destinationId = selectionStack.getSurfaceId(gridX+xd, gridY+yd);
		    		ObjectItem destinationContainer = objects.getContainer(gridX+xd, gridY+yd);  

		    		CharacterRenderer destinationCharacter = characters.getCharacter(gridX+xd, gridY+yd);
		    		
	    			// A moveable surface needs an empty destination surface, no container, no
	    			// character and no wall.
	    			if ((destinationId == 0)&& (destinationContainer == null) && (destinationCharacter == null) && (wallBlocking == false))
				    {    			
				        Boolean flipX = library.getRenderer().getSurfaceTileFlipX(gridX, gridY);
				        // The tile is written to the grid and to the renderer at both ends, and
				        // the blockers and radar are refreshed for both squares.
				        this.selectionStack.setCellTileId("surface", mtId, gridX+xd, gridY+yd, flipX);
				        this.selectionStack.setCellTileId("surface", 0, gridX, gridY, false);
				        
				        library.getRenderer().setSurfaceTile(gridX+xd, gridY+yd, mtId, flipX);
				        library.getRenderer().setSurfaceTile(gridX, gridY, 0, false);
				        library.getRenderer().updateObjectPositions();
				        selectionStack.updateGridBlockers(gridX, gridY);
				        selectionStack.updateGridBlockers(gridX+xd, gridY+yd);
				        this.radar.updateMapPiece(gridX, gridY, false);
				        this.radar.updateMapPiece(gridX+xd, gridY+yd, false);
				        description = "";  // moved, nothing to report
	    			}
	    			else
	    			{
	    				objectBlocks = true;
	    			}
		    	}
		    }
	    }
		
		ObjectItem objectContainer = objects.getContainer(gridX, gridY);
		
		// This runs even after a surface move, because the container is a separate layer at the
		// origin.
		if (objectContainer != null) // object could of changed from above
		{
	    	String mapTileId = objectContainer.mapTileId;
	    	Log.i("CombatActivity", "object mtId="+mapTileId);

	    	MapTile mapTile =  library.getMapTileFromLibrary(mapTileId);

		 	if (mapTile != null)
		    {
				description = mapTile.description.replace("_", " ");

		 		if (mapTile.moveable == true)
	    		{
	    			int destinationId = selectionStack.getSurfaceId(gridX+xd, gridY+yd);
	    			
	    			// The blocker is a six-character string. A nonzero character at index 0 blocks
	    			// every direction, and indexes 1 to 4 block single directions. An empty string
	    			// counts as unblocked.
	    			if (destinationId != 0) // does the surface below block the object being pushed to the new screen below?
	    			{
	    				MapTile mapTileObject =  library.getMapTileFromLibrary(destinationId);
	    				String blocker = mapTileObject.blocker;
	    				Log.i("CombatActivity", "surfaceBlocker="+blocker);
	    				
	    				
	    				if (blocker.equals("")) blocker = "000000";

	    				
	    				if (blocker.substring(0,1).equals("0") == false)
	    				{
	    					surfaceBlocks = true;
	    				}
	    				else if (yd == -1)
	    				{
		    				// The destination is entered from the opposite side, so the index is
		    				// mirrored compared with the origin check below. For example, yd == -1
		    				// uses index 1 here, while yd == 1 uses index 1 at the origin.
		    				if (blocker.substring(1,2).equals("0") == false)
		    				{
		    					surfaceBlocks = true;
		    				}
	    				}
	    				else if (yd == 1)
	    				{
		    				if (blocker.substring(2,3).equals("0") == false)
		    				{
		    					surfaceBlocks = true;
		    				}
	    				}
	    				else if (xd == -1)
	    				{
		    				if (blocker.substring(3,4).equals("0") == false)
		    				{
		    					surfaceBlocks = true;
		    				}
	    				}
	    				else if (xd == 1)
	    				{
		    				if (blocker.substring(4,5).equals("0") == false)
		    				{
		    					surfaceBlocks = true;
		    				}
	    				}
	    				
	    			}
	    			
	    			int originId = selectionStack.getSurfaceId(gridX, gridY);
	    			
	    			if (originId != 0) // does the surface below the object block it from leaving its square?
	    			{
	    				MapTile mapTileObject =  library.getMapTileFromLibrary(originId);
	    				String blocker = mapTileObject.blocker;
	    				Log.i("CombatActivity", "surfaceBlocker (origin)="+blocker);
	    				
		    			if (blocker.equals("")) blocker = "000000";

		    			if (blocker.substring(0,1).equals("0") == false)
	    				{
	    					surfaceBlocks = true;
	    				}
	    				else if (yd == 1)
	    				{
		    				if (blocker.substring(1,2).equals("0") == false)
		    				{
		    					surfaceBlocks = true;
		    				}
	    				}
	    				else if (yd == -1)
	    				{
		    				if (blocker.substring(2,3).equals("0") == false)
		    				{
		    					surfaceBlocks = true;
		    				}
	    				}
	    				else if (xd == 1)
	    				{
		    				if (blocker.substring(3,4).equals("0") == false)
		    				{
		    					surfaceBlocks = true;
		    				}
	    				}
	    				else if (xd == -1)
	    				{
		    				if (blocker.substring(4,5).equals("0") == false)
		    				{
		    					surfaceBlocks = true;
		    				}
	    				}
	    			}
		    		
		    		Log.i("CombatActivity", "wallBlocking="+wallBlocking+", surfaceBlocks="+surfaceBlocks);
		    		
		    		ObjectItem destinationContainer = objects.getContainer(gridX+xd, gridY+yd);
		    		
		    		Log.i("CombatActivity", "objects.getContainer(x+xd, y+yd) is null="+(destinationContainer==null));
		    		
		    		if ((wallBlocking == false)&& (destinationContainer == null)
		    				&&(characters.getCharacter(gridX+xd, gridY+yd) == null)&&(surfaceBlocks==false))
				    {
						ObjectItem objectItem = objects.getContainer(gridX, gridY); 
						// The container and everything inside it move together, so contained items
						// keep matching its square.
						objectItem.gridX = gridX + xd;
						objectItem.gridY = gridY + yd;
						ArrayList<ObjectItem> containedItems = objects.getContainerItems(objectItem);

						for (ObjectItem containedItem : containedItems)
						{
							containedItem.gridX = gridX + xd;
							containedItem.gridY = gridY + yd;
						}
		    			
		    			selectionStack.setCellTileId(mapLayerObjects, 0, gridX, gridY, false);
					    library.getRenderer().updateObjectPositions();
					    selectionStack.updateGridBlockers(gridX, gridY);
					    selectionStack.updateGridBlockers(gridX+xd, gridY+yd);
					    
					    
					    Log.i("CombatActivity", "ground (origin):"+selectionStack.checkGroundGrid(gridX, gridY));
					    Log.i("CombatActivity", "surface (origin):"+selectionStack.checkSurfaceGrid(gridX, gridY));
					    Log.i("CombatActivity", "object (origin):"+selectionStack.checkObjectGrid(gridX, gridY));
					    Log.i("CombatActivity", "objectItem (origin):"+selectionStack.checkObjectItemsGrid(gridX, gridY));
					    
				        this.radar.updateMapPiece(gridX, gridY, false);
				        this.radar.updateMapPiece(gridX + xd, gridY + yd, false);
				        description = "";  // moved, nothing to report
	    			}
	    			else
	    			{
	    				objectBlocks = true;
	    			}
	    		}
	    	}
		
			
		}
    	
    	// The description is cleared on a successful move, so a message is logged only when
    	// something stayed put. It reports either a blocked move or a tile that is not moveable.
    	if (description.equals("")==false) {
    		
    		if (objectBlocks)
			{
				addToHistoryLog("Something is blocking moving the "+description+".");
			}
    		else
    		{
    			addToHistoryLog("The "+description+" can't be moved.");
    		}
    		
    	}
    }
    
    
    /**
     * Resets the defender melee state for every character in the turn order, skipping null
     * entries.
     */
    public void clearMeleeFlags()
    {
		CharacterRenderer cr = null;

	    for (int i=0;i<orderedCharacterList.size();i++)
	    {
		    cr = orderedCharacterList.get(i);

			if (cr != null)
			{
				// defender
				cr.defenderAffliction = false;
				cr.defenderDamage = 0;
				cr.defenderSecondaryShock = false;
			}
	    }
		
    }
    
}
