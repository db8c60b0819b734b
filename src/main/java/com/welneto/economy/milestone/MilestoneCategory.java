/*
 * Lists the milestone tracks. Each one ties together a string id, a display name, an icon item and
 * the statistic that measures progress in that track.
 */
package com.welneto.economy.milestone;

import com.welneto.economy.stats.StatType;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum MilestoneCategory {
    /**
     * The StatType given here is what MilestoneManager reads as progress, so changing it changes
     * which counter every milestone in the category is checked against.
     */
    MINING("mining", "Шахтёр", Items.DIAMOND_PICKAXE, StatType.BLOCKS_BROKEN),
    HUNTING("hunting", "Охотник", Items.DIAMOND_SWORD, StatType.MOBS_KILLED),
    SLAYER("slayer", "Убийца", Items.NETHERITE_SWORD, StatType.PLAYERS_KILLED),
    PLAYTIME("playtime", "Долгожитель", Items.CLOCK, StatType.PLAYTIME_MINUTES);

    private final String id;
    private final String displayName;
    private final Item icon;
    private final StatType statType;

    MilestoneCategory(String id, String displayName, Item icon, StatType statType) {
        this.id = id;
        this.displayName = displayName;
        this.icon = icon;
        this.statType = statType;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public Item getIcon() { return icon; }
    public StatType getStatType() { return statType; }
}
