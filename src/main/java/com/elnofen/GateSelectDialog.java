/*
 * Builds and drives a scene2d dialog that lists the game's worlds as rows in a vertical scroll
 * pane, with Cancel, Unlock, Download, Info and Enter buttons and a random-world checkbox. The
 * constructor and init first ask Steam, when it is running, which DLC is installed. Then setSize
 * rebuilds the Dialog and its sizes, setupGateListTable builds one row table per sorted world, and
 * drawButtons with getGateListTable lays out the rows and sets button states from the selection
 * held in the shared SelectedItem si. Button handlers act only by setting fields such as
 * needToClose, confirmMessage, downloadStage and waitingForGooglePay, which outside code reads
 * through the getters. A progress timer feeds a bar drawn under the selected row, and
 * refreshDisplay rebuilds the dialog whenever that state changes.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.codedisaster.steamworks.SteamApps;
import com.codedisaster.steamworks.SteamAuth;
import com.codedisaster.steamworks.SteamAuthTicket;
import com.codedisaster.steamworks.SteamID;
import com.codedisaster.steamworks.SteamResult;
import com.codedisaster.steamworks.SteamUser;
import com.codedisaster.steamworks.SteamUserCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class GateSelectDialog implements Disposable {
    private static final String TAG = "GateSelectDialog";
	/**
	 * Fetched from the library once, when the object is created; every widget in this class is
	 * built from it.
	 */
	private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
	private int frameSize;
	private int iconSize;
	private int smallIconSize;
	private int gap;
	private int smallGap;
	private int medGap;
	private int valueWidth;
	private int width;
	private int height;
	private float scale;
	private float viewScale;
	private int buttonSize;
	/**
	 * Set false by init and true only by markAsSetUp, so outside code can tell whether first-time
	 * setup has run since the last init.
	 */
	private Boolean wasSetUp = false;
	/**
	 * Set by selectCancel and selectEnter and read through needToCloseDialog; closeDialog and init
	 * clear it.
	 */
	private Boolean needToClose=false;
	private Dialog myDialog;
	private String title = "Select World:";
	private int scrollSliderSize;
	private String vScrollPaneStyle;
	private String hScrollPaneStyle;
	/**
	 * Measured in the same units as totalTime; getProgressPercent divides one by the other.
	 */
	private float progress=0.0f;
	private float totalTime=0.0f;
	/**
	 * While false, all three progress update methods return at once and getProgressPercent reports
	 * 0.
	 */
	public Boolean timerGoing=false;
	public Boolean displayProgress=false;
	public Boolean waitingForGooglePay=false;
	public Boolean visible=true;
	NinePatch patch;
	NinePatchDrawable background;
	/**
	 * gateTables and gateTableUIDs are parallel lists: index i of both describes the same world,
	 * and getGateListTable relies on this pairing to find the selected row. getRandomWorld reuses
	 * gateTableUIDs as scratch space, so after it runs the two lists no longer line up until
	 * setupGateListTable rebuilds both.
	 */
	ArrayList<Table> gateTables = new ArrayList<>();
	ArrayList<String> gateTableUIDs = new ArrayList<>();
	/**
	 * When false, getGateListTable rebuilds the sizes and rows before laying them out; init resets
	 * it.
	 */
	Boolean gateTableSetup = false;
	ScrollPane panelGates;
	Label titleLabel;
	Boolean purchaseManagerInstalled;
	/**
	 * randomWorld mirrors the checkbox. randomCBEnabled is computed in setupGateListTable, may be
	 * cleared by getGateListTable, and is applied to the checkbox in drawButtons.
	 */
	Boolean randomWorld=false;
	Boolean randomCBEnabled=false;
	/**
	 * Counts worlds that are unlocked, downloaded and not excluded by a quest; drawButtons uses it
	 * for the loot-bonus text.
	 */
	int numOpenWorlds=0;
	Label tooltipLabel;
    private static final int TOOPTIP_MAX_CHARS = 100;
    /**
     * Each time a message is produced, setupConfirm is reset to false alongside it.
     */
    String confirmMessage="";
	Boolean setupConfirm=false;
	/**
	 * Passed to every WorldListItem row, so the rows and this dialog share the selected id, the
	 * needRefresh flag and the scroll position through this one object.
	 */
	public SelectedItem si = new SelectedItem();
	/**
	 * The scroll pane's content. The same instance is reused across rebuilds and is emptied at the
	 * start of getGateListTable.
	 */
	Table innerTable= new Table();
	String tooltip_text="";
	float tooltipX;
	float tooltipY;
	private Library library;
	private Stage myStage;

	/**
	 * Releases the skin only when the library's UISKIN_LOAD flag is set.
	 */
	@Override
	public void dispose() {
		if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD)
            uiSkin.dispose();
    }

	/**
	 * Steps run in this order: Steam DLC probe, then setSize (which builds a new Dialog and calls
	 * setupButtons), a second setupButtons, setupGateListTable and drawButtons. The second
	 * setupButtons creates the scroll pane that the world rows are then built against.
	 */
	public GateSelectDialog(int width, int height, float viewScale) {
		library = ScreenManager.getInstance().getLibrary();
		try {
		    // Any exception from the Steam calls is caught and logged, so the dialog is still
		    // built when Steam fails.
		    if (ScreenManager.getInstance().getGame().steamInitialized()) {
                // The callbacks do nothing; the object exists only so that a SteamUser can be
                // constructed.
                SteamUserCallback userCallback = new SteamUserCallback()
                {
                    @Override
                    public void onValidateAuthTicket(SteamID steamID, SteamAuth.AuthSessionResponse authSessionResponse, SteamID ownerSteamID) {

                    }

                    @Override
                    public void onMicroTxnAuthorization(int appID, long orderID, boolean authorized) {

                    }

                    @Override
                    public void onEncryptedAppTicket(SteamResult result) {

                    }

                    @Override
                    public void onAuthSessionTicket(SteamAuthTicket authTicket, SteamResult result) {

                    }
                };
                SteamUser user = new SteamUser(userCallback);

                Log.i("GateSelectDialog()","Getting Steam User ID");
                // The Steam account id, as a decimal string, becomes the game's unique id.
                String eID = String.valueOf(user.getSteamID().getAccountID());
                if (!eID.equals(""))
                    ScreenManager.getInstance().getGame().setUniqueId( eID );
                Log.i("GateSelectDialog()","Steam User ID: "+eID);

                Log.i("GateSelectDialog()","creating SteamApps object");
                SteamApps apps = new SteamApps();

                // Each designator is mapped to a Steam app id. For a nonzero id that Steam reports
                // as installed, the pack is registered as owned and its assets are loaded if they
                // are not loaded yet. A successful load clears the pack's error message, and
                // librariesLoaded records the result of the load.
                String worlds = "E;B;D;F;C;G;H";
                String[] values = worlds.split(";");
                for (String v : values) {
                    int secondAppID = ScreenManager.getInstance().getGame().getExpansionPackSteamID(v);
                    Log.i("GateSelectDialog()", "checking DLC status for world " + v + " (" + secondAppID + ")");
                    if (secondAppID != 0) {
                        Boolean result = apps.isDlcInstalled(secondAppID);
                        Log.i("GateSelectDialog()", "   Loaded? " + result);
                        if (result) {
                            ScreenManager.getInstance().getGameSettings().addExpansionPack(v, true);
                            if (!library.isExpansionLoaded(v)) {
                                result = library.loadDLCAssets(v, true);
                                if (result)
                                    ScreenManager.getInstance().getGameSettings().getExpansionPack(v).errorMessage = "";
                                ScreenManager.getInstance().getGameSettings().getExpansionPack(v).librariesLoaded = result;
                            }
                        }
                    }
                }
            }
		} catch (Exception e) {
            Log.i("SteamLauncher()","error checking Steam settings: "+e.toString());
        }
		// setSize must run before setupButtons and setupGateListTable, because they read
		// buttonSize, scale and the scroll style that it sets.
		setSize(width, height, viewScale);
		setupButtons();
		setupGateListTable();
		drawButtons();
	}
	
	/**
	 * Does nothing before a scroll pane exists. Values outside 0..1 are clamped, so 1.3 scrolls to
	 * the bottom.
	 */
	public void setScrollbar(float scrollValue) {
		if (panelGates==null)
			return;
		panelGates.setScrollPercentY(MathUtils.clamp(scrollValue, 0, 1));
	}
	
	public float getScrollbar() {
		if (panelGates==null)
			return 0f;
		return panelGates.getScrollPercentY();
	}
	
	/**
	 * Clears the selection as well, so getSelection returns an empty string once a cancelled
	 * dialog closes.
	 */
	public void selectCancel() {
		tooltip_text = "";
		si.selectedId="";
    	needToClose=true;
	}
	
	/**
	 * Closing needs either a selected world or the random checkbox. Otherwise a buzzer plays and
	 * the dialog stays open.
	 */
	public void selectEnter() {
		if (si.selectedId.equals("") && !cbRandom.isChecked()) {
			library.playSound("buzzer");			
			return;
		}
		tooltip_text = "";
    	needToClose=true;
	}
	
	/**
	 * On Steam the Info button acts as selectUnlock instead. Otherwise, for a selected world with
	 * non-empty info text, it builds confirmMessage: name and purchase status, an ownership or
	 * price line for non-default worlds, then either the world info with base-game or upgrade
	 * notes, or the pack's error text with recovery advice.
	 */
	public void selectInfo() {
		library.playSound("click3");
		if (ScreenManager.getInstance().getGame().isUsingSteam()) {
			selectUnlock();
			return;
		}
		if (si.selectedId.equals(""))
			return;
		String message = library.getWorld(si.selectedId).infoString;
		if (!message.equals("")) {
			String name = library.getWorld(si.selectedId).name;
			if (library.getWorld(si.selectedId).isDefault) {
				if (ScreenManager.getInstance().getGameSettings().isRegistered())
					name += " (Purchased)";
			} else {
				if (ScreenManager.getInstance().getGameSettings().isExpansionPackRegistered(si.selectedId))
					name += " (Purchased)";
			}
			if (!library.getWorld(si.selectedId).isDefault) {
				if (ScreenManager.getInstance().getGameSettings().isExpansionPackRegistered(si.selectedId))
					name += "XXX(You own this expansion pack and can freely download any updates when available)";
				else
					name += "XXX(Purchase this expansion pack for "+library.getExpansionPrice(si.selectedId)+" to unlock all of the features below)";
			}
			name += " XXX XXX";
			// An empty error message selects the normal info path; any other text replaces the
			// world info with that error.
			if (ScreenManager.getInstance().getGameSettings().expansionPackErrorMessage(si.selectedId).equals("")) {
				message = name + message;
				Boolean loaded = library.isExpansionLoaded(si.selectedId);
				if (!ScreenManager.getInstance().getGameSettings().isRegistered()) {
					if (!library.getWorld(si.selectedId).isDefault)
						message += "XXX XXXYou must first unlock the base game before you can unlock this expansion pack.";
				} else {
					if (loaded && library.isExpansionUpgradeAvailable(si.selectedId)) {
						// True when the game build is too old for the pending upgrade; this
						// chooses between the "update the game first" text and the "tap DOWNLOAD"
						// text.
						Boolean updateNeeded = !library.isGameUpToDateForExpansionUpgrade(si.selectedId);
						String newBuild = library.getGameUpgradeMinBuildText(si.selectedId);
						int worldBuild = library.getWorld(si.selectedId).build;
						if (updateNeeded)
							message += "XXX XXXThere is a free upgrade available for this expansion pack. However, you must first update the main game to version " + newBuild + " before you can download it.";
						else
							message += "XXX XXXThere is a free upgrade available for this expansion pack. Tap the DOWNLOAD button to update it.";
					}
				}
			} else {
				message = name+ScreenManager.getInstance().getGameSettings().expansionPackErrorMessage(si.selectedId);
				message += "XXX XXX";
				message += "Try restarting the game. If that fails, try downloading the expansion pack again. ";
				message += "If both of those fail, check the web site FAQ at: ";
				message += "XXX XXX";
				message += "www.support-site.example";
			}
			confirmMessage = message;
			setupConfirm=false;			
		}
	}
	/**
	 * Clears base-game registration and all expansion packs. It is reachable only through
	 * btnReset, which drawButtons keeps disabled and hidden.
	 */
	public void resetLicenses() {
		ScreenManager.getInstance().getGameSettings().setIsRegistered(false);
		ScreenManager.getInstance().getGameSettings().clearExpansionPacks();
	}
	
	/**
	 * Raises progress to percent of totalTime but never lowers it. Example: totalTime 10 and
	 * progress 3; percent 0.5 gives 5, while a later percent of 0.2 leaves it at 5.
	 */
	public void updateProgressMinimum(float percent) {
		// if percent is greater than displayed progress, set it to be the actual progress
		// can NEVER get over 100%
		if (!timerGoing)
			return;
		percent = MathUtils.clamp(percent, 0.0f, 1.0f);
		Log.i(TAG,"updateProgress("+(100.0f*percent)+"%)");
		if (progress < percent*totalTime)
			progress = percent*totalTime;
		if (progress>=totalTime)
			progress = totalTime;		
	}
	/**
	 * Adds amount and caps the result at totalTime. Example: totalTime 10, progress 9, amount 3
	 * gives 12, which is capped to 10.
	 */
	public void updateProgress(float amount) {
		if (!timerGoing)
			return;
		Log.i(TAG,"updateProgress("+amount+", progress="+progress+")");
		if (progress < totalTime)
			progress+=amount;
		if (progress>=totalTime)
			progress = totalTime;
	}

	/**
	 * Example: progress 4 of totalTime 10 gives 0.4. Once stopProgress has run this returns 0, so
	 * a bar that is still displayed is drawn at zero width.
	 */
	public float getProgressPercent() {
		if (!timerGoing)
			return 0f;
		return MathUtils.clamp(progress / totalTime, 0.0f, 1.0f);
	}
	
	/**
	 * Starts the timer and shows the bar in one step. stopProgress leaves displayProgress set, so
	 * the bar stays on screen until hideProgress runs.
	 */
	public void startProgress(float totalTime) {
		displayProgress = timerGoing = true;
		progress = 0.0f;
		this.totalTime = totalTime;
	}
	public void stopProgress() {
		timerGoing = false;
	}
	public void hideProgress() {
		displayProgress = false;
	}
	
	/**
	 * Needs a selection and a non-empty SKU. On Android it raises waitingForGooglePay and then
	 * purchases. Other platforms purchase only when using Steam; otherwise the user is pointed to
	 * code entry and no purchase starts.
	 */
	public void selectUnlock() {
		if (si.selectedId.equals(""))
			return;
		library.playSound("click3");
		Log.i(TAG,"selectUnlock("+si.selectedId+")");
		String sku = library.getWorldSKU(si.selectedId);
		if (!sku.equals("")) {
			if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.ANDROID) {
				waitingForGooglePay = true;
			} else {
				if (!ScreenManager.getInstance().getGame().isUsingSteam()) {
					confirmMessage = "You cannot unlock the straight PC version this way. Go into SETTINGS,\nthen PURCHASES and use the ENTER CODE button.";
					setupConfirm=false;
					return;
				}
			}
			ScreenManager.getInstance().getGame().makeAPurchase(sku);
		} else {
			confirmMessage = "Cannot locate the SKU for that product. Please try again later.";
			setupConfirm=false;
		}
	}
	
	/**
	 * This class sets only NOTHING (in init) and START (in selectDownload). getGateListTable
	 * treats every stage other than NOTHING and DONE as a download in progress and locks the
	 * buttons.
	 */
	public enum downloadStages {
		NOTHING,START,DELETE_EXISTING_ZIP,DOWNLOAD,WAIT_FOR_DOWNLOAD_FINISH,UNZIP,LOAD,SAVE_SETTINGS,DONE
	}
	public downloadStages downloadStage = downloadStages.NOTHING;
	public String downloadingDesig = "";
	
	/**
	 * Only moves the stage to START. The button lockout takes effect on the next getGateListTable
	 * pass.
	 */
	public void selectDownload() {
		if (si.selectedId.equals(""))
			return;
		library.playSound("click3");
		downloadStage = downloadStages.START;
	}

	/**
	 * Resets the dialog for reuse: clears the flags and the download stage, repeats the Steam DLC
	 * probe, then rebuilds the Dialog (setSize calls setupButtons), the rows and the layout. It
	 * does not call setupButtons a second time the way the constructor does.
	 */
	public void init(int width, int height, float viewScale) {	
		visible = true;
		wasSetUp = false;
		needToClose = false;
		gateTableSetup = false;
		downloadStage = downloadStages.NOTHING;
		title = "Select World:";
		progress=0.0f;
		totalTime=0.0f;
		timerGoing=false;
		displayProgress=false;
		waitingForGooglePay=false;
		setupConfirm=false;

		try {
		    if (ScreenManager.getInstance().getGame().steamInitialized()) {
                SteamUserCallback userCallback = new SteamUserCallback()
                {
                    @Override
                    public void onValidateAuthTicket(SteamID steamID, SteamAuth.AuthSessionResponse authSessionResponse, SteamID ownerSteamID) {

                    }

                    @Override
                    public void onMicroTxnAuthorization(int appID, long orderID, boolean authorized) {

                    }

                    @Override
                    public void onEncryptedAppTicket(SteamResult result) {

                    }

                    @Override
                    public void onAuthSessionTicket(SteamAuthTicket authTicket, SteamResult result) {

                    }
                };
                SteamUser user = new SteamUser(userCallback);

                Log.i("GateSelectDialog()", "Getting Steam User ID");
                String eID = String.valueOf(user.getSteamID().getAccountID());
                if (!eID.equals(""))
                    ScreenManager.getInstance().getGame().setUniqueId(eID);
                Log.i("GateSelectDialog()", "Steam User ID: " + eID);

                Log.i("GateSelectDialog()", "creating SteamApps object");
                SteamApps apps = new SteamApps();

                String worlds = "E;B;D;F;C;G;H";
                String[] values = worlds.split(";");
                for (String v : values) {
                    int secondAppID = ScreenManager.getInstance().getGame().getExpansionPackSteamID(v);
                    Log.i("GateSelectDialog()", "checking DLC status for world " + v + " (" + secondAppID + ")");
                    if (secondAppID != 0) {
                        Boolean result = apps.isDlcInstalled(secondAppID);
                        Log.i("GateSelectDialog()", "   Loaded? " + result);
                        if (result) {
                            ScreenManager.getInstance().getGameSettings().addExpansionPack(v, true);
                            if (!library.isExpansionLoaded(v)) {
                                result = library.loadDLCAssets(v, true);
                                if (result)
                                    ScreenManager.getInstance().getGameSettings().getExpansionPack(v).errorMessage = "";
                                ScreenManager.getInstance().getGameSettings().getExpansionPack(v).librariesLoaded = result;
                            }
                        }
                    }
                }
            }
		} catch (Exception e) {
            Log.i("SteamLauncher()","error checking Steam settings: "+e.toString());
        }

		setSize(width, height, viewScale);
		setupGateListTable();
		refreshDisplay();
	}
	
	public Boolean isVisible() {		
		return visible;
	}
	
	/**
	 * Clears both flags, so needToCloseDialog and isVisible both report false afterwards.
	 */
	public void closeDialog() {
		needToClose = visible = false;
	}
	
	/**
	 * Field initializers run before the constructor body, so these widgets exist by the time the
	 * constructor calls setupButtons.
	 */
	TextureRegion progressTx = ScreenManager.getInstance().getLibrary().getUITR("stamina_bar");
	final ImageButton btnCancel = new ImageButton(uiSkin,"cancel-button");
	final ImageTextButton btnEnter = new ImageTextButton("Enter Gate",uiSkin,"enter-gate");
	final ImageTextButton btnUnlock = new ImageTextButton(" Unlock",uiSkin,"unlock");
	final ImageTextButton btnInfo = new ImageTextButton(" Info",uiSkin,"info");
	final ImageTextButton btnDownload = new ImageTextButton("Download",uiSkin,"download");
	final ImageButton btnReset = new ImageButton(uiSkin,"log");
	final CheckBox cbRandom = new CheckBox(" Travel to random world", uiSkin, "small-black-italic");
	/**
	 * setupButtons runs from the constructor and from every setSize, so this guard attaches each
	 * listener only once; without it, one click would run its handler once per setup pass.
	 */
	private boolean buttonListenersAdded = false;
	/**
	 * Re-applies the sizes from buttonSize and scale on every call. Enter and Info start disabled
	 * until getGateListTable enables them for a selection. Each call wraps innerTable in a new
	 * ScrollPane using the current vertical style and unchecks the random box.
	 */
	public void setupButtons() {	
		Log.i(TAG,"setupButtons()");
		final boolean addListeners = !buttonListenersAdded;
		buttonListenersAdded = true;
		if (addListeners) btnReset.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				if (!btnReset.isDisabled())
					resetLicenses();
			}
		});
		if (addListeners) btnCancel.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				if (!btnCancel.isDisabled())
					selectCancel();					
			}
		});

		if (addListeners) btnEnter.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				if (!btnEnter.isDisabled())
					selectEnter();
			}
		});
		// Example: viewScale 1 gives buttonSize 100, so the Enter icon is 80 by 80 and the label
		// scale is 1.25 × 1.25 = 1.5625.
		btnEnter.getImageCell().height(buttonSize*0.8f);
		btnEnter.getImageCell().width(buttonSize*0.8f);
		btnEnter.getLabel().setFontScale(scale*1.25f);
		btnEnter.setDisabled(true);

		if (addListeners) btnInfo.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				if (!btnInfo.isDisabled())
					selectInfo();
			}
		});		
		btnInfo.getImageCell().height(buttonSize*0.65f);
		btnInfo.getImageCell().width(buttonSize*0.65f);
		btnInfo.getLabel().setFontScale(scale*1.25f);
		btnInfo.setDisabled(true);

		if (addListeners) btnUnlock.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				if (!btnUnlock.isDisabled())
					selectUnlock();
			}
		});	
		btnUnlock.getImageCell().height(buttonSize*0.65f);
		btnUnlock.getImageCell().width(buttonSize*0.65f);
		btnUnlock.getLabel().setFontScale(scale*1.25f);
		btnUnlock.setDisabled(false);

		if (addListeners) btnDownload.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				if (!btnDownload.isDisabled())
					selectDownload();
			}
		});	
		btnDownload.getImageCell().height(buttonSize*0.65f);
		btnDownload.getImageCell().width(buttonSize*0.65f);
		btnDownload.getLabel().setFontScale(scale*1.25f);
		btnDownload.setDisabled(false);
	
		// Replaces any earlier pane. Rows built afterwards in setupGateListTable receive this
		// pane, so setupGateListTable has to follow setupButtons.
		panelGates = new ScrollPane(innerTable, uiSkin, vScrollPaneStyle);
		panelGates.setFadeScrollBars(false);
		panelGates.setVariableSizeKnobs(false);
		panelGates.setScrollingDisabled(true,false);
		cbRandom.setChecked(false);
		randomWorld = false;
		// Keeps randomWorld in step with the box and redraws, because a checked box lets Enter
		// work with no world selected.
		if (addListeners) cbRandom.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {	
				library.playSound("click3");
				randomWorld = cbRandom.isChecked();
				refreshDisplay();
			}
		});	
	}
	
	/**
	 * Discards the old Dialog and builds a new one whose preferred size reads the width and height
	 * fields at layout time. The small scroll styles are used on desktop when the screen is at
	 * most 2200 pixels wide, and on other platforms when viewScale is below 0.75.
	 */
	public void setSize(int width, int height, float viewScale) {
		this.height = height;
		this.width = width;
		this.scale = viewScale * 1.25f;
		this.viewScale = viewScale;
		this.myDialog = null;
		myDialog = new Dialog("",uiSkin,"dialog") {
        	@Override
        	public float getPrefWidth() {
        		return GateSelectDialog.this.width;
        	}
        
        	@Override
        	public float getPrefHeight() {
        		return GateSelectDialog.this.height;
        	}
		};
		scrollSliderSize = 45;
		vScrollPaneStyle = "vertical-fancy-large";
		hScrollPaneStyle = "horizontal-fancy-large";
        Log.i(TAG,"GateSelectDialog(): scale="+viewScale);
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
		    if (Gdx.app.getGraphics().getWidth()<=2200) {
                scrollSliderSize = 22;
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            if (viewScale<0.75f) {
                scrollSliderSize = 22;
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }
        // Casting truncates. Example: viewScale 0.8 gives gap 4, buttonSize 80, medGap 8,
        // frameSize 59, iconSize 51, smallIconSize 38 and scale 1.0.
        gap = (int) (5 * viewScale);
		buttonSize = (int) (100 * viewScale);
		valueWidth = buttonSize;
		smallGap = gap;
		medGap = (int) (10 * viewScale);
		frameSize = (int) (74 * viewScale);
		iconSize = (int) (64 * viewScale);
		smallIconSize = (int) (48 * viewScale);
		// Comes after the sizes and scroll style are set, because setupButtons reads both.
		setupButtons();
		myDialog.setHeight(this.height);
		myDialog.setWidth(this.width);
	}

	/**
	 * The random box starts enabled only when the base game is registered. An active quest that
	 * must be completed at once limits the worlds to its limitWorlds string, or to its special-map
	 * spawn world when both special-map fields are non-empty.
	 */
	public void setupGateListTable() {
		World world;
		Log.i(TAG,"setupGateListTable()");
		purchaseManagerInstalled = ScreenManager.getInstance().getGame().purchaseManagerInstalled();
		randomCBEnabled = ScreenManager.getInstance().getGameSettings().isRegistered();
		String worldLimit;
		QuestItem quest = ScreenManager.getInstance().getLibrary().getActiveQuest();
		if (quest!=null) {
			Log.i(TAG, "activeQuest=" + quest.getQuest().name+" immediate="+quest.getQuest().mustBeCompletedImmediately());
			if (quest.getQuest().mustBeCompletedImmediately()) {
				worldLimit = quest.getQuest().limitWorlds;
				if (!quest.getQuest().specialMap.equals("") && !quest.getQuest().specialMapSpawnWorld.equals(""))
					worldLimit = quest.getQuest().specialMapSpawnWorld;
				Log.i(TAG,"  worldLimit due to quest: "+worldLimit);
			} else
				worldLimit="";
		} else
			worldLimit="";
		gateTables.clear();
		gateTableUIDs.clear();
		numOpenWorlds = 0;
		Log.i(TAG,"num worlds="+library.getWorlds().size);
        ArrayList<World> worlds = library.getWorldsSorted();
		for (Object value : worlds) {
			world = (World) value;
			String errorMsg = ScreenManager.getInstance().getGameSettings().expansionPackErrorMessage(world.designator);
			String price = library.getExpansionPrice(world.designator);
			Boolean unlocked = library.isExpansionUnlocked(world.designator);
			Boolean downloaded = library.isExpansionDownloaded(world.designator);
			Boolean loaded = library.isExpansionLoaded(world.designator) && errorMsg.equals("");
			Boolean enabled = world.enabled && !price.equals("");
			Boolean disabledForQuest=false;
			// Case-insensitive substring test: a limit of "bd" keeps worlds B and D and disables
			// every other world. Any excluded world also disables the random box.
			if (!worldLimit.equals("") && !worldLimit.toUpperCase().contains(world.designator.toUpperCase())) {
				enabled = false;
				disabledForQuest = true;
				randomCBEnabled = false;
			}
			Boolean upgradeAvailable = library.isExpansionUpgradeAvailable(world.designator);
			// Holds true when the game is not up to date for the upgrade, the opposite of the
			// library call's result.
			Boolean versionUpToDate = !library.isGameUpToDateForExpansionUpgrade(world.designator);
			String newBuild = library.getGameUpgradeMinBuildText(world.designator);
			int worldBuild = world.build;
			if (unlocked && downloaded && !disabledForQuest)
				numOpenWorlds++;
			Log.i(TAG,"world="+world.name+" ("+world.designator+") unlocked="+unlocked+" price="+price+" downloaded="+downloaded+" librariesLoaded="+loaded+" enabled="+enabled+" path="+world.path+" build="+world.build+" notAvailableForQuest="+disabledForQuest+" error="+errorMsg);
			WorldListItem worldPage = new WorldListItem(world,library,scale,uiSkin,si,true, panelGates);
			Table stats = new Table();
			// Example: width 1200, scale 1.25, buttonSize 100 and slider 45 give a row width of
			// 1200 − 12.5 − 200 − 45 = 942.5, truncated to 942, and a row height of 250.
			stats = worldPage.addWorldRow(stats, (int)(width-scale*10-2*buttonSize-scrollSliderSize), (int)(2.5f*buttonSize),
					world.isDefault, world.enabled, unlocked, price, downloaded, upgradeAvailable,versionUpToDate,newBuild, loaded, worldBuild, disabledForQuest);
	        gateTables.add(stats);
			gateTableUIDs.add(world.designator);
		}
		// With one open world or none, a random pick has no alternative, so the box is disabled.
		if (numOpenWorlds<=1)
			randomCBEnabled = false;
		gateTableSetup = true;
	}
	
	public Boolean wasSetUp() {
		return wasSetUp;
	}
	public void markAsSetUp() {
		wasSetUp = true;
	}
	public Boolean needToCloseDialog() {
		return needToClose;
	}
	
	public String getSelection() {
		if (si==null)
			return "";
		return si.selectedId;
	}
	
	/**
	 * Picks uniformly among worlds that are unlocked, downloaded, enabled and priced; quest limits
	 * are not applied here. MathUtils.random(n) is inclusive of n, so the index falls in
	 * 0..size−1. At least one qualifying world is needed for the draw to have a range.
	 */
	public String getRandomWorld() {
		gateTableUIDs.clear();
		Log.i(TAG,"getRandomWorld(): num worlds="+library.getWorlds().size);
        ArrayList<World> worlds = library.getWorldsSorted();
        for (Object value : worlds) {
            World world = (World) value;
            String errorMsg = ScreenManager.getInstance().getGameSettings().expansionPackErrorMessage(world.designator);
            String price = library.getExpansionPrice(world.designator);
            Boolean unlocked = library.isExpansionUnlocked(world.designator);
            Boolean downloaded = library.isExpansionDownloaded(world.designator);
            Boolean loaded = library.isExpansionLoaded(world.designator) && errorMsg.equals("");
            Boolean enabled = world.enabled && !price.equals("");
            Boolean upgradeAvailable = library.isExpansionUpgradeAvailable(world.designator);
            Boolean versionUpToDate = !library.isGameUpToDateForExpansionUpgrade(world.designator);
            String newBuild = library.getGameUpgradeMinBuildText(world.designator);
            int worldBuild = world.build;
            Log.i(TAG,"   world "+world.designator+" - unlocked="+unlocked+" downloaded="+downloaded+" enabled="+enabled);
            if (unlocked && downloaded && enabled) {
                gateTableUIDs.add(world.designator);
            }
        }
		int random = MathUtils.random(gateTableUIDs.size()-1);
		return gateTableUIDs.get(random);		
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
	public void clearTooltip() {
		tooltip_text = "";
	}
	
	/**
	 * Clears every actor from the stage first, so the dialog is the only thing shown, and
	 * remembers the stage.
	 */
	public void show(Stage stage) {
		myStage = stage;
		visible = true;
		stage.clear();
		myDialog.show(stage);
	}
	
	/**
	 * Centers the dialog, shows it and then rebuilds its contents; unlike show, it does not store
	 * the stage.
	 */
	public void showAndCenter(Stage stage) {
		myDialog.center();
		visible = true;
		stage.clear();
		myDialog.show(stage);
		refreshDisplay();
	}
	
	/**
	 * Suitable for polling every frame: it rebuilds only after a row or markAsNeedsRefresh has set
	 * si.needRefresh.
	 */
	public void update() {
		if (si.needRefresh)
			refreshDisplay();
	}
	public Boolean needsRefresh() {
		return si.needRefresh;
	}
	public void markAsNeedsRefresh() {
		si.needRefresh=true;
	}

	/**
	 * Empties the title, button and content tables and sets the title height to 0, so no title row
	 * appears. drawButtons then rebuilds all of it from current state, and the shared refresh flag
	 * is cleared.
	 */
	public void refreshDisplay() {
		Log.i(TAG,"GateSelectDisalog: refreshDisplay()");
		myDialog.getTitleTable().clearChildren();
		myDialog.getTitleTable().clear();
		myDialog.getTitleTable().setHeight(0);
		myDialog.getButtonTable().clearChildren();
		myDialog.getButtonTable().clear();
		myDialog.getContentTable().clearChildren();
		myDialog.getContentTable().clear();			
		drawButtons();		
		si.needRefresh=false;
	}
	
	private void clearHeader() {
		myDialog.getTitleTable().clearChildren();
		myDialog.getButtonTable().clearChildren();
	}
	private void clearInfo() {
		myDialog.getContentTable().clearChildren();
	}

	/**
	 * Unlock and Download start hidden and the random box disabled; drawButtons re-enables the box
	 * from randomCBEnabled afterwards. Until a selected row decides otherwise, Enter is usable
	 * only with random checked. Only the row whose designator matches the selection gets the
	 * highlight, the optional progress bar and the per-world button logic.
	 */
	public Table getGateListTable(Boolean debug, int windowWidth, int windowHeight) {
		Log.i(TAG,"getGateListTable()");
		if (!gateTableSetup) {
			setSize(width, height, viewScale);
			setupGateListTable();
		}
		btnUnlock.setVisible(false);
		btnDownload.setVisible(false);
		cbRandom.setDisabled(true);
		btnEnter.setDisabled(!cbRandom.isChecked());
		si.needRefresh=false;
		Table table = new Table();
		if (debug)
			table.debug();
		table.pad(smallGap, smallGap, smallGap, smallGap);
		innerTable.clearChildren();		
		int ctr=0;
		for (Table stats : gateTables ) {
			Stack stack = new Stack(); 
	        stack.add(stats);
			if (si.selectedId.equals(gateTableUIDs.get(ctr))) {
				// The highlight texture name is the color-blind highlighter prefix plus "_light",
				// with 6-pixel nine-patch borders.
				patch = new NinePatch(library.getUITR(library.getColorBlindHighlighter()+"_light"),6,6,6,6);
				background = new NinePatchDrawable(patch);
	        	stack.add(new Image(background));
				if (displayProgress) {
					Image progressBar = new Image(progressTx);
		        	Table barTable = new Table();
		        	barTable.row();
		        	// A spacer row pushes the bar to the bottom of the row. After a 6-pixel inset
		        	// the bar takes the filled share and a spacer takes the rest; at width 942 and
		        	// 25% that is 232.5 and 697.5.
		        	barTable.add().height(stats.getHeight()-progressTx.getRegionHeight()-12);
		        	barTable.row();
		        	barTable.add().width(6);
		        	barTable.add(progressBar).width((stats.getWidth()-12)*getProgressPercent());
		        	barTable.add().width((stats.getWidth()-12) * (1-getProgressPercent()));
		        	stack.add(barTable);
				}
				btnInfo.setDisabled(false);
				if (downloadStage!=downloadStages.NOTHING && downloadStage!=downloadStages.DONE) {
					btnInfo.setDisabled(true);
				}
				if (library.getWorld(si.selectedId).isDefault) {
					// Finds the highest level among players whose current activity is GATE. For a
					// default world, Enter is disabled when that level is above 4, the world is
					// not loaded and random is unchecked; so a level 5 player cannot enter an
					// unloaded world, but a level 4 player can.
					int highestLevel=0;
					for (int i=0; i<ScreenManager.getInstance().getCharacterList().getPlayers().size(); i++) {
						CharacterRenderer cr = ScreenManager.getInstance().getCharacterList().getPlayers().get(i);
						if (cr.stats.getCurrentActivity()==CharacterStats.activities.GATE) {
							if (cr.stats.level>highestLevel)
								highestLevel = cr.stats.level;
						}
					}
					btnEnter.setDisabled(highestLevel>4 && !library.isExpansionLoaded(si.selectedId) && !cbRandom.isChecked());
					// Before the base game is registered only Unlock is offered. numOpenWorlds is
					// forced to 1, which drops the loot-bonus text.
					if (!ScreenManager.getInstance().getGameSettings().isRegistered()) {
						btnUnlock.setVisible(true);
						btnUnlock.setDisabled(false);
						btnDownload.setVisible(false);
						numOpenWorlds = 1;
					} else {
						// Owned but missing or not loaded, so Download replaces Unlock.
						if (!library.isExpansionDownloaded(si.selectedId) || !library.isExpansionLoaded(si.selectedId)) {
							btnUnlock.setVisible(false);
							btnUnlock.setDisabled(true);
							btnDownload.setVisible(true);
							btnDownload.setDisabled(false);
						} else {
							// An upgrade exists and the game is new enough to take it, so Download
							// is offered for the upgrade.
							if (library.isExpansionUpgradeAvailable(si.selectedId) && library.isGameUpToDateForExpansionUpgrade(si.selectedId)) {
								btnUnlock.setVisible(false);
								btnUnlock.setDisabled(true);
								btnDownload.setVisible(true);
								btnDownload.setDisabled(false);
								btnEnter.setDisabled(!library.isExpansionLoaded(si.selectedId) && !cbRandom.isChecked());
							}
						}
					}
				} else {
					// An expansion can be unlocked only after the base game is registered;
					// otherwise Unlock is shown but disabled.
					if (!library.isExpansionUnlocked(si.selectedId)) {
						if (ScreenManager.getInstance().getGameSettings().isRegistered()) {
							btnUnlock.setVisible(true);
							btnUnlock.setDisabled(false);
							btnDownload.setVisible(false);
						} else {
							btnUnlock.setVisible(true);
							btnUnlock.setDisabled(true);
							btnDownload.setVisible(false);
							numOpenWorlds = 1;
						}
					} else {
						if (!library.isExpansionDownloaded(si.selectedId) || !library.isExpansionLoaded(si.selectedId)) {
							btnUnlock.setVisible(false);
							btnUnlock.setDisabled(true);
							btnDownload.setVisible(true);
							btnDownload.setDisabled(false);
						} else {
							if (library.isExpansionUpgradeAvailable(si.selectedId) && library.isGameUpToDateForExpansionUpgrade(si.selectedId)) {
								btnUnlock.setVisible(false);
								btnUnlock.setDisabled(true);
								btnDownload.setVisible(true);
								btnDownload.setDisabled(false);
								btnEnter.setDisabled(!library.isExpansionLoaded(si.selectedId) && !cbRandom.isChecked());
							} else {
								btnEnter.setDisabled(!library.isExpansionLoaded(si.selectedId) && !cbRandom.isChecked());
							}
						}						
					}
				}
				// A download in progress overrides everything above and locks every control,
				// including the random box.
				if (downloadStage!=downloadStages.NOTHING && downloadStage!=downloadStages.DONE) {
					btnEnter.setDisabled(true);
					cbRandom.setDisabled(true);
					btnInfo.setDisabled(true);
					btnDownload.setDisabled(true);
					randomCBEnabled = false;
				}
				// Under Steam, Unlock and Download are never shown; Info then acts as Unlock.
				if (ScreenManager.getInstance().getGame().isUsingSteam()) {
					btnUnlock.setVisible(false);
					btnDownload.setVisible(false);
					btnDownload.setDisabled(true);
				}
			}
			innerTable.row();
			innerTable.add(stack);
			ctr++;
		}
		innerTable.top();
		panelGates.layout();
		// Records the pane's scroll position into si on every event and returns false so the event
		// keeps propagating.
		panelGates.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				si.scrollY = panelGates.getScrollY();
				si.scrollX = panelGates.getScrollX();
				return false;
			}
		});
		// With no world rows, a centered placeholder label fills the list.
		if (gateTables.size()==0) {
			innerTable.row();
			Label noGates = new Label("No Available Gates", uiSkin, "simple-italic-small");
			noGates.setFontScale(scale * 1.5f);
			innerTable.add(noGates).left();					        	
        	innerTable.center();
		}
		// Example: windowHeight 535 with gap 5 gives a list height of 520.
		int tableHeight = windowHeight-3*gap;
		table.row().top();
		Table paddingTable = new Table();
		paddingTable.pad(smallGap, smallGap, smallGap, smallGap);
		paddingTable.add(panelGates).width(windowWidth-gap*2).height(tableHeight).top();
		table.add(paddingTable);
		return table;
	}

	/**
	 * Lays out the content row (spacer, world list, gap, column with Cancel and the hidden Reset,
	 * spacer), then the bottom bar and the checkbox. getGateListTable must run before the bottom
	 * bar, since the visibility it sets chooses what fills the Unlock/Download slot.
	 */
	private void drawButtons() {
        Log.i(TAG,"drawButtons()");

		tooltipLabel = new Label(tooltip_text, uiSkin, "simple-italic-small");

		myDialog.getContentTable().setWidth(width);
		// Example: width 1200, height 800, viewScale 1 give a list width of 1000 and a list height
		// of 800 − 15 − 250 = 535.
		int windowWidth = (int)(((float)width)-buttonSize*2.f);
		int buttonHeight = (int)(((float)height)-3*gap-buttonSize*2.5f);		
		Table buttonBar1 = new Table();		
		buttonBar1.row();
		buttonBar1.add(btnCancel).width(buttonSize).height(buttonSize);
		buttonBar1.row();
		buttonBar1.add().height(gap);		
		buttonBar1.row();
		btnReset.setDisabled(true);
		btnReset.setVisible(false);
		buttonBar1.add(btnReset).width(buttonSize).height(buttonSize);		
		Table contentBar = getGateListTable(false, windowWidth, buttonHeight);
	    myDialog.getContentTable().row();
	    myDialog.getContentTable().add().width(buttonSize);
	    myDialog.getContentTable().add(contentBar).center();
	    myDialog.getContentTable().add().width(gap);
	    myDialog.getContentTable().add(buttonBar1).top();
	    myDialog.getContentTable().add().width(buttonSize);		
		Table buttonBar2 = new Table();		
		buttonBar2.add().height(buttonSize*0.5f).width(buttonSize);
		// Unlock has priority, then Download; otherwise an empty cell of the same size keeps Info
		// and Enter in place.
		if (btnUnlock.isVisible())	
			buttonBar2.add(btnUnlock).width(buttonSize*3.5f).height(buttonSize);
		else
			if (btnDownload.isVisible())
				buttonBar2.add(btnDownload).width(buttonSize*3.5f).height(buttonSize);
			else
				buttonBar2.add().width(buttonSize*3.5f).height(buttonSize);				
		buttonBar2.add().width(buttonSize*0.5f);
		buttonBar2.add(btnInfo).width(buttonSize*2.5f).height(buttonSize);
		buttonBar2.add().width(buttonSize*0.5f);
		buttonBar2.add(btnEnter).width(buttonSize*4).height(buttonSize);
		buttonBar2.add().width(buttonSize);
		myDialog.getButtonTable().add(buttonBar2);
		myDialog.getButtonTable().row();
		cbRandom.setDisabled(!randomCBEnabled);
		String suffix;
		// The bonus is 2% for each open world beyond the first; four open worlds give 6%.
		if (numOpenWorlds>1)
			suffix = " Travel to random world ("+((numOpenWorlds-1)*2)+"% loot bonus)";
		else
			suffix = " Travel to random world";
		cbRandom.setText(suffix);
		myDialog.getButtonTable().add(cbRandom);
		myDialog.getButtonTable().row();
		myDialog.getButtonTable().add().height(buttonSize*0.5f);
	}

	/**
	 * Pads the content table, with buttonSize at the top, and starts a new dialog row with a
	 * minimum height of iconSize.
	 */
	public void changeHeader() {
        myDialog.getContentTable().top().pad(buttonSize, gap, medGap, gap);
        myDialog.row().minHeight(iconSize);
	}
	
	/**
	 * Upper-cases the first character after each space character and lower-cases the rest, so
	 * "hELLO wORLD" becomes "Hello World". Null or empty input is returned as is.
	 * Character.isSpaceChar does not match tabs or newlines, so "a\nb" becomes "A\nb".
	 */
	public static String toTitleCase(String str) {
		if (str == null || str.isEmpty()) {
		   return str;
		}
		StringBuilder builder = new StringBuilder();
		boolean nextTitleCase = true;
		for (char c : str.toCharArray()) {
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
	/**
	 * Going through Double.toString gives the decimal digits that are shown, not the full binary
	 * expansion; HALF_UP then rounds, so round(1.25f, 1) gives 1.3. Negative places throw.
	 */
	private static float round(float value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    BigDecimal bd = new BigDecimal(Double.toString(value));
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return (float) bd.doubleValue();
	}
	/**
	 * On click, stores the text and places the tooltip at the actor's stage origin shifted left by
	 * the dialog width and down by its height.
	 */
	private void addTooltip(final Actor me, final String text) {
		if (me==null) {
			return;
		} else {
			me.addListener(new ClickListener() {
				public void clicked (InputEvent event, float x, float y) {
					tooltip_text = text;
					Vector2 pos = me.localToStageCoordinates(new Vector2(0, 0));
					tooltipX = pos.x - width;
					tooltipY = pos.y - height;					
					Log.i(TAG,"clicked "+me.toString()+" x:"+tooltipX+", y:"+tooltipY);
				}
			});
		}
	}	
	/**
	 * Breaks the text at the last space before index maxLength, ends each piece with a newline and
	 * drops that space. Example: "aaa bbb ccc" with maxLength 5 gives "aaa\nbbb\nccc". If the
	 * search walks back to index 0 without finding a space, it returns only the lines built so
	 * far, without the remaining text.
	 */
	private String splitText(String text, int maxLength) {
		String returnVal; 
		returnVal = "";
		while (text.length()>maxLength) {
			int ctr = maxLength-1;
			// walk back to the last space before the limit
			while (!text.substring(ctr, ctr+1).equals(" ") && ctr>0)
				ctr--;
			if (ctr==0)
				return returnVal;
			returnVal += text.substring(0, ctr)+"\n";
			text = text.substring(ctr+1,text.length());
		}
		returnVal += text;
		return returnVal;
	}
}
