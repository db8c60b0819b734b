/*
 * Stores and reads each player's generated challenges in the active_challenges table, with one row
 * per challenge keyed by an autoincrement id and grouped by player UUID and a period string.
 * saveChallenge creates rows, and their progress and claimed columns start at the column default
 * of 0. updateProgress and markClaimed change a row through the id that getActiveChallenges
 * returns, and deleteExpiredChallenges removes a whole group at a time. Every method gets the
 * shared connection from DatabaseManager and runs its statement while holding that connection's
 * monitor, so statements from different threads do not interleave on it. SQL errors are printed to
 * standard error and never thrown.
 */
package com.welneto.economy.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChallengeDAO {
    private final DatabaseManager dbManager;
    
    public ChallengeDAO(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }
    
    /**
     * Returns one map per row in the player's period group, in the order the query yields them.
     * The list is empty when there is no connection, no matching rows, or the query fails, and
     * callers cannot tell these cases apart. The id key holds the row id that updateProgress and
     * markClaimed expect.
     */
    public List<Map<String, Object>> getActiveChallenges(UUID uuid, String period) {
        List<Map<String, Object>> challenges = new ArrayList<>();
        
        Connection conn = dbManager.getConnection();
        if (conn == null) return challenges;
        
        // The lock is the connection object itself, which every DAO in this package also locks, so
        // all statements on it are serialized.
        synchronized (conn) {
            String sql = "SELECT * FROM active_challenges WHERE uuid = ? AND period = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, period);
                
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Object> challenge = new HashMap<>();
                        challenge.put("id", rs.getInt("id"));
                        challenge.put("challenge_id", rs.getString("challenge_id"));
                        challenge.put("type", rs.getString("type"));
                        challenge.put("description", rs.getString("description"));
                        challenge.put("target_amount", rs.getInt("target_amount"));
                        challenge.put("current_progress", rs.getInt("current_progress"));
                        challenge.put("reward_cents", rs.getInt("reward_cents"));
                        challenge.put("generated_at", rs.getLong("generated_at"));
                        // The stored integer becomes a Boolean: 1 gives true, and any other value,
                        // including the default 0, gives false.
                        challenge.put("claimed", rs.getInt("claimed") == 1);
                        challenges.add(challenge);
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to get active challenges: " + e.getMessage());
            }
        }
        
        return challenges;
    }
    
    /**
     * Inserts a new row with generated_at set to the current epoch milliseconds, leaving
     * current_progress and claimed at their defaults of 0. Nothing checks for an existing row with
     * the same challengeId, so two calls with the same values create two rows.
     */
    public void saveChallenge(UUID uuid, String challengeId, String type,
                             String description, int targetAmount, int rewardCents, String period) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return;
        
        synchronized (conn) {
            String sql = "INSERT INTO active_challenges (uuid, challenge_id, type, description, " +
                        "target_amount, reward_cents, generated_at, period) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, challengeId);
                stmt.setString(3, type);
                stmt.setString(4, description);
                stmt.setInt(5, targetAmount);
                stmt.setInt(6, rewardCents);
                stmt.setLong(7, System.currentTimeMillis());
                stmt.setString(8, period);
                
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to save challenge: " + e.getMessage());
            }
        }
    }
    
    /**
     * Replaces the stored progress with the given value instead of adding to it. An id that
     * matches no row changes nothing and reports no error.
     */
    public void updateProgress(int challengeDbId, int newProgress) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return;
        
        synchronized (conn) {
            String sql = "UPDATE active_challenges SET current_progress = ? WHERE id = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setInt(1, newProgress);
                stmt.setInt(2, challengeDbId);
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to update challenge progress: " + e.getMessage());
            }
        }
    }
    
    /**
     * Sets claimed to 1 without comparing current_progress to target_amount. Repeating the call
     * leaves the row as it is.
     */
    public void markClaimed(int challengeDbId) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return;
        
        synchronized (conn) {
            String sql = "UPDATE active_challenges SET claimed = 1 WHERE id = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setInt(1, challengeDbId);
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to mark challenge claimed: " + e.getMessage());
            }
        }
    }
    
    /**
     * Removes every row for the player and period, claimed or not, whatever its generated_at.
     */
    public void deleteExpiredChallenges(UUID uuid, String period) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return;
        
        synchronized (conn) {
            String sql = "DELETE FROM active_challenges WHERE uuid = ? AND period = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, period);
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to delete expired challenges: " + e.getMessage());
            }
        }
    }
    
    /**
     * Returns the newest generated_at in the player's period group. For example, rows stamped 1000
     * and 5000 give 5000. It returns 0 when the group is empty, the query fails, or there is no
     * connection.
     */
    public long getLastGenerationTime(UUID uuid, String period) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return 0;
        
        synchronized (conn) {
            String sql = "SELECT generated_at FROM active_challenges WHERE uuid = ? AND period = ? ORDER BY generated_at DESC LIMIT 1";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, period);
                
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return rs.getLong("generated_at");
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to get last generation time: " + e.getMessage());
            }
        }
        
        return 0;
    }
}
