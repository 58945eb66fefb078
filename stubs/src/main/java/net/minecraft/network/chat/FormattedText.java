// Stand-in for net.minecraft.network.chat.FormattedText of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat;

/** Text that can be measured and wrapped: components, and the plain strings fonts split out. */
public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
