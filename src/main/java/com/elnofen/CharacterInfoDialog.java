/*
 * Builds and rebuilds a libGDX scene2d Dialog that shows one character from a list on one of five
 * pages: attributes, skills, inventory, spells or beastiary. The constructor or init sizes the
 * dialog, draws the header and draws the requested page. Each page change clears the content table
 * and draws it again from the character's current state. Clicks write shared fields such as
 * selectedInventoryId, tooltip_text and lastSelectionPosition, then call changePage so the new
 * state shows. Inventory actions move, drop, give or balance items and end the turn in combat.
 * Flags such as needToClose and showingCharacterSelector are left for the owning screen to poll.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import java.util.ArrayList;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import java.util.Collections;
import java.util.Objects;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.math.BigDecimal;
import java.math.RoundingMode;

// Dialog allowing detailed info on a character
public class CharacterInfoDialog implements Disposable {

    private static final String TAG = CharacterInfoDialog.class.getSimpleName();
    /**
     * Layout sizes in whole pixels. All of them are recomputed in setSize from the dialog scale
     * and truncated to int. At scale 0.5, gap becomes (int)7.5 = 7 and smallGap becomes (int)1.5 =
     * 1, so very small scales can collapse the thinnest spacers to a single pixel.
     */
    private int medGap;
    private int gap, smallGap, buttonSize, valueWidth;
    private int frameSize, iconSize, smallIconSize, tinyIconSize;
    private float dialogH;
    private float dialogW, x, y;
    /**
     * Skin style names for the vertical and horizontal scroll bars. setSize picks the large or the
     * normal variant, and every page that builds a ScrollPane passes vScrollPaneStyle.
     */
    private String vScrollPaneStyle;
    private String hScrollPaneStyle;
    /**
     * Inventory grid scroll position, kept across redraws. The ScrollPane built in drawInventory
     * copies its Y percent here on every act, and the next drawInventory restores both values to
     * the new pane, so the grid does not jump to the top after each click.
     */
    float iPanelScrollbarPctX = 0, iPanelScrollbarPctY = 0;
    /**
     * panelSkills holds whichever scroll pane the skills, beastiary or inventory page built;
     * panelSpells holds only the spells pane. clearInfo nulls both, so setScrollbar and
     * getScrollbar never touch a pane from a page that is no longer shown.
     */
    ScrollPane panelSkills = null, panelSpells = null;

    /**
     * Index of the last clicked tile in the sorted inventory grid, or -1 for none. drawInventory
     * uses it to select the item that now sits at that index, which keeps a selection after the
     * list changes.
     */
    private int lastSelectionPosition = -1;
    /**
     * The character whose combat turn it is. drawInventory refuses every item action when a
     * different character is shown, even if that character has not acted yet.
     */
    private CharacterRenderer combatCurrentCharacter = null;

    /**
     * Read when the field is initialised, before the constructor body runs. The ImageButton fields
     * below depend on it, so the ScreenManager library and its skin must already exist when this
     * class is created.
     */
    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();

    private Stage myStage;
    private Dialog myDialog;
    /**
     * wasSetUp and needToClose are flags that the owner polls. markAsSetUp, markAsNeedToClose and
     * closeDialog change them, and btnOK sets needToClose from its listener.
     */
    private Boolean wasSetUp = false;
    private Boolean needToClose = false;
    /**
     * Page currently drawn. refreshButtons and changePage may overwrite it when the shown
     * character cannot use the requested page.
     */
    private displayPages selectedPage = displayPages.ATTRIBUTES;

    /**
     * Either an equipment slot name (primary_weapon, secondary_weapon, torso, pants, head, gloves,
     * boots) or a backpack item id. An empty string means nothing is selected. Each MOVE, DROP and
     * GIVE resets it to empty.
     */
    private String selectedInventoryId = "";
    private Boolean refreshInventory = true;
    private float scale = 1f;
    private Boolean phoneMode = false;
    private GridSelectionStack selectionStack = null;

    public enum displayPages {
        ATTRIBUTES, SKILLS, INVENTORY, SPELLS, BEASTIARY
    }

    /**
     * Initialised from refreshInventory, which is true here, so the dialog starts visible. init
     * sets it to true again and closeDialog sets it to false.
     */
    private Boolean visible = refreshInventory;
    /**
     * Local copy of whether the character's weapons are drawn. The pose button flips it and passes
     * the new value to toggleMyWeapons.
     */
    private Boolean weaponsToggle = false;
    String tooltip_text = "";
    float tooltipX, tooltipY;

    /**
     * Price factor passed to the item detail text. The constructor and init replace it with a
     * value derived from the main player's charisma; 0.8 is used only when the list has no main
     * player.
     */
    float sellRatio = 0.8f;

    private int numPlayers = 0;

    /**
     * Flags for overlays that this class does not draw. A button sets the matching showing flag,
     * and the owner reads these fields, opens the overlay and records its setup and closing state.
     * selectedCharacter carries the character that the portrait viewer or the give-to selector
     * works with.
     */
    public Boolean showingCharacterPortrait = false;
    public Boolean characterPortraitSetUp = false;
    public Boolean needToCloseCharacterPortrait = false;
    public Boolean showingCloseupPic = false;
    public Boolean closeupPicSetUp = false;
    public Boolean needToCloseCloseupPic = false;
    public Boolean showingCharacterSelector = false;
    public Boolean characterSelectorSetUp = false;
    public Boolean needToCloseCharacterSelector = false;
    public CharacterRenderer selectedCharacter = null;

    /**
     * The only texture this class creates and owns: the beastiary picture. getBeastiaryPicTable
     * disposes the old one before loading a new one, and dispose frees the last one.
     */
    private Texture monsterTX = null;

    Table beastPicTable = null;

    private static final int TOOPTIP_MAX_CHARS = 100;

    /**
     * Reused for each skills draw to measure the height of one wrapped line in skillFont. Row
     * heights on that page are multiples of this measurement.
     */
    GlyphLayout skillLayout = new GlyphLayout();
    /**
     * Set once in the constructor and again in init from the character shown at that time.
     * drawInventory uses it to disable every item action in combat once the turn has been spent.
     */
    private Boolean alreadyAttacked = false;
    private Boolean inTown = false;

    Label titleLabel;

    /**
     * Header and inventory buttons, created once per instance. setupButtons attaches the page and
     * navigation listeners a single time. The inventory action buttons (equip to pose) have their
     * added listeners stripped and re-attached on each drawInventory.
     */
    final ImageButton attributesPageButton = new ImageButton(uiSkin,"attributes");
    final ImageButton skillsPageButton = new ImageButton(uiSkin,"skills");
    final ImageButton inventoryPageButton = new ImageButton(uiSkin,"inventory");
    final ImageButton spellsPageButton = new ImageButton(uiSkin,"spells");
    final ImageButton beastiaryPageButton = new ImageButton(uiSkin,"beastiary");
    final ImageButton btnPrev = new ImageButton(uiSkin,"left-button");
    final ImageButton btnNext = new ImageButton(uiSkin,"right-button");
    final ImageButton btnOK = new ImageButton(uiSkin, "ok-button");
    final ImageButton equipButton = new ImageButton(uiSkin,"equip");
    final ImageButton unequipButton = new ImageButton(uiSkin,"unequip");
    final ImageButton dropButton = new ImageButton(uiSkin,"drop-item");
    final ImageButton giveButton = new ImageButton(uiSkin,"give-item");
    final ImageButton balanceButton = new ImageButton(uiSkin,"balance");
    final ImageButton zoomButton = new ImageButton(uiSkin,"zoom");
    final ImageButton poseButton = new ImageButton(uiSkin,"pose");
    /**
     * Holds the repeating render-request tasks scheduled by the constructor and by init.
     */
    Timer myTimer = new Timer();

    private CharacterRenderer currentCharacter;

    private AssetManager assetManager;
    ArrayList<CharacterRenderer> myCharacters;
    private Library library;
    private ObjectList objectList;

    BitmapFont skillFont;

    TextureRegion invulnerableIcon;
    TextureRegion boostIcon;
    TextureRegion penaltyIcon;
    TextureRegion frozenIcon;
    TextureRegion levitateIcon;
    TextureRegion waterWalkIcon;
    TextureRegion invisibleIcon;
    TextureRegion cantAttackIcon;
    TextureRegion exhaustedIcon;
    TextureRegion downIcon;
    TextureRegion immobilizedIcon;
    TextureRegion lowStaminaIcon;
    TextureRegion lowStaminaIcon1;
    TextureRegion lowStaminaIcon2;
    TextureRegion poisonIcon;
    TextureRegion bleedIcon;
    TextureRegion slowIcon;
    TextureRegion weakIcon;
    TextureRegion stunnedIcon;
    TextureRegion blindIcon;
    TextureRegion panicIcon;
    TextureRegion sleepIcon;
    TextureRegion confusedIcon;
    TextureRegion charmedIcon;
    TextureRegion silentIcon;
    TextureRegion paralyzedIcon;
    TextureRegion paralysisImmuneIcon;
    TextureRegion priorHitIcon;
    TextureRegion allyIcon;
    TextureRegion protectionIcon;
    TextureRegion markedIcon;

    NinePatch patch;
    NinePatchDrawable bannerBack;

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
     * Quantity badges for stacks of 2 to 9. The qty10Icon badge covers any stack of 10 or more,
     * through the default branch of the switch in getInventoryImage.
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

    public CharacterInfoDialog(float x, float y, float myDialogWidth, float myDialogHeight, ArrayList<CharacterRenderer> characters, CharacterRenderer currentCharacter, CharacterRenderer combatCurrentCharacter,  AssetManager assetManager, final Library library, GridSelectionStack selectionStack, displayPages selectedPage, float dialogScale, ObjectList objectListIn, Boolean intown) {

        Log.i(TAG, "setting up CharacterInfoDialog");
        Log.i(TAG, "# characters in list: "+characters.size());
        Log.i(TAG, "selected character: "+currentCharacter.stats.getCharacterName());

        // weaponsToggle starts from the character's real weapons-drawn state, so the first pose
        // click flips the actual state rather than an assumed one.
        this.currentCharacter = currentCharacter;
        if(currentCharacter != null) {
            weaponsToggle = currentCharacter.weaponsDrawn;
        }

        this.combatCurrentCharacter = combatCurrentCharacter;

        this.assetManager = assetManager;
        this.myCharacters = characters;
        this.library = library;
        this.objectList = objectListIn;
        this.selectedPage = selectedPage;
        this.inTown = intown;
        this.selectionStack = selectionStack;

        // Counts the player-controlled characters in the list. A null entry is skipped for logging
        // only, so every list entry is expected to be non-null.
        numPlayers = 0;
        for (int i = 0; i < myCharacters.size(); i++) {
            CharacterRenderer character = myCharacters.get(i);
            if (character != null) {
                Log.i(TAG, " + " + character.stats.getCharacterName());
            }
            if (character.isPlayerControlled()) {
                numPlayers++;
            }
        }
        skillFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexitalic_18.fnt");

        // The phone-mode setting applies only on Android. On every other platform it is forced
        // off, and the 1.2 font enlargements used across the pages stay inactive.
        phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        if(ScreenManager.getInstance().getGame().getPlatformType() != MyGdxGame.platformTypes.ANDROID) {
            phoneMode = false;
        }

        alreadyAttacked = this.currentCharacter.stats.hasAttacked();

        // setSize takes height before width, so the two dimensions are passed in swapped order
        // compared with this constructor's own parameters. setSize also creates myDialog, so it
        // must run before setPosition and before any header or page drawing.
        setSize((int)myDialogHeight, (int)myDialogWidth, dialogScale);
        setPosition((int)x, (int)y);

        // Sell ratio is 0.8 plus 0.03 for each charisma point above 8. Charisma 12 gives 0.8 + 4 *
        // 0.03 = 0.92, and charisma 5 gives 0.8 - 0.09 = 0.71. If several characters report
        // isMainPlayer, the last one in the list decides.
        for(int i=0;i<characters.size();i++) {
            CharacterRenderer character = characters.get(i);
            if(character.isMainPlayer()) {
                sellRatio=0.8f+((float)(character.stats.charisma-8)) * 0.03f;
            }
        }

        // Status badge icons from the UI atlas. getPortraitTable uses them when it builds the row
        // of effect icons under the portrait.
        boostIcon = library.getUITR("boost_icon");
        penaltyIcon = library.getUITR("penalty_icon");
        frozenIcon = library.getUITR("frozen_icon");
        levitateIcon = library.getUITR("levitate_icon");
        waterWalkIcon = library.getUITR("water_walk_icon");
        invisibleIcon = library.getUITR("invisible_icon");
        cantAttackIcon = library.getUITR("no_attack_icon");
        exhaustedIcon = library.getUITR("exhausted_icon");
        downIcon = library.getUITR("down_icon");
        immobilizedIcon = library.getUITR("immobile_icon");
        lowStaminaIcon = library.getUITR("low_stamina_icon");
        lowStaminaIcon1 = library.getUITR("low_stamina1_icon");
        lowStaminaIcon2 = library.getUITR("low_stamina2_icon");
        poisonIcon = library.getUITR("poison_icon");
        bleedIcon = library.getUITR("bleed_icon");
        slowIcon = library.getUITR("slow_icon");
        weakIcon = library.getUITR("weak_icon");
        stunnedIcon = library.getUITR("stun_icon");
        blindIcon = library.getUITR("blind_icon");
        panicIcon = library.getUITR("panic_icon");
        sleepIcon = library.getUITR("sleep_icon");
        confusedIcon = library.getUITR("confuse_icon");
        charmedIcon = library.getUITR("charm_icon");
        silentIcon = library.getUITR("no_magik_icon");
        paralyzedIcon = library.getUITR("paralyzed_icon");
        paralysisImmuneIcon = library.getUITR("resist_paralysis_icon");
        priorHitIcon = library.getUITR("prior_hit_icon");
        allyIcon = library.getUITR("ally_icon");
        protectionIcon = library.getUITR("protection_icon");
        markedIcon = library.getUITR("marked_icon");

        // The NinePatch keeps 13 pixels on the left, right and top edges and 2 on the bottom
        // unstretched when the banner is scaled.
        patch = new NinePatch(library.getUITR("paper_dialog_banner"), 13, 13, 13, 2);
        bannerBack = new NinePatchDrawable(patch);

        frameBox = library.getUITR("small_frame");
        backBox = library.getUITR("small_gray_box");
        highlightedFrameBox = library.getUITR("small_frame_highlighted");
        // The highlight background region comes from a library setting, so the name looked up
        // depends on the colour-blind option.
        highlightedBackBox = library.getUITR(library.getColorBlindHighlighter());
        blockedBack = library.getUITR("dead_marker");

        greenCondition = library.getUITR("green_condition");
        yellowCondition = library.getUITR("yellow_condition");
        redCondition = library.getUITR("red_condition");

        twoHandedIcon = library.getUITR("2handed");
        equippedIcon = library.getUITR("equiped");
        questIcon = library.getUITR("quest_icon");

        // Quantity badges indexed by count. The library call takes the region name and an index,
        // the same form used for the morale gauge frames.
        qty2Icon = library.getUITR("quantity", 2);
        qty3Icon = library.getUITR("quantity", 3);
        qty4Icon = library.getUITR("quantity", 4);
        qty5Icon = library.getUITR("quantity", 5);
        qty6Icon = library.getUITR("quantity", 6);
        qty7Icon = library.getUITR("quantity", 7);
        qty8Icon = library.getUITR("quantity", 8);
        qty9Icon = library.getUITR("quantity", 9);
        qty10Icon = library.getUITR("quantity", 10);

        // Asks for a frame immediately and then every 20 seconds. This keeps the dialog painting
        // when the game renders only on request.
        myTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                Gdx.graphics.requestRendering();
            }
        }, 0, 20.0f);

        // Called only from the constructor. init reuses the same button objects without calling
        // it, so page and navigation listeners are not attached twice.
        setupButtons();

        clearHeader();
        drawHeader();
        clearInfo();

        // Characters whose details are hidden get the beastiary picture now, because drawBeastiary
        // expects beastPicTable to be ready before it runs.
        if(!this.currentCharacter.canSeeCharacterInfo()) {
            beastPicTable = getBeastiaryPicTable();
        }

        // refreshButtons runs before changePage so the requested page is already checked against
        // what this character may show, then changePage draws it.
        refreshButtons();
        changePage(selectedPage);
    }

    public void init(float x, float y, float myDialogWidth, float myDialogHeight, ArrayList<CharacterRenderer> characters, CharacterRenderer currentCharacter, CharacterRenderer combatCurrentCharacter, AssetManager assetManager, final Library library, GridSelectionStack selectionStack, displayPages selectedPage, float dialogScale, ObjectList objectListIn,  Boolean intown) {

        // Reinitialises a reused dialog for a new list or character. setSize replaces myDialog, so
        // the header is rebuilt. The icon regions and button listeners set by the constructor are
        // kept.
        Log.i(TAG, "setting up CharacterInfoDialog with init()");
        Log.i(TAG, "# characters in list: " + characters.size());
        Log.i(TAG, "selected character: " + currentCharacter.stats.getCharacterName());

        this.currentCharacter = currentCharacter;
        if(currentCharacter != null) {
            weaponsToggle = currentCharacter.weaponsDrawn;
        }
        this.combatCurrentCharacter = combatCurrentCharacter;
        this.assetManager = assetManager;
        this.myCharacters = characters;
        this.library = library;
        this.objectList = objectListIn;
        this.selectedPage = selectedPage;
        this.inTown = intown;
        this.selectionStack = selectionStack;

        // Resets the state that closeDialog and the previous use left behind, so the owner sees an
        // open dialog that is not yet set up and not closing.
        visible = true;
        needToClose = false;
        wasSetUp = false;
        tooltip_text = "";

        numPlayers = 0;
        for (int i = 0; i < myCharacters.size(); i++) {
            CharacterRenderer character = myCharacters.get(i);
            if (character != null) {
                Log.i(TAG, " + " + character.stats.getCharacterName());
            }
            if (character.isPlayerControlled()) {
                numPlayers++;
            }
        }

        phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        if(ScreenManager.getInstance().getGame().getPlatformType() != MyGdxGame.platformTypes.ANDROID) {
            phoneMode = false;
        }

        alreadyAttacked = this.currentCharacter.stats.hasAttacked();

        // Same height-before-width order as in the constructor; the new Dialog replaces the old
        // one, and anything still holding the old one no longer reflects this instance.
        setSize((int)myDialogHeight, (int)myDialogWidth, dialogScale);
        setPosition((int)x, (int)y);

        for(int i=0;i<characters.size();i++) {
            CharacterRenderer character = characters.get(i);
            if(character.isMainPlayer()) {
                sellRatio=0.8f+((float)(character.stats.charisma-8)) * 0.03f;
            }
        }

        myTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                Gdx.graphics.requestRendering();
            }
        }, 0, 20.0f);

        clearHeader();
        drawHeader();
        clearInfo();

        if(!this.currentCharacter.canSeeCharacterInfo()) {
            beastPicTable = getBeastiaryPicTable();
        }

        refreshButtons();
        changePage(selectedPage);
    }

    /**
     * Frees only the beastiary picture texture. Every other region comes from the shared library
     * and is left for the library to manage.
     */
    @Override
    public void dispose() {
        if (monsterTX!=null) {
            monsterTX.dispose();
        }
    }

    /**
     * Parameter order is height, width, scale. Creates a fresh Dialog whose preferred size is
     * fixed to the given width and height, and derives every spacing and icon size from scale. At
     * scale 1.5, buttonSize is 144, frameSize 111, iconSize 96 and gap 22.
     */
    public void setSize(int height, int width, float scale) {
        dialogH = height;
        dialogW = width;
        this.scale = scale;

        Log.i(TAG, "setSize(scale: "+scale+")");

            vScrollPaneStyle = "vertical-fancy-large";
            hScrollPaneStyle = "horizontal-fancy-large";

        // On desktop the smaller scroll bar styles are chosen by window width: a window 2200
        // pixels wide or narrower gets them. On other platforms they are chosen by scale below 1.
        if(ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200) {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            if (scale < 1.0f) {
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }

        gap = (int)(15*scale);
        buttonSize = (int)(96*scale);
        valueWidth = (int)(100*scale);
        smallGap = (int)(3*scale);
        medGap = (int)(10*scale);
        frameSize = (int)(74*scale);
        iconSize = (int)(64*scale);
        smallIconSize = (int)(48*scale);
        tinyIconSize = (int)(24*scale);

        myDialog = null;
        // Overriding the preferred sizes makes table layout pack the dialog to exactly dialogW by
        // dialogH, whatever its content measures.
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
        myDialog.setHeight(height);
        myDialog.setWidth(width);
    }

    /**
     * Requires setSize to have created myDialog first. The stored x and y are replaced by each
     * call.
     */
    public void setPosition(int x,int y) {
        this.x = x;
        this.y = y;
        myDialog.setPosition(this.x, this.y);
        Log.i(TAG, "dialogX="+myDialog.getX()+" dialogY="+myDialog.getY());
    }

    /**
     * The value is clamped to 0..1, so 1.3 scrolls to the bottom and -0.2 to the top. The spells
     * page scrolls panelSpells; every other page scrolls panelSkills. A call before any pane
     * exists does nothing.
     */
    public void setScrollbar(float y) {
        if(selectedPage == displayPages.SPELLS) {
            if(panelSpells != null) {
                panelSpells.setScrollPercentY(MathUtils.clamp(y, 0, 1));
            }
        } else {
            if(panelSkills != null) {
                panelSkills.setScrollPercentY(MathUtils.clamp(y, 0, 1));
            }
        }
    }

    /**
     * Returns 0 when the current page has no scroll pane, for example the attributes page or right
     * after clearInfo.
     */
    public float getScrollbar() {
        if(selectedPage == displayPages.SPELLS) {
            if(panelSpells != null) {
                return panelSpells.getScrollPercentY();
            }
        } else {
            if(panelSkills != null) {
                return panelSkills.getScrollPercentY();
            }
        }
        return 0;
    }

    public float getX() {
        return myDialog.getX();
    }

    public float getY() {
        return myDialog.getY();
    }

    public Boolean wasSetUp() {
        return wasSetUp;
    }

    public void markAsSetUp() {wasSetUp = true; }

    public void markAsNotSetUp() {wasSetUp = false; }

    public void markAsNeedToClose() { needToClose = true; }

    public Boolean needToCloseDialog() { return needToClose; }

    public String getTooltip() {return tooltip_text;}

    public float getTooltipX() {return tooltipX;}

    public float getTooltipY() {return tooltipY;}

    public Boolean isVisible() { return visible;}

    /**
     * Stage.clear removes every actor already on the stage before the dialog is added, so this
     * dialog is left alone on that stage.
     */
    public void show(Stage stage) {
        myStage = stage;
        myStage.clear();
        myDialog.show(stage);
    }

  /**
   * Invoke the dialog as an overlay window
   *
   * @param myStage Stage to be used
   * @param x Position to be used (X)
   * @param y Position to be used (Y)
   */
  public void show(Stage myStage, int x, int y) {

    // Dialog.show centres the dialog on the stage, so the explicit position must be set after show
    // or it would be overwritten.
    this.myStage = myStage;
    myStage.clear();

    myDialog.show(this.myStage);
    myDialog.setPosition(x, y);

    Log.i(
        "CharacterInfoDialog",
        "Dialog: x="
            + myDialog.getX()
            + ", y="
            + myDialog.getY()
            + ", w="
            + myDialog.getWidth()
            + ", h="
            + myDialog.getHeight());
  }

  /**
   * Invoke the dialog centred on the stage
   *
   * @param myStage Stage to be invoked
   */
  public void showAndCenter(Stage myStage) {

    // Shows, centres, then rebuilds the header and the current page so the layout is computed for
    // the dialog as it now sits on this stage.
    this.myStage = myStage;
    this.myStage.clear();

    myDialog.show(this.myStage);
    myDialog.center();

    clearHeader();
    drawHeader();

    clearInfo();

    refreshButtons();
    changePage(selectedPage);
  }

  /** Shift to display the next character in the list */
  public void moveToNext() {
    Log.i("CharacterInfoDialog", "moveToNext()");
    // Wraps to the first entry after the last one. With three characters, index 2 + 1 = 3 exceeds
    // 2 and becomes 0. If the current character is not found, the index is -1 + 1 = 0.
    if (myCharacters.size() < 2) return; // stop no more to display

    Log.i("CharacterInfoDialog", "getCurrentCharacterIndex()=" + getCurrentCharacterIndex());
    int idx = getCurrentCharacterIndex() + 1;
    if (idx > (myCharacters.size() - 1)) idx = 0;
    Log.i("CharacterInfoDialog", "next index=" + idx);

    if ((currentCharacter = myCharacters.get(idx)) != null) {
      // Character should exist if in list
      Log.i("CharacterInfoDialog", "current character set to " + currentCharacter.stats.getCharacterName());
      weaponsToggle = currentCharacter.weaponsDrawn;
    }

    // The selection and tooltip belong to the previous character, so both are cleared before
    // drawing.
    selectedInventoryId = "";
    tooltip_text = "";

    clearInfo();
    // A character whose details are hidden needs the beastiary picture table loaded before
    // changePage can draw the beastiary page.
    if (!currentCharacter.canSeeCharacterInfo()) {
      beastPicTable = getBeastiaryPicTable();
    }
    changePage(selectedPage);
  }

  /** Step back to previous character in the list */
  public void moveToPrevious() {
    Log.i("CharacterInfoDialog", "moveToPrevious()");
    if (myCharacters.size() < 2) return; // stop no more to display

    // Steps back with wrap-around. With three characters, index 0 becomes -1 + 3 = 2. changePage
    // then redraws the header and page for the newly selected character.
    int last = getCurrentCharacterIndex() - 1;
    if (last < 0) last = last + myCharacters.size();
    currentCharacter = myCharacters.get(last);
    if (currentCharacter != null) {
      // Character should exist if in list
      weaponsToggle = currentCharacter.weaponsDrawn;
    }
    tooltip_text = "";
    selectedInventoryId = "";

    clearInfo();
    if (!currentCharacter.canSeeCharacterInfo()) {
      beastPicTable = getBeastiaryPicTable();
    }
    changePage(selectedPage);
  }

  /** Enable the page buttons that fit the current character and keep the selected page valid */
  private void refreshButtons() {
    // Unchecks every page button first, so that at most one is checked once changePage checks the
    // page it draws.
    Log.i("CharacterInfoDialog", "refreshButtons()");

    attributesPageButton.setChecked(false);
    skillsPageButton.setChecked(false);
    inventoryPageButton.setChecked(false);
    spellsPageButton.setChecked(false);
    beastiaryPageButton.setChecked(false);

    // Characters with visible details get attributes, skills, inventory and spells, and the
    // beastiary is disabled for them. A pending beastiary request falls back to attributes.
    if (currentCharacter.canSeeCharacterInfo()) {
      attributesPageButton.setDisabled(false);
      skillsPageButton.setDisabled(false);
      inventoryPageButton.setDisabled(false);
      spellsPageButton.setDisabled(false);
      beastiaryPageButton.setDisabled(true);
      if (selectedPage == displayPages.BEASTIARY) {
        selectedPage = displayPages.ATTRIBUTES;
        attributesPageButton.setChecked(true);
      }
    } else {
      // Characters with hidden details keep attributes, spells and beastiary as valid pages; a
      // request for skills or inventory falls back to attributes.
      skillsPageButton.setDisabled(true);
      inventoryPageButton.setDisabled(true);
      spellsPageButton.setDisabled(true);
      beastiaryPageButton.setDisabled(false);
      if ((selectedPage == displayPages.ATTRIBUTES) || (selectedPage == displayPages.BEASTIARY)|| (selectedPage == displayPages.SPELLS)) {
        // OK
      } else {
        selectedPage = displayPages.ATTRIBUTES;
        attributesPageButton.setChecked(true);
      }
    }
  }

  /**
   * For player-controlled characters the forward cycle is ATTRIBUTES, INVENTORY, SPELLS, SKILLS
   * and back to ATTRIBUTES. For other characters every page except BEASTIARY goes to BEASTIARY,
   * and BEASTIARY goes to ATTRIBUTES, so they alternate between those two.
   */
  public void nextPage() {
    if (selectedPage == displayPages.ATTRIBUTES) {
      selectedPage = displayPages.INVENTORY;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.BEASTIARY;
      }
    } else if (selectedPage == displayPages.INVENTORY) {
      selectedPage = displayPages.SPELLS;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.BEASTIARY;
      }
    } else if (selectedPage == displayPages.SPELLS) {
      selectedPage = displayPages.SKILLS;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.BEASTIARY;
      }
    } else if (selectedPage == displayPages.SKILLS) {
      selectedPage = displayPages.BEASTIARY;
      if (currentCharacter.isPlayerControlled()) { // not Beastiary page
        selectedPage = displayPages.ATTRIBUTES;
      }
    } else if (selectedPage == displayPages.BEASTIARY) {
      selectedPage = displayPages.ATTRIBUTES;
    }
    changePage(selectedPage);
  }

  /**
   * Reverse of nextPage. Player-controlled characters go ATTRIBUTES, SKILLS, SPELLS, INVENTORY,
   * ATTRIBUTES. Others go from ATTRIBUTES to BEASTIARY and from every other page back to
   * ATTRIBUTES.
   */
  public void previousPage() {
    if (selectedPage == displayPages.ATTRIBUTES) {
      selectedPage = displayPages.BEASTIARY;
      if (currentCharacter.isPlayerControlled()) { // not Beastiary page
        selectedPage = displayPages.SKILLS;
      }
    } else if (selectedPage == displayPages.INVENTORY) {
      selectedPage = displayPages.ATTRIBUTES;
    } else if (selectedPage == displayPages.SPELLS) {
      selectedPage = displayPages.INVENTORY;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.ATTRIBUTES;
      }
    } else if (selectedPage == displayPages.SKILLS) {
      selectedPage = displayPages.SPELLS;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.ATTRIBUTES;
      }
    } else if (selectedPage == displayPages.BEASTIARY) {
      selectedPage = displayPages.SKILLS;
      if (!currentCharacter.isPlayerControlled()) {
        selectedPage = displayPages.ATTRIBUTES;
      }
    }
    changePage(selectedPage);
  }

  /**
   * Order matters. clearInfo empties the content table, changeHeader restyles the title, and
   * refreshButtons may rewrite this.selectedPage, so the branches below test the corrected page
   * rather than the argument.
   */
  public void changePage(displayPages selectedPage) {
    Log.i("CharacterInfoDialog", "changePage() to " + selectedPage.toString());
    this.selectedPage = selectedPage;

    clearInfo();
    changeHeader();
    refreshButtons();
    // Which pages can be drawn depends on being type, not on player control. Humans never see the
    // beastiary, and every other being sees only the beastiary or attributes; for example, SPELLS
    // requested for a monster draws attributes.
    if (currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN) {
      // Humans get the full set of pages, but no beastiary page
      if (this.selectedPage != displayPages.INVENTORY) {
        selectedInventoryId = "";
        lastSelectionPosition = -1;
      }
      if (this.selectedPage == displayPages.ATTRIBUTES) {
        drawAttributes();
        attributesPageButton.setChecked(true);
      } else if (this.selectedPage == displayPages.SKILLS) {
        drawSkills();
        skillsPageButton.setChecked(true);
      } else if (this.selectedPage == displayPages.INVENTORY) {
        // ensure we have the full body graphic using the current weapons
        // position
        if (currentCharacter.weaponsDrawn
            != currentCharacter.getFullPortraitWeaponsDrawn()) {
          currentCharacter.retrieveFullBodyPortrait();
        }
        drawInventory();
        inventoryPageButton.setChecked(true);
      } else if (this.selectedPage == displayPages.SPELLS) {
        drawSpells();
        spellsPageButton.setChecked(true);
      } else if (this.selectedPage == displayPages.BEASTIARY) {
        this.selectedPage = displayPages.ATTRIBUTES;
        drawAttributes();
        attributesPageButton.setChecked(true);
      }
    } else {
      // provide beastiary-focused feedback if it makes sense
      if (this.selectedPage == displayPages.BEASTIARY) {
        drawBeastiary();
        beastiaryPageButton.setChecked(true);
      } else {
        this.selectedPage = displayPages.ATTRIBUTES;
        drawAttributes();
        attributesPageButton.setChecked(true);
      }
    }
  }

  /**
   * Redraws the current page without refreshButtons and without the human or monster mapping of
   * changePage. The item selection survives only on the inventory page.
   */
  public void refreshPage() {
    Log.i("CharacterInfoDialog", "refreshPage()");
    clearInfo();
    changeHeader();
    if (this.selectedPage == displayPages.ATTRIBUTES) {
      selectedInventoryId = "";
      drawAttributes();
    } else if (this.selectedPage == displayPages.SKILLS) {
      selectedInventoryId = "";
      drawSkills();
    } else if (this.selectedPage == displayPages.INVENTORY) {
      drawInventory();
    } else if (this.selectedPage == displayPages.SPELLS) {
      selectedInventoryId = "";
      drawSpells();
    } else if (this.selectedPage == displayPages.BEASTIARY) {
      selectedInventoryId = "";
      drawBeastiary();
    }
  }

  private void clearHeader() {
    myDialog.getTitleTable().clearChildren();
    myDialog.getButtonTable().clearChildren();
  }

  /**
   * The scroll pane fields are nulled together with the content table, so setScrollbar and
   * getScrollbar see no pane until a page builds a new one.
   */
  private void clearInfo() {
    panelSkills = null;
    panelSpells = null;

    myDialog.getContentTable().clearChildren();
  }

  /**
   * Only resets flags; the Dialog actor is not removed here. The owner is expected to read
   * isVisible and wasSetUp and take the dialog off the stage.
   */
  public void closeDialog() {
    visible = false;
    markAsNotSetUp();
    needToClose = false;
  }

  /**
   * Matches by the string form of the character id, not by object reference, so an equal id in the
   * list counts as the current character. Returns -1 when no entry matches.
   */
  private int getCurrentCharacterIndex() {
    String thisId = this.currentCharacter.getId().toString();
    for (int i = 0; i < myCharacters.size(); i++) {
      if (myCharacters.get(i).getId().toString().equals(thisId)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Getter for the current character to be handled
   *
   * @return The CharacterRenderer object for the current character
   */
  public CharacterRenderer getCurrentCharacter() {
    return currentCharacter;
  }

  /**
   * Getter for the currently selected inventory item
   *
   * @return The string ID of the currently selected inventory ID
   */
  public String getSelectedInventoryId() {
    return selectedInventoryId;
  }

  /**
   * Update the dialog's tooltip
   *
   * @param tooltip_text The text to set up
   */
  public void setTooltip(String tooltip_text) {
    // Clears the selection and the remembered grid position before setting the text. Otherwise the
    // next inventory draw would reselect the tile at lastSelectionPosition and overwrite this
    // tooltip with that item's details.
    selectedInventoryId = "";
    lastSelectionPosition = -1;
    this.tooltip_text = tooltip_text;
  }

  /**
   * Logic to tie together buttons in the dialog's UI
   */
  private void setupButtons() {
    Log.i("CharacterInfoDialog", "setupButtons()");

    // OK only raises needToClose and clears the selection and tooltip; the owner polls
    // needToCloseDialog and closes the dialog.
    btnOK.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            Log.i("CharacterInfoDialog", "btnOK clicked");
            tooltip_text = "";
            selectedInventoryId = "";
            library.playSound("click3");
            needToClose = true;
          }
        });

    // Each page button ignores clicks while disabled. When enabled it clears the selection, draws
    // its page, and checks itself while unchecking the other four, because refreshButtons inside
    // changePage had unchecked them all.
    attributesPageButton.setChecked(selectedPage == displayPages.ATTRIBUTES);
    attributesPageButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            if (!attributesPageButton.isDisabled()) {
              tooltip_text = "";
              selectedInventoryId = "";
              changePage(displayPages.ATTRIBUTES);
              attributesPageButton.setChecked(true);
              skillsPageButton.setChecked(false);
              inventoryPageButton.setChecked(false);
              spellsPageButton.setChecked(false);
              beastiaryPageButton.setChecked(false);
            }
          }
        });

    skillsPageButton.setChecked(selectedPage == displayPages.SKILLS);
    skillsPageButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            if (!skillsPageButton.isDisabled()) {
              tooltip_text = "";
              selectedInventoryId = "";
              changePage(displayPages.SKILLS);
              attributesPageButton.setChecked(false);
              skillsPageButton.setChecked(true);
              inventoryPageButton.setChecked(false);
              spellsPageButton.setChecked(false);
              beastiaryPageButton.setChecked(false);
            }
          }
        });

    inventoryPageButton.setChecked(selectedPage == displayPages.INVENTORY);
    inventoryPageButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            if (!inventoryPageButton.isDisabled()) {
              tooltip_text = "";
              selectedInventoryId = "";
              changePage(displayPages.INVENTORY);
              attributesPageButton.setChecked(false);
              skillsPageButton.setChecked(false);
              inventoryPageButton.setChecked(true);
              spellsPageButton.setChecked(false);
              beastiaryPageButton.setChecked(false);
            }
          }
        });

    spellsPageButton.setChecked(selectedPage == displayPages.SPELLS);
    spellsPageButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            if (!spellsPageButton.isDisabled()) {
              tooltip_text = "";
              selectedInventoryId = "";
              changePage(displayPages.SPELLS);
              attributesPageButton.setChecked(false);
              skillsPageButton.setChecked(false);
              inventoryPageButton.setChecked(false);
              spellsPageButton.setChecked(true);
              beastiaryPageButton.setChecked(false);
            }
          }
        });

    beastiaryPageButton.setChecked(selectedPage == displayPages.BEASTIARY);
    beastiaryPageButton.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            if (!beastiaryPageButton.isDisabled()) {
              tooltip_text = "";
              selectedInventoryId = "";
              changePage(displayPages.BEASTIARY);
              attributesPageButton.setChecked(false);
              skillsPageButton.setChecked(false);
              inventoryPageButton.setChecked(false);
              spellsPageButton.setChecked(false);
              beastiaryPageButton.setChecked(true);
            }
          }
        });

    // Prev and next clear lastSelectionPosition as well as the selection, so the inventory of the
    // next character shown does not auto-select a tile by position.
    btnPrev.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            Log.i("CharacterInfoDialog", "btnPrev.click");
            if (myCharacters.size() < 2) return; // then no more to display
            tooltip_text = "";
            selectedInventoryId = "";
            lastSelectionPosition = -1;
            moveToPrevious();
          }
        });

    btnNext.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            Log.i("CharacterInfoDialog", "btnNext.click");
            if (myCharacters.size() < 2) {
              return;
            } // stop no more to display
            tooltip_text = "";
            selectedInventoryId = "";
            lastSelectionPosition = -1;
            moveToNext();
          }
        });
  }

  /**
   * Draw dialog title and other buttons
   */
  private void drawHeader() {
    Log.i("CharacterInfoDialog", "drawHeader()");

    myDialog.getTitleTable().setWidth(myDialog.getWidth());
    myDialog.getContentTable().setWidth(myDialog.getWidth());

    // do title bar
    Log.i("CharacterInfoDialog", "doing title bar");
    Table headerTable = new Table();
    // Title colour follows control: green for player-controlled, gray for recruitable, red for
    // everyone else.
    String labelTextStyle =
        currentCharacter.isPlayerControlled()
            ? "large-green"
            : (currentCharacter.recruitable ? "large-gray" : "large-red");
    String titleText =
        toTitleCase(currentCharacter.stats.getCharacterName());
    // Names longer than 18 characters are cut to their first 17. A 20-character name keeps
    // characters 0 to 16.
    if (titleText.length() > 18) titleText = titleText.substring(0, 17);
    titleLabel = new Label(titleText, uiSkin, labelTextStyle);
    titleLabel.setFontScale(scale);
    // Two empty title rows, 1.75 and 1 button heights tall, reserve the top band of the dialog
    // before the title and button rows are added.
    myDialog.getTitleTable().row();
    myDialog.getTitleTable().add().height(buttonSize * 1.75f);
    myDialog.getTitleTable().row();
    myDialog.getTitleTable().add().height(buttonSize);

    headerTable.row();
    headerTable.add(titleLabel).height(buttonSize).padRight(gap).padLeft(gap).padTop(smallGap);

    // Buttons
    Table buttonTable = new Table();
    buttonTable.center();
    buttonTable.row();
    // Prev and next appear only when there is more than one character to step through; the five
    // page buttons and OK are always present.
    if (myCharacters.size() > 1) {
      buttonTable.add(btnPrev).height(buttonSize).width(buttonSize).left();
      buttonTable.add().width(15 * scale);
    }
    buttonTable.add(attributesPageButton).height(buttonSize).width(buttonSize);
    buttonTable.add().width(gap);
    buttonTable.add(inventoryPageButton).height(buttonSize).width(buttonSize);
    buttonTable.add().width(gap);
    buttonTable.add(spellsPageButton).height(buttonSize).width(buttonSize);
    buttonTable.add().width(gap);
    buttonTable.add(skillsPageButton).height(buttonSize).width(buttonSize);
    buttonTable.add().width(gap);
    buttonTable.add(beastiaryPageButton).height(buttonSize).width(buttonSize);
    buttonTable.add().width(gap);
    if (myCharacters.size() > 1) {
      buttonTable.add(btnNext).height(buttonSize).width(buttonSize).right();
      buttonTable.add().width(gap);
    }
    buttonTable.add(btnOK).height(buttonSize).width(buttonSize);

    myDialog
        .getTitleTable()
        .add(headerTable)
        .width(myDialog.getWidth())
        .center();
    myDialog.getTitleTable().row();
    myDialog.getTitleTable().add();
    myDialog.getTitleTable().add(buttonTable).center();

    Log.i(
        "CharacterInfoDialog",
        "dialogW in header=" + myDialog.getWidth() + " headerTableW=" + myDialog.getTitleTable().getWidth());
    // The content height is the dialog height minus the button and title tables, plus one button
    // height; the empty first title row overlaps the content area by that much.
    myDialog
        .getContentTable()
        .setHeight(
            myDialog.getHeight()
                - myDialog.getButtonTable().getHeight()
                - myDialog.getTitleTable().getHeight()
                + buttonSize);
  }

  /**
   * Update dialog header to reflect the current character
   */
  public void changeHeader() {
    // Restyles the title for the current character on every page change. The style copy is made
    // from the skin so later edits to it do not alter the shared skin style.
    String labelTextStyle =
        currentCharacter.isPlayerControlled()
            ? "large-green"
            : (currentCharacter.recruitable ? "large-gray" : "large-red");
    titleLabel.setText(currentCharacter.stats.getCharacterName());
    titleLabel.setStyle(new Label.LabelStyle(uiSkin.get(labelTextStyle, Label.LabelStyle.class)));
    addTooltip(titleLabel, "The character currently displayed");

    // Pads the content table 100, 20, 10 and 40 pixels at scale 1 (top, left, bottom, right) and
    // aligns content to the top.
    myDialog.getContentTable().top().pad(100 * scale, 20 * scale, 10 * scale, 40 * scale);
    myDialog.row().minHeight(60 * scale);
  }

	/** Returns the table holding the framed portrait and the status icons.
	 *
	 * @return		The portrait table of the current character.
	 */
	public Table getPortraitTable() {
		// Returns a table with the framed portrait on top and a block of effect badges below. The
		// Stack draws its children in the order added: background, portrait, optional beta label,
		// frame.
		Stack portrait = new Stack();

		Image frame = new Image(library.getUITR("big_frame"));

		// Select portrait background color based on the character's status.
		Image portraitBack;
		// Confusion takes priority over side, so a confused ally gets the same gray background as
		// a recruitable character. Otherwise player-controlled characters get green, recruitable
		// gray and the rest red.
		if (currentCharacter.stats.isConfused())
			portraitBack = new Image(library.getUITR("gradient_gray"));
		else if (currentCharacter.isPlayerControlled())
			portraitBack = new Image(library.getUITR("gradient_green"));
		else if (currentCharacter.recruitable)
			portraitBack = new Image(library.getUITR("gradient_gray"));
		else
			portraitBack = new Image(library.getUITR("gradient_red"));

		// Background and portrait are inset by 7 scaled pixels so they sit inside the big frame's
		// border.
		portraitBack.setPosition(scale * 7, scale * 7);

		// Get and place the portrait.
		if (currentCharacter.getPortrait() == null)
			currentCharacter.retrievePortrait();

		Image portraitImage = null;
		if (currentCharacter.getPortrait() != null) {
			// A new TextureRegion is made so flipping it does not flip the character's own region.
			// flip(false, true) mirrors it vertically when the character reports a flipped
			// portrait.
			TextureRegion portrait1 = new TextureRegion(currentCharacter.getPortraitTR());
			if(currentCharacter.isPortraitFlipped()) portrait1.flip(false,true);
			portraitImage = new Image(portrait1);
		}

		portrait.add(portraitBack);
		if (portraitImage != null) {
			portraitImage.setPosition(scale * 7, scale * 7);
			portrait.add(portraitImage);
		}

		// In a beta release, put the generated animation type
		// on top of the portrait.
		if (Library.BETA_RELEASE) {
			if (currentCharacter.stats.beingType != Monster.monsterTypes.HUMAN) {
				// In beta builds non-human portraits are labelled with the animation used when the
				// portrait was generated.
				Label label = new Label(currentCharacter.animDuringPortraitGeneration, uiSkin, "title");
				label.setColor(Color.WHITE);
				label.setAlignment(Align.bottom | Align.left);
				label.setPosition(-5, 3);
				portrait.add(label);
			}
		}

		portrait.add(frame);

		Table table = new Table();
		// Clicking the portrait regenerates it from the character's animations and redraws the
		// page.
		addMonsterPictureToggle(portrait);

		table.row().top().left();
		// The portrait cell is 280 by 302.4 pixels at scale 1, from 280 * 1.08, with 10 pixels of
		// padding above and below and 20 on each side.
		table.add(portrait).pad(10 * scale, 20 * scale, 10 * scale, 20 * scale).width(280 * scale).height(280 * scale * 1.08f).align(Align.top | Align.left);
		table.row();
		table.add().height(smallGap);
		table.row();

		Table statusBlock = new Table();
		statusBlock.row();

		// Badges are added left to right. badgeCount is the index into this array and also the
		// count on the current row; most blocks start a new row and reset it to 0 once it passes
		// 5, so each row holds six badges and the index stays small.
		Image[] statusIcons;
		statusIcons = new Image[15];
		int statusIconSize = (int) (32 * scale);
		int badgeCount = 0;


		// The frozen block has no row-break check, so it is always the first badge and is counted
		// by the next block's check.
		if (currentCharacter.stats.isFrozen()) {
			Drawable icon = new TextureRegionDrawable(frozenIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Frozen (cannot move)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
		}

		if (currentCharacter.stats.isImmobile()) {
			Drawable icon = new TextureRegionDrawable(immobilizedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			// Immobility's tooltip depends on paralysis: without paralysis the character is
			// immobilized, and with paralysis it is bound and loses more melee defense.
			if (!currentCharacter.stats.isParalyzed())
				addTooltip(statusIcons[badgeCount], "Immobilized (cannot walk or use melee attacks, " +
					"melee defense reduced 33%/magik defense reduced 25%)");
			else
				addTooltip(statusIcons[badgeCount], "Bound (cannot walk or attack, " +
						"melee defense reduced 50%/magik defense reduced 25%)");

			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		// A separate paralysis badge is shown only when the character is not also immobile,
		// because the bound tooltip above already covers both.
		if (currentCharacter.stats.isParalyzed() && !currentCharacter.stats.isImmobile()) {
			Drawable icon = new TextureRegionDrawable(paralyzedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentParalyzeStatus = currentCharacter.stats.paralyzeStatus;
			addTooltip(statusIcons[badgeCount], "Paralyzed (can't move for " + currentParalyzeStatus + " round" + getS(currentParalyzeStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		// Check if the character is protected.
		if (ScreenManager.getInstance().getLibrary().activeEffects != null) {
			// Protection is read from the library's active effects, which can be null; the amount
			// is rounded to one decimal place for the tooltip.
			float protectedAmount = ScreenManager.getInstance().getLibrary().activeEffects.getCharacterProtectionAmount(currentCharacter);
			if (protectedAmount > 0) {
				Drawable icon = new TextureRegionDrawable(protectionIcon);
				icon.setMinWidth(statusIconSize);
				icon.setMinHeight(statusIconSize);
				statusIcons[badgeCount] = new Image(icon);
				addTooltip(statusIcons[badgeCount], "Protected (mitigates " + round(protectedAmount, 1) + " damage)");
				statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
				badgeCount++;
				// Add a newline.
				if (badgeCount > 5) {
					statusBlock.row().align(Align.left);
					badgeCount = 0;
				}
			}
		}


		if (currentCharacter.stats.isLevitating()) {
			Drawable icon = new TextureRegionDrawable(levitateIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentLevitateStatus = currentCharacter.stats.levitateStatus;
			addTooltip(statusIcons[badgeCount], "Levitating (can move over low objects for " + currentLevitateStatus + " round" + getS(currentLevitateStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isWaterWalking()) {
			Drawable icon = new TextureRegionDrawable(waterWalkIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentWaterWalkStatus = currentCharacter.stats.waterWalkStatus;
			addTooltip(statusIcons[badgeCount], "Water Walking (can walk on water surfaces for " + currentWaterWalkStatus + " round" + getS(currentWaterWalkStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isInvisible()) {
			Drawable icon = new TextureRegionDrawable(invisibleIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentInvisibleStatus = currentCharacter.stats.invisibleStatus;
			String labelText = "Invisible (can't be seen by enemies)";
			// Only player-controlled characters show the remaining duration. A status of -1 means
			// the invisibility lasts until the character attacks or uses an offensive ability.
			if (currentCharacter.isPlayerControlled()) {
				if (currentInvisibleStatus > 0)
					labelText = "Invisible (can't be seen by enemies) for " + currentInvisibleStatus + " round" + getS(currentInvisibleStatus);
				else if (currentInvisibleStatus == -1)
					labelText = "Invisible (can't be seen by enemies) until attacks or uses an offensive ability";
			}
			labelText +=  ")";
			addTooltip(statusIcons[badgeCount], labelText);
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}


		if (currentCharacter.stats.cantAttack()) {
			Drawable icon = new TextureRegionDrawable(cantAttackIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentCantAttackStatus = currentCharacter.stats.cantAttackStatus;
			String labelText = "Can't use melee or ranged attacks";
			if (currentCharacter.isPlayerControlled()) {
				labelText = "Can't use melee or ranged attacks for " + currentCantAttackStatus + " round" + getS(currentCantAttackStatus);
			}
			addTooltip(statusIcons[badgeCount], labelText);
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}


		// Exhaustion and the three low-stamina badges exclude each other, and the lowest band
		// wins. A stamina percent of 0.2 shows lowStaminaIcon1, 0.4 shows lowStaminaIcon, and 0.6
		// shows none.
		if (currentCharacter.stats.isExhausted()) {
			Drawable icon = new TextureRegionDrawable(exhaustedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Exhausted (Def reduced 50%, no attacking, limited movement, and only support abilities allowed)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}
		else if (currentCharacter.stats.getStaminaPercent() < 0.10f) {
			Drawable icon = new TextureRegionDrawable(lowStaminaIcon2);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Low Stamina (ACC and DEF reduced depending on how low - max 50% at zero stamina)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}
		else if (currentCharacter.stats.getStaminaPercent() < 0.25f) {
			Drawable icon = new TextureRegionDrawable(lowStaminaIcon1);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Low Stamina (ACC and DEF reduced depending on how low - max 50% at zero stamina)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}
		else if (currentCharacter.stats.getStaminaPercent() < 0.5f) {
			Drawable icon = new TextureRegionDrawable(lowStaminaIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Low Stamina (ACC and DEF reduced depending on how low - max 50% at zero stamina)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		// A character that is down but asleep, by AI mode or by the sleeping status, gets the
		// sleep badge below instead of the down badge.
		if (currentCharacter.stats.isDown()) {
			// For sleeping monsters, don't display the status as "down"
			if (!(currentCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP ||
					currentCharacter.stats.isSleeping())) {
				Drawable icon = new TextureRegionDrawable(downIcon);
				icon.setMinWidth(statusIconSize);
				icon.setMinHeight(statusIconSize);
				statusIcons[badgeCount] = new Image(icon);
				addTooltip(statusIcons[badgeCount], "Down (zero DEFENSE while down, gets up automatically on next turn using 1 MP)");
				statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
				badgeCount++;
				// Add a newline.
				if (badgeCount > 5) {
					statusBlock.row();
					badgeCount = 0;
				}
			}
		}


		if (currentCharacter.stats.isPoisoned()) {
			Drawable icon = new TextureRegionDrawable(poisonIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentPoisonStatus = currentCharacter.stats.poisonStatus;
			float poisonEffect = currentCharacter.stats.poisonEffect;
			poisonEffect = round(poisonEffect, 1);
			addTooltip(statusIcons[badgeCount], "Poisoned (" + poisonEffect + " stamina damage per round for " + currentPoisonStatus + " round" + getS(currentPoisonStatus) + ", 33% less initiative)");			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isBleeding()) {
			Drawable icon = new TextureRegionDrawable(bleedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentBleedStatus = currentCharacter.stats.bleedStatus;
			float bleedEffect = currentCharacter.stats.bleedEffect;
			// Round off bleed effect to one decimal position.
			bleedEffect = round(bleedEffect, 1);
			addTooltip(statusIcons[badgeCount], "Bleeding (" + bleedEffect + " health damage per round for " + currentBleedStatus + " round" + getS(currentBleedStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isSlowed()) {
			Drawable icon = new TextureRegionDrawable(slowIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentSlowStatus = currentCharacter.stats.slowStatus;
			String labelText =  "Slowed (Init and MP reduced 50% for " + currentSlowStatus + " round" + getS(currentSlowStatus);
			// With landMovePenalty and a slow status of exactly 1, the slow is described as
			// lasting while on land instead of for a number of rounds.
			if (currentCharacter.stats.landMovePenalty && currentSlowStatus == 1)
				labelText = "Slowed (Init and MP reduced 50% while on land";
			labelText += ", DEF and MAGIK DEF lowered 25%)";

			addTooltip(statusIcons[badgeCount], labelText);			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isWeak()) {
			Drawable icon = new TextureRegionDrawable(weakIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentWeakStatus = currentCharacter.stats.weakStatus;
			addTooltip(statusIcons[badgeCount], "Weakened (melee dmg and stamina regen reduced 50% for " + currentWeakStatus + " round" + getS(currentWeakStatus) + ")");			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isStunned()) {
			Drawable icon = new TextureRegionDrawable(stunnedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentStunStatus = currentCharacter.stats.stunStatus;
			addTooltip(statusIcons[badgeCount], "Stunned (cannot act for " + currentStunStatus + " round" + getS(currentStunStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isBlind()) {
			Drawable icon = new TextureRegionDrawable(blindIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentBlindStatus = currentCharacter.stats.blindStatus;
			addTooltip(statusIcons[badgeCount], "Blinded (ACC and DEF reduced 50% and RANGED DISTANCE reduced by 2 for " + currentBlindStatus + " round" + getS(currentBlindStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isPanicked()) {
			Drawable icon = new TextureRegionDrawable(panicIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentPanicStatus = currentCharacter.stats.panicStatus;
			addTooltip(statusIcons[badgeCount], "Panicked (will flee or cower for " + currentPanicStatus + " round" + getS(currentPanicStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isMarked()) {
			Drawable icon = new TextureRegionDrawable(markedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentPanicStatus = currentCharacter.stats.markedStatus;
			addTooltip(statusIcons[badgeCount], "Marked (will attract enemies' ire for " + currentPanicStatus + " round" + getS(currentPanicStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		// The ASLEEP AI mode has priority and shows a plain tooltip. Otherwise the sleeping status
		// shows its remaining rounds.
		if (currentCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP) {
			Drawable icon = new TextureRegionDrawable(sleepIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentSleepStatus = currentCharacter.stats.sleepStatus;
			addTooltip(statusIcons[badgeCount], "Asleep");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}
		else if (currentCharacter.stats.isSleeping()) {
			Drawable icon = new TextureRegionDrawable(sleepIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentSleepStatus = currentCharacter.stats.sleepStatus;
			addTooltip(statusIcons[badgeCount], "Sleeping (can't act for " + currentSleepStatus + " round" + getS(currentSleepStatus) + " or until attacked)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isConfused()) {
			Drawable icon = new TextureRegionDrawable(confusedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentConfuseStatus = currentCharacter.stats.confuseStatus;
			addTooltip(statusIcons[badgeCount], "Confused (will attack nearest target for " + currentConfuseStatus + " round" + getS(currentConfuseStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isCharmed()) {
			Drawable icon = new TextureRegionDrawable(charmedIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentCharmStatus = currentCharacter.stats.charmStatus;
			addTooltip(statusIcons[badgeCount], "Charmed (will attack nearest ally for " + currentCharmStatus + " round" + getS(currentCharmStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isSilent()) {
			Drawable icon = new TextureRegionDrawable(silentIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentSilentStatus = currentCharacter.stats.silentStatus;
			addTooltip(statusIcons[badgeCount], "Magik Muted (cannot cast magik spells for " + currentSilentStatus + " round" + getS(currentSilentStatus) + ")");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.wasHit) {
			Drawable icon = new TextureRegionDrawable(priorHitIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Prior Hit (was hit on prior round and will suffer a " + Math.abs(-20) + "% ACC penalty next attack)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row();
				badgeCount = 0;
			}
		}

		// If we have summons, display an icon.
		if (currentCharacter.stats.isSummons() && currentCharacter.isPlayerControlled()) {
			// The summons badge appears only on player-controlled summons.
			Drawable icon = new TextureRegionDrawable(allyIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			addTooltip(statusIcons[badgeCount], "Summons (summonned by you or your allies)");
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		if (currentCharacter.stats.isParalysisImmune()) {
			Drawable icon = new TextureRegionDrawable(paralysisImmuneIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentParalysisImmunityStatus = currentCharacter.stats.paralysisImmunityStatus;
			addTooltip(statusIcons[badgeCount], "Immune to Paralysis for " + currentParalysisImmunityStatus + " round" + getS(currentParalysisImmunityStatus));
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		//display boost status
		if(currentCharacter.stats.tempBonusStatus > 0){
			// Boost and penalty badges take their tooltips from the stats' own status text, true
			// for bonuses and false for penalties.
			Drawable icon = new TextureRegionDrawable(boostIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentBoostStatus = currentCharacter.stats.tempBonusStatus;
			addTooltip(statusIcons[badgeCount], currentCharacter.stats.getStatusText(true));
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
				badgeCount = 0;
			}
		}

		//display penalty status
		if(currentCharacter.stats.tempPenaltyStatus > 0){
			Drawable icon = new TextureRegionDrawable(penaltyIcon);
			icon.setMinWidth(statusIconSize);
			icon.setMinHeight(statusIconSize);
			statusIcons[badgeCount] = new Image(icon);
			int currentPenaltyStatus = currentCharacter.stats.tempPenaltyStatus;
			addTooltip(statusIcons[badgeCount], currentCharacter.stats.getStatusText(false));
			statusBlock.add(statusIcons[badgeCount]).height(statusIconSize).pad(0, smallGap, 0, smallGap);
			badgeCount++;
			// Add a newline.
			if (badgeCount > 5) {
				statusBlock.row().align(Align.left);
			}
		}

		table.add(statusBlock);

		return table;
	}


    /**
     * Full-body version of the portrait for the inventory page. The cell is 360 by 396 pixels at
     * scale 1, and there is no confused-gray case.
     */
    public Table getFullBodyPortraitTable() {
        final Stack fullBodyPortraitStack = new Stack();
        final Image frame = new Image(library.getUITR("big_frame"));
        Image background;

        if(currentCharacter.isPlayerControlled()) {
            background = new Image(library.getUITR("gradient_green"));
        }
        else if(currentCharacter.recruitable) {
            background = new Image(library.getUITR("gradient_gray"));
        }
        else {
            background = new Image(library.getUITR("gradient_red"));
        }

        background.setPosition(7*scale, 7*scale);
        fullBodyPortraitStack.add(background);

        // The full-body image is fetched lazily, and only if the character has none yet. If it is
        // still null afterwards, only the background and frame are shown.
        if (currentCharacter.getFullBodyPortrait() == null) {
            currentCharacter.retrieveFullBodyPortrait();
        }

        if(currentCharacter.getFullBodyPortrait() != null) {
            TextureRegion fullBodyTR = new TextureRegion(currentCharacter.getFullBodyPortrait());
            // The flip flag is passed straight through, so the new region is mirrored vertically
            // only when the character reports a flipped full-body image.
            fullBodyTR.flip(false, (currentCharacter.isFullBodyPortraitFlipped()));
            final Image fullBodyPic = new Image(fullBodyTR);
            fullBodyPic.setPosition(7*scale, 7*scale);
            fullBodyPortraitStack.add(fullBodyPic);
        }

        fullBodyPortraitStack.add(frame);

        Table characterPicTable = new Table();
        characterPicTable.row().top().left();
        characterPicTable.add(fullBodyPortraitStack).pad(10*scale, 20*scale, 10*scale, 20*scale).width(360*scale).height(396*scale).align(Align.topLeft);

        return characterPicTable;
    }

    /**
     * Builds the beastiary picture for the current character's monster entry. The image file is
     * looked up inside the application first and then in local storage. Any exception is logged
     * and the table is still returned, holding whatever was added before the failure.
     */
    public Table getBeastiaryPicTable() {
        final Stack fullBodyPortraitStack = new Stack();
        Image frame = null;

        try {
            frame = new Image(library.getUITR("big_frame"));

            // The previous picture texture is released before a new one may be loaded, because
            // this class owns only one at a time.
            if (monsterTX != null) {
                monsterTX.dispose();
            }

            if(currentCharacter != null) {

                if(!currentCharacter.monsterLibraryId.equals("")) {

                    Monster monster = library.getMonster(currentCharacter.monsterLibraryId);

                    if(monster != null) {
                        // The file path joins the monster's images path, its folder, a backslash
                        // and monster_pic.png.
                        String imageDir = monster.imagesPath + monster.folder + "\\" + "monster_pic.png";

                        if (Gdx.files.internal(imageDir).exists()) {

                            Pixmap floorPix = new Pixmap(Gdx.files.internal(imageDir));
                            if (monsterTX != null) {
                                monsterTX.dispose();
                            }
                            // The Texture uploads the Pixmap's pixels, so the Pixmap is disposed
                            // right after; the Texture itself is kept in monsterTX until the next
                            // load or dispose.
                            monsterTX = new Texture(floorPix);
                            TextureRegion picTR = new TextureRegion(monsterTX);
                            final Image fullBodyPic = new Image(picTR);

                            fullBodyPortraitStack.add(fullBodyPic);
                            floorPix.dispose();
                        } else if (Gdx.files.local(imageDir).exists()) {

                            Pixmap floorPix = new Pixmap(Gdx.files.local(imageDir));
                            if (monsterTX != null) {
                                monsterTX.dispose();
                            }
                            monsterTX = new Texture(floorPix);
                            TextureRegion picTR = new TextureRegion(monsterTX);
                            final Image fullBodyPic = new Image(picTR);

                            fullBodyPortraitStack.add(fullBodyPic);
                            floorPix.dispose();
                        }
                    }
                }
            }
        }
        catch(Exception ex) {
            Log.i("CharacterInfoDialog", "error during getBeastiaryPicTable(): " + ex.toString());
        }

        fullBodyPortraitStack.add(frame);

        Table characterPicTable = new Table();
        characterPicTable.row().top().left();
        // The beastiary picture cell is 300 by 300 pixels at scale 1, smaller than the 360 by 396
        // full-body cell.
        characterPicTable.add(fullBodyPortraitStack).pad(10*scale, 20*scale, 10*scale, 20*scale).width(300*scale).height(300*scale).align(Align.topLeft);
        characterPicTable.row();
        characterPicTable.add().height(smallGap);
        characterPicTable.row();

        return characterPicTable;
    }

    /**
     * Builds the tooltip text area at the given width. Long texts shrink: with more than 350
     * counted letters the multiplier is 0.8, so at scale 1 the text scale is 0.8 * 0.8 = 0.64 and
     * the line spacing 1.2 * 0.8 = 0.96. Phone mode enlarges the base scale by 1.2.
     */
    public Table getTooltipTable(float boxWidth) {
        float scaling = scale;

        if(phoneMode) {
            scaling *= 1.2f;
        }

        float fontMultiplier = 1f;

        if(getLetterCount(tooltip_text) > 350) {
            fontMultiplier = 0.8f;
        }

        Table tooltipContentsTable = library.drawTable(null, uiSkin, "simple-italic", "font-italic",tooltip_text, (int)boxWidth, scaling * 0.8f * fontMultiplier, Align.center, 1.2f * fontMultiplier);

        // Also empties the dialog's button table, so no dialog buttons sit under the tooltip area
        // while a page is shown.
        myDialog.getButtonTable().clearChildren();
        Table tooltipTable = new Table();
        tooltipTable.pad(gap, gap * 3, medGap, gap);
        tooltipTable.row();
        tooltipTable.add().height(medGap);
        tooltipTable.row();
        tooltipTable.add(tooltipContentsTable).height(smallIconSize * 1.35f).width(boxWidth).center();

        return tooltipTable;
    }

    /**
     * Shows the picture of the selected item at 1.75 frame sizes, which is 129 pixels when
     * frameSize is 74. Slot names are turned into the equipped weapon's item by UID; any other
     * selection is looked up directly. With no selection the table is empty.
     */
    public Table getTooltipImageTable() {
        myDialog.getWidth();
        myDialog.getButtonTable().clearChildren();

        Table tooltipImageTable = new Table();
        tooltipImageTable.pad(gap, gap * 3, medGap, gap);
        tooltipImageTable.row();

        int image_size = (int)(frameSize * 1.75f);

        if(!selectedInventoryId.equals("")) {

            if(currentCharacter != null) {

                InventoryItem item = null;

                if(selectedInventoryId.equals("primary_weapon")) {
                    Weapon weapon = currentCharacter.getWeaponForPrimarySlot();

                    if(weapon != null) {
                        String UID = weapon.UID;
                        item = currentCharacter.getInventoryItem(UID);
                    }
                }
                else if(selectedInventoryId.equals("secondary_weapon")) {
                    Weapon weapon = currentCharacter.getWeaponForSecondarySlot();

                    if(weapon != null) {
                        String UID = weapon.UID;
                        item = currentCharacter.getInventoryItem(UID);
                    }
                }
                else {
                    item = currentCharacter.getInventoryItem(selectedInventoryId);
                }

                if(item != null) {
                    Stack invImage;

                    invImage = item.getInventoryImage(currentCharacter, image_size, 1, false);

                    // During the tutorial the picture is not clickable, so no close-up can be
                    // opened.
                    if(!library.doingTutorial) {
                        addInventoryPictureToggle(invImage);
                    }

                    tooltipImageTable.add(invImage).width(image_size).height(image_size);
                    tooltipImageTable.add().width(gap);
                }
            }
        }

        return tooltipImageTable;
    }

	/**
	 * Builds the attributes page as two rows of two blocks each: portrait with badges next to the
	 * stats table, and derived values next to resistances. A tooltip area sits below. Every value
	 * label gets the same tooltip as its icon.
	 */
	public void drawAttributes()
	{
		Log.i("CharacterInfoDialog", "drawAttributes()");

		String tooltip;

		Table tempTable;
		
		Table contentTable = new Table();
		
		contentTable.row().top();

		float tempScale = scale;
		// Phone mode enlarges text on this page by 1.2; all stat labels then use tempScale * 1.5.
		if ( phoneMode ) {
			tempScale = scale * 1.2f;
		} 

		/* Draw portrait display */

		Table portraitTable = getPortraitTable();

		/* Draw stats display */

		Table statsTable = new Table();
		statsTable.row().top().left();
		
		/* Character info */
		
		Image beingIcon;
		
		String beingDescription = "";

		// Humans take their icon and description from their class; every other being takes them
		// from its being type. The icon name is built from the lower-cased enum name.
		if ( currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN ) {
			beingIcon = new Image(library.getUITR("class_" + currentCharacter.stats.classType.toString().toLowerCase() + "_icon"));
			beingDescription = library.getClassDescription(currentCharacter.stats.classType); 
		} else {
			beingIcon = new Image(library.getUITR(currentCharacter.stats.beingType.toString().toLowerCase() + "_icon"));
			beingDescription = library.getMonsterTypeDescription(currentCharacter.stats.beingType); 
		}

		addTooltip(beingIcon, beingDescription);

		// Humans read "Level N race class", with underscores in the race shown as hyphens; others
		// read "Level N" plus the being type with underscores shown as slashes.
		String characterText = "Level " + currentCharacter.stats.level + " ";
		
		if ( currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN ) {
			characterText += currentCharacter.stats.race.toString().replace("_", "-") + " " + currentCharacter.stats.classType.toString();
		} else {
			characterText += Library.toTitleCase(currentCharacter.stats.beingType.toString().replace("_","/"));
		}

		Label nameLabel = new Label(Library.toTitleCase(characterText),uiSkin,"simple-bold");
		nameLabel.setFontScale(tempScale*1.5f);
		
		statsTable.add(beingIcon).width(iconSize*0.75f).height(iconSize*0.75f).align(Align.left);
		statsTable.add().width(smallGap);
		statsTable.add(nameLabel).colspan(9).align(Align.left);
		statsTable.add().width(smallGap);
		
		statsTable.row().minHeight(smallGap);

		/* Place experience display here */

		if ( currentCharacter.canSeeCharacterInfo() )
		{
			// Below scale 0.65 the smaller progress bar style is used so the bar stays in
			// proportion.
			String styleName;
			if ( scale < 0.65f ) {
				styleName = "green-horizontal-small";
			} else {
				styleName = "green-horizontal";
			}
			ProgressBar experienceBar = new ProgressBar(0.0f,1.0f,0.01f,false,uiSkin,styleName);
			experienceBar.setValue(currentCharacter.stats.getExperiencePercent());
			// The tooltip shows progress within the current level. If the level starts at 300 and
			// the next at 600, an experience of 450 shows 150/300.
			tooltip = "Experience: displays progress toward next level (" + (currentCharacter.stats.experience - currentCharacter.stats.getLevelMinExperience(currentCharacter.stats.level)) + "/" + (currentCharacter.stats.getLevelMinExperience(currentCharacter.stats.level + 1) - currentCharacter.stats.getLevelMinExperience(currentCharacter.stats.level)) + ").";
			addTooltip(experienceBar,tooltip);

			Label expIconLabel = new Label("EXP:",uiSkin,"simple");
			expIconLabel.setFontScale(tempScale*1.5f);
			addTooltip(expIconLabel, tooltip);
			
			statsTable.row();
			statsTable.add(expIconLabel);
			statsTable.add().width(smallGap);
			statsTable.add(experienceBar).colspan(11).expandX().fill();
			statsTable.add().width(smallGap);

			int m, m2;
			Image morale_i, morale_g;
			// Morale is split into a whole part for the face icon and a fifth-step gauge. Morale
			// 3.65 gives m = 3 and m2 = (int)(0.65 / 0.2) = 3.
			m = (int)currentCharacter.stats.getMorale();
			// A morale of -1 means none is shown. The two images stay null, empty cells of the
			// same size take their place, and addTooltip ignores the nulls.
			if ( m != -1 ) {
				m2 = (int)((currentCharacter.stats.getMorale()-m) / 0.2f);
				// Morale below 1 is shown as face 1 with an empty gauge, and 8 or more as face 7
				// with a full gauge, so the icon names stay within morale1..morale7 and gauge
				// 0..4.
				if ( m == 0 ) { m = 1; m2 = 0; }
				if ( m >= 8 ) { m = 7; m2 = 4; }
				Log.i("CharacterInfoDialog", "m=" + m + " m2=" + m2);
				morale_i = new Image(library.getUITR("morale" + m));
				morale_g = new Image(library.getUITR("mgauge",m2));
			} else {
				morale_i = morale_g = null;
			}

			addTooltip(morale_i,"Displays morale, which can affect everything from accuracy, defense, resistances, or whether an NPC will choose to leave your service");
			addTooltip(morale_g,"Displays morale, which can affect everything from accuracy, defense, resistances, or whether an NPC will choose to leave your service");
			
			tempTable = new Table();

			tempTable.row();
			if ( morale_i != null ) {
				tempTable.add(morale_i).width(smallIconSize).height(smallIconSize).center();
			} else {
				tempTable.add().width(smallIconSize).height(smallIconSize).center();
			}
			tempTable.row();
			if ( morale_g != null ) {
				tempTable.add(morale_g).width(smallIconSize).height(smallIconSize*0.25f).center();
			} else {
				tempTable.add().width(smallIconSize).height(smallIconSize*0.25f).center();
			}

			statsTable.add(tempTable);
		} else {
			// Hidden characters get empty cells of the same shape, so the stats rows below line up
			// the same way.
			statsTable.row();
			statsTable.add();
			statsTable.add().width(smallGap);
			statsTable.add().colspan(11).expandX().fill();
			statsTable.add().width(smallGap);
			
			tempTable = new Table();
			tempTable.add().width(smallIconSize).height(smallIconSize).center();
			tempTable.row();
			tempTable.add().width(smallIconSize).height(smallIconSize*0.25f).center();

			statsTable.add(tempTable);
		}

		/* Stamina */

		Image staminaImage = new Image(library.getUITR("stamina_icon"));
		// Current stamina limit and its percentage go into the tooltip; the percentage is
		// truncated, so 0.876 shows 87%.
		tooltip = "Stamina: a measure of how long you can act before becoming exhausted. Your current maximum is at " + Library.round(currentCharacter.stats.limitStamina,1) + " (" + (int)(currentCharacter.stats.getLimitStaminaPercent()*100) + "%) and decreases over time but is restored by resting. Using DEFEND can also increase STAMINA REGENERATION as well as restore some of your current maximum.";
		addTooltip(staminaImage, tooltip);

		Label staminaLabel = new Label("SP:",uiSkin,"simple");
		staminaLabel.setFontScale(tempScale*1.5f);
		addTooltip(staminaLabel, tooltip);

		String staminaText = ((int)currentCharacter.stats.stamina) + "/" + (int)currentCharacter.stats.maxStamina;
		// Stamina is shown truncated to an int, but a positive amount below 1 is shown as 1. For
		// example 0.4 of 40 reads 1/40 rather than 0/40.
		if ( (int)currentCharacter.stats.stamina == 0 && currentCharacter.stats.stamina > 0 ) { staminaText = "1" + "/" + ((int)currentCharacter.stats.maxStamina); }
		Label staminaValueLabel = new Label(staminaText, uiSkin, "simple");
		staminaValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(staminaValueLabel, tooltip);

		/* Health */

		Image healthImage = new Image(library.getUITR("health_icon"));
		tooltip = "Health: how much physical damage you can take before dying. Your current maximum is at " + Library.round(currentCharacter.stats.limitHealth,1) + " (" + (int)(currentCharacter.stats.getLimitHealthPercent()*100) + "%) and decreases from RAW HEALTH DAMAGE until you rest in town.";
		addTooltip(healthImage,tooltip);

		Label healthLabel = new Label("HP:",uiSkin,"simple");
		healthLabel.setFontScale(tempScale*1.5f);
		addTooltip(healthLabel, tooltip);

		String healthText = "";
		
		// Health is shown with one decimal place. A positive amount that rounds to 0.0, such as
		// 0.04, reads 0.1, and a negative amount reads X.X.
		if ( currentCharacter.stats.health >= 0 ) {
			healthText = round(currentCharacter.stats.health,1) + "/" + (int)currentCharacter.stats.maxHealth;
			if ( round(currentCharacter.stats.health,1) == 0 && currentCharacter.stats.health > 0 ) { healthText = "0.1" + "/" + ((int)currentCharacter.stats.maxHealth); }
		} else {
			healthText = "X.X" + "/" + ((int)currentCharacter.stats.maxHealth);
		}
		
		Label healthValueLabel = new Label(healthText, uiSkin, "simple");
		healthValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(healthValueLabel, tooltip);

		/* MP */

		Image movePtsImage = new Image(library.getUITR("movepts_icon"));
		tooltip = "Move Points: the number of grid squares you can travel in a turn without excessive stamina usage.";
		addTooltip(movePtsImage,tooltip);

		Label movePtsLabel = new Label("MP:",uiSkin,"simple");
		movePtsLabel.setFontScale(tempScale*1.5f);
		addTooltip(movePtsLabel, tooltip);

		String movePtsText = "" + currentCharacter.stats.getMaxMovePts();
		Label movePtsValueLabel = new Label(movePtsText, uiSkin, "simple");
		movePtsValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(movePtsValueLabel, tooltip);

		/* SR */

		Image staminaRegenImage = new Image(library.getUITR("stamina_regen_icon"));
		tooltip = "Stamina Regen: how much your stamina will normally regenerate at the end of each round.";
		addTooltip(staminaRegenImage,tooltip);

		Label staminaRegenLabel = new Label("SR:",uiSkin,"simple");
		staminaRegenLabel.setFontScale(tempScale*1.5f);
		addTooltip(staminaRegenLabel, tooltip);

		String staminaRegenText = "" + round(currentCharacter.stats.staminaRegen,1);
		Label staminaRegenValueLabel = new Label(staminaRegenText, uiSkin, "simple");
		staminaRegenValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(staminaRegenValueLabel, tooltip);

		/* In */

		Image initiativeImage = new Image(library.getUITR("initiative_icon"));
		tooltip = "Initiative: generally determines the order of turns for a round.";
		addTooltip(initiativeImage,tooltip);

		Label initiativeLabel = new Label("IN:",uiSkin,"simple");
		initiativeLabel.setFontScale(tempScale*1.5f);
		addTooltip(initiativeLabel, tooltip);

		// Initiative is the modified value from the stats, rounded to one decimal place.
		String initiativeText = "" + round(currentCharacter.stats.getModifiedInititive(), 1);
		Label initiativeValueLabel = new Label(initiativeText, uiSkin, "simple");
		initiativeValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(initiativeValueLabel, tooltip);

		/* Arm */

		Image armorImage = new Image(library.getUITR("armor_icon"));
		tooltip = "Armor: the sum of all your armor protection. But each piece only mitigates damage done to the body part it covers.";
		addTooltip(armorImage,tooltip);

		Label armorLabel = new Label("ARM:",uiSkin,"simple");
		armorLabel.setFontScale(tempScale*1.5f);
		addTooltip(armorLabel, tooltip);

		String armorText = String.valueOf(round(currentCharacter.getTotalArmorDamageReduction(), 1));
		Label armorValueLabel = new Label(armorText, uiSkin, "simple");
		armorValueLabel.setFontScale(tempScale*1.5f);
		addTooltip(armorValueLabel, tooltip);

		/* Add values above to first row */

		statsTable.row();
		// Each stat takes five cells: icon, gap, label, gap and value. Stats are separated by a
		// double-gap cell, so a row of three stats spans 17 columns, and the name label and
		// experience bar span most of them.
		statsTable.add(staminaImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(staminaLabel).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(staminaValueLabel).align(Align.right);
		statsTable.add().width(gap*2);
		statsTable.add(healthImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(healthLabel);
		statsTable.add().width(smallGap);
		statsTable.add (healthValueLabel).align(Align.right);
		statsTable.add().width(gap*2);
		statsTable.add(movePtsImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(movePtsLabel);
		statsTable.add().width(smallGap);
		statsTable.add(movePtsValueLabel).align(Align.right);

		/* Add values above to second row */

		statsTable.row();
		statsTable.add(staminaRegenImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(staminaRegenLabel);
		statsTable.add().width(smallGap);
		statsTable.add(staminaRegenValueLabel).align(Align.right);
		statsTable.add().width(gap*2);
		statsTable.add(initiativeImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(initiativeLabel);
		statsTable.add().width(smallGap);
		statsTable.add(initiativeValueLabel).align(Align.right);
		statsTable.add().width(gap*2);
		statsTable.add(armorImage).width(smallIconSize).height(smallIconSize);
		statsTable.add().width(smallGap);
		statsTable.add(armorLabel);
		statsTable.add().width(smallGap);
		statsTable.add(armorValueLabel).align(Align.right);

		statsTable.row();
		statsTable.add().height(smallGap);

		/* Show character traits only when the character's info can be seen */

		if ( currentCharacter.canSeeCharacterInfo() )
		{
			/* Str */

			Image strImage = new Image(library.getUITR("str_icon"));
			// Primary attributes appear only for characters whose details can be seen. Alchemists,
			// paladins and clerics get extra class-specific sentences in some tooltips.
			tooltip = "Strength: a measure of your physical power. Affects melee damage, health, carrying capacity, and stamina";
			if ( currentCharacter.stats.classType == CharacterStats.classTypes.ALCHEMIST ) { tooltip += ", plus how far you can throw flasks"; }
			tooltip += ".";
			addTooltip(strImage, tooltip);

			Label strLabel = new Label("STR:",uiSkin,"simple");
			strLabel.setFontScale(tempScale*1.5f);
			addTooltip(strLabel, tooltip);

			Label strValueLabel = new Label("" + currentCharacter.stats.strength,uiSkin,"simple");
			strValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(strValueLabel, tooltip);

			/* Con */

			Image conImage = new Image(library.getUITR("con_icon"));
			tooltip = "Constitution: a measure of how sturdy you are. Greatly affects health and stamina.";
			addTooltip(conImage, tooltip);

			Label conLabel = new Label("CON:",uiSkin,"simple");
			conLabel.setFontScale(tempScale*1.5f);
			addTooltip(conLabel, tooltip);

			Label conValueLabel = new Label("" + currentCharacter.stats.constitution,uiSkin,"simple");
			conValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(conValueLabel, tooltip);

			/* Int */

			Image intImage = new Image(library.getUITR("int_icon"));
			tooltip = "Intelligence: a measure of your mental powers. Affects non-melee ability accuracy, damage, range, and area of effect, magik defense, plus mental resistances.";
			addTooltip(intImage, tooltip);

			Label intLabel = new Label("INT:",uiSkin,"simple");
			intLabel.setFontScale(tempScale*1.5f);
			addTooltip(intLabel, tooltip);

			Label intValueLabel = new Label("" + currentCharacter.stats.intelligence, uiSkin, "simple");
			intValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(intValueLabel, tooltip);

			/* Dex */

			Image dexImage = new Image(library.getUITR("dex_icon"));
			tooltip = "Dexterity: a measure of your agility and nimbleness. Contributes to movement points, initiative, melee defense, stamina, and melee/ranged accuracy";
			if ( currentCharacter.stats.classType == CharacterStats.classTypes.ALCHEMIST ) { tooltip += ", plus how wide flasks spread"; }
			tooltip += ".";
			addTooltip(dexImage, tooltip);

			Label dexLabel = new Label("DEX:",uiSkin,"simple");
			dexLabel.setFontScale(tempScale*1.5f);
			addTooltip(dexLabel, tooltip);

			Label dexValueLabel = new Label("" + currentCharacter.stats.dexterity,uiSkin,"simple");
			dexValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(dexValueLabel, tooltip);

			/* Chr */

			Image chrImage = new Image(library.getUITR("chr_icon"));
			tooltip = "Charisma: a measure of your social skills. Leads to better prices (main player only)";
			if ( currentCharacter.stats.classType == CharacterStats.classTypes.PALADIN ) { tooltip += ", plus range and area of effect for holy abilities"; }
			tooltip += ". ";
			tooltip += "Increases chance/duration of positive effect from town activities. ";
			tooltip += "Contributes to Charm resistance and Charisma checks. ";
			addTooltip(chrImage, tooltip);

			Label chrLabel = new Label("CHR:",uiSkin,"simple");
			chrLabel.setFontScale(tempScale*1.5f);
			addTooltip(chrLabel, tooltip);

			Label chrValueLabel = new Label("" + currentCharacter.stats.charisma,uiSkin,"simple");
			chrValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(chrValueLabel, tooltip);

			/* For */

			Image forImage = new Image(library.getUITR("for_icon"));
			tooltip = "Fortitude: a measure of your resilience. Contributes to magik defense and greatly affects physical resistances, plus stamina regeneration.";
			if ( currentCharacter.stats.classType == CharacterStats.classTypes.CLERIC ) { tooltip += " Increases bonuses for psychic abilities."; }
			addTooltip(forImage, tooltip);

			Label forLabel = new Label("FOR:",uiSkin,"simple");
			forLabel.setFontScale(tempScale*1.5f);
			addTooltip(forLabel, tooltip);

			Label forValueLabel = new Label("" + currentCharacter.stats.fortitude,uiSkin,"simple");
			forValueLabel.setFontScale(tempScale*1.5f);
			addTooltip(forValueLabel, tooltip);

			/* Add stat values to first row */

			statsTable.row();
			statsTable.add(strImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(strLabel);
			statsTable.add().width(smallGap);
			statsTable.add(strValueLabel).align(Align.right);
			statsTable.add().width(gap*2);
			statsTable.add(intImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(intLabel);
			statsTable.add().width(smallGap);
			statsTable.add (intValueLabel).align(Align.right);
			statsTable.add().width(gap*2);
			statsTable.add(conImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(conLabel);
			statsTable.add().width(smallGap);
			statsTable.add(conValueLabel).align(Align.right);

			/* Add values above to second row */

			statsTable.row();
			statsTable.add(dexImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(dexLabel);
			statsTable.add().width(smallGap);
			statsTable.add(dexValueLabel).align(Align.right);
			statsTable.add().width(gap*2);
			statsTable.add(chrImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(chrLabel);
			statsTable.add().width(smallGap);
			statsTable.add(chrValueLabel).align(Align.right);
			statsTable.add().width(gap*2);
			statsTable.add(forImage).width(smallIconSize).height(smallIconSize);
			statsTable.add().width(smallGap);
			statsTable.add(forLabel);
			statsTable.add().width(smallGap);
			statsTable.add(forValueLabel).align(Align.right);
		}
		else {
			statsTable.row();
			statsTable.add();
		}

		statsTable.row();
		statsTable.add().height(smallGap);

		/* Derived Stats */

		Table attributesTable = new Table();
		// Derived values use their own table below the portrait; its first rows are fixed-height
		// spacers.
		attributesTable.align(Align.center);

		attributesTable.row().height(medGap);
		attributesTable.add().height(medGap);

		attributesTable.row().top();
		
		attributesTable.row().height(medGap);
		attributesTable.add().height(medGap);

		attributesTable.row();

		/* Accuracy */

		Image accuracyImage = new Image(library.getUITR("accuracy_icon"));
		tooltip = "Melee/Ranged Accuracy: the chance to hit with the currently equipped weapon. Basically, this number minus the defender's Defense value is the chance to hit. Critical chance is 25% less than that.";
		addTooltip(accuracyImage, tooltip);

		// Accuracy uses the primary-slot weapon, or the secondary one when the primary slot is
		// empty. With no weapon at all it reads X.
		Weapon weaponRight = currentCharacter.getWeaponForPrimarySlot();
		Weapon weaponLeft = currentCharacter.getWeaponForSecondarySlot();
		Weapon weapon = weaponRight;
		if ( weaponRight == null ) { weapon = weaponLeft; }

		String accuracyText;
		accuracyText = "X";
		
		if ( weapon != null ) {
			accuracyText = "" + (int)currentCharacter.stats.getAccuracy(null, null, weapon, currentCharacter.getShield(), currentCharacter.getArmors(), null, true, currentCharacter.isDualWielding(), weapon.isRangedWeapon(), 0, 0);
		} 
		
		Label accuracyLabel = new Label(accuracyText, uiSkin, "simple");
		accuracyLabel.setFontScale(tempScale*1.5f);
		addTooltip(accuracyLabel, tooltip);

		/* Defense */

		Image defenseImage = new Image(library.getUITR("defense_icon"));
		tooltip = "Defense: the chance to avoid being hit by a melee or physical ranged attack. Basically, the attacker's Accuracy value minus this is the chance to get hit. Critical chance is 25% less than that.";
		addTooltip(defenseImage, tooltip);

		String defenseText;

		// Defense takes both hands' weapons and the armor; the result is truncated to an int.
		defenseText = "" + ((int)currentCharacter.stats.getDefense(weaponRight, weaponLeft, currentCharacter.getArmors(), null, false, true, null, currentCharacter, 1, false, false));
		
		Label defenseLabel = new Label(defenseText, uiSkin, "simple");
		defenseLabel.setFontScale(tempScale*1.5f);
		addTooltip(defenseLabel, tooltip);

		/* Damage */

		Image damageImage = new Image(library.getUITR("damage_icon"));
		tooltip = "Melee/Ranged Damage: the range of damage for a normal hit (non-critical). Critical is 50% more.";
		addTooltip(damageImage, tooltip);

		String damageText;

		// When dual wielding with an empty secondary slot, the hip weapon stands in for the left
		// hand. A single weapon gives its own range, and no weapon gives X-X.
		if ( currentCharacter.isDualWielding() ) {
			if ( weaponLeft == null ) { weaponLeft = currentCharacter.getWeapon("hip_weapon"); }
			damageText = currentCharacter.stats.getMeleeDamageRangeDualWield(weaponRight, weaponLeft); 
		} else if ( weapon != null ) {
			damageText = currentCharacter.stats.getMeleeDamageRange(weapon, weapon.alwaysRangedWeapon()); 
		} else {
			damageText = "X-X";
		}

		Label damageLabel = new Label(damageText, uiSkin, "simple");
		damageLabel.setFontScale(tempScale*1.5f);
		addTooltip(damageLabel, tooltip);

		/* Char modifiers! */

		/* Icons */

		Image meleeImage = new Image(library.getUITR("melee_icon"));
		Image rangedImage = new Image(library.getUITR("ranged_icon"));
		Image duelImage = new Image(library.getUITR("dual_wield_icon"));

		/* Damage mod */

		float damageMod = currentCharacter.getDamageMod(null, weapon, null, false);
		// Three damage modifiers are computed: melee, ranged, and the left-hand one, which only
		// applies while dual wielding. Each comes with its detail text for the tooltip.
		String damageModDetails = currentCharacter.stats.getDamageModDetails(weapon, false, currentCharacter.isDualWielding());

		/* Ranged damage mod */

		float rangedDamageMod = currentCharacter.getDamageMod(null, weapon, null, true);
		String rangedDamageModDetails = currentCharacter.stats.getDamageModDetails(weapon, true, false);

		/* Dual damage mod */

		float duelDamageMod = 0;
		String duelDamageModDetails = "";
		if ( currentCharacter.isDualWielding() ) {
			duelDamageMod = currentCharacter.getDamageMod(null, weaponLeft, null, false); 
			duelDamageModDetails = currentCharacter.stats.getDamageModDetails(weaponLeft, false, currentCharacter.isDualWielding());
		}
		
		/* Collect char modifier */

		Boolean addCharModifiersNewline = false;
		String meleeBonusText = "", rangedBonusText = "", duelBonusText = "";

		// Modifiers appear as whole percents with their sign: 0.15 shows +15% and -0.2 shows -20%.
		// A zero modifier shows nothing, and no modifier is shown when there is no damage range.
		if ( !damageText.equals("X-X") ) {
			if ( weapon.isMeleeWeapon() ) {
				if ( damageMod > 0 ) {
					meleeBonusText = "+" + (int)(damageMod*100) + "%"; 
				} else if ( damageMod < 0 ) {
					meleeBonusText = (int)(damageMod*100) + "%"; 
				}
			}
			if ( weapon.isRangedWeapon() ) {
				if ( rangedDamageMod > 0 ) {
					rangedBonusText = "+" + (int)(rangedDamageMod*100) + "%"; 
				} else if ( rangedDamageMod < 0 ) {
					rangedBonusText = (int)(rangedDamageMod*100) + "%"; 
				}
			}
			if ( currentCharacter.isDualWielding() ) {
				if ( duelDamageMod > 0 ) {
					duelBonusText = "+" + (int)(duelDamageMod*100) + "%"; 
				} else if ( duelDamageMod < 0 ) {
					duelBonusText = (int)(duelDamageMod*100) + "%"; 
				}				
			}
		}

		/* Magik Defense */

		Image magicDefenseImage = new Image(library.getUITR("magic_defense_icon"));
		tooltip = "Magik Defense: the chance to avoid being hit by magik or a non-melee type special ability. Basically, the attacker's Accuracy value minus this is the chance to get hit. Critical chance is 25% less than that.";
		addTooltip(magicDefenseImage, tooltip);

		String magicDefenseText = "" + ((int)currentCharacter.stats.getDefenseSpell(null, currentCharacter.getArmors(), null, false, true, null, currentCharacter));
		
		Label magicDefenseLabel = new Label(magicDefenseText, uiSkin, "simple");
		magicDefenseLabel.setFontScale(tempScale*1.5f);
		addTooltip(magicDefenseLabel, tooltip);

		/* Add accuracy and damage values */

		attributesTable.row();
		attributesTable.add(accuracyImage).width(smallIconSize).height(smallIconSize);
		attributesTable.add().width(smallGap);
		attributesTable.add(accuracyLabel).align(Align.center).minWidth(valueWidth);

		attributesTable.add().width(smallGap);
		attributesTable.add(damageImage).width(smallIconSize).height(smallIconSize);
		attributesTable.add().width(smallGap);
		attributesTable.add(damageLabel).align(Align.center).minWidth(valueWidth);

		/* Add Char modifiers table! */

		Table bonusTooltipsTable = new Table();
		bonusTooltipsTable.row();
		
		if ( !meleeBonusText.equals("") ) { 
			Label meleeLabel = new Label(meleeBonusText,uiSkin,"simple");
			meleeLabel.setFontScale(tempScale*0.75f);
			tooltip = "Damage bonus for melee-type attacks";
			if ( currentCharacter.isDualWielding() ) { tooltip += " (applies to right-hand weapon)"; }
			if ( !damageModDetails.equals("") ) { tooltip += " (" + damageModDetails + ")"; }
			tooltip += ".";
			addTooltip(meleeLabel,tooltip);

			// Despite its name, this flag adds a small spacer cell before the second and later
			// bonus entries; all bonuses stay on one row.
			if ( addCharModifiersNewline ) { bonusTooltipsTable.add().width(smallGap); }

			addTooltip(meleeImage, tooltip);
			bonusTooltipsTable.add(meleeImage).width(smallIconSize*0.5f).height(smallIconSize*0.5f).padLeft(smallGap*0.5f);
			bonusTooltipsTable.add(meleeLabel).left();

			addCharModifiersNewline = true;
		}
		if ( !rangedBonusText.equals("") ) { 
			Label rangedLabel = new Label(rangedBonusText,uiSkin,"simple");
			rangedLabel.setFontScale(tempScale*0.75f);
			tooltip = "Damage bonus for ranged-type attacks";
			if ( !rangedDamageModDetails.equals("") ) { tooltip += " (" + rangedDamageModDetails + ")"; }
			tooltip += ".";
			addTooltip(rangedLabel,tooltip);

			if ( addCharModifiersNewline ) { bonusTooltipsTable.add().width(smallGap); }

			addTooltip(rangedImage, tooltip);
			bonusTooltipsTable.add(rangedImage).width(smallIconSize*0.5f).height(smallIconSize*0.5f).padLeft(smallGap*0.5f);
			bonusTooltipsTable.add(rangedLabel).left();

			addCharModifiersNewline = true;
		}
		if ( !duelBonusText.equals("") ) { 
			Label duelLabel = new Label(duelBonusText,uiSkin,"simple");
			duelLabel.setFontScale(tempScale*0.75f);
			tooltip = "Damage bonus for dual-type attacks";
			tooltip += " (applies to left-hand weapon)";
			if ( !duelDamageModDetails.equals("") ) { tooltip += " (" + duelDamageModDetails + ")"; }
			tooltip += ".";				
			addTooltip(duelLabel,tooltip);

			if ( addCharModifiersNewline ) { bonusTooltipsTable.add().width(smallGap); }

			addTooltip(duelImage, tooltip);
			bonusTooltipsTable.add(duelImage).width(smallIconSize*0.5f).height(smallIconSize*0.5f).padLeft(smallGap*0.5f);
			bonusTooltipsTable.add(duelLabel).left();

			addCharModifiersNewline = true;
		}

		/* Add icons/text table to accuracy values table */

		attributesTable.row();
		// The bonus row skips the first four columns so it sits under the damage value.
		attributesTable.add().colspan(4);
		attributesTable.add(bonusTooltipsTable).align(Align.center).colspan(3);
		
		attributesTable.row();
		attributesTable.add().height(smallGap);

		/* Add defense values */

		attributesTable.row();
		attributesTable.add(defenseImage).width(smallIconSize).height(smallIconSize);
		attributesTable.add().width(smallGap);
		attributesTable.add(defenseLabel).align(Align.center).minWidth(valueWidth);

		attributesTable.add().width(smallGap);
		attributesTable.add(magicDefenseImage).width(smallIconSize).height(smallIconSize);
		attributesTable.add().width(smallGap);
		attributesTable.add(magicDefenseLabel).align(Align.center).minWidth(valueWidth);

		attributesTable.add();
		attributesTable.add();

		/* Resistances */

		attributesTable.row();

		/* Physical */

		Image physicalResistImage = new Image(library.getUITR("resist_physical_icon"));
		tooltip = "Physical Damage Resistance (avoid taking damage from physical weapons/melee-type abilities)";
		addTooltip(physicalResistImage, tooltip);

		String physicalResistText;
		// Resistances are shown as truncated percents: 0.257 reads 25%. Zero reads -, and a
		// negative value uses the red style. The same rule repeats for every resistance below.
		if ( currentCharacter.stats.getPhysicalResist() != 0 ) {
			physicalResistText = "" + (int)(currentCharacter.stats.getPhysicalResist()*100) + "%";
		} else {
			physicalResistText = "-";
		}
		String physicalStyle = "simple";
		if ( currentCharacter.stats.getPhysicalResist() < 0 ) { physicalStyle = "simple-red"; }

		Label physicalResistLabel = new Label(physicalResistText, uiSkin, physicalStyle);
		physicalResistLabel.setFontScale(tempScale);
		addTooltip(physicalResistLabel, tooltip);

		/* Magik */

		Image magikResistImage = new Image(library.getUITR("resist_magik_icon"));
		tooltip = "Magik Damage Resistance (avoid taking damage from magik)";
		addTooltip(magikResistImage, tooltip);

		String magikResistText;
		if ( currentCharacter.stats.getMagicResist() != 0 ) {
			magikResistText = "" + (int)(currentCharacter.stats.getMagicResist()*100) + "%";
		} else {
			magikResistText = "-";
		}
		String magikStyle = "simple";
		if ( currentCharacter.stats.getMagicResist() < 0 ) { magikStyle = "simple-red"; }

		Label magikResistLabel = new Label(magikResistText, uiSkin, magikStyle);
		magikResistLabel.setFontScale(tempScale);
		addTooltip(magikResistLabel, tooltip);

		/* Fire */

		Image fireResistImage = new Image(library.getUITR("resist_fire_icon"));
		tooltip = "Fire Resistance (avoid taking damage from fire-type attacks)";
		addTooltip(fireResistImage, tooltip);

		String fireResistText;
		if ( currentCharacter.stats.getFireResist() != 0 ) {
			fireResistText = "" + (int)(currentCharacter.stats.getFireResist()*100) + "%";
		} else {
			fireResistText = "-";
		}
		String fireStyle = "simple";
		if ( currentCharacter.stats.getFireResist() < 0 ) { fireStyle = "simple-red"; }

		Label fireResistLabel = new Label(fireResistText, uiSkin, fireStyle);
		fireResistLabel.setFontScale(tempScale);
		addTooltip(fireResistLabel, tooltip);

		/* Ice */

		Image iceResistImage = new Image(library.getUITR("resist_ice_icon"));
		tooltip = "Ice Resistance (avoid taking damage from ice-type attacks)";
		addTooltip(iceResistImage, tooltip);

		String iceResistText;
		if ( currentCharacter.stats.getIceResist() != 0 ) {
			iceResistText = "" + (int)(currentCharacter.stats.getIceResist()*100) + "%";
		} else {
			iceResistText = "-";
		}
		String iceStyle = "simple";
		if ( currentCharacter.stats.getIceResist() < 0 ) { iceStyle = "simple-red"; }

		Label iceResistLabel = new Label(iceResistText, uiSkin, iceStyle);
		iceResistLabel.setFontScale(tempScale);

		addTooltip(iceResistLabel, tooltip);

		/* Shock */

		Image shockResistImage = new Image(library.getUITR("resist_shock_icon"));
		tooltip = "Shock Resistance (avoid taking damage from shock-type attacks)";
		addTooltip(shockResistImage, tooltip);

		String shockResistText;
		if ( currentCharacter.stats.getShockResist() != 0 ) {
			shockResistText = "" + (int)(currentCharacter.stats.getShockResist()*100) + "%";
		} else {
			shockResistText = "-";
		}
		String shockStyle = "simple";
		if ( currentCharacter.stats.getShockResist() < 0 ) { shockStyle = "simple-red"; }
		
		Label shockResistLabel = new Label(shockResistText, uiSkin, shockStyle);
		shockResistLabel.setFontScale(tempScale);
		addTooltip(shockResistLabel, tooltip);

		/* Poison */

		Image poisonResistImage = new Image(library.getUITR("resist_poison_icon"));
		tooltip = "Poison Resistance (does stamina damage over time)";
		addTooltip(poisonResistImage, tooltip);

		String poisonResistText;
		if ( currentCharacter.stats.getPoisonResist() != 0 ) {
			poisonResistText = "" + (int)(currentCharacter.stats.getPoisonResist()*100) + "%";
		} else {
			poisonResistText = "-";
		}
		String poisonStyle = "simple";
		if ( currentCharacter.stats.getPoisonResist() < 0 ) { poisonStyle = "simple-red"; }

		Label poisonResistLabel = new Label(poisonResistText, uiSkin, poisonStyle);
		poisonResistLabel.setFontScale(tempScale);
		addTooltip(poisonResistLabel, tooltip);

		/* Bleed */

		Image bleedResistImage = new Image(library.getUITR("resist_bleed_icon"));
		tooltip = "Bleed Resistance (does health damage over time)";
		addTooltip(bleedResistImage, tooltip);

		String bleedResistText;
		if ( currentCharacter.stats.getBleedResist() != 0 ) {
			bleedResistText = "" + (int)(currentCharacter.stats.getBleedResist()*100) + "%";
		} else {
			bleedResistText = "-";
		}
		String bleedStyle = "simple";
		if ( currentCharacter.stats.getBleedResist() < 0 ) { bleedStyle = "simple-red"; }

		Label bleedResistLabel = new Label(bleedResistText, uiSkin, bleedStyle);
		bleedResistLabel.setFontScale(tempScale);
		addTooltip(bleedResistLabel, tooltip);

		/* Slow */

		Image slowResistImage = new Image(library.getUITR("resist_slow_icon"));
		tooltip = "Slow Resistance (cuts movement and initiative in half)";
		addTooltip(slowResistImage, tooltip);

		String slowResistText;
		if ( currentCharacter.stats.getSlowResist() != 0 ) {
			Log.i("CharacterInfoDialog", "slowResists=" + currentCharacter.stats.getSlowResist());
			slowResistText = "" + (int)(currentCharacter.stats.getSlowResist()*100) + "%";
		} else {
			slowResistText = "-";
		}
		String slowStyle = "simple";
		if ( currentCharacter.stats.getSlowResist() < 0 ) { slowStyle = "simple-red"; }

		Label slowResistLabel = new Label(slowResistText, uiSkin, slowStyle);
		slowResistLabel.setFontScale(tempScale);
		addTooltip(slowResistLabel, tooltip);

		/* Weak */

		Image weakResistImage = new Image(library.getUITR("resist_weak_icon"));
		tooltip = "Weak Resistance (reduces the melee damage you do and stamina regeneration by half)";
		addTooltip(weakResistImage, tooltip);

		String weakResistText;
		if ( currentCharacter.stats.getWeakResist() != 0 ) {
			weakResistText = "" + (int)(currentCharacter.stats.getWeakResist()*100) + "%";
		} else {
			weakResistText = "-";
		}
		String weakStyle = "simple";
		if ( currentCharacter.stats.getWeakResist() < 0 ) { weakStyle = "simple-red"; }

		Label weakResistLabel = new Label(weakResistText, uiSkin, weakStyle);
		weakResistLabel.setFontScale(tempScale);
		addTooltip(weakResistLabel, tooltip);

		/* Stun */

		Image stunResistImage = new Image(library.getUITR("resist_stun_icon"));
		tooltip = "Stun Resistance (lowers defense to zero and you cannot act)";
		addTooltip(stunResistImage, tooltip);

		String stunResistText;
		if ( currentCharacter.stats.getStunResist() != 0 ) {
			stunResistText = "" + (int)(currentCharacter.stats.getStunResist()*100) + "%";
		} else {
			stunResistText = "-";
		}
		String stunStyle = "simple";
		if ( currentCharacter.stats.getStunResist() < 0 ) { stunStyle = "simple-red"; }

		Label stunResistLabel = new Label(stunResistText, uiSkin, stunStyle);
		stunResistLabel.setFontScale(tempScale);
		addTooltip(stunResistLabel, tooltip);

		/* Blind */

		Image blindResistImage = new Image(library.getUITR("resist_blind_icon"));
		tooltip = "Blind Resistance (reduces accuracy and defence by 50% plus lowers ranged attacks by two squares)";
		addTooltip(blindResistImage, tooltip);

		String blindResistText;
		if ( currentCharacter.stats.getBlindResist() != 0 ) {
			blindResistText = "" + (int)(currentCharacter.stats.getBlindResist()*100) + "%";
		} else {
			blindResistText = "-";
		}
		String blindStyle = "simple";
		if ( currentCharacter.stats.getBlindResist() < 0 ) { blindStyle = "simple-red"; }

		Label blindResistLabel = new Label(blindResistText, uiSkin, blindStyle);
		blindResistLabel.setFontScale(tempScale);
		addTooltip(blindResistLabel, tooltip);

		/* Panic */

		Image panicResistImage = new Image(library.getUITR("resist_panic_icon"));
		tooltip = "Panic Resistance (affected will run from enemies and cannot defend)";
		addTooltip(panicResistImage, tooltip);

		String panicResistText;
		if ( currentCharacter.stats.getPanicResist() != 0 ) {
			panicResistText = "" + (int)(currentCharacter.stats.getPanicResist()*100) + "%";
		} else {
			panicResistText = "-";
		}
		String panicStyle = "simple";
		if ( currentCharacter.stats.getPanicResist() < 0 ) { panicStyle = "simple-red"; }

		Label panicResistLabel = new Label(panicResistText, uiSkin, panicStyle);
		panicResistLabel.setFontScale(tempScale);
		addTooltip(panicResistLabel, tooltip);

		/* Sleep */

		Image sleepResistImage = new Image(library.getUITR("resist_sleep_icon"));
		tooltip = "Sleep Resistance (lowers defense to zero and you cannot act, wakes when attacked)";
		addTooltip(sleepResistImage, tooltip);

		String sleepResistText;
		if ( currentCharacter.stats.getSleepResist() != 0 ) {
			sleepResistText = "" + (int)(currentCharacter.stats.getSleepResist()*100) + "%";
		} else {
			sleepResistText = "-";
		}
		String sleepStyle = "simple";
		if ( currentCharacter.stats.getSleepResist() < 0 ) { sleepStyle = "simple-red"; }

		Label sleepResistLabel = new Label(sleepResistText, uiSkin, sleepStyle);
		sleepResistLabel.setFontScale(tempScale);
		addTooltip(sleepResistLabel, tooltip);

		/* Confusion */

		Image confusionResistImage = new Image(library.getUITR("resist_confuse_icon"));
		tooltip = "Confuse Resistance (causes affected to attack nearest characters regardless of alliances)";
		addTooltip(confusionResistImage, tooltip);

		String confusionResistText;
		if ( currentCharacter.stats.getConfuseResist() != 0 ) {
			confusionResistText = "" + (int)(currentCharacter.stats.getConfuseResist()*100) + "%";
		} else {
			confusionResistText = "-";
		}
		String confusionStyle = "simple";
		if ( currentCharacter.stats.getConfuseResist() < 0 ) { confusionStyle = "simple-red"; }

		Label confusionResistLabel = new Label(confusionResistText, uiSkin, confusionStyle);
		confusionResistLabel.setFontScale(tempScale);
		addTooltip(confusionResistLabel, tooltip);

		/* Knockdown */

		Image knockdownResistImage = new Image(library.getUITR("resist_knockdown_icon"));
		tooltip = "Knockdown Resistance (causes affected to fall down)";
		addTooltip(knockdownResistImage, tooltip);

		String knockdownResistText;
		if ( currentCharacter.stats.getKnockdownResist() != 0 ) {
			knockdownResistText = "" + (int)(currentCharacter.stats.getKnockdownResist()*100) + "%";
		} else {
			knockdownResistText = "-";
		}
		String knockdownStyle = "simple";
		if ( currentCharacter.stats.getKnockdownResist() < 0 ) { knockdownStyle = "simple-red"; }

		Label knockdownResistLabel = new Label(knockdownResistText, uiSkin, knockdownStyle);
		knockdownResistLabel.setFontScale(tempScale);
		addTooltip(knockdownResistLabel, tooltip);

		/* Trap Icons */

		/* Detect Traps */

		Image detectTrapsImage = new Image(library.getUITR("detect_trap_icon"));
		tooltip = "Detect Traps: chance to spot a simple trap before it is sprung ... for moderate -15%, sophisticated -30%. ";
		// The tooltip gains the stats' detail text in parentheses when it has any.
		String detectTrapDetails = currentCharacter.stats.getDetectTrapDetails();
		if ( !detectTrapDetails.equals("") ) { tooltip = "Detect Traps: chance to spot a simple trap before it is sprung ... for moderate -15%, sophisticated -30%. " + "(" + detectTrapDetails + ")"; }
		addTooltip(detectTrapsImage, tooltip);

		String detectTrapsText;
		// Trap skills come back as whole percents already, so they are not multiplied by 100 like
		// the resistances.
		if ( currentCharacter.stats.getDetectTrap() != 0 ) {
			detectTrapsText = "" + currentCharacter.stats.getDetectTrap() + "%";
		} else {
			detectTrapsText = "-";
		}
		String detectStyle = "simple";
		if ( currentCharacter.stats.getDetectTrap() < 0 ) { detectStyle = "simple-red"; }
		
		Label detectTrapsLabel = new Label(detectTrapsText, uiSkin, detectStyle);
		detectTrapsLabel.setFontScale(tempScale);
		addTooltip(detectTrapsLabel, tooltip);

		/* Disarm Traps */

		Image disarmTrapsImage = new Image(library.getUITR("disarm_trap_icon"));
		tooltip = "Disarm Traps: chance to deactivate a simple trap, failure sets it off ... for moderate -15%, sophisticated -30%. ";
		String disarmTrapDetails = currentCharacter.stats.getDisarmTrapDetails(false,0);
		if ( !disarmTrapDetails.equals("") ) { tooltip = "Disarm Traps: chance to deactivate a simple trap, failure sets it off ... for moderate -15%, sophisticated -30%. " + "(" + disarmTrapDetails + ")"; }
		addTooltip(disarmTrapsImage, tooltip);

		String disarmTrapsText;
		if ( currentCharacter.stats.getDisarmTrap(false,0) != 0 ) {
			disarmTrapsText = "" + currentCharacter.stats.getDisarmTrap(false,0) + "%";
		} else {
			disarmTrapsText = "-";
		}
		String disarmStyle = "simple";
		if ( currentCharacter.stats.getDisarmTrap(false,0) < 0 ) { disarmStyle = "simple-red"; }
		
		Label disarmTrapsLabel = new Label(disarmTrapsText, uiSkin, disarmStyle);
		disarmTrapsLabel.setFontScale(tempScale);
		addTooltip(disarmTrapsLabel, tooltip);

		/* Pick Locks */

		Image picklockImage = new Image(library.getUITR("unlock_icon"));

		// The tooltip lists chances only for the difficulties the skill level allows: level 3 or
		// higher lists simple, moderate and hard, level 2 the first two, level 1 only simple. The
		// value label always shows the simple chance, or - at level 0.
		tooltip = "Lockpicking: you " + currentCharacter.stats.getLockpickSkillLevel() + ". ";

		if ( currentCharacter.stats.getLockpickSkillLevelNumeric() > 0 ) {
			tooltip += "Unsuccessful attempts may break lockpick. ";

			if ( currentCharacter.stats.getLockpickSkillLevelNumeric() >= 3 ) {
				tooltip += currentCharacter.stats.getLockpickChance(1) + "% for simple, ";
				tooltip += currentCharacter.stats.getLockpickChance(2) + "% for moderate, and ";
				tooltip += currentCharacter.stats.getLockpickChance(3) + "% for hard. ";
			}
			else if ( currentCharacter.stats.getLockpickSkillLevelNumeric() == 2 ) {
				tooltip += currentCharacter.stats.getLockpickChance(1) + "% for simple and ";
				tooltip += currentCharacter.stats.getLockpickChance(2) + "% for moderate. ";
			}
			else if ( currentCharacter.stats.getLockpickSkillLevelNumeric() == 1 ) {
				tooltip += currentCharacter.stats.getLockpickChance(1) + "% for simple. ";
			}
		}

		addTooltip(picklockImage, tooltip);

		String lockpickingText;
		if ( currentCharacter.stats.getLockpickSkillLevelNumeric() != 0 ) {
			lockpickingText = "" + currentCharacter.stats.getLockpickChance(1) + "%";
		} else {
			lockpickingText = "-";
		}
		Label lockpickingLabel = new Label(lockpickingText, uiSkin, "simple");
		lockpickingLabel.setFontScale(tempScale);
		addTooltip(lockpickingLabel, tooltip);

		/* Build resistances table */

		Table resistTable = new Table();

		/* Row 1 */

		resistTable.row();
		// Resistances form three rows of five. Humans get a sixth column with detect traps, disarm
		// traps and lockpicking, drawn at three quarters of the icon size.
		resistTable.add().width(gap);

		resistTable.add(physicalResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(physicalResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(fireResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(fireResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(iceResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(iceResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(shockResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(shockResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(poisonResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(poisonResistLabel).align(Align.center).minWidth(valueWidth);

		if ( currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN ) {
			resistTable.add().width(smallGap);
			resistTable.add(detectTrapsImage).height(smallIconSize*0.75f).width(smallIconSize*0.75f);
			resistTable.add().width(smallGap);
			resistTable.add(detectTrapsLabel).align(Align.center).minWidth(valueWidth);
		}

		/* Row 2 */

		resistTable.row();
		resistTable.add().width(gap);

		resistTable.add(magikResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(magikResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(bleedResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(bleedResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(slowResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(slowResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(weakResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(weakResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(stunResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(stunResistLabel).align(Align.center).minWidth(valueWidth);

		if ( currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN ) {
			resistTable.add().width(smallGap);
			resistTable.add(disarmTrapsImage).height(smallIconSize*0.75f).width(smallIconSize*0.75f);
			resistTable.add().width(smallGap);
			resistTable.add(disarmTrapsLabel).align(Align.center).minWidth(valueWidth);
		}

		/* Row 3 */

		resistTable.row();
		resistTable.add().width(gap);

		resistTable.add(knockdownResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(knockdownResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(blindResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(blindResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(panicResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(panicResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(sleepResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(sleepResistLabel).align(Align.center).minWidth(valueWidth);
		resistTable.add().width(smallGap);

		resistTable.add(confusionResistImage).height(smallIconSize).width(smallIconSize);
		resistTable.add().width(smallGap);
		resistTable.add(confusionResistLabel).align(Align.center).minWidth(valueWidth);

		if ( currentCharacter.stats.beingType == Monster.monsterTypes.HUMAN ) {
			resistTable.add().width(smallGap);
			resistTable.add(picklockImage).height(smallIconSize*0.75f).width(smallIconSize*0.75f);
			resistTable.add().width(smallGap);
			resistTable.add(lockpickingLabel).align(Align.center).minWidth(valueWidth);
		}

		/* Assemble content table */

		contentTable.add().width(medGap);
		// Seven columns per row: outer gaps and button-width margins around the two blocks, which
		// keeps the two rows aligned with each other.
		contentTable.add().width(buttonSize);
		contentTable.add(portraitTable).top().center();
		contentTable.add().width(medGap);
		contentTable.add(statsTable).top();
		contentTable.add().width(buttonSize);
		contentTable.add().width(medGap);

		contentTable.row();

		contentTable.add().width(medGap);
		contentTable.add().width(buttonSize);
		contentTable.add(attributesTable).top().center();
		contentTable.add().width(medGap);
		contentTable.add(resistTable).top();
		contentTable.add().width(buttonSize);
		contentTable.add().width(medGap);

		contentTable.row();
		contentTable.add().height(gap);

		contentTable.row();
		contentTable.add().width(medGap);
		// The tooltip spans the five inner columns and is 16 frame sizes wide.
		contentTable.add(getTooltipTable(frameSize*16)).colspan(5).center();
		contentTable.add().width(medGap);

		int dialogH = (int)myDialog.getHeight();
		int titleH = (int)myDialog.getTitleTable().getHeight();
		int buttonH = (int)myDialog.getButtonTable().getHeight();

		myDialog.getContentTable().row();
		myDialog.getContentTable().add().height(buttonSize);
		myDialog.getContentTable().row();
		myDialog.getContentTable().add(contentTable).align(Align.center);
		Log.i("CharacterInfoDialog", "dialogW in content=" + myDialog.getWidth() + " contentTableW=" + myDialog.getContentTable().getWidth());
		Log.i("CharacterInfoDialog", "dialogW=" + myDialog.getWidth());

		Log.i("CharacterInfoDialog", "end of drawAttributes()");
	}

  // ---------------------------------------------------------------------------
  // SKILLS_TAB
  // Displays the character's skills in a two-column grid.
  //
  // HOW SKILLS ARE SOURCED:
  //   Base skills come from the character's unique skill UIDs, looked up in the
  //   Library by UID.
  //   Armor-granted skills come from the skill string of each equipped armor
  //   piece. These are combined into a unified SkillHolder list.
  //
  // SkillHolder (Skill.SkillHolder):
  //   Wraps either a Skill object (from the Library) or an Armor object.
  //   Sorted by Skill.SkillHolder.DefaultComparator.
  //
  // DISPLAY ELEMENTS (arrays all sized skillList.size()+1):
  //   nameLabels[]        — skill name, italic, red if bad skill, green if temporary.
  //   usageLabels[]       — "(x1/3)" usage counter, "(Disease)", "(temporary)" or "(armor)" tag.
  //   descriptionLabels[] — full dynamic effect description from skill.getSkillDetails().
  //   skillIconTables[]   — Table of icon widgets from skill.getSkillIconTable().
  //
  // TWO-COLUMN LAYOUT:
  //   All skill entries are distributed across two column Tables (columnTables[0/1]).
  //   Entries alternate column.
  //   Row height for each entry scales with the character count of the name.
  //   Decorative lines (decorative_line UITR) separate entries.
  // ---------------------------------------------------------------------------
  public void drawSkills() {
    // Calculate per-column width for the two-column skill layout
    int colW = (int) ((dialogW - 2 * 8 * gap) * 0.5f);

    // Two columns side by side. The column width computed just above leaves 16 gaps of margin, so
    // dialogW 1800 with gap 15 gives (1800 - 240) / 2 = 780 pixels per column.
    final Table table = new Table();
    table.row().top();

    // Build combined SkillHolder list from character skills and armor-granted skills
    ArrayList<Skill.SkillHolder> skillList = new ArrayList<>();
    // Add natural skills from character UIDs
    for ( String uid : currentCharacter.stats.getUniqueSkills() ) {
      // Library skills are looked up by UID, and any UID the library does not know is skipped.
      Skill s = library.getSkillFromLibrary(uid);
      if ( s != null ) {
        Skill.SkillHolder holder = new Skill.SkillHolder();
        holder.skill = s;
        skillList.add(holder);
        Log.i("CharacterInfoDialog", " base skill " + s.UID + " " + s.name);
      }
    }
    // Add skills granted by equipped armor
    for ( Armor armor : currentCharacter.getArmorsAll() ) {
      // Each equipped armor piece with a non-empty skill string becomes one entry, whatever number
      // of skills that string lists.
      if ( !armor.skill.equals("") ) {
        Skill.SkillHolder holder = new Skill.SkillHolder();
        holder.skill = null;
        holder.fromArmor = armor;
        skillList.add(holder);
        Log.i("CharacterInfoDialog", " armor "+armor.name+" skill " + armor.skill);
      }
    }

    // Initialise parallel arrays for skill display widgets
    Label[] nameLabels = new Label[skillList.size() + 1];
    // Every widget array has one slot more than the number of entries; only indices below the
    // final value of i are filled and read.
    Label[] descriptionLabels = new Label[skillList.size() + 1];
    Label[] usageLabels = new Label[skillList.size() + 1];
    Table[] skillIconTables = new Table[skillList.size() + 1];

    // Apply platform-specific font scale (desktop is smaller)
    float fs = scale * 1.0f;
    // Desktop text is three quarters of the scale, and phone mode multiplies the result by 1.2.
    if ( ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP ) {
      fs = scale * 0.75f;
    }
    if ( phoneMode )
      fs *= 1.2f;
    // Measure character cell height using GlyphLayout for layout calculations

    skillLayout.setText(skillFont, // font
                        "Test ", // text sequence
                        0, 4 * 1, // Start and end
                        Color.BLACK, // start color
                        (colW) * 0.7f, // text width
                        8, // horizontal alignment
                        true, // wrapping
                        null);
    // Measures "Test" wrapped at 70% of the column to get one line's height in skillFont. Row
    // heights below are multiples of this value, so they follow the font's size.
    float skillCellH = skillLayout.height;

    // Sort skills for display
    Collections.sort(skillList, Skill.SkillHolder.DefaultComparator);

    // Build display widgets for each skill
    int i = 0;
    // Entries are sorted before widgets are built, so the widget index matches the display order
    // used when the columns are filled.
    for ( Skill.SkillHolder holder : skillList ) {
      String skillUID;
      if ( holder.skill != null )
        skillUID = holder.skill.UID;
      else
        skillUID = "";

      // The instance count is how many times the character has the skill. The maximum is the
      // library's reUseMax plus one. A count of 0 is shown as 1 of 1, so an entry still appears.
      int numUsesLeft = currentCharacter.stats.countSkillInstances(skillUID);
      int reUseMax;
      // Maximum number of instances of a library skill
      if ( holder.skill != null )
        reUseMax = holder.skill.reUseMax + 1;
      else
        reUseMax = 0;

      if ( numUsesLeft == 0 ) {
        // show at least one instance
        numUsesLeft = 1;
        reUseMax = 1;
      }
      String skillName;
      if ( holder.skill != null ) {
        skillName = holder.skill.name;
      } else {
        skillName = "";
      }

      // Names containing this word get 16 trailing spaces, which adds to the character count used
      // below to estimate its row height.
      if ( skillName.contains("Baalor") ) {
        skillName += "                ";
      }

      // Build description text for the current skill level
      String uDescription;
      if ( holder.skill != null )
        uDescription =
            holder.skill.description + " " + holder.skill.getSkillDetails(numUsesLeft,
                                                                          currentCharacter.stats.classType,
                                                                          false);
      else
        uDescription = "";

      // Build usage counter label text
      if ( holder.skill != null ) {
        // The usage tag is chosen in this order: diseases are marked as such, temporary skills
        // (including UID S0677) as temporary, and skills allowing more than one instance as a
        // count. With reUseMax 2 the maximum is 3, so two instances read (x2/3).
        String skillUse;
        if(holder.skill.isDisease())
          skillUse =  "(Disease)";
        else if ( holder.skill.temporary || holder.skill.UID.equals("S0677")) {
          skillUse = "(temporary)";
        } else if ( reUseMax != 1 )
          skillUse = "(x" + numUsesLeft + "/" + reUseMax + ")";
        else
          skillUse = " ";

        // Create styled name and usage labels (red for bad skills, green for temporary)
        if ( holder.skill.bad ) {
          // Bad skills are shown in red and temporary ones in green, using the same rule that
          // chose the usage tag.
          nameLabels[i] = new Label(skillName, uiSkin, "simple-italic-small-red");
          usageLabels[i] = new Label(skillUse, uiSkin, "simple-italic-small-red");
        } else if ( holder.skill.temporary || holder.skill.UID.equals("S0677")) {
          nameLabels[i] = new Label(skillName, uiSkin, "simple-italic-small-green");
          usageLabels[i] = new Label(skillUse, uiSkin, "simple-italic-small-green");
        } else {
          nameLabels[i] = new Label(skillName, uiSkin, "simple-italic-small");
          usageLabels[i] = new Label(skillUse, uiSkin, "simple-italic-small");
        }

        // Build icon table
        skillIconTables[i] =
            holder.skill.getSkillIconTable(currentCharacter,
                                           numUsesLeft,
                                           currentCharacter.stats.level,
                                           uiSkin,
                                           tinyIconSize,
                                           smallGap,
                                           fs * 1.25f);
      } else if ( holder.fromArmor != null ) {
        // Armor-granted skill entry: use the armor description as the header.
        String armorDescription = holder.fromArmor.getDescription(library);
        // Armor entries use the armor's short description as the name and its extended description
        // as the body text.
        uDescription = holder.fromArmor.getExtendedDescription(library, currentCharacter.stats.classType);

        Log.i("CharacterInfoDialog",
                 "skill " + skillUID + " " + holder.fromArmor.name + " " + holder.fromArmor.skill);

        nameLabels[i] = new Label(armorDescription, uiSkin, "simple-italic-small");
        usageLabels[i] = new Label("(armor)", uiSkin, "simple-italic-small");

        // Build a horizontal strip of icons, one per distinct skill this armor grants.
        Table row = new Table();
        row.row();
        String skillsNote = "";
        // The armor's skill string can name the same skill more than once. The loop keeps each UID
        // once in skillsNote, and the number of times it appears becomes the level passed to that
        // skill's icons.
        for ( Skill s : ScreenManager.getInstance().getLibrary().parseSkills(holder.fromArmor.skill) ) {
          if ( !skillsNote.contains(s.UID.toString()) ) {
            int numTaken = ScreenManager.getInstance().getLibrary().numberOfOccurrences(holder.fromArmor.skill, s.UID.toString());
            Table table1 = s.getSkillIconTable(currentCharacter,
                    numTaken,
                    currentCharacter.stats.level,
                    uiSkin,
                    tinyIconSize,
                    smallGap,
                    fs * 1.25f);
            row.add(table1);
            if ( !skillsNote.equals("") ) skillsNote += ";";
            skillsNote += s.UID.toString();
          }
        }
        skillIconTables[i] = row;
      } else {
        Log.i("CharacterInfoDialog", "skill " + skillUID);
        nameLabels[i] = new Label(skillName, uiSkin, "simple-italic-small");
        usageLabels[i] = new Label(" ", uiSkin, "simple-italic-small");
      }
      // Names wrap within 70% of the column; usage tags are right-aligned in the last quarter
      // minus one gap.
      nameLabels[i].setFontScale(fs * 1.75f);

      // Wrap the name within 70% of the column width
      nameLabels[i].setWidth(colW * 0.7f);
      nameLabels[i].setWrap(true);
      nameLabels[i].setAlignment(Align.topLeft);

      usageLabels[i].setFontScale(fs * 1.25f);
      usageLabels[i].setAlignment(Align.topRight);
      usageLabels[i].setWidth((colW) * 0.25f - gap);

      descriptionLabels[i] = new Label(uDescription, uiSkin, "simple");
      descriptionLabels[i].setFontScale(fs * 1.25f);
      descriptionLabels[i].setWrap(true);

      i++;
    }

    // Lay out all skill display widgets into two alternating column Tables
    Table[] columnTables = new Table[2];
    for ( int j = 0; j <= 1; j++ ) {
      columnTables[j] = new Table();
      columnTables[j].row();
      columnTables[j].add().height(smallGap);
    }
    int cnt = 0;
    for (int j = 0; j < i; j ++) { // skill
      // The line count is estimated from the name length at 35 characters per line: a 40-character
      // name gives (int)(40 / 35) + 1 = 2 lines.
      int numberOfLines = (int) (nameLabels[j].getText().length/35f)+1;
      // Skill row height (also used for usage counter box)

      float rowHeight = skillLayout.height * numberOfLines*3.5f;
      // A row is 3.5 measured lines tall per name line, or 1.75 on desktop, where the text is
      // already smaller.
      if ( ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP ) {
        rowHeight = skillLayout.height * numberOfLines*1.75f;
      }

      // Each entry takes, in order, a name row with its usage tag, an icon row, a description row,
      // a spacer, a decorative line and another spacer.
      columnTables[cnt].row().height(rowHeight);
      columnTables[cnt].add().width(gap);
      nameLabels[j].setHeight(rowHeight);
      columnTables[cnt].add(nameLabels[j]).width(colW * 0.75f).height(rowHeight).top();
      Log.i("CharacterInfoDialog",
               nameLabels[j].getText() + " # lines=" + numberOfLines + " layout height="
               + (skillLayout.height * fs * numberOfLines));
      columnTables[cnt].add();
      columnTables[cnt].add(usageLabels[j])
          .width(colW * 0.25f - gap)
          .height(rowHeight)
          .align(Align.topRight)
          .padRight(gap * 0.5f);
      columnTables[cnt].row();
      columnTables[cnt].add().width(gap);
      columnTables[cnt].add(skillIconTables[j]).colspan(3).left().padTop(gap);
      columnTables[cnt].row();
      columnTables[cnt].add().width(gap);
      descriptionLabels[j].setWidth((colW));
      columnTables[cnt].add(descriptionLabels[j]).width(colW).align(Align.topLeft).colspan(3)
          .padBottom(gap * 2);
      columnTables[cnt].row();
      columnTables[cnt].add().height(gap);
      columnTables[cnt].row();
      columnTables[cnt].add().width(gap);
      columnTables[cnt]
          .add(new Image(library.getUITR("decorative_line"))).colspan(3).height(gap);
      columnTables[cnt].row();
      columnTables[cnt].add().height(gap);
      // Switch to next column each alternate skill entry
      cnt++;
      // Entries alternate between the columns: 0 and 2 go left, 1 and 3 go right.
      if ( cnt > 1 )
        cnt = 0;
    }
    // Add the two column Tables side-by-side in the main skill table
    for ( int j = 0; j <= 1; j++ ) {
      table.add().width(gap);
      table.add(columnTables[j]).align(Align.topLeft);
    }

    // Wrap in a ScrollPane and attach to dialog
    panelSkills = new ScrollPane(table, uiSkin, vScrollPaneStyle);
    // Scrolling is vertical only, with fixed-size knobs and bars that stay visible.
    panelSkills.setFadeScrollBars(false);
    panelSkills.setVariableSizeKnobs(false);
    panelSkills.setScrollingDisabled(true, false);
    panelSkills.layout();

    // The pane height is 60% of the dialog height left after the gap, the title minus 1.5 button
    // heights, and the button table. With height 1000, gap 15, title 400, buttonSize 96 and no
    // button table, (1000 - 15 - 256) * 0.6 gives 437.
    int ph = (int) ((myDialog.getHeight() - gap -
                     ((int) myDialog.getTitleTable().getHeight() - buttonSize * 1.5f) -
                     (int) myDialog.getButtonTable().getHeight()) *
                    0.6f);
    myDialog.getContentTable().row();
    myDialog.getContentTable().add().height(buttonSize);
    myDialog.getContentTable().row();
    myDialog.getContentTable()
        .add(panelSkills)
        .padLeft(gap)
        .align(Align.center)
        .height(ph)
        .top();
  }

  // ---------------------------------------------------------------------------
  // BEASTIARY_TAB
  // Shows species/race information and a monster info table.
  //
  // LEFT PANEL (infoTable):
  //   - Species icon (beingType_icon UITR).
  //   - Monster display name from Monster.name (library lookup by
  //     currentCharacter.monsterLibraryId).
  //   - Being type (replace _ with / for multi-word).
  //   - Intelligence description (stats.getIntelligenceDescription()).
  //   - Active trait descriptors: Nocturnal, nightVision level, lightPenalty level.
  //   - XP scale note.
  //   - Optional beast image (beastPicTable, when set).
  //
  // RIGHT PANEL (table in panelSkills ScrollPane):
  //   - Multi-line detail text from library.getMonsterDetails() split by ";",
  //     one Label per line. "[Q]" is replaced by a quote mark, "[R]" right-aligns
  //     the line; marked lines use the small italic style.
  //   - BETA_RELEASE only: monster group ID + all special abilities with II/III/IV
  //     tier labels, cooldown and numUsesLeft debug info.
  // ---------------------------------------------------------------------------

  public void drawBeastiary() {

    // Left panel holds the species summary and right panel the scrolling description; both are
    // added to the content table side by side.
    Table table = new Table();

    // Beastiary tab: two-panel layout (species info on left, description on right).

    float w = dialogW - frameSize * 11 - gap * 2 * 9;
    // Left panel width is what remains after 11 frame widths and 18 gaps. With dialogW 1800,
    // frameSize 74 and gap 15 that is 1800 - 814 - 270 = 716.
    float fs = scale * 1.0f;
    if ( ScreenManager.getInstance().getGame().getPlatformType() ==
         MyGdxGame.platformTypes.DESKTOP ) {
      fs = scale * 0.75f;
    }

    // --- Species icon ---
    Image beingTypeIcon =
        new Image(library.getUITR(currentCharacter.stats.beingType.toString().toLowerCase() +
                                  "_icon"));
    beingTypeIcon.setWidth(smallIconSize);
    beingTypeIcon.setHeight(smallIconSize);

    // --- Monster name (broken onto two lines at last space so it fits the width) ---
    Monster monster = library.getMonsterFromLibrary(currentCharacter.monsterLibraryId);
    // Names with a space are broken before their last word, so a three-word name puts its first
    // two words on the first line and the last word on the second.
    String nameStr;
    if ( monster != null ) {
      nameStr = Library.toTitleCase(monster.name);
      if ( nameStr.contains(" ") ) {
        int breakAt = nameStr.lastIndexOf(" ");
        nameStr = nameStr.substring(0, breakAt) + "\n" + nameStr.substring(breakAt + 1);
      }
    } else {
      nameStr = "";
    }
    final Label nameLabel = new Label(nameStr, uiSkin, "simple-bold");
    nameLabel.setFontScale(fs * 1.5f);
    nameLabel.setWrap(true);
    nameLabel.setWidth(w - smallIconSize);
    nameLabel.setAlignment(Align.center);

    // --- Species type line (replace _ with / for multi-word string) ---
    String beingStr = currentCharacter.stats.beingType.toString().replace("_", "/\n");
    // Underscores in the being type become a slash and a line break, and spirits get a suffix
    // before title casing.
    if ( currentCharacter.stats.spirit ) beingStr = beingStr + " (Spirit)";
    beingStr = Library.toTitleCase(beingStr);
    final Label beingLabel = new Label(toTitleCase(beingStr), uiSkin, "simple-bold");
    beingLabel.setFontScale(fs * 1.25f);
    beingLabel.setWrap(true);
    beingLabel.setWidth(w - smallIconSize);
    beingLabel.setAlignment(Align.center);

    // --- Inner table: monster name + species type stacked ---
    Table nameTable = new Table();
    nameTable.row();
    nameTable.add(nameLabel).align(Align.center);
    nameTable.row();
    nameTable.add(beingLabel).align(Align.center);

    // --- Icon row: icon on the left, [name + species] box on the right ---
    // Width constrained so the name/species text wraps within the panel.
    Table infoTable = new Table();
    infoTable.row();
    infoTable.add(beingTypeIcon)
        .width(smallIconSize)
        .height(smallIconSize)
        .align(Align.top);
    infoTable.add(nameTable).align(Align.center).top().width(w - smallIconSize);

    // --- Intelligence description ---
    String intelligenceStr = currentCharacter.stats.getIntelligenceDescription() + " Intelligence";
    final Label intelligenceLabel = new Label(toTitleCase(intelligenceStr), uiSkin, "simple-bold");
    intelligenceLabel.setFontScale(fs * 1.0f);
    intelligenceLabel.setWrap(true);
    intelligenceLabel.setWidth(w);

    intelligenceLabel.setAlignment(Align.center);
    infoTable.row();
    infoTable.add(intelligenceLabel).colspan(3).width(w).align(Align.center);
    infoTable.row();
    infoTable.add().height(smallGap);
    infoTable.row();

    // --- Visibility / special-sense traits ---
    // Build a comma-separated list of active traits: nocturnal, night vision level, light weakness.
    // Only shown if at least one trait is active.
    String visBonus = "";
    // Traits are joined with commas. Night vision counts only when it is above 0 and sight
    // distance is non-zero; 0.8 or more reads excellent, 0.5 or more good, anything lower fair, so
    // 0.6 reads good night vision. Light weakness uses the same 0.8 and 0.5 bands.
    if ( currentCharacter.stats.nocturnal ) visBonus = "Nocturnal";
    if ( currentCharacter.stats.nightVision > 0f && currentCharacter.stats.sightDistance != 0 ) {
      if ( !visBonus.equals("") ) visBonus += ", ";
      if ( currentCharacter.stats.nightVision >= 0.8f )
        visBonus += "excellent night vision";
      else if ( currentCharacter.stats.nightVision >= 0.5f )
        visBonus += "good night vision";
      else
        visBonus += "fair night vision";
    }
    if ( currentCharacter.stats.lightPenalty > 0f ) {
      if ( !visBonus.equals("") ) visBonus += ", ";
      if ( currentCharacter.stats.lightPenalty >= 0.8f )
        visBonus += "strong light weakness";
      else if ( currentCharacter.stats.lightPenalty >= 0.5f )
        visBonus += "moderate light weakness";
      else
        visBonus += "slight light weakness";
    }
    // The trait line is added only when at least one trait applies.
    if ( !visBonus.equals("") ) {
      final Label visLabel = new Label("(" + visBonus + ")", uiSkin, "simple-italic");
      visLabel.setFontScale(fs * 0.75f);
      visLabel.setWrap(true);
      visLabel.setWidth(w);
      visLabel.setAlignment(Align.center);
      infoTable.add(visLabel).colspan(3).width(w).align(Align.center);
      infoTable.row();
      infoTable.add().height(smallGap);
    }

    // --- XP multiplier ---
    String xpStr = (monster != null) ? "XP x" + monster.xpScale : "";
    // The XP multiplier is blank when the monster entry was not found.
    final Label xpLabel = new Label(xpStr, uiSkin, "simple-bold");
    xpLabel.setFontScale(fs * 1f);
    xpLabel.setWrap(false);
    xpLabel.setWidth(w);
    xpLabel.setAlignment(Align.center);
    infoTable.add(xpLabel).colspan(3).width(w).align(Align.center);
    infoTable.row();
    infoTable.add().height(smallGap);

    infoTable.row();
    // beastPicTable is loaded only for characters whose details are hidden and stays null
    // otherwise, so the picture appears only then.
    if ( beastPicTable != null ) infoTable.add(beastPicTable).colspan(3).align(Align.center);

    // --- Monster detail description (multi-line, from library.getMonsterDetails()) ---
    String description = library.getMonsterDetails(currentCharacter.monsterLibraryId);
    // The description is one string whose lines are separated by semicolons; a missing description
    // becomes a placeholder line.
    if ( description == null )
      description = "No information...";

    // Special markers: only [Q] and [R] are processed.
    String[] dLineA = description.split(";"); // loop trough lines

    boolean quotedLine = false;
    for (String line : dLineA) {
      Label myLabel;
      boolean rightAligned = false;

      // A line containing [Q] has the marker replaced by a double quote, and one containing [R] is
      // right-aligned with the marker removed. Marked lines use the small italic style at 1.5
      // times the base text scale; other lines use the plain italic style.
      if ( line.contains("[Q]") || line.contains("[R]") ) {
        quotedLine = line.contains("[Q]");
        line = line.replace("[Q]", "\"");
        if ( line.contains("[R]") ) rightAligned = true;

        // Strip recognized markers from the line before display
        line = line.replace("[R]", "");
        myLabel = new Label(line, uiSkin, "simple-italic-small");
        myLabel.setFontScale(fs * 1.5f);
        if ( rightAligned )
          myLabel.setAlignment(Align.right);
      } else {
        myLabel = new Label(line, uiSkin, "simple-italic");
        myLabel.setFontScale(fs * 1.0f);
      }
      // Each line wraps at 10.5 frame widths and is followed by a spacer of 1.5 gaps.
      myLabel.setWrap(true);
      myLabel.setWidth(frameSize * 10.5f);

      table.row().top();
      if ( rightAligned )
        table.add(myLabel).width(frameSize * 10.5f).right();
      else
        table.add(myLabel).width(frameSize * 10.5f);
      table.row();
      table.add().height(gap * 1.5f);
    }

    // BETA_RELEASE: append group membership and ability details to the monster info.
    if ( Library.BETA_RELEASE ) {
      // In beta builds the group id and every ability are listed. Ability factor 1, 2 and 3 add
      // II, III and IV, so factor 2 reads as tier III, followed by cooldown and remaining uses.
      table.row();
      table.add().height(gap * 1.5f);
      String str = " monsterGroup=" + currentCharacter.groupId + "\n\n";
      final Label lineSep = new Label(str, uiSkin, "simple-bold");
      lineSep.setFontScale(fs * 1.25f);
      table.row();
      table.add(lineSep);

      { // DEBUG ONLY
        // List every special ability this monster has, in list order
        for ( AbilityPointer ap : currentCharacter.stats.getAbilities() ) {
          // we need to find if that ability is more than I

          String abilityString = ap.getAbility().name;
          // Tier label: factor 1, 2, 3 appends II, III, IV
          int factor = currentCharacter.stats.getAbilityFactor(ap.getAbility().UID);
          if ( factor == 1 ) abilityString += " II";
          else if ( factor == 2 ) abilityString += " III";
          else if ( factor == 3 ) abilityString += " IV";

          abilityString += " cooldown=" + ap.getCooldownCounter() + " " +
                           "numUsesLeft=" + ap.getNumUsesLeft();
          Label abilityButton = new Label(abilityString, uiSkin, "simple-bold");
          abilityButton.setFontScale(fs * 1.25f);
          table.row();
          table.add(abilityButton);
        }
      }
    }

    // The description table is 11 frame widths wide, and its pane adds two gaps so the scroll bar
    // does not cover text.
    table.setWidth(frameSize * 11);

    panelSkills =
        new ScrollPane(table.top().padLeft(smallGap).padRight(smallGap), uiSkin, vScrollPaneStyle);
    panelSkills.setFadeScrollBars(false);
    panelSkills.setVariableSizeKnobs(false);
    panelSkills.setScrollingDisabled(true, false);
    panelSkills.layout();

    // Same height rule as the skills page: 60% of the space left under the title and above the
    // button table.
    int ph = (int) ((myDialog.getHeight() - gap -
                     ((int) myDialog.getTitleTable().getHeight() - buttonSize * 1.5f) -
                     (int) myDialog.getButtonTable().getHeight()) *
                    0.6f);

    myDialog.getContentTable().row();
    myDialog.getContentTable().add().height(buttonSize);

    myDialog.getContentTable().row();
    myDialog.getContentTable().add().width(gap);
    myDialog.getContentTable()
        .add(infoTable)
        .width(w)
        .align(Align.top);

    myDialog.getContentTable()
      .add(panelSkills)
      .width(frameSize * 11 + gap * 2)
      .padLeft(gap)
      .align(Align.center)
      .height(ph)
      .top();

    Log.i("CharacterInfoDialog", "end of drawBeastiary()");
  }

    /**
     * Item actions handled by inventoryClicked; USE is listed here but is not among the cases that
     * method handles.
     */
    public enum inventoryActions {
        MOVE, DROP, USE, GIVE
    }

    // Builds the inventory page: the character portrait, the equipment slots with their
    // action buttons and labels, the scrollable inventory grid and the carry/money/armor readouts.
    public void drawInventory() {
        // The five permission flags start false here and are set again further down from the
        // current selection and combat state.
        Boolean canEquip = false, canDrop = false, canMove = false, canGive = false, canBalance = false;
        Stack[] inventoryStacks;
        Boolean checked;
        float fontScale = this.scale;
        // we need a bigger font for phone mode
        if (CharacterInfoDialog.this.phoneMode) {
            fontScale *= 1.2f;
        }

        Table table = new Table();
        table.row().top();
        table.add().height(smallGap);
        table.row();

        // The grid holds at most 60 tiles, ten per row for six rows. Items beyond the 60th in the
        // sorted list are not drawn.
        inventoryStacks = new Stack[60];

        // One entry per distinct item, sorted by value, so a tile's position depends on that
        // order.
        ArrayList<InventoryItem> distinctList = currentCharacter.getUniqueInventory();
        Collections.sort(distinctList,InventoryItem.ValueComparator);
        Log.i("CharacterInfoDialog", "Inventory List:");
        Log.i("CharacterInfoDialog", "--------equipped weapons------------");
        for (Weapon w:currentCharacter.getWeapons().values()) {
            Log.i("CharacterInfoDialog", "    " + w.name);
        }
        Log.i("CharacterInfoDialog", "--------equipped armor------------");
        for (Armor a:currentCharacter.getArmors().values()) {
            Log.i("CharacterInfoDialog", "    " + a.name);
        }
        Log.i("CharacterInfoDialog", "--------inventory (" + distinctList.size()  + " items)------------");
        int position = 0;
        // If the list shrank since the last click, the remembered position is pulled back to the
        // last tile. With 5 items left and a remembered position of 5, it becomes 4.
        if ((lastSelectionPosition != -1) && (lastSelectionPosition > distinctList.size()-1)) {
            lastSelectionPosition = distinctList.size()-1;
        }
        String wb = "";
        for (int i=0;i<distinctList.size();i++) {
            InventoryItem inventoryItem = distinctList.get(i);
            // The quest flag is written on the item itself and is true only for player-controlled
            // characters, so it also shapes the instance count below.
            Boolean isQuestItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(inventoryItem);
            inventoryItem.getPrimaryObject().questItem = (currentCharacter.isPlayerControlled() && isQuestItem);
            Log.i("CharacterInfoDialog", "   => " + inventoryItem.getName() + ", loot=" + inventoryItem.getLoot() + ", thumbnail=" + inventoryItem.getThumbnailName() + ", questItem="+inventoryItem.getPrimaryObject().questItem+", lastSelectionPosition=" + lastSelectionPosition);

            if (position < 60) {
                int count = 1;
                // Armor and weapons are unique objects, except unequipped torches, which stack.
                // Every other item is counted by library id, equipped state and quest flag.
                if (((inventoryItem.getItemType() == Item.itemTypes.ARMOR) || (inventoryItem.getItemType() == Item.itemTypes.WEAPON)) && (!inventoryItem.isTorch() || (inventoryItem.equipped))) {
                    // armor and non-torch weapons have unique IDs
                    count = 1;
                } else {
                    count = currentCharacter.countInventoryInstances(inventoryItem.getLibraryId(), inventoryItem.equipped,inventoryItem.getPrimaryObject().questItem);
                }

                String finalAttributes = inventoryItem.getFullDetails(currentCharacter, library, sellRatio);
                // Stacks of ten or more prefix their count, because the badge stops at 10.
                String inventoryLabel = (count >= 10 ?(count + " x "):"") + finalAttributes;
                float repair = -1;
                wb = "";
                // Armor passes its damage percent for the condition overlay, and two-handed
                // weapons pass the 2H flag; other items use -1 and no flag.
                if (inventoryItem.armor != null) {
                    repair = inventoryItem.armor.getDamagePercent(currentCharacter, library);
                    if (!inventoryItem.armor.skill.equals("")) {
                        Log.i("CharacterInfoDialog","  skill:" + inventoryItem.armor.skill);
                    }
                } else if ((inventoryItem.weapon != null) && (inventoryItem.weapon.isTwoHanded()))  {
                    wb = "2H";
                }
                // Reselects by position. The tile now at the remembered index becomes the
                // selection and its details become the tooltip, so after a drop the next item in
                // line is selected.
                if (lastSelectionPosition != -1) {
                    if (position == lastSelectionPosition) {
                        Log.i("CharacterInfoDialog", " ### lastSelectionPosition=" + lastSelectionPosition + ", setting selectedInventoryId=" + inventoryItem.getId() + " ###");
                        selectedInventoryId = inventoryItem.getId();
                        tooltip_text = inventoryLabel;
                    }
                }
                // A tile is drawn highlighted when its id equals the selection, which the position
                // rule above may have just changed.
                checked = selectedInventoryId.equals(inventoryItem.getId());
                inventoryStacks[position] = getInventoryImage(inventoryItem, currentCharacter, inventoryLabel, repair, count, wb, checked, position);

                position++;
            }
        }
        wb = "";

        // The pose and zoom buttons sit at the bottom-left of the full-body portrait.
        Table spriteTable = new Table();
        spriteTable.row();
        Table spriteButtonTable = new Table();
        spriteButtonTable.row();
        spriteButtonTable.add(poseButton).height(frameSize*0.75f).width(frameSize*0.75f).right();
        spriteButtonTable.row();
        spriteButtonTable.add(zoomButton).height(frameSize*0.75f).width(frameSize*0.75f).right();

        spriteTable.add(spriteButtonTable).bottom();
        Table fullBodyPortraitTable = getFullBodyPortraitTable();
        spriteTable.add(fullBodyPortraitTable).bottom();

        Table equipmentTable = new Table();

        equipmentTable.row().top().left();
        equipmentTable.row();
        equipmentTable.add().height(medGap);
        equipmentTable.row().height(buttonSize);
        equipmentTable.row();

        // Each weapon slot shows the equipped weapon, or an empty placeholder. A placeholder is
        // marked blocked when the other hand holds a two-handed weapon.
        Weapon weapon1 = currentCharacter.getWeaponForPrimarySlot();
        Weapon weapon2 = currentCharacter.getWeaponForSecondarySlot();
        String itemLabel = "Primary Weapon";
        String accdef = "";
        if (weapon1 != null) {
            itemLabel = "Primary Weapon: "+weapon1.getDescription(library);
            String rarityStr = weapon1.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ". ";
            // add values here
            itemLabel += weapon1.getFullDetails(currentCharacter, library, sellRatio);
            // get accuracy and blocking for display under the slot
            int acc = (int)currentCharacter.stats.getAccuracy(null, null, weapon1, currentCharacter.getShield(),currentCharacter.getArmors(),null,true,currentCharacter.isDualWielding(), weapon1.isRangedWeapon(),0,0);
            // Accuracy and blocking are written with inline icon markers, such as [accuracy_icon],
            // which library.drawTable turns into images under the slot.
            int bl = (int)weapon1.getBlocking();
            accdef = acc+"[accuracy_icon]"+" / "+bl+"[weapon_blocking_icon]";
            if (weapon1.isTwoHanded()) {
                wb = "2H";
            }
        } else if ((weapon2 != null) && (weapon2.isTwoHanded())) {
            // draw an empty slot
            itemLabel = "Primary Weapon";
            wb = "blocked";
        }
        // The slot name is the selection id, so clicking an equipped slot selects the slot rather
        // than an item id.
        checked = selectedInventoryId.equals("primary_weapon");
        if (weapon1 != null) {
            Log.i("CharacterInfoDialog","weapon1 ID: " + weapon1.UID + ", hasThumbnail=" + (weapon1.getThumbnail() != null));
            // Missing weapon thumbnails are generated on demand from the weapon's palette colour
            // sets.
            if (weapon1.getThumbnail() == null) {
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(weapon1.colorBaseSet, weapon1.colorDarkSet, weapon1.colorLightSet, weapon1.colorBaseID, weapon1.colorDarkID, weapon1.colorLightID);
                weapon1.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(weapon1.getThumbnail(), "primary_weapon", weapon1.rarity, itemLabel, -1, 1, wb, checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("primary_weapon", itemLabel, wb)).width(frameSize).height(frameSize);
        }
        Table statsLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", accdef, (int)(frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        accdef = "";
        wb = "";
        itemLabel = "Secondary Weapon/Shield";
        if (weapon2 != null) {
            itemLabel = "Secondary Weapon/Shield: "+weapon2.getDescription(library);
            String rarityStr = weapon2.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ". ";
            // add values here
            itemLabel += weapon2.getFullDetails(currentCharacter, library, sellRatio);
        } else if ((weapon1 != null) && (weapon1.isTwoHanded())) {
            // draw an empty slot
            wb = "blocked";
        }
        // Only the primary slot gets the accuracy and blocking line; the secondary slot's line
        // stays empty.
        checked = selectedInventoryId.equals("secondary_weapon");
        if (weapon2 != null) {
            if (weapon2.getThumbnail() == null) {
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(weapon2.colorBaseSet, weapon2.colorDarkSet, weapon2.colorLightSet, weapon2.colorBaseID, weapon2.colorDarkID, weapon2.colorLightID);
                weapon2.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(weapon2.getThumbnail(), "secondary_weapon", weapon2.rarity, itemLabel, -1, 1, wb, checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("secondary_weapon", itemLabel, wb)).width(frameSize).height(frameSize);
        }
        Table secondaryStatsLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", accdef, (int)(frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        // Counts player-controlled characters. Give and balance need at least two.
        int cnt = 0;
        for (int i=0;i<myCharacters.size();i++) {
            CharacterRenderer cr = myCharacters.get(i);
            if (cr.isPlayerControlled()) cnt++;
        }

        // set equip, drop, give flags
        // showEquipButton picks which of equip/unequip is shown, canEquip whether it is enabled
        Boolean showEquipButton = true;
        canEquip = false;
        canDrop = false;
        canGive = false;
        // Balance needs another player-controlled character, a player-controlled current character
        // and a location outside town.
        canBalance = cnt > 1 && currentCharacter.isPlayerControlled() && !inTown;
        canMove = false;
        if ((selectedInventoryId.equals("primary_weapon")) || (selectedInventoryId.equals("secondary_weapon")) || selectedInventoryId.equals("torso") || selectedInventoryId.equals("pants") || selectedInventoryId.equals("head") || selectedInventoryId.equals("gloves") || selectedInventoryId.equals("boots")) {
            canMove = true;
            // selected item is equipped, only a torch can be dropped
            Weapon weapon = currentCharacter.getWeapon(selectedInventoryId);
            if ((weapon != null) && (weapon.weaponType == Weapon.weaponTypes.TORCH)) {
                // torches special case. Can be dropped, but not given
                canDrop = true;
                showEquipButton = false;
            } else {
                showEquipButton = false;
            }
        } else if ((!selectedInventoryId.equals("")) && (currentCharacter.getInventoryItem(selectedInventoryId) != null)) {
            // we have a selected item that can be dropped
            canDrop = true;
            // can give it away to someone else. Check for characters to give it to
            if (cnt > 1) {
                canGive = true;
            }
            // only a weapon or a piece of armour from inventory can be equipped
            InventoryItem inventoryItem = currentCharacter.getInventoryItem(selectedInventoryId);
            canEquip = false;
            if (inventoryItem != null) {
                if ((inventoryItem.weapon != null) || (inventoryItem.armor != null)) {
                    canEquip = true;
                    canMove = true;
                }
            }
        }
        // In combat, a spent turn blocks every action, and so does viewing anyone other than the
        // character whose turn it is. The active character keeps its actions but may not balance.
        if (currentCharacter.inCombat) {
            // we are in combat
            if (alreadyAttacked) {
                // we have already used our turn. Cannot perform any actions besides knowledge or switch weapon, neither of which are done from this panel
                canMove = false;
                canGive = false;
                canBalance = false;
                canDrop = false;
                canEquip = false;
            }
            if ((combatCurrentCharacter != null) && (!combatCurrentCharacter.getId().equals(currentCharacter.getId()))) {
                // we are not the current character, so we cannot move items (even if already used turn) or equip ones (that uses action)
                canMove = false;
                canGive = false;
                canBalance = false;
                canDrop = false;
                canEquip = false;
            } else {
                // we are the current character, but balancing is not allowed during combat
                canBalance = false;
            }
        }
        // Dropping is allowed only on an expedition, which overrides every earlier grant.
        if (!currentCharacter.isOnExpedition()) {
            canDrop = false;
        }
        // Only one of equip or unequip is visible, chosen by showEquipButton. Equip is enabled
        // only when the item can be equipped, the character is player-controlled and moving is
        // allowed.
        equipButton.setVisible(currentCharacter.isPlayerControlled() && showEquipButton);
        equipButton.setDisabled((!canEquip) || (!currentCharacter.isPlayerControlled()) || (!canMove));
        // The listeners below are added on every draw, so any from an earlier draw are removed
        // first.
        clearAddedListeners(equipButton);
        clearAddedListeners(unequipButton);
        clearAddedListeners(dropButton);
        clearAddedListeners(giveButton);
        clearAddedListeners(balanceButton);
        clearAddedListeners(zoomButton);
        clearAddedListeners(poseButton);
        // Equip and unequip both send MOVE for the selection, which inventoryClicked resolves to
        // equipping or unequipping. The selection is cleared even when the button was disabled.
        equipButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tooltip_text = "";
                if (!equipButton.isDisabled()) {
                    inventoryClicked(selectedInventoryId, inventoryActions.MOVE,null);
                }
                selectedInventoryId = "";
            }
        });

        // Unequip is disabled whenever equipping is possible, so equip and unequip never act on
        // the same selection.
        unequipButton.setVisible(currentCharacter.isPlayerControlled() && !showEquipButton);
        unequipButton.setDisabled((canEquip) || (!currentCharacter.isPlayerControlled()) || (!canMove));
        unequipButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tooltip_text = "";
                if (!unequipButton.isDisabled()) {
                    inventoryClicked(selectedInventoryId, inventoryActions.MOVE,null);
                }
                selectedInventoryId = "";
            }
        });

        // Drop sends the selection only when there is one and the button is enabled.
        dropButton.setVisible(currentCharacter.isPlayerControlled());
        dropButton.setDisabled((!canDrop) || (!currentCharacter.isPlayerControlled()));
        dropButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tooltip_text = "";
                if (!selectedInventoryId.equals("")) {
                    if (!dropButton.isDisabled()) {
                        inventoryClicked(selectedInventoryId, inventoryActions.DROP, null);
                    }
                }
            }
        });

        // Summoned characters may neither give nor balance, whatever the other flags allow.
        giveButton.setVisible(currentCharacter.isPlayerControlled());
        giveButton.setDisabled((!canGive) || (!currentCharacter.isPlayerControlled()) || (currentCharacter.stats.isSummons()));
        giveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!giveButton.isDisabled()) {
                    selectCharacterToGiveItemTo();
                }
            }
        });

        // Balancing spreads loot across nearby party members and then redraws the inventory page.
        balanceButton.setVisible(currentCharacter.isPlayerControlled());
        balanceButton.setDisabled((!canBalance) || (!currentCharacter.isPlayerControlled()) || (currentCharacter.stats.isSummons()));
        balanceButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!balanceButton.isDisabled()) {
                    balanceInventory();
                }
            }
        });

        // Zoom asks the owner to open the portrait viewer for this character; the button is
        // unchecked at once so it acts as a plain push.
        zoomButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                zoomButton.setChecked(false);
                if (!zoomButton.isDisabled()) {
                    library.playSound("click1");
                    selectedCharacter = currentCharacter;
                    showingCharacterPortrait = true;
                }
            }
        });

        // Pose flips the drawn-weapons state, regenerates the full-body portrait and redraws. A
        // character without a selection stack is given the dialog's stack before toggling, because
        // the toggle uses one.
        poseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                poseButton.setChecked(false);
                if (!poseButton.isDisabled()) {
                    Log.i("CharacterInfoDialog", "toggle weapons drawn");
                    library.playSound("click1");
                    currentCharacter.inventoryChanged = true;
                    weaponsToggle = !weaponsToggle;
                    // The stack comes from the constructor or init and may itself be null.
                    if (currentCharacter.mySelectionStack == null) {
                        // set an empty SelectionStack just in case
                        currentCharacter.mySelectionStack = selectionStack;
                    }
                    currentCharacter.toggleMyWeapons(weaponsToggle);
                    currentCharacter.retrieveFullBodyPortrait();
                    changePage(selectedPage);
                }
            }
        });

        // Only the visible one of the equip and unequip buttons takes the cell beside the weapon
        // slots.
        if (equipButton.isVisible()) {
            equipmentTable.add(equipButton).height(frameSize).width(frameSize);
        } else if (unequipButton.isVisible()) {
            equipmentTable.add(unequipButton).height(frameSize).width(frameSize);
        }
        equipmentTable.add().width(smallGap);
        equipmentTable.add(dropButton).height(frameSize).width(frameSize);
        equipmentTable.add().width(smallGap);
        equipmentTable.add(giveButton).height(frameSize).width(frameSize);
        equipmentTable.add().width(smallGap);
        equipmentTable.add(balanceButton).height(frameSize).width(frameSize);
        equipmentTable.row();

        // add the primary weapon accuracy and blocking, centred under its slot
        equipmentTable.add(statsLabelTable).center();
        // The accuracy and blocking line sits in the first column, under the primary slot.
        equipmentTable.add().width(smallGap);
        // add the label under the secondary weapon slot
        equipmentTable.add(secondaryStatsLabelTable).center();
        equipmentTable.add().width(smallGap);

        equipmentTable.row();
        equipmentTable.add().height(smallGap);
        equipmentTable.row();

        // Gender decides which torso thumbnail is shown; the other armor slots always ask for the
        // standard one.
        Boolean isFemale = currentCharacter.stats.gender.toLowerCase().equals("female");

        // draw the torso
        equipmentTable.row();
        Armor armor;
        // Each armor slot builds its tooltip from the description, the rarity and the full
        // details. [newline] is a marker that library.drawTable turns into a line break.
        armor = currentCharacter.getArmor("TORSO");
        String red = "", rep = "";
        if (armor != null) {
            itemLabel = "Torso: "+armor.getDescription(library);
            String rarityStr = armor.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ".[newline]";
            itemLabel += armor.getFullDetails(currentCharacter, library, sellRatio);
            // armor value and repair state labels
            red = armor.getDamageReduction(currentCharacter, library)+"[armor_icon]";
            // Damage percent runs from 0 for undamaged upward. The repair label shows what is
            // left: 0.25 reads 75. A negative percent means no condition is tracked, and the label
            // stays empty.
            float reppc = armor.getDamagePercent(currentCharacter, library);
            rep = "";
            if (reppc >= 0) {
                rep = (int) (100 - reppc * 100) + "[repair_icon]";
            }
            checked = selectedInventoryId.equals("torso");
            // A missing thumbnail is generated from the armor's colour sets before it is used, as
            // for the weapons above.
            if (armor.getThumbnail(isFemale) == null) {
                Log.i("CharacterInfoDialog","TORSO armor thumbnail (alt=" + isFemale + ") is missing");
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(armor.getThumbnail(isFemale), "torso", armor.rarity, itemLabel, armor.getDamagePercent(currentCharacter, library), 1, "", checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("Torso".toLowerCase(), "Torso", "")).width(frameSize).height(frameSize);
        }
        // armor value and repair labels for the torso slot
        Table torsoIconLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", red, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        Table torsoRepairLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", rep, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        // draw the legs
        red = "";
        // red and rep are reset before each slot so an empty slot does not inherit the previous
        // slot's labels.
        rep = "";
        armor = currentCharacter.getArmor("PANTS");
        if (armor != null) {
            itemLabel = "Pants: "+armor.getDescription(library);
            String rarityStr = armor.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ".[newline]";
            itemLabel += armor.getFullDetails(currentCharacter, library, sellRatio);
            // armor value and repair state labels
            red = armor.getDamageReduction(currentCharacter, library)+"[armor_icon]";
            rep = "";
            if (armor.getDamagePercent(currentCharacter, library) >= 0) {
                rep = (int) (100 - armor.getDamagePercent(currentCharacter, library) * 100) + "[repair_icon]";
            }
            checked = selectedInventoryId.equals("pants");
            if (armor.getThumbnail(false) == null) {
                Log.i("CharacterInfoDialog","PANTS armor thumbnail is missing");
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(armor.getThumbnail(false), "pants", armor.rarity, itemLabel, armor.getDamagePercent(currentCharacter, library), 1, "", checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("Pants".toLowerCase(), "Pants", "")).width(frameSize).height(frameSize);
        }
        // armor value and repair labels for the pants slot
        Table pantsIconLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", red, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        Table pantsRepairLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", rep, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        // draw the head
        red = "";
        rep = "";
        armor = currentCharacter.getArmor("HEAD");
        if (armor != null) {
            itemLabel = "Head: "+armor.getDescription(library);
            String rarityStr = armor.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ".[newline]";
            itemLabel += armor.getFullDetails(currentCharacter, library, sellRatio);
            // armor value and repair state labels
            red = armor.getDamageReduction(currentCharacter, library)+"[armor_icon]";
            rep = "";
            if (armor.getDamagePercent(currentCharacter, library) >= 0) {
                rep = (int) (100 - armor.getDamagePercent(currentCharacter, library) * 100) + "[repair_icon]";
            }
            checked = selectedInventoryId.equals("head");
            if (armor.getThumbnail(false) == null) {
                Log.i("CharacterInfoDialog","HEAD armor thumbnail is missing");
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(armor.getThumbnail(false), "head", armor.rarity, itemLabel, armor.getDamagePercent(currentCharacter, library), 1, "", checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("Head".toLowerCase(), "Head", "")).width(frameSize).height(frameSize);
        }
        // armor value and repair labels for the head slot
        Table headIconLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", red, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        Table headRepairLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", rep, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        // draw the hands
        red = "";
        rep = "";
        armor = currentCharacter.getArmor("GLOVES");
        if (armor != null) {
            itemLabel = "Gloves: "+armor.getDescription(library);
            String rarityStr = armor.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ".[newline]";
            itemLabel += armor.getFullDetails(currentCharacter, library, sellRatio);
            // armor value and repair state labels
            red = armor.getDamageReduction(currentCharacter, library)+"[armor_icon]";
            rep = "";
            if (armor.getDamagePercent(currentCharacter, library) >= 0) {
                rep = (int) (100 - armor.getDamagePercent(currentCharacter, library) * 100) + "[repair_icon]";
            }
            checked = selectedInventoryId.equals("gloves");
            if (armor.getThumbnail(false) == null) {
                Log.i("CharacterInfoDialog","GLOVES armor thumbnail is missing");
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(armor.getThumbnail(false), "gloves", armor.rarity, itemLabel, armor.getDamagePercent(currentCharacter, library), 1, "", checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("Gloves".toLowerCase(), "Gloves", "")).width(frameSize).height(frameSize);
        }
        // armor value and repair labels for the gloves slot
        Table gloveIconLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", red, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        Table gloveRepairLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", rep, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        equipmentTable.add().width(smallGap);

        // draw the feet
        red = "";
        rep = "";
        armor = currentCharacter.getArmor("BOOTS");
        if (armor != null) {
            itemLabel = "Boots: "+armor.getDescription(library);
            String rarityStr = armor.getDisplayedRarity();
            if (!rarityStr.equals("")) {
                itemLabel += " (" + rarityStr + ")";
            }
            itemLabel += ".[newline]";
            itemLabel += armor.getFullDetails(currentCharacter, library, sellRatio);
            // armor value and repair state labels
            red = armor.getDamageReduction(currentCharacter, library)+"[armor_icon]";
            rep = "";
            if (armor.getDamagePercent(currentCharacter, library) >= 0) {
                rep = (int) (100 - armor.getDamagePercent(currentCharacter, library) * 100) + "[repair_icon]";
            }
            checked = selectedInventoryId.equals("boots");
            if (armor.getThumbnail(false) == null) {
                Log.i("CharacterInfoDialog","BOOTS armor thumbnail is missing");
                // generate ColorSet
                Palette.ColorSet colors = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(armor.colorBaseSet, armor.colorDarkSet, armor.colorLightSet, armor.colorBaseID, armor.colorDarkID, armor.colorLightID);
                armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colors);
            }
            equipmentTable.add(getInventoryImage(armor.getThumbnail(false), "boots", armor.rarity, itemLabel, armor.getDamagePercent(currentCharacter, library), 1, "", checked, -1)).width(frameSize).height(frameSize);
        } else {
            equipmentTable.add(getInventoryImageEmptySlot("Boots".toLowerCase(), "Boots", "")).width(frameSize).height(frameSize);
        }
        // armor value and repair labels for the boots slot
        Table bootsIconLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", red, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        Table bootsRepairLabelTable = library.drawTable(null, uiSkin, "simple-italic-small", "font-italic-small1", rep, (int) (frameSize * 1.5f), fontScale, Align.center, 1.4f);
        // Slot row first, then armor values, then repair values, each in the same alternating
        // column order so the labels line up under their slots.
        equipmentTable.row();

        equipmentTable.add(torsoIconLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(pantsIconLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(headIconLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(gloveIconLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(bootsIconLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.row();

        equipmentTable.add(torsoRepairLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(pantsRepairLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(headRepairLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(gloveRepairLabelTable).center();
        equipmentTable.add().width(smallGap);
        equipmentTable.add(bootsRepairLabelTable).center();
        equipmentTable.add().width(smallGap);

        Table itTable = new Table();
        itTable.align(Align.center);
        itTable.row().height(medGap);
        itTable.add().height(medGap);
        itTable.row().top();
        itTable.row().height(medGap);
        itTable.add().height(medGap);
        itTable.row();

        Table iGrid = new Table();

        // now draw the inventory
        iGrid.row().left();

        // Tiles fill rows of ten with a small spacer row after each full row, up to six rows.
        int row = 0;
        int col = 0;
        for (int i = 0; i < position; i++) {
            if (row < 6) {
                iGrid.add(inventoryStacks[i]).align(Align.left).width(frameSize).height(frameSize);;
                col++;
                if (col == 10) {
                    iGrid.row();
                    iGrid.add().minHeight(smallGap);
                    iGrid.row();
                    row++;
                    col = 0;
                }
            }
        }

        // add the inventory panel
        int panelRows = 2;

        // The grid pane is two tile rows tall: with frameSize 74 and smallGap 3 that is 2 * 74 + 9
        // = 157 pixels, so longer inventories scroll.
        Table inventoryContainerTable;
        inventoryContainerTable = new Table();
        iGrid.setWidth(10 * frameSize);
        // The act override copies the scroll position into iPanelScrollbarPctY every frame, so the
        // next redraw can restore it.
        panelSkills  = new ScrollPane(iGrid.left().top(), uiSkin, vScrollPaneStyle) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (panelSkills != null) {
                    iPanelScrollbarPctY = panelSkills.getScrollPercentY();
                }
            }
        };
        panelSkills.setFadeScrollBars(false);
        panelSkills.setVariableSizeKnobs(false);
        panelSkills.setScrollingDisabled(true, false);
        float skillPanelHeight = (panelRows * frameSize) + (3 * smallGap);
        panelSkills.setHeight(skillPanelHeight);
        panelSkills.layout();
        // layout must run before the scroll percent is set, so the pane knows its content size.
        // updateVisualScroll then jumps there instead of animating.
        panelSkills.setScrollPercentX(iPanelScrollbarPctX);
        panelSkills.setScrollPercentY(iPanelScrollbarPctY);
        panelSkills.updateVisualScroll();
        inventoryContainerTable.add(panelSkills).height(skillPanelHeight).width(frameSize * 11).center();

        itTable.add(inventoryContainerTable);


        // get ratio including slurping up encumbrance modifiers
        float ratio = 0;
        // The ratio stays 0 when maxCarryWeight is 0. Bands: above 1 encumbered, 0.9 and up
        // strained, 0.75 and up heavy, 0.5 and up moderate, below that light. Carrying 45 of 60
        // gives 0.75, which is heavy.
        if (currentCharacter.stats.maxCarryWeight != 0) {
            ratio = currentCharacter.stats.carryWeight / currentCharacter.stats.getMaxCarryWeight();
        }
        // value fields on right
        Image carryIcon;
        String ttip;
        if (ratio > 1) {
            // over max carry weight / immobile
            carryIcon = new Image(library.getUITR("weight_immobile_icon"));
            ttip = "Carry Weight: Shows the current and maximum amount you can carry. You are currently ENCUMBERED and cannot move until you shed some weight you are carrying.";
        } else if (ratio >= 0.9f) {
            // stamina cannot regen / strained
            carryIcon = new Image(library.getUITR("weight_strained_icon"));
            ttip = "Carry Weight: Shows the current and maximum amount you can carry. You are currently STRAINED and cannot regenerate stamina without resting.";
        }  else if (ratio >= 0.75f) {
            // heavily burdened
            carryIcon = new Image(library.getUITR("weight_heavy_icon"));
            ttip = "Carry Weight: Shows the current and maximum amount you can carry. You are currently HEAVILY BURDENED and regenerating limited stamina.";
        }  else if (ratio >= 0.5f) {
            // moderately burdened
            carryIcon = new Image(library.getUITR("weight_moderate_icon"));
            ttip = "Carry Weight: Shows the current and maximum amount you can carry. You are currently MODERATELY BURDENED but regenerating most of your stamina.";
        } else {
            // full stamina regen / ok
            carryIcon = new Image(library.getUITR("weight_ok_icon"));
            ttip = "Carry Weight: Shows the current and maximum amount you can carry. You are currently LIGHTLY BURDENED and regenerating your maximum stamina.";
        }
        addTooltip(carryIcon, ttip);
        String str = round(currentCharacter.stats.carryWeight, 1) + "/" + round(currentCharacter.stats.getMaxCarryWeight(), 1);
        Label carryLabel = new Label(str, uiSkin, "simple");
        carryLabel.setFontScale(fontScale * 1.5f);
        addTooltip(carryLabel, ttip);
        Image moneyIcon = new Image(library.getUITR("money_icon"));
        ttip = "Shows how much money you have. ";
        addTooltip(moneyIcon, ttip);
        // Money is read from the library rather than from the character, so it is one shared
        // amount.
        str = library.money + "";
        Label moneyLabel = new Label(str, uiSkin, "simple");
        moneyLabel.setFontScale(fontScale * 1.5f);
        addTooltip(moneyLabel, ttip);
        Image armorIcon = new Image(library.getUITR("armor_icon"));
        ttip = "Armor: the sum of all your armor protection. But each piece only mitigates damage done to the body part it covers.";
        addTooltip(armorIcon, ttip);

        str = String.valueOf(round(currentCharacter.getTotalArmorDamageReduction(), 1));
        Label armorLabel = new Label(str, uiSkin, "simple");
        armorLabel.setFontScale(fontScale * 1.5f);
        addTooltip(armorLabel, ttip);

        Image armorPenaltyIcon = new Image(library.getUITR("armor_penalty_icon"));
        ttip = "Armor Penalty: the percentage of ACC reduction due to how cumbersome your armor is.";
        addTooltip(armorPenaltyIcon, ttip);

        Label armorPenaltyDescLabel = new Label("ARM PEN:", uiSkin, "simple");
        armorPenaltyDescLabel.setFontScale(fontScale * 1.5f);
        addTooltip(armorPenaltyDescLabel, ttip);

        // The armor accuracy modifier is shown as a truncated percent: positive with a plus sign,
        // zero as --, negative in red.
        int armorAccPen = (int)(100 * currentCharacter.stats.getArmorAccuracyMod(currentCharacter.getArmors()));
        str = String.valueOf(armorAccPen);
        Label armorPenaltyLabel;
        if (armorAccPen > 0) {
            armorPenaltyLabel = new Label("+" + str + "%", uiSkin, "simple");
        } else if (armorAccPen == 0) {
            armorPenaltyLabel = new Label("--", uiSkin, "simple");
        } else {
            armorPenaltyLabel = new Label(str + "%", uiSkin, "simple-red");
        }
        armorPenaltyLabel.setFontScale(fontScale * 1.5f);
        addTooltip(armorPenaltyLabel, ttip);

        Table statsTable = new Table();
        statsTable.row();
        statsTable.add().width(gap);
        statsTable.add(carryIcon).width(smallIconSize).height(smallIconSize);
        statsTable.add().width(smallGap);
        statsTable.add(carryLabel).align(Align.center).minWidth(valueWidth);
        statsTable.add().width(gap);
        statsTable.row();
        statsTable.add().height(gap);
        statsTable.row();
        statsTable.add().width(gap);
        statsTable.add(moneyIcon).width(smallIconSize).height(smallIconSize);
        statsTable.add().width(smallGap);
        statsTable.add(moneyLabel).align(Align.center).minWidth(valueWidth);
        statsTable.add().width(gap);
        statsTable.row();
        statsTable.add().height(gap);
        statsTable.row();
        statsTable.add().width(gap);
        statsTable.add(armorIcon).width(smallIconSize).height(smallIconSize);
        statsTable.add().width(smallGap);
        statsTable.add(armorLabel).align(Align.center).minWidth(valueWidth);
        statsTable.add().width(gap);
        statsTable.row();
        statsTable.add().height(gap);
        statsTable.row();
        statsTable.add().width(gap);
        statsTable.add(armorPenaltyIcon).width(smallIconSize).height(smallIconSize);
        statsTable.add().width(smallGap);
        statsTable.add(armorPenaltyLabel).align(Align.center).minWidth(valueWidth);
        statsTable.add().width(gap);

        // The full-body portrait is on the left, with equipment, readouts and the grid in the
        // centre.
        table.row();
        table.add().width(medGap);
        table.add().width(gap);
        table.add(spriteTable).top();
        table.add().width(smallGap);

        Table centreTable = new Table();
        centreTable.row();
        centreTable.add(equipmentTable);
        centreTable.add().width(medGap);
        centreTable.add(statsTable).left();
        centreTable.row();

        centreTable.add().height(smallGap);
        centreTable.row();
        centreTable.add(itTable).colspan(3);
        centreTable.row();
        centreTable.add().height(gap);
        // Item picture and tooltip text share one row under the centre block; the tooltip is 14
        // frame sizes wide.
        Table centreWrapper = new Table();
        centreWrapper.row();
        Table tooltipTable = getTooltipImageTable();
        centreWrapper.add(tooltipTable);
        centreWrapper.add().width(gap);
        Table centreWrapper2 = getTooltipTable(frameSize * 14);
        centreWrapper.add(centreWrapper2);

        table.add(centreTable);
        table.add().width(gap);
        table.add().width(medGap);   // to centre horizontally
        table.row();
        table.add();
        table.add(centreWrapper).colspan(5);

        // The whole page goes into the content table after a spacer one button height tall, the
        // same layout as the other pages.
        float unallocatedHeight = (this.myDialog.getHeight() - this.myDialog.getTitleTable().getHeight() - this.myDialog.getButtonTable().getHeight());
        // now add our own 'buttonTable'
        this.myDialog.getContentTable().row();
        this.myDialog.getContentTable().add().height(buttonSize);
        this.myDialog.getContentTable().row();

        this.myDialog.getContentTable().add(table).align(Align.center);
    }
    // Dialog showing details about a character (inventory, abilities).
      //The character who's info we're showing



    //we draw a frame around characters, items, equipped items, etc.  This manages reading and drawing the frame.
    public Stack getInventoryImage(InventoryItem iItm, CharacterRenderer cRen, String hover, float condition, int qty, String flags, Boolean highlight, int selectionPosition) {
        // Builds one framed tile for an inventory item. Layers are added in order: rarity
        // background, thumbnail, condition overlay, frame, then flag and quantity badges. A null
        // item gets the unknown picture, and the whole tile is the click target for its tooltip.
        String logDetail = "          getInventoryImage(): ";
        Stack newStack;
        TextureRegion tr;
        Image itemThumb = null, backImage = null;
        Image frameImage;

        if (iItm == null) Log.i("CharacterInfoDialog", logDetail + "item is null");

        newStack = new Stack();

        //load the frame image (the frame that goes around an equipped weapon image or the image in a character's inventory)
        frameImage = (highlight) ? new Image(highlightedFrameBox) : new Image(frameBox);

        //
        // load the back image (colored background depending on item's rarity)
        //
        if (iItm != null) {
            // The background region name comes from the lower-cased rarity; if the skin has no
            // such region, the tile has no background.
            tr = library.getUITR("inventory_back_" + iItm.getRarity().toString().toLowerCase());
            if (tr != null) {
                backImage = new Image(tr);
            }
        }

        // Armor with a separate alternate thumbnail shows it for a character whose gender is
        // exactly Female, case included.
        Boolean useAlt = false;
        if (iItm != null && iItm.armor != null && cRen != null && iItm.armor.usesAltThumbnail()) {
            if (cRen.stats.gender.equals("Female")) {
                useAlt = true;
            }
        }

        if (iItm != null) {

            // Thumbnail lookup order: a texture cached on the item, then the inventory atlas entry
            // named by the item, then one generated now from its colour sets, and finally the
            // unknown picture.
            if (iItm.getItemThumbnail(useAlt) == null) {
                logDetail += "thumbnail name=" + iItm.getThumbnailName();
                tr = ScreenManager.getInstance().getLibrary().getAtlasTextureRegion("inventory", iItm.getThumbnailName());
                if (tr != null) {
                    itemThumb = new Image(tr);
                }
                if (itemThumb == null ) {

                    Palette.ColorSet colorSet;

                    // Armor generation also makes the alternate thumbnail when the armor uses one,
                    // so either gender can be shown later without generating again.
                    if (iItm.getItemType() == Item.itemTypes.ARMOR) {
                        //Generate the thumbnail on demand from the item's color set
                        colorSet = Objects.requireNonNull(ScreenManager.getInstance().getSpriterRenderer().palette).new ColorSet(iItm.armor.colorBaseSet, iItm.armor.colorDarkSet, iItm.armor.colorLightSet, iItm.armor.colorBaseID, iItm.armor.colorDarkID, iItm.armor.colorLightID);
                        iItm.armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);

                        if (iItm.armor.usesAltThumbnail()) iItm.armor.generateThumbnailAlt(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
                    } else if (iItm.getItemType() == Item.itemTypes.WEAPON) {
                        //Generate the thumbnail on demand from the item's color set
                        colorSet = Objects.requireNonNull(ScreenManager.getInstance().getSpriterRenderer().palette).new ColorSet(iItm.weapon.colorBaseSet, iItm.weapon.colorDarkSet, iItm.weapon.colorLightSet, iItm.weapon.colorBaseID, iItm.weapon.colorDarkID, iItm.weapon.colorLightID);
                        iItm.weapon.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);

                    }

                    if (iItm.getItemThumbnail(useAlt) != null) {
                        Texture t = iItm.getItemThumbnail(useAlt);
                        if (t != null) {
                            itemThumb = new Image(t);
                        }
                    } else {
                        tr = library.getUITR("unknown");
                        if (tr != null) {
                            itemThumb = new Image(tr);
                        }
                    }
                }

            } else {
                Texture t = iItm.getItemThumbnail(useAlt);
                if (t != null) {
                    itemThumb = new Image(t);
                }
            }
        } else {
            tr = library.getUITR("unknown");
            if (tr != null) {
                itemThumb = new Image(tr);
            }
        }

        newStack.setWidth(frameSize);
        newStack.setHeight(frameSize);

        newStack.add(backImage);
        if (itemThumb != null) {
            newStack.add(itemThumb);
            //If the item has condition, put an icon over it indicating current condition
            if (condition != -1) {
                // A condition above 0.8 shows red and above 0.6 yellow; anything else, including
                // 0, shows green. A damage percent of 0.7 is yellow. -1 shows no overlay.
                if (condition > 0.8f) {
                    newStack.add(new Image(redCondition));
                } else if (condition > 0.6) {
                    newStack.add(new Image(yellowCondition));
                } else {
                    newStack.add(new Image(greenCondition));
                }
            }
        }
        newStack.add(frameImage);
        // Flags are matched as substrings, so one string such as "2H quest" can turn on several
        // badges.
        if (flags.contains("2H")) newStack.add(new Image(twoHandedIcon));
        if (flags.contains("quest")) newStack.add(new Image (questIcon));
        if (flags.contains("equip")) newStack.add(new Image (equippedIcon));
        // Only a quantity above 1 gets a badge; 10 or more all share the 10 badge.
        if (qty > 1) {
            switch (qty) {
                case 2: newStack.add(new Image (qty2Icon)); break;
                case 3: newStack.add(new Image (qty3Icon)); break;
                case 4: newStack.add(new Image (qty4Icon)); break;
                case 5: newStack.add(new Image (qty5Icon)); break;
                case 6: newStack.add(new Image (qty6Icon)); break;
                case 7: newStack.add(new Image (qty7Icon)); break;
                case 8: newStack.add(new Image (qty8Icon)); break;
                case 9: newStack.add(new Image (qty9Icon)); break;
                default: newStack.add(new Image (qty10Icon)); break;
            }
        }

        // With no hover text the tile takes no clicks, so it can be neither selected nor given a
        // tooltip.
        if (!hover.equals("")) addTooltip(newStack, iItm.getId(), hover, selectionPosition);

        Log.i("CharacterInfoDialog", logDetail);
        return newStack;

    }

    //use when we have a tr name.  This is the simple version
    public Stack getInventoryImage(String trName, String hover, String flags) {

        // Plain framed icon from the inventory atlas with no rarity, condition or quantity. An
        // empty name gives an empty frame, and the blocked flag adds the blocked overlay.
        Stack newStack;
        Image frameImage;

        newStack = new Stack();

        //load the frame image (the frame that goes around an equipped weapon image or the image in a character's inventory)
        frameImage = new Image(library.getUITR("small_frame"));

        Image itemThumbnail = null;
        if (!trName.equals("")) {
            itemThumbnail = new Image(library.getAtlasTextureRegion("inventory", trName));
        }
        newStack.setWidth(frameSize);
        newStack.setHeight(frameSize);
        if (itemThumbnail != null) {
            // The icon is centred inside the frame: with frameSize 74 and iconSize 64 it is inset
            // by 5 pixels on each side.
            itemThumbnail.setSize(iconSize, iconSize);
            itemThumbnail.setPosition((frameSize-iconSize)*0.5f, (frameSize-iconSize)*0.5f);
            newStack.add(itemThumbnail);
        }
        newStack.add(frameImage);
        if (flags.contains("blocked")) newStack.add(new Image(blockedBack));

        if (!hover.equals("")) addTooltip(newStack, hover);

        return newStack;
    }

    /**
     * Placeholder for an empty equipment slot. The slot name picks an outline icon; an unknown
     * name leaves only the frame. The frame is added under the icon here, unlike the item tiles.
     */
    public Stack getInventoryImageEmptySlot(String iconName, String hover, String flags) {
        Stack newStack;

        Image itemThumb = null;
        Image frameImage;

        //load the frame image (the frame that goes around an equipped weapon image or the image in a character's inventory)
        frameImage = new Image(library.getUITR("small_frame"));

        newStack = new Stack();

        newStack.setWidth(frameSize);
        newStack.setHeight(frameSize);

        if (iconName.equals("primary_weapon")) {
            itemThumb = new Image(library.getUITR("weapon_pos_primary"));
        } else if (iconName.equals("secondary_weapon")) {
            itemThumb = new Image(library.getUITR("weapon_pos_secondary"));
        } else if (iconName.equals("torso")) {
            itemThumb = new Image(library.getUITR("armor_pos_torso"));
        } else if (iconName.equals("head")) {
            itemThumb = new Image(library.getUITR("armor_pos_head"));
        } else if (iconName.equals("pants")) {
            itemThumb = new Image(library.getUITR("armor_pos_pants"));
        } else if (iconName.equals("gloves")) {
            itemThumb = new Image(library.getUITR("armor_pos_gloves"));
        } else if (iconName.equals("boots")) {
            itemThumb = new Image(library.getUITR("armor_pos_boots"));
        }

        newStack.add(frameImage);
        if (itemThumb != null) {
            newStack.add(itemThumb);
        }
        if (flags.contains("blocked")) newStack.add(new Image(blockedBack));

        if (!hover.equals("")) addTooltip(newStack, hover);

        return newStack;
    }

    /**
     * Shortcut for a texture tile with no condition, a quantity of 1 and no flags.
     */
    public Stack getInventoryImage(Texture texImg, String id, Item.rarityTypes rarity, String hover, Boolean highlight, int selectionPosition) {
        return getInventoryImage(texImg, id, rarity, hover, -1, 1, "", highlight, selectionPosition);
    }

    /**
     * Same tile as the item version but built from a texture and an explicit id. The equipment
     * slots use it with the slot name as id, so clicking selects the slot.
     */
    public Stack getInventoryImage(Texture texImg, String id, Item.rarityTypes rarity, String hover, float condition, int qty, String flags, Boolean highlight, int selectionPosition) {
        Stack newStack;
        Image texImage;
        Image frameImage;
        Image backImage;

        //load the frame image (the frame that goes around an equipped weapon image or the image in a character's inventory)
        if (highlight) frameImage = new Image(highlightedFrameBox);
        else frameImage = new Image(frameBox);

        // A rarity is required here: its lower-cased name picks the background region.
        backImage = new Image(library.getUITR("inventory_back_" + rarity.toString().toLowerCase()));

        newStack = new Stack();

        if (texImg == null) {
            Texture t = new Texture(Gdx.files.internal("data/items/unknown.png"));
            texImage = new Image(t);
            t.dispose();
        } else {
            texImage = new Image(texImg);
        }

        newStack.setWidth(frameSize);
        newStack.setHeight(frameSize);

        newStack.add(backImage);
        // Highlighted tiles get an extra background layer whose region follows the colour-blind
        // setting.
        if (highlight) newStack.add(new Image(highlightedBackBox));
        newStack.add(texImage);

        if (condition != -1) {
            if (condition > 0.8f) {
                newStack.add(new Image(redCondition));
            } else if (condition > 0.6) {
                newStack.add(new Image(yellowCondition));
            } else {
                newStack.add(new Image(greenCondition));
            }

        }

        newStack.add(frameImage);
        if (flags.contains("2H")) newStack.add(new Image(twoHandedIcon));
        if (qty > 1) {
            switch (qty) {
                case 2: newStack.add(new Image (qty2Icon)); break;
                case 3: newStack.add(new Image (qty3Icon)); break;
                case 4: newStack.add(new Image (qty4Icon)); break;
                case 5: newStack.add(new Image (qty5Icon)); break;
                case 6: newStack.add(new Image (qty6Icon)); break;
                case 7: newStack.add(new Image (qty7Icon)); break;
                case 8: newStack.add(new Image (qty8Icon)); break;
                case 9: newStack.add(new Image (qty9Icon)); break;
                default: newStack.add(new Image (qty10Icon)); break;
            }
        }
        // The blocked overlay is added last, so it covers every other layer.
        if (flags.contains("blocked")) newStack.add(new Image(blockedBack));
        if (!hover.equals("")) addTooltip(newStack, id, hover, selectionPosition);

        return newStack;

    }

    /**
     * Builds the spells page: one entry per displayed ability, in two alternating columns inside a
     * vertical scroll pane, each with a thumbnail, name, stats line, trait icons and description.
     */
    public void drawSpells() {

        Ability abil;
        Label[] lblNames = null;
        Label[] lblMemos = null;
        Table[] tblStats = null;
        Table spellList = new Table();
        spellList.row().top();
        Table[] columns = new Table[2];
        int colCounter;
        Boolean isRangedWeapon;

        int textW, abilityCount;
        int accuracy;
        float abilityAccuracy;
        String icon, name, memo, stats;
        Boolean meleeSlot=true;
        int factor;
        float scale2;

        // Each column gets half the dialog width after 12 gaps: 1800 wide with gap 15 gives 810
        // pixels.
        textW = (int) ((dialogW - gap * 12) * 0.5f);

        abilityCount = 0;
        // Widget arrays are sized from all ability ids plus one, so they can hold every displayed
        // ability even though some are skipped below.
        lblNames = new Label[currentCharacter.stats.abilityIds.size() + 1];
        lblMemos = new Label[currentCharacter.stats.abilityIds.size() + 1];
        tblStats = new Table[currentCharacter.stats.abilityIds.size() + 1];
        Stack[] abilityImages = new Stack[currentCharacter.stats.abilityIds.size() + 1];
        Table[] abilityTraits = new Table[currentCharacter.stats.abilityIds.size() + 1];

        if (currentCharacter.getWeaponForPrimarySlot() == null) {
            currentCharacter.getWeaponForSecondarySlot();
        }

        for (AbilityPointer ap : currentCharacter.stats.getDisplayedAbilities()) {
            abil = library.getAbilityFromLibrary(ap.getId());

            // An ability for which the character also knows an upgrade is skipped, so only the
            // upgraded form is listed.
            if (!currentCharacter.stats.hasUpgradeToAbility(abil.UID)) {

                name = abil.name;
                if (abil.temporary) name += " (temporary)";
                factor = ap.getFactor();
                // The description and details depend on the ability's factor, its upgrade tier.
                memo = abil.getAbilityDescription(factor) + " " + abil.getAbilityDetails(currentCharacter.stats, factor) + ".";
                // The stats line is built from inline icon markers and numbers that
                // library.drawTable draws as icons and text; counter abilities cost stamina per
                // turn.
                stats = "[stamina_icon_small]" + abil.getStaminaCost(currentCharacter, factor);
                if (abil.counter) stats += "/turn";

                icon = "[spells_icon1]" + abil.getMinLevel(factor);
                if (abil.noFactor) icon += " [no_factor_icon]";

                // Cooldown is shown only for abilities with more than one use. Combat abilities
                // with more than one combat use show rounds, and non-combat abilities show
                // minutes.
                if (abil.getMaxUses() != 1) {
                    if (abil.combat && abil.getMaxUsesCombat() != 1) {
                        stats += " [cooldown_icon]" + abil.getRawCooldownPeriod(meleeSlot, factor);
                    } else if (abil.nonCombat) {
                        stats += " [cooldown_icon]" + abil.getRawCooldownPeriod(false, factor) + " min";
                    }
                }

                // The quantity shown is the overall use limit, or the combat limit when there is
                // no overall one; -1 means unlimited.
                if (abil.getMaxUses() != -1) {
                    stats += " [quantity_icon]x" + abil.getMaxUses();
                } else if (abil.getMaxUsesCombat() != -1) {
                    stats += " [quantity_icon]x" + abil.getMaxUsesCombat();
                }

                // The category icon goes in front of the level: offense first, then defense, and
                // support otherwise.
                if (abil.offense) {
                    icon = "[offense_icon] " + icon;
                } else if (abil.defense) {
                    icon = "[defense_icon_small] " + icon;
                } else {
                    icon = "[support_icon_small] " + icon;
                }
                stats = icon + " " + stats;

                // The primary weapon, or the secondary when the primary slot is empty, decides
                // whether weapon accuracy counts as ranged.
                isRangedWeapon = false;
                Weapon weap = currentCharacter.getWeaponForPrimarySlot();
                if (weap == null) weap = currentCharacter.getWeaponForSecondarySlot();
                if (weap != null) {
                    isRangedWeapon = weap.isRangedWeapon();
                }

                abilityAccuracy = abil.accuracy;
                // The bonus fraction is added as whole points: an accuracy of 10 with a bonus of
                // 0.15 becomes 10 + 15 = 25.
                if (abil.MTAccBonus != 0) {
                    abilityAccuracy += (int) (abil.MTAccBonus * 100);
                }

                // Abilities that can miss show spell accuracy, or weapon accuracy when they do
                // health damage. Auto-hit abilities that deal stamina damage show their ability
                // bonus plus 30 instead.
                if (!abil.autoHit) {
                    if (abil.usesSpellAccuracy()) {
                        accuracy = (int) currentCharacter.stats.getAccuracySpell(currentCharacter, null, abil, null, null, null, meleeSlot, currentCharacter.isDualWielding(), 0);
                        stats += " [accuracy_icon]" + accuracy;
                    } else if (abil.doesHealthDamage()) {
                        accuracy = (int) currentCharacter.stats.getAccuracy(null, null, weap, currentCharacter.getShield(), currentCharacter.getArmors(), null, meleeSlot, currentCharacter.isDualWielding(), isRangedWeapon, abilityAccuracy, 0);
                        stats += " [accuracy_icon]" + accuracy;
                    }

                } else if (abil.baseSPDmg > 0) {
                    accuracy = (int) (abil.getAbilityBonus(currentCharacter) + 30.000002f);
                    stats += " [accuracy_icon]" + accuracy;
                }

                // Text uses the same scale rule as the skills page: three quarters on desktop,
                // times 1.2 in phone mode.
                scale2 = scale * 1.0f;
                if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) scale2 = scale * 0.75f;
                if (phoneMode) { scale2*=1.2f; }
                // The stats table is sized to the text area beside the thumbnail, which is the
                // column width minus a frame and two gaps.
                tblStats[abilityCount] = library.drawTable(null, uiSkin,"simple-italic", "font-italic", stats, textW - frameSize - gap*2, 1.0f * scale2, Align.left, 1.6f);

                lblNames[abilityCount] = new Label(name, uiSkin, "simple-italic-small");
                lblNames[abilityCount].setFontScale(scale2*1.75f);
                lblMemos[abilityCount] = new Label(memo, uiSkin, "simple");
                lblMemos[abilityCount].setFontScale(scale2 * 1.25f);
                lblMemos[abilityCount].setWrap(true);
                lblMemos[abilityCount].setWidth(textW);
                abilityTraits[abilityCount] = library.drawTable(null, uiSkin,"simple-italic", "font-italic", abil.getAbilityIconString(currentCharacter.stats, factor), (int) ((textW - frameSize - gap*2)*1.35f), 1.0f * scale2, Align.left, 1.4f);

                abilityImages[abilityCount] = new Stack();
                abilityImages[abilityCount].add(new Image(library.getEffectThumbnailTR(abil.thumbnail)));
                // A tier overlay is added for factor 1 and above, named from factor plus one:
                // factor 1 uses _f2 and factor 2 uses _f3.
                if (factor > 0) {
                    factor++;
                    abilityImages[abilityCount].add(new Image(library.getEffectThumbnailTR("_f" + factor)));
                 }

                abilityCount++;
            }

        }

        colCounter = 0;
        for (int i = 0; i <= 1; i++) {
            columns[i] = new Table();
            columns[i].row();
            columns[i].add().height(smallGap);
        }

        // Each entry takes a thumbnail and name-and-stats row, a spacer, the trait row, the
        // description, a spacer and a decorative line. Entries alternate columns as on the skills
        // page.
        for (int i = 0; i < abilityCount; i++) {

            columns[colCounter].row();
            columns[colCounter].add().width(gap);

            columns[colCounter].add(abilityImages[i]).align(Align.top).top().width(frameSize).height(frameSize);
            columns[colCounter].add().width(gap);

            Table inner = new Table();
            inner.row();
            inner.add(lblNames[i]).width(textW-frameSize-gap*2).left();
            inner.row();
            inner.add(tblStats[i]).width(textW-frameSize-gap*2).left();
            columns[colCounter].add(inner).left().width(textW-frameSize-gap*2);

            columns[colCounter].row();
            columns[colCounter].add().height(gap);

            columns[colCounter].row();
            columns[colCounter].add();
            columns[colCounter].add(abilityTraits[i]).colspan(3).width(textW).left();

            columns[colCounter].row();
            columns[colCounter].add();
            columns[colCounter].add(lblMemos[i]).colspan(3).width(textW).left();

            columns[colCounter].row();
            columns[colCounter].add().height(gap*2);

            columns[colCounter].row();
            columns[colCounter].add().width(gap);
            columns[colCounter].add(new Image(library.getUITR("decorative_line"))).colspan(3).height(gap);

            columns[colCounter].row();
            columns[colCounter].add().height(gap);

            colCounter++;
            if (colCounter > 1) colCounter = 0;
        }

        for (int i = 0; i <= 1; i++) {
            spellList.add().width(gap);
            spellList.add(columns[i]).align(Align.topLeft);
        }
        spellList.add().width(gap);

        // panelSpells is kept separately from panelSkills so setScrollbar can tell which pane
        // belongs to this page.
        panelSpells = new ScrollPane(spellList, uiSkin, vScrollPaneStyle);
        panelSpells.setFadeScrollBars(false);
        panelSpells.setVariableSizeKnobs(false);
        panelSpells.setScrollingDisabled(true, false);
        panelSpells.layout();

        // Same 60% height rule as the skills and beastiary panes.
        float tempHeight = (myDialog.getHeight() - gap - ((int) myDialog.getTitleTable().getHeight()- buttonSize * 1.5f) - (int) myDialog.getButtonTable().getHeight()) * 0.6f;

        int paneHeight = (int) tempHeight;
        myDialog.getContentTable().row();
        myDialog.getContentTable().add().height(buttonSize);
        myDialog.getContentTable().row();
        myDialog.getContentTable().add(panelSpells).height(paneHeight).padLeft(gap).align(Align.center).top();

        Log.i("CharacterInfoDialog", "dialogH=" + myDialog.getHeight() + " contentTableH=" + myDialog.getContentTable().getHeight());
    } //character to give items to

	
	/**
	 * Capitalises the first letter after each space and lowercases the rest: "hELLO wORLD" becomes
	 * "Hello World". Only space characters start a new word, so "FIRE_ELEMENTAL" becomes
	 * "Fire_elemental". Null and empty input are returned unchanged.
	 */
	public static String toTitleCase(String input) {
		if (input == null || input.isEmpty()) { return input; }
	     StringBuilder titleCase = new StringBuilder();
	     boolean nextTitleCase = true;
	     for (char c : input.toCharArray()) {
	         if (Character.isSpaceChar(c)) {
	             nextTitleCase = true;
	         } else if (nextTitleCase) {
	             c = Character.toTitleCase(c);
	             nextTitleCase = false;
	         } else {
	        	 c = Character.toLowerCase(c);
	         }
	         titleCase.append(c);
	     }
	     return titleCase.toString();
	}
	
	/**
	 * Rounds half up through the float's shortest decimal string, so 2.25f gives 2.3 and 2.24f
	 * gives 2.2. Going through the string avoids the binary error that rounding the float directly
	 * would pick up. A negative number of places throws IllegalArgumentException.
	 */
	private static float round(float numberToRound, int decimalPlaces) {
		if (decimalPlaces < 0) {
			throw new IllegalArgumentException();
		}
		BigDecimal bigDec = 
				new BigDecimal(Double.toString((double)numberToRound));
		bigDec = bigDec.setScale(decimalPlaces, RoundingMode.HALF_UP);
		double value = bigDec.doubleValue();
		return (float)value;
	}

	/**
	 * Plain tooltips carry no item id and position -1, so clicking one also clears any inventory
	 * selection and remembered grid position.
	 */
	private void addTooltip(final Actor textObject, final String tooltip_text) {
		addTooltip(textObject, "", tooltip_text, -1);
	}
	
	/**
	 * Clicks record where to show the tooltip, store the item id, position and text, and redraw
	 * the inventory or attributes page so the change shows. On other pages the fields change
	 * without a redraw.
	 */
	private void addTooltip(final Actor textObject, final String refId,
			final String tooltip_text, final int selectionPosition) {
		if (textObject != null) {
			textObject.addListener(new ClickListener() {	
				@Override
				public void clicked(InputEvent event, float x, float y) {
					Vector2 v = textObject.localToStageCoordinates(new Vector2(0, 0));
					tooltipX = v.x;
					// The tooltip anchor is the actor's bottom-left corner in stage coordinates,
					// lowered by 100 scaled pixels.
					tooltipY = v.y - (100f * scale);
					lastSelectionPosition = selectionPosition;
					Log.i("CharacterInfoDialog", "inventory clicked id:" + refId 
							+ " x:" + tooltipX + ", y:" + tooltipY 
							+ ", tapped=" + getTapCount()
							+ ", selectionPosition=" + selectionPosition);
					selectedInventoryId = refId;
					CharacterInfoDialog.this.tooltip_text = tooltip_text;
					Log.i("CharacterInfoDialog", "tooltip:" + tooltip_text);
					if (selectedPage == displayPages.INVENTORY
							|| selectedPage == displayPages.ATTRIBUTES) {
						//redraw the page so the new selection shows
						changePage(selectedPage);
					}
				}
			});
		}
	}
	
	/**
	 * Used before drawInventory re-attaches its own listeners, so each redraw leaves exactly one
	 * action listener per button.
	 */
	private void clearAddedListeners(ImageButton button) {
		// Keeps only the button's own click listener, which handles its pressed and checked state.
		button.clearListeners();
		// Putting the button's own listener back keeps its pressed and checked states working
		// after the clear.
		button.addListener(button.getClickListener());
	}

	/**
	 * Clicking clears the character's stored animations and swap textures, so retrievePortrait
	 * builds a fresh portrait before the page is redrawn.
	 */
	private void addMonsterPictureToggle(final Actor pic) {
		if (pic != null) {
			pic.addListener(new ClickListener() {	
				@Override
				public void clicked(InputEvent event, float x, float y) {
					pic.localToStageCoordinates(new Vector2(0, 0));
					Log.i("CharacterInfoDialog", "toggle monster pic");
					library.playSound("click1");
					currentCharacter.animations.clearAllStoredAnimations();
					currentCharacter.animations.setSwapTexturesLoaded(false);
					currentCharacter.retrievePortrait();
					changePage(selectedPage);	
				}
			});
		}
	}

	/**
	 * Opening the close-up is left to the owner; the flag is set only when something is selected.
	 */
	private void addInventoryPictureToggle(final Actor pic) {
		if (pic != null) {
			pic.addListener(new ClickListener() {	
				@Override
				public void clicked(InputEvent event, float x, float y) {
					pic.localToStageCoordinates(new Vector2(0, 0));
					Log.i("CharacterInfoDialog", "clicked inventory pic " + selectedInventoryId);
					library.playSound("click1");
					if (!selectedInventoryId.equals("")) {
						showingCloseupPic = true;
					}
				}
			});
		}
	}
	
	/**
	 * Pools the loot of nearby player-controlled characters and hands it out again. Lockpicks go
	 * first to characters who can pick locks. Everything else goes heaviest first, each item to
	 * whoever carries the least relative to capacity at that moment.
	 */
	private void balanceInventory() {
		Log.i("CharacterInfoDialog", "balanceInventory()");
		ArrayList<InventoryItem> itemsToBalance = new ArrayList<InventoryItem>();
		ArrayList<CharacterRenderer> usefulInRedistribution 
			= new ArrayList<CharacterRenderer>();
		ArrayList<CharacterRenderer> usefulItemHolders 
			= new ArrayList<CharacterRenderer>();
		
		// In combat only adjacent characters take part (distance 1); outside combat anyone within
		// 6 grid squares does.
		int playerRange = currentCharacter.inCombat ? 1 : 6;
		int playerTotalers = 0;
		for (int i = 0; i < myCharacters.size(); i ++) {
			CharacterRenderer otherCharacter = myCharacters.get(i);
			// Summons never take part, and the current character counts only if it is itself in
			// the list and player-controlled.
			if (otherCharacter.isPlayerControlled() 
					 && !otherCharacter.stats.isSummons()) {
				if (library.getDistance(otherCharacter.getGridX(), 
						otherCharacter.getGridY(), 
						currentCharacter.getGridX(), 
						currentCharacter.getGridY()) <= playerRange) {
					usefulInRedistribution.add(otherCharacter);
					playerTotalers ++;
					if (otherCharacter.stats.canPickLocks()) {
						usefulItemHolders.add(otherCharacter);
					}
					Log.i("CharacterInfoDialog",
							otherCharacter.stats.getCharacterName() 
							+ " added to redistribution list");
				}
			}
		}
		// Fewer than two participants means no one to share with; the tooltip explains the range,
		// the page is refreshed and a buzzer plays.
		if (playerTotalers < 2) {
			String tooltip = "";
			if (!currentCharacter.inCombat) {
				tooltip = "Must be within six grid squares of someone to hand them stuff.";
			} else {
				tooltip = "Must be next to someone to hand them stuff.";
			}
			Log.i("CharacterInfoDialog", tooltip);
			setTooltip(tooltip);
			refreshPage();
			library.playSound("buzzer");
			return;
		}
		
		Boolean locksHandled = false;
		// Lockpick holders are the participants who can pick locks. When there are none, lockpicks
		// stay in the general pool below.
		if (usefulItemHolders.size() > 0) {
			//gather up all lockpicks first
			for (int i = 0; i < usefulInRedistribution.size(); i ++) {
				CharacterRenderer player = usefulInRedistribution.get(i);
				for (InventoryItem item : player.getInventory()) {
					// Only items marked as loot are collected, so items not marked as loot stay
					// where they are.
					if (item.getItemType() == Item.itemTypes.LOCKPICK) {
						if (item.getLoot()) {
							itemsToBalance.add(item);
							player.removeFromInventory(item, true);	
						}
					}
				}
			}
			//distribute lockpicks as evenly as poss between lockpick holders
			if (itemsToBalance.size() > 0) {
				// Each lockpick goes to the holder with the fewest lockpicks at that moment, and
				// ties go to the first in list order. Holders with 0, 2 and 1 picks get the next
				// one in that order: the first holder.
				for (InventoryItem item : itemsToBalance) {
					CharacterRenderer receiver = usefulItemHolders.get(0);
					// 500 is only a starting count above any real lockpick count, so the first
					// holder checked always replaces it.
					int sackTracker = 500;
					for (int i = 0; i < usefulItemHolders.size(); i ++) {
						CharacterRenderer otherPick = usefulItemHolders.get(i);
						int tracker = 0;
						tracker = otherPick.getInventory(Item.itemTypes.LOCKPICK).size();
						if (tracker < sackTracker) {
							receiver = otherPick;
							sackTracker = tracker;
						}
					}
					receiver.addToInventory(item, true);						
				}
				itemsToBalance.clear();
			}
			locksHandled = true;
		}
		//gather up all items for redistribution (exc lockpicks if they were already handed out)
		for (int i = 0; i < usefulInRedistribution.size(); i ++) {
			// When lockpicks were already handed out, they are skipped here so they are not
			// collected a second time.
			CharacterRenderer player = usefulInRedistribution.get(i);
			for (InventoryItem item : player.getInventory()) {
				if (item.getItemType() == Item.itemTypes.LOCKPICK
						&& locksHandled) {
					//ignore
				} else {
					if (item.getLoot()) {
						itemsToBalance.add(item);
						player.removeFromInventory(item, true);							
					}	
				}
			}
		}
		
		// Sorted heaviest first so large items are placed while loads are still low. If the sort
		// throws, the items keep their collection order.
		if (itemsToBalance.size() > 0) {
			try {
				itemsToBalance = library.sortInventoryListByWeightDESC(itemsToBalance);	
			} catch (Exception e) {
				
			}
		}
		
		for (InventoryItem item : itemsToBalance) {
			CharacterRenderer lowestWeighted = null;
			// Starting at 50 means any participant whose carry ratio is below 50 can receive the
			// item; if none is, the first participant gets it.
			float lowestCarryWeightRatio = 50f; 
			for (int i = 0; i < usefulInRedistribution.size(); i ++) {
				CharacterRenderer player = usefulInRedistribution.get(i);
				float playerCarryWeightRatio = player.stats.getCarryWeightRatio();
				if (playerCarryWeightRatio < lowestCarryWeightRatio) {
					lowestCarryWeightRatio = playerCarryWeightRatio;
					lowestWeighted = player;
				}
			}
			if (lowestWeighted == null) {
				lowestWeighted = usefulInRedistribution.get(0);
			}
			lowestWeighted.addToInventory(item, true);				
		}
		itemsToBalance.clear();
		selectedInventoryId = "";
		// The flag tells the character's own code that its inventory changed; the page is then
		// redrawn with the selection cleared.
		currentCharacter.inventoryChanged = true;
		changePage(displayPages.INVENTORY);
	}
	
	/**
	 * Only sets flags. The owner opens the character selector and later performs the GIVE; a frame
	 * is requested because rendering may only happen on demand.
	 */
	private void selectCharacterToGiveItemTo() {
		showingCharacterSelector = true;
		needToCloseCharacterSelector = characterSelectorSetUp = false;
		selectedCharacter = null;
		Gdx.graphics.requestRendering();
	}
    /**
     * Holds a slot name or a backpack item id. Every MOVE, DROP and GIVE resets it to "".
     */
              // Slot or item id currently selected in the inventory
       // Grid selection, used to check for water cells
         // Character whose info is being displayed
                         // Sound library
                   // Object list for dropping items



    /**
     * Handles an action taken on an inventory item.
     *
     * This method processes the selected action (MOVE, DROP, GIVE) on the specified
     * inventory item. It manages equipment slots, item transfers between characters,
     * and updates the character's inventory appropriately.
     *
     * @param inventoryId The ID of the inventory item to act upon
     * @param action The action to perform (MOVE, DROP, GIVE)
     * @param targetCharacter Character receiving the item for the GIVE action
     */
    public void inventoryClicked(String inventoryId, inventoryActions action, CharacterRenderer targetCharacter) {
        // Applies one action and redraws the inventory page. In combat every action spends the
        // character's turn. Afterwards the lighting value and carry weight are recomputed, since
        // equipment and load may have changed.
        Log.i("CharacterInfoDialog", "====================================================================================");
        Log.i("CharacterInfoDialog", "inventoryClicked(): id=" + inventoryId + ", action=" + action.toString());
        Log.i("CharacterInfoDialog", "====================================================================================");

        switch(action) {
            case MOVE: {
                // Get current equipped weapons for various slots
                Weapon backWeapon = currentCharacter.getWeapon("back_weapon");
                Weapon back2Weapon = currentCharacter.getWeapon("back2_weapon");
                Weapon hipWeapon = currentCharacter.getWeapon("hip_weapon");

                library.playSound("click3");  // Play movement sound

                // Handle primary weapon equipping logic
                if(inventoryId.contains("primary_weapon")) {
                    // An occupied primary slot is unequipped. If it is empty, a stowed hip or back
                    // weapon whose slot type fits the primary hand (PRIMARY or AVAILABLE) is
                    // unequipped instead, checking the hip first.
                    if (currentCharacter.getWeapon(inventoryId) != null) {
                        // Primary weapon slot occupied - unequip current weapon
                        String weaponUID = currentCharacter.getWeapon(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(weaponUID);
                    }
                    else if (hipWeapon != null) {
                        // Handle hip weapon migration based on weapon type
                        if (hipWeapon.getWeaponSlot() == Weapon.weaponSlots.PRIMARY) {
                            // Hip weapon is primary type - unequip to make room
                            String weaponUID = currentCharacter.getWeapon("hip_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                        else if (hipWeapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE && backWeapon == null) {
                            // Hip weapon is flexible and no back weapon - unequip hip weapon
                            String weaponUID = currentCharacter.getWeapon("hip_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                        else if (backWeapon != null) {
                            // With a hip weapon present, a back weapon of primary or flexible type
                            // is unequipped; if the back holds a shield, a flexible hip weapon is
                            // unequipped.
                            if (backWeapon.getWeaponSlot() == Weapon.weaponSlots.PRIMARY || backWeapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE) {
                                // Back weapon is primary/flexible - unequip to make room
                                String weaponUID = currentCharacter.getWeapon("back_weapon").UID;
                                currentCharacter.unequipInventoryItem(weaponUID);
                            }
                            else if (backWeapon.getWeaponSlot() == Weapon.weaponSlots.SHIELD && hipWeapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE) {
                                // Back weapon is shield and hip weapon is flexible - unequip hip weapon
                                String weaponUID = currentCharacter.getWeapon("hip_weapon").UID;
                                currentCharacter.unequipInventoryItem(weaponUID);
                            }
                        }
                    }
                    else if (backWeapon != null) {
                        // Check if shield should be unequipped to free up primary slots
                        if(backWeapon.weaponType == Weapon.weaponTypes.SHIELD && back2Weapon != null &&
                                (back2Weapon.getWeaponSlot() == Weapon.weaponSlots.PRIMARY || back2Weapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE)) {
                            // Second back weapon can take primary position - unequip it
                            String weaponUID = currentCharacter.getWeapon("back2_weapon").UID;
                            // With a shield on the back, a second back weapon that fits the
                            // primary hand is unequipped before the back weapon itself is checked.
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }

                        if (backWeapon.getWeaponSlot() == Weapon.weaponSlots.PRIMARY || backWeapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE) {
                            // Back weapon is primary - unequip to make room
                            String weaponUID = currentCharacter.getWeapon("back_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                    }
                }
                // Handle secondary weapon/shield equipping logic
                else if(inventoryId.equals("secondary_weapon")) {
                    // The secondary slot is checked in this order: the weapon in the slot, an
                    // equipped shield, a stowed hip weapon of secondary or flexible type, then a
                    // back weapon of secondary or shield type.
                    if (currentCharacter.getWeapon(inventoryId) != null) {
                        // Secondary weapon slot occupied - unequip current weapon
                        String weaponUID = currentCharacter.getWeapon(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(weaponUID);
                    }
                    else if (currentCharacter.getShield() != null) {
                        // Shield currently equipped - unequip to make room
                        String shieldUID = currentCharacter.getShield().UID;
                        currentCharacter.unequipInventoryItem(shieldUID);
                    }
                    else if (hipWeapon != null) {
                        // Handle hip weapon migration for secondary weapon placement
                        if (hipWeapon.getWeaponSlot() == Weapon.weaponSlots.SECONDARY) {
                            // Hip weapon is secondary type - unequip to make room
                            String weaponUID = currentCharacter.getWeapon("hip_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                        else if (hipWeapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE) {
                            // Hip weapon is flexible - safe to unequip
                            String weaponUID = currentCharacter.getWeapon("hip_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                        else if (backWeapon != null) {
                            // Back weapon can hold secondary weapons - unequip to make room
                            if (backWeapon.getWeaponSlot() == Weapon.weaponSlots.SECONDARY || backWeapon.getWeaponSlot() == Weapon.weaponSlots.SHIELD) {
                                String weaponUID = currentCharacter.getWeapon("back_weapon").UID;
                                currentCharacter.unequipInventoryItem(weaponUID);
                            }
                        }
                    }
                    else if (backWeapon != null) {
                        // Back weapon can hold secondary weapons - unequip to make room
                        if (backWeapon.getWeaponSlot() == Weapon.weaponSlots.SECONDARY || backWeapon.getWeaponSlot() == Weapon.weaponSlots.SHIELD) {
                            String weaponUID = currentCharacter.getWeapon("back_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                    }
                }
                // Handle armor equipping - simple unequip existing armor
                else if(inventoryId.equals("torso")) {
                    // Each armor slot selection only unequips what the slot holds; equipping armor
                    // goes through the backpack branch below.
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(armorUID);
                    }
                }
                else if(inventoryId.equals("pants")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(armorUID);
                    }
                }
                else if(inventoryId.equals("gloves")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(armorUID);
                    }
                }
                else if(inventoryId.equals("boots")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(armorUID);
                    }
                }
                else if(inventoryId.equals("head")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(armorUID);
                    }
                }
                else {
                    // Regular inventory item - attempt to equip it
                    InventoryItem targetItem = currentCharacter.getInventoryItem(inventoryId);
                    // Any other id is a backpack item, and MOVE equips it; equipInventoryItem
                    // decides which slot it goes to.
                    if(targetItem != null) {
                        currentCharacter.equipInventoryItem(targetItem.getId());
                    }
                }

                // If in combat, end turn after inventory action
                if(currentCharacter.inCombat) {
                    // Moving items in combat uses up the attacks and forces a status change, which
                    // spends the turn.
                    currentCharacter.stats.useAllAttacks();
                    currentCharacter.setMode(CharacterRenderer.tapSelectionModes.FORCE_STATUS_CHANGE, 0.0f);
                }

                // Clear animation cache since equipment changed and refresh
                Log.i("CharacterInfoDialog", "Clearing all stored animations from Character Info Dialog (moved inventory)");
                // Cached animations show the old equipment, so they are cleared and the texture
                // region pre-rendered again.
                currentCharacter.animations.clearAllStoredAnimations();
                currentCharacter.animations.preRenderTextureRegion();
                selectedInventoryId = "";  // Clear selection

                // Mark inventory as changed to refresh UI
                currentCharacter.inventoryChanged = true;

                // Reset to inventory page view
                changePage(displayPages.INVENTORY);
                break;
            }

            // Finds the item, takes it off the character and places it on the character's grid
            // cell.
            case DROP: {
                InventoryItem targetItem = null;
                library.playSound("click3");  // Play drop sound
                // Starts true and becomes false only in the backpack branch, so only drops from
                // equipment regenerate animations.
                Boolean wasEquipped = true;     // Track if item was equipped before dropping

                // Handle weapon dropping (primary weapons)
                if(inventoryId.contains("primary_weapon")) {
                    if (currentCharacter.getWeapon(inventoryId) != null) {
                        String weaponUID = currentCharacter.getWeapon(inventoryId).UID;
                        // The primary weapon is unequipped by slot name first, so it can be found
                        // by UID in the inventory before it is removed.
                        currentCharacter.unequipInventoryItem(inventoryId);  // Unequip first, then get from inventory
                        targetItem = currentCharacter.getInventoryItem(weaponUID);
                        currentCharacter.removeFromInventory(weaponUID, true);
                    }
                }
                // Handle secondary weapon/shield dropping
                else if(inventoryId.equals("secondary_weapon")) {
                    if (currentCharacter.getShield() != null) {
                        // Shield is equipped - drop shield
                        targetItem = new InventoryItem(currentCharacter.getWeapon("shield"));
                        // The shield takes priority over a secondary weapon. The item wrapper is
                        // made before removal, while the slot still returns the shield.
                        String shieldUID = currentCharacter.getShield().UID;
                        currentCharacter.removeFromInventory(shieldUID, true);  // Remove from equipped
                    }
                    else if (currentCharacter.getWeapon(inventoryId) != null) {
                        // Secondary weapon is equipped - drop weapon
                        targetItem = new InventoryItem(currentCharacter.getWeapon(inventoryId));
                        String weaponUID = currentCharacter.getWeapon(inventoryId).UID;
                        currentCharacter.removeFromInventory(weaponUID, true);  // Remove from equipped
                    }
                }
                // Handle armor dropping - each slot separately
                else if(inventoryId.equals("torso")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        // Each armor slot wraps its armor before removing it, for the same reason.
                        targetItem = new InventoryItem(currentCharacter.getArmor(inventoryId));
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.removeFromInventory(armorUID, true);
                    }
                }
                else if(inventoryId.equals("pants")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        targetItem = new InventoryItem(currentCharacter.getArmor(inventoryId));
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.removeFromInventory(armorUID, true);
                    }
                }
                else if(inventoryId.equals("gloves")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        targetItem = new InventoryItem(currentCharacter.getArmor(inventoryId));
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.removeFromInventory(armorUID, true);
                    }
                }
                else if(inventoryId.equals("boots")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        targetItem = new InventoryItem(currentCharacter.getArmor(inventoryId));
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.removeFromInventory(armorUID, true);
                    }
                }
                else if(inventoryId.equals("head")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        targetItem = new InventoryItem(currentCharacter.getArmor(inventoryId));
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.removeFromInventory(armorUID, true);
                    }
                }
                else {
                    // Regular inventory item - remove from backpack
                    wasEquipped = false;
                    // A backpack id that matches no item leaves targetItem null, so nothing is
                    // placed on the ground.
                    targetItem = currentCharacter.getInventoryItem(inventoryId);
                    if(targetItem != null) {
                        currentCharacter.removeFromInventory(inventoryId, true);
                    }
                }

                // Drop item on grid if we have a valid item and object list
                if(objectList != null && targetItem != null) {
                    // Placing on the ground needs an object list. Without one, the item is still
                    // removed from the character.
                    Log.i("CharacterInfoDialog", "dropping item " + targetItem.getName() + " (id:" + inventoryId + ")");
                    Boolean isWaterTile = false;

                    // Check if dropping on water tile for splash sound
                    if(selectionStack!= null) {
                        // Dropping onto a water cell plays a splash and passes the water flag to
                        // the object list.
                        if(selectionStack.isCellWater((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY())) {
                            isWaterTile = true;
                            library.playSound("splash");
                        }
                    }

                    // Add item to objects at character's position
                    objectList.addInventoryItem(targetItem, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), isWaterTile);

                    // Update rendering to show dropped item
                    ScreenManager.getInstance().getLibrary().getRenderer().updateObjectPositions();
                }

                // End turn if in combat
                if(currentCharacter.inCombat) {
                    currentCharacter.stats.useAllAttacks();
                    currentCharacter.setMode(CharacterRenderer.tapSelectionModes.FORCE_STATUS_CHANGE, 0.0f);
                }

                // Clear animation cache and portraits if equipped item was dropped
                if(wasEquipped) {
                    // After an equipped item is dropped, animations and the full-body portrait are
                    // rebuilt without it.
                    Log.i("CharacterInfoDialog", "Clearing all stored animations from Character Info Dialog (dropped inventory)");
                    currentCharacter.animations.clearAllStoredAnimations();
                    currentCharacter.animations.preRenderTextureRegion();
                    currentCharacter.retrieveFullBodyPortrait();
                }

                selectedInventoryId = "";  // Clear selection
                changePage(displayPages.INVENTORY);
                break;
            }

            case GIVE: {
                // Transfer item from this character to target character (party member)
                InventoryItem targetItem = currentCharacter.getInventoryItem(inventoryId);
                // GIVE needs a non-null target character, supplied by the selector the owner
                // opens. The source is the backpack, looked up by item id.
                if(targetItem != null) {
                    // Removal comes first so the item is never held by both characters at once.
                    currentCharacter.removeFromInventory(inventoryId, true);  // Remove from this character

                    // Handle armor gender compatibility for thumbnails
                    if(targetItem.armor != null && !currentCharacter.stats.gender.equals(targetCharacter.stats.gender) &&
                            targetItem.armor.usesAltThumbnail()) {
                        // Generate new thumbnails for different gender recipient
                        Palette.ColorSet colorSet = currentCharacter.animations.getSpriterRenderer().palette.new ColorSet(
                                targetItem.armor.colorBaseSet, targetItem.armor.colorDarkSet,
                                targetItem.armor.colorLightSet, targetItem.armor.colorBaseID,
                                targetItem.armor.colorDarkID, targetItem.armor.colorLightID);
                        // Armor with an alternate thumbnail gets both thumbnails regenerated when
                        // the giver's and the receiver's genders differ, so the receiver's grid
                        // has the picture it needs.
                        targetItem.armor.generateThumbnail(currentCharacter.animations.getSpriterRenderer().getBodyReader(), colorSet);
                        targetItem.armor.generateThumbnailAlt(currentCharacter.animations.getSpriterRenderer().getBodyReader(), colorSet);
                    }

                    // The receiver's inventory is changed directly, and no page is drawn for the
                    // receiver here.
                    targetCharacter.addToInventory(targetItem, true);  // Add to recipient character
                }

                // End turn if in combat
                if(currentCharacter.inCombat) {
                    currentCharacter.stats.useAllAttacks();
                    currentCharacter.setMode(CharacterRenderer.tapSelectionModes.FORCE_STATUS_CHANGE, 0.0f);
                }

                selectedInventoryId = "";  // Clear selection
                changePage(displayPages.INVENTORY);
                break;
            }
        }

        // Recalculate character's lighting value and carry weight after inventory changes
        currentCharacter.lightingValue = currentCharacter.calculateLightingValue();
        // Carry weight is recomputed for the current character only; a GIVE target is left to its
        // own code.
        currentCharacter.calculateCarryWeight();
    }

    /**
     * Gets the currently selected inventory item object.
     */
    public InventoryItem getSelectedInventoryItem() {
        // Empty when nothing is selected or the selected slot is empty; otherwise the item is
        // looked up by the id that getSelectedInventoryItemId resolved.
        String itemId = getSelectedInventoryItemId();
        if(itemId.equals("")) {
            return null;  // No item selected or equipped slot empty
        }
        return currentCharacter.getInventoryItem(itemId);
    }

    /**
     * Gets the ID of the currently selected item, accounting for equipped items.
     * Handles the complexity of mapping UI slot IDs to actual item IDs for equipped items.
     */
    public String getSelectedInventoryItemId() {
        // Turns the selection into a real item id. Slot names resolve to the UID of what the slot
        // holds, and backpack ids resolve through the backpack lookup.
        if(selectedInventoryId.equals("")) {
            return "";  // No item selected
        }

        // For the primary slot, the hip weapon and then the back weapon stand in when the slot
        // itself is empty.
        if(selectedInventoryId.contains("primary_weapon")) {
            // Check for equipped primary weapon first
            if (currentCharacter.getWeapon(selectedInventoryId) != null) {
                return currentCharacter.getWeapon(selectedInventoryId).UID;
            }
            // Check hip weapon (acts as backup primary)
            else if (currentCharacter.getWeapon("hip_weapon") != null) {
                return currentCharacter.getWeapon("hip_weapon").UID;
            }
            // Check back weapon (acts as backup primary)
            else if (currentCharacter.getWeapon("back_weapon") != null) {
                return currentCharacter.getWeapon("back_weapon").UID;
            }
        }
        else if(selectedInventoryId.equals("secondary_weapon")) {
            // Shield takes priority in secondary slot
            if (currentCharacter.getShield() != null) {
                // For the secondary slot, an equipped shield wins, then the secondary weapon, then
                // the back weapon.
                return currentCharacter.getShield().UID;
            }
            // Then check secondary weapon
            else if (currentCharacter.getWeapon(selectedInventoryId) != null) {
                return currentCharacter.getWeapon(selectedInventoryId).UID;
            }
            // Finally check back weapon as backup
            else if (currentCharacter.getWeapon("back_weapon") != null) {
                return currentCharacter.getWeapon("back_weapon").UID;
            }
        }
        else if(selectedInventoryId.equals("torso")) {
            // Armor slots resolve only to the armor they hold; an empty slot falls through to the
            // empty result.
            if (currentCharacter.getArmor(selectedInventoryId) != null) {
                return currentCharacter.getArmor(selectedInventoryId).UID;
            }
        }
        else if(selectedInventoryId.equals("pants")) {
            if (currentCharacter.getArmor(selectedInventoryId) != null) {
                return currentCharacter.getArmor(selectedInventoryId).UID;
            }
        }
        else if(selectedInventoryId.equals("gloves")) {
            if (currentCharacter.getArmor(selectedInventoryId) != null) {
                return currentCharacter.getArmor(selectedInventoryId).UID;
            }
        }
        else if(selectedInventoryId.equals("boots")) {
            if (currentCharacter.getArmor(selectedInventoryId) != null) {
                return currentCharacter.getArmor(selectedInventoryId).UID;
            }
        }
        else if(selectedInventoryId.equals("head")) {
            if (currentCharacter.getArmor(selectedInventoryId) != null) {
                return currentCharacter.getArmor(selectedInventoryId).UID;
            }
        }
        else {
            // Regular inventory item - return the item's ID
            return currentCharacter.getInventoryItem(selectedInventoryId).getId();
        }

        return "";  // No valid item found
    }

    /**
     * Splits text into multiple lines if it exceeds a maximum length.
     * Breaks at word boundaries to avoid splitting words mid-way.
     */
    private String splitText(String inputText, int maxChars) {
        // Breaks text into lines at spaces so each line is shorter than maxChars. With maxChars 5,
        // "aaa bbb ccc" becomes three lines: aaa, bbb, ccc.
        int letterCount = maxChars;
        String newText = "";
        int indexBreak;

        // Break text into chunks at word boundaries
        while(inputText.length() > letterCount) {
            // The search starts at index maxChars - 1 and walks left to the nearest space, so the
            // space is dropped and the text before it becomes one line.
            indexBreak = letterCount - 1;

            // Find nearest word boundary (space) before max length
            while(!inputText.substring(indexBreak, indexBreak + 1).equals(" ") && indexBreak > 0) {
                indexBreak--;
            }
            // If no space is found before index 0, only the lines built so far are returned.
            if(indexBreak == 0) {
                return newText;  // Can't find suitable break point
            }

            // Add chunk to result and continue with remaining text after the space
            newText += inputText.substring(0, indexBreak) + "\n";
            // The rest of the text continues after the space, and the loop repeats while it is
            // still longer than maxChars.
            inputText = inputText.substring(indexBreak + 1, inputText.length());
        }

        newText += inputText;
        return newText;
    }

    /**
     * Returns "s" for plural forms based on count.
     */
    public String getS(Float count) {
        // The boxed value is unboxed for the comparison, so 1.0 gives "" and any other value gives
        // "s"; a null argument cannot be unboxed.
        if(count != 1) {
            return "s";
        }
        return "";
    }

    /**
     * Counts characters, skipping those after an opening bracket up to and
     * including the closing bracket. The opening bracket itself is counted.
     */
    private int getLetterCount(String theText) {
        // Counts visible letters in tooltip text that contains inline markers. "[armor_icon]5 ok"
        // counts the opening bracket plus the 4 characters of "5 ok", which gives 5.
        int numberOfLetters = 0;
        Boolean insideBrackets = false;

        // Count characters, ignoring those inside [brackets] for markup
        for(int c = 0; c < theText.length(); c++) {
            String theChar = theText.substring(c, c + 1);
            // The opening bracket counts as one letter, roughly the width of the icon it stands
            // for. The name after it and the closing bracket are not counted.
            if(theChar.equals("[")) {
                insideBrackets = true;
                numberOfLetters++;
            }
            else if(theChar.equals("]")) {
                insideBrackets = false;
            }
            else {
                if(!insideBrackets) {
                    numberOfLetters++;
                }
            }
        }
        return numberOfLetters;
    }

    /**
     * Returns "s" for plural forms based on count.
     */
    public String getS(int count) {
        // Plural suffix for round counts in the badge tooltips: 1 gives "", while 0 and 3 give
        // "s".
        if(count != 1) {
            return "s";
        }
        return "";
    }
}
