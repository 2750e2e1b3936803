package com.elnofen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/*
 * Generates a map randomly, using a combination of algorithms and hand-coding
 */
public class RandomMapGenerator {
    private int gateRoomHeight;
    private int gateRoomWidth;
    public int gateX;
    public int gateY;
    private int[] lightSource;
    public int mapWidth;
    private int numRooms;
    private int[] roomHeight;
    private Library.roomTypes[] roomType;
    private int[] roomWidth;
    private int[] roomX;
    private int[] roomY;
    private World world;
    private int mapBlocks;
    private float outdoorObjectRatio;
    private float roomSizeFactor;
    private float hallFactor;
    public Boolean gateFlipX;
    private Library library;

    /**
     * Walks numHalls hallways tile by tile, starting with one from the gate. Each later hall
     * branches from an existing hallway tile and ends in a room whose type is drawn under per-type
     * allowances and balancing counters. It does nothing when halls are disabled.
     */
    public void doHallways() {
        int numHalls;
        int roomCap, roomCapSpread, minNumEmptyRooms, numEmptyRooms, numNonEmptyRooms;
        int numEssentialRooms = 0, numOptionalRooms = 0;
        int roomHeight = 0, roomWidth = 0;
        int roomRandomPicker = 0;
        int roomKindPicker;
        int wallWidth;
        boolean lastMoveX;
        boolean moveX, moveY;
        int hallStartX, hallStartY, hallTargetX, hallTargetY;
        int distX, distY, dirX, dirY;
        float dirToTargetX, dirToTargetY;
        int todoTurnAt;
        Boolean roomIsEmpty;
        Boolean success;
        int clearToStart;
        int testRoomTile;
        Vector2 spotToStart, tempSpot;
        int spanX, spanY;
        int safetyLimit;
        int numDiningHallsAllowed, numKitchensAllowed, numStoreroomsAllowed;
        int numCryptsAllowed, numToriumsAllowed, numWorkshopsAllowed;
        int numStatuariesAllowed, numTemplesAllowed, numArmoriesAllowed;
        int numLibrariesAllowed, numFancyBedroomsWanted;
        int numColumnedHallsPlaced;

        if (!world.hallsEnabled) {
            // earthen world
            return;
        }
        Log.i("RandomMapGenerator", "doHallways()", Boolean.valueOf(true));

        // get only ground tiles
        this.library.getMapTileIdChoices("ground_tiles", world.groundColor, "", "", "", "");

        wallWidth = 4;

        // Halls per map are (10..14) * mapBlocks * hallMod, floored at 5 * hallMod. With mapBlocks
        // 3 and hallMod 1 that gives 30..42.
        numHalls = (int) ((10 + MathUtils.random(4)) * this.mapBlocks * world.hallMod);
        if (numHalls < (int) (5 * world.hallMod)) {
            numHalls = (int) (5 * world.hallMod);
        }
        Log.i("RandomMapGenerator", "   numHalls=" + numHalls, Boolean.valueOf(true));
        Log.i("RandomMapGenerator", "   gate at " + this.gateX + "," + this.gateY + "  gateRoomWidth=" + gateRoomWidth + ", gateRoomHeight=" + gateRoomHeight, Boolean.valueOf(true));

        numDiningHallsAllowed = 1;
        if (this.mapBlocks > 4) {
            // Above 4 blocks the allowance depends only on the outdoor ratio. A ratio of 0.25
            // gives (int)1.5 = 1, and a ratio above 0.5 gives 0.
            numDiningHallsAllowed = (int) ( (1.0f - this.outdoorObjectRatio) * 2.0f );
        }
        numKitchensAllowed = 1;
        if (this.mapBlocks > 4) {
            numKitchensAllowed = (int) ( (1.0f - this.outdoorObjectRatio) * 2.0f );
        }
        // With 8 blocks and ratio 0.25: (int)(8*0.75*0.5) = 3 storerooms.
        numStoreroomsAllowed = (int) (this.mapBlocks * (1.0f - this.outdoorObjectRatio) * 0.5f);
        if (this.mapBlocks > 4) {
            // With ratio 0.25 this yields (int)0.75 = 0 or (int)1.5 = 1, so at most one. Two are
            // possible only at ratio 0.
            numCryptsAllowed = (int) ( (1 + MathUtils.random(1)) * (1.0f - this.outdoorObjectRatio) );
        } else {
            numCryptsAllowed = MathUtils.random(1);
        }
        if (this.mapBlocks > 4) {
            numToriumsAllowed = (int) ( (1 + MathUtils.random(1)) * (1.0f - this.outdoorObjectRatio) );
        } else {
            numToriumsAllowed = MathUtils.random(1);
        }
        if (this.mapBlocks > 4) {
            numWorkshopsAllowed = (int) ( (1 + MathUtils.random(1)) * (1.0f - this.outdoorObjectRatio) );
        } else {
            numWorkshopsAllowed = MathUtils.random(1);
        }
        if (this.mapBlocks > 4) {
            numStatuariesAllowed = (int) ( (1 + MathUtils.random(1)) * (1.0f - this.outdoorObjectRatio) );
        } else {
            numStatuariesAllowed = MathUtils.random(1);
        }
        if (this.mapBlocks > 4) {
            numTemplesAllowed = (int) ( (1 + MathUtils.random(1)) * (1.0f - this.outdoorObjectRatio) );
        } else {
            numTemplesAllowed = MathUtils.random(1);
        }
        if (this.mapBlocks > 4) {
            numArmoriesAllowed = (int) ( (1 + MathUtils.random(1)) * (1.0f - this.outdoorObjectRatio) );
        } else {
            numArmoriesAllowed = MathUtils.random(1);
        }
        if (this.mapBlocks > 4) {
            numLibrariesAllowed = (int) ( (1 + MathUtils.random(1)) * (1.0f - this.outdoorObjectRatio) );
        } else {
            numLibrariesAllowed = MathUtils.random(1);
        }
        numFancyBedroomsWanted = this.mapBlocks - 2;
        if (numFancyBedroomsWanted < 0) {
            numFancyBedroomsWanted = 0;
        }
        // Above 4 blocks the mapBlocks-2 value is discarded. Otherwise it is the upper bound of
        // the roll, so 4 blocks give 1..3 fancy bedrooms and 2 or fewer blocks give exactly 1.
        if (this.mapBlocks > 4) {
            numFancyBedroomsWanted = (int) ( (3 + MathUtils.random(2)) * (1.0f - this.outdoorObjectRatio) );
        } else {
            numFancyBedroomsWanted = MathUtils.random(numFancyBedroomsWanted) + 1;
        }
        numColumnedHallsPlaced = 0;

        minNumEmptyRooms = (int) (numHalls * 0.25f);
        numEmptyRooms = 0;
        numNonEmptyRooms = 0;
        numEssentialRooms = 0;
        numOptionalRooms = 0;
        // roomCap limits furnished rooms only. With mapBlocks 4, hallMod 1 and ratio 0.25 it is 18
        // plus 0..6.
        roomCap = (int) (6 * this.mapBlocks * world.hallMod * (1.0f - this.outdoorObjectRatio) );
        roomCapSpread = (int) (2 * this.mapBlocks * world.hallMod * (1.0f - this.outdoorObjectRatio) );
        if (roomCapSpread > 0) {
            roomCap += MathUtils.random(roomCapSpread);
        }
        Log.i("RandomMapGenerator", "roomCap=" + roomCap + " numMinEmpty=" + minNumEmptyRooms);
        for (int hallCount = 0; hallCount < numHalls; hallCount++) {
            // figure out start point and end point
            spotToStart = new Vector2(-1, -1);
            lastMoveX = false;
            moveX = false;
            moveY = false;

            // The first hall runs from an edge of the gate room toward a void spot within
            // mapWidth/30 of the gate. Its start edge and first axis depend on gateFlipX and on
            // where the target lies. This hall never gets a room.
            if (hallCount == 0) {
                // passageway outside
                tempSpot = this.findRandomVoidSpot(this.gateX, this.gateY, this.mapWidth, 30);
                hallTargetX = (int) tempSpot.x;
                hallTargetY = (int) tempSpot.y;

                if (this.gateFlipX) {
                    if (hallTargetX < this.gateX) {
                        hallStartX = this.gateX + (int) (0.5f * this.gateRoomWidth);
                        todoTurnAt = 10 + MathUtils.random(10);
                        moveY = true;
                        lastMoveX = false;
                        if (hallTargetY < this.gateY) {
                            hallStartY = this.gateY - (int) (0.5f * this.gateRoomHeight);
                        } else {
                            hallStartY = this.gateY + (int) (0.5f * this.gateRoomHeight);
                        }
                    } else {
                        if (hallTargetY < this.gateY) {
                            roomRandomPicker = MathUtils.random(100);
                            if (roomRandomPicker < 50) {
                                // move horizontally
                                hallStartX = this.gateX + this.gateRoomWidth;
                                hallStartY = this.gateY;
                                todoTurnAt = 10 + MathUtils.random(10);
                                moveX = true;
                                lastMoveX = true;
                            } else {
                                // move vertically
                                hallStartX = this.gateX + (int) (0.5f * this.gateRoomWidth);
                                hallStartY = this.gateY - (int) (0.5f * this.gateRoomHeight);
                                todoTurnAt = 10 + MathUtils.random(10);
                                moveY = true;
                                lastMoveX = false;
                            }//close "if roomRandomPicker < 50"
                        } else {
                            roomRandomPicker = MathUtils.random(100);
                            if (roomRandomPicker < 50) {
                                // move horizontally
                                hallStartX = this.gateX + this.gateRoomWidth;
                                hallStartY = this.gateY;
                                todoTurnAt = 10 + MathUtils.random(10);
                                moveX = true;
                                lastMoveX = true;
                            } else {
                                hallStartX = this.gateX + (int) (0.5f * this.gateRoomWidth);
                                hallStartY = this.gateY + (int) (0.5f * this.gateRoomHeight);
                                todoTurnAt = 10 + MathUtils.random(10);
                                moveY = true;
                                lastMoveX = false;
                            }//close "if roomRandomPicker < 50"
                        }//close "if hallTargetY < gateY"
                    }//close "if hallTargetX < gateX"
                } else {
                    if (hallTargetY > this.gateY) {
                        hallStartY = this.gateY - (int) (0.5f * this.gateRoomHeight);
                        todoTurnAt = 10 + MathUtils.random(10);
                        moveX = true;
                        lastMoveX = true;
                        if (hallTargetX < this.gateX) {
                            hallStartX = this.gateX - (int) (0.5f * this.gateRoomWidth);
                        } else {
                            hallStartX = this.gateX + (int) (0.5f * this.gateRoomWidth);
                        }
                    } else {
                        if (hallTargetX > this.gateX) {
                            roomRandomPicker = MathUtils.random(100);
                            if (roomRandomPicker < 50) {
                                // move vertically
                                hallStartX = this.gateX;
                                hallStartY = this.gateY - this.gateRoomHeight;
                                todoTurnAt = 10 + MathUtils.random(10);
                                moveY = true;
                                lastMoveX = false;
                            } else {
                                // move horizontally
                                hallStartX = this.gateX + (int) (0.5f * this.gateRoomWidth);
                                hallStartY = this.gateY - (int) (0.5f * this.gateRoomHeight);
                                todoTurnAt = 10 + MathUtils.random(10);
                                moveX = true;
                                lastMoveX = true;
                            }
                        } else {
                            roomRandomPicker = MathUtils.random(100);
                            if (roomRandomPicker < 50) {
                                // move vertically
                                hallStartX = this.gateX;
                                hallStartY = this.gateY - this.gateRoomHeight;
                                todoTurnAt = 10 + MathUtils.random(10);
                                moveY = true;
                                lastMoveX = false;
                            } else {
                                hallStartX = this.gateX - (int) (0.5f * this.gateRoomWidth);
                                hallStartY = this.gateY - (int) (0.5f * this.gateRoomHeight);
                                todoTurnAt = 10 + MathUtils.random(10);
                                moveX = true;
                                lastMoveX = true;
                            }
                        }
                    }
                }
                Log.i("RandomMapGenerator", "   hallway #" + hallCount + " start at " + hallStartX + "," + hallStartY + ", going to " + hallTargetX + "," + hallTargetY, Boolean.valueOf(true));
            } else {
                // not first hallway
                safetyLimit = 0;
                // Retry up to 1000 times for a hallway tile to branch from. If none is found, the
                // whole method returns and no further halls or rooms are made.
                while ((safetyLimit < 1000) && (spotToStart.x == -1) && (spotToStart.y == -1)) {
                    spotToStart = this.findRandomHallwaySpot();
                    safetyLimit++;
                }
                if ((spotToStart.x == -1) || (spotToStart.y == -1)) {
                    Log.i("RandomMapGenerator", "Cannot find a spot to start hallway " + hallCount + " --- aborting", Boolean.valueOf(true));
                    return;
                }
                hallStartX = (int) spotToStart.x;
                hallStartY = (int) spotToStart.y;
                spanX = (int) (25 * this.hallFactor);
                spanY = (int) (10 * this.hallFactor);
                // When the newest room is a dining hall, the next target is searched in a flat
                // 15-by-0 span instead of the hallFactor span (25 by 10 at hallFactor 1).
                if (this.numRooms > 0) {
                    if (this.roomType[this.numRooms-1] == Library.roomTypes.DINING_HALL) {
                        spanX = 15;
                        spanY = 0;
                    }
                }
                tempSpot = this.findRandomVoidSpot(hallStartX, hallStartY, spanX, spanY);
                hallTargetX = (int) tempSpot.x;
                hallTargetY = (int) tempSpot.y;
                // With no target the walk loop below never runs, but success stays true, so a room
                // is still attempted at the start spot.
                if ((hallTargetX == -1) || (hallTargetY == -1)) {
                    // give up on it
                } else {
                    // Branch halls are 2 or 3 wide. The entrance hall keeps the width 4 set above.
                    wallWidth = MathUtils.random(1) + 2;
                    Log.i("RandomMapGenerator", "   hallway #" + hallCount + " start at " + hallStartX + "," + hallStartY + ", going to " + hallTargetX + "," + hallTargetY, Boolean.valueOf(true));
                }
                // Zero forces the walk's first step to choose an axis by distance. The entrance
                // hall instead keeps its preset direction for 10..20 steps.
                todoTurnAt = 0;
            }
            Log.i("RandomMapGenerator", "   start of hall " + hallCount + " at " + hallStartX + "," + hallStartY, Boolean.valueOf(true));
            Log.i("RandomMapGenerator", "   end of hall " + hallCount + " at " + hallTargetX + "," + hallTargetY, Boolean.valueOf(true));

            success = true;
            safetyLimit = 0;
            dirX = 0;
            dirY = 0;

            // while not reached destination
            while ((hallStartX != hallTargetX || hallStartY != hallTargetY) &&
                   hallStartX != -1 && hallStartY != -1 &&
                   hallTargetX != -1 && hallTargetY != -1 &&
                   safetyLimit < 1000 && success)
            {
                // The 1000-step cap can stop a hall short of its target with success still true,
                // and a room is then drawn where it stopped.
                safetyLimit++;
                distX = Math.abs(hallStartX - hallTargetX);
                dirToTargetX = Math.signum(hallTargetX - hallStartX);
                distY = Math.abs(hallStartY - hallTargetY);
                dirToTargetY = Math.signum(hallTargetY - hallStartY);

                if ((todoTurnAt <= 0) || (distX == 0) || (distY == 0)) {
                    moveX = false;
                    moveY = false;
                    // Once the current run is used up or one axis is aligned, reroll the axis. The
                    // preferred axis gets 20 times the weight, so halls zigzag rarely. With
                    // distX=30 and distY=4, distX becomes 600, the picker spans 0..603, and only
                    // the 4 values from 600 up turn vertical.
                    if ((distX - distY > 5) || (distY - distX <= 5 && lastMoveX)) {
                        distX = distX * 20;
                    } else {
                        distY = distY * 20;
                    }
                    roomRandomPicker = MathUtils.random(distX + distY - 1);
                }

                // If distX is 0, vertical is always taken. If distY is 0 and X is not preferred,
                // distY stays 0 after scaling, so every picker value is below distX and the move
                // is horizontal. The loop exits before both are 0.
                if (!moveX && (moveY || (roomRandomPicker >= distX) || (distX == 0))) {
                    // move vertically
                    if (lastMoveX) {
                        // finish the side walls at the turn
                        for (int i = 1; i <= (int) (0.5f*wallWidth); i++)  {
                            this.placeHallwayTiles(hallStartX + i*dirX, hallStartY, dirX, dirY, wallWidth, hallCount+2, world.groundColor, Boolean.valueOf(true));
                        }
                        todoTurnAt = 10 + MathUtils.random(10);
                    }
                    lastMoveX = false;
                    moveY = true;
                    moveX = false;
                    dirY = (int) dirToTargetY;
                    hallStartY = hallStartY + dirY;
                    dirX = 0;
                } else {
                    // move horizontally
                    if (!lastMoveX) {
                        // finish the side walls at the turn
                        for (int i = 1; i <= (int) (0.5f*wallWidth); i++)  {
                            this.placeHallwayTiles(hallStartX, hallStartY + i*dirY, dirX, dirY, wallWidth, hallCount+2, world.groundColor, Boolean.valueOf(true));
                        }
                        todoTurnAt = 10 + MathUtils.random(10);
                    }
                    lastMoveX = true;
                    moveX = true;
                    moveY = false;
                    dirX = (int) dirToTargetX;
                    hallStartX = hallStartX + dirX;
                    dirY = 0;
                }
                // A false return ends this hall and suppresses its room.
                success = this.placeHallwayTiles(hallStartX, hallStartY, dirX, dirY, wallWidth, hallCount+2, world.groundColor, Boolean.valueOf(false));
                todoTurnAt -- ;
            }//end of "while not reached destination"

            // draw in room at end of each hallway
            if ((hallCount != 0 ) && (hallStartX != -1) && (hallStartY != -1) &&
                (success) &&
                (this.numRooms < this.mapBlocks * 6 * (1.0f - this.outdoorObjectRatio)))
            {
                roomIsEmpty = false;
                this.roomType[this.numRooms] = Library.roomTypes.NONE;
                testRoomTile = MathUtils.random(100);
                // Each placed essential room adds 5 and each optional room subtracts 5, steering
                // later picks toward the kind that is behind. With 3 essential and 1 optional the
                // picker runs 10..110, so a required room (below 50) comes up about 40 times in
                // 101.
                roomKindPicker = MathUtils.random(100) + numEssentialRooms*5 - numOptionalRooms*5;
                // MathUtils.random(n) is inclusive, so testRoomTile is 0..100 and a furnished room
                // is allowed about 21 times in 101. Once the empty-room quota is met it is forced
                // to 0, so every later room may be furnished until roomCap.
                if (numEmptyRooms >= minNumEmptyRooms) {
                    testRoomTile = 0;
                }
                Log.i("RandomMapGenerator", "******************************");
                Log.i("RandomMapGenerator", "*** doing room #" + hallCount + " ***");
                Log.i("RandomMapGenerator", "******************************");
                Log.i("RandomMapGenerator", "roomCap=" + roomCap + " numMinEmpty=" + minNumEmptyRooms);
                Log.i("RandomMapGenerator", "numEssentialRooms(+)=" + numEssentialRooms + " numOptionalRooms(-)=" + numOptionalRooms + " net effect on chanceEmpty " + Math.signum(numEssentialRooms - numOptionalRooms) * 5.0f);
                Log.i("RandomMapGenerator", "numNonEmpty=" + numNonEmptyRooms + " numMadeEmpty=" + numEmptyRooms);
                Log.i("RandomMapGenerator", "chance of empty=" + testRoomTile + ">66? randomPicker=" + roomKindPicker + "<50?");

                // A dining hall placed last makes the next room a kitchen while under
                // numKitchensAllowed. This skips both roomCap and the empty-room roll.
                if ((this.roomType[this.numRooms-1] == Library.roomTypes.DINING_HALL) &&
                    (this.getNumberOfRoomTypes(Library.roomTypes.KITCHEN) < numKitchensAllowed))
                {
                    // kitchen next to the hall, if not too many already
                    this.roomType[this.numRooms] = Library.roomTypes.KITCHEN;
                } else if ((numNonEmptyRooms < roomCap) && (testRoomTile <= 20)) {
                    if (roomKindPicker < 50) {
                        // draw in REQUIRED (non-empty, not-to-be-skipped) room
                        safetyLimit = 0;
                        while ((safetyLimit < 50) && (this.roomType[this.numRooms] == Library.roomTypes.NONE)) {
                            // picker: 0-1=dining hall, 3=storeroom, 4=crypt, 5=torture chamber, 6=workshop, 7=statuary, 8=armory, 9=temple
                            roomRandomPicker = MathUtils.random(9);
                            safetyLimit++;
                            // A dining hall is taken on picker 0 or 1, or on any picker while none
                            // exists, so the first required room is normally a dining hall. Picker
                            // 2 never matches. If every matching type is at its allowance for all
                            // 50 tries, the room stays NONE and counts as empty.
                            if ((roomRandomPicker <= 1 || this.getNumberOfRoomTypes(Library.roomTypes.DINING_HALL) == 0) &&
                                (this.roomType[this.numRooms] == Library.roomTypes.NONE) &&
                                (this.getNumberOfRoomTypes(Library.roomTypes.DINING_HALL) < numDiningHallsAllowed))
                            {
                                // draw in DINING HALL room
                                this.roomType[this.numRooms] = Library.roomTypes.DINING_HALL;
                            }//close "if draw in dining hall"
                            if ((roomRandomPicker == 3) && (this.roomType[this.numRooms] == Library.roomTypes.NONE) &&
                                (this.getNumberOfRoomTypes(Library.roomTypes.STOREROOM) < numStoreroomsAllowed))
                            {
                                // draw in STOREROOM room
                                this.roomType[this.numRooms] = Library.roomTypes.STOREROOM;
                            }//close "if draw in storeroom"
                            if ((roomRandomPicker == 4) && (this.roomType[this.numRooms] == Library.roomTypes.NONE) &&
                                (this.getNumberOfRoomTypes(Library.roomTypes.CRYPT) < numCryptsAllowed))
                            {
                                // draw in CRYPT
                                this.roomType[this.numRooms] = Library.roomTypes.CRYPT;
                            }//close "if draw in crypt"
                            if ((roomRandomPicker == 5) && (this.roomType[this.numRooms] == Library.roomTypes.NONE) &&
                                (this.getNumberOfRoomTypes(Library.roomTypes.TORTURE_CHAMBER) < numToriumsAllowed))
                            {
                                // draw in TORTURE_CHAMBER
                                this.roomType[this.numRooms] = Library.roomTypes.TORTURE_CHAMBER;
                            }//close "if draw in torium"
                            if ((roomRandomPicker == 6) && (this.roomType[this.numRooms] == Library.roomTypes.NONE) &&
                                (this.getNumberOfRoomTypes(Library.roomTypes.WORKSHOP) < numWorkshopsAllowed))
                            {
                                // draw in WORKSHOP
                                this.roomType[this.numRooms] = Library.roomTypes.WORKSHOP;
                            }//close "if draw in workshop"
                            if ((roomRandomPicker == 7) && (this.roomType[this.numRooms] == Library.roomTypes.NONE) &&
                                (this.getNumberOfRoomTypes(Library.roomTypes.STATUARY) < numStatuariesAllowed))
                            {
                                // draw in STATUARY room
                                this.roomType[this.numRooms] = Library.roomTypes.STATUARY;
                            }
                            if ((roomRandomPicker == 8) && (this.roomType[this.numRooms] == Library.roomTypes.NONE) &&
                                (this.getNumberOfRoomTypes(Library.roomTypes.ARMORY) < numArmoriesAllowed))
                            {
                                // draw in ARMORY room
                                this.roomType[this.numRooms] = Library.roomTypes.ARMORY;
                            }
                            if ((roomRandomPicker == 9) && (this.roomType[this.numRooms] == Library.roomTypes.NONE) &&
                                (this.getNumberOfRoomTypes(Library.roomTypes.TEMPLE) < numTemplesAllowed))
                            {
                                // draw in TEMPLE room
                                this.roomType[this.numRooms] = Library.roomTypes.TEMPLE;
                            }
                        }//close "while no room type chosen yet"
                        Log.i("RandomMapGenerator", "   REQUIRED ROOM r=" + roomRandomPicker);
                    } else {
                        // draw in OPTIONAL room
                        roomRandomPicker = MathUtils.random(29);
                        Log.i("RandomMapGenerator", "   OPTIONAL ROOM r=" + roomRandomPicker);
                        if ((roomRandomPicker == 0) &&
                            (this.getNumberOfRoomTypes(Library.roomTypes.SECRET_ROOM) == 0))
                        {
                            // secret room
                            this.roomType[this.numRooms] = Library.roomTypes.SECRET_ROOM;
                        } else if ((roomRandomPicker >= 6) && //++ here is fancy bedroom
                                   (this.getNumberOfRoomTypes(Library.roomTypes.BEDROOM_FANCY) >= numFancyBedroomsWanted))
                        {
                            if ((roomRandomPicker >= 9) && //++ here's library
                                    (this.getNumberOfRoomTypes(Library.roomTypes.LIBRARY) >= numLibrariesAllowed))
                                {
                                    if ((roomRandomPicker >= 12) && //++ here's study
                                        (this.getNumberOfRoomTypes(Library.roomTypes.STUDY) >= 1))
                                    {
                                        if ((roomRandomPicker >= 15) && //++ here is cheap bedroom
                                            (this.getNumberOfRoomTypes(Library.roomTypes.BEDROOM_POOR) >= (numFancyBedroomsWanted-2)))
                                        {
                                            if (roomRandomPicker < 18) {
                                                this.roomType[this.numRooms] = Library.roomTypes.STOREROOM;
                                            } else if (roomRandomPicker < 20) {
                                                this.roomType[this.numRooms] = Library.roomTypes.SITTING_ROOM;
                                            } else if (roomRandomPicker >= 20 && roomRandomPicker < 24 && numColumnedHallsPlaced == 0) {
                                                this.roomType[this.numRooms] = Library.roomTypes.COLUMNED_HALL;
                                            } else {
                                                // draw in empty room
                                                this.roomType[this.numRooms] = Library.roomTypes.NONE;
                                            }
                                        }
                                        else
                                        {
                                            // draw in cheap bedroom
                                            this.roomType[this.numRooms] = Library.roomTypes.BEDROOM_POOR;
                                        }
                                    } else {
                                        // draw in study
                                        this.roomType[this.numRooms] = Library.roomTypes.STUDY;
                                    }
                                } else {
                                    // draw in library
                                    this.roomType[this.numRooms] = Library.roomTypes.LIBRARY;
                                }
                        } else {
                            // draw in "fancy" bedroom
                            this.roomType[this.numRooms] = Library.roomTypes.BEDROOM_FANCY;
                        }
                    }//close "if draw in required / optional room"
                } else {
                    // the roomCap has been reached or the chance-of-empty was high: make an empty room
                    this.roomType[this.numRooms] = Library.roomTypes.NONE;
                    Log.i("RandomMapGenerator", "   FORCED EMPTY ROOM");
                }

                // These counters are updated before placement, so they count attempted rooms,
                // including ones whose placement fails below.
                if (this.roomType[this.numRooms] == Library.roomTypes.NONE) {
                    numEmptyRooms++;
                } else {
                    numNonEmptyRooms++;
                }

                roomWidth = (int) ( (5 + MathUtils.random(10)) * this.roomSizeFactor) ;
                // The height uses the already scaled width. With roomSizeFactor 1 and width 15, a
                // roll of 0 gives -1, which the clamps below raise to 4.
                roomHeight = (int) ( (14-roomWidth + MathUtils.random(10)) * this.roomSizeFactor);
                // Default light value is 2..4. Crypts override it with -1 and temples with 1.
                this.lightSource[this.numRooms] = MathUtils.random(2) + 2;
                // tweaks
                switch (this.roomType[this.numRooms]) {
                    case STUDY:
                    case BEDROOM_FANCY:
                    case STOREROOM:
                    case SECRET_ROOM:
                        roomWidth = (int) ( (5 + MathUtils.random(4)) * this.roomSizeFactor);
                        roomHeight = (int) ( (5 + MathUtils.random(4)) * this.roomSizeFactor);
                        break;
                    case CRYPT:
                        roomWidth = (int) ( (5 + MathUtils.random(4)) * this.roomSizeFactor);
                        roomHeight = (int) ( (5 + MathUtils.random(4)) * this.roomSizeFactor);
                        this.lightSource[this.numRooms] = -1;
                        break;
                    case KITCHEN:
                        roomWidth = (int) ( (4 + MathUtils.random(2)) * this.roomSizeFactor);
                        roomHeight = (int) ( (4 + MathUtils.random(2)) * this.roomSizeFactor);
                        break;
                    case BEDROOM_POOR:
                    case SITTING_ROOM:
                        roomWidth = (int) ( (4 + MathUtils.random(2)) * this.roomSizeFactor);
                        roomHeight = (int) ( (4 + MathUtils.random(2)) * this.roomSizeFactor);
                        break;
                    case TEMPLE:
                        this.lightSource[this.numRooms] = 1;
                        roomHeight = roomWidth = (int) (7 * this.roomSizeFactor);
                        break;
                    case WORKSHOP:
                        roomHeight = roomWidth = (int) (7 * this.roomSizeFactor);
                        break;
                    case COLUMNED_HALL:
                        // Only the shorter side is raised, to a fixed 7 that is not scaled by
                        // roomSizeFactor.
                        if (roomWidth > roomHeight) {
                            if (roomHeight < 7) {
                                roomHeight = 7;
                            }
                        } else {
                            if (roomWidth < 7) roomWidth = 7;
                        }
                        break;
                    case ARMORY:
                        roomRandomPicker = MathUtils.random(100);
                        if (roomRandomPicker < 50) {
                            roomWidth = (int) (9 * this.roomSizeFactor);
                            roomHeight = (int) (5 * this.roomSizeFactor);
                        } else {
                            roomHeight = (int) (9 * this.roomSizeFactor);
                            roomWidth = (int) (5 * this.roomSizeFactor);
                        }
                        break;
                    default:
                        break;
                }
                // Clamp order matters: first cap height at twice the width, then apply the floor
                // of 4 to each side, so a 4-wide room can still be up to 8 high.
                if (roomHeight > (roomWidth * 2)) {
                    roomHeight = roomWidth * 2;
                }//close "if excessive roomHeight"
                if (roomHeight < 4) {
                    roomHeight = 4;
                }//close "if really small roomHeight"
                if (roomWidth < 4) {
                    roomWidth = 4;
                }//close "if really narrow roomWidth"

                // place room near the end of the hallway
                success = false;
                clearToStart = 0;
                // Try up to 50 random offsets of -5..+5 on each axis around the hall's end. If all
                // fail, numRooms is not advanced, so the type and light chosen here are
                // overwritten by the next room.
                while ((clearToStart < 50) && (!success)) {
                    success = this.placeRoomTiles(MathUtils.random(10) + hallStartX - 5, MathUtils.random(10) + hallStartY - 5, roomWidth, roomHeight, this.numRooms, world.groundColor);
                    clearToStart++;
                }

                if (success) {
                    // tally the placed room by its type's position in the enum
                    switch (this.roomType[this.numRooms].ordinal()) {
                        case 4:
                        case 6:
                        case 7:
                        case 12:
                        case 14:
                        case 15:
                            numEssentialRooms++;
                            break;
                        case 16:
                            numOptionalRooms++;
                            numColumnedHallsPlaced++;
                            break;
                        case 0:
                            break;
                        default:
                            numOptionalRooms++;
                            break;
                    }
                    this.numRooms++;
                }//close "if successfully placed room"
            }//close "if not first hallway && hallway at least kinda okay && hallway reached successfully && room count under cap"
        }//close "for each hallway"

        return;
    }

    /**
     * Logs every placed room with its type, position and size, then the count of rooms whose type
     * is not NONE.
     */
    public void listRooms() {
        if (!world.hallsEnabled) {
            return;
        }
        Log.i("RandomMapGenerator", "======================================================");
        Log.i("RandomMapGenerator", "                       ROOMS");
        Log.i("RandomMapGenerator", "======================================================");
        int numNonEmpty = 0;
        for (int i = 0; i < numRooms; i++) {
            String line = "Room #" + i;
            line = line + " " + roomType[i].toString() + " x=" + roomX[i] + " y=" + roomY[i];
            line = line + " h=" + roomHeight[i] + " w=" + roomWidth[i];
            if (roomType[i] != Library.roomTypes.NONE) {
                numNonEmpty++;
            }
            Log.i("RandomMapGenerator", line);
        }
        Log.i("RandomMapGenerator", numNonEmpty + " non-empty rooms");
    }
}
