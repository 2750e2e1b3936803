/*
 * Builds and refreshes a libGDX scene2d dialog that shows one of four pages: credits read from XML
 * files, a scrolling history log, a framed item picture, or a framed character portrait. The
 * constructor or init stores the inputs, computes the layout metrics in setSize, builds the header
 * with drawHeader, then changePage empties the content table and fills it for the selected page.
 * The layout fields set by setSize are read by every draw method. panelLog holds whichever scroll
 * pane was built last, so setScrollbar and getScrollbar act on that pane. Pressing OK only raises
 * needToClose; the caller polls needToCloseDialog and then calls closeDialog, which hides the
 * dialog and lowers the flag again.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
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
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

//Data Dialog allows showing all credits, a log, and a picture in a simple dialogue box.
public class DataDialog implements Disposable {

    /**
     * Log tag used by drawCredits and by the click listener built in addTooltip.
     */
    private static final String TAG = "DataDialog";

    Label titleLabel, tooltipLabel;
    /**
     * Set by the addTooltip listener to the clicked actor's stage position, offset by the content
     * size, and read back through getTooltipX and getTooltipY.
     */
    float tooltipX, tooltipY;

    /**
     * Taken from the ScreenManager singleton when the field is initialised, so the library must
     * already be loaded before a DataDialog is built; dispose may dispose this shared skin.
     */
    final private Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();
    private Stage myStage;
    private ScrollPane panelLog = null;
    Camera dialogCamera;
    private Dialog myDialog = null;
    private AssetManager assetManager;
    private Library library;
    private float scale;
    /**
     * wasSetUp becomes true only through markAsSetUp and is reset by init; needToClose is raised
     * by the OK button or markAsNeedToClose and cleared by closeDialog or init.
     */
    private Boolean wasSetUp = false, needToClose = false;
    /**
     * Pixel sizes derived from scale in setSize; they stay stale until setSize runs again.
     */
    private int gap, buttonSize, valueWidth, smallGap, medGap, frameSize, iconSize, smallIconSize;
    private String hScrollPaneStyle, vScrollPaneStyle;
    public enum displayPages {CREDITS, LOG, PICTURE, PORTRAIT}
    private displayPages selectedPage = displayPages.LOG;
    private String title = "Expedition Log      ";
    private int contentWidth, contentHeight, dialogW, dialogH;
    /**
     * phoneMode can only be true on Android, because the constructor and init force it off on
     * every other platform.
     */
    private Boolean phoneMode = false, narrowPane = false, visible = true;
    /**
     * At most one of tempTX and tempTR is non-null after either setPicture overload;
     * getPictureTable draws whichever one is set.
     */
    private Texture tempTX = null;
    private TextureRegion tempTR = null;
    private String picName = "";
    private Item.rarityTypes picRarity = null;
    HistoryLogObject historyLog = null;
    /**
     * Filled by loadCredits and kept for the dialog's lifetime, so the XML is parsed only while
     * creditsLoaded is still false.
     */
    ArrayList<Credit> myCredits = new ArrayList<>();
    CharacterRenderer selectedCharacter = null;
    Boolean creditsLoaded = false;
    String tooltip_text = "";
    private Boolean fixedControls = false;
    /**
     * A single OK button shared across pages: drawHeader puts it in the title table on the credits
     * and log pages, while drawPortrait and drawPicture put it beside the image instead.
     */
    final ImageButton btnOK;
    Timer myTimer = new Timer();

    /**
     * Builds the dialog once; the same object can later be reconfigured with init rather than
     * being constructed again.
     */
    public DataDialog(Camera dialogCamera, int width, int height, AssetManager assetManager, Library library,
                      displayPages selectedPage, HistoryLogObject historyLog, float scale, Boolean fixedControls, Boolean narrowPane) {
        btnOK = new ImageButton(uiSkin, "ok-button");
        this.dialogCamera = dialogCamera;
        this.assetManager = assetManager;
        this.library = library;
        this.selectedPage = selectedPage;
        this.historyLog = historyLog;
        this.fixedControls = fixedControls;
        this.narrowPane = narrowPane;

        phoneMode = (Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        if (ScreenManager.getInstance().getGame().getPlatformType()!= MyGdxGame.platformTypes.ANDROID) phoneMode=false;
        float multiplier = 1.0f;
        // On phones the log text is drawn 1.4 times larger than the scale alone would give.
        if (phoneMode) multiplier = 1.4f;

        //initialize table based list for long descriptions
        if (historyLog != null) historyLog.initTableFreeFlowing(uiSkin,"simple-bold", "font-bold",
                scale * multiplier, scale * 1);   //initialize the log with proper skin

        if (myDialog == null) {
            // Overrides the preferred size so the dialog is laid out to the dialogW by dialogH box
            // set in setSize, not to the size its content would ask for.
            myDialog = new Dialog("", uiSkin, "dialog") {
                public float getPrefWidth() {  return dialogW; }
                public float getPrefHeight() { return dialogH; }
            };

        }

        // Must come after the dialog exists, because setSize also resizes myDialog.
        setSize(width, height, scale);

        // A click only clears the tooltip and raises needToClose; the code that polls
        // needToCloseDialog does the actual closing.
        btnOK.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                tooltip_text = "";
                needToClose = true;
            }
        });

        // Starts at once and repeats every 20 seconds, asking for a frame so that timed values
        // still update when rendering is not continuous.
        myTimer.scheduleTask(new Timer.Task() {
            public void run() {
                Gdx.graphics.requestRendering();
            }
        }, 0, 20); //refresh screen (for timers) every 20 seconds.

        // drawHeader creates titleLabel, which changeHeader inside changePage writes to, so the
        // header must be built before the first page.
        drawHeader();
        clearInfo();
        changePage(this.selectedPage);
    }

    public void dispose() {
        // The shared skin is disposed only when the library's UISKIN_LOAD flag is set.
        if (ScreenManager.getInstance().getLibrary().UISKIN_LOAD)
            uiSkin.dispose(); //dispose uiSkin
    }

    /**
     * Reuses this dialog with new inputs, resetting the setup, close and visibility flags as if it
     * were newly constructed.
     */
    public void init(Camera dialogCamera, int width, int height, AssetManager assetManager, Library library,
                     displayPages selectedPage, HistoryLogObject historyLog, float scale, Boolean fixedControls, Boolean narrowPane) {
        this.dialogCamera = dialogCamera;
        this.assetManager = assetManager;
        this.library = library;
        this.selectedPage = selectedPage;
        this.historyLog = historyLog;
        this.fixedControls = fixedControls;
        this.narrowPane = narrowPane;
        wasSetUp = false;
        needToClose = false;
        visible = true;

        phoneMode = (Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        if (ScreenManager.getInstance().getGame().getPlatformType()!= MyGdxGame.platformTypes.ANDROID) phoneMode=false;
        float multiplier = 1.0f;
        if (phoneMode) multiplier = 1.4f;

        //initialize table based list for long descriptions
        if (historyLog != null) historyLog.initTableFreeFlowing(uiSkin,"simple-bold", "font-bold",
                scale * multiplier, scale * 1);   //initialize the log with proper skin

        setSize(width, height, scale);

        myTimer.scheduleTask(new Timer.Task() {
            public void run() {
                Gdx.graphics.requestRendering();
            }
        }, 0, 20); //refresh screen (for timers) every 20 seconds.
        // Empties the title and button tables first, so drawHeader does not append a second header
        // row to the old one.
        clearHeader();
        drawHeader();
        clearInfo();
        changePage(this.selectedPage);
    }

    /**
     * Width and height become both the content size and the dialog's preferred size. For example,
     * scale 0.5 gives gap 15, buttonSize 36, frameSize 37 and iconSize 32. Content already drawn
     * keeps its old sizes until refreshDisplay rebuilds it.
     */
    public void setSize(float width, float height, float scale) {
        contentWidth = (int) width; contentHeight = (int) height;
        dialogW = contentWidth; dialogH = contentHeight;
        this.scale = scale;
        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy-large";
        // On desktop the smaller scroll bar styles are picked when the window is 2200 pixels wide
        // or less; on other platforms they are picked when scale is below 1 or controls are fixed.
        if (ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.DESKTOP) {
           if (Gdx.app.getGraphics().getWidth()<=2200) {  //make it fit
               vScrollPaneStyle = "vertical-fancy";
               hScrollPaneStyle = "horizontal-fancy";
           }
        } else {
            if ((scale < 1.0f) || (fixedControls)) {  //make it fit
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }
        gap = (int)(30*scale);
        buttonSize = (int)(72*scale);
        valueWidth = (int)(100*scale);
        smallGap = (int)(5*scale);
        medGap = (int)(10*scale);
        frameSize = (int)(74*scale);
        iconSize = (int)(64*scale);
        smallIconSize = (int)(48*scale);
        myDialog.setHeight(height); myDialog.setWidth(width);
    }

    public void setSelectedCharacter(CharacterRenderer character) {
        selectedCharacter = character;
    }

    public Boolean wasSetUp() { return wasSetUp; }

    public Boolean isVisible() { return visible; }

    public void markAsSetUp() { wasSetUp = true; }

    /**
     * Lets outside code ask for the same close as pressing OK; the dialog still waits for the
     * caller to call closeDialog.
     */
    public void markAsNeedToClose() { needToClose = true; }

    public Boolean needToCloseDialog() { return needToClose; }

    public String getTooltip() {  return tooltip_text; }

    public float getTooltipX() { return tooltipX; }

    public float getTooltipY() { return tooltipY; }

    public void clearTooltip() { tooltip_text = ""; }

    /**
     * Clears every actor already on the stage before showing the dialog, so the dialog is left as
     * the stage's only content.
     */
    public void show(Stage myStage) {
        this.myStage = myStage;
        visible = true;
        myStage.clear();
        myDialog.show(myStage);
    }

    /**
     * Rebuilds the header and the current page with the current fields, so changes from setSize,
     * setPicture or setSelectedCharacter appear.
     */
    public void refreshDisplay() {
        clearHeader();
        drawHeader();
        changePage(this.selectedPage);
    }

    /**
     * Sets the title for the page, pushes it into the label with changeHeader, then draws the page
     * body into the freshly emptied content table.
     */
    private void changePage(displayPages page) {
        selectedPage = page; clearInfo();
        if (selectedPage == displayPages.CREDITS) {
            title = "Credits                ";
            changeHeader();
            drawCredits();
        }
        else if (selectedPage == displayPages.LOG) {
            title = "Expedition Log      ";
            changeHeader();
            drawLog();
        }
        else if (selectedPage == displayPages.PORTRAIT) {
            // The portrait page is titled with the selected character's name, or a generic title
            // when no character is set.
            if (selectedCharacter != null) title = selectedCharacter.stats.getCharacterName();
            else title = "Portrait         ";
            changeHeader();
            drawPortrait();
        }
        else if (selectedPage == displayPages.PICTURE) {
            // The picture page uses the name given to setPicture, which is empty after
            // clearPicture.
            title = picName;
            changeHeader();
            drawPicture();
        }
    }

    /**
     * Lowers needToClose so the next poll does not close again, and marks the dialog hidden; it
     * does not remove the dialog from the stage.
     */
    public void closeDialog() {  needToClose = false; visible = false; }

    private void clearHeader() {
        myDialog.getTitleTable().clearChildren();
        myDialog.getButtonTable().clearChildren();
    }

    /**
     * Takes effect only on the next changePage, through refreshDisplay or init.
     */
    public void setPicture(Texture itemTX, String name, Item.rarityTypes rarity) {
        tempTX = itemTX; tempTR = null; picName = name;
        picRarity = rarity;
    }

    public void setPicture(TextureRegion itemTR, String name, Item.rarityTypes rarity) {
        tempTR = itemTR; tempTX = null; picName = name;
        picRarity = rarity;
    }

    public void clearPicture() {
        tempTX = null; tempTR = null; picName = "";
    }

    private void clearInfo() {
        myDialog.getContentTable().clearChildren();
    }

    /**
     * The x range reaches 100 units left of the button, and its width and height are multiplied by
     * scale. For example, a button at x 500 with width 72 at scale 1 matches x from 400 to 572.
     * The y value is negated because the caller's mouse y counts from the top of the screen.
     */
    public Boolean isOverOKButton (float x, float y) { //returns true if mouse coordinates are over OK button.
        if ( (x >= btnOK.getX() - 100) && (x <= btnOK.getX() + btnOK.getWidth() * scale) ) {
            y = -y;  //mouse y is based on top of screen
            if ((y >= btnOK.getY()) && (y <= btnOK.getY() + btnOK.getHeight() * scale))
                return true;
            else return false;
        } else return false;
    }

    /**
     * Puts the tooltip label in the button table, then lays out the title row as spacer, title,
     * spacer, gap, and, on the credits and log pages only, the OK button. For example,
     * contentWidth 1000 with gap 30 and buttonSize 72 gives a title 1000 - 2 × 102 = 796 wide. The
     * page is checked when the header is drawn, so a switch to or from the picture pages needs the
     * header rebuilt.
     */
    private void drawHeader() {
        tooltipLabel = new Label(tooltip_text, uiSkin, "simple-italic-small");
        myDialog.getButtonTable().add(tooltipLabel).width(contentWidth - 60).padBottom(20).padLeft(0).padRight(0).center().align(Align.center);

        myDialog.getContentTable().setWidth(contentWidth);
        myDialog.getTitleTable().setWidth(contentWidth);
        myDialog.getButtonTable().setWidth(contentWidth);

        titleLabel = new Label(title, uiSkin, "large-red");
        titleLabel.setAlignment(Align.center);titleLabel.setFontScale(scale); titleLabel.setWrap(true);

        myDialog.getTitleTable().row();
        myDialog.getTitleTable().add().width(buttonSize);
        myDialog.getTitleTable().add(titleLabel).align(Align.center).width(contentWidth - (gap + buttonSize)*2).padTop(gap * 3);
        myDialog.getTitleTable().add().width(buttonSize);
        myDialog.getTitleTable().add().width(gap);
        if ((selectedPage != displayPages.PICTURE) && (selectedPage != displayPages.PORTRAIT)) {
            myDialog.getTitleTable().add(btnOK).height(buttonSize).width(buttonSize).padTop(iconSize + gap * 3);
            myDialog.getTitleTable().add().width(gap*2);
        }
        myDialog.getTitleTable().row();
        myDialog.getTitleTable().add().height(gap);
    }

    /**
     * Replaces the label style with a fresh copy of the skin's large-red style, sets the content
     * table's top padding to buttonSize, and starts a new dialog row at least iconSize high.
     */
    public void changeHeader() {
        titleLabel.setText(title);
        titleLabel.setStyle(new Label.LabelStyle(
                uiSkin.get("large-red", Label.LabelStyle.class)));
        myDialog.getContentTable().top().pad(buttonSize, gap, medGap, gap);
        myDialog.row().minHeight(iconSize);
    }

    public displayPages getSelectedPage() { return selectedPage; }

    public void setScrollbar(float value) {  //sets scrollbar position of log pane (between 0 and 1)
        // The value is clamped to 0..1 first, and nothing happens before any log or credits pane
        // has been built.
        if (panelLog != null) panelLog.setScrollPercentY(MathUtils.clamp(value, 0.0f, 1.0f));
    }

    public float getScrollbar() { //returns scrollbar position  of log pane (between 0 and 1)
        if (panelLog != null) return panelLog.getScrollPercentY();
        else return 0;
    }

    /**
     * Column widths come from the content width. For example, contentWidth 1000 and gap 30 give a
     * tableWidth of 820 and a logWidth of 697; phone mode uses 55% instead of 85%, and narrowPane
     * takes a further 85%. historyLog must be non-null here, because its entries are read without
     * a check.
     */
    public void drawLog() { //Game Log with history
        int tableWidth = contentWidth - gap*6;
        float logWidth = (float)tableWidth * 0.85f;
        if (phoneMode) logWidth = (float)tableWidth * 0.55f;
        if (narrowPane) logWidth = logWidth * 0.85f;

        Table logTable = new Table();
        logTable.pad(smallGap, smallGap, smallGap, smallGap);
        logTable.row().top();

        Table historyLogTable = new Table();
        historyLogTable.align(Align.topLeft);
        historyLogTable.row().height(medGap*2);
        historyLogTable.add().height(medGap*2);
        historyLogTable.row().top();

        String last = "";
        for (String thisString : historyLog.getAll()) {
           historyLogTable.row();
           // An entry starting with "Day " gets a heading: a flourish, the centred text, then a
           // second flourish, spread over three columns.
           if (thisString.startsWith("Day ")) {
               historyLogTable.add(new Image(library.getUITR("flourish"))).colspan(3);
               historyLogTable.row();
               historyLogTable.add().width(medGap);
               Label label = new Label(thisString, uiSkin, "simple-bold-italic-medium");
               label.setAlignment(Align.center);
               historyLogTable.add(label).width(tableWidth-medGap*2).center();
               historyLogTable.add().width(medGap);
               historyLogTable.row();
               historyLogTable.add(new Image(library.getUITR("flourish1"))).colspan(3);
           } else {
               // Entries of underscores become a decorative line; one is drawn only when the
               // previous entry did not also start with underscores, so a run of such entries
               // gives a single line.
               if (thisString.startsWith("________________")) {
                    if (!last.startsWith("______________")) {
                        historyLogTable.add().width(medGap);
                        historyLogTable.add(new Image(library.getUITR("decorative_line"))).width(tableWidth-medGap*2);
                        historyLogTable.add().width(medGap);
                        historyLogTable.row();
                    }
                } else {
                    historyLogTable.add().width(medGap);
                    // Every other entry is laid out by the library's free-flowing renderer at
                    // logWidth, with a medGap spacer on each side.
                    historyLogTable.add(library.drawTableFreeFlowing(historyLog, thisString, logWidth).left()).width(logWidth).left();
                    historyLogTable.add().width(medGap);
                }
            }
            last = thisString;
        }

        // Uses the header heights from the last layout. For example, contentHeight 800 with a
        // 200-high title table, a 50-high button table and gap 30 leaves 800 - 200 - 50 - 150 =
        // 400.
        final int logHeight = contentHeight - (int)myDialog.getTitleTable().getHeight() - (int)myDialog.getButtonTable().getHeight() - gap*5;
        logTable.add(historyLogTable).width(tableWidth).align(Align.topLeft);
        panelLog = new ScrollPane(logTable, uiSkin, vScrollPaneStyle);
        panelLog.setFadeScrollBars(false); //scrollbars always visible
        panelLog.setVariableSizeKnobs (false);  //constant size knob
        panelLog.setScrollingDisabled(true, false); //scroll vertically

         // Layout is run first so the pane knows its content size, then scrollTo a zero rectangle
         // at the origin moves the view to the bottom, which is the end of the log.
         panelLog.layout();
         panelLog.scrollTo(0, 0, 0, 0);

        myDialog.getContentTable().row();
        myDialog.getContentTable().add().height(gap*2);
        myDialog.getContentTable().row();

        myDialog.getContentTable().add(panelLog).height(logHeight).width(tableWidth + gap*2).align(Align.center)
         .pad(gap, gap, gap, gap);
    }

    /**
     * Loads the base credits file first, then each world's local credits.xml in sorted world
     * order, with world entries prefixed by the title-cased world name. This loading is skipped
     * once any file has loaded.
     */
    public void drawCredits() {  //add credit files to table and display
        if (!creditsLoaded) {
            loadCredits("data/specs/credits.xml", ""); //always first
            for (World myWorld : library.getWorldsSorted()) {
                String filename = "data/" + myWorld.path + "credits.xml";
                Log.i(TAG, "credits path for world " + myWorld.designator + " " + filename);
                if (Gdx.files.local(filename).exists()) loadCredits(filename, Library.toTitleCase(myWorld.name));
            }
        }

        // Credit text is 1.25 times the dialog scale; previewW is contentWidth - 4 × gap, for
        // example 1000 - 120 = 880.
        float previewScale = scale * 1.25f;
        int previewW = (int)((float)contentWidth * 1.0f - gap * 4);
        final int creditsHeight;

        Table creditsTable = new Table();
        creditsTable.pad(smallGap, smallGap, smallGap, smallGap);
        creditsTable.row().top();

        Table innerTable = new Table();
        innerTable.align(Align.topLeft);
        innerTable.row().height(medGap*2);
        innerTable.add().height(medGap*2);
        innerTable.row().top();

        for (Credit thisCredit : myCredits) {
            Table creditTable = new Table();
            creditTable.row();
            // A category header uses five columns, with the centre column holding a flourish, the
            // centred name and a second flourish, each 60% of previewW minus 2 × medGap wide (528
            // - 40 = 488 for previewW 880).
            if (thisCredit.categoryHeader == true) {
                creditTable.add().height(gap);
                creditTable.row();
                creditTable.add().width(medGap*2);
                creditTable.add();
                Cell cellForMiddle = creditTable.add(new Image(library.getUITR("flourish")));
                float widerWidth = previewW*0.6f;
                cellForMiddle.width(widerWidth-medGap*2);
                creditTable.add();
                creditTable.add().width(medGap);
                creditTable.row();
                creditTable.add();
                creditTable.add();
                Label label = new Label(thisCredit.text, uiSkin, "simple-bold-italic-medium");
                label.setAlignment(Align.center); label.setFontScale(previewScale);
                creditTable.add(label).center();
                creditTable.add();
                creditTable.add();
                creditTable.row();
                creditTable.add();
                creditTable.add();
                creditTable.add(new Image(library.getUITR("flourish1"))).width(widerWidth-medGap*2);
                creditTable.add();
                creditTable.add();
                creditTable.row();
                creditTable.add().height(gap);
                creditTable.row();
            } else {
                // Text takes 90% of the row, or 50% when a URL shares the row. picWidth and
                // picHeight are fractions of previewW, so a 0.2 picture leaves text 880 × (0.5 -
                // 0.2) - 30 = 234 wide.
                float multiplier = 0.9f;   //width of main label
                if ( (!thisCredit.text.equals("")) && (!thisCredit.url.equals(""))) multiplier = 0.5f;
                String myStyle = "simple";
                if (!thisCredit.style.equals("")) myStyle = thisCredit.style;
                Label label = new Label(thisCredit.text, uiSkin, myStyle);
                if (thisCredit.align.equals("right")) label.setAlignment(Align.right);
                else if (thisCredit.align.equals("center")) label.setAlignment(Align.center);
                else label.setAlignment(Align.left);
                label.setWrap(true); label.setFontScale(previewScale);
                creditTable.add();
                if (!thisCredit.pic.equals("")) {
                    label.setWidth(previewW * (multiplier-thisCredit.picWidth) -gap);
                    Stack stackPic = new Stack();
                    TextureRegion picture = ScreenManager.getInstance().getLibrary().getUITR(thisCredit.pic);
                    // A picture name the library cannot resolve leaves an empty stack that still
                    // takes the picture's cell size.
                    if (picture != null)  stackPic.add(new Image(picture));
                    // The picture goes to the right of the text only when picPosition is "right",
                    // in any case; any other value puts it on the left.
                    if (thisCredit.picPosition.toLowerCase().equals("right")) {
                        creditTable.add(label).width(previewW*(multiplier-thisCredit.picWidth) - gap).left();
                        creditTable.add().width(gap);
                        creditTable.add(stackPic).width(previewW*thisCredit.picWidth).height(previewW*thisCredit.picHeight);
                    } else {
                        creditTable.add(stackPic).width(previewW*thisCredit.picWidth).height(previewW*thisCredit.picHeight);
                        creditTable.add().width(gap);
                        creditTable.add(label).width(previewW*(multiplier-thisCredit.picWidth) - gap).left();
                    }
                } else if (!thisCredit.text.equals("")) {
                    label.setWidth(previewW * multiplier);
                    creditTable.add(label).width(previewW * multiplier).left();
                }

                // A URL gets a blue, clickable, wrapped label at 35% of previewW beside the text,
                // or the whole previewW when the credit has no text; a click hands the address to
                // Gdx.net.openURI.
                if (!thisCredit.url.equals("")) {
                    creditTable.add().width(gap);
                    Label urlLabel = new Label(thisCredit.url, uiSkin);
                    urlLabel.setWrap(true); urlLabel.setFontScale(previewScale);
                    urlLabel.setWidth(previewW*0.35f - gap);
                    urlLabel.setAlignment(Align.center);
                    urlLabel.setColor(Color.BLUE);
                    final String url = thisCredit.url;
                    urlLabel.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            Gdx.net.openURI(url);
                        }
                    });
                    if (!thisCredit.text.equals("")) creditTable.add(urlLabel).width(previewW*0.35f - gap).right();
                    else creditTable.add(urlLabel).width(previewW);
                }
                // Mail addresses are opened with a "mailto:" prefix, and unlike web links their
                // alignment follows the credit's align attribute, which replaces the centring set
                // just above.
                if (!thisCredit.mailurl.equals("")) {
                    creditTable.add().width(gap);
                    Label urlLabel = new Label(thisCredit.mailurl, uiSkin);
                    urlLabel.setWrap(true); urlLabel.setFontScale(previewScale);
                    urlLabel.setWidth(previewW*0.35f - gap);
                    urlLabel.setAlignment(Align.center);
                    urlLabel.setColor(Color.BLUE);
                    final String url = thisCredit.mailurl;
                    urlLabel.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            Gdx.net.openURI("mailto:" + url);
                        }
                    });
                    if (thisCredit.align.equals("right")) urlLabel.setAlignment(Align.right);
                    else if (thisCredit.align.equals("center")) urlLabel.setAlignment(Align.center);
                    else urlLabel.setAlignment(Align.left);
                    if (!thisCredit.text.equals("")) creditTable.add(urlLabel).width(previewW*0.35f - gap);
                    else creditTable.add(urlLabel).width(previewW);
                }
                creditTable.add();
            }
            // Each credit is its own nested table followed by a gap-high spacer row, so column
            // widths in one credit do not affect the others.
            innerTable.row();
            innerTable.add(creditTable);
            innerTable.row();
        innerTable.add().height(gap);
        }

        // The same height formula as the log page, so both panes fill the same space below the
        // header.
        creditsHeight = contentHeight - (int)myDialog.getTitleTable().getHeight() - (int)myDialog.getButtonTable().getHeight() - gap*5;
        creditsTable.add(innerTable).align(Align.topLeft);
        panelLog = new ScrollPane(creditsTable, uiSkin, vScrollPaneStyle);
        panelLog.setFadeScrollBars(false); //scrollbars always visible
        panelLog.setVariableSizeKnobs (false);  //constant size knob
        panelLog.setScrollingDisabled(true, false); //scroll vertically

        panelLog.layout();

        myDialog.getContentTable().row();
        myDialog.getContentTable().add().height(gap*3);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(panelLog).height(creditsHeight).width(previewW + smallGap*2).align(Align.center)
          .pad(smallGap, smallGap, smallGap, smallGap);
    }

    /**
     * Looks for the path in internal assets first, then local storage, and returns without a
     * message if neither exists. A file whose root is not named credits, or whose type attribute
     * is not "credits", is reported on the console and skipped, leaving creditsLoaded unchanged.
     */
    private void loadCredits(String path, String worldTitle) {  //get world specific credits
        FileHandle file;
        InputStream istream;
        if (Gdx.files.internal(path).exists()) file = Gdx.files.internal(path); //get the right folder
        else if (Gdx.files.local(path).exists()) file = Gdx.files.local(path); //get the right folder
        else return;
        istream = file.read();
        XmlReader reader = new XmlReader();
        XmlReader.Element XMLRoot = reader.parse(istream);
        if (!XMLRoot.getName().equals("credits")) {
            System.out.println("file " + path + " is not a credits XML file.");
            return;
        }
        if (XMLRoot.get("type","").equals("credits")) {  //markup must specify type credits
            int i = 0; int j = 0;
            String lastCategory = "";
            for (XmlReader.Element element : XMLRoot.getChildrenByName("credit")) {
                final Credit thisCredit = new Credit();
                thisCredit.category = element.getAttribute("category", "");
                // A header entry is added whenever the category differs from the previous
                // credit's, so categories A, A, B give header A, a1, a2, header B, b1; a category
                // that comes back after another gets a second header.
                if (!thisCredit.category.equals(lastCategory)) {
                    Credit separator = new Credit();
                    separator.category = thisCredit.category;
                    String category = Library.toTitleCase(thisCredit.category);
                    // World files get headers such as "Worldname - Category"; the base file passes
                    // an empty title and gets only the category.
                    if (!worldTitle.equals("")) category = worldTitle + " - " + category;
                    separator.text = category;
                    separator.categoryHeader = true; separator.sortorder = j; j++;
                    lastCategory = thisCredit.category;
                    myCredits.add(separator);
                }
                thisCredit.text = element.getAttribute("text", "");
                thisCredit.url = element.getAttribute("url", "");
                thisCredit.mailurl = element.getAttribute("mailurl", "");
                thisCredit.pic = element.getAttribute("pic", "");
                thisCredit.align = element.getAttribute("align", "");
                thisCredit.style = element.getAttribute("style", "");
                thisCredit.picPosition = element.getAttribute("picPosition", "");
                // Missing size attributes default to "0f", which Float.valueOf reads as 0; text
                // that is not a number throws NumberFormatException.
                thisCredit.picHeight = Float.valueOf(element.getAttribute("picHeight", "0f"));
                thisCredit.picWidth = Float.valueOf(element.getAttribute("picWidth", "0f"));
                // Credits and headers are numbered by separate counters that restart at 0 for each
                // file.
                thisCredit.sortorder = i; i++;
                myCredits.add(thisCredit);
            }
        } else {
            System.out.println("Type of 'credits' not specified in file " + path + ".");
            return;
        }
        // Reached only after a file passed both checks, so a failed file lets drawCredits try the
        // files again next time.
        creditsLoaded = true;
    }

    public void drawPortrait() {  //draws character portrait
        Table frameTable = new Table();
        frameTable.pad(smallGap, smallGap, smallGap, smallGap);
        frameTable.row().top();
        // The portrait keeps a 0.91 width-to-height ratio. For example, contentHeight 800, a
        // 50-high button table and gap 30 give a height of 600 and a width of 546. When that is
        // wider than the space left beside the OK button, the width is clamped and the height set
        // to width × 1.098901, which keeps the same ratio.
        final int portraitHeight = contentHeight - (int) myDialog.getButtonTable().getHeight() - gap * 5;
        int portraitWidth = (int) (portraitHeight * 0.910f);
        int availableWidth = (int) (myDialog.getWidth() - gap - smallGap * 2 - buttonSize*2);
        int finalHeight = portraitHeight;
        int finalWidth = portraitWidth;
        if (finalWidth > availableWidth) {
            finalWidth = availableWidth;
            finalHeight = (int) (availableWidth * 1.098901f);
        }
        frameTable.add(getFullBodyPortraitTable(finalWidth, finalHeight)).align(Align.top);
        frameTable.add().width(gap);
        // The OK button is placed here beside the image, since drawHeader leaves it out of the
        // title on this page.
        frameTable.add(btnOK).width(buttonSize).height(buttonSize).top();

        myDialog.getContentTable().row();
        myDialog.getContentTable().add(frameTable).height(finalHeight).width(finalWidth).align(Align.center)
                .pad(smallGap, smallGap, smallGap, smallGap);
    }

    public void drawPicture() {  //draws ingame picture
        Table frameTable = new Table();
        frameTable.pad(smallGap, smallGap, smallGap, smallGap);
        frameTable.row().top();
        // The frame cell is sized from fullHeight + 10 × buttonSize at the same 0.91 ratio and
        // clamped like the portrait, while the picture itself is always an 8 × buttonSize square
        // below a 2 × buttonSize spacer.
        final int fullHeight = contentHeight - (int) myDialog.getButtonTable().getHeight() - gap * 5;
        int portraitWidth = (int) ((fullHeight + buttonSize*10) * 0.910f);
        int availableWidth = (int) (myDialog.getWidth() - gap - smallGap * 2 - buttonSize*2);
        int finalHeight = fullHeight + buttonSize*10;
        int finalWidth = portraitWidth;
        if (finalWidth > availableWidth) {
            finalWidth = availableWidth;
            finalHeight = (int) (availableWidth * 1.098901f);
        }
        frameTable.add().height(buttonSize*2);
        frameTable.row();
        frameTable.add(getPictureTable(buttonSize * 8, buttonSize * 8)).align(Align.top);
        frameTable.add().width(gap);
        frameTable.add(btnOK).width(buttonSize).height(buttonSize).top();

        myDialog.getContentTable().row();
        myDialog.getContentTable().add(frameTable).height(finalHeight).width(finalWidth).align(Align.center)
                .pad(smallGap, smallGap, smallGap, smallGap);
    }

    /**
     * Stacks a background, the character's full-body portrait and then the frame, so the frame is
     * drawn on top. With no selected character the returned table is empty.
     */
    public Table getFullBodyPortraitTable(int width, int height) {  //returns full body portrait
        Stack portraitStack = new Stack();
        Image frameImage = new Image(library.getUITR("big_frame"));
        if (selectedCharacter != null) {
            //change back based on ownership
            Image backImage;
            // The background shows the owner: green for player-controlled, gray for recruitable,
            // red otherwise; the ALLOW_WORLD_RECREATE setting replaces all three with one fixed
            // image.
            if (Library.ALLOW_WORLD_RECREATE) backImage = new Image(library.getUITR("banner_ad"));
            else {
                if (selectedCharacter.isPlayerControlled())
                    backImage = new Image(library.getUITR("gradient_green"));
                else {
                    if (selectedCharacter.recruitable)
                        backImage = new Image(library.getUITR("gradient_gray"));
                    else
                        backImage = new Image(library.getUITR("gradient_red"));
                }
            }
            backImage.setPosition(scale * 7, scale * 7);
            portraitStack.add(backImage);

            // The portrait is fetched on demand the first time it is needed; if it is still null
            // after that, only the background and frame are shown.
            if (selectedCharacter.getFullBodyPortrait() == null)
                selectedCharacter.retrieveFullBodyPortrait();
            if (selectedCharacter.getFullBodyPortrait() != null) {
                TextureRegion fullBodyTR = new TextureRegion(selectedCharacter.getFullBodyPortrait());
                // A TextureRegion over the whole texture is flipped vertically when the character
                // marks its portrait as flipped.
                if (selectedCharacter.isFullBodyPortraitFlipped())
                    fullBodyTR.flip(false, true);
                Image fullBodyPortraitImage = new Image(fullBodyTR);
                fullBodyPortraitImage.setPosition(scale * 7, scale * 7);
                portraitStack.add(fullBodyPortraitImage);
            }
            portraitStack.add(frameImage);
        }
        Table portraitTable = new Table();
        portraitTable.row().top().left();  //align left;
        if (selectedCharacter != null) {
            portraitTable.add(portraitStack).padTop(scale * 10).padLeft(scale * 20).padBottom(scale * 10)
                    .padRight(scale * 20).width(width).height(height).align(Align.topLeft);
        }
        return portraitTable;
    }

    /**
     * Stacks a background chosen by rarity, the picture and the frame. picRarity must be non-null
     * whenever a picture is set, because its name builds the background key. Without a picture the
     * table still holds an empty stack at the given size.
     */
    public Table getPictureTable(int width, int height) {  //returns an item
        Stack pictureStack = new Stack();
        Image frameImage = new Image(library.getUITR("big_frame"));
        if ((tempTX != null) || (tempTR != null)) {
            TextureRegion back = ScreenManager.getInstance().getLibrary().getUITR("inventory_back_" + picRarity.toString().toLowerCase());
            // An unknown rarity image is logged, and the ubiquitous background is used in its
            // place.
            if (back == null) {
                Log.i("InventoryItem", "CANNOT GET RARITY BACK IMAGE FOR " + picRarity.toString());
                back = ScreenManager.getInstance().getLibrary().getUITR("inventory_back_ubiquitous");
            }
            Image backImage = new Image(back);
            backImage.setPosition(scale * 7, scale * 7);
            pictureStack.add(backImage);

            TextureRegion pictureTR;
            if (tempTX != null) pictureTR = new TextureRegion(tempTX);
            else pictureTR = tempTR;
            Image fullBodyPortraitImage = new Image(pictureTR);
            fullBodyPortraitImage.setPosition(scale * 7, scale * 7);
            pictureStack.add(fullBodyPortraitImage);
            pictureStack.add(frameImage);
        }
        Table portraitTable = new Table();
        portraitTable.row().top().left();  //align left;
        portraitTable.add(pictureStack).padTop(scale * 10).padLeft(scale * 20).padBottom(scale * 10)
                .padRight(scale * 20).width(width).height(height).align(Align.topLeft);
        return portraitTable;
    }

    /**
     * Capitalises the first character after each space separator and lowercases the rest, so "dark
     * FOREST" becomes "Dark Forest". Tabs are not space characters here, so the character after a
     * tab is lowercased. Null or empty input is returned unchanged.
     */
    public static String toTitleCase(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        StringBuilder builder = new StringBuilder();
        boolean next_title_cap = true;
        for (char c : str.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                next_title_cap = true;
            } else if (next_title_cap) {
                c = Character.toTitleCase(c);
                next_title_cap = false;
            } else { c = Character.toLowerCase(c); }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Goes through the shortest decimal string of the value, so 2.345f becomes 2.3450000286102295
     * and rounds HALF_UP to 2.35. A negative place count throws IllegalArgumentException.
     */
    private static float round(float d, int decimalPlace) {   //round function for decimals
        if (decimalPlace < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return (float) bd.doubleValue();
    }

    /**
     * A null actor is ignored. A click stores the text and the actor's stage position minus the
     * content size, for a caller to read through getTooltip, getTooltipX and getTooltipY.
     */
    private void addTooltip(final Actor actor, final String text) {  //adds tooltip to the dialog
        if (actor != null) {
            actor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    tooltip_text = text;
                    Vector2 actorPos = actor.localToStageCoordinates(new Vector2(0, 0));
                    tooltipX = actorPos.x - contentWidth;
                    tooltipY = actorPos.y - contentHeight;
                    Log.i(TAG, "clicked " + actor.toString() + " x:" + tooltipX + ", y:" + tooltipY);
                }
            });
        }
    }

    private static final int TOOPTIP_MAX_CHARS = 100;

    /**
     * Breaks at the last space at or before index maxCharsPerLine - 1 and drops that space. For
     * example, "hello world foo" with 8 gives "hello\nworld\nfoo". If no break space is found,
     * with a space at index 0 counting as none, only the lines already built are returned and the
     * rest of the text is lost.
     */
    private String splitText(String text, int maxCharsPerLine) { //makes sure label is multiple lines
        String goodText = "";
        String goodSubtext;
        int breakAt;

        while (text.length() > maxCharsPerLine) {
            breakAt = maxCharsPerLine-1;
            while ((!text.substring(breakAt, breakAt + 1).equals(" "))&&(breakAt>0)) breakAt--;
            if (breakAt == 0) return goodText;
            goodSubtext = text.substring(0, breakAt);
            goodText = goodText + goodSubtext + '\n';
            text = text.substring(breakAt + 1, text.length());
        }
        goodText = goodText + text; //leftover

        return goodText;
    }

}
