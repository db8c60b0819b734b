/*
 * Registers two commands without arguments, /challenges and /daily, and both open the same
 * challenge menu for the player who runs them.
 */
package com.welneto.economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.welneto.economy.menu.ChallengeMenu;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * Команда /challenges, /daily — открывает меню квестов/челленджей.
 */
public class ChallengeCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("challenges")
            .executes(context -> {
                // Sources that are not players fail here with a command syntax error, so the menu
                // is only opened for a ServerPlayer.
                ServerPlayer player = context.getSource().getPlayerOrException();
                ChallengeMenu.open(player);
                return 1;
            })
        );

        // This is a second literal with a copied handler, not a redirect, so it must be kept in
        // step with the one above.
        dispatcher.register(Commands.literal("daily")
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                ChallengeMenu.open(player);
                return 1;
            })
        );
    }
}
