/*
 * Tracks one character's hold on a library ability, keyed by id: its upgrade factor, remaining
 * cooldown, remaining uses, and flags for checked, auto-use and the mode the cooldown was set in.
 * Ability data is not stored here; every lookup goes through the ScreenManager singleton's library
 * by id, so that library must be loaded before the constructors or the cooldown, use and factor
 * methods run. A cooldown is set from the ability's raw period, counted down by decrementCooldown,
 * and carried between combat and non-combat by shiftCooldownCounterMode with
 * getProratedCounterLeft. State is saved and restored through Kryo in a fixed field order, with
 * reads gated on the save's build.
 */
package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Comparator;

public class AbilityPointer implements KryoSerializable {
    private static final String TAG = AbilityPointer.class.getSimpleName();

    /**
     * Key into the library; getAbility and all period, cost and limit lookups resolve through it.
     */
    private String abilityId;
    /**
     * Upgrade level; getNextFactor and the next-factor getters treat 3 as the cap, but setFactor
     * and read store any value.
     */
    private int factor = 0;
    private int cooldownCounter = 0;
    /**
     * Stays -1 when the ability has no limit; enabled() only blocks at 0 and useIt only decrements
     * positive values, so -1 never runs out.
     */
    private int numUsesLeft = -1;
    private Boolean checked = false;
    private Boolean autoUse = false;
    /**
     * Records which mode's period cooldownCounter was set from; getCooldownLeft divides by 3 when
     * this is false.
     */
    private Boolean cooldownCounterCombatMode = false;

    /**
     * Used by copyAbilityPointer and Kryo, which fill every field afterwards; numUsesLeft starts
     * at -1.
     */
    AbilityPointer() {}

    /**
     * The starting use limit is getMaxUses unless getMaxUsesCombat is not -1, in which case the
     * combat limit wins: max 5 and combat 2 give 2. An id missing from the library leaves the
     * limit at -1.
     */
    AbilityPointer(String abilityId) {
        this.abilityId = abilityId;
        if (ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId) != null) {

            // set default limit
            numUsesLeft = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUses();

            // if there is a combat limit use that instead
            if (ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUsesCombat() != -1)
                numUsesLeft = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUsesCombat();

        }
    }

    /**
     * Same limit rule as the single-argument constructor, plus the auto-use flag.
     */
    AbilityPointer(String abilityId, Boolean autoUse) {
        this.abilityId = abilityId;
        this.autoUse = autoUse;
        if (ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId) != null) {

            // set default limit
            numUsesLeft = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUses();

            // if there is a combat limit use that instead
            if (ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUsesCombat() != -1)
                numUsesLeft = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUsesCombat();

        }
    }

    /**
     * Same limit rule again, also taking an initial factor.
     */
    AbilityPointer(String abilityId, Boolean autoUse, int factor) {
        this.factor = factor;
        this.abilityId = abilityId;
        this.autoUse = autoUse;
        if (ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId) != null) {

            // set default limit
            numUsesLeft = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUses();

            // if there is a combat limit use that instead
            if (ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUsesCombat() != -1)
                numUsesLeft = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUsesCombat();

        }
    }

    public AbilityPointer copyAbilityPointer() {
        AbilityPointer ap = new AbilityPointer();
        ap.abilityId = abilityId;
        ap.factor = factor;
        ap.cooldownCounter = cooldownCounter;
        ap.numUsesLeft = numUsesLeft;
        ap.checked = checked;
        ap.autoUse = autoUse;
        ap.cooldownCounterCombatMode = cooldownCounterCombatMode;
        return ap;
    }

    /**
     * Copies from this pointer into ap, not the other way; when isHenchmanMaster is true, ap keeps
     * its own factor.
     */
    public void setAbilityPointer(AbilityPointer ap, Boolean isHenchmanMaster) {
        ap.abilityId = abilityId;
        if (!isHenchmanMaster) ap.factor = factor;
        ap.cooldownCounter = cooldownCounter;
        ap.numUsesLeft = numUsesLeft;
        ap.checked = checked;
        ap.autoUse = autoUse;
        ap.cooldownCounterCombatMode = cooldownCounterCombatMode;
    }

    /**
     * Pointers whose id is not in the library sort by an empty name, so they come first in
     * ascending order.
     */
    public static Comparator<AbilityPointer> NameComparator
            = new Comparator<AbilityPointer>() {

        public int compare(AbilityPointer ab1, AbilityPointer ab2) {

            String ab1Name = ab1.getAbility() != null ? ab1.getAbility().name.toUpperCase() : "";
            String ab2Name = ab2.getAbility() != null ? ab2.getAbility().name.toUpperCase() : "";

            //ascending order
            return ab1Name.compareTo(ab2Name);
        }
    };

    public static Comparator<AbilityPointer> NameComparatorDESC
            = new Comparator<AbilityPointer>() {

        public int compare(AbilityPointer ab1, AbilityPointer ab2) {

            String ab1Name = ab1.getAbility() != null ? ab1.getAbility().name.toUpperCase() : "";
            String ab2Name = ab2.getAbility() != null ? ab2.getAbility().name.toUpperCase() : "";

            //descending order
            return ab2Name.compareTo(ab1Name);
        }
    };

    /**
     * The minLevel difference is cast to int, so levels closer than 1 apart compare equal: 2.5
     * against 2 gives 0.
     */
    public static Comparator<AbilityPointer> LevelComparator
            = new Comparator<AbilityPointer>() {

        public int compare(AbilityPointer ab1, AbilityPointer ab2) {

            float ab1Level = ab1.getAbility() != null ? ab1.getAbility().minLevel : 0;
            float ab2Level = ab2.getAbility() != null ? ab2.getAbility().minLevel : 0;

            //ascending order
            return (int)(ab1Level - ab2Level);
        }
    };

    public static Comparator<AbilityPointer> LevelComparatorDESC
            = new Comparator<AbilityPointer>() {

        public int compare(AbilityPointer ab1, AbilityPointer ab2) {

            float ab1Level = ab1.getAbility() != null ? ab1.getAbility().minLevel : 0;
            float ab2Level = ab2.getAbility() != null ? ab2.getAbility().minLevel : 0;

            //descending order
            return (int)(ab2Level - ab1Level);
        }
    };

    public Ability getAbility() {
        return ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId);
    }

    public String getId() {
        return abilityId;
    }

    public int getFactor() { return factor; }

    public void setFactor(int factor) { this.factor = factor; }

    /**
     * Cost comes from the static Ability.getFactorCost for the current factor.
     */
    public int getAbilityPtsCost() {
        getAbility();
        return Ability.getFactorCost(factor);
    }

    // returns -1 if at max factor
    public int getNextFactor() {
        // Factor 2 gives 3; factor 3 or more gives -1.
        if (factor >= 3) return -1;
        return factor + 1;
    }

    public void decrementCooldown() {
        decrementCooldown(1);
    }

    /**
     * Only a positive counter is lowered, and the result is clamped, so a counter of 2 with dec 5
     * ends at 0.
     */
    public void decrementCooldown(int dec) {
        if (cooldownCounter > 0) cooldownCounter -= dec;
        if (cooldownCounter < 0) cooldownCounter = 0;
    }

    public Boolean enabled() {
        // Unlimited uses (-1) count as available; only exactly 0 uses blocks.
        return cooldownCounter == 0 && numUsesLeft != 0;
    }

    public Boolean enabledForAutoActivate() {
        return (getAbility().autoCounter && getAbility().autoActivate);
    }

    public void useIt() { if (numUsesLeft > 0) numUsesLeft--; }

    public void resetUseIt() {

        // set default limit
        numUsesLeft = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUses();

        // if there is a combat limit use that instead
        if (ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUsesCombat() != -1)
            numUsesLeft = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUsesCombat();
    }

    /**
     * When the ability has no combat limit, numUsesLeft is left as it is, so a getMaxUses count is
     * not refilled here.
     */
    public void resetCombatUseIt() {

        // if there is a combat limit reset to that
        if (ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUsesCombat() != -1)
            numUsesLeft = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId).getMaxUsesCombat();
    }

    public void setNumUsesLeft(int numUsesLeft) { this.numUsesLeft = numUsesLeft; }

    public int getNumUsesLeft() { return numUsesLeft; }

    public int getCooldownCounter() { return cooldownCounter; }
    public void resetCooldownCounter() {
        cooldownCounter = 0;
    }

    public int getCooldownLeft() {
        // Non-combat counters are three times the period and are divided back with integer
        // division: counter 10 gives 3.
        if (cooldownCounterCombatMode) return cooldownCounter / 1;
        else return cooldownCounter / 3;
    }

    public void setCooldownCounter(Boolean combatMode) {
        setCooldownCounter(combatMode, 1);
    }

    /**
     * prop is clamped to 0..1 and scales the raw period: raw 12 with prop 0.5 gives 6. An id
     * missing from the library changes neither counter nor mode.
     */
    public void setCooldownCounter(Boolean combatMode, float prop) {
        if (getAbility() == null) return;
        cooldownCounter = (int)(getAbility().getRawCooldownPeriod(combatMode, factor) * MathUtils.clamp(prop, 0, 1));
        cooldownCounterCombatMode = combatMode;
    }

    // if you're just setting the mode (instead of the period)
    public void setCooldownCounterCombatMode(Boolean combatMode) {
        cooldownCounterCombatMode = combatMode;
    }

    public int getNextFactorCost() {
        // Returns 0 at the cap or for noFactor abilities; otherwise the cost of factor + 1.
        if (factor >= 3 || getAbility().noFactor) return 0;
        getAbility();
        return Ability.getFactorCost(factor + 1);
    }

    public int getNextFactorMinLevel() {
        // Same guard as getNextFactorCost, then the minimum level for factor + 1.
        if (factor >= 3 || getAbility().noFactor) return 0;
        return getAbility().getFactorMinLevel(factor + 1);
    }

    public void shiftCooldownCounterMode(Boolean newCombat) {
        Ability ability = getAbility();
        // Nothing changes when the mode is already newCombat.
        if (newCombat != cooldownCounterCombatMode) {
            Log.i(TAG,"shiftCooldownCounterMode(): " + ability.name);
            // Only cooldown left over from non-combat on an ability usable in both modes is
            // carried into combat. Example: counter 15 of a raw non-combat period of 30 is 0.5,
            // times a raw combat period of 4, gives 2.
            if (ability.combat == true && ability.nonCombat == true && cooldownCounter > 0 && cooldownCounterCombatMode == false) {
                // when going into combat, the remaining cooldown is prorated onto the combat period
                cooldownCounter = (int) (getProratedCounterLeft(newCombat) * ability.getRawCooldownPeriod(true, factor));
                // The mode flips only after the prorated value is taken, because
                // getProratedCounterLeft compares newCombat against the old mode and returns 0
                // once they match.
                cooldownCounterCombatMode = newCombat;
                Log.i(TAG, "proRated time left:"+getProratedCounterLeft(newCombat)+" x combatDuration:"+ability.getRawCooldownPeriod(true, factor)+" = "+cooldownCounter);
            } else {
                // Every other switch, including leaving combat, clears the cooldown; this branch
                // leaves cooldownCounterCombatMode as it was.
                Log.i(TAG,"resetCooldownCounter");
                resetCooldownCounter();
            }
        }
    }

    // returns the proportion of any cool down that is left (taking into account the cooldown period)
    public float getProratedCounterLeft(Boolean newCombat) {
        Ability ability = getAbility();
        // Mirrors the branch in shiftCooldownCounterMode, so the fraction is nonzero only for that
        // same carry-over case.
        if (newCombat != cooldownCounterCombatMode) {
            if (ability.combat == true && ability.nonCombat == true && cooldownCounter > 0 && cooldownCounterCombatMode == false) {
                // Fraction of the raw non-combat period still to run.
                return (float)cooldownCounter / ability.getRawCooldownPeriod(false, factor);
            } else {
                return 0;
            }
        } else {
            // Same-mode total uses getCooldownPeriod times 1 in combat or 3 out of it, matching
            // getCooldownLeft: period 10 out of combat gives 30, so counter 15 gives 0.5.
            float tot = getAbility().getCooldownPeriod(cooldownCounterCombatMode, factor) * (cooldownCounterCombatMode ? 1.0F : 3.0F);
            // A zero total gives 0 instead of dividing by zero.
            if (tot != 0) return (float)cooldownCounter / tot;
            else return 0;
        }
    }

    public Boolean isChecked() {
        return checked;
    }

    public void setAutoUse(Boolean autoUse) {
        this.autoUse = autoUse;
    }

    public Boolean isAutoUse() {
        return autoUse;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    @Override
    public void write(Kryo kryo, Output output) {

        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();

        // Field order here must match the order in read; exceptions are logged and exported, not
        // rethrown.
        try {

            gameLoader.kWriteString(output, abilityId);
            gameLoader.kWriteInt(output, cooldownCounter);
            gameLoader.kWriteBoolean(output, checked);
            gameLoader.kWriteInt(output, numUsesLeft);
            gameLoader.kWriteInt(output, factor);
            gameLoader.kWriteBoolean(output, autoUse);
            gameLoader.kWriteBoolean(output, cooldownCounterCombatMode);

        } catch (Exception ex) {
            Log.i(TAG, "Error: "+ex);
            ScreenManager.getInstance().getLibrary().exportErrorLog(ex);
        }


    }

    @Override
    public void read(Kryo kryo, Input input) {

        // Local switch for the per-field logging below.
        Boolean log = true;

        GameLoader gameLoader = ScreenManager.getInstance().getGameLoader();

        try {

            if (log) Log.i(TAG, "Reading AbilityPointer");

            abilityId = gameLoader.kReadString(input);
            if (log) Log.i(TAG, "abilityId=" + abilityId);

            cooldownCounter = gameLoader.kReadInt(input);
            if (log) Log.i(TAG, "cooldownCounter=" + cooldownCounter);
            // A negative stored counter is raised to 0.
            if (cooldownCounter < 0) cooldownCounter = 0;

            // Each later field is read only when the save's build is new enough; older saves keep
            // the field defaults. A build 40 save reads checked and numUsesLeft, while factor
            // stays 0 and autoUse stays false.
            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 11) {

                checked = gameLoader.kReadBoolean(input);
                if (log) Log.i(TAG, "checked=" + checked);
            }

            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 36) {

                numUsesLeft = gameLoader.kReadInt(input);
                if (log) Log.i(TAG, "numUsesLeft=" + numUsesLeft);
            }

            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 75) {

                factor = gameLoader.kReadInt(input);
                if (log) Log.i(TAG, "factor=" + factor);
            }

            // These two fields were written last, so they are read together under one gate.
            if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild >= 84) {

                autoUse = gameLoader.kReadBoolean(input);
                if (log) Log.i(TAG, "autoUse=" + autoUse);

                cooldownCounterCombatMode = gameLoader.kReadBoolean(input);
                if (log) Log.i(TAG, "cooldownCounterCombatMode=" + cooldownCounterCombatMode);
            }

        } catch (Exception ex) {
            // Fields read before the failure keep their new values; the rest keep what they held
            // before.
            Log.i(TAG, "Error: "+ex);
            ScreenManager.getInstance().getLibrary().exportErrorLog(ex);
        }
    }

}
