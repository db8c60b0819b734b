// Stand-in for Minecraft's BlockState (not the real game): a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values = new HashMap<>();

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
        BlockState copy = new BlockState(block);
        copy.values.putAll(values);
        copy.values.put(property, value);
        return copy;
    }

    /** A property never set reads as its default (age 0). */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        T value = (T) values.get(property);
        return value != null ? value : property.defaultValue();
    }
}
