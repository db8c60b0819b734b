// Stand-in for Brigadier's LongArgumentType (not the real library).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A whole number no smaller than a minimum. */
public final class LongArgumentType implements ArgumentType<Long> {
    /**
     * Only a minimum is kept, whereas Brigadier's LongArgumentType also has a maximum, which
     * longArg(min) sets to Long.MAX_VALUE.
     */
    private final long min;

    private LongArgumentType(long min) {
        this.min = min;
    }

    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Long.class);
    }

    @Override
    public Long parse(String word) throws CommandSyntaxException {
        long value;
        try {
            value = Long.parseLong(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid long '" + word + "'");
        }
        if (value < min) {
            throw new CommandSyntaxException("Long must not be less than " + min + ", found " + value);
        }
        return value;
    }
}
