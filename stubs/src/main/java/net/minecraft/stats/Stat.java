// Stand-in for net.minecraft.stats.Stat of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.stats;

/** One counted statistic: a type and what it counts (an item, an entity type...). */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    protected Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Stat{type=" + type + ", value=" + value + "}";
    }
}
