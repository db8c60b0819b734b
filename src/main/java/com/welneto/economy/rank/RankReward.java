/*
 * Holds a rank's reward: a bonus in cents that RankManager.claimRank pays when it is above zero,
 * plus an item list and a permission string, all stored as passed.
 */
package com.welneto.economy.rank;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class RankReward {
    private final long bonusCents;
    private final List<ItemStack> items;
    private final String permissionNode;

    public RankReward(long bonusCents, List<ItemStack> items, String permissionNode) {
        this.bonusCents = bonusCents;
        this.items = items;
        this.permissionNode = permissionNode;
    }

    public long getBonusCents() { return bonusCents; }
    public List<ItemStack> getItems() { return items; }
    public String getPermissionNode() { return permissionNode; }
}
