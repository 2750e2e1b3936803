package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Combat screen: draws the combat log and HUD buttons, and moves the target selection through the
 * characters.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable{

	private ArrayList<CharacterRenderer> combatCharacters;

	public HistoryLogObject historyLog;
	private BitmapFont logFont;
	private Texture logTexture;

	private SpriteBatch batch;
    private OrthographicCamera cameraHUD;
    private OrthographicCamera cameraLog;

	private TextureRegion rightPanelTexture;
	private TextureRegion bottomPanelTexture;
	private TextureRegion bottomRightCornerPanelTexture;

	/**
	 * Static and rewritten by updateLogSize, so every instance shares the current log size.
	 */
	public static int LOGWINDOWWIDTH = 920;
	public static int LOGWINDOWHEIGHT = 172;

	float hudButtonTop;
	float hudButtonSize;
	float hudButtonGap;
	float hudButtonIconsX;
	float hudButtonIconsY;
	float hudButtonIconSize;

	float hudButtonKeyIconX;
	private float keyButtonSize = 24;

	private float uiScale;
	private float hudHeight;
	private float hudWidth;
	private int gridTargetX = -1;
	private int gridTargetY= -1;

	private CharacterRenderer currentCharacter;
	private GridSelectionStack selectionStack;

	private float combatLogHorizontalScaler;
	private CharacterList characters;
	private float animationTime;

	// Game buttons
	private Boolean btnMoveSelected;
	private Boolean btnAbilitySelected;
	private Boolean btnAttackSelected;
	private Boolean btnDefendSelected;

	private Boolean btnAttackEnabled;
	private Boolean btnDefendEnabled;

	private Sprite btnDefend;
	private Sprite btnMenu;
	private Sprite btnLogSize;

	// button icon textures
	private TextureRegion btnExpandLogTx;
	private TextureRegion btnCollapseLogTx;

	private TextureRegion buttonTexture;
	private TextureRegion buttonDisabledTexture;
	private TextureRegion buttonSelectedTexture;

	private TextureRegion btnDefendIconTexture;
	private TextureRegion btnEndIconTexture;
	private TextureRegion btnExpandLogIconTexture;
	private TextureRegion btnDefendKeyIconTexture;
	private TextureRegion btnLogKeyIconTexture;

	Color batchColor;
	Color transColor;

	TooltipItemList tooltipList;

	Boolean usingTooltip;

	Boolean createdDefendTooltips;
	Boolean createdLogTooltips;
	Library library;

	Boolean showKeyboardShortcuts;

	private Vector2 gridClicked;
	private Vector2 lastGridClicked;

	public void updateLogSize(){
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			LOGWINDOWWIDTH = 920;
			// Desktop has three sizes: 0 and 1 keep the expand arrow, and any other value is the
			// tallest size, which also narrows the log to 790 and shows the collapse arrow.
			if (library.logWindowSize == 0){
				bottomRightCornerPanelTexture = library.getUITR("right_bottom_corner");
				LOGWINDOWHEIGHT = 172;
				btnLogSize.setRegion(btnExpandLogTx);
			}
			else if (library.logWindowSize == 1){
				bottomRightCornerPanelTexture = library.getUITR("right_bottom_corner_tall");
				LOGWINDOWHEIGHT = 248;
				btnLogSize.setRegion(btnExpandLogTx);
			}
			else{
				bottomRightCornerPanelTexture = library.getUITR("right_bottom_corner_tallest");
				LOGWINDOWWIDTH = 790;
				LOGWINDOWHEIGHT = 328;
				btnLogSize.setRegion(btnCollapseLogTx);
			}
		}
		else{
			// Off desktop the width follows the horizontal scaler; a scaler of 0.8 gives
			// (int)(0.8*790) = 632.
			LOGWINDOWWIDTH = (int)((float)(combatLogHorizontalScaler*790f));

			if (!library.logWindowExpanded){
				bottomRightCornerPanelTexture = library.getUITR("right_bottom_corner_alt");
				LOGWINDOWHEIGHT = 172;
				btnLogSize.setRegion(btnExpandLogTx);
			}
			else{
				bottomRightCornerPanelTexture = library.getUITR("right_bottom_corner_tall_alt");
				LOGWINDOWHEIGHT = 248;
				btnLogSize.setRegion(btnCollapseLogTx);
			}
		}
		// The log is rebuilt at the new pixel size, so any change to the width or height above
		// must come before this call.
		historyLog.init(logFont, 1.0f, LOGWINDOWWIDTH * uiScale, LOGWINDOWHEIGHT * uiScale);
		historyLog.formatHistoryLog();

		// The old combat-log tooltip rectangle no longer matches the new size, so it is cleared
		// here.
		tooltipList.clear(TooltipItem.types.COMBAT_LOG);
	}

	public void updateLogDisplay(){
		if(usingTooltip && (!createdLogTooltips)){
			tooltipList.clear(TooltipItem.types.COMBAT_LOG);
		}

		float distBetweenGamebuttons = 20 * uiScale;
		int btnMenuSpriteHeight = btnMenu.getRegionHeight();
		int rightCornerPanelTextureHeight = bottomRightCornerPanelTexture.getRegionHeight();

		// The log camera is centred on the log's own target, which is separate from the HUD.
		float logWindowCenterX = LOGWINDOWWIDTH * 0.5f * uiScale;
		cameraLog.position.x = logWindowCenterX ;
		cameraLog.position.y = LOGWINDOWHEIGHT * uiScale;
		cameraLog.update();
		batch.setProjectionMatrix(cameraLog.combined);
		if (historyLog.updated){
		    historyLog.drawLog(batch);
		}
		// The HUD projection must be set before the log texture is drawn in screen space.
		batch.setProjectionMatrix(cameraHUD.combined);
		int logWindowLeft2 = (int)((hudWidth/2) - (bottomRightCornerPanelTexture.getRegionWidth()*uiScale * combatLogHorizontalScaler) + (uiScale*60));
		int logWindowBottom2 = (int)(-(hudHeight * 0.5f) + bottomPanelTexture.getRegionHeight() * uiScale - (distBetweenGamebuttons* 0.65f));

		logTexture = historyLog.getLogTexture();
		// The size button sits one button width to the left of the log window and 20 scaled units
		// below its top edge.
		float btnLogLeft = logWindowLeft2 - (btnLogSize.getRegionWidth()*uiScale * 1.0f);
		float btnLogBottom = logWindowBottom2 + (LOGWINDOWHEIGHT*uiScale) - (20*uiScale);

		batch.begin();
		if (logTexture != null){
			// Only the top half of the log texture, plus 0.8 of the button gap, is shown, flipped
			// on Y. At uiScale 1 the gap is 20, so 16 extra pixels are added to both the
			// destination and source heights.
			batch.draw(logTexture, logWindowLeft2, logWindowBottom2, LOGWINDOWWIDTH * uiScale, LOGWINDOWHEIGHT*uiScale + (distBetweenGamebuttons * 0.8f), // float x, float y, float width, float height,
                    0, 0, logTexture.getWidth(), (int)(logTexture.getHeight() * 0.5f + (distBetweenGamebuttons * 0.8f)), // int srcX, int srcY, int srcWidth, int srcHeight,
                    false, true);
			if(usingTooltip && (!createdLogTooltips) && currentCharacter.isPlayerControlled()){
				tooltipList.add(TooltipItem.types.COMBAT_LOG,
					"This is the COMBAT LOG, which records significant events in the world and during battles. Click on it to bring up a scrollable version of the entire log. You can adjust the size of the displayed log with the double-arrow button. ",
					logWindowLeft2, logWindowBottom2, logWindowLeft2+logTexture.getWidth(), logWindowBottom2 + (logTexture.getHeight() * 0.5f + (distBetweenGamebuttons * 0.8f)));
			}

			if (showKeyboardShortcuts){
				batch.draw(btnLogKeyIconTexture, hudButtonKeyIconX, btnLogBottom + btnLogKeyIconTexture.getRegionHeight() * uiScale * 0.5f, keyButtonSize , keyButtonSize);
				batch.draw(btnExpandLogIconTexture, hudButtonKeyIconX - keyButtonSize*2.5f, btnLogBottom + btnExpandLogIconTexture.getRegionHeight() * uiScale * 0.5f, keyButtonSize , keyButtonSize);
			}
		}
		// The button is placed and drawn even when the log has no texture yet.
		btnLogSize.setPosition(btnLogLeft, btnLogBottom);
		btnLogSize.draw(batch);
		batch.end();
		// After the first pass the log tooltip is not re-added until this flag is cleared again.
		createdLogTooltips = true;
		cameraHUD.update();
	}

	public void updateDefendButton(){
		if(usingTooltip && (!createdDefendTooltips)){
			tooltipList.clear(TooltipItem.types.DEFEND_BUTTON);
		}
		cameraHUD.update();
		// This may be called while the batch is already drawing. It always ends the batch, so
		// callers cannot keep drawing into it afterwards.
		if (!batch.isDrawing()) {
			batch.setProjectionMatrix(cameraHUD.combined);
			batch.begin();
		}
		int rightPanelTextureWidth = rightPanelTexture.getRegionWidth();

		float defendIconY = hudButtonIconsY - hudButtonSize * 5 - hudButtonGap * 5;

		if (btnDefendEnabled) {
			if (btnDefendSelected) {
				btnDefend.setRegion(buttonSelectedTexture);
			} else {
				btnDefend.setRegion(buttonTexture);
			}
		} else {
			btnDefend.setRegion(buttonDisabledTexture);
		}
		// Places the button in the sixth slot below hudButtonTop, that is 6*(size+gap) down,
		// centred in the right panel and shifted 4 pixels right.
		btnDefend.setPosition(hudWidth/2 - hudButtonSize	- (rightPanelTexture.getRegionWidth()*uiScale-hudButtonSize)*0.5f + 4, hudHeight*0.5f - hudButtonTop - (hudButtonSize*6) - (hudButtonGap* 6));
		btnDefend.draw(batch);

		if(usingTooltip && (!createdDefendTooltips)){
			tooltipList.add(TooltipItem.types.DEFEND_BUTTON,
					"Click this to use DEFEND (if allowed), which will end your turn and generate extra stamina, plus increase your DEFENSE and MAGIK DEFENSE. Otherwise this will just end your turn. ",
					btnDefend.getX(), btnDefend.getY(), btnDefend.getX() + btnDefend.getRegionWidth()*uiScale, btnDefend.getY() + btnDefend.getRegionHeight()*uiScale);
		}

		// Disabled buttons draw their icon with the transparent tint.
		if (btnDefendEnabled) {
			batch.setColor(batchColor);
		}
		else{
			batch.setColor(transColor);
		}

		// A player who cannot defend sees the end-turn icon. Non-player characters always show the
		// defend icon.
		if (currentCharacter.isPlayerControlled()){
			if(!currentCharacter.canDefend()){
				batch.draw(btnEndIconTexture, hudButtonIconsX, defendIconY, hudButtonIconSize, hudButtonIconSize);
			}
			else{
				batch.draw(btnDefendIconTexture, hudButtonIconsX, defendIconY, hudButtonIconSize, hudButtonIconSize);
			}
		}
		else{
			batch.draw(btnDefendIconTexture, hudButtonIconsX, defendIconY, hudButtonIconSize, hudButtonIconSize);
		}

		if (showKeyboardShortcuts){
			batch.draw(btnDefendKeyIconTexture, hudButtonKeyIconX, defendIconY + hudButtonIconSize - keyButtonSize, keyButtonSize, keyButtonSize);
		}
		// Restores the tint so later draws are not faded.
		batch.setColor(batchColor);
		batch.end();
		createdDefendTooltips  = true;
	}

	public void selectTargetNext(){
		CharacterRenderer targetChar;
		currentCharacter.clearGridClicked();

		// which highlighted grid colours may be targeted in the current mode
		Boolean checkForAnybody = false;
		Boolean checkForRedX = false;
		if ((currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MELEE_TARGET) || (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_TARGET)){
			checkForRedX = true;
		}
		else if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.SPELL_TARGET){
			if (currentCharacter.activeAbility != null){
				if (currentCharacter.activeAbility.offense){
					checkForRedX = true;
				}
				else{
					checkForAnybody = true;
				}
			}
		}

		// The current target is kept as a starting point only if its highlight colour is allowed
		// in this mode. A cell with NOTHING highlighted still counts as a starting point.
		if ((this.gridTargetX != -1) && (this.gridTargetY != -1)){
			targetChar = characters.getCharacter(this.gridTargetX, this.gridTargetY);
			if (targetChar != null){
				GridSelectionStack.selectionType thisSel = selectionStack.checkTargetGrid(this.gridTargetX, this.gridTargetY);
				if (thisSel != GridSelectionStack.selectionType.NOTHING){
					// RED cells are allowed only in melee or ranged mode, or with an offensive
					// spell. GREEN cells are allowed only with a non-offensive spell. Other
					// highlight colours always pass.
					if (((thisSel == GridSelectionStack.selectionType.RED) && (!checkForRedX)) || ((thisSel == GridSelectionStack.selectionType.GREEN) && (!checkForAnybody))){
						targetChar = null;
					}
				}
			}
		}
		else{
			targetChar = null;
		}
		// With -1 the forward scan starts at index 0. This also covers indexOf returning -1 when
		// the target is not in the list.
		int startingIndex = -1;
		if (targetChar != null){
			startingIndex = combatCharacters.indexOf(targetChar);
		}

		Log.i("CombatActivity", "selectTargetNext(): startingIndex="+startingIndex);
		for(int i=startingIndex+1; i<combatCharacters.size(); i++){
			targetChar = combatCharacters.get(i);
			if (targetChar != null){
				GridSelectionStack.selectionType thisSel = selectionStack.checkTargetGrid((int)targetChar.getGridX(), (int)targetChar.getGridY());
				if (thisSel != GridSelectionStack.selectionType.NOTHING){
					if (((thisSel == GridSelectionStack.selectionType.RED) && (!checkForRedX)) || ((thisSel == GridSelectionStack.selectionType.GREEN) && (!checkForAnybody))){
						targetChar = null;
					}
					if (targetChar != null){
						Log.i("CombatActivity", "targetChar="+targetChar.stats.getCharacterName()+", index="+i);

						setGridTarget((int)targetChar.getGridX(), (int)targetChar.getGridY(), true);
						centerScreen(currentCharacter, (int)targetChar.getGridX(), (int)targetChar.getGridY());

						return;
					}
				}
			}
		}
		// Wraps around to the start but stops before the current target. If no other candidate
		// qualifies, the target stays unchanged.
		for(int i=0; i<startingIndex; i++){
			targetChar = combatCharacters.get(i);
			if (targetChar != null){
				GridSelectionStack.selectionType thisSel = selectionStack.checkTargetGrid((int)targetChar.getGridX(), (int)targetChar.getGridY());
				if (thisSel != GridSelectionStack.selectionType.NOTHING){
					if (((thisSel == GridSelectionStack.selectionType.RED) && (!checkForRedX)) || ((thisSel == GridSelectionStack.selectionType.GREEN) && (!checkForAnybody))){
						targetChar = null;
					}
					if (targetChar != null){
						Log.i("CombatActivity", "targetChar="+targetChar.stats.getCharacterName()+", index="+i);
						setGridTarget((int)targetChar.getGridX(), (int)targetChar.getGridY(), true);
						centerScreen(currentCharacter, (int)targetChar.getGridX(), (int)targetChar.getGridY());

						return;
					}
				}
			}
		}
	}

	public void selectTargetPrevious(){
		CharacterRenderer targetChar;
		currentCharacter.clearGridClicked();

		// which highlighted grid colours may be targeted in the current mode
		Boolean checkForAnybody = false;
		Boolean checkForRedX = false;
		if ((currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.MELEE_TARGET) || (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_TARGET)){
			checkForRedX = true;
		}
		else if (currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.SPELL_TARGET){
			if (currentCharacter.activeAbility != null){
				if (currentCharacter.activeAbility.offense){
					checkForRedX = true;
				}
				else{
					checkForAnybody = true;
				}
			}
		}


		if ((this.gridTargetX != -1) && (this.gridTargetY != -1)){
			targetChar = characters.getCharacter(this.gridTargetX, this.gridTargetY);
			if (targetChar != null){
				GridSelectionStack.selectionType thisSel = selectionStack.checkTargetGrid(this.gridTargetX, this.gridTargetY);
				if (thisSel != GridSelectionStack.selectionType.NOTHING){
					if (((thisSel == GridSelectionStack.selectionType.RED) && (!checkForRedX)) || ((thisSel == GridSelectionStack.selectionType.GREEN) && (!checkForAnybody))){
						targetChar = null;
					}
				}
			}
		}
		else{
			targetChar = null;
		}
		// Starting at size() makes the backward scan begin at the last character.
		int startingIndex = combatCharacters.size();
		if (targetChar != null){
			startingIndex  = combatCharacters.indexOf(targetChar);
		}

		Log.i("CombatActivity", "selectTargetPrevious(): startingIndex="+startingIndex);
		for(int i=startingIndex-1; i>=0; i--){
			targetChar = combatCharacters.get(i);
			if (targetChar != null){
				GridSelectionStack.selectionType thisSel = selectionStack.checkTargetGrid((int)targetChar.getGridX(), (int)targetChar.getGridY());
				if (thisSel != GridSelectionStack.selectionType.NOTHING){
					if (((thisSel == GridSelectionStack.selectionType.RED) && (!checkForRedX)) || ((thisSel == GridSelectionStack.selectionType.GREEN) && (!checkForAnybody))){
						targetChar = null;
					}
					if (targetChar != null){
						Log.i("CombatActivity", "targetChar="+targetChar.stats.getCharacterName()+", index="+i);
						setGridTarget((int)targetChar.getGridX(), (int)targetChar.getGridY(), true);
						centerScreen(currentCharacter, (int)targetChar.getGridX(), (int)targetChar.getGridY());

						return;
					}
				}
			}
		}
		// Wraps to the end and stops after the current target. With a start of -1 this loop scans
		// the whole list.
		for(int i=combatCharacters.size()-1; i>startingIndex; i--){
			targetChar = combatCharacters.get(i);
			if (targetChar != null){
				GridSelectionStack.selectionType thisSel = selectionStack.checkTargetGrid((int)targetChar.getGridX(), (int)targetChar.getGridY());
				if (thisSel != GridSelectionStack.selectionType.NOTHING){
					if (((thisSel == GridSelectionStack.selectionType.RED) && (!checkForRedX)) || ((thisSel == GridSelectionStack.selectionType.GREEN) && (!checkForAnybody))){
						targetChar = null;
					}
					if (targetChar != null){
						Log.i("CombatActivity", "targetChar="+targetChar.stats.getCharacterName()+", index="+i);
						setGridTarget((int)targetChar.getGridX(), (int)targetChar.getGridY(), true);
						centerScreen(currentCharacter, (int)targetChar.getGridX(), (int)targetChar.getGridY());

						return;
					}
				}
			}
		}
	}

	public void selectAttack(){
		if (btnAttackEnabled) {
			Log.i("CombatActivity", "selectAttack()");
			library.playSound("button1");

			btnMoveSelected = false;
			btnAbilitySelected = false;

			resetButtons(true);

			gridClicked = null;
			lastGridClicked = null;
			currentCharacter.alreadyDidActionDone = false;

			currentCharacter.clearGridClicked();

			currentCharacter.activeAbility = null;

			currentCharacter.resetSelectionStack();
			// The primary weapon is preferred. The secondary weapon is used only when there is no
			// primary.
			Weapon thisWeapon = currentCharacter.getWeapon("primary_weapon");
			if (thisWeapon == null){
				thisWeapon = currentCharacter.getWeapon("secondary_weapon");
			}
			if (thisWeapon != null){
				// An unready weapon switches to RELOAD before any attack mode is considered.
				if (!thisWeapon.readyToUse()){
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.RELOAD, animationTime);
					btnAttackSelected = false;
				}
				else if (!currentCharacter.rememberedAbility.equals("")){
					currentCharacter.activeAbility = library.getAbilityFromLibrary(currentCharacter.rememberedAbility);
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.SPELL_TARGET, animationTime);
					btnAttackSelected = false;
					btnAbilitySelected = true;
				   	currentCharacter.defaultMode = CharacterRenderer.tapSelectionModes.SPELL_TARGET;
				}
				else if (thisWeapon.isRangedWeapon() && currentCharacter.stats.canRangedAttack()){
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.RANGED_TARGET, animationTime);
					btnAttackSelected = true;
				}
				else if (currentCharacter.stats.canMeleeAttack()){
					currentCharacter.setMode(CharacterRenderer.tapSelectionModes.MELEE_TARGET, animationTime);
					btnAttackSelected = true;
				}
			}
			else{
				// With no weapon the button is marked selected, but the mode is not changed.
				btnAttackSelected = true;
			}
			// Player characters start with the grid target on themselves. For others the target is
			// cleared.
			if (currentCharacter.isPlayerControlled()){
				setGridTarget(currentCharacter);
			}
			else{
				clearGridTarget();
			}
			btnMoveSelected = false;
		}
	}

}
