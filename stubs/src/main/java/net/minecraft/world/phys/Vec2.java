// Stand-in for net.minecraft.world.phys.Vec2 of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.phys;

/** A pair of floats (a command source's rotation: x is the pitch, y the yaw). */
public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);

    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Vec2 v && Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0);
    }

    @Override
    public int hashCode() {
        return 31 * Float.hashCode(x) + Float.hashCode(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
