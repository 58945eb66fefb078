// Stand-in for net.minecraft.world.item.component.CustomData of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;

/** A free compound tag on a stack; the tag is copied in and out, so the component never changes. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    /** Written as the tag itself; only NBT is supported. */
    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(CustomData input, DynamicOps<T> ops, T prefix) {
            if (ops instanceof NbtOps) return DataResult.success((T) input.copyTag());
            return DataResult.error(() -> "Custom data can only be written as NBT");
        }

        @Override
        public <T> DataResult<Pair<CustomData, T>> decode(DynamicOps<T> ops, T input) {
            if (input instanceof CompoundTag tag) return DataResult.success(Pair.of(CustomData.of(tag), ops.empty()));
            return DataResult.error(() -> "Not a compound tag: " + input);
        }
    };

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    /** Runs the changer on a copy of the stack's tag and stores the result (or removes it when empty). */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> changer) {
        CustomData data = stack.getOrDefault(type, EMPTY).update(changer);
        if (data.isEmpty()) stack.remove(type);
        else stack.set(type, data);
    }

    public CustomData update(Consumer<CompoundTag> changer) {
        CompoundTag copy = tag.copy();
        changer.accept(copy);
        return new CustomData(copy);
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public int size() {
        return tag.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
