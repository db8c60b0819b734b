/*
 * Keeps each player's balance as a whole number of cents in player_accounts, one row per UUID.
 * Reads return 0 for a missing account, so getBalance shows a zero balance and no account the same
 * way. Writes use SQLite upserts, which create the row on the first write. removeBalance and
 * transfer call getBalance, setBalance and addBalance while already holding the connection's
 * monitor. Java monitors are reentrant, so these nested locks succeed, and each check-and-write
 * sequence runs with no other statement on that connection in between. Errors are printed, not
 * thrown.
 */
package com.welneto.economy.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

public class PlayerAccountDAO {
    private final DatabaseManager dbManager;
    
    public PlayerAccountDAO(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }
    
    /**
     * Returns 0 when the account is missing, the query fails, or there is no connection.
     */
    public long getBalance(UUID uuid) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return 0;
        
        synchronized (conn) {
            String sql = "SELECT balance_cents FROM player_accounts WHERE uuid = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return rs.getLong("balance_cents");
                    }
                }
            } catch (SQLException e) {
                System.err.println("Failed to get balance: " + e.getMessage());
            }
        }
        
        return 0;
    }
    
    /** Returns whether the balance was written. */
    public boolean setBalance(UUID uuid, long cents) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return false;
        
        synchronized (conn) {
            // A new row takes created_at from the clock. On conflict only balance_cents changes,
            // so an existing account keeps its creation time. cents is bound twice, once for the
            // insert and once for the update.
            String sql = "INSERT INTO player_accounts (uuid, balance_cents, created_at) VALUES (?, ?, ?) " +
                        "ON CONFLICT(uuid) DO UPDATE SET balance_cents = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setLong(2, cents);
                stmt.setLong(3, System.currentTimeMillis());
                stmt.setLong(4, cents);
                stmt.executeUpdate();
                return true;
            } catch (SQLException e) {
                System.err.println("Failed to set balance: " + e.getMessage());
            }
        }
        return false;
    }
    
    // Alias for setBalance
    public void updateBalance(UUID uuid, long cents) {
        // Discards the result of setBalance, so a caller of updateBalance cannot see a failed
        // write.
        setBalance(uuid, cents);
    }
    
    /**
     * Adds in the database under the connection lock, so a failed read never replaces the stored
     * balance; for example, 500 plus 250 stores 750. A missing account is created by the upsert.
     * Returns the new balance, -1 when the write fails, or 0 when there is no connection.
     */
    public long addBalance(UUID uuid, long cents) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return 0;
        
        synchronized (conn) {
            String sql = "INSERT INTO player_accounts (uuid, balance_cents, created_at) VALUES (?, ?, ?) " +
                        "ON CONFLICT(uuid) DO UPDATE SET balance_cents = balance_cents + ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setLong(2, cents);
                stmt.setLong(3, System.currentTimeMillis());
                stmt.setLong(4, cents);
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to add balance: " + e.getMessage());
                return -1;
            }
            // Read back while still holding the lock, so the value includes this deposit with no
            // other write in between on this connection. For a new account, depositing 250 returns
            // 250.
            return getBalance(uuid);
        }
    }
    
    /**
     * The exact balance may be spent: with 300 stored, removing 300 stores 0 and returns true,
     * while removing 301 returns false without writing. A missing account reads as 0, and a
     * failed write returns false.
     */
    public boolean removeBalance(UUID uuid, long cents) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return false;
        
        synchronized (conn) {
            // The read and the write happen under one lock, so the balance that was checked is
            // still the stored one when the result is written.
            long current = getBalance(uuid);
            if (current < cents) {
                return false;
            }
            return setBalance(uuid, current - cents);
        }
    }
    
    /**
     * Moves cents between two accounts in one transaction. With 100 stored for from, a transfer of
     * 40 commits 60 for from and adds 40 to to. A transfer of 150 is refused before addBalance
     * runs, because && stops at the false withdrawal.
     */
    public boolean transfer(UUID from, UUID to, long cents) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return false;
        
        synchronized (conn) {
            try {
                // With auto-commit off, the writes made by setBalance and the addBalance upsert
                // stay uncommitted until the commit or rollback below.
                conn.setAutoCommit(false);
                
                if (removeBalance(from, cents) && addBalance(to, cents) >= 0) {
                    conn.commit();
                    return true;
                } else {
                    // A refused or failed withdrawal has written nothing; after a failed deposit
                    // the rollback undoes the withdrawal.
                    conn.rollback();
                    return false;
                }
            } catch (SQLException e) {
                System.err.println("Failed to transfer: " + e.getMessage());
                try {
                    conn.rollback();
                } catch (SQLException ex) {
                    System.err.println("Failed to rollback transfer: " + ex.getMessage());
                }
                return false;
            } finally {
                try {
                    // Restored on every path, so that later single statements on the shared
                    // connection commit on their own again.
                    conn.setAutoCommit(true);
                } catch (SQLException e) {
                    System.err.println("Failed to reset auto-commit: " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * True only when a row for the UUID exists. False also when the query fails or there is no
     * connection.
     */
    public boolean playerExists(UUID uuid) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return false;
        
        synchronized (conn) {
            String sql = "SELECT 1 FROM player_accounts WHERE uuid = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                
                try (ResultSet rs = stmt.executeQuery()) {
                    return rs.next();
                }
            } catch (SQLException e) {
                System.err.println("Failed to check player existence: " + e.getMessage());
            }
        }
        
        return false;
    }
    
    // Alias for playerExists
    public boolean accountExists(UUID uuid) {
        return playerExists(uuid);
    }
    
    public void createAccount(UUID uuid) {
        createAccount(uuid, 0);
    }
    
    /**
     * INSERT OR IGNORE leaves an existing account untouched, so calling this for a player who
     * already has a row keeps their current balance and creation time. The one-argument form
     * starts new accounts at 0.
     */
    public void createAccount(UUID uuid, long initialBalance) {
        Connection conn = dbManager.getConnection();
        if (conn == null) return;
        
        synchronized (conn) {
            String sql = "INSERT OR IGNORE INTO player_accounts (uuid, balance_cents, created_at) VALUES (?, ?, ?)";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setLong(2, initialBalance);
                stmt.setLong(3, System.currentTimeMillis());
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to create account: " + e.getMessage());
            }
        }
    }
}
