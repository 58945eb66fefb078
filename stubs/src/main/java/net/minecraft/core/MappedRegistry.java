// Stand-in for net.minecraft.core.MappedRegistry of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry kept in memory: entries in registration order, looked up by id or by value. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> unregistered = new java.util.HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Only a repeated id is refused here. A value registered twice silently replaces its byValue
     * entry, and registration never closes, since this stub has no freeze. The game's
     * MappedRegistry throws on a duplicate value and on registering into a frozen registry.
     */
    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.location()))
            throw new IllegalStateException("Duplicate registration of " + entryKey.location() + " in " + key.location());
        Holder.Reference<T> ref = unregistered.remove(entryKey.location());
        if (ref == null) ref = new Holder.Reference<>(entryKey, value);
        else ref.bindValue(value);
        byId.put(entryKey.location(), ref);
        byValue.put(value, ref);
        byIndex.add(value);
        return ref;
    }

    /**
     * Holders by key for entries that data being loaded names: the registered one, or one that its
     * registration binds later (unbound until then).
     */
    public HolderGetter<T> createRegistrationLookup() {
        // This stub has no freeze, so a holder made here for an id that is never registered stays
        // unbound and nothing reports it. The game's freeze throws on such unbound values.
        return entryKey -> {
            synchronized (this) {
                Holder.Reference<T> ref = byId.get(entryKey.location());
                return Optional.of(ref != null ? ref
                        : unregistered.computeIfAbsent(entryKey.location(), id -> new Holder.Reference<>(entryKey, null)));
            }
        };
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return getHolder(entryKey.location());
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Stream<T> stream() {
        return List.copyOf(byIndex).stream();
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return List.copyOf(byId.values()).stream();
    }

    @Override
    public int size() {
        return byId.size();
    }

    /** The numeric id of a value (registration order), or -1. */
    public int getId(T value) {
        return byIndex.indexOf(value);
    }

    public T byId(int id) {
        return id >= 0 && id < byIndex.size() ? byIndex.get(id) : null;
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(byIndex).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
