/*
 * Builds a two-storey lodge and a treehouse into a BlockPlan, then lays footpaths between the
 * waypoints in DawnIsland.TRAILS, and last scatters a thinning dirt track toward the treehouse.
 * build runs the two builders first, so their blocks are already in the plan when route marks
 * built-up columns as obstacles. For each trail, route runs an A* search over a ground grid around
 * the hint points and smooths the result. trail then densifies that line, limits its slope, and
 * lays path blocks, stairs, slabs and graded banks. The cell map of the first trail is what build
 * returns.
 */
package net.cynelix.worldgen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.cynelix.OnePiece;
import net.cynelix.block.FlagBlock;
import net.cynelix.block.FlagPoleBlock;
import net.cynelix.block.ModBlocks;

/**
 * Dadan's lodge, the treehouse, and the trails that lead through this part of
 * Dawn Island, including the track that fades out on the way to the treehouse.
 */
final class ColuboBuilds {

    private ColuboBuilds() {}

    /**
     * Shifts local offsets into plan coordinates. For example, px(72) = 277 and pz(-142) = -182,
     * which is the treehouse centre used by build, treehouse and the track.
     */
    static int px(int lx) { return lx + 205; }
    static int pz(int lz) { return lz - 40; }

    /**
     * Style used by the lodge's foundation, storeys and roof; dadan reads its base block and its
     * door from it.
     */
    private static final DawnIslandFeature.Style LODGE = new DawnIslandFeature.Style(Blocks.SPRUCE_PLANKS,
            Blocks.SPRUCE_LOG, Blocks.COBBLESTONE, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB,
            Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_DOOR, Blocks.BROWN_BED);
    private static final DawnIslandFeature.Style HUT = new DawnIslandFeature.Style(Blocks.OAK_PLANKS,
            Blocks.JUNGLE_LOG, Blocks.OAK_PLANKS, Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_SLAB,
            Blocks.OAK_STAIRS, Blocks.OAK_DOOR, Blocks.RED_BED);
    /**
     * Oak planks appear twice among the six entries, so floorMod indexing picks oak for two
     * residues out of six and each other wood for one.
     */
    private static final Block[] PATCHWORK = {
            Blocks.OAK_PLANKS, Blocks.SPRUCE_PLANKS, Blocks.BIRCH_PLANKS,
            Blocks.JUNGLE_PLANKS, Blocks.OAK_PLANKS, Blocks.DARK_OAK_PLANKS };
    /** Largest height change per step along the road stretch of the first trail. */
    private static final double ROAD_GRADE = 0.5;
    /** Largest height change per step elsewhere on the trails. */
    private static final double GRADE = 0.3;

    /**
     * The builders must run before the trails: route treats every column holding a non-air block
     * as built, and it can only see blocks already in the plan. The result is the first trail's
     * cell map, or null when TRAILS is empty.
     */
    static Map<Long, double[]> build(BlockPlan plan, Random r, int roadStart, int roadEnd) {
        dadan(plan, r);
        treehouse(plan, r);
        Map<Long, double[]> road = null;
        // The trails keep 18 blocks clear of the treehouse.
        int[] hideout = { px(72), pz(-142), 18 };
        for (int t = 0; t < DawnIsland.TRAILS.length; t++) {
            List<int[]> hint = new ArrayList<>();
            // For the first trail the hint starts at (roadEnd, 1) in plan coordinates instead of
            // at the trail's own first waypoint, which the inner loop then skips by starting at
            // index 1.
            if (t == 0) hint.add(new int[] { roadEnd, 1 });
            for (int i = t == 0 ? 1 : 0; i < DawnIsland.TRAILS[t].length; i++) {
                int[] w = DawnIsland.TRAILS[t][i];
                hint.add(new int[] { px(w[0]), pz(w[1]) });
            }
            List<int[]> way = new ArrayList<>();
            List<int[]> found = route(plan, hint, hideout);
            if (t == 0) {
                // The first trail continues the road: it comes in along z = 1 and bends
                // into the found route on a quadratic curve instead of a sharp corner.
                way.add(new int[] { roadStart, 1 });
                // cut moves past the found points that lie within 12 blocks of the road end,
                // stopping at the last point, so b is the first point far enough away to bend
                // into.
                int cut = 0;
                while (cut + 1 < found.size()
                        && Math.hypot(found.get(cut)[0] - roadEnd, found.get(cut)[1] - 1) < 12) cut++;
                // This is a quadratic Bézier from 12 blocks west of roadEnd, through the control
                // point at the road end, to b. For example, with roadEnd = 100 and b = (110, 9), k
                // = 6 gives x = 0.25·88 + 0.5·100 + 0.25·110 = 99.5, which rounds to 100, and z =
                // 0.25 + 0.5 + 2.25 = 3.
                int[] a = { roadEnd - 12, 1 }, ctrl = { roadEnd, 1 }, b = found.get(cut);
                for (int k = 0; k <= 12; k++) {
                    double s = k / 12.0;
                    way.add(new int[] {
                            (int) Math.round((1 - s) * (1 - s) * a[0] + 2 * (1 - s) * s * ctrl[0] + s * s * b[0]),
                            (int) Math.round((1 - s) * (1 - s) * a[1] + 2 * (1 - s) * s * ctrl[1] + s * s * b[1]) });
                }
                // Only the points after b are appended, because b itself was the curve's last
                // sample at k = 12.
                way.addAll(found.subList(cut + 1, found.size()));
            } else {
                way.addAll(found);
            }
            // roadSteps counts line steps from the trail's start that may use ROAD_GRADE; the
            // other trails pass 0 and keep GRADE everywhere.
            Map<Long, double[]> cells = trail(plan, r, way, t == 0 ? Math.abs(roadEnd - roadStart) : 0);
            if (t == 0) road = cells;
        }
        // The track starts at (235, -162) and heads for the treehouse centre (277, -182), covering
        // 55% of the way.
        fadingTrack(plan, r, px(30), pz(-122), px(72), pz(-142), 0.55);
        return road;
    }

    /** Finds a walkable route along the hint points: an 8-way A* search over the ground
     *  around them that avoids water, the given circle and already built blocks, and
     *  prefers gentle slopes. The result is thinned and smoothed so it reads like a
     *  hand-laid footpath. Falls back to the hint itself if nothing is found. */
    private static List<int[]> route(BlockPlan plan, List<int[]> hint, int[] avoid) {
        // First keep two blocks clear of buildings and stay near the hints, then only
        // avoid the buildings themselves, and at last ignore both.
        for (int pass = 0; pass < 3; pass++) {
            // Pass 0 keeps a 5×5 square clear and penalises straying from the hint. Pass 1 only
            // checks the cell itself. Pass 2 skips the building check and the stray cost. Water
            // and the avoid circle stay blocked in every pass.
            List<int[]> way = route(plan, hint, avoid,
                    pass == 0 ? 2 : pass == 1 ? 0 : -1, pass < 2);
            if (way != null) return way;
        }
        OnePiece.LOGGER.warn("Dawn Island: no gentle way found for the trail from {} "
                + "to {}", Arrays.toString(hint.get(0)), Arrays.toString(hint.get(hint.size() - 1)));
        // The raw hint is returned, and trail then joins its points with straight lines.
        return hint;
    }

    /**
     * Searches one grid with a 40-block margin around the hint's bounding box. For example, hints
     * spanning x 100..160 give w = 60 + 80 + 1 = 141 columns. Cell i stands for (x0 + i % w, z0 +
     * i / w). It returns null when the goal has no predecessor.
     */
    private static List<int[]> route(BlockPlan plan, List<int[]> hint, int[] avoid,
                                     int room, boolean stay) {
        int[] from = hint.get(0);
        int[] to = hint.get(hint.size() - 1);
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (int[] h : hint) {
            minX = Math.min(minX, h[0]); maxX = Math.max(maxX, h[0]);
            minZ = Math.min(minZ, h[1]); maxZ = Math.max(maxZ, h[1]);
        }
        int m = 40, x0 = minX - m, z0 = minZ - m, w = maxX - minX + 2 * m + 1, d = maxZ - minZ + 2 * m + 1;

        int n = w * d;
        int[] g = new int[n];
        // Ground heights are sampled once per cell, so the search never asks the plan again.
        for (int i = 0; i < n; i++) g[i] = plan.ground(x0 + i % w, z0 + i / w);
        // Slopes are judged on the ground averaged over a 7×7 square, not per block.
        double[] smooth = new double[n];
        // b = 3 gives a 7×7 window. It is clipped at the grid edges, so border cells average fewer
        // samples, which is why cnt is counted and not taken as 49.
        int b = 3;
        for (int i = 0; i < n; i++) {
            int cx = i % w, cz = i / w, sum = 0, cnt = 0;
            for (int ax = Math.max(0, cx - b); ax <= Math.min(w - 1, cx + b); ax++)
                for (int az = Math.max(0, cz - b); az <= Math.min(d - 1, cz + b); az++) { sum += g[ax + az * w]; cnt++; }
            smooth[i] = (double) sum / cnt;
        }
        // Each column holding any non-air block is packed as x in the high 32 bits and z in the
        // low 32 bits, so all heights of a column share one key.
        Set<Long> built = new HashSet<>();
        plan.forEach((pos, state) -> { if (!state.isAir())
                built.add(((long) pos.getX() << 32) | (pos.getZ() & 0xffffffffL)); });

        boolean[] blocked = new boolean[n];
        // The order of the checks decides which rule blocks a cell: ground with g at -4 or lower
        // comes first, then the avoid circle, then nearby buildings. Within 6 blocks of either end
        // the building check is skipped, so a trail can still reach a point beside a wall.
        for (int i = 0; i < n; i++) {
            int x = x0 + i % w, z = z0 + i / w;
            // Below sea level.
            if (g[i] + 66 < 63) blocked[i] = true;
            else if (Math.hypot(x - avoid[0], z - avoid[1]) < avoid[2]) blocked[i] = true;
            // Away from the two ends, keep `room` blocks clear of anything already built.
            else if (room >= 0 && Math.hypot(x - from[0], z - from[1]) > 6
                    && Math.hypot(x - to[0], z - to[1]) > 6)
                outer: for (int ax = -room; ax <= room; ax++) for (int az = -room; az <= room; az++) {
                    // Neighbours are passed through plan.pos before the lookup, so they are
                    // compared in the same coordinates that plan.forEach reported.
                    BlockPos at = plan.pos(x + ax, 0, z + az);
                    if (built.contains(((long) at.getX() << 32) | (at.getZ() & 0xffffffffL))) {
                        blocked[i] = true;
                        break outer;
                    }
                }
        }
        // Distance of each cell from the hint polyline.
        double[] stray = new double[n];
        // stray is the distance from each cell to the nearest hint segment. With stay set, it adds
        // 0.04 per block beyond 14.
        for (int i = 0; i < n; i++) {
            double best = Double.MAX_VALUE;
            for (int k = 0; k + 1 < hint.size(); k++)
                best = Math.min(best,
                        segment(x0 + i % w, z0 + i / w, hint.get(k), hint.get(k + 1)));
            stray[i] = best;
        }

        // Both ends lie inside the grid, because the grid spans the hints' bounding box plus the
        // margin.
        int start = from[0] - x0 + (from[1] - z0) * w;
        int goal = to[0] - x0 + (to[1] - z0) * w;
        double[] cost = new double[n];
        Arrays.fill(cost, Double.MAX_VALUE);
        int[] prev = new int[n];
        Arrays.fill(prev, -1);
        cost[start] = 0;
        // Each entry holds {cost + straight-line distance to the goal, cell}. Every step costs at
        // least its length, because the multiplier is never below 1, so the straight-line distance
        // never overestimates and the first time the goal is polled its cost is final.
        PriorityQueue<double[]> open = new PriorityQueue<>(Comparator.comparingDouble(e -> e[0]));
        open.add(new double[] { Math.hypot(to[0] - from[0], to[1] - from[1]), start });
        int[][] steps = { {1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1} };
        while (!open.isEmpty()) {
            double[] e = open.poll();
            int i = (int) e[1];
            if (i == goal) break;
            int cx = i % w, cz = i / w;
            // Subtracting the heuristic recovers the cost the entry was queued with. Entries whose
            // cell has since been reached more cheaply are skipped, which replaces a decrease-key
            // operation.
            if (e[0] - Math.hypot(to[0] - x0 - cx, to[1] - z0 - cz) > cost[i] + 1e-6) continue;
            for (int[] s : steps) {
                int nx = cx + s[0], nz = cz + s[1];
                if (nx < 0 || nz < 0 || nx >= w || nz >= d) continue;
                int j = nx + nz * w;
                // The goal is exempt from blocking so that it stays reachable even when it sits
                // inside an obstacle; the start is never checked.
                if (blocked[j] && j != goal) continue;
                // Slope beyond GRADE costs 40 times the excess. For a diagonal step across a
                // smoothed rise of 1.0, the slope is 0.707, the factor is 1 + 40·0.407 = 17.3, and
                // the step costs about 24.4 against 1.41 on flat ground.
                double len = s[0] != 0 && s[1] != 0 ? Math.sqrt(2.0) : 1.0;
                double slope = Math.abs(smooth[j] - smooth[i]) / len;
                double c = cost[i] + len * (1 + 40 * Math.max(0, slope - GRADE)
                        // Straying more than 14 blocks from the hints costs extra.
                        + (stay ? 0.04 * Math.max(0, stray[j] - 14) : 0));
                if (c < cost[j]) {
                    cost[j] = c;
                    prev[j] = i;
                    open.add(new double[] { c + Math.hypot(to[0] - x0 - nx, to[1] - z0 - nz), j });
                }
            }
        }
        // When start and goal are the same cell, no predecessor is ever set, because nothing can
        // beat cost 0, so the result is null.
        if (prev[goal] < 0) return null;
        List<int[]> path = new ArrayList<>();
        // The walk stops at the start, whose predecessor stays -1, and prepends each cell so the
        // path runs from start to goal.
        for (int i = goal; i >= 0; i = prev[i]) path.add(0, new int[] { x0 + i % w, z0 + i / w });
        // Keep every third step, and always the goal.
        List<int[]> eased = new ArrayList<>();
        for (int k = 0; k < path.size(); k += 3) eased.add(path.get(k));
        // Reference comparison is enough here, because eased holds the same array objects as path.
        // For example, with 8 points, indices 0, 3 and 6 are kept and 7 is appended.
        if (eased.get(eased.size() - 1) != path.get(path.size() - 1)) eased.add(path.get(path.size() - 1));
        // Two passes of 1-2-1 smoothing with both ends pinned.
        for (int pass = 0; pass < 2; pass++) {
            // Each inner point becomes (prev + 2·self + next) / 4, rounded. For example, (0,0),
            // (3,0), (3,3) moves the middle point to (2.25, 0.75), which rounds to (2, 1).
            List<int[]> round = new ArrayList<>();
            round.add(eased.get(0));
            for (int k = 1; k + 1 < eased.size(); k++) {
                int[] pa = eased.get(k - 1), pb = eased.get(k), pc = eased.get(k + 1);
                round.add(new int[] { Math.round((pa[0] + 2 * pb[0] + pc[0]) / 4f),
                        Math.round((pa[1] + 2 * pb[1] + pc[1]) / 4f) });
            }
            round.add(eased.get(eased.size() - 1));
            eased = round;
        }
        return eased;
    }

    /**
     * Projects (x, z) onto segment a–b with t clamped to 0..1. A zero-length segment gives the
     * distance to a.
     */
    private static double segment(double x, double z, int[] a, int[] b) {
        double dx = b[0] - a[0], dz = b[1] - a[1], l = dx * dx + dz * dz;
        double t = l == 0 ? 0 : Mth.clamp(((x - a[0]) * dx + (z - a[1]) * dz) / l, 0, 1);
        return Math.hypot(x - a[0] - t * dx, z - a[1] - t * dz);
    }

    /** The level of a bank cell beside a trail, or the plain ground anywhere else. */
    static int bankTop(BlockPlan plan, Map<Long, double[]> cells, int x, int z) {
        // Only cells marked -1, the banks, report their stored level, truncated to int. Path cells
        // and unknown columns fall back to the ground height.
        double[] c = cells.get(((long) x << 32) | (z & 0xffffffffL));
        return c != null && c[0] < 0 ? (int) c[1] : plan.ground(x, z);
    }

    /**
     * Lays a footpath along the waypoints that follows the ground with limited slope
     * instead of flattening it: levels are clamped per step, spread over a 5-wide
     * weighted neighbourhood, laid as path blocks with slabs and spruce stairs for the
     * half and full steps, and joined to the terrain by graded banks. Returns the cells
     * keyed by x,z: {0, level} for path cells and {-1, level} for bank cells.
     */
    static Map<Long, double[]> trail(BlockPlan plan, Random r, List<int[]> way, int roadSteps) {
        // Each segment is split into as many steps as its larger axis span, so consecutive points
        // differ by at most one block per axis. Later segments skip their first point because it
        // repeats the previous end.
        List<int[]> line = new ArrayList<>();
        for (int w = 0; w + 1 < way.size(); w++) {
            int x0 = way.get(w)[0], z0 = way.get(w)[1], x1 = way.get(w + 1)[0], z1 = way.get(w + 1)[1];
            int n = Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0)));
            for (int i = w == 0 ? 0 : 1; i <= n; i++)
                line.add(new int[] { x0 + Math.round((float) ((x1 - x0) * i) / n),
                        z0 + Math.round((float) ((z1 - z0) * i) / n) });
        }
        int n = line.size();
        double[] h = new double[n];
        for (int i = 0; i < n; i++) h[i] = plan.ground(line.get(i)[0], line.get(i)[1]);
        // Limit the slope going forward, then pin the end to its ground and limit it
        // going backward.
        double[] t = h.clone();
        // This forward pass stops each step from rising or falling more than the grade relative to
        // the previous step's limited level.
        for (int i = 1; i < n; i++) {
            // The road stretch at the start may climb more steeply.
            double grade = i <= roadSteps ? ROAD_GRADE : GRADE;
            t[i] = Mth.clamp(t[i], t[i - 1] - grade, t[i - 1] + grade);
        }
        // The backward pass then works from the true end height. For example, ground 10, 10, 12
        // with GRADE 0.3 becomes 10, 10, 10.3 forward, then 11.4, 11.7, 12 backward, and the ±2/+1
        // clamp turns that into 11, 11, 12.
        t[n - 1] = h[n - 1];
        for (int i = n - 2; i >= 0; i--) {
            // The step between i and i+1 is step number i+1, hence < here where the forward pass
            // uses <=.
            double grade = i < roadSteps ? ROAD_GRADE : GRADE;
            t[i] = Mth.clamp(t[i], t[i + 1] - grade, t[i + 1] + grade);
        }
        // Stay within two blocks below and one above the ground, and never drop more
        // than a block from one step to the next.
        for (int i = 0; i < n; i++) t[i] = Mth.clamp(t[i], h[i] - 2, h[i] + 1);
        // These passes only raise levels, pulling up any step that sits more than a block below a
        // neighbour. Because they run after the ground clamp, they can lift a step more than one
        // above its ground.
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 1; i < n; i++) t[i] = Math.max(t[i], t[i - 1] - 1);
            for (int i = n - 2; i >= 0; i--) t[i] = Math.max(t[i], t[i + 1] - 1);
        }

        // Insertion order follows the line, so the per-cell random draws in the laying loop below
        // come in path order.
        Map<Long, double[]> cells = new LinkedHashMap<>();
        Map<Long, double[]> sums = new HashMap<>();
        // Cells with dx² + dz² ≤ 2, the 3×3 square, become path cells. The weight 1/(1 + dd)
        // spreads every line point over 5×5: 1 at the centre, 0.5 beside it, 1/3 diagonally, 0.2
        // two away, 1/6 and 1/9 further out.
        for (int i = 0; i < n; i++) for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            long key = ((long) (line.get(i)[0] + dx) << 32) | ((line.get(i)[1] + dz) & 0xffffffffL);
            double dd = dx * dx + dz * dz;
            if (dd <= 2) cells.putIfAbsent(key, new double[] { 0, 0 }); // [0] kind (0 = path), [1] weighted level
            double wgt = 1.0 / (1 + dd);
            double[] sm = sums.computeIfAbsent(key, k -> new double[2]);
            sm[0] += t[i] * wgt;
            sm[1] += wgt;
        }
        // Each path cell also has an entry in sums, since both maps receive the same keys in that
        // loop.
        for (var e : cells.entrySet()) {
            double[] sm = sums.get(e.getKey());
            e.getValue()[1] = sm[0] / sm[1];
        }

        BlockState slab = DawnIslandFeature.slab(Blocks.SPRUCE_SLAB);
        BlockState stone = DawnIslandFeature.slab(Blocks.COBBLESTONE_SLAB);
        BlockState air = Blocks.AIR.defaultBlockState();
        for (var e : cells.entrySet()) {
            int x = (int) (e.getKey() >> 32), z = (int) (long) e.getKey();
            // Levels are rounded to half blocks. For example, 10.3 gives halves 21, so y = 10 with
            // a slab on top, while 10.2 gives halves 20, a full block at 10.
            int halves = (int) Math.round(e.getValue()[1] * 2);
            int y = Math.floorDiv(halves, 2);
            int g = plan.ground(x, z);
            boolean half = (halves & 1) != 0;
            // Dirt goes at least two blocks below the top, and further down to one below the old
            // ground when the path sits above it.
            for (int k = y - 1; k >= Math.min(g, y - 1) - 1; k--) plan.setIfFree(x, k, z, Blocks.DIRT.defaultBlockState());
            // Under a slab the top is always plain dirt. Otherwise the chances are coarse dirt
            // 1/4, rooted dirt 3/32 and dirt path 21/32.
            Block top = half ? Blocks.DIRT : r.nextInt(4) == 0 ? Blocks.COARSE_DIRT
                    : r.nextInt(8) == 0 ? Blocks.ROOTED_DIRT : Blocks.DIRT_PATH;
            plan.setIfFree(x, y, z, top.defaultBlockState());
            Direction up = null;
            // In half-block units, a neighbour needs a level at least 2 above a full cell, or 3
            // above a slab cell, to get a stair. When several neighbours qualify, the last
            // direction in the horizontal order wins.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                double[] nb = cells.get(((long) (x + dir.getStepX()) << 32) | ((z + dir.getStepZ()) & 0xffffffffL));
                if (nb != null && (int) Math.round(nb[1] * 2) >= halves + (half ? 3 : 2)) up = dir;
            }
            if (up != null) plan.setIfFree(x, y + 1, z, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, up));
            else if (half) plan.setIfFree(x, y + 1, z, r.nextInt(5) == 0 ? stone : slab);
            // Clearing starts above the stair or slab, when there is one, and reaches three blocks
            // above the higher of the old ground and the path.
            if (up != null) half = true;
            for (int k = y + (half ? 2 : 1); k <= Math.max(g, y) + 3; k++) plan.setIfFree(x, k, z, air);
        }
        // Banks: the ground within three blocks of the path may lie at most as many
        // blocks above or below the path as it is away from it.
        Map<Long, int[]> bounds = new HashMap<>(); // {lowest, highest} allowed level
        // Each non-path column within Chebyshev distance 3 gets bounds intersected over all nearby
        // path cells. For example, a path at y = 10 two columns away allows levels 8..12.
        for (var e : cells.entrySet()) {
            int x = (int) (e.getKey() >> 32), z = (int) (long) e.getKey();
            int y = Math.floorDiv((int) Math.round(e.getValue()[1] * 2), 2);
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
                long key = ((long) (x + dx) << 32) | ((z + dz) & 0xffffffffL);
                if (cells.containsKey(key)) continue;
                int dist = Math.max(Math.abs(dx), Math.abs(dz));
                int[] b = bounds.computeIfAbsent(key, k -> new int[] { Integer.MIN_VALUE, Integer.MAX_VALUE });
                b[0] = Math.max(b[0], y - dist);
                b[1] = Math.min(b[1], y + dist);
            }
        }
        Map<Long, double[]> banks = new HashMap<>();
        for (var e : bounds.entrySet()) {
            int x = (int) (e.getKey() >> 32), z = (int) (long) e.getKey();
            int g = plan.ground(x, z);
            // Conflicting bounds are resolved toward hi. For example, paths at 10 and 14, each one
            // column away, give lo 13 and hi 11, so lo becomes 11.
            int hi = e.getValue()[1], lo = Math.min(e.getValue()[0], hi);
            if (g > hi) {
                // Cut the ground down to the bank.
                for (int k = g + 2; k > hi; k--) plan.setIfFree(x, k, z, air);
                plan.setIfFree(x, hi, z, Blocks.GRASS_BLOCK.defaultBlockState());
            } else if (g < lo) {
                // Fill the ground up to the bank.
                plan.setIfFree(x, lo, z, Blocks.GRASS_BLOCK.defaultBlockState());
                for (int k = lo - 1; k >= g; k--) plan.setIfFree(x, k, z, Blocks.DIRT.defaultBlockState());
            }
            // The stored level is the ground height held within the bounds, which matches the
            // height that was cut or filled.
            banks.put(e.getKey(), new double[] { -1, Mth.clamp(g, lo, hi) });
        }
        // Bank keys never collide with path keys, because path cells were skipped when the bounds
        // were gathered, and they follow the path cells in the linked order.
        cells.putAll(banks);
        return cells;
    }

    /** A worn track over the first `part` of the way from (x0, z0) to (x1, z1) that
     *  wobbles sideways, narrows, and becomes ever more patchy until it fades out. */
    private static void fadingTrack(BlockPlan plan, Random r, int x0, int z0, int x1, int z1,
                                    double part) {
        // n is the larger axis span times part, truncated. For the treehouse track, spans 42 and
        // 20 give (int)(42 · 0.55) = 23 steps.
        int n = (int) (Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0)) * part);
        double wob = 0;
        for (int i = 0; i <= n; i++) {
            double t = i / (double) Math.max(1, n);
            // The sideways drift is a random walk of at most ±0.25 per step, held within ±2 and
            // added only to z.
            wob = Math.max(-2, Math.min(2, wob + (r.nextDouble() - 0.5) * 0.5));
            int x = (int) Math.round(x0 + (x1 - x0) * part * t);
            int z = (int) Math.round(z0 + (z1 - z0) * part * t + wob);
            // The extra width is laid along x, one block to each side, until 40% of the way.
            int width = t < 0.4 ? 1 : 0; // three wide at first, then one
            for (int o = -width; o <= width; o++) {
                // A block is kept with chance 1 - 0.85·t, so always at the start and 15% at the
                // end.
                if (r.nextDouble() > 1 - 0.85 * t) continue;
                int bx = x + o;
                int g = plan.ground(bx, z);
                BlockState here = plan.get(bx, g, z);
                // The track only fills a ground-level spot that the plan holds nothing or air for,
                // so it never covers earlier work.
                if (here == null || here.isAir()) {
                    plan.setIfFree(bx, g, z, (r.nextInt(3) == 0 ? Blocks.COARSE_DIRT : Blocks.DIRT_PATH)
                            .defaultBlockState());
                }
            }
        }
    }

    /**
     * Hanging state, so each lantern reads as suspended from the block above it.
     */
    private static BlockState lantern() {
        return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
    }

    // ---- Dadan's lodge ----

    private static void dadan(BlockPlan plan, Random r) {
        int cx = px(-113), cz = pz(-137);
        // All later calls in this method use small offsets relative to this origin, and the method
        // ends with plan.straighten.
        plan.turn(cx, cz, Rotation.NONE, plan.ground(cx, cz) + 1);
        DawnIslandFeature.Style s = LODGE;
        // Footprint of 19 × 13 blocks, with the long walls running along x.
        int x0 = -9, x1 = 9, z0 = -6, z1 = 6;
        DawnIslandFeature.foundation(plan, x0, z0, x1, z1, s.base());

        // Ground storey from y 1, a plank floor at 5, and the upper storey from 6.
        DawnIslandFeature.storey(plan, x0, z0, x1, z1, 1, s, true);
        // Floor between the storeys, and exposed posts in the long walls.
        plan.fill(x0, 5, z0, x1, 5, z1, Blocks.SPRUCE_PLANKS);
        DawnIslandFeature.storey(plan, x0, z0, x1, z1, 6, s, false);
        for (int x : new int[] { -4, 4 })
            for (int z : new int[] { z0, z1 }) {
                plan.fill(x, 1, z, x, 3, z, Blocks.SPRUCE_LOG);
                plan.fill(x, 6, z, x, 8, z, Blocks.SPRUCE_LOG);
            }
        // Weathering.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++)
            for (int y = -1; y <= 1; y++) {
                // Only cobblestone between y -1 and 1 is weathered, each block with a 1 in 3
                // chance.
                BlockState b = plan.get(x, y, z);
                if (b != null && b.is(Blocks.COBBLESTONE) && r.nextInt(3) == 0)
                    plan.set(x, y, z, Blocks.MOSSY_COBBLESTONE);
            }
        DawnIslandFeature.roof(plan, x0, z0, x1, z1, 9, s, true);

        // Covered porch across the south, with a spruce fence rail and steps down.
        for (int x = x0; x <= x1; x++) {
            // The porch is three rows deep south of the wall: a footing, a plank floor at 0,
            // cleared air from 1 to 4, and a slab roof at 5.
            for (int z = z1 + 1; z <= z1 + 3; z++) {
                plan.footing(x, 0, z, Blocks.COBBLESTONE.defaultBlockState());
                plan.set(x, 0, z, Blocks.SPRUCE_PLANKS);
                plan.air(x, 1, z, x, 4, z);
                plan.set(x, 5, z, DawnIslandFeature.slab(Blocks.DARK_OAK_SLAB));
            }
            plan.set(x, 4, z1 + 3, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, Direction.NORTH, Half.TOP));
            // Posts stand at the two ends and at x -4 and 5. The fence rail leaves x -1..2 open
            // for the steps laid below.
            boolean post = x == x0 || x == x1 || x == -4 || x == 5;
            if (post) plan.fill(x, 1, z1 + 3, x, 4, z1 + 3, Blocks.SPRUCE_LOG);
            else if (x < -1 || x > 2) plan.set(x, 1, z1 + 3, Blocks.SPRUCE_FENCE);
        }
        for (int z = z1 + 1; z <= z1 + 2; z++) {
            plan.set(x0, 1, z, Blocks.SPRUCE_FENCE);
            plan.set(x1, 1, z, Blocks.SPRUCE_FENCE);
        }
        for (int x = -1; x <= 2; x++)
            DawnIslandFeature.steps(plan, x, z1 + 4, Direction.SOUTH, 0, Blocks.SPRUCE_STAIRS, Blocks.COBBLESTONE);

        // Porch: stacked barrels, a crate with a rope coil, and hanging lanterns.
        plan.set(x0 + 1, 1, z1 + 3 - 1, Blocks.BARREL);
        plan.set(x0 + 1, 2, z1 + 2, Blocks.BARREL);
        plan.set(x1 - 1, 1, z1 + 2, ModBlocks.CRATE.get());
        plan.set(x1 - 1, 2, z1 + 2, BlockPlan.facing(ModBlocks.ROPE_COIL.get(), Direction.SOUTH));
        plan.set(-3, 3, z1 + 2, lantern());
        plan.set(4, 3, z1 + 2, lantern());
        // The planks above the lanterns give each hanging lantern a block to hang from.
        plan.set(-3, 4, z1 + 2, Blocks.SPRUCE_PLANKS);
        plan.set(4, 4, z1 + 2, Blocks.SPRUCE_PLANKS);

        // Double front door in the south wall.
        BlockState door = s.door().defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH);
        for (int x = 0; x <= 1; x++) {
            DoorHingeSide hinge = x == 0 ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT;
            plan.set(x, 1, z1, door.setValue(DoorBlock.HINGE, hinge).setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
            plan.set(x, 2, z1, door.setValue(DoorBlock.HINGE, hinge).setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        }

        for (int x : new int[] { -7, -2, 3, 7 }) {
            DawnIslandFeature.window(plan, x, 2, z1, Direction.SOUTH);
            DawnIslandFeature.window(plan, x, 7, z1, Direction.SOUTH);
        }
        for (int x : new int[] { -6, 6 }) DawnIslandFeature.window(plan, x, 2, z0, Direction.NORTH);
        for (int x : new int[] { -5, 5 }) DawnIslandFeature.window(plan, x, 7, z0, Direction.NORTH);
        for (int z : new int[] { -3, 3 }) {
            DawnIslandFeature.window(plan, x0, 2, z, Direction.WEST);
            DawnIslandFeature.window(plan, x1, 2, z, Direction.EAST);
            DawnIslandFeature.window(plan, x0, 7, z, Direction.WEST);
        }

        // Stone brick hearth with a campfire against the north wall.
        plan.set(0, 1, z0 + 1, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        for (int x = -1; x <= 1; x += 2) plan.fill(x, 1, z0 + 1, x, 4, z0 + 1, Blocks.STONE_BRICKS);
        plan.fill(0, 3, z0 + 1, 0, 4, z0 + 1, Blocks.STONE_BRICKS);
        plan.fill(-1, 1, z0, 1, 4, z0, Blocks.STONE_BRICKS);
        plan.set(-1, 1, z0 + 2, BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS, Direction.EAST, Half.TOP));
        plan.set(1, 1, z0 + 2, BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS, Direction.WEST, Half.TOP));
        // Chimney behind the hearth, smoking from a campfire on top.
        plan.footing(0, 0, z0 - 1, Blocks.COBBLESTONE.defaultBlockState());
        for (int y = 1; y <= 17; y++)
            plan.set(0, y, z0 - 1, r.nextInt(3) == 0 ? Blocks.MOSSY_COBBLESTONE : Blocks.COBBLESTONE);
        plan.set(0, 18, z0 - 1, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));

        // ---- Backroom ----
        for (int z = z0 + 1; z <= z1 - 1; z++) plan.fill(-4, 1, z, -4, 4, z, Blocks.SPRUCE_PLANKS);
        plan.fill(-8, 1, 0, -5, 4, 0, Blocks.SPRUCE_PLANKS);
        plan.fill(-4, 1, 0, -4, 4, 0, Blocks.SPRUCE_LOG);
        plan.door(-4, 1, -3, Blocks.SPRUCE_DOOR, Direction.WEST);
        plan.door(-4, 1, 3, Blocks.SPRUCE_DOOR, Direction.WEST);
        DawnIslandFeature.bed(plan, -7, 1, z0 + 2, Direction.NORTH, Blocks.RED_BED);
        plan.set(-8, 1, z0 + 1, Blocks.BARREL);
        plan.set(-5, 1, z0 + 1, Blocks.BARREL);
        plan.set(-5, 2, z0 + 1, Blocks.LANTERN);

        // ---- Dorm ----
        for (int x = -6; x <= -5; x++)
            for (int z = -3; z <= -2; z++) plan.set(x, 1, z, Blocks.RED_CARPET);
        DawnIslandFeature.bed(plan, -7, 1, 2, Direction.WEST, Blocks.RED_BED);
        DawnIslandFeature.bed(plan, -7, 1, 4, Direction.WEST, Blocks.ORANGE_BED);
        plan.set(-6, 1, 2, Blocks.BARREL);
        plan.set(-6, 1, 4, Blocks.BARREL);
        plan.set(-8, 1, 5, Blocks.BARREL);
        plan.set(-6, 4, -3, lantern());
        plan.set(-6, 4, 3, lantern());

        // ---- Main room: long table with chairs, kitchen along the north wall ----
        for (int x = -2; x <= 5; x++) {
            plan.set(x, 1, -2, ModBlocks.SPRUCE_TABLE.get());
            plan.set(x, 1, -3, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.SOUTH));
            plan.set(x, 1, -1, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.NORTH));
            if (Math.floorMod(x, 3) == 0) plan.set(x, 2, -2, BlockPlan.facing(ModBlocks.BEER_MUGS.get(), Direction.SOUTH));
            else if (Math.floorMod(x, 3) == 1) plan.set(x, 2, -2,
                    Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
        }
        for (int x = -2; x <= 5; x++) for (int z = 2; z <= 3; z++)
            plan.set(x, 1, z, x == -2 || x == 5 ? Blocks.BROWN_CARPET : Blocks.GRAY_CARPET);
        plan.set(2, 1, z0 + 1, BlockPlan.facing(Blocks.SMOKER, Direction.SOUTH));
        plan.set(3, 1, z0 + 1, Blocks.BARREL);
        plan.set(3, 2, z0 + 1, Blocks.BARREL);
        plan.set(4, 1, z0 + 1, Blocks.CRAFTING_TABLE);
        plan.set(5, 1, z0 + 1, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        plan.set(6, 1, z0 + 1, Blocks.BARREL);
        plan.set(7, 1, z0 + 1, ModBlocks.CRATE.get());
        // A barrel and a grindstone by the backroom wall.
        plan.set(-3, 1, z0 + 1, Blocks.BARREL);
        plan.set(-3, 1, -4, BlockPlan.facing(Blocks.GRINDSTONE, Direction.EAST)
                .setValue(BlockStateProperties.ATTACH_FACE, AttachFace.FLOOR));
        for (int[] l : new int[][] { { 0, -2 }, { 4, -2 }, { 2, 3 } }) plan.set(l[0], 4, l[1], lantern());

        // ---- Stairs to the upper floor ----
        for (int i = 0; i < 5; i++) {
            // Stair i sits one higher and one further north than the one before, with planks
            // filling under it. The fifth stair reaches the upper floor at y 5.
            plan.set(x1 - 1, 1 + i, 4 - i, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, Direction.NORTH));
            for (int k = 1; k <= i && i < 4; k++) plan.set(x1 - 1, k, 4 - i, Blocks.SPRUCE_PLANKS);
        }
        // Removing the floor above the stair run opens the stairwell, and the fences rail it.
        for (int z = 1; z <= 3; z++) plan.set(x1 - 1, 5, z, Blocks.AIR);
        for (int z = 1; z <= 4; z++) plan.set(x1 - 2, 6, z, Blocks.SPRUCE_FENCE);
        plan.set(x1 - 1, 6, 4, Blocks.SPRUCE_FENCE);

        // ---- Upper floor: a row of beds with barrels, a carpet and lanterns ----
        for (int i = 0; i < 6; i++) {
            // Beds go at x -7, -5, -3, 0, 2 and 4; the offset after the third bed leaves a wider
            // gap in the middle.
            int bx = -7 + i * 2 + (i >= 3 ? 1 : 0);
            Block[] beds = { Blocks.BROWN_BED, Blocks.GRAY_BED, Blocks.GREEN_BED,
                    Blocks.BROWN_BED, Blocks.LIGHT_GRAY_BED, Blocks.BLACK_BED };
            DawnIslandFeature.bed(plan, bx, 6, z0 + 2, Direction.NORTH, beds[i]);
            plan.set(bx, 6, z0 + 3, Blocks.BARREL);
        }
        for (int x = -4; x <= 3; x++) for (int z = 0; z <= 2; z++) plan.set(x, 6, z, Blocks.BROWN_CARPET);
        plan.set(-8, 6, 5, Blocks.BARREL);
        plan.set(-8, 7, 5, Blocks.LANTERN);
        plan.set(5, 6, 5, Blocks.BARREL);
        plan.set(5, 7, 5, Blocks.LANTERN);

        // Yard in front: a cooking pot over a fire, with logs to sit on.
        for (int x = x0 - 2; x <= x1 + 5; x++)
            for (int z = z1 + 4; z <= z1 + 14; z++)
                DawnIslandFeature.ground(plan, x, z, r.nextInt(3) == 0 ? Blocks.COARSE_DIRT : Blocks.DIRT_PATH);
        // g is the yard height at the pot. The fence posts two blocks to each side reuse it and
        // get dirt footings beneath.
        int potX = -6, potZ = z1 + 8, g = plan.ground(potX, potZ) + 1;
        plan.set(potX, g, potZ, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        plan.set(potX, g + 1, potZ, Blocks.WATER_CAULDRON.defaultBlockState()
                .setValue(LayeredCauldronBlock.LEVEL, 3));
        plan.set(potX, g + 2, potZ, Blocks.CHAIN);
        for (int x : new int[] { potX - 2, potX + 2 }) {
            plan.footing(x, g - 1, potZ, Blocks.DIRT.defaultBlockState());
            plan.fill(x, g, potZ, x, g + 2, potZ, Blocks.SPRUCE_FENCE);
        }
        plan.fill(potX - 2, g + 3, potZ, potX + 2, g + 3, potZ,
                BlockPlan.axis(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.X));
        for (int x = potX - 1; x <= potX + 1; x++)
            plan.set(x, plan.ground(x, potZ + 3) + 1, potZ + 3, BlockPlan.axis(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.X));
        plan.set(potX + 3, plan.ground(potX + 3, potZ - 1) + 1, potZ - 1, BlockPlan.axis(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.Z));

        // Woodpile along the east wall, stores by the west wall, and lamps by the yard.
        for (int z = z0 + 2; z <= z1 - 2; z++) {
            // g is reused per row. Logs stack two high where z % 3 == 0, which is z -3, 0 and 3,
            // and three high elsewhere.
            g = plan.ground(x1 + 2, z) + 1;
            for (int x = x1 + 2; x <= x1 + 3; x++)
                plan.fill(x, g, z, x, g + (z % 3 == 0 ? 1 : 2), z,
                        BlockPlan.axis(Blocks.SPRUCE_LOG, Direction.Axis.Z));
        }
        plan.set(x1 + 3, plan.ground(x1 + 3, z1 + 1) + 1, z1 + 1, Blocks.STRIPPED_OAK_LOG);
        plan.set(x0 - 2, plan.ground(x0 - 2, 3) + 1, 3, Blocks.BARREL);
        plan.set(x0 - 2, plan.ground(x0 - 2, 4) + 1, 4, ModBlocks.CRATE.get());
        DawnIslandFeature.lamp(plan, x0 - 1, z1 + 10, Direction.EAST);
        DawnIslandFeature.lamp(plan, x1 + 2, z1 + 10, Direction.WEST);
        plan.straighten();
    }

    // ---- giant treehouse ----

    private static void treehouse(BlockPlan plan, Random r) {
        int cx = px(72), cz = pz(-142);
        // Local y 0 is the origin height given here; deck and top are offsets from it.
        plan.turn(cx, cz, Rotation.NONE, plan.ground(cx, cz) + 1);
        BlockState log = Blocks.JUNGLE_LOG.defaultBlockState();
        int deck = 11, top = 26;

        // The trunk: a 3×3 pillar with shorter corners, footed into the ground.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            plan.footing(x, 0, z, log);
            // The four corner columns end two blocks lower, which rounds the trunk's top.
            plan.fill(x, 0, z, x, top - (Math.abs(x) + Math.abs(z) == 2 ? 2 : 0), z, log);
        }
        // Roots, beams under the deck, and diagonal braces up to its corners.
        for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2) {
            plan.footing(2 * sx, 1, 2 * sz, log);
            plan.footing(3 * sx, 0, 3 * sz, log);
        }
        plan.footing(2, 2, 0, log);
        plan.footing(-2, 2, 0, log);
        plan.footing(0, 1, -2, log);
        // The south beam starts at k = 3, so nothing sits at z = 2 where the ladder runs up the
        // trunk.
        for (int k = 2; k <= 7; k++) {
            plan.set(k, deck - 1, 0, BlockPlan.axis(Blocks.JUNGLE_LOG, Direction.Axis.X));
            plan.set(-k, deck - 1, 0, BlockPlan.axis(Blocks.JUNGLE_LOG, Direction.Axis.X));
            plan.set(0, deck - 1, -k, BlockPlan.axis(Blocks.JUNGLE_LOG, Direction.Axis.Z));
            if (k >= 3) plan.set(0, deck - 1, k, BlockPlan.axis(Blocks.JUNGLE_LOG, Direction.Axis.Z));
        }
        // Each brace climbs diagonally from (±2, 6, ±2) to the deck corner beam level at (±6, 10,
        // ±6).
        for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2)
            for (int k = 0; k <= 4; k++) plan.set((2 + k) * sx, deck - 5 + k, (2 + k) * sz, log);

        // Deck: a square of mixed planks around the trunk, fenced in with oak.
        for (int x = -7; x <= 7; x++) for (int z = -7; z <= 7; z++) {
            if (Math.abs(x) <= 1 && Math.abs(z) <= 1) continue; // trunk
            // The index mixes x and z so that neighbouring planks vary; the fence ring sits on the
            // outer edge at distance 7.
            plan.set(x, deck, z, PATCHWORK[Math.floorMod(x * 7 + z * 13 + (x ^ z), PATCHWORK.length)]);
            if (Math.abs(x) == 7 || Math.abs(z) == 7)
                plan.set(x, deck + 1, z, Blocks.OAK_FENCE);
        }

        // Cabin: mixed plank walls, jungle-log corners and a roof.
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
            boolean wall = Math.abs(x) == 5 || Math.abs(z) == 5;
            for (int y = deck + 1; y <= deck + 4; y++) {
                if (!wall) {
                    if (Math.abs(x) <= 1 && Math.abs(z) <= 1) continue; // trunk passes through
                    plan.set(x, y, z, Blocks.AIR);
                    continue;
                }
                boolean corner = Math.abs(x) == 5 && Math.abs(z) == 5;
                plan.set(x, y, z, corner ? log
                        : PATCHWORK[Math.floorMod(x * 5 + z * 3 + y * 11, PATCHWORK.length)].defaultBlockState());
            }
        }
        // A doorway in the south wall and open window holes.
        plan.air(0, deck + 1, 5, 0, deck + 2, 5);
        for (int[] w : new int[][] { { -3, 5 }, { 3, 5 }, { -3, -5 }, { 3, -5 }, { 5, 3 }, { -5, -3 } }) {
            plan.fill(w[0], deck + 2, w[1], w[0], deck + 3, w[1], Blocks.AIR);
        }
        DawnIslandFeature.roof(plan, -5, -5, 5, 5, deck + 5, HUT, true);

        DawnIslandFeature.bed(plan, -4, deck + 1, -3, Direction.NORTH, Blocks.RED_BED);
        DawnIslandFeature.bed(plan, -3, deck + 1, -3, Direction.NORTH, Blocks.ORANGE_BED);
        DawnIslandFeature.bed(plan, 4, deck + 1, -3, Direction.NORTH, Blocks.BLUE_BED);
        plan.set(4, deck + 1, 4, BlockPlan.facing(Blocks.CHEST, Direction.WEST));
        plan.set(-4, deck + 1, 4, Blocks.CRAFTING_TABLE);
        plan.set(-4, deck + 1, 3, Blocks.BARREL);
        plan.set(-4, deck + 2, 3, Blocks.LANTERN);

        // A table with chairs, carpet, stores on the deck, and the ladder up the trunk.
        plan.set(3, deck + 1, 0, ModBlocks.SPRUCE_TABLE.get());
        plan.set(3, deck + 2, 0, Blocks.LANTERN);
        plan.set(4, deck + 1, 0, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.WEST));
        plan.set(2, deck + 1, 0, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.EAST));
        plan.set(-3, deck + 1, 0, Blocks.RED_CARPET);
        plan.set(-3, deck + 1, 1, Blocks.RED_CARPET);
        plan.set(6, deck + 1, 6, Blocks.BARREL);
        plan.set(-6, deck + 1, 6, ModBlocks.CRATE.get());
        plan.set(-6, deck + 1, -6, BlockPlan.facing(ModBlocks.ROPE_COIL.get(), Direction.SOUTH));
        // The ladder runs from the ground to the deck at z = 2, against the trunk's south face,
        // and replaces the deck plank there to leave a hatch.
        plan.fill(0, 0, 2, 0, deck, 2, BlockPlan.facing(Blocks.LADDER, Direction.SOUTH));

        // The trunk goes on through the cabin to the crown, with braces and leaves.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            plan.fill(x, deck + 1, z, x, top - (Math.abs(x) + Math.abs(z) == 2 ? 2 : 0), z, log);
        // Upper braces run from (±2, top-4, ±2) out to (±4, top-2, ±4).
        for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2)
            for (int k = 1; k <= 3; k++) plan.set((1 + k) * sx, top - 5 + k, (1 + k) * sz, log);
        BlockState leaves = Blocks.JUNGLE_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);
        // Vertical distance counts three times over, which flattens the crown, and a random 0..7
        // roughens its edge. Without noise the crown reaches about 7.6 blocks out and 4 up or
        // down. Cells the plan already has, such as the trunk and braces, are kept.
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) for (int dy = -4; dy <= 4; dy++) {
            double d = dx * dx + dz * dz + dy * dy * 3.0 + r.nextInt(8);
            if (d > 58) continue;
            if (!plan.has(dx, top + dy, dz)) plan.set(dx, top + dy, dz, leaves);
        }
        // Flag pole with the ASL flag above the crown.
        BlockState pole = ModBlocks.FLAG_POLE.get().defaultBlockState();
        // The pole shaft from top+1 to top+6 has TOP set to false; the cap at top+7 keeps the
        // block's default state, and the flag hangs beside the pole at top+6.
        plan.fill(0, top + 1, 0, 0, top + 6, 0, pole.setValue(FlagPoleBlock.TOP, false));
        plan.set(0, top + 7, 0, pole);
        plan.set(1, top + 6, 0, BlockPlan.facing(ModBlocks.ASL_FLAG.get(), Direction.NORTH)
                .setValue(FlagBlock.WAVING, true));

        for (int dx = -6; dx <= 6; dx++) for (int dz = -6; dz <= 6; dz++) {
            // Within radius 6, about one column in three gets moss or podzol at ground level, and
            // only where the plan holds nothing.
            if (dx * dx + dz * dz > 36 || r.nextInt(3) != 0) continue;
            int gy = plan.ground(dx, dz);
            if (!plan.has(dx, gy, dz)) plan.set(dx, gy, dz, r.nextBoolean() ? Blocks.MOSS_BLOCK : Blocks.PODZOL);
        }
        plan.straighten();
    }
}
