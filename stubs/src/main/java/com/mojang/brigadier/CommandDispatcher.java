// Stand-in for Mojang's Brigadier CommandDispatcher (not the real code).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        int cursor = 0;
        // Each argument parses exactly one space-separated token, while Brigadier lets an
        // argument's reader consume spaces, as greedy strings do.
        for (String token : input.split(" ", -1)) {
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getType() == null && child.getName().equals(token)) next = child;
            }
            for (CommandNode<S> child : node.getChildren()) {
                if (next != null) break;
                if (child.getType() == null) continue;
                try {
                    arguments.put(child.getName(), child.getType().parse(token));
                    next = child;
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                }
            }
            if (error != null && next == null) throw error;
            cursor += token.length();
            if (next == null) throw unknown(input, cursor);
            cursor++;
            node = next;
        }
        if (node.getCommand() == null) throw unknown(input, input.length());
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private static CommandSyntaxException unknown(String input, int cursor) {
        return new CommandSyntaxException("Unknown or incomplete command at position " + cursor + ": "
                + input.substring(0, cursor) + "<--[HERE]");
    }
}
