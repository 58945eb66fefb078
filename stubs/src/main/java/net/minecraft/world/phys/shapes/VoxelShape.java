// Stand-in for net.minecraft.world.phys.shapes.VoxelShape of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A shape in block-local coordinates (0..1 for a full block), kept as a union of boxes. */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** The smallest coordinate along the axis, or +infinity when empty. */
    public double min(Direction.Axis axis) {
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, axis.choose(b.minX, b.minY, b.minZ));
        return m;
    }

    /** The largest coordinate along the axis, or -infinity when empty. */
    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, axis.choose(b.maxX, b.maxY, b.maxZ));
        return m;
    }

    /** The box around the whole shape; throws when empty. */
    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new AABB(min(Direction.Axis.X), min(Direction.Axis.Y), min(Direction.Axis.Z),
                max(Direction.Axis.X), max(Direction.Axis.Y), max(Direction.Axis.Z));
    }

    public List<AABB> toAabbs() {
        return new ArrayList<>(boxes);
    }

    public void forAllBoxes(Shapes.DoubleLineConsumer action) {
        for (AABB b : boxes) action.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> out = new ArrayList<>(boxes.size());
        for (AABB b : boxes) out.add(new AABB(b.minX + x, b.minY + y, b.minZ + z, b.maxX + x, b.maxY + y, b.maxZ + z));
        return new VoxelShape(out);
    }

    /** Drops boxes that lie wholly inside another box of the shape. */
    public VoxelShape optimize() {
        List<AABB> out = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB b = boxes.get(i);
            boolean inside = false;
            for (int j = 0; j < boxes.size() && !inside; j++) {
                if (i == j) continue;
                AABB o = boxes.get(j);
                boolean contains = o.minX <= b.minX && o.minY <= b.minY && o.minZ <= b.minZ
                        && o.maxX >= b.maxX && o.maxY >= b.maxY && o.maxZ >= b.maxZ;
                // Of two equal boxes only the later one is dropped.
                boolean equal = o.minX == b.minX && o.minY == b.minY && o.minZ == b.minZ
                        && o.maxX == b.maxX && o.maxY == b.maxY && o.maxZ == b.maxZ;
                inside = contains && (!equal || j < i);
            }
            if (!inside) out.add(b);
        }
        return new VoxelShape(out);
    }

    List<AABB> boxes() {
        return boxes;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
