/*
 * Holds every effect currently playing or lingering on the combat grid, and is the place where
 * effects are created, queried, advanced and retired. addEffect parses a semicolon-separated,
 * bracket-tagged effect name, takes a fresh Effect from the library and starts the matching
 * animation; area tags go instead to createStaticAOE, which makes one addEffect call per square.
 * act runs each frame: it counts down running effects, and for each finished one either starts the
 * next segment of its chain or applies the ability's closing logic, then removes it, while
 * endRound ages lingering effects once per round. The checkGrid queries let other code ask what
 * lies on a square. The library (set directly or by the first addEffect), the selection stack and
 * the character list must be in place before act or area creation runs, and the staticUpdated,
 * screenCenter, pause and lightingUpdated fields carry results back to callers.
 */
package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

/**
 * Effects are located by float gridX/gridY values; nearly every query truncates them to int before
 * comparing with a square, so an effect at 3.75,2.0 counts as being on square 3,2.
 */
public class ActiveEffectsList {

    /**
     * setGameSpeed multiplies the requested speed by this factor before storing it, so a requested
     * speed of 18 becomes 27, the same as the starting GAME_SPEED.
     */
    private static final float MOVING_FX_SPEED_MOD = 1.5f;
    private static final String TAG = "ActiveEffectsList";
    private com.elnofen.Library library = null;
    private CharacterList characterList = null;
    private GridSelectionStack selectionStack = null;
    /**
     * Scratch slot shared by the query and removal loops, each of which overwrites it. act
     * declares a local variable with the same name, so queries run from inside act (through
     * addEffect) do not disturb act's own loop.
     */
    private Effect currentEffect = null;
    /**
     * Passed to each Effect's decrementCountdown in act together with the library's frame delta;
     * it only changes through setGameSpeed.
     */
    private float GAME_SPEED = 27f;
    /**
     * Counts how many times effectStillGoing has reported an effect as still animating; every
     * addEffect call puts it back to zero.
     */
    private int breakoutCounter = 0;
    /**
     * Set whenever a static effect that is fixed to the ground (not riding on a character) is
     * added or finishes; wasStaticUpdated reports it once and then clears it.
     */
    private Boolean staticUpdated = false;
    /**
     * A value of -1 means there is no requested screen center. act sets these to the square where
     * a swallowed victim is placed, endRound sets them near a seeking effect, and
     * resetScreenCenter returns them to -1.
     */
    public int screenCenterX = -1, screenCenterY =-1;
    /**
     * act adds the postDelay of every effect it removes, and endRound sets it to 0.5 when a
     * seeking effect moves; nothing in this class reads it or resets it.
     */
    public float pause = 0f;
    /**
     * Set to true by act after it refreshes lighting for a removed effect; this class never sets
     * it back to false.
     */
    public Boolean lightingUpdated = false;

    /**
     * Entries are removed in place during iteration in several methods, which is why those loops
     * step their index back by one after each removal.
     */
    private Array<Effect> activeEffects;

    // CONSTRUCTOR
    public ActiveEffectsList(){
        activeEffects = new Array<Effect>();
    }

    /**
     * Many methods depend on this grid without checking it for null: act, addEffect when there is
     * no caster, createStaticAOE and createStaticLinear.
     */
    public void setSelectionStack(GridSelectionStack grid){
        selectionStack = grid;
    }

    public Array<Effect> getActiveEffects(){
        return activeEffects;
    }

    /**
     * Returns a new array holding every effect on the square that is either static or attached to
     * a character; an effect at gridX 4.9 matches x 4. The result is empty, never null, when
     * nothing matches.
     */
    public Array<Effect> getStaticEffects(int x, int y){
        Array<Effect> fx = new Array<Effect>();
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null){
                if (currentEffect.isStatic() || currentEffect.movesWithCharacter != null){
                    if ((int) currentEffect.gridX == x && (int) currentEffect.gridY == y){
                        fx.add(currentEffect);
                    }
                }
            }
        }
        return fx;
    }

    public int size(){
        return activeEffects.size;
    }

    /**
     * act reads library.getDeltaTime() without a null check, so either this setter or an earlier
     * addEffect call must have supplied the library first.
     */
    public void setLibrary(Library l){
        library = l;
    }

    /**
     * Read-and-clear: a second call with no new static change returns false, so each change is
     * reported to a single caller.
     */
    public Boolean wasStaticUpdated(){
        Boolean returnStatus = staticUpdated;
        staticUpdated = false;
        return returnStatus;
    }

    /**
     * Pushes a new frame duration to every effect in the list, whether it is running or lingering.
     */
    public void setEffectsFrameDuration(float td){
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null){
                currentEffect.setFrameDuration(td);
            }
        }
    }

    /**
     * Returns the first effect in list order whose truncated position is the square, whatever its
     * kind, wrapped in a new AbilityCaster. The caster slot is the effect's endingEffectCharacter,
     * and the result is null when nothing is there.
     */
    public AbilityCaster checkGridForAnyEffect(int x, int y){
        // check any effect
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                if ((int) currentEffect.gridX == x && (int) currentEffect.gridY == y) {
                    AbilityCaster action = new AbilityCaster();
                    action.ability = currentEffect.ability;
                    action.caster = currentEffect.endingEffectCharacter;
                    action.effect = currentEffect;
                    return action;
                }
            }
        }
        return null;
    }

    /**
     * Matches two kinds of effect: stationary effects not attached to anyone, and moving effects
     * placed away from the square of the character they follow. Other effects on the square are
     * passed over and the search goes on to the next entry.
     */
    public AbilityCaster checkGridForEffect(int x, int y){
        // check moving effects or static non-moving
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                if ((int) currentEffect.gridX == x && (int) currentEffect.gridY == y) {
                    if (!currentEffect.isMoving() && currentEffect.movesWithCharacter == null) {
                        AbilityCaster action = new AbilityCaster();
                        action.ability = currentEffect.ability;
                        action.caster = currentEffect.endingEffectCharacter;
                        action.effect = currentEffect;
                        return action;
                    }  else if (currentEffect.isMoving() && (currentEffect.gridYOffset != 0 || currentEffect.gridXOffset != 0)) {
                        if (currentEffect.ability != null){
                            AbilityCaster action = new AbilityCaster();
                            // With no abilityTrigger, the effect's own ability and its caster are
                            // returned. Otherwise the ability named by the trigger is looked up in
                            // the library and paired with the character the effect moves with, so
                            // the trigger acts on behalf of that carried character.
                            if (currentEffect.ability.abilityTrigger.equals("")){
                                action.ability = currentEffect.ability;
                                action.caster = currentEffect.endingEffectCharacter;
                            } else {
                                action.ability = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(currentEffect.ability.abilityTrigger);
                                action.caster = currentEffect.movesWithCharacter;
                            }
                            action.effect = currentEffect;
                            return action;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds the first non-moving effect on the square that would hurt ttr. When checkInvisible is
     * false, effects can be hidden from ttr first; an effect with no ability is never returned.
     */
    public AbilityCaster checkGridForNegativeEffect(CharacterRenderer ttr, int x, int y, Boolean checkInvisible){
        // check only negative non-moving effects
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                if ((int) currentEffect.gridX == x && (int) currentEffect.gridY == y) {
                    if (!currentEffect.isMoving()){
                        AbilityCaster action = new AbilityCaster();
                        action.ability = currentEffect.ability;
                        action.caster = currentEffect.endingEffectCharacter;
                        action.effect = currentEffect;
                        Boolean hidden = false;
                        // Hiding only happens when a character is given. A statically invisible
                        // ability is hidden from player-controlled characters, a visible one from
                        // everyone else, and any ability the character is immune to is always
                        // hidden.
                        if (!checkInvisible && action.ability != null){
                            if (ttr != null){
                                // player controlled and static invisibility - hide
                                if (action.ability.staticInvisible && ttr.isPlayerControlled()){
                                    hidden = true;
                                }
                                // not player controlled and not static invisibility - hide
                                if (!action.ability.staticInvisible && !ttr.isPlayerControlled()){
                                    hidden = true;
                                }
                                // immune - hide
                                if (ttr.isImmuneToAbility(action.ability)){
                                    hidden = true;
                                }
                            }
                        }
                        // Beyond hiding, abilities flagged invisible are never returned. A match
                        // needs health or non-physical damage, some other negative effect, or an
                        // ability that is bad for enemies whose caster regards ttr as an enemy.
                        if (!hidden && action.ability != null && !action.ability.invisible) {
                            if (action.ability.doesHealthDamage() || action.ability.doesNonPhysicalDamage()) {
                                return action;
                            } else if (action.ability.doesSomethingNegative()){
                                return action;
                            } else if (action.ability.badForEnemies && action.caster != null) {
                                if (action.caster.isMyEnemy(ttr)) {
                                    return action;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first static, non-moving effect on the square. addEffect and both area builders
     * use it to refuse placing a second static effect on a square that already has one.
     */
    public AbilityCaster checkGridForStaticEffect(int x, int y){
        // check static non-moving effects
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                if (currentEffect.isStatic()) {
                    if ((int) currentEffect.gridX == x && (int) currentEffect.gridY == y) {
                        if (!currentEffect.isMoving()) {
                            AbilityCaster action = new AbilityCaster();
                            action.ability = currentEffect.ability;
                            action.caster = currentEffect.endingEffectCharacter;
                            action.effect = currentEffect;
                            return action;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Narrows the static query further: the effect must have an ability, that ability must not be
     * a trigger, and the effect name must not contain "HIDDEN".
     */
    public AbilityCaster checkGridForVisibleStaticEffect(int x, int y){
        // check only visible static non-moving non-triggered effects.
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                if (currentEffect.isStatic()) {
                    if ((int) currentEffect.gridX == x && (int) currentEffect.gridY == y) {
                        if (!currentEffect.isMoving() && !currentEffect.name.contains("HIDDEN") && currentEffect.ability != null && !currentEffect.ability.trigger) {
                            AbilityCaster action = new AbilityCaster();
                            action.ability = currentEffect.ability;
                            action.caster = currentEffect.endingEffectCharacter;
                            action.effect = currentEffect;
                            return action;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A trap here means a static, non-moving effect whose ability has a non-empty triggeredEffect;
     * the first one found is returned.
     */
    public AbilityCaster checkGridForStaticTrap(int x, int y){
        // check only static non-moving effects that have a triggered effect.
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                if (currentEffect.isStatic()) {
                    if ((int) currentEffect.gridX == x && (int) currentEffect.gridY == y) {
                        if (!currentEffect.isMoving() && currentEffect.ability != null && !currentEffect.ability.triggeredEffect.equals("")) {
                            AbilityCaster action = new AbilityCaster();
                            action.ability = currentEffect.ability;
                            action.caster = currentEffect.endingEffectCharacter;
                            action.effect = currentEffect;
                            return action;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the first static, non-moving effect on the square is tested, and its ability must be
     * flamable. If that first effect is not flamable the result is null, even if another static
     * effect on the same square would qualify.
     */
    public AbilityCaster checkGridForFlamableStaticEffect(int x, int y){
        AbilityCaster fx = checkGridForStaticEffect(x, y);
        if (fx != null && fx.ability != null){
            if (fx.ability.flamable){
                return fx;
            }
        }
        return null;
    }

    /**
     * Same pattern as the flamable check: the first static, non-moving effect on the square is
     * returned only if its ability is wet.
     */
    public AbilityCaster checkGridForWetStaticEffect(int x, int y){
        AbilityCaster fx = checkGridForStaticEffect(x, y);
        if (fx != null && fx.ability != null){
            if (fx.ability.wet){
                return fx;
            }
        }
        return null;
    }

    /**
     * Collects every static, non-moving effect with a flamable ability across the whole grid. The
     * list is new on each call and empty when there are none.
     */
    public ArrayList<AbilityCaster> getFlamableStaticFX(){
        ArrayList<AbilityCaster> fx = new ArrayList<AbilityCaster>();
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                if (currentEffect.isStatic() && currentEffect.ability != null && currentEffect.ability.flamable) {
                    if (!currentEffect.isMoving()) {
                        AbilityCaster action = new AbilityCaster();
                        action.ability = currentEffect.ability;
                        action.caster = currentEffect.endingEffectCharacter;
                        action.effect = currentEffect;
                        fx.add(action);
                    }
                }
            }
        }
        return fx;
    }

    /**
     * Matches on the square of the character the effect is attached to, not on the effect's own
     * gridX/gridY, and only considers static effects that move with a character. Each entry
     * checked is logged.
     */
    public AbilityCaster checkGridForMovingEffect(int x, int y){
        com.elnofen.Log.i(TAG, "checkGridForMovingEffect(" + x + ", " + y + ")");
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                com.elnofen.Log.i(TAG, "fx " + currentEffect.name + " movesWithCharacter=" + (currentEffect.movesWithCharacter != null) + " x=" + currentEffect.gridX + " y=" + currentEffect.gridY);
                if (currentEffect.movesWithCharacter != null && currentEffect.isStatic()) {
                    if ((int) currentEffect.movesWithCharacter.getGridX() == x && (int) currentEffect.movesWithCharacter.getGridY() == y) {
                        AbilityCaster action = new AbilityCaster();
                        action.ability = currentEffect.ability;
                        action.caster = currentEffect.endingEffectCharacter;
                        action.effect = currentEffect;
                        return action;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks for an effect carried by the given character by comparing ids with equals, and returns
     * the first one found or null; cr must not be null.
     */
    public Effect checkCharacterForMovingEffect(CharacterRenderer cr){
        // check for an effect moving with the character
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                if (currentEffect.movesWithCharacter != null) {
                    if (currentEffect.movesWithCharacter.getId().equals(cr.getId())) {
                        return currentEffect;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Adds up damageMitigation over all effects carried by the character; two attached effects
     * worth 0.2 and 0.3 give 0.5, and none gives 0.
     */
    public float getCharacterProtectionAmount(CharacterRenderer cr){
        // sum the damage mitigation of effects moving with the character
        float rtn = 0f;
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                if (currentEffect.movesWithCharacter != null) {
                    if (currentEffect.movesWithCharacter.getId().equals(cr.getId())) {
                        rtn += currentEffect.damageMitigation;
                    }
                }
            }
        }

        return rtn;
    }

    /**
     * Same search as checkCharacterForMovingEffect, but returns the effect wrapped in an
     * AbilityCaster with its endingEffectCharacter as the caster.
     */
    public AbilityCaster checkCharacterForMovingEffectAC(CharacterRenderer cr){
        // check for an effect moving with the character
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                if (currentEffect.movesWithCharacter != null) {
                    if (currentEffect.movesWithCharacter.getId().equals(cr.getId())) {
                        AbilityCaster action = new AbilityCaster();
                        action.ability = currentEffect.ability;
                        action.caster = currentEffect.endingEffectCharacter;
                        action.effect = currentEffect;
                        return action;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Reports true while act still has work that should keep the action from moving on. That is
     * either a finished effect whose caster still has an ending mode other than NOTHING to apply,
     * or a running effect that is neither static nor attached, which is still animating. Static
     * and attached effects linger for rounds and never hold this up.
     */
    public Boolean effectStillGoing(){
        for (int i = 0;  i < activeEffects.size; i++ ){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null){
                // the effect should step through and finish itself... then set its effectDone flag
                if (currentEffect.isDone) {
                    if (currentEffect.endingEffectCharacter != null) {
                        if (currentEffect.endingEffectMode != null){
                            if (currentEffect.endingEffectMode != CharacterRenderer.tapSelectionModes.NOTHING){
                                return true;
                            }
                        }
                    }
                } else {
                    // look for any static non-moving effects
                    if (!currentEffect.isStatic() && currentEffect.movesWithCharacter == null){
                        // still animating!!
                        com.elnofen.Log.i(TAG, "   effect " + i + " " + currentEffect.name + " still going...");
                        breakoutCounter++;
                        // Once more than 1000 still-animating reports have been made without an
                        // addEffect in between, this returns false; the counter is not reset here,
                        // so later calls keep returning false until the next addEffect.
                        if (breakoutCounter > 1000){
                            // avoids endless animations
                            com.elnofen.Log.i(TAG, "*** Hit Breakout counter of 1,000 ***");
                            return false;
                        } else {
                            return true;
                        }
                    }
                }

            }
        }
        return false;
    }

    /**
     * Example: a requested speed of 20 is stored as 20 × 1.5 = 30.
     */
    public void setGameSpeed(float f){
        GAME_SPEED = f * MOVING_FX_SPEED_MOD;
    }

    /**
     * Called once per frame. In the first pass each finished effect is handled (defender
     * animation, next segment or closing ability logic, hit at destination) and marked
     * readyForRemoval, and each running effect is counted down. The second pass removes the marked
     * effects. Returns true when some effect's countdown reported it was still running this frame.
     */
    public Boolean act(float delta, ObjectList objects, HistoryLogObject history, ArrayList<CharacterRenderer> combatants){
        // run through the array and step each effect through any animations.
        //  after animation stop and if it's more than one effect in the sequence - kick start the next one in the sequence
        Boolean stillGoing = false;
        // One delta is taken from the library for the whole frame, so every effect counts down by
        // the same amount.
        float gameDelta = library.getDeltaTime();
        for (int i = 0; i < activeEffects.size; i++) {
            // A local variable that shadows the field, so query calls made from within the loop
            // body cannot change which effect is being handled.
            Effect currentEffect = activeEffects.get(i);

            if (currentEffect.isDone){
                com.elnofen.Log.i(TAG, "processing effect " + i + " " + currentEffect.name + " at " + currentEffect.gridX + ", " + currentEffect.gridY + " (isDone=" + currentEffect.isDone + ")");
                // A ground-fixed static effect ending changes what lies on the grid, so callers
                // polling wasStaticUpdated are told.
                if (currentEffect.isStatic() && currentEffect.movesWithCharacter == null) {
                    staticUpdated = true;
                }
                if (library.COMBAT_LOGGING) {
                    addToHistoryLog(history, "processing effect " + i + " " + currentEffect.name + " at " + currentEffect.gridX + ", " + currentEffect.gridY + " (isDone=" + currentEffect.isDone + ")");
                }
                currentEffect.pauseActionUntilFinished = false;

                if (currentEffect.target != null){
                    // An effect named DISAPPEAR makes its target invulnerable and invisible with
                    // status value 2 and immobilizes it.
                    if (currentEffect.name.equals("DISAPPEAR")){
                        com.elnofen.Log.i(TAG,"*** effect is DISAPPEAR - hiding " + currentEffect.target.stats.getCharacterName());
                        currentEffect.target.stats.setInvulnerableStatus(2);
                        currentEffect.target.stats.setInvisibleStatus(2);
                        currentEffect.target.stats.setImmobilizedStatus(true);
                    }

                    // handle defenderAnimation logic

                    if (!currentEffect.defenderAnimation.equals("") && !currentEffect.defenderAnimation.equals("X")) {
                        String[] defenderAnimations = currentEffect.defenderAnimation.split(";");
                        // For abilities that are bad for enemies but count as support or defense,
                        // a target that is the caster's ally gets the ability's own defender
                        // animation string in place of the effect's.
                        if (currentEffect.ability != null && currentEffect.ability.badForEnemies) {
                            if ((currentEffect.ability.support || currentEffect.ability.defense) && currentEffect.endingEffectCharacter != null) {
                                if (currentEffect.target != null) {
                                    if (currentEffect.endingEffectCharacter.isMyAlly(currentEffect.target)) {
                                        String s = "";
                                        s = currentEffect.ability.getDefenderAnimation(-1, currentEffect.endingEffectCharacter, currentEffect.target);
                                        defenderAnimations = s.split(";");
                                    }
                                }
                            }
                        }
                        // Example: "Hit;Idle" plays Hit and then returns to Idle, while a plain
                        // "Hit" uses the shorter call with no reset animation. defenderSound is
                        // split the same way.
                        String defenderAnimation = defenderAnimations[0];
                        String defenderResetAnimation = "";
                        if (defenderAnimations.length > 1){
                            defenderResetAnimation = defenderAnimations[1];
                        }
                        com.elnofen.Log.i(TAG, currentEffect.target.stats.getCharacterName() + " using animations " + defenderAnimation + " and then " + defenderResetAnimation);
                        currentEffect.target.setDefaultAnimationName();
                        String defenderSound = "";
                        String defenderResetSound = "";
                        if (!currentEffect.defenderSound.equals("")){
                            String[] defenderSounds = currentEffect.defenderSound.split(";");
                            defenderSound = defenderSounds[0];
                            if (defenderSounds.length > 1){
                                defenderResetSound = defenderSounds[1];
                            }
                        }
                        if (!defenderResetAnimation.equals("")) {
                            currentEffect.target.animations.setCurrentAnimation(defenderAnimation, defenderResetAnimation, defenderSound, defenderResetSound, 0f);
                        } else {
                            currentEffect.target.animations.setCurrentAnimation(defenderAnimation, defenderSound, 0f);
                        }
                    }
                } else {
                    com.elnofen.Log.i(TAG, "target is null");
                }

                // A non-empty endingEffectName holds the rest of the chain, so this effect hands
                // over to the next segment instead of applying the ability.
                if (!currentEffect.endingEffectName.equals("")) {
                    // start the next effect in the sequence
                    com.elnofen.Log.i(TAG, "triggering subsequent effect " + currentEffect.endingEffectName);
                    Boolean forceFlip = currentEffect.forceDirectionalFlip;
                    Boolean flipValue = currentEffect.directionalFlipValue;
                    // Destination, line and point-to-point effects are moved to their truncated
                    // destination first, so the next segment starts where this one landed.
                    if (currentEffect.endType == Effect.endTypes.DESTINATION || currentEffect.endType == Effect.endTypes.LINE || (currentEffect.ability != null && currentEffect.ability.targetingType == Ability.targetingTypes.POINT_TO_POINT)) {
                        currentEffect.gridX = (int) currentEffect.destinationX;
                        currentEffect.gridY = (int) currentEffect.destinationY;
                    }
                    // same for AOE effects
                    if (currentEffect.endingEffectName.startsWith("[A") || currentEffect.endingEffectName.startsWith("[OA")) {
                        com.elnofen.Log.i(TAG, "Found Area of Effect type " + currentEffect.endingEffectName);
                        // get rid of the A so the rest of the ability text is in place
                        // just injecting the AOE into the current position
                        if (currentEffect.endingEffectName.startsWith("[A")) {
                            currentEffect.endingEffectName = "[" + currentEffect.endingEffectName.substring(2, currentEffect.endingEffectName.length());
                        } else {
                            currentEffect.endingEffectName = "[" + currentEffect.endingEffectName.substring(3, currentEffect.endingEffectName.length());
                        }
                        // These flags go to createStaticAOE, with affectSelf taking the
                        // doPostLogic slot. Self is included for range 0 by default. Damage-to-all
                        // abilities hit allies and enemies, and offensive ones include self only
                        // with range above 0 plus damage. Otherwise offense hits enemies only,
                        // support and defense hit allies and self, range 0 hits allies, and
                        // anything else hits neither. Example: offensive, dmgToAll, range 2,
                        // health damage gives all three true.
                        Boolean affectSelf;
                        Boolean affectEnemies;
                        Boolean affectAllies;
                        affectSelf = currentEffect.ability.baseRange == 0;
                        if (currentEffect.ability.dmgToAll) {
                            affectAllies = true;
                            affectEnemies = true;
                            if (currentEffect.ability.offense) {
                                affectSelf = (currentEffect.ability.baseRange > 0 && (currentEffect.ability.doesHealthDamage() || currentEffect.ability.doesNonPhysicalDamage()));
                            }
                        } else {
                            if (currentEffect.ability.offense) {
                                affectEnemies = true;
                                affectAllies = false;
                                affectSelf = false;
                            } else if (currentEffect.ability.support) {
                                affectEnemies = false;
                                affectAllies = true;
                                affectSelf = true;
                            } else if (currentEffect.ability.defense) {
                                affectEnemies = false;
                                affectAllies = true;
                                affectSelf = true;
                            } else if (currentEffect.ability.baseRange == 0) {
                                affectEnemies = false;
                                affectAllies = true;
                            } else {
                                affectEnemies = false;
                                affectAllies = false;
                            }
                        }
                        createStaticAOE(library, currentEffect.endingEffectName, (int) currentEffect.gridX, (int) currentEffect.gridY, currentEffect.aoe, currentEffect.runLength, currentEffect.relativeDelay, affectEnemies, affectAllies, affectSelf, currentEffect.ability, currentEffect.endingEffectCharacter, currentEffect.endingEffectMode, currentEffect.movesWithCharacter, objects);
                    } else {
                        // not AOE - just send to the final effect...
                        addEffect(library, currentEffect.endingEffectName, currentEffect.target, currentEffect.doOptionalEffects, currentEffect.relativeFrameTime, (int) currentEffect.gridX, (int) currentEffect.gridY, (int) currentEffect.destinationX, (int) currentEffect.destinationY, currentEffect.relativeMovementSpeed, currentEffect.relativeDelay, currentEffect.pauseActionUntilFinished, currentEffect.runLength, currentEffect.affectEnemies, currentEffect.affectAllies, true, currentEffect.ability, currentEffect.endingEffectCharacter, currentEffect.endingEffectMode, currentEffect.movesWithCharacter, false, false, "", "", currentEffect.triggerHitAtDestination, currentEffect.postDelay, objects, (int) currentEffect.gridXOffset, (int) currentEffect.gridYOffset, currentEffect.aoe, forceFlip, flipValue);
                    }
                } else {
                    // this effect is the last in its sequence - process any ability logic
                    // using the endingEffectCharacter as the caster
                    Boolean processEffect = true;
                    if (currentEffect.ability != null){
                        if (library.COMBAT_LOGGING) {
                            addToHistoryLog(history, "   * Last effect, ending - ability=" + currentEffect.ability.name);
                        }
                        // For contact-based abilities that both immobilize and paralyze, the
                        // character standing on the effect's final square is released from both
                        // states when the effect ends.
                        if (currentEffect.ability.immobilize && currentEffect.ability.paralyzeMod > 0f && currentEffect.ability.contactBased){
                            // reset the immobilize status for the thing being attacked (x/y according to final attack location)
                            CharacterRenderer attackedTTR = characterList.getCharacter((int) currentEffect.gridX, (int) currentEffect.gridY);
                            if (attackedTTR != null){
                                if (library.COMBAT_LOGGING){
                                    addToHistoryLog(history, "resetting immobile for " + attackedTTR.stats.getCharacterName());
                                }
                                attackedTTR.stats.setImmobilizedStatus(false);
                                attackedTTR.stats.removeParalyzedStatus();
                            }
                        }
                        // special param for "return weapon"
                        if (currentEffect.ability.special.contains("return_weapon")){
                            com.elnofen.Log.i(TAG, "ability is 'return_weapon' type, dontReturnWeapon=" + currentEffect.ability.dontReturnWeapon);
                            if (!currentEffect.ability.dontReturnWeapon) {
                                // The return is only played when the effect ended more than one
                                // square away on either axis; with the caster at 2,2 and the
                                // effect at 5,3, |5−2| = 3 triggers it, while an adjacent square
                                // does not.
                                if (Math.abs(currentEffect.gridX - (int) currentEffect.endingEffectCharacter.getGridX()) > 1 || Math.abs(currentEffect.gridY - (int) currentEffect.endingEffectCharacter.getGridY()) > 1) {
                                    // far enough away - add an extra effect returning the weapon to the caster
                                    String sound = currentEffect.ability.getProjectileSound(currentEffect.endingEffectCharacter);
                                    if (!sound.equals("")) {
                                        library.playSound(sound);
                                    }
                                    float delay = 0f;
                                    if (currentEffect.doOptionalEffects) {
                                        delay = 0.25f;
                                    }
                                    // Starts a reverse effect that carries the weapon back from
                                    // the landing square to the caster. It keeps the caster's
                                    // ending mode, so the mode change waits for that return effect
                                    // to finish. Setting dontReturnWeapon means that, when this
                                    // ability's effect ends again, the drop branch below runs in
                                    // place of another return.
                                    addEffect(library, "[R]HAMMER_THROW", currentEffect.endingEffectCharacter, true, 1f, (int) currentEffect.endingEffectCharacter.getGridX(), (int) currentEffect.endingEffectCharacter.getGridY(), (int) currentEffect.gridX, (int) currentEffect.gridY, 1f, delay, true, 1, false, false, true, currentEffect.ability, currentEffect.endingEffectCharacter, currentEffect.endingEffectMode, null, false, false, "", "", -1);

                                    processEffect = false;
                                    currentEffect.ability.dontReturnWeapon = true;
                                }
                            } else {
                                // drop the weapon
                                if (currentEffect.endingEffectCharacter.activeAbility.droppedWeapon) {
                                    if (currentEffect.endingEffectCharacter.getWeaponForPrimarySlot() != null) {
                                        currentEffect.endingEffectCharacter.dropWeapon((int) currentEffect.gridX, (int) currentEffect.gridY, history, selectionStack, objects);
                                    }
                                }
                            }
                        }
                    }

                    if (processEffect) {
                        if (currentEffect.endingEffectCharacter != null && currentEffect.endingEffectMode != null && currentEffect.endingEffectMode != CharacterRenderer.tapSelectionModes.NOTHING) {
                            com.elnofen.Log.i(TAG, "Last effect ending and changing caster's mode to " + currentEffect.endingEffectMode);
                            currentEffect.endingEffectCharacter.setMode(currentEffect.endingEffectMode, 0f);
                        } else {
                            com.elnofen.Log.i(TAG, "last effect in sequence done.");
                        }
                        // The end of a static-in-place or attached effect undoes the statuses it
                        // imposed on whoever stands on its destination square.
                        if (currentEffect.ability != null && (currentEffect.ability.staticInPlace || currentEffect.movesWithCharacter != null)) {

                            // CANCELS FROZEN, IMMOBILIZED AND PARALYZED STATUS


                            CharacterRenderer debuffedTTR = selectionStack.checkSquareForCharacter((int) currentEffect.destinationX, (int) currentEffect.destinationY);
                            if (debuffedTTR != null) {
                                com.elnofen.Log.i(TAG, "The affected character was " + debuffedTTR.stats.getCharacterName());
                                // cancels any freeze status if the freeze effect fades in place
                                Boolean updateAnimation = false;
                                if (currentEffect.ability.frozen) {
                                    debuffedTTR.stats.setFrozenStatus(false);
                                    updateAnimation = true;
                                    com.elnofen.Log.i(TAG, "Turning off frozen status");
                                }
                                // cancels any immobilize status if there is an immobilize effect that fades in place
                                if (currentEffect.ability.immobilize) {
                                    debuffedTTR.stats.setImmobilizedStatus(false);
                                    updateAnimation = true;
                                    com.elnofen.Log.i(TAG, "Turning off immobilize status");
                                }
                                // cancels any paralyze status if there is an para effect that fades in place
                                if (currentEffect.ability.paralyzeMod > 0f) {
                                    debuffedTTR.stats.removeParalyzedStatus();
                                    updateAnimation = true;
                                    com.elnofen.Log.i(TAG, "Turning off paralyze status");
                                }
                                // cancels any resistances granted by a protection effect that stays with the character.
                                if (currentEffect.ability.baseShieldPts > 0f) {
                                    if (currentEffect.movesWithCharacter != null) {
                                        com.elnofen.Log.i(TAG, "Turning off resistances granted by protection status");
                                        if (currentEffect.ability.elementalResistance != 0) {
                                            currentEffect.movesWithCharacter.stats.resetElementalResist();
                                        }
                                        if (currentEffect.ability.allEffectsResistance != 0){
                                            currentEffect.movesWithCharacter.stats.resetAllEffectsResist();
                                        }
                                        if (currentEffect.ability.bleedResistance != 0){
                                            currentEffect.movesWithCharacter.stats.resetBleedResist();
                                        }
                                        if (currentEffect.ability.slowResistance != 0){
                                            currentEffect.movesWithCharacter.stats.resetSlowResist();
                                        }
                                        if (currentEffect.ability.weakResistance != 0){
                                            currentEffect.movesWithCharacter.stats.resetWeakResist();
                                        }
                                        if (currentEffect.ability.stunResistance != 0){
                                            currentEffect.movesWithCharacter.stats.resetStunResist();
                                        }
                                        if (currentEffect.ability.blindResistance != 0){
                                            currentEffect.movesWithCharacter.stats.resetBlindResist();
                                        }
                                        if (currentEffect.ability.panicResistance != 0){
                                            currentEffect.movesWithCharacter.stats.resetPanicResist();
                                        }
                                        if (currentEffect.ability.sleepResistance != 0){
                                            currentEffect.movesWithCharacter.stats.resetSleepResist();
                                        }
                                        if (currentEffect.ability.confuseResistance != 0){
                                            currentEffect.movesWithCharacter.stats.resetConfuseResist();
                                        }
                                        if (currentEffect.movesWithCharacter.stats.getStatusText(true).equals("")){
                                            currentEffect.movesWithCharacter.stats.tempBonusStatus = 0;
                                        }
                                        if (currentEffect.movesWithCharacter.stats.getStatusText(false).equals("")){
                                            currentEffect.movesWithCharacter.stats.tempPenaltyStatus = 0;
                                        }
                                    }
                                }
                                // fixes any changes to animation states needed for status identification
                                if (updateAnimation) {
                                    debuffedTTR.setDefaultAnimationName();
                                    debuffedTTR.animations.setCurrentAnimation(debuffedTTR.getDefaultAnimationName(), "", 0f);
                                }

                            } else {
                                com.elnofen.Log.i(TAG, "No character at " + (int) currentEffect.destinationX + "," + (int) currentEffect.destinationY);
                            }
                            // A static attachment that can be broken by damage ends by releasing
                            // its holder: the holder's damageToUnattach goes to -1, it switches to
                            // keeping away to regenerate, and both characters go back to their
                            // default animations.
                            if (currentEffect.ability.damageToUnattach > 0 && currentEffect.cycleType == Effect.cycleTypes.STATIC) {
                                com.elnofen.Log.i(TAG, "Detaching attachment effect from " + currentEffect.movesWithCharacter.stats.getCharacterName());
                                addToHistoryLog(history, currentEffect.endingEffectCharacter.stats.getCharacterName() + " releases " + currentEffect.movesWithCharacter.stats.getCharacterName() + ".");
                                currentEffect.endingEffectCharacter.stats.damageToUnattach = -1;
                                currentEffect.endingEffectCharacter.setAIMode(CharacterRenderer.aiModes.KEEP_AWAY_TO_REGEN);
                                currentEffect.movesWithCharacter.setDefaultAnimationName();
                                currentEffect.movesWithCharacter.animations.setCurrentAnimation(currentEffect.movesWithCharacter.getDefaultAnimationName(), "", 0f);
                                currentEffect.endingEffectCharacter.setDefaultAnimationName();
                                currentEffect.endingEffectCharacter.animations.setCurrentAnimation(currentEffect.endingEffectCharacter.getDefaultAnimationName(), "", 0f);
                            }
                            // A static swallow effect ends by spitting the victim up: the
                            // swallower cannot attack for 2, switches to keeping away to
                            // regenerate, and plays "Swallow", while the victim loses its
                            // swallowed state.
                            if (currentEffect.ability.damageToSpitUp > 0 && currentEffect.cycleType == Effect.cycleTypes.STATIC){
                                CharacterRenderer victim = currentEffect.endingEffectCharacter.getCharacterSwallowed();

                                currentEffect.endingEffectCharacter.stats.damageToSpitUp = -1;
                                currentEffect.endingEffectCharacter.stats.setCantAttackStatus(2);
                                currentEffect.endingEffectCharacter.setAIMode(CharacterRenderer.aiModes.KEEP_AWAY_TO_REGEN);
                                currentEffect.endingEffectCharacter.setDefaultAnimationName();
                                currentEffect.endingEffectCharacter.animations.setCurrentAnimation("Swallow", "", 0f);
                                // get rid of the swallow status for the victim
                                if (victim != null) {
                                    victim.stats.setSwallowed(false);
                                    victim.swallowedBy = null;
                                }
                                // place the victim in a free adjacent space
                                Vector2 attackerLoc = new Vector2((int)currentEffect.endingEffectCharacter.getGridX(), (int)currentEffect.endingEffectCharacter.getGridY());
                                Vector2 victimLoc = new Vector2(-1, -1);
                                Vector2 adjacentSpot = new Vector2(-1, -1);
                                if (!currentEffect.endingEffectCharacter.animations.isOppositeDirection()){
                                    adjacentSpot = library.getRelativeGridSpot((int)attackerLoc.x, (int)attackerLoc.y, "E");
                                } else {
                                    adjacentSpot = library.getRelativeGridSpot((int)attackerLoc.x, (int)attackerLoc.y, "S");
                                }
                                if (ScreenManager.getInstance().getCharacterList().getCharacter((int)adjacentSpot.x, (int)adjacentSpot.y) == null && selectionStack.isCellPassable((int)adjacentSpot.x, (int)adjacentSpot.y)) {
                                    victimLoc = adjacentSpot;
                                } else {
                                    // spot is occupied - try another
                                    if (!currentEffect.endingEffectCharacter.animations.isOppositeDirection()){
                                        adjacentSpot = library.getRelativeGridSpot((int)attackerLoc.x, (int)attackerLoc.y, "N");
                                    } else {
                                        adjacentSpot = library.getRelativeGridSpot((int)attackerLoc.x, (int)attackerLoc.y, "W");
                                    }
                                    if (ScreenManager.getInstance().getCharacterList().getCharacter((int)adjacentSpot.x, (int)adjacentSpot.y) == null && selectionStack.isCellPassable((int)adjacentSpot.x, (int)adjacentSpot.y)){
                                        victimLoc = adjacentSpot;
                                    } else {
                                        // found no empty square - place victim at predator square
                                        victimLoc = attackerLoc;
                                    }
                                }
                                // Asks the screen to center on the square where the victim was
                                // placed.
                                screenCenterX = (int) victimLoc.x;
                                screenCenterY = (int) victimLoc.y;

                                if (victim != null) {
                                    victim.setGridX(victimLoc.x);
                                    victim.setGridY(victimLoc.y);
                                    victim.setMode(CharacterRenderer.tapSelectionModes.FALLING_DOWN, 0f);
                                    addToHistoryLog(history, currentEffect.endingEffectCharacter.stats.getCharacterName() + " spits up " + victim.stats.getCharacterName() + ".");
                                }
                                library.playSound("vomit.ogg");
                                // A static regurgitation effect lasting 4 rounds is left on the
                                // victim's square, with ending mode NOTHING so the swallower's
                                // mode is not changed by it.
                                addEffect(library, "[S]REGURGITATION", currentEffect.endingEffectCharacter, true, 1f, (int) victimLoc.x, (int) victimLoc.y, (int) victimLoc.x, (int) victimLoc.y, 1f, 1f, true, 4, false, false, false, null, currentEffect.endingEffectCharacter, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "", "", -1);
                            }
                        }
                    }
                }

                // Effects flagged to hit at their destination, whose chain has ended or continues
                // with a static segment, make the character on the destination square go through
                // effect activation and then a resolved HIT from the effect's caster.
                if (currentEffect.triggerHitAtDestination && currentEffect.ability.staticInPlace && (currentEffect.endingEffectName.equals("") || currentEffect.endingEffectName.startsWith("[S"))) {
                    //  check for character in the square and run attacker through the "hit" calculations
                    if (currentEffect.ability != null){
                        CharacterRenderer ttr = selectionStack.checkSquareForCharacter((int) currentEffect.destinationX, (int) currentEffect.destinationY);
                        if (ttr != null) {
                            com.elnofen.Log.i(TAG, ttr.stats.getCharacterName() + " is hit by a static FX with destination trigger");
                            AbilityCaster action = new AbilityCaster();
                            action.ability = currentEffect.ability;
                            action.caster = currentEffect.endingEffectCharacter;
                            action.effect = currentEffect;
                            if (ttr.activateEffect(action, history, this, false, selectionStack, objects)) {
                                ttr.resolveAttack(action.caster, CharacterRenderer.meleeResults.HIT, null, null, action.ability, ttr.defenderReduceStamina, 0f, ttr.defenderDamage, ttr.defenderRawDamage, history, this, selectionStack, objects, true, "static FX is done and triggerHitAtDestination", combatants, false);
                            }
                        }
                    } else {
                        com.elnofen.Log.i(TAG, "No character at " + (int) currentEffect.destinationX + "," + (int) currentEffect.destinationY);
                    }
                }



                // in all cases mark the effect for removal
                currentEffect.readyForRemoval = true;
            } else {

                // once one effect is still going the rest are not counted down this frame
                if (!stillGoing){
                    // Once one effect reports that it is still running, every effect after it in
                    // the list skips its countdown this frame, so effects later in the list wait
                    // until those before them stop reporting activity.
                    if (currentEffect.decrementCountdown(gameDelta, GAME_SPEED)){
                        stillGoing = true;
                    }
                }

                // didLighting is set on the first frame an effect is counted down, so this block
                // runs only once per effect.
                if (!currentEffect.didLighting){
                    currentEffect.didLighting = true;
                    float light = currentEffect.lighting;
                }

                // A moving effect attached to a character is moved to the character's position
                // plus its fixed offset every frame, and mirrors the character's facing through
                // offsetFlip.
                if (currentEffect.isMoving() && currentEffect.movesWithCharacter != null){
                    // updates location of an effect that moves with the character it's on
                    // the offset keeps the effect relative to the character
                    currentEffect.gridX = currentEffect.movesWithCharacter.getGridX() + currentEffect.gridXOffset;
                    currentEffect.gridY = currentEffect.movesWithCharacter.getGridY() + currentEffect.gridYOffset;
                    currentEffect.offsetFlip = currentEffect.movesWithCharacter.animations.isOppositeDirection();
                }
            }
        }



        // Removal is kept to a second pass so the first pass never loses its place while it is
        // still handling finished effects.
        for (int i = 0; i < activeEffects.size; i++){
            Effect currentEffect = activeEffects.get(i);
            if (currentEffect != null) {
                if (currentEffect.readyForRemoval) {
                    // The lighting for the effect's square is recalculated before the effect goes,
                    // so light it gave off does not remain after it disappears.
                    library.getRenderer().updateObjectLighting(selectionStack, (int)currentEffect.gridX, (int)currentEffect.gridY);
                    lightingUpdated = true;
                    pause += currentEffect.postDelay;
                    removeActiveEffect(currentEffect);
                    i--;
                }
            }
        }

        return stillGoing;
    }

    /**
     * With no history object nothing is logged anywhere. Otherwise blank text is not added to the
     * history but is still sent to both logs.
     */
    private void addToHistoryLog(HistoryLogObject h, String s){
        if (h != null){
            if (s.trim().length() > 0){
                h.add(s + " ");
            }
        } else {
            return;
        }
        Log.h(s);
        com.elnofen.Log.i("HISTORY LOG:", s);
    }

    /**
     * Called once per round. Every effect has its round counter reduced by one, and running
     * seeking effects jump toward the nearest standing enemy. Removal itself happens later in act,
     * once an effect reports it is done.
     */
    public void endRound(CharacterList charList, HistoryLogObject h, GridSelectionStack selectionStack, ObjectList objects){
        // this is called at the end of the round - static fx will have their duration decremented
        //    and they will be removed when they are done.
        if (activeEffects.size > 0) {
            com.elnofen.Log.i(TAG, "========================  ACTIVE FX  ===============================");
            com.elnofen.Log.i(TAG, "ending round with " + activeEffects.size + " active effects.");
            // The size is captured first, so effects appended by addEffect during this loop are
            // not visited until the next round.
            int size = activeEffects.size;
            for (int i = 0; i < size; i++) {
                currentEffect = activeEffects.get(i);
                currentEffect.decrementRoundCounter(1);
                String held = "";
                if (currentEffect.movesWithCharacter != null){
                    held = currentEffect.movesWithCharacter.stats.getCharacterName();
                }
                com.elnofen.Log.i(TAG, "  FX " + currentEffect.name + " at " + currentEffect.gridX + "," + currentEffect.gridY + " len=" + currentEffect.runLength + " movesWith=" + held + " type=" + currentEffect.cycleType.toString());
                if (currentEffect.ability != null && !currentEffect.isDone){

                    // A seeking effect works out a path toward the nearest enemy and is replaced
                    // by a new effect placed up to three steps along that path.
                    if (currentEffect.ability.special.equals("movetowardnearestenemynotdown")){
                        com.elnofen.Log.i(TAG, "FX moves toward enemies");
                        screenCenterX = (int) currentEffect.gridX;
                        screenCenterY = (int) currentEffect.gridY;
                        pause = 0.5f;
                        // find nearest enemy not down and move toward them
                        ArrayList<CharacterRenderer> enemies = charList.getEnemies(currentEffect.endingEffectCharacter);
                        // Enemies that are down, or already standing on the effect's own square,
                        // are left out of the search; the index steps back after each removal.
                        for(int ii = 0; ii < enemies.size(); ii++){
                            CharacterRenderer e = enemies.get(ii);
                            if (e.stats.isDown()){
                                enemies.remove(ii);
                                ii--;
                            } else {
                                if ((int)currentEffect.gridY == (int)e.getGridY() && (int)currentEffect.gridX == (int)e.getGridX()){
                                    enemies.remove(ii);
                                    ii--;
                                }
                            }
                        }

                        CharacterRenderer closestEnemy = currentEffect.endingEffectCharacter.getNearestEnemyToSpot((int)currentEffect.gridX, (int)currentEffect.gridY, enemies, selectionStack);
                        if (closestEnemy != null){

                            // The path comes back as a string of compass letters, one per step,
                            // and is empty when no route was found.
                            String shortest = selectionStack.getShortestPath(currentEffect.endingEffectCharacter, 5, (int)currentEffect.gridX, (int)currentEffect.gridY, (int)closestEnemy.getGridX(), (int)closestEnemy.getGridY(), closestEnemy, false, true, true, 25, false, "H", true);
                            com.elnofen.Log.i(TAG, "path to nearest enemy: " + shortest);
                            if (!shortest.equals("")){
                                // move up to 3 steps along the path and create the effect at the new location
                                int movement = 3;
                                if (shortest.length() < 3){
                                    movement = shortest.length();
                                }
                                int confirmedMoveX = 0;
                                int confirmedMoveY = 0;
                                for(int moveIndex = 0; moveIndex < movement; moveIndex++){
                                    if (shortest.toLowerCase().substring(moveIndex, moveIndex + 1).equals("n")){
                                        confirmedMoveY++;
                                    } else if (shortest.toLowerCase().substring(moveIndex, moveIndex + 1).equals("s")){
                                        confirmedMoveY--;
                                    } else if (shortest.toLowerCase().substring(moveIndex, moveIndex + 1).equals("e")){
                                        confirmedMoveX++;
                                    } else if (shortest.toLowerCase().substring(moveIndex, moveIndex + 1).equals("w")){
                                        confirmedMoveX--;
                                    }
                                }
                                // center the screen between the old and new location
                                int newX = (int) ((currentEffect.gridX + (currentEffect.gridX + confirmedMoveX)) * 0.5f);
                                int newY = (int) ((currentEffect.gridY + (currentEffect.gridY + confirmedMoveY)) * 0.5f);

                                screenCenterX = newX;
                                screenCenterY = newY;
                                // The current effect is marked done so that act retires it, and a
                                // new effect is created from the ability's own effect name with
                                // the remaining run length, a hit at its destination and a 0.5
                                // post-delay.
                                currentEffect.isDone = true;
                                String sound = currentEffect.ability.getProjectileSound(null);
                                if (!sound.equals("")){
                                    ScreenManager.getInstance().getLibrary().playSound(sound);
                                }
                                addEffect(ScreenManager.getInstance().getLibrary(), currentEffect.ability.getEffect(false), null,true,  1f, (int) currentEffect.gridX, (int) currentEffect.gridY, confirmedMoveX + (int) currentEffect.gridX, confirmedMoveY + (int) currentEffect.gridY, 1f, 0f,true, currentEffect.runLength, false, false, false, currentEffect.ability, currentEffect.endingEffectCharacter, CharacterRenderer.tapSelectionModes.NOTHING, null, false, true, "", "", true, 0.5f, objects, 0, 0, currentEffect.aoe, false, false);
                            }
                        }
                    }
                }
            }
            com.elnofen.Log.i(TAG, "====================================================================");
        }
    }

    /**
     * Puts both coordinates back to -1, meaning no screen center is requested.
     */
    public void resetScreenCenter(){
        screenCenterY = -1;
        screenCenterX = -1;
    }

    /**
     * act uses this list to find the character on a contact attack's final square, and
     * createStaticAOE uses it to find enemies and occupants; neither checks it for null.
     */
    public void setCharacterList(CharacterList cl){
        characterList = cl;
    }

    /**
     * Adds a ready-made effect without starting any animation. It resets the breakout counter and
     * flags a ground-fixed static effect for wasStaticUpdated.
     */
    public void addEffect(Effect fx){
        activeEffects.add(fx);
        breakoutCounter = 0;
        if (fx.isStatic() && fx.movesWithCharacter == null){
            staticUpdated = true;
        }
    }

    /**
     * Short form with no hit at the destination, no post-delay, no objects, zero offsets and no
     * forced flip.
     */
    public void addEffect(com.elnofen.Library library, String fxName, CharacterRenderer caster, Boolean doOptionalFX, float runTime, int x, int y, int x2, int y2, float speed, float delay, Boolean pauseActionUntilFinished, int runLength, Boolean affectEnemies, Boolean affectAllies, Boolean doPostAbility, Ability ability, CharacterRenderer characterWithAbility, com.elnofen.CharacterRenderer.tapSelectionModes endingMode, CharacterRenderer moveWithCharacter , Boolean checkSound, Boolean silent, String defenderAnimation, String defenderSound, int aoe){
        addEffect(library, fxName, caster, doOptionalFX, runTime, x, y, x2, y2, speed, delay, pauseActionUntilFinished, runLength, affectEnemies, affectAllies, doPostAbility, ability, characterWithAbility, endingMode, moveWithCharacter, checkSound, silent, defenderAnimation, defenderSound, false, 0f, null, 0,0, aoe, false, false);
    }

    /**
     * Turns an effect string such as "[D]ARROW;[S]FIRE" into a running effect. The first segment
     * picks the animation kind from its tag, and everything after the first semicolon is handed to
     * the effect as its follow-on, which act starts when the effect finishes. A single segment has
     * no follow-on. Tags starting with [O] are optional and are skipped when doOptionalFX is
     * false, and [A tags go to createStaticAOE.
     */
    public void addEffect(com.elnofen.Library library, String fxName, CharacterRenderer caster, Boolean doOptionalFX, float runTime, int x, int y, int x2, int y2, float speed, float delay, Boolean pauseActionUntilFinished, int runLength, Boolean affectEnemies, Boolean affectAllies, Boolean doPostAbility, Ability ability, CharacterRenderer characterWithAbility, com.elnofen.CharacterRenderer.tapSelectionModes endingMode, CharacterRenderer moveWithCharacter , Boolean checkSound, Boolean silent, String defenderAnimation, String defenderSound, Boolean triggerHitAtDestination, float postDelay, ObjectList objects, int gridXOffset, int gridYOffset, int aoe, Boolean forceFlip, Boolean flipValue){
        // pass a list/array of effects to play for this animation.

        String newFXName = fxName;
        com.elnofen.Log.i(TAG, "addEffect(): " + fxName + " x/y=" + x + "," + y + " destX/Y=" + x2 + "," + y2+ " delay=" + delay + " runLength=" + runLength + " ms=" + speed + " doOptionalEffects=" + doOptionalFX + " forceFlip=" + forceFlip + " forceFlipValue=" + flipValue);
        if (gridXOffset != 0 || gridYOffset != 0) com.elnofen.Log.i(TAG, "effect offsetX=" + gridXOffset + " offsetY=" + gridYOffset);
        if (endingMode != null) com.elnofen.Log.i(TAG, "endingModeForAttacker is " + endingMode.toString());
        if (caster != null) com.elnofen.Log.i(TAG, "  FX target is " + caster.stats.getCharacterName() + " at " + (int)caster.getGridX() + ", " + (int)caster.getGridY());

        // The first caller to supply a library also sets it for act and the sound helpers.
        if (this.library == null) this.library = library;
        breakoutCounter  = 0;

        // {R<n>} in the name is replaced by a random number up to n
        if (fxName.contains("{R")) {
            int index = fxName.indexOf("{R");
            int index1 = fxName.indexOf("}");
            if (index > 0 && index1 > 0) {
                String s = fxName.substring(index + 2, index1);
                com.elnofen.Log.i(TAG, "i=" + index + " i1=" + index1 + " s=" + s);
                int r = MathUtils.random(Integer.valueOf(s));
                newFXName = fxName.replace("{R" + s + "}", r + "");
                com.elnofen.Log.i(TAG, "newFXName=" + newFXName);
            }
        }

        // Splits the name into chain segments after turning "[OT][D]" into "[OD]", so an optional
        // timed destination is treated as an optional destination effect.
        String[] names = newFXName.replace("[OT][D]", "[OD]").split(";");
        Boolean destinationDirectionForwards = false;
        // Facing comes from the caster when there is one, and otherwise from the character found
        // on the destination square; it stays false when neither exists.
        if (caster == null) {
            CharacterRenderer ttr = selectionStack.checkSquareForCharacter(characterWithAbility, x2, y2);
            if (ttr != null){
                destinationDirectionForwards = ttr.animations.isOppositeDirection();
            }
        } else {
            destinationDirectionForwards = caster.animations.isOppositeDirection();
        }

        if (names.length > 1) {
            // we have a follow-on effect
            Effect e = getActiveEffectFromLibrary(library, replaceEffectTags(names[0]));
            if (e == null){
                com.elnofen.Log.i(TAG, "Can't get effect " + names[0]);
                return;
            }
            // The area size comes from the acting character's ability and is overridden by any
            // positive aoe argument; 0 or -1 keeps the character's value.
            int effectAOE = 0;
            if (characterWithAbility != null) {
               effectAOE = characterWithAbility.getAbilityAOE(ability);
            }
            if (aoe > 0){
                effectAOE = aoe;
            }
            com.elnofen.Log.i(TAG, "(multiple fx) doOptionalEffects=" + doOptionalFX);
            e.triggerHitAtDestination = triggerHitAtDestination;
            e.forceDirectionalFlip = forceFlip;
            e.directionalFlipValue = flipValue;
            e.postDelay = postDelay;
            e.doOptionalEffects = doOptionalFX;
            // Skipped optional chains still run a placeholder "[T]NOTHING" effect when the acting
            // character has an ending mode to apply, so that character is not left without its
            // final mode.
            if (fxName.startsWith("[O") && !doOptionalFX){
                com.elnofen.Log.i(TAG, "Skipping optional effect " + fxName);
                if (characterWithAbility != null){
                    if (endingMode != CharacterRenderer.tapSelectionModes.NOTHING) {
                        addEffect(library, "[T]NOTHING", caster, doOptionalFX, 1f, x, y, x2, y2, speed, delay, pauseActionUntilFinished, 1, affectEnemies, affectAllies, doPostAbility, ability, characterWithAbility, endingMode, moveWithCharacter, false, false, "", "", -1);
                    }
                }
                return;
            } else if (fxName.startsWith("[A") || fxName.startsWith("[OA")){
                // Area of Effect
                com.elnofen.Log.i(TAG, "Found Area of Effect type " + fxName);
                String newFX = "";
                // get rid of the A so the rest of the ability text is in place
                // just injecting the AOE into the current position
                if (fxName.startsWith("[A")) {
                    newFX = "[" + fxName.substring(2, fxName.length());
                } else {
                    newFX = "[" + fxName.substring(3, fxName.length());
                }
                createStaticAOE(library, newFX, x2, y2, effectAOE, runLength, delay, affectEnemies, affectAllies, doPostAbility, ability, characterWithAbility, endingMode, moveWithCharacter, objects);
                if (!silent) {
                    triggerSoundEffect(ability, doOptionalFX, checkSound, caster);
                }
                return;
            }
            // Example: "[D]ARROW;[S]FIRE;[T]ASH" gives the follow-on "[S]FIRE;[T]ASH".
            String followUpEffect = fxName.substring(fxName.indexOf(";") + 1, fxName.length());
            // A static segment is refused where another static effect already sits, or, for an
            // attached one, where the carried character's square already has an attached static
            // effect. The ground-type limit is then checked.
            if (names[0].startsWith("[S]") || names[0].startsWith("[OS]")) {
                com.elnofen.Log.i(TAG, "Adding static effect " + replaceEffectTags(names[0]) + " for " + runLength + " rounds at " + x2 + "," + y2 + " followed by " + followUpEffect + " bodyFlips=" + e.doBodyFlips + " (target=" + (caster != null) + " movesWithCharacter=" + (moveWithCharacter != null) + ")");
                if (moveWithCharacter == null){
                    AbilityCaster ttr = checkGridForStaticEffect(x2, y2);
                    if (ttr != null){
                        com.elnofen.Log.i(TAG, "can't create static effect over another at " + x2 + "," + y2);
                        return;
                    }
                } else {
                    AbilityCaster ttr = checkGridForMovingEffect(x2, y2);
                    if (ttr != null){
                        com.elnofen.Log.i(TAG, "can't create moving effect over another at " + x2 + "," + y2);
                        return;
                    }
                }
                // limitGround is a semicolon-separated list of ground types, each with any "[S]"
                // removed; the effect goes ahead only if the ground tile type at x,y equals one of
                // them.
                if (!e.limitGround.equals("")){
                    Boolean canContinue = false;
                    String[] grounds = e.limitGround.split(";");
                    for(int k = 0; k < grounds.length; k++){
                        String ground = grounds[k].replace("[S]", "");
                        if (selectionStack.getGroundTileType(x, y).equals(ground)){
                            canContinue = true;
                        }
                    }
                    if (!canContinue) {
                        com.elnofen.Log.i(TAG, "ground type at " + x2 + "," + y2 + " does not match limit of " + e.limitGround);
                        return;
                    }
                }
                activeEffects.add(e);
                e.startStaticAnimationWithEnding(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, followUpEffect, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, gridXOffset, gridYOffset, effectAOE);
                if (!silent) {
                    triggerSoundEffect(ability, doOptionalFX, checkSound, caster);
                }
                if (e.isStatic()  && e.movesWithCharacter == null) {
                    staticUpdated = true;
                }
                // Because static effects linger for rounds, the acting character's ending mode is
                // applied straight away.
                if (characterWithAbility != null) {
                    if (endingMode != CharacterRenderer.tapSelectionModes.NOTHING) {
                        com.elnofen.Log.i(TAG, "Changing caster's mode to " + endingMode);
                        characterWithAbility.setMode(endingMode, 0);
                    }
                }
            } else if (names[0].startsWith("[D]") || names[0].startsWith("[OD]")) {
                com.elnofen.Log.i(TAG, "Adding destination effect " + replaceEffectTags(names[0]) + " from " + x + "," + y + " to " + x2 + "," + y2 + " followed by " + followUpEffect + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                e.startDestinationAnimationWithEnding(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, followUpEffect, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE);
                // Abilities with return_weapon show the thrown weapon travelling outward.
                if (ability != null && ability.special.contains("return_weapon")){
                    doReturnWeaponSettings(e, characterWithAbility, x, y, x2, y2, false);
                }
            } else if (names[0].startsWith("[R]") || names[0].startsWith("[OR]")) {
                com.elnofen.Log.i(TAG, "Adding reverse destination effect " + replaceEffectTags(names[0]) + " from " + x2 + "," + y2 + " to " + x + "," + y + " followed by " + followUpEffect + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                // Reverse effects run from the destination back to the acting character's current
                // square, so characterWithAbility must not be null here.
                e.startDestinationAnimationWithEnding(ability, runTime, x2, y2, (int)characterWithAbility.getGridX(), (int)characterWithAbility.getGridY(), speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, followUpEffect, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE);
                if (ability != null && ability.special.contains("return_weapon")){
                    doReturnWeaponSettings(e, characterWithAbility, x, y, x2, y2, true);
                }
            } else if (names[0].startsWith("[B]") || names[0].startsWith("[OB]")) {
                // point to point (no grid)
                com.elnofen.Log.i(TAG, "Adding point-to-point destination effect " + replaceEffectTags(names[0]) + " from " + characterWithAbility.getPreAttackX() + "," + characterWithAbility.getPreAttackY() + " to " + x2 + "," + y2 + " followed by " + followUpEffect + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                e.startDestinationAnimationWithEnding(ability, runTime, characterWithAbility.getPreAttackX(), characterWithAbility.getPreAttackY(), x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, followUpEffect, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE);
            } else if (names[0].startsWith("[P]") || names[0].startsWith("[OP]")) {
                // drops onto the target's square when there is a target
                if (caster != null) {
                    x = x2;
                    y = y2;
                }
                com.elnofen.Log.i(TAG, "Adding drop effect " + replaceEffectTags(names[0]) + " at " + x + "," + y + " followed by " + followUpEffect + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                e.startDropAnimationWithEnding(ability, runTime, x, y, speed * 1.25f, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, followUpEffect, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE);
            } else if (names[0].startsWith("[G]") || names[0].startsWith("[OG]")) {
                // fx show in the pre-attack square of the unit
                int newX = characterWithAbility.getPreAttackX();
                int newY = characterWithAbility.getPreAttackY();

                com.elnofen.Log.i(TAG, "Adding timed pre-attack spot effect at " + replaceEffectTags(names[0]) + " at " + newX + "," + newY + " followed by " + followUpEffect + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                if (!silent) {
                    triggerSoundEffect(ability, doOptionalFX, checkSound, caster);
                }
                e.startTimedAnimationWithEnding(ability, runTime, newX, newY, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, followUpEffect, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE, true);

            } else if (names[0].startsWith("[E]") || names[0].startsWith("[OE]")){
                // expanding outward
                com.elnofen.Log.i(TAG, "Adding expanding effect " + replaceEffectTags(names[0]) + " from " + x + "," + y + " outward for aoe=" + runLength + " followed by " + followUpEffect + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                e.startExpandingAnimationWithEnding(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, followUpEffect, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound);
            } else if (names[0].startsWith("[L]") || names[0].startsWith("[OL]")){
                // line between locations
                com.elnofen.Log.i(TAG, "Adding line effect " + replaceEffectTags(names[0]) + " from " + x + "," + y + " to " + x2 + "," + y2 + " followed by " + followUpEffect + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                e.startLineAnimationWithEnding(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, followUpEffect, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, effectAOE);
            } else if (names[0].startsWith("[Z]")){
                com.elnofen.Log.i(TAG, "Adding self effect " + replaceEffectTags(names[0]) + " at " + x + "," + y + " followed by " + followUpEffect + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                if (!silent) {
                    triggerSoundEffect(ability, doOptionalFX, checkSound, caster);
                }
                e.startTimedAnimationWithEnding(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, followUpEffect, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE, true);

            } else {
                com.elnofen.Log.i(TAG, "Adding timed effect " + replaceEffectTags(names[0]) + " at " + x2 + "," + y2 + " followed by " + followUpEffect + " (target=" + (caster != null) + " movesWithCharacter=" + (moveWithCharacter != null) + ")");
                // generic timed fx creation
                activeEffects.add(e);
                if (!silent) {
                    triggerSoundEffect(ability, doOptionalFX, checkSound, caster);
                }
                e.startTimedAnimationWithEnding(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, followUpEffect, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE, false);
            }
            // A forced flip is applied to every effect kind except those that end at a
            // destination.
            if (forceFlip) {
                if (e.endType != Effect.endTypes.DESTINATION) {
                    e.setFlipX(flipValue);
                }
            }
        } else {

            // Single-segment path: the same tag dispatch as above, but using the calls that start
            // an animation with no follow-on, except for the [G] and [Z] kinds.
            String singleFxName = names[0];
            Effect e = getActiveEffectFromLibrary(library, replaceEffectTags(singleFxName));
            int effectAOE = 0;
            if (characterWithAbility != null){
                effectAOE = characterWithAbility.getAbilityAOE(ability);
            }
            if (aoe > 0){
                effectAOE = aoe;
            }
            if (e == null){
                com.elnofen.Log.i(TAG, "Can't get effect " + singleFxName);
                return;
            }
            // The ability is set on the effect here before the tag dispatch, so effects on this
            // path carry their ability even when they are skipped as optional.
            e.ability = ability;
            e.triggerHitAtDestination = triggerHitAtDestination;
            e.postDelay = postDelay;
            e.doOptionalEffects = doOptionalFX;
            com.elnofen.Log.i(TAG, "(single fx) doOptionalEffects=" + doOptionalFX);
            if (singleFxName.startsWith("[O") && !doOptionalFX){
                com.elnofen.Log.i(TAG, "Skipping optional effect " + singleFxName);
                if (characterWithAbility != null){
                    if (endingMode != CharacterRenderer.tapSelectionModes.NOTHING){
                        addEffect(library, "[T]NOTHING", caster, doOptionalFX, 1f, x, y, x2, y2, speed, delay, pauseActionUntilFinished, 1, affectEnemies, affectAllies, doPostAbility, ability, characterWithAbility, endingMode, moveWithCharacter, false, false, "", "", -1);
                    }
                }
                return;
            } else if (singleFxName.startsWith("[A") || singleFxName.startsWith("[OA")){
                // Area of Effect
                com.elnofen.Log.i(TAG, "Found Area of Effect type " + singleFxName);
                String newFX = "";
                // get rid of the A so the rest of the ability text is in place
                // just injecting the AOE into the current position
                if (singleFxName.startsWith("[A")) {
                    newFX = "[" + singleFxName.substring(2, singleFxName.length());
                } else {
                    newFX = "[" + singleFxName.substring(3, singleFxName.length());
                }
                createStaticAOE(library, newFX, x2, y2, effectAOE, runLength, delay, affectEnemies, affectAllies, doPostAbility, ability, characterWithAbility, endingMode, moveWithCharacter, objects);
                if (!silent) {
                    triggerSoundEffect(ability, doOptionalFX, checkSound, caster);
                }
                return;
            }

            // The static effect starts with no ending mode of its own, and the acting character's
            // ending mode is applied straight away below.
            if (singleFxName.startsWith("[S]") || singleFxName.startsWith("[OS]")) {
                com.elnofen.Log.i(TAG, "Adding static effect " + replaceEffectTags(names[0]) + " for " + runLength + " rounds at " + x2 + "," + y2 + " bodyFlips=" + e.doBodyFlips + " (target=" + (caster != null) + " movesWithCharacter=" + (moveWithCharacter != null) + ")");
                if (moveWithCharacter == null) {
                    AbilityCaster ttr = checkGridForStaticEffect(x2, y2);
                    if (ttr != null) {
                        com.elnofen.Log.i(TAG, "can't create static effect over another at " + x2 + "," + y2);
                        return;
                    }
                } else {
                    AbilityCaster ttr = checkGridForMovingEffect(x2, y2);
                    if (ttr != null){
                        com.elnofen.Log.i(TAG, "can't create moving effect over another at " + x2 + "," + y2);
                        return;
                    }
                }
                if (!e.limitGround.equals("")) {
                    Boolean canContinue = false;
                    String[] grounds = e.limitGround.split(";");
                    for (int k = 0; k < grounds.length; k++) {
                        String ground = grounds[k].replace("[S]", "");
                        if (selectionStack.getGroundTileType(x, y).equals(ground)) {
                            canContinue = true;
                        }
                    }
                    if (!canContinue) {
                        com.elnofen.Log.i(TAG, "ground type at " + x2 + "," + y2 + " does not match limit of " + e.limitGround);
                        return;
                    }
                }

                activeEffects.add(e);
                e.startStaticAnimation(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, null, moveWithCharacter, caster, destinationDirectionForwards, gridXOffset, gridYOffset, effectAOE);
                if (!silent) {
                    triggerSoundEffect(ability, doOptionalFX, checkSound, caster);
                }
                if (e.isStatic()  && e.movesWithCharacter == null) {
                    staticUpdated = true;
                }
                if (characterWithAbility != null) {
                    if (endingMode != CharacterRenderer.tapSelectionModes.NOTHING){
                        com.elnofen.Log.i(TAG, "Changing caster's mode to " + endingMode);
                        characterWithAbility.setMode(endingMode, 0);
                    }
                }
            } else if (singleFxName.startsWith("[D]") || singleFxName.startsWith("[OD]")) {
                com.elnofen.Log.i(TAG, "Adding destination effect " + replaceEffectTags(names[0]) + " from " + x + "," + y + " to " + x2 + "," + y2 + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                e.startDestinationAnimation(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE);
                if (ability != null && ability.special.contains("return_weapon")) {
                    doReturnWeaponSettings(e, characterWithAbility, x, y, x2, y2, false);
                }
            } else if (singleFxName.startsWith("[R]") || singleFxName.startsWith("[OR]")) {
                com.elnofen.Log.i(TAG, "Adding reverse destination effect " + replaceEffectTags(names[0]) + " from " + x2 + "," + y2 + " to " + x + "," + y + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                e.startDestinationAnimation(ability, runTime, x2, y2, (int) characterWithAbility.getGridX(), (int) characterWithAbility.getGridY(), speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE);
                // special case to change effect behavior
                if (ability != null && ability.special.contains("return_weapon")) {
                    doReturnWeaponSettings(e, characterWithAbility, x, y, x2, y2, true);
                }
            } else if (singleFxName.startsWith("[B]") || singleFxName.startsWith("[OB]")) {
                // point to point (no grid)
                com.elnofen.Log.i(TAG, "Adding point-to-point destination effect " + replaceEffectTags(names[0]) + " from " + characterWithAbility.getPreAttackX() + "," + characterWithAbility.getPreAttackY() + " to " + x2 + "," + y2 + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                e.startDestinationAnimation(ability, runTime, characterWithAbility.getPreAttackX(), characterWithAbility.getPreAttackY(), x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE);
            } else if (singleFxName.startsWith("[P]") || singleFxName.startsWith("[OP]")) {
                // drops onto the target's square when there is a target
                if (caster != null) {
                    y = y2;
                    x = x2;
                }
                com.elnofen.Log.i(TAG, "Adding destination effect " + replaceEffectTags(names[0]) + " at " + x + "," + y + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                e.startDropAnimation(ability, runTime, x, y, speed * 1.25f, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE);
            } else if (singleFxName.startsWith("[G]") || singleFxName.startsWith("[OG]")) {
                // fx show in the pre-attack square of the unit
                int x1 = characterWithAbility.getPreAttackX();
                int y1 = characterWithAbility.getPreAttackY();
                com.elnofen.Log.i(TAG, "Adding timed pre-attack spot effect " + replaceEffectTags(names[0]) + " at " + x1 + "," + y1 + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                if (!silent) {
                    triggerSoundEffect(ability, doOptionalFX, checkSound, caster);
                }
                e.startTimedAnimationWithEnding(ability, runTime, x1, y1, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, singleFxName, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE, true);

            } else if (singleFxName.startsWith("[E]") || singleFxName.startsWith("[OE]")){
                // expanding outward
                com.elnofen.Log.i(TAG, "Adding expanding effect " + replaceEffectTags(names[0]) + " from " + x + "," + y + " outward to aoe=" + runLength + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);

                e.startExpandingAnimation(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound);

            } else if (singleFxName.startsWith("[L]") || singleFxName.startsWith("[OL]")){
                // line between locations
                com.elnofen.Log.i(TAG, "Adding line effect " + replaceEffectTags(names[0]) + " from " + x + "," + y + " to " + x2 + "," + y2 + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                e.startLineAnimation(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, effectAOE);
            } else if (singleFxName.startsWith("[Z]")){
                com.elnofen.Log.i(TAG, "Adding self effect " + replaceEffectTags(names[0]) + " at " + x + "," + y + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                activeEffects.add(e);
                if (!silent) {
                    triggerSoundEffect(ability, doOptionalFX, checkSound, caster);
                }
                e.startTimedAnimationWithEnding(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, singleFxName, doOptionalFX, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE, true);

            } else {
                com.elnofen.Log.i(TAG, "Adding timed effect " + replaceEffectTags(names[0]) + " at " + x2 + "," + y2 + " (attached=" + (caster != null || moveWithCharacter != null) + ")");
                // generic timed fx creation
                activeEffects.add(e);
                if (!silent) {
                    triggerSoundEffect(ability, doOptionalFX, checkSound, caster);
                }
                e.startTimedAnimation(ability, runTime, x, y, x2, y2, speed, pauseActionUntilFinished, delay, runLength, affectEnemies, affectAllies, characterWithAbility, endingMode, moveWithCharacter, caster, destinationDirectionForwards, defenderAnimation, defenderSound, gridXOffset, gridYOffset, effectAOE, false);
            }
            if (forceFlip) {
                if (e.endType != Effect.endTypes.DESTINATION) {
                    e.setFlipX(flipValue);
                }
            }
        }
    }

    /**
     * Shows the caster's primary weapon thumbnail as the effect's texture, halves its movement
     * speed, flips it to face along the dominant axis of travel, and nudges it 0.75 squares along
     * that axis. Example: from 2,2 to 6,3, x dominates (4 > 1), x2 is not less than x, so flipX is
     * false, flipY is true and gridX grows by 0.75. The return version inverts flipX, takes that
     * nudge back and pushes destinationX out by 0.75.
     */
    private void doReturnWeaponSettings(Effect e, CharacterRenderer characterWithAbility, float x, float y, float x2, float y2, Boolean returnVersion){
        // set the weapon texture to the weapon tx just for this effect...
        e.setOverrideTX(characterWithAbility.getWeaponForPrimarySlot().getThumbnail());
        e.movementSpeed *= 0.5f;

        float xspot = x - x2;
        float yspot = y - y2;

        float xdiff = Math.abs(xspot);
        float ydiff = Math.abs(yspot);
        Boolean fX = false;
        Boolean fY = false;


        if (xdiff > ydiff){
            if (x2 < x) {
                fX = true;
                fY = false;
            } else {
                fX = false;
                fY = true;
            }
        } else {
            if (y2 > y) {
                fX = false;
                fY = false;
            } else {
                fX = true;
                fY = true;
            }
        }
        e.setFlipX(fX);
        e.setFlipY(fY);
        if (returnVersion) {
            e.setFlipX(!e.flipX());
        }
        float amt = 0.75f;
        if (Math.abs(xspot) > Math.abs(yspot)) {
            if (x2 < x) {
                e.gridX -= amt;
            } else{
                e.gridX += amt;
            }
        } else {
            if (y2 < y) {
                e.gridY -= amt;
            } else {
                e.gridY += amt;
            }
        }

        if (returnVersion){
            if (Math.abs(xspot) > Math.abs(yspot)) {
                if (x2 < x) {
                    e.gridX += amt;
                    e.destinationX -= amt;
                } else {
                    e.gridX -= amt;
                    e.destinationX += amt;
                }
            } else {
                if (y2 < y) {
                    e.gridY += amt;
                    e.destinationY -= amt;
                } else {
                    e.gridY -= amt;
                    e.destinationY += amt;
                }
            }
        }
    }

    /**
     * Plays the ability's effect sound, or its triggered sound when useTriggeredSound is set,
     * after replacing "[G]" with the caster's gender in lower case. Sounds starting with "[O]"
     * only play when optional effects are on, and nothing plays for abilities whose stripped name
     * starts with "NOTHING".
     */
    private void triggerSoundEffect(Ability ability, Boolean doOptionalEffects, Boolean useTriggeredSound, CharacterRenderer caster){
        if (ability != null){
            com.elnofen.Log.i(TAG, "triggerSoundEffect(): " + formatSound(ability.effectSound) + " doOptional=" + doOptionalEffects + " useTrigger=" + useTriggeredSound);
            if (replaceEffectTags(ability.name).startsWith("NOTHING")) return;

            String sd = ability.getEffectSound();
            String ts = ability.getTriggeredSound();
            if (caster != null) {
                sd = sd.replace("[G]", caster.stats.gender.toLowerCase());
                ts = ts.replace("[G]", caster.stats.gender.toLowerCase());
                com.elnofen.Log.i(TAG, "sd=" + sd + ", ts=" + ts);
            }
            if (!useTriggeredSound) {
                if (!sd.equals("")) {
                    if (ability.effectSound.startsWith("[O]")) {
                        if (doOptionalEffects) {
                            library.playSound(sd.replace("[O]", ""));
                        }
                    } else {
                        library.playSound(sd.replace("[O]", ""));
                    }
                }
            } else {
                if (!ts.equals("")) {
                    if (ability.triggeredSound.startsWith("[O]")) {
                        if (doOptionalEffects) {
                            library.playSound(ts.replace("[O]", ""));
                        }
                    } else {
                        library.playSound(ts.replace("[O]", ""));
                    }
                }
            }
        }
    }

    /**
     * Lays an effect over a diamond of squares around the center, or a full square block for 3X3
     * types. Each square is checked for blocking, stacking, occupants and terrain, and gets its
     * own addEffect call, with a character code appended to a row string for the log. Spreading
     * types give the full effect to the center only and a placeholder plus follow-on to the other
     * squares. Other types put the whole effect on every square.
     */
    public void createStaticAOE(com.elnofen.Library library, String fxName, int centerX, int centerY, int aoe, int duration, float delay, Boolean affectEnemies, Boolean affectAllies, Boolean doPostLogic, Ability affectAbility, CharacterRenderer caster, com.elnofen.CharacterRenderer.tapSelectionModes newModeForAttacker, CharacterRenderer movesWithCharacter, ObjectList objects){

        String newFX = fxName;

        com.elnofen.Log.i(TAG, "createStaticAOE() of " + fxName + " at " + centerX + "," + centerY + " for " + duration + " turns aoe=" + aoe);

        // Rows are clamped to the grid; columns are clamped per row further down.
        int top = centerY - aoe;
        int bottom = centerY + aoe;
        if (top < 0){
            top = 0;
        }
        if (bottom > selectionStack.getLayerHeight() - 1){
            bottom = selectionStack.getLayerHeight() - 1;
        }

        // Abilities that are neither low-ground nor empty-only ask the blocking checks to set the
        // target square's own blocker aside.
        Boolean noBlockSpot = false;
        if (!(affectAbility.lowGround || affectAbility.onlyEmpty)){
            noBlockSpot = true;
        }
        // Indexed as [y - centerY + 1][x - centerX + 1], so larger y is north; the square at
        // centerX+1, centerY+1 maps to [2][2], "NE".
        String[][] effect3X3 = new String[3][3];
        // static in place effects are not stacked on squares that already have one
        Boolean blockStacking = false;
        if (affectAbility != null){
            blockStacking = affectAbility.staticInPlace;
        }

        effect3X3[2] = "NW;N;NE".split(";");
        effect3X3[1] = "W;C;E".split(";");
        effect3X3[0] = "SW;S;SE".split(";");

        if (fxName.startsWith("[A")){
            newFX = "[" + fxName.substring(2, fxName.length()); // strips the [A and prefixes a regular tag...
        }

        Boolean is3X3 = false;
        Boolean moveWithCharacter = false;
        Boolean isExpanding = false;
        Boolean ignoreBlocking = false;
        Boolean expandingAOE = false;
        Boolean centerKeepsFollowOn = true;
        Boolean spreadsFromCenter = false;
        Boolean centerDistanceAffectsDelay = false;

        // centered effects are just the center spot effect fx added
        if (newFX.startsWith("[C") || newFX.startsWith("[V") || newFX.startsWith("[3") || newFX.startsWith("[M")) {
            moveWithCharacter = newFX.startsWith("[M");
            centerKeepsFollowOn = !moveWithCharacter;
            ignoreBlocking = newFX.startsWith("[V");
            if (newFX.startsWith("[3")){
                newFX = newFX.replace("[3", "[S");
                is3X3 = true;
                ignoreBlocking = true;
            } else {
                newFX = "[T" + newFX.substring(2, newFX.length());
            }
            com.elnofen.Log.i(TAG, newFX + " is a centered effect");
            spreadsFromCenter = true;
        } else if (newFX.startsWith("[E") || newFX.startsWith("[F")){
            isExpanding = newFX.startsWith("[E");
            expandingAOE = true;
            com.elnofen.Log.i(TAG, newFX + " is an expanding effect");
            spreadsFromCenter = true;
            centerDistanceAffectsDelay = true;
        }

        // Example: "[T]BLAST;[S]FIRE;[T]ASH" gives "[S]FIRE;[T]ASH", which is what the non-center
        // squares play.
        String afterCenter = "";
        if (newFX.contains(";")){
            String[] chunks = newFX.split(";");
            for (int i = 1; i < chunks.length; i++){
                if (!afterCenter.equals("")) afterCenter += ";";
                afterCenter += chunks[i];
            }
            com.elnofen.Log.i(TAG, "follow-on effect is " + afterCenter);
        }

        // Fire damage from the ability or from either equipped weapon lets the area burn; breaker
        // abilities break and wet abilities soak.
        Boolean canBurn = false;
        Boolean canBreak = false;
        Boolean canWet = false;
        if (affectAbility != null) {
            if (affectAbility.isBreakerType(caster)){
                canBreak = true;
            }
            if (affectAbility.wet){
                canWet = true;
            }
            if (affectAbility.baseFireDmg != 0){
                canBurn = true;
            }
            if (affectAbility.weaponDmg) {
                if (caster.getWeaponForPrimarySlot() != null) {
                    if (caster.getWeaponForPrimarySlot().baseFireDmg != 0) {
                        canBurn = true;
                    }
                }
                if (caster.getWeaponForSecondarySlot() != null) {
                    if (caster.getWeaponForSecondarySlot().baseFireDmg != 0) {
                        canBurn = true;
                    }
                }
            }
        }

        // cycle through the rows bottom to top - diamond shape unless it's a 3X3
        for (int y = bottom; y >= top; y--) {

            // Row width shrinks with distance from the center, which gives a diamond: with aoe 2
            // the rows are 5, 3 and 1 squares wide at distances 0, 1 and 2. A 3X3 keeps the full
            // width on every row.
            int openSpace = aoe - Math.abs(centerY - y);
            if (is3X3) openSpace = aoe;

            int left = centerX - openSpace;
            int right = centerX + openSpace;
            if (left < 0) {
                left = 0;
            }
            if (right > selectionStack.getLayerWidth() - 1) {
                right = selectionStack.getLayerWidth() - 1;
            }

            String row = "row " + y + " (" + left + "-" + right + "): ";

            for (int x = left; x <= right; x++) {
                // Blocked squares are left out and drawn as "X", except the center itself and area
                // types that ignore blocking.
                if (selectionStack.squareBlocked(centerX, centerY, x, y, noBlockSpot, false, false, true, null, true, false, false) && !(x == centerX && y == centerY) && !ignoreBlocking) {
                    row += "X";
                } else if (!spreadsFromCenter && checkGridForStaticEffect(x, y) != null && blockStacking) {
                    com.elnofen.Log.i(TAG, "can't create static effect over another at " + x + "," + y);
                } else {
                    Boolean isCaster = (int) caster.getGridX() == x && (int) caster.getGridY() == y;
                    Boolean hasEnemy = selectionStack.checkSquareForEnemy(caster, x, y);
                    CharacterRenderer enemy = null;
                    if (hasEnemy) {
                        enemy = characterList.getCharacter(x, y);
                    }
                    Boolean enemyAffected = false;
                    if (enemy != null) {
                        enemyAffected = enemy.defenderAffliction || enemy.defenderDamage > 0f;
                    }
                    Boolean hasAlly = selectionStack.checkSquareForFriend(caster, x, y);
                    // A square is left out for the caster when there is no post logic, for enemies
                    // or allies that are not to be affected, and for any occupant when the ability
                    // only targets empty squares. Attached [M] areas always go ahead.
                    Boolean startEffect = true;
                    if (!spreadsFromCenter && !doPostLogic && isCaster) {
                        startEffect = false;
                    }
                    if (!affectEnemies && hasEnemy) {
                        startEffect = false;
                    }
                    if (!affectAllies && hasAlly && !isCaster) {
                        startEffect = false;
                    }
                    if (affectAbility.onlyEmpty && (hasEnemy || isCaster || hasAlly)) {
                        startEffect = false;
                    }
                    if (moveWithCharacter) {
                        startEffect = true;
                    }
                    Boolean burnableObject = false;
                    if (objects != null) {
                        burnableObject = objects.hasBurnableObject(x, y);
                    }
                    // whether the effect shows its optional parts on this square
                    Boolean showEffect = false;
                    // Burnable, breakable and wet terrain forces the square in and shows its
                    // optional parts, and changes the terrain straight away, even when an occupant
                    // had ruled the square out.
                    if (canBurn && (selectionStack.isCellBurnable(x, y) || burnableObject)) {
                        startEffect = true;
                        showEffect = true;
                        selectionStack.burnSpot(x, y, null);
                    }
                    Boolean breakableObject = false;
                    if (objects != null) {
                        breakableObject = objects.hasBreakableObject(x, y);
                    }
                    if (canBreak && (selectionStack.isCellBreakable(x, y) || breakableObject)) {
                        startEffect = true;
                        showEffect = true;
                        selectionStack.breakSpot(x, y, null);
                    }
                    if (canWet) {
                        startEffect = true;
                        showEffect = true;
                        selectionStack.wetSpot(x, y, ScreenManager.getInstance().getCharacterList().getAllOnCombatScreen(), this, null);
                    }
                    if (is3X3) {
                        showEffect = true;
                        startEffect = true;
                    }
                    // Optional parts are shown on squares holding an affected enemy, the caster
                    // with post logic, an ally that can be affected, or an attached [M] square.
                    if (startEffect) {
                        if (enemyAffected) {
                            showEffect = true;
                            com.elnofen.Log.i(TAG, "   grid " + x + ", " + y + " has an affected enemy");
                        }
                        if (isCaster && doPostLogic) {
                            showEffect = true;
                            com.elnofen.Log.i(TAG, "   grid " + x + ", " + y + " has attacker");
                        }
                        if (hasAlly && affectAllies) {
                            showEffect = true;
                            com.elnofen.Log.i(TAG, "   grid " + x + ", " + y + " has an affected ally");
                        }
                        if (moveWithCharacter) {
                            showEffect = true;
                            com.elnofen.Log.i(TAG, "   grid " + x + ", " + y + " ignores occupant, moves with the caster");
                        }
                        if (spreadsFromCenter) {
                            if (x == centerX && y == centerY) {
                                row += "C";
                                // Expanding areas give the center a run length equal to the area
                                // size; other types use the requested duration.
                                int centerDuration = expandingAOE ? aoe : duration;
                                Boolean doOptional = true;
                                String centerFX;
                                // The center keeps the whole chain unless it is an [M] area, or it
                                // is the caster's own square without post logic, in which case it
                                // gets only the first segment with optional parts off.
                                if (centerKeepsFollowOn && (doPostLogic || (int) caster.getGridX() != x || (int) caster.getGridY() != y)) {
                                    centerFX = newFX;
                                } else {
                                    centerFX = newFX.split(";")[0];
                                    doOptional = false;
                                }
                                if (is3X3) {
                                    int psn3X3y = y - centerY + 1;
                                    int psn3X3x = x - centerX + 1;
                                    com.elnofen.Log.i(TAG, "effect3X3 psnIndex at " + psn3X3y + ", " + psn3X3x + ": " + effect3X3[psn3X3y][psn3X3x]);
                                    centerFX = newFX.split(";")[0] + "_" + effect3X3[psn3X3y][psn3X3x];
                                    if (!afterCenter.equals("")) {
                                        centerFX = centerFX + ";" + afterCenter;
                                    }
                                }
                                com.elnofen.Log.i(TAG, "adding center effect at " + x + "," + y + ": " + centerFX);
                                // Abilities that move pass the character on the square so the
                                // effect rides with it; the center also takes over the caster's
                                // ending mode.
                                addEffect(library, centerFX, null, doOptional, 1f, x, y, x, y, 1f, delay, false, centerDuration, affectEnemies, affectAllies, doPostLogic, affectAbility, caster, newModeForAttacker, affectAbility.moves ? selectionStack.getCharacterinSquare(x, y) : null, false, true, "", "", aoe);
                            } else if (!afterCenter.equals("")) {
                                // [M] squares get a placeholder chain attached to the caster, with
                                // an offset from the center that keeps them in place as the caster
                                // moves.
                                if (moveWithCharacter) {
                                    row += "?";
                                    // Example: a caster at 0,0 and a square at 3,4 are 5 apart, so
                                    // with a 0.1 delay an expanding area starts that square after
                                    // 0.5.
                                    float distance = (float) Math.sqrt((y - (int) caster.getGridY()) * (y - (int) caster.getGridY()) + (x - (int) caster.getGridX()) * (x - (int) caster.getGridX()));
                                    float squareDelay = centerDistanceAffectsDelay ? distance * delay : delay;
                                    addEffect(library, "[T]NOTHING;" + afterCenter, null, showEffect, 1f, centerX, centerY, centerX, centerY, 0f, squareDelay, false, duration, affectEnemies, affectAllies, doPostLogic, affectAbility, caster, CharacterRenderer.tapSelectionModes.NOTHING, caster, false, true, "", "", false, 0f, objects, x - centerX, y - centerY, aoe, false, false);
                                } else if (isExpanding && !showEffect) {
                                    row += "+";
                                } else if (selectionStack.blockedLOS(centerX, centerY, x, y, null, noBlockSpot, true) && !ignoreBlocking) {
                                    row += "W";
                                } else {
                                    row += "E";
                                    float distance = (float) Math.sqrt((y - (int) caster.getGridY()) * (y - (int) caster.getGridY()) + (x - (int) caster.getGridX()) * (x - (int) caster.getGridX()));
                                    float squareDelay = centerDistanceAffectsDelay ? distance * delay : delay;
                                    CharacterRenderer moving = affectAbility.moves ? selectionStack.getCharacterinSquare(x, y) : null;
                                    CharacterRenderer occupant = characterList.getCharacter(x, y);
                                    String squareFX = "[T]NOTHING;" + afterCenter;
                                    if (is3X3) {
                                        int psn3X3y = y - centerY + 1;
                                        int psn3X3x = x - centerX + 1;
                                        com.elnofen.Log.i(TAG, "effect3X3 psnIndex at " + psn3X3y + ", " + psn3X3x + ": " + effect3X3[psn3X3y][psn3X3x]);
                                        squareFX = newFX.split(";")[0] + "_" + effect3X3[psn3X3y][psn3X3x];
                                        if (!afterCenter.equals("")) {
                                            squareFX = squareFX + ";" + afterCenter;
                                        }
                                    }
                                    // The occupant is passed as the effect's target, so a finished
                                    // square can play the occupant's defender animation, and the
                                    // ending mode is NOTHING so only the center changes the
                                    // caster's mode.
                                    addEffect(library, squareFX, occupant, showEffect, 1f, x, y, x, y, 0f, squareDelay, false, duration, affectEnemies, affectAllies, doPostLogic, affectAbility, caster, CharacterRenderer.tapSelectionModes.NOTHING, moving, false, true, "", "", aoe);
                                }
                            } else {
                                // Spreading areas with no follow-on leave every square except the
                                // center empty, drawn as "/".
                                row += "/";
                            }
                        } else if (selectionStack.blockedLOS(centerX, centerY, x, y, null, noBlockSpot, true) && !ignoreBlocking) {
                            row += "W";
                        } else {
                            // Non-spreading areas place the whole effect on every reachable square
                            // and pass on the movesWithCharacter given by the caller.
                            addEffect(library, newFX, null, showEffect, 1f, x, y, x, y, 1f, delay, false, duration, affectEnemies, affectAllies, doPostLogic, affectAbility, caster, newModeForAttacker, movesWithCharacter, false, true, "", "", aoe);
                            row += "+";
                        }
                    } else {
                        // "O" marks a reachable square that the occupant rules left out.
                        row += "O";
                    }
                }
            }
            // Pads the row on the left for the log so the diamond lines up; 3X3 rows get no
            // padding.
            for (int k = 0; k < aoe - openSpace; k++) {
                row = " " + row;
            }
            com.elnofen.Log.i(TAG, row);
        }
    }


    /**
     * Places the effect along a line through the center, from -radius to +radius steps in the
     * direction xDir,yDir. Each in-grid square must be unblocked and free of static effects, and
     * the caster, enemies and allies are included only when allowed. Example: center 5,5,
     * direction 1,0, radius 2 covers x from 3 to 7 on row 5.
     */
    public void createStaticLinear(Library library, String fxName, int centerX, int centerY, int xDir, int yDir, int radius, int duration, float delay, Boolean affectEnemies, Boolean affectAllies, Boolean affectSelf, Ability affectAbility, CharacterRenderer caster, com.elnofen.CharacterRenderer.tapSelectionModes newModeForAttacker, CharacterRenderer movesWithCharacter, ObjectList objects, int aoe){

        com.elnofen.Log.i(TAG, "createStaticLinear() of " + fxName + " centered at " + centerX + "," + centerY + " for " + duration + " turns");
        com.elnofen.Log.i(TAG, "perpendicular radius=" + radius + " xDir=" + xDir + " yDir=" + yDir);


        Boolean noBlockSpot = false;
        if (!(affectAbility.lowGround || affectAbility.onlyEmpty)){
            noBlockSpot = true;
        }

        Boolean canBurn = false;
        Boolean canBreak = false;
        Boolean canWet = false;
        if (affectAbility != null) {
            if (affectAbility.isBreakerType(caster)){
                canBreak = true;
            }
            if (affectAbility.wet){
                canWet = true;
            }
            if (affectAbility.baseFireDmg != 0){
                canBurn = true;
            }
            if (affectAbility.weaponDmg) {
                if (caster.getWeaponForPrimarySlot() != null) {
                    if (caster.getWeaponForPrimarySlot().baseFireDmg != 0) {
                        canBurn = true;
                    }
                }
                if (caster.getWeaponForSecondarySlot() != null) {
                    if (caster.getWeaponForSecondarySlot().baseFireDmg != 0) {
                        canBurn = true;
                    }
                }
            }
        }

        for (int i = 0; i <= radius; i++){

            // front half
            int newX1 = centerX + (xDir * i);
            int newY1 = centerY + (yDir * i);

            if (newX1 >= 0 && newX1 < selectionStack.getLayerWidth() && newY1 >= 0 && newY1 < selectionStack.getLayerHeight()){
                if (!selectionStack.squareBlocked(newX1, newY1, newX1, newY1, noBlockSpot, true, true, true, null, false, false, false)) {
                    if (checkGridForStaticEffect(newX1, newY1) == null) {
                        if (((int)caster.getGridX() != newX1 || (int)caster.getGridY() != newY1 || affectSelf)
                                && (affectEnemies || !selectionStack.checkSquareForEnemy(caster, newX1, newY1))
                                && (affectAllies || !selectionStack.checkSquareForFriend(caster, newX1, newY1))) {
                            addEffect(library, fxName, null, true, 1f, newX1, newY1, newX1, newY1, 0f, delay, false, duration, affectEnemies, affectAllies, affectSelf, affectAbility, caster, newModeForAttacker, movesWithCharacter, false, true, "", "", aoe);

                            // On the front half, including the center, burn, break and wet changes
                            // are applied to each square where the effect was placed; objects must
                            // not be null when burning or breaking.
                            if (canBurn) {
                                if (selectionStack.isCellBurnable(newX1, newY1) || objects.hasBurnableObject(newX1, newY1)) {
                                    selectionStack.burnSpot(newX1, newY1, null);
                                }
                            }
                            if (canBreak) {
                                if (selectionStack.isCellBreakable(newX1, newY1) || objects.hasBreakableObject(newX1, newY1)) {
                                    selectionStack.breakSpot(newX1, newY1, null);
                                }
                            }
                            if (canWet) {
                                selectionStack.wetSpot(newX1, newY1, ScreenManager.getInstance().getCharacterList().getAllOnCombatScreen(), this, null);
                            }
                        }
                    } else {
                        com.elnofen.Log.i(TAG, "can't create static effect over another at " + newX1 + "," + newY1);
                    }
                } else {
                    com.elnofen.Log.i(TAG, "grid " + newX1 + "," + newY1 + " is blocked");
                }
            }

            // Step 0 is the center, which the front half has already covered, so the back half
            // starts at step 1; this half only places the effect.
            if (i != 0) {
                // back half
                int newX2 = centerX + (-xDir * i);
                int newY2 = centerY + (-yDir * i);

                if (newX2 >= 0 && newX2 < selectionStack.getLayerWidth() && newY2 >= 0 && newY2 < selectionStack.getLayerHeight()){
                    if (!selectionStack.squareBlocked(newX2, newY2, newX2, newY2, noBlockSpot, true, true, true, null, false, false, false)) {
                        if (checkGridForStaticEffect(newX2, newY2) == null){
                            if (((int)caster.getGridX() != newX2 || (int)caster.getGridY() != newY2 || affectSelf)
                                    && (affectEnemies || !selectionStack.checkSquareForEnemy(caster, newX2, newY2))
                                    && (affectAllies || !selectionStack.checkSquareForFriend(caster, newX2, newY2))) {
                                addEffect(library, fxName, null, true, 1f, newX2, newY2, newX2, newY2, 0f, delay, false, duration, affectEnemies, affectAllies, affectSelf, affectAbility, caster, newModeForAttacker, movesWithCharacter, false, true, "", "", aoe);
                            }
                        } else {
                            com.elnofen.Log.i(TAG, "can't create static effect over another at " + newX2 + "," + newY2);
                        }
                    } else {
                        com.elnofen.Log.i(TAG, "grid " + newX2 + "," + newY2 + " is blocked");
                    }
                }
            }
        }
    }

    /**
     * Looks up the template by name with semicolons removed. It hands a fresh Effect to the
     * template's copyEffect and returns that fresh instance, so the active list never holds the
     * library's own object. Returns null when the name is unknown.
     */
    private Effect getActiveEffectFromLibrary(com.elnofen.Library library, String nameToLower){
        if (this.library == null) this.library = ScreenManager.getInstance().getLibrary();
        Effect e = library.getEffectFromLibrary(nameToLower.replace(";", ""));
        if (e == null){
            return null;
        } else {
            Effect e2 = new Effect();
            e.copyEffect(e2);
            com.elnofen.Log.i(TAG, "Getting active effect from library " + e2.name + " w=" + e2.width + ", h=" + e2.height);
            return e2;
        }
    }

    /**
     * Removes by identity, so another effect whose fields are equal stays in the list.
     */
    public void removeActiveEffect(Effect effect){
        com.elnofen.Log.i(TAG, "number of FX: " + activeEffects.size);
        String held = "";
        if (effect.movesWithCharacter != null){
            held = " from " + effect.movesWithCharacter.stats.getCharacterName();
        }
        com.elnofen.Log.i(TAG, "Removing active effect " + effect.name + held);
        activeEffects.removeValue(effect, true);
        com.elnofen.Log.i(TAG, "number of FX after removal: " + activeEffects.size);
    }

    /**
     * Compares the float positions exactly, not truncated as the queries do, so an effect at
     * 3.75,2.0 is not removed for square 3,2.
     */
    public void removeAllActiveEffectsInSpot(int x, int y){
        com.elnofen.Log.i(TAG, "removeAllActiveEffectsInSpot(" + x + ", " + y + ")");
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null){
                if (currentEffect.gridX == x && currentEffect.gridY == y){
                    String held = "";
                    if (currentEffect.movesWithCharacter != null){
                        held = " from " + currentEffect.movesWithCharacter.stats.getCharacterName();
                    }
                    com.elnofen.Log.i(TAG, "   Removing active effect " + currentEffect.name + held);
                    activeEffects.removeValue(currentEffect, true);
                    i--;
                }
            }
        }
    }

    /**
     * Empties the list one entry at a time with logging; null entries are skipped and remain.
     */
    public void removeAllActiveEffects(){
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null){
                String held = "";
                if (currentEffect.movesWithCharacter != null){
                    held = " from " + currentEffect.movesWithCharacter.stats.getCharacterName();
                }
                com.elnofen.Log.i(TAG, "Removing active effect " + currentEffect.name + held);
                activeEffects.removeValue(currentEffect, true);
                i--;
            }
        }
    }

    /**
     * Makes two passes: the first removes effects whose endingEffectCharacter has the id, the
     * second effects carried by that character. Ids are compared through their string form.
     */
    public void removeActiveEffectsForCharacter(String id){
        // removes effects cast by the character, then effects moving with the character
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null){
                if (currentEffect.endingEffectCharacter != null) {
                    if (currentEffect.endingEffectCharacter.getId().toString().equals(id)) {
                        activeEffects.removeValue(currentEffect, true);
                        i--;
                    }
                }
            }
        }

        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null){
                if (currentEffect.movesWithCharacter != null) {
                    if (currentEffect.movesWithCharacter.getId().toString().equals(id)) {
                        activeEffects.removeValue(currentEffect, true);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Removes only the water_walk effects carried by the character, leaving its other attached
     * effects in place.
     */
    public void removeWaterWalkActiveEffectForCharacter(String id){
        for (int i = 0; i < activeEffects.size; i++){
            currentEffect = activeEffects.get(i);
            if (currentEffect != null){
                if (currentEffect.movesWithCharacter != null) {
                    if (currentEffect.movesWithCharacter.getId().toString().equals(id)) {
                        if (currentEffect.ability != null) {
                            if (currentEffect.ability.special.equals("water_walk")) {
                                activeEffects.removeValue(currentEffect, true);
                                i--;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the listed kind tags wherever they appear; for example "[S]FIRE" and "[OD]FIRE" both
     * become "FIRE". Tags not listed, such as [C], [M] or [OA], are left in the name.
     */
    public String replaceEffectTags(String fxName){
        return fxName.replace("[S]", "").replace("[OS]", "").replace("[T]", "").replace("[OT]", "").replace("[Z]", "").replace("[D]", "").replace("[OD]","").replace("[AD]","").replace("[AS]","").replace("[AT]","").replace("[AC]","").replace("[AV]","").replace("[AE]","").replace("[AM]","").replace("[AF]","").replace("[A3]","").replace("[R]", "").replace("[OR]", "").replace("[B]", "").replace("[OB]", "").replace("[G]", "").replace("[OG]", "").replace("[E]", "").replace("[OE]", "").replace("[L]", "").replace("[OL]","").replace("[P]","").replace("[OP]","").replace("[F]","");
    }


    public String formatSound(String s){
        return ScreenManager.getInstance().getLibrary().formatSound(s, "spell");
    }

    /**
     * Returns "" for an empty name, or for an optional "[O]" name when optional effects are off.
     * Otherwise it adds ".ogg" if needed, removes "[O]" and formats the result as a spell sound:
     * "[O]zap" with optional effects on becomes "zap.ogg" before formatting.
     */
    public String formatSoundConditional(String s, Boolean doOptionalEffects){
        if (s.equals("")) return "";
        if (s.contains("[O]")){
            if (!doOptionalEffects){
                return "";
            }
        }
        if (!s.endsWith(".ogg")){
            s += ".ogg";
        }
        s = s.replace("[O]", "");
        return library.formatSound(s, "spell");
    }

    /**
     * Carries the result of a grid query: the ability to apply, the character acting for it, and
     * the effect found. The fields are package-private and are filled in directly by the queries.
     */
    public static class AbilityCaster{
        Ability ability;
        CharacterRenderer caster;
        Effect effect;

        AbilityCaster(){

        }

        AbilityCaster(Ability ability, CharacterRenderer caster, Effect effect){
            this.ability = ability;
            this.caster = caster;
            this.effect = effect;
        }
    }

}
