/*
 * Shows a modal repair dialog where the party's damaged armor is restored to zero damage in
 * exchange for money held by the library object. The constructor or init stores the party, cost
 * ratios and size, then builds the dialog, buttons and an InventoryListView in repair mode. Each
 * rebuild clears the dialog's title, button and content tables and refills them through
 * drawButtons then drawPanels. The caller drives the window by polling: update rebuilds whenever
 * the list view raises its refresh flag, and needToCloseDialog reports the close request that the
 * OK button sets, which the caller answers with closeDialog.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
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

public class RepairWindow implements Disposable
{   private static final String TAG = RepairWindow.class.getSimpleName();
    public enum panels { NOTHING, MERCHANT, PARTY }


    private Dialog myDialog;
    private float x;
    private float y;
    private float w;
    private float h;
    private float scale;
    private int gap;
    private int smallGap;
    private int medGap;
    private int frameSize;
    private int iconSize;
    private int smallIconSize;
    private int buttonSize;
    private int valueWidth;
    private float dialogW;
    private float dialogH;



    /**
     * Lifecycle flags read by the caller: setUp is only raised by markAsSetUp and reset by init,
     * and needToClose is raised by OK or markAsNeedToClose and cleared by init or closeDialog.
     */
    private Boolean setUp = false;
    private Boolean needToClose = false;

    Stage myStage;

    private final Skin uiSkin;

    private Boolean visible = false;
    public Boolean needRefesh = false;
    /**
     * Shown in the framed text area above the buttons on each rebuild; OK blanks it and setTooltip
     * or update can replace it.
     */
    String tooltip_text = "Select an item from your inventory and click Repair, or click Repair All." ;

    final ImageButton btnOK;

    final TextButton repairAllButton;
    final TextButton repairButton;

    ArrayList<CharacterRenderer> characters;
    private Library library;
    float costRatio;
    float repairRatio;

    Label titleLabel;

    InventoryListView ilv;

    TextureRegion moneyIcon;

    private Texture portraitTexture;

    /**
     * The characters list must not be empty, since the first character is given to the list view
     * as its stats character. Buttons, listeners and the skin are created once here, and init
     * reuses them.
     */
    public RepairWindow(float x, float y, float w, float h, float scale, ArrayList<CharacterRenderer> characters,
                        Library library, float costRatio, float repairRatio)
    {
        this.uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
        visible = true;


        btnOK = new ImageButton(uiSkin, "ok-button");
        repairAllButton = new TextButton("Repair All", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());
        repairButton = new TextButton("Repair", uiSkin, ScreenManager.getInstance().getLibrary().getButtonSize());


        this.characters = characters;
        this.library = library;
        this.costRatio = costRatio;
        this.repairRatio = repairRatio;
        visible = true;
        setSize(w,h,scale);
        setPosition(x,y);
        titleLabel = new  Label("Repairs", uiSkin, "large-red");

        // OK only sets the close flag; the caller must see it through needToCloseDialog and hide
        // the window.
        btnOK.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tooltip_text = "";
                Log.i(TAG,"Clicked OK");
                needToClose = true;
            };

    });
        repairButton.addListener(new ClickListener() {
                                     @Override
                                     public void clicked(InputEvent event, float x, float y) {
                                         // Repairs whatever item the list view has selected, for
                                         // the character the list view has selected.
                                         Log.i(TAG,"trying to repair "+ilv.si.selectedId);
                                         // Returns at once while the button is disabled, which
                                         // drawButtons sets when nothing is selected.
                                         if (repairButton.isDisabled())
                                            return;

                                         repairInventoryItem(ilv.selectedCharacter, ilv.si.selectedId);

                                     }


                                 });
        repairAllButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The Repair All button is disabled unless the total cost is positive and
                // affordable, so this guard also stops a charge that cannot be paid.
                if (repairAllButton.isDisabled())
                    return;

                // The cost must be taken before the repair, because repairAllInventoryItems resets
                // every damaged item's damage and getRepairAllCost would then return 0.
                ScreenManager.getInstance().getLibrary().subtractMoney(getRepairAllCost());
                repairAllInventoryItems();


            }


        });

        // Button label text is larger on desktop (1.2 times scale) than on other platforms (0.9
        // times scale); init repeats this choice.
        if (ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.DESKTOP)
        {
            repairAllButton.getLabel().setFontScale(1.2f*scale);
            repairButton.getLabel().setFontScale(1.2f*scale);
        }
        else
        {
            repairAllButton.getLabel().setFontScale(0.9f*scale);
            repairButton.getLabel().setFontScale(0.9f*scale);
        }
        // A fresh list view is built here and in init, so its selection and scroll state start
        // empty each time the window is set up.
        ilv = new InventoryListView(library, uiSkin, scale, characters, costRatio, repairRatio, true,
                1, Item.itemTypes.ANY, 1.0f, false);
        ilv.setEquip(true);
        ilv.setStatsOverrideCharacter(characters.get(0));




        moneyIcon = new TextureRegion(library.getUITR("coins"));

        drawButtons();
        drawPanels();

        ilv.si.needRefresh = true;
    }
    /**
     * Re-prepares an existing window for another visit: resets the flags and tooltip, rebuilds the
     * dialog through setSize and replaces the list view. As in the constructor, characters must
     * hold at least one entry.
     */
    public void init(float x, float y, float w, float h, float scale, ArrayList<CharacterRenderer> characters,
                     Library library, float costRatio, float repairRatio)
    {
        this.characters = characters;
        this.library = library;
        this.costRatio = costRatio;
        this.repairRatio = repairRatio;
        visible = true;
        setUp = false;
        needToClose = false;
        setSize(w,h,scale);
        setPosition(x,y);
        tooltip_text = "Select an item from your inventory and click Repair, or click Repair All." ;

        if (ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.DESKTOP)
        {
            repairAllButton.getLabel().setFontScale(1.2f*scale);
            repairButton.getLabel().setFontScale(1.2f*scale);
        }
        else
        {
            repairAllButton.getLabel().setFontScale(0.9f*scale);
            repairButton.getLabel().setFontScale(0.9f*scale);
        }
        ilv = new InventoryListView(library, uiSkin, scale, characters, costRatio, repairRatio, true,
                1, Item.itemTypes.ANY, 1.0f, false);
        ilv.setEquip(true);
        ilv.setStatsOverrideCharacter(characters.get(0));




        moneyIcon = new TextureRegion(library.getUITR("coins"));

        drawButtons();
        drawPanels();

        ilv.si.needRefresh = true;

    }

    /**
     * Replaces the dialog with a new one whose preferred size is pinned to the given width and
     * height, then derives every layout measure from scale. For example, scale 0.5 gives gap 7
     * (7.5 truncated), buttonSize 48 and medGap 5. Because the dialog is new, setPosition must be
     * called again afterwards.
     */
    public void setSize(float w, float h, float scale) {
        this.w = w;
        this.h = h;
        this.dialogW = w;
        this.dialogH = h;
        this.scale = scale;
        myDialog = null;
        myDialog = new Dialog("", uiSkin, "dialog") {
            // designate dialog width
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
        // Casting to int truncates, so small scales can shrink a gap to 0.
        gap = (int) (15*scale);
        buttonSize = (int)(96*scale);
        valueWidth = (int)(100*scale);
        smallGap = (int)(5*scale);
        medGap = (int)(10*scale);
        frameSize = (int)(74*scale);
        iconSize = (int)(82*scale);
        smallIconSize = (int)(64*scale);

        myDialog.getTitleTable().clearChildren();
        myDialog.getTitleTable().setHeight(0);
        myDialog.getButtonTable().clearChildren();
        myDialog.getContentTable().clearChildren();
        myDialog.setHeight(h);
        myDialog.setWidth(w);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        myDialog.setPosition(x, y);
        Log.i(TAG,"windowX=" + myDialog.getX() + " windowY=" + myDialog.getY());
    }

    /**
     * Values outside 0 to 1 are clamped, so 1.4 becomes 1 and -0.2 becomes 0.
     */
    public void setScrollbar(float percentage) {

        if (ilv != null)
            ilv.setScrollbar(MathUtils.clamp(percentage, 0, 1));

    }

    /**
     * Returns 0 when no list view exists yet.
     */
    public float getScrollbar () {
        float returnValue = 0;
        if (ilv != null)
            returnValue = ilv.getScrollbar();

        return returnValue;
    }


    public void  markAsNeedToClose()
    {
        needToClose = true;
    }

    public Boolean isVisible () { return visible;};

    public void  closeDialog ()
    {
        visible = false;
        needToClose = false;
    }

    public Boolean wasSetUp()
    {
        return  setUp;
    }
    public void markAsSetUp() {setUp = true;}

    public Boolean needToCloseDialog()
    {
        return needToClose;
    }

    /**
     * Clearing the stage first removes every other actor, leaving this dialog alone on it.
     */
    public void show (Stage myStage)
    {
        this.myStage = myStage;
        visible = true;
        myStage.clear();


        myDialog.show(myStage);

    }

    /**
     * Rebuilds the content before showing so it reflects current money and damage; needRefesh is
     * set again after refreshDisplay has cleared it.
     */
    public void showAndCenter (Stage myStage)
    {
        this.myStage = myStage;
        myStage.clear();


        myDialog.center();
        refreshDisplay();
       myDialog.show(myStage);

        needRefesh = true;

    }

    public void update()
    {

        // Polls the list view's refresh flag and also takes over its tooltip text, so a selection
        // made in the list shows its description here.
        if (ilv.si.needRefresh)
        {
            refreshDisplay();
            setTooltip(ilv.getTooltipText());
        }


    }

    public void refreshDisplay()
    {
        Log.i(TAG,"RepairWindow: refreshDisplay()");
        // clearChildren removes the actors and clear also drops the table's cells and layout
        // settings, so the tables can be filled again from an empty state.
        myDialog.getTitleTable().clearChildren();
        myDialog.getTitleTable().clear();
        myDialog.getTitleTable().setHeight(0);
        myDialog.getButtonTable().clearChildren();
        myDialog.getButtonTable().clear();
        myDialog.getContentTable().clearChildren();
        myDialog.getContentTable().clear();


        // Stats shown by the list view follow the character currently selected in it.
        ilv.setStatsOverrideCharacter(ilv.selectedCharacter);


        drawButtons();
        drawPanels();

        // Scroll positions are reapplied after drawPanels, since the inventory panel is rebuilt
        // there; -1 means no position is stored.
        if (ilv.si.scrollX != -1)
            ilv.panelInventory.setScrollX(ilv.si.scrollX);
        if (ilv.si.scrollY != -1)
            ilv.panelInventory.setScrollY(ilv.si.scrollY);


        needRefesh = false;
    }

    /**
     * Fills the title table with the portrait and title, and the button table with the tooltip
     * row, then one row with Repair, Repair All, the coin icon, current money and OK.
     */
    public void drawButtons () {

        myDialog.getContentTable().setWidth(w);
        titleLabel.setFontScale(scale);
        myDialog.getTitleTable().setWidth(w);

        myDialog.getTitleTable().row();
        myDialog.getTitleTable().add().height(buttonSize * 1.25f);
        myDialog.getTitleTable().row();
        myDialog.getTitleTable().add(getPortraitTable(buttonSize)).height(buttonSize).left();
        myDialog.getTitleTable().add().width(buttonSize);
        myDialog.getTitleTable().add(titleLabel).height(buttonSize).left();
        myDialog.getTitleTable().add().width(buttonSize * 2);
        myDialog.getTitleTable().row();
        myDialog.getTitleTable().add().width(buttonSize * 2);

        myDialog.getButtonTable().row();

        Table t = library.drawTable(null, uiSkin,
                "simple-italic", "font-italic", tooltip_text, (int) (w - (gap * 4)),
                scale * .90F, 1, 1.1F);
        myDialog.getButtonTable().add(t).colspan(12).width(w - (gap * 4)).height((medGap * 10)).pad(smallGap, gap, smallGap, gap);
        myDialog.getButtonTable().row();



        Log.i(TAG,"selectedId="+ilv.si.selectedId);
        // Repair is disabled while the selected id is the empty string.
        repairButton.setDisabled(ilv.si.selectedId.equals(""));
        myDialog.getButtonTable().add(repairButton).width(buttonSize * 2.5f).height(buttonSize).right().padBottom(smallGap);

        // The label shows the total price only when the button is usable; for example, a total of
        // 0, or 300 with 250 money, gives a disabled plain "Repair All".
        int repairAllCost = getRepairAllCost();
        if (repairAllCost > 0 && repairAllCost <= library.money) {
            repairAllButton.setDisabled(false);
            repairAllButton.setText("Repair All (" + repairAllCost + ")");
        } else {
            repairAllButton.setDisabled(true);
            repairAllButton.setText("Repair All");
        }

        myDialog.getButtonTable().add(repairAllButton).width(buttonSize * 5).height(buttonSize).right().padBottom(smallGap);
        myDialog.getButtonTable().add().width(medGap);
        myDialog.getButtonTable().add(new Image(moneyIcon)).width(buttonSize).height(buttonSize).padBottom(smallGap).right();
        Label lblMoney = new Label(""+library.money, uiSkin, "simple-bold-italic-medium") ;
        lblMoney.setAlignment(Align.left);
        lblMoney.setFontScale(scale);
        myDialog.getButtonTable().add().width(medGap);
        myDialog.getButtonTable().add(lblMoney).padBottom(smallGap).left();
        myDialog.getButtonTable().add().width(medGap);
        myDialog.getButtonTable().add(btnOK).height(buttonSize).width(buttonSize);

        myDialog.getButtonTable().add().width(gap);
        myDialog.getButtonTable().row();
        myDialog.getButtonTable().add().height(gap);

    }



    /**
     * Builds a square portrait in three stacked layers, drawn in this order: green gradient
     * background, the smith portrait, then the frame on top.
     */
    public Table getPortraitTable(float desiredSize)
    {

        Table portraitCell = new Table();


        Stack imageStack = new Stack();

        Image imgSmallFrame = new Image(library.getUITR("big_frame"));
        Image imgBorderBoxImage = new Image(library.getUITR("gradient_green"));
        imgBorderBoxImage.setPosition(scale*5, scale*5);



        // The portrait texture is loaded once and reused on every rebuild; dispose releases it and
        // sets it to null, so a later call would load it again.
        if (portraitTexture == null)
            portraitTexture = new Texture(Gdx.files.internal("data/town/smith_portrait.png"));



        Image imgRace = new Image(portraitTexture);
        imgRace.setPosition(scale*5,scale*5);

        imageStack.add(imgBorderBoxImage);
        imageStack.add(imgRace);
        imageStack.add(imgSmallFrame);
        portraitCell.row();
        portraitCell.add(imageStack).width(desiredSize).height(desiredSize);


        return portraitCell;
    }


    /**
     * Places the inventory list inside an indented nine-patch frame within the content table,
     * sized from whatever space the title and button tables leave.
     */
    public void drawPanels()
    {
        Log.i(TAG,"RepairWindow: drawPanels()");
        Boolean debug = false;
        final NinePatch myNinePatch = new NinePatch(library.getUITR("small_frame_indented"), 4, 4, 4, 4);
        final NinePatchDrawable drawable = new NinePatchDrawable(myNinePatch);

        // With scale 1 (medGap 10), h 800, a title table 300 high and a button table 200 high,
        // itemH is 800 - 300 - 200 - 140 = 160. This relies on drawButtons running first so both
        // tables already have their heights.
        int itemH = ((int) h -
                (int) myDialog.getTitleTable().getHeight() - (int) myDialog.getButtonTable().getHeight()) - (medGap * 14);
        int itemW = (int) (w - (medGap * 5));

        Table masterPanel= new Table();
        if (debug)
            masterPanel.debug();

        Table ivtInventory  = ilv.getInventoryListTable(debug, itemW, itemH);
        ivtInventory.setBackground(drawable);

        masterPanel.row();
        masterPanel.add().height(medGap*10);
        masterPanel.row();
        masterPanel.add().height(medGap);
        masterPanel.row();
        masterPanel.add().width(medGap*2);
        masterPanel.add(ivtInventory).pad(smallGap,smallGap,smallGap,smallGap).height(itemH+gap).width(itemW);
        masterPanel.add().width(medGap*2);
        masterPanel.row();
        masterPanel.add().height(medGap);


        myDialog.getContentTable().row();
        myDialog.getContentTable().add(masterPanel).height(itemH).top();


    }

    /**
     * Sums the repair price of every armor item with a damage percent above zero across all
     * characters' complete inventories. Each price is item price times damage percent times
     * repairRatio, truncated and raised to at least 1. For example, price 200, damage 0.25 and
     * ratio 0.5 cost 25, while price 3, damage 0.1 and ratio 0.5 give 0.15, which becomes 1.
     */
    public int getRepairAllCost()
    {
        int totalRepairCost = 0;

        for(int i = 0; i< characters.size(); ++i)
        {
            CharacterRenderer cr = characters.get(i);

            ArrayList<InventoryItem> inventoryItems  = cr.getInventoryComplete();

            for (InventoryItem item: inventoryItems)
            {
                if (item.armor != null && item.armor.getDamagePercent(cr, library) > 0)
                {
                    int itemRepairCost = (int) (item.getPrice() * item.armor.getDamagePercent(cr, library) * repairRatio);
                    if (itemRepairCost <1) itemRepairCost = 1;

                    totalRepairCost +=itemRepairCost;
                }
            }


        }
        return totalRepairCost;
    }

    /**
     * A null character returns without rebuilding, and a non-armor item returns the same way. An
     * id with no item still rebuilds the display. The price follows the same formula as
     * getRepairAllCost; if money is short a buzzer plays and the damage is kept, but the selection
     * is still cleared.
     */
    public void repairInventoryItem(CharacterRenderer cr, String id)
    {
        Log.i(TAG,"repair inventory id:"+id);
        if (cr==null)
        {
            return;
        }
        InventoryItem item = cr.getInventoryItem(id);
        if (item != null)
        {
            if (item.armor == null)
                return;

            int itemRepairCost = (int) (item.getPrice() * item.armor.getDamagePercent(cr, library) * repairRatio);
            if (itemRepairCost <1) itemRepairCost = 1;
            if (itemRepairCost <1) itemRepairCost = 1;
            // The price is charged only when it is covered by money, and the item's damage is then
            // set to 0.
            if (itemRepairCost <= library.money)
            {
                library.subtractMoney(itemRepairCost);
                if (item.armor != null)
                    item.armor.damageTaken = 0;
            }
            else
            {
                library.playSound("buzzer");
            }
            ilv.si.needRefresh = true;
            ilv.deSelectInventoryItem();
        }

        refreshDisplay();
    }

    /**
     * Clears damage on every damaged armor item of every character without touching money; the
     * Repair All listener charges getRepairAllCost before calling this.
     */
    public void repairAllInventoryItems()
    {

        for(int i = 0; i< characters.size(); ++i)
        {
            CharacterRenderer cr = characters.get(i);

            ArrayList<InventoryItem> inventoryItems  = cr.getInventoryComplete();

            for (InventoryItem item: inventoryItems)
            {
                if (item.armor != null && item.armor.getDamagePercent(cr, library) > 0)
                {

                    item.armor.damageTaken = 0;

                }
            }


        }
        // Deselecting before the rebuild leaves Repair disabled, since no item is selected.
        ilv.deSelectInventoryItem();

        refreshDisplay();
    }

    public void setTooltip (String tooltext) {   tooltip_text = tooltext; needRefesh = true;}
    public String getTooltip ()
    {
        return tooltip_text;
    }
    /**
     * Upper-cases the first letter after each space character and lower-cases every other letter,
     * so "hELLO wORLD" becomes "Hello World". Null or empty input is returned unchanged.
     */
    public  static String toTitleCase(String str) {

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
    float tooltipX, tooltipY;
    public float getTooltipX()
    {
        return  tooltipX;
    }
    public float getTooltipY()
    {
        return  tooltipY;
    }



    @Override
    public void dispose() {

        // The shared skin is disposed only when the library's UISKIN_LOAD flag is set.
        if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD)
        uiSkin.dispose();

        if (ilv != null)
            ilv.dispose();

        if (portraitTexture != null) {
            portraitTexture.dispose();
            portraitTexture = null;
        }
    }
}
