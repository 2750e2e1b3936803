package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

public class TownActivity extends GdxSample implements  Screen, Disposable, KryoSerializable {

	Library library;

	public enum houseTypes {
		NONE,
		HOUSE,
		HOUSE1
	}

	CharacterList characters;

	int numAlis;

	ActivityListItem[] ali;

	private String waitTitle;
	private String waitMessage;
	private Boolean triggerScreenWipe;

	private Boolean mainCharacterIsLevel1;
    long effectSoundId;
    long ambientSoundId;
    Sound effectSound;
    Sound ambientSound;
    private actions pendingAction;
	private GameControl myGameControl;

	/**
	 * Sends every character assigned to the GATE activity on an expedition, charges for them,
	 * picks and generates the map, then switches to the map-loading screen. If generation fails,
	 * the screen is not changed and a map-error prompt is queued instead.
	 */
	public void enterGate(String specifyWorld, int seed) {

		triggerScreenWipe=true;
		Log.i("TownActivity", "Entering Gate...", triggerScreenWipe);
		library.startingNewGame = false;

		//take every player off the expedition and reset their temporary statuses
		for (int i=0; i< characters.getPlayers().size(); i++) {

			@SuppressWarnings("unchecked")
            CharacterRenderer myAli = (CharacterRenderer) characters.getPlayers().get(i);
			myAli.setOnExpedition(false);
			myAli.stats.resetAllTemporaryStatuses(false, true);
		}
		characters.updateExpeditionPlayers();

		//cost
		int partySAMCost =0;
		// The highest level among gate characters drives both the random map size and the map
		// generator. It stays 0 if no character is assigned.
		int partyMaxLevel =0;
		for (int i=0; i<numAlis;i++) {
			if (ali[i].activity == CharacterStats.activities.GATE) {
				if (ali[i].getCharacter() != null) {
					partySAMCost+=ali[i].getCost(ali[i].getCharacter().stats.level);
					if (ali[i].getCharacter().stats.level > partyMaxLevel) {
						partyMaxLevel = ali[i].getCharacter().stats.level;
					}
				}
			}
		}
		library.subtractMoney(partySAMCost);

		int formationPosition=0;
		for (int i=0; i<numAlis;i++) {
			if (ali[i].activity == CharacterStats.activities.GATE) {
				if (ali[i].getCharacter() != null) {
					Log.i("TownActivity", ali[i].getCharacter().stats.getCharacterName() + " going through gate");
					ali[i].getCharacter().animations.getBody();
					ali[i].getCharacter().setOnExpedition(true);
					// Characters are numbered 0, 1, 2… in the order of their activity slots,
					// skipping empty and non-gate slots.
					ali[i].getCharacter().formationOrder = formationPosition; //will be updated per map
					ali[i].getCharacter().inCombat = false;
					ali[i].getCharacter().resetMovement();
					ali[i].getCharacter().stats.resetAllTemporaryStatuses(false, true);
					ali[i].getCharacter().stats.resetHealthStamina();
					// Every traveller is guaranteed to carry item T0001, so a fresh copy is added
					// only when none is held.
					InventoryItem mySword = ali[i].getCharacter().getMatchingInventoryItem("T0001");
					if (mySword == null) {
						ali[i].getCharacter().addToInventory(library.getWeaponFromLibrary("T0001"), true); //sword
					}

					formationPosition+=1;
				}
			}
		}
		// The expedition list is refreshed a second time because the on-expedition flags changed
		// in the loop above.
		characters.updateExpeditionPlayers();

		// an unhoused main player gets a negative effect
		if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
			if (characters.getMainPlayer().stats.housedAt == CharacterStats.housing.NONE) {
				// The unhoused penalty applies only from the second gate trip onward, and never
				// while morale is frozen.
				if (library.numTimesThroughGate>0) {
				addNonHousedNegativeEffect(characters.getMainPlayer(), false);
				}
			}
		}

		//Sounds

		if (ambientSound != null) {
			// Looping is turned off before stopping, and the reference is dropped so the next
			// screen starts without these sounds.
			ambientSound.setLooping(ambientSoundId, false);
			ambientSound.stop();
			ambientSound = null;
			}
		if (effectSound != null) {
			effectSound.setLooping(effectSoundId, false);
			effectSound.stop();
			effectSound = null;
		}

		//grant an ability the active quest requires to the first character
		if (library.getActiveQuest() != null && library.getActiveQuest().getQuest().requiresAbility.startsWith("X:")) {
			String id = (library.getActiveQuest().getQuest()).requiresAbility;
			id = id.replace("X:", "");
			Ability requiredAbility = library.getAbilityFromLibrary(id);
			if (requiredAbility != null) {
				Log.i("TownActivity", "granting required ability " + requiredAbility.name + " " + id + " to " + ali[0].getCharacter().stats.getCharacterName());
				if (!ali[0].getCharacter().stats.hasAbility(id)) { // just in case...
					ali[0].getCharacter().stats.addAbility(id, 0);
				}

			}
		}

		// The saved game is backed up before any per-mission counters or world state below are
		// changed.
		ScreenManager.getInstance().getGameLoader().backupSavedGame("");

		//Set the world
		Log.i("TownActivity", "OFF WE GO...");
		library.playSound("gate");

		waitMessage = ScreenManager.getInstance().getLibrary().getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.COMBAT);
		ScreenManager.getInstance().getLibrary().waitMessage = waitMessage;
		ScreenManager.getInstance().getLibrary().waitTitle = waitTitle;

		library.numMonstersKilledMission = 0;
		library.xpGainedMission = 0;
		library.npcsThatDied = "";
		library.numNPCsKilled = 0;
		library.ranFromCombat = false;

		// Loot flags are cleared on every player's items, not only on those of the travellers.
		for (int c=0;c<characters.getPlayers().size();c++) {
			@SuppressWarnings("unchecked")
            CharacterRenderer expCharacter = (CharacterRenderer) characters.getPlayers().get(c);
			expCharacter.resetTempStatsForExpedition();
			for (InventoryItem inventoryItem : expCharacter.getInventoryComplete()) {
				if (inventoryItem.getLoot()) {
					inventoryItem.markAsNotLoot();
				}
			}
		}

		library.setLoadedWorld(specifyWorld);
		library.initRandomMapGenerator();
		RandomMapGenerator.mapSizes mapSize = RandomMapGenerator.mapSizes.m100x100;

		library.overrideDayTime=-1;
		library.noTimeLimit=false;
		library.overrideTimeLimit=-1;
		String specialMap;
		if (library.getActiveQuest() != null && !library.getActiveQuest().getQuest().specialMap.equals("")) {
			specialMap = "data/";
			// World "e" reads maps from data/, other worlds from their expansion folder. For
			// example, world "B" with special map "cave1" gives
			// "data/expansion/expansion_b/maps/cave1.tmx".
			if (!specifyWorld.toLowerCase().equals("e")) {
				specialMap = "data/expansion/expansion_"+specifyWorld.toLowerCase()+"/";
			}
			specialMap+= "maps/"+library.getActiveQuest().getQuest().specialMap+".tmx";
		} else {
			specialMap = "";
		}
		library.specialMapPath = specialMap;

		if (!specialMap.equals("")) {
			//Read properties
			library.loadMapParameterFile(specialMap.replace(".tmx", ".xml"), specifyWorld);
			library.crystalNotAllowed = library.mapParamCrystalNotAllowed;
			library.noTimeLimit = library.mapParamNoTimeLimit;
			library.overrideDayTime = library.mapParamOverrideDayTime;
			library.overrideTimeLimit = library.mapParamOverrideTimeLimit;
			if (!library.mapParamMapSize.equals("")) {
				// The size text must match an enum name without its "m", e.g. "100x150"; otherwise
				// valueOf throws.
				mapSize = RandomMapGenerator.mapSizes.valueOf("m"+library.mapParamMapSize);
			}
		} else {
			// Room stamps or a water perimeter add 2 to the level used for sizing, and caves
			// subtract 2. For example, a level-4 party in caves sizes as level 2 and gets 50x50.
			int modifiedMaxPartyLvl = partyMaxLevel;
			if (library.getLoadedWorld().roomStampsEnabled || library.getLoadedWorld().waterPerimeter) {
				modifiedMaxPartyLvl+=2;
			}
			if (library.getLoadedWorld().groundColor.equals("caves")) {
				modifiedMaxPartyLvl-=2;
			}
			if (modifiedMaxPartyLvl < 3) {
				mapSize = RandomMapGenerator.mapSizes.m50x50;
			} else if (modifiedMaxPartyLvl< 5) {
				// MathUtils.random(100) returns 0 to 100 inclusive, so "< 50" is a near-even split
				// between the two orientations.
				if (MathUtils.random(100)<50) {
					mapSize = RandomMapGenerator.mapSizes.m50x100;
				} else {
					mapSize = RandomMapGenerator.mapSizes.m100x50;
				}
			} else if (modifiedMaxPartyLvl< 9) {
				mapSize = RandomMapGenerator.mapSizes.m100x100;
			} else if (modifiedMaxPartyLvl >= 13 && !(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.SMALL_MAP)) {
				int rand = MathUtils.random(100);
				if (rand < 33) {
					mapSize = RandomMapGenerator.mapSizes.m150x150;
				} else if (rand < 66) {
					mapSize = RandomMapGenerator.mapSizes.m200x100;
				} else {
					mapSize = RandomMapGenerator.mapSizes.m100x200;
				}
			} else {
				if (MathUtils.random(100)<50) {
					mapSize = RandomMapGenerator.mapSizes.m100x150;
				} else {
					mapSize = RandomMapGenerator.mapSizes.m150x100;
				}
			}
		}
		boolean success = library.getRandomMapGenerator().generateRandomMap(characters, library.getLoadedWorld(), mapSize, partyMaxLevel, seed);
		if (success) {
			if(library.getActiveQuest()!=null) {
				Log.i("TownActivity", "activeQuest="+library.getActiveQuest().getQuest().name);
				if (!library.getActiveQuest().getQuest().logEntry.equals("")) {
					Log.i("TownActivity", "world="+ specifyWorld.toUpperCase() + " overrideLogStart="+library.getActiveQuest().getQuest().logEntry);
					// The backstory is used only when the quest has no world limit, or its list
					// contains this world (case-insensitive). Entries in the log text are
					// separated by semicolons.
					if (library.getActiveQuest().getQuest().limitWorlds.equals("") || library.getActiveQuest().getQuest().limitWorlds.toUpperCase().contains(specifyWorld.toUpperCase())) {
						String who = "You find yourself";
						if (characters.getExpeditionPlayers().size() > 1) {
							who = "You and your party find yourselves";
						}
						String worldName = library.getLoadedWorld().descriptivePhrase;
						if (worldName.equals("")) {
							worldName = "a mysterious world";
						}
						String genericBackstory = ("Day 1;Starting Expedition.;"+who+" transported to "+worldName+".;");
						String backstoryMessage = genericBackstory+library.getActiveQuest().getQuest().logEntry;
						library.overrideLogStart = backstoryMessage;
					}
				}
			}
			myGameControl.gameMode = GameControl.gameModes.COMBAT;
			ScreenManager.getInstance().showScreen(ScreenEnum.LOAD_MAP);
		} else {
			library.errorLoadingMap = true;
			pendingAction = actions.PROMPT_MAP_ERROR;
		}
	}

	/**
	 * The base cost is 50 for HOUSE, 100 for HOUSE1 and 0 for NONE, plus each character's own
	 * cost. For example, HOUSE with two characters costing 10 each gives 70.
	 */
	public int getHousingCost() {
		int housingCost =0;
		if (library.houseType == houseTypes.HOUSE) {
			housingCost = 50;
		} else if (library.houseType == houseTypes.HOUSE1) {
			housingCost = 100;
		}
		for (int i=0; i< characters.getCharacters().size(); i++) {
			CharacterRenderer ali = (CharacterRenderer) characters.getCharacters().get(i);
			housingCost+= ali.stats.getHousingCost();
		}

		return housingCost;
	}

	/**
	 * Roughly half of the gifts bless a random character with a random "A" skill. Alms are charged
	 * whether or not a blessing occurs.
	 */
	public String giveAlms() {
		String saying = library.getRandomSayingFromLibrary(Saying.types.ALMS, null, characters.getMainPlayer().stats);

		Boolean purchase = false;
		int roll = MathUtils.random(100);
		// Forcing the roll to 100 fails the "< 50" test below, so at most one blessing is ever
		// granted.
		if (library.receivedAlmsBlessing) { //can only give alms and get a random high bonus once
			roll=100;
		}
		CharacterRenderer targetCharacter = characters.getRandomCharacter();
		if (roll < 50 && targetCharacter!=null) {
			String buildingType ="A";
			Skill thisBuilding = library.getRandomActivitySkill(targetCharacter, buildingType, false);
			if (thisBuilding!= null) {
				Log.i("TownActivity", targetCharacter.stats.getCharacterName() + " gained the " + thisBuilding.name + " (" + thisBuilding.UID + ") skill from giving alms");
				targetCharacter.addSkill(thisBuilding.UID);
				library.receivedAlmsBlessing=true;
				purchase=true;
				String newsTitle = "";
				String skillName =  thisBuilding.name;
				String newsDetails = thisBuilding.description;
				newsDetails+=" "+thisBuilding.getSkillDetails(1, targetCharacter.stats.classType, false);
				String newsMessage = targetCharacter.stats.getCharacterName() + " has received the following positive effect from giving alms:";
				TextureRegion causeIcon = null;
				if (targetCharacter.getPortrait() != null) {
					causeIcon = new TextureRegion(targetCharacter.getPortrait());
					if (targetCharacter.isPortraitFlipped()) {
						causeIcon.flip(false, true);
					}
				}
				addNewsLogEntry(newsTitle, newsMessage, skillName, News.colors.GREEN, newsDetails, "", causeIcon, targetCharacter.getId().toString());

				saying = targetCharacter.stats.getCharacterName() + " has been blessed with the '" + thisBuilding.name + "' positive effect from giving alms.";
				library.playSound("spell/glitter1.ogg");
			}
		}

		if (purchase) {
			// A blessing has just played its glitter sound, so the charge uses the variant without
			// sound.
			library.subtractMoneyNoSound(library.getCost(Library.purchaseItems.ALMS));
		} else {
			library.subtractMoney(library.getCost(Library.purchaseItems.ALMS));
		}

		return saying;
	}





	/**
	 * Gives the character a random "F" skill, or a bad one on a bad meal. Silent calls play no
	 * sounds and charge nothing.
	 */
	public String eatFood(CharacterRenderer cr, Boolean premium, Boolean silent) {
		String saying = library.getRandomSayingFromLibrary(Saying.types.FOOD, null, cr.stats);

		//check if already has feeding skill
		Boolean hasFood = false;
		for (String buildingUid : cr.stats.getSkills()) {
			Skill mySkill = library.getSkillFromLibrary(buildingUid);
			if (mySkill != null && mySkill.building.equals("F")) {
				hasFood = true;
			}
		}
		// A character who already holds any "F" skill gets nothing and is not charged.
		if (hasFood) {
			if (!silent) {
				library.playSound("buzzer");
			}
			return saying;
		} else {
			Boolean badMeal = false;
			String buildingType = "F";
			// Premium meals are never bad. Normal meals are bad when the 0–100 roll is below 20,
			// about one time in five.
			if (!premium &&MathUtils.random(100)<20) {
				badMeal =true;
			}
			Skill thisBuilding = library.getRandomActivitySkill(cr, buildingType, badMeal);
			if (thisBuilding != null) {
				Log.i("TownActivity", cr.stats.getCharacterName() + " gained the " + thisBuilding.name + " (" + thisBuilding.UID + ") skill from eating a meal");
				cr.addSkill(thisBuilding.UID);
				String newsTitle = "";
				String skillName = thisBuilding.name;
				String newsDetails = thisBuilding.description;
				boolean blessed=false;
				newsDetails += " "+thisBuilding.getSkillDetails(1, cr.stats.classType, blessed);
				String newsMessage = cr.stats.getCharacterName() + " has received the following ";
				if (!badMeal) {
					newsMessage+="positive";
				} else {
					newsMessage+="negative";
				}
				newsMessage+=" effect from eating a meal:";
				TextureRegion causeIcon = null;
				if (cr.getPortrait() != null) {
					causeIcon = new TextureRegion(cr.getPortrait());
					if (cr.isPortraitFlipped()) {
						causeIcon.flip(false, true);
					}
				}
				if (!badMeal) {
					int rand = MathUtils.random(100);
					String phrase = "What a good meal. ";
					if (rand < 25) {
						phrase = "What a good meal. ";
					} else if (rand < 50) {
						phrase = "What a satisfying meal. ";
					} else if (rand < 50) {
						phrase = "My compliments to the chef. ";
					} else {
						phrase = "That really hit the spot. ";
					}
					if (!silent) {
						library.playSound("ui/eat.ogg");
					}
					addNewsLogEntry(newsTitle, newsMessage, skillName, News.colors.GREEN, newsDetails, "", causeIcon, cr.getId().toString());
					saying = phrase + cr.stats.getCharacterName() + " has recived the '" + thisBuilding.name + "' positive effect from eating.";
				} else {
					int rand = MathUtils.random(100);
					String phrase = "Something didn't taste quite right ... ";
					if (rand < 25) {
						phrase = "Something didn't taste quite right ... ";
					} else if (rand < 50) {
						phrase = "That isn't going to sit well ... ";
					} else if (rand < 50) {
						phrase = "Yuck! ";
					} else {
						phrase = "That hit the spot ... but not the right spot! ";
					}
					if (!silent) {
						library.playSound("ui/indigestion.ogg");
					}
					addNewsLogEntry(newsTitle,newsMessage,skillName,News.colors.RED,newsDetails,"",causeIcon,cr.getId().toString());
					saying = phrase + cr.stats.getCharacterName() + " has recived the '" + thisBuilding.name + "' negative effect from eating.";
				}
			}
		}

		if (!silent) {
			if (premium) {
				library.subtractMoneyNoSound(library.getCost(Library.purchaseItems.FEED_FINE));
			} else {
				library.subtractMoneyNoSound(library.getCost(Library.purchaseItems.FEED_NORMAL));
			}
		}


		return saying;
	}


	/**
	 * Runs level-up checks on every character and reports whether anyone has points to spend. As a
	 * side effect, it sets mainCharacterIsLevel1, which stays true when there is no main player.
	 */
	private Boolean checkIfPlayerCanUpgrade() {
		Boolean canUpgrade = false;
		Log.i("TownActivity", "checkIfPlayerCanUpgrade()");
		mainCharacterIsLevel1 = true;
		if (characters.getMainPlayer() != null) {
			if (characters.getMainPlayer().stats.level != 1) {
				mainCharacterIsLevel1 = false;
			}
		}
		for (int i=0;i<characters.getCharacters().size(); i++) {
			CharacterRenderer myAli = (CharacterRenderer) characters.getCharacters().get(i);
			Log.i("TownActivity", "check upgrade of " + myAli.stats.getCharacterName());
			myAli.stats.checkLevelUp(library);
			if (myAli.stats.hasPointsToSpend()) {
				Log.i("TownActivity", myAli.stats.getCharacterName() + " has points to spend");
				canUpgrade = true;
				// Steam stats are updated only for the main player, and only when they have points
				// to spend.
				if (ScreenManager.getInstance().getGame().isUsingSteam()) {
					if (myAli.isMainPlayer()) {
						//Check highest level
						int highestLevel = library.getSteamStatInt(MyGdxGame.steamStatHighestLevel);
						// A stat value of -1 is treated as unreadable, and the matching update is
						// skipped.
						if (highestLevel != -1) {
							// Level achievements are checked only when the stored highest level is
							// beaten.
							if (myAli.stats.level > highestLevel) {
								library.setSteamStat(MyGdxGame.steamStatHighestLevel, myAli.stats.level);
								if (!library.getSteamAchievement(MyGdxGame.steamAchieveHitLevel5)) {
									if (myAli.stats.level >= 5) {
										library.setSteamAchievement(MyGdxGame.steamAchieveHitLevel5);
									}
								}
								if (!library.getSteamAchievement(MyGdxGame.steamAchieveHitLevel10)) {
									if (myAli.stats.level >= 10) {
										library.setSteamAchievement(MyGdxGame.steamAchieveHitLevel10);
									}
								}
								if (!library.getSteamAchievement(MyGdxGame.steamAchieveHitLevel20)) {
									if (myAli.stats.level >= 20) {
										library.setSteamAchievement(MyGdxGame.steamAchieveHitLevel20);
									}
								}
							}
						}
						//Check if reached a level with character class
						int highestLevelFighter = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelFighter);
						int highestLevelRogue = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelRogue);
						int highestLevelMage = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelMage);
						int highestLevelDruid = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelDruid);
						int highestLevelRanger = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelRanger);
						int highestLevelCleric = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelCleric);
						int highestLevelPaladin = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelPaladin);
						int highestLevelAlchemist = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelAlchemist);
						switch (myAli.stats.classType) {
							case FIGHTER:
								if (highestLevelFighter != -1) {
									if (myAli.stats.level > highestLevelFighter) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelFighter, myAli.stats.level);
									}
								}
								break;
							case MAGE:
								if (highestLevelMage != -1) {
									if (myAli.stats.level > highestLevelMage) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelMage, myAli.stats.level);
									}
								}
								break;
							case DRUID:
								if (highestLevelDruid != -1) {
									if (myAli.stats.level > highestLevelDruid) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelDruid, myAli.stats.level);
									}
								}
								break;
							case RANGER:
								if (highestLevelRanger != -1) {
									if (myAli.stats.level > highestLevelRanger) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelRanger, myAli.stats.level);
									}
								}
								break;
							case CLERIC:
								if (highestLevelCleric != -1) {
									if (myAli.stats.level > highestLevelCleric) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelCleric, myAli.stats.level);
									}
								}
								break;
							case PALADIN:
								if (highestLevelPaladin != -1) {
									if (myAli.stats.level > highestLevelPaladin) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelPaladin, myAli.stats.level);
									}
								}
								break;
							case ALCHEMIST:
								if (highestLevelAlchemist != -1) {
									if (myAli.stats.level > highestLevelAlchemist) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelAlchemist, myAli.stats.level);
									}
								}
								break;
							case ROGUE:
								highestLevelRogue = library.getSteamStatInt(MyGdxGame.steamStatHighestLevelRogue);
								if (highestLevelRogue != -1) {
									if (myAli.stats.level > highestLevelRogue) {
										library.setSteamStat(MyGdxGame.steamStatHighestLevelRogue, myAli.stats.level);
									}
								}
								break;
						}
						//Check for achievement
						if (highestLevelAlchemist >= 5 && highestLevelCleric >= 5 && highestLevelDruid >= 5 && highestLevelFighter >= 5 && highestLevelMage >= 5 && highestLevelPaladin >= 5 && highestLevelRanger >= 5 && highestLevelRogue >= 5) {
							if (!library.getSteamAchievement(MyGdxGame.steamAchieveClassy)) {
								library.setSteamAchievement(MyGdxGame.steamAchieveClassy);
							}
						}
					}
				}
			}
		}

		return canUpgrade;
	}

}
