package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Each building's setup method fills the textures, buttons, activity items and banter positions
 * that its draw method reads, so setup must run first.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	//UI elements
	private float originalUIScale;
	private String toolTip;
	final Color fullColor = new Color(1,1,1,1);

	private Sprite btnBack;
	private float btnBackY,btnRoomsX, btnRoomsY;
	private Boolean btnBackVisible,btnBackEnabled,btnRoomsEnabled,btnRoomsVisible,btnProceedVisible, btnProceedEnabled;

    CharacterListView npcListView;
    private TutorialObject.actionsRequired tutorialActionTaken, tutorialWaitingForAction;       //flag to indicate what was done

    SpriteBatch batch;

    private TextureRegion bottomPanelTexture,topPanelTexture,leftPanelTexture;
    private TextureRegion foreTexture,foreTexture1,foreTexture2,backTexture,headTexture,headBlinkTexture;      //main images for different buildings
    private float foreTextureRatio,foreTextureRatio1,foreTextureRatio2,headTextureRatio;
    private float aliScale;
	private float screenAspectRatio, screenAspectRatioRev,modifiedScreenAspectRatioRev;
	private float uiScale;
	private float myWindowHeight;
    float relativeWindowHeight,relativeWindowWidth;
    private float gap;
    Boolean usingWideRightPanel;
    int numAlis;
    Boolean blink;

    //Building Banter
    Boolean buildingSetUp;
    CalloutWindow.tailTypes buildingSpeechTail;
    int numBanter,numClosed,numPromote;
	int totalCost;
	Boolean canMain, canSkill, noCharacter;

    CharacterList characters;

	Library library;

	CharacterStats.activities[] banterType;
    float banterX[],banterY[],closedX[],closedY[];
    float promoteX[],promoteY[];

    ActivityListItem[] ali;

//==========================================
//SETUP DATA
//==========================================

	private void setupGate() {
        hideAllBuildingButtons();

        btnProceedVisible = true;
		btnBackVisible = true;
		btnBackEnabled = true;
		Boolean multipleSelected = false;

		totalCost = 0;
		toolTip = "Select those to go through the gate. The first person is free. "+library.getCost(Library.purchaseItems.GATE_TICKET)+" coins each after that.";

		backTexture = library.getTownTR("earth_gate");

		foreTexture = library.getTownTR("guard2");
		if (null != foreTexture) foreTextureRatio = (float)foreTexture.getRegionWidth() / (float)foreTexture.getRegionHeight();

		foreTexture1 = library.getTownTR("guard");
		if (null != foreTexture1) foreTextureRatio1 = (float)foreTexture1.getRegionWidth() / (float)foreTexture1.getRegionHeight();

		Log.i("TownActivity","ftr="+foreTextureRatio+" guardW="+foreTexture.getRegionWidth()+" guardH="+foreTexture.getRegionHeight());

		//Give every character heading for the gate without a position the next free gate position
		Log.i("TownActivity","Assigning characters to Gate positions");
		for (int i=0;i< characters.getPlayers().size();i++) {
			CharacterRenderer curPlayer = (CharacterRenderer) characters.getPlayers().get(i);
			if (CharacterStats.activities.GATE == curPlayer.stats.getCurrentActivity()) {
				Log.i("TownActivity",curPlayer.stats.getCharacterName() +" is doing the Gate #"+curPlayer.stats.getActivityPosition());
				// A position of 0 means no gate slot has been given yet. Characters that already
				// have a slot keep it.
				if (0 == curPlayer.stats.getActivityPosition()) {
					int p = characters.getNextGatePosition();
					Log.i("TownActivity", "Setting " + curPlayer.stats.getCharacterName() + " to gate position " + p);
					curPlayer.stats.setCurrentActivity(CharacterStats.activities.GATE, p);

				}
			}
		}
		ali[0] = new ActivityListItem(library, CharacterStats.activities.GATE,aliScale,0,false,CharacterStats.classTypes.NONE,multipleSelected,0, ActivityListItem.trainingTypes.NONE,"join the expedition",library.activeEvents,false);
		// Gate positions are 1-based, so item i shows the character at position i+1.
		ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity,1));

		ali[1] = new ActivityListItem(library,CharacterStats.activities.GATE,aliScale,library.getCost(Library.purchaseItems.GATE_TICKET),false,CharacterStats.classTypes.NONE,multipleSelected,0, ActivityListItem.trainingTypes.NONE,"join the expedition",library.activeEvents,false);
		ali[1].setCharacter(characters.getCharacterDoingActivity(ali[1].activity,1+1));

		ali[2] = new ActivityListItem(library,CharacterStats.activities.GATE,aliScale,library.getCost(Library.purchaseItems.GATE_TICKET),false,CharacterStats.classTypes.NONE,multipleSelected,0, ActivityListItem.trainingTypes.NONE,"join the expedition",library.activeEvents,false);
		ali[2].setCharacter(characters.getCharacterDoingActivity(ali[2].activity,2+1));

		ali[3] = new ActivityListItem(library,CharacterStats.activities.GATE,aliScale,library.getCost(Library.purchaseItems.GATE_TICKET),false,CharacterStats.classTypes.NONE,multipleSelected,0, ActivityListItem.trainingTypes.NONE,"join the expedition",library.activeEvents,false);
		ali[3].setCharacter(characters.getCharacterDoingActivity(ali[3].activity,3+1));
		numAlis = 4;

		//=================
		//Calculate cost of proceeding through the gate
        int qty = 0;
		for (int i=0;i<numAlis;i++){
            if (null != characters.getCharacterDoingActivity(ali[i].activity,i+1)) {
				qty++;
				//first one is free
				if (0 != i) totalCost += library.getCost(Library.purchaseItems.GATE_TICKET);
			}
		}

		// Proceeding needs at least one character and no more cost than the money held. A cost
		// equal to the money is still allowed.
		if (totalCost > library.money || 0 == qty) btnProceedEnabled = false;
		else btnProceedEnabled = true;

		numBanter=2;
		banterType[0]= CharacterStats.activities.GATE;
		banterType[1]= CharacterStats.activities.GATE;
        banterX[0] = relativeWindowWidth *0.60f;
        // The first guard's line sits mid-height at 60% of the width. The second sits at the left
        // guard.
        banterY[0] = 0.5f*relativeWindowHeight;
		banterX[1] = 0.20f*(modifiedScreenAspectRatioRev*relativeWindowHeight);
		banterY[1] = 0.46f*relativeWindowHeight;

		if (library.doingTutorial) {
            if (TutorialObject.actionsRequired.enterGate == tutorialWaitingForAction) {
				tutorialActionTaken = tutorialWaitingForAction;
			}
        }

		//common to all buildings
        buildingSetUp = true;

    }

	private void drawGate() {
		batch.setColor(fullColor);
		batch.begin();

		// The bottom panel's top 5 pixels are overlapped, so the scene starts that much lower.
		int bottomHeight = (int)((int)(bottomPanelTexture.getRegionHeight()-5)*uiScale);
		int drawWidth,drawHeight,backWidth;
        drawWidth = (int)(relativeWindowHeight * modifiedScreenAspectRatioRev + (10f * uiScale));
		if (!usingWideRightPanel) drawWidth = (int)(relativeWindowWidth + (20f * uiScale));

		drawHeight = (int)(relativeWindowHeight + (10f * uiScale));
		// The scene is never shorter than the window minus the visible part of the bottom panel.
		if (drawHeight < (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale))
			drawHeight = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale);
		//only the background is widened on desktop, the guards keep their placement
		backWidth = drawWidth;
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			// On desktop the scene fills exactly from the bottom panel to the top of the window.
			drawHeight = (int)myWindowHeight - bottomHeight;
			// Only the background gets the wider width. The guards are still placed from
			// drawWidth.
			if (drawWidth < (int)(relativeWindowWidth + (20f * uiScale))) backWidth = (int)(relativeWindowWidth + (20f * uiScale));
		}
		batch.draw(backTexture,0,bottomHeight, backWidth,drawHeight);
		batch.draw(foreTexture,drawWidth * 0.05f,relativeWindowHeight*0.15f,relativeWindowHeight*0.6f*foreTextureRatio,relativeWindowHeight*0.6f);
		batch.draw(foreTexture1,drawWidth * 0.4f,0,relativeWindowHeight*0.7f*foreTextureRatio1,relativeWindowHeight*0.7f);

        int startY = (int)(myWindowHeight - (topPanelTexture.getRegionHeight() * originalUIScale) - ali[0].getHeight());
		// Every item is placed using ali[0]'s width and height, so all items are expected to be
		// the same size.
		for (int i=0;i<numAlis;i++) ali[i].draw(batch,(relativeWindowWidth-ali[0].getWidth()),startY-(gap*0.5f+ali[0].getHeight())*i);


		// The batch is only ended if it is still drawing, which avoids ending it twice.
		if (batch.isDrawing()) batch.end();

		// The flag lives in library, so the hint is shown once rather than on every draw.
		if (!library.gaveMessageAboutGateSlot) {
			showMessageAcknowlege("Drag your character to the FREE Gate slot, then tap on PROCEED.",0.80f,0.85f, CalloutWindow.tailTypes.RIGHT);
			library.gaveMessageAboutGateSlot = true;
		}

	}
	private void setupTavern() {
		for (Event e:library.activeEvents) Log.i("TownActivity","setupTavern(): Event="+e.name+" $="+e.priceModifier);

        buildingSpeechTail = CalloutWindow.tailTypes.LEFT;

		int bottomHeight = (int)((int)(bottomPanelTexture.getRegionHeight()-5)*uiScale);
		int drawWidth,drawHeight;
		drawWidth = (int)(relativeWindowHeight * modifiedScreenAspectRatioRev + (10f * uiScale));
		if (!usingWideRightPanel) drawWidth = (int)(relativeWindowWidth + (20f * uiScale));

		drawHeight = (int)(relativeWindowHeight + (10f * uiScale));
		if (drawHeight < (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale))
			drawHeight = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale);
		// These sizes repeat drawTavern's so that the banter lines up with the bartender as drawn
		// on desktop.
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			drawHeight = (int)myWindowHeight - bottomHeight;
		}

		totalCost = 0;
		hideAllBuildingButtons();
		btnRoomsVisible = true;
		btnRoomsEnabled = true;
		btnBackVisible = true;
		btnBackEnabled = true;

		// The rooms button is stacked above the back button with a 15 unit gap, scaled by uiScale.
		btnRoomsY = btnBackY + btnBack.getHeight() + 15*uiScale;
		// The rooms button sits just right of the left panel, less the same 5 pixel overlap.
		btnRoomsX = (int)(((int)leftPanelTexture.getRegionWidth()-5) * uiScale);
		toolTip = "Welcome to the Drunken Rooster. ";

		backTexture = library.getTownTR("bar_back");

		foreTexture = library.getTownTR("bar_front");
		if (null != foreTexture) foreTextureRatio = (float)foreTexture.getRegionWidth() / (float)foreTexture.getRegionHeight();

		foreTexture1 = library.getTownTR("bartender_torso");
        if (null != foreTexture1) foreTextureRatio1 = (float)foreTexture1.getRegionWidth() / (float)foreTexture1.getRegionHeight();

        foreTexture2 = library.getTownTR("bartender_arms");
        if (null != foreTexture2) foreTextureRatio2 = (float)foreTexture2.getRegionWidth() / (float)foreTexture2.getRegionHeight();

		headTexture = library.getTownTR("bartender_head");
        if (null != headTexture) headTextureRatio = (float)headTexture.getRegionWidth() / (float)headTexture.getRegionHeight();

        headBlinkTexture = library.getTownTR("bartender_head_blink");

        //Setup Banter
        setupBuildingBanter(CharacterStats.activities.DRINKING, CharacterStats.activities.NONE,CharacterStats.activities.RECRUIT,
                CharacterStats.activities.TAVERN, CharacterStats.activities.RECRUIT_TAVERN,false);

        if (noCharacter) {
			// These textures are cleared so that drawTavern's null checks skip the bartender. The
			// bar front and the background are still drawn.
			foreTexture1 = null;
			foreTexture2 = null;
			headTexture = null;
			headBlinkTexture = null;
			// This replaces the welcome text rather than adding to it.
			toolTip = "The Barkeep isn't in but you can still get a room upstairs. ";
		}
		else {
			if (canMain) toolTip += "Plenty of ale to be had. ";
			else toolTip += "Sorry, no ale currently. ";
			toolTip += "Cheap lodging upstairs.";
		}
		// The NPC list is shown only when recruiting is possible and the list exists.
		if (canSkill && null != npcListView) npcListView.visible = true;

		// The last argument disables the item: drinking when canMain is false, hiring when
		// canSkill is false.
		ali[0] = new ActivityListItem(library,CharacterStats.activities.DRINKING,aliScale,library.getCost(Library.purchaseItems.DRINKING),true,CharacterStats.classTypes.NONE,false,0, ActivityListItem.trainingTypes.NONE,"drink",library.activeEvents,!canMain);
		ali[0].setCharacter(characters.getCharacterDoingActivity(ali[0].activity));

		ali[1] = new ActivityListItem(library,CharacterStats.activities.FEED_NORMAL,aliScale,library.getCost(Library.purchaseItems.FEED_NORMAL),false,CharacterStats.classTypes.NONE,false,0, ActivityListItem.trainingTypes.NONE,"eat a meal",library.activeEvents,false);
		ali[2] = new ActivityListItem(library,CharacterStats.activities.RECRUIT,aliScale,library.getCost(Library.purchaseItems.RECRUIT),true,CharacterStats.classTypes.NONE,true,0, ActivityListItem.trainingTypes.NONE,"hire them",library.activeEvents,!canSkill);
		ali[3] = new ActivityListItem(library,CharacterStats.activities.DISMISS,aliScale,library.getCost(Library.purchaseItems.DISMISS),true,CharacterStats.classTypes.NONE,false,0, ActivityListItem.trainingTypes.NONE,"dismiss them from your party",library.activeEvents,false);
		numAlis = 4;

		//For each line, set the screen position
		for (int i = 0; i< numBanter; i++) {
			banterX[i] = 0.33f*(modifiedScreenAspectRatioRev*drawHeight);
            // The banter sits at the top of the torso (0.25 + 0.35 of drawHeight) plus half a head
            // height (0.11). With bottomHeight 100 and drawHeight 1000, that is 100 + 250 + 350 +
            // 110 = 810.
            banterY[i] = (int)(bottomHeight+(0.25f*drawHeight)+(0.35f*drawHeight)+(0.22f*drawHeight * 0.5f));
            // On screens with an aspect ratio of 0.52 or less, the banter is lowered by three
            // quarters of the bottom panel height.
            if (0.52f >= screenAspectRatio) banterY[i] -= (int)((bottomPanelTexture.getRegionHeight()-5) * 0.75f * uiScale);
        }

		for (int i = 0; i< numClosed; i++) {
			closedX[i] = 0.33f*(relativeWindowHeight*modifiedScreenAspectRatioRev);
            closedY[i] = (int)(bottomHeight+(0.25f*drawHeight)+(0.35f*drawHeight)+(0.22f*drawHeight * 0.5f));
        }

		for (int i = 0; i< numPromote; i++) {
			promoteX[i] = (relativeWindowHeight*modifiedScreenAspectRatioRev)*0.33f;
            promoteY[i] = (int)(bottomHeight+(0.25f*drawHeight)+(0.35f*drawHeight)+(0.22f*drawHeight * 0.5f));
        }


		if (library.doingTutorial) {
            if (TutorialObject.actionsRequired.enterTavern == tutorialWaitingForAction) {
				tutorialActionTaken = tutorialWaitingForAction;
			}
        }

		//common to all buildings
        buildingSetUp = true;
    }
	private void drawTavern() {
		batch.setColor(fullColor);
		batch.begin();

		int bottomHeight = (int)((int)(bottomPanelTexture.getRegionHeight()-5)*uiScale);
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID && (screenAspectRatio <= 0.52)) {
            // On narrow Android screens the scene starts lower. The product is truncated back to
            // an int, so 95 becomes 47. setupTavern does not halve it, so its banter positions use
            // the full height.
            bottomHeight *= 0.50f;
        }
		int drawWidth,drawHeight,bodyWidth;
		drawWidth = (int)(relativeWindowHeight * modifiedScreenAspectRatioRev + (10f * uiScale));
		if (!usingWideRightPanel) drawWidth = (int)(relativeWindowWidth + (20f * uiScale));

		drawHeight = (int)(relativeWindowHeight + (10f * uiScale));
		if (drawHeight < (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale))
			drawHeight = (int) (myWindowHeight - (bottomPanelTexture.getRegionHeight()-5) * uiScale);
		//width used to place the bar front and the bartender
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			drawHeight = (int)myWindowHeight - bottomHeight;
			// On desktop the bar front and the bartender keep a width tied to the height, while
			// only the background is stretched to fill the panel.
			bodyWidth = (int)(drawHeight*screenAspectRatioRev + (10f * uiScale));
			if (drawWidth < (int)(relativeWindowWidth + (20f * uiScale))) drawWidth = (int)(relativeWindowWidth + (20f * uiScale));
		} else {
			bodyWidth = drawWidth;
		}
		batch.draw(backTexture,0,bottomHeight+0, drawWidth,drawHeight);
		//=== Body positioning ===
		//Torso
		float torsoWidth = drawHeight*0.35f*foreTextureRatio1;
		// Torso, arms and head are all centred on the same point, a quarter of bodyWidth from the
		// left.
		float torsoX = (bodyWidth*0.25f) - (torsoWidth * 0.5f);
		float torsoH = drawHeight*0.35f;
		float torsoY = bottomHeight + (drawHeight*0.25f);
		if (null != foreTexture1) batch.draw(foreTexture1,torsoX,torsoY, torsoWidth, torsoH);
		// The bar front is drawn after the torso and before the arms, so it hides the lower torso
		// while the arms stay on top of the counter. Changing this order changes what overlaps.
		if (null != foreTexture) batch.draw(foreTexture,0,bottomHeight, bodyWidth,drawHeight);
		//Arms
		float armsWidth = drawHeight*0.35f*foreTextureRatio2;
		float armsX = (bodyWidth*0.25f) - (armsWidth * 0.5f);
		float armsH = drawHeight*0.35f;
		float armsY = bottomHeight + (drawHeight*0.29f);
		if (null != foreTexture2) batch.draw(foreTexture2,armsX,armsY, armsWidth, armsH);
		//Head
		float headWidth = drawHeight*0.22f*headTextureRatio;
		float headX = (bodyWidth*0.25f) - (headWidth * 0.5f);
		float headH = drawHeight*0.22f;
		// The head overlaps the top of the torso by a quarter of its own height.
		float headY = torsoY + torsoH - (headH*0.25f);

		// Blinking needs both head textures. With only the plain head it is always drawn
		// open-eyed, and with none the head is skipped.
		if (null != headTexture && null != headBlinkTexture) {
			if (!blink)
				batch.draw(headTexture, headX, headY, headWidth, headH);
			else
				batch.draw(headBlinkTexture, headX, headY, headWidth, headH);
		} else {
			if (null != headTexture) batch.draw(headTexture,headX,headY, headWidth, headH);
		}

		//Draw drink and recruit buttons on right
		int startY = (int)(myWindowHeight - (topPanelTexture.getRegionHeight() * originalUIScale) - ali[0].getHeight());
		ali[0].draw(batch,relativeWindowWidth-ali[0].getWidth(),startY);
		// Only ali[1] is drawn here, below ali[0], one step of half a gap plus an item height
		// further down.
		for (int i=1;i<2;i++) ali[i].draw(batch,(relativeWindowWidth-ali[0].getWidth()),startY-(gap*0.5f+ali[0].getHeight())*i);

		int startY2 = (int)(bottomPanelTexture.getRegionHeight() * uiScale);
		// From ali[2] on, the items stack upward from the top of the bottom panel instead of down
		// from the top panel.
		for (int i=2;i<numAlis;i++) ali[i].draw(batch,(relativeWindowWidth-ali[0].getWidth()),startY2+(gap*0.5f+ali[0].getHeight())*(i-2));


		if (batch.isDrawing()) batch.end();
	}

}
