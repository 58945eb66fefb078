// Stand-in for net.minecraft.core.HolderSet of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

/** A set of registry entries, such as the biomes a structure may start in. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    boolean contains(Holder<T> holder);

    /** A set of the given holders. */
    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return new HolderSet<>() {
            @Override public Stream<Holder<T>> stream() { return list.stream(); }
            @Override public int size() { return list.size(); }
            @Override public boolean contains(Holder<T> holder) { return list.contains(holder); }
            @Override public java.util.Iterator<Holder<T>> iterator() { return list.iterator(); }
        };
    }
}
