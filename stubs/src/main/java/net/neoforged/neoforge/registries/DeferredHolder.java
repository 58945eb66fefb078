// Stand-in for net.neoforged.neoforge.registries.DeferredHolder of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * A registry entry by key: it answers its value once the entry has been registered (when the
 * DeferredRegister's registration ran), and throws before that.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return create(ResourceKey.create(registryKey, valueName));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /** The registry named by the key, or null while it does not exist. */
    @SuppressWarnings("unchecked")
    private Registry<R> registry() {
        return (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
    }

    private Holder<R> bind(boolean throwOnMissing) {
        if (holder == null) {
            Registry<R> registry = registry();
            if (registry != null) holder = registry.getHolder(key).orElse(null);
            // This stub throws the same NullPointerException whether the registry or only the
            // entry is missing; NeoForge throws IllegalStateException when the registry itself is
            // absent and keeps the NullPointerException for an entry that is not registered.
            if (holder == null && throwOnMissing)
                throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        return (T) bind(true).value();
    }

    @Override
    public R value() {
        return get();
    }

    public Optional<T> asOptional() {
        return isBound() ? Optional.of(get()) : Optional.empty();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public ResourceKey<R> getKey() {
        return key;
    }

    public Holder<R> getDelegate() {
        Holder<R> bound = bind(false);
        return bound != null ? bound : this;
    }

    @Override
    public boolean isBound() {
        Holder<R> bound = bind(false);
        return bound != null && bound.isBound();
    }

    @Override
    public boolean is(ResourceLocation id) {
        return key.location().equals(id);
    }

    @Override
    public boolean is(ResourceKey<R> other) {
        return key == other;
    }

    @Override
    public boolean is(Predicate<ResourceKey<R>> predicate) {
        return predicate.test(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder<R> bound = bind(false);
        return bound != null && bound.is(tag);
    }

    @Override
    public boolean is(Holder<R> other) {
        return other == this || other.unwrapKey().map(k -> k == key).orElse(false);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        Holder<R> bound = bind(false);
        return bound == null ? Stream.of() : bound.tags();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Holder<?> h && h.unwrapKey().map(k -> k == key).orElse(false));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
