// Stand-in for Minecraft's TridentItem (not the real game): a kind of item, told apart by its class.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public class TridentItem extends Item {
    public TridentItem(Map<DataComponentType<?>, Object> defaultComponents, int maxStackSize) {
        super(defaultComponents, maxStackSize);
    }
}
