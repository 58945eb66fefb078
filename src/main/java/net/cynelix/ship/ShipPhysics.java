package net.cynelix.ship;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Ships carry what stands on them along with their movement and turning, and entities collide
 * with the ship's blocks.
 */
public final class ShipPhysics {

    /** Highest ledge that is stepped up onto rather than pushed out of. */
    private static final double STEP = 0.6;

    private ShipPhysics() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(ShipPhysics::onEntityTick);
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post event) -> {
            // Only the server carries entities from the level tick.
            if (event.getLevel().isClientSide) return;
            // Iterate a copy, so the loaded list may change while ships are carried.
            for (ShipEntity ship : List.copyOf(ShipEntity.loaded(event.getLevel()))) {
                // A ship carried earlier in this same tick may have left the level or been
                // removed.
                if (ship.level() != event.getLevel() || ship.isRemoved()) continue;
                carryAboard(ship);
            }
        });
    }

    /**
     * Moves everything standing on the ship, or touching its sail posts, by the ship's movement and
     * turn since the last call.
     */
    public static void carryAboard(ShipEntity ship) {
        Vec3 now = ship.position();
        Vec3 old = ship.carryPos;
        float yaw = ship.getYRot();
        float oldYaw = ship.carryYaw;
        ship.carryPos = now;
        ship.carryYaw = yaw;
        // The stored pose is updated before these returns, so the next call measures from now. No
        // previous pose, a jump over 20 blocks (400 squared), or no movement and no turn carries
        // nothing.
        if (old == null || old.distanceToSqr(now) > 400 || (old.equals(now) && yaw == oldYaw)) return;

        // On the client only the local player is carried; the server carries everything but players.
        boolean client = ship.level().isClientSide;
        // Three blocks of margin reach entities at the edges and on sail posts.
        for (Entity e : ship.level().getEntities(ship, ship.shipBounds().inflate(3.0))) {
            if (e instanceof ShipEntity || e.isPassenger() || e.isSpectator() || e.noPhysics) continue;
            if (client ? !(e instanceof Player player && player.isLocalPlayer()) : e instanceof Player) continue;
            // Flying players are not carried.
            if (e instanceof Player player && player.getAbilities().flying) continue;
            // The local spot is taken from the old pose and replayed with the new one, so the
            // entity keeps its place on the deck.
            Vec3 local = ShipEntity.toLocal(old, oldYaw, e.position());
            if (!standing(ship, local, e) && SailPosts.touching(ship, local, e) == null) continue;
            Vec3 w = ShipEntity.toWorld(now, yaw, local.x, local.y, local.z);
            double dx = w.x - e.getX();
            double dy = w.y - e.getY();
            double dz = w.z - e.getZ();
            e.setPos(w.x, w.y, w.z);
            // Shift the previous positions too, so interpolation does not lurch behind.
            e.xo += dx; e.yo += dy; e.zo += dz;
            e.xOld += dx; e.yOld += dy; e.zOld += dz;
            // Wrapped to -180..180: a yaw from 350 to 10 degrees turns by 20, not -340.
            float turn = Mth.wrapDegrees(yaw - oldYaw);
            if (turn != 0.0F) {
                e.setYRot(e.getYRot() + turn);
                e.yRotO += turn;
                if (e instanceof LivingEntity le) {
                    le.setYHeadRot(le.getYHeadRot() + turn);
                    le.yHeadRotO += turn;
                    le.yBodyRot += turn;
                    le.yBodyRotO += turn;
                }
            }
        }
    }

    /**
     * Pushes entities out of the ship's blocks and lands them on its deck.
     */
    private static void onEntityTick(EntityTickEvent.Post event) {
        Entity e = event.getEntity();
        if (e instanceof ShipEntity || e.isPassenger() || e.isSpectator() || e.noPhysics) return;
        boolean client = e.level().isClientSide;
        // On the client only the local player collides.
        if (client && !(e instanceof Player player && player.isLocalPlayer())) return;
        if (e instanceof Player player && player.getAbilities().flying) return;
        for (ShipEntity ship : ShipEntity.loaded(e.level())) {
            // Entities within 1.5 blocks of the ship's bounds are checked.
            if (ship.isRemoved() || !ship.shipBounds().inflate(1.5).intersects(e.getBoundingBox())) continue;
            // Server players are never collided here. Their above-ground counters are cleared so
            // that standing on ship blocks, which are not in the world, does not count as
            // floating.
            if (!client && e instanceof ServerPlayer sp) {
                // Players near a ship are not counted as floating above ground.
                sp.connection.aboveGroundTickCount = 0;
                sp.connection.aboveGroundVehicleTickCount = 0;
                continue;
            }
            collide(ship, e);
        }
    }

    /**
     * For entities other than the local player on the client, takes the deck's movement out of the
     * walk stride, leaving only what the entity walked itself.
     */
    public static float strideOnDeck(LivingEntity e, float stride) {
        // Tiny strides, passengers, the server and the local player keep their stride unchanged.
        if (stride < 0.005F || e.isPassenger() || !e.level().isClientSide
                || e instanceof Player player && player.isLocalPlayer()) {
            return stride;
        }
        for (ShipEntity ship : ShipEntity.loaded(e.level())) {
            if (ship.isRemoved() || !ship.shipBounds().inflate(1.5).intersects(e.getBoundingBox())) continue;
            Vec3 local = ShipEntity.toLocal(ship.position(), ship.getYRot(), e.position());
            if (!standing(ship, local, e)) continue;
            // Where the ship's previous position puts the same local spot; the difference is the
            // deck's own movement, and the rest of the entity's move is its walk.
            var then = ShipEntity.toWorld(new Vec3(ship.xo, ship.yo, ship.zo), ship.yRotO, local.x, local.y, local.z);
            var deck = e.position().subtract(then);
            double mx = e.getX() - e.xo - deck.x;
            double mz = e.getZ() - e.zo - deck.z;
            double walked = Math.sqrt(mx * mx + mz * mz);
            // Less than 0.02 blocks of own movement counts as standing still.
            return walked < 0.02 ? 0.0F : (float) walked;
        }
        return stride;
    }

    /**
     * Whether the entity's feet rest on top of one of the ship's boxes.
     */
    private static boolean standing(ShipEntity ship, Vec3 local, Entity e) {
        // The feet band runs from 0.3 below the feet to 0.05 above them.
        double hw = e.getBbWidth() / 2.0F;
        var feet = new AABB(local.x - hw, local.y - 0.3, local.z - hw,
                local.x + hw, local.y + 0.05, local.z + hw);
        for (AABB b : shipBoxes(ship, feet)) {
            // Only a box whose top lies inside the feet band counts as ground.
            if (b.maxY <= local.y + 0.05 && b.maxY >= local.y - 0.3) return true;
        }
        return false;
    }

    private static void collide(ShipEntity ship, Entity e) {
        Vec3 shipPos = ship.position();
        float yaw = ship.getYRot();
        Vec3 l = ShipEntity.toLocal(shipPos, yaw, e.position());
        double hw = e.getBbWidth() / 2.0F;
        double h = e.getBbHeight();
        boolean moved = false;
        boolean grounded = false;
        // Not moving up: may be lifted onto higher ledges and is never pushed down.
        boolean falling = e.getDeltaMovement().y < 0.05;

        // At most four pushes per tick; any overlap left is resolved on later ticks.
        for (int pass = 0; pass < 4; pass++) {
            var box = new AABB(l.x - hw, l.y, l.z - hw, l.x + hw, l.y + h, l.z + hw);
            AABB hit = null;
            for (AABB b : shipBoxes(ship, box)) {
                if (b.intersects(box)) { hit = b; break; }
            }
            if (hit == null) break;
            moved = true;
            double up = hit.maxY - box.minY;
            // A ledge up to STEP (0.6) is always stepped onto. One up to a full block (1.0) is
            // stepped onto only when not moving up, so a falling entity lands on a full block.
            if (up > 0 && (up <= STEP || falling && up <= 1.0)) {
                // A low ledge underfoot: step up onto it.
                l = l.add(0, up, 0);
                grounded = true;
                continue;
            }
            double east = hit.maxX - box.minX;
            double west = box.maxX - hit.minX;
            double south = hit.maxZ - box.minZ;
            double north = box.maxZ - hit.minZ;
            double down = box.maxY - hit.minY;
            // Push out along the smallest horizontal overlap.
            double m = Math.min(Math.min(east, west), Math.min(south, north));
            // Only a rising entity is pushed down, and only when the ceiling overlap is smaller
            // than every sideways one.
            if (!falling && down < m) l = l.add(0, -down, 0);
            else if (m == east) l = l.add(east, 0, 0);
            else if (m == west) l = l.add(-west, 0, 0);
            else if (m == south) l = l.add(0, 0, south);
            else l = l.add(0, 0, -north);
        }

        if (!moved) {
            // Not inside the ship: grounded only if standing on it.
            if (!standing(ship, l, e)) return;
            grounded = true;
        } else {
            Vec3 w = ShipEntity.toWorld(shipPos, yaw, l.x, l.y, l.z);
            e.setPos(w.x, w.y, w.z);
        }
        if (grounded) {
            e.setOnGround(true);
            // Stop the fall on the deck.
            var v = e.getDeltaMovement();
            // Only downward speed is cleared, so a jump from the deck keeps its upward speed.
            if (v.y < 0) e.setDeltaMovement(v.x, 0, v.z);
            e.resetFallDistance();
        }
    }

    /** The ship's own collision boxes near a box, both in the ship's local coordinates. */
    private static List<AABB> shipBoxes(ShipEntity ship, AABB near) {
        List<AABB> out = new ArrayList<>();
        ShipStructure s = ship.structure();
        // Blocks span x-0.5..x+0.5, so adding 0.5 before flooring gives the block index. For
        // example, minX 2.3 gives 2, then 1 with the margin. The margin of one reaches shapes that
        // stick out of their cell.
        int x0 = Mth.floor(near.minX + 0.5) - 1, x1 = Mth.floor(near.maxX + 0.5) + 1;
        int y0 = Mth.floor(near.minY) - 1, y1 = Mth.floor(near.maxY) + 1;
        int z0 = Mth.floor(near.minZ + 0.5) - 1, z1 = Mth.floor(near.maxZ + 0.5) + 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (!s.has(x, y, z)) continue;
                    BlockState state = s.get(x, y, z);
                    // The shape is computed with no world, as for a lone block at the origin.
                    VoxelShape shape = state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
                    if (shape.isEmpty()) continue;
                    for (AABB b : shape.toAabbs()) {
                        // Moved from block space into the ship's frame, where blocks are centred
                        // on integer x and z.
                        out.add(b.move(x - 0.5, y, z - 0.5));
                    }
                }
            }
        }
        return out;
    }

    /** Entities standing on the ship or inside its bounds right now. */
    public static List<Entity> onDeck(ShipEntity ship) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : ship.level().getEntities(ship, ship.shipBounds().inflate(1.5))) {
            if (e instanceof ShipEntity || e.isPassenger() || e.isSpectator()) continue;
            Vec3 local = ShipEntity.toLocal(ship.position(), ship.getYRot(), e.position());
            if (standing(ship, local, e) || insideBounds(ship, local)) out.add(e);
        }
        return out;
    }

    /**
     * Half a block of margin in x and z. In y the bounds run from the bottom of the ship to two
     * blocks above its top.
     */
    private static boolean insideBounds(ShipEntity ship, Vec3 local) {
        ShipStructure s = ship.structure();
        // Up to two blocks above the top block still counts as inside.
        return local.x >= s.minX - 0.5 && local.x <= s.maxX + 0.5
                && local.z >= s.minZ - 0.5 && local.z <= s.maxZ + 0.5
                && local.y >= s.minY && local.y <= s.maxY + 2;
    }
}
