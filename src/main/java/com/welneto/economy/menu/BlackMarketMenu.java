/*
 * Builds a six-row chest screen for the black market. It shows a black glass border, up to six
 * rotating shop offers in the third row, five booster purchase buttons in the fifth row and a
 * rotation clock in the bottom row. open() fills the screen through VirtualChestMenu's setup
 * callback. Each successful purchase calls open() again, so stock, booster status and the timer
 * are redrawn. One static BlackMarketManager is shared by every player's screen; open() creates it
 * lazily unless setMarketManager supplied one first. Booster purchases check the balance, withdraw
 * through the EconomyManager and only then activate the booster.
 */
package com.welneto.economy.menu;

import com.welneto.economy.PluvEconomy;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;
import com.welneto.economy.rewards.BoosterManager;
import com.welneto.economy.shop.BlackMarketManager;
import com.welneto.economy.shop.ShopItem;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class BlackMarketMenu {
    /**
     * Shared by all open screens and their click handlers, which read it when clicked rather than
     * when drawn, so replacing it through the setter changes what already-open screens buy from.
     */
    private static BlackMarketManager marketManager;

    /**
     * For the given manager to be used from the start, call this before the first open();
     * otherwise open() has already created its own instance and this call replaces it.
     */
    public static void setMarketManager(BlackMarketManager manager) {
        marketManager = manager;
    }

    public static void open(ServerPlayer player) {
        // Lazy fallback so the menu still works when no manager was injected.
        if (marketManager == null) {
            marketManager = new BlackMarketManager();
        }

        // Read once per render so the title and the clock in slot 49 show the same value; neither
        // is refreshed while the screen stays open.
        String timer = marketManager.getTimeUntilRotation();

        VirtualChestMenu.open(player, 6, Component.literal("§8☠ Чёрный рынок §7| §e" + timer), menu -> {
            // Border goes first because the timer clock later lands on slot 49, a border slot, and
            // must replace the glass pane placed there.
            setupBorder(menu);
            setupShopItems(menu, player);
            setupBoosterSlots(menu, player);
            setupTimerSlot(menu, timer);
        });
    }

    private static void setupBorder(VirtualChestMenu menu) {
        ItemStack blackGlass = ItemBuilder.of(Items.BLACK_STAINED_GLASS_PANE).name(" ").build();
        // Glass goes on the top row (0-8), the bottom row (45-53) and columns 0 and 8 of every
        // row; for example slot 18 has 18 % 9 == 0 and slot 26 has 26 % 9 == 8.
        for (int i = 0; i < 54; i++) {
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                menu.setItem(i, blackGlass);
            }
        }
    }

    private static void setupShopItems(VirtualChestMenu menu, ServerPlayer player) {
        List<ShopItem> items = marketManager.getCurrentItems();

        // One row of six slots inside the border (20, 21, 22, 23, 24, 25)
        int[] slots = { 20, 21, 22, 23, 24, 25 };

        // Shows at most six offers: extra items from the manager are not displayed, and a shorter
        // list leaves the remaining slots unset.
        for (int i = 0; i < Math.min(items.size(), slots.length); i++) {
            int slot = slots[i];
            ShopItem shopItem = items.get(i);
            // Effectively final copy of the loop index so the click lambda can capture it.
            int itemIndex = i;

            // Sold-out offers get a placeholder with no click handler, so they cannot be bought.
            if (shopItem.getStockRemaining() <= 0) {
                ItemStack outOfStock = ItemBuilder.of(Items.RED_STAINED_GLASS_PANE)
                        .name("§cРаспродано")
                        .lore("§7Всё купят в следующей ротации!")
                        .build();
                menu.setItem(slot, outOfStock);
                continue;
            }

            // Copied so that setting the count to 1 does not change the manager's stored stack;
            // only its item type and hover name feed the icon.
            ItemStack displayStack = shopItem.getDisplayStack().copy();
            displayStack.setCount(1);

            String rarityColor = shopItem.getRarity().getColorCode();
            String priceFormatted = CurrencyUtil.format(shopItem.getPriceCents());

            ItemStack icon = ItemBuilder.of(displayStack.getItem())
                    .name(rarityColor + displayStack.getHoverName().getString())
                    .lore(
                            "§7Редкость: " + rarityColor + shopItem.getRarity().getDisplayName(),
                            "§7Цена: §6" + priceFormatted,
                            "§7Запас: §f" + shopItem.getStockRemaining() + " шт.",
                            "",
                            "§e➤ Нажмите для покупки")
                    .build();

            menu.setItem(slot, icon);
            // The lambda captures the offer object, its index and the formatted price as they were
            // when the screen was drawn.
            menu.setClickHandler(slot, p -> {
                // After a rotation the slot holds another offer, which this click must not buy.
                boolean success = marketManager.getCurrentItems().get(itemIndex) == shopItem
                        && marketManager.purchaseItem(p, itemIndex);
                // This failure branch covers both an offer that rotated away and any false result
                // from purchaseItem.
                if (success) {
                    p.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.MASTER, 1.0f, 2.0f);
                    p.sendSystemMessage(Component.literal("§a✔ Вы купили §f" + displayStack.getHoverName().getString()
                            + " §aза §6" + priceFormatted));
                    open(p); // Re-open to update stock
                } else {
                    p.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.MASTER, 1.0f, 1.0f);
                    p.sendSystemMessage(Component.literal("§c✘ Ошибка при покупке!"));
                }
            });
        }
    }

    /**
     * Each single-type booster shows its remaining time in the lore and glows while a non-null
     * time comes back; null means inactive. All four charge 1000 cents for a x2, 30-minute boost.
     * The mega booster in slot 43 has no status line, and slots 40 and 42 are not filled here.
     */
    private static void setupBoosterSlots(VirtualChestMenu menu, ServerPlayer player) {
        // 1. Mob Kill Booster
        String tMob = BoosterManager.getTimeRemainingFormatted(player.getUUID(), BoosterManager.BoosterType.MOB_KILL);
        ItemStack bMob = ItemBuilder.of(Items.BLAZE_POWDER)
                .name("§a🚀 Бустер Убийств x2 §7(30 мин)")
                .lore("§7Удваивает заработок с мобов!", "§7Цена: §610 Ⓟ",
                        "§7Статус: " + (tMob != null ? "§aАктивен (" + tMob + ")" : "§7Не активен"), "",
                        "§e➤ Нажмите для покупки")
                .enchantGlint(tMob != null).build();
        menu.setItem(37, bMob);
        menu.setClickHandler(37, p -> buyBooster(p, BoosterManager.BoosterType.MOB_KILL, 2.0, 30, 1000));

        // 2. Sellhand Booster
        String tSell = BoosterManager.getTimeRemainingFormatted(player.getUUID(), BoosterManager.BoosterType.SELLHAND);
        ItemStack bSell = ItemBuilder.of(Items.CHEST)
                .name("§e📦 Бустер Продаж x2 §7(30 мин)")
                .lore("§7Удваивает заработок при /sellhand!", "§7Цена: §610 Ⓟ",
                        "§7Статус: " + (tSell != null ? "§aАктивен (" + tSell + ")" : "§7Не активен"), "",
                        "§e➤ Нажмите для покупки")
                .enchantGlint(tSell != null).build();
        menu.setItem(38, bSell);
        menu.setClickHandler(38, p -> buyBooster(p, BoosterManager.BoosterType.SELLHAND, 2.0, 30, 1000));

        // 3. Ore Mining Booster
        String tOre = BoosterManager.getTimeRemainingFormatted(player.getUUID(), BoosterManager.BoosterType.ORE_MINING);
        ItemStack bOre = ItemBuilder.of(Items.DIAMOND_PICKAXE)
                .name("§b⛏ Бустер Руды x2 §7(30 мин)")
                .lore("§7Удваивает заработок с копания руды!", "§7Цена: §610 Ⓟ",
                        "§7Статус: " + (tOre != null ? "§aАктивен (" + tOre + ")" : "§7Не активен"), "",
                        "§e➤ Нажмите для покупки")
                .enchantGlint(tOre != null).build();
        menu.setItem(39, bOre);
        menu.setClickHandler(39, p -> buyBooster(p, BoosterManager.BoosterType.ORE_MINING, 2.0, 30, 1000));

        // 4. Fishing Booster
        String tFish = BoosterManager.getTimeRemainingFormatted(player.getUUID(), BoosterManager.BoosterType.FISHING);
        ItemStack bFish = ItemBuilder.of(Items.FISHING_ROD)
                .name("§3🎣 Бустер Рыбалки x2 §7(30 мин)")
                .lore("§7Удваивает заработок за ловлю рыбы!", "§7Цена: §610 Ⓟ",
                        "§7Статус: " + (tFish != null ? "§aАктивен (" + tFish + ")" : "§7Не активен"), "",
                        "§e➤ Нажмите для покупки")
                .enchantGlint(tFish != null).build();
        menu.setItem(41, bFish);
        menu.setClickHandler(41, p -> buyBooster(p, BoosterManager.BoosterType.FISHING, 2.0, 30, 1000));

        // 5. MEGA BOOSTER x3 Все
        ItemStack bMega = ItemBuilder.of(Items.NETHER_STAR)
                .name("§d🔥 МЕГА БУСТЕР Все x3 §7(30 мин)")
                .lore("§7Утраивает ВСЕ заработки (мобы, руда, /sellhand, рыбалка)!", "§7Цена: §635 Ⓟ", "",
                        "§e➤ Нажмите для покупки")
                .build();
        menu.setItem(43, bMega);
        menu.setClickHandler(43, p -> buyMegaBooster(p, 3.0, 30, 3500));
    }

    /**
     * The balance pre-check only produces the specific shortage message; removeBalance does the
     * actual charge. If it returns false, nothing is activated and nothing is sent. The booster is
     * activated only after the charge succeeds, then the menu is reopened to show the new status.
     * A missing EconomyManager makes the click do nothing.
     */
    private static void buyBooster(ServerPlayer p, BoosterManager.BoosterType type, double mult, int minutes,
            long costCents) {
        EconomyManager eco = PluvEconomy.getInstance().getEconomyManager();
        if (eco == null)
            return;

        long balance = eco.getBalance(p.getUUID());
        if (balance < costCents) {
            p.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.MASTER, 1.0f, 1.0f);
            p.sendSystemMessage(
                    Component.literal("§c✘ Недостаточно средств! Требуется: §6" + CurrencyUtil.format(costCents)));
            return;
        }

        if (eco.removeBalance(p.getUUID(), costCents, "Покупка " + type.getDisplayName())) {
            BoosterManager.activateBooster(p.getUUID(), type, minutes, mult);
            p.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.MASTER, 1.0f, 1.0f);
            p.sendSystemMessage(Component.literal(
                    "§a🚀 Вы активировали " + type.getDisplayName() + " x" + (int) mult + " на 30 минут!"));
            open(p);
        }
    }

    /**
     * Same flow as buyBooster: check the balance, charge 3500 cents, then apply the x3 multiplier
     * through activateAllBoosters instead of to a single type.
     */
    private static void buyMegaBooster(ServerPlayer p, double mult, int minutes, long costCents) {
        EconomyManager eco = PluvEconomy.getInstance().getEconomyManager();
        if (eco == null)
            return;

        long balance = eco.getBalance(p.getUUID());
        if (balance < costCents) {
            p.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.MASTER, 1.0f, 1.0f);
            p.sendSystemMessage(
                    Component.literal("§c✘ Недостаточно средств! Требуется: §6" + CurrencyUtil.format(costCents)));
            return;
        }

        if (eco.removeBalance(p.getUUID(), costCents, "Покупка Мега Бустера x3")) {
            BoosterManager.activateAllBoosters(p.getUUID(), minutes, mult);
            p.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.MASTER, 1.0f, 1.0f);
            p.sendSystemMessage(Component
                    .literal("§a🔥 Вы активировали МЕГА БУСТЕР x3 на ВСЁ на 30 минут!"));
            open(p);
        }
    }

    private static void setupTimerSlot(VirtualChestMenu menu, String timer) {
        ItemStack clock = ItemBuilder.of(Items.CLOCK)
                .name("§e⌚ Обновление ротации")
                .lore("§7Следующее обновление через: §f" + timer)
                .build();
        // Slot 49 is the middle of the bottom row.
        menu.setItem(49, clock);
    }
}
