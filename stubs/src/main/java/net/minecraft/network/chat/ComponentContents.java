// Stand-in for net.minecraft.network.chat.ComponentContents of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat;

import java.util.function.Consumer;

/** What a component holds itself (a literal text, a translation key ...), before its siblings. */
public interface ComponentContents {
    /** Hands the plain text of these contents on, piece by piece. */
    default void visitPlain(Consumer<String> output) {
    }
}
