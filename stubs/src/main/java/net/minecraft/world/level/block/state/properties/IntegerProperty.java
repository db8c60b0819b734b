// Stand-in for Minecraft's IntegerProperty (not the real game): an int property from 0 to max.
package net.minecraft.world.level.block.state.properties;

public record IntegerProperty(String getName, int max) implements Property<Integer> {
    @Override
    public Integer defaultValue() {
        return 0;
    }
}
