// Stand-in for net.minecraft.util.KeyDispatchDataCodec of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.util;

import com.mojang.serialization.MapCodec;

/** The map codec a dispatched type's fields are read with. */
public record KeyDispatchDataCodec<A>(MapCodec<A> codec) {
    public static <A> KeyDispatchDataCodec<A> of(MapCodec<A> codec) {
        return new KeyDispatchDataCodec<>(codec);
    }
}
