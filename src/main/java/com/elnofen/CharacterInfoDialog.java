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

// Dialog allowing detailed info on a character
public class CharacterInfoDialog implements Disposable {

    private static final String TAG = CharacterInfoDialog.class.getSimpleName();
    private int medGap;
    private int gap, smallGap, buttonSize, valueWidth;
    private int frameSize, iconSize, smallIconSize, tinyIconSize;
    private float dialogH;
    private float dialogW, x, y;
    private String vScrollPaneStyle;
    private String hScrollPaneStyle;
    float iPanelScrollbarPctX = 0, iPanelScrollbarPctY = 0;
    ScrollPane panelSkills = null, panelSpells = null;

    private int lastSelectionPosition = -1;
    private CharacterRenderer combatCurrentCharacter = null;

    /**
     * Must stay declared above the button fields below, because their initializers read this skin
     * in declaration order.
     */
    private final Skin uiSkin = ScreenManager.getInstance().getLibrary().getUISkin();

    private Stage myStage;
    private Dialog myDialog;
    private Boolean wasSetUp = false;
    private Boolean needToClose = false;
    private displayPages selectedPage = displayPages.ATTRIBUTES;

    private String selectedInventoryId = "";
    private Boolean refreshInventory = true;
    private float scale = 1f;
    private Boolean phoneMode = false;
    private GridSelectionStack selectionStack = null;

    public enum displayPages {
        ATTRIBUTES, SKILLS, INVENTORY, SPELLS, BEASTIARY
    }

    /**
     * Takes the value of refreshInventory, which is true here only because that field is
     * initialized above. If this line moves above it, visible starts as null.
     */
    private Boolean visible = refreshInventory;
    private Boolean weaponsToggle = false;
    String tooltip_text = "";
    float tooltipX, tooltipY;

    /**
     * This default applies only when no character in the list is the main player. Otherwise the
     * constructor and init replace it.
     */
    float sellRatio = 0.8f;

    private int numPlayers = 0;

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

    private Texture monsterTX = null;

    Table beastPicTable = null;

    private static final int TOOPTIP_MAX_CHARS = 100;

    GlyphLayout skillLayout = new GlyphLayout();
    private Boolean alreadyAttacked = false;
    private Boolean inTown = false;

    Label titleLabel;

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

    TextureRegion qty2Icon;
    TextureRegion qty3Icon;
    TextureRegion qty4Icon;
    TextureRegion qty5Icon;
    TextureRegion qty6Icon;
    TextureRegion qty7Icon;
    TextureRegion qty8Icon;
    TextureRegion qty9Icon;
    TextureRegion qty10Icon;

    /**
     * Builds the dialog for the given character and page. It loads the status icons and frame
     * textures once; init reuses them when the same instance is reopened.
     */
    public CharacterInfoDialog(float x, float y, float myDialogWidth, float myDialogHeight, ArrayList<CharacterRenderer> characters, CharacterRenderer currentCharacter, CharacterRenderer combatCurrentCharacter,  AssetManager assetManager, final Library library, GridSelectionStack selectionStack, displayPages selectedPage, float dialogScale, ObjectList objectListIn, Boolean intown) {

        Log.i(TAG, "setting up CharacterInfoDialog");
        Log.i(TAG, "# characters in list: "+characters.size());
        Log.i(TAG, "selected character: "+currentCharacter.stats.getCharacterName());

        this.currentCharacter = currentCharacter;
        if(currentCharacter != null) {
            // The weapons toggle starts from the character's current drawn state rather than a
            // fixed default.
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

        // The phone-mode setting is honoured only on Android. Every other platform forces it off.
        phoneMode = (Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.PHONE_MODE);
        if(ScreenManager.getInstance().getGame().getPlatformType() != MyGdxGame.platformTypes.ANDROID) {
            phoneMode = false;
        }

        // Read once here, so a later change to the character's attack state is not seen until init
        // runs again.
        alreadyAttacked = this.currentCharacter.stats.hasAttacked();

        // setSize takes height before width, so the arguments are passed in that order on purpose.
        setSize((int)myDialogHeight, (int)myDialogWidth, dialogScale);
        // This must follow setSize, because setSize replaces myDialog and setPosition moves
        // whichever dialog exists.
        setPosition((int)x, (int)y);

        for(int i=0;i<characters.size();i++) {
            CharacterRenderer character = characters.get(i);
            if(character.isMainPlayer()) {
                // The sell ratio is 0.8 plus 0.03 for each charisma point above 8. For example,
                // charisma 8 gives 0.8, 13 gives 0.95 and 3 gives 0.65. If several main players
                // are listed, the last one wins.
                sellRatio=0.8f+((float)(character.stats.charisma-8)) * 0.03f;
            }
        }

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

        // The nine-patch borders are 13 px on the left, right and top and 2 px at the bottom.
        patch = new NinePatch(library.getUITR("paper_dialog_banner"), 13, 13, 13, 2);
        bannerBack = new NinePatchDrawable(patch);

        frameBox = library.getUITR("small_frame");
        backBox = library.getUITR("small_gray_box");
        highlightedFrameBox = library.getUITR("small_frame_highlighted");
        // The highlight region's name comes from the library's colour-blind setting instead of a
        // fixed key.
        highlightedBackBox = library.getUITR(library.getColorBlindHighlighter());
        blockedBack = library.getUITR("dead_marker");

        greenCondition = library.getUITR("green_condition");
        yellowCondition = library.getUITR("yellow_condition");
        redCondition = library.getUITR("red_condition");

        twoHandedIcon = library.getUITR("2handed");
        equippedIcon = library.getUITR("equiped");
        questIcon = library.getUITR("quest_icon");

        // Quantity badges exist for counts 2 through 10. The second argument picks the region
        // index.
        qty2Icon = library.getUITR("quantity", 2);
        qty3Icon = library.getUITR("quantity", 3);
        qty4Icon = library.getUITR("quantity", 4);
        qty5Icon = library.getUITR("quantity", 5);
        qty6Icon = library.getUITR("quantity", 6);
        qty7Icon = library.getUITR("quantity", 7);
        qty8Icon = library.getUITR("quantity", 8);
        qty9Icon = library.getUITR("quantity", 9);
        qty10Icon = library.getUITR("quantity", 10);

        // The task fires immediately and then every 20 seconds. It asks for a frame even when
        // nothing triggers one.
        myTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                Gdx.graphics.requestRendering();
            }
        }, 0, 20.0f);

        setupButtons();

        clearHeader();
        drawHeader();
        clearInfo();

        // Characters whose info cannot be shown get the beastiary picture table instead.
        if(!this.currentCharacter.canSeeCharacterInfo()) {
            beastPicTable = getBeastiaryPicTable();
        }

        // Buttons are refreshed before the page switch so that the page is built against the
        // current button state.
        refreshButtons();
        changePage(selectedPage);
    }

    /**
     * Re-targets an existing dialog without reloading icons or calling setupButtons. It resets the
     * visibility, close and set-up flags and the tooltip.
     */
    public void init(float x, float y, float myDialogWidth, float myDialogHeight, ArrayList<CharacterRenderer> characters, CharacterRenderer currentCharacter, CharacterRenderer combatCurrentCharacter, AssetManager assetManager, final Library library, GridSelectionStack selectionStack, displayPages selectedPage, float dialogScale, ObjectList objectListIn,  Boolean intown) {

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

        visible = true;
        needToClose = false;
        // Cleared so that the caller rebuilds the dialog's contents on the next setup pass.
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

        // As in the constructor, height comes first. The dialog is rebuilt here, so setPosition
        // must come after.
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
     * Only the monster texture is owned here. The other regions come from the library and are not
     * released by this class.
     */
    @Override
    public void dispose() {
        if (monsterTX!=null) {
            monsterTX.dispose();
        }
    }

    /**
     * Recomputes every scaled size and replaces myDialog with a new one. Any actors added to the
     * old dialog are lost, so the contents must be built again.
     */
    public void setSize(int height, int width, float scale) {
        dialogH = height;
        dialogW = width;
        this.scale = scale;

        Log.i(TAG, "setSize(scale: "+scale+")");

            vScrollPaneStyle = "vertical-fancy-large";
            hScrollPaneStyle = "horizontal-fancy-large";

        // On desktop the scrollbar style depends on window width, with 2200 px or less getting the
        // smaller style. Elsewhere it depends on scale, with anything below 1.0 getting the
        // smaller style.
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

        // The casts truncate. For example, a scale of 0.5 gives a gap of 7 (from 7.5), a button
        // size of 48 and a tiny icon size of 12.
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
        // The preferred size is pinned to the stored width and height, so layout keeps the dialog
        // at that size whatever its contents.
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
     * Needs myDialog to exist, which means setSize must have run first.
     */
    public void setPosition(int x,int y) {
        this.x = x;
        this.y = y;
        myDialog.setPosition(this.x, this.y);
        Log.i(TAG, "dialogX="+myDialog.getX()+" dialogY="+myDialog.getY());
    }

    /**
     * The value is clamped to 0..1 and goes to the spells pane on the SPELLS page and to the
     * skills pane on every other page. It is ignored if that pane has not been built yet.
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
     * Returns 0 when the pane for the current page has not been built.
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

    public void show(Stage stage) {
        myStage = stage;
        // Removes every actor already on the stage before the dialog is shown, not just an earlier
        // copy of this dialog.
        myStage.clear();
        myDialog.show(stage);
    }
}
