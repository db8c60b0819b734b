// Stand-in for Brigadier's ArgumentType (not the real library).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses exactly one space-separated word of input into a value. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
