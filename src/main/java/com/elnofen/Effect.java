/*
 * Holds a visual effect in two roles: a library entry that collects frame image names per frame
 * set, and a playing copy that links back to that entry and animates on the grid. A playing copy
 * gets the entry's look through copyEffect, its timing through setFrameDuration, and its end type,
 * position, direction, frame set and counters from one start method. Each call of
 * decrementCountdown runs down the delay, then steps frames, duration, movement or growth until
 * isDone is set, while image lookups read the entry's maps at activeFrame. write and read save and
 * restore a playing copy in one set field order, relinking abilities, characters and the entry.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.elnofen.CharacterRenderer.tapSelectionModes;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Kryo calls write and read to save and load a playing effect; dispose releases only a texture
 * handed in through setOverrideTX.
 */
public class Effect implements KryoSerializable, Disposable {

    private static final String TAG = "Effect";

    // these are used by the effect library object itself to manage textures
    // and generally convey basic characteristics
    public String name;
    public String path;

    public String id;
    public int width;
    public int height;
    public Boolean hasOverlays=false;
    /**
     * Chooses how moveToNextFrame steps activeFrame; every start method overwrites it with the
     * library entry's value, or LOOPING when there is no entry.
     */
    public cycleTypes cycleType;

    /**
     * STATIC keeps one random frame, STATIC_PULSE walks a ten-step counter that only drives
     * opacity, RANDOM jumps to any frame, PING_PONG bounces between the ends, ONCE_THRU plays
     * through once, and the two FADE types loop frames while opacity moves toward opacityLimit.
     */
    public enum cycleTypes {
        LOOPING,
        STATIC,
        STATIC_PULSE,
        RANDOM,
        PING_PONG,
        ONCE_THRU,
        FADEIN,
        FADEOUT
    }

    /**
     * Decides what ends the effect: TIMED and LINE run down durationCounter, DESTINATION ends on
     * arrival, EXPANDING when size reaches sizeTarget, and STATIC, MOVING and LINE when
     * decrementRoundCounter uses up runLength.
     */
    public enum endTypes {
        DESTINATION,
        TIMED,
        STATIC,
        MOVING,
        EXPANDING,
        LINE
    }

    public Boolean directionalFlip = false;

    public float yOffset = 0;
    public float xOffset = 0;
    public float destYOffset = 0;
    public float destXOffset = 0;
    /**
     * When true, startTimedAnimation leaves flipX false instead of mirroring frames toward the
     * shot direction.
     */
    public Boolean doBodyFlips = false;
    public Boolean flip = false;
    public Boolean allowRotated = false;
    public Boolean onGround = false;
    public Boolean sizeScale = false;
    public Boolean bodyOrient = false;
    public Boolean behindCharacters = false;
    public Boolean didLighting=false;
    public Boolean waterSurface = false;
    public String limitGround = "";
    /**
     * opacity is the current alpha; opacityChange is the step moveToNextFrame applies, times delta
     * for the fade types and per step index for STATIC_PULSE, and the two limits bound it.
     */
    public float opacity = 1f;
    public float opacityChange = 0f;
    public float opacityLimit = 1f;
    public float opacityLowerLimit = 0f;

    /**
     * Multiplied into each start method's speedModifier to give relativeMovementSpeed or
     * movementSpeed; copyEffect carries it over from the library entry.
     */
    public float speed = 1f;
    /**
     * Base frame time from setFrameDuration; start methods multiply it by 8 for delays and
     * durations, so while it is still 0 those counters come out 0 and a timed effect ends on its
     * first counted tick.
     */
    private float FRAME_DURATION;
    /**
     * FRAME_SPEED is the time between frame changes before relativeFrameTime scales it into
     * animationCounterReset; MOVEMENT_SPEED is grid units per unit of delta before the speed
     * factors.
     */
    private float FRAME_SPEED = 0.08f;
    private float MOVEMENT_SPEED = 0.02f;

    /**
     * Frame image names keyed by frame number as a string, from "1" up to the count in the
     * matching numFrames field; the add methods fill them on a library entry, and playing copies
     * read the entry's maps through libraryEffect.
     */
    private HashMap <String,String> texturesMapById = new HashMap<String, String>();
    private HashMap <String,String> texturesMapByIdRotated = new HashMap<String, String>();
    private HashMap <String,String> texturesMapByIdRotatedNS = new HashMap<String, String>();
    private HashMap <String,String> texturesOverlayMapById = new HashMap<String, String>();
    private HashMap <String,String> texturesWaterMapById = new HashMap<String,String>();

    /**
     * Each add method raises its count first and uses the new value as the key, so a count equals
     * its highest key.
     */
    public int numFramesNormal;
    public int numFramesWater;
    public int numFramesRotated;
    public int numFramesRotatedNS;
    /**
     * Frame count of the set the start method chose, or 10 for STATIC_PULSE; moveToNextFrame keeps
     * activeFrame within it.
     */
    private int numFrames = 0;

    /**
     * animationCounter runs down by delta and the frame advances when it reaches 0, after which it
     * is refilled from animationCounterReset.
     */
    private float animationCounter = 0;
    private float animationCounterReset = 0;
    /**
     * While delayCounter is above 0 the image getters return null and decrementCountdown does
     * nothing but count it down.
     */
    private float delayCounter = 0;
    public float postDelay = 0;
    /**
     * Remaining life of TIMED and LINE effects, counted down in decrementCountdown.
     */
    private float durationCounter = 0;

    // delay before starting, scaled to how long it takes to do the pre-effect frame, may be adjusted for ending fx animation speed
    public float relativeDelay=0f;

    public endTypes endType = endTypes.TIMED;
    public Boolean isDone = false;
    public Boolean drewItOnce = false;
    public Boolean readyForRemoval=false;

    /**
     * All grid positions start at -1 until a start method sets them; gridX and gridY move each
     * tick for destination effects, while startX and startY keep the launch square.
     */
    public float gridX=-1f;
    public float gridY=-1f;
    public float startX=-1f;
    public float startY=-1f;
    public float gridXOffset = 0f;
    public float gridYOffset = 0f;
    public float destinationX=-1f;
    public float destinationY=-1f;
    public float relativeMovementSpeed=1.0f;
    /**
     * size is the draw scale and sizeTarget the scale at which an expanding effect stops; the
     * other start methods set sizeTarget to 1.
     */
    public float size =1.0f;
    public float sizeTarget=1.0f;
    /**
     * Start methods add the ability's lighting on every run, so it builds on the amount copied
     * from the library entry.
     */
    public float lighting=0f;

    // distance moved per unit of time toward the destination
    public float movementSpeed=1.0f;

    // unit direction towards the destination
    public float directionX=0f;
    /**
     * Together with directionX a unit vector set by setFlips; both 0 means a destination effect is
     * not moving, and decrementCountdown then stops it.
     */
    public float directionY=0f;

    private Boolean flipX=false;
    private Boolean flipY=false;
    public Boolean forceDirectionalFlip=false;
    public Boolean directionalFlipValue=false;
    public Boolean offsetFlip=false;
    public Boolean arcing=false;
    public float arcIncrement=0f;
    public float arcCounter=0f;
    public float arcHeight=0f;

    // fx frames run from 1 to numFrames
    private int activeFrame=0;
    /**
     * +1 or -1 step for STATIC_PULSE and PING_PONG; the STATIC_PULSE branch of
     * startStaticAnimation starts it at 1 and moveToNextFrame turns it at the ends.
     */
    private int activeFrameDirection = 0;

    private String triggerEffectAtDestination="";
    private String triggerEffectAfterDuration="";
    public Boolean triggerHitAtDestination=false;

    // true if we need to pause the round until the fx finishes
    public Boolean pauseActionUntilFinished=false;

    // scales the frame time and the duration of the effect
    public float relativeFrameTime=1f;

    // name of the effect to play when this one ends
    public String endingEffectName = "";

    public Boolean usesRotated = false;
    public Boolean usesRotatedNS = false;

    // number of rounds static, moving and line fxs stay around (-1 = forever)
    public int runLength = 0;
    public Ability ability = null;

    public Boolean affectAllies=false;
    public Boolean affectEnemies=false;
    /**
     * Computed by startStaticAnimation from the ability's shield points; elsewhere in this class
     * it is only saved and restored.
     */
    public float damageMitigation=0f;
    public Boolean doOptionalEffects=false;

    /**
     * Read by startExpandingAnimation to derive sizeTarget; the other start methods store it and
     * write saves it.
     */
    public int aoe=-1;
    public Boolean revealedTrap=false;

    /**
     * Once set, this effect owns the texture: dispose releases it, and getOverrideTR hands back a
     * region over it.
     */
    private Texture overrideTX = null;
    private TextureRegion overrideTR = null;
    Boolean hasOverrideTX = false;

    /**
     * Characters linked to a playing effect; write stores their ids and read looks them up in the
     * character list, leaving a link as it was when the saved id is empty.
     */
    public tapSelectionModes endingEffectMode = tapSelectionModes.NOTHING;
    public CharacterRenderer endingEffectCharacter = null;
    public CharacterRenderer movesWithCharacter = null;
    public CharacterRenderer target = null;
    public String defenderAnimation = "";
    public String defenderSound = "";

    /**
     * The library entry this copy was made from; both image getters read frames from it and return
     * null while it is null.
     */
    private Effect libraryEffect=null;

    public Effect() {}

    @Override
    public void dispose() {
        if(overrideTX!=null) { overrideTX.dispose(); }
    }

    /**
     * Copies this effect's look and timing into e and points e back at this one, so calling it on
     * a library entry prepares a fresh playing copy. Counters, grid position, character links and
     * texture maps keep e's own values, since e reads its frames through libraryEffect.
     */
    public void copyEffect(Effect e) {
        e.name = this.name;
        e.path = this.path;
        e.id = this.id;

        e.flip = this.flip;
        e.cycleType = this.cycleType;

        e.width = this.width;
        e.height = this.height;
        e.sizeScale = this.sizeScale;
        e.allowRotated = this.allowRotated;

        e.numFramesNormal = this.numFramesNormal;
        // An entry with no frames still yields a copy with one frame, which the random frame picks
        // in the start methods need, as MathUtils.random(-1) would throw.
        if(this.numFramesNormal==0) { e.numFramesNormal = 1; }
        // Water frames are looked up at the same activeFrame as normal ones, so the water count is
        // set to the normal frame count.
        e.numFramesWater = e.numFramesNormal;
        e.numFramesRotated = this.numFramesRotated;
        e.numFramesRotatedNS = this.numFramesRotatedNS;

        e.directionalFlip = this.directionalFlip;
        e.libraryEffect = this;

        e.yOffset = this.yOffset;
        e.xOffset = this.xOffset;
        e.gridXOffset = this.gridXOffset;
        e.gridYOffset = this.gridYOffset;
        e.destYOffset = this.destYOffset;
        e.destXOffset = this.destXOffset;
        e.doBodyFlips = this.doBodyFlips;
        e.onGround = this.onGround;
        // Timing constants come across too, so a copy made from an entry that already had
        // setFrameDuration called carries the same timing.
        e.FRAME_DURATION = this.FRAME_DURATION;
        e.MOVEMENT_SPEED = this.MOVEMENT_SPEED;
        e.FRAME_SPEED = this.FRAME_SPEED;
        e.behindCharacters = this.behindCharacters;
        e.waterSurface = this.waterSurface;
        e.limitGround = this.limitGround;
        e.hasOverlays = this.hasOverlays;
        // A new copy has not been drawn yet, so decrementCountdown holds back frames, movement and
        // growth on its first full tick.
        e.drewItOnce = false;
        e.bodyOrient = this.bodyOrient;
        e.arcing = this.arcing;
        e.opacity = this.opacity;
        e.opacityChange = this.opacityChange;
        e.opacityLowerLimit = this.opacityLowerLimit;
        e.lighting = this.lighting;
        e.speed = this.speed;
    }

    /**
     * Gives this playing effect the look of the library entry with the given name while keeping
     * its grid position, links and counters, and returns that entry; when no entry has the name it
     * returns null and changes nothing. activeFrame and numFrames stay as they were, so drawing
     * continues at the same frame index in the new entry's maps.
     */
    public Effect transformEffect(String name) {
        Effect e = ScreenManager.getInstance().getLibrary().getEffectFromLibrary(name);
        if(e==null) { return null; }

        // keep the library effect's name and id
        String useName = e.name;
        String useId = e.id;

        // copyEffect writes its caller's fields into its argument, so here this effect receives
        // the library entry's settings, including libraryEffect = e. e's name and id are read
        // first and set again below.
        e.copyEffect(this);

        this.name = useName;
        this.id = useId;

        // keep a direct reference to the library effect, for rendering purposes
        libraryEffect = ScreenManager.getInstance().getLibrary().getEffectFromLibrary(name);

        return e;
    }

    public Effect getLibraryEffect() {
        return libraryEffect;
    }

    /**
     * Wraps the whole texture in a region, so getOverrideTR returns that region from here on.
     */
    public void setOverrideTX(Texture tx) {
        this.overrideTX = tx;
        this.overrideTR = new TextureRegion(tx);
        hasOverrideTX = true;
    }
    public TextureRegion getOverrideTR() {
        if(!hasOverrideTX) { return null; }
        return overrideTR;
    }

    /**
     * The count is raised first, so the first image gets key "1", the second "2", and so on.
     */
    public void addImage(String name) {
        String key = String.valueOf(++numFramesNormal);
        Log.i(TAG, "addImage() -> " + key + " " + name);
        this.texturesMapById.put(key, name);
    }

    // overlays are keyed to the most recently added frame
    public void addOverlayImage(String name) {
        // With frames 1 and 2 added, an overlay added now is keyed "2" and shows with the second
        // frame; a later overlay for the same frame replaces it.
        String key = String.valueOf(numFramesNormal);
        this.texturesOverlayMapById.put(key, name);
        hasOverlays = true;
    }

    /**
     * These getters return the live maps rather than copies, so a caller that changes one changes
     * this effect's frames.
     */
    public HashMap<String, String> getTexturesMapById() {
        return texturesMapById;
    }
    public HashMap<String, String> getTexturesMapByIdRotated() {
        return texturesMapByIdRotated;
    }
    public HashMap<String, String> getTexturesMapByIdRotatedNS() {
        return texturesMapByIdRotatedNS;
    }

    public HashMap<String, String> getTexturesOverlayMapById() {
        return texturesOverlayMapById;
    }
    public HashMap<String, String> getTexturesWaterMapById() {
        return texturesWaterMapById;
    }

    /**
     * Water frames count from "1" on their own counter; getCurrentFXImageName uses one only where
     * its key equals activeFrame, so the water image for frame n must be the nth one added.
     */
    public void addWaterImage(String name) {
        String key = String.valueOf(++numFramesWater);
        this.texturesWaterMapById.put(key, name);
    }
    /**
     * Adding any rotated image turns on allowRotated, which makes startDestinationAnimation pick a
     * frame set by flight angle.
     */
    public void addRotatedImage(String name) {
        String key = String.valueOf(++numFramesRotated);
        this.texturesMapByIdRotated.put(key, name);
        allowRotated =true;
    }

    public void addRotatedImageNS(String name) {
        String key = String.valueOf(++numFramesRotatedNS);
        this.texturesMapByIdRotatedNS.put(key, name);
        allowRotated =true;
    }

    /**
     * Returns the image name to draw now, or null with no library entry, during the start delay,
     * or after a ONCE_THRU or PING_PONG run ended at frame -1. The order of checks sets priority:
     * a water frame for this index, then the single STATIC_PULSE frame, then the rotated,
     * north-south rotated or normal set.
     */
    public String getCurrentFXImageName(Boolean inWater) {
        if(libraryEffect==null) { return null; }

        // if delayed, don't return anything
        if(activeFrame==-1 || delayCounter>0f) { return null; }

        // if we're in water and there is a custom water anim, return it instead
        if(inWater && (libraryEffect.texturesWaterMapById.get(String.valueOf(activeFrame))!=null)) {
            return libraryEffect.texturesWaterMapById.get(String.valueOf(activeFrame));
        }

        // for static pulse FX just use the first frame
        if(cycleType==cycleTypes.STATIC_PULSE) { return libraryEffect.texturesMapById.get("1"); }

        else {
            // usesRotated wins when both flags are set; a key not in the map returns null, so an
            // activeFrame past the end of a shorter rotated set draws nothing.
            if (usesRotated){
                return libraryEffect.texturesMapByIdRotated.get(String.valueOf(activeFrame));
            } else if (usesRotatedNS){
                return libraryEffect.texturesMapByIdRotatedNS.get(String.valueOf(activeFrame));
            } else {
                return libraryEffect.texturesMapById.get(String.valueOf(activeFrame));
            }
        }
    }

    // returns Effect overlay (no water versions for overlays)
    public String getCurrentFXOverlayImageName() {
        // Follows the same null rules as getCurrentFXImageName; overlays come from the normal set
        // or the first STATIC_PULSE frame, and rotated sets return null.
        if(libraryEffect==null) { return null; }

        // if delayed, don't return anything
        if(activeFrame==-1 || delayCounter>0f) { return null; }

        if(cycleType==cycleTypes.STATIC_PULSE) { return libraryEffect.texturesOverlayMapById.get("1"); }
        else if (usesRotated) { return null; }
        else if (usesRotatedNS) { return null; }
        else { return libraryEffect.texturesOverlayMapById.get(String.valueOf(activeFrame)); }
    }

    public float getDurationCounter() { return durationCounter; }

    /**
     * For a line the draw square takes the end with the larger x and, through getDrawSquareY, the
     * smaller y: a line from (2,5) to (6,3) draws at (6,3). Other end types draw at the current
     * grid square.
     */
    public float getDrawSquareX() {
        if(endType!=endTypes.LINE) { return gridX; }
        else {
            if(destinationX>gridX) { return destinationX; }
            return gridX;
        }
    }
    public float getDrawSquareY() {
        if(endType!=endTypes.LINE) { return gridY; }
        else {
            if(destinationY<gridY) { return destinationY; }
            return gridY;
        }
    }

    public void setDurationCounter(float value) { durationCounter = value; }

    /**
     * Derives all timing from one base value: FRAME_SPEED is 2.16 times it and MOVEMENT_SPEED its
     * reciprocal divided by 75 on desktop or 50 elsewhere. With 0.1 that gives FRAME_SPEED 0.216
     * and MOVEMENT_SPEED about 0.133 on desktop or 0.2 elsewhere. A base of 0 makes MOVEMENT_SPEED
     * infinite; call it before a start method, which copies these into counters and speeds.
     */
    public void setFrameDuration(float mediumFrameSpeed) {
        FRAME_DURATION = mediumFrameSpeed;
        FRAME_SPEED = mediumFrameSpeed * 2.16f;
        if(ScreenManager.getInstance().getGame().getPlatformType()== MyGdxGame.platformTypes.DESKTOP) {
            MOVEMENT_SPEED = 1f/FRAME_DURATION/75f;
        } else {
            MOVEMENT_SPEED = 1f / FRAME_DURATION / 50f;
        }
    }

    /**
     * Places an effect that stays on square (x,y), or follows movesWithCharacter as a MOVING
     * effect, for numberOfRounds rounds counted down by decrementRoundCounter. It picks normal or
     * horizontally rotated frames from body orientation, sets the first frame and opacity steps by
     * cycle type, and for shield abilities works out damageMitigation from the caster's stats.
     */
    public void startStaticAnimation(Ability ability, float relativeFrameTime, int xFrom, int yFrom, int x, int y, float speedModifier, Boolean pauseActionUntilFinished,
                                     float relativeDelay, int numberOfRounds, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter, tapSelectionModes endingEffectMode,
                                     CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip, int userOffsetX, int userOffsetY, int aoe) {

        endType = endTypes.STATIC;
        this.ability = ability;
        if(ability!=null && ability.lighting!=0f) { this.lighting += ability.lighting; }
        this.relativeFrameTime = relativeFrameTime;
        // Eight base frames per unit of relativeDelay, scaled by the caster's animation speed:
        // base 0.1 and relativeDelay 0.5 give 0.4, and a relative speed of 2 halves it to 0.2.
        delayCounter = (1f* FRAME_DURATION) *relativeDelay * 8;
        if(endingEffectCharacter!=null) {
            delayCounter = delayCounter * (1f/endingEffectCharacter.animations.getRelativeAnimSpeed());
        }
        this.relativeDelay = relativeDelay;
        if(relativeDelay>0f) { Log.i(TAG,"delay set to " + delayCounter); }

        this.runLength = numberOfRounds;
        this.affectAllies = ifAllies;
        this.affectEnemies = ifEnemies;
        this.endingEffectCharacter = endingEffectCharacter;
        this.endingEffectMode = endingEffectMode;

        // With sizeScale on, the effect is scaled to the followed character, or else the target:
        // body height 1.0 and body scale 0.8 give 1.0*1.3 - 0.2*0.5 = 1.2. With neither character
        // it stays 1.
        size=1f;
        if (sizeScale) {
            if(movesWithCharacter!=null) {
                size = (movesWithCharacter.animations.getBody().bodyHeight*1.3f - (1f-movesWithCharacter.animations.getBody().bodyScale)*0.5f);
            } else if(target!=null) {
                size = (target.animations.getBody().bodyHeight*1.3f - (1f-target.animations.getBody().bodyScale)*0.5f);
            }
        }
        sizeTarget=1f;

        gridX = x;
        gridY = y;
        destinationX = gridX;
        destinationY = gridY;
        gridXOffset = userOffsetX;
        gridYOffset = userOffsetY;
        this.aoe = aoe;

        directionX = 0f;
        directionY = 0f;

        relativeMovementSpeed = speedModifier * speed;

        numFrames = numFramesNormal;
        this.pauseActionUntilFinished=pauseActionUntilFinished;

        usesRotated = false;
        usesRotatedNS = false;
        this.target = target;
        // The target is checked first and the followed character second; either one lying
        // horizontal selects the rotated set, and neither can turn it back off.
        if(bodyOrient && target!=null) {
            Log.i(TAG,"effect is bodyOrient and target not null - usesRotated");
            if(target.horizontalBodyOrientation()) {
                usesRotated =true;
            }
        }
        this.movesWithCharacter = movesWithCharacter;
        if(bodyOrient && movesWithCharacter!=null) {
            Log.i(TAG,"effect is bodyOrient and movesWithCharacter not null - usesRotated");
            if(movesWithCharacter.horizontalBodyOrientation()) {
                usesRotated =true;
            }
        }

        flipX = false;
        flipY = false;
        this.offsetFlip = offsetFlip;

        activeFrame = 1;
        // The first frame change comes after FRAME_SPEED times relativeFrameTime: 0.216 with
        // relativeFrameTime 1.5 is about 0.324.
        animationCounterReset = FRAME_SPEED * relativeFrameTime;
        animationCounter = animationCounterReset;

        // Re-read from the library entry on every start, so a cycle type copied or set earlier is
        // replaced here.
        if(libraryEffect!=null) { cycleType = libraryEffect.cycleType; }
        else { cycleType = cycleTypes.LOOPING; }
        Log.i(TAG, "effect is type " + cycleType.toString());

        // static = random frame
        if(cycleType==cycleTypes.STATIC) {
            // MathUtils.random(n) returns 0 to n inclusive, so this picks a frame from 1 to
            // numFrames; numFrames must be at least 1 or the underlying random call throws.
            activeFrame = 1 + MathUtils.random(numFrames-1);
            Log.i(TAG,"activeFrame=" + activeFrame);

        // static pulse = start at frame 1
        } else if (cycleType==cycleTypes.STATIC_PULSE) {
            // The pulse runs a ten-step counter in place of frames, starting at opacityLowerLimit
            // while opacityLimit keeps the starting opacity: opacity 1, lower limit 0 and 2 rounds
            // give a step of 0.05, so step 10 reaches 0.45.
            activeFrame = 1;
            numFrames = 10;
            activeFrameDirection = 1;
            opacityChange = (opacity-opacityLowerLimit)/10/numberOfRounds;
            opacityLimit = opacity;
            opacity = opacityLowerLimit;
            Log.i(TAG,"STATIC_PULSE - activeFrame=" + activeFrame);

        // fade in = random frame
        } else if (cycleType==cycleTypes.FADEIN) {
            // An eighth of the opacity per round: opacity 1 over 2 rounds gives a step of 0.0625,
            // applied times delta at each frame change.
            opacityChange = 1f*opacity/8/numberOfRounds;
            opacityLimit = opacity;
            activeFrame = 1 + MathUtils.random(numFrames-1);
            Log.i(TAG,"activeFrame=" + activeFrame);

        // fade out = random frame
        } else if (cycleType==cycleTypes.FADEOUT) {
            opacityChange = 1f*opacity/8/numberOfRounds;
            opacityLimit = 0f;
            activeFrame = 1 + MathUtils.random(numFrames-1);
            Log.i(TAG,"activeFrame=" + activeFrame);
        }

        this.pauseActionUntilFinished=false;
        this.movesWithCharacter = movesWithCharacter;
        if(movesWithCharacter != null) { endType = endTypes.MOVING; }

        // save the amount of damage that can be mitigated by this effect
        if(ability!=null && ability.baseShieldPts>0) {
            damageMitigation = ability.baseShieldPts + ability.shieldPtsPerLevel*endingEffectCharacter.stats.level;
            if(ability.holy && endingEffectCharacter.stats.charisma>8) { damageMitigation = damageMitigation * ((endingEffectCharacter.stats.charisma-8) * .05f + 1f); }
            if(ability.psychic && endingEffectCharacter.stats.fortitude>8) { damageMitigation = damageMitigation * ((endingEffectCharacter.stats.fortitude-8) * .05f + 1f); }
            Log.i(TAG," ... static effect can mitigate " + damageMitigation + " damage");
        }

        Log.i(TAG," ... added static effect with " + numFrames + " animation frames (bodyOrient=" + bodyOrient + ")");
    }

    /**
     * Runs startStaticAnimation, then records the effect to play when this one ends and whether
     * optional effects run.
     */
    public void startStaticAnimationWithEnding(Ability ability, float relativeFrameTime, int xFrom, int yFrom, int x, int y, float speedModifier, Boolean pauseActionUntilFinished,
                                               float relativeDelay, int numberOfRounds, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter, tapSelectionModes endingEffectMode,
                                               String endingEffectName, Boolean doOptionalEffects, CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip, int userOffsetX, int userOffsetY, int aoe) {
        startStaticAnimation(ability, relativeFrameTime, xFrom, yFrom, x, y, speedModifier, pauseActionUntilFinished, relativeDelay, numberOfRounds, ifEnemies, ifAllies, endingEffectCharacter, endingEffectMode, movesWithCharacter, target, offsetFlip, userOffsetX, userOffsetY, aoe);
        this.endingEffectName=endingEffectName;
        this.doOptionalEffects=doOptionalEffects;
    }

    // a timed animation runs for a set duration
    public void startTimedAnimation(Ability ability, float relativeFrameTime, int xFrom, int yFrom, int x, int y, float speedModifier, Boolean pauseActionUntilFinished,
                                    float relativeDelay, int numberOfRounds, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter, tapSelectionModes endingEffectMode,
                                    CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip, String defenderAnimation, String defenderSound, int userOffsetX, int userOffsetY, int aoe, Boolean fromDestination) {
        
        // Plays in place at (x,y), or at (xFrom,yFrom) when fromDestination is true, for eight
        // base frames scaled by relativeFrameTime, counted down in decrementCountdown. Without
        // body flips it mirrors frames toward the shot direction, and FADEIN and FADEOUT spread
        // their opacity change over the same duration.
        endType = endTypes.TIMED;
        this.target = target;
        this.ability = ability;
        if(ability!=null && ability.lighting!=0f) { this.lighting += ability.lighting; }
        this.relativeFrameTime = relativeFrameTime;
        delayCounter = (1f* FRAME_DURATION) *relativeDelay * 8;
        // An effect named NOTHING with no delay still waits eight base frames; name must be
        // non-null here or equals throws.
        if(delayCounter==0f && name.equals("NOTHING")) {
            delayCounter = (1f* FRAME_DURATION) * 1f * 8;
        }
        if(endingEffectCharacter!=null) {
            delayCounter = delayCounter * (1f/endingEffectCharacter.animations.getRelativeAnimSpeed());
        }
        this.relativeDelay = relativeDelay;
        if(relativeDelay>0f) { Log.i(TAG,"delay set to " + delayCounter); }

        this.endingEffectCharacter = endingEffectCharacter;
        this.endingEffectMode = endingEffectMode;
        this.defenderAnimation = defenderAnimation;
        this.defenderSound = defenderSound;

        this.gridX = x;
        this.gridY = y;

        // launch from the origin instead
        if(fromDestination) {
            this.gridX = xFrom;
            this.gridY = yFrom;
        }
        gridXOffset = userOffsetX;
        gridYOffset = userOffsetY;
        this.aoe = aoe;

        size=1f;
        if (sizeScale) {
            if(movesWithCharacter!=null) {
                size = (movesWithCharacter.animations.getBody().bodyHeight*1.3f - (1f-movesWithCharacter.animations.getBody().bodyScale)*0.5f);
            } else if(target!=null) {
                size = (target.animations.getBody().bodyHeight*1.3f - (1f-target.animations.getBody().bodyScale)*0.5f);
            }
        }
        sizeTarget=1f;
        this.destinationX = x;
        this.destinationY = y;
        this.relativeMovementSpeed = speedModifier * speed;

        this.runLength=numberOfRounds;
        this.affectEnemies=ifEnemies;
        this.affectAllies=ifAllies;

        directionX = 0f;
        directionY = 0f;

        numFrames = numFramesNormal;

        usesRotated = false;
        usesRotatedNS = false;
        if(bodyOrient && target!=null) {
            Log.i(TAG,"effect is bodyOrient and target not null - usesRotated");
            if(target.horizontalBodyOrientation()) {
                usesRotated =true;
            }
        }

        flipX = false;
        if(!doBodyFlips) {

            // without body flips, flip horizontally depending on the direction of the shot
            if (x >= xFrom) {
                // From (0,0), a shot to (3,1) flips because it runs toward +x and mostly sideways,
                // one to (1,3) flips by the second test because it runs mostly along y toward +y,
                // and one to (-3,1) keeps flipX false.
                if (Math.abs(x - xFrom) >= Math.abs(y - yFrom)) { flipX = true; }
            }
            if (y >= yFrom) {
                if (Math.abs(x - xFrom) <= Math.abs(y - yFrom)) { flipX = true; }
            }
        }

        flipY = false;
        this.offsetFlip = offsetFlip;
        // Base 0.1 with relativeFrameTime 1 gives 0.8 of delta time before decrementCountdown
        // stops the effect; ONCE_THRU and PING_PONG skip that countdown and end through their own
        // frame rules.
        durationCounter = 8 * (relativeFrameTime * FRAME_DURATION);

        Log.i(TAG, "timed effect: " + durationCounter + " = 8  + relativeFrameTime (" + relativeFrameTime + ") + FRAME_DURATION (" + FRAME_DURATION + ")");
        activeFrame = 1;
        animationCounterReset = FRAME_SPEED * relativeFrameTime;
        animationCounter = animationCounterReset;

        if(libraryEffect!=null) { cycleType = libraryEffect.cycleType; }
        else { cycleType = cycleTypes.LOOPING; }

        this.pauseActionUntilFinished=pauseActionUntilFinished;
        this.movesWithCharacter = movesWithCharacter;

        if(cycleType==cycleTypes.FADEIN) {
            // Step is opacity times 8 over the duration, applied times delta at each frame change:
            // opacity 1 over a duration of 0.8 gives 10.
            opacityChange = 1f*opacity/durationCounter*8;
            opacityLimit = opacity;
            opacity = 0f;
            activeFrame = 1 + MathUtils.random(numFrames-1);
            Log.i(TAG,"activeFrame=" + activeFrame);

        } else if (cycleType==cycleTypes.FADEOUT) {
            opacityChange = 1f*opacity/durationCounter*8;
            opacityLimit = 0f;
            activeFrame = 1 + MathUtils.random(numFrames-1);
            Log.i(TAG,"activeFrame=" + activeFrame);
        }
    }

    /**
     * Runs startTimedAnimation, then records the ending effect name and the optional-effects flag.
     */
    public void startTimedAnimationWithEnding(Ability ability, float relativeFrameTime, int xFrom, int yFrom, int x, int y, float speedModifier, Boolean pauseActionUntilFinished,
                                              float relativeDelay, int numberOfRounds, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter,tapSelectionModes endingEffectMode,
                                              String endingEffectName, Boolean doOptionalEffects, CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip,
                                              String defenderAnimation, String defenderSound, int userOffsetX, int userOffsetY, int aoe, Boolean fromDestination) {
        startTimedAnimation(ability, relativeFrameTime, xFrom, yFrom, x, y, speedModifier, pauseActionUntilFinished, relativeDelay, numberOfRounds, ifEnemies, ifAllies, endingEffectCharacter, endingEffectMode, movesWithCharacter, target, offsetFlip, defenderAnimation, defenderSound, userOffsetX, userOffsetY, aoe, fromDestination);
        this.endingEffectName=endingEffectName;
        this.doOptionalEffects=doOptionalEffects;
    }

    // a drop animation starts three squares off from the destination and travels to it
    public void startDropAnimation(Ability ability, float relativeFrameTime, int x, int y, float speedModifier, Boolean pauseActionUntilFinished, float relativeDelay,
                                   int numberOfRounds, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter, tapSelectionModes endingEffectMode,
                                   CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip, String defenderAnimation, String defenderSound,
                                   int userOffsetX, int userOffsetY, int aoe) {
        // Launches from three squares back on each axis, x-3 and y+3, and then moves like any
        // destination effect: a target at (10,4) launches from (7,7).
        startDestinationAnimation(ability, relativeFrameTime, (x-3), (y+3), x, y, speedModifier, pauseActionUntilFinished, relativeDelay, numberOfRounds, ifEnemies, ifAllies, endingEffectCharacter, endingEffectMode, movesWithCharacter, target, offsetFlip, defenderAnimation, defenderSound, userOffsetX, userOffsetY, aoe);
    }

    /**
     * The ending variant of the drop: same launch offset, then the ending effect name and
     * optional-effects flag are stored.
     */
    public void startDropAnimationWithEnding(Ability ability, float relativeFrameTime, int x, int y, float speedModifier, Boolean pauseActionUntilFinished, float relativeDelay, int numberOfRounds, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter, tapSelectionModes endingEffectMode, String endingEffectName, Boolean doOptionalEffects, CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip, String defenderAnimation, String defenderSound, int userOffsetX, int userOffsetY, int aoe) {
        startDestinationAnimation(ability, relativeFrameTime, (x-3), (y+3), x, y, speedModifier, pauseActionUntilFinished, relativeDelay, numberOfRounds, ifEnemies, ifAllies, endingEffectCharacter, endingEffectMode, movesWithCharacter, target, offsetFlip, defenderAnimation, defenderSound, userOffsetX, userOffsetY, aoe);
        this.endingEffectName=endingEffectName;
        this.doOptionalEffects=doOptionalEffects;
    }

    /**
     * Launches a projectile from (xFrom,yFrom) toward (x,y), moving along a unit direction each
     * tick until decrementCountdown sees it arrive. The launch point is shifted by the caster's
     * effect offsets and water depth and the aim point by the target's water depth; setFlips sets
     * direction and arc, and an angle-based frame choice may then replace its flips.
     */
    public void startDestinationAnimation(Ability ability, float relativeFrameTime, int xFrom, int yFrom, int x, int y, float speedModifier, Boolean pauseActionUntilFinished,
                                          float relativeDelay, int numberOfRounds, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter, tapSelectionModes endingEffectMode,
                                          CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip, String defenderAnimation, String defenderSound,
                                          int userOffsetX, int userOffsetY, int aoe) {

        endType = endTypes.DESTINATION;
        this.target = target;
        this.ability = ability;
        if(ability!=null && ability.lighting!=0f) { this.lighting += ability.lighting; }
        this.relativeFrameTime = relativeFrameTime;
        delayCounter = (1f* FRAME_DURATION) *relativeDelay * 8;
        if(endingEffectCharacter!=null) {
            delayCounter = delayCounter * (1f/endingEffectCharacter.animations.getRelativeAnimSpeed());
        }
        this.relativeDelay = relativeDelay;
        if(relativeDelay>0f) { Log.i(TAG,"delay set to " + delayCounter); }

        this.runLength=numberOfRounds;
        this.affectEnemies=ifEnemies;
        this.affectAllies=ifAllies;
        this.endingEffectCharacter = endingEffectCharacter;
        this.endingEffectMode = endingEffectMode;
        this.defenderAnimation = defenderAnimation;
        this.defenderSound = defenderSound;

        size=1f;
        if (sizeScale) {
            if(movesWithCharacter!=null) {
                size = (movesWithCharacter.animations.getBody().bodyHeight*1.3f - (1f-movesWithCharacter.animations.getBody().bodyScale)*0.5f);
            } else if(target!=null) {
                size = (target.animations.getBody().bodyHeight*1.3f - (1f-target.animations.getBody().bodyScale)*0.5f);
            }
        }
        sizeTarget=1f;

        // we use grid position to draw the FX
        gridX = xFrom;
        gridY = yFrom;
        // Kept before the caster offsets below move gridX and gridY, so they hold the bare launch
        // square.
        startX = gridX;
        startY = gridY;

        gridXOffset = userOffsetX;
        gridYOffset = userOffsetY;
        this.aoe = aoe;

        // the destination square
        destinationX = x;
        destinationY = y;

        float destXAdjust = 0f;
        float destYAdjust = 0f;

        if(endingEffectCharacter!=null) {
            // The caster's effect offsets move the launch point, plus half a square toward -x and
            // half toward +y; water then shifts it 0.15, 0.25 or 0.5 toward +x and -y by depth.
            gridX = gridX + (endingEffectCharacter.fxXOffset-0.5f);
            gridY = gridY + (endingEffectCharacter.fxYOffset+0.5f);
            if(endingEffectCharacter.inDeepWater) { gridX += .5f; gridY += -.5f; }
            else if(endingEffectCharacter.inMediumWater) { gridX += .25f; gridY += -.25f; }
            else if(endingEffectCharacter.inWater) { gridX += .15f; gridY += -.15f; }
        }
        if(target!=null) {
            // Changed in place, so it builds on the value copied from the library; a body scale of
            // 1 leaves it unchanged. The water adjustments here feed only the angle below, since
            // setFlips works out its own.
            destYOffset = destYOffset - (CustomIsometricTiledMapRenderer.CHARACTER_YOFFSET*(target.animations.getBody().bodyScale-1f));
            if(target.inDeepWater) { destYAdjust = -.25f; destXAdjust = 0.5f; }
            else if(target.inMediumWater) { destYAdjust = -.25f; destXAdjust = 0.25f; }
            else if(target.inWater) { destYAdjust = -.15f; destXAdjust = 0.15f; }
        }

        // MOVEMENT_SPEED 0.2 with speedModifier 1.5 and speed 1 gives 0.3 grid units per unit of
        // delta, and arcing halves that to 0.15.
        movementSpeed = MOVEMENT_SPEED * speedModifier * speed;

        // arcing effects move at half speed
        if(arcing) { movementSpeed = movementSpeed * .5f; }

        // Needs target, destination and movementSpeed already set, as it derives direction and arc
        // timing from them, and must come before the rotation block, which may replace its flips.
        setFlips();

        this.offsetFlip = offsetFlip;

        Log.i(TAG,"gridX=" + gridX + ", gridY=" + gridY + ", destX=" + destinationX + ", destY=" + destinationY);
        Log.i(TAG,"directionX=" + directionX + ", directionY=" + directionY + " MOVEMENT_SPEED=" + MOVEMENT_SPEED);

        if(allowRotated) {
            // Measured from the launch point to the aim point with water adjustments and
            // destination offsets, in degrees 0 to 360 with 0 along +x. Eight 45-degree sectors
            // centred on multiples of 45 pick the frame set and flips: a flight of (1,1) is 45
            // degrees, giving the rotated set with flipX true and flipY false.
            float flightX = destinationX + destXAdjust + (directionX*destXOffset) - gridX;
            float flightY = destinationY + destYAdjust + (directionY*destYOffset) - gridY;
            double angle = (Math.atan2(flightY, flightX) * 180) / Math.PI;
            if(angle < 0) {
                angle = angle + 360;
            }

            // 0 is E, so when flipX is false, degrees start at N, when flipX is true degrees start at S
            // when flipY is false, degrees are clockwise, when flipY is true degrees are counterclockwise
            if(angle<22.5) { usesRotated = false; usesRotatedNS = false; flipX=true;  flipY=true; }
            else if(angle>=22.5 && angle<67.5) { usesRotated = true; usesRotatedNS = false; flipX=true; flipY=false; }
            else if(angle>=67.5 && angle<112.5) { usesRotated = false; usesRotatedNS = false; flipX=true;  flipY=false; }
            else if(angle>=112.5 && angle<157.5) { usesRotated = false; usesRotatedNS = true; flipX=false;  flipY=true; }
            else if(angle>=157.5 && angle<202.5) { usesRotated = false; usesRotatedNS = false; flipX=false;  flipY=false; }
            else if(angle>=202.5 && angle<247.5) { usesRotated = true; usesRotatedNS = false; flipX=false;  flipY=false; }
            else if(angle>=247.5 && angle<292.5) { usesRotated = false; usesRotatedNS = false; flipX=false;  flipY=true; }
            else if(angle>=292.5 && angle<337.5) { usesRotated = false; usesRotatedNS = true; flipX=false;  flipY=false; }
            else if(angle>=337.5) { usesRotated = false; usesRotatedNS = false; flipX=true;  flipY=true; }
            Log.i(TAG,"angle=" + angle + ", Rotated=" + usesRotated + ", RotatedNS=" + usesRotatedNS + ", , flipX=" + flipX + ", flipY=" + flipY);

            // select the appropriate set of frames to use here
            if (usesRotated) {
                // numFrames must follow the chosen set, since moveToNextFrame bounds activeFrame
                // by it and the image lookup reads that set's map.
                numFrames = this.numFramesRotated;
            } else if (usesRotatedNS) {
                numFrames = this.numFramesRotatedNS;
            } else {
                numFrames = this.numFramesNormal;
            }
        }else{
            // Without rotated images, a horizontal target still selects the rotated set as in the
            // static and timed starts, while numFrames stays the normal count.
            numFrames = this.numFramesNormal;
            usesRotated=false;
            if(bodyOrient && target!=null) {
                if(target.horizontalBodyOrientation()) {
                    usesRotated=true;
                }
            }
            Log.i(TAG, "using normal frames because no rotation");
        }

        activeFrame = 1;

        animationCounterReset = FRAME_SPEED * relativeFrameTime;
        animationCounter = animationCounterReset;

        if(libraryEffect!=null) { cycleType = libraryEffect.cycleType; }
        else { cycleType = cycleTypes.LOOPING; }

        if(cycleType==cycleTypes.FADEIN) {
            // An eighth of the opacity per round, as in the static start: opacity 0.8 over 1 round
            // gives a step of 0.1.
            opacityChange = 1f*opacity/8/numberOfRounds;
            opacityLimit = opacity;
            opacity = 0f;
            activeFrame = 1 + MathUtils.random(numFrames-1);
            Log.i(TAG,"activeFrame=" + activeFrame);

        } else if (cycleType==cycleTypes.FADEOUT) {
            opacityChange = 1f*opacity/8/numberOfRounds;
            opacityLimit = 0f;
            activeFrame = 1 + MathUtils.random(numFrames-1);
            Log.i(TAG,"activeFrame=" + activeFrame);
        }

        this.pauseActionUntilFinished=pauseActionUntilFinished;
        this.movesWithCharacter = movesWithCharacter;
    }

    /**
     * Runs startDestinationAnimation, then records the ending effect name and the optional-effects
     * flag.
     */
    public void startDestinationAnimationWithEnding(Ability ability, float relativeFrameTime, int xFrom, int yFrom, int x, int y, float speedModifier, Boolean pauseActionUntilFinished,
                                                    float relativeDelay, int numberOfRounds, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter, tapSelectionModes endingEffectMode,
                                                    String endingEffectName, Boolean doOptionalEffects, CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip,
                                                    String defenderAnimation, String defenderSound, int userOffsetX, int userOffsetY, int aoe) {
        startDestinationAnimation(ability, relativeFrameTime, xFrom, yFrom, x, y, speedModifier, pauseActionUntilFinished, relativeDelay, numberOfRounds, ifEnemies, ifAllies, endingEffectCharacter, endingEffectMode, movesWithCharacter, target, offsetFlip, defenderAnimation, defenderSound, userOffsetX, userOffsetY, aoe);
        this.endingEffectName=endingEffectName;
        this.doOptionalEffects=doOptionalEffects;
    }

    /**
     * Starts an effect centred at (x,y) that grows from its start size to sizeTarget at
     * movementSpeed per unit of delta and ends once it gets there. The caster's effect offsets and
     * flying height move the centre, and FADEIN and FADEOUT spread opacity over the growth time.
     */
    public void startExpandingAnimation(Ability ability, float relativeFrameTime, int x, int y, int destX, int destY, float speedModifier, Boolean pauseActionUntilFinished,
                                        float relativeDelay, int aoe, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter, tapSelectionModes endingEffectMode,
                                        CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip, String defenderAnimation, String defenderSound) {

        endType = endTypes.EXPANDING;
        this.target = target;
        this.ability = ability;
        if(ability!=null && ability.lighting!=0f) { this.lighting += ability.lighting; }
        this.relativeFrameTime = relativeFrameTime;
        delayCounter = (1f* FRAME_DURATION) *relativeDelay * 8;
        if(endingEffectCharacter!=null) {
            delayCounter = delayCounter * (1f/endingEffectCharacter.animations.getRelativeAnimSpeed());
        }
        this.relativeDelay = relativeDelay;
        if(relativeDelay>0f) { Log.i(TAG,"delay set to " + delayCounter); }
        runLength = 0;

        this.affectAllies=ifAllies;
        this.affectEnemies=ifEnemies;

        this.endingEffectCharacter = endingEffectCharacter;
        this.endingEffectMode = endingEffectMode;
        this.defenderAnimation = defenderAnimation;
        this.defenderSound = defenderSound;

        gridX = x;
        gridY = y;
        this.aoe = aoe;

        size=1f;
        if (sizeScale) {
            if(movesWithCharacter!=null) {
                size = (movesWithCharacter.animations.getBody().bodyHeight*1.3f - (1f-movesWithCharacter.animations.getBody().bodyScale)*0.5f);
            } else if(target!=null) {
                size = (target.animations.getBody().bodyHeight*1.3f - (1f-target.animations.getBody().bodyScale)*0.5f);
            }
        }

        // rate at which the effect grows
        movementSpeed = MOVEMENT_SPEED * speedModifier * speed;
        // Spans 2*aoe+1 squares at half a unit each: aoe 2 gives 2.5, and growing from 1 at 0.3
        // per unit of delta takes 5 units. An aoe of 0 or less gives 0.5 or less, which a start
        // size of 1 already meets, so the first update ends it.
        sizeTarget = (aoe * 2f + 1f) * 0.5f;

        destinationX = destX;
        destinationY = destY;

        directionX = 0f;
        directionY = 0f;

        if(endingEffectCharacter!=null) {
            // Unlike the destination start there is no half-square shift, and a flying caster
            // raises the centre by CHARACTER_YOFFSET.
            gridX = gridX + endingEffectCharacter.fxXOffset;
            gridY = gridY + endingEffectCharacter.fxYOffset;
            if(endingEffectCharacter.wingedFlying) { gridY = gridY + CustomIsometricTiledMapRenderer.CHARACTER_YOFFSET; }
        }

        Log.i(TAG,"gridX=" + gridX + ", gridY=" + gridY + ", sizeTarget=" + sizeTarget + " MOVEMENT_SPEED=" + movementSpeed);

        activeFrame = 1;
        numFrames = this.numFramesNormal;

        animationCounterReset = FRAME_SPEED * relativeFrameTime;
        animationCounter = animationCounterReset;

        if(libraryEffect!=null) { cycleType = libraryEffect.cycleType; }
        else { cycleType = cycleTypes.LOOPING; }

        if(cycleType==cycleTypes.FADEIN) {
            // as a timed effect fades over its duration, this one fades over the time it takes
            // to grow from size to sizeTarget.
            opacityChange = 1f*opacity*movementSpeed/(sizeTarget-size)*8;
            // Opacity 1, movementSpeed 0.3 and growth from 1 to 2.5 give a step of 1*0.3/1.5*8 =
            // 1.6.
            opacityLimit = opacity;
            opacity = 0f;
            activeFrame = 1 + MathUtils.random(numFrames-1);
            Log.i(TAG,"activeFrame=" + activeFrame);

        } else if (cycleType==cycleTypes.FADEOUT) {
            opacityChange = 1f*opacity*movementSpeed/(sizeTarget-size)*8;
            opacityLimit = 0f;
            activeFrame = 1 + MathUtils.random(numFrames-1);
            Log.i(TAG,"activeFrame=" + activeFrame);
        }

        this.pauseActionUntilFinished=pauseActionUntilFinished;
        this.movesWithCharacter = movesWithCharacter;
    }

    /**
     * Runs startExpandingAnimation, then records the ending effect name and the optional-effects
     * flag.
     */
    public void startExpandingAnimationWithEnding(Ability ability, float relativeFrameTime, int x, int y, int destX, int destY, float speedModifier, Boolean pauseActionUntilFinished,
                                                  float relativeDelay, int aoe, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter, tapSelectionModes endingEffectMode,
                                                  String endingEffectName, Boolean doOptionalEffects, CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip,
                                                  String defenderAnimation, String defenderSound) {
        startExpandingAnimation(ability, relativeFrameTime, x, y, destX, destY, speedModifier, pauseActionUntilFinished, relativeDelay, aoe, ifEnemies, ifAllies, endingEffectCharacter, endingEffectMode, movesWithCharacter, target, offsetFlip, defenderAnimation, defenderSound);
        this.endingEffectName=endingEffectName;
        this.doOptionalEffects=doOptionalEffects;
    }

    // start a line animation. xFrom, yFrom is the caster's location
    public void startLineAnimation(Ability ability, float relativeFrameTime, int xFrom, int yFrom, int x, int y, float speedModifier, Boolean pauseActionUntilFinished,
                                   float relativeDelay, int numberOfRounds, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter, tapSelectionModes endingEffectMode,
                                   CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip, String defenderAnimation, String defenderSound, int aoe) {

        // Draws a line from the caster's square to (x,y) that lasts eight base frames scaled by
        // relativeFrameTime and also counts as one round for decrementRoundCounter. Both ends are
        // moved onto the characters' bodies, through xOffset and yOffset at the caster and
        // destXOffset and destYOffset at the target, and the angle between them sets the flips and
        // whether the short rotated frames are used.
        Log.i(TAG,"startLineAnimation()");

        // basic settings
        endType = endTypes.LINE;
        Boolean isFlipped = false;
        this.target = target;
        this.ability = ability;
        if(ability!=null && ability.lighting!=0f) { this.lighting += ability.lighting; }
        this.relativeFrameTime = relativeFrameTime;
        delayCounter = (1f* FRAME_DURATION) *relativeDelay * 8;

        if(endingEffectCharacter!=null) {
            delayCounter = delayCounter * (1f/endingEffectCharacter.animations.getRelativeAnimSpeed());
        }
        this.relativeDelay = relativeDelay;
        if(relativeDelay>0f) { Log.i(TAG,"delay set to " + delayCounter); }
        // A runLength of 1 lets decrementRoundCounter end the line after one round even when its
        // duration has not run out.
        runLength = 1;

        this.affectAllies=ifAllies;
        this.affectEnemies=ifEnemies;

        this.endingEffectCharacter = endingEffectCharacter;
        this.endingEffectMode = endingEffectMode;
        this.defenderAnimation = defenderAnimation;
        this.defenderSound = defenderSound;

        size = 1f;
        if (sizeScale) {
            if(movesWithCharacter!=null) {
                size = (movesWithCharacter.animations.getBody().bodyHeight*1.3f - (1f-movesWithCharacter.animations.getBody().bodyScale)*0.5f);
            } else if(target!=null) {
                size = (target.animations.getBody().bodyHeight*1.3f - (1f-target.animations.getBody().bodyScale)*0.5f);
            }
        }

        sizeTarget=1f;
        gridX = xFrom;
        gridY = yFrom;
        startX = xFrom;
        startY = yFrom;
        this.aoe = aoe;

        destinationX = x;
        destinationY = y;

        // not currently used for line fxs
        movementSpeed = speed * speedModifier;

        // adjust the missile origin by size of the caster
        if(endingEffectCharacter != null) {
            // Added to the instance's offsets, so they build on the values copied from the library
            // entry.
            xOffset = xOffset + endingEffectCharacter.fxXOffset;
            yOffset = yOffset + endingEffectCharacter.fxYOffset;

            // With CHARACTER_YOFFSET c, the origin moves up by (c+1.25)/2 and left by (1+c)/2; a
            // flying caster adds half of WINGED_CHARACTER_YOFFSET each way, and a caster facing
            // the opposite direction moves 0.4 back on both.
            yOffset = (float)(yOffset + (CustomIsometricTiledMapRenderer.CHARACTER_YOFFSET + 1.25)*0.5);
            xOffset = xOffset - (1f + CustomIsometricTiledMapRenderer.CHARACTER_YOFFSET)*0.5f;
            if(endingEffectCharacter.wingedFlying) {
                yOffset = yOffset + CustomIsometricTiledMapRenderer.WINGED_CHARACTER_YOFFSET*0.5f;
                xOffset = xOffset - CustomIsometricTiledMapRenderer.WINGED_CHARACTER_YOFFSET*0.5f;
            }
            if(endingEffectCharacter.animations.isOppositeDirection()) {
                yOffset = yOffset - 0.4f;
                xOffset = xOffset - 0.4f;
                isFlipped = true;
            }
        }

        if(target != null) {

            // Orientation comes from the renderer for the target's skeleton id; a target neither
            // horizontal nor in its low animation gets its aim point raised 0.75 along both axes
            // below.
            Boolean bodyOriented = ScreenManager.getInstance().getSpriterRenderer().getBodyOrientation(target.animations.getBody().playerId);
            // The aim rises with body scale by c times scale minus 0.5, added to y and taken from
            // x; a flying target adds WINGED_CHARACTER_YOFFSET the same way, then the target's own
            // effect offsets are added.
            destYOffset = destYOffset + (CustomIsometricTiledMapRenderer.CHARACTER_YOFFSET*target.animations.getBody().bodyScale-.5f);
            destXOffset = destXOffset - (CustomIsometricTiledMapRenderer.CHARACTER_YOFFSET*target.animations.getBody().bodyScale-.5f);
            if(target.wingedFlying) { destYOffset = destYOffset + CustomIsometricTiledMapRenderer.WINGED_CHARACTER_YOFFSET; destXOffset = destXOffset - CustomIsometricTiledMapRenderer.WINGED_CHARACTER_YOFFSET; }
            destXOffset = destXOffset + target.fxXOffset;
            destYOffset = destYOffset + target.fxYOffset;
            Log.i(TAG,"target is horizontal=>" + bodyOriented + " spriterId=" + target.animations.getBody().playerId + " low animation=>" + target.animations.isLow());
            if(!bodyOriented && !target.animations.isLow()) {
                destYOffset = destYOffset + 0.75f;
                destXOffset = destXOffset - 0.75f;
            }

            Log.i(TAG,"target is " + target.stats.getCharacterName() + ", destYOffset=" + destYOffset + " due to size/flying, destXOffset=" + destXOffset );
        }

        this.offsetFlip = offsetFlip;
        // Same duration rule as the timed start: eight base frames times relativeFrameTime.
        durationCounter = 8 * (relativeFrameTime * FRAME_DURATION);
        Log.i(TAG, "line effect: " + durationCounter + " = 8  + relativeFrameTime (" + relativeFrameTime + ") + FRAME_DURATION (" + FRAME_DURATION + ")");

        Log.i(TAG,"X:" + (gridX+xOffset) + " => " + (destinationX+destXOffset) + ", Y:" + (gridY+yOffset) + " => " + (destinationY+destYOffset));
        Log.i(TAG,"directionX=" + directionX + ", directionY=" + directionY);

        // From the shifted origin to the shifted aim point, in degrees 0 to 360 with 0 along +x.
        double angle = (Math.atan2((destinationY+destYOffset) - (gridY+yOffset), (destinationX+destXOffset) - (gridX+xOffset)) * 180) / Math.PI;
        if(angle<0) { angle = 360 + angle; }

        // 0 is E, so when flipX is false, degrees start at N, when flipX is true degrees start at S
        // when flipY is false, degrees are clockwise, when flipY is true degrees are counterclockwise
        if(angle<45) { flipX=true;  flipY=true; }
        else if(angle<135) { flipX=true;  flipY=true; }
        else if(angle<225) { flipX=false;  flipY=true; }
        else if(angle<315) { flipX=false;  flipY=true; }
        else { flipX=true; flipY=true; }
        // Every sector sets flipY true; flipX is true under 135 degrees and from 315 up. A line
        // from (0,0) to (-2,-1) lies at about 206.6 degrees and keeps flipX false.
        Log.i(TAG,"angle=" + angle + ", isFlipped=" + isFlipped + ", flipX=" + flipX + ", flipY=" + flipY);

        // Ends within one unit on both axes use the short rotated set: an origin at (3.2,4.1) and
        // an aim at (3.9,4.6) differ by 0.7 and 0.5.
        if(Math.abs((destinationX+destXOffset) - (gridX+xOffset))<=1f && Math.abs((destinationY+destYOffset) - (gridY+yOffset))<=1f) {
            usesRotated = true;
        }

        if (usesRotated) {
            numFrames = this.numFramesRotated;
        } else if (usesRotatedNS) {
            numFrames = this.numFramesRotatedNS;
        } else {
            numFrames = this.numFramesNormal;
        }

        activeFrame = 1;

        animationCounterReset = FRAME_SPEED * relativeFrameTime;
        animationCounter = animationCounterReset;

        if(libraryEffect!=null) { cycleType = libraryEffect.cycleType; }
        else { cycleType = cycleTypes.LOOPING; }

        if(cycleType==cycleTypes.FADEIN) {
            opacityChange = 1f*opacity/8/numberOfRounds;
            opacityLimit = opacity;
            opacity = 0f;
            activeFrame = 1 + MathUtils.random(numFrames-1);
            Log.i(TAG,"activeFrame=" + activeFrame);

        } else if (cycleType==cycleTypes.FADEOUT) {
            opacityChange = 1f*opacity/8/numberOfRounds;
            opacityLimit = 0f;
            activeFrame = 1 + MathUtils.random(numFrames-1);
            Log.i(TAG,"activeFrame=" + activeFrame);
        }

        this.pauseActionUntilFinished=pauseActionUntilFinished;
        this.movesWithCharacter = movesWithCharacter;
    }

    public void startLineAnimationWithEnding(Ability ability, float relativeFrameTime, int xFrom, int yFrom, int x, int y, float speedModifier, Boolean pauseActionUntilFinished, float relativeDelay, int numberOfRounds, Boolean ifEnemies, Boolean ifAllies, CharacterRenderer endingEffectCharacter, tapSelectionModes endingEffectMode, String endingEffectName, Boolean doOptionalEffects, CharacterRenderer movesWithCharacter, CharacterRenderer target, Boolean offsetFlip, String defenderAnimation, String defenderSound, int aoe) {
        startLineAnimation(ability, relativeFrameTime, xFrom, yFrom, x, y, speedModifier, pauseActionUntilFinished, relativeDelay, numberOfRounds, ifEnemies, ifAllies, endingEffectCharacter, endingEffectMode, movesWithCharacter, target, offsetFlip, defenderAnimation, defenderSound, aoe);
        this.endingEffectName=endingEffectName;
        this.doOptionalEffects=doOptionalEffects;
    }

    /**
     * Only marks the effect done; from then on decrementCountdown returns false at once.
     */
    public void stopAnimation() {
        Log.i(TAG,"FX: stopAnimation()");
        isDone = true;
    }

    /**
     * Points directionX and directionY at the destination as a unit vector, clears the arc, works
     * out arc timing for arcing effects and sets flipX for movement mainly toward +x or +y. The
     * target's water depth shifts the aim the same way startDestinationAnimation does, and flipY
     * is left false.
     */
    public void setFlips() {

        this.flipX = false;
        this.flipY = false;

        float useDestXOffset=0f;
        float useDestYOffset=0f;
        if(target!=null) {
            if(target.inDeepWater) { useDestYOffset = -.25f; useDestXOffset = 0.5f; }
            else if(target.inMediumWater) { useDestYOffset = -.25f; useDestXOffset = 0.25f; }
            else if(target.inWater) { useDestYOffset = -.15f; useDestXOffset = 0.15f; }
        }

        Log.i(TAG,"destinationY=" + destinationY + " gridY=" + gridY + " destinationX=" + destinationX + " gridX=" + gridX);
        // 57.29577951308232 is degrees per radian, turning atan2 into degrees, and negative
        // results are moved into 0 to 360. A move of (-3,4) gives about 126.9 degrees and a
        // direction of (-0.6, 0.8).
        double angle = 57.29577951308232 * Math.atan2((destinationY+useDestYOffset + (directionY*destYOffset) - gridY ), (destinationX+useDestXOffset + (directionX*destXOffset) - gridX));
        if(angle < 0) { angle = 360 + angle; }

        directionX = (float)Math.cos(Math.toRadians(angle));
        directionY = (float)Math.sin(Math.toRadians(angle));
        arcCounter = 0f;
        arcIncrement = 0f;

        Log.i(TAG,"setFlips(): angle=" + angle + " deltaY=" + (destinationY-gridY) + " deltaX=" + (destinationX-gridX) + " dirX=" + directionX + " dirY=" + directionY);

        // arcHeight is half of the straight-line distance to the target square
        // arcIncrement spreads 180 degrees over the trip, so arcCounter runs from 0 to 180
        if(arcing) {
            // Distance 4 at movementSpeed 0.2 takes 20 units of delta, so arcIncrement is 9
            // degrees per unit and arcHeight is 2.
            float trueDist = (float)Math.sqrt(Math.pow(Math.abs(destinationX - gridX),2) + Math.pow(Math.abs(destinationY - gridY),2));
            arcIncrement = 180f/(trueDist / movementSpeed);
            arcHeight = trueDist / 2f;
            Log.i(TAG,"effect is an arc trueDist=" + trueDist + " arcIncrement=" + arcIncrement + " arcHeight=" + arcHeight);
        }

        // The larger component decides: (-0.6, 0.8) is mostly y and positive, so flipX is true,
        // while (-0.8, 0.6) is mostly x and negative, so it stays false.
        if(Math.abs(directionX) > Math.abs(directionY)) {
            if(directionX>0) { flipX=true; }
        }
        else {
            if(directionY>0) { flipX=true; }
        }
        Log.i(TAG,"flipX=" + flipX + " flipY=" + flipY);
    }

    public Boolean flipX() { return flipX; }
    public void setFlipX(Boolean value) {
        Log.i(TAG,"setFlipX(" + value + ")");
        flipX = value;
    }
    public void setFlipY(Boolean value) {
        Log.i(TAG,"setFlipY(" + value + ")");
        flipY = value;
    }
    public void flipMyX() { this.flipX = !this.flipX; }
    public Boolean flipY() { return flipY; }

    /**
     * startStaticAnimation sets MOVING when the effect follows a character.
     */
    public Boolean isMoving() {
        return endType==endTypes.MOVING;
    }
    public Boolean isStatic() {
        return endType==endTypes.STATIC;
    }

    /**
     * Takes rounds off static, moving and line effects and stops them when none remain; a
     * runLength of -1 never runs out and other end types are untouched. A runLength of 3 minus 2
     * leaves 1, and a further 2 would give -1, which is clamped to 0 before stopping.
     */
    public void decrementRoundCounter(int numberOfRounds) {
        if(runLength==-1) { return; }
        if(endType==endTypes.STATIC || endType==endTypes.MOVING || endType==endTypes.LINE) {
            runLength = runLength - numberOfRounds;
            Log.i(TAG,"FX decrement " + name + " at " + gridX + "," + gridY + ":" + runLength);
            if (runLength <= 0) {
                runLength = 0;
                stopAnimation();
            }
        }
    }

    /**
     * Advances the effect by delta, returning pauseActionUntilFinished when it gets through the
     * whole call and false when it was done, is still delayed, or ended on the duration, arrival
     * snap or size check. Order matters: the delay is used up first, then frame and duration
     * counters, then movement or growth. scaleForHighSpeed multiplies movement, arc progress and
     * growth but not frame timing, so a scale of 2 doubles each step.
     */
    public Boolean decrementCountdown(float delta, float scaleForHighSpeed) {

        if(isDone) { return false; }

        if(delayCounter>0) {
            // Delta left over when the delay crosses zero is dropped; the effect starts on the
            // next call.
            delayCounter = delayCounter - delta;

            if(delayCounter<=0) {
                Log.i(TAG, "effect delay counter finished");
                relativeDelay=0f;
            }

            // return off-screen until we run out of delay
            return false;
        }

        // decrement the animation frame countdown
        if((cycleType!=cycleTypes.STATIC || cycleType!=cycleTypes.STATIC_PULSE || runLength>0) && drewItOnce) {
            // A frame change waits for the whole animationCounterReset, and a large delta still
            // advances at most one frame per call.
            animationCounter = animationCounter - delta;

            if (animationCounter <= 0) {
                moveToNextFrame(delta);
                animationCounter = animationCounterReset;
            }
            // A duration already below 0 is not counted again; ONCE_THRU and PING_PONG skip this
            // countdown and end through moveToNextFrame instead.
            if ((endType == endTypes.TIMED  || endType == endTypes.LINE) && (durationCounter >= 0)) {
                if (cycleType != cycleTypes.ONCE_THRU && cycleType != cycleTypes.PING_PONG) {
                    durationCounter = durationCounter - delta;
                    if (durationCounter < 0) {
                        Log.i(TAG, "hit end of effect duration");
                        stopAnimation();
                        return false;
                    }
                }
            }
        }

        if (endType == endTypes.DESTINATION && (directionX!=0 || directionY!=0)) {
            if(arcing) { arcCounter = arcCounter + (arcIncrement * delta * scaleForHighSpeed); }
            if(drewItOnce) {
                // Direction (0.6,0.8), movementSpeed 0.3, delta 0.02 and scale 1 move 0.0036 along
                // x and 0.0048 along y.
                gridX = gridX + (directionX * movementSpeed * delta * scaleForHighSpeed);
                gridY = gridY + (directionY * movementSpeed * delta * scaleForHighSpeed);
            }
            if (endType == endTypes.DESTINATION && drewItOnce) {

                // test for arrival at destination - if x OR y are within tolerance, we are done
                if ((Math.abs(directionX) >= Math.abs(directionY) && Math.abs(gridX - (destinationX + (directionX * destXOffset))) < (movementSpeed * delta * scaleForHighSpeed)  ||
                        (Math.abs(directionY) >= Math.abs(directionX) && Math.abs(gridY - (destinationY + (directionY * destYOffset))) < (movementSpeed * delta * scaleForHighSpeed)))) {
                    // Arrival is tested on the dominant axis against the destination pushed along
                    // the direction by the destination offsets, with one step as tolerance, and
                    // the effect snaps there and stops: a step of 0.006 with gridX 4.996 against
                    // 5.0 counts as arrived.
                    gridX = destinationX + (directionX * destXOffset);
                    gridY = destinationY + (directionY * destYOffset);
                    directionX = 0f;
                    directionY = 0f;
                    Log.i(TAG, "hit destination spot");
                    stopAnimation();
                    return false;
                }

                // test for reaching or passing the destination square
                else if (Math.abs(gridY - destinationY) < (movementSpeed * delta * scaleForHighSpeed) && Math.abs(gridX - destinationX) < (movementSpeed * delta * scaleForHighSpeed)) {
                    // Failing that, the effect stops within one step of the bare destination
                    // square on both axes, or once it lies beyond the square while heading toward
                    // -x or -y.
                    Log.i(TAG, "spot and destination are the same");
                    stopAnimation();
                } else if (directionX < 0 && destinationX > gridX) {
                    Log.i(TAG, "passed spot in X direction");
                    stopAnimation();
                } else if (directionY < 0 && destinationY > gridY) {
                    Log.i(TAG, "passed spot in Y direction");
                    stopAnimation();
                }
            }
        } else if (endType == endTypes.DESTINATION) {
            // A destination effect with no direction, such as one that already reached its square,
            // stops at once.
            stopAnimation();
        }

        if (endType == endTypes.EXPANDING) {
            // Growth is scaled like movement, and the size test runs even before the first draw.
            if(drewItOnce) { size = size + (movementSpeed * delta * scaleForHighSpeed); }
            if (size >= sizeTarget) {
                Log.i(TAG, "hit destination size");
                stopAnimation();
                return false;
            }
        }

        // Set at the end, so during the first full call frames, movement and growth are held back
        // and only arcCounter advances.
        drewItOnce = true;
        return pauseActionUntilFinished;
    }

    // advances the animation frame according to the cycle type
    private void moveToNextFrame(float delta) {
        // Called from decrementCountdown when animationCounter runs out; delta is that call's
        // delta and only scales the fade steps.
        switch(this.cycleType) {
            case RANDOM:
                // Any frame from 1 to numFrames, the current one included; with no frames it sets
                // 0, a key addImage never creates.
                if(numFrames != 0) { activeFrame = 1 + MathUtils.random(numFrames - 1);  }
                else { activeFrame = 0; }
                break;
            case STATIC_PULSE:
            case PING_PONG:
                // With numFrames 10, frame 11 turns into 9 going down; dropping below 0 bounces
                // destination and static effects up to frame 2, and ends others at frame -1, which
                // makes the image getters return null.
                activeFrame = activeFrame + activeFrameDirection;
                if(activeFrame > numFrames) {
                    activeFrameDirection = -1;
                    activeFrame = numFrames-1;
                } else if(activeFrame < 0 ) {
                    if(endType==endTypes.DESTINATION || endType==endTypes.STATIC) {
                        activeFrameDirection = 1;
                        activeFrame = 2;
                    } else {
                        activeFrame = -1;
                        animationCounterReset = 0;
                        durationCounter = 0;
                        stopAnimation();
                    }
                }

                // adjust opacity
                if(cycleType==cycleTypes.STATIC_PULSE) {
                    // Frame 1 gives opacityLowerLimit and frame 10 gives the lower limit plus nine
                    // steps.
                    opacity = opacityLowerLimit + (((float)activeFrame-1) * opacityChange);
                }

                break;
            case ONCE_THRU:
                // Frames run 1 to numFrames once; after the last, destination and static effects
                // restart at 1, while others end and hide with frame -1 and zeroed counters.
                activeFrame++;
                Log.i(TAG,"Next FX frame " + activeFrame);
                if(activeFrame > numFrames) {
                    if(endType==endTypes.DESTINATION || endType==endTypes.STATIC) {
                        activeFrame = 1;
                    } else {
                        activeFrame = -1;
                        animationCounterReset = 0;
                        durationCounter = 0;
                        stopAnimation();
                    }
                }
                break;
            case FADEOUT:
                activeFrame++;
                if(activeFrame > numFrames) {
                    activeFrame = 1;
                }
                // Drops by opacityChange times delta and is clamped at opacityLimit: 0.5 with a
                // step of 10 and delta 0.02 goes to 0.3.
                if(opacity>opacityLimit) {
                    opacity = opacity - (opacityChange * delta);
                    if(opacity<opacityLimit) {
                        opacity = opacityLimit;
                    }
                }
                break;
            case FADEIN:
                activeFrame++;
                if(activeFrame > numFrames) {
                    activeFrame = 1;
                }
                // Rises the same way, clamped at opacityLimit, which the start method set to the
                // opacity it had before zeroing it.
                if(opacity<opacityLimit) {
                    opacity = opacity + (opacityChange * delta);
                    if(opacity>opacityLimit) {
                        opacity = opacityLimit;
                    }
                }
                break;
            case STATIC:
                // Keeps the frame picked when the effect started.
                break;
            case LOOPING:
            default:
                activeFrame++;
                if(activeFrame > numFrames) {
                    activeFrame = 1;
                }
        }
    }

    /**
     * Saves a playing effect in a set field order that read must follow exactly, so a new field
     * has to go in the same place on both sides. Characters and abilities are stored by id, the
     * library entry by name, and a null mode or link as an empty string. Any exception is logged,
     * exported and raised as a load problem naming the section held in currentOperation.
     */
    @Override
    public void write(Kryo kryo, Output output) {

        String currentOperation = "";
        GameLoader loader = ScreenManager.getInstance().getGameLoader();
        ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();

        try {
            currentOperation = "header";

            loader.kWriteString(output, name);
            loader.kWriteString(output, path);
            loader.kWriteString(output, id);
            // A null cycleType throws here and is reported under the header section.
            loader.kWriteString(output, cycleType.toString());
            loader.kWriteInt(output, width);
            loader.kWriteInt(output, height);
            loader.kWriteInt(output, numFramesNormal);
            loader.kWriteInt(output, numFramesRotated);
            loader.kWriteInt(output, numFramesRotatedNS);
            if (directionalFlip!=null) { loader.kWriteBoolean(output, directionalFlip); }
            else { loader.kWriteBoolean(output, false); }
            loader.kWriteFloat(output, yOffset);
            loader.kWriteFloat(output, xOffset);
            loader.kWriteBoolean(output, doBodyFlips);
            loader.kWriteBoolean(output, allowRotated);
            loader.kWriteBoolean(output, onGround);
            loader.kWriteBoolean(output, behindCharacters);
            loader.kWriteFloat(output, FRAME_DURATION);

            currentOperation = "textures";

            // Each map is written as a count followed by key and value pairs; read steps over
            // them, so they only keep the stream layout in step.
            loader.kWriteInt(output, texturesMapById.size());
            for (Map.Entry<String, String> entry : texturesMapById.entrySet()) {
                loader.kWriteString(output, entry.getKey().toString());
                loader.kWriteString(output, entry.getValue().toString());
            }
            loader.kWriteInt(output, texturesMapByIdRotated.size());
            for (Map.Entry<String, String> entry : texturesMapByIdRotated.entrySet()) {
                loader.kWriteString(output, entry.getKey().toString());
                loader.kWriteString(output, entry.getValue().toString());
            }
            loader.kWriteInt(output, texturesMapByIdRotatedNS.size());
            for (Map.Entry<String, String> entry : texturesMapByIdRotatedNS.entrySet()) {
                loader.kWriteString(output, entry.getKey().toString());
                loader.kWriteString(output, entry.getValue().toString());
            }

            currentOperation = "frames";

            // Counters are saved so a reloaded effect resumes in the middle of its animation,
            // delay or duration.
            loader.kWriteInt(output, numFrames);
            loader.kWriteFloat(output, animationCounter);
            loader.kWriteFloat(output, animationCounterReset);
            loader.kWriteFloat(output, delayCounter);
            loader.kWriteFloat(output, durationCounter);
            loader.kWriteFloat(output, relativeDelay);

            currentOperation = "positioning";

            loader.kWriteString(output, endType.toString());
            loader.kWriteBoolean(output, isDone);
            loader.kWriteBoolean(output, readyForRemoval);
            loader.kWriteFloat(output, gridX);
            loader.kWriteFloat(output, gridY);
            loader.kWriteFloat(output, destinationX);
            loader.kWriteFloat(output, destinationY);
            loader.kWriteFloat(output, relativeMovementSpeed);
            loader.kWriteFloat(output, movementSpeed);
            loader.kWriteFloat(output, directionX);
            loader.kWriteFloat(output, directionY);
            loader.kWriteBoolean(output, flipX);
            loader.kWriteBoolean(output, flipY);
            loader.kWriteBoolean(output, offsetFlip);
            loader.kWriteInt(output, activeFrame);
            loader.kWriteInt(output, activeFrameDirection);

            currentOperation = "triggers";

            loader.kWriteString(output, triggerEffectAtDestination);
            loader.kWriteString(output, triggerEffectAfterDuration);
            loader.kWriteBoolean(output, pauseActionUntilFinished);
            loader.kWriteFloat(output, relativeFrameTime);
            loader.kWriteString(output, endingEffectName);
            loader.kWriteBoolean(output, usesRotated);
            loader.kWriteBoolean(output, usesRotatedNS);
            loader.kWriteInt(output, runLength);

            currentOperation = "ability";

            // Abilities are saved by UID and found again in the library on read.
            if(ability!=null) { loader.kWriteString(output, ability.UID); }
            else { loader.kWriteString(output, ""); }

            currentOperation = "effects";

            loader.kWriteBoolean(output, affectAllies);
            loader.kWriteBoolean(output, affectEnemies);
            loader.kWriteFloat(output, damageMitigation);
            loader.kWriteBoolean(output, doOptionalEffects);

            currentOperation = "mode";
            if(endingEffectMode!=null) { loader.kWriteString(output, endingEffectMode.toString()); }
            else { loader.kWriteString(output,""); }

            currentOperation = "ending fx char";
            if(endingEffectCharacter!=null) { loader.kWriteString(output, endingEffectCharacter.getId().toString()); }
            else { loader.kWriteString(output, ""); }

            currentOperation = "moves with char";
            if(movesWithCharacter!=null) { loader.kWriteString(output,movesWithCharacter.getId().toString()); }
            else { loader.kWriteString(output,""); }

            currentOperation = "target";
            if(target!=null) { loader.kWriteString(output,target.getId().toString()); }
            else { loader.kWriteString(output,""); }

            currentOperation = "defender";

            loader.kWriteString(output,defenderAnimation);
            loader.kWriteString(output,defenderSound);

            currentOperation = "libfx";

            // Only the entry's name is saved; read looks it up again to relink frame lookups.
            if(libraryEffect!=null) { loader.kWriteString(output,libraryEffect.name); }
            else { loader.kWriteString(output,""); }

            currentOperation = "destination offsets";

            loader.kWriteFloat(output, destYOffset);
            loader.kWriteFloat(output, destXOffset);

            currentOperation = "expansion size";

            loader.kWriteFloat(output, size);
            loader.kWriteFloat(output, sizeTarget);

            currentOperation = "water";

            loader.kWriteBoolean(output, waterSurface);

            currentOperation = "destination offsets";

            loader.kWriteFloat(output, gridXOffset);
            loader.kWriteFloat(output, gridYOffset);

            currentOperation = "limitGround";

            // The last six values after limitGround are read back only from saves of build 75 or
            // later.
            loader.kWriteString(output, limitGround);
            loader.kWriteInt(output, aoe);
            loader.kWriteBoolean(output, revealedTrap);
            loader.kWriteFloat(output, opacity);
            loader.kWriteFloat(output, opacityChange);
            loader.kWriteFloat(output, opacityLimit);
            loader.kWriteFloat(output, opacityLowerLimit);

        } catch(Exception e) {
            Log.i(TAG,"Error: " + e);
            ScreenManager.getInstance().getLibrary().exportErrorLog(e);

            ScreenManager.getInstance().setProblemState(true, ScreenManager.Problems.TOWN_LOAD_ERROR,
                    "Did not properly save active effect (" + currentOperation + ") ... " + e, e.getStackTrace());
        }
    }

    /**
     * Restores the fields write saved in the same order, then rebuilds the texture maps from the
     * library entry that has this effect's name. Empty strings leave an enum or link as it was. An
     * exception before success is set is logged and exported; one after it is ignored, leaving the
     * remaining fields as they were.
     */
    @Override
    public void read(Kryo kryo, Input input) {

        GameLoader loader = ScreenManager.getInstance().getGameLoader();
        Boolean success=false;

        try {
            name = loader.kReadString(input);
            path = loader.kReadString(input);
            id = loader.kReadString(input);
            String fxCycleType = loader.kReadString(input);
            // An empty cycle type keeps the current value; an unknown name makes valueOf throw,
            // which is logged since success is still false.
            if(!fxCycleType.equals("")) { cycleType = cycleTypes.valueOf(fxCycleType); }
            width = loader.kReadInt(input);
            height = loader.kReadInt(input);
            numFramesNormal = loader.kReadInt(input);
            numFramesRotated = loader.kReadInt(input);
            numFramesRotatedNS = loader.kReadInt(input);
            directionalFlip = loader.kReadBoolean(input);
            yOffset = loader.kReadFloat(input);
            xOffset = loader.kReadFloat(input);
            doBodyFlips = loader.kReadBoolean(input);
            allowRotated = loader.kReadBoolean(input);
            onGround = loader.kReadBoolean(input);
            behindCharacters = loader.kReadBoolean(input);
            FRAME_DURATION = loader.kReadFloat(input);

            // saved texture maps are skipped, they are restored from the library effect below
            texturesMapById.clear();
            // Each saved map is read as a count and pairs that are discarded, only to move past
            // them in the stream.
            int textureMapSize = loader.kReadInt(input);
            for(int i=0;i<textureMapSize;i++) {
                loader.kReadString(input);
                loader.kReadString(input);
            }
            texturesMapByIdRotated.clear();
            textureMapSize = loader.kReadInt(input);
            for(int i=0;i<textureMapSize;i++) {
                loader.kReadString(input);
                loader.kReadString(input);
            }
            texturesMapByIdRotatedNS.clear();
            textureMapSize = loader.kReadInt(input);
            for(int i=0;i<textureMapSize;i++) {
                loader.kReadString(input);
                loader.kReadString(input);
            }
            numFrames = loader.kReadInt(input);
            animationCounter = loader.kReadFloat(input);
            animationCounterReset = loader.kReadFloat(input);
            delayCounter = loader.kReadFloat(input);
            durationCounter = loader.kReadFloat(input);
            relativeDelay = loader.kReadFloat(input);

            String fxEndType = loader.kReadString(input);
            if(!fxEndType.equals("")) { endType = endTypes.valueOf(fxEndType); }

            isDone = loader.kReadBoolean(input);
            readyForRemoval = loader.kReadBoolean(input);
            gridX = loader.kReadFloat(input);
            gridY = loader.kReadFloat(input);
            destinationX = loader.kReadFloat(input);
            destinationY = loader.kReadFloat(input);
            relativeMovementSpeed = loader.kReadFloat(input);
            movementSpeed = loader.kReadFloat(input);
            directionX = loader.kReadFloat(input);
            directionY = loader.kReadFloat(input);
            flipX = loader.kReadBoolean(input);
            flipY = loader.kReadBoolean(input);
            offsetFlip = loader.kReadBoolean(input);
            activeFrame = loader.kReadInt(input);
            activeFrameDirection = loader.kReadInt(input);
            triggerEffectAtDestination = loader.kReadString(input);
            triggerEffectAfterDuration = loader.kReadString(input);
            pauseActionUntilFinished = loader.kReadBoolean(input);
            relativeFrameTime = loader.kReadFloat(input);
            endingEffectName = loader.kReadString(input);
            usesRotated = loader.kReadBoolean(input);
            usesRotatedNS = loader.kReadBoolean(input);
            runLength = loader.kReadInt(input);

            String fxAbility = loader.kReadString(input);
            // Cleared first, so an empty UID leaves no earlier ability, whereas the character
            // links below keep their old value when the saved id is empty.
            ability = null;
            if(!fxAbility.equals("")) {
                ability = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(fxAbility);
            }

            affectAllies = loader.kReadBoolean(input);
            affectEnemies = loader.kReadBoolean(input);
            damageMitigation = loader.kReadFloat(input);
            doOptionalEffects = loader.kReadBoolean(input);

            String fxMode = loader.kReadString(input);
            if(!fxMode.equals("")) { endingEffectMode = tapSelectionModes.valueOf(fxMode); }

            String fxCharacter = loader.kReadString(input);
            if(!fxCharacter.equals("")) {
                // A malformed id makes UUID.fromString throw; an id with no matching character
                // gives whatever getCharacter returns for it.
                endingEffectCharacter = ScreenManager.getInstance().getCharacterList().getCharacter(UUID.fromString(fxCharacter));
            }

            String movesWith = loader.kReadString(input);
            if(!movesWith.equals("")) {
                movesWithCharacter = ScreenManager.getInstance().getCharacterList().getCharacter(UUID.fromString(movesWith));
            }

            String fxTarget = loader.kReadString(input);
            if(!fxTarget.equals("")) { target = ScreenManager.getInstance().getCharacterList().getCharacter(UUID.fromString(fxTarget)); }

            defenderAnimation = loader.kReadString(input);
            defenderSound = loader.kReadString(input);

            String fxLibraryFx = loader.kReadString(input);
            if(!fxLibraryFx.equals("")) {
                // Sets the field from the saved library name; the local of the same name further
                // down is a separate lookup by this effect's own name.
                libraryEffect = ScreenManager.getInstance().getLibrary().getEffectFromLibrary(fxLibraryFx);
            }
            success=true;

            // fields below may be missing from older saves, so errors from here on are not reported
            destYOffset = loader.kReadFloat(input);
            destXOffset = loader.kReadFloat(input);
            size = loader.kReadFloat(input);
            sizeTarget = loader.kReadFloat(input);
            waterSurface = loader.kReadBoolean(input);
            gridXOffset = loader.kReadFloat(input);
            gridYOffset = loader.kReadFloat(input);
            limitGround = loader.kReadString(input);

            // Saves from before build 75 end before these six values, so they keep the values they
            // had.
            if(ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=75) {
                aoe = loader.kReadInt(input);
                revealedTrap = loader.kReadBoolean(input);
                opacity = loader.kReadFloat(input);
                opacityChange = loader.kReadFloat(input);
                opacityLimit = loader.kReadFloat(input);
                opacityLowerLimit = loader.kReadFloat(input);
            }

            // restore the texture maps from the library effect
            Effect libraryEffect = ScreenManager.getInstance().getLibrary().getEffectFromLibrary(name);
            // This local shadows the field; with no entry of this name the normal and rotated maps
            // stay empty after the clears above.
            if(libraryEffect != null) {

                texturesWaterMapById.clear();
                for(Map.Entry<String,String> entry : libraryEffect.getTexturesMapById().entrySet()) {
                    texturesMapById.put(entry.getKey(), entry.getValue());
                }
                texturesMapByIdRotated.clear();
                for(Map.Entry<String,String> entry : libraryEffect.getTexturesMapByIdRotated().entrySet()) {
                    texturesMapByIdRotated.put(entry.getKey(), entry.getValue());
                }
                texturesMapByIdRotatedNS.clear();
                for(Map.Entry<String,String> entry : libraryEffect.getTexturesMapByIdRotatedNS().entrySet()) {
                    texturesMapByIdRotatedNS.put(entry.getKey(), entry.getValue());
                }
                texturesOverlayMapById.clear();
                // Overlays are copied only when the entry has some, which also sets hasOverlays.
                if(libraryEffect.hasOverlays) {
                    hasOverlays = true;
                    for(Map.Entry<String,String> entry : libraryEffect.getTexturesOverlayMapById().entrySet()) {
                        texturesOverlayMapById.put(entry.getKey(), entry.getValue());
                    }
                }
                texturesWaterMapById.clear();
                for(Map.Entry<String,String> entry : libraryEffect.getTexturesWaterMapById().entrySet()) {
                    texturesWaterMapById.put(entry.getKey(), entry.getValue());
                }
            }

        } catch(Exception e) {
            if(!success) {
                Log.i(TAG,"Error: " + e);
                ScreenManager.getInstance().getLibrary().exportErrorLog(e);
            }
        }
    }
}
