/*
 * Builds and drives a scene2d dialog in which the main player divides loot carried back by the
 * characters whose activity is GATE. The constructor flags quest items as not loot, sizes
 * everything from scale and draws the dialog once. Click listeners only change the selection
 * fields, the tooltip text and needRefresh; update() then rebuilds all three dialog tables through
 * refreshDisplay(), which runs drawButtons() before drawPanel(). Taking an item
 * (giveLootToCharacter) or storing it (putLootInChest) moves inventory between characters or into
 * library storage and adds its coin value to playerDeduction, which getShare folds back into the
 * pool. The OK button only raises a flag that is read through needToCloseDialog().
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the layout sizes, cached textures, selection state and running money totals for one loot
 * split; dispose() releases only the UI skin, and only when the library's UISKIN_LOAD flag is set.
 */
public class SplitLootWindow implements Disposable {
	
	private static final String TAG = SplitLootWindow.class.getSimpleName();

	/**
	 * w and h are the fixed dialog size reported by the Dialog's preferred-size overrides, and
	 * most table widths below are derived from w; x and y are only stored, since the constructor
	 * positions the dialog from posX and posY directly.
	 */
	private float x;
	private float y;
	private float w;
	private float h;
	/**
	 * Stage coordinates captured when an item cell is clicked: the cell's origin, moved down by
	 * 100 * scale (for example 75 units at scale 0.75).
	 */
	private float tooltipX;
	private float tooltipY;
	private Stage myStage;
	
	NinePatch patch;
	NinePatchDrawable bannerBack;
	
	Label titleLabel;
	
	/**
	 * These are updated every frame from the live panes by their act() overrides, so a pane
	 * rebuilt in refreshDisplay() can be put back at the same scroll position.
	 */
	float panelInventoryScrollbarPctX = 0;
	float panelInventoryScrollbarPctY = 0;
	
	float panelLootScrollbarPctX = 0;
	float panelLootScrollbarPctY = 0;
	
	/**
	 * Both panes are replaced on every redraw and stay null until drawPanel() first runs, which is
	 * why setScrollbar and getScrollbar check for null.
	 */
	ScrollPane panelInventory = null;
	ScrollPane panelLoot = null;
	
	private Boolean setUp = false;
	/**
	 * Set to true only by the OK button's listener; nothing in this class resets it.
	 */
	private Boolean needToClose = false;
	/**
	 * Field initializers run in textual order, so the skin is fetched here before the three
	 * ImageButtons below are built from it.
	 */
	private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
	
	private Boolean visible = false;
	
	/**
	 * Item recipient for the Give button; starts as the first character in the list and changes
	 * when a portrait is clicked.
	 */
	CharacterRenderer selectedCharacter = null;
	/**
	 * Id of the last clicked item cell, with "" meaning none; it is cleared after every successful
	 * give or store.
	 */
	public String selectedInventoryId = "";
	/**
	 * Grid position of the clicked cell in the loot list; -1 means none, and cells from a
	 * character's own inventory always set it to -1.
	 */
	public int selectedInventoryIndex = -1;
	/**
	 * Id of the item found at selectedInventoryIndex during the latest grid rebuild, used by Give
	 * and Chest when selectedInventoryId is empty.
	 */
	public String selectedIdBasedOnInventoryIndex = "";
	
	/**
	 * Number of characters whose activity was GATE when the window was built; getShare divides the
	 * pool by numChars + 1 so the boss always has a cut.
	 */
	private int numChars = 0;
	
	/**
	 * Coin value of the loot still listed, recomputed by getLootInventory on every redraw.
	 */
	private int lootValue = 0;
	/**
	 * Running coin value of everything the player has taken or stored; it only grows, and getShare
	 * adds it back so the pool stays the same size.
	 */
	private int playerDeduction = 0;
	
	/**
	 * Set by the click listeners and setTooltip; update() rebuilds the dialog when it sees it and
	 * clears it afterwards.
	 */
	public Boolean needRefresh = false;
	
	/**
	 * Text shown in the strip under the title row; it holds either the clicked item's description
	 * or a money warning from a failed give or store.
	 */
	String tooltip_text = "";

	/**
	 * The buttons are built once and re-added to new tables on every redraw; only their disabled
	 * and visible states are recomputed each time.
	 */
	private final ImageButton btnOK = new ImageButton(uiSkin, "ok-button");
	private final ImageButton btnGive = new ImageButton(uiSkin, "give-item");
	private final ImageButton btnChest = new ImageButton(uiSkin, "chest-button");

	// button click listeners are only registered once, even though drawButtons() runs on every refresh
	private boolean buttonListenersAdded = false;

	private float scale;
	
	ArrayList<CharacterRenderer> characters;
	
	private Library library;
	
	/**
	 * Multiplier from an item's price to the coins used for shares and deductions; every such
	 * value is truncated to int and raised to at least 1.
	 */
	private float costRatio;
	
	private Dialog myDialog;
	
	/**
	 * Scroll pane style names chosen in the constructor from the platform and the scale, then used
	 * by both item grids.
	 */
	private String vScrollPaneStyle;
	private String hScrollPaneStyle;
	
	/**
	 * Pixel sizes, each a base value times scale truncated to int, computed once in the
	 * constructor.
	 */
	private int gap;
	private int buttonSize;
	private int valueWidth;
	private int smallGap;
	private int medGap;
	private int frameSize;
	private int iconSize;
	private int smallIconSize;
	
	TextureRegion frameBox;
	TextureRegion backBox;
	TextureRegion highlightedFrameBox;
	TextureRegion highlightedBackBox;
	TextureRegion blockedBack;
	TextureRegion greenCondition;
	TextureRegion yellowCondition;
	TextureRegion redCondition;
	TextureRegion twoHandedIcon;
	TextureRegion equippedIcon;
	TextureRegion questIcon;
	
	/**
	 * Quantity badges for 2 to 10; getInventoryImage uses the 10 badge for any larger count.
	 */
	TextureRegion qty2Icon;
	TextureRegion qty3Icon;
	TextureRegion qty4Icon;
	TextureRegion qty5Icon;
	TextureRegion qty6Icon;
	TextureRegion qty7Icon;
	TextureRegion qty8Icon;
	TextureRegion qty9Icon;
	TextureRegion qty10Icon;
	TextureRegion moneyIcon;
	
	public SplitLootWindow(float posX, float posY, float w, float h, float scale, ArrayList<CharacterRenderer> characters, Library library, float costRatio) {

		x=posX;
		y=posY;
		this.w = w;
		this.h = h;
		
		this.scale = scale;
		
		this.characters = characters;
		
		this.library = library;
		this.costRatio = costRatio;
		
        visible = false;
        // The character list must not be empty, since get(0) would throw otherwise.
        selectedCharacter = characters.get(0);
        
        numChars = 0;
        
        // The same log line is written again in getUniqueLootComplete.
        if(library.getActiveQuest() != null) {
       	 Log.i(TAG, "activeQuest = " + library.getActiveQuest().getQuest().name);
        }
        
        // Only characters at GATE are prepared and counted; the others still appear in the party
        // row but take no part in numChars.
        for(int i = 0; i < characters.size(); i++) {
        	CharacterRenderer cr = characters.get(i);
        	if(cr.stats.getCurrentActivity() == CharacterStats.activities.GATE) {
        		
        		// flag any quest-related items so they are not treated as loot
        		for(InventoryItem invitem : cr.getInventory()) {
        			// Refreshes the quest flag on every inventory item and marks quest items as
        			// not loot, so neither the loot grid nor the loot counts pick them up.
        			invitem.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(invitem);
        			if(invitem.getPrimaryObject().questItem) {
        				invitem.markAsNotLoot();
        				Log.i(TAG, "quest item " + invitem.getName() + " marked as not loot");
        			}
        		}
        		
        		// Each GATE character's loot is unequipped and its portraits are fetched before
        		// the first draw below uses them.
        		cr.unequipLoot();
        		numChars++;
        		cr.retrievePortrait();
        		cr.retrieveFullBodyPortrait();
        	}
        }
		            
        // make the dialog
		myDialog = null;
		// The anonymous Dialog reports the constructor's w and h as its preferred size, so the
		// dialog's layout uses that fixed size whatever its contents ask for.
		myDialog = new Dialog("", uiSkin, "dialog") {
		    @Override
		    public float getPrefWidth() {
		        return w;
		    }
		    @Override
		    public float getPrefHeight() {
		        return h;
		    }
		};
		
        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy-large";
               
        // The smaller scroll bar styles are used on desktop when the screen is at most 2200 pixels
        // wide, and on other platforms when scale is below 1.
        if(ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
        	if(Gdx.app.getGraphics().getWidth() <= 2200) {
          		 vScrollPaneStyle = "vertical-fancy";
          		 hScrollPaneStyle = "horizontal-fancy";
          	}
        } else {
           	if(scale < 1.0f) {
          		 vScrollPaneStyle = "vertical-fancy";
          		 hScrollPaneStyle = "horizontal-fancy";
           	}
        }
  		
	    // Each size is a base value times scale, truncated: at scale 0.75, gap is (int) 11.25 = 11
	    // and buttonSize is 72.
	    gap = (int) (15 * scale);
	    buttonSize = (int) (96 * scale);
	    valueWidth = (int) (100 * scale);
	    
	    smallGap = (int) (5 * scale);
	    medGap = (int) (10 * scale);
	    frameSize = (int) (74 * scale);
	    iconSize = (int) (82 * scale);
	    smallIconSize = (int) (64 * scale);

	    frameBox = library.getUITR("small_frame");
	    backBox = library.getUITR("small_gray_box");
	    highlightedFrameBox = library.getUITR("small_frame_highlighted");
	    highlightedBackBox = library.getUITR(library.getColorBlindHighlighter());
	    
	    blockedBack = library.getUITR("dead_marker");
	    greenCondition = library.getUITR("green_condition");
	    yellowCondition = library.getUITR("yellow_condition");
	    redCondition = library.getUITR("red_condition");
	    
	    twoHandedIcon = library.getUITR("2handed");
	    equippedIcon = library.getUITR("equiped");
	    questIcon = library.getUITR("quest_icon");
	    
	    qty2Icon = library.getUITR("quantity", 2);
	    qty3Icon = library.getUITR("quantity", 3);
	    qty4Icon = library.getUITR("quantity", 4);
	    qty5Icon = library.getUITR("quantity", 5);
	    qty6Icon = library.getUITR("quantity", 6);
	    qty7Icon = library.getUITR("quantity", 7);
	    qty8Icon = library.getUITR("quantity", 8);
	    qty9Icon = library.getUITR("quantity", 9);
	    qty10Icon = library.getUITR("quantity", 10);
	    
        // The Dialog's default title, button and content tables are emptied so that drawButtons()
        // and drawPanel() can fill them from scratch.
        myDialog.getTitleTable().clearChildren();
        myDialog.getTitleTable().setHeight(0);
        myDialog.getButtonTable().clearChildren();
        myDialog.getContentTable().clearChildren();
            
  		myDialog.setHeight(h);
  		myDialog.setWidth(w);
  		myDialog.setPosition(posX, posY);
        
		 Log.i(TAG, "windowX=" + myDialog.getX() + " windowY=" + myDialog.getY());
      
		moneyIcon = new TextureRegion(library.getUITR("coins"));

        // drawButtons() runs first because it fills the title table and sets the Give and Chest
        // states before drawPanel() places those buttons in the bottom row.
        drawButtons();
        drawPanel();
        
		// Asks for a frame so the new dialog appears even when libGDX is not rendering
		// continuously.
		Gdx.graphics.requestRendering();
		
	}
	
	/**
	 * Scrolls only the loot pane, clamping the value to 0..1; it does nothing before the first
	 * drawPanel().
	 */
	public void setScrollbar(float scroll_pct) {
		if(panelLoot != null) {
			panelLoot.setScrollPercentY(MathUtils.clamp(scroll_pct, 0, 1));
	    }
	}
	
	public float getScrollbar() {
		if(panelLoot != null) {
			return panelLoot.getScrollPercentY();
		} else {
			return 0;
		}
	}
	
	public Boolean isVisible() {
		return visible;
	}
	
	public Boolean wasSetUp() {
		return setUp;
	}
	
	public void markAsSetUp() {
		setUp = true;
	}
	
	public Boolean needToCloseDialog() {
		return needToClose;
	}
	
	/**
	 * The stage is cleared first, so every actor it held before is removed and the dialog is its
	 * only content.
	 */
	public void show(Stage myStage) {
		this.myStage = myStage;
		visible = true;
		this.myStage.clear();
		myDialog.show(this.myStage);
	}
	
    /**
     * Meant to be called once per frame: the listeners only set needRefresh, and the rebuild
     * happens here, outside the input event that triggered it.
     */
    public void update() {
    	if(needRefresh) {
    		refreshDisplay();
    	}
	}
    
    /**
     * Both clearChildren() and clear() are called on each table; Table.clear() also drops cells,
     * listeners and actions, so each redraw starts from empty tables, and needRefresh is reset
     * only after the rebuild.
     */
    public void refreshDisplay() {
       	 Log.i(TAG, "SplitLootWindow: refreshDisplay()");
       	this.myDialog.getTitleTable().clearChildren();
    	this.myDialog.getTitleTable().clear();
    	this.myDialog.getTitleTable().setHeight(0);
    	this.myDialog.getButtonTable().clearChildren();
    	this.myDialog.getButtonTable().clear();
    	this.myDialog.getContentTable().clearChildren();
    	this.myDialog.getContentTable().clear();
    	
    	drawButtons();
    	drawPanel();
    	
    	needRefresh = false;
    }
    
    /**
     * Rebuilds the title row (money, title, OK) and the tooltip strip, and sets the Give and Chest
     * states from the current selection; refreshDisplay() calls it on every redraw.
     */
    public void drawButtons() {
	    
    	// determine width of buttons
        int tableWidth = (int) (w - gap * 2);
          	
        // The buttons outlive each redraw, so their listeners are attached only on the first call;
        // adding them again would make one click run the action several times.
        if(!buttonListenersAdded) {
        btnOK.addListener(new ClickListener() {
	         @Override
	         public void clicked(InputEvent event, float x, float y) {
	        	tooltip_text = "";
	        	
	        	Log.i(TAG, "Clicked OK");
	        	needToClose = true;
	         }
         });
        }
      
        if(!buttonListenersAdded) {
        btnGive.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
	           	 // A ClickListener added to a disabled Button still receives clicks, so the
	           	 // listener checks the disabled state itself.
	           	 if(btnGive.isDisabled()) {
	           		 return;
	           	 }
            	// An explicitly clicked item id takes priority; otherwise the id recorded for the
            	// selected grid position during the last rebuild is used.
            	if(!selectedInventoryId.equals("")) {
	        		Log.i(TAG, "Clicked Give (id=" + selectedInventoryId + ")");
	        		giveLootToCharacter(selectedCharacter, selectedInventoryId);
            	} else if(selectedInventoryIndex != -1) {
	        		Log.i(TAG, "Clicked Give (id (based on psn)=" + selectedIdBasedOnInventoryIndex + ")");
	        		giveLootToCharacter(selectedCharacter, selectedIdBasedOnInventoryIndex);
            	} else {
	        		Log.i(TAG, "Clicked Give (nothing selected)");
            	}
            }
        });
        }
            
        // Give is enabled only when there is a recipient and the selection is either an id that
        // still resolves to a loot item or a grid position; a selected item from a character's own
        // inventory is not loot, so it leaves Give disabled.
        btnGive.setDisabled(true);
        if (selectedCharacter != null) {
        	if(!selectedInventoryId.equals("")) {
	    		InventoryItem invItem = getLootItem(selectedInventoryId);
	    		if (invItem != null) {
	    			if(invItem.getLoot()) {
	                    btnGive.setDisabled(false);
	                }
	    		}
        	} else if(this.selectedInventoryIndex != -1) {
        		btnGive.setDisabled(false);
        	}
        }
        
        if(!buttonListenersAdded) {
        btnChest.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
	           	 if(btnChest.isDisabled()) {
	           		 return;
	           	 }
            	if(!selectedInventoryId.equals("")) {
	        		Log.i(TAG, "Clicked Chest (id=" + selectedInventoryId + ")");
	        		putLootInChest(selectedInventoryId);
            	} else if(selectedInventoryIndex != -1) {
	        		Log.i(TAG, "Clicked Chest (id (based on psn)=" + selectedIdBasedOnInventoryIndex + ")");
	        		putLootInChest(selectedIdBasedOnInventoryIndex);
            	} else {
	        		Log.i(TAG, "Clicked Chest (nothing selected)");
            	}
            }
        });
        }
        buttonListenersAdded = true;
            
        // The chest button is shown only when library.houseType is not NONE, and then follows the
        // same enabling rule as Give, except that no recipient is needed.
        btnChest.setVisible(false);
        btnChest.setDisabled(true);
        if(library.houseType != TownActivity.houseTypes.NONE) {
        	btnChest.setVisible(true);
           	if(!selectedInventoryId.equals("")) {
	    		InventoryItem invItem = getLootItem(selectedInventoryId);
	    		if (invItem != null) {
	    			if(invItem.getLoot()) {
	                    btnChest.setDisabled(false);
	                }
	    		}
           	} else if(selectedInventoryIndex != -1) {
           		btnChest.setDisabled(false);
            }
        }     
            	
	    // top line
	    myDialog.getContentTable().setWidth(w);
	    
    	titleLabel = new Label("Split Loot", uiSkin, "large-red");
    	titleLabel.setFontScale(scale);
    	
    	// The title row is laid out as a height spacer row, then money icon and amount on the
    	// left, a three-button spacer, the title at half the window width and the OK button on the
    	// right.
    	Table buttonTable = new Table();
    	buttonTable.setWidth(tableWidth);
    	buttonTable.row();
    	buttonTable.add().height(buttonSize * 1.5f);
    	
    	buttonTable.row();
    	buttonTable.add().width(gap);
	    
    	Table buttonTable4 = new Table();
	    buttonTable4.setWidth(tableWidth * .25f);
	    buttonTable4.row();
	    buttonTable4.add(new Image(moneyIcon)).width(buttonSize).height(buttonSize).right();    		
	    // Shows library.money as it stands; deductions made in this window are not subtracted
	    // here.
	    Label moneyValue = new Label("" + library.money, uiSkin, "simple-bold-italic-medium");
	    moneyValue.setAlignment(Align.center);
	    moneyValue.setFontScale(scale);
	    buttonTable4.add().width(medGap);
	    buttonTable4.add(moneyValue).left();
	    
	    buttonTable.add(buttonTable4).left();
	    
	    buttonTable.add().width(buttonSize * 3);
	    
        // center
    	buttonTable.add(titleLabel).height(buttonSize).width(w * .5f).center();
    	
    	Table buttonTable5 = new Table();
	    buttonTable5.setWidth(tableWidth * .25f);
	    buttonTable5.row();
	    buttonTable5.add(btnOK).width(buttonSize).height(buttonSize * 1.1f).right(); 		
	    buttonTable.add(buttonTable5).right();
	    
	    buttonTable.add().width(gap);
	    
	    myDialog.getTitleTable().add(buttonTable).width(w);
	    
	    myDialog.getButtonTable().row();
	    myDialog.getTitleTable().add().width(gap);
		
        // The tooltip strip is rebuilt from tooltip_text on every redraw, so setting that field
        // and refreshing is enough to change the message.
        Table subtlePane = library.drawTable(null, uiSkin, "simple-italic", "font-italic", tooltip_text, (int) (w - gap * 4), scale * 0.75f, Align.center, 0.9f);
    	
        subtlePane.row();
        subtlePane.add().height(gap * 2);
    	
	    myDialog.getButtonTable().add(subtlePane).height(medGap * 10).width(w - gap * 2);
    	
    }
    
    public ArrayList<CharacterRenderer> getCharacters() {
    	return characters;
    }
    
    /**
     * Splits total = lootValue + playerDeduction into numChars + 1 equal integer shares; with no
     * GATE characters it returns 0. With rounding, and when the main player went (activity GATE),
     * the player's return also covers the remainder: total 103 with numChars 3 gives a base of 25
     * and a return of 103 - 75 + 25 = 53, so two others at 25 make 103. Rounding needs a main
     * player in the list.
     */
    public int getShare(Boolean rounding) {
 
    	if(numChars == 0) {
    		return 0;
    	}
    	
    	// playerDeduction is added back because lootValue counts only loot still listed, so items
    	// already taken still count toward the pool being split.
    	int total = lootValue + playerDeduction;
    	int baseShare = total / (numChars + 1);
    	
       	if(rounding) {
    		// add any remainder to the cut for the player
    		if(getMainPlayer().stats.getCurrentActivity() == CharacterStats.activities.GATE) {
    			return (lootValue + playerDeduction) - (numChars * baseShare) + baseShare;
    		} else {
    			return baseShare;
    		}
    	} else {
    		return baseShare;
    	}
    }
    
    /**
     * Returns the first character flagged as the main player, or null if there is none.
     */
    private CharacterRenderer getMainPlayer() {
    	for(int i = 0; i < characters.size(); i++) {
    		CharacterRenderer cr = characters.get(i);
    		if(cr.isMainPlayer()) {
    			return cr;
    		}
    	}
    	return null;
    }
    
    public int getPlayerDeduction() {
    	return playerDeduction;
    }
    
    /**
     * Layers a portrait cell: green gradient behind the selected character and gray otherwise, the
     * portrait flipped vertically when isPortraitFlipped() says so, a dimming shade over
     * unselected characters, and the frame on top.
     */
    public Stack getPortraitImage(final CharacterRenderer myCharacter) {
    	Stack myStack = new Stack();
  	    Image myImage_gold = new Image(library.getUITR("gradient_green"));
 	    Image myFrame = new Image(library.getUITR("small_portrait_frame"));
  	    Image myImage_blue = new Image(library.getUITR("gradient_gray"));
 	    Image myShade = new Image(library.getUITR("dimmed_shade"));
 	    
 	    Image myPortrait = null;
  	    TextureRegion smallPortrait;
  	    if(myCharacter.getPortrait() != null) {
  	    	smallPortrait = new TextureRegion(myCharacter.getPortrait());
  	    	if(myCharacter.isPortraitFlipped()) {
  	    		smallPortrait.flip(false, true);
  	    	}
	  	  	myPortrait = new Image(smallPortrait);
  	    }
  	       	    
  	    if(selectedCharacter == null) {
    	    myStack.add(myImage_blue);   	    	
  	    } else if(selectedCharacter != myCharacter) {
  	    	myStack.add(myImage_blue);
  	    } else {
  	    	myStack.add(myImage_gold);
  	    }

		if(myPortrait != null) {
  	  		myStack.add(myPortrait);
  	    }

  	    if(selectedCharacter == null) {
    	    myStack.add(myShade);   	    	
  	    } else if(selectedCharacter != myCharacter) {
  	    	myStack.add(myShade);
  	    } 
  	    
  	    myStack.add(myFrame);
  	  		
 	    // Clicking a portrait makes that character the recipient; the item selection survives only
 	    // if its id is still among the listed loot, so an item picked from the previous
 	    // character's own inventory is dropped.
 	    myStack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
	            	Vector2 topLeft = myStack.localToStageCoordinates(new Vector2(0, 0));   
	            	 Log.i(TAG, "character clicked id:" + myCharacter.stats.getCharacterName());
	            	 selectedCharacter = myCharacter;
	            	 
	            	 Boolean foundItem = false;
		               for(final InventoryItem myItem : getUniqueLootComplete()) {
		            	   	 if(myItem.getId().equals(selectedInventoryId)) {
				        		 foundItem = true;
		            	   	 }
		               }
		            	 
		               if(!foundItem) {
	        			tooltip_text = "";
	        			selectedInventoryId = "";
	                	selectedInventoryIndex = -1;
	                	selectedIdBasedOnInventoryIndex = "";
		               }
	            	 
		            needRefresh = true;
            }
        });
	    return myStack;
    }

    /**
     * Builds the party row: the main player's cell comes first, then every other character in list
     * order whatever its activity, followed by the selected character's own item grid in the right
     * 40 percent of the width.
     */
    public Table getPartyTable(int width) {
    	 Log.i(TAG, "SplitLootWindow: getPartyTable()");
    	Table cellContentTable = new Table();
      	Table innerPartyTable = new Table();
       	cellContentTable.pad(smallGap, smallGap, smallGap, smallGap);
       	innerPartyTable.row();
       	
    	for(int i = 0; i < characters.size(); i++) {
    		final CharacterRenderer myCharacter = characters.get(i);
    		if(myCharacter.isMainPlayer()) {
        		Table characterTable = new Table();
        		
            	characterTable.row();
            	characterTable.add(getPortraitImage(myCharacter)).width(frameSize * 1.5f).height(frameSize * 1.5f).center();
            	
               	characterTable.row();
               	// The player's displayed cut is the rounded share minus what the player has
               	// already spent on taken or stored items.
               	int share = getShare(true) - this.playerDeduction;           	
            	Label cutLabel = new Label("Cut: " + share, uiSkin, "simple-bold-italic-medium");
            	cutLabel.setFontScale(scale * 1f);
        		characterTable.add(cutLabel).center();
            	
            	innerPartyTable.add(characterTable);
            	innerPartyTable.add().width(gap * 2);
     		}
    	}
    	
    	for(int i = 0; i < characters.size(); i++) {
    		final CharacterRenderer myCharacter = characters.get(i);
    		if(!myCharacter.isMainPlayer()) {
        		Table characterTable = new Table();
        		
            	characterTable.row();
            	characterTable.add(getPortraitImage(myCharacter)).width(frameSize * 1.5f).height(frameSize * 1.5f).center();
            	
               	characterTable.row();
            	// Other characters show the plain share; when the player also went, the remainder
            	// of the division shows up only in the player's cut.
            	Label cutLabel = new Label("Cut: " + getShare(false), uiSkin, "simple-bold-italic-medium");
        		characterTable.add(cutLabel).center();
            	cutLabel.setFontScale(scale * 1f);
            	
            	innerPartyTable.add(characterTable);
            	innerPartyTable.add().width(gap * 2);
    		}
    	}

    	// Seven items per row, with at least two rows reserved, for the selected character's
    	// non-loot items.
    	Table myCharacterTable = getCharacterInventory(selectedCharacter, 7, 2);
        
        // The act() override copies the live scroll percentage into a field every frame, so the
        // next rebuild can restore it.
        this.panelInventory = new ScrollPane(myCharacterTable.left().top(), uiSkin, vScrollPaneStyle) {
        	@Override
        	public void act(float delta){
        	    super.act(delta);
        	    panelInventoryScrollbarPctY = panelInventory.getScrollPercentY();
        	}
         };
         this.panelInventory.setFadeScrollBars(false);
         this.panelInventory.setVariableSizeKnobs(false);
         this.panelInventory.setScrollingDisabled(true, false);
         
         float panelInventoryHeight = frameSize * 2 + gap;
         
         panelInventory.setHeight(panelInventoryHeight);
         // layout() must come before the scroll percentages are set, since they depend on the
         // pane's computed sizes; updateVisualScroll() then jumps straight to the position instead
         // of animating.
         panelInventory.layout();
         panelInventory.setScrollPercentX(this.panelInventoryScrollbarPctY);
         panelInventory.setScrollPercentY(this.panelInventoryScrollbarPctY);
         panelInventory.updateVisualScroll();       
        
    	cellContentTable.add(innerPartyTable).width(width * 0.6f).align(Align.left);
    	cellContentTable.add(panelInventory).height(panelInventoryHeight).width(width * 0.4f).align(Align.right);
    	
    	return cellContentTable;
    }
     
    /**
     * Fills the content table with the explanatory text, the party row and the bottom row of loot
     * grid plus Give and Chest buttons; it expects drawButtons() to have run first in the same
     * redraw.
     */
    public void drawPanel() {
    	Log.i(TAG, "SplitLootWindow: drawPanel()");
    	
    	Boolean debugTables = false;

    	NinePatch patch = new NinePatch(library.getUITR("small_frame_indented"),4,4,4,4);
    	NinePatchDrawable cellBack = new NinePatchDrawable(patch);
	    
	    float windowTitleHeight = myDialog.getTitleTable().getHeight();
	    float windowButtonHeight = myDialog.getButtonTable().getHeight();
	    
	    int dlgWidth = (int) (w - gap * 4);

	    Table cellContentTable = new Table();
	    
	    if(debugTables) {
	    	cellContentTable.debug();
	    }	    
	    
	    cellContentTable.row();
	    cellContentTable.add().height(buttonSize * 1.2f);
	    cellContentTable.row();
    	String message = "";
    	// The wording depends on whether the main player went, which matches the double or single
    	// cut that getShare gives.
    	if(getMainPlayer().stats.getCurrentActivity() == CharacterStats.activities.GATE) {
    		message = "You get a double cut for being both the boss and a party member. ";
    	} else {
    		message = "You get a single cut for being the boss even though you didn't go. ";
    	}
    	message = message + "If you wish to take any item from the loot for personal use, or to give to another party member, "
     			+ "select both the item and the party member then click on the TAKE button. Note that the fair market value "
     			+ "of the item will be deducted from your cut. When you are satisfied with the cut, click on the OK button. ";
	    
        Label myLabel = new Label(message, uiSkin, "simple-bold-italic-medium");
        myLabel.setFontScale(scale * .85f);
    	myLabel.setWrap(true);
	    cellContentTable.add().width(gap * 2);
    	cellContentTable.add(myLabel).width(dlgWidth).center();
	    cellContentTable.add().width(gap * 2);

	    cellContentTable.row();
	    cellContentTable.add().height(gap);

	    int rowHeight = 3;
    	// The loot grid is built before the party row on purpose: getLootInventory recomputes
    	// lootValue, and getPartyTable's share labels read it, so building them the other way
    	// round would show cuts from the previous redraw.
    	Table lootTable = getLootInventory((int)(dlgWidth * 0.8f), ((frameSize + smallGap) * rowHeight), 14, 4);
    	
    	Table myPartyTable = getPartyTable(dlgWidth);
        
    	myPartyTable.setBackground(cellBack);
        
	    cellContentTable.row();
	    cellContentTable.add().width(gap);

	    cellContentTable.add(myPartyTable).width(dlgWidth).top();

	    cellContentTable.add().width(gap);
    	
	    cellContentTable.row();
	    cellContentTable.add().height(gap);

	    // make table that will sit below the two parts and contain the give and chest buttons
	    Table myBottomTable = new Table();
	    myBottomTable.row();
	    myBottomTable.add(lootTable).left();
	    myBottomTable.add().width(buttonSize);
	    myBottomTable.add(btnGive).width(buttonSize).height(buttonSize).center();
	    myBottomTable.add().width(buttonSize * .5f);
	    myBottomTable.add(btnChest).width(buttonSize).height(buttonSize).center();

	    cellContentTable.row();
	    cellContentTable.add().width(gap);
	    cellContentTable.add(myBottomTable);
	    
    myDialog.getContentTable().row();
    myDialog.getContentTable().add(cellContentTable).top();
    }

  /**
   * Moves an item, or for mushrooms every loot instance of that kind, from whoever holds it to the
   * recipient, charging its coin value to playerDeduction. It returns without change on a null
   * recipient, an empty id, an id nobody holds, or when the player cannot cover the cost.
   */
  public void giveLootToCharacter(CharacterRenderer recipient, String item_id) {
  	if(recipient == null) {
  		return;
  	}
  	if(item_id.equals("")) {
   		return;
  	}
	Log.i(TAG, "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
	Log.i(TAG, "giveLootToCharacter(item#=" + item_id + " => " + recipient.stats.getCharacterName() + ")");
  	CharacterRenderer giver = null;
  	InventoryItem item = null;
  	Boolean found = false;
  	
  	// The first character in list order that holds the id becomes the giver.
  	for(int i = 0; i < characters.size(); i++) {
    	CharacterRenderer cr = characters.get(i);
		Log.i(TAG, "searching " + cr.stats.getCharacterName() + " ..." );
    	item = cr.getInventoryItem(item_id);
    	if(item != null) {
    		Log.i(TAG, "   have it!" );
    		giver = cr;
    		break;
    	}
    }
    		
  	if(item == null) {
   		return;
  	}
  	if(giver == null) {
  		return;
  	}
  	Log.i(TAG, "item's library ID is " + item.getLibraryId() + ", type is " + item.getItemType().toString() + ", isLoot=" + item.getPrimaryObject().loot);
  	
  	int qty = 1;
	
	// Mushrooms move as a group: qty becomes the total number of loot instances of that library id
	// across all characters. If none are counted, qty stays 0, nothing is charged and the move
	// loop below moves nothing.
	if(item.getItemType() == Item.itemTypes.MUSHROOM) {
		found = true;
   		// query all characters to see how many inventory instances of this item there are
    	qty = 0;
    	for(int i = 0; i < characters.size(); i++) {
	    	CharacterRenderer cr = characters.get(i);
    		qty = qty + cr.getInventoryFromLoot(item.getLibraryId()).size();
	    	Log.i(TAG, cr.stats.getCharacterName() + " qty up to " + qty + " (libraryId=" + item.getLibraryId() + ")");
    	}
    }

  	// Unit cost is price times costRatio, truncated and raised to at least 1: price 3 at ratio
  	// 0.25 gives 0, which becomes 1.
  	int itemCost = (int) (item.getPrice() * costRatio);
  	if(itemCost < 1) {
  		itemCost = 1;
  	}
  	int fullCost = itemCost * qty;
  	
  	Log.i(TAG, "qty=" + qty + " unit $=" + itemCost + " total $=" + fullCost);

  	// The budget is money plus the player's rounded share minus what is already deducted. With
  	// money 10, share 50 and deduction 20, the budget is 40; at 15 a unit, three units cost 45, so
  	// the second branch reports 40 / 15 = 2 and moves nothing.
  	if(itemCost > (library.money + getShare(true)) - playerDeduction) {
  		tooltip_text = "You don't have enough money to compensate others for the value of ";
  		if(qty == 1) {
  			tooltip_text += "that item.";
  		} else {
  			tooltip_text += "those items.";
  		}
  		library.playSound("buzzer");
      	return;
  	} else if(fullCost > ((library.money + getShare(true)) - playerDeduction)) {
  		tooltip_text = "You only had enough money to compensate others for the value of " + (((library.money + getShare(true)) - playerDeduction) / itemCost) + " of them.";
  		library.playSound("buzzer");
      	return;
  	} else {
  		playerDeduction += fullCost;
  	}
  	
  	// A single item changes hands directly, and the loot flag is cleared on the item and on its
  	// weapon or armor object so the item no longer appears as loot.
  	if(qty == 1) {
  		giver.removeFromInventory(item, true);
	  	item.markAsNotLoot();
	  	
		  if(item.weapon != null) {
			  item.weapon.loot = false;
		  } else if(item.armor != null) {
			  item.armor.loot = false;
		  }
		  
	  		recipient.addToInventory(item, true);
  	} else {
  		// move matching loot items from every character to the recipient, up to qty
		int n = 0;
  		// Pulls loot instances of the same library id from each character in turn until qty have
  		// moved or none are left; the lookup is repeated after each move because the removed item
  		// no longer matches.
  		for(int i = 0; i < characters.size(); i++) {
	    	CharacterRenderer cr = characters.get(i);

	    	InventoryItem lootItem = cr.getInventoryItemLoot(item.getLibraryId());
	    	while(lootItem != null && n < qty) {
	    		cr.removeFromInventory(lootItem, true);
	 	  		lootItem.markAsNotLoot();
	 	  		
		 		if(lootItem.weapon != null) {
	 	  			lootItem.weapon.loot = false;
				} else if(lootItem.armor != null) {
			  		lootItem.armor.loot = false;
			  	}
		 		
	  			recipient.addToInventory(lootItem, true);
	  			n++;
	  			lootItem = cr.getInventoryItemLoot(item.getLibraryId());
	    	}
    	}
  	}
  		
  	// Only the item id is cleared; a selected grid position stays, so the next rebuild highlights
  	// whatever item now sits there, or clears the position if the grid has shrunk below it.
  	library.playSound("coins");
  	selectedInventoryId = "";
  	refreshDisplay();
  }
  
  /**
   * Moves loot into library storage, charging its value to playerDeduction under the same budget
   * rule as giving. Weapons and armor always go one at a time; other items move as a group of all
   * matching loot across the party, paid for one instance at a time.
   */
  public void putLootInChest(String item_id) {
  	Log.i(TAG, "-------------------------------------------");
  	Log.i(TAG, "putLootInChest(" + item_id + ")" );

  	if(item_id.equals("")) {
   		return;
  	}
  	CharacterRenderer giver = null;
  	InventoryItem item = null;
  	
   	for(int i = 0; i < characters.size(); i++) {
    	CharacterRenderer cr = characters.get(i);
    	item = cr.getInventoryItem(item_id);
    	if(item != null) {
    		giver = cr;
    		break;
    	}
    }
  	if(item == null) {
   		return;
  	}
  	if(giver == null) {
  		return;
  	}
  	
  	int qty = 1;
  	// countLootInventoryInstances skips weapons, armor and non-loot items, so qty can come back as
  	// 0; qty of 0 or 1 both take the single-item path below.
  	if(item.armor != null || item.weapon != null) {
  		// will force only single instance of this item
  	} else {
   		// query all characters to see how many inventory instances of this item there are
    	qty = countLootInventoryInstances(item.getLibraryId());
  	}
  	Log.i(TAG, "n=" + qty);
		
  	if(qty > 1) {
  		// put them all in the chest at once
  		String libraryId = item.getLibraryId();
  		int n = qty;
  		if(n != 1) {
	  		int actualcount = 0;
  		
  			for(int i = 0; i < characters.size(); i++) {
		    	CharacterRenderer cr = characters.get(i);
		    	ArrayList<InventoryItem> invItems = cr.getInventory(libraryId); 			
		    	Log.i(TAG, cr.stats.getCharacterName() + " has " + invItems.size() + " of " + libraryId );
	    	
		    	// Each pass handles the first entry and then removes it from the local list, so
		    	// the loop ends when the list is empty; entries that are not loot, or are quest
		    	// items, are only removed.
		    	while(invItems.size() > 0) {
		    		InventoryItem invItem = invItems.get(0);
		    		if(!invItem.getLoot() || invItem.getPrimaryObject().questItem) {
		    			invItems.remove(invItem);
		    			continue;
		    		}
		  			int myItemCost = (int) (invItem.getPrice() * costRatio);
		  			if(myItemCost < 1) {
		  				myItemCost = 1;
		  			}
		    		Log.i(TAG, "   * " + invItem.getId() + " " + invItem.getDescription(library) + " $" + myItemCost);
		
		  			// The budget is checked per instance, so a group can be stored only in part:
		  			// instances already moved stay moved and charged, the message reports how many
		  			// were moved, and the coins sound plays only if at least one was.
		  			if(myItemCost > (library.money + getShare(true)) - playerDeduction) {
		  				tooltip_text = "You don't have enough money to compensate others for the value of all of them.";
		  				if(actualcount == 1) {
		  					tooltip_text += " " + actualcount + " of them was moved.";
		  				} else if(actualcount > 0){
		  					tooltip_text += " " + actualcount + " of them were moved.";
		  				}
		  				if(actualcount > 0) {
		  					library.playSound("coins");
		  				} else {
		  					library.playSound("buzzer");
		  				}
		  				refreshDisplay();
		  		        return;
		  			} else {
		  				playerDeduction += myItemCost;
		  				actualcount++;
		  			}
	
		    		cr.removeFromInventory(invItem, true);
				  	invItem.markAsNotLoot();
				  	
			    	// Weapons and armor never reach this group path, so only the item's own loot
			    	// flag needs clearing here.
			    	library.storedItems.addObject(invItem, library.storedItemsContainer);
			    	invItems.remove(invItem);
		    	}
	    	}
  		}
  	} else {
  		int myItemCost = (int) (item.getPrice() * costRatio);
  		if(myItemCost < 1) {
  			myItemCost = 1;
  		}
  		
  		Log.i(TAG, giver.stats.getCharacterName() + " has " + item.getItemType().toString() + " $" + myItemCost);

	  	if(myItemCost > (library.money + getShare(true)) - playerDeduction) {
	  		tooltip_text = "You don't have enough money to compensate others for the value of that item.";
	  		library.playSound("buzzer");
	      	return;
	  	} else {
	  		playerDeduction += myItemCost;
	  	}
	  	
    	giver.removeFromInventory(item, true);
	  	item.markAsNotLoot();

		  if(item.weapon != null) {
			  item.weapon.loot = false;
		  } else if(item.armor != null) {
			  item.armor.loot = false;
		  }
		  
   	  	library.storedItems.addObject(item, library.storedItemsContainer);
  	}
  	
  	library.playSound("coins");
  	selectedInventoryId = "";
  	refreshDisplay();
  }
  
  /**
   * Returns the first held item with this id from any character, whether or not it is still loot,
   * or null if none is found.
   */
  public InventoryItem getLootItem(String item_id) {
  	for(int i = 0; i < characters.size(); i++) {
    	CharacterRenderer cr = characters.get(i);
    	InventoryItem item = cr.getInventoryItem(item_id);
    	if(item != null) {
    		return item;
    	}
    }
  	return null;
  }
  
    /**
     * Builds the scrollable loot grid and, as a side effect, recomputes lootValue and drops a
     * selected position that no longer exists. Rows = ceil(items / itemsPerRow), but at least
     * numRowsDefault: 30 items at 14 per row need 3 rows, which become 4. The cell array therefore
     * always has room for every item.
     */
    public Table getLootInventory(int width, int height, int itemsPerRow, int numRowsDefault) {

        Table myTable = new Table();
        
        ArrayList<InventoryItem> masterList = getUniqueLootComplete();
    	int numLoot = masterList.size();
        
        Log.i(TAG, "---------------- SPLIT LOOT -----------------");
    		    
    	Log.i(TAG, "" + numLoot + " items are loot");
    	
      	for(InventoryItem item : masterList) {
        	Log.i(TAG, "   " + item.getName() + " " + item.getLoot());
	    }
      	
      	int numRows = numLoot > 0 ? (int) Math.ceil(numLoot / Float.valueOf(itemsPerRow)) : 0;
      	if(numRows < numRowsDefault) {
      		numRows = numRowsDefault;
      	}
      
      	for(InventoryItem item : masterList) {
      		// Retail prices are set against the selected character before item values are read
      		// below.
      		item.setRetailPrice(costRatio, 1f, 1, selectedCharacter);
      	}
      	
      	Stack[] invStack = new Stack[numRows * itemsPerRow];
		int[] qty = new int[numRows * itemsPerRow];
		 
        // Stats in the tooltips are computed for the selected character, or else for the last main
        // player found in the list.
        CharacterRenderer protag;
        if(selectedCharacter != null) {
        	protag = selectedCharacter;
        } else {
        	protag = null;
        	for(int i = 0; i < characters.size(); i++) {
        		CharacterRenderer cr = characters.get(i);
        		if(cr.isMainPlayer()) {
        			protag = cr;
        		}
        	}
        }
      	
      	lootValue = 0;
    	
        // Items are sorted with InventoryItem.ValueComparator before cell numbers are assigned, so
        // a selected position follows this order.
        Collections.sort(masterList, InventoryItem.ValueComparator);
    	
        int cellNum = 0;
        int myLootValue = 0;
        for(InventoryItem item : masterList) {
    		// Weapons and armor are never counted by countLootInventoryInstances, so their count
    		// of 0 is raised to 1; the other kinds show the total number of loot copies held
    		// across the party.
    		qty[cellNum] = countLootInventoryInstances(item.getLibraryId());
    		
    		if(qty[cellNum] == 0) {
    			qty[cellNum] = 1;
    		}
    		
    		invStack[cellNum] = getInventoryFrame(protag, item, qty[cellNum], cellNum);

	    	int sellPrice = (int) (item.getPrice() * costRatio);
			if(sellPrice < 1) {
				sellPrice = 1;
			}
	    	
    	    // Each entry adds unit value times count: price 40 at ratio 0.5 with 3 copies adds 60.
    	    myLootValue += sellPrice * qty[cellNum];
    	    cellNum++;
        }
          
        lootValue = myLootValue;
        
	    int currentItemCount = 0;
	    int currentItemRow = 0;  
	    
	    Table cellContentTable10 = new Table();
	    
	    cellContentTable10.row();
	    
	    for(int i = 0; i < cellNum; i++) {
	    	if(currentItemRow >= numRows) {
	    		break;
	    	}
	    	
	    	Stack myStack = invStack[i];
	    	cellContentTable10.add(myStack).align(Align.left).width(frameSize).height(frameSize);

  	    	currentItemCount++;
  		    if(currentItemCount == itemsPerRow) {
  		    	cellContentTable10.row();
  		    	cellContentTable10.add().minHeight(smallGap);
  		    	cellContentTable10.row();

  		    	currentItemRow++;	
	  		    currentItemCount = 0;
  		    }
	  	    
	    }	          
	    
	    // the selected position no longer exists in the loot list
	    if(selectedInventoryIndex >= cellNum) {
	    	btnGive.setDisabled(true);
	    	btnChest.setDisabled(true);
	    	selectedInventoryIndex = -1;
	    	selectedIdBasedOnInventoryIndex = "";
	    }
	      
        myTable = new Table();
    
        panelLoot = new ScrollPane(cellContentTable10.top().left(), uiSkin, vScrollPaneStyle) { 
        	@Override
        	public void act(float delta){
        	    super.act(delta);
        	    panelLootScrollbarPctY = panelLoot.getScrollPercentY();
        	}
         };
        panelLoot.setFadeScrollBars(false);
        panelLoot.setVariableSizeKnobs(false);
        panelLoot.setScrollingDisabled(true, false);
         
        // Shows three and a half rows of frames plus a gap; more rows scroll vertically, and
        // horizontal scrolling is disabled.
        float panelLootHeight = frameSize * 3.5f + gap;
         
         panelLoot.setHeight(panelLootHeight);
         panelLoot.layout();
         panelLoot.setScrollPercentX(panelLootScrollbarPctX);
         panelLoot.setScrollPercentY(panelLootScrollbarPctY);
         panelLoot.updateVisualScroll();       

         myTable.add(panelLoot).height(panelLootHeight).width(width).center();

        return myTable;
    }
    
  	/**
  	 * Builds a grid of the character's items that are not loot, or that are quest items, sorted by
  	 * name. The character must not be null, since the log line reads its name. Cells get position
  	 * -1, so a click selects them by id only.
  	 */
  	public Table getCharacterInventory(CharacterRenderer protagonist, int itemsPerRow, int numRowsDefault) {

  		Table myTable = new Table();
      
  		ArrayList<InventoryItem> masterList = null;
  		if(protagonist != null) {
  			masterList = protagonist.getUniqueInventoryComplete(true);
  		} else {
  			masterList = new ArrayList<InventoryItem>();
  		}
      
      	Log.i(TAG, "getCharacterInventory() for " + protagonist.stats.getCharacterName());
      	
      	int numLoot = 0;
      	for(InventoryItem item : masterList) {
  			if (item.getLoot() && !item.getPrimaryObject().questItem) {
  	  			continue;
  	  		}
      		numLoot++;
      	}
      	
      	int numRows = numLoot > 0 ? (int) Math.ceil(numLoot / Float.valueOf(itemsPerRow)) : 0;
      	if(numRows < numRowsDefault) {
      		numRows = numRowsDefault;
      	}
      	
      	Stack[] invStack = new Stack[numRows * itemsPerRow];
      
      	Collections.sort(masterList, InventoryItem.NameComparator);
      
      	int cellNum = 0;
    
      	for(InventoryItem item : masterList) {
      		if(item.getLoot() && !item.getPrimaryObject().questItem) {
      			continue;
      		}
    		
      		// Counts this character's non-loot copies of the same library id, matched on equipped
      		// and quest state, to size the quantity badge.
      		int qty = protagonist.countInventoryInstancesNoLoot(item.getLibraryId(), item.equipped, item.getPrimaryObject().questItem);
      		Log.i(TAG, "item " + item.getName() + " qty=" + qty + " questItem=" + item.getPrimaryObject().questItem);
      		
      		Stack myStack = getInventoryFrame(protagonist, item, qty, -1);
    	    
      		invStack[cellNum] = myStack;
	    	cellNum++;
      	}
		
   		Log.i(TAG, "-------------------------");
      
      	int currentItemCount = 0;
      	int currentItemRow = 0;  
        
  	    myTable.row();

      	for(int i = 0; i < cellNum; i++) {
      		if(currentItemRow >= numRows) {
      			continue;
      		}
    	    
      		Stack myStack = invStack[i];
      		myTable.add(myStack).align(Align.left).width(frameSize).height(frameSize);

  	    	currentItemCount++;
  		    if(currentItemCount == itemsPerRow) {
  		    	myTable.row();
  		    	myTable.add().minHeight(smallGap);
  		    	myTable.row();

  		    	currentItemRow++;	  
  		    	currentItemCount = 0;
  		    }
  	    
      	}	          
  	    
      	return myTable;
  	}
    
    /**
     * Builds the tooltip text and flags for one cell, decides whether it is highlighted, and hands
     * off to the InventoryItem overload of getInventoryImage. Bracketed tokens such as [newline]
     * and [coins] are passed through in the text to be rendered later.
     */
    public Stack getInventoryFrame(CharacterRenderer protagonist, InventoryItem item, int qty, int positionIndex) {

    	Log.i(TAG, item.getName() + ", " + item.getThumbnailName());

      	Boolean missile = false;
    	Boolean blocked = false;
      		
  		// Armor and weapon items always show a badge count of 1, whatever qty says.
  		int multQty = qty;
  		if(item.getItemType() == Item.itemTypes.ARMOR || item.getItemType() == Item.itemTypes.WEAPON) {
  			multQty = 1;
  		}
  		
    	int itemCost = (int) (item.getPrice() * costRatio);
    	itemCost = MathUtils.clamp(itemCost, 1, 99999);
    	
  		String tooltip_text10 = item.getDescription(library);
  		float condition = -1;
  		String flags = "";
  		
  		// Badges stop at 10, so larger counts are also written into the text: qty 14 adds "
  		// (x14)".
  		if(qty > 10) {
  			tooltip_text10 += " (x" + qty + ")";
  		}
      	tooltip_text10 += "[newline](" + item.getWeight(protagonist, library) + "[weight_icon] / " + itemCost + "[coins]";
  		if(item.armor != null) {
  			// Condition is the armor's damage fraction; the text shows its opposite as a
  			// percentage, so 0.4 damage reads as 60.
  			condition = item.armor.getDamagePercent(null, library);
  		 	tooltip_text10 += " / ";
  		 	if(item.armor.getDamagePercent(protagonist, library) == 0) {
  		 		tooltip_text10 += item.armor.getDamageReduction(protagonist, library) + "[armor_icon]";
  		 	} else {
  		 		tooltip_text10 += item.armor.getDamageReduction(protagonist, library) + "(" + item.armor.getDamageReductionMax(protagonist, library) + ")[armor_icon]";
  		 	}
  			tooltip_text10 += " / " + (int)(100 - item.armor.getDamagePercent(null, library) * 100) + "[repair_icon]";
  		} 			
  		if(item.weapon != null) {
  			
  			if(item.weapon.weaponType != Weapon.weaponTypes.SHIELD) {
  				float meleeMod = protagonist.stats.getDamageMod(null, item.weapon, false, protagonist.isDualWielding(), null);
  				float rangedMod = protagonist.stats.getDamageMod(null, item.weapon, true, protagonist.isDualWielding(), null);
			 	
			 	if(item.weapon.isMeleeWeapon() && item.weapon.isRangedWeapon()) {
				 	tooltip_text10 += " / [melee_icon]" + protagonist.stats.getAccuracyDisplay(item.weapon, protagonist.isDualWielding(), true);
				 	tooltip_text10 += " / [ranged_icon]" + protagonist.stats.getAccuracyDisplay(item.weapon, protagonist.isDualWielding(), false);
				 	tooltip_text10 += " /[newline]" + protagonist.stats.getMeleeDamageRange(item.weapon, false) + "[damage_icon]";
				 	// Damage modifiers are printed as whole percentages with their sign, and zero
				 	// is omitted: 0.15 becomes "+15%" and -0.2 becomes "-20%".
				 	if(meleeMod > 0) {
					 	tooltip_text10 += "+" + (int)(meleeMod * 100) + "%[melee_icon]";
				 	} else if(meleeMod < 0) {
					 	tooltip_text10 += ((int)(meleeMod * 100)) + "%[melee_icon]";
				 	}
				 	if(rangedMod > 0) {
				 		tooltip_text10 += "/+" + (int)(rangedMod * 100) + "%[ranged_icon]";
				 	} else if(rangedMod < 0) {
					 	tooltip_text10 += "/" + (int)(rangedMod * 100) + "%[ranged_icon]";
				 	}
			 	} else if(item.weapon.isMeleeWeapon()) {
			 		tooltip_text10 += " / " + protagonist.stats.getAccuracyDisplay(item.weapon, protagonist.isDualWielding(), false);
				 	tooltip_text10 += " / " + protagonist.stats.getMeleeDamageRange(item.weapon, false) + "[damage_icon]";
				 	if(meleeMod > 0) {
					 	tooltip_text10 += "+" + (int)(meleeMod * 100) + "%[melee_icon]";
				 	} else if(meleeMod < 0) {
					 	tooltip_text10 += ((int)(meleeMod * 100)) + "%[melee_icon]";
				 	}
			 	} else if(item.weapon.isRangedWeapon()) {
			 		tooltip_text10 += " / " + protagonist.stats.getAccuracyDisplay(item.weapon, protagonist.isDualWielding(), false);
				 	tooltip_text10 += " / " + protagonist.stats.getMeleeDamageRange(item.weapon, false) + "[damage_icon]";
				 	if(rangedMod > 0) {
				 		tooltip_text10 += "+" + (int)(rangedMod * 100) + "%[ranged_icon]";
				 	} else if(rangedMod < 0) {
					 	tooltip_text10 += ((int)(rangedMod * 100)) + "%[ranged_icon]";
				 	}
			 	}
			 	if(item.weapon.baseFireDmg > 0) {
			 		tooltip_text10 += " / " + protagonist.stats.getFireDamageRange(item.weapon) + "[fire_icon]";
			 	}
			 	if(item.weapon.baseIceDmg > 0) {
			 		tooltip_text10 += " / " + protagonist.stats.getIceDamageRange(item.weapon) + "[ice_icon]";
			 	}
			 	if(item.weapon.baseShockDmg > 0) {
			 		tooltip_text10 += " / " + protagonist.stats.getShockDamageRange(item.weapon) + "[shock_icon]";
			 	}
			 	if(item.weapon.basePoisonDmg > 0) {
			 		tooltip_text10 += " / " + protagonist.stats.getPoisonDamageRange(item.weapon) + "[poison_icon]";
			 	}
			 	tooltip_text10 += " / " + (int)item.weapon.getBlocking() + "[weapon_blocking_icon]";
	  		} else {		
			 	tooltip_text10 += " / " + (int)item.weapon.getBlocking() + "[shield_blocking_icon]";
			 	float shieldAccLevel = protagonist.stats.shieldAccLevel;
			 	// Penalty is size penalty times 10, reduced by a quarter per shield accuracy
			 	// level: size penalty 2 at level 2 gives 2 * 10 * 0.5 = 10.
			 	tooltip_text10 += " / " + (int)(item.weapon.shieldSizePenalty() * 10 * (1f - shieldAccLevel * .25f)) + "[shield_accuracy_penalty_icon]";
	  		}
			 	
		 	if(item.weapon.isTwoHanded()) {
				flags = "2H";
			} else {
				flags = "";
			}
			// "equip" replaces "2H"; the weapon and armor entries built by getUniqueLootComplete
			// all have equipped set.
			if(item.equipped) {
				flags = "equip";
			}
		}
  		tooltip_text10 += ")";
		
  		Boolean highlighted = false;
  		
  		// A cell is highlighted if its id was clicked, or if it sits at the selected grid
  		// position; in the second case its uniqueId is recorded so Give and Chest can act on
  		// whatever item now occupies that position.
  		if(selectedInventoryId.equals(item.getId())
  				|| (positionIndex == selectedInventoryIndex && selectedInventoryIndex != -1)) {
  			highlighted = true;
  		}
  		if(highlighted && selectedInventoryIndex != -1) {
  			selectedIdBasedOnInventoryIndex = item.uniqueId;
  		}
  		
  	    return getInventoryImage(item, tooltip_text10, condition, multQty, flags, highlighted, positionIndex);
    }

    /**
     * Layers a cell from back to front: rarity background, highlight background, the thumbnail or
     * the "unknown" image, the condition marker, the frame, then the 2H, quantity, blocked, quest
     * and equip badges.
     */
    public Stack getInventoryImage(String thumbnailName, String itemId, Item.rarityTypes rarity, String tooltip_text10, float condition, int qty, String flags, Boolean highlighted, int positionIndex) {
  		Stack myStack = new Stack();  
  		Image gameFrame;
  		
  		if(!highlighted) {
  	  		gameFrame = new Image(frameBox); 
  		} else {
  	  		gameFrame = new Image(highlightedFrameBox); 
  		}
   	    Image gameBack = new Image(library.getUITR("inventory_back_" + rarity.toString().toLowerCase())); 
   	    Image gameImage = null;
  		
  		if(!thumbnailName.equals("")) {
  			TextureRegion myRegion = library.getAtlasTextureRegion("inventory", thumbnailName);
  			if(myRegion == null) {
  				myRegion = library.getUITR("unknown");
  			}
  	  		gameImage = new Image(myRegion);
  	  	} else {
  	  		gameImage = new Image(library.getUITR("unknown"));
  	    } 
  		
  	    myStack.setWidth(frameSize);
  		myStack.setHeight(frameSize);
 
  		myStack.add(gameBack);
  		
  		if(highlighted) {
  	  		gameBack = new Image(highlightedBackBox); 
  			myStack.add(gameBack);
  		}
  		
  		myStack.add(gameImage);
  		
  		// Condition -1 means no marker; otherwise above 0.5 is red, above 0.35 is yellow and the
  		// rest green, so 0.4 shows yellow.
  		if(condition != -1) {
  	   	 	Image conditionImage;
  	   	 	if(condition > .5f) {
  	  	 		conditionImage = new Image(redCondition);
  	   	 	} else if(condition > .35) {
  	  	 		conditionImage = new Image(yellowCondition);
  	   	 	} else {
  	   	  		conditionImage = new Image(greenCondition); 
  	   	 	}
  	   	 	myStack.add(conditionImage);
  		}
        	  
 	    myStack.add(gameFrame);
 	    
 	    if(flags.contains("2H")) {
 	    	Image twoHIcon = new Image(twoHandedIcon);
 	    	myStack.add(twoHIcon);
 	    } 
 	    if(qty > 1) {
 	    	Image qtyIcon = null;
 	    	switch(qty) {
 	    	case 2:
 	    		qtyIcon = new Image(qty2Icon);
 	    		break;
 	    	case 3:
 	    		qtyIcon = new Image(qty3Icon);
 	    		break;
 	    	case 4:
 	    		qtyIcon = new Image(qty4Icon);
 	    		break;
 	    	case 5:
 	    		qtyIcon = new Image(qty5Icon);
 	    		break;
 	    	case 6:
 	    		qtyIcon = new Image(qty6Icon);
 	    		break;
 	    	case 7:
 	    		qtyIcon = new Image(qty7Icon);
 	    		break;
 	    	case 8:
 	    		qtyIcon = new Image(qty8Icon);
 	    		break;
 	    	case 9:
 	    		qtyIcon = new Image(qty9Icon);
 	    		break;
 	    	default:
 	    		qtyIcon = new Image(qty10Icon);
 	    		break;
 	    	}
 	    	myStack.add(qtyIcon);
 	    } 
 	    if(flags.contains("blocked")) {
 	    	Image blockedIcon = new Image(blockedBack);
 	    	myStack.add(blockedIcon);
 	    }
 	    if(flags.contains("quest")) {
 	    	Image questFlag = new Image(questIcon);
 	    	myStack.add(questFlag);
 	    }
 	    if(flags.contains("equip")) {
 	    	Image equippedFlag = new Image(equippedIcon);
 	    	myStack.add(equippedFlag);
 	    }
 	    if(!tooltip_text10.equals("")) {
 	    	addTooltip(myStack, itemId, tooltip_text10, positionIndex);
 	    }

 	    return myStack;
  }
    
    /**
     * Same layering as the string overload, except that the thumbnail comes from the item. Only
     * armor for a selected character whose gender is "Female" uses the alternate thumbnail. Of the
     * flags, only 2H and blocked are drawn here.
     */
    public Stack getInventoryImage(InventoryItem invItem, String tooltip_text10, float condition, int qty, String flags, Boolean highlighted, int positionIndex) {
  		Stack myStack = new Stack();  
  		Image gameFrame;
  		
  		if(!highlighted) {
  	  		gameFrame = new Image(frameBox); 
  		} else {
  	  		gameFrame = new Image(highlightedFrameBox); 
  		}
   	    Image gameBack = new Image(library.getUITR("inventory_back_" + invItem.getRarity().toString().toLowerCase())); 
   	    
   	    Boolean altThumbnail = false;
   	    if(invItem.armor != null && selectedCharacter != null) {
   	    	if(invItem.armor.usesAltThumbnail() && selectedCharacter.stats.gender.equals("Female")) {
   	    		altThumbnail = true;
   	    	}
   	    }
   	    
   	    Image gameImage = null;
  		// Fallback order: the item's own thumbnail, then the inventory atlas by thumbnail name,
  		// then the "unknown" UI image; the condition marker is added only when some image was
  		// found.
  		if(invItem.getItemThumbnail(altThumbnail) == null) {
  			if(!invItem.getThumbnailName().equals("")) {
  	  			TextureRegion myRegion = library.getAtlasTextureRegion("inventory", invItem.getThumbnailName());
  	  	  		if(myRegion != null) {
  	  	  			gameImage = new Image(myRegion);
  	  	  		}
  	  		}
  			if(gameImage == null) {
  				TextureRegion myRegion = library.getUITR("unknown");
  				if(myRegion != null) {
  	  				gameImage = new Image(myRegion);
  				} 
  			}
  	  	} else if(invItem.getItemThumbnail(altThumbnail) != null) {
  	  		gameImage = new Image(invItem.getItemThumbnail(altThumbnail));
  	  	} 
  		
  	    myStack.setWidth(frameSize);
  		myStack.setHeight(frameSize);
 
  		myStack.add(gameBack);
  		
  		if(highlighted) {
  	  		gameBack = new Image(highlightedBackBox); 
  			myStack.add(gameBack);
  		}
  		
  		if(gameImage != null) {
  			myStack.add(gameImage);
  		  	if(condition != -1) {
      	   	 	Image conditionImage;
      	   	 	if(condition > .5f) {
      	  	 		conditionImage = new Image(redCondition);
      	   	 	} else if(condition > .35) {
      	  	 		conditionImage = new Image(yellowCondition);
      	   	 	} else {
      	   	  		conditionImage = new Image(greenCondition); 
      	   	 	}
      	   	 	myStack.add(conditionImage);
      		}
  		}
  		
 	    myStack.add(gameFrame);
 	    
 	    if(flags.contains("2H")) {
 	    	Image twoHIcon = new Image(twoHandedIcon);
 	    	myStack.add(twoHIcon);
 	    } 
 	    if(qty > 1) {
 	    	Image qtyIcon = null;
 	    	switch(qty) {
 	    	case 2:
 	    		qtyIcon = new Image(qty2Icon);
 	    		break;
 	    	case 3:
 	    		qtyIcon = new Image(qty3Icon);
 	    		break;
 	    	case 4:
 	    		qtyIcon = new Image(qty4Icon);
 	    		break;
 	    	case 5:
 	    		qtyIcon = new Image(qty5Icon);
 	    		break;
 	    	case 6:
 	    		qtyIcon = new Image(qty6Icon);
 	    		break;
 	    	case 7:
 	    		qtyIcon = new Image(qty7Icon);
 	    		break;
 	    	case 8:
 	    		qtyIcon = new Image(qty8Icon);
 	    		break;
 	    	case 9:
 	    		qtyIcon = new Image(qty9Icon);
 	    		break;
 	    	default:
 	    		qtyIcon = new Image(qty10Icon);
 	    		break;
 	    	}
 	    	myStack.add(qtyIcon);
 	    } 
 	    if(flags.contains("blocked")) {
 	    	Image blockedIcon = new Image(blockedBack);
 	    	myStack.add(blockedIcon);
 	    }

 	    if(!tooltip_text10.equals("")) {
 	    	addTooltip(myStack, invItem.getId(), tooltip_text10, positionIndex);
 	    }
 	    
 	    return myStack;
  }
    
    /**
     * A cell with only a frame, an optional icon of iconSize centred in the frame, and a blocked
     * badge; its click handler selects by position with an empty id.
     */
    public Stack getInventoryImage(String thumbnailName, String tooltip_text10, String flags, int positionIndex) {
 		Stack myStack = new Stack();
 		Image gameFrame = new Image(library.getUITR("small_frame")); 
 	    Image gameImage = null;
 		
 	    if(!thumbnailName.equals("")) {
 	    	gameImage = new Image(library.getAtlasTextureRegion("inventory", thumbnailName));
 		}
 	    
 	    myStack.setWidth(frameSize);
 		myStack.setHeight(frameSize);
 		
 	    if(gameImage != null) {
 	    	gameImage.setSize(iconSize, iconSize);
 	    	gameImage.setPosition((frameSize - iconSize) * .5f, (frameSize - iconSize) * .5f);
 	    	myStack.add(gameImage);
 	    }
 	    
 	    myStack.add(gameFrame);
 	    
 	    if(flags.contains("blocked")) {
 	    	Image blockedIcon = new Image(blockedBack);
 	    	myStack.add(blockedIcon);
 	    }
 	    
 	    if(!tooltip_text10.equals("")) {
 	    	addTooltip(myStack, tooltip_text10, positionIndex);
 	    }

 	    return myStack;
 	}
    
    /**
     * Counts loot, non-quest items of one library id across all characters; items carrying a
     * weapon or armor object are never counted, so for those the result is 0.
     */
    public int countLootInventoryInstances(String libId) {

    	int outputCount = 0;

    	for(int j = 0; j < characters.size(); j++) {
        	CharacterRenderer cr = characters.get(j);
        	for(final InventoryItem invItem : cr.getItems().values()) {
        		if(invItem.getLoot() && !invItem.getPrimaryObject().questItem) {
        			if(invItem.getLibraryId().equals(libId) && invItem.armor == null && invItem.weapon == null) {
            			outputCount++;
        			}
        		}
        	}
        }
        return outputCount;
	}
    
    /**
     * Collects the loot list. Each equipped weapon or armor flagged as loot is wrapped as its own
     * entry marked equipped; loot inventory items that are not quest items are added once per
     * library id, except armor, weapon and shield types, which are added per instance. Quest flags
     * found here are set to true and never cleared.
     */
    public ArrayList<InventoryItem> getUniqueLootComplete() {
    	Log.i(TAG, "getUniqueLootComplete()");
    	 if(library.getActiveQuest() != null) {
        	 Log.i(TAG, "activeQuest = " + library.getActiveQuest().getQuest().name);
         }
  		ArrayList<InventoryItem> masterInventory = new ArrayList<InventoryItem>();
  		
      for(int j = 0; j < characters.size(); j++) {
           CharacterRenderer cr = characters.get(j);
           for(final Weapon weapon : cr.getWeapons().values()) {
        		if(weapon.loot) {
		        		InventoryItem newItem = new InventoryItem(weapon);
		        		newItem.equipped = true;
		           		masterInventory.add(newItem);
        		}
           }
           for(final Armor armor : cr.getArmors().values()) {
        		if(armor.loot) {
		        		InventoryItem newItem = new InventoryItem(armor);
		        		newItem.equipped = true;
		           		masterInventory.add(newItem);
        		}
           }

           for(final InventoryItem invItem : cr.getItems().values()) {
        	   if(library.checkIfQuestItem(invItem)) {
        		   invItem.getPrimaryObject().questItem = true;
        	   }
              	if (invItem.getLoot() && !invItem.getPrimaryObject().questItem) {
              		Log.i(TAG, "   # " + invItem.getName() + " (loot)");
              		Boolean foundAlready = false;
              		if(invItem.getItemType() != Item.itemTypes.ARMOR && invItem.getItemType() != Item.itemTypes.WEAPON && invItem.getItemType() != Item.itemTypes.SHIELD) {
                  		if(invItem.getLoot()) {
		                	 // Kept entries are checked by library id, so the first instance found
		                	 // becomes the entry representing that kind.
		                	 for(final InventoryItem master : masterInventory) {
		                		 if(master.getLibraryId().equals(invItem.getLibraryId())) {
		                			 foundAlready = true;
		                		 }
		                	 }
                  		}
              		}
                  	if(!foundAlready) {
                  		masterInventory.add(invItem);
                  	} 
              	} else {
              		if(invItem.getPrimaryObject().questItem) {
              			Log.i(TAG, "   # " + invItem.getName() + " (quest item)");
              		} else {
              			Log.i(TAG, "   # " + invItem.getName());
              		}
              	}
           }
         }
	    	
  		return masterInventory;
  	}
  	   
    /**
     * The click handler records the cell's position, selects it by id and position, and shows its
     * text; position -1 leaves selectedIdBasedOnInventoryIndex as it was. The redraw happens later
     * through needRefresh.
     */
    private void addTooltip(final Actor myActor, final String id, final String text, final int positionIndex) {
        if (myActor != null) {
        	myActor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
		            	Vector2 topLeft = myActor.localToStageCoordinates(new Vector2(0, 0));
		                    	tooltipX = topLeft.x;
		                    	tooltipY = topLeft.y - (scale * 100);
		            	 
		            	 Log.i(TAG, "inventory clicked id:" + id + "(psn " + positionIndex + ") x:" + tooltipX + ", y:" + tooltipY + ", tapped=" + getTapCount());
		            	
		            	 selectedInventoryId = id;
		            	 selectedInventoryIndex = positionIndex;
		              	if(positionIndex != -1) {
		            	 	selectedIdBasedOnInventoryIndex = id;
		            	}
		           	 	tooltip_text = text;
         		 		Log.i(TAG, "tooltip:" + tooltip_text);
		            	needRefresh = true;
                }
            });

        }
    }

    /**
     * Uses an empty id, so a click clears selectedInventoryId and leaves only the position
     * selection.
     */
    private void addTooltip(final Actor myActor, final String text, final int positionIndex) {
    	addTooltip(myActor, "", text, positionIndex);
    }

	/**
	 * Takes effect at the next update(), which sees needRefresh and redraws.
	 */
	public void setTooltip(String text) {
		tooltip_text = text;
		needRefresh = true;
	}
	
	public String getTooltip() {
		return tooltip_text;
	}

	public float getTooltipX() {
		return tooltipX;
	}

	public float getTooltipY() {
		return tooltipY;
	}
	
    /**
     * Capitalises the first character after each space character and lowercases the rest: "hELLO
     * wORLD" becomes "Hello World". Tabs are not space characters here, and null or empty input is
     * returned unchanged.
     */
    public static String toTitleCase(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }

        StringBuilder builder = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : s.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            } else {
                c = Character.toLowerCase(c);
            }
            builder.append(c);
        }

        return builder.toString();
    }
	
	@Override
	public void dispose() {
		// The skin came from the shared library, so it is disposed only when the library's
		// UISKIN_LOAD flag is set; the dialog and texture regions are not released here.
		if(ScreenManager.getInstance().getLibrary().UISKIN_LOAD) {
			uiSkin.dispose();
		}
	}
}
