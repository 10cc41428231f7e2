// Stand-in for the host: CommandNode, one literal word or typed argument in the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestions;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public SuggestionProvider<S> getCustomSuggestions() {
        return suggestions;
    }

    public List<CommandNode<S>> getChildren() {
        return children;
    }

    public void addChild(CommandNode<S> node) {
        for (int i = 0; i < children.size(); i++) {
            CommandNode<S> old = children.get(i);
            // Merges only a node of the same name and kind and takes the new node's requirement;
            // Brigadier matches by name alone and keeps the existing node's requirement.
            if (old.name.equals(node.name) && old.isLiteral() == node.isLiteral()) {
                CommandNode<S> merged = new CommandNode<>(node.name, node.type, node.command != null ? node.command : old.command,
                        node.requirement, node.suggestions != null ? node.suggestions : old.suggestions);
                merged.children.addAll(old.children);
                node.children.forEach(merged::addChild);
                children.set(i, merged);
                return;
            }
        }
        children.add(node);
    }
}
