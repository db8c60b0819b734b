package com.welneto.economy.challenge;

import com.welneto.economy.database.ChallengeDAO;
import com.welneto.economy.database.DatabaseManager;
import com.welneto.economy.economy.EconomyManager;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * All state is static and shared across players. The per-player cache is filled on login and
 * cleared on logout.
 */
@EventBusSubscriber(modid = "pluveconomy", bus = EventBusSubscriber.Bus.GAME)
public class ChallengeManager {

    // ─────────────────────────────────────────────────────────────────────────
    // Static storages
    // ─────────────────────────────────────────────────────────────────────────

    /** All possible daily challenge templates. */
    private static final List<ChallengeDefinition> dailyPool  = new ArrayList<>();
    /** All possible weekly challenge templates. */
    private static final List<ChallengeDefinition> weeklyPool = new ArrayList<>();

    private static ChallengeDAO           challengeDAO;
    private static EconomyManager         economyManager;
    private static final Random           random = new Random();

    /** UUID → currently active challenges for daily + weekly. */
    private static final Map<UUID, List<ActiveChallenge>>
            activeChallengesCache = new ConcurrentHashMap<>();

    // ─────────────────────────────────────────────────────────────────────────
    // Initialisation
    // ─────────────────────────────────────────────────────────────────────────

    public static void initialize(DatabaseManager db, EconomyManager economy) {
        challengeDAO   = new ChallengeDAO(db);
        economyManager = economy;
        loadPools();
    }

    /**
     * Build the static challenge pools.
     *
     * <pre>
     * targetItem = null  → wildcard: tracks ALL events of the given type.
     * targetItem = "minecraft:x" → exact: tracks only that specific resource.
     *
     * minAmount / maxAmount – the range from which a concrete target is rolled daily/weekly.
     * minRewardCents / maxRewardCents – per-challenge reward range.
     * </pre>
     */
    private static void loadPools() {
        // Clearing first means calling initialize again rebuilds the pools instead of adding
        // duplicate templates.
        dailyPool.clear();
        weeklyPool.clear();

        // ═══════════════════════════════════════════════════════════════
        // ── DAILY : specific-block mining ─────────────────────────────
        // ═══════════════════════════════════════════════════════════════
        dailyPool.add(new ChallengeDefinition("daily_mine_stone",   ChallengeType.MINE_BLOCK, "minecraft:stone",        "Добыть камень",                50, 150, 20L,  50L,  "daily"));
        dailyPool.add(new ChallengeDefinition("daily_mine_coal",    ChallengeType.MINE_BLOCK, "minecraft:coal_ore",     "Добыть угольную руду",         20,  50, 25L,  60L,  "daily"));
        dailyPool.add(new ChallengeDefinition("daily_mine_iron",    ChallengeType.MINE_BLOCK, "minecraft:iron_ore",     "Добыть железную руду",         15,  40, 30L,  70L,  "daily"));
        dailyPool.add(new ChallengeDefinition("daily_mine_gold",    ChallengeType.MINE_BLOCK, "minecraft:gold_ore",     "Добыть золотую руду",          10,  30, 40L,  80L,  "daily"));

        // ── DAILY : specific-mob kills ────────────────────────────────
        dailyPool.add(new ChallengeDefinition("daily_kill_zombie",   ChallengeType.KILL_MOB,   "minecraft:zombie",   "Убить зомби",                 15,  35, 20L,  50L,  "daily"));
        dailyPool.add(new ChallengeDefinition("daily_kill_skeleton", ChallengeType.KILL_MOB,   "minecraft:skeleton", "Убить скелетов",              10,  25, 25L,  60L,  "daily"));
        dailyPool.add(new ChallengeDefinition("daily_kill_spider",   ChallengeType.KILL_MOB,   "minecraft:spider",   "Убить пауков",                10,  20, 20L,  50L,  "daily"));

        // ── DAILY : other activities ──────────────────────────────────
        dailyPool.add(new ChallengeDefinition("daily_catch_fish",    ChallengeType.CATCH_FISH,  null, "Поймать рыбу",                5,  15, 30L,  70L,  "daily"));
        dailyPool.add(new ChallengeDefinition("daily_cook_food",     ChallengeType.COOK_ITEM,   null, "Приготовить еду",            10, 20, 25L,  55L,  "daily"));
        dailyPool.add(new ChallengeDefinition("daily_craft_torch",   ChallengeType.CRAFT_ITEM,  "minecraft:torch",    "Скрафтить факелы",         16,  32, 20L,  45L,  "daily"));
        dailyPool.add(new ChallengeDefinition("daily_place_blocks",  ChallengeType.PLACE_BLOCK, null,                 "Поставить блоки",          50, 150, 25L,  60L,  "daily"));

        // ═══════════════════════════════════════════════════════════════
        // ── WEEKLY ─────────────────────────────────────────────────────
        // ═══════════════════════════════════════════════════════════════
        weeklyPool.add(new ChallengeDefinition("weekly_mine_any",         ChallengeType.MINE_BLOCK,  null, "Добыть любые блоки",          300, 800,  150L, 350L, "weekly"));
        weeklyPool.add(new ChallengeDefinition("weekly_mine_diamond",     ChallengeType.MINE_BLOCK,  "minecraft:diamond_ore",      "Добыть алмазную руду",         5,  15, 200L, 450L, "weekly"));
        weeklyPool.add(new ChallengeDefinition("weekly_kill_any",         ChallengeType.KILL_MOB,    null, "Убить любых мобов",             50, 150,  150L, 350L, "weekly"));
        weeklyPool.add(new ChallengeDefinition("weekly_kill_players",     ChallengeType.KILL_PLAYER, null, "Убить игроков",                  3,   8,  250L, 500L, "weekly"));
        weeklyPool.add(new ChallengeDefinition("weekly_catch_fish",       ChallengeType.CATCH_FISH,  null, "Поймать рыбу",                  25,  60,  150L, 350L, "weekly"));
        weeklyPool.add(new ChallengeDefinition("weekly_mine_debris",      ChallengeType.MINE_BLOCK,  "minecraft:ancient_debris",   "Добыть древние обломки",       3,   8, 300L, 500L, "weekly"));
        weeklyPool.add(new ChallengeDefinition("weekly_kill_wither_skel", ChallengeType.KILL_MOB,   "minecraft:wither_skeleton",  "Убить визер-скелетов",        3,   8, 200L, 400L, "weekly"));
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Player challenge loading / caching
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Returns all active challenges for {@code uuid} matching {@code period}.
     * Loads from DB if not cached.
     */
    public static List<ActiveChallenge> getActiveChallenges(UUID uuid, String period) {
        // If the DAO is not set, loadPlayerChallenges caches nothing. The player then gets an
        // empty list, and the next call tries to load again.
        if (!activeChallengesCache.containsKey(uuid)) {
            loadPlayerChallenges(uuid);
        }
        // The returned list is new, but its elements are the cached objects. Changing one of them
        // changes the cache too.
        return activeChallengesCache.getOrDefault(uuid, Collections.emptyList())
                .stream()
                .filter(c -> c.getPeriod().equals(period))
                .collect(Collectors.toList());
    }

    private static void loadPlayerChallenges(UUID uuid) {
        if (challengeDAO == null) return;
        List<ActiveChallenge> list = new ArrayList<>();

        List<Map<String, Object>> dailyData  = challengeDAO.getActiveChallenges(uuid, "daily");
        List<Map<String, Object>> weeklyData = challengeDAO.getActiveChallenges(uuid, "weekly");

        for (Map<String, Object> row : dailyData)  list.add(mapToChallenge(row, "daily"));
        for (Map<String, Object> row : weeklyData) list.add(mapToChallenge(row, "weekly"));

        activeChallengesCache.put(uuid, list);
    }

    /**
     * The casts expect the row to hold Integer, String, Number and Boolean values. A null id,
     * amount, progress or claimed value fails on unboxing.
     */
    private static ActiveChallenge mapToChallenge(Map<String, Object> row, String period) {
        int           dbId            = (Integer) row.get("id");
        String        challengeId     = (String)  row.get("challenge_id");
        ChallengeType type            = ChallengeType.fromId((String) row.get("type"));
        String        description     = (String)  row.get("description");
        int           targetAmount    = (Integer) row.get("target_amount");
        int           currentProgress = (Integer) row.get("current_progress");
        // Math.abs ensures a negative stored reward is never paid out as a deduction.
        long          rewardCents     = Math.abs(((Number) row.get("reward_cents")).longValue());
        boolean       claimed         = (Boolean) row.get("claimed");

        // Resolve targetItem from the static pool (it is not read from the DB row)
        String        targetItem      = null;
        // If the id is no longer in the pool, targetItem stays null. incrementProgress then treats
        // the challenge as a wildcard.
        ChallengeDefinition def = getDefinitionFromPool(challengeId, period);
        if (def != null) targetItem = def.targetItem();

        return new ActiveChallenge(dbId, challengeId, type, targetItem, description,
                targetAmount, currentProgress, rewardCents, period, claimed);
    }

    /** Looks up a {@link ChallengeDefinition} by its ID in the appropriate pool. */
    private static ChallengeDefinition getDefinitionFromPool(String id, String period) {
        // Any period other than "daily" uses the weekly pool.
        List<ChallengeDefinition> pool = period.equals("daily") ? dailyPool : weeklyPool;
        for (ChallengeDefinition def : pool) {
            if (def.id().equals(id)) return def;
        }
        return null;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Regeneration logic
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if the player's challenges for the given period
     * need to be regenerated (i.e. the reset time has passed since last generation).
     */
    public static boolean shouldRegenerate(UUID uuid, String period) {
        if (challengeDAO == null) return false;
        long lastGen = challengeDAO.getLastGenerationTime(uuid, period);
        // 0 means no generation time is stored, so a player with no history always gets new
        // challenges.
        if (lastGen == 0) return true;

        Instant lastGenInstant = Instant.ofEpochMilli(lastGen);
        if (period.equals("daily")) {
            // Tomorrow's midnight minus one day is today's 00:00 UTC. A generation at 23:59
            // yesterday is therefore stale after midnight.
            return lastGenInstant.isBefore(getDailyResetTime().minus(1, ChronoUnit.DAYS));
        } else {
            // The next Monday minus 7 days is the most recent Monday 00:00 UTC. On a Monday this
            // is today, because getWeeklyResetTime skips ahead a week.
            return lastGenInstant.isBefore(getWeeklyResetTime().minus(7, ChronoUnit.DAYS));
        }
    }

    /**
     * Generates up to 3 new unique challenges from the pool for {@code uuid} after
     * deleting any expired ones from the DB.
     *
     * <p>For each selected {@link ChallengeDefinition}:
     * <ol>
     *   <li>A concrete {@code targetAmount} is rolled from {@code [minAmount, maxAmount]}.</li>
     *   <li>A {@code rewardCents} is rolled from {@code [minRewardCents, maxRewardCents]}.</li>
     *   <li>The {@code "XXX"} placeholder in {@code displayName} is replaced with the amount.</li>
     * </ol></p>
     */
    public static void generateChallenges(UUID uuid, String period) {
        // Without a DAO nothing is deleted or saved, and the cache is left as it is.
        if (challengeDAO == null) return;
        challengeDAO.deleteExpiredChallenges(uuid, period);

        // The shuffle works on a copy, so the order of the static pool never changes. Taking the
        // first three items gives distinct templates.
        List<ChallengeDefinition> pool = new ArrayList<>(period.equals("daily") ? dailyPool : weeklyPool);
        Collections.shuffle(pool, random);

        // Pick 3 distinct definitions
        for (int i = 0; i < Math.min(3, pool.size()); i++) {
            // The amount is drawn inclusively from [minAmount, maxAmount]. For 50..150 this is 50
            // + nextInt(101). The template must have maxAmount >= minAmount, or nextInt gets a
            // non-positive bound and throws.
            ChallengeDefinition def = pool.get(i);

            // Roll concrete amount
            int targetAmount = def.minAmount() + random.nextInt(def.maxAmount() - def.minAmount() + 1);

            // Roll reward in [minRewardCents, maxRewardCents], never below 1 cent
            long minR = Math.max(1L, def.minRewardCents());
            // This clamp keeps the range non-empty even if a template lists maxRewardCents below
            // minRewardCents.
            long maxR = Math.max(minR, def.maxRewardCents());
            // This is an inclusive draw. For 20..50 it is 20 + nextLong(31), which gives 20 to 50
            // cents.
            long rewardCents = (minR == maxR) ? minR
                    : minR + ThreadLocalRandom.current().nextLong(maxR - minR + 1L);

            // Build display name with concrete target amount substituted
            String desc = def.displayName().replace("XXX", String.valueOf(targetAmount));
            // None of the pool labels contain "XXX" or a digit, so they all get the suffix. For
            // example, a target of 87 turns the label into label + " (87)".
            if (!desc.matches(".*\\d+.*")) {
                // Fallback: append amount when the label contains no number
                desc = desc + " (" + targetAmount + ")";
            }

            // saveChallenge takes an int reward, so the long is narrowed here. Pool rewards are at
            // most 500.
            challengeDAO.saveChallenge(uuid, def.id(), def.type().getId(),
                    desc, targetAmount, (int) rewardCents, period);
        }
        // Reloading replaces the whole cached list for this player, both daily and weekly, with
        // what is stored.
        loadPlayerChallenges(uuid); // Refresh cache
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Claim & progress
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Claims the reward for a completed challenge.
     *
     * @return {@code true} on success; {@code false} if already claimed, not found, or incomplete.
     */
    public static boolean claimChallenge(UUID uuid, int challengeDbId) {
        // A claim works only on a cached player. If the player is not loaded, the result is false
        // and the DB is not checked.
        List<ActiveChallenge> challenges = activeChallengesCache.get(uuid);
        if (challenges == null) return false;

        for (ActiveChallenge c : challenges) {
            // All three checks must hold. A challenge that is incomplete or already claimed pays
            // nothing.
            if (c.getDbId() == challengeDbId && c.isComplete() && !c.isClaimed()) {
                // The cached flag is set before the DB write and the payout. A second claim of the
                // same challenge on this cached list then fails the !isClaimed check.
                c.setClaimed(true);
                if (challengeDAO != null)   challengeDAO.markClaimed(challengeDbId);
                if (economyManager != null)
                    economyManager.addBalance(uuid, c.getRewardCents(),
                            "Награда за задание: " + c.getDescription());
                return true;
            }
        }
        return false;
    }

    /**
     * Increments progress for all non-complete challenges matching {@code type} and,
     * if specified, {@code targetItem}.
     *
     * <p>Wildcard challenges (targetItem == null) always match regardless of {@code targetItem}.</p>
     *
     * @param targetItem resource ID of the block/mob, or {@code null} for wildcard matching
     */
    public static void incrementProgress(UUID uuid, ChallengeType type, String targetItem, int amount) {
        List<ActiveChallenge> challenges = activeChallengesCache.get(uuid);
        if (challenges == null) return;

        for (ActiveChallenge c : challenges) {
            // Completed challenges are skipped, so progress stops growing once the target is
            // reached. A single large increment can still overshoot it.
            if (c.getType() == type && !c.isComplete()) {
                // A null targetItem on the challenge matches every event of this type. A null
                // event target matches only wildcard challenges.
                boolean match = (c.getTargetItem() == null || c.getTargetItem().equals(targetItem));
                if (match) {
                    // Each matching challenge is written to the DB as soon as it changes.
                    c.setCurrentProgress(c.getCurrentProgress() + amount);
                    if (challengeDAO != null)
                        challengeDAO.updateProgress(c.getDbId(), c.getCurrentProgress());
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Reset time helpers
    // ─────────────────────────────────────────────────────────────────────────

    /** Start of tomorrow in UTC (00:00:00 UTC). */
    public static Instant getDailyResetTime() {
        // Reset times are in UTC, whatever the server's default time zone is.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        return now.toLocalDate().plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant();
    }

    /** Start of the next Monday in UTC (00:00:00 UTC). */
    public static Instant getWeeklyResetTime() {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime nextMonday = now;
        // ISO day value 1 is Monday, so this loop runs at most 6 times.
        while (nextMonday.getDayOfWeek().getValue() != 1) {
            nextMonday = nextMonday.plusDays(1);
        }
        // If today is Monday already, jump to the following Monday.
        if (nextMonday.toLocalDate().equals(now.toLocalDate())) {
            // This is reached only when today is Monday, because the loop then did not advance.
            // The reset moves to the Monday 7 days later.
            nextMonday = nextMonday.plusDays(7);
        }
        return nextMonday.toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Event listeners — push progress when the player acts
    // ─────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            // The registry key gives ids like "minecraft:stone", the same form used for targetItem
            // in the pool.
            String blockId = BuiltInRegistries.BLOCK.getKey(event.getState().getBlock()).toString();
            // Every broken block counts towards both MINE_BLOCK and BREAK_SPECIFIC challenges
            incrementProgress(player.getUUID(), ChallengeType.MINE_BLOCK, blockId, 1);
            incrementProgress(player.getUUID(), ChallengeType.BREAK_SPECIFIC, blockId, 1);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            String blockId = BuiltInRegistries.BLOCK.getKey(event.getState().getBlock()).toString();
            incrementProgress(player.getUUID(), ChallengeType.PLACE_BLOCK, blockId, 1);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only kills caused by a server-side player count. Deaths from the environment, or from
        // mobs without a player source, are ignored.
        if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            // Player victims count only toward KILL_PLAYER, never toward KILL_MOB, even for
            // wildcard mob challenges.
            if (event.getEntity() instanceof ServerPlayer) {
                incrementProgress(killer.getUUID(), ChallengeType.KILL_PLAYER, null, 1);
            } else {
                String entityId = BuiltInRegistries.ENTITY_TYPE
                        .getKey(event.getEntity().getType()).toString();
                incrementProgress(killer.getUUID(), ChallengeType.KILL_MOB, entityId, 1);
            }
        }
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The whole result stack counts. One craft of 4 torches adds 4 toward a torch
            // challenge.
            String itemId = BuiltInRegistries.ITEM.getKey(event.getCrafting().getItem()).toString();
            incrementProgress(player.getUUID(), ChallengeType.CRAFT_ITEM, itemId,
                    event.getCrafting().getCount());
        }
    }

    @SubscribeEvent
    public static void onItemFished(ItemFishedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // targetItem = null → wildcard "catch_fish" accepts any catch
            incrementProgress(player.getUUID(), ChallengeType.CATCH_FISH, null, 1);
        }
    }

    @SubscribeEvent
    public static void onItemSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            String itemId = BuiltInRegistries.ITEM.getKey(event.getSmelting().getItem()).toString();
            // A challenge with targetItem = null accepts any output
            incrementProgress(player.getUUID(), ChallengeType.COOK_ITEM, itemId,
                    event.getSmelting().getCount());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID uuid = player.getUUID();
            // Daily is checked and generated before weekly. Each generateChallenges call reloads
            // the full cache for the player.
            boolean genDaily = shouldRegenerate(uuid, "daily");
            if (genDaily) generateChallenges(uuid, "daily");
            boolean genWeekly = shouldRegenerate(uuid, "weekly");
            if (genWeekly) generateChallenges(uuid, "weekly");
            // A reload happens only when nothing was generated, because generation already
            // refreshed the cache.
            if (!genDaily && !genWeekly) loadPlayerChallenges(uuid);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // After logout, progress events and claims for this player do nothing until the next login
        // loads the cache again.
        activeChallengesCache.remove(event.getEntity().getUUID());
    }
}
