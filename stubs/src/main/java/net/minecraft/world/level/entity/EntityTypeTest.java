// Stand-in for net.minecraft.world.level.entity.EntityTypeTest of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.entity;

import org.jetbrains.annotations.Nullable;

/** Picks entities of one kind out of a wider kind. */
public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return new EntityTypeTest<>() {
            @Nullable
            @Override
            public T tryCast(B entity) {
                return type.isInstance(entity) ? type.cast(entity) : null;
            }

            @Override
            public Class<? extends B> getBaseClass() {
                return type;
            }
        };
    }

    @Nullable
    T tryCast(B entity);

    Class<? extends B> getBaseClass();
}
