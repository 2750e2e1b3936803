/*
 * Builds a libGDX scene2d dialog that moves items between a container and a party character's
 * inventory, with the container list on the left and the character's list on the right. Below the
 * lists sits a row of buttons: Put/Put All or Take/Take All, a carry-weight readout and OK. Each
 * list view keeps its selection state in `si` (selectedId, selectedIndex, needRefresh, scrollY),
 * and update() reads those flags to pick the tooltip and rebuild the layout through
 * refreshDisplay(). The transfer methods change the character and the object list, adjust the
 * container selection, raise both refresh flags and redraw. OK (and Take All outside storage
 * chests) only sets needToClose, and closeDialog() clears the visible, setUp and needToClose
 * flags.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;

public class ContainerWindow implements Disposable {
    private static final String TAG = "ContainerWindow";
    /**
     * Pixel metrics derived from scale in setSize(); each is truncated to int, so at scale 1.5 gap
     * is 22 rather than 22.5.
     */
    private int frameSize;
    private int iconSize;
    private int smallIconSize;
    private int buttonSize;
    private int valueWidth;
    private int gap;
    private int smallGap;
    private int medGap;
    private float scale;
    private float w;
    private float h;
    private float dialogW;
    private float dialogH;
    private float x;
    private float y;
    /**
     * Lifecycle flags. setUp is set only by markAsSetUp() and cleared by init() and closeDialog();
     * needToClose is raised by OK, Take All or markAsNeedToClose().
     */
    private Boolean setUp = false;
    private Boolean needToClose = false;
    // Various params and styles
    private final Skin uiSkin =  ScreenManager.getInstance().getLibrary().getUISkin();
    /**
     * Replaced by a new Dialog on every setSize() call, so setPosition() and the draw methods must
     * run after setSize().
     */
    private Dialog myDialog;
    Stage myStage;
    private Boolean visible = false;
    /**
     * Passed to the container list view together with repairRatio; the inventory list view gets a
     * fixed 1.00 in its place.
     */
    private float sellRatio = 0.80f;
    private float repairRatio = 1.00f;
    /**
     * Changes Take All from taking everything on the container's tile to taking only the instances
     * that match the selected item. It also stops ground torches from being removed on take.
     */
    private Boolean storageChest = false;
    InventoryListView inventoryListView = null;
    ContainerListView containerListView = null;
    /**
     * Public scroll steps, recomputed in drawPanels() as 1 divided by a list's item count.
     */
    public float scrollRateLeft = 0.25f;
    public float scrollRateRight = 0.25f;
    /**
     * Set by setTooltip() and cleared by refreshDisplay(); the name is used as spelled.
     */
    public Boolean needRefesh = false;
    private String overrideLabel = "";
    /**
     * When true, the Put button is disabled, although Put All still follows its own non-handy
     * check.
     */
    private Boolean takeOnly = false;
    private Boolean phoneMode = false;
    String tooltip_text = "Select an item from the container and tap on the Take button, or tap Take All.";
    float tooltipX;
    float tooltipY;
    ArrayList<CharacterRenderer> characters;

    private Library library;
    ObjectItem container;
    ObjectList objects;

    /**
     * Created once and reused on every redraw, which is why drawButtons() strips their listeners
     * before adding new ones.
     */
    final ImageButton btnOK = new ImageButton(uiSkin, "ok-button");
    final TextButton putButton = new TextButton("Put", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    final TextButton putAllButton = new TextButton("Put All", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    final TextButton takeButton = new TextButton("Take", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
    final TextButton takeAllButton = new TextButton("Take All", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());

    /**
     * Owns the periodic render-request tasks scheduled by the constructor and by init().
     */
    Timer myTimer = new Timer();

    /**
     * The fields must be assigned before setSize(), because setSize() passes characters,
     * container, objects and library into the list views. setPosition() must follow setSize(),
     * because it moves the dialog that setSize() creates. characters must hold at least one entry,
     * since element 0 becomes the stats override.
     */
    public ContainerWindow(float x, float y, float w, float h, float scale, ArrayList<CharacterRenderer> characters, ObjectList objects, ObjectItem container, Library library, String overrideLabel, Boolean takeOnly, Boolean storageChest) {
        this.characters = characters;
        this.library = library;
        this.container = container;
        this.objects = objects;
        visible = true;
        this.overrideLabel = overrideLabel;
        this.takeOnly = takeOnly;
        this.storageChest = storageChest;
        this.phoneMode = (Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        setSize(w,h,scale);
        setPosition(x,y);
        int charismaA = characters.get(0).stats.charisma;
        int charismaB = characters.get(0).stats.charisma;
        int charismaC = characters.get(0).stats.charisma;
        float period = 20f; // seconds
        // Asks libGDX for a frame immediately and then every 20 seconds, so the window is redrawn
        // even when no input arrives to trigger rendering.
        myTimer.scheduleTask(new Timer.Task(){
            @Override
            public void run() {
                Gdx.graphics.requestRendering();
            }
        }, 0f, period);

        // The button row is built before the panels here, while refreshDisplay() draws panels
        // first. Each call fills a different dialog table (button table vs content table), so the
        // order does not change the layout.
        drawButtons();
        drawPanels();
        // Marks the inventory list dirty so the first update() call runs refreshDisplay() and
        // chooses a tooltip.
        inventoryListView.si.needRefresh = true;

        // OK does not hide the dialog itself. It empties the tooltip and raises needToClose, which
        // is exposed through needToCloseDialog().
        btnOK.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                tooltip_text = "";
                Log.i(TAG,"Clicked OK");

                needToClose=true;
            }
        });

    }

    /**
     * Re-initialises a window that already exists for a new container or party, and resets the
     * setUp and needToClose flags. Each call schedules another repeating render task on myTimer
     * alongside any scheduled before. setSize() re-inits the existing list views instead of
     * creating new ones.
     */
    public void init(float x, float y, float w, float h, float scale, ArrayList<CharacterRenderer> characters, ObjectList objects, ObjectItem container, Library library, String overrideLabel, Boolean takeOnly, Boolean storageChest) {
        this.characters = characters;
        this.library = library;
        this.container = container;
        this.objects = objects;
        visible = true;
        this.overrideLabel = overrideLabel;
        this.takeOnly = takeOnly;
        this.storageChest = storageChest;
        setUp = false;
        needToClose = false;
        visible = true;
        setSize(w,h,scale);
        setPosition(x,y);
        int charismaA = characters.get(0).stats.charisma;
        int charismaB = characters.get(0).stats.charisma;
        int charismaC = characters.get(0).stats.charisma;
        float period = 20f; // seconds
        myTimer.scheduleTask(new Timer.Task(){
            @Override
            public void run() {
                Gdx.graphics.requestRendering();
            }
        }, 0f, period);

        drawButtons();
        drawPanels();
        inventoryListView.si.needRefresh = true;
    }

    /**
     * Stores the size, derives all pixel metrics from scale and builds a fresh Dialog. The
     * anonymous subclass returns dialogW and dialogH as its preferred size, so table layout cannot
     * shrink or grow the window. Example at scale 1.0: gap 15, buttonSize 96, medGap 10, smallGap
     * 5.
     */
    public void setSize(float w, float h, float scale) {
        this.w = w;
        this. h = h;
        this.dialogW = w;
        this.dialogH = h;
        this.scale = scale;
        this.phoneMode = (Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);

        this.myDialog = null;
        this.myDialog = new Dialog("", uiSkin, "dialog") {
            public float getPrefWidth() {
                // force dialog width
                return dialogW;
            }

            public float getPrefHeight() {
                // force dialog height
                return dialogH;
            }
        };

        this.gap = (int)(15f * scale);
        this.buttonSize = (int)(96f * scale);
        this.valueWidth = (int)(100 * scale);
        this.smallGap = (int)(5f * scale);
        this.medGap = (int)(10f * scale);
        this.frameSize = (int)(74f * scale);
        this.iconSize = (int)(64f * scale);
        this.smallIconSize = (int)(48f * scale);
        //  Inventory list (right side)
        if (inventoryListView == null) {
            this.inventoryListView = new InventoryListView(library, uiSkin, scale, characters, 1.00f, repairRatio, false, 1, Item.itemTypes.ANY, 1.0f, true);
        } else {
            inventoryListView.init(library, uiSkin, scale, characters, 1.00f, repairRatio, false, 1, Item.itemTypes.ANY, 1.0f, true);
        }

        if (containerListView == null) {
            this.containerListView = new ContainerListView(library, uiSkin, scale, container, objects, sellRatio, repairRatio, overrideLabel);
        } else {
            this.containerListView.init(library, uiSkin, scale, container, objects, sellRatio, repairRatio, overrideLabel);
        }

        // Both lists start with the first character as the stats override, until update() switches
        // them to the selected character.
        this.containerListView.setStatsOverrideCharacter(characters.get(0));
        this.inventoryListView.setStatsOverrideCharacter(characters.get(0));

        // The title table is emptied, set to zero height and hidden, so the dialog shows only the
        // content and button tables.
        myDialog.getTitleTable().clearChildren();
        myDialog.getTitleTable().setHeight(0);
        myDialog.getTitleTable().setVisible(false);
        myDialog.getButtonTable().clearChildren();
        myDialog.getContentTable().clearChildren();

        myDialog.setHeight(h);
        myDialog.setWidth(w);
    }

    public float getWidth() {
        return w;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        myDialog.setPosition(x, y);

        Log.i(TAG,"windowX=" + myDialog.getX() + " windowY=" + myDialog.getY());
    }


    /**
     * The value is clamped to 0..1 before it is passed on. When the flag is true, the container
     * side is updated only if its `si` exists.
     */
    public void setScrollbar(float value, Boolean inventory) {
        if (!inventory) {
            inventoryListView.setScrollbar(MathUtils.clamp(value, 0, 1));
        } else {
            if (containerListView.si != null) {
                containerListView.setScrollbar(MathUtils.clamp(value, 0, 1));
            }
        }
    }

    /**
     * Returns 0 when the chosen list view has not been created yet.
     */
    public float getScrollbar(Boolean inventory) {
        if (!inventory) {
            if (inventoryListView != null) {
                return inventoryListView.getScrollbar();
            }
        } else {
            if (containerListView != null) {
                return containerListView.getScrollbar();
            }
        }
        return 0;
    }


    /**
     * Accepts the character only if one with the same id is in this window's party; otherwise the
     * inventory list is left with no selected character. Either way the inventory list is marked
     * for refresh.
     */
    public void setSelectedCharacter(CharacterRenderer selectedCharacter) {
        for (int i=0;i<characters.size();i++) {
            if (characters.get(i).getId().equals(selectedCharacter.getId())) {
                inventoryListView.selectedCharacter = selectedCharacter;
                inventoryListView.si.needRefresh = true;
                return;
            }
        }
        inventoryListView.selectedCharacter = null;
        inventoryListView.si.needRefresh = true;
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

    /**
     * Only raises the flag. closeDialog() is what resets visibility.
     */
    public void markAsNeedToClose() {
        needToClose =true;
    }

    public Boolean needToCloseDialog() {
        return needToClose;
    }

    /**
     * Resets the flags without removing myDialog from its stage.
     */
    public void closeDialog() {
        visible = false;
        setUp = false;
        needToClose = false;
    }

    /**
     * Clears every actor from the stage before showing, so this dialog becomes the only thing on
     * it.
     */
    public void show(Stage myStage) {
        this.myStage = myStage;

        visible = true;
        myStage.clear();
        myDialog.show(myStage);
    }

    /**
     * Unlike show(), this centres the dialog and rebuilds its contents before showing. It does not
     * set visible.
     */
    public void showAndCenter(Stage myStage) {
        this.myStage = myStage;
        myStage.clear();
        myDialog.center();
        refreshDisplay();
        myDialog.show(myStage);
    }

    /**
     * The inventory refresh takes priority over the container refresh. When both lists have a
     * selection, the inventory one wins and the container selection and tooltip are cleared. A
     * container selection likewise clears the inventory selection, so at most one side is selected
     * after a refresh. That choice drives whether drawButtons() shows Put or Take.
     */
    public void update() {
        if (inventoryListView.si.needRefresh) {
            // The selected character may be null here, and is passed to both lists as their stats
            // override.
            containerListView.setStatsOverrideCharacter(inventoryListView.selectedCharacter);
            inventoryListView.setStatsOverrideCharacter(inventoryListView.selectedCharacter);
            if (!inventoryListView.si.selectedId.equals("")) {
                containerListView.deSelectInventoryItem();
                containerListView.clearTooltip();
                refreshDisplay();
                setTooltip(inventoryListView.getTooltipText());
            } else {
                if (!containerListView.si.selectedId.equals("")) {
                    refreshDisplay();
                    setTooltip(containerListView.getTooltipText());
                } else {
                    refreshDisplay();
                    setTooltip(inventoryListView.getTooltipText());
                }
            }
        } else if (containerListView.si.needRefresh) {
            if (!containerListView.si.selectedId.equals("")) {
                inventoryListView.deSelectInventoryItem();
                inventoryListView.clearTooltip();
                refreshDisplay();
                setTooltip(containerListView.getTooltipText());
            } else {
                refreshDisplay();
                setTooltip(containerListView.getTooltipText());
            }
        }
    }

    /**
     * Rebuilds everything from scratch, because the tables are cleared each time rather than
     * updated in place. Saved scroll offsets are reapplied afterwards so the lists do not jump to
     * the top; a scrollY of -1 skips the restore.
     */
    public void refreshDisplay() {
        Log.i(TAG, "refreshDisplay()");

        myDialog.getTitleTable().clearChildren();
        myDialog.getTitleTable().clear();
        myDialog.getTitleTable().setHeight(0);
        myDialog.getTitleTable().setVisible(false);

        myDialog.getButtonTable().clearChildren();
        myDialog.getButtonTable().clear();
        myDialog.getContentTable().clearChildren();
        myDialog.getContentTable().clear();

        drawPanels();
        drawButtons();

        if (inventoryListView.si.scrollY!=-1) {
            inventoryListView.panelInventory.setScrollY(inventoryListView.si.scrollY);
        }
        if (containerListView.si.scrollY!=-1) {
            containerListView.panelInventory.setScrollY(containerListView.si.scrollY);
        }
        needRefesh = false;
    }

    /**
     * Builds the tooltip row and then one button row. fontScale on desktop is the screen width
     * over 1920, times ((uiScale - 1.8) * 0.30769232 + 1). For example, width 1920 and uiScale
     * 2.45 give 1 * (0.65 * 0.3077 + 1) = 1.2. On other platforms, widths under 1920 scale down
     * linearly, and the result is cut by 10% outside phone mode: width 1280 gives 0.667, then 0.6.
     */
    public void drawButtons() {
        float fontScale;
        float uiScale = (Float)ScreenManager.getInstance().getSetting(GameSettings.settingNames.UNIVERSAL_SCALE);
        final float minWidth = 1920f;
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            fontScale = (Gdx.app.getGraphics().getWidth()/minWidth)*1.0f * ((uiScale-1.8f)*0.30769232f + 1.0f);
        } else {
            if (Gdx.app.getGraphics().getWidth() < 1920f) {
                fontScale = Gdx.app.getGraphics().getWidth()/minWidth * 1.0f;
            } else {
                fontScale = 1.0f;
            }
            if (!phoneMode) {
                fontScale = fontScale * 0.9f;
            }
        }

        myDialog.getContentTable().setWidth(w);
        // The tooltip table spans 12 columns so it covers the full width of the button row below
        // it.
        Table t = library.drawTable(null, uiSkin, "simple-italic","font-italic", tooltip_text, (int) (w- gap*4), 0.8f*scale, Align.center,1.3f);
        myDialog.getButtonTable().row();
        myDialog.getButtonTable().add(t).colspan(12).width(w-gap*4).height(medGap*10).pad(smallGap, gap, smallGap, gap);

        myDialog.getButtonTable().row();

        // The button pair depends on which list has a selection: an inventory selection shows Put
        // and Put All, anything else shows Take and Take All.
        if (!inventoryListView.si.selectedId.equals("")) {
            // Item selected in inventory list
            putButton.setDisabled(takeOnly);
            // Button labels use 1.25 times the computed fontScale, for example 0.6 * 1.25 = 0.75
            // on a 1280-wide tablet.
            putButton.getLabel().setFontScale(fontScale*1.25f);
            // The same button instance is reused on every redraw. Without clearing first, each
            // refresh would stack another click handler and one tap would move several items.
            putButton.clearListeners();
            putButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    if (putButton.isDisabled()) {
                        return;
                    }
                    dropInventoryItem(inventoryListView.selectedCharacter, inventoryListView.si.selectedId);
                    library.playSound("click3");
                }
            });
            myDialog.getButtonTable().add(putButton).width(buttonSize * 2).height(buttonSize * 1f).right().padBottom(smallGap);
            Boolean anyNonHandy = false;
            if (inventoryListView.getNumNonHandyItems()>0) {
                anyNonHandy = true;
            }
            // Put All is disabled unless the inventory list reports at least one non-handy item,
            // matching what dropAllInventoryItems() will move.
            putAllButton.setDisabled(!anyNonHandy);
            putAllButton.getLabel().setFontScale(fontScale*1.25f);
            putAllButton.clearListeners();
            putAllButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    if (putAllButton.isDisabled()) {
                        return;
                    }
                    dropAllInventoryItems(inventoryListView.selectedCharacter, inventoryListView.si.selectedId);
                    library.playSound("click3");
                }
            });
            myDialog.getButtonTable().add(putAllButton).width(buttonSize * 3.4f).height(buttonSize * 1f).right().padBottom(smallGap);
        } else {
            // Take is disabled until a container item is selected. The listener also checks
            // isDisabled(), because a disabled button still delivers click events.
            takeButton.setDisabled(containerListView.si.selectedId.equals(""));
            takeButton.getLabel().setFontScale(fontScale*1.25f);
            takeButton.clearListeners();
            takeButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    if (takeButton.isDisabled()) {
                        return;
                    }
                    takeInventoryItem(inventoryListView.selectedCharacter, containerListView.si.selectedId);
                    library.playSound("click3");
                }
            });
            myDialog.getButtonTable().add(takeButton).width(buttonSize*2).height(buttonSize * 1f).right().padBottom(smallGap);
            Boolean anyTakeable = false;
            // In a storage chest, Take All is enabled only when the selected item's library id has
            // more than one instance in the container. Elsewhere it needs just one listed item.
            if (storageChest) {
                if (!containerListView.si.selectedId.equals("")) {
                    ObjectItem o = objects.getObjectItemById(containerListView.si.selectedId);
                    if (o != null) {
                        String libraryId = o.getLibraryId();
                        if (objects.countContainerItemInstances(container, libraryId) > 1) {
                            anyTakeable = true;
                        }
                    }
                }
            } else {
                if (containerListView.getNumItems() > 0) {
                    anyTakeable = true;
                }
            }
            takeAllButton.setDisabled(!anyTakeable);
            takeAllButton.getLabel().setFontScale(fontScale*1.25f);
            takeAllButton.clearListeners();
            takeAllButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    if (takeAllButton.isDisabled()) {
                        return;
                    }
                    takeAllInventoryItems(inventoryListView.selectedCharacter);
                    library.playSound("click3");
                    // Outside storage chests, Take All empties the tile's pile, so it also
                    // requests closing the window.
                    if (!storageChest) {
                        needToClose = true;
                    }
                }
            });
            myDialog.getButtonTable().add(takeAllButton).width(buttonSize*3.4f).height(buttonSize * 1f).right().padBottom(smallGap);
        }

        // The icon is chosen from the carry ratio: above 1.0 immobile, 0.9 to 1.0 strained, 0.75
        // to 0.9 heavy, 0.5 to 0.75 moderate, otherwise ok. For example, 0.8 shows the heavy icon.
        // A zero maximum carry weight leaves the ratio at 0 and shows the ok icon.
        if (inventoryListView.selectedCharacter != null) {
            // Carry weight bar
            float maxCarryWeight = inventoryListView.selectedCharacter.stats.getMaxCarryWeight();
            float carryRatio = 0f;
            if (maxCarryWeight != 0f) {
                carryRatio = inventoryListView.selectedCharacter.stats.getCarryWeightRatio();
            }
            Image carryImg;
            if (carryRatio > 1.0f) {
                carryImg = new Image(library.getUITR("weight_immobile_icon"));
            } else if (carryRatio >= 0.9f) {
                carryImg = new Image(library.getUITR("weight_strained_icon"));
            } else if (carryRatio >= 0.75f) {
                carryImg = new Image(library.getUITR("weight_heavy_icon"));
            } else if (carryRatio >= 0.5f) {
                carryImg = new Image(library.getUITR("weight_moderate_icon"));
            } else {
                carryImg = new Image(library.getUITR("weight_ok_icon"));
            }
            myDialog.getButtonTable().add(carryImg).width(buttonSize).height(buttonSize).padBottom(smallGap).right();
            // Shows current and maximum weight, each rounded to one decimal, as "current/max".
            String carryText = Library.round(inventoryListView.selectedCharacter.stats.carryWeight,1)  + "/" + Library.round(inventoryListView.selectedCharacter.stats.getMaxCarryWeight(),1);
            Label charWeightLabel = new Label(carryText, uiSkin,"simple-bold-italic-medium");
            charWeightLabel.setFontScale(scale);
            charWeightLabel.setAlignment(Align.left);

            myDialog.getButtonTable().add().width(medGap);
            myDialog.getButtonTable().add(charWeightLabel).padBottom(smallGap).left();
        } else {
            // With no selected character, two spacer cells are added in place of the weight icon
            // and label.
            myDialog.getButtonTable().add().width(medGap);
            myDialog.getButtonTable().add().width(medGap);
        }

        myDialog.getButtonTable().add().width(medGap);
        myDialog.getButtonTable().add(btnOK).height( buttonSize).width( buttonSize);
        myDialog.getButtonTable().add().width(gap);

        myDialog.getButtonTable().row();
        myDialog.getButtonTable().add().height(gap);
    }

    /**
     * Lays out the two lists side by side in the content table. gridHeight = h - 2*buttonSize -
     * 8*gap, and each column is half of (w - 5*medGap). For example, at scale 1 with w 1600 and h
     * 1000, gridHeight = 1000 - 192 - 120 = 688, panelHeight = 658 and cellWidth = 775.
     */
    public void drawPanels() {
        Log.i(TAG, "drawPanels()");

        Boolean debug = false;

        // The 4-pixel insets keep the frame corners unstretched while the centre fills each panel.
        NinePatch patch = new NinePatch(library.getUITR("small_frame_indented"), 4, 4, 4, 4);
        NinePatchDrawable npd = new NinePatchDrawable(patch);

        int gridHeight = (int)h-buttonSize*2-gap*8;
        Log.i(TAG, "h=" + h + ", contentHeight=" + gridHeight);
        int cellWidth = (int)((w-medGap*5)*0.5f);

        int panelHeight = gridHeight-gap*2;

        Table outerTable = new Table();
        if (debug) outerTable.debug();

        Table panelInventoryList = containerListView.getInventoryListTable(debug,cellWidth,panelHeight);

        Table panel1 = new Table();
        panel1.setBackground(npd);
        panel1.row();
        panel1.add(panelInventoryList).pad(smallGap, smallGap, smallGap, smallGap).height(gap*2+panelHeight);

        // This is float division, so an empty list yields Infinity rather than throwing. The value
        // is assigned again below from the inventory list's count.
        scrollRateLeft = 1.0f/containerListView.getNumItems();

        Table panelCharacterInventory = inventoryListView.getInventoryListTable(debug,cellWidth,panelHeight);

        Table panel2 = new Table();
        panel2.setBackground(npd);
        panel2.row();
        panel2.add(panelCharacterInventory).pad(smallGap, smallGap, smallGap, smallGap).height(panelHeight + gap*2);

        scrollRateLeft = 1.0f/inventoryListView.getNumItems();

        //  Add the list to the row
        outerTable.row();
        // Spacer cells of 2*medGap at the outer edges and medGap between the panels account for
        // the 5*medGap subtracted when cellWidth was computed.
        outerTable.add().width(medGap*2);
        outerTable.add(panel1).width(cellWidth);
        outerTable.add().width(medGap);
        outerTable.add(panel2).width(cellWidth);
        outerTable.add().width(medGap*2);
        outerTable.row();
        outerTable.add().height(smallGap);

        //  Add the list to the dialog
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(outerTable).height(gridHeight).bottom();
    }

    /**
     * Moves one inventory item into the container. Nothing happens without a character or a
     * selected id, but the display is still rebuilt when the id is not found in the inventory. An
     * equipped item is unequipped first, and the portraits are re-fetched afterwards so they no
     * longer show it.
     */
    public void dropInventoryItem(CharacterRenderer selectedCharacter, String inventoryListSelectedId) {
        if (selectedCharacter == null) {
            Log.i(TAG, "dropping inventory id:" + inventoryListSelectedId + " from unknown character");
        } else {
            Log.i(TAG, "dropping inventory id:" + inventoryListSelectedId + " from " +selectedCharacter.stats.getCharacterName());
        }
        if (selectedCharacter == null) {
            return;
        }
        if (inventoryListSelectedId.equals("")) {
            return;
        }
        InventoryItem inventoryItem = selectedCharacter.getInventoryItem(inventoryListSelectedId);
        if (inventoryItem != null) {
            Boolean equipped = inventoryItem.equipped;
            if (equipped) {
                selectedCharacter.unequipInventoryItem(inventoryListSelectedId);
            }

            String libraryId = inventoryItem.getLibraryId();
            inventoryItem.equipped = false;
            // The item is added to the container before it is removed from the character, so it is
            // referenced by one side or the other throughout the move.
            objects.addObject(inventoryItem, container);
            selectedCharacter.removeFromInventory(inventoryListSelectedId, true);
            if (equipped) {
                selectedCharacter.retrievePortrait();
                selectedCharacter.retrieveFullBodyPortrait();
                selectedCharacter.inventoryChanged = true;
            }

            // The inventory selection is kept in range. For example, with 5 rows, selectedIndex 4
            // and the last instance of that item dropped, numItems becomes 4 and temp 3, so the
            // index moves to 3. If instances remain, the row count stays 5 and the index is kept.
            // The selected id is cleared in every case.
            int indexId = inventoryListView.si.selectedIndex;
            int numItemsLeft = selectedCharacter.countInventoryInstances(libraryId, false, inventoryItem.getPrimaryObject().questItem);
            int numItems = inventoryListView.getNumItems();
            if (numItemsLeft == 0) {
                numItems--;
            }
            if (numItems == 0) {
                inventoryListView.si.selectedId = "";
                inventoryListView.si.selectedIndex = -1;
            } else {
                int temp = numItems - 1;
                if (indexId > temp) {
                    inventoryListView.si.selectedId = "";
                    inventoryListView.si.selectedIndex = temp;
                } else {
                    inventoryListView.si.selectedId = "";
                }
            }
            inventoryListView.si.needRefresh = true;
            containerListView.si.needRefresh = true;
        }
        refreshDisplay();
    }

    /**
     * Moves one item from the container into the character's inventory, the reverse of
     * dropInventoryItem(). The id is resolved through the object list's inventory id lookup
     * instead of the character.
     */
    public void takeInventoryItem(CharacterRenderer selectedCharacter, String inventoryListSelectedId) {
        if (selectedCharacter == null) {
            Log.i(TAG, "taking inventory id:" + inventoryListSelectedId + " for unknown character");
        } else {
            Log.i(TAG, "taking inventory id:" + inventoryListSelectedId + " for " +selectedCharacter.stats.getCharacterName());
        }
        if (selectedCharacter == null) {
            return;
        }
        if (inventoryListSelectedId.equals("")) {
            return;
        }
        // Get the object item represented by that id
        // Move its inventory item to the character
        // Remove it from the container
        // Move selected to match

        ObjectItem oi = objects.getObjectItemFromInventoryId(inventoryListSelectedId);
        if (oi != null) {
            Log.i(TAG, "oi.id=" + oi.id + " objectItem=" + oi.mapTileId + "");
            InventoryItem inventoryItem = oi.item;
            String libraryId = inventoryItem.getLibraryId();
            Log.i(TAG, "id=" + inventoryItem.uniqueId + " inventoryItem=" + inventoryItem.getName() + " libraryId=" + libraryId);

            inventoryItem.equipped = false;
            selectedCharacter.addToInventory(inventoryItem, true);

            // The grid position is read before the object is removed, because removeGroundTorch()
            // needs it afterwards.
            int gridX = oi.gridX;
            int gridY = oi.gridY;
            objects.removeObjectItem(oi, false);
            if (!storageChest) {
                if (inventoryItem.isTorch()) {
                    ScreenManager.getInstance().getLibrary().getRenderer().removeGroundTorch(gridX, gridY);
                }
            }

            // Uses the same index clamp as dropInventoryItem(), applied here to the container list
            // and counted by container instances of the taken library id.
            int indexId = containerListView.si.selectedIndex;
            int numItemsLeft = objects.countContainerItemInstances(container, libraryId);
            int numItems = containerListView.getNumItems();
            if (numItemsLeft == 0) {
                numItems--;
            }
            Log.i(TAG, "indexId=" + indexId +", # items " + numItems);
            if (numItems == 0) {
                containerListView.si.selectedId = "";
                containerListView.si.selectedIndex = -1;
                Log.i(TAG, "No items left in list - deselecting");
            } else {
                int temp = numItems - 1;
                if (indexId > temp) {
                    containerListView.si.selectedId = "";
                    containerListView.si.selectedIndex = temp;
                    Log.i(TAG, "Index beyond end of list - decrementing");
                } else {
                    containerListView.si.selectedId = "";
                    Log.i(TAG, "Index in same spot");
                }
            }

            inventoryListView.si.needRefresh = true;
            containerListView.si.needRefresh = true;
        }
        // If the character was lighting their way with a torch outside combat but no longer holds
        // one, a torch is equipped from the inventory. This runs even when the id was not found.
        if (!selectedCharacter.inCombat && selectedCharacter.usingTorchNonCombat) {
            if (!selectedCharacter.usingTorch()) {
                // Re-equip a torch if the character lost it
                selectedCharacter.equipTorchFromInventory();
            }
        }
        refreshDisplay();
    }

    /**
     * Two modes. Outside storage chests it takes every non-container object on the container's
     * grid cell and removes any ground torches it picks up. In a storage chest it takes only the
     * items whose library id matches the selected container entry, and returns early when nothing
     * is selected.
     */
    public void takeAllInventoryItems(CharacterRenderer selectedCharacter) {
        if (selectedCharacter == null) {
            Log.i(TAG, "taking all inventory for unknown character");
        } else {
            Log.i(TAG, "taking all inventory for " + selectedCharacter.stats.getCharacterName());
        }
        if (selectedCharacter == null) {
            return;
        }

        // Ids are collected during the loops and removed only afterwards, so the collections being
        // iterated are not modified in the middle of iteration.
        ArrayList<String> oiIdList = new ArrayList<>();
        InventoryItem inventoryItem;
        // After the loops this holds the library id of the last item taken (or of the selection in
        // a chest), and it is the only id the selection clamp below counts. If nothing was taken
        // it stays empty.
        String libraryId = "";
        if (!storageChest) {
            for (ObjectItem oi : objects.getObjectItems(container.gridX, container.gridY)) {
                if (!oi.isContainer) {
                    Log.i(TAG, "objectItem=" + oi.mapTileId + "");
                    inventoryItem = oi.item;
                    if (inventoryItem != null) {
                        libraryId = inventoryItem.getLibraryId();
                        Log.i(TAG, "inventoryItem=" + inventoryItem.getName() + " (libraryId=" + libraryId + ")");
                        inventoryItem.equipped = false;
                        selectedCharacter.addToInventory(inventoryItem, true);
                        oiIdList.add(oi.id);
                        if (inventoryItem.isTorch()) {
                            ScreenManager.getInstance().getLibrary().getRenderer().removeGroundTorch(oi.gridX, oi.gridY);
                        }
                    }
                }
            }
            if (!selectedCharacter.inCombat && selectedCharacter.usingTorchNonCombat) {
                if (!selectedCharacter.usingTorch()) {
                    // Re-equip a torch if the character lost it
                    selectedCharacter.equipTorchFromInventory();
                }
            }
        } else {
            // Containers

            if (containerListView.si.selectedId.equals("")) {
                return;
            }
            ObjectItem oi = objects.getObjectItemById(containerListView.si.selectedId);
            if (oi != null) {
                libraryId = oi.getLibraryId();
                objects.countContainerItemInstances(container, libraryId);

                for (ObjectItem o : objects.getContainerItems(container)) {
                    if (o.getLibraryId().equals(libraryId)) {
                        Log.i(TAG, "objectItem=" + o.mapTileId);
                        inventoryItem = o.item;
                        if (inventoryItem != null) {
                            Log.i(TAG, "inventoryItem=" + inventoryItem.getName());
                            inventoryItem.equipped = false;
                            selectedCharacter.addToInventory(inventoryItem, true);
                            Log.i(TAG, "remove " + o.id);
                            oiIdList.add(o.id);
                        }
                    }
                }
            }
        }

        // Now, remove the objects themselves
        for (String id : oiIdList) {
            objects.removeObjectItem(id, false);
        }

        // Same index clamp as takeInventoryItem(), based on the remaining count for libraryId.
        int indexId = containerListView.si.selectedIndex;
        int numItemsLeft = objects.countContainerItemInstances(container, libraryId);
        int numItems = containerListView.getNumItems();
        if (numItemsLeft == 0) {
            numItems--;
        }
        if (numItems == 0) {
            containerListView.si.selectedId = "";
            containerListView.si.selectedIndex = -1;
        } else {
            int temp = numItems - 1;
            if (indexId > temp) {
                containerListView.si.selectedId = "";
                containerListView.si.selectedIndex = temp;
            } else {
                containerListView.si.selectedId = "";
            }
        }

        inventoryListView.si.needRefresh = true;
        containerListView.si.needRefresh = true;
        refreshDisplay();
    }

    /**
     * Moves every non-handy item from the character into the container. The selected id only
     * serves as a gate: an empty id does nothing, but the item it names is not treated any
     * differently. Null inventory slots are skipped.
     */
    public void dropAllInventoryItems(CharacterRenderer selectedCharacter, String inventoryListSelectedId) {
        if (selectedCharacter == null) {
            Log.i(TAG, "dropping all inventory for unknown character");
        } else {
            Log.i(TAG, "dropping all inventory for " + selectedCharacter.stats.getCharacterName());
        }
        if (selectedCharacter == null) {
            return;
        }
        if (inventoryListSelectedId.equals("")) {
            return;
        }
        for (InventoryItem inventoryItem : selectedCharacter.getInventory()) {
            if (inventoryItem==null) {
                continue;
            }
            if (!inventoryItem.isHandy()) {
                selectedCharacter.removeFromInventory(inventoryItem, true);
                objects.addObject(inventoryItem, container);
            }
        }

        inventoryListView.si.needRefresh = true;
        containerListView.si.needRefresh = true;
        refreshDisplay();
    }

    /**
     * Only stores the text and raises needRefesh. The tooltip is shown when drawButtons() next
     * runs.
     */
    public void setTooltip(String tooltip_text) {
        this.tooltip_text = tooltip_text;
        needRefesh = true;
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
     * Capitalises the first character after each space character and lowercases the rest. For
     * example, "hELLO wORLD" becomes "Hello World". Null and empty strings are returned unchanged.
     */
    public static String toTitleCase(String givenString) {
        if (givenString == null || givenString.isEmpty()) {
            return givenString;
        }

        StringBuilder stringBuilder = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            } else {
                c = Character.toLowerCase(c);
            }

            stringBuilder.append(c);
        }

        return stringBuilder.toString();
    }

    /**
     * The shared UI skin is disposed only when the library's UISKIN_LOAD flag is set. Both list
     * views are disposed if they were created.
     */
    @Override
    public void dispose () {
        if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD) {
            uiSkin.dispose();
        }
        if (containerListView != null) {
            containerListView.dispose();
        }
        if (inventoryListView != null) {
            inventoryListView.dispose();
        }
    }
}
