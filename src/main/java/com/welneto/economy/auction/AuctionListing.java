/*
 * Holds one auction listing's data, fixed at construction with no setters, plus two helpers that
 * compare its expiry with the current wall clock. Timestamps are epoch milliseconds, matching
 * System.currentTimeMillis.
 */
package com.welneto.economy.auction;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * A single auction listing (player's item for sale).
 */
public class AuctionListing {
    private int id;
    private UUID sellerUUID;
    private String sellerName;
    private ItemStack item;
    private long priceCents;
    private AuctionCategory category;
    private long listedAt;
    private long expiresAt;
    private UUID buyerUUID;
    private boolean sold;
    private boolean cancelled;

    public AuctionListing(int id, UUID sellerUUID, String sellerName,
                          ItemStack item, long priceCents, AuctionCategory category,
                          long listedAt, long expiresAt,
                          UUID buyerUUID, boolean sold, boolean cancelled) {
        this.id = id;
        this.sellerUUID = sellerUUID;
        this.sellerName = sellerName;
        this.item = item;
        this.priceCents = priceCents;
        this.category = category;
        this.listedAt = listedAt;
        this.expiresAt = expiresAt;
        this.buyerUUID = buyerUUID;
        this.sold = sold;
        this.cancelled = cancelled;
    }

    public int getId() { return id; }
    public UUID getSellerUUID() { return sellerUUID; }
    public String getSellerName() { return sellerName; }
    /**
     * Returns the stored stack itself, so changes a caller makes to it affect the listing.
     */
    public ItemStack getItem() { return item; }
    public long getPriceCents() { return priceCents; }
    public AuctionCategory getCategory() { return category; }
    public long getListedAt() { return listedAt; }
    public long getExpiresAt() { return expiresAt; }
    public UUID getBuyerUUID() { return buyerUUID; }
    public boolean isSold() { return sold; }
    public boolean isCancelled() { return cancelled; }

    public boolean isExpired() {
        // The comparison is strictly greater, so a listing still counts as live at exactly
        // expiresAt.
        return System.currentTimeMillis() > expiresAt;
    }

    public String getTimeRemaining() {
        long remaining = expiresAt - System.currentTimeMillis();
        // Zero or negative remaining time returns the fixed expired label.
        if (remaining <= 0) return "Истекло";
        // Example: 5,400,000 ms left gives 1 hour and 30 minutes, shown with both parts; 125,000
        // ms gives 0 hours, so only 2 minutes are shown. Leftover seconds are dropped, so under a
        // minute shows 0 minutes.
        long hours = remaining / 3600000;
        long minutes = (remaining % 3600000) / 60000;
        if (hours > 0) return hours + "ч " + minutes + "м";
        return minutes + "м";
    }
}
