/*
 * Registers /ah, which opens AuctionHouseMenu for the calling player, and /ah sell <price>, which
 * lists the stack held in the main hand. The sell branch checks its inputs in a fixed order: the
 * price must parse, then be above zero, then the hand must hold something, then the manager set
 * through setAuctionManager must exist. Only then is a copy of the stack handed to createListing,
 * and the held stack is emptied only if that call returns true, so a failed listing leaves the
 * item with the player.
 */
package com.welneto.economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.welneto.economy.auction.AuctionManager;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.menu.AuctionHouseMenu;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Команды для аукциона.
 *
 * /ah - Открывает главное меню аукциона
 * /ah sell <цена> - Выставляет предмет из руки на аукцион
 */
public class AuctionCommand {

    /**
     * Null until setAuctionManager runs; the sell branch checks it and reports that the auction is
     * not ready, while the bare /ah path does not use it.
     */
    private static AuctionManager auctionManager;

    public static void setAuctionManager(AuctionManager manager) {
        auctionManager = manager;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("ah")
                        // /ah - Открыть главное меню
                        .executes(context -> {
                            // getPlayerOrException throws for non-player sources, so the menu can
                            // only be opened by a player.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            AuctionHouseMenu.open(player);
                            return 1;
                        })
                        // /ah sell <цена>
                        .then(Commands.literal("sell")
                                .then(Commands.argument("price", StringArgumentType.word())
                                        .executes(context -> {
                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            String priceStr = StringArgumentType.getString(context, "price");
                                            long priceCents;
                                            try {
                                                // Parsing is left to CurrencyUtil.parseCents; any
                                                // IllegalArgumentException it throws becomes the
                                                // invalid-price message with return value 0.
                                                priceCents = CurrencyUtil.parseCents(priceStr);
                                            } catch (IllegalArgumentException e) {
                                                player.sendSystemMessage(Component.literal(
                                                        "§c✘ Неверная цена: §f" + priceStr + " §c(примеры: 5, 1.50, 0.25)"));
                                                return 0;
                                            }

                                            // Rejects any parsed result of zero or below, so a
                                            // price that parses but is not positive never reaches
                                            // createListing.
                                            if (priceCents <= 0) {
                                                player.sendSystemMessage(Component.literal(
                                                        "§c✘ Укажите цену больше 0!"));
                                                return 0;
                                            }

                                            // getMainHandItem returns the stack in the slot
                                            // itself, which is why setting its count later empties
                                            // the player's hand.
                                            ItemStack held = player.getMainHandItem();
                                            if (held.isEmpty()) {
                                                player.sendSystemMessage(Component.literal(
                                                        "§c✘ Возьмите предмет в руку!"));
                                                return 0;
                                            }

                                            if (auctionManager == null) {
                                                player.sendSystemMessage(Component.literal(
                                                        "§c✘ Менеджер аукциона ещё не инициализирован!"));
                                                return 0;
                                            }

                                            // Копия предмета для листинга, затем убираем из руки
                                            ItemStack toList = held.copy();
                                            // The listing gets its own copy, so emptying the held
                                            // stack afterwards does not touch what was listed.
                                            boolean success = auctionManager.createListing(player, toList, priceCents);
                                            if (success) {
                                                // A count of zero makes the stack empty, removing
                                                // the item from the hand only after the listing
                                                // succeeded.
                                                held.setCount(0);
                                                player.sendSystemMessage(Component.literal(
                                                        "§a✔ Предмет выставлен на аукцион за §6"
                                                                + CurrencyUtil.format(priceCents)));
                                            }
                                            // When createListing returns false, no message is sent
                                            // here and the held stack keeps its count.
                                            return 1;
                                        })
                                )
                        )
        );
    }
}
