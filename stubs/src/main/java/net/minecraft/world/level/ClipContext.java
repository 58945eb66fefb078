// Stand-in for net.minecraft.world.level.ClipContext of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Stand-in only, read by Level.clip: which block shapes stop the ray. */
    Block block() {
        return block;
    }

    /** Stand-in only, read by Level.clip: which fluids stop the ray. */
    Fluid fluid() {
        return fluid;
    }

    /** Stand-in only, read by Level.clip: the entity casting the ray, or null. */
    Entity entity() {
        return entity;
    }

    /** Which block shapes stop the ray. */
    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLDAMAGE_RESETTING
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER
    }
}
