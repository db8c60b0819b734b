package com.welneto.economy.database;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/**
 * Audit log for simple transaction logging.
 */
public class TransactionLogger {
    private static TransactionLogger instance;
    private BufferedWriter writer;
    private final DateTimeFormatter formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

    private TransactionLogger() {
    }

    public static TransactionLogger getInstance() {
        if (instance == null) {
            instance = new TransactionLogger();
        }
        return instance;
    }

    /**
     * Initialize the logger with server directory
     * @param serverDir Path to server root directory
     */
    public void init(Path serverDir) {
        try {
            Path logsDir = serverDir.resolve("logs");
            if (!Files.exists(logsDir)) {
                Files.createDirectories(logsDir);
            }
            Path logFile = logsDir.resolve("pluv_economy.log");
            writer = new BufferedWriter(new FileWriter(logFile.toFile(), true));
        } catch (IOException e) {
            System.err.println("Failed to initialize transaction logger: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Log an economy transaction
     * @param message Log message
     */
    public synchronized void log(String message) {
        if (writer == null) return;

        try {
            String timestamp = ZonedDateTime.now(ZoneId.systemDefault()).format(formatter);
            writer.write("[" + timestamp + "] " + message);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            System.err.println("Failed to write to transaction log: " + e.getMessage());
        }
    }

    /**
     * Log a balance modification
     * @param player Player UUID
     * @param oldBalance Old balance (cents)
     * @param newBalance New balance (cents)
     * @param reason Reason for change
     */
    public void logBalanceChange(UUID player, long oldBalance, long newBalance, String reason) {
        log(String.format("BALANCE_CHANGE: Player=%s, OldBalance=%d, NewBalance=%d, Reason=%s",
                player, oldBalance, newBalance, reason));
    }

    /**
     * Log a general transaction (add/remove/set)
     */
    public void logTransaction(UUID player, long amount, String reason, String type) {
        log(String.format("TRANSACTION: Player=%s, Amount=%d, Reason=%s, Type=%s",
                player, amount, reason, type));
    }

    /**
     * Log a direct transfer between players
     */
    public void logTransaction(UUID from, UUID to, long amount, String type) {
        log(String.format("TRANSFER: From=%s, To=%s, Amount=%d, Type=%s",
                from, to, amount, type));
    }

    /**
     * Log an auction sale
     */
    public void logAuctionSale(int listingId, UUID seller, UUID buyer, long priceCents) {
        log(String.format("AUCTION_SALE: ListingId=%d, Seller=%s, Buyer=%s, Price=%d",
                listingId, seller, buyer, priceCents));
    }

    /**
     * Log a physical item transfer
     */
    public void logItemTransfer(UUID player, String item, int amount, String action) {
        log(String.format("ITEM_TRANSFER: Player=%s, Item=%s, Amount=%d, Action=%s",
                player, item, amount, action));
    }

    public synchronized void close() {
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (IOException e) {
                System.err.println("Failed to close transaction logger: " + e.getMessage());
            }
        }
    }
}
