/*
 * Registers the /pluvmap chat command, which charges a player a fixed price and then draws a
 * bundled image onto a map for them. With no argument it prints usage, and with list in any letter
 * case it prints the image names from MapRenderer.KNOWN_IMAGES. Otherwise it checks and deducts
 * the balance through EconomyManager, asks MapRenderer to build the map, and refunds the price if
 * rendering reports failure. The charge comes before rendering, so the refund is the only step
 * that undoes a charge.
 */
package com.welneto.economy.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.welneto.economy.PluvEconomy;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;
import com.welneto.economy.util.MapRenderer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Команда /pluvmap <название> — выдаёт готовую карту-картинку из ресурсов.
 *
 * Список изображений можно получить через /pluvmap list.
 */
public class PluvMapCommand {

    /** Стоимость одной карты в центах (10 ¢). */
    private static final long MAP_COST_CENTS = 10;

    /**
     * Each branch returns 1 on success and 0 on failure. getPlayerOrException throws when the
     * command comes from a non-player source such as the console, so every branch needs a player.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pluvmap")
                .then(Commands.literal("list")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            player.sendSystemMessage(Component.literal(
                                    "§6🖼 Доступные картинки (стоимость " + CurrencyUtil.format(MAP_COST_CENTS) + "):"));
                            for (String img : MapRenderer.KNOWN_IMAGES) {
                                // Strips the extension after the last dot, so castle.png is shown
                                // as castle. Each KNOWN_IMAGES entry needs a dot, because
                                // lastIndexOf gives -1 without one and substring(0, -1) throws.
                                String shortName = img.substring(0, img.lastIndexOf('.'));
                                player.sendSystemMessage(Component.literal(
                                        "§7• §e" + shortName + " §8(" + img + ")"));
                            }
                            return 1;
                        })
                )
                .then(Commands.argument("image", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // word() accepts a single unquoted token. Lowercasing it here means
                            // the renderer, the charge reason and the refund reason always see the
                            // lowercase name.
                            String imageName = StringArgumentType.getString(ctx, "image").toLowerCase();

                            // /pluvmap list → выводим список
                            if (imageName.equalsIgnoreCase("list")) {
                                // The literal list branch only catches the exact lowercase word,
                                // so this check serves other casings such as LIST or List with the
                                // same output.
                                player.sendSystemMessage(Component.literal(
                                        "§6🖼 Доступные картинки (стоимость " + CurrencyUtil.format(MAP_COST_CENTS) + "):"));
                                for (String img : MapRenderer.KNOWN_IMAGES) {
                                    String shortName = img.substring(0, img.lastIndexOf('.'));
                                    player.sendSystemMessage(Component.literal(
                                            "§7• §e" + shortName + " §8(" + img + ")"));
                                }
                                return 1;
                            }

                            // ---- Списываем баланс ----
                            EconomyManager eco = PluvEconomy.getInstance().getEconomyManager();
                            // With no economy manager the map is handed out free: there is no
                            // balance check, no charge and, further down, no refund.
                            if (eco != null) {
                                long balance = eco.getBalance(player.getUUID());
                                // The balance is compared in cents, so a balance of 9 against the
                                // cost of 10 is refused before any money moves.
                                if (balance < MAP_COST_CENTS) {
                                    player.sendSystemMessage(Component.literal(
                                            "§c✘ Недостаточно средств! Нужно: §6" + CurrencyUtil.format(MAP_COST_CENTS)
                                            + "§c, ваш баланс: §6" + CurrencyUtil.format(balance)));
                                    return 0;
                                }
                                boolean deducted = eco.removeBalance(
                                        player.getUUID(),
                                        MAP_COST_CENTS,
                                        "Покупка карты-картинки: " + imageName
                                );
                                // removeBalance can still refuse after the balance check passed;
                                // the command then stops without rendering anything.
                                if (!deducted) {
                                    player.sendSystemMessage(Component.literal(
                                            "§c✘ Ошибка при списании " + CurrencyUtil.format(MAP_COST_CENTS) + "!"));
                                    return 0;
                                }
                                // The balance is read again after the deduction rather than
                                // computed as balance minus cost, so the message shows the
                                // manager's own figure.
                                long newBalance = eco.getBalance(player.getUUID());
                                player.sendSystemMessage(Component.literal(
                                        "§a✔ Списано §6" + CurrencyUtil.format(MAP_COST_CENTS) + " §aза карту-картинку! " +
                                        "Ваш баланс: §e" + CurrencyUtil.format(newBalance)));
                            }
                            // ---- Теперь создаём карту ----
                            boolean ok = MapRenderer.renderResourceImageToMap(ctx.getSource().getServer(), player, imageName);
                            // A false result from the renderer refunds the full cost through
                            // addBalance and reports the image as not found, whatever made
                            // rendering fail.
                            if (!ok) {
                                // Если картинка не найдена — возвращаем деньги
                                if (eco != null) {
                                    eco.addBalance(
                                            player.getUUID(),
                                            MAP_COST_CENTS,
                                            "Возврат за карту (не найдена): " + imageName);
                                }
                                player.sendSystemMessage(Component.literal(
                                        "§cКартинка '" + imageName + "' не найдена. " +
                                        "Введите §e/pluvmap list §cдля просмотра всех!"));
                            }
                            return ok ? 1 : 0;
                        })
                )
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    player.sendSystemMessage(Component.literal("§eИспользование: /pluvmap <название_картинки | list>"));
                    player.sendSystemMessage(Component.literal("§7Стоимость: §6" + CurrencyUtil.format(MAP_COST_CENTS) + " §7за картинку. Введите §e/pluvmap list §7для полного списка."));
                    return 1;
                })
        );
    }
}
