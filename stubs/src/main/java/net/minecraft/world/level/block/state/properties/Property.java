// Stand-in for net.minecraft.world.level.block.state.properties.Property of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/** A named block-state property with a fixed, ordered list of values. Compared by identity. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    /** The values in order; cycling walks this list. */
    public abstract List<T> getPossibleValues();

    /** The text a value has in a saved state, e.g. "true", "3" or "north". */
    public abstract String getName(T value);

    public abstract Optional<T> getValue(String name);

    public Collection<T> getAllValues() {
        return getPossibleValues();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}
