// Stand-in for the host: CommandDispatcher, the command tree and the parser that runs a command line against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Brigadier's own dispatcher parses the line exactly as given, but here a leading slash
        // and the outer spaces are dropped first.
        String line = input.startsWith("/") ? input.substring(1) : input;
        StringReader reader = new StringReader(line.strip());
        Map<String, Object> arguments = new LinkedHashMap<>();
        // The message carries the line as plain text, without Brigadier's marker of where parsing
        // stopped.
        String[] error = {"Unknown or incomplete command: " + line};
        Command<S> command = parse(root, reader, source, arguments, error);
        if (command == null) throw new CommandSyntaxException(error[0]);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, String[] error) {
        int start = reader.getCursor();
        for (int pass = 0; pass < 2; pass++) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child.isLiteral() != (pass == 0) || !child.canUse(source)) continue;
                reader.setCursor(start);
                if (child.isLiteral()) {
                    if (!reader.readUnquotedString().equals(child.getName())) continue;
                } else {
                    try {
                        arguments.put(child.getName(), child.getType().parse(reader));
                    } catch (CommandSyntaxException e) {
                        error[0] = e.getMessage();
                        continue;
                    }
                }
                if (!reader.canRead()) {
                    if (child.getCommand() != null) return child.getCommand();
                } else if (reader.peek() == ' ') {
                    while (reader.canRead() && reader.peek() == ' ') reader.skip();
                    Command<S> found = parse(child, reader, source, arguments, error);
                    if (found != null) return found;
                }
                if (!child.isLiteral()) arguments.remove(child.getName());
            }
        }
        reader.setCursor(start);
        return null;
    }
}
