// Stand-in for net.minecraft.nbt.ByteArrayTag of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.List;

/** An array of bytes. */
public class ByteArrayTag implements Tag {
    /**
     * Implements only Tag, while the game's class extends CollectionTag of ByteTag, so there is no
     * per-element get, set or add here.
     */
    private byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public ByteArrayTag(List<Byte> data) {
        this.data = new byte[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i);
    }

    public byte[] getAsArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(Arrays.copyOf(data, data.length));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ByteArrayTag t && Arrays.equals(data, t.data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) b.append(',');
            b.append(data[i]).append("B");
        }
        return b.append(']').toString();
    }
}
