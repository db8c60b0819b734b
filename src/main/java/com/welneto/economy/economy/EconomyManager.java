package com.welneto.economy.economy;

import com.welneto.economy.database.DatabaseManager;
import com.welneto.economy.database.PlayerAccountDAO;
import com.welneto.economy.database.TransactionLogger;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages player account balances.
 * 
 * All operations are immediate database writes.
 * Uses integers (cents) internally.
 */
public class EconomyManager {
    private final DatabaseManager dbManager;
    private final TransactionLogger transactionLogger;
    private final PlayerAccountDAO accountDAO;

    // Thread-safe balance cache
    private final ConcurrentHashMap<UUID, Long> balanceCache;

    public EconomyManager(DatabaseManager dbManager, TransactionLogger transactionLogger) {
        this.dbManager = dbManager;
        this.transactionLogger = transactionLogger;
        this.accountDAO = dbManager.getPlayerAccountDAO();
        this.balanceCache = new ConcurrentHashMap<>();
    }

    /**
     * Ensure a player account exists, creating if necessary
     */
    public synchronized void ensureAccount(UUID uuid) {
        if (!accountDAO.accountExists(uuid)) {
            accountDAO.createAccount(uuid, 0L);
        }
    }

    /**
     * Get a player's current balance (cents)
     */
    public synchronized long getBalance(UUID uuid) {
        return balanceCache.computeIfAbsent(uuid, accountDAO::getBalance);
    }

    /**
     * Add currency to a player's account
     * 
     * @param uuid   Player UUID
     * @param cents  Amount to add (must be positive)
     * @param reason Reason for transaction
     * @return New balance
     */
    public synchronized long addBalance(UUID uuid, long cents, String reason) {
        if (cents <= 0) {
            throw new IllegalArgumentException("Amount must be positive");
        }

        ensureAccount(uuid);
        long current = getBalance(uuid);

        // Check for overflow and clamp to the maximum balance
        long newBalance = current + cents;
        if (newBalance < current || newBalance > 4611686018427387903L) {
            newBalance = 4611686018427387903L;
        }

        // Immediate write to DB
        accountDAO.updateBalance(uuid, newBalance);
        balanceCache.put(uuid, newBalance);

        transactionLogger.logTransaction(uuid, cents, reason, "ADD");
        return newBalance;
    }

    /**
     * Remove currency from a player's account
     * 
     * @param uuid   Player UUID
     * @param cents  Amount to remove (must be positive)
     * @param reason Reason for transaction
     * @return true if successful, false if insufficient funds
     */
    public synchronized boolean removeBalance(UUID uuid, long cents, String reason) {
        if (cents <= 0) {
            throw new IllegalArgumentException("Amount must be positive");
        }

        ensureAccount(uuid);
        long current = getBalance(uuid);

        if (current < cents) {
            return false;
        }

        long newBalance = current - cents;

        // Immediate write to DB
        accountDAO.updateBalance(uuid, newBalance);
        balanceCache.put(uuid, newBalance);

        transactionLogger.logTransaction(uuid, cents, reason, "REMOVE");
        return true;
    }

    /**
     * Set a player's balance directly
     * 
     * @param uuid   Player UUID
     * @param cents  New balance (must be non-negative)
     * @param reason Reason for transaction
     */
    public synchronized void setBalance(UUID uuid, long cents, String reason) {
        if (cents < 0) {
            throw new IllegalArgumentException("Amount cannot be negative");
        }

        if (cents > 4611686018427387903L) {
            cents = 4611686018427387903L;
        }

        ensureAccount(uuid);

        // Immediate write to DB
        accountDAO.updateBalance(uuid, cents);
        balanceCache.put(uuid, cents);

        transactionLogger.logTransaction(uuid, cents, reason, "SET");
    }

    /**
     * Transfer currency between players
     * 
     * @param from   Source player UUID
     * @param to     Destination player UUID
     * @param cents  Amount to transfer
     * @param reason Reason for transfer
     * @return true if successful, false if insufficient funds
     */
    public synchronized boolean transfer(UUID from, UUID to, long cents, String reason) {
        if (cents <= 0) {
            throw new IllegalArgumentException("Amount must be positive");
        }

        ensureAccount(from);
        ensureAccount(to);

        long fromBalance = getBalance(from);
        if (fromBalance < cents) {
            return false;
        }

        long newFromBalance = fromBalance - cents;

        // Update both accounts immediately
        accountDAO.updateBalance(from, newFromBalance);
        balanceCache.put(from, newFromBalance);
        transactionLogger.logTransaction(from, cents, reason + " (to " + to.toString() + ")", "TRANSFER_OUT");

        // Read the destination after the debit so a transfer to oneself stays balanced
        long newToBalance = getBalance(to) + cents;

        if (newToBalance > 4611686018427387903L) {
            newToBalance = 4611686018427387903L;
        }

        accountDAO.updateBalance(to, newToBalance);
        balanceCache.put(to, newToBalance);
        transactionLogger.logTransaction(to, cents, reason + " (from " + from.toString() + ")", "TRANSFER_IN");

        return true;
    }
}
