/*
 * Holds one clickable tile in an activity picker: its activity, price, class limit, availability
 * and an optional assigned character, and draws it with a SpriteBatch. A constructor or init sets
 * it up: init picks fonts by scale, picks textures by activity and training type, and applies
 * matching events that can block the activity or change its price. A screen calls draw each frame,
 * which also records the tile's position so isOverBox can hit-test later input. getCost and
 * getDescription turn the stored state into a price for a given level and a one-line hint that
 * ends with a full stop.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class ActivityListItem {
    private static final String TAG = "ActivityListItem";

    /**
     * Base tile size in unscaled units; getWidth, getHeight and draw multiply it by scale, so a
     * scale of 1.5 gives a 165 by 165 tile.
     */
    public static int ITEMHEIGHT = 110;
    public static int ITEMWIDTH = 110;

    GlyphLayout classLimitLayout, describeLayout, naLayout, naLayout1, costLayout;
    BitmapFont naFont, smallFont, bigFont, tinyFont;
    private float x, y;
    /**
     * Either this or selected set makes draw put the highlight texture behind the tile, 20 scaled
     * units larger on every side.
     */
    public Boolean hoverOver;
    public Boolean selected;
    public Boolean requiresConfirm;
    /**
     * Set by init for the feed, cure, recruit, dismiss, facelift, remove-curse and reassign
     * activities; it picks the instant background and adds " (instant)" to the description.
     */
    public Boolean instant;
    public Boolean isRoom;
    public int perLevelBaseCost;

    public enum trainingTypes {
        NONE,
        ABILITY,
        OFFENSE_SKILL,
        DEFENSE_SKILL,
        ARMORS_SKILL,
        SUPPORT_SKILL
    }

    public trainingTypes trainingType;
    Library library;
    private CharacterRenderer character;
    /**
     * The activity this tile stands for; its enum name is also used as the icon texture name and
     * to decide isRoom.
     */
    CharacterStats.activities activity;
    public CharacterStats.classTypes classTypeLimit;
    TextureRegion backTR, activityIconTR, selectedTR, gradientGreenTR, frameTR, coinsTR, mushroomTR, unknownTR;
    /**
     * descrip is the short multi-line caption drawn on the tile, while description is the phrase
     * that getDescription completes into a full sentence.
     */
    private String descrip, description, requiresMessage, overrideSound;
    // disabled items are drawn greyed out
    private Boolean enabled = true;
    private Boolean visible = true;
    public String internalID;
    /**
     * Once true, draw adds a red NOT AVAILABLE label plus any requiresMessage, and getDescription
     * returns a fixed unavailable sentence.
     */
    public Boolean notAvailable;
    /**
     * When true, getCost scales cost by level and draw shows the price as "<cost>xLv", with
     * perLevelBaseCost on a line above it when that is positive.
     */
    public Boolean perLevelCost;

    /**
     * Price after any event modifier; draw shows its absolute value, or FREE when it is zero.
     */
    private int cost;
    /**
     * Size multiplier kept exactly as passed to init; the desktop reduction in init changes only
     * which fonts are chosen, not this field.
     */
    float scale;

    final Color fullColor = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    final Color halfColor = new Color(1.0f, 1.0f, 1.0f, 0.85f);
    /**
     * Tint for disabled tiles: half brightness with the same 0.85 alpha as halfColor.
     */
    final Color dimColor = new Color(0.5f, 0.5f, 0.5f, 0.85f);

    /**
     * Sets only neutral defaults and never calls init, so library, activity, fonts and textures
     * stay null until init runs; playSound, draw and getCost rely on them.
     */
    public ActivityListItem() {
        hoverOver = false;
        selected = false;
        requiresConfirm = false;
        instant = false;
        isRoom = false;
        perLevelBaseCost = 0;

        character = null;
        classTypeLimit = CharacterStats.classTypes.NONE;
        descrip = "";
        description = "";
        requiresMessage = "";
        overrideSound = "";

        internalID = "";
        notAvailable = false;

        classLimitLayout = new GlyphLayout();
        describeLayout = new GlyphLayout();
        naLayout = new GlyphLayout();
        naLayout1 = new GlyphLayout();
        costLayout = new GlyphLayout();
    }

    /**
     * Sets the same defaults as the no-argument constructor, then lets init overwrite them; the
     * empty override sound makes playSound use its default sound.
     */
    public ActivityListItem(Library library, CharacterStats.activities activity, float scale, int c, Boolean requiresConfirm,
                            CharacterStats.classTypes classTypeLimit, Boolean perLevelCost, int perLevelBaseCost,
                            trainingTypes trainingType, String description, Array<Event> events, Boolean notAvailable) {
        hoverOver = false;
        selected = false;
        this.requiresConfirm = false;
        instant = false;
        isRoom = false;
        this.perLevelBaseCost = 0;

        character = null;
        this.classTypeLimit = CharacterStats.classTypes.NONE;
        descrip = "";
        this.description = "";
        requiresMessage = "";
        this.overrideSound = "";

        internalID = "";
        this.notAvailable = false;

        classLimitLayout = new GlyphLayout();
        describeLayout = new GlyphLayout();
        naLayout = new GlyphLayout();
        naLayout1 = new GlyphLayout();
        costLayout = new GlyphLayout();

        init (library, activity, scale, c, requiresConfirm, classTypeLimit, perLevelCost, perLevelBaseCost, trainingType, description,
                events, notAvailable, "");
    }

    /**
     * Same as the previous constructor but forwards a custom sound name, which playSound plays in
     * place of the default.
     */
    public ActivityListItem(Library library, CharacterStats.activities activity, float scale, int c, Boolean requiresConfirm,
                            CharacterStats.classTypes classTypeLimit, Boolean perLevelCost, int perLevelBaseCost,
                            trainingTypes trainingType, String description, Array<Event> events, Boolean notAvailable,
                            String overrideSound) {
        hoverOver = false;
        selected = false;
        this.requiresConfirm = false;
        instant = false;
        isRoom = false;
        this.perLevelBaseCost = 0;

        character = null;
        this.classTypeLimit = CharacterStats.classTypes.NONE;
        descrip = "";
        this.description = "";
        requiresMessage = "";
        this.overrideSound = "";

        internalID = "";
        this.notAvailable = false;

        classLimitLayout = new GlyphLayout();
        describeLayout = new GlyphLayout();
        naLayout = new GlyphLayout();
        naLayout1 = new GlyphLayout();
        costLayout = new GlyphLayout();

        init (library, activity, scale, c, requiresConfirm, classTypeLimit, perLevelCost, perLevelBaseCost,
                trainingType, description, events, notAvailable, overrideSound);
    }

    /**
     * Stores the arguments first, so every later step and event can refer to this.cost and
     * this.perLevelBaseCost; it can be called again to reuse the tile for another activity.
     */
    public void init(Library library, CharacterStats.activities activity, float scale, int c, Boolean requiresConfirm,
                     CharacterStats.classTypes classTypeLimit, Boolean perLevelCost, int perLevelBaseCost,
                     trainingTypes trainingType, String description, Array<Event> events, Boolean notAvailable,
                     String overrideSound) {
        this.library = library;
        this.activity = activity;
        this.scale = scale;
        this.cost = c;
        this.description = description;

        this.requiresConfirm = requiresConfirm;
        this.classTypeLimit = classTypeLimit;
        this.perLevelCost = perLevelCost;
        this.perLevelBaseCost = perLevelBaseCost;
        this.trainingType = trainingType;

        this.overrideSound = overrideSound;

        // Any activity whose enum name contains "_ROOM" is flagged as a room.
        if (activity.toString().contains("_ROOM"))
            isRoom = true;

        // Only the local copy of scale is reduced here, after this.scale was stored. For example,
        // 1.2 on desktop becomes 0.9 and selects the second font bracket, while the tile is still
        // drawn at 1.2.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP)
            scale *= 1 * .75f;
        else
            scale *= 1;

        // Picks four font sizes per scale bracket, each bracket open at the top: below 0.75, 1,
        // 1.25, 1.5, 1.75 and 2, with anything from 2 up using the largest set.
        if (scale < .75f) {
            naFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_12.fnt");
            smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_16.fnt");
            tinyFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_8.fnt");
            bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_20.fnt");
        } else if (scale < 1f) {
            naFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_16.fnt");
            smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_18.fnt");
            tinyFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_12.fnt");
            bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_24.fnt");
        } else if (scale < 1.25f) {
            naFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_18.fnt");
            smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_20.fnt");
            tinyFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_16.fnt");
            bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_28.fnt");
        } else if (scale < 1.50f) {
            naFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_20.fnt");
            smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_24.fnt");
            tinyFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_18.fnt");
            bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_32.fnt");
        } else if (scale < 1.75f) {
            naFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_22.fnt");
            smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_32.fnt");
            tinyFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_22.fnt");
            bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_36.fnt");
        } else if (scale < 2.0f) {
            naFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_24.fnt");
            smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_36.fnt");
            tinyFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_22.fnt");
            bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_48.fnt");
        } else {
            naFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_36.fnt");
            smallFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_48.fnt");
            tinyFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_medium_24.fnt");
            bigFont = ScreenManager.getInstance().getLibrary().getAssetManagerFont("data/fonts/mvboli_bold_shadow_64.fnt");
        }

        // Default colours; draw sets gold, red or other colours again before each text it draws.
        smallFont.setColor(Color.BLACK);
        bigFont.setColor(Color.GOLD);

        // Instant activities get a different background texture; every other activity uses the
        // standard one and keeps instant false.
        switch (activity) {
            case FEED_FINE:
            case FEED_NORMAL:
                backTR = library.getUITR("activity_back_instant");
                instant = true;
                break;
            case CURE:
            case RECRUIT:
            case DISMISS:
            case FACELIFT:
            case REMOVE_CURSE:
                backTR = library.getUITR("activity_back_instant");
                instant = true;
                break;
            case REASSIGN:
                backTR = library.getUITR("activity_back_instant");
                instant = true;
                break;
            default:
                backTR = library.getUITR("activity_back");
        }

        // May be replaced by the training-type switch below when a training type other than NONE
        // is given.
        if (activity == CharacterStats.activities.RENAME_CHARACTER)
            descrip = "Change\nName";

        selectedTR = library.getUITR("activity_selected");
        frameTR = library.getUITR("activity_frame");
        gradientGreenTR = library.getUITR("gradient_green");

        coinsTR = library.getUITR("coins");
        mushroomTR = library.getUITR("mushrooms");
        unknownTR = library.getUITR("unknown1");

        // With activity NONE no icon is loaded and activityIconTR stays null, which is why draw
        // checks it before use.
        if (activity != CharacterStats.activities.NONE) {
            switch (trainingType) {
                case OFFENSE_SKILL:
                    activityIconTR = library.getUITR("hit_icon");
                    descrip = "+1\nOffense\nSkill";
                    break;
                case DEFENSE_SKILL:
                    activityIconTR = library.getUITR("block_ability_icon");
                    descrip = "+1\nDefense\nSkill";
                    break;
                case ARMORS_SKILL:
                    activityIconTR = library.getUITR("armor_icon_small");
                    descrip = "+1\nArmor\nSkill";
                    break;
                case SUPPORT_SKILL:
                    activityIconTR = library.getUITR("support_icon_small");
                    descrip = "+1\nSupport\nSkill";
                    break;
                case ABILITY:
                    activityIconTR = library.getUITR("ability_icon_small");
                    descrip = "+1\nAbility";
                    break;
                // Without a training type the icon texture is named after the lowercased activity
                // name, except QUESTS, which uses "jobs".
                default:
                    if (activity == CharacterStats.activities.QUESTS)
                        activityIconTR = library.getUITR("jobs");
                    else
                        activityIconTR = library.getUITR(activity.toString().toLowerCase());
                    break;
            }
        }

        // Each event for this activity can block it and can scale the price by (1 +
        // priceModifier): cost 100 with modifier 0.5 becomes 150. Each change starts from the
        // original c, so with several modifying events the last one wins rather than compounding.
        for (Event e : events) {
            if (e.activity == activity) {
                if (e.prevents) {
                    Log.i(TAG, activity.toString() + " is not available");
                    this.notAvailable = true;
                }

                if (e.priceModifier != 0) {
                    Log.i(TAG, activity.toString() + " has price modified by " + e.priceModifier);
                    this.cost = (int) (c * (1 + e.priceModifier));
                    this.perLevelBaseCost = (int) (perLevelBaseCost * (1 + e.priceModifier));
                }
            }
        }

        // Refers to the parameter; the caller's flag can only turn availability off, never clear a
        // block set by an event.
        if (notAvailable)
            this.notAvailable = true;
    }

    /**
     * An empty overrideSound means none was given, so the default switch16 sound plays.
     */
    public void playSound() {
        if (overrideSound.equals(""))
            library.playSound("switch16");
        else
            library.playSound(overrideSound);
    }

    /**
     * Shown in red under NOT AVAILABLE, and only while notAvailable is true.
     */
    public void setRequiresMessage(String msg) {
        requiresMessage = msg;
    }

    /**
     * A non-null character makes draw show the portrait on a green gradient instead of the price
     * and caption, at full brightness.
     */
    public void setCharacter(CharacterRenderer ch) {
        character = ch;
    }

    public CharacterRenderer getCharacter() {
        return character;
    }

    /**
     * Position from the most recent draw call; 0 before the first draw.
     */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return ITEMWIDTH * scale;
    }

    public float getHeight() {
        return ITEMHEIGHT * scale;
    }

    public CharacterStats.activities getActivity() {
        return activity;
    }

    public void setEnabled(Boolean b) {
        enabled = b;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    /**
     * Inclusive on all four edges and based on the position from the last draw, so a tile that was
     * never drawn is tested at the origin.
     */
    public Boolean isOverBox(float x, float y) {
        if (     y >= this.getY() && y <= this.getY() + this.getHeight()
                && x <= this.getX() + this.getWidth() && x >= this.getX())
            return true;
        else
            return false;
    }

    /**
     * With a per-level cost the price grows linearly: cost 10, base 5, level 3 gives 35. Otherwise
     * level is ignored.
     */
    public int getCost(int level) {
        if (perLevelCost)
            return cost * level + perLevelBaseCost;
        else
            return cost;
    }

    /**
     * Builds the hint shown for the tile, always ending with a full stop; unavailable and room
     * tiles get fixed sentences.
     */
    public String getDescription() {
        String journalEntry;

        String s = "", article = "";

        if (notAvailable)
            journalEntry = "This is currently not available.";
        else {
            if (activity == CharacterStats.activities.HOUSE_ROOM || activity == CharacterStats.activities.HOUSE1_ROOM
                    || activity == CharacterStats.activities.TAVERN_ROOM || activity == CharacterStats.activities.INN_ROOM)
                journalEntry = "Drag a party member onto a bed to house them there";
            else {
                // With a description the sentence reads, for example, "Drag a person here to rest
                // (instant)." for an instant activity with no class limit; a class limit replaces
                // "person" with the lowercased class name.
                if (!description.equals("")) {
                    if (classTypeLimit != CharacterStats.classTypes.NONE)
                        s = classTypeLimit.toString().toLowerCase();
                    else
                        s = "person";

                    if (s.startsWith("A"))
                        article = "Drag an";
                    else
                        article = "Drag a";

                    // Quests name the main player instead of a class, so the sentence becomes
                    // "Drag <name> here to ...".
                    if (activity == CharacterStats.activities.QUESTS) {
                        s = ScreenManager.getInstance().getCharacterList().getMainPlayer().stats.getCharacterName();
                        article = "Drag";
                    }

                    journalEntry = article + " " + s +  " here to " + description;
                } else
                    journalEntry = "Drag a person onto the activity to participate";
            }

            if (instant)
                journalEntry += " (instant)";

            journalEntry += ".";
        }

        return journalEntry;
    }


    /**
     * Draws the whole tile at (x, y) and stores that position for isOverBox. The batch is begun if
     * needed and always ended at the end, so a caller that had begun it must begin it again before
     * drawing anything else.
     */
    public void draw(SpriteBatch batch, float x, float y) {
        String costString, costString1;
        float smallPad, smallOff, offset = 0, yPos;
        int height, width;

        if (!visible)
            return;

        costString = "" + Math.abs(cost);
        float xx;

        x *= 1;
        y *= 1;

        // smallOff is the width of the price icon and smallPad the gap around it; at scale 1 they
        // are 30 and 6.
        smallOff = scale * 30;
        smallPad = scale * 6;
        height = (int) (ITEMHEIGHT * scale);
        width = (int) (ITEMWIDTH * scale);

        if (cost == 0)
            costString = "FREE";

        this.x = x;
        this.y = y;

        if (!batch.isDrawing())
            batch.begin();

        if (hoverOver || selected)
            batch.draw(selectedTR, x - 20 * scale, y - 20 * scale,  width + 40 * scale, height + 40 * scale);

        // The tint set here applies to every texture drawn below, including the frame, until it is
        // reset to full at the end.
        if (!enabled)
            batch.setColor(dimColor);
        else if (character != null)
            batch.setColor(fullColor);
        else
            batch.setColor(halfColor);

        if (character != null) {
            batch.draw(gradientGreenTR, x, y, width, height);

            // Drawn with a vertical flip, the last argument, so the portrait texture appears
            // upright.
            if (character.getPortrait() != null)
                    batch.draw(character.getPortrait(), x, y, width, height, 0, 0, character.getPortrait().getWidth(),
                            character.getPortrait().getHeight(), false, true);

            if (activityIconTR != null)
                batch.draw(activityIconTR, x + 6 * scale, y + 6 * scale, 32 * scale, 32 * scale);
        } else {
            batch.draw(backTR, x, y, width, height);

            // Centred horizontally at its native region size times scale, 36 scaled units above
            // the tile's bottom edge.
            if (activityIconTR != null)
                batch.draw(activityIconTR, x + (width - activityIconTR.getRegionWidth() * scale) * .5f, y + 36 * scale, activityIconTR.getRegionWidth() * scale, activityIconTR.getRegionHeight() * scale);

            // Per-level prices become two lines when there is a base cost: base 5 and cost 20 give
            // "   5\n+20xLv". The leading spaces push small bases right, three for under 10, two
            // for under 100, one for under 1000, and offset lifts the text by half a cap height to
            // fit both lines.
            if (perLevelCost && cost > 0) {
                costString1 = "";
                offset = 0;

                if (perLevelBaseCost > 0) {
                    offset = naFont.getCapHeight() * .5f;
                    costString1 = "";

                    if (perLevelBaseCost < 10)
                        costString1 += " ";
                    if (perLevelBaseCost < 100)
                        costString1 += " ";
                    if (perLevelBaseCost < 1000)
                        costString1 += " ";

                    costString1 += perLevelBaseCost + "\n" + "+";
                }

                costString = costString1 + cost + "xLv";
                smallPad = scale * 3;
            }

            // Measures the price text with the same font that draws it below, so the centring uses
            // the real width.
            if (perLevelBaseCost > 0)
                costLayout.setText(naFont, costString, 0, costString.length(), Color.BLACK, width * .9f, Align.left, false, null);
            else
                costLayout.setText(smallFont, costString, 0, costString.length(), Color.BLACK, width * .9f, Align.left, false, null);

            // Centres the icon, gap and text as one group: width 110, icon 30, pad 6 and text 20
            // give xx = 27.
            xx = (width - (smallOff + smallPad + costLayout.width)) * .5f;

            // Quests show no price; facelift uses the mushroom icon, remove curse the unknown icon
            // nudged right by half the pad, and everything else coins.
            if (activity != CharacterStats.activities.QUESTS) {
                if (activity == CharacterStats.activities.FACELIFT) {
                    batch.draw(mushroomTR, x + xx, y + smallPad, smallOff, 30 * scale);
                } else if (activity == CharacterStats.activities.REMOVE_CURSE) {
                    batch.draw(unknownTR, x + xx + smallPad * .5f, y + smallPad, smallOff, 30 * scale);
                } else {
                    batch.draw(coinsTR, x + xx, y + smallPad, smallOff, 30 * scale);
                }

                if (perLevelBaseCost > 0) {
                    naFont.setColor(Color.GOLD);
                    naFont.draw(batch, costString, x + xx + smallPad + smallOff, y + offset + 36 * scale - (30 * scale - naFont.getCapHeight()) * .5f + 1);
                } else if (cost >= 0) {
                    smallFont.setColor(Color.GOLD);
                    smallFont.draw(batch, costString, x + xx + smallPad + smallOff, y + offset + 36 * scale - (30 * scale - smallFont.getCapHeight()) * .5f + 1);
                }
            }

            // Class name is centred in the top tenth of the tile; the caption moves down to 70%
            // height to make room for it.
            if (classTypeLimit != CharacterStats.classTypes.NONE) {
                classLimitLayout.setText(naFont, classTypeLimit.toString(), 0, classTypeLimit.toString().length(), Color.BLACK, width, Align.center, false, null);
                naFont.setColor(Color.GOLD);
                naFont.draw(batch, classTypeLimit.toString(), x, y + height * .9f, 0,
                        classTypeLimit.toString().length(), width, Align.center, false);
            }

            if (!descrip.equals("")) {
                if (classTypeLimit == CharacterStats.classTypes.NONE)
                    yPos = y + height * .9f;
                else
                    yPos = y + height * .7f;

                // Wrapped to the tile width and centred, so the "\n" breaks in descrip give the
                // stacked caption lines.
                describeLayout.setText(smallFont, descrip, 0, descrip.length(), Color.BLACK, width, Align.center, true, null);
                smallFont.setColor(Color.GOLD);
                smallFont.draw(batch, descrip, x, yPos, 0, descrip.length(), width, Align.center, true);
            }

            // NOT and AVAILABLE are drawn on two separate rows near mid-height in red.
            if (notAvailable) {
                naFont.setColor(Color.RED);
                naFont.draw(batch, "NOT", x, y + height * .7f + naLayout.height, 0, 3, width, Align.center, false);
                naFont.draw(batch, "AVAILABLE", x, y + height * .55f, 0, 9, width, Align.center, false);

                if (!requiresMessage.equals("")) {
                    describeLayout.setText(tinyFont, requiresMessage, 0, requiresMessage.length(), Color.RED, width, Align.center, true, null);
                    tinyFont.setColor(Color.RED);
                    // Wraps to the tile width minus a pad on each side, starting at 40% of the
                    // tile height.
                    tinyFont.draw(batch, requiresMessage, x, y + height * .4f, 0, requiresMessage.length(), width - smallPad * 2, Align.center, true);
                }
            }
        }

        // The frame goes on last so it sits over everything else; the tint is then reset so later
        // drawing with this batch is not dimmed.
        batch.draw(frameTR, x, y, width, height);
        batch.setColor(fullColor);

        if (batch.isDrawing())
            batch.end();
    }
}
