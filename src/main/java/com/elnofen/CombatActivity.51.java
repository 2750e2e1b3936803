package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	private CharacterList characters;
	private ArrayList<CharacterRenderer> orderedCharacterList;
	Boolean combatMode;
	private ObjectList objects;
	private ActiveEffectsList activeEffects;
	private RadarDrawer radar;
	private int currentCharacterIndex;
	private CalloutWindow tipWindow;
	private Boolean tipWindowIsTooltip;
	private float tooltipCountdown;
	private Boolean tooltipCheck;
	private GridSelectionStack selectionStack;
	private CharacterInfoDialog ciDialog;
	Library library;
	public OrthographicCamera 		camera;
	private OrthographicCamera 		cameraHUD;
	private CharacterRenderer		currentCharacter;
	private float					mapViewX;
	private float					mapViewY;
	int								mouseX;
	int								mouseY;
	private Boolean					panningZoomSlider = preRendered;
	private Boolean					panningScreen = preRendered;
	private float					zoomOriginalDistance;
	private float					zoomCurrentDistance;
	private float					hudWidth;
	private float					hudHeight;
	private TextureRegion			orderPanelFrameTexture;
	private float					myWindowHeight;
	private Boolean					usesRoomNumbers;
	private Boolean					revealByRoom;
	private float					uiScale;
	private AbilitiesPanel			abPanel;
	private Sprite					btnAttack;
	private Boolean					btnAbilitySelected;
	private Boolean					btnAttackEnabled;
	private Sprite					btnMove;
	private Boolean					btnMoveEnabled;
	private Sprite					btnNormalZoom;
	private Boolean					btnNormalZoomEnabled;
	private Sprite					btnScreenZoomSlider;
	private Boolean					mapMode;
	TooltipItemList tooltipList;
	private float ciDialogW;
	private float ciDialogH;
	private float ciDialogScale;

	private int						movementOrderPicSelected;
	private int						movementOrderPickX;
	private int						movementOrderListSize;
	private int						movementOrderMaxPics;
	private int						movementOrderStartingPic;
	private int						movementOrderEndingPic;

	public class GestureHandler implements	GestureDetector.GestureListener {

		@Override
		public boolean longPress (float x, float y) {

			if (library.doingTutorial) return true;

			Log.i("CombatActivity", "Long-press Pointer: Pointer x/y: " + x + ", " + y);

			Vector3 hudCoords = new Vector3(x, y, 0f);
			Vector3 coords = new Vector3(x, y, 0f);
			camera.unproject(coords);
			cameraHUD.unproject(hudCoords);

			// These Boolean fields are unboxed, so they must be set before the first gesture
			// arrives. Hiding the tooltip restarts its 1.5-second countdown.
			if (tipWindow != null && tipWindowIsTooltip) {
				tooltipCountdown = 1.5f;
				tooltipCheck = false;
				tipWindow.hide();
			}
			if (abPanel.isVisible()){
				if (!abPanel.isOverPanel(hudCoords.x, hudCoords.y)){
					abPanel.hide();
					tooltipList.clear(TooltipItem.types.ABILITY);
					btnAbilitySelected = false;
					library.playSound("close");
				}
			}

			if (library.doingTutorial){
				// in tutorial nothing can be done via long press
			} else {
				if (btnNormalZoom.getBoundingRectangle().contains(hudCoords.x,hudCoords.y)){
					// Long-pressing the zoom button stores the current zoom as the default for the
					// active view. The room zoom is used only when the character is in a numbered
					// room and rooms are revealed one at a time.
					if (btnNormalZoomEnabled){
						library.playSound("boop");
						if (combatMode){
							library.combatZoomLevel = camera.zoom;
						} else if (usesRoomNumbers){
							if (currentCharacter.getLastRoomNumber() >= 0 && revealByRoom) {
								library.nonCombatRoomZoomLevel = camera.zoom;
							} else {
								library.nonCombatZoomLevel = camera.zoom;
							}
						} else {
							library.nonCombatZoomLevel = camera.zoom;
						}
					}
					return true;
				}

				if (currentCharacter.getMode() != CharacterRenderer.tapSelectionModes.MOVING){
					if (combatMode){
						// Long-pressing Move or Attack sets which button is preselected at the
						// start of this character's turns.
						if (btnMoveEnabled && btnMove.getBoundingRectangle().contains(hudCoords.x,hudCoords.y)){
							library.playSound("boop");
							addToHistoryLog(currentCharacter.stats.getCharacterName()+" default start of turn selected button set to MOVE.");
							currentCharacter.defaultButtonsToMove = true;
							return true;
						}
						if (btnAttackEnabled && btnAttack.getBoundingRectangle().contains(hudCoords.x,hudCoords.y)){
							library.playSound("boop");
							addToHistoryLog(currentCharacter.stats.getCharacterName()+" default start of turn selected button set to LAST USED.");
							currentCharacter.defaultButtonsToMove = false;
							return true;
						}
					}
				}

			}
			if (currentCharacter.isPlayerControlled()){
				if (!isDialogOpen()){

					Vector3 vect = sceneToGrid(coords.x, coords.y);
					Vector2 vect_2 = new Vector2(vect.x, vect.y);

					for (int i=0;i<orderedCharacterList.size();i++){
						CharacterRenderer ch = orderedCharacterList.get(i);
						if (ch != null) {
							if ((vect_2.y == ch.getPositionY()) && (vect_2.x == ch.getPositionX())) {
								Log.i("CombatActivity", "Clicked on " + ch.stats.getCharacterName());
								// The info dialog opens only for the player's own characters or
								// ones visibly on the map. Others on the tapped cell are passed
								// over.
								if (ch.isPlayerControlled() || ch.stats.visiblyBlocksPath(true)) {
									Log.i("CombatActivity", "isUnderground()=" + ch.stats.isUnderground());
									Log.i("CombatActivity", "isInvisible()=" + ch.stats.isInvisible());
									Log.i("CombatActivity", "hidden=" + ch.stats.hidden);
									Log.i("CombatActivity", "appearType=" + ch.stats.appearType);
									library.playSound("open");

									// The dialog is built once and later reused through init.
									if (ciDialog == null) {
										ciDialog = new CharacterInfoDialog(0f, 0f, ciDialogW, ciDialogH,
												orderedCharacterList, ch, currentCharacter,
												ScreenManager.getInstance().getAssetManager(), library,
												selectionStack, CharacterInfoDialog.displayPages.ATTRIBUTES,
												ciDialogScale, objects, false);
									} else {
										ciDialog.init(0f, 0f, ciDialogW, ciDialogH,
												orderedCharacterList, ch, currentCharacter,
												ScreenManager.getInstance().getAssetManager(), library,
												selectionStack, CharacterInfoDialog.displayPages.ATTRIBUTES,
												ciDialogScale, objects, false);
									}

									return true;
								}
							}
						}
					}
					Log.i("CombatActivity", "Pointer: x/y: " + coords.x + "," + coords.y + "   Grid x/y: " + vect_2.x + ", " + vect_2.y);
				}
			}
			return false;
		}

		@Override
		public boolean fling (float velocityX, float velocityY, int button) {
			Log.i("CombatActivity","fling ... " + velocityX + ", " + velocityY);
			if (ciDialog != null) {
				if (!ciDialog.needToCloseDialog()) {
					// A left swipe moves to the next page and is checked first. A downward swipe
					// moves to the previous page.
					if (velocityX < 0){
						ciDialog.moveToNext();
					} else if (velocityY > 0){
						ciDialog.moveToPrevious();
					}
				}
			}
			return true;
		}

		@Override
		public boolean pan (float x, float y, float deltaX, float deltaY) {
			if (!canPan()) return true;
			Vector3 hudCoords = new Vector3(x, y, 0f);
			cameraHUD.unproject(hudCoords);

			// Shifts the hit point 22 HUD units against the drag direction. Only the order-panel
			// pick below uses this.
			int offsetX = (int) -(Math.signum(deltaX) * 22f);

			float boxYmin = hudHeight*0.5f - 25f - orderPanelFrameTexture.getRegionHeight();
			// Pan speed falls as zoom rises: zoom 1 gives 46, zoom 6 gives 21. Dividing by it
			// makes each dragged pixel move the camera further when zoomed out.
			final float speed = 1f+(10f-camera.zoom)*5f;

			if (!mapMode) {
				if (tipWindow != null && tipWindowIsTooltip) {
					tooltipCountdown = 1.5f;
					tooltipCheck = false;
					tipWindow.hide();
				}
				if (hudCoords.y < boxYmin || panningZoomSlider) {
					if (abPanel.isVisible()) {
						abPanel.hide();
						tooltipList.clear(TooltipItem.types.ABILITY);
					}
					// The two panning flags lock a drag into slider or screen mode until panStop
					// clears them. A screen drag that passes over the slider therefore never turns
					// into a zoom.
					if ((btnScreenZoomSlider.getBoundingRectangle().contains(hudCoords.x,hudCoords.y) || panningZoomSlider) && !panningScreen) {
						panningZoomSlider = true;
						// A drag of myWindowHeight/1200*80 pixels changes zoom by 1. With a
						// 1200-pixel window, 80 pixels of vertical drag moves zoom by one step,
						// held within 0.14 to 6.
						camera.zoom = MathUtils.clamp(camera.zoom + deltaY / (myWindowHeight / 1200f * 80f), 0.14f, 6f);
						Log.i("CombatActivity", "camera.zoom=" + camera.zoom);
						updateCamera();
					} else {
						panningScreen=true;
						movementOrderPicSelected = -1;
						camera.translate(-deltaX / speed, deltaY / speed);
						updateCamera();
					}
				} else if (movementOrderPicSelected != -1) {

					// While a picture is being dragged, only its x position is tracked. The drop
					// is resolved in panStop.
					movementOrderPickX = (int) hudCoords.x;

				} else {
					// The formation order can only be changed outside combat.
					if (combatMode) return true;
					float boxXmin = -(hudWidth * 0.5f) + 65f * uiScale;
					float boxYmax = hudHeight * 0.5f;
					float boxXmax = boxXmin + (movementOrderMaxPics - 1) * 98f * uiScale + uiScale * 110f;

					Log.i("CombatActivity", "Pan Pointer: Pointer x/y: " + x + ", " + y);
					Log.i("CombatActivity", "Left:" + boxXmin + ", Right:" + boxXmax + ", Top:" + boxYmax + ", bottom:" + boxYmin);
					Log.i("CombatActivity", "unprojected x:" + hudCoords.x + " (offset=" + offsetX + "), y:" + hudCoords.y);
					hudCoords.x += offsetX;
					Log.i("CombatActivity", "using x:" + hudCoords.x);
					Log.i("CombatActivity", "deltaX:" + deltaX + ", deltaY:" + deltaY);

					Log.i("CombatActivity", "selected box w=" + (uiScale * 110));
					Log.i("CombatActivity", "normal box w=" + (uiScale * 90));
					Log.i("CombatActivity", "gap=" + (uiScale * 8));

					if (hudCoords.y >= boxYmin && hudCoords.y <= boxYmax) {
						if (hudCoords.x >= boxXmin && hudCoords.x <= boxXmax) {
							int i = movementOrderStartingPic;
							float w = 94f;
							if (i == currentCharacterIndex) w = 114f;
							float w2 = boxXmin + uiScale * w;
							Log.i("CombatActivity", "i=" + i + " w2=" + w2);
							// The first picture is 94 units wide and each later one adds 98,
							// including the gap; the current character's picture is 20 wider. With
							// uiScale 1 and the first picture current, x = boxXmin + 150 lies past
							// 114 but short of 212, so it picks index starting + 1.
							while ((hudCoords.x >= w2) && (i <= movementOrderEndingPic)) {
								i++;
								w = 98f;
								if (i == currentCharacterIndex) w = 118f;
								w2 += (uiScale * w);
								Log.i("CombatActivity", "i=" + i + " w2=" + w2);
							}
							Log.i("CombatActivity", "index=" + i + "(range "+movementOrderStartingPic+" to "+movementOrderEndingPic+")");

							Log.i("CombatActivity", "Clicked on picture #" + i + " deltaX=" + deltaX+", deltaY="+deltaY);
							if (i >= 0 && i < movementOrderListSize) {
								library.playSound("open");
								movementOrderPicSelected = i;
							}
						}
					}
				}
			} else {
				if ((btnScreenZoomSlider.getBoundingRectangle().contains(hudCoords.x,hudCoords.y) || panningZoomSlider) && !panningScreen) {
					panningZoomSlider=true;
					float scale = radar.getMapScale();
					radar.setMapScale(radar.getMapScale() - deltaY / (myWindowHeight / 1200f * 80f));
					updateCamera();
				} else {
					panningScreen=true;
					// The map view is skewed: horizontal drag moves both axes equally, and
					// vertical drag moves them in opposite directions at 0.7 strength. At zoom 1,
					// moveScale is 8/23, about 0.35.
					float moveScale = (8f / (speed*0.5f));
					mapViewX-=deltaX*0.15f*moveScale;
					mapViewY-=deltaX*0.15f*moveScale;
					mapViewY+=deltaY*0.15f*0.7f*moveScale;
					mapViewX-=deltaY*0.15f*0.7f*moveScale;
				}
			}

			return true;
		}

		@Override
		public boolean panStop (float x, float y, int pointer, int button) {
			Vector3 hudCoords = new Vector3(x, y, 0f);
			cameraHUD.unproject(hudCoords);
			Log.i("CombatActivity", "Pan Stop x:" + hudCoords.x + ", y:" + hudCoords.y);

			panningZoomSlider = false;
			panningScreen = false;

			// Raw screen coordinates, not HUD or world coordinates.
			mouseX = (int)x;
			mouseY = (int)y;

			float boxYmin = hudHeight*0.5f - 25f - orderPanelFrameTexture.getRegionHeight();

			if (movementOrderPicSelected!= -1 && !combatMode) {
					float boxXmin = -(hudWidth * 0.5f) + 65f * uiScale;
					float boxYmax = hudHeight * 0.5f;
					float boxXmax = boxXmin + (movementOrderMaxPics - 1) * 98f * uiScale + uiScale * 110f;
					Log.i("CombatActivity", "Left:" + boxXmin + ", Right:" + boxXmax + ", Top:" + boxYmax + ", bottom:" + boxYmin);
					Log.i("CombatActivity", "unprojected x:" + hudCoords.x + ", y:" + hudCoords.y);

					if (hudCoords.y >= boxYmin && hudCoords.y <= boxYmax) {
						if (hudCoords.x <= boxXmax) {
							int i = movementOrderStartingPic;
							float w = 94f;
							if (i == currentCharacterIndex) w = 114f;
							float w2 = boxXmin + uiScale * w;
							while ((hudCoords.x >= w2) && (i <= movementOrderEndingPic)) {
								i++;
								w = 98f;
								if (i == currentCharacterIndex) w = 118f;
								w2 += (uiScale * w);
							}
							// A drop right of the last picture clamps to the end of the list. A
							// drop left of the panel stays at the first shown picture, since the
							// loop never advances.
							if (i > movementOrderListSize - 1) i = movementOrderListSize - 1;
							Log.i("CombatActivity", "dropped on picture #" + i);
							if (i >= 0 && i < movementOrderListSize && i != movementOrderPicSelected) {
								library.playSound("close");
								characters.moveFormationOrder(movementOrderPicSelected, i);
								movementOrderPicSelected = -1;
								// The sorted list must be rebuilt after the reorder and before
								// prepareMovementOrder. Otherwise the panel and the formation
								// leader still reflect the old order.
								orderedCharacterList = characters.getCharactersSorted(false, selectionStack, activeEffects, revealByRoom);
								prepareMovementOrder(true);
								setCurrentCharacter(characters.getFormationLeader());
								Log.i("CombatActivity", "formation leader is now " + currentCharacter.stats.getCharacterName());
								return true;
							}
						}
					}

					// A drop outside the panel, or onto the picture it came from, cancels the drag
					// without reordering.
					movementOrderPicSelected = -1;

			}
			return true;
		}

		@Override
		public boolean zoom (float originalDistance, float currentDistance) {

			if (library.doingTutorial) return true;

			zoomOriginalDistance = originalDistance;
			zoomCurrentDistance = currentDistance;

			if (mapMode) {
				float scale = radar.getMapScale();
				if (currentDistance>originalDistance){
					// The step uses the current finger distance, not the change in distance. At
					// 300 pixels apart, each event shifts the scale by 0.02.
					scale += (Math.abs(currentDistance)*0.01f/150f);
				} else {
					scale -= (Math.abs(currentDistance)*0.01f/150f);
				}
				radar.setMapScale(scale);
				Log.i("CombatActivity", "Map Zoom set to " + scale);
				return true;
			}

			if ( (currentCharacter != null) && (currentCharacter.isPlayerControlled()) && (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.SPELL_PLACEMENT)
					&& (currentCharacter.activeAbility != null) && (currentCharacter.stats.canControlAOE()) &&
					((currentCharacter.activeAbility.targetingType == Ability.targetingTypes.AOE_RANGED) || (currentCharacter.activeAbility.targetingType == Ability.targetingTypes.AOE))
					){
				// While an area ability is being placed, pinching resizes the area by one per
				// event instead of zooming, and never goes below 1.
				if (currentDistance>originalDistance){
					currentCharacter.targetedAOE++;
				} else {
					currentCharacter.targetedAOE--;
				}
				if (currentCharacter.targetedAOE < 1) currentCharacter.targetedAOE =1;
				Log.i("CombatActivity", "targetedAOE=" + currentCharacter.targetedAOE);
				// Rebuilds the highlighted cells so they match the new area size.
				currentCharacter.resetSelectionStack();
				return true;
			}

			if (currentDistance>originalDistance){
				// Zoom events repeat throughout the gesture, so this adds up. A 200-pixel spread
				// changes zoom by 0.005 per event. Spreading the fingers lowers zoom, which zooms
				// in.
				camera.zoom -= (Math.abs(originalDistance - currentDistance)*.005f/200f);
				updateCamera();
			} else {
				camera.zoom += (Math.abs(originalDistance - currentDistance)*.005f/200f);
				updateCamera();
			}
			Log.i("CombatActivity", "Zoom set to " + camera.zoom);
			return true;
		}

		@Override
		public boolean pinch (Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {

			if (library.doingTutorial) return true;

			float dx = pointer2.x - pointer1.x;
			float dy = pointer2.y - pointer1.y;
			double angle = Math.atan2(dy, dx);

			return true;
		}

		@Override
		public void pinchStop () {

		}

	}

}
