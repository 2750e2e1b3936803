package com.elnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

/**
 * What the town offers, played in the town of a new game: the town view, activities, rooms,
 * the job board, quests, the merchant, the blacksmith, the chests, alms and the end of the month.
 */
public class TownJobsTest {

    private static RunningGame game;
    private static TownActivity town;

    @BeforeClass
    public static void startInTown() throws Exception {
        game = RunningGame.start();
        town = newTown(game);
        tipsOff();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (game != null) game.stop();
    }

    @Rule
    public TestName testName = new TestName();

    /** Each test starts on the town's street with no window open and no debts from another test. */
    @Before
    public void startOnTheStreet() throws Exception {
        System.out.println("TownJobsTest: " + testName.getMethodName());
        backOnTheStreet();
        game.run(() -> {
            ScreenManager.getInstance().getLibrary().pastDueMoney = 0;
            ScreenManager.getInstance().getLibrary().monthsPastDue = 0;
        });
    }

    private void backOnTheStreet() throws Exception {
        for (int i = 0; i < 10 && (town.isDialogOpen() || town.currentBuilding != null); i++) {
            tipsOff();
            ok();
            if (town.newsDialog != null && town.newsDialog.isVisible()) game.tap(town.newsDialog.btnOK);
            if (town.bsDialog != null && town.bsDialog.isVisible()) game.tap(town.bsDialog.btnOK);
            if (town.rpDialog != null && town.rpDialog.isVisible()) game.tap(town.rpDialog.btnOK);
            ContainerWindow chest = RunningGame.field(town, "conDialog");
            if (chest != null && chest.isVisible()) game.tap(chest.btnOK);
            Thread.sleep(300);
            if (!town.isDialogOpen() && town.currentBuilding != null) {
                tapSprite(game, town, "btnBack");
                Thread.sleep(300);
            }
        }
        tipsOff();
        ok();
        assertFalse(town.isDialogOpen());
        assertNull(town.currentBuilding);
    }

    // ---------------------------------------------------------------------------------------
    // The jobs

    /** The town shows its buildings, season, time of day, the party and the news. */
    @Test
    public void theTownShowsItsBuildingsSeasonTimePartyAndNews() throws Exception {
        ArrayList<String> names = game.call(() -> {
            ArrayList<String> list = new ArrayList<>();
            for (Building b : town.clickableBuildingList) list.add(b.name);
            return list;
        });
        for (String name : new String[]{"tavern", "hotel", "merchant", "smithy", "church", "mayor", "job_listings", "bridge"}) {
            assertTrue(name, names.contains(name));
        }
        // the background of the current season is shown, the others are not
        Library library = ScreenManager.getInstance().getLibrary();
        String season = "background_" + library.currentSeason.toString().toLowerCase();
        for (Building b : library.getBuildingsByZOrder()) {
            if (b.name.startsWith("background_")) assertEquals(b.name, b.name.equals(season), b.visible);
        }
        // the party list shows the main player with a portrait
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        assertEquals(player, game.call(() -> town.cListView.charList.get(0).getCharacter()));
        game.waitFor(() -> player.getPortrait() != null, 30);

        // leaving a building passes time: every third time day turns to night or back
        boolean night = town.night;
        for (int i = 0; i < 3; i++) {
            enter(game, town, "bank");
            tapSprite(game, town, "btnBack");
            game.waitFor(() -> town.currentBuilding == null, 10);
        }
        assertEquals(!night, town.night);

        // the news button opens the news of the month
        month();
        closeNews();
        tapSprite(game, town, "btnNews");
        game.waitFor(() -> town.newsDialog != null && town.newsDialog.isVisible(), 10);
        assertFalse(game.call(() -> labels(town.newsDialog.btnOK.getStage().getRoot())).isEmpty());
        closeNews();
    }

    /** A character slotted into an activity pays for it, and does it when the month ends. */
    @Test
    public void anActivityIsPaidForAndDoneAtTheMonthsEnd() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        game.run(() -> library.money = 100);
        enter(game, town, "armory");
        assertEquals(CharacterStats.activities.ARMORY, town.ali[0].getActivity());
        slot(0, 0);
        assertEquals(CharacterStats.activities.ARMORY, player.stats.getCurrentActivity());
        assertEquals(player, town.ali[0].getCharacter());
        assertEquals(100 - library.getCost(Library.purchaseItems.PRACTICE), library.money);

        backOnTheStreet();
        String news = month();
        assertTrue(news, news.contains(player.stats.getCharacterName() + " practised at arms"));
        assertEquals(CharacterStats.activities.NONE, player.stats.getCurrentActivity());
        closeNews();
    }

    /** A room at the tavern is paid for when taken and again every month. */
    @Test
    public void aRoomIsPaidWhenTakenAndEveryMonth() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        game.run(() -> library.money = 100);
        enter(game, town, "tavern");
        tapSprite(game, town, "btnRooms");
        game.waitFor(() -> town.currentBuilding.action == Building.Actions.ROOMS, 10);
        for (int i = 0; i < 5; i++) game.run(() -> {});
        tipsOff();
        assertEquals(CharacterStats.activities.TAVERN_ROOM, town.ali[1].getActivity());
        slot(1, 0);
        assertEquals(CharacterStats.housing.TAVERN, player.stats.housedAt);
        int room = library.getCost(Library.purchaseItems.TAVERN_ROOM);
        assertEquals(100 - room, library.money);

        backOnTheStreet();
        int costs = game.call(() -> town.getHousingCost());
        assertTrue(costs >= room);
        String news = month();
        assertTrue(news, news.contains("Paid " + costs + " coins in advance for housing."));
        assertEquals(100 - room - costs, library.money);
        closeNews();
    }

    /** A character takes a job from the board and is paid for it at the month's end. */
    @Test
    public void aJobTakenFromTheBoardIsDoneAndPaidAtTheMonthsEnd() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        Job job = game.call(() -> {
            library.jobsList.clear();
            library.addJob(town.characters, RunningGame.field(town, "jobScale"));
            return library.jobsList.getJobs().get(0);
        });
        job.task.successRate = 1000;
        job.task.chanceDie = 0;
        game.run(() -> library.money = 100);
        enter(game, town, "job_listings");
        assertEquals(CharacterStats.activities.JOBS, town.ali[0].getActivity());
        slot(0, 0);
        assertEquals(player, job.getAssignedCharacter());
        assertEquals(CharacterStats.activities.JOBS, player.stats.getCurrentActivity());

        backOnTheStreet();
        int pay = job.task.payLevel * job.minLevel;
        if (job.task.bonusClass.equals("FIGHTER")) pay = (job.task.payLevel + (int) job.task.bonusPay) * job.minLevel;
        int experience = player.stats.experience;
        int costs = game.call(() -> town.getHousingCost());
        String news = month();
        assertEquals(Job.jobResults.SUCCESS, job.result);
        assertTrue(news, news.contains(job.task.name));
        assertTrue(news, news.contains(job.getSuccessStory()));
        assertTrue(news, news.contains("You got paid " + pay + " coins."));
        assertEquals(100 - costs + pay, library.money);
        assertTrue(player.stats.experience > experience);
        assertEquals(CharacterStats.activities.NONE, player.stats.getCurrentActivity());
        assertFalse(library.jobsList.getJobs().contains(job));
        closeNews();
    }

    /** A quest on the board is accepted for the party and followed month by month. */
    @Test
    public void aQuestIsAcceptedAndTrackedUntilItIsDone() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        QuestItem quest = offerTheQuest();
        enter(game, town, "job_listings");
        int index = aliOf(CharacterStats.activities.QUESTS);
        slot(index, 0);
        assertTrue(quest.accepted);
        assertEquals(quest, library.getActiveQuest());
        assertEquals(town.characters.getMainPlayer(), town.ali[index].getCharacter());

        backOnTheStreet();
        int duration = quest.duration;
        String news = month();
        assertTrue(news, news.contains("You have " + (duration - 1) + " month"));
        assertEquals(duration - 1, quest.duration);
        closeNews();
    }

    /** The merchant buys and sells; money changes hands, and too little of it is refused. */
    @Test
    public void theMerchantBuysAndSellsAndRefusesTooLittleMoney() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        // the new game's gold nugget
        int nuggets = game.call(() -> player.countInventoryInstances("I0002", false, false));
        assertTrue(nuggets > 0);
        int lockpicks = game.call(() -> player.countInventoryInstances("I0102", false, false));
        game.run(() -> library.money = 0);
        enter(game, town, "merchant");
        tapSprite(game, town, "btnBuy");
        game.waitFor(() -> town.bsDialog != null && town.bsDialog.isVisible() && town.bsDialog.btnOK.getStage() != null, 10);
        tipsOff();
        BuySellWindow shop = town.bsDialog;
        CharacterRenderer merchant = shop.milv.selectedCharacter;
        // sell the gold nugget
        tapLabel(game, () -> shop.ilv.panelInventory, "gold nugget");
        game.tap(shop.sellButton);
        int money = library.money;
        assertTrue(money > 0);
        assertEquals(nuggets - 1, player.countInventoryInstances("I0002", false, false));
        assertNotNull(merchant.getMatchingInventoryItem("I0002"));
        // the nugget costs more to buy back than the sale brought: refused (the merchant's list
        // shows weapons only to a level 1 player at first)
        if (!shop.milv.btnMisc.isChecked()) game.tap(shop.milv.btnMisc);
        tipsOff();
        tapLabel(game, () -> shop.milv.panelInventory, "gold nugget");
        game.tap(shop.buyButton);
        assertEquals(money, library.money);
        assertEquals(nuggets - 1, player.countInventoryInstances("I0002", false, false));
        // a lockpick is cheap enough
        tapLabel(game, () -> shop.milv.panelInventory, "lockpick");
        game.tap(shop.buyButton);
        assertEquals(lockpicks + 1, player.countInventoryInstances("I0102", false, false));
        assertTrue(library.money < money);
        assertTrue(library.money >= 0);
        game.tap(shop.btnOK);
    }

    /** The blacksmith repairs damaged armour for money. */
    @Test
    public void theBlacksmithRepairsDamagedArmour() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        Armor tunic = game.call(() -> {
            // the tunic a new character starts with: other jobs may have given a dearer piece
            for (InventoryItem item : player.getInventoryComplete()) if (item.armor != null && item.getName().equals("tunic")) return item.armor;
            return null;
        });
        game.run(() -> {
            library.money = 100;
            tunic.damageTaken = 5;
        });
        enter(game, town, "smithy");
        tapSprite(game, town, "btnRepair");
        game.waitFor(() -> town.rpDialog != null && town.rpDialog.isVisible() && town.rpDialog.repairAllButton.getStage() != null, 10);
        tipsOff();
        // a hint that comes up late may take the first tap
        for (int i = 0; i < 3 && tunic.damageTaken > 0; i++) {
            game.tap(town.rpDialog.repairAllButton);
            tipsOff();
        }
        assertEquals(0f, tunic.damageTaken, 0f);
        assertTrue(library.money < 100);
        game.tap(town.rpDialog.btnOK);
    }

    /**
     * With a house, the storage chest takes items and gives them back; with nothing bought
     * the merchant shows no DLC chest.
     */
    @Test
    public void theStorageChestKeepsItemsAndTheDlcChestNeedsDlc() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        game.run(() -> {
            library.money = 1500;
            player.addToInventory(new InventoryItem(library.getItemFromLibrary("I0105")), true);
        });
        if (library.houseType == TownActivity.houseTypes.NONE) {
            enter(game, town, "mayor");
            tapSprite(game, town, "btnHouse");
            game.key(Input.Keys.ENTER);
            assertEquals(TownActivity.houseTypes.HOUSE, library.houseType);
            assertEquals(500, library.money);
            backOnTheStreet();
        }
        enter(game, town, "tavern");
        tapSprite(game, town, "btnRooms");
        game.waitFor(() -> town.currentBuilding.action == Building.Actions.ROOMS, 10);
        for (int i = 0; i < 5; i++) game.run(() -> {});
        tipsOff();
        tapSprite(game, town, "btnChest");
        game.waitFor(() -> RunningGame.field(town, "conDialog") != null, 10);
        ContainerWindow window = RunningGame.field(town, "conDialog");
        game.waitFor(() -> window.btnOK.getStage() != null, 10);
        tipsOff();
        tapLabel(game, () -> window.btnOK.getStage().getRoot(), "amber");
        game.tap(window.putButton);
        assertNull(player.getMatchingInventoryItem("I0105"));
        assertEquals(1, library.storedItems.getInventoryCompleteByLibraryId("I0105", -1).size());
        tapLabel(game, () -> window.btnOK.getStage().getRoot(), "amber");
        game.tap(window.takeButton);
        assertNotNull(player.getMatchingInventoryItem("I0105"));
        assertEquals(0, library.storedItems.getInventoryCompleteByLibraryId("I0105", -1).size());
        game.tap(window.btnOK);
        backOnTheStreet();

        // nothing bought: no DLC chest at the merchant
        enter(game, town, "merchant");
        assertFalse(library.anyDLCItems());
        assertFalse((Boolean) RunningGame.field(town, "btnDLCChestVisible"));
    }

    /** Alms at the church; at the month's end time passes and costs are paid. */
    @Test
    public void almsAreGivenAndTheMonthEndsWithItsCosts() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        game.run(() -> library.money = 100);
        enter(game, town, "church");
        tapSprite(game, town, "btnAlms");
        game.key(Input.Keys.ENTER);
        assertEquals(100 - library.getCost(Library.purchaseItems.ALMS), library.money);
        backOnTheStreet();

        int month = library.currentMonth;
        int money = library.money;
        int costs = game.call(() -> town.getHousingCost());
        month();
        assertEquals(month % 12 + 1, library.currentMonth);
        assertEquals(money - costs, library.money);
        closeNews();
    }

    // ---------------------------------------------------------------------------------------
    // The rules the jobs rest on

    /**
     * A quest whose items the party brings back is rewarded once at the month's end: the coins and
     * experience that the news tells of, for a first-level job a modest sum, and the items go.
     */
    @Test
    public void aQuestDoneIsRewardedOnceWithWhatTheNewsSays() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        // alone: a hireling who went with the party would share the experience
        for (int i = 0; i < 3 && town.characters.getPlayers().size() > 1; i++) {
            enter(game, town, "tavern");
            slot(aliOf(CharacterStats.activities.DISMISS), 1);
            backOnTheStreet();
        }
        assertEquals(1, town.characters.getPlayers().size());
        QuestItem quest = offerTheQuest();
        assertEquals("2:I0103", quest.getQuest().questItem);
        enter(game, town, "job_listings");
        slot(aliOf(CharacterStats.activities.QUESTS), 0);
        assertTrue(quest.accepted);
        backOnTheStreet();
        game.run(() -> {
            library.money = 1000;
            for (int i = 0; i < 2; i++) player.addToInventory(new InventoryItem(library.getItemFromLibrary("I0103")), true);
        });
        int experience = player.stats.experience;
        int costs = game.call(() -> town.getHousingCost());

        String news = month();
        assertEquals(QuestItem.questResults.SUCCESS, quest.result);
        assertTrue(news, news.contains(quest.getQuest().successStory));
        java.util.regex.Matcher coins = java.util.regex.Pattern.compile("You earned (\\d+) coins").matcher(news);
        java.util.regex.Matcher points = java.util.regex.Pattern.compile("earned (\\d+) experience points").matcher(news);
        assertTrue(news, coins.find());
        assertTrue(news, points.find());
        int pay = Integer.parseInt(coins.group(1));
        assertTrue(news, pay > 0 && pay < 500);
        assertEquals(1000 - costs + pay, library.money);
        assertEquals(experience + Integer.parseInt(points.group(1)), player.stats.experience);
        assertEquals(0, player.countInventoryInstances("I0103", false, false));
        closeNews();
    }

    /**
     * Money short: a room dearer than the purse is refused; without a house the month waits for
     * the lodging money; with one, unpaid taxes become a debt at double, paid off in full later.
     */
    @Test
    public void withoutMoneyRoomsAreRefusedTheMonthWaitsAndTaxesBecomeDebt() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        game.run(() -> {
            library.houseType = TownActivity.houseTypes.NONE;
            library.pastDueMoney = 0;
            library.monthsPastDue = 0;
            library.money = library.getCost(Library.purchaseItems.TAVERN_ROOM);
        });
        enter(game, town, "tavern");
        tapSprite(game, town, "btnRooms");
        game.waitFor(() -> town.currentBuilding.action == Building.Actions.ROOMS, 10);
        for (int i = 0; i < 5; i++) game.run(() -> {});
        tipsOff();
        CharacterStats.housing housing = player.stats.housedAt;
        slot(aliOf(CharacterStats.activities.INN_ROOM), 0);
        assertEquals(housing, player.stats.housedAt);
        assertEquals(library.getCost(Library.purchaseItems.TAVERN_ROOM), library.money);
        slot(aliOf(CharacterStats.activities.TAVERN_ROOM), 0);
        assertEquals(CharacterStats.housing.TAVERN, player.stats.housedAt);
        assertEquals(0, library.money);
        backOnTheStreet();

        // the lodging is due again and there is nothing to pay it with
        int month = library.currentMonth;
        tapSprite(game, town, "btnTime");
        assertTrue(game.call(() -> town.getHousingCost()) > library.money);
        String text = RunningGame.field(RunningGame.field(town, "confirmDialog"), "text");
        assertTrue(text, text.contains("You cannot advance to next month"));
        game.key(Input.Keys.ENTER);
        ok();
        assertEquals(month, library.currentMonth);

        // with a house the month goes on, on a loan at 100% interest
        game.run(() -> library.houseType = TownActivity.houseTypes.HOUSE);
        int costs = game.call(() -> town.getHousingCost());
        String news = month();
        assertTrue(news, news.contains("TAXES DUE"));
        assertEquals(month % 12 + 1, library.currentMonth);
        assertEquals(0, library.money);
        assertEquals(costs * 2, library.pastDueMoney);
        assertEquals(1, library.monthsPastDue);
        closeNews();

        // the debt is taken in full once the money is there, with the month's costs
        game.run(() -> library.money = 1000);
        int debt = library.pastDueMoney;
        costs = game.call(() -> town.getHousingCost());
        news = month();
        assertTrue(news, news.contains("You paid " + debt + " coins in back taxes"));
        assertEquals(0, library.pastDueMoney);
        assertEquals(0, library.monthsPastDue);
        assertEquals(1000 - debt - costs, library.money);
        closeNews();
    }

    /**
     * Job pay: a failed job pays the main player the pay less the task's deduction; a hireling's
     * successful job pays only half to the player.
     */
    @Test
    public void aFailedJobPaysLessAndAHirelingsJobPaysHalf() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        // a hireling from the tavern
        hire();
        CharacterRenderer hireling = town.characters.getPlayers().get(1);
        // two different jobs on the board
        ArrayList<Job> jobs = game.call(() -> {
            library.jobsList.clear();
            for (int i = 0; i < 50 && library.jobsList.size() < 2; i++) {
                library.addJob(town.characters, RunningGame.field(town, "jobScale"));
                if (library.jobsList.size() == 2 && library.jobsList.getJobs().get(0).task == library.jobsList.getJobs().get(1).task) {
                    library.jobsList.getJobs().remove(1);
                }
            }
            return library.jobsList.getJobs();
        });
        Job failed = jobs.get(0), done = jobs.get(1);
        failed.task.successRate = -1000;
        failed.task.chanceDie = 0;
        done.task.successRate = 1000;
        enter(game, town, "job_listings");
        slot(0, 0);
        slot(1, 1);
        assertEquals(player, failed.getAssignedCharacter());
        assertEquals(hireling, done.getAssignedCharacter());
        backOnTheStreet();

        int failedPay = failed.task.payLevel * failed.minLevel;
        if (failed.task.bonusClass.equals(player.stats.classType.toString())) failedPay += (int) failed.task.bonusPay;
        failedPay = (int) (failedPay * (1.0f - failed.task.failDeduction));
        int donePay = done.task.payLevel;
        if (done.task.bonusClass.equals(hireling.stats.classType.toString())) donePay += (int) done.task.bonusPay;
        donePay = (int) (donePay * done.minLevel * 0.5f);
        int money = library.money;
        int costs = game.call(() -> town.getHousingCost());
        String news = month();
        assertEquals(Job.jobResults.FAIL, failed.result);
        assertEquals(Job.jobResults.SUCCESS, done.result);
        assertTrue(news, news.contains(failed.getFailStory()));
        assertTrue(news, news.contains(done.getSuccessStory()));
        assertTrue(news, news.contains("You got paid " + donePay + " coin" + library.getS(donePay) + " for your half."));
        assertEquals(money - costs + failedPay + donePay, library.money);
        closeNews();
    }

    /**
     * Layaway (from level 3): the tenth of the price is paid at once and the item is kept for
     * twelve months; buying it later takes the rest, so the whole price is paid in the end.
     */
    @Test
    public void aLayawayDepositCountsTowardThePrice() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        int level = player.stats.level;
        game.run(() -> {
            library.money = 5000;
            player.stats.level = Math.max(level, 3);
            // no sale on: a sale price would not be ten deposits
            library.activeEvents.clear();
            // a piece dear enough for layaway among the wares, whatever else the merchant drew
            Armor dear = library.getArmorFromLibrary("AT017");
            dear.setPrice(500, false);
            library.getMerchant().addToInventory(new InventoryItem(dear), false);
        });
        try {
            enter(game, town, "merchant");
            tapSprite(game, town, "btnBuy");
            game.waitFor(() -> town.bsDialog != null && town.bsDialog.isVisible() && town.bsDialog.btnOK.getStage() != null, 10);
            tipsOff();
            BuySellWindow shop = town.bsDialog;
            CharacterRenderer merchant = shop.milv.selectedCharacter;
            // a weapon or armour of the merchant's whose name is on one row only, dear enough
            InventoryItem item = null;
            java.util.HashSet<String> tried = new java.util.HashSet<>();
            for (InventoryItem candidate : game.call(merchant::getInventoryComplete)) {
                if (candidate.weapon == null && candidate.armor == null) continue;
                String name = candidate.getPrimaryObject().name;
                if (!tried.add(name)) continue;
                int rows = 0;
                for (String label : game.call(() -> labels(shop.milv.panelInventory))) if (label.equals(name)) rows++;
                if (rows != 1) continue;
                tapLabel(game, () -> shop.milv.panelInventory, name);
                game.run(() -> {});
                if (!shop.layawayButton.isDisabled()) {
                    item = candidate;
                    break;
                }
            }
            assertNotNull(item);
            int deposit = shop.getLayawayCost(item);
            game.tap(shop.layawayButton);
            ConfirmDialog prompt = RunningGame.field(town, "confirmDialog");
            game.waitFor(prompt::isVisible, 10);
            ok();
            assertEquals(12, item.layawayCounter);
            assertEquals(5000 - deposit, library.money);
            // bought later: the deposit is part of the price
            InventoryItem bought = item;
            game.run(() -> library.money = 5000);
            tapLabel(game, () -> shop.milv.panelInventory, item.getPrimaryObject().name);
            game.tap(shop.buyButton);
            assertTrue(player.getInventoryComplete().contains(bought));
            assertEquals(0, bought.layawayCounter);
            int price = 5000 - library.money + deposit;
            assertTrue(price >= 10 * deposit - 10 && price <= 10 * deposit);
            game.tap(shop.btnOK);
        } finally {
            game.run(() -> player.stats.level = level);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers for the jobs

    /** Acknowledges the hints that the town gives one after another, until a while passes without one. */
    private static void tipsOff() throws Exception {
        Expedition.tipsOff(game, town);
    }

    /** The OK of the town's confirm dialog, if one is up. */
    private static void ok() throws Exception {
        ConfirmDialog dialog = RunningGame.field(town, "confirmDialog");
        if (!game.call(dialog::isVisible)) return;
        float x0 = RunningGame.field(dialog, "btnOKx"), x1 = RunningGame.field(dialog, "btnOKx1");
        float y0 = RunningGame.field(dialog, "btnOKy"), y1 = RunningGame.field(dialog, "btnOKy1");
        tapAt(game, (x0 + x1) / 2, (y0 + y1) / 2);
    }

    /** Picks a party member by number key, then the activity, then Enter; confirms what it asks. */
    private static void slot(int aliIndex, int character) throws Exception {
        ActivityListItem item = town.ali[aliIndex];
        game.key(Input.Keys.NUM_1 + character);
        tapAt(game, item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2);
        tipsOff();
        game.key(Input.Keys.ENTER);
        ConfirmDialog dialog = RunningGame.field(town, "confirmDialog");
        if (game.call(dialog::isVisible)) game.key(Input.Keys.ENTER);
        ok();
    }

    private static int aliOf(CharacterStats.activities activity) {
        for (int i = 0; i < town.numAlis; i++) if (town.ali[i].getActivity() == activity) return i;
        throw new AssertionError("no " + activity);
    }

    /** The hourglass: the month ends, and the news of it is given back as one text. */
    private static String month() throws Exception {
        tapSprite(game, town, "btnTime");
        game.key(Input.Keys.ENTER);
        game.waitFor(() -> town.newsDialog != null && town.newsDialog.isVisible() && town.newsDialog.btnOK.getStage() != null, 60);
        return String.join(" ", game.call(() -> labels(town.newsDialog.btnOK.getStage().getRoot())));
    }

    private static void closeNews() throws Exception {
        game.tap(town.newsDialog.btnOK);
        game.waitFor(() -> !town.newsDialog.isVisible(), 10);
        tipsOff();
        ok();
    }

    /** The quest of the data on the board, not yet accepted. */
    private static QuestItem offerTheQuest() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        return game.call(() -> {
            library.questItemsList.clear();
            // the quest may come again at once
            library.getQuest("Q0001").counterToNextUse = 0;
            library.addRandomQuest(town.characters, RunningGame.field(town, "jobScale"));
            return library.questItemsList.getPendingQuests().get(0);
        });
    }

    static ArrayList<String> labels(Actor actor) {
        ArrayList<String> out = new ArrayList<>();
        if (actor instanceof Label) out.add(((Label) actor).getText().toString());
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) out.addAll(labels(child));
        return out;
    }

    // ---------------------------------------------------------------------------------------
    // Getting into the town: a new game without the tutorial, its main character made at the
    // clerk's panel with the first choices.

    static TownActivity newTown(RunningGame game) throws Exception {
        TownActivity town = NewCharacterJobsTest.startNewGame(game);
        UpgradeWindow up = town.upDialog;
        game.tap(up.btnMale);
        game.tap(up.btnNext);
        tapLabel(game, () -> up.racelv.innerTable, "HUMAN");
        game.tap(up.btnNext);
        game.tap(up.btnNext);
        tapLabel(game, () -> up.classlv.innerTable, "FIGHTER");
        game.tap(up.btnNext);
        for (int i = 0; i < 4; i++) {
            game.tap(up.btnSTRPlus);
            game.tap(up.btnCONPlus);
        }
        game.tap(up.btnNext);
        spend(game, up, () -> up.alv.panelAbilities, up.btnAddAbility);
        spend(game, up, () -> up.slv.panelSkills, up.btnAddSkill);
        for (int i = 0; i < 3; i++) game.tap(up.btnNext);
        game.waitFor(() -> !up.isVisible() || up.needToCloseDialog(), 30);
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        game.waitFor(() -> player.getMatchingInventoryItem("T0001") != null && !town.upDialog.isVisible(), 30);
        return town;
    }

    /** Moves the first entry on offer to the character's list until Next leads on. */
    static void spend(RunningGame game, UpgradeWindow up, Callable<Actor> list, Actor add) throws Exception {
        UpgradeWindow.panels panel = up.currentPanel;
        for (int i = 0; i < 6 && up.currentPanel == panel; i++) {
            game.run(() -> tapNow(find(call(list), Label.class)));
            game.tap(add);
            game.tap(up.btnNext);
        }
    }

    static void tapLabel(RunningGame game, Callable<Actor> list, String text) throws Exception {
        game.run(() -> {
            Actor label = labelled(call(list), text);
            for (Actor a = label.getParent(); a != null; a = a.getParent()) {
                if (a instanceof ScrollPane) {
                    ScrollPane pane = (ScrollPane) a;
                    Vector2 spot = label.localToAscendantCoordinates(pane.getActor(), new Vector2());
                    pane.scrollTo(spot.x, spot.y, label.getWidth(), label.getHeight());
                    pane.updateVisualScroll();
                }
            }
        });
        game.run(() -> {});
        game.run(() -> tapNow(labelled(call(list), text)));
    }

    // ---------------------------------------------------------------------------------------
    // Taps on the town, which draws its buttons and buildings as sprites, in window pixels with
    // the origin at the bottom left.

    static void tapAt(RunningGame game, float x, float y) throws Exception {
        game.run(() -> RunningGame.touch((int) x, (int) (Gdx.graphics.getHeight() - y)));
        game.run(() -> {});
    }

    static void tapSprite(RunningGame game, TownActivity town, String name) throws Exception {
        Rectangle r = game.call(() -> ((Sprite) RunningGame.field(town, name)).getBoundingRectangle());
        tapAt(game, r.x + r.width / 2, r.y + r.height / 2);
    }

    /** The spot of the town where a tap picks this building. */
    static void tapBuilding(RunningGame game, TownActivity town, String name) throws Exception {
        Vector2 spot = game.call(() -> {
            Building b = null;
            for (Building x : town.clickableBuildingList) if (x.name.equals(name)) b = x;
            float uiScale = RunningGame.field(town, "uiScale");
            float buttonArea = (((TextureRegion) RunningGame.field(town, "bottomPanelTexture")).getRegionHeight() + 10) * uiScale;
            float leftPanelWidth = (((TextureRegion) RunningGame.field(town, "leftPanelTexture")).getRegionWidth() - 5) * uiScale;
            float rw = RunningGame.field(town, "relativeWindowWidth"), rh = RunningGame.field(town, "relativeWindowHeight");
            return new Vector2(leftPanelWidth + (b.x + b.w * 0.5f) * rw, buttonArea + (b.y + b.h * 0.3f) * rh);
        });
        tapAt(game, spot.x, spot.y);
    }

    /** A building is entered by tapping it twice. */
    static void enter(RunningGame game, TownActivity town, String name) throws Exception {
        for (int i = 0; i < 3 && town.currentBuilding == null; i++) {
            tipsOff();
            tapBuilding(game, town, name);
            tapBuilding(game, town, name);
        }
        game.waitFor(() -> town.currentBuilding != null && town.currentBuilding.name.equals(name), 10);
        // the building's buttons take their places when they are next drawn
        for (int i = 0; i < 5; i++) game.run(() -> {});
    }

    static void tapNow(Actor actor) {
        Vector2 spot = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(spot);
        RunningGame.touch((int) spot.x, (int) spot.y);
    }

    static Actor find(Actor actor, Class<?> type) {
        if (type.isInstance(actor)) return actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Actor labelled(Actor actor, String text) {
        if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) return actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = labelled(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T> T call(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A companion who asks to be paid to stay while the purse is empty gets no payoff offer; once
     * the money is there, the next companion who asks can be paid, in the same window again.
     */
    @Test
    public void aCompanionWhoAsksWhenTheMoneyIsThereCanBePaid() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        try {
            hire();
            NegotiateWindow first = negotiation(0);
            assertTrue(RunningGame.<TextButton>field(first, "btnPay").isDisabled());
            game.tap(RunningGame.field(first, "btnFire"));
            game.waitFor(() -> !first.isVisible(), 10);
            ok();
            hire();
            NegotiateWindow next = negotiation(1000);
            assertSame(first, next);
            TextButton pay = RunningGame.field(next, "btnPay");
            assertFalse(pay.isDisabled());
            int payoff = RunningGame.field(next, "payoffAmount");
            game.tap(pay);
            game.waitFor(() -> !next.isVisible(), 10);
            assertEquals(1000 - payoff, library.money);
            ok();
        } finally {
            // content companions, who do not ask again in the other tests
            game.run(() -> {
                for (CharacterRenderer c : town.characters.getPlayers()) {
                    if (c.isMainPlayer()) continue;
                    c.stats.morale = 8;
                    c.stats.lastNegotiation = 10;
                }
            });
            if (town.negDialog != null && game.call(town.negDialog::isVisible)) {
                game.tap(RunningGame.field(town.negDialog, "btnFire"));
                ok();
            }
        }
    }

    /** A companion from the tavern, unless the party has one; the purse then holds 1000. */
    private void hire() throws Exception {
        game.run(() -> ScreenManager.getInstance().getLibrary().money = 1000);
        if (town.characters.getPlayers().size() > 1) return;
        enter(game, town, "tavern");
        ActivityListItem item = town.ali[aliOf(CharacterStats.activities.RECRUIT)];
        game.key(Input.Keys.A);
        tapAt(game, item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2);
        tipsOff();
        game.key(Input.Keys.ENTER);
        game.key(Input.Keys.ENTER);
        ok();
        assertEquals(2, town.characters.getPlayers().size());
        backOnTheStreet();
    }

    /**
     * Months end, with the companions unhappy and free to ask, until one asks to negotiate; the
     * purse holds the given money when the news is closed and the talk begins.
     */
    private NegotiateWindow negotiation(int money) throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        for (int i = 0; i < 20; i++) {
            game.run(() -> {
                library.money = 1000;
                for (CharacterRenderer c : town.characters.getPlayers()) {
                    if (c.isMainPlayer()) continue;
                    c.stats.morale = 0;
                    c.stats.lastNegotiation = 0;
                }
            });
            month();
            game.run(() -> library.money = money);
            closeNews();
            if (game.call(() -> town.negDialog != null && town.negDialog.isVisible())) {
                NegotiateWindow window = town.negDialog;
                game.waitFor(() -> RunningGame.<TextButton>field(window, "btnFire").getStage() != null, 10);
                return window;
            }
        }
        throw new AssertionError("no companion asked to negotiate");
    }

    /**
     * A companion hired at the tavern and dismissed there again: neither list keeps a selection
     * of someone who has left it, so V then opens no sheet, and I opens the main character's.
     */
    @Test
    public void aCompanionHiredAndDismissedLeavesNoSelectionBehind() throws Exception {
        game.run(() -> ScreenManager.getInstance().getLibrary().money = 1000);
        int party = town.characters.getPlayers().size();
        enter(game, town, "tavern");
        // the first one on offer (A) goes to the recruiting
        game.key(Input.Keys.A);
        slot(aliOf(CharacterStats.activities.RECRUIT), 0);
        assertEquals(party + 1, town.characters.getPlayers().size());
        game.key(Input.Keys.V);
        assertFalse(town.isDialogOpen());

        slot(aliOf(CharacterStats.activities.DISMISS), party);
        assertEquals(party, town.characters.getPlayers().size());
        game.key(Input.Keys.I);
        game.waitFor(() -> town.ciDialog != null && town.ciDialog.isVisible() && town.ciDialog.btnOK.getStage() != null, 30);
        assertSame(town.characters.getMainPlayer(), RunningGame.field(town.ciDialog, "currentCharacter"));
        game.tap(town.ciDialog.btnOK);
    }

    /** Leaving the tavern's last room empties that room alone; the lodger beside it stays. */
    @Test
    public void leavingTheTavernsLastRoomKeepsTheLodgerBesideIt() throws Exception {
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        hire();
        CharacterRenderer companion = game.call(() -> town.characters.getPlayers().get(1));
        CharacterStats.housing housed = player.stats.housedAt;
        try {
            rooms();
            // the party in the tavern's last two rooms
            game.run(() -> {
                for (int i = 1; i < 5; i++) town.ali[i].setCharacter(null);
                town.ali[3].setCharacter(player);
                town.ali[4].setCharacter(companion);
                player.stats.housedAt = companion.stats.housedAt = CharacterStats.housing.TAVERN;
            });
            ActivityListItem last = town.ali[4];
            tapAt(game, last.getX() + last.getWidth() / 2, last.getY() + last.getHeight() / 2);
            assertNull(town.ali[4].getCharacter());
            assertEquals(CharacterStats.housing.NONE, companion.stats.housedAt);
            assertSame(player, town.ali[3].getCharacter());
            assertEquals(CharacterStats.housing.TAVERN, player.stats.housedAt);
        } finally {
            game.run(() -> {
                player.stats.housedAt = housed;
                companion.stats.morale = 8;
                companion.stats.lastNegotiation = 10;
            });
        }
    }

    /** Closing the settings lays the town out anew and lets go of the batch and shader it drew with. */
    @Test
    public void closingTheSettingsReleasesWhatTheTownDrewWith() throws Exception {
        SpriteBatch batch = RunningGame.field(town, "batch");
        int shader = batch.getShader().getHandle();
        game.key(Input.Keys.Q);
        game.waitFor(() -> town.stDialog != null && town.stDialog.btnOK.getStage() != null, 10);
        game.tap(town.stDialog.btnOK);
        game.waitFor(() -> RunningGame.field(town, "batch") != batch, 10);
        game.run(() -> {});
        assertFalse(game.call(() -> Gdx.gl.glIsProgram(shader)));
    }

    /** A character dropped on a taken house room gets the house's free last room; no one is put out. */
    @Test
    public void aCharacterDroppedOnATakenHouseRoomGetsTheFreeLastOne() throws Exception {
        Library library = ScreenManager.getInstance().getLibrary();
        CharacterRenderer player = game.call(() -> town.characters.getMainPlayer());
        hire();
        CharacterRenderer companion = game.call(() -> town.characters.getPlayers().get(1));
        TownActivity.houseTypes house = library.houseType;
        CharacterStats.housing housed = player.stats.housedAt;
        try {
            game.run(() -> library.houseType = TownActivity.houseTypes.HOUSE);
            rooms();
            // the companion in every house room but the last
            game.run(() -> {
                for (int i = 11; i < 18; i++) town.ali[i].setCharacter(companion);
                companion.stats.housedAt = CharacterStats.housing.HOUSE;
            });
            // the player's portrait dragged onto the first house room
            ActivityListItem room = town.ali[11];
            game.run(() -> {
                int height = Gdx.graphics.getHeight();
                int x = (int) (room.getX() + room.getWidth() / 2), y = height - (int) (room.getY() + room.getHeight() / 2);
                int listX = (int) town.cListView.getOriginX(), listY = height - (int) town.cListView.getOriginY();
                InputProcessor input = Gdx.input.getInputProcessor();
                input.touchDown(listX + 10, listY + 10, 0, Input.Buttons.LEFT);
                input.touchDragged(listX + 50, listY + 10, 0);
                input.touchDragged(x, y, 0);
                input.touchUp(x, y, 0, Input.Buttons.LEFT);
            });
            ok();
            assertSame(player, town.ali[18].getCharacter());
            assertSame(companion, town.ali[11].getCharacter());
            assertEquals(CharacterStats.housing.HOUSE, companion.stats.housedAt);
        } finally {
            game.run(() -> {
                library.houseType = house;
                player.stats.housedAt = housed;
                companion.stats.housedAt = CharacterStats.housing.NONE;
            });
        }
    }

    /** The rooms, entered from the tavern. */
    private static void rooms() throws Exception {
        enter(game, town, "tavern");
        tapSprite(game, town, "btnRooms");
        game.waitFor(() -> town.currentBuilding.action == Building.Actions.ROOMS, 10);
        for (int i = 0; i < 5; i++) game.run(() -> {});
        tipsOff();
    }
}
