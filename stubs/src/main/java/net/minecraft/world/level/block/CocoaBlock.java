// Stand-in for Minecraft's CocoaBlock (not the real game): a kind of block, told apart by its class.
package net.minecraft.world.level.block;

public class CocoaBlock extends Block {
}
