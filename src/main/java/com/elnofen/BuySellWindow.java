/*
 * Runs a modal trade screen in which the party buys from and sells to merchants, built on two
 * InventoryListView objects: ilv over the party characters and milv over the merchants. The
 * constructor or init reads the price ratios and any active sale, builds both lists, then
 * drawButtons and drawPanels fill the Dialog's button and content tables. Clicks change data and
 * set the lists' si.needRefresh flags, and the repeated update call sees a flag and rebuilds the
 * screen through refreshDisplay. Selection lives in ilv.si and milv.si, with a party selection
 * taking precedence. Closing is requested through needToClose rather than done directly.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * Special modal window to buy and sell items to other characters.
 * Displays two inventory lists which are instances of InventoryListView
 */
public class BuySellWindow implements Disposable
{
	/**
	 * Set by show to the stage the dialog was last shown on.
	 */
	Stage myStage;
	Label titleLabel;

	private float x;
	private float y;
	private float w;
	private float h;
	private float scale;
	/**
	 * True from construction or init until closeDialog, and show sets it again.
	 */
	private Boolean visible;
	/**
	 * setUp changes only through markAsSetUp and the reset in init. needToClose is raised by the
	 * OK button or markAsNeedToClose and read through needToCloseDialog.
	 */
	private Boolean setUp=false;
	private Boolean needToClose=false;
	/**
	 * Taken from the ScreenManager library, not the library argument. dispose frees it only when
	 * that library's UISKIN_LOAD is set.
	 */
	private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();

	/**
	 * Layout sizes in pixels, each recomputed by setSize as a base size times scale, truncated to
	 * int.
	 */
	private int frameSize;
	private int iconSize;
	private int smallIconSize;
	private int buttonSize;
	private int gap;
	private int medGap;
	private int smallGap;
	private int valueWidth;

	/**
	 * Last tutorial-relevant action (closeMerchant, clickSell, clickBuy or equipWeapon) as set by
	 * the handlers below; init resets it to NONE.
	 */
	public TutorialObject.actionsRequired actionTaken = TutorialObject.actionsRequired.NONE;
	/**
	 * While true, both the OK button and closeDialog return without doing anything.
	 */
	public Boolean preventClose = false;
	/**
	 * disableSell and disableBuy are folded into the button states on each drawButtons call, so a
	 * change shows only after the next redraw.
	 */
	public Boolean disableSell = false;
	public Boolean disableBuy = false;
	public Boolean disableLayaway = false;
	/**
	 * Raised by setTooltip and cleared at the end of refreshDisplay.
	 */
	public Boolean needRefesh=false;

	/**
	 * drawButtons reads this each time it rebuilds, so changing it alone does not change what is
	 * on screen.
	 */
	String tooltip_text = "Select an item from the merchant and click on the Buy button, or select an item from your inventory and click Sell.";
	/**
	 * The buttons are final and reused across redraws, which is why their listeners are kept in
	 * the fields below and swapped rather than stacked.
	 */
	final ImageButton btnOK=new ImageButton(uiSkin,"ok-button");
	final TextButton sellButton = new TextButton("Sell", uiSkin,ScreenManager.getInstance().getLibrary().getButtonSize());
	final TextButton buyButton = new TextButton("Buy", uiSkin,ScreenManager.getInstance().getLibrary().getButtonSize());
	final TextButton junkButton = new TextButton("Sell Junk", uiSkin,ScreenManager.getInstance().getLibrary().getButtonSize());
	private ClickListener junkListener = null;
	private ClickListener sellListener = null;
	private ClickListener buyListener = null;
	private ClickListener layawayListener = null;
	final ImageButton layawayButton = new ImageButton(uiSkin,"layaway");
	/**
	 * Raised when the selected item's picture is clicked while some item is selected.
	 */
	public Boolean showingCloseupPic=false;
	public Boolean closeupPicSetUp=false;
	public Boolean needToCloseCloseupPic=false;
	/**
	 * drawPanels sets both to one over the list's item count, so 8 items give 0.125. An empty list
	 * yields float Infinity, not an exception.
	 */
	public float scrollRateLeft=0.25f;
	public float scrollRateRight=0.25f;
	/**
	 * The layaway button sets showingLayawayPrompt and resets the other two before any prompt
	 * runs.
	 */
	public Boolean showingLayawayPrompt=false;
	public Boolean layawayPromptResult = false;
	public Boolean calledThePrompt=false;

	/**
	 * For merchant items of saleItemType, saleRatio multiplies buyRatio. The constructor and init
	 * derive both values from the active events.
	 */
	float saleRatio=1.0f;
	Item.itemTypes saleItemType = Item.itemTypes.ANY;

	ArrayList<CharacterRenderer> characters;
	ArrayList<CharacterRenderer> merchants;
	private Library library;

	/**
	 * A sellRatio or buyRatio of 0 sets that side's list mode to 0 and disables the matching
	 * buttons on every redraw.
	 */
	float sellRatio;
	float buyRatio;
	float repairRatio;

	/**
	 * setSize replaces this on every call, so a reference kept from before a resize points at a
	 * Dialog no longer in use.
	 */
	private Dialog myDialog=null;
	InventoryListView ilv;
	InventoryListView milv;
	/**
	 * Returned by the overridden getPrefWidth and getPrefHeight, so the Dialog takes the requested
	 * size rather than its content's size.
	 */
	private float dialogW;
	private float dialogH;

	TextureRegion moneyIcon;

	float tooltipX;
	float tooltipY;

	private static final String TAG = BuySellWindow.class.getSimpleName();

	/**
	 * characters must hold at least one entry. Its first member is the initial stats viewpoint and
	 * the one whose level gates layaway.
	 */
	public BuySellWindow(float x, float y, float w, float h, float scale, ArrayList<CharacterRenderer> characters, ArrayList<CharacterRenderer> merchants, Library library, float sellRatio, float buyRatio, float repairRatio)
	{
		this.visible = false;
		this.characters = characters;
		this.merchants = merchants;
		this.library=library;

		this.sellRatio=sellRatio;
		this.buyRatio=buyRatio;
		this.repairRatio=repairRatio;


		this.visible = true;
		myDialog=null;
		// setPosition dereferences myDialog, so a Dialog has to exist before it is called; setSize
		// then swaps in the sized one.
		myDialog = new Dialog("", uiSkin, "dialog") {
		};

		setPosition(x, y);
		setSize(w, h, scale);

		//Check for sales
		for(Event event: library.activeEvents)
		{
			// Only events with a nonzero priceModifier and a real item type count, and a later
			// match overwrites an earlier one. A modifier of -0.25 gives a saleRatio of 0.75.
			if(event.priceModifier != 0 && event.item != Item.itemTypes.NOTHING)
			{
				saleItemType = event.item;
				saleRatio = event.priceModifier+1.0f;
				Log.i(TAG, event.item.toString()+" is on sale and the saleRatio is set to "+ saleRatio);
			}
		}

		// Mode is 0 whenever the ratio is 0. Otherwise it is 1 for the party list and 2 for the
		// merchant list.
		int mode = sellRatio == 0 ? 0 : 1;

		ilv = new InventoryListView(library,uiSkin,scale, characters,sellRatio,repairRatio,false,mode, Item.itemTypes.ANY,1.0f,false);
		mode = buyRatio == 0 ? 0 : 2;
		milv = new InventoryListView(library,uiSkin,scale,merchants,buyRatio,repairRatio,false,mode,saleItemType,saleRatio,false);
		milv.setStatsOverrideCharacter(characters.get(0));//view stats as main character
		milv.sortMoney(true);
		ilv.setStatsOverrideCharacter(characters.get(0));

		// Only writes the merchants' full stock, with base and retail prices, to the log.
		for(int m=0;m<merchants.size();m++) {
			for (InventoryItem item : merchants.get(m).getInventoryComplete()) {
				Log.i(TAG, item.getItemType() + " " + item.getName() + " (" + item.getId() + ") $" + item.getPrice() + " $" + item.getRetailPrice());
			}
		}

		// Only requests the close: needToClose waits for the owner to read needToCloseDialog and
		// then call closeDialog.
		btnOK.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(preventClose){
					return;
				}
				tooltip_text = "";
				Log.i(TAG,"Clicked OK");
				actionTaken = TutorialObject.actionsRequired.closeMerchant;
				needToClose=true;
			}
		} );

		moneyIcon = new TextureRegion(library.getUITR("coins"));

		drawButtons();
		drawPanels();

		// Makes the first update call take the party branch, which sets the money limit, the stats
		// viewpoint and the tooltip.
		ilv.si.needRefresh=true;
	}

	@Override
	public void dispose()
	{
		// The skin is shared through ScreenManager, so it is freed only when UISKIN_LOAD is set.
		// Each list view is disposed if it exists.
		if(ScreenManager.getInstance().getLibrary().UISKIN_LOAD)
		{
			uiSkin.dispose();
		}
		if(ilv!=null)
		{
			ilv.dispose();
		}
		if(milv!=null)
		{
			milv.dispose();
		}
	}

	/**
	 * Readies the window for a new trade. It resets the close, tutorial, disable and sale state,
	 * reinitialises existing list views in place, and redraws. It has the same precondition on
	 * characters as the constructor.
	 */
	public void init(float x, float y, float w, float h, float scale, ArrayList<CharacterRenderer> characters, ArrayList<CharacterRenderer> merchants, Library library, float sellRatio, float buyRatio, float repairRatio)
	{
		this.characters = characters;
		this.merchants = merchants;
		this.library=library;

		this.sellRatio=sellRatio;
		this.buyRatio=buyRatio;
		this.repairRatio=repairRatio;

		this.visible = true;
		// Clearing needToClose here keeps a close request from the previous trade from ending the
		// new one at once.
		setUp=false;
		needToClose=false;

		actionTaken = TutorialObject.actionsRequired.NONE;
		preventClose = false;
		disableSell = false;
		disableBuy = false;
		disableLayaway = false;
		tooltip_text = "Select an item from the merchant and click on the Buy button, or select an item from your inventory and click Sell.";
		saleRatio=1.0f;
		saleItemType = Item.itemTypes.ANY;

		setPosition(x, y);
		setSize(w, h, scale);

		//Check for sales
		for(Event event: library.activeEvents)
		{
			if(event.priceModifier != 0 && event.item != Item.itemTypes.NOTHING)
			{
				saleItemType = event.item;
				saleRatio = event.priceModifier+1.0f;
				Log.i(TAG, event.item.toString()+" is on sale and the saleRatio is set to "+ saleRatio);
			}
		}


		int mode = sellRatio == 0 ? 0 : 1;
		// A list view is constructed only when none exists yet; otherwise its own init reuses it.
		if(ilv == null) {
			ilv = new InventoryListView(library, uiSkin, scale, characters, sellRatio, repairRatio, false, mode, Item.itemTypes.ANY, 1.0f, false);
		}
		else{
			ilv.init(library, uiSkin, scale, characters, sellRatio, repairRatio, false, mode, Item.itemTypes.ANY, 1.0f, false);
		}
		mode = buyRatio == 0 ? 0 : 2;
		if(milv == null)
		{
			milv = new InventoryListView(library, uiSkin, scale, merchants, buyRatio, repairRatio, false, mode, saleItemType, saleRatio, false);
		}
		else{
			milv.init(library, uiSkin, scale, merchants, buyRatio, repairRatio, false, mode, saleItemType, saleRatio, false);
		}
		milv.setStatsOverrideCharacter(characters.get(0));//view stats as main character
		milv.sortMoney(true);
		ilv.setStatsOverrideCharacter(characters.get(0));

		for(int m=0;m<merchants.size();m++) {
			for (InventoryItem item : merchants.get(m).getInventoryComplete()) {
				Log.i(TAG, item.getItemType() + " " + item.getName() + " (" + item.getId() + ") $" + item.getPrice() + " $" + item.getRetailPrice());
			}
		}


		moneyIcon = new TextureRegion(library.getUITR("coins"));

		drawButtons();
		drawPanels();

		ilv.si.needRefresh=true;
	}

	public float getWidth()
	{
		return w;
	}

	/**
	 * Stores the position and applies it to the Dialog that exists at the time of the call.
	 */
	public void setPosition(float x,float y)
	{
		this.x=x;
		this.y=y;
		myDialog.setPosition(x,y);

		Log.i(TAG,"windowX="+myDialog.getX()+" windowY="+myDialog.getY());
	}

	public void setSize(float w,float h,float scale)
	{
		this.w=w;
		this.h=h;
		this.dialogW=w;
		this.dialogH=h;
		this.scale=scale;
		// Example at scale 0.5: gap is (int)7.5 = 7, buttonSize 48, medGap 5, smallGap (int)2.5 =
		// 2 and frameSize 37.
		this.gap=(int)((float)15*scale);
		this.buttonSize=(int)((float)96*scale);
		this.valueWidth =(int)((float)100*scale);
		this.smallGap=(int)((float)5*scale);
		this.medGap=(int)((float)10*scale);
		this.frameSize=(int)((float)74*scale);
		this.iconSize=(int)((float)82*scale);
		this.smallIconSize=(int)((float)64*scale);

		// A fresh Dialog is built on each call, so anything drawn on the previous one is left
		// behind and drawButtons and drawPanels must run again.
		myDialog=null;
		myDialog = new Dialog("", uiSkin, "dialog") {
			@Override
			public float getPrefWidth() {
				return dialogW;
			}
			@Override
			public float getPrefHeight() {
				return dialogH;
			}
		};
		myDialog.setHeight(h);
		myDialog.setWidth(w);
		myDialog.getTitleTable().clearChildren();
		// The title row is emptied and given no height, and drawPanels subtracts this height when
		// sizing the panels.
		myDialog.getTitleTable().setHeight(0);
		myDialog.getButtonTable().clearChildren();
		myDialog.getContentTable().clearChildren();
	}

	/**
	 * The position is clamped to 0..1, so 1.3 becomes 1. The merchant side is skipped when its si
	 * is null.
	 */
	public void setScrollbar(float position,Boolean merchantSide)
	{
		if(!merchantSide)
		{
			ilv.setScrollbar(MathUtils.clamp(position,0f,1f));
		}
		else
		{
			if(milv.si != null) {
				milv.setScrollbar(MathUtils.clamp(position,0f,1f));
			}
		}
	}

	/**
	 * Returns 0 when the requested list view does not exist.
	 */
	public float getScrollbar(Boolean merchantSide)
	{
		if(!merchantSide)
		{
			if(ilv!=null) {
				return ilv.getScrollbar();
			}
		}
		else
		{
			if(milv!=null) {
				return milv.getScrollbar();
			}
		}

		return 0f;
	}

	public Boolean isVisible(){return visible;}

	/**
	 * Blocked by preventClose. Otherwise it hides the window and clears the pending close request
	 * so it is not acted on twice.
	 */
	public void closeDialog()
	{
		if(preventClose){
			return;
		}
		this.visible = false;
		needToClose=false;
	}

	public Boolean wasSetUp(){return setUp;}

	public void markAsSetUp(){setUp=true;}

	public void markAsNeedToClose()
	{
		needToClose=true;
	}

	public Boolean needToCloseDialog()
	{
		return needToClose;
	}

	public enum panels
	{
		NOTHING,
		MERCHANT,
		PARTY
	}

	/**
	 * stage.clear removes every actor already on the stage before this dialog is redrawn and shown
	 * on it.
	 */
	public void show(Stage stage)
	{
		this.myStage = stage;
		this.visible = true;
		stage.clear();

		drawButtons();
		drawPanels();
		ilv.si.needRefresh=true;
		myDialog.show(stage);
	}

	/**
	 * Acts only when a list's si.needRefresh is set. The party flag is checked first, so when both
	 * flags are set only the party branch runs on this call.
	 */
	public void update()
	{
		if(ilv.si.needRefresh){
			Log.i(TAG,"BuySellWindow: ilv refreshing");
			// The merchant list gets the current gold as its limit after every change, since
			// buying and selling move money.
			milv.setMoneyLimit(library.money);
			//view merchant stats as the selected party character
			milv.setStatsOverrideCharacter(ilv.selectedCharacter);
			ilv.setStatsOverrideCharacter(ilv.selectedCharacter);
			// A party selection clears the merchant selection and tooltip, so both sides do not
			// stay selected.
			if(!ilv.si.selectedId.equals(""))
			{
				milv.deSelectInventoryItem();
				milv.clearTooltip();
				refreshDisplay();
				setTooltip(ilv.getTooltipText());
			}
			else if(!milv.si.selectedId.equals(""))
			{
				refreshDisplay();
				setTooltip(milv.getTooltipText());
			}
			else
			{
				refreshDisplay();
				setTooltip(ilv.getTooltipText());
			}

			//if step in tutorial requires equipping a non-torch weapon, then check to see if one has been equipped
			if(library.doingTutorial && ilv.selectedCharacter!=null) {
				if(ilv.selectedCharacter.getWeaponForPrimarySlot()!=null && ilv.selectedCharacter.getWeaponForPrimarySlot().weaponType!= Weapon.weaponTypes.TORCH)
				{
					actionTaken = TutorialObject.actionsRequired.equipWeapon;
				}
				if(ilv.selectedCharacter.getWeaponForSecondarySlot()!=null && ilv.selectedCharacter.getWeaponForSecondarySlot().weaponType!= Weapon.weaponTypes.TORCH)
				{
					actionTaken = TutorialObject.actionsRequired.equipWeapon;
				}
			}
		}
		else if(milv.si.needRefresh)
		{
			Log.i(TAG,"BuySellWindow: milv refreshing");
			milv.setMoneyLimit(library.money);
			// Mirrors the party branch: a merchant selection clears the party one. Both paths show
			// the merchant list's tooltip.
			if(!milv.si.selectedId.equals("")) {
				ilv.deSelectInventoryItem();
				ilv.clearTooltip();
				refreshDisplay();
				setTooltip(milv.getTooltipText());
			}
			else
			{
				refreshDisplay();
				setTooltip(milv.getTooltipText());
			}
		}
	}

	/**
	 * redraws everything to reflect an InventoryListView item being selected
	 */
	public void refreshDisplay()
	{
		// All three tables are cleared before redrawing, because drawButtons and drawPanels only
		// append rows.
		Log.i(TAG,"BuySellWindow: refreshDisplay()");
		myDialog.getTitleTable().clearChildren();
		myDialog.getTitleTable().clear();
		myDialog.getTitleTable().setHeight(0);
		myDialog.getButtonTable().clearChildren();
		myDialog.getButtonTable().clear();
		myDialog.getContentTable().clearChildren();
		myDialog.getContentTable().clear();

		drawButtons();
		drawPanels();

		//scroll bars
		if(ilv.si.scrollX!=-1){
			ilv.panelInventory.setScrollX(ilv.si.scrollX);
		}
		if(ilv.si.scrollY!=-1){
			ilv.panelInventory.setScrollY(ilv.si.scrollY);
		}
		if(milv.si.scrollX!=-1){
			milv.panelInventory.setScrollX(milv.si.scrollX);
		}
		if(milv.si.scrollY!=-1){
			milv.panelInventory.setScrollY(milv.si.scrollY);
		}

		needRefesh=false;
	}

	private void addInventoryPictureToggle(Actor actor)
	{
		if(actor!=null) {
			actor.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					actor.localToStageCoordinates(new Vector2(0, 0));
					// The id is read when the click happens, not when the listener is attached, so
					// it follows the current selection.
					String id = getSelectedInventoryItemId();
					Log.i(TAG,"clicked inventory pic " + id);
					library.playSound("click1");
					if(!id.equals("")){
						showingCloseupPic=true;
					}
				}
			});
		}
	}

	/**
	 * Create the main buttons
	 */
	public void drawButtons()
	{
		// The item picture cell is medGap*14 square minus 8*scale: at scale 1 that is 140 and 132
		// pixels.
		int fontSizeWrapper = medGap*14;
		if(ilv.selectedCharacter != null)
		{
			junkButton.setDisabled(disableSell);
			junkButton.setDisabled(!ilv.selectedCharacter.hasJunk());
		}
		myDialog.getContentTable().setWidth(w);
		myDialog.getButtonTable().row();

		Table wrapperTable = new Table();
		wrapperTable.row();
		myDialog.getButtonTable().add().width(gap*2);

		// Shows the party selection's picture first, else the merchant one's, else an empty cell
		// of the same size so the tooltip keeps its place.
		if(!ilv.si.selectedId.equals(""))
		{
			InventoryItem item = ilv.selectedCharacter.getInventoryItem(ilv.si.selectedId);
			if(item!=null)
			{
				Stack stack = item.getInventoryImage(ilv.selectedCharacter,fontSizeWrapper,1,false);
				if(!library.doingTutorial){
					addInventoryPictureToggle(stack);
				}
				wrapperTable.add(stack).width(fontSizeWrapper-8*scale).height(fontSizeWrapper-8*scale).left().padLeft(smallGap);
			}
		}
		else if(!milv.si.selectedId.equals(""))
		{
			InventoryItem item = milv.selectedCharacter.getInventoryItem(milv.si.selectedId);
			if(item!=null)
			{
				Stack stack = item.getInventoryImage(ilv.selectedCharacter,fontSizeWrapper,1,false);
				if(!library.doingTutorial){
					addInventoryPictureToggle(stack);
				}
				wrapperTable.add(stack).width(fontSizeWrapper-8*scale).height(fontSizeWrapper-8*scale).left().padLeft(smallGap);
			}
		}
		else
		{
			wrapperTable.add().width(fontSizeWrapper-8*scale).height(fontSizeWrapper-8*scale).left().padLeft(smallGap);
		}


		wrapperTable.add().width(gap);
		// Tooltip cell width is w minus 5 gaps minus the picture size, and the text wraps two gaps
		// narrower: w 1600 at scale 1 gives 1385 and 1355.
		wrapperTable.add(library.drawTable(null,uiSkin,"simple-italic","font-italic",tooltip_text, (int)(w-(gap*7)-fontSizeWrapper),scale*.9f,Align.center,1.1f)).width(w-(gap*5)-fontSizeWrapper).height(fontSizeWrapper).pad(smallGap,gap,smallGap,gap);

		// The picture-and-tooltip row spans 15 columns of the button row laid out below it.
		myDialog.getButtonTable().add(wrapperTable).colspan(15);
		myDialog.getButtonTable().add().width(gap*2);
		myDialog.getButtonTable().row();
		myDialog.getButtonTable().add().height(gap);
		myDialog.getButtonTable().row();
		//layout the other buttons
		myDialog.getButtonTable().add();


		// Sell follows disableSell, and a sellRatio of 0 disables both Sell and Sell Junk. Buy
		// needs a merchant selection with disableBuy off.
		sellButton.setDisabled(disableSell);
		if(sellRatio==0)
		{
			sellButton.setDisabled(true);
			junkButton.setDisabled(true);
		}
		buyButton.setDisabled(milv.si.selectedId.equals("") || disableBuy);
		// Layaway starts disabled. It is enabled only for an unreserved merchant weapon or armor,
		// with the first party character at level 3 or more, a price of at least 100 and enough
		// gold for the down payment.
		layawayButton.setDisabled(true);
		if(!milv.si.selectedId.equals("") && !disableBuy && characters.get(0).stats.level >=3 && milv.selectedCharacter!=null)
		{
			InventoryItem item = milv.selectedCharacter.getInventoryItem(milv.si.selectedId);
			if(item!=null && (item.weapon!=null || item.armor!=null) && item.layawayCounter <1) {
				int price;
				if (item.armor != null) {
					// Same price rule as buyInventoryItem but without the sale ratio: armor loses
					// its damage share times repairRatio, other items gain 1 when buyRatio exceeds
					// 1, and the floor is 2.
					price = (int) ((item.getPrice() * buyRatio) - (item.getPrice() * item.armor.getDamagePercent(null,library) * repairRatio));
					if (price < 2) {
						price = 2;
					}
					item.armor.getDamagePercent(null,library);
				} else {
					price = (int) (item.getPrice() * buyRatio);
					if (buyRatio > 1) {
						price += 1;
					}
					if (price < 2) {
						price = 2;
					}
				}
				// Example: base 150 at buyRatio 1.2 gives 180 + 1 = 181, so the down payment is
				// ceil(18.1) = 19, and at least 19 gold enables the button.
				if(price >=100)
				{
					int paymentPrice = (int) Math.ceil(price/10f);
					if ( paymentPrice < 10) {
						paymentPrice = 10;
					}
					if(library.money>=paymentPrice)
					{
						layawayButton.setDisabled(false);
					}
				}

			}
		}
		// A buyRatio of 0 overrides every enable rule above for Buy and Layaway.
		if(this.buyRatio==0) {
			buyButton.setDisabled(true);
			layawayButton.setDisabled(true);
		}

		// Only one trade button is placed: Sell when a party item is selected, Buy otherwise.
		if(!ilv.si.selectedId.equals(""))
		{
			sellButton.getLabel().setFontScale(scale*1f);
			// Removing the previous listener first keeps each click from firing once for every
			// past redraw.
			if(sellListener!=null){
				sellButton.removeListener(sellListener);
			}
			sellListener = new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Listeners added to a disabled scene2d button still receive clicks, so each
					// handler checks isDisabled itself.
					if(sellButton.isDisabled()){return;}
					// The selected party character is the seller and the selected merchant the
					// buyer. Flagging both lists makes the next update rebuild the screen.
					sellInventoryItem(ilv.selectedCharacter,milv.selectedCharacter,ilv.si.selectedId);
					actionTaken = TutorialObject.actionsRequired.clickSell;
					milv.si.needRefresh=true;
					ilv.si.needRefresh=true;
				}
			};
			sellButton.addListener(sellListener);
			myDialog.getButtonTable().add(sellButton).width(buttonSize*2.5f).height(buttonSize).right().padBottom(smallGap);
		}
		else
		{
			buyButton.getLabel().setFontScale(scale*1f);
			if(buyListener!=null){
				buyButton.removeListener(buyListener);
			}
			buyListener = new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if(buyButton.isDisabled()){return;}
					buyInventoryItem(ilv.selectedCharacter,milv.selectedCharacter,milv.si.selectedId);
					milv.si.needRefresh=true;
					ilv.si.needRefresh=true;
				}
			};
			buyButton.addListener(buyListener);
			myDialog.getButtonTable().add(buyButton).width(buttonSize*2.5f).height(buttonSize).right().padBottom(smallGap);

		}
		myDialog.getButtonTable().add().width(gap);

		junkButton.getLabel().setFontScale(scale*1f);
		if(junkListener!=null){
			junkButton.removeListener(junkListener);
		}
		junkListener = new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(junkButton.isDisabled()){return;}
				// Sells all of the selected party character's unequipped junk to the selected
				// merchant.
				sellJunk(ilv.selectedCharacter,milv.selectedCharacter);
				actionTaken = TutorialObject.actionsRequired.clickSell;
				milv.si.needRefresh=true;
				ilv.si.needRefresh=true;
			}
		};
		junkButton.addListener(junkListener);
		myDialog.getButtonTable().add(junkButton).width(buttonSize*2.75f).height(buttonSize).right().padBottom(smallGap);
		myDialog.getButtonTable().add().width(gap);

		if(layawayListener!=null){
			layawayButton.removeListener(layawayListener);
		}
		// Clicking only raises showingLayawayPrompt. The down payment itself is charged in
		// layawayInventoryItem.
		layawayListener = new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(layawayButton.isDisabled()){return;}
				layawayPromptResult=false;
				calledThePrompt=false;
				showingLayawayPrompt=true;
			}
		};
		layawayButton.addListener(layawayListener);
		myDialog.getButtonTable().add(layawayButton).width(buttonSize).height(buttonSize).right().padBottom(smallGap);
		myDialog.getButtonTable().add().width(medGap);

		myDialog.getButtonTable().add(new Image(moneyIcon)).width(buttonSize).height(buttonSize).padBottom(smallGap).right();
		// Gold is read at draw time, so the label changes only on the next redraw.
		Label label = new Label(""+library.money, uiSkin,"simple-bold-italic-medium");
		label.setAlignment(Align.left);
		label.setFontScale(scale);
		myDialog.getButtonTable().add().width(medGap);
		myDialog.getButtonTable().add(label).padBottom(smallGap).left();
		myDialog.getButtonTable().add().width(medGap);

		//weight display
		if(ilv.selectedCharacter!=null){
			// Carry ratio bands: above 1 is immobile, from 0.9 strained, from 0.75 heavy, from 0.5
			// moderate, else ok, so a ratio of 0.8 shows heavy. A maxCarryWeight of 0 leaves the
			// ratio at 0 instead of dividing by it.
			float percentCarryWeight = 0;
			if(ilv.selectedCharacter.stats.maxCarryWeight!=0){
				percentCarryWeight = ilv.selectedCharacter.stats.carryWeight / ilv.selectedCharacter.stats.maxCarryWeight;
			}
			Image weightIcon;
			if(percentCarryWeight >1){//immobile
				weightIcon = new Image(library.getUITR("weight_immobile_icon"));
			}
			else if(percentCarryWeight >=0.9f){//strained
				weightIcon = new Image(library.getUITR("weight_strained_icon"));
			}
			else if(percentCarryWeight >=0.75f){//heavy
				weightIcon = new Image(library.getUITR("weight_heavy_icon"));
			}
			else if(percentCarryWeight >=0.5f){//moderate
				weightIcon = new Image(library.getUITR("weight_moderate_icon"));
			}
			else{//ok
				weightIcon = new Image(library.getUITR("weight_ok_icon"));
			}
			myDialog.getButtonTable().add(weightIcon).width(buttonSize).height(buttonSize).padBottom(smallGap).right();
			String text = Library.round(ilv.selectedCharacter.stats.carryWeight,1)+"/"+Library.round(ilv.selectedCharacter.stats.maxCarryWeight,1);
			Label label2 = new Label(text, uiSkin,"simple-bold-italic-medium");
			label2.setFontScale(scale);
			label2.setAlignment(Align.left);
			myDialog.getButtonTable().add().width(medGap);
			myDialog.getButtonTable().add(label2).padBottom(smallGap).left();
		}
		else
		{
			// Two empty cells stand in for the weight icon and label.
			myDialog.getButtonTable().add().width(medGap);
			myDialog.getButtonTable().add().width(medGap);
		}

		myDialog.getButtonTable().add().width(medGap);
		myDialog.getButtonTable().add(btnOK).height(buttonSize).width(buttonSize);
		myDialog.getButtonTable().add().width(medGap*2);

		myDialog.getButtonTable().row();
		myDialog.getButtonTable().add().height(gap*3);
	}

	/**
	 * Create the player and merchant inventory sides
	 */
	public void drawPanels()
	{
		Log.i(TAG,"BuySellWindow: drawPanels()");

		Boolean debug = false;
		//same background for both
		NinePatch bgPatch = new NinePatch(library.getUITR("small_frame_indented"), 4, 4, 4, 4);
		NinePatchDrawable patchDrawableBG = new NinePatchDrawable(bgPatch);

		// Panel height is h minus the title height, 1.5 button sizes, 2 small gaps and 16 medium
		// gaps: h 900 at scale 1 with the zeroed title gives 900 - 144 - 10 - 160 = 586.
		int panelHeight = (int)((h-(int)myDialog.getTitleTable().getHeight()-buttonSize*1.5f-smallGap*2-medGap*16));
		// Each side gets half of w after five medium gaps: w 1600 at scale 1 gives 775.
		int panelWidth = (int)((w-medGap*5)*.5f);
		// List height is 63.75% of h less five small gaps: h 900 at scale 1 gives (int)548.75 =
		// 548.
		int miniPanelHeight= (int) (h*.75f*.85f-smallGap*5);

		Table holderT = new Table();
		if(debug) {holderT.debug();}
		//left side - merchant
		Table miniInv = milv.getInventoryListTable(debug,panelWidth,miniPanelHeight);
		Table mT = new Table();
		mT.setBackground(patchDrawableBG);
		mT.row();
		mT.add(miniInv).pad(smallGap,smallGap,smallGap,smallGap).height(miniPanelHeight+gap*2);
		scrollRateLeft = 1f/(float)(milv.getNumItems());


		//right side - player
		miniInv = ilv.getInventoryListTable(debug,panelWidth,miniPanelHeight);
		Table rT = new Table();
		rT.setBackground(patchDrawableBG);
		rT.row();
		rT.add(miniInv).pad(smallGap,smallGap,smallGap,smallGap).height(miniPanelHeight+gap*2);
		scrollRateRight = 1f/(float)(ilv.getNumItems());


		holderT.row();
		holderT.add().width(medGap*2);
		holderT.add(mT).width(panelWidth);
		holderT.add().width(medGap);
		holderT.add(rT).width(panelWidth);
		holderT.add().width(medGap*2);

		holderT.row();
		holderT.add().height(smallGap);
		myDialog.getContentTable().row();
		myDialog.getContentTable().add(holderT).height(panelHeight).top();
	}

	/**
	 * The party selection wins over the merchant one, and null comes back when neither side has a
	 * selection.
	 */
	public InventoryItem getSelectedInventoryItem()
	{
		if(!ilv.si.selectedId.equals(""))
		{
			return ilv.selectedCharacter.getInventoryItem(ilv.si.selectedId);
		}
		else if(!milv.si.selectedId.equals(""))
		{
			return milv.selectedCharacter.getInventoryItem(milv.si.selectedId);
		}
		return null;
	}

	public String getSelectedInventoryItemId()
	{
		String id="";
		if(!ilv.si.selectedId.equals(""))
		{
			id=ilv.si.selectedId;
		}
		else if(!milv.si.selectedId.equals(""))
		{
			id=milv.si.selectedId;
		}
		return id;
	}

	/**
	 * Falls back to the selected merchant whenever the party side has no selection, even if the
	 * merchant side has none either.
	 */
	public CharacterRenderer getCurrentCharacter()
	{
		if(!ilv.si.selectedId.equals(""))
		{
			return ilv.selectedCharacter;
		}
		else
		{
			return milv.selectedCharacter;
		}
	}

	/**
	 * Moves one item from seller to buyer for its retail price, then resets the party list's
	 * selection. Nothing is moved unless both characters are given and the id is non-empty.
	 */
	public void sellInventoryItem(CharacterRenderer seller,CharacterRenderer buyer, String inventoryId)
	{
		if(seller==null)
		{
			Log.i(TAG,"selling inventory id:"+inventoryId+" from "+"unknown character");
		}
		else
		{
			Log.i(TAG,"selling inventory id:"+inventoryId+" from "+seller.stats.getCharacterName());
		}


		if (seller != null && !inventoryId.equals("") && buyer != null) {
			InventoryItem item = seller.getInventoryItem(inventoryId);
			if(item!=null) {

				// The equipped state and libraryId are read before the item's flags are reset and
				// it changes hands.
				Boolean equipped = item.equipped;
				String libraryId = item.getLibraryId();

				//unequip if sold
				if (equipped) {
					// Unequipping goes through the party list's current item, and the Sell button
					// passes that item's id.
					ilv.equipCurrentItem(false);
				}

				// The price floor is 1, but owned or no-sell items pay 0 and play the boop sound.
				int sellPrice = item.getRetailPrice();
				if(sellPrice<1){sellPrice=1;}
				if(item.getOwned()){ sellPrice=0;}
				if(item.noSell()){ sellPrice=0;}

				//achievement stuff
				int count = library.getSteamStatInt(MyGdxGame.steamStatNumLoot);
				if(count!=-1){
					if(item.getLoot()){count++;}
					library.setSteamStat(MyGdxGame.steamStatNumLoot, count);
					if(library.getSteamAchievement(MyGdxGame.steamAchieve50Loot) == false) {
						if (count >= 50) {
							library.setSteamAchievement(MyGdxGame.steamAchieve50Loot);
						}
					}
				}
				count = library.getSteamStatInt(MyGdxGame.steamStatNumMushrooms);
				if(count!=-1){
					if(item.getItemType() == Item.itemTypes.MUSHROOM){count++;}
					library.setSteamStat(MyGdxGame.steamStatNumMushrooms, count);
					if(library.getSteamAchievement(MyGdxGame.steamAchieve50Mushrooms) == false) {
						if (count >= 50) {
							library.setSteamAchievement(MyGdxGame.steamAchieve50Mushrooms);
						}
					}
				}

				library.addMoney(sellPrice);
				if(sellPrice==0){library.playSound("boop");}

				//change selected inventory item to next one with the same libraryId if it exists. Otherwise, the one at the same index, or one less.
				InventoryItem nextInventoryItem = ilv.getNextInventoryItem(libraryId);

				//can set to not loot
				item.equipped=false;
				item.markAsNotLoot();
				item.markAsBought();
				item.markAsNotOwned();
				// Read before the move, then passed to countInventoryInstances to count the
				// matching copies left with the seller.
				Boolean questLoot = item.getPrimaryObject().questItem;
				buyer.addToInventory(item, false);
				seller.removeFromInventory(inventoryId,true);
				seller.inventoryChanged=true;

				//get prev location in inventory list
				int prevPosition = ilv.si.selectedIndex;

				// When no copy of this libraryId remains, the row count is cut by one. Example: 5
				// rows with index 4 selected and the last copy sold gives size 4, and since 4 > 3
				// the index moves to 3.
				int totalItemInstanceCount = seller.countInventoryInstances(libraryId,false,questLoot);
				int inventoryListSize = ilv.getNumItems();
				if(totalItemInstanceCount == 0)
				{
					inventoryListSize--;
				}

				// Every branch clears selectedId. They differ only in selectedIndex, which is -1
				// for an empty list.
				if(inventoryListSize==0)//empty list
				{
					ilv.si.selectedId = "";
					ilv.si.selectedIndex=-1;
				}
				else if(prevPosition>inventoryListSize-1)//check if list is now smaller than prevPosition
				{
					ilv.si.selectedId = "";
					ilv.si.selectedIndex=inventoryListSize-1;
				}
				else if(nextInventoryItem!=null)
				{
					ilv.si.selectedId = "";
				}
				else//there isn't a next item
				{
					ilv.si.selectedId = "";
				}

				ilv.si.needRefresh = true;
				milv.si.needRefresh=true;
			}

			refreshDisplay();
		}
	}

	/**
	 * Sells every unequipped junk item from seller to buyer in one pass, each at its retail price
	 * with a floor of 1, and pays the total once at the end.
	 */
	public void sellJunk(CharacterRenderer seller,CharacterRenderer buyer)
	{
		if(seller==null)
		{
			Log.i(TAG,"selling all junk from "+"unknown character");
		}
		else
		{
			Log.i(TAG,"selling all junk from "+seller.stats.getCharacterName());
		}

		if (seller != null && buyer != null) {

			// Each stat is read once before the loop and written once after it, and -1 skips that
			// stat. Every junk item counts as loot, while mushrooms and items named gold nugget,
			// in any letter case, also raise their own stat.
			int count = library.getSteamStatInt(MyGdxGame.steamStatNumLoot);
			int totalGold = 0;
			int count2 = library.getSteamStatInt(MyGdxGame.steamStatNumMushrooms);
			int count3 = library.getSteamStatInt(MyGdxGame.steamStatNumGoldNuggets);

			for(InventoryItem item: seller.getInventory()) {
				//skip equipped items
				if (item.equipped == false) {
					if (item.isJunk()) {
						if (count != -1) {
							count++;
						}
						if (count2 != -1) {
							if (item.getItemType() == Item.itemTypes.MUSHROOM) {
								count2++;
							}
						}
						if (count3 != -1) {
							if (item.getName().toLowerCase().equals("gold nugget")) {
								count3++;
							}
						}
						int sellPrice = item.getRetailPrice();
						if (sellPrice < 1) {
							sellPrice = 1;
						}
						// Example: three junk items at retail 0, 4 and 7 pay 1 + 4 + 7 = 12.
						totalGold += sellPrice;

						item.equipped = false;
						item.markAsNotLoot();
						item.markAsBought();
						item.markAsNotOwned();
						buyer.addToInventory(item, false);
						seller.removeFromInventory(item.getId(), true);
					}
				}
			}

			//achievement stuff
			if(count!=-1){
				library.setSteamStat(MyGdxGame.steamStatNumLoot, count);
				if(library.getSteamAchievement(MyGdxGame.steamAchieve50Loot) == false) {
					if (count >= 50) {
						library.setSteamAchievement(MyGdxGame.steamAchieve50Loot);
					}
				}
			}
			if(count2!=-1){
				library.setSteamStat(MyGdxGame.steamStatNumMushrooms, count2);
				if(library.getSteamAchievement(MyGdxGame.steamAchieve50Mushrooms) == false) {
					if (count2 >= 50) {
						library.setSteamAchievement(MyGdxGame.steamAchieve50Mushrooms);
					}
				}
			}
			if(count3!=-1){
				library.setSteamStat(MyGdxGame.steamStatNumGoldNuggets, count3);
				if(library.getSteamAchievement(MyGdxGame.steamAchieve50GoldNuggets) == false) {
					if (count3 >= 50) {
						library.setSteamAchievement(MyGdxGame.steamAchieve50GoldNuggets);
					}
				}
			}

			library.addMoney(totalGold);

			// The party selection is cleared, since the selected item may have been sold as junk.
			ilv.deSelectInventoryItem();
			ilv.si.needRefresh = true;
			milv.si.needRefresh = true;
			refreshDisplay();
		}
	}

	/**
	 * Buys one merchant item for the party character at the current buy and sale ratios, less any
	 * layaway down payment, and hands the selection to the party list when the merchant held fewer
	 * than two copies.
	 */
	public void buyInventoryItem(CharacterRenderer buyer,CharacterRenderer seller,String inventoryId)
	{
		if(buyer==null)
		{
			Log.i(TAG,"buying inventory id:"+inventoryId+" from unknown character");
		}
		else
		{
			Log.i(TAG,"buying inventory id:"+inventoryId+" for "+buyer.stats.getCharacterName()+" from "+seller.stats.getCharacterName());
		}
		if (buyer != null && !inventoryId.equals("") && seller != null)
		{
			InventoryItem item = seller.getInventoryItem(inventoryId);
			if(item==null)
			{
				Log.i(TAG,"  item not found in inventory");
				return;
			}
			// Copies are counted before the purchase removes one.
			int totalItemInstanceCount = seller.countInventoryInstances(item.getLibraryId(),false,item.getPrimaryObject().questItem);
			//validate if item can be purchased
			if(buyer.stats.level==1 && item.weapon!=null) {
				if (item.weapon.weaponType == Weapon.weaponTypes.SHIELD) {
					if (!buyer.ownsAWeapon(true)) {
						library.playSound("buzzer");
						ilv.deSelectInventoryItem();
						setTooltip("Level 1 characters cannot buy a shield until they buy a weapon!");
						return;
					}
				} else {
					if (!item.weapon.affinity(buyer.stats.classType) || !(buyer.stats.hasSkillWeaponType(item.weapon.weaponType)) || (item.weapon.weaponType == Weapon.weaponTypes.SHIELD && !buyer.ownsAWeapon(true))) {
						library.playSound("buzzer");
						ilv.deSelectInventoryItem();
						setTooltip("Level 1 characters can only buy a weapon for which they have an AFFINITY and a SKILL! This will ensure maximum accuracy.");
						return;
					}
				}
			}
			//finished validating if item can be purchased

			//do the purchase
			actionTaken = TutorialObject.actionsRequired.clickBuy;
			float buyRatioTemp = this.buyRatio;
			if(item!=null)
			{
				int price;
				Log.i(TAG,"itemType="+item.getItemType());
				// Sale example: buyRatio 1.2 and saleRatio 0.75 give 0.9 for the sale type, so a
				// 150 item costs (int)135 = 135 with no +1, since 0.9 is not above 1.
				if(saleItemType!= Item.itemTypes.NOTHING)
				{
					Log.i(TAG,"items on sale="+saleItemType.toString());
					if(item.getItemType()==saleItemType)
					{
						Log.i(TAG,"normal buy ratio="+buyRatioTemp);
						buyRatioTemp *= saleRatio;
						Log.i(TAG,"sale buy ratio="+buyRatioTemp);
					}
				}
				if(item.armor!=null)
				{
					price = (int) ((item.getPrice() * buyRatioTemp) - (item.getPrice() * item.armor.getDamagePercent(buyer,library) * repairRatio));
					if(price<2){price=2;}
					item.armor.getDamagePercent(buyer,library);
				}
				else{
					price = (int) (item.getPrice() * buyRatioTemp);
					if(buyRatioTemp > 1){price +=1;}
					if(price<2){price=2;}
				}

				//if paying layaway install payment
				if(item.layawayCounter>0)
				{
					// The down payment is recomputed with a floor of 10 and credited: a 181 price
					// with a 19 payment leaves 162 to pay.
					int paymentPrice = getLayawayCost(item);
					if(paymentPrice<10){paymentPrice=10;}
					price -= paymentPrice;
				}

				//is there enough money?
				if (price <= library.money) {
					// Only a successful payment moves the item, and clearing layawayCounter ends
					// the reservation.
					library.subtractMoney(price);
					item.equipped = false;
					item.layawayCounter=0;//turn off layaway
					item.markAsBought();
					item.markAsNotLoot();
					buyer.addToInventory(item, true);
					buyer.inventoryChanged = true;
					seller.removeFromInventory(inventoryId, false);
					// Records in the shared library that the main player bought a weapon.
					if(buyer.isMainPlayer() && item.weapon != null){
						library.mainCharacterPurchasedWeapon = true;
					}
				} else {
					library.playSound("buzzer");
				}

				// With fewer than two copies at the merchant, the party list takes over the same
				// id with index -1 and the merchant side is deselected.
				if(totalItemInstanceCount<2){
					ilv.si.selectedId = milv.si.selectedId;
					ilv.si.selectedIndex = -1;
					milv.deSelectInventoryItem();
				}

				ilv.si.needRefresh = true;
				milv.si.needRefresh = true;
			}
			refreshDisplay();
		}
	}

	/**
	 * do layaway for item
	 * @param character
	 * @param inventoryId
	 */
	public void layawayInventoryItem(CharacterRenderer character,String inventoryId)
	{
		Log.i(TAG,"doing layaway for inventory id:"+inventoryId);
		if(inventoryId.equals("") || character==null)
		{
			return;
		}
		InventoryItem item = character.getInventoryItem(inventoryId);
		if(item==null)
		{
			Log.i(TAG,"  item not found in inventory");
			return;
		}
		//do the purchase
		if(item!=null)
		{
			// Items already reserved (counter 1 or more), or that are neither weapon nor armor,
			// are not charged, though both lists still refresh.
			if(item.layawayCounter<1 && (item.weapon!=null || item.armor!=null))
			{
				// A payment under 10 is refused without a sound: base price 90 at ratio 1 gives
				// ceil(9.0) = 9, while 91 gives ceil(9.1) = 10.
				int price = getLayawayCost(item);
				// price is the down payment, a tenth of the item's price: an item of 100 or more
				// (the layaway button's rule) pays 10 or more. The counter is then set to 12.
				if(price>=10) {
					Log.i(TAG, "layaway price is " + price);
					if (price <= library.money) {
						library.subtractMoney(price);
						item.layawayCounter = 12;
					} else {
						library.playSound("buzzer");
					}
				}
			}
			ilv.si.needRefresh = true;
			milv.si.needRefresh = true;
		}
		refreshDisplay();
	}

	/**
	 * Returns a tenth of the buy price, rounded up, using buyRatio without any sale ratio, and 0
	 * for null. Since the price floor is 2, the smallest result for an item is 1.
	 */
	public int getLayawayCost(InventoryItem item)
	{
		if(item==null)
		{
			return 0;
		}
		int price;
		Log.i(TAG,"itemType="+item.getItemType());
		float buyRatioTemp = this.buyRatio;
		if(item.armor!=null)
		{
			price = (int) ((item.getPrice() * buyRatioTemp) - (item.getPrice() * item.armor.getDamagePercent(null,library) * repairRatio));
			if(price<2){price=2;}
			item.armor.getDamagePercent(null,library);
		}
		else{
			price = (int) (item.getPrice() * buyRatioTemp);
			if(buyRatioTemp > 1){price +=1;}
			if(price<2){price=2;}
		}
		//round up
		int paymentPrice = (int) Math.ceil(price/10f);
		if ( paymentPrice < 1) {
			paymentPrice = 10;
		}
		return paymentPrice;
	}

	/**
	 * Only stores the text and sets needRefesh. The text reaches the screen when drawButtons next
	 * runs.
	 */
	public void setTooltip(String tooltip)
	{
		this.tooltip_text = tooltip;
		needRefesh=true;
	}

	public String getTooltip()
	{
		return tooltip_text;
	}

	public float getTooltipX(){return tooltipX;}

	public float getTooltipY(){return tooltipY;}


	/**
	 * Convert the first letter of every word of a string to uppercase.
	 * @param str
	 * @return String
	 */
	public static String toTitleCase(String str) {

		// Null and empty strings come back unchanged.
		if (str == null || str.isEmpty()) {
			return str;
		}

		StringBuilder builder = new StringBuilder();
		boolean previousWasWhiteSpace = true;
		for (char c : str.toCharArray()) {
			// Only Unicode space separators start a new word, so "iron SWORD" becomes "Iron
			// Sword", but two words joined by a tab stay one word.
			if (Character.isSpaceChar(c)) {
				previousWasWhiteSpace = true;
			} else if (previousWasWhiteSpace) {
				// Character.toTitleCase rather than toUpperCase, which differs for a few digraph
				// letters.
				c = Character.toTitleCase(c);
				previousWasWhiteSpace = false;
			} else {
				c = Character.toLowerCase(c);
			}
			builder.append(c);
		}

		return builder.toString();
	}
}
