package com.elnofen;

import java.util.ArrayList;

/**
 * Queries and changes the ground, surface and object layers of one map by cell. Grids are indexed
 * [gridX][gridY], and a cell is inside only when 0 <= gridX < layerWidth and 0 <= gridY <
 * layerHeight.
 */
public class GridSelectionStack
{
	private int layerWidth;
	private int layerHeight;

	private int[][] groundIdGrid;
	private int[][] surfaceIdGrid;
	private int[][] objectsIdGrid;

	/**
	 * Scratch tile shared by the lookups below; each call overwrites it, so its value cannot be
	 * relied on after another call.
	 */
	private MapTile tempMT = null;
	private Library library = null;

	private ObjectList objects;

	private ActiveEffectsList activeEffects;
	
	/**
	 * Any object whose tile name contains "torch" matches, including names that also contain
	 * "_out"; isCellUnlitTorch narrows to those.
	 */
	public Boolean isCellTorch(int gridX, int gridY)
	{
		Boolean result = false;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			ArrayList<ObjectItem> spot = objects.getObjectItems(gridX, gridY);
			
			for (int i = 0; i < spot.size(); i++)
			{
				ObjectItem object = spot.get(i);
				if (object.getMapTileName(ScreenManager.getInstance().getLibrary()).contains("torch"))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Matches on the tile description rather than the name, so only "ground_torch" objects count.
	 */
	public Boolean isCellGroundTorch(int gridX, int gridY)
	{
		Boolean result = false;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			ArrayList<ObjectItem> spot = objects.getObjectItems(gridX, gridY);
			
			for (int i = 0; i < spot.size(); i++)
			{
				ObjectItem object = spot.get(i);
				if (object.getMapTileDescription(ScreenManager.getInstance().getLibrary()).contains("ground_torch"))
				{
					result = true;
					break;
				}
			}
		}
		return result;

	}

	public Boolean isCellUnlitTorch(int gridX, int gridY)
	{
		Boolean result = false;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			ArrayList<ObjectItem> spot = objects.getObjectItems(gridX, gridY);
			
			for (int i = 0; i < spot.size(); i++)
			{
				ObjectItem object = spot.get(i);
				if ((object.getMapTileName(ScreenManager.getInstance().getLibrary()).contains("torch")) && (object.getMapTileName(ScreenManager.getInstance().getLibrary()).contains("_out")))
				{
					result = true;
					break;
				}
			}
		}
		return result;

	}
	
	public Boolean isCellFire(int gridX, int gridY) 
	{
		Boolean result = false;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			if (isCellCampfire(gridX, gridY)) 
			{ 
				result = true; 
			} 
			else if (isCellTorch(gridX, gridY)) 
			{ 
				result = true; 
			} 
		}
		return result;
	}

	/**
	 * Lava is checked first; any one of lava, campfire or ground torch is enough.
	 */
	public Boolean isCellGroundFire(int gridX, int gridY) 
	{
		Boolean result = false;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			if (isCellLava(gridX, gridY))
			{ 
				result = true; 
			} 
			else if (isCellCampfire(gridX, gridY)) 
			{ 
				result = true; 
			} 
			else if (isCellGroundTorch(gridX, gridY))
			{ 
				result = true; 
			} 
		}
		return result;
	}

	/**
	 * A trigger on the surface tile takes priority over a floor trap. An empty triggerAbility
	 * means no trigger, so the floor trap is still checked; null when neither has one or the cell
	 * is outside.
	 */
	public Ability getCellTriggerAbility(int gridX, int gridY)
	{
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);
			if (tempMT != null) 
			{ 
				Log.i("GridSelectionStack", "surface cell tile is " + tempMT.id + " " + tempMT.getName() + " " + tempMT.triggerAbility);
				if (!tempMT.triggerAbility.equals(""))
				{
					return library.getAbilityFromLibrary(tempMT.triggerAbility);
				}
			}
			tempMT = getFloorTrapMapTile(gridX, gridY);
			if (tempMT != null) 
			{
				Log.i("GridSelectionStack", "floor trap cell tile is " + tempMT.id + " " + tempMT.getName() + " " + tempMT.triggerAbility);
				if (!tempMT.triggerAbility.equals(""))
				{
					return library.getAbilityFromLibrary(tempMT.triggerAbility);
				}
			}
		}
		return null;
	}

	public Boolean isCellSteam(int gridX, int gridY)
	{
		// cells outside the layer count as steam
		Boolean result = true;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			result = false;
			tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);
			if ((tempMT != null) && (!tempMT.underlayTileIds.equals(""))) 
			{ 
				// Underlay ids are separated by ";"; the first one whose tile type is "steam"
				// makes the cell steam.
				String[] underlayTileIds = tempMT.underlayTileIds.split(";");
				for (int i = 0; i < underlayTileIds.length; i++) 
				{
					MapTile mt = library.getMapTileFromLibrary(underlayTileIds[i]);
					if ((mt != null) && (mt.type.equals("steam")))
					{
						result = true;
						break;
					}
				}
			}
				
		}
		return result;
	}
	
	public Boolean isCellWeb(int gridX, int gridY)
	{
		// cells outside the layer count as web
		Boolean result = true;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			result = false;
			tempMT = library.getMapTileFromLibrary(groundIdGrid[gridX][gridY]);
			// Either the ground or the surface tile can make the cell web when its blocker flag
			// starts with "Y".
			if ((tempMT != null) && (tempMT.blocker.startsWith("Y"))) { result = true; }

			tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);
			if ((tempMT != null) && (tempMT.blocker.startsWith("Y"))) { result = true; }
		}
		return result;
	}

	public Boolean isCellBurnable(int gridX, int gridY)
	{
		// cells outside the layer count as burnable
		Boolean result = true;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			result = false;
			tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);
			if ((tempMT != null) && (tempMT.burns)) { result = true; }
		}
		return result;
	}

	public Boolean isCellBreakable(int gridX, int gridY)
	{
		// cells outside the layer count as breakable
		Boolean result = true;
		if ((gridX >= 0) && (gridX <= layerWidth-1) && (gridY >= 0) && (gridY <= layerHeight-1))
		{
			result = false;
			tempMT = library.getMapTileFromLibrary(surfaceIdGrid[gridX][gridY]);
			if ((tempMT != null) && (tempMT.breakable)) { result = true; }
		}
		return result;
	}
	
	/**
	 * Burns the objects and then the surface tile at one cell. Returns true only when something
	 * was destroyed; relighting an unlit fire alone returns false. Callers must pass a cell inside
	 * the layer, because there is no bounds check here.
	 */
	public Boolean burnSpot(int gridX, int gridY, HistoryLogObject log) 
	{
		Boolean result = false;
		Boolean hasResidue = false;
		ArrayList<ObjectItem> objectList = objects.getObjectItems(gridX, gridY);
		for (ObjectItem object : objectList)
		{
			MapTile mapTileObject = object.getMapTile(library);
			if ((mapTileObject!=null) && (mapTileObject.burns))
			{
				if (mapTileObject.type.equals("campfire_out"))
				{
					// An empty campfire id in the loaded world means no lit replacement is added,
					// but the unlit campfire is still removed.
					String campfireID = library.getLoadedWorld().campfireIDString;
					if (!campfireID.equals(""))
					{
						objects.addObject(campfireID, gridX, gridY, object.flipX);
						if (log != null)
							log.add("The campfire is lit.");
					}
					objects.removeObjectItem(object, false);
					library.getRenderer().updateObjectPositions();
					library.getRenderer().updateObjectLighting(this, gridX, gridY);
					// Relit fires set hasResidue so that no burnt tile is placed under them.
					hasResidue = true;
					result = false;
				}
				else if ((mapTileObject.getName().contains("torch")) && (mapTileObject.getName().contains("_out")))
				{
					String torchID = "";
					// "_ground" is tested before the direction suffixes, so a ground torch name
					// ending in "_n" still maps to the ground torch id.
					if (mapTileObject.getName().contains("_ground"))
						torchID = library.getLoadedWorld().torchGroundIDString;
					else if (mapTileObject.getName().endsWith("_n"))
						torchID = library.getLoadedWorld().torchIDStringN;
					else if (mapTileObject.getName().endsWith("_w"))
						torchID = library.getLoadedWorld().torchIDStringW;
					else if (mapTileObject.getName().endsWith("_s"))
						torchID = library.getLoadedWorld().torchIDStringS;
					else
						torchID = library.getLoadedWorld().torchIDString;
					// flipX is read before removal so that the lit replacement keeps the same
					// facing.
					Boolean oldFlipX = object.flipX;
					objects.removeObjectItem(object, false);
					if (!torchID.equals(""))
					{
						objects.addObject(torchID, gridX, gridY, oldFlipX);
						if (log != null)
							log.add("The torch is lit.");
					}
					library.getRenderer().updateObjectPositions();
					library.getRenderer().updateObjectLighting(this, gridX, gridY);
					hasResidue = true;
					result = false;
				}
				else if (mapTileObject.type.equals("candlestand_out"))
				{
					String torchID = "";
					// Only candlestand1 to candlestand4 facing "n" or "w" have lit ids; any other
					// combination removes the object without a replacement.
					if (mapTileObject.description.equals("candlestand1"))
					{
						if (mapTileObject.dir.equals("n"))
							torchID = library.getLoadedWorld().candlestand1StringN;
						else if (mapTileObject.dir.equals("w"))
							torchID = library.getLoadedWorld().candlestand1StringW;
					}
					else if (mapTileObject.description.equals("candlestand2")) 
					{ 
						if (mapTileObject.dir.equals("n"))
							torchID = library.getLoadedWorld().candlestand2StringN;
						else if (mapTileObject.dir.equals("w"))
							torchID = library.getLoadedWorld().candlestand2StringW;
					}
					else if (mapTileObject.description.equals("candlestand3")) 
					{ 
						if (mapTileObject.dir.equals("n"))
							torchID = library.getLoadedWorld().candlestand3StringN;
						else if (mapTileObject.dir.equals("w"))
							torchID = library.getLoadedWorld().candlestand3StringW;
					}
					else if (mapTileObject.description.equals("candlestand4")) 
					{ 
						if (mapTileObject.dir.equals("n"))
							torchID = library.getLoadedWorld().candlestand4StringN;
						else if (mapTileObject.dir.equals("w"))
							torchID = library.getLoadedWorld().candlestand4StringW;
					}
					Boolean oldFlipX = object.flipX;
					objects.removeObjectItem(object, false);
					if (!torchID.equals(""))
					{
						objects.addObject(torchID, gridX, gridY, oldFlipX);
						if (log != null)
							log.add("The torch is lit.");
					}
					library.getRenderer().updateObjectPositions();
					library.getRenderer().updateObjectLighting(this, gridX, gridY);
					hasResidue = true;
					result = false;
				}
				else
				{
					// Removes every object at the cell, container contents included, and not just
					// this one.
					objects.removeObjectItems(gridX, gridY, true);
					objectsIdGrid[gridX][gridY] = 0;		
					
					// Builds the log line from the description with underscores turned into
					// spaces; for example "old_crate" gives "The old crate is burned.", and an
					// empty description gives "The object is burned."
					String mapTileObjectName = "The " + mapTileObject.description.replace("_", " ");
					if (mapTileObject.description.equals("")) { mapTileObjectName += "object"; }
					if (object.isContainer) { mapTileObjectName += " and all its contents are burned."; } else { mapTileObjectName += " is burned."; }
					
					if (log != null) { log.add(mapTileObjectName); }
					result = true;
	
					// hasResidue here means the burnt_object tile is skipped and the surface is
					// left at 0.
					if ((mapTileObject.noBurnResidue) || (mapTileObject.description.equals("web"))) { hasResidue = true; }
				}
			}
		}		

		// The surface tile burns independently of the objects, so a burnable floor alone makes the
		// result true.
		if (isCellBurnable(gridX, gridY))
		{
			MapTile oldMapTile = library.getMapTileFromLibrary(getCellTileId("surface", gridX, gridY));
			if (oldMapTile != null) 
			{
				library.getRenderer().setSurfaceTile(gridX, gridY, 0, false);
				setCellTileId("surface", 0, gridX, gridY, false);
				
				String mapTileObjectName = "The " + oldMapTile.description.replace("_", " ");
				if (oldMapTile.description.equals("")) { mapTileObjectName += "object"; }
				mapTileObjectName += " is burned.";

				if (log != null) { log.add(mapTileObjectName); }
				result = true;
				
				if ((oldMapTile.noBurnResidue) || (oldMapTile.description.equals("web"))) { hasResidue = true; }
			}
		}		

		if (result)
		{
			// 0 clears the surface. Otherwise a random tile described as "burnt_object" is chosen.
			int selectedId = 0;
			if (!hasResidue)
			{
				String choices = library.getMapTileIdChoices("", "", "burnt_object", "", "", "");
				library.getRenderer().getSurfaceTileFlipX(gridX, gridY);
				selectedId = library.getRandomChoiceInt(choices);
			}			
			setCellTileId("surface", selectedId, gridX, gridY, false);
			library.getRenderer().setSurfaceTile(gridX, gridY, selectedId, false);

			library.getRenderer().updateObjectPositions();
			library.getRenderer().updateObjectLighting(this, gridX, gridY);

			updateGridBlockers(gridX, gridY);
		}
				
		return result;
	}

	/**
	 * Puts out fires at one cell: objects, static effects and torches carried by characters.
	 * Returns true only when an object was swapped for its unlit form.
	 */
	public Boolean wetSpot(int gridX, int gridY, ArrayList<CharacterRenderer> characters, ActiveEffectsList activeEffects, HistoryLogObject log)
	{
		Log.i("GridSelectionStack", "wetSpot(" + gridX + ", " + gridY + ")");
		Boolean result = false;
		
		for (ObjectItem object : objects.getObjects(gridX, gridY))
		{
			String objectMapTileName = object.getMapTileName(library);
			String objectMapTileType = object.getMapTileType(library);
			String objectMapTileDescription = object.getMapTileDescription(library);
			String objectMapTileDirection = object.getMapTileDirection(library);
			
			Log.i("GridSelectionStack", "  object name=" + objectMapTileName + " type=" + objectMapTileType + " description=" + objectMapTileDescription);

			String wetID = "";
			// Names containing "_out" are skipped first so that unlit objects are never converted
			// again.
			if (objectMapTileName.contains("_out"))
			{
				// already extinguished
			}
			else if (objectMapTileType.equals("campfire"))
			{
				Log.i("GridSelectionStack", "found campfire object at " + gridX + ", " + gridY);
				wetID = library.getLoadedWorld().campfireOutIDString;
			}
			else if (objectMapTileDescription.equals("ground_torch"))
			{
				Log.i("GridSelectionStack", "found ground torch object at " + gridX + ", " + gridY);
				wetID = library.getLoadedWorld().torchGroundOutIDString;
			}
			else if (objectMapTileDescription.equals("standing_torch"))
			{
				Log.i("GridSelectionStack", "found standing torch object at " + gridX + ", " + gridY);
				wetID = library.getLoadedWorld().torchOutIDString;
			}
			else if (objectMapTileDescription.equals("brazier"))
			{
				Log.i("GridSelectionStack", "found brazier object at " + gridX + ", " + gridY);
				wetID = library.getLoadedWorld().brazierOutIDString;
			}
			else if (objectMapTileDescription.equals("wall_torch"))
			{
				Log.i("GridSelectionStack", "found wall torch object at " + gridX + ", " + gridY + " dir=" + objectMapTileDirection);
				// Wall torches facing any direction other than "n", "w" or "s" keep an empty wetID
				// and are left unchanged.
				if (objectMapTileDirection.equals("n"))
					wetID = library.getLoadedWorld().torchOutIDStringN;
				else if (objectMapTileDirection.equals("w"))
					wetID = library.getLoadedWorld().torchOutIDStringW;
				else if (objectMapTileDirection.equals("s"))
					wetID = library.getLoadedWorld().torchOutIDStringS;
			}
			else if (objectMapTileType.equals("candlestand"))
			{
				Log.i("GridSelectionStack", "found " + objectMapTileDescription + " object at " + object.gridX + ", " + object.gridY + " dir=" + objectMapTileDirection);
				if (objectMapTileDescription.equals("candlestand1"))
				{
					if (objectMapTileDirection.equals("n"))
						wetID = library.getLoadedWorld().candlestandOut1StringN;
					else if (objectMapTileDirection.equals("w"))
						wetID = library.getLoadedWorld().candlestandOut1StringW;
				}
				else if (objectMapTileDescription.equals("candlestand2"))
				{
					if (objectMapTileDirection.equals("n"))
						wetID = library.getLoadedWorld().candlestandOut2StringN;
					else if (objectMapTileDirection.equals("w"))
						wetID = library.getLoadedWorld().candlestandOut2StringW;
				}
				else if (objectMapTileDescription.equals("candlestand3"))
				{
					if (objectMapTileDirection.equals("n"))
						wetID = library.getLoadedWorld().candlestandOut3StringN;
					else if (objectMapTileDirection.equals("w"))
						wetID = library.getLoadedWorld().candlestandOut3StringW;
				}
				else if (objectMapTileDescription.equals("candlestand4"))
				{
					if (objectMapTileDirection.equals("n"))
						wetID = library.getLoadedWorld().candlestandOut4StringN;
					else if (objectMapTileDirection.equals("w"))
						wetID = library.getLoadedWorld().candlestandOut4StringW;
				}
			}

			if (!wetID.equals(""))
			{
				Log.i("GridSelectionStack", "   changing mapTileId to " + wetID);
				result = true;

				Boolean oldFlipX = object.flipX;
				objects.removeObjectItem(object, true);
				objects.addObject(wetID, gridX, gridY, object.flipX);
				if (objects.getContainer(gridX, gridY) != null)
					Log.i("GridSelectionStack", "container name " + objects.getContainer(gridX, gridY).getMapTileName(library));
				
				// Clears both the surface and the object grid ids at the cell whenever an object
				// was extinguished.
				setCellTileId("surface", 0, gridX, gridY, oldFlipX);
				library.getRenderer().setSurfaceTile(gridX, gridY, 0, oldFlipX);

				setCellTileId("objects", 0, gridX, gridY, oldFlipX);
				Log.i("GridSelectionStack", "new surface tile id=" + getCellTileId("surface", gridX, gridY));
				Log.i("GridSelectionStack", "new object tile id=" + getCellTileId("objects", gridX, gridY));
				
				ScreenManager.getInstance().getLibrary().getRenderer().updateOneObjectPosition(gridX, gridY);
				ScreenManager.getInstance().getLibrary().getRenderer().updateObjectLighting(this, gridX, gridY);
				Log.i("GridSelectionStack", "new lighting=" + library.getRenderer().getLightingInSpot(gridX, gridY));
				
			}
		}

		// this.activeEffects is the field. The unqualified activeEffects used below is the
		// parameter, which shadows it.
		for (int e = 0; e < this.activeEffects.getStaticEffects(gridX, gridY).size; e++)
		{
			Effect effect = this.activeEffects.getStaticEffects(gridX, gridY).get(e);
			if (effect.ability != null)
			{
				Log.i("GridSelectionStack", "  effect " + effect.name + " is in spot, special=" + effect.ability.special);
				if (effect.ability.special.contains("water_extinguish"))
				{
					// affectedUnit may be null for effects not tied to a character. The effect is
					// still ended, and the steam effect still spawns at the cell.
					CharacterRenderer affectedUnit = effect.movesWithCharacter;
					effect.isDone = true;
					if (affectedUnit != null)
					{
						String title = "The [Color:0000FFFF]" + effect.ability.name + "[] effect on " + Library.toTitleCase(affectedUnit.stats.getCharacterName());
						log.add(title + " has been extinguished by water.");
					}
					library.playSound("sear.ogg");
					activeEffects.addEffect(library, "[T]STEAMING_ONCE", affectedUnit, true, 1.0f, gridX, gridY, gridX, gridY, 1.0f, 1.0f, false, 1, false, false, true, null, null, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "", "", -1);				
				}
			}
		}
		
		for (int c = 0; c < characters.size(); c++)
		{
			CharacterRenderer character = characters.get(c);
			// Character positions are truncated to whole cells before comparing.
			if (((int)character.getGridX() == gridX) && ((int)character.getGridY() == gridY))
			{
				Log.i("GridSelectionStack", character.stats.getCharacterName() + " got wet");
				// Because of ||, the secondary weapon is not toggled when the primary call returns
				// true. Characters do not affect the return value.
				Boolean blah = character.toggleTorchLit("primary_weapon", false) || character.toggleTorchLit("secondary_weapon", false);
				ScreenManager.getInstance().getLibrary().getRenderer().updateOneObjectPosition(gridX, gridY);
			}
		}
		
		return result;
	}


}
