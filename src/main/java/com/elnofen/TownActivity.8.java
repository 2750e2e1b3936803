package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.UUID;

/**
 * Button state is kept as separate visible, enabled and selected flags. These Boolean fields unbox
 * in conditions, so each must be assigned before use.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
	Library library;
	private Stage stage;
	SpriteBatch batch;
	private float rightEdge;
	private float myWindowHeight;
	private TextureRegion leftPanelTexture;
	private TextureRegion rightPanelTexture;
	private TextureRegion topPanelTexture;
	private ConfirmDialog confirmDialog;
	private String toolTip;
	private CalloutWindow tipWindow;
	private actions pendingAction;
	private float uiScale;
	private float originalUIScale;
	ActivityListItem[] ali;
	private int tutorialIndex;
	private float uiWScale;
	private TutorialObject.actionsRequired tutorialWaitingForAction;
	private TutorialObject.actionsRequired tutorialActionTaken;
	private Boolean tutorialWentBack;
	private Boolean tipWindowRefreshed;
	private BitmapFont font_medium;
	Boolean usingWideRightPanel;
	CharacterListView cListView;
	CharacterListView npcListView;
	private GestureDetector gestureDetectorInfo;
	private KeyboardInputProcessorInfo keyboardDetectorInfo;
	private InputMultiplexer multiplexerInfo;
	private Boolean phoneMode;
	private String memoryString;
	CharacterList characters;
	private long javaHeap;
	CharacterInfoDialog ciDialog;
	BuySellWindow bsDialog;
	CalloutWindow.fontSizes speechSize;
	int numAlis;
	private Boolean btnNewsEnabled;
	private Boolean btnNewsSelected;
	private Boolean btnTimeSelected;
	private Boolean btnLevelUpSelected;
	private Boolean btnLevelUpVisible;
	private Boolean btnBackEnabled;
	private Boolean btnBackSelected;
	private Boolean btnBackVisible;
	private Boolean btnBuyEnabled;
	private Boolean btnBuySelected;
	private Boolean btnBuyVisible;
	private Boolean btnHouseEnabled;
	private Boolean btnHouseSelected;
	private Boolean btnHouseVisible;
	private Boolean btnRepairEnabled;
	private Boolean btnRepairSelected;
	private Boolean btnRepairVisible;
	private Boolean btnChestEnabled;
	private Boolean btnChestSelected;
	private Boolean btnChestVisible;
	private Boolean btnDLCChestEnabled;
	private Boolean btnDLCChestSelected;
	private Boolean btnDLCChestVisible;
	private Boolean btnRoomsEnabled;
	private Boolean btnRoomsSelected;
	private Boolean btnRoomsVisible;
	private Boolean btnJobsEnabled;
	private Boolean btnJobsSelected;
	private Boolean btnJobsVisible;
	private Boolean btnAlmsEnabled;
	private Boolean btnAlmsSelected;
	private Boolean btnAlmsVisible;
	private Boolean btnProceedEnabled;
	private Boolean btnProceedSelected;
	private Boolean btnProceedVisible;
	private Boolean btnUpEnabled;
	private Boolean btnUpSelected;
	private Boolean btnUpVisible;
	private Boolean btnDownEnabled;
	private Boolean btnDownSelected;
	private Boolean btnDownVisible;
	UUID pendingCharacterId;

	/**
	 * The tip window is drawn only when it exists, when it is visible or the tutorial is running,
	 * when no confirm or upgrade dialog is open, and when neither list is panning.
	 */
	public void updateTipWindow(float delta) {
		if(tipWindow == null)
			return;
		if(!tipWindow.isVisible()) {
			if(!library.doingTutorial) {
				return;
			}
		}
		if(confirmDialog.isVisible())
			return;
		if(upgradeDialogOpen())
			return;
		Boolean txWinDefaultPanning = false;
		if(cListView != null)
			txWinDefaultPanning = cListView.isPanning();
		// Panning the character list hides the tip except during the tutorial. NPC list panning
		// always hides it.
		if (txWinDefaultPanning && !library.doingTutorial) {
			return;
		}
		Boolean npcDefaultPanning = false;
		if(npcListView != null)
			npcDefaultPanning = npcListView.isPanning();
		if (npcDefaultPanning) {
			return;
		}

		if(library.doingTutorial) {
			// This keeps frames coming during the tutorial even when continuous rendering is off.
			Gdx.graphics.requestRendering();
			// Once the awaited action matches the one reported, clearing tipWindowRefreshed makes
			// the block below rebuild the current step on this same call.
			if(tutorialWaitingForAction != TutorialObject.actionsRequired.NONE &&
					tutorialWaitingForAction == tutorialActionTaken) {
				Log.i("TownActivity", "Player took the " + tutorialWaitingForAction.toString() + " action");
				tipWindowRefreshed = false;
			}
			if (!tipWindowRefreshed) {
				// A checked Skip box queues a quit, unless the last action taken was enterGate. It
				// returns before the refresh flag is set, so nothing is rebuilt.
				if(tipWindow.getChecked() && tutorialActionTaken != TutorialObject.actionsRequired.enterGate) {
					tipWindow.setChecked(false);
					pendingAction = actions.QUIT_TUTORIAL;
					return;
				}
				tipWindowRefreshed = true;
				tipWindow.setViewportSize(rightEdge, myWindowHeight);
				float x = 0;
				float y = 0;

				String myIndex = String.valueOf(tutorialIndex);
				TutorialObject tto = library.getTutorialObjectFromLibrary(TutorialObject.areaTypes.TOWN, myIndex);
				// A missing tutorial entry marks the end. Both tutorial flags are cleared and a
				// save is queued.
				if (tto == null) {
					Log.i("TownActivity", "hit end of tutorial");
					library.doingTutorial = false;
					library.ranTutorial = false;
					pendingAction = actions.SAVE;
					return;
				}

				if (tto.wide) {
					tipWindow.setWidth(rightEdge * 0.8f);
				} else {
					tipWindow.setWidth(uiScale * 800);
				}
				tipWindow.setFontSize(speechSize);

				tipWindow.addCheckbox("Skip tutorial", false);

				// Steps count from 1, so the first step has no Back button.
				if (tutorialIndex == 1 || tto.noBack)
					tipWindow.showBackButton(false);
				else
					tipWindow.showBackButton(true);

				if (tto.forceAction != TutorialObject.forceActions.NONE) {
					Log.i("TownActivity", "tutorial forceAction=" + tto.forceAction.toString());
					// Forced actions adjust the UI before the step text is shown. The info-dialog
					// cases do nothing when no dialog is open.
					switch (tto.forceAction) {
						case moveToInventory:
							if (ciDialog != null) {
								ciDialog.changePage(CharacterInfoDialog.displayPages.INVENTORY);
								ciDialog.refreshPage();
							}
							break;
						case moveToAttributes:
							if (ciDialog != null) {
								ciDialog.changePage(CharacterInfoDialog.displayPages.ATTRIBUTES);
								ciDialog.refreshPage();
							}
							break;
						case moveToSkills:
							if (ciDialog != null) {
								ciDialog.changePage(CharacterInfoDialog.displayPages.SKILLS);
								ciDialog.refreshPage();
							}
							break;
						case moveToSpells:
							if (ciDialog != null) {
								ciDialog.changePage(CharacterInfoDialog.displayPages.SPELLS);
								ciDialog.refreshPage();
							}
							break;
						case unslotActivity:
							characters.getMainPlayer().stats.setCurrentActivity(CharacterStats.activities.NONE);
							if (cListView != null) {
								cListView.updateCharacterList(characters.getPlayers());
							}
							// Only the first numAlis slots are cleared, so numAlis must not exceed
							// ali.length.
							for (int i = 0; i < numAlis; i++) {
								ali[i].setCharacter(null);
							}
							break;
						case closeInfoDialog:
							if (ciDialog != null) {
								ciDialog.closeDialog();
							}
							break;
					}
					Gdx.graphics.requestRendering();
				}

				// With no required action, or after going back, the step's own text is shown at
				// once with no waiting state.
				if (tto.actionRequired == TutorialObject.actionsRequired.NONE || tutorialWentBack) {
					tutorialWaitingForAction = TutorialObject.actionsRequired.NONE;
					tutorialActionTaken = TutorialObject.actionsRequired.NONE;
				} else {
					// The required action is still pending, so the instruction text replaces the
					// step text until it is reported.
					if (tutorialActionTaken != tto.actionRequired) {
						tutorialWaitingForAction = tto.actionRequired;
						tutorialActionTaken = TutorialObject.actionsRequired.NONE;
						String newText = "";
						Boolean attachToTop = true;
						Boolean attachToRight = false;
						switch(tto.actionRequired) {
							case closeCharacterInfoDialog:
								newText = "Close the INVENTORY window.";
								break;
							case openCharacterInfoDialog:
								newText = "Tap and hold over your character's PLACEHOLDER.";
								break;
							case startBuySell:
								newText = "Tap on the BUY & SELL button.";
								break;
							case clickSell:
								newText = "Sell your gold nugget by selecting and tapping SELL or just by tapping SELL JUNK.";
								// preventClose keeps the merchant window open during the sell, buy
								// and equip steps. closeMerchant releases it and marks the
								// merchant hints as already given.
								if(buySellDialogOpen())
									bsDialog.preventClose = true;
								setStageAsInputProcessor();
								break;
							case closeMerchant:
								if(buySellDialogOpen())
									bsDialog.preventClose = false;
								setStageAsInputProcessor();
								library.gaveMessageAboutFilteringMerchant = true;
								library.gaveMessageAboutShowingEquipedStuff = true;
								library.gaveMessageAboutBuyingWeapon = true;
								library.gaveMessageAboutEquippingWeapon = true;
								library.mainCharacterPurchasedWeapon = true;
								newText = "Exit the Merchant screen when you're ready.";
								break;
							case equipWeapon:
								newText = "Equip the weapon you just bought by selecting it then tapping on the EQUIP button (looks like a fist).";
								if(buySellDialogOpen())
									bsDialog.preventClose = true;
								setStageAsInputProcessor();
								break;
							case clickBuy:
								newText = "Buy a decent weapon based on what you can afford. Look for the star to indicate an affinity for it.";
								if(buySellDialogOpen())
									bsDialog.preventClose = true;
								setStageAsInputProcessor();
								attachToTop = false;
								attachToRight = true;
								break;
							case closeDataDialog:
								newText = "";
								break;
							case enterTavern:
								newText = "Enter the Tavern by tapping twice on it.";
								break;
							case chooseDrinking:
								newText = "Slot your character to either DRINKING by tapping on their PLACEHOLDER and dragging it to the activity.";
								break;
							case enterMerchant:
								newText = "Enter the Merchant's store by tapping twice on it.";
								break;
							case enterInn:
								newText = "Enter the 'Gilded Dragon Inn' by tapping twice on it.";
								break;
							case enterRooms:
								newText = "Tap on the ROOMS button.";
								break;
							case chooseRoom:
								newText = "Secure a room by dragging your character's placeholder to one of the beds in it.";
								attachToTop = false;
								break;
							case exitBuilding:
								newText = "Exit the building by tapping on the BACK button.";
								break;
							case enterGate:
								newText = "Tap on the bridge twice to go to the Gate.";
								break;
						}
						// An empty instruction (closeDataDialog) hides the window.
						if (newText.equals("")) {
							tipWindow.hide();
						} else {
							tipWindow.showBackButton(false);
							tipWindow.hideCheckbox();
							tipWindow.setTailType(CalloutWindow.tailTypes.NONE);
							if (phoneMode)
								tipWindow.setText("XCX" + newText + "XXX ");
							else
								tipWindow.setText("XXX XCX" + newText + "XXX ");
							if (usingWideRightPanel) {
								// The width is 65% of the area left of the right panel. For
								// example, rightEdge 1920, a 400 px panel and uiWScale 1 give
								// (1920 - 400) * 0.65 = 988.
								tipWindow.setWidth((rightEdge - rightPanelTexture.getRegionWidth() * uiWScale) * 0.65f);
								if(attachToTop)
									tipWindow.setPosition(0, myWindowHeight);
								else if(attachToRight)
									tipWindow.setPosition(1, myWindowHeight);
								else
									tipWindow.setPosition(1, 0);
							} else {
								tipWindow.setWidth(rightEdge * 0.8f);
								if (attachToTop)
									tipWindow.setPosition(0, myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - tipWindow.getHeight() * 0.5f);
								else if(attachToRight)
									tipWindow.setPosition(1, myWindowHeight - topPanelTexture.getRegionHeight() * originalUIScale - tipWindow.getHeight() * 0.5f);
								else
									tipWindow.setPosition(1, 0);
							}
							tipWindow.show();
						}
						if(tutorialWaitingForAction == TutorialObject.actionsRequired.closeCharacterInfoDialog ||
								tutorialWaitingForAction == TutorialObject.actionsRequired.closeDataDialog)
							setStageAsInputProcessor();
						// Returning skips this frame's draw. Later frames still draw the
						// instruction because tipWindowRefreshed is already true and the awaited
						// action has not been taken.
						return;
					} else {
						tutorialWaitingForAction = TutorialObject.actionsRequired.NONE;
						tutorialActionTaken = TutorialObject.actionsRequired.NONE;
					}
				}
				float xOffset;
				float yOffset;
				// "playerX" anchors the tip beside the character list. A vertical list puts it to
				// the right (0.7), any other orientation to the left (-0.8), with y at 0.75.
				// Without a list it is centred.
				if (tto.x.equals("playerX")) {
					if(cListView != null) {
						if (cListView.getOrientation() == CharacterListView.clOrientations.VERTICAL)
							xOffset = 0.7f;
						else
							xOffset = -0.8f;
						yOffset = 0.75f;
					}
					else {
						yOffset = 0.0f;
						xOffset = 0.0f;
					}
				} else {
					// Non-numeric x or y values fall back to 0, the centre.
					if (library.isNumeric(tto.x))
						xOffset = Float.valueOf(tto.x);
					else
						xOffset = 0;
					if (library.isNumeric(tto.y))
						yOffset = Float.valueOf(tto.y);
					else
						yOffset = 0;
				}
				// Offsets run from -1 to 1 across the visible area
				x = ((xOffset + 1) * (rightEdge * 0.5f));
				// For example, yOffset 0.5 and height 1080 give y = 1.5 * 540 = 810. Results are
				// clamped to the window, and the upper clamp truncates to a whole pixel.
				y = ((yOffset + 1) * (myWindowHeight * 0.5f));
				if (x < 0)
					x = 0;
				if (x > rightEdge)
					x = (int) rightEdge;
				if (y < 0)
					y = 0;
				if (y > myWindowHeight)
					y = (int) myWindowHeight;
				// A named tail is used only when tail is set. Enum.valueOf throws
				// IllegalArgumentException if the name is not a tailTypes constant.
				if (!tto.tailType.equals("")) {
					if (tto.tail)
						tipWindow.setTailType(CalloutWindow.tailTypes.valueOf(tto.tailType));
				} else {
					if (tto.tail)
						tipWindow.setTailType(CalloutWindow.tailTypes.AUTO);
					else
						tipWindow.setTailType(CalloutWindow.tailTypes.NONE);
				}

				tipWindow.setPosition(x, y);
				tipWindow.setTail(tto.tail);

				// Every "[he/she]" is replaced with the main player's pronoun.
				String myText = tto.text.replace("[he/she]", characters.getMainPlayer().stats.getGenderPronoun());
				Log.i("TownActivity", "tailType=" + tto.tailType + " text=" + myText);
				tipWindow.setText(myText);
				tipWindow.show();
			}
		}
		if(tipWindow != null)
			tipWindow.draw(batch, delta);
	}

	/**
	 * The multiplexer is cleared and refilled so repeated calls do not add duplicates. The gesture
	 * detector gets events first, then the keyboard, then the stage.
	 */
	private void setStageAsInputProcessor() {
		if(multiplexerInfo == null)
			multiplexerInfo = new InputMultiplexer();
		multiplexerInfo.clear();
		multiplexerInfo.addProcessor(gestureDetectorInfo);
		multiplexerInfo.addProcessor(keyboardDetectorInfo);
		multiplexerInfo.addProcessor(stage);
		Gdx.input.setInputProcessor(multiplexerInfo);
	}
	/**
	 * This resets building buttons to hidden, disabled and unselected, and keeps the tip window up
	 * during the tutorial. Level-up visibility is recomputed rather than cleared.
	 */
	private void hideAllBuildingButtons() {
		if(!library.doingTutorial)
			tipWindow.hide();
		btnProceedVisible = false; btnProceedEnabled = false; btnProceedSelected = false;
		btnRoomsVisible = false; btnRoomsEnabled = false; btnRoomsSelected = false;
		btnJobsVisible = false; btnJobsEnabled = false; btnJobsSelected = false;
		btnBackVisible = false; btnBackEnabled = false; btnBackSelected = false;
		btnJobsVisible = false; btnJobsEnabled = false; btnJobsSelected = false;
		btnUpVisible = false; btnUpEnabled = false; btnUpSelected = false;
		btnDownVisible = false; btnDownEnabled = false; btnDownSelected = false;
		btnAlmsVisible = false; btnAlmsEnabled = false; btnAlmsSelected = false;
		btnTimeSelected = false; btnNewsEnabled = false; btnNewsSelected = false;
		btnLevelUpSelected = false; btnLevelUpVisible = checkIfPlayerCanUpgrade();
		btnBuyVisible = false; btnBuyEnabled = false; btnBuySelected = false;
		btnRepairVisible = false; btnRepairEnabled = false; btnRepairSelected = false;
		btnChestVisible = false; btnChestEnabled = false; btnChestSelected = false;
		btnDLCChestVisible = false; btnDLCChestEnabled = false; btnDLCChestSelected = false;
		btnHouseVisible = false; btnHouseEnabled = false; btnHouseSelected = false;
		if (npcListView != null) npcListView.visible = false;
		toolTip = "Tap on a building or item to interact with it. Tap a second time to enter.";
	}
	/**
	 * This is a debug overlay. Byte counts times 0.000001 give megabytes, so 52,400,000 bytes
	 * shows as 52. Any exception skips the overlay for that frame.
	 */
	private void updateFPS() {
		try {
			float windowHeight = myWindowHeight;
			float textX = (leftPanelTexture.getRegionWidth() + 20) * uiScale;
			float textY = windowHeight - (topPanelTexture.getRegionHeight() + 5) * originalUIScale;
			batch.begin();
			font_medium.setColor(Color.WHITE);
			font_medium.draw(batch, "FPS: " + Gdx.graphics.getFramesPerSecond(), textX, textY - 20);
			javaHeap = Gdx.app.getJavaHeap();
			memoryString = "" + Math.round(javaHeap * 0.000001f) + "mb-";
			memoryString += Math.round(Gdx.app.getNativeHeap() * 0.000001f) + "mb";
			font_medium.draw(batch, "Heap (J/N): " + Math.round(Gdx.app.getJavaHeap() * 0.000001f) + "/" + Math.round(Gdx.app.getNativeHeap() * 0.000001f) + "mb", textX, textY-70);
			font_medium.draw(batch, "" + (int) myWindowHeight + "x" + (int) rightEdge + " (scale " + uiScale + ")", textX, textY -120);
			batch.end();
		} catch(Exception e) {}
	}
	/**
	 * Players are searched first, then NPCs. Returns null when there is no id or neither list
	 * holds it.
	 */
	private CharacterRenderer getPendingCharacter() {
		if(pendingCharacterId == null)
			return null;
		CharacterRenderer pendingCharacter =  characters.getCharacter(pendingCharacterId);
		if(pendingCharacter == null)
			pendingCharacter =  library.getNPCs().getCharacter(pendingCharacterId);
		return pendingCharacter;
	}
}
