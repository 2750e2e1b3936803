package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Town screen: owns the building dialogs, the button sprites and the speech-bubble logic. The
 * banter, closed and promote records below feed doBanterSpeech.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	
    Library library;

	// Character info panel, displayed when characters clicked
	CharacterInfoDialog ciDialog;
	
	// dialog for doing buy and sell actions
	BuySellWindow bsDialog;
	
	RepairWindow rpDialog;
	
	NegotiateWindow negDialog;
	
	/* *************************************************************
	 * 
	 * 		Settings Dialog
	 * 
	 **************************************************************/
	
	SettingsDialog stDialog;
		
	/* *************************************************************
	 * 
	 * 		Upgrade Window
	 * 
	 **************************************************************/
	
	UpgradeWindow upDialog;	
	
	/* *************************************************************
	 * 
	 * 		News Screen
	 * 
	 **************************************************************/

	
	NewsWindow newsDialog;

	/* *************************************************************
	 * 
	 * 		Data / Detail Screen
	 * 
	 **************************************************************/
	
	DataDialog dataDialog;
	
	SplitLootWindow lootDialog;
	
	/* *************************************************************
	 * 
	 * 		Container Window 
	 * 
	 **************************************************************/
	
	GateSelectDialog gateDialog;
	private ContainerWindow conDialog;
	
	Building currentBuilding;
		
	CharacterListView cListView;

	/*
	 * NPC LIST
	 */
	CharacterListView npcListView;
	
	private TextureRegion buttonRoundTexture;
	private TextureRegion buttonRoundSelectedTexture;
	private TextureRegion buttonRoundDisabledTexture;
	private TextureRegion btnBackTexture;
	private TextureRegion btnBackDisabledTexture;
	private TextureRegion btnBackSelectedTexture;
	private TextureRegion btnBuyTexture;
	private TextureRegion btnBuyDisabledTexture;
	private TextureRegion btnBuySelectedTexture;
	private TextureRegion btnRepairTexture;
	private TextureRegion btnRepairDisabledTexture;
	private TextureRegion btnRepairSelectedTexture;
	private TextureRegion btnChestTexture;
	private TextureRegion btnChestDisabledTexture;
	private TextureRegion btnChestSelectedTexture;
	private TextureRegion btnHouseTexture;
	private TextureRegion btnHouseDisabledTexture;
	private TextureRegion btnHouseSelectedTexture;
	private TextureRegion btnTimeTexture;
	private TextureRegion btnTimeDisabledTexture;
	private TextureRegion btnTimeSelectedTexture;
	private TextureRegion btnNewsTexture;
	private TextureRegion btnNewsDisabledTexture;
	private TextureRegion btnNewsSelectedTexture;
	private TextureRegion btnLevelUpTexture;
	private TextureRegion btnLevelUpSelectedTexture;
	private TextureRegion btnProceedTexture;
	private TextureRegion btnProceedDisabledTexture;
	private TextureRegion btnProceedSelectedTexture;
	private TextureRegion btnRoomsTexture;
	private TextureRegion btnRoomsDisabledTexture;
	private TextureRegion btnRoomsSelectedTexture;
	private TextureRegion btnJobsTexture;
	private TextureRegion btnJobsDisabledTexture;
	private TextureRegion btnJobsSelectedTexture;
	private TextureRegion btnUpTexture;
	private TextureRegion btnUpDisabledTexture;
	private TextureRegion btnUpSelectedTexture;
	private TextureRegion btnDownTexture;
	private TextureRegion btnDownDisabledTexture;
	private TextureRegion btnDownSelectedTexture;
	private TextureRegion btnAlmsTexture;
	private TextureRegion btnAlmsDisabledTexture;
	private TextureRegion btnAlmsSelectedTexture;
	private TextureRegion btnDLCChestWordsTexture;
	private TextureRegion btnMenuIconTexture;
	private Sprite btnMenu;
	private Sprite btnTime;
	private Sprite btnNews;
	private Sprite btnLevelUp;
	private Sprite btnBack;
	private Sprite btnProceed;
	private Sprite btnRooms;
	private Sprite btnJobs;
	private Sprite btnUp;
	private Sprite btnDown;
	private Sprite btnAlms;
	private Sprite btnBuy;
	private Sprite btnRepair;
	private Sprite btnChest;
	private Sprite btnDLCChest;
	private Sprite btnDLCChestWords;
	private Sprite btnHouse;
	private TextureRegion buttonFullScreenOn;
	private TextureRegion buttonFullScreenOff;
	private Sprite btnFullScreen;

	float relativeWindowWidth;
	
	private float uiScale;
	
	private TextureRegion leftPanelTexture;
	
	private TextureRegion moneyTexture;
	
	private TextureRegion yellowBarTexture;
	private TextureRegion yellowVerticalBarTexture;
	
	/* ****************************************************************************
	 * 
	 * Speech Records
	 * 
	 **************************************************************************** */
	
	CalloutWindow.tailTypes buildingSpeechTail;
	int numBanter, numClosed, numPromote;
	/**
	 * Entry i of each type array pairs with X[i] and Y[i] in the matching coordinate arrays. Only
	 * the first numBanter, numClosed or numPromote entries are read.
	 */
	CharacterStats.activities banterType[], closedType[], promoteType[]; // these have to be preserved.
	float []banterX, banterY, closedX, closedY, promoteX, promoteY; // these have to be preserved

	/**
	 * Each button has up, disabled and selected regions looked up by name. The sprites start on
	 * one of them: the menu sprite starts on the selected round texture, and full screen starts on
	 * off.
	 */
	public void loadButtons()
	{
		Log.i("TownActivity","loadButtons()");
		
		//load button textures
		buttonRoundTexture = library.getUITR("round_button_up");
		buttonRoundSelectedTexture = library.getUITR("round_button_down");
		buttonRoundDisabledTexture = library.getUITR("round_button_disabled");
		btnMenuIconTexture = library.getUITR("menu_icon");
		
		btnBackTexture = library.getUITR("back");
		btnBackDisabledTexture = library.getUITR("back_disabled");
		btnBackSelectedTexture = library.getUITR("back_glow");
		
		btnBuyTexture = library.getUITR("btnBuy");;
		btnBuyDisabledTexture = library.getUITR("btnBuy_disabled");
		btnBuySelectedTexture = library.getUITR("btnBuy_selected");
		
		btnRepairTexture = library.getUITR("btnRepair");;
		btnRepairDisabledTexture = library.getUITR("btnRepair_disabled");
		btnRepairSelectedTexture = library.getUITR("btnRepair_selected");
		
		btnChestTexture = library.getUITR("chest");;
		btnChestDisabledTexture = library.getUITR("chest_disabled");
		btnChestSelectedTexture = library.getUITR("chest_glow");
		
		btnDLCChestWordsTexture = library.getUITR("dlc");
		
		btnHouseTexture = library.getUITR("btnLot");
		btnHouseDisabledTexture = library.getUITR("btnLot_disabled");
		btnHouseSelectedTexture = library.getUITR("btnLot_selected");
		
		btnTimeTexture = library.getUITR("hourglass");
		btnTimeDisabledTexture = library.getUITR("hourglass_disabled");
		btnTimeSelectedTexture = library.getUITR("hourglass_selected");
		
		btnNewsTexture = library.getUITR("news");;
		btnNewsDisabledTexture = library.getUITR("news_disabled");
		btnNewsSelectedTexture = library.getUITR("news_selected");
		
		btnLevelUpTexture = library.getUITR("level_up_icon");
		btnLevelUpSelectedTexture = library.getUITR("level_up_icon_selected");
		
		btnProceedTexture = library.getUITR("btnProceed");
		btnProceedDisabledTexture = library.getUITR("btnProceed_disabled");
		btnProceedSelectedTexture = library.getUITR("btnProceed_selected");
		
		btnRoomsTexture = library.getUITR("btnRooms");
		btnRoomsDisabledTexture = library.getUITR("btnRooms_disabled");
		btnRoomsSelectedTexture = library.getUITR("btnRooms_selected");
		
		btnJobsTexture = library.getUITR("btnJobs");
		btnJobsDisabledTexture = library.getUITR("btnJobs_disabled");
		btnJobsSelectedTexture = library.getUITR("btnJobs_selected");
		
		btnUpTexture = library.getUITR("round_med_up_button_up");
		btnUpDisabledTexture = library.getUITR("round_med_up_button_disabled");
		btnUpSelectedTexture = library.getUITR("round_med_up_button_down");
		
		btnDownTexture = library.getUITR("round_med_down_button_up");
		btnDownDisabledTexture = library.getUITR("round_med_down_button_disabled");
		btnDownSelectedTexture = library.getUITR("round_med_down_button_down");
		
		btnAlmsTexture = library.getUITR("btnAlms");
		btnAlmsDisabledTexture = library.getUITR("btnAlms_disabled");
		btnAlmsSelectedTexture = library.getUITR("btnAlms_selected");
		
		moneyTexture = library.getUITR("coins");
		yellowBarTexture = library.getUITR("yellow_bar");
		yellowVerticalBarTexture = library.getUITR("yellow_vertical_bar");
		
		// round button
		btnMenu = new Sprite(buttonRoundSelectedTexture);
		
		// time hourglass
		btnTime = new Sprite(btnTimeTexture);
		
		// news icon
		btnNews = new Sprite(btnNewsTexture);
		
		// level up
		btnLevelUp = new Sprite(btnLevelUpTexture);
		
		btnBack = new Sprite(btnBackTexture);
		
		//proceed buttons
		btnProceed = new Sprite(btnProceedTexture);
		
		//rooms buttons
		btnRooms = new Sprite(btnRoomsTexture);
		
		//jobs button
		btnJobs = new Sprite(btnJobsTexture);
		
		//up button
		btnUp = new Sprite(btnUpTexture);
		
		//down button
		btnDown = new Sprite(btnDownTexture);
		
		//alms icon
		btnAlms = new Sprite(btnAlmsTexture);
		
		//buy icon
		btnBuy = new Sprite(btnBuyTexture);
		
		//repair icon
		btnRepair = new Sprite(btnRepairTexture);

		//plunder/treasure button
		btnChest = new Sprite(btnChestTexture);
		
		//DLC chest with words
		btnDLCChest = new Sprite(btnChestTexture);
		// The DLC chest reuses the plain chest region. Only this words sprite is different.
		btnDLCChestWords = new Sprite(btnDLCChestWordsTexture);
		
		//own lot button
		btnHouse = new Sprite(btnHouseTexture);
		
		//full screen buttons
		buttonFullScreenOff = library.getUITR("full_screen_off");
		buttonFullScreenOn = library.getUITR("full_screen_on");
		btnFullScreen = new Sprite(buttonFullScreenOff);
	}
	
	/**
	 * Speech for a character placed on an activity item. It is skipped during the tutorial, for
	 * the main player, and while any dialog is open.
	 */
	private void doRoomSpeech(CharacterRenderer pc, ActivityListItem ac)
	{
		//if doing tutorial, no speech bubbles.
		if(library.doingTutorial) return;
		
		if(pc.isMainPlayer()) return;
		
		if(isDialogOpen()) return;
		
		String txt = library.getRandomRoomSayingFromLibrary(pc.stats,ac.activity);
		Log.i("TownActivity","Random room: " + txt);
		//Sometimes a building has a certain tail style already, other times we need to calculate it.
		CalloutWindow.tailTypes tailType = buildingSpeechTail;
				
		// NONE means the building has no fixed tail. The side is then chosen from the item's x
		// against half the window width.
		if(tailType == CalloutWindow.tailTypes.NONE) {
			
			//offset the speech bubble relative to the npc, based on where window is.
			if(ac.getX() < relativeWindowWidth*0.5f) {
				tailType = CalloutWindow.tailTypes.LEFT;
			}
			else {		
				tailType = CalloutWindow.tailTypes.RIGHT;
			}
		}
		
		//speech bubble to the right.
		float pX = ac.getX();
		// A LEFT tail puts the bubble to the right of the item, so the anchor moves to the item's
		// right edge. A RIGHT tail keeps the left edge.
		if(tailType == CalloutWindow.tailTypes.LEFT) {
			pX += ac.getWidth();
		}
			
		//vertically centred on the item
		float pY = ac.getY() + ac.getHeight() * 0.5f;

		doSpeechBubble(pX, pY, txt, tailType);
	}
	private void doMoraleSpeech(CharacterRenderer pc) 
	{
		//if doing tutorial, no speech bubbles.
		if(library.doingTutorial) return;
		
		if(isDialogOpen()) return;
		
		if(pc.isMainPlayer()) return;
		
		// Morale speech is skipped while a JOBS building is current.
		if(currentBuilding != null && currentBuilding.action == Building.Actions.JOBS) return;
		
		String txt = "";
		int r, rTest;
		// r is 0..1000 inclusive (1001 values). r<20 and 20<=r<40 each take about 2%. The
		// remaining ~96% leave txt empty and nothing is said, unless the character is diseased or
		// injured.
		r = MathUtils.random(1000);
		
		// Record morale speech if they have any injury/disease status
		if(pc.stats.isDiseased() || pc.stats.isInjured())
		{
			// if both, even chance for each type
			if(pc.stats.isDiseased() && pc.stats.isInjured()) {
				// random(100) returns 0..100, so 50 of the 101 values pick disease.
				rTest= MathUtils.random(100);
				if(rTest < 50) {
					txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.DISEASE);
				}
				else {
					txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.INJURY);
				}
			}
			else if(pc.stats.isDiseased()) {
				txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.DISEASE);		
			}
			else {
				txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.INJURY);	
			}
		}
		// 2% chance of room banter
		else if(r < 20) {
			// 20% chance of ARMORY/battle-scar banter if armor damaged
			rTest =100;
			if(pc.hasDamagedArmor()) {
				rTest = MathUtils.random(100);
			}
							
			if (rTest < 20) {
				txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.DAMAGED_ARMOR);
			}
			else {
				txt = library.getRandomRoomBanterFromLibrary(pc.stats);
				
				// if not wearing any weapons, override text.
				if(pc.getWeaponForPrimarySlot() == null && pc.getWeaponForSecondarySlot() == null) {
					txt = library.getRandomBanterFromLibrary(pc.stats, CharacterStats.activities.GEAR);
				}
			}

		}
		else if (r < 40) {
			// 2% chance of morale speech!
			txt = library.getRandomMoraleSayingFromLibrary(pc.stats);
			
			// freeze morale speech if game setting has this set
			if((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
				txt = "";
			}
		} 
					
		// An empty string means no saying was chosen or the saying was suppressed. In that case no
		// bubble is shown.
		if(!txt.equals(""))
		{	
			Log.i("TownActivity","Random Morale: " + txt);
			
			if(cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL) {			
				//put callout to the side of party member
				float pX = cListView.getCharacterListItem(pc).x;
				
				//align with the middle of the list item
				float pY = cListView.getCharacterListItem(pc).y;
				pY -= cListView.getCharacterListItem(pc).ITEMHEIGHT*0.5f;
			
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.RIGHT);
			}
			else {
				//panel oriented horizontally.
				//put callout below label of party member
				float pX = cListView.getCharacterListItem(pc).x
						+CharacterListItem.ITEMWIDTH*0.25f;
		
				//put speech just below head, tail attaches to top of bubble
				float pY = cListView.getCharacterListItem(pc).y -
						CharacterListItem.ITEMHEIGHT;
				
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.TOP);
			}
		}
	}
	
	/**
	 * Provides a centralized method to check if dialogs are open before initiating code that may be related to the dialogs.
	 * @return true if any dialog is visible/open
	 */
	public Boolean isDialogOpen() {
		// Any one visible dialog suppresses speech bubbles. The order of these checks does not
		// change the result.
		if (ciDialog != null) { if (ciDialog.isVisible()) return true; }
		if (dataDialog != null) { if (dataDialog.isVisible()) return true; }
		if (conDialog != null) { if (conDialog.isVisible()) return true; }
		if (bsDialog != null) { if (bsDialog.isVisible()) return true; }
		// A non-null lootDialog counts as open whether or not it is visible. All speech stays off
		// until the field is cleared.
		if (lootDialog != null) { return true; }
		if (upDialog != null) { if (upDialog.isVisible()) return true; }
		if (rpDialog != null) { if (rpDialog.isVisible()) return true; }
		if (stDialog != null) { if (stDialog.isVisible()) return true; }
		if (newsDialog != null) { if (newsDialog.isVisible()) return true; }
		if (negDialog != null) { if (negDialog.isVisible()) return true; }
		if (gateDialog != null) { if (gateDialog.isVisible()) return true; }
		return false;
	}
	
	private void doBanterSpeech() 
	{
		//if doing tutorial, no speech bubbles.
		if(library.doingTutorial) return;
		
		// With no recorded opportunities the range would be zero and the pick below would become
		// random(-1), so nothing is said.
		if(numBanter + numClosed + numPromote == 0) return;
		if(isDialogOpen()) return;

		// ratio between reg banter, dialog, and promotion banters.
		int range = numBanter;
		// The counts are summed into one range so that each recorded opportunity has the same
		// chance of being picked. A negative closed or promote count is ignored here.
		if(numClosed > 0) {
			range += numClosed;
		}
		if(numPromote > 0) {
			range += numPromote;
		}
		
		// pick one of the recorded speech opportunities
		int r = MathUtils.random(range-1);
		
		// Record banter speech
		String txt = "";
		float pX = 0.0f;
		float pY = 0.0f;
		CalloutWindow.tailTypes tailType = CalloutWindow.tailTypes.NONE;
		
		// This is the same as r >= numBanter+numClosed. The band order (banter, then closed, then
		// promote) must match the subtractions below, or an index will fall outside its array.
		if(numPromote > 0 && r > numBanter+numClosed-1) {
			r = r - numBanter - numClosed;
			txt = library.getRandomPromotionFromLibrary(promoteType[r]);
			pX = promoteX[r];
			pY = promoteY[r];
		}
		else if(numClosed > 0 && r > numBanter-1) {
			r = r - numBanter;
			txt = library.getRandomClosureFromLibrary(closedType[r]);
			pX = closedX[r];
			pY = closedY[r];
		}
		else if(numBanter > 0){
			
			// Pick Random banter case
			tailType = buildingSpeechTail;
			
			// select a joiner banter if one of the cases is a recruit opportunity.
			if(banterType[r] == CharacterStats.activities.RECRUIT)
			{
				// select a character based on availability
				int numRecruits = library.getNPCs().getRecruitableCharacters().size();
					
				// Return early here, because random(-1) would follow if there are no recruits.
				if(numRecruits == 0) return;
				
				int recruitNum = MathUtils.random(numRecruits-1);
				Log.i("TownActivity","Recruit banter for # " + recruitNum);
				
				// recruitNum counts recruitable characters, which can go past the items the npc
				// list holds. A missing item means no bubble.
				if(npcListView.getListItem(recruitNum) == null) return;

				txt = library.getRandomBanterFromLibrary(
						npcListView.getListItem(
								recruitNum).getCharacter().stats, CharacterStats.activities.RECRUIT);

				// The anchor is 15% into the recruit's item and just below its top, with the tail
				// pointing down.
				pX = npcListView.getListItem(recruitNum).x + npcListView.getListItem(recruitNum).getWidth()*0.15f;
				pY = npcListView.getListItem(recruitNum).y - npcListView.getListItem(recruitNum).getHeight()*0.05f;
				tailType = CalloutWindow.tailTypes.BOTTOM;
			}
			else {
				txt = library.getRandomBanterFromLibrary(banterType[r]);
				pX = banterX[r];
				pY = banterY[r];
			}					
		}
			
		//Sometimes a building has a certain tail style already, other times we need to calculate it.				
		if(tailType == CalloutWindow.tailTypes.NONE) {

			//choose the tail side from which half of the play area the speaker is in
			if(pX > relativeWindowWidth*0.5f+(leftPanelTexture.getRegionWidth()*uiScale)) {
				tailType = CalloutWindow.tailTypes.RIGHT;
			}
			else {
				tailType = CalloutWindow.tailTypes.LEFT;
			}
		}
			
		Log.i("TownActivity","Random Banter : " + txt);
		
		if(!txt.equals(""))
			doSpeechBubble(pX, pY, txt, tailType);
	}
	
	/**
	 * Unlike the speech methods, tips are not blocked by the tutorial or by open dialogs. An empty
	 * txt is only logged.
	 */
	private void doTip(float pX, float pY, String txt)
	{
		Log.i("TownActivity","Tip: " + txt);
		
		if(!txt.equals(""))
		{
			//choose the tail side from which half of the play area the tip points at
			if(pX > relativeWindowWidth*0.5f+(leftPanelTexture.getRegionWidth()*uiScale)) {
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.RIGHT);
			}
			else {
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.LEFT);
			}
		}
	}
	
	/**
	 * Refusal speech for a character that cannot do an activity. The main player never speaks.
	 */
	private void doRejectSpeech(CharacterRenderer pc, CharacterStats.activities activity)
	{
		//if doing tutorial, no speech bubbles.
		if(library.doingTutorial) return;
		
		if(pc.isMainPlayer()) return;
		
		String txt = library.getRandomSayingFromLibrary(Saying.types.REFUSE, activity, pc.stats);
		float pX;
		float pY;
		
		if(!pc.isPlayerControlled()) {
			// character is not in the party yet
			if(library.getNPCs().getRecruitableCharacters().size() == 0) return;
			
			// Non-party characters always use the fixed hire line, anchored 30% across and halfway
			// down their npc list item.
			Log.i("TownActivity","Reject speech for non-party member " + pc.stats.getCharacterName());
			txt = "You're going to need to hire me first.";
			pX = npcListView.getCharacterListItem(pc).x
					+ npcListView.getCharacterListItem(pc).getWidth()*0.3f;
			pY = npcListView.getCharacterListItem(pc).y
					- npcListView.getCharacterListItem(pc).getHeight()*0.5f;
			doSpeechBubble(pX, pY, "You're going to need to hire me first.", CalloutWindow.tailTypes.RIGHT);
		}
		else {
			// position of the character among the visible list items
			int index = cListView.getCharacterIndex(pc) - cListView.getStartItem();
			
			if(cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL) {
				pX = cListView.getOriginX() + cListView.getCharacterListItem(pc).getWidth()*0.1f;
				Log.i("TownActivity",
						cListView.getCharacterListItem(pc).y + ", "
						+ cListView.getCharacterListItem(pc).getHeight() + ", " + cListView.getOriginY());
				// The index is relative to the first visible item, so a scrolled list places the
				// bubble at the visible row. For example, originY 600, item height 80 and index 2
				// give 600-160-40 = 400, the middle of the third visible row.
				pY = cListView.getOriginY() - index * cListView.getCharacterListItem(pc).getHeight()
						- cListView.getCharacterListItem(pc).getHeight()*0.5f;
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.RIGHT);
			}
			else {
				//panel oriented horizontally, put callout below the party member
				pX = cListView.getOriginX() + index * cListView.getCharacterListItem(pc).getWidth()
						+ CharacterListItem.ITEMWIDTH*0.25f;
				// This assumes the party row starts at originY. The bubble sits 90% of an item
				// height below it, with the tail on top.
				pY = cListView.getOriginY() - cListView.getCharacterListItem(pc).getHeight()*0.9f;
				doSpeechBubble(pX, pY, txt, CalloutWindow.tailTypes.TOP);
			}
		}
		
		Log.i("TownActivity","Reject (" + pX + "," + pY + "): " + txt);
	}
	
	private void doAcceptSpeech(ActivityListItem ac)
	{
		//if doing tutorial, no speech bubbles.
		if(library.doingTutorial) return;
		
		String txt = library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE, ac.activity,
				ac.getCharacter().stats);
		Log.i("TownActivity","Accept: " + txt);
		
		//offset the speech bubble relative to the item, based on where window is.
		float pX;
		CalloutWindow.tailTypes tailType;
		// Items in the left half get the bubble on their right (LEFT tail). Otherwise it goes on
		// their left. The bubble is vertically centred on the item.
		if(ac.getX() < relativeWindowWidth*0.5f) {
			pX = ac.getX() + ac.getWidth();
			tailType = CalloutWindow.tailTypes.LEFT;
		}
		else {
			pX = ac.getX();
			tailType = CalloutWindow.tailTypes.RIGHT;
		}
		
		doSpeechBubble(pX, ac.getY() + ac.getHeight() * 0.5f, txt, tailType);
	}
}
