/*
 * Registers /milestones, which takes no arguments and opens the milestone menu for the player who
 * runs it.
 */
package com.welneto.economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.welneto.economy.menu.MilestoneMenu;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * Команда /milestones — список опорных точек в развитии.
 */
public class MilestoneCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("milestones")
            .executes(context -> {
                // Sources that are not players fail here with a command syntax error before any
                // menu is opened.
                ServerPlayer player = context.getSource().getPlayerOrException();
                MilestoneMenu.open(player);
                return 1;
            })
        );
    }
}
