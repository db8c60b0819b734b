/*
 * Pays a one-time currency reward when a server player earns an advancement, with the amount
 * chosen by the advancement's frame type. Each payout is recorded in the database so the same
 * advancement never pays the same player twice, and the player is told the formatted amount. The
 * three static managers must be set through the setters before events arrive. Without a database
 * manager nothing is paid.
 */
package com.welneto.economy.rewards;

import com.welneto.economy.database.DatabaseManager;
import com.welneto.economy.database.TransactionLogger;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

@EventBusSubscriber(modid = "pluveconomy", bus = EventBusSubscriber.Bus.GAME)
public class AdvancementRewardHandler {

    private static EconomyManager economyManager;
    private static DatabaseManager databaseManager;
    private static TransactionLogger transactionLogger;

    public static void setEconomyManager(EconomyManager manager) {
        economyManager = manager;
    }

    public static void setDatabaseManager(DatabaseManager manager) {
        databaseManager = manager;
    }

    public static void setTransactionLogger(TransactionLogger logger) {
        transactionLogger = logger;
    }

    @SubscribeEvent
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        // Only server-side players have a balance to credit, so other entities are skipped.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        AdvancementHolder holder = event.getAdvancement();

        String advancementId = holder.id().toString();
        // Advancements whose id contains "recipes/" are skipped and earn nothing.
        if (advancementId.contains("recipes/")) {
            return;
        }

        Optional<DisplayInfo> displayOpt = holder.value().display();
        // Advancements without display info have no frame type and pay nothing.
        if (displayOpt.isEmpty()) {
            return;
        }

        DisplayInfo display = displayOpt.get();
        AdvancementType frameType = display.getType();

        long reward = 0;
        // Amounts are in the units addBalance takes. Any frame type not listed leaves the reward
        // at 0, and the check below then skips payment.
        switch (frameType) {
            case TASK -> reward = 15;
            case GOAL -> reward = 50;
            case CHALLENGE -> reward = 250;
        }

        if (reward > 0) {
            UUID uuid = player.getUUID();
            // The database decides uniqueness per player and advancement id. If there is no
            // economy manager, the reward is still recorded and the message is still sent, but no
            // money is added.
            if (databaseManager != null && !databaseManager.hasAdvancementReward(uuid, advancementId)) {
                if (economyManager != null) {
                    economyManager.addBalance(uuid, reward, "Advancement: " + advancementId);
                }
                databaseManager.recordAdvancementReward(uuid, advancementId);
                
                String formatted = CurrencyUtil.format(reward);
                player.sendSystemMessage(Component.literal("§e⭐ Награда за достижение: §a+" + formatted));
            }
        }
    }
}
