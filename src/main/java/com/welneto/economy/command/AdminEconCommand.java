/*
 * Builds the operator-only /pluvecon command tree, whose branches change a player's balance,
 * unlock all milestones or ranks, or raise a statistic. Every branch that names a player first
 * turns the name into a UUID through resolvePlayerUUID, which checks the online list and then the
 * server profile cache, so players who are offline but known to the cache can be targeted. The
 * give, take and set branches parse the amount with CurrencyUtil.parseCents before that lookup,
 * then call the static EconomyManager supplied through setEconomyManager. When that manager is
 * unset, those three branches change nothing and send no reply. Milestones, ranks and statistics
 * go through their own static or singleton managers instead.
 */
package com.welneto.economy.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.welneto.economy.PluvEconomy;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;
import com.welneto.economy.milestone.MilestoneManager;
import com.welneto.economy.stats.StatType;
import com.welneto.economy.stats.StatisticsTracker;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;

/**
 * Административные команды для управления экономикой, вехами, рангами и статистикой.
 *
 * /pluvecon give <player> <amount>   — Выдать денег игроку
 * /pluvecon take <player> <amount>   — Снять денег с игрока
 * /pluvecon set <player> <amount>    — Установить баланс игрока
 * 
 * /pluvecon complete_milestones <player> — Выполнить все вехи игроку
 * /pluvecon complete_ranks <player>      — Выполнить все ранги игроку
 * /pluvecon setstat <player> <stat> <value> — Увеличить статистику игрока на значение
 */
public class AdminEconCommand {

    /**
     * Shared by executeGive, executeTake and executeSet; it stays null until setEconomyManager is
     * called, and those methods check for null before every use.
     */
    private static EconomyManager economyManager;

    /**
     * Must run before the money subcommands can have any effect; a later call replaces the manager
     * for all of them.
     */
    public static void setEconomyManager(EconomyManager em) {
        economyManager = em;
    }

    /**
     * The single requires(hasPermission(2)) on the root guards every subcommand below it. Amounts
     * are taken as one text word rather than a number so that CurrencyUtil.parseCents decides what
     * decimal forms are valid, while setstat's value is a long that Brigadier itself limits to
     * zero or more.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pluvecon")
                .requires(source -> source.hasPermission(2)) // Требуется права оператора
                .then(Commands.literal("give")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("amount", StringArgumentType.word())
                                        .executes(AdminEconCommand::executeGive)
                                )
                        )
                )
                .then(Commands.literal("take")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("amount", StringArgumentType.word())
                                        .executes(AdminEconCommand::executeTake)
                                )
                        )
                )
                .then(Commands.literal("set")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("amount", StringArgumentType.word())
                                        .executes(AdminEconCommand::executeSet)
                                )
                        )
                )
                .then(Commands.literal("complete_milestones")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(AdminEconCommand::executeCompleteMilestones)
                        )
                        .executes(ctx -> {
                            // The bare form targets the caller, so getPlayerOrException throws
                            // when the source is not a player (such as the console), which must
                            // name a player instead.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            int count = MilestoneManager.unlockAllForAdmin(p.getUUID());
                            ctx.getSource().sendSystemMessage(Component.literal("§a✔ Выполнено и засчитано вех: §e" + count));
                            return 1;
                        })
                )
                .then(Commands.literal("complete_ranks")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(AdminEconCommand::executeCompleteRanks)
                        )
                        .executes(ctx -> {
                            // As with complete_milestones, this bare form works only for a player
                            // source and acts on that player's own UUID.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // The server's own RankManager, so /ranks and the sidebar see the
                            // ranks at once through its cache.
                            int count = PluvEconomy.getInstance().getRankManager().completeAllRanksForAdmin(p.getUUID());
                            ctx.getSource().sendSystemMessage(Component.literal("§a✔ Выполнено и разблокировано рангов: §e" + count));
                            return 1;
                        })
                )
                .then(Commands.literal("setstat")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("stat", StringArgumentType.word())
                                        .then(Commands.argument("value", LongArgumentType.longArg(0))
                                                .executes(AdminEconCommand::executeSetStat)
                                        )
                                )
                        )
                )
        );
    }

    /**
     * Tries an exact online-name match first, then the profile cache, and returns null when
     * neither knows the name. Every caller treats null as "player not found" and returns 0.
     */
    private static UUID resolvePlayerUUID(MinecraftServer server, String targetName) {
        // Сначала ищем онлайн
        ServerPlayer onlineTarget = server.getPlayerList().getPlayerByName(targetName);
        if (onlineTarget != null) {
            return onlineTarget.getUUID();
        }
        
        // Ищем в кэше профилей сервера
        GameProfileCache profileCache = server.getProfileCache();
        // The cache reference is checked because the method falls back to null rather than failing
        // when no cache is available.
        if (profileCache != null) {
            Optional<GameProfile> profileOpt = profileCache.get(targetName);
            if (profileOpt.isPresent()) {
                return profileOpt.get().getId();
            }
        }
        return null;
    }

    /**
     * The amount is parsed before the player lookup, so a bad amount is reported even when the
     * name is also unknown. The balance shown afterwards is the value returned by addBalance, and
     * the sender's text name goes into the reason string.
     */
    private static int executeGive(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String targetName = StringArgumentType.getString(context, "player");
        String amountStr = StringArgumentType.getString(context, "amount");

        long cents;
        try {
            // Any IllegalArgumentException from parsing, including its NumberFormatException
            // subclass, becomes a chat error with return value 0.
            cents = CurrencyUtil.parseCents(amountStr);
        } catch (IllegalArgumentException e) {
            source.sendSystemMessage(Component.literal("§c✘ Неверная сумма: §f" + amountStr));
            return 0;
        }

        UUID uuid = resolvePlayerUUID(source.getServer(), targetName);
        if (uuid == null) {
            source.sendSystemMessage(Component.literal("§c✘ Игрок §f" + targetName + " §cне найден!"));
            return 0;
        }

        if (economyManager != null) {
            long newBal = economyManager.addBalance(uuid, cents, "Admin give by " + source.getTextName());
            source.sendSystemMessage(Component.literal("§a✔ Выдали §e" + CurrencyUtil.format(cents) + " §aигроку §f" + targetName + "§a. Новый баланс: §6" + CurrencyUtil.format(newBal)));
        }
        return 1;
    }

    /**
     * Same parse-then-resolve order as executeGive, but removeBalance returns only a success flag,
     * so a refused removal produces the insufficient-funds message instead of a balance.
     */
    private static int executeTake(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String targetName = StringArgumentType.getString(context, "player");
        String amountStr = StringArgumentType.getString(context, "amount");

        long cents;
        try {
            cents = CurrencyUtil.parseCents(amountStr);
        } catch (IllegalArgumentException e) {
            source.sendSystemMessage(Component.literal("§c✘ Неверная сумма: §f" + amountStr));
            return 0;
        }

        UUID uuid = resolvePlayerUUID(source.getServer(), targetName);
        if (uuid == null) {
            source.sendSystemMessage(Component.literal("§c✘ Игрок §f" + targetName + " §cне найден!"));
            return 0;
        }

        if (economyManager != null) {
            boolean success = economyManager.removeBalance(uuid, cents, "Admin take by " + source.getTextName());
            if (success) {
                // Read back after the removal because removeBalance does not return the new
                // balance.
                long newBal = economyManager.getBalance(uuid);
                source.sendSystemMessage(Component.literal("§a✔ Забрали §e" + CurrencyUtil.format(cents) + " §aу игрока §f" + targetName + "§a. Новый баланс: §6" + CurrencyUtil.format(newBal)));
            } else {
                source.sendSystemMessage(Component.literal("§c✘ У игрока недостаточно средств для снятия!"));
            }
        }
        return 1;
    }

    /**
     * The confirmation prints the parsed amount itself rather than reading the balance back from
     * the manager.
     */
    private static int executeSet(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String targetName = StringArgumentType.getString(context, "player");
        String amountStr = StringArgumentType.getString(context, "amount");

        long cents;
        try {
            cents = CurrencyUtil.parseCents(amountStr);
        } catch (IllegalArgumentException e) {
            source.sendSystemMessage(Component.literal("§c✘ Неверная сумма: §f" + amountStr));
            return 0;
        }

        UUID uuid = resolvePlayerUUID(source.getServer(), targetName);
        if (uuid == null) {
            source.sendSystemMessage(Component.literal("§c✘ Игрок §f" + targetName + " §cне найден!"));
            return 0;
        }

        if (economyManager != null) {
            economyManager.setBalance(uuid, cents, "Admin set by " + source.getTextName());
            source.sendSystemMessage(Component.literal("§a✔ Установили баланс игрока §f" + targetName + " §aв §6" + CurrencyUtil.format(cents)));
        }
        return 1;
    }

    /**
     * Needs no economy manager; only the name lookup can fail, and the reply reports the count
     * returned by MilestoneManager.unlockAllForAdmin.
     */
    private static int executeCompleteMilestones(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String targetName = StringArgumentType.getString(context, "player");

        UUID uuid = resolvePlayerUUID(source.getServer(), targetName);
        if (uuid == null) {
            source.sendSystemMessage(Component.literal("§c✘ Игрок §f" + targetName + " §cне найден!"));
            return 0;
        }

        int count = MilestoneManager.unlockAllForAdmin(uuid);
        source.sendSystemMessage(Component.literal("§a✔ Засчитано вех игроку §f" + targetName + "§a: §e" + count));
        return 1;
    }

    /**
     * Uses the rank manager held by the PluvEconomy singleton, the same one the bare
     * complete_ranks branch uses, and reports the count it returns.
     */
    private static int executeCompleteRanks(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String targetName = StringArgumentType.getString(context, "player");

        UUID uuid = resolvePlayerUUID(source.getServer(), targetName);
        if (uuid == null) {
            source.sendSystemMessage(Component.literal("§c✘ Игрок §f" + targetName + " §cне найден!"));
            return 0;
        }

        int count = PluvEconomy.getInstance().getRankManager().completeAllRanksForAdmin(uuid);
        source.sendSystemMessage(Component.literal("§a✔ Разблокировано всех рангов игроку §f" + targetName + "§a: §e" + count));
        return 1;
    }

    /**
     * Despite the command name, the value is added through StatisticsTracker.increment rather than
     * stored as the new total; a value of 0 passes the argument bound. The player is looked up
     * before the stat name is checked, so an unknown player is reported first.
     */
    private static int executeSetStat(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String targetName = StringArgumentType.getString(context, "player");
        // Upper-casing lets input such as blocks_broken match the enum constant BLOCKS_BROKEN.
        String statName = StringArgumentType.getString(context, "stat").toUpperCase();
        long value = LongArgumentType.getLong(context, "value");

        UUID uuid = resolvePlayerUUID(source.getServer(), targetName);
        if (uuid == null) {
            source.sendSystemMessage(Component.literal("§c✘ Игрок §f" + targetName + " §cне найден!"));
            return 0;
        }

        StatType type;
        try {
            // valueOf throws IllegalArgumentException when no constant has this exact name, which
            // the catch turns into a message listing example names.
            type = StatType.valueOf(statName);
        } catch (IllegalArgumentException e) {
            source.sendSystemMessage(Component.literal("§c✘ Неверная статистика: §f" + statName + " §c(примеры: BLOCKS_BROKEN, MOBS_KILLED, PLAYTIME_MINUTES)"));
            return 0;
        }

        StatisticsTracker.increment(uuid, type, value);
        source.sendSystemMessage(Component.literal("§a✔ Увеличили статистику §e" + type.name() + " §aигроку §f" + targetName + " §aна §6" + value));
        return 1;
    }
}
