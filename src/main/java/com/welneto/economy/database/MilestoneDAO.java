/*
 * Records which milestones each player has claimed in the milestones_claimed table, keyed by the
 * player's UUID text and a milestone id. Both methods fetch the connection from DatabaseManager,
 * do nothing when it is null, and hold the connection's monitor while preparing and running their
 * statement. SQL failures are only printed to stderr, so callers never see an exception.
 */
package com.welneto.economy.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Reads and writes milestones_claimed rows through the single shared connection.
 */
public class MilestoneDAO {
    private final DatabaseManager dbManager;
    
    public MilestoneDAO(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }
    
    /**
     * Returns false both when no claim row exists and when the query fails.
     */
    public boolean isClaimed(UUID uuid, String milestoneId) {
        // A null connection is treated as no claim rather than an error.
        Connection conn = dbManager.getConnection();
        if (conn == null) return false;
        
        // Locking on the connection object serializes this statement with any other code that
        // synchronizes on the same connection.
        synchronized (conn) {
            String sql = "SELECT 1 FROM milestones_claimed WHERE uuid = ? AND milestone_id = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                // The UUID is stored as its toString text, so claim must write it the same way for
                // lookups to match.
                stmt.setString(1, uuid.toString());
                stmt.setString(2, milestoneId);
                
                try (ResultSet rs = stmt.executeQuery()) {
                    // SELECT 1 yields a row only on a match, so next() alone answers the question,
                    // whether one or several rows match.
                    return rs.next();
                }
            } catch (SQLException e) {
                System.err.println("Failed to check milestone claim: " + e.getMessage());
            }
        }
        
        return false;
    }
    
    /**
     * OR IGNORE keeps the first claim time when the same milestone is claimed again.
     */
    public void claim(UUID uuid, String milestoneId) {
        Connection conn = dbManager.getConnection();
        // With no connection the claim is dropped without any message.
        if (conn == null) return;
        
        synchronized (conn) {
            String sql = "INSERT OR IGNORE INTO milestones_claimed (uuid, milestone_id, claimed_at) VALUES (?, ?, ?)";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, milestoneId);
                // claimed_at holds epoch milliseconds.
                stmt.setLong(3, System.currentTimeMillis());
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to claim milestone: " + e.getMessage());
            }
        }
    }
}
