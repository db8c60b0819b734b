/*
 * Builds a six-row chest screen listing a player's expired auction lots, 45 per page in slots
 * 0–44, with previous, back and next buttons in the bottom row. Each lot is shown as a copy of its
 * item with a single lore line. Clicking a lot asks AuctionManager to claim it and then rebuilds
 * the same page.
 */
package com.welneto.economy.menu;

import com.welneto.economy.auction.AuctionListing;
import com.welneto.economy.auction.AuctionManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class AuctionExpiredMenu {
    
    public static void open(ServerPlayer player, int page) {
        VirtualChestMenu.open(player, 6, Component.literal("§c⏰ Истекшие лоты"), menu -> {
            List<AuctionListing> expired = AuctionManager.getInstance().getExpiredItems(player);
            
            // Page p covers list indexes p*45 through p*45+44; for page 1 with 50 lots, slots 0–4
            // show indexes 45–49.
            int start = page * 45;
            for (int i = 0; i < 45 && (start + i) < expired.size(); i++) {
                AuctionListing listing = expired.get(start + i);
                
                ItemStack displayItem = listing.getItem().copy();
                List<Component> lore = new ArrayList<>();
                lore.add(Component.literal("§cУдаляются через 48ч!"));
                
                displayItem.set(DataComponents.LORE, new ItemLore(lore));
                
                menu.setItem(i, displayItem);
                menu.setClickHandler(i, p -> {
                    // The screen is reopened only on a successful claim, so the claimed lot drops
                    // out; on failure the open screen is left as it was.
                    if (AuctionManager.getInstance().claimExpired(p, listing.getId())) {
                        open(p, page);
                    }
                });
            }
            
            // Nav
            ItemStack prev = new ItemStack(Items.ARROW);
            prev.set(DataComponents.CUSTOM_NAME, Component.literal("§fПред. страница"));
            menu.setItem(48, prev);
            // The arrow is always drawn, but it gets a handler only past the first page, so on
            // page 0 clicking it does nothing.
            if (page > 0) menu.setClickHandler(48, p -> open(p, page - 1));
            
            ItemStack back = new ItemStack(Items.DARK_OAK_DOOR);
            back.set(DataComponents.CUSTOM_NAME, Component.literal("§cВернуться к аукциону"));
            menu.setItem(49, back);
            menu.setClickHandler(49, p -> AuctionHouseMenu.open(p));
            
            ItemStack next = new ItemStack(Items.ARROW);
            next.set(DataComponents.CUSTOM_NAME, Component.literal("§fСлед. страница"));
            menu.setItem(50, next);
            // With exactly 45 lots on page 0 this is 45 < 45, which is false, so no next page is
            // offered.
            if (start + 45 < expired.size()) menu.setClickHandler(50, p -> open(p, page + 1));
        });
    }
}
