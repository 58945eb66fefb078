// Stand-in for net.minecraft.commands.SharedSuggestionProvider of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

/** What a command source offers for completions, and the helpers that filter candidates by what is typed. */
public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();

    /** Whether the typed text starts the candidate, or starts a part of it after '_', '.', '/' or ':'. */
    static boolean matchesSubStr(String input, String candidate) {
        for (int at = 0; at >= 0 && at <= candidate.length(); ) {
            if (candidate.startsWith(input, at)) return true;
            int next = -1;
            for (char c : new char[] {'_', '.', '/', ':'}) {
                int i = candidate.indexOf(c, at);
                if (i >= 0 && (next < 0 || i < next)) next = i;
            }
            at = next < 0 ? -1 : next + 1;
        }
        return false;
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (matchesSubStr(typed, candidate.toLowerCase(Locale.ROOT))) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) candidates::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(String[] candidates, SuggestionsBuilder builder) {
        return suggest(Arrays.asList(candidates), builder);
    }
}
