package com.welneto.economy.rewards;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Manages PvP reward cooldowns.
 * 
 * Rules:
 * - Each unique killer→victim pair has a configurable cooldown (default: 1
 * hour)
 * - A player can kill many DIFFERENT players without cooldown between them
 * - Only the SAME killer repeatedly killing the SAME victim triggers the
 * cooldown
 * - No global PvP cooldown exists
 */
public class PvPCooldownManager {

    // Key: killerUUID → Map<victimUUID, lastRewardInstant>
    private final Map<UUID, Map<UUID, Instant>> killerToVictimCooldowns = new HashMap<>();

    // Configurable cooldown in seconds
    private long cooldownSeconds = 3600; // Default: 1 hour

    /**
     * Keyed by direction: A killing B never affects B killing A.
     */
    public synchronized boolean canReward(UUID killerId, UUID victimId) {
        Map<UUID, Instant> victimMap = killerToVictimCooldowns.get(killerId);
        if (victimMap == null)
            return true;

        Instant lastKill = victimMap.get(victimId);
        if (lastKill == null)
            return true;

        // getSeconds drops the fraction, so a kill 3599.9 s ago is still blocked and one at 3600 s
        // passes. The current cooldownSeconds is used, so changing it also applies to kills
        // already recorded.
        return Duration.between(lastKill, Instant.now()).getSeconds() >= cooldownSeconds;
    }

    public synchronized void recordKill(UUID killerId, UUID victimId) {
        // Overwrites the previous time for this pair.
        killerToVictimCooldowns.computeIfAbsent(killerId, k -> new HashMap<>()).put(victimId, Instant.now());
    }

    /**
     * Removing an expired pair gives the same canReward result as keeping it. Killers left with no
     * pairs are dropped too.
     */
    public synchronized void cleanupExpired() {
        Instant now = Instant.now();
        Iterator<Map.Entry<UUID, Map<UUID, Instant>>> iter = killerToVictimCooldowns.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<UUID, Map<UUID, Instant>> entry = iter.next();
            Map<UUID, Instant> victimMap = entry.getValue();

            // Remove expired cooldown entries for this killer
            victimMap.values().removeIf(kill -> Duration.between(kill, now).getSeconds() >= cooldownSeconds);

            // Remove the killer entry entirely if all cooldowns have expired
            if (victimMap.isEmpty()) {
                iter.remove();
            }
        }
    }

    public synchronized long getCooldownSeconds() {
        return cooldownSeconds;
    }

    public synchronized void setCooldownSeconds(long seconds) {
        this.cooldownSeconds = seconds;
    }
}
