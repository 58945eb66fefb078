package net.cynelix.worldgen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiFunction;
import java.util.function.IntUnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.cynelix.block.ModBlocks;
import net.cynelix.block.SignBoardBlock;
import net.cynelix.block.WindmillBaseBlock;
import net.cynelix.block.WindmillSailArmBlock;
import net.cynelix.entity.FooshaFolk;
import net.cynelix.entity.ModEntities;
import net.cynelix.entity.TownsfolkEntity;

/** Builds the part of Dawn Island's hand-built town that falls inside the chunk
 *  being populated, and spawns the townsfolk standing in it. The town is planned
 *  once per island into one {@link BlockPlan}; each chunk places only its share. */
public class DawnIslandFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Plans are keyed weakly by island, so one is dropped once nothing else holds its DawnIsland.
     * CHESTS and SPAWNS are written and read only while holding the PLANS lock.
     */
    private static final Map<DawnIsland, BlockPlan> PLANS = new WeakHashMap<>();

    /** Where the treasure chest in Party's Bar stands, per island. */
    private static final Map<DawnIsland, BlockPos> CHESTS = new WeakHashMap<>();

    /** One townsfolk spawn: where, which person, the box they keep to, and
     *  whether they may use doors. */
    private record Spawn(BlockPos pos, int person, int[] bounds, boolean doors) {}

    private static final Map<DawnIsland, List<Spawn>> SPAWNS = new WeakHashMap<>();

    public DawnIslandFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        DawnIsland dawn = DawnIsland.forLevel(ctx.level().getLevel());
        if (dawn == null) return false;
        BlockPos origin = ctx.origin();
        // The ship and Shells Town have their own builders.
        if (MissLoveDuck.near(dawn, origin.getX(), origin.getZ()))
            return MissLoveDuck.place(ctx.level(), new ChunkPos(origin), dawn);
        ShellsTown st = ShellsTown.forLevel(ctx.level().getLevel());
        if (st != null && st.near(origin.getX(), origin.getZ()))
            return ShellsTownBuilds.place(ctx.level(), new ChunkPos(origin), st);
        if (!dawn.near(origin.getX(), origin.getZ())) return false;

        BlockPlan plan = plan(dawn);
        boolean placed;
        // One plan is shared by every chunk of the island. Placing a chunk's share of it is
        // guarded by the plan's own monitor, the same lock used by clearOfBuilds and treeFits.
        synchronized (plan) { placed = plan.placeChunk(ctx.level(), new ChunkPos(origin)); }
        // The plain |= still calls GoaCity.place when the plan already placed something.
        placed |= GoaCity.place(ctx.level(), new ChunkPos(origin), dawn);

        List<Spawn> spawns;
        // SPAWNS is written under the PLANS lock in build, so it is read under the same lock. An
        // island with no entry gets no folk.
        synchronized (PLANS) { spawns = SPAWNS.getOrDefault(dawn, List.of()); }
        ChunkPos chunk = new ChunkPos(origin);
        // >> 4 floors the block coordinate to its chunk, also for negatives: x = -1 gives chunk
        // -1, not 0.
        for (Spawn s : spawns)
            if (s.pos.getX() >> 4 == chunk.x && s.pos.getZ() >> 4 == chunk.z)
                placed |= spawn(ctx.level(), s);
        return placed;
    }

    private static boolean spawn(WorldGenLevel level, Spawn s) {
        BlockPos at = standingSpot(level, s.pos);
        if (at == null) return false;
        TownsfolkEntity folk = ModEntities.TOWNSFOLK.get().create(level.getLevel());
        if (folk == null) return false;
        // person indexes PEOPLE directly. build hands out 0 to 39, so PEOPLE needs at least 40
        // entries or this throws.
        FooshaFolk.Person who = FooshaFolk.PEOPLE[s.person];
        folk.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        folk.setup(who.name(), who.look(), s.bounds, s.doors);
        level.addFreshEntity(folk);
        return true;
    }

    /** Where a person planned at pos can stand in the chunk being generated, or null. GoaCity uses it too. */
    static BlockPos standingSpot(WorldGenLevel level, BlockPos pos) {
        BlockPos at = null;
        // Search outward from the planned spot for a place to stand: a cell that blocks no
        // movement, with no fluid, head room above and a collision shape below. Rings go outward
        // by r; within each ring, heights are tried in the order 0, +1, -1, +2, +3, -2. The first
        // hit wins. If nothing fits within 2 blocks, there is no spot (null) and nobody spawns.
        find:
        for (int r = 0; r <= 2; r++)
            for (int dy : new int[] {0, 1, -1, 2, 3, -2})
                for (int dx = -r; dx <= r; dx++)
                    for (int dz = -r; dz <= r; dz++) {
                        // Only the ring at exactly distance r is tested: r = 0 is the centre
                        // alone, r = 1 the 8 cells round it, r = 2 the next 16.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        BlockPos p = pos.offset(dx, dy, dz);
                        // Stay inside the chunk being generated.
                        if (p.getX() >> 4 != pos.getX() >> 4 || p.getZ() >> 4 != pos.getZ() >> 4) continue;
                        if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) continue;
                        if (!level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()) continue;
                        if (!level.getBlockState(p).getFluidState().isEmpty()) continue;
                        if (level.getBlockState(p.below()).getCollisionShape(level, p.below()).isEmpty()) continue;
                        at = p;
                        break find;
                    }
        return at;
    }

    private static BlockPlan plan(DawnIsland dawn) {
        synchronized (PLANS) {
            // build runs inside computeIfAbsent with the PLANS lock held, so each island is
            // planned at most once even when chunks generate on several threads. The nested
            // synchronized blocks in build re-enter this same lock.
            return PLANS.computeIfAbsent(dawn, DawnIslandFeature::build);
        }
    }

    /** Whether no planned build lies within {@code r} of (x, z). */
    public static boolean clearOfBuilds(DawnIsland dawn, int x, int z, int r) {
        BlockPlan plan = plan(dawn);
        synchronized (plan) { return !plan.occupiedNear(x, z, r); }
    }

    /** Where the treasure chest in Party's Bar stands; plans the town first if needed. */
    public static BlockPos shanksChest(DawnIsland dawn) {
        // Called only for its side effect: planning the town is what fills CHESTS. Returns null if
        // the island somehow has no entry.
        plan(dawn);
        synchronized (PLANS) { return CHESTS.get(dawn); }
    }

    private static BlockPlan build(DawnIsland dawn) {
        BlockPos f = dawn.at(-205, 66, 40);
        BlockPlan p = new BlockPlan(f.getX(), f.getY(), f.getZ());
        p.mirror();
        // The plan's y is measured from 66. Ground at world y 70 reads as 4, and ground at 62
        // reads as -4.
        WeakReference<DawnIsland> island = new WeakReference<>(dawn);
        p.setGround((dx, dz) -> island.get().groundY(-205 + dx, 40 + dz) - 66);
        // The fixed seed makes every world plan the same town. Each draw from r fixes the
        // positions of all later ones, so any added, removed or reordered r call shifts everything
        // planned after it.
        Random r = new Random(983130L);

        // How far the land reaches seawards at each plan row.
        int[] shore = new int[121];
        // shore holds plan rows -60..60 at index z + 60.
        for (int z = -60; z <= 60; z++) shore[z + 60] = shoreAt(p, z);
        // Rows outside -60..60 take the nearest end row, so s(-70) returns shore[0].
        IntUnaryOperator s = z -> { int v = z + 60; return shore[v < 0 ? 0 : v > 120 ? 120 : v]; };

        // The furthest the shore reaches over a span of rows.
        BiFunction<Integer, Integer, Integer> shoreMax = (from, to) -> {
            // An empty span (from > to) yields Integer.MIN_VALUE, and adding an offset to that
            // would wrap around. Every call here passes from <= to.
            int max = Integer.MIN_VALUE;
            for (int z = from; z <= to; z++) max = Math.max(max, s.applyAsInt(z));
            return max;
        };

        List<int[]> taken = new ArrayList<>();

        // Party's Bar, turned to face down the beach.
        int barFront = shoreMax.apply(-21, -3) + 11;
        // The bar's front sits 11 beyond the furthest shore across its rows -21..-3, which is the
        // same z span as its lot. The turn's lift is min(0, ground + 1). Ground at -3 sinks the
        // bar by 2; ground at or above -1 leaves it at plan level.
        int barX = barFront + 5;
        // Sink it where the ground lies below plan level, never raise it.
        p.turn(barX, -12, Rotation.CLOCKWISE_90, Math.min(0, p.ground(barX, -12) + 1));
        partysBar(p);
        // (3, 1, -4) is where partysBar puts the treasure chest. It must be read while the bar is
        // still turned, or it maps to the wrong block.
        synchronized (PLANS) { CHESTS.put(dawn, p.pos(3, 1, -4)); }
        // Makino stands in the bar and keeps to its floor.
        BlockPos makino = p.pos(0, 1, -1);
        // The bar's floor in absolute coordinates, taken while the bar is still turned.
        BlockPos barA = p.pos(-6, 1, -4), barB = p.pos(6, 1, 3);
        int[] barBox = new int[]{Math.min(barA.getX(), barB.getX()), Math.min(barA.getZ(), barB.getZ()),
                Math.max(barA.getX(), barB.getX()), Math.max(barA.getZ(), barB.getZ())};

        // Everything from here on is placed in the plan's unturned frame.
        p.straighten();
        int[] lot = new int[]{barX - 10, -21, barX + 7, -3};
        // Every rect in taken is {minX, minZ, maxX, maxZ}, inclusive. The road strip that follows
        // covers rows -3..4.
        taken.add(lot);
        // The road strip, kept clear of houses.
        taken.add(new int[]{-200, -3, 400, 4});

        // The town's houses: {width, depth, tall (1/0), style}.
        int[][] houses = {{9, 8, 1, 0}, {9, 8, 0, 1}, {9, 8, 1, 2}, {9, 8, 0, 3}, {9, 8, 0, 4}, {11, 9, 1, 3},
                {9, 8, 1, 1}, {9, 8, 1, 0}, {9, 8, 0, 2}};
        List<int[]> doors = new ArrayList<>();
        int back = barX + 7;
        // off marks where the houses stop and the mills and fields begin. It is at least 13 past
        // the bar and 60 past the furthest shore.
        int off = Math.max(barX + 13, shoreMax.apply(-56, 43) + 60);

        // A dry run on its own random decides how many of the houses fit at all;
        // only that many are then placed for real.
        int count = 0;
        // The trial has its own seed, so the dry run doesn't advance r. It records into a copy of
        // taken, so nothing is really reserved. Its test is looser than the real one: inland
        // offset 14..46, no 3-block margin and no limit at off. A house that fits in the trial can
        // still fail all 120 real attempts and be left out.
        Random trial = new Random(983131L);
        List<int[]> room = new ArrayList<>(taken);
        for (int[] h : houses) {
            for (int attempt = 0; attempt < 80; attempt++) {
                int cz = -56 + trial.nextInt(100);
                int in = 14 + trial.nextInt(33);
                Direction facing = Direction.from2DDataValue(trial.nextInt(4));
                int[] rect = houseRect(shoreMax.apply(cz - 7, cz + 7) + in, cz, h[0], h[1], facing);
                if (!clear(room, rect)) continue;
                room.add(rect);
                count++;
                break;
            }
        }
        // Only the first count entries of houses are placed, in array order, whichever houses
        // happened to fit in the trial.
        for (int[] h : Arrays.copyOf(houses, count)) {
            for (int attempt = 0; attempt < 120; attempt++) {
                int cz = -56 + r.nextInt(100);
                int in = 14 + r.nextInt(53);
                // Houses near the shore (in < 24) face west, toward the shore side, two times in
                // three.
                Direction facing = in < 24 && r.nextInt(3) != 0 ? Direction.WEST
                        : Direction.from2DDataValue(r.nextInt(4));
                int cx = shoreMax.apply(cz - 7, cz + 7) + in;
                // Keeps each house's east side short of the mill and field zone at off.
                if (cx + 9 > off + 4) continue;
                int[] door = scatteredHouse(p, taken, cx, cz, h[0], h[1], facing, h[2] == 1, h[3], r);
                if (door == null) continue;
                doors.add(door);
                // scatteredHouse appends its rect last, and only on success. back ends up as the
                // furthest east edge of any house, and it bounds where the well may go.
                back = Math.max(back, taken.get(taken.size() - 1)[2]);
                break;
            }
        }

        // The beach street along the shore, with lamps.
        for (int z = -58; z <= 42; z++) {
            // The beach street fills the six columns just past the shore line. The road therefore
            // starts at shore + 7.
            int sz = s.applyAsInt(z);
            for (int dx = 1; dx <= 6; dx++)
                pave(p, sz + dx, z, r.nextInt(5) == 0 ? Blocks.COARSE_DIRT
                        : r.nextInt(4) == 0 ? Blocks.DIRT_PATH : Blocks.SAND);
            // Java's % gives 0 for negative multiples too, so lamps stand at rows -48, -36, ...,
            // 36.
            if (z % 12 == 0) lamp(p, sz + 6, z, Direction.WEST);
        }

        // Each door's path: out of the doorway, then the shortest route that clips
        // no house — along to the road, or across to the shore.
        Set<Integer> gapsNorth = new HashSet<>(), gapsSouth = new HashSet<>();
        int roadStart = s.applyAsInt(0) + 7;
        // This drops the road strip from the rects a path may not cross. The strip is recognised
        // only by its z span -3..4.
        List<int[]> houseRects = taken.subList(0, taken.size()).stream()
                .filter(t -> t[1] != -3 || t[3] != 4).toList();
        for (int[] d : doors) {
            Direction facing = Direction.from2DDataValue(d[2]);
            // The path's two legs start 3 blocks out from the spot in front of the door.
            int ax = d[0] + facing.getStepX() * 3, az = d[1] + facing.getStepZ() * 3;
            int[] best = null;
            int bestLen = Integer.MAX_VALUE;
            for (int k = -16; k <= 16; k += 4) {
                // A route is {x0, z0, x1, z1, x2, z2}. A road route runs k along x, then along z
                // to the road's fence row: -1 from the north side (az < 1), 3 from the south. A
                // shore route runs k along z, then along x to 5 past the shore line.
                int[] toRoad = new int[]{ax, az, ax + k, az, ax + k,
                        az < 1 ? -1 : 3};
                int[] toShore = new int[]{ax, az, ax, az + k,
                        s.applyAsInt(az + k) + 5, az + k};
                // A run that crosses the road band may only go to the road.
                boolean overRoad = Math.min(az, az + k) <= 4 && Math.max(az, az + k) >= -2;
                // A shore route may not cross rows -2..4. So a shore route never ends on row -1 or
                // 3, and the test before the fence gaps picks out road routes only.
                for (int[] w : overRoad ? new int[][]{toRoad} : new int[][]{toRoad, toShore}) {
                    // The length is the Manhattan length of both legs. The strict < keeps the
                    // first of equal candidates: the lower k, and a road route before a shore
                    // route.
                    int len = Math.abs(w[2] - w[0]) + Math.abs(w[3] - w[1])
                            + Math.abs(w[4] - w[2]) + Math.abs(w[5] - w[3]);
                    if (len < bestLen && !crosses(houseRects, w)) {
                        best = w; bestLen = len;
                    }
                }
            }
            // A door with no clear route gets no path at all, not even the stub out of its
            // doorway.
            if (best == null) continue;
            footpath(p, d[0], d[1], ax, az);
            footpath(p, best[0], best[1], best[2], best[3]);
            footpath(p, best[2], best[3], best[4], best[5]);
            // A path that ends at the road leaves a gap in the road fence.
            if (best[5] != -1 && best[5] != 3) continue;
            // The gap runs from one column west to two east of where the path meets the road, so
            // no post blocks it.
            for (int x = best[4] - 1; x <= best[4] + 2; x++) (best[5] == -1 ? gapsNorth : gapsSouth).add(x);
        }

        pier(p, s.applyAsInt(36), 36);
        rocks(p, s, r, -60, -56);
        rocks(p, s, r, 46, 58);
        rocks(p, s, r, 31, 32);
        // The well, set back off the road inside the town.
        int[] wellAt = null;
        for (int a = 0; a < 40; a++) {
            // max(1, ...) keeps nextInt's bound positive; nextInt throws on zero or less. wz falls
            // within ±7..16, off the road rows.
            int wx = roadStart + 8 + r.nextInt(Math.max(1, back - roadStart - 6));
            int wz = (r.nextBoolean() ? -1 : 1) * (7 + r.nextInt(10));
            int[] spot = new int[]{wx - 3, wz - 3, wx + 3, wz + 3};
            if (!clear(taken, spot)) continue;
            well(p, wx, wz);
            // wellAt is the cell just east of the well's rim, used as the first folk spot.
            wellAt = new int[]{wx + 3, wz};
            taken.add(spot);
            // The well's path starts at the rim facing the road and runs to the fence row. The gap
            // kept below matches the one for door paths.
            footpath(p, wx, wz + (wz < 0 ? 2 : -2), wx, wz < 0 ? -1 : 3);
            for (int x = wx - 1; x <= wx + 2; x++) (wz < 0 ? gapsNorth : gapsSouth).add(x);
            break;
        }

        // Four windmills beyond the town.
        int[][] mills = new int[][]{{14 + off, -32}, {38 + off, -12}, {16 + off, 26}, {58 + off, 20}};
        // An L-shaped path from each mill to the road.
        for (int[] m : mills) {
            // Each branch is two wide at bx..bx+1. The fence later skips m[0] + 5..m[0] + 8, one
            // column either side of it.
            int bx = m[0] + 6;
            int from = m[1] < 0 ? -1 : 3, to = m[1];
            for (int z = Math.min(from, to); z <= Math.max(from, to); z++)
                for (int x = bx; x <= bx + 1; x++) pave(p, x, z, Blocks.DIRT_PATH);
            for (int x = m[0] + 4; x <= bx; x++) pave(p, x, m[1], Blocks.DIRT_PATH);
        }
        // One or two of the mills stand still.
        boolean[] turning = new boolean[]{true, true, true, true};
        turning[r.nextInt(4)] = false;
        // The second pick may land on the mill already stopped. So one or two mills stand still,
        // never zero and never more than two.
        if (r.nextBoolean()) turning[r.nextInt(4)] = false;
        for (int i = 0; i < mills.length; i++)
            windmill(p, mills[i][0], mills[i][1], turning[i]);

        // Fields and farmhouses between the town and the mills.
        field(p, 24 + off, -24, 9, 5);
        field(p, 30 + off, 26, 10, 6);
        house(p, 30 + off, -46, 9, 7, Direction.SOUTH, false, 4, r, -37);
        house(p, 44 + off, 32, 9, 7, Direction.NORTH, false, 2, r, 30);

        int[][] trees = {{8, -44}, {4, -54}, {24, -50}, {50, -32}, {54, -6},
                {28, 8}, {8, 12}, {26, 42}, {52, 46}, {66, -30}, {72, 34},
                {4, 40}, {60, -46}, {44, -52}, {70, 6}};
        // Heights run 5 to 7, set by floorMod(x + z, 3) rather than by r.
        for (int[] t : trees) tree(p, t[0] + off, t[1], 5 + Math.floorMod(t[0] + t[1], 3));

        // GoaBuilds draws from its own Random, so however many values it uses, r advances by just
        // this one nextLong.
        GoaBuilds.build(p, new Random(r.nextLong()));

        // The road inland, fenced on both sides except at path crossings and the mills' branches.
        Map<Long, double[]> road = ColuboBuilds.build(p, r, roadStart, 80 + off);
        // The fence stops 14 short of the road's end at 80 + off.
        for (int x = roadStart + 2; x <= 80 + off - 14; x++) {
            boolean branch = false;
            for (int[] m : mills)
                if (x >= m[0] + 5 && x <= m[0] + 8) branch = true;
            if (branch) continue;
            if (!gapsNorth.contains(x))
                roadFence(p, x, -1, ColuboBuilds.bankTop(p, road, x, -1));
            if (!gapsSouth.contains(x))
                roadFence(p, x, 3, ColuboBuilds.bankTop(p, road, x, 3));
        }
        // Lamps along the road's south side.
        for (int x = roadStart + 6; x <= 78 + off; x += 16)
            lamp(p, x, 4, Direction.NORTH);

        // The village box the townsfolk keep to, in absolute coordinates.
        int minShore = Integer.MAX_VALUE;
        for (int z = -60; z <= 60; z++) minShore = Math.min(minShore, s.applyAsInt(z));
        // The village box runs from one column seaward of the nearest shore to off + 72, over rows
        // -70..60. Its corners are sorted after mapping to world coordinates, so the box holds
        // whichever way pos orients them.
        BlockPos va = p.pos(minShore - 1, 0, -70), vb = p.pos(off + 72, 0, 60);
        int[] villageBox = new int[]{Math.min(va.getX(), vb.getX()), Math.min(va.getZ(), vb.getZ()),
                Math.max(va.getX(), vb.getX()), Math.max(va.getZ(), vb.getZ())};

        // Where the townsfolk stand: the well, beside each door, along the beach and road.
        List<int[]> spots = new ArrayList<>();
        // If no well fit in 40 tries, the first spot falls back to the road's south side.
        spots.add(wellAt != null ? wellAt : new int[]{roadStart + 4, 5});
        for (int[] d : doors) {
            Direction fd = Direction.from2DDataValue(d[2]);
            // Two spots per door: 2 out from the spot in front of it, then one to either side.
            int ox = d[0] + fd.getStepX() * 2, oz = d[1] + fd.getStepZ() * 2;
            spots.add(new int[]{ox + fd.getClockWise().getStepX(), oz + fd.getClockWise().getStepZ()});
            spots.add(new int[]{ox - fd.getClockWise().getStepX(), oz - fd.getClockWise().getStepZ()});
        }
        for (int z = -48; z <= 40; z += 11) spots.add(new int[]{s.applyAsInt(z) + 3, z});
        // Spots go south of the road (z 5) where x is a multiple of 24, and north (z -3)
        // otherwise. Which applies depends on roadStart.
        for (int x = roadStart + 12; x <= roadStart + 60; x += 12) spots.add(new int[]{x, x % 24 == 0 ? 5 : -3});
        // By the fields.
        spots.add(new int[]{24 + off + 4, -27});
        spots.add(new int[]{30 + off + 5, 33});
        // On the shore by the pier.
        spots.add(new int[]{s.applyAsInt(36) - 3, 36});
        List<Spawn> folk = new ArrayList<>();
        folk.add(new Spawn(makino, 0, barBox, false));
        // Village folk are persons 1..29, one per spot in list order. Extra spots are ignored, and
        // with fewer spots fewer folk appear.
        for (int i = 1; i < 30 && i - 1 < spots.size(); i++) {
            int[] sp = spots.get(i - 1);
            folk.add(new Spawn(p.pos(sp[0], p.ground(sp[0], sp[1]) + 1, sp[1]),
                    i, villageBox, true));
        }

        // Three folk on the treehouse deck, kept to the tree.
        {
            int ox = ColuboBuilds.px(72), oz = ColuboBuilds.pz(-142);
            // The deck stands 11 above the block over the ground at the tree's centre.
            int deck = p.ground(ox, oz) + 1 + 11;
            BlockPos ta = p.pos(ox - 7, 0, oz - 7), tb = p.pos(ox + 7, 0, oz + 7);
            int[] tree = new int[]{Math.min(ta.getX(), tb.getX()), Math.min(ta.getZ(), tb.getZ()),
                    Math.max(ta.getX(), tb.getX()), Math.max(ta.getZ(), tb.getZ())};
            int[][] beds = new int[][]{{-3, 2}, {3, 2}, {2, -3}};
            for (int k = 0; k < beds.length; k++)
                folk.add(new Spawn(p.pos(ox + beds[k][0], deck + 1, oz + beds[k][1]),
                        30 + k, tree, true));
        }

        // Seven folk in and around the hideout: the near ones on its floor, the rest on the ground.
        {
            int fx = ColuboBuilds.px(-113), fz = ColuboBuilds.pz(-137);
            int floor = p.ground(fx, fz) + 2;
            BlockPos ha = p.pos(ColuboBuilds.px(-131), 0, ColuboBuilds.pz(-149));
            BlockPos hb = p.pos(ColuboBuilds.px(-95), 0, ColuboBuilds.pz(-106));
            int[] hideout = new int[]{Math.min(ha.getX(), hb.getX()), Math.min(ha.getZ(), hb.getZ()),
                    Math.max(ha.getX(), hb.getX()), Math.max(ha.getZ(), hb.getZ())};
            int[][] at = new int[][]{{2, 1}, {-2, 8}, {3, 8}, {4, 1}, {-6, 15}, {6, 18}, {0, 21}};
            for (int k = 0; k < at.length; k++) {
                int x = fx + at[k][0], z = fz + at[k][1];
                // Spots up to 9 rows from the hideout's origin stand on its floor. Further out
                // they stand on the ground where they are.
                int y = at[k][1] <= 9 ? floor : p.ground(x, z) + 1;
                folk.add(new Spawn(p.pos(x, y, z),
                        33 + k, hideout, true));
            }
        }

        // Must be stored before build returns. place reads SPAWNS only after plan() has finished.
        synchronized (PLANS) { SPAWNS.put(dawn, folk); }

        p.connect();
        return p;
    }

    /** Places one house centred at (cx, cz) with its door facing {@code facing}, if
     *  its footprint plus a 3-block margin is clear. Returns the spot in front of
     *  the door and the facing, or null where it doesn't fit. */
    private static int[] scatteredHouse(BlockPlan p, List<int[]> taken, int cx, int cz, int w, int d,
                                        Direction facing, boolean tall, int variant, Random r) {
        // z1 is the house's front row relative to its centre: 3 for d = 8, 4 for d = 9.
        int z1 = d - 1 - d / 2;
        int[] rect = houseRect(cx, cz, w, d, facing);
        // clear already keeps a one-block gap. With this, houses stand at least 4 blocks clear of
        // other reserved rects.
        if (!clear(taken, new int[]{rect[0] - 3, rect[1] - 3, rect[2] + 3, rect[3] + 3})) return null;
        Rotation rot = switch (facing) {
            case SOUTH -> Rotation.NONE;
            case WEST -> Rotation.CLOCKWISE_90;
            case NORTH -> Rotation.CLOCKWISE_180;
            default -> Rotation.COUNTERCLOCKWISE_90;
        };
        // Stand the floor on the highest ground under the house.
        int top = Integer.MIN_VALUE;
        // Insetting the rect by its yard leaves the walls plus two rows in front of them. The
        // floor goes one above the highest ground there, so no part of it is below grade.
        for (int x = rect[0] + 2; x <= rect[2] - 2; x++)
            for (int z = rect[1] + 2; z <= rect[3] - 2; z++)
                top = Math.max(top, p.ground(x, z));
        p.turn(cx, cz, rot, top + 1);
        // Built facing south around the local origin; the turn above rotates it to facing.
        house(p, -w / 2, -d / 2, w, d, Direction.SOUTH, tall, variant, r, z1 + 2);
        p.straighten();
        taken.add(rect);
        int out = z1 + 3;
        // Returns {x, z, facing}: the door spot z1 + 3 out from the centre, 6 blocks for d = 8.
        return new int[]{cx + facing.getStepX() * out, cz + facing.getStepZ() * out, facing.get2DDataValue()};
    }

    /**
     * Walks both legs of a route cell by cell. max(1, ...) keeps a zero-length leg from dividing
     * by zero.
     */
    private static boolean crosses(List<int[]> rects, int[] w) {
        for (int leg = 0; leg < 2; leg++) {
            int x0 = w[leg * 2], z0 = w[leg * 2 + 1], x1 = w[leg * 2 + 2], z1 = w[leg * 2 + 3];
            int n = Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0)));
            for (int i = 0; i <= n; i++) {
                int x = x0 + Math.round((float) ((x1 - x0) * i) / n);
                int z = z0 + Math.round((float) ((z1 - z0) * i) / n);
                // z + 1 is included because footpath paves each step and the row after it.
                for (int[] t : rects)
                    if (x >= t[0] && x <= t[2] && z + 1 >= t[1] && z <= t[3]) return true;
            }
        }
        return false;
    }

    /** Whether no column in {@code columns} (packed as chunk-pos longs) lies next
     *  to a planned build. */
    public static boolean treeFits(DawnIsland dawn, Collection<Long> columns) {
        BlockPlan plan = plan(dawn);
        synchronized (plan) {
            for (long c : columns)
                if (plan.occupiedNear(ChunkPos.getX(c), ChunkPos.getZ(c), 1)) return false;
            return true;
        }
    }

    /** The footprint rect for a house dropped at {@code (cx,cz)}, plus a yard around it. */
    private static int[] houseRect(int cx, int cz, int w, int d, Direction facing) {
        // The yard is 2 wide at the sides and back and 4 deep in front. For w = 9, d = 8 facing
        // south: {cx-6, cz-6, cx+6, cz+7}. The other facings rotate that box about the centre.
        int z1 = d - 1 - d / 2;
        int ax0 = -(w / 2) - 2, ax1 = w - 1 - w / 2 + 2, az0 = -(d / 2) - 2, az1 = z1 + 4;
        return switch (facing) {
            case SOUTH -> new int[]{cx + ax0, cz + az0, cx + ax1, cz + az1};
            case WEST -> new int[]{cx - az1, cz + ax0, cx - az0, cz + ax1};
            case NORTH -> new int[]{cx - ax1, cz - az1, cx - ax0, cz - az0};
            default -> new int[]{cx + az0, cz - ax1, cx + az1, cz - ax0};
        };
    }

    private static boolean clear(List<int[]> taken, int[] rect) {
        // Touching counts as overlap. After a rect ending at x = 10, the next may start no nearer
        // than x = 12.
        for (int[] t : taken)
            if (rect[0] <= t[2] + 1 && rect[2] >= t[0] - 1 && rect[1] <= t[3] + 1 && rect[3] >= t[1] - 1)
                return false;
        return true;
    }

    /** A two-wide dirt path from one point to another, flecked with coarse dirt. */
    private static void footpath(BlockPlan p, int x0, int z0, int x1, int z1) {
        int n = Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0)));
        for (int i = 0; i <= n; i++) {
            int x = x0 + Math.round((float) ((x1 - x0) * i) / n);
            int z = z0 + Math.round((float) ((z1 - z0) * i) / n);
            // The fleck pattern comes from the coordinates, not from r, so paths take no random
            // draws. Negative sums only match exact multiples of 5.
            pave(p, x, z, (x * 7 + z * 3) % 5 == 0 ? Blocks.COARSE_DIRT : Blocks.DIRT_PATH);
            pave(p, x, z + 1, Blocks.DIRT_PATH);
        }
    }

    /** The last plan x, scanning seawards from 0, before the ground drops below
     *  sea level; -60 if it never does. */
    private static int shoreAt(BlockPlan p, int z) {
        // The threshold is world y 62, plan -4. The result is the last land column scanning
        // seawards.
        for (int x = 0; x >= -140; x--)
            if (p.ground(x, z) + 66 < 62) return x + 1;
        return -60;
    }

    // ---- Structures ------------------------------------------------------------------

    /** A house turned to face west, its front at {@code frontX}. */
    private static void houseWest(BlockPlan p, int frontX, int cz, int w, int d, boolean tall, int variant, Random r) {
        int z1 = d - 1 - d / 2;
        // Sink it where the ground lies below plan level, never raise it.
        int raise = Math.min(0, p.ground(frontX + z1, cz) + 1);
        // A west-facing house is centred z1 in from its front.
        p.turn(frontX + z1, cz, Rotation.CLOCKWISE_90, raise);
        house(p, -w / 2, -d / 2, w, d, Direction.SOUTH, tall, variant, r, z1 + 2);
        p.straighten();
    }

    private static void pave(BlockPlan p, int x, int z, Block b) {
        int g = p.ground(x, z);
        p.setIfFree(x, g, z, b.defaultBlockState());
        p.setIfFree(x, g + 1, z, Blocks.AIR.defaultBlockState());
        p.setIfFree(x, g + 2, z, Blocks.AIR.defaultBlockState());
    }

    /** Paves one column with {@code b}, for the other builders in this package. */
    static void ground(BlockPlan p, int x, int z, Block b) {
        pave(p, x, z, b);
    }

    /** A fence post beside the road at {@code top + 1}, only where the block at
     *  {@code top} is solid (or, if unplanned, at or below the ground) and the
     *  spot above is free. */
    private static void roadFence(BlockPlan p, int x, int z, int top) {
        BlockState under = p.get(x, top, z);
        // A column the plan hasn't set counts as solid at or below its ground.
        boolean solid = under != null ? under.isSolid() : top <= p.ground(x, z);
        if (!solid) return;
        BlockState at = p.get(x, top + 1, z);
        if (at == null || at.isAir()) p.set(x, top + 1, z, Blocks.OAK_FENCE);
    }

    private static void fence(BlockPlan p, int x, int z) {
        int g = p.ground(x, z);
        if (!p.has(x, g + 1, z)) p.set(x, g + 1, z, Blocks.OAK_FENCE);
    }

    /** A stone lamp post: stone-brick wall, a spruce fence shaft, and a hanging
     *  lantern reaching out toward {@code toward}. */
    static void lamp(BlockPlan p, int x, int z, Direction toward) {
        int g = p.ground(x, z) + 1;
        int ax = x + toward.getStepX(), az = z + toward.getStepZ();
        // Give up if something already stands in the shaft or the arm's way.
        for (int y = g - 1; y <= g + 3; y++) {
            // The shaft uses rows g..g+3 and the arm rows g+2..g+3. Anything other than air
            // already there cancels the lamp.
            if (p.has(x, y, z) && !p.get(x, y, z).isAir() && y >= g) return;
            if (y >= g + 2 && p.has(ax, y, az) && !p.get(ax, y, az).isAir()) return;
        }
        p.footing(x, g, z, Blocks.STONE_BRICKS.defaultBlockState());
        p.set(x, g, z, Blocks.STONE_BRICK_WALL);
        p.fill(x, g + 1, z, x, g + 3, z, Blocks.SPRUCE_FENCE);
        p.set(ax, g + 3, az, Blocks.SPRUCE_FENCE);
        p.set(ax, g + 2, az, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    /** A spruce-stair bench with open trapdoors for arms. */
    static void bench(BlockPlan p, int x, int z, Direction facing) {
        int g = p.ground(x, z) + 1;
        p.set(x, g, z, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, facing.getOpposite()));
        p.set(x, g, z - 1, BlockPlan.facing(Blocks.SPRUCE_TRAPDOOR, Direction.NORTH)
                .setValue(TrapDoorBlock.OPEN, true));
        p.set(x, g, z + 1, BlockPlan.facing(Blocks.SPRUCE_TRAPDOOR, Direction.SOUTH)
                .setValue(TrapDoorBlock.OPEN, true));
    }

    /** A small flowerbed patch — one random flower per cell. */
    static void flowerBed(BlockPlan p, int x0, int z0, Random r) {
        BlockState[] flowers = {Blocks.POPPY.defaultBlockState(), Blocks.CORNFLOWER.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState(), Blocks.ALLIUM.defaultBlockState(),
                Blocks.AZURE_BLUET.defaultBlockState()};
        for (int x = x0; x < x0 + 3; x++)
            for (int z = z0; z < z0 + 2; z++) {
                int g = p.ground(x, z);
                p.set(x, g, z, Blocks.GRASS_BLOCK);
                p.set(x, g + 1, z, flowers[r.nextInt(flowers.length)]);
            }
    }

    /** An oak with a round crown of persistent leaves. */
    static void tree(BlockPlan p, int x, int z, int height) {
        int g = p.ground(x, z) + 1;
        p.footing(x, g - 1, z, Blocks.DIRT.defaultBlockState());
        p.fill(x, g, z, x, g + height - 1, z, Blocks.OAK_LOG);
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        BlockState dark = Blocks.DARK_OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        for (int dy = -2; dy <= 3; dy++)
            for (int dx = -4; dx <= 4; dx++)
                for (int dz = -4; dz <= 4; dz++) {
                    // The crown is an ellipsoid centred half a block above the top log, squashed
                    // vertically by 2. Example: dx = 3, dz = 2, dy = 1 gives 9 + 4 + 0.5 = 13.5,
                    // which is inside the limit of 15.
                    double d = dx * dx + dz * dz + (dy - 0.5) * (dy - 0.5) * 2.0;
                    if (d > 15) continue;
                    // Leaves start directly over the trunk only from dy = 1.
                    if (dx == 0 && dz == 0 && dy <= 0) continue;
                    // Leaves never replace a block already planned, so crowns stay out of nearby
                    // builds.
                    if (p.has(x + dx, g + height - 1 + dy, z + dz)) continue;
                    p.set(x + dx, g + height - 1 + dy, z + dz,
                            Math.floorMod(dx * 7 + dz * 3 + dy, 5) == 0 ? dark : leaves);
                }
        // Branch stubs out of the trunk, so it reads as a tree rather than a pillar.
        p.set(x + 1, g + height - 2, z, BlockPlan.axis(Blocks.OAK_LOG, Direction.Axis.X));
        p.set(x, g + height - 1, z - 1, BlockPlan.axis(Blocks.OAK_LOG, Direction.Axis.Z));
    }

    /** A stone-brick well with a spruce frame, a roof and a hanging lantern. */
    private static void well(BlockPlan p, int x, int z) {
        int g = p.ground(x, z) + 1;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    // The shaft holds five blocks of water under an open centre.
                    p.fill(x, g - 5, z, x, g - 1, z, Blocks.WATER);
                    p.set(x, g, z, Blocks.AIR);
                    continue;
                }
                // Ground the curb so it doesn't hang off a dip.
                p.footing(x + dx, g, z + dz, Blocks.STONE_BRICKS.defaultBlockState());
                // Only the four side cells get upside-down stairs, facing inward. The corners keep
                // their footing and the fence posts above.
                if (Math.abs(dx) + Math.abs(dz) == 1)
                    p.set(x + dx, g, z + dz, BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS, Direction.fromDelta(-dx, 0, -dz),
                            Half.TOP));
            }
        for (int[] c : new int[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}})
            p.fill(x + c[0], g + 1, z + c[1], x + c[0], g + 2, z + c[1], Blocks.SPRUCE_FENCE);
        // The roof: two stair slopes meeting under a slab ridge.
        for (int dz = -1; dz <= 1; dz++) {
            p.set(x - 2, g + 3, z + dz, BlockPlan.stairs(Blocks.MANGROVE_STAIRS, Direction.EAST));
            p.set(x - 1, g + 3, z + dz, BlockPlan.stairs(Blocks.MANGROVE_STAIRS, Direction.EAST));
            p.set(x + 1, g + 3, z + dz, BlockPlan.stairs(Blocks.MANGROVE_STAIRS, Direction.WEST));
            p.set(x + 2, g + 3, z + dz, BlockPlan.stairs(Blocks.MANGROVE_STAIRS, Direction.WEST));
            p.set(x, g + 4, z + dz, DawnIslandFeature.slab(Blocks.MANGROVE_SLAB));
        }
        p.set(x, g + 3, z, Blocks.SPRUCE_PLANKS);
        p.set(x, g + 2, z, Blocks.CHAIN);
        p.set(x, g + 1, z, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    /** Clumps of mixed stone along the shoreline between rows {@code z0} and {@code z1}. */
    private static void rocks(BlockPlan p, IntUnaryOperator shore, Random r, int z0, int z1) {
        Block[] stone = {Blocks.STONE, Blocks.ANDESITE, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.TUFF};
        // Clumps fall every 2 to 4 rows.
        for (int z = z0; z <= z1; z += 2 + r.nextInt(3)) {
            int cx = shore.applyAsInt(z) - 1 + r.nextInt(3);
            int size = 1 + r.nextInt(3);
            for (int dx = -size; dx <= size; dx++)
                for (int dz = -size; dz <= size; dz++) {
                    // Each clump is a stepped diamond, size + 1 high at its centre.
                    int top = size + 1 - Math.abs(dx) - Math.abs(dz);
                    if (top <= 0) continue;
                    // Stacks start at the seabed but always reach -2 + top. That is above plan -4,
                    // the sea line shoreAt uses, so underwater rocks break the surface.
                    int g = p.ground(cx + dx, z + dz);
                    // Each rock rises from the ground where it stands, seabed included.
                    for (int y = g; y <= Math.max(g, -2) + top; y++)
                        p.set(cx + dx, y, z + dz, stone[r.nextInt(stone.length)]);
                }
        }
    }

    /** A house style: what it's built of. */
    record Style(Block plaster, Block frame, Block base, Block roofStairs, Block roofSlab,
                 Block trimStairs, Block door, Block bed) {}

    static final Style[] STYLES = {
            new Style(Blocks.CALCITE, Blocks.STRIPPED_SPRUCE_LOG, Blocks.STONE_BRICKS,
                    Blocks.MANGROVE_STAIRS, Blocks.MANGROVE_SLAB, Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_DOOR, Blocks.RED_BED),
            new Style(Blocks.WHITE_TERRACOTTA, Blocks.STRIPPED_DARK_OAK_LOG, Blocks.COBBLESTONE,
                    Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_DOOR, Blocks.BLUE_BED),
            new Style(Blocks.MUSHROOM_STEM, Blocks.STRIPPED_SPRUCE_LOG, Blocks.ANDESITE,
                    Blocks.BAMBOO_STAIRS, Blocks.BAMBOO_SLAB, Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_DOOR, Blocks.GREEN_BED),
            new Style(Blocks.CALCITE, Blocks.STRIPPED_OAK_LOG, Blocks.STONE_BRICKS,
                    Blocks.BRICK_STAIRS, Blocks.BRICK_SLAB, Blocks.OAK_STAIRS, Blocks.OAK_DOOR, Blocks.YELLOW_BED),
            new Style(Blocks.SMOOTH_QUARTZ, Blocks.STRIPPED_DARK_OAK_LOG, Blocks.MOSSY_STONE_BRICKS,
                    Blocks.MANGROVE_STAIRS, Blocks.MANGROVE_SLAB, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_DOOR, Blocks.CYAN_BED)};

    /** A house over (x0, z0) w by d, its door facing {@code front}; {@code tall}
     *  adds an upper storey. */
    static void house(BlockPlan p, int x0, int z0, int w, int d, Direction front, boolean tall, int variant, Random r) {
        house(p, x0, z0, w, d, front, tall, variant, r, front == Direction.SOUTH ? -2 : 2);
    }

    /** As above, with a path from the door out to row {@code pathZ}. */
    static void house(BlockPlan p, int x0, int z0, int w, int d, Direction front, boolean tall, int variant, Random r, int pathZ) {
        house(p, x0, z0, w, d, front, tall, variant, r, pathZ, false);
    }

    static void house(BlockPlan p, int x0, int z0, int w, int d, Direction front, boolean tall, int variant, Random r,
                      int pathZ, boolean chimney) {
        // variant must not be negative; Java's % would give a negative index here.
        house(p, x0, z0, w, d, front, tall, variant, r, pathZ, chimney, STYLES[variant % STYLES.length]);
    }

    static void house(BlockPlan p, int x0, int z0, int w, int d, Direction front, boolean tall, int variant, Random r,
                      int pathZ, boolean chimney, Style s) {
        int x1 = x0 + w - 1, z1 = z0 + d - 1;
        // Any front other than south is built as if it faced north.
        int frontZ = front == Direction.SOUTH ? z1 : z0;
        int backZ = front == Direction.SOUTH ? z0 : z1;
        int out = front == Direction.SOUTH ? 1 : -1;

        foundation(p, x0, z0, x1, z1, s.base);
        storey(p, x0, z0, x1, z1, 1, s, true);

        // Upper storey: a plank floor reaching one block out over the front, and its own walls.
        int rz0 = z0, rz1 = z1, eave;
        int dx = x0 + w / 2;
        if (tall) {
            // The upper storey reaches one row further out over the front. The roof below adds 1
            // to d when choosing the ridge direction because of this.
            if (front == Direction.SOUTH) rz1++; else rz0--;
            p.fill(x0, 5, rz0, x1, 5, rz1, Blocks.SPRUCE_PLANKS);
            for (int x = x0; x <= x1; x++) {
                p.set(x, 5, frontZ + out, BlockPlan.axis(s.frame, Direction.Axis.X));
                p.set(x, 4, frontZ + out, (x - x0) % 2 == 0
                        ? BlockPlan.stairs(s.trimStairs, front.getOpposite(), Half.TOP) : Blocks.AIR.defaultBlockState());
            }
            storey(p, x0, rz0, x1, rz1, 6, s, false);
            eave = 9;
            // A ladder by the back wall up to the upper floor.
            int lz = backZ + out;
            // The ladder's top cell is replaced by air, which leaves a hatch through the upper
            // floor.
            p.fill(x1 - 1, 1, lz, x1 - 1, 5, lz, BlockPlan.facing(Blocks.LADDER, front));
            p.set(x1 - 1, 5, lz, Blocks.AIR);
        } else {
            eave = 5;
        }
        // The ridge runs along x when the house is at least as wide as its roof is deep.
        roof(p, x0, rz0, x1, rz1, eave, s, w >= d + (tall ? 1 : 0));

        // Front door, with steps down to grade.
        p.door(dx, 1, frontZ, s.door, front.getOpposite());
        steps(p, dx, frontZ + out, front, 0, Blocks.STONE_BRICK_STAIRS, s.base);
        // A trapdoor canopy over the door.
        for (int x = dx - 1; x <= dx + 1; x++)
            p.set(x, 3, frontZ + out, Blocks.SPRUCE_TRAPDOOR.defaultBlockState()
                    .setValue(TrapDoorBlock.HALF, Half.TOP).setValue(TrapDoorBlock.FACING, front));
        // A lantern by the door.
        p.set(dx + 1, 2, frontZ + out,
                Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));

        // Windows.
        window(p, x0 + 1, 2, frontZ, front);
        window(p, x1 - 1, 2, frontZ, front);
        window(p, dx, 2, backZ, front.getOpposite());
        window(p, x0, 2, z0 + d / 2, Direction.WEST);
        window(p, x1, 2, z0 + d / 2, Direction.EAST);
        if (tall) {
            int fz = front == Direction.SOUTH ? rz1 : rz0;
            window(p, x0 + 2, 7, fz, front);
            window(p, x1 - 2, 7, fz, front);
            window(p, x0, 7, z0 + d / 2, Direction.WEST);
            window(p, x1, 7, z0 + d / 2, Direction.EAST);
        }

        // The chimney rises w/2 + 2 above the eave, which clears the ridge.
        if (chimney) chimney(p, x1 + 1, z0 + d / 2 + (variant % 2 == 0 ? 1 : -1), eave + w / 2 + 2, s.base);
        furnish(p, x0, z0, x1, z1, front, tall, s, variant);

        // The path from the front out to pathZ.
        for (int z = Math.min(frontZ + 2 * out, pathZ); z <= Math.max(frontZ + 2 * out, pathZ); z++)
            pave(p, dx, z, Blocks.DIRT_PATH);
        // Flowers along the front.
        BlockState[] flowers = {Blocks.POPPY.defaultBlockState(), Blocks.LILY_OF_THE_VALLEY.defaultBlockState(),
                Blocks.CORNFLOWER.defaultBlockState(), Blocks.AZALEA.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState()};
        for (int x = x0; x <= x1; x++) {
            if (Math.abs(x - dx) <= 1) continue;   // not in front of the door
            int g = p.ground(x, frontZ + out);
            if (!p.has(x, g + 1, frontZ + out))
                p.set(x, g + 1, frontZ + out, flowers[r.nextInt(flowers.length)]);
        }
        // A barrel beside one front corner.
        int bx = variant % 2 == 0 ? x0 - 1 : x1 + 1;
        p.set(bx, p.ground(bx, frontZ) + 1, frontZ, Blocks.BARREL);
    }

    /** Stair steps from {@code topY} down to grade, heading {@code dir}. */
    static void steps(BlockPlan p, int x, int z, Direction dir, int topY, Block stair, Block base) {
        int y = topY;
        // At most 16 steps, each one down and one out. The steps stop once they reach the ground.
        for (int i = 0; i < 16 && y > p.ground(x, z); i++) {
            p.footing(x, y - 1, z, base.defaultBlockState());
            p.set(x, y, z, BlockPlan.stairs(stair, dir.getOpposite()));
            p.air(x, y + 1, z, x, y + 3, z);
            x += dir.getStepX();
            z += dir.getStepZ();
            y--;
        }
    }

    // ---- Pieces ----------------------------------------------------------------------

    /** A solid base under the walls, carried down to any ground that dips. */
    static void foundation(BlockPlan p, int x0, int z0, int x1, int z1, Block base) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                p.footing(x, 0, z, base.defaultBlockState());
                boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                if (!edge) p.set(x, 0, z, Blocks.SPRUCE_PLANKS);
            }
    }

    /** One storey of walls at {@code y} (rows y..y+3, topped by a frame beam),
     *  clearing the interior. A {@code ground} storey gets the base stone along
     *  the bottom course. */
    static void storey(BlockPlan p, int x0, int z0, int x1, int z1, int y, Style s, boolean ground) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                for (int k = 0; k < 4; k++) {
                    // The interior is cleared on all four rows.
                    if (!edge) { p.set(x, y + k, z, Blocks.AIR); continue; }
                    boolean post = (x == x0 || x == x1) && (z == z0 || z == z1);
                    BlockState b;
                    // Each top-course beam lies along its own wall.
                    if (k == 3)
                        b = BlockPlan.axis(s.frame, (z == z0 || z == z1) ? Direction.Axis.X : Direction.Axis.Z);
                    else if (post) b = s.frame.defaultBlockState();
                    else if (ground && k == 0) b = s.base.defaultBlockState();
                    else b = s.plaster.defaultBlockState();
                    p.set(x, y + k, z, b);
                }
            }
    }

    /** A two-high glass window with open trapdoor shutters, a sill and a potted tulip. */
    static void window(BlockPlan p, int x, int y, int z, Direction outward) {
        p.fill(x, y, z, x, y + 1, z, Blocks.GLASS_PANE);
        int ox = outward.getStepX(), oz = outward.getStepZ();
        Direction along = outward.getClockWise();
        // Shutters stand outside the wall on either side, both rows high.
        for (int side = -1; side <= 1; side += 2) {
            int sx = x + ox + along.getStepX() * side;
            int sz = z + oz + along.getStepZ() * side;
            BlockState shutter = Blocks.SPRUCE_TRAPDOOR.defaultBlockState()
                    .setValue(TrapDoorBlock.FACING, outward).setValue(TrapDoorBlock.OPEN, true);
            // Shutters go only into cells not yet planned, so neighbouring blocks aren't
            // overwritten.
            if (!p.has(sx, y, sz)) p.set(sx, y, sz, shutter);
            if (!p.has(sx, y + 1, sz)) p.set(sx, y + 1, sz, shutter);
        }
        p.set(x + ox, y - 1, z + oz, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, outward.getOpposite(), Half.TOP));
        p.set(x + ox, y, z + oz, Blocks.POTTED_RED_TULIP);
    }

    /** A gable roof over the footprint, one block of overhang all round. With
     *  {@code alongX} the ridge runs along x, otherwise along z. */
    static void roof(BlockPlan p, int x0, int z0, int x1, int z1, int eave, Style s, boolean alongX) {
        // Work in (t, l): t along the ridge, l down the slopes.
        int lo = (alongX ? z0 : x0) - 1, hi = (alongX ? z1 : x1) + 1;
        int sLo = (alongX ? x0 : z0) - 1, sHi = (alongX ? x1 : z1) + 1;
        Direction up1 = alongX ? Direction.SOUTH : Direction.EAST; // -l side
        Direction up2 = up1.getOpposite();                         // +l side
        // Each course steps one up and one in from both sides. An odd span ends with a single slab
        // ridge. An even span ends with slab caps over the last two rows, and the loop breaks
        // there. For the bar (rows -7..6) the caps sit at eave + 7.
        for (int k = 0; lo + k <= hi - k; k++) {
            int y = eave + k;
            int a = lo + k, b = hi - k;
            for (int t = sLo; t <= sHi; t++) {
                if (a == b) { put(p, alongX, t, y, a, slab(s.roofSlab)); continue; }
                put(p, alongX, t, y, a, BlockPlan.stairs(s.roofStairs, up1));
                put(p, alongX, t, y, b, BlockPlan.stairs(s.roofStairs, up2));
                if (k == 0) {
                    // Upside-down trim stairs under the eaves.
                    put(p, alongX, t, y - 1, a, BlockPlan.stairs(s.trimStairs, up2, Half.TOP));
                    put(p, alongX, t, y - 1, b, BlockPlan.stairs(s.trimStairs, up1, Half.TOP));
                }
            }
            // Fill the gable ends, frame up the middle, a pane either side on the second course.
            int mid = Math.floorDiv(lo + hi, 2);
            for (int g = a + 1; g <= b - 1; g++) {
                for (int e : new int[]{sLo + 1, sHi - 1}) {
                    // When the span has an even number of cells, two middle cells share the frame.
                    boolean centre = g == mid || ((lo + hi) % 2 != 0 && g == mid + 1);
                    BlockState fill = centre ? s.frame.defaultBlockState() : s.plaster.defaultBlockState();
                    // Panes go only on the second course of gables wider than 5.
                    if (k == 1 && Math.abs(g - mid) == 2 && b - a > 5) fill = Blocks.GLASS_PANE.defaultBlockState();
                    put(p, alongX, e, y, g, fill);
                }
            }
            // Trim at the gable ends.
            put(p, alongX, sLo, y, a, BlockPlan.stairs(s.trimStairs, up1));
            put(p, alongX, sHi, y, a, BlockPlan.stairs(s.trimStairs, up1));
            if (a != b) {
                put(p, alongX, sLo, y, b, BlockPlan.stairs(s.trimStairs, up2));
                put(p, alongX, sHi, y, b, BlockPlan.stairs(s.trimStairs, up2));
            }
            if (a + 1 == b) {
                for (int t = sLo; t <= sHi; t++) { // ridge caps
                    put(p, alongX, t, y + 1, a, slab(s.roofSlab));
                    put(p, alongX, t, y + 1, b, slab(s.roofSlab));
                }
                break;
            }
        }
    }

    /** Place in roof space — (t along the ridge, c down the slope) mapped to
     *  world x/z by {@code alongX}. */
    static void put(BlockPlan p, boolean alongX, int t, int y, int c, BlockState state) {
        if (alongX) p.set(t, y, c, state); else p.set(c, y, t, state);
    }

    static BlockState slab(Block b) {
        return b.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM);
    }

    static BlockState topSlab(Block b) {
        return b.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP);
    }

    /** A brick chimney rising to {@code top}, with a lit campfire on it. */
    static void chimney(BlockPlan p, int x, int z, int top, Block base) {
        p.footing(x, 0, z, base.defaultBlockState());
        p.fill(x, 1, z, x, top, z, Blocks.BRICKS);
        p.set(x, top + 1, z, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        p.set(x, top + 2, z, Blocks.AIR);
    }

    /** Furniture inside the house, and on the upper floor if it has one. */
    static void furnish(BlockPlan p, int x0, int z0, int x1, int z1, Direction front, boolean tall, Style s, int variant) {
        int back = front == Direction.SOUTH ? z0 + 1 : z1 - 1;
        int in = front == Direction.SOUTH ? 1 : -1;
        int cx = (x0 + x1) / 2;
        // A strip of carpet across the room, colour by variant.
        Block[] carpets = {Blocks.RED_CARPET, Blocks.GREEN_CARPET, Blocks.BROWN_CARPET,
                Blocks.BLUE_CARPET, Blocks.ORANGE_CARPET};
        for (int x = cx - 1; x <= cx + 1; x++)
            p.set(x, 1, back + in * 3, carpets[Math.floorMod(variant, carpets.length)]);
        p.set(x0 + 1, 1, back, BlockPlan.facing(Blocks.SMOKER, front));   // cooking corner
        p.set(x0 + 2, 1, back, Blocks.BARREL);
        p.set(x1 - 2, 1, back, Blocks.BOOKSHELF);
        p.set(x1 - 2, 2, back, Blocks.FLOWER_POT);
        p.set(x0 + 1, 1, back + in * 3, Blocks.CRAFTING_TABLE);
        p.set(x0 + 1, 1, back + in * 4, Blocks.BARREL);
        // A table for two under a hanging lantern, with a lit candle on it.
        p.set(cx, 1, back + in * 2, ModBlocks.SPRUCE_TABLE.get());
        p.set(cx - 1, 1, back + in * 2, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.EAST));
        p.set(cx + 1, 1, back + in * 2, BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.WEST));
        p.set(cx, 2, back + in * 2, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
        p.set(cx, 4, back + in * 2, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        if (tall) {
            // Bed upstairs; the upper floor a carpeted, lantern-lit room.
            bed(p, x0 + 3, 6, back + in, front.getOpposite(), s.bed);
            p.set(x0 + 1, 6, back, Blocks.BARREL);
            for (int x = cx - 1; x <= cx + 1; x++)
                for (int z = back + in * 2; z != back + in * 4; z += in) {
                    boolean centre = x == cx;
                    p.set(x, 6, z, centre ? Blocks.LIGHT_GRAY_CARPET
                            : carpets[Math.floorMod(variant + 1, carpets.length)]);
                }
            p.set(cx, 8, back + in * 3, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        } else {
            bed(p, x1 - 1, 1, back + in, front.getOpposite(), s.bed);
        }
    }

    /** A bed with its foot at (x, y, z) and its head toward {@code facing}. */
    static void bed(BlockPlan p, int x, int y, int z, Direction facing, Block bed) {
        BlockState s = bed.defaultBlockState().setValue(BedBlock.FACING, facing);
        p.set(x, y, z, s.setValue(BedBlock.PART, BedPart.FOOT));
        p.set(x + facing.getStepX(), y, z + facing.getStepZ(),
                s.setValue(BedBlock.PART, BedPart.HEAD));
    }

    /** Party's Bar: a two-storey bar with a porch, a counter with stools, tables,
     *  a shelf of bottles, the treasure chest and a bed loft. */
    private static void partysBar(BlockPlan p) {
        int x0 = -8, z0 = -6, x1 = 8, z1 = 5;
        Style s = new Style(Blocks.CALCITE, Blocks.STRIPPED_SPRUCE_LOG, Blocks.STONE_BRICKS,
                Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB, Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_DOOR, Blocks.RED_BED);
        foundation(p, x0, z0, x1, z1, s.base);
        storey(p, x0, z0, x1, z1, 1, s, true);
        p.fill(x0, 5, z0, x1, 5, z1, Blocks.SPRUCE_PLANKS);
        storey(p, x0, z0, x1, z1, 6, s, false);
        roof(p, x0, z0, x1, z1, 9, s, true);
        // A double door in the front wall.
        BlockState door = s.door.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH);
        p.set(0, 1, z1, door.setValue(DoorBlock.HINGE, DoorHingeSide.LEFT).setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        p.set(0, 2, z1, door.setValue(DoorBlock.HINGE, DoorHingeSide.LEFT).setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        p.set(1, 1, z1, door.setValue(DoorBlock.HINGE, DoorHingeSide.RIGHT).setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        p.set(1, 2, z1, door.setValue(DoorBlock.HINGE, DoorHingeSide.RIGHT).setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        for (int x : new int[]{x0 + 2, x0 + 5, x1 - 4, x1 - 1}) window(p, x, 2, z1, Direction.SOUTH);
        // Upper storey front windows, and the side walls.
        for (int x : new int[]{x0 + 2, -2, 3, x1 - 2}) window(p, x, 7, z1, Direction.SOUTH);
        for (int z : new int[]{z0 + 3, z0 + 8}) { window(p, x0, 2, z, Direction.WEST); window(p, x1, 2, z, Direction.EAST); }

        // The porch out front: a plank floor under an acacia slab roof, on log posts.
        for (int x = x0; x <= x1; x++) {
            for (int z = z1 + 1; z <= z1 + 3; z++) {
                p.footing(x, 0, z, Blocks.STONE_BRICKS.defaultBlockState());
                p.set(x, 0, z, Blocks.SPRUCE_PLANKS);
                p.air(x, 1, z, x, 4, z);
                p.set(x, 5, z, slab(Blocks.ACACIA_SLAB));
            }
            p.set(x, 4, z1 + 3, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, Direction.NORTH, Half.TOP));
            if (x == x0 || x == x1 || x == -4 || x == 5)
                p.fill(x, 1, z1 + 3, x, 4, z1 + 3, Blocks.STRIPPED_SPRUCE_LOG);
        }
        for (int x = -1; x <= 2; x++) steps(p, x, z1 + 4, Direction.SOUTH, 0, Blocks.SPRUCE_STAIRS, Blocks.STONE_BRICKS);
        // The two-block sign over the door.
        BlockState sign = ModBlocks.PARTYS_BAR_SIGN.get().defaultBlockState()
                .setValue(SignBoardBlock.FACING, Direction.SOUTH);
        p.set(0, 4, z1 + 1, sign.setValue(SignBoardBlock.PART, SignBoardBlock.Part.LEFT));
        p.set(1, 4, z1 + 1, sign.setValue(SignBoardBlock.PART, SignBoardBlock.Part.RIGHT));
        // Porch furniture: a bench at one end, a barrel and crate at the other.
        p.set(x0 + 1, 1, z1 + 2, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, Direction.WEST));
        p.set(x0 + 2, 1, z1 + 2, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, Direction.WEST));
        p.set(x1 - 1, 1, z1 + 2, Blocks.BARREL);
        p.set(x1 - 2, 1, z1 + 2, ModBlocks.CRATE.get());
        p.set(x1 - 1, 2, z1 + 2, BlockPlan.facing(ModBlocks.BEER_MUGS.get(), Direction.SOUTH));
        p.set(x0 + 4, 3, z1 + 2, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        p.set(x1 - 4, 3, z1 + 2, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        p.set(x0 + 4, 4, z1 + 2, Blocks.SPRUCE_PLANKS);   // hang-points for the lanterns
        p.set(x1 - 4, 4, z1 + 2, Blocks.SPRUCE_PLANKS);

        // A stripped-spruce counter across the room, with a row of bar stools at it.
        int cz = z0 + 4;
        for (int x = x0 + 2; x <= x1 - 3; x++) {
            p.set(x, 1, cz, BlockPlan.axis(Blocks.STRIPPED_SPRUCE_LOG, Direction.Axis.X));
            p.set(x, 1, cz + 1, BlockPlan.facing(ModBlocks.BAR_STOOL.get(), Direction.NORTH));
            if (Math.floorMod(x, 4) == 0) p.set(x, 2, cz, BlockPlan.facing(ModBlocks.BEER_MUGS.get(), Direction.SOUTH));
        }
        // Barrels and shelves along the back wall, bottles on top.
        for (int x = x0 + 1; x <= x1 - 1; x++) {
            p.set(x, 1, z0 + 1, Math.floorMod(x, 3) == 0 ? Blocks.BARREL.defaultBlockState()
                    : BlockPlan.facing(Blocks.CHISELED_BOOKSHELF, Direction.SOUTH));
            p.set(x, 2, z0 + 1, BlockPlan.stairs(Blocks.DARK_OAK_STAIRS, Direction.NORTH, Half.TOP));
            p.set(x, 3, z0 + 1, BlockPlan.facing(ModBlocks.LIQUOR_BOTTLES.get(), Direction.SOUTH));
        }
        // These coordinates must match the CHESTS entry recorded in build.
        p.set(3, 1, -4, BlockPlan.facing(ModBlocks.TREASURE_CHEST.get(), Direction.SOUTH)); // Shanks's chest

        // Spruce tables by the front wall, each with two chairs and a mug.
        for (int[] t : new int[][]{{x0 + 3, z1 - 2}, {0, z1 - 3}, {x1 - 3, z1 - 2}}) {
            p.set(t[0], 1, t[1], (Block) ModBlocks.SPRUCE_TABLE.get());
            p.set(t[0], 2, t[1], BlockPlan.facing(ModBlocks.BEER_MUGS.get(), Direction.SOUTH));
            p.set(t[0] - 1, 1, t[1], BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.EAST));
            p.set(t[0] + 1, 1, t[1], BlockPlan.facing(ModBlocks.SPRUCE_CHAIR.get(), Direction.WEST));
        }
        // Lanterns down the middle of the room.
        for (int x = x0 + 3; x <= x1 - 3; x += 4)
            p.set(x, 4, z0 + 6, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // A ladder up behind the counter to the bed loft.
        p.fill(x1 - 1, 1, z0 + 2, x1 - 1, 5, z0 + 2, BlockPlan.facing(Blocks.LADDER, Direction.SOUTH));
        p.fill(x1 - 1, 1, z0 + 1, x1 - 1, 4, z0 + 1, Blocks.SPRUCE_PLANKS);
        p.set(x1 - 1, 5, z0 + 2, Blocks.AIR);
        bed(p, x0 + 2, 6, z0 + 2, Direction.NORTH, Blocks.LIME_BED);
        p.set(x0 + 4, 6, z0 + 1, Blocks.BARREL);
        p.set(x0 + 5, 6, z0 + 1, Blocks.BOOKSHELF);
        p.set(0, 8, z0 + 5, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    /** A plank pier from the shoreline out over the water, on log piles, with a
     *  railing, lanterns, a side quay and some cargo. */
    private static void pier(BlockPlan p, int shoreX, int cz) {
        // The deck at plan -2 (world 64) sits above the sea line at -4.
        int deck = -2;
        int end = shoreX - 32;
        // The main walk, with a gap in the north railing near the end.
        for (int x = shoreX + 1; x >= end; x--) {
            // The slip is a three-column gap in the north railing beside the end.
            boolean slip = x >= end + 1 && x <= end + 3;
            for (int z = cz - 2; z <= cz + 2; z++) {
                boolean edge = z == cz + 2 || (z == cz - 2 && !slip) || x == end;
                // Piles stand every 5 columns from the shore; multiples give 0 also for negative
                // offsets.
                deckAt(p, x, z, deck, edge, (x - shoreX) % 5 == 0);
            }
        }
        // The side quay running north from the end.
        for (int z = cz - 14; z < cz - 2; z++)
            for (int x = end; x <= end + 4; x++)
                deckAt(p, x, z, deck, x == end || x == end + 4, (z - cz) % 5 == 0);
        // Cargo at the end.
        p.set(end + 2, deck + 1, cz + 1, ModBlocks.CRATE.get());
        p.set(end + 3, deck + 1, cz + 1, Blocks.BARREL);
        p.set(end + 2, deck + 2, cz + 1, BlockPlan.facing(ModBlocks.ROPE_COIL.get(), Direction.NORTH));
        // A coil on the walk out.
        p.set(shoreX - 10, deck + 1, cz - 1, BlockPlan.facing(ModBlocks.ROPE_COIL.get(), Direction.NORTH));
        // Stacked crates on the quay.
        p.set(end + 1, deck + 1, cz - 12, ModBlocks.CRATE.get());
        p.set(end + 1, deck + 2, cz - 12, ModBlocks.CRATE.get());
    }

    /** One cell of pier: deck, headroom, optional pile, optional railing or lantern post. */
    private static void deckAt(BlockPlan p, int x, int z, int deck, boolean edge, boolean pile) {
        int g = p.ground(x, z);
        // Where the ground reaches deck level, the cell is paved as land instead.
        if (g >= deck) { pave(p, x, z, Blocks.SPRUCE_PLANKS); return; } // on land
        p.set(x, deck, z, Blocks.SPRUCE_PLANKS);
        p.air(x, deck + 1, z, x, deck + 3, z);
        // A log from the seabed up to the deck.
        if (pile) p.fill(x, g + 1, z, x, deck - 1, z, Blocks.STRIPPED_SPRUCE_LOG);
        if (edge) {
            if (pile) {
                p.set(x, deck + 1, z, Blocks.STRIPPED_SPRUCE_LOG);
                p.set(x, deck + 2, z, Blocks.LANTERN);
            } else {
                p.set(x, deck + 1, z, Blocks.SPRUCE_FENCE);
            }
        }
    }

    /** A round tower windmill with a copper cap and four sails on a hub facing
     *  west; {@code powered} sets the base, lever and thus whether it turns. */
    private static void windmill(BlockPlan p, int cx, int cz, boolean powered) {
        int g = p.ground(cx, cz) + 1;

        // The tower: plank floor, stone-brick plinth, a log ring at y 7, plaster above.
        for (int y = 0; y <= 12; y++) {
            double r = 3.6;
            for (int x = -4; x <= 4; x++)
                for (int z = -4; z <= 4; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    if (d > r) continue;
                    // The wall is the outer ring, about one block thick.
                    boolean wall = d > r - 1.1;
                    BlockState b;
                    if (!wall) b = (y == 0 ? Blocks.SPRUCE_PLANKS : Blocks.AIR).defaultBlockState();
                    else if (y <= 1) b = (Math.floorMod(x + z + y, 3) == 0
                            ? Blocks.MOSSY_STONE_BRICKS : Blocks.STONE_BRICKS).defaultBlockState();
                    else if (y == 7) b = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
                    else b = (Math.floorMod(x * 3 + z * 5 + y, 7) == 0
                            ? Blocks.WHITE_TERRACOTTA : Blocks.CALCITE).defaultBlockState();
                    p.set(cx + x, g + y, cz + z, b);
                    if (y == 0) p.footing(cx + x, g - 1, cz + z, Blocks.STONE_BRICKS.defaultBlockState());
                }
        }
        // The door on the east side, a step up to it and a trapdoor awning.
        p.door(cx + 3, g + 1, cz, Blocks.SPRUCE_DOOR, Direction.WEST);
        p.footing(cx + 4, g - 1, cz, Blocks.STONE_BRICKS.defaultBlockState());
        p.set(cx + 4, g, cz, BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS, Direction.WEST));
        p.set(cx + 4, g + 3, cz, Blocks.SPRUCE_TRAPDOOR.defaultBlockState()
                .setValue(TrapDoorBlock.HALF, Half.BOTTOM).setValue(TrapDoorBlock.FACING, Direction.EAST));

        // Windows in the tower wall.
        for (int[] w : new int[][]{{0, 3}, {2, 2}, {-2, -2}})
            p.set(cx + w[0], g + 9, cz + w[1], Blocks.GLASS);
        p.set(cx, g + 5, cz + 3, Blocks.GLASS);

        // The cap: shrinking rings of oxidized copper, stairs on each ring's rim,
        // dark oak eaves under the widest, and a gap on the west side for the hub.
        double[] radii = {4.3, 3.8, 3.1, 2.2, 1.2};
        for (int i = 0; i < radii.length; i++)
            for (int x = -5; x <= 5; x++)
                for (int z = -5; z <= 5; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    // The cap leaves a gap on the west side at x <= -4, |z| <= 2, where the hub
                    // sits.
                    if (d > radii[i] || (x <= -4 && Math.abs(z) <= 2)) continue;
                    boolean rim = i + 1 < radii.length ? d > radii[i + 1] : d > 0.6;
                    Direction in = Math.abs(x) >= Math.abs(z)
                            ? (x > 0 ? Direction.WEST : Direction.EAST)
                            : (z > 0 ? Direction.NORTH : Direction.SOUTH);
                    p.set(cx + x, g + 13 + i, cz + z,
                            rim ? BlockPlan.stairs(Blocks.WAXED_OXIDIZED_CUT_COPPER_STAIRS, in)
                                : Blocks.WAXED_OXIDIZED_CUT_COPPER.defaultBlockState());
                    if (i == 0 && d > 3.5) p.set(cx + x, g + 12, cz + z,
                            BlockPlan.stairs(Blocks.DARK_OAK_STAIRS, in, Half.TOP));
                }
        p.set(cx, g + 18, cz, Blocks.WAXED_OXIDIZED_CUT_COPPER.defaultBlockState());
        p.set(cx, g + 19, cz, Blocks.DARK_OAK_FENCE);

        // The works: base block inside the west wall, a ladder up to it and a
        // lever beside it, the hub just outside.
        int hy = g + 10;
        int hx = cx - 4;
        p.set(cx - 3, hy, cz, ModBlocks.WINDMILL_BASE.get().defaultBlockState()
                .setValue(WindmillBaseBlock.POWERED, powered));
        for (int y = g + 1; y < hy; y++) p.set(cx - 2, y, cz, BlockPlan.facing(Blocks.LADDER, Direction.EAST));
        p.set(cx - 2, hy, cz, Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE, AttachFace.WALL).setValue(LeverBlock.FACING, Direction.EAST)
                .setValue(LeverBlock.POWERED, powered));
        p.set(hx, hy, cz, BlockPlan.facing(ModBlocks.WINDMILL_HUB.get(), Direction.WEST));

        // Four arms: one plain block off the hub, then sail arms with two blocks
        // of sail beside each. Mirroring flips which side the sails sit on.
        BlockState sail = BlockPlan.facing(ModBlocks.WINDMILL_SAIL.get(), Direction.WEST);
        // A mirrored plan flips which side of each arm the sail cloth is on.
        int s = p.isMirrored() ? -1 : 1;
        int[][] arms = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}};
        WindmillSailArmBlock.Cloth[] cloth = {WindmillSailArmBlock.Cloth.LEFT, WindmillSailArmBlock.Cloth.RIGHT,
                s > 0 ? WindmillSailArmBlock.Cloth.UP : WindmillSailArmBlock.Cloth.DOWN,
                s > 0 ? WindmillSailArmBlock.Cloth.DOWN : WindmillSailArmBlock.Cloth.UP};
        int length = 7;
        for (int a = 0; a < 4; a++) {
            int[] arm = arms[a];
            Direction.Axis axis = arm[0] == 0 ? Direction.Axis.Y : Direction.Axis.Z;
            for (int k = 1; k <= length; k++) {
                int y = hy + arm[1] * k;
                int z = cz + arm[0] * k;
                if (k < 2) {
                    p.set(hx, y, z, BlockPlan.axis(ModBlocks.WINDMILL_ARM.get(), axis));
                } else {
                    p.set(hx, y, z, BlockPlan.facing(ModBlocks.WINDMILL_SAIL_ARM.get(), Direction.WEST)
                            .setValue(WindmillSailArmBlock.CLOTH, cloth[a]));
                    for (int w = 1; w <= 2; w++) {
                        // Vertical arms carry their sails offset along z, and horizontal arms
                        // along y.
                        int sy = arm[0] != 0 ? y + s * arm[0] * w : y;
                        int sz = arm[1] != 0 ? z - s * arm[1] * w : z;
                        p.set(hx, sy, sz, sail);
                    }
                }
            }
        }
        // Clear the disc the sails sweep through, above the ground.
        double sweep = Math.hypot(length + 0.5, 2.5);
        // sweep = hypot(7.5, 2.5), about 7.9, so the clearing spans -8..8.
        int n = (int) Math.ceil(sweep);
        for (int u = -n; u <= n; u++)
            for (int v = -n; v <= n; v++) {
                // A cell is cleared when its nearest corner falls inside the sweep.
                if (Math.hypot(Math.max(0.0, Math.abs(u) - 0.5), Math.max(0.0, Math.abs(v) - 0.5)) >= sweep) continue;
                // Ground under the hub is never dug out.
                if (hy + v <= p.ground(hx, cz + u)) continue;
                p.setIfFree(hx, hy + v, cz + u, Blocks.AIR.defaultBlockState());
            }
    }

    /** A fenced wheat field w by d with a water channel down the middle row, a
     *  gate and a stack of hay. */
    private static void field(BlockPlan p, int x0, int z0, int w, int d) {
        // The whole field is levelled to the ground height at its centre; footings fill any dips.
        int g = p.ground(x0 + w / 2, z0 + d / 2);
        for (int x = x0 - 1; x <= x0 + w; x++)
            for (int z = z0 - 1; z <= z0 + d; z++) {
                // Support every cell and clear the air above the crops.
                p.footing(x, g, z, Blocks.DIRT.defaultBlockState());
                p.air(x, g + 2, z, x, g + 3, z);
                boolean edge = x == x0 - 1 || x == x0 + w || z == z0 - 1 || z == z0 + d;
                if (edge) {
                    p.set(x, g, z, Blocks.GRASS_BLOCK);
                    p.set(x, g + 1, z, Blocks.OAK_FENCE);
                } else if (z == z0 + d / 2) {
                    p.set(x, g, z, Blocks.WATER);    // the channel
                    p.set(x, g + 1, z, Blocks.AIR);
                } else {
                    p.set(x, g, z, Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7));
                    // Wheat ages come out 4 to 7, within the crop's range.
                    p.set(x, g + 1, z, Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 4 + Math.floorMod(x * 7 + z * 3, 4)));
                }
            }
        // A gate in the fence and a stack of hay at the field's corner.
        p.set(x0 + w / 2, g + 1, z0 - 1, Blocks.OAK_FENCE_GATE.defaultBlockState());
        p.footing(x0 + w + 1, g, z0, Blocks.DIRT.defaultBlockState());
        p.set(x0 + w + 1, g + 1, z0, Blocks.HAY_BLOCK);
        p.set(x0 + w + 1, g + 1, z0 + 1, Blocks.HAY_BLOCK);
        p.set(x0 + w + 1, g + 2, z0, Blocks.HAY_BLOCK);
    }

}
