package net.cynelix.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * Stops monsters spawning indoors on Dawn Island: a monster spawn at or above the
 * island's ground is denied when the column 2-40 blocks above it holds a solid,
 * non-leaf block. Other mob categories and spawns elsewhere are untouched.
 */
public final class BuildSpawnRules {

    private BuildSpawnRules() {
    }

    /**
     * Each call adds another listener, so call it once.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(BuildSpawnRules::onPositionCheck);
    }

    private static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        // Monsters only — other categories keep spawning indoors normally.
        if (event.getEntity().getType().getCategory() != MobCategory.MONSTER) {
            return;
        }
        if (!(event.getLevel().getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Levels without a Dawn Island are left alone.
        DawnIsland dawn = DawnIsland.forLevel(level);
        if (dawn == null) {
            return;
        }
        // floor, unlike an int cast, keeps negative coordinates in the right block. For example,
        // -0.5 goes to -1, not 0.
        int x = (int) Math.floor(event.getX());
        int y = (int) Math.floor(event.getY());
        int z = (int) Math.floor(event.getZ());
        if (!dawn.near(x, z)) {
            return;
        }
        int ground = dawn.groundY(dawn.localX(x), dawn.localZ(z));
        // Ignore spawn attempts below the island's ground.
        if (y < ground - 1) {
            return;
        }
        if (roofed(level, new BlockPos(x, y, z))) {
            // Only FAIL is ever set. Open spawns keep whatever result they already had.
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    /** True once any solid, non-leaf block lies 2..40 blocks above the point. */
    private static boolean roofed(ServerLevel level, BlockPos at) {
        BlockPos.MutableBlockPos p = at.mutable();
        // Starts at 2, skipping the spawn block and the one above it. Roofs higher than 40 blocks
        // are not seen.
        for (int k = 2; k <= 40; k++) {
            p.setY(at.getY() + k);
            BlockState s = level.getBlockState(p);
            // Leaves are excluded so tree canopies do not count as roofs. blocksMotion also lets
            // through non-solid blocks.
            if (!s.isAir() && !s.is(BlockTags.LEAVES) && s.blocksMotion()) {
                return true;
            }
        }
        return false;
    }
}
