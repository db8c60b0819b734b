/*
 * Runs a rotating shop of six randomly chosen listings that refreshes every ten minutes. rotate
 * builds each listing in three steps: it rolls a rarity by weight, picks an entry from that
 * rarity's static pool, and randomizes the entry's price and stock within its ranges. Callers poll
 * tick, which triggers a rotation once the interval has passed. purchaseItem sells one unit from a
 * slot, charging through the injected economy manager when one is set, and hands the item to the
 * player. rotate replaces currentItems and lastRotationTime together, and these two fields hold
 * all listing state.
 */
package com.welneto.economy.shop;

import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class BlackMarketManager {

    /**
     * Ten minutes; tick compares elapsed time against it, and getNextRotationTime adds it to
     * lastRotationTime.
     */
    private static final long ROTATION_INTERVAL_SECONDS = 600;

    /**
     * Both rotate and purchases change this list in place, and getCurrentItems returns this same
     * list.
     */
    private final List<ShopItem> currentItems = new ArrayList<>();
    private Instant lastRotationTime = Instant.now();
    private int rotationId = 0;
    /**
     * Set after construction through setEconomyManager; until it is set, purchases skip the
     * balance check and the deduction.
     */
    private EconomyManager economyManager;

    public BlackMarketManager() {
        // Filling the listing here gives the shop six items from the start, before any tick.
        rotate();
    }

    public void setEconomyManager(EconomyManager economyManager) {
        this.economyManager = economyManager;
    }

    /**
     * The caller must call this repeatedly, because nothing here schedules it. rotate stamps
     * lastRotationTime with the current time, so the next interval counts from when the rotation
     * ran, not from the previous deadline.
     */
    public void tick() {
        long elapsed = Duration.between(lastRotationTime, Instant.now()).getSeconds();
        if (elapsed >= ROTATION_INTERVAL_SECONDS) {
            rotate();
        }
    }

    public void rotate() {
        // Clearing first drops the previous rotation's listings and their remaining stock, so slot
        // indices refer only to the new set.
        currentItems.clear();
        rotationId++;
        lastRotationTime = Instant.now();

        Random rand = new Random();

        for (int i = 0; i < 6; i++) {
            ShopRarity rarity = selectRarity(rand);
            List<PoolItem> pool = getPool(rarity);

            PoolItem selected = pool.get(rand.nextInt(pool.size()));
            // nextDouble is in [0, 1) and the cast truncates, so the price runs from minPrice up
            // to maxPrice minus one; for the diamond entry, 200 + (long)(0.999 * 300) = 499.
            long price = selected.minPrice + (long) (rand.nextDouble() * (selected.maxPrice - selected.minPrice));
            // The + 1 makes maxStock reachable: for 32..128, nextInt(97) yields 0..96, which gives
            // a stock of 32..128.
            int stock = selected.minStock + rand.nextInt(selected.maxStock - selected.minStock + 1);

            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(selected.id));
            // A lookup that yields air would give an empty display stack, so stone is shown
            // instead, while the listing keeps the pool id.
            if (item == Items.AIR) {
                item = Items.STONE;
            }

            // Total and remaining stock both start at the rolled stock.
            currentItems.add(new ShopItem(
                    selected.id,
                    new ItemStack(item),
                    price,
                    stock,
                    stock,
                    rarity
            ));
        }
    }

    // Weighted random pick across all rarities
    private ShopRarity selectRarity(Random rand) {
        // With weights 70, 25 and 5 the total is 100, so the roll is 0..99.
        int totalWeight = Arrays.stream(ShopRarity.values()).mapToInt(ShopRarity::getWeight).sum();
        int roll = rand.nextInt(totalWeight);

        int current = 0;
        // The running bounds are 70, 95 and 100, so a roll of 0..69 gives COMMON, 70..94 gives
        // RARE and 95..99 gives LEGENDARY.
        for (ShopRarity rarity : ShopRarity.values()) {
            current += rarity.getWeight();
            if (roll < current) {
                return rarity;
            }
        }
        return ShopRarity.COMMON;
    }

    /**
     * The switch covers all three rarities, and each pool is non-empty, so rotate's random index
     * always has entries to pick from.
     */
    private List<PoolItem> getPool(ShopRarity rarity) {
        return switch (rarity) {
            case COMMON -> COMMON_POOL;
            case RARE -> RARE_POOL;
            case LEGENDARY -> LEGENDARY_POOL;
        };
    }

    public List<ShopItem> getCurrentItems() {
        return currentItems;
    }

    /**
     * Returns false for an out-of-range slot, a sold-out listing, too small a balance or a failed
     * deduction; only the last three send the player a message.
     */
    public boolean purchaseItem(ServerPlayer player, int slot) {
        if (slot < 0 || slot >= currentItems.size()) {
            return false;
        }

        ShopItem item = currentItems.get(slot);

        if (item.getStockRemaining() <= 0) {
            player.sendSystemMessage(Component.literal("§cТовар распродан!"));
            return false;
        }

        long price = item.getPriceCents();

        // The balance is read first so a short balance gets the message with the needed price, and
        // removeBalance's own result still guards the actual deduction.
        if (economyManager != null) {
            long balance = economyManager.getBalance(player.getUUID());
            if (balance < price) {
                player.sendSystemMessage(Component.literal("§c✘ Недостаточно средств! Вам нужно: §6" + CurrencyUtil.format(price)));
                return false;
            }

            boolean deducted = economyManager.removeBalance(player.getUUID(), price, "BlackMarket buy " + item.getItemId());
            if (!deducted) {
                player.sendSystemMessage(Component.literal("§c✘ Ошибка при списании баланса!"));
                return false;
            }
        }

        // Stock drops only after payment succeeds, so a failed charge leaves it unchanged.
        item.setStockRemaining(item.getStockRemaining() - 1);

        // Copying keeps the listing's display stack untouched, and the count is forced to one
        // because each purchase sells a single unit.
        ItemStack toGive = item.getDisplayStack().copy();
        toGive.setCount(1);

        // If the inventory cannot take the stack, it is dropped at the player so the paid item is
        // not lost.
        if (!player.getInventory().add(toGive)) {
            player.drop(toGive, false);
        }

        return true;
    }

    public String getTimeUntilRotation() {
        Duration duration = Duration.between(Instant.now(), getNextRotationTime());
        long seconds = duration.getSeconds();
        // Clamped to zero because tick may not have rotated yet after the deadline passed; for
        // example, 125 seconds left formats as "2m 5s".
        if (seconds < 0) seconds = 0;

        long minutes = seconds / 60;
        seconds = seconds % 60;

        return minutes + "m " + seconds + "s";
    }

    public Instant getNextRotationTime() {
        return lastRotationTime.plusSeconds(ROTATION_INTERVAL_SECONDS);
    }

    /**
     * One pool entry: a registry id with the price bounds and stock bounds that rotate randomizes
     * between.
     */
    private static class PoolItem {
        String id;
        long minPrice;
        long maxPrice;
        int minStock;
        int maxStock;

        PoolItem(String id, long minPrice, long maxPrice, int minStock, int maxStock) {
            this.id = id;
            this.minPrice = minPrice;
            this.maxPrice = maxPrice;
            this.minStock = minStock;
            this.maxStock = maxStock;
        }
    }

    /**
     * Used for about 70% of slots; each entry reads id, minPrice, maxPrice, minStock, maxStock.
     */
    private static final List<PoolItem> COMMON_POOL = Arrays.asList(
            new PoolItem("minecraft:iron_ingot", 10, 50, 32, 128),
            new PoolItem("minecraft:coal", 5, 15, 32, 128),
            new PoolItem("minecraft:oak_log", 5, 20, 32, 128),
            new PoolItem("minecraft:cobblestone", 3, 10, 64, 128),
            new PoolItem("minecraft:arrow", 5, 15, 32, 64),
            new PoolItem("minecraft:torch", 3, 8, 32, 128),
            new PoolItem("minecraft:bread", 5, 15, 16, 64),
            new PoolItem("minecraft:glass", 5, 10, 32, 64),
            new PoolItem("minecraft:bone_meal", 3, 8, 32, 64),
            new PoolItem("minecraft:leather", 8, 20, 16, 64),
            new PoolItem("minecraft:paper", 3, 8, 32, 64),
            new PoolItem("minecraft:flint", 5, 10, 16, 64),
            new PoolItem("minecraft:string", 3, 10, 16, 64),
            new PoolItem("minecraft:feather", 3, 8, 16, 64),
            new PoolItem("minecraft:clay_ball", 5, 12, 16, 64)
    );

    /**
     * Used for about 25% of slots.
     */
    private static final List<PoolItem> RARE_POOL = Arrays.asList(
            new PoolItem("minecraft:diamond", 200, 500, 4, 16),
            new PoolItem("minecraft:emerald", 150, 400, 4, 16),
            new PoolItem("minecraft:golden_apple", 300, 600, 2, 8),
            new PoolItem("minecraft:ender_pearl", 100, 300, 4, 16),
            new PoolItem("minecraft:blaze_rod", 100, 250, 4, 16),
            new PoolItem("minecraft:ghast_tear", 200, 400, 2, 8),
            new PoolItem("minecraft:name_tag", 150, 350, 2, 8),
            new PoolItem("minecraft:saddle", 200, 400, 2, 4),
            new PoolItem("minecraft:zombie_spawn_egg", 500, 1000, 1, 4),
            new PoolItem("minecraft:skeleton_spawn_egg", 500, 1000, 1, 4),
            new PoolItem("minecraft:spider_spawn_egg", 400, 800, 1, 4),
            new PoolItem("minecraft:creeper_spawn_egg", 600, 1200, 1, 4),
            new PoolItem("minecraft:blaze_spawn_egg", 800, 1500, 1, 3),
            new PoolItem("minecraft:enderman_spawn_egg", 700, 1400, 1, 3)
    );

    /**
     * Used for about 5% of slots.
     */
    private static final List<PoolItem> LEGENDARY_POOL = Arrays.asList(
            new PoolItem("minecraft:netherite_ingot", 5000, 10000, 1, 3),
            new PoolItem("minecraft:enchanted_golden_apple", 3000, 6000, 1, 2),
            new PoolItem("minecraft:elytra", 8000, 10000, 1, 1),
            new PoolItem("minecraft:nether_star", 5000, 8000, 1, 2),
            new PoolItem("minecraft:totem_of_undying", 4000, 7000, 1, 2),
            new PoolItem("minecraft:beacon", 6000, 10000, 1, 1),
            new PoolItem("minecraft:spawner", 8000, 15000, 1, 1),
            new PoolItem("minecraft:wither_skeleton_spawn_egg", 3000, 5000, 1, 2),
            new PoolItem("minecraft:iron_golem_spawn_egg", 4000, 7000, 1, 1),
            new PoolItem("minecraft:shulker_spawn_egg", 3500, 6000, 1, 2),
            new PoolItem("minecraft:guardian_spawn_egg", 2000, 4000, 1, 2)
    );
}
