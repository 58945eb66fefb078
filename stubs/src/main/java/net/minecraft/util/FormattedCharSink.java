// Stand-in for net.minecraft.util.FormattedCharSink of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Takes styled characters one code point at a time; returning false stops the walk. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int positionInCurrentSequence, Style style, int codePoint);
}
