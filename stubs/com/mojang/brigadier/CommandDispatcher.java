// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: a tree of literal and argument nodes; execute
// parses a typed line (without the slash) against the source's permissions and runs the command reached.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        Command<S> command = walk(root, reader, source, args, error);
        if (command == null) {
            if (error[0] == null || error[0].getCursor() == 0) throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, 0);
            throw error[0];
        }
        return command.run(new CommandContext<>(source, input, args));
    }

    /**
     * Children are tried depth first, and a literal whose word matches does not stop its argument
     * siblings from being tried after deeper parsing fails; Brigadier tries only that literal once
     * its word matches, so this stub accepts some lines Brigadier rejects.
     */
    private Command<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, CommandSyntaxException[] error) {
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                if (!child.isLiteral()) args.put(child.getName(), value);
                if (!reader.canRead()) {
                    if (child.getCommand() != null) return child.getCommand();
                    throw reader.error("Unknown or incomplete command, see below for error");
                }
                reader.skip();
                Command<S> c = walk(child, reader, source, args, error);
                if (c != null) return c;
            } catch (CommandSyntaxException e) {
                keep(error, e);
            }
            if (!child.isLiteral()) args.remove(child.getName());
            reader.setCursor(start);
        }
        keep(error, new CommandSyntaxException("Incorrect argument for command", reader.getString(), start));
        return null;
    }

    /** Keeps the error that got furthest; at a tie an argument's own error beats a literal mismatch. */
    private static void keep(CommandSyntaxException[] error, CommandSyntaxException e) {
        CommandSyntaxException best = error[0];
        if (best == null || e.getCursor() > best.getCursor()
                || e.getCursor() == best.getCursor() && best.getRawMessage().startsWith("Incorrect")) error[0] = e;
    }
}
