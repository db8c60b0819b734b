/*
 * Holds one buy order: the constructor stores each value as given, and the getters return those
 * values unchanged, with no checks or derived values.
 */
package com.welneto.economy.auction;

import java.util.UUID;

/**
 * Представляет ордер на покупку предмета.
 */
public class BuyOrder {
    private int id;
    private UUID buyerUUID;
    private String buyerName;
    private String itemId;
    private String itemDisplayName;
    private long priceCents;
    private long createdAt;
    private boolean fulfilled;
    private UUID sellerUUID; // who fulfilled it

    /**
     * Nothing is validated, and there are no setters, so an order keeps the values passed here for
     * its whole life, including fulfilled and sellerUUID.
     */
    public BuyOrder(int id, UUID buyerUUID, String buyerName, String itemId, String itemDisplayName,
                    long priceCents, long createdAt, boolean fulfilled, UUID sellerUUID) {
        this.id = id;
        this.buyerUUID = buyerUUID;
        this.buyerName = buyerName;
        this.itemId = itemId;
        this.itemDisplayName = itemDisplayName;
        this.priceCents = priceCents;
        this.createdAt = createdAt;
        this.fulfilled = fulfilled;
        this.sellerUUID = sellerUUID;
    }

    public int getId() { return id; }
    public UUID getBuyerUUID() { return buyerUUID; }
    public String getBuyerName() { return buyerName; }
    public String getItemId() { return itemId; }
    public String getItemDisplayName() { return itemDisplayName; }
    public long getPriceCents() { return priceCents; }
    public long getCreatedAt() { return createdAt; }
    public boolean isFulfilled() { return fulfilled; }
    public UUID getSellerUUID() { return sellerUUID; }
}
