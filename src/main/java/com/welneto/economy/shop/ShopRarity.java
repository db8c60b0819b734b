/*
 * Sets each rarity's roll weight, chat colour code and Russian display name. The weights 70, 25
 * and 5 sum to 100, so selectRarity treats them directly as percentages.
 */
package com.welneto.economy.shop;

public enum ShopRarity {
    COMMON(70, "§f", "Обычный"),
    RARE(25, "§b", "Редкий"),
    LEGENDARY(5, "§6", "Легендарный");

    private final int weight;
    private final String colorCode;
    private final String displayName;

    ShopRarity(int weight, String colorCode, String displayName) {
        this.weight = weight;
        this.colorCode = colorCode;
        this.displayName = displayName;
    }

    public int getWeight() {
        return weight;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getDisplayName() {
        return displayName;
    }
}
