package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable {
    private float myWindowHeight;

    private float rightEdge;
    private TutorialObject.actionsRequired tutorialActionTaken;
    private TutorialObject.actionsRequired tutorialWaitingForAction;
    private float upScale;
    UpgradeWindow upDialog;
    long effectSoundId;
    Sound effectSound;
    /**
     * The number of entries in ali that removeFromHousing scans.
     */
    int numAlis;

    private Boolean btnBackVisible;
    private Boolean btnProceedEnabled;
    Building selectedBuilding;
    Building currentBuilding;
    Boolean buildingSetUp;
    CalloutWindow.tailTypes buildingSpeechTail;
    /**
     * The gate ticket cost accumulated as party members are placed in the paid gate slots. It is
     * clamped so it never goes below 0.
     */
    int totalCost;
    String cronePaymentDescription;
    String cronePaymentDescription1;


    CharacterList characters;
    Library library;
    ActivityListItem[] ali;
    CharacterListView cListView;

    /**
     * Assigns the selected character to an activity slot. Activities that need special handling
     * are checked by item.activity first, and the rest are dispatched by currentBuilding.action. A
     * null character or no open building ignores the tap. During the tutorial a tap counts only
     * while the chooseRoom or chooseDrinking step is waiting.
     */
    private void handleCharacterSelect(CharacterRenderer chr, ActivityListItem item) {
        if (chr == null) {
            return;
        }
        if (currentBuilding == null) {
            return;
        }
        if (library.doingTutorial) {
            if (tutorialWaitingForAction == TutorialObject.actionsRequired.chooseRoom ||
                    tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking) {
                // fine
            } else {
                return;
            }
        }
        int ii;
        Boolean foundOne = false;
        if (item.activity == CharacterStats.activities.REMOVE_CURSE) {
            Log.i("TownActivity", "activity is REMOVE_CURSE");

            Boolean inventoryHasOneInstance = false;
            Boolean inventoryHasTheOtherInstance = false;

            // first search each player for an instance of the item we need
            for (ii = 0; ii < characters.getPlayers().size(); ii++) {
                CharacterRenderer player = characters.getPlayers().get(ii);
                if (player.hasItemWithGenericDescription(cronePaymentDescription)) {
                    inventoryHasOneInstance = true;
                }
                if (player.hasItemWithGenericDescription(cronePaymentDescription1)) {
                    inventoryHasTheOtherInstance = true;
                }
            }

            // Nothing happens unless at least one party member holds either of the two payment
            // items.
            if (inventoryHasOneInstance != true && inventoryHasTheOtherInstance != true) {
                return;
            }

            CharacterListItem cl;

            // set the pending character for the item
            if (chr != null) {
                item.setCharacter(chr);

                Log.i("TownActivity", "pending char is " + chr.stats.getCharacterName());
            } else {
                return;
            }

            Boolean foundIt = false;
            // The first payment description is used whenever anyone holds it, and the second only
            // otherwise. The loop stops at the first player whose removal succeeds, so exactly one
            // item is taken.
            if (inventoryHasOneInstance == true) {
                for (ii = 0; ii < characters.getPlayers().size() && foundIt != true; ii++) {
                    CharacterRenderer player = characters.getPlayers().get(ii);
                    foundIt = player.removeFromInventoryByGenericDescription(cronePaymentDescription, true);
                }
            } else {
                for (ii = 0; ii < characters.getPlayers().size() && foundIt != true; ii++) {
                    CharacterRenderer player = characters.getPlayers().get(ii);
                    foundIt = player.removeFromInventoryByGenericDescription(cronePaymentDescription1, true);
                }
            }

            if (foundIt == true) {
                String payment;
                String skillsToRemove = "";

                // Only curses that are marked bad are lifted. Each one gets its own news entry and
                // cackle, and every entry names the same payment item.
                for (String skillForSkill : chr.stats.getSkills()) {
                    Skill LibSkill;
                    LibSkill = library.getSkillFromLibrary(skillForSkill);
                    if (LibSkill != null && LibSkill.isCurse() == true) {
                        if (LibSkill.bad == true) {
                            payment = chr.stats.getCharacterName() + " has been cured of the '" + LibSkill.name + "' curse. ";

                            if (inventoryHasOneInstance == true) {
                                payment += Library.toTitleCase(library.getAAN(cronePaymentDescription)) + " " + cronePaymentDescription;
                            } else {
                                payment += Library.toTitleCase(library.getAAN(cronePaymentDescription1)) + " " + cronePaymentDescription1;
                            }

                            payment += " has been removed from your inventory. ";

                            // Matched skills are joined with ';' and removed only after the loop,
                            // so the skill list being iterated is not changed during iteration.
                            // For example, two curses "a" and "b" give "a;b", which later splits
                            // into two removals.
                            if (!skillsToRemove.equals("")) {
                                skillsToRemove += ";";
                            }
                            skillsToRemove += skillForSkill;
                            // A new region is built from the portrait before flipping, so the
                            // vertical flip applies only to the news-log image and not to the
                            // region the character keeps.
                            TextureRegion tr = new TextureRegion(chr.getPortraitTR());
                            if (chr.isPortraitFlipped() == true) {
                                tr.flip(false, true);
                            }

                            addNewsLogEntrySimple(payment, tr, chr.getId().toString());
                            library.playSound("cackle");
                        }
                    }
                }

                // When no skill matched, split gives one empty element, so removeSkill is called
                // once with an empty name.
                String[] ulist = skillsToRemove.split(";");
                int moo = ulist.length;
                for (ii = 0; ii < moo; ii++) {
                    chr.removeSkill(ulist[ii], true);
                }
                // On success the slot is released and the character's activity is reset to NONE,
                // so the list row shows them as free again.
                item.setCharacter(null);
                chr.stats.setCurrentActivity(CharacterStats.activities.NONE);
                cl = cListView.getCharacterListItem(chr);
                cl.updateActivity();
                cl.updateStatus();

                doAcceptSpeech(chr, item);
            }
            return;
        }


        if (item.activity == CharacterStats.activities.CURE) {
            Log.i("TownActivity", "activity is CURE");

            // The cure is paid in coins scaled by character level and is charged before the skills
            // are checked, so the cost applies even if nothing is cured. The item's own sound
            // replaces the usual money sound.
            if (library.money >= item.getCost(chr.stats.level)) {
                // do nothing
            } else {
                return;
            }

            // set the pending character for the item
            if (chr != null) {
                item.setCharacter(chr);

                Log.i("TownActivity", "pending char is " + chr.stats.getCharacterName());
            } else {
                return;
            }
            library.subtractMoneyNoSound(item.getCost(chr.stats.level));
            item.playSound();
            String payment;
            String skillsToRemove = "";

            for (String skillForSkill : chr.stats.getSkills()) {
                Skill LibSkill;
                LibSkill = library.getSkillFromLibrary(skillForSkill);
                // Only temporary afflictions that are bad and do not prevent are cured here.
                // Diseases and injuries are excluded.
                if ((LibSkill != null && LibSkill.temporary == true) && !LibSkill.isDisease() && !LibSkill.isInjury()) {
                    if (LibSkill.bad == true && LibSkill.prevents == false) {
                        payment = chr.stats.getCharacterName() + " has been cured of the '" + LibSkill.name + "' affliction.";

                        if (!skillsToRemove.equals("")) {
                            skillsToRemove += ";";
                        }
                        skillsToRemove += skillForSkill;
                        TextureRegion tr = new TextureRegion(chr.getPortraitTR());
                        if (chr.isPortraitFlipped() == true) {
                            tr.flip(false, true);
                        }

                        addNewsLogEntrySimple(payment, tr, chr.getId().toString());
                    }
                }
            }

            String[] ulist = skillsToRemove.split(";");
            int moo = ulist.length;
            for (ii = 0; ii < moo; ii++) {
                chr.removeSkill(ulist[ii], true);
            }
            item.setCharacter(null);
            doAcceptSpeech(chr, item);
            return;
        }

        // This branch only checks that the feed cost is affordable; it takes no coins itself.
        // Carry weight is recalculated after eatFood so that it reflects whatever eating changed.
        if (item.activity == CharacterStats.activities.FEED_NORMAL
                || item.activity == CharacterStats.activities.FEED_FINE) {
            Log.i("TownActivity", "activity is " + item.activity.toString());
            // check if the player can afford to do this activity
            if (library.money >= item.getCost(chr.stats.level)) {
                // do nothing
            } else {
                return;
            }
            String speechResult;
            speechResult = eatFood(chr, (item.activity == CharacterStats.activities.FEED_FINE), false);
            chr.calculateCarryWeight();
            item.setCharacter(null);
            showConfirmDialog(speechResult, ConfirmDialog.widthTypes.WIDE, true);
            return;
        }

        int ii2;
        // The festival games occupy the first four slots. A character already in one of them
        // aborts the tap, and if all four are full nothing happens. After this block, processing
        // continues with the chosen slot.
        if (item.activity == CharacterStats.activities.FESTIVAL_GAMES) {
            Log.i("TownActivity", "hit FAIR_MERCHANT");

            // The break skips the loop increment, so ii2 is left at the index of the first free
            // slot among ali[0] to ali[3], and that slot then replaces the tapped item.
            for (ii2 = 0; ii2 < 4 && foundOne == false; ii2++) {
                if (ali[ii2].getCharacter() == null) {
                    foundOne = true;
                    break;
                } else {
                    if (ali[ii2].getCharacter() == chr) {
                        return;
                    }
                }
            }

            if (foundOne == false) {
                return;
            } else {
                Log.i("TownActivity", "set it");
                // and set it
                item = ali[ii2];
            }
        }


        if (item.activity == CharacterStats.activities.RENAME_CHARACTER) {
            Log.i("TownActivity", "activity is RENAME_CHARACTER");

            // Renaming uses the library's fixed price rather than the item's level-based cost, and
            // it tells the player the price when they are short of coins.
            if (library.money >= library.getCost(Library.purchaseItems.RENAME_CHARACTER)) {
                // do nothing
            } else {
                showConfirmDialog("You need to pay " + library.getCost(Library.purchaseItems.RENAME_CHARACTER) + " coins to do this.", true);
                return;
            }

            // set the pending character for the item
            if (chr != null) {
                item.setCharacter(chr);

                Log.i("TownActivity", "pending char is " + chr.stats.getCharacterName());
            } else {
                return;
            }

            // Coins are taken before the rename window opens. An existing UpgradeWindow is
            // reinitialised instead of being recreated.
            library.subtractMoney(library.getCost(Library.purchaseItems.RENAME_CHARACTER));

            // hand the character to the UpgradeWindow so the user can rename them
            ArrayList<CharacterRenderer> rPlayers = new ArrayList<CharacterRenderer>();
            rPlayers.add(chr);

            if (upDialog == null) {
                upDialog = new UpgradeWindow(0.0f, 0.0f, rightEdge, myWindowHeight, upScale,
                        rPlayers, library, UpgradeWindow.panels.NAME_CHARACTER, false, false, true);
            } else {
                upDialog.init(0.0f, 0.0f, rightEdge, myWindowHeight, upScale,
                        rPlayers, library, UpgradeWindow.panels.NAME_CHARACTER, false, false, true);
            }

            item.setCharacter(null);
            return;
        }


        if (item.activity == CharacterStats.activities.FACELIFT) {
            Log.i("TownActivity", "activity is FACELIFT");

            // A facelift is paid in mushrooms, counted across the character's inventory and the
            // shared storage together.
            int costItemHave = 0;
            costItemHave += chr.countInventoryInstances(Item.itemTypes.MUSHROOM);
            costItemHave += library.countItemTypesInStorage(Item.itemTypes.MUSHROOM);

            if (costItemHave >= item.getCost(chr.stats.level)) {
                // do nothing
            } else {
                return;
            }

            // set the pending character for the item
            if (chr != null) {
                item.setCharacter(chr);

                Log.i("TownActivity", "pending char is " + chr.stats.getCharacterName());
            } else {
                return;
            }

            Log.i("TownActivity", "I have " + costItemHave + " mushrooms total");
            int amtToRemove = item.getCost(chr.stats.level);
            int amtRemoved = 0;
            int amtStillNeed = 0;
            Log.i("TownActivity", "subtracting " + amtToRemove + " mushrooms from inventory");
            // The character's own mushrooms are used first and storage covers the rest. For
            // example, a cost of 5 with 3 in inventory removes 3 there and 2 from the chest.
            amtRemoved = chr.removeXInventoryInstances(Item.itemTypes.MUSHROOM, amtToRemove);
            amtStillNeed = (amtToRemove - amtRemoved);
            Log.i("TownActivity", "I have " + chr.countInventoryInstances(Item.itemTypes.MUSHROOM) + " mushrooms left in inventory");

            if (amtStillNeed > 0) {
                Log.i("TownActivity", "subtracting " + amtStillNeed + " mushrooms from chest");
                library.removeXItemTypesInStorage(Item.itemTypes.MUSHROOM, amtStillNeed);
            }
            Log.i("TownActivity", "I have " + library.countItemTypesInStorage(Item.itemTypes.MUSHROOM) + " mushrooms left in chest");

            item.playSound();
            // add the character to the UpgradeWindow, so the user can modify their face.
            ArrayList<CharacterRenderer> rPlayers = new ArrayList<CharacterRenderer>();
            rPlayers.add(chr);

            if (upDialog == null) {
                upDialog = new UpgradeWindow(0.0f, 0.0f, rightEdge, myWindowHeight, upScale,
                        rPlayers, library, UpgradeWindow.panels.CREATE_CHARACTER, false, true, false);
            } else {
                upDialog.init(0.0f, 0.0f, rightEdge, myWindowHeight, upScale,
                        rPlayers, library, UpgradeWindow.panels.CREATE_CHARACTER, false, true, false);
            }
            item.setCharacter(null);
            return;
        }

        switch (currentBuilding.action) {
            case GATE:
                // The four gate slots are ali[0] to ali[3]. A character already placed there, or a
                // full gate, leaves everything unchanged.
                for (ii = 0; ii < 4 && foundOne == false; ii++) {
                    if (ali[ii].getCharacter() == null) {
                        foundOne = true;
                        break;
                    } else {
                        if (ali[ii].getCharacter() == chr) {
                            return;
                        }
                    }
                }

                if (foundOne == false) {
                    return;
                }
                ali[ii].setCharacter(chr);
                // Gate positions are passed 1-based, so slot 0 is position 1.
                chr.stats.setCurrentActivity(CharacterStats.activities.GATE, ii + 1);
                CharacterListItem cl;
                cl = cListView.getCharacterListItem(chr);
                cl.updateActivity();
                cl.updateStatus();

                int numAssigned = 0;
                int i2;
                for (i2 = 0; i2 < 4; i2++) {
                    if (ali[i2].getCharacter() != null) {
                        numAssigned++;
                    }
                }

                if (ali[ii].getCharacter().isMainPlayer() == false) {
                    doAcceptSpeech(ali[ii]);
                }

                // Only the first gate slot is free. Every other slot adds one gate ticket to
                // totalCost.
                if (ii == 0) {
                } else {
                    totalCost += library.getCost(Library.purchaseItems.GATE_TICKET);
                }

                if (totalCost < 0) {
                    totalCost = 0;
                }

                // Proceed stays enabled only while the accumulated ticket cost is affordable.
                if (totalCost > library.money || numAssigned == 0) {
                    btnProceedEnabled = false;
                } else {
                    btnProceedEnabled = true;
                }
                break;
            case ROOMS:
                switch (item.activity) {
                    // The alley has a single slot, ali[0], and is free. When it is occupied, its
                    // occupant is evicted and the tapped item takes the new character.
                    case ALLEY_ROOM:
                        for (ii = 0; ii < 1 && foundOne == false; ii++) {
                            if (ali[ii].getCharacter() == null) {
                                foundOne = true;
                                break;
                            } else {
                                if (ali[ii].getCharacter() == chr) {
                                    return;
                                }
                            }
                        }

                        if (foundOne == true) {
                            item = ali[ii];
                        } else {
                            // if we didn't find an empty one, then take this one
                            removeFromHousing(item.getCharacter());
                        }
                        // Clearing the character's old slot must come before the new one is set;
                        // in the other order this call would also empty the slot just assigned.
                        removeFromHousing(chr);
                        item.setCharacter(chr);
                        chr.stats.housedAt = CharacterStats.housing.ALLEY;
                        if (chr.isMainPlayer()) {
                            removeNonHousedNegativeEffect(chr, false);
                        }
                        doRoomSpeech(chr, item);
                        tutorialActionTaken = TutorialObject.actionsRequired.chooseRoom;
                        break;
                    case TAVERN_ROOM: {
                        if (library.money >= item.getCost(chr.stats.level)) {
                            // do nothing
                        } else {
                            return;
                        }

                        // Tavern rooms are ali[1] to ali[4], and Inn rooms below are ali[5] to
                        // ali[10]. When all are full, the tapped room's occupant is evicted. The
                        // charge is always the tapped item's cost, even when a different free room
                        // is used.
                        for (ii = 1; ii < 5 && foundOne == false; ii++) {
                            if (ali[ii].getCharacter() == null) {
                                foundOne = true;
                                break;
                            } else {
                                if (ali[ii].getCharacter() == chr) {
                                    return;
                                }
                            }
                        }

                        ActivityListItem room;
                        if (foundOne == true) {
                            room = ali[ii];
                        } else {
                            // if we didn't find an empty one, then take this one
                            removeFromHousing(item.getCharacter());
                            room = item;
                        }
                        removeFromHousing(chr);
                        room.setCharacter(chr);
                        chr.stats.housedAt = CharacterStats.housing.TAVERN;
                        if (chr.isMainPlayer()) {
                            removeNonHousedNegativeEffect(chr, false);
                        }
                        library.subtractMoney(item.getCost(chr.stats.level));

                        doRoomSpeech(chr, room);
                        tutorialActionTaken = TutorialObject.actionsRequired.chooseRoom;
                        break;
                    }
                    case INN_ROOM: {
                        if (library.money >= item.getCost(chr.stats.level)) {
                            // do nothing
                        } else {
                            return;
                        }

                        for (ii = 5; ii < 11 && foundOne == false; ii++) {
                            if (ali[ii].getCharacter() == null) {
                                foundOne = true;
                                break;
                            } else {
                                if (ali[ii].getCharacter() == chr) {
                                    return;
                                }
                            }
                        }

                        ActivityListItem room;
                        if (foundOne == true) {
                            room = ali[ii];
                        } else {
                            // if we didn't find an empty one, then take this one
                            removeFromHousing(item.getCharacter());
                            room = item;
                        }
                        removeFromHousing(chr);
                        room.setCharacter(chr);
                        chr.stats.housedAt = CharacterStats.housing.INN;
                        if (chr.isMainPlayer()) {
                            removeNonHousedNegativeEffect(chr, false);
                        }
                        library.subtractMoney(item.getCost(chr.stats.level));

                        doRoomSpeech(chr, room);
                        tutorialActionTaken = TutorialObject.actionsRequired.chooseRoom;
                        break;
                    }

                    case HOUSE_ROOM:
                        // HOUSE uses ali[11] to ali[17] and HOUSE1 uses ali[11] to ali[19], so the
                        // two ranges overlap. Neither house records a tutorial action.
                        for (ii = 11; ii < 18 && foundOne == false; ii++) {
                            if (ali[ii].getCharacter() == null) {
                                foundOne = true;
                                break;
                            } else {
                                if (ali[ii].getCharacter() == chr) {
                                    return;
                                }
                            }
                        }

                        if (foundOne == true) {
                            item = ali[ii];
                        } else {
                            // if we didn't find an empty one, then take this one
                            removeFromHousing(item.getCharacter());
                        }
                        removeFromHousing(chr);
                        item.setCharacter(chr);
                        chr.stats.housedAt = CharacterStats.housing.HOUSE;
                        if (chr.isMainPlayer()) {
                            removeNonHousedNegativeEffect(chr, false);
                        }
                        doRoomSpeech(chr, item);
                        break;

                    case HOUSE1_ROOM:
                        for (ii = 11; ii < 20 && foundOne == false; ii++) {
                            if (ali[ii].getCharacter() == null) {
                                foundOne = true;
                                break;
                            } else {
                                if (ali[ii].getCharacter() == chr) {
                                    return;
                                }
                            }
                        }

                        if (foundOne == true) {
                            item = ali[ii];
                        } else {
                            // if we didn't find an empty one, then take this one
                            removeFromHousing(item.getCharacter());
                        }
                        removeFromHousing(chr);
                        item.setCharacter(chr);
                        chr.stats.housedAt = CharacterStats.housing.HOUSE1;
                        if (chr.isMainPlayer()) {
                            removeNonHousedNegativeEffect(chr, false);
                        }
                        doRoomSpeech(chr, item);
                        break;

                    default:
                        break;
                }
                break;
            case JOBS:
                // The job's previous holder is reset to NONE before the new character takes the
                // slot. The assignment is also stored on the job found by internalID.
                if (item.activity == CharacterStats.activities.JOBS) {
                    if (item.getCharacter() != null) {
                        item.getCharacter().stats.setCurrentActivity(CharacterStats.activities.NONE);

                        cListView.getCharacterListItem(item.getCharacter()).updateActivity();
                    }
                    item.setCharacter(chr);
                    chr.stats.setCurrentActivity(item.activity);

                    if (cListView != null) {
                        cListView.getCharacterListItem(chr).updateActivity();
                    }

                    if (item.getCharacter().isMainPlayer() == false) {
                        doAcceptSpeech(item);
                    }

                    library.jobsList.getJob(item.internalID).setAssignedCharacter(chr);

                    // The reminder about when slotted activities run is shown at most once and
                    // never during the tutorial.
                    if (library.doingTutorial || library.gaveMessageAboutSlotting) {
                        // do nothing
                    } else {
                        library.playSound("alert");
                        showConfirmDialog("Remember when you slot a character to do an activity, they don't actually do it until either someone in your party goes through the Gate, or you tap on the HOURGLASS button to advance to the next month.", ConfirmDialog.widthTypes.WIDE, true);
                        library.gaveMessageAboutSlotting = true;
                    }

                } else if (item.activity == CharacterStats.activities.QUESTS) {
                    // Accepting a quest always puts the main player in the slot, whichever
                    // character was tapped. Every party member's inventory is then re-flagged for
                    // quest items, because the set of accepted quests has changed.
                    item.setCharacter(characters.getMainPlayer());
                    library.questItemsList.getQuestItem(item.internalID).accepted = true;

                    for (int i = 0; i < characters.getPlayers().size(); i++) {
                        CharacterRenderer crr = characters.getPlayers().get(i);
                        Log.i("TownActivity", "re-evaluating quest inventory for " + crr.stats.getCharacterName(), true);

                        for (InventoryItem inv : crr.getInventory()) {
                            inv.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(inv);
                        }
                    }
                }

                break;
            default:
                Log.i("TownActivity", "doing default for handleCharacterSelect()");
                // check if the player can afford to do this activity
                if (library.money >= item.getCost(chr.stats.level) || library.doingTutorial) {
                    // do nothing
                } else {
                    return;
                }

                // A slot holds one character, so the previous holder is cleared and their row
                // refreshed before the new one is placed.
                if (item.getCharacter() != null) {
                    item.getCharacter().stats.setCurrentActivity(CharacterStats.activities.NONE);

                    if (cListView != null) {
                        cListView.getCharacterListItem(item.getCharacter()).updateActivity();
                    }

                }
                item.setCharacter(chr);
                chr.stats.setCurrentActivity(item.activity);

                if (cListView != null) {
                    cListView.getCharacterListItem(chr).updateActivity();
                }

                if (item.getCharacter().isMainPlayer() == false) {
                    doAcceptSpeech(item);
                }

                if (!library.doingTutorial) {
                    library.subtractMoney(item.getCost(chr.stats.level));
                }

                // for the tutorial
                if (tutorialWaitingForAction == TutorialObject.actionsRequired.chooseDrinking) {
                    tutorialActionTaken = TutorialObject.actionsRequired.chooseDrinking;
                }

                if (library.doingTutorial || library.gaveMessageAboutSlotting) {
                    // do nothing
                } else {
                    library.playSound("alert");
                    showConfirmDialog("Remember when you slot a character to do an activity, they don't actually do it until either someone in your party goes through the Gate, or you tap on the HOURGLASS button to advance to the next month.", ConfirmDialog.widthTypes.WIDE, true);
                    library.gaveMessageAboutSlotting = true;
                }
                break;
        }
    }

    /**
     * Clears every slot in ali[0] to ali[numAlis-1] that holds this character, so a character
     * found in several slots is removed from all of them. Their housing is then set to NONE. A
     * null character is ignored.
     */
    private void removeFromHousing(CharacterRenderer chr) {
        if (chr == null) {
            return;
        }
        int iii;
        for (iii = 0; iii < numAlis; iii++) {
            if (ali[iii].getCharacter() != null &&
                    ali[iii].getCharacter() == chr) {
                ali[iii].setCharacter(null);
            }
        }
        chr.stats.housedAt = CharacterStats.housing.NONE;
    }

    /**
     * Opens the screen for a building action. The looping effect sound is lowered to 0.2 while a
     * building is set up. An unsupported action closes the building and restores the volume to
     * 1.0.
     */
    private void setupBuilding(Building.Actions action) {
        // The speech tail is reset so that a previous building's callout does not carry over.
        buildingSpeechTail = CalloutWindow.tailTypes.NONE;


        if (effectSound != null) {
            effectSound.setVolume(effectSoundId, 0.2f);
        }

        switch (action) {
            case GATE:
                setupGate();
                break;
            case FOREST:
                setupForest();
                break;
            case ROOMS:
                setupRooms();
                break;
            case TAVERN:
                setupTavern();
                break;
            case INN:
                setupInn();
                break;
            case JOBS:
                setupJobs();
                break;
            case CHURCH:
                setupChurch();
                break;
            case CRONE:
                setupCrone();
                break;
            case ARMORY:
                setupArmory();
                break;
            case LAB:
                setupLab();
                break;
            case BOOKS:
                setupBooks();
                break;
            case MONASTERY:
                setupMonastery();
                break;
            case BLACKSMITH:
                setupBlacksmith();
                break;
            case STONES:
                setupStones();
                break;
            case MAYOR:
                setupMayor();
                break;
            case MERCHANT:
                setupMerchant();
                break;
            case FAIR_MERCHANT:
                setupFairMerchant();
                break;
            case BANK:
                setupBank();
                break;
            default:
                // other actions are not supported
                Log.i("TownActivity", "unsupported building action: " + selectedBuilding.action.toString());

                currentBuilding = null;
                buildingSetUp = false;
                btnBackVisible = false;

                if (effectSound != null) {
                    effectSound.setVolume(effectSoundId, 1.0f);
                }

                break;
        }
    }

}
