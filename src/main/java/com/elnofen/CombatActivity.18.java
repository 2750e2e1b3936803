package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Combat and exploration screen. It runs the turn order, characters leaving through the gate,
 * noise and waking, and fire spreading. It is serialized with Kryo.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    private int mapWidth;
    private int mapHeight;

    private CharacterList characters;
    private CharacterRenderer currentCharacter;

    Boolean combatMode;
    private float pauseCountdown;
    Boolean endOfTurnPause;
    private int dayMinutes;

    private String waitMessage;
    private String waitTitle;

    /**
     * Index into orderedCharacterList of the character whose turn it is.
     */
    private int currentCharacterIndex;
    private ArrayList<CharacterRenderer> combatCharacters;
    private ArrayList<CharacterRenderer> orderedCharacterList;

    private GridSelectionStack selectionStack;

    private ObjectList objects;

    private TutorialObject.actionsRequired tutorialActionTaken;
    private TutorialObject.actionsRequired tutorialWaitingForAction;

    private RadarDrawer radar;
    public HistoryLogObject historyLog;

    private ActiveEffectsList activeEffects;
    /**
     * Set when a character is removed so that moveToNextCharacter can correct the index. -1 means
     * the removed position is unknown.
     */
    private Boolean lastCharacterRemoved = preRendered;
    private int indexOfCharacterRemoved = -1;

    public ObjectItem currentObjectItem;

    Library library;

    private Boolean somethingStillGoing = preRendered;


    private AbilitiesPanel abPanel;

    /**
     * -1 means no grid target is set.
     */
    private int gridTargetX = -1;
    private int gridTargetY = -1;
    private int lastObjectCheckX;
    private int lastObjectCheckY;
    private Boolean recalcLighting;
    private Boolean revealByRoom;

    private float questIncreaseRandomEncounterChance;

    private Boolean drawingHighlightLayer;

    private Boolean nearLockedDoor;
    private Boolean nearStuckDoor;
    private Boolean nearBurnableObject;

    private CharacterRenderer lastMOCharacterTapped;

    private CharacterRenderer tempCharacter;
    /**
     * Cells found to ignite in handleFires. The array is always empty when handleFires returns.
     */
    private ArrayList<Vector2> burnSpotArray;


    public void makeCharacterLeave(CharacterRenderer theCharacter) {

        // Leavers going through a gate...
        if (theCharacter.isFriendly() && theCharacter.isOnExpedition()) {
            Log.i("CombatActivity", "makeCharacterLeave(): " + theCharacter.stats.getCharacterName() + " going through Gate", true);
            theCharacter.setGridX(-1);
            theCharacter.setGridY(-1);
            theCharacter.resetMovement();

            // Add to Monster ID library
            if (!library.monsterLibraryIdReturnToTown.equals("")) {
                library.monsterLibraryIdReturnToTown += ";";
            }
            library.monsterLibraryIdReturnToTown += theCharacter.monsterLibraryId;

            if (Library.ALLOW_WORLD_RECREATE) addToHistoryLog("Friendly exited ... " + characters.countCoreExpeditionPlayers() + " core players left");

            // Remove target from other characters looking at this one
            for (int a = 0; a < orderedCharacterList.size(); a++) {
                CharacterRenderer loopCharacter = (CharacterRenderer) orderedCharacterList.get(a);
                if (loopCharacter != null && loopCharacter.mTargetUUID != null && loopCharacter.mTargetUUID.equals(currentCharacter.getId())) {
                    loopCharacter.setTarget(null);
                }
            }

            // Active effects
            activeEffects.removeActiveEffectsForCharacter(theCharacter.getId().toString());

            theCharacter.setOnExpedition(false);

            characters.updateExpeditionPlayers();

            // Expedition flags and the expedition list are updated before the character is dropped
            // from the roster and the turn order.
            characters.removeCharacter(theCharacter, true);

            orderedCharacterList.remove(theCharacter);

            if (Library.ALLOW_WORLD_RECREATE) addToHistoryLog("Friendly exited ... " + characters.countCoreExpeditionPlayers() + " core players left");

            // This removes the character's square from the MO board
            drawMovementOrder();

            if (characters.getExpeditionPlayers().size() > 0) {
                setCurrentCharacter((CharacterRenderer) characters.getExpeditionPlayers().get(0));
            }

            // If we're still out in the field, reset some stuff
            if (!combatMode) {

                // Recreate movement order
                orderedCharacterList = characters.getCharactersSorted(false, selectionStack, activeEffects, revealByRoom);

                prepareMovementOrder(true);

                combatCharacters = characters.getAllOnCombatScreen();

            }

        } else if (theCharacter.isPlayerControlled()) {
            if (!theCharacter.isAutomated()) {
                Log.i("CombatActivity", "makeCharacterLeave(): " + theCharacter.stats.getCharacterName() + " going through Gate", true);

                theCharacter.setOnExpedition(false);
                characters.updateExpeditionPlayers();

                theCharacter.stats.setCurrentActivity(CharacterStats.activities.GATE);

                theCharacter.setGridX(-1);
                theCharacter.setGridY(-1);
                theCharacter.resetMovement();

                // Remove target from other characters looking at this one
                for (int a = 0; a < orderedCharacterList.size(); a++) {
                    CharacterRenderer loopCharacter = (CharacterRenderer) orderedCharacterList.get(a);
                    if (loopCharacter != null && loopCharacter.mTargetUUID != null && loopCharacter.mTargetUUID.equals(currentCharacter.getId())) {
                        loopCharacter.setTarget(null);
                    }
                }

                // In combat, the leaver's turn is ended at once and a 1-second pause runs before
                // the next character.
                if (combatMode) {
                    // If player-controlled, skip to next character
                    theCharacter.endTurn(0, historyLog, selectionStack);
                    pauseCountdown = 1f;
                }

                theCharacter.stats.resetHealthStamina();

                // Make sure auto-revive isn't active
                theCharacter.stats.usedAutoRevive = false;

                // Remove active effects tied to this character
                activeEffects.removeActiveEffectsForCharacter(theCharacter.getId().toString());

                if (Library.ALLOW_WORLD_RECREATE) addToHistoryLog("Player controlled character exited ... " + characters.countCoreExpeditionPlayers() + " core players left");

                // With no core players left, exitToTown() does the cleanup. The early return skips
                // the list updates below.
                if (characters.countCoreExpeditionPlayers() == 0) {
                    exitToTown();
                    return;
                }

                orderedCharacterList.remove(theCharacter);

                drawMovementOrder();

                // Still out in the field
                if (characters.getExpeditionPlayers().size() > 0) {
                    setCurrentCharacter((CharacterRenderer) characters.getExpeditionPlayers().get(0));
                }

                if (!combatMode) {
                    // Recreate movement order
                    orderedCharacterList = characters.getCharactersSorted(false, selectionStack, activeEffects, revealByRoom);

                    prepareMovementOrder(true);

                    combatCharacters = characters.getAllOnCombatScreen();
                }
            } else {
                // Automated player-controlled characters stay on the expedition. They are only
                // taken out of this screen's turn lists.
                combatCharacters.remove(theCharacter);
                orderedCharacterList.remove(theCharacter);
            }

            // The renderer list and lighting are refreshed only for player-controlled leavers, not
            // for friendly expedition characters.
            library.getRenderer().updateCharacterList();
            recalcLighting = true;
        }
    }

    public void awaken(ArrayList<CharacterRenderer> characterList) {

        for (int a = 0; a < characterList.size(); a++) {
            CharacterRenderer loopCharacter = characterList.get(a);
            // Forced wake for every listed character, with range bonus 1, distance 0 and no noise
            // position (-1, -1).
            loopCharacter.possiblyAwaken(true, dayMinutes, orderedCharacterList, 1f, 0, historyLog, selectionStack, objects, -1, -1);
        }
    }

    public void madeNoise(ArrayList<CharacterRenderer> characterList, int xp, int yp, float noiseRangeBonus) {

        Log.i("CombatActivity", "made noise(" + noiseRangeBonus + " at " + xp + ", " + yp + ")");

        for (int a = 0; a < characterList.size(); a++) {
            CharacterRenderer loopCharacter = characterList.get(a);
            // A position of -1 means the noise has no location, and then no one wakes.
            if (xp != -1 && yp != -1) {
                // Only asleep or listening non-player characters react to noise.
                if (!loopCharacter.isPlayerControlled()) {

                    if (loopCharacter.getAIMode() == CharacterRenderer.aiModes.ASLEEP || loopCharacter.getAIMode() == CharacterRenderer.aiModes.LISTENING) {
                        // Distance is Manhattan distance in grid squares. For example, a character
                        // at (3,5) and noise at (6,1) gives 3 + 4 = 7.
                        int distWithSquares = Math.abs((int)(loopCharacter.getGridX()) - xp) + Math.abs((int)(loopCharacter.getGridY()) - yp);
                        loopCharacter.possiblyAwaken(false, dayMinutes, orderedCharacterList, noiseRangeBonus, distWithSquares, historyLog, selectionStack, objects, xp, yp);
                    }
                }
            }
        }
    }

    public void endGame() {

        CharacterRenderer mainPlayer = characters.getMainPlayer();

        // Remove all loot items from inventory
        for (InventoryItem loopItem : mainPlayer.getInventory()) {
            // Only items flagged as loot are removed. Other inventory items are kept.
            if (loopItem.getLoot()) mainPlayer.removeFromInventoryPermanent(loopItem, true);
        }

        // Set screen to gameover
        setGameState(ScreenManager.GameState.GAME_OVER);
    }

    public void forceAllToExit() {

        library.playSound("gate");

        // updateExpeditionPlayers() is called only after this loop finishes.
        for (int a = 0; a < characters.getExpeditionPlayers().size(); a++) {
            CharacterRenderer loopCharacter = (CharacterRenderer) characters.getExpeditionPlayers().get(a);

            // Non-summoned player characters are sent through the gate with health, AI mode and
            // temporary statuses reset. Everyone else is only dropped from the turn lists. Summons
            // are removed from the roster afterwards.
            if (loopCharacter.isPlayerControlled() && !loopCharacter.stats.isSummons()) {
                loopCharacter.setOnExpedition(false);
                loopCharacter.stats.setCurrentActivity(CharacterStats.activities.GATE);
                loopCharacter.setGridX(-1);
                loopCharacter.setGridY(-1);
                loopCharacter.stats.resetHealthStamina();

                loopCharacter.setAIMode(CharacterRenderer.aiModes.ATTACK_NEAREST);
                loopCharacter.resetAIMode();

                loopCharacter.resetMovement();

                loopCharacter.stats.resetAllTemporaryStatuses(false, true);
                loopCharacter.stats.usedAutoRevive = false;
            } else {
                combatCharacters.remove(loopCharacter);
                orderedCharacterList.remove(loopCharacter);
            }
        }

        characters.removeSummoned(true);

        library.getRenderer().updateCharacterList();

        characters.updateExpeditionPlayers();

        exitToTown();

    }

    public void exitToTown() {

        Log.i("CombatActivity", "exitToTown()", true);
        if (currentCharacter != null) currentCharacter.setOnExpedition(false);
        characters.updateExpeditionPlayers();

        // Increment tracker
        if (!library.ranTutorial) library.numTimesThroughGate++;

        if (currentCharacter != null) {
            currentCharacter.stats.setCurrentActivity(CharacterStats.activities.GATE);
            currentCharacter.stats.resetAllTemporaryStatuses(false, true);
        }

        // Remove all active effects
        activeEffects.removeAllActiveEffects();

        // With no core players left (or a failed map load) everyone returns to town
        if (characters.countCoreExpeditionPlayers() == 0 || library.errorLoadingMap) {
            Log.i("CombatActivity", "all characters exited", true);
            // Clear out what is left on the combat screen
            for (int a = 0; a < characters.getAllOnCombatScreen().size(); a++) {
                CharacterRenderer loopCharacter = (CharacterRenderer) characters.getAllOnCombatScreen().get(a);

                // Friendly expedition characters leave through makeCharacterLeave. Non-summoned
                // player characters stay on the roster. Everyone else is removed.
                if (loopCharacter.isFriendly() && loopCharacter.isOnExpedition()) {
                    makeCharacterLeave(loopCharacter);
                } else if (loopCharacter.isPlayerControlled() && !loopCharacter.stats.isSummons()) {
                    // Do nothing
                } else {
                    characters.removeCharacter(loopCharacter, true);
                }
            }

            // Generate a back-to-town tip
            waitMessage = library.getRandomSayingFromLibrary(Saying.types.TIP, CharacterStats.activities.TOWN, characters.getMainPlayer().stats);
            library.waitMessage = waitMessage;
            library.waitTitle = waitTitle;

            library.returnToTown = true;
        } else {
            Log.i("CombatActivity", "some characters remain", true);
            // This branch uses currentCharacter without a null check. It requires a current
            // character and at least one entry in getPlayers().
            currentCharacter.endTurn(0, historyLog, selectionStack);

            // Set current character to the 0th player
            currentCharacter = (CharacterRenderer) characters.getPlayers().get(0);

            if (library.getRenderer() != null) {
                library.getRenderer().setSelectedCharacter(currentCharacter);
            }
            setCurrentNameDisplay();

            // Reset index so we start at top of the list when combat starts
            currentCharacterIndex = 0;
        }

        if (library.getRenderer() != null) {
            library.getRenderer().updateCharacterList();
        }
    }

    public Boolean checkForCrystals() {

        Log.i("CombatActivity", "checkForCrystals()");
        for (int a = 0; a < characters.getExpeditionPlayers().size(); a++) {
            tempCharacter = (CharacterRenderer) characters.getExpeditionPlayers().get(a);
            // Returns true as soon as any expedition player carries at least one crystal. Returns
            // false when there are no expedition players.
            if (tempCharacter.getInventory(Item.itemTypes.CRYSTAL).size() > 0) return true;
        }
        return false;
    }

    public void checkForQuestSpecialItems() {

        // Do we have a quest and is it looking for a special item?
        if (library.getActiveQuest() != null) {

            if (library.getActiveQuest().getQuest().UID.equals("Q0023")) {
                int qty = 0;
                for (int a = 0; a < characters.getExpeditionPlayers().size(); a++) {
                    tempCharacter = (CharacterRenderer) characters.getExpeditionPlayers().get(a);
                    qty += tempCharacter.countInventoryInstances("I0165", false, true);
                }

                // Adds 0.33 points per carried item, capped at 10. For example, 12 items give
                // 3.96, and 31 items reach the cap (10.23 becomes 10). The value is left unchanged
                // when a different quest, or no quest, is active.
                questIncreaseRandomEncounterChance = qty * 0.33f;
                if (questIncreaseRandomEncounterChance > 10) {
                    questIncreaseRandomEncounterChance = 10f;
                }
                Log.i("CombatActivity", "checkForQuestSpecialItems(): carrying " + qty + " herbs increasing random encounter chance by " + questIncreaseRandomEncounterChance + "%");
            }
        }

    }

    public void moveToNextCharacter() {

        endOfTurnPause = false;

        // These two flags are reset even outside combat, before the early return.
        somethingStillGoing = true;

        if (!combatMode) return;

        Log.i("CombatActivity", "moveToNextCharacter");

        drawingHighlightLayer = false;

        selectionStack.clear();

        resetButtons(false);

        lastMOCharacterTapped = null;
        currentObjectItem = null;
        recalcLighting = true;

        nearBurnableObject = false;
        nearLockedDoor = false;
        nearStuckDoor = false;
        // -1 marks that no object check has been made yet for the new turn.
        lastObjectCheckX = -1;
        lastObjectCheckY = -1;

        if (abPanel != null) {
            abPanel.selectedAbilityIndex = 0;
        }

        // Reset meleeResults
        for (int a = 0; a < orderedCharacterList.size(); a++) {
            tempCharacter = (CharacterRenderer) orderedCharacterList.get(a);
            if (tempCharacter != null) {
                tempCharacter.meleeResult = CharacterRenderer.meleeResults.NOTHING;
                tempCharacter.defenderAffliction = false;

                tempCharacter.defenderDamage = 0f;
                tempCharacter.defenderRawDamage = 0f;
                tempCharacter.defenderReduceStamina = 0f;
                tempCharacter.defenderSecondaryShock = false;
            }
        }

        // When a character was removed this turn, the list has already shifted, so the index may
        // already point at the next character. Advance only if the removed entry was after the
        // current one or its position is unknown (-1). For example, current 2 and removed 1: the
        // old index 3 is now 2, so the index stays; removed 4: the index moves to 3.
        if (!lastCharacterRemoved) {
            currentCharacterIndex++;
        } else {
            // Only advance when the removed character came after the current one
            if (indexOfCharacterRemoved == -1 || indexOfCharacterRemoved > currentCharacterIndex) {
                currentCharacterIndex++;
            }
        }
        // Clear the flag so the shift correction above applies only to the first turn change after
        // a removal.
        lastCharacterRemoved = false;


        // Check for end of round
        if (currentCharacterIndex > orderedCharacterList.size() - 1) {
            endRound();
        }

        // currentCharacter is still the character whose turn just ended, because
        // setCurrentCharacter runs further down.
        if (tutorialWaitingForAction == TutorialObject.actionsRequired.waitingForMonsterToFinishTurn && !currentCharacter.isPlayerControlled()) {
            tutorialActionTaken = TutorialObject.actionsRequired.waitingForMonsterToFinishTurn;
        }

        // Check if index is a logical number
        if (currentCharacterIndex < 0 || currentCharacterIndex > orderedCharacterList.size() - 1) {
            currentCharacterIndex = 0;
        }

        advanceMovementOrderIndex();

        if (orderedCharacterList.size() > currentCharacterIndex) {
            setCurrentCharacter(orderedCharacterList.get(currentCharacterIndex));
        }

        // Player-controlled characters get a grid target at their own position. For other
        // characters, -1 marks that there is no target.
        if (currentCharacter.isPlayerControlled()) {
            gridTargetX = (int) currentCharacter.getPositionX();
            gridTargetY = (int) currentCharacter.getPositionY();
            library.getRenderer().setTarget(gridTargetX, gridTargetY);
        } else {
            gridTargetX = -1;
            gridTargetY = -1;

            library.getRenderer().resetTarget();
        }
        // This runs on every turn change in combat, so fire spreads at most one step per turn
        // change.
        handleFires();

        currentCharacter.animations.setTriggerTRRefresh();

        if (tutorialWaitingForAction == TutorialObject.actionsRequired.playerTwoStarts && currentCharacter.stats.getCharacterName().equals("Isabel")) {
            tutorialActionTaken = TutorialObject.actionsRequired.playerTwoStarts;
        }
        if (tutorialWaitingForAction == TutorialObject.actionsRequired.playerThreeStarts && currentCharacter.stats.getCharacterName().equals("Lester")) {
            tutorialActionTaken = TutorialObject.actionsRequired.playerThreeStarts;
        }
        if (tutorialWaitingForAction == TutorialObject.actionsRequired.playerTwoStartsAgain && currentCharacter.stats.getCharacterName().equals("Isabel")) {
            tutorialActionTaken = TutorialObject.actionsRequired.playerTwoStartsAgain;
        }
        if (tutorialWaitingForAction == TutorialObject.actionsRequired.playerThreeStartsAgain && currentCharacter.stats.getCharacterName().equals("Lester")) {
            tutorialActionTaken = TutorialObject.actionsRequired.playerThreeStartsAgain;
        }
        if (tutorialWaitingForAction == TutorialObject.actionsRequired.playerStartsAgain && currentCharacter.stats.getCharacterName().equals("Bjorn")) {
            tutorialActionTaken = TutorialObject.actionsRequired.playerStartsAgain;
        }

    }

    public void handleFires() {

        // Loop through FX flagged as Static that have openFlame, find neighbors

        if (activeEffects.getFlamableStaticFX().size() > 0) {
            Log.i("CombatActivity", "CHECKING FOR SPREADING FIRES");
            Log.i("CombatActivity", "*** There are " + activeEffects.getFlamableStaticFX().size() + " flamable static FX ***");
        }
        for (int a = 0; a < activeEffects.getFlamableStaticFX().size(); a++) {
            ActiveEffectsList.AbilityCaster ac = (ActiveEffectsList.AbilityCaster) activeEffects.getFlamableStaticFX().get(a);
            if (ac != null && ac.effect != null) {
                Boolean somethingNearbyIsBurning = false;
                int checkX = (int)ac.effect.gridX;
                int checkY = (int)ac.effect.gridY;

                Log.i("CombatActivity", ac.effect.name + " at " + checkX + ", " + checkY);

                // Is there something on an adjacent tile that is already burning?
                for (int b = 0; b <= 3; b++) {

                    int xCheckFinal = -1;
                    int yCheckFinal = -1;

                    switch (b) {
                        case 0:
                            xCheckFinal = checkX + 1;
                            yCheckFinal = checkY;
                            break;
                        case 1:
                            xCheckFinal = checkX - 1;
                            yCheckFinal = checkY;
                            break;
                        case 2:
                            xCheckFinal = checkX;
                            yCheckFinal = checkY + 1;
                            break;
                        case 3:
                            xCheckFinal = checkX;
                            yCheckFinal = checkY - 1;
                            break;
                        default:
                            break;
                    }

                    // Neighbours outside 0..mapWidth-1 and 0..mapHeight-1 are skipped. A fire on
                    // the map edge can only be lit from inside the map.
                    if (xCheckFinal >= 0 && xCheckFinal <= mapWidth-1 && yCheckFinal >= 0 && yCheckFinal <= mapHeight-1) {

                        ActiveEffectsList.AbilityCaster acCheck = activeEffects.checkGridForAnyEffect(xCheckFinal, yCheckFinal);
                        if (acCheck != null) {
                            Log.i("CombatActivity", "   an FX is at " + xCheckFinal + ", " + yCheckFinal + " " + acCheck.effect.name);

                            if (acCheck.ability != null) {
                                Log.i("CombatActivity", "      ability is " + acCheck.ability.name);

                                // Check if it is Static type or item/object
                                if (acCheck.ability.staticInPlace) {
                                    Log.i("CombatActivity", "      it is static FX");

                                    // If it is, check if it is an "open flame"
                                    if (acCheck.ability.isOpenFlame()) {
                                        Log.i("CombatActivity", "      open flame!");
                                        somethingNearbyIsBurning = true;
                                        Log.i("CombatActivity", "there is a static FX burning at " + xCheckFinal + ", " + yCheckFinal);
                                    } else {
                                        Log.i("CombatActivity", "      not open flame!");
                                    }
                                }
                            }
                        }

                        if (selectionStack.isCellGroundFire(xCheckFinal, yCheckFinal)) {
                            Log.i("CombatActivity", "there is an object/tile burning at " + xCheckFinal + ", " + yCheckFinal);
                            somethingNearbyIsBurning = true;
                        }
                    }

                }
                if (somethingNearbyIsBurning) {
                    Vector2 newPoint = new Vector2(checkX, checkY);
                    Log.i("CombatActivity", "spot " + checkX + ", " + checkY + " is a flamable FX and is near a burning spot - ignite!");
                    burnSpotArray.add(newPoint);
                }

            }
        }

        // Parse through burnSpotArray
        Log.i("CombatActivity", "parsing burnSpotArray");
        // Cells are burned only after every flammable effect has been checked. A spot ignited in
        // this call therefore does not spread fire to its neighbours until the next call. Each
        // pass removes one element, so the loop always drains the array to empty.
        while (burnSpotArray.size() > 0) {
            Vector2 tempPoint = burnSpotArray.get(0);
            burnSpot((int) tempPoint.x, (int) tempPoint.y, null, true, 1);
            selectionStack.burnSpot((int) tempPoint.x, (int) tempPoint.y, historyLog);
            Log.i("CombatActivity", "something got burnt at " + tempPoint.x + "," + tempPoint.y);
            // Burning can change what blocks a cell, so the blockers and the radar piece for that
            // cell are refreshed right after it burns.
            selectionStack.updateGridBlockers((int)tempPoint.x, (int)tempPoint.y);
            radar.updateMapPiece((int)tempPoint.x, (int)tempPoint.y, false);
            // Vector2 is removed by value. This removes the first matching point, which is the one
            // just read from index 0.
            burnSpotArray.remove(tempPoint);
        }
    }


}
