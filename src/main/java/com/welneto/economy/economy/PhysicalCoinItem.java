package com.welneto.economy.economy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Utility for creating physical coin items
 */
public class PhysicalCoinItem {
    /**
     * Create a physical coin ItemStack
     *
     * @param denomination Value in cents
     * @return ItemStack representing the coin
     */
    public static ItemStack createCoin(long denomination) {
        // Use gold nugget as the base item
        ItemStack stack = new ItemStack(Items.GOLD_NUGGET);

        // Set custom model data so the model changes
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(1001));

        // Set custom name (overrides "Gold Nugget")
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal("§6Ⓟ PluvCoin"));

        // Set lore (hovering text)
        List<Component> lore = List.of(
                Component.literal("§7Value: §e" + CurrencyUtil.format(denomination)),
                Component.literal("§8InternalID: " + denomination) // Hidden ID for retrieval
        );
        stack.set(DataComponents.LORE, new ItemLore(lore));

        return stack;
    }

    /**
     * Check if an ItemStack is a physical coin
     */
    public static boolean isCoin(ItemStack stack) {
        if (stack.isEmpty() || !stack.is(Items.GOLD_NUGGET))
            return false;

        // Check for custom model data number
        CustomModelData cmd = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        return cmd != null && cmd.value() == 1001;
    }

    /**
     * Get the denomination (value) of a coin from the lore ID
     */
    public static long getDenomination(ItemStack stack) {
        if (!isCoin(stack))
            return 0;

        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null && !lore.lines().isEmpty()) {
            // Parse the hidden ID from the lore lines, ignoring color codes
            for (Component line : lore.lines()) {
                String text = ChatFormatting.stripFormatting(line.getString());
                if (text.startsWith("InternalID: ")) {
                    try {
                        long value = Long.parseLong(text.substring("InternalID: ".length()).trim());
                        return value > 0 ? value : 0;
                    } catch (NumberFormatException e) {
                        // Ignore
                    }
                }
            }
        }
        return 0;
    }
}
