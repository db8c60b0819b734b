// Stand-in for NeoForge's ItemFishedEvent (not the real loader).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * No hook, rod damage or cancelling, unlike NeoForge's.
 */
public class ItemFishedEvent extends PlayerEvent {
    private final NonNullList<ItemStack> drops;

    public ItemFishedEvent(Player player, NonNullList<ItemStack> drops) {
        super(player);
        this.drops = drops;
    }

    public NonNullList<ItemStack> getDrops() {
        return drops;
    }
}
