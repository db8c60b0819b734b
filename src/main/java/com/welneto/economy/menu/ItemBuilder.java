package com.welneto.economy.menu;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;

/**
 * Item stack creator using the DataComponents API.
 * Fluent API for creating items with custom names, lore, and other components.
 */
public class ItemBuilder {
    /**
     * The builder changes this one stack in place, and build() returns that same instance, so
     * calls made after build() still change the returned stack.
     */
    private final ItemStack stack;

    private ItemBuilder(ItemLike item) {
        this.stack = new ItemStack(item);
    }

    /**
     * Create a new item builder from any item-like object.
     */
    public static ItemBuilder of(ItemLike item) {
        return new ItemBuilder(item);
    }

    /**
     * Set the display name.
     */
    public ItemBuilder name(String displayName) {
        // Null or empty text gives an empty name; anything else goes through parseColoredText, so
        // the name is non-italic unless a §o code sets italic.
        stack.set(DataComponents.CUSTOM_NAME, parseColoredText(displayName));
        return this;
    }

    /**
     * Set the display name using a Component.
     */
    public ItemBuilder name(Component component) {
        stack.set(DataComponents.CUSTOM_NAME, component);
        return this;
    }

    /**
     * Set the lore (tooltip lines).
     */
    public ItemBuilder lore(String... lines) {
        // Each line is parsed on its own, so a colour code on one line does not carry into the
        // next line.
        return lore(Arrays.stream(lines)
                .map(ItemBuilder::parseColoredText)
                .collect(Collectors.toList()));
    }

    /**
     * Set the lore using a list of Components.
     */
    public ItemBuilder lore(List<Component> lines) {
        // Replaces any existing lore; if lore is called twice, only the last set of lines is kept.
        stack.set(DataComponents.LORE, new ItemLore(lines));
        return this;
    }

    /**
     * Set the stack amount.
     */
    public ItemBuilder amount(int count) {
        stack.setCount(count);
        return this;
    }

    /**
     * Set the custom model data.
     */
    public ItemBuilder customModelData(int value) {
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(value));
        return this;
    }

    /**
     * Mark the item as glowing (enchantment glint effect).
     */
    public ItemBuilder enchantGlint(boolean glint) {
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, glint);
        return this;
    }

    /**
     * Hide the tooltip when hovering.
     */
    public ItemBuilder hideTooltip() {
        stack.set(DataComponents.HIDE_TOOLTIP, Unit.INSTANCE);
        return this;
    }

    /**
     * Build and return the final item stack.
     */
    public ItemStack build() {
        return stack;
    }

    /**
     * Parses a string with § color codes and converts to a Component.
     */
    public static Component parseColoredText(String text) {
        // Returns early without the italic-off style, so an empty name or lore line has no
        // explicit italic setting.
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }

        // The parent's italic=false, set on return, is inherited by every appended part unless
        // that part sets italic itself (only §o does).
        MutableComponent result = Component.empty();
        // Split right before each § so every part starts with its code
        String[] parts = text.split("(?=§)");

        // Parts are "§" plus a code plus text, e.g. "§cRed§lBold" splits into "§cRed" and
        // "§lBold"; the empty check skips any empty piece the split produces.
        for (String part : parts) {
            if (part.isEmpty()) continue;

            // Every part starts from an empty style, so codes do not stack: in "§l§cX" the bold
            // applies only to the empty part, and "X" is red but not bold.
            Style style = Style.EMPTY;
            String content = part;

            // Check if this part starts with §
            if (part.startsWith("§") && part.length() >= 2) {
                // Only the lowercase codes listed below are recognised. An uppercase or unknown
                // code is still dropped from the text and leaves the part unstyled. A lone "§" at
                // the very end is kept as literal text.
                char code = part.charAt(1);
                content = part.substring(2);

                // Apply the style based on the color/format code
                switch (code) {
                    case '0': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.BLACK)); break;
                    case '1': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.DARK_BLUE)); break;
                    case '2': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.DARK_GREEN)); break;
                    case '3': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.DARK_AQUA)); break;
                    case '4': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.DARK_RED)); break;
                    case '5': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.DARK_PURPLE)); break;
                    case '6': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.GOLD)); break;
                    case '7': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.GRAY)); break;
                    case '8': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.DARK_GRAY)); break;
                    case '9': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.BLUE)); break;
                    case 'a': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.GREEN)); break;
                    case 'b': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.AQUA)); break;
                    case 'c': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.RED)); break;
                    case 'd': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.LIGHT_PURPLE)); break;
                    case 'e': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.YELLOW)); break;
                    case 'f': style = style.withColor(TextColor.fromLegacyFormat(ChatFormatting.WHITE)); break;
                    case 'k': style = style.withObfuscated(true); break;
                    case 'l': style = style.withBold(true); break;
                    case 'm': style = style.withStrikethrough(true); break;
                    case 'n': style = style.withUnderlined(true); break;
                    case 'o': style = style.withItalic(true); break;
                    // Gives the same result as having no code, because each part already starts
                    // unstyled.
                    case 'r': style = Style.EMPTY; break;
                }
            }

            result.append(Component.literal(content).withStyle(style));
        }

        // Disable italic by default for menu items
        return result.withStyle(Style.EMPTY.withItalic(false));
    }
}
