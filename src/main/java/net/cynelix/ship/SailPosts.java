package net.cynelix.ship;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Climbing of masts and open crow's nest hatches, in the world and aboard ships.
 */
public final class SailPosts {

    /** How far past the blocks an entity is still close enough to take hold of one. */
    private static final double REACH = 0.02;

    private SailPosts() {}

    public static void register() {
        // This runs after every entity's tick, but only players on the server are changed.
        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Post event) -> {
            Entity entity = event.getEntity();
            if (entity instanceof ServerPlayer player && touching(player) != null) {
                // a climbing player neither builds up a fall nor counts as flying
                player.resetFallDistance();
                player.connection.aboveGroundTickCount = 0;
            }
        });
    }

    /** Whether a block can be climbed: a mast or a crow's nest. */
    public static boolean climbable(BlockState state) {
        return SailPostBlock.isMast(state)
                || state.getBlock() instanceof CrowsNestBlock;
    }

    /**
     * The bottom centre of the climbable column this entity is against, raised to the
     * entity's height, or {@code null} if there is none.
     */
    @Nullable
    public static Vec3 touching(Entity e) {
        Level level = e.level();
        // The box grows only sideways, so a pole is reached from beside it and not from above or
        // below.
        AABB box = e.getBoundingBox().inflate(REACH, 0.0, REACH);
        // The top is nudged down so a box ending exactly on a block boundary does not reach into
        // the block above. Example: a top of 66.0 scans up to row 65.
        for (BlockPos p : BlockPos.betweenClosed(net.minecraft.util.Mth.floor(box.minX), net.minecraft.util.Mth.floor(box.minY),
                net.minecraft.util.Mth.floor(box.minZ), net.minecraft.util.Mth.floor(box.maxX),
                net.minecraft.util.Mth.floor(box.maxY - 0.0001), net.minecraft.util.Mth.floor(box.maxZ))) {
            // The pole is 0.375 wide, centred, and runs the full block height.
            if (climbable(level.getBlockState(p))
                    && new AABB(p.getX() + 0.5 - SailPostBlock.HALF_WIDTH, p.getY(),
                            p.getZ() + 0.5 - SailPostBlock.HALF_WIDTH,
                            p.getX() + 0.5 + SailPostBlock.HALF_WIDTH, p.getY() + 1, p.getZ() + 0.5
                                    + SailPostBlock.HALF_WIDTH).intersects(box)) {
                // Example: a post at (10, 64, -3) and feet at 64.7 give (10.5, 64.7, -2.5).
                return Vec3.atBottomCenterOf(p).add(0.0, e.getY() - p.getY(), 0.0);
            }
            // standing in an open hatch climbs the block behind it
            Direction hatch = hatch(level.getBlockState(p));
            // A hatch counts only when the entity's own box, not the reach box, is inside its
            // block.
            if (hatch != null && new AABB(p).intersects(e.getBoundingBox())) {
                return Vec3.atBottomCenterOf(p.relative(hatch.getOpposite())).add(0.0, e.getY() - p.getY(), 0.0);
            }
        }
        // World blocks win over ships, and the first ship that matches is used.
        for (ShipEntity ship : ShipEntity.loaded(level)) {
            if (ship.isRemoved() || !ship.shipBounds().inflate(1.0).intersects(box)) continue;
            Vec3 local = ShipEntity.toLocal(ship.position(), ship.getYRot(), e.position());
            // search the ship's own blocks in its local frame
            Vec3 mast = touching(ship, local, e);
            // Only x and z come from the block; the height stays the entity's own.
            if (mast != null) return ship.toWorld(mast.x, local.y, mast.z);
        }
        return null;
    }

    /** Where a crow's nest's hatch points, when it has been opened. */
    @Nullable
    private static Direction hatch(BlockState state) {
        return state.getBlock() instanceof CrowsNestPartBlock && state.getValue(CrowsNestPartBlock.HOLE)
                ? state.getValue(CrowsNestPartBlock.FACING) : null;
    }

    /**
     * How an entity lays hold of the masts aboard a ship: against the same poles, found in
     * the structure rather than the world.
     *
     * @return the climbable block's position in the ship's own frame; {@code null} when
     *         nothing here can be climbed.
     */
    @Nullable
    static Vec3 touching(ShipEntity ship, Vec3 local, Entity e) {
        double hw = e.getBbWidth() / 2.0f + REACH;
        AABB box = new AABB(local.x - hw, local.y, local.z - hw, local.x + hw, local.y + e.getBbHeight(),
                local.z + hw);
        ShipStructure s = ship.structure();
        // In the ship frame block centres lie on whole numbers, so adding 0.5 before flooring
        // finds the cell. Example: minX 2.3 falls in cell 2, which spans 1.5 to 2.5.
        for (int x = net.minecraft.util.Mth.floor(box.minX + 0.5); x <= net.minecraft.util.Mth.floor(box.maxX + 0.5); x++) {
            for (int y = net.minecraft.util.Mth.floor(box.minY); y <= net.minecraft.util.Mth.floor(box.maxY - 0.0001); y++) {
                for (int z = net.minecraft.util.Mth.floor(box.minZ + 0.5); z <= net.minecraft.util.Mth.floor(box.maxZ + 0.5); z++) {
                    if (s.has(x, y, z) && climbable(s.get(x, y, z))
                            && new AABB(x - SailPostBlock.HALF_WIDTH, y, z - SailPostBlock.HALF_WIDTH,
                                    x + SailPostBlock.HALF_WIDTH, y + 1, z + SailPostBlock.HALF_WIDTH).intersects(box)) {
                        return new Vec3(x, y, z);
                    }
                    // standing in an open hatch climbs the block behind it
                    Direction hatch = s.has(x, y, z) ? hatch(s.get(x, y, z)) : null;
                    if (hatch != null && new AABB(x - 0.5, y, z - 0.5, x + 0.5, y + 1, z + 0.5)
                            .intersects(box.deflate(0.0201, 0.0, 0.0201))) {
                        // The step is against the hatch's facing, toward the block behind it.
                        return new Vec3(x - hatch.getStepX(), y, z - hatch.getStepZ());
                    }
                }
            }
        }
        return null;
    }

}
