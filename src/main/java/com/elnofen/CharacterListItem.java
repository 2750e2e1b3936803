/*
 * Draws one character's entry in a character list with a libGDX SpriteBatch, either as a full card
 * (NORMAL) or as a portrait thumbnail (THUMBNAIL). The constructor looks up texture regions from
 * the Library, then update(size) picks fonts and a scale and caches the name, carry weight, race,
 * activity and status icons and text layouts. draw reads those cached values plus live stats from
 * the CharacterRenderer, which it looks up by id in the CharacterList on every call. Call update
 * again after the character's stats change; until then the cached text and icons stay as they
 * were.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.UUID;

public class CharacterListItem {
    private static final String TAG = "CharacterListItem";

    /**
     * Unscaled item sizes; getWidth, getHeight and draw multiply them by scale. They are public,
     * static and not final, so changing one changes every item.
     */
    public static int ITEMHEIGHT = 110;
    public static int ITEMWIDTH = 300;
    public static int SMALLITEMHEIGHT = 80;
    public static int SMALLITEMWIDTH = 75;
    private static int LINESPACING = 16;
    /**
     * Unscaled gap used to place the thumbnail name and carry-weight label, and added to
     * SMALLITEMWIDTH for the name layout width.
     */
    private static int MARGIN = 32;

    /**
     * Assigned in update according to the size; update sets their colors and draw sets some of
     * them again.
     */
    BitmapFont font, smallFont, medFont, titleFont, bigFont;

    private Library library;
    private CharacterList characters;
    private UUID charId;
    TextureRegion activityTR = null;
    ArrayList<String> textList = new ArrayList<String>();
    ArrayList<GlyphLayout> layoutList = new ArrayList<GlyphLayout>();
    private String charName = "";
    /**
     * Carry weight over max carry weight, rounded by Library.round; it stays 0 when the max is 0
     * and selects the weight icon in draw.
     */
    private float weightRatio = 0;
    private float maxCarryWeight;
    private float carryWeight;
    /**
     * Dark blue, used as bigFont's color in draw and as the color argument of the name layouts.
     */
    Color fontColor = new Color(0.0f, 0.074f, 0.5f, 1);
    GlyphLayout nameLabelLayout = new GlyphLayout();
    GlyphLayout bigNameLabelLayout = new GlyphLayout();
    GlyphLayout cwLabelLayout = new GlyphLayout();
    GlyphLayout raceLabelLayout = new GlyphLayout();
    private String weight = "";
    private String displayNameToFit = "";

    /**
     * Second and third status icon slots, filled by updateStatus only after statusTR is taken.
     */
    TextureRegion statusTR1;
    TextureRegion statusTR2;


    private Boolean enabled = true;
    private Boolean selected = false;
    private Boolean longPressed = false;
    private Boolean visible = true;
    public Boolean updated = false; // set when show/hide is called
    public Boolean showCarryWeight = false;
    public Boolean showName = false;
    /**
     * When true, draw moves the item so the portrait is centered on the given point and draws only
     * the portrait area.
     */
    public Boolean panning = false;
    /**
     * Kept as the race label when no character is found for charId.
     */
    private String race = "Human";

    private TextureRegion weightIcon0 = null;
    private TextureRegion weightIcon1 = null;
    private TextureRegion weightIcon2 = null;
    private TextureRegion weightIcon3 = null;
    private TextureRegion weightIcon4 = null;

    TextureRegion backTR;
    TextureRegion backDisabledTR;
    TextureRegion backSelectedTR;

    TextureRegion portraitFrameTR;
    TextureRegion gradientGreenTR;
    TextureRegion gradientGrayTR;

    TextureRegion staminaShieldTR;
    TextureRegion healthShieldTR;
    TextureRegion classTR;
    /**
     * Indexed by whole morale level 1 to 7; slot 0 is never filled, and draw clamps the index into
     * 1..7.
     */
    TextureRegion[] moraleIconTR;
    /**
     * Gauge frames 0 to 4, picked in draw from the fractional part of morale.
     */
    TextureRegion[] moraleGaugeTR;

    TextureRegion strTR;
    TextureRegion intTR;
    TextureRegion dexTR;
    TextureRegion conTR;
    TextureRegion forTR;
    TextureRegion chrTR;

    TextureRegion expBackTR;
    TextureRegion expBarTR;

    TextureRegion statusTR;

    /**
     * draw stores the point it was last called with here, before its own shifts.
     */
    public float x, y, originalX, originalY;
    /**
     * Set by update from the size; every drawn offset and size is multiplied by it.
     */
    public float scale;

    private clLayouts layout;
    // ---------------------------------------------------------------------

    public enum clLayouts {
        NORMAL,
        THUMBNAIL
    };

    /**
     * Each value maps to a font set and scale in update; X4LARGE has no case and takes the default
     * branch, scale 2.2.
     */
    public enum sizes {
        SMALL, MEDIUM, LARGE, LARGER, LARGE_PLUS, XLARGE, XXLARGE, XXXLARGE, X4LARGE
    }

    // ---------------------------------------------------------------------

    public CharacterListItem(Library library, CharacterList characters, sizes size, UUID id, clLayouts layout, Boolean showUnitName, Boolean showCarryWeight) {
        this.library = library;

        this.characters = characters;
        this.charId = id;
        this.layout = layout;

        this.showName = showUnitName;
        this.showCarryWeight = showCarryWeight;

        backTR = library.getUITR("clv_back");
        backDisabledTR = library.getUITR("clv_back_disabled");
        backSelectedTR = library.getUITR("clv_back_selected");

        portraitFrameTR = library.getUITR("small_portrait_frame");
        gradientGreenTR = library.getUITR("gradient_green");
        gradientGrayTR = library.getUITR("gradient_gray");

        staminaShieldTR = library.getUITR("shield_stamina");
        healthShieldTR = library.getUITR("shield_health");

        // The icon name is built as "class_" plus the lowercased class type name plus "_icon";
        // with no character there is no class icon and draw skips it.
        if (getCharacter() != null) {
            classTR = library.getUITR("class_" + getCharacter().stats.classType.toString().toLowerCase() + "_icon");
        } else {
            classTR = null;
        }

        // Eight slots so morale levels 1 to 7 can index the array directly.
        moraleIconTR = new TextureRegion[8];
        for (int i = 1; i <= 7; i++) {
            moraleIconTR[i] = library.getUITR("morale" + i);
        }

        moraleGaugeTR = new TextureRegion[5];
        for (int i = 0; i <= 4; i++) {
            // Uses the indexed form of getUITR, fetching frame i of the "mgauge" region.
            moraleGaugeTR[i] = library.getUITR("mgauge", i);
        }

        strTR = library.getUITR("str_icon");
        intTR = library.getUITR("int_icon");
        dexTR = library.getUITR("dex_icon");
        conTR = library.getUITR("con_icon");
        forTR = library.getUITR("for_icon");
        chrTR = library.getUITR("chr_icon");

        expBackTR = library.getUITR("blank_bar");
        expBarTR = library.getUITR("green_bar");

        weightIcon4 = library.getUITR("weight_immobile_icon");
        weightIcon3 = library.getUITR("weight_strained_icon");
        weightIcon2 = library.getUITR("weight_heavy_icon");
        weightIcon1 = library.getUITR("weight_moderate_icon");
        weightIcon0 = library.getUITR("weight_ok_icon");

        // Must run before draw, since it assigns the fonts and scale that draw uses without null
        // checks.
        update(size);

    }

    public void update(sizes size) {
        // Each case fetches five fonts through the ScreenManager singleton's library rather than
        // this.library, and sets the scale; for example MEDIUM gives scale 0.75 and a 12-point
        // body font.
        Log.i(TAG, "CharacterListitem(): size=" + size);
        switch (size) {
            case SMALL: {
                smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_8.fnt");
                medFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_8.fnt");
                font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_8.fnt");
                bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_12.fnt");
                titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_8.fnt");
                scale = 0.5f;
                break;
            }
            case MEDIUM: {
                smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_10.fnt");
                medFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_12.fnt");
                font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_12.fnt");
                bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_18.fnt");
                titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_12.fnt");
                scale = 0.75f;
                break;
            }
            case LARGE: {
                smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_12.fnt");
                medFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_14.fnt");
                font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_16.fnt");
                bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_24.fnt");
                titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_16.fnt");
                scale = 0.9f;
                break;
            }
            case LARGER: {
                smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_12.fnt");
                medFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_16.fnt");
                font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_18.fnt");
                bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_24.fnt");
                titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_18.fnt");
                scale = 1.05f;
                break;
            }
            case LARGE_PLUS: {
                smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_12.fnt");
                medFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_18.fnt");
                font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_20.fnt");
                bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_28.fnt");
                titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_20.fnt");
                scale = 1.2f;
                break;
            }
            case XLARGE: {
                smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_16.fnt");
                medFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_22.fnt");
                font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_24.fnt");
                bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_36.fnt");
                titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_24.fnt");
                scale = 1.5f;
                break;
            }
            case XXLARGE: {
                smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_16.fnt");
                medFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_24.fnt");
                font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_28.fnt");
                bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_40.fnt");
                titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_28.fnt");
                scale = 1.75f;
                break;
            }
            case XXXLARGE: {
                smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_16.fnt");
                medFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_28.fnt");
                font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_32.fnt");
                bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_42.fnt");
                titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_32.fnt");
                scale = 2.0f;
                break;
            }
            default: {
                smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_18.fnt");
                medFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_32.fnt");
                font = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_36.fnt");
                bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/ibmplexmedium_48.fnt");
                titleFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_36.fnt");
                scale = 2.2f;
                break;
            }
        }
        // libGDX's AssetManager returns the same BitmapFont for the same path, so these colors
        // also apply wherever else that font is used.
        medFont.setColor(Color.BLACK);
        font.setColor(Color.BLACK);
        titleFont.setColor(Library.FRIENDLY_GREEN);
        bigFont.setColor(0.0f, 0.074f, 0.5f, 1);
        smallFont.setColor(0.00f, 0.00f, 0.00f, 1);

        // Stats are read only when the character exists, because updateActivity and updateStatus
        // dereference it; otherwise charName and weight keep their earlier values.
        if (characters.getCharacter(charId) != null) {
            updateActivity();
            updateStatus();
            charName = characters.getCharacter(charId).stats.getCharacterName();
            carryWeight = characters.getCharacter(charId).stats.carryWeight;
            maxCarryWeight = characters.getCharacter(charId).stats.getMaxCarryWeight();
            // Guards against dividing by zero. For example, a carry of 45 and a max of 60 give
            // 0.75 before rounding.
            if (maxCarryWeight != 0) {
                weightRatio = Library.round((carryWeight / maxCarryWeight), 1);
            }
            // Produces the "carry/max" label drawn beside the thumbnail's weight icon.
            weight = Library.round(carryWeight, 1) + "/" + Library.round(maxCarryWeight, 1);
        }


        displayNameToFit = charName;
        float testCharactersHeight;

        // Lays out a short reference text left-aligned (align 8) with wrapping off, to get the
        // height of a single line.
        bigNameLabelLayout.setText(titleFont, "ONE", 0, 3, fontColor, 150 * scale, 8, false, null);
        testCharactersHeight = bigNameLabelLayout.height;

        // Shorten the name until it fits on a single line.
        bigNameLabelLayout.setText(titleFont, displayNameToFit, 0, charName.length(), fontColor, 150 * scale, 8, true, null);
        // With wrapping on, a name too wide for 150*scale wraps and its layout grows taller than
        // one line, so the last character is dropped until it fits. An empty name has zero height
        // and skips the loop.
        while (bigNameLabelLayout.height > testCharactersHeight) {
            displayNameToFit = displayNameToFit.substring(0, displayNameToFit.length() - 1);
            bigNameLabelLayout.setText(titleFont, displayNameToFit, 0, displayNameToFit.length(), fontColor, 150 * scale, 8, true, null);
        }
        // Centered (align 1) in a width of (75 + 32)*scale; draw uses its width and height to
        // place the thumbnail name.
        nameLabelLayout.setText(titleFont, charName, 0, charName.length(), Color.GREEN, ((SMALLITEMWIDTH + MARGIN) * scale), 1, false, null);
        // This is used for the carry weight label.
        cwLabelLayout.setText(font, weight, 0, weight.length(), Color.BLACK, SMALLITEMWIDTH * scale, 1, false, null);
        if (getCharacter() != null) {
            // Underscores in the race name become hyphens before title-casing.
            race = Library.toTitleCase(getCharacter().stats.race.toString().replace("_", "-"));
        }
        // Its width lets draw center the race label under the portrait.
        raceLabelLayout.setText(smallFont, race, 0, race.length(), Color.BLACK, 75 * scale, 1, false, null);
    }

    // ---------------------------------------------------------------------

    public CharacterRenderer getCharacter() {
        // Looks up the character on every call and may return null, for example when the id is no
        // longer in the list.
        return characters.getCharacter(charId);
    }

    /**
     * The caller must make sure the character exists. Training activities are matched by
     * substring, so every activity name containing, say, "DEFENSE_SKILL_TRAINING" shares one icon;
     * any other activity uses its own lowercased name as the icon key.
     */
    public void updateActivity() {
        activityTR = null;
        if (getCharacter().stats.getCurrentActivity() != CharacterStats.activities.NONE) {
            if (getCharacter().stats.getCurrentActivity().toString().contains("ABILITY_TRAINING")) {
                activityTR = library.getUITR("ability_icon_small");
            } else if (getCharacter().stats.getCurrentActivity().toString().contains("OFFENSE_SKILL_TRAINING")) {
                activityTR = library.getUITR("hit_icon");
            } else if (getCharacter().stats.getCurrentActivity().toString().contains("DEFENSE_SKILL_TRAINING")) {
                activityTR = library.getUITR("block_ability_icon");
            } else if (getCharacter().stats.getCurrentActivity().toString().contains("ARMORS_SKILL_TRAINING")) {
                activityTR = library.getUITR("armor_icon_small");
            } else if (getCharacter().stats.getCurrentActivity().toString().contains("SUPPORT_SKILL_TRAINING")) {
                activityTR = library.getUITR("support_icon_small");
            } else {
                activityTR = library.getUITR(getCharacter().stats.getCurrentActivity().toString().toLowerCase());
            }
        }
    }

    /**
     * Fills up to three slots in the order curse, disease, injury, each taking the first free
     * slot. A character who is only injured therefore shows the injury icon in statusTR. The three
     * conditions can never need more than the three slots.
     */
    public void updateStatus() {
        statusTR = null;
        statusTR1 = null;
        statusTR2 = null;
        if (getCharacter().stats.isCursed()) {
            statusTR = library.getUITR("curse_icon");
        }

        if (getCharacter().stats.isDiseased()) {
            if (statusTR == null) {
                statusTR = library.getUITR("disease_icon");
            } else if (statusTR1 == null) {
                statusTR1 = library.getUITR("disease_icon");
            }
        }

        if (getCharacter().stats.isInjured()) {
            if (statusTR == null) {
                statusTR = library.getUITR("injury");
            } else if (statusTR1 == null) {
                statusTR1 = library.getUITR("injury");
            } else if (statusTR2 == null) {
                statusTR2 = library.getUITR("injury");
            }
        }
    }

    public float getWidth() {
        // For example, NORMAL at MEDIUM gives 300 * 0.75 = 225.
        return (layout == clLayouts.NORMAL) ? (ITEMWIDTH * scale) : (SMALLITEMWIDTH * scale);
    }

    public float getHeight() {
        return (layout == clLayouts.NORMAL) ? (ITEMHEIGHT * scale) : (SMALLITEMHEIGHT * scale);
    }

    public void setEnabled(Boolean v) {
        enabled = v;
    }

    public void setSelected(Boolean v) {
        selected = v;
    }

    public void setLongPressed(Boolean v) {
        longPressed = v;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public Boolean isSelected() {
        return selected;
    }

    public Boolean isLongPressed() {
        return longPressed;
    }

    public void show() {
        // The chained assignment gives updated the same value as visible, so show sets both true
        // and hide sets both false.
        updated = (visible = true);
    }

    public void hide() {
        updated = (visible = false);
    }

    // ---------------------------------------------------------------------

    public void draw( SpriteBatch sb, float x, float y) {
        // A hidden item or a missing character draws nothing and leaves the batch state untouched.
        if ( !visible) {
            return;
        }

        CharacterRenderer cr = getCharacter();
        if (cr == null ) {
            return;
        }

        this.x = x;
        this.y = y;

        float width = ITEMWIDTH*scale;
        float height = ITEMHEIGHT*scale;
        if( layout==clLayouts.THUMBNAIL) {
            width =SMALLITEMWIDTH * scale;
            height = SMALLITEMHEIGHT * scale;
        }
        // The caller passes the top edge; drawing starts from the bottom edge, so height is
        // subtracted. For example, NORMAL at scale 0.75 lowers y by 82.5.
        y-=height;
        if( panning) {
            // center the portrait-sized thumbnail on the given point
            x-=75*scale*0.5f; y+=80*scale*0.5f;
        }

        // The batch is begun only if needed, but it is ended at the bottom whenever it is drawing,
        // so a batch the caller had begun is also ended here.
        if (!sb.isDrawing()) {
            sb.begin();
        }

        // While panning only the portrait area is drawn.
        if (!panning) {
            if (layout == clLayouts.NORMAL) {
                if (!enabled) {
                    sb.draw(backDisabledTR, x, y, width, height);
                } else if (selected) {
                    sb.draw(backSelectedTR, x, y, width, height);
                } else {
                    sb.draw(backTR, x, y, width, height);
                }
            } else {
                if( showName) {

                    // Positioned from this.y, the top edge the caller passed, and centered over
                    // the portrait using nameLabelLayout's width.
                    titleFont.draw(sb, charName, x+10*scale+(width-nameLabelLayout.width)*0.5f, this.y + MARGIN*scale*0.75f + nameLabelLayout.height, 0, charName.length(), nameLabelLayout.width, 1, false);
                }
                if( showCarryWeight) {
                    TextureRegion icon;
                    // Thresholds: above 1.0 is immobile, 0.9 or more strained, 0.75 or more heavy,
                    // 0.5 or more moderate, anything else ok. A ratio of 0.8 picks weightIcon2.
                    icon = (weightRatio > 1.00f) ? weightIcon4 : (weightRatio >= .90f) ? weightIcon3 : (weightRatio >= .75f) ? weightIcon2 : (weightRatio >= .50f) ? weightIcon1 : weightIcon0;
                    sb.draw( icon, x+10*scale+0.25f*width, y - MARGIN*scale, width*0.5f, height*0.5f);
                    // Drawn below the item's bottom edge, two margins down.
                    font.draw(sb, weight, x+10*scale, y + 17*scale - 2*MARGIN*scale, 0, weight.length(), cwLabelLayout.width, 1, false);
                }
            }
        }


        // The portrait block sits at x+10, y+17 and is 75 by 80 in unscaled units. It is drawn in
        // every layout, including while panning, as a gradient, then the portrait, then the frame.
        if (cr.isPlayerControlled()) {
            sb.draw( gradientGreenTR, x + 10*scale, y + 17*scale, 75*scale, 80*scale);
        } else {
            sb.draw( gradientGrayTR, x + 10*scale, y + 17*scale, 75*scale, 80*scale);
        }

        if (cr.getPortrait() != null) {
            // Draws the portrait's whole texture flipped vertically (the final true argument).
            sb.draw(cr.getPortrait(), x + 10*scale, y + 17*scale, 75*scale, 80*scale, 0, 0, cr.getPortrait().getWidth(), cr.getPortrait().getHeight(), false, true);
        }

        sb.draw( portraitFrameTR, x + 10*scale, y + 17*scale, 75*scale, 80*scale);

        // Colors are set again each frame because the shared fonts may have been recolored
        // elsewhere.
        font.setColor(Color.BLACK);
        bigFont.setColor(fontColor);
        smallFont.setColor(Color.BLACK);

        // The full card details appear only in the NORMAL layout and not while panning.
        if( panning == false && layout == clLayouts.NORMAL) {
            bigFont.draw(sb, displayNameToFit, x + 92*scale, y + 100*scale);

            if (classTR != null) {
                sb.draw(classTR, x + 88*scale, y + 61*scale, 16*scale, 16*scale);
            }

            String level = "Level ";
            // Levels above 99 use "Lvl" so the wider number still fits.
            if (cr.stats.level > 99) {
                level = "Lvl ";
            }
            level = level + cr.stats.level + " " + Library.toTitleCase(cr.stats.classType.toString());

            medFont.draw(sb, level, x + 106*scale, y + 74*scale);

            sb.draw( expBackTR, x + 92*scale, y + 50*scale, 155*scale, 6*scale);
            // The bar width scales with the experience percent; 0.5 at scale 1 gives 77.5, half of
            // the 155-wide background.
            sb.draw( expBarTR, x + 92*scale, y + 50*scale, 155 * cr.stats.getExperiencePercent()*scale, 6*scale);

            sb.draw( staminaShieldTR, x + 88*scale, y + 12*scale, 32*scale, 32*scale);
            font.draw( sb, "" + (int)cr.stats.maxStamina, x + 119*scale, y + 32*scale);

            sb.draw( healthShieldTR, x + 165*scale, y + 12*scale, 32*scale, 32*scale);
            font.draw( sb, "" + (int)cr.stats.maxHealth, x + 196*scale, y + 32*scale);

            // Morale is shown only for characters that are not the main player.
            if( cr.stats.mainPlayer==false) {

                // The whole part of morale picks the icon and the fractional part, in steps of
                // 0.2, picks the gauge frame. For example, 3.45 gives icon 3 and gauge (0.45 /
                // 0.2) = 2. A value of -1 hides both, 0 shows icon 1 with gauge 0, and 8 or more
                // shows icon 7 with gauge 4.
                int iMor = (int) cr.stats.getMorale();
                if( iMor != -1) {
                    int index = (int) (((cr.stats.getMorale() - iMor) / 0.20f));
                    if( iMor == 0) {
                        iMor = 1;
                        index = 0;
                    }
                    if( iMor >= 8) {
                        iMor = 7;
                        index = 4;
                    }
                    sb.draw(moraleIconTR[iMor], x + 230*scale, y + 18*scale, 24*scale, 24*scale);
                    sb.draw(moraleGaugeTR[index], x + 230*scale, y + 11*scale, 24*scale, 9*scale);
                }
            }

            // Single-digit values are moved right by 9*scale so they line up with two-digit
            // numbers. The six stat rows step down 16 units from y+87 to y+7.
            float off = 0;
            if (cr.stats.strength < 10) {
                off = 9*scale;
            }
            font.draw( sb, "" + cr.stats.strength, x + 274*scale+off, y + 102*scale);
            sb.draw( strTR, x + 257*scale, y + 87*scale, 16*scale, 16*scale);
            off = 0;
            if (cr.stats.constitution < 10) {
                off = 9*scale;
            }
            font.draw( sb, "" + cr.stats.constitution, x + 274*scale+off, y + 86*scale);
            sb.draw( conTR, x + 257*scale, y + 71*scale, 16*scale, 16*scale);
            off = 0;
            if (cr.stats.intelligence < 10) {
                off = 9*scale;
            }
            font.draw( sb, "" + cr.stats.intelligence, x + 274*scale+off, y + 70*scale);
            sb.draw( intTR, x + 257*scale, y + 55*scale, 16*scale, 16*scale);
            off = 0;
            if (cr.stats.dexterity < 10) {
                off = 9*scale;
            }
            font.draw( sb, "" + cr.stats.dexterity, x + 274*scale+off, y + 54*scale);
            sb.draw( dexTR, x + 257*scale, y + 39*scale, 16*scale, 16*scale);
            off = 0;
            if (cr.stats.charisma < 10) {
                off = 9*scale;
            }
            font.draw( sb, "" + cr.stats.charisma, x + 274*scale+off, y + 38*scale);
            sb.draw( chrTR, x + 257*scale, y + 23*scale, 16*scale, 16*scale);
            off = 0;
            if (cr.stats.fortitude < 10) {
                off = 9*scale;
            }
            font.draw( sb, "" + cr.stats.fortitude, x + 274*scale+off, y + 22*scale);
            sb.draw( forTR, x + 257*scale, y + 7*scale, 16*scale, 16*scale);

            // Activity icon in the lower left, over the portrait area.
            if( activityTR != null) {
                sb.draw( activityTR, x + 6*scale, y + 6*scale, 32*scale, 32*scale);
            }

            // up to 3 status icons drawn in upper left
            if( statusTR != null) { sb.draw( statusTR, x+2*scale, y + 82*scale, 24*scale, 24*scale); }
            // Status slots sit 30 units apart in a row along the top left.
            if( statusTR1 != null) { sb.draw( statusTR1, x+32*scale, y + 82*scale, 24*scale, 24*scale); }
            if( statusTR2 != null) { sb.draw( statusTR2, x+62*scale, y + 82*scale, 24*scale, 24*scale); }

            // 47.5 is the portrait's center (10 + 75/2), so the race label is centered under the
            // portrait.
            smallFont.draw( sb, race, x + 47.5f*scale - 0.5f*raceLabelLayout.width, y + 14*scale);
        }

        // Ends the batch whenever it is drawing, including a batch the caller began, so callers
        // that draw more afterwards must begin it again.
        if (sb.isDrawing()) {
            sb.end();
        }
    }
}
