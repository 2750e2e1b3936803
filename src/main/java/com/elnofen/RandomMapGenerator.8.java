package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class RandomMapGenerator {

    private Library library;
    /**
     * Per-pod data kept in parallel arrays indexed by pod number; each must hold at least
     * numMonsterPods entries.
     */
    private Boolean[] podEnoughLand, podInWater, podNearWater, podNoStamp, podIsQuestRequiredGroup;
    /**
     * podMonsterGroup holds "" for unassigned, "X" for unusable, "R" for random, or a group name
     * that may contain "[LV]".
     */
    private String[] podMonsterGroup, podNoStampSource;
    private int[] podX, podY, podW, podH, podQuestRequiredGroupID;
    private int[] podRoomNumber;
    private Library.roomTypes[] roomType;
    private int numMonsterPods;
    public int mapWidth, mapHeight;
    public int gateX, gateY;
    CharacterList characters;
    public Boolean usesRoomNumbers;

    private TiledMap map;
    private TiledMapTileLayer mapLayerSurface, mapLayerWalls;
    int level;
    private World world;

    /**
     * Room number per map cell. Cells outside rooms hold a negative value, which the hallway
     * placement relies on.
     */
    private int[][] roomNumberGrid;

    /**
     * A cell position in a room; -1 on both axes means no spot was found.
     */
    public class roomSpot {
        int x = -1, y = -1;
        Boolean flipX = false;
        public roomSpot() {
            x = -1 ;
            y = -1 ;
            flipX = false;
        }
        public roomSpot(int xPos, int yPos) {
            x = xPos ;
            y = yPos ;
        }
        public roomSpot(int xPos, int yPos, Boolean flip) {
            x = xPos ;
            y = yPos ;
            flipX = flip;
        }
    }

    /**
     * Assigns monster groups to the pods and then creates the monsters at each placed pod. It
     * returns false when quest-required groups can't all be placed. It also returns false when no
     * pod gets monsters, unless both ALLOW_WORLD_RECREATE and BETA_RELEASE are set.
     */
    public Boolean loadMonsters() {

        Log.i("RandomMapGenerator", "loadMonsters()", true);

        Boolean success = true;
        // A non-empty specialMapPath marks a hand-made map. Stamps and room tiles are skipped
        // there, and extra monsters are added per slot.
        Boolean specialMap = !library.specialMapPath.equals("");
        Quest quest = null;
        if (ScreenManager.getInstance().getLibrary().getActiveQuest() != null) quest = ScreenManager.getInstance().getLibrary().getActiveQuest().getQuest();
        if (quest != null) {
            Log.i("RandomMapGenerator", "questRequiredGroups="+quest.requiredGroups+" questGroups="+quest.groups);
            String[] requiredGroup = quest.requiredGroups.split(";");

            String[] groups = quest.groups.split(";");
            // Splitting "" yields one empty element, so an empty first element means the quest
            // lists no groups of that kind.
            if (!requiredGroup[0].equals("") || !groups[0].equals("")) {
                Log.i("RandomMapGenerator", numMonsterPods + " pods to place in");
                int podsAvailable = 0;
                for (int pod = 0; pod < numMonsterPods; pod++) {
                    podIsQuestRequiredGroup[pod] = false;
                    podQuestRequiredGroupID[pod] = 0;
                    // A pod is usable only when both coordinates differ from -1. Unusable pods are
                    // marked "X" so both assignment passes skip them, because those passes only
                    // fill pods still marked "".
                    if (podX[pod] != -1 && podY[pod] != -1) {
                        Log.i("RandomMapGenerator", "   pod#" + pod + " is available - inWater=" + podInWater[pod] + " nearWater=" + podNearWater[pod] + " enoughLand=" + podEnoughLand[pod]);
                        podMonsterGroup[pod] = "";
                        podsAvailable++;
                    } else {
                        Log.i("RandomMapGenerator", "   pod#" + pod + " is NOT available");
                        podMonsterGroup[pod] = "X";
                    }
                    // Unset water flags become false so the unboxing in the water checks below
                    // can't throw. In this branch enoughLand defaults to false, unlike the true
                    // default used during placement.
                    if (podInWater[pod] == null) podInWater[pod] = false;
                    if (podNearWater[pod] == null) podNearWater[pod] = false;
                    if (podEnoughLand[pod] == null) podEnoughLand[pod] = false;
                }
                Log.i("RandomMapGenerator", podsAvailable + " available to place in");
                //****** FIRST, assign pods that are required for the quest ******
                Boolean problem = false;
                if (!requiredGroup[0].equals("")) {
                    Log.i("RandomMapGenerator", "handling questRequiredGroups");
                    int qG = 0;
                    int numPlaced = 0;
                    int loops = 100;
                    // Required groups are placed in list order; qG advances only when a group
                    // lands. A rejected group is tried again on another random pod until the 100
                    // picks run out.
                    while (loops > 0 && numPlaced <= podsAvailable && qG < requiredGroup.length)   {
                        loops--;
                        // Draws among all pods, including "X" and already assigned ones; those
                        // draws just use up one of the 100 loops.
                        int pod = MathUtils.random(numMonsterPods - 1);
                        if (podMonsterGroup[pod].equals("")) { // if this pod hasn't been assigned yet
                            String monsterGroupName = requiredGroup[qG];
                            // "[LV]" becomes the two-digit level, e.g. level 3 gives "03". The
                            // stored name keeps "[LV]" and is resolved again at placement.
                            MonsterGroup monsterGroup = library.getMonsterGroup(monsterGroupName.replace("[LV]", String.format("%02d", level)));
                            if (monsterGroup == null) {
                                Log.i("RandomMapGenerator", "   can't get monsterGroup " + monsterGroupName.replace("[LV]", String.format("%02d", level)));
                            } else {
                                // Water rules apply only on worlds with a water perimeter.
                                // In-water groups need an in-water pod and near-water groups need
                                // a near-water pod. Other groups, unless ignoreWater, reject pods
                                // touching water without enough land.
                                if (world.waterPerimeter) {
                                    if (monsterGroup.inWater) {
                                        if (!podInWater[pod]) monsterGroupName = "";
                                    } else if (monsterGroup.nearWater) {
                                        if (!podNearWater[pod]) monsterGroupName = "";
                                    } else if (!monsterGroup.ignoreWater) {
                                        if ((podInWater[pod] || podNearWater[pod]) && !podEnoughLand[pod]) {
                                            monsterGroupName = "";
                                        }
                                    }
                                }
                            }
                            if (!monsterGroupName.equals("")) {
                                podMonsterGroup[pod] = monsterGroupName;
                                podIsQuestRequiredGroup[pod] = true;
                                // ID 0 means no map parameter group; the log-entry copy during
                                // placement runs only for IDs above 0.
                                podQuestRequiredGroupID[pod] = 0;
                                Log.i("RandomMapGenerator", "   pod #" + pod + " set to " + podMonsterGroup[pod] + " (required)");
                                qG++;
                                numPlaced++;
                            }
                        }
                    }
                    // When the picks run out before every required group is placed, the method
                    // returns false before any monster is created.
                    if (numPlaced != requiredGroup.length)
                            problem = true;
                }
                if (!groups[0].equals("")) {
                    Log.i("RandomMapGenerator", "handling questGroups");
                    int numPlaced = 0;
                    // One pass gives each unassigned pod a random quest group. A rejected pick
                    // leaves the pod "", so it becomes "R" below.
                    for (int pod = 0; pod < numMonsterPods; pod++) {
                        if (podMonsterGroup[pod].equals("")) { // if this pod hasn't been assigned yet
                            String monsterGroupName = groups[MathUtils.random(groups.length - 1)];
                            MonsterGroup monsterGroup = library.getMonsterGroup(monsterGroupName.replace("[LV]", String.format("%02d", level)));
                            if (monsterGroup == null) {
                                Log.i("RandomMapGenerator", "   can't get monsterGroup " + monsterGroupName.replace("[LV]", String.format("%02d", level)));
                            } else {
                                if (world.waterPerimeter) {
                                    if (monsterGroup.inWater) {
                                        if (!podInWater[pod]) monsterGroupName = "";
                                    } else if (monsterGroup.nearWater) {
                                        if (!podNearWater[pod]) monsterGroupName = "";
                                    } else if (!monsterGroup.ignoreWater) {
                                        if ((podInWater[pod] || podNearWater[pod]) && !podEnoughLand[pod]) {
                                            monsterGroupName = "";
                                        }
                                    }
                                }
                            }
                            if (!monsterGroupName.equals("")) {
                                podMonsterGroup[pod] = monsterGroupName;
                                numPlaced++;
                                Log.i("RandomMapGenerator", "   pod #" + pod + " set to " + podMonsterGroup[pod]);
                            }
                        }
                    }
                    if (requiredGroup.equals("") && numPlaced == 0)
                            problem = true;
                }
                if (problem) {
                    Log.i("RandomMapGenerator", "****** COULD NOT PLACE QUEST REQUIRED MONSTER PODS!!!!! *******");
                    return false;
                }
                Log.i("RandomMapGenerator", "handling leftover pods");
                //****** SECOND, mark the remaining pods for random groups
                for (int pod = 0; pod < numMonsterPods; pod++) {
                    // "R" marks a pod for a random group chosen during placement, the same as "".
                    if (podMonsterGroup[pod].equals("")) {
                        podMonsterGroup[pod] = "R";
                        Log.i("RandomMapGenerator", "   pod #" + pod + " set to " + podMonsterGroup[pod]);
                    }
                }
                // From here on the map is treated as special. That adds extra monsters per slot
                // when minMonsterLevel is above 10, and lets quest-required pods spread wider.
                specialMap = true;
            }
        }

        int mapTileHeight = map.getProperties().get("tileheight", Integer.class);
        int difficulty = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);

        // scale monster stats by the number of heroes in the party
        int numHeroes = characters.getExpeditionPlayers().size();
        // 1 to 5 heroes map to 0.625, 0.75, 0.875, 1.0 and 1.25. Any other count keeps the 1.25
        // default.
        float levelFactor = 1.25f;
        switch (numHeroes) {
            case 1:
                levelFactor = 0.625f;
                break;
            case 2:
                levelFactor = 0.75f;
                break;
            case 3:
                levelFactor = 0.875f;
                break;
            case 4:
                levelFactor = 1.0f;
                break;
            case 5:
                levelFactor = 1.25f;
                break;
        }
        // Level 5 and up adds another 25%, and each difficulty step is 15% around 2. For example,
        // 3 heroes at level 6 on difficulty 3 gives 0.875 * 1.25 * 1.15 = 1.258. Difficulty 0
        // gives a factor of 0.7.
        if (level >= 5) levelFactor *= 1.25f;

        // 15% per difficulty step away from 2
        levelFactor *= (1f + (difficulty - 2) * 0.15f);

        // determine what the pod sizes should be and what level monster to use
        int podSize = 3;
        // Levels 1-2 give size 3, 3-5 give 4, 6-9 give 5 and 10 and up give 6. The clearing for a
        // pod without a setting is twice this.
        if (level > 2 && level < 6) podSize = 4;
        else if (level > 5 && level < 10) podSize = 5;
        else if (level > 9) podSize = 6;
        int minMonsterLevel = level - 2;
        if (minMonsterLevel < 1) minMonsterLevel = 1; // guarantee >=1
        // The minimum snaps down to 10, 15 or 20 once it reaches them. For example, level 14 gives
        // 12 then 10, and level 30 gives 28 then 20.
        if (minMonsterLevel >= 20) minMonsterLevel = 20;
        else if (minMonsterLevel >= 15) minMonsterLevel = 15;
        else if (minMonsterLevel >= 10) minMonsterLevel = 10;
        // unregistered games cap the monster level at 4; min never exceeds max
        int maxMonsterLevel = level;
        if (level >= 4 && !ScreenManager.getInstance().getGameSettings().isRegistered()) maxMonsterLevel = 4;
        // Applied last so the registration cap can't leave min above max. For example,
        // unregistered level 12 gives 10 capped to 4.
        if (minMonsterLevel > maxMonsterLevel) minMonsterLevel = maxMonsterLevel;

        int monsterPodsPlaced = 0;

        // go through each pod and place monsters there
        int tempMonsterIndex = 0;
        for (int i = 0; i < numMonsterPods; i++) {
            // Coordinates of -1 mean the pod was never placed. This test also skips pods sitting
            // on row or column 0.
            if (podX[i] > 0 && podY[i] > 0) { // skip pods that were never placed
                Boolean needsPlacement = true;
                // Each pod gets five attempts. A missing group, a stamp that won't fit, an unknown
                // monster or an unplaceable monster each cost one attempt.
                int numRetries = 5;
                while (needsPlacement && numRetries > 0) {
                    // This counts attempts across all pods, so the groupId set from it differs
                    // from the pod index used in "monsterGroup" + i.
                    tempMonsterIndex++;

                    if (numRetries < 5) {
                        Log.i("RandomMapGenerator", "  ");
                        Log.i("RandomMapGenerator", "++++++++++++++++ ATTEMPT #" + (6 - numRetries) + " ++++++++++++++++++");
                        Log.i("RandomMapGenerator", "  ");
                    }

                    Log.i("RandomMapGenerator", "======================================================", true);
                    Log.i("RandomMapGenerator", "      Monster Pod #" + i + " (" + podX[i] + "," + podY[i] + ")", true);
                    Log.i("RandomMapGenerator", " in Water (40%+)=" + podInWater[i] + "   near water (20%)=" + podNearWater[i] + "   enough land (25%+)=" + podEnoughLand[i]);
                    String temp = " room #=" + podRoomNumber[i];
                    if (isRoom(i)) {
                        temp += " (Room";
                        temp += " type=" + roomType[podRoomNumber[i]] + ")";
                    } else {
                        if (isHallway(i)) temp += " (Hallway)";
                        else temp += " (outside)";
                    }
                    Log.i("RandomMapGenerator", temp);
                    Log.i("RandomMapGenerator", "======================================================", true);

                    Log.i("RandomMapGenerator", "minLevel=" + minMonsterLevel + ", maxLevel=" + maxMonsterLevel, true);

                    // default any water/land flags that were left unset
                    if (podInWater[i] == null) podInWater[i] = false;
                    // Here a pod with no land data is assumed to have enough land, so land-only
                    // groups can use it.
                    if (podEnoughLand[i] == null) podEnoughLand[i] = true;
                    if (podNearWater[i] == null) podNearWater[i] = false;

                    Boolean hallPod = false;
                    String roomTypeAllowed = "";
                    if (isHallway(i)) hallPod = true;
                    // Only crypt rooms restrict the random group to their room type, and the gate
                    // room never does.
                    if (isRoom(i) && !isGateRoom(i)) {
                        if (roomType[podRoomNumber[i]] == Library.roomTypes.CRYPT) {
                            roomTypeAllowed = roomType[podRoomNumber[i]].toString();
                        }
                    }
                    if (!roomTypeAllowed.equals("")) Log.i("RandomMapGenerator", "*** Limit room type to " + roomTypeAllowed.toString() + " ***");

                    Boolean monsterGroupOkToUse = false;
                    int basicTries = 25;
                    MonsterGroup mG = null;
                    float scatter = 0;
                    Boolean clearTileOnly = false;
                    // make sure the mG is a valid one for this pod (monster group has inWater/nearWater requirements)
                    while (!monsterGroupOkToUse && basicTries > 0) {
                        if (podMonsterGroup[i].equals("") || podMonsterGroup[i].equals("R")) {
                            if (world.aboveGroundDungeons) {
                                if (!isRoom(i) && !hallPod) {
                                    if (podNoStamp[i]) {
                                        if (podNoStamp[i])
                                            Log.i("RandomMapGenerator", "POD DOES NOT ALLOW A SETTING STAMP (" + podNoStampSource[i] + ")");
                                        mG = library.getRandomMonsterGroup(library.getWorld(), minMonsterLevel, maxMonsterLevel, false, roomTypeAllowed, hallPod, false, 300, false, success);
                                        int numTries = 20;
                                        // a pod without a stamp needs a group without settings
                                        while (numTries > 0 && mG != null && !mG.settings.equals("")) {
                                            mG = library.getRandomMonsterGroup(library.getWorld(), minMonsterLevel, maxMonsterLevel, false, roomTypeAllowed, hallPod, false, 300, false, success);
                                            numTries--;
                                        }
                                        if (numTries == 0) {
                                            Log.i("RandomMapGenerator", "COULD NOT GET AN APPROPRIATE MONSTER GROUP AFTER 20 TRIES!!!");
                                            mG = null;
                                        }
                                    } else {
                                        mG = library.getRandomMonsterGroup(library.getWorld(), minMonsterLevel, maxMonsterLevel, false, roomTypeAllowed, hallPod, false, 300, false, success);
                                    }
                                } else {
                                    mG = library.getRandomMonsterGroup(library.getWorld(), minMonsterLevel, maxMonsterLevel, false, roomTypeAllowed, hallPod, false, 300, success, false);
                                }
                            } else {
                                mG = library.getRandomMonsterGroup(library.getWorld(), minMonsterLevel, maxMonsterLevel, false, roomTypeAllowed, hallPod, false, 300, false, false);
                            }
                        } else if (podMonsterGroup[i].equals("X")) {
                            // An "X" pod gets no group; zero tries ends the loop at once.
                            basicTries = 0;
                            mG = null;
                        } else {
                            // an actual monster group name, not a random one
                            String monsterGroupName = podMonsterGroup[i];
                            // Group names scale by level. For example, level 7 gives "07", 11-15
                            // give "15" and above 15 gives "20".
                            if (level <= 10) monsterGroupName = monsterGroupName.replace("[LV]", String.format("%02d", level));
                            else if (level <= 15) monsterGroupName = monsterGroupName.replace("[LV]", "15");
                            else monsterGroupName = monsterGroupName.replace("[LV]", "20");
                            Log.i("RandomMapGenerator", "mg=" + monsterGroupName);
                            mG = library.getMonsterGroup(monsterGroupName);
                        }

                        if (mG != null) {
                            //** check to see if monster group can be used
                            if (mG.inWater || mG.nearWater || (mG.numSandRing <= 0 && mG.numGrassRing <= 0)) {
                                // This branch covers groups with water needs or no sand/grass
                                // ring. Groups with a ring and no water needs are accepted
                                // anywhere below.
                                if (mG.inWater && mG.nearWater) {
                                    // either in or near water will do
                                    monsterGroupOkToUse = podInWater[i] || podNearWater[i];
                                    // The scatter value goes to suitableRectangle with the stamp
                                    // size: 1.0 for water groups, 0.75 for near water, 0.65 for
                                    // land.
                                    scatter = 1.0f;
                                } else if (!mG.inWater) {
                                    if (mG.nearWater) {
                                        // A near-water group also needs enough land, unless it
                                        // ignores water.
                                        monsterGroupOkToUse = podNearWater[i] && (podEnoughLand[i] || mG.ignoreWater);
                                        scatter = 0.75f;
                                    } else {
                                        monsterGroupOkToUse = podEnoughLand[i] || mG.ignoreWater;
                                        scatter = 0.65f;
                                    }
                                } else {
                                    monsterGroupOkToUse = podInWater[i];
                                    scatter = 1.0f;
                                }
                            } else {
                                monsterGroupOkToUse = true;
                                scatter = 1.0f;
                            }
                            clearTileOnly = mG.noConvertGround;
                        } else {
                            scatter = 0f;
                            monsterGroupOkToUse = false;
                        }
                        // A rejected group is cleared so the loop tries again and the code after
                        // the loop sees null when all 25 tries fail.
                        if (!monsterGroupOkToUse) mG = null;
                        basicTries--; // 1 less try for group for this pod
                    }
                    if (mG != null) {
                        Log.i("RandomMapGenerator", "Monster group " + mG.description + "(" + mG.UID + ") level " + mG.minLevel[0], true);

                        boolean stampCreated = true;
                        // Setting stamps are used only on generated maps whose world allows them.
                        if (library.specialMapPath.equals("") && !library.getLoadedWorld().settingStampsDisabled) {
                            // don't use stamps in hallways or rooms when the world has doors
                            if ((!isRoom(i) && !hallPod) || !library.getLoadedWorld().doorsEnabled) {
                                // Room pods take a stamp even when the group lists no settings.
                                if (!mG.settings.equals("") || isRoom(i)) {
                                    String[] settingName = mG.settings.split(";");
                                    String settingMapName = settingName[MathUtils.random(settingName.length - 1)];
                                    Boolean stampExists = false;
                                    String filePath = "data/" + world.path + "maps/" + settingMapName + ".tmx";
                                    String baseFilePath = "data/maps/" + settingMapName + ".tmx";
                                    // The stamp is looked for in the world's local maps, then its
                                    // internal maps, then the shared maps. A missing stamp is
                                    // reported, but the fit is still tried with the size lookups.
                                    if ((Gdx.files.local(filePath).exists()) || (Gdx.files.internal(filePath).exists()) || (Gdx.files.internal(baseFilePath).exists()))
                                        stampExists = true;
                                    int stampHeight = getStampHeight(settingMapName);
                                    int stampWidth = getStampWidth(settingMapName);
                                    int newX = podX[i], newY = podY[i];
                                    if (!stampExists) {
                                        Log.i("RandomMapGenerator", "    ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                                        Log.i("RandomMapGenerator", "      Stamp " + settingMapName + " doesn't exist!");
                                        Log.i("RandomMapGenerator", "      filePath = " + filePath);
                                        Log.i("RandomMapGenerator", "      baseFilePath = " + baseFilePath);
                                        Log.i("RandomMapGenerator", "    ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                                        String errorDescription = "**** THE SETTING STAMP '" + settingMapName + "' DOES NOT EXIST FOR MONSTER GROUP " + mG.UID;
                                        errorDescription += " (filePath=" + filePath + ", baseFilePath=" + baseFilePath + ") ";
                                        errorDescription += " ***";
                                        ScreenManager.getInstance().getGame().sendSentryMessage(MyGdxGame.errorMessageTypes.ERROR, errorDescription, null);
                                    }
                                    Log.i("RandomMapGenerator", "trying to find suitable rectangle for " + settingMapName + " (w=" + stampWidth + " h=" + stampHeight + ")  starting at " + podX[i] + ", " + podY[i]);
                                    Log.i("RandomMapGenerator", "filePath="+filePath+", baseFilePath="+baseFilePath);
                                    // The first fit is tried at the pod's own position.
                                    stampCreated = suitableRectangle(newX, newY, stampWidth, stampHeight, false, scatter);
                                    // mark the pod position when world recreation is allowed
                                    if (Library.ALLOW_WORLD_RECREATE) setCellTile(mapLayerSurface, 528, podX[i], podY[i], false);

                                    // keep stamps away from the gate
                                    if (Math.abs(newX - gateX) + Math.abs(newY - gateY) < 20) stampCreated = false;

                                    // After that, up to 100 random positions within one stamp size
                                    // of the pod are tried. For example, pod (40,30) with a 6x4
                                    // stamp gives x in 34..46 and y in 26..34. A fit also moves
                                    // podX/podY, so rings, clearing, anchor and monster search all
                                    // use the new spot.
                                    int attempts = 100;
                                    while (!stampCreated && attempts > 0) {
                                        int tempX = podX[i] + MathUtils.random(stampWidth * 2) - stampWidth;
                                        int tempY = podY[i] + MathUtils.random(stampHeight * 2) - stampHeight;
                                        if (tempY >= 0 && tempY < mapHeight && tempX >= 0 && tempX < mapWidth) {
                                            stampCreated = suitableRectangle(tempX, tempY, stampWidth, stampHeight, false, scatter);
                                            if (stampCreated) {
                                                if (Math.abs(tempX - gateX) + Math.abs(tempY - gateY) < 20) stampCreated = false;
                                                if (stampCreated) {
                                                    podX[i] = tempX;
                                                    podY[i] = tempY;
                                                    podW[i] = stampWidth;
                                                    podH[i] = stampHeight;
                                                }
                                            }
                                        }
                                        attempts--;
                                    }
                                    if (!stampCreated) {
                                        // scan the area around the pod for a fitting spot
                                        for (int y = podY[i] - stampWidth; y <= podY[i] + stampWidth; y++) {
                                            // This last resort scans rows and columns within
                                            // stampWidth of the pod on both axes. It keeps the
                                            // first fit that is at least 20 steps from the gate.
                                            if (y >= 0 && y < mapHeight) {
                                                for (int x = podX[i] - stampWidth; x <= podX[i] + stampWidth; x++) {
                                                    if (x >= 0 && x < mapWidth)
                                                        if (!stampCreated) {
                                                            stampCreated = suitableRectangle(x, y, stampWidth, stampHeight, false, scatter);
                                                            if (stampCreated) {
                                                                if (Math.abs(x - gateX) + Math.abs(y - gateY) < 20)
                                                                    stampCreated = false;
                                                                if (stampCreated) {
                                                                    podX[i] = x;
                                                                    podY[i] = y;
                                                                    podW[i] = stampWidth;
                                                                    podH[i] = stampHeight;
                                                                }
                                                            }
                                                        }
                                                }
                                            }
                                        }
                                    }
                                    if (stampCreated) {
                                        if (mG.numGrassRing > 0) {
                                            int ringRadius = getStampWidth(settingMapName);
                                            int ringHeight = getStampHeight(settingMapName);
                                            if (ringRadius <= ringHeight) ringRadius = ringHeight;
                                            // The ring radius is half the larger stamp side,
                                            // truncated to int, plus the group's ring count. For
                                            // example, 7x5 gives 3, and with numGrassRing 2 the
                                            // radius is 5.
                                            ringRadius *= (float) 0.5;
                                            doSettingStampRing(podX[i], podY[i], ringRadius + mG.numGrassRing, "grass");
                                        }
                                        if (mG.numSandRing > 0) {
                                            int ringRadius = getStampWidth(settingMapName);
                                            int ringHeight = getStampHeight(settingMapName);
                                            if (ringRadius <= ringHeight) ringRadius = ringHeight;
                                            ringRadius *= (float) 0.5;
                                            doSettingStampRing(podX[i], podY[i], ringRadius + mG.numSandRing, "sand");
                                        }
                                        if (mG.numDeepRing > 0) {
                                            int ringRadius = getStampWidth(settingMapName);
                                            int ringHeight = getStampHeight(settingMapName);
                                            if (ringRadius <= ringHeight) ringRadius = ringHeight;
                                            ringRadius *= (float) 0.5;
                                            doSettingStampRing(podX[i], podY[i], ringRadius + mG.numDeepRing, "deepwater");
                                        }
                                        // The stamp is drawn after the grass, sand and deep-water
                                        // rings, so it sits on top of them.
                                        doSettingStamp(podX[i], podY[i], settingMapName, podRoomNumber[i], false, clearTileOnly, false);
                                    }
                                } else {
                                    // Without a setting stamp, a clearing is cut unless the group
                                    // or pod forbids it.
                                    if (!mG.noClearing && !podNoStamp[i]) {
                                        Log.i("RandomMapGenerator", "No Setting specified --- creating a clearing", true);
                                        int clearSize = podSize * 2;
                                        makeAClearing(podX[i], podY[i], clearSize, 80.0f);
                                        podW[i] = clearSize;
                                        podH[i] = clearSize;
                                    }
                                }
                            }
                        }
                        // stampCreated starts true, so a pod that takes no stamp (clearing,
                        // special map, stamps disabled) counts as placed.
                        if (!stampCreated) {
                            Log.i("RandomMapGenerator", " *** COULD NOT GET SUITABLE RECTANGLE FOR STAMP ... SKIPPING MONSTER GROUP ***", true);
                            numRetries--;
                            needsPlacement = true;
                        } else {
                            needsPlacement = false;
                            monsterPodsPlaced++;
                            int numFilledInForPod = 0; // monsters placed for pod

                            // Room tiles go into every room pod and into about half of hallway
                            // pods, never outside.
                            if (!mG.roomTiles.equals("") && library.specialMapPath.equals("")) {
                                boolean addTiles = false;
                                int rT = MathUtils.random(100);
                                if (isRoom(i)) addTiles = true;
                                else if (hallPod && rT < 50) addTiles = true;
                                if (addTiles) doRoomTilesForMonsterGroup(i, mG.roomTiles);
                            }

                            for (int mo = 0; mo < 5; mo++) {
                                // Each of the five slots is skipped when it is empty, has a zero
                                // max, or its lowest level is above the level cap.
                                if (!mG.group[mo].equals("") && mG.maxGroup[mo] > 0 && mG.minLevel[mo] <= maxMonsterLevel) {
                                    int addPerGroup = 0;
                                    if (difficulty > 2) {
                                        float adj = 1.0f * (float) (difficulty - 2);
                                        float scaled = mG.addPerDiff[mo] * adj;
                                        // Adds half before the cast to round. For example,
                                        // addPerDiff 1.5 at difficulty 4 gives 3.0 + 0.5, so 3
                                        // extra monsters. Difficulty 2 or lower adds none.
                                        addPerGroup = (int) ((float) scaled + 0.5f);
                                    }
                                    if (specialMap) {
                                        // On special maps, extra monsters grow with how far
                                        // minMonsterLevel exceeds 10. For example, min 15 with
                                        // addPerDiff 2 adds (5 * 0.2) * 2 = 2.
                                        if (minMonsterLevel >= 35) addPerGroup = (int) (addPerGroup + 5 * mG.addPerDiff[mo]);
                                        else if (minMonsterLevel > 10)
                                            addPerGroup = (int) (addPerGroup + ((float) (minMonsterLevel - 10) * 0.2f) * (float) mG.addPerDiff[mo]);
                                    }
                                    int tempMinGroup = mG.minGroup[mo] + addPerGroup;
                                    int tempMaxGroup = mG.maxGroup[mo] + addPerGroup;
                                    // Keeps at least one monster per slot and keeps min no larger
                                    // than max. For example, min 0 and max 3 with -1 added become
                                    // 1..2.
                                    if (tempMinGroup < 1) tempMinGroup = 1;
                                    if (tempMaxGroup < 1) tempMaxGroup = 1;
                                    if (tempMinGroup > tempMaxGroup) tempMinGroup = tempMaxGroup;
                                    // MathUtils.random(n) is inclusive, so min 2 and max 4 gives
                                    // 2, 3 or 4 monsters.
                                    int numMonsters = MathUtils.random(tempMaxGroup - tempMinGroup) + tempMinGroup;
                                    int numSarcophagi;
                                    if (roomTypeAllowed.equals("CRYPT")) {
                                        // crypt monsters hide in closed sarcophagi, so no more monsters than those
                                        numSarcophagi = countObjectsInRoom(podRoomNumber[i], "sarcophagus", "closed");
                                        // Crypt monsters hide in closed sarcophagi, so the count
                                        // is capped at the closed ones of both kinds. A room with
                                        // none yields 0 monsters for the slot.
                                        numSarcophagi += countObjectsInRoom(podRoomNumber[i], "upright_sarcophagus", "closed");
                                        Log.i("RandomMapGenerator", "Room #" + podRoomNumber[i] + " has " + numSarcophagi + " closed sarcophagus to place monsters", true);
                                        if (numMonsters > numSarcophagi) numMonsters = numSarcophagi;
                                    }
                                    Log.i("RandomMapGenerator", "---------------------------------------------", true);
                                    Log.i("RandomMapGenerator", " Group " + mG.group[mo] + ", min=" + tempMinGroup + ", max=" + tempMaxGroup + ", num=" + numMonsters, true);
                                    Log.i("RandomMapGenerator", "---------------------------------------------", true);
                                    for (int monsterNum = 1; monsterNum <= numMonsters; monsterNum++) {
                                        Log.i("RandomMapGenerator", "");
                                        Log.i("RandomMapGenerator", "++++++++++++++++++++++++++++++++++++++++++++++++++++++", true);
                                        Log.i("RandomMapGenerator", "+++++ CREATING MONSTER #" + monsterNum + " of " + numMonsters + " (Monster " + mG.group[mo] + ") ++++", true);
                                        Log.i("RandomMapGenerator", "++++++++++++++++++++++++++++++++++++++++++++++++++++++", true);
                                        String[] choiceValues = mG.group[mo].split(";");
                                        int monsterChoice = MathUtils.random(choiceValues.length - 1);
                                        Monster monster = library.getMonster(choiceValues[monsterChoice]);
                                        if (monster != null) {
                                            Log.i("RandomMapGenerator", monster.name + " (spriterID=" + monster.spriterId + ")", true);

                                            // Each monster rolls a level in min..max inclusive. An
                                            // overrideLevel other than -1 replaces that roll.
                                            int tMonL = MathUtils.random(maxMonsterLevel - minMonsterLevel) + minMonsterLevel;
                                            if (monster.overrideLevel != -1) tMonL = monster.overrideLevel;

                                            Vector2 locPos = new Vector2(-1, -1);
                                            int loops = 0;
                                            // Up to 500 positions are tried. The loop ends once a
                                            // spot is kept, meaning it wasn't reset to -1 by the
                                            // checks below.
                                            while (loops < 500 && locPos.x == -1 && locPos.y == -1) {
                                                loops++;
                                                if (isHallway(i)) {
                                                    Log.i("RandomMapGenerator", "need to place in hallway position");
                                                    locPos = getEmptyGridSquare(characters, podX[i], podY[i], 4);
                                                    // Room cells hold a room number of 0 or more, so a
                                                    // spot inside a room is thrown out for a hallway
                                                    // pod.
                                                    if (roomNumberGrid[(int) locPos.x][(int) locPos.y] >= 0) {
                                                        locPos.x = -1;
                                                        locPos.y = -1;
                                                    }
                                                    Log.i("RandomMapGenerator", "placing monster at spot " + locPos.x + ", " + locPos.y + " for hallway centered at " + podX[i] + ", " + podY[i]);
                                                } else if (world.hallsEnabled && isRoom(i)) {
                                                    Log.i("RandomMapGenerator", "need to place in room position (limitRoomType=" + roomTypeAllowed + ")");
                                                    if (roomTypeAllowed.equals("CRYPT")) {
                                                        // Picks a random cell inside the room bounds and
                                                        // keeps it only when its surface tile is a closed
                                                        // sarcophagus.
                                                        int tX = MathUtils.random(getRoomRight(podRoomNumber[i]) - getRoomLeft(podRoomNumber[i])) + getRoomLeft(podRoomNumber[i]);
                                                        int tY = MathUtils.random(getRoomTop(podRoomNumber[i]) - getRoomBottom(podRoomNumber[i])) + getRoomBottom(podRoomNumber[i]);
                                                        int cTileId = getCellTileId(mapLayerSurface, tX, tY);
                                                        boolean okToUseSpot = false;
                                                        if (cTileId != 0) {
                                                            MapTile mapTile = library.getMapTileFromLibrary(cTileId);
                                                            if (mapTile != null && (mapTile.description.equals("sarcophagus") || mapTile.description.equals("upright_sarcophagus")) && mapTile.opens.equals("closed"))
                                                                okToUseSpot = true;
                                                        }
                                                        if (okToUseSpot) {
                                                            locPos.x = tX;
                                                            locPos.y = tY;
                                                            Log.i("RandomMapGenerator", "found sarcophagus at " + (int) locPos.x + ", " + (int) locPos.y + " for room #" + podRoomNumber[i]);
                                                        }
                                                    } else {
                                                        roomSpot spot = getRandomSpotInRoom(podRoomNumber[i], mG.restrictAppearAsTile);
                                                        locPos.x = spot.x;
                                                        locPos.y = spot.y;
                                                        Log.i("RandomMapGenerator", "placing monster at spot " + spot.x + ", " + spot.y + " for room #" + podRoomNumber[i] + " centered at " + podX[i] + ", " + podY[i]);
                                                    }
                                                } else {
                                                    Log.i("RandomMapGenerator", "need to place in open world position");
                                                    String placeTypes = mG.placeTypes;
                                                    // With no placeTypes and a water perimeter, in-water
                                                    // groups go to water. Near-water groups that ignore
                                                    // water may go anywhere; the rest stay on ground,
                                                    // swamp, path or edge.
                                                    if (placeTypes.equals("") && library.getLoadedWorld().waterPerimeter) {
                                                        if (mG.inWater) placeTypes = "water";
                                                        else if (mG.nearWater && mG.ignoreWater) placeTypes = "";
                                                        else placeTypes = "ground;swamp;path;edge";
                                                    }
                                                    int dist = 4;
                                                    // Quest-required pods on special maps spread over
                                                    // half the pod width, at least 3. For example, podW
                                                    // 9 gives 4.
                                                    if (specialMap && podIsQuestRequiredGroup[i]) {
                                                        dist = (int)((float)podW[i] * 0.5f);
                                                        if (dist < 3) dist = 3;
                                                        Log.i("RandomMapGenerator", "using quest group, dist="+dist);
                                                    }
                                                    locPos = getEmptyGridSquare(characters, podX[i], podY[i], dist, mG.noDaylight, placeTypes);
                                                }
                                                // reject spots already taken by another monster of this pod
                                                for (int monsterIndex = 0; monsterIndex < characters.getMonsterGroup("monsterGroup" + i).size(); monsterIndex++) {
                                                    // Only monsters already in this pod's "monsterGroup"
                                                    // + i list are checked for a shared cell.
                                                    CharacterRenderer other = characters.getMonsterGroup("monsterGroup" + i).get(monsterIndex);
                                                    if ((int) locPos.x == (int) other.getGridX() && (int) locPos.y == (int) other.getGridY()) {
                                                        locPos.x = -1;
                                                        locPos.y = -1;
                                                        Log.i("RandomMapGenerator", "spot invalid - another monster already there");
                                                    }
                                                }
                                            }
                                            Log.i("RandomMapGenerator", "positioned at " + (int) locPos.x + ", " + (int) locPos.y + " in room #" + podRoomNumber[i], true);

                                            if (locPos.x != -1 && locPos.y != -1) {
                                                float scaleFactor = 1.0f;
                                                // spriterId 1 is drawn at 80%. For example, 32-pixel
                                                // tiles give 64, or 51 after truncation.
                                                if (monster.spriterId == 1) scaleFactor = 0.8f;
                                                String sets = monster.sets;
                                                String[] setOptions = sets.split(";");
                                                String setName = "";
                                                Log.i("RandomMapGenerator", "setNames=" + monster.sets + " ("+setOptions.length+")");
                                                if (setOptions.length > 1) {
                                                    setName = setOptions[MathUtils.random(setOptions.length - 1)];
                                                } else {
                                                    setName = monster.sets;
                                                    // A monster with no sets uses set "A".
                                                    if (setName.equals("")) setName = "A";
                                                }
                                                Log.i("RandomMapGenerator", "Using partSet="+setName + " for "+monster.name+monsterNum, true);
                                                String monsterName = monster.name;
                                                // Names get a number only when the slot makes more
                                                // than one monster, e.g. "Goblin2".
                                                if (numMonsters > 1) monsterName += monsterNum;
                                                CharacterRenderer monsterRenderer = library.createMonster(characters, monster, monsterName, monster.folder, "", monster.spriterId, (int) locPos.x, (int) locPos.y, (int) (mapTileHeight * 2 * scaleFactor), setName);
                                                monster.copyMonsterToStats(library, monsterRenderer.stats, tMonL, levelFactor);

                                                if (podQuestRequiredGroupID[i] > 0 && podIsQuestRequiredGroup[i]) {
                                                    if (!library.getMapParamGroup(podQuestRequiredGroupID[i]).postLogEntry.equals(""))
                                                        monsterRenderer.postCombatLogEntry = library.getMapParamGroup(podQuestRequiredGroupID[i]).postLogEntry;
                                                    if (!library.getMapParamGroup(podQuestRequiredGroupID[i]).logEntry.equals(""))
                                                        monsterRenderer.preCombatLogEntry = library.getMapParamGroup(podQuestRequiredGroupID[i]).logEntry;
                                                }

                                                monsterRenderer.updateMonsterSettings(false);
                                                Boolean flipped = MathUtils.random(100) < 50;
                                                // Crypt monsters start hidden and take the flip of
                                                // their sarcophagus tile.
                                                if (roomTypeAllowed.equals("CRYPT")) {
                                                    monsterRenderer.stats.hidden = true;
                                                    flipped = getCellTileFlip(mapLayerSurface, (int)locPos.x, (int)locPos.y);
                                                }
                                                //#### now do the appearAsTile
                                                if (!mG.appearAsTile.equals("")) {
                                                    Log.i("RandomMapGenerator", "appearAsTile="+mG.appearAsTile);
                                                    monsterRenderer.stats.appearAsTile = mG.appearAsTile;
                                                    monsterRenderer.stats.hidden = true;
                                                    // APPEAR_SETSURFACE monsters leave the surface tile
                                                    // as it is. Others change it, but only when a tile
                                                    // is found; numeric values are looked up by id.
                                                    if (!monster.appearType.equals("APPEAR_SETSURFACE")) {
                                                        String[] terrainValues = mG.appearAsTile.split(";");
                                                        String terrainValue = terrainValues[MathUtils.random(terrainValues.length - 1)];
                                                        MapTile mapTile = null;
                                                        if (library.isNumeric(terrainValue)) {
                                                            mapTile = library.getMapTileFromLibrary(terrainValue);
                                                        } else {
                                                            String ids = library.getMapTileIdChoices("", "", "", "", "", "closed", terrainValue, false);
                                                            // if no tiles found -- search for normal tiles only (no "closed")
                                                            if (ids.equals("")) ids = library.getMapTileIdChoices("", "", "", "", "", "", terrainValue, false);
                                                            library.getRandomChoiceInt(ids);
                                                        }
                                                        if (mapTile != null) {
                                                            // Tiles that stand against a wall move the monster
                                                            // to a room spot chosen with the tile's dir, outside
                                                            // the gate room.
                                                            if (mapTile.againstWall && isRoom(i) && !isGateRoom(i)) {
                                                                roomSpot spot = getRandomSpotInRoom(podRoomNumber[i], mapTile.dir);
                                                                    locPos.x = spot.x;
                                                                    locPos.y = spot.y;
                                                                    monsterRenderer.setGridX((int) locPos.x);
                                                                    monsterRenderer.setGridY((int) locPos.y);
                                                                Log.i("RandomMapGenerator", "monster position changed to "+ (int)locPos.x +", "+ (int)locPos.y +" against wall");
                                                            }
                                                            String wallValue = getCellTileDir(mapLayerWalls, (int)locPos.x, (int)locPos.y);
                                                            // The tile faces the other way when the wall cell's
                                                            // dir is "n".
                                                            flipped = wallValue.equals("n");
                                                            Log.i("RandomMapGenerator", "setting monster's surface tile to "+terrainValue);
                                                            setCellTile(mapLayerSurface, Integer.valueOf(mapTile.id), (int)locPos.x, (int)locPos.y, flipped);
                                                        }
                                                    }
                                                }
                                                monsterRenderer.setFlipped(flipped);
                                                if (!monster.auto_spells.equals(""))
                                                    monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
                                                else {
                                                    if (!monster.support_spells.equals(""))
                                                        monsterRenderer.setAIMode(CharacterRenderer.aiModes.SUPPORT_OTHERS);
                                                    else {
                                                        // MathUtils.random(100) spans 0..100, so about a
                                                        // quarter attack the strongest, a quarter attack at
                                                        // random and half attack the nearest.
                                                        int rand = MathUtils.random(100);
                                                        if (rand < 25)
                                                            monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_STRONGEST);
                                                        else if (rand < 50)
                                                            monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_RANDOM);
                                                        else
                                                            monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
                                                    }
                                                }
                                                // Recorded after the mode is chosen so the monster
                                                // can return to it.
                                                monsterRenderer.setOriginalAIMode();

                                                // The anchor is the pod position, which a stamp
                                                // search may have moved.
                                                monsterRenderer.setAnchorPoint(new Vector2(podX[i], podY[i]));
                                                if (usesRoomNumbers) monsterRenderer.setLastRoomNumber(podRoomNumber[i]);
                                                int distFromAnchor = monsterRenderer.getDistanceFromAnchorPoint();
                                                Log.i("RandomMapGenerator", "distFromAnchor(" + (int) monsterRenderer.getAnchorPoint().x + ","+(int) monsterRenderer.getAnchorPoint().y+")="+distFromAnchor);

                                                monsterRenderer.groupId = "monsterGroup" + tempMonsterIndex;
                                                if (MathUtils.random(100) < 50) monsterRenderer.setFlipped(true, true);
                                                monsterRenderer.setMode(CharacterRenderer.tapSelectionModes.NOTHING, 0);

                                                monsterRenderer.stats.baseName = monster.name;
                                                monsterRenderer.stats.basePluralName = monster.pluralName;
                                                monsterRenderer.stats.aAn = monster.aAn;

                                                Log.i("RandomMapGenerator", "dropLoot=" + monsterRenderer.stats.dropLoot);
                                                Log.i("RandomMapGenerator", "winged=" + monsterRenderer.winged);
                                                Log.i("RandomMapGenerator", "overrideWalkSound=" + monster.overrideWalkSound);
                                                Log.i("RandomMapGenerator", "hidden=" + monsterRenderer.stats.hidden);

                                                Item.itemQualities quality;
                                                // Loot quality follows monster level: 1-2 poor, 3-4
                                                // inferior, 5-6 average, 7-10 superior, 11-15 fine,
                                                // above that exquisite.
                                                if (tMonL <= 2) quality = Item.itemQualities.POOR;
                                                else if (tMonL <= 4) quality = Item.itemQualities.INFERIOR;
                                                else if (tMonL <= 6) quality = Item.itemQualities.AVERAGE;
                                                else if (tMonL <= 10) quality = Item.itemQualities.SUPERIOR;
                                                else if (tMonL <= 15) quality = Item.itemQualities.FINE;
                                                else  quality = Item.itemQualities.EXQUISITE;
                                                String weapons = monster.primary_weapon;
                                                if (!weapons.equals("")) {
                                                    String[] weaponNames = weapons.split(";");
                                                    int choice = MathUtils.random(weaponNames.length-1);
                                                    Log.i("RandomMapGenerator", "adding weapon " + weaponNames[choice]);
                                                    monsterRenderer.addWeapon(weaponNames[choice], "primary_weapon", false, true, false, quality);
                                                    Weapon weapon =  monsterRenderer.getWeapon("primary_weapon");
                                                    if (weapon != null) {
                                                        // Experience grows with the weapon's accuracy and
                                                        // its largest damage of each type.
                                                        monsterRenderer.stats.experienceGranted += weapon.getAccuracy(false) + weapon.getMaxDmg() + weapon.maxFireDmg + weapon.maxIceDmg + weapon.maxPoisonDmg + weapon.maxShockDmg;
                                                    }
                                                }
                                                weapons = monster.secondary_weapon;
                                                if (!weapons.equals("")) {
                                                    String[] weaponNames = weapons.split(";");
                                                    int choice = MathUtils.random(weaponNames.length-1);
                                                    Log.i("RandomMapGenerator", "adding weapon " + weaponNames[choice]);
                                                    monsterRenderer.addWeapon(weaponNames[choice], "secondary_weapon", false, true, false, quality);
                                                    Weapon weapon =  monsterRenderer.getWeapon("secondary_weapon");
                                                    if (weapon != null) {
                                                        monsterRenderer.stats.experienceGranted += weapon.getAccuracy(false) + weapon.getMaxDmg() + weapon.maxFireDmg + weapon.maxIceDmg + weapon.maxPoisonDmg + weapon.maxShockDmg;
                                                    }
                                                }
                                                weapons = monster.shield;
                                                if (!weapons.equals("")) {
                                                    String[] weaponNames = weapons.split(";");
                                                    int choice = MathUtils.random(weaponNames.length-1);
                                                    Log.i("RandomMapGenerator", "adding shield " + weaponNames[choice]);
                                                    if (!weaponNames[choice].equals("XXX")) { // "XXX" means no shield
                                                        monsterRenderer.addWeapon(weaponNames[choice], "shield", false, true, false, quality);
                                                        Weapon weapon =  monsterRenderer.getWeapon("shield");
                                                        if (weapon != null) monsterRenderer.stats.experienceGranted += weapon.getBlocking();
                                                    }
                                                }
                                                if (!monster.armor.equals("")) {
                                                    String[] armorNames = monster.armor.split(";");
                                                    for (int a=0; a<armorNames.length; a++) {
                                                        Log.i("RandomMapGenerator", "adding armor " + armorNames[a]);
                                                        Armor armor = library.getArmorFromLibrary(armorNames[a]);
                                                        if (armor != null) {
                                                            armor.quality = quality;
                                                            monsterRenderer.addArmor(armor, false, false);
                                                            // Each armor piece adds twice its largest damage
                                                            // reduction to experience.
                                                            monsterRenderer.stats.experienceGranted += armor.getDamageReductionMax(monsterRenderer, library) * 2.0f;
                                                        }
                                                    }
                                                }
                                                // With no AI weights the monster attacks the nearest
                                                // 80% and holds 20%. Otherwise weights are divided
                                                // by their sum; for example, nearest 3 and hold 1
                                                // give 0.75 and 0.25.
                                                if (mG.sumAI(mo) == 0) {
                                                    monsterRenderer.aiAttackNearest = 0.8f;
                                                    monsterRenderer.aiHoldDefend = 0.2f;
                                                } else {
                                                    // normalize the group's AI weights
                                                    float aiTotal = mG.sumAI(mo);
                                                    monsterRenderer.aiAttackNearest = ((float) mG.aiAttackNearest[mo] / (float) aiTotal);
                                                    monsterRenderer.aiAttackStrongest = ((float) mG.aiAttackStrongest[mo] / (float) aiTotal);
                                                    monsterRenderer.aiAttackWeakest = ((float) mG.aiAttackWeakest[mo] / (float) aiTotal);
                                                    monsterRenderer.aiAttackRandom = ((float) mG.aiAttackRandom[mo] / (float) aiTotal);
                                                    monsterRenderer.aiHoldDefend = ((float) mG.aiHoldDefend[mo] / (float) aiTotal);
                                                    monsterRenderer.aiDefendAlly = ((float) mG.aiDefendAlly[mo] / (float) aiTotal);
                                                    monsterRenderer.aiSupportOthers = ((float) mG.aiSupportOthers[mo] / (float) aiTotal);
                                                    monsterRenderer.aiShiftOften = ((float) mG.aiShiftOften[mo] / (float) aiTotal);
                                                    monsterRenderer.aiRunAway = ((float) mG.aiRunAway[mo] / (float) aiTotal);
                                                    monsterRenderer.aiAttackSpecial = ((float) mG.aiAttackSpecial[mo] / (float) aiTotal);
                                                    monsterRenderer.aiSpecialGroup = mG.aiSpecialGroup[mo];
                                                }
                                                numFilledInForPod++;
                                            } else {
                                                Log.i("RandomMapGenerator", "Could not position monster!", true);
                                                // One failed position zeroes the pod's count, so the
                                                // attempt is charged and the pod is tried again.
                                                numFilledInForPod = 0;
                                            }
                                            if (numFilledInForPod == 0) {
                                                Log.i("RandomMapGenerator", "No monsters could be positioned!", true);
                                                numRetries--;
                                                needsPlacement = true;
                                            }
                                        } else {
                                            // An unknown monster name is reported and charges one
                                            // attempt for the pod.
                                            String error = "MONSTER " + choiceValues[monsterChoice] + " DOESN'T EXIST!";
                                            ScreenManager.getInstance().getGame().sendSentryMessage(MyGdxGame.errorMessageTypes.ERROR, error, null);
                                            numRetries--;
                                            needsPlacement = true;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Log.i("RandomMapGenerator", "Could not get monster group", true);
                        if (podInWater[i]) Log.i("RandomMapGenerator", "Pod is in water", true);
                        else if (podNearWater[i]) Log.i("RandomMapGenerator", "Pod is near water", true);
                        numRetries--;
                        needsPlacement = true;
                    }
                }
            } else {
                Log.i("RandomMapGenerator", "Monster Pod " + i + " of " + numMonsterPods + " wasn't originally placed", true);
            }
        }
        // An empty map counts as a failure unless both world recreation and beta release are
        // enabled.
        if (monsterPodsPlaced <= 0 && (!Library.ALLOW_WORLD_RECREATE || !Library.BETA_RELEASE)) return false;
        return success;
    }
}
