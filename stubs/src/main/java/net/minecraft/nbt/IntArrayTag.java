// Stand-in for net.minecraft.nbt.IntArrayTag of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.List;

/** An array of ints. */
public class IntArrayTag implements Tag {
    /**
     * The game's class is also a list of IntTag elements (get, set, add, remove); this stub has
     * only the array.
     */
    private int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public IntArrayTag(List<Integer> data) {
        this.data = new int[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i);
    }

    public int[] getAsArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(Arrays.copyOf(data, data.length));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof IntArrayTag t && Arrays.equals(data, t.data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) b.append(',');
            b.append(data[i]).append("");
        }
        return b.append(']').toString();
    }
}
