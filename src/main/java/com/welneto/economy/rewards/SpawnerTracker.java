package com.welneto.economy.rewards;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

@EventBusSubscriber(modid = "pluveconomy", bus = EventBusSubscriber.Bus.GAME)
public class SpawnerTracker {

    private static final String SPAWNER_TAG = "pluv_spawner_spawned";

    /**
     * When a mob finalizes spawning in the world, check if it was created by a
     * spawner.
     */
    @SubscribeEvent
    public static void onMobSpawn(FinalizeSpawnEvent event) {
        // Only normal and trial spawners mark mobs; spawn eggs, commands and natural spawns stay
        // unmarked.
        if (event.getSpawnType() == MobSpawnType.SPAWNER
                || event.getSpawnType() == MobSpawnType.TRIAL_SPAWNER) {
            // Entity tags are saved with the entity, so the mark survives chunk unloads and
            // restarts.
            event.getEntity().addTag(SPAWNER_TAG);
        }
    }

    /**
     * Checks if an entity was previously marked as a spawner mob.
     * The tag is never removed, so the mob stays recognizable as a spawner mob
     * when it is killed.
     * 
     * @param entity The LivingEntity to check
     * @return true if the mob was originally marked as spawned by a spawner
     */
    public static boolean isSpawnerMob(LivingEntity entity) {
        // Mobs that spawned before this handler existed carry no tag and count as natural.
        return entity.getTags().contains(SPAWNER_TAG);
    }
}
