package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;
import java.util.Iterator;

public class TownActivity  extends GdxSample implements Screen, Disposable, KryoSerializable {
    
    private Boolean     waitScreen;
    private Boolean     didFirstWaitPass;
    private Boolean     updateWaitScreen;
    private String      waitTitle;
    private String      waitMessage;
    private float       waitCounter;
    Boolean             night;
    CharacterList       characters;
    Library             library;
    
    
    SplitLootWindow lootDialog;
    
    
    // ############
    // Random Loop #######################################
    // ############
    
    // Make a random array of spots to place random things
    int     numRandomSpots;
    float   randomPersonSpotX[];
    float   randomPersonSpotY[];
    int     randomPersonSpotZ[];
    Boolean randomPersonSpotUsed[];  // true if the spot has been used.  Start at 0 at each iteration
    Boolean randomPersonSpotCanFlipX[]; // TODO:  Write code to flip them
    Building.specialTypes  randomPersonSpotType[];
    
    // Stocks on/off/occuplied variables
    Boolean manInStocks;
    int     manInStocksCounter;
    
    /**
     * Fills the spot tables in index order, with n as the next free slot. The arrays hold 40
     * entries, so adding more than 40 spots would throw ArrayIndexOutOfBoundsException. Only the
     * horse and cart spots set the flip flag.
     */
    private void setupRandomPeople() {
        numRandomSpots = 40;
        randomPersonSpotX = new float[numRandomSpots];
        randomPersonSpotY = new float[numRandomSpots];
        randomPersonSpotZ = new int  [numRandomSpots];
        randomPersonSpotUsed  = new Boolean[numRandomSpots];
        randomPersonSpotCanFlipX = new Boolean[numRandomSpots];
        randomPersonSpotType  = new Building.specialTypes[numRandomSpots];
        
        int n = 0;
        // Road to Back spot of town - Drunk
        randomPersonSpotX[n] = 0.1600f;
        randomPersonSpotY[n] = -0.0100f;
        randomPersonSpotZ[n] = 25;
        randomPersonSpotType[n] = Building.specialTypes.DRUNK;
        n++;
        
        // Road to Back spot of town - Drunk 2
        randomPersonSpotX[n] = 0.1750f;
        randomPersonSpotY[n] = 0.0200f;
        randomPersonSpotZ[n] = 25;
        randomPersonSpotType[n] = Building.specialTypes.DRUNK;
        n++;
        
        // Hitching Post
        randomPersonSpotX[n] =  0.6500f;
        randomPersonSpotY[n] =  0.2700f;
        randomPersonSpotZ[n] =  20;
        randomPersonSpotType[n] = Building.specialTypes.HORSE;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Front of Tales and Trinkets Horse
        randomPersonSpotX[n] =  0.6900f;
        randomPersonSpotY[n] =  0.3400f;
        randomPersonSpotZ[n] =  15;
        randomPersonSpotType[n] = Building.specialTypes.HORSE;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Front of the Apothecary
        randomPersonSpotX[n] =  0.7750f;
        randomPersonSpotY[n] =  0.2000f;
        randomPersonSpotZ[n] =  25;
        randomPersonSpotType[n] = Building.specialTypes.HORSE;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Front of the Ladies Room
        randomPersonSpotX[n] =  0.6600f;
        randomPersonSpotY[n] =  0.3500f;
        randomPersonSpotZ[n] =  14;
        randomPersonSpotType[n] = Building.specialTypes.HORSE;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Street Cart Near North Gate
        randomPersonSpotX[n] =  0.7100f;
        randomPersonSpotY[n] =  0.0750f;
        randomPersonSpotZ[n] =  28;
        randomPersonSpotType[n] = Building.specialTypes.CART;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Street Cart Near Alley to Debtor Pens
        randomPersonSpotX[n] =  0.4000f;
        randomPersonSpotY[n] =  0.4000f;
        randomPersonSpotZ[n] =  9;
        randomPersonSpotType[n] = Building.specialTypes.CART;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Road to Back spot of town - Cart
        randomPersonSpotX[n] =  0.2000f;
        randomPersonSpotY[n] =  0.0150f;
        randomPersonSpotZ[n] =  25;
        randomPersonSpotType[n] = Building.specialTypes.CART;
        randomPersonSpotCanFlipX[n] = true;
        n++;
        
        // Alley to Dammed Spot
        randomPersonSpotX[n] =  0.6500f;
        randomPersonSpotY[n] =  0.2300f;
        randomPersonSpotZ[n] =  24;
        randomPersonSpotType[n] = Building.specialTypes.CART;
        randomPersonSpotCanFlipX[n] = true;
        n++;

        
        // Villager in front of the Barber Shop
        randomPersonSpotX[n] =  0.3450f;
        randomPersonSpotY[n] = -0.0400f;
        randomPersonSpotZ[n] =  40;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager in front of the Inn
        randomPersonSpotX[n] =  0.7000f;
        randomPersonSpotY[n] = -0.0100f;
        randomPersonSpotZ[n] =  40;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager in front of the Tap Room
        randomPersonSpotX[n] =  0.3500f;
        randomPersonSpotY[n] =  0.3200f;
        randomPersonSpotZ[n] =  15;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager Back of Tap Room
        randomPersonSpotX[n] =  0.6200f;
        randomPersonSpotY[n] = -0.0300f;
        randomPersonSpotZ[n] =  14;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager Back of Tap Room 2
        randomPersonSpotX[n] =  0.5200f;
        randomPersonSpotY[n] = -0.0300f;
        randomPersonSpotZ[n] =  14;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager on Left Side of Road to Back
        randomPersonSpotX[n] =  0.0000f;
        randomPersonSpotY[n] =  0.2500f;
        randomPersonSpotZ[n] =  20;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Cross Roads of Back
        randomPersonSpotX[n] =  0.6100f;
        randomPersonSpotY[n] =  0.4000f;
        randomPersonSpotZ[n] =  19;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at East Gate
        randomPersonSpotX[n] =  0.9500f;
        randomPersonSpotY[n] =  0.0150f;
        randomPersonSpotZ[n] =  35;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Back Alley
        randomPersonSpotX[n] =  1.0000f;
        randomPersonSpotY[n] =  0.2800f;
        randomPersonSpotZ[n] =  19;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Fountain
        randomPersonSpotX[n] =  0.3300f;
        randomPersonSpotY[n] =  0.3300f;
        randomPersonSpotZ[n] =  14;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Alley to Theater
        randomPersonSpotX[n] =  0.6250f;
        randomPersonSpotY[n] =  0.3500f;
        randomPersonSpotZ[n] =  15;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at SW Gate
        randomPersonSpotX[n] =  0.8200f;
        randomPersonSpotY[n] =  0.0500f;
        randomPersonSpotZ[n] =  29;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at West Gate
        randomPersonSpotX[n] =  0.5250f;
        randomPersonSpotY[n] =  0.1500f;
        randomPersonSpotZ[n] =  29;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Alley to Slave Pen
        randomPersonSpotX[n] =  0.4200f;
        randomPersonSpotY[n] =  0.4300f;
        randomPersonSpotZ[n] =  9;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at South Town Square
        randomPersonSpotX[n] =  0.1500f;
        randomPersonSpotY[n] =  0.5750f;
        randomPersonSpotZ[n] =  4;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Western Town Square
        randomPersonSpotX[n] =  0.2250f;
        randomPersonSpotY[n] =  0.4250f;
        randomPersonSpotZ[n] =  13;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at River Ford
        randomPersonSpotX[n] =  0.0300f;
        randomPersonSpotY[n] =  0.0000f;
        randomPersonSpotZ[n] =  23;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at Pawn Shop Front
        randomPersonSpotX[n] =  0.1000f;
        randomPersonSpotY[n] =  0.2500f;
        randomPersonSpotZ[n] =  19;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at North of Donkey Pen
        randomPersonSpotX[n] =  0.5700f;
        randomPersonSpotY[n] =  0.2000f;
        randomPersonSpotZ[n] =  30;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at East Town Square
        randomPersonSpotX[n] =  0.3750f;
        randomPersonSpotY[n] =  0.2250f;
        randomPersonSpotZ[n] =  21;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at East Alley to Theater
        randomPersonSpotX[n] =  0.2300f;
        randomPersonSpotY[n] =  0.1750f;
        randomPersonSpotZ[n] =  18;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        // Villager at SE Gate
        randomPersonSpotX[n] =  0.4100f;
        randomPersonSpotY[n] =  0.3850f;
        randomPersonSpotZ[n] =  20;
        randomPersonSpotType[n] = Building.specialTypes.VILLAGER;
        n++;
        
        
        numRandomSpots = n-1;
         
    }
    
    
    
    /**
     * Called once per pass. It clears spot usage, updates the stocks state, then places or hides
     * every random building in buildingList.
     */
    private void positionRandomPeople() {
        Log.i("TownActivity", "positionRandomPeople(), numRandomSpots=" + numRandomSpots);
        
        // Reset which spots are available
        for (int n = 0; n < numRandomSpots; n++ ) {randomPersonSpotUsed[n] = false;}
        
        // Setup the stocks
        if ( manInStocksCounter > 0) { manInStocksCounter--; }
        // Reaching zero triggers a new roll. A counter set to 6 keeps the man in the stocks for
        // that pass and the next five, and the roll comes again on the sixth pass after.
        if ( manInStocksCounter == 0) {
            manInStocks = false;
            // random(100) returns 0..100 inclusive, so this is 20 chances in 101, about 19.8%.
            if ( MathUtils.random(100) < 20) {
                // man is in stocks
                manInStocks = true;
                manInStocksCounter = MathUtils.random(12) + 6; // Stays for 6-18 passes
            }
        }
        
        
        Iterator<Building> ite = buildingList.iterator();
        
        int spot = 0;
        while (ite.hasNext()) {
            Building building = ite.next();
            // Place every building that is in the random list
            if ( building.isRandom == true) {
                // One roll per random building per pass, from 0 to 100 inclusive, so "n < 30" is
                // 30 chances in 101. The thresholds below differ by type and by night.
                int n = MathUtils.random(100);
                Boolean visible = false;
                //BUILDING SPECIFIC VISIBLE TWEAKS #######################

                if        ( building.specialType == Building.specialTypes.CART)   {
                        
                    if (night) { // Carts are less likely to be visible at night
                        if ( n < 15) { visible = true; }
                    } else {
                        if ( n < 30) { visible = true; }
                    }
                } else if ( building.specialType == Building.specialTypes.HORSE)   {
                    // Horses are always in front of buildings
                    if ( n < 25) { visible = true; }
                } else if ( building.specialType == Building.specialTypes.DRUNK)   {
                    // Make drunks appear more often at night than in the morning/afternoon
                    if (night) {
                        if ( n < 40) { visible = true; }
                    } else {
                        if ( n < 20) { visible = true; }
                    }
                }
                
                else   { // Make people appear less often at night, under standard settings
                    if (night) {
                        if ( n < 20) { visible = true; }
                    } else {
                        if ( n < 50) { visible = true; }
                    }
                }

                
                if ( visible == true) {
                    // Finds an open spot of this type
                    Boolean findSpot = false;
                    int tries = 0;
                    // Gives up after 50 random draws, and a draw may repeat a spot already tried.
                    // So a type with few spots (only two are DRUNK) can leave a building hidden
                    // even when its visibility roll succeeded.
                    while ( findSpot == false && tries < 50 ) {
                        tries++;
                        // MathUtils.random(int) includes its upper bound, so this draws an index
                        // from 0 to numRandomSpots-1.
                        spot = MathUtils.random(numRandomSpots-1);
                        if ( randomPersonSpotType[spot] == building.specialType &&
                            randomPersonSpotUsed[spot] == false ) { findSpot = true; }
                    }
                    
                    // create the building at that spot
                    if ( findSpot == true) {
                        randomPersonSpotUsed[spot] = true;
                        building.x        = randomPersonSpotX[spot];
                        building.y        = randomPersonSpotY[spot];
                        // Scale shrinks as y grows, at two rates. y=0.3 gives 1-0.24=0.76, y=0.575
                        // gives 1-0.69=0.31, and a negative y such as -0.04 gives 1.032. At y=0.5
                        // the scale jumps from 0.6 down to 0.4.
                        if (building.y < .5) {  building.scale    = 1.0f - (building.y * .8f); }
                        else                 {  building.scale    = 1.0f - (building.y * 1.2f); }
                        building.z        = randomPersonSpotZ[spot];
                    } else { visible = false; }
                }
                
                if ( visible == true) {
                    Log.i("TownActivity", building.name + " visible=" + visible + " spot=" + spot + " x=" + building.x + " y=" + building.y + " z=" + building.z + " scale=" + building.scale );
                } else {
                    Log.i("TownActivity", building.name + " visible=" + visible);
                }
                
                
                // Written for every random building on every pass, so one placed on an earlier
                // pass is hidden again unless it rolls visible and finds a spot this time.
                building.visible = visible;
            } else { 
                // The stocks are not random. "stocks" and "stocks_man" are set to opposite values
                // of manInStocks, and both the building and the library entry are updated so they
                // stay in step.
                if ( building.name.startsWith("stocks") ) {
                    
                    if ( building.name.equals("stocks") ) {
                        building.visible = !manInStocks;
                        library.setBuildingVisible("stocks", !manInStocks);
                    } else if ( building.name.equals("stocks_man") ) {
                        building.visible = manInStocks;
                        library.setBuildingVisible("stocks_man", manInStocks);
                    }
                    
                }
            }
            
            
        }
        
        
        
    }
    
    // ################
    // Buildings      #######################################
    // ################
    ArrayList<Building> buildingList;
    
    
    private void advanceMonth() {
        Log.i("TownActivity", "advanceMonth()", true);
        
        library.currentMonth++;
        // The month runs 1..12 and wraps from 12 back to 1.
        if (library.currentMonth > 12) { library.currentMonth = 1; }
        
        // Seasons come in blocks of three months: 1-3 spring, 4-6 summer, 7-9 fall, 10-12 winter.
        if      (library.currentMonth <=  3) { library.currentSeason = Building.Season.SPRING; }
        else if (library.currentMonth <=  6) { library.currentSeason = Building.Season.SUMMER; }
        else if (library.currentMonth <=  9) { library.currentSeason = Building.Season.FALL; }
        else                                 { library.currentSeason = Building.Season.WINTER; }
        
        // Runs after currentSeason has been updated, so the new season is already in place.
        hideAllNonSeasonalBuildings();
        
    }
    
    
    // ############
    // Wait Stuff   ######
    // ###########
    private void startWaitScreen(String title) {
        // No wait screen starts while the loot dialog exists, and the title and message keep their
        // previous values.
        if ( lootDialog != null) { return; }
        waitTitle = title;
        // A player without a class gets a start-of-town tip from the ScreenManager's library.
        // Otherwise the tip comes from this library and is chosen using the player's stats.
        if (characters.getMainPlayer().stats.classType == CharacterStats.classTypes.UNSPECIFIED) {
            waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.START_TOWN);
        } else {
            waitMessage = library.getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.TOWN, characters.getMainPlayer().stats);
        }
        
        library.waitMessage = waitMessage;
        library.waitTitle = waitTitle;
        
        // Wait length grows with the tip text: 0.015 per character, clamped to 1..3, then times
        // 16. A 100-character tip gives 1.5*16=24. Any tip under about 67 characters gives 16, and
        // any over 200 gives 48.
        waitCounter = MathUtils.clamp(waitMessage.length() * .015f, 1.0f, 3.0f) * 16;
        Log.i("TownActivity", "Starting wait screen " + waitCounter + " secs");
        updateWaitScreen   = true;
        waitScreen = true;
        didFirstWaitPass = false;
        // Asks libGDX for a frame so the wait screen is drawn even when continuous rendering is
        // off.
        Gdx.graphics.requestRendering();
    }
    
    private void endWaitScreen() {
        Log.i("TownActivity", "Ending wait screen ");
        waitScreen = false;
        waitCounter = 0.0f;
    }
    
    
    /**
     * Starts at 1.0 and adds the modifier of every active event whose activity matches or is ANY.
     * Events of +0.2 and -0.1 for this activity give 1.1, and with no matching events the result
     * stays 1.0.
     */
    private float getMoraleModForEvent(CharacterStats.activities activity) {
        
        float morale = 1.0f;
        
        ArrayList<Event> activeEvents = library.activeEvents;
        Iterator<Event>   eventItr;
        
        eventItr = activeEvents.iterator();
        while ( eventItr.hasNext() ) {
            Event event = eventItr.next();
            
            // A zero modifier would add nothing, so such events are passed over.
            if (event.moraleModifier != 0.0f) { // Use event
                if ( event.activity == activity || event.activity == CharacterStats.activities.ANY) {
                    // This event has an effect on our morale
                    morale += event.moraleModifier;
                }
            }
            
        }
        
        return morale;
    }
    
    
    
}
