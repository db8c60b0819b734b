/*
 * Lists the per-player statistic kinds, each pairing a lowercase snake_case key with an English
 * display label. PLAYTIME_MINUTES is the kind that PlaytimeTracker increments and reads.
 */
package com.welneto.economy.stats;

public enum StatType {
    BLOCKS_BROKEN("blocks_broken", "Blocks Broken"),
    MOBS_KILLED("mobs_killed", "Mobs Killed"),
    PLAYERS_KILLED("players_killed", "Players Killed"),
    FISH_CAUGHT("fish_caught", "Fish Caught"),
    ITEMS_CRAFTED("items_crafted", "Items Crafted"),
    ITEMS_COOKED("items_cooked", "Items Cooked"),
    PLAYTIME_MINUTES("playtime_minutes", "Playtime (Minutes)");

    private final String dbKey;
    private final String displayName;

    StatType(String dbKey, String displayName) {
        this.dbKey = dbKey;
        this.displayName = displayName;
    }

    public String getDbKey() {
        return dbKey;
    }

    public String getDisplayName() {
        return displayName;
    }
}
