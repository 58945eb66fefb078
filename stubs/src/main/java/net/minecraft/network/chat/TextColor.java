// Stand-in for net.minecraft.network.chat.TextColor of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;
import java.util.Objects;
import net.minecraft.ChatFormatting;

/** A text colour: 0xRRGGBB, named when it is one of the sixteen ChatFormatting colours. */
public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    /** Reads a colour name ("gold") or "#RRGGBB". */
    public static DataResult<TextColor> parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                // A value above 0xFFFFFF or below zero, such as "#1FFFFFF", succeeds in this stub
                // because fromRgb keeps only its low 24 bits; the game returns a "Color value out
                // of range" error instead.
                return DataResult.success(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + text);
            }
        }
        ChatFormatting format = ChatFormatting.getByName(text);
        if (format == null || !format.isColor()) return DataResult.error(() -> "Invalid color name: " + text);
        return DataResult.success(fromLegacyFormat(format));
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TextColor c && value == c.value && Objects.equals(name, c.name));
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, name);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
