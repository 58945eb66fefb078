// Stand-in for net.minecraft.resources.RegistryFileCodec of the game (Minecraft 1.21.1): only what the stand-in's data loading uses.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * A registry entry in data: its id (a reference, bound once that entry is loaded), or the entry
 * written inline. The stand-in's registries are the static ones filed in BuiltInRegistries.REGISTRY.
 */
public final class RegistryFileCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;
    private final Codec<E> elementCodec;

    private RegistryFileCodec(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        this.registryKey = registryKey;
        this.elementCodec = elementCodec;
    }

    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        return new RegistryFileCodec<>(registryKey, elementCodec);
    }

    @Override
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        return input.unwrapKey().isPresent() ? ResourceLocation.CODEC.encode(input.unwrapKey().get().location(), ops, prefix)
                : elementCodec.encode(input.value(), ops, prefix);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        if (ops.getStringValue(input).result().isEmpty()) {
            return elementCodec.decode(ops, input).map(p -> Pair.of(Holder.direct(p.getFirst()), p.getSecond()));
        }
        // The registry is always taken from the static BuiltInRegistries.REGISTRY, whatever ops is
        // passed, unlike the game, which reads it from the registry lookup that RegistryOps carry.
        return ResourceLocation.CODEC.parse(ops, input).flatMap(id -> {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(registryKey.location());
            if (!(registry instanceof MappedRegistry<?> mapped)) {
                return DataResult.error(() -> "Unknown registry: " + registryKey.location());
            }
            Holder<E> holder = ((MappedRegistry<E>) mapped).createRegistrationLookup().getOrThrow(ResourceKey.create(registryKey, id));
            return DataResult.success(Pair.of(holder, input));
        });
    }
}
