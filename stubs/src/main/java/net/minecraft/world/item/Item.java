// Stand-in for Minecraft's Item (not the real game): a kind of item with its default data.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final Map<DataComponentType<?>, Object> defaultComponents;
    private final int maxStackSize;

    /** The components every new stack of this item starts with (FOOD for food). */
    public Item(Map<DataComponentType<?>, Object> defaultComponents, int maxStackSize) {
        this.defaultComponents = defaultComponents;
        this.maxStackSize = maxStackSize;
    }

    public Map<DataComponentType<?>, Object> getDefaultComponents() {
        return defaultComponents;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }
}
