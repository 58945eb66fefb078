// Stand-in for net.minecraft.network.chat.contents.PlainTextContents of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat.contents;

import java.util.function.Consumer;
import net.minecraft.network.chat.ComponentContents;

/** Literal text. */
public interface PlainTextContents extends ComponentContents {
    PlainTextContents EMPTY = new LiteralContents("");

    String text();

    static PlainTextContents create(String text) {
        return text.isEmpty() ? EMPTY : new LiteralContents(text);
    }

    @Override
    default void visitPlain(Consumer<String> output) {
        output.accept(text());
    }

    record LiteralContents(String text) implements PlainTextContents {
        @Override
        public String toString() {
            return "literal{" + text + "}";
        }
    }
}
