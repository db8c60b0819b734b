// Stand-in for Minecraft's Items (not the real game): the item constants the mod names, from the ITEM registry.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = get("air");
    public static final Item ARROW = get("arrow");
    public static final Item BARRIER = get("barrier");
    public static final Item BLACK_STAINED_GLASS_PANE = get("black_stained_glass_pane");
    public static final Item BLAZE_POWDER = get("blaze_powder");
    public static final Item BLUE_STAINED_GLASS_PANE = get("blue_stained_glass_pane");
    public static final Item BOOK = get("book");
    public static final Item CHEST = get("chest");
    public static final Item CLOCK = get("clock");
    public static final Item COAL_BLOCK = get("coal_block");
    public static final Item COMPASS = get("compass");
    public static final Item DARK_OAK_DOOR = get("dark_oak_door");
    public static final Item DIAMOND_BLOCK = get("diamond_block");
    public static final Item DIAMOND_CHESTPLATE = get("diamond_chestplate");
    public static final Item DIAMOND_PICKAXE = get("diamond_pickaxe");
    public static final Item DIAMOND_SWORD = get("diamond_sword");
    public static final Item ENCHANTED_BOOK = get("enchanted_book");
    public static final Item ENDER_CHEST = get("ender_chest");
    public static final Item FILLED_MAP = get("filled_map");
    public static final Item FISHING_ROD = get("fishing_rod");
    public static final Item GLASS_PANE = get("glass_pane");
    public static final Item GOLDEN_APPLE = get("golden_apple");
    public static final Item GOLD_BLOCK = get("gold_block");
    public static final Item GOLD_NUGGET = get("gold_nugget");
    public static final Item GRASS_BLOCK = get("grass_block");
    public static final Item GRAY_STAINED_GLASS_PANE = get("gray_stained_glass_pane");
    public static final Item GREEN_DYE = get("green_dye");
    public static final Item GREEN_STAINED_GLASS_PANE = get("green_stained_glass_pane");
    public static final Item GREEN_WOOL = get("green_wool");
    public static final Item HOPPER = get("hopper");
    public static final Item KNOWLEDGE_BOOK = get("knowledge_book");
    public static final Item LIGHT_GRAY_STAINED_GLASS_PANE = get("light_gray_stained_glass_pane");
    public static final Item LIME_DYE = get("lime_dye");
    public static final Item LIME_WOOL = get("lime_wool");
    public static final Item NETHERITE_SWORD = get("netherite_sword");
    public static final Item NETHER_STAR = get("nether_star");
    public static final Item ORANGE_DYE = get("orange_dye");
    public static final Item PAPER = get("paper");
    public static final Item POTION = get("potion");
    public static final Item PURPLE_STAINED_GLASS_PANE = get("purple_stained_glass_pane");
    public static final Item RED_DYE = get("red_dye");
    public static final Item RED_STAINED_GLASS_PANE = get("red_stained_glass_pane");
    public static final Item RED_WOOL = get("red_wool");
    public static final Item SPAWNER = get("spawner");
    public static final Item SPECTRAL_ARROW = get("spectral_arrow");
    public static final Item STONE = get("stone");
    public static final Item TIPPED_ARROW = get("tipped_arrow");
    public static final Item WHITE_STAINED_GLASS_PANE = get("white_stained_glass_pane");
    public static final Item YELLOW_STAINED_GLASS_PANE = get("yellow_stained_glass_pane");

    /**
     * Looks items up in the ITEM registry instead of registering them as Minecraft does; an id
     * absent there throws while the class initializes.
     */
    private static Item get(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(key)) {
            throw new IllegalStateException("No item " + key);
        }
        return BuiltInRegistries.ITEM.get(key);
    }

    private Items() {
    }
}
