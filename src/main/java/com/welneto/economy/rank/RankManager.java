/*
 * Holds six built-in ranks and a per-player cache of claimed rank ids, filled from the
 * rank_progress table. It decides whether a player qualifies for a rank from block and mob
 * statistics, playtime and balance. Claiming a rank writes a row, adds the id to the cached set
 * and pays the rank's bonus. initialize must supply the database and economy before claims are
 * persisted or balances are read. A player first read before then is cached with only "novice" and
 * is not reloaded later.
 */
package com.welneto.economy.rank;

import com.welneto.economy.database.DatabaseManager;
import com.welneto.economy.economy.EconomyManager;
import com.welneto.economy.stats.PlaytimeTracker;
import com.welneto.economy.stats.StatType;
import com.welneto.economy.stats.StatisticsTracker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class RankManager {
    /**
     * Insertion order is the rank order 1 to 6, so every loop and getAllRanks walk the ranks from
     * lowest to highest.
     */
    private final Map<String, RankDefinition> ranks = new LinkedHashMap<>();
    /**
     * No code here ever evicts an entry. claimRank and completeAllRanksForAdmin add ids straight
     * into the cached sets.
     */
    private final Map<UUID, Set<String>> claimedRanksCache = new HashMap<>();
    private DatabaseManager dbManager;
    private EconomyManager economyManager;

    public RankManager() {
        // Requirements arguments are blocks, mobs, playtime minutes and balance in cents. The
        // reward is a bonus in cents. For example, miner needs 200 blocks, 30 mobs, 15 minutes and
        // 500 cents, and pays 100 cents.
        ranks.put("novice", new RankDefinition("novice", "Новичок", "§7", 1, new RankDefinition.Requirements(0, 0, 0, 0), new RankReward(50, Collections.emptyList(), "rank.novice")));
        ranks.put("miner", new RankDefinition("miner", "Шахтёр", "§a", 2, new RankDefinition.Requirements(200, 30, 15, 500), new RankReward(100, Collections.emptyList(), "rank.miner")));
        ranks.put("warrior", new RankDefinition("warrior", "Воин", "§e", 3, new RankDefinition.Requirements(1000, 100, 60, 2000), new RankReward(300, Collections.emptyList(), "rank.warrior")));
        ranks.put("master", new RankDefinition("master", "Мастер", "§b", 4, new RankDefinition.Requirements(3000, 300, 180, 5000), new RankReward(1000, Collections.emptyList(), "rank.master")));
        ranks.put("elite", new RankDefinition("elite", "Элита", "§d", 5, new RankDefinition.Requirements(10000, 1000, 600, 15000), new RankReward(3000, Collections.emptyList(), "rank.elite")));
        ranks.put("legend", new RankDefinition("legend", "Легенда", "§6§l", 6, new RankDefinition.Requirements(25000, 2500, 1800, 50000), new RankReward(10000, Collections.emptyList(), "rank.legend")));
    }

    public void initialize(DatabaseManager dbManager, EconomyManager economyManager) {
        this.dbManager = dbManager;
        this.economyManager = economyManager;
    }

    public List<RankDefinition> getAllRanks() {
        // Returns a copy, so callers can reorder or trim the list without touching the
        // definitions.
        return new ArrayList<>(ranks.values());
    }

    public Set<String> getClaimedRanks(UUID playerId) {
        // Only the first call per player queries the database. "novice" is always in the set, even
        // with no stored rows. A failed query is not cached, so the next call reads again.
        if (!claimedRanksCache.containsKey(playerId)) {
            Set<String> set = new HashSet<>();
            set.add("novice"); // Новичок всегда получен
            // With no database manager no query runs, and the set holding only "novice" is cached
            // below.
            Connection conn = dbManager != null ? dbManager.getConnection() : null;
            if (conn != null) {
                try (PreparedStatement stmt = conn.prepareStatement("SELECT rank_id FROM rank_progress WHERE uuid = ?")) {
                    stmt.setString(1, playerId.toString());
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        set.add(rs.getString("rank_id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return set;
                }
            }
            claimedRanksCache.put(playerId, set);
        }
        return claimedRanksCache.get(playerId);
    }

    public RankDefinition getCurrentRank(UUID playerId) {
        // Starting from novice means the result is never null. Claimed ids that match no
        // definition are ignored because the loop walks the definitions.
        RankDefinition highest = ranks.get("novice");
        Set<String> claimed = getClaimedRanks(playerId);
        for (RankDefinition rank : ranks.values()) {
            if (claimed.contains(rank.getId()) && rank.getOrder() > highest.getOrder()) {
                highest = rank;
            }
        }
        return highest;
    }

    /**
     * Returns the rank with order one higher than the current rank, or null once the highest order
     * (6, legend) is reached.
     */
    public RankDefinition getNextRank(UUID playerId) {
        RankDefinition current = getCurrentRank(playerId);
        return ranks.values().stream()
            .filter(r -> r.getOrder() == current.getOrder() + 1)
            .findFirst()
            .orElse(null);
    }

    public boolean canAchieveRank(UUID playerId, RankDefinition rank) {
        if (hasClaimedRank(playerId, rank.getId())) return false;
        if (rank.getOrder() == 1) return true; // Новичок всегда доступен
        
        // Разрешен ли переход на следующий порядок
        RankDefinition current = getCurrentRank(playerId);
        // The player may move up only one step at a time. With miner (2) as current, warrior (3)
        // passes this check but master (4) fails because 2 < 3.
        if (current.getOrder() < rank.getOrder() - 1) return false;

        RankDefinition.Requirements req = rank.getRequirements();
        
        long blocksBroken = StatisticsTracker.get(playerId, StatType.BLOCKS_BROKEN);
        if (blocksBroken < req.blocksNeeded) return false;

        long mobsKilled = StatisticsTracker.get(playerId, StatType.MOBS_KILLED);
        if (mobsKilled < req.mobsNeeded) return false;

        long playtimeMinutes = PlaytimeTracker.getPlaytimeMinutes(playerId);
        if (playtimeMinutes < req.playtimeMinutes) return false;

        // The balance is only compared and claiming never deducts it. Without an economy manager
        // the balance counts as 0, so any rank with a balance requirement fails.
        long balanceCents = economyManager != null ? economyManager.getBalance(playerId) : 0;
        if (balanceCents < req.balanceCents) return false;

        return true;
    }

    /**
     * Returns false for an unknown id, an already claimed rank, unmet requirements, or a failed or
     * empty insert. In those cases nothing is cached or paid.
     */
    public boolean claimRank(ServerPlayer player, String rankId) {
        UUID playerId = player.getUUID();
        RankDefinition rank = ranks.get(rankId);
        if (rank == null) return false;
        if (hasClaimedRank(playerId, rankId)) return false;
        if (!canAchieveRank(playerId, rank)) return false;

        // В БД
        if (dbManager != null) {
            Connection conn = dbManager.getConnection();
            if (conn != null) {
                // A row already present inserts nothing, so a rank the cache missed is not paid
                // again. claimed_at is stored in epoch milliseconds.
                try (PreparedStatement stmt = conn.prepareStatement("INSERT OR IGNORE INTO rank_progress (uuid, rank_id, claimed_at) VALUES (?, ?, ?)")) {
                    stmt.setString(1, playerId.toString());
                    stmt.setString(2, rankId);
                    stmt.setLong(3, System.currentTimeMillis());
                    if (stmt.executeUpdate() == 0) return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        // Кэш
        getClaimedRanks(playerId).add(rankId);

        // Награда
        if (economyManager != null && rank.getReward().getBonusCents() > 0) {
            // The bonus is paid only after the claim is recorded. For example, claiming warrior
            // adds 300 cents with the rank's display name in the reason.
            economyManager.addBalance(playerId, rank.getReward().getBonusCents(), "Награда за ранг: " + rank.getDisplayName());
        }

        return true;
    }

    /**
     * Marks every unclaimed rank as claimed without checking requirements or paying rewards, and
     * returns how many were newly marked. A player holding only novice gets 5.
     */
    public int completeAllRanksForAdmin(UUID playerId) {
        int count = 0;
        Set<String> claimed = getClaimedRanks(playerId);
        for (RankDefinition rank : ranks.values()) {
            if (!claimed.contains(rank.getId())) {
                // В БД
                if (dbManager != null) {
                    Connection conn = dbManager.getConnection();
                    if (conn != null) {
                        try (PreparedStatement stmt = conn.prepareStatement("INSERT OR IGNORE INTO rank_progress (uuid, rank_id, claimed_at) VALUES (?, ?, ?)")) {
                            stmt.setString(1, playerId.toString());
                            stmt.setString(2, rank.getId());
                            stmt.setLong(3, System.currentTimeMillis());
                            stmt.executeUpdate();
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                }
                // The rank is cached and counted even if its insert threw an exception, because
                // that exception is only printed.
                claimed.add(rank.getId());
                count++;
            }
        }
        return count;
    }

    /**
     * Always true for "novice", since getClaimedRanks puts it in every set.
     */
    public boolean hasClaimedRank(UUID playerId, String rankId) {
        return getClaimedRanks(playerId).contains(rankId);
    }
}
