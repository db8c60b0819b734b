/*
 * Registers the /ranks command, which opens the rank menu through RankMenu.open for the calling
 * player and returns 1; getPlayerOrException makes it fail for non-player sources.
 */
package com.welneto.economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.welneto.economy.menu.RankMenu;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public class RankCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("ranks")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    RankMenu.open(player);
                    return 1;
                })
        );
    }
}
