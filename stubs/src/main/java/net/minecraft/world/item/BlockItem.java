// Stand-in for Minecraft's BlockItem (not the real game): the item that places a block.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Map<DataComponentType<?>, Object> defaultComponents, int maxStackSize) {
        super(defaultComponents, maxStackSize);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
