// Stand-in for Minecraft's Property (not the real game).
package net.minecraft.world.level.block.state.properties;

public interface Property<T extends Comparable<T>> {
    String getName();

    T defaultValue();
}
