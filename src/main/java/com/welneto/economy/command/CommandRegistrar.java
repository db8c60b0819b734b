/*
 * Subscribes to the game event bus so that when the server builds its command tree, each command
 * class adds its literals to one shared dispatcher.
 */
package com.welneto.economy.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Регистрация всех команд мода PluvEconomy.
 */
@EventBusSubscriber(modid = "pluveconomy", bus = EventBusSubscriber.Bus.GAME)
public class CommandRegistrar {

    /**
     * Runs on each RegisterCommandsEvent; every register call below writes into the same
     * dispatcher, so a new command class needs one more line here.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Every command class receives this same dispatcher taken from the event.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        BalanceCommand.register(dispatcher);
        PayCommand.register(dispatcher);
        AdminEconCommand.register(dispatcher);
        MilestoneCommand.register(dispatcher);
        ChallengeCommand.register(dispatcher);
        AuctionCommand.register(dispatcher);
        SellHandCommand.register(dispatcher);
        BlackMarketCommand.register(dispatcher);
        RankCommand.register(dispatcher);
        PluvMapCommand.register(dispatcher);
        BoosterCommand.register(dispatcher);
    }
}
