package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

/**
 * Town screen. It drives the split loot and gate select dialogs frame by frame, steps expansion
 * pack downloads, and settles loot, morale and news when the party returns from the Gate.
 */
public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable
{
    Library library;

    private InputMultiplexer multiplexer;

    private float gtWidth, gtScale;

    private Stage stage;

    CharacterList characters;
    CharacterListView cListView;
    private float myWindowHeight;
    private CalloutWindow tipWindow;

    // split loot, pick gate, and confirm dialog
    GateSelectDialog gateDialog;
    SplitLootWindow lootDialog;
    private ConfirmDialog confirmDialog;

    // action to run once the wait screen is done
    private actions pendingAction;
    /**
     * Written when the split loot dialog closes and read by returnFromCombat.
     */
    private int lootShare, lootPlayerShare, lootPlayerDeduction;
    /**
     * mainCharacterHasLoot is assigned only when a single player returns.
     */
    private Boolean anyoneHasDamagedArmor, anyoneLowMorale, mainCharacterHasLoot;

    public void updateSplitLootWindow()
    {
        if(lootDialog == null)
            return;

        if(!lootDialog.wasSetUp())
        {
            Log.i("TownActivity", "setting up Split Loot Dialog.");

            // Marked before showing, so this setup branch runs only once per dialog.
            lootDialog.markAsSetUp();

            if(tipWindow != null)
                tipWindow.hide();

            // The stage must take input before the dialog is shown, or the dialog cannot be
            // clicked.
            setStageAsInputProcessor();
            lootDialog.show(stage);

            Gdx.graphics.requestRendering();
        }

        // While the dialog is open, each frame only acts and draws. The closing steps below run
        // once needToCloseDialog turns true.
        if(!lootDialog.needToCloseDialog())
        {
            stage.act(Gdx.graphics.getDeltaTime());

            lootDialog.update();

            if(lootDialog.needRefresh)
            {
                lootDialog.refreshDisplay();
            }

            stage.draw();

            return;
        }

        Log.i("TownActivity", "kill split loot dialog. ");

        // Read the shares before the dialog is disposed and nulled. returnFromCombat uses these
        // fields when more than one player returned.
        lootPlayerDeduction = lootDialog.getPlayerDeduction();
        lootPlayerShare = lootDialog.getShare(true);
        lootShare = lootDialog.getShare(false);

        lootDialog.dispose();
        lootDialog = null;

        tipWindow.hide();

        library.playSound("click3");

        Gdx.input.setInputProcessor(multiplexer);

        // Set the action before starting the wait screen, so returnFromCombat runs once the wait
        // screen is done.
        pendingAction = actions.RETURN_FROM_COMBAT;

        startWaitScreen("Ending Month ... Please Wait");

        Gdx.graphics.requestRendering();
    }

    public void updateGateSelectWindow()
    {
        if(gateDialog == null)
            return;

        if(!gateDialog.isVisible())
            return;

        if(!gateDialog.wasSetUp())
        {
            Log.i("TownActivity", "setting up Gate Select Dialog.");

            gateDialog.markAsSetUp();

            if(tipWindow != null)
                tipWindow.hide();

            setStageAsInputProcessor();
            gateDialog.show(stage);

            Gdx.graphics.requestRendering();
        }

        // While a download is running, the progress bar and the download stage advance once per
        // frame.
        if(gateDialog.downloadStage != GateSelectDialog.downloadStages.NOTHING)
        {
            gateDialog.updateProgress(Gdx.graphics.getDeltaTime());
            processExpansionDownload();
            gateDialog.refreshDisplay();
        }

        if(!gateDialog.needToCloseDialog())
        {
            stage.act(Gdx.graphics.getDeltaTime());

            // A settings refresh rebuilds the dialog at the current size. The new dialog has not
            // been set up yet, so this frame skips update and draw.
            if (ScreenManager.getInstance().getGameSettings().doSettingsRefresh() && !ScreenManager.getInstance().getGame().isUsingSteam())
            {
                float scale = myWindowHeight * 1;

                gateDialog = null;

                gateDialog = new GateSelectDialog((int) gtWidth, (int) scale, gtScale);

                return;
            }

            gateDialog.update();

            if(gateDialog.needsRefresh())
                gateDialog.refreshDisplay();

            stage.draw();

            // A pending confirm message is shown once, guarded by setupConfirm. Input goes to the
            // multiplexer while the confirm dialog is up. Once it is hidden, the message is
            // cleared, the gate list is rebuilt and the stage takes input again.
            if(!gateDialog.confirmMessage.equals(""))
            {
                if(!gateDialog.setupConfirm)
                {
                    showConfirmDialog(gateDialog.confirmMessage, ConfirmDialog.widthTypes.FULL_SCREEN, true);

                    gateDialog.setupConfirm = true;

                    Gdx.input.setInputProcessor(multiplexer);
                }
                else if(!confirmDialog.isVisible())
                {
                    gateDialog.confirmMessage = "";

                    gateDialog.setupGateListTable();

                    setStageAsInputProcessor();
                }

            }
            else
            {
                // With no confirm message pending, input follows whichever dialog is visible.
                if(confirmDialog.isVisible())
                    Gdx.input.setInputProcessor(multiplexer);
                else
                    setStageAsInputProcessor();
            }

            return;
        }

        Log.i("TownActivity", "kill gate select dialog. ");

        int worldBonus = 0;
        String world = gateDialog.getSelection();

        Log.i("TownActivity", "world selected = " + world);

        if(gateDialog.randomWorld)
        {
            world = gateDialog.getRandomWorld();
            // Choosing a random gate is rewarded by the number of other open worlds. Example: 4
            // open worlds give (4 - 1) * 2 = 6, and a single open world gives 0.
            worldBonus = (gateDialog.numOpenWorlds-1) * 2;
            Log.i("TownActivity", "random world selected = " + world + " bonus=" + worldBonus);
        }

        gateDialog.closeDialog();

        tipWindow.hide();

        library.playSound("click3");

        Gdx.input.setInputProcessor(multiplexer);

        Gdx.graphics.requestRendering();

        if(!world.equals("")) // user selected a world, not closed and canceled out of dialog
            enterGate(world, worldBonus);
    }

    /**
     * Advances the expansion download by one stage per call. The order is START,
     * DELETE_EXISTING_ZIP, DOWNLOAD, WAIT_FOR_DOWNLOAD_FINISH, UNZIP, LOAD, SAVE_SETTINGS, DONE,
     * then NOTHING. Any failure drops straight to NOTHING, stops the progress bar and shows the
     * message.
     */
    public void processExpansionDownload()
    {
        if(gateDialog == null)
            return;

        if(!gateDialog.isVisible())
            return;

        Log.i("TownActivity", "processExpansionDownload(): " + gateDialog.downloadStage.toString());

        // Paths are built from downloadingDesig before the switch. START sets it, so only the
        // later stages use the new designation.
        String world = gateDialog.downloadingDesig;
        Boolean isSteamBranch = false;
        String gameFile = "idc_expansion_" + world + ".zip";
        String gamePath = "data/expansion/expansion_" + world + "/";
        String message;

        switch(gateDialog.downloadStage)
        {
            case START:
                // Lowercased so the zip name and folder path use lowercase.
                gateDialog.downloadingDesig = gateDialog.si.selectedId.toLowerCase();
                gateDialog.startProgress(40.0f);
                gateDialog.downloadStage = GateSelectDialog.downloadStages.DELETE_EXISTING_ZIP;
                break;
            case DELETE_EXISTING_ZIP:
                // Removing a leftover zip forces a fresh download unless the library flag says to
                // keep it.
                if(!library.DONT_DELETE_EXISTING_ZIP_FILE)
                {
                    if(Gdx.files.local(gamePath + gameFile).exists())
                    {
                        Gdx.files.local(gamePath + gameFile).delete();
                    }
                }
                gateDialog.updateProgressMinimum(0.1f);
                gateDialog.downloadStage = GateSelectDialog.downloadStages.DOWNLOAD;
                break;
            case DOWNLOAD:
                if(!Gdx.files.local(gamePath + gameFile).exists())
                {
                    library.downloadExpansionPack(world);
                }
                else
                {
                    ScreenManager.getInstance().getGame().finishedTask = true; // bypass download if zip already exists
                }
                gateDialog.downloadStage = GateSelectDialog.downloadStages.WAIT_FOR_DOWNLOAD_FINISH;
                break;
            case WAIT_FOR_DOWNLOAD_FINISH:
                Boolean exists = Gdx.files.local(gamePath + gameFile).exists();

                Log.i("TownActivity", "finishedTask=" + ScreenManager.getInstance().getGame().finishedTask + " taskSuccessful=" + ScreenManager.getInstance().getGame().taskSuccessful + " exists=" + exists);

                // Stays in this stage, polling every frame, until the game reports the task
                // finished.
                if(ScreenManager.getInstance().getGame().finishedTask)
                {
                    if(!ScreenManager.getInstance().getGame().taskSuccessful)
                    {
                        message = ScreenManager.getInstance().getGame().taskMessage;

                        if(message.equals(""))
                            message = "There was an error downloading the file. Please try again later.";

                        gateDialog.downloadStage = GateSelectDialog.downloadStages.NOTHING;
                        gateDialog.stopProgress();

                        showConfirmDialog(message, true);

                        return;
                    }
                    else
                    {
                        gateDialog.updateProgressMinimum(0.5f);
                        gateDialog.downloadStage = GateSelectDialog.downloadStages.UNZIP;
                    }
                }
                break;
            case UNZIP:
                Log.i("TownActivity", "moving on to unzipping...");

                boolean unzipSuccessful = library.unzipExpansionPack(world);

                if(!unzipSuccessful)
                {
                    message = "There was a problem unzipping the files for the expansion pack. Please try again later.";

                    gateDialog.downloadStage = GateSelectDialog.downloadStages.NOTHING;
                    gateDialog.stopProgress();

                    showConfirmDialog(message, true);

                    return;
                }
                else
                {
                    gateDialog.updateProgressMinimum(0.7f);
                    gateDialog.downloadStage = GateSelectDialog.downloadStages.LOAD;
                }
                break;
            case LOAD:
                // add expansion pack info, then load
                ScreenManager.getInstance().getGameSettings().addExpansionPack(world, true);

                Boolean result = library.loadDLCAssets(world, true);

                // The stored error message is cleared only when loading succeeded.
                if(result)
                    ScreenManager.getInstance().getGameSettings().getExpansionPack(world).errorMessage = "";

                Log.i("TownActivity", "Expansion Pack Libraries Loaded: " + result);

                ScreenManager.getInstance().getGameSettings().getExpansionPack(world).librariesLoaded = result;

                gateDialog.updateProgressMinimum(0.8f);
                gateDialog.downloadStage = GateSelectDialog.downloadStages.SAVE_SETTINGS;
                break;
            case SAVE_SETTINGS:
                // Settings are saved before the load result is checked, so a failed pack is still
                // saved with librariesLoaded false.
                ScreenManager.getInstance().getGameLoader().saveSettings();

                if(!ScreenManager.getInstance().getGameSettings().getExpansionPack(world).librariesLoaded)
                {
                    Log.i("TownActivity", "Expansion Pack Libraries were not loaded in prior step ");

                    message = library.getLastErrorMessage();

                    gateDialog.downloadStage = GateSelectDialog.downloadStages.NOTHING;
                    gateDialog.stopProgress();

                    showConfirmDialog(message, true);

                    return;
                }
                else
                {
                    // The zip is removed only after the libraries loaded, unless the library flag
                    // keeps it.
                    if(!library.DONT_DELETE_EXISTING_ZIP_FILE)
                    {
                        Log.i("TownActivity", "delete " + gamePath + gameFile);

                        if(Gdx.files.local(gamePath + gameFile).exists())
                            Gdx.files.local(gamePath + gameFile).delete();
                        else
                            Log.i("TownActivity", "file doesn't exist");
                    }
                }
                gateDialog.updateProgressMinimum(1.0f);
                gateDialog.downloadStage = GateSelectDialog.downloadStages.DONE;
                break;
            case DONE:
                // Back to NOTHING, so updateGateSelectWindow stops driving the download and the
                // gate list is usable again.
                gateDialog.hideProgress();

                gateDialog.downloadStage = GateSelectDialog.downloadStages.NOTHING;

                // return back to gate selection

                break;
        }
    }

    /**
     * Settles a return from the Gate. It credits the main player's share, sends the party's loot
     * to the Merchant, resets per-expedition state and posts news entries. Call it after the split
     * loot dialog has filled the loot fields.
     */
    public void returnFromCombat()
    {
        Boolean showLogMessages = true;

        Log.i("TownActivity", "returnFromCombat()", showLogMessages);

        // Computed before weapons are put away and statuses are reset below.
        anyoneHasDamagedArmor = anyoneDamagedArmor();
        anyoneLowMorale = anyoneHasLowMorale();

        int numPlayers = characters.getPlayersForLoot().size();

        Log.i("TownActivity", numPlayers + " players returned from GATE", showLogMessages);

        int share;
        int playerShare;
        int deduction;

        // getting loot share
        if(numPlayers != 1)
        {
            // credit the main player's share minus equipment deductions
            deduction = lootPlayerDeduction;
            playerShare = lootPlayerShare;
            int lootTemp = playerShare - deduction;

            // Example: playerShare 120 and deduction 30 give lootTemp 90, so subtractMoney(-90)
            // adds 90 coins.
            library.subtractMoney(-lootTemp); // negate since subtracting negative is adding, subtracting positive is reducing coins

            share = lootShare;
        }
        else
        {
            int numLoot = characters.getMainPlayer().getInventoryLoot().size();

            Log.i("TownActivity", "numLoot=" + numLoot);

            mainCharacterHasLoot = numLoot > 0;

            // no split when returning alone
            share = 0;
            playerShare = 0;
            deduction = 0;
        }

        Log.i("TownActivity", "getting players for loot", showLogMessages);

        for(int i=0; i<characters.getPlayersForLoot().size(); i++)
        {
            CharacterRenderer charRender = (CharacterRenderer) characters.getPlayersForLoot().get(i);

            Log.i("TownActivity", "processing " + charRender.stats.getCharacterName(), showLogMessages);

            // collect character loot
            if(numPlayers != 1) // more than one character: hand the loot to the Merchant
            {
                for(InventoryItem inventoryItem : charRender.getInventory())
                {
                    // The quest flag is recomputed for every item, so loot that turns out to be a
                    // quest item stays with the character.
                    inventoryItem.getPrimaryObject().questItem = ScreenManager.getInstance().getLibrary().checkIfQuestItem(inventoryItem);

                    if(inventoryItem.getLoot() && !inventoryItem.getPrimaryObject().questItem)
                    {
                        // Junk is discarded, except mushrooms. All other loot moves to the
                        // Merchant with its quest flag cleared.
                        if(inventoryItem.isJunk() && inventoryItem.getItemType() != Item.itemTypes.MUSHROOM)
                            charRender.removeFromInventoryPermanent(inventoryItem, showLogMessages);
                        else
                        {
                            inventoryItem.getPrimaryObject().questItem = false;
                            library.getMerchant().addToInventory(inventoryItem, false);
                            charRender.removeFromInventory(inventoryItem, showLogMessages);
                        }
                    }
                }
            }

            Log.i("TownActivity", "put away weapons/generate portraits", showLogMessages);

            // ACTION: put away all active weapons
            charRender.putAwayWeapons();

            // After weapons are put away, torches in either hand go back to the inventory.
            Weapon weapon_primary = charRender.getWeapon("primary_weapon");
            if(weapon_primary !=null && weapon_primary.weaponType == Weapon.weaponTypes.TORCH)
                charRender.moveWeaponToInventory("primary_weapon");

            Weapon weapon_secondary = charRender.getWeapon("secondary_weapon");
            if(weapon_secondary !=null && weapon_secondary.weaponType == Weapon.weaponTypes.TORCH)
                charRender.moveWeaponToInventory("secondary_weapon");

            // ACTION: release temporary status abilities
            charRender.stats.resetAllTemporaryStatuses(false, true);

            // ACTION: reset statuses tracked during the expedition
            charRender.stats.resetExpeditionStatuses();

            // load portraits
            charRender.retrieveFullBodyPortrait();
            charRender.retrievePortrait();

            // used for news log
            TextureRegion textureRegion = null;

            // Without a portrait the news entries carry no image. A flipped portrait is mirrored
            // vertically in the news log.
            if(charRender.getPortrait() != null)
            {
                textureRegion = new TextureRegion(charRender.getPortrait());
                if(charRender.isPortraitFlipped())
                    textureRegion.flip(false, true);
            }

            String id = charRender.getId().toString();

            if(charRender.isMainPlayer())
            {
                String newsMessage = "";

                Log.i("TownActivity", "getting player costs/share", showLogMessages);

                int tickets = library.getCost(Library.purchaseItems.GATE_TICKET);
                // The main character travels without a ticket, so fees cover the other players
                // only. Example: ticket cost 10 with 4 players gives 30. Returning alone gives 0.
                int gateFees = tickets * (numPlayers-1); // subtract one ticket since not buying ticket for main character
                // Equipment deductions are not part of netShare, so the choice of message depends
                // only on share minus gate fees. When returning alone, share and fees are both 0,
                // so the last branch runs.
                int netShare = playerShare - gateFees;

                // main character
                if(netShare < 0)
                {
                    newsMessage = "You earned " + playerShare + " coins but spent ";

                    if(deduction != 0)
                    {
                        newsMessage += deduction + " coin" + library.getS(deduction) + " on equipment";
                    }

                    if(deduction != 0 && gateFees != 0)
                        newsMessage += " and ";

                    if(gateFees != 0)
                    {
                        newsMessage += gateFees + " coin" + library.getS(gateFees) + " in Gate fees";
                    }

                    // Net loss shown as a positive figure. Example: playerShare 20, deduction 15
                    // and gateFees 30 give |15 - 20 + 30| = 25 coins.
                    int total = Math.abs(deduction - playerShare + gateFees);

                    newsMessage += ", with a net deduction of " + total + " coin" + library.getS(total) + ".";
                    addNewsLogEntry("", "You have returned from beyond the Gate.", newsMessage, News.colors.RED, "", "", textureRegion, id);
                }
                else if(netShare > 0)
                {
                    newsMessage = "You earned " + playerShare + " coin" + library.getS(playerShare);

                    if((deduction + gateFees) > 0)
                    {
                        newsMessage += " and spent ";

                        if(deduction != 0)
                        {
                            newsMessage += deduction + " coin" + library.getS(deduction) + " on equipment";
                        }

                        if(deduction != 0 && gateFees != 0)
                            newsMessage += " and ";

                        if(gateFees != 0)
                        {
                            newsMessage += gateFees + " coin" + library.getS(gateFees) + " in Gate fees";
                        }

                        // Example: playerShare 100, deduction 30 and gateFees 20 give a net total
                        // of 50.
                        int total = playerShare - deduction - gateFees;

                        newsMessage += ", with a net total of " + total + " coin" + library.getS(total) + ".";
                    }
                    else
                        newsMessage += ".";

                    addNewsLogEntry("", "You have returned from beyond the Gate.", newsMessage, News.colors.GREEN, "", "", textureRegion, id);
                }
                else
                {
                    newsMessage = "Your party has ";

                    // A player who went through the Gate alone is addressed as "You".
                    if(numPlayers <= 1 && charRender.stats.getCurrentActivity() == CharacterStats.activities.GATE)
                    {
                        newsMessage = "You have ";
                    }

                    newsMessage += "returned from beyond the Gate. ";

                    if(charRender.hasJunk())
                        newsMessage += "Don't forget to visit the Merchant to sell your loot and the Blacksmith to do any repairs that may be needed. ";

                    addNewsLogEntry("", newsMessage, "", News.colors.GREEN, "", "", textureRegion, id);
                }

                Log.i("TownActivity", "# monsters killed " + library.numMonstersKilledMission, showLogMessages);

                String newsMessage2 = "";

                if(library.numMonstersKilledMission > 0)
                {
                    newsMessage2 = "You defeated " + library.numMonstersKilledMission + " monster" + library.getS(library.numMonstersKilledMission);

                    // The running total appears only once more than one monster has been killed in
                    // all.
                    if(library.numMonstersKilled > 1)
                    {
                        newsMessage2 += " for a total of " + library.numMonstersKilled + " monsters killed in all";
                    }
                    newsMessage2 += ". ";
                }

                Log.i("TownActivity", "xp gained " + library.xpGainedMission, showLogMessages);

                if(library.xpGainedMission > 0)
                {
                    if(numPlayers <= 1 && charRender.stats.getCurrentActivity() == CharacterStats.activities.GATE)
                    {
                        newsMessage2 += "You ";
                    }
                    else
                    {
                        newsMessage2 += "Your party each ";
                    }

                    newsMessage2 += "earned a total of " + library.xpGainedMission + " experience point" + library.getS(library.xpGainedMission);

                    // MathUtils.random(2) returns 0, 1 or 2, so each phrasing is equally likely.
                    int randomNum = MathUtils.random(2);

                    switch(randomNum)
                    {
                        case 0:
                            newsMessage2 += " this time. ";
                            break;
                        case 1:
                            newsMessage2 += " for venturing beyond The Gate. ";
                            break;
                        default:
                            newsMessage2 += " on your latest excursion. ";
                            break;
                    }

                    if(!ScreenManager.getInstance().getGameSettings().isRegistered() && characters.getMainPlayer().stats.level >= 4)
                        newsMessage2 += "However, you cannot progress past level 4 until you unlock the game. ";
                }

                if(!newsMessage2.equals(""))
                    addNewsLogEntry("", newsMessage2, "", News.colors.GREEN, "", "", textureRegion, id);

                Log.i("TownActivity", "# npc's killed " + library.numNPCsKilled, showLogMessages);

                if(library.numNPCsKilled > 0)
                {
                    String npcName = library.getFormattedCombinedString(library.npcsThatDied, "and");

                    String prefix = "";

                    // "both" is added only when exactly two NPCs died.
                    if(library.numNPCsKilled == 2)
                        prefix = "both ";

                    int randomChoice2 = MathUtils.random(2);
                    String messageType = "";

                    switch(randomChoice2)
                    {
                        case 0:
                            messageType = "Sadly, " + prefix + npcName + " died on the excursion. ";
                            break;
                        case 1:
                            messageType = "It was a tragedy that " + prefix + npcName + " perished while venturing beyond The Gate. ";
                            break;
                        default:
                            messageType = Library.toTitleCase(prefix) + " " + npcName + " fought valliantly but perished on the expedition. ";
                            break;
                    }

                    int randomChoice3 = MathUtils.random(2);

                    switch (randomChoice3)
                    {
                        case 0:
                            break;
                        case 1:
                            library.getS(library.numNPCsKilled);
                            break;
                        default:
                            break;
                    }

                    addNewsLogEntry("R.I.P.", messageType, "", News.colors.RED, "", "", library.getUITR("tombstone"), "");
                }
            }
            else
            {
                Log.i("TownActivity", "getting breakeven", showLogMessages);

                // NPC
                float breakEven = charRender.stats.level * 20 + 30;

                Log.i("TownActivity", "getting morale mod", showLogMessages);

                // Every NPC is judged against the same share from the split loot dialog. It is 0
                // when only one player returned.
                int charGold = share;
                // Morale change is the relative gap from break-even, clamped to [-1, 0.5].
                // Example: level 3 gives 90. A share of 45 gives -0.5, a share of 0 gives -1, and
                // a share of 200 gives 1.22, clamped to 0.5.
                float moraleMod = MathUtils.clamp((charGold - breakEven) / breakEven, -1f, 0.5f);

                // Frozen morale forces a change of 0, so no morale line is written and the morale
                // value is left unchanged.
                if(((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) == true)
                    moraleMod = 0;

                Log.i("TownActivity", charRender.stats.getCharacterName() + " moraleMod=" + moraleMod + " made=" + charGold + " breakeven=" + breakEven);

                String newsMessage = charRender.stats.getCharacterName() + " returns from venturing through the Gate. ";
                String bottomBanter = null;
                News.colors bottomBanterColor = News.colors.GREEN;

                if(moraleMod != 0)
                {
                    newsMessage += Library.toTitleCase(charRender.stats.getGenderHisHer()) + " morale " + library.getMoraleModDescription(moraleMod) + " ";

                    if(moraleMod > 0)
                    {
                        newsMessage += "increased due to the proceeds from the loot. ";
                        bottomBanter = "\"" + library.getRandomBanterFromLibrary(charRender.stats, CharacterStats.activities.COME_BACK_HAPPY) + "\"";
                    }
                    else
                    {
                        newsMessage += "decreased due to the loot not meeting " + charRender.stats.getGenderHisHer() + " expectations. ";
                        bottomBanter = "\"" + library.getRandomBanterFromLibrary(charRender.stats, CharacterStats.activities.COME_BACK_UPSET) + "\"";
                        bottomBanterColor = News.colors.RED;
                    }

                    // The main player's moraleMod is passed along with the change.
                    charRender.stats.addToMorale(moraleMod, characters.getMainPlayer().stats.moraleMod);

                    addNewsLogEntry("", newsMessage, bottomBanter, bottomBanterColor, "", "", textureRegion, id);
                }
                else
                {
                    bottomBanter = library.getRandomBanterFromLibrary(charRender.stats, CharacterStats.activities.COME_BACK_HAPPY);

                    addNewsLogEntry("", newsMessage, bottomBanter, bottomBanterColor, "", "", textureRegion, id);
                }

                // morale penalty for running away from combat
                if(((Boolean)ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) == false)
                {
                    if(library.ranFromCombat)
                    {
                        newsMessage = charRender.stats.getCharacterName() + " is ";

                        int rand = MathUtils.random(2);

                        if(rand == 0)
                            newsMessage += "unnerved by ";
                        else if(rand == 1)
                            newsMessage += "upset about ";
                        else
                            newsMessage += "shaken because of ";

                        newsMessage += "having to run away from combat. ";

                        newsMessage += Library.toTitleCase(charRender.stats.getGenderHisHer()) + " morale " + library.getMoraleModDescription(-1f) + " decreased. ";

                        charRender.stats.addToMorale(-1f, characters.getMainPlayer().stats.moraleMod);

                        addNewsLogEntry("RUN AWAY...", newsMessage, library.getRandomBanterFromLibrary(charRender.stats, CharacterStats.activities.RAN_FROM_COMBAT), News.colors.RED, "", "", null, "");
                    }
                }
            }
        }

        // The character list is refreshed only after every character has been processed.
        if(cListView != null)
            cListView.updateCharacterList(characters.getPlayers());

        // Runs after the loop, so every character is processed before the map parameters are
        // cleared.
        library.clearMapParameters();
    }

}
