/*
 * Owns the single SQLite connection to pluveconomy.db in a world directory, creates the schema,
 * and holds one instance of each DAO, all of which fetch the connection back through
 * getConnection. init must run first. Until it has stored a worldDir, getConnection returns null,
 * the DAO getters return null, and DAO methods fall back to their empty results. After init,
 * getConnection reopens the connection whenever it finds it closed. Callers lock the returned
 * connection object while they use it, and a single-thread executor runs database work off the
 * caller's thread.
 */
package com.welneto.economy.database;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DatabaseManager {
    /**
     * Created on first call to getInstance; with the constructor private, that is the only way to
     * obtain a manager.
     */
    private static DatabaseManager instance;
    private Connection connection;
    /**
     * Kept after init so that getConnection can reopen the database at the same path.
     */
    private Path worldDir;
    /**
     * Has a single worker thread, so tasks passed to executeAsync run one at a time in the order
     * they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    
    private PlayerAccountDAO playerAccountDAO;
    private StatisticsDAO statisticsDAO;
    private MilestoneDAO milestoneDAO;
    private ChallengeDAO challengeDAO;
    private AuctionDAO auctionDAO;
    
    private DatabaseManager() {}
    
    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }
    
    /**
     * Repeated calls are harmless. An open connection is reused, CREATE TABLE IF NOT EXISTS leaves
     * existing tables and data alone, and each DAO is built only once. Any exception, including a
     * missing SQLite driver, is printed and swallowed, and the fields set before it keep their
     * values. If the failure comes before the DAOs are built, their getters return null.
     */
    public synchronized void init(Path worldDir) {
        this.worldDir = worldDir;
        
        try {
            // Loads the SQLite JDBC driver class so that DriverManager can resolve the
            // jdbc:sqlite: URL.
            Class.forName("org.sqlite.JDBC");
            String dbPath = worldDir.resolve("pluveconomy.db").toString();
            String url = "jdbc:sqlite:" + dbPath;
            
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection(url);
                
                try (Statement stmt = connection.createStatement()) {
                    // Switches SQLite to write-ahead logging, once for each newly opened
                    // connection.
                    stmt.execute("PRAGMA journal_mode=WAL;");
                }
            }
            
            createTables();
            
            if (playerAccountDAO == null) playerAccountDAO = new PlayerAccountDAO(this);
            if (statisticsDAO == null) statisticsDAO = new StatisticsDAO(this);
            if (milestoneDAO == null) milestoneDAO = new MilestoneDAO(this);
            if (challengeDAO == null) challengeDAO = new ChallengeDAO(this);
            if (auctionDAO == null) auctionDAO = new AuctionDAO(this);
            
        } catch (Exception e) {
            System.err.println("Failed to initialize database: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Needs an open connection. Tables whose primary key pairs uuid with a stat, milestone, rank
     * or advancement id hold at most one row per pair. active_challenges, auction_listings and
     * buy_orders use autoincrement ids and can hold many rows per player.
     */
    private void createTables() throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            // Player accounts table
            stmt.execute("CREATE TABLE IF NOT EXISTS player_accounts (" +
                        "uuid TEXT PRIMARY KEY, " +
                        "balance_cents INTEGER DEFAULT 0, " +
                        "created_at INTEGER)");
            
            // Player statistics table  
            stmt.execute("CREATE TABLE IF NOT EXISTS player_statistics (" +
                        "uuid TEXT, " +
                        "stat_type TEXT, " +
                        "value INTEGER, " +
                        "PRIMARY KEY(uuid, stat_type))");
            
            // Milestones claimed table
            stmt.execute("CREATE TABLE IF NOT EXISTS milestones_claimed (" +
                        "uuid TEXT, " +
                        "milestone_id TEXT, " +
                        "claimed_at INTEGER, " +
                        "PRIMARY KEY(uuid, milestone_id))");
            
            // Active challenges table
            stmt.execute("CREATE TABLE IF NOT EXISTS active_challenges (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "uuid TEXT, " +
                        "challenge_id TEXT, " +
                        "type TEXT, " +
                        "description TEXT, " +
                        "target_amount INTEGER, " +
                        "current_progress INTEGER DEFAULT 0, " +
                        "reward_cents INTEGER, " +
                        "generated_at INTEGER, " +
                        "period TEXT, " +
                        "claimed INTEGER DEFAULT 0)");
            
            // Auction listings table
            stmt.execute("CREATE TABLE IF NOT EXISTS auction_listings (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "seller_uuid TEXT, " +
                        "seller_name TEXT, " +
                        "item_data TEXT, " +
                        "price_cents INTEGER, " +
                        "category TEXT, " +
                        "listed_at INTEGER, " +
                        "expires_at INTEGER, " +
                        "buyer_uuid TEXT, " +
                        "sold INTEGER DEFAULT 0, " +
                        "cancelled INTEGER DEFAULT 0)");
            
            // Buy orders table
            stmt.execute("CREATE TABLE IF NOT EXISTS buy_orders (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "buyer_uuid TEXT, " +
                        "buyer_name TEXT, " +
                        "item_id TEXT, " +
                        "item_display TEXT, " +
                        "price_cents INTEGER, " +
                        "created_at INTEGER, " +
                        "fulfilled INTEGER DEFAULT 0, " +
                        "seller_uuid TEXT)");
            
            // Shop state table
            stmt.execute("CREATE TABLE IF NOT EXISTS shop_state (" +
                        "rotation_id INTEGER, " +
                        "slot INTEGER, " +
                        "item_data TEXT, " +
                        "price_cents INTEGER, " +
                        "stock_remaining INTEGER, " +
                        "PRIMARY KEY(rotation_id, slot))");
            
            // Rank progress tracking table
            stmt.execute("CREATE TABLE IF NOT EXISTS rank_progress (" +
                        "uuid TEXT, " +
                        "rank_id TEXT, " +
                        "claimed_at INTEGER, " +
                        "PRIMARY KEY(uuid, rank_id))");

            // Table for tracking claimed advancement rewards
            stmt.execute("CREATE TABLE IF NOT EXISTS advancement_rewards (" +
                        "uuid TEXT, " +
                        "advancement_id TEXT, " +
                        "claimed_at INTEGER, " +
                        "PRIMARY KEY(uuid, advancement_id))");
        }
    }
    
    /**
     * Synchronized on the same object as init, so a reopen started by one thread finishes before
     * another thread reads the field. It returns null if init never ran. Because init swallows its
     * errors, a failed reopen returns whatever the field still holds, which may be null or the
     * closed connection.
     */
    public synchronized Connection getConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                if (worldDir != null) {
                    init(worldDir);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return connection;
    }
    
    /**
     * Each getter returns the instance that init built, or null before init has built it.
     */
    public PlayerAccountDAO getPlayerAccountDAO() {
        return playerAccountDAO;
    }
    
    public StatisticsDAO getStatisticsDAO() {
        return statisticsDAO;
    }
    
    public MilestoneDAO getMilestoneDAO() {
        return milestoneDAO;
    }
    
    public ChallengeDAO getChallengeDAO() {
        return challengeDAO;
    }
    
    public AuctionDAO getAuctionDAO() {
        return auctionDAO;
    }
    
    /**
     * True when a row exists for the pair. False when there is none, the query fails, or there is
     * no connection.
     */
    public boolean hasAdvancementReward(UUID uuid, String advancementId) {
        Connection conn = getConnection();
        if (conn == null) return false;
        String sql = "SELECT 1 FROM advancement_rewards WHERE uuid = ? AND advancement_id = ?";
        synchronized (conn) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, advancementId);
                try (ResultSet rs = stmt.executeQuery()) {
                    return rs.next();
                }
            } catch (SQLException e) {
                System.err.println("Failed to check advancement reward: " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Stores the current epoch milliseconds as claimed_at. The primary key on uuid and
     * advancement_id makes a second insert for the same pair fail with a constraint error, which
     * is printed here rather than thrown.
     */
    public void recordAdvancementReward(UUID uuid, String advancementId) {
        Connection conn = getConnection();
        if (conn == null) return;
        String sql = "INSERT INTO advancement_rewards (uuid, advancement_id, claimed_at) VALUES (?, ?, ?)";
        synchronized (conn) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, advancementId);
                stmt.setLong(3, System.currentTimeMillis());
                stmt.executeUpdate();
            } catch (SQLException e) {
                System.err.println("Failed to record advancement reward: " + e.getMessage());
            }
        }
    }
    
    /**
     * The returned future completes exceptionally if the task throws, so a caller sees the failure
     * only by inspecting the future.
     */
    public CompletableFuture<Void> executeAsync(Runnable task) {
        return CompletableFuture.runAsync(task, executor);
    }
    
    /**
     * Stops the executor, waits for the tasks already queued, and then closes the connection. Later
     * executeAsync calls are rejected. Because worldDir is kept, a later getConnection reopens the
     * connection, while the executor stays shut down.
     */
    public void close() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            try {
                // Tasks already queued finish before their connection is closed.
                executor.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller, then goes on to close the connection
                // without waiting further.
                Thread.currentThread().interrupt();
            }
        }
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            System.err.println("Failed to close database connection: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
