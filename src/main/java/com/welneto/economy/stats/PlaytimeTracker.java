/*
 * Tracks playtime per player by storing a start instant when the player logs in. Whole elapsed
 * minutes are credited to StatisticsTracker on logout, when flushOnlinePlayers runs, or on any
 * other updatePlaytime call. getPlaytimeMinutes adds the stored total to the minutes not yet
 * credited, so it stays current between flushes.
 */
package com.welneto.economy.stats;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "pluveconomy", bus = EventBusSubscriber.Bus.GAME)
public class PlaytimeTracker {

    /**
     * Keyed by player UUID and holding each player's uncredited start instant; the concurrent map
     * lets flushOnlinePlayers iterate over it while updatePlaytime replaces values.
     */
    private static final Map<UUID, Instant> loginTimes = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            loginTimes.put(event.getEntity().getUUID(), Instant.now());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            UUID uuid = event.getEntity().getUUID();
            // Crediting must come before the removal, because once the entry is gone
            // updatePlaytime finds no start time and the session's minutes are lost.
            updatePlaytime(uuid);
            loginTimes.remove(uuid);
        }
    }

    public static void updatePlaytime(UUID uuid) {
        Instant loginTime = loginTimes.get(uuid);
        if (loginTime != null) {
            Instant now = Instant.now();
            long minutes = Duration.between(loginTime, now).toMinutes();
            // Under a full minute nothing is credited and the start stays put, so short intervals
            // keep adding up.
            if (minutes > 0) {
                StatisticsTracker.increment(uuid, StatType.PLAYTIME_MINUTES, minutes);
                // The start moves on by the credited minutes only, so leftover seconds carry over.
                // For example, 90 s credits 1 minute and the remaining 30 s count towards the next.
                loginTimes.put(uuid, loginTime.plus(Duration.ofMinutes(minutes)));
            }
        }
    }

    /**
     * Credits online players without removing them, so their sessions keep counting from the
     * advanced start.
     */
    public static void flushOnlinePlayers() {
        for (UUID uuid : loginTimes.keySet()) {
            updatePlaytime(uuid);
        }
    }

    public static long getPlaytimeMinutes(UUID uuid) {
        long total = StatisticsTracker.get(uuid, StatType.PLAYTIME_MINUTES);
        Instant loginTime = loginTimes.get(uuid);
        if (loginTime != null) {
            // Adds only the whole minutes since the last credited point, matching what
            // updatePlaytime would store.
            total += Duration.between(loginTime, Instant.now()).toMinutes();
        }
        return total;
    }

    public static String getPlaytimeFormatted(UUID uuid) {
        long totalMinutes = getPlaytimeMinutes(uuid);
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;

        // For example, 135 minutes gives "2h 15m", and 45 gives "45m" with no hours part.
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        return minutes + "m";
    }
}
