package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Disposable;
import com.elnofen.CharacterStats.activities;
import com.elnofen.CharacterStats.classTypes;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.UUID;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable
{

    int numRooms;

    private float uiScale;

    ActivityListItem[] ali;
    int numAlis;

    Building currentBuilding;

    private Boolean waitForConfirm;

    /**
     * pendingAction, pendingALIIndex and pendingCharacterId together describe the choice awaiting
     * confirmation. NOTHING means a dismissed dialog does nothing.
     */
    private actions pendingAction;

    UUID pendingCharacterId;
    int pendingALIIndex;

    String cronePaymentDescription;
    String cronePaymentDescription1;

    CharacterList characters;
    Library library;

    private TutorialObject.actionsRequired tutorialWaitingForAction;
    private TutorialObject.actionsRequired tutorialActionTaken;

    public enum houseTypes { NONE, HOUSE, HOUSE1 }		
	
    /**
     * Handles assigning the character behind renderer to activity item index, which must be within
     * 0..numAlis-1. Each path ends in one of three ways: a buzzer refusal with pendingAction
     * NOTHING, a confirm dialog with the pending fields set, or immediate handling through
     * handleCharacterSelect.
     */
    private void activateALI(int index, CharacterRenderer renderer)
    {
        // A null renderer means deselect: the selected flag is cleared on the first numAlis items
        // and nothing else changes.
        if (renderer == null)
        {
            for (int i = 0; i < numAlis; i++)
                ali[i].selected = false;

            return;
        }

        Log.i("TownActivity", "activateALI(index=" + index + ")");

        if (currentBuilding != null && currentBuilding.action == Building.Actions.JOBS)
        {
            Log.i("TownActivity", "slotted to job/quest # " + index + ", internalId=" + ali[index].internalID);

            if (ali[index].activity == activities.JOBS)
            {
                Log.i("TownActivity", "task: " + library.jobsList.getJob(ali[index].internalID).task.name);
            }

            else if (ali[index].activity == activities.QUESTS)
            {
                Log.i("TownActivity", "quest: " + library.questItemsList.getQuestItem(ali[index].internalID).getQuest().name);
            }
        }

        // While the tutorial waits for a room choice, clicks on anything but ALLEY_ROOM or
        // TAVERN_ROOM are ignored without sound or dialog.
        if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.chooseRoom)
        {
            if (ali[index].activity != activities.ALLEY_ROOM &&
                    ali[index].activity != activities.TAVERN_ROOM)
            {
                return;
            }
        }

        // Likewise, while the tutorial waits for drinking, only DRINKING proceeds.
        if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking)
        {
            if (ali[index].activity != activities.DRINKING)
            {
                return;
            }
        }

        String text = "";
        boolean wideDialog = false;

        // Unavailability is checked before any activity rule, so an unavailable item always
        // buzzes. The pending action is reset so an earlier pending choice cannot be carried out
        // by this dialog.
        if (ali[index].notAvailable)
        {
            library.playSound("buzzer");
            pendingAction = actions.NOTHING;

            if (ali[index].activity == CharacterStats.activities.QUESTS)
            {
                String limitWorlds = library.questItemsList.getQuestItem(ali[index].internalID).
                        getQuest().limitWorlds;

                // An empty or "E" world limit gives the generic message. Any other value is
                // treated as DLC-gated, and the wording depends on whether the game is registered.
                if (limitWorlds.equals("") || limitWorlds.equals("E"))
                {
                    showConfirmDialog("That job is not currently available.", true);
                }

                else
                {
                    if (ScreenManager.getInstance().getGameSettings().isRegistered())
                    {
                        showConfirmDialog("That job is not currently available because it requires a DLC that you have not unlocked. If you are interested, you may unlock any DLC at the Gate. ",
                                true);
                    }

                    else
                    {
                        showConfirmDialog("That job is not currently available because you are playing the free, unlicensed version of the game, which does not allow DLC content. If you are interested, you may unlock the game first and then DLC at the Gate. ",
                                true);
                    }
                }
            }

            else
            {
                showConfirmDialog("That is not currently available.", true);
            }

            return;
		}
		
		if (ali[index].activity == activities.RECRUIT)
        {
			// total available rooms depend on house type
			if (library.houseType == houseTypes.HOUSE)
				numRooms += 8;
			
			if (library.houseType == houseTypes.HOUSE1)
				numRooms += 10;
			
			// A character already under player control cannot be recruited. The main player gets a
			// separate refusal.
			if (renderer.isPlayerControlled())
            {
				library.playSound("buzzer");
				pendingAction = actions.NOTHING;

                if (renderer.isMainPlayer())
                {
                    library.playSound("buzzer");
                    showConfirmDialog("As much as I'm sure you'd make the best employee for YOURSELF, it doesn't make much sense.", true);
                }
				
				else
                {
                    library.playSound("buzzer");
					doRejectSpeech(renderer, ali[index].activity);
                    showConfirmDialog(renderer.stats.getCharacterName() + " is already a hireling. ", true);
				}
			}
			
			else
            {
				
				// Hiring stops at 11 or more players, whatever the house type; the house type only
				// chooses the hint. HOUSE1 adds no hint.
				if (characters.getPlayers().size() >= 11)
                {
                    String text2 = "You can't hire anyone else because there is no room available to house them.";

                    if (library.houseType == houseTypes.NONE)
                        text2 += " Maybe you should look into buying a house.";

                    if (library.houseType == houseTypes.HOUSE)
                        text2 += " Maybe you should look into upgrading your house.";
					
					pendingAction = actions.NOTHING;
					library.playSound("buzzer");
					showConfirmDialog(text2, true);
					return;
				}
				
				// Money is compared with the signing bonus at this character's level. Nothing is
				// deducted here; payment waits for confirmation.
				if (library.money < ali[index].getCost(renderer.stats.level))
                {
					pendingAction = actions.NOTHING;
					library.playSound("buzzer");
					showConfirmDialog("You don't have enough money.", ConfirmDialog.widthTypes.NORMAL, true);
					return;
				}
				
				// The pending fields are recorded before the dialog opens so the confirmation
				// handler knows which item and which character to act on.
				pendingAction = actions.HIRE;
				pendingALIIndex = index;
				pendingCharacterId = renderer.getId();
				text += "Recruiting a hireling is a serious business and requires a contract, as follows: ";
				
				// sign bonus
                text += "XXX(1) First and foremost, you must pay a " + ali[index].getCost(renderer.stats.level) +
                        " coin signing bonus upfront. ";

                // housing costs
				if ((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE) == false)
                    text += "Paying for housing is optional, but encouraged. ";
				
				// loot split
				text += "XXX(2) After each expedition they join you on, the market value of all loot is calculated and split equally amongst the surviving party members that went (possibly including you), plus you receive another share as the boss (e.g., if you and 3 others go, you receive 2/5). ";

                // equipment
                text += "XXX(3) You are responsible for equipping hirelings for excursions. You may change, store, sell, or dispose of their equipment. Any loot that you take for personal use or give to a hireling is considered to be coming out of your share, paid for at market value when loot is divvied up. ";
				
				// money
				text += "XXX(4) Hirelings' money is for all intents and purposes gone. ";
				
				// termination
				text += "XXX(5) A hireling can be dismissed at any time while in town, after any shares have been distributed. ";
				
				if ((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE) == false)
                {
					text += "They may also leave your employ if they wish, or bargain with you for continued employment. ";
					// morale costs
					text += "XXX(6) You further agree to pay for any and all morale-boosting activities as a normal cost of business, provided at your discretion. ";
				}
				
				// level danger
				if (characters.getMainPlayer().stats.level < 3)
                {
					text += "XXX XXXNOTE: Considering you are only level " + characters.getMainPlayer().stats.level + ", you may want to wait to bring on a hireling until level 3 or so. ";
				}
				
				// close it out
				text += "XXX XXXDo you agree to these terms to take " + 
						renderer.stats.getCharacterName() + " into your employ? ";
				
				library.playSound("open");
				showConfirmDialog(text, ConfirmDialog.widthTypes.FULL_SCREEN, false);
				waitForConfirm = true;
				return;
			}
		}
		
		else if (ali[index].activity == activities.DISMISS)
        {
			if (renderer.isPlayerControlled() == false)
            {
				pendingAction = actions.NOTHING;
				library.playSound("buzzer");
				showConfirmDialog(renderer.stats.getCharacterName() + " is not currently a hireling ... so you can't really fire " + renderer.stats.getGenderHimHer() +  ". ", true);
				
				return;
			}
			
			pendingAction = actions.FIRE;
			pendingALIIndex = index;
			pendingCharacterId = renderer.getId();
			
			// The main player can never be dismissed; only hirelings reach the termination prompt.
			if (renderer.isMainPlayer() == false)
            {
				text += "Are you sure you wish to terminate the employment contract for " + 
						renderer.stats.getCharacterName() +
						"? ";
				
				text += "There is no guarantee " + renderer.stats.getGenderPronoun() +
                        " will stick around town, and if you employ " + renderer.stats.getGenderHimHer() +
                        " later you will need to pay the signing bonus again. ";
				
				library.playSound("open");
				// The dialog is anchored at the item's horizontal centre and uiScale*10 below its
				// y. For example, x=100, width=60, y=400 and uiScale=2 place it at (130, 380).
				showConfirmDialog(text,
                        (int)(ali[index].getX() + ali[index].getWidth() * .5f),
                        (int)(ali[index].getY() - uiScale * 10), ConfirmDialog.widthTypes.WIDE, false);
				
				return;
			}
			
			else
            {
				pendingAction = actions.NOTHING;
				library.playSound("buzzer");
				showConfirmDialog("You must not have a very high opinion of yourself ... still, you can't fire yourself.",
                        (int)(ali[index].getX() + ali[index].getWidth() * .5f),
                        (int)(ali[index].getY() - uiScale * 10), ConfirmDialog.widthTypes.WIDE, true);
				
				return;
			}
		}

        else if (ali[index].activity == activities.REASSIGN)
        {
            // Reassignment goes straight to confirmation; none of the eligibility checks in the
            // general branch apply to it.
            pendingAction = actions.REASSIGN;
            pendingALIIndex = index;
            pendingCharacterId = renderer.getId();
            text += "This will clear all attributes, skills and abilities for " + renderer.stats.getCharacterName() + " and allow you to reassign them from scratch? Proceed?";
            library.playSound("open");
            showConfirmDialog(text, ConfirmDialog.widthTypes.NORMAL, false);

            return;
        }

        else if (ali[index].activity == activities.QUESTS && renderer.getId().equals(characters.getMainPlayer().getId()) == false)
        {
            pendingAction = actions.NOTHING;
            library.playSound("buzzer");
            showConfirmDialog("Only " + characters.getMainPlayer().stats.getCharacterName() + " can be assigned to a job that requires an expedition (but " +
                    characters.getMainPlayer().stats.getGenderPronoun() + " does not need to be present in the party that completes it). ", true);

            return;
        }
		
		else
        {
			// The checks below run in a fixed order and the first failing one decides the message.
			// A hire is required before anything else, so an unhired character never sees class,
			// race or affliction refusals.
			if (renderer.isPlayerControlled() == false)
            {
				pendingAction = actions.NOTHING;
				library.playSound("buzzer");
				showConfirmDialog(renderer.stats.getCharacterName() + " cannot do that until you hire " + renderer.stats.getGenderHimHer() + ". ", true);
				
				return;
			}

            else if (ali[index].activity.toString().contains("SKILL_TRAINING") &&
                    renderer.stats.level < 2
                    )
            {
                pendingAction = actions.NOTHING;
                library.playSound("buzzer");
                showConfirmDialog("You must be level 2 or above to participate in skills training.", true);

                return;
            }

            else if (renderer.stats.getCurrentActivity() == ali[index].activity)
            {
                pendingAction = actions.NOTHING;
                library.playSound("buzzer");
                showConfirmDialog(renderer.stats.getCharacterName() + " is already " + library.getActivityDescription(renderer.stats.getCurrentActivity()) + ".", true);

                return;
            }

            else if (renderer.stats.getCurrentActivity() != activities.NONE &&
					ali[index].activity != activities.QUESTS &&
					ali[index].isRoom == false)
            {
				pendingAction = actions.NOTHING;
				library.playSound("buzzer");
				showConfirmDialog(renderer.stats.getCharacterName() + " is currently busy " + library.getActivityDescription(renderer.stats.getCurrentActivity()) + ".", true);
				
				return;
			}
			
			else if (ali[index].classTypeLimit != classTypes.NONE &&
					renderer.stats.classType != ali[index].classTypeLimit)
            {
                // a refused pick still completes the tutorial's drinking step
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking)
                {
                    tutorialActionTaken = TutorialObject.actionsRequired.chooseDrinking;
                }

				pendingAction = actions.NOTHING;
                doRejectSpeech(renderer, ali[index].activity);
				library.playSound("buzzer");
                showConfirmDialog("That type of activity is restricted to " +
                        ali[index].classTypeLimit.toString().toLowerCase() + "s.", true);
				
				return;
			}
			
			else if (renderer.stats.canDoActivity(ali[index].activity) == false)
            {
                // a refused pick still completes the tutorial's drinking step
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking)
                {
                    tutorialActionTaken = TutorialObject.actionsRequired.chooseDrinking;
                }

                pendingAction = actions.NOTHING;
				library.playSound("buzzer");
                doRejectSpeech(renderer, ali[index].activity);

                if (renderer.stats.mainPlayer)
                    showConfirmDialog("Your tenants as a " + renderer.stats.classType + " go against participating in that kind of activity.", true);

                else
                    showConfirmDialog(renderer.stats.getCharacterName() + " refuses to engage in that kind of activity.", true);
				
				return;
			}

            else if (renderer.stats.canDoActivityByRace(ali[index].activity) == false)
            {
                pendingAction = actions.NOTHING;
                library.playSound("buzzer");
                doRejectSpeech(renderer, ali[index].activity);

                if (renderer.stats.mainPlayer)
                    showConfirmDialog("You can't participate because you're a " + Library.toTitleCase(renderer.stats.getRaceLabel() + "."), true);

                else
                    showConfirmDialog(renderer.stats.getCharacterName() + " can't participate because " + renderer.stats.getGenderPronoun() + " is a " + Library.toTitleCase(renderer.stats.getRaceLabel() + "."), true);

                return;
            }

            else if (renderer.stats.activityBlocked(library, ali[index].activity) == true)
            {
                pendingAction = actions.NOTHING;
                library.playSound("buzzer");
                doRejectSpeech(renderer, ali[index].activity);

                showConfirmDialog(renderer.stats.getCharacterName() + " has an affliction that prevents " + renderer.stats.getGenderHimHer() +
                        " from engaging in that kind of activity.", true);

                return;
            }

			else if (library.money < ali[index].getCost(renderer.stats.level) &&
					library.doingTutorial == false &&
					ali[index].activity != activities.HOUSE_ROOM &&
					ali[index].activity != activities.HOUSE1_ROOM &&
					ali[index].activity != activities.FACELIFT &&
					ali[index].activity != activities.JOBS &&
					ali[index].activity != activities.QUESTS
				)
            {
				library.playSound("buzzer");
				pendingAction = actions.NOTHING;
				showConfirmDialog("You don't have enough money.", ConfirmDialog.widthTypes.NORMAL, true);
				
				return;
			}

            else if (ali[index].activity == activities.CURE &&
                    renderer.stats.hasTemporaryNegativeCurableAffliction(library) == false)
            {
                doRejectSpeech(renderer, ali[index].activity);
                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog(renderer.stats.getCharacterName() + " does not have a curable affliction.", true);

                return;
            }

            else if (ali[index].activity == activities.REMOVE_CURSE &&
                    renderer.stats.isCursed() == false)
            {
                doRejectSpeech(renderer, ali[index].activity);
                // The curse refusal uses the cackle sound instead of the buzzer.
                library.playSound("cackle");
                pendingAction = actions.NOTHING;
                showConfirmDialog(renderer.stats.getCharacterName() + " is not afflicted with a curse.", true);

                return;
            }

            else if (ali[index].activity == activities.HERBALIST &&
                    renderer.stats.isDiseased() == false && renderer.stats.isInjured() == false)
            {
                doRejectSpeech(renderer, ali[index].activity);
                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog(renderer.stats.getCharacterName() + " does not have a curable disease or injury.", true);

                return;
            }

            else if (ali[index].activity == activities.HEALER &&
                    renderer.stats.isInjured() == false)
            {
                doRejectSpeech(renderer, ali[index].activity);
                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog(renderer.stats.getCharacterName() + " does not have an injury to fix.", true);

                return;
            }

            else if (ali[index].activity == activities.ALLEY_ROOM && renderer.isMainPlayer() == false)
            {
                doRejectSpeech(renderer, ali[index].activity);
                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog("While you may be able to tolerate sleeping in an alley when things are tight, no self-respecting hireling would put up with such.", true);

                return;
            }

            else if (ali[index].activity == activities.JOBS && renderer.stats.level < library.jobsList.getJob(ali[index].internalID).minLevel)
            {
                pendingALIIndex = index;
                pendingCharacterId = renderer.getId();
                pendingAction = actions.HANDLE_CHAR_SELECT;

                text = "Taking on jobs beyond your level runs a higher risk of failure, which can include negative side-effects if the job is inherently dangerous. ";

                text += "Are you sure you want to commit " + getPendingCharacter().stats.getCharacterName() + " to take this job? ";

                library.playSound("open");
                showConfirmDialog(
                        text,
                        (int)(ali[index].getX() + ali[index].getWidth() * .5f),
                        (int)(ali[index].getY() - uiScale * 10), ConfirmDialog.widthTypes.WIDE, false);

                return;
            }

            else if (ali[index].activity == activities.QUESTS && library.questItemsList.getActiveQuests().size() > 0)
            {
                pendingALIIndex = index;
                pendingCharacterId = renderer.getId();
                pendingAction = actions.HANDLE_CHAR_SELECT;
                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog("" +
                        "On jobs where you have to bring something back from an expedition, you are only allowed to accept one at a time! If you want to switch, you must abandon the first one. ", true);

                return;
            }

            else if (ali[index].activity == activities.QUESTS && renderer.stats.level < library.questItemsList.getQuestItem(ali[index].internalID).getQuest().minLevel)
            {
                pendingALIIndex = index;
                pendingCharacterId = renderer.getId();
                pendingAction = actions.HANDLE_CHAR_SELECT;

                text = "This job requires that " + renderer.stats.getCharacterName() + " be at least the level of the job. ";

                library.playSound("buzzer");
                pendingAction = actions.NOTHING;
                showConfirmDialog(
                        text, true);

                return;
            }
			
			else if (ali[index].requiresConfirm == true)
            {
				pendingALIIndex = index;
				pendingCharacterId = renderer.getId();
				pendingAction = actions.HANDLE_CHAR_SELECT;
				waitForConfirm = true;

				if (ali[index].activity == activities.JOBS)
                {
					// If the job slot is already occupied, the prompt asks about replacing the
					// current occupant instead of committing.
					if (ali[pendingALIIndex].getCharacter() != null)
                    {
						text = "Are you sure you want to replace " +
								ali[pendingALIIndex].getCharacter().stats.getCharacterName() +
								" with " + getPendingCharacter().stats.getCharacterName() + " on this job? ";
					}
					
					else
                    {
						text += "Commit " + getPendingCharacter().stats.getCharacterName() + " to this job?";
					}
				}

				else if (ali[index].activity == activities.REMOVE_CURSE)
				{
                    // If the crone's slot is already taken, only the one-at-a-time reply is shown.
                    if (ali[pendingALIIndex].getCharacter() != null)
                    {
                        text = "";
                        text += "Oh please, dearie ... I can only cure one person at a time.";
                    }

                    else
                    {
                        // The primary payment description is drawn only while the field is empty
                        // and then kept across calls, so the crone keeps asking for the same item
                        // until the field is reset.
                        if (cronePaymentDescription.equals(""))
                        {
                            cronePaymentDescription = library.getRandomGenericDescription();
                        }

                        // Up to 10 draws are made for an alternative payment that differs from the
                        // primary one. A draw equal to the primary is discarded, so if every draw
                        // matches, the alternative remains empty.
                        for (int y = 10; y > 0; y--)
                        {
                            if (cronePaymentDescription1.equals(""))
                            {
                                cronePaymentDescription1 = library.getRandomGenericDescription();

                                if (cronePaymentDescription.equals(cronePaymentDescription1))
                                {
                                    cronePaymentDescription1 = "";
                                }
                            }
                        }

                        Boolean primaryFound = false;
                        Boolean alternativeFound = false;

                        // Every player's items are scanned, so the payment may be carried by
                        // anyone in the party.
                        for (int i = 0; i < characters.getPlayers().size(); i++)
                        {
                            CharacterRenderer player = (CharacterRenderer) characters.getPlayers().get(i);

                            if (player.hasItemWithGenericDescription(cronePaymentDescription) == true)
                            {
                                primaryFound = true;
                            }

                            if (player.hasItemWithGenericDescription(cronePaymentDescription1) == true)
                            {
                                alternativeFound = true;
                            }
                        }

                        if (primaryFound == true || alternativeFound == true)
                        {
                            text = "";

                            // Only one requirement is named even when both items are held, and the
                            // primary one is preferred. The crone's reply leaves it open which
                            // item she takes.
                            if (primaryFound == true)
                            {
                                text += "Removing this curse requires " + library.getAAN(cronePaymentDescription) + " " +
                                        cronePaymentDescription;
                            }

                            else
                            {
                                text += "Removing this curse requires " + library.getAAN(cronePaymentDescription1) + " " +
                                        cronePaymentDescription1;
                            }

                            text += " and I will take whichever one I please. ";

                            text += "\n\nDo you wish to remove the curse?";
                        }

                        else
                        {
                            showConfirmDialog("I have no use for gold, dearie. I require " + library.getAAN(cronePaymentDescription) + " " +
                                    cronePaymentDescription + " or " + library.getAAN(cronePaymentDescription1) + " " + cronePaymentDescription1 +
                                    " to remove a curse. Return once you have one of those. Hurry now because I may not be here when you get back. ",
                                    true);

                            library.playSound("cackle");
                            pendingAction = actions.NOTHING;

                            return;
                        }
                    }
                }
				
				else if (ali[index].activity == activities.QUESTS)
                {
					if (renderer.getId().equals(characters.getMainPlayer().getId()) == false)
                    {
						showConfirmDialog("You can only slot " + characters.getMainPlayer().stats.getCharacterName() + " to jobs that require an expedition.", true);
						library.playSound("buzzer");
						return;
					}
					
					text += "Commit to undertaking this job?";
				}
				
				else
                {
                    if (ali[index].trainingType != ActivityListItem.trainingTypes.NONE)
                    {
                        text += "Training will allow " + renderer.stats.getCharacterName() + " to gain one " + ali[index].trainingType.
                                toString().toLowerCase().replace("_", " ") + " point. ";
                    }

                    if (ali[index].activity == activities.FACELIFT)
                    {
                        // The facelift is paid in mushrooms, counting those carried plus those in
                        // storage. For example, with a cost of 3, one carried and one stored gives
                        // 2, which is refused. This is why the coin check further up excludes
                        // FACELIFT.
                        if ((renderer.countInventoryInstances(Item.itemTypes.MUSHROOM) +
                                library.countItemTypesInStorage(Item.itemTypes.MUSHROOM)) <
                                ali[index].getCost(renderer.stats.level))
                        {
                            showConfirmDialog("You need " + ali[index].getCost(renderer.stats.level) + " mushrooms either on you or in your storage chest", true);
                            library.playSound("buzzer");
                            return;
                        }
                    }
					
					// The replacement price is quoted at the current occupant's level, not at the
					// incoming character's level. No refund of the earlier payment is made.
					if (ali[pendingALIIndex].getCharacter() != null)
                    {
						text += "Are you sure you want to replace " + ali[pendingALIIndex].getCharacter().stats.getCharacterName() +
								" with " + getPendingCharacter().stats.getCharacterName() + " at " +
								library.getActivityDescription(ali[pendingALIIndex].activity) +
								" for " + ali[pendingALIIndex].getCost(ali[pendingALIIndex].getCharacter().stats.level) + " coins? " +
								"You will not be refunded the original amount.";
					}
					
					else
                    {
						if (ali[pendingALIIndex].activity == activities.RENAME_CHARACTER)
						{
							text += "Do you want to rename " + getPendingCharacter().stats.getCharacterName();
						}
						
						else
						{
							text += "Commit " + getPendingCharacter().stats.getCharacterName() + " to " + library.getActivityDescription(ali[pendingALIIndex].activity);
						}

						// A zero cost leaves the price suffix out. Facelift prices are shown in
						// mushrooms; all others in coins.
						if (ali[pendingALIIndex].getCost(getPendingCharacter().stats.level) > 0)
                        {
							text += " for " + ali[pendingALIIndex].getCost(getPendingCharacter().stats.level);

							if (ali[index].activity == activities.FACELIFT)
                            {
                                text += " mushrooms";
                            }

                            else
                            {
                                text += " coins";
                            }
						}

						text += "?";
					}
				}
				
				library.playSound("open");

                if (!wideDialog)
                {
                    showConfirmDialog(text, (int) (ali[index].getX() + ali[index].getWidth() * .5f),
                            (int)(ali[index].getY() - uiScale * 10), ConfirmDialog.widthTypes.NORMAL, false);
                }

                else
                {
                    showConfirmDialog(text, (int) (ali[index].getX() + ali[index].getWidth() * .5f),
                            (int)(ali[index].getY() - uiScale * 10), ConfirmDialog.widthTypes.WIDE, false);
                }

				return;
			}
			
			else
            {
				// Items that need no confirmation play their own sound and are applied at once.
				ali[index].playSound();
				handleCharacterSelect(renderer, ali[index]);
				
				return;
			}
		}
	}
	
}
