package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.KryoSerializable;

public class CharacterStats implements KryoSerializable {

    /**
     * Characters default to MONSTER until a class is assigned.
     */
    public classTypes classType = classTypes.MONSTER;
    public String gender;
    public Boolean wasAttacked;
    public Boolean wasHit;
    public Boolean wasPreviouslyAttacked;
    public Boolean surpriseBonus;
    private Boolean isDefending;
    private Boolean wasDefending;
    private Boolean immobilized;
    private Boolean frozen;
    private Boolean down;
    private Boolean displacementMode;
    private int exhaustedStatus;
    private int displacementX;
    private int displacementY;
    private int disarmedSpotX;
    private int disarmedSpotY;
    private float displacementLightThreshold;
    private Boolean hasAttacked;
    private Boolean wasDisarmed;
    private Boolean usedOpportunity;
    private Boolean wasPushedBack;
    private Boolean wasPreviouslyPushedBack;
    public int numAttacksLeft;
    public int numMeleeAttacks;
    public int extraAbilityUses;
    public int numExtraAbilityUsesLeft;
    public Boolean tookFireDamage;
    public Boolean tookShockDamage;
    public Boolean tookIceDamage;
    public Boolean didResurgenceCheck;
    public float stamina;
    public float staminaRegen;
    public float health;
    public float healthRegen;
    public int movePts;
    public float carryWeightRatio;
    public Boolean spirit;
    public Boolean hidden;
    public Boolean revealWhenAttack;
    public String appearType;
    // Temporary Stats
    public float tempFireResistMod;
    public float tempIceResistMod;
    public float tempShockResistMod;
    public float tempPoisonResistMod;
    public float tempElementalResistMod;
    public float tempBleedResistMod;
    public float tempSlowResistMod;
    public float tempWeakResistMod;
    public float tempStunResistMod;
    public float tempBlindResistMod;
    public float tempPanicResistMod;
    public float tempSleepResistMod;
    public float tempConfuseResistMod;
    public float tempAllEffectsResistMod;
    public float tempKnockdownResistMod;
    public float tempPhysicalResistMod;
    public float tempMagicResistMod;
    public float tempDiseaseResistMod;
    public float tempDiseaseReduceMod;
    public float tempCharmResistMod;
    public float tempPsychicResistMod;
    public float tempHolyResistMod;
    public float tempNecroticResistMod;
    public float tempCurseReduceMod;
    public float tempLightPenaltyMod;
    public int tempFireResistStatus;
    public int tempIceResistStatus;
    public int tempShockResistStatus;
    public int tempPoisonResistStatus;
    public int tempElementalResistStatus;
    public int tempBleedResistStatus;
    public int tempSlowResistStatus;
    public int tempWeakResistStatus;
    public int tempStunResistStatus;
    public int tempBlindResistStatus;
    public int tempPanicResistStatus;
    public int tempSleepResistStatus;
    public int tempConfuseResistStatus;
    public int tempAllEffectsResistStatus;
    public int tempKnockdownResistStatus;
    public int tempPhysicalResistStatus;
    public int tempMagicResistStatus;
    public int tempDiseaseResistStatus;
    public int tempDiseaseReduceStatus;
    public int tempCharmResistStatus;
    public int tempPsychicResistStatus;
    public int tempHolyResistStatus;
    public int tempNecroticResistStatus;
    public int tempCurseReduceStatus;
    public int tempLightPenaltyStatus;
    /**
     * For these counters a positive value means the effect is active, and 0 means inactive.
     */
    public int poisonStatus;
    public int markedStatus;
    public int bleedStatus;
    public int slowStatus;
    public int weakStatus;
    public int stunStatus;
    public int silentStatus;
    public int blindStatus;
    public int panicStatus;
    public int sleepStatus;
    public int confuseStatus;
    public int charmStatus;
    public int paralyzeStatus;
    public int paralysisImmunityStatus;
    public int absorbToWeaponStatus;
    public Boolean noExhausted;
    public float bleedEffect;
    public float extraDefendStaminaMod;
    public float attackStaminaMod;
    public float tempStaminaRegenMod;
    public float tempHealthRegenMod;
    public float tempAttackStaminaMod;
    public int staminaRegenStatus;
    public int healthRegenStatus;
    public int attackStaminaStatus;
    public int levitateStatus;
    public int invisibleStatus;
    public int invulnerableStatus;
    public int bigStatus;
    public int blurStatus;
    public int mirrorStatus;
    public int numMirrors;
    public int waterWalkStatus;
    public String invisibleMoveGround;
    public Boolean tempRevealWhenAttack;
    public int counterStatus;
    public float counterAcc;
    public float counterDmg;
    public String counterAbilityId;

    public enum housing {
        NONE, ALLEY, TAVERN, INN, HOUSE, HOUSE1
    }

    public enum classTypes {
        FIGHTER, PALADIN, MAGE, CLERIC, RANGER, ROGUE, DRUID, ALCHEMIST, MONSTER, OTHER, UNSPECIFIED, NONE
    }

    public housing housedAt;
    public String specialGrid;
    private Boolean injured;
    private Boolean diseased;
    private Boolean cursed;
    private float muffling;

    public Boolean isDead() {
        // A spirit dies at stamina 0 inclusive. Anyone else survives at exactly 0 health and dies
        // only below it.
        if (this.spirit)
            return (stamina <= 0.0f);
        else
            return (health < 0.0f);
    }

    public Boolean isExhausted() {
        Boolean ret = false;
        // noExhausted overrides any positive exhaustedStatus.
        boolean nonexhaustion = this.noExhausted;
        if (nonexhaustion)
            return ret;
        if (this.exhaustedStatus > 0)
            ret = true;
        return ret;
    }

    public Boolean isImmobile() {
        return this.immobilized;
    }

    public Boolean isSwallowed() {
        // Swallowed adds immobilization to the underground test. An underground character that can
        // still move is not swallowed.
        return (this.isInvisible() && this.isImmobile() && this.isInvulnerable());
    }

    public Boolean supriseBonus() {
        return this.surpriseBonus;
    }


    /**
     * Marks this character as swallowed (invisible, invulnerable and immobilized) or releases it.
     * @param swallowed whether the character is swallowed
     */
    public void setSwallowed(Boolean swallowed) {
        // This drives invisibleStatus and invulnerableStatus straight to 1 or 0, so releasing also
        // clears invisibility or invulnerability granted by anything else.
        if (swallowed) {
            this.setInvisibleStatus(1);
            this.setInvulnerableStatus(1);
        }
        else {
            this.setInvisibleStatus(0);
            this.setInvulnerableStatus(0);
        }
        // The immobilized flag follows the same value, so releasing also frees a character
        // immobilized by another effect.
        setImmobilizedStatus(swallowed);
    }

    public Boolean isLevitating() {
        Boolean ret = this.levitateStatus > 0;
        return ret;
    }

    public Boolean isWaterWalking() {
        Boolean ret = this.waterWalkStatus > 0;
        return ret;
    }
    public Boolean isBig() {
        Boolean ret = this.bigStatus > 0;
        return ret;
    }

    public Boolean isBlurred() {
        Boolean ret = this.blurStatus > 0;
        return ret;
    }

    public int numMirrors() {
        // numMirrors may keep a stale count after the status ends, so callers must read it through
        // this method.
        if (this.mirrorStatus > 0) {
            return numMirrors;
        }
        return 0;
    }

    public Boolean isInvisible() {
        Boolean ret = this.invisibleStatus != 0;
        return ret;
    }

    public String getMoveGroundLimit() {
        String ret = "";
        // An empty invisibleMoveGround means no ground limit. A set limit applies only while
        // invisible.
        if (!this.invisibleMoveGround.equals("") && this.isInvisible()) {
            ret = this.invisibleMoveGround;
        }
        return ret;
    }

    /**
     * The order matters. Underground always returns false, whatever the flag. checkDiguisedMonster
     * only decides whether displacing or invisible characters block. Hidden characters block only
     * when appearType starts with neither "APPEAR" nor specialGrid with "hideable".
     */
    public Boolean visiblyBlocksPath(Boolean checkDiguisedMonster) {
        if (this.isUnderground()) { // Cannot attack a Burrowed monster
            return false;
        } else if (this.isDisplacing() && checkDiguisedMonster) { // Cannot block path with a Disguised Monster
            return false;
        } else if (this.isInvisible() && checkDiguisedMonster) {
            return false;
        } else if (this.hidden && this.appearType.startsWith("APPEAR")) {
            return false;
        } else if (this.hidden && this.specialGrid.startsWith("hideable")) { // Blocks passage, but hidden behind "curtain"
            return false;
        } else {
            return true;
        }
    }

    // When ignoring the game fog-of-war
    public Boolean blocksPath() {
        // Unlike visiblyBlocksPath, this ignores displacement, invisibility and the "hideable"
        // grid, so only burrowed or APPEAR-hidden characters let others through.
        if (this.isUnderground()) { // Cannot attack a Burrowed monster
            return false;
        } else if (this.hidden && this.appearType.startsWith("APPEAR")) {
            return false;
        } else
            return true;
    }

    public Boolean isInvulnerable() {
        Boolean ret = this.invulnerableStatus > 0;
        return ret;
    }

    public Boolean isUnderground() {
        // Underground needs both invisibleStatus and invulnerableStatus above zero, so a swallowed
        // character (see setSwallowed) also counts as underground. isInvisible tests != 0 instead,
        // so a negative invisibleStatus counts as invisible but never as underground.
        Boolean ret = this.invisibleStatus > 0 && this.invulnerableStatus > 0;
        return ret;
    }

    public Boolean isCountering() {
        Boolean ret = this.counterStatus != 0;
        return ret;
    }

    public Boolean getRevealWhenAttack() {
        // Either the permanent or the temporary flag makes attacking reveal the character.
        return revealWhenAttack || tempRevealWhenAttack;
    }

    public void setCountering(int counterStatus, String counterAbilityId) {
        this.counterStatus = counterStatus;
        this.counterAbilityId = counterAbilityId;
        // Accuracy and damage are copied from the library ability at the time of the call. Later
        // changes to that ability do not reach an active counter.
        Ability counterAbility = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(counterAbilityId);
        this.counterAcc = counterAbility.counterAcc;
        this.counterDmg = counterAbility.counterDmg;
    }

    public void resetCountering() {
        Log.i("CharacterStats", "resetCountering(): isDefending=false");
        this.counterStatus = 0;
        this.counterAcc = 0.0f;
        this.counterDmg = 0.0f;
        this.counterAbilityId = "";

        // Ending a counter also ends defending.
        this.isDefending = false;
    }

    public String getGenderHisHer() {
        // Any gender value other than "Female" gets the male pronoun.
        if (this.gender.equals("Female"))
            return "her";
        return "his";
    }

    public String getGenderHimHer() {
        if (this.gender.equals("Female"))
            return "her";
        return "him";
    }

    public Boolean isDiseased() {
        return this.diseased;
    }

    public Boolean isCursed() {
        return this.cursed;
    }

    public Boolean isInjured() {
        return this.injured;
    }

    public int getHousingCost() {
        // Only a tavern (5) or an inn (15) costs anything. Every other housing is free.
        if (this.housedAt == housing.TAVERN)
            return 5;
        else if (this.housedAt == housing.INN)
            return 15;
        return 0;
    }

    public float getMuffling() {
        return this.muffling;
    }

    public int getDisplacementX() {
        return this.displacementX;
    }

    public int getDisplacementY() {
        return this.displacementY;
    }

    public Boolean isDisplacing() {
        return this.displacementMode;
    }

    public float getDisplacementLightThreshold() {
        return this.displacementLightThreshold;
    }

    public Boolean isFrozen() {
        return this.frozen;
    }

    public Boolean isBound() {
        // Bound needs both immobilization and paralysis. Either one alone is not enough.
        Boolean ret = this.isImmobile() && this.isParalyzed();
        return ret;
    }

    public Boolean isDown() {
        return this.down;
    }

    public Boolean isSleeping() {
        Boolean ret = this.sleepStatus > 0;
        return ret;
    }

    public Boolean isStunned() {
        Boolean ret = this.stunStatus > 0;
        return ret;
    }

    public Boolean isSilent() {
        Boolean ret = this.silentStatus > 0;
        return ret;
    }

    public Boolean isSlowed() {
        Boolean ret = this.slowStatus > 0;
        return ret;
    }

    public Boolean isPoisoned() {
        Boolean ret = this.poisonStatus > 0;
        return ret;
    }

    public Boolean isBleeding() {
        Boolean ret = this.bleedStatus > 0;
        return ret;
    }

    public Boolean isAbsorbingToWeapon() {
        Boolean ret = this.absorbToWeaponStatus > 0;
        return ret;
    }

    public Boolean isWeak() {
        Boolean ret = this.weakStatus > 0;
        return ret;
    }

    public Boolean isBlind() {
        Boolean ret = this.blindStatus > 0;
        return ret;
    }

    public Boolean isPanicked() {
        Boolean ret = this.panicStatus > 0;
        return ret;
    }

    public Boolean isConfused() {
        Boolean ret = this.confuseStatus > 0;
        return ret;
    }

    public Boolean isCharmed() {
        Boolean ret = this.charmStatus > 0;
        return ret;
    }

    public Boolean isParalyzed() {
        Boolean ret = this.paralyzeStatus > 0;
        return ret;
    }

    public Boolean isParalysisImmune() {
        Boolean ret = this.paralysisImmunityStatus > 0;
        return ret;
    }

    public Boolean isMarked() {
        Boolean ret = this.markedStatus > 0;
        return ret;
    }

    public Boolean isSpellCaster() {

        // Mages and druids count as casters even with no magic abilities.
        if (this.classType == classTypes.MAGE || this.classType == classTypes.DRUID)
            return true;

        for(AbilityPointer abilityId : this.getAbilities()) {
            if (abilityId.enabled()) { // TODO: Is this necessary?
                Ability a = ScreenManager.getInstance().getLibrary().getAbilityFromLibrary(abilityId.getId());
                // Abilities the library does not return, and disabled ones, never make a character
                // a caster.
                if (a != null && a.magic)
                    return true;
            }
        }
        return false;
    }

    // Used for Defend action and to get cost of Ranged Defend/Melee Defend abilities (Battle Stance>Shield Stance)
    public float getDefendStamina() {
        // Incapacitated characters defend for free.
        if (this.isStunned() || this.isSleeping() || this.isFrozen() || this.isParalyzed() || this.isDown()) { // Default for Stunned, Sleeping, Frozen, Down, or Paralyzed
            return 0.0f;
        } else {
            float stamina = 2.0f; // Default for non-Stunned, non-Sleeping, non-Frozen, non-Down or non-Paralyzed
            this.isDefending();
            // A positive mod raises the cost proportionally, for example 2 * (1 + 0.5) = 3. A
            // negative one lowers it.
            if (this.extraDefendStaminaMod != 0) { // Maneuvers/abilities can cost more stamina than normal
                stamina = stamina * (1.0f + this.extraDefendStaminaMod);
            }
            return stamina;
        }
    }

    // Used for pretty much all ability Stamina costs (unless the ability damages + lowers Stamina)
    // se = similarAbility
    public float getAttackStamina(Boolean se) {
        // A similar ability starts from 2 instead of 4, so the same modifiers take off half as
        // much stamina.
        float baseStamina;
        if (se)
            baseStamina = 2.0f; // If similarAbility
        else
            baseStamina = 4.0f; // TODO: This is default stamina for melee, but could be set per class or per ability down the road

        // Both modifiers scale baseStamina, not the already reduced cost, so they add up. For
        // example, base 4 with attackStaminaMod 0.25 costs 4 - 1 = 3, and an active
        // tempAttackStaminaMod of 0.25 brings it to 2. Nothing clamps the result, so modifiers
        // summing past 1 give a negative cost.
        float stamina = baseStamina - (this.attackStaminaMod * baseStamina);

        if (this.attackStaminaStatus > 0) {
            stamina = stamina - (this.tempAttackStaminaMod * baseStamina);
        }
        return stamina;
    }

    public float getStaminaRegen(Boolean preview) {

        float stamina = 0.0f;
        // A spirit always gets 0 here, whatever its staminaRegen.
        if (this.spirit) {
            // If spirit, "waiting" doesn't regenerate Stamina - only abilities like "Reflect" do
        } else {
            stamina = this.staminaRegen;

            // A preview skips only the carry-weight penalty. Weakness and the temporary modifier
            // still apply below.
            if (!preview) {
                // Nothing if carrying 90%+ (or over-encumbered)
                // Half if carrying 75%+ but < 90%
                // 0.8x if carrying 50%+ but < 75%
                if (this.carryWeightRatio > 1.0f) {
                    return 0.0f;
                } else if (this.carryWeightRatio >= 0.9f) {
                    return 0.0f;
                } else if (this.carryWeightRatio >= 0.75f) {
                    stamina = stamina * 0.5f;
                } else if (this.carryWeightRatio >= 0.5f) {
                    stamina = stamina * 0.8f;
                }
            }

            if (this.isWeak()) // weak (stammer/stutter)
                stamina = stamina * 0.5f;

            // The temporary modifier is a fraction of the already reduced regen. For example,
            // regen 10 at carry ratio 0.8 gives 5, weakness gives 2.5, and a mod of 0.2 gives 3.0.
            if (this.staminaRegenStatus > 0) { // Temporary Stamina Modifier (maybe for spells/items)
                stamina = stamina + (this.tempStaminaRegenMod * stamina);
            }

            // The clamp keeps a negative temporary modifier from turning regen into a drain, and
            // caps it at 100.
            stamina = MathUtils.clamp((stamina), 0.0f, 100.0f);

            stamina = round(stamina, 1);
        }

        return stamina;
    }

    public float getHealthRegen() {
        float health = this.healthRegen;

        // Unlike stamina regen, the temporary health modifier is a flat amount added to the base.
        // It is not clamped.
        if (this.healthRegenStatus > 0) // Temporary Health Modifier (maybe for spells/items)
            health = health + this.tempHealthRegenMod;

        return health;
    }

    public void resetAllTemporaryStatuses(boolean isStartOfExpedition, boolean isEndofday) {
        Log.i("CharacterStats", "resetAllTemporaryStatuses()");

        Boolean b = false;

        this.poisonStatus = 0;
        this.poisonEffect = 0.0f; // Reset Poison Eating status
        this.tempPoisonResistStatus = 0;
        this.tempPoisonResistMod = 0;

        this.bleedStatus = 0;
        this.bleedEffect = 0.0f; // Reset Bleed Eating status
        this.tempBleedResistStatus = 0;
        this.tempBleedResistMod = 0;

        this.slowStatus = 0;
        this.tempSlowResistStatus = 0;
        this.tempSlowResistMod = 0;
        this.weakStatus = 0;
        this.tempWeakResistStatus = 0;
        this.tempWeakResistMod = 0;
        this.stunStatus = 0;
        this.tempStunResistStatus = 0;
        this.tempStunResistMod = 0;
        this.blindStatus = 0;
        this.tempBlindResistStatus = 0;
        this.tempBlindResistMod = 0;
        this.panicStatus = 0;
        this.tempPanicResistStatus = 0;
        this.tempPanicResistMod = 0;
        this.sleepStatus = 0;
        this.tempSleepResistStatus = 0;
        this.tempSleepResistMod = 0;
        this.confuseStatus = 0;
        this.tempConfuseResistStatus = 0;
        this.tempConfuseResistMod = 0;

        this.tempDiseaseResistStatus = 0;
        this.tempDiseaseResistMod = 0;
        // Disease reduction, curse reduction and light penalty survive this reset while their
        // status is -1. resetExpeditionStatuses clears the first two regardless.
        if (this.tempDiseaseReduceStatus != -1) { // -1 marks a status that is kept
            this.tempDiseaseReduceStatus = 0;
            this.tempDiseaseReduceMod = 0;
        }
        if (this.tempCurseReduceStatus != -1) {
            this.tempCurseReduceStatus = 0;
            this.tempCurseReduceMod = 0;
        }
        if (this.tempLightPenaltyStatus != -1) {
            this.tempLightPenaltyStatus = 0;
            this.tempLightPenaltyMod = 0;
        }
        this.tempCharmResistStatus = 0;
        this.tempCharmResistMod = 0;

        this.tempAllEffectsResistStatus = 0;
        this.tempAllEffectsResistMod = 0; // TODO: This should proabably be reset elsewhere too

        this.silentStatus = 0;
        this.frozen = b;

        this.absorbToWeaponStatus = 0;
        this.tempAbsorbToWeaponMod = 0;

        this.setImmobilizedStatus(b);
        this.charmStatus = 0;
        this.paralyzeStatus = 0;
        this.paralysisImmunityStatus = 0;
        this.markedStatus = 0;
        this.down = b;
        this.tempKnockdownResistStatus = 0;
        this.tempKnockdownResistMod = 0.0f; // TODO: This should proabably be reset elsewhere too

        // Immunities
        this.tempPhysicalResistStatus = 0;
        this.tempPhysicalResistMod = 0;
        this.tempMagicResistStatus = 0;
        this.tempMagicResistMod = 0;
        this.tempPsychicResistStatus = 0;
        this.tempPsychicResistMod = 0;
        this.tempHolyResistStatus = 0;
        this.tempHolyResistMod = 0;
        this.tempNecroticResistStatus = 0;
        this.tempNecroticResistMod = 0;

        // Elemental Resistances
        this.tempFireResistStatus = 0;
        this.tempFireResistMod = 0;
        this.tempIceResistStatus = 0;
        this.tempIceResistMod = 0;
        this.tempShockResistStatus = 0;
        this.tempShockResistMod = 0;
        this.tempElementalResistStatus = 0;
        this.tempElementalResistMod = 0;

        this.tempBonusStatus = 0;
        this.tempPenaltyStatus = 0;

        this.tempInitMod = 0;
        this.initStatus = 0;
        this.tempAvoidTrapMod = 0;
        this.avoidTrapStatus = 0;
        this.tempDetectTrapMod = 0;
        this.detectTrapStatus = 0;
        this.tempDisarmTrapMod = 0;
        this.disarmTrapStatus = 0;
        this.tempMovePtsMod = 0;
        this.movePtsStatus = 0;
        this.tempAccuracyMod = 0;
        this.accuracyStatus = 0;
        this.tempStaminaRegenMod = 0;
        this.staminaRegenStatus = 0;
        this.tempHealthRegenMod = 0;
        this.healthRegenStatus = 0;
        this.tempDefenseMod = 0;
        this.defenseStatus = 0;
        this.tempRangedDefenseMod = 0;
        this.rangedDefenseStatus = 0;
        this.tempMeleeDefenseMod = 0;
        this.meleeDefenseStatus = 0;
        this.tempDamageMod = 0;
        this.damageStatus = 0;
        this.tempCriticalMod = 0;
        this.criticalStatus = 0;
        this.tempRawDamageMod = 0;
        this.rawDamageStatus = 0;
        this.tempRawDamagePreventMod = 0;
        this.rawDamagePreventStatus = 0;

        this.tempWalkStaminaMod = 0;
        this.walkStaminaStatus = 0;

        // Very Temp Stats
        this.tempWalkBeyondLimitStaminaMod = 0;
        this.walkBeyondLimitStaminaMod = 0;
        this.tempExtraDefendStaminaMod = 0;
        this.extraDefendStaminaStatus = 0;
        this.tempAttackStaminaMod = 0;
        this.attackStaminaStatus = 0;
        this.tempAbilityStaminaMod = 0;

        this.abilityStaminaStatus = 0;
        this.tempNightVision = 0;
        this.nightVisionStatus = 0;
        this.tempShadow = 0;
        this.shadowStatus = 0;

        this.initCB = b;
        this.movePtsCB = b;
        this.accuracyCB = b;
        this.staminaRegenCB = b;
        this.healthRegenCB = b;
        this.defenseCB = b;
        this.damageCB = b;
        this.criticalCB = b;
        this.rawDamageCB = b;
        this.rawDamagePreventCB = b;
        this.walkStaminaCB = b;
        this.walkBeyondLimitStaminaCB = b;
        this.extraDefendStaminaCB = b;
        this.attackStaminaCB = b;
        this.abilityStaminaCB = b;
        this.nightVisionCB = b;
        this.shadowCB = b;

        this.isDefending = b;
        this.wasDefending = b;
        this.usedOpportunity = b;
        this.exhaustedStatus = 0;
        this.flanked = 0;
        this.hasAttacked = b;
        this.wasAttacked = b;
        this.wasPreviouslyAttacked = b;
        this.wasPushedBack = b;
        this.wasPreviouslyPushedBack = b; // Needed here as well as Monsters can get "pushed back" (Note: This is the ONLY reset function a monster's wasPushedback should go through)

        // Attacks and extra ability uses are refilled to their per-turn maximums.
        this.numAttacksLeft = this.numMeleeAttacks;
        this.numExtraAbilityUsesLeft = this.extraAbilityUses;
        this.tookFireDamage = b;
        this.tookIceDamage = b;
        this.tookShockDamage = b;
        this.didResurgenceCheck = b;
        this.movePts = 0; // Used by board monsters only
        this.wasHit = b;
        // The disarmed flag and spot clear only at end of day, with -1 meaning no spot.
        if (isEndofday) {
            this.wasDisarmed = b;
            this.disarmedSpotX = -1;
            this.disarmedSpotY = -1;
        }

        this.counterStatus = 0;
        this.counterAcc = 0.0f;
        this.counterDmg = 0.0f;
        this.counterAbilityId = "";
        this.specialCounter = -1; // -1 because monster board monster reset (because they only have turn boundaries)

        this.levitateStatus = 0;
        this.waterWalkStatus = 0;
        this.invisibleStatus = 0;
        this.invulnerableStatus = 0;
        this.cantAttackStatus = 0;
        this.bigStatus = 0;
        this.displacementMode = b;
        this.displacementX = 0;
        this.displacementY = 0;
        this.aggressionStatus = 0;
        this.blurStatus = 0;
        this.mirrorStatus = 0;
        this.numMirrors = 0;
        // The displacement threshold returns to 2.0, not 0.
        this.displacementLightThreshold = 2.0f;
        this.tempRevealWhenAttack = b;
        this.tempRevealWhenLightExceeds = 0;
        this.invisibleMoveGround = "";

        // Fully recharge all abilities at the end of the day
        for(AbilityPointer ability : abilityIds) {
            // End of day resets every cooldown outright. Otherwise the counter mode is shifted,
            // which depends on whether an expedition is starting.
            if (isEndofday)
                ability.resetCooldownCounter();
            else
                ability.shiftCooldownCounterMode(isStartOfExpedition);

            ability.resetCombatUseIt(); // Reset whether you have used the ability or not in a battle (used in Countering only for now)
        }
    }

    public void resetExpeditionStatuses() {
        // If Expedition specific spells wear off when returning to town
        this.tempDiseaseReduceStatus = 0;
        this.tempDiseaseReduceMod = 0;
        this.tempCurseReduceStatus = 0;
        this.tempCurseReduceMod = 0;
    }

    public void resetTempStatsForTurn(int round) {
        Boolean b = false;

        this.flanked = 0; // TODO: Old GLData may need to change this...
        // A marked character starts each turn already flanked once, unless immune to flanking.
        if (this.isMarked() && !this.flankImmunity) {
            this.flanked++;
        }
        this.hasAttacked = b;
        this.allowReload = b;
        this.numAttacksLeft = this.numMeleeAttacks;
        this.numExtraAbilityUsesLeft = this.extraAbilityUses;
        // Copy before clearing. Reversing these two lines would always record false as the
        // previous turn's attack.
        this.wasPreviouslyAttacked = this.wasAttacked;
        this.wasAttacked = b;
        // Same ordering rule as the attack flags.
        this.wasPreviouslyPushedBack = this.wasPushedBack;
        this.wasPushedBack = b;
        this.movePts = 0; // Used by board monsters only

        // Decrement Ability Cooldown Status
        for(AbilityPointer ability : abilityIds) {
            // The round number goes to each ability so that its cooldown is counted per round.
            ability.decrementCooldown(round);
        }
    }

    public void resetTempStatsForExpedition() {

        // Reset each ability's "already used" status
        for (AbilityPointer abilityId : abilityIds)
            abilityId.resetUseIt();


    }

}
