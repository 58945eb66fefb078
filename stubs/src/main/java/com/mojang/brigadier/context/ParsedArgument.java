// Stand-in for com.mojang.brigadier.context.ParsedArgument of Mojang's brigadier library: only what the mod uses.
package com.mojang.brigadier.context;

/** An argument's parsed value and where it was typed. */
public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    public StringRange getRange() {
        return range;
    }

    public T getResult() {
        return result;
    }
}
