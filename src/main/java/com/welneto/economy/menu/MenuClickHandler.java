package com.welneto.economy.menu;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Static helpers for validating menu clicks with anti-exploit protection.
 */
public class MenuClickHandler {
    /**
     * Keyed by the player object, so an entry can go away once that object is no longer
     * referenced. This shared static map has no synchronisation.
     */
    private static final Map<ServerPlayer, Long> lastClickTimes = new WeakHashMap<>();
    private static final long COOLDOWN_MS = 200; // 200ms between clicks

    /**
     * Validates if a click is legitimate (slot in bounds, no cooldown).
     * Call this before processing any menu action.
     */
    public static boolean validateClick(ServerPlayer player, int slot, int maxSlots) {
        // Bounds are checked first, so an out-of-range click does not use up the player's
        // cooldown.
        if (slot < 0 || slot >= maxSlots) {
            return false;
        }

        return !isOnCooldown(player);
    }

    /**
     * Checks if a player is on click cooldown.
     * Returns true if the player clicked before the cooldown period has elapsed.
     */
    public static boolean isOnCooldown(ServerPlayer player) {
        long currentTime = System.currentTimeMillis();
        long lastTime = lastClickTimes.getOrDefault(player, 0L);

        // Example: clicks at 1000 ms and 1150 ms differ by 150 < 200, so the second is rejected. A
        // rejected click does not move the timestamp. A player with no entry reads 0 and passes.
        if (currentTime - lastTime < COOLDOWN_MS) {
            return true;
        }

        // Records the time as a side effect, so a second call for the same click returns true.
        lastClickTimes.put(player, currentTime);
        return false;
    }

    /**
     * Ensure inventory synchronization after container changes.
     * Call this after any container slot modification.
     */
    public static void syncInventory(ServerPlayer player) {
        player.containerMenu.broadcastChanges();
        player.inventoryMenu.broadcastChanges();
    }
}
