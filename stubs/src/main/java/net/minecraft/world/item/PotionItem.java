// Stand-in for Minecraft's PotionItem (not the real game): a kind of item, told apart by its class.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public class PotionItem extends Item {
    public PotionItem(Map<DataComponentType<?>, Object> defaultComponents, int maxStackSize) {
        super(defaultComponents, maxStackSize);
    }
}
