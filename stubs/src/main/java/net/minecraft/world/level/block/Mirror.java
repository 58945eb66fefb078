// Stand-in for net.minecraft.world.level.block.Mirror of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/** A reflection across the X or Z axis. */
public enum Mirror implements StringRepresentable {
    NONE("none"),
    LEFT_RIGHT("left_right"),
    FRONT_BACK("front_back");

    private final String id;

    Mirror(String id) {
        this.id = id;
    }

    /** LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
    public Direction mirror(Direction d) {
        if (this == FRONT_BACK && d.getAxis() == Direction.Axis.X) return d.getOpposite();
        if (this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z) return d.getOpposite();
        return d;
    }

    /** The rotation that takes a thing facing d to where the mirror sends it. */
    public Rotation getRotation(Direction d) {
        Direction.Axis axis = d.getAxis();
        boolean flips = (this == LEFT_RIGHT && axis == Direction.Axis.Z) || (this == FRONT_BACK && axis == Direction.Axis.X);
        return flips ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

    /** Mirrors a 0..n-1 rotation index. */
    public int mirror(int rotation, int positions) {
        int half = positions / 2;
        int r = rotation > half ? rotation - positions : rotation;
        return switch (this) {
            case LEFT_RIGHT -> Math.floorMod(half - r, positions);
            case FRONT_BACK -> Math.floorMod(positions - r, positions);
            default -> rotation;
        };
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
