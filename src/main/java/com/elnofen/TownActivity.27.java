package com.elnofen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.kryo.KryoSerializable;

import java.util.ArrayList;
import java.util.UUID;

public class TownActivity extends GdxSample implements Screen, Disposable, KryoSerializable{
    CharacterList characters;
    Library library;

    float relativeWindowHeight;
    float relativeWindowWidth;
    private float uiScale;

    private TextureRegion bottomPanelTexture;
    private TextureRegion leftPanelTexture;
    private Sprite btnBack;

    /**
     * Reset to the first job each month.
     */
    private int firstJobToDisplay;

    //--------------------------------------------------------------------
    private actions pendingAction;

    //--------------------------------------------------------------------
    public enum houseTypes {
        /**
         * NONE means no house is owned. HOUSE and HOUSE1 carry base monthly fees of 50 and 100 in
         * endMonth.
         */
        NONE(),
        HOUSE(),
        HOUSE1()
    }

    //--------------------------------------------------------------------
    Boolean npcDiseased;
    /**
     * Set while the month is processed when a companion is cursed or ailing, and reset at the
     * start of each month.
     */
    Boolean npcCursed;

    //--------------------------------------------------------------------
    private ArrayList<CharacterRenderer> negotiatingChars;
    /**
     * Index into negotiatingChars, or -1 when no companion wants to negotiate this month.
     */
    private int negotiatingCharIndex;

    //--------------------------------------------------------------------
    int croneNumMonthsLeft;
    /**
     * -1 means no visit scheduled, a positive value is months until arrival, and 0 together with
     * croneNumMonthsLeft > 0 means she is in town.
     */
    int croneAppearCountdown;
    String cronePaymentDescription;
    String cronePaymentDescription1;

    //--------------------------------------------------------------------
    Building selectedBuilding;
    Building currentBuilding;
    Boolean buildingSetUp;
    ArrayList<Building> buildingList;
    ArrayList<Building> clickableBuildingList;

    //--------------------------------------------------------------------
    private Boolean triggerScreenWipe;
    private Boolean btnLevelUpVisible;
    private GameControl myGameControl;

    CharacterListView npcListView;
    CharacterListItem.sizes npcListSize;
    CharacterListView cListView;

    private CalloutWindow tipWindow;

    //------------------------------------------------------------------------------
    private void endMonth(Boolean clearNews, Boolean skipNpcRefresh)
    {
        // Advances the game by one month. Steps run in order: housing debt, per-character upkeep,
        // housing charge, jobs, negotiation, crone, events, level-up notices and layaway.
        // clearNews empties the log first. skipNpcRefresh keeps the current NPCs and their list
        // view.
        Log.i("TownActivity", "Advance Month");
        if (tipWindow != null) {
            tipWindow.hide();
        }
        if (clearNews) {
            clearNewsLog();
        }
        this.library.receivedAlmsBlessing = false;
        this.library.crystalNotAllowed = false;
        npcDiseased = false;
        npcCursed = false;
        if (!skipNpcRefresh) {
            this.library.populateNPCs(characters, false);
            // The rebuilt NPC list starts hidden and not scrollable. It sits right of the left
            // panel and back button, 25 scaled units above the bottom panel.
            npcListView = new CharacterListView(this.library, this.library.getNPCs(),
                    CharacterListView.clOrientations.HORIZONTAL, npcListSize, CharacterListItem.clLayouts.NORMAL,
                    relativeWindowWidth * 0.5F, bottomPanelTexture.getRegionHeight() * uiScale,
                    relativeWindowHeight * 1.0F, 2, false, false);
            npcListView.setPosition(leftPanelTexture.getRegionWidth() * uiScale
                    + btnBack.getRegionWidth() * 1.33F * uiScale,
                    (bottomPanelTexture.getRegionHeight() + 25) * uiScale + npcListView.getBoxHeight());
            // The list stays hidden until it is shown elsewhere.
            npcListView.visible = false;
            npcListView.scrollingEnabled = false;
            loadNPCs();
        }
        cycleMerchantInventory();

        // Running total of what is paid for housing this month
        int housingPayment;
        // Base house fee: 50 for HOUSE, 100 for HOUSE1, nothing otherwise. It is zeroed if the
        // house goes unpaid or is foreclosed.
        if (this.library.houseType == houseTypes.HOUSE) {
            housingPayment = 50;
        } else if (this.library.houseType == houseTypes.HOUSE1) {
            housingPayment = 100;
        } else {
            housingPayment = 0;
        }
        Boolean houseForeclosed = false;
        if (this.library.houseType != houseTypes.NONE) {
            if (getHousingCost() > this.library.money) {
                this.library.monthsPastDue++;
                // An unpaid month adds twice the housing cost to the debt, which is the "100%
                // interest" in the message below. With a cost of 50, each missed month adds 100.
                // housingPayment is zeroed so the house part is not also charged at the end of the
                // month.
                this.library.pastDueMoney = (int) (this.library.pastDueMoney + getHousingCost() * 2.0F);
                housingPayment = 0;
            }
            // Foreclose once taxes have been unpaid for more than three months
            if (this.library.monthsPastDue > 3) {
                // Both house variants and their snow and light overlays are disabled, whichever
                // one was owned.
                this.library.setBuildingEnabled("house", false);
                this.library.setBuildingEnabled("house_roof_snow", false);
                this.library.setBuildingEnabled("house_lights", false);
                this.library.setBuildingEnabled("house1", false);
                this.library.setBuildingEnabled("house1_roof_snow", false);
                this.library.setBuildingEnabled("house1_lights", false);
                this.library.monthsPastDue = 0;
                this.library.pastDueMoney = 0;
                houseForeclosed = true;
                // The thumbnail is chosen while houseType still names the owned house. It must
                // stay before houseType is reset to NONE, or the HOUSE1 picture would be shown for
                // a HOUSE.
                TextureRegion houseRegion = this.library.houseType == houseTypes.HOUSE ? this.library.getTownTR("house")
                        : this.library.getTownTR("house1");
                addNewsLogEntry("FORECLOSURE!",
                        "Your house has been foreclosed on because you couldn't pay your back taxes.", "",
                        News.colors.RED, "", "", houseRegion, "");
                this.library.houseType = houseTypes.NONE;
                housingPayment = 0;
            } else if (this.library.pastDueMoney > 0) {
                // Back taxes are only taken in full. With less money than the debt, nothing is
                // paid and the debt stays as it is.
                if (this.library.money >= this.library.pastDueMoney) {
                    addNewsLogEntry("BACK TAXES",
                            "You paid " + this.library.pastDueMoney
                            + " coins in back taxes plus interest and your loan has been closed out. ", "",
                            News.colors.GREEN, "", "", this.library.getUITR("coins"), "");
                    this.library.subtractMoneyNoSound(this.library.pastDueMoney);
                    this.library.pastDueMoney = 0;
                    this.library.monthsPastDue = 0;
                } else {
                    // Months left before foreclosure is 4 - monthsPastDue. For example, one missed
                    // month gives "within 3 months".
                    String taxMessage = "You can't pay the " + getHousingCost()
                            + " coins in taxes you owe. The Mayor's office has automatically granted you a loan but at 100% interest. "
                            + "You currently owe " + this.library.pastDueMoney
                            + " coins and your loan will be delinquent if not paid off within "
                            + (4 - this.library.monthsPastDue) + " month"
                            + this.library.getS(4 - this.library.monthsPastDue) + ". ";
                    addNewsLogEntry("TAXES DUE",
                            taxMessage
                            + "The money will be automatically taken (if you have it) when you advance a month or come back through the Gate. ",
                            "", News.colors.RED, "", "", this.library.getUITR("coins"), "");
                }
            }
        }

        Boolean festivalWon = false;
        // The same festival contest applies to everyone this month
        int festivalContest = MathUtils.random(10);
        for (int charIndex = 0; charIndex < characters.getCharacters().size(); charIndex++) {
            CharacterRenderer renderer = (CharacterRenderer) characters.getCharacters().get(charIndex);
            // Vacation is read before this month's activity is reset further down. The housing,
            // lodging and preferred-activity checks later in the loop therefore use the state the
            // month started with.
            Boolean onVacation = renderer.stats.getCurrentActivity() == CharacterStats.activities.VACATION;
            // Counted up first and reset to 0 further down when the preferred activity was done
            // this month.
            renderer.stats.monthsSincePreferedActivity++;
            String activityCode = this.library.getActivityCode(renderer.stats.getPreferedActivity());
            // One portrait region per character is reused for all of their news entries this
            // month. It is flipped vertically when the portrait is marked flipped, and it is null
            // when no portrait can be retrieved.
            if (renderer.getPortrait() == null) {
                renderer.retrievePortrait();
            }
            TextureRegion region;
            if (renderer.getPortrait() != null) {
                region = new TextureRegion(renderer.getPortrait());
                if (renderer.isPortraitFlipped()) {
                    region.flip(false, true);
                }
            } else {
                region = null;
            }
            String characterUID = renderer.getId().toString();
            // Only the main player is revived. The flag is read here but not cleared.
            if (this.library.backFromTheDead && renderer.isMainPlayer()) {
                addNewsLogEntry("",
                        "It's a miracle! " + renderer.stats.getCharacterName() + " has returned from the dead...", "",
                        News.colors.BLACK, "", "", region, characterUID);
                renderer.stats.resetHealthStamina();
                renderer.stats.usedAutoRevive = false;
                Skill randomActivitySkill = this.library.getRandomActivitySkill(renderer, "X", Boolean.valueOf(true));
                if (randomActivitySkill != null) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained the " + randomActivitySkill.name + " ("
                            + randomActivitySkill.UID + ") skill from being resurrected");
                    renderer.addSkill(randomActivitySkill.UID);
                    String skillDetails = randomActivitySkill.description + " "
                            + randomActivitySkill.getSkillDetails(1, renderer.stats.classType, false);
                    addNewsLogEntry("",
                            renderer.stats.getCharacterName() + " brought back the following from 'The Other Side':",
                            randomActivitySkill.name, News.colors.RED, skillDetails, "", region, characterUID);
                }
            }

            // Temporary abilities expire at the end of the month
            String expiredAbilities = "";
            // Expired abilities are only collected here and removed after the loop, so the
            // collection being iterated is not changed inside it. When nothing expired, split
            // yields one empty string, so removeAbility receives "".
            for (AbilityPointer pointer : renderer.stats.getAbilities()) {
                if (pointer.getAbility().temporary) {
                    Log.i("TownActivity",
                            pointer.getAbility().name + " expired for " + renderer.stats.getCharacterName());
                    if (!expiredAbilities.equals("")) {
                        expiredAbilities = expiredAbilities + ";";
                    }
                    expiredAbilities = expiredAbilities + pointer.getAbility().UID;
                    addNewsLogEntrySimple(renderer.stats.getCharacterName() + " has lost the '"
                            + pointer.getAbility().name + "' temporary ability.", region, characterUID);
                }
            }
            // Removal runs after all temporary abilities have been logged.
            for (String abilityUID : expiredAbilities.split(";")) {
                renderer.stats.removeAbility(abilityUID);
            }
            // Any rested bonus from code "J" is dropped every month if the character holds it.
            Skill restedSkill = this.library.getRandomActivitySkill("J", Boolean.valueOf(false),
                    Boolean.valueOf(true));
            if (restedSkill != null && renderer.stats.hasSkill(restedSkill.UID)) {
                renderer.removeSkill(restedSkill.UID, true);
                Log.i("TownActivity", "Removing rested bonus from " + renderer.stats.getCharacterName());
            }

            // Roll for temporary effects and injuries wearing off
            String expiredSkills = "";
            for (String skillUID : renderer.stats.getSkills()) {
                Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                if (skillFromLibrary != null && skillFromLibrary.temporary && !skillFromLibrary.isInjury()
                        && !skillFromLibrary.isDisease()) {
                    // MathUtils.random(100) returns 0..100 inclusive, so "roll < chance" succeeds
                    // chance out of 101 times. A chance of 25 is about 24.8%.
                    int roll = MathUtils.random(100);
                    int baseChance;
                    if (skillFromLibrary.building.equals("Q")) {
                        baseChance = 12;
                    } else {
                        baseChance = 25;
                    }
                    int chance;
                    if (skillFromLibrary.bad) {
                        // For bad effects, charisma raises the chance of recovering. For good
                        // effects, it lowers the chance of losing the effect. With a charisma mod
                        // of 0.5, that gives 30 versus 20 from a base of 25. Either way the result
                        // is floored at 10.
                        chance = baseChance + (int) (renderer.stats.getEffectCharismaMod() * 10.0F);
                    } else {
                        chance = baseChance - (int) (renderer.stats.getEffectCharismaMod() * 10.0F);
                    }
                    if (chance < 10) {
                        chance = 10;
                    }
                    Log.i("TownActivity",
                            chance + "% chance of " + skillFromLibrary.name + " expiring for "
                            + renderer.stats.getCharacterName());
                    if (roll < chance) {
                        String characterName = renderer.stats.getCharacterName();
                        String message = skillFromLibrary.bad.booleanValue()
                                ? characterName + " has recovered from the '" + skillFromLibrary.name + "' affliction."
                                : characterName + " has lost the '" + skillFromLibrary.name + "' positive effect.";
                        if (!expiredSkills.equals("")) {
                            expiredSkills = expiredSkills + ";";
                        }
                        expiredSkills = expiredSkills + skillUID;
                        addNewsLogEntrySimple(message, region, renderer.getId().toString());
                    }
                    // Temporary non-injury, non-disease effects are fully handled by the roll
                    // above, so the injury check is skipped for them.
                    continue;
                }
                // Injuries of characters at the Healer or Herbalist are not rolled here. Those two
                // activities treat injuries themselves further down.
                if (skillFromLibrary != null && skillFromLibrary.isInjury()
                        && renderer.stats.getCurrentActivity() != CharacterStats.activities.HEALER
                        && renderer.stats.getCurrentActivity() != CharacterStats.activities.HERBALIST) {
                    int roll = MathUtils.random(100);
                    // Resting at home gives 50, being active or on an expedition 20, and vacation
                    // 75. Fortitude then adds 2 points per point above 8. Fortitude 12 adds 8, so
                    // resting gives 58.
                    int baseChance = 50;
                    if (renderer.isOnExpedition()
                            || renderer.stats.getCurrentActivity() != CharacterStats.activities.NONE) {
                        baseChance = 20;
                    }
                    if (renderer.stats.getCurrentActivity() == CharacterStats.activities.VACATION) {
                        baseChance = 75;
                    }
                    int chance = baseChance + (int) ((renderer.stats.fortitude - 8) * 0.02F * 100.0F);
                    Log.i("TownActivity",
                            chance + "% chance of " + skillFromLibrary.name + " expiring for "
                            + renderer.stats.getCharacterName());
                    if (roll < chance) {
                        String message = renderer.stats.getCharacterName() + " has recovered from the '"
                                + skillFromLibrary.name + "' injury.";
                        if (!expiredSkills.equals("")) {
                            expiredSkills = expiredSkills + ";";
                        }
                        expiredSkills = expiredSkills + skillUID;
                        addNewsLogEntrySimple(message, region, renderer.getId().toString());
                    }
                }
            }
            // As with abilities, removal waits until the loop over getSkills has finished. An
            // empty list splits into a single "".
            String[] expiredSkillUIDs = expiredSkills.split(";");
            for (String skillUID : expiredSkillUIDs) {
                renderer.removeSkill(skillUID, true);
            }
            // Temporary skills from buildings "A" and "F" always expire at month end, with no
            // roll.
            for (String skillUID : renderer.stats.getSkills()) {
                Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                if (skillFromLibrary != null && skillFromLibrary.temporary
                        && (skillFromLibrary.building.equals("A") || skillFromLibrary.building.equals("F"))) {
                    Log.i("TownActivity", skillFromLibrary.name + " expired for " + renderer.stats.getCharacterName());
                    renderer.removeSkill(skillFromLibrary.UID, false);
                    addNewsLogEntrySimple(renderer.stats.getCharacterName() + " has lost the '" + skillFromLibrary.name
                            + "' positive effect.", region, characterUID);
                }
            }
            // lastPrayed is a countdown set to 4 by the CHURCH activity. When it reaches 0, the
            // devout skill S0677 is taken away.
            if (renderer.stats.lastPrayed > 0) {
                renderer.stats.lastPrayed--;
                if (renderer.stats.lastPrayed == 0) {
                    renderer.removeSkill("S0677", true);
                    String message = renderer.stats.getCharacterName() + " has lost " + renderer.stats.getGenderHisHer()
                            + " 'DEVOUT' status. ";
                    addNewsLogEntrySimple(message + Library.toTitleCase(renderer.stats.getGenderPronoun())
                            + " should go pray at the chapel to re-aquire it.", region, characterUID);
                }
            }

            // Results of this month's activity
            if (renderer.stats.getCurrentActivity() != CharacterStats.activities.NONE) {
                Log.i("TownActivity",
                        renderer.stats.getCharacterName() + " was participating in "
                        + renderer.stats.getCurrentActivity().toString());
                int roll = MathUtils.random(100);
                // Written out, badChance = 20 - charismaMod*10 + (eventMoraleMod - 1)*20, floored
                // at 5. With charismaMod 0 and eventMoraleMod 1.5, it is 30.
                int badChance = 20 - (int) (renderer.stats.getEffectCharismaMod() * 10.0F
                        - (getMoraleModForEvent(renderer.stats.getCurrentActivity()) - 1.0F) * 20.0F);
                if (badChance < 5) {
                    badChance = 5;
                }
                // goodChance = 60 - charismaMod*10 + (eventMoraleMod - 1)*40, floored at 5. A good
                // effect needs roll >= goodChance, so a lower value means more good effects. With
                // mods of 0 and 1, a good effect comes up 41 times in 101.
                int goodChance = 60 - (int) (renderer.stats.getEffectCharismaMod() * 10.0F
                        - (getMoraleModForEvent(renderer.stats.getCurrentActivity()) - 1.0F) * 40.0F);
                if (goodChance < 5) {
                    goodChance = 5;
                }
                Boolean gotBadEffect = false;
                Boolean gotEffect = false;
                String currentActivityCode = this.library.getActivityCode(renderer.stats.getCurrentActivity());
                if (renderer.stats.getCurrentActivity() == CharacterStats.activities.BROTHEL_CHEAP) {
                    badChance += 10;
                } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.BROTHEL_FINE) {
                    badChance -= 10;
                    goodChance += 15;
                } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.FESTIVAL_GAMES) {
                    badChance -= 10;
                    goodChance -= 20;
                } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.HERBALIST
                        || renderer.stats.getCurrentActivity() == CharacterStats.activities.HEALER) {
                    // The Healer and Herbalist never produce an activity effect. A roll of 0..100
                    // can be neither <= -1 nor >= 200, even after the preferred-activity
                    // adjustment below.
                    goodChance = 200;
                    badChance = -1;
                }
                // Doing the preferred activity lowers both thresholds by 10, which means fewer bad
                // effects and more good ones.
                if (activityCode.equals(currentActivityCode)) {
                    badChance -= 10;
                    goodChance -= 10;
                }
                if (roll <= badChance) {
                    gotEffect = true;
                    gotBadEffect = true;
                }
                // The good check runs second, so it wins when the roll satisfies both thresholds.
                if (roll >= goodChance) {
                    gotEffect = true;
                    gotBadEffect = false;
                }
                // An activity with no code gets no morale gain, message or effect here. It still
                // gets the training and vacation handling further down.
                if (!currentActivityCode.equals("")) {
                    // The gain is 0.75..1.25 times the event's morale modifier.
                    float moraleGain = (MathUtils.random(0.5F) + 1.0F - 0.25F)
                            * getMoraleModForEvent(renderer.stats.getCurrentActivity());
                    String activityText = renderer.stats.getCharacterName() + " "
                            + this.library.getActivityDescription1(renderer.stats);
                    String message;
                    // FREEZE_MORALE zeroes the gain. The main player's morale is never changed
                    // here, and only companions call addToMorale.
                    if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
                        message = activityText + ".";
                        moraleGain = 0.0F;
                    } else if (renderer.isMainPlayer()) {
                        message = activityText + ". ";
                    } else {
                        message = activityText + " and " + renderer.stats.getGenderHisHer() + " morale "
                                + this.library.getMoraleModDescription(moraleGain) + " increased. ";
                        renderer.stats.addToMorale(moraleGain, characters.getMainPlayer().stats.moraleMod);
                    }
                    if (renderer.stats.getCurrentActivity() == CharacterStats.activities.GAMBLING) {
                        if (!gotBadEffect) {
                            float luckMod = renderer.stats.classType == CharacterStats.classTypes.ROGUE ? 1.2F : 1.0F;
                            // Winnings are random(0..8*cost) * luck - 4*cost. With a cost of 10, a
                            // non-rogue gets -40..40 and a rogue -40..56. Only positive results
                            // pay out.
                            int winnings = (int) (MathUtils.random(this.library.getCost(Library.purchaseItems.GAMBLING) * 8)
                                    * luckMod - this.library.getCost(Library.purchaseItems.GAMBLING) * 4);
                            if (winnings > 0) {
                                if (renderer.isMainPlayer()) {
                                    message = message + Library.toTitleCase(renderer.stats.getGenderPronoun()) + " won " + winnings
                                            + " coin" + this.library.getS(winnings) + ". ";
                                    this.library.addMoney(winnings);
                                    int numWon = this.library.getSteamStatInt(MyGdxGame.steamStatNumGamblingWon);
                                    // -1 from getSteamStatInt skips the stat and the achievement
                                    // entirely. Snake Eyes is granted at 10 wins.
                                    if (numWon != -1) {
                                        numWon++;
                                        this.library.setSteamStat(MyGdxGame.steamStatNumGamblingWon, numWon);
                                        if (!this.library.getSteamAchievement(MyGdxGame.steamAchieveSnakeEyes)
                                                && numWon >= 10) {
                                            this.library.setSteamAchievement(MyGdxGame.steamAchieveSnakeEyes);
                                        }
                                    }
                                } else {
                                    String winText = message + renderer.stats.getCharacterName() + " won " + winnings + " coin"
                                            + this.library.getS(winnings);
                                    message = winText + ", of which " + renderer.stats.getGenderPronoun() + " gives you half. ";
                                    // A companion's half share is truncated, so 15 coins won pays
                                    // 7.
                                    this.library.addMoney((int) (winnings * 0.5F));
                                }
                            } else {
                                message = renderer.isMainPlayer().booleanValue()
                                        ? message + Library.toTitleCase(renderer.stats.getGenderPronoun())
                                        + " did not win anything. "
                                        : message + renderer.stats.getCharacterName() + " did not win anything. ";
                            }
                        } else {
                            message = renderer.isMainPlayer().booleanValue()
                                    ? message + Library.toTitleCase(renderer.stats.getGenderPronoun())
                                    + " did not win anything. "
                                    : message + renderer.stats.getCharacterName() + " did not win anything. ";
                        }
                    } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.HERBALIST) {
                        // Every disease is cured. Each injury has a 75-in-101 chance of being
                        // cured. Companions lose 0.5 morale per ailment treated, whether or not
                        // the treatment worked.
                        for (String skillUID : renderer.stats.getSkills()) {
                            Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                            if (skillFromLibrary != null && skillFromLibrary.isDisease()) {
                                Log.i("TownActivity",
                                        skillFromLibrary.name + " disease removed from "
                                        + renderer.stats.getCharacterName());
                                renderer.removeSkill(skillFromLibrary.UID, true);
                                String cureMessage = "With the help of the Herbalist, " + renderer.stats.getCharacterName()
                                        + " has been cured of the '" + skillFromLibrary.name
                                        + "' disease, but it was not a pleasant experience.";
                                if (!renderer.isMainPlayer()) {
                                    renderer.stats.addToMorale(-0.5F, characters.getMainPlayer().stats.moraleMod);
                                }
                                // A pending death is only called off when it was caused by the
                                // disease just cured.
                                if (renderer.stats.deathCounter >= 0 && renderer.stats.deathType.equals("disease")
                                        && renderer.stats.deathParam.equals(skillUID)) {
                                    renderer.stats.deathCounter = -1;
                                    renderer.stats.deathType = "";
                                    renderer.stats.deathParam = "";
                                }
                                String saying = this.library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE,
                                        CharacterStats.activities.DISEASE, renderer.stats);
                                addNewsLogEntry("", cureMessage, "", News.colors.GREEN, saying, "", region, characterUID);
                            } else {
                                if (skillFromLibrary == null || !skillFromLibrary.isInjury()) {
                                    // Skills that are neither diseases nor injuries are skipped,
                                    // and they leave the message unchanged.
                                    continue;
                                }
                                if (MathUtils.random(100) < 75.0F) {
                                    Log.i("TownActivity",
                                            skillFromLibrary.name + " injury removed from "
                                            + renderer.stats.getCharacterName());
                                    renderer.removeSkill(skillFromLibrary.UID, true);
                                    String cureMessage = "With the help of the Herbalist, " + renderer.stats.getCharacterName()
                                            + " has recovered from " + renderer.stats.getGenderHisHer() + " '"
                                            + skillFromLibrary.name + "' injury, but it was not a pleasant experience.";
                                    String saying = this.library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE,
                                            CharacterStats.activities.INJURY, renderer.stats);
                                    addNewsLogEntry("", cureMessage, "", News.colors.GREEN, saying, "", region,
                                            characterUID);
                                } else {
                                    addNewsLogEntry("",
                                            renderer.stats.getCharacterName() + " has not yet recovered from "
                                            + renderer.stats.getGenderHisHer() + " '" + skillFromLibrary.name
                                            + "' injury and it will take more time. And the attempt was not pleasant. You may slot "
                                            + renderer.stats.getGenderHimHer()
                                            + " again for healing at the Herbalist or attempt to recover on "
                                            + renderer.stats.getGenderHisHer()
                                            + " own at home. You may also try the HEALER at the Monastery, who is very skilled but more expensive. ",
                                            "", News.colors.RED, "", "", region, characterUID);
                                }
                                if (!renderer.isMainPlayer()) {
                                    renderer.stats.addToMorale(-0.5F, characters.getMainPlayer().stats.moraleMod);
                                }
                            }
                            // Each treatment posts its own entry, so the activity message is
                            // dropped to avoid a second, plain entry.
                            message = "";
                        }
                    } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.HEALER) {
                        for (String skillUID : renderer.stats.getSkills()) {
                            Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                            if (skillFromLibrary != null && skillFromLibrary.isInjury()) {
                                // The Healer treats injuries only, with a 90-in-101 chance each
                                // and no morale cost.
                                if (MathUtils.random(100) < 90.0F) {
                                    Log.i("TownActivity",
                                            skillFromLibrary.name + " injury removed from "
                                            + renderer.stats.getCharacterName());
                                    renderer.removeSkill(skillFromLibrary.UID, true);
                                    String cureMessage = "With the help of the Healer, " + renderer.stats.getCharacterName()
                                            + " has recovered from " + renderer.stats.getGenderHisHer() + " '"
                                            + skillFromLibrary.name + "' injury.";
                                    String saying = this.library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE,
                                            CharacterStats.activities.INJURY, renderer.stats);
                                    addNewsLogEntry("", cureMessage, "", News.colors.GREEN, saying, "", region,
                                            characterUID);
                                } else {
                                    addNewsLogEntry("",
                                            renderer.stats.getCharacterName() + " has not yet recovered from "
                                            + renderer.stats.getGenderHisHer() + " '" + skillFromLibrary.name
                                            + "' injury and it will take more time. You may slot "
                                            + renderer.stats.getGenderHimHer()
                                            + " again for healing at the Monastery or attempt to recover on "
                                            + renderer.stats.getGenderHisHer()
                                            + " own, or even possibly try the HERBALIST over at the Laboratory who is not as skilled but cheaper.",
                                            "", News.colors.RED, "", "", region, characterUID);
                                }
                                message = "";
                            }
                        }
                    } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.CHURCH) {
                        // Setting 4 after this month's decrement keeps the devout status for four
                        // more months of decrements. Only paladins gain the status, but every
                        // visit counts toward the prayer stat.
                        renderer.stats.lastPrayed = 4;
                        if (renderer.stats.classType == CharacterStats.classTypes.PALADIN) {
                            message = message + " " + Library.toTitleCase(renderer.stats.getGenderPronoun())
                                    + " gains 'Devout' status.  ";
                            renderer.addSkill("S0677");
                        }
                        int numPrayed = this.library.getSteamStatInt(MyGdxGame.steamStatNumPray);
                        if (numPrayed != -1) {
                            numPrayed++;
                            this.library.setSteamStat(MyGdxGame.steamStatNumPray, numPrayed);
                            // The prayer achievement is granted at 25 visits.
                            if (!this.library.getSteamAchievement(MyGdxGame.steamAchieve25Pray) && numPrayed >= 25) {
                                this.library.setSteamAchievement(MyGdxGame.steamAchieve25Pray);
                            }
                        }
                    } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.FESTIVAL_GAMES) {
                        int level = characters.getMainPlayer().stats.level;
                        String contestText = message + "This year's competition was ";
                        String contestDescription;
                        int score;
                        // Each contest compares a stat against difficulty = main player's level *
                        // 0.25 + 7, truncated to an int. At level 4 the difficulty is 8, so
                        // constitution 12 scores 4. The contest number is 0..10 inclusive, and 10
                        // falls to the beauty contest in the final else.
                        if (festivalContest == 0) {
                            contestDescription = contestText + "a pie eating contest. ";
                            score = (int) (renderer.stats.constitution - (level * 0.25F + 7.0F));
                        } else if (festivalContest == 1) {
                            contestDescription = contestText + "a foot race. ";
                            score = (int) (renderer.stats.movePts - (level * 0.25F + 3.0F));
                        } else if (festivalContest == 2) {
                            contestDescription = contestText + "an ice-bucket challenge. ";
                            score = (int) (renderer.stats.fortitude - (level * 0.25F + 7.0F));
                            if (renderer.stats.race == CharacterStats.raceTypes.DARK_ELF) {
                                score += 2;
                            }
                        } else if (festivalContest == 3) {
                            contestDescription = contestText + "a tug-of-war. ";
                            score = (int) (renderer.stats.strength - (level * 0.25F + 7.0F));
                        } else if (festivalContest == 4) {
                            contestDescription = contestText + "a puzzle challenge. ";
                            score = (int) (renderer.stats.intelligence - (level * 0.25F + 7.0F));
                        } else if (festivalContest == 5) {
                            contestDescription = contestText + "an axe-throwing contest. ";
                            score = (int) (renderer.stats.dexterity - (level * 0.25F + 7.0F))
                                    + renderer.stats.oneHandedAxeLevel * 2;
                        } else if (festivalContest == 6) {
                            contestDescription = contestText + "an escape room. ";
                            float dexterity = renderer.stats.dexterity;
                            float difficulty = level * 0.25F + 7.0F;
                            // Escape room adds two truncated stat differences, so it can score
                            // twice as high or as low as single-stat contests.
                            score = (int) (dexterity - difficulty) + (int) (renderer.stats.intelligence - difficulty);
                            if (renderer.stats.canPickLocks()) {
                                score += 2;
                            }
                        } else if (festivalContest == 7) {
                            contestDescription = contestText + "an archery contest. ";
                            score = (int) (renderer.stats.dexterity - (level * 0.25F + 7.0F))
                                    + renderer.stats.bowLevel * 2 + renderer.stats.crossbowLevel * 2;
                        } else if (festivalContest == 8) {
                            contestDescription = contestText + "a horse race. ";
                            // The horse race ignores stats. Short stature scores 2 and everyone
                            // else 0.
                            if (renderer.shortStature) {
                                score = 2;
                            } else {
                                score = 0;
                            }
                        } else if (festivalContest == 9) {
                            contestDescription = contestText + "a javelin throwing contest. ";
                            score = (int) (renderer.stats.strength - (level * 0.25F + 7.0F))
                                    + renderer.stats.spearLevel * 2;
                        } else {
                            contestDescription = contestText + "a beauty and talent contest. ";
                            score = (int) (renderer.stats.charisma - (level * 0.25F + 7.0F));
                            if (renderer.stats.race == CharacterStats.raceTypes.HALF_GOBLIN) {
                                score -= 5;
                            }
                        }
                        // Only one character can win the festival each month
                        if (MathUtils.random(100) - score <= 10 && !festivalWon) {
                            // The win test is random(100) - score <= 10, i.e. a roll of at most 10
                            // + score. A score of 4 wins 15 times in 101. Characters earlier in
                            // the list get the first chance at the single win.
                            String winText = contestDescription + " It turns out " + renderer.stats.getGenderPronoun()
                                    + " won the competition! ";
                            String purseText = winText + "As the winner, " + renderer.stats.getCharacterName()
                                    + " takes home the purse of ";
                            // The purse is ten times the festival cost. A companion hands over
                            // half, truncated, and the rest of the purse is not credited.
                            int purse = this.library.getCost(Library.purchaseItems.FESTIVAL_GAMES) * 10;
                            String purseAmountText = purseText + purse + " coins";
                            if (!renderer.isMainPlayer()) {
                                message = purseAmountText + ", of which " + renderer.stats.getGenderPronoun() + " gives you half! ";
                                purse = (int) (purse * 0.5F);
                            } else {
                                message = purseAmountText + "! ";
                            }
                            this.library.addMoney(purse);
                            festivalWon = true;
                            // A win always grants a good activity effect.
                            gotBadEffect = false;
                            gotEffect = true;
                            float prizeRoll = MathUtils.random(100);
                            // From here on moraleGain holds the prize roll (0..100). It is only
                            // used afterwards to pick the wording at the affliction message.
                            moraleGain = prizeRoll;
                            Item.rarityTypes rarity = Item.rarityTypes.NOTHING;
                            // Prize value is capped at 300 per main player level, e.g. 1500 at
                            // level 5. A roll below 50 gives a weapon, below 85 armor, otherwise a
                            // shield. A null from the generator means no prize is mentioned.
                            int maxValue = characters.getMainPlayer().stats.level * 300;
                            InventoryItem item;
                            if (prizeRoll < 50.0F) {
                                Weapon weapon = this.library.generateRandomWeapon(characters.getMainPlayer().stats.level,
                                        Boolean.valueOf(true), Weapon.weaponTypes.NOTHING, rarity, maxValue);
                                if (weapon != null) {
                                    item = new InventoryItem(weapon);
                                } else {
                                    item = null;
                                }
                            } else if (prizeRoll < 85.0F) {
                                Armor armor = this.library.generateRandomArmor(characters.getMainPlayer().stats.level,
                                        Boolean.valueOf(true), null, rarity, "", maxValue);
                                if (armor != null) {
                                    item = new InventoryItem(armor);
                                } else {
                                    item = null;
                                }
                            } else {
                                Weapon shield = this.library.generateRandomShield(characters.getMainPlayer().stats.level,
                                        Boolean.valueOf(true), rarity, maxValue);
                                if (shield != null) {
                                    item = new InventoryItem(shield);
                                } else {
                                    item = null;
                                }
                            }
                            if (item != null) {
                                message = message + "Also, as a prize " + renderer.stats.getCharacterName() + " has won a "
                                        + item.getDescription(this.library) + "! ";
                                renderer.addToInventory(item, Boolean.valueOf(true));
                            }
                        } else if (!gotBadEffect) {
                            // random(3) gives 0..3, so four reactions are equally likely.
                            int reaction = MathUtils.random(3);
                            String loseText = contestDescription + "Although " + renderer.stats.getGenderPronoun() + " didn't win, ";
                            if (reaction == 0) {
                                message = loseText + renderer.stats.getGenderPronoun() + " had a good time! ";
                            } else if (reaction == 1) {
                                message = loseText + renderer.stats.getGenderPronoun() + " gave it "
                                        + renderer.stats.getGenderHisHer() + " all! ";
                            } else if (reaction == 2) {
                                message = loseText + renderer.stats.getGenderPronoun() + " tried "
                                        + renderer.stats.getGenderHisHer() + " best! ";
                            } else {
                                message = loseText + renderer.stats.getGenderPronoun() + " enjoyed the day! ";
                            }
                        } else if (gotEffect) {
                            message = contestDescription + "Although " + renderer.stats.getGenderPronoun() + " didn't win "
                                    + renderer.stats.getGenderPronoun() + " did have fun. ";
                        } else {
                            message = contestDescription + Library.toTitleCase(renderer.stats.getGenderPronoun()) + " tried "
                                    + renderer.stats.getGenderHisHer() + " best but didn't win. ";
                        }
                    }
                    if (gotEffect) {
                        // A null skill still posts the message, without an effect.
                        Skill activitySkill = this.library.getRandomActivitySkill(renderer, currentActivityCode, gotBadEffect,
                                Boolean.valueOf(true));
                        if (activitySkill != null) {
                            Log.i("TownActivity",
                                    renderer.stats.getCharacterName() + " gained the " + activitySkill.name
                                    + " (" + activitySkill.UID + ") skill from activity");
                            renderer.addSkill(activitySkill.UID);
                            String skillDetails = activitySkill.description + " "
                                    + activitySkill.getSkillDetails(1, renderer.stats.classType, false);
                            if (activitySkill.bad) {
                                addNewsLogEntry("",
                                        (moraleGain >= 0.0F ? message + "However, " + renderer.stats.getGenderPronoun()
                                        : message + Library.toTitleCase(renderer.stats.getGenderPronoun()))
                                        + " is afflicted with the following from "
                                        + this.library.getActivityDescription(renderer.stats.getCurrentActivity()) + ":",
                                        activitySkill.name, News.colors.RED, skillDetails, "", region, characterUID);
                            } else {
                                addNewsLogEntry("",
                                        message + Library.toTitleCase(renderer.stats.getGenderPronoun())
                                        + " has received the following positive effect from "
                                        + this.library.getActivityDescription(renderer.stats.getCurrentActivity())
                                        + ":\n", activitySkill.name, News.colors.GREEN, skillDetails, "", region, characterUID);
                            }
                        } else {
                            addNewsLogEntry("", message, "", News.colors.BLACK, "", "", region, characterUID);
                        }
                        this.cListView.getCharacterListItem(renderer).updateStatus();
                    } else if (!message.equals("")) {
                        addNewsLogEntry("", message, "", News.colors.BLACK, "", "", region, characterUID);
                    }
                    // Doing the preferred activity clears matching negative effects
                    if (activityCode.equals(currentActivityCode)) {
                        // Only permanent bad skills tied to the preferred activity's building code
                        // and allowed for the character's class are cleared.
                        renderer.stats.monthsSincePreferedActivity = 0;
                        for (String skillUID : renderer.stats.getSkills()) {
                            Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                            if (skillFromLibrary != null && !skillFromLibrary.temporary && skillFromLibrary.bad
                                    && skillFromLibrary.building.equals(activityCode)
                                    && skillFromLibrary.classLimit.contains(renderer.stats.getClassDesignator())) {
                                Log.i("TownActivity",
                                        skillFromLibrary.name + " negative skill has been removed for "
                                        + renderer.stats.getCharacterName() + " by activity");
                                renderer.removeSkill(skillFromLibrary.UID, true);
                                addNewsLogEntrySimple("The '" + skillFromLibrary.name
                                        + "' negative effect was removed from " + renderer.stats.getCharacterName()
                                        + " because " + renderer.stats.getGenderPronoun() + " "
                                        + this.library.getActivityDescription1(renderer.stats) + " at "
                                        + this.library.getActivityBuilding(renderer.stats.getCurrentActivity()) + ".",
                                        region, characterUID);
                            }
                        }
                    }
                } else if (!renderer.isMainPlayer()) {
                    // Reached when the activity has no code: a companion loses 0.25 morale instead
                    // of gaining.
                    renderer.stats.addToMorale(-0.25F, characters.getMainPlayer().stats.moraleMod);
                    Log.i("TownActivity", "normal morale reduction of -0.25 for " + renderer.stats.getCharacterName());
                }
                String trainingHeader = renderer.stats.getCharacterName()
                        + " has successfully completed training and received the following:";
                // Training is matched by enum-name prefix, so any variant whose name starts with
                // ABILITY_TRAINING grants the same single point.
                if (renderer.stats.getCurrentActivity().toString().startsWith("ABILITY_TRAINING")) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained a point from "
                            + renderer.stats.getCurrentActivity().toString());
                    renderer.stats.numAbilityPoints++;
                    addNewsLogEntry("", trainingHeader, "+1 Ability Points", News.colors.GREEN, "",
                            "Click on the 'Level Up' icon to assign points.", region, characterUID);
                } else if (renderer.stats.getCurrentActivity().toString().startsWith("OFFENSE_SKILL_TRAINING")) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained a point from "
                            + renderer.stats.getCurrentActivity().toString());
                    renderer.stats.numOffenseSkillPoints++;
                    addNewsLogEntry("", trainingHeader, "+1 Offense Skill Points", News.colors.GREEN, "",
                            "Click on the 'Level Up' icon to assign points.", region, characterUID);
                } else if (renderer.stats.getCurrentActivity().toString().startsWith("ARMORS_SKILL_TRAINING")) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained a point from "
                            + renderer.stats.getCurrentActivity().toString());
                    renderer.stats.numArmorSkillPoints++;
                    addNewsLogEntry("", trainingHeader, "+1 Armor Skill Points", News.colors.GREEN, "",
                            "Click on the 'Level Up' icon to assign points.", region, characterUID);
                } else if (renderer.stats.getCurrentActivity().toString().startsWith("DEFENSE_SKILL_TRAINING")) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained a point from "
                            + renderer.stats.getCurrentActivity().toString());
                    renderer.stats.numDefenseSkillPoints++;
                    addNewsLogEntry("", trainingHeader, "+1 Defense Skill Points", News.colors.GREEN, "",
                            "Click on the 'Level Up' icon to assign points.", region, characterUID);
                } else if (renderer.stats.getCurrentActivity().toString().startsWith("SUPPORT_SKILL_TRAINING")) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained a point from "
                            + renderer.stats.getCurrentActivity().toString());
                    renderer.stats.numSupportSkillPoints++;
                    addNewsLogEntry("", trainingHeader, "+1 Support Skill Points", News.colors.GREEN, "",
                            "Click on the 'Level Up' icon to assign points.", region, characterUID);
                } else if (renderer.stats.getCurrentActivity() == CharacterStats.activities.VACATION) {
                    renderer.stats.vacationMonthsLeft--;
                    String vacationText = renderer.stats.vacationMonthsLeft == 0
                            ? renderer.stats.getCharacterName() + " has returned from "
                            + renderer.stats.getGenderHisHer() + " vacation. "
                            : renderer.stats.getCharacterName() + " is currently enjoying "
                            + renderer.stats.getGenderHisHer() + " vacation. ";
                    String saying = this.library.getRandomSayingFromLibrary(Saying.types.PARTICIPATE,
                            CharacterStats.activities.VACATION, renderer.stats);
                    // Vacation morale is (main player's moraleMod + 1) * 0.75. A moraleMod of 0.2
                    // gives 0.9, added with a zero modifier.
                    float vacationMorale = (characters.getMainPlayer().stats.moraleMod + 1.0F) * 0.75F;
                    renderer.stats.addToMorale(vacationMorale, 0.0F);
                    String vacationMessage = vacationText + Library.toTitleCase(renderer.stats.getGenderHisHer()) + " morale "
                            + this.library.getMoraleModDescription(vacationMorale) + " increased. ";
                    renderer.stats.setCurrentActivity(CharacterStats.activities.NONE);
                    addNewsLogEntry("", vacationMessage, saying, News.colors.GREEN, "", "", region, characterUID);
                }
                if (renderer.stats.getCurrentActivity() != CharacterStats.activities.VACATION) {
                    renderer.stats.setCurrentActivity(CharacterStats.activities.NONE);
                }
            }

            // Penalties for going too long without the preferred activity
            if (renderer.stats.monthsSincePreferedActivity > 5 && !onVacation) {
                // Reminders start after 5 months without the preferred activity. Afflictions start
                // only after 8.
                Boolean alreadyAfflicted = false;
                Boolean newlyAfflicted = false;
                for (String skillUID : renderer.stats.getSkills()) {
                    Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                    if (skillFromLibrary != null && !skillFromLibrary.temporary
                            && skillFromLibrary.building.equals(activityCode)
                            && skillFromLibrary.classLimit.contains(renderer.stats.getClassDesignator())) {
                        Log.i("TownActivity",
                                renderer.stats.getCharacterName() + " already has a negative effect from not "
                                + this.library.getActivityDescription(renderer.stats.getPreferedActivity()) + ".");
                        alreadyAfflicted = true;
                    }
                }
                Log.i("TownActivity",
                        renderer.stats.getCharacterName() + " has gone " + renderer.stats.monthsSincePreferedActivity
                        + " since preferred activity (" + renderer.stats.getPreferedActivity().toString()
                        + "), already has=" + alreadyAfflicted);
                if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
                    // FREEZE_MORALE resets the counter, so the affliction roll below can never
                    // run.
                    renderer.stats.monthsSincePreferedActivity = 0;
                }
                if (!alreadyAfflicted && renderer.stats.monthsSincePreferedActivity > 8) {
                    int roll = MathUtils.random(100);
                    // The chance rises by 15 points per month past 8. Month 9 gives 15, month 10
                    // gives 30, and from month 15 the affliction is certain.
                    int chance = (int) ((renderer.stats.monthsSincePreferedActivity - 8) * 0.15F * 100.0F);
                    Log.i("TownActivity", "chance of negative effect: " + chance + " (rolled " + roll + ")");
                    if (roll < chance) {
                        Skill afflictionSkill = this.library.getRandomActivitySkill(renderer, activityCode,
                                Boolean.valueOf(true), Boolean.valueOf(false));
                        if (afflictionSkill != null) {
                            Log.i("TownActivity",
                                    renderer.stats.getCharacterName() + " has been afflicted with the '"
                                    + afflictionSkill.name + "' (" + afflictionSkill.UID
                                    + ") skill from not doing preferred activity");
                            renderer.addSkill(afflictionSkill.UID);
                            String skillDetails = afflictionSkill.description + " "
                                    + afflictionSkill.getSkillDetails(1, renderer.stats.classType, false);
                            String message = renderer.stats.getCharacterName() + " has been afflicted with '"
                                    + afflictionSkill.name + "' because " + renderer.stats.getGenderPronoun()
                                    + " has not "
                                    + this.library.getActivityShortName(renderer.stats.getPreferedActivity()) + " at "
                                    + this.library.getActivityBuilding(renderer.stats.getPreferedActivity())
                                    + " in quite a while. ";
                            String moraleText;
                            if (!renderer.isMainPlayer()) {
                                renderer.stats.addToMorale(-0.4F, characters.getMainPlayer().stats.moraleMod);
                                moraleText = Library.toTitleCase(renderer.stats.getGenderHisHer()) + " morale "
                                        + this.library.getMoraleModDescription(-0.4F) + " decreased. ";
                            } else {
                                moraleText = "";
                            }
                            addNewsLogEntry("", message, afflictionSkill.name, News.colors.RED, skillDetails, moraleText, region, characterUID);
                            newlyAfflicted = true;
                            alreadyAfflicted = true;
                        }
                    }
                }
                // The reminder is skipped in a month that produced a new affliction, since that
                // entry already explains it.
                if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE) && !newlyAfflicted) {
                    String message;
                    String saying;
                    if (!alreadyAfflicted) {
                        message = "It has been quite a while since " + renderer.stats.getCharacterName() + " has "
                                + this.library.getActivityShortName(renderer.stats.getPreferedActivity()) + " at "
                                + this.library.getActivityBuilding(renderer.stats.getPreferedActivity()) + ". ";
                        saying = this.library.getRandomSayingFromLibrary(Saying.types.DESIRE,
                                renderer.stats.getPreferedActivity(), renderer.stats);
                    } else {
                        String impactText = renderer.stats.getCharacterName() + " has gone without "
                                + this.library.getActivityDescription(renderer.stats.getPreferedActivity()) + " at "
                                + this.library.getActivityBuilding(renderer.stats.getPreferedActivity())
                                + " for quite a while and it is negatively impacting "
                                + renderer.stats.getGenderHimHer();
                        saying = this.library.getRandomSayingFromLibrary(Saying.types.DESIRE,
                                renderer.stats.getPreferedActivity(), renderer.stats);
                        // Only companions lose 0.2 morale from an existing affliction, and only
                        // they get the extra wording.
                        if (!renderer.isMainPlayer()) {
                            impactText = impactText + " and " + renderer.stats.getGenderHisHer() + " morale";
                            renderer.stats.addToMorale(-0.2F, characters.getMainPlayer().stats.moraleMod);
                        }
                        message = impactText + ". ";
                    }
                    addNewsLogEntry("", message, "", News.colors.RED, saying, "", region, characterUID);
                }
            }
            if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)
                    && characters.getMainPlayer().stats.housedAt == CharacterStats.housing.NONE && !onVacation
                    && this.library.numTimesThroughGate > 1) {
                addNonHousedNegativeEffect(characters.getMainPlayer(), true);
            }

            // Lodging side effects
            int lodgingRoll = MathUtils.random(100);
            // A bad lodging effect is possible only in a tavern (base 20) or the alley (base 70),
            // minus charismaMod*10 and floored at 5. Other lodgings get -1, which no roll reaches.
            int lodgingBase = 20;
            if (renderer.stats.housedAt == CharacterStats.housing.ALLEY) {
                lodgingBase = 70;
            }
            int lodgingChance = lodgingBase - (int) (renderer.stats.getEffectCharismaMod() * 10.0F);
            int badLodgingChance = lodgingChance < 5 ? 5 : lodgingChance;
            if (renderer.stats.housedAt != CharacterStats.housing.TAVERN
                    && renderer.stats.housedAt != CharacterStats.housing.ALLEY) {
                badLodgingChance = -1;
            }
            // A good lodging effect needs roll >= this value, so with charismaMod 0 it comes up 81
            // times in 101. It is only possible in a house. Other lodgings get 101, which no roll
            // reaches.
            int goodLodgingChance = 20 - (int) (renderer.stats.getEffectCharismaMod() * 10.0F);
            if (goodLodgingChance < 5) {
                goodLodgingChance = 5;
            }
            if (renderer.stats.housedAt != CharacterStats.housing.HOUSE
                    && renderer.stats.housedAt != CharacterStats.housing.HOUSE1) {
                goodLodgingChance = 101;
            }
            Boolean lodgingBad = false;
            Boolean lodgingEffect = false;
            String lodgingCode;
            // The inn has no lodging code and so never produces an effect. The alley uses "Y", and
            // all other lodgings use "Z".
            if (renderer.stats.housedAt != CharacterStats.housing.INN) {
                lodgingCode = "Z";
            } else {
                lodgingCode = "";
            }
            if (renderer.stats.housedAt == CharacterStats.housing.ALLEY) {
                lodgingCode = "Y";
            }
            if (lodgingRoll <= badLodgingChance) {
                lodgingEffect = true;
                lodgingBad = true;
            }
            if (lodgingRoll >= goodLodgingChance) {
                lodgingEffect = true;
                lodgingBad = false;
            }
            int countActivitySkills = renderer.stats.countActivitySkills("Z");
            // No effect is granted once the character already holds 3 "Z" skills, while on
            // vacation, or in a house foreclosed this month.
            if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE) && lodgingEffect
                    && !lodgingCode.equals("") && !onVacation && countActivitySkills < 3 && (!houseForeclosed || renderer.stats.housedAt
                    != CharacterStats.housing.HOUSE && renderer.stats.housedAt != CharacterStats.housing.HOUSE1)) {
                Skill lodgingSkill = this.library.getRandomActivitySkill(renderer, lodgingCode, lodgingBad);
                if (lodgingSkill != null) {
                    Log.i("TownActivity",
                            renderer.stats.getCharacterName() + " gained the " + lodgingSkill.name + " ("
                            + lodgingSkill.UID + ") skill from lodging");
                    renderer.addSkill(lodgingSkill.UID);
                    String skillDetails = lodgingSkill.description + " "
                            + lodgingSkill.getSkillDetails(1, renderer.stats.classType, false);
                    if (lodgingSkill.bad) {
                        addNewsLogEntry("",
                                renderer.stats.getCharacterName() + " is afflicted with the following due to "
                                + renderer.stats.getGenderHisHer() + " lodging:", lodgingSkill.name,
                                News.colors.RED, skillDetails, "", region, characterUID);
                    } else {
                        addNewsLogEntry("",
                                renderer.stats.getCharacterName()
                                + " has received the following positive effect due to "
                                + renderer.stats.getGenderHisHer() + " lodging:", lodgingSkill.name,
                                News.colors.GREEN, skillDetails, "", region, characterUID);
                    }
                    if (renderer.stats.housedAt == CharacterStats.housing.HOUSE1) {
                        eatFood(renderer, true, true);
                    }
                }
            }
            if (!onVacation) {
                housingPayment += renderer.stats.getHousingCost();
                float housingMorale = getHousingMoraleMod(renderer.stats) * (characters.getMainPlayer().stats.moraleMod + 1.0F);
                if ((Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
                    housingMorale = 0.0F;
                }
                // housingPayment is a running sum over the characters processed so far, checked
                // against money that has not been charged yet (the single charge happens after the
                // loop). Characters later in the list are therefore the ones evicted when money
                // runs short. After a foreclosure, every housed companion is evicted whatever
                // their lodging. An evicted character's cost is taken back out of the sum.
                if (housingPayment > this.library.money && renderer.stats.getHousingCost() > 0
                        || houseForeclosed && renderer.stats.housedAt != CharacterStats.housing.NONE && !renderer.isMainPlayer()) {
                    housingPayment -= renderer.stats.getHousingCost();
                    // Eviction morale is (1 - moraleMod) * -0.5. With moraleMod 0.2 that is -0.4,
                    // added with a zero modifier.
                    float kickedOutMorale = (1.0F - characters.getMainPlayer().stats.moraleMod) * -0.5F;
                    renderer.stats.addToMorale(kickedOutMorale, 0.0F);
                    String kickedOutText = renderer.stats.getCharacterName() + " has been kicked out of the "
                            + Library.toTitleCase(renderer.stats.housedAt.toString().replace("HOUSE1", "house"))
                            + " because ";
                    // The wording blames the character when the main player is evicted, and "you"
                    // when a companion is.
                    String message = (renderer.isMainPlayer().booleanValue() ? kickedOutText + renderer.stats.getGenderPronoun()
                            : kickedOutText + "you") + " couldn't pay. ";
                    String banter;
                    if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)
                            && !renderer.isMainPlayer()) {
                        banter = "\"" + this.library.getRandomBanterFromLibrary(CharacterStats.activities.KICKED_OUT_ROOM)
                                + "\"";
                        message = message + Library.toTitleCase(renderer.stats.getGenderHisHer()) + " morale "
                                + this.library.getMoraleModDescription(kickedOutMorale) + " decreased. ";
                    } else {
                        banter = "";
                    }
                    addNewsLogEntry("Kicked Out!", message, banter, News.colors.RED, "", "", region, characterUID);
                    renderer.stats.housedAt = CharacterStats.housing.NONE;
                } else if (!renderer.isMainPlayer()
                        && !(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
                    renderer.stats.addToMorale(housingMorale, 0.0F);
                    String roomBanter = this.library.getRandomRoomBanterFromLibrary(renderer.stats);
                    String message = renderer.stats.getCharacterName() + "'s morale "
                            + this.library.getMoraleModDescription(housingMorale) + " [ID] due to "
                            + renderer.stats.getGenderHisHer() + " housing. ";
                    if (housingMorale > 0.0F) {
                        addNewsLogEntry("", message.replace("[ID]", "increased"), "", News.colors.GREEN,
                                roomBanter, "", region, characterUID);
                    } else if (housingMorale < 0.0F) {
                        addNewsLogEntry("", message.replace("[ID]", "decreased"), "", News.colors.RED,
                                roomBanter, "", region, characterUID);
                    }
                    if (renderer.stats.housedAt == CharacterStats.housing.HOUSE1) {
                        eatFood(renderer, true, true);
                    }
                }

                // Report each kind of ailment once per character
                Boolean diseaseReported = false;
                Boolean injuryReported = false;
                Boolean curseReported = false;
                for (String skillUID : renderer.stats.getSkills()) {
                    Skill skillFromLibrary = this.library.getSkillFromLibrary(skillUID);
                    if (skillFromLibrary != null && skillFromLibrary.isCurse() && !curseReported) {
                        String message = renderer.stats.getCharacterName()
                                + " is afflicted by a curse. You should seek out the wandering Crone for a remedy. She appears in town periodically and stays in a red tent near the river. ";
                        curseReported = true;
                        String banter;
                        if (!renderer.isMainPlayer()) {
                            npcCursed = true;
                            banter = this.library.getRandomBanterFromLibrary(renderer.stats,
                                    CharacterStats.activities.CURSE);
                            renderer.stats.addToMorale(-0.25F, characters.getMainPlayer().stats.moraleMod);
                        } else {
                            banter = "";
                        }
                        addNewsLogEntry("", message, "", News.colors.RED, banter, "", region, characterUID);
                    }
                    if (skillFromLibrary != null && skillFromLibrary.isDisease() && !diseaseReported) {
                        String message = renderer.stats.getCharacterName()
                                + " has a disease. You should probably get this looked at by the Herbalist over at the Laboratory. ";
                        diseaseReported = true;
                        String banter;
                        if (!renderer.isMainPlayer()) {
                            npcDiseased = true;
                            banter = this.library.getRandomBanterFromLibrary(renderer.stats,
                                    CharacterStats.activities.DISEASE);
                            renderer.stats.addToMorale(-0.25F, characters.getMainPlayer().stats.moraleMod);
                        } else {
                            banter = "";
                        }
                        addNewsLogEntry("", message, "", News.colors.RED, banter, "", region, characterUID);
                    }
                    if (skillFromLibrary != null && skillFromLibrary.isInjury() && !injuryReported) {
                        String message = renderer.stats.getCharacterName() + " has an injury. "
                                + Library.toTitleCase(renderer.stats.getGenderPronoun())
                                + " should probably take it easy and nurse that back to health in "
                                + renderer.stats.getGenderHisHer()
                                + " lodgings, not participating in any activities for a month or so (especially not fighting monsters). You may want to optionally have "
                                + renderer.stats.getGenderHimHer() + " go see the Healer or the Herbalist. ";
                        injuryReported = true;
                        String banter;
                        if (!renderer.isMainPlayer()) {
                            npcDiseased = true;
                            banter = this.library.getRandomBanterFromLibrary(renderer.stats,
                                    CharacterStats.activities.INJURY);
                            renderer.stats.addToMorale(-0.25F, characters.getMainPlayer().stats.moraleMod);
                        } else {
                            banter = "";
                        }
                        addNewsLogEntry("", message, "", News.colors.RED, banter, "", region, characterUID);
                    }
                }
                // deathCounter 0 means death this month. Positive values count down the warning
                // months, and -1 means no pending death.
                if (renderer.stats.deathCounter == 0) {
                    String deathText = "Sadly, " + renderer.stats.getCharacterName() + " has died from ";
                    if (renderer.stats.deathType.equals("disease")) {
                        deathText = deathText + "a disease. ";
                    }
                    int epitaph = MathUtils.random(2);
                    addNewsLogEntry("R.I.P.",
                            epitaph == 0
                            ? deathText + Library.toTitleCase(renderer.stats.getGenderPronoun()) + " will be missed. "
                            : epitaph == 1 ? "Rest well comrade. "
                            : deathText + Library.toTitleCase(renderer.stats.getGenderPronoun())
                            + " went to join the great adventuring party in the sky. ", "", News.colors.RED, "", "",
                            this.library.getUITR("tombstone"), "");
                    if (!renderer.isMainPlayer()) {
                        // A dead companion is removed, and the visible list is rebuilt when it
                        // exists.
                        characters.removeCharacter(renderer.getId(), Boolean.valueOf(true));
                        if (cListView != null) {
                            cListView.updateCharacterList(characters.getPlayers());
                        }
                    } else {
                        // The main player died: save the game as over and show the death screen
                        String lastLoadedGameFolder = ScreenManager.getInstance().getGameLoader()
                                .getLastLoadedGameFolder();
                        // With no save folder loaded, a fresh UUID folder is used so the game-over
                        // state still has somewhere to be saved.
                        if (lastLoadedGameFolder.equals("")) {
                            lastLoadedGameFolder = UUID.randomUUID().toString();
                            new SavedGame(lastLoadedGameFolder);
                        } else {
                            ScreenManager.getInstance().getGameLoader().getSavedGameList()
                                    .getSavedGame(lastLoadedGameFolder);
                        }
                        myGameControl.gameMode = GameControl.gameModes.GAME_OVER;
                        ScreenManager.getInstance().getGameLoader()
                                .saveGameControl(lastLoadedGameFolder, "", myGameControl);
                        if (checkErrorState()) {
                            handleError();
                            // On error, the rest of the month's processing is abandoned.
                            return;
                        }
                        ScreenManager.getInstance().showScreen(ScreenEnum.DEATH_SCREEN);
                    }
                } else if (renderer.stats.deathCounter > 0) {
                    String deathText = renderer.stats.getCharacterName() + " has a potentially deadly ";
                    if (renderer.stats.deathType.equals("disease")) {
                        deathText = deathText + "disease";
                    }
                    String killText = deathText + " that is likely to kill " + renderer.stats.getGenderHimHer() + " ";
                    // Warnings escalate: 1 is imminent, 2 is near future, 3 or more is the general
                    // warning. The plea is added only at 1.
                    String warning = renderer.stats.deathCounter == 1 ? killText + "IMMINENTLY unless it is remedied immediately!"
                            : renderer.stats.deathCounter < 3 ? killText + "IN THE NEAR FUTURE!"
                            : killText + "if nothing is done to remedy the situation.";
                    String plea = renderer.stats.deathCounter == 1 ? "PLEASE! I DON'T WANT TO DIE!" : "";
                    addNewsLogEntry("", warning, "", News.colors.RED, plea, "", region, characterUID);
                }
            }
            // Base stats are recomputed after all of this month's skill and ability changes for
            // the character.
            renderer.calculateBaseStats(Boolean.valueOf(true));
            if (cListView != null) {
                cListView.getCharacterListItem(renderer).updateActivity();
                this.cListView.getCharacterListItem(renderer).updateStatus();
            }
        }
        // All housing for the month is charged here in one subtraction, after the house fee set
        // above and every character's share have been summed.
        if (housingPayment != 0) {
            Log.i("TownActivity", "Paid " + housingPayment + " coins in advance for housing.");
            this.library.subtractMoney(housingPayment);
            addNewsLogEntrySimple("Paid " + housingPayment + " coins in advance for housing.", this.library.getUITR("coins"), "");
            if (characters.getMainPlayer().stats.housedAt == CharacterStats.housing.NONE) {
                addNonHousedNegativeEffect(characters.getMainPlayer(), true);
            }
        }
        handleJobs();
        handleQuests();

        // Show up to five job markers
        int numJobs = this.library.jobsList.getAvailableJobs().size()
                + this.library.questItemsList.getAvailableQuests().size();
        // Only the markers job_1..job_5 exist. Markers above the available count are hidden, so a
        // drop in jobs clears the stale ones.
        if (numJobs > 5) {
            numJobs = 5;
        }
        for (int jobIndex = 1; jobIndex <= numJobs; jobIndex++) {
            this.library.setBuildingVisible("job_" + jobIndex, true);
        }
        for (int jobIndex = numJobs + 1; jobIndex <= 5; jobIndex++) {
            this.library.setBuildingVisible("job_" + jobIndex, false);
        }

        // Unhappy companions may ask to negotiate
        if (!(Boolean) ScreenManager.getInstance().getSetting(GameSettings.settingNames.FREEZE_MORALE)) {
            // Rebuilt every month. It is not touched under FREEZE_MORALE, so last month's list and
            // index stay.
            negotiatingChars.clear();
            for (int playerIndex = 0; playerIndex < characters.getPlayers().size(); playerIndex++) {
                CharacterRenderer renderer = (CharacterRenderer) characters.getPlayers().get(playerIndex);
                if (!renderer.isMainPlayer()) {
                    // lastNegotiation is a cooldown in months. A companion can only ask again once
                    // it reaches 0 and they are not on vacation.
                    if (renderer.stats.lastNegotiation > 0) {
                        renderer.stats.lastNegotiation--;
                    }
                    if (renderer.stats.lastNegotiation == 0
                            && renderer.stats.getCurrentActivity() != CharacterStats.activities.VACATION) {
                        if (renderer.stats.morale < 4.0F) {
                            // The chance is 10% per morale point below 4. Morale 1 gives 30%, and
                            // morale 4 or higher never asks.
                            float negotiateChance = (4.0F - renderer.stats.morale) * 0.1F;
                            String characterName = renderer.stats.getCharacterName();
                            float negotiatePercent = negotiateChance * 100.0F;
                            Log.i("TownActivity", "Checking if " + characterName + " wants to negotiate (" + negotiatePercent + "%)");
                            if (MathUtils.random(100) < negotiatePercent) {
                                Log.i("TownActivity", "   ... added to list");
                                negotiatingChars.add(renderer);
                            }
                        }
                    } else {
                        Log.i("TownActivity",
                                renderer.stats.getCharacterName() + " has " + renderer.stats.lastNegotiation
                                + " months before can negotiate");
                    }
                }
            }
            if (negotiatingChars.size() > 0) {
                Log.i("TownActivity", negotiatingChars.size() + " want to negotiate");
                // random(n - 1) is inclusive, so every list index can be picked. -1 means nobody
                // is negotiating.
                negotiatingCharIndex = MathUtils.random(negotiatingChars.size() - 1);
            } else {
                negotiatingCharIndex = -1;
            }
        }

        // Crone appearance schedule
        if (characters.getMainPlayer().stats.level >= 3) {
            // Crone cycle: a countdown of -1 means no visit is scheduled yet and starts a 6..10
            // month wait. When the wait reaches 0, she stays 2..4 months. When the stay ends, a
            // new 6..10 month wait begins. The cycle only runs once the main player is level 3 or
            // higher.
            if (croneAppearCountdown > 0) {
                croneAppearCountdown--;
                if (croneAppearCountdown == 0) {
                    croneNumMonthsLeft = MathUtils.random(2) + 2;
                    // Payment descriptions are cleared on arrival so new ones are chosen below.
                    cronePaymentDescription = "";
                    cronePaymentDescription1 = "";
                }
            } else if (croneAppearCountdown == -1) {
                croneAppearCountdown = MathUtils.random(4) + 6;
                croneNumMonthsLeft = 0;
            } else if (croneNumMonthsLeft > 0) {
                croneNumMonthsLeft--;
                if (croneNumMonthsLeft <= 0) {
                    croneAppearCountdown = MathUtils.random(4) + 6;
                    croneNumMonthsLeft = 0;
                }
            }
            if (croneNumMonthsLeft > 0) {
                Boolean anyoneCursed = false;
                for (int playerIndex = 0; playerIndex < characters.getPlayers().size(); playerIndex++) {
                    if (((CharacterRenderer) characters.getPlayers().get(playerIndex)).stats.isCursed()) {
                        anyoneCursed = true;
                    }
                }
                if (anyoneCursed) {
                    TextureRegion townTR = this.library.getTownTR("red_tent");
                    addNewsLogEntry("",
                            "It looks like the wandering Crone is in town. She can cure curses. You might want to go see her in the red tent down by the river. ",
                            "", News.colors.BLACK, "", "", townTR, "");
                }
            }
        }
        if (cronePaymentDescription.equals("")) {
            cronePaymentDescription = this.library.getRandomGenericDescription();
        }
        // Pick a second description that differs from the first, with a limited number of tries
        for (int attempts = 10; cronePaymentDescription1.equals("") && attempts > 0; attempts--) {
            // Up to 10 tries for a second description different from the first. If every try
            // matches, it stays "".
            String description = cronePaymentDescription1 = this.library.getRandomGenericDescription();
            if (cronePaymentDescription.equals(description)) {
                cronePaymentDescription1 = "";
            }
        }
        handleCrone();
        // All event buildings are hidden before events are processed. Active events show theirs
        // again below, so this call must stay before that loop.
        hideAllEventBuildings();

        // Town events
        if (this.library.nextEventCountdown > 0) {
            this.library.nextEventCountdown--;
        }
        Log.i("TownActivity", "nextEventCountdown=" + this.library.nextEventCountdown);
        Log.i("TownActivity", this.library.activeEvents.size + " active Events");
        for (Event event : this.library.activeEvents) {
            // Ended events are only flagged. They are removed after the loop, so the list is not
            // changed while being iterated.
            event.duration--;
            if (event.duration <= 0) {
                String endedText = "'" + event.name + "' has ended.";
                TextureRegion uitr = this.library.getUITR(event.thumbnail);
                addNewsLogEntry("", endedText, "", News.colors.BLACK, "", "", uitr, "");
                event.flagForDelete = true;
                // Each ended event restarts the wait for a random event at 2..3 months.
                this.library.nextEventCountdown = MathUtils.random(1) + 2;
                Log.i("TownActivity", "nextEventCountdown set to " + this.library.nextEventCountdown);
                // An ending event that prevents an activity shows again the buildings that its own
                // buildings were hiding.
                if (event.prevents) {
                    for (String buildingName : event.building.split(";")) {
                        Log.i("TownActivity", "building=" + buildingName);
                        Building buildingByName = getBuildingByName(buildingList, buildingName);
                        if (buildingByName != null && !buildingByName.hides.equals("")) {
                            Log.i("TownActivity", buildingByName.name + " unhiding " + buildingByName.hides);
                            for (String hiddenName : buildingByName.hides.split(";")) {
                                Building hiddenBuilding = getBuildingByName(buildingList, hiddenName);
                                if (hiddenBuilding != null) {
                                    Log.i("TownActivity", "   unhiding " + hiddenBuilding.name);
                                    hiddenBuilding.visible = true;
                                    hiddenBuilding.enabled = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        this.library.removeDeletedEvents();
        Event automaticEvent = this.library.getAutomaticEvent(this.library.currentMonth);
        Boolean eventCancelled = false;
        if (automaticEvent != null) {
            for (Event event : this.library.activeEvents) {
                // A scheduled event is cancelled when an active preventing event blocks the same
                // activity.
                if (event.prevents && event.activity == automaticEvent.activity) {
                    eventCancelled = true;
                    String cancelText = "The '" + automaticEvent.name
                            + "' event that normally would have happened this month has been cancelled due to the ";
                    String cancelMessage = cancelText + event.closureDescription + ".";
                    TextureRegion uitr = this.library.getUITR(automaticEvent.thumbnail);
                    addNewsLogEntry("", cancelMessage, "", News.colors.BLACK, "", "", uitr, "");
                }
            }
            if (eventCancelled) {
                automaticEvent = null;
            }
        }
        // A random event is considered only when no scheduled event applies this month and the
        // countdown has run out. The roll succeeds 33 times in 101, and a countActiveEvents check
        // must also return zero.
        if (automaticEvent == null && !eventCancelled && this.library.nextEventCountdown == 0) {
            int eventRoll = MathUtils.random(100);
            Log.i("TownActivity", "r=" + eventRoll);
            if (eventRoll < 33 && (this.library.countActiveEvents(Boolean.valueOf(true)) == 0
                    || this.library.countActiveEvents(Boolean.valueOf(false)) == 0)) {
                automaticEvent = this.library.getRandomEvent();
            }
        }
        if (automaticEvent != null) {
            Event copyOfEvent = this.library.getCopyOfEvent(automaticEvent);
            this.library.activeEvents.add(copyOfEvent);
            Log.i("TownActivity", "adding event " + copyOfEvent.name);
            // The Harvest Festival also restocks the fair merchant for the party's average level.
            if (copyOfEvent.name.equals("Harvest Festival")) {
                this.library.setupFairMerchantInventory(characters.getAverageLevel());
            }
        }
        for (Event event : this.library.activeEvents) {
            // The ellipsis character is written as three dots.
            String description = event.description.replace("\u2026", "...");
            // A price modifier of -1 means free. Other negative values are discounts and positive
            // ones surcharges, so -0.25 reads "25% off".
            if (event.priceModifier.floatValue() == -1.0F) {
                String freeText = description + "  " + Library.toTitleCase(this.library.getActivityDescription(event.activity))
                        + " is free ";
                if (event.duration > 1) {
                    description = freeText + "for the next " + event.duration + " months.";
                } else {
                    description = freeText + "this month.";
                }
            } else if (event.priceModifier < 0.0F) {
                String discountText = description + "  " + (int) (Math.abs(event.priceModifier.floatValue()) * 100.0F)
                        + "% off the price of ";
                if (event.item != Item.itemTypes.NOTHING) {
                    description = discountText + event.item.toString().toLowerCase() + "s.";
                } else {
                    description = discountText + this.library.getActivityDescription(event.activity) + ".";
                }
            } else if (event.priceModifier > 0.0F) {
                String surchargeText = description + "  " + (int) (Math.abs(event.priceModifier.floatValue()) * 100.0F)
                        + "% additional on the price of ";
                if (event.item != Item.itemTypes.NOTHING) {
                    description = surchargeText + event.item.toString().toLowerCase() + "s.";
                } else {
                    description = surchargeText + this.library.getActivityDescription(event.activity) + ".";
                }
            }
            String closureText;
            if (!event.prevents) {
                // Free and preventing events carry no "Ends in" suffix. Free events already state
                // their duration.
                if (event.priceModifier.floatValue() != -1.0F) {
                    if (event.duration > 1) {
                        description = description + "  Ends in " + event.duration + " months.";
                    } else {
                        description = description + "  Ends this month.";
                    }
                }
                closureText = "";
            } else {
                closureText = "This will prevent " + this.library.getActivityDescription(event.activity) + " due to the "
                        + event.closureDescription + ".";
            }
            TextureRegion uitr = this.library.getUITR(event.thumbnail);
            addNewsLogEntry(event.name, description, closureText, News.colors.RED, "", "", uitr, "");
            Log.i("TownActivity", "e1.building=" + event.building);
            // Every active event's buildings are shown each month, and the buildings they list in
            // hides are hidden.
            for (String buildingName : event.building.split(";")) {
                Log.i("TownActivity", "building=" + buildingName);
                Building buildingByName = getBuildingByName(buildingList, buildingName);
                if (buildingByName != null) {
                    buildingByName.visible = true;
                    buildingByName.enabled = true;
                    if (!buildingByName.hides.equals("")) {
                        Log.i("TownActivity", buildingByName.name + " hides " + buildingByName.hides);
                        for (String hiddenName : buildingByName.hides.split(";")) {
                            Building hiddenBuilding = getBuildingByName(buildingList, hiddenName);
                            if (hiddenBuilding != null) {
                                Log.i("TownActivity", "   hiding " + hiddenBuilding.name);
                                hiddenBuilding.visible = false;
                                hiddenBuilding.enabled = false;
                            }
                        }
                    }
                } else {
                    Log.i("TownActivity", "can't find building " + buildingName);
                }
            }
        }

        // Level-up notices and reset of monthly state
        for (int playerIndex = 0; playerIndex < characters.getPlayers().size(); playerIndex++) {
            // Portraits are rebuilt here because companions may have been removed in the upkeep
            // loop above.
            CharacterRenderer renderer = (CharacterRenderer) characters.getPlayers().get(playerIndex);
            if (renderer.getPortrait() == null) {
                renderer.retrievePortrait();
            }
            TextureRegion region;
            if (renderer.getPortrait() != null) {
                region = new TextureRegion(renderer.getPortrait());
                if (renderer.isPortraitFlipped()) {
                    region.flip(false, true);
                }
            } else {
                region = null;
            }
            String characterUID = renderer.getId().toString();
            // At level 4 and above in an unregistered game, the unlock notice takes the place of
            // the level-up notice.
            if (renderer.stats.level >= 4 && !ScreenManager.getInstance().getGameSettings().isRegistered()) {
                addNewsLogEntry("Unlock your game to keep leveling up",
                        renderer.stats.getCharacterName()
                        + " cannot earn experience toward level 5 in the locked version of the game. To continue "
                        + renderer.stats.getGenderHisHer()
                        + " journey, the next time you're at the Gate tap on the UNLOCK button.", "", News.colors.GREEN,
                        "", "", region, characterUID);
            } else if (renderer.stats.experience
                    >= renderer.stats.getLevelMinExperience(renderer.stats.lastLevelUpgradeNotify + 1)) {
                Log.i("TownActivity", "leveled up to " + renderer.stats.level, Boolean.valueOf(true));
                String levelHeader = renderer.stats.getCharacterName() + " is now Level " + renderer.stats.level + "!";
                String levelText = renderer.stats.getCharacterName()
                        + " has earned enough experience for the next level.  Click on the 'Level Up' icon in the upper-left screen to assign attribute points and to select skills and/or abilities. ";
                TextureRegion uitr = this.library.getUITR("level_up_icon");
                addNewsLogEntry(levelHeader, levelText, "", News.colors.GREEN, "", "", uitr, characterUID);
            }
            // Combat, expedition and activity state are cleared for every player at the end of the
            // month.
            renderer.inCombat = false;
            renderer.setOnExpedition(false);
            renderer.stats.setCurrentActivity(CharacterStats.activities.NONE);
        }

        // Layaway reminder for the town merchant
        CharacterRenderer merchant = (CharacterRenderer) this.library.getNPCs()
                .getCharactersDoingActivity(CharacterStats.activities.TOWN_MERCHANT).get(0);
        // Layaway counts come from the first character doing the town-merchant activity.
        if (merchant != null) {
            int numLayaway = 0;
            int numExpiringLayaway = 0;
            int soonestLayaway = 12;
            for (InventoryItem item : merchant.getInventoryComplete()) {
                // A layawayCounter of 1 means the item goes back to stock at the end of this
                // month. soonestLayaway starts at 12 and ends up as the smallest positive counter.
                if (item.layawayCounter == 1) {
                    numExpiringLayaway++;
                } else if (item.layawayCounter > 0) {
                    numLayaway++;
                }
                if (item.layawayCounter > 0 && item.layawayCounter < soonestLayaway) {
                    soonestLayaway = item.layawayCounter;
                }
            }
            Log.i("TownActivity", "numLayaway=" + numLayaway + " numExpiringLayaway=" + numExpiringLayaway, Boolean.valueOf(false));
            int totalLayaway = numLayaway + numExpiringLayaway;
            if (totalLayaway > 0) {
                String layawayMessage;
                if (numExpiringLayaway > 0 && numLayaway == 0) {
                    String countText = "You have " + numExpiringLayaway + " item";
                    String itemsText = (numExpiringLayaway != 1 ? countText + "s" : countText) + " on layaway at the Merchant ";
                    layawayMessage = itemsText + "that will be put back into inventory at the end of this month if you don't purchase them now. ";
                } else if (totalLayaway > 0) {
                    String countText = "You have " + totalLayaway + " item";
                    String itemsText = (totalLayaway != 1 ? countText + "s" : countText) + " on layaway at the Merchant";
                    if (numExpiringLayaway > 0) {
                        String includingText = itemsText + ", including " + numExpiringLayaway + " item";
                        itemsText = (numExpiringLayaway != 1 ? includingText + "s" : includingText)
                                + " that will be put back into inventory at the end of this month";
                    } else if (soonestLayaway <= 3) {
                        itemsText = itemsText + ", including some that will be put back into inventory within " + soonestLayaway + " months";
                    }
                    layawayMessage = itemsText + ". ";
                } else {
                    layawayMessage = "You have ";
                }
                TextureRegion townTR = this.library.getTownTR("merchant_sign");
                addNewsLogEntry("Merchant Inventory on Layaway", layawayMessage, "", News.colors.BLACK, "", "", townTR, "");
            }
        }
        this.cListView.updateCharacters();
        characters.updateExpeditionPlayers();
        clickableBuildingList = this.library.getClickableBuildings();
        // The level-up button is re-evaluated after stats and experience have changed this month.
        btnLevelUpVisible = checkIfPlayerCanUpgrade();
        // Inventories age after the layaway reminder, so the reminder reflects counters before
        // this month's aging.
        ageInventory();
        this.library.storedItems.ageInventory();
        triggerScreenWipe = true;
        // Building selection is cleared so the next frame starts with no building open.
        hideAllBuildingButtons();
        selectedBuilding = null;
        currentBuilding = null;
        buildingSetUp = false;
        advanceHours();
        firstJobToDisplay = 0;
        // The news gathered during the month is shown next.
        pendingAction = actions.NEWS_PENDING;
    }
}
