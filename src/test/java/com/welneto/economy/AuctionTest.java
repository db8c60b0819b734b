/*
 * Runs the auction house end to end from the console shared through ServerTest: players join, are
 * given items, list them with /ah sell, then click menu slots, and the printed chat and menu text
 * is compared verbatim. The tests cover listing and price parsing, category pages, buying part of
 * a lot with the seller's tax, shulker previews, expired lots, chat search and refused purchases.
 * Expiry and concurrent sales are produced by update, which writes straight into the world's
 * SQLite file through its own JDBC connection.
 */
package com.welneto.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AuctionTest extends ServerTest {
    /** Opens the auction and the category in that slot, as the current player. */
    static String browse(int categorySlot) {
        // The wait runs before the category click, and show prints the resulting screen, so the
        // returned text is that category's first page.
        return console.run("/ah", "wait 250", "click " + categorySlot, "show");
    }

    @Test
    void sellListsTheHeldStack() {
        console.run("join Sella", "give minecraft:emerald 3");
        // The price 1.50 is echoed back as 1 Ⓟ 50 ¢, and the whole held stack of three is listed,
        // which empties the inventory.
        assertEquals("[Sella] ✔ Предмет выставлен на аукцион за 1 Ⓟ 50 ¢\n", console.run("/ah sell 1.50"));
        assertEquals("inv empty\n", console.run("inv"));
        // The hand is now empty, so the listing is refused before the price matters.
        assertTrue(console.run("/ah sell 1").contains("✘ Возьмите предмет в руку!"));
        console.run("give minecraft:emerald 2");
        assertTrue(console.run("/ah sell abc").contains("✘ Неверная цена: abc (примеры: 5, 1.50, 0.25)"));
        assertTrue(console.run("/ah sell 0").contains("✘ Укажите цену больше 0!"));
        // Neither rejected price took the stack, so both emeralds remain.
        assertEquals("inv 0: 2x Emerald\n", console.run("inv"));
    }

    @Test
    void browseSwitchesCategoriesAndPages() {
        console.run("join Page");
        List<String> lines = new ArrayList<>();
        // Each loop pass lists one bread, giving 36 single-item lots.
        for (int i = 0; i < 36; i++) {
            lines.add("give minecraft:bread");
            lines.add("/ah sell 0.25");
        }
        console.run(lines.toArray(new String[0]));
        String first = console.run("/ah", "show");
        assertTrue(first.contains("slot 0: 1x Блоки") && first.contains("slot 5: 1x Еда"));
        String food = browse(5);
        // A page shows lots in slots 9 to 44, 36 in all, so the 36th lot lands in slot 44; its
        // timer reads just under 72 hours.
        assertTrue(food.contains("slot 44: 1x Bread | Общая цена: 25 ¢ | Продавец: Page | Истекает: 71ч 59м"));
        // Exactly 36 lots: no next page.
        assertTrue(console.run("wait 250", "click 50", "show").contains("Страница 1"));
        // A 37th lot overflows the first page; slot 50 moves forward, and on page 2 the lot sits
        // alone in slot 9.
        console.run("give minecraft:bread 2", "/ah sell 0.25");
        browse(5);
        String second = console.run("wait 250", "click 50", "show");
        assertTrue(second.contains("Страница 2") && second.contains("slot 9: 1x Bread") && !second.contains("slot 10:"));
        // Slot 48 goes back to page 1.
        assertTrue(console.run("wait 250", "click 48", "show").contains("Страница 1"));
    }

    @Test
    void buyingPartsAndTheRest() {
        // Ten diamonds listed for 5 Ⓟ give a unit price of 50 ¢; Bob receives 10 Ⓟ to spend.
        console.run("join Alice", "join Bob", "as Alice", "give minecraft:diamond 10", "/ah sell 5");
        console.run("console /pluvecon give Bob 10", "as Bob");
        assertTrue(browse(8).contains("slot 9: 10x Diamond | Общая цена: 5 Ⓟ | Цена за 1 шт.: 50 ¢"
                + " | В наличии: 10 шт. (выбор любого количества!) | Продавец: Alice"));
        // Clicking the lot opens the quantity screen, and the button clicks that follow leave 3 of
        // 10 selected.
        String screen = console.run("wait 250", "click 9", "wait 250", "click 16", "wait 250", "click 11",
                "wait 250", "click 10", "wait 250", "click 15", "wait 250", "click 15", "show");
        assertTrue(screen.contains("Выбрано: 3 из 10 шт. | Цена за шт.: 50 ¢ | Итоговая стоимость: 1 Ⓟ 50 ¢"));
        // 3 × 50 ¢ = 1 Ⓟ 50 ¢; buyer and seller each get a message.
        assertEquals("[Bob] ✔ Вы успешно купили 3 шт. за 1 Ⓟ 50 ¢\n[Alice] ✔ У вас купили 3 шт. с аукциона на сумму 1 Ⓟ 50 ¢\n",
                console.run("wait 250", "click 22"));
        // Button 24 buys the remaining 7: 7 × 50 ¢ = 3 Ⓟ 50 ¢.
        assertTrue(console.run("wait 250", "click 9", "wait 250", "click 24").contains("[Bob] ✔ Вы успешно купили 7 шт. за 3 Ⓟ 50 ¢"));
        // Bob spent 1.50 + 3.50 of his 10 Ⓟ, leaving 5 Ⓟ and all ten diamonds.
        assertTrue(console.run("/balance", "inv").contains("[Bob] 💰 Ваш баланс: 5 Ⓟ\ninv 0: 10x Diamond"));
        // 2 % tax: 1.50 - 0.03 and 3.50 - 0.07.
        assertTrue(console.run("as Alice", "/balance").contains("4 Ⓟ 90 ¢"));
    }

    @Test
    void shulkerPreviewShowsContentsAndPrice() {
        // The shulker holds 5 diamonds and 64 stone and is listed for 5 Ⓟ; Shub is the viewer.
        console.run("join Shula", "shulker minecraft:diamond*5 minecraft:stone*64", "/ah sell 5", "join Shub");
        String preview = console.run("/ah", "show", "wait 250", "click 9", "show");
        // The preview lists the box contents from slot 0 and puts the buy button in slot 31.
        assertTrue(preview.contains("slot 0: 5x Diamond\nslot 1: 64x Stone\nslot 31: 1x Купить за 5 Ⓟ\n"));
        // Pressing that button opens the confirmation screen, whose buy button is in slot 22.
        assertTrue(console.run("wait 250", "click 31", "show").contains("slot 22: 1x Купить за 5 Ⓟ"));
    }

    /** Runs an update on the world's database, as a second process would. */
    static void update(String sql, long value) throws Exception {
        // Opens a separate connection to the world's database file; sql must take exactly one long
        // parameter.
        try (var conn = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("world/pluveconomy.db"));
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setLong(1, value);
            stmt.executeUpdate();
        }
    }

    @Test
    void expiredLotGoesBackToItsSeller() throws Exception {
        console.run("join Ivy", "give minecraft:diamond 4", "/ah sell 2");
        // An expiry one second in the past makes the lot expired; slot 53 opens the seller's own
        // and expired lots.
        update("UPDATE auction_listings SET expires_at = ? WHERE seller_name = 'Ivy'", System.currentTimeMillis() - 1000);
        assertTrue(console.run("/ah", "wait 250", "click 53", "show").contains("slot 0: 4x Diamond | Удаляются через 48ч!"));
        // Clicking the expired lot returns the four diamonds to the seller.
        assertTrue(console.run("wait 250", "click 0").contains("[Ivy] ✔ Предмет возвращен в инвентарь!"));
        assertEquals("inv 0: 4x Diamond\n", console.run("inv"));

        // A lot sold while the list was open does not come back.
        console.run("give minecraft:emerald 2", "/ah sell 1");
        update("UPDATE auction_listings SET expires_at = ? WHERE seller_name = 'Ivy'", System.currentTimeMillis() - 1000);
        console.run("/ah", "wait 250", "click 53");
        // The lot is marked sold after the list was opened, so the click on the stale slot must
        // give back nothing.
        update("UPDATE auction_listings SET sold = ? WHERE seller_name = 'Ivy'", 1);
        assertEquals("inv empty\n", console.run("wait 250", "click 0", "inv"));
    }

    @Test
    void searchTakesTheNextChatLine() {
        console.run("join Jay", "give minecraft:diamond 2", "/ah sell 3.33", "/ah", "wait 250");
        // Slot 52 asks for a query, and the next chat line is taken as that query.
        assertTrue(console.run("click 52").contains("[Jay] Введите поисковый запрос в чат:"));
        String hits = console.run("chat diamond", "show");
        // The query line is not broadcast as ordinary chat.
        assertFalse(hits.contains("<Jay>"));
        assertTrue(hits.contains("menu Поиск: diamond") && hits.contains("2x Diamond | Общая цена: 3 Ⓟ 33 ¢ | Продавец: Jay"));
        console.run("/ah", "wait 250", "click 52");
        String none = console.run("chat zzz", "show");
        // A query with no hits shows an empty result page.
        assertTrue(none.contains("menu Поиск: zzz") && !none.contains("slot 0:"));
        // Slot 49 returns to the main auction menu.
        assertTrue(console.run("wait 250", "click 49", "show").contains("slot 53: 1x Мои лоты / Истекшие"));
        // Once the search is done, chat lines are broadcast normally again.
        assertTrue(console.run("chat hi").contains("[Jay] <Jay> hi"));
    }

    @Test
    void partialPriceRoundsUpAndSellerPaysTax() {
        console.run("join Gus", "give minecraft:emerald 3", "/ah sell 1", "join Hal", "console /pluvecon give Hal 1");
        browse(8);
        // 100 ¢ for 3: two cost ceil(66.67) = 67 ¢; the seller gets 67 less 2 % (1 ¢).
        assertTrue(console.run("wait 250", "click 9", "wait 250", "click 15", "wait 250", "click 22")
                .contains("[Hal] ✔ Вы успешно купили 2 шт. за 67 ¢"));
        // Hal had 1 Ⓟ and paid 67 ¢, leaving 33 ¢.
        assertTrue(console.run("/balance").contains("33 ¢"));
        // Gus receives 67 ¢ less 1 ¢ tax, 66 ¢.
        assertTrue(console.run("as Gus", "/balance").contains("66 ¢"));
        // One emerald is left, priced at the rest of the 1 Ⓟ: 100 − 67 = 33 ¢.
        assertTrue(browse(8).contains("slot 9: 1x Emerald | Общая цена: 33 ¢"));
    }

    @Test
    void purchasesAreRefused() {
        console.run("join Dana", "give minecraft:diamond", "/ah sell 2", "join Eve", "join Finn",
                "console /pluvecon give Finn 5", "as Dana");
        browse(8);
        // A seller cannot buy their own lot.
        assertTrue(console.run("wait 250", "click 9", "wait 250", "click 22").contains("[Dana] Вы не можете купить собственный лот."));
        console.run("as Eve");
        browse(8);
        // Eve has no money yet, so the 2 Ⓟ lot is refused.
        assertTrue(console.run("wait 250", "click 9", "wait 250", "click 22").contains("[Eve] Недостаточно средств! Требуется: 2 Ⓟ"));
        console.run("console /pluvecon give Eve 5", "as Eve");
        browse(8);
        // Eve opens the lot's purchase screen but does not buy; Finn then buys it first.
        console.run("wait 250", "click 9", "as Finn");
        browse(8);
        // A single item is bought with its one button.
        assertTrue(console.run("wait 250", "click 9", "wait 250", "click 22").contains("[Finn] ✔ Вы успешно купили 1 шт. за 2 Ⓟ"));
        // Eve's stale screen is rejected because the lot is already sold.
        assertTrue(console.run("as Eve", "wait 250", "click 22").contains("[Eve] Лот недоступен или уже продан."));
        // The refused purchase left Eve's 5 Ⓟ untouched.
        assertTrue(console.run("/balance").contains("5 Ⓟ"));
    }
}
