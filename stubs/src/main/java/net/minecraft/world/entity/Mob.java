// Stand-in for Minecraft's Mob (not the real game).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<?> type, Level level) {
        super(type, level, UUID.randomUUID());
    }
}
