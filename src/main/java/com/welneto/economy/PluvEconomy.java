/*
 * Builds the economy mod's services when the server starts and releases the database and
 * transaction log when it stops. The constructor records the instance and registers two lifecycle
 * listeners, so every getter returns null until server start has run. On start, paths are derived
 * from the world folder. The config, transaction logger and database are set up first, and then
 * the managers that depend on them are built. The shared instances are then handed to the static
 * setters of commands, handlers and menus, so those setters must follow construction.
 */
package com.welneto.economy;

import com.welneto.economy.auction.AuctionManager;
import com.welneto.economy.challenge.ChallengeManager;
import com.welneto.economy.command.AdminEconCommand;
import com.welneto.economy.command.AuctionCommand;
import com.welneto.economy.command.BalanceCommand;
import com.welneto.economy.command.PayCommand;
import com.welneto.economy.config.ConfigManager;
import com.welneto.economy.database.DatabaseManager;
import com.welneto.economy.database.TransactionLogger;
import com.welneto.economy.economy.EconomyManager;
import com.welneto.economy.menu.BlackMarketMenu;
import com.welneto.economy.menu.RankMenu;
import com.welneto.economy.milestone.MilestoneManager;
import com.welneto.economy.rank.RankManager;
import com.welneto.economy.rewards.AdvancementRewardHandler;
import com.welneto.economy.rewards.KillRewardHandler;
import com.welneto.economy.rewards.PvPCooldownManager;
import com.welneto.economy.shop.BlackMarketManager;
import com.welneto.economy.stats.StatisticsTracker;
import com.welneto.economy.util.SchedulerUtil;
import com.welneto.economy.util.ScoreboardSidebarManager;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PluvEconomy — Minecraft 1.21.1 / NeoForge economy mod.
 *
 * Sets up the economy managers when the server starts and closes them when it stops.
 */
@Mod("pluveconomy")
public class PluvEconomy {
    public static final String MODID = "pluveconomy";
    private static final Logger LOGGER = LoggerFactory.getLogger(PluvEconomy.class);
    /**
     * Set by the constructor so static code can reach the mod object; it holds the most recently
     * constructed instance.
     */
    private static PluvEconomy instance;

    /**
     * Assigned at server start and stays null before then.
     */
    private MinecraftServer server;
    private DatabaseManager databaseManager;
    private EconomyManager economyManager;
    private TransactionLogger transactionLogger;
    private PvPCooldownManager pvpCooldownManager;
    private BlackMarketManager blackMarketManager;
    private RankManager rankManager;
    private AuctionManager auctionManager;

    /**
     * Both listeners go on the game-wide NeoForge bus rather than modBus, because server lifecycle
     * events are posted there.
     */
    public PluvEconomy(IEventBus modBus) {
        instance = this;

        // Server lifecycle events
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
    }

    public static PluvEconomy getInstance() {
        return instance;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public RankManager getRankManager() {
        return rankManager;
    }

    private void onServerStarting(ServerStartingEvent event) {
        this.server = event.getServer();
        LOGGER.info("PluvEconomy starting up on NeoForge 1.21.1...");

        // Paths
        Path worldDir = server.getWorldPath(LevelResource.ROOT);
        // The server folder is the world folder's parent, so a world at run/world gives run; a
        // world path with no parent falls back to itself so the later resolve calls still have a
        // base.
        Path serverDir = worldDir.getParent() != null ? worldDir.getParent() : worldDir;

        // Config
        new ConfigManager().init(serverDir.resolve("config"));

        // Database
        transactionLogger = TransactionLogger.getInstance();
        // The transaction log is set up in the server folder, while the database below is opened
        // in the world folder.
        transactionLogger.init(serverDir);

        databaseManager = DatabaseManager.getInstance();
        databaseManager.init(worldDir);

        // Core managers
        economyManager = new EconomyManager(databaseManager, transactionLogger);
        pvpCooldownManager = new PvPCooldownManager();
        StatisticsTracker.initialize(databaseManager);
        MilestoneManager.initialize(databaseManager, economyManager);
        ChallengeManager.initialize(databaseManager, economyManager);

        // Systems
        blackMarketManager = new BlackMarketManager();
        blackMarketManager.setEconomyManager(economyManager);
        // Rotates the offers once their ten minutes are up; checked every second.
        SchedulerUtil.runRepeating(blackMarketManager::tick, 20, 20);

        rankManager = new RankManager();
        rankManager.initialize(databaseManager, economyManager);

        // The auction manager is a shared singleton rather than a new object, and here it only
        // receives the freshly built economy manager.
        auctionManager = AuctionManager.getInstance();
        auctionManager.setEconomyManager(economyManager);

        // Wire into static fields used by commands and handlers
        PayCommand.setEconomyManager(economyManager);
        BalanceCommand.setEconomyManager(economyManager);
        AdminEconCommand.setEconomyManager(economyManager);

        KillRewardHandler.setEconomyManager(economyManager);
        KillRewardHandler.setPvPCooldownManager(pvpCooldownManager);
        AdvancementRewardHandler.setEconomyManager(economyManager);
        AdvancementRewardHandler.setDatabaseManager(databaseManager);
        AdvancementRewardHandler.setTransactionLogger(transactionLogger);

        AuctionCommand.setAuctionManager(auctionManager);

        BlackMarketMenu.setMarketManager(blackMarketManager);
        RankMenu.setRankManager(rankManager);
        ScoreboardSidebarManager.setEconomyManager(economyManager);
        ScoreboardSidebarManager.setRankManager(rankManager);

        LOGGER.info("PluvEconomy managers initialized successfully!");
    }

    private void onServerStopping(ServerStoppingEvent event) {
        LOGGER.info("PluvEconomy shutting down...");
        // Null checks cover a stop that follows a start which never reached these assignments; the
        // database closes before the transaction log.
        if (databaseManager != null) databaseManager.close();
        if (transactionLogger != null) transactionLogger.close();
    }
}
