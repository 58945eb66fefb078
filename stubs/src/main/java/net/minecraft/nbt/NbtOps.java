// Stand-in for net.minecraft.nbt.NbtOps of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** Codecs over tags: maps are compounds, lists are list tags (or int/long/byte arrays when all elements are). */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number number) {
        return DoubleTag.valueOf(number.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        List<Tag> tags = input.toList();
        if (!tags.isEmpty() && tags.stream().allMatch(t -> t instanceof IntTag)) {
            return new IntArrayTag(tags.stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray());
        }
        if (!tags.isEmpty() && tags.stream().allMatch(t -> t instanceof LongTag)) {
            return new LongArrayTag(tags.stream().mapToLong(t -> ((LongTag) t).getAsLong()).toArray());
        }
        if (!tags.isEmpty() && tags.stream().allMatch(t -> t instanceof ByteTag)) {
            byte[] bytes = new byte[tags.size()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = ((ByteTag) tags.get(i)).getAsByte();
            return new ByteArrayTag(bytes);
        }
        ListTag list = new ListTag();
        // This stub wraps only the elements whose kind differs from the first one added and leaves
        // the rest bare. Once a list is mixed, the game's NbtOps wraps every element in a compound
        // under the empty key. The only elements it leaves bare are compounds that are not already
        // single-entry wrappers. So for mixed input the game builds a list of a different shape,
        // though unwrapping in getStream gives the same elements back.
        for (Tag t : tags) {
            // Mixed kinds go in wrapped in a compound under the empty key.
            if (!list.addTag(list.size(), t)) {
                CompoundTag wrapped = new CompoundTag();
                wrapped.put("", t);
                list.add(wrapped);
            }
        }
        return list;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) {
            return DataResult.success(l.stream().map(t -> t instanceof CompoundTag c && c.size() == 1 && c.contains("") ? c.get("") : t));
        }
        if (input instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.getAsArray()).mapToObj(IntTag::valueOf));
        if (input instanceof LongArrayTag a) return DataResult.success(LongStream.of(a.getAsArray()).mapToObj(LongTag::valueOf));
        if (input instanceof ByteArrayTag a) {
            List<Tag> bytes = new ArrayList<>();
            for (byte b : a.getAsArray()) bytes.add(ByteTag.valueOf(b));
            return DataResult.success(bytes.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(p -> tag.put(p.getFirst().getAsString(), p.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), c.get(k))));
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag c) {
            CompoundTag copy = c.copy();
            copy.remove(key);
            return copy;
        }
        return input;
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
