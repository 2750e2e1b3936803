package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

	public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable  {

		//Class references
		CharacterList characters;
		
		Library library;
	
		private float jobScale;
		
		private Boolean btnLevelUpVisible;

		/**
		 * Runs one round of quest processing: drops completed quests, ticks durations, settles
		 * each active quest, clears quest flags, then resets the per-round trigger state and may
		 * add a new quest.
		 */
		public void handleQuests(){
			Log.i("TownActivity", "handleQuests()");
			
			//First remove all completed quests from the journal
			library.questItemsList.clearCompletedQuestItems();
			
			Log.i("TownActivity", "handleQuests(): Number of active quests=" + library.questItemsList.getActiveQuests().size());
			//Decrement duration on all remaining quests in journal
			library.questItemsList.decrementDurations();
			
			//Then check status of all remaining quests and see if any have been completed
			if (library.questItemsList.getActiveQuests().size() > 0){
				String playerId;
				for (QuestItem questItem: library.questItemsList.getActiveQuests()){
					int xpGained = 0;
					Log.i("TownActivity", "Quest " + questItem.getQuest().name + " is active");
					
					TextureRegion thumbnail = ScreenManager.getInstance().getLibrary().getEffectThumbnailTR(questItem.getQuest().thumbnail);
					
					TextureRegion charPortrait = null;
					// The portrait is loaded on first use. The copy lets the flip happen without
					// changing the player's own region.
					if (characters.getMainPlayer().getPortrait() == null){
						characters.getMainPlayer().retrievePortrait();
					}
					if (characters.getMainPlayer().getPortrait() != null){
						charPortrait = new TextureRegion(characters.getMainPlayer().getPortrait());
						if (characters.getMainPlayer().isPortraitFlipped()){
							charPortrait.flip(false, true);
						}
					}
					
					playerId = characters.getMainPlayer().getId().toString();

					Quest.QuestResultsData questResultsData = checkQuestSuccess(questItem);
					String title = "" + questItem.getQuest().name;
					String body = questItem.getStory(characters);
					String label = "";
					News.colors color = News.colors.BLACK;
					String results = "";
					// Read from the item's stored result before this round's result is written
					// into it below.
					Boolean expired = questItem.result == QuestItem.questResults.EXPIRED;
					xpGained = 0;
					
					String successStory = questItem.getSuccessStory(characters);
					String partialSuccessStory = questItem.getPartialSuccessStory(characters);
					String failStory = questItem.getFailStory(characters);
					Log.i("TownActivity", "successStory=" + successStory);
					Log.i("TownActivity", "partialStory=" + partialSuccessStory);
					Log.i("TownActivity", "failStory=" + failStory);
	
					// Only successes and expired quests are settled here. A quest that is partial
					// or failing but not yet expired falls through to the reminder entry, so
					// PARTIAL and FAIL are awarded only on expiry.
					if (questResultsData.questResult == Quest.questResults.SUCCESS || expired){
						if (questResultsData.questResult == Quest.questResults.SUCCESS){
							Log.i("TownActivity", "quest was successful");
							//SUCCESS
							questItem.result = QuestItem.questResults.SUCCESS;
							color = News.colors.GREEN;
							//Replace placeholders with actual values
							label = questItem.getSuccessStory(characters);
							label = label.replace("[X]", "" + questResultsData.itemsRequired);
							label = label.replace("[#]", "" + questResultsData.itemsReturned);
	
							if (questItem.getQuest().reward != Quest.rewardTypes.NOTHING){
								results = giveQuestReward(questItem, 1.00f);
							}else{
								results = "";
							}

							//XP credit is a fraction of the XP needed to reach the next level
							//XP Scaling affects this, so adjust accordingly
							Float xpScale = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false);
							// The full-success XP is the gap to the next level times
							// rewardValuePerLevel/6 times XP_SCALE. For example, a gap of 1000,
							// rewardValuePerLevel 3 and scale 1.0 give (int)(1000*0.5*1.0) = 500.
							xpGained = (int)(((characters.getMainPlayer().stats.getLevelMinExperience(characters.getMainPlayer().stats.level + 1) - characters.getMainPlayer().stats.getLevelMinExperience(characters.getMainPlayer().stats.level)) * (questItem.getQuest().rewardValuePerLevel / 6f)) * xpScale);
							
						}else if (questResultsData.questResult != Quest.questResults.PARTIAL){
							questItem.result = QuestItem.questResults.FAIL;
							//FAILED STORY
							color = News.colors.RED;
							//Replace placeholders with actual values
							label = questItem.getFailStory(characters);
							label = label.replace("[X]", "" + questResultsData.itemsRequired);
							label = label.replace("[#]", "" + questResultsData.itemsReturned);
	
							if (questItem.getQuest().reward.equals("MONEY")){
								results = "You did not get paid for this job. ";
							}
							
						}else{
							Log.i("TownActivity", "quest was only partially successful");
							//Partial Success!
	
							questItem.result = QuestItem.questResults.PARTIAL;
							color = News.colors.BLACK;
							label = questItem.getPartialSuccessStory(characters);
							label = label.replace("[X]", "" + questResultsData.itemsRequired);
							label = label.replace("[#]", "" + questResultsData.itemsReturned);
	
							if (questItem.getQuest().reward != Quest.rewardTypes.NOTHING){
								float percent = 0.33f;
								// Half of the returned fraction, so 3 of 4 items pays 0.375 of the
								// reward. The 0.33 default applies only when itemsRequired is 0,
								// which avoids dividing by zero.
								if (questResultsData.itemsRequired != 0) percent = ((float)questResultsData.itemsReturned / (float)questResultsData.itemsRequired) * 0.5f;
								results = giveQuestReward(questItem, percent);
							}else{
								results = "";
							}
							
							Float xpScale = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false);
							//Partial success xp is given as a fraction of full success xp
							xpGained = (int)(((characters.getMainPlayer().stats.getLevelMinExperience(characters.getMainPlayer().stats.level + 1) - characters.getMainPlayer().stats.getLevelMinExperience(characters.getMainPlayer().stats.level)) * (questItem.getQuest().rewardValuePerLevel / 18f)) * xpScale);
							
						}
						
						library.addCompletedQuest(questItem);
						
						//Check for achievements
						if (questItem.result == QuestItem.questResults.SUCCESS && !questItem.getQuest().steamAchievement.equals("")
								&& !library.getSteamAchievement(questItem.getQuest().steamAchievement)){
							library.setSteamAchievement(questItem.getQuest().steamAchievement);
						}
						
						// Partial results count toward the completed-quests stat as well as
						// successes.
						if(questItem.result != QuestItem.questResults.FAIL){
							//Add 1 to steam statistic for completed quests
							int numQuests = library.getSteamStatInt(MyGdxGame.steamStatNumQuests);
							// -1 from the stat read skips both the stat update and the count-based
							// achievements.
							if (numQuests != -1){
								numQuests++;
								library.setSteamStat(MyGdxGame.steamStatNumQuests, numQuests);
								// Each threshold is tested every time, so a count that passes
								// several thresholds at once unlocks all of them. Achievements
								// already held are not set again.
								if(!library.getSteamAchievement(MyGdxGame.steamAchieve1Quest) && numQuests >= 1){
									library.setSteamAchievement(MyGdxGame.steamAchieve1Quest);
								}
								if(!library.getSteamAchievement(MyGdxGame.steamAchieve10Quests) && numQuests >= 10){
									library.setSteamAchievement(MyGdxGame.steamAchieve10Quests);
								}
								if(!library.getSteamAchievement(MyGdxGame.steamAchieve25Quests) && numQuests >= 25){
									library.setSteamAchievement(MyGdxGame.steamAchieve25Quests);
								}

							}
						}
						// Every party member gets the same xpGained. It is not split between them.
						if (xpGained > 0){
							//Add XP to all active members of party
							if (characters.getPlayers().size() == 1){
								results = results + " You earned " + xpGained + " experience point" + library.getS(xpGained) + ".";
								characters.getMainPlayer().stats.addExperience(xpGained);
	
							}else if (characters.getPlayers().size() == 2){
								//1 hireling plus player
								results = results + " You and your hireling earned " + xpGained + " experience point" + library.getS(xpGained) + ".";
							}else{
								//all hirelings plus player
								results = results + " You and all your hirelings earned " + xpGained + " experience point" + library.getS(xpGained) + ".";
							}
							for (int i = 0; i < characters.getPlayers().size(); i++){
								((CharacterRenderer) characters.getPlayers().get(i)).stats.addExperience(xpGained);
							}
							// Re-evaluated after XP is added, since the added XP may allow a
							// level-up.
							btnLevelUpVisible = checkIfPlayerCanUpgrade();
	
						}
	
						// Written after the XP step so that results includes the XP sentence.
						addNewsLogEntry(title, body, label, color, results, "", thumbnail, playerId);
	
						if (questResultsData.questResult == Quest.questResults.SUCCESS){
							//Increase Morale for all hirelings now that the party has succeeded (unless morale is frozen)
							Boolean moraleFrozen = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE);
							if (!moraleFrozen){
								if (characters.getPlayers().size() > 1) {
									addNewsLogEntrySimple("All of your hirelings' morale " + library.getMoraleModDescription(2f) + " increased.");
								}
								//Add +2 to all party members except the main character (do manually)
								for (int i = 0; i < characters.getPlayers().size(); i++){
									// Matched by id so that the main character's morale is never
									// changed here.
									if (!((CharacterRenderer) characters.getPlayers().get(i)).getId().equals(characters.getMainPlayer().getId())){
										((CharacterRenderer) characters.getPlayers().get(i)).stats.addToMorale(2f, characters.getMainPlayer().stats.moraleMod);
									}
								}
							}
						}
						
					}else{
						// The duration has already been decremented this round, so 1 here means
						// the next round is the last.
						addNewsLogEntry("" + questItem.getQuest().name, questItem.getStory(characters), 
								"", color, 
								(questItem.duration == 1 ? "This is your last chance! " : "") + "You have " + questItem.duration + " month" + library.getS(questItem.duration) + " left to complete this job.", 
								"", thumbnail, playerId);
					}
				}
	
				//Clear the quest flag on all items in the party's inventories
				for (int i=0; i< characters.getPlayers().size(); i++){
					CharacterRenderer tempHireling = (CharacterRenderer) characters.getPlayers().get(i);
					if (tempHireling != null){
						for (InventoryItem invItem: tempHireling.getInventoryComplete()){
							if (invItem != null){
								invItem.getPrimaryObject().questItem = false;
							}
						}
					}
				}
				//Remove the quest flag from the merchant inventory too
				CharacterRenderer merchant = (CharacterRenderer) library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT).get(0);
				if (merchant != null){
					for (InventoryItem invItem: merchant.getInventoryComplete()){
						if (invItem != null){
							invItem.getPrimaryObject().questItem = false;
						}
					}
				}
				
			}
			
			//Decrement quest counters
			library.decrementQuestCounters();
			
			//Remove expired quests from the journal
			library.questItemsList.clearExpiredQuestItems();

			library.monsterLibraryIdJoinedParty = "";
			library.monsterLibraryIdReturnToTown = "";
			//Reset the quest result in preparation for the next time
			library.activeQuestResult = QuestItem.questResults.PENDING;

			
			//33% chance to add a new random quest to the list
			if (MathUtils.random(100) < 33){
				library.addRandomQuest(characters, jobScale);
			}
			
		}
		
		/**
		 * Starts at FAILURE and may be raised by a trigger result, by item counts across the party
		 * and the storage chest, or by monster ids.
		 */
		public Quest.QuestResultsData checkQuestSuccess(QuestItem questItem) {
			Log.i("TownActivity", "checkQuestSuccess(): quest=" + questItem.getQuest().name);
			Quest.QuestResultsData questResultsData = new Quest.QuestResultsData();
			
			int howMany = 1;
			// -1 means no value limit. It also selects the value-based count only when set by a
			// "V" entry.
			int maxItemValue = -1;
			int ageLimit = -1;
			
			questResultsData.questResult = Quest.questResults.FAILURE;
			
			// Trigger results are used only when the quest has a trigger and this round's result
			// is not PENDING. The item and monster checks below only ever raise the result, so a
			// trigger success stands even when items are missing.
			if (!questItem.getQuest().successTrigger.equals("") && library.activeQuestResult != QuestItem.questResults.PENDING){
				//Get the quest's result from the library object which gets set after checking for active quest
				if (library.activeQuestResult == QuestItem.questResults.SUCCESS){
					questResultsData.questResult = Quest.questResults.SUCCESS;
				}else if (library.activeQuestResult == QuestItem.questResults.PARTIAL){
					questResultsData.questResult = Quest.questResults.PARTIAL;
				}
				Log.i("TownActivity", "   successTrigger=" + questItem.getQuest().successTrigger + " result=" + questResultsData.questResult.toString() + "!");
			}
			
			if (!questItem.getQuest().questItem.equals("")){
				//Check to see if quest items are in party backpacks or storage chest
					
				//Quest item string is either [quantity:]item IDs (separated by ;)
				//or quantity:type:value, where type is G for generic description, C for category or V for maximum value
				if (questItem.getQuest().ageLimit != 0) ageLimit = questItem.getQuest().ageLimit;
				Log.i("TownActivity", "   questItem=" + questItem.getQuest().questItem + " ageLimit=" + ageLimit);

				// For example, "3:C:WEAPON" asks for 3 items of a category, "2:a;b" asks for 2
				// items from ids a or b, and "a" asks for one item. Integer.valueOf throws on a
				// non-numeric quantity. A quantity of 0 or less keeps 1.
				String[] splitText = questItem.getQuest().questItem.split(":");
				
				String genericDescription = "";
				String category = "";
				String questItemID = "";
				int sumTypes = 0;
				int countStorage = 0;

				if (splitText.length == 3){
					if (Integer.valueOf(splitText[0]) > 0) howMany = Integer.valueOf(splitText[0]);
					if (splitText[1].equals("G")){
						genericDescription = splitText[2];
						Log.i("TownActivity", "     genericDescription=" + genericDescription + " qty=" + howMany);
					}else if (splitText[1].equals("C")){
						category = splitText[2];
						Log.i("TownActivity", "     category=" + category + " qty=" + howMany);
					}else if (splitText[1].equals("V")){
						maxItemValue = Integer.valueOf(splitText[2]);
						Log.i("TownActivity", "     value lower than=" + maxItemValue + " qty=" + howMany);
					}
				}else if (splitText.length == 2){
					if (Integer.valueOf(splitText[0]) > 0) howMany = Integer.valueOf(splitText[0]);
					questItemID = splitText[1];
					Log.i("TownActivity", "     item=" + questItemID + " qty=" + howMany);
				}else{
					questItemID = splitText[0];
					Log.i("TownActivity", "     item=" + questItemID + " qty=1");
				}
				questResultsData.itemsRequired = howMany;

				// -1 means no override. The override may be 0, which makes the count check below
				// succeed with no items.
				if (questItem.getQuest().overrideNumber != -1){
					questResultsData.itemsRequired = questItem.getQuest().overrideNumber;
					Log.i("TownActivity", "     quantity overridden=" + questResultsData.itemsRequired);
				}

				//sumTypes will store the actual quantity of a particular item or category of items
				
				CharacterRenderer tempHireling;
				for (int i = 0; i < characters.getPlayers().size(); i++){
					tempHireling = (CharacterRenderer) characters.getPlayers().get(i);
					if (tempHireling != null){

						// The filter precedence is generic description, then category, then the id
						// list, then the value limit. Only one filter applies per quest.
						if (!genericDescription.equals("") ){
							int count = tempHireling.countInventoryCompleteByGenericDescription(genericDescription, ageLimit);
							if (count > 0){
								Log.i("TownActivity", tempHireling.stats.getCharacterName() + " has " + count + " items of generic description " + genericDescription);
							}
							sumTypes += count;
						}else if (!category.equals("") ){
							// valueOf throws IllegalArgumentException if the category text is not
							// an itemTypes name.
							int count = tempHireling.countInventoryCompleteByItemType(Item.itemTypes.valueOf(category), ageLimit);
							if (count > 0){
								Log.i("TownActivity", tempHireling.stats.getCharacterName() + " has " + count + " items of type " + category);
							}
							sumTypes += count;
						}else if (maxItemValue == -1 ){
							String[] IDs = questItemID.split(";");
							for (String s: IDs){
								int count = tempHireling.countInventoryCompleteByLibraryId(s, ageLimit);
								if (count > 0){
									Log.i("TownActivity", tempHireling.stats.getCharacterName() + " has " + count + " items of id " + s);
								}
								sumTypes += count;
							}
						}else{
							int count = tempHireling.countInventoryCompleteByValue(maxItemValue, -1, ageLimit);
							if (count > 0){
								Log.i("TownActivity", tempHireling.stats.getCharacterName() + " has " + count + " items worth less than " + maxItemValue);
							}
							sumTypes += count;
						}
					}
				}

				// Storage counts are added on top of the party's counts.
				if (library.storedItems != null){
					//Have not reset the count, so this next set of values will simply be added
					if (!genericDescription.equals("")){
						countStorage = library.storedItems.countInventoryCompleteByGenericDescription(genericDescription, ageLimit);
						if (countStorage > 0){
							Log.i("TownActivity", "storage chest has " + countStorage + " items of generic description " + genericDescription);
						}
						sumTypes += countStorage;
					}else if (!category.equals("")) {
						countStorage = library.storedItems.countInventoryCompleteByItemType(Item.itemTypes.valueOf(category), ageLimit);
						if (countStorage > 0){
							Log.i("TownActivity", "storage chest has " + countStorage + " items of type " + category);
						}
						sumTypes += countStorage;
					}else if (maxItemValue == -1){
						String[] IDs = questItemID.split(";");
						for (String s: IDs){
							countStorage = library.storedItems.countInventoryCompleteByLibraryId(s, ageLimit);
							if (countStorage > 0){
								Log.i("TownActivity", "storage chest has " + countStorage + " items of id " + s);
							}
							sumTypes += countStorage;
						}
					}else{
						countStorage = library.storedItems.countInventoryCompleteByValue(maxItemValue, -1, ageLimit);
						if (countStorage > 0){
							Log.i("TownActivity", "storage chest has " + countStorage + " items worth less than " + maxItemValue);
						}
						sumTypes += countStorage;
					}
				}
				Log.i("TownActivity", "" + sumTypes + " required items of " + questResultsData.itemsRequired + " found (partialOK=" + questItem.getQuest().partialOK + ")");
				questResultsData.itemsReturned = sumTypes;
				
				if (sumTypes >= questResultsData.itemsRequired){
					questResultsData.questResult = Quest.questResults.SUCCESS;
					Log.i("TownActivity", "   SUCCESS!");
				}else if (sumTypes > 0 && questItem.getQuest().partialOK){
					Log.i("TownActivity", "   PARTIAL SUCCESS!");
					questResultsData.questResult = Quest.questResults.PARTIAL;
				}else{
					Log.i("TownActivity", "   FAIL!");
				}
			}else if (!questItem.getQuest().monsterReturn.equals("")){

				//Check to see if monster with supplied libraryID has been returned
				Log.i("TownActivity", "required monster(s) of " + questItem.getQuest().monsterReturn);
				if (!library.monsterLibraryIdReturnToTown.equals("")){
					Log.i("TownActivity", "monsters that joined party: " + library.monsterLibraryIdJoinedParty);
					Log.i("TownActivity", "monsters returned to town: " + library.monsterLibraryIdReturnToTown);
					
					Boolean success1 = true;
					Boolean success2 = true;
					
					// Each id is matched with String.contains against the stored id strings, so it
					// is a substring match.
					String[] monsters = questItem.getQuest().monsterReturn.split(";");
					
					for (int i=0; i<monsters.length; i++){
						if (!library.monsterLibraryIdJoinedParty.contains(monsters[i])) success1 = false;
						if (!library.monsterLibraryIdReturnToTown.contains(monsters[i])) success2 = false;
					}
					
					// Joined and returned gives success, joined only gives partial, otherwise the
					// result stays at failure. With nothing returned to town, the result stays at
					// failure even if monsters joined.
					if (success1 && success2){
						questResultsData.questResult = Quest.questResults.SUCCESS;
						Log.i("TownActivity", "   SUCCESS!");
					}else if (success1){
						Log.i("TownActivity", "   PARTIAL SUCCESS!");
						questResultsData.questResult = Quest.questResults.PARTIAL;
					}else{
						Log.i("TownActivity", "   FAIL!");
					}
				}else{
					Log.i("TownActivity", "no monsters were returned to town");
				}
			}
			
			return questResultsData;
			
		}
	}
