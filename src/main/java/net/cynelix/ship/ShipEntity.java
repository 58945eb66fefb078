package net.cynelix.ship;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.cynelix.OnePiece;
import net.cynelix.worldgen.RedLineLayout;

import org.jetbrains.annotations.Nullable;

/**
 * A ship is an entity carrying a {@link ShipStructure} (the captured blocks).
 * Hitbox, riding, turning and crossing the Red Line are derived from that structure.
 *
 * <p>While sailing, the ship does not edit world blocks; blocks are only placed again when
 * the anchor is dropped.
 */
public class ShipEntity extends Entity implements IEntityWithComplexSpawn {

    /** Loaded ships, one set per side. */
    private static final Set<ShipEntity> CLIENT = Collections.newSetFromMap(new WeakHashMap<>());

    public static Set<ShipEntity> loaded(Level level) {
        return level.isClientSide ? CLIENT : SERVER;
    }

    /** Quarter turns from anchored grid to world rotation, indexed 0..3. */
    private static final Rotation[] QUARTER = {
            Rotation.NONE, Rotation.CLOCKWISE_90, Rotation.CLOCKWISE_180, Rotation.COUNTERCLOCKWISE_90};

    /**
     * Weak keys mean these sets never keep an unloaded ship alive. onRemovedFromLevel also removes
     * ships explicitly.
     */
    private static final Set<ShipEntity> SERVER =
            Collections.newSetFromMap(new WeakHashMap<>());

    /** The captured blocks, grid-anchored with the helm at the origin. */
    private ShipStructure structure = new ShipStructure();
    /** Which way the bow points at yaw 0. */
    private Direction bow = Direction.NORTH;
    /** Hull depth in blocks, used to set the sailing height. */
    private int draft;

    private double speed;
    private boolean transferring;
    private int idleTicks;

    /** Package-visible carry state for {@link ShipPhysics}. */
    Vec3 carryPos;
    float carryYaw;

    /** Captain to put back aboard next tick. */
    @Nullable
    private Player remount;
    /** Where the captain steps off after anchoring. */
    @Nullable
    private Vec3 dismountSpot;
    /** Cached outer cells of the structure; reset when the structure changes. */
    @Nullable
    private List<BlockPos> hull;

    // Client smoothing toward the last server packet.
    private int lerpSteps;
    private double lerpX, lerpY, lerpZ;
    private float lerpYRot;

    // Client-only visuals: the wind filling the sails, and the wheel's turn animation.
    /** Mesh proxy owned by the renderer while live (closed when the ship is removed). */
    @Nullable
    public AutoCloseable clientMesh;

    public float clientWind = 0.15F;
    public float clientHelm;
    public float clientHelmO;

    public ShipEntity(EntityType<? extends ShipEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** The cargo hold. */
    private final ShipCargo cargo = new ShipCargo(this);

    public static ShipEntity create(Level level, ShipStructure structure, Direction bow, BlockPos wheel, int draft) {
        ShipEntity ship = ModShips.SHIP.get().create(level);
        // The entity type may fail to create an instance, so callers must handle null.
        if (ship == null) return null;
        ship.structure = structure;
        ship.bow = bow;
        ship.draft = draft;
        // The helm's block centre in x and z becomes the ship's origin, at yaw 0.
        ship.moveTo(wheel.getX() + 0.5, wheel.getY(), wheel.getZ() + 0.5, 0.0F, 0.0F);
        return ship;
    }

    public ShipStructure structure() {
        return structure;
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        loaded(this.level()).add(this);
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        loaded(this.level()).remove(this);
        if (clientMesh != null) {
            try {
                clientMesh.close();
            } catch (Exception ignored) {
            }
            clientMesh = null;
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // No synced state.
    }

    /** The transform from ship-local to world coordinates. */
    public static Vec3 toWorld(Vec3 pos, float yaw, double lx, double ly, double lz) {
        double r = yaw * 0.017453292F;
        double c = Math.cos(r), sn = Math.sin(r);
        // Rotates the local (lx, lz) by yaw about pos. At yaw 90, cos is 0 and sin is 1, so local
        // (1,0,0) maps to pos + (0,0,1).
        return new Vec3(pos.x + lx * c - lz * sn, pos.y + ly, pos.z + lx * sn + lz * c);
    }

    public static Vec3 toLocal(Vec3 pos, float yaw, Vec3 world) {
        double r = yaw * 0.017453292F;
        double c = Math.cos(r), sn = Math.sin(r);
        double dx = world.x - pos.x, dz = world.z - pos.z;
        // Inverse of toWorld: a world point goes back to the same local offset for the same pos
        // and yaw.
        return new Vec3(dx * c + dz * sn, world.y - pos.y, -dx * sn + dz * c);
    }

    /** Local deck point to world. */
    public Vec3 toWorld(double lx, double ly, double lz) {
        return toWorld(position(), getYRot(), lx, ly, lz);
    }

    /** World centre of the hull's footprint, at its lowest layer. */
    public Vec3 center() {
        return toWorld((structure.minX + structure.maxX) / 2.0, structure.minY,
                (structure.minZ + structure.maxZ) / 2.0);
    }

    private Vec3 forward(float yaw) {
        return toWorld(Vec3.ZERO, yaw, bow.getStepX(), 0.0, bow.getStepZ());
    }

    /** Yaw (degrees) that faces local-frame direction (dx, dz) horizontally. */
    private float yawFacing(double dx, double dz) {
        // Angle of the wanted direction minus the bow's angle at yaw 0. For a NORTH bow facing
        // (0,1), 90 - (-90) = 180, and forward(180) points toward +Z. The result is not wrapped.
        double world = Math.atan2(dz, dx);
        double bowYaw = Math.atan2(bow.getStepZ(), bow.getStepX());
        return (float) Math.toDegrees(world - bowYaw);
    }

    @Override
    protected AABB makeBoundingBox() {
        // Small vanilla box; the hull extent is in shipBounds().
        return new AABB(getX() - 0.4, getY(), getZ() - 0.4, getX() + 0.4, getY() + 0.8, getZ() + 0.4);
    }

    public AABB shipBounds() {
        if (structure == null || structure.size() == 0) return getBoundingBox();
        double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            // Bits 0 and 1 of i pick the four corners. Cells are centred on integer local
            // coordinates, so ±0.5 reaches their outer faces.
            double lx = (i & 1) == 0 ? structure.minX - 0.5 : structure.maxX + 0.5;
            double lz = (i & 2) == 0 ? structure.minZ - 0.5 : structure.maxZ + 0.5;
            Vec3 w = toWorld(lx, 0, lz);
            minX = Math.min(minX, w.x);
            maxX = Math.max(maxX, w.x);
            minZ = Math.min(minZ, w.z);
            maxZ = Math.max(maxZ, w.z);
        }
        // maxY + 1 includes the full height of the top layer.
        return new AABB(minX, getY() + structure.minY, minZ, maxX, getY() + structure.maxY + 1, maxZ);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        return shipBounds();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The entity box is tiny; render range follows the ship's length.
        double r = Math.max(64, structure.length() * 8);
        // Compared as squares: length 20 gives 160 blocks of range, and short ships keep at least
        // 64.
        return distance < r * r;
    }

    @Override
    public void tick() {
        super.tick();
        // Replicas not steered here smooth toward the last received position.
        if (level().isClientSide && !isControlledByLocalInstance()) {
            tickLerp();
        }

        // The side that controls the ship runs the sailing step.
        if (isControlledByLocalInstance()) {
            sail();
        }

        if (!level().isClientSide) {
            // Climbing back aboard must wait for the dismount to complete.
            if (remount != null) {
                // Cleared whether or not the captain got back on, so only one attempt is made.
                if (remount.isAlive() && !remount.isPassenger()) remount.startRiding(this, true);
                remount = null;
            }
            // Drop anchor after 100 ticks without a captain.
            if (getControllingPassenger() == null) {
                // If anchoring fails, idleTicks stays above 100, so it is tried again every tick.
                if (++idleTicks > 100) dropAnchor(null);
            } else {
                idleTicks = 0;
            }
            checkWaterfall();
        } else {
            // Client visuals: how hard the sails are catching the wind, and the wheel's turn.
            double moved = Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo));
            // Movement per tick as a fraction of top speed, kept between 0.15 and 1. The 0.2 floor
            // avoids dividing by a zero top speed.
            float target = Math.max(0.15F, (float) Math.min(1.0, moved / Math.max(0.2, structure.topSpeed())));
            clientWind += (target - clientWind) * 0.04F;
            // Dividing by the slowest possible turn (30% of turnRate) means even a becalmed full
            // turn reaches ±1, which is ±90 degrees of wheel.
            float turning = Mth.wrapDegrees(getYRot() - yRotO) / (float) (turnRate() * 0.3);
            clientHelmO = clientHelm;
            clientHelm += (Mth.clamp(turning, -1.0F, 1.0F) * 90 - clientHelm) * 0.2F;

            // Carry entities standing on the deck along with the ship.
            ShipPhysics.carryAboard(this);
        }
    }

    /** The cargo hold. */
    public ShipCargo cargo() {
        return cargo;
    }

    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof Player pl ? pl : null;
    }

    private double maxSpeed() {
        return structure.topSpeed();
    }

    private double turnRate() {
        // Long ships turn slower, short ones faster.
        return 2.2 * Mth.clamp(14.0 / structure.length(), 0.35, 1.5);
    }

    /** Steers from the captain's input, or follows the Red Line current when over one. */
    private void sail() {
        float fwd = 0, side = 0;
        if (getControllingPassenger() instanceof Player pl) {
            fwd = pl.zza;
            side = pl.xxa;
        }
        float yaw = getYRot();

        // Over a current the flow drives the ship and turns her toward its direction;
        // the captain's input is ignored.
        CanalFlow flow = canalFlow();
        if (flow != null) {
            float target = yawFacing(flow.dir.getStepX(), flow.dir.getStepZ());
            yaw += net.minecraft.util.Mth.clamp(Mth.wrapDegrees(target - yaw), -2.5F, 2.5F);
            // Fixed speeds: faster on a rising current than on a level one.
            speed = flow.rising ? 0.50 : 0.35;
            Vec3 move = new Vec3(flow.dir.getStepX() * speed, 0, flow.dir.getStepZ() * speed)
                    .add(flow.centring);
            // Sinks the hull at most one block below the surface, whatever the draft. Surface 70,
            // draft 3 and minY -2 give 70 - 1 + 2 = 71.
            double targetY = flow.surface - Math.min(draft, 1) - structure.minY;
            // Vertical motion is limited to 0.5 down or 0.9 up per tick, so the ship climbs a
            // rising current gradually.
            double y = getY() + net.minecraft.util.Mth.clamp(targetY - getY(), -0.5, 0.9);
            setYRot(yaw);
            setPos(getX() + move.x, y, getZ() + move.z);
            resetFallDistance();
            return;
        }

        double max = maxSpeed();
        // Full speed is reached from rest in 60 ticks. Reverse is capped at 35% of top speed, and
        // coasting keeps 98.5% each tick.
        if (fwd > 0) speed = Math.min(max, speed + max / 60.0);
        else if (fwd < 0) speed = Math.max(-max * 0.35, speed - max / 45.0);
        else speed *= 0.985;

        // Turning scales with speed; a becalmed ship still turns slowly.
        double turn = turnRate() * (0.3 + 0.7 * Math.min(1.0, Math.abs(speed) / max));
        float newYaw = yaw - side * (float) turn;

        Vec3 move = forward(newYaw).scale(speed);
        double y = getY();
        if (hullBlocked(getX() + move.x, y, getZ() + move.z, newYaw)) {
            // Blocked: keep the turn only if it fits in place, and stop.
            if (!hullBlocked(getX(), getY(), getZ(), newYaw)) yaw = newYaw;
            speed = 0;
            move = Vec3.ZERO;
        } else {
            yaw = newYaw;
        }
        setYRot(yaw);
        setPos(getX() + move.x, y, getZ() + move.z);
    }

    /** Outer cells of the structure; fully enclosed cells are skipped. */
    private List<BlockPos> hull() {
        if (hull == null) {
            hull = new ArrayList<>();
            for (BlockPos p : structure.positions) {
                int x = p.getX(), y = p.getY(), z = p.getZ();
                // The cell above is not checked, so a cell covered on four sides and below counts
                // as enclosed even with nothing on top.
                boolean enclosed = structure.has(x + 1, y, z) && structure.has(x - 1, y, z)
                        && structure.has(x, y, z + 1) && structure.has(x, y, z - 1)
                        && structure.has(x, y - 1, z);
                if (!enclosed) hull.add(p);
            }
        }
        return hull;
    }

    /** Whether any hull cell at this pose sits in a solid block (water does not count). */
    private boolean hullBlocked(double x, double y, double z, float yaw) {
        Vec3 pos = new Vec3(x, y, z);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (BlockPos r : hull()) {
            // Samples mid-height of each cell, so a cell is blocked only by a solid block at its
            // own level.
            Vec3 w = toWorld(pos, yaw, r.getX(), r.getY() + 0.5, r.getZ());
            at.set(Mth.floor(w.x), Mth.floor(w.y), Mth.floor(w.z));
            BlockState s = level().getBlockState(at);
            // Non-air blocks with an empty collision shape also let the hull through.
            if (s.isAir() || s.canBeReplaced() || s.getFluidState().is(FluidTags.WATER)) continue;
            if (!s.getCollisionShape(level(), at).isEmpty()) return true;
        }
        return false;
    }

    /** The current under the keel: its direction, whether it rises, the water surface height,
     * and a sideways push ({@code centring}) toward the middle of the channel. */
    private record CanalFlow(Direction dir, boolean rising, double surface, Vec3 centring) {}

    /** Current under the keel, or null in open sea. */
    @Nullable
    private CanalFlow canalFlow() {
        Level level = level();
        Vec3 c = center();
        // The search column sits at the footprint centre, one block above the lowest layer,
        // looking from 14 below to 2 above.
        BlockPos col = BlockPos.containing(c.x, getY() + structure.minY + 1, c.z);
        BlockPos rock = net.cynelix.RedLineEvents.findCurrentRock(level, col, col.getY() - 14, col.getY() + 2);
        if (rock == null) return null;
        BlockState current = level.getBlockState(rock);
        Direction dir = current.getValue(net.cynelix.block.CurrentRockBlock.FACING);
        boolean rising = current.getValue(net.cynelix.block.CurrentRockBlock.RISING);
        double here = net.cynelix.RedLineEvents.waterSurface(level, rock);
        double surface = here;
        if (rising) {
            // Rising: interpolate the surface toward the next rock ahead.
            BlockPos ahead = net.cynelix.RedLineEvents.findCurrentRock(level, rock.relative(dir), rock.getY(), rock.getY() + 12);
            double next = ahead != null ? net.cynelix.RedLineEvents.waterSurface(level, ahead) : here;
            double p = dir.getAxis() == Direction.Axis.X ? c.x : c.z;
            // How far the ship centre is across its block along the flow, flipped for negative
            // directions so it grows downstream. For EAST with x = 100.25, the surface lies a
            // quarter of the way to the next rock.
            double f = p - Math.floor(p);
            if (dir.getAxisDirection() == Direction.AxisDirection.NEGATIVE) f = 1 - f;
            surface = Mth.lerp(f, here, next);
        }
        // Off-axis correction: count current rocks to either side (up to 16) to find the
        // offset from the channel centre.
        Direction perp = dir.getClockWise();
        int right = 0, left = 0;
        while (right < 16 && level.getBlockState(rock.relative(perp, right + 1)).getBlock()
                instanceof net.cynelix.block.CurrentRockBlock) right++;
        while (left < 16 && level.getBlockState(rock.relative(perp, -(left + 1))).getBlock()
                instanceof net.cynelix.block.CurrentRockBlock) left++;
        // For example, 4 rocks to the right and none to the left give off = 2. That makes 0.16,
        // which the clamp limits to 0.15 blocks per tick toward the right.
        double off = 0.5 * (right - left);          // channel-centre offset along `perp`, in blocks
        double centring = Mth.clamp(off * 0.08, -0.15, 0.15); // blocks/tick
        Vec3 centring3 = new Vec3(perp.getStepX() * centring, 0, perp.getStepZ() * centring);
        return new CanalFlow(dir, rising, surface, centring3);
    }

    // ── The Red Line ───────────────────────────────────────────────────────────

    private void checkWaterfall() {
        if (!(level() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD || transferring) return;
        RedLineLayout layout = RedLineLayout.forLevel(level);
        if (layout == null) return;
        Vec3 c = center();
        RedLineLayout.Wall wall = layout.wallNear(Mth.floor(c.x), Mth.floor(c.z));
        if (wall == null) return;
        double u = wall.u(c.x, c.z), v = wall.v(c.x, c.z);
        double y = getY() + structure.minY;
        boolean overTheLip = u < -69.5 && u > -100 && Math.abs(v) <= 13
                && y < RedLineLayout.Wall.lipY() + 2 && y > 66;
        if (overTheLip) toGrandLine(level);
    }

    private void toGrandLine(ServerLevel from) {
        ServerLevel grandLine = from.getServer().getLevel(net.cynelix.RedLineEvents.GRAND_LINE);
        if (grandLine == null) return;
        // Riders and deck cargo are re-seated by offset, not by world position, and their
        // rotation follows the ship's new yaw.
        var deck = ShipPhysics.onDeck(this);
        // Offsets are taken before the move, while the ship still has its old position and yaw.
        List<Vec3> offsets = new ArrayList<>();
        List<Float> turns = new ArrayList<>();
        for (var e : deck) {
            offsets.add(toLocal(position(), getYRot(), e.position()));
            turns.add(e.getYRot() - getYRot());
        }

        // Arrive bow-first toward +Z, just past the arrival point.
        float yaw = yawFacing(0, 1);
        Vec3 arrival = net.cynelix.RedLineEvents.ARRIVAL;
        Vec3 mid = toWorld(Vec3.ZERO, yaw,
                (structure.minX + structure.maxX) / 2.0, 0, (structure.minZ + structure.maxZ) / 2.0);
        double y = grandLine.getSeaLevel() - draft - structure.minY;
        // Places the hull's footprint centre at the arrival x, and half the ship's length plus 2
        // blocks past the arrival z. Length 20 puts it 12 blocks past.
        Vec3 pos = new Vec3(arrival.x - mid.x, y, arrival.z - mid.z + structure.length() / 2.0 + 2);

        OnePiece.LOGGER.info("Ship of {} blocks went over the Red Line into the Grand Line", structure.size());
        // Held true for the whole changeDimension call. removePassenger and checkWaterfall both
        // return early while it is set.
        transferring = true;
        Entity arrived = changeDimension(new net.minecraft.world.level.portal.DimensionTransition(
                grandLine, pos, Vec3.ZERO, yaw, 0, e -> e.resetFallDistance()));
        transferring = false;

        // changeDimension returns the entity in the new level. Riders are placed from its pose,
        // and only if the transfer produced a ship.
        if (arrived instanceof ShipEntity ship) {
            for (int i = 0; i < deck.size(); i++) {
                Vec3 o = offsets.get(i);
                Vec3 w = toWorld(ship.position(), ship.getYRot(), o.x, o.y, o.z);
                float turn = ship.getYRot() + turns.get(i);
                deck.get(i).changeDimension(new net.minecraft.world.level.portal.DimensionTransition(
                        grandLine, w.add(0, 0.05, 0), net.minecraft.world.phys.Vec3.ZERO, turn, deck.get(i).getXRot(), e -> e.resetFallDistance()));
            }
        }
    }

    // ── Riding ─────────────────────────────────────────────────────────────────

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Only one rider, and it must be a player; that player is the captain.
        return getPassengers().isEmpty() && passenger instanceof Player;
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    private Vec3 seat() {
        // One block behind the helm, toward the stern.
        return toWorld(-bow.getStepX(), 0, -bow.getStepZ());
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction callback) {
        Vec3 s = seat();
        callback.accept(passenger, s.x, s.y, s.z);
        // Turning the ship turns the captain's view with it (added deltas, so looking around
        // by mouse between ticks survives).
        float turn = getYRot() - yRotO;
        if (turn != 0) {
            passenger.setYRot(passenger.getYRot() + turn);
            passenger.setYHeadRot(passenger.getYHeadRot() + turn);
        }
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // After anchoring, step off behind the helm on the placed deck.
        return dismountSpot != null ? dismountSpot : seat();
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        // The removal in dropAnchor also lets passengers off. isRemoved stops that from anchoring
        // a second time, and transferring stops a dimension change from anchoring.
        if (level().isClientSide || transferring || isRemoved()) return;
        // Leaving the helm drops anchor; if that fails, a living captain climbs back aboard
        // next tick.
        if (passenger instanceof Player pl && !pl.isRemoved()) {
            // Only a living captain is put back aboard after a refused anchoring.
            if (!dropAnchor(pl) && pl.isAlive()) remount = pl;
        }
    }

    /**
     * Lower the anchor: place the structure back into the world as blocks, move deck entities
     * onto it and remove the ship entity. Refused over a current or when any target cell is
     * blocked.
     */
    public boolean dropAnchor(@Nullable Player captain) {
        Level level = level();
        if (canalFlow() != null) {
            // No anchoring over a current.
            if (captain != null)
                captain.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("ship.onepiece.no_anchor_canal"), true);
            return false;
        }
        // Snap yaw to the nearest quarter turn. For example, -100 gives round(-1.11) = -1, and
        // floorMod makes that 3; 44 gives 0.
        int quarter = Math.floorMod(Math.round(getYRot() / 90f), 4);
        BlockPos origin = BlockPos.containing(getX(), getY() + 0.5, getZ());

        // Clearance check: every target cell must be air, replaceable or water.
        List<BlockPos> targets = new ArrayList<>(structure.size());
        for (BlockPos r : structure.positions) {
            BlockPos t = origin.offset(turn(r, quarter));
            BlockState there = level.getBlockState(t);
            if (!there.isAir() && !there.canBeReplaced() && !there.getFluidState().is(FluidTags.WATER)) {
                if (captain != null)
                    captain.displayClientMessage(Component.translatable("ship.onepiece.no_anchor_blocked"), true);
                return false;
            }
            targets.add(t);
        }

        // Deck entities keep their place: re-seat them by offset, with the hull's new yaw.
        var deck = ShipPhysics.onDeck(this);
        List<Vec3> offsets = new ArrayList<>();
        for (var e : deck)
            offsets.add(toLocal(position(), getYRot(), e.position()));
        float snapped = quarter * 90f;
        // The yaw change caused by snapping. Teleported players turn by it so their view stays
        // fixed relative to the hull.
        float turned = snapped - getYRot();
        Vec3 newPos = new Vec3(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);

        // Close the cargo hold before the blocks are placed.
        cargo.close();

        // Place the blocks rotated onto the grid and restore block-entity data.
        Rotation rotation = QUARTER[quarter];
        // Index i of targets matches index i of structure.states, because targets was filled in
        // the same order over structure.positions.
        for (int i = 0; i < targets.size(); i++)
            level.setBlock(targets.get(i), structure.states.get(i).rotate(rotation), 18);
        for (var e : structure.blockEntities.entrySet()) {
            BlockPos t = origin.offset(turn(e.getKey(), quarter));
            var be = level.getBlockEntity(t);
            // Saved data is dropped for cells whose placed block has no block entity.
            if (be == null) continue;
            CompoundTag nbt = e.getValue().copy();
            // Overwrite the saved coordinates so the block entity loads at its new cell, not the
            // one it was captured from.
            nbt.putInt("x", t.getX()); nbt.putInt("y", t.getY()); nbt.putInt("z", t.getZ());
            be.loadWithComponents(nbt, level.registryAccess());
            be.setChanged();
        }
        for (int i = 0; i < targets.size(); i++) // neighbour updates
            level.blockUpdated(targets.get(i), level.getBlockState(targets.get(i)).getBlock());

        for (int i = 0; i < deck.size(); i++) {   // move deck entities onto the placed deck
            Vec3 o = offsets.get(i);
            Vec3 w = toWorld(newPos, snapped, o.x, o.y, o.z);
            var e = deck.get(i);
            // Players are moved through their connection with the snapped yaw; other entities keep
            // their yaw.
            if (e instanceof ServerPlayer sp)
                sp.connection.teleport(w.x, w.y + 0.01, w.z, e.getYRot() + turned, e.getXRot());
            else
                e.teleportTo(w.x, w.y + 0.01, w.z);
        }
        // The captain steps off one block behind the helm.
        dismountSpot = toWorld(newPos, snapped, -bow.getStepX(), 0, -bow.getStepZ()).add(0, 0.01, 0);
        if (captain != null)
            captain.displayClientMessage(Component.translatable("ship.onepiece.anchored"), true);
        discard();
        return true;
    }

    /** Grid-cell rotation for the settling — the same turn applied to positions and states. */
    public static BlockPos turn(BlockPos r, int quarter) {
        return switch (quarter) {
            // Matches toWorld at yaw 90: local (1,0,0) becomes (0,0,1), and a block rotated
            // CLOCKWISE_90 turns the same way.
            case 1 -> new BlockPos(-r.getZ(), r.getY(), r.getX());        // 90°
            case 2 -> new BlockPos(-r.getX(), r.getY(), -r.getZ());       // 180°
            case 3 -> new BlockPos(r.getZ(), r.getY(), -r.getX());        // 270°
            default -> r;
        };
    }

    // ── The hull is part of the world ──────────────────────────────────────────

    @Override
    public void move(MoverType type, Vec3 delta) {
        // No collision: apply the movement directly.
        setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false; // clicks pass through to the world and to whatever it is aboard
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    // ── Network ────────────────────────────────────────────────────────────────

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpYRot = yRot;
        // Every packet restarts a 10-tick window from the current position.
        lerpSteps = 10; // fixed smoothing window; the given step count is ignored
    }

    private void tickLerp() {
        if (lerpSteps <= 0) return;
        // Each tick covers 1/lerpSteps of the remaining gap, so the position reaches the target
        // exactly on the last step.
        double x = getX() + (lerpX - getX()) / lerpSteps;
        double y = getY() + (lerpY - getY()) / lerpSteps;
        double z = getZ() + (lerpZ - getZ()) / lerpSteps;
        setYRot(getYRot() + Mth.wrapDegrees(lerpYRot - getYRot()) / lerpSteps);
        lerpSteps--;
        this.setPos(x, y, z);
    }

    // ── Persistence ────────────────────────────────────────────────────────────

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        cargo.save();
        tag.put("Structure", structure.save());
        tag.putInt("Bow", bow.get2DDataValue());
        tag.putInt("Draft", draft);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        structure = ShipStructure.load(tag.getCompound("Structure"), level().holderLookup(Registries.BLOCK));
        cargo.reset();
        bow = Direction.from2DDataValue(tag.getInt("Bow"));
        draft = tag.getInt("Draft");
        // The cached hull was built from the old structure.
        hull = null;
    }

    // ── Client sync (the full structure, once, at spawn) ───────────────────────

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        buf.writeNbt(structure.save());
        buf.writeByte(bow.get2DDataValue());
        buf.writeVarInt(draft);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        CompoundTag tag = buf.readNbt();
        // A missing tag gives an empty structure, for which shipBounds falls back to the small
        // entity box.
        structure = tag != null ? ShipStructure.load(tag, level().holderLookup(Registries.BLOCK)) : new ShipStructure();
        bow = Direction.from2DDataValue(buf.readByte());
        draft = buf.readVarInt();
        hull = null;
    }

}
