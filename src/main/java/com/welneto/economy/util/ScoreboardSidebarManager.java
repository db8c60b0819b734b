/*
 * Keeps a sidebar on the server scoreboard showing a player's name, balance and rank. On every
 * 20th post tick the handler calls updateSidebar for each online player. That method creates and
 * displays the objective the first time, clears old info lines and writes five fresh ones. Balance
 * and rank come from managers stored through the two setters; until they are set, a balance of 0
 * and a fixed default rank name are shown.
 */
package com.welneto.economy.util;

import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;
import com.welneto.economy.rank.RankDefinition;
import com.welneto.economy.rank.RankManager;

import java.util.ArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "pluveconomy", bus = EventBusSubscriber.Bus.GAME)
public class ScoreboardSidebarManager {

    private static EconomyManager economyManager;
    private static RankManager rankManager;
    /**
     * Counts ticks so the update runs only on multiples of 20.
     */
    private static int tickCounter = 0;
    private static final String OBJECTIVE_NAME = "pluv_sidebar";

    public static void setEconomyManager(EconomyManager manager) {
        economyManager = manager;
    }

    public static void setRankManager(RankManager manager) {
        rankManager = manager;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;

        if (tickCounter % 20 != 0) {
            return;
        }

        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            updateSidebar(player, server);
        }
    }

    public static void updateSidebar(ServerPlayer player, MinecraftServer server) {
        Scoreboard scoreboard = server.getScoreboard();
        Objective objective = scoreboard.getObjective(OBJECTIVE_NAME);

        // Created with a blank number format, so the scores that order the lines aren't drawn; the
        // objective is put in the sidebar slot only at creation.
        if (objective == null) {
            objective = scoreboard.addObjective(
                    OBJECTIVE_NAME,
                    ObjectiveCriteria.DUMMY,
                    Component.literal("\u00a76\u00a7lPLUV ECONOMY"),
                    ObjectiveCriteria.RenderType.INTEGER,
                    true,
                    BlankFormat.INSTANCE
            );
            scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, objective);
        }

        long cents = economyManager != null ? economyManager.getBalance(player.getUUID()) : 0;
        String formattedBalance = CurrencyUtil.format(cents);

        RankDefinition rank = rankManager != null ? rankManager.getCurrentRank(player.getUUID()) : null;
        String rankName = rank != null ? rank.getDisplayName() : "Новичок";

        // Each line is a score holder whose name is the text itself. The closing separator starts
        // with an extra color code so its name differs from the opening one, since identical names
        // would be the same holder and show as one line.
        String[] lines = new String[]{
                "\u00a78\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500",
                "\u00a77Игрок: \u00a7f" + player.getScoreboardName(),
                "\u00a77Баланс: \u00a7e" + formattedBalance,
                "\u00a77Ранг: \u00a7d" + rankName,
                "\u00a70\u00a78\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"
        };

        // Drop stale info lines before writing the current ones
        for (ScoreHolder holder : new ArrayList<>(scoreboard.getTrackedPlayers())) {
            // Because the text is the holder name, a changed balance or rank makes a new holder;
            // resetting every holder with an info prefix removes the outdated lines.
            String name = holder.getScoreboardName();
            if (name.startsWith("\u00a77Игрок:") || name.startsWith("\u00a77Баланс:") || name.startsWith("\u00a77Ранг:")) {
                scoreboard.resetAllPlayerScores(holder);
            }
        }

        // Scores run from 5 down to 1; the sidebar lists higher scores first, so the lines show in
        // array order.
        for (int i = 0; i < lines.length; i++) {
            int score = lines.length - i;
            ScoreHolder holder = ScoreHolder.forNameOnly(lines[i]);
            ScoreAccess access = scoreboard.getOrCreatePlayerScore(holder, objective);
            access.set(score);
        }
    }
}
