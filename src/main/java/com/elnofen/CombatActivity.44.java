package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Combat screen state: the monsters on the map, room numbers per grid cell and the spawning of
 * random encounters.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {


    private ArrayList<CharacterRenderer> combatCharacters;
    private int[][] roomNumberGrid;
    private int randomMonsterGroupIndex = 0;
    private Boolean usesRoomNumbers;
    private Boolean recalcLighting;
    int difficulty = (Integer) ScreenManager.getInstance().getSetting(GameSettings.settingNames.DIFFICULTY);
    Library library;
    private BitmapFont font;
    private GridSelectionStack selectionStack;
    Boolean campMode;

	private int dayMinutes;

    private int mapWidth;
    private int mapHeight;
    private float FRAME_DURATION;
    private int tileHeight;
    private ActiveEffectsList activeEffects;
    private CharacterList characters;
    private ObjectList objects;



    /**
     * Only runs in demo mode. It builds 11 fixed monsters in three groups at fixed map cells, and
     * each entry's index chooses the monster id, position, facing and colour.
     */
    public void loadMonstersDemo() {
        //load a fixed set of monsters for demo mode

        if (!Library.DEMO_MODE)
        	return;

		String color = "";
		for (int i = 1; i <= 11; i++) {
            Log.i("CombatActivity","");
            Log.i("CombatActivity","++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            Log.i("CombatActivity","++++++++++++++ CREATING MONSTER #"+i+" of 11 ++++++++++++++");
            Log.i("CombatActivity","++++++++++++++++++++++++++++++++++++++++++++++++++++++");

			Vector2 loc = new Vector2(-1, -1);
			String groupId = "";
			Monster monster;
			if (i < 3) monster = library.getMonster("M0002");
			else if (i < 5) monster = library.getMonster("M0007");
			else if (i == 5) monster = library.getMonster("M0010");
			else if (i == 6) monster = library.getMonster("M0004");
			else if (i < 9) monster = library.getMonster("M0003");
			else if (i < 11) monster = library.getMonster("M0001");
            else
              monster = library.getMonster("M0018");
			Log.i("CombatActivity",monster.name +" (player="+monster.spriterId+ ")");
			float scaleAdjust = 1;
            CharacterRenderer player;
            Boolean flip = false;
            // spriterId 1 is drawn smaller, e.g. tileHeight 32 gives (int)(64 * 0.8) = 51 instead
            // of 64.
            if (monster.spriterId == 1) scaleAdjust = 0.8f;

            if ((i == 1)) {loc.x = 7;loc.y = 47; flip = true;color="A"; groupId = "monsterGroup1"; }
            else if (i == 2) {loc.x = 8;loc.y = 46;flip = false; color="B"; groupId = "monsterGroup1"; }
            else if (i == 3) {loc.x = 8;loc.y = 44;flip = true; color="F"; groupId = "monsterGroup1"; }
            else if (i == 4) {loc.x = 10;loc.y = 44;flip = false; color="G"; groupId = "monsterGroup1";  }
            else if (i == 5) {loc.x = 6;loc.y = 44;flip = true; color="C"; groupId = "monsterGroup1";  }
            else if (i == 6) {loc.x = 29;loc.y = 30;flip = false; color=""; groupId = "monsterGroup2";  }
            else if (i == 7) {loc.x = 28;loc.y = 28;flip = true; color="A"; groupId = "monsterGroup2";  }
            else if (i == 8) {loc.x = 31;loc.y = 32;flip = true; color="D"; groupId = "monsterGroup2";  }
            else if (i == 9) {loc.x = 9;loc.y = 10;flip = false; color=""; groupId = "monsterGroup3";  }
            else if (i == 10) {loc.x = 10;loc.y = 12;flip = false; color=""; groupId = "monsterGroup3";  }
            else if (i == 11) {loc.x = 8;loc.y = 8;flip = false; color="A"; groupId = "monsterGroup3";  }

            player = library.createMonster(characters, monster, monster.name+i, monster.folder, "", monster.spriterId, (int) loc.x, (int) loc.y, (int)(tileHeight*2 * scaleAdjust), color);
            monster.copyMonsterToStats(library, player.stats, 2, 0.5f);
            player.lightingValue = monster.lighting;
            player.opacity = monster.opacity;
            player.aiAttackNearest = 0.8f;
            player.aiHoldDefend = 0.2f;
            player.setFlipped(flip);
            // A monster with auto spells always attacks the nearest. With only support spells it
            // supports others. Otherwise its attack mode is rolled.
            if (monster.auto_spells.equals("")) {
            	if (monster.support_spells.equals("")) {
            		// MathUtils.random(100) is inclusive, so the chances are 25/101 strongest,
            		// 25/101 random and 51/101 nearest.
            		int roll = MathUtils.random(100);
	                if (roll < 25)
	                	player.setAIMode(CharacterRenderer.aiModes.ATTACK_STRONGEST);
					else if (roll < 50)
						player.setAIMode(CharacterRenderer.aiModes.ATTACK_RANDOM);
					else
						player.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
            	} else
            		player.setAIMode(CharacterRenderer.aiModes.SUPPORT_OTHERS);
            } else
            	player.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);

            player.setOriginalAIMode();
            player.setAnchorPoint(loc);
            player.groupId = groupId;
            player.setMode(CharacterRenderer.tapSelectionModes.NOTHING, 0f);
            player.stats.baseName = monster.name;
            player.stats.basePluralName = monster.pluralName;
            player.stats.aAn = monster.aAn;

            Log.i("CombatActivity","winged="+player.winged);
            Log.i("CombatActivity","overrideWalkSound="+monster.overrideWalkSound);

			String primaryWeaponFileName = monster.primary_weapon;
			if (!primaryWeaponFileName.equals("")) {
                //add starting primaryWeapon to the character
                final String[] weaponList = primaryWeaponFileName.split(";");
                int randomIndex = MathUtils.random(weaponList.length-1);
                Log.i("CombatActivity","adding weapon "+weaponList[randomIndex]);
                player.addWeapon(weaponList[randomIndex], "primary_weapon", false, true, false, Item.itemQualities.POOR);
                Weapon weapon1 = player.getWeapon("primary_weapon");
                // Experience granted grows with the chosen weapon's accuracy and its maximum
                // damage of each kind.
                player.stats.experienceGranted += (
										   weapon1.getAccuracy(false) +
									 	   weapon1.getMaxDmg() +
										   weapon1.maxFireDmg +
										   weapon1.maxIceDmg +
										   weapon1.maxPoisonDmg +
										   weapon1.maxShockDmg
					            );
			}

			String secondaryWeapon = monster.secondary_weapon;
			if (!secondaryWeapon.equals("")) {
				final String[] weaponList = secondaryWeapon.split(";");
				int randomIndex = MathUtils.random(weaponList.length-1);
				Log.i("CombatActivity","adding weapon "+weaponList[randomIndex]);
				player.addWeapon(weaponList[randomIndex], "secondary_weapon", false, true, false, Item.itemQualities.POOR);
				Weapon weapon1 = player.getWeapon("secondary_weapon");
				player.stats.experienceGranted += (
							   weapon1.getAccuracy(false) +
							   weapon1.getMaxDmg() +
							   weapon1.maxFireDmg +
							   weapon1.maxIceDmg +
							   weapon1.maxPoisonDmg +
							   weapon1.maxShockDmg
				);
			}

			String shield = monster.shield;
			if (!shield.equals("")) {
				final String[] weaponList = shield.split(";");
				int randomIndex = MathUtils.random(weaponList.length-1);
				Log.i("CombatActivity","adding shield "+weaponList[randomIndex]);
				// An "XXX" entry lets the random pick give no shield at all.
				if (!weaponList[randomIndex].equals("XXX")) {
					player.addWeapon(weaponList[randomIndex], "shield", false, true, false, Item.itemQualities.POOR);
					Weapon shieldWeapon = player.getWeapon("secondary_weapon");
					if (shieldWeapon != null)  player.stats.experienceGranted += shieldWeapon.getBlocking();
				}
			}

            Body body = player.animations.getBody();
            player.animations.setBody(body);
            player.animations.getBody().setFrameBufferSizing();
            player.loadSwapTextures(true);
        }


    }


    /**
     * Returns true only when at least one monster was placed. It returns false when no group
     * matches, no room can be found or every placement fails.
     */
    public Boolean generateRandomEncounter(int partyX, int partyY) {

    	Log.i("CombatActivity","generateRandomEncounter()");

    	int numPlayers = characters.getExpeditionPlayers().size();

        int average = (int) characters.getAverageLevel();

        Boolean LOG_PLACE = true;
        float difficultyScale = 1;
        // Parties of 1 to 3 get weaker monsters and 4 or more are unscaled. The last branch is
        // reached only with 0 expedition players.
        if (numPlayers == 1)
            difficultyScale *= 0.625f;
        else if (numPlayers == 2)
            difficultyScale *= 0.75f;
        else if (numPlayers == 3)
            difficultyScale *= 0.875f;
        else if (numPlayers < 4)
            difficultyScale *= 1.25f;     //no expedition players

        // Difficulty 2 is neutral and each step adds or removes 15%. For example, two players at
        // difficulty 3 give 0.75 * 1.15 = 0.8625.
        difficultyScale *= 1f+(difficulty - 2) * 0.15f;   //factor in difficulty


        // Levels come from [average - 2, average] with a floor of 1. An average of 5 allows 3 to
        // 5.
        int min = average - 2;
        if (min < 1) min = 1;
        randomMonsterGroupIndex++;

        Boolean inRoom = false;
        Boolean outside = false;
        // inRoom and outside stay false unless the world has above-ground dungeons. A last room
        // number of -1 counts as outside.
        if (library.getLoadedWorld().aboveGroundDungeons) {
        	if (characters.getMainPlayer().getLastRoomNumber() != -1) inRoom = true;
        	else outside = true;
		}

        MonsterGroup monsterGroup = library.getRandomMonsterGroup(library.getWorld(), min, average, true, "", true, campMode, dayMinutes, inRoom, outside);

        if (monsterGroup != null )  {
        	if (LOG_PLACE) Log.i("CombatActivity","Monster group " + monsterGroup.description + "(" + monsterGroup.UID + ") level " + monsterGroup.minLevel[0]);

            int totalMonsters = 0;
            // A group has up to 5 subgroups. A subgroup is skipped when it is empty, when its
            // minimum is 0 or when its level is outside the window.
            for (int g = 0; g < 5; g++) {
                if (!monsterGroup.group[g].equals("") && monsterGroup.minGroup[g] > 0) {

                	if ((monsterGroup.minLevel[g] >= min) && (monsterGroup.minLevel[g] <= average)) {

		                int groupDifficultyScale = 0;

		                //above normal difficulty, enlarge the group
		                if (difficulty > 2)
		                	groupDifficultyScale +=  (int) ((float) monsterGroup.addPerDiff[g] * ((float)difficulty - 2f) + 0.5f);

                        int groupAdjustment1 = 0;
                        int groupMin = 0;
                        int groupMax = 0;
                        // Only subgroups 0 and 1 read their sizes. Subgroups 2 to 4 keep 0, which
                        // the clamp below turns into exactly one monster. groupAdjustment1 is
                        // always 0 here.
                        if (g == 0) {
                            groupMin = monsterGroup.minGroup[g] + groupAdjustment1;
                            groupMax = monsterGroup.maxGroup[g] + groupAdjustment1;
                            groupMin += groupDifficultyScale;
                            groupMax += groupDifficultyScale;
                        } else if (g == 1) {
                            groupMin = monsterGroup.minGroup[g] + (int) ((float) groupAdjustment1 * 0.5f);
                            groupMax = monsterGroup.maxGroup[g] + (int) ((float) groupAdjustment1 * 0.5f);
                        }

                        if (groupMin < 1) groupMin = 1;
                        if (groupMax < groupMin) groupMax = groupMin;
                        int number;
                        if (groupMin == groupMax) number = groupMin;
                        else {
                            // Inclusive range, so the count is uniform over groupMin..groupMax.
                            number = MathUtils.random(groupMax - groupMin) + groupMin;
                        }

                        Vector2 place = new Vector2(-1, -1);
                        int maxDistance = 10;
                        int minDistance = 4;
                        Boolean avoidAdjacent = false;
                        // A fixed placeDistance sets the maximum distance and caps the minimum at
                        // 4. For example, 6 gives 4..6 and 2 gives 2..2. A distance of 1 also sets
                        // avoidAdjacent.
                        if (monsterGroup.placeDistance >= 0) {
                        	Log.i("CombatActivity","required place Distance = "+monsterGroup.placeDistance);
                        	minDistance = monsterGroup.placeDistance;
                        	maxDistance = minDistance;
                        	if (minDistance > 4)
                        		minDistance = 4;
                            if (monsterGroup.placeDistance == 1)
                            	avoidAdjacent = true;
                        }

                        int randomRoomNumber = -2;
                        if (usesRoomNumbers) {
                        	// Room placement applies only to a distance of 0 or more than 4. Other
                        	// distances keep -2 and fall through to grid placement.
                        	if (monsterGroup.placeDistance == 0 || monsterGroup.placeDistance > 4) {
	                        	int debugLimit = 20;
	                        	// Up to 20 tries to find an empty square whose room holds no
	                        	// expedition member.
	                        	while ((randomRoomNumber == -2) && (debugLimit > 0)) {
	                            	debugLimit--;
	                            	//get an empty spot (for parties)
	                            	place = selectionStack.getEmptyGridSquare(partyX, partyY, maxDistance, minDistance, avoidAdjacent);
	                            	if (place.x != -1) {
	                            		randomRoomNumber = selectionStack.getRoomNumber((int) place.x, (int) place.y);
	                            		//skip rooms already occupied by the expedition
	                            		for (int i = 0; i < characters.getExpeditionPlayers().size(); i++) {
	                            			if (((CharacterRenderer) characters.getExpeditionPlayers().get(i)).getLastRoomNumber() == randomRoomNumber)
	                            				randomRoomNumber = -2;
	                            		}
	                            	}
	                        	}
	                        	// Returns false for the whole encounter even though earlier
	                        	// subgroups may already have created monsters.
	                        	if (randomRoomNumber == -2) {
	                        		return false;
	                        	}

                        	}
                        } else
                        	randomRoomNumber = -2;


                        Log.i("CombatActivity","---------------------------------------------");
                        Log.i("CombatActivity"," Group "+monsterGroup.group[g]+", min="+groupMin+", max="+groupMax+", num="+number);
                        Log.i("CombatActivity","---------------------------------------------");
                        for (int gt = 1; gt <= number; gt++) {
                        	Log.i("CombatActivity","");
                        	Log.i("CombatActivity","++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                        	Log.i("CombatActivity","+++++ CREATING MONSTER #"+gt+" of "+number+ " (Group "+monsterGroup.group[g]+") ++++");
                        	Log.i("CombatActivity","++++++++++++++++++++++++++++++++++++++++++++++++++++++");

                            //determine what monster can be spawned at this level
                            String[] monsterMatches = monsterGroup.group[g].split(";");
                            int randomIndex = MathUtils.random(monsterMatches.length-1);
                            Monster monster = library.getMonster(monsterMatches[randomIndex]);

                            // The level is uniform over min..average.
                            int monsterLevel = MathUtils.random(average-min)+min;

                            // Reset for each monster so that a failed lookup is never read as the
                            // previous monster's spot.
                            place.x = -1;
                            place.y = -1;

                            if ((usesRoomNumbers) && (randomRoomNumber != -2)) {
                            	if (LOG_PLACE) Log.i("CombatActivity","positioning at random spot in room #"+randomRoomNumber);
                        		place = getRandomSpotInRoom(randomRoomNumber);

                            } else {
                            	// With no explicit place types on a water-perimeter map: water
                            	// dwellers go to water, near-water monsters that ignore water may
                            	// go anywhere (""), and the rest go to land types. On other maps
                            	// the empty string is passed on unchanged.
                            	String acceptableGroundTypes = monsterGroup.placeTypes;
                            	if (acceptableGroundTypes.equals("")) {
	                                if (library.getLoadedWorld().waterPerimeter) {
	                                    if (monsterGroup.inWater)
		                                    acceptableGroundTypes = "water"+";"+"water_deep";
		                                else if (monsterGroup.nearWater && monsterGroup.ignoreWater) {
		                                	acceptableGroundTypes = "";
		                                }
	                                    else
		                                	acceptableGroundTypes = "ground"+";"+"swamp"+";"+"path"+";"+"edge"+";"+"water";
	                                }
                                }

                                if (monsterGroup.placeDistance >= 0) {
                                	if (LOG_PLACE) Log.i("CombatActivity","positioning at random spot between "+minDistance+" to "+maxDistance+" away (cardinal="+avoidAdjacent+")");
                                	place = selectionStack.getEmptyGridSquare(partyX, partyY, maxDistance, minDistance, avoidAdjacent, acceptableGroundTypes);
                                } else {
                                	// The range follows sight. Sight 6 gives max 8 and min 4.
                                	// Sight 3 gives max 3 and min 1, since the minimum is kept at
                                	// most max - 2 and at least 1.
                                	maxDistance = (int)(monster.sightDistance * 1.5f - 1);
                                	int closestDistance = maxDistance - 2;
                                	if (minDistance > closestDistance) minDistance = closestDistance;
                                	if (minDistance < 1) minDistance = 1;
                                	if (LOG_PLACE) Log.i("CombatActivity","positioning at random spot between "+minDistance+" to "+maxDistance+" away (cardinal="+avoidAdjacent+")");
                                	place = selectionStack.getEmptyGridSquare(partyX, partyY, (int)(monster.sightDistance * 1.5f - 1), minDistance, false, acceptableGroundTypes);
                                }
                            }

                            // A monster with no free spot is skipped and not counted.
                            if (place.x != -1 && place.y != -1) {
	                    		totalMonsters++;

	                            CharacterRenderer player = library.generateMonster(characters,monsterMatches[randomIndex],(int)place.x,(int)place.y,monster.name,gt,monsterLevel,"",tileHeight,difficultyScale, monsterGroup.hideEncounter, font, monsterGroup, g);

	                            player.inCombat = true;
								ScreenManager.getInstance().getLibrary().getRenderer().updateOneCharacterPosition(player);
							} else
	                            Log.i("CombatActivity"," *** COULD NOT GET AN EMPTY SPOT FOR MONSTER ***");
                    	}
                        // Set for every qualifying subgroup, even when none of its monsters were
                        // placed.
                        recalcLighting = true;
                    }
                }
            }

            // With nothing placed, the movement order and combat list are left as they were.
            if (totalMonsters == 0)
            	return false;

            // Rebuilt after all spawns so that the new monsters take part in turn order and
            // rendering.
            prepareMovementOrder(true);
		    combatCharacters = characters.getAllOnCombatScreen();
		    library.getRenderer().setCombatCharacters(combatCharacters);

			return true;

        } else {
            Log.i("CombatActivity"," *** COULD NOT GET MONSTER GROUP FOR LEVEL ***");
        }

        return false;
    }


	/**
	 * Picks uniformly among passable, unoccupied cells of the room. roomNumberGrid is indexed
	 * [x][y]. Returns (-1, -1) when the room has no such cell.
	 */
	public Vector2 getRandomSpotInRoom(int roomNumber) {
        Vector2 place = new Vector2(-1, -1);
        CharacterRenderer blocked;
        ArrayList<Vector2> possible = new ArrayList<Vector2>();

        for (int yt = 0; yt < mapHeight; yt++) {
            for (int xt = 0; xt < mapWidth; xt++) {
                if (roomNumberGrid[xt][yt] == roomNumber) {
                    blocked = selectionStack.checkSquareForCharacter(xt,yt);
                    if ((blocked == null) && selectionStack.isCellPassable(xt,yt))
                    	possible.add(new Vector2(xt,yt));
                }
            }
        }
        if (possible.size() > 0) {
        	int choice = MathUtils.random(possible.size()-1);
        	place.x = (int)possible.get(choice).x;
        	place.y = (int)possible.get(choice).y;
        }
        return place;
    }

    public void setGameSpeed(float frameDuration) {

        // Stores the reciprocal, so 30 gives about 0.0333. Effects receive this value, while
        // characters and objects receive the raw argument.
        FRAME_DURATION = 1f / frameDuration;
        characters.setGameSpeed(frameDuration);
        library.setEffectsFrameDuration(FRAME_DURATION);
        activeEffects.setEffectsFrameDuration(FRAME_DURATION);
        objects.setGameSpeed(frameDuration);

        activeEffects.setGameSpeed(frameDuration);
    }



}
