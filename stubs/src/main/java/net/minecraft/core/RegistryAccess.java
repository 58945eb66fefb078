// Stand-in for net.minecraft.core.RegistryAccess of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

/** All the registries of a server: the built-in ones and those loaded from data. */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    @SuppressWarnings("unchecked")
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<Registry<?>> registries();

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    /** A registry access over the registries filed in {@code registries}. */
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> found = registries.get((ResourceKey) ResourceKey.create((ResourceKey) registries.key(), key.location()));
                return Optional.ofNullable((Registry<E>) found);
            }

            @SuppressWarnings("unchecked")
            @Override
            public Stream<Registry<?>> registries() {
                return (Stream<Registry<?>>) (Stream<?>) registries.stream();
            }
        };
    }

    interface Frozen extends RegistryAccess {
    }
}
