package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	// town activity model

	public enum SkyType {BLUE,BLUE1,BLUE2,
		RAIN,
		CLOUDS,CLOUDS1,CLOUDS2,CLOUDS3,
		NIGHT,NIGHT1,NIGHT2,NIGHT3,NIGHT4,NORTHERN_LIGHTS}

	public enum GroundType {DIRT,MUD,SNOW}

	public enum randomSpotTypes {VILLAGER,HORSE,DRUNK,CART}

	public enum houseTypes {NONE,HOUSE,HOUSE1}

	CharacterList characters;
	Library library;

	CharacterInfoDialog ciDialog;
	private CalloutWindow tipWindow;

	// activity items
	int numAlis;
	CharacterListView cListView;
	CharacterListView npcListView;
	private float myWindowHeight;

	private ConfirmDialog confirmDialog;

	public enum actions {NOTHING,BACK,HANDLE_CHAR_SELECT,REMOVE_ACTIVITY,ENTER_GATE,DRINKING,GAMBLING,CHURCH,ALMS,PRACTICE,READ,CURE,REASSIGN,
		FACELIFT,RENAME_CHARACTER,FFED_NORMAL,FEED_FINE,ROOM_TAVERN,ROOM_INN,ROOM_HOUSE,ROOM_HOUSE1,
		ADVANCE_MONTH,ADVANCE_MONTH_PENDING,PROMPT_ADVANCE_MONTH,NEWS,NEWS_PENDING,SAVE_THEN_NEWS,LAYAWAY_ITEM,PROMPT_LAYAWAY_ITEM,UPGRADE_HOUSE,
		BUY_SELL,BUY_SELL_FAIR,REPAIR,OPEN_CHEST,OPEN_DLC_CHEST,HIRE,FIRE,LEVEL_UP,JOBS,QUESTS,UP,DOWN,RETURN_FROM_COMBAT,PROMPT_MAP_ERROR,MENU,
		MAIN_MENU,SAVE,SAVE_PENDING,LOAD,LOAD_PENDING,DELETE,DELETE_PENDING,RESTORE,RESTORE_PENDING,SEND_LOG,UPDATE_GRAPHICS,QUIT_TUTORIAL,QUIT_TUTORIAL_PENDING,
		EXIT_GAME,EXIT_GAME_PENDING}

	ActivityListItem [] ali;
	private TutorialObject.actionsRequired tutorialWaitingForAction;

	/**
	 * Turns touch gestures into dragging characters from the party or recruitable NPC list onto
	 * activity items and opening character info. Returning true marks the gesture as handled.
	 */
	public class GestureHandler implements GestureDetector.GestureListener 
	{
		@Override
		public boolean touchDown(float x, float y, int			pointer, int					button ) {
			return false;
		}

		@Override
		public boolean longPress(float x, float y) {
			Log.i ("TownActivity", "LongPress x/y: "+x +", " +y);
			// Gesture y counts down from the top while the views test boxes from the bottom, so y
			// is flipped. With a window height of 800, y=100 becomes 700.
			Vector3 touch = new Vector3(x,myWindowHeight-y,0);

			if (ciDialog != null) {
				ciDialog.tooltip_text = "";
				tipWindow.hide();
			}
			// While the confirm dialog is up, every gesture is swallowed so nothing behind it
			// reacts.
			if (confirmDialog.isVisible()) {
				return true;
			} else {
				// During the tutorial the party list reacts only when the tutorial waits for the
				// info dialog. The NPC list never reacts during the tutorial.
				if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog)
				{
					if (cListView.isOverBox(touch.x,touch.y)) {
						cListView.longPress (touch.x, touch.y);
					}
					if (cListView.longPressed() != null) {
						Log.i ("TownActivity","opening party info dialog");
						selectCharacterInfo (characters.getCharacters(),cListView.longPressed().getCharacter());
						// Clearing the long-pressed entry keeps a later gesture from reopening the
						// same dialog.
						cListView.clearLongPressed();
						return true;
					}
				}
				if (!library.doingTutorial && npcListView != null && npcListView.visible) {
					if (npcListView.isOverBox(touch.x,touch.y)) {
						npcListView.longPress (touch.x, touch.y);
					}
					if (npcListView.longPressed() != null) {
						Log.i ("TownActivity","opening NPC info dialog");
						selectCharacterInfo (library.getNPCs().getRecruitableCharacters(),npcListView.longPressed().getCharacter());
						npcListView.clearLongPressed();
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			Log.i ("TownActivity","Fling ... "+velocityX +", " +velocityY);
			// Fling pages through the character info dialog only while it is open. It is always
			// reported as handled.
			if ((ciDialog != null) && (!ciDialog.needToCloseDialog())){
				if (velocityX < 0) { 
					ciDialog.moveToNext();
				} else if (velocityY > 0) { 
					ciDialog.moveToPrevious();
				}
			}
			return true;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			// A pan reported at exactly (0,0) is passed on unhandled.
			if (x == 0 & y == 0) {
				return false;
			}
			Vector3 touch = new Vector3(x,myWindowHeight-y,0);
			if (confirmDialog.isVisible()) {
				return true;
			} else {
				// Dragging is allowed in the tutorial only when it waits for a drinking or room
				// choice.
				if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseRoom) {
					if (cListView != null) {
						if (cListView.isPanning()) {
							cListView.pan (touch.x, touch.y, deltaX, deltaY);
						} else {
							if (cListView.isOverBox(touch.x,touch.y)) {
								cListView.tap (touch.x, touch.y, 1, 0);
								cListView.pan (touch.x,touch.y, deltaX, deltaY);
							}
						}
						// While a character is dragged, only the enabled item under the finger is
						// highlighted.
						if (cListView.isPanning()) {
							for (int i = 0; i < numAlis; i++) {
								if (ali[i] != null && ali[i].isEnabled()) {
									ali[i].hoverOver = false;
									if (ali[i].isOverBox(touch.x,touch.y)) {
										ali[i].hoverOver = true;
									}
								}
							}
							// Returning here means a party drag keeps the NPC list from panning in
							// the same event.
							return true;
						}
					}
				}
				if (!library.doingTutorial && npcListView != null && npcListView.visible) {
					if (npcListView.isPanning()) {
						npcListView.pan (touch.x, touch.y, deltaX, deltaY);
					} else {
						if (npcListView.isOverBox(touch.x,touch.y)) {
							npcListView.tap (touch.x, touch.y, 1, 0);
							npcListView.pan (touch.x,touch.y, deltaX, deltaY);
						}
					}
					if (npcListView.isPanning()) {
						for (int i = 0; i < numAlis; i++) {
							if (ali[i] != null && ali[i].isEnabled()) {
								ali[i].hoverOver = false;
								if (ali[i].isOverBox(touch.x,touch.y)) {
									ali[i].hoverOver = true;
								}
							}
						}
					}
				}
			}
			return true;
		}

		@Override
		public boolean panStop(float x, float y, int pointer, int button) {
			Vector3 touch = new Vector3(x,myWindowHeight-y,0);
			Log.i ("TownActivity", "Pan Stop x:" + touch.x + ", y:"+touch.y );
			if (confirmDialog.isVisible()) {
				return true;
			} else {
				if (!library.doingTutorial || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking || tutorialWaitingForAction == TutorialObject.actionsRequired.chooseRoom) {
					// Dropping onto an enabled item activates it with the dragged character. A
					// party drag wins over an NPC drag.
					for (int i = 0 ; i < numAlis; i++ ) {
						// update Activity List Items ...
						if (ali[i] != null && ali[i].isEnabled()) {
							ali[i].hoverOver=false;
							if (ali[i].isOverBox(touch.x, touch.y)) {
								if (cListView.isPanning()) {
									if(cListView.selected()!=null) {
										cListView.panStop (touch.x, touch.y, pointer, button);
										activateALI (i,cListView.selected().getCharacter());
									}
								} else {
									if (npcListView != null && npcListView.isPanning() && npcListView.selected() != null) {
										npcListView.panStop (touch.x, touch.y, pointer, button);
										activateALI (i,npcListView.selected().getCharacter());
									}
								}
							}
						}
					}
					// The party drag is ended even when the drop hit no item.
					if (cListView.isPanning()){
						cListView.panStop(touch.x, touch.y, pointer, button);
					}
				}
				if (!library.doingTutorial && npcListView != null && npcListView.isPanning()) {
					npcListView.panStop(touch.x, touch.y, pointer, button);
				}
			}
			return true;
		}

		@Override
		public boolean zoom(float initialDistance, float distance) 
		{
			return true;
		}

		@Override
		public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) 
		{
			Math.atan2(pointer2.y-pointer1.y, pointer2.x-pointer1.x);
			return true;
		}

		@Override
		public void pinchStop() {

		}

	}
}
