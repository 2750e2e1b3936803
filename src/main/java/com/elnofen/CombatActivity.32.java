package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Combat and exploration screen. It holds the enabled and selected state of every action button.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    private Boolean btnAbilityEnabled;
    private Boolean btnAbilitySelected;
    private Boolean btnAttackEnabled;
    private Boolean btnAttackSelected;
    private Boolean btnCampEnabled;
    private Boolean btnCampSelected;
    private Boolean btnDefendEnabled;
    private Boolean btnDefendSelected;
    private Boolean btnDelaySelected;
    private Boolean btnFormEnabled;
    private Boolean btnFormSelected;
    private Boolean btnItemsEnabled;
    private Boolean btnItemsSelected;
    private Boolean btnMapZoomMinusEnabled;
    private Boolean btnMapZoomPlusEnabled;
    private Boolean btnMenuEnabled;
    private Boolean btnMenuSelected;
    private Boolean btnMoveEnabled;
    private Boolean btnMoveSelected;
    private Boolean btnNormalZoomEnabled;
    private Boolean btnPlacemarkerEnabled;
    private Boolean btnPowerAttackEnabled;
    private Boolean btnQuestEnabled;
    private Boolean btnReturnEnabled;
    private CharacterRenderer currentCharacter;
    private int currentCharacterIndex;
    private ArrayList<CharacterRenderer> orderedCharacterList;
    private Boolean hasCrystal;
    private Boolean nearLockedDoor;
    private Boolean nearStuckDoor;
    Boolean createdUITooltips;
    Boolean createdButtonTooltips;
    Boolean createdDefendTooltips;
    private Boolean btnDelayEnabled;
    Boolean combatMode;
    private TutorialObject.actionsRequired tutorialWaitingForAction;
    private CharacterList characters;
    Library library;

    /**
     * Clears every selection, then recomputes which buttons are enabled from combatMode, the
     * current character and the tutorial step. combatMode, hasCrystal, nearStuckDoor and
     * nearLockedDoor are unboxed, so they must be non-null when reached. In combat,
     * currentCharacter must also be set.
     */
    public void resetButtons(Boolean enabled) {
        // set-up buttons
        btnMoveSelected = false;
        btnAttackSelected = false;
        btnAbilitySelected = false;
        btnDefendSelected = false;
        btnItemsSelected = false;
        btnDelaySelected = false;
        btnMenuSelected = false;
        btnFormSelected = false;
        btnCampSelected = false;
        btnMapZoomPlusEnabled = enabled;
        btnMapZoomMinusEnabled = enabled;
        btnNormalZoomEnabled = enabled;
        // Place markers are offered only in combat.
        btnPlacemarkerEnabled = enabled && combatMode;
        btnReturnEnabled = enabled && !library.doingTutorial && hasCrystal;
        btnQuestEnabled = library.getActiveQuest() != null;
        if (combatMode) {

            // Stays true when the character has no weapon or is not controllable, so attack is
            // neither blocked nor deselected for lack of a weapon.
            Boolean weaponedReady = true;

            if (currentCharacter.controllable()) {
                // The secondary weapon is checked only when there is no primary weapon.
                com.elnofen.Weapon weapon = currentCharacter.getWeapon("primary_weapon");
                if (weapon == null) {
                    weapon = currentCharacter.getWeapon("secondary_weapon");
                }
                if (weapon != null) {
                    weaponedReady = weapon.readyToUse();
                }

                // The override also sets defaultMode, so later calls keep Move selected through
                // the next branch.
                if (currentCharacter.defaultButtonsToMove) { // override
                    btnMoveSelected = true;
                    currentCharacter.defaultMode = CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT;
                } else if (currentCharacter.defaultMode == CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT) {
                    btnMoveSelected = true;
                } else {
                    btnAttackSelected = weaponedReady;
                }
            }

            Boolean cantAttack = (currentCharacter.animations.usingSwimAnimations && !currentCharacter.stats.canAttackDeepWater);

            // && binds tighter than ||, so the attack button also stays enabled when the weapon is
            // not ready but the character can reload. It doubles as the reload control.
            btnAttackEnabled = enabled && !cantAttack && (currentCharacter.stats.canMeleeAttack() || currentCharacter.stats.canRangedAttack() || !weaponedReady && currentCharacter.canReload());
            Log.i("CombatActivity", "weapon ready=" + weaponedReady + " canReload()=" + currentCharacter.canReload() + " stats.moved=" + currentCharacter.stats.moved);
            btnMoveEnabled = enabled;
            btnAbilityEnabled = enabled && currentCharacter.stats.canUseAbility();
            if (currentCharacter.inDeepWater == null) {
                currentCharacter.inDeepWater = false;
            }
            if (currentCharacter.stats.deepWater == null) {
                currentCharacter.stats.deepWater = false;
            }
            if (currentCharacter.inDeepWater && (!currentCharacter.stats.deepWater)) {
                btnAttackEnabled = false;
                btnAbilityEnabled = false;
            }
            btnPowerAttackEnabled = btnAbilityEnabled && currentCharacter.isOffenseAbilityAvailable();
            btnDefendEnabled = enabled;
            // Next to a stuck or locked door, Items turns off once the character has attacked this
            // turn.
            if (nearStuckDoor || nearLockedDoor) {
                btnItemsEnabled = enabled && !currentCharacter.stats.hasAttacked();
            } else {
                btnItemsEnabled = enabled;
            }
            btnMenuEnabled = enabled;
            btnFormEnabled = false;
            btnCampEnabled = false;
            // delaying is only possible when the next character in turn order is an ally
            Boolean playersToRight = (currentCharacterIndex < orderedCharacterList.size()-1 && orderedCharacterList.get(currentCharacterIndex+1) != null && orderedCharacterList.get(currentCharacterIndex+1).isMyAlly(currentCharacter));
            btnDelayEnabled = enabled && currentCharacter.canDelay() && playersToRight;
        }
        else {
            btnMoveEnabled = false;
            btnAttackEnabled = false;
            btnAbilityEnabled = enabled;
            if (currentCharacter != null) {
                if (currentCharacter.inDeepWater && (!currentCharacter.stats.deepWater)) {
                    btnAbilityEnabled = false;
                }
            }
            btnPowerAttackEnabled = false;
            btnDefendEnabled = false;
            btnItemsEnabled = enabled;
            btnMenuEnabled = enabled;
            btnFormEnabled = enabled;
            // Changing formation needs at least two expedition players.
            if (characters.getExpeditionPlayers().size() < 2) {
                btnFormEnabled = false;
            }
            btnCampEnabled = enabled;
            btnDelayEnabled = false;
        }

        // The tutorial overrides run after both combat and non-combat setup, so they always win
        // over the values computed above.
        if (library.doingTutorial) {
            btnCampEnabled = false;
            btnMenuEnabled = false;
            if (Library.DEMO_MODE) {
                btnFormEnabled = false;
                btnAttackEnabled = false;
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.attackedMonster || tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat || tutorialWaitingForAction == TutorialObject.actionsRequired.playerStartsAgain
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead || tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies || tutorialWaitingForAction == TutorialObject.actionsRequired.rangedTarget) {
                    // In the demo tutorial, attack needs both melee and ranged ability, and only
                    // during the listed steps.
                    btnAttackEnabled = enabled && currentCharacter.stats.canMeleeAttack() && currentCharacter.stats.canRangedAttack() && combatMode;
                }
                if (!btnAttackEnabled) {
                    btnAttackSelected = false;
                }  // if some other enabled set it to true due to out of combat code, then override since disabled
                btnMoveEnabled = false;
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.btnMove || tutorialWaitingForAction == TutorialObject.actionsRequired.attackedMonster
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.nextToMonster
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.playerStartsAgain
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.playerThreeStartsAgain
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.targetPrismaticLights
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.clickPrismaticLights
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.clickFlamingArrow
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.clickSweepAttack
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.clickAbilities
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.rangedTarget
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.startCombat) {
                    btnMoveEnabled = enabled && combatMode;
                }
                if (!btnMoveEnabled) {
                    btnMoveEnabled = false;
                }
                btnAbilityEnabled = false;
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.usedAbility || tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.clickAbilities
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.clickFlamingArrow
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.clickSweepAttack
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.playerStartsAgain
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.targetPrismaticLights
                        || tutorialWaitingForAction == TutorialObject.actionsRequired.clickPrismaticLights) {
                    btnAbilityEnabled = enabled && (currentCharacter.stats.canUseAbility() || !combatMode);
                }
                // This is recomputed after the tutorial ability override, so power attack never
                // outlives a disabled ability button.
                btnPowerAttackEnabled = btnAbilityEnabled && currentCharacter.isOffenseAbilityAvailable() && combatMode;

                if (!btnAbilityEnabled) {
                    btnAbilityEnabled = false;
                }
            }
            btnDefendEnabled = false;
            // Unlike the block above, this applies to every tutorial. attackedMonster enables
            // Defend only outside demo mode.
            if ((tutorialWaitingForAction == TutorialObject.actionsRequired.attackedMonster && !Library.DEMO_MODE) || tutorialWaitingForAction == TutorialObject.actionsRequired.nextToMonster || tutorialWaitingForAction == TutorialObject.actionsRequired.playerTwoStarts || tutorialWaitingForAction == TutorialObject.actionsRequired.playerThreeStartsAgain || tutorialWaitingForAction == TutorialObject.actionsRequired.playerTwoStartsAgain || tutorialWaitingForAction == TutorialObject.actionsRequired.playerThreeStarts || tutorialWaitingForAction == TutorialObject.actionsRequired.playerStartsAgain
                    || tutorialWaitingForAction == TutorialObject.actionsRequired.usedAbility || tutorialWaitingForAction == TutorialObject.actionsRequired.waitingForMonsterToFinishTurn
                    || tutorialWaitingForAction == TutorialObject.actionsRequired.playerAttackedThenEndedTurn || tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
                    || tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
                    || tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies) {
                btnDefendEnabled = enabled && combatMode;
            }
            btnItemsEnabled = false;
            if (tutorialWaitingForAction == TutorialObject.actionsRequired.openCharacterInfoDialog
                    || tutorialWaitingForAction == TutorialObject.actionsRequired.endCombat
                    || tutorialWaitingForAction == TutorialObject.actionsRequired.allMonstersDead
                    || tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies) {
                btnItemsEnabled = enabled;
            }

            // These final overrides run last, so these steps keep ability or attack off whatever
            // was set earlier.
            if (tutorialWaitingForAction == TutorialObject.actionsRequired.attackedMonster || tutorialWaitingForAction == TutorialObject.actionsRequired.playerMoved || tutorialWaitingForAction == TutorialObject.actionsRequired.freelyMoved || tutorialWaitingForAction == TutorialObject.actionsRequired.startCombat || tutorialWaitingForAction == TutorialObject.actionsRequired.nextToMonster) {
                btnAbilityEnabled = false;
            }

            if (tutorialWaitingForAction == TutorialObject.actionsRequired.usedAbility || tutorialWaitingForAction == TutorialObject.actionsRequired.playerMoved || tutorialWaitingForAction == TutorialObject.actionsRequired.nextToMonster) {
                btnAttackEnabled = false;
            }

        }
        // Reset so the tooltips are built again for the new button states.
        createdUITooltips = false;
        createdButtonTooltips = false;
        createdDefendTooltips = false;
    }

}
