package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Combat screen. startAttack resolves one attack or ability use against a list of defenders: hit
 * rolls, damage, history-log text, defender animations and the queued visual effects.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    /**
     * Frame time used to turn frame-based delays into sound delays, multiplied by 8 in each
     * formula.
     */
    private float FRAME_DURATION;
    private float animationTime;
    /**
     * Cleared when a player-controlled character uses an auto-defend ability.
     */
    private Boolean btnDefendEnabled;
    private GridSelectionStack selectionStack;
    private ObjectList objects;
    private ActiveEffectsList activeEffects;
    /**
     * Player tutorial attacks 1 and 2 get scripted rolls. The counter rises on every player attack
     * while the tutorial runs.
     */
    private int tutorialAttackNumber;
    private ArrayList<CharacterRenderer> combatCharacters;
    private CharacterRenderer currentCharacter;
    /**
     * Set on plain ranged or melee attacks by the main player, not on ability use.
     */
    private Boolean mainPlayerAttackedOnce;
    Boolean combatMode;
    Library library;
    private CharacterList characters;
    public HistoryLogObject historyLog;

    /**
     * Resolves one attack by attackingCharacter on every entry of defenders, which may be empty.
     * activeAbility null means a plain weapon attack, and then useRanged picks ranged or melee.
     * When target is non-null it becomes the effect origin and each defender is aimed at on its
     * own square. skipLog hides only the "uses" or "attacks" line, not the per-hit lines.
     * suppressDamage only drops the " on <targets>" part of the use message. With calculationOnly
     * the per-defender damage fields are not reset, MISS is not written to meleeResult and no roll
     * critical is made, but log lines and effects are still produced. With setEffectsImmediately
     * nothing after the defender loop runs, so no effects or end animations are queued here.
     * appendSound must be non-null because equals is called on it.
     */
    public void startAttack(CharacterRenderer attackingCharacter, Ability activeAbility, ArrayList<CharacterRenderer> defenders, Boolean useRanged,
                            Boolean setEffectsImmediately, Boolean skipLog, Vector2 target, float projectileDelay, String appendSound, Boolean suppressDamage,
                            Boolean calculationOnly) {

        Log.i("CombatActivity","+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Log.i("CombatActivity","   " + attackingCharacter.stats.getCharacterName() + " Start Attack");
        Log.i("CombatActivity","+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        Boolean dualWielding = attackingCharacter.isDualWielding();
        int count = defenders.size();

        // The id tag precedes the attacker's name only until a hit has been checked, which sets
        // didLogPic.
        String whoIdString = (attackingCharacter.didLogPic ? "" : "[id:" + attackingCharacter.getPlainId() + "]");
        String whoName = Library.toTitleCase(attackingCharacter.stats.getCharacterName());
        String who = whoIdString + whoName;

        Boolean noBlood = false;
        // Blood visuals for the whole attack follow the first defender only.
        if (defenders.size()>0) {
            noBlood = defenders.get(0).stats.noBlood;
        }

        // origTX and origTY are the effect origin and the square defenders turn to face: the
        // attacker's square, or target when given.
        int origTX = (int)attackingCharacter.getGridX();
        int origTY = (int)attackingCharacter.getGridY();

        if (target != null) {
            origTX = (int)target.x;
            origTY = (int)target.y;
        }

        attackingCharacter.lastMeleeResult = CharacterRenderer.meleeResults.NOTHING;

        Weapon primaryWeapon = attackingCharacter.getWeapon("primary_weapon");
        Weapon secondaryWeapon = attackingCharacter.getWeapon("secondary_weapon");
        Weapon activeWeapon;

        // Manually controlled player characters always use the primary weapon when present. Others
        // pick the secondary whenever random(100), which is 0..100 inclusive, is under 50: 50 of
        // 101 values.
        if (attackingCharacter.isPlayerControlled() && !attackingCharacter.isAutomated()) {
            activeWeapon = (primaryWeapon != null ? primaryWeapon : secondaryWeapon);
        } else {
            if (primaryWeapon != null && secondaryWeapon != null) {
                activeWeapon = (MathUtils.random(100) < 50 ? secondaryWeapon : primaryWeapon);
            } else {
                activeWeapon = (primaryWeapon != null ? primaryWeapon : secondaryWeapon);
            }
        }

        Boolean isMagicWeapon = (activeWeapon != null && activeWeapon.isMagicWeapon());

        Weapon attackWeapon;
        Boolean meleeMode;
        Boolean useAbilityDamage;
        Boolean isPrecise;
        Boolean bypassDefenseShield;
        Boolean weaponDamage;
        Boolean useMultiPart;
        int abilityFactor;
        String attackSound;
        String targetArea;

        if (activeAbility != null) {

            String abilityFactorString;

            if (attackingCharacter != null) {
                abilityFactor = attackingCharacter.stats.getAbilityFactor(activeAbility.UID);
                abilityFactorString = attackingCharacter.stats.getAbilityFactorString(activeAbility.UID);
            } else {
                abilityFactorString = "";
                abilityFactor = 0;
            }

            if (attackingCharacter.isPlayerControlled()) {
                if (activeAbility.autoDefend) {
                    btnDefendEnabled = false;
                }
            }

            // A non-empty remembered ability brings the next default tap mode back to spell
            // targeting.
            if (!attackingCharacter.rememberedAbility.equals("")) {
                attackingCharacter.defaultMode = CharacterRenderer.tapSelectionModes.SPELL_TARGET;
            }

            Boolean hideUseMessage = activeAbility.noReportUse || skipLog;

            useAbilityDamage = true;
            useMultiPart = activeAbility.multiPart;
            isPrecise = activeAbility.precision;
            targetArea = activeAbility.targetArea;
            bypassDefenseShield = activeAbility.defendBypass;

            String projectileSound = activeAbility.getProjectileSound(attackingCharacter);
            // A non-empty appendSound replaces the ability's projectile sound.
            attackSound = (!appendSound.equals("") ? appendSound : projectileSound);

            weaponDamage = activeAbility.weaponDmg;
            if (weaponDamage && activeWeapon != null && activeWeapon.multiPart) { // weapon damage uses the weapon's multi part setting
                useMultiPart = true;
            }

            Boolean isMeleeTypeAbility = activeAbility.isMeleeType();

            if (activeWeapon != null && weaponDamage) {
                // The weapon is readied unless the ability special starts with "ignore_loaded" or
                // the weapon is a torch.
                if (!activeAbility.special.startsWith("ignore_loaded") && activeWeapon.weaponType != Weapon.weaponTypes.TORCH) {
                    activeWeapon.readyUse(false);
                }

                // A weapon that is both melee and ranged fights in melee for a melee-type ability
                // only if the target square is within its melee range and in a cardinal direction.
                // Otherwise it counts as ranged.
                if (activeAbility.isMeleeType() && activeWeapon.isMeleeWeapon() && activeWeapon.isRangedWeapon()) {
                    if (library.getDistance(attackingCharacter.getGridX(), attackingCharacter.getGridY(), attackingCharacter.getAttackX(), attackingCharacter.getAttackY()) <= activeWeapon.getMeleeRange() &&
                            library.isCardinal(attackingCharacter.getGridX(), attackingCharacter.getGridY(), attackingCharacter.getAttackX(), attackingCharacter.getAttackY())) {
                        meleeMode = true;
                    } else {
                        meleeMode = false;
                    }
                } else {
                    // Always-ranged weapons never switch to melee mode, even for melee-type
                    // abilities.
                    if (!activeWeapon.alwaysRangedWeapon()){
                        meleeMode = isMeleeTypeAbility;
                    } else {
                        meleeMode = false;
                    }
                }
            } else {
                meleeMode = isMeleeTypeAbility;
            }

            if(activeAbility.special.contains("enddisplacement")) {
                attackingCharacter.stats.setDisplacementMode(false);
            }

            String useMessage = who + " uses [Color:0000FFFF]" + activeAbility.name + abilityFactorString + "[Color:000000FF]";

            if (!suppressDamage) {
                String soloTargetId = attackingCharacter.getId().toString();
                // Offensive area abilities with range and an area that deal health or non-physical
                // damage clear the solo target id. These are the same conditions under which
                // affectSelf is set further down.
                Boolean protectFromAreaMsg = activeAbility.offense && activeAbility.dmgToAll && activeAbility.baseRange>0 && activeAbility.areaOfEffect>0 &&
                        (activeAbility.doesHealthDamage() || activeAbility.doesNonPhysicalDamage());

                if (protectFromAreaMsg) {
                    soloTargetId = "";
                }

                String targetName = getFormattedNameString(defenders,true,false, soloTargetId);

                // The " on <target>" suffix is left off when the formatted target is just the
                // attacker's own name.
                if (!targetName.equals(attackingCharacter.stats.getCharacterName())) {
                    useMessage += " on " + targetName;
                }
            }

            useMessage += " ...";

            if (!hideUseMessage) {
                addToHistoryLog(useMessage);
            }

            attackWeapon = activeWeapon;
        } else {
            abilityFactor = 0;
            useAbilityDamage = false;
            isPrecise = false;
            bypassDefenseShield = false;
            weaponDamage = false;
            attackSound = "";
            targetArea = "";

            if (useRanged) {
                if (attackingCharacter.isMainPlayer()) {
                    mainPlayerAttackedOnce = true;
                }
                attackingCharacter.defaultMode = CharacterRenderer.tapSelectionModes.RANGED_TARGET;

                Weapon rangedWeapon = attackingCharacter.getRangedWeapon();
                if (rangedWeapon == null) {
                    rangedWeapon = attackingCharacter.getWeaponForSecondarySlot();
                }
                if (rangedWeapon == null) {
                    rangedWeapon = attackingCharacter.getWeaponForPrimarySlot();
                }

                useMultiPart = (rangedWeapon != null ? rangedWeapon.multiPart : Boolean.FALSE);

                String rangeMessage = who + " [Color:0000FFFF]range attacks[] " + getFormattedNameString(defenders, true, false);
                if (rangedWeapon != null) {
                    if (rangedWeapon.weaponType != Weapon.weaponTypes.TORCH) {
                        rangedWeapon.readyUse(false);
                    }
                    rangeMessage += " with a " + rangedWeapon.name + " ...";
                }
                if (!skipLog) {
                    addToHistoryLog(rangeMessage);
                }

                attackWeapon = rangedWeapon;
                meleeMode = false;
            } else {
                if (attackingCharacter.isMainPlayer()) {
                    mainPlayerAttackedOnce = true;
                }
                attackingCharacter.defaultMode = CharacterRenderer.tapSelectionModes.MELEE_TARGET;

                if (activeWeapon != null) {
                    if (activeWeapon.isRangedWeapon()) {
                        attackingCharacter.defaultMode = CharacterRenderer.tapSelectionModes.RANGED_TARGET;
                    }
                    useMultiPart = activeWeapon.multiPart;
                } else {
                    useMultiPart = false;
                }

                String meleeMessage = who + " [Color:0000FFFF]melee attacks[] " + getFormattedNameString(defenders, true, false);
                if (activeWeapon != null) {
                    if (activeWeapon.weaponType != Weapon.weaponTypes.TORCH) {
                        activeWeapon.readyUse(false);
                    }
                    meleeMessage += " with " + activeWeapon.name + " ...";
                }
                if (!skipLog) {
                    addToHistoryLog(meleeMessage);
                }

                attackWeapon = activeWeapon;
                meleeMode = true;
            }
        }

        int attackX = attackingCharacter.getAttackX();
        int attackY = attackingCharacter.getAttackY();
        CharacterRenderer targetRenderer = selectionStack.checkSquareForCharacter(attackX, attackY);

        Log.i("CombatActivity", "targetX=" + attackX + ", targetY=" + attackY);

        String defenderAnimation = "";
        String defenderSound = "";
        Boolean someoneAfflicted = false;
        Boolean damageMitigated = false;
        float totalDamage = 0;
        float effectDelay = 0;
        float accuracy = 0;
        String effectName = "";

        for (int n = 0; n < defenders.size(); n++) {

            CharacterRenderer defender = defenders.get(n);

            Log.i("CombatActivity", "========= Defender: " + defender.stats.getCharacterName() + " ===========");

            if (activeAbility != null) {
                // oncePerTurnTracker is a semicolon-separated list of ability UIDs, appended once
                // per defender hit with no duplicate check.
                if (!defender.oncePerTurnTracker.equals("")) {
                    defender.oncePerTurnTracker = defender.oncePerTurnTracker + ";";
                }
                defender.oncePerTurnTracker = defender.oncePerTurnTracker + activeAbility.UID;
            }

            // With an explicit target each defender is aimed at its own square. After the loop
            // attackX, attackY and targetRenderer refer to the last defender, and the effect code
            // below uses them.
            if (target != null) {
                attackX = (int) defender.getGridX();
                attackY = (int) defender.getGridY();
                targetRenderer = selectionStack.checkSquareForCharacter(attackX, attackY);
            }

            Boolean canBeAffected = false;
            Boolean noEffect = false;

            // Plain attacks roll only with a weapon. Spirits need a weapon that works on spirits,
            // and targets immune to physical damage need a weapon with non-physical damage.
            // Otherwise noEffect is set.
            if (activeAbility == null) {
                if (attackWeapon != null) {
                    if (defender.stats.spirit) {
                        if (!attackWeapon.worksOnSpirits()) {
                            noEffect = true;
                        } else {
                            canBeAffected = true;
                        }
                    } else if (!defender.stats.canTakePhysicalDamage()) {
                        if (!attackWeapon.doesNonPhysicalDamage()) {
                            noEffect = true;
                        } else {
                            canBeAffected = true;
                        }
                    } else {
                        canBeAffected = true;
                    }
                }
            } else {
                if (!defender.stats.canTakePhysicalDamage()) {
                    if (activeAbility.doesNonPhysicalDamage()) {
                        canBeAffected = true;
                    } else {
                        if (attackWeapon == null || !attackWeapon.doesNonPhysicalDamage()) {
                            noEffect = true;
                        } else {
                            canBeAffected = true;
                        }
                    }
                } else {
                    if (activeAbility.doesHealthDamage() || activeAbility.usesSpellAccuracy()) {
                        canBeAffected = true;
                    }
                }

                // autoHit and autoTrigger abilities never roll to hit, but they are not marked
                // noEffect. autoHit is applied as a HIT in the no-roll branch below.
                if (activeAbility.autoHit) {
                    canBeAffected = false;
                }
                if (activeAbility.autoTrigger) {
                    canBeAffected = false;
                }
                // Spirits ignore purely physical, non-magic abilities. The one exception is a
                // weapon-damage ability used with a weapon that does non-physical damage.
                if (defender.stats.spirit) {
                    if (activeAbility.physical && !activeAbility.magic) {
                        if (!(activeAbility.weaponDmg && attackWeapon != null && attackWeapon.doesNonPhysicalDamage())) {
                            noEffect=true;
                            canBeAffected=false;
                        }
                    }
                }
            }

            Boolean checkHit = canBeAffected;
            if (defender.stats.isDead()) {
                checkHit = false;
            }

            // automatic defense check
            Ability defenseAbility = defender.getAvailableAutoActivateWhenAttackedAbility();
            String defenseAnimation;

            if (defenseAbility != null) {
                // A successful automatic defense blocks this defender only. It forces noEffect and
                // skips the hit roll. Its animation and sound are kept in defenderAnimation and
                // defenderSound, which carry over into the next defender's pass.
                if (defender.autoActivatedDefense(attackingCharacter, defenseAbility, meleeMode, useRanged, historyLog, selectionStack, objects, combatCharacters)) {
                    addToHistoryLog(attackingCharacter.stats.getCharacterName() + "'s attack is [Color:0000FFFF]BLOCKED[]!");
                    noEffect = true;
                    if (!defenseAbility.defenderAnimation.equals("")) {
                        defenderAnimation = defenseAbility.defenderAnimation;
                    }
                    if (!defenseAbility.effectSound.equals("")) {
                        defenderSound = defenseAbility.effectSound;
                    }
                    checkHit = false;
                }
                defenseAnimation = defenderAnimation;
            } else {
                if (activeAbility != null) {
                    defenseAnimation = activeAbility.defenderAnimation;
                } else {
                    defenseAnimation = defenderAnimation;
                }
            }

            String defenderEffect = effectName;
            String defenseSound = defenderSound;

            if (activeAbility != null && activeAbility.autoCounter && !activeAbility.offense) { // autoCounter defense/support abilities supply their own triggered effect and sound
                if (!activeAbility.triggeredEffect.equals("")) {
                    defenderEffect = activeAbility.triggeredEffect;
                }
                if (!activeAbility.triggeredSound.equals("")) {
                    defenseSound = activeAbility.triggeredSound;
                }
                Log.i("CombatActivity", "ability is an autoCounter and defense/support, defenderEffect=" + defenderEffect + ", defenderSound=" + defenseSound);
            }

            if (checkHit) {
                attackingCharacter.didLogPic = true;
                float accBonus=0;

                if (activeAbility != null) {
                    accBonus += activeAbility.accuracy;
                }

                // The counter-attack accuracy bonus applies only to plain melee attacks. The
                // attacker must be countering, have a recorded attacker, and have been attacked
                // but not hit last time.
                if (attackingCharacter.stats.isCountering() && activeAbility==null && meleeMode) { // is character running a counter-attack
                    if (attackingCharacter.getAttacker()!=null) { // is there an attacker
                        if (attackingCharacter.stats.wasAttacked && !attackingCharacter.stats.wasHit) { // did character successfully defend it's last attack
                            accBonus += (int) attackingCharacter.stats.counterAcc;
                            Log.i("CombatActivity","Counter-attack ACC bonus: " + (int) (attackingCharacter.stats.counterAcc * 100));
                        }
                    }
                }

                if (defender != null) { // flat monster type acc bonus
                    if (activeAbility != null) {
                        if (activeAbility.monsterType == defender.stats.beingType) {
                            if (activeAbility.MTAccBonus != 0) {
                                accBonus += activeAbility.MTAccBonus;
                                Log.i("CombatActivity","Ability Monster-type Bonus Acc: " + (int) (activeAbility.MTAccBonus * 100));
                            }
                        }
                    }
                }

                if (attackingCharacter.stats.surpriseBonus) {
                    String idStr = "[id:" + defender.getId().toString().replace("-","") + "] ";
                    String str = idStr + defender.stats.getCharacterName() + " is SURPRISED!";
                    historyLog.add(str);
                }

                if (activeAbility != null) {

                    if (!activeAbility.usesSpellAccuracy() && attackWeapon != null) {

                        if (activeAbility.special.contains("darkbonus")) {
                            // Darkness bonus grows as the defender's light drops below 0.8.
                            // Example: light 0.4 gives (0.8-0.4)/0.8 = 0.5. Light 0.78 gives
                            // 0.025, which is under the 0.05 floor and ignored. Light above 0.8
                            // gives a negative value, also ignored.
                            float darkBonus = (0.8f - defender.spotLightLevel)/0.8f; // 0.8f is used as the base light level
                            ScreenManager.getInstance().getLibrary();
                            Log.i("CombatActivity", "ltLvl=" + Library.round(defender.spotLightLevel, 1));
                            Log.i("CombatActivity", "darkBonus=" + darkBonus);
                            if (darkBonus >= 0.05f) {
                                accBonus += darkBonus;
                            }
                        }

                        if (!defender.stats.canTakePhysicalDamage() && !attackWeapon.doesNonPhysicalDamage()) {
                            if (activeAbility.doesNonPhysicalDamage()) {
                                accuracy = attackingCharacter.stats.getAccuracy(attackingCharacter, defender, attackWeapon, attackingCharacter.getShield(), attackingCharacter.getArmors(),
                                        historyLog, false, dualWielding, !meleeMode, accBonus, defender.spotLightLevel);
                            }
                        } else {
                            accuracy = attackingCharacter.stats.getAccuracy(attackingCharacter, defender, attackWeapon, attackingCharacter.getShield(), attackingCharacter.getArmors(),
                                    historyLog,  false, dualWielding, !meleeMode, accBonus, defender.spotLightLevel);
                        }
                    } else {
                        accuracy = attackingCharacter.stats.getAccuracySpell(attackingCharacter, defender, activeAbility, null, attackingCharacter.getArmors(),
                                historyLog,  false, dualWielding, defender.spotLightLevel);
                    }
                } else {
                    if (useRanged) {
                        if (defender.stats.canTakePhysicalDamage() || attackWeapon.doesNonPhysicalDamage()) {
                            accuracy = attackingCharacter.stats.getAccuracy(attackingCharacter, defender, attackWeapon, attackingCharacter.getShield(), attackingCharacter.getArmors(),
                                    historyLog, false, false, true, accBonus, defender.spotLightLevel);
                        }
                    } else {
                        if (defender.stats.canTakePhysicalDamage() || attackWeapon.doesNonPhysicalDamage()) {
                            accuracy = attackingCharacter.stats.getAccuracy(attackingCharacter, defender, attackWeapon, attackingCharacter.getShield(), attackingCharacter.getArmors(),
                                    historyLog, false, dualWielding, false, accBonus, defender.spotLightLevel);
                        }
                    }
                }
            }

            // defenderGotHit is cleared on every pass. The other per-defender results are cleared
            // only when not calculation-only, so calculation passes add their damage on top of
            // whatever is already stored.
            defender.defenderGotHit = false; // reset default

            if (!calculationOnly) {
                defender.defenderDamage = 0; // reset default
                defender.defenderRawDamage = 0; // reset default
                defender.defenderAffliction = false; // reset default
                defender.defenderSecondaryShock = false;
                defender.defenderAllResisted = true;
            }

            defender.defenderRangedAttack = useRanged;

            if (activeAbility != null) {
                // Low-ground abilities have no effect on winged flyers, and the immunity line is
                // logged.
                if (activeAbility.lowGround) {
                    if (defender.wingedFlying) {
                        String text = defender.stats.getCharacterName() + " is immune to effect while flying.";
                        addToHistoryLog(text);
                        noEffect = true;
                    }
                }
            }

            float hitDamage;
            float rawDamage;
            float finalDamage;

            if (!noEffect) {

                // The defensive stamina cost is scaled by the terrain modifier of the defender's
                // square.
                defender.defenderReduceStamina = defender.stats.getDefendStamina(); // defensive action stamina cost
                defender.defenderReduceStamina *= selectionStack.getCellStaminaMod(defender, (int) defender.getGridX(), (int) defender.getGridY()); // factor in terrain

                float defence;

                if (checkHit) {
                    // Plain non-melee attacks with a magic weapon are defended against with spell
                    // defense. count != 1 is true whenever there is more than one defender.
                    if (activeAbility == null && isMagicWeapon && !meleeMode) {
                        defence = defender.stats.getDefenseSpell(activeAbility, defender.getArmors(), historyLog, count != 1, false, attackingCharacter, defender);
                    } else {
                        // Abilities that are neither melee nor ranged use physical defense only
                        // when they are of physical type. Otherwise, and for plain attacks in this
                        // branch, spell defense is used.
                        if (!useRanged && !meleeMode) {
                            if (activeAbility != null) {
                                if (activeAbility.isPhysicalType()) {
                                    float darkPenalty = (activeAbility.noDarkPenalty ? 1.0f : defender.spotLightLevel);
                                    defence = defender.stats.getDefense(defender.getWeapon("primary_weapon"), defender.getShield(), defender.getArmors(), historyLog, count != 1, false,
                                            attackingCharacter, defender, darkPenalty, bypassDefenseShield, activeAbility.ranged);
                                } else {
                                    defence = defender.stats.getDefenseSpell(activeAbility, defender.getArmors(), historyLog, count != 1, false, attackingCharacter, defender);
                                }
                            } else {
                                defence = defender.stats.getDefenseSpell(activeAbility, defender.getArmors(), historyLog, count != 1, false, attackingCharacter, defender);
                            }
                        } else {
                            // Without a shield, the defender's secondary weapon fills the shield
                            // slot for physical defense.
                            if (defender.getShield() != null) {
                                defence = defender.stats.getDefense(defender.getWeapon("primary_weapon"), defender.getShield(), defender.getArmors(), historyLog, count != 1, false,
                                        attackingCharacter, defender, defender.spotLightLevel, bypassDefenseShield, useRanged);
                            } else {
                                defence = defender.stats.getDefense(defender.getWeapon("primary_weapon"), defender.getWeapon("secondary_weapon"), defender.getArmors(), historyLog, count != 1, false,
                                        attackingCharacter, defender, defender.spotLightLevel, bypassDefenseShield, useRanged);
                            }
                        }
                    }
                } else {
                    defence = 0;
                }

                // The flank counter rises on every melee or ranged attack. Other attacks raise it
                // only for health-damage abilities that are physical, melee or ranged.
                // flankImmunity defenders are never counted.
                if ((!meleeMode && !useRanged) || defender.flankImmunity) {
                    if (activeAbility != null) {
                        if (activeAbility.doesHealthDamage() && !defender.flankImmunity) {
                            if (activeAbility.physical || activeAbility.melee || activeAbility.ranged) {
                                defender.stats.flanked++;
                            }
                        }
                    }
                } else {
                    defender.stats.flanked++;
                }

                Boolean physicalAttack = true;
                Boolean magicAttack = false;
                Boolean spiritAttack = false;

                if (activeAbility != null) {
                    if (activeAbility.magic) {
                        magicAttack = true;
                    }
                    // An ability counts as physical only through weapon damage or melee with base
                    // damage above 0. The physical flag forces it back to true. Magic and spirit
                    // flags are added independently, and a spirit weapon also sets spiritAttack.
                    if (!activeAbility.weaponDmg && (!(activeAbility.baseDmg>0) || !activeAbility.melee)) {
                        physicalAttack = false;
                    }
                    if (activeAbility.physical) {
                        physicalAttack = true;
                    }
                    if (activeAbility.spirit) {
                        spiritAttack = true;
                    }
                }

                if (attackWeapon != null && attackWeapon.spirit) {
                    spiritAttack = true;
                }

                // MathUtils.random(99) returns 0..99 inclusive, so roll is a whole number from 1
                // to 100. Every hit band below is measured against that range.
                float roll = MathUtils.random(99) + 1; // hit test
                float rawToHit = accuracy - defence;
                float toHit = rawToHit;

                // toHit is used only for the displayed chance and the tutorial rolls. The actual
                // hit tests below compare against rawToHit, and the 5/95 rule is enforced by the
                // roll>95 and roll<=5 branches. Example: accuracy 40 and defence 50 give rawToHit
                // -10, shown as 5%. A roll of 3 still lands in the guaranteed-hit branch.
                if (rawToHit < 5) { // minimum 5-95 to hit rule
                    toHit = 5;
                }
                if (attackingCharacter.isPlayerControlled() && Library.AUTO_KILL && Library.BETA_RELEASE && Library.ALLOW_WORLD_RECREATE) {
                    roll = 1;
                }

                if (library.doingTutorial) {
                    if (attackingCharacter.isPlayerControlled()) {
                        if (tutorialAttackNumber == 1) {
                            // First scripted tutorial attack. random(float) is in [0, range), so
                            // roll starts in [toHit+2, 100), above the chance to hit. The step
                            // below then lowers it by 15. Example: toHit 50 gives 52..100, then
                            // 37..85.
                            roll = MathUtils.random(100.0f - (2.0f + toHit)) + toHit + 2.0f;
                        } else {
                            if (tutorialAttackNumber == 2) {
                                // Second scripted tutorial attack rolls in [6, toHit). That stays
                                // under the chance to hit but above the guaranteed-hit band of
                                // 1-5.
                                roll = MathUtils.random(toHit - 6.0f) + 6.0f;
                            }
                        }

                        tutorialAttackNumber++;

                        // For every player tutorial attack, a roll above toHit is pulled down by
                        // 15. A result under 1 is replaced by a whole number from 1 to 16.
                        if (roll>toHit) {
                            roll -= 15;
                            if (roll<1) {
                                roll = MathUtils.random(15) + 1;
                            }
                        }
                    } else {
                        // A monster tutorial roll that would hit is pushed up by 15. Past 100 it
                        // is re-rolled to 85..100, which can still be at or under a high toHit.
                        if (roll<=toHit) { // monsters miss more than they hit in combat tutorial
                            roll+=15;
                            if (roll>100) {
                                roll = MathUtils.random(15) + 85;
                            }
                        }
                    }
                }

                // Jinx chance in percent is jinxRate*(1-tempCurseReduceMod)*100. Example: jinxRate
                // 0.2 and reduce mod 0.5 give 10, so rolls 1-10 jinx. Forcing roll to 100 lands in
                // the guaranteed-miss branch when a hit is checked. noEffect set here changes the
                // autoHit branch and the sound choice further down.
                if (attackingCharacter.stats.jinxRate>0) {
                    int jinxRoll = MathUtils.random(99) + 1;
                    Log.i("CombatActivity","jinxRate=" + attackingCharacter.stats.jinxRate*(1-attackingCharacter.stats.tempCurseReduceMod)*100 + ", rolled " + jinxRoll);
                    if (jinxRoll <= attackingCharacter.stats.jinxRate*(1-attackingCharacter.stats.tempCurseReduceMod)*100) {
                        noEffect = true;
                        addToHistoryLog("[Color:FF0000FF]> > > [curse_icon][Color:FF0000FF]JINXED! < < <[]");
                        roll=100;
                    }
                }

                // The log shows the floored toHit as an integer, so a chance below 5 is shown as
                // 5%.
                String notificationMessage = "Chance to hit: " + (int)toHit + "%.  [chance_icon] " + (int)roll + " ... ";

                float dmgMod = attackingCharacter.getDamageMod(activeAbility, attackWeapon, defender, useRanged);

                if (dmgMod != 0) {
                    Log.i("CombatActivity","dmgMod=" + dmgMod);
                }

                float dmg;

                if (useAbilityDamage) {

                    if (weaponDamage && attackWeapon != null) { // is this about weapon damage or ability damage?
                        // Off-hand weapon adds half of its own modded damage. Example: main hand
                        // 10 with dmgMod 0.2 gives 12, off hand 6 with mod 0 adds 3, for 15.
                        dmg = Library.round(attackingCharacter.stats.getRandomMeleeDamage(attackWeapon, false) * (dmgMod + 1), 1);
                        if (dualWielding) {
                            float offHandMod = attackingCharacter.getDamageMod(activeAbility, secondaryWeapon, defender, useRanged);
                            dmg += Library.round(attackingCharacter.stats.getRandomMeleeDamage(secondaryWeapon, false) * (offHandMod + 1) * 0.5f, 1);
                        }
                        Log.i("CombatActivity", "Potential damage: " + attackingCharacter.stats.getMeleeDamageRangeDualWield(attackWeapon, secondaryWeapon) + " +" + (dmgMod * 100) + "%");
                    } else {
                        dmg = Library.round(attackingCharacter.stats.getRandomMeleeDamageSpell(activeAbility, abilityFactor) * (dmgMod + 1), 1);
                        Log.i("CombatActivity", "Potential damage: " + attackingCharacter.stats.getMeleeDamageRangeSpell(activeAbility, abilityFactor) + " +" + (dmgMod * 100) + "%");
                    }
                } else {
                    dmg = Library.round(attackingCharacter.stats.getRandomMeleeDamage(attackWeapon, useRanged) * (dmgMod + 1), 1);
                    if (dualWielding && meleeMode) {
                        float offHandMod = attackingCharacter.getDamageMod(activeAbility, secondaryWeapon, defender, useRanged);
                        dmg += Library.round(attackingCharacter.stats.getRandomMeleeDamage(secondaryWeapon, false) * (offHandMod + 1) * 0.5f, 1);
                        Log.i("CombatActivity", "Potential damage: " + attackingCharacter.stats.getMeleeDamageRangeDualWield(attackWeapon, secondaryWeapon) + " +" + (dmgMod * 100) + "%");
                    } else {
                        Log.i("CombatActivity", "Potential damage: " + attackingCharacter.stats.getMeleeDamageRange(attackWeapon, useRanged) + " +" + (dmgMod * 100) + "%");
                    }
                }

                // Hit location order: precise picks the least armored spot, then the ability's
                // target area, then a random spot for single-part targets. Multi-part targets get
                // OTHER, or null when the ability does no health damage, and null later skips
                // mitigation.
                Armor.armorAreaTypes areaHit = Armor.armorAreaTypes.NOTHING;

                Boolean noHealthDamage = activeAbility != null && !activeAbility.doesHealthDamage();

                if (isPrecise) {
                    areaHit = defender.getLeastArmoredSpotHit();
                } else {
                    if (!targetArea.equals("")) {
                        areaHit = defender.getRandomSpotHit(targetArea);
                    } else {
                        if (!useMultiPart) {
                            areaHit = defender.getRandomSpotHit();
                        } else {
                            if (noHealthDamage) {
                                areaHit = null;
                            } else {
                                areaHit = Armor.armorAreaTypes.OTHER;
                            }
                        }
                    }
                }

                String logDesc;
                String hitType2;

                if (checkHit) {
                    // The order of these branches is the rule. 96-100 always misses, even before a
                    // critical can be checked. Then come critical, then a normal hit up to
                    // (int)rawToHit, then a miss above 5. 1-5 always hits.
                    if (roll > 95) {
                        logDesc = notificationMessage + "  (guaranteed) MISS!";
                        hitType2 = notificationMessage + "[Color:FF0000FF]miss[].";
                        if (!calculationOnly) {
                            defender.meleeResult = CharacterRenderer.meleeResults.MISS;
                        }
                        areaHit = null;
                        dmg = 0;
                    } else if (!calculationOnly && roll<=(int)(rawToHit - ((1-attackingCharacter.stats.criticalMod) - attackingCharacter.stats.tempCriticalMod)*25)) {
                        // critical damage is +50%
                        logDesc = notificationMessage + "  (<" + rawToHit + ") CRITICAL" + library.getAreaHitDescription(areaHit) + "!";
                        hitType2 = notificationMessage + "[critical_icon][Color:00A000FF]CRITICAL HIT[]" + library.getAreaHitDescription(areaHit) + "!";
                        dmg = Library.round(dmg * 1.5f,1);
                        Log.i("CombatActivity","critical: dmg x 1.5 = " + dmg);
                        defender.meleeResult = CharacterRenderer.meleeResults.CRITICAL;
                    } else if (roll<=(int)rawToHit) {
                        logDesc = notificationMessage + "  (<" + rawToHit + ") HIT" + library.getAreaHitDescription(areaHit) + "!";
                        hitType2 = notificationMessage + "[Color:00A000FF]HIT[]" + library.getAreaHitDescription(areaHit) + "!";
                        defender.meleeResult = CharacterRenderer.meleeResults.HIT;
                    } else if (roll > 5f) {
                        // The displayed miss threshold is clamped to 5..500. The test itself used
                        // rawToHit.
                        logDesc = notificationMessage + "  (>" + MathUtils.clamp(rawToHit, 5f, 500f) + ") MISS!";
                        hitType2 = notificationMessage + "[Color:FF0000FF]miss[].";
                        if (!calculationOnly) {
                            defender.meleeResult = CharacterRenderer.meleeResults.MISS;
                        }
                        areaHit = null;
                        dmg = 0;
                    } else { // roll<=5f is a guaranteed hit
                        logDesc = notificationMessage + "  (guaranteed) HIT" + library.getAreaHitDescription(areaHit) + "!";
                        hitType2 = notificationMessage + "[Color:00A000FF]HIT[]" + library.getAreaHitDescription(areaHit) + "!";
                        defender.meleeResult = CharacterRenderer.meleeResults.HIT;
                    }
                } else { // no hit roll: autoHit abilities hit without a roll check
                    logDesc = notificationMessage;
                    if (activeAbility != null && activeAbility.autoHit && !noEffect) {
                        defender.meleeResult = CharacterRenderer.meleeResults.HIT;
                        defender.defenderAffliction = true;
                        hitType2 = "";
                    } else {
                        hitType2 = notificationMessage;
                    }
                }

                // An ability whose special contains "critical" upgrades a plain HIT to CRITICAL
                // with the same x1.5 damage. It checks for HIT only, so a rolled critical is not
                // multiplied a second time.
                if (defender.meleeResult == CharacterRenderer.meleeResults.HIT && activeAbility != null && activeAbility.special.contains("critical")) {
                    hitType2 = notificationMessage + "[critical_icon][Color:00A000FF]CRITICAL HIT[]" + library.getAreaHitDescription(areaHit) + "!";
                    dmg = Library.round(dmg * 1.5f, 1);
                    Log.i("CombatActivity", "ability forces critical: dmg x 1.5 = " + dmg);
                    defender.meleeResult = CharacterRenderer.meleeResults.CRITICAL;
                }

                if(!hitType2.equals("")) {
                    addToHistoryLog(hitType2);
                }

                Log.i("CombatActivity",logDesc);

                if (areaHit!=null) {
                    Log.i("CombatActivity","area hit=" + areaHit.toString() + " multi=" + useMultiPart);
                }

                defender.setAttacker(attackingCharacter, meleeMode);

                // Weapon monster-type bonuses apply only to plain attacks and to abilities that
                // deal weapon damage.
                Boolean applyWeaponBonus = true;
                if (activeAbility != null && !activeAbility.weaponDmg) {
                    applyWeaponBonus = false;
                }

                if (attackWeapon != null && applyWeaponBonus && dmg>0) { // apply weapon monster-type dmg adjustment
                    if (attackWeapon.MTDmgBonus != 0 && attackWeapon.monsterType == defender.stats.beingType) {
                        String bonusStr;
                        if (attackWeapon.MTDmgBonus>0) {
                            bonusStr = (int)(attackWeapon.MTDmgBonus*100) + "% extra damage to " + (Library.toTitleCase(defender.stats.beingType.toString().replace("_","/"))) + "!";
                        } else {
                            bonusStr = (int)(attackWeapon.MTDmgBonus*100) + "% damage reduction to " + (defender.stats.beingType.toString().toLowerCase()) + "!";
                        }

                        addToHistoryLog(bonusStr);
                        // Monster-type bonus scales the current damage. Example: 20 damage with
                        // +0.25 becomes 25, and with -0.5 becomes 10. It applies only with a
                        // weapon, damage above 0, and either no ability or a weapon-damage
                        // ability.
                        dmg += Library.round(attackWeapon.MTDmgBonus * dmg,1);
                    }
                }

                // hitDamage is captured before the mirror-image, necrotic and armor steps.
                // totalDamage, set from it after the loop, therefore holds this pre-mitigation
                // value.
                hitDamage = dmg;

                if (dmg>0) {
                    defender.defenderAffliction = true;
                }

                Boolean drainHealth = (activeAbility != null ? activeAbility.drainHealth : Boolean.FALSE);

                float bypassPercentage = 0f;
                float damageMultiplier = 0;

                if (activeAbility != null) {
                    bypassPercentage += activeAbility.armorBypass;
                    if (attackWeapon != null && weaponDamage) {
                        bypassPercentage += attackWeapon.armorBypass + attackWeapon.tempArmorBypass;
                        damageMultiplier += attackWeapon.armorDamageMultiplier;
                        // The temporary armor-damage buff is skipped for ranged use only when it
                        // is flagged melee-only. Abilities check their ranged flag and plain
                        // attacks check useRanged.
                        if (!attackWeapon.tempBuffIsMeleeOnly || !activeAbility.ranged) {
                            damageMultiplier += attackWeapon.tempArmorDamageMultiplier;
                        }
                    }
                    if (activeAbility.getArmorDamageMultiplier(abilityFactor)!=0) {
                        damageMultiplier += activeAbility.getArmorDamageMultiplier(abilityFactor);
                    }
                } else {
                    if (attackWeapon != null) {
                        // Plain attacks ignore negative armor bypass and do not include the
                        // temporary bypass.
                        bypassPercentage = (attackWeapon.armorBypass> 0 ? attackWeapon.armorBypass : 0);
                        if (attackWeapon.armorDamageMultiplier!=0) {
                            damageMultiplier += attackWeapon.armorDamageMultiplier;
                        }
                        if (!attackWeapon.tempBuffIsMeleeOnly || !useRanged) {
                            damageMultiplier += attackWeapon.tempArmorDamageMultiplier;
                        }
                    }
                }

                // A critical adds 0.25 armor bypass, and the total is capped at 1. Example: 0.9 +
                // 0.25 becomes 1.
                if (defender.meleeResult == CharacterRenderer.meleeResults.CRITICAL) {
                    bypassPercentage += 0.25f;
                }

                if (bypassPercentage>1) {
                    bypassPercentage=1f;
                }

                Boolean staticOrMove = false;
                Boolean hasAOE = false;
                if (activeAbility != null) {
                    staticOrMove = (activeAbility.staticInPlace || activeAbility.moves);
                    if (activeAbility.getAOE(abilityFactor)>0) {
                        hasAOE = true;
                    }
                }

                // mirror images can absorb the hit
                if (defender.stats.numMirrors > 0) {
                    if (defender.meleeResult != CharacterRenderer.meleeResults.MISS) {
                        // random(numMirrors)==0 has chance 1/(numMirrors+1) of striking the real
                        // target. Example: 3 mirrors give 1 in 4, and then all mirrors break.
                        // Static or moving abilities, area abilities and attackers that see
                        // invisible always break all mirrors. Otherwise one mirror absorbs the
                        // hit: damage 0, no affliction, result MISS.
                        if (MathUtils.random(defender.stats.numMirrors)==0 || staticOrMove || hasAOE || attackingCharacter.stats.canSeeInvisible) {
                            addToHistoryLog("[id:" + defender.getPlainId() + "]hit and all MIRROR IMAGES broken!");
                            defender.stats.numMirrors = 0;
                            defender.stats.mirrorStatus=0; // visual effect
                            library.playSound("mirror_break.ogg");
                        } else {
                            library.playSound("mirror_break.ogg");
                            defender.stats.reduceMirrors();
                            dmg = 0;
                            addToHistoryLog("[id:" + defender.getPlainId() + "]MIRROR IMAGE hit instead!");
                            defender.defenderAffliction = false;
                            defender.meleeResult = CharacterRenderer.meleeResults.MISS;
                        }
                    }
                }

                Boolean necroticDmg;

                if (activeAbility != null) {
                    Log.i("CombatActivity","combat activeAbility=" + activeAbility.name + " necrotic=" + activeAbility.necrotic + " rawDmgMod=" + activeAbility.rawDmgMod);
                    necroticDmg = (activeAbility.necrotic && activeAbility.rawDmgMod > 0);
                    if (attackWeapon != null && attackWeapon.weaponType == Weapon.weaponTypes.NECROTIC) {
                        necroticDmg = true;
                    }
                } else {
                    necroticDmg = (attackWeapon != null && attackWeapon.weaponType == Weapon.weaponTypes.NECROTIC);
                }

                if (necroticDmg) {
                    if (defender.stats.getNecroticResist()!=0) {
                        // Necrotic damage is scaled by (1 - resist). Example: 10 damage with
                        // resist 0.3 gives 7. It is not used for abilities unless rawDmgMod > 0 or
                        // the weapon itself is necrotic.
                        dmg = round(dmg * (1-defender.stats.getNecroticResist()),1);
                    }
                }

                float mitigatedDmg;
                // Armor mitigation is skipped for health drain, for a null hit area (a miss, or a
                // multi-part ability with no health damage) and for zero damage. In those cases
                // the full damage value passes through.
                if (!drainHealth && areaHit != null && dmg > 0) {
                    mitigatedDmg = defender.mitigateDamage(dmg, areaHit, bypassPercentage, damageMultiplier, useMultiPart, physicalAttack, magicAttack, spiritAttack, drainHealth, historyLog);
                } else {
                    mitigatedDmg = dmg;
                }

                if (mitigatedDmg != dmg) {
                    damageMitigated = true;
                }

                float rawTotal;

                if (mitigatedDmg>0) {

                    logDesc += "  Damage=" + mitigatedDmg;

                    // raw damage ratio of the dealt damage
                    float rawDmg = 0;

                    if (attackWeapon != null) {
                        rawDmg += attackWeapon.getRawDmgBonus();
                    }
                    if (attackingCharacter.stats.rawDamageStatus>0) {
                        rawDmg += attackingCharacter.stats.tempRawDamageMod;
                    }
                    rawDmg += attackingCharacter.stats.rawDamageMod;

                    // Base raw ratio is a random 0..30 plus (0.20+rawDmg)*100, scaled by 0.01. An
                    // ability with rawDmgMod > 0 replaces it, and either way it is multiplied by
                    // (1+rawDmg). Example: rawDmg 0.1 gives 0.30..0.60, then 0.33..0.66.
                    float rawDmgRatio = (MathUtils.random(30.000002F) + ((0.20f + rawDmg) * 100)) * 0.01f;

                    if (activeAbility != null && activeAbility.rawDmgMod>0) {
                        rawDmgRatio = activeAbility.rawDmgMod;
                    }
                    rawDmgRatio *= (1 + rawDmg);

                    if (defender.stats.rawDamagePreventStatus>0) {
                        // Defender prevention reduces the ratio proportionally, temporary first
                        // and then permanent, and the result is clamped to 0..1. Example: ratio
                        // 0.5 with permanent prevention 0.2 becomes 0.4. Against 12 mitigated
                        // damage that is 4.8 raw.
                        rawDmgRatio -= (defender.stats.tempRawDamagePreventMod * rawDmgRatio);
                    }

                    rawDmgRatio -= (defender.stats.rawDamagePreventMod * rawDmgRatio);
                    if (rawDmgRatio>1) {
                        rawDmgRatio = 1;
                    }
                    if (rawDmgRatio<0) {
                        rawDmgRatio = 0;
                    }

                    String healthHarm;
                    if (drainHealth) {
                        healthHarm = "[Color:FF0000FF]" + defender.stats.getCharacterName() + " is drained of " + round(mitigatedDmg,1) + " HP";
                        defender.defenderAffliction=true;
                    } else {
                        if (defender.stats.canTakePhysicalDamage()) {
                            healthHarm = "[Color:FF0000FF]" + round(mitigatedDmg, 1) + " HP damage";
                        } else {
                            healthHarm = "[Color:FF0000FF]" + round(mitigatedDmg, 1) + " SP damage";
                        }
                    }

                    if (rawDmgRatio > 0) {
                        rawTotal = round(rawDmgRatio * mitigatedDmg, 1);
                        logDesc += " raw dmg:" + rawTotal;
                        if (rawTotal>0) {
                            healthHarm += " [](" + (necroticDmg ? "[necrotic_icon]" : "");
                            healthHarm += "" + round(rawTotal, 1) + " raw)";
                        }
                    } else {
                        rawTotal = 0;
                    }

                    healthHarm += ".";
                    addToHistoryLog(healthHarm);
                } else {
                    // A non-miss with no damage left still counts as afflicting the defender.
                    if (defender.meleeResult != CharacterRenderer.meleeResults.MISS) {
                        defender.defenderAffliction=true;
                    }
                    rawTotal = 0;
                }

                Log.i("CombatActivity", logDesc);

                rawDamage = rawTotal;
                finalDamage = mitigatedDmg;
            } else {
                if (!noEffect) {
                    defender.defenderAffliction=true;
                } else {
                    // "No effect." is not logged once any earlier defender's damage was mitigated
                    // in this attack.
                    if (!damageMitigated) {
                        addToHistoryLog("(" + Library.toTitleCase(defender.stats.getCharacterName()) + ") No effect.");
                    }
                }

                if (!calculationOnly) {
                    defender.meleeResult = CharacterRenderer.meleeResults.MISS;
                }

                hitDamage = 0;
                rawDamage = 0;
                finalDamage = 0;
            }

            defender.lastMeleeResult = defender.meleeResult;
            someoneAfflicted = someoneAfflicted || defender.defenderAffliction;
            if (activeAbility != null) {
                // showHitAnimArmorMitigate forces the hit effect even when armor absorbed
                // everything, as long as the result is not a miss.
                if (activeAbility.showHitAnimArmorMitigate && !(defender.meleeResult == CharacterRenderer.meleeResults.MISS)) {
                    someoneAfflicted=true;
                }
            }

            Log.i("CombatActivity","noEffect=" + noEffect + " defenderAffliction=" + defender.defenderAffliction + " meleeResult=" + defender.meleeResult.toString());

            if (finalDamage>0) {
                Log.i("CombatActivity","adding " + finalDamage + " damage (" + rawDamage + " raw) to " + defender.stats.getCharacterName());
                // Damage and raw damage accumulate on the defender rather than replacing it. A
                // calculation-only pass skips the reset above, so repeated passes keep adding.
                defender.defenderDamage += finalDamage;
                defender.defenderRawDamage += rawDamage;
                Log.i("CombatActivity","cumulative damage=" + defender.defenderDamage);
            }

            // The defender faces the effect origin. POINT_TO_POINT abilities face the attacker's
            // pre-attack square instead. An attached character is flipped together with its
            // carrier.
            if (defender.willFaceAttacker()) {
                Boolean defenderFlipped = defender.getBodyFlipToTarget(origTX, origTY);

                if (activeAbility != null) {
                    if (activeAbility.targetingType == Ability.targetingTypes.POINT_TO_POINT) {
                        // face the attacker's position from before the attack
                        defenderFlipped = defender.getBodyFlipToTarget(attackingCharacter.getPreAttackX(), attackingCharacter.getPreAttackY());
                    }
                }

                defender.setFlipped(defenderFlipped);
                CharacterRenderer childCharacter = defender.getAttachedCharacter();
                if (childCharacter != null) {
                    childCharacter.setFlipped(defenderFlipped);
                }
            }

            Boolean rangedEffect;
            if (activeAbility != null) {
                // An effect counts as ranged when the ability has a projectile or deals weapon
                // damage with a ranged weapon. Plain attacks follow useRanged.
                rangedEffect = (!activeAbility.projectile.equals("") ? Boolean.TRUE : useRanged);
                if (activeAbility.weaponDmg && attackWeapon != null && attackWeapon.isRangedWeapon()) {
                    rangedEffect = true;
                }
            } else {
                rangedEffect = useRanged;
            }

            String anim1;
            String anim2;
            String sound1;
            String sound2;
            Boolean flipBetween = false;

            if (defenseAnimation.equals("")) {
                AttackString defenseAnim = defender.getDefenseAnimation(attackingCharacter, attackWeapon, meleeMode, useRanged);
                anim1 = defenseAnim.firstAttack;
                anim2 = defenseAnim.secondAttack;
                sound1 = defenseAnim.firstSound;
                sound2 = defenseAnim.secondSound;
            } else {
                // The first entry of a ";" animation list plays first and the rest are rejoined in
                // order. Example: "block;block_flip" gives anim1 "block", anim2 "block_flip" and
                // flipBetween true, because the "_flip" state changes.
                String[] anims = defenseAnimation.split(";");
                anim1 = anims[0];
                anim2 = "";
                sound1 = "";
                sound2 = "";
                for (int a = 1; a < anims.length; a++) {
                    if (!anim2.equals("")) {
                        anim2 = anim2 + ";";
                    }
                    anim2 = anim2 + anims[a];
                    if (anims[a].contains("_flip") && !anim1.contains("_flip")) {
                        flipBetween = true;
                    }
                    if (!anims[a].contains("_flip") && anim1.contains("_flip")) {
                        flipBetween = true;
                    }
                }
            }

            if (!defenseSound.equals("")) {
                // Only the first two ";" entries of the defense sound are used.
                String[] sounds = defenseSound.split(";");
                sound1 = sounds[0];
                if (sounds.length > 1) {
                    sound2 = sounds[1];
                } else {
                    sound2 = "";
                }
            }

            Log.i("CombatActivity", "defender animation: m=" + anim1 + " m1=" + anim2 + " sd=" + sound1 + " sd1=" + sound2);

            // A self-targeted "suicide" ability plays no defender animation or sound.
            if (attackingCharacter.getId().equals(defender.getId()) && activeAbility != null && activeAbility.special.equals("suicide")) {
                Log.i("CombatActivity", "suicide ... cancel anims");
                anim1 = "";
                sound1 = "";
                sound2 = "";
                anim2 = "";
            }

            if (activeAbility != null) {
                // The delay is the absolute projectile delay plus the weapon's attack delay for
                // weapon-damage abilities. Its value is the same for every defender.
                effectDelay = Math.abs(activeAbility.projectileDelay);
                if (attackWeapon != null && activeAbility.weaponDmg) {
                    effectDelay += attackWeapon.getAttackDelay();
                }
            }

            if (!noEffect) {
                if (activeAbility != null) {
                    // Abilities drop per-defender sounds here. Their sounds are played by the
                    // effect code after the loop.
                    sound1 = "";
                    sound2 = "";
                }
                if (rangedEffect) {
                    Log.i("CombatActivity", defender.stats.getCharacterName() + " using animation " + anim2);
                    if (attackWeapon != null && useRanged) {
                        // Sound delay is attackSoundDelay * FRAME_DURATION * 8, divided by the
                        // relative animation speed. Example: 2, 0.05 and speed 1 give 0.8. Speed 2
                        // halves that to 0.4.
                        float soundDelay = attackWeapon.getAttackSoundDelay() * FRAME_DURATION * 8.0f * (1.0f / attackingCharacter.animations.getRelativeAnimSpeed());
                        if (attackWeapon != null) {
                            Log.i("CombatActivity", "ranged attack weapon is " + attackWeapon.name);
                            library.playSoundWithDelay(attackWeapon.getSoundEffect(Weapon.weaponActions.ATTACK, useRanged), soundDelay);
                        }
                    }
                    defenderSound = sound2;
                    defenderAnimation = anim2;
                } else {
                    String sound;
                    // && binds tighter than ||, so this holds when anim1 is non-empty and not "X",
                    // or anim2 is non-empty, or anim2 is "X".
                    if (!anim1.equals("") && !anim1.equals("X") || !anim2.equals("") || anim2.equals("X")) {
                        if (!defenseSound.equals("")) {
                            sound = defenseSound;
                        } else {
                            sound = sound1;
                        }
                        Log.i("CombatActivity", "Defense Animation: " + defender.stats.getCharacterName() + " using animations " + anim1
                                + " and then " + anim2 + " with sound " + sound + " and then " + sound2 + " (flipBetween=" + flipBetween + ")");
                        if (effectDelay != 0) {
                            defender.animations.addAnimationPauseBeforeStarting(effectDelay);
                        }
                        if (!anim2.equals("")) {
                            // A multi-step anim2 is passed as a single chain with flipBetween. A
                            // single step uses the two-animation, two-sound form.
                            if (anim2.contains(";")) {
                                defender.animations.setCurrentAnimation(anim1 + ";" + anim2, sound, animationTime, flipBetween, false);
                            } else {
                                defender.animations.setCurrentAnimation(anim1, anim2, sound, sound2, animationTime);
                            }
                        } else {
                            defender.animations.setCurrentAnimation(anim1, sound, animationTime);
                        }
                    } else {
                        Log.i("CombatActivity", "No defender animation");
                        sound = sound1;
                    }
                    // A melee weapon plays its own attack sound only when neither the defense nor
                    // the ability supplied one.
                    if (attackWeapon != null && meleeMode && sound.equals("")) {
                        if (attackSound.equals("")) {
                            library.playSound(attackWeapon.getSoundEffect(Weapon.weaponActions.ATTACK, false));
                        }
                    }
                    defenderAnimation = defenseAnimation;
                    defenderSound = defenseSound;
                }
            } else {
                if (attackWeapon != null) {
                    String soundEffect = attackWeapon.getSoundEffect(Weapon.weaponActions.MISS, useRanged);
                    library.playSound(soundEffect);
                }
                defenderAnimation = defenseAnimation;
                defenderSound = defenseSound;
            }

            // totalDamage and effectName are overwritten on every pass, so after the loop they
            // hold the last defender's values. someoneAfflicted instead accumulates across all
            // defenders.
            totalDamage = hitDamage;
            effectName = defenderEffect;
        } // loop per defender

        // The surprise bonus is spent after one attack, whether or not anything was hit.
        attackingCharacter.stats.surpriseBonus = false;

        if (!setEffectsImmediately) {

            // ability effects

            if (activeAbility != null) {

                // Effect tile range comes from the active ability of currentCharacter.
                int effectTileRange = currentCharacter.getAbilityAOE(currentCharacter.activeAbility);

                // A throwable ability hides the "throwable" object on the attacker's square, if
                // there is one.
                if (activeAbility.throwable) {
                    Log.i("CombatActivity", "throwable object in startAttack()");
                    ObjectItem item = objects.getObjectItemByType((int) attackingCharacter.getGridX(), (int) attackingCharacter.getGridY(), "throwable");
                    if (item != null) {
                        Log.i("CombatActivity", "   throwable object found " + item.mapTileId + ", setting invisible");
                        item.visible = false;
                    }
                }

                // End animations run only without an explicit target. Up to three steps are joined
                // with ";", and the chain is flipped if any step asks for it.
                if (target == null) {
                    if (!activeAbility.endAnimation.equals("")) {

                        String m1 = activeAbility.getEndAnimationName(1, attackingCharacter, attackingCharacter.meleeResult);
                        String m2 = activeAbility.getEndAnimationName(2, attackingCharacter, attackingCharacter.meleeResult);
                        String m3 = activeAbility.getEndAnimationName(3,attackingCharacter,attackingCharacter.meleeResult);

                        Boolean flip = activeAbility.getEndAnimationFlip(1, attackingCharacter, attackingCharacter.meleeResult);
                        Boolean flip2 = activeAbility.getEndAnimationFlip(2, attackingCharacter, attackingCharacter.meleeResult);
                        Boolean flip3 = activeAbility.getEndAnimationFlip(3, attackingCharacter, attackingCharacter.meleeResult);

                        Boolean BODY_SPECIFIC_FLIP = (flip || flip2 || flip3);

                        if (!m2.equals("")) {
                            m1 = m1 + ";" + m2;
                        }
                        if (!m3.equals("")) {
                            m1 = m1 + ";" + m3;
                        }
                        attackingCharacter.animations.appendAnimation(m1, BODY_SPECIFIC_FLIP);
                    }
                }

                // "@" in the attack sound becomes the weapon's hit or miss sound, chosen by the
                // first defender's result, or miss with no defenders. The second argument is true
                // for ranged use or for a staff at distance above 1.
                if (attackSound.contains("@")) {
                    Boolean prevent_blood = ((activeAbility != null && activeAbility.weaponDmg && attackWeapon.weaponType == Weapon.weaponTypes.STAFF && library.getDistance(attackingCharacter.getGridX(), attackingCharacter.getGridY(), attackingCharacter.getAttackX(), attackingCharacter.getAttackY())>1) ||
                            useRanged);

                    if (defenders.size() > 0) {
                        if (defenders.get(0).meleeResult == CharacterRenderer.meleeResults.MISS) {
                            if (attackWeapon !=null) {
                                attackSound = attackSound.replace("@", attackWeapon.getSoundEffect(Weapon.weaponActions.MISS, prevent_blood));
                            } else {
                                attackSound = attackSound.replace("@", "");
                            }
                        } else {
                            if (attackWeapon !=null) {
                                attackSound = attackSound.replace("@", attackWeapon.getSoundEffect(Weapon.weaponActions.HIT, prevent_blood));
                            } else {
                                attackSound = attackSound.replace("@", "");
                            }
                        }
                    } else {
                        if (attackWeapon !=null) {
                            attackSound = attackSound.replace("@", attackWeapon.getSoundEffect(Weapon.weaponActions.MISS,prevent_blood));
                        } else {
                            attackSound = attackSound.replace("@", "");
                        }
                    }
                }

                // An effect supplied by a defense overrides the ability's own effect.
                String activeEffectName = activeAbility.getEffect(noBlood);

                if (!effectName.equals("")) {
                    activeEffectName = effectName;
                }

                // Weapon-damage abilities with no effect and no projectile borrow the weapon's
                // effects. Any other ability lacking both just plays its sound and finishes the
                // spell at once.
                if (activeEffectName.equals("") && activeAbility.projectile.equals("")) {
                    if (weaponDamage) {
                        String activeEffectSoundName;
                        // Effect sounds starting with "[O" are not played on this path.
                        if (!activeAbility.effectSound.equals("") && !activeAbility.effectSound.startsWith("[O")) {
                            activeEffectSoundName = activeAbility.getEffectSound(attackingCharacter.stats.gender);

                            if (activeEffectSoundName.contains("@")) {
                                if (defenders.size() > 0) {
                                    if (defenders.get(0).meleeResult == CharacterRenderer.meleeResults.MISS) {
                                        activeEffectSoundName = activeEffectSoundName.replace("@", attackWeapon.getSoundEffect(Weapon.weaponActions.MISS, useRanged));
                                    } else {
                                        activeEffectSoundName = activeEffectSoundName.replace("@", attackWeapon.getSoundEffect(Weapon.weaponActions.HIT, useRanged));
                                    }
                                } else {
                                    activeEffectSoundName = activeEffectSoundName.replace("@", attackWeapon.getSoundEffect(Weapon.weaponActions.MISS, useRanged));
                                }
                            }

                            if (activeEffectSoundName.contains("[G]")) {
                                activeEffectSoundName = activeEffectSoundName.replace("[G]", attackingCharacter.stats.gender.toLowerCase());
                            }

                            // "[G]" takes the attacker's gender. Silent attackers get no sound for
                            // gendered effects.
                            if (activeAbility.effectSound.contains("[G]") && attackingCharacter.stats.isSilent()) {
                                activeEffectSoundName = "";
                            }

                            Log.i("CombatActivity", "appendSound=" + activeEffectSoundName);

                            // With a projectile delay the effect sound plays at once instead of
                            // being chained with the delayed attack sound.
                            if (activeAbility.projectileDelay != 0) {
                                library.playSound(activeEffectSoundName);
                                activeEffectSoundName = "";
                            }
                        } else {
                            activeEffectSoundName = "";
                        }

                        if (!attackSound.equals("")) {
                            String sounds = (!activeEffectSoundName.equals("") ? activeEffectSoundName + ";" + attackSound : attackSound);
                            float delayPct = FRAME_DURATION * effectDelay * 8 * (1.0f / attackingCharacter.animations.getRelativeAnimSpeed());
                            float pitch = (activeAbility.projectileAdjustPitch() ? attackingCharacter.voicePitchMod : 1f);
                            library.playSoundWithDelay(sounds, delayPct, pitch);
                        }

                        // Manhattan distance from the origin to the target square. Example: (2,3)
                        // to (5,4) gives 4.
                        int distanceTraveledR = Math.abs(origTX - attackX) + Math.abs(origTY - attackY);

                        // Read as (staff and distance above 1) or any ranged weapon. Those start
                        // the effect from the origin, and everything else starts on the target
                        // square.
                        if (attackWeapon.weaponType == Weapon.weaponTypes.STAFF && distanceTraveledR > 1 || attackWeapon.isRangedWeapon()) {

                            Log.i("CombatActivity", "Creating active FX for Ability weapon ranged attack, noBlood=" + noBlood);

                            String effectsCombine = attackWeapon.getEffect(true, noBlood);
                            if (!activeEffectName.equals("")) {
                                if (!effectsCombine.equals("")) {
                                    effectsCombine += ";";
                                }
                                effectsCombine += activeEffectName;
                            }

                            if (attackWeapon.baseFireDmg != 0) {
                                burnSpot(attackX, attackY, attackingCharacter);
                            }
                            if (attackingCharacter.activeAbility.wet) {
                                wetSpot(attackX, attackY, attackingCharacter);
                            }
                            if (attackingCharacter.activeAbility.isBreakerType(attackingCharacter)) {
                                if (selectionStack.checkSquareForCharacter(attackX,attackY)!=null) {
                                    // A breaker breaks an empty square always. An occupied square
                                    // breaks only on a miss and when random(100) is under 50,
                                    // which is 50 of 101 values.
                                    if (selectionStack.checkSquareForCharacter(attackX,attackY).meleeResult == CharacterRenderer.meleeResults.MISS && MathUtils.random(100)<50) {
                                        breakSpot(attackX, attackY, attackingCharacter);
                                    }
                                } else {
                                    breakSpot(attackX, attackY, attackingCharacter);
                                }
                            }

                            activeEffects.addEffect(library, effectsCombine, targetRenderer, totalDamage > 0 || someoneAfflicted, 1f, origTX, origTY, attackX, attackY,
                                    1f, effectDelay, true, 0, true, false, false, null, attackingCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE, null, false, false,
                                    defenderAnimation, defenderSound, effectTileRange);
                        } else {

                            Log.i("CombatActivity", "Creating active FX for Ability weapon melee attack, noBlood=" + noBlood);

                            String combineEffects = attackWeapon.getEffect(useRanged, noBlood);

                            Boolean defenderIsSpirit = (defenders.size()>0) && defenders.get(0).stats.spirit;

                            if (defenderIsSpirit) {
                                // Spirits get no blood or yellow burst. The leftover ";;" is
                                // collapsed so the list keeps no empty entry.
                                combineEffects = combineEffects.replace("[OT]YELLOW_BURST","").replace("[OT]BLOOD_SPLATTER","").replace(";;",";");
                            }

                            if (!activeEffectName.equals("")) {
                                if (!combineEffects.equals("")) {
                                    combineEffects += ";";
                                }
                                combineEffects += activeEffectName;
                            }

                            if (attackWeapon.baseFireDmg != 0) {
                                burnSpot(attackX, attackY, attackingCharacter);
                            }
                            if (attackingCharacter.activeAbility.wet) {
                                wetSpot(attackX, attackY, attackingCharacter);
                            }
                            if (attackingCharacter.activeAbility.isBreakerType(attackingCharacter)) {
                                if (selectionStack.checkSquareForCharacter(attackX, attackY) != null) {
                                    if (selectionStack.checkSquareForCharacter(attackX,attackY).meleeResult == CharacterRenderer.meleeResults.MISS && MathUtils.random(100) < 50) {
                                        breakSpot(attackX, attackY, attackingCharacter);
                                    }
                                } else {
                                    breakSpot(attackX, attackY, attackingCharacter);
                                }
                            }

                            activeEffects.addEffect(library, combineEffects, targetRenderer, totalDamage > 0 || someoneAfflicted, 1f, attackX, attackY, attackX, attackY,
                                    1f, effectDelay, true, 0, true, false, false, null, attackingCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE, null, false, false,
                                    defenderAnimation, defenderSound, effectTileRange);
                        }
                    } else {
                        if (!attackSound.equals("")) {
                            library.playSound(attackSound);
                        }
                        attackingCharacter.setMode(CharacterRenderer.tapSelectionModes.SPELL_DONE, 0);
                    }
                } else {
                    if (!attackSound.equals("")) {
                        // With projectileDelay at or below 0 the animation-based delay is dropped.
                        // The caller's projectileDelay is always added.
                        float delayPct = FRAME_DURATION * effectDelay * 8;
                        float soundDelay = 1.0f / attackingCharacter.animations.getRelativeAnimSpeed() * delayPct;
                        if (activeAbility != null && activeAbility.projectileDelay <= 0) {
                            Log.i("CombatActivity", "projectileDelay is " + activeAbility.projectileDelay);
                            soundDelay = 0;
                        }
                        float totalDelay = soundDelay + projectileDelay;
                        float pitch = (activeAbility.projectileAdjustPitch() ? attackingCharacter.voicePitchMod : 1f);
                        library.playSoundWithDelay(attackSound, totalDelay, pitch);
                    }

                    String projectile = activeAbility.projectile;
                    // A bare projectile name gets the "[D]" prefix. Names already starting with
                    // "[" are kept as they are.
                    if (!projectile.equals("") && !projectile.startsWith("[")) {
                        projectile = "[D]" + projectile;
                    }

                    Boolean hitOptional = activeAbility.projectile.contains("[O");

                    Log.i("CombatActivity", "effectName=" + activeEffectName);

                    String optionalEffect;
                    if (!activeEffectName.equals("")) {
                        // split into main effects and optional ("[O") effects; everything after the first optional one is optional
                        String[] effects = activeEffectName.split(";");
                        // A projectile containing "[O" makes every effect optional. Example:
                        // "A;[O]B;C" splits into main "A" and optional "[O]B;C".
                        Boolean optional = hitOptional;
                        String mainEffects = "";
                        String optionalEffects = "";
                        for (int e = 0; e < effects.length; e++) {
                            if (effects[e].startsWith("[O")) {
                                optional = true;
                            }
                            if (!optional) {
                                if (!mainEffects.equals("")) {
                                    mainEffects = mainEffects + ";";
                                }
                                mainEffects = mainEffects + effects[e];
                            } else {
                                if (!optionalEffects.equals("")) {
                                    optionalEffects = optionalEffects + ";";
                                }
                                optionalEffects = optionalEffects + effects[e];
                            }
                        }

                        if (!mainEffects.equals("")) {
                            if (!projectile.equals("")) {
                                projectile = projectile + ";";
                            }
                            String withMain = projectile + mainEffects;
                            // "@" in the main effects becomes the weapon's effect, or is removed
                            // without a weapon.
                            projectile = (attackWeapon != null
                                    ? withMain.replace("@", attackWeapon.getEffect(useRanged, noBlood))
                                    : withMain.replace("@", ""));
                        }

                        if (attackWeapon != null) {
                            optionalEffect = optionalEffects.replace("@", attackWeapon.getEffect(useRanged, noBlood));
                        } else {
                            optionalEffect = optionalEffects.replace("@", "");
                        }
                        hitOptional = optional;
                    } else {
                        optionalEffect = "";
                    }

                    // "[T]NOTHING" stands in when there is neither a projectile nor a main effect,
                    // so addEffect always gets a name.
                    String combinedEffect = (projectile.equals("") ? "[T]NOTHING" : projectile);
                    // Optional effects play only when something was damaged or afflicted.
                    Boolean doOptional = (totalDamage > 0 || someoneAfflicted) && hitOptional;

                    Log.i("CombatActivity", "someoneAfflicted=" + someoneAfflicted + " combinedEffect=" + combinedEffect + " optionalFXName=" + optionalEffect
                            + " doOptional=" + doOptional + " containsOS=" + combinedEffect.contains("[OS]") + " totalDamage=" + totalDamage
                            + " someoneAfflicted=" + someoneAfflicted + " hitOptional=" + hitOptional);

                    Boolean hasProjectile = !activeAbility.projectile.equals("");
                    // With no delay the effect starts after 0.5, and the caller's projectileDelay
                    // is added.
                    float effectStartDelay = (effectDelay == 0 ? 0.5f : effectDelay) + projectileDelay;
                    Boolean noRange = activeAbility.baseRange == 0;

                    Boolean affectEnemies;
                    Boolean affectAllies;
                    Boolean affectSelf;

                    // Area damage to all hits allies and enemies. The caster is included for
                    // ranged offensive damage, or for zero-range non-offense abilities.
                    if (activeAbility.dmgToAll) {
                        affectAllies = true;
                        affectEnemies = true;
                        if (activeAbility.offense) {
                            affectSelf = activeAbility.baseRange > 0 && (activeAbility.doesHealthDamage() || activeAbility.doesNonPhysicalDamage());
                        } else {
                            affectSelf = noRange;
                        }
                    } else if (activeAbility.offense) {
                        affectEnemies = true;
                        affectAllies = false;
                        affectSelf = false;
                    } else if (activeAbility.support) {
                        affectAllies = true;
                        affectSelf = true;
                        affectEnemies = false;
                    } else if (!activeAbility.defense) {
                        affectSelf = noRange;
                        affectAllies = activeAbility.baseRange == 0;
                        affectEnemies = false;
                    } else {
                        affectAllies = true;
                        affectSelf = true;
                        affectEnemies = false;
                    }

                    Log.i("CombatActivity", "ability targetingType=" + activeAbility.targetingType.toString());

                    switch (activeAbility.targetingType) {
                        case AOE: {
                            // Effects marked "[A" are queued once for the whole area, with
                            // optional effects appended. Otherwise one effect is queued per
                            // defender.
                            if (combinedEffect.contains("[A")) {
                                String effects = (!optionalEffect.equals("") ? combinedEffect + ";" + optionalEffect : combinedEffect);
                                activeEffects.addEffect(library, effects, attackingCharacter, doOptional, 1f, origTX, origTY, (int) attackingCharacter.getGridX(), (int) attackingCharacter.getGridY(),
                                        1f, effectStartDelay, hasProjectile, activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies, affectAllies, affectSelf,
                                        activeAbility, attackingCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE, null, false, false, defenderAnimation, defenderSound, effectTileRange);
                                break;
                            }
                            for (int d = 0; d < defenders.size(); d++) {
                                CharacterRenderer defender = defenders.get(d);
                                int x = (int) defender.getGridX();
                                int y = (int) defender.getGridY();
                                // Each defender's effect is flagged afflicted from its own stored
                                // damage and affliction.
                                Boolean afflicted = defender.defenderDamage > 0 || defender.defenderAffliction;
                                CharacterRenderer mover = (activeAbility.moves ? defender : null);
                                if (attackingCharacter.activeAbility.baseFireDmg != 0) {
                                    burnSpot(x, y, attackingCharacter);
                                }
                                if (attackingCharacter.activeAbility.wet) {
                                    wetSpot(x, y, attackingCharacter);
                                }
                                if (attackingCharacter.activeAbility.isBreakerType(attackingCharacter)) {
                                    if (selectionStack.checkSquareForCharacter(x, y) != null) {
                                        if (selectionStack.checkSquareForCharacter(x, y).meleeResult == CharacterRenderer.meleeResults.MISS && MathUtils.random(100) < 50) {
                                            breakSpot(x, y, attackingCharacter);
                                        }
                                    } else {
                                        breakSpot(x, y, attackingCharacter);
                                    }
                                }
                                activeEffects.addEffect(library, combinedEffect, attackingCharacter, afflicted, 1f, origTX, origTY, x, y,
                                        1f, effectStartDelay, hasProjectile, activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies, affectAllies, affectSelf,
                                        activeAbility, attackingCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE, mover, false, false, defenderAnimation, defenderSound, effectTileRange);
                            }
                            break;
                        }
                        case SWEEP:
                        case AOE_RANGED:
                        case CONE:
                        case LINEAR:
                        case POINT_TO_POINT: {
                            if (combinedEffect.contains("[A")) {
                                String effects = (!optionalEffect.equals("") ? combinedEffect + ";" + optionalEffect : combinedEffect);
                                activeEffects.addEffect(library, effects, attackingCharacter, doOptional, 1f, origTX, origTY, attackingCharacter.getAttackX(), attackingCharacter.getAttackY(),
                                        1f, effectStartDelay, hasProjectile, activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies, affectAllies, affectSelf,
                                        activeAbility, attackingCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE, null, false, false, defenderAnimation, defenderSound, effectTileRange);
                                break;
                            }
                            for (int d = 0; d < defenders.size(); d++) {
                                CharacterRenderer defender = defenders.get(d);
                                int x = (int) defender.getGridX();
                                int y = (int) defender.getGridY();
                                Boolean afflicted = defender.defenderDamage > 0 || defender.defenderAffliction;
                                String effects = (!optionalEffect.equals("") ? combinedEffect + ";" + optionalEffect : combinedEffect);
                                CharacterRenderer mover = (activeAbility.moves ? defender : null);
                                if (attackingCharacter.activeAbility.baseFireDmg != 0) {
                                    burnSpot(x, y, attackingCharacter);
                                }
                                if (attackingCharacter.activeAbility.wet) {
                                    wetSpot(x, y, attackingCharacter);
                                }
                                if (attackingCharacter.activeAbility.isBreakerType(attackingCharacter)) {
                                    if (selectionStack.checkSquareForCharacter(x, y) != null) {
                                        if (selectionStack.checkSquareForCharacter(x, y).meleeResult == CharacterRenderer.meleeResults.MISS && MathUtils.random(100) < 50) {
                                            breakSpot(x, y, attackingCharacter);
                                        }
                                    } else {
                                        breakSpot(x, y, attackingCharacter);
                                    }
                                }
                                activeEffects.addEffect(library, effects, attackingCharacter, afflicted, 1f, origTX, origTY, x, y,
                                        1f, effectStartDelay, hasProjectile, activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies, affectAllies, affectSelf,
                                        activeAbility, attackingCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE, mover, false, false, defenderAnimation, defenderSound, effectTileRange);
                            }
                            break;
                        }
                        case CHARGE: {
                            String chargePath;
                            // The charge runs straight along the column when origin and target
                            // share x, otherwise along the row. The distance must not exceed 24,
                            // the length of the direction strings, or substring throws. The
                            // vertical direction compares the attacker's current row, not origTY.
                            if (origTX == attackX) {
                                int abs = Math.abs(origTY - attackY);
                                if (attackingCharacter.getGridY() > attackY) {
                                    chargePath = "SSSSSSSSSSSSSSSSSSSSSSSS".substring(0, abs);
                                } else {
                                    chargePath = "NNNNNNNNNNNNNNNNNNNNNNNN".substring(0, abs);
                                }
                            } else {
                                int abs = Math.abs(origTX - attackX);
                                if (origTX > attackX) {
                                    chargePath = "WWWWWWWWWWWWWWWWWWWWWWWW".substring(0, abs);
                                } else {
                                    chargePath = "EEEEEEEEEEEEEEEEEEEEEEEE".substring(0, abs);
                                }
                            }
                            // With pushback the charge is cut to end on the first occupied square.
                            // Example: "EEEE" with someone two squares away becomes "EE".
                            if (chargePath.length() > 0 && activeAbility.pushback > 0) {
                                // stop the charge at the first occupied square
                                Boolean blocked = false;
                                for (int i = 0; i < chargePath.length() && !blocked; i++) {
                                    int step = i + 1;
                                    Vector2 spot = library.getRelativeGridSpot((int) attackingCharacter.getGridX(), (int) attackingCharacter.getGridY(),
                                            chargePath.substring(0, step));
                                    if (selectionStack.checkSquareForCharacter((int) spot.x, (int) spot.y) != null) {
                                        blocked = true;
                                        if (i >= 0) {
                                            chargePath = chargePath.substring(0, step);
                                        } else {
                                            chargePath = "";
                                        }
                                    }
                                }
                            }
                            attackingCharacter.setMoveTo(selectionStack, chargePath, 2.0f, true, false, false, historyLog);
                            break;
                        }
                        case TARGETED_NO_LOS:
                        case AUTO_TRIGGERED: {
                            if (activeAbility.staticInPlace) {
                                for (int d = 0; d < defenders.size(); d++) {
                                    CharacterRenderer defender = defenders.get(d);
                                    // Auto-triggered static effects are recorded as a miss without
                                    // affliction, so afflicted depends only on stored damage.
                                    if (attackingCharacter.activeAbility.autoTrigger) {
                                        defender.meleeResult = CharacterRenderer.meleeResults.MISS;
                                        defender.defenderAffliction = false;
                                    }
                                    int x = (int) defender.getGridX();
                                    int y = (int) defender.getGridY();
                                    Boolean afflicted = defender.defenderDamage > 0 || defender.defenderAffliction;
                                    String effects;
                                    if (activeAbility.autoCounter && !activeAbility.offense && !optionalEffect.equals("")) {
                                        effects = combinedEffect + ";" + optionalEffect;
                                    } else {
                                        effects = combinedEffect;
                                    }
                                    CharacterRenderer mover = (activeAbility.moves ? defender : null);
                                    if (attackingCharacter.activeAbility.baseFireDmg != 0) {
                                        burnSpot(x, y, attackingCharacter);
                                    }
                                    if (attackingCharacter.activeAbility.wet) {
                                        wetSpot(x, y, attackingCharacter);
                                    }
                                    if (attackingCharacter.activeAbility.isBreakerType(attackingCharacter)) {
                                        if (selectionStack.checkSquareForCharacter(x, y) != null) {
                                            if (selectionStack.checkSquareForCharacter(x, y).meleeResult == CharacterRenderer.meleeResults.MISS && MathUtils.random(100) < 50) {
                                                breakSpot(x, y, attackingCharacter);
                                            }
                                        } else {
                                            breakSpot(x, y, attackingCharacter);
                                        }
                                    }
                                    activeEffects.addEffect(library, effects, defender, afflicted, 1f, origTX, origTY, x, y,
                                            1f, effectStartDelay, hasProjectile, activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies, affectAllies, affectSelf,
                                            activeAbility, attackingCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE, mover, false, false, defenderAnimation, defenderSound, effectTileRange);
                                    combinedEffect = effects;
                                }
                                break;
                            }
                            // The moved character is whoever stands on the attack square.
                            CharacterRenderer mover = (activeAbility.moves ? characters.getCharacter(attackX, attackY) : null);
                            if (attackingCharacter.activeAbility.baseFireDmg != 0) {
                                burnSpot(attackX, attackY, attackingCharacter);
                            }
                            if (attackingCharacter.activeAbility.wet) {
                                wetSpot(attackX, attackY, attackingCharacter);
                            }
                            if (attackingCharacter.activeAbility.isBreakerType(attackingCharacter)) {
                                if (selectionStack.checkSquareForCharacter(attackX, attackY) != null) {
                                    if (selectionStack.checkSquareForCharacter(attackX, attackY).meleeResult == CharacterRenderer.meleeResults.MISS && MathUtils.random(100) < 50) {
                                        breakSpot(attackX, attackY, attackingCharacter);
                                    }
                                } else {
                                    breakSpot(attackX, attackY, attackingCharacter);
                                }
                            }
                            String effects;
                            // Only ricocheting abilities carry optional effects on this path.
                            if (activeAbility.numTimesRicochet > 0 && !optionalEffect.equals("")) {
                                effects = combinedEffect + ";" + optionalEffect;
                            } else {
                                effects = combinedEffect;
                            }
                            activeEffects.addEffect(library, effects, targetRenderer, doOptional, 1f, origTX, origTY, attackX, attackY,
                                    1f, effectStartDelay, hasProjectile, activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies, affectAllies, affectSelf,
                                    activeAbility, attackingCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE, mover, false, false, defenderAnimation, defenderSound, effectTileRange);
                            break;
                        }
                        case DIRECT_RANGED_LOS:
                        case MELEE:
                        case SELF: {
                            CharacterRenderer character;
                            if (activeAbility.moves) {
                                character = characters.getCharacter(attackX, attackY);
                            } else {
                                character = null;
                            }
                            // Direct, melee and self abilities always append optional effects, and
                            // queue their effect with no tile range (-1).
                            if (!optionalEffect.equals("")) {
                                combinedEffect = combinedEffect + ";" + optionalEffect;
                            }
                            if (attackingCharacter.activeAbility.baseFireDmg != 0) {
                                burnSpot(attackX, attackY, attackingCharacter);
                            }
                            if (attackingCharacter.activeAbility.wet) {
                                wetSpot(attackX, attackY, attackingCharacter);
                            }
                            if (attackingCharacter.activeAbility.isBreakerType(attackingCharacter)) {
                                if (selectionStack.checkSquareForCharacter(attackX, attackY) != null) {
                                    if (selectionStack.checkSquareForCharacter(attackX, attackY).meleeResult == CharacterRenderer.meleeResults.MISS && MathUtils.random(100) < 50) {
                                        breakSpot(attackX, attackY, attackingCharacter);
                                    }
                                } else {
                                    breakSpot(attackX, attackY, attackingCharacter);
                                }
                            }
                            activeEffects.addEffect(library, combinedEffect, targetRenderer, doOptional, 1f, origTX, origTY, attackX, attackY,
                                    1f, effectStartDelay, hasProjectile, activeAbility.getRawDurationPeriod(combatMode, abilityFactor), affectEnemies, affectAllies, affectSelf,
                                    activeAbility, attackingCharacter, CharacterRenderer.tapSelectionModes.SPELL_DONE, character, false, false, defenderAnimation, defenderSound, -1);
                            break;
                        }
                        default:
                            // Other targeting types queue no effect.
                            Log.i("CombatActivity", "Unhandled active effect animation for " + activeAbility.targetingType);
                            break;
                    }
                }
            } else {
                if (useRanged) {

                    // active ranged

                    Log.i("CombatActivity", "Creating active FX for ranged attack");

                    ArrayList<CharacterRenderer> shockedMonsters = new ArrayList<CharacterRenderer>();

                    String sound;

                    // Without defenders the miss sound plays directly. The flag passed says
                    // whether the current character's mode is RANGED_DONE.
                    if (defenders.size() == 0 && attackWeapon != null) { // no one to defend the attack ... just play the fx
                        sound = attackWeapon.getSoundEffect(Weapon.weaponActions.MISS, currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_DONE);
                        library.playSound(sound);
                    } else {
                        sound = defenderSound;
                    }

                    if (attackWeapon != null && attackWeapon.baseFireDmg != 0) {
                        burnSpot(attackX, attackY, attackingCharacter);
                    }

                    // attackWeapon must be non-null on this path, since its effect and delay are
                    // read.
                    activeEffects.addEffect(library, attackWeapon.getEffect(true, noBlood), targetRenderer, totalDamage > 0 || someoneAfflicted, 1f, origTX, origTY, attackX, attackY,
                            1f, attackWeapon.getAttackDelay(), true, 0, true, false, false, null, attackingCharacter, CharacterRenderer.tapSelectionModes.RANGED_DONE, null, false, false,
                            defenderAnimation, sound, -1);

                    // mark defenders hit by shock travel
                    checkForShockTravelRanged(shockedMonsters, attackX, attackY, attackWeapon);
                    // Characters reached by shock travel are only marked. No damage is applied
                    // here.
                    if (shockedMonsters.size()>0) {
                        Log.i("CombatActivity", "========== SHOCKED DEFENDERS ============");
                        for (int n = 0; n < shockedMonsters.size(); n++) {
                            CharacterRenderer shocked = shockedMonsters.get(n);
                            shocked.defenderSecondaryShock = true;
                            Log.i("CombatActivity", "  * " + shocked.stats.getCharacterName() + " has been marked as a collateral shock target");
                        }
                        Log.i("CombatActivity", "=========================================");
                    }
                } else {

                    // active melee

                    Log.i("CombatActivity", "Creating active FX for melee attack");

                    String sound;

                    if (defenders.size() == 0 && attackWeapon != null) { // no one to defend the attack ... just play the fx
                        sound = attackWeapon.getSoundEffect(Weapon.weaponActions.MISS, currentCharacter.getMode() == CharacterRenderer.tapSelectionModes.RANGED_DONE);
                        library.playSound(sound);
                    } else {
                        sound = defenderSound;
                    }

                    attackWeapon.getAttackDelay();
                    attackingCharacter.animations.getRelativeAnimSpeed();

                    if (attackWeapon.baseFireDmg != 0) {
                        burnSpot(attackX, attackY, attackingCharacter);
                    }

                    // Plain melee drops blood and yellow burst on a spirit, just as the
                    // weapon-ability melee path does.
                    String combineMissNoFX = attackWeapon.getEffect(false, noBlood);
                    if (defenders.size()>0) {
                        if (defenders.get(0).stats.spirit) {
                            combineMissNoFX = combineMissNoFX.replace("[OT]YELLOW_BURST","").replace("[OT]BLOOD_SPLATTER","").replace(";;",";");
                        }
                    }

                    // Melee effects start and end on the target square.
                    activeEffects.addEffect(library, combineMissNoFX, targetRenderer, totalDamage > 0 || someoneAfflicted, 1f, attackX, attackY, attackX, attackY,
                            1f, attackWeapon.getAttackDelay(), true, 0, true, false, false, null, attackingCharacter, CharacterRenderer.tapSelectionModes.MELEE_DONE, null, false, false,
                            defenderAnimation, sound, -1);
                }
            }
        }
    }
}
