package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Output;
import java.util.ArrayList;

/**
 * Screen holding the combat, camp, map and tutorial state. write() stores that state in one fixed
 * field order through Kryo, then writes the map grids as separate files in the save folder.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable
{
    //===================================================================================================================
    //  Class data.
    //===================================================================================================================
    public  OrthographicCamera  camera;
    private static final    String  TAG                     = "CombatActivity";
    /************************************************* CONTROLS *********************************************************/
    private Boolean   btnMoveEnabled;
    private Boolean   btnAttackEnabled;
    private Boolean   btnAbilityEnabled;
    private Boolean   btnDefendEnabled;
    private Boolean   btnItemsEnabled;
    private Boolean   btnMenuEnabled;
    private Boolean   btnFormEnabled;
    private Boolean   btnCampEnabled;
    private Boolean   btnMapZoomPlusEnabled;
    private Boolean   btnMapZoomMinusEnabled;
    private Boolean   btnNormalZoomEnabled;
    private Boolean   btnReturnEnabled;
    private Boolean   btnPlacemarkerEnabled;
    private Boolean btnMoveSelected;
    private Boolean btnAttackSelected;
    private Boolean btnAbilitySelected;
    private Boolean btnDefendSelected;
    private Boolean btnItemsSelected;
    private Boolean btnMenuSelected;
    private Boolean btnFormSelected;
    private Boolean btnCampSelected;
    /************************************************* TIMING ***********************************************************/

    private float   animationTime;
    private float FRAME_DURATION;
    private float   zoomOriginalDistance;
    private float   zoomCurrentDistance;
    private         boolean startingTurnLoop;
    /**
     * Both flags start from the inherited preRendered value rather than a literal.
     */
    private         Boolean waitingForInitialStartTurn = preRendered;
    private         Boolean somethingStillGoing = preRendered; // Is anyone moving, attacking, getting hurt, etc?
    private         String  waitMessage;

    /************************************************* SCREEN LOGIC *****************************************************/
    private ActiveEffectsList activeEffects;
    public HistoryLogObject historyLog;
    private ArrayList<Notification>  notifications;


    private CharacterRenderer currentCharacter;
    private int  currentCharacterIndex;
    private Vector2 playerDirection;
    private CharacterRenderer playerCharacter;
    private float pauseCountdown;
    private float timerCountdown;
    private float triumphCountdown;
    private Vector2 lastGridClicked;
    private int day;
    private int dayMinutes;
    private Boolean dayTimerPaused;
    private Vector2 gridClicked;
    private Boolean hasCrystal;
    private Boolean alreadyDidMonolith;
    private Vector2 direction_2;
    private float lastAutoSaveTime;

    Boolean pauseAction;
    Boolean endOfTurnPause;

    private int     movementOrderPicSelected;
    private int     movementOrderPickX;
    private int     movementOrderPickY;

    Boolean combatMode;
    Boolean campMode;
    Boolean sneakMode;
    int     numCampers;

    /*************************************************** CAMP VARIABLES *************************************************/
    int[]   camperX;
    int[]   camperY;
    int     campCenterX;
    int     campCenterY;
    int     campfireX;
    int     campfireY;
    int[]   tentX;
    int[]   tentY;
    String  campTentId[][];
    float   watchCountdown;
    float   campStartDay;
    float   campStartMins;
    String  campfireId;
    float   restedBonusCountdown;
    Boolean oldCampStillExists;
    Boolean didThreeHourAlert;

    //===================================================================================================================
    //  Rendering data.
    //===================================================================================================================
    float   mapOffsetX;
    float   mapOffsetY;
    private TiledMap map;
    private int   mapWidth ;
    private int   mapHeight ;
    private int   mapTileHeight ;
    private float mapViewX;
    private float mapViewY;

    /************************************************* LOGIC GRIDS ******************************************************/
    private GridSelectionStack selectionStack;
    private     int   tileWidth ;
    private     int   tileHeight;
    private int[][] wallIdGrid;
    private int[][] mapFog;
    private int[][] roomNumberGrid;
    private String[][] interactGrid;
    private     Boolean     mapMode;
    private Library.roomTypes[] roomTypeGrid;
    private int gridTargetX = -1;
    private int gridTargetY = -1;

    /************************************************* OTHER ************************************************************/
    private String postCombatLogEntry;

    /************************************************* MAIN APP LOGIC ***************************************************/

    private ArrayList <CharacterRenderer> orderedCharacterList;
    private int         randomMonsterGroupIndex     = 0;

    //Devices
    private int       numDevices;
    private float     deviceHealth[];
    private float     deviceMaxHealth[];
    private int       deviceCooldown[];
    private int       deviceCooldownCounter[];
    private int       devicePsnX[];
    private int       devicePsnY[];
    private int       deviceIndex[];
    private Boolean   deviceActive[];
    private int       deviceVulnerableCounter[];

    private CharacterRenderer lastMOCharacterTapped;
    /************************************************* TUTORIAL ******************************************************/

    private Boolean tipWindowRefreshed;
    private Boolean giveWindowRefreshed;
    private Boolean tutorialWentBack;
    private int tutorialIndex;
    private TutorialObject.actionsRequired tutorialActionTaken;
    private TutorialObject.actionsRequired tutorialWaitingForAction;
    private float tutorialTimer;
    private Boolean tutorialFreelyMoved;

    /************************************************* STATISTICS ***************************************************/
    private int numMonstersSlain;
    private int numPlayersDied;
    private int numMonstersSlainTotal;
    private int numPlayersDiedTotal;
    private int numMonstersFoughtTotal;

    /************************************************* GATE *********************************************************/
    private float gateX;
    private float gateY;
    private float exitX;
    private float exitY;
    private int startX;
    private int startY;
    private Boolean gateFlipX;

    @Override
    public void write(Kryo kryo, Output output)
    {
        // Every value below is written positionally with no field names, so the reading side must
        // consume the same values in the same order. Adding, removing or reordering one write
        // shifts everything after it.
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
        gameLoader.debug = false;
        // Stays unassigned until just before the map files are written. The inner catch only reads
        // it after that point.
        String loadingStep; // To give an idea where precisely the crash might be;
        // The map, fog, room number and interact files go into this folder, the one most recently
        // loaded, not into the Kryo stream.
        String gameFolderName = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

        try
        {
            // Camp variables
            Log.i(TAG, "   " + "Camp variables");
            // A fixed leading string; the reader has to consume it before the campfire
            // coordinates.
            gameLoader.kWriteString(output, "XXX");
            gameLoader.kWriteInt(output, campfireX);
            gameLoader.kWriteInt(output, campfireY);
            gameLoader.kWriteFloat(output, watchCountdown);
            gameLoader.kWriteFloat(output, campStartMins);
            gameLoader.kWriteFloat(output, campStartDay);
            //----------------------------------------------------
            gameLoader.kWriteString(output, "----------"); // Just a read marker

            // Map Variables ===========================================================================================
            Log.i(TAG, "   " + "Map variables");
            gameLoader.kWriteInt(output, mapWidth);
            Log.i(TAG, "mapWidth=" + mapWidth);
            gameLoader.kWriteInt(output, mapHeight);
            Log.i(TAG, "mapHeight=" + mapHeight);
            gameLoader.kWriteInt(output, tileWidth);
            gameLoader.kWriteInt(output, tileHeight);
            gameLoader.kWriteBoolean(output, mapMode);
            gameLoader.kWriteFloat(output, mapViewX);
            gameLoader.kWriteFloat(output, mapViewY);
            gameLoader.kWriteInt(output, mapTileHeight);
            gameLoader.kWriteFloat(output, mapOffsetX);
            gameLoader.kWriteFloat(output, mapOffsetY);

            // Timer variables =========================================================================================
            Log.i(TAG, "   " + "Timer variables");
            gameLoader.kWriteInt(output, dayMinutes);
            Log.i(TAG, "dayMinutes=" + dayMinutes);
            gameLoader.kWriteInt(output, day);
            gameLoader.kWriteBoolean(output, dayTimerPaused);
            gameLoader.kWriteBoolean(output, hasCrystal);
            // Text separator between the timer block and the character index, kept in the stream
            // so the reader stays aligned.
            gameLoader.kWriteString(output, "----------"); // Just a read marker

            // currentCharacterIndex
            Log.i(TAG,"currentCharacterIndex="+currentCharacterIndex);
            // Stored as text rather than an int, e.g. index 3 becomes "currentCharacterIndex=3",
            // so the reader has to parse the number back out of the string.
            gameLoader.kWriteString(output,"currentCharacterIndex="+currentCharacterIndex);

            // Active Effects
            Log.i(TAG, "   " + "Active Effects");
            // The count is embedded in a string, e.g. "numActiveEffects=4", followed by one entry
            // per effect. writeObjectOrNull records a null flag, so a null effect still takes its
            // slot.
            gameLoader.kWriteString(output, "numActiveEffects=" + activeEffects.size());
            gameLoader.kWriteString(output, "----------");
            for (Effect newEffect : activeEffects.getActiveEffects())
            {
                kryo.writeObjectOrNull(output, newEffect, Effect.class);
            }

            // History Log
            Log.i(TAG, "   " + "History Log");
            // The count comes from getNumWritableLines(), but the loop below skips lines
            // containing "tap here". The reader relies on this count matching the number of lines
            // actually written.
            gameLoader.kWriteString(output, "numHistoryLog=" + historyLog.getNumWritableLines());
            gameLoader.kWriteString(output, "----------");
            for (String logLine : historyLog.getAll())
            {
                if (!logLine.contains("tap here")) // Ignore tap here messages
                    gameLoader.kWriteString(output, logLine);
            }

            // Notifications
            Log.i(TAG, "   " + "Notifications");
            // Same "name=count" text header as the effects; every notification slot is written,
            // null or not.
            gameLoader.kWriteString(output, "numNotifications=" + notifications.size());
            gameLoader.kWriteString(output, "----------");
            for (int i = 0; i < notifications.size(); i++) {
                kryo.writeObjectOrNull(output, notifications.get(i), Notification.class);
            }

            Log.i(TAG, "   " + "Movement variables");

            // A missing character is written as an empty id string, so this slot is present in the
            // stream either way.
            if (lastMOCharacterTapped!=null)
                gameLoader.kWriteString(output, lastMOCharacterTapped.getId().toString());
            else
                gameLoader.kWriteString(output, "");
            gameLoader.kWriteFloat(output, animationTime);
            // The eight selected flags come first, then the enabled flags. The placemarker enabled
            // flag is written much later, after the room types.
            gameLoader.kWriteBoolean(output, btnMoveSelected);
            gameLoader.kWriteBoolean(output, btnAttackSelected);
            gameLoader.kWriteBoolean(output, btnAbilitySelected);
            gameLoader.kWriteBoolean(output, btnDefendSelected);
            gameLoader.kWriteBoolean(output, btnItemsSelected);
            gameLoader.kWriteBoolean(output, btnMenuSelected);
            gameLoader.kWriteBoolean(output, btnFormSelected);
            gameLoader.kWriteBoolean(output, btnCampSelected);
            gameLoader.kWriteBoolean(output, btnMoveEnabled);
            gameLoader.kWriteBoolean(output, btnAttackEnabled);
            gameLoader.kWriteBoolean(output, btnAbilityEnabled);
            gameLoader.kWriteBoolean(output, btnDefendEnabled);
            gameLoader.kWriteBoolean(output, btnItemsEnabled);
            gameLoader.kWriteBoolean(output, btnMenuEnabled);
            gameLoader.kWriteBoolean(output, btnFormEnabled);
            gameLoader.kWriteBoolean(output, btnCampEnabled);
            gameLoader.kWriteBoolean(output, btnMapZoomPlusEnabled);
            gameLoader.kWriteBoolean(output, btnMapZoomMinusEnabled);
            gameLoader.kWriteBoolean(output, btnNormalZoomEnabled);
            gameLoader.kWriteBoolean(output, btnReturnEnabled);

            // writeObjectOrNull lets each of these vectors be null without breaking the order of
            // the values that follow.
            kryo.writeObjectOrNull(output, direction_2, Vector2.class);
            kryo.writeObjectOrNull(output, playerDirection, Vector2.class);
            kryo.writeObjectOrNull(output, gridClicked, Vector2.class);
            kryo.writeObjectOrNull(output, lastGridClicked, Vector2.class);

            // current Character ===========================================================================================
            Log.i(TAG, "   " + "Current character");
            // Player character first, then current character. Each is either its id string or an
            // empty string.
            if (playerCharacter!=null)
                gameLoader.kWriteString(output, playerCharacter.getId().toString());
            else
                gameLoader.kWriteString(output, "");
            if (currentCharacter!=null)
                gameLoader.kWriteString(output, currentCharacter.getId().toString());
            else
                gameLoader.kWriteString(output, "");

            // Camera settings =========================================================================================
            Log.i(TAG, "   " + "Camera settings");
            gameLoader.kWriteFloat(output, zoomOriginalDistance);
            gameLoader.kWriteFloat(output, zoomCurrentDistance);

            gameLoader.kWriteBoolean(output, startingTurnLoop);
            gameLoader.kWriteString(output, waitMessage);

            // Timer variables =========================================================================================
            Log.i(TAG, "   " + "Timer variables");
            gameLoader.kWriteFloat(output, pauseCountdown);
            gameLoader.kWriteFloat(output, timerCountdown);
            gameLoader.kWriteFloat(output, triumphCountdown);

            gameLoader.kWriteFloat(output, lastAutoSaveTime);

            gameLoader.kWriteBoolean(output, pauseAction);

            gameLoader.kWriteBoolean(output, endOfTurnPause);

            gameLoader.kWriteInt(output, movementOrderPicSelected);
            gameLoader.kWriteInt(output, movementOrderPickX);
            gameLoader.kWriteInt(output, movementOrderPickY);

            gameLoader.kWriteFloat(output, FRAME_DURATION);

            //----------------------------------------------------
            // Camp settings variables =========================================================================================
            Log.i(TAG, "   " + "Camp settings variables");
            gameLoader.kWriteBoolean(output, combatMode);
            gameLoader.kWriteBoolean(output, campMode);
            gameLoader.kWriteBoolean(output, sneakMode);
            gameLoader.kWriteInt(output, campCenterX);
            gameLoader.kWriteInt(output, campCenterY);
            gameLoader.kWriteInt(output, numCampers);

            // Each array is written as its length followed by its elements. The lengths come from
            // the arrays themselves, not from numCampers, so the two need not match.
            gameLoader.kWriteInt(output, camperX.length);
            for (int i = 0; i < camperX.length; i++)
                gameLoader.kWriteInt(output, camperX[i]);

            gameLoader.kWriteInt(output, camperY.length);
            for (int i = 0; i < camperY.length; i++)
                gameLoader.kWriteInt(output, camperY[i]);

            gameLoader.kWriteInt(output, tentX.length);
            for (int i = 0; i < tentX.length; i++)
                gameLoader.kWriteInt(output, tentX[i]);

            gameLoader.kWriteInt(output, tentY.length);
            for (int i = 0; i < tentY.length; i++)
                gameLoader.kWriteInt(output, tentY[i]);

            // Needs at least one row, and every row is written using the first row's length. For
            // example, a 3x2 grid writes 3, then 2, then six strings row by row.
            gameLoader.kWriteInt(output, campTentId.length);
            gameLoader.kWriteInt(output, campTentId[0].length);
            for (int i=0; i<campTentId.length; i++)
                for (int i2=0; i2<campTentId[0].length; i2++)
                    gameLoader.kWriteString(output,campTentId[i][i2]);

            // Miscellaneous variables =================================================================================
            Log.i(TAG, "   " + "Misc variables");
            gameLoader.kWriteBoolean(output, didThreeHourAlert);
            gameLoader.kWriteBoolean(output, tipWindowRefreshed);
            gameLoader.kWriteBoolean(output, giveWindowRefreshed);
            gameLoader.kWriteBoolean(output, tutorialWentBack);
            gameLoader.kWriteInt(output, tutorialIndex);
            // Enums are stored by their toString() name, so renaming a constant changes what gets
            // written. Both fields must be non-null here.
            gameLoader.kWriteString(output, tutorialActionTaken.toString());
            gameLoader.kWriteString(output, tutorialWaitingForAction.toString());
            gameLoader.kWriteFloat(output, tutorialTimer);
            gameLoader.kWriteBoolean(output, tutorialFreelyMoved);
            gameLoader.kWriteInt(output, numMonstersSlain);
            gameLoader.kWriteInt(output, numMonstersSlainTotal);
            gameLoader.kWriteInt(output, numPlayersDied);
            gameLoader.kWriteInt(output, numPlayersDiedTotal);
            gameLoader.kWriteInt(output, numMonstersFoughtTotal);

            gameLoader.kWriteFloat(output, gateX);
            gameLoader.kWriteFloat(output, gateY);
            gameLoader.kWriteFloat(output, exitX);
            gameLoader.kWriteFloat(output, exitY);

            gameLoader.kWriteInt(output, startX);
            gameLoader.kWriteInt(output, startY);
            gameLoader.kWriteBoolean(output, gateFlipX);

            // Ordered Character List ==================================================================================
            Log.i(TAG, "   " + "Ordered character list");
            // The count is the full list size, while the UUIDs follow in list order.
            gameLoader.kWriteInt(output, orderedCharacterList.size());
            for (int i=0; i<orderedCharacterList.size(); i++)
            {
                CharacterRenderer chara = orderedCharacterList.get(i);
                if (chara != null)
                    gameLoader.kWriteUUID(output, chara.getId());
            }

            // Final Camp Variables ================================================================================
            Log.i(TAG, "   " + "Final camp variables");
            gameLoader.kWriteString(output, campfireId);
            gameLoader.kWriteBoolean(output, alreadyDidMonolith);
            gameLoader.kWriteFloat(output, restedBonusCountdown);
            gameLoader.kWriteBoolean(output, oldCampStillExists);

            // Camera Variables ================================================================================
            gameLoader.kWriteFloat(output, camera.zoom);
            gameLoader.kWriteFloat(output, camera.position.x);
            gameLoader.kWriteFloat(output, camera.position.y);

            gameLoader.kWriteInt(output, randomMonsterGroupIndex);

            gameLoader.kWriteBoolean(output, waitingForInitialStartTurn);
            gameLoader.kWriteBoolean(output, somethingStillGoing);

            // Room types =======================================================================================
            Log.i(TAG, "   " + "Room type string");
            // One code per entry of roomTypeGrid, with NONE written as a single space. For
            // example, three rooms with the middle one NONE give a string with a space in the
            // middle.
            String roomTypeString = "";
            for (Library.roomTypes type : roomTypeGrid)
            {
                if (type == Library.roomTypes.NONE)
                    roomTypeString += " ";
                else
                    roomTypeString += ScreenManager.getInstance().getLibrary().getRoomTypeCode(type);
            }
            gameLoader.kWriteString(output, roomTypeString);

            gameLoader.kWriteInt(output,gridTargetX);
            gameLoader.kWriteInt(output,gridTargetY);
            gameLoader.kWriteBoolean(output, btnPlacemarkerEnabled);

            // Devices
            gameLoader.kWriteInt(output, numDevices);
            for (int i=0; i<numDevices; i++)
            {
                // Max health is written before current health, and the reader has to follow that
                // order.
                gameLoader.kWriteFloat(output, deviceMaxHealth[i]);
                gameLoader.kWriteFloat(output, deviceHealth[i]);
                gameLoader.kWriteInt(output, deviceCooldown[i]);
                gameLoader.kWriteInt(output, deviceCooldownCounter[i]);
                gameLoader.kWriteInt(output, devicePsnX[i]);
                gameLoader.kWriteInt(output, devicePsnY[i]);
                gameLoader.kWriteInt(output, deviceIndex[i]);
                gameLoader.kWriteBoolean(output, deviceActive[i]);
                gameLoader.kWriteInt(output, deviceVulnerableCounter[i]);
            }

            gameLoader.kWriteString(output, postCombatLogEntry);

            // The "pure" save stuff is done.
            loadingStep = "Done saving CombatActivity";
            Log.i(TAG,"   "+"Done saving CombatActivity");

            // ============================ Map stuff ================================

            try {
                TmxMapWriter tmxWriter = new TmxMapWriter();
                Log.i(TAG, "   " + "world map");

                loadingStep = "world map";
                // Paths use backslash separators and are resolved by Gdx.files.local against the
                // app's local storage.
                String fileName = "data\\saved_games\\" + gameFolderName + "\\map.tmx";
                FileHandle fileMapHandle = Gdx.files.local(fileName);
                // The four grids are passed in layer order: ground, surface, wall and objects. The
                // first three come from the selection stack and wallIdGrid comes from this class.
                tmxWriter.writeMapToFile(fileMapHandle, map,
                        selectionStack.getGroundIdGrid(),
                        selectionStack.getSurfaceIdGrid(),
                        wallIdGrid,
                        selectionStack.getObjectsIdGrid());

                //=========================== fog map
                Log.i(TAG, "   " + "fog map");
                // loadingStep is updated before each file so the error message names the step that
                // failed.
                loadingStep = "fog map";
                String fileNameFog = "data\\saved_games\\" + gameFolderName + "\\fog.map";
                FileHandle fileFogHandle = Gdx.files.local(fileNameFog);
                tmxWriter.writeFogMapToFile(fileFogHandle, mapFog);

                //=========================== roomNumber map
                Log.i(TAG, "   " + "room number map");
                loadingStep = "room number map";
                String fileNameRoomNumber = "data\\saved_games\\" + gameFolderName + "\\roomnumber.map";
                FileHandle fileRoomNumberHandle = Gdx.files.local(fileNameRoomNumber);
                tmxWriter.writeRoomNumbersMapToFile(fileRoomNumberHandle, roomNumberGrid);

                //=========================== Interact map
                Log.i(TAG, "   " + "interact map");
                loadingStep = "interact map";
                String fileNameInteract = "data\\saved_games\\" + gameFolderName + "\\interact.map";
                FileHandle fileInteractHandle = Gdx.files.local(fileNameInteract);
                tmxWriter.writeInteractMapToFile(fileInteractHandle, interactGrid);

            } catch (Exception e)
            {
                Log.i(TAG,"Error writing "+loadingStep+" to file: " + e.toString());
                for (StackTraceElement errorLine : e.getStackTrace())
                    Log.i(TAG,errorLine.toString() );
                // A failed map file write is reported through the screen manager's problem state
                // as MAP_LOAD_ERROR, and write() returns early. The caller does not receive an
                // exception.
                ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.MAP_LOAD_ERROR, "Did not properly save the "+loadingStep+" ... "+e,e.getStackTrace() );
                return;
            }


        }
        catch(Exception e)
        {
            // Any failure in the positional part is only logged and exported, so the caller cannot
            // tell from write() alone that the save is incomplete.
            Log.i(TAG,"write() Error: "+e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);
        }


    }
}
