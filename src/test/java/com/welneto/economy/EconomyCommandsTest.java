/*
 * Exercises the economy commands end to end through the console: files created at start, balance
 * formatting, /pay to online and offline players and its refusals, the op-only /pluvecon give,
 * take, set and setstat, /booster status and purchase, and /sellhand's falling price for repeated
 * sales.
 */
package com.welneto.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.welneto.economy.stats.StatType;
import com.welneto.economy.stats.StatisticsTracker;

class EconomyCommandsTest extends ServerTest {
    @Test
    void startCreatesConfigLogAndDatabase() throws Exception {
        console.run("join Logan", "console /pluvecon give Logan 1");
        // Each of these six config files is expected under config with a .json suffix.
        for (String name : new String[]{"mob_rewards", "challenges_pool", "milestones", "shop_items", "ranks", "settings"}) {
            assertTrue(Files.exists(folder.resolve("config/" + name + ".json")), name);
        }
        assertTrue(Files.exists(folder.resolve("world/pluveconomy.db")));
        // The admin give is written to the transaction log with Server as its actor.
        assertTrue(Files.readString(folder.resolve("logs/pluv_economy.log")).contains("Admin give by Server"));
    }

    @Test
    void balanceShowsTheStoredAmount() {
        // A zero balance is printed as 0 ¢, not 0 Ⓟ.
        assertEquals("[Bella] 💰 Ваш баланс: 0 ¢\n", console.run("join Bella", "/balance"));
        // 12.50 is shown as 12 Ⓟ 50 ¢.
        console.run("console /pluvecon give Bella 12.50");
        assertEquals("[Bella] 💰 Ваш баланс: 12 Ⓟ 50 ¢\n", console.run("as Bella", "/balance"));
    }

    @Test
    void payReachesOnlineAndOfflinePlayers() {
        console.run("join Pia", "join Quinn", "console /pluvecon give Pia 5");
        assertEquals("[Pia] ✔ Вы отправили 2 Ⓟ 25 ¢ игроку Quinn\n[Quinn] ✔ Вы получили 2 Ⓟ 25 ¢ от игрока Pia\n",
                console.run("as Pia", "/pay Quinn 2.25"));
        // Quinn has left, so only the sender's message is printed; the lowercase name still finds
        // the player.
        assertEquals("[Pia] ✔ Вы отправили 1 Ⓟ игроку Quinn\n", console.run("leave Quinn", "/pay quinn 1"));
        // Quinn holds 2.25 + 1 = 3 Ⓟ 25 ¢.
        assertTrue(console.run("join Quinn", "/balance").contains("3 Ⓟ 25 ¢"));
        // Pia holds 5 − 3.25 = 1 Ⓟ 75 ¢.
        assertTrue(console.run("as Pia", "/balance").contains("1 Ⓟ 75 ¢"));
    }

    @Test
    void payRefusesBadInput() {
        console.run("join Rex", "join Sam", "console /pluvecon give Rex 1", "as Rex");
        assertTrue(console.run("/pay Sam abc").contains("✘ Неверная сумма: abc"));
        // A trailing dot with no cents is rejected as an invalid amount.
        assertTrue(console.run("/pay Sam 5.").contains("✘ Неверная сумма: 5."));
        assertTrue(console.run("/pay Sam 0").contains("✘ Сумма должна быть больше нуля!"));
        assertTrue(console.run("/pay Rex 1").contains("✘ Нельзя платить самому себе!"));
        assertTrue(console.run("/pay Nobody 1").contains("✘ Игрок Nobody не найден!"));
        assertTrue(console.run("/pay Sam 2").contains("✘ Недостаточно средств! Ваш баланс: 1 Ⓟ"));
        // Without an amount the command does not parse at all.
        assertTrue(console.run("/pay Sam").contains("Unknown or incomplete command"));
        // None of the refused payments changed Rex's 1 Ⓟ.
        assertTrue(console.run("/balance").contains("1 Ⓟ"));
    }

    @Test
    void adminCommandsChangeBalancesAndStats() {
        console.run("join Olga op", "join Tom");
        assertTrue(console.run("as Olga", "/pluvecon give Tom 10").contains("Новый баланс: 10 Ⓟ"));
        // 10 − 2.50 = 7 Ⓟ 50 ¢.
        assertTrue(console.run("/pluvecon take Tom 2.50").contains("Новый баланс: 7 Ⓟ 50 ¢"));
        assertTrue(console.run("/pluvecon take Tom 100").contains("✘ У игрока недостаточно средств для снятия!"));
        assertTrue(console.run("/pluvecon set Tom 3").contains("в 3 Ⓟ"));
        assertTrue(console.run("/pluvecon give Ghost 1").contains("✘ Игрок Ghost не найден!"));

        UUID tom = console.server.getServer().getPlayerList().getPlayerByName("Tom").getUUID();
        // The expected 7 shows the second call added its 2 to the earlier 5 rather than replacing
        // it, and stat names match in either case.
        console.run("/pluvecon setstat Tom mobs_killed 5", "/pluvecon setstat Tom MOBS_KILLED 2");
        assertEquals(7, StatisticsTracker.get(tom, StatType.MOBS_KILLED));
        // A negative value fails argument parsing before the command runs.
        assertTrue(console.run("/pluvecon setstat Tom MOBS_KILLED -1").contains("must not be less than 0"));
        assertTrue(console.run("/pluvecon setstat Tom FLYING 1").contains("✘ Неверная статистика: FLYING"));

        // Tom is not an op, so /pluvecon is unknown to him.
        assertTrue(console.run("as Tom", "/pluvecon give Tom 100").contains("Unknown command"));
        assertTrue(console.run("/balance").contains("3 Ⓟ"));
    }

    @Test
    void boosterShowsStatusAndBuys() {
        console.run("join Uma", "console /pluvecon give Uma 15", "as Uma");
        assertTrue(console.run("/booster").contains("[Uma] • Бустер Руды: Не активен"));
        assertTrue(console.run("/booster buy ore").contains("Вы успешно активировали Бустер Руды x2 на 30 минут!"));
        // Right after buying, 29 minutes and some seconds of the 30-minute booster remain.
        assertTrue(console.run("/booster").contains("[Uma] • Бустер Руды: 2x (Осталось: 29m"));
        assertTrue(console.run("/booster buy mega").contains("✘ Недостаточно средств! Нужно: 35 Ⓟ"));
        assertTrue(console.run("/booster buy xyz").contains("✘ Неизвестный тип бустера: xyz"));
        // Only the ore booster was charged: 15 − 10 = 5 Ⓟ.
        assertTrue(console.run("/balance").contains("5 Ⓟ"));
    }

    @Test
    void sellhandPaysLessForRepeatedSales() {
        console.run("join Vic", "as Vic", "give minecraft:emerald 4");
        // Four emeralds sell for 1 Ⓟ 60 ¢, 40 ¢ each.
        assertEquals("[Vic] ✔ Вы продали 4x Emerald за 1 Ⓟ 60 ¢\n", console.run("/sellhand"));
        assertEquals("[Vic] ✘ Возьмите предмет в руку!\n", console.run("/sellhand"));
        // Four recent sales: -20 %.
        assertEquals("[Vic] ✔ Вы продали 4x Emerald за 1 Ⓟ 28 ¢\n", console.run("give minecraft:emerald 4", "/sellhand"));
        // An item without a sell price is refused.
        assertEquals("[Vic] Этот предмет нельзя продать.\n", console.run("give minecraft:elytra", "/sellhand"));
        // The refused item stays in the inventory.
        assertFalse(console.run("inv").contains("inv empty"));
        // 1.60 + 1.28 = 2 Ⓟ 88 ¢.
        assertTrue(console.run("/balance").contains("2 Ⓟ 88 ¢"));
    }
}
