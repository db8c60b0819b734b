// Stand-in for Minecraft's ElytraItem (not the real game): a kind of item, told apart by its class.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public class ElytraItem extends Item {
    public ElytraItem(Map<DataComponentType<?>, Object> defaultComponents, int maxStackSize) {
        super(defaultComponents, maxStackSize);
    }
}
