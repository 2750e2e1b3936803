package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	/**
	 * Dispatches a tap to the first matching layer: the character selector, the confirm dialog,
	 * tips, the tutorial, top buttons, lists, then the map or the current building.
	 */
	public class GestureHandler implements GestureDetector.GestureListener {
		@Override
		public boolean tap(float x, float y, int count, int button) {

			Log.i("TownActivity","Pointer x/y: "+x+", "+y);
			// Gesture coordinates have their origin at the top left, while the sprite and dialog
			// hit tests use a bottom-left origin, so y is flipped. For example, with a window
			// height of 720, a tap at y=100 becomes point.y=620. pixelPoint keeps the raw values
			// for the repeat-tap comparison against lastGridClicked.
			Vector3 point = new Vector3(x,myWindowHeight-y,0);
			Vector2 pixelPoint = new Vector2(x,y);

			// Character selector of the info dialog
			if (ciDialog != null && ciDialog.showingCharacterSelector) {
				// Until the selector is set up, taps are swallowed without effect. While it is
				// showing, nothing else on screen reacts.
				if (ciDialog.characterSelectorSetUp) {
					CharacterRenderer cri = tipWindow.getCharacterClicked(x, y);
					if (cri != null) {
						library.playSound("close");
                        ciDialog.needToCloseCharacterSelector = true;
                        ciDialog.inventoryClicked(ciDialog.getSelectedInventoryId(), CharacterInfoDialog.inventoryActions.GIVE, cri);
                        ciDialog.refreshPage();
					}
				}
				return true;
			}

			// The confirm dialog is modal. Every tap is consumed, and only OK or Cancel act.
			// confirmResult is set before handlePendingAction so that call can read it.
			if (confirmDialog.isVisible()) {
				if (confirmDialog.isOverOKButton(point.x, point.y)) {
					confirmResult = ConfirmDialog.results.OK;
					confirmDialog.hide();
					handlePendingAction();
					return true;
				} else if (confirmDialog.isOverCancelButton(point.x, point.y)) {
					confirmResult = ConfirmDialog.results.CANCEL;
					library.playSound("close");
					confirmDialog.hide();
					handlePendingAction();
				}
				return true;
			}

			if (tipWindow != null && !library.doingTutorial && tipWindow.isVisible()) {
				// A tip that must be confirmed is dismissed only through its checkbox. All other
				// taps are swallowed until then.
				if (mustConfirmTip) {
					if (tipWindow.isOverCheckbox(point.x, point.y)) {
						tipWindow.setChecked(!tipWindow.getChecked());
						Log.i("TownActivity","Clicked message checkbox");
						library.playSound("button1");
						tipWindow.hide();
						mustConfirmTip = false;
					}
					return true;
				} else if (tipWindow.isAutoHideGoing()) {
					noSpeechTimerCountdown = 5;
					tipWindow.hide();
					Log.i("TownActivity", "hiding tipWindow");
					// let it go through and do its business below.
				}
			}
			// With no required action, the tutorial tip works as a pager. The checkbox toggles,
			// the back button steps tutorialIndex down, and any other tap steps it up.
			// tipWindowRefreshed is cleared so the next page is drawn.
			if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.NONE) {
				if (tipWindow.isOverCheckbox(point.x, point.y)) {
					tipWindow.setChecked(!tipWindow.getChecked());
					Log.i("TownActivity","Clicked tutorial checkbox");
					library.playSound("button1");
				} else {
					tutorialWentBack = false;
					if (tipWindow.isOverBackButton(point.x, point.y)) {
						tutorialIndex--;
						tutorialWentBack=true;
						tipWindowRefreshed = false;
						Log.i("TownActivity","Clicked tutorial button");
						library.playSound("button1");
					} else {
						tipWindowRefreshed = false;
						tutorialIndex++;
						tipWindow.hide();
						library.playSound("button2");
					}
				}
				return true;
			}

			if (!library.doingTutorial) {
				if (btnFullScreen.getBoundingRectangle().contains(point.x, point.y)) {
					library.playSound("buttonClick");
					Log.i("TownActivity", "fullScreenButton.clicked("+ !fullScreen+")", false);
					fullScreen = !fullScreen;
					setFullScreen(fullScreen);
					return true;
				}

				// Select an ALI
				Log.i("TownActivity","numAlis="+numAlis);
				// Null slots are skipped. A disabled slot is only logged and does not consume the
				// tap.
				for (int pendingALIIndex = 0; pendingALIIndex < numAlis; pendingALIIndex++) {
					if (ali[pendingALIIndex] != null) {
						if (ali[pendingALIIndex].isEnabled()) {
							if (ali[pendingALIIndex].isOverBox(point.x, point.y)) {
								Log.i("TownActivity","clicked Activity item #"+pendingALIIndex);
								handleActivityTap(pendingALIIndex);
								return true;
							}
						} else {
							Log.i("TownActivity","ali #"+pendingALIIndex+" is not enabled");
						}
					}
				}
			}

			if (!library.doingTutorial) {
				if (btnTimeEnabled && btnTime.getBoundingRectangle().contains(point.x, point.y)) {
					pendingAction = actions.PROMPT_ADVANCE_MONTH;
					btnTimeSelected = true;
					library.playSound("open");
					handlePendingAction();
					return true;
				}
				if (btnMenuEnabled && btnMenu.getBoundingRectangle().contains(point.x, point.y)) {
					pendingAction = actions.MENU;
					btnMenuSelected = true;
					library.playSound("open");
					handlePendingAction();
					return true;
				}
				if (btnNewsEnabled && btnNews.getBoundingRectangle().contains(point.x, point.y)) {
					pendingAction = actions.NEWS;
					btnNewsSelected = true;
					library.playSound("open");
					handlePendingAction();
					return true;
				}
				if (btnLevelUpVisible && btnLevelUp.getBoundingRectangle().contains(point.x, point.y)) {
					pendingAction = actions.LEVEL_UP;
					btnLevelUpSelected = true;
					handlePendingAction();
					return true;
				}
			}

			// During the tutorial, the character list responds only while it waits for
			// openCharacterInfoDialog.
			if ((!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog) &&
					cListView != null && cListView.isOverBox(point.x, point.y)) {

				// a second tap on the same spot opens the character's info, otherwise the tap goes to the list.
				if (Math.abs(pixelPoint.x-lastGridClicked.x)<=5&&Math.abs(pixelPoint.y-lastGridClicked.y)<=5) {
					cListView.longPress(point.x, point.y);
					if (cListView.longPressed()!=null) {
						selectCharacterInfo(characters.getCharacters(), cListView.longPressed().getCharacter());
					}
					// The long-press result is cleared at once so a later tap does not reopen the
					// same character.
					cListView.clearLongPressed();
				} else {
					cListView.tap(point.x, point.y, count, button);
				}
				toolTip = "Long-press on a character to view their stats. Drag them to slot to an activity.";
				lastGridClicked = pixelPoint;
				Log.i("TownActivity","lastGridClicked x/y: "+ lastGridClicked.x+", "+lastGridClicked.y);
				return true;
			}

			// Any exception in the NPC list check, including a null longPressed(), is swallowed.
			// The tap then falls through to the building checks below instead of being consumed.
			try {
				if (!library.doingTutorial && npcListView != null && npcListView.visible&&library.getNPCs().getRecruitableCharacters() != null &&
						npcListView.isOverBox(point.x, point.y)) {

					// a second tap on the same spot opens the character's info, otherwise the tap goes to the list.
					if (Math.abs(pixelPoint.x - lastGridClicked.x) <= 5 && Math.abs(pixelPoint.y - lastGridClicked.y) <= 5) {
						npcListView.longPress(point.x, point.y);
						if (library.getNPCs().getRecruitableCharacters().size() > 0 &&
							npcListView.longPressed().getCharacter() != null) {
							selectCharacterInfo(library.getNPCs().getRecruitableCharacters(), npcListView.longPressed().getCharacter());
						}
						npcListView.clearLongPressed();
					} else {
						npcListView.tap(point.x, point.y, count, button);
					}
					toolTip = "Long-press on a character to view their stats. Drag them to the RECRUIT slot to hire them.";
					lastGridClicked = pixelPoint;
					return true;
				}
			} catch (Exception e) {
				// ignore.  don't care.
			}

			Log.i("TownActivity","x/y: "+point.x+", "+point.y);
			// This is the map offset in screen units. For example, a bottom panel 90 high at
			// uiScale 1.5 gives buttonArea (90+10)*1.5 = 150. A left panel 205 wide at uiScale 2
			// gives leftPanelWidth (205-5)*2 = 400.
			float buttonArea = (bottomPanelTexture.getRegionHeight()+10)*uiScale;
			float leftPanelWidth = ((leftPanelTexture.getRegionWidth()-5)*uiScale);
			if (currentBuilding == null) {
				if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.enterTavern ||
						tutorialWaitingForAction == TutorialObject.actionsRequired.enterMerchant ||
						tutorialWaitingForAction == TutorialObject.actionsRequired.enterInn ||
						tutorialWaitingForAction == TutorialObject.actionsRequired.enterGate) {
					// only when not in a building...
					Building oldSelectedBuilding = selectedBuilding;
					// Each tap on the town clears the selection, the glows and the tooltip, so
					// tapping empty ground deselects.
					selectedBuilding = null;
					hideAllBuildingGlows();
					toolTip = "";
					for (Building b : clickableBuildingList) {
						// The hit box runs from 20% of the building's height below b.y to 80%
						// above it, and covers only the inner 10% to 90% of its width. For
						// example, b.x=20, b.w=10 and relativeWindowWidth=10 accept x -
						// leftPanelWidth from 210 to 290. The first building in list order that
						// matches wins.
						if (point.y - buttonArea <= (b.y + b.h * 0.8f) * relativeWindowHeight && point.y - buttonArea >= (b.y - b.h * 0.2f) * relativeWindowHeight &&
							point.x - leftPanelWidth <= (b.x + b.w * 0.9f) * relativeWindowWidth && point.x - leftPanelWidth >= (b.x + b.w * 0.1f) * relativeWindowWidth) {
							selectedBuilding = b;
							Log.i("TownActivity", "Clicked building "+b.name + " x="+(b.x*relativeWindowWidth)+
									" x1="+((b.x+b.w)*relativeWindowWidth)+
									" y="+((b.y*relativeWindowHeight)+buttonArea)+" y1="+((b.y+b.h)*relativeWindowHeight+buttonArea));
							toolTip = b.tooltip;
							library.playSound("tap");
							break;
						}
					}
					// A building is entered only when the same building is tapped twice in a row.
					// The first tap just selects it. During the tutorial, only the building named
					// for the awaited action counts, and the gate step accepts either "bridge" or
					// "gate_sign".
					if (selectedBuilding!=null && oldSelectedBuilding!=null) {
						Log.i("TownActivity", "action=" + selectedBuilding.action+" oldSelectedBuilding="+oldSelectedBuilding.name+
								" tutorialWaitingForAction=" + tutorialWaitingForAction.toString());
						if (selectedBuilding == oldSelectedBuilding && (!library.doingTutorial ||
								(tutorialWaitingForAction == TutorialObject.actionsRequired.enterTavern && selectedBuilding.name.equals("tavern")) ||
								(tutorialWaitingForAction == TutorialObject.actionsRequired.enterMerchant && selectedBuilding.name.equals("merchant")) ||
								(tutorialWaitingForAction == TutorialObject.actionsRequired.enterInn && selectedBuilding.name.equals("hotel")) ||
								(tutorialWaitingForAction == TutorialObject.actionsRequired.enterGate && selectedBuilding.name.equals("bridge")) ||
								(tutorialWaitingForAction == TutorialObject.actionsRequired.enterGate && selectedBuilding.name.equals("gate_sign"))
						)) {
							library.playSound("open");
							currentBuilding = selectedBuilding;
							btnBackEnabled = true;
							btnBackSelected = false;
							btnBackVisible = true;
							setupBuilding(selectedBuilding.action);
						}
					}
				}

			} else {
				// inside a building...
				if ((!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.exitBuilding) &&
						btnBackEnabled && btnBack.getBoundingRectangle().contains(point.x, point.y)) {
					if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.exitBuilding) {
						tutorialActionTaken = TutorialObject.actionsRequired.exitBuilding;
					}
					btnBackSelected = true;
					pauseCountdown = 0.15f;
					pendingAction = actions.BACK;
					tipWindow.hide();
					library.playSound("close");
					// Leaving a building restores the effect sound to full volume.
					if (effectSound!=null) {
						effectSound.setVolume(effectSoundId, 1);
					}
					if (tipWindow.isAutoHideGoing()) {
						noSpeechTimerCountdown = 5;
						tipWindow.hide();
						Log.i("TownActivity", "hiding tipWindow");
						// let it go through and do its business below.
					}

				}
				if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.startBuySell) {
					if (btnBuyEnabled && btnBuy.getBoundingRectangle().contains(point.x, point.y)) {
						if (library.doingTutorial && tutorialWaitingForAction == TutorialObject.actionsRequired.startBuySell) {
							tutorialActionTaken = TutorialObject.actionsRequired.startBuySell;
						}
						btnBuySelected = true;
						pauseCountdown = 0.15f;
						if (currentBuilding.action == Building.Actions.FAIR_MERCHANT) {
							pendingAction = actions.BUY_SELL_FAIR;
						} else {
							pendingAction = actions.BUY_SELL;
						}
						library.playSound("open");
						return true;
					}
				}
				if (!library.doingTutorial) {
					// These buttons do not return. If their areas overlap, the last match sets
					// pendingAction.
					if (btnUpEnabled && btnUp.getBoundingRectangle().contains(point.x, point.y)) {
						btnUpSelected = true;
						pauseCountdown = 0.15f;
						pendingAction = actions.UP;
						library.playSound("tap");
					}
					if (btnDownEnabled && btnDown.getBoundingRectangle().contains(point.x, point.y)) {
						btnDownSelected = true;
						pauseCountdown = 0.15f;
						pendingAction = actions.DOWN;
						library.playSound("tap");
					}

					if (btnRepairEnabled && btnRepair.getBoundingRectangle().contains(point.x, point.y)) {
						btnRepairSelected = true;
						pauseCountdown = 0.15f;
						pendingAction = actions.REPAIR;
						library.playSound("open");
					}
					if (btnChestEnabled && btnChest.getBoundingRectangle().contains(point.x, point.y)) {
						btnChestSelected = true;
						pauseCountdown = 0.15f;
						pendingAction = actions.OPEN_CHEST;
						library.playSound("open");
					}
					if (btnDLCChestEnabled && btnDLCChest.getBoundingRectangle().contains(point.x, point.y)) {
						btnDLCChestSelected = true;
						pauseCountdown = 0.15f;
						pendingAction = actions.OPEN_DLC_CHEST;
						library.playSound("open");
					}
					// Gate checks run in a fixed order. First, a severe carry load blocks. Then a
					// missing class blocks, then a missing ability. After that, any collected
					// advice asks for confirmation. Otherwise the gate dialog opens directly.
					if (btnProceedEnabled && btnProceed.getBoundingRectangle().contains(point.x, point.y)) {
						Boolean carryWeightSevere = false;
						Boolean carryWeightModerate = false;
						Boolean noWeapons = false;
						Boolean diseased = false;
						Boolean paladinNotHappy = false;
						Boolean needsSkill = false;
						Boolean needsClass = false;
						if (library.getActiveQuest() != null) {
							// An ability requirement prefixed "X:" is not checked against the
							// party.
							if (!library.getActiveQuest().getQuest().requiresAbility.equals("") && !library.getActiveQuest().getQuest().requiresAbility.startsWith("X:")) {
								needsSkill = true;
							}
							if (!library.getActiveQuest().getQuest().requiresClass.equals("")) {
								needsClass = true;
							}
						}

						// needsCrystal stays true unless some slotted character has one. It is
						// only reported when the highest slotted level is 3 or more.
						Boolean needsCrystal = true;
						CharacterRenderer paladinRenderer = null;
						int numGoingThroughGate = 0;
						int highestLevel = 0;
						for (int i=0;i<numAlis;i++) {
							if (ali[i].getCharacter()!=null) {
								Log.i("TownActivity",ali[i].getCharacter().stats.getCharacterName()+" is slotted in GATE");
								numGoingThroughGate++;
								if (ali[i].getCharacter().stats.level>highestLevel) {
									highestLevel=ali[i].getCharacter().stats.level;
								}
								// A ratio of 1 or more blocks the gate. 0.75 or more only adds
								// advice, and a severe load also counts as moderate.
								float carryRatio = ali[i].getCharacter().stats.carryWeight/ali[i].getCharacter().stats.maxCarryWeight;
								if (carryRatio>=1) {
									carryWeightSevere=true;
								}
								if (carryRatio>=0.75f) {
									carryWeightModerate=true;
								}
								if (!ali[i].getCharacter().hasWeapon(true)) {
									noWeapons = true;
								}
								if (ali[i].getCharacter().hasCrystal()) {
									needsCrystal = false;
								}
								if (ali[i].getCharacter().stats.isDiseased()) {
									diseased = true;
								}
								if (ali[i].getCharacter().stats.classType== CharacterStats.classTypes.PALADIN&&
										ali[i].getCharacter().stats.level>=3&&
										!ali[i].getCharacter().stats.hasSkill("S0677")&&
										ali[i].getCharacter().stats.hasAbilityRequiresDevout()) {
									paladinNotHappy = true;
									paladinRenderer = ali[i].getCharacter();
								}
								// needsSkill and needsClass are cleared as soon as any one slotted
								// character meets the requirement.
								if (library.getActiveQuest() != null) {
									if (!library.getActiveQuest().getQuest().requiresAbility.equals("") && !library.getActiveQuest().getQuest().requiresAbility.startsWith("X:")) {
										Ability neededAbility = library.getAbilityFromLibrary(library.getActiveQuest().getQuest().requiresAbility);
										if (neededAbility != null) {
											Log.i("TownActivity", "quest requires ability " + neededAbility.name + " " + library.getActiveQuest().getQuest().requiresAbility);
											if (ali[i].getCharacter().stats.hasAbility(library.getActiveQuest().getQuest().requiresAbility)) {
												Log.i("TownActivity", ali[i].getCharacter().stats.getCharacterName() + " doesn't have it");
												needsSkill = false;
											}
										}
									}
									// requiresClass is matched by substring containment of the
									// character's class designator.
									if (!library.getActiveQuest().getQuest().requiresClass.equals("") && library.getActiveQuest().getQuest().requiresClass.contains(ali[i].getCharacter().stats.getClassDesignator())) {
										needsClass = false;
									}
								}
							}
						}
						String companions = "";
						if (numGoingThroughGate>1) {
							companions = " or some of yer companions";
						}
						if (carryWeightSevere) {
							// Blocking dialogs leave pendingAction at NOTHING, so the dialog
							// carries no gate action.
							pendingAction=actions.NOTHING;
							library.playSound("close");
							showConfirmDialog("Ye"+companions+" are IMMOBILE from carrying too much. We'd be negligent if we let you through like that. Try selling some stuff or putting it in storage.", ConfirmDialog.widthTypes.WIDE, true);
							return true;
						}
						String adviseText = "";
						if (carryWeightModerate) {
							adviseText = "Ye"+companions+" are HEAVILY BURDENED from carrying too much. We can let ye through, but ye'll have a hard time on the " +
									"other side and generate limited stamina. We recommend selling some stuff or putting it in storage. ";
						}

						// Lodging advice appears only when morale is not frozen, the main player
						// has no housing and the gate has been passed at least once. The setting
						// must be stored as a Boolean for this cast.
						if (!((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE))&&
								characters.getMainPlayer().stats.housedAt == CharacterStats.housing.NONE&&library.numTimesThroughGate>0) {
							if (adviseText.equals("")) {
								adviseText = "Yer looking kind of bleary-eyed. Do ye not have lodging yet? I highly recommend ye find lodging in town " +
										"and rest up before venturing through the Gate. ";
							}
							// HOUSE and HOUSE1 both count as owning a house.
							if (library.houseType==houseTypes.HOUSE||library.houseType==houseTypes.HOUSE1) {
								adviseText+= "Surely ye've got a nice cozy bed in that house of yer's? ";
							} else {
								adviseText+= "If ye've got the coin I recommend the Inn. Beats the rooms at the Tavern. The Alley is free. ";
							}
						}
						if (noWeapons) {
							// The connecting phrase depends on whether advice has already been
							// collected, so the order of these blocks shapes the text.
							if (!adviseText.equals("")) {
								adviseText+= "We also notice that ye";
							} else {
								adviseText+= "Ye";
							}
							adviseText+= companions+" don't have a weapon equipped. Maybe ye really like magik and whatnot, but the Mayor " +
									"would have me arse if I didn't point it out. ";
						}
						if (needsCrystal&&highestLevel>=3) {
							if (!adviseText.equals("")) {
								adviseText+= "Plus, ";
							}
							adviseText+= "I notice that";
							if (numGoingThroughGate>1) {
								adviseText+= " none of ye";
							} else {
								adviseText += " ye don't";
							}
							adviseText+= " have a crystal on ye. That's livin' on the edge I tell ya. ";
						}
						if (diseased) {
							if (!adviseText.equals("")) {
								adviseText+= "On top 'o that, ";
							} else {
								adviseText+= "Ye";
							}
							adviseText+= companions+" aren't looking too good. I'm no herbalist, but I reckon that maybe ye " +
									"picked up something nasty somewhere. Ye really should get that checked out. ";
						}
						if (paladinNotHappy) {
							if (!adviseText.equals("")) {
								adviseText+= "Plus, far ";
							}	else {
								adviseText+= "Far ";
							}
							adviseText+= "be it fer me to say, but yer Paladin "+paladinRenderer.stats.getCharacterName()+
									" ain't prayed lately and probably isn't in too good with '"+
									paladinRenderer.stats.getGenderHisHer().substring(1)+
									" Gods. Just sayin'. Not trying to be judgy or anything 'ere. ";
						}
						if (needsClass) {
							String damningEvidence = "Ye are on a job that requires a "+library.getFormattedClassString(library.getActiveQuest().getQuest().requiresClass, "and", false)+". Forget someone at home, did ye? ";
							String fullText = damningEvidence +"Either bring one along, or abandon yer job. ";
							pendingAction=actions.NOTHING;
							library.playSound("close");
							showConfirmDialog(fullText, ConfirmDialog.widthTypes.WIDE, true);
							return true;
						}
						if (needsSkill) {
							Ability neededAbility = library.getAbilityFromLibrary(library.getActiveQuest().getQuest().requiresAbility.replace("X:",""));
							String damningEvidence = "Ye are on a job that requires something ye missed. Go back and look at the job to see what. ";
							if (neededAbility!=null) {
								damningEvidence = "Ye are on a job that requires someone to 'ave the "+neededAbility.name.toUpperCase()+" ability, but ";
								if (numGoingThroughGate>1) {
									damningEvidence+= "none of ye got it! ";
								} else {
									damningEvidence += "ye ain't got it! ";
								}
							}
							String fullText = damningEvidence +"Either get it, or abandon yer job. ";
							pendingAction=actions.NOTHING;
							library.playSound("close");
							showConfirmDialog(fullText, ConfirmDialog.widthTypes.WIDE, true);
							return true;
						} else if (!adviseText.equals("")) {
							pendingAction = actions.ENTER_GATE;
							waitForConfirm = true;
							adviseText+="Proceed to Gate?";
							library.playSound("open");
							// Dialog width follows text length: over 300 characters is full
							// screen, over 60 extra wide, over 25 wide, and anything else uses the
							// default. The text always ends with "Proceed to Gate?".
							if (adviseText.length()>300) {
								showConfirmDialog(adviseText,ConfirmDialog.widthTypes.FULL_SCREEN, false);
							} else if (adviseText.length()>60) {
								showConfirmDialog(adviseText,ConfirmDialog.widthTypes.EXTRA_WIDE, false);
							} else if (adviseText.length()>25) {
								showConfirmDialog(adviseText,ConfirmDialog.widthTypes.WIDE, false);
							} else {
								showConfirmDialog(adviseText,false);
							}
							return true;
						}
						// The gate dialog is created once, then re-initialised with the current
						// sizes on later visits.
						if (gateDialog==null) {
							gateDialog = new GateSelectDialog((int) gtWidth, (int) (myWindowHeight * 1.0f), gtScale);
						} else {
							gateDialog.init((int) gtWidth, (int) (myWindowHeight * 1.0f), gtScale);
						}
						pendingAction = actions.NOTHING;
						return true;
					}
                    if (btnAlmsEnabled && btnAlms.getBoundingRectangle().contains(point.x, point.y)) {
                        pendingAction = actions.ALMS;
						btnAlmsSelected = true;
                        library.playSound("open");
						showConfirmDialog("Give "+library.getCost(Library.purchaseItems.ALMS)+" coins as alms?",false);
                        return true;
                    }
					if (btnHouseEnabled && btnHouse.getBoundingRectangle().contains(point.x, point.y)) {
						pendingAction = actions.UPGRADE_HOUSE;
						waitForConfirm = true;
						String purchaseText;
						// An empty lot (NONE) gets the purchase offer. Any other house type gets
						// the upgrade offer.
						if (library.houseType==houseTypes.NONE) {
							purchaseText = "There is currently an empty lot, situated in a convenient location between the Blacksmith shop and the Inn. " +
									"It has nice views of the river. For "+1000+" coin, you can purchase the lot and a small house will be built for you. " +
									"The house can accommodate 8 persons and will come fully furnished. The monthly taxes are "+50+" coins per " +
									"month. Would you care to purchase this?";
						} else {
							purchaseText = "For a fee of "+3000+", we can upgrade your existing house to be larger and " +
									"more opulent. You will be the talk of the town as everyone will be jealous " +
									"of your fine accommodations. The house can accommodate 10 persons and will come " +
									"lavishly furnished. The monthly taxes will be "+100+" coins per " +
									"month. Would you care to upgrade your house?";
						}
						library.playSound("open");
						showConfirmDialog(purchaseText, ConfirmDialog.widthTypes.WIDE, false);
						return true;
					}
				}
				// During the tutorial, the rooms button works only while the tutorial waits for
				// enterRooms, and the tap is then recorded as the action taken.
				if ( (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.enterRooms) &&
						btnRoomsEnabled && btnRooms.getBoundingRectangle().contains(point.x, point.y)) {
					if (library.doingTutorial&&tutorialWaitingForAction == TutorialObject.actionsRequired.enterRooms) {
						tutorialActionTaken = TutorialObject.actionsRequired.enterRooms;
					}
					pendingAction = actions.ROOM_TAVERN;
					btnRoomsSelected = true;
					waitForConfirm = false;
					pauseCountdown = 0.15f;
					library.playSound("open");
					return true;
				}
				if (!library.doingTutorial && btnJobsEnabled && btnJobs.getBoundingRectangle().contains(point.x, point.y)) {
					pendingAction = actions.JOBS;
					btnJobsSelected = true;
					waitForConfirm = false;
					pauseCountdown = 0.15f;
					library.playSound("open");
					return true;
				}
			}
			// Every tap that gets this far still moves lastGridClicked. A later list tap is
			// therefore compared with this spot, not with the last list tap.
			lastGridClicked = pixelPoint;
			// The handler always returns true, so every tap is reported as handled.
			return true;
		}

	}

	private Sprite btnTime;
	Boolean fullScreen;

	private String toolTip;

	Building selectedBuilding,currentBuilding;
	float noSpeechTimerCountdown;
	private ConfirmDialog.results confirmResult;
	private Boolean waitForConfirm;

	/**
	 * NONE means no house is owned. HOUSE and HOUSE1 are both treated as owning one.
	 */
	public enum houseTypes { NONE,HOUSE,HOUSE1 }

	private actions pendingAction;

	private Boolean mustConfirmTip;

	private float uiScale;

	private float gtScale;

	private float gtWidth;

	private Boolean btnLevelUpSelected,btnLevelUpVisible;

	private Boolean btnNewsSelected,btnNewsEnabled;

	private Boolean btnMenuSelected,btnMenuEnabled;
	private Boolean btnTimeSelected,btnTimeEnabled;

	private Boolean btnBackVisible,btnBackEnabled,btnBackSelected;

	private Boolean btnUpSelected,btnUpEnabled,btnDownSelected,btnDownEnabled;
	private Boolean btnBuySelected,btnBuyEnabled;
	private Boolean btnRepairSelected,btnRepairEnabled;
	private Boolean btnChestSelected,btnChestEnabled;
	private Boolean btnDLCChestSelected,btnDLCChestEnabled;

	private Boolean btnProceedEnabled;
	private Boolean btnRoomsSelected,btnRoomsEnabled;
	private Boolean btnJobsSelected,btnJobsEnabled;
	private Boolean btnAlmsSelected,btnAlmsEnabled;

	private Boolean btnHouseEnabled;

	private TextureRegion bottomPanelTexture;
	private TextureRegion leftPanelTexture;

	private Sprite btnMenu;
	private Sprite btnLevelUp;
	private Sprite btnNews;
	private Sprite btnBack;
	private Sprite btnBuy;
	private Sprite btnRepair;
	private Sprite btnRooms;
	private Sprite btnChest;
	private Sprite btnDLCChest;
	private Sprite btnProceed;
	private Sprite btnUp;
	private Sprite btnDown;
	private Sprite btnHouse;

	private Sprite btnAlms;

	CharacterListView npcListView;

	private Sprite btnJobs;

	private Sprite btnFullScreen;

	/**
	 * Used to flip gesture y into the bottom-origin space used by hit tests.
	 */
	private float myWindowHeight;

	private Boolean tipWindowRefreshed;

	private Boolean tutorialWentBack;

	private int tutorialIndex;

	private TutorialObject.actionsRequired tutorialActionTaken;

	private TutorialObject.actionsRequired tutorialWaitingForAction;

	float relativeWindowWidth,relativeWindowHeight;

	CharacterInfoDialog ciDialog;
	GateSelectDialog gateDialog;

	private float pauseCountdown;

	long effectSoundId;

	Sound effectSound;

	private CalloutWindow tipWindow;

	int numAlis;

	private ConfirmDialog confirmDialog;

	CharacterListView cListView;

	ActivityListItem[] ali;

	CharacterList characters;

	Library library;

	ArrayList<Building> clickableBuildingList;

	/**
	 * Held in raw gesture coordinates, not flipped, for repeat-tap detection.
	 */
	private Vector2 lastGridClicked;
}
