package com.welneto.economy.auction;

import com.welneto.economy.PluvEconomy;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;
import com.welneto.economy.rewards.BoosterManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Система продажи предметов в любое время с динамическими ценами.
 * Цены зависят от количества продаж за последние 30 минут (спрос/предложение).
 */
public class SellbackManager {

    // Базовые цены
    private static final Map<String, Long> BASE_PRICES = new HashMap<>();

    // Отслеживание продаж для игровой экономики: itemId -> deque of timestamps
    private static final Map<String, Deque<Long>> RECENT_SELLS = new ConcurrentHashMap<>();

    static {
        BASE_PRICES.put("minecraft:cobblestone", 1L);
        BASE_PRICES.put("minecraft:stone", 1L);
        BASE_PRICES.put("minecraft:dirt", 1L);
        BASE_PRICES.put("minecraft:sand", 1L);
        BASE_PRICES.put("minecraft:gravel", 1L);
        BASE_PRICES.put("minecraft:oak_log", 2L);
        BASE_PRICES.put("minecraft:birch_log", 2L);
        BASE_PRICES.put("minecraft:spruce_log", 2L);
        BASE_PRICES.put("minecraft:jungle_log", 2L);
        BASE_PRICES.put("minecraft:acacia_log", 2L);
        BASE_PRICES.put("minecraft:dark_oak_log", 2L);
        BASE_PRICES.put("minecraft:oak_planks", 1L);
        BASE_PRICES.put("minecraft:coal", 3L);
        BASE_PRICES.put("minecraft:raw_iron", 5L);
        BASE_PRICES.put("minecraft:raw_gold", 8L);
        BASE_PRICES.put("minecraft:raw_copper", 4L);
        BASE_PRICES.put("minecraft:iron_ingot", 8L);
        BASE_PRICES.put("minecraft:gold_ingot", 12L);
        BASE_PRICES.put("minecraft:copper_ingot", 6L);
        BASE_PRICES.put("minecraft:diamond", 50L);
        BASE_PRICES.put("minecraft:emerald", 40L);
        BASE_PRICES.put("minecraft:lapis_lazuli", 5L);
        BASE_PRICES.put("minecraft:redstone", 3L);
        BASE_PRICES.put("minecraft:netherite_ingot", 500L);
        BASE_PRICES.put("minecraft:netherite_scrap", 150L);
        BASE_PRICES.put("minecraft:ancient_debris", 100L);
        BASE_PRICES.put("minecraft:rotten_flesh", 1L);
        BASE_PRICES.put("minecraft:bone", 1L);
        BASE_PRICES.put("minecraft:gunpowder", 2L);
        BASE_PRICES.put("minecraft:ender_pearl", 10L);
        BASE_PRICES.put("minecraft:blaze_rod", 8L);
        BASE_PRICES.put("minecraft:ghast_tear", 15L);
        BASE_PRICES.put("minecraft:nether_star", 1000L);
        BASE_PRICES.put("minecraft:string", 1L);
        BASE_PRICES.put("minecraft:spider_eye", 2L);
        BASE_PRICES.put("minecraft:slime_ball", 3L);
        BASE_PRICES.put("minecraft:wheat", 1L);
        BASE_PRICES.put("minecraft:carrot", 1L);
        BASE_PRICES.put("minecraft:potato", 1L);
        BASE_PRICES.put("minecraft:beetroot", 1L);
        BASE_PRICES.put("minecraft:cooked_beef", 3L);
        BASE_PRICES.put("minecraft:cooked_porkchop", 3L);
        BASE_PRICES.put("minecraft:bread", 2L);
    }

    /**
     * Calculates sell price of an ItemStack based on its ID and recent sell volume.
     *
     * @param stack The ItemStack to check.
     * @return The sell price in cents.
     */
    public static long getPrice(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String key = rl.toString();
        Long basePrice = BASE_PRICES.get(key);
        if (basePrice == null) return 0;

        // Снижение цены при частых продажах
        Deque<Long> sells = RECENT_SELLS.getOrDefault(key, new ArrayDeque<>());
        long now = System.currentTimeMillis();
        int recentCount = 0;
        synchronized (sells) {
            // Удалить старые записи
            while (!sells.isEmpty() && sells.peekFirst() < now - 30 * 60 * 1000L) {
                sells.pollFirst();
            }
            recentCount = sells.size();
        }

        // Падение цены: -5% за каждую недавнюю продажу, не ниже 25%
        double multiplier = Math.max(0.25, 1.0 - 0.05 * recentCount);
        return Math.max(1, (long) (basePrice * multiplier));
    }

    /**
     * Sells the given ItemStack to the player's currency balance.
     *
     * @param player The server player.
     * @param stack The ItemStack to sell.
     * @return The total amount earned in cents.
     */
    public static long sell(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return 0;

        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String key = rl.toString();
        long pricePerUnit = getPrice(stack);

        if (pricePerUnit <= 0) {
            player.sendSystemMessage(Component.literal("§cЭтот предмет нельзя продать."));
            return 0;
        }

        int count = stack.getCount();
        long rawCents = pricePerUnit * count;
        
        // Проверка бустера "sellhand"
        double sellBoosterMult = BoosterManager.getMultiplier(player.getUUID(), BoosterManager.BoosterType.SELLHAND);
        long totalCents = Math.round(rawCents * sellBoosterMult);

        EconomyManager economyManager = PluvEconomy.getInstance().getEconomyManager();
        // With no economy nothing can be paid, so nothing is sold.
        if (economyManager == null) return 0;
        economyManager.addBalance(player.getUUID(), totalCents, "Sellhand: " + key);

        // Track sell volume to lower future prices
        Deque<Long> sells = RECENT_SELLS.computeIfAbsent(key, k -> new ArrayDeque<>());
        synchronized (sells) {
            for (int i = 0; i < count; i++) {
                sells.addLast(System.currentTimeMillis());
            }
        }

        String boosterMsg = sellBoosterMult > 1.0 ? " §a(Бустер Продаж x" + (int)sellBoosterMult + "!)" : "";
        player.sendSystemMessage(Component.literal("§a✔ Вы продали " + count + "x " + stack.getHoverName().getString() + " за §6" + CurrencyUtil.format(totalCents) + boosterMsg));
        stack.setCount(0);

        return totalCents;
    }
}
