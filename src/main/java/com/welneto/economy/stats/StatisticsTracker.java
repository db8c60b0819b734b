package com.welneto.economy.stats;

import com.welneto.economy.PluvEconomy;
import com.welneto.economy.database.DatabaseManager;
import com.welneto.economy.database.StatisticsDAO;
import com.welneto.economy.economy.CurrencyUtil;
import com.welneto.economy.economy.EconomyManager;
import com.welneto.economy.rewards.BoosterManager;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Отслеживание игровой статистики игроков.
 * Накапливает данные в RAM (ConcurrentHashMap) и сбрасывает в БД каждые 60 сек.
 */
@EventBusSubscriber(modid = "pluveconomy", bus = EventBusSubscriber.Bus.GAME)
public class StatisticsTracker {

    // UUID -> Map<StatType, AtomicLong>
    private static final ConcurrentHashMap<UUID, EnumMap<StatType, AtomicLong>> cache = new ConcurrentHashMap<>();
    private static final Set<BlockPos> PLACED_BLOCKS = ConcurrentHashMap.newKeySet();
    
    private static DatabaseManager dbManager;
    private static StatisticsDAO statsDAO;
    private static int tickCounter = 0;

    /**
     * Until this runs, statsDAO is null, so loading, saving and record writes are skipped.
     */
    public static void initialize(DatabaseManager db) {
        dbManager = db;
        statsDAO = db.getStatisticsDAO();
    }

    /**
     * Увеличить значение статистики игрока в кэше.
     */
    public static void increment(UUID uuid, StatType type) {
        increment(uuid, type, 1L);
    }

    public static void increment(UUID uuid, StatType type, long amount) {
        // AtomicLong lets concurrent callers add to the same counter without losing updates. The
        // EnumMap itself is only read after it is built.
        cached(uuid).get(type).addAndGet(amount);
    }

    /**
     * Максимальная установка значения статистики игрока (для записи рекордов).
     */
    public static void setAtLeast(UUID uuid, StatType type, long value) {
        // The stored value only ever rises: if it holds 40, a call with 25 leaves 40 and a call
        // with 55 sets 55. The result is written to the database at once rather than waiting for
        // the periodic flush.
        long updatedValue = cached(uuid).get(type).updateAndGet(current -> Math.max(current, value));
        if (statsDAO != null) {
            statsDAO.setStat(uuid, type.getDbKey(), updatedValue);
        }
    }

    /**
     * Получить значение статистики (из кэша, если онлайн).
     */
    public static long get(UUID uuid, StatType type) {
        // A player not in the cache reads as 0, even if values are stored in the database.
        EnumMap<StatType, AtomicLong> map = cache.get(uuid);
        return map != null ? map.get(type).get() : 0;
    }

    /**
     * Загрузить статистику игрока из БД в кэш.
     */
    public static void loadPlayer(UUID uuid) {
        if (statsDAO != null) {
            cached(uuid);
        }
    }

    /**
     * Keeps a map already cached for this UUID: one seeded while the player was offline holds
     * changes that are not saved yet. A player not in the cache is seeded from saved values (0
     * without a DAO), so the next save keeps stored totals and a record is taken against them.
     */
    private static EnumMap<StatType, AtomicLong> cached(UUID uuid) {
        return cache.computeIfAbsent(uuid, k -> {
            Map<StatType, Long> loaded = statsDAO != null ? statsDAO.loadStats(uuid) : null;
            EnumMap<StatType, AtomicLong> map = new EnumMap<>(StatType.class);
            for (StatType t : StatType.values()) {
                // Every stat type gets an entry even when the DAO returns null or leaves a type
                // out, so get and increment can read any type without a null check.
                map.put(t, new AtomicLong(loaded != null ? loaded.getOrDefault(t, 0L) : 0));
            }
            return map;
        });
    }

    /**
     * Удалить статистику игрока из кэша и сохранить в БД.
     */
    public static void unloadPlayer(UUID uuid) {
        // The flush must come before removal, because flushPlayer saves only UUIDs still present
        // in the cache.
        flushPlayer(uuid);
        cache.remove(uuid);
    }

    /**
     * Сохранить статистику конкретного игрока в БД (не выгружая из кэша).
     */
    private static void flushPlayer(UUID uuid) {
        if (statsDAO != null && cache.containsKey(uuid)) {
            EnumMap<StatType, AtomicLong> map = cache.get(uuid);
            // Counters are copied into a snapshot, so the DAO gets fixed numbers while other
            // threads may keep changing the live values.
            Map<StatType, Long> saveMap = new EnumMap<>(StatType.class);
            for (Map.Entry<StatType, AtomicLong> entry : map.entrySet()) {
                saveMap.put(entry.getKey(), entry.getValue().get());
            }
            statsDAO.saveStats(uuid, saveMap);
        }
    }

    /**
     * Сохранить всех игроков в БД.
     */
    public static void flushAll() {
        if (statsDAO != null) {
            // Iterating a ConcurrentHashMap key set does not throw if players are added or removed
            // during the loop.
            for (UUID uuid : cache.keySet()) {
                flushPlayer(uuid);
            }
        }
    }

    // ===================== СОБЫТИЯ =====================

    // Награды за добычу руды по ключу блока
    private static final Map<String, Long> ORE_REWARDS = new HashMap<>();
    static {
        ORE_REWARDS.put("minecraft:coal_ore", 2L);
        ORE_REWARDS.put("minecraft:deepslate_coal_ore", 2L);
        ORE_REWARDS.put("minecraft:copper_ore", 2L);
        ORE_REWARDS.put("minecraft:deepslate_copper_ore", 2L);
        ORE_REWARDS.put("minecraft:iron_ore", 5L);
        ORE_REWARDS.put("minecraft:deepslate_iron_ore", 5L);
        ORE_REWARDS.put("minecraft:gold_ore", 8L);
        ORE_REWARDS.put("minecraft:deepslate_gold_ore", 8L);
        ORE_REWARDS.put("minecraft:nether_gold_ore", 4L);
        ORE_REWARDS.put("minecraft:lapis_ore", 4L);
        ORE_REWARDS.put("minecraft:deepslate_lapis_ore", 4L);
        ORE_REWARDS.put("minecraft:redstone_ore", 4L);
        ORE_REWARDS.put("minecraft:deepslate_redstone_ore", 4L);
        ORE_REWARDS.put("minecraft:diamond_ore", 25L);
        ORE_REWARDS.put("minecraft:deepslate_diamond_ore", 25L);
        ORE_REWARDS.put("minecraft:emerald_ore", 30L);
        ORE_REWARDS.put("minecraft:deepslate_emerald_ore", 30L);
        ORE_REWARDS.put("minecraft:nether_quartz_ore", 3L);
        ORE_REWARDS.put("minecraft:ancient_debris", 100L);
    }

    /**
     * Sugar cane, melons and pumpkins: crops with no age, ripe as soon as they stand. Their stems
     * are not crops.
     */
    private static boolean isAgelessCrop(Block block, String blockKey) {
        return block instanceof SugarCaneBlock
                || ((blockKey.contains("melon") || blockKey.contains("pumpkin")) && !blockKey.contains("stem"));
    }

    /**
     * Ores and crops with no age pay on every break, so where one is placed is kept until it is
     * broken. Seeds and stems grow in place and are not kept.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        Block block = event.getState().getBlock();
        String blockKey = BuiltInRegistries.BLOCK.getKey(block).toString();
        if (ORE_REWARDS.containsKey(blockKey) || isAgelessCrop(block, blockKey)) {
            PLACED_BLOCKS.add(event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            increment(player.getUUID(), StatType.BLOCKS_BROKEN);
            
            // Определяем ключ блока в реестре
            BlockState state = event.getState();
            Block block = state.getBlock();
            String blockKey = BuiltInRegistries.BLOCK.getKey(block).toString();
            
            // An ore or an ageless crop that was placed here pays nothing.
            boolean placed = PLACED_BLOCKS.remove(event.getPos());

            // Проверяем, является ли блок рудой с наградой
            Long baseOreCents = ORE_REWARDS.get(blockKey);
            // Only ores listed with a positive amount pay. A paid ore returns here and is never
            // checked as a crop.
            if (baseOreCents != null && baseOreCents > 0 && !placed) {
                // Множитель бустера добычи руды
                double oreBoosterMult = BoosterManager.getMultiplier(player.getUUID(), BoosterManager.BoosterType.ORE_MINING);
                // Rounded to whole cents: a diamond ore worth 25 with a 1.5 multiplier gives 37.5,
                // which rounds to 38.
                long earned = Math.round(baseOreCents * oreBoosterMult);

                EconomyManager eco = PluvEconomy.getInstance().getEconomyManager();
                if (eco != null) {
                    eco.addBalance(player.getUUID(), earned, "Ore break: " + blockKey);
                    
                    // Сообщение игроку о заработке
                    String boosterMsg = oreBoosterMult > 1.0 ? " §a🚀 (Бустер Руды x" + (int)oreBoosterMult + "!)" : "";
                    // The displayed multiplier is cut to a whole number, so 1.5 shows as x1 while
                    // the payout uses 1.5.
                    player.sendSystemMessage(Component.literal("§a+" + CurrencyUtil.format(earned) + boosterMsg), true);
                }
                return;
            }

            // Если это не руда, проверяем, не созревший ли это урожай
            boolean isCrop = block instanceof CropBlock 
                          || block instanceof CocoaBlock
                          || block instanceof NetherWartBlock
                          || isAgelessCrop(block, blockKey);

            if (isCrop) {
                // Blocks with no age (melons, pumpkins, sugar cane) count as ripe unless placed.
                boolean isMaxAge = !placed;
                if (block instanceof CropBlock crop) {
                    isMaxAge = crop.isMaxAge(state);
                } else if (block instanceof CocoaBlock) {
                    // Cocoa counts as ripe only at age 2 and nether wart only at age 3. Other crop
                    // matches keep the default of true.
                    isMaxAge = state.getValue(BlockStateProperties.AGE_2) == 2;
                } else if (block instanceof NetherWartBlock) {
                    isMaxAge = state.getValue(BlockStateProperties.AGE_3) == 3;
                }

                if (isMaxAge) {
                    // Случайная награда от 2 до 5 за урожай, умноженная на бустер фермерства
                    long baseCropCents = ThreadLocalRandom.current().nextLong(2, 6);
                    double farmBoosterMult = BoosterManager.getMultiplier(player.getUUID(), BoosterManager.BoosterType.FARMING);
                    // With a 2.0 farming multiplier, the base of 2 to 5 pays 4 to 10.
                    long earned = Math.round(baseCropCents * farmBoosterMult);
                    
                    EconomyManager eco = PluvEconomy.getInstance().getEconomyManager();
                    if (eco != null) {
                        eco.addBalance(player.getUUID(), earned, "Crop harvest: " + blockKey);
                        String boosterMsg = farmBoosterMult > 1.0 ? " §a🌾 (Бустер Фермерства x" + (int)farmBoosterMult + "!)" : "";
                        player.sendSystemMessage(Component.literal("§a+" + CurrencyUtil.format(earned) + " §7(Урожай)" + boosterMsg), true);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onItemFished(ItemFishedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            increment(player.getUUID(), StatType.FISH_CAUGHT);
            
            // Начисляем награду за выловленные предметы
            NonNullList<ItemStack> drops = event.getDrops();
            // An empty catch still counts toward FISH_CAUGHT, since the counter is raised before
            // this check.
            if (drops.isEmpty()) return;

            long baseReward = 0;
            String caughtName = "Рыба";

            // Rewards add up over all drops, but caughtName keeps only the last drop's name. The
            // "bow" test skips keys containing "bowl", so bowls fall through to the 1-cent branch.
            for (ItemStack drop : drops) {
                String itemKey = BuiltInRegistries.ITEM.getKey(drop.getItem()).toString();
                
                if (itemKey.contains("cod") || itemKey.contains("salmon") || itemKey.contains("tropical_fish") || itemKey.contains("pufferfish")) {
                    // nextLong excludes its upper bound, so each fish adds 3 to 6.
                    baseReward += ThreadLocalRandom.current().nextLong(3, 7);
                    caughtName = drop.getHoverName().getString();
                } else if (itemKey.contains("enchanted_book") || itemKey.contains("nautilus_shell") || itemKey.contains("saddle") || itemKey.contains("name_tag") || (itemKey.contains("bow") && !itemKey.contains("bowl")) || itemKey.contains("fishing_rod")) {
                    // Сокровища! Драгоценные предметы из глубин
                    baseReward += ThreadLocalRandom.current().nextLong(15, 41);
                    // The range 15 to 41 excludes 41, so each treasure adds 15 to 40.
                    caughtName = "Сокровище: " + drop.getHoverName().getString();
                } else {
                    // Мусор или любые другие предметы
                    baseReward += 1;
                    caughtName = drop.getHoverName().getString();
                }
            }

            // Every drop adds at least 1, so this holds whenever drops is non-empty.
            if (baseReward > 0) {
                double fishBoosterMult = BoosterManager.getMultiplier(player.getUUID(), BoosterManager.BoosterType.FISHING);
                long totalReward = Math.round(baseReward * fishBoosterMult);
                
                EconomyManager eco = PluvEconomy.getInstance().getEconomyManager();
                if (eco != null) {
                    eco.addBalance(player.getUUID(), totalReward, "Fishing: " + caughtName);
                    String boosterMsg = fishBoosterMult > 1.0 ? " §a🎣 (Бустер Рыбалки x" + (int)fishBoosterMult + "!)" : "";
                    player.sendSystemMessage(Component.literal("§a+" + CurrencyUtil.format(totalReward) + " §7(" + caughtName + ")" + boosterMsg), true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only deaths whose damage source is a player count. A player victim counts as
        // PLAYERS_KILLED and anything else as MOBS_KILLED.
        if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            if (event.getEntity() instanceof ServerPlayer) {
                increment(killer.getUUID(), StatType.PLAYERS_KILLED);
            } else {
                increment(killer.getUUID(), StatType.MOBS_KILLED);
            }
        }
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            // Adds the stack size of the crafted result, so one craft yielding 4 sticks adds 4.
            increment(event.getEntity().getUUID(), StatType.ITEMS_CRAFTED, event.getCrafting().getCount());
        }
    }

    @SubscribeEvent
    public static void onItemSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            // Counts the size of the smelted stack taken, not the number of events.
            increment(event.getEntity().getUUID(), StatType.ITEMS_COOKED, event.getSmelting().getCount());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            loadPlayer(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            unloadPlayer(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        
        // Сохранение статистики и времени игры раз в минуту (1200 тиков = 60 сек)
        if (tickCounter >= 1200) {
            // The counter is reset to 0 rather than reduced by 1200, so saves run every 1200 ticks
            // counted from the last save.
            tickCounter = 0;
            
            // Обработать время игры онлайн-игроков
            PlaytimeTracker.flushOnlinePlayers();

            // Сохранить стату игроков в БД
            flushAll();
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Обрабатываем время игры перед остановкой сервера
        PlaytimeTracker.flushOnlinePlayers();
        
        // Сохраняем статистику всех игроков
        flushAll();
    }
}
