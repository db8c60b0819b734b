// Stand-in for Minecraft's DisplaySlot (not the real game).
package net.minecraft.world.scores;

public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME
}
