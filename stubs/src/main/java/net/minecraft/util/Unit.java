// Stand-in for Minecraft's Unit (not the real game).
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
