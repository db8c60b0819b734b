// Stand-in for Minecraft's ChatFormatting (not the real game).
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
    DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE;

    /** Removes every § code (the § and the character after it). */
    public static String stripFormatting(String text) {
        return text == null ? null : text.replaceAll("§.?", "");
    }
}
