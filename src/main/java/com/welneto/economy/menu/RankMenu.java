/*
 * Builds a six-row rank chest with a pane border around the edges and up to six rank icons in the
 * third row. Each icon shows whether its rank is claimed, claimable or locked. The rank manager is
 * a shared static field, set through setRankManager or otherwise created on first use. The
 * player's blocks, mobs, playtime and balance are read once per opening and reused for every
 * locked rank's progress lines. A successful claim reopens the menu so the icons show the new
 * state.
 */
package com.welneto.economy.menu;

import com.welneto.economy.PluvEconomy;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.rank.RankDefinition;
import com.welneto.economy.rank.RankManager;
import com.welneto.economy.stats.PlaytimeTracker;
import com.welneto.economy.stats.StatType;
import com.welneto.economy.stats.StatisticsTracker;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Rank menu for displaying available ranks and their progress.
 */
public class RankMenu {
    private static RankManager rankManager;

    public static void setRankManager(RankManager manager) {
        rankManager = manager;
    }

    public static void open(ServerPlayer player) {
        VirtualChestMenu.open(player, 6, Component.literal("§d⭐ Ранги"), menu -> {
            setupBorder(menu);
            setupRanks(menu, player);
        });
    }

    private static void setupBorder(VirtualChestMenu menu) {
        ItemStack glass = ItemBuilder.of(Items.BLACK_STAINED_GLASS_PANE).name(" ").build();
        for (int i = 0; i < 54; i++) {
            // This covers the top and bottom rows plus the first and last columns. For example,
            // slot 18 is border because 18 % 9 == 0, and slot 26 is border because 26 % 9 == 8.
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                menu.setItem(i, glass);
            }
        }
    }

    private static void setupRanks(VirtualChestMenu menu, ServerPlayer player) {
        if (rankManager == null) {
            // This is the fallback when setRankManager was not called before the first opening.
            // The new manager is kept in the static field and reused by later openings.
            rankManager = new RankManager();
        }

        UUID uuid = player.getUUID();
        List<RankDefinition> ranks = rankManager.getAllRanks();
        
        // These are columns 1 to 6 of the third row, so ranks past the sixth returned by
        // getAllRanks are not shown.
        int[] slots = {19, 20, 21, 22, 23, 24};

        long curBlocks = StatisticsTracker.get(uuid, StatType.BLOCKS_BROKEN);
        long curMobs = StatisticsTracker.get(uuid, StatType.MOBS_KILLED);
        long curPlaytime = PlaytimeTracker.getPlaytimeMinutes(uuid);
        // The balance falls back to 0 when the economy manager is null, so the balance line still
        // renders.
        long curBalance = PluvEconomy.getInstance().getEconomyManager() != null ? PluvEconomy.getInstance().getEconomyManager().getBalance(uuid) : 0;

        for (int i = 0; i < Math.min(ranks.size(), slots.length); i++) {
            int slot = slots[i];
            RankDefinition rank = ranks.get(i);

            boolean claimed = rankManager.hasClaimedRank(uuid, rank.getId());
            boolean eligible = rankManager.canAchieveRank(uuid, rank);
            
            ItemStack rankIcon;
            // A claimed rank is shown as claimed even if canAchieveRank would also return true.
            if (claimed) {
                rankIcon = ItemBuilder.of(Items.DIAMOND_BLOCK)
                        .name("§a✔ " + rank.getDisplayName() + " " + rank.getPrefix())
                        .lore("§7Статус: §aПолучено", "§7Префикс: " + rank.getPrefix())
                        .enchantGlint(true)
                        .build();
            } else if (eligible) {
                rankIcon = ItemBuilder.of(Items.GOLD_BLOCK)
                        .name("§e★ " + rank.getDisplayName() + " " + rank.getPrefix())
                        .lore("§7Статус: §eГотово к получению!", "§7Бонус: §6" + CurrencyUtil.format(rank.getReward().getBonusCents()), "", "§e➤ Нажмите, чтобы забрать ранг!")
                        .enchantGlint(true)
                        .build();
                
                menu.setClickHandler(slot, (p) -> {
                    // The outcome comes from claimRank at click time, not from the eligibility
                    // computed when the menu was built. Only a successful claim plays the sound,
                    // sends the message and reopens the menu.
                    boolean success = rankManager.claimRank(p, rank.getId());
                    if (success) {
                        p.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.MASTER, 1.0f, 1.0f);
                        p.sendSystemMessage(Component.literal("§a✔ Вы получили ранг " + rank.getDisplayName() + " " + rank.getPrefix()));
                        open(p); // refresh
                    } else {
                        p.sendSystemMessage(Component.literal("§c✘ Вы не можете получить этот ранг!"));
                    }
                });
            } else {
                RankDefinition.Requirements req = rank.getRequirements();
                // Each requirement line pairs the current value read before the loop with the
                // rank's target, for example 120 / 500 for blocks.
                rankIcon = ItemBuilder.of(Items.COAL_BLOCK)
                        .name("§8🔒 " + rank.getDisplayName())
                        .lore(
                            "§7Прогресс требований:",
                            "§7• Блоки: §f" + curBlocks + " / " + req.blocksNeeded,
                            "§7• Мобы: §f" + curMobs + " / " + req.mobsNeeded,
                            "§7• Время: §f" + curPlaytime + " / " + req.playtimeMinutes + "м",
                            "§7• Баланс: §6" + CurrencyUtil.format(curBalance) + " / " + CurrencyUtil.format(req.balanceCents),
                            "",
                            "§cВыполните требования для разблокировки!"
                        )
                        .build();
            }

            menu.setItem(slot, rankIcon);
        }
    }
}
