package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.BatchTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import java.util.Objects;

/**
 * Batch renderer that also turns map tiles into entries of the object list, filling containers
 * with loot.
 */
public class CustomIsometricTiledMapRenderer extends BatchTiledMapRenderer implements Disposable
{
    private ObjectList objects;
    private Library library;
    
    /**
     * These bound the scan in moveSurfaceObjectsToObjects and must not exceed the dimensions of
     * the arrays passed to it.
     */
    int mapWidth, mapHeight;
    private TiledMapTileLayer.Cell cell;

	/**
	 * Scans every cell row by row; at each x,y the surface layer is handled before the terrain
	 * layer. All 2D arrays are indexed [x][y] and must cover mapWidth by mapHeight. A tile turned
	 * into an object is removed from its layer, and terrain cells also get -1 in terrainLayer2D.
	 */
	public void moveSurfaceObjectsToObjects(TiledMapTileLayer terrainLayer, TiledMapTileLayer surfaceLayer, int terrainLayer2D[][], int surfaceLayer2D[][], int roomRegions[][], Library.roomTypes[] rt, String[][] itemsArray, Boolean isRoom, float levelMod, float containerLootSpawnBase)
	{
	    Log.i("CustomIsometricTiledMapRenderer", "moveSurfaceObjectsToObjects()");

	    // isFriendly stays false for the whole scan. It is passed to the tile choice lookups and
	    // used as validOk for low levels.
	    Boolean isFriendly = false;
		
		/* Move all surface items to objects list */
		for (int y = 0; y < mapHeight; y++)
		{
			for (int x = 0; x < mapWidth; x++)
			{
				/* First check surface layer */
				TiledMapTileLayer.Cell cell = surfaceLayer.getCell(x, y);
				if (cell != null)
				{
                    /* Get tile info for library */
                    int surfaceLayerTileId = surfaceLayer2D[x][y];

                    /* though we skip 515 */
                    if (surfaceLayerTileId != 515)
                    {
                        /* Check library data */
                        MapTile mapTile = library.getMapTileFromLibrary(surfaceLayerTileId);
                        if (mapTile != null)
                        {
                            float containerValueMod = mapTile.valueFactor;

                            // Only closed deposits take this branch; an open deposit falls through
                            // to the checks below. With a description like "gem deposit short X",
                            // the two replace calls leave "X" as the size string.
                            if (mapTile.description.startsWith("gem deposit") && mapTile.opens.equals("closed"))
                            {
                                Log.i("CustomIsometricTiledMapRenderer", "adding gems to deposit " + mapTile.id + " at " + x + "," + y);

                                // The object must exist before generateRandomLoot, which fills the
                                // returned ObjectItem. Gem loot has no spawn roll and always uses
                                // value factor 1.
                                String objId = objects.addObject("" + surfaceLayerTileId, x, y, cell.getFlipHorizontally());
                                ObjectItem objectItem = objects.getObjectItem(objId);

                                /* Get size of the desired gem */
                                String gemStr = mapTile.description.replace("gem deposit ", "");
                                gemStr = gemStr.replace("short ", "");

                                /* Generate correctly sized gems at x,y */
                                library.generateRandomLoot(objects, objectItem, levelMod, 1f, Item.itemTypes.CRYSTAL, gemStr, Library.roomTypes.NONE);

                                /* Clear surface cell */
                                surfaceLayer.setCell(x, y, null);
                            } else if (!mapTile.containsItem.equals(""))
                            {
                                // This branch clears the terrain cell at x,y, not the surface
                                // cell, so the terrain pass below finds no cell here and skips it.
                                Log.i("CustomIsometricTiledMapRenderer", "adding object layer item " + mapTile.id + " (" + mapTile.getName() + ") at " + x + "," + y);
                                String objId = objects.addObject("" + surfaceLayerTileId, x, y, cell.getFlipHorizontally());
                                ObjectItem objectItem = objects.getObjectItem(objId);

                                if (objectItem != null)
                                {
                                    /* Items are separated by ';' */
                                    String[] itemsNeeds = mapTile.containsItem.split(";");

                                    for (int subIndex = 0; subIndex < itemsNeeds.length; subIndex++)
                                    {
                                        String itemId = itemsNeeds[subIndex];

                                        /* We allow containers to spawn multiple quantities of one item */
                                        int qty = 1;
                                        // MathUtils.random(n) is inclusive, so qty falls in
                                        // 1..containsMaxQty; a max of 3 gives 1, 2 or 3. Each
                                        // listed item gets its own qty and its own roll per unit.
                                        if (mapTile.containsMaxQty != 1)
                                        {
                                            qty = 1 + MathUtils.random(mapTile.containsMaxQty - 1);
                                        }

                                        for (int i = 0; i < qty; i++)
                                        {
                                            /* First check if we spawn the item based on containerLootSpawnBase( ratio (1-100%)) */
                                            if (MathUtils.random(100) < containerLootSpawnBase * 100f)
                                            {
                                                /* Create needed item(s) and drop them to container */
                                                String tempId = objects.addInventoryItemFromLibrary(itemId, x, y, (int) levelMod);
                                                // A null id means nothing was created; the item is
                                                // only marked as loot when both the object and its
                                                // item exist.
                                                if (tempId != null)
                                                {
                                                    ObjectItem objItem = objects.getObjectItem(tempId);
                                                    if (objItem != null && objItem.item != null)
                                                    {
                                                        objects.getObjectItem(tempId).item.markAsLoot();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else
                            {
                                Log.i("CustomIsometricTiledMapRenderer", "adding object " + mapTile.id + " " + mapTile.getName() + " at " + x + "," + y);

                                String objId = objects.addObject("" + surfaceLayerTileId, x, y, cell.getFlipHorizontally());
                                ObjectItem objectItem = objects.getObjectItem(objId);

                                if (objectItem != null)
                                {
                                    /* Closed storage and bags may hold loot, anything else spawns empty */
                                    if (!mapTile.opens.equals("open") && (mapTile.type.equals("storage") || mapTile.type.equals("bag")))
                                    {
                                        if (MathUtils.random(100) < containerLootSpawnBase * 100f)
                                        {
                                            library.generateRandomLoot(objects, objectItem, levelMod, containerValueMod, Item.itemTypes.NOTHING, "", Library.roomTypes.NONE);
                                        }

                                        /* Lockable, trappable or stuck containers may get an interaction */
                                        if (mapTile.canBeLocked || mapTile.canBeTrapped || mapTile.isStuck)
                                        {
                                            String interaction = library.getRandomObjectInteract(surfaceLayerTileId, (int) levelMod);
                                            if (!interaction.equals(""))
                                            {
                                                itemsArray[x][y] = interaction;
                                            }
                                        }
                                    } else
                                    {
                                        // Open containers and any other type are flagged empty, so
                                        // they carry no loot.
                                        objectItem.empty = true;
                                    }
                                }

                                /* Clear surface cell */
                                surfaceLayer.setCell(x, y, null);
                            }
                        }
                    }
                }

                /* Also check terrain layer for objects and lootable containers */
                cell = terrainLayer.getCell(x, y);
                // cell now holds the terrain cell at x,y. Branches above that cleared this terrain
                // cell make it null here.
                if (cell != null)
                {
                    /* Were we provided with an item contained in this tile? */
                    int terrainLayerTileId = terrainLayer2D[x][y];

                    /* tile id 515 is skipped */
                    if (terrainLayerTileId != 515)
                    {
                        /* Check library data */
                        MapTile mapTile = library.getMapTileFromLibrary(terrainLayerTileId);
                        if (mapTile != null)
                        {
                            float containerValueMod = mapTile.valueFactor;

                            // These checks use contains, and they run before the fence_gate and
                            // containsItem checks. A tile whose type contains monolith, fang, ankh
                            // or sacrifice_shrine never reaches the loot branches.
                            if (mapTile.type.contains("monolith"))
                            {
                                Log.i("CustomIsometricTiledMapRenderer", "adding monolith " + mapTile.id + " at " + x + "," + y);
                                // Every monolith is placed as id "738", whatever the source tile
                                // id was.
                                objects.addObject("738", x, y, cell.getFlipHorizontally());
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else if (mapTile.type.contains("fang"))
                            {
                                /* get random map tile which has a tileset name of rock_tiles */
                                Log.i("CustomIsometricTiledMapRenderer", "adding fang " + mapTile.id + " at " + x + "," + y);
                                // The source tile is replaced by a random candidate id, not placed
                                // under its own id.
                                String fangMapTileIdStr = library.getRandomChoice(library.getMapTileIdChoices("rock_tiles", "", "fang", "", "", "closed", "fang", isFriendly));
                                objects.addObject(fangMapTileIdStr, x, y, cell.getFlipHorizontally());
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else if (mapTile.type.contains("ankh"))
                            {
                                /* get random map tile which has a tileset name of rock_tiles */
                                Log.i("CustomIsometricTiledMapRenderer", "adding ankh " + mapTile.id + " at " + x + "," + y);
                                String ankhMapTileIdStr = library.getRandomChoice(library.getMapTileIdChoices("rock_tiles", "", "ankh", "", "", "closed", "ankh", isFriendly));
                                objects.addObject(ankhMapTileIdStr, x, y, cell.getFlipHorizontally());
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else if (mapTile.type.contains("sacrifice_shrine"))
                            {
                                /* get random sacrifice shrine map tile */
                                Log.i("CustomIsometricTiledMapRenderer", "adding sacrifice_shrine " + mapTile.id + " at " + x + "," + y);
                                String shrineMapTileIdStr = library.getRandomChoice(library.getMapTileIdChoices("", "", "sacrifice_shrine", "", "", "closed", "", isFriendly));
                                objects.addObject(shrineMapTileIdStr, x, y, cell.getFlipHorizontally());
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else if (mapTile.type.equals("fence_gate"))
                            {
                                Log.i("CustomIsometricTiledMapRenderer", "adding fence_gate " + mapTile.id + " at " + x + "," + y);
                                // Unlike the other special types, a fence gate keeps its own tile
                                // id.
                                objects.addObject(mapTile.id, x, y, cell.getFlipHorizontally());
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else if (! mapTile.containsItem.equals(""))
                            {
                                Log.i("CustomIsometricTiledMapRenderer", "adding item " + mapTile.id + " (" + mapTile.getName() + ") at " + x + "," + y);
                                String objId = objects.addObject("" + terrainLayerTileId, x, y, cell.getFlipHorizontally());
                                objects.getObjectItem(objId);

                                /* Items are separated by ';' */
                                String[] itemsNeeds = mapTile.containsItem.split(";");

                                // Here qty is rolled once per tile, not per listed item, and each
                                // unit picks one listed id at random below. The surface pass
                                // instead spawns every listed id.
                                int qty = 1;
                                if (mapTile.containsMaxQty != 1)
                                {
                                    qty = 1 + MathUtils.random(mapTile.containsMaxQty - 1);
                                }

                                for (int i = 0; i < qty; i++)
                                {
                                    /* First check if we spawn the item based on containerLootSpawnBase( ratio (1-100%)) */
                                    if (MathUtils.random(100) < containerLootSpawnBase * 100f)
                                    {
                                        // Worked numbers: valueFactor 1.0 with levelMod 2.0 gives
                                        // level 100; valueFactor 1.5 with levelMod 1.0 gives 75.
                                        // The cast truncates toward zero.
                                        int level = (int) ((containerValueMod + levelMod - 1f) * 50f);
                                        Boolean validOk = true;
                                        // Below level 100, validOk takes the value of isFriendly,
                                        // which this method never changes from false. At 100 and
                                        // above it stays true.
                                        if (level < 100)
                                        {
                                            validOk = isFriendly;
                                        }
                                        
                                        /* Pick one of the listed items at random */
                                        String itemId = itemsNeeds[MathUtils.random(itemsNeeds.length - 1)];

                                        /* Create needed item(s) and drop them to container */
                                        if (itemId.equals("R"))
                                        {
                                            /* Get room type if this container is in room or corridor */
                                            Library.roomTypes rt2 = Library.roomTypes.NONE;
                                            // -2 marks a map without room layout and is what
                                            // addRandomLootItem checks for.
                                            int roomIndex = -2; // none
                                            if (isRoom)
                                            {
                                                roomIndex = roomRegions[x][y];
                                                if (roomIndex >= 0)
                                                {
                                                    rt2 = rt[roomIndex];
                                                }
                                            }

                                            // Each "R" unit places its own container object at x,y
                                            // through addRandomLootItem. This is in addition to
                                            // the object added for this tile above.
                                            addRandomLootItem(x, y, mapTile, cell.getFlipHorizontally(), roomIndex, rt2, levelMod, containerValueMod);
                                        } else if (itemId.equals("A"))
                                        {
                                            /* Random armor */
                                            Armor a = library.generateRandomArmor((int) containerValueMod, validOk, null, null, "", level);
                                            if (a != null)
                                            {
                                                a.loot = true;

                                                // The palette lookups must run before the ColorSet
                                                // is built. Integer.valueOf below parses these
                                                // strings and throws NumberFormatException if any of
                                                // them is not numeric.
                                                a.colorBaseID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(a.colorBaseSet).readColor(a.colorBaseID);
                                                a.colorDarkID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(a.colorDarkSet).readColor(a.colorDarkID);
                                                a.colorLightID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(a.colorLightSet).readColor(a.colorLightID);

                                                Palette.ColorSet colorSet = Objects.requireNonNull(ScreenManager.getInstance().getSpriterRenderer().palette).new ColorSet(a.colorBaseSet, a.colorDarkSet, a.colorLightSet, Integer.valueOf(a.colorBaseID), Integer.valueOf(a.colorDarkID), Integer.valueOf(a.colorLightID));
                                                a.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
                                                // Only armor that reports an alternate thumbnail
                                                // gets the second image.
                                                if (a.usesAltThumbnail())
                                                {
                                                    a.generateThumbnailAlt(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
                                                }

                                                Log.i("CustomIsometricTiledMapRenderer", "Random Loot (" + x + "," + y + "): " + a.name + " " + a.libraryId);
                                                InventoryItem invItem = new InventoryItem(a);
                                                String tempId = objects.addInventoryItem(invItem, x, y);
                                                // An empty id is treated as not added, so markAsLoot
                                                // only runs on an item that was placed.
                                                if (!tempId.equals(""))
                                                {
                                                    objects.getObjectItem(tempId).item.markAsLoot();
                                                }
                                            }
                                        } else if (itemId.equals("W"))
                                        {
                                            /* Random weapon, sometimes a shield */
                                            Weapon w;
                                            // Values 0..14 of 101 choose a shield, about 15%.
                                            if(MathUtils.random(100) < 15)
                                            {
                                                w = library.generateRandomShield((int) containerValueMod, validOk, null, level);
                                            } else
                                            {
                                                w = library.generateRandomWeapon((int) containerValueMod, validOk, null, null, level);
                                            }
                                            
                                            if (w != null)
                                            {
                                                w.loot = true;
                                                
                                                w.colorBaseID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(w.colorBaseSet).readColor(w.colorBaseID);
                                                w.colorDarkID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(w.colorDarkSet).readColor(w.colorDarkID);
                                                w.colorLightID = "" + ScreenManager.getInstance().getSpriterRenderer().palette.getPaletteGroup(w.colorLightSet).readColor(w.colorLightID);

                                                Palette.ColorSet colorSet = Objects.requireNonNull(ScreenManager.getInstance().getSpriterRenderer().palette).new ColorSet(w.colorBaseSet, w.colorDarkSet, w.colorLightSet, Integer.valueOf(w.colorBaseID), Integer.valueOf(w.colorDarkID), Integer.valueOf(w.colorLightID));
                                                w.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);

                                                Log.i("CustomIsometricTiledMapRenderer", "Random Loot (" + x + "," + y + "): " + w.name + " " + w.libraryId);
                                                InventoryItem invItem = new InventoryItem(w);
                                                String tempId = objects.addInventoryItem(invItem, x, y);
                                                if (!tempId.equals(""))
                                                {
                                                    objects.getObjectItem(tempId).item.markAsLoot();
                                                }
                                            }
                                        } else
                                        {
                                            /* Item from the library by id */
                                            Log.i("CustomIsometricTiledMapRenderer", "   " + itemId);
                                            // This call passes no level, unlike the surface pass,
                                            // which passes (int) levelMod.
                                            String tempId = objects.addInventoryItemFromLibrary(itemId, x, y);
                                            if (!tempId.equals(""))
                                            {
                                                objects.getObjectItem(tempId).item.markAsLoot();
                                            }
                                        }
                                    }
                                }
                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;
                            } else if (mapTile.type.equals("storage") || mapTile.type.equals("bag"))
                            {
                                /* Get room type if this container is in room or corridor */
                                Library.roomTypes rt2 = Library.roomTypes.NONE;

                                /* roomIndex -2 when not in a room layout */
                                int roomIndex = -2;
                                if (isRoom)
                                {
                                    roomIndex = roomRegions[x][y];
                                    // Only indices 0..998 are looked up in rt; anything else keeps
                                    // NONE.
                                    if (roomIndex >= 0 && roomIndex < 999)
                                    {
                                        rt2 = rt[roomIndex];
                                    }
                                }

                                /* Check if we spawn the item based on containerLootSpawnBase( ratio (1-100%)) */
                                if (MathUtils.random(100) < containerLootSpawnBase * 100f)
                                {
                                    // When this roll fails, no container object is placed, but the
                                    // terrain cell is still cleared below and an interaction may
                                    // still be stored.
                                    addRandomLootItem(x, y, mapTile, cell.getFlipHorizontally(), roomIndex, rt2, levelMod, containerValueMod);
                                }

                                /* Clear terrain cell */
                                terrainLayer.setCell(x, y, null);
                                terrainLayer2D[x][y] = -1;

                                /* Lockable, trappable or stuck containers may get an interaction */
                                if (mapTile.canBeLocked || mapTile.canBeTrapped || mapTile.isStuck)
                                {
                                    // The interaction is keyed by the same x,y as the container.
                                    // An empty string leaves any earlier itemsArray entry
                                    // unchanged.
                                    String interaction = library.getRandomObjectInteract(terrainLayerTileId, (int) levelMod);
                                    if (!interaction.equals(""))
                                    {
                                        itemsArray[x][y] = interaction;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Places the container under mapTile.id with the given flip. An open container is flagged
	 * empty and gets no loot. Otherwise loot is generated, limited to limitItemType when one is
	 * set.
	 */
	private void addRandomLootItem(int x, int y, MapTile mapTile, Boolean flip, int roomIndex, Library.roomTypes rt2, float levelMod, float containerValueMod)
	{
	    Log.i("CustomIsometricTiledMapRenderer", "adding loot to surface container " + mapTile.id + " (" + mapTile.getName() + ") at " + x + "," + y);
        /* Place the container as an object */
        String objId = objects.addObject("" + mapTile.id, x, y, flip);
        ObjectItem objectItem = objects.getObjectItem(objId);

        Item.itemTypes itemType = Item.itemTypes.NOTHING;
        
        if (! mapTile.opens.equals("open"))
        {
            /* Does this spawn a particular item type? */
            if (!mapTile.limitItemType.equals(""))
            {
                // limitItemType must match an Item.itemTypes constant name exactly, or valueOf
                // throws IllegalArgumentException.
                itemType = Item.itemTypes.valueOf(mapTile.limitItemType);
            }

            // roomIndex -2 means no room layout, and other negatives mean outside any room. Both
            // generate loot with roomTypes.NONE; only indices 0 and up use rt2.
            if (roomIndex > -2)
            {
                if (roomIndex < 0)
                {
                    library.generateRandomLoot(objects, objectItem, levelMod, containerValueMod, itemType, "", Library.roomTypes.NONE);
                } else
                {
                    library.generateRandomLoot(objects, objectItem, levelMod, containerValueMod, itemType, "", rt2);
                }
            } else
            {
                library.generateRandomLoot(objects, objectItem, levelMod, containerValueMod, itemType, "", Library.roomTypes.NONE);
            }
        } else
        {
            objectItem.empty = true;
        }
	}
}
