// Stand-in for Brigadier (Mojang's command library): a small working replacement, see README.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Gathers the completions that fit what is typed so far, once each. */
public class SuggestionsBuilder {

    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining.toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        if (text.toLowerCase(Locale.ROOT).startsWith(remaining) && !result.contains(text)) {
            result.add(text);
        }
        return this;
    }

    public List<String> build() {
        return List.copyOf(result);
    }

    public CompletableFuture<List<String>> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
