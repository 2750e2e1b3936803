package com.elnofen;

import static java.lang.Math.signum;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	public OrthographicCamera camera;
	private OrthographicCamera cameraHUD;
	private float hudHeight;
	private float hudWidth;
	int mouseX;
	int mouseY;
	private float myWindowWidth;
	private RadarDrawer radar;
	private CalloutWindow tipWindow;
	private TextureRegion topRightCornerPanelTexture;
	private float SCROLLWHEEL_CAMERA_INCREMENT=0.183125F;

	/**
	 * These Boolean wrappers are unboxed by the input handlers, so they must be set before input
	 * arrives.
	 */
	private Boolean dayTimerPaused;
	private float uiScale;
	private Boolean mustConfirmTip;
	private float keyDownTimer;
	private Boolean shiftKeyDown;
	private Boolean altKeyDown;
	public enum confirmTypes {NOTHING,RETURN_TO_TOWN,DISPLAY_MESSAGE,DISPLAY_FATAL_ERROR,DELETE_SAVE_FILE,SAVE_BEFORE_EXIT,RESTORE_FROM_BACKUP,QUIT_TUTORIAL,GENERATE_NEW_WORLD,NOTIFIED_GATE_ENABLED,EXIT_DEMO,MAIN_MENU};

	private enum actionsToTake {NOTHING,SAVE,LOAD,MAIN_MENU,DELETE,RESTORE,UPDATE_GRAPHICS,QUIT_TUTORIAL,EXIT_GAME,EXIT_GAME_PENDING,ENABLE_GATE,EXIT_DEMO,PROMPT_QUIT_DEMO,PROMPT_EXIT_AND_SAVE,SEND_LOG};

	//character info
	private CharacterRenderer currentCharacter;

	private Boolean mapMode;

	Boolean usingTooltip;
	Boolean fullScreen;
	private Boolean tipWindowIsTooltip;
	SettingsDialog stDialog;
	DifficultySelectDialog dfDialog;
	private CodeEntryDialog ceDialog;
	private CharacterInfoDialog ciDialog;
	private DataDialog dataDialog;
	private ContainerWindow conDialog;
	private float tooltipCountdown;
	private Boolean tooltipCheck;
	private Boolean lastActionWasScroll;
	private Boolean triggerSave;
	Library library;
	public class KeyboardInputProcessor implements InputProcessor {

		//camera, radar and targeting input from the keyboard and the mouse wheel

		@Override
		public boolean keyDown(int keycode) {
			return false;
		}

		@Override
		public boolean keyUp(int keycode) {
			if ((keycode == Input.Keys.SHIFT_LEFT) || (keycode == Input.Keys.SHIFT_RIGHT))
			{
				shiftKeyDown=false;
			}
			else if ((keycode == Input.Keys.ALT_LEFT) || (keycode == Input.Keys.ALT_RIGHT))
			{
				altKeyDown=false;
			}
			else if (keycode == Input.Keys.DPAD_UP)
			{
				if (currentCharacter!=null)
				{
					currentCharacter.setAutoMoveDirection(CharacterRenderer.autoMoveDirections.NONE);
				}
			}
			else if (keycode == Input.Keys.DPAD_DOWN)
			{
				if (currentCharacter!=null)
				{
					currentCharacter.setAutoMoveDirection(CharacterRenderer.autoMoveDirections.NONE);
				}
			}
			else if (keycode == Input.Keys.DPAD_LEFT)
			{
				if (currentCharacter!=null)
				{
					currentCharacter.setAutoMoveDirection(CharacterRenderer.autoMoveDirections.NONE);
				}
			}
			else if (keycode == Input.Keys.DPAD_RIGHT)
			{
				if (currentCharacter!=null)
				{
					currentCharacter.setAutoMoveDirection(CharacterRenderer.autoMoveDirections.NONE);
				}
			}
			else if ((keycode == Input.Keys.Z) && keyDownTimer<2 && keyDownTimer != -1)
			{
				library.playSound("button3");
				selectNormalZoom();
			}
			// -1 marks "no timed press". Resetting it after every release means a later Z release
			// can't reuse an old short press.
			keyDownTimer=-1;
			// Releases are never consumed, so any later processor still sees them.
			return false;
		}

		@Override
		public boolean keyTyped(char character) {
			return false;
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			return false;
		}

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			// Any mouse movement restarts the 1.5 s hover delay and hides a tooltip, but not a tip
			// window that needs confirming.
			if (usingTooltip)
			{
				tooltipCountdown=1.5F;
				tooltipCheck=false;
				if (tipWindow.isVisible() && tipWindowIsTooltip)
				{
					tipWindow.hide();
				}
			}
			lastActionWasScroll=false;
			mouseX=screenX; mouseY=screenY;
			// Not consumed, so other processors still track the pointer.
			return false;
		}

		@Override
		public boolean scrolled(int amount) {

			lastActionWasScroll=true;
			if (usingTooltip)
			{
				tooltipCountdown=1.5F;
				tooltipCheck=false;
				if (tipWindow.isVisible() && tipWindowIsTooltip)
				{
					tipWindow.hide();
				}
			}
			if (mapMode)
			{
				radar.getMapScale();
				// signum keeps the step at 0.1125 per event. Scrolling up (negative amount)
				// enlarges the map.
				radar.setMapScale(radar.getMapScale()-signum(amount)*0.1125f);
				updateCamera();
				return true;
			}
			else if (currentCharacter!=null && currentCharacter.isPlayerControlled() 
					&& currentCharacter.getMode()==CharacterRenderer.tapSelectionModes.SPELL_PLACEMENT && currentCharacter.activeAbility!=null && currentCharacter.stats.canControlAOE()
					&& (currentCharacter.activeAbility.targetingType==Ability.targetingTypes.AOE_RANGED|| currentCharacter.activeAbility.targetingType==Ability.targetingTypes.AOE))
			{
				// Scrolling down shrinks the targeted area and scrolling up grows it. It never
				// goes below 1.
				currentCharacter.targetedAOE-=signum(amount);
				if (currentCharacter.targetedAOE < 1)
				{
					currentCharacter.targetedAOE=1;
				}
				Log.i("CombatActivity","targetedAOE="+currentCharacter.targetedAOE);
				currentCharacter.resetSelectionStack();
				return true;
			}
			else
			{
				//bounds of the radar panel in the top right corner of the HUD
				float rightPanelXMin=(int) (hudWidth*0.5f)-(topRightCornerPanelTexture.getRegionWidth()-213+190f)*uiScale;
				float rightPanelXMax=rightPanelXMin+380f*uiScale;
				float rightPanelYMin=(int) (hudHeight*0.5f)-(topRightCornerPanelTexture.getRegionHeight()-200+190f)*uiScale;
				float rightPanelYMax=rightPanelYMin+380f*uiScale;
				Vector3 vector=new Vector3(mouseX,mouseY,0);
				// Mouse coordinates are screen pixels with y down. They must be unprojected before
				// they can be compared with the HUD bounds.
				cameraHUD.unproject(vector);
				if (vector.y>=rightPanelYMin && vector.y<=rightPanelYMax)
				{
					if (vector.x>=rightPanelXMin && vector.x<=rightPanelXMax)
					{
						// This unboxes to a float, so a null RADAR_ZOOM setting would throw here.
						Float newRadarZoom=(Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.RADAR_ZOOM);
						if (amount<0)
						{
							newRadarZoom+=0.4f;
						}
						else
						{
							newRadarZoom-=0.4f;
						}
						radar.setScale(newRadarZoom);
						// Stores the scale the radar ended up with, not the requested value, so
						// the saved setting matches what is drawn.
						ScreenManager.getInstance().setSetting(GameSettings.settingNames.RADAR_ZOOM, radar.getScale());
						Log.i("CombatActivity","Map Zoom set to "+newRadarZoom);
						return true;
					}
				}

				// Each wheel notch moves zoom by a fixed step whatever the size of amount. For
				// example 1.0 becomes 1.183125, and the result stays within 0.14 to 6.
				camera.zoom = MathUtils.clamp(camera.zoom+SCROLLWHEEL_CAMERA_INCREMENT*signum(amount), 0.14f, 6f);
			}
			Log.i("CombatActivity","camera.zoom="+camera.zoom);
			updateCamera();
			return true;
		}

	}

	public class KeyboardInputProcessorInfo implements InputProcessor {

		//handle non-combat keys when a dialogue box is open

		@Override
		public boolean keyDown(int keycode) {
			Log.i("CombatActivity", "KeyboardInputProcessorInfo - key pressed: "+keycode);
			// F11 and F1 are checked first, so they work whichever dialog is open.
			if ((keycode == Input.Keys.F11))
			{
				setFullScreen(! fullScreen);
				return true;
			}
			if ((keycode == Input.Keys.F1) && (! library.doingTutorial))
			{
				triggerSave();
				return true;
			}
			if (ciDialog!=null && ciDialog.isVisible())
			{
				// ciDialog takes precedence over every other dialog because it is checked first.
				if ((keycode == Input.Keys.ESCAPE )|| (keycode == Input.Keys.ENTER) || (keycode == Input.Keys.I))
				{
					Log.i("CombatActivity", "telling ciDialog to close");
					ciDialog.markAsNeedToClose();
					return true;
				}
				else if (keycode == Input.Keys.DPAD_RIGHT)
				{
					ciDialog.moveToNext();
					return true;
				}
				else if  (keycode == Input.Keys.DPAD_LEFT)
				{
					ciDialog.moveToPrevious();
					return true;
				}
				else if  (keycode == Input.Keys.DPAD_UP)
				{
					ciDialog.nextPage();
					return true;
				}
				else if  (keycode == Input.Keys.DPAD_DOWN)
				{
					ciDialog.previousPage();
					return true;
				}
			}
			// During the tutorial, tip windows are not closed from the keyboard.
			if (tipWindow!=null && (! library.doingTutorial) && (tipWindow.isVisible()))
			{
				// A tip that must be confirmed closes only on Escape or Enter, and closing it also
				// restarts the day timer. An ordinary tip closes on any key.
				if (mustConfirmTip)
				{

					if ((keycode == Input.Keys.ESCAPE )|| (keycode == Input.Keys.ENTER) )
					{
						tipWindow.setChecked(! tipWindow.getChecked());
						Log.i("CombatActivity", "Clicked tutorial checkbox");
						tipWindow.hide();
						mustConfirmTip=false;
						dayTimerPaused=false;
					}
				}
				else
				{
					tipWindow.hide();
				}
				return true;

			}
			if (dataDialog!=null && dataDialog.isVisible()
					&& ((keycode == Input.Keys.ESCAPE ) || (keycode == Input.Keys.ENTER) ||(keycode == Input.Keys.L) ))
			{
				dataDialog.markAsNeedToClose();
				return true;
			}
			if (stDialog!=null && stDialog.isVisible()
					&& ( (keycode == Input.Keys.ESCAPE) ||(keycode == Input.Keys.ENTER) ||(keycode == Input.Keys.Q) ))
			{
				// While code entry is shown, Escape backs out and Enter or Q confirms.
				if (stDialog.showingCodeEntry)
				{
					if (keycode == Input.Keys.ESCAPE)
					{
						ceDialog.backOut();
					}
					else
					{
						ceDialog.selectOK();
					}
				}
				else
				{
					stDialog.markAsNeedToClose();
				}
				return true;
			}
			if (dfDialog!=null && dfDialog.isVisible()
					&& ( (keycode == Input.Keys.ESCAPE) ||(keycode == Input.Keys.ENTER) ||(keycode == Input.Keys.Q) ))
			{
				dfDialog.markAsNeedToClose();
				return true;
			}
			if (conDialog!=null && conDialog.isVisible())
			{
				if ((keycode == Input.Keys.ESCAPE)||(keycode == Input.Keys.O))
				{
					conDialog.markAsNeedToClose();
				}
				else if (keycode == Input.Keys.ENTER)
				{
					// Enter takes everything for the current character and closes the window.
					conDialog.takeAllInventoryItems(currentCharacter);
					conDialog.markAsNeedToClose();
					return true;
				}
			}
			// Every key is consumed while this processor is active, so no combat keys get through.
			return true;
		}

		@Override
		public boolean keyUp(int keycode) {
			return false;
		}

		@Override
		public boolean keyTyped(char character) {
			return false;
		}

		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			if (usingTooltip)
			{
				tooltipCountdown=1.5F;
				tooltipCheck=false;
				if (tipWindow.isVisible() && tipWindowIsTooltip)
				{
					tipWindow.hide();
				}
			}
			lastActionWasScroll=false;
			mouseX=screenX; mouseY=screenY;
			return false;
		}

		@Override
		public boolean scrolled(int amount) {
			lastActionWasScroll=true;
			if (usingTooltip)
			{
				tooltipCountdown=1.5F;
				tooltipCheck=false;
				if (tipWindow.isVisible() && tipWindowIsTooltip)
				{
					tipWindow.hide();
				}
			}
			if (ciDialog!=null && ciDialog.isVisible())
			{

				float currentPosition=ciDialog.getScrollbar();
				// The character info dialog scrolls in steps of 0.1 and the other dialogs in steps
				// of 0.25.
				ciDialog.setScrollbar(currentPosition+0.1f*signum(amount));
			}
			else if (stDialog!=null && stDialog.isVisible())
			{

				float currentPosition=stDialog.getScrollbar();
				stDialog.setScrollbar(currentPosition+0.25f*signum(amount));
			}
			else if (dataDialog!=null && dataDialog.isVisible())
			{

				float currentPosition=dataDialog.getScrollbar();
				dataDialog.setScrollbar(currentPosition+0.25f*signum(amount));
			}
			else if (conDialog!=null && conDialog.isVisible())
			{
				//the right half of the window scrolls the right list, the left half the left list
				if (mouseX>myWindowWidth*0.5f)
				{
					float currentPosition=conDialog.getScrollbar(false);
					conDialog.setScrollbar(currentPosition+conDialog.scrollRateRight*signum(amount), false);
				}
				else
				{
					float currentPosition=conDialog.getScrollbar(true);
					conDialog.setScrollbar(currentPosition+conDialog.scrollRateLeft*signum(amount), true);
				}
			}
			// Scroll events are never consumed here.
			return false;
		}

	}

}
