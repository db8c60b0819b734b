/*
 * Handles /pay <player> <amount>. It parses and validates the amount, then looks up the recipient
 * among online players and then in the server's profile cache. Next it checks the sender's balance
 * and asks the economy manager to transfer the money. The manager sits in a static field that
 * setEconomyManager must fill before any payment can succeed. Both arguments are single words, so
 * a value containing spaces cannot be passed.
 */
package com.welneto.economy.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;

/**
 * Команда /pay <player> <amount> — перевод средств другому игроку.
 */
public class PayCommand {

    /**
     * This field is shared by every /pay call and stays null until setEconomyManager is called.
     */
    private static EconomyManager economyManager;

    public static void setEconomyManager(EconomyManager manager) {
        economyManager = manager;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pay")
            .then(Commands.argument("player", StringArgumentType.word())
                .then(Commands.argument("amount", StringArgumentType.word())
                    .executes(PayCommand::execute)
                )
            )
        );
    }

    /**
     * Returns 1 only when the transfer reports success; every rejection returns 0, so Brigadier
     * treats it as a failed command.
     */
    private static int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer sender = source.getPlayerOrException();
        String targetName = StringArgumentType.getString(context, "player");
        String amountStr = StringArgumentType.getString(context, "amount");

        // Парсим сумму
        long amountCents;
        try {
            // A parse failure shows up as IllegalArgumentException, which is turned into a hint
            // with example amounts instead of a command error.
            amountCents = CurrencyUtil.parseCents(amountStr);
        } catch (IllegalArgumentException e) {
            sender.sendSystemMessage(Component.literal(
                "§c✘ Неверная сумма: §f" + amountStr + " §c(пример: 5.75 или 100)"
            ));
            return 0;
        }

        // Zero and negative amounts are rejected here, before any player lookup.
        if (amountCents <= 0) {
            sender.sendSystemMessage(Component.literal("§c✘ Сумма должна быть больше нуля!"));
            return 0;
        }

        // This check comes after parsing, so a malformed amount is reported even when no manager
        // is set.
        if (economyManager == null) {
            sender.sendSystemMessage(Component.literal("§c✘ Экономика ещё не загружена!"));
            return 0;
        }

        // Нельзя послать самому себе
        if (targetName.equalsIgnoreCase(sender.getScoreboardName())) {
            // The name comparison ignores case, so the sender's own name in any capitalisation is
            // refused.
            sender.sendSystemMessage(Component.literal("§c✘ Нельзя платить самому себе!"));
            return 0;
        }

        // Ищем целевого игрока (онлайн или офлайн)
        MinecraftServer server = source.getServer();
        UUID targetUUID = null;
        // Starts as the typed name and is replaced by the stored spelling from whichever lookup
        // succeeds, so messages and the transfer label use that spelling.
        String resolvedName = targetName;

        // Сначала ищем онлайн
        ServerPlayer onlineTarget = server.getPlayerList().getPlayerByName(targetName);
        if (onlineTarget != null) {
            targetUUID = onlineTarget.getUUID();
            resolvedName = onlineTarget.getScoreboardName();
        } else {
            // Ищем в профиль-кэше (офлайн игроки)
            GameProfileCache profileCache = server.getProfileCache();
            // If the server has no profile cache, only online players can be paid.
            if (profileCache != null) {
                // An empty Optional leaves targetUUID null, which leads to the not-found message
                // below.
                Optional<GameProfile> profileOpt = profileCache.get(targetName);
                if (profileOpt.isPresent()) {
                    targetUUID = profileOpt.get().getId();
                    resolvedName = profileOpt.get().getName();
                }
            }
        }

        if (targetUUID == null) {
            sender.sendSystemMessage(Component.literal(
                "§c✘ Игрок §f" + targetName + " §cне найден!"
            ));
            return 0;
        }

        // Проверяем баланс отправителя
        long senderBalance = economyManager.getBalance(sender.getUUID());
        // This pre-check lets the sender see their current balance; the transfer still returns its
        // own success flag.
        if (senderBalance < amountCents) {
            sender.sendSystemMessage(Component.literal(
                "§c✘ Недостаточно средств! Ваш баланс: §e" + CurrencyUtil.format(senderBalance)
            ));
            return 0;
        }

        // Выполняем перевод
        boolean success = economyManager.transfer(sender.getUUID(), targetUUID, amountCents,
            "pay " + sender.getScoreboardName() + " -> " + resolvedName);

        // transfer receives the label "pay <sender> -> <recipient>" built from the resolved name;
        // when it returns false, the sender is told funds were insufficient.
        if (success) {
            String formattedAmount = CurrencyUtil.format(amountCents);
            sender.sendSystemMessage(Component.literal(
                "§a✔ Вы отправили §e" + formattedAmount + " §aигроку §f" + resolvedName
            ));
            // The recipient is told about the payment only if they were found online.
            if (onlineTarget != null) {
                onlineTarget.sendSystemMessage(Component.literal(
                    "§a✔ Вы получили §e" + formattedAmount + " §aот игрока §f" + sender.getScoreboardName()
                ));
            }
        } else {
            sender.sendSystemMessage(Component.literal(
                "§c✘ Ошибка при переводе! Недостаточно средств."
            ));
        }

        return success ? 1 : 0;
    }
}
