package com.elnofen;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;

public class TownActivity extends GdxSample implements Screen,
Disposable,
KryoSerializable 
{

	public class GestureHandlerInfo implements GestureDetector.GestureListener {

		@Override
		public boolean tap(float x, float y, int count, int button) {
			Log.i("TownActivity", "Pointer x/y: " + x + ", " + y);
			// Gesture y runs down from the top, but the hit tests take y up from the bottom. For
			// example, a tap at y=100 in a 600-high window is tested at y=500.
			Vector3 pointerLoc = new Vector3(x,myWindowHeight-y,0);
			Vector2 pointerLoc2 = new Vector2(x,y);
			// Taps do not touch tips while the tutorial runs. Those taps fall through to the
			// confirm dialog check.
			if ( (tipWindow != null) && ! library.doingTutorial &&tipWindow.isVisible())
			{
				// mustConfirmTip is a Boolean unboxed here, so it must be non-null whenever
				// tipWindow is visible. While confirmation is required, every tap is consumed, and
				// only a tap on the checkbox closes the tip.
				if(mustConfirmTip)
				{
					if (tipWindow.isOverCheckbox(pointerLoc.x, pointerLoc.y))
					{
						tipWindow.setChecked(!tipWindow.getChecked());
						Log.i("TownActivity", "Clicked message checkbox");
						library.playSound("button1");
						tipWindow.hide();
						mustConfirmTip = false;
					}
					return true;
				}
				else if(tipWindow.isAutoHideGoing())
				{
					// An auto-hiding tip closes on any tap and restarts the countdown at 5. The
					// tap is not consumed, so it can still reach the confirm dialog.
					noSpeechTimerCountdown = 5;
					tipWindow.hide();
					Log.i("TownActivity", "hiding tipWindow");
				}
			}
			
			
			
			// confirmDialog is not null-checked, so it must exist before taps arrive. While it is
			// visible, it swallows every tap, even one outside its buttons.
			if ( confirmDialog.isVisible() )
			{
				if (confirmDialog.isOverOKButton(pointerLoc.x, pointerLoc.y) ) {
					// The result is stored before handlePendingAction runs, and the dialog is
					// already hidden by then.
					confirmResult = ConfirmDialog.results.OK;
					confirmDialog.hide();
					handlePendingAction();
					return true;
				} 
				else if (confirmDialog.isOverCancelButton(pointerLoc.x, pointerLoc.y)) {
					confirmResult = ConfirmDialog.results.CANCEL;
					library.playSound("close");
					confirmDialog.hide();
					handlePendingAction();
				}
				return true;
			}
			
			return false;
		}

		@Override
		public boolean longPress(float x, float y) {
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
					
				
			Log.i("TownActivity", "Fling ... " + velocityX + ", " + velocityY);
			
			if ( (ciDialog != null) && !ciDialog.needToCloseDialog())
			{
				// Only flings that are mainly horizontal and faster than 500 in either direction
				// change the character. A fling to the left goes to the next one.
				if ( Math.abs(velocityX) > Math.abs(velocityY) )
				{
					if(velocityX < -500)
					{
						ciDialog.moveToNext();
					}
					else if(velocityX > 500)
					{
						ciDialog.moveToPrevious();
					}
				}
			}
			
			// Returns false so the fling is not reported as consumed.
			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			return false;
		}

		@Override
		public boolean panStop(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean zoom(float initialDistance, float distance) {
			return false;
		}

		@Override
		public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
			return false;
		}

		@Override
		public void pinchStop() {
		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			return false;
		}
	}
	
	public class KeyboardInputProcessorInfo implements InputProcessor {

		@Override
		public boolean keyDown(int keycode) {
			Log.i("TownActivity", "KeyboardInputProcessorInfo - key pressed: " + keycode);
			
			// F11 is checked before any dialog, so full screen toggles whatever is open.
			if(keycode == Keys.F11 )
			{      		       		
				library.playSound("buttonClick");		     	
	     		setFullScreen(!fullScreen);
	     		return true;
			}

			if(ciDialog != null )
			{
				if (ciDialog.isVisible()) {
					if(keycode == Keys.ESCAPE || keycode == Keys.ENTER)
					{
						Log.i("TownActivity", "telling ciDialog to close");
						// If dataDialog is open on top of ciDialog, ESC/ENTER closes dataDialog
						// first.
						if(dataDialog == null || !dataDialog.isVisible())
						{
							ciDialog.markAsNeedToClose();
						}
						else
						{
							dataDialog.markAsNeedToClose();
						}
						return true;
					}
					else if(keycode == Keys.DPAD_RIGHT)
					{
						ciDialog.moveToNext();
						return true;
					}
					else if(keycode == Keys.DPAD_LEFT)
					{
						ciDialog.moveToPrevious();
						return true;
					}
					else if(keycode == Keys.DPAD_UP)
					{
						ciDialog.nextPage();
						return true;
					}
					else if(keycode == Keys.DPAD_DOWN)
					{
						ciDialog.previousPage();
						return true;
					}
				}
			}
			
			// Tips ignore keys during the tutorial. Otherwise any key closes a visible tip and is
			// consumed. When confirmation is required, only ESC/ENTER close it and toggle the
			// checkbox.
			if(tipWindow != null &&  !library.doingTutorial )
			{
				if (tipWindow.isVisible() ) {
					// It is assumed that any other keypress will dismiss the
					// currently visible callout and allow
					// the appropriate state to advance.
					
					if(mustConfirmTip)
					{
						if(keycode == Keys.ESCAPE || keycode == Keys.ENTER)
						{
							tipWindow.setChecked(!tipWindow.getChecked());
							Log.i("TownActivity", "Clicked tutorial checkbox");
							tipWindow.hide();
							mustConfirmTip = false;
						}
					}
					else
					{
						tipWindow.hide();
					}
					
					return true;
				}
			}
			
			if(upDialog != null )
			{
				if (upDialog.isVisible()) {
					
					if(keycode == Keys.BACK)
					{
						upDialog.previousPage();
						return true;
					}
					
					if(keycode == Keys.I && upDialog.currentPanel != UpgradeWindow.panels.NAME_CHARACTER )
					{
						ArrayList<CharacterRenderer> chars = new ArrayList<CharacterRenderer>();
						chars.add(upDialog.currentCharacter);
						selectCharacterInfo(chars, upDialog.currentCharacter); 
						return true;
					}
				}
			}
			
			if(conDialog != null )
			{
				if (conDialog.isVisible()) {
					
					if(keycode== Keys.ESCAPE)
					{
						conDialog.markAsNeedToClose();
						return true;
					}
					else if(keycode == Keys.ENTER)
					{
						conDialog.markAsNeedToClose();
						return true;
					}
				}
			}
			
			if(stDialog != null )
			{
				if (stDialog.isVisible()) {
					
					if(keycode== Keys.ESCAPE || keycode == Keys.ENTER)
					{
						// While code entry is showing, ESC/ENTER go to ceDialog, and the settings
						// dialog stays open.
						if(stDialog.showingCodeEntry)
						{
							if(keycode== Keys.ESCAPE)
							{
								ceDialog.backOut();
								return true;
							}
							else if(keycode == Keys.ENTER)
							{
								ceDialog.selectOK();
								return true;
							}
						}
						
						stDialog.markAsNeedToClose();
						return true;
					}
				}
			}
			
			if(newsDialog != null )
			{
				if (newsDialog.isVisible()) {
					
					if(keycode== Keys.ESCAPE)
					{
						newsDialog.markAsNeedToClose();
						return true;
					}
					else if(keycode == Keys.ENTER)
					{
						newsDialog.markAsNeedToClose();
						return true;
					}
				}
			}
			
			if(rpDialog != null )
			{
				if (rpDialog.isVisible()) {
					
					if(keycode== Keys.ESCAPE)
					{
						rpDialog.markAsNeedToClose();
						return true;
					}
					else if(keycode == Keys.ENTER)
					{
						// ENTER repairs everything and leaves the window open.
						rpDialog.repairAllInventoryItems();
						return true;
					}
				}
			}
			
			if(bsDialog != null )
			{
				if (bsDialog.isVisible()) {
					
					if(keycode== Keys.ESCAPE)
					{
						bsDialog.markAsNeedToClose();
						return true;
					}
					else if(keycode == Keys.ENTER)
					{
						bsDialog.markAsNeedToClose();
					}
				}
			}
			
			// Every key reaches this point as consumed, so keyDown always returns true.
			return true;
		}

		@Override
		public boolean keyTyped(char character) {
			return false;
		}

		@Override
		public boolean keyUp(int keycode) {
			return false;
		}

		@Override
		public boolean mouseMoved(int x, int y) {
			// These stored positions decide which half of a split dialog the wheel scrolls.
			if(upDialog != null )
			{
				upDialog.mouseX = x;
				upDialog.mouseY = y;
			}
			
			mouseX = x;
			mouseY = y;
			
			return false;
		}

		@Override
		public boolean scrolled(int amount) {
			// Only the first visible dialog in this chain scrolls. signum makes each event move by
			// a fixed step whatever the amount, so 0.1 per notch here, and an amount of 0 moves
			// nothing.
			if ( (ciDialog != null) && ciDialog.isVisible()) {
				float currentPos = ciDialog.getScrollbar();
				
				ciDialog.setScrollbar(currentPos + 0.1f * Math.signum(amount));
			}
			else if ( (stDialog != null) && stDialog.isVisible()) {
				float currentPos = stDialog.getScrollbar();
				
				stDialog.setScrollbar(currentPos + 0.25f * Math.signum(amount));
			}
			else if ( (dataDialog != null) && dataDialog.isVisible()) 
			{
				float currentPos = dataDialog.getScrollbar();
				
				dataDialog.setScrollbar(currentPos + 0.25f * Math.signum(amount));
			} 
			else if ( (upDialog != null) && upDialog.isVisible()) 
			{
				float currentPos = upDialog.getScrollbar();
				Log.i("TownActivity", "sbp=" + currentPos);
				
				// upDialog splits by its own tracked mouseX against its own width. conDialog and
				// bsDialog split by the activity's mouseX against the window width.
				if(upDialog.mouseX > upDialog.getWidth()*0.5f)
				{
					upDialog.setScrollbar(currentPos + upDialog.scrollRateRight * Math.signum(amount));
				}
				else
				{
					upDialog.setScrollbar(currentPos + upDialog.scrollRateLeft * Math.signum(amount));
				}
			}
			else if ( (conDialog != null) && conDialog.isVisible()) {
				if(mouseX > myWindowWidth*0.5f)
				{
					float currentPos = conDialog.getScrollbar(false);
					conDialog.setScrollbar(currentPos + conDialog.scrollRateRight * Math.signum(amount), false);
				}
				else
				{
					float currentPos = conDialog.getScrollbar(true);
					conDialog.setScrollbar(currentPos + conDialog.scrollRateLeft * Math.signum(amount), true);
				}
			}
			else if ( (newsDialog != null) && newsDialog.isVisible()) {
				
				float currentPos = newsDialog.getScrollbar();
				
				newsDialog.setScrollbar(currentPos + 0.1f * Math.signum(amount));
			}
			else if ( (bsDialog != null) && bsDialog.isVisible()) {
				if(mouseX > myWindowWidth*0.5f)
				{
					float currentPos = bsDialog.getScrollbar(false);
					bsDialog.setScrollbar(currentPos + bsDialog.scrollRateRight * Math.signum(amount), false);
				}
				else
				{
					float currentPos = bsDialog.getScrollbar(true);
					bsDialog.setScrollbar(currentPos + bsDialog.scrollRateLeft * Math.signum(amount), true);
				}
			}
			else if ( (lootDialog != null) && lootDialog.isVisible()) {
				
				float currentPos = lootDialog.getScrollbar();
				
				lootDialog.setScrollbar(currentPos + 0.25f * Math.signum(amount));
			}
			else if ( (rpDialog != null) && rpDialog.isVisible()) {
				
				float currentPos = rpDialog.getScrollbar();
				
				rpDialog.setScrollbar(currentPos + 0.25f * Math.signum(amount));
			}
			else if ( (gateDialog != null) && gateDialog.isVisible()) {
				
				float currentPos = gateDialog.getScrollbar();
				
				gateDialog.setScrollbar(currentPos + 0.25f * Math.signum(amount));
			}
			else if ( (tipWindow!=null) && tipWindow.isVisible()) {
				
				// Scrolling while only a tip is visible dismisses the tip.
				tipWindow.hide();
			}
			
			// Scroll is always consumed, even when nothing is visible.
			return true;
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			return false;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			return false;
		}
	}
	
	
		
	Library library;
	
	CharacterInfoDialog ciDialog;
	UpgradeWindow upDialog;
	BuySellWindow bsDialog;
	DataDialog dataDialog;
	SettingsDialog stDialog;
	NewsWindow newsDialog;
	RepairWindow rpDialog;
	GateSelectDialog gateDialog;
	SplitLootWindow lootDialog;
	private ContainerWindow conDialog;
	private CodeEntryDialog ceDialog;
	
	private CalloutWindow tipWindow;
	private Boolean mustConfirmTip;
	
	private ConfirmDialog confirmDialog;
	private ConfirmDialog.results confirmResult;
	
	private int mouseX, mouseY;
	
	private float myWindowWidth, myWindowHeight;
	
	Boolean fullScreen;
	
	float noSpeechTimerCountdown;
	
	
	
	
	
}
