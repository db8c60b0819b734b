/*
 * Holds one black-market listing: the pool item id, the stack used for display and for copies
 * handed out, a fixed price, total stock and rarity. Only the remaining stock can change after
 * construction; BlackMarketManager creates each listing with remaining equal to total and lowers
 * it by one per purchase.
 */
package com.welneto.economy.shop;

import net.minecraft.world.item.ItemStack;

public class ShopItem {
    private final String itemId;
    private final ItemStack displayStack;
    private final long priceCents;
    private final int stockTotal;
    private int stockRemaining;
    private final ShopRarity rarity;

    public ShopItem(String itemId, ItemStack displayStack, long priceCents, int stockTotal, int stockRemaining, ShopRarity rarity) {
        this.itemId = itemId;
        this.displayStack = displayStack;
        this.priceCents = priceCents;
        this.stockTotal = stockTotal;
        this.stockRemaining = stockRemaining;
        this.rarity = rarity;
    }

    public String getItemId() {
        return itemId;
    }

    public ItemStack getDisplayStack() {
        return displayStack;
    }

    public long getPriceCents() {
        return priceCents;
    }

    public int getStockTotal() {
        return stockTotal;
    }

    public int getStockRemaining() {
        return stockRemaining;
    }

    public void setStockRemaining(int stockRemaining) {
        this.stockRemaining = stockRemaining;
    }

    public ShopRarity getRarity() {
        return rarity;
    }
}
