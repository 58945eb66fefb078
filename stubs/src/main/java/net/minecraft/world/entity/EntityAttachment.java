// Stand-in for net.minecraft.world.entity.EntityAttachment of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/** A named point on an entity's box, with where it falls when the entity type sets none. */
public enum EntityAttachment {
    /** Where a passenger sits: on top of the box unless set. */
    PASSENGER(true),
    /** Where this entity sits when riding: at its feet unless set. */
    VEHICLE(false),
    NAME_TAG(true);

    private final boolean atHeight;

    EntityAttachment(boolean atHeight) {
        this.atHeight = atHeight;
    }

    /** The default points for a box of this size. */
    public List<Vec3> createFallbackPoints(float width, float height) {
        return List.of(new Vec3(0.0, atHeight ? height : 0.0, 0.0));
    }
}
