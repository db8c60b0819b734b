/*
 * Builds a six-row chest screen listing a player's daily challenges in the second row and weekly
 * ones in the fifth, separated by a gray glass row, with a clock showing the time to each reset.
 * open() runs the three setup steps in order. The background fills all 54 slots first, so the
 * headers, clock and challenge items placed afterwards replace its panes. Each challenge is drawn
 * in one of three states: claimed, complete but unclaimed, or in progress. Only the complete state
 * gets a click handler, which claims through ChallengeManager and reopens the screen to redraw it.
 */
package com.welneto.economy.menu;

import com.welneto.economy.challenge.ActiveChallenge;
import com.welneto.economy.challenge.ChallengeManager;
import com.welneto.economy.economy.CurrencyUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Challenge UI.
 * Displays daily and weekly challenges with their progress.
 */
public class ChallengeMenu {

    public static void open(ServerPlayer player) {
        VirtualChestMenu.open(player, 6, Component.literal("§e⚔ Задания"), menu -> {
            setupBackground(menu);
            setupHeaderAndTimers(menu);
            setupChallenges(menu, player);
        });
    }

    private static void setupBackground(VirtualChestMenu menu) {
        ItemStack filler = ItemBuilder.of(Items.BLACK_STAINED_GLASS_PANE).name(" ").build();
        ItemStack divider = ItemBuilder.of(Items.GRAY_STAINED_GLASS_PANE).name(" ").build();
        for (int i = 0; i < 54; i++) {
            // Slots 27-35 form the fourth row, the divider between the daily and weekly sections;
            // every other slot starts as black filler.
            if (i >= 27 && i <= 35) {
                menu.setItem(i, divider);
            } else {
                menu.setItem(i, filler);
            }
        }
    }

    private static void setupHeaderAndTimers(VirtualChestMenu menu) {
        menu.setItem(1, ItemBuilder.of(Items.PAPER).name("§bЕжедневные").build());
        menu.setItem(7, ItemBuilder.of(Items.PAPER).name("§dЕженедельные").build());

        // Time left until the next daily and weekly resets
        Instant now = Instant.now();
        // Both durations are measured from the same instant so the two lines agree.
        Duration untilDaily = Duration.between(now, ChallengeManager.getDailyResetTime());
        Duration untilWeekly = Duration.between(now, ChallengeManager.getWeeklyResetTime());

        ItemStack timer = ItemBuilder.of(Items.CLOCK)
                .name("§e⌚ Обновление")
                .lore(
                        "§7Дневные: §f" + formatDuration(untilDaily),
                        "§7Недельные: §f" + formatDuration(untilWeekly))
                .build();
        menu.setItem(49, timer);
    }

    /**
     * toDays gives whole days, while toHoursPart and toMinutesPart give only the remainder. For
     * example, 1 day 3 h 20 min becomes "1д 3ч" with minutes dropped, and 5 h 7 min becomes "5ч
     * 7м".
     */
    private static String formatDuration(Duration d) {
        long days = d.toDays();
        long hours = d.toHoursPart();
        long mins = d.toMinutesPart();
        if (days > 0)
            return days + "д " + hours + "ч";
        return hours + "ч " + mins + "м";
    }

    private static void setupChallenges(VirtualChestMenu menu, ServerPlayer player) {
        List<ActiveChallenge> daily = ChallengeManager.getActiveChallenges(player.getUUID(), "daily");
        List<ActiveChallenge> weekly = ChallengeManager.getActiveChallenges(player.getUUID(), "weekly");

        // Display daily at slots 10, 13, 16
        int[] dailySlots = { 10, 13, 16 };
        // At most three challenges per period are shown; extras are ignored, and missing ones
        // leave the filler pane in place.
        for (int i = 0; i < Math.min(daily.size(), dailySlots.length); i++) {
            setupChallengeItem(menu, player, dailySlots[i], daily.get(i));
        }

        // Display weekly at slots 37, 40, 43 (below the separator row)
        int[] weeklySlots = { 37, 40, 43 };
        for (int i = 0; i < Math.min(weekly.size(), weeklySlots.length); i++) {
            setupChallengeItem(menu, player, weeklySlots[i], weekly.get(i));
        }
    }

    private static void setupChallengeItem(VirtualChestMenu menu, ServerPlayer player, int slot,
            ActiveChallenge challenge) {
        ItemStack item;

        if (challenge.isClaimed()) {
            item = ItemBuilder.of(Items.KNOWLEDGE_BOOK)
                    .name("§a" + challenge.getDescription())
                    .lore("§a✔ Выполнено!")
                    .build();
        } else if (challenge.isComplete()) {
            // A complete challenge shows target / target and a full bar, whatever its stored
            // current progress.
            item = ItemBuilder.of(Items.ENCHANTED_BOOK)
                    .name("§a" + challenge.getDescription())
                    .lore(
                            "§7Прогресс: §f" + challenge.getTargetAmount() + " / " + challenge.getTargetAmount(),
                            createProgressBar(challenge.getTargetAmount(), challenge.getTargetAmount()),
                            "§7Награда: §6" + CurrencyUtil.formatShort(challenge.getRewardCents()),
                            "",
                            "§e➤ Нажмите, чтобы забрать!")
                    .enchantGlint(true)
                    .build();

            // Claims by the database id captured at render time; a false result leaves the screen
            // unchanged, with no sound or message.
            menu.setClickHandler(slot, p -> {
                if (ChallengeManager.claimChallenge(p.getUUID(), challenge.getDbId())) {
                    p.playNotifySound(SoundEvents.PLAYER_LEVELUP,
                            SoundSource.MASTER, 1.0f, 1.0f);
                    open(p); // re-render
                }
            });
        } else {
            // In-progress challenges get no click handler, so clicking them does nothing.
            item = ItemBuilder.of(Items.BOOK)
                    .name("§e" + challenge.getDescription())
                    .lore(
                            "§7Прогресс: §f" + challenge.getCurrentProgress() + " / " + challenge.getTargetAmount(),
                            createProgressBar(challenge.getCurrentProgress(), challenge.getTargetAmount()),
                            "§7Награда: §6" + CurrencyUtil.formatShort(challenge.getRewardCents()))
                    .build();
        }

        menu.setItem(slot, item);
    }

    /**
     * Scales the completion ratio onto ten bars and rounds it. Current 3 and target 7 give 3/7·10
     * ≈ 4.29, so 4 green bars followed by 6 gray ones. Progress beyond the target is capped at 10
     * filled bars.
     */
    private static String createProgressBar(int current, int target) {
        int bars = 10;
        int filled = (int) Math.round(((double) current / target) * bars);
        if (filled > bars)
            filled = bars;
        StringBuilder sb = new StringBuilder("§a");
        for (int i = 0; i < filled; i++)
            sb.append("|");
        sb.append("§7");
        for (int i = filled; i < bars; i++)
            sb.append("|");
        return sb.toString();
    }
}
