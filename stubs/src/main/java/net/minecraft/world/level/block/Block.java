// Stand-in for Minecraft's Block (not the real game).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /** The state a freshly placed block has: every age at 0. */
    public BlockState defaultBlockState() {
        return new BlockState(this);
    }
}
