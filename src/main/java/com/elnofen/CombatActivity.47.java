package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Screen holding the exploration, camp and combat state. read() restores it from a save by pulling
 * values through the gameLoader helpers in one fixed order. Every value written for a save must be
 * read back here at the same position, or every later read is misaligned.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    private float FRAME_DURATION;
    private float animationTime;
    private Boolean btnAbilityEnabled;
    private Boolean btnAbilitySelected;
    private Boolean btnAttackEnabled;
    private Boolean btnAttackSelected;
    private Boolean btnCampEnabled;
    private Boolean btnCampSelected;
    private Boolean btnDefendEnabled;
    private Boolean btnDefendSelected;
    private Boolean btnFormEnabled;
    private Boolean btnFormSelected;
    private Boolean btnItemsEnabled;
    private Boolean btnItemsSelected;
    private Boolean btnMapZoomMinusEnabled;
    private Boolean btnMapZoomPlusEnabled;
    private Boolean btnMenuEnabled;
    private Boolean btnMenuSelected;
    private Boolean btnMoveEnabled;
    private Boolean btnMoveSelected;
    private Boolean btnNormalZoomEnabled;
    private Boolean btnPlacemarkerEnabled;
    private Boolean btnReturnEnabled;
    int campCenterX;
    int campCenterY;
    float campStartDay;
    float campStartMins;
    int campfireX;
    int campfireY;
    private ArrayList<CharacterRenderer> combatCharacters;
    private CharacterRenderer currentCharacter;
    private int currentCharacterIndex;
    private int day;
    private int dayMinutes;
    private Boolean[] deviceActive;
    private int[] deviceCooldown;
    private int[] deviceCooldownCounter;
    private float[] deviceHealth;
    private int[] deviceIndex;
    private float[] deviceMaxHealth;
    private int[] devicePsnX;
    private int[] devicePsnY;
    private int[] deviceVulnerableCounter;
    private int lastStatusEvalMinutes;
    private int mapHeight;
    float mapOffsetX;
    float mapOffsetY;
    private int mapTileHeight;
    private float mapViewX;
    private float mapViewY;
    private int mapWidth;
    int numCampers;
    private int numMonstersSlain;
    private int numPlayersDied;
    private ArrayList<CharacterRenderer> orderedCharacterList;
    private float pauseCountdown;
    float restedBonusCountdown;
    private Library.roomTypes[] roomTypeGrid;
    private float savedCameraPosX;
    private float savedCameraPosY;
    private int tileHeight;
    private int tileWidth;
    private float timerCountdown;
    private float triumphCountdown;
    float watchCountdown;
    private float zoomCurrentDistance;
    private float zoomOriginalDistance;
    private Boolean waitingForInitialStartTurn = preRendered;
    private Boolean somethingStillGoing = preRendered;
    /**
     * Read from settings when the object is created. Difficulty 2 is the neutral encounter factor,
     * and each step above or below changes it by 0.2.
     */
    int difficulty = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
    private float RANDOM_ENCOUNTER_CHANCE = 0.0F;
    private int randomMonsterGroupIndex = 0;
    /**
     * Stays -1 for saves older than build 16, which hold no camera state.
     */
    private float savedCameraZoom = -1.0F;
    /**
     * Both grid targets stay -1 for saves older than build 26.
     */
    private int gridTargetX = -1;
    private int gridTargetY = -1;
    private String postCombatLogEntry;
    private Boolean dayTimerPaused;
    private Boolean hasCrystal;
    private Boolean alreadyDidMonolith;
    private Boolean drawingHighlightLayer;
    private int numDevices;
    private Boolean mapMode;
    private ActiveEffectsList activeEffects;
    public HistoryLogObject historyLog;
    private ArrayList<Notification> notifications;
    private CharacterRenderer lastMOCharacterTapped;
    private Vector2 direction_2;
    private Vector2 playerDirection;
    private Vector2 gridClicked;
    private Vector2 lastGridClicked;
    private boolean startingTurnLoop;
    private String waitMessage;
    private float lastAutoSaveTime;
    Boolean pauseAction;
    Boolean endOfTurnPause;
    private Boolean forcedInitialCharacterRedraw;
    private int movementOrderPicSelected;
    private int movementOrderPickX;
    private int movementOrderPickY;
    Boolean combatMode;
    Boolean campMode;
    Boolean sneakMode;
    Boolean combatInitiated;
    int[] camperX;
    int[] camperY;
    int[] tentX;
    int[] tentY;
    String[][] campTentId;
    String campfireId;
    Boolean oldCampStillExists;
    Boolean didThreeHourAlert;
    private Boolean tipWindowRefreshed;
    private Boolean giveWindowRefreshed;
    private Boolean tutorialWentBack;
    private int tutorialIndex;
    private TutorialObject.actionsRequired tutorialActionTaken;
    private TutorialObject.actionsRequired tutorialWaitingForAction;
    private float tutorialTimer;
    private Boolean tutorialFreelyMoved;
    private int numMonstersSlainTotal;
    private int numPlayersDiedTotal;
    private int numMonstersFoughtTotal;
    private float gateX;
    private float gateY;
    private float exitX;
    private float exitY;
    private int startX;
    private int startY;
    private Boolean gateFlipX;
    private CharacterList characters;
    Library library;
    private CharacterRenderer playerCharacter;

    @Override
    public void read(Kryo kryo, Input input) {

        // Names the section currently being read, for the load error message.
        String part="";
        Log.i("CombatActivity", "loading CombatActivity()");
        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();
        Boolean foundStuff = false;
        gameLoader.debug = false;
        ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

        int tempInt;
        Float tempFloat;
        Boolean tempBoolean;

        try {
            forcedInitialCharacterRedraw = false;
            part = "Camp variables";
            // The old campfireId slot is always consumed to keep the stream aligned. Its value is
            // used only for saves before build 11, which store campfireId here rather than in the
            // build 11 section.
            String tempString = gameLoader.kReadString(input); //campfireId;
            Log.i("CombatActivity", "(old) campfireId="+tempString);
            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild < 11) {
                campfireId = tempString;
            }
            tempInt = gameLoader.kReadInt(input);
            Log.i("CombatActivity", "campfireX=" + tempInt);
            campfireX=tempInt;
            tempInt = gameLoader.kReadInt(input);
            Log.i("CombatActivity", "campfireY=" + tempInt);
            campfireY=tempInt;
            tempFloat = gameLoader.kReadFloat(input);
            Log.i("CombatActivity", "watchCountdown=" + tempFloat);
            watchCountdown=tempFloat;
            tempFloat = gameLoader.kReadFloat(input);
            Log.i("CombatActivity", "campStartMins=" + tempFloat);
            campStartMins=tempFloat;
            tempFloat = gameLoader.kReadFloat(input);
            Log.i("CombatActivity", "campStartDay=" + tempFloat);
            campStartDay=tempFloat;
            // Filler strings carry no state but must still be read so that the following fields
            // line up.
            Log.i("CombatActivity", "filler:"+gameLoader.kReadString(input)); /* filler */

            part = "Map variables";
            mapWidth = gameLoader.kReadInt(input);
            Log.i("CombatActivity", "mapWidth=" + mapWidth);
            mapHeight = gameLoader.kReadInt(input);
            Log.i("CombatActivity", "mapHeight=" + mapHeight);
            tileWidth = gameLoader.kReadInt(input);
            tileHeight = gameLoader.kReadInt(input);
            mapMode = gameLoader.kReadBoolean(input);
            mapViewX = gameLoader.kReadFloat(input);
            mapViewY = gameLoader.kReadFloat(input);
            mapTileHeight = gameLoader.kReadInt(input);
            mapOffsetX = gameLoader.kReadFloat(input);
            mapOffsetY = gameLoader.kReadFloat(input);

            part = "Timer variables";
            dayMinutes = gameLoader.kReadInt(input);
            Log.i("CombatActivity", "dayMinutes=" + dayMinutes);
            // Places the last status evaluation one hour before the loaded time. For example,
            // dayMinutes 600 gives 540.
            lastStatusEvalMinutes = dayMinutes - 60;
            day = gameLoader.kReadInt(input);
            Log.i("CombatActivity", "day=" + day);
            dayTimerPaused = gameLoader.kReadBoolean(input);
            Log.i("CombatActivity", "dayTimerPaused=" + dayTimerPaused);
            tempBoolean = gameLoader.kReadBoolean(input);
            // The crystal is kept only if the save had it and the library does not forbid it.
            // library must already be set at this point, because an exception here occurs before
            // foundStuff is set and is reported as a load error.
            hasCrystal = (tempBoolean && !library.crystalNotAllowed); /* library.crystalNotAllowed restricts access to the crystal */
            checkForQuestSpecialItems();
            Log.i("CombatActivity", "hasCrystal=" + hasCrystal);
            Log.i("CombatActivity", "filler:"+gameLoader.kReadString(input)); /* filler */

            // Counts and indexes in this block are stored as labelled text such as
            // "currentCharacterIndex=3". The label is stripped before parsing.
            String tempStr = gameLoader.kReadString(input);
            tempStr = tempStr.replace("currentCharacterIndex=","");
            tempInt = parseInt(tempStr);
            currentCharacterIndex = tempInt;
            Log.i("CombatActivity", "currentCharacterIndex="+currentCharacterIndex);

            part = "Active Effects";
            //activeEffects
            if(activeEffects == null) {
                activeEffects = new ActiveEffectsList();
            }
            // Clears the existing effects so that loading replaces the list instead of appending
            // to it.
            activeEffects.removeAllActiveEffects();

            tempStr = gameLoader.kReadString(input);
            tempStr = tempStr.replace("numActiveEffects=","");
            tempInt = parseInt(tempStr);
            int numActiveEffects=tempInt;
            Log.i("CombatActivity", "# active Effects="+numActiveEffects);
            Log.i("CombatActivity", "filler:"+gameLoader.kReadString(input)); /* filler */

            // Entries come from readObjectOrNull and are added as read, including a null entry.
            for(int i=0;i<numActiveEffects;i++) {
                Effect effectTemp = kryo.readObjectOrNull(input, Effect.class);
                activeEffects.addEffect(effectTemp);
            }


            //historyLog

            part = "History Log";
            if(historyLog == null) {
                historyLog = new HistoryLogObject();
            }
            historyLog.clear();

            tempStr = gameLoader.kReadString(input);
            tempStr = tempStr.replace("numHistoryLog=","");
            tempInt = parseInt(tempStr);
            int numHistoryLog=tempInt;
            Log.i("CombatActivity", "# history log="+numHistoryLog);
            Log.i("CombatActivity", "filler:"+gameLoader.kReadString(input)); /* filler */

            for(int i=0;i<numHistoryLog;i++) {
                tempStr=gameLoader.kReadString(input);
                historyLog.add(tempStr);
            }




            //Notifications
            part = "Notifications";
            if(notifications == null) {
                notifications = new ArrayList<>();
            }
            notifications.clear();

            tempStr = gameLoader.kReadString(input);
            tempStr = tempStr.replace("numNotifications=","");
            tempInt = parseInt(tempStr);
            int numNotifications=tempInt;
            Log.i("CombatActivity", "# notifications="+numNotifications);
            Log.i("CombatActivity", "filler:"+gameLoader.kReadString(input)); /* filler */

            for(int i=0;i<numNotifications;i++) {
                Notification notificationTemp = kryo.readObjectOrNull(input, Notification.class);
                notifications.add(notificationTemp);
            }


            tempString = gameLoader.kReadString(input);
            lastMOCharacterTapped = null;
            // An empty id means no character was saved. A malformed id makes UUID.fromString throw
            // IllegalArgumentException.
            if(!tempString.equals("")) {
                lastMOCharacterTapped = ScreenManager.getInstance().getCharacterList().getCharacter(UUID.fromString(tempString));
            }
            animationTime = gameLoader.kReadFloat(input);

            btnMoveSelected = gameLoader.kReadBoolean(input);
            btnAttackSelected = gameLoader.kReadBoolean(input);
            btnAbilitySelected = gameLoader.kReadBoolean(input);
            btnDefendSelected = gameLoader.kReadBoolean(input);
            btnItemsSelected = gameLoader.kReadBoolean(input);
            btnMenuSelected = gameLoader.kReadBoolean(input);
            btnFormSelected = gameLoader.kReadBoolean(input);
            btnCampSelected = gameLoader.kReadBoolean(input);
            btnMoveEnabled = gameLoader.kReadBoolean(input);
            btnAttackEnabled = gameLoader.kReadBoolean(input);
            btnAbilityEnabled = gameLoader.kReadBoolean(input);
            btnDefendEnabled = gameLoader.kReadBoolean(input);
            btnItemsEnabled = gameLoader.kReadBoolean(input);
            btnMenuEnabled = gameLoader.kReadBoolean(input);
            btnFormEnabled = gameLoader.kReadBoolean(input);
            btnCampEnabled = gameLoader.kReadBoolean(input);
            btnMapZoomPlusEnabled = gameLoader.kReadBoolean(input);
            btnMapZoomMinusEnabled = gameLoader.kReadBoolean(input);
            btnNormalZoomEnabled = gameLoader.kReadBoolean(input);
            btnReturnEnabled = gameLoader.kReadBoolean(input);

            direction_2 = kryo.readObjectOrNull(input, Vector2.class);
            playerDirection = kryo.readObjectOrNull(input, Vector2.class);
            gridClicked = kryo.readObjectOrNull(input, Vector2.class);
            lastGridClicked = kryo.readObjectOrNull(input, Vector2.class);

            tempString = gameLoader.kReadString(input);
            playerCharacter = null;
            if(!tempString.equals("")) {
                playerCharacter = ScreenManager.getInstance().getCharacterList().getCharacter(UUID.fromString(tempString));
            }

            tempString = gameLoader.kReadString(input);
            currentCharacter = null;
            if(!tempString.equals("")) {
                currentCharacter = ScreenManager.getInstance().getCharacterList().getCharacter(UUID.fromString(tempString));
                // The renderer may not exist yet during load, so selection is only pushed when it
                // does.
                if(library.getRenderer() != null) {
                    library.getRenderer().setSelectedCharacter(currentCharacter);
                }
                setCurrentNameDisplay();
            }

            zoomOriginalDistance = gameLoader.kReadFloat(input);
            zoomCurrentDistance = gameLoader.kReadFloat(input);

            startingTurnLoop = gameLoader.kReadBoolean(input);
            waitMessage = gameLoader.kReadString(input);

            pauseCountdown = gameLoader.kReadFloat(input);
            timerCountdown = gameLoader.kReadFloat(input);
            triumphCountdown = gameLoader.kReadFloat(input);

            lastAutoSaveTime = gameLoader.kReadFloat(input);
            pauseAction = gameLoader.kReadBoolean(input);
            endOfTurnPause = gameLoader.kReadBoolean(input);

            movementOrderPicSelected = gameLoader.kReadInt(input);
            movementOrderPickX = gameLoader.kReadInt(input);
            movementOrderPickY = gameLoader.kReadInt(input);

            FRAME_DURATION = gameLoader.kReadFloat(input);

            combatInitiated = gameLoader.kReadBoolean(input);
            // combatMode is not stored separately; it restarts equal to combatInitiated.
            combatMode = combatInitiated;
            campMode = gameLoader.kReadBoolean(input);
            sneakMode = gameLoader.kReadBoolean(input);

            campCenterX = gameLoader.kReadInt(input);
            campCenterY = gameLoader.kReadInt(input);
            numCampers = gameLoader.kReadInt(input);
            // These loops write into the camper, tent and campTentId arrays already held by this
            // object and never allocate them. The arrays must exist and be at least as long as the
            // saved lengths, otherwise the write throws before foundStuff is set.
            int tempLength = gameLoader.kReadInt(input);
            for(int i=0;i<tempLength;i++) {
                camperX[i] = gameLoader.kReadInt(input);
            }
            tempLength = gameLoader.kReadInt(input);
            for(int i=0;i<tempLength;i++) {
                camperY[i] = gameLoader.kReadInt(input);
            }
            tempLength = gameLoader.kReadInt(input);
            for(int i=0;i<tempLength;i++) {
                tentX[i] = gameLoader.kReadInt(input);
            }
            tempLength = gameLoader.kReadInt(input);
            for(int i=0;i<tempLength;i++) {
                tentY[i] = gameLoader.kReadInt(input);
            }
            // campTentId is saved as two dimensions followed by dim1 × dim2 strings in row-major
            // order. For example, 2 × 3 means six strings: [0][0] to [0][2], then [1][0] to
            // [1][2].
            int dim1 = gameLoader.kReadInt(input);
            int dim2 = gameLoader.kReadInt(input);
            for(int i=0;i<dim1;i++) {
                for(int j=0;j<dim2;j++) {
                    campTentId[i][j] = gameLoader.kReadString(input);
                }
            }
            didThreeHourAlert = gameLoader.kReadBoolean(input);


            tipWindowRefreshed = gameLoader.kReadBoolean(input);
            giveWindowRefreshed = gameLoader.kReadBoolean(input);
            tutorialWentBack = gameLoader.kReadBoolean(input);
            tempInt = gameLoader.kReadInt(input);
            tutorialIndex=tempInt;
            Log.i("CombatActivity", "tutorialIndex="+tutorialIndex);

            String actionTaken = gameLoader.kReadString(input);
            Log.i("CombatActivity", "tutorialActionTaken="+actionTaken);
            // An empty name leaves the previous value in place rather than clearing it. An unknown
            // name makes valueOf throw IllegalArgumentException.
            if(!actionTaken.equals("")) {
                tutorialActionTaken = TutorialObject.actionsRequired.valueOf(actionTaken);
            }
            actionTaken = gameLoader.kReadString(input);
            Log.i("CombatActivity", "tutorialWaitingForAction="+actionTaken);
            if(!actionTaken.equals("")) {
                tutorialWaitingForAction = TutorialObject.actionsRequired.valueOf(actionTaken);
            }

            tutorialTimer = gameLoader.kReadFloat(input);
            tutorialFreelyMoved = gameLoader.kReadBoolean(input);



            numMonstersSlain = gameLoader.kReadInt(input); /* TODO: move this to characterlist? */
            numMonstersSlainTotal = gameLoader.kReadInt(input); /* TODO: move this to character stats? */
            numPlayersDied = gameLoader.kReadInt(input); /* TODO: move this to characterlist? */
            numPlayersDiedTotal = gameLoader.kReadInt(input); /* TODO: move this to character stats? */
            numMonstersFoughtTotal = gameLoader.kReadInt(input);

            gateX = gameLoader.kReadFloat(input);
            gateY = gameLoader.kReadFloat(input);
            exitX = gameLoader.kReadFloat(input);
            exitY = gameLoader.kReadFloat(input);
            startX = gameLoader.kReadInt(input);
            startY = gameLoader.kReadInt(input);

            gateFlipX = gameLoader.kReadBoolean(input);

            Log.i("CombatActivity", "gateX="+gateX+" gateY="+gateY+" exitX="+exitX+" exitY="+exitY+" startX="+startX+" startY="+startY+" gateFlipX="+gateFlipX);
            Log.i("CombatActivity", "# orderedCharacterList.size");
            if(orderedCharacterList == null) {
                orderedCharacterList = new ArrayList<>();
            }
            orderedCharacterList.clear();

            // The turn order is saved as a count followed by that many character UUID strings,
            // each resolved through the screen manager's character list.
            tempInt = gameLoader.kReadInt(input);
            for(int i=0;i<tempInt;i++) {
                tempString=gameLoader.kReadString(input);
                orderedCharacterList.add(ScreenManager.getInstance().getCharacterList().getCharacter(UUID.fromString(tempString)));
            }

            // Marks the core block as fully read. From here on, an exception reaching the outer
            // catch is no longer reported as a world load error.
            foundStuff = true;


            // variables added in later builds; a failure here is only logged
            try {
                // Fields added in later builds are appended after the core block and gated by the
                // save's build number in ascending order. A new field must get a new, higher gate
                // placed last, so that older saves simply skip it and keep the field's declared
                // default.
                if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 11) {
                    part = "Build 11 variables";
                    tempString = gameLoader.kReadString(input) ;
                    Log.i("CombatActivity", "campfireId="+tempString);
                    campfireId = tempString;
                    alreadyDidMonolith = gameLoader.kReadBoolean(input);
                }

                if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 14) {
                    part = "Build 14 variables";
                    restedBonusCountdown = gameLoader.kReadFloat(input);
                    oldCampStillExists = gameLoader.kReadBoolean(input);
                }

                if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 16) {
                    part = "Build 16 variables";
                    savedCameraZoom = gameLoader.kReadFloat(input);
                    savedCameraPosX = gameLoader.kReadFloat(input);
                    savedCameraPosY = gameLoader.kReadFloat(input);
                }

                if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 20) {
                    part = "Build 20 variables";
                    randomMonsterGroupIndex = gameLoader.kReadInt(input);
                }

                if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 22) {
                    part = "Build 22 variables";
                    waitingForInitialStartTurn = gameLoader.kReadBoolean(input);
                    somethingStillGoing = gameLoader.kReadBoolean(input);
                }
                if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 24) {
                    part = "Build 24 variables";
                    tempString = gameLoader.kReadString(input);
                    // One character per room. The grid length equals the string length, and each
                    // one-character code is mapped by getRoomTypeFromCode.
                    roomTypeGrid = new Library.roomTypes[tempString.length()];
                    for(int i=0;i<tempString.length();i++) {
                        String charCodeString = tempString.substring(i, i+1);
                        roomTypeGrid[i] = ScreenManager.getInstance().getLibrary().getRoomTypeFromCode(charCodeString);
                        Log.i("CombatActivity", "  room #" + i + " type: (" + charCodeString + ") "+roomTypeGrid[i].toString());
                    }
                }

                if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 26) {
                    part = "Reading build 26 variables";
                    gridTargetX = gameLoader.kReadInt(input);
                    gridTargetY =  gameLoader.kReadInt(input);

                }

                if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 68) {
                    part = "Reading build 68 variables";
                    btnPlacemarkerEnabled = gameLoader.kReadBoolean(input);
                }

                if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 76) {
                    part = "Reading build 76 variables";
                    // Device arrays are reallocated to the saved count. Zero devices gives empty
                    // arrays and no reads.
                    numDevices = gameLoader.kReadInt(input);
                    Log.i("CombatActivity", "reading numDevices = " + numDevices);
                    deviceMaxHealth = new float[numDevices];
                    deviceHealth = new float[numDevices];
                    deviceCooldown = new int[numDevices];
                    deviceCooldownCounter = new int[numDevices];
                    deviceVulnerableCounter = new int[numDevices];
                    devicePsnX = new int[numDevices];
                    devicePsnY = new int[numDevices];
                    deviceIndex = new int[numDevices];
                    deviceActive = new Boolean[numDevices];

                    // Per-device record order is maxHealth, health, cooldown, cooldownCounter,
                    // psnX, psnY, index, active, then vulnerableCounter. This differs from the
                    // allocation order above, and the stream follows this order.
                    for (int i = 0; i < numDevices; i++) {
                        deviceMaxHealth[i] = gameLoader.kReadFloat(input);
                        deviceHealth[i] = gameLoader.kReadFloat(input);
                        deviceCooldown[i] = gameLoader.kReadInt(input);
                        deviceCooldownCounter[i] = gameLoader.kReadInt(input);
                        devicePsnX[i] = gameLoader.kReadInt(input);
                        devicePsnY[i] = gameLoader.kReadInt(input);
                        deviceIndex[i] = gameLoader.kReadInt(input);
                        deviceActive[i] = gameLoader.kReadBoolean(input);
                        Log.i("CombatActivity", "deviceActive[" + i+ "]=" + deviceActive[i]);
                        deviceVulnerableCounter[i] = gameLoader.kReadInt(input);
                    }

                }

                if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 80) {
                    part = "Reading build 80 variables";
                    postCombatLogEntry = gameLoader.kReadString(input);
                }
            } catch (Exception e) {
                Log.i("CombatActivity", "error: " + e.toString());
            }

            // Refreshed from the character list after load rather than read from the save.
            combatCharacters = characters.getAllOnCombatScreen();


            // Encounter chance grows 0.0008 per average expedition level above 1. For example,
            // average level 6 gives 0.01 + 5 × 0.0008 = 0.014.
            RANDOM_ENCOUNTER_CHANCE = 0.01f + ((characters.getExpeditionAverageLevel() - 1f) * 0.0008f);
            RANDOM_ENCOUNTER_CHANCE = RANDOM_ENCOUNTER_CHANCE * (1f + (difficulty - 2)*0.2f); //level 1: 0.8 lvl2: 1.0 lvl3: 1.2 lvl4: 1.4 lvl5: 1.6
            // Continuing the example at difficulty 3: 0.014 × 1.2 = 0.0168, × 100 = 1.68, which
            // the cap below reduces to 0.05.
            RANDOM_ENCOUNTER_CHANCE = RANDOM_ENCOUNTER_CHANCE * 100f;
            if(RANDOM_ENCOUNTER_CHANCE > 0.05f) {
                RANDOM_ENCOUNTER_CHANCE = 0.05f;
            }

            // A main player still at level 1 never gets random encounters, regardless of level
            // average or difficulty.
            if(characters.getMainPlayer().stats.level == 1) {
                RANDOM_ENCOUNTER_CHANCE = 0f;
            }


            // Requires a current character. With an empty id saved, this throws into the outer
            // catch after foundStuff is set, so nothing is reported and the rest of this block is
            // skipped.
            if(currentCharacter.isPlayerControlled()) {
                drawingHighlightLayer = true;
            }

        } catch (Exception e) {
            // Only failures before the core block completed raise the problem state. The message
            // names the section that was being read.
            if(!foundStuff) {
                Log.i("CombatActivity", "read() Error: " + e);
                ScreenManager.getInstance().getLibrary().exportErrorLog(e);
                ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.WORLD_LOAD_ERROR, "Did not properly load the World (" + part + ") ... " + e, e.getStackTrace());
            }
        }
    }

}
