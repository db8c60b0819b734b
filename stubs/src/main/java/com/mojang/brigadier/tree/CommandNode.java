// Stand-in for Brigadier's CommandNode (not the real library).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * One node of the command tree. A node with no argument type is a literal that
 * matches its exact name; otherwise it is an argument that parses one word.
 */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement == null ? s -> true : requirement;
    }

    public String getName() {
        return name;
    }

    /** The argument type, or null for a literal node. */
    public ArgumentType<?> getType() {
        return type;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    /** Children in insertion order (read-only view). */
    public List<CommandNode<S>> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /**
     * Adds a child. If a child of the same kind with the same name exists, the two
     * are merged: the newer command wins when non-null, and children merge recursively.
     * Returns the node now in the tree.
     */
    public CommandNode<S> addChild(CommandNode<S> node) {
        for (CommandNode<S> existing : children) {
            if (existing.name.equals(node.name) && existing.isLiteral() == node.isLiteral()) {
                if (node.command != null) {
                    existing.command = node.command;
                }
                for (CommandNode<S> grandchild : node.children) {
                    existing.addChild(grandchild);
                }
                return existing;
            }
        }
        children.add(node);
        return node;
    }
}
