/*
 * Registers the /sellhand command, which takes the player's main-hand stack, refuses an empty hand
 * with a chat message, and otherwise passes the stack to SellbackManager.sell, whose result
 * decides the command's return value.
 */
package com.welneto.economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.welneto.economy.auction.SellbackManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Команда /sellhand — продаёт предмет из основной руки по текущей цене скупки.
 */
public class SellHandCommand {

    /**
     * SellbackManager.sell pays, reports the price and empties the stack in place.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("sellhand")
                .executes(context -> {
                    // getPlayerOrException throws a CommandSyntaxException when the source is not
                    // a player, so the console cannot run this.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    ItemStack held = player.getMainHandItem();
                    if (held.isEmpty()) {
                        player.sendSystemMessage(Component.literal("§c✘ Возьмите предмет в руку!"));
                        return 0;
                    }
                    // Only a positive result from sell counts as success (1); zero or less gives
                    // 0.
                    return SellbackManager.sell(player, held) > 0 ? 1 : 0;
                })
        );
    }
}
