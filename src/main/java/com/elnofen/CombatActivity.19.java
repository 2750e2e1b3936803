package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

/**
 * Screen that runs turn-based combat rounds. Each round ticks the map's machines and demon
 * portals, settles deaths and expired lifespans, fires auto-triggered effects, checks whether
 * combat is over, and rebuilds the turn order.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    private GridSelectionStack selectionStack;
    private ArrayList<CharacterRenderer> combatCharacters;
    private CharacterRenderer tempCharacter;
    private ArrayList<CharacterRenderer> orderedCharacterList;
    private int currentCharacterIndex;
    private CharacterRenderer currentCharacter;
    private Boolean lastCharacterRemoved = preRendered;
    private int numTimesCombatStarted = 0;
    private float triumphCountdown;
    private Boolean revealByRoom;
    private float pauseCountdown;
    private ActiveEffectsList activeEffects;
    public HistoryLogObject historyLog;
    private ObjectList objects;
    Boolean combatMode;   //true on combat, false otherwise
    Boolean campMode;   //true on camp, false otherwise
    private Boolean[] deviceActive;    //is this device active, on the map?
    private int[] devicePsnX;	    //x
    private int[] devicePsnY;	    //y
    private int[] deviceIndex;    //index of the MapParamDevice
    private int[] deviceCooldown;	//base value the cooldown counter is reset to
    private int[] deviceCooldownCounter;	//counts down for multi-round cooldown
    /**
     * While above zero, the portal is dormant and counts down one per round. Reaching zero re-arms
     * it and restarts its summon cooldown.
     */
    private int[] deviceVulnerableCounter;
    /**
     * Number of valid entries in each of the parallel device arrays above. Index i refers to the
     * same device in all of them.
     */
    private int numDevices;
    private TutorialObject.actionsRequired tutorialWaitingForAction;
    private CharacterList characters;
    Library library;

    /**
     * Closes the current round. Steps run in order: map objects tick, dead characters drop items
     * and may transform before removeDead() takes them off the list, then finished auto-trigger
     * effects fire, then the end of combat is checked. Only if combat continues is the turn order
     * rebuilt and play restarted at index 0.
     */
    public void endRound() {
        Log.i("CombatActivity","<><><><><><><><><> END OF ROUND <><><><><><><><><>");
        increaseGameTime(1);
        // Set only when a dead character is not player controlled. Non-demo play uses it to choose
        // the victory pause over an immediate endCombat().
        Boolean partyMemberDown = false;

        // Runs before the turn order is rebuilt, so a demon summoned by a portal this round is
        // already among the characters when they are sorted below.
        decrementSpecialObjects();

        //dead characters drop their inventories; every character's delay is reset

        for (int c=0; c<orderedCharacterList.size(); c++) {
            tempCharacter = orderedCharacterList.get(c);
            if (tempCharacter != null) {
                if (tempCharacter.stats.isDead()) {
                    Log.i("CombatActivity", tempCharacter.stats.getCharacterName() + " is dead");
                    if (!tempCharacter.isPlayerControlled()) {
                        partyMemberDown = true;
                    }
                    dropAllStuff(tempCharacter);
                    //if monster transforms on death
                    try {
                        // The value has the form "chance:monster". An empty string means no
                        // transformation. A value with no colon, a non-numeric chance or a null
                        // field throws, and the catch below only logs it, so the round carries on.
                        if (!tempCharacter.stats.transformOnDeath.equals("")) {
                            String[] val = tempCharacter.stats.transformOnDeath.split(":");
                            int chance = Integer.valueOf(val[0]);
                            // MathUtils.random(100) returns 0..100 inclusive. A chance of 50
                            // passes on 51 of the 101 outcomes, and a chance of 0 still passes on
                            // a roll of 0.
                            if (MathUtils.random(100) <= chance) {
                                CharacterRenderer newMonster = transformCreature(tempCharacter, val[1]);
                                if (newMonster != null) {
                                    addToHistoryLog(tempCharacter.stats.getCharacterName() +
                                            " transforms into a " +
                                            library.getMonsterFromLibrary(newMonster.monsterLibraryId).name +
                                            "!");
                                    activeEffects.addEffect(library, "[T]SPARKLE",null,false,1f,
                                            (int)tempCharacter.getGridX(),(int)tempCharacter.getGridY(),
                                            (int)tempCharacter.getGridX(),(int)tempCharacter.getGridY(),
                                            1f,0f,true,1,false,false,false,null,null,
                                            CharacterRenderer.tapSelectionModes.NOTHING,
                                            null,false,false,"Panicked","",-1);
                                    library.playSound("spell/glitter1.ogg");
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.i("CombatActivity","Error while transforming on death: " +e.toString());
                    }
                }

                //lifespan ran out
                if (tempCharacter.stats.lifespan == 0) {
                    addHistoryLogSpacer();
                    addToHistoryLog(tempCharacter.stats.getCharacterName() + " goes away.");
                    activeEffects.addEffect(library, "[T]SPARKLE",null,false,1f,
                            (int)tempCharacter.getGridX(),(int)tempCharacter.getGridY(),
                            (int)tempCharacter.getGridX(),(int)tempCharacter.getGridY(),
                            1f,0f,true,1,false,false,false,null,null,
                            CharacterRenderer.tapSelectionModes.NOTHING,
                            null,false,false,"Panicked","",-1);
                    library.playSound("spell/glitter1.ogg");
                }

                tempCharacter.resetDelay();
            }
        }

        //remove dead characters from the global list
        characters.removeDead();

        //remove expired summoned creatures
        characters.removeSummoned(false);

        library.getRenderer().updateCharacterList();

        //finished effects whose ability auto-triggers fire their triggered effect here
        activeEffects.endRound(characters,historyLog,selectionStack,objects);
        // Only finished effects that have an ability, no ending effect and an autoTrigger ability
        // fire their triggered effect here.
        for (int a = 0; a<activeEffects.size(); a++) {
            Effect tempEffect = (Effect) activeEffects.getActiveEffects().get(a);
            if (tempEffect.isDone
                    && tempEffect.ability != null
                    && tempEffect.endingEffectName.equals("")
                    && tempEffect.ability.autoTrigger) {
                Log.i("CombatActivity","activating auto-triggered effect "+tempEffect.ability.triggeredEffect+" at "+((int)tempEffect.gridX+","+(int)tempEffect.gridY));
                // The caster is looked up, and the grid position and ability copied to locals,
                // while the finished effect is still in the list. It is removed just after.
                ActiveEffectsList.AbilityCaster caster = activeEffects.checkGridForEffect((int)tempEffect.gridX, (int)tempEffect.gridY);
                int gridX = (int)tempEffect.gridX;
                int gridY = (int)tempEffect.gridY;
                Ability tempAbility = tempEffect.ability;
                activeEffects.removeActiveEffect(tempEffect);
                centerScreen(gridX,gridY);
                activeEffects.addEffect(library, tempAbility.triggeredEffect,null,true,1f,
                        (int)gridX,(int)gridY,(int)gridX,(int)gridY,
                        1f,1f,false,0,true,false,false,
                        caster.ability, caster.caster, null, null, true, false,
                        "", "", tempEffect.aoe);
                for (int c=0; c<combatCharacters.size(); c++) {
                    tempCharacter = combatCharacters.get(c);
                    int distance = library.getDistance(tempCharacter.getGridX(),
                            tempCharacter.getGridY(),
                            gridX,gridY);
                    // A null caster ability means no character is hit. Otherwise every combat
                    // character within areaOfEffect squares of the effect is tried.
                    if (caster.ability != null && distance <= caster.ability.areaOfEffect) {
                        Log.i("CombatActivity", "   " + tempCharacter.stats.getCharacterName() + " is within range");
                        if (!tempCharacter.isImmuneToAbility(caster.ability)) {
                            // SEND TO ACTIVATE EFFECT
                            if(tempCharacter.activateEffect(caster, historyLog, activeEffects,
                                false, selectionStack, objects)) {
                                if (tempCharacter.defenderAffliction
                                    || tempCharacter.defenderDamage > 0) {
                                    tempCharacter.resolveAttack(caster.caster,
                                        tempCharacter.meleeResult, null, null, caster.ability,
                                        tempCharacter.defenderReduceStamina,
                                        0f, tempCharacter.defenderDamage, 0f,
                                        historyLog, activeEffects, selectionStack,
                                        objects, true, "autoTrigger FX at end of round",
                                            combatCharacters, false);
                                }
                                // Records whether the hit landed an affliction or damage, whether
                                // or not resolveAttack ran.
                                tempCharacter.stats.setWasAttacked(tempCharacter.defenderAffliction
                                    || tempCharacter.defenderDamage > 0);
                            }
                        } else {
                            Log.i("CombatActivity","is immune");
                        }
                    }
                }
            }
        }

        //check for the end of combat and handle it
        if (!anythingGoingOn()) {
            if (Library.DEMO_MODE) {
                // Demo rule: combat is won as soon as the main player has no enemies left.
                if (characters.getEnemies(characters.getMainPlayer()).size() == 0) {
                    triumphCountdown = 5f;
                    library.stopMusic();
                    resetButtons(false);
                    //victory sound at no less than 0.3 volume, silent when muted
                    float vol = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUSIC_VOLUME);
                    // Example: a music volume of 0.1 plays the victory voice at 0.3. Mute
                    // overrides this with 0.
                    if (vol <0.3f) { vol = 0.3f; }
                    if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUTE_SOUND)) {
                        vol = 0f;
                    }
                    library.playSound("voices/victory.ogg", vol);
                    for (int c=0; c<orderedCharacterList.size(); c++) {
                        tempCharacter = orderedCharacterList.get(c);
                        if (tempCharacter.isPlayerControlled() && !tempCharacter.stats.isDead() && !tempCharacter.isAutomated()) {
                            tempCharacter.animations.setCurrentAnimation("Victory", "", 0);
                        }
                    }
                    currentCharacterIndex = 0;

                    // Returns before the turn order is rebuilt, so orderedCharacterList keeps this
                    // round's order during the victory countdown.
                    return;
                }
            }else {
                if (characters.getExpeditionPlayers().size() > 0) {
                    if (characters.setAnyMonstersWithinRangeInCombat((CharacterRenderer) characters.getExpeditionPlayers().get(0),
                            -1, campMode, selectionStack, revealByRoom) == 0) {
                        // A non-player-controlled death this round gets the victory pause.
                        // Otherwise combat ends at once.
                        if (partyMemberDown) {
                            triumphCountdown = 5f;
                            library.stopMusic();
                            resetButtons(false);
                            //victory sound at no less than 0.3 volume, silent when muted
                            float vol = (Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUSIC_VOLUME);
                            if (vol < 0.3f) {
                                vol = 0.3f;
                            }
                            if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.MUTE_SOUND)) {
                                vol = 0f;
                            }
                            library.playSound("voices/victory.ogg", vol);
                            for (int c = 0; c < orderedCharacterList.size(); c++) {
                                tempCharacter = orderedCharacterList.get(c);
                                if (tempCharacter.isPlayerControlled() && !tempCharacter.stats.isDead() && !tempCharacter.isAutomated()) {
                                    tempCharacter.animations.setCurrentAnimation("Victory", "", 0);
                                }
                            }
                        } else {
                            endCombat();
                        }
                        currentCharacterIndex = 0;
                        return;
                    }
                    if (characters.setAnyFriendlyMonstersWithinRangeInParty(currentCharacter,
                            -1, selectionStack, revealByRoom, historyLog) > 0) {
                        Log.i("CombatActivity","Creature joined party");
                        // A new party member needs a place in the movement order.
                        prepareMovementOrder(true);
                    }
                }
            }
        } //anything going on

        //determine who goes first
        if(Library.DEMO_MODE && tutorialWaitingForAction == TutorialObject.actionsRequired.playerThreeStartsAgain) {
            // On the tutorial step playerThreeStartsAgain, the first combat uses the fixed demo
            // ordering. Later combats sort normally.
            if(numTimesCombatStarted == 1) {
                orderedCharacterList = characters.getCharactersSortedForDemo(true, selectionStack, activeEffects, revealByRoom, 2);
            }else{
                orderedCharacterList = characters.getCharactersSorted(combatMode, selectionStack, activeEffects, revealByRoom);
            }
        }else {
            orderedCharacterList = characters.getCharactersSorted(combatMode, selectionStack, activeEffects, revealByRoom);
        }

        characters.updateExpeditionPlayers();

        // With no expedition players left there is nobody to continue with, so everyone is sent
        // off the map and no new order is prepared.
        if (characters.getExpeditionPlayers().size() == 0) {
            forceAllToExit();

            return;
        }

        Log.i("CombatActivity","=== Doing HistoryLog Pics ===");
        for (int c=0; c<orderedCharacterList.size(); c++) {
            tempCharacter = orderedCharacterList.get(c);
            if (tempCharacter != null) {
                Log.i("CombatActivity", "got historyLog pic for " + tempCharacter.stats.getCharacterName() +
                        "? " + (historyLog.getCharacterIconTR(tempCharacter.getPlainId()) != null));
                // Portraits are fetched only once per character and then reused from the history
                // log.
                if (historyLog.getCharacterIconTR(tempCharacter.getPlainId()) == null) {
                    tempCharacter.retrievePortrait(historyLog);
                }
            }
        }

        Log.i("CombatActivity","=== Preparing Movement Order ===");
        prepareMovementOrder(false);

        //get list of everybody on the current combat screen
        Log.i("CombatActivity","=== getting combatCharacters ===");
        combatCharacters = characters.getAllOnCombatScreen();

        Log.i("CombatActivity","======================= IN COMBAT ======================");
        for (int c=0; c<orderedCharacterList.size(); c++) {
            tempCharacter = orderedCharacterList.get(c);
            if (tempCharacter != null) {
                if (tempCharacter.stats.lifespan != -1) {
                    Log.i("CombatActivity",tempCharacter.stats.getCharacterName()+" - "+tempCharacter.stats.lifespan+" turns left");
                } else {
                    Log.i("CombatActivity",tempCharacter.stats.getCharacterName());
                }
            }
        }
        Log.i("CombatActivity","========================================================");

        // The next turn starts from the head of the freshly sorted order.
        currentCharacterIndex = 0;
        lastCharacterRemoved = false;
    }

    /**
     * Ticks machine objects and demon portal devices once per round.
     */
    private void decrementSpecialObjects() {
        Log.i("CombatActivity","decrementSpecialObjects()");
        ArrayList<ObjectItem> specials = objects.getSpecialObjects();
        ObjectItem tempItem;
        String val;
        for (int i=0; i<specials.size(); i++) {
            tempItem = specials.get(i);
            if (tempItem.special.equals("machine")) {
                val = selectionStack.getMachineObjectCounter(tempItem.gridX,tempItem.gridY);
                // An empty counter means the machine has none. A non-numeric counter makes
                // Integer.valueOf throw out of endRound.
                if (!val.equals("")) {
                    int counter = Integer.valueOf(val);
                    if (counter > 0) {
                        Log.i("CombatActivity","machine object at "+tempItem.gridX+", "+tempItem.gridY+" decremented from "+counter+" to "+(counter-1));
                        counter--;
                        // Writes the counter back in the same "M" + number form, e.g. 3 becomes
                        // "M2".
                        selectionStack.setInteractGrid(tempItem.gridX,tempItem.gridY,"M"+counter);
                        // Lighting is recomputed around currentCharacter, so it must be set
                        // whenever a machine reaches 0.
                        if (counter == 0) {
                            tempItem.setMapTileId(library.getMapTileIdChoices("","","","","","",
                                    "machine",false),false);
                            library.getRenderer().updateObjectLighting(selectionStack,
                                    (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY());
                            Log.i("CombatActivity","machine object starts back up");
                        }
                    }
                }
            }
        }

        //handle map devices such as demon portals
        MapParamDevice devicePointed;
        for (int i = 0; i< numDevices; i++) {
            Log.i("CombatActivity", "HANDLING DEVICE #" + i);
            if (deviceActive[i]) {
                devicePointed = library.getMapParamDevice(deviceIndex[i]);
                if (devicePointed.type == MapParamDevice.mapParamDeviceTypes.DEMON_PORTAL) {
                    if (deviceVulnerableCounter[i] > 0) {
                        deviceVulnerableCounter[i]--;
                        if (deviceVulnerableCounter[i] == 0) {
                            // MathUtils.random(3) adds 0..3, so a base cooldown of 4 gives 4 to 7
                            // rounds.
                            deviceCooldownCounter[i] = deviceCooldown[i] + MathUtils.random(3);
                            String newTileName = library.getMapTileIdChoices("building_tiles1", "",
                                    "demon_portal", "", "", "");
                            ArrayList<ObjectItem> objectList = objects.getObjects(devicePsnX[i], devicePsnY[i]);
                            for (ObjectItem item : objectList) {
                                // Only objects tied to a device get the portal tile back.
                                if (item.deviceIndex != -1) {
                                    item.setMapTileId(newTileName, true);
                                }
                            }
                            addToHistoryLog("The Demon Gate reactivates.");
                        }
                    } else {
                        //is active, is there anybody nearby?
                        boolean nobodyNearby = true;
                        int psnX = devicePsnX[i];
                        int psnY = devicePsnY[i];
                        for (int g = 0; g < characters.getExpeditionPlayers().size(); g++) {
                            tempCharacter = (CharacterRenderer) characters.getExpeditionPlayers().get(g);
                            if (tempCharacter != null) {
                                if (library.getDistance((int) tempCharacter.getGridX(),
                                        (int) tempCharacter.getGridY(), psnX, psnY) <= 30) {
                                    nobodyNearby = false;
                                }
                            }
                        }
                        if (!nobodyNearby) {
                            //the party is near the active portal
                            deviceCooldownCounter[i]--;
                            Log.i("CombatActivity", "  DEMON PORTAL, cooldown=" + deviceCooldownCounter[i]);
                            if (deviceCooldownCounter[i] <= 0) {
                                // The spawn square is beside the portal: x+1 when flipped,
                                // otherwise y-1. If that is taken, the opposite side is tried (x-1
                                // or y+1). Example: an unflipped portal at (10,5) tries (10,4),
                                // then (10,6).
                                if (devicePointed.flipX) {
                                    psnX++;
                                } else {
                                    psnY--;
                                }
                                if (selectionStack.checkSquareForCharacter(psnX, psnY) != null) {
                                    //spot is occupied, so try the opposite side
                                    psnX = devicePsnX[i];
                                    psnY = devicePsnY[i];
                                    if (devicePointed.flipX) {
                                        psnX--;
                                    } else {
                                        psnY++;
                                    }
                                }
                                // When both sides are occupied nothing is summoned, but the
                                // cooldown below is still reset.
                                if (selectionStack.checkSquareForCharacter(psnX, psnY) == null) {
                                    //valid square, make the summon happen
                                    String nameOfSummon = devicePointed.param;
                                    String groupId = "";
                                    // The last non-player-controlled enemy of the main player on
                                    // screen wins. With none, the summon gets an empty group id.
                                    for (int c = 0; c < characters.getAllOnCombatScreen().size(); c++) {
                                        if (((CharacterRenderer) characters.getAllOnCombatScreen().get(c))
                                                .isMyEnemy(characters.getMainPlayer())
                                                && !((CharacterRenderer) characters.getAllOnCombatScreen().get(c)).isPlayerControlled()) {
                                            groupId = ((CharacterRenderer) characters.getAllOnCombatScreen().get(c)).groupId;
                                        }
                                    }
                                    Log.i("CombatActivity","demon gate summoning creature for group "+groupId);
                                    summonCreature(nameOfSummon, psnX, psnY, -1, groupId);
                                    addToHistoryLog("A demon walks through the Demon Gate!!!");
                                    centerScreen(devicePsnX[i],devicePsnY[i]);
                                    pauseCountdown = 2f;
                                }
                                // Re-arms after every attempt, whether or not a demon appeared.
                                deviceCooldownCounter[i] = deviceCooldown[i] + MathUtils.random(3);
                            } else {
                                // Reaching 2 warns the player. Provided the party stays near, the
                                // counter then reaches 1 the next round and the summon happens the
                                // round after.
                                if (deviceCooldownCounter[i] == 2) {
                                    //warning signal
                                    addToHistoryLog("The Demon Gate starts humming...");
                                    library.playSound(library.getMapParamDevice(deviceIndex[i]).soundName);
                                    centerScreen(devicePsnX[i], devicePsnY[i]);
                                    pauseCountdown = 2f;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
