package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	/**
	 * Current stage of the action state machine. NOTHING means idle.
	 */
	private actions pendingAction;
	private Boolean phoneMode;
	
	private float myWindowWidth;
	private float myWindowHeight;
	private float universalScale;
	private float gtScale; 					//Scale of the Gate Select dialog
	private float ciScale;
	private float rightEdge;

	private CalloutWindow tipWindow;

	CharacterListView cListView;
	CharacterListView npcListView;
	
	BuySellWindow bsDialog;		//Buy/Sell Dialog
	RepairWindow rpDialog;		//Repair Dialog
	private ConfirmDialog confirmDialog;
	CharacterInfoDialog ciDialog;	//Character Information Dialog
	SettingsDialog stDialog;
	UpgradeWindow upDialog;
	ActivityListItem ali[];
	private ContainerWindow conDialog;		// Container Dialog
	NewsWindow newsDialog;		// News Dialog
	GateSelectDialog gateDialog;	// Gate Select Dialog

	private float conDialogW;
	private float conDialogH;
	private float conDialogScale;
	private InputMultiplexer multiplexer;
	
	private Boolean btnTimeSelected;
	private Boolean btnBuySelected;
	private Boolean btnRepairSelected;
	private Boolean btnAlmsSelected;
	private Boolean btnBackSelected;
	private Boolean mustConfirmTip;
	
	private float bsScale;					  //Scale of Buy/Sell dialog
	private float bsDialogW;
	private float bsDialogH;
	private float upScale;					  //Scale of Upgrade dialog
	private float nwScale;					  //Scale of News dialog
	int numAlis;
	private Boolean btnLevelUpSelected;
	private Boolean didFirstWaitPass;
	
	int pendingALIIndex;		//Index of item that has a pending action (like Hire or Reassign)
	
	
	Building selectedBuilding;
	Building currentBuilding;
	Boolean buildingSetUp;
	int hourCounter;
	ArrayList<Building> buildingList;
	ArrayList<Building> clickableBuildingList;
	private ConfirmDialog.results confirmResult;
	Boolean night;
	private float gtWidth;
	private Boolean waitForConfirm;

	private int firstJobToDisplay;
	private Boolean updateWaitScreen;
	private Boolean triggerScreenWipe;
	private TutorialObject.actionsRequired tutorialWaitingForAction;
	private TutorialObject.actionsRequired tutorialActionTaken;
	ArrayList<News> newsLog;

	CharacterList characters;

	Library library;
	private Boolean btnChestSelected;
	private Boolean btnDLCChestSelected;
	private Boolean btnProceedEnabled;
	private Boolean btnHouseEnabled;
	
	/**
	 * NONE means the party pays for lodging elsewhere. The values form the upgrade order used by
	 * UPGRADE_HOUSE.
	 */
	public enum houseTypes
	{
		NONE,HOUSE,HOUSE1
	}
	
	
	/**
	 * Runs one step of the pending-action state machine on each call. Multi-stage actions set
	 * pendingAction to their next stage, such as a *_PENDING value, so the next call continues
	 * them. This lets a message or wait screen be drawn between stages.
	 */
	private void handlePendingAction()
	{
		// While a confirm dialog is open, nothing runs until the user has answered. The cases that
		// read confirmResult afterwards treat CANCEL as an abort.
		if (waitForConfirm)
		{
			if (confirmResult == ConfirmDialog.results.NOTHING)
			{
				return;
			}
			else
			{
				waitForConfirm = false;
			}
		}

		Log.i("TownActivity","handling pending action: " + pendingAction.toString());
		Gdx.graphics.requestRendering();

		// Charisma only shifts prices after the first trip through the Gate. Before that, cAdj
		// stays 0, so buy is 1.6, sell is .8 and repair is 0.3.
		float cAdj = 0f;
		if (ScreenManager.getInstance().getLibrary().numTimesThroughGate != 0)
			cAdj = characters.getMainPlayer().stats.charisma-8;
		
		float cAdj2 = cAdj * .03f;				
		float buyPercent = 1.6f - cAdj2;
		// The buy rate never drops below .35. That floor is only reached when cAdj2 is at least
		// 1.25, which means cAdj is about 42 or more.
		if (buyPercent < .35f)
			buyPercent = .35f;
		
		// Sell and buy prices move toward each other as charisma rises. The check below keeps the
		// sell rate at least .2 under the buy rate. At charisma 20, cAdj is 12 and cAdj2 is .36,
		// giving buy 1.24 and sell 1.16. The sell rate is then capped to 1.04. The cap only starts
		// to apply once charisma is above 18.
		float sellPercent =  .8f + cAdj2;
		float repairMod = 0.3f - cAdj * .06f;

		//Don't allow sell price less than buy price
		if (sellPercent > (buyPercent-.2f))
			sellPercent = (buyPercent-.2f);

		// Most cases set pendingAction to NOTHING before doing their work so they run once. Cases
		// that queue another stage overwrite it afterwards.
		switch(pendingAction)
		{
			case BACK:
				if (!library.doingTutorial && tipWindow != null)
					tipWindow.hide();
				triggerScreenWipe = true;
				hideAllBuildingButtons();
				selectedBuilding = null;
				currentBuilding = null;
				buildingSetUp = false;
				if (npcListView != null)
					npcListView.visible = false;
				numAlis = 0;
				pendingAction = actions.NOTHING;

				// Leaving a building always advances the clock.
				advanceHours();
				firstJobToDisplay = 0;
				break;

			case UP:
				pendingAction = actions.NOTHING;
				firstJobToDisplay--;
				Log.i("TownActivity","First job to display=" + firstJobToDisplay);
				// The list scroll position is clamped to zero at the top. DOWN clamps it to the
				// last item.
				if (firstJobToDisplay < 0)
					firstJobToDisplay = 0;
				return;

			case DOWN:
				pendingAction = actions.NOTHING;

				firstJobToDisplay++;
				Log.i("TownActivity","First job to display=" + firstJobToDisplay);
				if (firstJobToDisplay > numAlis-1)
					firstJobToDisplay =  numAlis-1;

				return;

			case REMOVE_ACTIVITY:
			{
				pendingAction = actions.NOTHING;
				if (confirmResult == ConfirmDialog.results.CANCEL)
					return;

				getPendingCharacter().stats.setCurrentActivity(CharacterStats.activities.NONE);
				if (cListView != null)
					cListView.getCharacterListItem(getPendingCharacter()).updateActivity();
				ali[pendingALIIndex].setCharacter(null);

				// For jobs, every active job held by this character (matched by id) is released.
				if (ali[pendingALIIndex].activity == CharacterStats.activities.JOBS)
				{
					for (Job job : library.jobsList.getActiveJobs())
					{
						if (job.getAssignedCharacter().getId().equals(getPendingCharacter().getId()))
						{
							job.removeAssignedCharacter();
						}
					}
				}
				// For quests, every pending quest is un-accepted, not only this character's. Then
				// every inventory item of every player is checked again for its quest flag.
				if (ali[pendingALIIndex].activity == CharacterStats.activities.QUESTS)
				{
					for (QuestItem qi : library.questItemsList.getPendingQuests())
					{
						qi.accepted = false;
					}
					for (int i=0;i<characters.getPlayers().size();i++)
					{
						CharacterRenderer cr = (CharacterRenderer) characters.getPlayers().get(i);
						Log.i("TownActivity", "re-evaluating quest inventory for " + cr.stats.getCharacterName(), true);
						for (InventoryItem ii : cr.getInventory())
						{
							ii.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(ii);
						}
					}
					
				}
				
				return;
			}

			case HANDLE_CHAR_SELECT:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}

				handleCharacterSelect(getPendingCharacter(), ali[pendingALIIndex]);
				pendingAction = actions.NOTHING;
				break;
			}

			case RETURN_FROM_COMBAT:
			{
				Log.i("TownActivity","RETURN_FROM_COMBAT");
				pendingAction = actions.NOTHING;
				// If the map failed to load, the month is not ended. PROMPT_MAP_ERROR is queued
				// instead. The error flag is cleared either way.
				if (!library.errorLoadingMap)
				{
					returnFromCombat();
					endMonth(false, true);
				}
				else
				{
					pendingAction = actions.PROMPT_MAP_ERROR;
				}
				library.errorLoadingMap = false;
				break;
			}

			case PROMPT_MAP_ERROR:
			{
				Log.i("TownActivity","PROMPT_MAP_ERROR");
				pendingAction = actions.NOTHING;
				// Players still marked as going through the Gate are reset to NONE so they are not
				// left in that activity after the failure.
				for (int i = 0; i < characters.getPlayers().size(); i++)
				{
					CharacterRenderer cr = (CharacterRenderer) characters.getPlayers().get(i);
					if (cr.stats.getCurrentActivity() == CharacterStats.activities.GATE)
					{
						cr.stats.setCurrentActivity(CharacterStats.activities.NONE);
					}
				}
				showConfirmDialog("Yikes! We're having technical difficulties with the Gate. All money was refunded. Please try again. If it keeps it up, try restarting.",true);
				break;
			}

			case ADVANCE_MONTH:
			{
				// The new month starts in daytime. hourCounter is set to 4 before advanceHours,
				// and the weather is re-rolled before endMonth runs.
				advanceMonth();
				night = false;
				hourCounter = 4;
				advanceHours();
				randomizeWeather();
				setWeather();
				pendingAction = actions.NOTHING;
				endMonth(true, false);
				break;
			}

			case ADVANCE_MONTH_PENDING:
			{
				btnTimeSelected = false;
				if (confirmResult== ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				else
				{
					// The wait screen is started before queuing ADVANCE_MONTH, so it is on screen
					// while the month-end work runs on the next call.
					library.playSound("close");
					pendingAction = actions.ADVANCE_MONTH;
					startWaitScreen("Ending Month ... Please Wait");
				}
				break;
			}

			case PROMPT_ADVANCE_MONTH:
			{
				String message = "";
				String anyway = "";
				Boolean forceUpgrade = false;
				// If the party cannot pay, one of two paths applies. Owning a house still allows
				// advancing on a loan, so the prompt says "anyway". With no house, forceUpgrade is
				// set and the break below leaves pendingAction at NOTHING, so the month cannot
				// advance until the money is there.
				if (getHousingCost() > library.money)
				{
					pendingAction = actions.NOTHING;
					confirmDialog.show();
					library.playSound("buzzer");
					btnTimeSelected = false;

					if (library.houseType != houseTypes.NONE)
					{
						if (library.pastDueMoney > 0 && library.monthsPastDue > 2)
						{
							message = "You do not have enough money to pay the " + getHousingCost() + " coin" + library.getS(getHousingCost()) + " in taxes as well as the " +
									library.pastDueMoney + " coins you already owe. It is strongly recommended that you try to sell some of your stuff to raise the money. You cannot get any more extensions to your loan and if you continue, we will foreclose on your house. " ;
						}
						else
						{
							message = "You do not have enough money to pay the " + getHousingCost() + " coin" + library.getS(getHousingCost()) + " in taxes. It is recommended that you try to sell some of your stuff to raise the money. The Mayor's office will extend you a loan for the taxes this month, but you will owe double that amount. ";
							if (library.pastDueMoney > 0)
							{
								message += "You already owe " +  library.pastDueMoney + " coin" + library.getS(library.pastDueMoney) + " ";
								if (library.monthsPastDue > 1)
								{
									message += "and are " + library.monthsPastDue + " months behind, ";
								}
								message += "and this amount will be added to that. After three months behind we will foreclose on your house if not paid off. ";
							}
							else
							{
								message += "Plus, if you get more than three months behind we will foreclose on your house. ";
							}
						}
						anyway = "anyway ";
					}
					else
					{
						forceUpgrade = true;
						message = "You do not have enough money to pay for your party's lodging. You cannot advance to next month until you have the " + getHousingCost() + " coin" + library.getS(getHousingCost()) + ". It is recommended that you move them out or try to sell some of your stuff. ";
					}
					showConfirmDialog(message, ConfirmDialog.widthTypes.WIDE, forceUpgrade);
					if (forceUpgrade)
					{
						break;
					}
				}

				if (!(boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE))
				{
					// This assigns rather than appends. When both the money and the lodging
					// warnings apply, only the lodging text reaches the final prompt. The check is
					// skipped when morale is frozen.
					if (!characters.allPlayersHoused())
					{
						message = "You or some of your companions do not have lodging. This can cause negative afflictions for you from lack of proper sleep, or negatively affect morale for companions. ";
						anyway = "anyway ";
					}

				}
				// The answer to this prompt is handled by ADVANCE_MONTH_PENDING on a later call.
				pendingAction = actions.ADVANCE_MONTH_PENDING;
				waitForConfirm = true;

				if (! message.equals(""))
				{
					message += "\n\n";
				}

				message += "Advance to next month " + anyway + "and skip your appointment for going through the Gate? Note that all monthly expenses will be incurred. ";

				library.playSound("open");
				showConfirmDialog(message, ConfirmDialog.widthTypes.WIDE, false);

				break;
			}
			case PROMPT_LAYAWAY_ITEM:
			{
				Log.i("TownActivity","handling action PROMPT_LAYAWAY_ITEM");
				setStageAsInputProcessor();
				if (confirmResult== ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				else
				{
					pendingAction = actions.NOTHING;
					library.playSound("close");
					setStageAsInputProcessor();
					Gdx.graphics.requestRendering();
					
					bsDialog.layawayPromptResult = true;
					// The layaway goes to the first town merchant NPC. The result flag is set
					// before the call.
					bsDialog.layawayInventoryItem((CharacterRenderer) library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT).get(0), bsDialog.milv.si.selectedId);
				}
				break;
			}
			

			case LEVEL_UP:
			{
				pendingAction = actions.NOTHING;
				btnLevelUpSelected = false;
				library.playSound("open");
				// Dialogs are built on first use and re-initialised after that instead of being
				// recreated. The chest windows below are the exception and are built new each
				// time.
				if (upDialog == null)
					upDialog = new UpgradeWindow(0f,0f, rightEdge, myWindowHeight, upScale, characters.getPlayers(), library, UpgradeWindow.panels.NOTHING, false, false,false);
				else
				{
					upDialog.init(0f,0f, rightEdge, myWindowHeight, upScale, characters.getPlayers(), library,  UpgradeWindow.panels.NOTHING, false, false,false);
				}
				break;
			}
			
			case NEWS:
			{
				endWaitScreen();
				pendingAction = actions.NOTHING;
				if (!library.errorLoadingMap)
				{
					float windowWidth = myWindowWidth * .8f;
					float windowHeight = myWindowHeight * 1f;

					// Desktop reuses the buy/sell dialog size, and phones use the whole window.
					// Otherwise the window takes 80% of the width. It is centred, so a 1000 wide
					// window with an 800 wide dialog gives x = 100.
					if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP)
					{
						windowWidth = bsDialogW;
						windowHeight = bsDialogH;
					}
					else if (phoneMode)
					{
						windowWidth = myWindowWidth;
						windowHeight = myWindowHeight;
					}

					int x = (int)((myWindowWidth-windowWidth)*.5f);
					int y = (int)((myWindowHeight-windowHeight)*.5f);

					if (newsDialog == null)
						newsDialog = new NewsWindow(x,y, windowWidth, windowHeight, nwScale, newsLog, library);
					else
					{
						newsDialog.init(x,y, windowWidth, windowHeight, nwScale, newsLog,library);
					}
					// Coming back from the dead queues a save to run after the news is shown.
					if (library.backFromTheDead)
					{
						pendingAction = actions.SAVE_PENDING;
					}
					library.backFromTheDead = false;
				}
				break;
			}

			// Ending a month with news runs in three calls. This one shows the wait screen,
			// SAVE_THEN_NEWS saves, and NEWS opens the news window.
			case NEWS_PENDING:
			{
				startWaitScreen("Ending Month ... Please Wait");
				pendingAction = actions.SAVE_THEN_NEWS;
				break;
			}

			case SAVE_THEN_NEWS:
			{
				pendingAction = actions.NOTHING;
				updateWaitScreen();
					
				Log.i("TownActivity","setting game save from SAVE_THEN_NEWS");
				setGameState(ScreenManager.GameState.SAVING);
				pendingAction = actions.NEWS;
				break;
			}

			case BUY_SELL:
			{
				triggerScreenWipe = true;
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnBuySelected = false;
				if (library.doingTutorial)
				{
					if (tutorialWaitingForAction == TutorialObject.actionsRequired.startBuySell)
						tutorialActionTaken = TutorialObject.actionsRequired.startBuySell;
				}
				if (bsDialog == null)
				{
					bsDialog = new BuySellWindow((rightEdge-bsDialogW)*.5f, (myWindowHeight-bsDialogH)*.5f, bsDialogW, bsDialogH, bsScale, characters.getPlayers(), library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT), library, sellPercent, buyPercent, repairMod);
				}
				else
				{
					bsDialog.init((rightEdge-bsDialogW)*.5f, (myWindowHeight-bsDialogH)*.5f, bsDialogW, bsDialogH, bsScale, characters.getPlayers(), library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT), library,  sellPercent, buyPercent, repairMod);
				}
				break;
			}
			case BUY_SELL_FAIR:
			{
				triggerScreenWipe = true;
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnBuySelected = false;
				// The fair merchant's buy rate always uses charisma, whatever the Gate trip count.
				// Charisma 12 gives 1.48. Its sell and repair rates are passed as 0.
				float fairPercent = 1.6f - (characters.getMainPlayer().stats.charisma-8) * .03f;
				if (fairPercent  < .35f)
					fairPercent = .35f;
				
				if (bsDialog == null)
					bsDialog = new BuySellWindow((rightEdge-bsDialogW)*.5f, (myWindowHeight-bsDialogH)*.5f, bsDialogW, bsDialogH, bsScale, characters.getPlayers(), library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.FAIR_MERCHANT), library, 0f, fairPercent, 0f);
				else
				{
					bsDialog.init((rightEdge-bsDialogW)*.5f, (myWindowHeight-bsDialogH)*.5f, bsDialogW, bsDialogH, bsScale, characters.getPlayers(), library.getNPCs().getCharactersDoingActivity(CharacterStats.activities.FAIR_MERCHANT), library, 0f, fairPercent, 0f);
				}
				break;
			}

			case REPAIR:
			{
				triggerScreenWipe = true;
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;				
				// The repair rate falls .06 per charisma point above 8, with a floor of .2.
				// Charisma 9 gives .24, and charisma 10 or more is held at .2. Unlike the town
				// merchant rate, this one ignores the Gate trip count.
				float repairPercent = 0.3f - (characters.getMainPlayer().stats.charisma-8) * .06f;
				if (repairPercent < .2f)
					repairPercent = .2f;
				
				float dWidth = bsDialogW;
				float dHeight = bsDialogH;
				float ciScaleTemp = bsScale;
				
				if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP)
				{
					ciScaleTemp = ciScale*1.25f;
					// Desktop sizing. Height grows from 60% of the window with universalScale, and
					// width is 1.65 times height. The scale follows the height ratio. With a
					// height of 1000 and universalScale 1.75, dHeight is about 708, dWidth about
					// 1168, and the scale is multiplied by about 1.18. If the width overflows the
					// window, it is clamped to the window width, the height is recomputed from the
					// 1.65 ratio, and the scale shrinks by the same factor.
					dHeight = myWindowHeight*.6f + myWindowHeight*.35f/3.25f * (universalScale-.75f);
					dWidth = dHeight*1.65f;
					ciScaleTemp *= (dHeight/(myWindowHeight*.6f));
					if (dWidth > myWindowWidth)
					{
						ciScaleTemp *= (myWindowWidth/dWidth);
						dWidth = myWindowWidth;
						dHeight = dWidth/1.65f;
					}
				}

				
				if (rpDialog == null)
					rpDialog = new RepairWindow((rightEdge-dWidth)*.5f, (myWindowHeight-dHeight)*.5f, dWidth, dHeight, ciScaleTemp, characters.getPlayers(), library, repairPercent, repairPercent);
				else
				{
					rpDialog.init((rightEdge-dWidth)*.5f, (myWindowHeight-dHeight)*.5f, dWidth, dHeight, ciScaleTemp, characters.getPlayers(), library, repairPercent, repairPercent);
				}
				break;
			}
			
			case OPEN_CHEST:
			{
				triggerScreenWipe = true;
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnChestSelected = false;
		    	// The storage container is created lazily the first time a chest is opened.
		    	if (library.storedItemsContainer == null){
		    		library.setupStoredItemsContainer();
		    	}
		    	Log.i("TownActivity","storedItemsContainer is null? " + (library.storedItemsContainer == null));
		    	conDialog = new ContainerWindow(0,0, (int)conDialogW, (int)conDialogH, conDialogScale, characters.getPlayers(), library.storedItems, library.storedItemsContainer, library, "Storage Chest", false  ,true);
				conDialog.setSelectedCharacter(characters.getMainPlayer());
				break;
			}
			case OPEN_DLC_CHEST:
			{
				triggerScreenWipe = true;
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnDLCChestSelected = false;
		    	if (library.dlcItemsContainer == null){
		    		library.setupDLCItemsContainer();
		    	}
		    	Log.i("TownActivity","dlcItemsContainer is null? " + (library.dlcItemsContainer == null));
		    	conDialog = new ContainerWindow(0,0, (int)conDialogW, (int)conDialogH, conDialogScale, characters.getPlayers(), library.dlcItems, library.dlcItemsContainer, library, "DLC Chest", true, true);
		    	conDialog.setSelectedCharacter(characters.getMainPlayer());
				break;
			}

			case ENTER_GATE:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;					
					// Cancelling the Gate prompt gives the Proceed button back.
					btnProceedEnabled = true;
					return;
				}
				if (gateDialog == null)
					gateDialog = new GateSelectDialog((int)gtWidth, (int)(myWindowHeight*1f), gtScale);
				else
				{
					gateDialog.init((int)gtWidth, (int)(myWindowHeight*1f), gtScale);
				}
				pendingAction = actions.NOTHING;
				break;
			}
			
			case ROOM_TAVERN:
			{	
				triggerScreenWipe = true;
				setupRooms();
				currentBuilding = new Building();
				currentBuilding.name = "ROOMS";
				currentBuilding.action = Building.Actions.ROOMS;
				pendingAction = actions.NOTHING;
				break;
			}
			case JOBS:
			{	
				triggerScreenWipe = true;
				setupJobs();
				currentBuilding = new Building();
				currentBuilding.name = "JOBS";
				currentBuilding.action = Building.Actions.JOBS;
				pendingAction = actions.NOTHING;
				break;
			}
			case HIRE:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				getPendingCharacter().setPlayerControlled(true);
				characters.addCharacter(getPendingCharacter());
				
				if (cListView != null)
					cListView.updateCharacterList(characters.getPlayers());
				
				library.getNPCs().removeCharacter(getPendingCharacter(),false);
				library.numNPCs--;
				if (npcListView != null)
					npcListView.updateCharacterList(library.getNPCs().getRecruitableCharacters());
				
				// The cost comes from the list item for the character's level and is charged after
				// the move from the NPC pool to the party. The hire speech only plays when the
				// party list view exists.
				int hireCost = ali[pendingALIIndex].getCost(getPendingCharacter().stats.level);
				library.subtractMoney(hireCost);
				
				if (cListView != null)
				{
					int charIndex = cListView.getCharacterIndex(getPendingCharacter());
					CharacterRenderer character = cListView.charList.get(charIndex).getCharacter();
					Log.i("TownActivity","hired " + character.stats.getCharacterName());
					doAcceptSpeech(character, CharacterStats.activities.RECRUIT);
				}
				pendingAction = actions.NOTHING;
				if (!library.doingTutorial)
					tipWindow.hide();
				break;
			}

			case FIRE:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				getPendingCharacter().setPlayerControlled(false);
				// Firing lowers the character's morale by 1, adjusted by the main player's
				// moraleMod, before they return to the NPC pool.
				getPendingCharacter().stats.addToMorale(-1f, characters.getMainPlayer().stats.moraleMod);
				library.getNPCs().addCharacter(getPendingCharacter());
				library.numNPCs++;
				if (npcListView != null)
					npcListView.updateCharacterList(library.getNPCs().getRecruitableCharacters());
				characters.removeCharacter(getPendingCharacter(), false);
				if (cListView != null)
					cListView.updateCharacterList(characters.getPlayers());
				
				pendingAction = actions.NOTHING;
				break;
			}

			case REASSIGN:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				// Respec refund. Unspent points are added to what each of the six attributes sits
				// above 8 plus its race modifier. For example, strength 12 with a race modifier of
				// 1 gives back 3 points. These are read from the current values, so they must be
				// summed before resetAttributes runs further down.
				int playerPlusLevelPoints = getPendingCharacter().stats.numAttributePoints;
				playerPlusLevelPoints += getPendingCharacter().stats.strength-8-getPendingCharacter().stats.getRaceStrengthModifier();
				playerPlusLevelPoints += getPendingCharacter().stats.intelligence-8-getPendingCharacter().stats.getRaceIntelligenceModifier();
				playerPlusLevelPoints += getPendingCharacter().stats.charisma-8-getPendingCharacter().stats.getRaceCharismaModifier();
				playerPlusLevelPoints += getPendingCharacter().stats.constitution-8-getPendingCharacter().stats.getRaceConstitutionModifier();
				playerPlusLevelPoints += getPendingCharacter().stats.dexterity-8-getPendingCharacter().stats.getRaceDexterityModifier();
				playerPlusLevelPoints += getPendingCharacter().stats.fortitude-8-getPendingCharacter().stats.getRaceFortitudeModifier();
				
				getPendingCharacter().stats.strengthLevelAdd = 0;
				getPendingCharacter().stats.intelligenceLevelAdd = 0;
				getPendingCharacter().stats.charismaLevelAdd = 0;
				getPendingCharacter().stats.constitutionLevelAdd = 0;
				getPendingCharacter().stats.dexterityLevelAdd = 0;
				getPendingCharacter().stats.fortitudeLevelAdd = 0;

				getPendingCharacter().stats.clearAbilityList();
				getPendingCharacter().stats.clearSkills();
				getPendingCharacter().stats.numAttributePoints = playerPlusLevelPoints;
				getPendingCharacter().stats.numAbilityPoints = 0;
				getPendingCharacter().stats.numAnySkillPoints = 0;

				// Ability and skill points are rebuilt from scratch by adding the per-level grant
				// for every level from 1 up to the character's current level. The counters are
				// zeroed first so a repeated respec never double counts.
				for (int i=1;i<=getPendingCharacter().stats.level;i++)
				{
					getPendingCharacter().stats.numAbilityPoints += library.getNumAbilityAddPerLevel(getPendingCharacter().stats.classType, i);
					getPendingCharacter().stats.numAnySkillPoints += library.getNumSkillAddPerLevel(getPendingCharacter().stats.classType, i);
				}

				getPendingCharacter().stats.resetAttributes(true);
				
				// After clearSkills, only the skills granted automatically by class and by race
				// come back. Everything else has to be chosen again.
				for (Skill sk : library.getSkills())
				{
					if (sk.autoForClass.contains(getPendingCharacter().stats.getClassDesignator()))
					{
						getPendingCharacter().stats.addSkill(library, sk.UID,false);
					}
				}
				for (Skill sk : library.getSkills())
				{
					if (sk.autoForRace.contains(getPendingCharacter().stats.getRaceDesignator()))
					{
						getPendingCharacter().addSkill(sk.UID);
					}
				}

				getPendingCharacter().calculateBaseStats();
				getPendingCharacter().stats.addDefaultAbilities();
				if (cListView != null)
					cListView.updateCharacterList(characters.getPlayers());
				
				library.playSound("spell/heal.ogg");
				pendingAction = actions.NOTHING;
				break;
			}
			case ALMS:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				
				//check for achievement:
				int num = library.getSteamStatInt(MyGdxGame.steamStatNumAlms);
				// -1 means the stat could not be read, and then the achievement is left alone. The
				// 25-alms achievement is only set once.
				if (num != -1)
				{
					num++;
					library.setSteamStat(MyGdxGame.steamStatNumAlms, num);
					if (!library.getSteamAchievement(MyGdxGame.steamAchieve25Alms))
					{
						if (num >= 25)
							library.setSteamAchievement(MyGdxGame.steamAchieve25Alms);
					}
				}
				
				String message = giveAlms();
				btnAlmsSelected = false;
				pendingAction = actions.NOTHING;
				showConfirmDialog(message, true);
				break;
			}
			case UPGRADE_HOUSE:
			{
				if (confirmResult == ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				// Upgrade path is NONE to HOUSE for 1000 coins, then HOUSE to HOUSE1 for 3000.
				// After the first step, the button stays enabled only if 3000 is still affordable.
				// After the second step there is no further tier.
				if (library.houseType == houseTypes.NONE)
				{
					library.subtractMoney(1000);
					library.houseType = houseTypes.HOUSE;
					library.setBuildingEnabled("house", true);
					library.setBuildingEnabled("house_roof_snow", true);
					library.setBuildingEnabled("house_lights", true);
					if (library.money < 3000)
						btnHouseEnabled = false;
				}
				else if (library.houseType == houseTypes.HOUSE)
				{
					library.subtractMoney(3000);
					library.houseType = houseTypes.HOUSE1;
					library.setBuildingEnabled("house", false);
					library.setBuildingEnabled("house_roof_snow", false);
					library.setBuildingEnabled("house_lights", false);
					library.setBuildingEnabled("house1", true);
					library.setBuildingEnabled("house1_roof_snow", true);
					library.setBuildingEnabled("house1_lights", true);
					btnHouseEnabled = false;
				}
				// The enabled buildings changed, so the draw and click lists are rebuilt. Every
				// player's housing is cleared because the old accommodations no longer apply.
				buildingList = library.getBuildingsByZOrder();
				clickableBuildingList = library.getClickableBuildings();
				hideAllBuildingGlows();
				hideAllNonSeasonalBuildings();
				positionRandomPeople();
				for (int i=0;i<characters.getPlayers().size();i++)
				{
					CharacterRenderer cr = (CharacterRenderer) characters.getPlayers().get(i);
					cr.stats.housedAt = CharacterStats.housing.NONE;
				}
				pendingAction = actions.NOTHING;
				library.playSound("alert");
				showConfirmDialog("Enjoy your new house. You will need to re-assign accommodations for your hirelings.", ConfirmDialog.widthTypes.WIDE,true);
				break;
			}
			case SEND_LOG:
			{
				pendingAction = actions.NOTHING;
				stDialog.markAsNeedToClose();
				String logId = "Send Log (" + ScreenManager.getInstance().getGame().getUniqueId() + ")";
				ScreenManager.getInstance().getGame().sendSentryMessage(MyGdxGame.errorMessageTypes.INFO,logId,null);
				library.playSound("alert");
				// Each log sent uses up one of the allowed sends.
				library.numTimesCanSendLog--;
				showConfirmDialog("The log has been sent to technical support.", ConfirmDialog.widthTypes.NORMAL,true);
				break;
			}
			case MENU:
			{
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				selectMenu();
				break;
			}
			// Saving takes two calls. SAVE shows "Saving..." and queues SAVE_PENDING, which
			// switches to the SAVING state on the next call so the message is drawn first.
			case SAVE:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.SAVE_PENDING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				mustConfirmTip = false;
				didFirstWaitPass = false;

				if (stDialog != null)
				{
					if (stDialog.isVisible())
					{
						if (stDialog.slv != null)
							stDialog.slv.si.needRefresh = true;
						stDialog.update();
						stDialog.markAsNeedToClose();
					}
				}

				showMessage("Saving...");
				break;
			}
			case SAVE_PENDING:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;

				Log.i("TownActivity","setting game save from SAVE_PENDING");
				setGameState(ScreenManager.GameState.SAVING);
				break;
			}
			case LOAD:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				// Load saves the current game first, then LOAD_PENDING switches to LOADING.
				pendingAction = actions.LOAD_PENDING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				mustConfirmTip = false;
				didFirstWaitPass = false;
				showMessage("Saving...");
				setGameState(ScreenManager.GameState.SAVING);
				mustConfirmTip = false;
				showMessage("Loading...");
				break;
			}
			case LOAD_PENDING:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				setGameState(ScreenManager.GameState.LOADING);
				break;
			}
			case RESTORE:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.RESTORE_PENDING;
				waitForConfirm = true;
				Gdx.input.setInputProcessor(multiplexer);

				String restoreSavedGame = stDialog.slv.si.selectedId;
				// An empty selection stops here with a message instead of opening the confirm
				// prompt.
				if (restoreSavedGame.equals(""))
				{
					pendingAction = actions.NOTHING;
					library.playSound("alert");
					showConfirmDialog("No saved game selected", true);
					return;
				}

				String restoreMessage = "";
				if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(restoreSavedGame))
				{
					restoreMessage = "This is your currently loaded game. If you restore it, you will be returned to the Main Menu where you can load it. \n\n";
				}
				restoreMessage += "Are you sure you want to restore the backup for the selected saved game?";
				library.playSound("open");
				showConfirmDialog(restoreMessage, ConfirmDialog.widthTypes.WIDE, false);
				break;
			}

			case RESTORE_PENDING:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				String selectedSave = stDialog.slv.si.selectedId;
				ScreenManager.getInstance().getGameLoader().restoreBackupSavedGame(selectedSave);
				ScreenManager.getInstance().getGameLoader().setLastLoadedGame(selectedSave);
				if (stDialog != null)
				{
					if (stDialog.isVisible())
					{
						if (stDialog.slv != null)
							stDialog.slv.si.needRefresh = true;
						stDialog.update();
					}
				}
				Boolean needToGoBackToMainMenu = false;
				if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(selectedSave))
				{
					needToGoBackToMainMenu = true;
				}
				if (needToGoBackToMainMenu)
				{
					ScreenManager.getInstance().setGameState(ScreenManager.GameState.MENU);
					ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
				}
				else
				{
					pendingAction = actions.NOTHING;
					ScreenManager.getInstance().setGameState(ScreenManager.GameState.RUNNING);
					library.playSound("alert");
					showConfirmDialog("Backup saved game restored. You will need to click on LOAD to load the game.", true);
				}
				break;
			}
			case QUIT_TUTORIAL:
			{
				pendingAction = actions.QUIT_TUTORIAL_PENDING;
				waitForConfirm = true;
				Gdx.input.setInputProcessor(multiplexer);
				library.playSound("open");
				showConfirmDialog("Are you sure you want to end the tutorial?", ConfirmDialog.widthTypes.WIDE,false);
				break;
			}

			case QUIT_TUTORIAL_PENDING:
			{
				setStageAsInputProcessor();
				if (confirmResult== ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				else
				{
					// Ending the tutorial clears both tutorial flags, closes open dialogs, leaves
					// the current building and then queues a save.
					Log.i("TownActivity", pendingAction.toString(), true);
					pendingAction = actions.SAVE;
					library.doingTutorial = false;
					library.ranTutorial = false;
					tipWindow.hide();
					if (ciDialog != null)
						ciDialog.closeDialog();

					if (bsDialog != null)
						bsDialog.closeDialog();

					triggerScreenWipe = true;
					hideAllBuildingButtons();
					selectedBuilding = null;
					currentBuilding = null;
					buildingSetUp = false;

					advanceHours();
					firstJobToDisplay = 0;
					numAlis = 0;

					Gdx.input.setInputProcessor(multiplexer);
				}
				break;
			}

			case DELETE:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.DELETE_PENDING;
				waitForConfirm = true;
				Gdx.input.setInputProcessor(multiplexer);

				String deleteSavedGame = stDialog.slv.si.selectedId;
				if (deleteSavedGame.equals(""))
				{
					pendingAction = actions.NOTHING;
					library.playSound("alert");
					showConfirmDialog("No saved game selected", true);
					return;
				}

				String deleteMessage = "";
				if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(deleteSavedGame))
				{
					deleteMessage = "This is your currently loaded game. If you delete it, you will be returned to the Main Menu. \n\n";
				}
				deleteMessage += "Are you sure you want to delete the selected saved game?";
				library.playSound("open");
				showConfirmDialog(deleteMessage, ConfirmDialog.widthTypes.WIDE,false);
				break;
			}

			case DELETE_PENDING:
			{
				setStageAsInputProcessor();
				if (confirmResult== ConfirmDialog.results.CANCEL)
				{
					pendingAction = actions.NOTHING;
					return;
				}
				else
				{
					Log.i("TownActivity", pendingAction.toString(), true);
					pendingAction = actions.NOTHING;
					String selectedSave = stDialog.slv.si.selectedId;
					Log.i("TownActivity","saved game to delete: " + selectedSave);
					// Whether the selected save is the loaded game is decided before it is
					// removed. If it is, the screen returns to the main menu.
					Boolean needToGoBackToMainMenu = false;
					if (ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder().equals(selectedSave))
					{
						needToGoBackToMainMenu = true;
					}
					ScreenManager.getInstance().getGameLoader().removeSavedGame(selectedSave);
					if (needToGoBackToMainMenu)
					{
						ScreenManager.getInstance().setGameState(ScreenManager.GameState.MENU);
						ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
					}
					if (stDialog.slv != null)
					{
						stDialog.slv.fillSavedGameListTable();
						stDialog.slv.si.needRefresh =true;
					}
					stDialog.update();
				}
				break;
			}

			case MAIN_MENU:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.NOTHING;
				setGameState(ScreenManager.GameState.MENU);
				break;
			}
			
			case UPDATE_GRAPHICS:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				library.changeGraphicsQuality(true);
				if (cListView != null)
					cListView.updateCharacterList(characters.getPlayers());
				if (npcListView != null)
					npcListView.updateCharacterList(library.getNPCs().getRecruitableCharacters());
				// Graphics are reloaded and the lists are refreshed with the new assets, then a
				// save is queued.
				pendingAction = actions.SAVE;
				break;
			}

			case EXIT_GAME:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.EXIT_GAME_PENDING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;				
				mustConfirmTip = false;
				didFirstWaitPass = false;
				showMessage("Saving and Exiting...");
				// The flag file is removed before EXIT_GAME_PENDING saves on the next call.
				ScreenManager.getInstance().getGameLoader().deleteFlagFile();
				break;
			}

			case EXIT_GAME_PENDING:
			{
				Log.i("TownActivity",pendingAction.toString(), true);
				pendingAction = actions.NOTHING;
				btnBackSelected = false;
				btnRepairSelected = false;
				btnChestSelected = false;
				btnDLCChestSelected = false;
				setGameState(ScreenManager.GameState.SAVING);
				break;
			}

			default:
				break;
		}
	}

}
