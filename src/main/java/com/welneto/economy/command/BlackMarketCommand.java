/*
 * Registers /blackmarket and the alias /shop; both open BlackMarketMenu for the calling player,
 * and getPlayerOrException rejects sources that are not players.
 */
package com.welneto.economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.welneto.economy.menu.BlackMarketMenu;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * Команда /blackmarket — открывает чёрный рынок для текущего игрока.
 */
public class BlackMarketCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("blackmarket")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            BlackMarketMenu.open(player);
                            return 1;
                        })
        );

        // Короткий алиас /shop → чёрный рынок
        dispatcher.register(
                Commands.literal("shop")
                        .executes(context -> {
                            // Registered as a separate literal with the same body rather than a
                            // redirect, so any change to /blackmarket's behaviour must be repeated
                            // here.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            BlackMarketMenu.open(player);
                            return 1;
                        })
        );
    }
}
