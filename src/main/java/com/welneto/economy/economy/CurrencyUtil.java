package com.welneto.economy.economy;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Utility class for currency formatting and conversion.
 * 
 * - Cents are stored in the database as "Credits"
 * - 100 Cents = 1 Item (Ⓟ)
 */
public class CurrencyUtil {
    /**
     * Format cents value to a readable string with Ⓟ symbol
     * e.g., 500 -> "5 Ⓟ"
     * e.g., 575 -> "5 Ⓟ 75 ¢"
     * e.g., 50 -> "50 ¢"
     * 
     * @param cents Cents (smallest unit)
     * @return formatted string with symbols
     */
    public static String format(long cents) {
        long coins = toCoins(cents);
        long rem = toCentsRemainder(cents);

        if (coins == 0) {
            return rem + " ¢";
        } else if (rem == 0) {
            return coins + " Ⓟ";
        } else {
            return coins + " Ⓟ " + rem + " ¢";
        }
    }

    /**
     * Format cents value to a compact string
     * e.g., 500 -> "5Ⓟ"
     * e.g., 575 -> "5.75Ⓟ"
     * 
     * @param cents Cents (smallest unit)
     * @return formatted short string
     */
    public static String formatShort(long cents) {
        long coins = toCoins(cents);
        long rem = toCentsRemainder(cents);

        if (rem == 0) {
            return coins + "Ⓟ";
        } else {
            return String.format("%d.%02d\u24C5", coins, rem);
        }
    }

    /**
     * Format cents value as a colored Component
     */
    public static Component formatColored(long cents) {
        long coins = toCoins(cents);
        long rem = toCentsRemainder(cents);

        if (coins == 0) {
            return Component.literal(rem + " ¢").withStyle(ChatFormatting.YELLOW);
        } else if (rem == 0) {
            return Component.literal(coins + " Ⓟ").withStyle(ChatFormatting.GOLD);
        } else {
            return Component.literal(coins + " Ⓟ ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(rem + " ¢").withStyle(ChatFormatting.YELLOW));
        }
    }

    /**
     * Parse cents from a string.
     * 
     * Supports:
     * - "5" -> 500 cents
     * - "5.00" -> 500 cents
     * - "0.50" -> 50 cents
     * 
     * @param input String representation
     * @return cents value
     * @throws IllegalArgumentException if invalid
     */
    public static long parseCents(String input) {
        if (input == null || input.trim().isEmpty()) {
            throw new IllegalArgumentException("Input cannot be empty");
        }

        input = input.trim();

        // Reject negative values explicitly
        if (input.startsWith("-")) {
            throw new IllegalArgumentException("Negative values not allowed");
        }

        try {
            if (input.contains(".")) {
                // The limit -1 keeps an empty fraction, so "5." fails as a bad number.
                String[] parts = input.split("\\.", -1);
                if (parts.length > 2) {
                    throw new IllegalArgumentException("Invalid format");
                }

                long coins = Long.parseLong(parts[0]);
                // Handle fractional part (extend or truncate to match cents)
                String centsStr = parts[1];
                if (centsStr.length() == 1)
                    centsStr += "0";
                else if (centsStr.length() > 2)
                    centsStr = centsStr.substring(0, 2);

                long cents = Long.parseLong(centsStr);
                return Math.addExact(Math.multiplyExact(coins, 100L), cents);
            } else {
                // Whole numbers are read as coins
                long coins = Long.parseLong(input);
                return Math.multiplyExact(coins, 100L);
            }
        } catch (NumberFormatException | ArithmeticException e) {
            // An amount too large for a long in cents is as bad as one that isn't a number.
            throw new IllegalArgumentException("Invalid number format");
        }
    }

    /**
     * Convert cents to coins (whole part)
     * 
     * @param cents Cents value
     * @return coins (whole part)
     */
    public static long toCoins(long cents) {
        return cents / 100L;
    }

    /**
     * Get remainder cents (fractional part)
     * 
     * @param cents Cents value
     * @return remainder cents (0-99)
     */
    public static long toCentsRemainder(long cents) {
        return cents % 100L;
    }
}
