/*
 * Reads and writes per-player statistic rows in the player_statistics table, keyed by player UUID
 * and a stat key string. Some methods take raw string keys. loadStats and saveStats map between
 * StatType values and the stored keys. Every method gets a connection from the DatabaseManager,
 * locks on that connection object and runs a single prepared statement or batch. A null connection
 * or an SQLException never reaches the caller: the error is printed and the method returns zero,
 * an empty map or nothing. Writes use an ON CONFLICT upsert, so the table needs a unique
 * constraint on (uuid, stat_type).
 */
package com.welneto.economy.database;

import com.welneto.economy.stats.StatType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Data Access Object for player statistics
 * Supports strict StatType enum and flexible String implementation
 */
public class StatisticsDAO {
    /**
     * Supplies the connection each method locks on; it may return null, and each method checks for
     * that before using it.
     */
    private final DatabaseManager dbManager;

    public StatisticsDAO(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    // --- String Based Operations ---

    /**
     * Get a specific statistic value
     * @param uuid Player UUID
     * @param statType Statistic type key (e.g. "ms_voted")
     * @return Value, or 0 if not found
     */
    public long getStat(UUID uuid, String statType) {
        Connection conn = dbManager.getConnection();
        if (conn == null)
            return 0L;
        // Callers that lock the same Connection object take turns, so statements from different
        // threads on this DAO never interleave on it.
        synchronized (conn) {
            final String sql = "SELECT value FROM player_statistics WHERE uuid = ? AND stat_type = ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, statType);
                try (ResultSet rs = stmt.executeQuery()) {
                    // Only the first matching row is read; with the (uuid, stat_type) conflict key
                    // there is at most one.
                    if (rs.next()) {
                        return rs.getLong("value");
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to get stat: " + e.getMessage());
            }
            // Reached both when no row exists and after a caught SQLException, so callers cannot
            // tell a missing stat from a failed read.
            return 0L;
        }
    }

    // --- Enum Based Operations ---

    /**
     * Load all statistics for a player
     * 
     * @param uuid Player UUID
     * @return Map of StatType to value
     */
    public Map<StatType, Long> loadStats(UUID uuid) {
        // Iterates in StatType declaration order; types with no row are simply absent, not present
        // as zero.
        Map<StatType, Long> result = new EnumMap<>(StatType.class);
        Connection conn = dbManager.getConnection();
        if (conn == null) return result;

        synchronized (conn) {
            String sql = "SELECT stat_type, value FROM player_statistics WHERE uuid = ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        String key = rs.getString("stat_type");
                        // Match by database key or enum name
                        for (StatType type : StatType.values()) {
                            // A stored key matches if it equals the type's db key or its enum
                            // name, ignoring case. For example, a row with "MS_VOTED" would match
                            // a type whose db key is "ms_voted". Rows that match no type are
                            // dropped.
                            if (type.getDbKey().equalsIgnoreCase(key) || type.name().equalsIgnoreCase(key)) {
                                // If two rows resolve to the same type, the later row read
                                // overwrites the earlier value.
                                result.put(type, rs.getLong("value"));
                                break;
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to load stats: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Save multiple statistics for a player
     * 
     * @param uuid  Player UUID
     * @param stats Map of statistics to save
     */
    public void saveStats(UUID uuid, Map<StatType, Long> stats) {
        // A null or empty map returns before any connection is taken.
        if (stats == null || stats.isEmpty()) return;

        Connection conn = dbManager.getConnection();
        if (conn == null) return;

        synchronized (conn) {
            // The fourth placeholder is a separate parameter from the third, so the value is bound
            // twice: once for the insert and once for the update.
            String sql = "INSERT INTO player_statistics (uuid, stat_type, value) VALUES (?, ?, ?) " +
                        "ON CONFLICT(uuid, stat_type) DO UPDATE SET value = ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                for (Map.Entry<StatType, Long> entry : stats.entrySet()) {
                    stmt.setString(1, uuid.toString());
                    stmt.setString(2, entry.getKey().getDbKey());
                    stmt.setLong(3, entry.getValue());
                    stmt.setLong(4, entry.getValue());
                    // One batched statement per map entry. Keys are stored by db key, never by
                    // enum name.
                    stmt.addBatch();
                }
                stmt.executeBatch();
            } catch (SQLException e) {
                System.err.println("Failed to save stats: " + e.getMessage());
            }
        }
    }

    /**
     * Set a specific statistic value
     */
    public void setStat(UUID uuid, String statType, long value) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return;

        synchronized (conn) {
            String sql = "INSERT INTO player_statistics (uuid, stat_type, value) VALUES (?, ?, ?) " +
                        "ON CONFLICT(uuid, stat_type) DO UPDATE SET value = ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                // The key is stored exactly as given. loadStats returns it only if it equals some
                // type's db key or enum name, ignoring case. getStat and getAllStats return any
                // key.
                stmt.setString(2, statType);
                stmt.setLong(3, value);
                stmt.setLong(4, value);
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to set stat: " + e.getMessage());
            }
        }
    }

    /**
     * Increment a specific statistic
     */
    public void incrementStat(UUID uuid, String statType, long amount) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return;

        synchronized (conn) {
            // Added in the database, so a failed read never resets the stored value.
            String sql = "INSERT INTO player_statistics (uuid, stat_type, value) VALUES (?, ?, ?) " +
                        "ON CONFLICT(uuid, stat_type) DO UPDATE SET value = value + ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, statType);
                stmt.setLong(3, amount);
                // The amount is bound twice. With no row and amount 5, a row with value 5 is
                // inserted. With a stored 10, the row becomes 15. A negative amount lowers the
                // stored value.
                stmt.setLong(4, amount);
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to increment stat: " + e.getMessage());
            }
        }
    }

    /**
     * Get all stats for a player as string map
     */
    public Map<String, Long> getAllStats(UUID uuid) {
        Map<String, Long> stats = new HashMap<>();
        Connection conn = dbManager.getConnection();
        if (conn == null) return stats;

        synchronized (conn) {
            String sql = "SELECT stat_type, value FROM player_statistics WHERE uuid = ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        // Keys come back exactly as stored, with no mapping to StatType.
                        stats.put(rs.getString("stat_type"), rs.getLong("value"));
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to get all stats: " + e.getMessage());
            }
        }
        return stats;
    }

    /**
     * Bulk update statistics (Map<UUID, Map<String, Long>>)
     */
    public void bulkUpdate(Map<UUID, Map<String, Long>> stats) {
        Connection conn = dbManager.getConnection();
        if (conn == null || stats.isEmpty()) return;

        synchronized (conn) {
            try {
                // Turning auto-commit off groups the whole batch into one transaction, so all
                // players' stats are written together or not at all.
                conn.setAutoCommit(false);
                String sql = "INSERT INTO player_statistics (uuid, stat_type, value) VALUES (?, ?, ?) " +
                            "ON CONFLICT(uuid, stat_type) DO UPDATE SET value = ?";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    for (Map.Entry<UUID, Map<String, Long>> entry : stats.entrySet()) {
                        String uuid = entry.getKey().toString();
                        for (Map.Entry<String, Long> stat : entry.getValue().entrySet()) {
                            stmt.setString(1, uuid);
                            stmt.setString(2, stat.getKey());
                            stmt.setLong(3, stat.getValue());
                            stmt.setLong(4, stat.getValue());
                            stmt.addBatch();
                        }
                    }
                    stmt.executeBatch();
                }
                // Commit only happens after the batch succeeded; any SQLException before this
                // skips it and goes to the rollback.
                conn.commit();
            } catch (SQLException e) {
                System.err.println("Failed to bulk update stats: " + e.getMessage());
                try {
                    // Discards whatever part of the batch reached the database before the failure.
                    conn.rollback();
                } catch (SQLException ex) {
                    System.err.println("Failed to rollback bulk update: " + ex.getMessage());
                }
            } finally {
                try {
                    // Runs on success and failure alike, so later single-statement calls on this
                    // shared connection commit each statement again instead of staying in an open
                    // transaction.
                    conn.setAutoCommit(true);
                } catch (SQLException e) {
                    System.err.println("Failed to reset auto-commit: " + e.getMessage());
                }
            }
        }
    }
}
