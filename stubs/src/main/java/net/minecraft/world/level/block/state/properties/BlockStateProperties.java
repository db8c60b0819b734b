// Stand-in for Minecraft's BlockStateProperties (not the real game).
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    /**
     * The game has many more properties.
     */
    public static final IntegerProperty AGE_2 = new IntegerProperty("age", 2);
    public static final IntegerProperty AGE_3 = new IntegerProperty("age", 3);
    public static final IntegerProperty AGE_7 = new IntegerProperty("age", 7);

    private BlockStateProperties() {
    }
}
