package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	private SpriteBatch batch;

	private TextureRegion emptyBarTexture;
	public enum confirmTypes { NOTHING, RETURN_TO_TOWN, DISPLAY_MESSAGE, DISPLAY_FATAL_ERROR, DELETE_SAVE_FILE, SAVE_BEFORE_EXIT, RESTORE_FROM_BACKUP, QUIT_TUTORIAL, GENERATE_NEW_WORLD, NOTIFIED_GATE_ENABLED, EXIT_DEMO, MAIN_MENU };
	private confirmTypes confirmType;
	private float keyButtonSize = 24;
	private String questTooltip = "";
	private Sprite btnNormalZoom, btnMenu, btnQuest, btnPlacemarker;

	private float uiScale;
	public OrthographicCamera camera;
	private OrthographicCamera cameraHUD;

	private float hudWidth, hudHeight;
	private Boolean mapMode;

	private TextureRegion topPanelTexture, topRightCornerPanelTexture,
		leftPanelTexture, rightPanelTexture,
		bottomLeftCornerPanelTexture, bottomRightCornerPanelTexture,
		clockPanelTexture, orderPanelFrameTexture;

	private TextureRegion btnZoomPlusKeyIconTexture,btnZoomMinusKeyIconTexture;
	private TextureRegion btnReturnTx, btnReturnDisabledTx, btnQuestTx;

	private TextureRegion screenZoomSliderBack,screenZoomSliderKnob;

	private Sprite btnReturn, btnCamp, btnScreenZoomSlider;
	private TextureRegion hourTexture[],dayTexture[];
	Boolean usingTooltip;

	Boolean createdZoomSliderTooltips;
	Boolean createdClockTooltips;

	Boolean showKeyboardShortcuts;
	float hudButtonTop,hudButtonSize,hudButtonGap;
	private float btnReturnX,btnQuestX;

	private RadarDrawer radar;

	private ConfirmDialog confirmDialog;
	ConfirmDialog.fontSizes confirmSize,confirmSizeSmall;

	private CalloutWindow tipWindow;

	TooltipItemList tooltipList;

	private Boolean waitForConfirm,triggerSave;
	private float lastAutoSaveTime;

	private int day,dayMinutes;
	Boolean didThreeHourAlert;

	private Boolean btnReturnEnabled, btnQuestEnabled;

	private CharacterList characters;

	private CharacterRenderer playerCharacter;

	Library library;

	public void updateZoomSlider () {
		if (usingTooltip == true && !createdZoomSliderTooltips) {
			tooltipList.clear(TooltipItem.types.ZOOM_SLIDER);
		}
		float menuButtonHeight = btnMenu.getRegionHeight();
		float bottomEdge  = -(hudHeight * 0.5f) + bottomRightCornerPanelTexture.getRegionHeight() * uiScale;
		float topEdge = hudHeight * 0.5f - 30 * uiScale - orderPanelFrameTexture.getRegionHeight() * uiScale;
		float sliderBottom = -(hudHeight * 0.5f) + bottomLeftCornerPanelTexture.getRegionHeight() * uiScale;

		// the slider fills the middle 80% of the space between the panels
		float sliderRange = topEdge - sliderBottom;
		float sliderHeight = sliderRange * .8f;
		float sliderWidth = 60 * uiScale;

		// Half alpha applies only to the slider background. The colour is reset to opaque before
		// the knob is drawn.
		batch.setColor(1, 1, 1, 0.5f);
		// Offsetting by 10% of the range centres the 80% slider. A range of 500 gives a height of
		// 400 starting 50 above the bottom.
		float yPos = sliderBottom + sliderRange * 0.1f;
		float xPos = -(hudWidth*0.5f) + leftPanelTexture.getRegionWidth() * uiScale*2;

		btnScreenZoomSlider.setSize(sliderWidth, sliderHeight);
		btnScreenZoomSlider.setPosition(xPos,yPos);
		// This draws without calling begin, so the caller must already have begun the batch, as
		// SpriteBatch requires.
		batch.draw(screenZoomSliderBack,-(hudWidth*0.5f) + leftPanelTexture.getRegionWidth() * uiScale*2, yPos,sliderWidth,sliderHeight);

		// The created flag is still set in map mode, so the slider tooltip is only added if the
		// first call after a reset happens outside map mode.
		if (usingTooltip == true && !createdZoomSliderTooltips && !mapMode) {
			tooltipList.add(TooltipItem.types.ZOOM_SLIDER, "Use this to adjust the zoom level of the world. ", btnScreenZoomSlider.getX(), btnScreenZoomSlider.getY(), btnScreenZoomSlider.getX() + btnScreenZoomSlider.getRegionWidth() * uiScale, btnScreenZoomSlider.getY() + sliderHeight);
		}

		batch.setColor(1, 1, 1, 1);
		float knobYPos = -0;
		if (mapMode) {
			// Maps a map scale of 1..5.5 onto 0..1 without inverting it. A scale of 3.25 gives
			// 0.5, which puts the knob halfway up.
			float mapZoomAvg = ((radar.getMapScale()-1) / (3f + 1.5f));
			mapZoomAvg = MathUtils.clamp(mapZoomAvg,0,1);
			knobYPos = (sliderHeight-screenZoomSliderKnob.getRegionHeight()) * (mapZoomAvg);
		} else {
			// Maps camera zoom 0.14..6 onto 0..1 and inverts it, so the most zoomed-in view puts
			// the knob at the top. A zoom of 3.07 gives 0.5, which puts the knob in the middle of
			// the travel.
			float zoomAvg = ((camera.zoom - 0.14f) / (6-0.14f));
			zoomAvg = MathUtils.clamp(zoomAvg,0,1);
			knobYPos = (sliderHeight-screenZoomSliderKnob.getRegionHeight()) * (1 - (zoomAvg));
		}
		float knobPositionXScale = 1.5f;
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID)
			knobPositionXScale = 3f;

		batch.draw(screenZoomSliderKnob,-(hudWidth*0.5f) + (leftPanelTexture.getRegionWidth()) * uiScale*1.75f, yPos+knobYPos,screenZoomSliderKnob.getRegionWidth()*knobPositionXScale,screenZoomSliderKnob.getRegionHeight()*knobPositionXScale);

		float zoomBtnX = -(hudWidth*0.5f) + 4*uiScale;
		float zoomBtnY = yPos;
		// zoom out btn
		if (showKeyboardShortcuts) {
			batch.draw(btnZoomMinusKeyIconTexture, zoomBtnX, zoomBtnY, keyButtonSize, keyButtonSize);
		}
		// The minus key sits at the bottom and the plus key at the top, which matches the knob
		// rising as the view zooms in.
		zoomBtnY = yPos + sliderHeight-keyButtonSize;
			// zoom in btn
		if (showKeyboardShortcuts) {
			batch.draw(btnZoomPlusKeyIconTexture, zoomBtnX, zoomBtnY, keyButtonSize, keyButtonSize);
		}

		// Tooltips are cleared and rebuilt only on the first call after this flag is reset. Later
		// frames keep the same bounds even if the layout changes.
		createdZoomSliderTooltips = true;
	}

	public void assignRandomMovementCycles () {
		// assign random movement cycles to the enemies
		// this way they might walk at a different pace to keep things more random
		int currentCycle = 0;
		for (int i=0;i<characters.getEnemies(characters.getMainPlayer()).size();i++) {
			((CharacterRenderer) characters.getEnemies(characters.getMainPlayer()).get(i)).movementCycle = currentCycle;
			// Cycles repeat 0..5, so the seventh enemy gets 0 again.
			currentCycle += 1;
			if (currentCycle > 5)
				currentCycle = 0;
		}
	}

	public void updateClock () {
		if (usingTooltip == true && !createdClockTooltips) {
			tooltipList.clear(TooltipItem.types.CLOCK);
		}

		// Unlike the slider, the clock opens and closes the batch itself, so it must not be called
		// while the batch is already drawing.
		batch.begin();

		if (!didThreeHourAlert && !library.noTimeLimit) {
			// official 3 hour left warning
			if (library.overrideTimeLimit != -1) {
				// Counts total minutes across days, with 1440 minutes per day. Day 1 at minute 300
				// gives 1740.
				int totalElapsedMinutes = (day * 1440) + dayMinutes;

				// Fires 180 minutes before the override limit. With overrideDayTime 0 and a limit
				// of 600, the alarm sounds once 420 minutes have passed.
				if (totalElapsedMinutes-library.overrideDayTime >= library.overrideTimeLimit-180) {
					// Setting the flag first makes the alarm and log entry happen only once per
					// expedition.
					didThreeHourAlert = true;
					library.playSound("alarm");
					addToHistoryLog("Three hours left to explore before the Gate will bring you back automatically.");
				}
			} else {
				// 1260 minutes is 21:00, three hours before the day rolls over at 1440.
				if (day > 2 && dayMinutes > 1260) {
					didThreeHourAlert = true;
					library.playSound("alarm");
					addToHistoryLog("Three hours left to explore before the Gate will bring you back automatically.");
				}
			}
		}

		String clockTooltipText = "This shows the general time of day as well as which day of the expedition it is. ";
		if (!library.noTimeLimit) {
			if (library.overrideTimeLimit != -1) {
				clockTooltipText += "The Gate will automatically return you to town when your time limit is up. ";
				int totalElapsedMinutes = (day * 1440) + dayMinutes;
				// This check runs on every call while the limit is exceeded, not only once.
				if (totalElapsedMinutes-library.overrideDayTime >= library.overrideTimeLimit)
					forceAllToExit();
			} else {
				clockTooltipText += "The Gate will automatically return you to town at the end of day three. ";
				if (day >= 3 && !library.noTimeLimit)
					forceAllToExit();
			}
		}

		int hr = dayMinutes/60;

		// Only one wrap is applied, so dayMinutes must stay below 2880 to keep hr within 0..23 for
		// hourTexture. For example, 1500 minutes gives 25, which becomes 1.
		if (hr > 23)
			hr = hr - 24;

		// black panel with clock bg and day #
		float clockCenterX = (int)(((hudWidth*0.5f) - topRightCornerPanelTexture.getRegionWidth() * uiScale) - ((clockPanelTexture.getRegionWidth() + btnReturn.getRegionWidth())*uiScale) - 80*uiScale);
		float clockX = clockCenterX;
		float tooltipX = clockX+66*uiScale;
		float tooltipY = (hudHeight*0.5f) - hourTexture[hr].getRegionHeight() * uiScale - uiScale*4;
		float tooltipWidth = hourTexture[hr].getRegionWidth() * uiScale;
		float tooltipHeight = hourTexture[hr].getRegionHeight() * uiScale;

		batch.draw(hourTexture[hr],clockX+66*uiScale,(hudHeight*0.5f) - hourTexture[hr].getRegionHeight() * uiScale - uiScale*4,hourTexture[hr].getRegionWidth() * uiScale,hourTexture[hr].getRegionHeight() * uiScale);
		if (usingTooltip == true && !createdClockTooltips) {
			tooltipList.add(TooltipItem.types.GENERAL_UI, clockTooltipText, tooltipX,tooltipY,tooltipX + tooltipWidth, tooltipY + tooltipHeight);
		}

		batch.draw(clockPanelTexture,clockCenterX,(hudHeight*0.5f) - clockPanelTexture.getRegionHeight() * uiScale,clockPanelTexture.getRegionWidth() * uiScale,clockPanelTexture.getRegionHeight() * uiScale);
		int renderDay = day;
		// Caps the index at 2, so every day from the third on shows the third day image.
		if (renderDay > 2)
			renderDay = 2;
		clockX += hourTexture[hr].getRegionWidth() * uiScale + 55*uiScale;
		float dayClockX = clockX;
		float dayClockY = (hudHeight*0.5f) - (clockPanelTexture.getRegionHeight()-dayTexture[renderDay].getRegionHeight())*uiScale*0.5f - dayTexture[renderDay].getRegionHeight() * uiScale;
		batch.draw(dayTexture[renderDay],dayClockX,dayClockY,dayTexture[renderDay].getRegionWidth() * uiScale,dayTexture[renderDay].getRegionHeight() * uiScale);
		if (usingTooltip == true && !createdClockTooltips) {
			tooltipList.add(TooltipItem.types.CLOCK, clockTooltipText, dayClockX,dayClockY,dayClockX + dayTexture[renderDay].getRegionWidth() * uiScale, (dayClockY + dayTexture[renderDay].getRegionHeight()* uiScale));
		}


		if (btnReturnEnabled)
			btnReturn.setRegion(btnReturnTx);
		else
			btnReturn.setRegion(btnReturnDisabledTx);
		btnReturn.setPosition(btnReturnX,(hudHeight*0.5f) - btnReturn.getRegionHeight() * uiScale*1.5f - (topPanelTexture.getRegionHeight()*uiScale - btnReturn.getRegionHeight() * uiScale * 1.5f) * 0.25f);
		btnReturn.draw(batch);
		String returnButtonTooltip = "";
		if (library.crystalNotAllowed) {
			if (library.mapParamExitIsGate)
				returnButtonTooltip = "Normally you could use a crystal to return to town, but there is some sort of force currently that is preventing them from working. ";
			else
				returnButtonTooltip = "Crystals aren't going to work since you didn't arrive via a Gate. ";
		} else
			returnButtonTooltip = "If you have a crystal in your party clicking here will immediately return your entire party to town, even during combat. One crystal is consumed during the process. This can be a life preserver if things go sideways or you can't make it back to the Gate. ";
		if (usingTooltip == true && !createdClockTooltips) {
			tooltipList.add(TooltipItem.types.CLOCK, returnButtonTooltip, btnReturn.getX(),btnReturn.getY(),btnReturn.getX() + btnReturn.getRegionWidth() * uiScale, (btnReturn.getY() + btnReturn.getRegionHeight()* uiScale));
		}

		if (btnQuestEnabled) {
			btnQuest.setRegion(btnQuestTx);
			// The quest button uses btnReturn's height for placement and its tooltip bounds, so
			// both buttons are expected to share a size.
			btnQuest.setPosition(btnQuestX,(hudHeight * 0.5f) - btnReturn.getRegionHeight() * uiScale*1.5f - (topPanelTexture.getRegionHeight()*uiScale - btnReturn.getRegionHeight() * uiScale * 1.5f) * 0.25f);
			btnQuest.draw(batch);
			if (usingTooltip == true && !createdClockTooltips) {
				tooltipList.add(TooltipItem.types.CLOCK, questTooltip, btnQuest.getX(),btnQuest.getY(),btnQuest.getX() + btnReturn.getRegionWidth() * uiScale, (btnQuest.getY() + btnReturn.getRegionHeight()* uiScale));
			}
		}
		batch.end();

		createdClockTooltips = true;
	}

	public void showConfirmDialog (String txt, ConfirmDialog.widthTypes widthType, confirmTypes typeConfirm, Boolean isWrapped) {
		// The four-argument form always uses the normal font size.
		showConfirmDialog(txt,widthType,typeConfirm,isWrapped,false);
	}
	public void showConfirmDialog (String txt, ConfirmDialog.widthTypes widthType, confirmTypes typeConfirm, Boolean isWrapped, Boolean smallFont) {
		// The call is ignored entirely while no dialog exists. In that case waitForConfirm and
		// confirmType stay unchanged.
		if (confirmDialog == null)
			return;
		// determine this by smallFont setting
		if (smallFont)
			confirmDialog.setFontSize(confirmSizeSmall);
		else
			confirmDialog.setFontSize(confirmSize);

		if (isWrapped)
			confirmDialog.setText(txt,widthType,true);
		else
			confirmDialog.setText(txt,widthType);
		confirmDialog.center();
		confirmDialog.show();
		library.playSound("close");
		// confirmType records which action the pending answer belongs to. It is overwritten by
		// every new dialog.
		waitForConfirm = true;
		confirmType = typeConfirm;
	}

	public void triggerSave () {
		triggerSave = true;
		lastAutoSaveTime = 1.5f;
	}

	public void showMessage(String text) {
		Boolean dummy = false;
		// Passing wrap false selects the unwrapped branch, which centres the window at 0,0 with no
		// tail. The zero fractions are never used there.
		showMessage(text, dummy,dummy,dummy,0,0);
	}
	public void showMessage(String text, Boolean wrap, Boolean enableAlertSound, Boolean showTail, String positionStr) {
		// AUTO is only the default here. STAMINA, MOVEMENTORDER, ABILITY and CAMP replace it with
		// a fixed tail side even when showTail is false.
		if (showTail)
			tipWindow.setTailType(CalloutWindow.tailTypes.AUTO);

		float xPos = 0;
		float yPos = 0;

		// positionStr must not be null. An unmatched name leaves the window at the HUD origin.
		if (positionStr.equals("CRYSTAL")) {
			xPos = (int)(((hudWidth*0.5f) - topRightCornerPanelTexture.getRegionWidth() * uiScale) - (clockPanelTexture.getRegionWidth()*uiScale) - 40*uiScale - btnReturn.getRegionWidth()*uiScale);
			yPos = (hudHeight * 0.5f) - btnReturn.getRegionHeight() * uiScale*1.5f - (topPanelTexture.getRegionHeight()*uiScale - btnReturn.getRegionHeight() * uiScale * 1.5f) * 0.25f;
		} else if (positionStr.equals("QUEST")) {
			xPos = (int)(((hudWidth*0.5f) - topRightCornerPanelTexture.getRegionWidth() * uiScale) - (clockPanelTexture.getRegionWidth()*uiScale) - 65*uiScale - btnReturn.getRegionWidth()*uiScale - btnQuest.getRegionWidth()*uiScale);
			yPos = (hudHeight * 0.5f) - btnQuest.getRegionHeight() * uiScale*1.5f - (topPanelTexture.getRegionHeight()*uiScale - btnQuest.getRegionHeight() * uiScale * 1.5f) * 0.25f;
		} else if (positionStr.equals("ZOOM")) {
			xPos = (hudWidth*0.5f) - (520)*uiScale;
			yPos = (hudHeight * 0.5f) - btnNormalZoom.getRegionHeight() * uiScale*2f - (topPanelTexture.getRegionHeight()*uiScale - btnNormalZoom.getRegionHeight() * uiScale * 2f) * 0.5f;
		} else if (positionStr.equals("PLACEMARKER")) {
			xPos = (hudWidth*0.5f) - (btnPlacemarker.getRegionWidth() + 540)*uiScale;
			yPos = (hudHeight * 0.5f) - btnPlacemarker.getRegionHeight() * uiScale*2f - (topPanelTexture.getRegionHeight()*uiScale - btnPlacemarker.getRegionHeight() * uiScale * 2f) * 0.5f;
		} else if (positionStr.equals("STAMINA")) {
			xPos = -(hudWidth*0.5f) + 327*uiScale+emptyBarTexture.getRegionWidth()*0.5f * uiScale;
			yPos = -(hudHeight * 0.5f) + 99*uiScale + 0;
			tipWindow.setTailType(CalloutWindow.tailTypes.BOTTOM);
		} else if (positionStr.equals("MOVEMENTORDER")) {
			xPos = -(hudWidth*0.5f) + 400*uiScale;
			yPos = (hudHeight * 0.5f) - 120*uiScale;
			tipWindow.setTailType(CalloutWindow.tailTypes.TOP);
		} else if (positionStr.equals("ABILITY")) {
			xPos = (hudWidth*0.5f) - hudButtonSize*0.5f - (((rightPanelTexture.getRegionWidth() * uiScale)-hudButtonSize)*0.5f) + 4;
			yPos = (hudHeight * 0.5f) - hudButtonTop * 0.5f - hudButtonSize*3 - hudButtonGap*3;
			tipWindow.setTailType(CalloutWindow.tailTypes.RIGHT);
		} else if (positionStr.equals("CAMP")) {
			xPos = (int)(btnCamp.getX() + btnCamp.getWidth() * 0.25f);
			yPos = (int)(btnCamp.getY() + btnCamp.getHeight() * 0.5f);
			tipWindow.setTailType(CalloutWindow.tailTypes.RIGHT);
		} else if (positionStr.equals("PLAYER")) {
			// PLAYER takes the character's grid coordinates directly, one column to the left.
			xPos = (int)playerCharacter.getGridX()-1;
			yPos = (int)playerCharacter.getGridY();
		}

		tipWindow.setTail(showTail);
		setupMessageBox(text,wrap,enableAlertSound);
		tipWindow.setPosition(xPos,yPos);
		tipWindow.show();
	}
	public void showMessage(String text, Boolean wrap, Boolean enableAlertSound, Boolean showTail, float xf, float yf) {
		setupMessageBox(text,wrap,enableAlertSound);
		// In the unwrapped branch xf and yf are ignored, and the tail type is left as it was.
		if (wrap== false) {
			tipWindow.setTail(showTail);
			tipWindow.setPosition(0,0);
		} else {
			// xf and yf are fractions of the half viewport size
			tipWindow.setPosition(cameraHUD.viewportWidth *0.5f * xf,cameraHUD.viewportHeight *0.5f * yf);
			if (showTail)
				tipWindow.setTailType(CalloutWindow.tailTypes.AUTO);
			tipWindow.setTail(showTail);
		}
		tipWindow.show();
	}
}
