// Stand-in for net.minecraft.network.syncher.EntityDataSerializer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.syncher;

/** How a synced value is copied; values of the types below are immutable, so copy returns them. */
public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }

    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    static <T> EntityDataSerializer<T> forValueType() {
        return new EntityDataSerializer<>() {
        };
    }
}
