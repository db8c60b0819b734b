/*
 * Defines the auction categories, each with a display name and an icon item for menus, and maps an
 * item stack to one of them. categorize tests the item against groups in a fixed order and returns
 * the first group that matches, falling back to OTHER.
 */
package com.welneto.economy.auction;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

/**
 * Auction category enum with auto-detect support.
 */
public enum AuctionCategory {

    BLOCKS("Блоки", Items.GRASS_BLOCK),
    WEAPONS("Оружие", Items.DIAMOND_SWORD),
    ARMOR("Броня", Items.DIAMOND_CHESTPLATE),
    TOOLS("Инструменты", Items.DIAMOND_PICKAXE),
    POTIONS("Зелья", Items.POTION),
    FOOD("Еда", Items.GOLDEN_APPLE),
    SPAWNERS("Спавнеры", Items.SPAWNER),
    /**
     * categorize never returns CUSTOM.
     */
    CUSTOM("Кастом", Items.NETHER_STAR),
    OTHER("Другое", Items.CHEST);

    private final String displayName;
    private final Item icon;

    AuctionCategory(String displayName, Item icon) {
        this.displayName = displayName;
        this.icon = icon;
    }

    public String getDisplayName() { return displayName; }
    public Item getIcon() { return icon; }

    /**
     * Auto-detect category from ItemStack.
     */
    public static AuctionCategory categorize(ItemStack stack) {
        // Empty stacks go to OTHER before the item type is read.
        if (stack.isEmpty()) return OTHER;

        Item item = stack.getItem();

        if (item instanceof SwordItem ||
            item instanceof ProjectileWeaponItem ||
            item instanceof TridentItem ||
            item instanceof MaceItem) {
            return WEAPONS;
        }

        if (item instanceof ArmorItem ||
            item instanceof ShieldItem ||
            item instanceof ElytraItem) {
            return ARMOR;
        }

        if (item instanceof DiggerItem ||
            item instanceof ShearsItem ||
            item instanceof FlintAndSteelItem) {
            return TOOLS;
        }

        // Tipped and spectral arrows are matched by identity because they are not
        // ProjectileWeaponItem, which the weapon check uses for launchers such as bows, so they
        // reach this test.
        if (item instanceof PotionItem ||
            item == Items.TIPPED_ARROW ||
            item == Items.SPECTRAL_ARROW) {
            return POTIONS;
        }

        // Food is detected through the FOOD data component instead of a class, so any edible item
        // counts, and this test precedes the block test, so an edible BlockItem lands in FOOD
        // rather than BLOCKS.
        if (stack.has(DataComponents.FOOD)) {
            return FOOD;
        }

        // The spawner is itself a BlockItem, so this identity check must come before the generic
        // block test or spawners would land in BLOCKS.
        if (item == Items.SPAWNER) {
            return SPAWNERS;
        }

        if (item instanceof BlockItem) {
            return BLOCKS;
        }

        // Any item that matches none of the tests above ends up here.
        return OTHER;
    }
}
