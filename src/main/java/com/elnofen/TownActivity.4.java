package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Town screen that keeps layout state for the side, bottom and log panels, the action buttons, the
 * two character list views and the dialogs. All of it is recomputed from uiScale, uiWScale,
 * rightEdge and myWindowHeight.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

	/**
	 * Initialised at construction, so the first sleep() call measures from when the screen was
	 * created.
	 */
	private long start = System.currentTimeMillis();
    private long diff;

    private float uiScale;
    private float uiWScale;
    private float originalUIScale;
    private float rightEdge;
    private float myWindowHeight;

    private float buttonSizer;
    float relativeWindowWidth;

	private TextureRegion leftPanelTexture;
	private TextureRegion rightPanelTexture;
	private TextureRegion bottomRightCornerPanelTexture;
	private TextureRegion bottomPanelTexture;
	private TextureRegion moneyTexture;
	private TextureRegion logWindowTexture;

	private float logWindowX;
	
	private Sprite btnFullScreen;
	private Sprite btnMenu;
	private Sprite btnBack; 
	private float btnBackX, btnBackY; 
	private Sprite btnProceed;
	private float btnProceedX, btnProceedY; 
	private Sprite btnRooms; 
	private float btnRoomsY;
	private Sprite btnJobs; 
	private float btnJobsX,btnJobsY;
	private Sprite btnAlms; 
	private float btnAlmsX, btnAlmsY;
	private Sprite btnHouse; 
	private Sprite btnRepair; 
	private Sprite btnChest; 
	private Sprite btnDLCChest; 
	private Sprite btnDLCChestWords; 
	private Sprite btnBuy; 
	private Sprite btnTime; 
	private Sprite btnNews; 
	private Sprite btnLevelUp; 

	
	private Sprite btnUp; 
	private float btnUpX, btnUpY; 
	private Sprite btnDown; 
	private float btnDownY, btnDownX; 

	CharacterListView cListView;
	CharacterListView npcListView;
	int cListViewNumRows;
	
	CharacterList characters;
	Library library;
	
	SpriterRenderer mySpriterRenderer;

	private Boolean mainCharacterOwnsWeapon;
	
	BuySellWindow bsDialog;
	RepairWindow rpDialog;
	NegotiateWindow negDialog;
	UpgradeWindow upDialog;
	NewsWindow newsDialog;
	GateSelectDialog gateDialog;

	private ConfirmDialog confirmDialog;

	Building currentBuilding;

	CharacterListItem.sizes npcListSize;
	CharacterListItem.sizes charListSize;

	Boolean usingWideRightPanel;
	float relativeWindowHeight;

	private Boolean charactersLoaded;

	/**
	 * Recomputes every size and position from the current scales and panel textures. The panel
	 * textures and all button sprites must already exist, because only the list views,
	 * confirmDialog and currentBuilding are null-checked. usingWideRightPanel must also be set
	 * before this runs, since unboxing a null Boolean throws.
	 */
	public void resetScreenSizePostHUD() {
		Log.i("TownActivity", "resetScreenSizePostHUD()");

    	for (int i =0; i<characters.getCharacters().size(); i++) {
    		CharacterRenderer player = (CharacterRenderer) characters.getCharacters().get(i);
    		player.animations.getBody().setFrameBufferSizing();

    		player.retrievePortrait();
    		player.retrieveFullBodyPortrait();
    	}
    	
    	// The list view is sized first because relativeWindowHeight below subtracts its box height
    	// when the wide right panel is not used.
    	if (cListView != null) {
    		cListView.setSize(charListSize);
    		cListView.updateCharacters();
    		if (usingWideRightPanel) {
        		cListView.setRows(cListViewNumRows);
        		cListView.setMaxSize(myWindowHeight-5-bottomRightCornerPanelTexture.getRegionHeight()*(uiScale));
        		cListView.setPosition(this.rightEdge -250*uiWScale -(cListView.getWidth()*cListViewNumRows*.5f), this.myWindowHeight+-(27*uiScale));
    		}else {
        		cListView.setMaxSize(this.rightEdge-5-(rightPanelTexture.getRegionWidth()*(uiScale)));
        		cListView.setPosition((leftPanelTexture.getRegionWidth()+5)*uiScale,(this.myWindowHeight+-(17*originalUIScale)));
    		}
    	}

		// Centres the log window in the gap between the left and right panels. For example, with
		// rightEdge 1000, log 400, both panels 100 and scales of 1: (1000-400-100-100)*.5+100 =
		// 300.
		this.logWindowX = ((this.rightEdge-(logWindowTexture.getRegionWidth()*uiScale))-(leftPanelTexture.getRegionWidth()*uiScale)-(rightPanelTexture.getRegionWidth()*uiWScale))*.5f
				+ (leftPanelTexture.getRegionWidth()*uiScale);
		// Keeps the log window clear of the money display. A 40 px money region gives a minimum x
		// of 90.
		if (this.logWindowX < moneyTexture.getRegionWidth()*uiScale*2.25f) {
			this.logWindowX = moneyTexture.getRegionWidth()*uiScale*2.25f;
		}
		
    	// Width between the panels, plus 5 scaled pixels of overlap on each side. With the numbers
    	// above: 1000-100-100+5+5 = 810.
    	this.relativeWindowWidth = ((this.rightEdge-(leftPanelTexture.getRegionWidth()*uiScale))-(rightPanelTexture.getRegionWidth()*uiWScale))+(5*uiScale)+(5*uiWScale);
    	// With a width of 810, this gives 810*0.7031*1.15 ≈ 655. Subtracting a 60 px bottom panel
    	// and adding 5 leaves about 600.
    	this.relativeWindowHeight = (relativeWindowWidth*0.7031f)*1.15f;
		this.relativeWindowHeight -= bottomPanelTexture.getRegionHeight()*uiScale;
		this.relativeWindowHeight += (5*uiScale);
		if (!this.usingWideRightPanel) {
			this.relativeWindowHeight -= cListView.getBoxFullHeight();
		}

   	    Log.i("TownActivity", "relativeWindowWidth=" + this.relativeWindowWidth
    		+ " relativeWindowHeight=" + this.relativeWindowHeight);

   	    float btnWidth,btnHeight;

   	    // Buttons are a fifth of the width and half that high. A width of 810 gives 162 x 81.
   	    float buttonMax = relativeWindowWidth*.2f;
   	    btnWidth = buttonMax;
   	    btnHeight = buttonMax*.5f;

   	    float topBtnSize = bottomPanelTexture.getRegionHeight()*uiScale*.8f;
   	    btnMenu.setSize(topBtnSize, topBtnSize);
   	    btnTime.setSize(topBtnSize*.5f, topBtnSize);
   	    btnNews.setSize(topBtnSize, topBtnSize);
   	    btnLevelUp.setSize(btnHeight, btnHeight);

   		btnBack.setSize((btnWidth)*buttonSizer, (btnHeight)*buttonSizer);
   		btnProceed.setSize((btnWidth), (btnHeight)*buttonSizer);
   	   	btnRooms.setSize((btnWidth)*buttonSizer, (btnHeight)*buttonSizer);
   	    btnJobs.setSize((btnWidth)*buttonSizer, (btnHeight)*buttonSizer);

   	    btnUp.setSize(btnHeight*.75f, btnHeight*.75f);
   	    btnDown.setSize(btnHeight*.75f, btnHeight*.75f);

   	    btnAlms.setSize((btnWidth*1.5f)*buttonSizer, (btnHeight*1.5f)*buttonSizer);
   	    btnBuy.setSize((btnWidth*1.5f)*buttonSizer, (btnHeight*1.5f)*buttonSizer);
   	    btnRepair.setSize((btnWidth*1.5f)*buttonSizer, (btnHeight*1.5f)*buttonSizer);

   	    //picture needs to be shrunk to fit in button space
   	    btnChest.setSize((btnWidth*.75f)*buttonSizer, (btnHeight*.75f)*buttonSizer);
   	    btnDLCChest.setSize((btnWidth*.75f)*buttonSizer, (btnHeight*.75f)*buttonSizer);
		btnDLCChestWords.setSize((btnWidth*.75f)*buttonSizer, (btnHeight*.75f)*buttonSizer);

		btnHouse.setSize((btnWidth)*buttonSizer, (btnHeight)*buttonSizer);

   	    btnFullScreen.setSize(btnFullScreen.getRegionWidth()*uiScale, btnFullScreen.getRegionHeight()*uiScale);

		// Positions are cast to int so buttons land on whole pixels.
		btnBackY = (int) ((this.bottomPanelTexture.getRegionHeight())*this.uiScale + (20*uiScale));
	    btnBackX = (int) ((this.leftPanelTexture.getRegionWidth())*uiScale);
		btnBack.setSize((btnBack.getRegionWidth()*1.5f)*uiScale*buttonSizer, (btnBack.getRegionHeight()*1.5f)*uiScale*buttonSizer);
   	    
		btnProceedY = (int) ((this.bottomPanelTexture.getRegionHeight())*this.uiScale + (20*uiScale));
		btnProceedX = (int) ((this.relativeWindowWidth*.45f) - ((this.leftPanelTexture.getRegionWidth())*uiScale));
		btnProceed.setSize((btnProceed.getRegionWidth()*1.75f)*uiScale*buttonSizer,
				(btnProceed.getRegionHeight()*1.5f)*uiScale*buttonSizer);

		btnRoomsY = (int) (((this.relativeWindowHeight+(bottomPanelTexture.getRegionHeight())*this.uiScale))
				- (btnRooms.getRegionHeight()+(20*uiScale)));
		btnRooms.setSize((btnRooms.getRegionWidth()*1.5f)*uiScale*buttonSizer, (btnRooms.getRegionHeight()*1.5f)*uiScale*buttonSizer);

	    // The jobs button shares the back button's row.
	    btnJobsY = btnBackY;
		btnJobsX = (int) ((((this.leftPanelTexture.getRegionWidth())*2)*uiScale));
		btnJobs.setSize((btnJobs.getRegionWidth()*1.5f)*uiScale*buttonSizer, (btnJobs.getRegionHeight()*1.5f)*uiScale*buttonSizer);

		btnAlmsY = (int) ((this.bottomPanelTexture.getRegionHeight())*this.uiScale + (20*uiScale));
		btnAlmsX = (int) (((this.relativeWindowWidth*.75f)+(this.leftPanelTexture.getRegionWidth())*uiScale) - ((20*uiScale)) - ((btnAlms.getRegionWidth()*1.5f))*uiScale);
		btnAlms.setSize((btnAlms.getRegionWidth()*1.5f)*uiScale*buttonSizer, (btnAlms.getRegionHeight()*1.5f)*uiScale*buttonSizer);

		btnHouse.setSize((btnHouse.getRegionWidth()*2f)*uiScale*buttonSizer, (btnHouse.getRegionHeight()*1.5f)*uiScale*buttonSizer);
		btnRepair.setSize((btnRepair.getRegionWidth()*1.5f)*uiScale*buttonSizer, (btnRepair.getRegionHeight()*1.5f)*uiScale*buttonSizer);
		btnChest.setSize((btnChest.getRegionWidth()*0.75f)*uiScale*buttonSizer, (btnChest.getRegionHeight()*0.75f)*uiScale*buttonSizer);
		btnDLCChest.setSize((btnDLCChest.getRegionWidth()*0.75f)*uiScale*buttonSizer, (btnDLCChest.getRegionHeight()*0.75f)*uiScale*buttonSizer);
		// Sized from btnDLCChest's region so the words sprite covers exactly the same box as the
		// chest.
		btnDLCChestWords.setSize(
				(btnDLCChest.getRegionWidth()*0.75f)*uiScale*buttonSizer,
				(btnDLCChest.getRegionHeight()*0.75f)*uiScale*buttonSizer);
		btnBuy.setSize((btnBuy.getRegionWidth())*uiScale*buttonSizer, (btnBuy.getRegionHeight())*uiScale*buttonSizer);
		btnTime.setSize((btnTime.getRegionWidth())*uiScale, (btnTime.getRegionHeight())*uiScale);
		btnNews.setSize((btnNews.getRegionWidth())*uiScale, (btnNews.getRegionHeight())*uiScale);
		btnLevelUp.setSize((btnLevelUp.getRegionWidth())*uiScale*.75f, (btnLevelUp.getRegionHeight())*uiScale*.75f);

		btnUpY = (int) ((this.bottomPanelTexture.getRegionHeight())*this.uiScale + (20*uiScale));
		btnUpX = (int) ((this.leftPanelTexture.getRegionWidth())*uiScale);
		btnUp.setSize((btnUp.getRegionWidth()*1.5f)*uiScale, (btnUp.getRegionHeight()*1.5f)*uiScale);

		btnDownX = (int) ((this.bottomPanelTexture.getRegionHeight())*this.uiScale + (20*uiScale));
		btnDownY = (int) ((this.leftPanelTexture.getRegionWidth())*uiScale);
		btnDown.setSize((btnDown.getRegionWidth()*1.5f)*uiScale, (btnDown.getRegionHeight()*1.5f)*uiScale);

   	    // A visible dialog is repositioned and shown again so it follows the new viewport.
   	    if (confirmDialog != null) {
   	    	confirmDialog.setViewportSize(this.relativeWindowWidth, this.myWindowHeight, leftPanelTexture.getRegionWidth()*uiScale,0);
   	    	if (confirmDialog.isVisible()) {
   	    		confirmDialog.rePosition();
   	    		confirmDialog.show();
   	    	}
   	    }
   	   
   	    // The building layout is rebuilt after the button sizes above are final, because it
   	    // depends on them.
   	    if (currentBuilding != null) {
   	   		this.setupBuilding(currentBuilding.action);
   	    }

   	    // Placed to the right of the back button and one box height above the bottom panel.
   	    if (npcListView != null) {
    		npcListView.setSize(npcListSize);
    		npcListView.updateCharacters();
    		npcListView.setPosition(leftPanelTexture.getRegionWidth()*uiScale + (btnBack.getRegionWidth()*1.33f)*uiScale, 
    				(bottomPanelTexture.getRegionHeight()+25)*uiScale + npcListView.getBoxHeight());
	    }
   	}
	

	/**
	 * Copies each player's and NPC's files into a "_temp" sibling folder and reloads swap textures
	 * where needed. It then replaces the save's thumbnails with the temp copy and deletes the temp
	 * folder. The copies must finish before the thumbnails are swapped, because the temp folder is
	 * removed last.
	 */
	public void cleanUpSavedGame() {
		Log.i("TownActivity", "cleanUpSavedGame()");
		Log.i("TownActivity", "CHECKING IF CHARACTERS/NPC'S HAVE BODY PART TEXTURES LOADED");
		Log.i("TownActivity", "AND CLEARING SAVED GAME FOLDER OF OLD IMAGES");
		GameLoader gameloader = ScreenManager.getInstance().getGameLoader();
		String currentSaveFolder = ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

		// The scale is refreshed before it is read, so every character is compared against the
		// current value.
		mySpriterRenderer.getDrawer().setImageScale();
		Float savedImageReductionScale = mySpriterRenderer.getDrawer().getImageScale();
		Log.i("TownActivity", "savedImageReductionScale=" + savedImageReductionScale);
    	for (int i = 0; i < characters.getPlayers().size(); i++) {
    	  	CharacterRenderer thisCharacter = (CharacterRenderer)characters.getPlayers().get(i);
    	  	gameloader.copyCharacterFiles(currentSaveFolder, thisCharacter, currentSaveFolder + "_temp");

    	  	Log.i("TownActivity", "Checking if body textures are loaded for " + thisCharacter.stats.getCharacterName());
    	  	if (!thisCharacter.animations.areSwapTexturesLoaded() || thisCharacter.savedImageReductionScale != savedImageReductionScale) {
    	  		// Passing true forces a reload when the character was saved at a different image
    	  		// scale.
    	  		thisCharacter.loadSwapTextures(thisCharacter.savedImageReductionScale != savedImageReductionScale);
    	  	}
    	}

    	for (int i = 0; i < library.getNPCs().getCharacters().size(); i++) {
        	CharacterRenderer thisCharacter = (CharacterRenderer)library.getNPCs().getCharacters().get(i);
        	gameloader.copyCharacterFiles(currentSaveFolder, thisCharacter, currentSaveFolder + "_temp");

        	Log.i("TownActivity", "Checking if body textures are loaded for " + thisCharacter.stats.getCharacterName());
        	if (!thisCharacter.animations.areSwapTexturesLoaded() || thisCharacter.savedImageReductionScale != savedImageReductionScale) {
        		thisCharacter.loadSwapTextures(thisCharacter.savedImageReductionScale != savedImageReductionScale);
        	}
    	}

    	gameloader.deleteFolder(currentSaveFolder + "\\thumbnails");
    	gameloader.copyFolder(currentSaveFolder + "_temp\\thumbnails", currentSaveFolder + "\\thumbnails");

		gameloader.deleteFolder(currentSaveFolder + "_temp");
	}



	/**
	 * Guarded by charactersLoaded so repeat calls do not add the same players to cListView again.
	 * charactersLoaded must be non-null before the first call.
	 */
	public void  loadCharacters() {
		if (charactersLoaded) {
			return;
		}
		
		Log.i("TownActivity", "loadCharacters()",true);

		for (int i =0; i<characters.getCharacters().size(); i++) {
			CharacterRenderer playerTemp = (CharacterRenderer) characters.getCharacters().get(i);

			// Only player-controlled characters appear in the party list.
			if (playerTemp.isPlayerControlled()) {
				Body body = playerTemp.animations.getBody();
				playerTemp.animations.setBody(body);
				playerTemp.setFlipped(true);
				playerTemp.animations.setCurrentAnimation("Idle", "", 0);
				if (cListView != null) {
					cListView.addCharacter(playerTemp);
				}
			}

		}
		charactersLoaded = true;
		// Cached once here, on the first successful load only.
		mainCharacterOwnsWeapon = characters.getMainPlayer().ownsAWeapon(true);
	}

	/**
	 * Adds only recruitable, non-player NPCs to the NPC list. The others are just logged. This
	 * method has no load-once guard.
	 */
	public void  loadNPCs() {
		Log.i("TownActivity", "loadNPCs: " + library.getNPCs().size(),true);
		Log.i("TownActivity", "loadNPCs (recruitable): " + library.getNPCs().getRecruitableCharacters().size(),true);
		for (int i = 0; i < library.getNPCs().getCharacters().size(); i++) {
			CharacterRenderer playerTemp = (CharacterRenderer) library.getNPCs().getCharacters().get(i);
			if (playerTemp.recruitable && !playerTemp.isPlayerControlled()) {
				Log.i("TownActivity", "Adding " + playerTemp.stats.getCharacterName() + " to NPC list view");
				Body body = playerTemp.animations.getBody();
				playerTemp.animations.setBody(body);
				playerTemp.setFlipped(true);
				playerTemp.animations.setCurrentAnimation("Idle", "", 0);
				playerTemp.retrievePortrait();
				playerTemp.retrieveFullBodyPortrait();
				if (npcListView != null) {
					npcListView.addCharacter(playerTemp);
				}
			}else {
				Log.i("TownActivity", playerTemp.stats.getCharacterName() + " recruitable=" + playerTemp.recruitable + " isPlayerControlled=" + playerTemp.isPlayerControlled());
			}
		}
	}
	
	/**
	 * The dialog checks below return false while their dialog has not been created yet.
	 */
	private Boolean newsDialogOpen() {
		if (newsDialog==null) {
			return false;
		}
		return newsDialog.isVisible();
	}
	
	private Boolean upgradeDialogOpen() {
		if (upDialog==null) {
			return false;
		}
		return upDialog.isVisible();
	}
	
	private Boolean buySellDialogOpen() {
		if (bsDialog==null) {
			return false;
		}
		return bsDialog.isVisible();
	}
	
	private Boolean negotiateDialogOpen() {
		if (negDialog==null) {
			return false;
		}
		return negDialog.isVisible();
	}

	private Boolean gateDialogOpen() {
		if (gateDialog==null) {
			return false;
		}
		return gateDialog.isVisible();
	}
	
	private Boolean repairDialogOpen() {
		if (rpDialog==null) {
			return false;
		}
		return rpDialog.isVisible();
	}




	/**
	 * Re-syncs itemType from the library entry for every player, merchant and stored item. An item
	 * with no library match keeps its current type, but questItem is always recomputed.
	 */
	private void updateInventoryQuestFlags() {
		Log.i("TownActivity", "updateInventoryQuestFlags()");

		for (int i =0; i<characters.getPlayers().size(); i++) {
			CharacterRenderer playerTemp = (CharacterRenderer) characters.getPlayers().get(i);
			for (InventoryItem item : playerTemp.getInventoryComplete()) {
				Item itemRef = library.getItemFromLibrary(item.getLibraryId());
				if (itemRef != null) {
					item.getPrimaryObject().itemType = itemRef.itemType;
				}
				item.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(item);
			}
		}

		CharacterRenderer merchant;
		merchant = library.getMerchant();
		if (merchant != null) {
			for (InventoryItem item : merchant.getInventory()) {
				Item itemRef = library.getItemFromLibrary(item.getLibraryId());
				if (itemRef != null) {
					item.getPrimaryObject().itemType = itemRef.itemType;
				}
				item.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(item);
			}
		}

		if (library.storedItems != null) {
			for (ObjectItem oItem : library.storedItems.getObjects()) {
				// Empty storage slots are skipped.
				if (oItem != null && oItem.item != null) {
					Item itemRef = library.getItemFromLibrary(oItem.item.getLibraryId());
					if (itemRef != null) {
						oItem.item.getPrimaryObject().itemType = itemRef.itemType;
					}
					oItem.item.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary()
							.checkIfQuestItem(oItem.item.getPrimaryObject());
				}
			}
		}
	}

    /**
     * Simple frame limiter. For fps 30 the target is 1000/30 = 33 ms, so if 10 ms have passed it
     * sleeps 23. A zero or negative fps does nothing and leaves start unchanged. Above 1000 fps
     * the integer target becomes 0 and it never sleeps.
     */
    public void sleep(int fps) {
        if(fps>0){
            diff = System.currentTimeMillis() - start;
            long targetDelay = 1000 / fps;
            if (diff < targetDelay) {
                try {
                    Thread.sleep((targetDelay - diff));
                } catch (InterruptedException e) {
                }
            }
            // start is reset even after an interrupted sleep, so the next frame measures from now.
            start = System.currentTimeMillis();
        }
    }
}
