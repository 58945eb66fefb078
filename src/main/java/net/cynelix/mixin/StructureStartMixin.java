package net.cynelix.mixin;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.cynelix.worldgen.BluesBiomeSource;
import net.cynelix.worldgen.DawnIsland;
import net.cynelix.worldgen.MissLoveDuck;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructureStart.class)
public abstract class StructureStartMixin {

    @Shadow
    public abstract BoundingBox getBoundingBox();

    /**
     * Skips placing structure starts near the origin of Blues worlds, near the Miss Love Duck and
     * near Dawn Island's land.
     */
    @Inject(method = "placeInChunk", at = @At("HEAD"), cancellable = true)
    private void onepiece$keepDawnIslandClear(WorldGenLevel level, StructureManager structures,
                                              ChunkGenerator generator, RandomSource random, BoundingBox chunkBox,
                                              ChunkPos chunk, CallbackInfo ci) {
        BoundingBox b = getBoundingBox();
        // In Blues worlds, nothing within 200 blocks of the origin (nearest point of the box).
        if (level.getLevel().getChunkSource().getGenerator().getBiomeSource() instanceof BluesBiomeSource) {
            // Clamps 0 into the box's range to get its nearest point to the origin. Example: x
            // 150..180, z -30..10 gives (150, 0), within 200, so skipped.
            long nx = Math.max(b.minX(), Math.min(0, b.maxX()));
            long nz = Math.max(b.minZ(), Math.min(0, b.maxZ()));
            // Long maths keeps the squares from overflowing int; exactly 200 blocks is still
            // skipped.
            if (nx * nx + nz * nz <= 200L * 200L) { ci.cancel(); return; }
        }
        DawnIsland dawn = DawnIsland.forLevel(level.getLevel());
        // Levels without Dawn Island need no further checks.
        if (dawn == null) return;
        // Keep 24 blocks clear around the Miss Love Duck.
        if (MissLoveDuck.bounds(dawn).inflate(24).intersects(b.minX(), b.minY(), b.minZ(), b.maxX() + 1, b.maxY() + 1, b.maxZ() + 1)) {
            // The +1 above turns BoundingBox's inclusive block bounds into AABB's exclusive ones.
            ci.cancel();
            return;
        }
        // Sample corners, edge midpoints and centre of the start against Dawn Island's land.
        int[] xs = {b.minX(), (b.minX() + b.maxX()) / 2, b.maxX()};
        // Integer midpoints round toward zero.
        int[] zs = {b.minZ(), (b.minZ() + b.maxZ()) / 2, b.maxZ()};
        // Nine points only; a start that spans the land with none of them near it still places.
        for (int x : xs) for (int z : zs) {
            if (dawn.nearLand(x, z, 40)) { ci.cancel(); return; }
        }
    }
}
