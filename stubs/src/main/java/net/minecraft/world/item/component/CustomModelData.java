// Stand-in for Minecraft's CustomModelData (not the real game).
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
