package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Combat screen state: the battlefield lists, the HUD textures, the radar and the on-screen
 * performance diagnostics. Boolean fields are unboxed in if tests, so each must be set before it
 * is read or a NullPointerException is thrown.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    private int dayMinutes;									// game time is measured in minutes

    private RadarDrawer radar;

    private int maxNumSprites;								// records the maximum number of sprites drawn in one batch, to help track performance
    private float inverse60;								// inverse of 60 - multiplied instead of dividing

    private long lastTimeInstance;							// these variables are all just for performance tracking
    private long lastJavaHeap;
    private String memoryString;
    private String fpsString;
    private String cameraString;
    private String numSpritesString;
    private String lastTimeDisplay;

    private BitmapFont logFont;								// font used in FPS counter etc

    public OrthographicCamera camera;

    private TextureRegion topPanelTexture;					// textures used in standard HUD displays
    private TextureRegion leftPanelTexture;
    private TextureRegion btnOKTexture;

    private TiledMapTileLayer mapLayerGround;				// ground layer whose size bounds the map display

    private ObjectList objects;							// the list of all objects on the battlefield that the player can interact with
    private ActiveEffectsList activeEffects;			// list of all current effects on the battlefield
    TooltipItemList tooltipList;									// list of all tooltips currently displayed on the screen
    Boolean usingTooltip;									// quick reference to know if anything is using the tooltip system at the moment

    private ArrayList<CharacterRenderer> orderedCharacterList;		// ordered list of characters in the battle

    private CharacterList characters;					// list of all characters in combat

    private float uiScale;										// display UI scaling factor
    private GridSelectionStack selectionStack;			// the main grid stack
    private float myWindowHeight;					// the base screen height for the current display
    private float myWindowWidth;						// the base screen width for the current display
    private float mapViewX;									// co-ordinates to centre the map at
    private float mapViewY;

    private float hudHeight;
    private float hudWidth;

    private SpriteBatch batch;

    private Boolean btnReturnEnabled;					// whether the return button is enabled

    private CharacterRenderer currentCharacter;					// convenience reference used by the on-screen diagnostics

    Library library;									// make the library available to all parts of the activity to make it easier to do lookups etc

    private float radarTimerCountdown;					// used to control how often radar is updated
    /**
     * Picks which interval is set next and is passed to the radar's display toggle before being
     * flipped, so the two always alternate.
     */
    private Boolean radarTimerDelay;

    private Boolean hasCrystal;							// whether the player holds a required crystal

    /**
     * Moves a dead or downed character's belongings to the floor of its grid cell. In deep water
     * or lava the items are taken away but nothing is placed.
     */
    private void dropAllStuff(CharacterRenderer item) {
        Log.i("CombatActivity", "dropAllStuff("+item.stats.getCharacterName()+")");
        Weapon primaryWeapon;					// convenience reference for the drop code below

        Weapon secondaryWeapon;					// convenience reference for the drop code below

        Weapon shield;							// convenience reference for the drop code below

        Boolean itemsLost=false;					// set when the character is in deep water or lava, so nothing is dropped

        Boolean hasLoot=false;					// used to decide if a loot container should be made

        int i=0;
        boolean isDeepWater = selectionStack.isCellDeepWater((int) item.getGridX() , (int) item.getGridY());  // can't drop anything with deep water

        if (isDeepWater) {
            itemsLost=true;
            library.playSound("splash");
            }

        // Checked separately from deep water, so a cell that is both plays both sounds; either one
        // alone marks the items as lost.
        if (selectionStack.isCellLava((int) item.getGridX() , (int) item.getGridY())) {		// can't drop anything in lava
            itemsLost=true;
            library.playSound("flames");
            }

        if (item.isPlayerControlled()) {			// for the player need to scan through all inventory slots, first want to check there is something to drop

            // A bag is added only when the cell has no container yet, so several drops on one cell
            // share a single container.
            if (objects.getContainer( (int)item.getGridX() , (int) item.getGridY()) == null) {
                if (!itemsLost) {														// skip if lava or deep water present
                    String treasureContainer = ScreenManager.getInstance().getLibrary().getMapTileIdChoices("","","bag","","","","",false );  // choose a bag sprite
                    treasureContainer = ScreenManager.getInstance().getLibrary().getRandomChoice(treasureContainer);								   // resolve to a single choice
                    objects.addObject(treasureContainer, (int)item.getGridX() , (int) item.getGridY(), false);			   						 // add the bag to the level
                    }
                }

            // Every item is removed even when lost in a hazard; it only reaches the floor if
            // itemsLost is false.
            for (InventoryItem inventoryPos : item.getInventoryComplete()) {
            item.removeFromInventory(inventoryPos.uniqueId , true);				// remove the object
            if (!itemsLost) objects.addInventoryItem(inventoryPos,(int)item.getGridX() , (int) item.getGridY());				// add it to the floor
                }

            // Recomputed after the drop because the crystals may just have left the player's
            // inventory.
            hasCrystal = ( checkForCrystals() && (!library.crystalNotAllowed) );		// check to see if the player has any of the required crystals
            checkForQuestSpecialItems();
            }

        else {

            primaryWeapon = item.getWeapon("primary_weapon") ;
            secondaryWeapon = item.getWeapon("secondary_weapon") ;
            shield = item.getWeapon("shield") ;

            // Any one of these conditions is enough to need a container: loot to spawn, a
            // detachable weapon or shield, or a non-empty inventory.
            if (!item.stats.dropLoot.equals("")) hasLoot=true;
            if ((primaryWeapon!=null) && (!primaryWeapon.nonDetachable)) hasLoot=true;	// do not drop weapon that is permanently attached
            if ((secondaryWeapon!=null) && (!secondaryWeapon.nonDetachable)) hasLoot=true;
            if ((shield!=null) && (!shield.nonDetachable)) hasLoot=true;
            if (item.getInventory().size()>0) hasLoot=true;				// check if the inventory contains anything, because we want to make a sack to drop on the corpse

            if (hasLoot && !itemsLost) {									// will not drop containers for this creature if lava or deep water
                if (objects.getContainer( (int)item.getGridX() , (int) item.getGridY()) == null) {
                    String treasureContainer = ScreenManager.getInstance().getLibrary().getLootBagId() ;
                    objects.addObject(treasureContainer, (int)item.getGridX() , (int) item.getGridY(), false);
                    }
                }

            // Permanently attached weapons are never dropped. When itemsLost is true the weapon is
            // logged but left in the inventory.
            if ((primaryWeapon!=null) && (!primaryWeapon.nonDetachable))  {									// drop the primary weapon for humanoids
                InventoryItem droppedItem = new InventoryItem(primaryWeapon);		// convert the existing inventory object
                Log.i("CombatActivity", "dropping primary_weapon " + droppedItem.getName());

                if (!itemsLost) {

                    Palette.ColorSet paletteSet = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(primaryWeapon.colorBaseSet,primaryWeapon.colorDarkSet,primaryWeapon.colorLightSet,
                            primaryWeapon.colorBaseID,primaryWeapon.colorDarkID,primaryWeapon.colorLightID);

                    // The thumbnail is rebuilt from the weapon's own colour sets so the floor icon
                    // matches how it was drawn on the character.
                    primaryWeapon.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader() , paletteSet);	// create a new thumbnail

                    droppedItem.getPrimaryObject().loot = true;													// set the loot flag
                    objects.addInventoryItem(droppedItem, (int) item.getGridX() , (int) item.getGridY()) ;		// add it to the floor

                    item.removeFromInventory(droppedItem, false);					// and finally remove it from the inventory

                    }
                }

           if ((secondaryWeapon!=null) && (!secondaryWeapon.nonDetachable)) {									// drop the secondary weapon for humanoids
                InventoryItem droppedItem = new InventoryItem(secondaryWeapon);		// convert the existing inventory object
                Log.i("CombatActivity", "dropping secondary_weapon "+droppedItem.getName());

                if (!itemsLost) {
                    Palette.ColorSet paletteSet = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(secondaryWeapon.colorBaseSet,secondaryWeapon.colorDarkSet,secondaryWeapon.colorLightSet,
                            secondaryWeapon.colorBaseID,secondaryWeapon.colorDarkID,secondaryWeapon.colorLightID);

                    secondaryWeapon.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader() , paletteSet);	// create a new thumbnail
                    droppedItem.getPrimaryObject().loot = true;													// set the loot flag
                    item.removeFromInventory(droppedItem, false);					// remove it from the inventory
                    objects.addInventoryItem(droppedItem, (int) item.getGridX() , (int) item.getGridY()) ;		// add it to the floor
                    }
           }

           if ((shield!=null) && (!shield.nonDetachable))  {								// drop the shield for humanoids
                InventoryItem droppedItem = new InventoryItem(shield);							// no colour changes are made for the shield
                Log.i("CombatActivity", "dropping shield "+droppedItem.getName());

                if (!itemsLost) {
                    droppedItem.getPrimaryObject().loot = true;													// set the loot flag
                    item.removeFromInventory(droppedItem, false);					// remove it from the inventory
                    objects.addInventoryItem(droppedItem, (int) item.getGridX() , (int) item.getGridY()) ;		// add it to the floor
                    }
              }

           if (item.getInventory().size()>0) {									// finally drop anything else the humanoid has on them
               for (i=0; i<item.getInventory().size(); i++) {
                   InventoryItem inventoryPos = item.getInventory().get(i) ;
                   // Null slots are skipped.
                   if (inventoryPos!=null) {

                       if (!itemsLost) {
                           Log.i("CombatActivity", "dropping inventory "+inventoryPos.getName());
                           item.removeFromInventory(inventoryPos, false);			// remove it from the inventory
                           objects.addInventoryItem(inventoryPos, (int) item.getGridX() , (int) item.getGridY());	// add it to the floor
                           }
                        }
                   }
              }

        Log.i("CombatActivity", "dropLoot="+item.stats.dropLoot+" (lost="+itemsLost+")" );

        // The loot is spawned into the container already at this cell, which only exists if no
        // hazard removed it.
        if            (!item.stats.dropLoot.equals("") && ! itemsLost) {								// don't bother dropping items if the container was lost in a hazard because spawning item is done on containers

            Log.i("CombatActivity", "monster dropping item(s) "+ item.stats.dropLoot);
            Boolean treasureDamaged = false;
            if (!item.monsterLibraryId.equals("")) {
                // The three checks are OR'ed: any element the monster is sensitive to, combined
                // with damage of that element, marks the loot as damaged.
                if (library.getMonster(item.monsterLibraryId).fireDegradesLoot && item.wasDamagedByFire) {
                    Log.i("CombatActivity", "monster is sensitive to fire and loot damaged");
                    treasureDamaged = true;
                    }
                if (library.getMonster(item.monsterLibraryId).shockDegradesLoot && item.wasDamagedByShock) {
                    Log.i("CombatActivity", "monster is sensitive to shock and loot damaged");
                    treasureDamaged = true;
                    }
                if (library.getMonster(item.monsterLibraryId).iceDegradesLoot && item.wasDamagedByIce) {
                    Log.i("CombatActivity", "monster is sensitive to ice and loot damaged");
                    treasureDamaged = true;
                    }
                }

            String itemsToDrop = item.stats.dropLoot;
            // Damaged loot keeps only the first ';'-separated entry, e.g. "a;b;c" becomes "a".
            if (treasureDamaged) itemsToDrop = item.stats.dropLoot.split(";")[0];
            library.addRandomInventoryItems(objects , objects.getContainer( (int) item.getGridX(), (int) item.getGridY()), itemsToDrop, characters.getExpeditionAverageLevel(),(int) item.getGridX() , (int) item.getGridY());
            }
        } // end of monster drop loot section


        // Run once after all additions rather than after each one.
        library.getRenderer().updateObjectPositions();			// finally update all object positions to reflect all the additions made
        // For a non-player death hasCrystal is not recomputed, so the previous value is reapplied.
        btnReturnEnabled = hasCrystal;										// crystals and other items can be dropped, could affect whether return button is enabled
    }


    /**
     * Isometric projection. Grid (1,0) maps to (1.282, -0.64) and (0,1) to (1.282, 0.64); grid
     * (2,3) maps to (6.41, 0.64).
     */
    private Vector2 g2s(Vector2 coordinates) {
        // converts a grid position to screen coordinates

        Vector2 screenCoordinates = new Vector2();
        screenCoordinates.x = (coordinates.x + coordinates.y) * 1.282f;
        screenCoordinates.y = (coordinates.y - coordinates.x) * 0.64f;

        return screenCoordinates;
        }


    private void updateFPS() {


        float xpos,ypos;

        batch.setColor(Color.WHITE);
        // The HUD origin is the screen centre, so this places the text just right of the left
        // panel and below the top panel.
        xpos = -(hudWidth*0.5f) + leftPanelTexture.getRegionWidth() + (20*uiScale);
        ypos =  (hudHeight*0.5f)-topPanelTexture.getRegionHeight() - (50*uiScale);

        batch.begin();

        logFont.setColor(Color.WHITE);

        String ftest;
        // Hours come from truncating dayMinutes/60. Minutes are not zero-padded, so 605 minutes
        // shows as "10:5".
        fpsString = "FPS: " + Gdx.graphics.getFramesPerSecond()+ " time:" + ((int)(dayMinutes*inverse60) + ":" + dayMinutes%60);
        ftest = fpsString;
        logFont.draw(batch, ftest, xpos , ypos-(20*uiScale));
        ypos-=logFont.getLineHeight();

        //           		 		update diagnostic values for battle log on screen:

        if (batch.maxSpritesInBatch > maxNumSprites) {
            // Only a new peak updates the string, so it always shows the highest count seen so
            // far.
            maxNumSprites = batch.maxSpritesInBatch;
            numSpritesString = maxNumSprites + " sprites max";
            }

        //                      get tracer for the memory being used:

        if (lastTimeInstance == 0) lastTimeInstance = System.nanoTime();
        long javaHeap = Gdx.app.getJavaHeap();

        // A smaller heap than last frame is treated as a collection, and the time since the
        // previous drop is shown. For example, 2.5e9 ns gives "2.5 secs".
        if (javaHeap < lastJavaHeap) {
            long currentNanotime = System.nanoTime();
            long timeDiff = currentNanotime - lastTimeInstance;
            // memoryString still holds the previous frame's value here, because it is rebuilt
            // below.
            Log.i("CombatActivity", "memory: " + memoryString +" timeDiff="+timeDiff+" now="+currentNanotime+" lastTime="+lastTimeInstance);
            lastTimeDisplay = round( (float) (timeDiff/1e9),1) + " secs";
            lastTimeInstance=currentNanotime;
            }

        lastJavaHeap = javaHeap;
        // Bytes are scaled by 1e-6 to decimal megabytes; 52,400,000 bytes gives "52mb-".
        memoryString = Math.round(javaHeap* 0.000001f) + "mb-";
        memoryString = memoryString + Math.round(Gdx.app.getNativeHeap() * 0.000001f) + "mb";

        ftest=memoryString;
        logFont.draw(batch, ftest, xpos , ypos-(20*uiScale));
        ypos-=logFont.getLineHeight();

        ftest=numSpritesString;
        logFont.draw(batch, ftest, xpos , ypos-(20*uiScale));
        ypos-=logFont.getLineHeight();

        ftest = lastTimeDisplay;
        logFont.draw(batch, ftest, xpos , ypos-(20*uiScale));
        ypos-=logFont.getLineHeight();

        cameraString = "camera.zoom: "+ Library.round(camera.zoom,2);
        ftest = cameraString;
        logFont.draw(batch, ftest, xpos , ypos-(20*uiScale));
        ypos-=logFont.getLineHeight();


        if (usingTooltip) {															// shows the tooltip count while the tooltip system is in use
            // cameraString is reused as a scratch string for the lines after the zoom line.
            cameraString = "tooltips: "+ tooltipList.size();
            ftest = cameraString;
            logFont.draw(batch, ftest, xpos , ypos-(20*uiScale));
            ypos-=logFont.getLineHeight();
            }

        if (currentCharacter!=null) {
            cameraString = currentCharacter.stats.getCharacterName()+" light: "+ Library.round(currentCharacter.spotLightLevel,2);
            ftest = cameraString;
            logFont.draw(batch, ftest, xpos , ypos-(20*uiScale));
            ypos-=logFont.getLineHeight();
        }


        batch.end();
    }

    /**
     * Draws the full-screen radar map view and the OK button, and refreshes the radar on a timer.
     */
    private void updateMap() {

        float deltaTime = library.getDeltaTime();

        if (radar!=null) {
            radarTimerCountdown = radarTimerCountdown - deltaTime;
            // On expiry the next interval alternates between 1.5 and 3 seconds. The map data is
            // rebuilt only when static effects changed.
            if (radarTimerCountdown < 0f) {
                 if (radarTimerDelay) radarTimerCountdown = 1.5f;						// alternate between a short and a long radar interval
                    else radarTimerCountdown = 3f;
                if (activeEffects.wasStaticUpdated()) radar.updateMap();
                radar.toggleDisplay(radarTimerDelay);
                radarTimerDelay = !radarTimerDelay;
                }
            }

        // Keeps the view centre within the ground layer's tile range, 0 to width-1 and 0 to
        // height-1.
        if (mapViewX < 0f) mapViewX = 0f;
        if (mapViewX > mapLayerGround.getWidth()-1f) mapViewX = mapLayerGround.getWidth()-1f;
        if (mapViewY < 0f) mapViewY = 0f;
        if (mapViewY > mapLayerGround.getHeight()-1f) mapViewY = mapLayerGround.getHeight()-1f;

        // Cleared before the batch begins so the radar is drawn over a black background.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();

        radar.renderRadar(0, 0, (int) myWindowWidth, (int) mapViewX, (int) mapViewY , 0.7f , false, orderedCharacterList, objects , true);
        // Drawn at twice the region size. The 2.5x width offset leaves a gap of half a width at
        // the right edge; e.g. a 40-wide region at uiScale 1 spans right-100 to right-20.
        batch.draw(btnOKTexture, (myWindowWidth*0.5f) - (btnOKTexture.getRegionWidth()*uiScale*2.5f) ,  (-(myWindowHeight*0.5f))+(btnOKTexture.getRegionHeight()*uiScale*0.5f),  (int)(btnOKTexture.getRegionWidth()*uiScale*2.0f) , (int)(btnOKTexture.getRegionHeight()*uiScale*2.0f));

        updateZoomSlider();

        batch.end();
        }

}
