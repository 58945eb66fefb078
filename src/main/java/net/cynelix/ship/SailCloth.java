package net.cynelix.ship;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads a sheet of sailcloth from the world: {@link SailBlock} only knows its
 * own block, and this walks the connected sails and the posts around them.
 */
public final class SailCloth {
    /** The smallest width and height of a valid sheet. */
    public static final int MIN_SIZE = 3;
    /** How far a row's edges may shift from the row below. */
    public static final int MAX_STEP = 2;
    /** How far ahead and behind the sheet posts are looked for. */
    public static final int CLEARANCE = 3;
    /** The most sails one scan will visit. */
    public static final int MAX = 1024;

    // bit order of the `lashings` mask
    public static final int LEFT = 1, RIGHT = 2, BELOW = 4, ABOVE = 8;
    // corners, in `Sheet.corners` order
    public static final int BOTTOM_LEFT = 0, BOTTOM_RIGHT = 1, TOP_LEFT = 2, TOP_RIGHT = 3;

    /** The offset of a corner lashed to a post in front of or behind it. */
    public static final float POST_FACE = 0.8125f;

    /**
     * A sheet of cloth, as scanned.
     *
     * @param facing which way it looks
     * @param u0, v0 lowest across and vertical block coordinates
     * @param width, height dimensions in blocks
     * @param rigged valid and every member formed
     * @param corners the offset of each corner's lashing: 0 when a post is
     *               beside or above/below it, ±{@link SailCloth#POST_FACE}
     *               when one is in front or behind, {@link Float#NaN} when
     *               there is none. Indexed by {@link SailCloth#BOTTOM_LEFT}…
     * @param bulge the sign of the fullness
     * @param room  free space for the fullness, or {@link Float#MAX_VALUE}
     *              when no post is near on that side
     * @param rowStart, rowEnd the extent of each row, in across blocks from u0
     */
    public record Sheet(Direction facing, int u0, int v0, int width, int height, boolean rigged,
                        float[] corners, float bulge, float room,
                        int[] rowStart, int[] rowEnd, int area, boolean valid, boolean anyFormed) {

        /**
         * @return the {@code {lo, hi}} across extent of the cloth at
         * sheet-relative height {@code v}, interpolated between the rows.
         */
        public float[] spanAt(float v) {
            // Row i is centred at v = i + 0.5, and the clamp holds heights outside the first and
            // last centres at those rows. Example: height 4 and v = 1.75 give k = 1.25, rows 1 and
            // 2, and t = 0.25. rowEnd names the last block, so adding 1 gives its far edge.
            float k = Mth.clamp(v - 0.5f, 0, height - 1f);
            int lo = (int) Math.floor(k), hi = Math.min(height - 1, lo + 1);
            float t = k - lo;
            return new float[] {Mth.lerp(t, rowStart[lo], rowStart[hi]),
                    Mth.lerp(t, rowEnd[lo], rowEnd[hi]) + 1f};
        }
    }

    private SailCloth() {
    }

    /** Scans the sheet and answers only whether it is rigged. */
    public static boolean rigged(Function<BlockPos, BlockState> world, BlockPos start, List<BlockPos> members) {
        return scan(world, start, members::add).rigged();
    }

    /**
     * Which sides of the sail at {@code p} have a post next to them.
     *
     * @param facing the sheet's facing, which decides left and right
     */
    public static int lashings(Function<BlockPos, BlockState> world, BlockPos p, Direction facing) {
        Direction right = facing.getClockWise();
        int out = 0;
        if (isPost(world.apply(p.relative(right.getOpposite())))) out |= LEFT;
        if (isPost(world.apply(p.relative(right)))) out |= RIGHT;
        if (isPost(world.apply(p.below()))) out |= BELOW;
        if (isPost(world.apply(p.above()))) out |= ABOVE;
        return out;
    }

    private static boolean isPost(BlockState state) {
        return state.getBlock() instanceof SailPostBlock;
    }

    /** @return how far {@code p} sits along the sheet's across axis, from the world origin. */
    public static int across(BlockPos p, Direction facing) {
        Direction right = facing.getClockWise();
        // u grows toward the sheet's right. Facing NORTH gives u = x, and facing SOUTH gives u =
        // -x.
        return p.getX() * right.getStepX() + p.getZ() * right.getStepZ();
    }

    /**
     * Floods the sheet containing {@code start} and measures it.
     *
     * @param visit called once per member
     */
    public static Sheet scan(Function<BlockPos, BlockState> world, BlockPos start, Consumer<BlockPos> visit) {
        BlockState first = world.apply(start);
        // A start that is not a sail still becomes the first member, and the scan treats it as
        // facing NORTH.
        Direction facing = first.getBlock() instanceof SailBlock ? first.getValue(SailBlock.FACING) : Direction.NORTH;
        Direction right = facing.getClockWise();
        // Sails connect up, down and sideways within their plane.
        Direction[] steps = {Direction.UP, Direction.DOWN, right, right.getOpposite()};

        Set<BlockPos> seen = new HashSet<>();
        List<BlockPos> members = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start.immutable());
        seen.add(start.immutable());
        int u0 = Integer.MAX_VALUE, u1 = Integer.MIN_VALUE, v0 = Integer.MAX_VALUE, v1 = Integer.MIN_VALUE;
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            members.add(p);
            visit.accept(p);
            int u = across(p, facing);
            u0 = Math.min(u0, u);
            u1 = Math.max(u1, u);
            v0 = Math.min(v0, p.getY());
            v1 = Math.max(v1, p.getY());
            // Stop growing the sheet once the limit is reached.
            if (seen.size() >= MAX) {
                continue;
            }
            for (Direction d : steps) {
                BlockPos n = p.relative(d);
                if (seen.contains(n)) continue;
                BlockState s = world.apply(n);
                if (s.getBlock() instanceof SailBlock && s.getValue(SailBlock.FACING) == facing) {
                    seen.add(n);
                    queue.add(n);
                }
            }
        }

        int width = u1 - u0 + 1;
        int height = v1 - v0 + 1;
        int[] rowStart = new int[height];
        int[] rowEnd = new int[height];
        int[] rowCount = new int[height];
        Arrays.fill(rowStart, Integer.MAX_VALUE);
        Arrays.fill(rowEnd, Integer.MIN_VALUE);
        for (BlockPos p : members) {
            // Offsets start at 0 because u0 and v0 are minima over these same members.
            int u = across(p, facing) - u0;
            int v = p.getY() - v0;
            rowStart[v] = Math.min(rowStart[v], u);
            rowEnd[v] = Math.max(rowEnd[v], u);
            rowCount[v]++;
        }
        // Every row must be present and gap-free, and its edges may shift by
        // at most MAX_STEP from the row below.
        boolean solid = true;
        for (int v = 0; v < height; v++) {
            // A row is gap-free when its count equals its span. The zero-count test comes first,
            // so the MAX/MIN fill values are never subtracted.
            if (rowCount[v] != 0 && rowCount[v] == rowEnd[v] - rowStart[v] + 1) {
                if (v > 0 && rowCount[v - 1] > 0
                        && (Math.abs(rowStart[v] - rowStart[v - 1]) > MAX_STEP
                        || Math.abs(rowEnd[v] - rowEnd[v - 1]) > MAX_STEP)) {
                    solid = false;
                }
            } else {
                solid = false;
            }
        }
        // Every column must be gap-free too.
        if (solid) {
            int[] colLow = new int[width];
            int[] colHigh = new int[width];
            int[] colCount = new int[width];
            Arrays.fill(colLow, Integer.MAX_VALUE);
            Arrays.fill(colHigh, Integer.MIN_VALUE);
            for (BlockPos p : members) {
                int u = across(p, facing) - u0;
                int v = p.getY() - v0;
                colLow[u] = Math.min(colLow[u], v);
                colHigh[u] = Math.max(colHigh[u], v);
                colCount[u]++;
            }
            for (int u = 0; u < width; u++) {
                if (colCount[u] != colHigh[u] - colLow[u] + 1) {
                    solid = false;
                }
            }
        }
        // The outermost sail at each end of the bottom and top rows.
        BlockPos bl = null, br = null, tl = null, tr = null;
        // In a one-block-wide row, both ends are the same position object, which the validity test
        // rejects with !=.
        for (BlockPos p : members) {
            int u = across(p, facing) - u0;
            int v = p.getY() - v0;
            if (v == 0 && u == rowStart[0]) bl = p;
            if (v == 0 && u == rowEnd[0]) br = p;
            if (v == height - 1 && u == rowStart[height - 1]) tl = p;
            if (v == height - 1 && u == rowEnd[height - 1]) tr = p;
        }
        // Valid: solid, big enough, two opposite corners held by posts, and
        // nothing solid touching the cloth.
        boolean valid = solid && width >= MIN_SIZE && height >= MIN_SIZE
                && bl != br && tl != tr && (held(world, tl) && held(world, br) || held(world, tr) && held(world, bl))
                && clear(world, members, seen);

        boolean allFormed = true, anyFormed = false;
        for (BlockPos p : members) {
            // getOptionalValue lets a start that is not a sail count as not formed.
            boolean f = world.apply(p).getOptionalValue(SailBlock.FORMED).orElse(false);
            allFormed &= f;
            anyFormed |= f;
        }
        boolean rigged = valid && allFormed;

        Direction left = right.getOpposite();
        float[] corners = {
                corner(world, bl, left, Direction.DOWN, facing),
                corner(world, br, right, Direction.DOWN, facing),
                corner(world, tl, left, Direction.UP, facing),
                corner(world, tr, right, Direction.UP, facing)};

        // Count posts just ahead of and behind the sheet; the fullness bulges
        // away from the side with more of them.
        int ahead = 0, behind = 0, nearAhead = CLEARANCE, nearBehind = CLEARANCE;
        for (BlockPos p : members) {
            // Only posts one and two blocks out are counted. nearAhead and nearBehind stay at
            // CLEARANCE when none is found.
            for (int d = 1; d <= CLEARANCE - 1; d++) {
                if (isPost(world.apply(p.relative(facing, d)))) {
                    ahead++;
                    nearAhead = Math.min(nearAhead, d);
                }
                if (isPost(world.apply(p.relative(facing.getOpposite(), d)))) {
                    behind++;
                    nearBehind = Math.min(nearBehind, d);
                }
            }
        }
        // Equal counts, including zero, bulge toward the facing. room is then measured to the
        // nearest post on the side the cloth bulges toward.
        float bulge = ahead > behind ? -1f : 1f;
        int near = bulge > 0 ? nearAhead : nearBehind;
        // near is at most 2 only when a post was found. Example: a post one block out gives 1 -
        // 0.1875 - 0.1 = 0.7125, and two blocks out gives 1.7125.
        float room = near <= MAX_STEP ? near - 0.1875f - 0.1f : Float.MAX_VALUE;
        return new Sheet(facing, u0, v0, width, height, rigged, corners, bulge, room,
                rowStart, rowEnd, members.size(), valid, anyFormed);
    }

    /**
     * The offset of the lashing at a corner: 0 with a post to the side or
     * above/below, {@link #POST_FACE} with one in front, minus that with one
     * behind, and {@link Float#NaN} with none or no corner.
     */
    private static float corner(Function<BlockPos, BlockState> world, BlockPos p, Direction leech, Direction across, Direction out) {
        if (p == null) return Float.NaN;
        // A post beside, above or below the corner takes precedence over one in front or behind.
        if (isPost(world.apply(p.relative(leech))) || isPost(world.apply(p.relative(across)))) return 0;
        if (isPost(world.apply(p.relative(out)))) return POST_FACE;
        if (isPost(world.apply(p.relative(out.getOpposite())))) return -POST_FACE;
        return Float.NaN;
    }

    /**
     * Whether nothing solid touches the sheet: only air, replaceable blocks,
     * posts and crow's nest parts may border it.
     */
    private static boolean clear(Function<BlockPos, BlockState> world, List<BlockPos> members, Set<BlockPos> own) {
        for (BlockPos p : members) {
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                // own is the scan's seen set, so members never count as blocking each other.
                if (own.contains(n)) continue;
                BlockState s = world.apply(n);
                if (!s.isAir() && !s.canBeReplaced() && !isPost(s) && !(s.getBlock() instanceof CrowsNestBlock)
                        && !(s.getBlock() instanceof CrowsNestPartBlock)) return false;
            }
        }
        return true;
    }

    /** How far around each member other sails are looked for. */
    private static final int CROWD = 3;

    /**
     * Whether any formed sail outside {@code own} lies within {@link #CROWD}
     * blocks of a member.
     */
    public static boolean crowded(Function<BlockPos, BlockState> world, List<BlockPos> members, Set<BlockPos> own) {
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
        for (BlockPos p : members) {
            for (int dx = -CROWD; dx <= CROWD; dx++) {
                for (int dy = -CROWD; dy <= CROWD; dy++) {
                    for (int dz = -CROWD; dz <= CROWD; dz++) {
                        q.set(p.getX() + dx, p.getY() + dy, p.getZ() + dz);
                        // Members of this sheet are skipped, so a sheet never crowds itself. Each
                        // member checks a 7×7×7 box, which is 343 lookups.
                        if (own.contains(q)) continue;
                        BlockState s = world.apply(q);
                        if (s.getBlock() instanceof SailBlock && s.getValue(SailBlock.FORMED)) return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether a post touches this corner on any side. */
    private static boolean held(Function<BlockPos, BlockState> world, BlockPos corner) {
        // Unlike corner(), this accepts a post on any of the six sides, front and back included.
        if (corner == null) return false;
        for (Direction d : Direction.values()) {
            if (isPost(world.apply(corner.relative(d)))) return true;
        }
        return false;
    }
}
