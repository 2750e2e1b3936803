package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.UUID;

/**
 * Combat screen state: places the party on the grid at the start square and creates tutorial
 * monsters. The fields usesRoomNumbers, revealByRoom and gateFlipX are Boolean objects that get
 * unboxed in conditions, so they must be set before loadCharacter runs.
 */
public class CombatActivity extends GdxSample implements Screen , Disposable , KryoSerializable {

    private confirmTypes confirmType;
    private UUID playerUUID;
    private int[][] roomNumberGrid;
    private GridSelectionStack selectionStack;
    private int tileHeight;
    private Boolean usesRoomNumbers;
    private Boolean revealByRoom;
    private ConfirmDialog.results confirmResult;
    /**
     * A value of -1 in gateX or gateY means no gate; distances are then measured from the start
     * square instead.
     */
    private float gateX;
    private float gateY;
    /**
     * A value of -1 in startX or startY means no start square. If the gate is also unset,
     * companion distance stays 0.
     */
    private int startX;
    private int startY;
    private Boolean gateFlipX;
    private CharacterList characters;
    Library library;
    private CharacterRenderer playerCharacter;

    public enum confirmTypes{
        NOTHING,
        RETURN_TO_TOWN,
        DISPLAY_MESSAGE,
        DISPLAY_FATAL_ERROR,
        DELETE_SAVE_FILE,
        SAVE_BEFORE_EXIT,
        RESTORE_FROM_BACKUP,
        QUIT_TUTORIAL,
        GENERATE_NEW_WORLD,
        NOTIFIED_GATE_ENABLED,
        EXIT_DEMO,
        MAIN_MENU
    }

    /**
     * Places the main player, then each other player-controlled party member. Returns false if any
     * of them could not be placed. When placement fails on the first try, a new world is
     * requested. On a retry, the method flags a map error and exits to town unless
     * NO_ERROR_CHECKING_NEW_WORLD is set.
     */
    public Boolean loadCharacter(Boolean isRetry)
    {
        Log.i("CombatActivity", "==========================================");
        Log.i("CombatActivity", "loadCharacter(startX=" + this.startX + ", startY=" + this.startY + ", usesRoomNumbers=" + usesRoomNumbers + ")");

        playerCharacter = characters.getMainPlayer();
        playerUUID = playerCharacter.getId();

        if(selectionStack == null)
        {
            createSelectionStack();
        }

        // special maps only allow a tighter search around the start
        int searchRadius = 4;
        if(!library.specialMapPath.equals(""))
        {
            searchRadius = 2;
        }

        Boolean placementFailed = false;
        // Try the exact start square first (radius 0), then widen the search.
        Vector2 emptyGridSquare = selectionStack.getEmptyGridSquare(this.startX, this.startY, 0, 0, false);
        if(emptyGridSquare.x == -1 || emptyGridSquare.y == -1)
        {
            emptyGridSquare = selectionStack.getEmptyGridSquare(this.startX, this.startY, searchRadius, 0, false);
            // A failure is only recorded after the wide radius-4 search. A failed radius-2 search
            // on a special map leaves the -1 coordinates in place.
            if((emptyGridSquare.x == -1 || emptyGridSquare.y == -1) && searchRadius == 4)
            {
                placementFailed = true;
            }
        }

        int roomNumber;
        if(!placementFailed)
        {
            playerCharacter.setGridX(emptyGridSquare.x);
            playerCharacter.setGridY(emptyGridSquare.y);
            roomNumber = selectionStack.getRoomNumber((int)emptyGridSquare.x, (int)emptyGridSquare.y);
            playerCharacter.setLastRoomNumber(roomNumber);
            Log.i("CombatActivity", "positioning " + playerCharacter.stats.getCharacterName() + " at " + emptyGridSquare.x + ", " + emptyGridSquare.y + " roomNum=" + roomNumber);
            Log.i("CombatActivity", "gateX=" + gateX + " gateY=" + gateY);
        }
        else
        {
            // A room number of -1 keeps the room-based reveal condition true, because the reveal
            // only excludes room 999.
            roomNumber = -1;
        }

        // place the rest of the party around the main player
        if(!placementFailed)
        {
            int formationOrder = 2;
            for(int i = 0; i < characters.getCharactersForCombat().size(); i++)
            {
                CharacterRenderer companion = characters.getCharactersForCombat().get(i);
                if(companion.isPlayerControlled() && companion.getId() != playerUUID)
                {
                    companion.formationOrder = formationOrder;
                    companion.setFlipped(true);

                    if(!Library.DEMO_MODE)
                    {
                        // Start each companion at -1 so the search loop below runs at least once.
                        emptyGridSquare.x = -1;
                        emptyGridSquare.y = -1;

                        // The allowed distance from the gate or start is 2 up to maxDistance. On
                        // special maps the min and max are both 2, so a spot must be exactly 2
                        // away.
                        int maxDistance = 3;
                        if(!library.specialMapPath.equals(""))
                        {
                            maxDistance = 2;
                        }
                        else if(usesRoomNumbers)
                        {
                            maxDistance = 5;
                        }

                        int attemptsLeft = 100;
                        int distance = 0;
                        // Keeps sampling until it finds a spot within range or the 100 attempts
                        // run out. Once the attempts are exhausted, the last sampled spot is kept
                        // even when it is out of range; only -1 coordinates count as a failure.
                        for(; (emptyGridSquare.x == -1 || emptyGridSquare.y == -1 || distance < 2 || distance > maxDistance) && attemptsLeft > 0; attemptsLeft--)
                        {
                            // Room 999 and above-ground dungeons fall back to a radius search
                            // around the start.
                            if(usesRoomNumbers && !library.getLoadedWorld().aboveGroundDungeons && roomNumber != 999)
                            {
                                emptyGridSquare = selectionStack.getRandomEmptySpotInRoom(roomNumber, roomNumberGrid);
                                // Room 0 holds the gate. A rejected spot is set back to -1 so the
                                // loop samples again.
                                if(roomNumber == 0)
                                {
                                    // reject spots on the wrong side of the gate
                                    if(gateFlipX)
                                    {
                                        if(emptyGridSquare.x < gateX)
                                        {
                                            emptyGridSquare.x = -1;
                                            emptyGridSquare.y = -1;
                                        }
                                    }
                                    else if(emptyGridSquare.y > gateY)
                                    {
                                        emptyGridSquare.x = -1;
                                        emptyGridSquare.y = -1;
                                    }
                                }
                                companion.setLastRoomNumber(roomNumber);
                            }
                            else
                            {
                                emptyGridSquare = selectionStack.getEmptyGridSquare(this.startX, this.startY, maxDistance, 0, false);
                            }

                            // With a random start position, the gate is ignored and distance is
                            // taken from the start square.
                            if(gateX != -1 && gateY != -1 && !library.getRandomMapGenerator().positionRandomStart)
                            {
                                distance = library.getDistance(gateX, gateY, emptyGridSquare.x, emptyGridSquare.y);
                            }
                            else if(this.startX != -1 && this.startY != -1)
                            {
                                distance = library.getDistance(this.startX, this.startY, emptyGridSquare.x, emptyGridSquare.y);
                            }
                            else
                            {
                                // A distance of 0 is below the minimum of 2. With neither a gate
                                // nor a start square, all 100 attempts are therefore used.
                                distance = 0;
                            }
                        }

                        if(attemptsLeft <= 0)
                        {
                            Log.i("CombatActivity", "Exceeded 100 times trying to position " + companion.stats.getCharacterName());
                        }
                        else
                        {
                            Log.i("CombatActivity", "positioning " + companion.stats.getCharacterName() + " at " + emptyGridSquare.x + ", " + emptyGridSquare.y + " (dist=" + distance + ")");
                        }
                    }
                    else if(formationOrder == 2)
                    {
                        emptyGridSquare.x = this.startX + 1;
                        emptyGridSquare.y = this.startY + 1;
                    }
                    else
                    {
                        emptyGridSquare.x = this.startX - 3;
                        emptyGridSquare.y = this.startY + 1;
                    }

                    formationOrder++;

                    // A failure here does not stop the loop. The remaining companions are still
                    // positioned, and this one is still given the -1 square.
                    if(emptyGridSquare.x == -1 || emptyGridSquare.y == -1)
                    {
                        Log.i("CombatActivity", "CAN'T POSITION PLAYERS NEAR GATE");
                        placementFailed = true;
                    }

                    companion.setGridX(emptyGridSquare.x);
                    companion.setGridY(emptyGridSquare.y);
                    companion.setMode(CharacterRenderer.tapSelectionModes.NOTHING, 0);
                }
            }
        }

        if(placementFailed)
        {
            Log.i("CombatActivity", "############################################################################");
            Log.i("CombatActivity", "                                  Yikes!                                    ");
            Log.i("CombatActivity", "############################################################################");
            Log.i("CombatActivity", "can't position player " + playerCharacter.stats.getCharacterName() + " near the gate");

            if(!isRetry)
            {
                // The OK result is preset so handleConfirm acts on GENERATE_NEW_WORLD without
                // asking the user.
                confirmResult = ConfirmDialog.results.OK;
                confirmType = confirmTypes.GENERATE_NEW_WORLD;
                handleConfirm();
            }
            else
            {
                ScreenManager.getInstance().getLibrary();
                if(!Library.NO_ERROR_CHECKING_NEW_WORLD)
                {
                    library.errorLoadingMap = true;
                    exitToTown();
                    return false;
                }
            }
        }

        // Halls force room-based play. Room stamps without doors are revealed by sight instead of
        // by whole room.
        if(library.getLoadedWorld().hallsEnabled)
        {
            usesRoomNumbers = true;
            revealByRoom = true;
            if(library.getLoadedWorld().roomStampsEnabled && !library.getLoadedWorld().doorsEnabled)
            {
                revealByRoom = false;
            }
        }

        // reveal the starting area
        if(usesRoomNumbers && revealByRoom && !library.getLoadedWorld().aboveGroundDungeons && roomNumber != 999)
        {
            // The room is looked up from the player's stored grid position, so the player must
            // already be placed.
            grantXP(discoverRoom(getRoomNumber((int)playerCharacter.getGridX(), (int)playerCharacter.getGridY())));
        }
        else
        {
            grantXP(discoverMap((int)playerCharacter.getGridX(), (int)playerCharacter.getGridY(), playerCharacter.stats.sightDistance, false));
            for(int i = 0; i < characters.getCharactersForCombat().size(); i++)
            {
                CharacterRenderer companion = characters.getCharactersForCombat().get(i);
                if(companion.isPlayerControlled() && companion.getId() != playerUUID)
                {
                    grantXP(discoverMap((int)emptyGridSquare.x, (int)emptyGridSquare.y, companion.stats.sightDistance, false));
                }
            }
        }

        playerCharacter.setMode(CharacterRenderer.tapSelectionModes.NOTHING, 0);
        Log.i("CombatActivity", "==========================================");
        return !placementFailed;
    }

    /**
     * Creates the tutorial monster. It does nothing outside the tutorial.
     */
    public void loadMonstersTutorial()
    {
        if(!library.doingTutorial)
        {
            return;
        }

        // Past the early return, doingTutorial is true, so the count is always 1.
        int monsterCount = 3;
        if(library.doingTutorial)
        {
            monsterCount = 1;
        }
        String monsterType = "M0008";

        for(int i = 1; i <= monsterCount; i ++)
        {
            Log.i("CombatActivity", "");
            Log.i("CombatActivity", "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            Log.i("CombatActivity", "++++++++++++++ CREATING MONSTER #" + i + " of " + monsterCount + " ++++++++++++++");
            Log.i("CombatActivity", "++++++++++++++++++++++++++++++++++++++++++++++++++++++");

            Vector2 gridSquare = new Vector2(-1, -1);
            Monster monster = library.getMonster(monsterType);

            // Radius 0 means only the exact square 17,3 is accepted. If that square is occupied,
            // no monster is created.
            gridSquare = selectionStack.getEmptyGridSquare(17, 3, 0, 0, false);

            Log.i("CombatActivity", monster.name + " (player=" + monster.spriterId + ")");

            if(gridSquare.x == -1 || gridSquare.y == -1)
            {
                // can't place them
            }
            else {
                float size = 1f;
                if(monster.spriterId == 1)
                {
                    size = 0.8f;
                }

                // if they have multiple parts, pick one randomly
                String partSet;
                // A monster's part sets are stored as a semicolon-separated list.
                String[] setNames = monster.sets.split(";");
                Log.i("CombatActivity", "setNames=" + monster.sets + " (" + setNames.length + ")");
                if(setNames.length > 1)
                {
                    // MathUtils.random(n) includes n, so length - 1 keeps the index in bounds. For
                    // example, "A;B;C" yields an index from 0 to 2.
                    int which = MathUtils.random(setNames.length - 1);
                    partSet =  setNames[which];
                    Log.i("CombatActivity", "Using partSet=" + partSet + " for " + monster.name + i);
                }
                else {
                    // should they have no sets, default to an A
                    partSet = monster.sets;
                    if (partSet.equals("")) {
                        partSet = "A";
                    }
                }

                // The height is tileHeight * 2 * size, truncated to an int. For example, a
                // tileHeight of 32 gives 64, or 51 when size is 0.8.
                CharacterRenderer monsterRenderer = library.createMonster(characters, monster, monster.name + i, monster.folder, "", monster.spriterId, (int)gridSquare.x, (int)gridSquare.y, (int)(tileHeight * 2 * size), partSet);

                monster.copyMonsterToStats(library, monsterRenderer.stats, 1, 1.0f);

                monsterRenderer.lightingValue = monster.lighting;
                monsterRenderer.opacity = monster.opacity;

                monsterRenderer.aiAttackNearest = 0.8f;
                monsterRenderer.aiHoldDefend = 0.2f;

                if(monster.spriterId == 3)
                {
                    monsterRenderer.animationYOffset = 0.2f;
                    monsterRenderer.animationXOffset = -0.2f;
                    monsterRenderer.statusBarYOffset = 0.6f;
                }
                else if(monster.spriterId == 4)
                {
                    monsterRenderer.animationYOffset = 0.2f;
                }
                else if(monster.spriterId == 6)
                {
                    monsterRenderer.animationXOffset = 0.1f;
                }

                if(!monster.auto_spells.equals(""))
                {
                    monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
                }
                else if(!monster.support_spells.equals(""))
                {
                    monsterRenderer.setAIMode(CharacterRenderer.aiModes.SUPPORT_OTHERS);
                }
                else
                {
                    // random(100) returns 0 to 100 inclusive. Each of the first two branches
                    // therefore covers 25 of 101 values, and the last branch covers 51.
                    int random = MathUtils.random(100);
                    if(random < 25) // 25% chance
                    {
                        monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_STRONGEST);
                    }
                    else if(random < 50) // 25% chance
                    {
                        monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_RANDOM);
                    }
                    else
                    {
                        monsterRenderer.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
                    }
                }
                // Must follow the setAIMode calls, because it records whichever mode was just
                // chosen.
                monsterRenderer.setOriginalAIMode();

                monsterRenderer.setAnchorPoint(gridSquare);

                // Every monster created here shares the group "monsterGroup1".
                monsterRenderer.groupId = "monsterGroup" + 1;
                monsterRenderer.setMode(CharacterRenderer.tapSelectionModes.NOTHING, 0);
                monsterRenderer.stats.baseName = monster.name;
                monsterRenderer.stats.basePluralName = monster.pluralName;
                monsterRenderer.stats.aAn = monster.aAn;

                Log.i("CombatActivity", "winged=" + monsterRenderer.winged);
                Log.i("CombatActivity", "overrideWalkSound=" + monster.overrideWalkSound);

                // add primary weapon
                String primaryWeaponName = monster.primary_weapon;
                if(!primaryWeaponName.equals(""))
                {
                    // Weapon fields may list several names separated by semicolons. One is picked
                    // at random.
                    String[] weapons = primaryWeaponName.split(";");
                    int randomWeapon = MathUtils.random(weapons.length - 1);
                    Log.i("CombatActivity", "adding weapon " + weapons[randomWeapon]);
                    monsterRenderer.addWeapon(weapons[randomWeapon], "primary_weapon", false, true, false, Item.itemQualities.POOR);
                    // The weapon is read back after addWeapon. Its accuracy plus its maximum
                    // damage of each type is added to the experience the monster grants.
                    Weapon weapon = monsterRenderer.getWeapon("primary_weapon");
                    monsterRenderer.stats.experienceGranted += weapon.getAccuracy(false) + weapon.getMaxDmg() + weapon.maxFireDmg + weapon.maxIceDmg + weapon.maxPoisonDmg +weapon.maxShockDmg;
                }

                // add secondary weapon
                String secondaryWeaponName = monster.secondary_weapon;
                if(!secondaryWeaponName.equals(""))
                {
                    String[] weapons = secondaryWeaponName.split(";");
                    int randomWeapon = MathUtils.random(weapons.length - 1);
                    Log.i("CombatActivity", "adding weapon " + weapons[randomWeapon]);
                    monsterRenderer.addWeapon(weapons[randomWeapon], "secondary_weapon", false, true, false, Item.itemQualities.POOR);
                    Weapon weapon = monsterRenderer.getWeapon("secondary_weapon");
                    monsterRenderer.stats.experienceGranted += weapon.getAccuracy(false) + weapon.getMaxDmg() + weapon.maxFireDmg + weapon.maxIceDmg + weapon.maxPoisonDmg +weapon.maxShockDmg;
                }

                // add monster spells
                if(!monster.attack_spells.equals(""))
                {
                    String[] spells = monster.attack_spells.split(";");
                    for(int spellIter = 0; spellIter < spells.length; spellIter ++)
                    {
                        monsterRenderer.stats.addAbility(spells[spellIter], 0);
                    }
                }

                Body tempBody = monsterRenderer.animations.getBody();

                monsterRenderer.animations.setBody(tempBody);

                monsterRenderer.animations.getBody().setFrameBufferSizing();

                monsterRenderer.loadSwapTextures(true);

                // Proportions start at 0, so an empty field in the monster data leaves that part
                // at 0.
                monsterRenderer.headProportion = 0;
                monsterRenderer.torsoProportion = 0;
                monsterRenderer.legsProportion = 0;
                monsterRenderer.feetProportion = 0;
                monsterRenderer.armsProportion = 0;
                monsterRenderer.bodyProportion = 0;

                if(!monster.headProp.equals(""))
                {
                    // Integer.valueOf throws NumberFormatException if the field is not a plain
                    // integer.
                    monsterRenderer.headProportion = Integer.valueOf(monster.headProp);
                }
                if(!monster.torsoProp.equals(""))
                {
                    monsterRenderer.torsoProportion = Integer.valueOf(monster.torsoProp);
                }
                if(!monster.legsProp.equals(""))
                {
                    monsterRenderer.legsProportion = Integer.valueOf(monster.legsProp);
                }
                if(!monster.armsProp.equals(""))
                {
                    monsterRenderer.armsProportion = Integer.valueOf(monster.armsProp);
                }
                if(!monster.bodyProp.equals(""))
                {
                    monsterRenderer.bodyProportion = Integer.valueOf(monster.bodyProp);
                }
            }
        }
    }
}
