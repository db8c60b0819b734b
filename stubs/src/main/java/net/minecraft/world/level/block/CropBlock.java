// Stand-in for Minecraft's CropBlock (not the real game): a crop that grows up to its maximum age.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    private final IntegerProperty age;

    /** Wheat, carrots and potatoes grow to age 7 (AGE_7), beetroots to age 3 (AGE_3). */
    public CropBlock(IntegerProperty age) {
        this.age = age;
    }

    public IntegerProperty getAgeProperty() {
        return age;
    }

    public boolean isMaxAge(BlockState state) {
        return state.getValue(age) >= age.max();
    }
}
