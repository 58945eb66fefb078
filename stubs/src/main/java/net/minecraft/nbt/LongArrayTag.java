// Stand-in for net.minecraft.nbt.LongArrayTag of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.List;

/** An array of longs. */
public class LongArrayTag implements Tag {
    /**
     * The game's class is also a list of LongTag elements (get, set, add, remove); this stub has
     * only the array.
     */
    private long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public LongArrayTag(List<Long> data) {
        this.data = new long[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i);
    }

    public long[] getAsArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(Arrays.copyOf(data, data.length));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof LongArrayTag t && Arrays.equals(data, t.data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) b.append(',');
            b.append(data[i]).append("L");
        }
        return b.append(']').toString();
    }
}
