/*
 * Maps a dye color to its stained glass pane item and builds that pane with an empty custom name,
 * giving a filler stack that shows no label.
 */
package com.welneto.economy.menu.util;

import com.welneto.economy.menu.ItemBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GlassPaneColors {

    public static ItemStack filler(DyeColor color) {
        Item glass = switch (color) {
            case BLACK -> Items.BLACK_STAINED_GLASS_PANE;
            case GRAY -> Items.GRAY_STAINED_GLASS_PANE;
            case LIGHT_GRAY -> Items.LIGHT_GRAY_STAINED_GLASS_PANE;
            case WHITE -> Items.WHITE_STAINED_GLASS_PANE;
            case RED -> Items.RED_STAINED_GLASS_PANE;
            case GREEN -> Items.GREEN_STAINED_GLASS_PANE;
            case BLUE -> Items.BLUE_STAINED_GLASS_PANE;
            case YELLOW -> Items.YELLOW_STAINED_GLASS_PANE;
            case PURPLE -> Items.PURPLE_STAINED_GLASS_PANE;
            // Any color without its own case, such as ORANGE or CYAN, falls back to the plain
            // uncolored glass pane.
            default -> Items.GLASS_PANE;
        };
        return ItemBuilder.of(glass).name(Component.empty()).build();
    }
}
