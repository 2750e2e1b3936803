package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    Library library;

    private ActiveEffectsList activeEffects;

    private CharacterList characters;

    private ObjectList objects;

    private GridSelectionStack selectionStack;

    private int day;
    private int dayMinutes;

    private Boolean generateNewWorldFlag = preRendered;
    private String newWorldToGenerate = "";
    private Boolean pollQuestSuccess;

    private ArrayList<CharacterRenderer> orderedCharacterList;
    private float pauseCountdown
            ;

    private Boolean recalcLighting;

    public HistoryLogObject historyLog;

    private ArrayList<CharacterRenderer> combatCharacters;

    Boolean sneakMode;

    /**
     * Resolves one attack or ability against a list of defenders. It charges the attacker's
     * stamina, resolves each living defender, chains ricochets, and counts damage toward releasing
     * held characters. Attacker-side specials (suicide, evaluateai, teleport_party) are applied
     * after all defenders.
     */
    public void resolveAttack(Ability ability,
                              CharacterRenderer attackerRenderer,
                              ArrayList<CharacterRenderer> defenders,
                              Boolean attackerWaitForAttackEndlag,
                              String source,
                              Boolean showHistoryLog) {
        float oldEnemyHealth;
        CharacterRenderer defenderRenderer;
        String hitMissStr = "";
        String s_HitNMiss = "";
        Boolean doResolve;
        Boolean abort = false;

        Log.i("CombatActivity", "resolveAttack(): " + source + ", " + defenders.size() + " defenders - " + getFormattedNameString(defenders, false, true));

        Weapon weaponSecondary;
        // The secondary weapon is non-null only while dual wielding, and it is passed to every
        // defender's resolveAttack.
        if (attackerRenderer.isDualWielding()) {
            weaponSecondary = attackerRenderer.getWeapon("secondary_weapon");
        }
        else {
            weaponSecondary = null;
        }

        Weapon weaponAttacker;
        float s_Damage;
        if (ability != null) {

            // Any nonzero lighting value flags lighting for recalculation, whatever its sign.
            if (ability.lighting != 0) {
                recalcLighting = true;
            }

            // handle throwable objects
            if (ability.throwable) {
                Log.i("CombatActivity", "throwable object in resolveAttack()");

                // The throwable is looked up on the attacker's square, with grid coordinates
                // truncated to int. If none is found, the attack still resolves.
                ObjectItem objectItem = objects.getObjectItemByType((int) attackerRenderer.getGridX(), (int) attackerRenderer.getGridY(), "throwable");
                if (objectItem != null) {
                    Log.i("CombatActivity", "   throwable object found " + objectItem.mapTileId + " at " + objectItem.gridX + ", " + objectItem.gridY);
                    // The position is updated once before the coordinates change and once after,
                    // with different flags. Keep this order.
                    library.getRenderer().updateOneObjectPosition(objectItem, true);

                    objectItem.visible = true;
                    // The throwable lands only on an empty target square. If any object is already
                    // there, the throwable is removed instead of stacking.
                    if (objects.getObjectItems(attackerRenderer.getAttackX(), attackerRenderer.getAttackY()).size() == 0) {
                        objectItem.gridX = attackerRenderer.getAttackX();
                        objectItem.gridY = attackerRenderer.getAttackY();
                        Log.i("CombatActivity", "   moved to " + objectItem.gridX + ", " + objectItem.gridY);
                        library.getRenderer().updateOneObjectPosition(objectItem, false);
                    }
                    else {
                        Log.i("CombatActivity", "can't move throwable because other objects in same square:");
                        for(ObjectItem tempObj : objects.getObjectItems(attackerRenderer.getAttackX(), attackerRenderer.getAttackY())) {
                            if (tempObj.item != null) {
                                Log.i("CombatActivity", "   " + tempObj.mapTileId + " " + tempObj.item.getName());
                            }
                            else {
                                Log.i("CombatActivity", "   " + tempObj.mapTileId);
                            }
                        }
                        objects.removeObjectItem(objectItem, true);
                    }
                }
            }

            // Weapon-damage abilities use the primary weapon and fall back to the secondary one.
            // Other abilities pass a null weapon.
            if (ability.weaponDmg) {
                weaponAttacker = attackerRenderer.getWeapon("primary_weapon");
                if (weaponAttacker == null) {
                    weaponAttacker = attackerRenderer.getWeapon("secondary_weapon");
                }
            } else {
                weaponAttacker = null;
            }

            // Stamina is charged only when showHistoryLog is false.
            if (!showHistoryLog) {
                float originalStamina = ability.getStaminaCost(attackerRenderer, attackerRenderer.stats.getAbilityFactor(ability.UID));

                float s_mod = 1;
                // Only melee abilities scale by the stamina modifier of the attacker's own cell.
                // For example, a cost of 10 with a modifier of 1.5 charges 15.
                if (ability.melee) {
                    s_mod = selectionStack.getCellStaminaMod(attackerRenderer, (int) attackerRenderer.getGridX(), (int) attackerRenderer.getGridY());
                    s_Damage = originalStamina * s_mod;
                } else {
                    s_Damage = originalStamina;
                }

                // Ability stamina is skipped when attackerWaitForAttackEndlag is set. The weapon
                // path below charges regardless of this flag.
                if (!attackerWaitForAttackEndlag) {
                    // The second argument is always 30% of the cost. For example, a cost of 15
                    // passes 4.5.
                    attackerRenderer.stats.reduceStamina(s_Damage, 0.3f * s_Damage);
                }
            }
        }
        else {
            // For a plain weapon attack the primary weapon is preferred. If neither weapon exists,
            // no stamina is charged and defenders resolve with a null weapon.
            Weapon weaponPrimary = attackerRenderer.getWeapon("primary_weapon");
            if (weaponPrimary != null) {
                weaponAttacker = weaponPrimary;
            } else {
                weaponAttacker = attackerRenderer.getWeapon("secondary_weapon");
            }

            if (weaponAttacker != null) {
                Boolean attackerWeaponIsMelee = false;

                // A weapon counts as melee only if the target is within its melee range and it is
                // a melee weapon. A melee weapon used out of range is charged ranged stamina.
                if (library.getDistance(attackerRenderer.getGridX(), attackerRenderer.getGridY(), attackerRenderer.getAttackX(), attackerRenderer.getAttackY()) <= weaponAttacker.getMeleeRange()) {
                    if (weaponAttacker.isMeleeWeapon()) {
                        attackerWeaponIsMelee = true;
                    }
                }

                if (!showHistoryLog) {
                    float originalStamina = attackerRenderer.stats.getAttackStamina(!attackerWeaponIsMelee);

                    float s_mod = 1;
                    if (attackerWeaponIsMelee) {
                        s_mod = selectionStack.getCellStaminaMod(attackerRenderer, (int) attackerRenderer.getGridX(), (int) attackerRenderer.getGridY());
                        s_Damage = originalStamina * s_mod;
                    } else {
                        s_Damage = originalStamina;
                    }
                    attackerRenderer.stats.reduceStamina(s_Damage, 0.3f * s_Damage);
                }
            }
        }

        if (!abort) {
            // Defenders are processed in list order, so deaths and ricochets from earlier entries
            // are already applied when later ones resolve.
            for (int d = 0; d < defenders.size(); d++) {

                defenderRenderer = defenders.get(d);
                // Health is captured before anything is resolved for this defender. The difference
                // taken later therefore includes damage from the automatic ability and death
                // handling as well as the attack itself.
                oldEnemyHealth = defenderRenderer.stats.health;

                // skip defenders that are already dead
                if (!defenderRenderer.stats.isDead()) {

                    doResolve = true;
                    if (ability != null) {
                        // An "onlymove" ability never resolves damage here. The hit roll below
                        // only sets doResolve to false, never back to true, so it stays
                        // unresolved.
                        if (ability.special.equals("onlymove")) {
                            doResolve = false;
                            hitMissStr = Library.toTitleCase(defenderRenderer.stats.getCharacterName()) + " ";
                            addToHistoryLog(hitMissStr + "will be ok as long as " + defenderRenderer.stats.getGenderPronoun() + " doesn't move[]!");
                        }
                    }

                    // On the showHistoryLog pass the hit roll is made here. Otherwise the
                    // defender's existing meleeResult is used.
                    if (showHistoryLog) {
                        hitMissStr = "[swim_icon][shock_icon]" + Library.toTitleCase(defenderRenderer.stats.getCharacterName()) + " ";
                        addToHistoryLog(hitMissStr + "is in water and adjacent to a wet spot that was targeted with " + library.getColorString("shock") + " SHOCK[]!");

                        float accuracyScore;
                        if (ability != null) {
                            accuracyScore = attackerRenderer.stats.getAccuracySpell(attackerRenderer, defenderRenderer, ability, null, attackerRenderer.getArmors(), historyLog, false, false, defenderRenderer.spotLightLevel);
                        } else {
                            accuracyScore = attackerRenderer.stats.getAccuracy(attackerRenderer, defenderRenderer, weaponAttacker, attackerRenderer.getShield(), attackerRenderer.getArmors(), historyLog, false, false, true, 0, defenderRenderer.spotLightLevel);
                        }

                        float defenseScore = defenderRenderer.stats.getDefenseSpell(ability, defenderRenderer.getArmors(), historyLog, false, false, attackerRenderer, defenderRenderer);

                        // determine if the melee attack hits or not
                        int roll = MathUtils.random(99) + 1;  // between 1 and 100

                        // Hit chance is accuracy minus defense in percent. For example, with
                        // accuracy 70 and defense 25 the chance is 45, so a roll of 45 hits and 46
                        // misses.
                        float chanceToHit = accuracyScore - defenseScore;

                        // the shown chance is at least 5 percent
                        float shownChance = chanceToHit;
                        // This floor applies only to the displayed text. The roll is compared
                        // against the unclamped chanceToHit.
                        if (shownChance < 5) {
                            shownChance = 5;
                        }

                        String txtFailedHit;
                        // At 100% or more the chance and roll text is omitted.
                        if (shownChance >= 100) {
                            txtFailedHit = "";
                        } else {
                            int gettingFloatOut = (int) shownChance;
                            txtFailedHit = "Chance to hit: " + gettingFloatOut + "%.  [chance_icon] " + roll + " ... ";
                        }

                        // rolls of 5 or less always hit
                        if (roll <= chanceToHit) {
                            s_HitNMiss = txtFailedHit + "  (<" + chanceToHit + ") HIT!";
                            hitMissStr = txtFailedHit + "[Color:00A000FF]HIT[]!";
                            defenderRenderer.meleeResult = CharacterRenderer.meleeResults.HIT;
                        } else if (roll <= 5) {
                            s_HitNMiss = txtFailedHit + "  (guaranteed) HIT!";
                            hitMissStr = txtFailedHit + "[Color:00A000FF]HIT[]!";
                            defenderRenderer.meleeResult = CharacterRenderer.meleeResults.HIT;
                        } else {
                            // The clamp affects only the log text.
                            s_HitNMiss = txtFailedHit + "  (>" + MathUtils.clamp(chanceToHit, 5, 500) + ") MISS!";
                            hitMissStr = txtFailedHit + "[Color:FF0000FF]miss[].";
                            defenderRenderer.meleeResult = CharacterRenderer.meleeResults.MISS;
                            doResolve = false;
                        }
                        addToHistoryLog(hitMissStr);
                        Log.i("CombatActivity", s_HitNMiss);
                    }

                    // The two calls differ only in the damage arguments. The showHistoryLog pass
                    // sends 0 for damage and raw damage, while the normal pass sends the
                    // defender's precomputed defenderDamage and defenderRawDamage.
                    if (doResolve) {
                        if (showHistoryLog) {
                            defenderRenderer.resolveAttack(attackerRenderer,
                                    defenderRenderer.meleeResult,
                                    weaponAttacker,
                                    weaponSecondary,
                                    ability,
                                    defenderRenderer.defenderReduceStamina,
                                    0,
                                    0,
                                    0,
                                    historyLog,
                                    activeEffects,
                                    selectionStack,
                                    objects,
                                    attackerWaitForAttackEndlag,
                                    source,
                                    combatCharacters,
                                    showHistoryLog);
                        }
                        else {
                            defenderRenderer.resolveAttack(attackerRenderer,
                                    defenderRenderer.meleeResult,
                                    weaponAttacker,
                                    weaponSecondary,
                                    ability,
                                    defenderRenderer.defenderReduceStamina,
                                    0,
                                    defenderRenderer.defenderDamage,
                                    defenderRenderer.defenderRawDamage,
                                    historyLog,
                                    activeEffects,
                                    selectionStack,
                                    objects,
                                    attackerWaitForAttackEndlag,
                                    source,
                                    combatCharacters,
                                    showHistoryLog);
                        }

                        // checkForAutomaticAbility can change the defender's target. The target is
                        // saved and restored so that a reactive ability does not redirect the
                        // defender.
                        CharacterRenderer targetRenderer = defenderRenderer.getTarget();
                        defenderRenderer.checkForAutomaticAbility(attackerRenderer, true, false, true, historyLog, selectionStack, objects, "");
                        defenderRenderer.setTarget(targetRenderer);

                        // Death is checked after the automatic ability, so damage that ability
                        // causes is also handled here.
                        if (defenderRenderer.stats.isDead()) {
                            handleDeath(defenderRenderer, false);
                        }
                        else {
                            defenderRenderer.setDefaultAnimationName();
                        }

                        // handle ricochet
                        if (ability != null) {
                            // numTimesRicochet lives on the ability object, so it keeps counting
                            // across the chained startAttack calls. The cap comes from the
                            // attacker's ability factor.
                            if ((defenderRenderer.meleeResult != CharacterRenderer.meleeResults.MISS) && (ability.special.equals("ricochet"))) {
                                if (ability.numTimesRicochet < ability.getFactorRicochetMaxTimes(attackerRenderer.stats.getAbilityFactor(ability.UID))) {
                                    if (attackerRenderer != null) {
                                        Log.i("CombatActivity", "*** Ability is doing a ricochet ***");

                                        if ((ability != null)) {
                                            int rangeRicochet = attackerRenderer.getAbilityRange(ability, weaponAttacker);
                                            // Ricochet range shrinks by 2 for every earlier
                                            // bounce. For example, a base range of 8 becomes 4
                                            // after two ricochets, and once it goes negative no
                                            // target can qualify.
                                            rangeRicochet -= ability.numTimesRicochet * 2;

                                            CharacterRenderer possibleTarget;
                                            ArrayList<CharacterRenderer> possibleTargets = new ArrayList<CharacterRenderer>();
                                            // Candidates exclude the attacker and the current
                                            // defender. Each one must be an enemy of the attacker,
                                            // or the ability must have dmgToAll. It must also be
                                            // within range of the defender and have line of sight
                                            // from the defender's square. Defenders hit earlier in
                                            // the chain can be picked again.
                                            for (int c = 0; c < characters.getAllOnCombatScreen().size(); c++) {
                                                possibleTarget = (CharacterRenderer) characters.getAllOnCombatScreen().get(c);
                                                if ((!possibleTarget.getId().equals(attackerRenderer.getId()))) {
                                                    if (!possibleTarget.getId().equals(defenderRenderer.getId())) {
                                                        if (attackerRenderer.isMyEnemy(possibleTarget) || (ability.dmgToAll)) {
                                                            if (library.getDistance(defenderRenderer, possibleTarget) <= rangeRicochet) {
                                                                Log.i("CombatActivity", possibleTarget.stats.getCharacterName() + " is within range of " + rangeRicochet);
                                                                // check for LOS
                                                                if (!selectionStack.blockedLOS((int) defenderRenderer.getGridX(), (int) defenderRenderer.getGridY(), (int) possibleTarget.getGridX(), (int) possibleTarget.getGridY(),
                                                                        defenderRenderer.getId(), true, false)) {
                                                                    // reset all of the enemy attack variables to defaults
                                                                    possibleTarget.defenderAffliction = false;
                                                                    // These fields are zeroed so that values left from
                                                                    // an earlier attack are not carried into the
                                                                    // resolveAttack call on the new target below, which
                                                                    // reads defenderDamage and defenderRawDamage.
                                                                    possibleTarget.defenderDamage = 0;
                                                                    possibleTarget.defenderRawDamage = 0;
                                                                    possibleTarget.defenderSecondaryShock = false;

                                                                    possibleTargets.add(possibleTarget);
                                                                    Log.i("CombatActivity", "   ... added as possible target");
                                                                } else {
                                                                    Log.i("CombatActivity", "   ... LOS is blocked");
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            if (possibleTargets.size() > 0) {
                                                Log.i("CombatActivity", possibleTargets.size() + " possible targets");
                                                CharacterRenderer newTarget = possibleTargets.get(MathUtils.random(possibleTargets.size() - 1));
                                                Log.i("CombatActivity", newTarget.stats.getCharacterName() + " is the new target ");
                                                if ((!ability.noReport)) {
                                                    hitMissStr = "It [ricochet_icon][Color:0000FFFF]ricochets[Color:000000FF] off of " + Library.toTitleCase(defenderRenderer.stats.getCharacterName()) + " ";
                                                    addToHistoryLog(hitMissStr + "toward " + Library.toTitleCase(newTarget.stats.getCharacterName()) + "[].");
                                                }
                                                // The counter is incremented before startAttack, so
                                                // the delay already includes this bounce. For
                                                // example, with projectileDelay 0.2 the first
                                                // ricochet waits 0.7.
                                                ability.numTimesRicochet++;

                                                // attack the new target
                                                ArrayList<CharacterRenderer> newPossibleTargets = new ArrayList<CharacterRenderer>();
                                                newPossibleTargets.add(newTarget);

                                                startAttack(attackerRenderer,
                                                        ability,
                                                        newPossibleTargets,
                                                        false,
                                                        false,
                                                        true,
                                                        new Vector2((int) defenderRenderer.getGridX(), (int) defenderRenderer.getGridY()),
                                                        ability.projectileDelay + (ability.numTimesRicochet * 0.5f),
                                                        "ricochet", false, true);

                                                // resolve affliction on new target
                                                if (ability.offense) {
                                                    newTarget.resolveAttack(attackerRenderer,
                                                            newTarget.meleeResult,
                                                            weaponAttacker,
                                                            weaponSecondary,
                                                            ability,
                                                            0,
                                                            0,
                                                            newTarget.defenderDamage,
                                                            newTarget.defenderRawDamage,
                                                            historyLog,
                                                            activeEffects,
                                                            selectionStack,
                                                            objects,
                                                            true,
                                                            source,
                                                            characters.getAllOnCombatScreen(),
                                                            false);
                                                }
                                                else {
                                                    newTarget.resolveSupport(attackerRenderer,
                                                            ability,
                                                            historyLog,
                                                            activeEffects,
                                                            selectionStack,
                                                            objects,
                                                            true,
                                                            characters.getAllOnCombatScreen(),
                                                            false);
                                                }
                                            } else {
                                                Log.i("CombatActivity", "No potential ricochet targets");
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Damage is measured as the drop in health, so healing during resolution
                        // makes it negative. Only positive values are subtracted from the counters
                        // below.
                        float actualFinalRawDamage = oldEnemyHealth - defenderRenderer.stats.health;

                        Log.i("CombatActivity", "checking for moving active FX above " + defenderRenderer.stats.getCharacterName());
                        ActiveEffectsList.AbilityCaster abilityCaster = activeEffects.checkGridForMovingEffect((int) defenderRenderer.getGridX(), (int) defenderRenderer.getGridY());
                        if (abilityCaster != null) {
                            if (abilityCaster.effect.movesWithCharacter != null) {
                                // An effect that moves with the defender itself is ignored. Only a
                                // character held by the defender counts.
                                if (!abilityCaster.effect.movesWithCharacter.getId().equals(defenderRenderer.getId())) {
                                    if (abilityCaster.ability != null) {
                                        // damageToUnattach is checked before damageToSpitUp, so
                                        // only one counter is reduced per hit.
                                        if (abilityCaster.ability.damageToUnattach > 0) {
                                            Log.i("CombatActivity", defenderRenderer.stats.getCharacterName() + " took a total of " + actualFinalRawDamage + " toward " + defenderRenderer.stats.damageToUnattach + " damage to unattach");
                                            if (actualFinalRawDamage > 0) {
                                                defenderRenderer.stats.damageToUnattach = defenderRenderer.stats.damageToUnattach - actualFinalRawDamage;
                                            }
                                            // The held character is released when the counter
                                            // reaches 0 or the holder dies. Setting it to -1 stops
                                            // further counting. For example, a counter of 20 goes
                                            // to 8 after 12 damage, and a further 9 damage
                                            // triggers the release.
                                            if (defenderRenderer.stats.damageToUnattach <= 0 || defenderRenderer.stats.isDead()) {
                                                // disable the unattach damage counter
                                                defenderRenderer.stats.damageToUnattach = -1;

                                                // reset the defender's AI
                                                defenderRenderer.setAIMode(CharacterRenderer.aiModes.KEEP_AWAY_TO_REGEN);
                                                defenderRenderer.setDefaultAnimationName();

                                                // clear the statuses of the held character
                                                abilityCaster.effect.movesWithCharacter.stats.setImmobilizedStatus(false);
                                                abilityCaster.effect.movesWithCharacter.stats.removeParalyzedStatus();
                                                abilityCaster.effect.movesWithCharacter.setDefaultAnimationName();

                                                // reset the sprite animations
                                                defenderRenderer.animations.setCurrentAnimation(defenderRenderer.animations.getDefaultAnimationName(), "", 0.0f);
                                                abilityCaster.effect.movesWithCharacter.animations.setCurrentAnimation(abilityCaster.effect.movesWithCharacter.getDefaultAnimationName(), "", 0.0f);

                                                addToHistoryLog(defenderRenderer.stats.getCharacterName() + " releases " + abilityCaster.effect.movesWithCharacter.stats.getCharacterName() + ".");

                                                // remove all active effects in this spot
                                                activeEffects.removeAllActiveEffectsInSpot((int) defenderRenderer.getGridX(), (int) defenderRenderer.getGridY());
                                            }
                                        } else if (abilityCaster.ability.damageToSpitUp > 0) {
                                            Log.i("CombatActivity", defenderRenderer.stats.getCharacterName() + " took a total of " + actualFinalRawDamage + " toward " + defenderRenderer.stats.damageToSpitUp + " damage to spit up");
                                            if (actualFinalRawDamage > 0) {
                                                defenderRenderer.stats.damageToSpitUp = defenderRenderer.stats.damageToSpitUp - actualFinalRawDamage;
                                            }
                                            if (defenderRenderer.stats.damageToSpitUp <= 0 || defenderRenderer.stats.isDead()) {
                                                // disable the spit up damage counter
                                                defenderRenderer.stats.damageToSpitUp = -1;

                                                // reset the defender's AI
                                                defenderRenderer.setAIMode(CharacterRenderer.aiModes.KEEP_AWAY_TO_REGEN);
                                                defenderRenderer.setDefaultAnimationName();

                                                // clear the statuses of the held character
                                                abilityCaster.effect.movesWithCharacter.stats.setImmobilizedStatus(false);
                                                abilityCaster.effect.movesWithCharacter.stats.removeParalyzedStatus();
                                                abilityCaster.effect.movesWithCharacter.stats.removeInvulnerableStatus();
                                                abilityCaster.effect.movesWithCharacter.setMode(CharacterRenderer.tapSelectionModes.FALLING_DOWN, 0.0f);

                                                addToHistoryLog(defenderRenderer.stats.getCharacterName() + " spits up " + abilityCaster.effect.movesWithCharacter.stats.getCharacterName() + ".");

                                                // remove all active effects in this spot
                                                activeEffects.removeAllActiveEffectsInSpot((int) defenderRenderer.getGridX(), (int) defenderRenderer.getGridY());

                                                library.playSound("vomit.ogg");
                                                activeEffects.addEffect(library, "[S]REGURGITATION", defenderRenderer, true, 1, (int) defenderRenderer.getGridX(), (int) defenderRenderer.getGridY(), (int) defenderRenderer.getGridX(), (int) defenderRenderer.getGridY(), 1.0f, 1.0f, true, 4, false, false, false, null, defenderRenderer, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "", "", -1);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.i("CombatActivity", "   none found");
                        }

                        // An attaching ability that did not miss leaves a living defender attached
                        // to the attacker, which switches into ATTACHED_TO_TARGET mode.
                        if ((defenderRenderer.meleeResult != CharacterRenderer.meleeResults.MISS) && (!defenderRenderer.stats.isDead())) {
                            if (ability != null) {
                                if (ability.damageToUnattach > 0) {
                                    attackerRenderer.setAIMode(CharacterRenderer.aiModes.ATTACHED_TO_TARGET);
                                    attackerRenderer.animations.setCurrentAnimation("Attach", "", 0.0f);
                                }
                            }
                        }
                        // The first resolved attack ends sneak mode and stops the music. Clearing
                        // the flag keeps this from repeating.
                        if (sneakMode) {
                            sneakMode = false;
                            library.stopMusic();
                        }

                        // A defender hidden from the movement order is restored and the order is
                        // rebuilt.
                        if (defenderRenderer.hideMovementOrder) {
                            // the defender was hidden from the movement order
                            defenderRenderer.hideMovementOrder = false;
                            prepareMovementOrder(true);
                        }
                    }
                }
            }
        }

        // special ability effects on the attacker
        if (ability != null) {
            // Suicide kills the attacker after all defenders are resolved, even if every attack
            // missed.
            if (ability.special.equals("suicide")) {
                handleDeath(attackerRenderer, true);
            }
            // "evaluateai" and "teleport_party" are matched case-insensitively. The replace calls
            // below are case-sensitive.
            if (ability.special.toLowerCase().contains("evaluateai")) {
                attackerRenderer.evaluateAIStatus(dayMinutes, true, characters.getCharactersInCombat(), selectionStack);
            }

            if (ability.special.toLowerCase().startsWith("teleport_party")) {
                String tempStr;

                Log.i("CombatActivity", "############### TELEPORT PARTY ################");

                // the rest of the special string names the world to generate
                tempStr = ability.special.replace("teleport_party_", "");
                tempStr = tempStr.replace("no_crystals_", "");

                String overrideLogStartTemp;
                // For example, a day value of 0 is shown as "Day 1".
                overrideLogStartTemp = "Day " + (day + 1) + ";You ";

                // This needs at least one expedition player, because the single-player branch
                // reads index 0.
                if (characters.getExpeditionPlayers().size() > 1) {
                    overrideLogStartTemp += "and your party ";
                }
                overrideLogStartTemp += "have been teleported to ";

                String descr = library.getLoadedWorld().descriptivePhrase;
                if (descr.equals("")) {
                    descr = "a mysterious world";
                }
                overrideLogStartTemp += descr + "...;";
                if (characters.getExpeditionPlayers().size() > 1) {
                    overrideLogStartTemp += "'What just happened? Where are we?' " + ((CharacterRenderer) characters.getExpeditionPlayers().get(MathUtils.random(characters.getExpeditionPlayers().size() - 1))).stats.getCharacterName() + " asks.";
                } else {
                    overrideLogStartTemp += "'What just happened? Where am I? " + ((CharacterRenderer) characters.getExpeditionPlayers().get(0)).stats.getCharacterName() + " wonders.";
                }

                library.overrideLogStart = overrideLogStartTemp;

                generateNewWorldFlag = true;

                if (ability.special.toLowerCase().contains("no_crystals")) {
                    library.crystalNotAllowed = true;
                }

                newWorldToGenerate = tempStr;

                // a quest triggered by teleporting the party succeeds
                if (library.getActiveQuest().getQuest().successTrigger.equals("teleport_party")) {
                    library.activeQuestResult = QuestItem.questResults.SUCCESS;
                    pollQuestSuccess = true;
                }

                // remove the teleported expedition players from orderedCharacterList
                for (int p = 0; p < characters.getExpeditionPlayers().size(); p++) {
                    for (int l = 0; l < orderedCharacterList.size(); l++) {
                        if (orderedCharacterList.get(l).getId().equals(((CharacterRenderer) characters.getExpeditionPlayers().get(p)).getId())) {
                            orderedCharacterList.remove(l);
                            l--;
                        }
                    }
                }

                pauseCountdown = 3.0f;
            }
        }

    }

}
