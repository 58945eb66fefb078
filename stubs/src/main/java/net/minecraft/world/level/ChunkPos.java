// Stand-in for net.minecraft.world.level.ChunkPos of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A 16x16 column of the world, by chunk coordinates. */
public class ChunkPos {
    public static final ChunkPos ZERO = new ChunkPos(0, 0);

    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public ChunkPos(long packed) {
        this(getX(packed), getZ(packed));
    }

    /** Packs two ints into a long: x in the low half, z in the high half. */
    public static long asLong(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    public static long asLong(BlockPos pos) {
        return asLong(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static int getX(long packed) {
        return (int) (packed & 0xFFFFFFFFL);
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32 & 0xFFFFFFFFL);
    }

    public long toLong() {
        return asLong(x, z);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    public int getMaxBlockX() {
        return (x << 4) + 15;
    }

    public int getMaxBlockZ() {
        return (z << 4) + 15;
    }

    public int getMiddleBlockX() {
        return (x << 4) + 7;
    }

    public int getMiddleBlockZ() {
        return (z << 4) + 7;
    }

    public int getBlockX(int local) {
        return (x << 4) + local;
    }

    public int getBlockZ(int local) {
        return (z << 4) + local;
    }

    public BlockPos getWorldPosition() {
        return new BlockPos(getMinBlockX(), 0, getMinBlockZ());
    }

    public BlockPos getMiddleBlockPosition(int y) {
        return new BlockPos(getMiddleBlockX(), y, getMiddleBlockZ());
    }

    public BlockPos getBlockAt(int localX, int y, int localZ) {
        return new BlockPos(getBlockX(localX), y, getBlockZ(localZ));
    }

    public int getChessboardDistance(ChunkPos o) {
        return Math.max(Math.abs(x - o.x), Math.abs(z - o.z));
    }

    public int distanceSquared(ChunkPos o) {
        int dx = x - o.x, dz = z - o.z;
        return dx * dx + dz * dz;
    }

    public int getRegionX() {
        return x >> 5;
    }

    public int getRegionZ() {
        return z >> 5;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ChunkPos c && x == c.x && z == c.z);
    }

    @Override
    public int hashCode() {
        // This stub hashes as 31 * x + z, unlike the game, which scrambles each coordinate with a
        // multiply-add step and XORs the two; equal positions still get equal hashes, but
        // hash-based collections see a different spread.
        return 31 * x + z;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
