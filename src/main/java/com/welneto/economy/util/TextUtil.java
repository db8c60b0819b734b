/*
 * Builds colored chat components and text progress bars with § formatting codes.
 */
package com.welneto.economy.util;

import net.minecraft.network.chat.Component;

public class TextUtil {

    /**
     * Every & becomes §, so "&aHi" turns green; a literal & in the text is converted too.
     */
    public static Component colored(String text) {
        return Component.literal(text.replace("&", "§"));
    }

    public static Component success(String message) {
        return colored("§a" + message);
    }

    public static Component error(String message) {
        return colored("§c" + message);
    }

    public static Component info(String message) {
        return colored("§7" + message);
    }

    /**
     * A max of 0 or less gives an all-grey bar. Otherwise the fraction is clamped to 0..1 and
     * rounded, e.g. current 3, max 10 and length 20 give 6 green bars and 14 grey.
     */
    public static String progressBar(int current, int max, int barLength) {
        if (max <= 0) {
            return "§7" + "|".repeat(barLength);
        } else {
            float percent = Math.min(1.0f, Math.max(0.0f, (float) current / max));

            int filled = Math.round(barLength * percent);

            int empty = barLength - filled;

            return "§a" + "|".repeat(Math.max(0, filled)) + "§7" + "|".repeat(Math.max(0, empty));
        }
    }
}
