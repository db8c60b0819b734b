/*
 * Drives the auction's chest screens: a six-row browser with a category row, 36 lot slots and a
 * bottom control bar, plus a four-row purchase screen where a buyer picks how many units of a lot
 * to take. Clicks never edit fields; each handler reopens a screen with new arguments, so amount,
 * page and category travel as method parameters. The only shared state is the set of players
 * awaiting a search. The compass button adds the player, and the game-bus chat listener consumes
 * that entry to turn the next chat line into a results list whose entries lead to the same
 * purchase screen.
 */
package com.welneto.economy.menu;

import com.welneto.economy.auction.AuctionCategory;
import com.welneto.economy.auction.AuctionListing;
import com.welneto.economy.auction.AuctionManager;
import com.welneto.economy.database.AuctionDAO;
import com.welneto.economy.database.DatabaseManager;
import com.welneto.economy.economy.CurrencyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;

@EventBusSubscriber(modid = "pluveconomy", bus = EventBusSubscriber.Bus.GAME)
public class AuctionHouseMenu {

    // Players whose next chat line is a search query.
    private static final Set<UUID> awaitingSearch = ConcurrentHashMap.newKeySet();

    /**
     * Takes the chat line as the query instead of broadcasting it and lists the matching active
     * lots; clicking one opens its purchase screen.
     */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Because remove both tests and clears the flag, only the first chat line after clicking
        // search is taken as a query, and every other message passes through untouched.
        if (!awaitingSearch.remove(player.getUUID())) return;
        // Cancelling keeps the query out of public chat.
        event.setCanceled(true);
        List<PaginatedMenu.MenuItem> hits = new ArrayList<>();
        AuctionDAO dao = DatabaseManager.getInstance().getAuctionDAO();
        // The raw chat text is passed to the DAO as the query, and each returned row is a map of
        // column values.
        for (Map<String, Object> row : dao.searchListings(event.getRawText(), null, 0, Integer.MAX_VALUE)) {
            // A listing is rebuilt from the row's columns, with the stored item data turned back
            // into a stack through AuctionManager for this player; the casts assume the DAO
            // returns exactly these Java types for each column.
            AuctionListing listing = new AuctionListing((int) row.get("id"), UUID.fromString((String) row.get("seller_uuid")),
                    (String) row.get("seller_name"), AuctionManager.getInstance().deserializeItem(player, (String) row.get("item_data")),
                    (long) row.get("price_cents"), AuctionCategory.valueOf((String) row.get("category")),
                    (long) row.get("listed_at"), (long) row.get("expires_at"), null, false, false);
            ItemStack display = listing.getItem().copy();
            display.set(DataComponents.LORE, new ItemLore(List.of(
                    Component.literal("§7Общая цена: §6" + CurrencyUtil.format(listing.getPriceCents())),
                    Component.literal("§7Продавец: §f" + listing.getSellerName()))));
            // The purchase screen gets the listing's own category and page 0, so cancelling or
            // completing a purchase lands on the first page of that category, not back on the
            // search results.
            hits.add(new PaginatedMenu.MenuItem(display, p -> openPurchaseConfirm(p, listing, listing.getCategory(), 0)));
        }
        // The title echoes the query, and open is handed over as a per-player callback.
        PaginatedMenu.open(player, Component.literal("§6Поиск: §f" + event.getRawText()), hits, AuctionHouseMenu::open);
    }

    public static void open(ServerPlayer player) {
        // The browser always starts at the BLOCKS category on page 0.
        openCategory(player, AuctionCategory.BLOCKS, 0);
    }

    public static void openCategory(ServerPlayer player, AuctionCategory category, int page) {
        VirtualChestMenu.open(player, 6, Component.literal("§6🛡 Аукцион"), menu -> {
            // Заполняем верхнюю строку категориями
            AuctionCategory[] cats = AuctionCategory.values();
            // Only the first nine categories fit the top row, in slots 0–8.
            for (int i = 0; i < cats.length && i < 9; i++) {
                AuctionCategory cat = cats[i];
                ItemStack icon = new ItemStack(cat.getIcon());
                icon.set(DataComponents.CUSTOM_NAME, Component.literal("§e" + cat.getDisplayName()));
                
                if (cat == category) {
                    // The glint marks the category currently being shown.
                    icon.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
                }
                
                menu.setItem(i, icon);
                // Switching category always resets to page 0.
                menu.setClickHandler(i, p -> openCategory(p, cat, 0));
            }

            // Заполняем товарами (ниже категорий)
            List<AuctionListing> listings = AuctionManager.getInstance().getListings(player, category, page, 36);
            
            // At most 36 lots are drawn, even if the manager returns more.
            for (int i = 0; i < listings.size() && i < 36; i++) {
                AuctionListing listing = listings.get(i);
                ItemStack displayItem = listing.getItem().copy();
                
                int count = displayItem.getCount();
                
                List<Component> lore = new ArrayList<>();
                lore.add(Component.literal("§7Общая цена: §6" + CurrencyUtil.format(listing.getPriceCents())));
                
                if (count > 1) {
                    // The per-unit price is rounded up and is at least one cent: 500 cents for 3
                    // items gives 166.67, shown as 167.
                    long unitPrice = Math.max(1L, (long) Math.ceil((double) listing.getPriceCents() / count));
                    lore.add(Component.literal("§7Цена за 1 шт.: §e" + CurrencyUtil.format(unitPrice)));
                    lore.add(Component.literal("§7В наличии: §f" + count + " шт. (выбор любого количества!)"));
                }
                
                lore.add(Component.literal("§7Продавец: §f" + listing.getSellerName()));

                
                lore.add(Component.literal("§7Истекает: §f" + listing.getTimeRemaining()));
                lore.add(Component.literal(""));

                Item item = displayItem.getItem();
                // Shulker boxes are detected through their block, and clicking one opens a content
                // preview instead of the purchase screen.
                boolean isShulker = item instanceof BlockItem bi && bi.getBlock() instanceof ShulkerBoxBlock;

                if (isShulker) {
                    lore.add(Component.literal("§c⚠ Нажмите для просмотра"));
                } else {
                    lore.add(Component.literal("§e➤ Нажмите для настройки покупки"));
                }
                
                displayItem.set(DataComponents.LORE, new ItemLore(lore));
                
                // Lots fill slots 9–44, just under the category row; the bottom row, 45–53, holds
                // the controls.
                int slot = i + 9;
                menu.setItem(slot, displayItem);
                menu.setClickHandler(slot, p -> {
                    if (isShulker) {
                        ShulkerPreviewMenu.open(p, listing, category, page);
                    } else {
                        openPurchaseConfirm(p, listing, category, page, Math.min(1, count));
                    }
                });
            }


            // Нижняя панель
            ItemStack sort = new ItemStack(Items.HOPPER);
            sort.set(DataComponents.CUSTOM_NAME, Component.literal("§fСортировка"));
            menu.setItem(45, sort);

            ItemStack prev = new ItemStack(Items.ARROW);
            prev.set(DataComponents.CUSTOM_NAME, Component.literal("§fПред. страница"));
            menu.setItem(48, prev);
            // The previous arrow is always drawn, but it is clickable only past page 0.
            if (page > 0) menu.setClickHandler(48, p -> openCategory(p, category, page - 1));

            ItemStack paper = new ItemStack(Items.PAPER);
            paper.set(DataComponents.CUSTOM_NAME, Component.literal("§fСтраница " + (page + 1)));
            menu.setItem(49, paper);

            ItemStack next = new ItemStack(Items.ARROW);
            next.set(DataComponents.CUSTOM_NAME, Component.literal("§fСлед. страница"));
            menu.setItem(50, next);
            // Next is enabled only when active lots remain beyond this page.
            int total = DatabaseManager.getInstance().getAuctionDAO().countListings(category.name());
            // On page 1 with 80 lots, 80 > 72, so page 2 opens; with exactly 72 lots the arrow
            // stays inert.
            if (total > (page + 1) * 36) menu.setClickHandler(50, p -> openCategory(p, category, page + 1));

            ItemStack search = new ItemStack(Items.COMPASS);
            search.set(DataComponents.CUSTOM_NAME, Component.literal("§fПоиск"));
            menu.setItem(52, search);
            menu.setClickHandler(52, p -> {
                // The chest is closed first so the player can type, and the flag added next is
                // read by onChat.
                p.closeContainer();
                awaitingSearch.add(p.getUUID());
                p.sendSystemMessage(Component.literal("§eВведите поисковый запрос в чат:"));
            });

            ItemStack ender = new ItemStack(Items.ENDER_CHEST);
            ender.set(DataComponents.CUSTOM_NAME, Component.literal("§fМои лоты / Истекшие"));
            menu.setItem(53, ender);
            // Expired lots always open on their first page.
            menu.setClickHandler(53, p -> AuctionExpiredMenu.open(p, 0));
        });
    }

    public static void openPurchaseConfirm(ServerPlayer player, AuctionListing listing, AuctionCategory returnCat, int returnPage) {
        // The selection defaults to a single unit.
        openPurchaseConfirm(player, listing, returnCat, returnPage, 1);
    }

    public static void openPurchaseConfirm(ServerPlayer player, AuctionListing listing, AuctionCategory returnCat, int returnPage, int selectedAmount) {
        VirtualChestMenu.open(player, 4, Component.literal("§6Поштучная покупка товара"), menu -> {
            ItemStack baseStack = listing.getItem().copy();
            int maxCount = baseStack.getCount();
            long totalPriceCents = listing.getPriceCents();

            // Ограничиваем выбор
            int amount = Math.max(1, Math.min(selectedAmount, maxCount));

            // Рассчитываем стоимость
            long calculatedCostCents;
            // Taking the whole stack charges the listed total exactly, so rounding can never push
            // a full buy above the listed price.
            if (amount == maxCount) {
                calculatedCostCents = totalPriceCents;
            } else {
                double unitPrice = (double) totalPriceCents / maxCount;
                // Partial buys are rounded up to a whole cent: buying 10 from a 64-item lot priced
                // at 1000 cents gives 156.25, charged as 157.
                calculatedCostCents = Math.max(1L, (long) Math.ceil(unitPrice * amount));
            }
            // The shown unit price is rounded on its own, so unit price times amount can exceed
            // the charge: at 100 cents for 3 it shows 34 each, yet 2 units cost ceil(66.67) = 67.
            long unitPriceCents = Math.max(1L, (long) Math.ceil((double) totalPriceCents / maxCount));
            
            // A single-item lot skips the amount controls and is bought through purchaseListing;
            // larger stacks go through purchasePartialListing with an amount.
            if (maxCount == 1) {
                // Обычная покупка одного предмета
                menu.setItem(13, baseStack);
                
                ItemStack confirm = new ItemStack(Items.GREEN_WOOL);
                confirm.set(DataComponents.CUSTOM_NAME, Component.literal("§aКупить за §6" + CurrencyUtil.format(totalPriceCents)));
                menu.setItem(22, confirm);
                menu.setClickHandler(22, p -> {
                    // Success returns to the category page the buyer came from, and failure just
                    // closes the screen.
                    if (AuctionManager.getInstance().purchaseListing(p, listing.getId())) {
                        openCategory(p, returnCat, returnPage);
                    } else {
                        p.closeContainer();
                    }
                });
            } else {
                // Интерфейс поштучной покупки
                ItemStack displayStack = baseStack.copy();
                // The preview stack shows the chosen count, and its lore repeats the figures the
                // buy button will charge.
                displayStack.setCount(amount);
                
                List<Component> lore = new ArrayList<>();
                lore.add(Component.literal("§7Выбрано: §e" + amount + " §7из §f" + maxCount + " шт."));
                lore.add(Component.literal("§7Цена за шт.: §e" + CurrencyUtil.format(unitPriceCents)));
                lore.add(Component.literal("§7Итоговая стоимость: §6" + CurrencyUtil.format(calculatedCostCents)));
                
                displayStack.set(DataComponents.LORE, new ItemLore(lore));
                displayStack.set(DataComponents.CUSTOM_NAME, Component.literal("§e" + baseStack.getHoverName().getString() + " §7(x" + amount + ")"));
                menu.setItem(13, displayStack);
                
                // -10
                ItemStack minus10 = new ItemStack(Items.RED_DYE);
                minus10.set(DataComponents.CUSTOM_NAME, Component.literal("§c-10 шт."));
                menu.setItem(10, minus10);
                // The buttons pass the unclamped result; the clamp at the top of the next render
                // brings it back into range.
                menu.setClickHandler(10, p -> openPurchaseConfirm(p, listing, returnCat, returnPage, amount - 10));
                
                // -1
                ItemStack minus1 = new ItemStack(Items.ORANGE_DYE);
                minus1.set(DataComponents.CUSTOM_NAME, Component.literal("§c-1 шт."));
                menu.setItem(11, minus1);
                menu.setClickHandler(11, p -> openPurchaseConfirm(p, listing, returnCat, returnPage, amount - 1));
                
                // +1
                ItemStack plus1 = new ItemStack(Items.LIME_DYE);
                plus1.set(DataComponents.CUSTOM_NAME, Component.literal("§a+1 шт."));
                menu.setItem(15, plus1);
                menu.setClickHandler(15, p -> openPurchaseConfirm(p, listing, returnCat, returnPage, amount + 1));
                
                // +10
                ItemStack plus10 = new ItemStack(Items.GREEN_DYE);
                plus10.set(DataComponents.CUSTOM_NAME, Component.literal("§a+10 шт."));
                menu.setItem(16, plus10);
                menu.setClickHandler(16, p -> openPurchaseConfirm(p, listing, returnCat, returnPage, amount + 10));
                
                // Кнопка "КУПИТЬ ВЫБРАННОЕ"
                ItemStack buySelected = new ItemStack(Items.LIME_WOOL);
                buySelected.set(DataComponents.CUSTOM_NAME, Component.literal("§a✔ Купить выбранное (" + amount + " шт.) за §6" + CurrencyUtil.format(calculatedCostCents)));
                menu.setItem(22, buySelected);
                menu.setClickHandler(22, p -> {
                    // The amount captured when this screen was built is the one sent with the
                    // purchase.
                    if (AuctionManager.getInstance().purchasePartialListing(p, listing.getId(), amount)) {
                        openCategory(p, returnCat, returnPage);
                    } else {
                        p.closeContainer();
                    }
                });
                
                // Кнопка "КУПИТЬ ВСЁ"
                ItemStack buyAll = new ItemStack(Items.GREEN_WOOL);
                buyAll.set(DataComponents.CUSTOM_NAME, Component.literal("§a★ Купить ВСЁ (" + maxCount + " шт.) за §6" + CurrencyUtil.format(totalPriceCents)));
                menu.setItem(24, buyAll);
                menu.setClickHandler(24, p -> {
                    // Buy-all passes the full original count to the partial purchase rather than
                    // calling purchaseListing.
                    if (AuctionManager.getInstance().purchasePartialListing(p, listing.getId(), maxCount)) {
                        openCategory(p, returnCat, returnPage);
                    } else {
                        p.closeContainer();
                    }
                });
            }
            
            ItemStack cancel = new ItemStack(Items.RED_WOOL);
            cancel.set(DataComponents.CUSTOM_NAME, Component.literal("§cОтмена"));
            menu.setItem(31, cancel);
            // Cancel rebuilds the browser at the saved category and page without making a
            // purchase.
            menu.setClickHandler(31, p -> openCategory(p, returnCat, returnPage));
        });
    }
}
