// Stand-in for Minecraft's MobSpawnType (not the real game).
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, SPAWNER, TRIAL_SPAWNER, SPAWN_EGG, COMMAND
}
