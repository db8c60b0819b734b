/*
 * Registers the /booster command tree. A bare /booster prints the player's state for every booster
 * type, then a price list. /booster buy <type> charges the player's balance through the economy
 * manager and starts a timed booster through BoosterManager. Each purchase runs in a fixed order:
 * lowercase the word, choose either the mega path or one single type, check the balance, then
 * remove the cost and activate only if removal reports success. All state lives in the economy and
 * booster managers, and this class holds only the two prices.
 */
package com.welneto.economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.welneto.economy.PluvEconomy;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;
import com.welneto.economy.rewards.BoosterManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class BoosterCommand {

    /**
     * Prices are in cents, the unit passed to the economy manager; the help list below hard-codes
     * 10 Ⓟ for this value, so both must be changed together.
     */
    private static final long COST_BOOSTER_CENTS = 1000; // 10 Ⓟ
    /**
     * Same unit as above; the help list shows this as 35 Ⓟ.
     */
    private static final long COST_MEGA_CENTS = 3500; // 35 Ⓟ

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The outer literal carries both the buy subtree and its own executes, so /booster with no
        // arguments runs the status handler at the end.
        dispatcher.register(Commands.literal("booster")
            .then(Commands.literal("buy")
                .then(Commands.argument("type", StringArgumentType.word())
                    .executes(context -> {
                        // getPlayerOrException fails the command for sources that are not players,
                        // such as the console, because purchases are tied to a player UUID.
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        // Lowercasing lets input such as "MEGA" or "Fish" match the lowercase keys
                        // below.
                        String arg = StringArgumentType.getString(context, "type").toLowerCase();
                        EconomyManager eco = PluvEconomy.getInstance().getEconomyManager();
                        // Returning 0 here stops the command before anything is charged or
                        // activated.
                        if (eco == null) return 0;

                        // Mega is tested first and by substring, so any word containing mega, all
                        // or 3x, such as "megaboost", takes this path, while single types need an
                        // exact match.
                        if (arg.contains("mega") || arg.contains("all") || arg.contains("3x")) {
                            // Mega booster
                            if (eco.getBalance(player.getUUID()) < COST_MEGA_CENTS) {
                                player.sendSystemMessage(Component.literal("§c✘ Недостаточно средств! Нужно: §6" + CurrencyUtil.format(COST_MEGA_CENTS)));
                                return 0;
                            }
                            // The cost is removed before activation; if removal returns false, no
                            // booster is started and no confirmation is sent.
                            if (eco.removeBalance(player.getUUID(), COST_MEGA_CENTS, "Покупка Мега Бустера x3")) {
                                // One call activates every booster type for 30 minutes at a 3.0
                                // multiplier.
                                BoosterManager.activateAllBoosters(player.getUUID(), 30, 3.0);
                                player.sendSystemMessage(Component.literal("§a🔥 Вы успешно активировали МЕГА БУСТЕР x3 на ВСЁ на 30 минут!"));
                            }
                        } else {
                            // Single booster
                            BoosterManager.BoosterType type;
                            // Each alias group maps to one BoosterType; for example "crop" becomes
                            // FARMING and "sellhand" becomes SELLHAND.
                            switch (arg) {
                                case "ore", "mine", "mining" -> type = BoosterManager.BoosterType.ORE_MINING;
                                case "fish", "fishing" -> type = BoosterManager.BoosterType.FISHING;
                                case "farm", "farming", "crop" -> type = BoosterManager.BoosterType.FARMING;
                                case "sell", "sellhand" -> type = BoosterManager.BoosterType.SELLHAND;
                                case "mob" -> type = BoosterManager.BoosterType.MOB_KILL;
                                // An unknown word buys nothing and costs nothing.
                                default -> {
                                    player.sendSystemMessage(Component.literal("§c✘ Неизвестный тип бустера: " + arg + " (mob, sell, ore, fish, farm, mega)"));
                                    return 0;
                                }
                            }

                            // The balance is checked only after the type is resolved, so an
                            // unknown word is reported before any message about funds.
                            if (eco.getBalance(player.getUUID()) < COST_BOOSTER_CENTS) {
                                player.sendSystemMessage(Component.literal("§c✘ Недостаточно средств! Нужно: §6" + CurrencyUtil.format(COST_BOOSTER_CENTS)));
                                return 0;
                            }
                            if (eco.removeBalance(player.getUUID(), COST_BOOSTER_CENTS, "Покупка " + type.getDisplayName())) {
                                // A single booster lasts 30 minutes at a 2.0 multiplier, matching
                                // the x2 in the help list.
                                BoosterManager.activateBooster(player.getUUID(), type, 30, 2.0);
                                player.sendSystemMessage(Component.literal("§a🚀 Вы успешно активировали " + type.getDisplayName() + " x2 на 30 минут!"));
                            }
                        }
                        return 1;
                    })
                )
            )
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                player.sendSystemMessage(Component.literal("§6🚀 Статус Бустеров Денег:"));
                for (BoosterManager.BoosterType t : BoosterManager.BoosterType.values()) {
                    // A type counts as active only when a remaining time exists and its multiplier
                    // is above 1.0; otherwise it is listed as inactive.
                    String time = BoosterManager.getTimeRemainingFormatted(player.getUUID(), t);
                    double mult = BoosterManager.getMultiplier(player.getUUID(), t);
                    if (time != null && mult > 1.0) {
                        // The cast to int drops the fraction, so 3.0 prints as 3x and 2.5 would
                        // print as 2x.
                        player.sendSystemMessage(Component.literal("§a• " + t.getDisplayName() + ": §e" + (int)mult + "x §a(Осталось: §f" + time + "§a)"));
                    } else {
                        player.sendSystemMessage(Component.literal("§7• " + t.getDisplayName() + ": §8Не активен"));
                    }
                }
                // The empty literal puts a blank line between the status block and the price list.
                player.sendSystemMessage(Component.literal(""));
                player.sendSystemMessage(Component.literal("§eПокупка бустеров (30 минут):"));
                // These help lines hard-code the prices and the 30-minute duration, so they must
                // match the constants and the activation calls above.
                player.sendSystemMessage(Component.literal("§7• §f/booster buy mob  §7— §610 Ⓟ §7(Бустер Убийств x2)"));
                player.sendSystemMessage(Component.literal("§7• §f/booster buy sell §7— §610 Ⓟ §7(Бустер Продаж /sellhand x2)"));
                player.sendSystemMessage(Component.literal("§7• §f/booster buy ore  §7— §610 Ⓟ §7(Бустер Руды x2)"));
                player.sendSystemMessage(Component.literal("§7• §f/booster buy fish §7— §610 Ⓟ §7(Бустер Рыбалки x2)"));
                player.sendSystemMessage(Component.literal("§7• §f/booster buy farm §7— §610 Ⓟ §7(Бустер Фермерства x2)"));
                player.sendSystemMessage(Component.literal("§7• §f/booster buy mega §7— §635 Ⓟ §7(МЕГА БУСТЕР Все x3)"));
                return 1;
            })
        );
    }
}
