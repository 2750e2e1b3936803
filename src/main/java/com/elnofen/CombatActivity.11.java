package com.elnofen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;
import java.util.ArrayList;

public class CombatActivity extends GdxSample implements Screen, Disposable, KryoSerializable {

    private ArrayList<CharacterRenderer>    combatCharacters;
    private CharacterRenderer               currentCharacter;
    private String[][]                      interactGrid;
    private ObjectList                      objects;
    private RadarDrawer                     radar;
    private GridSelectionStack              selectionStack;
    private int                             lastObjectCheckX;
    private int                             lastObjectCheckY;
    private int                             breakoutCounter;
    private Boolean                         nearLockedDoor;
    private Boolean                         nearStuckDoor;

    public ObjectItem                       currentObjectItem;
    private ActiveEffectsList               activeEffects;
    public HistoryLogObject                 historyLog;
    Boolean                                 combatMode;
    private CharacterList                   characters;
    Library                                 library;

    /**
     * Removes every item in the cell, logs the loss, swaps the surface for a random
     * "destroyed_object" tile and refreshes blockers and radar. It does nothing when the cell
     * holds no container.
     */
    public void destroyItems(int gridX, int gridY) {

        /*  Destroy all items in the given cell. remove the object. add it to history log. */
        ObjectItem item = objects.getContainer( gridX, gridY );
        if ( item != null ) {

            /* add to history */
            String msg;
            // The description is read before the items are removed below.
            String objName = item.getMapTile(library).description;
            objName = objName.replace( "_", "" );
            msg = "The " + objName;
            // Plural rule: names ending in "us", "is", "os" or "as" are treated as singular, and
            // any other trailing "s" as plural. The description must keep at least two characters
            // after underscores are removed, or substring() throws.
            if ( objName.substring( objName.length() - 2 ).equals( "us" )) {
                msg += " was ";
            } else if ( objName.substring(objName.length() - 2).equals("is")) {
                msg += " was ";
            } else if ( objName.substring(objName.length() - 2).equals("os")) {
                msg += " was ";
            } else if ( objName.substring(objName.length() - 2).equals("as")) {
                msg += " was ";
            } else if ( objName.substring(objName.length() - 1).equals("s")) {
                msg += " were ";
            } else {
                msg += " was ";
            }
            msg += "destroyed in the explosion.";

            /* destroy item */
            objects.removeObjectItems(gridX, gridY, true);   /*this is where we removed items */

            /* add to history */
            int surfaceTileId = selectionStack.getSurfaceId( gridX, gridY );
            // A surface id of 0 means the cell has no surface tile to mention.
            if ( surfaceTileId != 0 ) {

                MapTile surfaceTile = library.getMapTileFromLibrary( surfaceTileId );
                if ( surfaceTile != null ) {

                    String surfaceTileStr = surfaceTile.description;
                    surfaceTileStr = surfaceTileStr.replace( "_", "" );
                    boolean hadMsg = !msg.equals( "" );
                    String sentencePrefix;
                    if ( !hadMsg ) {
                        sentencePrefix = "The " + surfaceTileStr;
                    } else {
                        sentencePrefix = " So ";
                    }
                    if ( surfaceTileStr.substring( surfaceTileStr.length() - 2 ).equals( "us" ) ) {
                        msg += sentencePrefix + " was ";
                    } else if ( surfaceTileStr.substring(surfaceTileStr.length() - 2).equals("is")) {
                        msg += sentencePrefix + " was ";
                    } else if ( surfaceTileStr.substring(surfaceTileStr.length() - 2).equals("os")) {
                        msg += sentencePrefix + " was ";
                    } else if ( surfaceTileStr.substring(surfaceTileStr.length() - 2).equals("as")) {
                        msg += sentencePrefix + " was ";
                    } else if ( surfaceTileStr.substring(surfaceTileStr.length() - 1).equals("s")) {
                        msg += sentencePrefix + " were ";
                    } else {
                        msg += sentencePrefix + " was ";
                    }
                    if ( hadMsg ) {
                        msg += "the " + surfaceTileStr + ". ";
                    } else {
                        msg += "destroyed in the explosion. ";
                    }
                }
            }
            addToHistoryLog( msg );
            library.getRenderer().updateOneObjectPosition( item, true );

            /* Update surface tile */
            String destroyedObjectTileList = library.getMapTileIdChoices("","","destroyed_object","","","");
            // The flip is read before setSurfaceTile replaces the tile, so the destroyed-object
            // tile keeps the old orientation.
            Boolean tileFlipX = library.getRenderer().getSurfaceTileFlipX( gridX, gridY );
            int newTileId = library.getRandomChoiceInt( destroyedObjectTileList );

            /* add new tile to main grid */
            library.getRenderer().setSurfaceTile( gridX, gridY, newTileId, false );

            // Update GridSelection stack
            selectionStack.setCellTileId("surface",newTileId, gridX,gridY,tileFlipX);

            /* Update grid blockers and visibility */
            selectionStack.updateGridBlockers( gridX, gridY );
            radar.updateMapPiece( gridX, gridY, false );

        }

    }

    /**
     * Trap codes fall through to defaults: difficulty "H" or "M", anything else counts as simple;
     * type "P" or "E", anything else counts as a spring trap. A null code from the selection stack
     * throws on equals().
     */
    public void triggerTrap( int gridX, int gridY, ObjectItem item ) {

        /*
        An Object Item is rigged with a TRAP. Check if this trap is a poison, an exploding or a spring trap
        and apply its effects to the current character.
        */
        Log.i( "CombatActivity", "triggerTrap()" );
        MapTile objectTile = item.getMapTile(library);
        String trapMsg, tempStr;
        if ( objectTile != null ) {

            tempStr = objectTile.description;
            tempStr = tempStr.replace( "_", "" );
            // This check is looser than the one in destroyItems: any trailing "s" reads as plural.
            // An empty description throws here.
            if ( tempStr.substring(tempStr.length() - 1).equals( "s" ) ) {
                tempStr = "The " + tempStr + " were ";
            } else {
                tempStr = "The " + tempStr + " was ";
            }
        } else {
            tempStr = "The item was ";
        }
        trapMsg = tempStr + "rigged with a ";

        /* Get trap difficulty */
        String lockDifficulty = selectionStack.getObjectInteractDifficulty( gridX, gridY );

        // What kind of TRAP is this ?
        String trapType = selectionStack.getTrapType( gridX, gridY );

        // Add trap complexity to message
        if ( lockDifficulty.equals( "H" )) {
            trapMsg += "sophisticated ";
        } else if ( lockDifficulty.equals( "M" )) {
            trapMsg += "moderately complex ";
        } else {
            trapMsg += "simple ";
        }

        // Add the kind of trap to message
        if ( trapType.equals( "P" )) {
            trapMsg += "poison ";
        } else if ( trapType.equals( "E" )) {
            trapMsg += "exploding ";
        } else {
            trapMsg += "spring ";
        }
        trapMsg += "trap ...";

        /* add message to history log */
        addToHistoryLog( trapMsg );

        if ( combatMode ) {
            // In combat, springing a trap spends all of the character's remaining attacks.
            currentCharacter.stats.useAllAttacks();
        }

        // Here is where we remove our trap
        selectionStack.setInteractGrid( gridX, gridY, "" );
        // The trap is cleared in both the selection stack and the local grid, so the cell cannot
        // trigger it again.
        interactGrid[gridX][gridY] = "";
        radar.updateMapPiece( gridX, gridY, false );

        // Reset the locked/stuck door check
        nearStuckDoor = false;
        nearLockedDoor = false;
        // -1 marks no object as checked, so the next proximity check re-evaluates the nearby
        // doors.
        lastObjectCheckX = -1;
        lastObjectCheckY = -1;

        // Whether the target avoided the trap's damage
        Boolean targetResisted = false;

        if ( trapType.equals( "P" )) {
            // Disease chance per difficulty is 45 for hard, 30 for moderate and 15 for simple.
            int minDamageChance = 45;
            float minPoisonDamage, maxPoisonDamage;

            // Poison damage and disease chance depend on trap difficulty
            if ( lockDifficulty.equals("H") ) {
                minPoisonDamage = 20.0f;
                maxPoisonDamage = 50.0f;
            } else if ( lockDifficulty.equals("M")) {
                minDamageChance = 30;
                minPoisonDamage = 10.0f;
                maxPoisonDamage = 30.0f;
            } else {
                minDamageChance = 15;
                minPoisonDamage = 5.0f;
                maxPoisonDamage = 15.0f;
            }

            if ( combatMode )  {
                // Disable movement
                currentCharacter.stats.movePts = 0;

            }

            library.playSound( "spell/gas.ogg" );
            float maxSoundRadius = 0.25f;
            // Noise radius grows with the trap: 0.25 for gas, 0.5 for a spring and 1.0 for an
            // explosion.
            madeNoise( combatCharacters, gridX, gridY, maxSoundRadius );

            if ( !targetResisted ) {
                float poisonResist = currentCharacter.stats.getPoisonResist();

                // character completely resists all poison ?
                if ( poisonResist > 1 ) {

                    // Yes, add to history log and notify
                    addToHistoryLog("[resist_poison_icon][Color:00A000FF]RESISTED[]!" );
                    currentCharacter.addNotification("RESIST", Notification.iconTypes.valueOf("POISON_RESIST"));

                } else {

                    // Poison damage scales by (1 - resist). For example, a roll of 20 with resist
                    // 0.25 gives 15 SP. A negative resist raises damage, and a resist of exactly
                    // 1.0 still lands here with zero damage.
                    float poisonDamage = (currentCharacter.stats.getRandomPoisonDamage( minPoisonDamage, maxPoisonDamage, currentCharacter) * ( 1.0f - poisonResist ));
                    currentCharacter.addNotification("-" + round(poisonDamage,1) + " SP", Notification.iconTypes.STAMINA);
                    // Raw stamina damage is a quarter of the scaled damage. For example, 15 SP
                    // gives 3.75 raw.
                    float rawPoisonDamag = (poisonDamage * 0.25f);
                    addToHistoryLog( "[Color:FF0000FF]" + round(poisonDamage,1) + " SP damage[]." );
                    currentCharacter.stats.reduceStamina( poisonDamage, rawPoisonDamag );

                    if(  currentCharacter.stats.getRandomDisease( minDamageChance, 0.0f, currentCharacter, 1.0f, historyLog, library )) {

                        // Character is afflicted with a disease. get one from the library ...
                        Skill disease = library.getRandomActivitySkill( currentCharacter, "E", true );
                        if ( disease != null ) {

                            currentCharacter.addNotification("DISEASED!", Notification.iconTypes.DISEASED);
                            String nameStr = "[disease_icon]" + currentCharacter.stats.getCharacterName() + " ";
                            addToHistoryLog( nameStr + "is afflicted with a " + library.getColorString("disease") + "DISEASE![]." );

                            // Add death counters if disease has a death rate ... and not already ticking.
                            if ((disease.deathRate != 0) && (currentCharacter.stats.deathCounter == 0)) {
                                // MathUtils.random(2) adds 0 to 2, so a death rate of 5 gives a
                                // countdown of 5 to 7. The counter is only set when it is 0, so a
                                // countdown already ticking is never restarted.
                                currentCharacter.stats.deathCounter = disease.deathRate + MathUtils.random(2);
                                currentCharacter.stats.deathType = "disease";
                                currentCharacter.stats.deathParam = disease.UID.toString();
                            }

                            // Add this disease to the character
                            if ( !currentCharacter.stats.hasSkill( disease.UID.toString() ) ) {

                                // Alter morale now:
                                if ( currentCharacter.isPlayerControlled() ) {
                                    // Morale drops by 0.30, adjusted by the main player's
                                    // moraleMod rather than the victim's.
                                    currentCharacter.stats.addToMorale( -0.30f, ScreenManager.getInstance().getCharacterList().getMainPlayer().stats.moraleMod );
                                }

                                // Add skill permanently to this character
                                currentCharacter.addSkill( disease.UID.toString() );

                            } else {

                                addToHistoryLog( "Luckily(???), " + currentCharacter.stats.getGenderPronoun() + " already has it!" );
                            }

                        }
                    }
                }
            }

            // Activate the GAS cloud
            activeEffects.addEffect(library, "NOTHING;[T]NOXIOUS_CLOUD_FADE_IN;[T]NOXIOUS_CLOUD_FADE_OUT", currentCharacter,
                    true, 1.0f, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(), (int) currentCharacter.getGridX(),
                    (int) currentCharacter.getGridY(), 1.0f, 0.0f, false, 1, true, true,
                    true, null, null, CharacterRenderer.tapSelectionModes.NOTHING,null, true, false, "Get_Hit", currentCharacter.getHitSound(), -1 );

        } else if ( trapType.equals( "E" )) {

            float minExplosionRoll = 5.0f, maxExplosionRoll = 15.0f;
            // Injury chance per difficulty is 75 for hard, 45 for moderate and 15 for simple.
            int minDamageChance = 45;

            // Explosion damage and injury chance depend on trap difficulty
            if ( lockDifficulty.equals("H") ) {
                minDamageChance = 75;
                minExplosionRoll = 10.0f;
                maxExplosionRoll = 25.0f;
            } else if ( lockDifficulty.equals("M")) {
                minExplosionRoll = 5.0f;
                maxExplosionRoll = 15.0f;
            } else {
                minDamageChance = 15;
                minExplosionRoll = 3.0f;
                maxExplosionRoll = 8.0f;
            }

            if ( combatMode ) {
                // Explosions and spring traps block attacks for one turn and stop movement. Poison
                // only stops movement, since its attacks were already spent above.
                currentCharacter.stats.setCantAttackStatus(1);
                currentCharacter.stats.movePts = 0;
            }
            int calcedDamageChance = minDamageChance;

            // Do some math to adjust the injury chance based on any injury modifiers, if they exist
            if ( currentCharacter.stats.injuryMod != 0 ) {
                // The compound assignment truncates the float product back to int. For example, 45
                // * (0.5 + 1) = 67.5 becomes 67.
                calcedDamageChance *= (currentCharacter.stats.injuryMod + 1);
            }

            library.playSound( "spell/explode.ogg" );
            float maxSoundRadius = 1.00f;
            madeNoise( combatCharacters, lastObjectCheckX, lastObjectCheckY, maxSoundRadius );

            // Damage character
            float damage = MathUtils.random( maxExplosionRoll - minExplosionRoll ) + minExplosionRoll;
            float finalDamageAmount = currentCharacter.mitigateDamage( damage, Armor.armorAreaTypes.NOTHING,
                    0.0f, 0.0f, true, true, false,
                    false, false, historyLog );
            // Raw damage is half the mitigated amount, rounded to one decimal. For example, 12.34
            // gives 6.2.
            float rawDamage = round( ( finalDamageAmount * 0.5f ), 1 );

            if ( !targetResisted ) {

                // Armour can bring the damage to zero. In that case there is no notification, no
                // log entry, no injury roll and no health loss, though the hit animation still
                // plays.
                if ( finalDamageAmount > 0 ) {

                    currentCharacter.addNotification("-" +round(finalDamageAmount,1)+" HP", Notification.iconTypes.HEALTH);
                    String msg = "[Color:FF0000FF]" + round( finalDamageAmount, 1 )+ " HP damage";
                    addToHistoryLog( msg + " [](" + round(rawDamage, 1) + " raw)." );

                    // MathUtils.random(int) includes both ends, so there are 101 outcomes from 0
                    // to 100. A chance of 45 hits 45 of them, and a chance of 101 or more always
                    // injures.
                    if ( MathUtils.random(100) < calcedDamageChance ) {
                        Skill injury = library.getRandomActivitySkill( currentCharacter, "K", true, true, false );
                        if ( injury != null ) {
                            String statusStr = "[injury]" + currentCharacter.stats.getCharacterName() + " ";
                            addToHistoryLog( statusStr + "receives the " + injury.name + " injury!" );
                            currentCharacter.addSkill( injury.UID );
                        }
                    }

                    // Reduce character's health
                    currentCharacter.stats.reduceHealth( finalDamageAmount, rawDamage, historyLog, true, false );
                }
            }

            // play hit animation & sound
            currentCharacter.animations.setCurrentAnimation( "Get_Hit", currentCharacter.getHitSound(), 0.0f );

            // Activate the explosion
            activeEffects.addEffect(library, "[T]EXPLOSION", currentCharacter,
                    true, 1.0f, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(), (int) currentCharacter.getGridX(),
                    (int) currentCharacter.getGridY(), 1.0f, 0.0f, false, 1, true, true,
                    true, null, null, CharacterRenderer.tapSelectionModes.FALLING_DOWN, null, false, false, "", "", -1 );

            // Destroy all items on this grid cell ...
            destroyItems( gridX, gridY );

            // Clear the current object item
            currentObjectItem = null;

        } else {

            // This is a spring trap
            float minimumDamage = 1.0f, maximumDamage = 8.0f;

            // Spring damage ranges: hard 3 to 16, moderate 2 to 8 (keeping the default maximum),
            // simple 1 to 4.
            if ( lockDifficulty.equals("H") ) {

                minimumDamage = 3.0f;
                maximumDamage = 16.0f;

            } else if ( lockDifficulty.equals("M")) {

                minimumDamage = 2.0f;

            } else {

                minimumDamage = 1.0f;
                maximumDamage = 4.0f;

            }
            if ( combatMode ) {
                currentCharacter.stats.setCantAttackStatus(1);       // Cannot attack this turn
                currentCharacter.stats.movePts = 0;                  // Stop moving
            }

            library.playSound( "sword_hit.ogg" );
            float maxSoundRadius = 0.50f;
            madeNoise( combatCharacters, lastObjectCheckX, lastObjectCheckY, maxSoundRadius );

            // Damage character
            float damage = MathUtils.random( maximumDamage - minimumDamage ) + minimumDamage;
            float finalDamageAmount, rawDamage;
            if ( targetResisted ) {
                finalDamageAmount = 0f;
                rawDamage = 0f;
            } else {
                // Spring traps are mitigated by glove armour, since the hands take the hit.
                finalDamageAmount = currentCharacter.mitigateDamage( damage, Armor.armorAreaTypes.GLOVES,
                        0.0f, 0.0f, false, true, false,
                        false, false, historyLog );
                // Raw damage is the mitigated damage times a random 0 to 0.3, plus 0.2. For
                // example, 5 HP with a roll of 0.1 gives 0.7 raw.
                rawDamage = round( ( MathUtils.random(0.3f) * finalDamageAmount ) + 0.2f, 1 );
            }

            // A zero result, from resisting or full mitigation, skips the notification, the log
            // entry and the health loss.
            if ( finalDamageAmount > 0 ) {

                currentCharacter.addNotification( "-" + round( finalDamageAmount, 1 ) + " HP", Notification.iconTypes.HEALTH);
                String msg = "[Color:FF0000FF]" + round( finalDamageAmount, 1 ) + " HP damage";
                addToHistoryLog( msg + " [](" + round(rawDamage, 1) + " raw)." );

                // Reduce character's health
                currentCharacter.stats.reduceHealth(finalDamageAmount, rawDamage, historyLog, true, false);
            }

            // play hit animation & sound
            currentCharacter.animations.setCurrentAnimation( "Get_Hit", currentCharacter.getHitSound(), 0.0f );

            // Activate the blood splatter
            activeEffects.addEffect( library, "NOTHING;[OT]BLOOD_SPLATTER",currentCharacter,
                    true, 1.0f, (int) currentCharacter.getGridX(), (int) currentCharacter.getGridY(), (int) currentCharacter.getGridX(),
                    (int) currentCharacter.getGridY(), 1.0f, 0.0f, false, 1, true, true,
                    true, null, null, CharacterRenderer.tapSelectionModes.NOTHING, null, false, false, "","", -1 );

        }

    }

    public Boolean anythingGoingOn() {

        // First, count checks for non-player or automated characters; past 1,000 give up so combat will never get stuck!
        if ( currentCharacter != null ) {
            // Only AI or automated turns count toward the breakout. This method only ever
            // increments the counter, so once it passes 1000 this returns false even while effects
            // or animations are still running.
            if ( !currentCharacter.isPlayerControlled() || currentCharacter.isAutomated() ) {
                breakoutCounter++;
                if ( breakoutCounter > 1000 ) {
                    Log.i("CombatActivity", "*** Hit Breakout counter of 1,000 ***");
                    return false;
                }
            }
        }

        // Is a combat effect still going?
        Boolean anythingGoingOn = activeEffects.effectStillGoing();
        if ( anythingGoingOn ) {
            Log.i("CombatActivity", "  active effect is still going...");
            return true;
        }

        // Is any sprite's combat active animation still going?
        anythingGoingOn = characters.anyoneInCombatActiveAnimation();
        if ( anythingGoingOn ) {
            Log.i("CombatActivity", "   character in combat still has active animation...");
            return true;
        }
        return false;
    }

}
