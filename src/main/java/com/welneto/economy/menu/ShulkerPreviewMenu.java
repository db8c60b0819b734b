package com.welneto.economy.menu;

import com.welneto.economy.auction.AuctionCategory;
import com.welneto.economy.auction.AuctionListing;
import com.welneto.economy.economy.CurrencyUtil;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Shows a shulker box's contents in the top 3 rows of a 4-row menu.
 * GREEN WOOL opens the purchase confirmation, ARROW goes back to the category.
 */
public class ShulkerPreviewMenu {

    /**
     * Opens a preview of the shulker contents.
     *
     * @param player     the player viewing
     * @param listing    the shulker listing
     * @param returnCat  category to return to
     * @param returnPage page to return to
     */
    public static void open(ServerPlayer player, AuctionListing listing,
                            AuctionCategory returnCat, int returnPage) {

        VirtualChestMenu.open(player, 4,
                Component.literal("§6Предпросмотр шалкера"), menu -> {

            // Fill top 3 rows with shulker contents
            ItemStack shulker = listing.getItem();
            // A shulker with no container component falls back to EMPTY, so the preview opens with
            // blank top rows instead of failing.
            ItemContainerContents contents = shulker.getOrDefault(DataComponents.CONTAINER,
                    ItemContainerContents.EMPTY);

            int i = 0;
            // nonEmptyItems skips empty slots, so items are packed from slot 0 and do not keep
            // their positions inside the box.
            for (ItemStack inner : contents.nonEmptyItems()) {
                // The cap of 27 keeps items in slots 0–26, the top three rows, so they never
                // overwrite the buttons at 31 and 35.
                if (i < 27) {
                    // Copy so the shown stack is a separate object from the one inside the
                    // listing's item.
                    menu.setItem(i, inner.copy());
                    i++;
                }
            }

            // GREEN WOOL - open purchase confirmation (slot 31 - bottom center)
            ItemStack confirm = new ItemStack(Items.GREEN_WOOL);
            confirm.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§aКупить за §6" + CurrencyUtil.format(listing.getPriceCents())));
            menu.setItem(31, confirm);
            // returnCat and returnPage are passed on so the next screen can lead back to the same
            // category page.
            menu.setClickHandler(31, p -> {
                AuctionHouseMenu.openPurchaseConfirm(p, listing, returnCat, returnPage);
            });

            // ARROW - back to category (slot 35 - end of bottom row)
            ItemStack back = new ItemStack(Items.ARROW);
            back.set(DataComponents.CUSTOM_NAME, Component.literal("§cНазад"));
            menu.setItem(35, back);
            menu.setClickHandler(35, p -> {
                AuctionHouseMenu.openCategory(p, returnCat, returnPage);
            });
        });
    }
}
