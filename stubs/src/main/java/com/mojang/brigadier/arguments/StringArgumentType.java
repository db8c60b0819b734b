// Stand-in for Brigadier's StringArgumentType (not the real library).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** A single word taken as-is. */
public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
