// Stand-in for Brigadier's CommandDispatcher (not the real library).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the command tree and runs command lines against it. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    /** Adds a command to the root, merging with an existing one of the same name. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return root.addChild(command.build());
    }

    /** Parses and runs one command line (no leading slash); returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String trimmed = input == null ? "" : input.trim();
        if (trimmed.isEmpty()) {
            throw new CommandSyntaxException("Unknown command: ");
        }
        // Input is cut at spaces, so every argument takes exactly one word. Brigadier instead
        // reads arguments from a StringReader, where a type such as a greedy or quoted string may
        // consume spaces.
        String[] words = trimmed.split(" +");
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            CommandNode<S> next = null;
            CommandSyntaxException firstParseError = null;
            // A literal with the exact name wins over any argument.
            for (CommandNode<S> child : node.getChildren()) {
                if (child.isLiteral() && child.canUse(source) && child.getName().equals(word)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (child.isLiteral() || !child.canUse(source)) {
                        continue;
                    }
                    try {
                        // The first argument child that parses is taken. Brigadier tries every
                        // candidate and keeps the best parse.
                        Object value = child.getType().parse(word);
                        arguments.put(child.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (firstParseError == null) {
                            firstParseError = e;
                        }
                    }
                }
            }
            if (next == null) {
                if (i == 0) {
                    throw new CommandSyntaxException("Unknown command: " + word);
                }
                if (firstParseError != null) {
                    throw firstParseError;
                }
                throw new CommandSyntaxException("Incorrect argument for command: " + word);
            }
            node = next;
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }
}
