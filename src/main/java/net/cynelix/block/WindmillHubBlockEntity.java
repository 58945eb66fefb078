package net.cynelix.block;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The turning part of a windmill, driven by a {@link WindmillBaseBlock}.
 *
 * <p>Offsets in the wheel's plane are measured relative to the hub:
 * "u" steps toward the counter-clockwise side of its facing, "w" steps up.
 *
 * <p>While powered, the hub scans four straight arms outward (up, to one
 * side, down, to the other side) and floods each arm's attached sail
 * blocks. Each wing must be 2-7 wide and 3-9 long, and the swept disc
 * must be free of solid blocks, or nothing turns.
 */
public class WindmillHubBlockEntity extends BlockEntity {

    /**
     * Bounds on each wing's patch of sails, in blocks: width is across the arm, length is along
     * it.
     */
    public static final int MIN_WIDTH = 2;
    public static final int MAX_WIDTH = 7;
    public static final int MIN_LENGTH = 3;
    public static final int MAX_LENGTH = 9;

    // Degrees per tick at full power.
    private static final float TOP_SPEED = 2.0F;

    // Acceleration and deceleration, in degrees per tick per tick.
    private static final float SPIN_UP = 0.03F;
    /**
     * Braking used to plan the coast. From TOP_SPEED a stop takes 2*2 / (2*0.02) = 100 degrees.
     */
    private static final float SLOW = 0.02F;

    /** One piece: its offset from the hub, and what it is. */
    public record Part(BlockPos offset, BlockState state) {}

    // What spins. Empty while the hub stands alone.
    public final List<Part> parts = new ArrayList<>();

    // Filled server-side, reproduced client-side.
    public boolean spinning;

    // Previous and current rotation, in degrees.
    public float angle;
    public float prevAngle;

    // Degrees per tick, so the client knows how fast it is turning
    // between the rare server syncs.
    public float speed;

    // The angle the coast comes to rest at, in degrees; negative while
    // none has been chosen.
    private float target = -1.0F;

    /**
     * Countdown in server ticks: 20 between scans while idle, 10 between integrity checks while
     * spinning. It is not saved, so after a load it is 0 and the first tick acts at once.
     */
    private int check;

    public WindmillHubBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.WINDMILL_HUB_ENTITY.get(), pos, state);
    }

    private Direction facing() {
        return getBlockState().getValue(WindmillHubBlock.FACING);
    }

    /** True if this block turns with the rest of the windmill. */
    boolean turns(BlockPos pos) {
        if (!spinning) return false;
        BlockPos off = pos.subtract(getBlockPos());
        for (Part p : parts) if (p.offset.equals(off)) return true;
        return false;
    }

    // Resting angles are multiples of this: a full turn, or a quarter
    // for a fourfold symmetric wheel.
    private float step = 360.0F;

    public void serverTick() {
        Level level = getLevel();
        if (level == null) return;

        boolean powered = WindmillBaseBlock.drives(level, getBlockPos(), facing());

        if (!spinning) {
            // The || skips the decrement while unpowered, so the countdown only runs while
            // powered. A fresh hub (check 0) scans on its first powered tick.
            if (!powered || --check > 0) return;
            check = 20;

            List<Part> found = scan(level);
            // scan returns null for an incomplete wheel. Either failure waits another 20 powered
            // ticks.
            if (found != null && clear(level, found)) start(level, found);
            return;
        }

        // Every so often: is there still a windmill out there?
        if (--check <= 0) {
            check = 10;
            // A part swapped for another kind of block, or anything solid moved into the disc,
            // stops the wheel at once instead of letting it coast.
            if (!intact(level) || !clear(level, parts)) {
                stop(level);
                return;
            }
        }

        // Unpowered, the wheel first coasts to a resting angle and only then stops.
        if (move(powered)) stop(level);
    }

    /**
     * The result of move is ignored here, because only the server stops the wheel. Once arrived,
     * each later call snaps onto the target again, holding there until the server's stop arrives.
     */
    public void clientTick() {
        Level level = getLevel();
        if (level == null || !spinning) return;
        // Same motion, run locally so the turn is smooth between syncs.
        move(WindmillBaseBlock.drives(level, getBlockPos(), facing()));
    }

    /**
     * Advances one tick: speeding up while powered, coasting onto the
     * next resting angle when not. Returns true once the wheel has come
     * to rest.
     */
    private boolean move(boolean powered) {
        prevAngle = angle;

        if (powered) {
            // Drop any resting angle chosen while coasting.
            target = -1.0F;
            speed = Math.min(TOP_SPEED, speed + SPIN_UP);
        } else {
            if (target < 0.0F) {
                // Stopping distance v^2 / 2a, rounded up to the next
                // resting angle.
                float coast = speed * speed / (2.0F * SLOW);
                // Example: angle 30, speed 2, step 90 gives coast 100, 130/90 = 1.44, ceil 2,
                // target 180. The -0.0001 keeps a sum a hair above a multiple from adding a whole
                // step. The target may pass 360; the wrap below pulls it back.
                target = (float) (Math.ceil((angle + coast) / step - 0.0001) * step);
            }

            float left = target - angle;
            // No faster than can still be braked over what is left, with
            // a floor so it always arrives.
            float cap = (float) Math.sqrt(2.0F * SLOW * left);
            // While coasting, speed never rises. It falls to the braking cap, but not below 0.15
            // unless it was already lower. Example: 10 degrees left gives a cap of sqrt(0.4),
            // about 0.63.
            speed = Math.min(speed, Math.max(0.15F, cap));

            // Arrived: snap onto the resting angle.
            if (left <= speed) {
                angle = target;
                return true;
            }
        }

        angle += speed;
        // prevAngle wraps too, so the pair stays one tick's step apart.
        if (angle >= 360.0F) {
            angle -= 360.0F;
            prevAngle -= 360.0F;
            // Keep the target in the same range as the wrapped angle.
            if (target >= 0.0F) target -= 360.0F;
        }
        return false;
    }

    // ---- Assembly ---------------------------------------------------

    private void start(Level level, List<Part> found) {
        parts.clear();
        parts.addAll(found);
        spinning = true;
        speed = 0.0F;
        prevAngle = 0.0F;
        angle = 0.0F;
        target = -1.0F;

        // A wheel that matches itself a quarter turn round can rest at
        // every quarter.
        step = symmetric(found) ? 90.0F : 360.0F;

        // The first integrity check comes ten ticks after starting.
        check = 10;

        // Flag 2 sends to clients without neighbour updates. Only states that have SPINNING are
        // touched.
        for (Part p : parts) {
            BlockPos at = getBlockPos().offset(p.offset);
            BlockState s = level.getBlockState(at);
            if (s.hasProperty(WindmillHubBlock.SPINNING)) {
                level.setBlock(at, s.setValue(WindmillHubBlock.SPINNING, true), 2);
            }
        }
        // And the hub itself.
        level.setBlock(getBlockPos(),
                getBlockState().setValue(WindmillHubBlock.SPINNING, true), 3);

        sync();
    }

    public void stop(Level level) {
        // Repeat calls do nothing.
        if (!spinning) return;
        spinning = false;

        // Must run before parts is cleared below.
        for (Part p : parts) {
            BlockPos at = getBlockPos().offset(p.offset);
            BlockState s = level.getBlockState(at);
            // A replaced block may lack the property, so only states still carrying a set flag are
            // rewritten.
            if (s.hasProperty(WindmillHubBlock.SPINNING)
                    && s.getValue(WindmillHubBlock.SPINNING)) {
                level.setBlock(at, s.setValue(WindmillHubBlock.SPINNING, false), 2);
            }
        }
        parts.clear();
        speed = 0.0F;
        prevAngle = 0.0F;
        angle = 0.0F;
        target = -1.0F;

        // By now the hub block may be gone or replaced. Its flag is cleared only if it is still
        // this block and set.
        BlockState here = level.getBlockState(getBlockPos());
        if (here.is(getBlockState().getBlock())
                && here.getValue(WindmillHubBlock.SPINNING)) {
            level.setBlock(getBlockPos(),
                    here.setValue(WindmillHubBlock.SPINNING, false), 3);
        }
        // After stopping, the next scan waits 20 powered ticks.
        check = 20;
        sync();
    }

    private void sync() {
        setChanged();
        // Each start and stop is sent to the client. In between it paces
        // itself.
        if (getLevel() != null) {
            // Old and new state are the same; the call only pushes this entity's data to clients.
            getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2);
        }
    }

    // ---- Scan -------------------------------------------------------

    private static boolean isArm(BlockState s) {
        return s.getBlock() instanceof WindmillArmBlock
                || s.getBlock() instanceof WindmillSailArmBlock;
    }

    private static boolean isSail(BlockState s) {
        return s.getBlock() instanceof WindmillSailBlock;
    }

    /**
     * The block at this offset in the wheel's plane: u steps toward the
     * counter-clockwise side of the hub's facing, w steps up.
     */
    private BlockPos at(int u, int w) {
        return getBlockPos().relative(facing().getCounterClockWise(), u).above(w);
    }

    /**
     * The arm pieces running straight out from the hub, and then every
     * sail connected to each arm. Returns null if any arm or wing is
     * missing or out of bounds.
     */
    private List<Part> scan(Level level) {
        List<Part> found = new ArrayList<>();
        // Packed offsets already claimed, arm pieces first, so no block joins two wings.
        Set<Long> taken = new HashSet<>();

        // The four arm directions: up, one side, down, the other side.
        int[][] arms = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};

        // The straight arm pieces outward from the hub in each direction.
        @SuppressWarnings("unchecked")
        List<int[]>[] mine = new List[arms.length];
        for (int a = 0; a < arms.length; a++) {
            mine[a] = new ArrayList<>();
            // Arms are read up to MAX_LENGTH + 2 = 11 pieces; anything beyond is ignored.
            for (int k = 1; k <= MAX_LENGTH + 2; k++) {
                int u = arms[a][0] * k;
                int w = arms[a][1] * k;
                BlockState s = level.getBlockState(at(u, w));
                // A hidden arm piece ends the arm.
                if (!isArm(s) || WindmillHubBlock.hidden(s)) break;

                mine[a].add(new int[] { u, w });
                taken.add(key(u, w));
                found.add(part(level, u, w));
            }
            // Every arm needs at least one piece.
            if (mine[a].isEmpty()) return null;
        }

        // And then what the arms carry: every sail connected to an arm,
        // claimed by whichever arm reaches it first.
        for (int a = 0; a < arms.length; a++) {
            int du = arms[a][0];
            int dw = arms[a][1];

            // Start the flood from every neighbour of this arm's pieces.
            ArrayDeque<int[]> queue = new ArrayDeque<>();
            for (int[] c : mine[a])
                for (int[] n : new int[][] {{1,0},{-1,0},{0,1},{0,-1}})
                    queue.add(new int[] { c[0] + n[0], c[1] + n[1] });

            int amin = Integer.MAX_VALUE, amax = Integer.MIN_VALUE;
            int cmin = Integer.MAX_VALUE, cmax = Integer.MIN_VALUE;
            int count = 0;

            while (!queue.isEmpty()) {
                int[] c = queue.poll();
                // Nothing this far out belongs to the wheel.
                if (Math.abs(c[0]) > 16 || Math.abs(c[1]) > 16) {
                    continue;
                }
                long k = key(c[0], c[1]);
                // A cell may be queued many times; only its first visit counts.
                if (taken.contains(k) || (c[0] == 0 && c[1] == 0)) continue;

                BlockState s = level.getBlockState(at(c[0], c[1]));
                // A non-sail cell ends the flood there, so only sails touching each other or the
                // arm join.
                if (!isSail(s) || WindmillHubBlock.hidden(s)) continue;

                taken.add(k);
                found.add(part(level, c[0], c[1]));
                count++;

                // Measured along this wing and across it.
                int along = c[0] * du + c[1] * dw;
                int across = c[0] * -dw + c[1] * du;
                if (along < amin) amin = along;
                if (along > amax) amax = along;
                if (across < cmin) cmin = across;
                if (across > cmax) cmax = across;

                for (int[] n : new int[][] {{1,0},{-1,0},{0,1},{0,-1}})
                    queue.add(new int[] { c[0] + n[0], c[1] + n[1] });
            }

            // An arm carrying no sail fails the scan.
            if (count == 0) return null;

            // Sails must sit beside the arm, from 1 to its tip. Width example: across -1..2 gives
            // 4 - 1 = 3; across 1..2 gives 2.
            int length = amax - amin + 1;
            // A wing on both sides of the arm doesn't count the arm's own row.
            int width = cmax - cmin + 1 - (cmin < 0 && cmax > 0 ? 1 : 0);

            // The sails must lie alongside the arm's length.
            if (amin < 1 || amax > mine[a].size()) return null;
            if (width < MIN_WIDTH || width > MAX_WIDTH) return null;
            if (length < MIN_LENGTH || length > MAX_LENGTH) return null;
        }

        return found;
    }

    /**
     * Stored with SPINNING false, the unhidden form. Every scanned block must have that property,
     * since setValue throws on a state without it.
     */
    private Part part(Level level, int u, int w) {
        BlockPos at = at(u, w);
        return new Part(at.subtract(getBlockPos()),
                level.getBlockState(at).setValue(WindmillHubBlock.SPINNING, false));
    }

    private static long key(int u, int w) {
        // u fills the high 32 bits and w the low 32, masked so a negative w does not sign-fill
        // over u. Example: key(-1, 2) = 0xFFFFFFFF00000002.
        return ((long) u << 32) | (w & 0xFFFFFFFFL);
    }

    /** Whether the wheel looks the same after a quarter turn. */
    private boolean symmetric(List<Part> found) {
        // True for a sail, false for an arm piece.
        Map<Long, Boolean> cells = new HashMap<>();
        Direction right = facing().getCounterClockWise();
        for (Part p : found) {
            int u = uOf(p.offset, right);
            int w = p.offset.getY();
            cells.put(key(u, w), isSail(p.state));
        }
        for (Map.Entry<Long, Boolean> e : cells.entrySet()) {
            int u = (int) (e.getKey() >> 32);
            int w = e.getKey().intValue();
            // (u, w) turned a quarter is (w, -u), so (0,1) goes to (1,0). A missing cell gives
            // null, which never matches. One pass suffices, because the turn is one-to-one on a
            // finite set.
            Boolean other = cells.get(key(w, -u));
            if (!e.getValue().equals(other)) return false;
        }
        return true;
    }

    /** A part's offset along the wheel's sideways axis. */
    private static int uOf(BlockPos offset, Direction right) {
        // The same u that at() steps along.
        return offset.getX() * right.getStepX() + offset.getZ() * right.getStepZ();
    }

    /**
     * How far round the wheel reaches, in blocks from the axis, measured
     * to each part's far corner.
     */
    public double sweep() {
        Direction right = facing().getCounterClockWise();
        double r = 0.0;
        for (Part p : parts) {
            // Example: a part at u=3, w=-4 reaches hypot(3.5, 4.5), about 5.70. clear() uses the
            // same measure.
            double u = Math.abs(uOf(p.offset, right)) + 0.5;
            double w = Math.abs(p.offset.getY()) + 0.5;
            r = Math.max(r, Math.hypot(u, w));
        }
        return r;
    }

    /**
     * Whether the disc the parts sweep is free of anything but air and
     * replaceable blocks.
     */
    private boolean clear(Level level, List<Part> found) {
        // Only the wheel's own plane is checked. An empty list has reach 0 and counts as clear.
        Direction right = facing().getCounterClockWise();
        Set<Long> own = new HashSet<>();
        double reach = 0.0;
        for (Part p : found) {
            int u = uOf(p.offset, right);
            int w = p.offset.getY();
            own.add(key(u, w));
            reach = Math.max(reach, Math.hypot(Math.abs(u) + 0.5,
                                               Math.abs(w) + 0.5));
        }

        int n = (int) Math.ceil(reach);
        for (int u = -n; u <= n; u++) {
            for (int w = -n; w <= n; w++) {
                if (u == 0 && w == 0) continue;
                if (own.contains(key(u, w))) continue;

                // The sweep is round, and the grid is not: a block is in
                // the way if its nearest corner lies inside the sweep.
                double du = Math.max(0.0, Math.abs(u) - 0.5);
                double dw = Math.max(0.0, Math.abs(w) - 0.5);
                if (Math.hypot(du, dw) >= reach) continue;

                BlockState s = level.getBlockState(at(u, w));
                if (!s.isAir() && !s.canBeReplaced()) return false;
            }
        }
        return true;
    }

    /** The parts are still there, as the same blocks. */
    private boolean intact(Level level) {
        for (Part p : parts) {
            BlockState s = level.getBlockState(getBlockPos().offset(p.offset));
            // Compares the block kind only, so state changes such as the SPINNING flag or cloth
            // side do not count as broken.
            if (!s.is(p.state.getBlock())) return false;
        }
        return true;
    }

    // ---- Persistence ------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Spinning", spinning);
        tag.putFloat("Angle", angle);
        tag.putFloat("Speed", speed);
        tag.putFloat("Target", target);
        tag.putFloat("Step", step);

        ListTag list = new ListTag();
        for (Part p : parts) {
            // Each entry is the state tag plus X, Y, Z offset keys in the same compound.
            CompoundTag t = NbtUtils.writeBlockState(p.state);
            t.putInt("X", p.offset.getX());
            t.putInt("Y", p.offset.getY());
            t.putInt("Z", p.offset.getZ());
            list.add(t);
        }
        tag.put("Parts", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        spinning = tag.getBoolean("Spinning");
        // prevAngle equals angle, so the first tick after loading starts from no movement.
        angle = prevAngle = tag.getFloat("Angle");
        speed = tag.getFloat("Speed");
        // Defaults when the keys are missing.
        target = tag.contains("Target") ? tag.getFloat("Target") : -1.0F;
        step = tag.contains("Step") ? tag.getFloat("Step") : 360.0F;

        parts.clear();
        HolderLookup.RegistryLookup<Block> blocks =
                registries.lookupOrThrow(Registries.BLOCK);
        for (Tag t : tag.getList("Parts", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            parts.add(new Part(
                    new BlockPos(c.getInt("X"), c.getInt("Y"), c.getInt("Z")),
                    NbtUtils.readBlockState(blocks, c)));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the full saved data, parts included, so their wheel matches the server after
        // each sync.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
