// Stand-in for net.minecraft.world.level.block.Rotation of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

/** A turn about the vertical axis by quarter turns. */
public enum Rotation implements StringRepresentable {
    NONE("none", 0),
    CLOCKWISE_90("clockwise_90", 1),
    CLOCKWISE_180("180", 2),
    COUNTERCLOCKWISE_90("counterclockwise_90", 3);

    private final String id;
    private final int quarters;

    Rotation(String id, int quarters) {
        this.id = id;
        this.quarters = quarters;
    }

    public Rotation getRotated(Rotation other) {
        return values()[(quarters + other.quarters) & 3];
    }

    /** Turns a horizontal direction clockwise by this many quarters; up and down stay. */
    public Direction rotate(Direction d) {
        if (d.getAxis() == Direction.Axis.Y) return d;
        for (int i = 0; i < quarters; i++) d = d.getClockWise();
        return d;
    }

    /** Turns a 0..n-1 rotation index (n steps per full turn) by this rotation. */
    public int rotate(int rotation, int positions) {
        return Math.floorMod(rotation + positions * quarters / 4, positions);
    }

    public static Rotation getRandom(RandomSource random) {
        return values()[random.nextInt(4)];
    }

    public static List<Rotation> getShuffled(RandomSource random) {
        List<Rotation> list = new java.util.ArrayList<>(List.of(values()));
        for (int i = list.size() - 1; i > 0; i--) java.util.Collections.swap(list, i, random.nextInt(i + 1));
        return list;
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
