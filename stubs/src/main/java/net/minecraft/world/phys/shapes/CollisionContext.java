// Stand-in for net.minecraft.world.phys.shapes.CollisionContext of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who asks for a shape: nobody, or an entity. */
public interface CollisionContext {
    /** The entity asking, or null for the empty context. */
    default Entity getEntity() {
        return null;
    }

    default boolean isDescending() {
        return false;
    }

    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    static CollisionContext of(Entity entity) {
        return entity == null ? empty() : new CollisionContext() {
            @Override
            public Entity getEntity() {
                return entity;
            }
        };
    }

    final class Empty implements CollisionContext {
        static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}
