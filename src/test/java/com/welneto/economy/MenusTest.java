/*
 * Checks the menus for milestones, challenges, ranks and the black market by clicking slots and
 * reading screens, and also calls the managers directly to test double claims, rank order and
 * sold-out offers. The helpers reach live objects: player looks up an online player by name,
 * economy returns the mod's EconomyManager, and field reads a private field by reflection. The
 * scheduler test checks that a task can queue another task from inside its run.
 */
package com.welneto.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.welneto.economy.challenge.ActiveChallenge;
import com.welneto.economy.challenge.ChallengeManager;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;
import com.welneto.economy.milestone.MilestoneManager;
import com.welneto.economy.rank.RankDefinition;
import com.welneto.economy.rank.RankManager;
import com.welneto.economy.shop.BlackMarketManager;
import com.welneto.economy.shop.ShopItem;
import com.welneto.economy.stats.StatType;
import com.welneto.economy.stats.StatisticsTracker;
import com.welneto.economy.util.SchedulerUtil;

import net.minecraft.server.level.ServerPlayer;

class MenusTest extends ServerTest {
    static ServerPlayer player(String name) {
        return console.server.getServer().getPlayerList().getPlayerByName(name);
    }

    static EconomyManager economy() {
        return PluvEconomy.getInstance().getEconomyManager();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at fields declared on the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    void milestonesSwitchTabsClaimOnceAndCompleteForAdmin() {
        // 1000 broken blocks meets the first mining milestone but only a fifth of the 5000 one.
        console.run("join Mia op", "console /pluvecon setstat Mia BLOCKS_BROKEN 1000");
        String menu = console.run("/milestones", "show");
        assertTrue(menu.contains("slot 9: 1x ★ Добыть 1000 блоков | Статус: Готово к заборке! | Награда: 5 Ⓟ"));
        assertTrue(menu.contains("slot 10: 1x 🔒 Добыть 5000 блоков | Прогресс: 1000 / 5000 | Награда: 15 Ⓟ"));
        // Clicking a ready milestone claims it, plays the level-up sound and redraws the slot as
        // claimed.
        String claimed = console.run("click 9", "show");
        assertTrue(claimed.contains("[Mia sound] minecraft:entity.player.levelup"));
        assertTrue(claimed.contains("slot 9: 1x ✔ Добыть 1000 блоков | Статус: Выполнено и получено"));
        // A second click pays nothing, so the balance stays at the single 5 Ⓟ reward.
        assertTrue(console.run("wait 250", "click 9", "/balance").contains("[Mia] 💰 Ваш баланс: 5 Ⓟ\n"));
        // Slot 3 switches to the mobs tab.
        assertTrue(console.run("wait 250", "click 3", "show").contains("slot 9: 1x 🔒 Убить 100 мобов | Прогресс: 0 / 100"));
        assertTrue(console.run("console /pluvecon complete_milestones Mia").contains("[console] ✔ Засчитано вех игроку Mia: 21"));
        // Slot 7 opens a tab where the 200-hour playtime milestone is now ready.
        assertTrue(console.run("wait 250", "click 7", "show").contains("slot 13: 1x ★ Сыграть 200 часов | Статус: Готово к заборке!"));

        // Ned, with nothing claimed, is credited 22, one more than Mia, who had already claimed
        // one.
        assertTrue(console.run("close", "join Ned op", "/pluvecon complete_milestones").contains("[Ned] ✔ Выполнено и засчитано вех: 22"));
        assertTrue(console.run("/milestones", "show").contains("slot 14: 1x ★ Добыть 100000 блоков"));
    }

    @Test
    void challengesShowProgressAndClaimOnce() {
        console.run("join Cara");
        UUID cara = player("Cara").getUUID();
        String menu = console.run("/challenges", "show");
        // Each of the six challenge slots must show zero progress, ten bar characters and a reward
        // in short format.
        for (int slot : new int[]{10, 13, 16, 37, 40, 43}) {
            assertTrue(Pattern.compile("slot " + slot + ": 1x .+ \\| Прогресс: 0 / \\d+ \\| \\|{10} \\| Награда: \\d+\\.\\d\\dⓅ\n")
                    .matcher(menu).find(), menu);
        }
        assertTrue(Pattern.compile("slot 49: 1x ⌚ Обновление \\| Дневные: \\d+ч \\d+м \\| Недельные: ").matcher(menu).find());

        // The first daily challenge is completed by adding its full target at once.
        ActiveChallenge daily = ChallengeManager.getActiveChallenges(cara, "daily").get(0);
        int target = daily.getTargetAmount();
        ChallengeManager.incrementProgress(cara, daily.getType(), daily.getTargetItem(), target);
        assertTrue(console.run("close", "/daily", "show").contains("slot 10: 1x " + daily.getDescription() + " | Прогресс: "
                + target + " / " + target + " | |||||||||| | Награда: " + CurrencyUtil.formatShort(daily.getRewardCents())
                + " |  | ➤ Нажмите, чтобы забрать!"));
        assertTrue(console.run("click 10", "show").contains("slot 10: 1x " + daily.getDescription() + " | ✔ Выполнено!\n"));
        // The second click pays nothing, so the balance equals exactly one reward.
        assertTrue(console.run("wait 250", "click 10", "/balance")
                .contains("Ваш баланс: " + CurrencyUtil.format(daily.getRewardCents()) + "\n"));
    }

    @Test
    void ranksClaimInOrderAndAdminUnlocksShowAtOnce() {
        // Rita meets the second rank's needs, with 5 Ⓟ in hand, but falls short of the third on
        // every requirement.
        console.run("join Rita op", "console /pluvecon setstat Rita BLOCKS_BROKEN 200", "console /pluvecon setstat Rita MOBS_KILLED 30",
                "console /pluvecon setstat Rita PLAYTIME_MINUTES 15", "console /pluvecon give Rita 5");
        String menu = console.run("/ranks", "show");
        assertTrue(menu.contains("slot 19: 1x ✔ Новичок"));
        assertTrue(menu.contains("slot 20: 1x ★ Шахтёр  | Статус: Готово к получению! | Бонус: 1 Ⓟ"));
        assertTrue(menu.contains("slot 21: 1x 🔒 Воин | Прогресс требований: | • Блоки: 200 / 1000 | • Мобы: 30 / 100"
                + " | • Время: 15 / 60м | • Баланс: 5 Ⓟ / 20 Ⓟ"));
        // Clicking a locked rank does nothing.
        assertEquals("", console.run("click 21"));
        // With 4 Ⓟ the same rank is refused, so its balance requirement is 5 Ⓟ.
        assertTrue(console.run("wait 250", "console /pluvecon take Rita 1", "click 20").contains("[Rita] ✘ Вы не можете получить этот ранг!"));
        String claimed = console.run("console /pluvecon give Rita 1", "wait 250", "click 20", "show");
        assertTrue(claimed.contains("[Rita] ✔ Вы получили ранг Шахтёр"));
        assertTrue(claimed.contains("slot 20: 1x ✔ Шахтёр  | Статус: Получено"));
        // 5 Ⓟ plus the 1 Ⓟ rank bonus gives 6 Ⓟ.
        assertTrue(console.run("/balance", "tick 20", "sidebar").contains("Баланс: 6 Ⓟ\n  Ранг: Шахтёр\n"));

        // Slots 19 to 24 hold six ranks; Rita already had two, so four are unlocked.
        assertTrue(console.run("console /pluvecon complete_ranks Rita").contains("[console] ✔ Разблокировано всех рангов игроку Rita: 4"));
        assertTrue(console.run("close", "/ranks", "show").contains("slot 24: 1x ✔ Легенда"));
        assertTrue(console.run("tick 20", "sidebar").contains("Ранг: Легенда"));

        console.run("close", "join Sid op", "tick 20");
        // Sid, holding only the first rank, has five unlocked.
        assertTrue(console.run("/pluvecon complete_ranks").contains("[Sid] ✔ Выполнено и разблокировано рангов: 5"));
        assertTrue(console.run("/ranks", "show").contains("slot 24: 1x ✔ Легенда"));
    }

    @Test
    void blackMarketSellsBoostsAndRotates() throws Exception {
        console.run("join Bea");
        BlackMarketManager market = (BlackMarketManager) field(PluvEconomy.getInstance(), "blackMarketManager");
        // The returned items are the ones the menu draws from, so changing their stock later shows
        // up on screen.
        List<ShopItem> offers = market.getCurrentItems();
        String menu = console.run("/blackmarket", "show");
        // The title shows the time left until the next rotation.
        assertTrue(menu.contains("menu ☠ Чёрный рынок | 9m "));
        for (int i = 0; i < 6; i++) {
            assertTrue(menu.contains("slot " + (20 + i) + ": 1x "), menu);
            assertTrue(menu.contains("Цена: " + CurrencyUtil.format(offers.get(i).getPriceCents()) + " | Запас: "
                    + offers.get(i).getStockRemaining() + " шт."), menu);
        }
        // Picks the offer with the most stock, the earliest one on a tie.
        int best = 0;
        for (int i = 1; i < 6; i++) {
            best = offers.get(i).getStockRemaining() > offers.get(best).getStockRemaining() ? i : best;
        }
        ShopItem offer = offers.get(best);
        int stock = offer.getStockRemaining();
        long price = offer.getPriceCents();
        assertTrue(console.run("click " + (20 + best)).contains("[Bea] ✘ Недостаточно средств! Вам нужно: " + CurrencyUtil.format(price)));

        // Giving the price plus 1000 ¢ leaves exactly 10 Ⓟ after the purchase, which the 10 Ⓟ ore
        // booster then uses up.
        long money = price + 1000;
        // Formats cents as whole units and two-digit cents, so 1234 becomes 12.34.
        console.run("console /pluvecon give Bea " + money / 100 + "." + String.format("%02d", money % 100), "wait 250");
        String bought = console.run("click " + (20 + best), "show", "inv");
        assertTrue(bought.contains("[Bea] ✔ Вы купили "));
        assertTrue(bought.contains("Запас: " + (stock - 1) + " шт."));
        assertTrue(bought.contains("inv 0: 1x " + offer.getDisplayStack().getHoverName().getString()));

        String boosted = console.run("wait 250", "click 39", "show");
        assertTrue(boosted.contains("slot 39: 1x ⛏ Бустер Руды x2 (30 мин) | Удваивает заработок с копания руды! | Цена: 10 Ⓟ | Статус: Активен (29m"));
        assertTrue(console.run("/booster").contains("[Bea] • Бустер Руды: 2x (Осталось: 29m"));
        assertTrue(console.run("/balance").contains("Ваш баланс: 0 ¢"));

        // Empties an offer other than the one bought, so the sold-out label comes only from this
        // change.
        offers.get(best == 0 ? 1 : 0).setStockRemaining(0);
        String soldOut = console.run("close", "/shop", "show");
        assertTrue(soldOut.contains(": 1x Распродано | Всё купят в следующей ротации!"));

        Field last = BlackMarketManager.class.getDeclaredField("lastRotationTime");
        last.setAccessible(true);
        // Moving the last rotation ten minutes back makes the timer run out.
        last.set(market, Instant.now().minusSeconds(600));
        assertTrue(console.run("close", "/shop", "show").contains("menu ☠ Чёрный рынок | 0m 0s"));
        // After 20 ticks the market has rotated: a fresh timer and no sold-out offers.
        String rotated = console.run("tick 20", "close", "/shop", "show");
        assertTrue(rotated.contains("menu ☠ Чёрный рынок | 9m 5"), rotated);
        assertFalse(rotated.contains("Распродано"));
    }

    @Test
    void aTaskMayScheduleTheNextOne() {
        List<String> ran = new ArrayList<>();
        SchedulerUtil.runLater(() -> {
            ran.add("first");
            SchedulerUtil.runLater(() -> ran.add("second"), 1);
        }, 1);
        // The inner task is queued while the first one runs and runs on the next tick, so three
        // ticks cover both.
        console.run("tick 3");
        assertEquals(List.of("first", "second"), ran);
    }

    @Test
    void aSecondClaimPaysNothing() {
        console.run("join Gus");
        ServerPlayer gus = player("Gus");
        UUID id = gus.getUUID();
        // 100 mob kills qualify for the hunting_100 milestone.
        StatisticsTracker.setAtLeast(id, StatType.MOBS_KILLED, 100);
        assertTrue(MilestoneManager.claim(id, "hunting_100"));
        assertFalse(MilestoneManager.claim(id, "hunting_100"));

        ActiveChallenge weekly = ChallengeManager.getActiveChallenges(id, "weekly").get(0);
        ChallengeManager.incrementProgress(id, weekly.getType(), weekly.getTargetItem(), weekly.getTargetAmount());
        assertTrue(ChallengeManager.claimChallenge(id, weekly.getDbId()));
        assertFalse(ChallengeManager.claimChallenge(id, weekly.getDbId()));

        StatisticsTracker.setAtLeast(id, StatType.BLOCKS_BROKEN, 200);
        StatisticsTracker.setAtLeast(id, StatType.PLAYTIME_MINUTES, 15);
        // The 5 Ⓟ added here makes the miner rank claimable.
        economy().addBalance(id, 500, "test");
        RankManager ranks = PluvEconomy.getInstance().getRankManager();
        assertTrue(ranks.claimRank(gus, "miner"));
        assertFalse(ranks.claimRank(gus, "miner"));
        // Each reward was paid once: 50 ¢ milestone + weekly reward + 500 ¢ added + 100 ¢ rank
        // bonus.
        assertEquals(50 + weekly.getRewardCents() + 500 + 100, economy().getBalance(id));
    }

    @Test
    void ranksStepOneOrderAtATime() {
        console.run("join Hal");
        ServerPlayer hal = player("Hal");
        UUID id = hal.getUUID();
        // These stats and the 500 Ⓟ added below meet every rank's requirements, so only the order
        // rule can refuse a rank.
        StatisticsTracker.setAtLeast(id, StatType.BLOCKS_BROKEN, 25000);
        StatisticsTracker.setAtLeast(id, StatType.MOBS_KILLED, 2500);
        StatisticsTracker.setAtLeast(id, StatType.PLAYTIME_MINUTES, 1800);
        economy().addBalance(id, 50000, "test");
        RankManager ranks = PluvEconomy.getInstance().getRankManager();
        List<RankDefinition> all = ranks.getAllRanks();
        assertTrue(ranks.canAchieveRank(id, all.get(1)));
        // Only the next rank in order can be achieved, not the one after it.
        assertFalse(ranks.canAchieveRank(id, all.get(2)));
        assertFalse(ranks.claimRank(hal, "legend"));
        assertTrue(ranks.claimRank(hal, "miner"));
        // Once the miner rank is claimed, the third rank becomes the next achievable one.
        assertTrue(ranks.canAchieveRank(id, all.get(2)));
        assertFalse(ranks.canAchieveRank(id, all.get(3)));
        assertEquals("warrior", ranks.getNextRank(id).getId());
    }

    @Test
    void soldOutOfferCannotBeBought() {
        console.run("join Ida", "console /pluvecon give Ida 200");
        // A fresh manager needs its economy set before purchaseItem can charge anyone.
        BlackMarketManager market = new BlackMarketManager();
        market.setEconomyManager(economy());
        market.getCurrentItems().get(0).setStockRemaining(0);
        assertFalse(market.purchaseItem(player("Ida"), 0));
        // run with no lines returns only what was printed since the previous call, here the
        // purchase refusal.
        assertEquals("[Ida] Товар распродан!\n", console.run());
        assertEquals(0, market.getCurrentItems().get(0).getStockRemaining());
        // The refused purchase took no money and gave no item.
        assertEquals("[Ida] 💰 Ваш баланс: 200 Ⓟ\ninv empty\n", console.run("as Ida", "/balance", "inv"));
    }
}
