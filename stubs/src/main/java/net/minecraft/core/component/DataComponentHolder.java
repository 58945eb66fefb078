// Stand-in for net.minecraft.core.component.DataComponentHolder of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core.component;

import javax.annotation.Nullable;

/** Something that carries data components. */
public interface DataComponentHolder {
    DataComponentMap getComponents();

    @Nullable
    default <T> T get(DataComponentType<? extends T> type) {
        return getComponents().get(type);
    }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        return getComponents().getOrDefault(type, fallback);
    }

    default boolean has(DataComponentType<?> type) {
        return getComponents().has(type);
    }
}
