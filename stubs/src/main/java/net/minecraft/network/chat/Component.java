// Stand-in for net.minecraft.network.chat.Component of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A piece of text: its own contents and style, then its siblings in order. */
public interface Component extends Message, FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    /** The plain text: the contents, then each sibling's text (see TranslatableContents for a key). */
    @Override
    default String getString() {
        StringBuilder b = new StringBuilder();
        getContents().visitPlain(b::append);
        for (Component sibling : getSiblings()) b.append(sibling.getString());
        return b.toString();
    }

    /** The plain text cut to at most maxLength characters. */
    default String getString(int maxLength) {
        String s = getString();
        return s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    /** A copy with the same contents and style but no siblings. */
    default MutableComponent plainCopy() {
        return MutableComponent.create(getContents());
    }

    /** A copy with the same contents, style and siblings, which can be changed without touching this one. */
    default MutableComponent copy() {
        MutableComponent c = MutableComponent.create(getContents()).setStyle(getStyle());
        c.getSiblings().addAll(getSiblings());
        return c;
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static Component nullToEmpty(String text) {
        return text != null ? literal(text) : empty();
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }
}
