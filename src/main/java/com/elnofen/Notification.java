/*
 * Shows a short floating message with an icon over a character in the isometric world; the message
 * fades and rises as its time runs out. The constructor scales the lifetime by the game-speed
 * setting and measures the text once. It also works out a vertical offset from the character's
 * flying, low, status-bar, animation and water state, and picks the icon texture for the given
 * type. draw, given the frame delta, counts the time down, re-reads the character position and
 * projects it to screen space. It then draws the icon and the text with the current alpha.
 * isFinished reports when the lifetime has reached zero.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

public class Notification implements Disposable {
    private static final String TAG = "Notification";

    private CharacterRenderer mCharacter;
    private String mMessage;
    private float mTimeLeft;
    private int mHeight;
    private Boolean mFlipped;
    private Vector2 mPos;
    private Vector2 mOffset;
    private float textWidth;
    private static final float WORLD_TO_SCREEN = 0.01f;
    private iconTypes iconType;
    private TextureRegion icon;
    /**
     * Recomputed on every draw from the remaining time.
     */
    float alpha;
    private Vector2 screenPos;

    /**
     * Types without a case in the constructor's switch, namely NOTHING and EXHAUSTED, get the
     * blank icon.
     */
    public static enum iconTypes {
        NOTHING, STAMINA, HEALTH, HIT, BLOCK, FIRE, ICE, SHOCK, POISON, BLEED, SLOW, WEAK, STUN, BLIND, PANIC, MARKED, SLEEP, CONFUSE, CHARM, MUTE_MAGIK, PARALYZED, EXHAUSTED, IMMOBILE, FROZEN, WATER, DISEASED, CURSED, ELEMENTAL_RESIST, EFFECTS_RESIST, FIRE_RESIST, ICE_RESIST, SHOCK_RESIST, POISON_RESIST, BLEED_RESIST, SLOW_RESIST, WEAK_RESIST, STUN_RESIST, BLIND_RESIST, PANIC_RESIST, SLEEP_RESIST, CONFUSE_RESIST, IMMOBILIZE_RESIST, KNOCKDOWN_RESIST, CHARM_RESIST, PARALYZED_RESIST, MAGIK_RESIST, PSYCHIC_RESIST, HOLY_RESIST, PHYSICAL_RESIST, DISEASE_RESIST, PLUS, MINUS
    }

    public Notification(CharacterRenderer character, String message, iconTypes iconType, float time, BitmapFont font, int height, Boolean flipped) {
        this.iconType = iconType;
        // Collapses a doubled minus, so "--5" is stored as "-5".
        mMessage = message.replace("--", "-");
        mCharacter = character;
        // The lifetime is scaled so that 25 is the reference speed. Example: time 2 at speed 50
        // gives 2 * 25/50 = 1, and at speed 25 it stays 2.
        mTimeLeft = time * (25f / (float) (ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED)));

        mHeight = height;
        mFlipped = flipped;
        // A floor of 1 means a new notification is never finished straight away and still gets its
        // full fade and rise.
        if (mTimeLeft < 1) {
            mTimeLeft = 1;
        }

        mPos = new Vector2(character.getPositionX(), character.getPositionY());
        mOffset = new Vector2(0, 0);
        // The width is measured once from the message as passed in; draw uses it to shift the text
        // left.
        GlyphLayout layout = new GlyphLayout();
        layout.setText(font, message);
        textWidth = layout.width;
        // A winged character that is not low starts from the winged offset; all others start from
        // the standard character offset.
        if (mCharacter.wingedFlying && !mCharacter.animations.isLow()) {
            mOffset.y = -0.3f - CustomIsometricTiledMapRenderer.WINGED_CHARACTER_YOFFSET;
        } else {
            mOffset.y = -0.3f - CustomIsometricTiledMapRenderer.CHARACTER_YOFFSET;
        }

        // Low characters drop a further 1.5 times the standard offset, on top of the base chosen
        // above.
        if (mCharacter.animations.isLow()) {
            mOffset.y -= (CustomIsometricTiledMapRenderer.CHARACTER_YOFFSET * 1.5f);
        }

        // The character's status-bar and animation offsets are also subtracted, so the text
        // follows where those elements are drawn.
        mOffset.y -= mCharacter.statusBarYOffset;
        mOffset.y -= mCharacter.animationYOffset;

        //check for water
        if (mCharacter.inDeepWater) {
            if (mCharacter.stats.waterOnly)
                mOffset.y -= CustomIsometricTiledMapRenderer.WATER_DEEP_YOFFSET_FOR_WATERONLY;
            else
                mOffset.y -= (CustomIsometricTiledMapRenderer.WATER_DEEP_YOFFSET + CustomIsometricTiledMapRenderer.WATER_DEEP_YOFFSET_FOR_WATERONLY);
        } else if (mCharacter.inMediumWater) {
            mOffset.y -= CustomIsometricTiledMapRenderer.WATER_MEDIUM_YOFFSET;
        } else if (mCharacter.inWater) {
            mOffset.y -= CustomIsometricTiledMapRenderer.FULL_WATER_YOFFSET;
        }

        // iconType must not be null, since a Java switch on a null enum throws
        // NullPointerException.
        switch (iconType) {
            case HEALTH:
                icon = ScreenManager.getInstance().getLibrary().getUITR("health_icon");
                break;
            case STAMINA:
                icon = ScreenManager.getInstance().getLibrary().getUITR("stamina_icon");
                break;
            case HIT:
                icon = ScreenManager.getInstance().getLibrary().getUITR("hit_icon");
                break;
            case BLOCK:
                icon = ScreenManager.getInstance().getLibrary().getUITR("block_ability_icon");
                break;
            case FIRE:
                icon = ScreenManager.getInstance().getLibrary().getUITR("fire_icon");
                break;
            case ICE:
                icon = ScreenManager.getInstance().getLibrary().getUITR("ice_icon");
                break;
            case SHOCK:
                icon = ScreenManager.getInstance().getLibrary().getUITR("shock_icon");
                break;
            case POISON:
                icon = ScreenManager.getInstance().getLibrary().getUITR("poison_icon");
                break;
            case DISEASED:
                icon = ScreenManager.getInstance().getLibrary().getUITR("disease_icon");
                break;
            case CURSED:
                icon = ScreenManager.getInstance().getLibrary().getUITR("curse_icon");
                break;
            case BLEED:
                icon = ScreenManager.getInstance().getLibrary().getUITR("bleed_icon");
                break;
            case SLOW:
                icon = ScreenManager.getInstance().getLibrary().getUITR("slow_icon");
                break;
            case WEAK:
                icon = ScreenManager.getInstance().getLibrary().getUITR("weak_icon");
                break;
            case STUN:
                icon = ScreenManager.getInstance().getLibrary().getUITR("stun_icon");
                break;
            case BLIND:
                icon = ScreenManager.getInstance().getLibrary().getUITR("blind_icon");
                break;
            case PANIC:
                icon = ScreenManager.getInstance().getLibrary().getUITR("panic_icon");
                break;
            case MARKED:
                icon = ScreenManager.getInstance().getLibrary().getUITR("marked_icon");
                break;
            case SLEEP:
                icon = ScreenManager.getInstance().getLibrary().getUITR("sleep_icon");
                break;
            case CONFUSE:
                icon = ScreenManager.getInstance().getLibrary().getUITR("confuse_icon");
                break;
            case CHARM:
                icon = ScreenManager.getInstance().getLibrary().getUITR("charm_icon");
                break;
            case MUTE_MAGIK:
                icon = ScreenManager.getInstance().getLibrary().getUITR("no_magik_icon");
                break;
            case PARALYZED:
                icon = ScreenManager.getInstance().getLibrary().getUITR("paralyzed_icon");
                break;
            case IMMOBILE:
                icon = ScreenManager.getInstance().getLibrary().getUITR("immobile_icon");
                break;
            case FROZEN:
                icon = ScreenManager.getInstance().getLibrary().getUITR("frozen_icon");
                break;
            case WATER:
                icon = ScreenManager.getInstance().getLibrary().getUITR("water_icon");
                break;

            case ELEMENTAL_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_elemental_icon");
                break;
            case EFFECTS_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_effects_icon");
                break;

            case FIRE_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_fire_icon");
                break;
            case ICE_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_ice_icon");
                break;
            case SHOCK_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_shock_icon");
                break;
            case POISON_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_poison_icon");
                break;
            case BLEED_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_bleed_icon");
                break;
            case SLOW_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_slow_icon");
                break;
            case WEAK_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_weak_icon");
                break;
            case STUN_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_stun_icon");
                break;
            case BLIND_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_blind_icon");
                break;
            case PANIC_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_panic_icon");
                break;
            case SLEEP_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_sleep_icon");
                break;
            case CONFUSE_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_confuse_icon");
                break;
            case IMMOBILIZE_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_immobile_icon");
                break;
            case KNOCKDOWN_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_knockdown_icon");
                break;
            case CHARM_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_charm_icon");
                break;
            case PARALYZED_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_paralyzed_icon");
                break;
            case MAGIK_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_magik_icon");
                break;
            case PSYCHIC_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_psychic_icon");
                break;
            case HOLY_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_holy_icon");
                break;
            case PHYSICAL_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_physical_icon");
                break;
            case DISEASE_RESIST:
                icon = ScreenManager.getInstance().getLibrary().getUITR("resist_disease_icon");
                break;

            case PLUS:
                icon = ScreenManager.getInstance().getLibrary().getUITR("plus_icon");
                break;
            case MINUS:
                icon = ScreenManager.getInstance().getLibrary().getUITR("minus_icon");
                break;

            default:
                // Also covers NOTHING and EXHAUSTED, so icon always ends up with a texture lookup.
                icon = ScreenManager.getInstance().getLibrary().getUITR("blank_icon");
                break;
        }
    }

    public void draw(Batch batch, BitmapFont font, float delta) {
        // The shared matrix is built once, from the first batch's projection scaled by 0.01 on x
        // and y, and stored on the library for later notifications.
        if (ScreenManager.getInstance().getLibrary().notificationsPM == null) {
            ScreenManager.getInstance().getLibrary().notificationsPM = batch.getProjectionMatrix().cpy();
            ScreenManager.getInstance().getLibrary().notificationsPM.scale(0.01f, 0.01f, 1f);
        }

        // Once the time reaches zero, nothing is drawn; isFinished then reports true.
        if (mTimeLeft > 0) {
            mTimeLeft -= delta;
            // Alpha stays at 1 until 0.5 time remains and then falls linearly, so 0.25 left gives
            // alpha 0.5.
            alpha = MathUtils.clamp(mTimeLeft * 2, 0, 1);
            float offset = mOffset.y;

            float playerSpeed = (float) (ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED));
            // The rise starts when speedFactor time remains and reaches exactly 1 when the time
            // hits zero, at any speed. Speed 25 gives speedFactor 0.5 and a rise of 2 * 0.5 = 1;
            // speed 50 gives 0.25 and 4 * 0.25 = 1.
            float speedFactor = 25f / playerSpeed * 0.5f;
            if (mTimeLeft <= speedFactor) {
                offset += playerSpeed / 25f * 2 * (speedFactor - mTimeLeft);
            }

            //re-get char positions (we are drawing in the Game loop, but these may have gone stale, refresh from the character)
            mPos.x = mCharacter.getPositionX();
            mPos.y = mCharacter.getPositionY();

            screenPos = toScreen(mPos);
            // Lifts the message above the character in proportion to its height; a height of 128
            // adds 1.7.
            screenPos.y += offset + (mHeight * (1f / 128f)) * 1.7f;
            // Shifts the message left by its width over 512 and then right by 0.35. A 256-wide
            // text moves 0.5 - 0.35 = 0.15 to the left.
            screenPos.x -= (textWidth * (1f / 512f)) - 0.13f - 0.22f;
            if (mFlipped) {
                // Flipped characters are drawn shifted, so the message shifts by FLIP_XOFFSET plus
                // 0.63 to stay over them.
                screenPos.x += CustomIsometricTiledMapRenderer.FLIP_XOFFSET + 0.63f;
            }

            // The batch tint carries the fade alpha to the icon.
            batch.setColor(1f, 1f, 1f, alpha);

            if (icon != null) {
                // The icon is a 0.25-unit square at the anchor point, and the text starts 0.25 to
                // its right.
                batch.draw(icon, screenPos.x, screenPos.y, (1f / 4f), (1f / 4f));    //icon sits left of the text
            }

            font.setColor(1f, 1f, 1f, alpha);

            //scale the projection matrix down for drawing the text
            final float scale = 1 / 100f;
            // The font is sized in pixels, so the projection is scaled to 1/100 and positions are
            // multiplied by 100. The glyphs come out at 1/100 of a world unit per pixel while
            // landing at the same world point.
            Matrix4 originalPM = batch.getProjectionMatrix().cpy();
            batch.setProjectionMatrix(originalPM.cpy().scale(scale, scale, 1f));
            font.draw(batch, mMessage, (screenPos.x + (1f / 4f)) * 100f, (screenPos.y + 0.2f) * 100f);
            // Restores the projection from the copy so later draws on this batch are not scaled
            // down.
            batch.setProjectionMatrix(originalPM);

            // Resets the tint so later batch draws are fully opaque.
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }

    public iconTypes getIconType() {
        return iconType;
    }

    public Boolean isFinished() {
        return mTimeLeft <= 0;
    }

    /**
     * Projects map coordinates onto the isometric screen plane; (1, 0) becomes (1.282, -0.64) and
     * (0, 1) becomes (1.282, 0.64).
     */
    private Vector2 toScreen(final Vector2 posToConvert) {
        Vector2 resultXY = new Vector2();
        resultXY.x = (posToConvert.x + posToConvert.y) * 1.282f;
        resultXY.y = (posToConvert.y - posToConvert.x) * 0.64f;
        return resultXY;
    }

    @Override
    public void dispose() {

    }
}
