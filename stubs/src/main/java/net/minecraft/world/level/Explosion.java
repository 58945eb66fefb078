// Stand-in for net.minecraft.world.level.Explosion of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One explosion: where it went off, how strong, and the blocks it is going to break. */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    @Nullable
    public Entity getDirectSourceEntity() {
        return source;
    }

    /** The blocks to break; listeners may remove some before they go. */
    public List<BlockPos> getToBlow() {
        return toBlow;
    }
}
