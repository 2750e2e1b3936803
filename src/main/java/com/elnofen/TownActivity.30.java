package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable
{
	//References to libraries and other objects
	CharacterList characters;
	Library library;

	/**
	 * Given a quest, attempt to reward the player.
	 * 
	 * @param completedQuest The quest that was completed.
	 * @param result The proportion of the money reward paid when the quest was only partially completed.
	 * @return A string describing the reward.
	 */
	public String giveQuestReward(QuestItem completedQuest, float result)
	{
		String message = "";
		
		// completedQuest and its quest must be non-null, since getQuest() is dereferenced before
		// any check.
		Log.i("TownActivity", "giveQuestReward(): quest=" + completedQuest.getQuest().name + " reward=" + completedQuest.getQuest().reward);
		
		Quest.rewardTypes rewardType = completedQuest.getQuest().reward;
		if (!rewardType.equals(""))
		{
			// A zero per-level value is treated as 1. Without this, every level-scaled amount
			// below (pay, item value limits, rarity tiers) would collapse to zero.
			float rewardMultiplier = completedQuest.getQuest().rewardValuePerLevel;
			if (rewardMultiplier == 0)
				rewardMultiplier = 1;
			String rewardParam = completedQuest.getQuest().rewardParam;
			// The main player's level stands for the party level in every reward formula below.
			int partyLevel = characters.getMainPlayer().stats.level;
			Boolean bNoltWeaponReward = false;
			Boolean bNoltShieldReward = false;
			Boolean bNoltArmorReward = false;
			
			//Check if magical items are required for the reward
			Boolean bRequireMagicalItems = false;
			// Any reward type whose name contains MAGIC requires magical items. This raises the
			// item value limits further down.
			if (completedQuest.getQuest().reward.toString().contains("MAGIC"))
				bRequireMagicalItems = true;
			
			//Calculate multiplier based on charisma.
			float itemCostMultiplier = 0.8f + ((characters.getMainPlayer().stats.charisma - 8) * 0.03f);
			int questItemsMarketValue = 0;
			int numberOfQuestItemsRequired = 0;
			
			//Find out if items are required from player(s), and remove them
			if (!completedQuest.getQuest().questItem.equals(""))
			{
				// A quest age limit of 0 is passed to the inventory lookups as -1. Any other value
				// is passed as it stands.
				int questForAgeLimit = -1;
				if (completedQuest.getQuest().ageLimit != 0)
					questForAgeLimit = completedQuest.getQuest().ageLimit;
					
				Log.i("TownActivity", "   questItem=" + completedQuest.getQuest().questItem + " ageLimit=" + questForAgeLimit);
				
				int questItemQuantity = 1;
				String questItem = "";
				String questItemGenericDescription = "";
				String questItemTypeDesignator = "";
				int questItemValueLessThan = -1;
				
				// The quest item string takes one of these forms: "qty:G:description",
				// "qty:C:ITEMTYPE", "qty:V:maxValue", "qty:id1;id2", or a bare "id". A quantity of
				// zero or less keeps the default of 1. The qty and V parts must parse as integers
				// or Integer.valueOf throws.
				String[] components = completedQuest.getQuest().questItem.split(":");
				if (components.length == 3)
				{
					if (Integer.valueOf(components[0]) > 0)
					{
						//Quantity
						questItemQuantity = Integer.valueOf(components[0]);
					}
					//This is an item matched by generic description
					if (components[1].equals("G"))
					{
						questItemGenericDescription = components[2];
						Log.i("TownActivity", "     genericDescription=" + questItemGenericDescription + " qty=" + questItemQuantity);
					}
					//This is a specific item category
					else if (components[1].equals("C"))
					{
						questItemTypeDesignator = components[2];
						Log.i("TownActivity", "     category=" + questItemTypeDesignator + " qty=" + questItemQuantity);
					}
					//This is an item with a value of less than specified
					else if (components[1].equals("V"))
					{
						questItemValueLessThan = Integer.valueOf(components[2]);
						Log.i("TownActivity", "     lowValue=" + questItemValueLessThan + " qty=" + questItemQuantity);
					}
				}
				else if (components.length == 2)
				{
					//Quantity to request
					if (Integer.valueOf(components[0]) > 0)
					{
						questItemQuantity = Integer.valueOf(components[0]);
					}

					//Multiple item ids can be specified this way, so that any of the
					//listed items will suffice for the quest item.
					questItem = components[1];
					Log.i("TownActivity", "     item=" + questItem + " qty=" + questItemQuantity);
				}
				else
				{
					//Single item
					questItem = components[0];
					questItemQuantity = 1;
					Log.i("TownActivity", "     item=" + questItem + " qty=" + questItemQuantity);
				}
				
				//Check each player, then the storage chest to see if the required
				//quest item exists.
				numberOfQuestItemsRequired += questItemQuantity;
				
				// Each player holding a removed item has its carry weight recalculated once, after
				// all its removals. Chest removals do not affect carry weight.
				for (int iii = 0; iii < characters.getPlayers().size(); iii++)
				{
					CharacterRenderer possibleNltHolder = (CharacterRenderer)characters.getPlayers().get(iii);
					Boolean bChanged = false;

					if (possibleNltHolder != null)
					{
						//*********************************
						//Search by generic item description
						//*********************************
						if (!questItemGenericDescription.equals(""))
						{
							//If possible holder has the item, remove from party inventory
							ArrayList<InventoryItem> possibleNltItems = possibleNltHolder.getInventoryCompleteByGenericDescription(questItemGenericDescription, questForAgeLimit);
							
							if (possibleNltItems.size() > 0)
							{
								Log.i("TownActivity", possibleNltHolder.stats.getCharacterName() + " has " + possibleNltItems.size() + " items of generic description " + questItemGenericDescription);
								for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
								{
									if (questItemQuantity > 0)
									{
										//Calculate value towards total
										int itemValue = (int)(possibleNltItems.get(iiii).getPrice() * itemCostMultiplier);
										Log.i("TownActivity", "  * market price=" + itemValue);
										// With noMarketValue set, the item is still taken but adds
										// nothing to the coin total.
										if (!completedQuest.getQuest().noMarketValue)
											questItemsMarketValue += itemValue;
										
										possibleNltHolder.removeFromInventoryPermanent(possibleNltItems.get(iiii).getId(), false);
										questItemQuantity--;
										bChanged = true;
									}
								}
							}
						}
						//*********************************
						//Search by item category
						//*********************************
						else if (!questItemTypeDesignator.equals(""))
						{
							//If possible holder has the item, remove from party inventory
							ArrayList<InventoryItem> possibleNltItems = possibleNltHolder.getInventoryCompleteByItemType(Item.itemTypes.valueOf(questItemTypeDesignator), questForAgeLimit);
							if (possibleNltItems.size() > 0)
							{
								Log.i("TownActivity", possibleNltHolder.stats.getCharacterName() + " has " + possibleNltItems.size() + " items of type " + questItemTypeDesignator);
								for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
								{
									if (questItemQuantity > 0)
									{
										//Calculate value towards total
										int itemValue = (int)(possibleNltItems.get(iiii).getPrice() * itemCostMultiplier);
										Log.i("TownActivity", "  * market price=" + itemValue);
										if (!completedQuest.getQuest().noMarketValue)
											questItemsMarketValue += itemValue;

										possibleNltHolder.removeFromInventoryPermanent(possibleNltItems.get(iiii).getId(), false);
										questItemQuantity--;
										bChanged = true;
									}
								}
							}
						}
						//*********************************
						//Search by item value (less than)
						//*********************************
						else if (questItemValueLessThan != -1)
						{
							//If possible holder has the item, remove from party inventory
							ArrayList<InventoryItem> possibleNltItems = possibleNltHolder.getInventoryCompleteByValue(questItemValueLessThan, -1, questForAgeLimit);
							if (possibleNltItems.size() > 0)
							{
								Log.i("TownActivity", possibleNltHolder.stats.getCharacterName() + " has " + possibleNltItems.size() + " items worth less than " + questItemValueLessThan);
								for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
								{
									if (questItemQuantity > 0)
									{
										//Calculate value towards total
										int itemValue = (int)(possibleNltItems.get(iiii).getPrice() * itemCostMultiplier);
										Log.i("TownActivity", "  * market price=" + itemValue);
										if (!completedQuest.getQuest().noMarketValue)
											questItemsMarketValue += itemValue;

										possibleNltHolder.removeFromInventoryPermanent(possibleNltItems.get(iiii).getId(), false);
										questItemQuantity--;
										bChanged = true;
									}
								}
							}
						}
						//*********************************
						//Specific item
						//*********************************
						else
						{
							// Any of the semicolon-separated ids satisfies the request. They are
							// tried in listed order against the same remaining quantity.
							String[] validItems = questItem.split(";");
							for (String questValidItemId : validItems)
							{
								//If possible holder has the item, remove from party inventory
								ArrayList<InventoryItem> possibleNltItems = possibleNltHolder.getInventoryCompleteByLibraryId(questValidItemId, questForAgeLimit);
								if (possibleNltItems.size() > 0)
								{
									Log.i("TownActivity", possibleNltHolder.stats.getCharacterName() + " has " + possibleNltItems.size() + " items of id " + questValidItemId);
									for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
									{
										if (questItemQuantity > 0)
										{
												//Calculate value towards total
												int itemValue = (int)(possibleNltItems.get(iiii).getPrice() * itemCostMultiplier);
												Log.i("TownActivity", "  * market price=" + itemValue);
												if (!completedQuest.getQuest().noMarketValue)
													questItemsMarketValue += itemValue;

												possibleNltHolder.removeFromInventoryPermanent(possibleNltItems.get(iiii).getId(), false);
												questItemQuantity--;
												bChanged = true;
										}
									}
								}
							}
						}
						
						//Recalculate current carrying weight after item removal
						if (bChanged)
							possibleNltHolder.calculateCarryWeight();
					}
				}
				
				//Check storage chest for the quest item
				if (library.storedItems != null)
				{
					//*********************************
					//Search by generic item description
					//*********************************
					if (!questItemGenericDescription.equals(""))
					{
						//If the chest has the item, remove it
						ArrayList<ObjectItem> possibleNltItems = library.storedItems.getInventoryCompleteByGenericDescription(questItemGenericDescription, questForAgeLimit);
						if (possibleNltItems.size() > 0)
						{
							Log.i("TownActivity", "storage chest has " + possibleNltItems.size() + " items of generic description " + questItemGenericDescription);
							for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
							{
								if (questItemQuantity > 0)
								{
									//Calculate value towards total
									int itemValue = (int)(possibleNltItems.get(iiii).item.getPrice() * itemCostMultiplier);
									Log.i("TownActivity", "  * market price=" + itemValue);
									if (!completedQuest.getQuest().noMarketValue)
										questItemsMarketValue += itemValue;

									library.storedItems.removeObjectItem(possibleNltItems.get(iiii), false);
									questItemQuantity--;
								}
							}
						}
					}
					//*********************************
					//Search by item category
					//*********************************
					else if (!questItemTypeDesignator.equals(""))
					{
						//If the chest has the item, remove it
						ArrayList<ObjectItem> possibleNltItems = library.storedItems.getInventoryCompleteByItemType(Item.itemTypes.valueOf(questItemTypeDesignator), questForAgeLimit);
						if (possibleNltItems.size() > 0)
						{
							Log.i("TownActivity", "storage chest has " + possibleNltItems.size() + " items of type " + questItemTypeDesignator);
							for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
							{
								if (questItemQuantity > 0)
								{
									//Calculate value towards total
									int itemValue = (int)(possibleNltItems.get(iiii).item.getPrice() * itemCostMultiplier);
									Log.i("TownActivity", "  * market price=" + itemValue);
									if (!completedQuest.getQuest().noMarketValue)
										questItemsMarketValue += itemValue;
			
									library.storedItems.removeObjectItem(possibleNltItems.get(iiii), false);
									questItemQuantity--;
								}
							}
						}
					}
					//*********************************
					//Search by item value (less than)
					//*********************************
					else if (questItemValueLessThan != -1)
					{
						//If the chest has the item, remove it
						ArrayList<ObjectItem> possibleNltItems = library.storedItems.getInventoryCompleteByValue(questItemValueLessThan, -1, questForAgeLimit);
						if (possibleNltItems.size() > 0)
						{
							Log.i("TownActivity", "storage chest has " + possibleNltItems.size() + " items worth less than " + questItemValueLessThan);
							for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
							{
								if (questItemQuantity > 0)
								{
									//Calculate value towards total
									int itemValue = (int)(possibleNltItems.get(iiii).item.getPrice() * itemCostMultiplier);
									Log.i("TownActivity", "  * market price=" + itemValue);
									if (!completedQuest.getQuest().noMarketValue)
										questItemsMarketValue += itemValue;
			
									library.storedItems.removeObjectItem(possibleNltItems.get(iiii), false);
									questItemQuantity--;
								}
							}
						}
					}
					//*********************************
					//Specific item
					//*********************************
					else
					{
						String[] validItems = questItem.split(";");
						for (String questValidItemId : validItems)
						{
							//If the chest has the item, remove it
							ArrayList<ObjectItem> possibleNltItems = library.storedItems.getInventoryCompleteByLibraryId(questValidItemId, questForAgeLimit);
							if (possibleNltItems.size() > 0)
							{
								Log.i("TownActivity", "storage chest has " + possibleNltItems.size() + " items of id " + questValidItemId);
								for (int iiii = 0; iiii < possibleNltItems.size(); iiii++)
								{
									if (questItemQuantity > 0)
									{
											//Calculate value towards total
											int itemValue = (int)(possibleNltItems.get(iiii).item.getPrice() * itemCostMultiplier);
											Log.i("TownActivity", "  * market price=" + itemValue);
											if (!completedQuest.getQuest().noMarketValue)
												questItemsMarketValue += itemValue;

											library.storedItems.removeObjectItem(possibleNltItems.get(iiii), false);
											questItemQuantity--;
									}
								}
							}
						}
					}
				}
			}
			
			//What is the desired reward?
			if (rewardType == Quest.rewardTypes.MONEY)
			{
				// MathUtils.random(10) is inclusive, so the first factor runs from 5 to 15. At
				// level 12 with multiplier 1 and a roll of 5, pay is 10 * 12 * 10 = 1200. The
				// tiers below then multiply that by 4, giving 4800.
				int pay = (int)((MathUtils.random(10) + 5) * (partyLevel * rewardMultiplier) * 10f);
				
				//Scale pay up with party level and reward multiplier
				if (partyLevel * rewardMultiplier >= 65.0f)
					pay *= 64;
				else if (partyLevel * rewardMultiplier >= 40.0f)
					pay *= 32;
				else if (partyLevel * rewardMultiplier >= 20.0f)
					pay *= 16;
				else if (partyLevel * rewardMultiplier >= 15.0f)
					pay *= 8;
				else if (partyLevel * rewardMultiplier >= 10.0f)
					pay *= 4;
				else if (partyLevel * rewardMultiplier >= 5.0f)
					pay *= 2;
				
				//Partial quest only yields partial reward
				if (completedQuest.result == QuestItem.questResults.PARTIAL)
				{
					Log.i("TownActivity", "partialProportion=" + result);
					pay = (int)(pay * result);
				}
				
				//Round down to a multiple of 5
				pay = (int)(pay / 5.0f) * 5;
				questItemsMarketValue = (int)(questItemsMarketValue / 5.0f) * 5;
				Log.i("TownActivity", "base pay=" + pay + " plus marketValue=" + questItemsMarketValue);
				pay = pay + questItemsMarketValue;
				// Zero total pay adds no money and leaves the message empty.
				if (pay == 0)
				{
					message = "";
				}
				else
				{
					library.addMoneyNoSound(pay);
					message = "You earned " + pay + " coin" + library.getS(pay) + ". ";
				}
			}
			else if (rewardType == Quest.rewardTypes.WEAPON || rewardType == Quest.rewardTypes.MAGIC_WEAPON || rewardType == Quest.rewardTypes.HOLY_WEAPON)
				bNoltWeaponReward = true;
			else if (rewardType == Quest.rewardTypes.ARMOR || rewardType == Quest.rewardTypes.MAGIC_ARMOR)
				bNoltArmorReward = true;
			else if (rewardType == Quest.rewardTypes.SHIELD || rewardType == Quest.rewardTypes.MAGIC_SHIELD)
				bNoltShieldReward = true;
			//Some weapon and some armor
			else if (rewardType == Quest.rewardTypes.WEAPON_ARMOR || rewardType == Quest.rewardTypes.MAGIC_WEAPON_ARMOR)
			{
				// MathUtils.random(100) returns 0 to 100 inclusive, so the weapon is chosen on 50
				// of 101 outcomes.
				if (MathUtils.random(100) < 50)
					bNoltWeaponReward = true;
				else
					bNoltArmorReward = true;
			}
			else if (rewardType == Quest.rewardTypes.WEAPON_ARMOR_SHIELD || rewardType == Quest.rewardTypes.MAGIC_WEAPON_ARMOR_SHIELD)
			{
				// With the inclusive range 0 to 100, the split is weapon 0-32, armor 33-65 and
				// shield 66-100. That makes the shield slightly more likely than the other two.
				int selection = MathUtils.random(100);
				if (selection < 33)
					bNoltWeaponReward = true;
				else if (selection < 66)
					bNoltArmorReward = true;
				else
					bNoltShieldReward = true;
			}
			//Give everyone in party a specific skill from a group of possible skills
			else if (rewardType == Quest.rewardTypes.SKILL_PARTY)
			{
				message = "";
				String[] skillsToChoose = rewardParam.split(";");
				// Each party member draws a skill independently, so members may receive different
				// skills. Messages accumulate across the whole party.
				for (int iii = 0; iii < characters.size(); iii++)
				{
					CharacterRenderer character = (CharacterRenderer)characters.getCharacters().get(iii);
					if (character != null)
					{
						// The upper bound is inclusive, so every index of skillsToChoose can be
						// picked.
						int nSkill = MathUtils.random(skillsToChoose.length-1);
						Skill skill = library.getSkillFromLibrary(skillsToChoose[nSkill]);
						if (skill != null)
						{
							Log.i("TownActivity", character.stats.getCharacterName() + " gained the " + skill.name + " (" + skill.UID + ") skill from quest");
							// A member who already has the drawn skill gets no skill and no
							// message line. No replacement is drawn.
							if (!character.stats.hasSkill(skill.UID))
							{
								character.addSkill(skill.UID);

								if (skill.bad)
									message += character.stats.getCharacterName() + " has received the '" + skill.name + "' negative effect. ";
								else
									message += character.stats.getCharacterName() + " has received the '" + skill.name + "' positive effect. ";
							}
							else
							{
								Log.i("TownActivity", "    * " + character.stats.getGenderPronoun() + " already has it!");
							}
						}
					}
				}
			}
			//Give main player a specific skill from a group of possible skills
			else if (rewardType == Quest.rewardTypes.SKILL_PLAYER)
			{
				String[] skillsToChoose = rewardParam.split(";");
				CharacterRenderer character = characters.getMainPlayer();
				if (character != null)
				{
					int nSkill = MathUtils.random(skillsToChoose.length-1);
					Skill skill = library.getSkillFromLibrary(skillsToChoose[nSkill]);
					if (skill != null)
					{
						Log.i("TownActivity", character.stats.getCharacterName() + " gained the " + skill.name + " (" + skill.UID + ") skill from quest");
						if (!character.stats.hasSkill(skill.UID))
						{
							character.addSkill(skill.UID);
							
							if (skill.bad)
								message = character.stats.getCharacterName() + " has received the '" + skill.description + "' negative effect. ";
							else
								message = character.stats.getCharacterName() + " has received the '" + skill.description + "' positive effect. ";
						}
						else
						{
							Log.i("TownActivity", "    * " + character.stats.getGenderPronoun() + " already has it!");
							message = "";
						}
					}
					else
					{
						message = "";
					}
				}
				else
				{
					message = "";
				}
			}
			//Give a random party member a specific skill from a group of possible skills
			else if (rewardType == Quest.rewardTypes.SKILL_RANDOM)
			{
				String[] skillsToChoose = rewardParam.split(";");
				CharacterRenderer character = null;
				// With a single character, the main player is used instead of drawing a random
				// index.
				if (characters.size() > 1)
				{
					int nCharacter = MathUtils.random(characters.size()-1);
					character = (CharacterRenderer)characters.getPlayers().get(nCharacter);
				}
				else
				{
					character = characters.getMainPlayer();
				}
				if (character != null)
				{
					int nSkill = MathUtils.random(skillsToChoose.length-1);
					Skill skill = library.getSkillFromLibrary(skillsToChoose[nSkill]);
					if (skill != null)
					{
						Log.i("TownActivity", character.stats.getCharacterName() + " gained the " + skill.name + " (" + skill.UID + ") skill from quest");
						if (!character.stats.hasSkill(skill.UID))
						{
							character.addSkill(skill.UID);

							if (skill.bad)
								message = character.stats.getCharacterName() + " has received the '" + skill.description + "' negative effect. ";
							else
								message = character.stats.getCharacterName() + " has received the '" + skill.description + "' positive effect. ";
						}
						else
						{
							Log.i("TownActivity", "    * " + character.stats.getGenderPronoun() + " already has it!");
							message = "";
						}
					}
					else
					{
						message = "";
					}
				}
				else
				{
					message = "";
				}
			}
			else if (rewardType == Quest.rewardTypes.ABILITY)
			{
				// An unknown ability id yields no reward and an empty message.
				Ability nAbility = library.getAbilityFromLibrary(completedQuest.getQuest().rewardParam);
				if (nAbility == null)
				{
					message = "";
				}
				else
				{
					String classLimit = nAbility.classLimit;
					CharacterRenderer possibleWinner = characters.getMainPlayer();
					// With no class limit, the main player receives the ability directly. No check
					// is made for whether the main player already has it.
					if (!classLimit.equals(""))
					{
						ArrayList possibleWinners = new ArrayList();
						for (int iii = 0; iii < characters.getPlayersForLoot().size(); iii++)
						{
							CharacterRenderer character = (CharacterRenderer)characters.getPlayersForLoot().get(iii);
							if (character != null)
							{
								// The class designator is matched case-insensitively as a
								// substring of the class limit text.
								if (classLimit.toUpperCase().contains(character.stats.getClassDesignator().toUpperCase()))
								{
									if (!character.stats.hasAbility(nAbility.UID))
										possibleWinners.add(character);
								}
							}
						}
						// When no party member qualifies, possibleWinner keeps the main player set
						// above.
						if (possibleWinners.size() > 0)
						{
							int nResult = MathUtils.random(possibleWinners.size()-1);
							possibleWinner = (CharacterRenderer)possibleWinners.get(nResult);
						}
					}

					if (possibleWinner == null)
					{
						message = "No one in your party was able to receive the " + nAbility.name.toUpperCase() + " ability as a reward due to class limitations or because they already have it. ";
					}
					else
					{
						message = possibleWinner.stats.getCharacterName() + " receives the " + nAbility.name.toUpperCase() + " ability as your reward! ";
						possibleWinner.stats.addAbility(nAbility.UID, 0);
					}
				}
			}
			else
			{
				Log.i("TownActivity", "unknown reward type of " + rewardType.toString());
				message = "";
			}
				
			//Check for possible item reward
			if (bNoltWeaponReward && completedQuest.result == QuestItem.questResults.SUCCESS)
			{
				// The base weapon limit is 150 to 350 times the party level times the multiplier.
				// At level 5, multiplier 1 and a roll of 100, that is 1250, and magical
				// requirements raise it to 7500. The compound assignment with a float narrows the
				// result back to int.
				int valueLimit = (int)((MathUtils.random(200) + 150) * partyLevel * rewardMultiplier);
				
				//Increase value if magic req'd
				if (bRequireMagicalItems)
					valueLimit *= 6.0f;
				
				Boolean bIncludeStdWeapons = true;
				Boolean bIsHolyWeapon = false;
				Weapon.weaponTypes allWepects = Weapon.weaponTypes.NOTHING;
				Log.i("TownActivity", "weapon valueLimit=" + valueLimit);
				Item.rarityTypes rarityLimit = Item.rarityTypes.COMMON;
				// Rarity caps rise with level times multiplier: 5, 10, 15 and 20 unlock the next
				// tier each. Below 5 only common items are allowed.
				if (partyLevel * rewardMultiplier >= 20)
					rarityLimit = Item.rarityTypes.EXTREMELY_RARE;
				else if (partyLevel * rewardMultiplier >= 15)
					rarityLimit = Item.rarityTypes.VERY_RARE;
				else if (partyLevel * rewardMultiplier >= 10)
					rarityLimit= Item.rarityTypes.RARE;
				else if (partyLevel * rewardMultiplier >= 5)
					rarityLimit = Item.rarityTypes.HARD_TO_FIND;
				
				// Holy rewards exclude standard weapons. They draw on weapon types only when a
				// Paladin is the main player or is among the loot players, and in both cases the
				// main player's proficiencies are used. Otherwise the type stays NOTHING.
				if (completedQuest.getQuest().reward.toString().startsWith("HOLY"))
				{
					bIncludeStdWeapons = false;
					bIsHolyWeapon = true;
					
					//For paladins, allow any weapon they have a proficiency for
					if (characters.getMainPlayer().stats.classType == CharacterStats.classTypes.PALADIN)
						allWepects = characters.getMainPlayer().stats.getWeaponTypeHasSkill();
					else
					{
						//A Paladin elsewhere in the party also allows the main player's weapon proficiencies
						for (int iii = 0; iii < characters.getPlayersForLoot().size(); iii++)
						{
							CharacterRenderer character = (CharacterRenderer)characters.getPlayersForLoot().get(iii);
							if (character != null)
							{
								if (character.stats.classType == CharacterStats.classTypes.PALADIN)
									allWepects = characters.getMainPlayer().stats.getWeaponTypeHasSkill();
							}
						}
					}
				}
				
				Weapon wep = library.generateRandomWeapon(partyLevel, bIncludeStdWeapons, allWepects, rarityLimit, valueLimit, bRequireMagicalItems);
				if (wep != null)
				{
					if (bIsHolyWeapon)
					{
						if (!completedQuest.getQuest().rewardParam.equals(""))
						{
							// For holy weapons, rewardParam must parse as a float. Each 1 in it
							// adds 0.05 to both bonuses, so "4" gives 0.2 accuracy and 0.2 damage.
							wep.setHolyAccBonus(Float.valueOf(completedQuest.getQuest().rewardParam) * 0.05f);
							wep.setHolyDmgBonus(Float.valueOf(completedQuest.getQuest().rewardParam) * 0.05f);
						}
					}
					// Generated rewards always go into the main player's inventory, whoever
					// supplied the quest items.
					characters.getMainPlayer().addToInventory(wep, true);
					message += "You receive a " + wep.getDescription(ScreenManager.getInstance().getLibrary()) + " as your reward! ";
				}
			}
			if (bNoltArmorReward && completedQuest.result == QuestItem.questResults.SUCCESS)
			{
				int valueLimit = (int)((MathUtils.random(200) + 150) * partyLevel* rewardMultiplier);
				// Armor limits grow fourfold once the selected level is 5 or more. Magical
				// requirements then double them, while weapons use 6 and shields use 4.
				if (library.selectedLevel >= 5)
					valueLimit *= 4;
				
				//Increase value if magic req'd
				if (bRequireMagicalItems)
					valueLimit *= 2.0f;
				
				Log.i("TownActivity", "armor valueLimit=" + valueLimit);
				Item.rarityTypes rarityLimit = Item.rarityTypes.COMMON;
				if (partyLevel * rewardMultiplier >= 20)
					rarityLimit = Item.rarityTypes.EXTREMELY_RARE;
				else if (partyLevel * rewardMultiplier >= 15)
					rarityLimit = Item.rarityTypes.VERY_RARE;
				else if (partyLevel * rewardMultiplier >= 10)
					rarityLimit= Item.rarityTypes.RARE;
				else if (partyLevel * rewardMultiplier >= 5)
					rarityLimit = Item.rarityTypes.HARD_TO_FIND;
				Armor wep = library.generateRandomArmor(partyLevel, true, Armor.armorAreaTypes.NOTHING, rarityLimit, "", valueLimit, bRequireMagicalItems);
				if (wep != null)
				{
					characters.getMainPlayer().addToInventory(wep, true);
					message += "You receive a " + wep.getDescription(ScreenManager.getInstance().getLibrary()) + " as your reward! ";
				}
			}
			if (bNoltShieldReward && completedQuest.result == QuestItem.questResults.SUCCESS)
			{
				int valueLimit = (int)((MathUtils.random(200) + 150) * partyLevel* rewardMultiplier);
				
				//Increase value if magic req'd
				if (bRequireMagicalItems)
					valueLimit *= 4.0f;
				
				Log.i("TownActivity", "shield valueLimit=" + valueLimit);
				Item.rarityTypes rarityLimit = Item.rarityTypes.COMMON;
				if (partyLevel * rewardMultiplier >= 20)
					rarityLimit = Item.rarityTypes.EXTREMELY_RARE;
				else if (partyLevel * rewardMultiplier >= 15)
					rarityLimit = Item.rarityTypes.VERY_RARE;
				else if (partyLevel * rewardMultiplier >= 10)
					rarityLimit= Item.rarityTypes.RARE;
				else if (partyLevel * rewardMultiplier >= 5)
					rarityLimit = Item.rarityTypes.HARD_TO_FIND;
				Weapon wep = library.generateRandomShield(partyLevel, true, rarityLimit, valueLimit, bRequireMagicalItems);
				if (wep != null)
				{
					characters.getMainPlayer().addToInventory(wep, true);
					message += "You receive a " + wep.getDescription(ScreenManager.getInstance().getLibrary()) + " as your reward! ";
				}
			}
			
			// For MONEY rewards the market value is already folded into pay. Every other type pays
			// it here unrounded. The plural in the message follows the required count, not the
			// number of items actually taken.
			if (questItemsMarketValue != 0 && completedQuest.getQuest().reward != Quest.rewardTypes.MONEY)
			{
				Log.i("TownActivity", "marketValue=" + questItemsMarketValue);
				if (questItemsMarketValue != 0)
				{
					library.addMoneyNoSound(questItemsMarketValue);
					message += "Plus you receive " + questItemsMarketValue + " coin" + library.getS(questItemsMarketValue) + " for the market value of the required item" + library.getS(numberOfQuestItemsRequired) + ". ";
				}
			}
		}
		return message;
	}

}
