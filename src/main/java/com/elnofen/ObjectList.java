/*
 * Keeps the objects placed on a map (decorations, containers and the inventory items held in them)
 * and answers lookups, filters and removals over them. Each object is kept in an ordered list and
 * a map from object id, and most adding paths also file it in a map from grid row. Removals go
 * through forget, which keeps both maps in step with the list. Containment is a reference from an
 * item's object to its container object, and a cell's container is found by scanning for the first
 * container object there. act advances per-object and shared tile animation from the frame delta,
 * and methods that read map tiles or build items use the library given to setLibrary, so it must
 * be set first.
 */
package com.elnofen;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ObjectList {
    private static final String TAG = "ObjectList";
    /**
     * Length of the shared tile animation cycle: act wraps its counter below this value, so
     * globalTileAnimationIndex runs from 0 to 3 while delta is not negative.
     */
    private static final int NUM_TILE_ANIMATIONS = 4;
    private static final float FRAME_SPEED = 0.08f;
    /**
     * Scales every animation rate in act. At the default game speed of 27, an object with relative
     * speed 1 moves 27 × 0.33 = 8.91 frames per second.
     */
    private static final float OBJECT_ANIMATION_RATIO = 0.33f;
    /**
     * Relative speed of the shared tile cycle: 27 × 0.15 × 0.33 ≈ 1.34 frames per second at the
     * default game speed, so the four-frame cycle repeats about every three seconds.
     */
    private static final float TILE_ANIMATION_RELATIVE_SPEED = 0.15f;

    private Library library;
    /**
     * Rate multiplier used throughout act. setGameSpeed changes it together with its reciprocal,
     * so the two stay consistent.
     */
    private float GAME_SPEED = 27.0f;
    private float INVERSE_GAME_SPEED = 0.037037037f;
    /**
     * Integer part of animationCountdown after each act call; read by callers through
     * getGlobalTileAnimationIndex.
     */
    private int globalTileAnimationIndex = 0;
    /**
     * Fractional frame position of the shared tile cycle, kept in the range 0 up to
     * NUM_TILE_ANIMATIONS by act.
     */
    private float animationCountdown = 0;

    /**
     * Ordered master list. Filters and the first-match lookups scan it, so insertion order decides
     * which object wins when several match.
     */
    private ArrayList<ObjectItem> objects = new ArrayList<>();
    /**
     * Id index filled by the adding methods and cleared by forget. It gives getObjectItem(String)
     * a lookup without scanning the list.
     */
    private HashMap<String,ObjectItem> objectsById = new HashMap<>();
    /**
     * Row index keyed by the gridY an object had when it was added. forget searches every row
     * because the key is not updated if the object moves.
     */
    private HashMap<Integer, ArrayList<ObjectItem>> objectsArrayY =  new HashMap<>();
    /**
     * Scratch reference reassigned by most methods and by helpers they call (getContainer,
     * removeObjectItem). It never carries a meaningful value between calls.
     */
    private ObjectItem myObjectItem;
    /**
     * Scratch map tile, overwritten by each method that looks one up.
     */
    private MapTile mt;

    public void setLibrary(Library library) {
        this.library = library;
    }

    /**
     * Also recomputes the reciprocal. A speed of 0 gives an infinite reciprocal under float
     * division, and act then advances no counter.
     */
    public void setGameSpeed(float speed) {
        GAME_SPEED = speed;
        INVERSE_GAME_SPEED = 1f / GAME_SPEED;
    }

    /**
     * Advances two kinds of animation by the elapsed seconds in delta. Looping objects run a frame
     * counter that wraps at their frame count. Non-looping animated objects count down and, each
     * time the countdown crosses zero, jump to a random frame. The shared tile counter is advanced
     * last, independently of any object.
     */
    public void act(float delta) {
        int r;

        ObjectItem myItem;
        // update object tile animations
        for (int i=0; i<objects.size();i++) {
            myItem = objects.get(i);
            myObjectItem = myItem;
            if (myObjectItem != null) {
                if (myObjectItem.animated) {
                    // Looping case. Example at speed 27, delta 0.016 and relative speed 1: the
                    // counter grows by 27 × 0.016 × 0.33 ≈ 0.143 per call. With 4 frames, 3.9
                    // becomes 4.043 and then wraps to 0.043, giving frame 0.
                    if (myObjectItem.loopingAnimations) {
                        myObjectItem.animationCountdown += (GAME_SPEED * delta * (myObjectItem.animationRelativeSpeed * OBJECT_ANIMATION_RATIO));
                        // A while loop rather than a single subtraction, so a large delta that
                        // skips more than one full cycle still lands inside 0 to numFrames.
                        while (myObjectItem.animationCountdown >= (myObjectItem.numFrames)) {
                            myObjectItem.animationCountdown -= (myObjectItem.numFrames);
                        }
                        myObjectItem.setAnimationIndex((int) myObjectItem.animationCountdown);
                    } else {
                        // Non-looping case. The countdown runs from 1 toward 0, which at relative
                        // speed 1 and game speed 27 takes about 1 / 8.91 ≈ 0.11 seconds between
                        // random frame picks.
                        myObjectItem.animationCountdown -= (GAME_SPEED * delta * (myObjectItem.animationRelativeSpeed * OBJECT_ANIMATION_RATIO));
                        if (myObjectItem.animationCountdown < 0) {
                            // Resets to 1 instead of adding 1, so any overshoot below zero is
                            // dropped rather than carried into the next interval.
                            myObjectItem.animationCountdown = 1f;
                            r = MathUtils.random(myObjectItem.numFrames);
                            // Only lastMapTileId changes here; setAnimationIndex is not called for
                            // this case.
                            myObjectItem.lastMapTileId = myObjectItem.getId(r);
                        }
                    }
                }
            }
        }

        // Shared counter, e.g. delta 1 at speed 27 adds 27 × 0.15 × 0.33 ≈ 1.34. It wraps modulo 4
        // in the same way as the looping objects.
        animationCountdown = animationCountdown + (delta * GAME_SPEED * (TILE_ANIMATION_RELATIVE_SPEED * OBJECT_ANIMATION_RATIO));
        while (animationCountdown >= NUM_TILE_ANIMATIONS) {
            animationCountdown = animationCountdown - NUM_TILE_ANIMATIONS;
        }
        globalTileAnimationIndex = (int) animationCountdown;
    }

    /**
     * Converts static light-source objects into animated ones. For each non-animated object whose
     * map tile resolves, the tile's short name picks a world-supplied id sequence, which is then
     * randomized. A non-empty result is installed with setMapTileId(..., true). Names that match
     * no pattern give an empty string and are left unchanged.
     */
    public void animateTorches() {
        Log.i(TAG,"animateTorches()");
        for (int i = 0; i < objects.size(); i++) {
            myObjectItem = objects.get(i);
            String myNewID;

            if (!myObjectItem.animated) {
                mt = myObjectItem.getMapTile(library);
                if (mt != null) {
                    Log.i(TAG,"mapTile id=" + mt.id + " " + mt.getShortName() + " type=" + mt.type);

                    // Checks run in a fixed order: campfire, then brazier, then torch or sconce,
                    // then candlestand. A name containing more than one keyword takes the first
                    // branch that matches.
                    if (mt.getShortName().contains("campfire")) {
                        myNewID = library.randomizeSequence(library.getLoadedWorld().campfireIDString,12);
                        // The extinguished campfire replaces the randomized sequence with the
                        // world's fixed out string.
                        if (mt.getShortName().equals("campfire_out")) {
                            myNewID = library.getLoadedWorld().campfireOutIDString;
                        }
                    } else if (mt.getShortName().contains("brazier")) {
                        myNewID = library.randomizeSequence(library.getLoadedWorld().brazierIDString,12);
                        if (mt.getShortName().equals("brazier_out")) {
                            myNewID = library.getLoadedWorld().brazierOutIDString;
                        }
                    } else if (mt.getShortName().contains("torch") || (mt.getShortName().contains("sconce"))) {
                        // "_ground" is tested with endsWith, so "torch_ground_out" misses this
                        // branch and reaches the "_ground_out" test below.
                        if (mt.getShortName().endsWith("_ground")) {
                            myNewID = library.randomizeSequence(library.getLoadedWorld().torchGroundIDString, 7);
                        } else if (mt.getShortName().endsWith("_ground_out")) {
                            myNewID = library.randomizeSequence(library.getLoadedWorld().torchGroundOutIDString, 7);
                        } else if (mt.getShortName().contains("_crystal")) {
                            if (mt.getShortName().contains("_out")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().torchCrystalOutIDString, 7);
                            } else {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().torchCrystalIDString, 7);
                            }
                        } else if (mt.getShortName().endsWith("_n")) {
                            if (mt.getShortName().contains("_out")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().torchOutIDStringN, 13);
                            } else {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().torchIDStringN, 13);
                            }
                        } else if (mt.getShortName().endsWith("_w")) {
                            if (mt.getShortName().contains("_out")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().torchOutIDStringW, 13);
                            } else {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().torchIDStringW, 13);
                            }
                        } else if (mt.getShortName().endsWith("_s")) {
                            if (mt.getShortName().contains("_out")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().torchOutIDStringS, 13);
                            } else {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().torchIDStringS, 13);
                            }
                        } else {
                            // Torches with no recognized suffix fall back to the generic lit or
                            // out strings.
                            if (mt.getShortName().contains("_out")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().torchOutIDString, 13);
                            } else {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().torchIDString, 13);
                            }
                        }
                    } else if (mt.getShortName().contains("candlestand")) {
                        if (mt.getShortName().endsWith("_w")) {
                            // The "10_"/"11_" to "40_"/"41_" tags choose among four candlestand
                            // sets. Only "_w" and "_n" facings have sets, and any other
                            // candlestand gets an empty id.
                            if (mt.getShortName().contains("10_") || mt.getShortName().contains("11_")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().candlestand1StringW, 7);
                            } else if (mt.getShortName().contains("20_") || mt.getShortName().contains("21_")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().candlestand2StringW, 7);
                            } else if (mt.getShortName().contains("30_") || mt.getShortName().contains("31_")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().candlestand3StringW, 7);
                            } else if (mt.getShortName().contains("40_") || mt.getShortName().contains("41_")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().candlestand4StringW, 7);
                            } else {
                                myNewID = "";
                            }
                        } else if (mt.getShortName().endsWith("_n")) {
                            if (mt.getShortName().contains("10_") || mt.getShortName().contains("11_")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().candlestand1StringN, 7);
                            } else if (mt.getShortName().contains("20_") || mt.getShortName().contains("21_")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().candlestand2StringN, 7);
                            } else if (mt.getShortName().contains("30_") || mt.getShortName().contains("31_")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().candlestand3StringN, 7);
                            } else if (mt.getShortName().contains("40_") || mt.getShortName().contains("41_")) {
                                myNewID = library.randomizeSequence(library.getLoadedWorld().candlestand4StringN, 7);
                            } else {
                                myNewID = "";
                            }
                        } else {
                            myNewID = "";
                        }
                    } else {
                        myNewID = "";
                    }

                    // An empty result means no pattern applied, and the object keeps its current
                    // map tile id.
                    if (!myNewID.equals("")) {
                        myObjectItem.setMapTileId(myNewID, true);
                        Log.i(TAG, "    * animated as " + myNewID);
                    }
                }
            }
        }
    }

    /**
     * Recomputes drawInFront for every object whose map tile resolves. Throwable tiles and tiles
     * flagged forceFront always go in front. Otherwise the object goes in front only when
     * characters 1 and 4 of the tile's blocker string (for the object's flip) are both "0" and the
     * tile is not marked drawBack. Objects without a tile keep their current flag.
     */
    public void fixObjectPositions() {
        String myBlocker;

        Log.i(TAG,"fixObjectPositions()");

        for (int i = 0; i < objects.size(); i++) {
            myObjectItem = objects.get(i);
            myObjectItem.getId(0);
            // Uses the library held by ScreenManager, not the one given to setLibrary.
            mt = myObjectItem.getMapTile(ScreenManager.getInstance().getLibrary());
            if (mt != null) {
                myBlocker = mt.getBlocker(myObjectItem.flipX);
                if (mt.type.equals("throwable")) {
                    myObjectItem.drawInFront = true;
                } else if (mt.forceFront) {
                    myObjectItem.drawInFront = true;
                } else if ((myBlocker.substring(1, 2).equals("0")) && (myBlocker.substring(4, 5).equals("0")) && (!mt.drawBack)) {
                    myObjectItem.drawInFront = true;
                } else {
                    myObjectItem.drawInFront = false;
                }
            }
        }
    }

    public int getGlobalTileAnimationIndex() {
        return globalTileAnimationIndex;
    }

    public ArrayList<ObjectItem> getObjects() {
        return objects;
    }

    /**
     * Objects carrying an inventory item, in list order. Containers without an item are excluded.
     */
    public ArrayList<ObjectItem> getObjectsWithItems() {
        ArrayList<ObjectItem> itemList = new ArrayList<>();

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if (myObjectItem.item != null) {
                itemList.add(myObjectItem);
            }
        }
        return itemList;
    }

    /**
     * Objects to render, in list order. An object qualifies if it is a container, gives off light,
     * or sits in no container, and it must also have a non-empty map tile id. Items stored inside
     * a container are therefore hidden unless they are lit.
     */
    public ArrayList<ObjectItem> getDrawnObjects() {
        ArrayList<ObjectItem> objectList = new ArrayList<>();

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.isContainer) || (myObjectItem.lighting > 0) || (myObjectItem.container == null)) {
                if (!myObjectItem.mapTileId.equals("")) {
                    objectList.add(myObjectItem);
                }
            }
        }
        return objectList;
    }

    public ObjectItem getObjectItem(int index) {
        return objects.get(index);
    }

    /**
     * deviceIndex -1 marks a non-device for getDevice. maxHealth -1 is copied into both health
     * fields.
     */
    public String addObject(String mapTileId, int x, int y, Boolean flipX) {
        return addObject(mapTileId, x, y, flipX, -1, -1);
    }

    /**
     * Builds an object from a map tile id and registers it. Its tile type decides container
     * handling. Shrine-like types clear the cell and become containers. Storage-like types join an
     * existing container at the cell, or become one if there is none. If the tile is unknown, the
     * object is still added with default flags.
     */
    public String addObject(String mapTileId, int x, int y, Boolean flipX, int deviceIndex, float maxHealth) {
        String mapTileNum;

        // Ids may carry extra fields after ";". Only the first field is the library key, so "a;b"
        // looks up "a".
        mapTileNum = mapTileId.split(";")[0];
        ObjectItem coi = new ObjectItem(library, mapTileId, x, y, flipX);
        mt = library.getMapTileFromLibrary(mapTileNum);

        if (mt != null) {
            Log.i(TAG,"added object of type " + mt.type);
            // Placing one of these four types first removes and disposes everything already at the
            // cell.
            if ((mt.type.equals("monolith")) || (mt.type.equals("fang")) || (mt.type.equals("ankh")) || (mt.type.equals("sacrifice_shrine"))) {
                for (int i = 0; i < objects.size(); i++) {
                    myObjectItem = objects.get(i);
                    if ((myObjectItem.gridX == x) && (myObjectItem.gridY == y)) {
                        removeObjectItem(myObjectItem, true);
                        // removeObjectItem shifts later objects down by one, so the index is
                        // stepped back to re-examine the slot that now holds the next object.
                        i = i - 1;
                    }
                }

                coi.isContainer = true;
            } else {
                // Also triggers for any tile whose containsItem field is non-empty.
                if ((mt.type.equals("storage")) || (mt.type.equals("bag")) || mt.type.contains("mushrooms") || (!mt.containsItem.equals(""))) {

                    // The first container already at the cell becomes this object's parent.
                    // Otherwise this object becomes the cell's container.
                    myObjectItem = getContainer(x, y);
                    if (myObjectItem == null) {
                        coi.isContainer = true;
                    } else {
                        coi.container = myObjectItem;
                    }
                }
            }

            coi.special = mt.special;
            coi.drawInFront = mt.forceFront;
            coi.specialParam = mt.specialParam;

            // Marks the parent as holding something, so its empty flag matches the new child.
            if (coi.container != null) {
                coi.container.empty = false;
            }

            coi.deviceIndex = deviceIndex;

            coi.maxHealth = maxHealth;
            coi.health = maxHealth;
        }

        // Registered in all three indexes, with the row taken from the y argument.
        objects.add(coi);
        objectsById.put(coi.id,coi);
        ArrayList<ObjectItem> objectsArray = objectsArrayY.get(y);
        if (objectsArray == null) {
            objectsArray = new ArrayList<>();
        }
        objectsArray.add(coi);
        objectsArrayY.put(y,objectsArray);

        return coi.id;
    }

    public void clear() {
        objects.clear();
    }

    /**
     * Registers an already built object in all three indexes, filing it under its current gridY.
     * Its container flags are not touched.
     */
    public void addObject(ObjectItem coi) {
        objects.add(coi);
        objectsById.put(coi.id,coi);
        ArrayList<ObjectItem> objectsArray = objectsArrayY.get(coi.gridY);
        if (objectsArray == null) {
            objectsArray = new ArrayList<>();
        }
        objectsArray.add(coi);
        objectsArrayY.put(coi.gridY,objectsArray);
    }

    /**
     * Wraps an inventory item in an object owned by container. The row comes from whatever gridY
     * the constructor assigns. A non-null container is marked non-empty.
     */
    public String addObject(InventoryItem inventoryItem, ObjectItem container) {
        ObjectItem coi = new ObjectItem(inventoryItem, container);
        objects.add(coi);
        objectsById.put(coi.id,coi);
        ArrayList<ObjectItem> objectsArray = objectsArrayY.get(coi.gridY);
        if (objectsArray == null) {
            objectsArray = new ArrayList<>();
        }
        objectsArray.add(coi);
        objectsArrayY.put(coi.gridY,objectsArray);
        if (container != null) {
            container.empty = false;
        }

        return coi.id;
    }

    public int size() {
        return objects.size();
    }

    public String addInventoryItemFromLibrary(String itemType, int x, int y) {
        // Default content level 2, which the overload below turns into adjusted level 1 and a
        // price limit of 400.
        return addInventoryItemFromLibrary(itemType, x, y,2);
    }

    /**
     * Resolves itemType to an inventory item and places it at a cell, returning the new object's
     * id or "" when nothing was found. Lookups run weapon, armor, item and then category. "SHINY"
     * and "METALARMOR" instead draw a random item or armor scaled by gameContentLevel. The item
     * joins an existing container at the cell, or else becomes a container object itself.
     */
    public String addInventoryItemFromLibrary(String itemType, int x, int y, int gameContentLevel) {
        InventoryItem invItem;
        Weapon tempWeapon;
        Armor tempArmor;
        Item tempItem;
        ArrayList<Item> tempItemList;

        invItem = null;
        tempWeapon = library.getWeaponFromLibrary(itemType);
        if (tempWeapon != null) {
            invItem = new InventoryItem(tempWeapon);
        } else {
            tempArmor = library.getArmorFromLibrary(itemType);
            if (tempArmor != null) {
                invItem = new InventoryItem(tempArmor);
            } else {
                tempItem = library.getItemFromLibrary(itemType);
                if (tempItem != null) {
                    invItem = new InventoryItem(tempItem);
                }
            }
        }

        if (invItem == null) {
            tempItem = library.getItemFromLibraryByCategory(itemType);
            if (tempItem != null) {
                invItem = new InventoryItem(tempItem);
            }
        }

        // Halves and clamps to 1 to 6. Content level 2 gives 1, 5 gives 2 (2.5 truncated), and 15
        // gives 7, which is clamped to 6.
        int gameAdjustedLevel = (int) (gameContentLevel / 2f);
        if (gameAdjustedLevel < 1) {
            gameAdjustedLevel = 1;
        }
        if (gameAdjustedLevel > 6) {
            gameAdjustedLevel = 6;
        }
        // Content level 2 gives 400. The METALARMOR branch passes three times this, 1200.
        int maxLimit = gameContentLevel * 200;

        // The random draw overrides any earlier lookup result only when it finds an item;
        // otherwise invItem keeps what the named lookups produced.
        if (itemType.equals("SHINY")) {
            String[] shinies = "CRYSTAL;GEM;IDOL;ORE;JEWELRY;RUNESTONE;TOOL".split(";");
            // MathUtils.random(6) includes both ends, so each of the seven names can be chosen.
            Item.itemTypes shinyItemType = Item.itemTypes.valueOf(shinies[MathUtils.random(shinies.length-1)]);

            tempItemList = library.getItems(shinyItemType, gameAdjustedLevel, "", false);
            tempItem = library.getRandomItem(tempItemList);
            if (tempItem != null) {
                invItem = new InventoryItem(tempItem);
            }
        } else if (itemType.equals("METALARMOR")) {
            int loopCount = 5;
            tempArmor = null;
            // Up to five attempts. Armor outside the plate, chain, banded and scale types is
            // discarded and retried, and if all five fail no armor is produced.
            while ((tempArmor == null) && (loopCount > 0)) {
                tempArmor = library.generateRandomArmor(gameAdjustedLevel * 5, true, null, null, "", maxLimit*3);
                if (tempArmor != null) {
                    if ((tempArmor.armorType != Armor.armorTypes.PLATE) && (tempArmor.armorType != Armor.armorTypes.CHAIN) && (tempArmor.armorType != Armor.armorTypes.BANDED) && (tempArmor.armorType != Armor.armorTypes.SCALE)) {
                        tempArmor = null;
                    }
                }
                loopCount = loopCount - 1;
            }
            if (tempArmor != null) {
                Palette.ColorSet colorSet;

                // The thumbnails are generated with the armor's own colour sets before it is
                // wrapped. Torso armor also gets the alternate thumbnail.
                colorSet = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(tempArmor.colorBaseSet, tempArmor.colorDarkSet, tempArmor.colorLightSet, tempArmor.colorBaseID, tempArmor.colorDarkID, tempArmor.colorLightID);
                tempArmor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
                if (tempArmor.armorAreaType == Armor.armorAreaTypes.TORSO) {
                    tempArmor.generateThumbnailAlt(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
                }
                tempArmor.loot = true;
                invItem = new InventoryItem(tempArmor);
            }
        }
        if (invItem == null) {
            return "";
        }

        Log.i(TAG,"adding inventory item from library: " + invItem.getName() + " (" + invItem.uniqueId + ")");

        // A child of an existing container goes into the list and the id index but is not filed
        // under a row.
        ObjectItem container = getContainer(x, y);
        if (container != null) {
            ObjectItem coi = new ObjectItem(invItem, container);
            objects.add(coi);
            objectsById.put(coi.id,coi);
            container.empty = false;
            return coi.id;
        } else {
            // With no container at the cell, the item's object itself acts as the container and is
            // marked as holding something.
            ObjectItem coi = new ObjectItem(invItem, x, y, false);
            coi.isContainer = true;
            coi.empty = false;
            objects.add(coi);
            objectsById.put(coi.id,coi);
            ArrayList<ObjectItem> objectsArray = objectsArrayY.get(y);
            if (objectsArray == null) {
                objectsArray = new ArrayList<>();
            }
            objectsArray.add(coi);
            objectsArrayY.put(y,objectsArray);

            return coi.id;
        }
    }

    public String addInventoryItem(InventoryItem invItem, int x, int y) {
        return addInventoryItem(invItem, x, y, false);
    }

    /**
     * Places an inventory item at a cell and returns an id. A torch weapon that the player did not
     * drop is shown as a lit ground torch object, which then holds the torch item. Otherwise the
     * item joins the first container at the cell, or a new random closed loot bag is created for
     * it. With an existing container the item object's id is returned; with a new container, the
     * container's id.
     */
    public String addInventoryItem(InventoryItem invItem, int x, int y, Boolean loadedByPlayer) {
        if ((!loadedByPlayer) && (invItem.getItemType() == Item.itemTypes.WEAPON) && (invItem.weapon.weaponType == Weapon.weaponTypes.TORCH)) {
            String myNewID;

            myNewID = library.randomizeSequence(library.getLoadedWorld().torchGroundIDString,7);

            if (!myNewID.equals("")) {
                // The torch object is created through addObject and then forced to be a non-empty
                // container.
                String newId = addObject(myNewID, x, y, false);
                ObjectItem tmpObjectItem = getObjectItem(newId);
                tmpObjectItem.isContainer = true;
                tmpObjectItem.empty = false;
                // Recursing with loadedByPlayer true skips this branch, so the recursion ends
                // after one level. getContainer then returns the first container at the cell,
                // which is this new torch unless an earlier container is listed there.
                addInventoryItem(invItem, x, y, true);
                return newId;
            }
        }

        ObjectItem container = getContainer(x, y);
        if (container != null) {
            ObjectItem coi = new ObjectItem(invItem, container);
            Log.i(TAG,"found existing container at spot " + x + ", " + y + ": " + coi.getMapTileName(library));
            container.empty = false;
            objects.add(coi);
            objectsById.put(coi.id,coi);
            ArrayList<ObjectItem> objectsArray = objectsArrayY.get(y);
            if (objectsArray == null) {
                objectsArray = new ArrayList<>();
            }
            objectsArray.add(coi);
            objectsArrayY.put(y,objectsArray);

            return coi.id;
        } else {
            Log.i(TAG,"no existing container found in spot " + x + ", " + y);

            // The bag starts with a null item and receives its tile id from the random bag choice
            // below.
            ObjectItem containerItem = new ObjectItem(null, x, y, false);
            containerItem.isContainer = true;

            // Asks the library for bag tiles tagged closed and loot, then picks one id at random
            // from the returned choices.
            String mapTileChoices = library.getMapTileIdChoices("", "", "bag", "", "", "closed", "loot", false);
            containerItem.setMapTileId("" + library.getRandomChoiceInt(mapTileChoices), false);

            containerItem.empty = false;
            objects.add(containerItem);
            objectsById.put(containerItem.id,containerItem);
            ArrayList<ObjectItem> objectsArray = objectsArrayY.get(y);
            if (objectsArray == null) {
                objectsArray = new ArrayList<>();
            }
            objectsArray.add(containerItem);

            ObjectItem coi = new ObjectItem(invItem, containerItem);
            objects.add(coi);
            objectsById.put(coi.id,coi);
            // Both the bag and its item are filed in the same row list, which is stored once
            // afterwards.
            objectsArray.add(coi);
            objectsArrayY.put(y,objectsArray);
            return containerItem.id;
        }
    }

    /**
     * Linear scan; the first container at the cell in list order wins. Returns null when the cell
     * has none.
     */
    public ObjectItem getContainer(int x, int y) {
        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.gridX == x) && (myObjectItem.gridY == y) && (myObjectItem.isContainer)) {
                return myObjectItem;
            }
        }
        return null;
    }

    public ArrayList<ObjectItem> getContainers() {
        ArrayList<ObjectItem> containers = new ArrayList<>();

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if (myObjectItem.isContainer) {
                containers.add(myObjectItem);
            }
        }

        return containers;
    }

    public ObjectItem getRandomContainer() {
        ArrayList<ObjectItem> containers = getContainers();
        if (containers.size() == 0) {
            return null;
        } else {
            // MathUtils.random includes its upper bound, so size - 1 selects any index from 0 to
            // size - 1.
            return containers.get(MathUtils.random(containers.size()-1));
        }
    }

    /**
     * Picks a random container within a square window. For x = 10 and distance 2, gridX 8 to 12
     * inclusive qualifies, and gridY is tested the same way. Distance 0 means the exact cell only.
     * Returns null when no container falls in the window.
     */
    public ObjectItem getRandomContainerNearSpot(int x, int y, int distance) {
        ArrayList<ObjectItem> containers = getContainers();
        ArrayList<ObjectItem> closeContainers;

        if (containers.size() == 0) {
            return null;
        } else {
            closeContainers = new ArrayList<>();
            for (int i=0; i<containers.size(); i++) {
                if ((containers.get(i).gridX >= x - distance) && (containers.get(i).gridX <= x + distance)) {
                    if ((containers.get(i).gridY >= y - distance) && (containers.get(i).gridY <= y + distance)) {
                        closeContainers.add(containers.get(i));
                    }
                }
            }

            if (closeContainers.size() == 0) {
                return null;
            } else {
                return closeContainers.get(MathUtils.random(closeContainers.size() - 1));
            }
        }
    }


    /**
     * Objects whose special field is non-empty, in list order.
     */
    public ArrayList<ObjectItem> getSpecialObjects() {
        ArrayList<ObjectItem> objectList = new ArrayList<>();

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if (!myObjectItem.special.equals("")) {
                objectList.add(myObjectItem);
            }
        }

        return objectList;
    }

    /**
     * First object at the cell whose map tile type is "fence_gate", or null.
     */
    public ObjectItem getGate(int x, int y) {
        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.gridX == x) && (myObjectItem.gridY == y)) {
                mt = myObjectItem.getMapTile(library);
                if (mt != null) {
                    if (mt.type.equals("fence_gate")) {
                        return myObjectItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * First object at the cell whose deviceIndex is not -1. The 4-argument addObject stores -1, so
     * objects placed that way are never returned.
     */
    public ObjectItem getDevice(int x, int y) {
        ArrayList<ObjectItem> items;

        items = getObjects(x,y);
        for (int i = 0; i< items.size(); i++) {
            if (items.get(i).deviceIndex != -1) {
                return items.get(i);
            }
        }

        return null;
    }

    /**
     * Every object at the cell, in list order, including containers and the items inside them.
     */
    public ArrayList<ObjectItem> getObjectItems(int x, int y) {
        ArrayList<ObjectItem> foundItems = new ArrayList<>();

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.gridX == x) && (myObjectItem.gridY == y)) {
                foundItems.add(myObjectItem);
            }
        }
        return foundItems;
    }

    public Boolean hasMyDisarmedObject(CharacterRenderer characterRenderer, int gridX, int gridY) {
        return getMyDisarmedObject(characterRenderer,gridX,gridY) != null;
    }

    /**
     * Finds an item object at the cell whose disarmedUID equals the string form of the character's
     * id. The first such object in list order is returned.
     */
    public ObjectItem getMyDisarmedObject(CharacterRenderer characterRenderer, int gridX, int gridY) {
        ArrayList<ObjectItem> foundItems = new ArrayList<>();

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.gridX == gridX) && (myObjectItem.gridY == gridY)) {
                if ((myObjectItem.item != null) && (myObjectItem.item.disarmedUID.equals(characterRenderer.getId().toString()))) {
                    return myObjectItem;
                }
            }
        }
        return null;
    }

    /**
     * True once any object at the cell has a resolvable map tile flagged as burning. Objects with
     * an empty tile id are skipped before lookup.
     */
    public Boolean hasBurnableObject(int gridX, int gridY) {
        ArrayList<ObjectItem> foundItems = new ArrayList<>();

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.gridX == gridX) && (myObjectItem.gridY == gridY)) {
                if (!myObjectItem.mapTileId.equals("")) {
                    MapTile mapTile = myObjectItem.getMapTile(library);
                    if (mapTile != null) {
                        if (mapTile.burns) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as hasBurnableObject, but it tests the breakable flag instead.
     */
    public Boolean hasBreakableObject(int gridX, int gridY) {
        ArrayList<ObjectItem> foundItems = new ArrayList<>();

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.gridX == gridX) && (myObjectItem.gridY == gridY)) {
                if (!myObjectItem.mapTileId.equals("")) {
                    MapTile mapTile = myObjectItem.getMapTile(library);
                    if (mapTile != null) {
                        if (mapTile.breakable) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first object at the cell whose tile type equals type. It takes the library key
     * from the first ";" field of the tile id directly, rather than through getMapTile.
     */
    public ObjectItem getObjectItemByType(int gridX, int gridY, String type) {
        ArrayList<ObjectItem> foundItems = new ArrayList<>();
        MapTile mapTile;

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.gridX == gridX) && (myObjectItem.gridY == gridY)) {
                if (!myObjectItem.mapTileId.equals("")) {
                    String[] mapTileItems;
                    mapTileItems = myObjectItem.mapTileId.split(";");
                    mapTile = library.getMapTileFromLibrary(mapTileItems[0]);
                    if (mapTile != null) {
                        if (mapTile.type.equals(type)) {
                            return myObjectItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    public ArrayList<ObjectItem> getObjects(int x, int y) {
        ArrayList<ObjectItem> items = new ArrayList<>();

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.gridX == x) && (myObjectItem.gridY == y)) {
                items.add(myObjectItem);
            }
        }
        return items;
    }

    /**
     * Matches by reference. Passing null returns every object that has no container, including all
     * top-level containers.
     */
    public ArrayList<ObjectItem> getContainerItems(ObjectItem container) {
        ArrayList<ObjectItem> items = new ArrayList<>();

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if (myObjectItem.container == container) {
                items.add(myObjectItem);
            }
        }
        return items;
    }

    /**
     * Like getContainerItems, but it also requires an inventory item, so nested tile objects
     * without an item are left out.
     */
    public ArrayList<ObjectItem> getContainerOnlyItems(ObjectItem container) {
        ArrayList<ObjectItem> items = new ArrayList<>();

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.container == container) && (myObjectItem.item != null)) {
                items.add(myObjectItem);
            }
        }
        return items;
    }

    /**
     * Items in the container with repeats collapsed. Armor and weapons are always listed one by
     * one. Other items are dropped when an earlier listed object has the same non-empty library
     * id, so two identical potions give one entry and two identical swords give two.
     */
    public ArrayList<ObjectItem> getUniqueContainerItems(ObjectItem container) {
        ArrayList<ObjectItem> items = new ArrayList<>();
        String itemName;
        Boolean dupFound;

        Log.i(TAG,"container id=" + container.id);
        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.container == container) && (myObjectItem.item != null)) {
                itemName = myObjectItem.item.getName();
                dupFound = false;

                if ((myObjectItem.item.getItemType() == Item.itemTypes.ARMOR) || (myObjectItem.item.getItemType() == Item.itemTypes.WEAPON)) {
                    dupFound = false;
                } else {
                    for (ObjectItem objectItem : items) {
                        if ((objectItem.getLibraryId().equals(myObjectItem.getLibraryId())) && (!myObjectItem.getLibraryId().equals(""))) {
                            dupFound = true;
                        }
                    }
                }
                if (!dupFound) {
                    items.add(myObjectItem);
                }
            }
        }
        return items;
    }

    /**
     * Loose items at a cell (container objects excluded), with the same deduplication as
     * getUniqueContainerItems. Torches, though weapons, are collapsed by library id like ordinary
     * items.
     */
    public ArrayList<ObjectItem> getUniqueItemsAtSpot(int gridX, int gridY) {
        ArrayList<ObjectItem> items = new ArrayList<>();
        String itemName;
        Boolean dupFound;

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((!myObjectItem.isContainer) && (myObjectItem.gridX == gridX) && (myObjectItem.gridY == gridY) && (myObjectItem.item != null)) {
                itemName = myObjectItem.item.getName();
                dupFound = false;

                if (((myObjectItem.item.getItemType() == Item.itemTypes.ARMOR) || (myObjectItem.item.getItemType() == Item.itemTypes.WEAPON)) && (!myObjectItem.item.isTorch())) {
                    dupFound = false;
                } else {
                    for (ObjectItem objectItem : items) {
                        if ((objectItem.getLibraryId().equals(myObjectItem.getLibraryId())) && (!myObjectItem.getLibraryId().equals(""))) {
                            dupFound = true;
                        }
                    }
                }
                if (!dupFound) {
                    items.add(myObjectItem);
                }
            }
        }
        return items;
    }

    /**
     * Counts the container's items with a given non-empty library id. Armor and weapons are
     * counted only when they are torches, so the result pairs with the collapsed entries from the
     * unique listings.
     */
    public int countContainerItemInstances(ObjectItem container, String libId) {
        int counter = 0;

        for (int i=0; i<objects.size();i++) {
            myObjectItem = objects.get(i);
            if ((myObjectItem.container == container) && (myObjectItem.getLibraryId().equals(libId)) && (!myObjectItem.getLibraryId().equals("")) && (myObjectItem.item != null)) {
                if (((myObjectItem.item.armor == null) && (myObjectItem.item.weapon == null)) || (myObjectItem.item.isTorch())) {
                    counter = counter + 1;
                }
            }
        }
        return counter;
    }

    /**
     * Constant-time lookup through the id index. Returns null for an unknown id.
     */
    public ObjectItem getObjectItem(String id) {
        return objectsById.get(id);
    }

    /**
     * Matches the inventory item's own id, not the object id used by getObjectItem(String).
     */
    public ObjectItem getObjectItemById(String itemId) {
        for (ObjectItem objectItem : objects) {
            if (objectItem.item != null) {
                if (objectItem.item.getId().equals(itemId)) {
                    return objectItem;
                }
            }
        }
        return null;
    }

    /**
     * Matches the inventory item's uniqueId field, which is a different key from both getId() and
     * the object id.
     */
    public ObjectItem getObjectItemFromInventoryId(String inventoryId) {
        for (int i=0; i<objects.size(); i++) {
            myObjectItem = objects.get(i);
            if (myObjectItem.item != null) {
                if (myObjectItem.item.uniqueId.equals(inventoryId)) {
                    return myObjectItem;
                }
            }
        }
        return null;
    }

    /**
     * If several objects share the id, the scan keeps the last match, so only that one is removed.
     * The item is disposed only when disposeItem is true.
     */
    public void removeObjectItem(String id, Boolean disposeItem) {
        int index = -1;

        for (int i=0; i<objects.size(); i++) {
            if (objects.get(i).id.equals(id)) {
                index = i;
            }
        }

        if (index != -1) {
            if (objects.get(index).item != null) {
                if (disposeItem) {
                    objects.get(index).item.dispose();
                }
            }
            forget(objects.remove(index));
        }
    }

    /**
     * Removes every object at the cell. Each pass rescans the list and removes the last match, and
     * the loop ends after a pass that finds none. Cost grows with objects × matches.
     */
    public void removeObjectItems(int gridX, int gridY, Boolean disposeItem) {
        int index = 0;

        while (index != -1) {
            index = -1;
            for (int i = 0; i < objects.size(); i++) {
                if ((objects.get(i).gridY == gridY) && (objects.get(i).gridX == gridX)) {
                    index = i;
                }
            }

            if (index != -1) {
                if (objects.get(index).item != null) {
                    if (disposeItem) {
                        objects.get(index).item.dispose();
                    }
                }
                forget(objects.remove(index));
            }
        }
    }

    /**
     * Removes by identity from the ordered list and from the id and row indexes. The item is
     * disposed only when asked.
     */
    public void removeObjectItem(ObjectItem objectItem, Boolean disposeItem) {
        if (objectItem.item != null) {
            if (disposeItem) {
                objectItem.item.dispose();
            }
        }
        objects.remove(objectItem);
        forget(objectItem);
    }

    /**
     * Drops a removed object from the id index and from every row list, since an object that
     * moved after it was added is still listed under the row it was added in.
     */
    private void forget(ObjectItem objectItem) {
        objectsById.remove(objectItem.id);
        for (ArrayList<ObjectItem> row : objectsArrayY.values()) {
            row.remove(objectItem);
        }
    }

    public void ageInventory() {
        for (ObjectItem objectItem : objects) {
            if (objectItem.item != null) {
                objectItem.item.ageIt();
            }
        }
    }

    /**
     * Counts item objects of the given type anywhere in the list, with or without a container.
     * ageMonths -1 disables the age test. Otherwise an item counts only if its age is known (not
     * -1) and at most ageMonths. For example, a limit of 3 accepts age 2 but rejects ages 5 and
     * -1.
     */
    public int countInventoryCompleteByItemType(Item.itemTypes itemType, int ageMonths) {
        int count = 0;

        for (ObjectItem objectItem : objects) {
            if ((objectItem.item != null) && (objectItem.item.getItemType() == itemType)) {
                if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                    count = count + 1;
                }
            }
        }

        return count;
    }

    /**
     * Removes items matching the same filter as the count method, in list order, stopping after
     * maxCount (-1 for no limit). The inventory items are not disposed. Returns how many were
     * removed.
     */
    public int removeInventoryCompleteByItemType(Item.itemTypes itemType, int ageMonths, int maxCount) {
        int count = 0;

        // iterate over a copy so items can be removed from the list
        for (ObjectItem objectItem : new ArrayList<>(objects)) {
            if ((objectItem.item != null) && (objectItem.item.getItemType() == itemType)) {
                if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                    if ((maxCount == -1) || (count < maxCount)) {
                        count = count + 1;
                        removeObjectItem(objectItem, false);
                    }
                }
            }
        }

        return count;
    }

    /**
     * Returns the objects that the count method above would count, using the same type and age
     * filter.
     */
    public ArrayList<ObjectItem> getInventoryCompleteByItemType(Item.itemTypes itemType, int ageMonths) {
        ArrayList<ObjectItem> objectItems = new ArrayList<>();

        for (ObjectItem objectItem : objects) {
            if ((objectItem.item != null) && (objectItem.item.getItemType() == itemType)) {
                if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                    objectItems.add(objectItem);
                }
            }
        }

        return objectItems;
    }

    /**
     * Matches on the primary object's generic description with the same age rule. An empty
     * description returns 0 at once, before any item is examined.
     */
    public int countInventoryCompleteByGenericDescription(String description, int ageMonths) {
        int count = 0;

        if (description.equals("")) {
            return 0;
        }

        for (ObjectItem objectItem : objects) {
            if ((objectItem.item != null) && (objectItem.item.getPrimaryObject().getGenericDescription().equals(description))) {
                if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                    count = count + 1;
                }
            }
        }

        return count;
    }

    /**
     * Removes items matching the generic-description filter, up to maxCount (-1 for no limit),
     * without disposing them. An empty description removes nothing.
     */
    public int removeInventoryCompleteByGenericDescription(String description, int ageMonths, int maxCount) {
        int count = 0;

        if (description.equals("")) {
            return 0;
        }

        // iterate over a copy so items can be removed from the list
        for (ObjectItem objectItem : new ArrayList<>(objects)) {
            if ((objectItem.item != null) && (objectItem.item.getPrimaryObject().getGenericDescription().equals(description))) {
                if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                    if ((maxCount == -1) || (count < maxCount)) {
                        count = count + 1;
                        removeObjectItem(objectItem, false);
                    }
                }
            }
        }

        return count;
    }

    /**
     * Returns the objects the generic-description count would count. An empty description returns
     * an empty list.
     */
    public ArrayList<ObjectItem> getInventoryCompleteByGenericDescription(String description, int ageMonths) {
        ArrayList<ObjectItem> objectItems = new ArrayList<>();

        if (description.equals("")) {
            return objectItems;
        }

        for (ObjectItem objectItem : objects) {
            if ((objectItem.item != null) && (objectItem.item.getPrimaryObject().getGenericDescription().equals(description))) {
                if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                    objectItems.add(objectItem);
                }
            }
        }

        return objectItems;
    }

    /**
     * Counts non-torch items whose primary-object price lies within the bounds, where -1 turns a
     * bound off. For example, max 100 and min 10 accept a price of 50 but reject 5. The age rule
     * matches the other filters.
     */
    public int countInventoryCompleteByValue(int maxPrice, int minPrice, int ageMonths) {
        int count = 0;

        for (ObjectItem objectItem : objects) {
            if (objectItem.item != null) {
                if ((objectItem.item.getPrimaryObject().getPrice() <= maxPrice) || (maxPrice == -1)) {
                    if ((objectItem.item.getPrimaryObject().getPrice() >= minPrice) || (minPrice == -1)) {
                        if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                            if (!objectItem.item.isTorch()) {
                                count = count + 1;
                            }
                        }
                    }
                }
            }
        }

        return count;
    }

    /**
     * Removes items matching the price filter, up to maxCount (-1 for no limit), without disposing
     * them. Torches are never removed here.
     */
    public int removeInventoryCompleteByValue(int maxPrice, int minPrice, int ageMonths, int maxCount) {
        int count = 0;

        // iterate over a copy so items can be removed from the list
        for (ObjectItem objectItem : new ArrayList<>(objects)) {
            if (objectItem.item != null) {
                if ((objectItem.item.getPrimaryObject().getPrice() <= maxPrice) || (maxPrice == -1)) {
                    if ((objectItem.item.getPrimaryObject().getPrice() >= minPrice) || (minPrice == -1)) {
                        if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                            if (!objectItem.item.isTorch()) {
                                if ((maxCount == -1) || (count < maxCount)) {
                                    count = count + 1;
                                    removeObjectItem(objectItem, false);
                                }
                            }
                        }
                    }
                }
            }
        }

        return count;
    }

    /**
     * Returns the objects the price count would count, torches excluded.
     */
    public ArrayList<ObjectItem> getInventoryCompleteByValue(int maxPrice, int minPrice, int ageMonths) {
        ArrayList<ObjectItem> objectItems = new ArrayList<>();

        for (ObjectItem objectItem : objects) {
            if (objectItem.item != null) {
                if ((objectItem.item.getPrimaryObject().getPrice() <= maxPrice) || (maxPrice == -1)) {
                    if ((objectItem.item.getPrimaryObject().getPrice() >= minPrice) || (minPrice == -1)) {
                        if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                            if (!objectItem.item.isTorch()) {
                                objectItems.add(objectItem);
                            }
                        }
                    }
                }
            }
        }

        return objectItems;
    }

    /**
     * Compares the inventory item's library id, while the container helpers above compare
     * ObjectItem.getLibraryId(). The age rule matches the other filters.
     */
    public int countInventoryCompleteByLibraryId(String libId, int ageMonths) {
        int count = 0;

        for (ObjectItem objectItem : objects) {
            if ((objectItem.item != null) && (objectItem.item.getLibraryId().equals(libId))) {
                if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                    count = count + 1;
                }
            }
        }

        return count;
    }

    /**
     * Removes items with this library id up to maxCount (-1 for no limit), in list order, without
     * disposing them.
     */
    public int removeInventoryCompleteByLibraryId(String libId, int ageMonths, int maxCount) {
        int count = 0;

        // iterate over a copy so items can be removed from the list
        for (ObjectItem objectItem : new ArrayList<>(objects)) {
            if ((objectItem.item != null) && (objectItem.item.getLibraryId().equals(libId))) {
                if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                    if ((maxCount == -1) || (count < maxCount)) {
                        count = count + 1;
                        removeObjectItem(objectItem, false);
                    }
                }
            }
        }

        return count;
    }

    /**
     * Returns the objects the library-id count would count, in list order.
     */
    public ArrayList<ObjectItem> getInventoryCompleteByLibraryId(String libId, int ageMonths) {
        ArrayList<ObjectItem> objectItems = new ArrayList<>();

        for (ObjectItem objectItem : objects) {
            if ((objectItem.item != null) && (objectItem.item.getLibraryId().equals(libId))) {
                if ((ageMonths == -1) || ((objectItem.item.getAgeMonths() <= ageMonths) && (objectItem.item.getAgeMonths() != -1))) {
                    objectItems.add(objectItem);
                }
            }
        }

        return objectItems;
    }
}
