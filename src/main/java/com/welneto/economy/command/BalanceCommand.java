/*
 * Registers /balance, which shows the caller's balance formatted by CurrencyUtil; the
 * EconomyManager is supplied through setEconomyManager, and getPlayerOrException rejects
 * non-player sources.
 */
package com.welneto.economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Команда /balance — показывает баланс текущему игроку.
 * (Только для игроков, не для консоли)
 */
public class BalanceCommand {

    private static EconomyManager economyManager;

    public static void setEconomyManager(EconomyManager em) {
        economyManager = em;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("balance")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // Starts at zero so that, when no manager has been set, the player
                            // sees a zero balance instead of an error.
                            long cents = 0;
                            if (economyManager != null) {
                                cents = economyManager.getBalance(player.getUUID());
                            }
                            player.sendSystemMessage(Component.literal(
                                    "§6💰 Ваш баланс: §e" + CurrencyUtil.format(cents)));
                            return 1;
                        })
        );
    }
}
