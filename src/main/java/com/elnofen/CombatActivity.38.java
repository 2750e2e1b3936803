package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * Combat screen state. It holds the combatants, the turn order in orderedCharacterList, and the
 * per-fight tallies of monsters slain and players died. It also handles deaths, support abilities
 * and summoning.
 */
public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    private ArrayList<CharacterRenderer> combatCharacters;
    private ArrayList<CharacterRenderer> orderedCharacterList;
    private CharacterRenderer currentCharacter;

    private int numMonstersSlain;
    private int numPlayersDied;

    private int mapWidth, mapHeight;
    private Boolean lastCharacterRemoved = preRendered;
    private int indexOfCharacterRemoved = -1;

    private float animationTime;

    private ActiveEffectsList activeEffects;
    private ObjectList objects;

    private GridSelectionStack selectionStack;
    private RadarDrawer radar;
    private int[][] mapFog;

    private Boolean recalcLighting;
    private Boolean alreadyDidMonolith;

    private CharacterList characters;
    private CharacterRenderer playerCharacter;

    Library library;
    public HistoryLogObject historyLog;

    private BitmapFont font;

    Boolean combatMode;

    private TutorialObject.actionsRequired tutorialActionTaken, tutorialWaitingForAction;

    private String postCombatLogEntry;

    /**
     * Runs the death side effects at most once per character: handledDeath is set on the first
     * pass and later calls return early. Both early returns skip the effect cleanup, radar update
     * and monolith check at the end.
     */
    public void handleDeath(CharacterRenderer theCharacter, Boolean skipGameFileUpdates) {
        if(theCharacter.stats.deathImmunity) {
            // A character with deathImmunity is not killed. handledDeath is cleared so that a
            // later lethal hit goes through this method again.
            theCharacter.stats.reduceHealth(-1, -1, null, false, false);
            theCharacter.handledDeath = false;
            return;
        } else {
            if(theCharacter.handledDeath) {
                return;
            } else {
                theCharacter.setDefaultAnimationName();
                theCharacter.die(0.0f, activeEffects);

                Log.i("CombatActivity", "DEAD!!!");
                addToHistoryLog("[Color:FF0000FF]" + theCharacter.stats.getCharacterName() + " DIES!!![]");
                theCharacter.handledDeath = true;
                theCharacter.stats.setBigStatus(0);

                // A kill counts as the player's if the last attacker is player-controlled or
                // charmed. With no recorded attacker it is never the player's, so deaths with no
                // attacker give no XP or morale.
                Boolean killedByPlayer = true;
                if(theCharacter.getLastAttackedBy() != null) {
                    killedByPlayer = theCharacter.getLastAttackedBy().isPlayerControlled();
                    if(!killedByPlayer) {
                        killedByPlayer = theCharacter.getLastAttackedBy().stats.isCharmed();
                    }
                } else {
                    killedByPlayer = false;
                }

                // A player-controlled summons is removed from every list. Other player characters
                // stay in the lists and only update the death tallies.
                if (theCharacter.isPlayerControlled()) {
                    if (theCharacter.stats.isSummons()) {
                        addHistoryLogSpacer();
                        addToHistoryLog(theCharacter.stats.getCharacterName() + " goes away.");
                        this.activeEffects.addEffect(library, "[T]SPARKLE", null, false, 1.0f, (int) theCharacter.getGridX(), (int) theCharacter.getGridY(), (int) theCharacter.getGridX(), (int) theCharacter.getGridY(), 1.0f, 0.0f, true, 1, false, false, false, null, null, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "", "", -1);
                        library.playSound("spell/glitter1.ogg");
                        int i;
                        // The turn-order index is captured before the removals below, because
                        // afterwards the slot is gone. It stays -1 if the character is not in
                        // orderedCharacterList.
                        indexOfCharacterRemoved = -1;
                        for(i=0; i<orderedCharacterList.size(); i++) {
                            CharacterRenderer tmpChar = orderedCharacterList.get(i);
                            if(tmpChar != null) {
                                if(tmpChar.getId() == theCharacter.getId()) {
                                    indexOfCharacterRemoved = i;
                                }
                            }
                        }
                        combatCharacters.remove(theCharacter);
                        orderedCharacterList.remove(theCharacter);

                        characters.removeCharacter(theCharacter, true);
                        library.getRenderer().updateCharacterList();
                        lastCharacterRemoved = true;
                    } else {
                        numPlayersDied++;
                        if(theCharacter.isMainPlayer()) {
                            library.numTimesPlayerDied++;
                            theCharacter.setOnExpedition(false);
                            characters.updateExpeditionPlayers();
                        } else {
                            library.numNPCsKilled++;
                            // Names are joined with ";" only between entries, e.g. "" then "A"
                            // then "A;B".
                            if(!library.npcsThatDied.equals("")) library.npcsThatDied += ";";
                            library.npcsThatDied += theCharacter.stats.getCharacterName();
                        }

                        for(int i=0; i < orderedCharacterList.size(); i++) {
                            CharacterRenderer otherPlayer = orderedCharacterList.get(i);
                            if(otherPlayer != null) {
                                if(otherPlayer.isPlayerControlled() && !otherPlayer.isMainPlayer()) {
                                    // Every other non-main player-controlled character loses
                                    // morale of -(1 - moraleMod) of playerCharacter. With
                                    // moraleMod 0.25 that is -0.75 each.
                                    otherPlayer.stats.addToMorale(-1.0f * (1.0f - playerCharacter.stats.moraleMod), characters.getMainPlayer().stats.moraleMod);
                                    otherPlayer.addNotification("MORALE", Notification.iconTypes.MINUS);
                                }
                            }
                        }
                    }
                } else {
                    // Only a non-empty entry is kept. If several such monsters die, the last one
                    // overwrites the earlier ones.
                    if(!theCharacter.postCombatLogEntry.equals("")) {
                        postCombatLogEntry = theCharacter.postCombatLogEntry;
                    }

                    if (tutorialWaitingForAction == TutorialObject.actionsRequired.monsterDies) {
                        tutorialActionTaken = TutorialObject.actionsRequired.monsterDies;
                    }
                    numMonstersSlain += 1;
                    library.numMonstersKilled++;
                    library.numMonstersKilledMission++;

                    // Steam stats are updated only outside the tutorial, and only for characters
                    // whose lifespan is -1. summonCreature sets lifespan from the ability's
                    // duration.
                    if(ScreenManager.getInstance().getGame().isUsingSteam() && !library.doingTutorial) {
                        if(theCharacter.stats.lifespan == -1) {
                            int steamStatValue = library.getSteamStatInt(MyGdxGame.steamStatNumMonstersKilled);
                            // A -1 read is skipped rather than incremented and written back. Each
                            // block below reads its own stat into the shared variable.
                            if (steamStatValue != -1) {
                                steamStatValue++;
                                library.setSteamStat(MyGdxGame.steamStatNumMonstersKilled, steamStatValue);
                                if (!library.getSteamAchievement(MyGdxGame.steamAchieveFirstKill)) {
                                    library.setSteamAchievement(MyGdxGame.steamAchieveFirstKill);


                                }
                                // Thresholds are compared against the new count, so the 100th
                                // counted kill sets this achievement.
                                if (!library.getSteamAchievement(MyGdxGame.steamAchieve100Kills) && steamStatValue >= 100) {
                                    library.setSteamAchievement(MyGdxGame.steamAchieve100Kills);
                                }
                            }
                            if(theCharacter.monsterLibraryId.equals("M0017")) {
                                steamStatValue = library.getSteamStatInt(MyGdxGame.steamStatNumRatsKilled);
                                if(steamStatValue != -1) {
                                    steamStatValue++;
                                    library.setSteamStat(MyGdxGame.steamStatNumRatsKilled, steamStatValue);
                                    if(!library.getSteamAchievement(MyGdxGame.steamAchieveExterminator) && steamStatValue >= 50) {
                                        library.setSteamAchievement(MyGdxGame.steamAchieveExterminator);
                                    }
                                }
                            }
                            // The class checked is the main player's, not the killer's.
                            if(theCharacter.stats.beingType == Monster.monsterTypes.UNDEAD && characters.getMainPlayer().stats.classType == CharacterStats.classTypes.PALADIN) {
                                steamStatValue = library.getSteamStatInt(MyGdxGame.steamStatNumUndeadKilledPaladin);
                                if(steamStatValue != -1) {
                                    steamStatValue++;
                                    library.setSteamStat(MyGdxGame.steamStatNumUndeadKilledPaladin, steamStatValue);
                                    if(!library.getSteamAchievement(MyGdxGame.steamAchieveHolyWarrior) && steamStatValue >= 100) {
                                        library.setSteamAchievement(MyGdxGame.steamAchieveHolyWarrior);
                                    }
                                }
                            }
                            // The name match is a case-insensitive substring test on either word.
                            if(theCharacter.stats.getCharacterName().toLowerCase().contains("skeleton") || theCharacter.stats.getCharacterName().toLowerCase().contains("skeletal")) {
                                steamStatValue = library.getSteamStatInt(MyGdxGame.steamStatNumSkeletonsKilled);
                                if(steamStatValue != -1) {
                                    steamStatValue++;
                                    library.setSteamStat(MyGdxGame.steamStatNumSkeletonsKilled, steamStatValue);
                                    if(!library.getSteamAchievement(MyGdxGame.steamAchieveBonepicker) && steamStatValue >= 50) {
                                        library.setSteamAchievement(MyGdxGame.steamAchieveBonepicker);
                                    }
                                }
                            }
                            if(theCharacter.stats.beingType == Monster.monsterTypes.BEAST) {
                                steamStatValue = library.getSteamStatInt(MyGdxGame.steamStatNumBeastsKilled);
                                if(steamStatValue != -1) {
                                    steamStatValue++;
                                    library.setSteamStat(MyGdxGame.steamStatNumBeastsKilled, steamStatValue);
                                    if(!library.getSteamAchievement(MyGdxGame.steamAchieveBeastmaster) && steamStatValue >= 50) {
                                        library.setSteamAchievement(MyGdxGame.steamAchieveBeastmaster);
                                    }
                                }
                            }
                            if(theCharacter.winged) {
                                steamStatValue = library.getSteamStatInt(MyGdxGame.steamStatNumFlyingKilled);
                                if(steamStatValue != -1) {
                                    steamStatValue++;
                                    library.setSteamStat(MyGdxGame.steamStatNumFlyingKilled, steamStatValue);
                                    if(!library.getSteamAchievement(MyGdxGame.steamAchieveFlyswatter) && steamStatValue >= 50) {
                                        library.setSteamAchievement(MyGdxGame.steamAchieveFlyswatter);
                                    }
                                }
                            }
                        }
                    }

                    // Half of experienceGranted goes to the mission total, unscaled. Each
                    // non-automated player-controlled character in the turn order gets half times
                    // XP_SCALE, truncated. With 45 granted and XP_SCALE 1.5, the mission gets 22
                    // and each hero gets 33. Automated characters, including every summons created
                    // below, get nothing.
                    if (killedByPlayer) {
                        library.xpGainedMission += (int) (theCharacter.stats.experienceGranted * 0.5f);

                        for (int i = 0; i < orderedCharacterList.size(); i++) {
                            CharacterRenderer thePlayer = orderedCharacterList.get(i);
                            if (thePlayer != null) {
                                if (thePlayer.isPlayerControlled() && !thePlayer.isAutomated()) {
                                    int expReward = (int) ((theCharacter.stats.experienceGranted * 0.5f));
                                    // The level tested is the dead monster's. Monsters below level
                                    // 4 always give XP; higher ones only when the game settings
                                    // are registered.
                                    if (theCharacter.stats.level < 4 || ScreenManager.getInstance().getGameSettings().isRegistered()) {
                                        float xpMod = ((Float) ScreenManager.getInstance().getSetting(GameSettings.settingNames.XP_SCALE, false)).floatValue();
                                        thePlayer.stats.addExperience((int) (theCharacter.stats.experienceGranted * 0.5f * xpMod));
                                        thePlayer.addNotification(expReward + " EXP", Notification.iconTypes.PLUS);

                                        String heroName = thePlayer.stats.getCharacterName();
                                        String xpLogEntry;
                                        // Zero or negative experienceGranted uses the "loses"
                                        // wording.
                                        if (theCharacter.stats.experienceGranted > 0) {
                                            xpLogEntry = heroName + " gains ";
                                        } else {
                                            xpLogEntry = heroName + " loses ";
                                        }
                                        xpLogEntry += (int) (theCharacter.stats.experienceGranted * 0.5f * xpMod);
                                        xpLogEntry += " experience points!";
                                        addToHistoryLog(xpLogEntry);
                                    }
                                    if (!thePlayer.isMainPlayer()) {
                                        // The morale gain is (moraleMod + 1) * 0.05 of
                                        // playerCharacter. With moraleMod 0.2 that is 0.06.
                                        float moraleIncrease = (playerCharacter.stats.moraleMod + 1.0f) * 0.05f;
                                        thePlayer.stats.addToMorale(moraleIncrease, characters.getMainPlayer().stats.moraleMod);
                                        thePlayer.addNotification("MORALE", Notification.iconTypes.PLUS);
                                    }
                                }
                            }
                        }
                    }

                    // A monster dying in deep water drops its carried items and is taken out of
                    // the character list.
                    if(selectionStack.isCellDeepWater((int) theCharacter.getGridX(), (int) theCharacter.getGridY())) {
                        library.playSound("splash");
                        dropAllStuff(theCharacter);
                        int i;
                        indexOfCharacterRemoved = -1;
                        for (i = 0; i < orderedCharacterList.size(); i++) {
                            CharacterRenderer tmpChar = orderedCharacterList.get(i);
                            if (tmpChar != null) {
                                if (tmpChar.getId() == theCharacter.getId()) {
                                    indexOfCharacterRemoved = i;
                                }
                            }
                        }
                        characters.removeCharacter(theCharacter, true);
                        library.getRenderer().updateCharacterList();
                        lastCharacterRemoved = true;
                    } else if(theCharacter.stats.isSummons()) {
                        int i;
                        indexOfCharacterRemoved = -1;
                        for (i = 0; i < orderedCharacterList.size(); i++) {
                            CharacterRenderer tmpChar = orderedCharacterList.get(i);
                            if (tmpChar != null) {
                                if (tmpChar.getId() == theCharacter.getId()) {
                                    indexOfCharacterRemoved = i;
                                }
                            }
                        }
                        combatCharacters.remove(theCharacter);
                        orderedCharacterList.remove(theCharacter);
                        characters.removeCharacter(theCharacter, true);
                        library.getRenderer().updateCharacterList();
                        lastCharacterRemoved = true;
                    }
                }
            }
        }

        // When skipGameFileUpdates is true, the character's active effects are left in place.
        if(!skipGameFileUpdates) {
            activeEffects.removeActiveEffectsForCharacter(theCharacter.getId().toString());
        }
        radar.updateMap();

        // Once enough monsters have fallen this mission, monoliths on the map become active
        if(library.numMonstersKilledMission >= 5) {
            // alreadyDidMonolith makes the swap happen once per screen instance. The mission
            // counter has no upper bound, so it would otherwise repeat on every later death.
            if(!alreadyDidMonolith) {
                ObjectItem object;
                MapTile mapInfo;
                Iterator containerIterator = objects.getContainers().iterator();
                while (containerIterator.hasNext()) {
                    object = (ObjectItem)containerIterator.next();
                    mapInfo = object.getMapTile(library);
                    if(mapInfo.type.equals("monolith")) {
                        Log.i("CombatActivity", "changing monolith " + mapInfo.id + " at " + object.gridX + "," + object.gridY + " to active");
                        object.setMapTileId("739;740;741;742;741;740", true);
                    }
                }
                alreadyDidMonolith = true;
            }
        }
    }

    /**
     * Applies a support ability from performer to each living defender, then the ability's
     * map-wide side effects. abilityUID holds the performer's ability factor (0 when performer is
     * null) and feeds the range, AOE and level lookups below.
     */
    public void resolveSupport(Ability ability, CharacterRenderer performer, ArrayList<CharacterRenderer> defenders, Boolean onClientDevice) {
        Log.i("CombatActivity", "resolveSupport():" + defenders.size() + " defenders");
        int abilityUID = 0;
        if(performer != null) {
            abilityUID = performer.stats.getAbilityFactor(ability.UID);
        }

        // Stamina is charged only when onClientDevice is false. Melee costs are scaled by the
        // performer's cell. The second argument is 30% of the cost, e.g. a cost of 10 passes 3.
        if (!onClientDevice) {
            float costStamina = ability.getStaminaCost(performer, performer.stats.getAbilityFactor(ability.UID));
            if (ability.melee) {
                costStamina *= selectionStack.getCellStaminaMod(performer, (int) performer.getGridX(), (int) performer.getGridY());
            }
            performer.stats.reduceStamina(costStamina, 0.3f * costStamina);
        }

        for (int i = 0; i < defenders.size(); i++) {
            CharacterRenderer defender = defenders.get(i);
            if (!defender.stats.isDead()) {
                defender.resolveSupport(performer, ability, historyLog, activeEffects, selectionStack, objects, onClientDevice, combatCharacters, false);
                if(performer.isPlayerControlled() && defender.isPlayerControlled() && !defender.isMainPlayer() && defender.getId() != performer.getId()) {
                    // Morale gain is a random 0.05 to 0.10, rounded to two decimals, times
                    // (moraleMod + 1). For example, 0.07 with moraleMod 0.2 gives 0.084. It
                    // applies only to other non-main player-controlled defenders of a
                    // player-controlled performer.
                    float moraleIncrease = round(MathUtils.random(0.05f) + 0.05f, 2);
                    defender.stats.addToMorale(moraleIncrease * (playerCharacter.stats.moraleMod + 1.0f), characters.getMainPlayer().stats.moraleMod);
                    defender.addNotification("MORALE", Notification.iconTypes.PLUS);
                }
                // The performer is never put into CHECKING_MOVEMENT by its own ability.
                if(!performer.getId().equals(defender.getId())) {
                    defender.setMode(CharacterRenderer.tapSelectionModes.CHECKING_MOVEMENT, animationTime);
                }
            }
        }
        if (ability.lighting != 0.0f) {
            recalcLighting = true;
        }
        if (!ability.summon.equals("")) {
            // summonCreature reads currentCharacter's activeAbility and attack cell, not the
            // ability argument.
            summonCreature(currentCharacter);
        }

        if (ability.special.startsWith("ignore_loaded")) {
            resetButtons(true);
        }

        // The area is a diamond of Manhattan radius peerDistance around currentCharacter, clamped
        // to the map. At a row offset of 1 with radius 2, columns run from -1 to +1. Only cells
        // holding a container have fog cleared and a trap there marked detected. The log line is
        // added even when nothing is found.
        if(ability.peerDist > 0) {
            int peerDistance = ability.getPeerDist(performer.stats, abilityUID);
            int yStart = (int) currentCharacter.getGridY() - peerDistance;
            int yEnd = (int) currentCharacter.getGridY() + peerDistance;
            int xVarianceFromVariance;
            int xStart;
            int xEnd;
            if (yStart < 0) yStart = 0;
            if (yEnd > mapHeight - 1) yEnd = mapHeight - 1;
            for (int yCurr = yStart; yCurr <= yEnd; yCurr++) {
                xVarianceFromVariance = peerDistance - Math.abs(yCurr - (int) currentCharacter.getGridY());
                xStart = (int) currentCharacter.getGridX() - xVarianceFromVariance;
                xEnd = (int) currentCharacter.getGridX() + xVarianceFromVariance;
                if (xStart < 0) xStart = 0;
                if (xEnd > mapWidth - 1) xEnd = mapWidth - 1;
                for (int xCurr = xStart; xCurr <= xEnd; xCurr++) {
                    if (objects.getContainer(xCurr, yCurr) != null) {
                        mapFog[yCurr][xCurr] = 1;
                        if(!selectionStack.getTrapType(xCurr, yCurr).equals("")) {
                            selectionStack.markObjectDetected(xCurr, yCurr);
                        }
                        radar.updateMapPiece(xCurr, yCurr, false);
                    }
                }
            }

            addToHistoryLog("Loot and traps have been revealed on the map.");
        }

        // The performer leaves the fight. Its index is recorded first, and the effects on its cell
        // are cleared before it is removed from every list.
        if(ability.special.toLowerCase().contains("leaveportal")) {
            int i;
            indexOfCharacterRemoved = -1;
            for(i=0; i<orderedCharacterList.size(); i++) {
                CharacterRenderer tmpChar = orderedCharacterList.get(i);
                if(tmpChar.getId() == performer.getId()) {
                    indexOfCharacterRemoved = i;
                }
            }
            activeEffects.removeAllActiveEffectsInSpot((int) performer.getGridX(), (int) performer.getGridY());
            combatCharacters.remove(performer);
            orderedCharacterList.remove(performer);
            characters.removeCharacter(performer, true);
            library.getRenderer().updateCharacterList();
        }

        if(ability.special.toLowerCase().equals("extinguish") || ability.wet) {
            int xStart, xEnd;
            int yStart = 0;
            int range = ability.getAOE(abilityUID);
            Log.i("CombatActivity", "extinguish/wet spots within " + range + " of " + performer.getAttackX() + ", " + performer.getAttackY());
            // Here yStart holds the larger row bound and yEnd the smaller, so the loop runs from
            // yEnd up to yStart.
            yStart = performer.getAttackY() + range;
            if (yStart > mapHeight - 1) yStart = mapHeight - 1;
            int yEnd = performer.getAttackY() - range;
            if (yEnd < 0) yEnd = 0;

            for (int yCurr = yEnd; yCurr <= yStart; yCurr++) {
                // The same diamond shape as peerDist, but centred on the attack cell with radius
                // getAOE.
                int vary = range - Math.abs(performer.getAttackY() - yCurr);
                xStart = performer.getAttackX() - vary;
                xEnd = performer.getAttackX() + vary;
                if (xStart < 0) xStart = 0;
                if (xEnd > mapWidth - 1) xEnd = mapWidth - 1;
                for (int xCurr = xStart; xCurr <= xEnd; xCurr++) {
                    selectionStack.wetSpot(xCurr, yCurr, orderedCharacterList, activeEffects, historyLog);
                }
            }
        }

        if(ability.special.toLowerCase().equals("disarm_trap")) {
            // The trap is disarmed only when one exists at currentCharacter's attack cell.
            // Otherwise the ability is logged as having no effect.
            if(!selectionStack.getTrapType(currentCharacter.getAttackX(), currentCharacter.getAttackY()).equals("")) {
                disarmTrap(currentCharacter.getAttackX(), currentCharacter.getAttackY(), true, abilityUID);
            } else {
                addToHistoryLog("Nothing happens.");
            }
        }
    }

    /**
     * Places the performer's summon on its attack cell unless a character already stands there. In
     * that case it logs, buzzes for player-controlled performers and returns.
     */
    public void summonCreature(CharacterRenderer performer) {
        if(!performer.activeAbility.summon.equals("")) {
            Log.i("CombatActivity", "Summoning " + performer.activeAbility.summon);
            CharacterRenderer characterAtSpotForSummoning;
            characterAtSpotForSummoning = selectionStack.checkSquareForCharacter(performer.getAttackX(), performer.getAttackY());

            if(characterAtSpotForSummoning != null) {
                addToHistoryLog("Something is blocking placing the summons.");
                if(performer.isPlayerControlled()) {
                    library.playSound("buzzer");
                }
                return;
            } else{
                int abilityUID = performer.stats.getAbilityFactor(performer.activeAbility.UID);
                String selectedMonster = performer.activeAbility.summon;
                // The summon string is ":"-separated choices, each "monsterId;size;size...". One
                // choice is picked uniformly, then one size from the entries after the id. For
                // "A;small;large:B" the result is A with small or large, or B with an empty size.
                // MathUtils.random(n) is inclusive of n, so the bounds are len-1 and 1..len-1.
                String[] monsters = selectedMonster.split(":");
                int random = 0;
                if(monsters.length > 1) {
                    random = MathUtils.random(monsters.length - 1);
                }
                selectedMonster = monsters[random];
                    String[] monsterData = selectedMonster.split(";");
                    selectedMonster = monsterData[0];
                    String size = "";
                    if(monsterData.length > 1) {
                        size = monsterData[MathUtils.random(monsterData.length - 2) + 1];
                    }

                // levelMod grows with the expedition size. With 3 expedition players it is 0.2*3 +
                // 0.4 = 1.0.
                float levelMod = 0.2f * characters.getExpeditionPlayers().size() + 0.4f;

                int level = performer.activeAbility.getSummonsMinLevel(abilityUID);
                // A minimum level of 0 means the summons takes the performer's level.
                if(level == 0) {
                    level = performer.stats.level;
                }

                characterAtSpotForSummoning = library.generateMonster(characters, selectedMonster, size, UUID.randomUUID().toString(), level, performer.getAttackX(), performer.getAttackY(), performer, levelMod);
                characterAtSpotForSummoning.updateMonsterSettings(false);
                // "notaligned" summons join a random UNALIGNEDGRP0..2000 group and are not
                // player-controlled. Others share the performer's group, control and expedition
                // state.
                if(performer.activeAbility.special.equals("notaligned")) {
                    int newNPCId = MathUtils.random(2000);
                    characterAtSpotForSummoning.groupId = "UNALIGNEDGRP" + newNPCId;
                    characterAtSpotForSummoning.setPlayerControlled(false);
                } else {
                    characterAtSpotForSummoning.groupId = performer.groupId;
                    characterAtSpotForSummoning.setPlayerControlled(performer.isPlayerControlled());
                    characterAtSpotForSummoning.setOnExpedition(performer.isPlayerControlled());
                    characters.updateExpeditionPlayers();
                }
                if(characterAtSpotForSummoning.stats.canRegenStamina()) {
                    characterAtSpotForSummoning.aiAttackNearest = 0.9f;
                    characterAtSpotForSummoning.aiHoldDefend = 0.1f;
                } else {
                    characterAtSpotForSummoning.aiAttackNearest = 1.0f;
                }
                characterAtSpotForSummoning.setActiveFX(activeEffects);
                characterAtSpotForSummoning.setBitmapFont(font);
                characterAtSpotForSummoning.stats.lifespan = performer.activeAbility.getRawDurationPeriod(combatMode, abilityUID);
                // Only a positive lifespan is extended. For example, 3 turns plus extendSummons 2
                // gives 5. Zero or negative values are left unchanged.
                if(characterAtSpotForSummoning.stats.lifespan > 0) {
                    characterAtSpotForSummoning.stats.lifespan += performer.stats.extendSummons;
                }
                characterAtSpotForSummoning.stats.summonedByCharacterId = performer.getId().toString();
                characterAtSpotForSummoning.setGameSpeed(((Float)ScreenManager.getInstance().getGameSettings().getSetting(GameSettings.settingNames.GAME_SPEED)).floatValue());
                Log.i("CombatActivity", "Lifespan set for " + characterAtSpotForSummoning.stats.lifespan + " turns");
                if(characterAtSpotForSummoning.animations.getSpriterRenderer() != null) characterAtSpotForSummoning.animations.setAsCurrentBody();
                characterAtSpotForSummoning.animations.getBody().setFrameBufferSizing();

                Log.i("CombatActivity", "loading swap textures for " + characterAtSpotForSummoning.stats.getCharacterName());
                characterAtSpotForSummoning.stats.hidden = false;
                characterAtSpotForSummoning.animations.clearAllStoredAnimations();

                characterAtSpotForSummoning.animations.setSwapTexturesLoaded(false);
                characterAtSpotForSummoning.retrievePortrait(historyLog);
                characterAtSpotForSummoning.loadSwapTextures(true);
                characterAtSpotForSummoning.setAutomated(true);
                characterAtSpotForSummoning.putCharacterInCombat();
                characterAtSpotForSummoning.animations.setCurrentAnimation("Idle", "", 0.0f);
                characterAtSpotForSummoning.animations.preRenderAllTextureRegions();
                // The summons joins the turn order before it is rebuilt. combatCharacters is then
                // replaced by a fresh list, so older references to it no longer track the screen.
                orderedCharacterList.add(characterAtSpotForSummoning);
                prepareMovementOrder(true);
                combatCharacters = characters.getAllOnCombatScreen();
                library.getRenderer().setCombatCharacters(combatCharacters);
            }
        }
    }
}
