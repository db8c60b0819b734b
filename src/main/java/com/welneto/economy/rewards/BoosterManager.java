/*
 * Keeps timed earning multipliers per player and booster type in a static in-memory map that is
 * never persisted. A booster applies until its expiry instant. isBoosterActive and getMultiplier
 * drop an expired entry when they meet it, and cleanupExpired sweeps every player's entries.
 */
package com.welneto.economy.rewards;

import java.time.Duration;
import java.time.Instant;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BoosterManager {

    public enum BoosterType {
        MOB_KILL("Бустер Убийств"),
        SELLHAND("Бустер Продаж"),
        ORE_MINING("Бустер Руды"),
        FISHING("Бустер Рыбалки"),
        FARMING("Бустер Фермерства");

        private final String displayName;

        BoosterType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * A booster counts as expired only once the current time is strictly after expiresAt.
     */
    public record ActiveBooster(double multiplier, Instant expiresAt) {
        public boolean isExpired() {
            return Instant.now().isAfter(expiresAt);
        }
    }

    private static final Map<UUID, EnumMap<BoosterType, ActiveBooster>> activeBoosters = new ConcurrentHashMap<>();

    /**
     * Activating again replaces the existing booster rather than extending it. A 10-minute booster
     * followed by a 5-minute one ends 5 minutes after the second call, with the second multiplier.
     */
    public static void activateBooster(UUID playerUUID, BoosterType type, int durationMinutes, double multiplier) {
        Instant expiresAt = Instant.now().plus(Duration.ofMinutes(durationMinutes));
        activeBoosters.computeIfAbsent(playerUUID, k -> new EnumMap<>(BoosterType.class))
                .put(type, new ActiveBooster(multiplier, expiresAt));
    }

    /**
     * Every type gets the same multiplier and the same expiry instant.
     */
    public static void activateAllBoosters(UUID playerUUID, int durationMinutes, double multiplier) {
        for (BoosterType type : BoosterType.values()) {
            activateBooster(playerUUID, type, durationMinutes, multiplier);
        }
    }

    public static boolean isBoosterActive(UUID playerUUID, BoosterType type) {
        EnumMap<BoosterType, ActiveBooster> map = activeBoosters.get(playerUUID);
        if (map == null) {
            return false;
        }
        ActiveBooster booster = map.get(type);
        if (booster == null) {
            return false;
        }
        if (booster.isExpired()) {
            map.remove(type);
            return false;
        }
        return true;
    }

    /**
     * Returns 1.0 when no booster applies, so callers can always multiply by the result.
     */
    public static double getMultiplier(UUID playerUUID, BoosterType type) {
        EnumMap<BoosterType, ActiveBooster> map = activeBoosters.get(playerUUID);
        if (map == null) {
            return 1.0;
        }
        ActiveBooster booster = map.get(type);
        if (booster == null) {
            return 1.0;
        }
        if (booster.isExpired()) {
            map.remove(type);
            return 1.0;
        }
        return booster.multiplier();
    }

    /**
     * Returns null when there is no live booster. Seconds are truncated, so 125 seconds left gives
     * "2m 5s", and less than one second left gives null.
     */
    public static String getTimeRemainingFormatted(UUID playerUUID, BoosterType type) {
        EnumMap<BoosterType, ActiveBooster> map = activeBoosters.get(playerUUID);
        if (map == null) {
            return null;
        }
        ActiveBooster booster = map.get(type);
        if (booster == null || booster.isExpired()) {
            return null;
        }
        long seconds = Duration.between(Instant.now(), booster.expiresAt()).getSeconds();
        if (seconds <= 0) {
            return null;
        }
        return (seconds / 60) + "m " + (seconds % 60) + "s";
    }

    /**
     * Only expired boosters are removed. Players whose boosters have all expired keep an empty
     * inner map.
     */
    public static void cleanupExpired() {
        for (Map.Entry<UUID, EnumMap<BoosterType, ActiveBooster>> entry : activeBoosters.entrySet()) {
            entry.getValue().entrySet().removeIf(e -> e.getValue().isExpired());
        }
    }
}
