/*
 * Pays players currency when they kill a living entity on the server. Player victims earn a fixed
 * amount gated by a per killer–victim cooldown, and other mobs earn a random amount from a table
 * keyed by entity type id. Both paths scale by the killer's MOB_KILL booster multiplier, and
 * spawner-tagged mobs also pass through an hourly per-killer throttle. The economy and cooldown
 * managers are static and must be set through the setters first; until then the handlers return
 * without paying.
 */
package com.welneto.economy.rewards;

import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Reward handler for kills.
 * Handles PvP kill rewards with cooldown and PvE rewards with AFK Protection.
 */
@EventBusSubscriber(modid = "pluveconomy", bus = EventBusSubscriber.Bus.GAME)
public class KillRewardHandler {

    /**
     * Both kill paths return early while this is null.
     */
    private static EconomyManager economyManager;
    /**
     * Only the PvP path reads this; while it is null, PvP kills pay nothing.
     */
    private static PvPCooldownManager pvpCooldownManager;

    // PvP reward — fixed per kill if cooldown allows
    private static final long PVP_REWARD = 100;

    // AFK protection tracker: per-player hourly throttling of spawner kill rewards
    private static class PlayerSpawnerTracker {
        /**
         * Counts spawner kills in the current window. The count is reset lazily on the next call
         * after the window ends, not by a timer.
         */
        private int killsThisHour = 0;
        /**
         * The window ends one hour after the tracker is created or last reset, so it is not
         * aligned to clock hours.
         */
        private Instant resetTime = Instant.now().plusSeconds(3600);

        /**
         * Increments first, then picks the multiplier from the count including this kill. Kills
         * 1–50 pay 0.5, 51–150 pay 0.2, 151–300 pay 0.05, and later kills pay 0. For example, the
         * 51st kill returns 0.2. Synchronization keeps concurrent kills by one player from losing
         * increments.
         */
        public synchronized double getThrottleMultiplierAndIncrement() {
            Instant now = Instant.now();
            // Uses a strict comparison, so a call at exactly resetTime still counts toward the old
            // window.
            if (now.isAfter(resetTime)) {
                killsThisHour = 0;
                resetTime = now.plusSeconds(3600);
            }
            killsThisHour++;
            if (killsThisHour <= 50)
                return 0.5;
            if (killsThisHour <= 150)
                return 0.2;
            if (killsThisHour <= 300)
                return 0.05;
            return 0.0;
        }

        /**
         * Returns the raw count without checking expiry, so it can report the previous window's
         * count after the hour has passed.
         */
        public synchronized int getKillsThisHour() {
            return killsThisHour;
        }
    }
    /**
     * Holds one tracker per killer UUID, created on the first spawner kill. computeIfAbsent on a
     * ConcurrentHashMap yields a single tracker even when first kills race. Entries are never
     * removed here.
     */
    private static final Map<UUID, PlayerSpawnerTracker> spawnerKillTrackers = new ConcurrentHashMap<>();

    /**
     * Until this is called, neither PvP nor PvE kills change any balance.
     */
    public static void setEconomyManager(EconomyManager manager) {
        economyManager = manager;
    }

    public static void setPvPCooldownManager(PvPCooldownManager manager) {
        pvpCooldownManager = manager;
    }

    // Mob reward ranges (min..max)
    private static final Map<String, RewardRange> MOB_REWARDS = new HashMap<>();

    static {
        // Hostile mobs
        MOB_REWARDS.put("minecraft:zombie", new RewardRange(1, 3));
        MOB_REWARDS.put("minecraft:skeleton", new RewardRange(1, 3));
        MOB_REWARDS.put("minecraft:spider", new RewardRange(1, 3));
        MOB_REWARDS.put("minecraft:cave_spider", new RewardRange(2, 4));
        MOB_REWARDS.put("minecraft:creeper", new RewardRange(2, 4));
        MOB_REWARDS.put("minecraft:drowned", new RewardRange(2, 4));
        MOB_REWARDS.put("minecraft:husk", new RewardRange(2, 3));
        MOB_REWARDS.put("minecraft:stray", new RewardRange(2, 3));
        MOB_REWARDS.put("minecraft:zombie_villager", new RewardRange(2, 4));
        MOB_REWARDS.put("minecraft:silverfish", new RewardRange(1, 2));
        MOB_REWARDS.put("minecraft:slime", new RewardRange(1, 2));
        MOB_REWARDS.put("minecraft:magma_cube", new RewardRange(2, 4));
        MOB_REWARDS.put("minecraft:phantom", new RewardRange(3, 5));
        MOB_REWARDS.put("minecraft:blaze", new RewardRange(3, 6));
        MOB_REWARDS.put("minecraft:ghast", new RewardRange(4, 7));
        MOB_REWARDS.put("minecraft:enderman", new RewardRange(5, 10));
        MOB_REWARDS.put("minecraft:witch", new RewardRange(4, 8));
        MOB_REWARDS.put("minecraft:piglin_brute", new RewardRange(5, 8));
        MOB_REWARDS.put("minecraft:vindicator", new RewardRange(4, 7));
        MOB_REWARDS.put("minecraft:evoker", new RewardRange(8, 15));
        MOB_REWARDS.put("minecraft:ravager", new RewardRange(10, 20));
        MOB_REWARDS.put("minecraft:guardian", new RewardRange(3, 6));
        MOB_REWARDS.put("minecraft:wither_skeleton", new RewardRange(5, 8));
        MOB_REWARDS.put("minecraft:hoglin", new RewardRange(3, 6));
        MOB_REWARDS.put("minecraft:zoglin", new RewardRange(4, 7));
        MOB_REWARDS.put("minecraft:pillager", new RewardRange(3, 5));
        MOB_REWARDS.put("minecraft:shulker", new RewardRange(5, 10));
        MOB_REWARDS.put("minecraft:breeze", new RewardRange(5, 10));

        // Bosses
        MOB_REWARDS.put("minecraft:warden", new RewardRange(200, 300));
        MOB_REWARDS.put("minecraft:elder_guardian", new RewardRange(50, 100));
        MOB_REWARDS.put("minecraft:wither", new RewardRange(500, 500));
        MOB_REWARDS.put("minecraft:ender_dragon", new RewardRange(1000, 1000));
    }

    /**
     * Bounds are inclusive. nextLong excludes its upper bound, hence max + 1, so (1, 3) yields 1,
     * 2 or 3. min must not exceed max, or nextLong throws IllegalArgumentException.
     */
    private record RewardRange(long min, long max) {
        long getRandom() {
            if (min == max)
                return min;
            return ThreadLocalRandom.current().nextLong(min, max + 1);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Runs only on the logical server, so a death is rewarded once and balances change
        // server-side only.
        if (event.getEntity().level().isClientSide())
            return;
        // Requires a ServerPlayer as the causing entity. Deaths from the environment or with no
        // attacker credited pay nothing.
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer))
            return;
        LivingEntity victim = event.getEntity();
        if (victim instanceof ServerPlayer victimPlayer) {
            handlePvPKill(killer, victimPlayer);
        } else {
            handlePvEKill(killer, victim);
        }
    }

    /**
     * Pays 100 scaled by the booster, then records the kill, so the next reward for this same pair
     * waits out the cooldown. Kills of other players are unaffected.
     */
    private static void handlePvPKill(ServerPlayer killer, ServerPlayer victim) {
        if (pvpCooldownManager == null || economyManager == null)
            return;
        if (pvpCooldownManager.canReward(killer.getUUID(), victim.getUUID())) {
            double boosterMult = BoosterManager.getMultiplier(killer.getUUID(), BoosterManager.BoosterType.MOB_KILL);
            // With a booster of 1.5, this yields round(150.0) = 150.
            long reward = Math.round(PVP_REWARD * boosterMult);
            economyManager.addBalance(killer.getUUID(), reward, "PvP kill: " + victim.getScoreboardName());
            pvpCooldownManager.recordKill(killer.getUUID(), victim.getUUID());
            // The cast truncates, so a 1.5 booster displays as "1x".
            String boosterText = boosterMult > 1.0 ? " §e⚡(" + (int) boosterMult + "x Бустер)" : "";
            killer.sendSystemMessage(Component.literal(
                    "§6+" + CurrencyUtil.format(reward) + " §7за убийство §c" + victim.getScoreboardName() + boosterText));
        } else {
            // The kill is not recorded here, so the cooldown keeps running from the last rewarded
            // kill.
            killer.sendSystemMessage(
                    Component.literal("§7Награда за PvP на кулдауне для этого игрока"));
        }
    }

    private static void handlePvEKill(ServerPlayer killer, LivingEntity victim) {
        if (economyManager == null)
            return;

        // Produces ids such as "minecraft:zombie" to match MOB_REWARDS keys. Any type missing from
        // the table pays nothing.
        ResourceLocation typeKey = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
        if (typeKey == null)
            return;

        RewardRange range = MOB_REWARDS.get(typeKey.toString());
        if (range == null)
            return; // Unknown mobs give 0 by default

        // AFK & Spawner Protection
        boolean fromSpawner = SpawnerTracker.isSpawnerMob(victim);
        long baseReward = range.getRandom();
        double boosterMult = BoosterManager.getMultiplier(killer.getUUID(), BoosterManager.BoosterType.MOB_KILL);
        long finalReward;
        String throttleNotice = "";

        // If the mob is from a spawner - we apply the throttle
        if (fromSpawner) {
            PlayerSpawnerTracker tracker = spawnerKillTrackers.computeIfAbsent(killer.getUUID(),
                    k -> new PlayerSpawnerTracker());
            // The count advances on every spawner kill, including kills that end up paying zero.
            double throttleMult = tracker.getThrottleMultiplierAndIncrement();
            if (throttleMult == 0.0) {
                // The true flag shows the text on the action bar instead of in chat.
                killer.displayClientMessage(Component.literal("§c0 ¢ §7(Троттлинг: Достигнут AFK-лимит спавнера!)"),
                        true);
                return; // Zero profit
            }
            // Floors the product. For example, zombie base 3 × 0.5 × booster 1 = 1.5, which floors
            // to 1. Base 1 × 0.2 = 0.2 floors to 0, then gets a 10% chance of becoming 1.
            finalReward = (long) Math.floor(baseReward * throttleMult * boosterMult);
            // If throttling rounded the reward down to zero, still give 1 with a 10% chance
            if (finalReward == 0 && ThreadLocalRandom.current().nextDouble() < 0.1)
                finalReward = 1;

            int percent = (int) (throttleMult * 100);
            throttleNotice = " §8(Троттлинг " + percent + "%)";
        } else {
            // Natural spawns: only the booster applies, no throttling
            finalReward = (long) Math.floor(baseReward * boosterMult);
        }
        // Saving
        if (finalReward <= 0)
            return;
        // Reached only with a positive reward; a floored zero returns above with no message.
        economyManager.addBalance(killer.getUUID(), finalReward,
                (fromSpawner ? "Spawner PvE kill: " : "PvE kill: ") + typeKey);
        // Actionbar
        String formatted = CurrencyUtil.format(finalReward);
        String boosterText = boosterMult > 1.0 ? " §e⚡(" + (int) boosterMult + "x Бустер)" : "";
        // Spawner rewards use a gray prefix, and natural kills use a green one.
        String prefix = fromSpawner ? "§8+§7" : "§a+";
        killer.displayClientMessage(
                Component.literal(prefix + formatted + boosterText + throttleNotice),
                true);
    }
}
