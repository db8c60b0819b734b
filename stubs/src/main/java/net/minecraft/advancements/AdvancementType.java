// Stand-in for Minecraft's AdvancementType (not the real game).
package net.minecraft.advancements;

public enum AdvancementType {
    TASK, CHALLENGE, GOAL
}
