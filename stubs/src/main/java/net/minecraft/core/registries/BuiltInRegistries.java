// Stand-in for Minecraft's BuiltInRegistries (not the real game): the vanilla ids the mod and the console use.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Holds only the listed vanilla ids, not the game's full registries.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("air");
    public static final Registry<Item> ITEM = new Registry<>("air");
    /**
     * With no default, get gives null for an unknown entity id, while the game's entity registry
     * falls back to pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(null);

    private static final String BLOCKS = "air stone cobblestone dirt sand gravel grass_block obsidian glass beacon spawner chest "
            + "ender_chest hopper torch dark_oak_door barrier coal_block iron_block gold_block diamond_block oak_planks "
            + "oak_log birch_log spruce_log jungle_log acacia_log dark_oak_log green_wool lime_wool red_wool white_wool "
            + "glass_pane white_stained_glass_pane light_gray_stained_glass_pane gray_stained_glass_pane "
            + "black_stained_glass_pane red_stained_glass_pane green_stained_glass_pane blue_stained_glass_pane "
            + "yellow_stained_glass_pane purple_stained_glass_pane coal_ore deepslate_coal_ore copper_ore "
            + "deepslate_copper_ore iron_ore deepslate_iron_ore gold_ore deepslate_gold_ore nether_gold_ore lapis_ore "
            + "deepslate_lapis_ore redstone_ore deepslate_redstone_ore diamond_ore deepslate_diamond_ore emerald_ore "
            + "deepslate_emerald_ore nether_quartz_ore ancient_debris melon pumpkin melon_stem pumpkin_stem redstone_wire";

    /** Block ids with no item of the same id. */
    private static final Set<String> BLOCK_ONLY = Set.of("wheat", "carrots", "potatoes", "beetroots", "cocoa", "melon_stem", "pumpkin_stem",
            "redstone_wire");

    private static final String ITEMS = "arrow tipped_arrow spectral_arrow barrier blaze_powder book clock compass "
            + "diamond_chestplate diamond_pickaxe diamond_sword diamond_axe iron_pickaxe iron_sword iron_helmet enchanted_book "
            + "filled_map fishing_rod golden_apple enchanted_golden_apple gold_nugget green_dye lime_dye orange_dye red_dye "
            + "knowledge_book netherite_sword nether_star paper potion splash_potion coal raw_iron raw_gold raw_copper "
            + "iron_ingot gold_ingot copper_ingot diamond emerald lapis_lazuli redstone netherite_ingot netherite_scrap "
            + "rotten_flesh bone gunpowder ender_pearl blaze_rod ghast_tear string spider_eye slime_ball wheat carrot "
            + "potato beetroot wheat_seeds apple cooked_beef cooked_porkchop bread bone_meal leather flint feather clay_ball "
            + "name_tag saddle zombie_spawn_egg skeleton_spawn_egg spider_spawn_egg creeper_spawn_egg blaze_spawn_egg "
            + "enderman_spawn_egg wither_skeleton_spawn_egg iron_golem_spawn_egg shulker_spawn_egg guardian_spawn_egg "
            + "elytra totem_of_undying shield bow crossbow trident mace shears flint_and_steel cod salmon tropical_fish "
            + "pufferfish nautilus_shell stick bowl leather_boots";

    private static final Map<String, Integer> FOOD_NUTRITION = Map.ofEntries(
            Map.entry("apple", 4), Map.entry("golden_apple", 4), Map.entry("enchanted_golden_apple", 4),
            Map.entry("bread", 5), Map.entry("carrot", 3), Map.entry("potato", 1), Map.entry("beetroot", 1),
            Map.entry("cooked_beef", 8), Map.entry("cooked_porkchop", 8), Map.entry("rotten_flesh", 4),
            Map.entry("spider_eye", 2), Map.entry("cod", 2), Map.entry("salmon", 2), Map.entry("tropical_fish", 1),
            Map.entry("pufferfish", 1));

    private static final Set<String> STACKS_OF_16 = Set.of("ender_pearl");

    private static final String ENTITIES = "zombie skeleton spider cave_spider creeper drowned husk stray zombie_villager "
            + "silverfish slime magma_cube phantom blaze ghast enderman witch piglin_brute vindicator evoker ravager "
            + "guardian wither_skeleton hoglin zoglin pillager shulker breeze warden elder_guardian wither ender_dragon "
            + "pig cow sheep chicken villager player";

    static {
        // Each listed id becomes a plain Block, even where the game uses a subclass, as it does
        // for chests, doors, hoppers and stems.
        for (String id : BLOCKS.split(" ")) {
            BLOCK.register(id, new Block());
        }
        BLOCK.register("shulker_box", new ShulkerBoxBlock());
        BLOCK.register("purple_shulker_box", new ShulkerBoxBlock());
        BLOCK.register("wheat", new CropBlock(BlockStateProperties.AGE_7));
        BLOCK.register("carrots", new CropBlock(BlockStateProperties.AGE_7));
        BLOCK.register("potatoes", new CropBlock(BlockStateProperties.AGE_7));
        BLOCK.register("beetroots", new CropBlock(BlockStateProperties.AGE_3));
        BLOCK.register("sugar_cane", new SugarCaneBlock());
        BLOCK.register("cocoa", new CocoaBlock());
        BLOCK.register("nether_wart", new NetherWartBlock());

        for (Block block : BLOCK.values()) {
            String id = BLOCK.getKey(block).getPath();
            if (!BLOCK_ONLY.contains(id)) {
                int max = block instanceof ShulkerBoxBlock ? 1 : 64;
                ITEM.register(id, id.equals("air") ? new Item(Map.of(), 64) : new BlockItem(block, Map.of(), max));
            }
        }
        // Items such as wheat_seeds, carrot, potato and redstone become plain Items here, while in
        // the game they are block items that place crops or redstone wire.
        for (String id : ITEMS.split(" ")) {
            ITEM.register(id, makeItem(id));
        }
        for (String id : ENTITIES.split(" ")) {
            ENTITY_TYPE.register(id, new EntityType<>());
        }
    }

    /** The item's kind and default data follow from its id. */
    private static Item makeItem(String id) {
        // Only FOOD is set here; the game's items also carry default data such as durability and
        // attribute modifiers.
        Map<DataComponentType<?>, Object> components = new HashMap<>();
        if (FOOD_NUTRITION.containsKey(id)) {
            components.put(DataComponents.FOOD, FOOD_NUTRITION.get(id));
        }
        if (id.endsWith("_sword")) return new SwordItem(components, 1);
        if (id.matches(".*_(pickaxe|axe|shovel|hoe)")) return new DiggerItem(components, 1);
        if (id.matches(".*_(helmet|chestplate|leggings|boots)")) return new ArmorItem(components, 1);
        if (id.matches("bow|crossbow")) return new ProjectileWeaponItem(components, 1);
        if (id.matches("(splash_|lingering_)?potion")) return new PotionItem(components, 1);
        switch (id) {
            case "shield": return new ShieldItem(components, 1);
            case "elytra": return new ElytraItem(components, 1);
            case "trident": return new TridentItem(components, 1);
            case "mace": return new MaceItem(components, 1);
            case "shears": return new ShearsItem(components, 1);
            case "flint_and_steel": return new FlintAndSteelItem(components, 1);
            default: break;
        }
        int max = id.matches("fishing_rod|totem_of_undying|saddle|enchanted_book|knowledge_book") ? 1
                : STACKS_OF_16.contains(id) ? 16 : 64;
        return new Item(components, max);
    }

    private BuiltInRegistries() {
    }
}
