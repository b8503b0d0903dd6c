// Stand-in for Brigadier (Mojang's command library): a small working replacement, see README.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.List;

/** Holds the command tree and runs command lines, one space-separated word per node. */
public class CommandDispatcher<S> {

    private final CommandNode<S> root = new LiteralCommandNode<>("", null, source -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        // Splitting on runs of spaces means one argument can never hold a space, unlike Brigadier,
        // whose string arguments can read quoted text.
        for (String word : input.trim().split(" +")) {
            node = step(node, word, context);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(context);
    }

    /** What the last, partly typed word of {@code input} may become. */
    public List<String> getCompletionSuggestions(String input, S source) {
        // Takes the raw text and a source and returns plain strings at once, where Brigadier's
        // takes parse results and returns a future of `Suggestions`.
        String[] words = input.split(" ", -1);
        CommandContext<S> context = new CommandContext<>(source);
        SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
        try {
            CommandNode<S> node = root;
            for (int i = 0; i < words.length - 1; i++) {
                node = step(node, words[i], context);
            }
            for (CommandNode<S> child : childrenOf(node)) {
                if (child.canUse(source)) {
                    child.listSuggestions(context, builder);
                }
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        return builder.build();
    }

    /** The child of {@code node} that takes {@code word}; a redirect continues at its target's children. */
    private CommandNode<S> step(CommandNode<S> node, String word, CommandContext<S> context)
            throws CommandSyntaxException {
        CommandSyntaxException error = null;
        for (CommandNode<S> child : childrenOf(node)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                if (child.parse(word, context)) {
                    return child;
                }
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }

    private static <S> List<CommandNode<S>> childrenOf(CommandNode<S> node) {
        return new ArrayList<>((node.getRedirect() != null ? node.getRedirect() : node).getChildren());
    }
}
