package com.welneto.economy.auction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Auction category enum with auto-detect support.
 */
public enum AuctionCategory {

    /**
     * Display names are the player-facing labels, and the items are the icons shown for each
     * category.
     */
    BLOCKS("Блоки", Items.GRASS_BLOCK),
    WEAPONS("Оружие", Items.DIAMOND_SWORD),
    ARMOR("Броня", Items.DIAMOND_CHESTPLATE),
    TOOLS("Инструменты", Items.DIAMOND_PICKAXE),
    POTIONS("Зелья", Items.POTION),
    FOOD("Еда", Items.GOLDEN_APPLE),
    SPAWNERS("Спавнеры", Items.SPAWNER),
    CUSTOM("Кастом", Items.NETHER_STAR),
    OTHER("Другое", Items.CHEST);

    private final String displayName;
    private final net.minecraft.world.item.Item icon;

    AuctionCategory(String displayName, net.minecraft.world.item.Item icon) {
        this.displayName = displayName;
        this.icon = icon;
    }

    public String getDisplayName() { return displayName; }
    public net.minecraft.world.item.Item getIcon() { return icon; }

    /**
     * Auto-detect category from ItemStack.
     */
    public static AuctionCategory categorize(ItemStack stack) {
        // An empty stack falls back to OTHER instead of being inspected.
        if (stack.isEmpty()) return OTHER;

        net.minecraft.world.item.Item item = stack.getItem();

        if (item instanceof net.minecraft.world.item.SwordItem ||
            item instanceof net.minecraft.world.item.ProjectileWeaponItem ||
            item instanceof net.minecraft.world.item.TridentItem ||
            item instanceof net.minecraft.world.item.MaceItem) {
            return WEAPONS;
        }

        if (item instanceof net.minecraft.world.item.ArmorItem ||
            item instanceof net.minecraft.world.item.ShieldItem ||
            item instanceof net.minecraft.world.item.ElytraItem) {
            return ARMOR;
        }

        if (item instanceof net.minecraft.world.item.DiggerItem ||
            item instanceof net.minecraft.world.item.ShearsItem ||
            item instanceof net.minecraft.world.item.FlintAndSteelItem) {
            return TOOLS;
        }

        if (item instanceof net.minecraft.world.item.PotionItem ||
            item == Items.TIPPED_ARROW ||
            item == Items.SPECTRAL_ARROW) {
            return POTIONS;
        }

        // This tests the stack's FOOD component, not the item type, so any stack carrying that
        // component counts as food.
        if (stack.has(net.minecraft.core.component.DataComponents.FOOD)) {
            return FOOD;
        }

        if (item == Items.SPAWNER) {
            return SPAWNERS;
        }

        if (item instanceof net.minecraft.world.item.BlockItem) {
            return BLOCKS;
        }

        return OTHER;
    }
}
