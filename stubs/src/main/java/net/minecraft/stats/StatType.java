// Stand-in for net.minecraft.stats.StatType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

/** A kind of statistic kept per value (items used, mobs killed...). */
public class StatType<T> {
    private final Map<T, Stat<T>> map = new IdentityHashMap<>();
    private final String name;

    public StatType(String name) {
        this.name = name;
    }

    public Stat<T> get(T value) {
        return map.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    public boolean contains(T value) {
        return map.containsKey(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
