/*
 * Holds the built-in milestone table for each category in static state and decides when a player
 * may claim a milestone. initialize must run first: it creates the DAO, keeps the economy manager
 * and fills the table, and every lookup after that scans the table. Progress comes from
 * StatisticsTracker through the category's stat type, and claimed flags go through the DAO. A
 * successful claim writes the flag and then credits the reward. The admin path raises stats to the
 * thresholds instead of claiming anything.
 */
package com.welneto.economy.milestone;

import com.welneto.economy.database.DatabaseManager;
import com.welneto.economy.database.MilestoneDAO;
import com.welneto.economy.economy.EconomyManager;
import com.welneto.economy.stats.StatisticsTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MilestoneManager {
    /**
     * After loadDefaults, every category has a list sorted by ascending threshold. Calling
     * initialize again replaces each list with a fresh one, so definitions are not duplicated.
     */
    private static final Map<MilestoneCategory, List<MilestoneDefinition>> definitions = new EnumMap<>(MilestoneCategory.class);
    /**
     * Null until initialize runs; while it is null, isClaimed reports false.
     */
    private static MilestoneDAO milestoneDAO;
    private static EconomyManager economyManager;

    public static void initialize(DatabaseManager db, EconomyManager economy) {
        milestoneDAO = new MilestoneDAO(db);
        economyManager = economy;
        loadDefaults();
    }

    /**
     * An empty list must exist for every category before the first addDef, because addDef appends
     * to the result of definitions.get(cat).
     */
    private static void loadDefaults() {
        for (MilestoneCategory cat : MilestoneCategory.values()) {
            definitions.put(cat, new ArrayList<>());
        }

        // Mining
        addDef("mining_1k", MilestoneCategory.MINING, "Добыть 1000 блоков", 1000L, 500L);
        // Rewards are stored in cents, so mining_5k pays 1500 cents once 5000 blocks are reached.
        addDef("mining_5k", MilestoneCategory.MINING, "Добыть 5000 блоков", 5000L, 1500L);
        addDef("mining_10k", MilestoneCategory.MINING, "Добыть 10000 блоков", 10000L, 3000L);
        addDef("mining_25k", MilestoneCategory.MINING, "Добыть 25000 блоков", 25000L, 5000L);
        addDef("mining_50k", MilestoneCategory.MINING, "Добыть 50000 блоков", 50000L, 10000L);
        addDef("mining_100k", MilestoneCategory.MINING, "Добыть 100000 блоков", 100000L, 20000L);

        // Hunting
        addDef("hunting_100", MilestoneCategory.HUNTING, "Убить 100 мобов", 100L, 50L);
        addDef("hunting_500", MilestoneCategory.HUNTING, "Убить 500 мобов", 500L, 200L);
        addDef("hunting_1k", MilestoneCategory.HUNTING, "Убить 1000 мобов", 1000L, 500L);
        addDef("hunting_2_5k", MilestoneCategory.HUNTING, "Убить 2500 мобов", 2500L, 1000L);
        addDef("hunting_5k", MilestoneCategory.HUNTING, "Убить 5000 мобов", 5000L, 2500L);
        addDef("hunting_10k", MilestoneCategory.HUNTING, "Убить 10000 мобов", 10000L, 5000L);

        // Slayer (PVP)
        addDef("slayer_5", MilestoneCategory.SLAYER, "Убить 5 игроков", 5L, 100L);
        addDef("slayer_10", MilestoneCategory.SLAYER, "Убить 10 игроков", 10L, 300L);
        addDef("slayer_25", MilestoneCategory.SLAYER, "Убить 25 игроков", 25L, 1000L);
        addDef("slayer_50", MilestoneCategory.SLAYER, "Убить 50 игроков", 50L, 2500L);
        addDef("slayer_100", MilestoneCategory.SLAYER, "Убить 100 игроков", 100L, 5000L);

        // Playtime (thresholds in minutes)
        addDef("playtime_5h", MilestoneCategory.PLAYTIME, "Сыграть 5 часов", 300L, 100L);
        // Playtime thresholds count minutes: 24 hours is 24 * 60 = 1440, and 200 hours is 12000.
        addDef("playtime_24h", MilestoneCategory.PLAYTIME, "Сыграть 24 часа", 1440L, 500L);
        addDef("playtime_72h", MilestoneCategory.PLAYTIME, "Сыграть 72 часа", 4320L, 1500L);
        addDef("playtime_100h", MilestoneCategory.PLAYTIME, "Сыграть 100 часов", 6000L, 3000L);
        addDef("playtime_200h", MilestoneCategory.PLAYTIME, "Сыграть 200 часов", 12000L, 7500L);

        // Sort each category by threshold ascending
        for (List<MilestoneDefinition> list : definitions.values()) {
            // Sorting makes list order follow the threshold even if the addDef calls are
            // reordered, and getDefinitions returns the lists in this order.
            list.sort(Comparator.comparingLong(MilestoneDefinition::threshold));
        }
    }

    private static void addDef(String id, MilestoneCategory cat, String name, long threshold, long reward) {
        // The description embeds the raw threshold, so playtime milestones show minutes, for
        // example 1440 for the 24-hour one.
        definitions.get(cat).add(new MilestoneDefinition(id, cat, name, threshold, reward, "Достигните " + threshold + " для получения награды."));
    }

    public static List<MilestoneDefinition> getDefinitions(MilestoneCategory category) {
        // Returns a read-only view of the live list. Before initialize runs, every category gives
        // an empty list.
        return Collections.unmodifiableList(definitions.getOrDefault(category, Collections.emptyList()));
    }

    /**
     * Scans every category in turn and returns the first definition whose id matches; an unknown
     * id returns null.
     */
    public static MilestoneDefinition getDefinition(String id) {
        for (List<MilestoneDefinition> list : definitions.values()) {
            for (MilestoneDefinition def : list) {
                if (def.id().equals(id)) return def;
            }
        }
        return null;
    }

    /**
     * Progress is the raw stat value for the category's StatType, for example minutes played for
     * PLAYTIME.
     */
    public static long getPlayerProgress(UUID uuid, MilestoneCategory category) {
        return StatisticsTracker.get(uuid, category.getStatType());
    }

    public static boolean isClaimed(UUID uuid, String milestoneId) {
        if (milestoneDAO == null) return false;
        return milestoneDAO.isClaimed(uuid, milestoneId);
    }

    /**
     * Returns false for an unknown id, for progress below the threshold, or when the milestone is
     * already claimed. Example: 1500 minutes against playtime_24h (1440) passes the threshold
     * check.
     */
    public static boolean claim(UUID uuid, String milestoneId) {
        MilestoneDefinition def = getDefinition(milestoneId);
        if (def == null) return false;
        long progress = getPlayerProgress(uuid, def.category());
        if (progress < def.threshold()) return false;
        if (isClaimed(uuid, milestoneId)) return false;

        milestoneDAO.claim(uuid, milestoneId);
        // Payment is skipped when no economy manager was given or the reward is not positive. The
        // claim is still recorded and true is still returned.
        if (economyManager != null && def.rewardCents() > 0) {
            economyManager.addBalance(uuid, def.rewardCents(), "Награда за веху: " + def.displayName());
        }
        return true;
    }

    /**
     * Claims nothing. For each unclaimed milestone it calls setAtLeast with that milestone's
     * threshold so the player can then claim it normally. The returned count includes every
     * unclaimed milestone, even ones whose stat already met the threshold.
     */
    public static int unlockAllForAdmin(UUID uuid) {
        int count = 0;
        for (List<MilestoneDefinition> list : definitions.values()) {
            for (MilestoneDefinition def : list) {
                if (!isClaimed(uuid, def.id())) {
                    StatisticsTracker.setAtLeast(uuid, def.category().getStatType(), def.threshold());
                    count++;
                }
            }
        }
        return count;
    }
}
