// Stand-in for net.minecraft.nbt.StringTag of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.nbt;

/** A string. */
public class StringTag implements Tag {
    private static final StringTag EMPTY = new StringTag("");

    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        if (data == null) throw new NullPointerException("Null string not allowed");
        return data.isEmpty() ? EMPTY : new StringTag(data);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data;
    }

    /** Quoted and escaped for SNBT. */
    public static String quoteAndEscape(String text) {
        // Picks single quotes only for text with a double and no single quote; the game picks by
        // the first quote character, so a"b'c differs.
        char quote = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder b = new StringBuilder().append(quote);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == quote) b.append('\\');
            b.append(c);
        }
        return b.append(quote).toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof StringTag t && data.equals(t.data));
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return quoteAndEscape(data);
    }
}
